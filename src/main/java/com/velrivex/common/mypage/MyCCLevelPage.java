/*
 * Builds a page that shows the user's CC coin count and card level in a header, above a paged,
 * pull-up-to-load list of credit items that can be claimed. The constructors build the views, wire
 * the listeners and start loading page 0. GetCreditListTask appends each fetched page to
 * creditList, which ListViewAdapter reads directly, and MergeAdapter shows the header as the first
 * row of the same list. GetUseableCreditTask fills the header on its first successful run and
 * afterwards only refreshes the coin count, setting coinChanged. A claim runs its request on a
 * plain thread and then, on the main thread, marks the item claimed and reruns
 * GetUseableCreditTask; leaving by the back button or onBack broadcasts the new count if it
 * changed.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.TongJi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyCCLevelPage extends BasePage {
    /**
     * Same values as the Android layout constants MATCH_PARENT (-1) and WRAP_CONTENT (-2), which
     * the literal -1 and -2 sizes in the layout code below also stand for.
     */
    public static final int MP = -1;
    public static final int WC = -2;
    /**
     * The one backing list for the credit rows; ListViewAdapter holds this same list object, so
     * appending here and calling notifyDataSetChanged is enough to show new rows.
     */
    List<PageDataInfo.CreditInfo> creditList = new ArrayList<>();
    /**
     * Set by the first successful GetUseableCreditTask; later runs write the refreshed count into
     * it, so it must be non-null whenever firstLoad is false.
     */
    private PageDataInfo.CreditInfo creditInfo;
    /**
     * Combines the header row and the credit rows into one adapter, so the header scrolls away
     * with the list.
     */
    private MergeAdapter mergeAdapter = new MergeAdapter();
    private ListViewAdapter listAdapter;
    private PullupRefreshListview listView;
    private LinearLayout rootLayout;
    private RelativeLayout titleBar;
    private TextView titleText;
    private ImageView backButton;
    private LinearLayout headerLayout;
    private LinearLayout coinPanel;
    private ImageView coinIcon;
    private TextView coinCountText;
    private TextView detailText;
    private ImageView cardIcon;
    private LinearLayout cardPanel;
    private TextView cardNameText;
    private TextView cardDetailText;
    /**
     * True until GetUseableCreditTask first returns a non-null result; chooses between filling the
     * whole header and refreshing only the count.
     */
    private boolean firstLoad = true;
    /**
     * Set once a later credit-info load has refreshed the count; both exit paths check it before
     * broadcasting refreshedCoin.
     */
    private boolean coinChanged = false;
    /**
     * Number of non-empty pages received so far; load-more asks for pageIndex + 1.
     */
    private int pageIndex = 0;
    /**
     * Last count received after a claim, passed as the payload of the REFRESH_CCB event.
     */
    private String refreshedCoin = "0";

    /**
     * All three constructors end in loadPids, so the page builds its views and starts loading,
     * whichever way it is inflated.
     */
    public MyCCLevelPage(Context context, AttributeSet attr, int i) {
        super(context, attr, i);
        this.loadPids(context);
    }

    public MyCCLevelPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.loadPids(context);
    }

    public MyCCLevelPage(Context context) {
        super(context);
        this.loadPids(context);
    }

    /**
     * The argument only decides whether to fetch: null does nothing, and any other value starts
     * GetUseableCreditTask, whose result fills the header. The fields of info are not read.
     */
    public void setData(PageDataInfo.CreditInfo info) {
        if (info != null) {
            new GetUseableCreditTask().execute();
        }
    }

    /**
     * Maps levels 1 to 5 to their names. Any other value, for example 0 or 7, falls through to
     * default and gets the same name as level 1.
     */
    private String getCardLevelName(int cardLevel) {
        String cardName = "";
        switch (cardLevel) {
            case 1: {
                cardName = "CC普通卡";
                break;
            }
            case 2: {
                cardName = "CC银卡";
                break;
            }
            case 3: {
                cardName = "CC金卡";
                break;
            }
            case 4: {
                cardName = "CC白金卡";
                break;
            }
            case 5: {
                cardName = "CC黑金卡";
                break;
            }
            default: {
                cardName = "CC普通卡";
            }
        }
        return cardName;
    }

    /**
     * Order matters: bindListeners uses listView, backButton, listAdapter and the panels, which
     * createViews must have created first.
     */
    private void loadPids(Context context) {
        this.setBackgroundColor(-657931);
        this.createViews(context);
        this.bindListeners(context);
        // Requests page 0 in the background; its result is appended by applyCreditPage on the main
        // thread.
        new GetCreditListTask().execute(0);
    }

    /**
     * Builds a vertical root holding the title bar and the list. The two-panel header is not added
     * to the root but to mergeAdapter, ahead of the credit adapter, so it becomes the list's first
     * row.
     */
    private void createViews(Context context) {
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.rootLayout = new LinearLayout(context);
        this.rootLayout.setOrientation(LinearLayout.VERTICAL);
        this.addView(this.rootLayout, rootParams);
        // Full width (-1) and a height scaled from 100 by Utils.scaleDp.
        RelativeLayout.LayoutParams titleBarParams = new RelativeLayout.LayoutParams(-1, Utils.scaleDp(100));
        this.titleBar = new RelativeLayout(context);
        this.titleBar.setBackgroundResource(R.drawable.framework_top_bar_bg);
        this.titleBar.setLayoutParams(titleBarParams);
        RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.titleText = new TextView(context);
        this.titleText.setText("\u6211\u7684CC\u5e01\u548c\u7b49\u7ea7");
        this.titleText.setGravity(Gravity.CENTER);
        this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
        this.titleBar.addView(this.titleText, titleTextParams);
        this.backButton = new ImageView(context);
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.backButton.setImageResource(R.drawable.framework_back_btn);
        this.titleBar.addView(this.backButton, backParams);
        this.rootLayout.addView(this.titleBar);
        // The header uses AbsListView.LayoutParams because it is shown as a row inside the list
        // view, not as a child of a LinearLayout.
        AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(-1, Utils.scaleDp(286));
        this.headerLayout = new LinearLayout(context);
        this.headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.headerLayout.setBackgroundColor(-1);
        this.headerLayout.setPadding(0, Utils.scaleDp(20), 0, Utils.scaleDp(20));
        this.headerLayout.setLayoutParams(headerParams);
        // Added before addAdapter below, so the header comes before all credit rows.
        this.mergeAdapter.addView(this.headerLayout);
        // Width 0 with weight 1 on both this panel and the card panel splits the header width
        // evenly between them, with the divider image between.
        LinearLayout.LayoutParams coinPanelParams = new LinearLayout.LayoutParams(0, -2);
        coinPanelParams.weight = 1.0f;
        coinPanelParams.gravity = 17;
        this.coinPanel = new LinearLayout(context);
        this.coinPanel.setOrientation(LinearLayout.VERTICAL);
        this.headerLayout.addView(this.coinPanel, coinPanelParams);
        this.coinIcon = new ImageView(context);
        LinearLayout.LayoutParams coinIconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        coinIconParams.gravity = 1;
        this.coinIcon.setImageResource(R.drawable.my_ccbi_icon);
        this.coinPanel.addView(this.coinIcon, coinIconParams);
        this.coinCountText = new TextView(context);
        LinearLayout.LayoutParams coinCountParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        coinCountParams.gravity = 1;
        coinCountParams.topMargin = Utils.scaleDp(14);
        this.coinCountText.setText("0 CC\u5e01");
        this.coinCountText.getPaint().setFakeBoldText(true);
        this.coinCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
        this.coinCountText.setTextColor(-13421773);
        this.coinCountText.setGravity(Gravity.CENTER);
        this.coinPanel.addView(this.coinCountText, coinCountParams);
        LinearLayout.LayoutParams detailParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        detailParams.gravity = 1;
        this.detailText = new TextView(context);
        this.detailText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        this.detailText.setTextColor(-6710887);
        this.detailText.setText("\u8be6\u7ec6\u8bf4\u660e >");
        this.detailText.setGravity(Gravity.CENTER);
        this.coinPanel.addView(this.detailText, detailParams);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lineParams.gravity = 17;
        ImageView img = new ImageView(context);
        img.setImageResource(R.drawable.vertical_line);
        this.headerLayout.addView(img, lineParams);
        LinearLayout.LayoutParams cardPanelParams = new LinearLayout.LayoutParams(0, -2);
        cardPanelParams.weight = 1.0f;
        cardPanelParams.gravity = 17;
        this.cardPanel = new LinearLayout(context);
        this.cardPanel.setOrientation(LinearLayout.VERTICAL);
        this.headerLayout.addView(this.cardPanel, cardPanelParams);
        this.cardIcon = new ImageView(context);
        LinearLayout.LayoutParams cardIconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cardIconParams.gravity = 1;
        this.cardIcon.setImageResource(R.drawable.cclevel_card_lv1);
        this.cardPanel.addView(this.cardIcon, cardIconParams);
        this.cardNameText = new TextView(context);
        LinearLayout.LayoutParams cardNameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cardNameParams.gravity = 1;
        cardNameParams.topMargin = Utils.scaleDp(14);
        this.cardNameText.setGravity(Gravity.CENTER);
        this.cardNameText.setText("CC\u666e\u901a\u5361");
        this.cardNameText.getPaint().setFakeBoldText(true);
        this.cardNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
        this.cardNameText.setTextColor(-13421773);
        this.cardPanel.addView(this.cardNameText, cardNameParams);
        this.cardDetailText = new TextView(context);
        LinearLayout.LayoutParams cardDetailParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cardDetailParams.gravity = 1;
        this.cardDetailText.setGravity(Gravity.CENTER);
        this.cardDetailText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        this.cardDetailText.setText("\u8be6\u7ec6\u8bf4\u660e >");
        this.cardDetailText.setTextColor(-6710887);
        this.cardPanel.addView(this.cardDetailText, cardDetailParams);
        // Fills the rest of the root under the title bar and scrolls the header and the credit
        // rows together.
        this.listView = new PullupRefreshListview(context);
        this.listView.setBackgroundColor(-986896);
        this.listView.setDivider(null);
        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.rootLayout.addView(this.listView, listParams);
        // Passes creditList itself, not a copy, so the adapter sees every later addAll.
        this.listAdapter = new ListViewAdapter(this.creditList);
        this.mergeAdapter.addAdapter(this.listAdapter);
        // The list is given the merged adapter, not listAdapter, so positions count the header row
        // first.
        this.listView.setAdapter(this.mergeAdapter);
    }

    /**
     * Wires load-more, back, claim and the two header panels. It must run after createViews, since
     * every view it touches is created there.
     */
    private void bindListeners(Context context) {
        this.listView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener(){

            @Override
            public void onLoadMore() {
                // With no rows yet (the first page failed or was empty) pulling up starts no
                // request.
                if (MyCCLevelPage.this.creditList.size() > 0) {
                    // pageIndex only grows when a non-empty page arrives, so a load-more after a
                    // failed request asks for the same page again.
                    new GetCreditListTask().execute(MyCCLevelPage.this.pageIndex + 1);
                    MyCCLevelPage.this.listView.startLoading();
                }
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Tell other pages the new coin count if it changed here
                if (MyCCLevelPage.this.coinChanged) {
                    Event.dispatch(EventId.REFRESH_CCB, MyCCLevelPage.this.refreshedCoin);
                }
                // Closes the page through the shared CommunityLayout.main, after the broadcast
                // above.
                CommunityLayout.main.closePage(MyCCLevelPage.this);
            }
        });
        this.listAdapter.setClickListener(new CreditClickListener(){

            @Override
            public void onClaimed() {
                // A successful claim reloads the credit info. Once firstLoad is false this only
                // refreshes the coin count and sets coinChanged.
                new GetUseableCreditTask().execute(new Void[0]);
            }
        });
        this.coinPanel.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                TongJi.trackEventById(R.integer.我的_我的cc币和登等级_查看cc币详细说明);
                // Opens a new page from PageLoader, pops it up, then tells it to load the
                // explanation URL. The page is shown before its content request is made.
                IPage page = PageLoader.createPage(1280188, MyCCLevelPage.this.getContext());
                CommunityLayout.main.popupPage(page, true);
                JSONObject page_arg = new JSONObject();
                // The URL is built from the two entries of ServiceUtils.ccCoinExplainRequest and
                // an empty JSON argument object.
                page.callMethod("loadUrl", ServiceUtils.buildGetUrl(ServiceUtils.ccCoinExplainRequest[0], page_arg, ServiceUtils.ccCoinExplainRequest[1]));
            }
        });
        this.cardPanel.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                TongJi.trackEventById(R.integer.我的_我的cc币和登等级_查看cc普通卡详细说明);
                IPage page = PageLoader.createPage(1280188, MyCCLevelPage.this.getContext());
                CommunityLayout.main.popupPage(page, true);
                JSONObject page_arg = new JSONObject();
                // Same flow as the coin panel, using the two entries of
                // ServiceUtils.cardExplainEndpoint.
                page.callMethod("loadUrl", ServiceUtils.buildGetUrl(ServiceUtils.cardExplainEndpoint[0], page_arg, ServiceUtils.cardExplainEndpoint[1]));
            }
        });
    }

    /**
     * The system back path does the same broadcast as the title back button, so either way out
     * reports a changed count.
     */
    @Override
    public boolean onBack() {
        if (this.coinChanged) {
            Event.dispatch(EventId.REFRESH_CCB, this.refreshedCoin);
        }
        return super.onBack();
    }

    /**
     * One row of the credit list. It shows the note and type text and either the claim button or
     * the received panel, depending on the bound item's tag.
     */
    class ListViewItem
    extends LinearLayout {
        /**
         * The item this row is bound to now. A finished claim compares against it, because a
         * recycled row may show a different item by then.
         */
        private PageDataInfo.CreditInfo creditInfo;
        private LinearLayout contentLayout;
        private TextView topText;
        private TextView nameText;
        private TextView dividerView;
        private RelativeLayout buttonContainer;
        public LinearLayout creditButton;
        private LinearLayout receivedPanel;
        private ImageView creditIcon;
        private TextView claimText;
        private TextView receivedText;
        /**
         * Created with no looper argument, so it handles messages on the thread that builds the
         * row. getView builds rows on the main thread, which lets postMessage be called from the
         * claim worker thread.
         */
        private Handler messageHandler;

        public ListViewItem(Context context) {
            super(context);
            // Message 1 swaps the button for the received panel. Message 2 restores the button and
            // shows msg.obj as a tip; any other code does nothing.
            this.messageHandler = new Handler(){

                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        ListViewItem.this.creditButton.setVisibility(View.GONE);
                        ListViewItem.this.receivedPanel.setVisibility(View.VISIBLE);
                    }
                    if (msg.what == 2) {
                        ListViewItem.this.creditButton.setVisibility(View.VISIBLE);
                        ListViewItem.this.receivedPanel.setVisibility(View.GONE);
                        // String.valueOf turns a null msg.obj into the text "null" instead of
                        // throwing.
                        DialogUtils.showTips(ListViewItem.this.getContext(), String.valueOf(msg.obj), 0, 0);
                    }
                }
            };
            this.init(context);
        }

        private void init(Context context) {
            this.setBackgroundColor(-657931);
            this.setPadding(Utils.scaleDp(20), Utils.scaleDp(20), Utils.scaleDp(20), 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            this.contentLayout = new LinearLayout(context);
            this.contentLayout.setBackgroundResource(R.drawable.my_ccbi_level_item_bg);
            this.contentLayout.setOrientation(LinearLayout.VERTICAL);
            this.contentLayout.setLayoutParams(params);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = 8388613;
            params.topMargin = Utils.scaleDp(20);
            params.rightMargin = Utils.scaleDp(30);
            this.topText = new TextView(context);
            this.topText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
            this.topText.setTextColor(-6710887);
            this.topText.setText("");
            this.contentLayout.addView(this.topText, params);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = Utils.scaleDp(30);
            params.leftMargin = Utils.scaleDp(30);
            params.rightMargin = Utils.scaleDp(30);
            this.nameText = new TextView(context);
            this.nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
            this.nameText.setTextColor(-13421773);
            this.nameText.setText("");
            this.contentLayout.addView(this.nameText, params);
            params = new LinearLayout.LayoutParams(-1, 1);
            params.topMargin = Utils.scaleDp(41);
            this.dividerView = new TextView(context);
            this.dividerView.setBackgroundColor(-2500135);
            this.contentLayout.addView(this.dividerView, params);
            params = new LinearLayout.LayoutParams(-1, Utils.scaleDp(114));
            this.buttonContainer = new RelativeLayout(context);
            this.buttonContainer.setGravity(Gravity.CENTER);
            this.buttonContainer.setLayoutParams(params);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params2.addRule(RelativeLayout.CENTER_VERTICAL);
            this.creditButton = new LinearLayout(context);
            this.creditButton.setOrientation(LinearLayout.HORIZONTAL);
            this.creditButton.setBackgroundResource(R.drawable.my_ccb_credit_btn_bg_selector);
            this.creditButton.setGravity(Gravity.CENTER);
            this.creditButton.setLayoutParams(params2);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            this.creditIcon = new ImageView(context);
            this.creditIcon.setImageResource(R.drawable.my_ccb_credit_icon_selector);
            this.creditButton.addView(this.creditIcon, params);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = Utils.scaleDp(16);
            this.claimText = new TextView(context);
            this.claimText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
            this.claimText.setTextColor(-1);
            this.claimText.setText("\u514d\u8d39\u9886\u53d6");
            this.creditButton.addView(this.claimText, params);
            this.buttonContainer.addView(this.creditButton);
            // The received panel has a fixed width scaled from 188 and sits in the same container
            // as the claim button; only one of the two is visible at a time.
            params2 = new RelativeLayout.LayoutParams(Utils.scaleDp(188), -2);
            params2.addRule(RelativeLayout.CENTER_VERTICAL);
            this.receivedPanel = new LinearLayout(context);
            // Hidden and not clickable at first, so a new row starts showing the claim button
            // until bind or a message says otherwise.
            this.receivedPanel.setVisibility(View.GONE);
            this.receivedPanel.setClickable(false);
            this.receivedPanel.setOrientation(LinearLayout.HORIZONTAL);
            this.receivedPanel.setBackgroundResource(R.drawable.my_ccb_already_credit_bg);
            this.receivedPanel.setGravity(Gravity.CENTER);
            this.receivedPanel.setLayoutParams(params2);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            this.receivedText = new TextView(context);
            this.receivedText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
            this.receivedText.setTextColor(-10066330);
            this.receivedText.setText("\u5df2\u9886\u53d6");
            this.receivedPanel.addView(this.receivedText, params);
            this.buttonContainer.addView(this.receivedPanel);
            this.contentLayout.addView(this.buttonContainer);
            this.addView(this.contentLayout);
            this.afterInit();
        }

        private void afterInit() {
        }

        /**
         * Null is ignored, leaving the row as it was. The tag "0" shows the claim button and "1"
         * shows the received panel.
         */
        public void bind(PageDataInfo.CreditInfo creditItem) {
            if (creditItem != null) {
                this.creditInfo = creditItem;
                this.nameText.setText(creditItem.creditType);
                this.topText.setText(creditItem.creditNote);
                if ("0".equals(creditItem.creditTag)) {
                    this.creditButton.setVisibility(View.VISIBLE);
                    this.receivedPanel.setVisibility(View.GONE);
                } else if ("1".equals(creditItem.creditTag)) {
                    this.creditButton.setVisibility(View.GONE);
                    this.receivedPanel.setVisibility(View.VISIBLE);
                }
            }
        }

        // Hands the claim result to the UI thread: 1 = claimed, 2 = failed with a tip
        public void postMessage(int what, String message) {
            Message msg = new Message();
            msg.what = what;
            msg.obj = message;
            this.messageHandler.sendMessage(msg);
        }
    }

    /**
     * Called on the main thread after a claim succeeds; the page uses it to reload the coin count.
     */
    public static interface CreditClickListener {
        public void onClaimed();
    }

    /**
     * Serves the credit rows from the list it was given, reusing ListViewItem views and attaching
     * a fresh claim click listener on each bind.
     */
    class ListViewAdapter
    extends BaseAdapter {
        /**
         * The same list object as MyCCLevelPage.creditList.
         */
        private List<PageDataInfo.CreditInfo> items;
        private CreditClickListener clickListener;

        public ListViewAdapter(List<PageDataInfo.CreditInfo> psList) {
            // Stores the reference, not a copy.
            this.items = psList;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        /**
         * Returns null and 0 for every position; rows are reached only through items in getView.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = new ListViewItem(MyCCLevelPage.this.getContext());
            }
            final ListViewItem item = (ListViewItem)view;
            item.bind(this.items.get(position));
            // Replaces the previous listener on each bind, so the click acts on this row's current
            // position.
            item.creditButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // The network call runs on a new thread so the main thread is not blocked.
                    // Results return through the main looper or the row's handler.
                    new Thread(new Runnable(){

                        @Override
                        public void run() {
                            TongJi.trackEventById(R.integer.我的_我的cc币和登等级_领取);
                            // Reads creditId from the list again on the worker thread, using the
                            // position captured when the view was bound.
                            final PageDataInfo.ResultMessageV2 response = ReqData.fetchResultV2(ListViewAdapter.this.items.get(position).creditId);
                            if (response != null && response.code == 0) {
                                final PageDataInfo.CreditInfo claimed = ListViewAdapter.this.items.get(position);
                                // List and view changes must happen on the main thread, so the
                                // success steps are posted to the main looper.
                                new Handler(Looper.getMainLooper()).post(new Runnable(){

                                    @Override
                                    public void run() {
                                        ListViewAdapter.this.clickListener.onClaimed();
                                        // Marking the item "1" makes later binds of any row show
                                        // it as received, even if the row that was clicked now
                                        // shows another item.
                                        claimed.creditTag = "1";
                                        // Only updates the row if it still shows the claimed item;
                                        // a row recycled during the request keeps its new item's
                                        // state.
                                        if (item.creditInfo == claimed) {
                                            item.postMessage(1, response.message);
                                        }
                                    }
                                });
                            } else if (response != null) {
                                item.postMessage(2, response.message);
                            } else {
                                // A null response uses a fixed fallback tip text.
                                item.postMessage(2, "\u7f51\u7edc\u9519\u8bef");
                            }
                        }
                    }).start();
                }
            });
            return view;
        }

        public void setClickListener(CreditClickListener listener) {
            this.clickListener = listener;
        }

    }

    /**
     * Loads one page of credit items in the background and appends it to creditList on the main
     * thread.
     */
    class GetCreditListTask
    extends AsyncTask<Integer, Integer, List<PageDataInfo.CreditInfo>> {
        GetCreditListTask() {
        }

        @Override
        protected List<PageDataInfo.CreditInfo> doInBackground(Integer ... params) {
            return this.loadCreditPage(params);
        }

        @Override
        protected void onPostExecute(List<PageDataInfo.CreditInfo> result) {
            this.applyCreditPage(result);
        }

        protected List<PageDataInfo.CreditInfo> loadCreditPage(Integer ... pages) {
            // Unboxes the first argument; calling execute with no arguments would throw here.
            int page = pages[0];
            return ReqData.fetchCreditList(page);
        }

        /**
         * Every result first ends the loading state. A null or empty page turns off load-more; a
         * non-empty page advances pageIndex and is appended.
         */
        protected void applyCreditPage(List<PageDataInfo.CreditInfo> result) {
            MyCCLevelPage.this.listView.finishLoading();
            // For example, when page 0 returns an empty list, pageIndex stays 0, the list stays
            // empty and load-more is turned off.
            if (result == null || result.size() <= 0) {
                MyCCLevelPage.this.listView.setHasMore(false);
                return;
            }
            MyCCLevelPage myCCLevelPage = MyCCLevelPage.this;
            // Counts only pages that contained rows.
            myCCLevelPage.pageIndex = myCCLevelPage.pageIndex + 1;
            // Appends, never replaces, so rows from earlier pages stay in place.
            MyCCLevelPage.this.creditList.addAll(result);
            MyCCLevelPage.this.listAdapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }
    }

    /**
     * Fetches the current credit info. The first non-null result fills the whole header; later
     * ones only refresh the coin count.
     */
    class GetUseableCreditTask
    extends AsyncTask<Void, Integer, PageDataInfo.CreditInfo> {
        GetUseableCreditTask() {
        }

        @Override
        protected PageDataInfo.CreditInfo doInBackground(Void ... params) {
            return this.loadCreditInfo(params);
        }

        @Override
        protected void onPostExecute(PageDataInfo.CreditInfo result) {
            this.applyCreditInfo(result);
        }

        protected PageDataInfo.CreditInfo loadCreditInfo(Void ... pages) {
            return ReqData.fetchCreditInfo();
        }

        /**
         * A null result changes nothing, not even firstLoad, so the next run is still treated as
         * the first.
         */
        protected void applyCreditInfo(PageDataInfo.CreditInfo result) {
            if (result != null) {
                // Only the first result sets the card icon and name; later runs leave the level
                // shown unchanged.
                if (MyCCLevelPage.this.firstLoad) {
                    MyCCLevelPage.this.creditInfo = result;
                    MyCCLevelPage.this.coinCountText.setText(result.creditIcon + " CC\u5e01");
                    // creditUrl holds the level number here; Integer.parseInt throws for a
                    // non-numeric or null value. For example "3" picks the level-3 drawable and
                    // the third name in getCardLevelName.
                    MyCCLevelPage.this.cardIcon.setImageResource(BitmapUtil.getCardLevelDrawableId(Integer.parseInt(result.creditUrl)));
                    MyCCLevelPage.this.cardNameText.setText(MyCCLevelPage.this.getCardLevelName(Integer.parseInt(result.creditUrl)));
                    MyCCLevelPage.this.firstLoad = false;
                } else {
                    // Later loads only refresh the coin count after a claim
                    MyCCLevelPage.this.coinChanged = true;
                    MyCCLevelPage.this.refreshedCoin = result.creditIcon;
                    // Relies on creditInfo having been set by the first run; firstLoad being false
                    // means that has happened.
                    MyCCLevelPage.this.creditInfo.creditIcon = result.creditIcon;
                    MyCCLevelPage.this.coinCountText.setText(result.creditIcon + " CC\u5e01");
                }
                // Called only for non-null results, after the header has been updated.
                super.onPostExecute(result);
            }
        }
    }

}
