package com.dranoto.sdk.billing;

/**
 * {@link BillingResult}
 * 인앱결제 관련한 결과를 정의하는 인터 페이스 입니다.
 */
public interface BillingResult {

    /**
     * Codes are grouped by range: 1–6 for setup, 10, 12 and 20 for parsing and invalid product,
     * 500s for OneStore, and 1000s for the server request.
     */
    int INIT_SERVICE_DISCONNECTED = 1;
    int INIT_NULL_PARAMETER = 2;
    int INIT_PARSING_PAYLOAD = 3;
    int INIT_NULL_PRODUCT_ID = 4;
    int INIT_NOT_FOUND_KEY = 5;
    int INIT_THIRD_BILLING = 6;

    int PURCHASE_INVALID_PRODUCT_ID = 12;

    int PARSING_PURCHASE_RESULT = 10;
    int PARSING_QUERY_RESULT = 20;

    int ONE_STORE_REMOTE = 500;      //      "Unable to connect to one store service"
    int ONE_STORE_SECURITY = 510;     //      "Abnormal app requested purchase"
    int ONE_STORE_NEED_UPDATE = 520;      //      "need to update OneStore service app"

    int REQUEST_SERVER_ERROR = 1001;
    int REQUEST_NETWORK_ERROR = 1002;
}
