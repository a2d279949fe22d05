/*
 * Feeds a list view with timeline entries, one row per entry, where only the first entry of each
 * date shows its day and month beside the cover. setData stores the list and walks it in order,
 * grouping entries by their time string in a LinkedHashMap and flagging the first entry of each
 * group; getView reads that flag to show or hide the date and add top padding. Covers load through
 * Glide at a size from TimelineHelper.getImageSize, and tall covers of types 4 and 7 get a
 * sawtooth edge painted along their bottom. Taps on a cover, and on the play button of type-8
 * entries, go to the OnProductClickListener.
 */
package cn.garmevio.pageTimeline.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.jane.api.timeline.info.TimelineInfo;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageTimeline.TimelineHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TLAdapter extends BaseAdapter {
    /**
     * The list given to setData, used without copying; getView indexes into it and setData
     * rewrites each element's first-image flag.
     */
    private List<TimelineInfo> timelineInfos;
    private Context context;
    /**
     * LinkedHashMap keeps dates in first-seen order; getGroupCount is the only reader here.
     */
    private Map<String, List<TimelineInfo>> groupedInfos;

    /**
     * infos must be non-null. Example: times A, A, B, A give groups {A: [1st, 2nd, 4th], B: [3rd]}
     * and flags true, false, true, false, so equal dates must be contiguous for each date to get a
     * single header.
     */
    public void setData(List<TimelineInfo> infos) {
        timelineInfos = infos;
        // Empties the previous map's lists before a new map replaces it.
        if (groupedInfos != null) {
            groupedInfos.clear();
        }
        groupedInfos = new LinkedHashMap<>();
        for (int i = 0; i < infos.size(); i++) {
            TimelineInfo thisInfo = infos.get(i);
            // Reset first so an entry flagged true in an earlier call does not keep a stale
            // header.
            thisInfo.setFristImg(false);
            String thisTime = thisInfo.getTime();
            if (groupedInfos.containsKey(thisTime)) {
                List<TimelineInfo> timelineInfos = groupedInfos.get(thisTime);
                timelineInfos.add(thisInfo);
            } else {
                List<TimelineInfo> theseTimelineInfos = new ArrayList<>();
                thisInfo.setFristImg(true);
                theseTimelineInfos.add(thisInfo);
                groupedInfos.put(thisTime, theseTimelineInfos);
            }
        }
    }

    public TLAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns 0 until setData has run once.
     */
    public int getGroupCount() {
        if (groupedInfos != null) {
            return groupedInfos.size();
        }
        return 0;
    }

    public interface OnProductClickListener {
        void onProductClick(TimelineInfo timelineInfo);
    }

    private OnProductClickListener productClickListener;

    public void setOnProductClickListener(OnProductClickListener productClickListener) {
        this.productClickListener = productClickListener;
    }

    /**
     * Returns null when the first entry is null or has a blank art id; the list must be set and
     * non-empty, since get(0) on an empty list throws IndexOutOfBoundsException.
     */
    public String getFirstArtId() {
        if (timelineInfos.get(0) != null && !TextUtils.isEmpty(timelineInfos.get(0).getArtId())) {
            return timelineInfos.get(0).getArtId();
        }
        return null;
    }

    public String getLastArtId() {
        // Holds the size, so the last index is one less, e.g. size 10 reads index 9; like
        // getFirstArtId it needs a set, non-empty list.
        int lastItemIndex = timelineInfos.size();
        if (timelineInfos.get(lastItemIndex - 1) != null && !TextUtils.isEmpty(timelineInfos.get(lastItemIndex - 1).getArtId())) {
            return timelineInfos.get(lastItemIndex - 1).getArtId();
        }
        return null;
    }


    @Override
    public int getCount() {
        int count = 0;
        if (timelineInfos != null && timelineInfos.size() > 0) {
            count = timelineInfos.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        if (timelineInfos != null && timelineInfos.size() > 0) {
            return timelineInfos.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever setData reorders or replaces the
        // list.
        return position;
    }


    /**
     * A new row view builds its holder through createItemLayout and stores it as the tag; a
     * recycled view reuses that holder, so every field is rebound below.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = createItemLayout(holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final TimelineInfo info = timelineInfos.get(position);
        // Records which entry the row now shows, so the asynchronous Glide callback can discard a
        // bitmap arriving after the row was reused for another entry.
        holder.boundInfo = info;
        //设置日期
        String date = info.getTime();
        if (date != null) {
            // Expects three dash-separated parts: the third becomes the day text and the second
            // goes to getMonthName; any other shape leaves the texts from the row's previous
            // entry.
            String[] strings = TimelineHelper.splitString(date, "-");
            if (strings != null && strings.length == 3) {
                String day = strings[2];
                String month = strings[1];
                holder.dayText.setText(day);
                holder.monthText.setText(TimelineHelper.getMonthName(month));
            }
        }

        // The first entry of a date gets 24 design units of top padding and a visible date; later
        // entries of that date hide both texts so their covers stack under it.
        if (info.isFristImg()) {
            convertView.setPadding(0, Utils.toScreenPx(24), 0, 0);
            holder.dayText.setVisibility(View.VISIBLE);
            holder.monthText.setVisibility(View.VISIBLE);

        } else {
            convertView.setPadding(0, 0, 0, 0);
            holder.dayText.setVisibility(View.GONE);
            holder.monthText.setVisibility(View.GONE);
        }

        // Width and height come back as floats and are truncated to whole pixels for the cover's
        // layout size.
        float imgSize [] = TimelineHelper.getImageSize(info.getResolution(), info.getType());
        RelativeLayout.LayoutParams containerLayoutParams = (RelativeLayout.LayoutParams) holder.coverImage.getLayoutParams();
        containerLayoutParams.width = (int) imgSize[0];
        containerLayoutParams.height = (int) imgSize[1];
        holder.coverImage.setLayoutParams(containerLayoutParams);
        //显示播放按钮
        if (info.getType() != 8) {
            holder.playButton.setVisibility(View.GONE);
        } else {
            holder.playButton.setVisibility(View.VISIBLE);
        }

        // Only types 7 and 4 at least 422 design units tall take the custom path, loading
        // getCulImgUrl as a bitmap; all others load getSmallImgUrl straight into the ImageView.
        if ((info.getType() == 7 || info.getType() == 4) && imgSize[1] >= Utils.toScreenPx(422)) {
            Glide.with(context).load(info.getCulImgUrl())
                    .asBitmap()
                    .override((int) imgSize[0], (int) imgSize[1])
                    .thumbnail(0.1f)
                    .dontAnimate()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                            // Drops the bitmap if the row has since been rebound to a different
                            // entry.
                            if (holder.boundInfo != info) {
                                return;
                            }
                            Bitmap bitmap = resource;
                            if (bitmap != null && !bitmap.isRecycled()) {
                                int oldWidth = resource.getWidth();
                                int oldHeight = resource.getHeight();
                                // Paints directly onto the bitmap Glide delivered, which needs a
                                // mutable bitmap because Canvas(Bitmap) throws
                                // IllegalStateException on an immutable one.
                                Canvas canvas = new Canvas(resource);
                                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                                Paint tmpPaint = new Paint();
                                tmpPaint.reset();
                                tmpPaint.setColor(0xffefe7e0);
                                tmpPaint.setStyle(Paint.Style.FILL);
                                Path path = new Path();
                                // The path starts at the bottom-left corner, on the bitmap's
                                // bottom edge.
                                path.moveTo(0, oldHeight);

                                // Example at width 1000: steps of 35 pixels across and 32 up; odd
                                // i rises to the peak and even i returns to the edge, so 30 points
                                // end at x = 1050, past the right side, and filling the closed
                                // path paints a row of triangular teeth along the bottom.
                                int halfCycleHorDis = (int) (oldWidth * 0.0355);
                                int halfCycleVerDis = (int) (oldWidth * 0.03259);
                                int flag;
                                for (int i = 1; i <= 30; i++) {
                                    flag = (i % 2 == 0) ? 0 : -1;
                                    path.lineTo(i * halfCycleHorDis, oldHeight + halfCycleVerDis * flag);
                                }
                                canvas.drawPath(path, tmpPaint);
                            }
                            // Set even when the bitmap was null or recycled and so left unpainted.
                            holder.coverImage.setImageBitmap(resource);
                        }
                    });
        } else {
            Glide.with(context).load(info.getSmallImgUrl())
                    .override((int) imgSize[0], (int) imgSize[1])
                    .thumbnail(0.1f)
                    .dontAnimate()
                    .into(holder.coverImage);
        }
        // Only type 8 gets a new play-button listener; on other types the button stays hidden and
        // keeps any earlier listener.
        if (info.getType() == 8) {
            // Both tap handlers read productClickListener at tap time, so it may be set or
            // replaced after rows are bound.
            holder.playButton.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (productClickListener != null) {
                        productClickListener.onProductClick(info);
                    }
                }
            });
        }
        holder.coverImage.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (productClickListener != null) {
                    productClickListener.onProductClick(info);
                }
            }
        });
        return convertView;
    }

    private View createItemLayout(final ViewHolder holder) {
        RelativeLayout layout = new RelativeLayout(context);
        holder.monthText = new TextView(context);
        // Fixed ids 10 and 11 let the RelativeLayout rules refer to these texts; they only need to
        // be unique within one row.
        holder.monthText.setId(10);
        holder.monthText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
        holder.monthText.setTextColor(0x990f0f0f);
        holder.monthText.getPaint().setFakeBoldText(true);
        RelativeLayout.LayoutParams monthTextLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        monthTextLayoutParams.setMargins(Utils.toScreenPx(35), 0, 0, 0);
        monthTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        monthTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layout.addView(holder.monthText, monthTextLayoutParams);

        holder.dayText = new TextView(context);
        holder.dayText.setId(11);
        holder.dayText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        holder.dayText.setTextColor(0xb30f0f0f);
        RelativeLayout.LayoutParams dayTextLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dayTextLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, holder.monthText.getId());
        dayTextLayoutParams.setMargins(0, Utils.toScreenPx(12), Utils.toScreenPx(35), 0);
        layout.addView(holder.dayText, dayTextLayoutParams);

        holder.coverContainer = new RelativeLayout(context);
        RelativeLayout.LayoutParams coverLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The cover container's top lines up with the month text and starts 152 design units from
        // the left, leaving the date column to its left.
        coverLayoutParams.addRule(RelativeLayout.ALIGN_TOP, holder.monthText.getId());
        coverLayoutParams.setMargins(Utils.toScreenPx(152), 0, 0, 0);
        layout.addView(holder.coverContainer, coverLayoutParams);

        holder.coverImage = new ImageView(context);
        RelativeLayout.LayoutParams coverImageLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.coverContainer.addView(holder.coverImage, coverImageLayoutParams);

        holder.playButton = new ImageView(context);
        // An 80-unit square button centred over the cover inside the same container.
        RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(Utils.toScreenPx(80), Utils.toScreenPx(80));
        imageViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.playButton.setImageResource(R.drawable.tlp_video_nomal_icon);
        holder.playButton.setBackgroundResource(R.drawable.tlp_video_btn_background);
        holder.coverContainer.addView(holder.playButton, imageViewLayoutParams);

        // Dims the play button to 40% alpha on press and restores it on release or cancel;
        // returning false lets the click listener still receive the tap.
        holder.playButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                {
                    if (v == holder.playButton) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN)
                            holder.playButton.setAlpha(0.4f);
                        else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                            holder.playButton.setAlpha(1.0f);
                    }
                }
                return false;
            }
        });

        return layout;
    }

    /**
     * Caches one row's child views and the entry it was last bound to, so getView skips
     * findViewById and can detect stale image loads.
     */
    class ViewHolder {
        TextView dayText, monthText;
        ImageView coverImage, playButton;
        RelativeLayout coverContainer;
        TimelineInfo boundInfo;
    }
}
