/*
 * Checked exception signalling that a HangzhouHttpResponse was null or had null data; it keeps
 * that response, possibly null, in mResp, and just is shorthand for the one-argument constructor.
 */
package com.cyretro.beautyinfo.httpprotocol.hangzhou;

import android.support.annotation.Nullable;

/**
 * Response data is null {@link HangzhouHttpResponse}
 */

public class HangzhouNullRespDataException extends Exception {
    private final HangzhouHttpResponse mResp;

    public static HangzhouNullRespDataException just(@Nullable HangzhouHttpResponse resp) {
        return new HangzhouNullRespDataException(resp);
    }

    public HangzhouNullRespDataException(@Nullable HangzhouHttpResponse resp) {
        super();
        mResp = resp;
    }

    public HangzhouNullRespDataException(Throwable e, @Nullable HangzhouHttpResponse resp) {
        super(e);
        mResp = resp;
    }
}
