/*
 * Holds the app's settings and account state in one static ConfigInfo object and persists it as
 * XML in config.xml inside the app's private "config" directory. loadConfig streams that file with
 * an XmlPullParser and sends each child element to a ConfigInfo field, choosing the field by the
 * most recent group element. It then decides whether to clear the web cache and finally calls
 * ConfigIni.loadConfig. saveConfig rebuilds the whole document from the current fields and
 * overwrites the file in one write. Between those two calls, the static accessors read and write
 * the shared object, so changes exist only in memory until the next saveConfig.
 */
package com.garnefen.circle;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Xml;

import cn.garmevio.utils.JniUtils;

import com.velrivex.common.photopicker.ImageStore;
import com.velrivex.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Every member is static, so all callers in the process share a single configInfo and appVer; the
 * setters below change that shared object directly.
 */
public class Configure
{
    /**
     * Instances carry no state of their own; nothing here depends on creating one.
     */
    public Configure()
    {
    }

    /**
     * loadConfig and saveConfig both join this name with the private config directory, so they
     * read and write the same path; renaming it leaves any earlier file unread.
     */
    protected static final String CONFIG_FILE_NAME = "config.xml";

    protected static String reservedText;

    /**
     * When config.xml is missing, configInfo keeps whatever it already holds, and the version
     * check and ConfigIni.loadConfig still run. Parser errors, I/O errors and non-numeric UiId or
     * longShareTime text propagate as exceptions. They skip the cache check and
     * ConfigIni.loadConfig, and any fields assigned before the failure stay changed.
     */
    public static void loadConfig(Context context) throws Exception
    {
        // Stays "" unless an app_ver element is read, and an empty value turns the version
        // comparison at the end into a first-run-only test.
        String appver = "";
        // Context.getDir creates the directory when it does not exist yet, so the path is usable
        // by both load and save.
        String rootpath = context.getDir("config", Context.MODE_PRIVATE).getAbsolutePath();

        File file = new File(rootpath, CONFIG_FILE_NAME);
        if (file.exists()) {
            FileInputStream fin = new FileInputStream(file);
            // The reader decodes with the platform default charset, matching saveConfig, which
            // encodes with String.getBytes() and no explicit charset.
            InputStreamReader inputReader = new InputStreamReader(fin);
            // The finally block closes the reader and stream even when parsing or a number
            // conversion throws midway.
            try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputReader);
            // The first event is START_DOCUMENT, which the switch ignores before the loop
            // advances.
            int eventType = parser.getEventType();
            // Remembers the most recent group element seen. END_TAG events never reset it, so
            // routing depends on every leaf element sitting inside its group, as saveConfig writes
            // them. The root element "config" matches no group and leaves it "".
            String tagName = "";
            String type, strText;
            // Walks every parser event; only START_TAG does any work, so text, end tags and
            // unknown elements are stepped over by parser.next() below.
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        // The element name is used twice: to detect a group change and to select a
                        // field inside the current group.
                        type = parser.getName();
                        // Only these six names switch the group. Because the same name then
                        // reaches the group checks below, the group's own start tag must be kept
                        // away from nextText, which is what the "! type.equals(tagName)" tests
                        // further down do.
                        if(type.equals("login_info"))
                            tagName = type;
                        else if(type.equals("app_info"))
                            tagName = type;
                        else if(type.equals("effect_infos"))
                            tagName = type;
                        else if(type.equals("weibo_info"))
                            tagName = type;
                        else if(type.equals("tencent_info"))
                            tagName = type;
                        else if(type.equals("im_info"))
                            tagName = type;
                        // nextText is called only for a recognised name, so an unknown child of
                        // login_info is skipped without consuming its text. After nextText the
                        // parser sits on that element's END_TAG, and the parser.next() at the
                        // bottom moves past it.
                        if(tagName.equals("login_info")) {
                            if(type.equals("uid")) {
                                configInfo.strUid = parser.nextText();
                                // saveConfig writes uid through JniUtils.encryptStr, so reading it
                                // back here depends on JniUtils.decryptStr reversing that call.
                                configInfo.strUid = JniUtils.decryptStr(configInfo.strUid);
                            } else if(type.equals("psw")) {
                                // psw is written with xmlText rather than CDATA; nextText returns
                                // the entity-decoded text, so a value such as "a&b" saved as
                                // "a&amp;b" comes back as "a&b".
                                configInfo.strPsw = parser.nextText();
                            } else if(type.equals("zone_num")) {
                                configInfo.strZoneNum = parser.nextText();
                            } else if(type.equals("user_role")) {
                                configInfo.strUserRole = parser.nextText();
                            } else if(type.equals("attach")) {
                                configInfo.strAttach = parser.nextText();
                            } else if(type.equals("choiceness_list")) {
                                configInfo.strChoicenessList = parser.nextText();
                            } else if(type.equals("circle_notice")) {
                                configInfo.strCircleNotice = parser.nextText();
                            } else if(type.equals("system_notice")) {
                                configInfo.strSystemNotice = parser.nextText();
                            } else if(type.equals("hello_notice")) {
                                configInfo.strHelloNotice = parser.nextText();
                            } else if(type.equals("last_quan_notify_readed_id")) {
                                configInfo.strLastQuanNotifyReadedId = parser.nextText();
                            } else if(type.equals("last_opus_notify_readed_id")) {
                                configInfo.strLastOpusNotifyReadedId = parser.nextText();
                            } else if(type.equals("last_vistor_notify_readed_id")) {
                                configInfo.strLastVistorNotifyReadedId = parser.nextText();
                            } else if(type.equals("main_page")) {
                                configInfo.strMainPage = parser.nextText();
                            } else if(type.equals("circle_page_count")) {
                                configInfo.strCirclePageCount = parser.nextText();
                            } else if(type.equals("login_phone")) {
                                configInfo.strLoginPhone = parser.nextText();
                            } else if(type.equals("nick")) {
                                configInfo.strNick = parser.nextText();
                            } else if(type.equals("strKOL")) {
                                configInfo.strKOL = parser.nextText();
                            } else if(type.equals("icon")) {
                                configInfo.strIcon = parser.nextText();
                            } else if(type.equals("logintarget")) {
                                configInfo.strLoginTarget = parser.nextText();
                            } else if(type.equals("token")) {
                                configInfo.strToken = parser.nextText();
                            } else if(type.equals("token_expirein")) {
                                configInfo.strTokenExpireIn = parser.nextText();
                            } else if(type.equals("refresh_token")) {
                                configInfo.strRefreshToken = parser.nextText();
                            } else if(type.equals("location_id")) {
                                configInfo.strLocationId = parser.nextText();
                            } else if(type.equals("location_name")) {
                                configInfo.strLocationName = parser.nextText();
                            } else if(type.equals("strMergeUser")) {
                                configInfo.strMergeUser = parser.nextText();
                            } else if(type.equals("strSex")) {
                                configInfo.strSex = parser.nextText();
                            } else if(type.equals("strBirthdayYear")) {
                                configInfo.strBirthdayYear = parser.nextText();
                            } else if(type.equals("strBirthdayMouth")) {
                                configInfo.strBirthdayMouth = parser.nextText();
                            } else if(type.equals("strBirthdayDay")) {
                                configInfo.strBirthdayDay = parser.nextText();
                            } else if(type.equals("strModifyUserInfoTime")){
                                configInfo.strModifyUserInfoTime = parser.nextText();
                            }
                        }
                        // Unlike login_info, this group reads the text before matching the name,
                        // so every child here is consumed, known or not. The name test keeps
                        // nextText off the tencent_info start tag itself, where the following
                        // child start tag would make nextText throw.
                        if(tagName.equals("tencent_info") && ! type.equals(tagName)) {
                            strText = parser.nextText();
                            if(type.equals("user_sig"))
                                configInfo.strUserSig = strText;
                            else if(type.equals("app_id"))
                                configInfo.strAppId = strText;
                            else if(type.equals("account_type"))
                                configInfo.strAccountType = strText;
                            else if(type.equals("app_id_3rd"))
                                configInfo.strAppId3rd = strText;
                        }
                        // im_info carries one field; any other child element is read and then
                        // discarded.
                        if(tagName.equals("im_info") && ! type.equals(tagName)) {
                            strText = parser.nextText();
                            if(type.equals("im_token_all"))
                                configInfo.strImTokenAll = strText;
                        }
                        // app_info booleans are stored as text, and most of them are true only for
                        // exactly "1". UiId and longShareTime go through Integer.valueOf and
                        // Long.valueOf, so empty or non-numeric text there throws and ends
                        // loadConfig. Either strisUseJane or bolisUseJane sets the same flag,
                        // while saveConfig writes only bolisUseJane. app_ver goes to the local
                        // appver rather than to configInfo.
                        if(tagName.equals("app_info") && ! type.equals(tagName)) {
                            strText = parser.nextText();
                            // first_run is the inverse case: any text other than "0" means true.
                            // saveConfig always writes 0, so after one save every later load reads
                            // false.
                            if(type.equals("first_run"))
                                configInfo.bolFirstRun = !strText.equals("0");
                            else if(type.equals("debug_mode"))
                                configInfo.bolDebugMode = strText.equals("1");
                            else if(type.equals("im_filter_ids"))
                                configInfo.strImFilterIds = strText;
                            else if(type.equals("thirdparty_stat"))
                                configInfo.bolThirdPartyStat = strText.equals("1");
                            else if(type.equals("homeHotIconDisplay"))
                                configInfo.bolHomeHotIconDisplay = strText.equals("1");
                            else if(type.equals("third_party_login"))
                                configInfo.bolThirdPartyLogin = strText.equals("1");
                            else if(type.equals("strShowhomeTopBar"))
                                configInfo.strShowhomeTopBar = strText;
                            else if(type.equals("strRegisterTime"))
                                configInfo.strRegisterTime = strText;
                            else if(type.equals("strShowautoRedrawTimetime"))
                                configInfo.strShowautoRedrawTimetime = strText;
                            else if(type.equals("strShowautoRedrawTimetype"))
                                configInfo.strShowautoRedrawTimetype = strText;
                            else if(type.equals("strbase_api_wifi"))
                                configInfo.strBaseApiWifi = strText;
                            else if(type.equals("strbase_api"))
                                configInfo.strBaseApi = strText;
                            else if(type.equals("strsend_api_wifi"))
                                configInfo.strSendApiWifi = strText;
                            else if(type.equals("strsend_api"))
                                configInfo.strSendApi = strText;
                            else if(type.equals("stron_api_wifi"))
                                configInfo.strOnApiWifi = strText;
                            else if(type.equals("stron_api"))
                                configInfo.strOnApi = strText;
                            else if(type.equals("stroff_api_wifi"))
                                configInfo.strOffApiWifi = strText;
                            else if(type.equals("stroff_api"))
                                configInfo.strOffApi = strText;
                            else if(type.equals("strnonwifi"))
                                configInfo.strNonWifi = strText;
                            else if(type.equals("strwifi"))
                                configInfo.strWifi = strText;
                            else if(type.equals("strBtitle"))
                                configInfo.strBtitle = strText;
                            else if(type.equals("strBtext"))
                                configInfo.strBtext = strText;
                            else if(type.equals("strJiFen"))
                                configInfo.strJiFen = strText;
                            else if(type.equals("strBcancel"))
                                configInfo.strBcancel = strText;
                            else if(type.equals("strBsubmit"))
                                configInfo.strBsubmit = strText;
                            else if(type.equals("strisUse"))
                                configInfo.strIsUse = strText;
                            else if(type.equals("strisUseJane") || type.equals("bolisUseJane"))
                                configInfo.bolIsUseJane = "1".equals(strText);
                            else if(type.equals("strtipsText"))
                                configInfo.strTipsText = strText;
                            else if(type.equals("UiId"))
                                configInfo.uiId = Integer.valueOf(strText);
                            else if(type.equals("upload_image_url"))
                                configInfo.strUploadImageUrl = strText;
                            else if(type.equals("upload_file_url"))
                                configInfo.strUploadFileUrl = strText;
                            else if(type.equals("upload_user_icon_url"))
                                configInfo.strUploadUserIconUrl = strText;
                            else if(type.equals("upload_user_icon_url_wifi"))
                                configInfo.strUploadUserIconUrlWifi = strText;
                            else if(type.equals("longShareTime"))
                                configInfo.longShareTime = Long.valueOf(strText);
                            else if(type.equals("strShowTagTips"))
                                configInfo.strShowTagTips = strText;
                            else if(type.equals("is_has_popuped"))
                                configInfo.bolHasPopuped = strText.equals("1");
                            else if(type.equals("strFillInPageStep"))
                                configInfo.strFillInPageStep = strText;
                            else if(type.equals("strLoginType"))
                                configInfo.strLoginType = strText;
                            else if(type.equals("debug_cacheonoff"))
                                configInfo.bolDebugCacheOnOff = strText.equals("1");
                            else if(type.equals("debug_appver"))
                                configInfo.bolDebugAppVer = strText.equals("1");
                            else if(type.equals("msgsound"))
                                configInfo.bolMsgSound = strText.equals("1");
                            else if(type.equals("msgvibrate"))
                            {
                                // Same "1"-only rule as msgsound; saveConfig writes both from
                                // booleans as 1 or 0, so a save followed by a load keeps them
                                // unchanged.
                                configInfo.bolMsgVibrate = strText.equals("1");
                            }
                            else if(type.equals("debugurl"))
                                configInfo.strDebugUrl = strText;
                            else if(type.equals("homeurl"))
                                configInfo.strHomeUrl = strText;
                            else if(type.equals("homeurlwifi"))
                                configInfo.strHomeUrlWifi = strText;
                            else if(type.equals("dontupdatever"))
                                configInfo.strDontUpdateVer = strText;
                            else if(type.equals("helpflags"))
                                configInfo.followText = strText;
                            else if(type.equals("savepath"))
                                configInfo.strSavePath = strText;
                            else if(type.equals("mainfolder"))
                                configInfo.strMainFolder = strText;
                            else if (type.equals("show_findpage"))
                                configInfo.bolShowFindPage = strText.equals("1");
                            else if (type.equals("api_environment"))
                                configInfo.strApiEnvironment = strText;
                            else if(type.equals("app_ver"))
                                appver = strText;
                        }

                        // weibo_info values are copied verbatim. Several tag names here carry a
                        // "2" suffix or a capital T, and these must match the names saveConfig
                        // writes exactly, or the field silently stays at its previous value.
                        if(tagName.equals("weibo_info") && ! type.equals(tagName))
                        {
                            // An empty element such as <qq_token></qq_token> gives "" from
                            // nextText, so cleared fields reload as "" rather than null.
                            strText = parser.nextText();
                            if(type.equals("qq_token"))
                                configInfo.strQqToken = strText;
                            else if(type.equals("qq_tokensecret"))
                                configInfo.strQqTokenSecret = strText;
                            else if(type.equals("qq_username"))
                                configInfo.strQqUsername = strText;
                            else if(type.equals("qq_usernick"))
                                configInfo.strQqUsernick = strText;
                            else if(type.equals("sina_token2"))
                                configInfo.strSinaToken = strText;
                            else if(type.equals("sina_tokensecret2"))
                                configInfo.strSinaTokenSecret = strText;
                            else if(type.equals("sina_username2"))
                                configInfo.strSinaUsername = strText;
                            else if(type.equals("sina_usernick2"))
                                configInfo.strSinaUsernick = strText;
                            else if(type.equals("poco_account"))
                                configInfo.strPocoAccount = strText;
                            else if(type.equals("sina_id2"))
                                configInfo.strSinaId = strText;
                            else if(type.equals("sina_savetime"))
                                configInfo.strSinaSaveTime = strText;
                            else if(type.equals("sina_refreshtoken"))
                                configInfo.strSinaRefreshToken = strText;
                            else if(type.equals("sina_expiresin"))
                                configInfo.strSinaExpiresIn = strText;
                            else if(type.equals("sina_useraccount"))
                                configInfo.strSinaUserAccount = strText;
                            else if(type.equals("sina_userpassword"))
                                configInfo.strSinaUserPassword = strText;
                            else if(type.equals("sina_profileimageurl"))
                                configInfo.strSinaProfileImageUrl = strText;
                            else if(type.equals("qzone_accesstoken"))
                                configInfo.strQzoneAccessToken = strText;
                            else if(type.equals("qzone_expiresin"))
                                configInfo.strQzoneExpiresIn = strText;
                            else if(type.equals("qzone_openid"))
                                configInfo.strQzoneOpenId = strText;
                            else if(type.equals("qzone_savetime"))
                                configInfo.strQzoneSaveTime = strText;
                            else if(type.equals("qzone_nickname"))
                                configInfo.strQzoneNickname = strText;
                            else if(type.equals("facebook_accesstoken"))
                                configInfo.strFacebookAccessToken = strText;
                            else if(type.equals("facebook_expiresin"))
                                configInfo.strFacebookExpiresIn = strText;
                            else if(type.equals("facebook_userid"))
                                configInfo.strFacebookUserId = strText;
                            else if(type.equals("facebook_savetime"))
                                configInfo.strFacebookSaveTime = strText;
                            else if(type.equals("facebook_nickname"))
                                configInfo.strFacebookNickname = strText;
                            else if(type.equals("Twitter_token"))
                                configInfo.strTwitterToken = strText;
                            else if(type.equals("Twitter_tokensecret"))
                                configInfo.strTwitterTokenSecret = strText;
                            else if(type.equals("Twitter_username"))
                                configInfo.strTwitterUsername = strText;
                            else if(type.equals("Twitter_id"))
                                configInfo.strTwitterId = strText;
                        }
                        // Leaves only the switch; the loop continues with the next event.
                        break;
                }
                // After a nextText call the current event is the child's END_TAG, so this moves on
                // to whatever follows that element.
                eventType = parser.next();
            }
            } finally {
            // Closing the InputStreamReader also closes the FileInputStream beneath it, so the
            // second close adds nothing.
            inputReader.close();
            fin.close();
            }
        }
        // Records the version name found in the file, or "" when there was none or no file, for
        // later reads of appVer.
        appVer = appver;
        // The web cache is cleared when isFirstRun() is true, or when the file named a version
        // that differs from Utils.getVersionName. For example, a file saved by an older build is
        // read by a newer one and the names differ, so the cache is cleared. With a file that has
        // no app_ver element, only the first-run test applies.
        if(isFirstRun() || (appver.length() > 0 && ! appver.equals(Utils.getVersionName(context))))
            Utils.clearWebCache();

        // Runs last, on every path that reaches here, including when config.xml does not exist.
        ConfigIni.loadConfig(context);
    }

    /**
     * Builds the whole document in memory, then overwrites config.xml. Returns true only when the
     * write, flush and close all succeed, and false when context is null or any exception is
     * caught. Free-form text goes through xmlCData inside CDATA sections and the other values
     * through xmlText. loadConfig's nextText accepts both forms.
     */
    public static boolean saveConfig(Context context)
    {
        boolean ret = false;
        StringBuffer buffer = new StringBuffer();
        buffer.append("<config>\n");
        PLog.println("********** encryptStr mConfigInfo.strUid = " + JniUtils.encryptStr(configInfo.strUid));
        buffer.append("\t<login_info>\n");
        // The element names written here must match the names loadConfig tests for, character for
        // character, or the value is written but never read back.
        buffer.append("\t\t<nick><![CDATA[" + xmlCData(configInfo.strNick) + "]]></nick>\n");
        buffer.append("\t\t<strKOL><![CDATA[" + xmlCData(configInfo.strKOL) + "]]></strKOL>\n");
        buffer.append("\t\t<icon><![CDATA[" + xmlCData(configInfo.strIcon) + "]]></icon>\n");
        buffer.append("\t\t<logintarget><![CDATA[" + xmlCData(configInfo.strLoginTarget) + "]]></logintarget>\n");
        buffer.append("\t\t<login_phone><![CDATA[" + xmlCData(configInfo.strLoginPhone) + "]]></login_phone>\n");
        buffer.append("\t\t<token><![CDATA[" + xmlCData(configInfo.strToken) + "]]></token>\n");
        buffer.append("\t\t<token_expirein><![CDATA[" + xmlCData(configInfo.strTokenExpireIn) + "]]></token_expirein>\n");
        buffer.append("\t\t<refresh_token><![CDATA[" + xmlCData(configInfo.strRefreshToken) + "]]></refresh_token>\n");
        buffer.append("\t\t<location_id><![CDATA[" + xmlCData(configInfo.strLocationId) + "]]></location_id>\n");
        buffer.append("\t\t<location_name><![CDATA[" + xmlCData(configInfo.strLocationName) + "]]></location_name>\n");
        // uid is encrypted before escaping, and loadConfig decrypts after reading, so configInfo
        // always holds the unencrypted form in memory.
        buffer.append("\t\t<uid><![CDATA[" + xmlCData(JniUtils.encryptStr(configInfo.strUid)) + "]]></uid>\n");
        buffer.append("\t\t<psw>" + xmlText(configInfo.strPsw) + "</psw>\n");
        buffer.append("\t\t<zone_num>" + xmlText(configInfo.strZoneNum) + "</zone_num>\n");
        buffer.append("\t\t<user_role>" + xmlText(configInfo.strUserRole) + "</user_role>\n");
        buffer.append("\t\t<attach><![CDATA[" + xmlCData(configInfo.strAttach) + "]]></attach>\n");
        buffer.append("\t\t<choiceness_list><![CDATA[" + xmlCData(configInfo.strChoicenessList) + "]]></choiceness_list>\n");
        buffer.append("\t\t<main_page>" + xmlText(configInfo.strMainPage) + "</main_page>\n");
        buffer.append("\t\t<circle_page_count>" + xmlText(configInfo.strCirclePageCount) + "</circle_page_count>\n");
        buffer.append("\t\t<circle_notice><![CDATA[" + xmlCData(configInfo.strCircleNotice) + "]]></circle_notice>\n");
        buffer.append("\t\t<system_notice><![CDATA[" + xmlCData(configInfo.strSystemNotice) + "]]></system_notice>\n");
        buffer.append("\t\t<hello_notice><![CDATA[" + xmlCData(configInfo.strHelloNotice) + "]]></hello_notice>\n");
        buffer.append("\t\t<last_quan_notify_readed_id><![CDATA[" + xmlCData(configInfo.strLastQuanNotifyReadedId) + "]]></last_quan_notify_readed_id>\n");
        buffer.append("\t\t<last_opus_notify_readed_id><![CDATA[" + xmlCData(configInfo.strLastOpusNotifyReadedId) + "]]></last_opus_notify_readed_id>\n");
        buffer.append("\t\t<last_vistor_notify_readed_id><![CDATA[" + xmlCData(configInfo.strLastVistorNotifyReadedId) + "]]></last_vistor_notify_readed_id>\n");
        buffer.append("\t\t<strMergeUser><![CDATA[" + xmlCData(configInfo.strMergeUser) + "]]></strMergeUser>\n");
        buffer.append("\t\t<strSex><![CDATA[" + xmlCData(configInfo.strSex) + "]]></strSex>\n");
        buffer.append("\t\t<strBirthdayYear><![CDATA[" + xmlCData(configInfo.strBirthdayYear) + "]]></strBirthdayYear>\n");
        buffer.append("\t\t<strBirthdayMouth><![CDATA[" + xmlCData(configInfo.strBirthdayMouth) + "]]></strBirthdayMouth>\n");
        buffer.append("\t\t<strBirthdayDay><![CDATA[" + xmlCData(configInfo.strBirthdayDay) + "]]></strBirthdayDay>\n");
        buffer.append("\t\t<strModifyUserInfoTime><![CDATA[" + xmlCData(configInfo.strModifyUserInfoTime) + "]]></strModifyUserInfoTime>\n");
        buffer.append("\t</login_info>\n");

        // 腾讯即时通信相关设置
        buffer.append("\t<tencent_info>\n");
        buffer.append("\t\t<user_sig><![CDATA[" + xmlCData(configInfo.strUserSig) + "]]></user_sig>\n");
        buffer.append("\t\t<app_id><![CDATA[" + xmlCData(configInfo.strAppId) + "]]></app_id>\n");
        buffer.append("\t\t<account_type><![CDATA[" + xmlCData(configInfo.strAccountType) + "]]></account_type>\n");
        buffer.append("\t\t<app_id_3rd><![CDATA[" + xmlCData(configInfo.strAppId3rd) + "]]></app_id_3rd>\n");
        buffer.append("\t</tencent_info>\n");

        buffer.append("\t<im_info>\n");
        buffer.append("\t\t<im_token_all><![CDATA[" + xmlCData(configInfo.strImTokenAll) + "]]></im_token_all>\n");
        buffer.append("\t</im_info>\n");

        buffer.append("\t<app_info>\n");
        // Always 0, so the next loadConfig sets bolFirstRun to false, and isFirstRun no longer
        // triggers the cache clear.
        buffer.append("\t\t<first_run>0</first_run>\n");
        // Stores the running app's version name, which the next loadConfig compares against the
        // running version to decide whether to clear the web cache.
        buffer.append("\t\t<app_ver>" + xmlText(Utils.getVersionName(context)) + "</app_ver>\n");

        // Booleans become "1" or "0", matching loadConfig's equals("1") tests.
        buffer.append("\t\t<debug_mode>" + (configInfo.bolDebugMode ? "1" : "0") + "</debug_mode>\n");
        buffer.append("\t\t<debug_appver>" + (configInfo.bolDebugAppVer ? "1" : "0") + "</debug_appver>\n");
        buffer.append("\t\t<debug_cacheonoff>" + (configInfo.bolDebugCacheOnOff ? "1" : "0") + "</debug_cacheonoff>\n");
        buffer.append("\t\t<msgsound>" + (configInfo.bolMsgSound ? "1" : "0") + "</msgsound>\n");
        buffer.append("\t\t<msgvibrate>" + (configInfo.bolMsgVibrate?"1":"0") + "</msgvibrate>\n");
        buffer.append("\t\t<dontupdatever>" + xmlText(configInfo.strDontUpdateVer) + "</dontupdatever>\n");
        buffer.append("\t\t<helpflags>" + xmlText(configInfo.followText) + "</helpflags>\n");
        buffer.append("\t\t<savepath>" + xmlText(configInfo.strSavePath) + "</savepath>\n");
        buffer.append("\t\t<mainfolder>" + xmlText(configInfo.strMainFolder) + "</mainfolder>\n");

        buffer.append("\t\t<debugurl>" + xmlText(configInfo.strDebugUrl) + "</debugurl>\n");
        buffer.append("\t\t<homeurl>" + xmlText(configInfo.strHomeUrl) + "</homeurl>\n");
        buffer.append("\t\t<homeurlwifi>" + xmlText(configInfo.strHomeUrlWifi) + "</homeurlwifi>\n");
        buffer.append("\t\t<thirdparty_stat>" + (configInfo.bolThirdPartyStat?"1":"0") + "</thirdparty_stat>\n");
        buffer.append("\t\t<homeHotIconDisplay>" + (configInfo.bolHomeHotIconDisplay?"1":"0") + "</homeHotIconDisplay>\n");
        buffer.append("\t\t<show_findpage>" + (configInfo.bolShowFindPage?"1":"0") + "</show_findpage>\n");
        buffer.append("\t\t<api_environment>" + xmlText(configInfo.strApiEnvironment) + "</api_environment>\n");

        buffer.append("\t\t<third_party_login>" + (configInfo.bolThirdPartyLogin?"1":"0") + "</third_party_login>\n");

        buffer.append("\t\t<strShowhomeTopBar>" + xmlText(configInfo.strShowhomeTopBar) + "</strShowhomeTopBar>\n");
        buffer.append("\t\t<strShowautoRedrawTimetime>" + xmlText(configInfo.strShowautoRedrawTimetime) + "</strShowautoRedrawTimetime>\n");
        buffer.append("\t\t<strShowautoRedrawTimetype>" + xmlText(configInfo.strShowautoRedrawTimetype) + "</strShowautoRedrawTimetype>\n" );
        buffer.append("\t\t<strFillInPageStep>" + xmlText(configInfo.strFillInPageStep) + "</strFillInPageStep>\n");
        buffer.append("\t\t<strLoginType>" + xmlText(configInfo.strLoginType) + "</strLoginType>\n");
        buffer.append("\t\t<strRegisterTime>" + xmlText(configInfo.strRegisterTime) + "</strRegisterTime>\n");
        buffer.append("\t\t<strbase_api_wifi>" + xmlText(configInfo.strBaseApiWifi) + "</strbase_api_wifi>\n");
        buffer.append("\t\t<strbase_api>" + xmlText(configInfo.strBaseApi) + "</strbase_api>\n");
        buffer.append("\t\t<strsend_api_wifi>" + xmlText(configInfo.strSendApiWifi) + "</strsend_api_wifi>\n");
        buffer.append("\t\t<strsend_api>" + xmlText(configInfo.strSendApi) + "</strsend_api>\n");
        buffer.append("\t\t<stron_api_wifi>" + xmlText(configInfo.strOnApiWifi) + "</stron_api_wifi>\n");
        buffer.append("\t\t<stron_api>" + xmlText(configInfo.strOnApi) + "</stron_api>\n");
        buffer.append("\t\t<stroff_api_wifi>" + xmlText(configInfo.strOffApiWifi) + "</stroff_api_wifi>\n");
        buffer.append("\t\t<stroff_api>" + xmlText(configInfo.strOffApi) + "</stroff_api>\n");
        buffer.append("\t\t<strnonwifi>" + xmlText(configInfo.strNonWifi) + "</strnonwifi>\n");

        buffer.append("\t\t<strwifi>" + xmlText(configInfo.strWifi) + "</strwifi>\n");
        buffer.append("\t\t<strBtitle>" + xmlText(configInfo.strBtitle) + "</strBtitle>\n");
        buffer.append("\t\t<strBtext>" + xmlText(configInfo.strBtext) + "</strBtext>\n");
        buffer.append("\t\t<strBcancel>" + xmlText(configInfo.strBcancel) + "</strBcancel>\n");
        buffer.append("\t\t<strBsubmit>" + xmlText(configInfo.strBsubmit) + "</strBsubmit>\n");
        buffer.append("\t\t<strisUse>" + xmlText(configInfo.strIsUse) + "</strisUse>\n");
        buffer.append("\t\t<strtipsText>" + xmlText(configInfo.strTipsText) + "</strtipsText>\n");
        // The int and long values are concatenated without escaping; their decimal text, including
        // a leading minus sign, contains no markup characters and parses back through valueOf.
        buffer.append("\t\t<UiId>" + configInfo.uiId + "</UiId>\n");
        buffer.append("\t\t<longShareTime>" + configInfo.longShareTime + "</longShareTime>\n");
        buffer.append("\t\t<strShowTagTips>" + xmlText(configInfo.strShowTagTips) + "</strShowTagTips>\n");
        buffer.append("\t\t<is_has_popuped>" + (configInfo.bolHasPopuped ? "1" : "0") + "</is_has_popuped>\n");

        buffer.append("\t\t<upload_image_url>" + xmlText(configInfo.strUploadImageUrl) + "</upload_image_url>\n");
        buffer.append("\t\t<upload_file_url>" + xmlText(configInfo.strUploadFileUrl) + "</upload_file_url>\n");
        buffer.append("\t\t<upload_user_icon_url>" + xmlText(configInfo.strUploadUserIconUrl) + "</upload_user_icon_url>\n");
        buffer.append("\t\t<upload_user_icon_url_wifi>" + xmlText(configInfo.strUploadUserIconUrlWifi) + "</upload_user_icon_url_wifi>\n");
        // The int 1 or 0 concatenates to the same text as "1" or "0", which loadConfig reads with
        // "1".equals.
        buffer.append("\t\t<bolisUseJane>" + (configInfo.bolIsUseJane ? 1 : 0) + "</bolisUseJane>\n");
        buffer.append("\t\t<strJiFen>" + xmlText(configInfo.strJiFen) + "</strJiFen>\n");

        // Holds the comma-joined list produced by setImFilterIds.
        buffer.append("\t\t<im_filter_ids><![CDATA[" + xmlCData(configInfo.strImFilterIds) + "]]></im_filter_ids>\n");
        buffer.append("\t</app_info>\n");

        buffer.append("\t<weibo_info>\n");

        buffer.append("\t\t<qq_token>" + xmlText(configInfo.strQqToken) + "</qq_token>\n");
        buffer.append("\t\t<qq_tokensecret>" + xmlText(configInfo.strQqTokenSecret) + "</qq_tokensecret>\n");
        buffer.append("\t\t<qq_username>" + xmlText(configInfo.strQqUsername) + "</qq_username>\n");
        buffer.append("\t\t<qq_usernick>" + xmlText(configInfo.strQqUsernick) + "</qq_usernick>\n");

        buffer.append("\t\t<sina_token2>" + xmlText(configInfo.strSinaToken) + "</sina_token2>\n");
        buffer.append("\t\t<sina_tokensecret2>" + xmlText(configInfo.strSinaTokenSecret) + "</sina_tokensecret2>\n");
        buffer.append("\t\t<sina_id2>" + xmlText(configInfo.strSinaId) + "</sina_id2>\n");
        buffer.append("\t\t<sina_savetime>" + xmlText(configInfo.strSinaSaveTime) + "</sina_savetime>\n");
        buffer.append("\t\t<sina_username2>" + xmlText(configInfo.strSinaUsername) + "</sina_username2>\n");
        buffer.append("\t\t<sina_usernick2>" + xmlText(configInfo.strSinaUsernick) + "</sina_usernick2>\n");
        buffer.append("\t\t<sina_refreshtoken>" + xmlText(configInfo.strSinaRefreshToken) + "</sina_refreshtoken>\n");
        buffer.append("\t\t<sina_expiresin>" + xmlText(configInfo.strSinaExpiresIn) + "</sina_expiresin>\n");
        buffer.append("\t\t<sina_useraccount>" + xmlText(configInfo.strSinaUserAccount) + "</sina_useraccount>\n");
        buffer.append("\t\t<sina_userpassword>" + xmlText(configInfo.strSinaUserPassword) + "</sina_userpassword>\n");
        buffer.append("\t\t<sina_profileimageurl>" + xmlText(configInfo.strSinaProfileImageUrl) + "</sina_profileimageurl>\n");

        buffer.append("\t\t<poco_account>" + xmlText(configInfo.strPocoAccount) + "</poco_account>\n");

        buffer.append("\t\t<qzone_accesstoken>" + xmlText(configInfo.strQzoneAccessToken) + "</qzone_accesstoken>\n");
        buffer.append("\t\t<qzone_expiresin>" + xmlText(configInfo.strQzoneExpiresIn) + "</qzone_expiresin>\n");
        buffer.append("\t\t<qzone_openid>" + xmlText(configInfo.strQzoneOpenId) + "</qzone_openid>\n");
        buffer.append("\t\t<qzone_savetime>" + xmlText(configInfo.strQzoneSaveTime) + "</qzone_savetime>\n");
        buffer.append("\t\t<qzone_nickname>" + xmlText(configInfo.strQzoneNickname) + "</qzone_nickname>\n");

        buffer.append("\t\t<facebook_accesstoken>" + xmlText(configInfo.strFacebookAccessToken) + "</facebook_accesstoken>\n");
        buffer.append("\t\t<facebook_expiresin>" + xmlText(configInfo.strFacebookExpiresIn) + "</facebook_expiresin>\n");
        buffer.append("\t\t<facebook_userid>" + xmlText(configInfo.strFacebookUserId) + "</facebook_userid>\n");
        buffer.append("\t\t<facebook_savetime>" + xmlText(configInfo.strFacebookSaveTime) + "</facebook_savetime>\n");
        buffer.append("\t\t<facebook_nickname>" + xmlText(configInfo.strFacebookNickname) + "</facebook_nickname>\n");

        buffer.append("\t\t<Twitter_token>" + xmlText(configInfo.strTwitterToken) + "</Twitter_token>\n");
        buffer.append("\t\t<Twitter_tokensecret>" + xmlText(configInfo.strTwitterTokenSecret) + "</Twitter_tokensecret>\n");
        buffer.append("\t\t<Twitter_username>" + xmlText(configInfo.strTwitterUsername) + "</Twitter_username>\n");
        buffer.append("\t\t<Twitter_id>" + xmlText(configInfo.strTwitterId) + "</Twitter_id>\n");

        buffer.append("\t</weibo_info>\n");
        buffer.append("</config>");

        // Encodes with the platform default charset, the same charset loadConfig's
        // InputStreamReader decodes with.
        byte[] imgBytes = buffer.toString().getBytes();
        // A null context writes nothing and leaves ret false.
        if(context != null) {
            try {
                String rootpath = context.getDir("config",Context.MODE_PRIVATE).getAbsolutePath();
                String srclpath = rootpath + "/" + CONFIG_FILE_NAME;
                // Opening the stream truncates any existing config.xml, so from this point the old
                // content is gone even if the write below fails.
                FileOutputStream fout = new FileOutputStream(srclpath);
                fout.write(imgBytes);
                fout.flush();
                fout.close();
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * String.valueOf turns a null field into the text "null", which then reads back as that
     * four-letter string rather than as null. htmlEncode escapes <, >, &, and both quote
     * characters. For example, "a<b" is written as "a&lt;b" and read back as "a<b".
     */
    private static String xmlText(String value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * CDATA cannot contain "]]>", so each occurrence is split across two sections. For example,
     * "x]]>y" becomes "x]]]]><![CDATA[>y", which inside the outer CDATA parses as "x]]" followed
     * by ">y". nextText joins these back to "x]]>y". The same String.valueOf null rule as xmlText
     * applies.
     */
    private static String xmlCData(String value) {
        return String.valueOf(value).replace("]]>", "]]]]><![CDATA[>");
    }

    public static void setReserved(int reserved) {

    }

    /**
     * Set only by loadConfig, to the version name read from the file or "".
     */
    protected static String appVer;

    /**
     * The live object that every accessor and saveConfig use. setConfigInfo replaces it, so a
     * reference taken earlier from getConfigInfo(false) keeps pointing at the old object.
     */
    protected static ConfigInfo configInfo = new ConfigInfo();

    /**
     * Stores a new ConfigInfo built from info rather than info itself. Accessor calls after this
     * use the new object.
     */
    public static void setConfigInfo(ConfigInfo info) {
        configInfo = new ConfigInfo(info);
    }

    public static ConfigInfo copyConfigInfo() {
        return new ConfigInfo(configInfo);
    }

    /**
     * With true, the caller gets a separate object built from the current state. With false, it
     * gets the live instance, and its field writes change what the accessors and saveConfig see.
     */
    public static ConfigInfo getConfigInfo(boolean copy) {
        return copy ? new ConfigInfo(configInfo) : configInfo;
    }

    /**
     * A null or empty argument keeps the current value, so either URL can be updated alone.
     */
    public static void setHomeUrls(String homeUrl, String homeUrlWifi) {
        if(homeUrl != null && homeUrl.length() > 0)
            configInfo.strHomeUrl = homeUrl;
        if(homeUrlWifi != null && homeUrlWifi.length() > 0)
            configInfo.strHomeUrlWifi = homeUrlWifi;
    }

    /**
     * Both bolDebugMode and bolDebugCacheOnOff must be true. For example, debug_mode 1 with
     * debug_cacheonoff 0 still reports false.
     */
    public static boolean isDebugMode() {
        return configInfo.bolDebugMode && configInfo.bolDebugCacheOnOff;
    }

    /**
     * Uses the stored path when the folder exists or can be created. Otherwise it falls back to
     * getExternalSavePath and stores that result in configInfo, in memory only until saveConfig.
     * Returns null when the stored path is empty or cannot be created and external storage gives
     * nothing.
     */
    public static String getSavePath()
    {
        String path = null;
        if(configInfo.strSavePath != null && configInfo.strSavePath.length() > 0) {
            File file = new File(configInfo.strSavePath);
            if(! file.exists()) {
                // mkdirs returns false when creation fails, in which case path stays null and the
                // external fallback below is tried.
                if(true == file.mkdirs())
                    path = configInfo.strSavePath;
            } else {
                path = configInfo.strSavePath;
            }
        }

        if(path == null) {
            path = getExternalSavePath();
            if(path != null)
                configInfo.strSavePath = path;
        }

        return path;
    }

    /**
     * Returns null unless external storage reports MEDIA_MOUNTED. The default is
     * <root>/DCIM/Camera; when Build.MANUFACTURER contains the substring tested below and
     * <root>/Camera already exists, that folder is used instead. The chosen folder is created if
     * missing, and null is returned when creation fails.
     */
    public static String getExternalSavePath() {
        String str = null;

        File sdDir = Environment.getExternalStorageDirectory();
        if(sdDir != null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path = sdDir.getAbsolutePath();
            str = path + "/DCIM/Camera";
            String manufacturer = Build.MANUFACTURER;
            // The lowercase compare makes the test independent of how the manufacturer string is
            // capitalised.
            if (manufacturer != null
                    && manufacturer.toLowerCase().contains("meizu")) {
                String str2 = path + "/Camera";
                File f = new File(str2);
                if (f.exists()) {
                    str = str2;
                }
            }
            File file = new File(str);
            if(! file.exists()) {
                if(! file.mkdirs())
                    str = null;
            }
        }

        return str;
    }

    /**
     * Each accessor in these groups reads or writes one field of the current configInfo. Values
     * reach config.xml only on the next saveConfig, in the group where loadConfig reads them back.
     */
    public static void setQqToken(String token){configInfo.strQqToken = token;}
    public static String getQqToken(){return configInfo.strQqToken;}
    public static void setQqTokenSecret(String tokenSecret){configInfo.strQqTokenSecret = tokenSecret;}
    public static String getQqTokenSecret(){return configInfo.strQqTokenSecret;}
    public static void setQqUsername(String username){configInfo.strQqUsername = username;}
    public static String getQqUsername(){return configInfo.strQqUsername;}
    public static void setQqUsernick(String usernick){configInfo.strQqUsernick = usernick;}
    public static String getQqUsernick(){return configInfo.strQqUsernick;}

    /**
     * These fields are persisted under weibo_info with the "2"-suffixed tag names, and
     * clearSinaFields resets them all to "".
     */
    public static void setSinaId(String id){configInfo.strSinaId = id;}
    public static String getSinaId(){return configInfo.strSinaId;}
    public static void setSinaProfileImageUrl(String url){configInfo.strSinaProfileImageUrl = url;}
    public static String getSinaProfileImageUrl(){return configInfo.strSinaProfileImageUrl;}
    public static String getSinaSaveTime() {return configInfo.strSinaSaveTime;}
    public static void setSinaSaveTime(String saveTime) { configInfo.strSinaSaveTime = saveTime;}
    public static void setSinaToken(String token){configInfo.strSinaToken = token;}
    public static String getSinaToken(){return configInfo.strSinaToken;}
    public static void setSinaTokenSecret(String tokenSecret){configInfo.strSinaTokenSecret = tokenSecret;}
    public static String getSinaTokenSecret(){return configInfo.strSinaTokenSecret;}
    public static void setSinaUsername(String username){configInfo.strSinaUsername = username;}
    public static String getSinaUsername(){return configInfo.strSinaUsername;}
    public static void setSinaUsernick(String usernick){configInfo.strSinaUsernick = usernick;}
    public static String getSinaUsernick(){return configInfo.strSinaUsernick;}
    public static String getSinaRefreshToken() { return configInfo.strSinaRefreshToken;}
    public static void setSinaRefreshToken(String refreshToken) { configInfo.strSinaRefreshToken = refreshToken;}
    public static String getSinaExpiresIn() { return configInfo.strSinaExpiresIn;}
    public static void setSinaExpiresIn(String expiresIn) { configInfo.strSinaExpiresIn = expiresIn;}
    public static String getSinaUserAccount() { return configInfo.strSinaUserAccount;}
    public static void setSinaUserAccount(String userAccount) { configInfo.strSinaUserAccount = userAccount;}
    public static String getSinaUserPassword() { return configInfo.strSinaUserPassword; }
    public static void setSinaUserPassword(String userPassword) { configInfo.strSinaUserPassword = userPassword; }

    /**
     * The value kept in memory; saveConfig passes it through JniUtils.encryptStr when writing, and
     * loadConfig passes it through JniUtils.decryptStr when reading.
     */
    public static void setUid(String uid){configInfo.strUid = uid;}
    public final static String getUid(){return configInfo.strUid;}
    public static void setToken(String token){configInfo.strToken = token;}
    public static String getToken(){return configInfo.strToken;}
    public static void setTokenExpireIn(String tokenExpireIn){configInfo.strTokenExpireIn = tokenExpireIn;}
    public static String getTokenExpireIn(){return configInfo.strTokenExpireIn;}
    public static void setRefreshToken(String refreshToken){configInfo.strRefreshToken = refreshToken;}
    public static String getRefreshToken(){return configInfo.strRefreshToken;}
    public static void setLoginPhone(String loginPhone){configInfo.strLoginPhone = loginPhone;}
    public static String getLoginPhone(){return configInfo.strLoginPhone;}

    /**
     * Reports logged in only when uid, token and login target are all non-null and non-empty.
     * copyConfigInfo is used here just to read strToken. Both setLoginTarget and setLoginState
     * feed the third check, and clearAllAccounts empties all three, so isLoggedIn returns false
     * after it.
     */
    public static boolean isLoggedIn(){
        String strUid = Configure.getUid();
        ConfigInfo conf = Configure.copyConfigInfo();
        String strLoginTarget = Configure.getLoginTarget();

        if(strUid == null || strUid.length() <= 0
                || conf.strToken == null || conf.strToken.length() <= 0
                || strLoginTarget == null || strLoginTarget.length() <= 0)
            return false;

        return true;
    }

    public static void setNick(String strNick){configInfo.strNick = strNick;}
    public static String getNick(){return configInfo.strNick;}
    public static void setKol(String kol){configInfo.strKOL = kol;}
    public static String getKol(){return configInfo.strKOL;}
    public static void setShowTagTips(String showTagTips){configInfo.strShowTagTips = showTagTips;}
    public static String getShowTagTips(){return configInfo.strShowTagTips;}
    public static void setHasPopuped(boolean hasPopuped){configInfo.bolHasPopuped = hasPopuped;}
    public static boolean isHasPopuped(){return configInfo.bolHasPopuped;}
    public static void setIcon(String icon){configInfo.strIcon = icon;}
    public static String getIcon(){return configInfo.strIcon;}
    public static void setLongShareTime(long time){configInfo.longShareTime = time;}
    public static long getLongShareTime(){return configInfo.longShareTime;}
    public static void setLoginTarget(String loginTarget){configInfo.strLoginTarget = loginTarget;}
    public static String getLoginTarget(){return configInfo.strLoginTarget;}
    public static void setZoneNum(String zoneNum){configInfo.strZoneNum = zoneNum;}
    public static String getZoneNum(){return configInfo.strZoneNum;}
    public static void setUserRole(String userRole){configInfo.strUserRole = userRole;}
    public static String getUserRole(){return configInfo.strUserRole;}

    public static String getAttach() { return configInfo.strAttach; }
    public static void setAttach(String attach) { configInfo.strAttach = attach; }
    public static String getChoicenessList() { return configInfo.strChoicenessList; }
    public static void setChoicenessList(String choicenessList) { configInfo.strChoicenessList = choicenessList; }
    public static String getMainPage() { return configInfo.strMainPage; }
    public static void setMainPage(String mainPage) { configInfo.strMainPage = mainPage; }
    /**
     * Parses the stored text each call, so empty, null or non-numeric text throws
     * NumberFormatException. The setter stores decimal text, for example 12 becomes "12", which
     * parses back to 12.
     */
    public static int getCirclePageCount() { return Integer.parseInt(configInfo.strCirclePageCount); }
    public static void setCirclePageCount(int count) { configInfo.strCirclePageCount = count + ""; }
    public static String getCircleNotice() { return configInfo.strCircleNotice; }
    public static void setCircleNotice(String circleNotice) { configInfo.strCircleNotice = circleNotice; }
    public static String getHelloNotice() { return configInfo.strHelloNotice; }
    public static void setHelloNotice(String helloNotice) { configInfo.strHelloNotice = helloNotice; }
    public static String getLastQuanNotifyReadedId() { return configInfo.strLastQuanNotifyReadedId; }
    public static void setLastQuanNotifyReadedId(String id) { configInfo.strLastQuanNotifyReadedId = id; }
    public static String getLastOpusNotifyReadedId() { return configInfo.strLastOpusNotifyReadedId; }
    public static void setLastOpusNotifyReadedId(String id) { configInfo.strLastOpusNotifyReadedId = id; }
    public static String getLastVistorNotifyReadedId() { return configInfo.strLastVistorNotifyReadedId; }
    public static void setLastVistorNotifyReadedId(String id) { configInfo.strLastVistorNotifyReadedId = id; }
    public static String getSystemNotice() { return configInfo.strSystemNotice; }
    public static void setSystemNotice(String systemNotice) { configInfo.strSystemNotice = systemNotice; }

    public static void setLocationId(String s)
    {
        configInfo.strLocationId = s;
    }

    public static String getLocationId()
    {
        return configInfo.strLocationId;
    }

    public static void setLocationName(String s)
    {
        configInfo.strLocationName = s;
    }

    public static String getLocationName()
    {
        return configInfo.strLocationName;
    }

    public static String getQzoneAccessToken() {return configInfo.strQzoneAccessToken;}
    public static void setQzoneAccessToken(String accessToken) {configInfo.strQzoneAccessToken = accessToken;}
    public static String getQzoneExpiresIn() {return configInfo.strQzoneExpiresIn;}
    public static void setQzoneExpiresIn(String expiresIn) {configInfo.strQzoneExpiresIn = expiresIn;}
    public static String getQzoneOpenId() {return configInfo.strQzoneOpenId;}
    public static void setQzoneOpenId(String openId) {configInfo.strQzoneOpenId = openId;}
    public static String getQzoneSaveTime(){return configInfo.strQzoneSaveTime;}
    public static void setQzoneSaveTime(String time){configInfo.strQzoneSaveTime = time;}
    public static String getQzoneNickname(){return configInfo.strQzoneNickname;}
    public static void setQzoneNickname(String nickname){configInfo.strQzoneNickname = nickname;}

    public static String getFacebookAccessToken() {return configInfo.strFacebookAccessToken;}
    public static void setFacebookAccessToken(String accessToken) {configInfo.strFacebookAccessToken = accessToken;}
    public static String getFacebookExpiresIn() {return configInfo.strFacebookExpiresIn;}
    public static void setFacebookExpiresIn(String expiresIn){configInfo.strFacebookExpiresIn = expiresIn;}
    public static String getFacebookUserId() {return configInfo.strFacebookUserId;}
    public static void setFacebookUserId(String userId){configInfo.strFacebookUserId = userId;}
    public static String getFacebookSaveTime(){return configInfo.strFacebookSaveTime;}
    public static void setFacebookSaveTime(String time){configInfo.strFacebookSaveTime = time;}
    public static String getFacebookNickname(){return configInfo.strFacebookNickname;}
    public static void setFacebookNickname(String nickname){configInfo.strFacebookNickname = nickname;}

    public static void setTwitterToken(String token){configInfo.strTwitterToken = token;}
    public static String getTwitterToken(){return configInfo.strTwitterToken;}
    public static void setTwitterTokenSecret(String tokenSecret){configInfo.strTwitterTokenSecret = tokenSecret;}
    public static String getTwitterTokenSecret(){return configInfo.strTwitterTokenSecret;}
    public static void setTwitterUsername(String username){configInfo.strTwitterUsername = username;}
    public static String getTwitterUsername(){return configInfo.strTwitterUsername;}
    public static void setTwitterId(String id){configInfo.strTwitterId = id;}
    public static String getTwitterId(){return configInfo.strTwitterId;}

    /**
     * loadConfig consults this right after parsing to decide whether to clear the web cache.
     */
    public final static boolean isFirstRun()
    {
        return configInfo.bolFirstRun;
    }

    public final static void setDontUpdateVer(String dontupdatever){configInfo.strDontUpdateVer = dontupdatever;}
    public static String getDontUpdateVer(){return configInfo.strDontUpdateVer;}

    public final static void setThirdPartyLogin(boolean enable){configInfo.bolThirdPartyLogin = enable;}
    public static boolean isThirdPartyLogin(){return configInfo.bolThirdPartyLogin;}

    /**
     * followText holds ids, each followed by ":". Only when Community.appType is 1 can this return
     * true, and then only if "id:" is not yet recorded. For any other appType it returns false.
     * For example, with followText "a:b:", the id "b" is found and the result is false, while "c"
     * returns true.
     */
    public static boolean isHelpNeeded(String id)
    {
        boolean ret = true;

        if(Community.appType == 1) {
            if(configInfo.followText.indexOf(id + ":") != -1)
                ret = false;
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * The counterpart for appType 3: returns true only when appType is 3 and "id:" is not yet in
     * followText, and false in every other case.
     */
    public static boolean isHelpNeededInMode3(String id)
    {
        boolean ret = false;

        if(Community.appType == 3) {
            if(configInfo.followText.indexOf(id + ":") == -1)
                ret = true;
        }

        return ret;
    }

    /**
     * Appends "id:" once; a repeated call with the same id changes nothing. The record is saved as
     * helpflags only on the next saveConfig.
     */
    public static void addHelpFlag(String id)
    {
        if(Configure.configInfo.followText.indexOf(id + ":") == -1) {
            Configure.configInfo.followText += id + ":";
        }
    }

    /**
     * Logs the model before returning it, so each call writes one log line.
     */
    public static String getDeviceModel() {
        PLog.println(android.os.Build.MODEL);
        return android.os.Build.MODEL;
    }

    /**
     * These clear methods set "" rather than null, so saveConfig writes empty elements, and
     * reloading yields "" instead of the text "null".
     */
    public static void clearSinaFields() {
        setSinaExpiresIn("");
        setSinaId("");
        setSinaRefreshToken("");
        setSinaToken("");
        setSinaTokenSecret("");
        setSinaUsername("");
        setSinaUsernick("");
        setSinaSaveTime("");
        setSinaProfileImageUrl("");
    }

    public static void clearQqFields() {
        setQqToken("");
        setQqTokenSecret("");
        setQqUsername("");
        setQqUsernick("");
    }

    public static void clearQzoneFields() {
        setQzoneAccessToken("");
        setQzoneExpiresIn("");
        setQzoneOpenId("");
        setQzoneSaveTime("");
        setQzoneNickname("");
    }

    public static void clearFacebookFields() {
        setFacebookAccessToken("");
        setFacebookExpiresIn("");
        setFacebookUserId("");
        setFacebookSaveTime("");
        setFacebookNickname("");
    }

    public static void clearTwitterFields() {
        setTwitterId("");
        setTwitterToken("");
        setTwitterTokenSecret("");
        setTwitterUsername("");
    }

    /**
     * Empties uid, token and login target, so isLoggedIn turns false. It resets user role to "*"
     * and fill-in step and login type to "1". It also clears the tencent_info fields and, through
     * clearSinaFields, the "2"-suffixed weibo_info fields. clearQqFields, clearQzoneFields,
     * clearFacebookFields and clearTwitterFields are not called, and none of this is written to
     * disk until saveConfig.
     */
    public static void clearAllAccounts() {
        setUid("");
        setToken("");
        setTokenExpireIn("");
        setNick("");
        setRefreshToken("");
        setLoginTarget("");
        setUserRole("*");
        setFillInPageStep("1");
        setLoginType("1");
        clearSinaFields();
        setSystemNotice("");
        setCircleNotice("");
        setIcon("");
        setLastOpusNotifyReadedId("");
        setLastQuanNotifyReadedId("");
        setLastVistorNotifyReadedId("");
        Configure.clearTencentFields();
    }

    public static void clearTencentFields() {
        setUserSig("");
        setAppId("");
        setAccountType("");
        setAppId3rd("");
    }

    /**
     * Reuses the stored folder name when ImageStore still finds images in it. Otherwise it picks a
     * folder under the public DCIM directory and stores that name in configInfo. If the DCIM
     * directory itself is named "Camera", it returns "Camera" without storing anything.
     */
    public static String getMainFolder() {
        if(configInfo.strMainFolder != null && configInfo.strMainFolder.length() > 0) {
            ArrayList<ImageStore.ImageInfo> images = ImageStore.getFolderImages(CommunityLayout.appContext, configInfo.strMainFolder, false);
            if(images != null && images.size() > 0)
                return configInfo.strMainFolder;
        }

        String mainFolder = "Camera";
        File camera = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if(camera != null) {
            if(! camera.getName().equals("Camera")) {
                // pick the DCIM sub folder holding the most files
                File selected = null;
                // listFiles returns null when the directory cannot be read, which leaves selected
                // null and the result "Camera".
                File[] files = camera.listFiles();
                if(files != null) {
                    // For example, with DCIM holding Camera (10 files), Screenshots (25 files) and
                    // .thumbnails, the hidden entry is skipped and Screenshots wins with 25.
                    if(files.length > 1) {
                        int maxCount = 0;
                        for(int i = 0; i < files.length; i ++) {
                            File file = files[i];
                            String name = file.getName();
                            if(name != null && ! name.startsWith(".")) {
                                File[] subFiles = file.listFiles();
                                // A folder with no more entries than maxCount cannot hold more
                                // files than the current best, so it is skipped without counting.
                                if(subFiles != null && subFiles.length > maxCount) {
                                    int count = 0;
                                    for(int j = 0; j < subFiles.length; j ++ ) {
                                        // Only regular files count; subfolders do not.
                                        if(subFiles[j].isFile())
                                            count ++;
                                    }
                                    // The strict comparison keeps the earlier folder on a tie.
                                    if(count > maxCount) {
                                        maxCount = count;
                                        selected = file;
                                    }
                                }
                            }
                        }
                    } else if(files.length == 1) {
                        // A single entry is chosen without the hidden-name check or the counting,
                        // even if it is a file.
                        selected = files[0];
                    }
                }
                // When every entry is hidden or holds no files, selected stays null and the
                // default "Camera" is kept.
                if(selected != null)
                    mainFolder = selected.getName();

                // The chosen name is stored even when it is the "Camera" default, so the next call
                // tries it first through ImageStore.
                configInfo.strMainFolder = mainFolder;
            }
        }

        return mainFolder;
    }

    /**
     * The tencent_info and im_info accessors below are persisted in those groups;
     * clearTencentFields resets the four tencent_info values to "".
     */
    public static void setUserSig(String userSig) {
        configInfo.strUserSig = userSig;
    }

    public static String getUserSig() {
        return configInfo.strUserSig;
    }

    public static void setAppId(String appId) {
        configInfo.strAppId = appId;
    }

    public static String getAppId() {
        return configInfo.strAppId;
    }

    public static void setJiFen(String jiFen) {
        configInfo.strJiFen = jiFen;
    }

    public static String getJiFen() {
        return configInfo.strJiFen;
    }

    public static void setAccountType(String accountType) {
        configInfo.strAccountType = accountType;
    }

    public static String getAccountType() {
        return configInfo.strAccountType;
    }

    public static void setAppId3rd(String appId3rd) {
        configInfo.strAppId3rd = appId3rd;
    }

    public static String getAppId3rd() {
        return configInfo.strAppId3rd;
    }

    public static void setImTokenAll(String imTokenAll) {
        configInfo.strImTokenAll = imTokenAll;
    }

    public static String getImTokenAll() {
        return configInfo.strImTokenAll;
    }

    /**
     * Joins the ids with commas for storage, and getImFilterIds splits them back. For example,
     * {"7","9"} is stored as "7,9" and returned as {"7","9"}.
     */
    public static void setImFilterIds(String[] ids) {
        configInfo.strImFilterIds = TextUtils.join(",", ids);
    }

    /**
     * An empty stored string splits into a one-element array holding "", not an empty array.
     */
    public static String[] getImFilterIds() {
        return configInfo.strImFilterIds.split(",");
    }

    public final static void setShowHomeTopBar(String strShowhomeTopBar) {
        configInfo.strShowhomeTopBar = strShowhomeTopBar;
    }

    public static String getShowHomeTopBar() {
        return configInfo.strShowhomeTopBar;
    }

    public final static void setRegisterTime(String strRegisterTime) {
        configInfo.strRegisterTime = strRegisterTime;
    }

    public static String getRegisterTime() {
        return configInfo.strRegisterTime;
    }

    public final static void setShowAutoRedrawTimetime(String value){configInfo.strShowautoRedrawTimetime = value;}
    public static String getShowAutoRedrawTimetime(){return configInfo.strShowautoRedrawTimetime;}

    /**
     * Each endpoint is stored as a pair, one value for Wi-Fi and one for other networks, and all
     * of them are persisted under app_info.
     */
    public final static void setBaseApiWifi(String str){configInfo.strBaseApiWifi = str;}
    public static String getBaseApiWifi(){return configInfo.strBaseApiWifi;}
    public final static void setBaseApi(String str){configInfo.strBaseApi = str;}
    public static String getBaseApi(){return configInfo.strBaseApi;}

    public final static void setSendApiWifi(String str){configInfo.strSendApiWifi = str;}
    public static String getSendApiWifi(){return configInfo.strSendApiWifi;}
    public final static void setSendApi(String str){configInfo.strSendApi = str;}
    public static String getSendApi(){return configInfo.strSendApi;}

    public final static void setOnApiWifi(String str){configInfo.strOnApiWifi = str;}
    public static String getOnApiWifi(){return configInfo.strOnApiWifi;}
    public final static void setOnApi(String str){configInfo.strOnApi = str;}
    public static String getOnApi(){return configInfo.strOnApi;}

    public final static void setOffApiWifi(String str){configInfo.strOffApiWifi = str;}
    public static String getOffApiWifi(){return configInfo.strOffApiWifi;}
    public final static void setOffApi(String str){configInfo.strOffApi = str;}
    public static String getOffApi(){return configInfo.strOffApi;}

    public final static void setNonWifi(String str){configInfo.strNonWifi = str;}
    public static String getNonWifi(){return configInfo.strNonWifi;}
    public final static void setWifi(String str){configInfo.strWifi = str;}
    public static String getWifi(){return configInfo.strWifi;}

    public final static void setBTitle(String str){configInfo.strBtitle = str;}
    public static String getBTitle(){return configInfo.strBtitle;}
    public final static void setBText(String str){configInfo.strBtext = str;}
    public static String getBText(){return configInfo.strBtext;}

    public final static void setBCancel(String str){configInfo.strBcancel = str;}
    public static String getBCancel(){return configInfo.strBcancel;}
    public final static void setBSubmit(String str){configInfo.strBsubmit = str;}
    public static String getBSubmit(){return configInfo.strBsubmit;}

    public final static void setIsUse(String str){configInfo.strIsUse = str;}
    public static String getIsUse(){return configInfo.strIsUse;}
    /**
     * Persisted as bolisUseJane with the value 1 or 0.
     */
    public final static void setUseJane(boolean b){configInfo.bolIsUseJane = b;}
    public static boolean isUseJane(){return configInfo.bolIsUseJane;}
    /**
     * Saved as decimal text and read back through Integer.valueOf in loadConfig.
     */
    public final static void setUiId(int id){configInfo.uiId = id;}
    public static int getUiId(){return configInfo.uiId;}

    public final static void setUploadImageUrl(String url){configInfo.strUploadImageUrl = url;}
    public static String getUploadImageUrl(){return configInfo.strUploadImageUrl;}
    public final static void setUploadFileUrl(String url){configInfo.strUploadFileUrl = url;}
    public static String getUploadFileUrl(){return configInfo.strUploadFileUrl;}
    public final static void setUploadUserIconUrl(String url){configInfo.strUploadUserIconUrl = url;}
    public static String getUploadUserIconUrl(){return configInfo.strUploadUserIconUrl;}
    public final static void setUploadUserIconUrlWifi(String url){configInfo.strUploadUserIconUrlWifi = url;}
    public static String getUploadUserIconUrlWifi(){return configInfo.strUploadUserIconUrlWifi;}

    /**
     * These profile values are persisted inside login_info as CDATA, so free text keeps characters
     * such as < and & unchanged.
     */
    public static void setSex(String sex){configInfo.strSex = sex;}
    public static String getSex(){return configInfo.strSex;}
    public static void setBirthdayYear(String birthdayYear){configInfo.strBirthdayYear = birthdayYear;}
    public static String getBirthdayYear(){return configInfo.strBirthdayYear;}
    public static void setBirthdayMouth(String birthdayMouth){configInfo.strBirthdayMouth = birthdayMouth;}
    public static String getBirthdayMouth(){return configInfo.strBirthdayMouth;}
    public static void setBirthdayDay(String birthdayDay){configInfo.strBirthdayDay = birthdayDay;}
    public static String getBirthdayDay(){return configInfo.strBirthdayDay;}
    public static void setModifyUserInfoTime(String modifyUserInfoTime){configInfo.strModifyUserInfoTime = modifyUserInfoTime;}
    public static String getModifyUserInfoTime(){return configInfo.strModifyUserInfoTime;}

    public static void setMergeUser(String mergeUser){configInfo.strMergeUser = mergeUser;}
    /**
     * True only for exactly "1"; null, "" or any other text gives false.
     */
    public static boolean isMergeUser(){return "1".equals(configInfo.strMergeUser);}

    public final static void setTipsText(String str){configInfo.strTipsText = str;}
    public static String getTipsText(){return configInfo.strTipsText;}

    public final static void setShowAutoRedrawTimetype(String value){configInfo.strShowautoRedrawTimetype = value;}
    public static String getShowAutoRedrawTimetype(){return configInfo.strShowautoRedrawTimetype;}

    public final static void setFillInPageStep(String str){configInfo.strFillInPageStep = str;}
    public static String getFillInPageStep(){return configInfo.strFillInPageStep;}
    public final static void setLoginType(String value){configInfo.strLoginType = value;}
    public static String getLoginType(){return configInfo.strLoginType;}

    public final static void setThirdPartyStat(boolean statOn){configInfo.bolThirdPartyStat = statOn;}
    public static boolean isThirdPartyStat(){return configInfo.bolThirdPartyStat;}

    public final static void setHomeHotIconDisplay(boolean show){configInfo.bolHomeHotIconDisplay = show;}
    public static boolean isHomeHotIconDisplay(){return configInfo.bolHomeHotIconDisplay;}

    // The login record that the community's sign-in pages hand over; kept in memory with the rest.
    public static void setLoggedInFlag(String flag){configInfo.strLoggedInFlag = flag;}
    /**
     * None of the setters from here to setUserType has a matching tag in saveConfig or a branch in
     * loadConfig, so config.xml never carries their values.
     */
    public static void setHintText(String text){configInfo.strHintText = text;}
    public static void setInviteCode(String code){configInfo.strInviteCode = code;}
    public static void setSessionId(String id){configInfo.strSessionId = id;}
    public static void setGuideUrl(String url){configInfo.strGuideUrl = url;}
    public static void setWelcomeText(String text){configInfo.strWelcomeText = text;}
    public static void setErrorText(String text){configInfo.strErrorText = text;}
    public static void setEmail(String email){configInfo.strEmail = email;}
    public static void setDeviceId(String id){configInfo.strDeviceId = id;}
    public static void setPlatform(String platform){configInfo.strPlatform = platform;}
    /**
     * Writes strLoginTarget, the same field as setLoginTarget, so whatever is passed here becomes
     * the third condition checked by isLoggedIn.
     */
    public static void setLoginState(String state){configInfo.strLoginTarget = state;}
    /** 2 is the festive colour theme that some pages switch to. */
    public static int getThemeType(){return configInfo.themeType;}

    // The community's sign-in, profile and chat values; kept in memory with the rest.
    public static void setUserState(String state){configInfo.strUserState = state;}
    public static void setUserName(String name){configInfo.strUserName = name;}
    public static void setSecretId(String id){configInfo.strSecretId = id;}
    public static String getSecretId(){return configInfo.strSecretId;}
    public static void setImId(String id){configInfo.strImId = id;}
    public static void setTagStatus(String status){configInfo.strTagStatus = status;}
    public static void setNewMessageNum(String num){configInfo.strNewMessageNum = num;}
    public static void setFansNum(String num){configInfo.strFansNum = num;}
    public static void setFollowNum(String num){configInfo.strFollowNum = num;}
    /**
     * Stores the int unchanged; like its neighbours, this value is not part of config.xml.
     */
    public static void setFlagSend(int flag){configInfo.flagSend = flag;}
    public static void setNewFans(String num){configInfo.strNewFans = num;}
    public static void setNewWatch(String num){configInfo.strNewWatch = num;}
    public static void setFansCount(String count){configInfo.strFansCount = count;}
    public static void setAppVersion(String version){configInfo.strAppVersion = version;}
    public static void setChannel(String channel){configInfo.strChannel = channel;}
    public static void setImei(String imei){configInfo.strImei = imei;}
    public static void setRegion(String region){configInfo.strRegion = region;}
    public static void setTongjiUserId(int id){configInfo.tongjiUserId = id;}
    public static void setCity(String city){configInfo.strCity = city;}
    public static void setAge(String age){configInfo.strAge = age;}
    public static void setUserType(String type){configInfo.strUserType = type;}
    /** The stored password (psw), "" when none was saved. */
    public static String getPassword(){return configInfo.strPsw;}
    public static String getAccessKeyConfig(){return configInfo.strAccessKeyConfig;}
    /** "1" shows the beauty camera entry. */
    public static String getBeautyCameraSwitch(){return configInfo.strBeautyCameraSwitch;}
    /** The user's level as a number in text, "0" until known. */
    public static String getUserLevel(){return configInfo.strUserLevel;}
    /**
     * Both notice nickname values have no tag in saveConfig or loadConfig, so they are not part of
     * config.xml.
     */
    public static String getCircleNoticeNickName(){return configInfo.strCircleNoticeNickName;}
    public static void setCircleNoticeNickName(String name){configInfo.strCircleNoticeNickName = name;}
    public static String getShowNoticeNickName(){return configInfo.strShowNoticeNickName;}
    public static void setShowNoticeNickName(String name){configInfo.strShowNoticeNickName = name;}
}
