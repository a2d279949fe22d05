/*
 * Turns a Retrofit callback whose body is a BeautyHttpResponse into one that hands subclasses just
 * the unwrapped data. The two-argument onSuccess forwards non-null data to the one-argument
 * onSuccess, and routes a null response or null data to onError as a
 * BeautyInfoNullRespDataException. Simple leaves both callbacks empty so callers override only
 * what they need.
 */
package com.cyretro.beautyinfo.httpprotocol;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cyretro.beautyinfo.httpprotocol.retrofit.CallbackAdapter;

import retrofit2.Call;

/**
 * Http info callback adapter
 *
 * @param <T> Response data type
 */

public abstract class BeautyInfoCallbackAdapter<T> extends CallbackAdapter<BeautyHttpResponse<T>> {
    public abstract void onSuccess(@NonNull T data);

    @Override
    public void onSuccess(@NonNull Call<BeautyHttpResponse<T>> call, @Nullable BeautyHttpResponse<T> response) {
        T data = null;
        if (response == null || (data = response.getData()) == null) {
            onError(call, BeautyInfoNullRespDataException.just(response));
            return;
        }
        onSuccess(data);
    }

    public static class Simple<T> extends BeautyInfoCallbackAdapter<T> {
        @Override
        public void onSuccess(@NonNull T data) {

        }

        @Override
        public void onError(@Nullable Call<BeautyHttpResponse<T>> call, @NonNull Throwable error) {

        }
    }
}
