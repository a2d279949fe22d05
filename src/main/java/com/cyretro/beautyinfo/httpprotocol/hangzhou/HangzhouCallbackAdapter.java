/*
 * Unwraps the HangzhouHttpResponse body of a Retrofit callback so subclasses receive only its
 * data. The two-argument onSuccess forwards non-null data to the one-argument onSuccess and
 * reports a null response or null data to onError as a HangzhouNullRespDataException; Simple
 * supplies empty bodies for both callbacks.
 */
package com.cyretro.beautyinfo.httpprotocol.hangzhou;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cyretro.beautyinfo.httpprotocol.retrofit.CallbackAdapter;

import retrofit2.Call;

/**
 * Hangzhou http info callback adapter
 *
 * @param <T> Response data type
 */

public abstract class HangzhouCallbackAdapter<T> extends CallbackAdapter<HangzhouHttpResponse<T>> {
    public abstract void onSuccess(@NonNull T data);

    @Override
    public void onSuccess(@NonNull Call<HangzhouHttpResponse<T>> call, @Nullable HangzhouHttpResponse<T> response) {
        T data = null;
        // The assignment runs only when response is non-null, so data is set before the second
        // null test.
        if (response == null || (data = response.getData()) == null) {
            onError(call, HangzhouNullRespDataException.just(response));
            return;
        }
        onSuccess(data);
    }

    public static class Simple<T> extends HangzhouCallbackAdapter<T> {
        @Override
        public void onSuccess(@NonNull T data) {

        }

        @Override
        public void onError(@Nullable Call<HangzhouHttpResponse<T>> call, @NonNull Throwable error) {

        }
    }
}
