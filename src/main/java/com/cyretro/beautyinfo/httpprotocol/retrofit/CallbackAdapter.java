/*
 * Turns Retrofit's onResponse and onFailure into onSuccess and onError. A response with an HTTP
 * status from 200 to 299 goes to onSuccess with its body. Any other status, and any transport or
 * conversion failure, goes to onError.
 */
package com.cyretro.beautyinfo.httpprotocol.retrofit;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cyretro.beautyinfo.httpprotocol.exception.ResponsedButNot200Exception;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 网络状态码处理的的封装类
 *
 */
public abstract class CallbackAdapter<T> implements Callback<T> {

    @Override
    public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
        if (response.isSuccessful()) {
            // body() can be null even on success, hence the @Nullable parameter.
            onSuccess(call, response.body());
        } else {
            // Only the exception from ResponsedButNot200Exception.just() is passed on; the status
            // code and error body are not forwarded.
            onError(call, ResponsedButNot200Exception.just());
        }
    }

    @Override
    public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
        onError(call, t);
    }


    public abstract void onSuccess(@NonNull Call<T> call, @Nullable T response);

    public abstract void onError(@Nullable Call<T> call, @NonNull Throwable t);
}
