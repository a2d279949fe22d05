/*
 * Makes two template-preview requests: an asynchronous article lookup, and a blocking
 * template-list fetch that returns the raw body.
 */
package cn.garmevio.api.templatepriview;

import cn.garmevio.api.listener.ReqListener;
import cn.garmevio.dao.TemplatePreviewList;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class TemplatePreviewApiReq {
    /**
     * 获取文章信息
     */
    public static void fetchArticleInfo(String artId, ReqListener<TemplatePreviewList> callback) {
        Map<String, String> map = new HashMap();
        map.put("art_id", artId);
        TemplatePreviewApiService.request("Article/GetArticleInfo", map, callback, TemplatePreviewList.class);
    }

    /**
     * Blocks the calling thread. is_beta is "1" when TemplatePreviewApiService.isBeta is true and
     * "2" otherwise, and page_type is sent as text, so 3 becomes "3". Returns null when ApiConfig
     * is not initialized, when the response is not successful, or when any exception is thrown.
     */
    public static String fetchTemplateList(final int pageType) {
        Map map = new HashMap();
        map.put("is_beta", TemplatePreviewApiService.isBeta ? "1" : "2");
        map.put("page_type", pageType + "");
        Call<String> call = TemplatePreviewApiService.requestString("Template/GetTemplateList", map);
        if (call != null) {
            Response<String> response = null;
            try {
                response = call.execute();
                if (response != null && response.isSuccessful()) {
                    String r = response.body();
                    return r;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return null;
    }

}
