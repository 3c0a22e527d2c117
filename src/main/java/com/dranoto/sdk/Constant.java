/*
 * Groups fixed integer codes: one activity result value and four activity request codes, all
 * distinct.
 */
package com.dranoto.sdk;

public class Constant {

    public interface ActivityValues {
        int RESULT_APP_FINISH = 9999;

        int REQ_CODE_PERMISSION = 3000;
        int REQ_CODE_TERMS = 3010;
        int REQ_CODE_NOTICES = 3020;
        int REQ_CODE_LOGIN = 3030;
    }
}
