/*
 * Manages screen navigation inside one activity. Subclasses build numbered main pages through
 * createPage, and showPage places one at a time in a full-screen container, while detail pages
 * pushed as objects stack in an overlay layered above it. pageStack keeps visited main page ids
 * for back navigation, and pageParams keeps argument arrays per id for restorePage. topPage is the
 * page that gets forwarded activity lifecycle, key, back and result calls: the newest detail page
 * while the overlay holds any, otherwise the active main page. A debug panel on top shows
 * broadcast text and can switch the API environment.
 */
package cn.garmevio.jane;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.garmevio.DraftBox.DraftBoxDatas;
import cn.garmevio.api.jane.v1.APIConfig;
import com.garnefen.circle.ConfigIni;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.puzzle.TextTempInfo;
import cn.garmevio.jane.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

abstract public class PageActivity extends Activity
{
	/**
	 * Set to this activity in onCreate; the debug receiver and APIConfig calls use it, so they
	 * need onCreate to have run.
	 */
	protected Context context;
	private String tag = PageActivity.class.getSimpleName();

	private int lastPage = -1;
	/**
	 * Id of the main page now shown, or -1 before the first showPage; -1 also serves as the
	 * no-page value in showPage, popLastPage and popPageId.
	 */
	private int currentPage = -1;

	/**
	 * activePage is the main page in pageContainer; topPage is the callback target and is replaced
	 * whenever detail pages are pushed or closed.
	 */
	protected IPage activePage = null;
	protected IPage topPage = null;
	/**
	 * The newest detail page, or null when the overlay is empty; the close and back methods test
	 * it to decide whether a detail page must go first.
	 */
	private IPage detailPage = null;

	/**
	 * pageContainer holds only the current main page; detailContainer holds every stacked detail
	 * page and stays GONE while detailStack is empty.
	 */
	private FrameLayout pageContainer;
	private FrameLayout detailContainer;
	protected FrameLayout rootLayout;

	protected TextView debugText = null;
	protected RadioGroup envGroup = null;
	protected RadioButton betaButton = null;
	protected RadioButton prodButton = null;
	protected TextView memoryText = null;
	protected TextView debugMsgText = null;

	/**
	 * Runs when the environment radio selection changes: APIConfig is released and initialized
	 * again, with "beta" when the chosen button's text is exactly that and "prod" for any other
	 * button.
	 */
	private RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			RadioButton radioButton = (RadioButton)group.findViewById(checkedId);

