/*
 * Builds an Android text-editing panel in code: a top bar with a text field and action buttons,
 * and below it an option panel with three tabs over a font list, a size list and a color grid. The
 * constructor parses a JSON color table into opaque ARGB ints, creates the adapters and item
 * lists, builds every view, then calls the subclass's initData. Text edits, color picks and
 * translation results reach the host through inputListener, which the class stores but never sets
 * itself. Font rows come from FontManager in three groups, are deduplicated by file_tracking_id,
 * and have their download state checked against files on disk before the list refreshes. Preview
 * images load through Fresco, and each result is applied to the row on the main thread.
 */
package cn.garmevio.textPage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.config.Configure;
import cn.garmevio.config.FrescoConfig;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.FontManager;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.pagepuzzle.view.ColorLayout;
import cn.garmevio.jane.toolbox.FrescoLoader;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.puzzle.IconItem;
import cn.garmevio.puzzle.WatermatkEditText;
import cn.garmevio.puzzle.info.FontColorICONinfo;
import cn.garmevio.puzzle.utils.WenliUtils;
import cn.garmevio.statistics.TongJi;

import com.blankj.utilcode.util.ConvertUtils;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply initData and may reuse the protected views, lists and selection fields;
 * onClick in this class acts only on the translate button, and any other click only starts the 400
 * ms click lock.
 */
public abstract class BaseWaterAddEditText extends LinearLayout implements View.OnClickListener {

    public static final int BAR_HEIGHT = Utils.scaleSize(90);
    /**
     * Unlike its neighbours this value is not final, so any code can change it for every instance
     * at once.
     */
    public static int EDIT_MAX_HEIGHT = Utils.scaleSize(500);
    public static final int MAX_HEIGHT = Utils.scaleSize(500);

    /**
     * Both adapters read fontItems and sizeItems through the outer instance on every call, so
     * replacing those fields takes effect at the next notifyDataSetChanged.
     */
    protected FontAdapter fontAdapter = null;
    protected SizeAdapter sizeAdapter = null;
    /**
     * Latest text, written by the text watcher (only while a listener is set) and by setText.
     */
    public String text;
    protected EditText inputEdit;
    private Context context;
    protected EffectiveImageButton saveButton;
    protected EffectiveImageButton deleteButton;
    protected EffectiveImageButton inputButton;
    protected EffectiveImageButton showButton;
    private EffectiveImageButton translateButton;
    protected LinearLayout tabRow;
    protected LinearLayout fontRow;
    protected LinearLayout sizeRow;
    protected LinearLayout colorRow;
    protected LinearLayout fontIconRow;
    protected LinearLayout sizeIconRow;
    protected LinearLayout colorIconRow;
    protected ListView fontList;
    protected ListView sizeList;
    protected OnInputListener inputListener;
    protected Bitmap bitmap;
    protected String originalText;
    public boolean enabled = true;
    protected int tabIndex;
    protected int currentMode;
    protected int currentPosition;
    protected LinearLayout optionPanel;
    protected ColorLayout colorLayout;
    protected int[] fontColors;
    protected List<FontColorICONinfo> fontColorInfos;
    protected LinearLayout inputBackground;
    protected FrameLayout deleteContainer;
    protected ImageView divider;
    protected ImageView topDivider;
    protected ImageView lineDivider;
    protected LinearLayout listContainer;
    protected ArrayList<ListItemInfo> sizeItems;
    protected ArrayList<ListItemInfo> fontItems;
    protected ArrayList<TemplatePreview> templatePreviews;
    protected ImageView fontIcon;
    protected ImageView colorIcon;
    protected ImageView sizeIcon;
    protected TextView sizeText;
    protected TextView fontText;
    protected TextView colorText;
    protected IconItem currentIconItem;
    /**
     * The -1 defaults mean no row is selected or pending; the adapters compare these indices
     * against list positions when binding rows.
     */
    protected int selectedFontPos = -1;
    protected int selectedFontIndex = -1;
    protected int selectedSizeIndex = -1;
    /**
     * Holds the item most recently built by addFontItem; the same object is also in fontItems.
     */
    protected ListItemInfo pendingItem;
    /**
     * Together with needsFontApply, this marks the one font row whose download FontAdapter enables
     * at its next bind.
     */
    protected int pendingFontIndex = -1;
    protected boolean needsFontApply = false;
    /**
     * Heights of the tab bar and the option panel are taken from WatermatkEditText; initView sizes
     * optionPanel and listContainer from these two values.
     */
    protected int topBarHeight = WatermatkEditText.BAR_HEIGHT;
    protected int panelHeight = WatermatkEditText.PANEL_HEIGHT;
    /**
     * Bound to the main looper, so image callbacks and the click-lock reset always run on the UI
     * thread, whatever thread posts them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Field initializers such as textWatcher and handler run before this body, so they already
     * exist when initView uses them.
     */
    public BaseWaterAddEditText(Context context) {
        super(context);
        this.context = context;
        // A missing or unparsable color file fails here, because size() is called on the result
        // with no null check.
        this.fontColorInfos = WenliUtils.loadFontColorList(getContext(), "data/wenli/new_JNEFontColorInfo.json");
        int len = fontColorInfos.size();
        this.fontColors = new int[len];
        for (int i = 0; i < len; i++) {
            // Each entry is read as a base-16 RGB string and given a full alpha byte; for example
            // "336699" parses to 0x336699, and adding 0xFF000000 then casting to int gives the
            // opaque color 0xFF336699.
            this.fontColors[i] = (int) (0x00000000ff000000L + Long.parseLong(fontColorInfos.get(i).getColorRGBString(), 0x10));
        }
        // Adapters and item lists must exist before initView, which attaches the adapters to the
        // ListViews and whose ColorLayout reads fontColors.
        this.fontAdapter = new FontAdapter();
        this.sizeAdapter = new SizeAdapter();
        this.sizeItems = new ArrayList<>();
        this.fontItems = new ArrayList<>();
        // initData runs from inside this constructor, before any subclass field initializers or
        // constructor body have run, so a subclass's initData must not depend on its own fields
        // being set yet.
        this.initView(context);
        this.initData();
    }

