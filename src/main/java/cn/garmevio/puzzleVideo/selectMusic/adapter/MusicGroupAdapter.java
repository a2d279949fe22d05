/*
 * Drives one page of a music picker grid. Each MusicInfo is drawn as a round cover inside a
 * container with an overlay icon on top and a name underneath. getView chooses the look from the
 * item's type code, its selection flag and whether its music file exists on disk. It may start a
 * rotation animation and remembers the animated view in playingView, so a later click or
 * stopPlayingAnimation can stop it. The click handler it installs changes selection flags across
 * allMusicList, the full list shared with the other pages, then reports through the
 * AdapterChangeListener. The grid itself is not redrawn there, so a new selection appears only
 * after notifyDataSetChanged.
 */
package cn.garmevio.puzzleVideo.selectMusic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.config.FrescoConfig;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.toolbox.FrescoLoader;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.puzzleVideo.info.MusicInfo;
import cn.garmevio.puzzleVideo.selectMusic.musicPlayer.AdapterChangeListener;
import cn.garmevio.statistics.TongJi;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.List;

public class MusicGroupAdapter extends BaseAdapter {
    private Context context;
    /**
     * Items of this page only; getCount, getItem and getView index into it.
     */
    private List<MusicInfo> musicList;//分组后列表的数据
    /**
     * Before a new item is selected, every item in this list is deselected. When a page's items
     * are the same objects as those in this list, only one item across all pages stays selected.
     */
    private List<MusicInfo> allMusicList;//全部音乐的列表，控制item的选择状态要同步
    private AdapterChangeListener changeListener;
    /**
     * When false, taps on any item are ignored entirely; binding still runs normally.
     */
    private boolean clickable = true;
    /**
     * Only the view animated most recently is remembered, so an animation started earlier on
     * another row is not stopped through this field.
     */
    private View playingView;//正在旋转动画的view
    private MusicInfo lastClickedMusic;

