/*
 * JaneCallback with empty methods, usable where a callback is required but its result is ignored.
 */
package com.cyretro.jane.data.callback;

import android.os.Bundle;

public class SimpleJaneCallback<T> implements JaneCallback<T> {

    @Override
    public void onResult(T data, int resultCode, Bundle bundle) {
    }

    @Override
    public void onSuccess(T data, Bundle bundle) {
    }
}
