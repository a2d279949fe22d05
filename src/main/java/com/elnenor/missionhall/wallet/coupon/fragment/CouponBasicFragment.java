/*
 * Shows a wallet coupon screen: a three-page pager of coupon lists for unused, used and expired
 * coupons, a tab row with per-tab counts, and a toolbar that switches into a batch-manage mode
 * with select-all and delete controls. Pages 0, 1 and 2 hold the unused, used and expired lists,
 * and this order is assumed by the adapter lookups, the tab list and the counts. The coupon list
 * is fetched once, only after three child-readiness flags are set through ICouponManager callbacks
 * and the fragment's enter animation has ended; whichever of these events comes last starts the
 * request. The response sets the tab counts and is passed to all three child pages. Manage mode is
 * entered from the "more" dialog and left through cancelBatchMode, which tab clicks, page drags,
 * the cancel button and the delete-confirm dialog all call.
 */
package com.elnenor.missionhall.wallet.coupon.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.ui.activities.WalletActivity;
import com.elnenor.missionhall.ui.fragments.HallBaseFragment;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import com.elnenor.missionhall.utils.net.NetWorkUtils;
import com.elnenor.missionhall.utils.toastUtils.ToastUtils;
import com.elnenor.missionhall.wallet.coupon.CouponPagerAdapter;
import com.elnenor.missionhall.wallet.coupon.dialog.CouponDialogDeleteBatch;
import com.elnenor.missionhall.wallet.coupon.dialog.CouponDialogDeleteBatchConfirm;
import com.elnenor.missionhall.wallet.coupon.dialog.CouponDialogRulePage;
import com.elnenor.missionhall.wallet.coupon.interfaces.ICommonCoupon;
import com.elnenor.missionhall.wallet.coupon.interfaces.ICouponManager;
import com.elnenor.missionhall.wallet.coupon.javabean.request.JBCouponsJson;
import com.elnenor.missionhall.wallet.coupon.javabean.response.JBCoupons;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

import okhttp3.Call;

public class CouponBasicFragment extends HallBaseFragment
{

    /**
     * Log tag for both Logger and android.util.Log output.
     */
    private static final String TAG = "CouponBasicFragment";
    /**
     * Channel value sent twice in each list request: once in the map that is signed and once in
     * the JSON body.
     */
    private static final String APP_CHANNEL = "jane";
    private LinearLayout rootLayout;
    private RelativeLayout toolbar;
    private ViewPager viewPager;
    private CouponPagerAdapter pagerAdapter;
    private RelativeLayout unusedTab, usedTab, expiredTab;
    private ArrayList<RelativeLayout> tabs;
    private RelativeLayout batchLayout;
    private LinearLayout selectAllLayout;
    private View moreButton;
    private View cancelButton;
    private TextView titleText;
    /**
     * Select-all toggle state in manage mode; cleared by cancelBatchMode, on entering manage mode,
     * and when the reported selection count drops to 0.
     */
    private boolean allSelected;
    /**
     * Last selection count reported by the select listener; showBatchDeleteDialog uses it to
     * choose between the confirm dialog and the "none selected" dialog.
     */
    private int selectedCount;
    private ImageView selectIcon;
    private Button deleteButton;
    /**
     * Per-tab totals, set from the list response or the amount listener; isCurrentTabEmpty reads
     * them to decide whether batch delete is offered.
     */
    private int expiredCount;
    private int usedCount;
    private int unusedCount;
    private LinearLayout tabContainer;

    private Animation pageAnimation;
    //三个子fragment是否创建完成、数据是否已加载、页面动画是否结束
    private boolean unusedCreated;
    /**
     * Each flag is set by its own ICouponManager callback and all three are cleared back to false
     * once the load starts.
     */
    private boolean usedCreated;
    private boolean expiredCreated;
    /**
     * Set true after the first fetch so later readiness or animation events do not request again.
     */
    private boolean dataLoaded;
    private boolean animationEnded;

