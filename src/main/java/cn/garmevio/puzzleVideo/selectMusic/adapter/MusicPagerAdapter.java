/*
 * Splits the full music list into pages of at most eight items and shows each page as a
 * MusicGroupView in a ViewPager. The calls depend on their order: setMusicList regroups,
 * buildViews then creates one view and adapter per group, and only after that can the pager
 * instantiate pages. This is because getCount counts groups while instantiateItem reads the built
 * views. Each page also receives the whole list, so a click on one page clears selection flags on
 * every page. The page adapters are kept so refreshGroups, setGroupsClickable and
 * releaseGroupAdapters can reach all pages at once.
 */
package cn.garmevio.puzzleVideo.selectMusic.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.jane.util.Utils;
import cn.garmevio.puzzleVideo.info.MusicInfo;
import cn.garmevio.puzzleVideo.selectMusic.MusicGroupView;
import cn.garmevio.puzzleVideo.selectMusic.musicPlayer.AdapterChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MusicPagerAdapter extends PagerAdapter {
    private Context context;
    private List<MusicInfo> musicList;//自定义整体数据列表
    /**
     * Keys run from 0 to n-1 with no gaps, so buildViews and refreshGroups can look groups up by
     * index.
     */
    private HashMap<Integer,List<MusicInfo>> groupedMusic;//分组后整体数据列表（每组最多8个）
    private AdapterChangeListener listener;
    private List<MusicGroupAdapter> groupAdapters;//每组适配器
    private List<MusicGroupView> groupViews;//每组界面view

    public MusicPagerAdapter(Context context) {
        this.context = context;
        groupAdapters = new ArrayList<>();
        groupViews = new ArrayList<>();
    }

    public void setMusicList(List<MusicInfo> musicList) {
        this.musicList = musicList;
        // Regroups at once, so musicList must not be null, because regroupMusic reads its size.
        regroupMusic();
    }

    public void setAdapterChangeListener(AdapterChangeListener listener) {
        this.listener = listener;
    }


    /**
     * 重新分组
     */
    public void regroupMusic() {
        if (groupedMusic != null) {
            groupedMusic.clear();
        } else {
            groupedMusic = new HashMap<>();
        }
        int position = 0;//当前组的序号
        // Before each item is added, a group that already holds 8 items moves position on. For
        // example, 20 items give groups of 8, 8 and 4 under keys 0, 1 and 2. An empty list leaves
        // the map empty and the pager with no pages.
        for (int i = 0; i < musicList.size(); i++) {
            MusicInfo info = musicList.get(i);//元素
            if (groupedMusic.get(position) != null && groupedMusic.get(position).size() > 0) {
                if (groupedMusic.get(position).size() > 7) {//组的长度超过7个
                    position += 1;//切换组
                }
            }
            if (groupedMusic.containsKey(position)) {//组存在，直接添加
                groupedMusic.get(position).add(info);
            } else {//组不存在，新建一个列表添加
                List<MusicInfo> list = new ArrayList<>();
                list.add(info);
                groupedMusic.put(position, list);
            }
        }
    }

    /**
     * 创建滚动界面
     */
    public void buildViews() {
        // groupViews is cleared here, but groupAdapters is only appended to. releaseGroupAdapters
        // empties it and must run before building again, so that adapter i stays paired with group
        // i in refreshGroups.
        if (groupViews!=null){
            groupViews.clear();
        }
        for (int i = 0; i < groupedMusic.size(); i++) {
            MusicGroupView groupView = new MusicGroupView(context);
            groupView.setAdapterChangeListener(listener);
            groupView.setLayoutParams(new ViewGroup.LayoutParams(Utils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
            // The whole list is passed along so a click on this page clears selection across every
            // page.
            groupView.setData(groupedMusic.get(i),musicList);
            groupViews.add(groupView);
            groupAdapters.add(groupView.getAdapter());
        }
    }

    public int getPageCount(){
        return groupViews!=null?groupViews.size():0;
    }

    @Override
    public int getCount() {
        return groupedMusic != null ? groupedMusic.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ((ViewPager) container).addView(groupViews.get(position), 0);
        return groupViews.get(position);
    }

    public void releaseGroupAdapters(){
        if (groupAdapters!=null){
            for (int i=0;i<groupAdapters.size();i++){
                // Stops each page's remembered animation before the references are dropped.
                groupAdapters.get(i).resetPlayingAnimation();
            }
            groupAdapters.clear();
        }
    }

    public void refreshGroups(){
        for (int i=0;i<groupAdapters.size();i++){
            // Rebinds each page to its current group and the whole list, redraws it, and stops the
            // animation remembered from the previous bind.
            groupAdapters.get(i).setData(groupedMusic.get(i),musicList);
            groupAdapters.get(i).notifyDataSetChanged();
            groupAdapters.get(i).stopPlayingAnimation();
        }
    }

    public void setGroupsClickable(boolean clickable){
        for (int i=0;i<groupAdapters.size();i++){
            // Applies to every page, so taps are blocked or allowed across the whole pager at
            // once.
            groupAdapters.get(i).setClickable(clickable);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
