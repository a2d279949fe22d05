package com.velrivex.common.serverapi;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.velrivex.common.circle.CircleInfo;
import com.velrivex.common.circle.SpeakThreadManager;
import com.velrivex.common.friendbytag.CupidData;
import com.velrivex.common.friendbytag.CupidMatchListData;
import com.velrivex.common.friendbytag.SearchData;
import com.velrivex.common.meetpage.CircleTopicListAdapter;
import com.velrivex.common.meetpage.foodieData;
import com.velrivex.common.mypage.MyInfo;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.IsShowData;
import com.velrivex.utils.JSONQuery;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Builds and sends every community request. A request is the JSON envelope (app, version, device,
 * the signed-in user and the call's params) posted as the form field "req" to serverUrl + the
 * call's path; a reply reads {"code":200,"data":{"status":{"code","msg"},"result":...}} and the
 * result is mapped onto the caller's type (snake_case keys onto camelCase fields).
 * serverUrl is a setting: while it is empty, or the server can't be reached, each call fails as
 * offline and returns null (false, -1 for the plain answers).
 */
public class ServiceUtils {

    /** The community server's base address, e.g. "https://host/api", from the setting "community.server"; empty means none. */
    public static String serverUrl = System.getProperty("community.server", "");
    public static final int TIMEOUT_MS = 15000;

    /** {path, version} of the pages that open in a web view. */
    public static final String[] ccCoinExplainRequest = {"/cc_coin_explain", "1.0"};
    public static final String[] cardExplainEndpoint = {"/card_explain", "1.0"};
    public static final String[] circleProtocolEndpoint = {"/circle_protocol", "1.0"};

    private static final Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    /**
     * The mapping for cls: a field that cls or a base below the field's class declares again
     * (LoginInfo.token over ResultMessage.token) hides the base's, which Gson would refuse as a
     * second JSON field of that name.
     */
    private static Gson gsonFor(final Class<?> cls) {
        return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        for (Class<?> c = cls; f.getDeclaringClass().isAssignableFrom(c) && c != f.getDeclaringClass(); c = c.getSuperclass()) {
                            try {
                                c.getDeclaredField(f.getName());
                                return true;
                            } catch (NoSuchFieldException e) {
                                // not declared here: look further up
                            }
                        }
                        return false;
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> c) {
                        return false;
                    }
                }).create();
    }

    public static String buildUrl(String path) {
        return serverUrl + path;
    }

    static String buildRequestJson(JSONObject params, String version) {
        JSONObject req = new JSONObject();
        try {
            req.put("version", version != null ? version : ProtocolParams.version);
            req.put("app_id", ProtocolParams.appId);
            req.put("os_type", "android");
            req.put("env", ProtocolParams.env);
            req.put("device", ProtocolParams.deviceModel);
            req.put("ctime", System.currentTimeMillis());
            req.put("user_id", Configure.getUid());
            req.put("access_token", Configure.getToken());
            req.put("param", params != null ? params : new JSONObject());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return req.toString();
    }

    /** The address of a page that takes its params in the query, for a web view. */
    public static String buildGetUrl(String path, JSONObject params, String version) {
        try {
            return buildUrl(path) + "?req=" + URLEncoder.encode(buildRequestJson(params, version), "UTF-8");
        } catch (Exception e) {
            return buildUrl(path);
        }
    }

    public static String buildRecommendUrl(Context context) {
        return buildGetUrl("/recommend_app", new JSONObject(), ProtocolParams.version);
    }

    public static String getCircleFaqUrl(JSONObject params) {
        return buildGetUrl("/circle_faq", params, ProtocolParams.version);
    }

    /** Posts params to path; the reply's text, or null when there is no answer. */
    static String request(String path, JSONObject params) {
        if (TextUtils.isEmpty(serverUrl)) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(buildUrl(path)).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            os.write(("req=" + URLEncoder.encode(buildRequestJson(params, null), "UTF-8")).getBytes("UTF-8"));
            os.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            String text = readAll(conn.getInputStream());
            saveCache(path, text);
            return text;
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /** The last answer to each path is kept, so a page can show it before asking again. */
    private static File cacheFile(String path) {
        Context c = CommunityLayout.appContext;
        return c == null ? null : new File(c.getCacheDir(), "community" + path.replace('/', '_'));
    }

    private static void saveCache(String path, String text) {
        File f = cacheFile(path);
        if (f == null || statusCode(text) != 0) return;
        try {
            FileOutputStream out = new FileOutputStream(f);
            out.write(text.getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String loadCache(String path) {
        File f = cacheFile(path);
        if (f == null || !f.exists()) return null;
        try {
            return readAll(new FileInputStream(f));
        } catch (Exception e) {
            return null;
        }
    }

    /** data.status.code of a reply; -1 without one. */
    static int statusCode(String reply) {
        if (TextUtils.isEmpty(reply)) return -1;
        JSONQuery q = new JSONQuery(reply);
        return q.getInt("code") == 200 ? q.getInt("data.status.code") : -1;
    }

    /** data.result of a reply as a number; -1 without a reply. */
    static int resultInt(String reply) {
        if (TextUtils.isEmpty(reply)) return -1;
        return new JSONQuery(reply).getInt("data.result", statusCode(reply));
    }

    static boolean isOk(String reply) {
        return statusCode(reply) == 0;
    }

    /** Maps data.result of reply onto a new cls; null without a reply. */
    @SuppressWarnings("unchecked")
    static <T> T parse(String reply, Class<T> cls) {
        if (TextUtils.isEmpty(reply)) {
            return null;
        }
        try {
            JSONQuery q = new JSONQuery(reply);
            String result = q.getString("data.result");
            if (PageDataInfo.ResultMessageV2.class.isAssignableFrom(cls)) {
                T obj = cls.getConstructor(String.class).newInstance(reply);
                copyFields(gsonFor(cls).fromJson(jsonOrEmpty(result), cls), obj, PageDataInfo.ResultMessageV2.class);
                return obj;
            }
            T obj = gsonFor(cls).fromJson(jsonOrEmpty(result), cls);
            if (obj == null) obj = cls.newInstance();
            if (obj instanceof PageDataInfo.ResultMessage) {
                PageDataInfo.ResultMessage rm = (PageDataInfo.ResultMessage) obj;
                rm.errorCode = statusCode(reply);
                String msg = q.getString("data.status.msg");
                rm.errorMsg = msg != null ? msg : "";
            }
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Maps data.result of reply onto a list of type; null without a reply. */
    static <T> T parse(String reply, Type type) {
        if (TextUtils.isEmpty(reply)) {
            return null;
        }
        try {
            String result = new JSONQuery(reply).getString("data.result");
            return gson.fromJson(TextUtils.isEmpty(result) ? "[]" : result, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String jsonOrEmpty(String s) {
        return TextUtils.isEmpty(s) || !s.trim().startsWith("{") ? "{}" : s;
    }

    /** Copies the fields that from's class declares below base onto to. */
    private static void copyFields(Object from, Object to, Class<?> base) throws IllegalAccessException {
        if (from == null) return;
        for (Class<?> c = from.getClass(); c != null && c != base; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                f.set(to, f.get(from));
            }
        }
    }

    /** The list of opus articles under "data.result" (or "result") of an answer already at hand. */
    public static List<PageDataInfo.OpusArticleInfo> parseOpusArticleInfoList(JSONObject rsp) {
        if (rsp == null) return null;
        String text = rsp.toString();
        Type type = new TypeToken<ArrayList<PageDataInfo.OpusArticleInfo>>() {}.getType();
        if (rsp.optJSONObject("data") != null) {
            return parse(text, type);
        }
        Object result = rsp.opt("result");
        return result == null ? null : gson.<List<PageDataInfo.OpusArticleInfo>>fromJson(result.toString(), type);
    }

    public static CircleInfo.ContainHotThreadInfo findHotThreadByTag(JSONObject params, String tag) {
        try {
            params.put("tag", tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parse(request("/find_hot_thread_by_tag", params), CircleInfo.ContainHotThreadInfo.class);
    }

    /** Sends params with the file at path as the form field "field" (of type contentType). */
    public static PageDataInfo.UploadAvatar uploadAvatar(JSONObject params, String field, String path,
                                                         String contentType, Object progress) {
        if (TextUtils.isEmpty(serverUrl)) {
            return null;
        }
        String boundary = "----community" + System.currentTimeMillis();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(buildUrl("/upload_avatar")).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS * 4);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"req\"\r\n\r\n");
            out.write(buildRequestJson(params, null).getBytes("UTF-8"));
            out.writeBytes("\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field
                    + "\"; filename=\"" + new File(path).getName() + "\"\r\nContent-Type: "
                    + (contentType != null ? contentType : "application/octet-stream") + "\r\n\r\n");
            FileInputStream in = new FileInputStream(path);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            out.writeBytes("\r\n--" + boundary + "--\r\n");
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return parse(readAll(conn.getInputStream()), PageDataInfo.UploadAvatar.class);
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /** Reports how an upload to the object store went; the answer is not needed. */
    public static void logAliyunStatus(JSONObject status) {
        request("/log_aliyun_status", status);
    }

    // The answers last kept for the pages that show them before asking again.

    public static MyInfo getCachedMyInfo() {
        return parse(loadCache("/load_my_info"), MyInfo.class);
    }

    public static MyInfo loadLocalMyInfo() {
        return getCachedMyInfo();
    }

    public static PageDataInfo.LoginInfo loadCachedLoginInfo() {
        return parse(loadCache("/login"), PageDataInfo.LoginInfo.class);
    }

    public static PageDataInfo.HomePageBanner getCachedBanner() {
        return parse(loadCache("/get_home_page_banner"), PageDataInfo.HomePageBanner.class);
    }

    public static PageDataInfo.RecflowOpusInfoList getDefaultRecflowOpusList() {
        return parse(loadCache("/get_recflow_opus_list"), PageDataInfo.RecflowOpusInfoList.class);
    }

    public static List<CircleInfo.ContainHotThreadInfo> getHotThreadCache() {
        return parse(loadCache("/get_hot_thread_list"), new TypeToken<ArrayList<CircleInfo.ContainHotThreadInfo>>() {}.getType());
    }

    public static CircleInfo.NCirclePageInfo getMyCircleCache() {
        return parse(loadCache("/get_my_circle_list"), CircleInfo.NCirclePageInfo.class);
    }

    public static PageDataInfo.FriendsOpusListInfoV2 loadCachedFriendsOpus() {
        return parse(loadCache("/load_friends_timeline"), PageDataInfo.FriendsOpusListInfoV2.class);
    }

    // The calls, one a request.

    public static CircleInfo.YONSuccessInfo acceptMember(JSONObject params) {
        return parse(request("/accept_member", params), CircleInfo.YONSuccessInfo.class);
    }

    public static CircleInfo.YONSuccessInfo acceptSayHello(JSONObject params) {
        return parse(request("/accept_say_hello", params), CircleInfo.YONSuccessInfo.class);
    }

    public static PageDataInfo.ResultMessage addAlbumImage(JSONObject params) {
        return parse(request("/add_album_image", params), PageDataInfo.ResultMessage.class);
    }

    public static PageDataInfo.ResultMessage addUserTag(JSONObject params) {
        return parse(request("/add_user_tag", params), PageDataInfo.ResultMessage.class);
    }

    public static boolean addUserTag2(JSONObject params) {
        return isOk(request("/add_user_tag2", params));
    }

    public static PageDataInfo.ResultMessage bindMobile(JSONObject params) {
        return parse(request("/bind_mobile", params), PageDataInfo.ResultMessage.class);
    }

    public static PageDataInfo.ResultMessage bulkAddUserTag(JSONObject params) {
        return parse(request("/bulk_add_user_tag", params), PageDataInfo.ResultMessage.class);
    }

    public static String cancelCircleManager(JSONObject params) {
        return request("/cancel_circle_manager", params);
    }

    public static CircleInfo.YONSuccessInfo cancelCollect(JSONObject params) {
        return parse(request("/cancel_collect", params), CircleInfo.YONSuccessInfo.class);
    }

    public static CircleInfo.YONSuccessInfo cancelCollectThread(JSONObject params) {
        return parse(request("/cancel_collect_thread", params), CircleInfo.YONSuccessInfo.class);
    }

    public static String cancelManager(JSONObject params) {
        return request("/cancel_manager", params);
    }

    public static CircleInfo.YONSuccessInfo cancelTop(JSONObject params) {
        return parse(request("/cancel_top", params), CircleInfo.YONSuccessInfo.class);
    }

    public static boolean checkVisitorAct(JSONObject params) {
        return isOk(request("/check_visitor_act", params));
    }

    public static PageDataInfo.EditTagInfo cleanCupidList(JSONObject params) {
        return parse(request("/clean_cupid_list", params), PageDataInfo.EditTagInfo.class);
    }

    public static PageDataInfo.ResultMessageV2 cleanSummaryCaution(JSONObject params) {
        return parse(request("/clean_summary_caution", params), PageDataInfo.ResultMessageV2.class);
    }

    public static String cleanUserLocation(JSONObject params) {
        return request("/clean_user_location", params);
    }

    public static boolean closeUserPrivateTag(JSONObject params) {
        return isOk(request("/close_user_private_tag", params));
    }

    public static CircleInfo.YONSuccessInfo collectThread(JSONObject params) {
        return parse(request("/collect_thread", params), CircleInfo.YONSuccessInfo.class);
    }

    public static PageDataInfo.ResultMessage createArticle(JSONObject params) {
        return parse(request("/create_article", params), PageDataInfo.ResultMessage.class);
    }

    public static PageDataInfo.CreateCmtResult createComment(JSONObject params) {
        return parse(request("/create_comment", params), PageDataInfo.CreateCmtResult.class);
    }

    public static PageDataInfo.ResultMessage createPrivateTag(JSONObject params) {
        return parse(request("/create_private_tag", params), PageDataInfo.ResultMessage.class);
    }

    public static CircleInfo.YONSuccessInfo createQuan(JSONObject params) {
        return parse(request("/create_quan", params), CircleInfo.YONSuccessInfo.class);
    }

    public static PageDataInfo.CircleChatInfo createQuanChat(JSONObject params) {
        return parse(request("/create_quan_chat", params), PageDataInfo.CircleChatInfo.class);
    }

    public static PageDataInfo.ResultMessage createReply(JSONObject params) {
        return parse(request("/create_reply", params), PageDataInfo.ResultMessage.class);
    }

    public static PageDataInfo.ResultMessage createThreadPost(JSONObject params) {
        return parse(request("/create_thread_post", params), PageDataInfo.ResultMessage.class);
    }

    public static PageDataInfo.ResultMessageV2 ct(JSONObject params) {
        return parse(request("/ct", params), PageDataInfo.ResultMessageV2.class);
    }

    public static PageDataInfo.ResultMessage decrPostLike(JSONObject params) {
        return parse(request("/decr_post_like", params), PageDataInfo.ResultMessage.class);
    }

    public static PageDataInfo.ResultMessage deleteAlbumImage(JSONObject params) {
        return parse(request("/delete_album_image", params), PageDataInfo.ResultMessage.class);
    }

    public static PageDataInfo.ResultMessage deleteComment(JSONObject params) {
        return parse(request("/delete_comment", params), PageDataInfo.ResultMessage.class);
    }

    public static PageDataInfo.ResultMessage deleteFans(JSONObject params) {
        return parse(request("/delete_fans", params), PageDataInfo.ResultMessage.class);
    }

    public static CircleInfo.YONSuccessInfo deleteNote(JSONObject params) {
        return parse(request("/delete_note", params), CircleInfo.YONSuccessInfo.class);
    }

    public static PageDataInfo.ResultMessageV2 deleteNotice(JSONObject params) {
        return parse(request("/delete_notice", params), PageDataInfo.ResultMessageV2.class);
    }

    public static PageDataInfo.ResultMessageV2 deleteNotices(JSONObject params) {
        return parse(request("/delete_notices", params), PageDataInfo.ResultMessageV2.class);
    }

    public static PageDataInfo.EditTagInfo deleteTag(JSONObject params) {
        return parse(request("/delete_tag", params), PageDataInfo.EditTagInfo.class);
    }

    public static PageDataInfo.ResultMessage destroyArticle(JSONObject params) {
        return parse(request("/destroy_article", params), PageDataInfo.ResultMessage.class);
    }

    public static PageDataInfo.ResultMessage dislikeArticle(JSONObject params) {
        return parse(request("/dislike_article", params), PageDataInfo.ResultMessage.class);
    }

    public static String dislikeCupidUser(JSONObject params) {
        return request("/dislike_cupid_user", params);
    }

    public static CircleInfo.YONSuccessInfo dislikeThread(JSONObject params) {
        return parse(request("/dislike_thread", params), CircleInfo.YONSuccessInfo.class);
    }

    public static CircleInfo.YONSuccessInfo editQuan(JSONObject params) {
        return parse(request("/edit_quan", params), CircleInfo.YONSuccessInfo.class);
    }

    public static PageDataInfo.ResultMessage editUserInfo(JSONObject params) {
        return parse(request("/edit_user_info", params), PageDataInfo.ResultMessage.class);
    }

    public static CircleInfo.YONSuccessInfo existQuanName(JSONObject params) {
        return parse(request("/exist_quan_name", params), CircleInfo.YONSuccessInfo.class);
    }

    public static PageDataInfo.AliyunInfo fetchAliyunInfo(JSONObject params) {
        return parse(request("/fetch_aliyun_info", params), PageDataInfo.AliyunInfo.class);
    }

    public static String fetchArticleCommentCount(JSONObject params) {
        return request("/fetch_article_comment_count", params);
    }

    public static PageDataInfo.ResultMessage fetchChangePasswordResult(JSONObject params) {
        return parse(request("/fetch_change_password_result", params), PageDataInfo.ResultMessage.class);
    }

    public static PageDataInfo.CreatePost fetchCreatePost(JSONObject params) {
        return parse(request("/fetch_create_post", params), PageDataInfo.CreatePost.class);
    }

    public static PageDataInfo.CupidDatas fetchCupidUsers(JSONObject params) {
        return parse(request("/fetch_cupid_users", params), PageDataInfo.CupidDatas.class);
    }

    public static PageDataInfo.FriendList fetchFriendList(JSONObject params) {
        return parse(request("/fetch_friend_list", params), PageDataInfo.FriendList.class);
    }

    public static String fetchFriendsNum(JSONObject params) {
        return request("/fetch_friends_num", params);
    }

    public static ArrayList<PageDataInfo.HomePageTagData> fetchHomePageTags(JSONObject params) {
        return parse(request("/fetch_home_page_tags", params), new TypeToken<ArrayList<PageDataInfo.HomePageTagData>>() {}.getType());
    }

    public static ArrayList<PageDataInfo.InterestTagInfo> fetchInterestTags(JSONObject params) {
        return parse(request("/fetch_interest_tags", params), new TypeToken<ArrayList<PageDataInfo.InterestTagInfo>>() {}.getType());
    }

    public static PageDataInfo.RegisterPageTagInfo fetchRegisterPageTag(JSONObject params) {
        return parse(request("/fetch_register_page_tag", params), PageDataInfo.RegisterPageTagInfo.class);
    }

    public static PageDataInfo.RegisterPageTagInfoNew fetchRegisterPageTagNew(JSONObject params) {
        return parse(request("/fetch_register_page_tag_new", params), PageDataInfo.RegisterPageTagInfoNew.class);
    }

    public static PageDataInfo.TagList fetchUserTags(JSONObject params) {
        return parse(request("/fetch_user_tags", params), PageDataInfo.TagList.class);
    }

    public static PageDataInfo.VisitSum fetchVisitStat(JSONObject params) {
        return parse(request("/fetch_visit_stat", params), PageDataInfo.VisitSum.class);
    }

    public static ArrayList<PageDataInfo.VisitorList> fetchVisitorList(JSONObject params) {
        return parse(request("/fetch_visitor_list", params), new TypeToken<ArrayList<PageDataInfo.VisitorList>>() {}.getType());
    }

    public static PageDataInfo.ResultMessage followUser(JSONObject params) {
        return parse(request("/follow_user", params), PageDataInfo.ResultMessage.class);
    }

    public static ArrayList<PageDataInfo.ReplayPageInfo> getAboutArticles(JSONObject params) {
        return parse(request("/get_about_articles", params), new TypeToken<ArrayList<PageDataInfo.ReplayPageInfo>>() {}.getType());
    }

    public static CircleInfo.ActivityDetailInfo getActivityDetail(JSONObject params) {
        return parse(request("/get_activity_detail", params), CircleInfo.ActivityDetailInfo.class);
    }

    public static ArrayList<CircleInfo.ActivityListByCircle> getActivityListByCircle(JSONObject params) {
        return parse(request("/get_activity_list_by_circle", params), new TypeToken<ArrayList<CircleInfo.ActivityListByCircle>>() {}.getType());
    }

    public static ArrayList<String> getAlbumImages(JSONObject params) {
        return parse(request("/get_album_images", params), new TypeToken<ArrayList<String>>() {}.getType());
    }

    public static CircleInfo.AllCirclePageInfo getAllCirclePage(JSONObject params) {
        return parse(request("/get_all_circle_page", params), CircleInfo.AllCirclePageInfo.class);
    }

    public static IsShowData getAppConfig(JSONObject params) {
        return parse(request("/get_app_config", params), IsShowData.class);
    }

    public static ArrayList<PageDataInfo.OpusArticleInfo> getArticleListByTopic(JSONObject params) {
        return parse(request("/get_article_list_by_topic", params), new TypeToken<ArrayList<PageDataInfo.OpusArticleInfo>>() {}.getType());
    }

    public static ArrayList<PageDataInfo.BlackListInfo> getBlackList(JSONObject params) {
        return parse(request("/get_black_list", params), new TypeToken<ArrayList<PageDataInfo.BlackListInfo>>() {}.getType());
    }

    public static PageDataInfo.ResultMessage getChatState(JSONObject params) {
        return parse(request("/get_chat_state", params), PageDataInfo.ResultMessage.class);
    }

    public static ArrayList<CircleInfo.CircleMemberInfo> getCheckMembers(JSONObject params) {
        return parse(request("/get_check_members", params), new TypeToken<ArrayList<CircleInfo.CircleMemberInfo>>() {}.getType());
    }

    public static PageDataInfo.CircleChatInfo getCircleChatInfo(JSONObject params) {
        return parse(request("/get_circle_chat_info", params), PageDataInfo.CircleChatInfo.class);
    }

    public static CircleInfo.CircleInfoAndList getCircleInfoAndList(JSONObject params) {
        return parse(request("/get_circle_info_and_list", params), CircleInfo.CircleInfoAndList.class);
    }

    public static CircleInfo.CircleMemberContainer getCircleMembers(JSONObject params) {
        return parse(request("/get_circle_members", params), CircleInfo.CircleMemberContainer.class);
    }

    public static PageDataInfo.CircleMessageDatas getCircleMessages(JSONObject params) {
        return parse(request("/get_circle_messages", params), PageDataInfo.CircleMessageDatas.class);
    }

    public static CircleInfo.CirclePageInfo getCircleMoreData(JSONObject params) {
        return parse(request("/get_circle_more_data", params), CircleInfo.CirclePageInfo.class);
    }

    public static ArrayList<PageDataInfo.ReplayPageInfo> getCircleNoticeList(JSONObject params) {
        return parse(request("/get_circle_notice_list", params), new TypeToken<ArrayList<PageDataInfo.ReplayPageInfo>>() {}.getType());
    }

    public static ArrayList<CircleTopicListAdapter.CircleTopicItemInfo> getCircleTopicList(JSONObject params) {
        return parse(request("/get_circle_topic_list", params), new TypeToken<ArrayList<CircleTopicListAdapter.CircleTopicItemInfo>>() {}.getType());
    }

    public static ArrayList<CircleInfo.CollectThreadInfo> getCollectThreads(JSONObject params) {
        return parse(request("/get_collect_threads", params), new TypeToken<ArrayList<CircleInfo.CollectThreadInfo>>() {}.getType());
    }

    public static PageDataInfo.CommentList getCommentList(JSONObject params) {
        return parse(request("/get_comment_list", params), PageDataInfo.CommentList.class);
    }

    public static ArrayList<CupidMatchListData> getCupidMatchList(JSONObject params) {
        return parse(request("/get_cupid_match_list", params), new TypeToken<ArrayList<CupidMatchListData>>() {}.getType());
    }

    public static ArrayList<CupidMatchListData> getEachLikers(JSONObject params) {
        return parse(request("/get_each_likers", params), new TypeToken<ArrayList<CupidMatchListData>>() {}.getType());
    }

    public static PageDataInfo.FriendList getFanList(JSONObject params) {
        return parse(request("/get_fan_list", params), PageDataInfo.FriendList.class);
    }

    public static String getFansNum(JSONObject params) {
        return request("/get_fans_num", params);
    }

    public static PageDataInfo.FollowStateInfo getFollowState(JSONObject params) {
        return parse(request("/get_follow_state", params), PageDataInfo.FollowStateInfo.class);
    }

    public static PageDataInfo.FriendsOpusListInfoV2 getFriendsTimeline(JSONObject params) {
        return parse(request("/get_friends_timeline", params), PageDataInfo.FriendsOpusListInfoV2.class);
    }

    public static PageDataInfo.GroupChatListInfo getGroupChatList(JSONObject params) {
        return parse(request("/get_group_chat_list", params), PageDataInfo.GroupChatListInfo.class);
    }

    public static PageDataInfo.HomePageBanner getHomePageBanner(JSONObject params) {
        return parse(request("/get_home_page_banner", params), PageDataInfo.HomePageBanner.class);
    }

    public static ArrayList<CircleInfo.ContainHotThreadInfo> getHotThreadList(JSONObject params) {
        return parse(request("/get_hot_thread_list", params), new TypeToken<ArrayList<CircleInfo.ContainHotThreadInfo>>() {}.getType());
    }

    public static CircleInfo.OpusTopic getHotTopic(JSONObject params) {
        return parse(request("/get_hot_topic", params), CircleInfo.OpusTopic.class);
    }

    public static PageDataInfo.ImShildIds getImShieldIds(JSONObject params) {
        return parse(request("/get_im_shield_ids", params), PageDataInfo.ImShildIds.class);
    }

    public static PageDataInfo.IMTokenInfo getImToken(JSONObject params) {
        return parse(request("/get_im_token", params), PageDataInfo.IMTokenInfo.class);
    }

    public static PageDataInfo.InviteMemberDatas getInviteMemberList(JSONObject params) {
        return parse(request("/get_invite_member_list", params), PageDataInfo.InviteMemberDatas.class);
    }

    public static PageDataInfo.InvitedMemberInfos getInvitedMemberList(JSONObject params) {
        return parse(request("/get_invited_member_list", params), PageDataInfo.InvitedMemberInfos.class);
    }

    public static int getJoinMsgCount(JSONObject params) {
        return resultInt(request("/get_join_msg_count", params));
    }

    public static MyInfo getLoginUserInfo(JSONObject params) {
        return parse(request("/get_login_user_info", params), MyInfo.class);
    }

    public static MyInfo getMasterInfo(JSONObject params) {
        return parse(request("/get_master_info", params), MyInfo.class);
    }

    public static CircleInfo.NCirclePageInfo getMyCircleList(JSONObject params) {
        return parse(request("/get_my_circle_list", params), CircleInfo.NCirclePageInfo.class);
    }

    public static CircleInfo.NCirclePageInfo getMyCirclePage(JSONObject params) {
        return parse(request("/get_my_circle_page", params), CircleInfo.NCirclePageInfo.class);
    }

    public static ArrayList<CircleInfo.MyThreadInfo> getMyThreads(JSONObject params) {
        return parse(request("/get_my_threads", params), new TypeToken<ArrayList<CircleInfo.MyThreadInfo>>() {}.getType());
    }

    public static CircleInfo.NCirclePageInfo getNCirclePage(JSONObject params) {
        return parse(request("/get_n_circle_page", params), CircleInfo.NCirclePageInfo.class);
    }

    public static PageDataInfo.NearUserDatas getNearUsers(JSONObject params) {
        return parse(request("/get_near_users", params), PageDataInfo.NearUserDatas.class);
    }

    public static PageDataInfo.NearUserDatas getNearUsers2(JSONObject params) {
        return parse(request("/get_near_users2", params), PageDataInfo.NearUserDatas.class);
    }

    public static PageDataInfo.OpusDetailData getOpusDetail(JSONObject params) {
        return parse(request("/get_opus_detail", params), PageDataInfo.OpusDetailData.class);
    }

    public static PageDataInfo.OpusInfo getOpusInfo(JSONObject params) {
        return parse(request("/get_opus_info", params), PageDataInfo.OpusInfo.class);
    }

    public static PageDataInfo.FriendsOpusListInfo getOpusListByTopic(JSONObject params) {
        return parse(request("/get_opus_list_by_topic", params), PageDataInfo.FriendsOpusListInfo.class);
    }

    public static PageDataInfo.OpusTopicDetailInfo getOpusTopicDetail(JSONObject params) {
        return parse(request("/get_opus_topic_detail", params), PageDataInfo.OpusTopicDetailInfo.class);
    }

    public static String getPageNum(JSONObject params) {
        return request("/get_page_num", params);
    }

    public static PageDataInfo.PermissionListInfo getPermissionList(JSONObject params) {
        return parse(request("/get_permission_list", params), PageDataInfo.PermissionListInfo.class);
    }

    public static ArrayList<PageDataInfo.InterestTagInfo> getQuanTags(JSONObject params) {
        return parse(request("/get_quan_tags", params), new TypeToken<ArrayList<PageDataInfo.InterestTagInfo>>() {}.getType());
    }

    public static PageDataInfo.RecflowOpusInfoList getRecflowOpusList(JSONObject params) {
        return parse(request("/get_recflow_opus_list", params), PageDataInfo.RecflowOpusInfoList.class);
    }

    public static PageDataInfo.RecflowOpusInfoList getRecflowOpusList2(JSONObject params) {
        return parse(request("/get_recflow_opus_list2", params), PageDataInfo.RecflowOpusInfoList.class);
    }

    public static PageDataInfo.RecommendTopic getRecommendTopic(JSONObject params) {
        return parse(request("/get_recommend_topic", params), PageDataInfo.RecommendTopic.class);
    }

    public static PageDataInfo.RecommendTopic getRecommendTopics(JSONObject params) {
        return parse(request("/get_recommend_topics", params), PageDataInfo.RecommendTopic.class);
    }

    public static PageDataInfo.RegisterPageTagInfo getRegisterTags(JSONObject params) {
        return parse(request("/get_register_tags", params), PageDataInfo.RegisterPageTagInfo.class);
    }

    public static ArrayList<PageDataInfo.SystemMsgInfo> getSystemMsgList(JSONObject params) {
        return parse(request("/get_system_msg_list", params), new TypeToken<ArrayList<PageDataInfo.SystemMsgInfo>>() {}.getType());
    }

    public static PageDataInfo.TagInfo getTagInfo(JSONObject params) {
        return parse(request("/get_tag_info", params), PageDataInfo.TagInfo.class);
    }

    public static CircleInfo.MainAndReplayThread getThreadDetailPages(JSONObject params) {
        return parse(request("/get_thread_detail_pages", params), CircleInfo.MainAndReplayThread.class);
    }

    public static CircleInfo.ReplayNoteInfos getThreadReplies(JSONObject params) {
        return parse(request("/get_thread_replies", params), CircleInfo.ReplayNoteInfos.class);
    }

    public static PageDataInfo.TongjiUserInfo getTongjiUserInfo(JSONObject params) {
        return parse(request("/get_tongji_user_info", params), PageDataInfo.TongjiUserInfo.class);
    }

    public static MyInfo getUserInfoById(JSONObject params) {
        return parse(request("/get_user_info_by_id", params), MyInfo.class);
    }

    public static String getUserSettingPage(JSONObject params) {
        return request("/get_user_setting_page", params);
    }

    public static PageDataInfo.UserTagList getUserTags(JSONObject params) {
        return parse(request("/get_user_tags", params), PageDataInfo.UserTagList.class);
    }

    public static PageDataInfo.UserTagList getUserTags2(JSONObject params) {
        return parse(request("/get_user_tags2", params), PageDataInfo.UserTagList.class);
    }

    public static PageDataInfo.ResultMessage getVerifyCode(JSONObject params) {
        return parse(request("/get_verify_code", params), PageDataInfo.ResultMessage.class);
    }

    public static PageDataInfo.ResultMessage incrPostLike(JSONObject params) {
        return parse(request("/incr_post_like", params), PageDataInfo.ResultMessage.class);
    }

    public static PageDataInfo.ResultMessageV2 inviteChatMember(JSONObject params) {
        return parse(request("/invite_chat_member", params), PageDataInfo.ResultMessageV2.class);
    }

    public static PageDataInfo.CircleChatInfo joinCircleChat(JSONObject params) {
        return parse(request("/join_circle_chat", params), PageDataInfo.CircleChatInfo.class);
    }

    public static CircleInfo.YONSuccessInfo joinQuan(JSONObject params) {
        return parse(request("/join_quan", params), CircleInfo.YONSuccessInfo.class);
    }

    public static PageDataInfo.ResultMessage likeArticle(JSONObject params) {
        return parse(request("/like_article", params), PageDataInfo.ResultMessage.class);
    }

    public static CircleInfo.YONSuccessInfo likeThread(JSONObject params) {
        return parse(request("/like_thread", params), CircleInfo.YONSuccessInfo.class);
    }

    public static ArrayList<PageDataInfo.CityInfo> loadCityList(JSONObject params) {
        return parse(request("/load_city_list", params), new TypeToken<ArrayList<PageDataInfo.CityInfo>>() {}.getType());
    }

    public static PageDataInfo.ResultMessageV2 loadCredit(JSONObject params) {
        return parse(request("/load_credit", params), PageDataInfo.ResultMessageV2.class);
    }

    public static ArrayList<PageDataInfo.CreditInfo> loadCreditList(JSONObject params) {
        return parse(request("/load_credit_list", params), new TypeToken<ArrayList<PageDataInfo.CreditInfo>>() {}.getType());
    }

    public static PageDataInfo.FriendsOpusListInfoV2 loadFriendsTimeline(JSONObject params) {
        return parse(request("/load_friends_timeline", params), PageDataInfo.FriendsOpusListInfoV2.class);
    }

    public static PageDataInfo.MyCircleData loadMyCircleData(JSONObject params) {
        return parse(request("/load_my_circle_data", params), PageDataInfo.MyCircleData.class);
    }

    public static MyInfo loadMyInfo(JSONObject params) {
        return parse(request("/load_my_info", params), MyInfo.class);
    }

    public static PageDataInfo.LoginInfo login(JSONObject params) {
        return parse(request("/login", params), PageDataInfo.LoginInfo.class);
    }

    public static PageDataInfo.WXLoginInfo loginByWeibo(JSONObject params) {
        return parse(request("/login_by_weibo", params), PageDataInfo.WXLoginInfo.class);
    }

    public static PageDataInfo.WXLoginInfo loginWeixin(JSONObject params) {
        return parse(request("/login_weixin", params), PageDataInfo.WXLoginInfo.class);
    }

    public static PageDataInfo.WXLoginInfo loginWithQq(JSONObject params) {
        return parse(request("/login_with_qq", params), PageDataInfo.WXLoginInfo.class);
    }

    public static PageDataInfo.WXLoginInfo loginWithSina(JSONObject params) {
        return parse(request("/login_with_sina", params), PageDataInfo.WXLoginInfo.class);
    }

    public static PageDataInfo.ResultMessageV2 makeShow(JSONObject params) {
        return parse(request("/make_show", params), PageDataInfo.ResultMessageV2.class);
    }

    public static boolean openPrivateTag(JSONObject params) {
        return isOk(request("/open_private_tag", params));
    }

    public static PageDataInfo.ResultMessage pullToBlack(JSONObject params) {
        return parse(request("/pull_to_black", params), PageDataInfo.ResultMessage.class);
    }

    public static PageDataInfo.CreditInfo queryCredit(JSONObject params) {
        return parse(request("/query_credit", params), PageDataInfo.CreditInfo.class);
    }

    public static CircleInfo.YONSuccessInfo quitCircle(JSONObject params) {
        return parse(request("/quit_circle", params), CircleInfo.YONSuccessInfo.class);
    }

    public static PageDataInfo.ResultMessageV2 quitQuanChat(JSONObject params) {
        return parse(request("/quit_quan_chat", params), PageDataInfo.ResultMessageV2.class);
    }

    public static PageDataInfo.LoginInfo reLogin(JSONObject params) {
        return parse(request("/re_login", params), PageDataInfo.LoginInfo.class);
    }

    public static PageDataInfo.TokenInfo refreshToken(JSONObject params) {
        return parse(request("/refresh_token", params), PageDataInfo.TokenInfo.class);
    }

    public static PageDataInfo.LoginInfo register(JSONObject params) {
        return parse(request("/register", params), PageDataInfo.LoginInfo.class);
    }

    public static CircleInfo.YONSuccessInfo rejectMember(JSONObject params) {
        return parse(request("/reject_member", params), CircleInfo.YONSuccessInfo.class);
    }

    public static PageDataInfo.ResultMessage removeBlack(JSONObject params) {
        return parse(request("/remove_black", params), PageDataInfo.ResultMessage.class);
    }

    public static String removeCircleMember(JSONObject params) {
        return request("/remove_circle_member", params);
    }

    public static String removeManager(JSONObject params) {
        return request("/remove_manager", params);
    }

    public static PageDataInfo.ResultMessageV2 removeQuanChat(JSONObject params) {
        return parse(request("/remove_quan_chat", params), PageDataInfo.ResultMessageV2.class);
    }

    public static String reportComplaint(JSONObject params) {
        return request("/report_complaint", params);
    }

    public static PageDataInfo.CircleChatInfo reqJoinCircleChat(JSONObject params) {
        return parse(request("/req_join_circle_chat", params), PageDataInfo.CircleChatInfo.class);
    }

    public static PageDataInfo.LoginInfo resetPassword(JSONObject params) {
        return parse(request("/reset_password", params), PageDataInfo.LoginInfo.class);
    }

    public static SearchData searchAll(JSONObject params) {
        return parse(request("/search_all", params), SearchData.class);
    }

    public static PageDataInfo.InviteMemberDatas searchInviteMembers(JSONObject params) {
        return parse(request("/search_invite_members", params), PageDataInfo.InviteMemberDatas.class);
    }

    public static ArrayList<CircleInfo.Circlemessage> searchQuans(JSONObject params) {
        return parse(request("/search_quans", params), new TypeToken<ArrayList<CircleInfo.Circlemessage>>() {}.getType());
    }

    public static ArrayList<PageDataInfo.UserTag> searchTags(JSONObject params) {
        return parse(request("/search_tags", params), new TypeToken<ArrayList<PageDataInfo.UserTag>>() {}.getType());
    }

    public static ArrayList<CircleInfo.MyThreadInfomation> searchThreads(JSONObject params) {
        return parse(request("/search_threads", params), new TypeToken<ArrayList<CircleInfo.MyThreadInfomation>>() {}.getType());
    }

    public static ArrayList<PageDataInfo.TopicInfo> searchTopics(JSONObject params) {
        return parse(request("/search_topics", params), new TypeToken<ArrayList<PageDataInfo.TopicInfo>>() {}.getType());
    }

    public static ArrayList<foodieData> searchUsers(JSONObject params) {
        return parse(request("/search_users", params), new TypeToken<ArrayList<foodieData>>() {}.getType());
    }

    public static int sendChat(JSONObject params) {
        return resultInt(request("/send_chat", params));
    }

    public static PageDataInfo.ResultMessage sendPhoneVerifyCode(JSONObject params) {
        return parse(request("/send_phone_verify_code", params), PageDataInfo.ResultMessage.class);
    }

    public static PageDataInfo.ResultMessage sendVerifyCode(JSONObject params) {
        return parse(request("/send_verify_code", params), PageDataInfo.ResultMessage.class);
    }

    public static PageDataInfo.ResultMessageV2 setApplyQuanChatStatus(JSONObject params) {
        return parse(request("/set_apply_quan_chat_status", params), PageDataInfo.ResultMessageV2.class);
    }

    public static PageDataInfo.ResultMessageV2 setChatCheck(JSONObject params) {
        return parse(request("/set_chat_check", params), PageDataInfo.ResultMessageV2.class);
    }

    public static String setCircleManager(JSONObject params) {
        return request("/set_circle_manager", params);
    }

    public static PageDataInfo.ResultMessageV2 setIndexPage(JSONObject params) {
        return parse(request("/set_index_page", params), PageDataInfo.ResultMessageV2.class);
    }

    public static PageDataInfo.CircleChatInfo setJoinQuanChatStatus(JSONObject params) {
        return parse(request("/set_join_quan_chat_status", params), PageDataInfo.CircleChatInfo.class);
    }

    public static String setManager(JSONObject params) {
        return request("/set_manager", params);
    }

    public static CircleInfo.YONSuccessInfo setTop(JSONObject params) {
        return parse(request("/set_top", params), CircleInfo.YONSuccessInfo.class);
    }

    public static PageDataInfo.ResultMessage stopPost(JSONObject params) {
        return parse(request("/stop_post", params), PageDataInfo.ResultMessage.class);
    }

    public static String submitComplaint(JSONObject params) {
        return request("/submit_complaint", params);
    }

    public static CupidData.cupidstate submitCupidLike(JSONObject params) {
        return parse(request("/submit_cupid_like", params), CupidData.cupidstate.class);
    }

    public static PageDataInfo.ResultMessage submitLocation(JSONObject params) {
        return parse(request("/submit_location", params), PageDataInfo.ResultMessage.class);
    }

    public static PageDataInfo.ResultMessage submitRegisterTags(JSONObject params) {
        return parse(request("/submit_register_tags", params), PageDataInfo.ResultMessage.class);
    }

    public static PageDataInfo.ResultMessageV2 submitSuggestion(JSONObject params) {
        return parse(request("/submit_suggestion", params), PageDataInfo.ResultMessageV2.class);
    }

    public static PageDataInfo.ResultMessageV2 tickQuanChatMember(JSONObject params) {
        return parse(request("/tick_quan_chat_member", params), PageDataInfo.ResultMessageV2.class);
    }

    public static PageDataInfo.ResultMessage unfollowUser(JSONObject params) {
        return parse(request("/unfollow_user", params), PageDataInfo.ResultMessage.class);
    }

    public static CircleInfo.YONSuccessInfo unlikeThread(JSONObject params) {
        return parse(request("/unlike_thread", params), CircleInfo.YONSuccessInfo.class);
    }

    public static int updateJoinMsgState(JSONObject params) {
        return resultInt(request("/update_join_msg_state", params));
    }
}
