/*
 * Shows a settings page with three language rows (automatic, Chinese and English) and marks the
 * row whose label text equals the language string passed in. Tapping an unselected row stores the
 * choice through ChangeLanguageHelper by index 0, 1 or 2. The same tap refreshes the language
 * field, posts an AppEvent.ChangeLanguage on the default EventBus and rebuilds every view so that
 * the labels are read again. playExitAnimation is the method that builds the view tree, both in
 * the constructor and after each change. On back, handleBack hands the current language string to
 * the callback and then defers to tryStartExit.
 */
package cn.garmevio.pageSetting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.event.AppEvent;
import cn.garmevio.jane.page.base.SimpleAnimFrameLayoutPage;
import cn.garmevio.jane.util.Utils;

import org.greenrobot.eventbus.EventBus;

/**
 * 更改语言选择页面
 */
@SuppressLint("ViewConstructor")
public class ChangeLanguagePage extends SimpleAnimFrameLayoutPage {
    /**
     * Kept for loading the default background; the child views are created with getContext().
     */
    private Context context;

    private ImageView backButton;
    private RelativeLayout autoRow, chineseRow, englishRow;
    private ImageView autoCheck, chineseCheck, englishCheck;

    private ChangeLanguageCallBack callback;

    /**
     * Label text of the selected row. It is compared with ChangeLanguageHelper.getString results
     * to choose which check mark shows, and it is replaced after each change.
     */
    private String language;


    /**
     * Receives the language string in force when the user goes back.
     */
    public interface ChangeLanguageCallBack {

        void onLanguageChanged(String language);

    }

    public ChangeLanguagePage(Context context, String language, ChangeLanguageCallBack callback) {
        super(context);
        this.context = context;
        this.language = language;
        this.callback = callback;
        // clickListener is already assigned at this point, because Java runs field initializers
        // after super() returns and before the rest of the constructor body.
        playExitAnimation();
    }

    private void playExitAnimation() {
        // Builds the page from scratch. Callers that rebuild must first remove the old views, as
        // the click handler does with removeAllViews.
        BitmapDrawable d = new BitmapDrawable(Utils.loadDefaultBackground(this.context));
        this.setBackgroundDrawable(d);

        FrameLayout.LayoutParams params;
        LinearLayout.LayoutParams params2;
        RelativeLayout.LayoutParams params3;

        //顶栏
        int topbarHeight = Utils.scaleDimension(90);
        {
            // The top bar is 90 scaled units high with a translucent black background; the list
            // below is offset by this height.
            params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, topbarHeight);
            params.gravity = Gravity.TOP;
            FrameLayout topbar = new FrameLayout(getContext());
            this.addView(topbar, params);
            topbar.setBackgroundColor(0x33000000);

            //左侧返回键
            {
                params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.LEFT;
                backButton = new ImageView(getContext());
                topbar.addView(backButton, params);
                backButton.setImageDrawable(Utils.createStateDrawable(getContext(), R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over));
                backButton.setOnClickListener(clickListener);
            }

            //中间显示标题
            {
                params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                TextView topBarTitle = new TextView(getContext());
                topbar.addView(topBarTitle, params);
                topBarTitle.setTextSize(17);
                topBarTitle.setTextColor(0xffffffff);
                topBarTitle.setText(R.string.changelanguagepage_language);
            }
        }

