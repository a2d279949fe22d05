/*
 * Wraps portfolio, feedback, category and token-check endpoints as static calls. Each call packs
 * its arguments into an org.json JSONObject, sends it through ServerJsonUtil.requestPost or
 * requestGet, and decodes the reply string with the matching entity's fromJson or
 * BaseResponseInfo.decodeBaseResponseInfo. Most endpoints come in three forms: a base method that
 * takes the URL, version and app key explicitly; a WithConfig form that reads those three from the
 * APIConfig singleton; and an Async form that runs the base method on a new thread. The async
 * forms use a RequestTask's isStop check and an optional Handler to decide whether the result
 * reaches the caller's RequestCallback, and on which thread.
 */
package cn.garmevio.api.jane.v1.req;

import android.os.Handler;

import cn.garmevio.api.jane.v1.APIConfig;
import cn.garmevio.api.jane.v1.BaseResponseInfo;
import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.api.jane.v1.RequestTask;
import cn.garmevio.api.jane.v1.entity.GetPlazaPortfolioInfo;
import cn.garmevio.api.jane.v1.entity.GetPortfolioInfo;
import cn.garmevio.api.jane.v1.entity.GetSquareCategoryInfo;
import cn.garmevio.api.jane.v1.entity.PortfolioInfo;
import cn.garmevio.api.jane.v1.util.ServerJsonUtil;

import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so concurrent calls share nothing here except the
 * APIConfig singleton they read.
 */
public class PortfolioRequest {

