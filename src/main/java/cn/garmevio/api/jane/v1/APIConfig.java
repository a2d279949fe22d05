/*
 * Holds one process-wide set of server endpoint URLs for the running app. initForEnv or initialize
 * creates the single instance. The constructor picks an app key and folder from the application
 * package name, passes them to ApiConfig.init, and joins baseUrl, the folder, "biz" and env into
 * one prefix for every route. Callers then read URLs through getInstance() and the getters.
 * release() clears both this instance and ApiConfig, so the next initialize can build a new
 * configuration.
 */
package cn.garmevio.api.jane.v1;

import android.content.Context;
import android.util.Log;

import cn.garmevio.api.jane.ApiConfig;

public class APIConfig {

    /**
     * Written once under the class lock in initialize and cleared in release; it is volatile so a
     * thread reading it outside the lock sees a fully constructed object.
     */
    public static volatile APIConfig instance;

    private static final String TAG = "APIConfig";

    /**
     * Each route constant starts with "/" and is appended directly to the prefix built in the
     * constructor. The route name travels as the r query parameter, so all endpoints share one
     * script path.
     */
    private static final String ALIYUN_OSS_TOKEN_PATH = "/api/public/index.php?r=Common/AliyunOSSToken";
    private static final String ALIYUN_OSS_TOKEN_NEW_PATH = "/api/public/index.php?r=Common/AliyunOSSTokenNew";
    private static final String BEAUTY_OSS_TOKEN_PATH = "/api/public/index.php?r=Common/GetBeautyOssToken";
    private static final String SEND_SMS_CODE_PATH = "/api/public/index.php?r=MessageVerify/SendSmsVerifyCode";
    private static final String CHECK_SMS_CODE_PATH = "/api/public/index.php?r=MessageVerify/CheckSmsVerifyCode";
    private static final String REGISTER_PATH = "/api/public/index.php?r=OAuth/Register";
    private static final String REGISTER_USER_INFO_PATH = "/api/public/index.php?r=OAuth/RegisterUserInfo";
    private static final String LOGIN_PATH = "/api/public/index.php?r=OAuth/Login";
    private static final String FORGET_PATH = "/api/public/index.php?r=OAuth/Forget";
    private static final String CHANGE_PASSWORD_PATH = "/api/public/index.php?r=OAuth/ChangePassword";
    private static final String OAUTH_BIND_MOBILE_PATH = "/api/public/index.php?r=OAuth/BindMobile";
    private static final String REFRESH_TOKEN_PATH = "/api/public/index.php?r=OAuth/RefreshToken";
    private static final String TP_AUTH_PATH = "/api/public/index.php?r=TPOAuth/Auth";//第三方登录
    private static final String CHECK_PARTNER_LOGIN_PATH = "/api/public/index.php?r=TPOAuth/CheckPartnerLoginAccount";
    private static final String USER_BIND_MOBILE_PATH = "/api/public/index.php?r=User/BindMobile";
    private static final String USER_INFO_PATH = "/api/public/index.php?r=User/GetUserInfo";
    private static final String HZ_USER_INFO_PATH = "/api/public/index.php?r=User/HzUserInfo";
    private static final String CREDIT_TRIGGER_PATH = "/api/public/index.php?r=Credit/Trigger";
    private static final String CHANGE_BIND_PHONE_PATH = "/api/public/index.php?r=User/ChangeBindPhone";
    private static final String VERIFY_PASSWORD_PATH = "/api/public/index.php?r=User/VerifyPassword";
    /**
     * initForEnv uses this host for every env other than ENV_BETA. It has no trailing slash
     * because the constructor inserts "/" before the app folder.
     */
    public static final String OPEN_HOST = "https://open.api.example";
    private static final String PHOTO_INFO_PATH = "/api/public/index.php?r=CloudPhotos/GetPhotoInfo";
    private static final String VOLUME_PATH = "/api/public/index.php?r=CloudPhotos/GetVolume";
    private static final String DEL_PHOTO_PATH = "/api/public/index.php?r=CloudPhotos/DelPhoto";
    private static final String DELETE_FOLDER_PATH = "/api/public/index.php?r=CloudPhotos/DeleteFolder";

