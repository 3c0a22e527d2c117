/*
 * Delivers billing outcomes through a single onResult method, with the type parameter fixing which
 * result subtype a caller receives. BillingResult stores a success flag that depends only on which
 * constructor built it. Its constructors are private, so only the classes nested in this file can
 * extend it. The three final subclasses fit purchase, query and consume outcomes onto those
 * constructors.
 */
package com.dranoto.sdk.billing;

/**
 * {@link BillingCallback} 인앱결제를 진행하는데 필요한 콜백 함수 정의하는 abstract class입니다.
 */
public abstract class BillingCallback<T extends BillingCallback.BillingResult> {

    public abstract void onResult(T billingResult);

    /**
     * On failure, data stays null. On success, response stays 0 and message stays null.
     */
    public static class BillingResult {
        /**
         * Package-private so that PurchaseResult and QueryResult can return it through super.data.
         */
        String data;
        private int response;
        private String message;
        private boolean isSuccess;

        private BillingResult() {
            this.isSuccess = true;
        }

        private BillingResult(int response, String message) {
            this.isSuccess = false;
            this.response = response;
            this.message = message;
        }

        private BillingResult(String data) {
            this.isSuccess = true;
            this.data = data;
        }

        public int getResponse() {
            return response;
        }

        public String getMessage() {
            return message;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        public boolean isFailed() {
            return !isSuccess;
        }
    }

    public static final class ConsumeResult extends BillingResult {
        private int successCount;

        public ConsumeResult(int successCount) {
            super();
            this.successCount = successCount;
        }

        /**
         * On failure, successCount stays 0.
         */
        public ConsumeResult(int errorCode, String message) {
            super(errorCode, message);
        }

        public int getSuccessCount() {
            return successCount;
        }
    }

    public final static class PurchaseResult extends BillingResult {
        public PurchaseResult(String purchaseResult) {
            super(purchaseResult);
        }

        public PurchaseResult(int errorCode, String message) {
            super(errorCode, message);
        }

        /**
         * Returns null when the result was built with the error constructor.
         */
        public String getPurchaseResult() {
            return super.data;
        }
    }

    public final static class QueryResult extends BillingResult {
        public QueryResult(String queryResult) {
            super(queryResult);
        }

        public QueryResult(int errorCode, String message) {
            super(errorCode, message);
        }

        public String getQueryResult() {
            return super.data;
        }
    }
}