    public MusicGroupAdapter(Context context) {
        this.context = context;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setAdapterChangeListener(AdapterChangeListener listener) {
        this.changeListener = listener;
    }

    public void setData(List<MusicInfo> list, List<MusicInfo> allMusicList) {
        // Both lists are held by reference; with no list set, the page is empty.
        musicList = list;
        this.allMusicList = allMusicList;
    }

    @Override
    public int getCount() {
        return musicList != null ? musicList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return musicList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View contentView, ViewGroup viewGroup) {
        ViewHolder holder;
        // Rows are built once and reused; the holder travels as the row's tag.
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = createItemView(holder);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        final MusicInfo info = musicList.get(i);

        // Null items and items of type -1 are left unbound and get no new click handler.
        if (info != null && info.getType() != -1) {
            // Baseline look for every type: a translucent white ring with zero border width. The
            // selected branches below replace it with a pink ring 4 units wide.
            holder.cover.setHierarchy(FrescoConfig.buildCircleHierarchyWithBorder(context.getResources(), Color.argb(153, 255, 255, 255), 0));

            // The type code picks the look. 12873 and 39063 are playable tracks, 17765 is the "no
            // music" choice and 34641 opens local music. Any other code keeps the baseline.
            switch (info.getType()) {
                case 12873://选中后显示剪切图标的音乐
                    holder.cover.setHierarchy(FrescoConfig.buildCircleHierarchyWithBorder(context.getResources(), Color.argb(153, 255, 255, 255), 0));
                    holder.cover.getHierarchy().setFailureImage(context.getResources().getDrawable(R.drawable.music_cover));
                    if (info.getImgUrl() != null) {//封面图片
                        FrescoConfig.setImageFromScheme(holder.cover, FrescoLoader.Scheme.DRAWABLE, R.drawable.music_cover);
                    } else {
                        FrescoConfig.setImageFromScheme(holder.cover, FrescoLoader.Scheme.DRAWABLE, R.drawable.music_cover);
                    }
                    // Only a selected track whose file is on disk gets the pink ring, the cut icon
                    // overlaid at 124 units and a spinning cover. Otherwise the overlay is hidden.
                    if (info.isSelect() && info.getMusicPath() != null && new File(info.getMusicPath()).exists()) {//被选中且音乐在本地
                        holder.cover.setHierarchy(FrescoConfig.buildCircleHierarchyWithBorder(context.getResources(), Color.argb(255, 242, 131, 144), 4));
                        holder.loadingIcon.setVisibility(View.VISIBLE);
                        // The overlay is resized on every bind because the same recycled view may
                        // have been set to 129 units by the download spinner of type 39063.
                        RelativeLayout.LayoutParams cutParams = (RelativeLayout.LayoutParams) holder.loadingIcon.getLayoutParams();
                        cutParams.width = Utils.toScreenPx(124);
                        cutParams.height = Utils.toScreenPx(124);
                        holder.loadingIcon.setLayoutParams(cutParams);
                        FrescoConfig.setImageFromScheme(holder.loadingIcon, FrescoLoader.Scheme.DRAWABLE, R.drawable.music_cut_icon);
                        Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.cloudalbum_rotating);
                        rotateAnimation.setInterpolator(new LinearInterpolator());
                        if (rotateAnimation != null) {
                            holder.cover.startAnimation(rotateAnimation);
                            playingView = holder.cover;
                        }
                        // This break skips the hide below so the cut icon stays visible.
                        break;
                    }
                    holder.loadingIcon.setVisibility(View.GONE);
                    break;
                case 17765://无音乐
                    if (info.isSelect()) {
                        // The statistics event is sent on every bind of a selected "no music"
                        // item, so each redraw sends it again.
                        TongJi.addEvent("选择“无”音乐效果");
                        holder.cover.setHierarchy(FrescoConfig.buildCircleHierarchyWithBorder(context.getResources(), Color.argb(255, 242, 131, 144), 4));
                    } else {
                        holder.cover.setHierarchy(FrescoConfig.buildCircleHierarchyWithBorder(context.getResources(), Color.argb(153, 255, 255, 255), 0));
                    }
                    FrescoConfig.setImageFromScheme(holder.cover, FrescoLoader.Scheme.DRAWABLE, R.drawable.music_null_hover);
                    break;
                case 34641://本地音乐
                    // The local-music entry has no selection state and always shows a fixed icon.
                    FrescoConfig.setImageFromScheme(holder.cover, FrescoLoader.Scheme.DRAWABLE, R.drawable.music_local_icon);
                    break;
                case 39063://内置音乐
                    if (info.isSelect()) {//被选中时
                        // A null path counts as present here, so a selected built-in item with no
                        // path spins its cover like a downloaded one.
                        if (info.getMusicPath() != null && !new File(info.getMusicPath()).exists()) {//音乐没在本地
                            holder.loadingIcon.setVisibility(View.VISIBLE);
                            RelativeLayout.LayoutParams downParams = (RelativeLayout.LayoutParams) holder.loadingIcon.getLayoutParams();
                            // The 129-unit overlay is slightly larger than the 124-unit cover.
                            // Here the overlay itself spins and becomes playingView instead of the
                            // cover.
                            downParams.width = Utils.toScreenPx(129);
                            downParams.height = Utils.toScreenPx(129);
                            holder.loadingIcon.setLayoutParams(downParams);
                            FrescoConfig.setImageFromScheme(holder.loadingIcon, FrescoLoader.Scheme.DRAWABLE, R.drawable.music_loading_icon);
                            Animation downAnimation = AnimationUtils.loadAnimation(context, R.anim.cloudalbum_rotating);
                            downAnimation.setInterpolator(new LinearInterpolator());
                            if (downAnimation != null) {
                                holder.loadingIcon.startAnimation(downAnimation);
                                playingView = holder.loadingIcon;
                            }

                        } else {
                            holder.loadingIcon.setVisibility(View.GONE);
                            holder.cover.setHierarchy(FrescoConfig.buildCircleHierarchyWithBorder(context.getResources(), Color.argb(255, 242, 131, 144), 4));
                            Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.cloudalbum_rotating);
                            rotateAnimation.setInterpolator(new LinearInterpolator());
                            if (rotateAnimation != null) {
                                holder.cover.startAnimation(rotateAnimation);
                                playingView = holder.cover;
                            }
                        }

                    } else {
                        // When unselected, a missing file shows a static download icon over the
                        // cover. A present file clears any spin left on a recycled row and hides
                        // the overlay.
                        if (info.getMusicPath() != null && !new File(info.getMusicPath()).exists()) {//音乐没在本地
                            holder.loadingIcon.setVisibility(View.VISIBLE);
                            RelativeLayout.LayoutParams downParams = (RelativeLayout.LayoutParams) holder.loadingIcon.getLayoutParams();
                            downParams.width = Utils.toScreenPx(124);
                            downParams.height = Utils.toScreenPx(124);
                            holder.loadingIcon.setLayoutParams(downParams);
                            FrescoConfig.setImageFromScheme(holder.loadingIcon, FrescoLoader.Scheme.DRAWABLE, R.drawable.music_download_icon);
                        } else {
                            holder.cover.clearAnimation();
                            holder.loadingIcon.setVisibility(View.GONE);
                        }
                    }
                    // The default built-in cover is set first, so it remains when imgUrl is null
                    // or has any other prefix.
                    holder.cover.getHierarchy().setFailureImage(context.getResources().getDrawable(R.drawable.music_builtin_icon));
                    FrescoConfig.setImageFromScheme(holder.cover, FrescoLoader.Scheme.DRAWABLE, R.drawable.music_builtin_icon);

                    if (info.getImgUrl() != null) {
                        // The "http" prefix also matches https addresses, which are loaded over
                        // the network. Paths under /storage/ are loaded as local files.
                        if (info.getImgUrl().startsWith("http")) {
                            FrescoConfig.setImageFromScheme(holder.cover, FrescoLoader.Scheme.HTTP, info.getImgUrl());
                        } else if (info.getImgUrl().startsWith("/storage/")) {
                            FrescoConfig.setImageFromScheme(holder.cover, FrescoLoader.Scheme.FILE, info.getImgUrl());
                        }
                    }
                    break;
                default:
                    break;
            }
            if (info.getMusicName() != null && !TextUtils.isEmpty(info.getMusicName())) {
                holder.nameText.setText(info.getMusicName());
            }

            // A new handler is installed on each bind so it captures this row's info. Only the
            // container takes the tap, not the name below it.
            holder.container.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    if (clickable) {
                        switch (info.getType()) {
                            case 12873:
                                // The first tap on an unselected track stops the old animation,
                                // clears selection everywhere, selects this item and reports
                                // onMusicClick. A tap on the track that is already selected
                                // reports onCutClick instead.
                                if (!info.isSelect()) {//单击项没选中
                                    if (playingView != null) {
                                        playingView.clearAnimation();
                                    }
                                    // With no full list set, nothing is cleared and earlier
                                    // selections remain set.
                                    if (allMusicList != null) {
                                        for (int j = 0; j < allMusicList.size(); j++) {
                                            allMusicList.get(j).setSelect(false);
                                        }
                                    }
                                    info.setSelect(true);
                                    if (changeListener != null) {
                                        changeListener.onMusicClick(info);
                                    }
                                    break;
                                }
                                if (changeListener != null) {
                                    changeListener.onCutClick(info);
                                }
                                break;
                            case 17765:
                                // Runs the same select-and-report steps even when "no music" is
                                // already selected, so onMusicClick fires again.
                                TongJi.godpolicy.trackClickById(R.string.拼视频_拼视频主页_编辑音乐_音乐_无, context);
                                if (playingView != null) {
                                    playingView.clearAnimation();
                                }
                                if (allMusicList != null) {
                                    for (int j = 0; j < allMusicList.size(); j++) {
                                        allMusicList.get(j).setSelect(false);
                                    }
                                }
                                info.setSelect(true);
                                if (changeListener != null) {
                                    changeListener.onMusicClick(info);
                                }
                                break;
                            case 34641:
                                TongJi.godpolicy.trackClickById(R.string.拼视频_拼视频主页_编辑音乐_音乐_iTones, context);
                                //点击执行铃声选择逻辑
                                if (changeListener != null) {
                                    // Selection flags and animations are left untouched; the
                                    // listener alone decides what happens.
                                    changeListener.onLocalMusicClick();
                                }
                                break;
                            case 39063:
                                // A tap on a built-in item that is already selected does nothing.
                                if (!info.isSelect()) {//单击项没选中
                                    // A file on disk selects the item and reports onMusicClick. A
                                    // null path falls through to the download branch.
                                    if (info.getMusicPath() != null && new File(info.getMusicPath()).exists()) {//音乐本地已经存在
                                        if (playingView != null) {
                                            playingView.clearAnimation();
                                        }
                                        if (allMusicList != null) {
                                            for (int j = 0; j < allMusicList.size(); j++) {
                                                allMusicList.get(j).setSelect(false);
                                            }
                                        }
                                        info.setSelect(true);
                                        if (changeListener != null) {
                                            changeListener.onMusicClick(info);
                                        }
                                    } else {
                                        // For a missing file with a network available, the item is
                                        // marked selected and the listener is asked to download it
                                        // via onDownloadClick. Without a network the tap changes
                                        // nothing.
                                        if (NetWorkUtils.isNetworkAvailable(context)) {
                                            if (playingView != null) {
                                                playingView.clearAnimation();
                                            }
                                            if (allMusicList != null) {
                                                for (int j = 0; j < allMusicList.size(); j++) {
                                                    allMusicList.get(j).setSelect(false);
                                                }
                                            }
                                            info.setSelect(true);
                                            if (changeListener != null) {
                                                changeListener.onDownloadClick(info);
                                            }
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        lastClickedMusic = info;

                    }

                }
            });
        }
        return contentView;
    }

