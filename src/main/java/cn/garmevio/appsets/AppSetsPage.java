/*
 * Builds, in code, a page that lists apps sorted into up to three groups. Its views are a top bar
 * with back button and title, a hidden tab row, a hidden ad container, and a list. The constructor
 * builds the views and shows a loading dialog. It then asks an AppSetsManager, which holds
 * messageHandler, to fetch the groups. The handler stores the result in appListsByType, a map
 * keyed "1", "2" and "3", falling back to the manager's cache, and calls refreshViews. That method
 * reveals the tabs whose key is present and loads the first present list into the adapter. Tab
 * clicks swap the adapter's list, and item clicks offer to open the app's download URL.
 */
package cn.garmevio.appSets;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.appsets.BottomAdvBar;
import cn.garmevio.jsonBean.AppItemInfo;
import cn.garmevio.api.jane.login.LoginBiz;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.ThirdStatistics;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.userinfo.UserIntegralManager;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.widget.AlertDialog;

import java.util.HashMap;
import java.util.List;

public class AppSetsPage extends LinearLayout implements IPage
{
    private Context context = null;
    private ProgressDialog loadingDialog = null;
    private ImageButton backButton = null;
    private int selectedIndex = 0;
	private LinearLayout tabLayout;
	private Button recommendButton, platformButton, boutiqueButton;

    private ListView listView = null;
    private ListViewAdapter listAdapter = null;
    /**
     * Feeds the ListView from one group's list at a time; the page swaps that list through
     * setItems and then calls notifyDataSetChanged.
     */
    private class ListViewAdapter extends BaseAdapter
    {
        private List<AppItemInfo.RetDataBean.ListBean> items = null;

        public ListViewAdapter(){}

        public void setItems(List<AppItemInfo.RetDataBean.ListBean> items){
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so a tab whose key is missing from the map shows an
            // empty list rather than failing.
            return (items != null)? items.size(): 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            // The ListView hands back recycled rows, so a new AppItemLayout is built only when
            // there is none to reuse; a reused row is rebound to the new position's item.
            if (itemView == null) {
                itemView = new AppItemLayout(getContext());
            }
            if(position < items.size()){
                ((AppItemLayout)itemView).bindData(items.get(position));
            }
            return itemView;
        }
    }

    public AdViewCallBack adViewCallBack = new AdViewCallBack()
	{};

	public interface AdViewCallBack
	{

	}


    /**
     * The calls run in this order because initViews creates the loading dialog, tabs and adapter
     * that refreshViews later uses. The click listeners it wires are field initializers, which
     * Java runs before this constructor body, so they are already set.
     */
    public AppSetsPage(Context context)
    {
        super(context);
        this.context = context;

        this.initData();
        this.initViews();
        this.initDataManager();

		// Paired with onPageEnd in onClose under the same page name.
		ThirdStatistics.onPageStart(context, "精彩推荐首页");
		// Installed partner apps that earn points are looked up and their points are added.
		String TAG = LoginBiz.getInstalledCredit(context, "cn.garmevio.jane");
		UserIntegralManager.getInstance(getContext()).addIntegralForAction(TAG);
    }