    private static final String ADD_PORTFOLIO_PATH = "/api/public/index.php?r=Portfolio/AddPortfolio";
    private static final String DEL_PORTFOLIO_PATH = "/api/public/index.php?r=Portfolio/DelPortfolio";
    private static final String PLAZA_PORTFOLIO_PATH = "/api/public/index.php?r=Portfolio/getPlazaPortfolio";
    private static final String GET_PORTFOLIO_PATH = "/api/public/index.php?r=Portfolio/GetPortfolio";
    private static final String UPDATE_PORTFOLIO_PATH = "/api/public/index.php?r=Portfolio/UpdatePortfolio";
    private static final String SQUARE_CATEGORY_PATH = "/api/public/index.php?r=Portfolio/GetSquareCategory";
    private static final String CREATE_DIR_ID_PATH = "/api/public/index.php?r=Portfolio/CreateDirId";
    private static final String CHANGE_PUBLIC_STATUS_PATH = "/api/public/index.php?r=Portfolio/ChangeIsPublicStatus";
    private static final String USER_REPORT_PATH = "/api/public/index.php?r=Portfolio/UserReport";

    private static final String CHANGE_TO_POCO_ID_PATH = "/api/public/index.php?r=User/ChangeToPocoID";
    private static final String PUBLISH_WORLD_ARTICLE_PATH = "/api/public/index.php?r=User/PublishWorldArticle";

    private static final String SAVE_PHOTO_PATH = "/api/public/index.php?r=CloudPhotos/SavePhoto";
    private static final String CREATE_FOLDER_PATH = "/api/public/index.php?r=CloudPhotos/createFolder";
    private static final String UPDATE_FOLDER_PATH = "/api/public/index.php?r=CloudPhotos/UpdateFolder";
    private static final String MOVE_PHOTO_PATH = "/api/public/index.php?r=CloudPhotos/movePhoto";
    private static final String FOLDER_LIST_PATH = "/api/public/index.php?r=CloudPhotos/GetFolderList";
    private static final String FOLDER_IMG_LIST_PATH = "/api/public/index.php?r=CloudPhotos/GetFolderImgList";
    /**
     * initForEnv uses this host only for ENV_BETA. It already carries a path, so the folder,
     * "biz", env and route are appended after that path.
     */
    public static final String TW_HOST = "https://tw.api.example/beauty/app/api";

    private static final String QINIU_UPLOAD_TOKEN_PATH = "/api/public/index.php?r=Common/GetQiniuOssUploadToken";
    private static final String QINIU_UNZIP_PATH = "/api/public/index.php?r=Common/QiniuOssUnzip";


    private static final String CREDIT_INCOME_PATH = "/api/public/index.php?r=Credit/CreditIncome";
    private static final String CREDIT_CONSUMER_PATH = "/api/public/index.php?r=Credit/CreditConsumer";

    private static final String INVITE_FRIEND_PATH = "/api/public/index.php?r=Invite/InviteFriend";
    private static final String INVITE_CODE_PATH = "/api/public/index.php?r=Invite/InviteCode";
    private static final String COMMIT_CODE_PATH = "/api/public/index.php?r=Invite/CommitCode";
    private static final String WAP_DUTY_LIST_PATH = "/api/public/index.php?r=WapDuty/List";


    
    /**
     * Besides forming a URL path segment, these values select the ApiConfig.ApiInd passed to
     * ApiConfig.init; matching is exact and case-sensitive.
     */
    public static final String ENV_DEV = "dev";
    public static final String ENV_BETA = "beta";
    public static final String ENV_PROD = "prod";

    /**
     * The constructor compares these with equals against the application package name.
     * PKG_BEAUTY_CAMERA, PKG_INTERPHOTO and PKG_GARNEFEN_CIRCLE have no branch of their own, so
     * they take the default key and folder.
     */
    public static final String PKG_BEAUTY_CAMERA = "my.beautyCamera";
    public static final String PKG_P_CAMERA = "my.PCamera";
    public static final String PKG_BABY_CAMERA = "cn.garmevio.BabyCamera";
    public static final String PKG_P_MIX = "cn.garmevio.pMix";

    public static final String PKG_JANE = "cn.garmevio.jane";
    public static final String PKG_ELNENOR_JANE = "cn.elnenor.jane";
    public static final String PKG_JANE_PLUS = "cn.garmevio.janeplus";

    public static final String PKG_INTERPHOTO = "cn.garmevio.interphoto2";
    public static final String PKG_GARNEFEN_CIRCLE = "com.garnefen.circle";

