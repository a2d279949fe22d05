/*
 * Shows a bottom-sheet date picker with year, month and day wheels over a dimmed page, sliding in
 * when built and out when closed. The constructor builds the views and records today's date, which
 * also becomes the last selectable year. setPicker must then be called to load the wheels'
 * adapters, set the starting date and attach listeners that rebuild the day wheel whenever the
 * year or month changes. Confirm, cancel, back and taps outside all lead to dismissPage. Only
 * confirm keeps the listener, so only confirm delivers the chosen date before the page removes
 * itself.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.pickerview.adapter.NumericWheelAdapter;
import com.velrivex.common.pickerview.lib.WheelView;
import com.velrivex.common.pickerview.listener.OnItemSelectedListener;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PickerDatePage extends BasePage {
    /**
     * Lowest year the year wheel offers; setPicker also raises any earlier starting year to this
     * value.
     */
    public static final int DEFULT_START_YEAR = 1900;

    private int startYear = DEFULT_START_YEAR;
    /**
     * Last year on the year wheel; the constructor replaces it with the current year, so later
     * years can never be picked.
     */
    private int endYear = 2016;

    /**
     * Shared parser that turns getTime's "y-M-d " text back into a Date in dismissPage; parse
     * reads the leading date and ignores the trailing space.
     */
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;

    private Context context;

    private OnTimeSelectListener timeSelectListener;

    /**
     * Set on the first dismissPage call so that repeated close requests start no second exit
     * animation or callback.
     */
    private boolean dismissing;

    private FrameLayout wheelContainer;
    LinearLayout container;
    TextView cancelText;
    TextView confirmText;

    /**
     * Today's date from the device clock; the month is zero-based like Calendar.MONTH, so it
     * compares directly with the month wheel's index.
     */
    private int currentYear;
    private int currentMonth;
    private int currentDay;

    public PickerDatePage(Context context) {
        super(context);
        this.context = context;
        initViews();
        initCurrentDate();
    }

    private void initCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DATE);
        // Tying the wheel's range to this year means getTime only has to check the current year
        // for future dates.
        endYear = currentYear;
    }

    private void initViews() {
        // The half-transparent black fills the whole page behind the white panel, and a click on
        // it counts as an outside tap.
        setBackgroundColor(0x7f000000);
        setOnClickListener(outsideClickListener);

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(container, containerParams);

        container.setBackgroundColor(0xffffffff);
        // Marking the panel clickable makes it consume its own taps, so they never reach the
        // page's outside-click listener and close the picker.
        container.setClickable(true);

        RelativeLayout titleLayout;
        titleLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.scaleWidthPx(88));
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        container.addView(titleLayout, titleLayoutParams);

        cancelText = new TextView(context);
        RelativeLayout.LayoutParams cancelParams;
        cancelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        cancelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cancelParams.leftMargin = Utils.scaleWidthPx(30);
        titleLayout.addView(cancelText, cancelParams);
        cancelText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        cancelText.setText(getContext().getString(R.string.cancel));
        cancelText.getPaint().setFakeBoldText(true);
        cancelText.setTextColor(0xff9e9e9e);
        cancelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        cancelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the listener first makes dismissPage skip the date callback, so cancel
                // closes without reporting a selection.
                timeSelectListener = null;
                dismissPage();
            }
        });

        confirmText = new TextView(context);
        RelativeLayout.LayoutParams confirmParams;
        confirmParams = new RelativeLayout.LayoutParams(Utils.scaleDp(80), LayoutParams.MATCH_PARENT);
        confirmParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        confirmParams.rightMargin = Utils.scaleWidthPx(30);
        titleLayout.addView(confirmText, confirmParams);
        confirmText.setText("完成");
        confirmText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        confirmText.getPaint().setFakeBoldText(true);
        confirmText.setTextColor(0xff96a8d0);
        // A non-zero theme color replaces the default blue-grey on the confirm text.
        if(Utils.getThemeColor()!=0){
            confirmText.setTextColor(Utils.getThemeColor());
        }
        confirmText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        confirmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPage();
            }
        });

        LinearLayout.LayoutParams pickerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        wheelContainer = new FrameLayout(context);
        container.addView(wheelContainer, pickerParams);

        FrameLayout.LayoutParams wheelParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        wheelParam.gravity = Gravity.CENTER_HORIZONTAL;
        LinearLayout wheelLayout;
        wheelLayout = new LinearLayout(context);
        wheelContainer.addView(wheelLayout, wheelParam);

        wheelLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams wheelParam1;
        wheelParam1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Equal weights give the three wheels the same share of the row's spare width.
        wheelParam1.weight = 1;
        yearWheel = new WheelView(context);
        wheelLayout.addView(yearWheel, wheelParam1);
        yearWheel.setGravity(Gravity.RIGHT);

        wheelParam1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        wheelParam1.weight = 1;
        monthWheel = new WheelView(context);
        wheelLayout.addView(monthWheel, wheelParam1);

        wheelParam1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        wheelParam1.weight = 1;
        dayWheel = new WheelView(context);
        wheelLayout.addView(dayWheel, wheelParam1);
        dayWheel.setGravity(Gravity.LEFT);

        // Runs during construction, so the panel slides up as soon as the page is first laid out.
        startEnterAnimation();
    }

    /**
     * Loads the wheel ranges and selects year, month and day, where month and day are 1-based.
     * Years before 1900 become 1900 and a month or day of zero or less becomes 1. The day range
     * follows the month: 31 or 30 from the lists, otherwise February with 29 days in leap years.
     * For example, 2000 is divisible by 400 and gets 29 days, while 1900 is divisible by 100 but
     * not 400 and gets 28. It must run before getTime or any dismiss, because those read the
     * wheels' current items.
     */
    public void setPicker(final int year, final int month, final int day) {

        int year1 = year;
        if (year1 < DEFULT_START_YEAR) {
            year1 = DEFULT_START_YEAR;
        }
        int month1 = month > 0 ? month : 1;
        int day1 = day > 0 ? day : 1;
        String[] monthIn31 = {"1", "3", "5", "7", "8", "10", "12"};
        String[] monthIn30 = {"4", "6", "9", "11"};
        final List<String> list31 = Arrays.asList(monthIn31);
        final List<String> list30 = Arrays.asList(monthIn30);
        yearWheel.setAdapter(new NumericWheelAdapter(startYear, endYear, "年"));// 设置"年"的显示数据
        // The wheel index is the offset from startYear, so 1990 selects index 90.
        yearWheel.setCurrentItem(year1 - startYear);// 初始化时显示的数据

        monthWheel.setAdapter(new NumericWheelAdapter(1, 12, "月"));
        monthWheel.setCurrentItem(month1 - 1);

        if (list31.contains(String.valueOf(month1))) {
            dayWheel.setAdapter(new NumericWheelAdapter(1, 31, "日"));
        } else if (list30.contains(String.valueOf(month1))) {
            dayWheel.setAdapter(new NumericWheelAdapter(1, 30, "日"));
        } else {
            // 闰年
            if ((year1 % 4 == 0 && year1 % 100 != 0) || year1 % 400 == 0)
                dayWheel.setAdapter(new NumericWheelAdapter(1, 29, "日"));
            else
                dayWheel.setAdapter(new NumericWheelAdapter(1, 28, "日"));
        }

        // The day index is 1-based day minus one, so day 15 selects index 14.
        dayWheel.setCurrentItem(day1 - 1);

        // 添加"年"监听
        OnItemSelectedListener wheelListener_year = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Converts the wheel index back to a year, which is needed for February's
                // leap-year test.
                int year_num = index + startYear;
                int maxDays = 31;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list31.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 31, "日"));
                    maxDays = 31;
                } else if (list30.contains(String.valueOf(monthWheel
                        .getCurrentItem() + 1))) {
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 30, "日"));
                    maxDays = 30;
                } else {
                    if ((year_num % 4 == 0 && year_num % 100 != 0)
                            || year_num % 400 == 0) {
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 29, "日"));
                        maxDays = 29;
                    } else {
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 28, "日"));
                        maxDays = 28;
                    }
                }
                // Moves a day that no longer exists to the month's last day, so a date such as
                // February 31 can't stay selected. For example, day index 30 with a 28-day
                // February becomes index 27, the 28th.
                if (dayWheel.getCurrentItem() > maxDays - 1) {
                    dayWheel.setCurrentItem(maxDays - 1);
                }
            }

        };
        // 添加"月"监听
        OnItemSelectedListener wheelListener_month = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Month wheel indices start at 0, so index 1 is February, which goes to the
                // leap-year branch.
                int month_num = index + 1;
                int maxDays = 31;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list31.contains(String.valueOf(month_num))) {
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 31, "日"));
                    maxDays = 31;
                } else if (list30.contains(String.valueOf(month_num))) {
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 30, "日"));
                    maxDays = 30;
                } else {
                    // The year comes from the year wheel's current index, so February's length
                    // follows whatever year is shown.
                    if (((yearWheel.getCurrentItem() + startYear) % 4 == 0 && (yearWheel
                            .getCurrentItem() + startYear) % 100 != 0)
                            || (yearWheel.getCurrentItem() + startYear) % 400 == 0) {
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 29, "日"));
                        maxDays = 29;
                    } else {
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 28, "日"));
                        maxDays = 28;
                    }
                }
                if (dayWheel.getCurrentItem() > maxDays - 1) {
                    dayWheel.setCurrentItem(maxDays - 1);
                }
            }

        };
        yearWheel.setOnItemSelectedListener(wheelListener_year);
        monthWheel.setOnItemSelectedListener(wheelListener_month);

        // Turns on the custom text size so that the size 20 set below is used for all three
        // wheels.
        dayWheel.setCustomTextSizeEnable(true);
        monthWheel.setCustomTextSizeEnable(true);
        yearWheel.setCustomTextSizeEnable(true);
        dayWheel.setTextSize(20);
        monthWheel.setTextSize(20);
        yearWheel.setTextSize(20);
    }

    /**
     * 设置是否循环滚动
     *
     * @param cyclic 是否设置循环，true表示循环，false表示不循环
     */
    public void setCyclic(boolean cyclic) {
        yearWheel.setCyclic(cyclic);
        monthWheel.setCyclic(cyclic);
        dayWheel.setCyclic(cyclic);
    }

    /**
     * 返回选择的时间，晚于今天时返回今天
     *
     * @return 时间，格式"yyyy-M-d "
     */
    public String getTime() {
        // Builds "year-month-day " from the wheel indices, adding startYear to the year and one to
        // the month and day. A date later than today can only occur in the current year, and then
        // today's date is returned instead. For example, if today is the 10th of month index 4 and
        // the wheels show month index 5, or month index 4 with day index 12, today's date is
        // returned.
        StringBuffer sb = new StringBuffer();
        if (yearWheel.getCurrentItem() + startYear == currentYear && (monthWheel.getCurrentItem() > currentMonth
                || monthWheel.getCurrentItem() == currentMonth && dayWheel.getCurrentItem() + 1 > currentDay)) {
            sb.append(currentYear).append("-").append(currentMonth + 1).append("-").append(currentDay).append(" ");
        } else {
            sb.append(yearWheel.getCurrentItem() + startYear).append("-")
                    .append(monthWheel.getCurrentItem() + 1).append("-")
                    .append(dayWheel.getCurrentItem() + 1).append(" ");
        }
        return sb.toString();
    }

    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;

    }

    /**
     * Back acts like cancel: the listener is dropped so no date is reported, and true reports the
     * press as handled.
     */
    @Override
    public boolean onBack() {
        timeSelectListener = null;
        dismissPage();
        return true;
    }

    /**
     * Attached to the page itself, so any tap on the dimmed area outside the clickable panel
     * closes the picker without reporting a date.
     */
    View.OnClickListener outsideClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != wheelContainer) {
                timeSelectListener = null;
                dismissPage();
            }
        }
    };

    private void startEnterAnimation() {
        // Moves the panel from one panel height below its resting place up to it, which looks like
        // sliding in from the bottom edge.
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        ta.setDuration(300);
        ta.setFillAfter(false);
        container.startAnimation(ta);
    }

    /**
     * Runs at most once per page because the dismissing flag is never cleared. If a listener is
     * still set, the chosen date is parsed from getTime and passed as a 1-based month with the
     * year restored from Date's offset from 1900. It then plays the reverse slide and removes this
     * page from CommunityLayout when the animation ends.
     */
    private void dismissPage() {
        if (dismissing) {
            return;
        }
        dismissing = true;
        if (timeSelectListener != null) {
            try {
                Date date = dateFormat.parse(getTime());
                timeSelectListener.onTimeSelected(date.getYear() + 1900, date.getMonth() + 1, date.getDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        ta.setDuration(300);
        ta.setFillAfter(false);
        container.startAnimation(ta);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal waits for the animation to end so that the slide-out is visible before
                // the page leaves the layout.
                CommunityLayout.instance.removePopupPage(PickerDatePage.this);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Receives the confirmed date with a 1-based month and day.
     */
    public interface OnTimeSelectListener {
        void onTimeSelected(int year, int month, int day);
    }
}
