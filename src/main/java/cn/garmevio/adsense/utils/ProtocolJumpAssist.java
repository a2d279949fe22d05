/*
 * Turns a protocol or web URL into an in-app action. handleProtocolUrl tests the URL against the
 * JumpProtocol strings with contains, in a fixed order, then dispatches to MainActivity pages,
 * intents, browsers, mission screens or statistics, and returns whether it acted. Model links go
 * through handleModelJump to openTemplate, where the template's state picks a preview, an unlock
 * page, a download or the template list. Feedback links and openReportPage share buildReportUrl.
 * Most paths reach the UI through the static MainActivity instance, which must exist before any
 * call.
 */
package cn.garmevio.adsense.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.garmevio.api.jane.ApiConfig;
import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.config.Configure;
import cn.garmevio.config.RecordOperate;
import cn.garmevio.data.PreviewCategoryMapper;
import cn.garmevio.data.TemplatePreviewHelper;
import cn.garmevio.data.TemplateResTypeMapper;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.dockingHangzhou.MissionHelper;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.PageStarter;
import cn.garmevio.jane.R;
import cn.garmevio.jane.download.StyleResDownLoad;
import cn.garmevio.pageAbout.PhoneTools;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.UrlParamsHelper;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageShare.UnlockSharePage;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.userinfo.UserIntegralManager;
import cn.garmevio.widget.CustomDialog;