    public static final String BEAUTY_CAMERA_NAME = "beauty_camera";
    /**
     * Folder constants become the first path segment after baseUrl, and the chosen one is also
     * passed to ApiConfig.init as the app folder.
     */
    public static final String BEAUTY_CAMERA_FOLDER = "beauty_camera";
    public static final String BABY_CAMERA_FOLDER = "baby_camera";
    public static final String ART_CAMERA_FOLDER = "art_camera";
    public static final String JANE_FOLDER = "jane";
    public static final String JANE_PLUS_FOLDER = "janeplus";

    /**
     * Candidate appKey values; the constructor picks one by package name and passes it to
     * ApiConfig.init.
     */
    public static final String BEAUTY_CAMERA_ANDROID_APP = "beauty_camera_android";
    public static final String POCO_CAMERA_ANDROID_APP = "poco_camera_android";
    public static final String BABY_CAMERA_ANDROID_APP = "baby_camera_android";
    public static final String ART_CAMERA_ANDROID_APP = "art_camera_android";
    public static final String JIANPIN_ANDROID_APP = "jianpin_app_android";
    public static final String JIANKE_ANDROID_APP = "jianke_app_android";

    private String version = "1.0.0";
    /**
     * Set once in the constructor: appKey and appFolder come from packageName, and the URL fields
     * below come from baseUrl, appFolder and env.
     */
    private String baseUrl;
    private String env;
    private String packageName;
    private String appKey;
    private String appFolder;
    private String ossTokenUrl;             //获取阿里云token
    private String ossTokenNewUrl;          //获取阿里oss token（新）
    private String beautyOssTokenUrl;       //oss token接口

    private String sendSmsCodeUrl;
    private String checkSmsCodeUrl;
    private String registerUrl;
    private String registerUserInfoUrl;
    private String loginUrl;
    private String forgetUrl;
    private String changePasswordUrl;
    private String oAuthBindMobileUrl;
    private String refreshTokenUrl;
    private String tpAuthUrl;
    private String checkPartnerLoginUrl;
    private String userBindMobileUrl;
    private String userInfoUrl;
    private String hzUserInfoUrl;
    private String creditTriggerUrl;
    private String changeBindPhoneUrl;
    private String verifyPasswordUrl;
    private String changeToPocoIdUrl;
    private String publishWorldArticleUrl;
    private String savePhotoUrl;
    private String createFolderUrl;
    private String updateFolderUrl;
    private String movePhotoUrl;
    private String folderListUrl;
    private String folderImgListUrl;


    private String photoInfoUrl;
    private String volumeUrl;
    private String delPhotoUrl;
    private String deleteFolderUrl;
    private String addPortfolioUrl;
    private String delPortfolioUrl;
    private String plazaPortfolioUrl;
    private String portfolioUrl;
    private String updatePortfolioUrl;
    private String squareCategoryUrl;
    private String createDirIdUrl;
    private String changePublicStatusUrl;
    private String userReportUrl;

    private String qiniuUploadTokenUrl;
    private String qiniuUnzipUrl;

    private String creditIncomeUrl;
    private String creditConsumerUrl;
    private String inviteFriendUrl;
    private String inviteCodeUrl;
    private String commitCodeUrl;
    private String wapDutyListUrl;


    /**
     * Never creates an instance. Before initialize, or after release, it logs at debug level and
     * returns null, so callers must check the result.
     */
    public static APIConfig getInstance() {
        if (null == instance) {
            Log.d(TAG, "Api Configuration not init yet...");
        }
        return instance;
    }

    /**
     * Clears this singleton and resets ApiConfig together, keeping the two in step. initialize
     * ignores calls while an instance exists, so switching env or host needs release first.
     */
    public static void release() {
        instance = null;
        ApiConfig.reset();
    }

    /** 根据app环境初始化API配置
     * @param env 为 ENV_BETA 时使用 TW_HOST，否则使用 OPEN_HOST
     */
    public static void initForEnv(Context context , String version , String env) {
        // Example: env "beta" for package PKG_JANE gives the URL prefix TW_HOST +
        // "/jane/biz/beta".
        if (APIConfig.ENV_BETA.equals(env)) {
            APIConfig.initialize(context, APIConfig.TW_HOST, version, env);
        }
        else {
            APIConfig.initialize(context, APIConfig.OPEN_HOST, version, env);
        }
    }

