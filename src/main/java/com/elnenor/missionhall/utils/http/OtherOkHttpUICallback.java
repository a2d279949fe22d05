package com.elnenor.missionhall.utils.http;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;

/**
 * Like OkHttpUICallback, but hands on the raw JSON beside the parsed body.
 */
public class OtherOkHttpUICallback {

    public static abstract class ResultCallback<T> {
        final Type mType = OkHttpUICallback.typeArgument(getClass());

        public abstract void onSuccess(T result, String json);

        public abstract void onError(Call call, IOException e);
    }
}
