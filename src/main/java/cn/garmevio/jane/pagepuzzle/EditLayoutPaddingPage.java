/*
 * Builds a bottom panel with three seek bars that adjust a puzzle layout's outer padding, inner
 * padding and corner roundness, and reports each change to a registered OnParameChangedListener.
 * The constructor builds the views and slides the page in. The owner then calls
 * setCurrentParameter with fractional values, which the bars show as progress from 0 to 100.
 * Dragging a bar sends its raw progress with a CHANGEDMode naming that bar, and releasing it
 * records a statistics click. Tapping outside the panel or on the back bar asks the activity to go
 * back and then calls onEditFinished; handleBack plays an exit animation before letting the close
 * go ahead, and onClose recycles the bitmap given to the constructor.
 */
package cn.garmevio.jane.pagepuzzle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.pagepuzzle.constant.PuzzleConstant;
import cn.garmevio.jane.util.AnimUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.TongJi;

public class EditLayoutPaddingPage extends RelativeLayout implements IPage {

    private LinearLayout panel;
    private RelativeLayout backBar;
    private SeekBar outerPaddingBar;
    private SeekBar innerPaddingBar;
    private SeekBar radianBar;
    private TextView outerPaddingText;
    private TextView innerPaddingText;
    private TextView radianText;
    private Bitmap bitmap;
    private Context context;
    /**
     * Set to true only once the exit animation has finished; until then handleBack keeps consuming
     * back presses.
     */
    private boolean exiting = false;
    /**
     * A value of 1 disables the inner padding row in initViews, and setCurrentParameter shows the
     * inner value only when this is greater than 1.
     */
    private int layoutType;

    /**
     * Last values from setCurrentParameter, kept as fractions that the bars show multiplied by
     * 100; they still hold 0 while initViews runs from the constructor.
     */
    private float outerPadding;
    private float innerPadding;
    private float radian;

    /**
     * Stays null until setOnParameChangedListener is called; while it is null, the slider
     * callbacks neither report changes nor update their labels.
     */
    private OnParameChangedListener paramListener;

    /**
     * onParameChanged carries which bar moved and its progress as a float from 0 to 100;
     * onEditFinished follows a tap on the page background or the back bar.
     */
    public interface OnParameChangedListener{
        void onParameChanged(PuzzleConstant.CHANGEDMode mode, float parames);

        void onEditFinished();
    }

    public void setOnParameChangedListener(OnParameChangedListener listener){
        this.paramListener = listener;
    }


    /**
     * Order matters: context and layoutType must be stored before initViews, which reads both, and
     * the entry animation starts only after the views exist. The screen-view statistics event is
     * recorded once for each page built.
     */
    public EditLayoutPaddingPage(Context context, Bitmap bitmap,int layoutType) {
        super(context);
        this.bitmap = bitmap;
        this.context = context;
        TongJi.godpolicy.trackScreenView(R.string.拼图_编辑页_边框菜单,EditLayoutPaddingPage.this.context);
        this.layoutType = layoutType;
        initViews();
        AnimUtils.translateViewIfIdle(this, 0, 0, 1, 0, 500, null);
    }

    /**
     * Scales each fraction by 100 and truncates it, so 0.257 gives progress 25 and label "25".
     * This must run after the constructor, because it uses the bars built there. Android's SeekBar
     * also calls its change listener when progress is set in code and the value changes, so a
     * registered listener hears these values back as progress.
     */
    public void setCurrentParameter(float outerPadding,float innerPadding,float radian){
       this.outerPadding = outerPadding;
        this.innerPadding = innerPadding;
        this.radian = radian;
        outerPaddingBar.setProgress((int) (this.outerPadding * 100f));
        outerPaddingText.setText(""+ (int) (this.outerPadding * 100f));

        // Layout types of 1 or less show the inner bar and label at 0, matching the disabled inner
        // row that initViews builds for type 1.
        if(this.layoutType > 1) {
            innerPaddingBar.setProgress((int) (this.innerPadding * 100f));
            innerPaddingText.setText("" + (int) (this.innerPadding * 100f));
        }
        else {
            innerPaddingBar.setProgress(0);
            innerPaddingText.setText("0");
        }

        radianBar.setProgress((int) (this.radian * 100f));
        radianText.setText("" + (int) (this.radian * 100f));
    }