    private View createItemView(ViewHolder holder) {
        RelativeLayout layout = new RelativeLayout(context);
        // The row is placed directly in an AbsListView, so it needs that class's LayoutParams: 166
        // units wide, with height fitting its content.
        layout.setLayoutParams(new AbsListView.LayoutParams(Utils.toScreenPx(166), RelativeLayout.LayoutParams.WRAP_CONTENT));

        holder.container = new RelativeLayout(context);
        // Id 12 lets the name be positioned BELOW the container; it only has to be unique within
        // the row.
        holder.container.setId(12);
        // The 130-unit square container holds the 124-unit cover and the overlay of up to 129
        // units, both centred on each other.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(Utils.toScreenPx(130), Utils.toScreenPx(130));
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layout.addView(holder.container, params1);

        holder.cover = new SimpleDraweeView(context);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(Utils.toScreenPx(124), Utils.toScreenPx(124));
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.container.addView(holder.cover, params2);
        //loadingIcon
        holder.loadingIcon = new SimpleDraweeView(context);
        // The overlay starts hidden; getView shows it only for cut, loading and download states.
        holder.loadingIcon.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(Utils.toScreenPx(124), Utils.toScreenPx(124));
        params3.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.container.addView(holder.loadingIcon, params3);

        holder.nameText = new TextView(context);
        holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        holder.nameText.setTextColor(Color.WHITE);
        holder.nameText.setLines(1);
        holder.nameText.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(Utils.toScreenPx(120), RelativeLayout.LayoutParams.WRAP_CONTENT);
        params6.addRule(RelativeLayout.BELOW, holder.container.getId());
        params6.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params6.setMargins(0, Utils.toScreenPx(8), 0, 0);
        layout.addView(holder.nameText, params6);
        return layout;
    }

    /**
     * Clears only the animation on playingView and keeps the reference, so calling again is
     * harmless.
     */
    public void stopPlayingAnimation() {
        if (playingView != null) {
            playingView.clearAnimation();
        }
    }

    /**
     * Does the same as stopPlayingAnimation; MusicPagerAdapter calls it when releasing its page
     * adapters.
     */
    public void resetPlayingAnimation() {
        stopPlayingAnimation();
    }

    class ViewHolder {
        RelativeLayout container;
        SimpleDraweeView cover;
        SimpleDraweeView loadingIcon;
        TextView nameText;
    }
}
