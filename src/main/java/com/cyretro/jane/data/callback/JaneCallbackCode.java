/*
 * Result codes passed to JaneCallback.onResult and checked by isSuccessCode.
 */
package com.cyretro.jane.data.callback;

public interface JaneCallbackCode {

    int SUCCESS_CODE = 200;
    int FAIL_CODE = -404;
}