    /**
     * 初始化，指定各环境的域名
     */
    public static void initialize(Context context , String baseUrl , String version , String env){
        // Double-checked locking: the first check skips the lock once an instance exists, and the
        // check inside the lock stops two racing threads from both constructing. Any call after
        // the first is ignored without notice, even with a different baseUrl, version or env.
        if(instance == null){
            synchronized (APIConfig.class){
                if(instance == null){
                    instance = new APIConfig(context, baseUrl, version, env);
                }
            }
        }
    }

    /**
     * context and env must be non-null, since getApplicationContext() and env.equals are called on
     * them directly.
     */
    private APIConfig(Context context , String baseUrl , String version , String env){
        this.baseUrl = baseUrl;
        this.version = version;
        this.env = env;
        // Reads the package from the application context, so any context of the same app gives the
        // same name.
        this.packageName = context.getApplicationContext().getPackageName();

        //通过包名区分appKey和appFolder
        if (packageName.equals(PKG_P_CAMERA)) {
            // PKG_P_CAMERA gets its own key but shares BEAUTY_CAMERA_FOLDER, so its URLs use the
            // same folder segment as the default case.
            appKey = POCO_CAMERA_ANDROID_APP;
            appFolder = BEAUTY_CAMERA_FOLDER;
        }
        else if (packageName.equals(PKG_BABY_CAMERA)) {
            appKey = BABY_CAMERA_ANDROID_APP;
            appFolder = BABY_CAMERA_FOLDER;
        }
        else if (packageName.equals(PKG_P_MIX)) {
            appKey = ART_CAMERA_ANDROID_APP;
            appFolder = ART_CAMERA_FOLDER;
        }
        else if (packageName.equals(PKG_JANE) || packageName.equals(PKG_ELNENOR_JANE)) {
            // PKG_JANE and PKG_ELNENOR_JANE map to the same key and folder, so both reach
            // identical endpoints.
            appKey = JIANPIN_ANDROID_APP;
            appFolder = JANE_FOLDER;
        }
        else if (packageName.equals(PKG_JANE_PLUS)) {
            appKey = JIANKE_ANDROID_APP;
            appFolder = JANE_PLUS_FOLDER;
        }
        else {
            // Any package not matched above falls back to the default key and folder instead of
            // failing.
            appKey = BEAUTY_CAMERA_ANDROID_APP;
            appFolder = BEAUTY_CAMERA_FOLDER;
        }

        // An env other than the three ENV_ constants leaves e null, and ApiConfig.init receives
        // that null. The URL prefix below still uses the raw env string.
        ApiConfig.ApiInd e = null;
        if (env.equals(ENV_DEV))
            e = ApiConfig.ApiInd.DEV;
        else if (env.equals(ENV_PROD))
            e = ApiConfig.ApiInd.PROD;
        else if (env.equals(ENV_BETA))
            e = ApiConfig.ApiInd.BETA;

        // ApiConfig.init runs before the URL fields are filled, with the same baseUrl, version,
        // folder and key this class derived.
        ApiConfig.init(context, baseUrl, version, e, appFolder, appKey);

        // Example: package cn.garmevio.janeplus with env "dev" gives baseUrl + "/janeplus/biz/dev", so
        // the login URL ends "/janeplus/biz/dev/api/public/index.php?r=OAuth/Login".
        String url = this.baseUrl + "/" + appFolder + "/biz/" + this.env;
        // Each URL is the prefix plus a route. The fields are plain strings fixed after
        // construction, so a getter never rebuilds them or re-reads the package or env.
        this.ossTokenUrl = url + ALIYUN_OSS_TOKEN_PATH;
        this.ossTokenNewUrl = url + ALIYUN_OSS_TOKEN_NEW_PATH;
        this.beautyOssTokenUrl = url + BEAUTY_OSS_TOKEN_PATH;
        this.sendSmsCodeUrl = url + SEND_SMS_CODE_PATH;
        this.checkSmsCodeUrl = url + CHECK_SMS_CODE_PATH;
        this.registerUrl = url + REGISTER_PATH;
        this.registerUserInfoUrl = url + REGISTER_USER_INFO_PATH;
        this.loginUrl = url + LOGIN_PATH;
        this.forgetUrl = url + FORGET_PATH;
        this.changePasswordUrl = url + CHANGE_PASSWORD_PATH;
        this.oAuthBindMobileUrl = url + OAUTH_BIND_MOBILE_PATH;
        this.refreshTokenUrl = url + REFRESH_TOKEN_PATH;
        this.tpAuthUrl = url + TP_AUTH_PATH;
        this.checkPartnerLoginUrl = url + CHECK_PARTNER_LOGIN_PATH;
        this.userBindMobileUrl = url + USER_BIND_MOBILE_PATH;
        this.userInfoUrl = url + USER_INFO_PATH;
        this.hzUserInfoUrl = url + HZ_USER_INFO_PATH;
        this.creditTriggerUrl = url + CREDIT_TRIGGER_PATH;
        this.changeBindPhoneUrl = url + CHANGE_BIND_PHONE_PATH;
        this.verifyPasswordUrl = url + VERIFY_PASSWORD_PATH;
        this.changeToPocoIdUrl = url + CHANGE_TO_POCO_ID_PATH;
        this.publishWorldArticleUrl = url + PUBLISH_WORLD_ARTICLE_PATH;

        // The cloud photo, folder and volume routes use the same prefix as the account routes
        // above; only the part after r= differs.
        this.savePhotoUrl = url + SAVE_PHOTO_PATH;
        this.createFolderUrl = url + CREATE_FOLDER_PATH;
        this.updateFolderUrl = url + UPDATE_FOLDER_PATH;
        this.movePhotoUrl = url + MOVE_PHOTO_PATH;
        this.folderListUrl = url + FOLDER_LIST_PATH;
        this.folderImgListUrl = url + FOLDER_IMG_LIST_PATH;
        this.photoInfoUrl = url + PHOTO_INFO_PATH;

        this.volumeUrl = url + VOLUME_PATH;
        this.delPhotoUrl = url + DEL_PHOTO_PATH;
        this.deleteFolderUrl = url + DELETE_FOLDER_PATH;

        this.addPortfolioUrl = url + ADD_PORTFOLIO_PATH;
        this.delPortfolioUrl = url + DEL_PORTFOLIO_PATH;
        this.plazaPortfolioUrl = url + PLAZA_PORTFOLIO_PATH;
        // portfolioUrl takes GET_PORTFOLIO_PATH, and getPortfolioUrl returns it, so the field and
        // constant names differ by the Get prefix.
        this.portfolioUrl = url + GET_PORTFOLIO_PATH;
        this.updatePortfolioUrl = url + UPDATE_PORTFOLIO_PATH;
        this.squareCategoryUrl = url + SQUARE_CATEGORY_PATH;
        this.createDirIdUrl = url + CREATE_DIR_ID_PATH;
        this.changePublicStatusUrl = url + CHANGE_PUBLIC_STATUS_PATH;
        this.userReportUrl = url + USER_REPORT_PATH;

        // The QINIU_ upload-token and unzip routes also sit under this app's prefix, not under a
        // separate storage host.
        this.qiniuUploadTokenUrl = url + QINIU_UPLOAD_TOKEN_PATH;
        this.qiniuUnzipUrl = url + QINIU_UNZIP_PATH;

        this.creditIncomeUrl = url + CREDIT_INCOME_PATH;
        this.creditConsumerUrl = url + CREDIT_CONSUMER_PATH;

        // The invite and duty-list routes complete the set; every URL field assigned here has a
        // matching getter below.
        this.inviteFriendUrl = url + INVITE_FRIEND_PATH;
        this.inviteCodeUrl = url + INVITE_CODE_PATH;
        this.commitCodeUrl = url + COMMIT_CODE_PATH;
        this.wapDutyListUrl = url + WAP_DUTY_LIST_PATH;

    }

