package com.elnenor.missionhall.utils.http;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;

/**
 * Callbacks that OkHttpManager runs on the main thread; the body is parsed into the callback's
 * type argument.
 */
public class OkHttpUICallback {

    public static abstract class ResultCallback<T> {
        final Type mType = typeArgument(getClass());

        public abstract void onSuccess(T result);

        public abstract void onError(Call call, IOException e);
    }

    /** The first type argument of the callback's superclass, Object when it names none. */
    static Type typeArgument(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            return ((ParameterizedType) superclass).getActualTypeArguments()[0];
        }
        return Object.class;
    }
}
