/*
 * Fetches three lists from a remote template service with blocking Retrofit calls: gallery
 * pictures, more-recommend templates and the detail entries of one article. Each public fetch
 * first checks connectivity. It then builds a service on the host chosen by isTestEnvironment and
 * picks the matching prod or beta endpoint. The route goes in as the r query, and the method's own
 * build*Params map supplies the other query entries. Finally it unwraps the response body, then
 * data, then list. Every failure, from no network to a missing body, ends in null, so callers
 * cannot tell an error from an absent list.
 */
package cn.garmevio.specialsubject.api;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.specialsubject.apiservice.GalleryPictureService;
import cn.garmevio.specialsubject.apiservice.MoreRecommendService;
import cn.garmevio.specialsubject.apiservice.SpecialSubjectDetailsService;
import cn.garmevio.specialsubject.entity.GalleryPictureBean;
import cn.garmevio.specialsubject.entity.MoreRecommendBean;
import cn.garmevio.specialsubject.entity.SpecialSubjectDetailBean;

import com.cyretro.beautyinfo.httpprotocol.BeautyHttpResponse;
import com.cyretro.beautyinfo.httpprotocol.BeautyInfoReqParamsBuilder;
import com.cyretro.beautyinfo.httpprotocol.retrofit.ServiceGenerator;
import com.cyretro.beautyinfo.httpprotocol.retrofit.converter.BeautyInfoConverterFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 接口请求
 */
public class SsApi {

    /**
     * 获取画廊图片列表
     *
     * @return list
     */
    public static List<GalleryPictureBean.ListBean> fetchGalleryList() {
        // Without a connection the method returns null before any service is built, the same value
        // a failed request or an empty response gives.
        boolean netWorkOK = NetWorkUtils.isNetworkConnected(MainActivity.instance);
        if (!netWorkOK) {
            return null;
        }

        // The base URL and the endpoint choice below both read isTestEnvironment, so host and path
        // stay paired: the beta host with the beta path, the production host with the prod path.
        GalleryPictureService galleryPictureService = ServiceGenerator.createService(
                getGalleryBaseUrl(),
                GalleryPictureService.class,
                BeautyInfoConverterFactory.createDefault());

        Call<BeautyHttpResponse<GalleryPictureBean>> call;
        boolean test = isTestEnvironment();
        if (test) {
            //测试环境
            call = galleryPictureService.getTemplateListBeta(
                    GalleryPictureService.ROUTE,
                    buildGalleryParams());
        } else {
            //正式环境
            call = galleryPictureService.getTemplateList(
                    GalleryPictureService.ROUTE,
                    buildGalleryParams());
        }
        // execute() runs the request on the calling thread and blocks until it ends, so callers
        // must keep these methods off the UI thread. When it throws, the IOException is only
        // printed and response stays null, which the check below turns into a null return.
        Response<BeautyHttpResponse<GalleryPictureBean>> response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A non-2xx status, an empty body or a body without data each give null; only a parsed
        // data object yields its list, which may itself be null.
        if (response != null && response.isSuccessful()) {
            BeautyHttpResponse<GalleryPictureBean> body = response.body();
            GalleryPictureBean data = body != null ? body.getData() : null;
            return data != null ? data.getList() : null;
        }

        return null;
    }

    /**
     * 获取专题详情
     *
     * @param artId 文章id
     * @return list
     */
    public static List<SpecialSubjectDetailBean.ListBean> fetchSpecialSubjectDetails(String artId) {
        // Same flow as fetchGalleryList; artId is the only caller input and travels inside the p3
        // parameters as art_id.
        boolean netWorkOK = NetWorkUtils.isNetworkConnected(MainActivity.instance);
        if (!netWorkOK) {
            return null;
        }

        SpecialSubjectDetailsService service = ServiceGenerator.createService(
                getDetailBaseUrl(),
                SpecialSubjectDetailsService.class,
                BeautyInfoConverterFactory.createDefault());

        Call<BeautyHttpResponse<SpecialSubjectDetailBean>> call;
        boolean test = isTestEnvironment();
        if (test) {
            //测试环境
            call = service.getArticleInfoBeta(
                    SpecialSubjectDetailsService.ROUTE,
                    buildDetailParams(artId));
        } else {
            //正式环境
            call = service.getArticleInfo(
                    SpecialSubjectDetailsService.ROUTE,
                    buildDetailParams(artId));
        }
        Response<BeautyHttpResponse<SpecialSubjectDetailBean>> response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (response != null && response.isSuccessful()) {
            BeautyHttpResponse<SpecialSubjectDetailBean> body = response.body();
            SpecialSubjectDetailBean data = body != null ? body.getData() : null;
            return data != null ? data.getList() : null;
        }

        return null;
    }

    /**
     * 获取更多推荐列表
     *
     * @return list
     */
    public static List<MoreRecommendBean.ListBean> fetchMoreRecommendList() {
        // Same flow as fetchGalleryList; both requests use the same ROUTE and endpoint paths and
        // differ only in the parameters built by buildRecommendParams.
        boolean netWorkOK = NetWorkUtils.isNetworkConnected(MainActivity.instance);
        if (!netWorkOK) {
            return null;
        }

        MoreRecommendService moreRecommendService = ServiceGenerator.createService(
                getRecommendBaseUrl(),
                MoreRecommendService.class,
                BeautyInfoConverterFactory.createDefault());

        Call<BeautyHttpResponse<MoreRecommendBean>> call;
        boolean test = isTestEnvironment();
        if (test) {
            //测试环境
            call = moreRecommendService.getTemplateListBeta(
                    MoreRecommendService.ROUTE,
                    buildRecommendParams());
        } else {
            //正式环境
            call = moreRecommendService.getTemplateList(
                    MoreRecommendService.ROUTE,
                    buildRecommendParams());
        }
        Response<BeautyHttpResponse<MoreRecommendBean>> response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (response != null && response.isSuccessful()) {
            BeautyHttpResponse<MoreRecommendBean> body = response.body();
            MoreRecommendBean data = body != null ? body.getData() : null;
            return data != null ? data.getList() : null;
        }

        return null;
    }

