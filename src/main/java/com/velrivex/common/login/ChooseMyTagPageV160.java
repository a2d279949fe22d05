/*
 * Shows a registration step where the user picks tags in two groups, fetched through ServiceUtils,
 * and pages through each group nine at a time. setParams or setData starts GetUserTags, whose
 * result is appended to tagInfo and handed to bindTagPage, which works out page counts and puts
 * the first page on each TagFlowLayout. The two adapters map page positions into the full lists
 * through iamOffset and likeOffset, which ClickListener moves on each refresh tap. Tapping a tag
 * toggles both its selected flag and its id in selectedIamTags or selectedLikeTags. The bottom
 * text runs submitTags on a worker thread and posts the outcome back through handler, where the
 * closed flag set by onClose stops UI work once the page is gone.
 */
package com.velrivex.common.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * All fields are used on the thread that built the page, except likeTags and iamTags, which
 * submitTags fills before its worker thread reads them.
 */
public class ChooseMyTagPageV160 extends BasePage {

    // params
    int step;
    /**
     * step and subStep come from setParams or setStep and only drive the step label; setParams
     * makes pageType 2 when step is 3 and 1 otherwise.
     */
    int subStep;
    final int maxPageType = 2;
    final int minPageType = 1;
    int pageType = 2;

    Handler handler;
    PageDataInfo.LoginInfo loginInfo;
    private RegisterInformationPage.OnCloseListener closeListener;
    private OnLoginListener loginListener;
    LayoutInflater inflater;
    private RotateAnimation loadingAnimation;
    Bitmap background;
    List<PageDataInfo.RegisterPageTagData> likePageTags;
    List<PageDataInfo.RegisterPageTagData> iamPageTags;

    /**
     * Ids of the chosen tags in tap order; each tag object's own selected flag mirrors membership,
     * so the highlight survives paging.
     */
    ArrayList<String> selectedIamTags;
    ArrayList<String> selectedLikeTags;

    /**
     * Index in the full tag list of the first tag on the page now shown; adapter positions are
     * relative to the page, so getView adds this to reach the right element.
     */
    int iamOffset;
    int likeOffset;

    /**
     * Set by bindTagPage: the page count rounds up, and the last page size holds the remainder, or
     * pageSize when the list divides evenly.
     */
    int iamPageCount;
    int likePageCount;
    int iamLastPageSize;
    int likeLastPageSize;
    int pageSize;

    /**
     * 1-based number of the page currently shown; starts at 1 because bindTagPage shows the first
     * page.
     */
    int iamPageIndex;
    int likePageIndex;

    int pendingCount;

    PageDataInfo.RegisterPageTagInfoNew tagInfo;

    Context context;
    RelativeLayout rootLayout;
    TextView stepText;
    ImageView backButton;
    RelativeLayout finishButton;
    ImageView loadingIcon;
    TextView bottomText, likeRefreshText, iamRefreshText;

    TagFlowLayout likeList;
    TagFlowLayout iamList;
    ILikeAdapter likeAdapter;
    IamAdapter iamAdapter;

    /**
     * Comma-joined id strings built by getTagsCombo on the UI thread just before the worker thread
     * in submitTags reads them.
     */
    String likeTags;
    String iamTags;

    ClickListener clickListener;
    boolean closable = true;
    boolean firstLoad=true;
    /**
     * Set in onClose; each runnable that submitTags posts checks it first, so a closed page's
     * views are not touched.
     */
    boolean closed;

    /**
     * The Handler is created here, so it posts to the looper of the thread that builds the page,
     * which is where submitTags sends its UI updates.
     */
    public ChooseMyTagPageV160(Context context) {
        super(context);
        this.context = context;
        handler=new Handler();
        pageSize = 9;
        iamPageIndex = 1;
        likePageIndex = 1;
        likePageTags = new ArrayList<>();
        iamPageTags = new ArrayList<>();
        selectedIamTags = new ArrayList<>();
        selectedLikeTags = new ArrayList<>();
        tagInfo = new PageDataInfo.RegisterPageTagInfoNew();
        initViews();
    }

    private void initViews() {
        inflater = LayoutInflater.from(context);
        // Inflated without a parent and then added with explicit MATCH_PARENT params, so the
        // layout fills the page.
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.choosemytagnew, null);
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(rootLayout, rootParams);