    /**
     * Returns the host as passed in, without the folder, "biz" and env segments that every
     * endpoint URL adds.
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Returns the raw env string, not the ApiInd value given to ApiConfig; an unrecognized env
     * comes back unchanged.
     */
    public String getEnv() {
        return env;
    }

    /**
     * Returns the application package name read in the constructor, the input that chose appKey
     * and appFolder.
     */
    public String getPackageName2() {
        return packageName;
    }

    /**
     * Returns one of the *_ANDROID_APP constants, fixed by package name at construction.
     */
    public String getAppKey() {
        return appKey;
    }

    /**
     * Three separate token endpoints share this prefix: ALIYUN_OSS_TOKEN_PATH here, with
     * ALIYUN_OSS_TOKEN_NEW_PATH and BEAUTY_OSS_TOKEN_PATH in other getters; callers choose among
     * them by route, not by host.
     */
    public String getOssTokenUrl() {
        return ossTokenUrl;
    }

    public String getOssTokenNewUrl() {
        return ossTokenNewUrl;
    }

    /**
     * Differs from getUserBindMobileUrl: this one uses the OAuth/BindMobile route, that one uses
     * User/BindMobile.
     */
    public String getOAuthBindMobileUrl() {
        return oAuthBindMobileUrl;
    }

    public String getCheckSmsCodeUrl() {
        return checkSmsCodeUrl;
    }

