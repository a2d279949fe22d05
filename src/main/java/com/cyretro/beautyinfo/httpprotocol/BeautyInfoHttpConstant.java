/*
 * Holds the codes, JSON keys and message texts shared by the response-reading code; CODE mixes the
 * HTTP-level value with negative local codes that say why reading a response failed.
 */
package com.cyretro.beautyinfo.httpprotocol;

public interface BeautyInfoHttpConstant {

    /**
     * Http response code
     */
    interface CODE {
        int HTTP_OK = 200;

        /**
         * Negative so they cannot collide with HTTP_OK or with the SUCCESS ret_code of 0.
         */
        int EMPTY_RESPONSE = -1;
        int PARSE_ERROR = -2;
        int RET_DATA_ERROR = -3;
        int RET_MESSAGE_ERROR = -4;
        int RET_CODE_NOT_EXIST = -5;
        int REQUEST_ERROR = -6;

        /**
         * ret_code of a successful response
         */
        int SUCCESS = 0;
    }

    /**
     * Http response fields
     */
    interface PROTOCOL {

        String KEY_CODE = "code";
        String KEY_MESSAGE = "message";
        String KEY_DATA = "data";

        /**
         * These ret_ keys are looked up inside the object stored under data, not at the top level.
         */
        String KEY_RET_CODE = "ret_code";
        String KEY_RET_MSG = "ret_msg";
        String KEY_RET_NOTICE = "ret_notice";
        String KEY_RET_DATA = "ret_data";
    }

    /**
     * Http response code error message
     */
    interface MESSAGE {

        String BODY_EMPTY = "Response body is null or empty";
        String RESPONSE_ILLEGAL = "Response is illegal";

        String DATA_FIELD_MISSING = "RestData field does not exist";
        String DATA_ILLEGAL = "Data is illegal";

        String CODE_FIELD_MISSING = "RestCode field does not exist";
        String CODE_ILLEGAL = "RestCode is illegal";
    }
}
