/*
 * Builds the friend section page: a TabLayout over a two-page ViewPager, a camera button and a
 * bottom navigation bar. The opus list sits at index 0 and the interaction page at index 1.
 * Construction inflates the layout, creates the pages and tabs, wires the listeners, and
 * subscribes to NotificationDataUtils so the interaction tab's red dot follows notice counts. The
 * camera button opens a publish popup whose photos option leads through a multi-image picker, a
 * clip page and an image edit page. Lifecycle calls are forwarded to the opus list, and onClose
 * unsubscribes and frees the held resources.
 */
package com.velrivex.common.friendpage;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.garmevio.communitylib.R;

import com.velrivex.common.chatlist.NotificationDataUtils;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.meetpage.HomePageNavigationBar;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.PublishEntryPageV2;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.Constant;
import com.garnefen.circle.TongJi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FriendPageV162 extends BasePage implements AppBarLayout.OnOffsetChangedListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MyViewPagerAdapter pagerAdapter;
    private ImageView cameraButton;
    private HomePageNavigationBar navigationBar;
    private FriendOpusListPage opusListPage;
    private InteracitonPage interactionPage;
    private OpusToolBarItemView opusTab;
    private OpusToolBarItemView interactionTab;
    private LinearLayout contentLayout;

    private int viewWidth = -1;
    private int viewHeight = -2;
    private LayoutInflater inflater;

    /**
     * Order in this list is the tab order: index 0 is opusListPage and index 1 is interactionPage,
     * matching the positions that currentPage and the switches below test.
     */
    private List<View> pageViews = new ArrayList<>();
    /**
     * Mirrors the pager's selected index. It is set in onPageSelected and read by the reselect and
     * navigation-bar handlers to choose which page to scroll.
     */
    private int currentPage = 0;
    private boolean needNoticeRefresh = true;
    private boolean showOpusTab = true;
    private boolean showInteractionTab = true;
    private boolean showCamera = true;

    public FriendPageV162(Context context) {
        super(context);
        loadPids(context);
    }

    public FriendPageV162(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPids(context);
    }

    public FriendPageV162(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadPids(context);
    }

    /**
     * setupViewPager must run first because it creates the views and the interaction tab that
     * bindListeners and notificationListener use. The listener is registered only after that tab
     * exists. Its field initializer has already run by this point, so a non-null listener is
     * registered. Counts are refreshed before subscribing.
     */
    private void loadPids(Context context) {
        setBackgroundColor(0xfff0f0f0);
        inflater = LayoutInflater.from(context);
        setupViewPager(context);
        bindListeners(context);
        NotificationDataUtils.getInstance().refreshChatCounts();
        NotificationDataUtils.getInstance().addNotificationUpdateListener(notificationListener);
        TongJi.trackEventById(R.integer.好朋友页);
    }

    NotificationDataUtils.OnNotificationUpdateListener notificationListener = new NotificationDataUtils.OnNotificationUpdateListener() {
        @Override
        public void onNotificationUpdated(PageDataInfo.NoticCountData data, int mentionCount, int messageCount, int type) {
            // Only update types 4 through 7 with non-null data touch the tab; all other types are
            // ignored. The red dot shows when any of the four dot flags is set and hides
            // otherwise.
            if (data != null && (type == 4 ||
                    type == 6 ||
                    type == 5 ||
                    type == 7)) {
                if (data.showMentionDot || data.showSystemDot || data.showMessageDot || data.showVisitDot) {
                    interactionTab.setRedTipsVisitable(true);
                } else {
                    interactionTab.setRedTipsVisitable(false);
                }
            }
        }
    };

    private void setupViewPager(Context context) {
        View v = inflater.inflate(R.layout.page_friend_162, null);
        addView(v);

        tabLayout = (TabLayout) v.findViewById(R.id.toolbar_tab);
        viewPager = (ViewPager) v.findViewById(R.id.viewpager_friend);
        contentLayout = (LinearLayout) v.findViewById(R.id.contentArea);
        cameraButton = (ImageView) v.findViewById(R.id.friend_camera);
        createPages(context);

        // The adapter is set before setupWithViewPager, which builds one tab per adapter page;
        // setupTabs relies on those tabs existing at index 0 and 1.
        pagerAdapter = new MyViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        setupTabs(context);
        setBottomBar(context);
    }

    private void createPages(Context context) {
        opusListPage = new FriendOpusListPage(context);
        pageViews.add(opusListPage);
        interactionPage = new InteracitonPage(context);
        pageViews.add(interactionPage);
    }

    private void setupTabs(Context context) {//TAB
        // UI id 2 uses its own text color pair; other ids keep the layout's colors.
        if (Configure.getUiId() == 2) {
            tabLayout.setTabTextColors(0xff8e8e8e, 0xffc33040);
        }
        // Cached counts set the interaction tab's red dot before the first notification update
        // arrives. With no cached data the dot keeps the view's default.
        PageDataInfo.NoticCountData data = NotificationDataUtils.getInstance().getCachedCountData();
        ColorStateList tabTextColor = tabLayout.getTabTextColors();
        TabLayout.Tab tabAt = tabLayout.getTabAt(0);
        TabLayout.Tab tabAt1 = tabLayout.getTabAt(1);
        if (tabAt != null) {
            opusTab = new OpusToolBarItemView(context);
            opusTab.setText("关心");
            opusTab.setRedTipsVisitable(false);
            // The opus tab gets a fixed color, while the interaction tab takes the TabLayout's
            // state-based color list read just above.
            if (Configure.getUiId() == 2) {
                opusTab.setContentTextColor(0xffc33040);
            } else {
                opusTab.setContentTextColor(0xff809fd8);
            }
            tabAt.setCustomView(opusTab);
        }
        if (tabAt1 != null) {
            interactionTab = new OpusToolBarItemView(context);
            interactionTab.setText("互动");
            if (data != null) {
                interactionTab.setRedTipsVisitable(data.showMessageDot || data.showSystemDot || data.showVisitDot || data.showMentionDot);
            }
            interactionTab.setContentTextColor(tabTextColor);
            tabAt1.setCustomView(interactionTab);
        }
    }

    private void setBottomBar(Context context) {
        navigationBar = new HomePageNavigationBar(context);
        // Slot 1 is marked checked and automatic state switching is turned off, so the bar's
        // checked slot stays as set here.
        navigationBar.setCheckById(1);
        navigationBar.setAutoChangeBtnState(false);
        navigationBar.setOnCheckLinster(new HomePageNavigationBar.onCheckListener() {
            @Override
            public void onCheck(int position) {
                switch (position) {
                    case 0:
                        CommunityLayout.instance.openMeetPage();
                        break;
                    // Tapping this page's own slot scrolls the visible tab to its top.
                    case 1:
                        if (currentPage == 0) {
                            // A list scrolled far down first jumps to item 4, so the smooth scroll
                            // covers only a few rows. Example: first visible item 30 jumps to 4
                            // and then smooth-scrolls from 4 to 0. First visible item 3
                            // smooth-scrolls straight to 0.
                            if (opusListPage.getLayoutManager().findFirstVisibleItemPosition() > 4) {
                                opusListPage.getRecyclerView().scrollToPosition(4);
                            }
                            opusListPage.getRecyclerView().smoothScrollToPosition(0);
                        } else if (currentPage == 1) {
                            interactionPage.scrollToTop();
                        }
                        break;
                    case 2:
                        CommunityLayout.instance.openTopicPage();
                        break;
                    case 3:
                        CommunityLayout.instance.openMessages();
                        break;
                    case 4:
                        CommunityLayout.instance.openMyPage();
                        break;
                }

            }
        });
        // The bar is appended to the content area at full width and at a height of 100 dp scaled
        // through Utils.scaleDp.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.scaleDp(100));
        navigationBar.setLayoutParams(layoutParams);
        contentLayout.addView(navigationBar);
    }

    private void bindListeners(Context context) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Selecting any page other than 0 swaps the opus tab's fixed color for the
                // TabLayout's state-based colors.
                if (position != 0) {
                    opusTab.setContentTextColor(tabLayout.getTabTextColors());
                }
                switch (position) {
                    case 1:
                        // The first selection of page 1 passes true and clears the flag, so every
                        // later selection passes false.
                        interactionPage.refreshShowNoticePage(needNoticeRefresh);
                        needNoticeRefresh = false;
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        cameraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new publish popup; choosing photos opens the picker and then
                // closes this popup.
                final PublishEntryPageV2 publishPage = (PublishEntryPageV2) PageLoader.createPage(1280010004, getContext());
                publishPage.setOnClickBtnListener(new PublishEntryPageV2.OnClickBtnListener() {
                    @Override
                    public void onPhotosClick() {
                        openPhotoPicker();
                        CommunityLayout.instance.closePopupPage(publishPage);
                    }
                });
                // A blurred snapshot of this page, tinted with translucent white, is captured once
                // and reused on later clicks. It is recaptured only when it is missing or
                // recycled.
                if (blurBitmap == null || blurBitmap.isRecycled()) {
                    blurBitmap = Utils.getViewBlurBitmap(FriendPageV162.this, 0xdbffffff);
                }
                publishPage.setGaoSiBgk(blurBitmap);
                publishPage.setPublishType(1);
                CommunityLayout.instance.openPage(publishPage, 5);
            }
        });

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab taps only move the pager; onPageSelected then updates currentPage and the
                // tab colors.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the current tab scrolls it to its top, using the same
                // jump-then-smooth-scroll as the navigation bar's own slot.
                if (currentPage == 0) {
                    if (opusListPage.getLayoutManager().findFirstVisibleItemPosition() > 4) {
                        opusListPage.getRecyclerView().scrollToPosition(4);
                    }
                    opusListPage.getRecyclerView().smoothScrollToPosition(0);
                } else if (currentPage == 1) {
                    interactionPage.scrollToTop();
                }
            }
        });
    }


    //照相，相册得到图片地址工程
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        // Acts only on request code 1, an OK result, and an existing capture file at
        // avatarTempPath. The method returns true for every request code and outcome.
        if (requestCode == 1) {
            File temp = new File(avatarTempPath);
            if (resultCode == Activity.RESULT_OK && temp.exists()) {
                try {
                    // The clip page gets a one-item list holding the capture file and the flag
                    // true.
                    Utils.scanMediaFile(getContext(), avatarTempPath);
                    IPage page = PageLoader.createPage(1280310, getContext());
                    CommunityLayout.instance.openPage(page, true);
                    List<String> list = new ArrayList<>();
                    list.add(avatarTempPath);
                    page.callMethod("setData", list, true);
                    page.callMethod("setOnClipCompleteListener", new OpusImageClipPageNew.OnClipCompleteListener() {

                        @Override
                        public void onClipComplete(String finalPath, int w, int h) {
                        }

                        @Override
                        public void onClipsComplete(final List<PageDataInfo.EditImageInfo> paths) {
                            //打开图片编辑页面
                            IPage page = PageLoader.createPage(1280185, getContext());
                            CommunityLayout.instance.openPage(page, true);
                            if (paths != null) {
                                page.callMethod("setData", paths);
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * One fixed capture file under the external cache directory, read back by onActivityResult_2.
     */
    private String avatarTempPath = Utils.getExternalStoragePath() + Constant.cacheDir + "/avatartemp.jpg";

    private void openPhotoPicker() {
        PulishShowPageV2.isPageIn = 2;
        final MPhotoPickerPage photoPicker = (MPhotoPickerPage) PageLoader.createPage(1280021111, getContext());
        // The picker allows at most 9 images.
        photoPicker.setChooseMaxNumber(9);
        photoPicker.setMode(1, true);
        CommunityLayout.instance.openPage(photoPicker, 3);
        photoPicker.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {
            @Override
            public void onCancelClick(View v) {
            }
        });
        photoPicker.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {
            @Override
            public void onImagesChosen(String[] paths) {
                // The picker is closed before the choice is checked, so it also closes on both
                // error paths.
                CommunityLayout.instance.closePopupPage(photoPicker);
                try {
                    if (paths != null && paths.length != 0) {
                        // Only the first path is checked: it must exist and be non-empty. Example:
                        // three chosen paths whose first file has length 0 show the load-failure
                        // tip and open nothing, even if the other two are valid.
                        File temp = new File(paths[0]);
                        if (temp.exists() && temp.length() != 0) {
                            final IPage page = PageLoader.createPage(1280310, getContext());
                            CommunityLayout.instance.openPage(page, true);
                            // All chosen paths go to the clip page, with the flag false where the
                            // capture path passes true.
                            page.callMethod("setData", Utils.arrayToList(paths), false);
                            page.callMethod("setOnClipCompleteListener", new OpusImageClipPageNew.OnClipCompleteListener() {

                                @Override
                                public void onClipComplete(String s, int w, int h) {
                                }

                                @Override
                                public void onClipsComplete(final List<PageDataInfo.EditImageInfo> paths) {
                                    //打开图片编辑页面
                                    IPage page = PageLoader.createPage(1280185, getContext());
                                    CommunityLayout.instance.openPage(page, true);
                                    if (paths != null) {
                                        page.callMethod("setData", paths);
                                    }
                                }
                            });
                        } else {
                            DialogUtils.showTips(getContext(), "无法加载此图", 0, 0);
                        }
                    } else {
                        DialogUtils.showTips(getContext(), "选图异常", 0, 0);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }

    String cameraPackage = "my.beautyCamera";
    String cameraClass = "my.beautyCamera.PocoCamera";

    private void openCamera() {
        PulishShowPageV2.isPageIn = 2;
        File userDir = new File(Utils.getExternalStoragePath() + Constant.cacheDir);
        if (!userDir.exists()) {
            userDir.mkdirs();
        }
        File temp = new File(avatarTempPath);
        if (temp.exists()) {
            temp.delete();
        }
        Uri uri = Uri.fromFile(temp);
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        openCameraIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, 0);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        ((Activity) getContext()).startActivityForResult(openCameraIntent, 1);
    }

    private void openCameraApp() {
        PulishShowPageV2.isPageIn = 2;
        File userDir = new File(Utils.getExternalStoragePath() + Constant.cacheDir);
        if (!userDir.exists()) {
            userDir.mkdirs();
        }
        File temp = new File(avatarTempPath);
        if (temp.exists()) {
            temp.delete();
        }
        Uri uri = Uri.fromFile(temp);
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        openCameraIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, 0);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        ComponentName cn = new ComponentName(cameraPackage, cameraClass);
        openCameraIntent.setComponent(cn);
        ((Activity) getContext()).startActivityForResult(openCameraIntent, 1);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    }

    /**
     * Serves the fixed page views rather than creating pages. instantiateItem attaches the stored
     * view and returns it as its own key, so isViewFromObject is an identity check and destroyItem
     * only detaches the view.
     */
    class MyViewPagerAdapter extends PagerAdapter {
        private List<View> pages;

        public MyViewPagerAdapter(List<View> views) {
            // Holds the same list object as pageViews, not a copy, so the clear in onClose empties
            // this adapter too.
            pages = views;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }
    }

    //APP在前台
    @Override
    public void onResume() {
        // This method and the next two forward only to opusListPage; the null check skips the call
        // after onClose has cleared it.
        super.onResume();
        if (opusListPage != null) {
            opusListPage.onResume();
        }
    }

    //APP在后台
    @Override
    public void onPause() {
        super.onPause();
        if (opusListPage != null) {
            opusListPage.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (opusListPage != null) {
            opusListPage.onStop();
        }
    }

    @Override
    public void onStart() {
        // The chat badge is reset from the current unread total each time the page starts, before
        // the base class runs.
        navigationBar.chatItem.setBadgeCount(NotificationDataUtils.getInstance().getUnreadTotal());
        super.onStart();
    }

    @Override
    public boolean onBack() {
        // Back is always reported as handled, and closing is handed to the community layout's
        // delayed close.
        CommunityLayout.instance.closeAfterDelay(getContext());
        return true;
    }

    //页面被关闭
    @Override
    public void onClose() {
        // Teardown order: the page list is cleared and the opus list closed, the notification
        // listener is unregistered so updates stop reaching this page's tab, the navigation bar is
        // released and the blur bitmap recycled, all before the base class close runs.
        pageViews.clear();
        if (opusListPage != null) {
            opusListPage.onClose();
            opusListPage = null;
        }
        if (viewPager != null) {
            viewPager = null;
        }
        if (notificationListener != null) {
            NotificationDataUtils.getInstance().removeNotificationUpdateListener(notificationListener);
            notificationListener = null;
        }
        navigationBar.release();
        if (blurBitmap != null) {
            blurBitmap.recycle();
            blurBitmap = null;
        }
        System.gc();
        super.onClose();
    }

    /**
     * Blurred background for the publish popup, created on the first camera click and recycled in
     * onClose.
     */
    Bitmap blurBitmap = null;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        try {
            ret = super.dispatchTouchEvent(ev);
        } catch (Exception e) {

        }
        return ret;
    }
}
