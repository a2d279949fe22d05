/*
 * Shows a white bottom panel with year, month and day wheels over a dimmed backdrop, and reports
 * the chosen date when the page handles back. The constructor builds the wheels and then records
 * today, which sets endYear to the current year. setPicker must be called after construction to
 * fill the wheels, select a starting date and install listeners that resize the day wheel when the
 * year or month changes. getTime reads the wheel positions into a year-month-day string, clamped
 * so it is never after today. handleBack parses that string with dateFormat and passes the Date to
 * the OnTimeSelectListener.
 */
package cn.garmevio.userinfo;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import com.velrivex.common.pickerview.adapter.NumericWheelAdapter;
import com.velrivex.common.pickerview.lib.WheelView;
import com.velrivex.common.pickerview.listener.OnItemSelectedListener;
import cn.garmevio.pageframework.simplepage.SimpleFrameLayoutPage;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 选择日期
 *   普通的
 */
public class PickerDatePage extends SimpleFrameLayoutPage {
    /**
     * The panel has its own click listener, so taps inside it are consumed and do not reach the
     * backdrop's back action.
     */
    private FrameLayout container;

    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;

    /**
     * The year wheel's index is offset by this value: index 0 is 1900.
     */
    private int startYear = MIN_YEAR;
    /**
     * 2017 is only an initial value; initCurrentDate replaces it with the current year during
     * construction, before setPicker can read it.
     */
    private int endYear = 2017;

    private int currentYear;
    /**
     * This is zero-based, as Calendar.MONTH returns it, so it can be compared directly with
     * monthWheel's index in getTime.
     */
    private int currentMonth;
    private int currentDay;

    private OnTimeSelectListener timeSelectListener;

    /**
     * The pattern matches the strings getTime builds, and handleBack parses them with it.
     */
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static final int MIN_YEAR = 1900;

    public PickerDatePage(Context context) {
        super(context);
        this.context = context;
        initView();
        initCurrentDate();
    }

    private Context context;

    private void initCurrentDate() {

        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(System.currentTimeMillis());

        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        // The year wheel built in setPicker therefore ends at the current year.
        endYear = currentYear;
    }

    private void initView() {
        // The translucent backdrop is the page itself; its clicks go to clickListener, which
        // closes the page.
        setBackgroundColor(0x60000000);
        setOnClickListener(clickListener);

        LayoutParams lp = null;

        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

        container = new FrameLayout(context);
        container.setOnClickListener(clickListener);

        addView(container, lp);

        container.setBackgroundColor(0xFFFFFFFF);

        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // This replaces the BOTTOM gravity given in the constructor, so the wheel row is centered
        // horizontally in the panel.
        lp.gravity = Gravity.CENTER_HORIZONTAL;

        LinearLayout pickers = new LinearLayout(context);
        container.addView(pickers, lp);

        pickers.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams linear_lp = null;

        linear_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // With equal weights, the three wheels share any spare width evenly.
        linear_lp.weight = 1.0f;//设置比重

        yearWheel = new WheelView(context);
        pickers.addView(yearWheel,linear_lp);
        // The year text is pushed right and the day text left, so all three sit close to the
        // middle wheel.
        yearWheel.setGravity(Gravity.RIGHT);

        linear_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        linear_lp.weight = 1.0f;

        monthWheel = new WheelView(context);
        pickers.addView(monthWheel,linear_lp);

        linear_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        linear_lp.weight = 1.0f;

        dayWheel = new WheelView(context);
        pickers.addView(dayWheel,linear_lp);
        dayWheel.setGravity(Gravity.LEFT);
    }

