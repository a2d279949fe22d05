/*
 * Builds in code a filter-editing panel for the page framework. A bottom strip Utils.scalePx(110)
 * tall holds, in the same space, a filter bar (back button plus horizontal RecyclerView) and a
 * hidden slide bar (strength SeekBar, slide-all button with its loading image, and a back button);
 * a change-all button, its loading image and a tip image sit at the right. The constructor runs
 * initResources and then initViews, which creates topContainer before calling initFilterBar and
 * initSlideBar, since both add their bars into it. The four clickable images share one click
 * listener and the SeekBar uses one change listener, both held in fields. getButtonResByName lets
 * callers fetch a category's drawable triple by its display name.
 */
package cn.garmevio.jane.pagepuzzle.photofilter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.TimerFactory;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.puzzleVideo.clipVideo.PvwView;

public class PicFilterEditPage extends RelativeLayout implements IPage {

    private Context context;
    private RelativeLayout topContainer;
    private RelativeLayout filterBar;
    private LinearLayout slideBar;
    private ImageView backButton;
    private ImageView slideAllButton;
    private ImageView slideAllLoadingView;
    private ImageView alphaBackButton;
    private ImageView changeAllButton;
    private ImageView changeAllLoadingView;
    private ImageView changeAllTipsView;
    private RecyclerView filterRecycler;
    private SeekBar strengthSeekBar;
    private FrameLayout slideButtonContainer;
    private FrameLayout rightButtonContainer;

    private PvwView.CustomLinearLayoutManager filterLayoutManager;
    private FilterChooseAdapter filterAdapter;
    protected TimerFactory timerFactory;

    /**
     * Each triple holds three drawable ids: index 0 is the base background and 1 and 2 are hover
     * variants. PicFilterUtils keeps the same six triples, and PicFilterItemView uses entry 0 as
     * the background and 1 or 2 as the normal and selected images.
     */
    public int[] blackWhiteButtonRes, personalityButtonRes,
            landscapeButtonRes, portraitButtonRes, foodButtonRes, originalButtonRes;

    /**
     * Field initializers, including clickListener and seekBarListener, run after super(context)
     * and before this body, so both listeners already exist when initViews attaches them.
     * initResources runs first so the drawable arrays are filled before any view is built.
     */
    public PicFilterEditPage(Context context) {
        super(context);
        this.context = context;
        initResources();
        initViews();
    }

    /**
     * Each call allocates fresh arrays and a new TimerFactory, replacing whatever the public
     * fields held before.
     */
    public void initResources(){
        originalButtonRes = new int[]{
                R.drawable.choose_effect_button_bg_o,
                R.drawable.choose_effect_button_o_all_hover,
                R.drawable.choose_effect_button_o_hover};

        personalityButtonRes = new int[]{
                R.drawable.choose_effect_button_bg_g,
                R.drawable.choose_effect_button_bg_g_a_hover,
                R.drawable.choose_effect_button_bg_g_hover};

        landscapeButtonRes = new int[]{
                R.drawable.choose_effect_button_bg_f,
                R.drawable.choose_effect_button_bg_f_a_hover,
                R.drawable.choose_effect_button_bg_f_hover};


        portraitButtonRes = new int[]{
                R.drawable.choose_effect_button_bg_r,
                R.drawable.choose_effect_button_bg_r_a_hover,
                R.drawable.choose_effect_button_bg_r_hover};


        foodButtonRes = new int[]{
                R.drawable.choose_effect_button_bg_m,
                R.drawable.choose_effect_button_bg_m_a_hover,
                R.drawable.choose_effect_button_bg_m_hover};


        blackWhiteButtonRes = new int[]{
                R.drawable.choose_effect_button_bg_w,
                R.drawable.choose_effect_button_bg_w_a_hover,
                R.drawable.choose_effect_button_bg_w_hover};

        timerFactory = new TimerFactory();
    }

