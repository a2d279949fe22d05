/*
 * Serialises a value to a JSON request body. The Gson adapter writes through a UTF-8 writer into
 * an in-memory Okio buffer, and the buffer's bytes then become a RequestBody typed
 * application/json with UTF-8.
 */
package com.cyretro.beautyinfo.httpprotocol.retrofit.converter;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Converter;

/**
 * 请求 Body 的转换器，向后台提交数据时，将对象转为 [J]RequestBody
 * <p>
 * Convert an instance of T using the {@link Gson gson}.
 *
 */
class BeautyInfoRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    @Override
    public RequestBody convert(@NonNull T value) throws IOException {
        return toRequestBody(value);
    }

    BeautyInfoRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }


    public RequestBody toRequestBody(@NonNull T value) throws IOException {
        Buffer buffer = new Buffer();
        OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
        // newJsonWriter applies this Gson's settings, such as null serialisation and HTML
        // escaping.
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        // Closing flushes the OutputStreamWriter into the buffer; reading the buffer before this
        // could miss characters still held by the writer.
        jsonWriter.close();
        // readByteString drains the buffer, so the whole body is held in memory as one immutable
        // byte string.
        return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
    }


}