    public String getForgetUrl() {
        return forgetUrl;
    }

    public String getBeautyOssTokenUrl() {
        return beautyOssTokenUrl;
    }

    public String getUserInfoUrl() {
        return userInfoUrl;
    }

    public String getSendSmsCodeUrl() {
        return sendSmsCodeUrl;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getRefreshTokenUrl() {
        return refreshTokenUrl;
    }

    public String getRegisterUrl() {
        return registerUrl;
    }

    public String getRegisterUserInfoUrl() {
        return registerUserInfoUrl;
    }

    public String getChangePasswordUrl() {
        return changePasswordUrl;
    }

    public String getUserBindMobileUrl() {
        return userBindMobileUrl;
    }

    public String getHzUserInfoUrl() {
        return hzUserInfoUrl;
    }

    public String getCreditTriggerUrl() {
        return creditTriggerUrl;
    }

    public String getChangeBindPhoneUrl() {
        return changeBindPhoneUrl;
    }

    public String getVerifyPasswordUrl() {
        return verifyPasswordUrl;
    }

    public String getChangeToPocoIdUrl() {
        return changeToPocoIdUrl;
    }

    public String getPublishWorldArticleUrl() {
        return publishWorldArticleUrl;
    }

    public String getTpAuthUrl() {
        return tpAuthUrl;
    }

    public String getCheckPartnerLoginUrl() {
        return checkPartnerLoginUrl;
    }

    public String getCreateFolderUrl() {
        return createFolderUrl;
    }

    public String getFolderListUrl() {
        return folderListUrl;
    }

    public String getPhotoInfoUrl() {
        return photoInfoUrl;
    }

    public String getFolderImgListUrl() {
        return folderImgListUrl;
    }

    public String getDelPhotoUrl() {
        return delPhotoUrl;
    }

    public String getMovePhotoUrl() {
        return movePhotoUrl;
    }

    public String getDeleteFolderUrl() {
        return deleteFolderUrl;
    }

    public String getUpdateFolderUrl() {
        return updateFolderUrl;
    }

    public String getSavePhotoUrl() {
        return savePhotoUrl;
    }

    public String getVolumeUrl() {
        return volumeUrl;
    }

    public String getAddPortfolioUrl() {
        return addPortfolioUrl;
    }

    public String getDelPortfolioUrl() {
        return delPortfolioUrl;
    }

    public String getPlazaPortfolioUrl() {
        return plazaPortfolioUrl;
    }

    public String getPortfolioUrl() {
        return portfolioUrl;
    }

    public String getUpdatePortfolioUrl() {
        return updatePortfolioUrl;
    }

    public String getSquareCategoryUrl() {
        return squareCategoryUrl;
    }

    public String getCreateDirIdUrl() {
        return createDirIdUrl;
    }

    public String getChangePublicStatusUrl() {
        return changePublicStatusUrl;
    }

    public String getUserReportUrl() {
        return userReportUrl;
    }

    public String getQiniuUploadTokenUrl() {
        return qiniuUploadTokenUrl;
    }

    public String getQiniuUnzipUrl() {
        return qiniuUnzipUrl;
    }

    /**
     * Returns the same folder segment that appears in every endpoint URL and was passed to
     * ApiConfig.init.
     */
    public String getAppFolder() {
        return appFolder;
    }

    public String getCreditIncomeUrl() {
        return creditIncomeUrl;
    }

    public String getCreditConsumerUrl() {
        return creditConsumerUrl;
    }

    public String getInviteFriendUrl() {
        return inviteFriendUrl;
    }

    public String getInviteCodeUrl() {
        return inviteCodeUrl;
    }

    public String getCommitCodeUrl() {
        return commitCodeUrl;
    }

    /**
     * Like every getter here, returns a value fixed at construction; callers reach it only after
     * getInstance() returns non-null.
     */
    public String getWapDutyListUrl() {
        return wapDutyListUrl;
    }
}