    @Override
    public void onRestore() {

    }

    /**
     * This page fills its parent, and a panel anchored to the bottom holds a back bar above a
     * column of three rows of the same shape (inner padding, outer padding, roundness). Each row
     * is an icon followed by a seek bar with a value label laid over the bar's right end.
     */
    private void initViews() {
        // Tapping the page area outside the panel closes the page through the same listener as the
        // back bar.
        setOnClickListener(backClickListener);
        panel = new LinearLayout(context);
        panel.setBackgroundColor(0xff705e63);
        // The height 346 equals the back bar's 70 plus the three rows with their margins,
        // 15+56+30, 56+30 and 56+33, so the content fills the panel exactly; changing any row
        // height or margin means changing this too.
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                Utils.toRealPixel(346));
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        panel.setOrientation(LinearLayout.VERTICAL);
        // Setting a null click listener still makes the view clickable, so taps on the panel are
        // consumed here instead of falling through to the page's closing listener; the rows below
        // do the same.
        panel.setOnClickListener(null);
        addView(panel, relativeLayoutParams);

        backBar = new RelativeLayout(context);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                Utils.toRealPixel(70));
        backBar.setOnClickListener(backClickListener);
        panel.addView(backBar, layout);
        ImageView title = new ImageView(getContext());
        title.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        title.setImageResource(R.drawable.exit_back_down);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        backBar.addView(title, param);

        LinearLayout panelMain = new LinearLayout(context);
        panelMain.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams mainDialogParam = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        panelMain.setOnClickListener(null);
        panel.addView(panelMain, mainDialogParam);

        // inner padding row, dimmed and disabled for a single-picture layout
        LinearLayout innerPanel = new LinearLayout(context);
        LinearLayout.LayoutParams innerParam = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                Utils.toRealPixel(56));
        innerParam.setMargins(Utils.toRealPixel(64), Utils.toRealPixel(15), 0, Utils.toRealPixel(30));
        innerPanel.setVerticalGravity(Gravity.CENTER_VERTICAL);
        if(layoutType == 1)
            innerPanel.setAlpha(0.2f);

        innerPanel.setOnClickListener(null);
        panelMain.addView(innerPanel, innerParam);

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.icon_layout_padding_inside);
        LinearLayout.LayoutParams innerParam2 = new LinearLayout.LayoutParams(Utils.toRealPixel(36), Utils.toRealPixel(36));
        innerParam2.setMargins(0, Utils.toRealPixel(10), 0, Utils.toRealPixel(10));
        innerPanel.addView(imageView, innerParam2);

        RelativeLayout seekPanel = new RelativeLayout(context);
        // Weight 1 lets the seek panel take the row width that is left after the icon.
        LinearLayout.LayoutParams layoutSeekPanel = new LinearLayout.LayoutParams(Utils.toRealPixel(56),
                RelativeLayout.LayoutParams.WRAP_CONTENT, 1);
        innerPanel.addView(seekPanel, layoutSeekPanel);


        RelativeLayout.LayoutParams seekParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        seekParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        innerPaddingBar = new SeekBar(getContext());
        innerPaddingBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style2));
        innerPaddingBar.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb_selector_padding));
        innerPaddingBar.setMax(100);
        // The right padding of 122 equals the label's width of 112 plus its right margin of 10, so
        // the track ends where the label begins; all three bars use the same padding.
        innerPaddingBar.setPadding(Utils.toRealPixel(52), Utils.toRealPixel(10), Utils.toRealPixel(122), Utils.toRealPixel(10));
        // For a single-picture layout the bar is disabled and gets no listener, so it never
        // reports IN_PADDING.
        if(layoutType == 1)
            innerPaddingBar.setEnabled(false);
        else {
            // innerPadding is still 0 at this point, so the bar starts empty until
            // setCurrentParameter runs.
            innerPaddingBar.setProgress((int)innerPadding);
            innerPaddingBar.setOnSeekBarChangeListener(innerSeekListener);
        }
        seekPanel.addView(innerPaddingBar, seekParam);

        innerPaddingText = new TextView(context);
        innerPaddingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        innerPaddingText.setTextColor(0x66ffffff);
        innerPaddingText.setGravity(Gravity.CENTER);
        // The label is 112 scaled pixels wide and as tall as the seek panel, pinned to its right
        // edge over the padded-off end of the bar.
        RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(Utils.toRealPixel(112),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        textParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        textParam.addRule(RelativeLayout.START_OF);
        textParam.rightMargin = Utils.toRealPixel(10);
        seekPanel.addView(innerPaddingText, textParam);


        // The outer padding row has the same structure as the inner row, but no top margin, and it
        // is always enabled.
        LinearLayout outerPanel = new LinearLayout(context);
        outerPanel.setOnClickListener(null);
        LinearLayout.LayoutParams outerParam = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                Utils.toRealPixel(56));
        outerParam.setMargins(Utils.toRealPixel(64), 0, 0, Utils.toRealPixel(30));
        outerPanel.setVerticalGravity(Gravity.CENTER_VERTICAL);
        panelMain.addView(outerPanel, outerParam);

        ImageView imageView2 = new ImageView(context);
        imageView2.setImageResource(R.drawable.icon_layout_padding_outer);
        LinearLayout.LayoutParams outerParam2 = new LinearLayout.LayoutParams(Utils.toRealPixel(36), Utils.toRealPixel(36));
        outerParam2.setMargins(0, Utils.toRealPixel(10), 0, Utils.toRealPixel(10));
        outerPanel.addView(imageView2, outerParam2);

        RelativeLayout seekPanel2 = new RelativeLayout(context);
        LinearLayout.LayoutParams layoutSeekPanel2 = new LinearLayout.LayoutParams(Utils.toRealPixel(56),
                RelativeLayout.LayoutParams.WRAP_CONTENT, 1);
        outerPanel.addView(seekPanel2, layoutSeekPanel2);


        RelativeLayout.LayoutParams seekParam2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        seekParam2.addRule(RelativeLayout.CENTER_IN_PARENT);
        outerPaddingBar = new SeekBar(getContext());
        outerPaddingBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style2));
        outerPaddingBar.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb_selector_padding));
        outerPaddingBar.setMax(100);
        outerPaddingBar.setProgress((int)outerPadding);
        outerPaddingBar.setPadding(Utils.toRealPixel(52), Utils.toRealPixel(10), Utils.toRealPixel(122), Utils.toRealPixel(10));
        outerPaddingBar.setOnSeekBarChangeListener(outerSeekListener);
        seekPanel2.addView(outerPaddingBar, seekParam2);

        outerPaddingText = new TextView(context);
        outerPaddingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        outerPaddingText.setTextColor(0x66ffffff);
        outerPaddingText.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams textParam2 = new RelativeLayout.LayoutParams(Utils.toRealPixel(112),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        textParam2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        textParam2.addRule(RelativeLayout.START_OF);
        textParam2.rightMargin = Utils.toRealPixel(10);
        seekPanel2.addView(outerPaddingText, textParam2);


        // The roundness row comes last in the column, with a bottom margin of 33 instead of 30.
        LinearLayout radianPanel = new LinearLayout(context);
        radianPanel.setOnClickListener(null);
        LinearLayout.LayoutParams radianParam = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                Utils.toRealPixel(56));
        radianParam.setMargins(Utils.toRealPixel(64), 0, 0, Utils.toRealPixel(33));
        radianPanel.setVerticalGravity(Gravity.CENTER_VERTICAL);
        panelMain.addView(radianPanel, radianParam);

        ImageView imageView3 = new ImageView(context);
        imageView3.setImageResource(R.drawable.icon_layout_radian);
        LinearLayout.LayoutParams radParam2 = new LinearLayout.LayoutParams(Utils.toRealPixel(36), Utils.toRealPixel(36));
        radParam2.setMargins(0, Utils.toRealPixel(10), 0, Utils.toRealPixel(10));
        radianPanel.addView(imageView3, radParam2);

        RelativeLayout seekPanel3 = new RelativeLayout(context);
        LinearLayout.LayoutParams layoutSeekPanel3 = new LinearLayout.LayoutParams(Utils.toRealPixel(56),
                RelativeLayout.LayoutParams.WRAP_CONTENT, 1);
        radianPanel.addView(seekPanel3, layoutSeekPanel3);


        RelativeLayout.LayoutParams seekParam3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        seekParam3.addRule(RelativeLayout.CENTER_IN_PARENT);
        radianBar = new SeekBar(getContext());
        radianBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style2));
        radianBar.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb_selector_padding));
        radianBar.setMax(100);
        radianBar.setProgress((int)radian);
        radianBar.setPadding(Utils.toRealPixel(52), Utils.toRealPixel(10), Utils.toRealPixel(122), Utils.toRealPixel(10));
        radianBar.setOnSeekBarChangeListener(radianSeekListener);
        seekPanel3.addView(radianBar, seekParam3);

        radianText = new TextView(context);
        radianText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        radianText.setTextColor(0x66ffffff);
        radianText.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams textParam3 = new RelativeLayout.LayoutParams(Utils.toRealPixel(112),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        textParam3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        textParam3.addRule(RelativeLayout.START_OF);
        textParam3.rightMargin = Utils.toRealPixel(10);
        seekPanel3.addView(radianText, textParam3);
    }

    /**
     * Shared by the page background and the back bar; both branches make the same back request, so
     * which view was tapped does not change the outcome.
     */
    private View.OnClickListener backClickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            if (v == backBar) {
                MainActivity.instance.onBackPressed();
            } else
                MainActivity.instance.onBackPressed();

            // Runs after the back request returns and is skipped when no listener is registered.
            if (EditLayoutPaddingPage.this.paramListener != null)
                EditLayoutPaddingPage.this.paramListener.onEditFinished();
        }
    };


    @Override
    public void onClose() {
        // The page owns the bitmap passed to its constructor; the isRecycled check keeps a
        // repeated close from recycling it a second time.
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
    }

    @Override
    public boolean handleBack() {
        // first back press plays the exit animation, which then closes the page
        if (!exiting) {
            // The arguments 0, 0, 0, 1 reverse the constructor's 0, 0, 1, 0 entry animation. When
            // it ends, exiting is set before the second back request, so that request reaches the
            // final return with false.
            AnimUtils.translateViewIfIdle(this, 0, 0, 0, 1, 500, new AnimUtils.AnimEndCallBack() {
                @Override
                public void onAnimationEnd2(Animation animation) {
                    exiting = true;
                    MainActivity.instance.onBackPressed();
                }
            });
        }
        // Returns true while the exit animation is pending, which consumes the press; once exiting
        // is true it returns false and leaves the back press to the caller.
        return !exiting;
    }

    @Override
    public boolean onActivityStarted() {
        // None of the activity lifecycle, result or key callbacks below are handled here; each
        // returns false and does not consume the event.
        return false;
    }

    @Override
    public boolean onActivityResumed() {
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        return false;
    }

    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int i, int i1, Intent intent) {
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }


    /**
     * Forwards outer padding progress as a float; for example, progress 40 sends 40.0 with
     * OUT_PADDING and sets the label to "40". It fires for both user drags and setProgress calls
     * made in code.
     */
    private SeekBar.OnSeekBarChangeListener outerSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            if (EditLayoutPaddingPage.this.paramListener != null)
            {
                EditLayoutPaddingPage.this.paramListener.onParameChanged(PuzzleConstant.CHANGEDMode.OUT_PADDING, (float)progress);
                EditLayoutPaddingPage.this.outerPaddingText.setText(progress + "");
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        // Records one statistics click for each finished drag rather than for each progress step,
        // whether or not a listener is set.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_点击边框_点击边框_边距,context);
        }
    };

    /**
     * Follows the same pattern as the outer listener, using IN_PADDING; it is attached only when
     * layoutType is not 1.
     */
    private SeekBar.OnSeekBarChangeListener innerSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            if (EditLayoutPaddingPage.this.paramListener != null)
            {
                EditLayoutPaddingPage.this.paramListener.onParameChanged(PuzzleConstant.CHANGEDMode.IN_PADDING, (float)progress);
                EditLayoutPaddingPage.this.innerPaddingText.setText(progress +"");
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_点击边框_点击边框_间距,context);
        }
    };

    /**
     * Follows the same pattern for the roundness bar, reporting RADIAN and updating radianText.
     */
    private SeekBar.OnSeekBarChangeListener radianSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            if (EditLayoutPaddingPage.this.paramListener != null)
            {
                EditLayoutPaddingPage.this.paramListener.onParameChanged(PuzzleConstant.CHANGEDMode.RADIAN, (float)progress);
                EditLayoutPaddingPage.this.radianText.setText(progress + "");
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_点击边框_点击边框_圆度, context);
        }
    };
}
