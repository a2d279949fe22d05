package cn.garmevio.wonderful.interfaces;

/**
 * What the personal-centre side menu (SideMoreLayout) asks its page to do.
 */
public interface SideMoreListener {

    void onDraftClick();

    void onMaterialLibraryClick();

    void onDownloadHistoryClick();

    void onPlayJaneClick();

    void onRecommendClick();

    void onRecommendationClick();

    void onSettingClick();

    void onGoodReviewClick();

    void onHelpFeedbackClick();

    void onAboutClick();

    void onBackClick();

    void onAvatarClick();

    void onAdImage1Click();

    void onAdImage2Click();

    void onWalletClick();

    void onMissionHallClick();

    void onWelfareClick();

    void onCloudAlbumClick();

    void onIntegralClick();

    void onLoginClick();

    void onTopicDotRefresh();

    void onMissionDotRefresh();

    void onSidebarClick();

    void onVipClick();
}