    public int[] getButtonResByName(String name){
        // Matches exact strings, so a null name throws NullPointerException and any name other
        // than these six returns null. The branches cover the same categories as
        // PicFilterUtils.getThemeByIndex, tested in its index order 0 to 5.
        if(name.equals("原图")){
            return originalButtonRes;
        }
        else if(name.equals("风光")){
            return landscapeButtonRes;
        }
        else if(name.equals("人像")){
            return portraitButtonRes;
        }
        else if(name.equals("美食")){
            return foodButtonRes;
        }
        else if(name.equals("个性")){
            return personalityButtonRes;
        }
        else if(name.equals("黑白")){
            return blackWhiteButtonRes;
        }
        else {
            return null;
        }
    }

    private void initViews(){

        // filterBar and slideBar are both added to topContainer without positioning rules, so they
        // overlap. slideBar starts GONE, which leaves the filter bar showing.
        topContainer = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, Utils.scalePx(110));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(topContainer, params);

        // Unqualified LayoutParams inside this RelativeLayout subclass resolves to
        // RelativeLayout.LayoutParams, which is why addRule is available on it.
        LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

        rightButtonContainer = new FrameLayout(getContext());
        // The explicit id lets changeAllTipsView anchor itself ABOVE this container through
        // getId().
        rightButtonContainer.setId(12);
        params1.addRule(ALIGN_PARENT_RIGHT);
        params1.setMargins(0, 0, 0, Utils.scalePx(110));
        addView(rightButtonContainer, params1);

        FrameLayout.LayoutParams fmParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // changeAllButton and changeAllLoadingView are centred in one FrameLayout, so they share a
        // spot. The loading image is added later and therefore draws over the button whenever it
        // is made visible.
        changeAllButton = new ImageView(getContext());
        fmParams.gravity = Gravity.CENTER;
        changeAllButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        changeAllButton.setOnClickListener(clickListener);
        // Padding on all four sides enlarges the wrap-content view, and so its touch area, around
        // the centred image.
        changeAllButton.setPadding(Utils.scalePx(20), Utils.scalePx(20),
                Utils.scalePx(20), Utils.scalePx(20));
        rightButtonContainer.addView(changeAllButton, fmParams);

        FrameLayout.LayoutParams fmParams3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        changeAllLoadingView = new ImageView(getContext());
        changeAllLoadingView.setVisibility(GONE);
        fmParams3.gravity = Gravity.CENTER;
        changeAllLoadingView.setImageResource(R.drawable.choose_change_all_effect_button_loading_animation);
        changeAllLoadingView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        rightButtonContainer.addView(changeAllLoadingView, fmParams3);

        // Anchored to the right edge and above rightButtonContainer, with a 15-unit right margin,
        // so the tip image sits over the change-all button; it starts GONE.
        RelativeLayout.LayoutParams rlParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        rlParams.addRule(RelativeLayout.ABOVE, rightButtonContainer.getId());
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        rlParams.rightMargin = Utils.scalePx(15);

        changeAllTipsView = new ImageView(getContext());
        changeAllTipsView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        changeAllTipsView.setVisibility(GONE);
        changeAllTipsView.setImageResource(R.drawable.choose_effect_chang_all_tips);
        addView(changeAllTipsView, rlParams);

