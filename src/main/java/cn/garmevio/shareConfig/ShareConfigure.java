/*
 * Keeps the app's settings and linked account credentials in one static ConfigInfo and moves them
 * to and from shareconfig.xml in the app's private "config" directory. readConfig streams that
 * file with a pull parser and routes each element by the section it sits in (login_info, app_info,
 * weibo_info, ad_info) into mConfigInfo fields and lastAppVer, then hands the app resources to
 * ConfigIni.readConfig. saveConfig rebuilds the whole document from mConfigInfo as text and
 * overwrites the file. The static getters, setters and clear methods in between change only the
 * in-memory object, so an edit survives a restart only once saveConfig runs after it.
 */
package cn.garmevio.shareConfig;

import android.content.Context;
import com.garnefen.circle.ConfigIni;
import android.os.Build;
import android.os.Environment;
import android.util.Xml;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.common.util.UtilsIni;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Only static members exist here, so there is no per-instance state. Values match the disk only
 * after readConfig has run; until then mConfigInfo holds only what its constructor set. No method
 * in this class takes a lock, so every caller reads and writes the same fields without
 * coordination.
 */
public class ShareConfigure
{
    /**
     * The single settings object that every accessor reads and writes. readConfig fills it field
     * by field, and only for elements present in the file, so an absent element leaves the value
     * the ConfigInfo constructor gave it. setConfigInfo replaces the reference, so code that kept
     * the old object taken from this field no longer sees later changes.
     */
    public static ConfigInfo mConfigInfo = new ConfigInfo();
    private static String logTag = "ShareConfigure";

    /**
     * Holds the app_ver text that readConfig found in the file, which is the version that made the
     * last save, because saveConfig always writes the running version from
     * UtilsIni.getAppVersionNoSuffix and never this field. It stays null when the file or the
     * element is missing, and it differs from the running version when the last save came from
     * another version.
     */
    public static String lastAppVer;