    /**
     * Takes a one-based month and a full year, which must lie between startYear and endYear, and
     * turns them into wheel indexes. It also installs the listeners that keep the day range valid.
     */
    public void setPicker(int year,int month,int day){
        String[] longMonths = {"1", "3", "5", "7", "8", "10", "12"};
        String[] shortMonths = {"4", "6", "9", "11"};
        // The month is compared as a String, since these lists hold strings, so
        // String.valueOf(month) is used for each lookup.
        final List longList = Arrays.asList(longMonths);
        final List shortList = Arrays.asList(shortMonths);
        yearWheel.setAdapter(new NumericWheelAdapter(startYear,endYear, ChangeLanguageHelper.getString(R.string.pickerdatepage_year)));
        // For example, year 1990 becomes index 90.
        yearWheel.setCurrentItem(year - startYear);

        monthWheel.setAdapter(new NumericWheelAdapter(1, 12, ChangeLanguageHelper.getString(R.string.pickerdatepage_month)));
        monthWheel.setCurrentItem(month - 1);

        // 判断大小月及是否闰年,用来确定"日"的数据
        if (longList.contains(String.valueOf(month))) {
            dayWheel.setAdapter(new NumericWheelAdapter(1, 31, ChangeLanguageHelper.getString(R.string.pickerdatepage_day)));
        } else if (shortList.contains(String.valueOf(month))) {
            dayWheel.setAdapter(new NumericWheelAdapter(1, 30, ChangeLanguageHelper.getString(R.string.pickerdatepage_day)));
        } else {
            // This is the Gregorian leap rule: 1900 is divisible by 100 but not by 400, so it gets
            // 28 days, while 2000 is divisible by 400 and gets 29.
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                dayWheel.setAdapter(new NumericWheelAdapter(1, 29, ChangeLanguageHelper.getString(R.string.pickerdatepage_day)));
            else
                dayWheel.setAdapter(new NumericWheelAdapter(1, 28, ChangeLanguageHelper.getString(R.string.pickerdatepage_day)));
        }

        dayWheel.setCurrentItem(day - 1);

        // A year change matters only for February; the day range is rebuilt for the currently
        // selected month using the new year.
        OnItemSelectedListener wheelListener_year = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                int year_num = index + startYear;
                // The short-month branch leaves this at its default of 30, which is why it starts
                // there.
                int maxItem = 30;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (longList.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 31, ChangeLanguageHelper.getString(R.string.pickerdatepage_day)));
                    maxItem = 31;
                } else if (shortList.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 30, ChangeLanguageHelper.getString(R.string.pickerdatepage_day)));
                } else {
                    if ((year_num % 4 == 0 && year_num % 100 != 0)
                            || year_num % 400 == 0) {
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 29, ChangeLanguageHelper.getString(R.string.pickerdatepage_day)));
                        maxItem = 29;
                    } else {
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 28, ChangeLanguageHelper.getString(R.string.pickerdatepage_day)));
                        maxItem = 28;
                    }
                }
                // This clamps the day when the new range is shorter. For example, the 29th (index
                // 28) in a leap-year February drops to index 27 when a non-leap year is chosen.
                if(dayWheel.getCurrentItem() > maxItem - 1){
                    dayWheel.setCurrentItem(maxItem - 1);
                }
            }
        };
        // This mirrors the year listener, using the new month and the year taken from the year
        // wheel.
        OnItemSelectedListener wheelListener_month = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                int month_num = index + 1;
                int maxItem = 30;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (longList.contains(String.valueOf(month_num))) {
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 31, ChangeLanguageHelper.getString(R.string.pickerdatepage_day)));
                    maxItem = 31;
                } else if (shortList.contains(String.valueOf(month_num))) {
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 30, ChangeLanguageHelper.getString(R.string.pickerdatepage_day)));
                } else {
                    if (((yearWheel.getCurrentItem() + startYear) % 4 == 0 && (yearWheel.getCurrentItem() + startYear) % 100 != 0)
                            || (yearWheel.getCurrentItem() + startYear) % 400 == 0) {
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 29, ChangeLanguageHelper.getString(R.string.pickerdatepage_day)));
                        maxItem = 29;
                    } else {
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 28, ChangeLanguageHelper.getString(R.string.pickerdatepage_day)));
                        maxItem = 28;
                    }
                }
                if(dayWheel.getCurrentItem() > maxItem - 1){
                    dayWheel.setCurrentItem(maxItem - 1);
                }
            }
        };

        yearWheel.setOnItemSelectedListener(wheelListener_year);
        monthWheel.setOnItemSelectedListener(wheelListener_month);

        dayWheel.setCustomTextSizeEnable(true);
        monthWheel.setCustomTextSizeEnable(true);
        yearWheel.setCustomTextSizeEnable(true);

        dayWheel.setTextSize(20);
        monthWheel.setTextSize(20);
        yearWheel.setTextSize(20);
    }

    public void setCyclic(boolean isCyclic) {
        // All three wheels always share the same cyclic setting.
        yearWheel.setCyclic(isCyclic);
        monthWheel.setCyclic(isCyclic);
        dayWheel.setCyclic(isCyclic);
    }

    //滚轮当前位置加上起始值得到所选日期
    public String getTime() {
        StringBuilder sb = new StringBuilder();
        //选择的日期晚于今天时按今天的日期
        if (yearWheel.getCurrentItem() + startYear == currentYear){
            if( monthWheel.getCurrentItem() > currentMonth || (monthWheel.getCurrentItem() == currentMonth && dayWheel.getCurrentItem() + 1 > currentDay)){
                sb.append(currentYear).append("-").append(currentMonth+1).append("-").append(currentDay).append(" ");
            }
            else{
                sb.append(yearWheel.getCurrentItem() + startYear).append("-").append(monthWheel.getCurrentItem() + 1).append("-").append(dayWheel.getCurrentItem() + 1).append(" ");
            }
        }
        else{
            sb.append(yearWheel.getCurrentItem() + startYear).append("-").append(monthWheel.getCurrentItem() + 1).append("-").append(dayWheel.getCurrentItem() + 1).append(" ");
        }
        return sb.toString();
    }

    //点击弹出框之外的部分时返回
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps on the white panel are ignored here; only backdrop taps close the page.
            if(v != container){
                MainActivity.instance.onBackPressed();
            }
        }
    };
    /**
     * 设置选中时间回调
     *
     */
    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }

    @Override
    public boolean handleBack() {
        // The date is delivered only on back, and only when a listener is set.
        if(timeSelectListener != null){
            try
            {
                // DateFormat.parse(String) does not have to consume the whole text, so the
                // trailing space is accepted; MM also accepts one-digit months.
                Date date = dateFormat.parse(getTime());
                timeSelectListener.onTimeSelect(date);
            }
            catch (ParseException e)
            {
                // On a parse failure, only the stack trace is printed and the listener is not
                // called.
                e.printStackTrace();
            }
        }
        return false;
    }
}
