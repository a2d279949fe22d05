/*
 * Declares the Retrofit endpoints that return template and font previews as plain lists from the
 * fixed base URL below, each request keyed by a version string.
 */
package com.cyretro.jane.data.net;

import com.cyretro.jane.data.entity.adapter.PreviewAdapter;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 文件描述：Poco材料服务
 */
public interface PocoMaterialService {

    String BASE_END_POINT = "http://beauty-material.example/";

    /**
     * The random value changes the request URL on every call; RestApiImpl passes the current time
     * in milliseconds.
     */
    @GET("API/jianpin/template/android.php")
    Call<List<PreviewAdapter>> getTemplatePreviews(@Query("version") String version,
                                                   @Query("random") long random);

    @GET("API/jianpin/font/android.php")
    Call<List<PreviewAdapter>> getFontPreviews(@Query("version") String version,
                                               @Query("random") long random);
}
