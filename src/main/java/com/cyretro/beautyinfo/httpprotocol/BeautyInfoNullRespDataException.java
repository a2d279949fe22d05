/*
 * Checked exception signalling that a BeautyHttpResponse was null or carried null data; it keeps
 * that response, itself possibly null, in mResp, and just is shorthand for the one-argument
 * constructor.
 */
package com.cyretro.beautyinfo.httpprotocol;

import android.support.annotation.Nullable;

/**
 * Response data is null {@link BeautyHttpResponse}
 */

public class BeautyInfoNullRespDataException extends Exception {
    private final BeautyHttpResponse mResp;

    public static BeautyInfoNullRespDataException just(@Nullable BeautyHttpResponse resp) {
        return new BeautyInfoNullRespDataException(resp);
    }

    public BeautyInfoNullRespDataException(@Nullable BeautyHttpResponse resp) {
        super();
        mResp = resp;
    }

    public BeautyInfoNullRespDataException(Throwable e, @Nullable BeautyHttpResponse resp) {
        super(e);
        mResp = resp;
    }
}
