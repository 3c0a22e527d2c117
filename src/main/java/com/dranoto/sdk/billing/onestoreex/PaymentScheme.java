/*
 * Public string constants in scheme and package pairs; ISP and BANKPAY each have a matching
 * PACKAGE_ constant, the two appcard entries do not.
 */
package com.dranoto.sdk.billing.onestoreex;

public class PaymentScheme {

    public static final String ISP = "ispmobile";

    public static final String PACKAGE_ISP = "kvp.jjy.MispAndroid320";

    public static final String BANKPAY = "kftc-bankpay";

    public static final String PACKAGE_BANKPAY = "com.kftc.bankpay.android";

    public static final String HYUNDAI_APPCARD = "hdcardappcardansimclick";

    public static final String KB_APPCARD = "kb-acp";
}