    /**
     * 创建作品目录
     * @param userId 用户id
     * @param accessToken token
     * @param portfolioUrl 作品地址
     * @param portfolioUrlNoCdn 作品地址（不含cdn，不进行cdn加速）
     * @param prefix 作品prefix
     * @param portfolioName 作品名字
     * @param coverImgUrl 作品封面图地址
     * @param catId 类别id
     * @param isPrivate 是否私有
     * @return 返回作品信息
     */
    public static PortfolioInfo createPortfolio(String requestUrl, String version, String appKey,
                                                String userId,
                                                String accessToken, String portfolioUrl,
                                                String portfolioUrlNoCdn,
                                                String prefix, String portfolioName,
                                                String coverImgUrl, int catId, int isPrivate,
                                                int isApply)
    {
        // catId, isPrivate and isApply are put as JSON numbers and the other arguments as strings;
        // isApply, which the javadoc above omits, is sent under is_apply.
        JSONObject param = new JSONObject();
        // JSONObject.put declares JSONException, so this try is needed to compile. If one put
        // fails, the keys after it are skipped and the trace is printed, but the request below
        // still goes out with the keys already added. The same holds for every param block in this
        // class.
        try {
            param.put("user_id", userId);
            param.put("access_token", accessToken);
            param.put("portfolio_url", portfolioUrl);
            param.put("portfolio_url_nocdn", portfolioUrlNoCdn);
            param.put("prefix", prefix);
            param.put("portfolio_name", portfolioName);
            param.put("cover_img_url", coverImgUrl);
            param.put("cat_id", catId);
            param.put("is_private", isPrivate);
            param.put("is_apply", isApply);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Always a POST to requestUrl. The raw reply string is handed straight to
        // PortfolioInfo.fromJson, so any decoding or error handling happens there, not here.
        String content = ServerJsonUtil.requestPost(requestUrl, version, appKey, param);
        return PortfolioInfo.fromJson(content);
    }

    /**
     * 创建作品目录(使用APIConfig中存储的配置)
     * @param userId 用户id
     * @param accessToken token
     * @param portfolioUrl 作品地址
     * @param portfolioUrlNoCdn 作品地址（不含cdn，不进行cdn加速）
     * @param prefix 作品prefix
     * @param portfolioName 作品名字
     * @param coverImgUrl 作品封面图地址
     * @param catId 类别id
     * @param isPrivate 是否私有
     * @return 返回作品信息
     */
    public static PortfolioInfo createPortfolioWithConfig(String userId,
                                                String accessToken, String portfolioUrl, String portfolioUrlNoCdn,
                                                String prefix, String portfolioName,
                                                String coverImgUrl, int catId, int isPrivate,
                                                int isApply)
    {
        // Reads the add-portfolio URL, version and app key from the APIConfig singleton at the
        // moment of the call, then delegates to createPortfolio.
        APIConfig config = APIConfig.getInstance();
        return createPortfolio(config.getAddPortfolioUrl(), config.getVersion(), config.getAppKey(),
                userId, accessToken, portfolioUrl, portfolioUrlNoCdn, prefix, portfolioName, coverImgUrl, catId, isPrivate, isApply);
    }

    /**
     * 提交用户反馈
     * @param userId 用户id
     * @param nickname 昵称
     * @param content 问题内容
     * @return 返回结果(成功/失败)
     */
    public static boolean postComment(String requestUrl, String version, String appKey, String userId,
                                      String nickname,
                                      String content)
    {
        // Stays false unless a reply arrives and parses with a code of 200. For example,
        // {"code":200} gives true, {"code":404} gives false, and a null reply gives false.
        boolean flag = false;
        // Only user_id, nickname and content are sent; unlike most calls here, there is no
        // access_token.
        JSONObject param = new JSONObject();
        try {
            param.put("user_id",userId);
            param.put("nickname",nickname);
            param.put("content",content);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        String res = ServerJsonUtil.requestPost(requestUrl, version, appKey, param);
        // A null reply skips parsing entirely and keeps the false result.
        if(res != null) {
            try {
                JSONObject object = new JSONObject(res);
                // getInt throws when code is absent or unreadable, for example on {"msg":"x"}. The
                // empty catch below swallows that, so the method returns false instead of
                // propagating the exception.
                if(object.getInt("code") == 200) {
                    flag = true;
                }
            } catch (Throwable e) {
            }
        }
        return flag;
    }

    /**
     * 提交用户反馈(使用APIConfig中存储的配置)
     * @param userId 用户id
     * @param nickname 昵称
     * @param content 问题内容
     * @return 返回结果(成功/失败)
     */
    public static boolean postCommentWithConfig(String userId, String nickname,
                                                String content)
    {
        APIConfig config = APIConfig.getInstance();
        // Takes its endpoint from getUserReportUrl; postComment has no Async form in this class.
        return postComment(config.getUserReportUrl(), config.getVersion(), config.getAppKey(), userId, nickname, content);
    }

    /**
     * 创建作品目录异步
     * @param userId 用户id
     * @param accessToken token
     * @param portfolioUrl 作品地址
     * @param portfolioUrlNoCdn 作品地址（不含cdn，不进行cdn加速）
     * @param prefix 作品prefix
     * @param portfolioName 作品名字
     * @param coverImgUrl 作品封面图地址
     * @param catId 类别id
     * @param isPrivate 是否私有
     * @param handler 返回结果的线程
     * @param callback 返回结果回调
     */
    public static RequestTask createPortfolioAsync(final String userId, final String accessToken,
                                                   final String portfolioUrl, final String portfolioUrlNoCdn,
                                                   final String prefix, final String portfolioName,
                                                   final String coverImgUrl, final int catId, final int isPrivate,
                                                   Handler handler, final RequestCallback<PortfolioInfo> callback,
                                                   final int isApply)
    {
        // Stays null, and no thread starts, when callback is null, so callers must null-check the
        // returned task before using it.
        RequestTask task = null;
        if (callback != null) {
            // Only the singleton reference is taken here. Its getters run later, inside run on the
            // worker thread, so the URL, version and app key are the values current when the
            // request is actually made.
            final APIConfig config = APIConfig.getInstance();
            // The anonymous RequestTask is handed to new Thread below, so its run is the whole
            // background job: request, then delivery.
            task = new RequestTask() {
                @Override
                public void run() {
                    // The first isStop check skips the network call when the task was already
                    // stopped before the worker thread got to run.
                    if (!isStop()) {
                        // A blocking call on the worker thread. The result is held in a final
                        // local so the Runnable posted below can read it.
                        final PortfolioInfo info = createPortfolio(config.getAddPortfolioUrl(), config.getVersion(), config.getAppKey(), userId, accessToken,
                                portfolioUrl, portfolioUrlNoCdn, prefix, portfolioName, coverImgUrl,
                                catId, isPrivate, isApply);
                        // With a Handler, the callback is posted to that Handler's thread, for
                        // example the UI thread for a main-looper Handler; without one, the
                        // callback runs on this worker thread.
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // isStop is checked again at delivery time because the task
                                    // can be stopped while the request was in flight or while this
                                    // Runnable waited in the Handler's queue. A stopped task drops
                                    // the result without notice.
                                    if (!isStop()) {
                                        callback.callback(info);
                                    }
                                }
                            });
                        } else if (!isStop()) {
                            // The direct path repeats the same stop check before calling back on
                            // the worker thread.
                            callback.callback(info);
                        }
                    }
                }
            };
            // Each call starts its own new Thread with no pool or limit, so many rapid calls mean
            // as many concurrent threads.
            new Thread(task).start();
        }
        // Within this method, stopping is observed only at the isStop checks above: before the
        // request and before each callback.
        return task;
    }

    /**
     * 提交作品
     * @param userId 用户id
     * @param actionId 操作id
     * @param portfolioId 作品id
     * @param portfolioUrl 作品地址
     * @param portfolioUrlNoCdn 作品地址（不含cdn，不进行cdn加速）
     * @param portfolioName 作品名写
     * @param catName 类别名
     * @param coverImgUrl 封面图地址
     * @return 返回结果信息
     */
    public static BaseResponseInfo submitPortfolio(String requestUrl, String version, String appKey, String userId,
                                                   String actionId, String portfolioId,
                                                   String portfolioUrl, String portfolioUrlNoCdn,
                                                   String portfolioName, String catName,
                                                   String coverImgUrl)
    {
        // Sends user_id, action_id and the portfolio's id, URL, name, category name and cover; the
        // id goes under the key portfolioId exactly as written, and no access_token is included.
        JSONObject param = new JSONObject();
        try {
            param.put("user_id", userId);
            param.put("action_id", actionId);
            param.put("portfolioId", portfolioId);
            param.put("portfolio_url", portfolioUrl);
            param.put("portfolio_url_nocdn", portfolioUrlNoCdn);
            param.put("portfolio_name", portfolioName);
            param.put("cat_name", catName);
            param.put("cover_img_url", coverImgUrl);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // POST to requestUrl; decodeBaseResponseInfo turns the reply string into the generic
        // result object.
        String content = ServerJsonUtil.requestPost(requestUrl, version, appKey, param);
        return BaseResponseInfo.decodeBaseResponseInfo(content);
    }

    /**
     * 提交作品(使用APIConfig中存储的配置)
     * @param userId 用户id
     * @param actionId 操作id
     * @param portfolioId 作品id
     * @param portfolioUrl 作品地址
     * @param portfolioUrlNoCdn 作品地址（不含cdn，不进行cdn加速）
     * @param portfolioName 作品名写
     * @param catName 类别名
     * @param coverImgUrl 封面图地址
     * @return 返回结果信息
     */
    public static BaseResponseInfo submitPortfolioWithConfig(String userId,
                                                   String actionId, String portfolioId,
                                                   String portfolioUrl, String portfolioUrlNoCdn,
                                                   String portfolioName, String catName,
                                                   String coverImgUrl)
    {
        // Uses getSubmitPortfolioUrl from the APIConfig singleton together with its version and
        // app key.
        APIConfig config = APIConfig.getInstance();
        return submitPortfolio(config.getSubmitPortfolioUrl(), config.getVersion(), config.getAppKey(), userId, actionId, portfolioId,
                portfolioUrl, portfolioUrlNoCdn, portfolioName, catName, coverImgUrl);
    }

    /**
     * 提交作品异步
     * @param userId 用户id
     * @param actionId 操作id
     * @param portfolioId 作品id
     * @param portfolioUrl 作品地址
     * @param portfolioUrlNoCdn 作品地址（不含cdn，不进行cdn加速）
     * @param portfolioName 作品名写
     * @param catName 类别名
     * @param coverImgUrl 封面图地址
     * @param handler 返回结果的线程
     * @param callback 返回结果回调
     */
    public static RequestTask submitPortfolioAsync(final String userId, final String actionId,
                                                    final String portfolioId,
                                                   final String portfolioUrl, final String portfolioUrlNoCdn,
                                                   final String portfolioName, final String catName,
                                                   final String coverImgUrl,
                                            Handler handler, final RequestCallback<BaseResponseInfo> callback)
    {
        // Follows the same task pattern as createPortfolioAsync: null without a callback, stop
        // checks before the request and before delivery, and the callback runs on the Handler
        // thread or the worker thread.
        RequestTask task = null;
        if (callback != null) {
            final APIConfig config = APIConfig.getInstance();
            task = new RequestTask() {
                @Override
                public void run() {
                    if (!isStop()) {
                        // The submit URL is read from config inside run on the worker thread, not
                        // when submitPortfolioAsync is called.
                        final BaseResponseInfo info = submitPortfolio(config.getSubmitPortfolioUrl(),
                                config.getVersion(), config.getAppKey(), userId, actionId, portfolioId,
                                portfolioUrl, portfolioUrlNoCdn, portfolioName, catName, coverImgUrl);
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isStop()) {
                                        callback.callback(info);
                                    }
                                }
                            });
                        } else if (!isStop()) {
                            callback.callback(info);
                        }
                    }
                }
            };
            new Thread(task).start();
        }
        return task;
    }

    /**
     * 获取精选列表
     * @param catId 类别id
     * @param pageNo 页码
     * @param pageSize 每页数量
     * @return 返回结果信息
     */
    public static GetPlazaPortfolioInfo getPlazaPortfolios(String requestUrl, String version, String appKey, int catId,
                                                         int pageNo, int pageSize)
    {
        // catId, pageNo and pageSize go in as JSON numbers; no user id or token is sent for this
        // list.
        JSONObject param = new JSONObject();
        try {
            param.put("cat_id", catId);
            param.put("page_no", pageNo);
            param.put("page_size", pageSize);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Sent through requestPost, while getPortfolio and getSquareCategories read their lists
        // through requestGet.
        String content = ServerJsonUtil.requestPost(requestUrl, version, appKey, param);
        return GetPlazaPortfolioInfo.fromJson(content);
    }

    /**
     * 获取精选列表(使用APIConfig中存储的配置)
     * @param catId 类别id
     * @param pageNo 页码
     * @param pageSize 每页数量
     * @return 返回结果信息
     */
    public static GetPlazaPortfolioInfo getPlazaPortfoliosWithConfig(int catId, int pageNo, int pageSize)
    {
        // Uses getPlazaPortfolioUrl from APIConfig.
        APIConfig config = APIConfig.getInstance();
        return getPlazaPortfolios(config.getPlazaPortfolioUrl(), config.getVersion(), config.getAppKey(), catId, pageNo, pageSize);
    }

    /**
     * 获取精选列表异步
     * @param catId 类别id
     * @param pageNo 页码
     * @param pageSize 每页数量
     * @param handler 返回结果的线程
     * @param callback 返回结果回调
     */
    public static RequestTask getPlazaPortfoliosAsync(final int catId,
                                                        final int pageNo, final int pageSize,
                                                       Handler handler, final RequestCallback<GetPlazaPortfolioInfo> callback)
    {
        // The same task pattern; the int arguments are final copies, so the worker uses the values
        // passed at call time even if the caller's variables change.
        RequestTask task = null;
        if (callback != null) {
            final APIConfig config = APIConfig.getInstance();
            task = new RequestTask() {
                @Override
                public void run() {
                    if (!isStop()) {
                        // Reads the plaza URL from config on the worker thread before the blocking
                        // request.
                        final GetPlazaPortfolioInfo info = getPlazaPortfolios(config.getPlazaPortfolioUrl(),
                                config.getVersion(), config.getAppKey(), catId,
                                pageNo, pageSize);
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isStop()) {
                                        callback.callback(info);
                                    }
                                }
                            });
                        } else if (!isStop()) {
                            callback.callback(info);
                        }
                    }
                }
            };
            new Thread(task).start();
        }
        return task;
    }

    /**
     * 查询作品列表
     * @param userId 用户id
     * @param accessToken token
     * @return 返回结果信息
     */
    public static GetPortfolioInfo getPortfolio(String requestUrl, String version, String appKey, String userId,
                                                String accessToken)
    {
        // Only user_id and access_token are sent; no paging arguments exist for this list.
        JSONObject param = new JSONObject();
        try {
            param.put("user_id", userId);
            param.put("access_token", accessToken);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Uses requestGet rather than requestPost, with the same param object and decoding through
        // GetPortfolioInfo.fromJson.
        String content = ServerJsonUtil.requestGet(requestUrl, version, appKey, param);
        return GetPortfolioInfo.fromJson(content);
    }

    /**
     * 查询作品列表(使用APIConfig中存储的配置)
     * @param userId 用户id
     * @param accessToken token
     * @return 返回结果信息
     */
    public static GetPortfolioInfo getPortfolioWithConfig(String userId, String accessToken)
    {
        // Uses getPortfolioUrl from APIConfig.
        APIConfig config = APIConfig.getInstance();
        return getPortfolio(config.getPortfolioUrl(), config.getVersion(), config.getAppKey(), userId, accessToken);
    }

    /**
     * 查询作品列表异步
     * @param userId 用户id
     * @param accessToken token
     * @param handler 返回结果的线程
     * @param callback 返回结果回调
     */
    public static RequestTask getPortfolioAsync(final String userId, final String accessToken,
                                                Handler handler, final RequestCallback<GetPortfolioInfo> callback)
    {
        // Returns null without a callback; otherwise it runs getPortfolio on a new thread under
        // the same two isStop checks.
        RequestTask task = null;
        if (callback != null) {
            final APIConfig config = APIConfig.getInstance();
            task = new RequestTask() {
                @Override
                public void run() {
                    if (!isStop()) {
                        // The URL, version and app key are read from config here, on the worker
                        // thread.
                        final GetPortfolioInfo info = getPortfolio(config.getPortfolioUrl(), config.getVersion(), config.getAppKey(), userId, accessToken);
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isStop()) {
                                        callback.callback(info);
                                    }
                                }
                            });
                        } else if (!isStop()) {
                            callback.callback(info);
                        }
                    }
                }
            };
            new Thread(task).start();
        }
        return task;
    }

    /**
     * 改变作品公开状态
     * @param userId 用户id
     * @param accessToken token
     * @param portfolioId 作品id
     * @param status 公开状态
     * @return 返回结果信息
     */
    public static BaseResponseInfo updatePortfolioStatus(String requestUrl, String version, String appKey, String userId,
                                                         String accessToken, String portfolioId,
                                                         String status)
    {
        // portfolioId and status both stay strings here, unlike deletePortfolio, which parses the
        // id to an int before sending it.
        JSONObject param = new JSONObject();
        try {
            param.put("user_id", userId);
            param.put("access_token", accessToken);
            param.put("portfolio_id", portfolioId);
            param.put("status", status);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // This state-changing call goes through requestGet, and the reply is decoded by
        // decodeBaseResponseInfo.
        String content = ServerJsonUtil.requestGet(requestUrl, version, appKey, param);
        return BaseResponseInfo.decodeBaseResponseInfo(content);
    }

    /**
     * 改变作品公开状态(使用APIConfig中存储的配置)
     * @param userId 用户id
     * @param accessToken token
     * @param portfolioId 作品id
     * @param status 公开状态
     * @return 返回结果信息
     */
    public static BaseResponseInfo updatePortfolioStatusWithConfig(String userId,
                                                         String accessToken, String portfolioId,
                                                         String status)
    {
        // Takes its endpoint from getChangePublicStatusUrl.
        APIConfig config = APIConfig.getInstance();
        return updatePortfolioStatus(config.getChangePublicStatusUrl(), config.getVersion(), config.getAppKey(), userId,
                accessToken, portfolioId, status);
    }

    /**
     * 改变作品公开状态异步
     * @param userId 用户id
     * @param accessToken token
     * @param portfolioId 作品id
     * @param status 公开状态
     * @param handler 返回结果的线程
     * @param callback 返回结果回调
     */
    public static RequestTask updatePortfolioStatusAsync(final String userId, final String accessToken,
                                                         final String portfolioId,
                                                         final String status,
                                               Handler handler, final RequestCallback<BaseResponseInfo> callback)
    {
        // Returns null without a callback; otherwise it runs updatePortfolioStatus on a new thread
        // and delivers the result as in createPortfolioAsync.
        RequestTask task = null;
        if (callback != null) {
            final APIConfig config = APIConfig.getInstance();
            task = new RequestTask() {
                @Override
                public void run() {
                    if (!isStop()) {
                        // The change-public-status URL is read on the worker thread, just before
                        // the blocking request.
                        final BaseResponseInfo info = updatePortfolioStatus(config.getChangePublicStatusUrl(),
                                config.getVersion(), config.getAppKey(), userId, accessToken, portfolioId, status);
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isStop()) {
                                        callback.callback(info);
                                    }
                                }
                            });
                        } else if (!isStop()) {
                            callback.callback(info);
                        }
                    }
                }
            };
            new Thread(task).start();
        }
        return task;
    }

    /**
     * 查询分类列表
     * @return 返回结果信息
     */
    public static GetSquareCategoryInfo getSquareCategories(String requestUrl, String version, String appKey)
    {
        // No arguments are sent. The empty JSONObject still goes to requestGet, so only the URL,
        // version and app key vary between calls.
        JSONObject param = new JSONObject();
        String content = ServerJsonUtil.requestGet(requestUrl, version, appKey, param);
        return GetSquareCategoryInfo.fromJson(content);
    }

    /**
     * 查询分类列表(使用APIConfig中存储的配置)
     * @return 返回结果信息
     */
    public static GetSquareCategoryInfo getSquareCategoriesWithConfig()
    {
        // Uses getSquareCategoryUrl from APIConfig.
        APIConfig config = APIConfig.getInstance();
        return getSquareCategories(config.getSquareCategoryUrl(), config.getVersion(), config.getAppKey());
    }

    /**
     * 查询分类列表异步
     * @param handler 返回结果的线程
     * @param callback 返回结果回调
     */
    public static RequestTask getSquareCategoriesAsync(Handler handler,
                                                       final RequestCallback<GetSquareCategoryInfo> callback)
    {
        // Takes no request arguments, only the Handler and callback; null is returned when
        // callback is null.
        RequestTask task = null;
        if (callback != null) {
            final APIConfig config = APIConfig.getInstance();
            task = new RequestTask() {
                @Override
                public void run() {
                    if (!isStop()) {
                        // The category URL is read from config on the worker thread.
                        final GetSquareCategoryInfo info = getSquareCategories(config.getSquareCategoryUrl(), config.getVersion(), config.getAppKey());
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isStop()) {
                                        callback.callback(info);
                                    }
                                }
                            });
                        } else if (!isStop()) {
                            callback.callback(info);
                        }
                    }
                }
            };
            new Thread(task).start();
        }
        return task;
    }

    /**
     * 验证token是否有效
     * @param userId 用户id
     * @param accessToken token
     * @return 返回结果信息
     */
    public static BaseResponseInfo verifyUserToken(String requestUrl, String version, String appKey, String userId,
                                                   String accessToken)
    {
        // Sends user_id and access_token by POST; what counts as valid is read from the reply by
        // decodeBaseResponseInfo.
        JSONObject param = new JSONObject();
        try {
            param.put("user_id", userId);
            param.put("access_token", accessToken);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return BaseResponseInfo.decodeBaseResponseInfo(ServerJsonUtil.requestPost(requestUrl, version, appKey, param));
    }

    /**
     * 验证token是否有效(使用APIConfig中存储的配置)
     * @param userId 用户id
     * @param accessToken token
     * @return 返回结果信息
     */
    public static BaseResponseInfo verifyUserTokenWithConfig(String userId, String accessToken)
    {
        // Takes its endpoint from config.getCreateDirIdUrl() with the usual version and app key.
        APIConfig config = APIConfig.getInstance();
        return verifyUserToken(config.getCreateDirIdUrl(), config.getVersion(), config.getAppKey(), userId, accessToken);
    }

    /**
     * 验证token是否有效异步
     * @param userId 用户id
     * @param accessToken token
     * @param handler 返回结果的线程
     * @param callback 返回结果回调
     */
    public static RequestTask verifyUserTokenAsync(final String userId,
                                                   final String accessToken,
                                                   Handler handler, final RequestCallback<BaseResponseInfo> callback)
    {
        // Returns null without a callback; otherwise it runs verifyUserToken on a new thread with
        // the same two isStop checks.
        RequestTask task = null;
        if (callback != null) {
            final APIConfig config = APIConfig.getInstance();
            task = new RequestTask() {
                @Override
                public void run() {
                    if (!isStop()) {
                        // getCreateDirIdUrl is read on the worker thread, as in
                        // verifyUserTokenWithConfig.
                        final BaseResponseInfo info = verifyUserToken(config.getCreateDirIdUrl(), config.getVersion(), config.getAppKey(),
                                userId, accessToken);
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isStop()) {
                                        callback.callback(info);
                                    }
                                }
                            });
                        } else if (!isStop()) {
                            callback.callback(info);
                        }
                    }
                }
            };
            new Thread(task).start();
        }
        return task;
    }

    /**
     * 删除作品
     * @param userId 用户id
     * @param accessToken token
     * @param portfolioId 作品id
     * @return 结果返回
     */
    public static BaseResponseInfo deletePortfolio(String requestUrl, String version, String appKey, String userId,
                                                   String accessToken, String portfolioId)
    {
        // Unlike the other id-carrying calls, this one converts the id to a number before sending.
        JSONObject param = new JSONObject();
        try {
            param.put("user_id", userId);
            param.put("access_token", accessToken);
            // parseInt turns "42" into the JSON number 42. A null or non-numeric id such as "42a"
            // throws NumberFormatException; the catch prints it, and the request below is still
            // sent with only user_id and access_token.
            param.put("portfolio_id",Integer.parseInt(portfolioId));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The deletion is sent through requestGet, and its reply is decoded like the other status
        // replies.
        return BaseResponseInfo.decodeBaseResponseInfo(ServerJsonUtil.requestGet(requestUrl, version, appKey, param));
    }

    /**
     * 删除作品(使用APIConfig中存储的配置)
     * @param userId 用户id
     * @param accessToken token
     * @param portfolioId 作品id
     * @return 结果返回
     */
    public static BaseResponseInfo deletePortfolioWithConfig(String userId,
                                                   String accessToken, String portfolioId)
    {
        // Uses getDelPortfolioUrl from APIConfig.
        APIConfig config = APIConfig.getInstance();
        return deletePortfolio(config.getDelPortfolioUrl(), config.getVersion(), config.getAppKey(), userId,
                accessToken, portfolioId);
    }

    /**
     * 删除作品异步
     * @param userId 用户id
     * @param accessToken token
     * @param portfolioId 作品id
     * @param handler 返回结果的线程
     * @param callback 返回结果回调
     */
    public static RequestTask deletePortfolioAsync(final String userId,
                                                   final String accessToken, final String portfolioId,
                                                   Handler handler, final RequestCallback<BaseResponseInfo> callback)
    {
        // Returns null without a callback; otherwise the id is parsed inside deletePortfolio on
        // the worker thread, so a bad id is only printed there, not reported to the caller.
        RequestTask task = null;
        if (callback != null) {
            final APIConfig config = APIConfig.getInstance();
            task = new RequestTask() {
                @Override
                public void run() {
                    if (!isStop()) {
                        // The delete URL is read on the worker thread before the blocking request.
                        final BaseResponseInfo info = deletePortfolio(config.getDelPortfolioUrl(), config.getVersion(), config.getAppKey(),
                                userId, accessToken, portfolioId);
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isStop()) {
                                        callback.callback(info);
                                    }
                                }
                            });
                        } else if (!isStop()) {
                            callback.callback(info);
                        }
                    }
                }
            };
            new Thread(task).start();
        }
        return task;
    }


}
