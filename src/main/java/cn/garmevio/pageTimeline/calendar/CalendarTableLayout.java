/*
 * A calendar header view that switches between a one-week strip and a full month grid, with arrow
 * and swipe navigation between months and an optional cropped background bitmap. initViews builds
 * the divider, toggle button, month controls, weekday row and CalendarTable, then setWeekModel or
 * setMonthModel sets the mode fields, visibility and background. Clicks on the toggle switch
 * modes, and other clicks and horizontal swipes go through onNavClick, which moves year and month
 * and animates the table. When an animation ends the view empties dateItemMap, retitles, and
 * reports the new month to YearMonthClickListener. setTimelineData then feeds new rows to the
 * table.
 */
package cn.garmevio.pageTimeline.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.util.AnimUtils;
import cn.garmevio.jane.util.CalendarUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageTimeline.calendar.item.DateItem;
import cn.garmevio.statistics.TongJi;

import java.util.List;
import java.util.Map;

@SuppressLint("ResourceType")
public class CalendarTableLayout extends RelativeLayout {
    private Context context;
    private final String logTag = "CalendarTable";
    private int year;
    private int month;
    private LinearLayout weekHeader;
    /**
     * Only setWeekModel and setMonthModel write the final value, so after either call this holds
     * one of the two codes. The click, touch, navigation and background code all branch on it.
     */
    private int model;//32773：单周模式，32774：月模式
    private CalendarTable calendarTable;
    private ImageView reduceMonthBtn;
    private ImageView addMonthBtn;
    private RelativeLayout monthControls;
    private ImageView toggleModelBtn;
    private View divider;
    private TextView monthTitle;
    private Bitmap bgBitmap;//传进来的背景图
    private Bitmap scaledBgBitmap;//在CalendarTableLayout上面显示的背景图，如果传进来的背景图高度大于120dp，则对背景图进行裁剪
    /**
     * The field initializer runs before the constructor body, so the Sunday-first names are looked
     * up once per instance. A language change later does not relabel an existing header.
     */
    private String[] weekdayNames = {ChangeLanguageHelper.getString(R.string.calendartablelayout_sunday), ChangeLanguageHelper.getString(R.string.calendartablelayout_monday), ChangeLanguageHelper.getString(R.string.calendartablelayout_tuesday), ChangeLanguageHelper.getString(R.string.calendartablelayout_wednesday), ChangeLanguageHelper.getString(R.string.calendartablelayout_thursday), ChangeLanguageHelper.getString(R.string.calendartablelayout_friday), ChangeLanguageHelper.getString(R.string.calendartablelayout_saturday)};
    private List<DateItem> dateItems;
    /**
     * Shared with CalendarTable through setDatas. The month animations clear it in place, so a map
     * passed to setTimelineData is emptied for every holder of that reference.
     */
    private Map<Integer, List<DateItem>> dateItemMap;
    /**
     * Written on ACTION_DOWN and read on later MOVE and UP events of the same gesture. It is only
     * meaningful while a month-mode drag is in progress.
     */
    private float touchDownX;
    private YearMonthClickListener yearMonthClickListener;

