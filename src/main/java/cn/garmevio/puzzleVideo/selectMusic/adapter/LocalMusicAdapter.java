/*
 * Shows local music files in a ListView, one row per LocalMusicInfo: a round cover, a one-line
 * title and a formatted duration, with a divider along the bottom. getView reuses recycled rows
 * through the ViewHolder stored as the row's tag, and builds a new row with createItemView only
 * when none is supplied. formatDuration turns a millisecond count into a "mm:ss" string; it is
 * static and needs no adapter instance.
 */
package cn.garmevio.puzzleVideo.selectMusic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.config.FrescoConfig;
import cn.garmevio.jane.R;
import cn.garmevio.jane.toolbox.FrescoLoader;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.puzzleVideo.info.LocalMusicInfo;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class LocalMusicAdapter extends BaseAdapter {
    private Context context;
    private List<LocalMusicInfo> musicList;

    public LocalMusicAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is held by reference. getCount reports 0 while it is null, but getItem and getView
     * index into it directly and rely on a list being set.
     */
    public void setMusicList(List<LocalMusicInfo> musicList) {
        this.musicList = musicList;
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
        // Row ids are plain positions, so an id follows the position, not the song, when the list
        // changes.
        return i;
    }

    @Override
    public View getView(int i, View contentView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = createItemView(holder);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        LocalMusicInfo info = musicList.get(i);
        if (info != null) {
            // The hierarchy and failure image are set again on every bind, not only at creation,
            // so the border and placeholder of a recycled row are replaced.
            holder.cover.setHierarchy(FrescoConfig.buildCircleHierarchyWithBorder(context.getResources(), Color.argb(153, 255, 255, 255), 0));
            holder.cover.getHierarchy().setFailureImage(context.getResources().getDrawable(R.drawable.music_cover));
            // A missing cover URI falls back to the bundled music_cover drawable, the same image
            // used when loading fails.
            if (info.getCoverImgUri() != null) {//封面图片
                FrescoConfig.setImageFromScheme(holder.cover, FrescoLoader.Scheme.FILE, info.getCoverImgUri());
            } else {
                FrescoConfig.setImageFromScheme(holder.cover, FrescoLoader.Scheme.DRAWABLE, R.drawable.music_cover);
            }

            // Null and empty titles both clear the text. This matters because the TextView may
            // still hold a recycled row's title.
            if (info.getTitle() != null && !TextUtils.isEmpty(info.getTitle())) {//音乐名字
                holder.title.setText(info.getTitle());
            } else {
                holder.title.setText("");
            }
            // A duration of 0 is treated as unknown and shows nothing rather than "00:00".
            if (info.getDuration() != 0) {//音乐时长
                holder.duration.setText(formatDuration(info.getDuration()));
            } else {
                holder.duration.setText("");
            }
        }
        return contentView;
    }

    private View createItemView(ViewHolder holder) {
        RelativeLayout layout = new RelativeLayout(context);
        layout.setBackgroundColor(Color.WHITE);
        // Rows are a fixed 124 screen units tall and as wide as the list.
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.toScreenPx(124)));

        holder.cover = new SimpleDraweeView(context);
        // The cover needs an id so the title can be placed RIGHT_OF it; the id only has to be
        // unique within this row.
        holder.cover.setId(1);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(Utils.toScreenPx(84), Utils.toScreenPx(84));
        params1.addRule(RelativeLayout.CENTER_VERTICAL);
        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params1.setMargins(Utils.toScreenPx(30), 0, Utils.toScreenPx(30), 0);
        layout.addView(holder.cover, params1);

        holder.title = new TextView(context);
        holder.title.setGravity(Gravity.CENTER_VERTICAL);
        holder.title.setLines(1);
        holder.title.setTextColor(0xff5c5c5c);
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(Utils.toScreenPx(410), RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_VERTICAL);
        params2.addRule(RelativeLayout.RIGHT_OF, holder.cover.getId());
        layout.addView(holder.title, params2);

        holder.duration = new TextView(context);
        holder.duration.setLines(1);
        holder.duration.setGravity(Gravity.CENTER);
        holder.duration.setTextColor(0xcc5c5c5c);
        holder.duration.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params3.addRule(RelativeLayout.CENTER_VERTICAL);
        params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params3.setMargins(0, 0, Utils.toScreenPx(30), 0);
        layout.addView(holder.duration, params3);

        holder.divider = new View(context);
        holder.divider.setBackgroundColor(0x33000000);
        RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(Utils.toScreenPx(578), Utils.toScreenPx(1));
        // The divider starts at the screen width minus its own 578-unit width, so its right end
        // meets the right screen edge and it is indented on the left.
        params6.setMargins(Utils.getScreenWidth() - Utils.toScreenPx(578), 0, 0, 0);
        params6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(holder.divider, params6);
        return layout;
    }

    /**
     * Expects milliseconds; a null timer throws NullPointerException on unboxing. Minutes are
     * whole 60000 ms units, padded to at least two digits, and can run past two digits for an hour
     * or more. The remainder in milliseconds is padded to five digits, and its first two digits
     * are the whole seconds. Example: 125300 gives minutes 2, shown as "02", and remainder 5300,
     * which becomes "05300" and then "05", so the result is "02:05".
     */
    public static String formatDuration(Long timer) {
        String min = timer / (1000 * 60) + "";
        String second = timer % (1000 * 60) + "";
        if (min.length() < 2) {
            min = "0" + min;
        }
        // Padding to five digits puts the whole seconds in the first two characters. For example,
        // 900 ms becomes "00900" and then "00", and a remainder of 0 becomes "00000". A five-digit
        // remainder such as 59999 needs no padding and yields "59".
        switch (second.length()) {
            case 4:
                second = "0" + second;
                break;
            case 3:
                second = "00" + second;
                break;
            case 2:
                second = "000" + second;
                break;
            case 1:
                second = "0000" + second;
                break;
        }
        return min + ":" + second.trim().substring(0, 2);

    }

    /**
     * Holds a row's child views so a recycled row can be rebound directly. Only createItemView
     * uses divider.
     */
    class ViewHolder {
        SimpleDraweeView cover;
        TextView title;
        TextView duration;
        View divider;
    }
}
