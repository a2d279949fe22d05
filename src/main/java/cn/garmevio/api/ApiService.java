package cn.garmevio.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiService {

    /**
     * Both endpoints share one path. The action goes in query parameter r, and params are sent as
     * query values for GET or as form fields for POST.
     */
    @GET("{appUrlName}/biz/{apiInd}/api/public/index.php")
    Call<String> getApi(@Path("appUrlName") String moduleIndex, @Path("apiInd") String apiInd, @Query("r") String requestActionUri, @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{appUrlName}/biz/{apiInd}/api/public/index.php")
    Call<String> postApi(@Path("appUrlName") String moduleIndex, @Path("apiInd") String apiInd, @Query("r") String requestActionUri, @FieldMap Map<String, String> params);
}