    //当前用户的ID
    private String userId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Reset here so each new instance of the fragment loads exactly once, after its own
        // animation ends.
        dataLoaded=false;
        animationEnded=false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The root is cast to LinearLayout and initToolbar walks its children by index, so the
        // layout's child order must match those indexes.
        rootLayout = (LinearLayout) inflater.inflate(R.layout.mh_wallet_coupon_fragemt_basic, container, false);
        return rootLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        viewPager = (ViewPager) rootLayout.findViewById(R.id.vppager_coupon_wallet_fragment_mh);
        // Built on the child fragment manager; getFragment(i) results are cast to page-specific
        // types and to ICommonCoupon throughout, so positions 0 to 2 must keep the unused, used,
        // expired order.
        pagerAdapter = new CouponPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        //这里设置三个都预加载
        viewPager.setOffscreenPageLimit(2);

        initToolbar();
        // Registered after initToolbar so that tabs is filled before onPageSelected can index it.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int state)
            {
                // Leave manage mode while the current item is still the page being left.
                if (state == ViewPager.SCROLL_STATE_DRAGGING)
                {
                    cancelBatchMode();
                }
            }

            @Override
            public void onPageSelected(int position)
            {
                // Pager position indexes tabs directly; this works because initTabs adds the three
                // tabs in pager order.
                highlightTab(tabs.get(position));
            }
        });
        //这里获取userid，传给三个fragment
        userId = ((WalletActivity) getActivity()).getWalletUserId();
        // A cast failure or a null child page is caught and printed, so the rest of view setup
        // still runs.
        try
        {
            ((CouponUnusedFragment) pagerAdapter.getFragment(0)).setKeyword(userId);
            ((CouponUsedFragment) pagerAdapter.getFragment(1)).setKeyword(userId);
            ((CouponExpiredFragment) pagerAdapter.getFragment(2)).setKeyword(userId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Only registers listeners; the request itself waits for the readiness conditions.
        loadCachedBlurBackground();
    }

    /**
     * Registers two ICouponManager listeners: one that pushes live counts into the tabs and one
     * that tracks child readiness and starts the load. Both are skipped when there is no manager
     * instance.
     */
    private void loadCachedBlurBackground()
    {
        //这里设置三对应数量都要实现实时更新
        if (ICouponManager.getInstance() != null)
        {
            ICouponManager.getInstance().setAmountChangedListener(new ICouponManager.ICouponAmountChangedListener()
            {
                @Override
                public void onAmountChanged(int amount)
                {
                    // Each callback of this listener updates one tab and its stored count:
                    // onAmountChanged for unused, onAmountAdded for used and onAmountRemoved for
                    // expired.
                    setTabCount(CouponType.unused, amount);
                    unusedCount = amount;
                }

                @Override
                public void onAmountAdded(int amount)
                {
                    setTabCount(CouponType.used, amount);
                    usedCount = amount;
                }

                @Override
                public void onAmountRemoved(int amount)
                {
                    setTabCount(CouponType.expired, amount);
                    expiredCount = amount;
                }
            });
        }
        //加载数据的条件：
        //①fragment动画结束
        //②三个子fragment都已创建
        if (ICouponManager.getInstance() != null)
        {
            ICouponManager.getInstance().setChildFragmentCreatedListener(new ICouponManager.ChildFragmentCreatedListener()
            {
                @Override
                public void onChildCreated(boolean isVisible)
                {
                    unusedCreated = isVisible;
                    // The same five-part test appears in all three callbacks and in
                    // onAnimationEnd, so the event that arrives last starts the load. For example,
                    // if the animation ends first, the third readiness callback triggers it; if
                    // all three pages report first, onAnimationEnd does.
                    if (unusedCreated && usedCreated && expiredCreated && animationEnded && !dataLoaded)
                    {
                        applyCachedBackground();
                        // Flags are cleared together with setting dataLoaded, so one load follows
                        // one full round of readiness.
                        unusedCreated = usedCreated = expiredCreated = false;
                        dataLoaded=true;
                    }
                    Logger.d(TAG, "unusedCreated: unsued ");
                }

                @Override
                public void onChildVisibilityChanged(boolean isVisible)
                {
                    // This callback feeds the used-page flag, and onChildDestroyed feeds the
                    // expired-page flag, each with the value passed in.
                    usedCreated = isVisible;
                    if (unusedCreated && usedCreated && expiredCreated &&animationEnded && !dataLoaded)
                    {
                        applyCachedBackground();
                        unusedCreated = usedCreated = expiredCreated = false;
                        dataLoaded=true;
                    }
                    Logger.d(TAG, "usedCreated: used ");
                }

                @Override
                public void onChildDestroyed(boolean isVisible)
                {
                    expiredCreated = isVisible;
                    if (unusedCreated && usedCreated && expiredCreated && animationEnded && !dataLoaded)
                    {
                        applyCachedBackground();
                        unusedCreated = usedCreated = expiredCreated = false;
                        dataLoaded=true;
                    }
                    Logger.d(TAG, "expiredCreated: expired");
                }
            });
        }
    }

    /**
     * Starts the coupon list load. Offline, it only puts the three pages into their loading state.
     * Online, it posts a signed JSON body and, on success, fills the counts and pages.
     */
    private void applyCachedBackground()
    {
        //先把三个tab的数量设置为0
        setTabCount(CouponType.unused, 0);
        setTabCount(CouponType.used, 0);
        setTabCount(CouponType.expired, 0);
        // No request is sent offline; the pages stay in the loading state and dataLoaded remains
        // true, so nothing here retries.
        if (!NetWorkUtils.isNetworkAvailable(getContext()))
        {
            try
            {
                ((ICommonCoupon) pagerAdapter.getFragment(0)).showLoading();
                ((ICommonCoupon) pagerAdapter.getFragment(1)).showLoading();
                ((ICommonCoupon) pagerAdapter.getFragment(2)).showLoading();
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
                Logger.d(TAG, "initMyData: 网络状况不好 " + e.getMessage());
            }
        }
        else
        {
            //构造Json数据字符串
            HashMap<String, String> map = new HashMap<>();
            // One timestamp value is used in both the signed map and the body, so the two match.
            long timestamp = System.currentTimeMillis();
            map.put(HttpConstant.TIMESTAMP, String.valueOf(timestamp));
            map.put("userId", userId);
            map.put("appChannel", APP_CHANNEL);
            // The signature covers timestamp, userId and appChannel, the same values placed in the
            // request body.
            String sign = UrlEncryption.getUrl(map);
            // Long.valueOf requires userId to be a decimal long string; anything else throws
            // NumberFormatException.
            String jsonString = JSON.toJSONString(new JBCouponsJson(sign, String.valueOf(timestamp), APP_CHANNEL, Long.valueOf(userId)));
            Logger.d(TAG, "initMyData: jsonString = " + jsonString);
            Logger.d(TAG, "initMyData: url = " + HttpConstant.WALLET_COUPON_LIST);
            // If there is no OkHttpManager instance, no request is made and the tabs keep the zero
            // counts set above.
            if (OkHttpManager.getInstance() != null)
            {
                try
                {
                    OkHttpManager.getInstance().postAsyncJson(HttpConstant.WALLET_COUPON_LIST, jsonString, new OkHttpUICallback.ResultCallback<JBCoupons>()
                    {
                        @Override
                        public void onSuccess(JBCoupons result)
                        {
                            JBCoupons jbCoupons = result;
                            handleCoupons(jbCoupons);
                        }

                        public void handleCoupons(JBCoupons coupons)
                        {
                            // Counts and pages are filled only when the response is non-null and
                            // reports success; any other response goes to the same error path as a
                            // network failure.
                            if (coupons != null && coupons.isSuccess())
                            {
                                JBCoupons.DataBean data;
                                data = coupons.getData();
                                // Counts are stored before the tabs are updated, so
                                // isCurrentTabEmpty and the manage dialog see the server values.
                                unusedCount = data.getAvailableNum();
                                usedCount = data.getUsedNum();
                                expiredCount = data.getInvalidNum();

                                setTabCount(CouponType.unused, unusedCount);
                                setTabCount(CouponType.used, usedCount);
                                setTabCount(CouponType.expired, expiredCount);

                                try
                                {
                                    ((ICommonCoupon) pagerAdapter.getFragment(0)).showCoupons(coupons);
                                    ((ICommonCoupon) pagerAdapter.getFragment(1)).showCoupons(coupons);
                                    ((ICommonCoupon) pagerAdapter.getFragment(2)).showCoupons(coupons);
                                }
                                catch (NullPointerException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            else
                            {
                                showLoadError();
                            }
                        }

                        @Override
                        public void onError(Call call, IOException e)
                        {
                            showLoadError();
                        }
                    });
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shared failure path for an unsuccessful response and an IOException: it shows a toast and
     * takes the three pages out of their loading state.
     */
    private void showLoadError()
    {
        ToastUtils.showToast(getContext(), "抱歉，数据请求失败");
        try
        {
            ((ICommonCoupon) pagerAdapter.getFragment(0)).hideLoading();
            ((ICommonCoupon) pagerAdapter.getFragment(1)).hideLoading();
            ((ICommonCoupon) pagerAdapter.getFragment(2)).hideLoading();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The base-class hooks are left empty; setup happens in onViewCreated, and the fetch is
     * started from the readiness callbacks.
     */
    @Override
    protected void initViews()
    {

    }

    @Override
    protected void loadData()
    {

    }

    @Override
    protected void setListeners()
    {

    }


    /**
     * Finds views by position. Root child 0 holds the toolbar (index 0) and the tab row (index 1).
     * Root child 1 holds the batch bar at index 1, with the select-all row at 0 and the delete
     * button at 1. The select icon is the first child of the select-all row.
     */
    private void initToolbar()
    {
        LinearLayout toolAndTab = (LinearLayout) rootLayout.getChildAt(0);
        LinearLayout toolAndBatch = (LinearLayout) rootLayout.getChildAt(1);
        toolbar = (RelativeLayout) toolAndTab.getChildAt(0);
        tabContainer = (LinearLayout) toolAndTab.getChildAt(1);
        titleText = (TextView) toolAndTab.findViewById(R.id.toolbar_title_coupon);
        titleText.setText("优惠券");

        batchLayout = (RelativeLayout) toolAndBatch.getChildAt(1);
        selectAllLayout = (LinearLayout) batchLayout.getChildAt(0);
        selectIcon = (ImageView) selectAllLayout.getChildAt(0);
        deleteButton = (Button) batchLayout.getChildAt(1);

        // Order matters: the fields assigned above are used by these three setup calls, and
        // initTabs must run before anything calls highlightTab.
        initToolbarButtons(); // 初始化返回 / 更多 / 取消
        initTabs();
        initBatchControls();
    }

    /**
     * Manage mode starts hidden, with select-all off.
     */
    private void initBatchControls()
    {
        //初始化隐藏batch
        batchLayout.setVisibility(View.GONE);
        selectIcon.setImageResource(R.drawable.bm_icon_circle_no);
        allSelected = false;
        //实现全选切换
        selectAllLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //这里切换全选状态
                if (!allSelected)
                {
                    allSelected = true;
                    selectIcon.setImageResource(R.drawable.bm_icon_circle);
                }
                else
                {
                    allSelected = false;
                    selectIcon.setImageResource(R.drawable.bm_icon_circle_no);
                }

                //这里为什么要在fragment上处理点击事件？
                int currentItem = viewPager.getCurrentItem();
                // Select-all is forwarded only to the page currently shown, not to the other two.
                ICommonCoupon commonCoupon = (ICommonCoupon) pagerAdapter.getFragment(currentItem);
                if (commonCoupon != null)
                {
                    commonCoupon.setSelectAll(allSelected);
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showBatchDeleteDialog();
            }
        });
    }

    /**
     * With at least one coupon selected, shows the multi-delete confirm dialog; otherwise shows
     * the same dialog in its "none" type, with no listener attached.
     */
    private void showBatchDeleteDialog()
    {
        if (selectedCount > 0)
        {
            CouponDialogDeleteBatchConfirm managerDoubleCheck = new CouponDialogDeleteBatchConfirm(getActivity());
            managerDoubleCheck.setDeleteType(CouponDialogDeleteBatchConfirm.CouponDeleteType.multiple);
            managerDoubleCheck.show();
            // Blur is applied after show(), using the activity's decor view as the source.
            managerDoubleCheck.blurBackground(getActivity().getWindow().getDecorView(), getActivity());
            // Cancel and confirm both leave manage mode, confirm first asks the current page to
            // refresh its list, and all three callbacks re-enable the delete button.
            managerDoubleCheck.setListener(new CouponDialogDeleteBatchConfirm.CouponDeleteBatchConfirm()
            {
                @Override
                public void onCancel()
                {
                    cancelBatchMode();
                    deleteButton.setEnabled(true);
                }

                @Override
                public void onConfirm()
                {
                    int currentItem = viewPager.getCurrentItem();
                    ICommonCoupon commonCoupon = (ICommonCoupon) pagerAdapter.getFragment(currentItem);
                    if (commonCoupon != null)
                    {
                        commonCoupon.refreshAdapter();
                    }
                    cancelBatchMode();
                    deleteButton.setEnabled(true);
                }

                @Override
                public void onDismissed()
                {
                    deleteButton.setEnabled(true);
                }
            });
            // The delete button stays disabled while the confirm dialog is open, to block a second
            // dialog; any of the three callbacks re-enables it.
            deleteButton.setEnabled(false);
        }
        else
        {
            CouponDialogDeleteBatchConfirm batchConfirm = new CouponDialogDeleteBatchConfirm(getActivity());
            batchConfirm.setDeleteType(CouponDialogDeleteBatchConfirm.CouponDeleteType.none);
            batchConfirm.show();
            batchConfirm.blurBackground(getActivity().getWindow().getDecorView(), getActivity());
        }
    }

    /**
     * Collects the three tab views in pager order and makes page 0 and the unused tab the initial
     * selection.
     */
    private void initTabs()
    {
        tabs = new ArrayList<>();
        unusedTab = (RelativeLayout) tabContainer.getChildAt(0);
        usedTab = (RelativeLayout) tabContainer.getChildAt(1);
        expiredTab = (RelativeLayout) tabContainer.getChildAt(2);

        tabs.add(unusedTab);
        tabs.add(usedTab);
        tabs.add(expiredTab);

        viewPager.setCurrentItem(0, true);
        highlightTab(unusedTab);

        // set onClickListener to tabs
        unusedTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Each tab click leaves manage mode before switching, so the batch state never
                // carries over to another page.
                cancelBatchMode();
                viewPager.setCurrentItem(0, true);
                highlightTab(unusedTab);
            }
        });

        usedTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                cancelBatchMode();
                viewPager.setCurrentItem(1, true);
                highlightTab(usedTab);
            }
        });

        expiredTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                cancelBatchMode();
                viewPager.setCurrentItem(2, true);
                highlightTab(expiredTab);
            }
        });
    }

    /**
     * Each tab's child 0 is a text row holding a title at index 0 and a count at index 1, and
     * child 1 is the indicator. The chosen tab gets opaque white text and a visible indicator; the
     * others get white text with alpha 0x40 and an INVISIBLE indicator, which keeps its space in
     * the layout.
     */
    private void highlightTab(RelativeLayout tabLayout)
    {
        ListIterator<RelativeLayout> iterator = tabs.listIterator();
        while (iterator.hasNext())
        {
            RelativeLayout tab = iterator.next();
            LinearLayout textContainer = (LinearLayout) tab.getChildAt(0);
            View indicator = tab.getChildAt(1);
            TextView titleText = (TextView) textContainer.getChildAt(0);
            TextView countText = (TextView) textContainer.getChildAt(1);

            if (tab == tabLayout)
            {
                titleText.setTextColor(0xFFFFFFFF);
                countText.setTextColor(0xFFFFFFFF);
                indicator.setVisibility(View.VISIBLE);
            }
            else
            {
                titleText.setTextColor(0x40FFFFFF);
                countText.setTextColor(0x40FFFFFF);
                indicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void initToolbarButtons()
    {
        View backButton = toolbar.findViewById(R.id.toolbar_back_wallet);
        moreButton = toolbar.findViewById(R.id.toolbar_iv_more_wallet);
        // The more button shows in normal mode and the cancel button in manage mode;
        // cancelBatchMode and onDeleteBatch swap them.
        cancelButton = toolbar.findViewById(R.id.toolbar_tv_cancel_coupon);

        moreButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                popBackStackOnce();
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showBatchManageDialog();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                cancelBatchMode();
            }
        });
    }

    /**
     * Returns to normal mode: it clears the selection state, hides the batch bar, restores the
     * toolbar and title, and tells the current page to deselect all and close its swipe menus.
     * Only the current page is reset, which is why the pager calls this at drag start, while the
     * old page is still current.
     */
    private void cancelBatchMode()
    {
        selectedCount = 0;
        allSelected = false;
        batchLayout.setVisibility(View.GONE);
        selectIcon.setImageResource(R.drawable.bm_icon_circle_no);
        moreButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        titleText.setText("优惠券");
        int currentItem = viewPager.getCurrentItem();
        Logger.d(TAG, "onDeleteBatchCancel: current Item = " + currentItem);
        ICommonCoupon commonCoupon = (ICommonCoupon) pagerAdapter.getFragment(currentItem);
        if (commonCoupon != null)
        {
            commonCoupon.setSelectAll(false);
            commonCoupon.closeSwipeMenus();
        }
    }

    /**
     * Opens the manage dialog, offering batch delete only when the current tab has coupons.
     * Choosing batch delete switches the toolbar into manage mode and starts tracking the
     * selection.
     */
    private void showBatchManageDialog()
    {
        CouponDialogDeleteBatch deleteCouponDialog = new CouponDialogDeleteBatch(getActivity());
        if (isCurrentTabEmpty())
        {
            deleteCouponDialog.setShowDeleteBatch(false);
        }
        else
        {
            deleteCouponDialog.setShowDeleteBatch(true);
        }
        deleteCouponDialog.show();
        deleteCouponDialog.setListener(new CouponDialogDeleteBatch.DeleteBatchCouponListener()
        {
            @Override
            public void onDeleteBatch()
            {
                int currentItem = viewPager.getCurrentItem();
                ICommonCoupon commonCoupon = (ICommonCoupon) pagerAdapter.getFragment(currentItem);
                if (commonCoupon != null)
                {
                    // The UI enters manage mode only when the current page is found; otherwise the
                    // toolbar stays as it is.
                    commonCoupon.openSwipeMenus();
                    Logger.d(TAG, "onDeleteBatchClicked: 批量删除分发 - 中转站");
                    moreButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.VISIBLE);
                    batchLayout.setVisibility(View.VISIBLE);
                    selectIcon.setImageResource(R.drawable.bm_icon_circle_no);
                    allSelected = false;
                    titleText.setText("管理");

                    // A select listener is registered each time manage mode is entered, so
                    // selection updates reach selectedCount and the select-all icon.
                    ICouponManager.getInstance().setSelectChangedListener(new ICouponManager.ISelectChangedListener()
                    {
                        @Override
                        public void onSelectionChanged(int number)
                        {
                            selectedCount = number;
                            // A count of 0 turns select-all off, so the filled icon reverts once
                            // the last coupon is deselected.
                            if (number == 0)
                            {
                                allSelected = false;
                            }
                            if (allSelected)
                            {
                                selectIcon.setImageResource(R.drawable.bm_icon_circle);
                            }
                            else
                            {
                                selectIcon.setImageResource(R.drawable.bm_icon_circle_no);
                            }
                        }
                    });
                }
            }

            @Override
            public void onRuleClick()
            {
                CouponDialogRulePage rulePage = new CouponDialogRulePage(getContext());
                rulePage.show();
            }
        });
    }

    /**
     * Treats a count of 0 or less as empty; any position other than 0 to 2 returns false, which
     * means batch delete is offered.
     */
    private boolean isCurrentTabEmpty()
    {
        int currentItem = viewPager.getCurrentItem();
        if (currentItem == 0)
        {
            return unusedCount <= 0;
        }
        else if (currentItem == 1)
        {
            return usedCount <= 0;
        }
        else if (currentItem == 2)
        {
            return expiredCount <= 0;
        }
        return false;
    }

    /**
     * 设置tab的数量
     *
     * @param amount 数字
     */
    public void setTabCount(CouponType type, int amount)
    {
        //如果空的的时候还来设置？
        TextView countText = null;
        // After onDetach has cleared the tab fields, calls here, for example from the amount
        // listener, end in the caught NullPointerException.
        try
        {
            if (type == CouponType.unused)
            {
                countText = (TextView) ((LinearLayout) unusedTab.getChildAt(0)).getChildAt(1);
            }
            else if (type == CouponType.used)
            {
                countText = (TextView) ((LinearLayout) usedTab.getChildAt(0)).getChildAt(1);
            }
            else if (type == CouponType.expired)
            {
                countText = (TextView) ((LinearLayout) expiredTab.getChildAt(0)).getChildAt(1);
            }
            if (countText != null && amount >= 0)
            {
                if (amount > 99)
                {
                    countText.setText("(99+)");
                }
                else
                {
                    countText.setText("(" + amount + ")");
                }

            }
            else
            {
                countText.setText("(0)");
            }
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The three values match pager positions 0, 1 and 2 and the three tabs.
     */
    public enum CouponType
    {
        unused, used, expired
    }

    @Override
    public void onDetach()
    {
        // Only the tab references are cleared; other view fields keep their values.
        super.onDetach();
        unusedTab = null;
        usedTab = null;
        expiredTab = null;
    }

    /**
     * Uses a slide-in animation on enter and a slide-out on exit, and uses the animation's end as
     * the last readiness signal for the first load.
     */
    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim)
    {
        if (enter)
        {
            pageAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_from_right);
        }
        else
        {
            pageAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_to_right);
        }
        pageAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                Log.d(TAG, "onAnimationStart: fragment 动画 开始");
                // Cleared at start so readiness callbacks arriving mid-animation cannot start the
                // load early.
                animationEnded=false;
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                Log.d(TAG, "onAnimationEnd: fragment 动画 结束");
                animationEnded = true;
                // animationEnded was just set, so only the three page flags and dataLoaded are
                // checked here. If all pages reported before the slide finished, the load starts
                // now.
                if (unusedCreated && usedCreated && expiredCreated &&  !dataLoaded)
                {
                    applyCachedBackground();
                    unusedCreated = usedCreated = expiredCreated = false;
                    dataLoaded=true;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
        return pageAnimation;
    }

}
