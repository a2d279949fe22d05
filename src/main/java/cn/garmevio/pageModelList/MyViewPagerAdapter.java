/*
 * Pager adapter that builds FrameViewPage pages on demand, caches them by position in framePages
 * and pushes per-page settings into them. The mode sets how many flags listItemInfos holds (2, 6
 * or 1) and how a page's list item info is applied. The page count is 6 in mode 1, and otherwise
 * it is whatever setListItemInfos last set, which is 0 until then. A preview, saved selections and
 * offsets, or open mode can be set before pages are built, and instantiateItem applies them. The
 * recycle, recover and clear methods forward to the cached pages.
 */
package cn.garmevio.pageModelList;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.jane.page.OpenCloseListener;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.apiManage.utils.log.PLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class MyViewPagerAdapter extends PagerAdapter {

    private Context context;

    private String logTag = this.getClass().getName();
    private int picNum = 0;

    private ThumbItem.Listener listener = null;

    private OpenCloseListener openCloseListener = null;
    private int themeBtn;
    /**
     * Pages currently added to the pager, keyed by position. instantiateItem adds entries, and
     * destroyItem releases and removes them.
     */
    public HashMap<Integer, FrameViewPage> framePages =  new HashMap<Integer, FrameViewPage>();
    private int pageCount =0;

    private int mode = 0;
    /**
     * Every flag starts true. In mode 1 each index is a position or theme button number.
     */
    public boolean[] listItemInfos;

    private TemplatePreview preview = null;

    private boolean pageOpenMode = false;

    /**
     * Zeros for positions 0 and 1 until restoreState replaces them. Positions past the array's
     * length get no selection or offset.
     */
    private int[] curSelects = new int[2];
    private int[] curOffsets = new int[2];

    /**
     * Mode 0 gets 2 flags, mode 1 gets 6 flags and 6 pages, and any other mode gets 1 flag.
     */
    public MyViewPagerAdapter(Context context, int mode, int picNum, ThumbItem.Listener listener){
        this.context = context;
        this.mode = mode;
        this.picNum = picNum;
        this.listener = listener;
        if(this.mode == 0){
            listItemInfos = new boolean[2];
        } else if(this.mode == 1){
            listItemInfos = new boolean[6];
            pageCount = 6;
        } else {
            listItemInfos = new boolean[1];
        }
        for(int i = 0;i < listItemInfos.length;i++){
            listItemInfos[i] = true;
        }


    }

    /**
     * Same setup as the other constructor, plus a listener that is passed to every new page.
     */
    public MyViewPagerAdapter(Context context, int mode, int picNum, ThumbItem.Listener listener,OpenCloseListener back){
        this.context = context;
        this.mode = mode;
        this.picNum = picNum;
        this.listener = listener;
        this.openCloseListener = back;
        if(this.mode == 0){
            listItemInfos = new boolean[2];
        } else if(this.mode == 1){
            listItemInfos = new boolean[6];
            pageCount = 6;
        } else {
            listItemInfos = new boolean[1];
        }
        for(int i = 0;i < listItemInfos.length;i++){
            listItemInfos[i] = true;
        }


    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        PLog.log(logTag, " isViewFromObject(View arg0, Object arg1)");
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if(framePages.containsKey(position)){
            FrameViewPage frameViewPage = framePages.get(position);
            container.removeView((View)frameViewPage);
            frameViewPage.release();
            framePages.remove(position);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position){
        PLog.log("fuyong", " MyViewPagerAdapter-- instantiateItem()  position= " + position);

        FrameViewPage frameViewPage = null;
        if(framePages.containsKey(position) && framePages.get(position)!= null){
            PLog.log("fuyong", " MyViewPagerAdapter-- mFrameViewPages.containsKey()  position= " + position);
            frameViewPage = framePages.get(position);
        }else{
            frameViewPage = new FrameViewPage(context, mode, picNum, listener,openCloseListener);
            PLog.log("fuyong", " MyViewPagerAdapter--new FrameViewPage()  position= " + position);
        }

        if(preview != null){
            frameViewPage.setSelectedPreview(preview);
        }else {

            if(curSelects != null && position < curSelects.length){
                frameViewPage.setSelection(curSelects[position]);
            }

            if(curOffsets != null && position < curOffsets.length){
                frameViewPage.setOffset(curOffsets[position]);
            }

        }

        if(pageOpenMode){
            frameViewPage.setPageOpenMode(pageOpenMode);
        }

        if(mode == 0){
            // In mode 0, even positions are single. Position 2 gives true and position 1 gives
            // false.
            boolean isSigle = (position % 2 == 0);
            frameViewPage.setListItemInfo(themeBtn, isSigle);
        } else if(mode == 1){
            boolean info = true;
            // In mode 1, positions beyond the flag array default to true.
            if(position < listItemInfos.length){
                info = listItemInfos[position];
            }
            frameViewPage.setListItemInfo(position, info);
        }

        container.addView((View)frameViewPage,0);

        framePages.put(position, frameViewPage);
        return frameViewPage;
    }

    /**
     * Applies adapter.listItemInfos[index] to page, defaulting to true when the index is out of
     * range. All three fields must be set before run.
     */
    class ListItemInfoUpdater implements Runnable{
        public int index;
        public FrameViewPage page;
        public MyViewPagerAdapter adapter;

        public void run(){
            boolean info = true;
            if(index < adapter.listItemInfos.length){
                info = adapter.listItemInfos[index];
            }

            page.setListItemInfo(index, info);
        }
    }


    /**
     * Stores the button, and in mode 0 reapplies it to every cached page with the same even-key
     * rule as instantiateItem.
     */
    public void setThemeBtn2(int btnNum){
        PLog.log("fuyong", " setThemeBtn(int themeBtn)  themeBtn = " + btnNum);
        this.themeBtn = btnNum;
        if(mode == 0 && framePages != null) {

            Iterator<?> iter = framePages.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();
                Integer key = (Integer)entry.getKey();
                FrameViewPage frameViewPage = (FrameViewPage)entry.getValue();

                boolean isSigle = (key % 2 == 0);
                frameViewPage.setListItemInfo(themeBtn, isSigle);
            }


        }

    }

    /**
     * Changes the page count without notifying the pager.
     */
    public void setListItemInfos(int themeBtn, int pageCount){
        PLog.log("fuyong", "setListItemInfosList(int themeBtn, int pageCount) pageCount = " + pageCount);
        this.themeBtn = themeBtn;
        this.pageCount = pageCount;
    }

    public void setListItemVisible(int index, boolean info){
        // Only indexes 1 through length minus 1 are written. Index 0 and out-of-range indexes are
        // ignored.
        if(index > 0 && index < this.listItemInfos.length){
            this.listItemInfos[index] = info;
        }
    }


    public void setThemeBtn(boolean vertical, int btnNum){
        PLog.log("isVertical", " setIsVertical  isVertical = " +vertical +" themeBtn = " + btnNum);
        // Does nothing outside mode 1. The flag is written only for an in-range button number.
        if(mode == 1 && framePages != null) {
            if(btnNum >= 0 && btnNum < listItemInfos.length){
                listItemInfos[btnNum] = vertical;
            }

            Iterator<?> iter = framePages.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();
                FrameViewPage frameViewPage = (FrameViewPage)entry.getValue();
                // Only cached pages whose theme matches btnNum are updated. The flag is stored
                // either way, so a page built later gets the new value.
                if(btnNum == frameViewPage.getThemeBtn()){
                    frameViewPage.setListItemInfo(btnNum, vertical);
                }
            }
        }
    }

    /**
     * Both arrays are kept by reference. The logging reads indexes 0 and 1, so each array needs at
     * least two entries.
     */
    public void restoreState(int[] selects, int[] offsets){
        curSelects = selects;
        curOffsets = offsets;
        PLog.log("recover", "MyViewPageAdapter curSelects " + selects[0] + " " + selects[1]);
        PLog.log("recover", "MyViewPageAdapter curOffsets " + offsets[0] + " " + offsets[1]);
    }

    /**
     * A non-null preview makes instantiateItem call setSelectedPreview instead of restoring
     * selection and offset.
     */
    public void setPreview(TemplatePreview t){
        preview = t;
    }

    /**
     * Only a true value is passed on, and only to pages built after this call.
     */
    public void setPageOpenMode(boolean pageOpenMode){
        this.pageOpenMode = pageOpenMode;
    }

    /**
     * Calls updateUI2 on every cached page.
     */
    public void recycleFrames(){

        if(framePages != null){
            Iterator<?> iter = framePages.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();
                FrameViewPage frameViewPage = (FrameViewPage)entry.getValue();
                frameViewPage.updateUI2();
            }
        }

    }

    /**
     * An index with no cached page is ignored.
     */
    public void recycleFrame(int index){
        FrameViewPage frameViewPage = framePages.get(index);
        if(frameViewPage != null){
            frameViewPage.iterateThumbItems();
        }
    }

    public void recycleAllFrames(){
        // Every cached key is visited, whatever its position.
        Integer[] keys = framePages == null? new Integer[0] : framePages.keySet().toArray(new Integer[0]);
        for(int i = 0;i <keys.length;i++){
            recycleFrame(keys[i]);
        }
    }

    /**
     * Logs instead of failing when no page is cached at that index.
     */
    public void recoverFrame(int index){
        PLog.log("ThumbShow", "recoverFrameViewPage() position = " + index);
        FrameViewPage frameViewPage = framePages.get(index);
        if(frameViewPage != null){
            frameViewPage.recoverBitmaps();
        }else{
            PLog.log("ThumbShow", "frameViewPage == null " + index);
        }
    }

    /**
     * Releases each cached page and empties the cache. The pages are not removed from their
     * container here.
     */
    public void clearPages(){
        PLog.log("recycleBmb3", "MyViewPagerAdapter clearMyViewPagerAdapter() ");

        if(framePages != null){
            Iterator<?> iter = framePages.entrySet().iterator();
            while (iter.hasNext()) {
                PLog.log("recycleBmb3", "MyViewPagerAdapter clearMyViewPagerAdapter()1111 ");
                FrameViewPage frameViewPage = (FrameViewPage)((Map.Entry<?, ?>) iter.next()).getValue();
                frameViewPage.release();
            }
        }
        framePages.clear();
    }

}