    /**
     * Loads shareconfig.xml, if present, into mConfigInfo and lastAppVer, and then calls
     * ConfigIni.readConfig with the app resources. Parsing is a single forward pass over
     * pull-parser events: only START_TAG events do any work, and values are read with nextText,
     * which also consumes the element's text and end tag. IOException and XmlPullParserException
     * from the file or the parser reach the caller, and so does any NumberFormatException from a
     * numeric element; fields assigned before such a failure keep their new values.
     */
    public static void readConfig(Context context) throws IOException, XmlPullParserException {
        PLog.out(logTag, "readConfig----");
        File cacheDir = null;
        // Context.getDir returns the app-private directory and creates it if needed. saveConfig
        // builds the same path, so the reader and the writer always agree on the file location.
        cacheDir = context.getDir("config", Context.MODE_PRIVATE);
        String strCacheDir = cacheDir.getAbsolutePath();
        PLog.out(logTag,"strCacheDir--> "+strCacheDir );
        File fileShareConfig = new File(strCacheDir, "shareconfig.xml");
        // With no file, as on a fresh install, parsing is skipped and every field keeps its
        // current value. ConfigIni.readConfig at the end still runs.
        if (fileShareConfig.exists()) {
            PLog.out(logTag,"file.exists()----");
            FileInputStream fi = new FileInputStream(fileShareConfig);
            // The reader decodes with the platform default charset. String.getBytes in saveConfig
            // encodes with the same charset, so text written there decodes back unchanged.
            InputStreamReader reader = new InputStreamReader(fi);
            // The finally block closes both the reader and the file stream, whether parsing ends
            // normally or throws.
            try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(reader);
            // A fresh parser reports START_DOCUMENT first. That case does nothing, and the loop
            // then advances.
            int event = parser.getEventType();
            // Both start empty rather than null, so the tag.equals tests below are safe for
            // elements that come before any recognised section.
            String name = "";
            String tag = "";
            String value;
            // The loop runs until END_DOCUMENT. A truncated or malformed file makes parser.next
            // throw XmlPullParserException instead, which ends the method after the finally block.
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        // tag remembers the most recent recognised section element. It changes
                        // only when another section starts and is never cleared at an END_TAG, so
                        // each child element is routed by whichever of these five sections opened
                        // last. effect_infos is recognised as a section but has no child handling,
                        // so its children are skipped while it is current.
                        if(name.equals("login_info"))
                        {
                            tag = name;
                        }
                        if(name.equals("app_info"))
                        {
                            tag = name;
                        }
                        if(name.equals("effect_infos"))
                        {
                            tag = name;
                        }
                        if(name.equals("weibo_info"))
                        {
                            tag = name;
                        }
                        if(name.equals("ad_info")) {
                            tag = name;
                        }
                        // Children of ad_info call nextText only for the three known names. The
                        // ad_info element itself matches none of them, so nextText is never tried
                        // on the section start, where it would throw because the section holds
                        // child elements rather than plain text.
                        if(tag.equals("ad_info")) {
                            if(name.equals("pop_ad_date") ) {
                                // pop_ad_date is kept as raw text; no code in this class parses it
                                // as a date.
                                mConfigInfo.pop_ad_date = parser.nextText();
                            }
                            else if(name.equals("pop_ad_id")) {
                                // Integer.parseInt throws NumberFormatException for empty or
                                // non-numeric text such as "" or "null", and that exception leaves
                                // readConfig. saveConfig writes pop_ad_id as a plain int, so a
                                // file that saveConfig produced parses here.
                                mConfigInfo.pop_ad_id = Integer.parseInt(parser.nextText());
                            }
                            else if(name.equals("enter_savepage_times")) {
                                mConfigInfo.enter_savepage_times = Integer.parseInt(parser.nextText());
                            }
                        }
                        // saveConfig writes unm, nick and uid inside CDATA sections. The pull
                        // parser reports CDATA content as ordinary text, so nextText returns the
                        // original string without the wrapper.
                        if(tag.equals("login_info"))
                        {
                            if(name.equals("uid"))
                            {
                                // uid fills strPocoAccount, the value that getLoginUid returns,
                                // while the unm element fills strPocoUserName.
                                mConfigInfo.strPocoAccount = parser.nextText();
                            }
                            else if(name.equals("psw"))
                            {
                                // psw is written without CDATA and escaped by xmlText. The parser
                                // resolves the entities, so the stored password equals the one
                                // that was saved.
                                mConfigInfo.strPocoPassword = parser.nextText();
                            }
                            else if(name.equals("unm"))
                            {
                                mConfigInfo.strPocoUserName = parser.nextText();
                            }
                            else if(name.equals("nick"))
                            {
                                mConfigInfo.strPocoUserNick = parser.nextText();
                            }
                        }

                        // The !name.equals(tag) test keeps nextText off the app_info element
                        // itself, whose content is child elements; every other element read while
                        // app_info is current is handled below.
                        if(tag.equals("app_info") && !name.equals(tag))
                        {
                            // nextText runs before the name is tested, so unrecognised children of
                            // app_info are consumed here and then ignored. An element with no text
                            // gives an empty string.
                            value = parser.nextText();
                            if(name.equals("first_run"))
                            {
                                // first_run counts as true for any text except "0", including an
                                // empty value, while the flags below count as true only for
                                // exactly "1". saveConfig always writes 0 here, so once a save has
                                // happened, the next readConfig reports that this is not the first
                                // run.
                                mConfigInfo.boolFirstRun = !value.equals("0");
                            }
                            else if(name.equals("app_ver"))
                            {
                                lastAppVer = value;
                            }
                            else if(name.equals("show_help"))
                            {
                                // Flags are written by saveConfig as 1 or 0. Any other text, for
                                // example "true" or "", reads as false.
                                mConfigInfo.boolShowHelp = value.equals("1");
                            }
                            else if(name.equals("show_beautifyhelp"))
                            {
                                mConfigInfo.boolShowBeautifyHelp = value.equals("1");
                            }
                            else if(name.equals("show_newfeatures"))
                            {
                                mConfigInfo.boolShowNewFeatures = value.equals("1");
                            }
                            else if(name.equals("show_sharefeatures"))
                            {
                                mConfigInfo.boolShowShareFeatures = value.equals("1");
                            }
                            else if(name.equals("show_tips"))
                            {
                                mConfigInfo.boolShowBeautifyTip = value.equals("1");
                            }
                            else if(name.equals("auto_upload"))
                            {
                                mConfigInfo.boolAutoUpload = value.equals("1");
                            }
                            else if(name.equals("auto_opencamera"))
                            {
                                mConfigInfo.boolAutoOpenCamera = value.equals("1");
                            }
                            else if(name.equals("upload_justwifi"))
                            {
                                mConfigInfo.boolJustWifi = value.equals("1");
                            }
                            else if(name.equals("attach_date"))
                            {
                                mConfigInfo.boolAttachDate = value.equals("1");
                            }
                            else if(name.equals("remembr_lens") )
                            {
                                // The element name remembr_lens is spelled this way in both
                                // readConfig and saveConfig. Changing it on one side alone loses
                                // the setting on the next load.
                                mConfigInfo.boolRememberLastLens = value.equals("1");
                            }
                            else if(name.equals("show_alphaadjustbar"))
                            {
                                mConfigInfo.boolShowAlphaAdjustBar = value.equals("1");
                            }
                            else if(name.equals("photo_size"))
                            {
                                // Numeric app_info fields go through Integer.parseInt, so "3"
                                // becomes 3, while "null" or "" would throw NumberFormatException
                                // out of readConfig.
                                mConfigInfo.nPhotoSize = Integer.parseInt(value);
                            }
                            else if(name.equals("camera_mode"))
                            {
                                mConfigInfo.nCameraMode = Integer.parseInt(value);
                            }
                            else if(name.equals("camera_1pmode"))
                            {
                                mConfigInfo.n1PMode = Integer.parseInt(value);
                            }
                            else if(name.equals("takepic_delay1") )
                            {
                                mConfigInfo.nTakePicDelay1= Integer.parseInt(value);
                            }
                            else if( name.equals("takepic_delay2"))
                            {
                                mConfigInfo.nTakePicDelay2 = Integer.parseInt(value);
                            }
                            else if(name.equals("takepic_delay3") )
                            {
                                mConfigInfo.nTakePicDelay3 = Integer.parseInt(value);
                            }
                            else if(name.equals("takepic_delay4"))
                            {
                                mConfigInfo.nTakePicDelay4 = Integer.parseInt(value);
                            }
                            else if(name.equals("takepic_delay5"))
                            {
                                mConfigInfo.nTakePicDelay5 = Integer.parseInt(value);
                            }
                            else if(name.equals("camera_grid"))
                            {
                                mConfigInfo.nCameraGrid = Integer.parseInt(value);
                            }
                            else if(name.equals("camera_giftime"))
                            {
                                // camera_giftime fills nCameraGIFTime, the same field that
                                // setGIFFrame writes.
                                mConfigInfo.nCameraGIFTime = Integer.parseInt(value);
                            }
                            else if(name.equals("camera_gifsc"))
                            {
                                PLog.out("camera_gifsc:"+value);
                                // saveConfig writes this float by string concatenation, for
                                // example 0.5f as "0.5", and Float.parseFloat reads that back to
                                // the same value.
                                mConfigInfo.fCameraGIFSC = Float.parseFloat(value);
                            }
                            else if(name.equals("save_photo"))
                            {
                                mConfigInfo.boolSaveCameraPhoto = value.equals("1");
                            }
                            else if(name.equals("tick_sound"))
                            {
                                mConfigInfo.boolTickSound = value.equals("1");
                            }
                            else if(name.equals("full_screen"))
                            {
                                mConfigInfo.boolFullScreen = value.equals("1");
                            }
                            else if(name.equals("no_sound"))
                            {
                                mConfigInfo.boolNoSound = value.equals("1");
                            }
                            else if(name.equals("no_fouce_sound"))
                            {
                                mConfigInfo.boolNoFouceSound = value.equals("1");
                            }
                            else if(name.equals("camera_gifbigsize"))
                            {
                                mConfigInfo.boolGIFuseBigSize = value.equals("1");
                            }
                            else if(name.equals("card_sender"))
                            {
                                // String settings take the decoded text unchanged. Entities such
                                // as &amp; that xmlText wrote have already been resolved by the
                                // parser.
                                mConfigInfo.strCardSender = value;
                            }
                            else if(name.equals("dontupdatever"))
                            {
                                // dontupdatever is copied as text, and getDontUpdateVer returns it
                                // exactly as read.
                                mConfigInfo.strDontUpdateVer = value;
                            }
                            else if(name.equals("helpflags"))
                            {
                                // helpflags holds the colon-terminated list that clearHelpFlag and
                                // queryHelpFlag search.
                                mConfigInfo.strHelpFlags = value;
                            }

                            else if(name.equals("beauty_autoaddframe"))
                            {
                                mConfigInfo.boolAutoAddFrame = value.equals("1");
                            }
                            else if(name.equals("savepath"))
                            {
                                // savepath is accepted here without checking the directory.
                                // getSavePath checks the directory, and creates it, only when it
                                // is called.
                                mConfigInfo.strSavePath = value;
                            }
                            else if(name.equals("debug_mode"))
                            {
                                mConfigInfo.boolDebugMode = value.equals("1");
                            }

                        }
                        // This uses the same guard as app_info: the weibo_info element itself is
                        // skipped, and each child's text is read once into value before any name
                        // test.
                        if(tag.equals("weibo_info") && !name.equals(tag))
                        {
                            value = parser.nextText();
                            // Three independent if chains follow. Every tested name is distinct,
                            // so each element sets at most one field.
                            if(name.equals("weixin_openid"))
                            {
                                mConfigInfo.strWeiXinOpenId = value;
                            }
                            else if(name.equals("weixin_accesstoken"))
                            {
                                mConfigInfo.strWeiXinAccessToken = value;
                            }
                            else if(name.equals("weixin_refreshtoken"))
                            {
                                mConfigInfo.strWeiXinRefreshToken = value;
                            }
                            else if(name.equals("weixin_unionid"))
                            {
                                mConfigInfo.strWeiXinUnionId = value;
                            }

                            // The second chain fills the generic token fields, which
                            // getrAccessToken, getRefreshToken and getTokenExpireIn expose.
                            if(name.equals("access_token"))
                            {
                                mConfigInfo.strAccessToken = value;
                            }
                            else if(name.equals("refresh_token"))
                            {
                                mConfigInfo.strRefreshToken = value;
                            }
                            else if(name.equals("token_expire_in"))
                            {
                                mConfigInfo.strTokenExpireIn = value;
                            }

                            // The third chain covers the remaining per-service fields and the
                            // switch flags. A name that matches no branch is read and then
                            // dropped.
                            if(name.equals("qq_token"))
                            {
                                mConfigInfo.strQQAccessToken = value;
                            }
                            else if(name.equals("qq_tokensecret"))
                            {
                                mConfigInfo.strQQAccessTokenSecret = value;
                            }
                            else if(name.equals("qq_username"))
                            {
                                mConfigInfo.strQQWeiboUserName = value;
                            }
                            else if(name.equals("qq_usernick"))
                            {
                                mConfigInfo.strQQWeiboUserNick = value;
                            }
                            else if(name.equals("qq_savetime"))
                            {
                                mConfigInfo.strQQSaveTime = value;
                            }
                            else if(name.equals("qq_expiresin"))
                            {
                                mConfigInfo.strQQExpiresIn = value;
                            }
                            else if(name.equals("qq_openid"))
                            {
                                mConfigInfo.strQQOpenId = value;
                            }
                            else if(name.equals("sina_token2"))
                            {
                                mConfigInfo.strSinaAccessToken = value;
                            }
                            else if(name.equals("sina_tokensecret2"))
                            {
                                mConfigInfo.strSinaAccessTokenSecret = value;
                            }
                            else if(name.equals("sina_username2"))
                            {
                                mConfigInfo.strSinaWeiboUserName = value;
                            }
                            else if(name.equals("sina_usernick2"))
                            {
                                mConfigInfo.strSinaWeiboUserNick = value;
                            }
                            else if(name.equals("poco_account"))
                            {
                                mConfigInfo.strBindedPocoAccount = value;
                            }
                            else if(name.equals("sina_id2"))
                            {
                                mConfigInfo.strSinaUserId = value;
                            }
                            else if(name.equals("sina_savetime"))
                            {
                                mConfigInfo.strSinaSaveTime = value;
                            }
                            else if(name.equals("sina_refreshtoken"))
                            {
                                mConfigInfo.strSinaRefreshToken = value;
                            }
                            else if(name.equals("sina_expiresin"))
                            {
                                mConfigInfo.strSinaExpiresIn = value;
                            }
                            else if(name.equals("sina_useraccount"))
                            {
                                mConfigInfo.strSinaUserAccount = value;
                            }
                            else if(name.equals("sina_userpassword"))
                            {
                                mConfigInfo.strSinaUserPassword = value;
                            }
                            else if(name.equals("sina_profileimageurl"))
                            {
                                mConfigInfo.strSinaProfileImageUrl = value;
                            }
                            //renren
                            else if(name.equals("renren_accesstoken"))
                            {
                                mConfigInfo.strRenRenAccessToken = value;
                            }
                            else if(name.equals("renren_expiresin"))
                            {
                                mConfigInfo.strRenRenExpiresIn = value;
                            }
                            else if(name.equals("renren_refreshtoken"))
                            {
                                mConfigInfo.strRenRenRefreshToken = value;
                            }
                            else if(name.equals("renren_savetime"))
                            {
                                mConfigInfo.strRenRenSaveTime = value;
                            }
                            else if(name.equals("renren_nickname"))
                            {
                                mConfigInfo.strRenRenNickName = value;
                            }
                            else if(name.equals("renren_uid"))
                            {
                                mConfigInfo.strRenRenUid = value;
                            }
                            //qzone
                            else if(name.equals("qzone_accesstoken"))
                            {
                                mConfigInfo.strQzoneAccessToken = value;
                            }
                            else if(name.equals("qzone_expiresin"))
                            {
                                mConfigInfo.strQzoneExpiresIn = value;
                            }
                            else if(name.equals("qzone_openid"))
                            {
                                mConfigInfo.strQzoneOpenId = value;
                            }
                            else if(name.equals("qzone_savetime"))
                            {
                                mConfigInfo.strQzoneSaveTime = value;
                            }
                            else if(name.equals("qzone_nickname"))
                            {
                                mConfigInfo.strQzoneNickName = value;
                            }
                            //facebook
                            else if(name.equals("facebook_accesstoken"))
                            {
                                mConfigInfo.strFaceBookAccessToken = value;
                            }
                            else if(name.equals("facebook_expiresin"))
                            {
                                mConfigInfo.strFaceBookExpiresIn = value;
                            }
                            else if(name.equals("facebook_userid"))
                            {
                                mConfigInfo.strFaceBookUserId = value;
                            }
                            else if(name.equals("facebook_savetime"))
                            {
                                mConfigInfo.strFaceBookSaveTime = value;
                            }
                            else if(name.equals("facebook_nickname"))
                            {
                                mConfigInfo.strFaceBookNickName = value;
                            }
                            //tumblr
                            else if(name.equals("tumblr_token"))
                            {
                                mConfigInfo.strTumblrAccessToken = value;
                            }
                            else if(name.equals("tumblr_tokensecret"))
                            {
                                mConfigInfo.strTumblrAccessTokenSecret = value;
                            }
                            else if(name.equals("tumblr_username"))
                            {
                                mConfigInfo.strTumblrUserName = value;
                            }
                            else if(name.equals("tumblr_hosthome"))
                            {
                                mConfigInfo.strTumblrHostHome = value;
                            }
                            //twitter
                            else if(name.equals("Twitter_token"))
                            {
                                mConfigInfo.strTwitterAccessToken = value;
                            }
                            else if(name.equals("Twitter_tokensecret"))
                            {
                                mConfigInfo.strTwitterAccessTokenSecret = value;
                            }
                            else if(name.equals("Twitter_username"))
                            {
                                mConfigInfo.strTwitterUserName = value;
                            }
                            else if(name.equals("Twitter_id"))
                            {
                                mConfigInfo.strTwitterId = value;
                            }
                            //Douban
                            else if(name.equals("Douban_token"))
                            {
                                mConfigInfo.strDoubanAccessToken = value;
                            }
                            else if(name.equals("Douban_tokensecret"))
                            {
                                mConfigInfo.strDoubanAccessTokenSecret = value;
                            }
                            else if(name.equals("Douban_username"))
                            {
                                mConfigInfo.strDoubanUserName = value;
                            }
                            else if(name.equals("Douban_id"))
                            {
                                mConfigInfo.strDoubanId = value;
                            }
                            //switches
                            else if(name.equals("sina_switch"))
                            {
                                // Switches use the same rule as the app_info flags: only the exact
                                // text "1" turns one on.
                                mConfigInfo.boolSinaWeiboSwitch = value.equals("1");
                            }
                            else if(name.equals("poco_switch"))
                            {
                                mConfigInfo.boolPocoWeiboSwitch = value.equals("1");
                            }
                            else if(name.equals("qq_switch"))
                            {
                                mConfigInfo.boolQQWeiboSwitch = value.equals("1");
                            }
                            else if(name.equals("renren_switch"))
                            {
                                mConfigInfo.boolRenRenSwitch = value.equals("1");
                            }
                            else if(name.equals("qzone_switch"))
                            {
                                mConfigInfo.boolQzoneSwitch = value.equals("1");
                            }
                            else if(name.equals("facebook_switch"))
                            {
                                mConfigInfo.boolFaceBookSwitch = value.equals("1");
                            }
                            else if(name.equals("tumblr_switch"))
                            {
                                mConfigInfo.boolTumblrSwitch = value.equals("1");
                            }
                            else if(name.equals("Douban_switch"))
                            {
                                mConfigInfo.boolDoubanSwitch = value.equals("1");
                            }
                            else if(name.equals("Twitter_switch"))
                            {
                                mConfigInfo.boolTwitterSwitch = value.equals("1");
                            }
                            else if(name.equals("WeiXin_switch"))
                            {
                                mConfigInfo.boolWeiXinSwitch = value.equals("1");
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // End tags need no work, because section tracking never looks at them.
                        break;
                }
                // After nextText the parser sits on the element's END_TAG, so next() moves past it
                // and each element is handled only once.
                event = parser.next();
            }
            } finally {
            reader.close();
            fi.close();
            }
        }
        // This runs whether or not the settings file existed, but only when parsing finished
        // without an exception.
        ConfigIni.readConfig(context.getResources());
    }

    /**
     * Serialises the persisted fields of mConfigInfo into one XML string and writes it over
     * shareconfig.xml. It returns true on success and false if opening, writing, flushing or
     * closing threw. Element names and sections must mirror the ones readConfig recognises: a
     * field written under another name, or outside its section, is ignored on the next load.
     * Booleans are written as 1 or 0, and numbers go through string concatenation.
     */
    public static boolean saveConfig(Context context)
    {
        // The whole document is built in memory before the file is opened, so an exception while
        // building it leaves the old file as it was. The three login names use xmlCData inside
        // CDATA sections, and every other string goes through xmlText. first_run is written as 0
        // and app_ver as the running version.
        String strTemp = new StringBuffer()
                .append("<config>\n")
                .append("\t<login_info>\n")
                .append("\t\t<unm><![CDATA[" + xmlCData(mConfigInfo.strPocoUserName) + "]]></unm>\n")
                .append("\t\t<nick><![CDATA[" + xmlCData(mConfigInfo.strPocoUserNick) + "]]></nick>\n")
                .append("\t\t<uid><![CDATA[" + xmlCData(mConfigInfo.strPocoAccount) + "]]></uid>\n")
                .append("\t\t<psw>" + xmlText(mConfigInfo.strPocoPassword) + "</psw>\n")
                .append("\t</login_info>\n")
                .append("\t<app_info>\n")
                .append("\t\t<first_run>0</first_run>\n")
                .append("\t\t<app_ver>" + UtilsIni.getAppVersionNoSuffix(context) + "</app_ver>\n")
                .append("\t\t<show_help>" + (mConfigInfo.boolShowHelp?1:0) + "</show_help>\n")
                .append("\t\t<show_beautifyhelp>" + (mConfigInfo.boolShowBeautifyHelp?1:0) + "</show_beautifyhelp>\n")
                .append("\t\t<show_newfeatures>" + (mConfigInfo.boolShowNewFeatures?1:0) + "</show_newfeatures>\n")
                .append("\t\t<show_sharefeatures>" + (mConfigInfo.boolShowShareFeatures?1:0) + "</show_sharefeatures>\n")
                .append("\t\t<show_tips>" + (mConfigInfo.boolShowBeautifyTip?1:0) + "</show_tips>\n")
                .append("\t\t<auto_upload>" + (mConfigInfo.boolAutoUpload?1:0) + "</auto_upload>\n")
                .append("\t\t<auto_opencamera>" + (mConfigInfo.boolAutoOpenCamera?1:0) + "</auto_opencamera>\n")
                .append("\t\t<upload_justwifi>" + (mConfigInfo.boolJustWifi?1:0) + "</upload_justwifi>\n")
                .append("\t\t<attach_date>" + (mConfigInfo.boolAttachDate?1:0) + "</attach_date>\n")
                .append("\t\t<remembr_lens>" + (mConfigInfo.boolRememberLastLens?1:0) + "</remembr_lens>\n")
                .append("\t\t<camera_gifbigsize>" + (mConfigInfo.boolGIFuseBigSize?1:0) + "</camera_gifbigsize>\n")
                .append("\t\t<save_photo>" + (mConfigInfo.boolSaveCameraPhoto?1:0) + "</save_photo>\n")
                .append("\t\t<tick_sound>" + (mConfigInfo.boolTickSound?1:0) + "</tick_sound>\n")
                .append("\t\t<full_screen>" + (mConfigInfo.boolFullScreen?1:0) + "</full_screen>\n")
                .append("\t\t<no_sound>" + (mConfigInfo.boolNoSound?1:0) + "</no_sound>\n")
                .append("\t\t<no_fouce_sound>" + (mConfigInfo.boolNoFouceSound?1:0) + "</no_fouce_sound>\n")
                .append("\t\t<show_alphaadjustbar>" + (mConfigInfo.boolShowAlphaAdjustBar?1:0) + "</show_alphaadjustbar>\n")
                .append("\t\t<photo_size>" + mConfigInfo.nPhotoSize + "</photo_size>\n")
                .append("\t\t<card_sender>" + xmlText(mConfigInfo.strCardSender) + "</card_sender>\n")
                .append("\t\t<dontupdatever>" + xmlText(mConfigInfo.strDontUpdateVer) + "</dontupdatever>\n")
                .append("\t\t<helpflags>" + xmlText(mConfigInfo.strHelpFlags) + "</helpflags>\n")
                .append("\t\t<camera_mode>" + mConfigInfo.nCameraMode + "</camera_mode>\n")
                .append("\t\t<camera_1pmode>" + mConfigInfo.n1PMode + "</camera_1pmode>\n")
                .append("\t\t<takepic_delay1>" + mConfigInfo.nTakePicDelay1 + "</takepic_delay1>\n")
                .append("\t\t<takepic_delay2>" + mConfigInfo.nTakePicDelay2 + "</takepic_delay2>\n")
                .append("\t\t<takepic_delay3>" + mConfigInfo.nTakePicDelay3 + "</takepic_delay3>\n")
                .append("\t\t<takepic_delay4>" + mConfigInfo.nTakePicDelay4 + "</takepic_delay4>\n")
                .append("\t\t<takepic_delay5>" + mConfigInfo.nTakePicDelay5 + "</takepic_delay5>\n")
                .append("\t\t<camera_grid>" + mConfigInfo.nCameraGrid + "</camera_grid>\n")
                .append("\t\t<camera_giftime>" + mConfigInfo.nCameraGIFTime + "</camera_giftime>\n")
                .append("\t\t<camera_gifsc>" + mConfigInfo.fCameraGIFSC + "</camera_gifsc>\n")
                .append("\t\t<beauty_autoaddframe>" + (mConfigInfo.boolAutoAddFrame?1:0) + "</beauty_autoaddframe>\n")
                .append("\t\t<savepath>" + xmlText(mConfigInfo.strSavePath) + "</savepath>\n")
                .append("\t\t<debug_mode>" + (mConfigInfo.boolDebugMode?1:0) + "</debug_mode>\n")
                .append("\t</app_info>\n")
                .append("\t<weibo_info>\n")
                .append("\t\t<weixin_openid>" + xmlText(mConfigInfo.strWeiXinOpenId) + "</weixin_openid>\n")
                .append("\t\t<weixin_accesstoken>" + xmlText(mConfigInfo.strWeiXinAccessToken) + "</weixin_accesstoken>\n")
                .append("\t\t<weixin_refreshtoken>" + xmlText(mConfigInfo.strWeiXinRefreshToken) + "</weixin_refreshtoken>\n")
                .append("\t\t<weixin_unionid>" + xmlText(mConfigInfo.strWeiXinUnionId) + "</weixin_unionid>\n")
                .append("\t\t<access_token>" + xmlText(mConfigInfo.strAccessToken) + "</access_token>\n")
                .append("\t\t<refresh_token>" + xmlText(mConfigInfo.strRefreshToken) + "</refresh_token>\n")
                .append("\t\t<token_expire_in>" + xmlText(mConfigInfo.strTokenExpireIn) + "</token_expire_in>\n")
                .append("\t\t<qq_token>" + xmlText(mConfigInfo.strQQAccessToken) + "</qq_token>\n")
                .append("\t\t<qq_tokensecret>" + xmlText(mConfigInfo.strQQAccessTokenSecret) + "</qq_tokensecret>\n")
                .append("\t\t<qq_username>" + xmlText(mConfigInfo.strQQWeiboUserName) + "</qq_username>\n")
                .append("\t\t<qq_usernick>" + xmlText(mConfigInfo.strQQWeiboUserNick) + "</qq_usernick>\n")
                .append("\t\t<qq_switch>" + (mConfigInfo.boolQQWeiboSwitch?1:0) + "</qq_switch>\n")
                .append("\t\t<qq_savetime>" + xmlText(mConfigInfo.strQQSaveTime) + "</qq_savetime>\n")
                .append("\t\t<qq_openid>" + xmlText(mConfigInfo.strQQOpenId) + "</qq_openid>\n")
                .append("\t\t<qq_expiresin>" + xmlText(mConfigInfo.strQQExpiresIn) + "</qq_expiresin>\n")
                .append("\t\t<sina_token2>" + xmlText(mConfigInfo.strSinaAccessToken) + "</sina_token2>\n")
                .append("\t\t<sina_tokensecret2>" + xmlText(mConfigInfo.strSinaAccessTokenSecret) + "</sina_tokensecret2>\n")
                .append("\t\t<sina_id2>" + xmlText(mConfigInfo.strSinaUserId) + "</sina_id2>\n")
                .append("\t\t<sina_savetime>" + xmlText(mConfigInfo.strSinaSaveTime) + "</sina_savetime>\n")
                .append("\t\t<sina_username2>" + xmlText(mConfigInfo.strSinaWeiboUserName) + "</sina_username2>\n")
                .append("\t\t<sina_usernick2>" + xmlText(mConfigInfo.strSinaWeiboUserNick) + "</sina_usernick2>\n")
                .append("\t\t<sina_switch>" + (mConfigInfo.boolSinaWeiboSwitch?1:0) + "</sina_switch>\n")
                .append("\t\t<sina_refreshtoken>" + xmlText(mConfigInfo.strSinaRefreshToken) + "</sina_refreshtoken>\n")
                .append("\t\t<sina_expiresin>" + xmlText(mConfigInfo.strSinaExpiresIn) + "</sina_expiresin>\n")
                .append("\t\t<sina_useraccount>" + xmlText(mConfigInfo.strSinaUserAccount) + "</sina_useraccount>\n")
                .append("\t\t<sina_userpassword>" + xmlText(mConfigInfo.strSinaUserPassword) + "</sina_userpassword>\n")
                .append("\t\t<sina_profileimageurl>" + xmlText(mConfigInfo.strSinaProfileImageUrl) + "</sina_profileimageurl>\n")
                .append("\t\t<poco_account>" + xmlText(mConfigInfo.strBindedPocoAccount) + "</poco_account>\n")
                .append("\t\t<poco_switch>" + (mConfigInfo.boolPocoWeiboSwitch?1:0) + "</poco_switch>\n")
                .append("\t\t<renren_accesstoken>" + xmlText(mConfigInfo.strRenRenAccessToken) + "</renren_accesstoken>\n")
                .append("\t\t<renren_expiresin>" + xmlText(mConfigInfo.strRenRenExpiresIn) + "</renren_expiresin>\n")
                .append("\t\t<renren_refreshtoken>" + xmlText(mConfigInfo.strRenRenRefreshToken) + "</renren_refreshtoken>\n")
                .append("\t\t<renren_savetime>" + xmlText(mConfigInfo.strRenRenSaveTime) + "</renren_savetime>\n")
                .append("\t\t<renren_nickname>" + xmlText(mConfigInfo.strRenRenNickName) + "</renren_nickname>\n")
                .append("\t\t<renren_uid>" + xmlText(mConfigInfo.strRenRenUid) + "</renren_uid>\n")
                .append("\t\t<renren_switch>" + (mConfigInfo.boolRenRenSwitch?1:0) + "</renren_switch>\n")
                .append("\t\t<qzone_accesstoken>" + xmlText(mConfigInfo.strQzoneAccessToken) + "</qzone_accesstoken>\n")
                .append("\t\t<qzone_expiresin>" + xmlText(mConfigInfo.strQzoneExpiresIn) + "</qzone_expiresin>\n")
                .append("\t\t<qzone_openid>" + xmlText(mConfigInfo.strQzoneOpenId) + "</qzone_openid>\n")
                .append("\t\t<qzone_savetime>" + xmlText(mConfigInfo.strQzoneSaveTime) + "</qzone_savetime>\n")
                .append("\t\t<qzone_nickname>" + xmlText(mConfigInfo.strQzoneNickName) + "</qzone_nickname>\n")
                .append("\t\t<qzone_switch>" + (mConfigInfo.boolQzoneSwitch?1:0) + "</qzone_switch>\n")
                .append("\t\t<facebook_accesstoken>" + xmlText(mConfigInfo.strFaceBookAccessToken) + "</facebook_accesstoken>\n")
                .append("\t\t<facebook_expiresin>" + xmlText(mConfigInfo.strFaceBookExpiresIn) + "</facebook_expiresin>\n")
                .append("\t\t<facebook_userid>" + xmlText(mConfigInfo.strFaceBookUserId) + "</facebook_userid>\n")
                .append("\t\t<facebook_savetime>" + xmlText(mConfigInfo.strFaceBookSaveTime) + "</facebook_savetime>\n")
                .append("\t\t<facebook_nickname>" + xmlText(mConfigInfo.strFaceBookNickName) + "</facebook_nickname>\n")
                .append("\t\t<facebook_switch>" + (mConfigInfo.boolFaceBookSwitch?1:0) + "</facebook_switch>\n")
                .append("\t\t<tumblr_token>" + xmlText(mConfigInfo.strTumblrAccessToken) + "</tumblr_token>\n")
                .append("\t\t<tumblr_tokensecret>" + xmlText(mConfigInfo.strTumblrAccessTokenSecret) + "</tumblr_tokensecret>\n")
                .append("\t\t<tumblr_username>" + xmlText(mConfigInfo.strTumblrUserName) + "</tumblr_username>\n")
                .append("\t\t<tumblr_hosthome>" + xmlText(mConfigInfo.strTumblrHostHome) + "</tumblr_hosthome>\n")
                .append("\t\t<tumblr_switch>" + (mConfigInfo.boolTumblrSwitch?1:0) + "</tumblr_switch>\n")
                .append("\t\t<Twitter_token>" + xmlText(mConfigInfo.strTwitterAccessToken) + "</Twitter_token>\n")
                .append("\t\t<Twitter_tokensecret>" + xmlText(mConfigInfo.strTwitterAccessTokenSecret) + "</Twitter_tokensecret>\n")
                .append("\t\t<Twitter_username>" + xmlText(mConfigInfo.strTwitterUserName) + "</Twitter_username>\n")
                .append("\t\t<Twitter_id>" + xmlText(mConfigInfo.strTwitterId) + "</Twitter_id>\n")
                .append("\t\t<Twitter_switch>" + (mConfigInfo.boolTwitterSwitch?1:0) + "</Twitter_switch>\n")
                .append("\t\t<WeiXin_switch>" + (mConfigInfo.boolWeiXinSwitch?1:0) + "</WeiXin_switch>\n")
                .append("\t\t<Douban_token>" + xmlText(mConfigInfo.strDoubanAccessToken) + "</Douban_token>\n")
                .append("\t\t<Douban_tokensecret>" + xmlText(mConfigInfo.strDoubanAccessTokenSecret) + "</Douban_tokensecret>\n")
                .append("\t\t<Douban_username>" + xmlText(mConfigInfo.strDoubanUserName) + "</Douban_username>\n")
                .append("\t\t<Douban_id>" + xmlText(mConfigInfo.strDoubanId) + "</Douban_id>\n")
                .append("\t\t<Douban_switch>" + (mConfigInfo.boolDoubanSwitch?1:0) + "</Douban_switch>\n")
                .append("\t</weibo_info>\n")
                .append("\t<ad_info>\n")
                .append("\t\t<pop_ad_date>" + xmlText(mConfigInfo.pop_ad_date) + "</pop_ad_date>\n")
                .append("\t\t<pop_ad_id>" + mConfigInfo.pop_ad_id + "</pop_ad_id>\n")
                .append("\t\t<enter_savepage_times>" + mConfigInfo.enter_savepage_times + "</enter_savepage_times>\n")
                .append("\t</ad_info>\n")
                .append("</config>")
                .toString();

        // String.getBytes uses the platform default charset, the same one the InputStreamReader in
        // readConfig uses.
        byte[] bytes = strTemp.getBytes();
        // This starts true and is set to false only by the catch below.
        boolean SUCCESS = true;
        // This is the same directory and file name that readConfig uses, and getDir creates the
        // directory if it is missing.
        String savePathTemp = context.getDir("config", Context.MODE_PRIVATE).getAbsolutePath() + "/"+"shareconfig.xml";

        FileOutputStream fos = null;
        try {
            // FileOutputStream truncates an existing file before writing, so the new document
            // replaces the old one instead of being appended to it.
            fos = new FileOutputStream(savePathTemp);
            fos.write(bytes);
            // Because flush and close run inside the try block, a write error surfaces as an
            // exception here, and the catch turns it into a false result.
            fos.flush();
            fos.close();
        } catch (Exception e) {
            // Any exception marks the save as failed. mConfigInfo is not touched, so a later
            // saveConfig can retry with the same values.
            SUCCESS =  false;
        } finally {
            // This also closes the stream on the failure path, so a failed write does not leave
            // the file open. An IOException here is ignored and does not change the result.
            if (fos != null) {
                try { fos.close(); } catch (IOException e) { }
            }
        }
        return SUCCESS;
    }

    /**
     * Escapes the five XML special characters so the value can sit in element text. For example,
     * "a<b&c" becomes "a&lt;b&amp;c", which nextText() turns back into "a<b&c". A null value is
     * written as the text "null", which reads back as the string "null", not as null.
     */
    private static String xmlText(String value)
    {
        if(value == null) return "null";
        // The builder's capacity starts at the input length. Escapes only add characters, so the
        // builder grows past that when any are present.
        StringBuilder sb = new StringBuilder(value.length());
        for(int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            // Each of the five special characters becomes its entity, and every other character,
            // including non-ASCII ones, is copied unchanged.
            switch(c)
            {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Prepares a value for the inside of a CDATA section. A literal ]]> would end the section
     * early, so it is split across two sections: "a]]>b" becomes "a]]]]><![CDATA[>b", which
     * saveConfig wraps as <![CDATA[a]]]]><![CDATA[>b]]>. The parser reads that as "a]]" followed
     * by ">b", which gives back "a]]>b". A null value is written as the text "null", as in
     * xmlText.
     */
    private static String xmlCData(String value)
    {
        if(value == null) return "null";
        return value.replace("]]>", "]]]]><![CDATA[>");
    }

    public static void delaySaveConfig(int delay) {
    }

    /**
     * From here on, accessors read or write mConfigInfo fields directly, with no validation. None
     * of them saves, so a change survives a restart only if saveConfig runs afterwards.
     */
    public static final String getLoginUid() {
        return mConfigInfo.strPocoAccount;
    }
    public static final String getLoginPsw() {
        return mConfigInfo.strPocoPassword;
    }
    public static final String getRefreshToken() {
        return mConfigInfo.strRefreshToken;
    }
    /**
     * saveConfig writes first_run as 0 without changing this field. Within one session the value
     * therefore stays whatever readConfig or the ConfigInfo constructor gave it; only the next
     * readConfig after a save sees false.
     */
    public static final boolean isFirstRun() {
        return mConfigInfo.boolFirstRun;
    }
    public static final String getTokenExpireIn() {
        return mConfigInfo.strTokenExpireIn;
    }
    public static void setTokenExpireIn(String strTokenExpireIn) {
        mConfigInfo.strTokenExpireIn = strTokenExpireIn;
    }

    /**
     * Each needShow and notShow pair works the same way: the getter reports the flag, and the
     * notShow method clears it in memory. Once saveConfig writes the flag as 0, the next
     * readConfig also reads false, so the item stays hidden across restarts.
     */
    public static final boolean needShowNewFeatures() {
        return mConfigInfo.boolShowNewFeatures;
    }
    public static void notShowNewFeaturesAgain() {
        mConfigInfo.boolShowNewFeatures = false;
    }

    public static final boolean needShowShareFeatures() {

        return mConfigInfo.boolShowShareFeatures;

    }

    public static void notShowShareFeaturesAgain() {

        mConfigInfo.boolShowShareFeatures = false;

    }

    public static final boolean needShowTip() {
        return mConfigInfo.boolShowBeautifyTip;
    }
    public static void notShowTipAgain() {
        mConfigInfo.boolShowBeautifyTip = false;
    }
    public static final boolean needShowHelp() {
        return mConfigInfo.boolShowHelp;
    }
    public static void notShowHelpAgain() {
        mConfigInfo.boolShowHelp = false;
    }

    public static final boolean needShowBeautifyHelp() {
        return mConfigInfo.boolShowBeautifyHelp;
    }
    public static void notShowBeautifyHelpAgain() {
        mConfigInfo.boolShowBeautifyHelp = false;
    }

    // Help flags are kept as "name:" entries; a flag counts as shown once its entry is present.
    public static void clearHelpFlag(String flag)
    {
        // Appends the flag and its colon only when that text is not already in the list, so
        // calling it twice leaves one entry: "" becomes "cam:" and then stays "cam:". strHelpFlags
        // must not be null, because indexOf is called on it.
        if(mConfigInfo.strHelpFlags.indexOf(flag + ":") == -1)
        {
            mConfigInfo.strHelpFlags = mConfigInfo.strHelpFlags + flag + ":";
        }
    }
    /**
     * Returns true while the flag's entry is absent, that is, while it has not been marked. With
     * "cam:" stored, queryHelpFlag("cam") is false and queryHelpFlag("lens") is true. The test is
     * a plain substring search for the flag plus its colon anywhere in the list.
     */
    public static boolean queryHelpFlag(String flag)
    {
        return mConfigInfo.strHelpFlags.indexOf(flag + ":") == -1;
    }

    /**
     * Returns the generic access_token field. This getter, setrAccessToken, getRefreshToken and
     * getTokenExpireIn touch only the generic token fields, never the per-service ones.
     */
    public static final String getrAccessToken() {
        return mConfigInfo.strAccessToken;
    }
    public static void setRefreshToken(String strToken) {
        mConfigInfo.strRefreshToken = strToken;
    }
    public static void setrAccessToken(String strToken) {
        mConfigInfo.strAccessToken = strToken;
    }
    public static void setLoginUid(String uid) {
        mConfigInfo.strPocoAccount = uid;
    }
    public static void setLoginPsw(String psw) {
        mConfigInfo.strPocoPassword = psw;
    }
    /**
     * Stores the version text that is saved as dontupdatever. The text is kept as given, and no
     * code in this class compares it with anything.
     */
    public static final void setDontUpdateVer(String strVer) {
        mConfigInfo.strDontUpdateVer = strVer;
    }
    public static String getDontUpdateVer() {
        return mConfigInfo.strDontUpdateVer;
    }

    /**
     * The per-service accessors from here on each mirror a single field. The clear methods further
     * down set groups of those fields to empty strings.
     */
    public static void setQQToken(String strQQAccessToken)
    {
        mConfigInfo.strQQAccessToken = strQQAccessToken;
    }
    public static String getQQToken()
    {
        return  mConfigInfo.strQQAccessToken;
    }
    public static void setQQTokenSecret(String strQQAccessTokenSecret)
    {
        mConfigInfo.strQQAccessTokenSecret = strQQAccessTokenSecret;
    }
    public static String getQQTokenSecret()
    {
        return  mConfigInfo.strQQAccessTokenSecret;
    }
    public static void setQQUserName(String strQQWeiboUserName)
    {
        mConfigInfo.strQQWeiboUserName = strQQWeiboUserName;
    }
    /**
     * Each service's boolean switch has a setter and getter pair. Switches are saved as 1 or 0,
     * and the clear methods leave them as they are, because those methods reset only strings.
     */
    public static void setPocoSwitch(boolean boolPocoWeiboSwitch)
    {
        mConfigInfo.boolPocoWeiboSwitch = boolPocoWeiboSwitch;
    }
    public static boolean getPocoSwitch()
    {
        return  mConfigInfo.boolPocoWeiboSwitch;
    }
    public static void setQQSwitch(boolean boolQQWeiboSwitch)
    {
        mConfigInfo.boolQQWeiboSwitch = boolQQWeiboSwitch;
    }
    public static boolean getQQSwitch()
    {
        return  mConfigInfo.boolQQWeiboSwitch;
    }
    public static String getQQUserName()
    {
        return  mConfigInfo.strQQWeiboUserName;
    }
    public static void setQQWeiboUserNick(String strQQWeiboUserNick)
    {
        mConfigInfo.strQQWeiboUserNick = strQQWeiboUserNick;
    }
    public static String getQQWeiboUserNick()
    {
        return  mConfigInfo.strQQWeiboUserNick;
    }

    public static void setQzoneNickName(String strQzoneNickName)
    {
        mConfigInfo.strQzoneNickName = strQzoneNickName;
    }

    public static String getQzoneNickName()
    {
        return  mConfigInfo.strQzoneNickName;
    }
    public static void setQQSaveTime(String strQQSaveTime)
    {
        mConfigInfo.strQQSaveTime = strQQSaveTime;
    }
    public static String getQQSaveTime()
    {
        return  mConfigInfo.strQQSaveTime;
    }
    public static void setQQOpenId(String strQQOpenId)
    {
        mConfigInfo.strQQOpenId = strQQOpenId;
    }

    /**
     * Empties strQQAccessToken, strQQAccessTokenSecret, strQQWeiboUserName and strQQWeiboUserNick.
     * strQQSaveTime, strQQOpenId, strQQExpiresIn and boolQQWeiboSwitch keep their values. Unlike
     * null, an empty string is saved as an empty element and reads back as an empty string.
     */
    public static void clearQQConfigure()
    {
        setQQToken("");
        setQQTokenSecret("");
        setQQUserName("");
        setQQWeiboUserNick("");
    }

    /**
     * Empties the five strQzone string fields set through these setters, and leaves
     * boolQzoneSwitch and strQzoneSaveTime2 as they are.
     */
    public static void clearQzoneConfigure()
    {
        setQzoneAccessToken("");
        setQzoneExpiresIn("");
        setQzoneOpenId("");
        setQzoneSaveTime("");
        setQzoneNickName("");
    }

    public static String getQQOpenId()
    {
        return  mConfigInfo.strQQOpenId;
    }
    public static void setQQExpiresIn(String strQQExpiresIn)
    {
        mConfigInfo.strQQExpiresIn = strQQExpiresIn;
    }
    public static String getQQExpiresIn()
    {
        return  mConfigInfo.strQQExpiresIn;
    }
    public static void setDoubanToken(String strDoubanAccessToken)
    {
        mConfigInfo.strDoubanAccessToken = strDoubanAccessToken;
    }
    public static String getDoubanToken()
    {
        return  mConfigInfo.strDoubanAccessToken;
    }
    public static void setDoubanTokenSecret(String strDoubanAccessTokenSecret)
    {
        mConfigInfo.strDoubanAccessTokenSecret = strDoubanAccessTokenSecret;
    }
    public static String getDoubanTokenSecret()
    {
        return  mConfigInfo.strDoubanAccessTokenSecret;
    }
    public static void setDoubanUserName(String strDoubanUserName)
    {
        mConfigInfo.strDoubanUserName = strDoubanUserName;
    }
    public static void setDoubanId(String strDoubanId)
    {
        mConfigInfo.strDoubanId = strDoubanId;
    }
    public static void setDoubanSwitch(boolean boolDoubanSwitch)
    {
        mConfigInfo.boolDoubanSwitch = boolDoubanSwitch;
    }
    public static boolean getDoubanSwitch()
    {
        return  mConfigInfo.boolDoubanSwitch;
    }
    public static String getDoubanUserName()
    {
        return  mConfigInfo.strDoubanUserName;
    }
    public static String getDoubanId()
    {
        return  mConfigInfo.strDoubanId;
    }

    public static void setTwitterToken(String strTwitterAccessToken)
    {
        mConfigInfo.strTwitterAccessToken = strTwitterAccessToken;
    }
    public static String getTwitterToken()
    {
        return  mConfigInfo.strTwitterAccessToken;
    }
    public static void setTwitterTokenSecret(String strTwitterAccessTokenSecret)
    {
        mConfigInfo.strTwitterAccessTokenSecret = strTwitterAccessTokenSecret;
    }
    public static String getTwitterTokenSecret()
    {
        return  mConfigInfo.strTwitterAccessTokenSecret;
    }
    public static void setTwitterUserName(String strTwitterUserName)
    {
        mConfigInfo.strTwitterUserName = strTwitterUserName;
    }
    public static void setTwitterId(String strTwitterId)
    {
        mConfigInfo.strTwitterId = strTwitterId;
    }
    public static void setTwitterSwitch(boolean boolTwitterSwitch)
    {
        mConfigInfo.boolTwitterSwitch = boolTwitterSwitch;
    }
    public static boolean getTwitterSwitch()
    {
        return  mConfigInfo.boolTwitterSwitch;
    }
    public static String getTwitterUserName()
    {
        return  mConfigInfo.strTwitterUserName;
    }
    public static String getTwitterId()
    {
        return  mConfigInfo.strTwitterId;
    }

    public static void setTumblrToken(String strTumblrAccessToken)
    {
        mConfigInfo.strTumblrAccessToken = strTumblrAccessToken;
    }
    public static String getTumblrToken()
    {
        return  mConfigInfo.strTumblrAccessToken;
    }
    public static void setTumblrTokenSecret(String strTumblrAccessTokenSecret)
    {
        mConfigInfo.strTumblrAccessTokenSecret = strTumblrAccessTokenSecret;
    }
    public static String getTumblrTokenSecret()
    {
        return  mConfigInfo.strTumblrAccessTokenSecret;
    }
    public static void setTumblrUserName(String strTumblrUserName)
    {
        mConfigInfo.strTumblrUserName = strTumblrUserName;
    }
    public static void setTumblrHostHome(String strTumblrHostHome)
    {
        mConfigInfo.strTumblrHostHome = strTumblrHostHome;
    }
    public static void setTumblrSwitch(boolean boolTumblrSwitch)
    {
        mConfigInfo.boolTumblrSwitch = boolTumblrSwitch;
    }
    public static boolean getTumblrSwitch()
    {
        return  mConfigInfo.boolTumblrSwitch;
    }
    public static String getTumblrUserName()
    {
        return  mConfigInfo.strTumblrUserName;
    }
    public static String getTumblrHostHome()
    {
        return  mConfigInfo.strTumblrHostHome;
    }

    public static void setSinaToken(String strSinaAccessToken)
    {
        mConfigInfo.strSinaAccessToken = strSinaAccessToken;
    }
    public static String getSinaToken()
    {
        return  mConfigInfo.strSinaAccessToken;
    }
    public static void setSinaTokenSecret(String strSinaAccessTokenSecret)
    {
        mConfigInfo.strSinaAccessTokenSecret = strSinaAccessTokenSecret;
    }
    public static String getSinaTokenSecret()
    {
        return  mConfigInfo.strSinaAccessTokenSecret;
    }
    public static void setSinaUserName(String strSinaWeiboUserName)
    {
        mConfigInfo.strSinaWeiboUserName = strSinaWeiboUserName;
    }
    public static void setSinaSwitch(boolean boolSinaWeiboSwitch)
    {
        mConfigInfo.boolSinaWeiboSwitch = boolSinaWeiboSwitch;
    }
    public static boolean getSinaSwitch()
    {
        return  mConfigInfo.boolSinaWeiboSwitch;
    }
    public static String getSinaUserName()
    {
        return  mConfigInfo.strSinaWeiboUserName;
    }
    public static void setSinaWeiboUserNick(String strSinaWeiboUserNick)
    {
        mConfigInfo.strSinaWeiboUserNick = strSinaWeiboUserNick;
    }
    public static String getSinaWeiboUserNick()
    {
        return  mConfigInfo.strSinaWeiboUserNick;
    }
    public static void setPocoUserName(String strPocoUserName)
    {
        mConfigInfo.strPocoUserName = strPocoUserName;
    }
    public static String getPocoUserName()
    {
        return  mConfigInfo.strPocoUserName;
    }
    public static void setPocoUserNick(String strPocoUserNick)
    {
        mConfigInfo.strPocoUserNick = strPocoUserNick;
    }
    public static String getPocoUserNick()
    {
        return  mConfigInfo.strPocoUserNick;
    }

    public static void setSinaId(String strSinaUserId)
    {
        mConfigInfo.strSinaUserId = strSinaUserId;
    }
    public static String getSinaId()
    {
        return  mConfigInfo.strSinaUserId;
    }
    public static void setSinaSaveTime(String strSinaSaveTime)
    {
        mConfigInfo.strSinaSaveTime = strSinaSaveTime;
    }
    public static String getSinaSaveTime()
    {
        return  mConfigInfo.strSinaSaveTime;
    }
    public static void setSinaRefreshToken(String strSinaRefreshToken)
    {
        mConfigInfo.strSinaRefreshToken = strSinaRefreshToken;
    }
    public static String getSinaRefreshToken()
    {
        return  mConfigInfo.strSinaRefreshToken;
    }
    public static void setSinaExpiresIn(String strSinaExpiresIn)
    {
        mConfigInfo.strSinaExpiresIn = strSinaExpiresIn;
    }
    public static String getSinaExpiresIn()
    {
        return  mConfigInfo.strSinaExpiresIn;
    }
    public static void setSinaUserAccount(String strSinaUserAccount)
    {
        mConfigInfo.strSinaUserAccount = strSinaUserAccount;
    }
    public static String getSinaUserAccount()
    {
        return  mConfigInfo.strSinaUserAccount;
    }
    public static void setSinaUserPassword(String strSinaUserPassword)
    {
        mConfigInfo.strSinaUserPassword = strSinaUserPassword;
    }
    public static String getSinaUserPassword()
    {
        return  mConfigInfo.strSinaUserPassword;
    }
    public static void setSinaProfileImageUrl(String strSinaProfileImageUrl)
    {
        mConfigInfo.strSinaProfileImageUrl = strSinaProfileImageUrl;
    }
    public static String getSinaProfileImageUrl()
    {
        return  mConfigInfo.strSinaProfileImageUrl;
    }

    public static void setRenRenAccessToken(String strRenRenAccessToken)
    {
        mConfigInfo.strRenRenAccessToken = strRenRenAccessToken;
    }
    public static String getRenRenAccessToken()
    {
        return  mConfigInfo.strRenRenAccessToken;
    }
    public static void setRenRenExpiresIn(String strRenRenExpiresIn)
    {
        mConfigInfo.strRenRenExpiresIn = strRenRenExpiresIn;
    }
    public static String getRenRenExpiresIn()
    {
        return  mConfigInfo.strRenRenExpiresIn;
    }
    public static void setRenRenRefreshToken(String strRenRenRefreshToken)
    {
        mConfigInfo.strRenRenRefreshToken = strRenRenRefreshToken;
    }
    public static String getRenRenRefreshToken()
    {
        return  mConfigInfo.strRenRenRefreshToken;
    }
    public static void setRenRenSaveTime(String strRenRenSaveTime)
    {
        mConfigInfo.strRenRenSaveTime = strRenRenSaveTime;
    }

    public static void setRenRenNickName(String strRenRenNickName)
    {
        mConfigInfo.strRenRenNickName = strRenRenNickName;
    }

    public static void setRenRenUid(String strRenRenUid)
    {
        mConfigInfo.strRenRenUid = strRenRenUid;
    }
    public static void setRenRenSwitch(boolean boolRenRenSwitch)
    {
        mConfigInfo.boolRenRenSwitch = boolRenRenSwitch;
    }
    public static boolean getRenRenSwitch()
    {
        return  mConfigInfo.boolRenRenSwitch;
    }
    public static String getRenRenSaveTime()
    {
        return  mConfigInfo.strRenRenSaveTime;
    }
    public static String getRenRenNickName()
    {
        return  mConfigInfo.strRenRenNickName;
    }
    public static String getRenRenUid()
    {
        return  mConfigInfo.strRenRenUid;
    }


    public static void setQzoneAccessToken(String strQzoneAccessToken)
    {
        mConfigInfo.strQzoneAccessToken = strQzoneAccessToken;
    }
    public static String getQzoneAccessToken()
    {
        return  mConfigInfo.strQzoneAccessToken;
    }

    public static void setQzoneExpiresIn(String strQzoneExpiresIn)
    {
        mConfigInfo.strQzoneExpiresIn = strQzoneExpiresIn;
    }
    public static String getQzoneExpiresIn()
    {
        return  mConfigInfo.strQzoneExpiresIn;
    }

    public static void setQzoneOpenId(String strQzoneOpenId)
    {
        mConfigInfo.strQzoneOpenId = strQzoneOpenId;
    }
    public static String getQzoneOpenId()
    {
        return  mConfigInfo.strQzoneOpenId;
    }

    public static void setQzoneSaveTime(String strQzoneSaveTime)
    {
        mConfigInfo.strQzoneSaveTime = strQzoneSaveTime;
    }
    public static String getQzoneSaveTime()
    {
        return  mConfigInfo.strQzoneSaveTime;
    }

    /** When the QZone token runs out (seconds), kept beside the time it was saved. */
    public static void setQzoneSaveTime2(String strQzoneSaveTime2)
    {
        mConfigInfo.strQzoneSaveTime2 = strQzoneSaveTime2;
    }

    /** The folder of the share code's downloaded images (the bind dialog's account icon). */
    public static String getBaseImgPath()
    {
        return cn.garmevio.jane.common.util.FileUtils.getAppRootPath() + "appdata";
    }

    /**
     * The count a Sina post may reach before its extra text is cut (Share.shareToSina keeps
     * 140 + extra - this of the extra); nothing sets another, so nothing is cut.
     */
    public static int getSinaIncreasing()
    {
        return 140;
    }

    public static void setQzoneSwitch(boolean boolQzoneSwitch)
    {
        mConfigInfo.boolQzoneSwitch = boolQzoneSwitch;
    }

    public static boolean getQzoneSwitch()
    {
        return  mConfigInfo.boolQzoneSwitch;
    }


    public static void setFaceBookSwitch(boolean boolFaceBookSwitch)
    {
        mConfigInfo.boolFaceBookSwitch = boolFaceBookSwitch;
    }
    public static boolean getFaceBookSwitch()
    {
        return  mConfigInfo.boolFaceBookSwitch;
    }

    /**
     * A null or empty sender makes getCardSender fall back to one of the nick names.
     */
    public static void setCardSender(String strardSender)
    {
        mConfigInfo.strCardSender = strardSender;
    }

    /**
     * Picks the first non-empty value among strCardSender, strSinaWeiboUserNick and
     * strPocoUserNick, and returns "" if all of them are null or empty. For example, with no card
     * sender, an empty strSinaWeiboUserNick and strPocoUserNick set to "x", it returns "x". The
     * fallback is worked out on each call and never stored, so saveConfig still writes
     * strCardSender as it was.
     */
    public static String getCardSender()
    {
        String strardSender = "";
        if(mConfigInfo.strCardSender!=null && mConfigInfo.strCardSender.length()!=0)
            strardSender = mConfigInfo.strCardSender;
        else
        {
            if(mConfigInfo.strSinaWeiboUserNick!=null && mConfigInfo.strSinaWeiboUserNick.length()>0)
                strardSender = mConfigInfo.strSinaWeiboUserNick ;
            else if(mConfigInfo.strPocoUserNick!=null && mConfigInfo.strPocoUserNick.length()>0)
                strardSender = mConfigInfo.strPocoUserNick;
        }
        return strardSender;
    }


    public static void setWeiXinOpenId(String strWeiXinOpenId)
    {
        mConfigInfo.strWeiXinOpenId = strWeiXinOpenId;
    }
    public static String getWeiXinOpenId()
    {
        return mConfigInfo.strWeiXinOpenId;
    }


    public static void setWeiXinAccessToken(String strWeiXinAccessToken)
    {
        mConfigInfo.strWeiXinAccessToken = strWeiXinAccessToken;
    }
    public static String getWeiXinAccessToken()
    {
        return mConfigInfo.strWeiXinAccessToken;
    }
    public static void setWeiXinRefreshToken(String strWeiXinRefreshToken)
    {
        mConfigInfo.strWeiXinRefreshToken = strWeiXinRefreshToken;
    }
    public static String getWeiXinRefreshToken()
    {
        return mConfigInfo.strWeiXinRefreshToken;
    }
    public static void setWeiXinUnionId(String strWeiXinUnionId)
    {
        mConfigInfo.strWeiXinUnionId = strWeiXinUnionId;
    }
    public static String getWeiXinUnionId()
    {
        return mConfigInfo.strWeiXinUnionId;
    }

    public static void setWeiXinSwitch(boolean boolWeiXinSwitch)
    {
        mConfigInfo.boolWeiXinSwitch = boolWeiXinSwitch;
    }
    public static boolean getWeiXinSwitch()
    {
        return  mConfigInfo.boolWeiXinSwitch;
    }

    public static void setFaceBookAccessToken(String strFaceBookAccessToken)
    {
        mConfigInfo.strFaceBookAccessToken = strFaceBookAccessToken;
    }
    public static String getFaceBookAccessToken()
    {
        return mConfigInfo.strFaceBookAccessToken;
    }
    public static void setFaceBookExpiresIn(String strFaceBookExpiresIn)
    {
        mConfigInfo.strFaceBookExpiresIn = strFaceBookExpiresIn;
    }
    public static String getFaceBookExpiresIn()
    {
        return mConfigInfo.strFaceBookExpiresIn;
    }
    public static void setFaceBookUserId(String strFaceBookUserId)
    {
        mConfigInfo.strFaceBookUserId = strFaceBookUserId;
    }
    public static String getFaceBookUserId()
    {
        return mConfigInfo.strFaceBookUserId;
    }

    public static void setFaceBookSaveTime(String strFaceBookSaveTime)
    {
        mConfigInfo.strFaceBookSaveTime = strFaceBookSaveTime;
    }

    public static String getFaceBookSaveTime()
    {
        return mConfigInfo.strFaceBookSaveTime;
    }


    public static void setFaceBookNickName(String strFaceBookNickName)
    {
        mConfigInfo.strFaceBookNickName = strFaceBookNickName;
    }

    public static String getFaceBookNickName()
    {
        return mConfigInfo.strFaceBookNickName;
    }



    /**
     * Empties nine strSina fields. strSinaUserAccount, strSinaUserPassword and boolSinaWeiboSwitch
     * are not touched, so they keep their values through a clear followed by saveConfig.
     */
    public static void clearSinaConfigure()
    {
        setSinaExpiresIn("");
        setSinaId("");
        setSinaRefreshToken("");
        setSinaToken("");
        setSinaTokenSecret("");
        setSinaUserName("");
        setSinaWeiboUserNick("");
        setSinaSaveTime("");
        setSinaProfileImageUrl("");
    }
    /**
     * Empties all six strRenRen string fields, and boolRenRenSwitch keeps its value.
     */
    public static void clearRenRenConfigure()
    {
        setRenRenAccessToken("");
        setRenRenExpiresIn("");
        setRenRenRefreshToken("");
        setRenRenSaveTime("");
        setRenRenNickName("");
        setRenRenUid("");
    }

    /**
     * Empties the four strTumblr string fields and leaves boolTumblrSwitch unchanged.
     */
    public static void clearTumblrConfigure()
    {
        setTumblrHostHome("");
        setTumblrToken("");
        setTumblrTokenSecret("");
        setTumblrUserName("");
    }

    /**
     * Empties the four strTwitter string fields and leaves boolTwitterSwitch unchanged.
     */
    public static void clearTwitterConfigure()
    {
        setTwitterId("");
        setTwitterToken("");
        setTwitterTokenSecret("");
        setTwitterUserName("");
    }
    /**
     * Empties the four strDouban string fields and leaves boolDoubanSwitch unchanged.
     */
    public static void clearDoubanConfigure()
    {
        setDoubanId("");
        setDoubanToken("");
        setDoubanTokenSecret("");
        setDoubanUserName("");
    }
    /**
     * Empties the five strFaceBook string fields and leaves boolFaceBookSwitch unchanged.
     */
    public static void clearFacebookConfigure()
    {
        setFaceBookAccessToken("");
        setFaceBookExpiresIn("");
        setFaceBookUserId("");
        setFaceBookSaveTime("");
        setFaceBookNickName("");
    }

    /**
     * There is no range check: the int is stored and later written to photo_size as given.
     */
    public static void setPhotoSize(int nSize) {
        mConfigInfo.nPhotoSize = nSize;
    }
    /**
     * Replaces mConfigInfo with a new ConfigInfo built from the argument by its
     * ConfigInfo(ConfigInfo) constructor. Later changes made through this class go to the new
     * object, not to the argument.
     */
    public static void setConfigInfo(ConfigInfo coinfigInfo)
    {
        mConfigInfo = new ConfigInfo(coinfigInfo);
    }

    /**
     * Stores the mode without a range check; saveConfig writes it as camera_mode.
     */
    public static void setCamereMode(int nMode) {
        mConfigInfo.nCameraMode = nMode;
    }
    public static void set1PMode(int n1PMode) {
        mConfigInfo.n1PMode = n1PMode;
    }
    /**
     * index is zero-based while the fields are numbered from 1, so index 0 sets nTakePicDelay1 and
     * index 4 sets nTakePicDelay5. Any other index, such as 5 or -1, matches no case and changes
     * nothing.
     */
    public static void setTakePicDelay(int nDelay,int index) {
        switch(index) {
            case 0:
                mConfigInfo.nTakePicDelay1 = nDelay;
                break;
            case 1:
                mConfigInfo.nTakePicDelay2 = nDelay;
                break;
            case 2:
                mConfigInfo.nTakePicDelay3 = nDelay;
                break;
            case 3:
                mConfigInfo.nTakePicDelay4 = nDelay;
                break;
            case 4:
                mConfigInfo.nTakePicDelay5 = nDelay;
                break;
        }
    }
    public static void setCameraGrid(int nGrid) {
        mConfigInfo.nCameraGrid = nGrid;
    }
    /**
     * The camera and upload setters below store their values with no checks, and each value maps
     * to one app_info element in saveConfig.
     */
    public static void setAutoUpload(boolean boolAuto) {
        mConfigInfo.boolAutoUpload = boolAuto;
    }

    public static void setAutoOpenCamera(boolean boolOpen) {mConfigInfo.boolAutoOpenCamera = boolOpen;
    }
    public static void setJustWifi(boolean boolJustWifi) {
        mConfigInfo.boolJustWifi = boolJustWifi;
    }
    public static void setAttachDate(boolean boolAttach) {
        mConfigInfo.boolAttachDate = boolAttach;
    }
    public static void setAutoAddFrame(boolean boolAutoAddFrame) {
        mConfigInfo.boolAutoAddFrame = boolAutoAddFrame;
    }
    public static void setRememberLastLens(boolean boolRememberLastLens) {
        mConfigInfo.boolRememberLastLens = boolRememberLastLens;
    }
    public static void setShowAlphaAdjustBar(boolean boolShowAlphaAdjustBar) {
        mConfigInfo.boolShowAlphaAdjustBar = boolShowAlphaAdjustBar;
    }
    /**
     * Stores nGIFFrame into nCameraGIFTime, the field that is saved as camera_giftime.
     */
    public static void setGIFFrame(int nGIFFrame) {
        mConfigInfo.nCameraGIFTime = nGIFFrame;
    }
    /**
     * Stores the float into fCameraGIFSC, which is saved as camera_gifsc and read back with
     * Float.parseFloat.
     */
    public static void setGIfTime(float GifTime) {
        mConfigInfo.fCameraGIFSC = GifTime;
    }
    public static void setGIfBigSize(boolean boolGIFBigSize) {
        mConfigInfo.boolGIFuseBigSize = boolGIFBigSize;
    }

    public static void setSaveCameraPhoto(boolean boolSave) {
        mConfigInfo.boolSaveCameraPhoto = boolSave;
    }

    public static void setTickSound(boolean boolSave) {
        mConfigInfo.boolTickSound = boolSave;
    }

    public static void setFullScreen(boolean boolSave) {
        mConfigInfo.boolFullScreen = boolSave;
    }

    /**
     * These getters return the in-memory value, which after readConfig is true only if the file
     * held exactly 1.
     */
    public static boolean getShowAlphaAdjustBar() {
        return mConfigInfo.boolShowAlphaAdjustBar;
    }
    public static boolean getSaveCameraPhoto() {
        return mConfigInfo.boolSaveCameraPhoto;
    }
    public static boolean getTickSound() {
        return mConfigInfo.boolTickSound;
    }
    public static boolean getFullScreen() {
        return mConfigInfo.boolFullScreen;
    }

    /**
     * Returns a new ConfigInfo built from mConfigInfo by the ConfigInfo(ConfigInfo) constructor.
     * Assigning to the returned object's fields does not change mConfigInfo; pass the object to
     * setConfigInfo to apply changes.
     */
    public static ConfigInfo getConfigInfo()
    {
        return new ConfigInfo(mConfigInfo);
    }

    /**
     * Returns a usable photo directory: the configured strSavePath when it exists or can be
     * created, and otherwise the default from getDefaultSavePath. A default that is used is also
     * stored in strSavePath, in memory only, so it becomes the saved choice at the next
     * saveConfig. Returns null when the configured path is unusable and external storage gives no
     * default.
     */
    public static String getSavePath()
    {
        String strSavePath = null;
        // A null or empty setting goes straight to the default.
        if(mConfigInfo.strSavePath != null && mConfigInfo.strSavePath.length()>0)
        {
            File file = new File(mConfigInfo.strSavePath);
            if(!file.exists())
            {
                // mkdirs also creates missing parent directories. If it fails, the default is
                // tried, and if the default is also null, the unusable configured path stays
                // stored.
                if(true == file.mkdirs()) strSavePath = mConfigInfo.strSavePath;
            }
            else strSavePath = mConfigInfo.strSavePath;
        }
        if(strSavePath == null)
        {
            strSavePath = getDefaultSavePath();
            if(strSavePath != null)
            {
                // Only a non-null default overwrites the setting, so a failed default never clears
                // it.
                mConfigInfo.strSavePath = strSavePath;
            }
        }

        return strSavePath;
    }

    /**
     * Builds the default directory under the external storage root, normally <root>/DCIM/Camera,
     * and creates it if needed. Returns null when external storage is not in the MEDIA_MOUNTED
     * state or the directory cannot be created.
     */
    public static String getDefaultSavePath()
    {
        String strSavePath = null;
        File sdcardDir = Environment.getExternalStorageDirectory();
        // Both a non-null directory and the MEDIA_MOUNTED state are required, so read-only or
        // removed storage gives null.
        if(sdcardDir != null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {

            String temp = sdcardDir.getAbsolutePath() + "/DCIM/Camera";
            //针对魅族手机新增路径
            if(Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("meizu"))
            {
                // For a matching manufacturer, <root>/Camera is used only if it already exists;
                // otherwise the DCIM/Camera path is restored. This branch therefore never creates
                // a new top-level Camera folder.
                temp = sdcardDir.getAbsolutePath() + "/Camera";
                File ff = new File(temp);
                if(!ff.exists())
                    temp = sdcardDir.getAbsolutePath() + "/DCIM/Camera";
            }
            File dir = new File(temp);
            // If the directory is missing and mkdirs fails, the method returns null at once
            // instead of a path that does not exist.
            if(!dir.exists())
                if(false == dir.mkdirs()) return null;
            strSavePath = temp;
        }
        return strSavePath;
    }


    /**
     * Stores the flag that is saved as debug_mode; readConfig turns it on only for the exact text
     * "1".
     */
    public static void setDebugMode(boolean boolDebugMode)
    {
        mConfigInfo.boolDebugMode = boolDebugMode;
    }

    public static boolean getDebugMode()
    {
        return mConfigInfo.boolDebugMode;
    }


    /**
     * Logs the device model string from android.os.Build.MODEL through PLog and returns it
     * unchanged.
     */
    public static String get_machine_mode(){
        PLog.out(android.os.Build.MODEL);
        return android.os.Build.MODEL;
    }


}