    /**
     * 剪设计 专题详情  接口  Host
     */
    private static String getDetailBaseUrl() {
        // Must agree with the endpoint method picked in fetchSpecialSubjectDetails, since both
        // read isTestEnvironment separately.
        return isTestEnvironment() ? SpecialSubjectDetailsService.BETA_BASE_URL : SpecialSubjectDetailsService.BASE_URL;
    }

    /**
     * 剪设计 画廊图片列表  接口  Host
     */
    private static String getGalleryBaseUrl() {
        return isTestEnvironment() ? GalleryPictureService.BETA_BASE_URL : GalleryPictureService.BASE_URL;
    }

    /**
     * 剪设计 更多推荐列表  接口  Host
     */
    private static String getRecommendBaseUrl() {
        return isTestEnvironment() ? MoreRecommendService.BETA_BASE_URL : MoreRecommendService.BASE_URL;
    }

    /**
     * 专题详情  接口请求参数
     */
    private static Map<String, String> buildDetailParams(String artId) {
        // p3 holds the request-specific keys; a null artId is stored as is, since HashMap accepts
        // null values.
        Map<String, String> p3 = new HashMap<>();
        p3.put("art_id", artId);

        // comeFrom names the calling app by name, version and project and sits under come_from in
        // extras, apart from the platform app name and version handed to the builder.
        Map<String, String> comeFrom = new HashMap<>();
        comeFrom.put("app_name", SpecialSubjectDetailsService.APP_NAME);
        comeFrom.put("version", SpecialSubjectDetailsService.APP_VERSION);
        comeFrom.put("project_name", SpecialSubjectDetailsService.PROJECT_NAME);

        Map<String, Object> extras = new HashMap<>();
        extras.put("come_from", comeFrom);

        // The flat String map the builder returns becomes the @QueryMap argument, so each of its
        // entries is sent as one query parameter next to r.
        return new BeautyInfoReqParamsBuilder()
                .setBase64(true)
                .setAppName(SpecialSubjectDetailsService.PLATFORM_APP_NAME)
                .setVersion(SpecialSubjectDetailsService.PLATFORM_VERSION)
                .setParams(p3)
                .setExtras(extras).build();
    }

    /**
     * 获取画廊图片列表  接口请求参数
     */
    private static Map<String, String> buildGalleryParams() {
        Map<String, String> p3 = new HashMap<>();
        // is_beta follows Configure.isDebugMode(), not isTestEnvironment: a debug build sends "1"
        // and any other build "2", even against the production host.
        p3.put("is_beta", (Configure.isDebugMode() ? 1 : 2) + "");
        // page_type "5" here and "4" in buildRecommendParams set the gallery request apart from
        // the recommend request, which shares its route and paths.
        p3.put("page_type", GalleryPictureService.PAGE_TYPE);

        Map<String, String> comeFrom = new HashMap<>();
        comeFrom.put("app_name", GalleryPictureService.APP_NAME);
        comeFrom.put("version", GalleryPictureService.APP_VERSION);
        comeFrom.put("project_name", GalleryPictureService.PROJECT_NAME);

        Map<String, Object> extras = new HashMap<>();
        extras.put("come_from", comeFrom);

        return new BeautyInfoReqParamsBuilder()
                .setBase64(true)
                .setAppName(GalleryPictureService.PLATFORM_APP_NAME)
                .setVersion(GalleryPictureService.PLATFORM_VERSION)
                .setParams(p3)
                .setExtras(extras).build();
    }

    /**
     * 获取更多推荐列表  接口请求参数
     */
    private static Map<String, String> buildRecommendParams() {
        Map<String, String> p3 = new HashMap<>();
        p3.put("is_beta", (Configure.isDebugMode() ? 1 : 2) + "");
        p3.put("page_type", MoreRecommendService.PAGE_TYPE);
        // group is sent only with the recommend request, always as the string "-1".
        p3.put("group", "-1");

        Map<String, String> comeFrom = new HashMap<>();
        comeFrom.put("app_name", MoreRecommendService.APP_NAME);
        comeFrom.put("version", MoreRecommendService.APP_VERSION);
        comeFrom.put("project_name", MoreRecommendService.PROJECT_NAME);

        Map<String, Object> extras = new HashMap<>();
        extras.put("come_from", comeFrom);

        return new BeautyInfoReqParamsBuilder()
                .setBase64(true)
                .setAppName(MoreRecommendService.PLATFORM_APP_NAME)
                .setVersion(MoreRecommendService.PLATFORM_VERSION)
                .setParams(p3)
                .setExtras(extras).build();
    }

    /**
     * The host getters and the endpoint choice in each fetch both read this flag, so what it
     * returns switches host and path together.
     */
    private static boolean isTestEnvironment() {
        // 是否请求测试环境接口，当前固定为正式环境
        return false;
    }
}