        // findViews
        stepText = (TextView) rootLayout.findViewById(R.id.register_step);
        backButton = (ImageView) rootLayout.findViewById(R.id.back);
        finishButton = (RelativeLayout) rootLayout.findViewById(R.id.finishchoose);
        loadingIcon = (ImageView) rootLayout.findViewById(R.id.login_progress_icon);
        bottomText = (TextView) rootLayout.findViewById(R.id.cyt_bottom_text);
        likeRefreshText = (TextView) rootLayout.findViewById(R.id.like_refresh);
        iamRefreshText = (TextView) rootLayout.findViewById(R.id.iam_refresh);
        likeList = (TagFlowLayout) rootLayout.findViewById(R.id.likelist);
        iamList = (TagFlowLayout) rootLayout.findViewById(R.id.iamlist);
        bindListeners();
        loadBackground();
        loadingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.rotating);
        // A linear interpolator keeps the spinner turning at constant speed instead of easing at
        // each turn.
        loadingAnimation.setInterpolator(new LinearInterpolator());
    }

    /**
     * The blurred bitmap is cached in CommunityLayout.backgroundBitmap and shared. It is decoded and
     * blurred only when that cache is empty.
     */
    private void loadBackground() {
        if (CommunityLayout.backgroundBitmap != null) {
            background = CommunityLayout.backgroundBitmap;
        } else {
            background = BitmapFactory.decodeResource(getResources(), R.drawable.gaosi_bgk);
            int bgColorFrom = 0x9A4D5D88;
            int bgColorTo = 0x09000000;
            background = BitmapUtil.applyFakeGlassWithColor(background, 10, bgColorFrom, bgColorTo);
            CommunityLayout.backgroundBitmap = background;
        }

        BitmapDrawable drawable = new BitmapDrawable(background);
        rootLayout.setBackgroundDrawable(drawable);
    }

    private void bindListeners() {
        clickListener = new ClickListener();
        iamRefreshText.setOnClickListener(clickListener);
        likeRefreshText.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        bottomText.setOnClickListener(clickListener);
    }

    public void setLoginInfo(PageDataInfo.LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    public void setCloseListener(RegisterInformationPage.OnCloseListener listener) {
        this.closeListener = listener;
    }

    public void setOnLoginListener(OnLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    public void setParams(HashMap<String, String> hashMap) {
        // Both "step" and "cstep" must be present as numeric strings; a missing key hands
        // Integer.valueOf a null and it throws NumberFormatException.
        step = Integer.valueOf(hashMap.get("step"));
        subStep = Integer.valueOf(hashMap.get("cstep"));
        pageType = step == 3 ? 2 : 1;

        // For step 3 and cstep 2 the label reads "3/2"; if either is zero or negative the label is
        // left empty.
        String data = "";
        if (step > 0 && subStep > 0)
            data = step + "/" + subStep;
        stepText.setText(data);
        allowClose(true);
        // Each call starts a new fetch, and its result is appended to tagInfo rather than
        // replacing it.
        new GetUserTags().execute();
    }

    public void allowClose(boolean flag) {
        closable = flag;
        // INVISIBLE, unlike GONE, keeps the back button's space in the layout, so the header does
        // not shift.
        backButton.setVisibility(closable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Runs the same fetch as setParams without touching the step label or closability.
     */
    public void setData(int type) {
        pageType = type;
        new GetUserTags().execute();
    }

    public void setStep(int step, int subStep) {
        this.step = step;
        this.subStep = subStep;
        String data = "";
        if (this.step > 0 && this.subStep > 0)
            data = this.step + "/" + this.subStep;
        stepText.setText(data);
    }

    /**
     * Disables bottomText so a second tap cannot start another submission while one is running;
     * hideLoading enables it again.
     */
    private void showLoading() {
        loadingIcon.setVisibility(View.VISIBLE);
        bottomText.setTextColor(0x6a8bd5);
        if (loadingIcon != null) {
            loadingIcon.startAnimation(loadingAnimation);
        }
        bottomText.setEnabled(false);
    }

    /**
     * Called on both outcomes of submitTags, before any tip is shown, so the spinner is gone once
     * the request ends.
     */
    private void hideLoading() {
        loadingIcon.clearAnimation();
        loadingIcon.setVisibility(GONE);
        bottomText.setTextColor(0xff6a8bd5);
        if (loadingAnimation != null)
            loadingAnimation.cancel();
        bottomText.setEnabled(true);
    }

    // save my tags
    private void submitTags() {
        showLoading();
        // The id strings are built here on the UI thread, so the worker reads immutable strings
        // rather than the lists that the adapters keep changing.
        getTagsCombo();
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    JSONObject post = new JSONObject();
                    post.put("like", likeTags);
                    post.put("im", iamTags);
                    // Blocking call made off the UI thread; a null result or a non-zero errorCode
                    // counts as failure below.
                    final PageDataInfo.ResultMessage result = ServiceUtils.addUserTag(post);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The worker can post after onClose has emptied the handler's queue,
                            // so this check keeps a closed page from using its views or its
                            // cleared context.
                            if (closed) return;
                            hideLoading();
                            if (result != null && result.errorCode == 0) {
                                TongJi.trackEventById(R.integer.注册_选择标签页_点击开启在一起旅程);
                                CircleShenCeStat.trackEventRes(R.string.注册登录_注册登录_注册_选择标签页面_点击开启在一起的旅程);
                                // On success a non-empty errorMsg is stored through
                                // Configure.setAttach rather than shown as an error.
                                if (result.errorMsg != null && result.errorMsg.length() > 0)
                                    Configure.setAttach(result.errorMsg);

                                // More than two like tags stores "0", otherwise "1"; for example,
                                // three selections give "0" and two give "1".
                                if (selectedLikeTags.size() > 2)
                                    Configure.setShowTagTips("0");
                                else
                                    Configure.setShowTagTips("1");
                                Configure.saveConfig(getContext());

                                // 成功后修改本地 Configure 配置信息
                                if (loginInfo != null) {
                                    // Marks the login info, then drops this page's reference to
                                    // it.
                                    loginInfo.agreementUrl = "1";
                                    loginInfo = null;
                                }
                                Configure.setLoginTarget("login");
                                Configure.setUserRole("*");
                                // Saved a second time because the login target and role change
                                // after the first save.
                                Configure.saveConfig(getContext());

                                // 注册成功
                                if (loginListener != null) {
                                    loginListener.onLoginSuccess();

                                    // With a login listener, any address held in
                                    // CommunityLayout.lastAddress is opened after login succeeds
                                    // and then cleared, so it is handled once.
                                    if (CommunityLayout.lastAddress != null && CommunityLayout.lastAddress.length() > 0) {
                                        CommunityLayout.main.handleUrl(CommunityLayout.lastAddress);
                                        CommunityLayout.lastAddress = "";
                                    }
                                } else {
                                    // Without a login listener the page closes itself and then
                                    // notifies closeListener.
                                    CommunityLayout.main.closePage(ChooseMyTagPageV160.this);

                                    if (closeListener != null) {
                                        closeListener.onCloseRequested();
                                    }
                                }
                                // Clears the shared blurred background, so the next page that
                                // calls loadBackground decodes it again.
                                CommunityLayout.backgroundBitmap = null;
                            } else {
                                // A null result and a non-zero errorCode both end here with the
                                // same tip.
                                DialogUtils.showTips(context, "添加标签失败", 1, 0);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any exception on the worker, including one from building the JSON, is
                    // reported on the UI thread with the same tip.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (closed) return;
                            hideLoading();
                            DialogUtils.showTips(context, "添加标签失败", 1, 0);
                        }
                    });
                }
            }
        }).start();
    }

    // join the selected tag ids with commas
    private void getTagsCombo() {
        StringBuilder builder = new StringBuilder();
        // For ids "4" and "7" the loop yields "4,7"; the separator is skipped after the last
        // element, and an empty list yields an empty string.
        for (int i = 0; i < selectedIamTags.size(); i++) {
            builder.append(selectedIamTags.get(i));
            if (i < selectedIamTags.size() - 1) {
                builder.append(",");
            }
        }
        iamTags = builder.toString();

        StringBuilder builder1 = new StringBuilder();
        for (int i = 0; i < selectedLikeTags.size(); i++) {
            builder1.append(selectedLikeTags.get(i));
            if (i < selectedLikeTags.size() - 1) {
                builder1.append(",");
            }
        }
        likeTags = builder1.toString();
    }

    // iamPage / likePage bindData
    private void bindTagPage(ArrayList<PageDataInfo.RegisterPageTagData> data, int type) {
        //pageSize <--> 9 by default
//        1表示“我是...”,2表示“我喜欢...”
        if (type == 1) {
            // Worked example with pageSize 9: 20 tags give 20 % 9 = 2, so the count is 20 / 9 + 1
            // = 3 and the last page holds 20 - 2 * 9 = 2; 18 tags divide evenly, giving count 2
            // and last page 9.
            if (data.size() % pageSize == 0 && data.size() > 0) {
                iamPageCount = data.size() / pageSize;
                iamLastPageSize = pageSize;
            } else {
                // An empty list also lands here: the count is 0 / 9 + 1 = 1 and the last page size
                // is 0, so an empty first page is shown.
                iamPageCount = data.size() / pageSize + 1;
                iamLastPageSize = data.size() - (iamPageCount - 1) * pageSize;
            }
            // Shows the first page: a full page when at least pageSize tags exist, otherwise the
            // whole short list, so 5 tags give subList(0, 5).
            if (tagInfo.tags.size() >= pageSize) {
                iamPageTags = data.subList(0, pageSize);
                iamAdapter = new IamAdapter(iamPageTags);
                iamList.setAdapter(iamAdapter);
            } else {
                iamPageTags = data.subList(0, iamLastPageSize);
                iamAdapter = new IamAdapter(iamPageTags);
                iamList.setAdapter(iamAdapter);
            }
        } else {
            // Same paging arithmetic for the like list, stored in the like fields.
            if (data.size() % pageSize == 0 && data.size() > 0) {
                likePageCount = data.size() / pageSize;
                likeLastPageSize = pageSize;
            } else {
                likePageCount = data.size() / pageSize + 1;
                likeLastPageSize = data.size() - (likePageCount - 1) * pageSize;
            }
            if (data.size() >= pageSize) {
                likePageTags = data.subList(0, pageSize);
                likeAdapter = new ILikeAdapter(likePageTags);
                likeList.setAdapter(likeAdapter);
            } else {
                likePageTags = data.subList(0, likeLastPageSize);
                likeAdapter = new ILikeAdapter(likePageTags);
                likeList.setAdapter(likeAdapter);
            }
        }
    }

    @Override
    public void onClose() {
        // Pending posts are dropped and closed is set before the context is cleared, so late posts
        // from the worker return early instead of using a null context.
        handler.removeCallbacksAndMessages(null);
        closed = true;
        context = null;
        background = null;
        super.onClose();

    }

    // class - Adapter
    class IamAdapter extends TagAdapter {

        public IamAdapter(List datas) {
            super(datas);
        }

        /**
         * Builds a new item view on each call; position counts within the current page, so
         * iamOffset + position indexes tagInfo.tags, and position 3 on page 2 reads element 9 + 3
         * = 12.
         */
        @Override
        public View getView(FlowLayout parent, final int position, Object o) {
            final RelativeLayout itemView = (RelativeLayout) inflater.inflate(R.layout.register_tag_iam_items, null);
            TextView text = (TextView) itemView.findViewById(R.id.tagtext);
            text.setText(tagInfo.tags.get(iamOffset + position).tagName);

            FrameLayout frameLayout = (FrameLayout) itemView.findViewById(R.id.iam_taglayout);
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
            // On displays with density above 3.0, or with a 1080 px short side and density below
            // 3.0, the item's right margin becomes 30 scaled px; other displays keep the layout's
            // margin.
            if (Utils.density > 3.0f || (Utils.getShortSide() == 1080 && Utils.density < 3.0f)) {
                rlp.rightMargin = Utils.scaleWidthPx(30);
            }
            // The highlight comes from the tag's own selected flag, so a tag chosen earlier still
            // shows as chosen when its page comes back.
            if (tagInfo.tags.get(iamOffset + position).selected) {
                itemView.getChildAt(0).setBackgroundResource(R.drawable.register_tag_iam_check);
            } else {
                itemView.getChildAt(0).setBackgroundResource(R.drawable.register_tag_tag_bgk);
            }

            itemView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (tagInfo.tags.get(position + iamOffset).selected) {
                        // Removes the first matching id and then breaks, because iterating again
                        // after a removal inside a for-each would throw
                        // ConcurrentModificationException.
                        for (String tagId : selectedIamTags) {
                            if (tagId.equals(tagInfo.tags.get(position + iamOffset).tagId)) {
                                selectedIamTags.remove(tagId);
                                break;
                            }
                        }
                        tagInfo.tags.get(position + iamOffset).selected = false;
                        itemView.getChildAt(0).setBackgroundResource(R.drawable.register_tag_tag_bgk);
                    } else {
                        // Tracking events fire only when a tag is added, not when it is removed.
                        selectedIamTags.add(tagInfo.tags.get(position + iamOffset).tagId);
                        tagInfo.tags.get(position + iamOffset).selected = true;
                        itemView.getChildAt(0).setBackgroundResource(R.drawable.register_tag_iam_check);

                        TongJi.trackEventById(R.integer.注册_选择标签页_添加我是标签);
                        CircleShenCeStat.trackEventRes(R.string.注册登录_注册登录_注册_选择标签页面_添加我是标签);
                    }
                }
            });
            return itemView;
        }

    }

    // class - Adapter
    class ILikeAdapter extends TagAdapter {

        public ILikeAdapter(List datas) {
            super(datas);
        }

        /**
         * Mirrors IamAdapter but reads tagInfo.selectedTags at likeOffset + position and uses the
         * like highlight drawable.
         */
        @Override
        public View getView(FlowLayout parent, final int position, Object o) {
            final RelativeLayout itemView = (RelativeLayout) inflater.inflate(R.layout.register_tag_like_items, null);
            FrameLayout frameLayout = (FrameLayout) itemView.findViewById(R.id.taglayout);
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
            if (Utils.density > 3.0f || (Utils.getShortSide() == 1080 && Utils.density < 3.0f)) {
                rlp.rightMargin = Utils.scaleWidthPx(30);
            }
            TextView text = (TextView) itemView.findViewById(R.id.tagtext);
            text.setText(tagInfo.selectedTags.get(likeOffset + position).tagName);

            if (tagInfo.selectedTags.get(likeOffset + position).selected) {
                itemView.getChildAt(0).setBackgroundResource(R.drawable.register_tag_like_check);
            } else {
                itemView.getChildAt(0).setBackgroundResource(R.drawable.register_tag_tag_bgk);
            }

            itemView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (tagInfo.selectedTags.get(position + likeOffset).selected) {
                        // Same remove-then-break as IamAdapter, over selectedLikeTags.
                        for (String tagId : selectedLikeTags) {
                            if (tagId.equals(tagInfo.selectedTags.get(position + likeOffset).tagId)) {
                                selectedLikeTags.remove(tagId);
                                break;
                            }
                        }
                        tagInfo.selectedTags.get(position + likeOffset).selected = false;
                        itemView.getChildAt(0).setBackgroundResource(R.drawable.register_tag_tag_bgk);
                    } else {
                        selectedLikeTags.add(tagInfo.selectedTags.get(position + likeOffset).tagId);
                        tagInfo.selectedTags.get(position + likeOffset).selected = true;
                        itemView.getChildAt(0).setBackgroundResource(R.drawable.register_tag_like_check);

                        TongJi.trackEventById(R.integer.注册_选择标签页_添加我喜欢标签);
                        CircleShenCeStat.trackEventRes(R.string.注册登录_注册登录_注册_选择标签页面_添加我喜欢标签);
                    }
                }
            });
            return itemView;
        }

    }

    // tags - data fetch
    class GetUserTags extends AsyncTask<Void, Void, PageDataInfo.RegisterPageTagInfoNew> {

        /**
         * Runs the fetch off the UI thread; AsyncTask then delivers the result to onPostExecute on
         * the UI thread.
         */
        @Override
        protected PageDataInfo.RegisterPageTagInfoNew doInBackground(Void... voids) {
            JSONObject post = new JSONObject();
            return ServiceUtils.fetchRegisterPageTagNew(post);
        }

        @Override
        protected void onPostExecute(PageDataInfo.RegisterPageTagInfoNew hobbyInfo) {
            applyTags(hobbyInfo);
            super.onPostExecute(hobbyInfo);
        }

        /**
         * A null result changes nothing and leaves both lists as they were; otherwise both lists
         * are appended to and each group is rebound from its first page.
         */
        protected void applyTags(PageDataInfo.RegisterPageTagInfoNew tags) {
            if (tags != null) {
                ChooseMyTagPageV160.this.tagInfo.tags.addAll(tags.tags);
                ChooseMyTagPageV160.this.tagInfo.selectedTags.addAll(tags.selectedTags);
                bindTagPage(ChooseMyTagPageV160.this.tagInfo.tags, 1);
                bindTagPage(ChooseMyTagPageV160.this.tagInfo.selectedTags, 2);
            }
        }
    }

    // class -click
    class ClickListener implements OnClickListener {

        /**
         * Back closes through CommunityLayout.main whether or not closable is set; allowClose only
         * hides the button.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.back) {
                CommunityLayout.main.closePage(ChooseMyTagPageV160.this);
            } else if (id == R.id.cyt_bottom_text) {
                submitTags();
            } else if (id == R.id.like_refresh) {
                TongJi.trackEventById(R.integer.注册_选择标签页_点击换一批);
                CircleShenCeStat.trackEventRes(R.string.注册登录_注册登录_注册_选择标签页面_点击换一批_我喜欢);
                // Worked example with 20 like tags (count 3, last page 2): at index 1 the offset
                // moves to 9 and subList(9, 18) shows; at index 2 it moves to 18 and subList(18,
                // 20) shows; at index 3 it wraps to offset 0 and subList(0, 9).
                if (likePageIndex < likePageCount) {
                    // The offset moves before setAdapter because the new adapter's getView reads
                    // it to map positions into the full list.
                    likeOffset = likeOffset + pageSize;
                    if (likePageIndex == likePageCount - 1) {
                        likePageTags = tagInfo.selectedTags.subList(pageSize * likePageIndex, pageSize * likePageIndex + likeLastPageSize);
                        likeAdapter = new ILikeAdapter(likePageTags);
                        likeList.setAdapter(likeAdapter);
                    } else {
                        likePageTags = tagInfo.selectedTags.subList(pageSize * likePageIndex, pageSize * likePageIndex + pageSize);
                        likeAdapter = new ILikeAdapter(likePageTags);
                        likeList.setAdapter(likeAdapter);
                    }
                    likePageIndex++;
                } else {
                    // Wrap-around: the index and the offset reset together, so getView and the
                    // next refresh stay aligned with page 1.
                    likePageIndex = 1;
                    likeOffset = 0;
                    if (tagInfo.selectedTags.size() >= pageSize) {
                        likePageTags = tagInfo.selectedTags.subList(0, pageSize);
                        likeAdapter = new ILikeAdapter(likePageTags);
                        likeList.setAdapter(likeAdapter);
                    } else {
                        likePageTags = tagInfo.selectedTags.subList(0, likeLastPageSize);
                        likeAdapter = new ILikeAdapter(likePageTags);
                        likeList.setAdapter(likeAdapter);
                    }
                }
            } else if (id == R.id.iam_refresh) {
                TongJi.trackEventById(R.integer.注册_选择标签页_点击换一批);
                CircleShenCeStat.trackEventRes(R.string.注册登录_注册登录_注册_选择标签页面_点击换一批_我是);
                // Same paging as the like list, driven by iamPageIndex, iamPageCount and
                // iamLastPageSize over tagInfo.tags.
                if (iamPageIndex < iamPageCount) {
                    iamOffset = iamOffset + pageSize;
                    if (iamPageIndex == iamPageCount - 1) {
                        iamPageTags = tagInfo.tags.subList(pageSize * iamPageIndex, pageSize * iamPageIndex + iamLastPageSize);
                        iamAdapter = new IamAdapter(iamPageTags);
                        iamList.setAdapter(iamAdapter);
                    } else {
                        iamPageTags = tagInfo.tags.subList(pageSize * iamPageIndex, pageSize * iamPageIndex + pageSize);
                        iamAdapter = new IamAdapter(iamPageTags);
                        iamList.setAdapter(iamAdapter);
                    }
                    iamPageIndex++;
                } else {
                    iamPageIndex = 1;
                    iamOffset = 0;
                    if (tagInfo.tags.size() >= pageSize) {
                        iamPageTags = tagInfo.tags.subList(0, pageSize);
                        iamAdapter = new IamAdapter(iamPageTags);
                        iamList.setAdapter(iamAdapter);
                    } else {
                        iamPageTags = tagInfo.tags.subList(0, iamLastPageSize);
                        iamAdapter = new IamAdapter(iamPageTags);
                        iamList.setAdapter(iamAdapter);
                    }
                }
            }
        }
    }
}