	AppSetsManager dataManager;
	private void initDataManager()
	{
		// The manager reports back through messageHandler, which runs refreshViews on the looper
		// of the thread that created the page.
		dataManager = new AppSetsManager(messageHandler);
		dataManager.requestAppSets(getContext());
	}
    Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 2121 carries the map in obj and falls back to the cache if obj is null; 3434
            // reads only the cache. With either message, refreshViews runs afterwards.
            switch (msg.what){
                case 2121:
                    appListsByType = (HashMap<String, List<AppItemInfo.RetDataBean.ListBean>>)msg.obj;
                    if(appListsByType == null) {
                        appListsByType = dataManager.getCachedAppSets();
                    }
                    break;
                case 3434:
                    appListsByType = dataManager.getCachedAppSets();
                    break;
            }
            refreshViews();
        }
    };

    private HashMap<String, List<AppItemInfo.RetDataBean.ListBean>> appListsByType;
    private void refreshViews() {
        // The dialog is dismissed only while it is showing and the page is attached to a window;
        // otherwise it is left as is.
        if (this.loadingDialog != null && loadingDialog.isShowing() && isAttachedToWindow()) {
            loadingDialog.dismiss();
        }

        // if no data from cache or network, show tip and quit.
        if(appListsByType == null || appListsByType.isEmpty()) {
            ToastUtils.showToast(context, "网络异常");
            return;
        }

        // Only tabs whose key exists become visible. For example, a map with keys "2" and "3"
        // shows the boutique and platform tabs, leaves the recommend tab gone, and loads list "2".
        tabLayout.setVisibility(VISIBLE);
        if(appListsByType.containsKey("1")) {
			recommendButton.setVisibility(View.VISIBLE);
        }
		if(appListsByType.containsKey("2")){
			boutiqueButton.setVisibility(View.VISIBLE);
		}
		if(appListsByType.containsKey("3")){
			platformButton.setVisibility(View.VISIBLE);
		}

        // The list shown first follows key order "1", then "2", then "3", matching the recommend
        // tab that initViews starts in its highlighted state.
        if (appListsByType.containsKey("1")) {
            listAdapter.setItems(appListsByType.get("1"));
            listAdapter.notifyDataSetChanged();
        } else if (appListsByType.containsKey("2")) {
            listAdapter.setItems(appListsByType.get("2"));
            listAdapter.notifyDataSetChanged();
        } else if (appListsByType.containsKey("3")) {
            listAdapter.setItems(appListsByType.get("3"));
            listAdapter.notifyDataSetChanged();
        }
    }
    private void initViews() {
        this.setBackgroundColor(0xFFFFFFFF);
        this.setOrientation(VERTICAL);

        // top bar
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dpToPxVertical(90));
        RelativeLayout topBar = new RelativeLayout(getContext());
        this.addView(topBar, layoutParams);
        // The line drawable tiles horizontally so one small bitmap fills the bar's full width.
        BitmapDrawable bd = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.line));
        bd.setTileModeX(Shader.TileMode.REPEAT);
        topBar.setBackgroundDrawable(bd);

        // top bar -> back button
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
        backButton = new ImageButton(getContext(), R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over);
        topBar.addView(backButton, layoutParams2);
        backButton.setOnClickListener(buttonClickListener);

        // top bar -> title tv
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView titleTv = new TextView(getContext());
        topBar.addView(titleTv, layoutParams1);
        titleTv.setTextColor(0xffffffff);
        titleTv.setTextSize(19);
        titleTv.setText("精彩推荐");

        // tab container
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tabLayout = new LinearLayout(getContext());
		this.addView(tabLayout, layoutParams);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		tabLayout.setBackgroundResource(R.drawable.rmd_menubg);
		// The tab row stays hidden until refreshViews has data, so a failed load leaves only the
		// top bar and the empty list.
		tabLayout.setVisibility(GONE);
		{
			//buttons
			layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// All three buttons have weight 1, so they split the row's width equally; the 1dp
			// right margin on the first two leaves a gap between neighbours.
			layoutParams.weight = 1;
			layoutParams.rightMargin = Utils.dpToPx(1);
			recommendButton = new Button(getContext());
			tabLayout.addView(recommendButton, layoutParams);
			recommendButton.setText("推荐");
			recommendButton.setTextColor(0xff1c1512);
			recommendButton.setTextSize(16);
			recommendButton.setGravity(Gravity.CENTER);
			// Recommend starts with the hover background because list "1" is the first one
			// refreshViews tries to show.
			recommendButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.recom_btn_left_hover));
			recommendButton.setOnClickListener(buttonClickListener);
			recommendButton.setVisibility(GONE);

			layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 1;
			layoutParams.rightMargin = Utils.dpToPx(1);
			platformButton = new Button(getContext());
			tabLayout.addView(platformButton, layoutParams);
			platformButton.setText("推荐平台");
			platformButton.setTextColor(0xff1c1512);
			platformButton.setTextSize(16);
			platformButton.setGravity(Gravity.CENTER);
			platformButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.recom_btn_mid));
			platformButton.setOnClickListener(buttonClickListener);
			platformButton.setVisibility(GONE);

			layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 1;
			boutiqueButton = new Button(getContext());
			tabLayout.addView(boutiqueButton, layoutParams);
			boutiqueButton.setText("精品");
			boutiqueButton.setTextColor(0xff1c1512);
			boutiqueButton.setTextSize(16);
			boutiqueButton.setGravity(Gravity.CENTER);
			boutiqueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.recom_btn_right));
			boutiqueButton.setOnClickListener(buttonClickListener);
			boutiqueButton.setVisibility(GONE);
		}
        // Ad height is screen width scaled by 300/720, with integer division after the multiply;
        // for example, a 1080px-wide screen gives 1080*300/720 = 450px.
        int adPicWidth = Utils.getScreenWidth() * 300 / 720;
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, adPicWidth);
        adContainer = new RelativeLayout(getContext());
        adContainer.setVisibility(GONE);
        this.addView(adContainer, layoutParams);

        // data list
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        listView = new ListView(getContext());
        this.addView(listView, layoutParams);
        listView.setDivider(null);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setSelector(android.R.color.transparent);
		listView.setVerticalScrollBarEnabled(false);
		listView.setCacheColorHint(0x00000000);
        listView.setOnItemClickListener(itemClickListener);
        listAdapter = new ListViewAdapter();
        listView.setAdapter(listAdapter);

        // show loading dialog
        loadingDialog = new ProgressDialog(getContext());
        loadingDialog.setMessage("正在载入数据...");
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.show();

		initBottomAdv();
    }

	public RelativeLayout adContainer;
	private BottomAdvBar bottomAdvBar;
	public void initBottomAdv()
	{
		bottomAdvBar = new BottomAdvBar(getContext());
		bottomAdvBar.init();
	}
	/**
	 * Resets all three tabs to their plain backgrounds, then sets the hover background on the one
	 * passed in. At most one tab is highlighted, and a view that is not a tab leaves none
	 * highlighted.
	 */
	private void selectTab(View view)
	{
		recommendButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.recom_btn_left));
		platformButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.recom_btn_mid));
		boutiqueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.recom_btn_right));
		if(view == recommendButton)
		{
			recommendButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.recom_btn_left_hover));
		}
		else if(view == platformButton)
		{
			platformButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.recom_btn_mid_hover));
		}
		else if(view == boutiqueButton)
		{
			boutiqueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.recom_btn_right_hover));
		}
	}
	/**
	 * The cancel button has no listener; only the confirm button opens the URL.
	 */
	private void showDownloadDialog(final String downloadUrl, String appName) {
		AlertDialog dlg = new AlertDialog(getContext());
		dlg.setTitleText("免费下载");
		dlg.setMessageText("是否下载\""+appName+"\"到手机?");
		dlg.addButton("取消", null);
		dlg.addButton("确定", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//点击了确定跳转
				Uri uri = Uri.parse(downloadUrl);
				// ACTION_VIEW lets the system pick an app for the URL. If none can handle it, the
				// catch below only logs the error and nothing is opened.
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				try { // prevent ActivityNotFoundException
					getContext().startActivity(it);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		dlg.show();
	}

    private void initData() {
    }

    @Override
    public boolean handleBack() {
        return false;
    }

    @Override
    public void onRestore() {

    }

    /**
     * Removing every pending callback and message stops a late manager reply from running
     * refreshViews after the page is closed.
     */
    @Override
    public void onClose() {
		ThirdStatistics.onPageEnd(context, "精彩推荐首页");
        messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onActivityStarted() {
        return false;
    }

    @Override
    public boolean onActivityResumed() {
		// Repeats the constructor's installed-app credit lookup and point award on each resume of
		// the activity.
		String TAG = LoginBiz.getInstalledCredit(getContext(), "cn.garmevio.jane");
		UserIntegralManager.getInstance(getContext()).addIntegralForAction(TAG);
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        return false;
    }

    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * One listener serves the back button and all three tabs, and tells them apart by identity.
     * Tab-to-key mapping: recommend uses "1", boutique "2" and platform "3", so the layout order
     * (recommend, platform, boutique) differs from key order.
     */
    private NoDoubleClickListener buttonClickListener = new NoDoubleClickListener()
    {
        @Override
        public void onDebouncedClick(View v)
        {
            if(v == backButton) {
                MainActivity.instance.onBackPressed();
            }else if(v == boutiqueButton){
                selectTab(boutiqueButton);
                // Before data arrives the map is null, so a click only moves the highlight and
                // leaves the list unchanged.
                if(appListsByType != null && ! appListsByType.isEmpty()){
                    listAdapter.setItems(appListsByType.get("2"));
                    listAdapter.notifyDataSetChanged();
                }
            }else if(v == platformButton){
				selectTab(platformButton);
                if(appListsByType != null && ! appListsByType.isEmpty()){
                    listAdapter.setItems(appListsByType.get("3"));
                    listAdapter.notifyDataSetChanged();
                }
            }else if(v == recommendButton){
				selectTab(recommendButton);
                if(appListsByType != null && ! appListsByType.isEmpty()){
                    listAdapter.setItems(appListsByType.get("1"));
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Looks up the clicked item through the adapter and opens the download dialog only when the
     * trimmed URL is non-empty. For example, a URL of only spaces trims to "" and the click is
     * ignored.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Adapter adapter = parent.getAdapter();
            if(adapter instanceof ListViewAdapter) {
                Object clickedItem = ((ListViewAdapter)adapter).getItem(position);
                if(clickedItem != null && clickedItem instanceof AppItemInfo.RetDataBean.ListBean) {
                    String downloadUrl = ((AppItemInfo.RetDataBean.ListBean)clickedItem).getDownloadUrl().trim();
                    String appName = ((AppItemInfo.RetDataBean.ListBean)clickedItem).getAppName();
                    if(! TextUtils.isEmpty(downloadUrl)) {
                        showDownloadDialog(downloadUrl, appName);
                    }
                }
            }
        }
    };
}
