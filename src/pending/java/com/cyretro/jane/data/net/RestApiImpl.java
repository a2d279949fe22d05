/*
 * Fetches template, font and music previews over the network through two Retrofit services and
 * converts them with PreviewDataMapper. Templates come from the material platform (video) and the
 * Poco service (puzzle) and are concatenated; fonts come from both and are merged with
 * PreviewSetOperation.getUnion; music comes from the platform alone. Every fetch runs
 * synchronously with execute and returns null on any failure, and a combined method returns null
 * if either of its sources is null or empty. The configuration decides the debug endpoints, beta
 * flag and version strings of each request.
 */
package com.cyretro.jane.data.net;

import com.cyretro.beautyinfo.httpprotocol.BeautyHttpResponse;
import com.cyretro.beautyinfo.httpprotocol.BeautyInfoReqParamsBuilder;
import com.cyretro.beautyinfo.httpprotocol.retrofit.converter.BeautyInfoConverterFactory;
import com.cyretro.jane.data.DataManagerConfiguration;
import com.cyretro.jane.data.entity.Preview;
import com.cyretro.jane.data.entity.adapter.PreviewAdapter;
import com.cyretro.jane.data.entity.adapter.PreviewAdapterWrapper;
import com.cyretro.jane.data.mapper.PreviewDataMapper;
import com.cyretro.jane.data.protheus.PreviewSetOperation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 文件描述：RestApi实现类
 */
public class RestApiImpl implements RestApi {

    /**
     * Material platform base URLs; the debug one is picked when the configuration's isDebug is
     * true at construction time.
     */
    private static final String BASE_END_POINT = "http://open.example/";
    private static final String BASE_END_POINT_4_DEBUG = "http://tw.example/";
    /**
     * Sent as the page_type query value, so TYPE_FONT becomes the string 2.
     */
    private static final int TYPE_MUSIC = 1;
    private static final int TYPE_FONT = 2;
    private static final int TYPE_VIDEO_TEMPLATE = 3;

    private final PreviewDataMapper mPreviewDataMapper;
    private DataManagerConfiguration mConfiguration;

    private final PocoMaterialService mPocoMaterialService;
    private final MaterialPlatformService mMaterialPlatformService;

