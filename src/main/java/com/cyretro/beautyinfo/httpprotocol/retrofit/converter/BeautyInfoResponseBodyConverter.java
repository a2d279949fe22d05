/*
 * Normalises the server envelope into a JSON object of code, message and data, which the Gson
 * adapter then reads as T. An empty body or an outer code other than 200 gives an object without
 * data. Otherwise data must be an object holding an integer ret_code, and only ret_code 0 passes
 * ret_data on. Broken envelopes throw BeautyProtocolException, every failure leaves wrapped in a
 * RuntimeException, and the body is closed either way.
 */
package com.cyretro.beautyinfo.httpprotocol.retrofit.converter;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.cyretro.beautyinfo.httpprotocol.exception.BeautyProtocolException;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Converter;

/**
 * 响应 Body 的转换器，从后台获取数据时，将 [J]ResponseBody 转为对象
 *
 */
class BeautyInfoResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;


    @Override
    public T convert(@NonNull ResponseBody value) throws IOException {
        return parse(value);
    }

    BeautyInfoResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    /**
     * 服务器返回 json 格式有一定的约束：
     * code 等于 200；
     * 包含 restData 的字段，并且包含 restData 数据 json 对象；
     * restData 的 json 对象中包含 restCode；
     *
     * @return json 解析对象
     */
    public T parse(@NonNull ResponseBody value) throws IOException {
        try {
            // string() reads the whole body into memory and can be called only once.
            String restDataText = value.string();

            if (TextUtils.isEmpty(restDataText)) {
                return adapter.fromJson(buildJson(-1, "Response body is null or empty"));
            }

            JSONObject beautyRestData = new JSONObject(restDataText);
            // A missing or non-numeric code becomes -2, which fails the 200 check; optInt also
            // accepts numeric strings, so "200" passes.
            int code = beautyRestData.optInt("code", -2);
            String message = beautyRestData.optString("message", "Response is illegal");
            if (code != 200) {
                return adapter.fromJson(buildJson(code, message));
            }
            if (!beautyRestData.has("data")) {
                // 没有 restData 字段
                throw new BeautyProtocolException(-3, "RestData field does not exist", restDataText);
            }

            JSONObject restData = null;
            try {
                // getJSONObject throws when data is null, a string or an array; the catch leaves
                // restData null, so the -4 exception follows.
                restData = beautyRestData.getJSONObject("data");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (restData == null) {
                throw new BeautyProtocolException(-4, "Data is illegal", restDataText);
            } else if (!restData.has("ret_code")) {
                // restData 中没有 restCode 字段
                throw new BeautyProtocolException(-5, "RestCode field does not exist", restDataText);
            }

            // -6 is the read-failure sentinel, so a ret_code of -6 sent by the server takes the
            // same -6 throw.
            int detailCode = -6;
            try {
                detailCode = restData.getInt("ret_code");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (detailCode == -6) {
                throw new BeautyProtocolException(-6, "RestCode is illegal", restDataText);
            }

            String detailMessage = restData.optString("ret_msg");

            if (TextUtils.isEmpty(detailMessage)) {
                detailMessage = restData.optString("ret_notice");
            }

            String dataString = null;
            // optString returns a nested object or array as its JSON text, so ret_data is passed
            // on raw.
            if (detailCode == 0) {
                // restCode 等于 0 代表获取数据正确，获取真实数据
                dataString = restData.optString("ret_data");
            }

            // Example: {"code":200,"data":{"ret_code":0,"ret_msg":"ok","ret_data":{"id":1}}}
            // becomes {"code":0, "message":"ok", "data":{"id":1}}; the outer 200 is replaced by
            // ret_code.
            return adapter.fromJson(buildJsonWithData(detailCode, nullIfEmpty(detailMessage), nullIfEmpty(dataString)));

        } catch (Exception e) {
            // Every exception from the block, BeautyProtocolException included, leaves as a
            // RuntimeException that carries its message and the original exception as cause.
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            value.close();
        }
    }

    private String nullIfEmpty(String dataString) {
        return TextUtils.isEmpty(dataString) ? null : dataString;
    }

    private String buildJson(int code, String message) {
        return buildJsonWithData(code, message, null);
    }

    /**
     * data is inserted unquoted and must already be JSON text or null. A null message becomes the
     * string "null", since String.valueOf runs before quoting.
     */
    private String buildJsonWithData(int code, String message, String data) {
        // message 需转义，避免其中的引号等字符破坏 json 结构
        return "{\"code\":" + code + ", \"message\":" + JSONObject.quote(String.valueOf(message)) + ", \"data\":" + data + "}";
    }

}
