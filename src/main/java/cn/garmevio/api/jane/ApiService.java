/*
 * Retrofit interface for the single endpoint path. appUrlName and apiInd fill the path and the
 * route goes in the r query parameter. The built params travel as query parameters for GET or as
 * form-encoded fields for POST.
 */
package cn.garmevio.api.jane;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 请求接口
 */
public interface ApiService {
    @GET("{appUrlName}/biz/{apiInd}/api/public/index.php")
    Call<String> getData(
            @Path("appUrlName") String appUrlName,
            @Path("apiInd") String apiInd,
            @Query("r") String route,
            @QueryMap Map<String, String> queryMap
    );

    @FormUrlEncoded
    @POST("{appUrlName}/biz/{apiInd}/api/public/index.php")
    Call<String> postData(
            @Path("appUrlName") String appUrlName,
            @Path("apiInd") String apiInd,
            @Query("r") String route,
            @FieldMap Map<String, String> fieldMap
    );

}