import com.elnenor.missionhall.ui.activities.MissionInfoActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ProtocolJumpAssist {
    /**
     * 协议跳转
     *
     * @param url 协议地址
     * @return 是否已处理
     */
    public static boolean handleProtocolUrl(String url) {
        // Starts false, so an empty URL, or one matching no protocol, reports unhandled.
        boolean bHandled = false;
        if (!TextUtils.isEmpty(url)) {
            if (url.contains(JumpProtocol.appStoreVipUrl)) {
                //VIP页面
                MainActivity.instance.showVipPage();
                bHandled = true;
            } else if (url.contains(JumpProtocol.externalWebProtocol)) {//外部浏览器
                // extractUrlParam keeps what follows the first '=' and decodes it only if it
                // starts with http. Any other target becomes an empty string, which
                // openUrlInBrowser then ignores.
                openExternalWebAndReward(extractUrlParam(url));
                bHandled = true;
            } else if (url.contains(JumpProtocol.insideWebProtocol)) {//内部浏览器
                openInsideWeb(extractUrlParam(url));
                bHandled = true;
            } else if (url.contains(JumpProtocol.courseProtocol)) {
                TongJi.trackEvent("个人信息----玩转简拼");
                MainActivity.instance.showVersionIntro();
                bHandled = true;
            } else if (url.contains(JumpProtocol.beautyMallProtocol)) {
                //美美商城
                openBeautyMall(MainActivity.instance, url);
                bHandled = true;
            } else {
                // A mission link without 'missionId=' is not final: it falls through to the checks
                // below, and if none of them matches, the method returns false.
                if (url.contains(JumpProtocol.missionHallProtocol)) {
                    //任务详情
                    String temp = "missionId=";
                    int i = url.indexOf(temp);
                    if (i != -1) {
                        String missionId = url.substring((i + temp.length()), url.length());
                        openMissionInfo(MainActivity.instance, missionId);
                        // Returns at once, bypassing bHandled, after the mission screen has been
                        // started.
                        return true;
                    }
                }
                if (url.contains(JumpProtocol.cloudAlbumProtocol)) {
                    //云相册
                    setCloudAlbumBackground();
                    bHandled = true;
                } else if (url.contains(JumpProtocol.modelProtocol)) {
                    // This is the only branch that can report false after matching, which happens
                    // when the model link carries no query parameters.
                    bHandled = handleModelJump(url);
                } else if (url.contains(JumpProtocol.userCenterProtocol)) {
                    openUserCenter();
                    bHandled = true;
                } else if (url.contains(JumpProtocol.feedbackProtocol)) {
                    //意见反馈
                    handleFeedback(url);
                    bHandled = true;
                } else if (url.contains(JumpProtocol.openPageHallProtocol)) {
                    //任务大厅
                    TongJi.trackEvent("任务大厅入口");
                    RecordOperate.appendRecord("首页", false);
                    MissionHelper.getInstance().openMissionHall(MainActivity.getInstance());
                    bHandled = true;
                } else if (url.contains(JumpProtocol.openPageWalletProtocol)) {
                    TongJi.trackEvent("钱包入口");
                    RecordOperate.appendRecord("首页", false);
                    MissionHelper.getInstance().openWallet(MainActivity.getInstance());
                    bHandled = true;
                } else if (url.contains(JumpProtocol.tjProtocol)) {
                    // A tj link with unparsable parameters is still reported as handled. The id
                    // passed on is null when the query has no id key.
                    LinkedHashMap<String, String> params = UrlParamsHelper.parseQueryParams(url);
                    if (params != null) {
                        TongJi.setCurrentPage(params.get("id"));
                    }
                    bHandled = true;
                }
            }

        }
        return bHandled;
    }

    /**
     * 打开反馈中心
     */
    public static void openReportPage() {
        // Opens the same report page as the feedback protocol, but credits no integral.
        String reportUrl = buildReportUrl();
        openUrlInBrowser(reportUrl);
    }

    private static boolean handleModelJump(String url) {
        LinkedHashMap<String, String> kvs = UrlParamsHelper.parseQueryParams(url);

        // Without parameters nothing is opened, and the caller sees false.
        if (kvs == null || kvs.isEmpty()) return false;

        String templateId = kvs.get("templateId");
        String indexParam = kvs.get("index");

        // These are the values used when no index is given; both are passed to openTemplate
        // unchanged.
        int index = 11;
        int viewIndex = 0;
        try {
            if (!TextUtils.isEmpty(indexParam)) {
                // Spaces are stripped before parsing, so ' 1 2' parses as 12. If
                // PreviewCategoryMapper throws, the newly mapped index is kept but viewIndex stays
                // 0.
                index = TemplateResTypeMapper.getOriginalType(Integer.parseInt(indexParam.trim().replace(" ", "")));
                viewIndex = PreviewCategoryMapper.getViewIndex(index);
            }
        } catch (Exception e) {
            // a malformed index keeps the values reached so far
        }

        // from stays null when come_from is absent. Every 'jane_community' check below treats null
        // as a non-community source.
        String from = kvs.containsKey("come_from") ? kvs.get("come_from") : null;
        openTemplate(from, viewIndex, index, templateId);

        return true;
    }

    private static void openTemplate(final String from, final int viewIndex, final int type, String templateId) {
        // With no template id, the list opens for the resolved type without a preview.
        if (TextUtils.isEmpty(templateId)) {
            showTemplateInMain(from, type, viewIndex, null);
            return;
        }

        TemplatePreview preview = TemplateManager.getTemplateOrRelated(templateId);

        // Community sources get a dialog over a screenshot thumbnail and stay on the current page.
        // Other sources fall back to the template list.
        if (preview == null) {
            // Template not found
            if ("jane_community".equals(from)) {
                String text = ChangeLanguageHelper.getString(R.string.dialog_template_not_found);
                String btnText = ChangeLanguageHelper.getString(R.string.dialog_positive_btn);
                Bitmap bmp = ScreenCutUtils.captureThumbnailEighth(MainActivity.getInstance());
                CustomDialog.showSimple(MainActivity.getInstance(), bmp, text, btnText);
            } else {
                showTemplateInMain(from, type, viewIndex, null);
            }
            return;
        }

        // Order matters: a downloaded template goes straight to the preview, even if it would
        // count as locked.
        if (preview.isDownloaded()) {
            // Jump to template preview
            jumpToPreview(from, preview);
        } else if (TemplatePreviewHelper.isLockedPreview(preview)) {
            // Unlock style
            UnlockSharePage.show(MainActivity.getInstance(), preview, new StyleResDownLoad.SimpleCallback() {
                @Override
                public void onSuccess(TemplatePreview preview) {
                    jumpToPreview(from, preview);
                }
            });
        } else {
            // Download preview
            new StyleResDownLoad(MainActivity.getInstance(), preview, new StyleResDownLoad.SimpleCallback() {

                // The dialog is created in onStart and dismissed in onSuccess or onFailure, so
                // those two callbacks rely on onStart having run first.
                ProgressDialog dialog;

                @Override
                public void onStart(TemplatePreview preview) {
                    dialog = new ProgressDialog(MainActivity.getInstance());
                    dialog.setMessage(ChangeLanguageHelper.getString(R.string.cloudalbumconfiginit1_downloading));
                    dialog.show();
                }

                @Override
                public void onSuccess(TemplatePreview preview) {
                    dialog.dismiss();
                    dialog = null;

                    jumpToPreview(from, preview);
                }

                @Override
                public void onFailure(TemplatePreview preview) {
                    dialog.dismiss();
                    dialog = null;

                    // A failed download still lands on the template list, with the preview passed
                    // along.
                    showTemplateInMain(from, type, viewIndex, preview);
                }
            });
        }
    }

    private static void jumpToPreview(String from, TemplatePreview preview) {
        // Passes true only for links that come from 'jane_community'.
        PageStarter.start(preview, "jane_community".equals(from));
    }


    private static void showTemplateInMain(String from, int type, int index, TemplatePreview temp) {
        // Community links keep the current page stack; any other source first resets to the root
        // page. In both cases clearAllPages runs after the list is shown.
        if (!"jane_community".equals(from)) {
            MainActivity.instance.resetToRootPage();
        }
        MainActivity.instance.showTemplateList(temp, type, index);
        MainActivity.instance.clearAllPages();
    }

    /**
     * 处理问题反馈跳转
     *
     * @param url 协议地址
     */
    private static void handleFeedback(String url) {
        // The report page opens whether or not an actionId was present or credited.
        String reportUrl = buildReportUrl();
        LinkedHashMap<String, String> kvs = UrlParamsHelper.parseQueryParams(url);
        if (kvs != null) {
            String actionId = kvs.get("actionId");
            if (!TextUtils.isEmpty(actionId)) {
                UserIntegralManager.getInstance(MainActivity.instance)
                        .addIntegralForAction(actionId);
            }
        }
        openUrlInBrowser(reportUrl);
    }

    private static String buildReportUrl() {
        String query;
        String baseUrl;
        String versionName;
        String phoneName;
        String userId;
        String memory;
        String appName;
        int id;

        // Both base addresses already carry '?r=...', so buildQueryString's leading '&' joins
        // directly onto them.
        if (Configure.isDebugMode()) {
            baseUrl = "http://tw.service.example/zt/web/index.php?r=report/show/index";
        } else {
            baseUrl = "http://zt.service.example/index.php?r=report/show/index";
        }

        versionName = Configure.isDebugMode() ? "88.8.8" : ApiConfig.getInstance().getVersion();
        phoneName = Build.VERSION.RELEASE;
        // Heap limit in whole megabytes; for example, 268435456 bytes gives '256MB'.
        memory = (Runtime.getRuntime().maxMemory() / 1024 / 1024) + "MB";
        appName = ApiConfig.getInstance().getAppName();
        userId = Configure.getPocoUid();
        id = 0;
        // An empty uid sends user_id 0. A non-empty uid must be a decimal int, or Integer.valueOf
        // throws NumberFormatException.
        if (!TextUtils.isEmpty(userId)) {
            id = Integer.valueOf(userId);
        }

        // LinkedHashMap keeps the query in insertion order. Values are appended as-is, so only
        // phone_type is URL-encoded.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("client_ver", versionName);
        params.put("os_ver", phoneName);
        params.put("os_type", "android");
        params.put("phone_type", getPhoneModel());
        params.put("memory", memory);
        params.put("appname", appName);
        params.put("user_id", id);

        query = buildQueryString(params);

        return (baseUrl + query);
    }

    private static String buildQueryString(Map<String, Object> params) {
        StringBuilder builder;
        String query;

        query = "";
        if (params == null || params.isEmpty()) return query;

        builder = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Every pair, including the first, gets a leading '&'; for example, {a=1, b=2} gives
            // '&a=1&b=2'.
            builder.append("&")
                    .append(entry.getKey())
                    .append("=")
                    .append(entry.getValue());
        }

        query = builder.toString();

        return query;
    }

    private static String getPhoneModel() {
        String model;
        String deviceModel;
        String brand;

        model = Build.MODEL;
        // When the normalized fingerprint key is empty, the bare model is returned unencoded.
        // Otherwise 'model, key' is encoded, so 'Pixel 3, abc' becomes 'Pixel+3%2C+abc'. If
        // encoding throws, the bare model is kept.
        brand = PhoneTools.normalizeKey(PhoneTools.getBuildFingerprint());
        if (!TextUtils.isEmpty(brand)) {
            try {
                deviceModel = model + ", " + brand;
                model = URLEncoder.encode(deviceModel, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return model;
    }

    private static void openUserCenter() {
        MainActivity.instance.showUserMaterialPage();
    }

    /**
     * 协议跳转云相册
     */
    private static void setCloudAlbumBackground() {
        // The cloud album opens only when a stored phone value is neither empty nor the text
        // 'null'; otherwise nothing happens.
        if (!(Configure.getPocoPhone().equals("null") || TextUtils.isEmpty(Configure.getPocoPhone()))) {
            Bitmap bitmap = Utils.loadDefaultBackground(MainActivity.instance);
            BitmapDrawable background = new BitmapDrawable(bitmap);
            MainActivity.instance.showCloudAlbumMain(background);
        }
    }

    private static void openBeautyMall(Activity activity, String url) {
        try {
            // The whole protocol URL is handed to ACTION_VIEW, so an app must handle that scheme.
            // Any failure to start it is only logged.
            Uri uri = Uri.parse(url);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void openMissionInfo(Activity activity, String missionId) {
        Intent intent = new Intent(activity, MissionInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("appName", "jane");
        // All values travel in one Bundle under the 'data' extra; debug builds send the debug
        // version name.
        bundle.putString("appVersion", Configure.isDebugMode() ? Utils.getDebugVersionName(activity) : Utils.getVersionName(activity));
        bundle.putString("missionId", missionId);
        bundle.putString("userId", Configure.getPocoUid());
        bundle.putString("mission_activity_tag", "mh_external_open_info");
        intent.putExtra("data", bundle);
        activity.startActivity(intent);
    }

    /**
     * 取出协议中"="之后的地址并解码
     */
    private static String extractUrlParam(String url) {
        String result = null;
        try {
            result = UrlAssist.decodeIfHttpUrl(url.substring(url.indexOf("=") + 1, url.length()));
        } catch (Exception e) {
            // an unparsable protocol yields null
        }
        return result;
    }

    private static void openExternalWebAndReward(String url) {
        openUrlInBrowser(url);
        // The integral is credited even when url is empty and no browser opens.
        UserIntegralManager.getInstance(MainActivity.instance)
                .addIntegral(UserIntegralManager.IncomeActionId.WatchAD, "jianpin", url);
    }

    private static void openUrlInBrowser(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (!Utils.hasBrowser(MainActivity.instance)) {
                Toast.makeText(MainActivity.instance, ChangeLanguageHelper.getString(R.string.common_no_browser), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // FLAG_ACTIVITY_NEW_TASK starts the browser in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MainActivity.instance.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void openInsideWeb(String url) {
        if (!TextUtils.isEmpty(url)) {
            // URLs containing "/m.php" open with mode 1 and all others with 0. Both go through
            // PhoneTools.replaceTrackingFields.
            if (url.contains("/m.php")) {
                String webUrl = PhoneTools.replaceTrackingFields(url);
                MainActivity.instance.showBrowser(webUrl, 1);
            } else {
                String webUrl = PhoneTools.replaceTrackingFields(url);
                MainActivity.instance.showBrowser(webUrl, 0);
            }
        }
    }

    /**
     * These strings are matched with contains, not equality, so each one only needs to appear
     * somewhere in the URL, and the two openPage entries are told apart by their query text.
     */
    public interface JumpProtocol {
        String externalWebProtocol = "jane://action_externalWeb";
        String insideWebProtocol = "jane://action_insideWeb";
        String courseProtocol = "jane://action_course";
        String openPageHallProtocol = "jane://action_openPage/?misssionHall=hall";
        String openPageWalletProtocol = "jane://action_openPage/?missionHall=wallet";
        String beautyMallProtocol = "beautymallforjane://";
        String missionHallProtocol = "missionhallforjane://";
        String appStoreVipUrl = "http://zt.service.example/index.php?r=wap/jane/appstore_vip/default/index";
        String cloudAlbumProtocol = "jane://action_cloudAlbum/";
        String userCenterProtocol = "jane://action_userCenter/";
        String feedbackProtocol = "jane://action_feedback/";
        String tjProtocol = "jane://action_tj/?";
        String modelProtocol = "jane://action_model/?";
    }

}
