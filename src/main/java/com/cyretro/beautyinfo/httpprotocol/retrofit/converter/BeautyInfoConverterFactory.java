/*
 * Supplies Gson-based converters to Retrofit: for each requested type it fetches a Gson
 * TypeAdapter and wraps it in this package's request or response converter. It returns a converter
 * for every type and never null. Retrofit therefore picks it for all bodies, and factories added
 * after it are not consulted.
 */
package com.cyretro.beautyinfo.httpprotocol.retrofit.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Converter 转换器的创建工厂类，管理 RequestBodyConverter, ResponseBodyConverter 的创建
 *
 */
public class BeautyInfoConverterFactory extends Converter.Factory {
    private final Gson gson;

    public static BeautyInfoConverterFactory createDefault() {
        return create(new Gson());
    }


    public static BeautyInfoConverterFactory create(Gson gson) {
        return new BeautyInfoConverterFactory(gson);
    }

    private BeautyInfoConverterFactory(Gson gson) {
        // Rejecting null here makes a missing Gson fail at setup instead of during the first call.
        if (gson == null) throw new NullPointerException("Gson can't be null");
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // TypeToken.get keeps generic arguments, so a List<Item> type gets an adapter for
        // List<Item> rather than raw List.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new BeautyInfoResponseBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new BeautyInfoRequestBodyConverter<>(gson, adapter);
    }
}
