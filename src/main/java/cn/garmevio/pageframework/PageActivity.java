/*
 * Hosts a single-Activity page system in which pages are views implementing IPage. A root
 * FrameLayout holds a container for one main page and, above it, a container for a stack of
 * overlay pages. activePage names the top overlay while one is shown and otherwise the main page,
 * and it receives the Activity's lifecycle, back, key and result callbacks. A separate list of
 * page ids acts as a back stack, with optional stored argument arrays per id; the navigation
 * methods use it to pick the page to restore. Subclasses supply page creation and exit behavior
 * through the abstract methods.
 */
package cn.garmevio.pageframework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class PageActivity extends Activity
{
    /**
     * Sentinel for an absent page id, returned by the peek and pop methods on an empty stack;
     * openPageWithArgs treats it as a no-op.
     */
    private static final int NO_PAGE_ID = -1;

    protected FrameLayout rootLayout;
    private FrameLayout pageContainer;
    private FrameLayout overlayContainer;
    protected IPage mainPage, activePage;
    private IPage overlayPage;
    /**
     * Back stack of page ids, bottom first; pushPageId moves an id already present to the top
     * instead of adding a duplicate.
     */
    protected List<Integer> pageIds = new ArrayList<Integer>();
    /**
     * Overlay pages in display order; the last entry is the top one and matches overlayPage.
     */
    protected List<IPage> overlayPages = new ArrayList<IPage>();
    /**
     * Argument arrays kept per page id and handed to createPageWithArgs when that page is
     * restored; entries come from putPageArgs, including openPageWithArgs with keepInStore set.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Object[]> pageArgs = new HashMap<Integer, Object[]>();
    /**
     * previousId is overwritten on every openPageWithArgs call, including calls that return early
     * without changing the page.
     */
    private int currentId = NO_PAGE_ID;
    private int previousId = NO_PAGE_ID;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // pageContainer is added before overlayContainer, so the FrameLayout draws overlays over
        // the main page; the overlay layer stays GONE until showOverlayOption adds a page.
        rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams params = createLayoutParams();
        pageContainer = new FrameLayout(this);
        rootLayout.addView(pageContainer, params);
        overlayContainer = new FrameLayout(this);
        overlayContainer.setVisibility(View.GONE);
        rootLayout.addView(overlayContainer, params);
        setContentView(rootLayout, params);
    }

    /**
     * Both containers and every page view fill their parent; subclasses may override this to
     * change the layout.
     */
    protected FrameLayout.LayoutParams createLayoutParams()
    {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Hook run by popPage after the stack is emptied and before the root page is restored.
     */
    protected void onBeforePagePop()
    {}

    /**
     * For example, pushing 2 onto [1, 2, 3] yields [1, 3, 2].
     */
    public void pushPageId(int pageId)
    {
        if (pageIds.contains(pageId))
        {
            // indexOf returns an int, so this calls remove(int index) rather than removing the
            // Integer object.
            pageIds.remove(pageIds.indexOf(pageId));
        }
        pageIds.add(pageId);
    }

    public int peekPageId()
    {
        int pageId = NO_PAGE_ID;
        int count = pageIds.size();
        if (count > 0)
        {
            pageId = pageIds.get(count - 1);
        }
        return pageId;
    }

    /**
     * Second entry from the top, or NO_PAGE_ID when fewer than two ids are stacked.
     */
    public int peekPreviousPageId()
    {
        int pageId = NO_PAGE_ID;
        int count = pageIds.size();
        if (count > 1)
        {
            pageId = pageIds.get(count - 2);
        }
        return pageId;
    }

    public int popPageId()
    {
        int pageId = NO_PAGE_ID;
        int count = pageIds.size();
        if (count > 0)
        {
            pageId = pageIds.remove(count - 1);
        }
        return pageId;
    }

    /**
     * Empties the whole stack and returns its bottom (root) id, or NO_PAGE_ID if it was already
     * empty. For example, [4, 7, 9] returns 4 and leaves an empty list.
     */
    public int popAllPageIds(){
        int pageId = NO_PAGE_ID;
        int count = pageIds.size();
        for (int i = count; i > 1; i--){
            pageId = pageIds.remove(i - 1);
        }
        count = pageIds.size();
        if (count > 0){
            pageId = pageIds.remove(count - 1);
        }
        return pageId;
    }

    /**
     * Trims the stack down to its bottom entry and returns it; expects at least one stacked id,
     * since get(0) on an empty list throws IndexOutOfBoundsException.
     */
    public int getRootPageId(){
        int count = pageIds.size();
        for (int i = count; i > 1; i--){
            pageIds.remove(i - 1);
        }

        return pageIds.get(0);
    }

    public void clearPageIds()
    {
        pageIds.clear();
    }

    public void putPageArgs(int pageId, Object[] args)
    {
        pageArgs.put(pageId, args);
    }

    /**
     * Returns null for an id whose args were never stored.
     */
    public Object[] getPageArgs(int pageId)
    {
        return pageArgs.get(pageId);
    }

    public void clearPageArgs()
    {
        pageArgs.clear();
    }

    protected boolean isNoPage(int pageId)
    {
        return pageId == NO_PAGE_ID;
    }

    protected abstract IPage createPage(int pageId);
    protected abstract IPage createPageWithArgs(int pageId, Object[] args);
    protected abstract void onExitRequested();

    public IPage getMainPage()
    {
        return mainPage;
    }

    public IPage getOverlayPage()
    {
        return overlayPage;
    }

    public IPage getActivePage()
    {
        return activePage;
    }

    public IPage getTopOverlayPage()
    {
        int count = overlayPages.size();
        if (count > 0)
        {
            return overlayPages.get(count - 1);
        }
        return null;
    }

    public int getCurrentId()
    {
        return currentId;
    }

    public List<IPage> getOverlayPages()
    {
        return overlayPages;
    }

    public int getPreviousId()
    {
        return previousId;
    }

    /**
     * Makes the page container focusable and gives it focus after its children are replaced, so
     * focus does not stay on a removed view.
     */
    private void requestContainerFocus() {
        pageContainer.setFocusable(true);
        pageContainer.setFocusableInTouchMode(true);
        pageContainer.requestFocus();
    }

    public IPage openPage(int pageId, boolean stacked)
    {
        return openPageWithArgs(pageId, stacked, false, null);
    }

    /**
     * Replaces the main page. The same id or NO_PAGE_ID returns the existing main page untouched.
     * Otherwise the old page is closed and detached, the id is pushed when stacked is true, and
     * the subclass builds the new view. Args are stored only when keepInStore is true and a page
     * was created.
     */
    public IPage openPageWithArgs(int pageId, boolean stacked, boolean keepInStore, Object[] args)
    {
        previousId = currentId;

        if (pageId == NO_PAGE_ID || pageId == currentId)
        {
            return mainPage;
        }

        if (mainPage != null)
        {
            mainPage.onClose();
            pageContainer.removeAllViews();
        }

        if (stacked)
        {
            pushPageId(pageId);
        }
        currentId = pageId;

        IPage page = createPage(pageId);
        requestContainerFocus();
        if (page != null)
        {
            pageContainer.addView((View) page, createLayoutParams());
            mainPage = page;
            // While an overlay is shown it stays the active page, so lifecycle, back and key
            // events keep going to it rather than to the new main page.
            if (overlayPage == null)
            {
                activePage = mainPage;
            }

            if (keepInStore)
            {
                putPageArgs(pageId, args);
            }
        }

        return mainPage;
    }

    /**
     * Rebuilds the page for currentId in place, without touching the stack, previousId or stored
     * args.
     */
    public void reloadMainPage()
    {
        if (mainPage != null)
        {
            mainPage.onClose();
            pageContainer.removeAllViews();
        }
        IPage page = createPage(currentId);
        requestContainerFocus();
        if (page != null)
        {
            pageContainer.addView((View) page, createLayoutParams());
            mainPage = page;
            if (overlayPage == null)
            {
                activePage = mainPage;
            }
        }
    }

    /**
     * Creates the page with whatever args were stored for pageId (null if none) and calls
     * onRestore; this method itself attaches no view and changes neither the stack nor currentId.
     */
    protected void restorePage(int pageId)
    {
        IPage page = createPageWithArgs(pageId, getPageArgs(pageId));
        if (page != null)
        {
            page.onRestore();
        }
    }

    public void showOverlay(IPage page)
    {
        showOverlayOption(page, false);
    }

    public void showOverlayWithTag(IPage page, final String tag)
    {
        showOverlayOption(page, false);
    }

    /**
     * Puts page on top of the overlay stack and makes it active. The page being covered is paused
     * and stopped. With alternative set and an overlay already showing, that top overlay is also
     * destroyed, closed and removed, so the new page replaces it. Null, or the page already on
     * top, is ignored.
     */
    public void showOverlayOption(IPage page, boolean alternative)
    {
        if (page == null || page == overlayPage)
        {
            return;
        }

        if (activePage != null)
        {
            activePage.onActivityPaused();
            activePage.onActivityStopped();
            if (alternative && overlayPage != null)
            {
                activePage.onActivityDestroyed();
                activePage.onClose();
                overlayContainer.removeView((View) activePage);
                overlayPages.remove(activePage);
            }
        }

        overlayPage = page;
        activePage = overlayPage;
        overlayPages.add(page);

        View pageView = (View) page;
        // A clickable view consumes touches, so taps on the overlay do not fall through to the
        // main page beneath it.
        pageView.setClickable(true);
        overlayContainer.addView(pageView, createLayoutParams());

        if (overlayContainer.getVisibility() != View.VISIBLE)
        {
            overlayContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the top overlay in order: pause, stop, close, detach. The next overlay down becomes
     * active and is started and resumed. With none left, the main page is started and resumed
     * unless it was already active, and the layer is hidden.
     */
    public void hideOverlay()
    {
        if (overlayPages.contains(overlayPage))
        {
            View view = (View) overlayPage;

            overlayPage.onActivityPaused();
            overlayPage.onActivityStopped();
            overlayPage.onClose();
            overlayContainer.removeView(view);
            overlayPages.remove(overlayPage);
            if (overlayPages.isEmpty())
            {
                overlayPage = null;

                if (activePage != mainPage)
                {
                    if (mainPage != null)
                    {
                        mainPage.onActivityStarted();
                        mainPage.onActivityResumed();
                    }
                }
                activePage = mainPage;
                overlayContainer.setVisibility(View.GONE);
            }
            else
            {
                activePage = overlayPages.get(overlayPages.size() - 1);
                overlayPage = activePage;

                if (overlayPage != null)
                {
                    overlayPage.onActivityStarted();
                    overlayPage.onActivityResumed();
                }
            }
        }
    }

    public void closeActiveOverlay()
    {
        if (activePage != null && overlayPage != null && activePage == overlayPage)
        {
            closeOverlay(overlayPage);
        }
    }

    /**
     * Closes any overlay, not only the top one. Only the top one is paused and stopped first,
     * since lower pages were paused when they were covered. Removing a lower page leaves the
     * active overlay unchanged.
     */
    public void closeOverlay(IPage page)
    {
        if (page != null && overlayPages.contains(page))
        {
            View view = (View) page;

            if (page == overlayPage)
            {
                page.onActivityPaused();
                page.onActivityStopped();
            }
            page.onClose();
            overlayContainer.removeView(view);
            overlayPages.remove(page);
            if (overlayPages.isEmpty())
            {
                overlayPage = null;
                if (activePage != mainPage)
                {
                    if (mainPage != null)
                    {
                        mainPage.onActivityStarted();
                        mainPage.onActivityResumed();
                    }
                }
                activePage = mainPage;
                overlayContainer.setVisibility(View.GONE);
            }
            else
            {
                if (page == overlayPage)
                {
                    activePage = overlayPages.get(overlayPages.size() - 1);
                    overlayPage = activePage;

                    overlayPage.onActivityStarted();
                    overlayPage.onActivityResumed();
                }
            }
        }
    }

    /**
     * Pauses and stops the top overlay, closes every overlay page, and hands activity back to the
     * main page, starting and resuming it only if an overlay had been active.
     */
    public void clearAllPages()
    {
        if (overlayPage != null)
        {
            overlayPage.onActivityPaused();
            overlayPage.onActivityStopped();
        }
        for (int i = 0; i < overlayPages.size(); ++i)
        {
            overlayPages.get(i).onClose();
        }
        if (overlayPages.size() > 0)
        {
            if (activePage != mainPage)
            {
                if (mainPage != null)
                {
                    mainPage.onActivityStarted();
                    mainPage.onActivityResumed();
                }
            }
        }
        overlayContainer.removeAllViews();
        overlayPages.clear();
        overlayPage = null;
        activePage = mainPage;
        overlayContainer.setVisibility(View.GONE);
    }

    public boolean navigateBack()
    {
        return navigateBackTo((int[])null);
    }

    /**
     * A shown overlay is hidden first and counts as handled. Otherwise, if currentId is listed in
     * keepIds, false is returned. Otherwise the page below the current one is restored.
     */
    public boolean navigateBackTo(int[] keepIds)
    {
        if (overlayPage != null)
        {
            hideOverlay();
            return true;
        }

        if (keepIds != null && keepIds.length != 0)
        {
            for (int i = 0; i < keepIds.length; ++i)
            {
                if (keepIds[i] == currentId)
                {
                    return false;
                }
            }
        }

        int pageId = resolveBackPageId();
        if (pageId != NO_PAGE_ID)
        {
            restorePage(pageId);
            return true;
        }
        return false;
    }

    /**
     * Clears overlays, then walks the stack from the top, removing ids until pageId is found, and
     * restores it. For example, [1, 2, 3, 4] with target 2 drops 4 and 3 and restores 2. If the
     * target is absent, every id is removed and false is returned. Fewer than two ids returns
     * false with nothing changed.
     */
    public boolean backToPage(int pageId)
    {
        if (pageId == NO_PAGE_ID)
        {
            return false;
        }
        if (pageId == currentId)
        {
            return true;
        }

        int nLen = pageIds.size();
        if (nLen < 2)
        {
            return false;
        }
        else
        {
            clearAllPages();
            if (!(pageIds == null || pageIds.isEmpty()))
            {

                for (int i = pageIds.size() - 1, j = nLen; i >= 0 && i < j; j--, i--)
                {
                    if (pageIds.get(i) == pageId)
                    {
                        restorePage(pageId);
                        return true;//完成后退
                    }
                    else
                    {
                        pageIds.remove(i);
                    }
                }
            }
        }

        return false;
    }

    /**
     * Pops the current id if it sits on top, then returns the new top without removing it. For
     * example, [1, 2, 3] with currentId 3 becomes [1, 2] and returns 2. An empty stack, or a
     * single entry equal to currentId, yields NO_PAGE_ID; a single entry that differs is returned
     * as is.
     */
    public int resolveBackPageId()
    {
        int backId = NO_PAGE_ID;

        int count = pageIds.size();
        if (count < 2 && (count != 1 || currentId == pageIds.get(0)))
        {
            return backId;
        }

        if (currentId != NO_PAGE_ID && currentId == pageIds.get(count - 1))
        {
            pageIds.remove(count - 1);
        }
        backId = pageIds.get(pageIds.size() - 1);
        return backId;
    }

    /**
     * Hides the top overlay, empties the stack, runs onBeforePagePop and restores the former
     * bottom id. All stored args are dropped only afterwards, so the restored page can still read
     * its own. The stack is left empty.
     */
    public boolean popPage() {
        if (overlayPage != null)
        {
            hideOverlay();
        }

        int pageId = popAllPageIds();
        if (isNoPage(pageId)) {
            return false;
        }

        onBeforePagePop();
        restorePage(pageId);
        clearPageArgs();
        return true;
    }

    /**
     * Drops the stored args of every id except the root's; no page is opened or restored here, and
     * false means the stack was empty.
     */
    public boolean resetToRootPage()
    {
        boolean success = false;
        if (overlayPage != null)
        {
            hideOverlay();
        }

        // Trim the stack down to its root entry, which stays in place
        int count = pageIds.size();
        for (int i = count; i > 1; i--)
        {
            pageIds.remove(i - 1);
        }
        count = pageIds.size();
        int pageId = NO_PAGE_ID;
        if (count > 0)
        {
            pageId = pageIds.get(count - 1);
        }
        if (!isNoPage(pageId))
        {
            // Keys are collected first and removed afterwards, because removing from the map while
            // iterating its entry set would break the iterator.
            List<Integer> idList = new ArrayList<Integer>();
            for (final Iterator<?> it = pageArgs.entrySet().iterator(); it.hasNext();)
            {
                @SuppressWarnings("unchecked")
                final Map.Entry<Integer, Object> e = (Map.Entry<Integer, Object>) it.next();
                int id = (int)e.getKey();
                if (id != pageId)
                {
                    idList.add(id);
                }
            }
            for (int i = 0; i < idList.size(); ++i)
            {
                pageArgs.remove(idList.get(i));
            }
            success = true;
        }
        return success;
    }

    /**
     * Drops ids above pageId, with their stored args, until pageId is on top or one entry remains;
     * no page is restored. Fails for an unknown id, and after hiding the top overlay, for a
     * single-entry stack.
     */
    public boolean popUntil(int pageId)
    {
        if (pageId == NO_PAGE_ID || !pageIds.contains(pageId))
        {
            return false;
        }
        if (overlayPage != null)
        {
            hideOverlay();
        }
        if (pageIds.size() < 2)
        {
            return false;
        }
        while (pageId != pageIds.get(pageIds.size() - 1) && pageIds.size() != 1)
        {
            if (pageArgs.containsKey(pageIds.get(pageIds.size() - 1)))
            {
                pageArgs.remove(pageIds.get(pageIds.size() - 1));
            }
            pageIds.remove(pageIds.size() - 1);
        }
        return true;
    }

    public boolean hasPageId(int pageId)
    {
        if (pageId != NO_PAGE_ID && pageIds.contains(pageId))
        {
            return true;
        }
        return false;
    }

    /**
     * Compares exact class names, so subclasses of clazz do not match; the lowest matching overlay
     * in the stack is returned.
     */
    public IPage findOverlayPage(Class<?> clazz)
    {
        String className = clazz.getName();
        if(!TextUtils.isEmpty(className))
        {
            for (IPage page : overlayPages)
            {
                if (className.equals(page.getClass().getName()))
                {
                    return page;
                }
            }
        }

        return null;
    }

    /**
     * Closes overlays, trims the stack to its root (which must exist) and opens pageId stacked on
     * top of it. previousId is then set to the root id, and all stored args are dropped.
     */
    public void openAsRoot(int pageId)
    {
        clearAllPages();
        int rootPageId = getRootPageId();
        openPage(pageId, true);
        previousId = rootPageId;
        clearPageArgs();
    }

    /**
     * Inserts pageId just under the top entry. For example, [1, 2, 3] with 9 becomes [1, 2, 9, 3].
     * It is rejected for NO_PAGE_ID, for an id already stacked, or when fewer than two ids exist.
     */
    public boolean replaceTopPage(int pageId)
    {
        if (pageId == NO_PAGE_ID || pageIds.contains(pageId))
        {
            return false;
        }

        int count = pageIds.size();
        if (count < 2)
        {
            return false;
        }

        int tag = pageIds.get(count - 1);

        pageIds.set(count - 1, pageId);
        pageIds.add(tag);
        return true;
    }

    /**
     * The active page gets the first chance; super is never called, so leaving the Activity is up
     * to onExitRequested.
     */
    @Override
    public void onBackPressed()
    {
        boolean handled = false;
        if (activePage != null)
        {
            handled = activePage.handleBack();
        }
        if (!handled)
        {
            onExitRequested();
        }
    }

    /**
     * Lifecycle calls reach only activePage; a main page covered by an overlay is not notified.
     */
    @Override
    public void onResume()
    {
        if (activePage != null)
        {
            activePage.onActivityResumed();
        }
        super.onResume();
    }

    @Override
    public void onPause()
    {
        if (activePage != null)
        {
            activePage.onActivityPaused();
        }
        super.onPause();
    }

    @Override
    public void onStart()
    {
        if (activePage != null)
        {
            activePage.onActivityStarted();
        }
        super.onStart();
    }

    @Override
    public void onStop()
    {
        if (activePage != null)
        {
            activePage.onActivityStopped();
        }
        super.onStop();
    }

    /**
     * Only the active page receives onActivityDestroyed; other overlays and a covered main page
     * get no call here.
     */
    @Override
    public void onDestroy()
    {
        clearPageIds();
        clearPageArgs();
        if (activePage != null)
        {
            activePage.onActivityDestroyed();
        }
        super.onDestroy();
    }

    /**
     * super runs only when the page leaves the result unhandled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        boolean handled = false;
        if (activePage != null)
        {
            handled = activePage.onActivityResult_2(requestCode, resultCode, data);
        }
        if (!handled)
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean eaten = false;
        if (activePage != null)
        {
            eaten = activePage.onActivityKeyDown(keyCode, event);
        }
        return eaten || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean eaten = false;
        if (activePage != null)
        {
            eaten = activePage.onActivityKeyUp(keyCode, event);
            // These four key codes count as consumed whenever an active page exists and did not
            // take them, so default key-up handling never sees them.
            if(!eaten && (keyCode == 168 || keyCode == 169 || keyCode == 256 || keyCode == 261))
            {
                eaten = true;
            }
        }
        return eaten || super.onKeyUp(keyCode, event);
    }

    /**
     * Returns the same field as getActivePage.
     */
    public IPage getCurrentPage()
    {
        return activePage;
    }
}