        //自动，中文，英文选择
        {
            params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // For example, the list starts at 90 plus 35 scaled units, leaving a gap of 35 scaled
            // units under the top bar.
            params.topMargin = topbarHeight + Utils.scaleDimension(35);
            LinearLayout linearLayout = new LinearLayout(getContext());
            this.addView(linearLayout, params);
            linearLayout.setBackgroundColor(0xffffffff);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            //自动这一行
            {
                // Each row is 88 scaled units high and inset 60 from the left; the same values
                // repeat for all three rows.
                int itemHeight = Utils.scaleDimension(88);
                int itemMarginLeft = Utils.scaleDimension(60);

                params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
                params2.leftMargin = itemMarginLeft;
                autoRow = new RelativeLayout(getContext());
                linearLayout.addView(autoRow, params2);
                autoRow.setOnClickListener(clickListener);

                params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params3.addRule(RelativeLayout.CENTER_VERTICAL);
                TextView autoText = new TextView(getContext());
                autoRow.addView(autoText, params3);
                autoText.setText(R.string.changelanguagepage_auto);
                autoText.setTextColor(0xff57484b);
                autoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

                params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // The check mark sits 30 scaled units in from the row's right edge and is
                // vertically centered.
                params3.rightMargin = Utils.scaleDimension(30);
                params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params3.addRule(RelativeLayout.CENTER_VERTICAL);
                autoCheck = new ImageView(getContext());
                autoRow.addView(autoCheck, params3);
                autoCheck.setImageResource(R.drawable.userinfo_area_edit_ok);
                autoCheck.setVisibility(View.GONE);
                // Only the row whose label matches language shows its check; if no label matches,
                // no check is shown.
                if(language.equals(ChangeLanguageHelper.getString(R.string.changelanguagepage_auto)))autoCheck.setVisibility(View.VISIBLE);

                // A one-pixel divider runs along the row's bottom edge; the English row, being
                // last, gets none.
                params3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
                params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                View line = new View(getContext());
                autoRow.addView(line, params3);
                line.setBackgroundColor(0xffc2cbc3);
            }

            //中文这一行
            {
                int itemHeight = Utils.scaleDimension(88);
                int itemMarginLeft = Utils.scaleDimension(60);

                params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
                params2.leftMargin = itemMarginLeft;
                chineseRow = new RelativeLayout(getContext());
                linearLayout.addView(chineseRow, params2);
                chineseRow.setOnClickListener(clickListener);

                params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params3.addRule(RelativeLayout.CENTER_VERTICAL);
                TextView chineseText = new TextView(getContext());
                chineseRow.addView(chineseText, params3);
                chineseText.setText(R.string.changelanguagepage_chinese);
                chineseText.setTextColor(0xff57484b);
                chineseText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

                params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params3.rightMargin = Utils.scaleDimension(30);
                params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params3.addRule(RelativeLayout.CENTER_VERTICAL);
                chineseCheck = new ImageView(getContext());
                chineseRow.addView(chineseCheck, params3);
                chineseCheck.setImageResource(R.drawable.userinfo_area_edit_ok);
                chineseCheck.setVisibility(View.GONE);
                if(language.equals(ChangeLanguageHelper.getString(R.string.changelanguagepage_chinese)))chineseCheck.setVisibility(View.VISIBLE);

                params3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
                params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                View line = new View(getContext());
                chineseRow.addView(line, params3);
                line.setBackgroundColor(0xffc2cbc3);
            }

            //英文这一行
            {
                int itemHeight = Utils.scaleDimension(88);
                int itemMarginLeft = Utils.scaleDimension(60);

                params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
                params2.leftMargin = itemMarginLeft;
                englishRow = new RelativeLayout(getContext());
                linearLayout.addView(englishRow, params2);
                englishRow.setOnClickListener(clickListener);

                params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params3.addRule(RelativeLayout.CENTER_VERTICAL);
                TextView englishText = new TextView(getContext());
                englishRow.addView(englishText, params3);
                englishText.setText(R.string.changelanguagepage_english);
                englishText.setTextColor(0xff57484b);
                englishText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

                params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params3.rightMargin = Utils.scaleDimension(30);
                params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params3.addRule(RelativeLayout.CENTER_VERTICAL);
                englishCheck = new ImageView(getContext());
                englishRow.addView(englishCheck, params3);
                englishCheck.setImageResource(R.drawable.userinfo_area_edit_ok);
                englishCheck.setVisibility(View.GONE);
                if(language.equals(ChangeLanguageHelper.getString(R.string.changelanguagepage_english)))englishCheck.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * NoDoubleClickListener filters repeated taps. The tapped view is matched by identity against
     * the stored back button and rows.
     */
    private View.OnClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View btn) {
            if (btn == backButton) {
                // The back button goes through the activity's back handling, which reaches
                // handleBack below.
                MainActivity.instance.onBackPressed();
            } else if (btn == autoRow) {
                // A tap on the row that is already selected does nothing, so no event is posted
                // and the page is not rebuilt.
                if(!language.equals(ChangeLanguageHelper.getString(R.string.changelanguagepage_auto))){
                    autoCheck.setVisibility(View.VISIBLE);
                    chineseCheck.setVisibility(View.GONE);
                    englishCheck.setVisibility(View.GONE);

                    // Index 0 is used for the automatic row here, 1 for Chinese and 2 for English,
                    // per the branches below.
                    ChangeLanguageHelper.setLanguage(0);
                    // Read after setLanguage, so it takes whatever ChangeLanguageHelper returns
                    // under the new setting. This is the same lookup the rebuilt rows compare
                    // against.
                    language = ChangeLanguageHelper.getString(R.string.changelanguagepage_auto);
                    EventBus.getDefault().post(new AppEvent.ChangeLanguage());
                    // Drops the whole tree, including the check marks just set, and rebuilds it so
                    // that all texts and check marks are looked up again.
                    removeAllViews();
                    playExitAnimation();
                }
            } else if (btn == chineseRow) {
                if(!language.equals(ChangeLanguageHelper.getString(R.string.changelanguagepage_chinese))){
                    autoCheck.setVisibility(View.GONE);
                    chineseCheck.setVisibility(View.VISIBLE);
                    englishCheck.setVisibility(View.GONE);

                    // Same steps as the automatic branch, with index 1.
                    ChangeLanguageHelper.setLanguage(1);
                    language = ChangeLanguageHelper.getString(R.string.changelanguagepage_chinese);
                    EventBus.getDefault().post(new AppEvent.ChangeLanguage());
                    removeAllViews();
                    playExitAnimation();
                }
            } else if (btn == englishRow) {
                if(!language.equals(ChangeLanguageHelper.getString(R.string.changelanguagepage_english))){
                    autoCheck.setVisibility(View.GONE);
                    chineseCheck.setVisibility(View.GONE);
                    englishCheck.setVisibility(View.VISIBLE);

                    // Same steps as the automatic branch, with index 2.
                    ChangeLanguageHelper.setLanguage(2);
                    language = ChangeLanguageHelper.getString(R.string.changelanguagepage_english);
                    EventBus.getDefault().post(new AppEvent.ChangeLanguage());
                    removeAllViews();
                    playExitAnimation();
                }
            }
        }
    };

    @Override
    public boolean handleBack() {
        // The callback is optional; when present, it gets the current language on every back,
        // whether or not it changed.
        if(callback != null) {
            callback.onLanguageChanged(language);
        }
        // The exit itself is left to the superclass's tryStartExit, and its result is returned.
        return tryStartExit();
    }
}
