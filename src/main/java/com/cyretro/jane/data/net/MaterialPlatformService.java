/*
 * Declares the two Retrofit GET endpoints of the material platform. Both send the route in query
 * parameter r plus an arbitrary map of extra query parameters, and both expect a
 * BeautyHttpResponse wrapping a PreviewAdapterWrapper; get4Debug targets a beta path under the
 * same base URL.
 */
package com.cyretro.jane.data.net;

import com.cyretro.beautyinfo.httpprotocol.BeautyHttpResponse;
import com.cyretro.jane.data.entity.adapter.PreviewAdapterWrapper;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 文件描述：材料平台服务
 */
public interface MaterialPlatformService {

    @GET("app_source/biz/prod/api/public/index.php")
    Call<BeautyHttpResponse<PreviewAdapterWrapper>> get(@Query("r") String route,
                                                        @QueryMap Map<String, String> params);

    @GET("beauty/app/api/app_source/biz/beta/api/public/index.php")
    Call<BeautyHttpResponse<PreviewAdapterWrapper>> get4Debug(@Query("r") String route,
                                                              @QueryMap Map<String, String> params);
}