        initFilterBar();
        initSlideBar();
    }

    private void initFilterBar(){

        filterBar = new RelativeLayout(context);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, Utils.scalePx(110));
        topContainer.addView(filterBar, params);

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, Utils.scalePx(110));
        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        backButton = new ImageView(getContext());
        // The id lets filterRecycler place itself with RIGHT_OF. With MATCH_PARENT width, the recycler takes
        // whatever width remains after the back button.
        backButton.setId(1);
        backButton.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_icon_back_btn));
        backButton.setScaleType(ImageView.ScaleType.FIT_XY);
        backButton.setOnClickListener(clickListener);

        filterBar.addView(backButton, params1);

        filterRecycler = new RecyclerView(context);
        // Horizontal and not reversed, so filter items run left to right; the manager is PvwView's
        // custom LinearLayoutManager subclass.
        filterLayoutManager = new PvwView.CustomLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        filterRecycler.setLayoutManager(filterLayoutManager);
        // Overscroll effects are turned off, and disabling nested scrolling stops the recycler
        // from dispatching its scrolls to an enclosing nested-scrolling parent.
        filterRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        filterRecycler.setNestedScrollingEnabled(false);

        // A new params object is needed because the earlier one already belongs to filterBar.
        // RIGHT_OF depends on backButton's id having been set above.
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.scalePx(110));
        params.addRule(RelativeLayout.RIGHT_OF, backButton.getId());
        filterBar.addView(filterRecycler, params);

        filterRecycler.setAdapter(filterAdapter);
    }

    private void initSlideBar(){

        // A LinearLayout defaults to horizontal orientation, so the SeekBar, slide-all container
        // and back button sit in one row.
        slideBar = new LinearLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, Utils.scalePx(110));
        slideBar.setVisibility(GONE);
        topContainer.addView(slideBar, params);

        // Weight 1 here, against weight 0 for the two later children, gives the SeekBar all the
        // width left once the slide-all container and back button take their natural widths.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);

        strengthSeekBar = new SeekBar(getContext());
        strengthSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style2));
        strengthSeekBar.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb_selector));
        // With max 100, the progress passed to seekBarListener ranges from 0 to 100.
        strengthSeekBar.setMax(100);
        strengthSeekBar.setPadding(Utils.scalePx(30),0,Utils.scalePx(30), 0);
        strengthSeekBar.setOnSeekBarChangeListener(seekBarListener);
        slideBar.addView(strengthSeekBar, linearParams);

        // A fresh LinearLayout.LayoutParams is created, since the previous object is now attached
        // to strengthSeekBar.
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,0);
        linearParams.gravity = Gravity.CENTER;
        slideButtonContainer = new FrameLayout(getContext());
        slideButtonContainer.setPadding(Utils.scalePx(20), 0, Utils.scalePx(20), 0);
        slideBar.addView(slideButtonContainer, linearParams);

        FrameLayout.LayoutParams fmParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fmParams.gravity = Gravity.CENTER;

        // Same pairing as the change-all button: slideAllLoadingView is added after slideAllButton
        // in one centred FrameLayout, so it draws over the button when shown.
        slideAllButton = new ImageView(getContext());
        slideAllButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        slideAllButton.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_slib_all_btn));
        slideAllButton.setOnClickListener(clickListener);
        slideButtonContainer.addView(slideAllButton, fmParams);

        fmParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fmParams.gravity = Gravity.CENTER;
        slideAllLoadingView = new ImageView(getContext());
        slideAllLoadingView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        slideAllLoadingView.setVisibility(GONE);
        slideAllLoadingView.setImageResource(R.drawable.choose_effect_slider_all_change_button_loading);
        slideButtonContainer.addView(slideAllLoadingView, fmParams);

        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,0);
        linearParams.gravity = Gravity.CENTER;
        alphaBackButton = new ImageView(getContext());
        alphaBackButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        alphaBackButton.setImageDrawable(getResources().getDrawable(R.drawable.choose_eff_alpha_back));
        // Right padding only, keeping the row's last item off the right edge by the same 20 units
        // used as side padding on slideButtonContainer.
        alphaBackButton.setPadding(0,0, Utils.scalePx(20),0);
        alphaBackButton.setOnClickListener(clickListener);
        slideBar.addView(alphaBackButton, linearParams);

    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    @Override
    public void onRestore() {

    }

    @Override
    public void onClose() {

    }

    @Override
    public boolean handleBack() {
        return false;
    }

    @Override
    public boolean onActivityStarted() {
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
    public boolean onActivityKeyDown(int i, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int i, KeyEvent keyEvent) {
        return false;
    }
}