    /**
     * Called once per instance, at the end of the constructor, after every view exists.
     */
    public abstract void initData();

    /**
     * 给IconItem加载预览图，非http路径按assets方式加载
     */
    public void setIconItemImage(final String path, final IconItem item) {
        // Does nothing when either argument is null; a reused row first has its leftover loading
        // animation removed so it does not keep spinning over a new image.
        if (item != null && path != null) {
            //重用的时候清除动画效果
            item.loadingIcon.clearAnimation();
            item.loadingIcon.setAnimation(null);

            // The scheme stays HTTP for an empty path or one that contains the HTTP scheme's text;
            // any other non-empty path is loaded from assets.
            FrescoLoader.Scheme scheme = FrescoLoader.Scheme.HTTP;
            if (!TextUtils.isEmpty(path)) {
                if (!path.contains(FrescoLoader.Scheme.HTTP.toString())) {
                    scheme = FrescoLoader.Scheme.ASSETS;
                }
            }
            // Only the final-image and failure callbacks change the row; the submit callback is
            // left empty.
            FrescoConfig.loadImage(item.fontPreview, scheme, path, new BaseControllerListener() {
                @Override
                public void onSubmit(String id, Object callerContext) {

                }

                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                    // Fresco reports the final image as Object here, so it is cast to ImageInfo
                    // and passed to onImageLoaded.
                    this.onImageLoaded(id, (ImageInfo) imageInfo, animatable);
                }

                public void onImageLoaded(String id, ImageInfo imageInfo, Animatable animatable) {
                    // On success the spinner is removed and the preview shown, but only while both
                    // row views are present.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (item.fontPreview != null && item.loadingIcon != null) {
                                item.loadingIcon.clearAnimation();
                                item.loadingIcon.setAnimation(null);
                                item.loadingIcon.setVisibility(GONE);
                                item.fontPreview.setVisibility(VISIBLE);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A failed load of a path starting with "http" hides the preview and
                            // shows the spinner; every other failure shows the preview view as it
                            // is.
                            if (item.fontPreview != null && item.loadingIcon != null && path.startsWith("http")) {
                                item.fontPreview.setVisibility(GONE);
                                // Full turn about the icon's centre every 800 ms, repeated until a
                                // later load clears it.
                                RotateAnimation anim = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                anim.setDuration(800);
                                anim.setRepeatCount(Animation.INFINITE);
                                item.loadingIcon.setVisibility(VISIBLE);
                                item.loadingIcon.startAnimation(anim);
                            } else {
                                item.loadingIcon.clearAnimation();
                                item.loadingIcon.setVisibility(GONE);
                                item.fontPreview.setVisibility(VISIBLE);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds the whole view tree in a fixed order: a divider, the input bar, a second divider,
     * then the option panel with its tab row, a line divider and the list area.
     */
    private void initView(Context context) {
        this.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.topDivider = new ImageView(this.getContext());
        this.topDivider.setImageResource(R.drawable.black_line);
        this.topDivider.setScaleType(ScaleType.FIT_XY);
        this.addView(this.topDivider, layoutParams);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout = new LinearLayout(this.getContext());
        linearLayout.setBackgroundResource(R.drawable.uitextviewbaraddtexshowbarfenge);
        linearLayout.setOnClickListener(this);
        // The bar itself is registered as a click target, so taps on empty areas of the bar also
        // pass through onClick and its click lock.
        this.addView(linearLayout, layoutParams);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0);
        FrameLayout frameLayout0 = new FrameLayout(this.getContext());
        linearLayout.addView(frameLayout0, layoutParams);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        frameLayoutParams.gravity = Gravity.BOTTOM;
        frameLayoutParams.bottomMargin = Utils.scaleSize(8);
        //翻译按钮
        this.translateButton = new EffectiveImageButton(context);
        this.translateButton.setOnClickListener(this);
        this.translateButton.setButtonImage(R.drawable.translate_en_to_zh, R.drawable.translate_en_to_zh_hover);
        this.translateButton.setTag("translate_zh_to_en");
        this.translateButton.setScaleType(ScaleType.CENTER);
        // Read once at build time; changing the switch later does not show or hide the button.
        if (Configure.isTranslateSwitchOn()) {
            this.translateButton.setVisibility(View.VISIBLE);
        } else {
            this.translateButton.setVisibility(View.GONE);
        }
        frameLayout0.addView(this.translateButton, frameLayoutParams);

        layoutParams = new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT, 0);
        ImageView divider = new ImageView(this.getContext());
        divider.setId(12);
        divider.setImageResource(R.drawable.bar_splic);
        divider.setScaleType(ScaleType.FIT_XY);
        linearLayout.addView(divider, layoutParams);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        layoutParams.leftMargin = Utils.scaleSize(12);
        layoutParams.topMargin = Utils.scaleSize(12);
        layoutParams.bottomMargin = Utils.scaleSize(12);
        // Weight 1 lets the input area take all bar width left over after the fixed-width button
        // cells and dividers.
        this.inputBackground = new LinearLayout(context);
        this.inputBackground.setBackgroundResource(R.drawable.ft_input_backgound);
        linearLayout.addView(this.inputBackground, layoutParams);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        this.inputEdit = new EditText(context);
        this.inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        this.inputEdit.setGravity(Gravity.CLIP_VERTICAL);
        this.inputEdit.setHint(R.string.watermatkedittext_edit);
        // Multi-line class text combined with a 3-line cap lets the field wrap but grow to at most
        // three visible lines.
        this.inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        // textWatcher is a field declared further down, but it is already initialized because
        // field initializers run before the constructor body.
        this.inputEdit.addTextChangedListener(this.textWatcher);
        this.inputEdit.setMaxLines(3);
        this.inputEdit.setBackgroundDrawable(this.getContext().getResources().getDrawable(R.drawable.bg_edittext));
        this.inputEdit.setCursorVisible(true);
        this.inputEdit.setPadding(0, 0, 0, 0);
        this.inputEdit.setOnClickListener(this);
        this.inputEdit.setEnabled(true);
        this.inputBackground.addView(this.inputEdit, layoutParams);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0);
        this.deleteContainer = new FrameLayout(this.getContext());
        this.deleteContainer.setOnClickListener(this);
        this.inputBackground.addView(this.deleteContainer, layoutParams);
        frameLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.deleteButton = new EffectiveImageButton(context);
        this.deleteButton.setId(4);
        frameLayoutParams.gravity = Gravity.BOTTOM;
        frameLayoutParams.leftMargin = Utils.scaleSize(12);
        frameLayoutParams.rightMargin = Utils.scaleSize(2);
        frameLayoutParams.bottomMargin = Utils.scaleSize(4);
        this.deleteButton.setButtonImage(R.drawable.text_delect, R.drawable.text_delect_hover);
        this.deleteButton.setOnClickListener(this);
        this.deleteContainer.addView(this.deleteButton, frameLayoutParams);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0);
        FrameLayout frameLayout1 = new FrameLayout(this.getContext());
        linearLayout.addView(frameLayout1, layoutParams);
        frameLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        frameLayoutParams.gravity = Gravity.BOTTOM;
        frameLayoutParams.bottomMargin = Utils.scaleSize(5);
        this.saveButton = new EffectiveImageButton(context);
        this.saveButton.setId(13);
        this.saveButton.setOnClickListener(this);
        this.saveButton.setButtonImage(R.drawable.text_save, R.drawable.text_save_hover);
        frameLayout1.addView(this.saveButton, frameLayoutParams);
        layoutParams = new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT, 0);
        ImageView divider2 = new ImageView(this.getContext());
        divider2.setId(12);
        divider2.setImageResource(R.drawable.bar_splic);
        divider2.setScaleType(ScaleType.FIT_XY);
        linearLayout.addView(divider2, layoutParams);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0);
        FrameLayout frameLayout2 = new FrameLayout(this.getContext());
        frameLayout2.setId(11);
        linearLayout.addView(frameLayout2, layoutParams);
        frameLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        frameLayoutParams.gravity = Gravity.BOTTOM;
        frameLayoutParams.bottomMargin = Utils.scaleSize(5);
        this.inputButton = new EffectiveImageButton(context);
        // inputButton and showButton share the same frame cell; inputButton starts hidden, so only
        // showButton is visible at first.
        this.inputButton.setVisibility(View.GONE);
        this.inputButton.setOnClickListener(this);
        this.inputButton.setButtonImage(R.drawable.text_input, R.drawable.text_input_hovet);
        frameLayout2.addView(this.inputButton, frameLayoutParams);
        frameLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        frameLayoutParams.gravity = Gravity.BOTTOM;
        frameLayoutParams.bottomMargin = Utils.scaleSize(5);
        this.showButton = new EffectiveImageButton(context);
        this.showButton.setOnClickListener(this);
        this.showButton.setButtonImage(R.drawable.text_show, R.drawable.text_show_hover);
        frameLayout2.addView(this.showButton, frameLayoutParams);

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The topDivider field is reassigned here, so after initView it refers to this second
        // divider, not the one added first.
        this.topDivider = new ImageView(this.getContext());
        this.topDivider.setImageResource(R.drawable.black_line);
        this.topDivider.setScaleType(ScaleType.FIT_XY);
        this.addView(this.topDivider, layoutParams);
        // The panel is 50 scaled units taller than panelHeight, while the tab row uses
        // topBarHeight and the list area panelHeight minus topBarHeight.
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, this.panelHeight + Utils.scaleSize(50));
        this.optionPanel = new LinearLayout(this.getContext());
        this.optionPanel.setBackgroundResource(R.drawable.uichooseeffectviewbg);
        this.optionPanel.setOrientation(LinearLayout.VERTICAL);
        this.addView(this.optionPanel, layoutParams);
        // The three tab cells below share the row width by weight 1 each, with 1-pixel dividers of
        // weight 0 between them.
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, this.topBarHeight);
        this.tabRow = new LinearLayout(this.getContext());
        this.tabRow.setGravity(Gravity.NO_GRAVITY);
        this.optionPanel.addView(this.tabRow, layoutParams);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        this.colorRow = new LinearLayout(this.getContext());
        this.colorRow.setGravity(Gravity.CENTER);
        this.colorRow.setOnClickListener(this);
        this.tabRow.addView(this.colorRow, layoutParams);
        // Divider height is 4.3% of the screen height, for example 82 pixels on a 1920-pixel-tall
        // screen after truncation to int.
        layoutParams = new LinearLayout.LayoutParams(1, (int) (Utils.getScreenHeight() * 0.043));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.weight = 0;
        this.divider = new ImageView(this.getContext());
        this.divider.setImageResource(R.drawable.bar_splic);
        this.divider.setScaleType(ScaleType.FIT_XY);
        this.tabRow.addView(this.divider, layoutParams);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.colorIconRow = new LinearLayout(this.getContext());
        this.colorIconRow.setOrientation(LinearLayout.HORIZONTAL);
        this.colorRow.addView(this.colorIconRow, layoutParams);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        this.sizeRow = new LinearLayout(this.getContext());
        this.sizeRow.setGravity(Gravity.CENTER);
        this.sizeRow.setOnClickListener(this);
        this.tabRow.addView(this.sizeRow, layoutParams);
        layoutParams = new LinearLayout.LayoutParams(1, (int) (Utils.getScreenHeight() * 0.043));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.weight = 0;
        this.divider = new ImageView(this.getContext());
        this.divider.setImageResource(R.drawable.bar_splic);
        this.divider.setScaleType(ScaleType.FIT_XY);
        this.tabRow.addView(this.divider, layoutParams);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.sizeIconRow = new LinearLayout(this.getContext());
        this.sizeIconRow.setOrientation(LinearLayout.HORIZONTAL);
        this.sizeRow.addView(this.sizeIconRow, layoutParams);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        this.fontRow = new LinearLayout(this.getContext());
        this.fontRow.setGravity(Gravity.CENTER);
        this.fontRow.setOnClickListener(this);
        this.tabRow.addView(this.fontRow, layoutParams);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.fontIconRow = new LinearLayout(this.getContext());
        this.fontIconRow.setOrientation(LinearLayout.HORIZONTAL);
        this.fontRow.addView(this.fontIconRow, layoutParams);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.fontIcon = new ImageView(context);
        this.fontIcon.setOnClickListener(this);
        this.fontIcon.setImageResource(R.drawable.text_font);
        this.colorIconRow.addView(this.fontIcon, layoutParams);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.fontText = new TextView(context);
        this.fontText.setOnClickListener(this);
        this.fontText.setTextColor(Color.WHITE);
        this.fontText.setText(R.string.longpage_font);
        this.colorIconRow.addView(this.fontText, layoutParams);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.colorIcon = new ImageView(context);
        this.colorIcon.setOnClickListener(this);
        this.colorIcon.setImageResource(R.drawable.text_color);
        this.sizeIconRow.addView(this.colorIcon, layoutParams);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.colorText = new TextView(context);
        this.colorText.setOnClickListener(this);
        this.colorText.setTextColor(Color.WHITE);
        this.colorText.setText(R.string.longpage_color);
        this.sizeIconRow.addView(this.colorText, layoutParams);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.sizeIcon = new ImageView(context);
        this.sizeIcon.setOnClickListener(this);
        this.sizeIcon.setImageResource(R.drawable.text_size);
        this.fontIconRow.addView(this.sizeIcon, layoutParams);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.sizeText = new TextView(context);
        this.sizeText.setOnClickListener(this);
        this.sizeText.setTextColor(Color.WHITE);
        this.sizeText.setText(R.string.longpage_size);
        this.fontIconRow.addView(this.sizeText, layoutParams);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        this.lineDivider = new ImageView(context);
        this.lineDivider.setImageResource(R.drawable.black_line);
        this.lineDivider.setScaleType(ScaleType.FIT_XY);
        this.optionPanel.addView(this.lineDivider, layoutParams);
        // fontList, sizeList and colorLayout all go into this one container; which one shows is
        // controlled by visibility, and sizeList starts hidden.
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, this.panelHeight - this.topBarHeight);
        this.listContainer = new LinearLayout(this.getContext());
        this.listContainer.setOnClickListener(null);
        this.optionPanel.addView(this.listContainer, layoutParams);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Blocking descendant focus keeps clicks at row level instead of letting the child views
        // inside each IconItem take focus.
        this.fontList = new ListView(this.getContext());
        this.fontList.setCacheColorHint(0);
        this.fontList.setDividerHeight(0);
        this.fontList.setOverScrollMode(OVER_SCROLL_NEVER);
        this.fontList.setSelector(R.drawable.listview_selector);
        this.fontList.setAdapter(this.fontAdapter);
        this.fontList.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        this.listContainer.addView(this.fontList, layoutParams);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.sizeList = new ListView(this.getContext());
        this.sizeList.setCacheColorHint(0);
        this.sizeList.setOverScrollMode(OVER_SCROLL_NEVER);
        this.sizeList.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        this.sizeList.setDividerHeight(0);
        this.sizeList.setSelector(R.drawable.listview_selector);
        this.sizeList.setVisibility(GONE);
        this.sizeList.setAdapter(this.sizeAdapter);
        this.listContainer.addView(this.sizeList, layoutParams);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleSize(372));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        // The grid gets the same fontColors array, so index i passed to onColorClick indexes that
        // array.
        this.colorLayout = new ColorLayout(this.getContext(), this.fontColors, 1);
        this.colorLayout.setColorClickCallback(new ColorLayout.ClickColorListener() {
            @Override
            public void onColorClick(int i) {
                if (inputListener != null) {
                    byte[] b = new byte[3];

                    // Extracts red, green and blue by shifting 16, 8 and 0 bits; for 0xFF336699
                    // the bytes are 0x33, 0x66 and 0x99, and the alpha byte is dropped.
                    for (int j = 1; j < 4; j++) {
                        b[j - 1] = (byte) (fontColors[i] >> (24 - j * 8));
                    }
                    // The listener receives six lowercase hex digits without alpha, e.g. "336699";
                    // with no listener set, a color click does nothing.
                    inputListener.onColorChange(ConvertUtils.bytes2HexString(b).toLowerCase());
                }
            }
        });
        this.listContainer.addView(this.colorLayout, layoutParams);
    }

    /**
     * Rebuilds fontItems from scratch: it collects three FontManager groups in order, flags rows
     * with a download in progress, drops duplicates, checks non-asset fonts against disk, then
     * refreshes the list.
     */
    public void loadFontList() {
        // Clearing first means repeated calls do not stack rows from earlier loads.
        if (fontItems != null && fontItems.size() > 0) {
            fontItems.clear();
        }
        // Each group keeps only previews with at least one resource entry, and the first entry's
        // info becomes the row's font name.
        List<TemplatePreview> builtInFonts = FontManager.getFonts(true, true);
        if (builtInFonts != null) {
            for (TemplatePreview preview : builtInFonts) {
                if (preview.getRes_arrList() != null && preview.getRes_arrList().size() > 0) {
                    addFontItem(preview.getThumb_120(), preview.getRes_arrList().get(0).getInfo(), false, null, false,
                            false, preview);
                }
            }
        }
        List<TemplatePreview> onlineFonts = FontManager.getFonts(false, true);
        if (onlineFonts != null) {
            for (TemplatePreview preview : onlineFonts) {
                if (preview != null && preview.getRes_arrList() != null && preview.getRes_arrList().size() > 0) {
                    // Size in bytes shown in megabytes with one decimal, e.g. 1,572,864 bytes
                    // gives "1.5M".
                    float sizeMb = preview.getSize().intValue() / 1024.0F / 1024.0F;
                    String sizeLabel = new DecimalFormat("0.0").format(sizeMb) + "M";
                    // Anything that rounds to zero, such as 50,000 bytes (about 0.05 MB), is shown
                    // as "0.1M" so no row displays a zero size.
                    if (sizeLabel.equals("0.0M")) {
                        sizeLabel = "0.1M";
                    }
                    // Only this group is marked downloadable, and both download flags are set
                    // exactly when the preview is not yet downloaded.
                    addFontItem(preview.getThumb_120(), preview.getRes_arrList().get(0).getInfo(), true, sizeLabel,
                            !preview.getDownedSuccess(), !preview.getDownedSuccess(), preview);
                }
            }
        }
        // Rows from this third group are added with the same non-download settings as the first
        // group.
        List<TemplatePreview> otherFonts = FontManager.getFonts(true, false);
        if (otherFonts != null) {
            for (TemplatePreview preview : otherFonts) {
                if (preview.getRes_arrList() != null && preview.getRes_arrList().size() > 0) {
                    addFontItem(preview.getThumb_120(), preview.getRes_arrList().get(0).getInfo(), false, null, false,
                            false, preview);
                }
            }
        }
        if (fontItems != null) {
            // A non-null fontResDownload on a preview is taken to mean a download is under way,
            // and that row is marked as downloading.
            for (int i = 0; i < fontItems.size(); i++) {
                if (fontItems.get(i).getTemplatePreview() != null && fontItems.get(i).getTemplatePreview().fontResDownload != null) {
                    fontItems.get(i).setDownloading(true);
                }
            }
            //按file_tracking_id去重，重复项的本地文件缺失时标记为未下载
            ArrayList<ListItemInfo> uniqueItems = new ArrayList<>();
            // Keeps the first row for each file_tracking_id in list order; later duplicates are
            // dropped, as are null rows and rows whose preview is null.
            for (int i = 0; i < fontItems.size(); i++) {
                ListItemInfo info = fontItems.get(i);
                if (info != null) {
                    TemplatePreview preview = info.getTemplatePreview();
                    if (preview != null) {
                        boolean duplicated = false;
                        for (int j = 0; j < uniqueItems.size(); j++) {
                            ListItemInfo added = uniqueItems.get(j);
                            if (added != null) {
                                TemplatePreview addedPreview = added.getTemplatePreview();
                                if (addedPreview != null
                                        && preview.getFile_tracking_id().equals(addedPreview.getFile_tracking_id())) {
                                    boolean addedMissing;
                                    // Asset fonts always count as present; a non-asset font counts
                                    // as missing unless it is marked downloaded and has an
                                    // absolute style path that exists on disk.
                                    if (!addedPreview.getIsAssert()) {
                                        addedMissing = !addedPreview.getDownedSuccess()
                                                || addedPreview.getStyleJsonPath() == null
                                                || !addedPreview.getStyleJsonPath().startsWith("/")
                                                || !new File(addedPreview.getStyleJsonPath()).exists();
                                    } else {
                                        addedMissing = false;
                                    }
                                    // When the kept row is missing and the duplicate claims to be
                                    // downloaded, the duplicate's preview is marked not downloaded
                                    // unless its own absolute style path exists; only that preview
                                    // object is changed, since the row itself is dropped.
                                    if (addedMissing && !preview.getIsAssert() && preview.getDownedSuccess()) {
                                        if (preview.getStyleJsonPath() == null) {
                                            preview.setDownedSuccess(false);
                                        } else if (preview.getStyleJsonPath().startsWith("/")) {
                                            if (!new File(preview.getStyleJsonPath()).exists()) {
                                                preview.setDownedSuccess(false);
                                            }
                                        } else {
                                            preview.setDownedSuccess(false);
                                        }
                                    }
                                    duplicated = true;
                                    break;
                                }
                            }
                        }
                        // The duplicate check compares file_tracking_id with equals on the current
                        // preview, so that id must be non-null on every preview reaching this
                        // loop.
                        if (!duplicated) {
                            uniqueItems.add(info);
                        }
                    }
                }
            }
            // The adapter reads the fontItems field on each call, so swapping in the deduplicated
            // list takes effect at the next refresh.
            fontItems = uniqueItems;
            for (ListItemInfo info : fontItems) {
                if (!info.getTemplatePreview().getIsAssert()) {
                    String styleJsonPath = info.getTemplatePreview().getStyleJsonPath();
                    String url = info.getDownloadUrl();
                    // The font file path is the style path followed by the last segment of the
                    // download URL; for example "dir/" and ".../x.ttf" give "dir/x.ttf".
                    String fileName = url.substring(url.lastIndexOf('/') + 1);
                    // Disk state overrides the earlier flags: a file that exists makes the row
                    // downloaded and points its font name at that file, and a missing file makes
                    // it need a download.
                    if (FileUtils.isFileExists(styleJsonPath + fileName)) {
                        info.getTemplatePreview().setDownedSuccess(true);
                        info.setShowDownload(false);
                        info.setNeedDownload(false);
                        info.setFontName(styleJsonPath + fileName);
                        // Clearing fontResDownload means a later reload will not mark this row as
                        // downloading again.
                        info.getTemplatePreview().fontResDownload = null;
                    } else {
                        info.getTemplatePreview().setDownedSuccess(false);
                        info.setShowDownload(true);
                        info.setNeedDownload(true);
                    }
                }
            }
        }
        // Done once after all changes, so the list redraws a single time per load.
        if (fontAdapter != null) {
            fontAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps its arguments onto a new ListItemInfo, keeps it in pendingItem, and appends it to
     * fontItems, so call order decides row order.
     */
    private void addFontItem(String preview, String iconInfo, boolean isDownload, String size, boolean isShowDown, boolean isDown, TemplatePreview res) {
        this.pendingItem = new ListItemInfo();
        this.pendingItem.setThumbUrl(preview);
        this.pendingItem.setFontName(iconInfo);
        this.pendingItem.setDownloadable(isDownload);
        this.pendingItem.setSizeText(size);
        this.pendingItem.setShowDownload(isShowDown);
        this.pendingItem.setNeedDownload(isDown);
        this.pendingItem.setTemplatePreview(res);
        this.fontItems.add(this.pendingItem);
    }

    /**
     * Binds fontItems to IconItem rows of type 0 and starts each row's preview image load.
     */
    public class FontAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return fontItems.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns null and getItemId returns 0 for every row, so callers can only tell
            // rows apart by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new IconItem stores itself as its own tag, so a recycled view is recovered by
            // casting its tag; currentIconItem always holds the row bound last.
            if (convertView == null) {
                currentIconItem = new IconItem(getContext(), 0);
                convertView = currentIconItem;
                convertView.setTag(currentIconItem);
            } else {
                currentIconItem = (IconItem) convertView.getTag();
            }
            if (fontItems != null && position < fontItems.size()) {
                // Only sets the selected flag on the row at selectedFontIndex; it does not clear
                // the flag on other rows.
                if (position == selectedFontIndex) {
                    fontItems.get(position).setSelected(true);
                }
                ListItemInfo item = fontItems.get(position);
                // This is a one-shot hand-off. The first bind of pendingFontIndex after the user
                // confirms its download enables it, so IconItem starts the download, then clears
                // needsFontApply so later rebinds do not repeat it.
                if (item.isDownloadable() && needsFontApply && pendingFontIndex == position) {
                    item.setDownloadEnabled(true);
                    item.setNeedDownload(false);
                    needsFontApply = false;
                }
                currentIconItem.setItemInfo(item);
                // Each bind starts a new image load for the row, which is also why
                // setIconItemImage clears any leftover spinner first.
                setIconItemImage(item.getThumbUrl(), currentIconItem);
            }
            return convertView;
        }
    }

    /**
     * Binds sizeItems to IconItem rows of type 1, all showing the same preview text in one font at
     * growing sizes.
     */
    public class SizeAdapter extends BaseAdapter {
        protected SizeAdapter() {
        }

        @Override
        public int getCount() {
            return sizeItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                currentIconItem = new IconItem(getContext(), 1);
                convertView = currentIconItem;
                convertView.setTag(currentIconItem);
            } else {
                currentIconItem = (IconItem) convertView.getTag();
            }

            // Font name, preview text and size are overwritten on every bind, so values stored in
            // sizeItems beforehand do not survive being shown.
            sizeItems.get(position).setFontName("BAUBODN.TTF");
            sizeItems.get(position).setPreviewText("你好·时光");
            // Text size grows by 3 per row, e.g. 20 at position 0 and 32 at position 4.
            sizeItems.get(position).setTextSize((float) (20 + 3 * position));

            if (position == selectedSizeIndex) {
                sizeItems.get(position).setSelected(true);
            }

            currentIconItem.setItemInfo(sizeItems.get(position));
            return convertView;
        }
    }

    /**
     * Only afterTextChanged does work; it fires on every edit, including the setText calls made in
     * this class.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();
            if (inputListener != null) {
                // text is updated only while a listener is set, so with none set it keeps its
                // previous value.
                text = str;
                inputListener.onTextChange(str);
            }
            // The delete button is shown for any non-empty text and hidden when the field is
            // empty.
            if (!s.toString().equals("")) {
                deleteButton.setVisibility(VISIBLE);
            } else {
                deleteButton.setVisibility(GONE);
            }
        }
    };

    private String className = this.getClass().getName();

    private boolean clickEnabled = true;

    /**
     * A 400 ms click lock: the first click clears clickEnabled and posts its reset, and any click
     * before the reset runs is ignored, whatever view was tapped.
     */
    @Override
    public void onClick(View v) {
        if (clickEnabled) {
            clickEnabled = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickEnabled = true;
                }
            }, 400);
            // Opens TranslatePage with the current bitmap and the field's text, and routes its
            // save and cancel results back into inputEdit.
            if (v == translateButton) {//文字翻译
                TongJi.trackEvent("首页/模板/文字翻译");
                TongJi.godpolicy.trackClickById(R.string.文字_拼图页_主页面_点击文字_点击翻译, context);
                TranslatePage translatePage = new TranslatePage(getContext());
                translatePage.setData(bitmap, inputEdit.getText().toString());
                translatePage.setSaveClickListerer(new TranslatePage.OnSaveClickListerer() {
                    @Override
                    public void onSave(String text) {
                        // A null result leaves the field untouched; otherwise the result replaces
                        // the text, which also notifies the listener.
                        if (text != null) {
                            boolean isSpace = false;//是否先设置为 " " 再重置
                            inputEdit.setText(text);
                            // For a blank result the field briefly holds a single space while
                            // focus and select-all are applied, then is emptied, so the listener
                            // sees the text, then " ", then "".
                            if (text.trim().equals("")) {
                                inputEdit.setText(" ");
                                isSpace = true;
                            }
                            inputEdit.requestFocus();
                            inputEdit.selectAll();
                            if (isSpace) {
                                inputEdit.setText("");
                            }
                        }
                    }

                    @Override
                    public void onCancel(String text) {
                        // Cancel keeps the existing text; if the returned text is null or blank,
                        // it runs the same space-then-empty sequence as onSave.
                        boolean isSpace = false;//是否先设置为 " " 再重置
                        if (text == null || text.trim().equals("")) {
                            inputEdit.setText(" ");
                            isSpace = true;
                        }
                        inputEdit.requestFocus();
                        inputEdit.selectAll();
                        if (isSpace) {
                            inputEdit.setText("");
                        }
                    }
                });
                // The page is shown through the static MainActivity.instance, so this path needs
                // that instance to be set.
                MainActivity.instance.showOverlayWithTag(translatePage, TranslatePage.class.getSimpleName());
            }
        }
    }


    /**
     * The field's watcher runs during inputEdit.setText and may already write text; the assignment
     * below sets it even when no listener is set.
     */
    public void setText(String str) {
        this.inputEdit.setText(str);
        this.text = str;
        // Text with Chinese characters tags the translate button for Chinese to English, anything
        // else for English to Chinese.
        if (Utils.containsChinese(str)) {
            translateButton.setTag("translate_zh_to_en");
        } else {
            translateButton.setTag("translate_en_to_zh");
        }
    }


    /**
     * Returns the live EditText, so changes made by callers go through the same text watcher.
     */
    public EditText getInput() {
        return this.inputEdit;
    }

    /**
     * Clears the memory cache through FrescoConfig for the whole image pipeline, not just the
     * images in this panel.
     */
    public void clearImageCache() {
        FrescoConfig.clearMemoryCache();
    }

}