			String cid = Utils.getClientId(context);
			APIConfig.release();
			if(radioButton.getText().toString().equals("beta")){
				APIConfig.initialize(context, "http://api.example", cid, "beta");
			}else{
				APIConfig.initialize(context, "http://api.example", cid, "prod");
			}
		}
	};

	/**
	 * Main page ids in visit order, newest last; recordPage keeps each id at most once.
	 */
	protected ArrayList<Integer> pageStack = new ArrayList<Integer>();
	/**
	 * Pushed detail pages in order, newest last; while it is non-empty, detailPage and topPage
	 * point at its last element.
	 */
	protected ArrayList<IPage> detailStack = new ArrayList<IPage>();
	/**
	 * Argument arrays keyed by page id; a later put for the same id replaces the earlier array,
	 * and the home, root and destroy paths clear the whole map.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Object[]> pageParams = new HashMap<Integer, Object[]>();
	private DebugReceiver debugReceiver = null;
	
	/**
	 * The one-argument form builds pages for showPage; the two-argument form gets the stored
	 * params when restorePage rebuilds a page.
	 */
	abstract protected IPage createPage(int pagaId);
	abstract protected IPage createPage(int pageId, Object[] params);

	public void pushPage(IPage page)
	{
		// Stacks the page over any current detail page without removing that page.
		pushDetailPage(page, false);
	}

	public void pushPageNamed(IPage page, String name)
	{
		pushDetailPage(page, false);
	}

	public IPage setActivePage2(int page, boolean PageToStack)
	{
		PLog.log(tag, "setActivePage(int page, boolean PageToStack)");
		// Shows the page without storing any params.
		return showPage(page, PageToStack, false, null);
	}

	public IPage showPage(int page, boolean toStack, boolean hasParams, Object[] params)
	{
		lastPage = currentPage;
		// An id of -1, or the id already shown, returns the current instance without rebuilding
		// it.
		if(page == -1 || page == currentPage)//不能重复跳转到同一页面
		{
			return activePage;
		}
		//DestoryPage
		if(activePage != null)
		{
			PLog.log(tag, "mContainer.removeAllViews");
			// The outgoing main page gets only onClose before its view is removed; no pause or
			// stop call is made for it here.
			activePage.onClose();
            pageContainer.removeAllViews();
		}
		if(toStack)
		{
			// Only when toStack is set does the id enter back history; recordPage moves an
			// existing entry to the end.
			recordPage(page);
		}

		currentPage = page;
		PLog.log(tag, "instantiatePage.start");
		// Params are stored only after this call, so this createPage never sees them; they reach
		// the two-argument createPage when restorePage later rebuilds this id.
		IPage pageInstance = createPage(currentPage);
		PLog.log(tag, "instantiatePage.end");

		if(pageInstance != null)
		{
			PLog.log(tag, "view != null");
		}else
		{
			PLog.log(tag, "view == null");
		}
		// Focus is requested on the container whether or not a page was created.
		pageContainer.setFocusable(true);
		pageContainer.setFocusableInTouchMode(true);
		pageContainer.requestFocus();

		if(pageInstance != null)
		{
			FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			PLog.log(tag, "mContainer.addView");
			(pageContainer).addView((View)pageInstance, params2);//mContainer is fullscreen, we set fill_parent
			activePage = pageInstance;
			// While a detail page is up it keeps receiving the forwarded callbacks; the new main
			// page takes over only when no overlay is showing.
			if(detailPage == null)
				topPage = activePage;
			if(hasParams){
				putPageParams(page, params);
			}
		}
		return activePage;
	}

	public void pushDetailPage(IPage page, boolean doPause)
	{
		// Pushing null, or the page already on top, does nothing.
		if(page == null || page == detailPage)
		{
			return;
		}

		// Whatever page is on top, main or detail, is paused and stopped first, so only the new
		// page stays running.
		if(topPage != null)
		{
			topPage.onPause();
			topPage.onStop();
			// With doPause and an existing detail page, the top detail page is replaced rather
			// than covered: it is destroyed, closed and dropped from the stack. Example: stack
			// [A], pushing B with doPause gives [B]; without doPause it gives [A, B] with A
			// stopped. With no detail page, the main page is only paused and stopped.
			if(doPause && detailPage != null)
			{
				topPage.onDestroy();
				topPage.onClose();
				detailContainer.removeView((View)topPage);
				detailStack.remove(topPage);
			}
		}

        detailPage = page;
		topPage = detailPage;
        detailStack.add(page);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		View pageView = (View)page;
		// A clickable view consumes the touches it receives, so taps on the detail page do not
		// fall through to the main page below.
		pageView.setClickable(true);
		detailContainer.addView(pageView, params);

		// The overlay is hidden while empty and shown again on the first push.
		if(detailContainer.getVisibility() != View.VISIBLE)
		{
			detailContainer.setVisibility(View.VISIBLE);
		}
	}

    public void closeDetailPage()
    {
        // Does nothing when no detail page is up, since detailPage is then null and not in the
        // stack.
        if(detailStack.contains(detailPage))
        {
            View view = (View)detailPage;
			detailPage.onPause();
			detailPage.onStop();
			detailPage.onClose();
            detailContainer.removeView(view);
            detailStack.remove(detailPage);

            // With the last detail page gone, the main page is started and resumed again only if
            // it was not already the top page, and the overlay is hidden.
            if(detailStack.size() == 0)
            {
                detailPage = null;
	            if(topPage != activePage && activePage != null)
	            {
		            activePage.onStart();
		            activePage.onResume();
	            }
				topPage = activePage;
				detailContainer.setVisibility(View.GONE);
            }
            else
            {
                // Otherwise the page below becomes top and is restarted. Example: stack [A, B],
                // closing B leaves [A] with A started and resumed.
                topPage = detailStack.get(detailStack.size() - 1);
                detailPage = topPage;
                detailPage.onStart();
	            detailPage.onResume();
            }
        }
    }

    public void removeDetailPage(IPage page)
    {
        if(page != null && detailStack.contains(page))
        {
	        View view = (View)page;
            // Only the top page is paused and stopped here, since lower pages were already stopped
            // when covered; every removed page gets onClose.
            if(page == detailPage)
            {
                page.onPause();
                page.onStop();
            }
            page.onClose();
            detailContainer.removeView(view);
            detailStack.remove(page);

            if(detailStack.size() == 0)
            {
                detailPage = null;
                if(topPage != activePage && activePage != null)
                {
	                activePage.onStart();
	                activePage.onResume();
                }
				topPage = activePage;
				detailContainer.setVisibility(View.GONE);
            }
            else if(page == detailPage)
			{
				topPage = detailStack.get(detailStack.size() - 1);
				detailPage = topPage;
                detailPage.onStart();
	            detailPage.onResume();
			}
        }
    }

	public IPage getTopDetailPage()
	{
		// Returns the last pushed detail page, or null when none are stacked.
		return detailStack.size() > 0 ? detailStack.get(detailStack.size() - 1) : null;
	}

	public void clearDetailPages()
	{
		// Only the top detail page is paused and stopped, since the ones under it were stopped
		// when covered; every page then gets onClose but not onDestroy.
		if(detailPage != null)
		{
			detailPage.onPause();
			detailPage.onStop();
		}

		for(int i = 0; i < detailStack.size(); i++)
		{
            detailStack.get(i).onClose();
		}

		// The main page is restarted only if detail pages were present and it was not already top.
		if(detailStack.size() > 0 && topPage != activePage && activePage != null)
		{
			activePage.onStart();
			activePage.onResume();
		}

		detailContainer.removeAllViews();
		detailStack.clear();
		detailPage = null;
		topPage = activePage;
		detailContainer.setVisibility(View.GONE);
	}

	/**
	 * Keeps each id once, newest last: contains and indexOf match by value, and remove gets an int
	 * index, so it drops that position. Example: [3, 5, 7] after recordPage(3) becomes [5, 7, 3].
	 */
	public void recordPage(int page)
	{
		if (pageStack.contains(page))
		{
			pageStack.remove(pageStack.indexOf(page));
		}
		
		pageStack.add(page);
	}

	public void clearPageStack()
	{
		pageStack.clear();
	}

	/**
	 * Returns the id to go back to, or -1 if there is none, and first drops the current id from
	 * the top when it is there; the returned id stays on the stack. Examples: [] gives -1; [5]
	 * with current 5 gives -1; [3, 5] with current 5 removes 5 and returns 3; [5] with current 7
	 * returns 5 and leaves the stack unchanged.
	 */
	public int popLastPage(){
		int stackSize = pageStack.size();
		if(stackSize < 2)
		{
			if(stackSize == 1)
			{
				if(currentPage == pageStack.get(0))
				{
					return -1;
				}
			}
			else
			{
				return -1;
			}
		}

		if(currentPage != -1)
		{
			if(currentPage == pageStack.get(stackSize - 1))
			{
				pageStack.remove(stackSize - 1);
			}
		}

		int last = pageStack.size() - 1;
		return pageStack.get(last);
	}

	public int getCurrentPageId()
	{
		return currentPage;
	}

	public boolean backToLastPage(int[] skipPages)
	{
		PLog.log(tag, "backToLastPage");
		// An open detail page is closed first and counts as handled, without touching the main
		// page.
		if(detailPage != null)
		{
			closeDetailPage();
			return true;
		}
		else
		{
			boolean needToLast = true;
			// If the current page is listed in skipPages, no main-page step is taken and false is
			// returned.
			if(skipPages != null && skipPages.length != 0)
			{
				for(int i = 0; i < skipPages.length; i++)
				{
					if(skipPages[i] == currentPage)
					{
						needToLast = false;
						break;
					}
				}
			}

			if(needToLast)
			{
				// False is also returned when popLastPage finds nothing to go back to.
				int popPage = popLastPage();
				if(popPage != -1)
				{
					// restorePage does not go through showPage, so this call by itself changes
					// neither pageContainer nor currentPage; it builds the page through the
					// two-argument createPage and calls onRestore.
					restorePage(popPage);
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Returns the oldest id and empties the stack: entries above the first are removed, then the
	 * first is removed and returned. Example: [2, 6, 9] returns 2 and leaves []; an empty stack
	 * gives -1.
	 */
	public int popPageId()
	{
		int stackSize = pageStack.size();
		if(stackSize == 0)
		{
			return -1;
		}
		while(stackSize > 1)
		{
			pageStack.remove(stackSize - 1);
			stackSize = pageStack.size();
		}

		int last = stackSize - 1;
		return pageStack.remove(last);
	}

	/**
	 * Subclass hook run before the home or root page is restored.
	 */
	abstract protected void prepareHomePage();

	public boolean backToHomePage2()
	{
		PLog.log(tag, "backToHomePage() ");
		// Resets draft mode and clears the text template state before going home.
		DraftBoxDatas.inDraftMode = false;
		TextTempInfo.clear();
		if(detailPage != null)
		{
			// closeDetailPage removes only the top detail page, whereas backToRootPage clears all
			// of them.
			closeDetailPage();
		}
		int homeId = popPageId();
		if(homeId != -1)
        {
			prepareHomePage();
			restorePage(homeId);
			// Params are cleared after restorePage, so the restored page still gets its stored
			// params.
			clearPageParams();
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean backToRootPage()
	{
		if(detailPage != null)
        {
			clearDetailPages();
		}
        // False when no main page was ever recorded; detail pages have already been cleared by
        // then.
        int rootId = popPageId();
        if(rootId == -1)
        {
            return false;
        }

		prepareHomePage();
		restorePage(rootId);
		clearPageParams();
		return true;
	}

	public IPage getActivePage()
	{

		return activePage;
	}

	public void putPageParams(int page, Object[] params){
		pageParams.put(page, params);
	}

	public Object[] getPageParams(int page){
		return pageParams.get(page);
	}

	public void clearPageParams(){
		pageParams.clear();
	}

	protected void restorePage(int page)
	{
		PLog.log(tag, "restorePage");
		// Uses whatever params were stored for this id, or null if none were.
		IPage pageInstance = createPage(page, getPageParams(page));
		if(pageInstance != null)
		{
			pageInstance.onRestore();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// The page returns true to consume the result; the superclass handler runs when it does
		// not, or when no page is up.
		boolean result = false;
		if(topPage != null)
		{
			result = !((topPage).onActivityResult_2(requestCode, resultCode, data));
		}
		else
		{
			result = true;
		}
		if(result)
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Runs when no page is up or when the top page's onBack returns false.
	 */
	abstract  protected  void handleBack();

	@Override
	public void onBackPressed()
	{
		boolean consume = false;
		if(topPage != null)
		{
			consume = !topPage.onBack();
		}
		else
		{
			consume = true;
		}

		if(consume)
		{
			handleBack();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		PLog.log(tag, " onCreate(Bundle savedInstanceState)");
		
		// Set before any view is built, because the views and registerDebugReceiver below use it.
		context = this;
		FrameLayout.LayoutParams params = null;
		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// Children are added bottom to top: pages, then the detail overlay, then the debug panel
		// drawn above both.
		rootLayout = new FrameLayout(context);
		rootLayout.setBackgroundColor(Color.WHITE);
		setContentView(rootLayout, params);
		
		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		pageContainer = new FrameLayout(context);
		rootLayout.addView(pageContainer, params);

		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		detailContainer = new FrameLayout(context);
		rootLayout.addView(detailContainer, params);
		// Hidden until the first detail page is pushed.
		detailContainer.setVisibility(View.GONE);


		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		// The debug panel wraps its content and, with no gravity set, sits at the top start corner
		// of the root.
		rootLayout.addView(linearLayout, params);

		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		debugText = new TextView(context);
		linearLayout.addView(debugText, params);
		debugText.setText("调试");
		debugText.setTextColor(0xffff0000);
		// Each debug view starts GONE; setDebugVisible shows them.
		debugText.setVisibility(View.GONE);

		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		envGroup = new RadioGroup(context);
		linearLayout.addView(envGroup, params);
		envGroup.setOrientation(LinearLayout.HORIZONTAL);
		// The listener is attached before any button is checked, so checks made in setDebugVisible
		// reach it.
		envGroup.setOnCheckedChangeListener(checkListener);
		envGroup.setVisibility(View.GONE);
		betaButton = new RadioButton(context);
		betaButton.setText("beta");
		envGroup.addView(betaButton);

		prodButton = new RadioButton(context);
		prodButton.setText("prod");
		envGroup.addView(prodButton);

		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		memoryText = new TextView(this);
		linearLayout.addView(memoryText, params);
		memoryText.setTextColor(0xff0000ff);
		memoryText.setMaxLines(1);
		memoryText.setVisibility(View.GONE);

		PLog.log(tag, "end onCreate(Bundle savedInstanceState)");

		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		debugMsgText = new TextView(this);
		linearLayout.addView(debugMsgText, params);
		debugMsgText.setTextColor(0xff0000ff);
		debugMsgText.setMaxLines(40);
		// The scrolling movement method lets the message text scroll within its 40 lines.
		debugMsgText.setMovementMethod(ScrollingMovementMethod.getInstance());
		debugMsgText.setVisibility(View.GONE);

		PLog.log(tag, "end onCreate(Bundle savedInstanceState)");

		// Registered once here and unregistered in onDestroy.
		registerDebugReceiver();
	}
	
	@Override
	public void onDestroy()
	{
		// The receiver is unregistered and navigation state is cleared before topPage is destroyed
		// and the superclass finishes.
		unregisterDebugReceiver();
		clearPageStack();
		clearPageParams();
		if(topPage != null)
		{
			topPage.onDestroy();
		}
		super.onDestroy();
	}


	/**
	 * APIConfig is initialized again with ConfigIni.serverEnv whether b is true or false.
	 */
	public void setDebugVisible (boolean b) {
		String cid = Utils.getClientId(context);
		APIConfig.release();
		APIConfig.initialize(context, "http://api.example", cid, ConfigIni.serverEnv);

		if(b) {
			debugText.setVisibility(View.VISIBLE);
			memoryText.setVisibility(View.VISIBLE);
			debugMsgText.setVisibility(View.VISIBLE);
			envGroup.setVisibility(View.VISIBLE);
			// Checking a button marks the current environment; if this changes the selection,
			// checkListener runs and initializes APIConfig once more for that button.
			if(ConfigIni.serverEnv.equals("beta")){
				betaButton.setChecked(true);
			}else{
				prodButton.setChecked(true);
			}
			// Tapping the title toggles the message log and the environment switch together;
			// memoryText stays visible.
			debugText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(debugMsgText.getVisibility() == View.VISIBLE){
						debugMsgText.setVisibility(View.GONE);
						envGroup.setVisibility(View.GONE);
					}else{
						debugMsgText.setVisibility(View.VISIBLE);
						envGroup.setVisibility(View.VISIBLE);
					}
				}
			});
		} else {
			debugText.setVisibility(View.GONE);
			memoryText.setVisibility(View.GONE);
			debugMsgText.setVisibility(View.GONE);
			envGroup.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A page returning true consumes the key; otherwise the superclass handles it.
		if (topPage != null && true == topPage.onActivityKeyDown(keyCode, event)) {
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (topPage != null && true == topPage.onActivityKeyUp(keyCode, event)) {
			return true;
		}
		else if(topPage != null && (keyCode == 168 || keyCode == 169 || keyCode == 256 || keyCode == 261)) {// 有页面时吞掉这些按键
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Each activity lifecycle call goes only to topPage, before the superclass, so a main page
	 * covered by a detail page gets none of them.
	 */
	@Override
	public void onPause()
	{
		if(topPage != null)
		{
			topPage.onPause();
		}
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		if(topPage != null)
		{
			topPage.onResume();
		}
		super.onResume();
	}

	@Override
	public void onStart()
	{
		if(topPage != null)
		{
			topPage.onStart();
		}
		super.onStart();
	}
	
	@Override
	public void onStop()
	{
		if(topPage != null)
		{
			topPage.onStop();
		}
		super.onStop();
	}

	// 接收调试广播并显示调试信息和内存信息
	public class DebugReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// memorymsg replaces the memory line unless it is missing or empty; debugmsg is
			// appended after a newline, so the log grows with each broadcast. Example: empty text
			// plus "a" gives "\na".
			String memoryInfo = intent.getStringExtra("memorymsg");
			String logMessage = intent.getStringExtra("debugmsg");

			if(logMessage != null) {
				logMessage = debugMsgText.getText().toString() + "\n" + logMessage;
				debugMsgText.setText(logMessage);
			}

			if(memoryInfo != null && !memoryInfo.isEmpty()) {
				memoryText.setText(memoryInfo);
			}

		}
	}

	/**
	 * Registers only while debugReceiver is null; unregisterDebugReceiver resets it to null, so a
	 * later call can register again.
	 */
	public void registerDebugReceiver() {
		// 实例化过滤器并设置要过滤的广播
		if(debugReceiver == null) {
			debugReceiver = new DebugReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("cn.garmevio.jane.DEBUG_RECEIVER");
			// 注册广播和过滤器
			context.registerReceiver(debugReceiver, intentFilter);
		}
	}

	public void unregisterDebugReceiver() {
		if (debugReceiver != null) {
			context.unregisterReceiver(debugReceiver);
			debugReceiver = null;
		}
	}
}