    private OnClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            // The toggle button flips between the two modes. Every other registered view (both
            // arrows, monthControls, weekHeader) is handed to onNavClick, which ignores anything
            // in week mode.
            if (v != weekHeader || v != monthControls) {
                if (v == toggleModelBtn) {
                    if (model == 32773) {
                        TongJi.trackEvent("展开日历");
                        TongJi.godpolicy.trackClickById(R.string.我的主页_我的主页_日历_展开日历,context);
                        setMonthModel();
                    } else if (model == 32774) {
                        TongJi.trackEvent("收起日历");
                        TongJi.godpolicy.trackClickById(R.string.我的主页_我的主页_日历_收起日历,context);
                        setWeekModel();
                    }
                } else {
                    onNavClick(v);
                }
            }
        }
    };

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Swipes are handled only in month mode. Blocking parent interception keeps a
            // scrolling parent from taking the horizontal drag, and it is released again on
            // ACTION_UP.
            if (model == 32774) {
                getParent().requestDisallowInterceptTouchEvent(true);//如果是开启状态，屏蔽父容器的事件
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The table follows the finger at a third of the distance once the drag
                        // passes 10 pixels. For example, a 90-pixel drag shifts it by 30.
                        float offsetX = event.getX() - touchDownX;//偏移量
                        boolean isSlide = Math.abs(offsetX) > 10;
                        if (isSlide) {
                            calendarTable.setTranslationX(offsetX / 3);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        float moveX = event.getX();
                        if (Math.abs(moveX - touchDownX) > 10) {
                            // A drag longer than a third of the table width changes month. With a
                            // 900-pixel table, +400 goes back a month, -400 goes forward, and +200
                            // snaps back to 0.
                            if (moveX - touchDownX > calendarTable.getWidth() / 3) {
                                onNavClick(reduceMonthBtn);
                            } else if (moveX - touchDownX < -(calendarTable.getWidth() / 3)) {
                                onNavClick(addMonthBtn);
                            } else {
                                calendarTable.setTranslationX(0);
                            }
                        } else {
                            calendarTable.setTranslationX(0);
                        }
                        getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
            }
            // Returning false leaves the event unconsumed, so CalendarTable's own touch handling,
            // such as date item clicks, still runs.
            return false;
        }
    };


    public CalendarTableLayout(Context context, int year, int month, int model) {
        super(context);
        this.context = context;
        this.year = year;
        this.month = month;
        this.model = model;
        // A translucent black tint stays as the background until setBgBitmap installs a bitmap.
        setBackgroundColor(0x4d000000);
        initViews();
    }

    public int getModel() {
        return model;
    }

    /**
     * The layout-inflation path sets no year or month, so both stay 0 until later assignment. The
     * initial title therefore comes from setMonthTitle(0, 0).
     */
    public CalendarTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        model = 32773;
        initViews();
    }

    /**
     * 设置背景图片
     */
    public void setBgBitmap(Bitmap bgBitmap) {
        // The view owns both bitmaps. The cropped copy and the previously passed bitmap are
        // recycled here, so a caller must not keep using a bitmap after passing a new one.
        if (scaledBgBitmap != null && !scaledBgBitmap.isRecycled()) {
            scaledBgBitmap.recycle();
            scaledBgBitmap = null;
        }
        if (this.bgBitmap != null && !this.bgBitmap.isRecycled()) {
            this.bgBitmap.recycle();
            this.bgBitmap = null;
            setBackgroundDrawable(null);
        }
        if (bgBitmap == null || bgBitmap.isRecycled()) {
            return;
        }
        // The crop keeps the top rows, up to Utils.dpToPx(120) pixels. If that cap is 360, a
        // 1000-pixel-high image becomes a 360-pixel strip and a 200-pixel one is kept whole.
        int bgHeight = bgBitmap.getHeight() > Utils.dpToPx(120) ? Utils.dpToPx(120) : bgBitmap.getHeight();
        this.scaledBgBitmap = Bitmap.createBitmap(bgBitmap, 0, 0, bgBitmap.getWidth(), bgHeight);
        this.bgBitmap = bgBitmap;
        //如果此时日历视图是单周模式
        if (model == 32773) {
            setBackgroundDrawable(new BitmapDrawable(scaledBgBitmap));
        } else {
            setBackgroundDrawable(new BitmapDrawable(this.bgBitmap));
        }
    }

    private void initViews() {
        /*初始化分割线*/
        divider = new View(context);
        // Each id gives the BELOW rules an anchor, so every view is created and given its id
        // before a later view is placed below it.
        divider.setId(0x21);
        divider.setBackgroundColor(0x33ffffff);
        LayoutParams dividerLp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dpToPx(1));
        dividerLp.addRule(ALIGN_PARENT_TOP);
        addView(divider, dividerLp);
        //初始化模式切换按钮
        toggleModelBtn = new ImageView(context);
        toggleModelBtn.setId(1);
        toggleModelBtn.setOnClickListener(clickListener);
        LayoutParams toggleBtnLp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dpToPx(36));
        toggleBtnLp.addRule(CENTER_HORIZONTAL);
        toggleBtnLp.addRule(BELOW, divider.getId());
        addView(toggleModelBtn, toggleBtnLp);
        //初始化月份控制箭头
        monthControls = new RelativeLayout(context);
        monthControls.setOnClickListener(clickListener);
        monthControls.setId(2);
        monthControls.setPadding(Utils.dpToPx(12), 0, Utils.dpToPx(12), 0);
        LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dpToPx(36));
        lp1.addRule(BELOW, toggleModelBtn.getId());
        addView(monthControls, lp1);
        //上一个月的箭头
        reduceMonthBtn = new ImageView(context);
        reduceMonthBtn.setImageResource(R.drawable.timeline_reduce_month_btn);
        reduceMonthBtn.setOnClickListener(clickListener);
        LayoutParams lp4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp4.addRule(CENTER_VERTICAL);
        lp4.addRule(ALIGN_PARENT_LEFT);
        monthControls.addView(reduceMonthBtn, lp4);
        //月份标题
        monthTitle = new TextView(context);
        monthTitle.setSingleLine();
        // At this point year and month are whatever the constructor set. For the attribute
        // constructor that is 0, which gives "0" plus the year and month suffixes in Chinese and
        // an empty title otherwise.
        setMonthTitle(year, month);
        LayoutParams monthTitleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        monthTitleLp.addRule(CENTER_IN_PARENT);
        monthTitle.setTextColor(Color.WHITE);
        monthTitle.setTextSize(Utils.dpToPx(9));
        monthControls.addView(monthTitle, monthTitleLp);
        //下一个月的箭头
        addMonthBtn = new ImageView(context);
        addMonthBtn.setImageResource(R.drawable.timeline_add_month_btn);
        addMonthBtn.setOnClickListener(clickListener);
        LayoutParams lp5 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp5.addRule(CENTER_VERTICAL);
        lp5.addRule(ALIGN_PARENT_RIGHT);
        monthControls.addView(addMonthBtn, lp5);
        //初始化周摘要
        weekHeader = new LinearLayout(context);
        weekHeader.setId(3);
        weekHeader.setOrientation(LinearLayout.HORIZONTAL);
        weekHeader.setGravity(Gravity.CENTER_VERTICAL);
        weekHeader.setOnClickListener(clickListener);
        LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp2.addRule(BELOW, monthControls.getId());
        lp2.setMargins(Utils.dpToPx(14), 0, Utils.dpToPx(14), 0);
        addView(weekHeader, lp2);
        for (int i = 0; i < weekdayNames.length; i++) {
            TextView weekdayBlock = new TextView(context);
            LinearLayout.LayoutParams weekdayBlockLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            weekdayBlockLp.weight = 1;
            weekdayBlock.setTextColor(Color.WHITE);
            weekdayBlock.setText(weekdayNames[i]);
            weekdayBlock.setTextSize(Utils.spToPx(3.3f));
            weekdayBlock.setGravity(Gravity.CENTER);
            weekHeader.addView(weekdayBlock, weekdayBlockLp);
        }
        //初始化表格布局
        calendarTable = new CalendarTable(context, model);
        calendarTable.setId(4);
        // Both data fields are still null here because no constructor sets them. The table starts
        // without data until setTimelineData runs.
        calendarTable.setDatas(dateItems, dateItemMap);
        calendarTable.setOnTouchListener(touchListener);
        calendarTable.setOnDateItemClickListener(new CalendarTable.OnDateItemClickListener() {
            @Override
            public void onDateItemClick(DateItem dateItem) {
                Log.d(logTag, "选中的是" + dateItem.getLeft() + "年" + dateItem.getTop() + "月" + dateItem.getRight() + "日");
                if (yearMonthClickListener != null) {
                    yearMonthClickListener.onDateItemClick(dateItem);
                }
            }
        });
        LayoutParams calendarTableLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        calendarTableLp.addRule(BELOW, weekHeader.getId());
        calendarTableLp.setMargins(Utils.dpToPx(14), 0, Utils.dpToPx(14), Utils.dpToPx(6));
        addView(calendarTable, calendarTableLp);
        // Any model other than the week code ends in month mode. The listener is still null here,
        // so no onModelChanged is sent during construction.
        if (model == 32773) {
            setWeekModel();
        } else {
            setMonthModel();
        }
    }

    /**
     * 适配时间轴的数据
     */
    public void setTimelineData(List<DateItem> dateItems, Map<Integer, List<DateItem>> dateItemMap) {
        this.dateItemMap = dateItemMap;
        this.dateItems = dateItems;
        // Missing arguments are filled from CalendarHelper for the current year and month. The
        // week list is picked from the same map, so the week strip and month grid come from one
        // source.
        if (this.dateItemMap == null) {
            this.dateItemMap = CalendarHelper.buildMonth(year, month);
        }
        if (this.dateItems == null) {
            this.dateItems = CalendarHelper.selectWeek(this.dateItemMap);
        }
        calendarTable.setDatas(this.dateItems, this.dateItemMap);
        // A new layout pass is requested so the table measures again against the new rows.
        calendarTable.requestLayout();
    }

    public void setYearMonthClickListener(YearMonthClickListener yearMonthClickListener) {
        this.yearMonthClickListener = yearMonthClickListener;
    }

    /**
     * 设置为单周模式
     */
    public void setWeekModel() {
        model = 32773;
        monthControls.setVisibility(View.GONE);
        toggleModelBtn.setImageResource(R.drawable.timeline_open_calendar_btn);
        calendarTable.setModel(model);
        calendarTable.requestLayout();
        if (yearMonthClickListener != null) {
            yearMonthClickListener.onModelChanged(model);
        }
        if (scaledBgBitmap != null && !scaledBgBitmap.isRecycled()) {
            setBackgroundDrawable(new BitmapDrawable(scaledBgBitmap));
        }
    }

    /**
     * 设置为月模式
     */
    public void setMonthModel() {
        model = 32774;
        monthControls.setVisibility(View.VISIBLE);
        toggleModelBtn.setImageResource(R.drawable.timeline_close_calendar_btn);
        calendarTable.setModel(model);
        calendarTable.requestLayout();
        if (yearMonthClickListener != null) {
            yearMonthClickListener.onModelChanged(model);
        }
        // Only the full bitmap is used here. If none is set, the previous background, tint or
        // strip, stays in place.
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            setBackgroundDrawable(new BitmapDrawable(bgBitmap));
        }
    }

    private void onNavClick(View v) {
        // The year and month change at once, but the title and listener update only when the
        // animation ends.
        if (model == 32774) {//月日历视图才可以点击切换月份
            // Going back stops at January 2017. From 2017/2 it reaches 2017/1, and from 2017/1 it
            // falls to the else branch. Wrapping handles the year change, so 2018/1 becomes
            // 2017/12.
            if (v == reduceMonthBtn && (year > 2017 || (year >= 2017 && month > 1))) {
                month--;
                if (month <= 0) {
                    year -= 1;
                    month = 12;
                }
                TongJi.trackEvent("上一月");
                TongJi.godpolicy.trackClickById(R.string.我的主页_我的主页_日历_日历_上一月,context);
                animatePrevMonth();
            } else if (v == addMonthBtn && (year < CalendarUtils.currentYear() || (year == CalendarUtils.currentYear() && month < CalendarUtils.currentMonth()))) {
                month++;
                if (month > 12) {
                    year += 1;
                    month = 1;
                }
                TongJi.trackEvent("下一月");
                TongJi.godpolicy.trackClickById(R.string.我的主页_我的主页_日历_日历_下一月,context);
                animateNextMonth();
            } else {
                // A blocked arrow, a click on weekHeader or monthControls, or a swipe past a limit
                // lands here. The table's drag offset is cleared so it snaps back into place.
                calendarTable.setTranslationX(0);
            }
        }
    }

    /**
     * 切换到前一月
     */
    private void animatePrevMonth() {
        // The direction argument 1 here and -1 in animateNextMonth is the only difference between
        // the two slides. Both end in the same clear, retitle, notify and reset sequence.
        AnimUtils.translateView(calendarTable, 1, 0, 500, true, new AnimUtils.AnimEndCallBack() {
            @Override
            public void onAnimationEnd2(Animation animation) {
                // The old month's map is emptied before onMonthChanged, so the listener sees an
                // empty map until it supplies the new month through setTimelineData.
                dateItemMap.clear();
                setMonthTitle(year, month);
                yearMonthClickListener.onMonthChanged(year, month);
                calendarTable.setTranslationX(0);
            }
        });
    }

    /**
     * 切换到下一月
     */
    private void animateNextMonth() {
        AnimUtils.translateView(calendarTable, -1, 0, 500, true, new AnimUtils.AnimEndCallBack() {
            @Override
            public void onAnimationEnd2(Animation animation) {
                dateItemMap.clear();
                setMonthTitle(year, month);
                yearMonthClickListener.onMonthChanged(year, month);
                calendarTable.setTranslationX(0);
            }
        });
    }

    /**
     * 动画切换
     */
    private void animateTranslation(float fromXDelta, float toXDelta) {
        // Uses AnimUtils.fadeView with caller-given start and end X deltas instead of a fixed
        // direction, and finishes with the same steps as the month slides.
        AnimUtils.fadeView(calendarTable, fromXDelta, toXDelta, 500, new AnimUtils.AnimEndCallBack() {
            @Override
            public void onAnimationEnd2(Animation animation) {
                dateItemMap.clear();
                setMonthTitle(year, month);
                yearMonthClickListener.onMonthChanged(year, month);
                calendarTable.setTranslationX(0);
            }
        });
    }

    /**
     * 设置月份
     *
     * @param y 年份
     * @param m 月份
     */
    private void setMonthTitle(int y, int m) {
        if (ChangeLanguageHelper.isChinese()) {
            String mStr = String.valueOf(y) + ChangeLanguageHelper.getString(R.string.pickerdatepage_year) + String.valueOf(m) + ChangeLanguageHelper.getString(R.string.pickerdatepage_month);
            monthTitle.setText(mStr);
        } else {
            String monthStr = null;
            switch (m) {
                case 1:
                    monthStr = ChangeLanguageHelper.getString(R.string.pickerdatepage_jan);
                    break;
                case 2:
                    monthStr = ChangeLanguageHelper.getString(R.string.pickerdatepage_feb);
                    break;
                case 3:
                    monthStr = ChangeLanguageHelper.getString(R.string.pickerdatepage_mar);
                    break;
                case 4:
                    monthStr = ChangeLanguageHelper.getString(R.string.pickerdatepage_apr);
                    break;
                case 5:
                    monthStr = ChangeLanguageHelper.getString(R.string.pickerdatepage_may);
                    break;
                case 6:
                    monthStr = ChangeLanguageHelper.getString(R.string.pickerdatepage_june);
                    break;
                case 7:
                    monthStr = ChangeLanguageHelper.getString(R.string.pickerdatepage_july);
                    break;
                case 8:
                    monthStr = ChangeLanguageHelper.getString(R.string.pickerdatepage_aug);
                    break;
                case 9:
                    monthStr = ChangeLanguageHelper.getString(R.string.pickerdatepage_sep);
                    break;
                case 10:
                    monthStr = ChangeLanguageHelper.getString(R.string.pickerdatepage_oct);
                    break;
                case 11:
                    monthStr = ChangeLanguageHelper.getString(R.string.pickerdatepage_nov);
                    break;
                case 12:
                    monthStr = ChangeLanguageHelper.getString(R.string.pickerdatepage_dec);
                    break;
            }
            if(monthStr != null){
                monthTitle.setText(monthStr + " " + String.valueOf(y));
            }
        }
    }

    /**
     * Receives the model code after each mode switch, the new year and month after a navigation
     * animation ends, and date items forwarded from CalendarTable.
     */
    public interface YearMonthClickListener {
        void onModelChanged(int model);

        void onMonthChanged(int year, int month);

        void onDateItemClick(DateItem dateItem);
    }


    /**
     * The assignment is overwritten by the mode method it calls, so any value other than the week
     * code becomes month mode. The listener is notified as well.
     */
    public void setModel(int model) {
        this.model = model;
        if (this.model == 32773) {
            setWeekModel();
        } else {
            setMonthModel();
        }
    }

    /**
     * Stops any running slide or fade on the table, for example when the view is being detached.
     */
    public void cancelAnimation() {
        calendarTable.clearAnimation();
    }
}
