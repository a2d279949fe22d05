package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the community server (ServiceUtils: each call posts the form field "req", the JSON
 * envelope with user_id, access_token and param, to the setting community.server + "/call_name";
 * it answers {"code":200,"data":{"status":{"code","msg"},"result":...}}) and for the object store
 * that fetch_aliyun_info names (PUT and GET of community-oss.example/key). It keeps users, follows,
 * posts, likes, threads with their replies and the uploaded files in memory, seeded from
 * data/community.json, and answers in the field names that PageDataInfo, CircleInfo and MyInfo
 * read (some carry another value than their name says: an article's article_title is its id,
 * article_url its text, article_city its picture, article_remark_text its author's id).
 * Sign-in is a stand-in: re_login signs in any user id with the token it brings.
 */
public class CommunityHandler extends Handler {

    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, Set<String>> follows = new HashMap<>();
    private final List<JSONObject> articles = new ArrayList<>();
    private final Map<String, Set<String>> likes = new HashMap<>();
    private final Map<String, JSONObject> threads = new LinkedHashMap<>();
    private final Map<String, JSONObject> circles = new LinkedHashMap<>();
    private final Map<String, JSONObject> activities = new LinkedHashMap<>();
    private final Map<String, Set<String>> collects = new HashMap<>();
    private final Map<String, Set<String>> joins = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<JSONObject> visits = new ArrayList<>();
    private int nextId = 1000;

    public CommunityHandler() throws Exception {
        JSONObject seed = JSON.parseObject(data("community.json"));
        for (Object user : seed.getJSONArray("users")) {
            users.put(((JSONObject) user).getString("user_id"), (JSONObject) user);
        }
        for (Object circle : seed.getJSONArray("circles")) {
            circles.put(((JSONObject) circle).getString("circle_id"), (JSONObject) circle);
        }
        for (Object activity : seed.getJSONArray("activities")) {
            activities.put(((JSONObject) activity).getString("topic_id"), (JSONObject) activity);
        }
        for (Object thread : seed.getJSONArray("threads")) {
            threads.put(((JSONObject) thread).getJSONObject("topic_info").getString("post_id"), (JSONObject) thread);
        }
        for (Object article : seed.getJSONArray("articles")) {
            articles.add((JSONObject) article);
        }
    }

    /** The posts that user has published, newest first, as the server keeps them. */
    public synchronized List<JSONObject> articlesOf(String userId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject article : articles) {
            if (article.getString("article_remark_text").equals(userId)) {
                list.add(article);
            }
        }
        return list;
    }

    /** The posts that user has liked. */
    public synchronized Set<String> likedBy(String userId) {
        Set<String> liked = new HashSet<>();
        for (Map.Entry<String, Set<String>> entry : likes.entrySet()) {
            if (entry.getValue().contains(userId)) {
                liked.add(entry.getKey());
            }
        }
        return liked;
    }

    /** The user as the server keeps it (nick_name, sex, motto, ...), or null. */
    public synchronized JSONObject user(String userId) {
        return users.get(userId);
    }

    /** Whether user follows target. */
    public synchronized boolean follows(String userId, String target) {
        return following(userId).contains(target);
    }

    /** The ids of the threads that user has collected. */
    public synchronized Set<String> threadsCollectedBy(String userId) {
        return new HashSet<>(collects.getOrDefault(userId, new HashSet<>()));
    }

    @Override
    public void handle(Request request) throws Exception {
        if (request.host.equals("community-oss.example")) {
            store(request);
            return;
        }
        if (request.path.endsWith("/app_tongji.php")) {
            // ThirdPartyStat's switches: statistics stay off
            request.json(new JSONObject(true).fluentPut("code", 0).fluentPut("data",
                    new JSONObject().fluentPut("is_open_baidu_tj", 0).fluentPut("is_open_qq_bugly", 0)));
            return;
        }
        JSONObject req = JSON.parseObject(request.form().get("req"));
        JSONObject param = req.getJSONObject("param") != null ? req.getJSONObject("param") : new JSONObject();
        String me = req.getString("user_id");
        String call = request.path.substring(request.path.lastIndexOf('/') + 1);
        Object result = answer(call, me, param);
        if (result == null) {
            System.err.println("server: community call not answered: " + call + " " + param);
            request.json(reply(404, "no such call", null));
        } else if (result instanceof String) {
            request.json(reply(400, (String) result, null));
        } else {
            request.json(reply(0, "", result));
        }
    }

    /** The result of one call; a String is a refusal, null a call this server does not know. */
    private Object answer(String call, String me, JSONObject param) {
        switch (call) {
            case "re_login":
                return signIn(param.getString("user_id"), param.getString("access_token"));
            case "get_app_config":
            case "submit_location":
            case "log_aliyun_status":
                return new JSONObject();
            case "get_permission_list":
                return new JSONObject().fluentPut("permissions", new JSONArray());
            case "get_home_page_banner":
                return new JSONObject().fluentPut("ads", new JSONArray()).fluentPut("topics", new JSONArray());
            case "get_recommend_topic":
                return new JSONObject().fluentPut("topics", new JSONArray()).fluentPut("topic_names", new JSONArray());
            case "get_im_shield_ids":
                return new JSONObject().fluentPut("shield_ids", new JSONArray());
            case "get_im_token":
                return new JSONObject().fluentPut("token", "im-" + me);
            case "get_recflow_opus_list":
                return recflow(me, param.getIntValue("page"));
            case "load_friends_timeline":
                return timeline(me, param.getString("last_id"), param.getString("first_id"));
            case "follow_user":
                following(me).add(param.getString("friend_id"));
                return followState(me, param.getString("friend_id"));
            case "unfollow_user":
                following(me).remove(param.getString("friend_id"));
                return followState(me, param.getString("friend_id"));
            case "like_article":
                return like(me, param.getString("art_id"), true);
            case "dislike_article":
                return like(me, param.getString("art_id"), false);
            case "like_thread":
                return like(me, param.getString("thread_id"), true);
            case "unlike_thread":
                return like(me, param.getString("thread_id"), false);
            case "fetch_aliyun_info":
                return uploadGrant(param.getString("file_ext"));
            case "create_article":
                return publish(me, param);
            case "get_thread_detail_pages":
                return threadPage(me, param.getString("thread_id"));
            case "get_thread_replies":
                return new JSONObject().fluentPut("list", replies(param.getString("thread_id")));
            case "create_reply":
                return reply(me, param);
            case "get_master_info":
                return master(me, param.getString("target_user_id"));
            case "load_my_info":
                return master(me, me);
            case "edit_user_info":
                return edit(me, param);
            case "fetch_user_tags":
                return new JSONObject().fluentPut("my_tags", new JSONArray()).fluentPut("hot_tags", new JSONArray());
            case "search_users":
                return param.getIntValue("page") > 1 ? new JSONArray() : searchUsers(me, param.getString("key_word"));
            case "search_all":
                return searchAll(me, param.getString("key_word"));
            case "search_quans":
                return param.getIntValue("page") > 1 ? new JSONArray() : searchAll(me, param.getString("key_word")).getJSONArray("circles");
            case "search_threads":
                return param.getIntValue("page") > 1 ? new JSONArray() : searchAll(me, param.getString("key_word")).getJSONArray("threads");
            case "get_group_chat_list":
                return new JSONObject().fluentPut("groups", new JSONArray());
            case "collect_thread":
                collects.computeIfAbsent(me, k -> new HashSet<>()).add(param.getString("thread_id"));
                return done();
            case "cancel_collect_thread":
            case "cancel_collect":
                collects.computeIfAbsent(me, k -> new HashSet<>()).remove(param.getString("thread_id"));
                return done();
            case "get_collect_threads":
                return threadsOf(collects.getOrDefault(me, new HashSet<>()), null);
            case "get_my_threads":
                return threadsOf(threads.keySet(), me);
            case "join_quan":
                joins.computeIfAbsent(param.getString("quan_id"), k -> new HashSet<>()).add(me);
                return done();
            case "get_circle_info_and_list":
                return circle(me, param.getString("quan_id"), param.getIntValue("page"));
            case "create_comment":
                return comment(me, param);
            case "get_friends_timeline":
                return new JSONObject().fluentPut("opuses", postsOf(me, param.getString("art_user_id"), param.getString("last_id"),
                        param.getString("first_id"), param.getIntValue("page_size")));
            case "get_user_info_by_id":
                return master(me, param.getString("user_id"));
            case "get_opus_detail":
                return opusDetail(me, param.getString("art_id"), Math.max(1, param.getIntValue("page")), param.getIntValue("page_size"));
            case "fetch_friend_list":
                return new JSONObject().fluentPut("friends", page(friendRows(param.getString("user_id"), true),
                        param.getIntValue("page"), param.getIntValue("page_size")));
            case "get_fan_list":
                return new JSONObject().fluentPut("friends", page(friendRows(param.getString("user_id"), false),
                        param.getIntValue("page"), param.getIntValue("page_size")));
            case "get_about_articles":
                return page(postNotices(me), param.getIntValue("page"), param.getIntValue("page_size"));
            case "get_circle_notice_list":
                return page(threadNotices(me), param.getIntValue("page"), param.getIntValue("page_size"));
            case "fetch_visit_stat":
                return visitStat(me);
            case "fetch_visitor_list":
                return visitors(me, param.getIntValue("page"), param.getIntValue("page_size"));
            case "create_thread_post":
                return floor(me, param.getString("thread_id"), param.getString("content"));
            case "get_activity_detail":
                return activity(me, param.getString("topic_id"));
            case "get_article_list_by_topic":
                return page(activityPosts(me, param.getString("topic_id"), param.getIntValue("type") == 3),
                        param.getIntValue("page"), param.getIntValue("page_size"));
            case "get_follow_state":
                return followState(param.getString("user_id"), param.getString("f_user_id")).getJSONObject("follow_state");
            default:
                return null;
        }
    }

    private static JSONObject reply(int code, String msg, Object result) {
        JSONObject data = new JSONObject(true);
        data.put("status", new JSONObject(true).fluentPut("code", code).fluentPut("msg", msg));
        data.put("result", result);
        return new JSONObject(true).fluentPut("code", 200).fluentPut("data", data);
    }

    private Set<String> following(String userId) {
        return follows.computeIfAbsent(userId, k -> new HashSet<>());
    }

    private JSONObject userOf(String userId) {
        return users.computeIfAbsent(userId, id -> new JSONObject(true).fluentPut("user_id", id)
                .fluentPut("nick_name", "user" + id).fluentPut("sex", "女").fluentPut("avatar", "").fluentPut("level", "1").fluentPut("motto", ""));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date());
    }

    private Object signIn(String userId, String token) {
        if (userId == null || userId.isEmpty() || token == null || token.isEmpty()) {
            return "user_id and access_token are needed";
        }
        JSONObject login = new JSONObject(true);
        login.putAll(userOf(userId));
        login.put("token", token);
        login.put("session_id", UUID.nameUUIDFromBytes((userId + token).getBytes()).toString());
        login.put("permissions", new JSONArray());
        return login;
    }

    /** The article as viewer sees it: its relation to the author and whether viewer liked it. */
    private JSONObject asSeenBy(String viewer, JSONObject article) {
        JSONObject copy = article.clone();
        String author = article.getString("article_remark_text");
        boolean follow = follows(viewer, author);
        boolean back = follows(author, viewer);
        copy.put("article_remark", follow && back ? "both" : follow ? "follow" : "none");
        Set<String> likers = likes.getOrDefault(article.getString("article_title"), new HashSet<>());
        JSONObject user = userOf(author);
        // the author as UserInfo reads it: nick_name its nickName, nickname (FriendOpusListPage's cache check) the same
        copy.put("author", new JSONObject(true).fluentPutAll(user).fluentPut("nickname", user.getString("nick_name")));
        copy.put("actions", new JSONObject().fluentPut("like_action", likers.contains(viewer) ? 1 : 0));
        copy.put("stats", new JSONObject().fluentPut("like_count", likers.size())
                .fluentPut("comment_count", String.valueOf(article.getIntValue("comment_count"))));
        // a post with no comment yet has an empty list (MeetPageV120 adds a new comment to it)
        copy.putIfAbsent("comments_info", new JSONObject().fluentPut("comments", new JSONArray()));
        // the works page's rows read the same comments as cmt_info, all of them (no has_more)
        JSONArray comments = copy.getJSONObject("comments_info").getJSONArray("comments");
        copy.put("cmt_info", new JSONObject().fluentPut("list", comments).fluentPut("total", comments.size()));
        // the same post as the works page's rows read it (OpusDetailShowView): content the text, date the time,
        // type 1 a photo and 2 a video, follow_state the relation (article_cover, the picture, only in postsOf:
        // Meet's rows read it as the place); the grid reads image_list (the pictures) and media_type
        copy.put("user_id", author);
        copy.put("user_info", new JSONObject().fluentPut("user_id", author).fluentPut("nick_name", user.getString("nick_name"))
                .fluentPut("avatar", user.getString("avatar")).fluentPut("sex", user.getString("sex")));
        copy.put("content", article.getString("article_url"));
        copy.put("date", article.getString("article_id"));
        copy.put("type", article.getString("article_lang"));
        copy.put("image_list", article.getJSONArray("topic_names"));
        copy.put("media_type", article.getString("article_lang"));
        copy.put("video_url", article.getString("article_source"));
        copy.put("width", article.getIntValue("read_count"));
        copy.put("height", article.getIntValue("share_count"));
        copy.put("follow_state", relation(viewer, author));
        copy.put("zan_info", new JSONObject().fluentPut("state", likers.contains(viewer) ? 1 : 0));
        copy.put("count_info", new JSONObject().fluentPut("zan_count", likers.size())
                .fluentPut("cmt_count", String.valueOf(article.getIntValue("comment_count"))));
        // what the host's share reads (JaneCommunityPage.prepareShare): share_desc the picture, share_image the link
        copy.put("share", new JSONObject().fluentPut("share_desc", article.getString("article_city"))
                .fluentPut("share_image", "http://community-api.example/opus/" + article.getString("article_title"))
                .fluentPut("share_footer", userOf(author).getString("nick_name")).fluentPut("share_text", article.getString("article_url")));
        return copy;
    }

    /** Meet: every post and thread, newest first, on page 1; later pages are empty. */
    private JSONObject recflow(String me, int page) {
        JSONArray list = new JSONArray();
        if (page <= 1) {
            for (int i = articles.size() - 1; i >= 0; i--) {
                list.add(new JSONObject().fluentPut("opus_type", 1).fluentPut("opus_id", articles.get(i).getString("article_title"))
                        .fluentPut("article_info", asSeenBy(me, articles.get(i))));
            }
            for (JSONObject thread : threads.values()) {
                JSONObject topic = thread.getJSONObject("topic_info");
                // OpusPostView: post_url is the thread's id, post_location its title, post_city
                // its author's id, post_content "empty" shows post_extra as text, post_remark the views
                JSONObject post = new JSONObject(true);
                post.put("post_url", topic.getString("post_id"));
                post.put("post_location", topic.getString("title"));
                post.put("post_content", "empty");
                post.put("post_extra", topic.getString("content"));
                post.put("post_city", topic.getString("user_id"));
                post.put("post_remark", topic.getString("view_count"));
                post.put("post_footer", follows(me, topic.getString("user_id")) ? "follow" : "none");
                post.put("author", userOf(topic.getString("user_id")));
                list.add(new JSONObject().fluentPut("opus_type", 3).fluentPut("opus_id", "t" + topic.getString("post_id"))
                        .fluentPut("post_info", post));
            }
        }
        return new JSONObject().fluentPut("opus_list", list).fluentPut("total", list.size());
    }

    /** Following: the posts of those that me follows and me's own, newest first, paged by id. */
    private JSONObject timeline(String me, String lastId, String firstId) {
        JSONArray list = new JSONArray();
        for (int i = articles.size() - 1; i >= 0; i--) {
            JSONObject article = articles.get(i);
            String author = article.getString("article_remark_text");
            long id = article.getLongValue("article_title");
            boolean inPage = firstId != null ? id > Long.parseLong(firstId)
                    : lastId == null || "0".equals(lastId) || id < Long.parseLong(lastId);
            if ((author.equals(me) || follows(me, author)) && inPage) {
                list.add(asSeenBy(me, article));
            }
        }
        return new JSONObject().fluentPut("opuses", list);
    }

    /** How me stands to target: follow, both, fans (target follows me) or none. */
    private String relation(String me, String target) {
        boolean follow = follows(me, target);
        boolean back = follows(target, me);
        return follow && back ? "both" : follow ? "follow" : back ? "fans" : "none";
    }

    private JSONObject followState(String me, String target) {
        boolean follow = follows(me, target);
        JSONObject state = new JSONObject(true);
        // SomeOnePage reads the relation from user_id (what a tap does) and follow_icon (the icon it shows)
        state.put("user_id", relation(me, target));
        state.put("follow_state", follow ? (follows(target, me) ? 2 : 1) : 0);
        state.put("follow_text", follow ? "已关注" : "关注");
        // the follow button's label (SomeOnePage)
        state.put("fans_text", follow ? "已关注" : "关注");
        state.put("follow_icon", relation(me, target));
        // the label SomeOnePage shows after a follow or unfollow (get_follow_state)
        state.put("nick_name", follow ? "已关注" : "关注");
        return new JSONObject().fluentPut("follow_state", state);
    }

    private Object like(String me, String articleId, boolean like) {
        Set<String> likers = likes.computeIfAbsent(articleId, k -> new HashSet<>());
        if (like) {
            likers.add(me);
        } else {
            likers.remove(me);
        }
        return new JSONObject().fluentPut("like_count", likers.size());
    }

    /** The object store's grant for a batch: keys and the addresses that the files will have. */
    private JSONObject uploadGrant(String ext) {
        JSONObject grant = new JSONObject(true);
        grant.put("access_key_id", "community");
        grant.put("access_key_secret", "community-secret");
        grant.put("security_token", UUID.randomUUID().toString());
        grant.put("bucket_name", "community");
        grant.put("endpoint", "http://community-oss.example");
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        grant.put("expiration", iso.format(new Date(System.currentTimeMillis() + 3600 * 1000)));
        JSONArray keys = new JSONArray();
        JSONArray urls = new JSONArray();
        for (int i = 0; i < 9; i++) {
            String key = "upload/" + UUID.randomUUID().toString().replace("-", "");
            keys.add(key);
            urls.add("http://community-oss.example/" + key);
        }
        grant.put("object_keys", keys);
        grant.put("file_urls", urls);
        return grant;
    }

    /** PUT keeps a file under its key (the path, less the bucket when the client names it), GET gives it back. */
    private void store(Request request) throws Exception {
        if (request.method.equals("PUT")) {
            files.put(request.path.replaceFirst("^/community/", "/"), request.body);
            request.reply(200, "text/plain", new byte[0]);
        } else if (files.containsKey(request.path) || request.path.startsWith("/seed/")) {
            byte[] file = files.containsKey(request.path) ? files.get(request.path)
                    : java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/data/community-oss" + request.path.replace("..", "")));
            request.reply(200, request.path.endsWith(".png") ? "image/png" : "image/jpeg", file);
        } else {
            request.reply(404, "text/plain", "no such file".getBytes("UTF-8"));
        }
    }

    private Object publish(String me, JSONObject param) {
        JSONArray images = new JSONArray();
        for (Object photo : param.getJSONArray("multi_img") != null ? param.getJSONArray("multi_img") : new JSONArray()) {
            images.add(((JSONObject) photo).getString("url"));
        }
        if (param.getIntValue("type") == 1 && images.isEmpty() && param.getString("cover_img_url") == null) {
            return "no picture";
        }
        JSONObject article = new JSONObject(true);
        article.put("article_title", String.valueOf(nextId++));
        article.put("article_id", now());
        article.put("article_remark_text", me);
        article.put("article_url", param.getString("content"));
        article.put("article_lang", String.valueOf(param.getIntValue("type")));
        article.put("article_city", param.getString("cover_img_url"));
        article.put("article_source", param.getString("video_url"));
        article.put("read_count", param.getIntValue("cover_width"));
        article.put("share_count", param.getIntValue("cover_height"));
        article.put("topic_names", images);
        // the tags of the post's extra (an event page's topic, the editor's labels), as sent
        article.put("tags", param.getString("tags"));
        // an event page's post: its activity_tag is the post's event (OpusArticleView's active tag)
        JSONObject tag = param.getJSONObject("activity_tag");
        if (tag != null) {
            article.put("active", new JSONObject().fluentPut("id", tag.getString("topic_id")).fluentPut("name", tag.getString("label")));
        }
        article.put("comment_count", 0);
        articles.add(article);
        // the post is also the user's work on the timeline (TimelineInfo: jane_type is its template kind, 8 a video)
        int kind = param.containsKey("jane_type") ? param.getIntValue("jane_type") : param.getIntValue("type") == 2 ? 8 : 1;
        AppServer.handler(TimelineHandler.class).add(me, param.getString("cover_img_url"), param.getString("video_url"), kind,
                param.getString("userwords") != null ? param.getString("userwords") : param.getString("content"),
                param.getIntValue("cover_width") + "," + param.getIntValue("cover_height"), param.getString("tags"));
        return new JSONObject().fluentPut("art_id", article.getString("article_title"));
    }

    private JSONObject threadPage(String me, String threadId) {
        JSONObject thread = threads.get(threadId);
        if (thread == null) {
            return new JSONObject().fluentPut("status", new JSONObject().fluentPut("code", 404).fluentPut("msg", "no such thread"));
        }
        JSONObject page = thread.clone();
        JSONObject topic = thread.getJSONObject("topic_info").clone();
        topic.put("is_collected", collects.getOrDefault(me, new HashSet<>()).contains(threadId));
        topic.put("share_info", new JSONObject().fluentPut("title", topic.getString("title")).fluentPut("image_url", "")
                .fluentPut("url", topic.getString("content")).fluentPut("html_url", "http://community-api.example/thread/" + threadId)
                .fluentPut("share_desc", "http://community-oss.example/seed/lake.png").fluentPut("share_image", "http://community-api.example/thread/" + threadId)
                .fluentPut("share_footer", topic.getString("title")).fluentPut("share_text", topic.getString("content")));
        // the main post shows its first three replies; the rest open on the reply page
        JSONArray all = replies(threadId);
        topic.put("comments", new JSONArray(all.subList(0, Math.min(3, all.size()))));
        topic.put("has_more_comments", all.size() > 3 ? 1 : 0);
        page.put("topic_info", topic);
        JSONArray posts = new JSONArray();
        // each floor goes by its own id (its comment page, likes and menu) and lists its own replies and likes
        for (Object post : thread.getJSONArray("reply_list")) {
            JSONObject copy = ((JSONObject) post).clone();
            String floorId = copy.getString("post_id");
            Set<String> likers = likes.getOrDefault(floorId, new HashSet<>());
            copy.put("thread_id", floorId);
            copy.put("comments", replies(floorId));
            copy.put("reply_count", String.valueOf(replies(floorId).size()));
            copy.put("like_count", String.valueOf(likers.size()));
            copy.put("is_liked", likers.contains(me) ? 1 : 0);
            posts.add(copy);
        }
        page.put("reply_list", posts);
        page.put("status", new JSONObject().fluentPut("code", 0).fluentPut("msg", ""));
        return page;
    }

    /** The floors of a thread (reply_list), oldest first, as the server keeps them. */
    public synchronized JSONArray threadFloors(String threadId) {
        return threads.containsKey(threadId) ? threads.get(threadId).getJSONArray("reply_list") : new JSONArray();
    }

    /** The replies to a thread's main post, or to one floor by its post_id, oldest first, as the server keeps them. */
    public synchronized JSONArray replies(String threadId) {
        JSONObject thread = threads.containsKey(threadId) ? threads.get(threadId) : floorOf(threadId);
        if (thread == null) {
            return new JSONArray();
        }
        if (!thread.containsKey("replies")) {
            thread.put("replies", new JSONArray());
        }
        return thread.getJSONArray("replies");
    }

    /** The floor with that post_id, or null. */
    private JSONObject floorOf(String postId) {
        for (JSONObject thread : threads.values()) {
            for (Object post : thread.getJSONArray("reply_list")) {
                if (((JSONObject) post).getString("post_id").equals(postId)) {
                    return (JSONObject) post;
                }
            }
        }
        return null;
    }

    private Object reply(String me, JSONObject param) {
        String threadId = param.getString("thread_id");
        if (!threads.containsKey(threadId) && floorOf(threadId) == null) {
            return "no such thread";
        }
        JSONObject user = userOf(me);
        JSONObject note = new JSONObject(true);
        note.put("note_id", String.valueOf(nextId++));
        note.put("thread_id", threadId);
        note.put("user_id", me);
        note.put("nickname", user.getString("nick_name"));
        note.put("user_icon", user.getString("avatar"));
        note.put("content", param.getString("content"));
        note.put("time", now());
        note.put("like_count", "0");
        replies(threadId).add(note);
        return new JSONObject().fluentPut("note_id", note.getString("note_id"));
    }

    private static JSONObject done() {
        return new JSONObject().fluentPut("code", 0).fluentPut("status", 1).fluentPut("result", "1");
    }

    /** edit_user_info: each field sent is kept ("nickname" is also the user's nick_name, "signature" the motto). */
    private JSONObject edit(String me, JSONObject param) {
        JSONObject user = userOf(me);
        user.putAll(param);
        if (param.containsKey("nickname")) {
            user.put("nick_name", param.getString("nickname"));
        }
        if (param.containsKey("signature")) {
            user.put("motto", param.getString("signature"));
        }
        return new JSONObject();
    }

    private JSONArray searchUsers(String me, String word) {
        JSONArray found = new JSONArray();
        for (JSONObject user : users.values()) {
            if (word != null && !word.isEmpty() && user.getString("nick_name").toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT))) {
                JSONObject row = new JSONObject(true);
                row.put("user_id", user.getString("user_id"));
                row.put("nickname", user.getString("nick_name"));
                row.put("icon", user.getString("avatar"));
                row.put("sex", user.getString("sex"));
                row.put("signature", user.getString("motto"));
                row.put("level", user.getString("level"));
                row.put("followed", follows(me, user.getString("user_id")));
                found.add(row);
            }
        }
        return found;
    }

    /** search_all (SearchData): the users, circles and threads whose name or title holds the word. */
    private JSONObject searchAll(String me, String word) {
        String w = word == null ? "" : word.toLowerCase(Locale.ROOT);
        JSONArray circleRows = new JSONArray();
        for (JSONObject circle : circles.values()) {
            if (!w.isEmpty() && circle.getString("circle_name").toLowerCase(Locale.ROOT).contains(w)) {
                circleRows.add(circle);
            }
        }
        JSONArray threadRows = new JSONArray();
        for (JSONObject thread : threads.values()) {
            JSONObject topic = thread.getJSONObject("topic_info");
            if (!w.isEmpty() && topic.getString("title").toLowerCase(Locale.ROOT).contains(w)) {
                threadRows.add(new JSONObject().fluentPut("thread_id", topic.getString("post_id")).fluentPut("title", topic.getString("title"))
                        .fluentPut("comment_count", String.valueOf(replies(topic.getString("post_id")).size())).fluentPut("scan_count", topic.getString("view_count")));
            }
        }
        JSONArray userRows = searchUsers(me, word);
        JSONObject result = new JSONObject(true);
        result.put("has_foodies", !userRows.isEmpty());
        result.put("foodies", userRows);
        result.put("has_circles", !circleRows.isEmpty());
        result.put("circles", circleRows);
        result.put("has_threads", !threadRows.isEmpty());
        result.put("threads", threadRows);
        result.put("has_user_tags", false);
        result.put("user_tags", new JSONArray());
        return result;
    }

    /** The threads among ids (of author, when given) as MyThreadInfo / CollectThreadInfo rows. */
    private JSONArray threadsOf(Set<String> ids, String author) {
        JSONArray rows = new JSONArray();
        for (String id : ids) {
            JSONObject topic = threads.containsKey(id) ? threads.get(id).getJSONObject("topic_info") : null;
            if (topic != null && (author == null || author.equals(topic.getString("user_id")))) {
                rows.add(new JSONObject().fluentPut("thread_id", id).fluentPut("title", topic.getString("title"))
                        .fluentPut("user_name", topic.getString("nickname")).fluentPut("name", topic.getString("nickname"))
                        .fluentPut("images", new JSONArray()));
            }
        }
        return rows;
    }

    /** A circle's page (CircleInfoAndList): its header as CirclePageInfo, and its threads as CircleNoteInfo on page 1. */
    private Object circle(String me, String circleId, int page) {
        JSONObject circle = circles.get(circleId);
        if (circle == null) {
            return "no such circle";
        }
        JSONArray notes = new JSONArray();
        for (JSONObject thread : threads.values()) {
            JSONObject topic = thread.getJSONObject("topic_info");
            if (page <= 1 && circleId.equals(topic.getString("circle_id"))) {
                notes.add(new JSONObject().fluentPut("thread_id", topic.getString("post_id")).fluentPut("title", topic.getString("title"))
                        .fluentPut("display_type", "empty").fluentPut("summary", topic.getString("content"))
                        .fluentPut("user_id", topic.getString("user_id")).fluentPut("nickname", topic.getString("nickname"))
                        .fluentPut("sex", topic.getString("sex")).fluentPut("view_count", topic.getString("view_count")));
            }
        }
        Set<String> members = joins.getOrDefault(circleId, new HashSet<>());
        JSONObject creator = userOf(circle.getString("creator_id"));
        JSONObject info = new JSONObject(true);
        info.put("circle_id", circleId);
        info.put("name", circle.getString("circle_name"));
        info.put("summary", circle.getString("intro"));
        info.put("icon_url", circle.getString("circle_icon"));
        info.put("creator", new JSONObject().fluentPut("user_id", creator.getString("user_id"))
                .fluentPut("nickname", creator.getString("nick_name")).fluentPut("avatar", creator.getString("avatar")));
        info.put("thread_num", String.valueOf(notes.size()));
        info.put("member_num", String.valueOf(members.size()));
        info.put("join_state", members.contains(me) ? "1" : "0");
        info.put("role", creator.getString("user_id").equals(me) ? 1 : 0);
        return new JSONObject().fluentPut("circle_info", info).fluentPut("notes", notes);
    }

    /** create_comment on a post: counted on the post, and listed in its comments. */
    private Object comment(String me, JSONObject param) {
        String articleId = param.getString("art_id") != null ? param.getString("art_id") : param.getString("article_id");
        for (JSONObject article : articles) {
            if (article.getString("article_title").equals(articleId)) {
                article.put("comment_count", article.getIntValue("comment_count") + 1);
                JSONObject info = article.containsKey("comments_info") ? article.getJSONObject("comments_info") : new JSONObject();
                JSONArray comments = info.containsKey("comments") ? info.getJSONArray("comments") : new JSONArray();
                // CmtInfo: cmt_extra "1" is a text comment
                JSONObject cmt = new JSONObject(true);
                cmt.put("cmt_id", String.valueOf(nextId++));
                cmt.put("art_id", articleId);
                cmt.put("user_id", me);
                cmt.put("nickname", userOf(me).getString("nick_name"));
                cmt.put("nick_name", userOf(me).getString("nick_name"));
                cmt.put("icon", userOf(me).getString("avatar"));
                cmt.put("content", param.getString("content"));
                cmt.put("cmt_extra", param.getString("type") != null ? param.getString("type") : "1");
                cmt.put("cmt_time", now());
                comments.add(cmt);
                article.put("comments_info", info.fluentPut("comments", comments));
                return new JSONObject().fluentPut("cmt_id", cmt.getString("cmt_id")).fluentPut("cmt_status", 1);
            }
        }
        return "no such post";
    }

    /** The ids of those that follow userId. */
    private Set<String> fansOf(String userId) {
        Set<String> fans = new HashSet<>();
        for (Map.Entry<String, Set<String>> entry : follows.entrySet()) {
            if (entry.getValue().contains(userId)) {
                fans.add(entry.getKey());
            }
        }
        return fans;
    }

    /** Page page (from 1) of size rows; a size of 0 is all of them. */
    private static JSONArray page(JSONArray rows, int page, int size) {
        if (size <= 0) {
            return rows;
        }
        int from = Math.min(rows.size(), (Math.max(1, page) - 1) * size);
        return new JSONArray(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    /** One user's posts, newest first, as the viewer sees them, paged by id like the timeline. */
    private JSONArray postsOf(String me, String userId, String lastId, String firstId, int size) {
        JSONArray list = new JSONArray();
        List<JSONObject> own = articlesOf(userId);
        for (int i = own.size() - 1; i >= 0 && (size <= 0 || list.size() < size); i--) {
            long id = own.get(i).getLongValue("article_title");
            boolean inPage = firstId != null ? id > Long.parseLong(firstId)
                    : lastId == null || "0".equals(lastId) || id < Long.parseLong(lastId);
            if (inPage) {
                list.add(asSeenBy(me, own.get(i)).fluentPut("article_cover", own.get(i).getString("article_city")));
            }
        }
        return list;
    }

    /**
     * get_opus_detail (OpusDetailData): the post as the post comment page reads it (OpusInfo: content the
     * author's name, status the text, city the likes, ext the comments, tag_line and tag_names the pictures,
     * shares and collects the size, action_type the relation) and a page of its comments.
     */
    private Object opusDetail(String me, String articleId, int page, int size) {
        for (JSONObject article : articles) {
            if (article.getString("article_title").equals(articleId)) {
                JSONObject seen = asSeenBy(me, article);
                String author = article.getString("article_remark_text");
                JSONObject user = userOf(author);
                JSONArray comments = article.containsKey("comments_info")
                        ? article.getJSONObject("comments_info").getJSONArray("comments") : new JSONArray();
                JSONArray pictures = article.getJSONArray("topic_names") != null ? article.getJSONArray("topic_names") : new JSONArray();
                JSONArray sizes = new JSONArray();
                for (Object picture : pictures) {
                    sizes.add(new JSONObject().fluentPut("image_url", picture).fluentPut("width", article.getIntValue("read_count"))
                            .fluentPut("height", article.getIntValue("share_count")));
                }
                JSONObject opus = new JSONObject(true);
                opus.put("opus_id", articleId);
                opus.put("user_id", author);
                opus.put("author", new JSONObject().fluentPut("user_id", author).fluentPut("gender", user.getString("sex"))
                        .fluentPut("level", user.getString("level")));
                opus.put("content", user.getString("nick_name"));
                opus.put("cover", user.getString("avatar"));
                opus.put("status", article.getString("article_url"));
                opus.put("subtitle", article.getString("article_id"));
                opus.put("city", String.valueOf(seen.getJSONObject("stats").getIntValue("like_count")));
                opus.put("like_count", seen.getJSONObject("actions").getIntValue("like_action"));
                opus.put("ext", String.valueOf(comments.size()));
                opus.put("remark", "0");
                opus.put("action_type", relation(me, author));
                opus.put("display_mode", "2".equals(article.getString("article_lang")) ? "2" : "1");
                opus.put("music_url", article.getString("article_source"));
                opus.put("tag_line", article.getString("article_city"));
                opus.put("tag_names", pictures);
                opus.put("images", pictures);
                opus.put("img_infos", sizes);
                opus.put("shares", article.getIntValue("read_count"));
                opus.put("collects", article.getIntValue("share_count"));
                opus.put("share_info", seen.getJSONObject("share"));
                return new JSONObject().fluentPut("opus", opus).fluentPut("comments", page(comments, page, size));
            }
        }
        return "no such post";
    }

    /**
     * The follows (fetch_friend_list, as CareFriendListPage reads a row: nick_name, remark the motto,
     * relation the sex, signature follow or both) or the fans (get_fan_list, as FansListPage reads one).
     */
    private JSONArray friendRows(String userId, boolean followed) {
        JSONArray rows = new JSONArray();
        for (String id : followed ? following(userId) : fansOf(userId)) {
            JSONObject user = userOf(id);
            JSONObject row = new JSONObject(true);
            row.put("user_id", id);
            if (followed) {
                row.put("nick_name", user.getString("nick_name"));
                row.put("avatar", user.getString("avatar"));
                row.put("remark", user.getString("motto"));
                row.put("relation", user.getString("sex"));
                row.put("signature", relation(userId, id));
            } else {
                row.put("nickname", user.getString("nick_name"));
                row.put("avatar_url", user.getString("avatar"));
                row.put("sex", user.getString("sex"));
                row.put("level", user.getString("level"));
                row.put("signature", user.getString("motto"));
                row.put("follow_state", follows(userId, id) ? 2 : 0);
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * A notice row (ReplayPageInfo, as ShowNotice and CircleNotice read it): art_id the action's words,
     * target_name who, target_id their avatar, target_avatar the time, reply_time what it was on,
     * circle_id "1" with target_content the words written, art_title the picture, reply_id the comment's or reply's
     * id; icon (the reply) and footer (the original) the app's link to what it is on (Utils.buildSnsUrl's form).
     */
    private JSONObject notice(String who, String action, String time, String on, String words, String picture, String id, String link) {
        JSONObject row = new JSONObject(true);
        row.put("user_id", who);
        row.put("art_id", action);
        row.put("target_name", userOf(who).getString("nick_name"));
        row.put("target_id", userOf(who).getString("avatar"));
        row.put("target_avatar", time);
        row.put("reply_time", on);
        row.put("circle_id", words != null ? "1" : "0");
        row.put("target_content", words);
        row.put("art_title", picture);
        row.put("avatar", "1");
        row.put("reply_id", id);
        row.put("icon", link);
        row.put("footer", link);
        return row;
    }

    /** Newest first: by time (a notice's target_avatar, to the minute), then by the newer id. */
    private static void newestFirst(JSONArray rows) {
        rows.sort(Comparator.comparing((Object row) -> ((JSONObject) row).getString("target_avatar"))
                .thenComparingInt(row -> ((JSONObject) row).getIntValue("reply_id")).reversed());
    }

    /** Following's post notices: the others' comments on me's posts, newest first, then their likes; each opens the post. */
    private JSONArray postNotices(String me) {
        JSONArray rows = new JSONArray();
        JSONArray liked = new JSONArray();
        for (JSONObject article : articlesOf(me)) {
            String text = article.getString("article_url");
            // the post's comment page (CommentPage reads its id under the key "")
            String link = "sns://community?type=inner_app&pid=1280073&=" + article.getString("article_title");
            JSONObject info = article.getJSONObject("comments_info");
            for (Object c : info != null ? info.getJSONArray("comments") : new JSONArray()) {
                JSONObject cmt = (JSONObject) c;
                if (!me.equals(cmt.getString("user_id"))) {
                    rows.add(0, notice(cmt.getString("user_id"), "评论了你的秀", cmt.getString("cmt_time"), text,
                            cmt.getString("content"), article.getString("article_city"), cmt.getString("cmt_id"), link));
                }
            }
            for (String liker : likes.getOrDefault(article.getString("article_title"), new HashSet<>())) {
                if (!me.equals(liker)) {
                    liked.add(notice(liker, "赞了你的秀", "", text, null, article.getString("article_city"), null, link));
                }
            }
        }
        newestFirst(rows);
        rows.addAll(liked);
        return rows;
    }

    /** Following's circle notices: the others' replies and floors in the threads that me started or spoke in. */
    private JSONArray threadNotices(String me) {
        JSONArray rows = new JSONArray();
        for (JSONObject thread : threads.values()) {
            JSONObject topic = thread.getJSONObject("topic_info");
            List<JSONObject> posts = new ArrayList<>();
            for (Object post : thread.getJSONArray("reply_list")) {
                posts.add((JSONObject) post);
                for (Object note : replies(((JSONObject) post).getString("post_id"))) {
                    posts.add((JSONObject) note);
                }
            }
            for (Object note : replies(topic.getString("post_id"))) {
                posts.add((JSONObject) note);
            }
            boolean mine = me.equals(topic.getString("user_id"));
            for (JSONObject post : posts) {
                mine |= me.equals(post.getString("user_id"));
            }
            for (JSONObject post : posts) {
                if (mine && !me.equals(post.getString("user_id"))) {
                    rows.add(0, notice(post.getString("user_id"), "回复了帖子", post.getString("time"), topic.getString("title"),
                            post.getString("content"), "", post.containsKey("post_id") ? post.getString("post_id") : post.getString("note_id"),
                            "sns://community?type=inner_app&pid=1280105&thread_id=" + topic.getString("post_id")));
                }
            }
        }
        newestFirst(rows);
        return rows;
    }

    /** One visit of visitor to host's page: the latest of a day stands. */
    private void visit(String visitor, String host) {
        String today = now().substring(0, 10);
        visits.removeIf(v -> v.getString("visitor").equals(visitor) && v.getString("host").equals(host)
                && v.getString("time").startsWith(today));
        visits.add(new JSONObject().fluentPut("id", String.valueOf(nextId++)).fluentPut("visitor", visitor)
                .fluentPut("host", host).fluentPut("time", now()));
    }

    /** fetch_visit_stat (VisitSum): visit_text all the visits to me's page, visit_count today's. */
    private JSONObject visitStat(String me) {
        int all = 0;
        int today = 0;
        for (JSONObject v : visits) {
            if (v.getString("host").equals(me)) {
                all++;
                today += v.getString("time").startsWith(now().substring(0, 10)) ? 1 : 0;
            }
        }
        return new JSONObject().fluentPut("visit_text", String.valueOf(all)).fluentPut("visit_count", String.valueOf(today));
    }

    /**
     * fetch_visitor_list: me's visitors, newest first, by day (VisitorList: cursor the day). A row as
     * VisitorsListPage reads it: visit_time the name, nick_name the avatar, visit_source the sex,
     * signature the level, remark the motto, relation the time, visit_extra the visit's id.
     */
    private JSONArray visitors(String me, int page, int size) {
        JSONArray rows = new JSONArray();
        for (JSONObject v : visits) {
            if (v.getString("host").equals(me)) {
                JSONObject user = userOf(v.getString("visitor"));
                JSONObject row = new JSONObject(true);
                row.put("user_id", v.getString("visitor"));
                row.put("visit_time", user.getString("nick_name"));
                row.put("nick_name", user.getString("avatar"));
                row.put("visit_source", user.getString("sex"));
                row.put("signature", user.getString("level"));
                row.put("remark", user.getString("motto"));
                row.put("relation", v.getString("time").substring(11));
                row.put("visit_extra", v.getString("id"));
                row.put("day", v.getString("time").substring(0, 10));
                rows.add(0, row);
            }
        }
        JSONArray days = new JSONArray();
        for (Object r : page(rows, page, size)) {
            JSONObject row = (JSONObject) r;
            JSONObject last = days.isEmpty() ? null : days.getJSONObject(days.size() - 1);
            if (last == null || !last.getString("cursor").equals(row.getString("day"))) {
                last = new JSONObject(true).fluentPut("cursor", row.getString("day")).fluentPut("visitors", new JSONArray());
                days.add(last);
            }
            last.getJSONArray("visitors").add(row);
        }
        return days;
    }

    /**
     * create_thread_post: a new floor in a thread, as the thread page lists its floors (reply_list): the HTML that the
     * app sends (CirclePageModel.buildHtmlImages) as its words without tags and its pictures (images).
     */
    private Object floor(String me, String threadId, String content) {
        JSONObject thread = threads.get(threadId);
        if (thread == null) {
            return "no such thread";
        }
        JSONObject user = userOf(me);
        JSONObject post = new JSONObject(true);
        post.put("post_id", String.valueOf(nextId++));
        post.put("thread_id", threadId);
        post.put("user_id", me);
        post.put("nickname", user.getString("nick_name"));
        post.put("avatar_url", user.getString("avatar"));
        post.put("sex", user.getString("sex"));
        JSONArray images = new JSONArray();
        for (Matcher img = Pattern.compile("<img src=\"([^\"]*)\"(?: width=\"(\\d+)\" height=\"(\\d+)\")?").matcher(content); img.find(); ) {
            images.add(new JSONObject(true).fluentPut("url", unescape(img.group(1))).fluentPut("width", img.group(2)).fluentPut("height", img.group(3)));
        }
        post.put("content", unescape(content.replace("<br/>", "\n").replaceAll("<[^>]*>", "")));
        post.put("images", images);
        post.put("time", now());
        post.put("like_count", "0");
        post.put("reply_count", "0");
        thread.getJSONArray("reply_list").add(post);
        return new JSONObject().fluentPut("post_id", post.getString("post_id"));
    }

    /** Text that the app wrote into HTML (TextUtils.htmlEncode) as it reads. */
    private static String unescape(String html) {
        return html.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }

    /** An event's posts (those whose active tag names it), newest first; its featured ones only when asked. */
    private JSONArray activityPosts(String me, String topicId, boolean featured) {
        JSONArray list = new JSONArray();
        JSONObject activity = activities.get(topicId);
        for (int i = articles.size() - 1; i >= 0 && activity != null; i--) {
            JSONObject article = articles.get(i);
            JSONObject active = article.getJSONObject("active");
            if (active != null && topicId.equals(active.getString("id"))
                    && (!featured || activity.getJSONArray("featured").contains(article.getString("article_title")))) {
                list.add(asSeenBy(me, article));
            }
        }
        return list;
    }

    /**
     * get_activity_detail (ActivityDetailInfo): the event's header, its counts from its posts (opus_count, like_count,
     * featured_count) and result.code 0; open_state 1 while it runs.
     */
    private Object activity(String me, String topicId) {
        JSONObject activity = activities.get(topicId);
        if (activity == null) {
            return "no such event";
        }
        JSONArray posts = activityPosts(me, topicId, false);
        int liked = 0;
        for (Object post : posts) {
            liked += ((JSONObject) post).getJSONObject("stats").getIntValue("like_count");
        }
        JSONObject detail = new JSONObject(true);
        detail.put("result", new JSONObject().fluentPut("code", 0));
        detail.put("topic_id", topicId);
        detail.put("name", activity.getString("title"));
        detail.put("title", activity.getString("title"));
        detail.put("summary", activity.getString("summary"));
        detail.put("cover_url", activity.getString("cover_url"));
        detail.put("time_range", activity.getString("time_range"));
        detail.put("user_id", activity.getString("user_id"));
        detail.put("user_name", userOf(activity.getString("user_id")).getString("nick_name"));
        detail.put("opus_count", String.valueOf(posts.size()));
        detail.put("like_count", String.valueOf(liked));
        detail.put("featured_count", activityPosts(me, topicId, true).size());
        detail.put("open_state", 1);
        detail.put("join_state", 0);
        detail.put("link", "http://community-api.example/activity/" + topicId);
        return detail;
    }

    /** A user's page (MyInfo): their profile, counts and how me follows them. */
    private JSONObject master(String me, String userId) {
        JSONObject user = userOf(userId);
        if (me != null && !me.isEmpty() && !me.equals(userId)) {
            visit(me, userId);
        }
        JSONObject info = new JSONObject(true);
        // user_info also as the chat list reads it (UserDBTools: username, avatar_url, gender)
        JSONObject userInfo = user.clone();
        userInfo.put("nickname", user.getString("nick_name"));
        userInfo.put("username", user.getString("nick_name"));
        userInfo.put("avatar_url", user.getString("avatar"));
        userInfo.put("gender", user.getString("sex"));
        info.put("user_info", userInfo);
        info.put("follow_count", following(userId).size());
        info.put("fans_count", fansOf(userId).size());
        info.put("post_count", articlesOf(userId).size());
        // MyPage and SomeOnePage show the post, follow and fans counts from these three
        info.put("nickname", String.valueOf(articlesOf(userId).size()));
        info.put("avatar_url", String.valueOf(following(userId).size()));
        info.put("signature", String.valueOf(fansOf(userId).size()));
        // 2: the page offers a chat (SomeOnePage), as for a user that may be written to
        info.put("visit_count", 2);
        info.put("follow_state", followState(me, userId).getJSONObject("follow_state"));
        return info;
    }
}