    /**
     * Both services share one OkHttpClient. The platform base URL is fixed here from the
     * configuration given now, so a later setConfiguration changes request parameters and the get
     * or get4Debug choice but not this base URL.
     */
    public RestApiImpl(PreviewDataMapper previewDataMapper, DataManagerConfiguration configuration) {
        mPreviewDataMapper = previewDataMapper;
        mConfiguration = configuration;

        OkHttpClient client = new OkHttpClient.Builder()
                .build();
        // Poco responses are parsed as plain JSON with Gson, while the platform service uses
        // BeautyInfoConverterFactory to read its wrapped responses.
        mPocoMaterialService = new Retrofit.Builder()
                .client(client)
                .baseUrl(PocoMaterialService.BASE_END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(PocoMaterialService.class);
        mMaterialPlatformService = new Retrofit.Builder()
                .client(client)
                .baseUrl(getMaterialPlatformServiceBaseEndPoint())
                .addConverterFactory(BeautyInfoConverterFactory.create())
                .build().create(MaterialPlatformService.class);
    }

    @Override
    public List<Preview> getTemplatePreviews() {
        // Video templates come first; if either fetch yields null or an empty list the whole
        // result is null rather than partial.
        List<Preview> videoTemplatePreviews = getVideoTemplatePreviews();
        if (videoTemplatePreviews == null || videoTemplatePreviews.isEmpty()) {
            return null;
        }

        List<Preview> puzzleTemplatePreviews = getPuzzleTemplatePreviews();
        if (puzzleTemplatePreviews == null || puzzleTemplatePreviews.isEmpty()) {
            return null;
        }

        // Appends into the list the mapper returned; for 3 video and 2 puzzle previews the result
        // holds 5, videos first.
        videoTemplatePreviews.addAll(puzzleTemplatePreviews);
        return videoTemplatePreviews;
    }

    // 获取视频模板的预览
    private List<Preview> getVideoTemplatePreviews() {
        List<Preview> previews = null;
        try {
            // execute blocks until the response arrives, so on Android this must run off the main
            // thread. Any non-success status, null body, null data or thrown exception leaves
            // previews null.
            Call<BeautyHttpResponse<PreviewAdapterWrapper>> call = getMaterialPlatformServiceCall(TYPE_VIDEO_TEMPLATE);
            Response<BeautyHttpResponse<PreviewAdapterWrapper>> response = call.execute();
            if (response.isSuccessful()) {
                BeautyHttpResponse<PreviewAdapterWrapper> httpResponse = response.body();
                if (httpResponse != null) {
                    PreviewAdapterWrapper wrapper = httpResponse.getData();
                    if (wrapper != null) {
                        previews = mPreviewDataMapper.transform(wrapper.getPreviewAdapters(), false);
                        return previews;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return previews;
    }

    // 获取拼图模板的预览
    private List<Preview> getPuzzleTemplatePreviews() {
        List<Preview> previews = null;
        try {
            // The version comes from the configuration, which substitutes the debug version while
            // debug data is on; the current time fills the random parameter.
            Call<List<PreviewAdapter>> call = mPocoMaterialService.getTemplatePreviews(
                    mConfiguration.getTemplateVersion(), System.currentTimeMillis());
            Response<List<PreviewAdapter>> response = call.execute();
            if (response.isSuccessful()) {
                List<PreviewAdapter> previewAdapters = response.body();
                if (previewAdapters != null) {
                    previews = mPreviewDataMapper.transform(previewAdapters, false);
                    return previews;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return previews;
    }

    @Override
    public List<Preview> getFontPreviews() {
        List<Preview> newPreviews = getNewFontPreviews();
        if (newPreviews == null || newPreviews.isEmpty()) {
            return null;
        }

        List<Preview> oldPreviews = getOldFontPreviews();
        if (oldPreviews == null || oldPreviews.isEmpty()) {
            return null;
        }

        // Both lists must be non-empty before they are merged; the new platform fonts are passed
        // first.
        return PreviewSetOperation.getUnion(newPreviews, oldPreviews);
    }

    // 获取新字体预览（材料平台）
    private List<Preview> getNewFontPreviews() {
        List<Preview> previews = null;
        try {
            Call<BeautyHttpResponse<PreviewAdapterWrapper>> call = getMaterialPlatformServiceCall(TYPE_FONT);
            Response<BeautyHttpResponse<PreviewAdapterWrapper>> response = call.execute();
            if (response.isSuccessful()) {
                BeautyHttpResponse<PreviewAdapterWrapper> httpResponse = response.body();
                if (httpResponse != null) {
                    PreviewAdapterWrapper wrapper = httpResponse.getData();
                    if (wrapper != null) {
                        previews = mPreviewDataMapper.transform(wrapper.getPreviewAdapters(), false);
                        return previews;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return previews;
    }

    // 获取旧字体预览（Poco材料）
    private List<Preview> getOldFontPreviews() {
        List<Preview> previews = null;
        try {
            Call<List<PreviewAdapter>> call = mPocoMaterialService.getFontPreviews(
                    mConfiguration.getFontVersion(), System.currentTimeMillis());
            Response<List<PreviewAdapter>> response = call.execute();
            if (response.isSuccessful()) {
                List<PreviewAdapter> previewAdapters = response.body();
                if (previewAdapters != null) {
                    previews = mPreviewDataMapper.transform(previewAdapters, false);
                    return previews;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return previews;
    }

    @Override
    public List<Preview> getMusicPreviews() {
        // Same request-and-unwrap sequence as the video template fetch, with page type TYPE_MUSIC
        // and no second source.
        List<Preview> previews = null;
        try {
            Call<BeautyHttpResponse<PreviewAdapterWrapper>> call = getMaterialPlatformServiceCall(TYPE_MUSIC);
            Response<BeautyHttpResponse<PreviewAdapterWrapper>> response = call.execute();
            if (response.isSuccessful()) {
                BeautyHttpResponse<PreviewAdapterWrapper> httpResponse = response.body();
                if (httpResponse != null) {
                    PreviewAdapterWrapper wrapper = httpResponse.getData();
                    if (wrapper != null) {
                        previews = mPreviewDataMapper.transform(wrapper.getPreviewAdapters(), false);
                        return previews;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return previews;
    }

    // 获取材料平台服务调用
    private Call<BeautyHttpResponse<PreviewAdapterWrapper>> getMaterialPlatformServiceCall(int pageType) {
        Map<String, String> reqParams = new HashMap<>();
        // is_beta is 1 when debug data is on and 2 otherwise; page_type is the decimal form of the
        // type, for example 3 for video templates. Every type uses the same route and group
        // filter.
        reqParams.put("is_beta", (mConfiguration.isDebugData() ? 1 : 2) + "");
        reqParams.put("page_type", pageType + "");
        reqParams.put("group", "-2,-1,0,1");
        // The debug flag picks the beta path; both branches send the same parameters.
        return mConfiguration.isDebug() ? mMaterialPlatformService.get4Debug(
                "Template/GetTemplateList", getMaterialPlatformServiceReqParams(reqParams)) :
                mMaterialPlatformService.get("Template/GetTemplateList",
                        getMaterialPlatformServiceReqParams(reqParams));
    }

    // 获取材料平台服务基础终端地址
    private String getMaterialPlatformServiceBaseEndPoint() {
        // Called from the constructor, so it reads the configuration passed there.
        return mConfiguration.isDebug() ? BASE_END_POINT_4_DEBUG : BASE_END_POINT;
    }

    // 获取材料平台服务请求参数
    private Map<String, String> getMaterialPlatformServiceReqParams(Map<String, String> params) {
        // come_from goes in as an extra, nested map of app name, version and project, while the
        // page parameters go in as the main params; the string map that build returns is what the
        // service sends as query parameters.
        Map<String, Object> comeFrom = new HashMap<>();
        comeFrom.put("come_from", getComeFromMap());
        return new BeautyInfoReqParamsBuilder()
                .setFlag(true)
                .setAppName("material_platform_android")
                .setVersion(mConfiguration.getMaterialPlatformVersion())
                .setParams(params)
                .setExtraParams(comeFrom)
                .build();
    }

    private Map<String, String> getComeFromMap() {
        Map<String, String> comeFrom = new HashMap<>();
        comeFrom.put("app_name", "jianpin_app_android");
        comeFrom.put("version", mConfiguration.getAppVersionName());
        comeFrom.put("project_name", "jianpin");
        return comeFrom;
    }

    /**
     * Replaces the configuration used by later requests; the Retrofit services built in the
     * constructor are kept.
     */
    public void setConfiguration(DataManagerConfiguration configuration) {
        mConfiguration = configuration;
    }
}
