/*
 * Retrofit interface for one article's detail entries, called by SsApi with ROUTE passed as the r
 * query. It shares hosts and endpoint paths with the two template-list services but has its own
 * route and no page type.
 */
package cn.garmevio.specialsubject.apiservice;

import cn.garmevio.api.jane.ApiConfig;
import cn.garmevio.specialsubject.entity.SpecialSubjectDetailBean;

import com.cyretro.beautyinfo.httpprotocol.BeautyHttpResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface SpecialSubjectDetailsService {

    /**
     * 剪设计 专题详情 接口 Host
     */
    String BASE_URL = "https://open.service.example/";

    /**
     * 测试环境 专题详情 接口 Host
     */
    String BETA_BASE_URL = "https://tw.service.example/";

    /**
     * 专题详情 接口
     */
    String ROUTE = "Article/GetArticleInfo";

    String PLATFORM_APP_NAME = "material_platform_android";

    String PLATFORM_VERSION = "3.0.0";

    String PROJECT_NAME = "jianpin";

    /**
     * Read from the ApiConfig singleton once, when the interface is first initialized, unlike the
     * literal constants above.
     */
    String APP_NAME = ApiConfig.getInstance().getAppName();

    String APP_VERSION = ApiConfig.getInstance().getVersion();

    /**
     * 专题详情 接口
     */
    @GET("app_source/biz/prod/api/public/index.php")
    Call<BeautyHttpResponse<SpecialSubjectDetailBean>> getArticleInfo(@Query("r") String path, @QueryMap Map<String, String> request);

    /**
     * 测试环境 专题详情 接口
     */
    @GET("beauty/app/api/app_source/biz/beta/api/public/index.php")
    Call<BeautyHttpResponse<SpecialSubjectDetailBean>> getArticleInfoBeta(@Query("r") String path, @QueryMap Map<String, String> request);
}
