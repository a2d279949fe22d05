/*
 * Builds Retrofit service proxies backed by OkHttp. A single client, created once when the class
 * is loaded, serves createService and getClient, while createServiceWithClient accepts any client.
 * Both paths build a new Retrofit instance per call, register only the given converter factory and
 * return the proxy for the interface.
 */
package com.cyretro.beautyinfo.httpprotocol.retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 构造 retrofit 的 service，接口代理服务类
 *
 */
public class ServiceGenerator {
    private static OkHttpClient client;

    static {
        client = new OkHttpClient.Builder()
                .readTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    /**
     * 使用默认的 OkHttpClient 创建 service
     */
    public static <S> S createService(String baseUrl, Class<S> serviceClass, Converter.Factory converterFactory) {
        return createServiceWithClient(client, baseUrl, serviceClass, converterFactory);
    }

    public static OkHttpClient getClient() {
        return client;
    }


    /**
     * 业务方使用
     *
     * @param client 由业务方指定的 OkHttpClient
     */
    public static <S> S createServiceWithClient(OkHttpClient client, String baseUrl, Class<S> serviceClass, Converter.Factory converterFactory) {
        // Retrofit throws IllegalArgumentException here if baseUrl cannot be parsed or its path
        // does not end in '/'.
        Retrofit retrofit = new Retrofit.Builder()
                .client(client)                            // 指定okhttp客户端
                .baseUrl(baseUrl)                       // baseUrl 自行设置
                .addConverterFactory(converterFactory)  // 自定义
                .build();
        // create throws IllegalArgumentException when serviceClass is not an interface.
        return retrofit.create(serviceClass);
    }
}
