/*
 * Fetches template, font and status previews over HTTP from two backends and turns the responses
 * into Preview lists through the injected PreviewDataMapper. The constructor builds one shared
 * OkHttp client and two Retrofit services: a Gson-backed one for the Poco material endpoints, and
 * one using the BeautyInfo converter for the material platform, whose host depends on the debug
 * setting read at construction. Platform requests go through buildTemplateListCall, which adds
 * page-type params, encoded request params and come_from metadata. Every call uses execute(),
 * which blocks the calling thread, and a failed request yields null rather than an exception.
 */
package com.cyretro.jane.data.net.impl;

import android.text.TextUtils;
import android.util.Pair;

import com.cyretro.beautyinfo.httpprotocol.BeautyHttpResponse;
import com.cyretro.beautyinfo.httpprotocol.BeautyInfoReqParamsBuilder;
import com.cyretro.beautyinfo.httpprotocol.retrofit.converter.BeautyInfoConverterFactory;
import com.cyretro.jane.data.config.impl.ApiConfigurationImpl;
import com.cyretro.jane.data.entity.Preview;
import com.cyretro.jane.data.entity.adapter.PreviewAdapter;
import com.cyretro.jane.data.entity.adapter.PreviewAdapterWrapper;
import com.cyretro.jane.data.mapper.PreviewDataMapper;
import com.cyretro.jane.data.net.RestApi;
import com.cyretro.jane.data.protheus.PreviewSetOperation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public class RestApiImpl implements RestApi {

    private final PreviewDataMapper previewMapper;
    /**
     * Poco endpoints declare List<PreviewAdapter> results, so Gson parses their body as a bare
     * JSON array.
     */
    private final PocoMaterialService pocoMaterialService;
    /**
     * Platform responses are converted into BeautyHttpResponse, and the adapters sit inside its
     * getData().
     */
    private final MaterialPlatformService materialPlatformService;

    public RestApiImpl(PreviewDataMapper previewMapper) {
        this.previewMapper = previewMapper;

        // One client serves both Retrofit instances, so the timeouts below apply to every request
        // made here.
        OkHttpClient client = createHttpClient();

        pocoMaterialService = new Retrofit.Builder()
                .client(client)
                .baseUrl(PocoMaterialService.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(PocoMaterialService.class);

        // The host is fixed here, so a later change of isDebug switches the endpoint path in
        // buildTemplateListCall but not this host.
        materialPlatformService = new Retrofit.Builder()
                .client(client)
                .baseUrl(getPlatformBaseUrl())
                .addConverterFactory(BeautyInfoConverterFactory.createDefault())
                .build()
                .create(MaterialPlatformService.class);
    }

    /**
     * The connect timeout is 100 seconds and read and write are 60 seconds each, so one call can
     * block for minutes before failing.
     */
    private OkHttpClient createHttpClient() {
        int connectTimeout = 100;
        int readTimeout = 60;
        int writeTimeout = 60;
        return new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public List<Preview> getTemplateAndFontPreviews() {
        List<Preview> templates = fetchPageType3Templates();
        if (templates != null && !templates.isEmpty()) {
            List<Preview> pocoTemplates = fetchPocoTemplatePreviews();
            if (pocoTemplates != null && !pocoTemplates.isEmpty()) {
                templates.addAll(pocoTemplates);
                return templates;
            }
        }
        return null;
    }

    /**
     * Executes synchronously, requires a 2xx status, then unwraps body and data before mapping. A
     * null at any level, or any exception, ends in null.
     */
    private List<Preview> fetchPageType3Templates() {
        try {
            Response<BeautyHttpResponse<PreviewAdapterWrapper>> response = buildTemplateListCall(MaterialPlatformService.PAGE_TYPE_3).execute();
            if (response.isSuccessful()) {
                BeautyHttpResponse<PreviewAdapterWrapper> beautyHttpResponse = response.body();
                if (beautyHttpResponse != null) {
                    PreviewAdapterWrapper adapterWrapper = beautyHttpResponse.getData();
                    if (adapterWrapper != null) {
                        return previewMapper.toPreviews(adapterWrapper.getPreviewAdapters(), false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private List<Preview> fetchPocoTemplatePreviews() {
        try {
            // The random parameter is the current time in milliseconds, so the query string
            // changes with the clock.
            Response<List<PreviewAdapter>> response = pocoMaterialService.getTemplates(
                    ApiConfigurationImpl.getInstance().getPocoServiceTemplateVersion(),
                    System.currentTimeMillis()
            ).execute();
            if (response.isSuccessful()) {
                List<PreviewAdapter> adapters = response.body();
                if (adapters != null) {
                    return previewMapper.toPreviews(adapters, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<Preview> getCombinedPreviews() {
        List<Preview> templates = fetchPageType2Templates();
        if (templates != null && !templates.isEmpty()) {
            List<Preview> fonts = fetchFontPreviews();
            if (fonts != null && !fonts.isEmpty()) {
                return PreviewSetOperation.mergePreviews(templates, fonts);
            }
        }
        return null;
    }

    private List<Preview> fetchPageType2Templates() {
        try {
            Response<BeautyHttpResponse<PreviewAdapterWrapper>> response = buildTemplateListCall(MaterialPlatformService.PAGE_TYPE_2).execute();
            if (response.isSuccessful()) {
                BeautyHttpResponse<PreviewAdapterWrapper> beautyHttpResponse = response.body();
                if (beautyHttpResponse != null) {
                    PreviewAdapterWrapper adapterWrapper = beautyHttpResponse.getData();
                    if (adapterWrapper != null) {
                        return previewMapper.toPreviews(adapterWrapper.getPreviewAdapters(), false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as fetchPocoTemplatePreviews, but it uses the font version and the font endpoint.
     */
    private List<Preview> fetchFontPreviews() {
        try {
            Response<List<PreviewAdapter>> response = pocoMaterialService.getFonts(
                    ApiConfigurationImpl.getInstance().getPocoServiceFontVersion(),
                    System.currentTimeMillis()
            ).execute();
            if (response.isSuccessful()) {
                List<PreviewAdapter> adapters = response.body();
                if (adapters != null) {
                    return previewMapper.toPreviews(adapters, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<Preview> getTemplatePreviews() {
        try {
            Response<BeautyHttpResponse<PreviewAdapterWrapper>> response = buildTemplateListCall(MaterialPlatformService.PAGE_TYPE_1).execute();
            if (response.isSuccessful()) {
                BeautyHttpResponse<PreviewAdapterWrapper> beautyHttpResponse = response.body();
                if (beautyHttpResponse != null) {
                    PreviewAdapterWrapper adapterWrapper = beautyHttpResponse.getData();
                    if (adapterWrapper != null) {
                        return previewMapper.toPreviews(adapterWrapper.getPreviewAdapters(), false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Map<String, Pair<Preview, Boolean>> getPreviewStatuses(String statusIds) {
        if (TextUtils.isEmpty(statusIds)) {
            return null;
        }

        // The ids are trimmed and wrapped in brackets, e.g. " 12,34 " becomes "[12,34]". Spaces
        // inside the list are kept.
        String params = "[" + statusIds.trim() + "]";
        try {
            Response<List<PreviewAdapter>> response = pocoMaterialService.getTemplatesByIds(
                    ApiConfigurationImpl.getInstance().getPocoServiceTemplateVersion(),
                    params
            ).execute();
            if (response.isSuccessful()) {
                List<PreviewAdapter> adapters = response.body();
                if (adapters != null) {
                    Map<String, Pair<Preview, Boolean>> previewStatuses = new HashMap<>();
                    for (PreviewAdapter adapter : adapters) {
                        // Any status name other than the on-shelf label, null included, marks the
                        // preview as off shelf.
                        boolean offShelf = !"上架".equals(adapter.getStatusName());
                        Preview preview = previewMapper.toPreview(adapter, false);
                        Pair<Preview, Boolean> pair = new Pair<>(preview, offShelf);
                        // Keyed by the mapped preview id, so a later adapter with the same id
                        // replaces the earlier entry.
                        previewStatuses.put(preview.getPreviewId(), pair);
                    }
                    return previewStatuses;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The raw params are encoded by buildRequestParams and sent as a query map, with the route
     * passed separately as r. In debug mode the beta path is used, on whichever host was chosen at
     * construction.
     */
    private Call<BeautyHttpResponse<PreviewAdapterWrapper>> buildTemplateListCall(int pageType) {
        Map<String, String> params = new HashMap<>();
        // Sends "1" when debug data is on and "2" otherwise. The appended empty string binds only
        // to "2" and changes neither value.
        params.put("is_beta", ApiConfigurationImpl.getInstance().isDebugData() ? "1" : "2" + "");
        params.put("page_type", pageType + "");
        params.put("group", "-2,-1,0,1");

        return ApiConfigurationImpl.getInstance().isDebug() ?
                materialPlatformService.getTemplateListBeta("Template/GetTemplateList", buildRequestParams(params, pageType)) :
                materialPlatformService.getTemplateList("Template/GetTemplateList", buildRequestParams(params, pageType));
    }

    private String getPlatformBaseUrl() {
        return ApiConfigurationImpl.getInstance().isDebug() ? MaterialPlatformService.TW_BASE_URL : MaterialPlatformService.OPEN_BASE_URL;
    }

    /**
     * Wraps the page params into the BeautyInfo request format: base64 on, this source name, the
     * platform version, and a come_from extra holding the common app metadata. The builder's
     * output map is what goes into the query string.
     */
    private Map<String, String> buildRequestParams(Map<String, String> params, int pageType) {
        Map<String, Object> extras = new HashMap<>();
        extras.put("come_from", buildCommonParams(pageType));
        return new BeautyInfoReqParamsBuilder()
                .setBase64(true)
                .setAppName(MaterialPlatformService.SOURCE_NAME)
                .setVersion(ApiConfigurationImpl.getInstance().getMaterialPlatformVersion())
                .setParams(params)
                .setExtras(extras)
                .build();
    }

    /**
     * Yields the app name, app version name and project name, and is the same for every page type.
     */
    private Map<String, String> buildCommonParams(int pageType) {
        String version = ApiConfigurationImpl.getInstance().getAppVerName();
        Map<String, String> commonParams = new HashMap<>();
        commonParams.put("app_name", MaterialPlatformService.APP_NAME);
        commonParams.put("version", version);
        commonParams.put("project_name", MaterialPlatformService.PROJECT_NAME);
        return commonParams;
    }

    /**
     * Endpoints on the Poco material host.
     */
    interface PocoMaterialService {

        String BASE_URL = "http://beauty-material.vendor.example/";

        @GET("API/jianpin/template/android.php")
        Call<List<PreviewAdapter>> getTemplates(@Query("version") String version, @Query("random") long current);

        @GET("API/jianpin/template/android_get_list_by_ids.php")
        Call<List<PreviewAdapter>> getTemplatesByIds(@Query("version") String version, @Query("params") String ids);

        @GET("API/jianpin/font/android.php")
        Call<List<PreviewAdapter>> getFonts(@Query("version") String version, @Query("random") long current);

    }

    /**
     * Both template-list methods take the same route and query map and differ only in path.
     * buildTemplateListCall picks the beta one in debug mode.
     */
    interface MaterialPlatformService {

        String OPEN_BASE_URL = "http://open.vendor.example/";
        String TW_BASE_URL = "http://tw.vendor.example/";
        String SOURCE_NAME = "material_platform_android";
        String APP_NAME = "jianpin_app_android";
        String PROJECT_NAME = "jianpin";
        int PAGE_TYPE_1 = 1;
        int PAGE_TYPE_2 = 2;
        int PAGE_TYPE_3 = 3;

        @GET("app_source/biz/prod/api/public/index.php")
        Call<BeautyHttpResponse<PreviewAdapterWrapper>> getTemplateList(
                @Query("r") String route,
                @QueryMap Map<String, String> params
        );

        @GET("beauty/app/api/app_source/biz/beta/api/public/index.php")
        Call<BeautyHttpResponse<PreviewAdapterWrapper>> getTemplateListBeta(
                @Query("r") String route,
                @QueryMap Map<String, String> params
        );

    }

}
