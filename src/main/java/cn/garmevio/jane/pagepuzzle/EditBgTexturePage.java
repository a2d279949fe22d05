/*
 * Builds a slide-up panel for choosing a puzzle background as a color plus an optional texture,
 * and reports each combination to a BgColorTextureChangeListener. The constructor loads color,
 * texture and alpha tables from JSON assets, builds the views from those tables and then wires the
 * click callbacks, so these steps must keep that order. Color and texture clicks share the stored
 * colorIndex and textureIndex; each click combines its own index with the other row's last value
 * to send color value, texture name, blend mode, alpha and font color. setIndex preselects both
 * rows from a color value and a texture name. A back press first plays a slide-out animation, and
 * only the repeated press lets the page close.
 */
package cn.garmevio.jane.pagepuzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.ElasticHorizontalScrollView;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.pagepuzzle.puzzleinterface.BgColorTextureChangeListener;
import cn.garmevio.jane.pagepuzzle.view.ColorLayout;
import cn.garmevio.jane.pagepuzzle.widget.TextureImageButton;
import cn.garmevio.jane.pay.VipDialog;
import cn.garmevio.jane.util.AnimUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.simplepage.SimpleRelativeLayoutPage;
import cn.garmevio.puzzle.info.BgColorICONinfo;
import cn.garmevio.puzzle.info.SelectAlphaInfo;
import cn.garmevio.puzzle.info.TextureICONinfo;
import cn.garmevio.puzzle.utils.WenliUtils;
import cn.garmevio.statistics.TongJi;

import java.util.ArrayList;
import java.util.List;

public class EditBgTexturePage extends SimpleRelativeLayoutPage {
    /**
     * Transparent tap target over the area above the panel; tapping it closes the page like the
     * back row.
     */
    private View topMask;
    private LinearLayout contentLayout;
    private RelativeLayout backButtonRoot;
    private ColorLayout colorLayout;
    private TextureLayout textureLayout;
    private BgColorICONinfo colorInfo;
    private List<TextureICONinfo> textureInfos;
    /**
     * Opaque ARGB colors, parallel to fontColors and blendModes, so one color index selects an
     * entry in all three.
     */
    private int[] colorValues;
    private List<SelectAlphaInfo> alphaInfos;
    /**
     * Last picked color position; starts at 0 and is read by the texture callback. The callbacks
     * treat -1 like 0.
     */
    private int colorIndex;
    /**
     * Last picked texture position; starts at 0 and is read by the color callback. Positions 0 and
     * -1 mean no texture.
     */
    private int textureIndex;
    /**
     * Becomes true only when the slide-out animation ends, after which handleBack no longer
     * consumes the back press.
     */
    private boolean backHandled = false;
    private BgColorTextureChangeListener colorChangeListener;
    private String[] blendModes;
    private String[] fontColors;
    /**
     * Owned by this page: either the caller's bitmap or a decoded default image, recycled in
     * onClose.
     */
    private Bitmap background;
    private Context context;
    private ClickTextureListener textureClickListener;
    private ColorLayout.ClickColorListener colorClickListener;

    private View.OnClickListener backClickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            // Taps on the back row and on the top mask both go to the activity's back press; other
            // views are ignored.
            if (v == backButtonRoot || v == topMask) {
                MainActivity.instance.onBackPressed();
            }
        }
    };

    public EditBgTexturePage(Context context, Bitmap bitmap) {
        super(context);
        this.context = context;
        this.background = bitmap;
        // loadData must come first because ColorLayout reads colorValues and TextureLayout reads
        // textureInfos while being built; listeners are attached only once both layouts exist.
        loadData();
        buildViews();
        bindListeners();
        // Slides the panel in; handleBack plays the reverse movement, with the two values before
        // 500 swapped.
        AnimUtils.translateViewIfIdle(this, 0, 0, 1, 0, 500, null);
    }

    private void loadData() {
        // Alpha table used by getAlphaForTexture when a texture is combined with a color.
        alphaInfos = WenliUtils.loadSelectAlphaList(getContext(), "data/wenli/color_texture_alpha.json");
        colorInfo = WenliUtils.loadBgColorInfo(getContext(), "data/wenli/new_JNEColorInfo.json");
        // The color table must hold at least 51 RGB strings, since the loop reads exactly 51
        // entries.
        colorValues = new int[51];
        if (colorInfo != null) {
            for (int i = 0; i < 51; i++) {
                // Each hex RGB string is added to an opaque alpha and narrowed to int: "ff0000"
                // gives 0xff000000 + 0xff0000 = 0xffff0000, which as an int is -65536, opaque red.
                colorValues[i] = (int) (Long.parseLong("ff000000", 16) +
                        Long.parseLong(colorInfo.getColorRGBStringArray().get(i).getColorRGBString(), 16));
            }
        }
        textureInfos = WenliUtils.loadTextureList(getContext(), "data/wenli/new_JNETextureInfo.json");


        // Copied in the same order as the color list, so fontColors[i] and blendModes[i] belong to
        // colorValues[i].
        fontColors = new String[colorInfo.getColorFontColorArray().size()];
        for (int i = 0; i < colorInfo.getColorFontColorArray().size(); i++) {
            fontColors[i] = colorInfo.getColorFontColorArray().get(i);
        }
        blendModes = new String[colorInfo.getColorTextureBlendModeArray().size()];
        for (int i = 0; i < colorInfo.getColorTextureBlendModeArray().size(); i++) {
            blendModes[i] = colorInfo.getColorTextureBlendModeArray().get(i);
        }

    }

    /**
     * Stacks a transparent 862dp mask at the top and a 438dp panel at the bottom. Inside the panel
     * come a 50dp back row, a 288dp color grid and the texture row, which has a 10dp top gap.
     */
    private void buildViews() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                Utils.dpToPx(862)
        );
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topMask = new View(getContext());
        addView(topMask, params);
        topMask.setBackgroundColor(Color.TRANSPARENT);
        topMask.setOnClickListener(backClickListener);

        contentLayout = new LinearLayout(context);

        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                Utils.dpToPx(438));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // A live caller bitmap is drawn through Utils.toFilteredDrawableC; otherwise a default
        // image is decoded, tiled in both directions and stored in background, so onClose recycles
        // it as well.
        if(background != null && !background.isRecycled()){
            contentLayout.setBackgroundDrawable(Utils.toFilteredDrawableC(background));
        }else {
            background = BitmapFactory.decodeResource(getResources(), R.drawable.uichooseeffectviewbg);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(background);
            bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            contentLayout.setBackgroundDrawable(bitmapDrawable);
        }
        addView(contentLayout, params);

        backButtonRoot = new RelativeLayout(context);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Utils.dpToPx(50));
        backButtonRoot.setOnClickListener(backClickListener);
        contentLayout.addView(backButtonRoot, linearLayoutParams);

        ImageView imageView = new ImageView(getContext());
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iconParams.topMargin = Utils.dpToPx(28);

        imageView.setImageResource(R.drawable.exit_color_back_down);
        backButtonRoot.addView(imageView, iconParams);

        colorLayout = new ColorLayout(getContext(), colorValues, 0);
        linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                Utils.dpToPx(288)
        );
        contentLayout.addView(colorLayout, linearLayoutParams);

        linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // TextureLayout is an inner class that reads the outer textureInfos while it is
        // constructed.
        textureLayout = new TextureLayout(getContext());
        linearLayoutParams.topMargin = Utils.dpToPx(10);
        contentLayout.addView(textureLayout, linearLayoutParams);
    }

    private void bindListeners() {
        colorClickListener = new ColorLayout.ClickColorListener() {
            @Override
            public void onColorClick(int index) {
                colorIndex = index;

                // With no texture, the listener gets texture 0's name, an empty blend mode and
                // alpha 0. A color index of -1 is mapped to entry 0 for value and font color.
                if (textureIndex == 0 || textureIndex == -1) {
                    String fontColor = index == -1 ? fontColors[0] : fontColors[index];
                    if (colorChangeListener != null)
                        colorChangeListener.onBgColorTextureChanged(colorValues[index == -1 ? 0 : index],
                                textureInfos.get(0).getTextureImageName(),
                                "",
                                0,
                                fontColor);
                    return;
                }
                // With a real texture, the blend mode follows the color and the alpha comes from
                // the color and texture pair: for color 3 with texture 2 the listener gets
                // colorValues[3], texture 2's name, blendModes[3], that alpha and fontColors[3].
                String fontColor = index == -1 ? fontColors[0] : fontColors[index];
                String blendMode = blendModes[index == -1 ? 0 : index];
                float alpha = WenliUtils.getAlphaForTexture(colorInfo, textureInfos, alphaInfos, index == -1 ? 0 : index, textureIndex);
                if (colorChangeListener != null)
                    colorChangeListener.onBgColorTextureChanged(colorValues[index == -1 ? 0 : index],
                            textureInfos.get(textureIndex).getTextureImageName(),
                            blendMode,
                            alpha,
                            fontColor);
            }
        };
        colorLayout.setColorClickCallback(colorClickListener);

        textureClickListener = new ClickTextureListener() {
            @Override
            public void onTextureClicked(int index) {
                textureIndex = index;
                // Position 0 or -1 clears the texture in the same way as the color callback, using
                // texture 0's name, an empty blend mode and alpha 0.
                if (index == 0 || index == -1) {
                    // With colorIndex -1, color entry 0 is used and the font color is sent as
                    // null, whereas the color callback sends fontColors[0] in that case.
                    if (colorIndex == -1) {
                        if (colorChangeListener != null)
                            colorChangeListener.onBgColorTextureChanged(colorValues[0],
                                    textureInfos.get(0).getTextureImageName(),
                                    "",
                                    0,
                                    null);
                        return;
                    }
                    if (colorChangeListener != null)
                        colorChangeListener.onBgColorTextureChanged(colorValues[colorIndex],
                                textureInfos.get(0).getTextureImageName(),
                                "",
                                0,
                                fontColors[colorIndex]);
                    return;
                }
                if (colorIndex == -1) {
                    String blendMode = blendModes[0];
                    float alpha = WenliUtils.getAlphaForTexture(colorInfo, textureInfos, alphaInfos, 0, index);
                    if (colorChangeListener != null)
                        colorChangeListener.onBgColorTextureChanged(colorValues[0],
                                textureInfos.get(index).getTextureImageName(),
                                blendMode,
                                alpha,
                                null);
                    return;
                }
                String fontColor = fontColors[colorIndex];
                String blendMode = blendModes[colorIndex];
                // Same pairing as the color callback, with the stored colorIndex and the tapped
                // texture index swapped into place.
                float alpha = WenliUtils.getAlphaForTexture(colorInfo, textureInfos, alphaInfos, colorIndex, index);
                if (colorChangeListener != null)
                    colorChangeListener.onBgColorTextureChanged(colorValues[colorIndex],
                            textureInfos.get(index).getTextureImageName(),
                            blendMode,
                            alpha,
                            fontColor);

            }
        };
        textureLayout.setClickTextureListener(textureClickListener);
    }

    /**
     * Maps stored values back to row positions. Color 0 or -1 selects entry 0; any other value
     * selects the first equal entry in colorValues, and if none matches, colorIndex keeps its
     * earlier value. Texture names follow the same rule, with null or "none" selecting position 0.
     */
    public void setIndex(int colorValue, String textureName) {
        if (colorValue == 0 || colorValue == -1) {
            colorIndex = 0;
        } else {
            if (colorValues != null) {
                for (int i = 0; i < colorValues.length; i++) {
                    if (colorValues[i] == colorValue) {
                        colorIndex = i;
                        break;
                    }
                }
            }
        }
        if (textureName == null || textureName.equals("none")) {
            textureIndex = 0;
        } else {
            for (int i = 0; i < textureInfos.size(); i++) {
                if (textureInfos.get(i).getTextureImageName().equals(textureName)) {
                    textureIndex = i;
                    break;
                }
            }
        }
        colorLayout.setIndex(colorIndex);
        // textureLayout.setIndex only highlights and scrolls; it does not call the texture
        // listener.
        textureLayout.setIndex(textureIndex);
    }

    public void setBgColorTextureChangeListener(BgColorTextureChangeListener listener) {
        colorChangeListener = listener;
    }

    public interface ClickTextureListener {
        /**
         * tagId receives the button's row position, which indexes textureInfos.
         */
        void onTextureClicked(int tagId);
    }

    /**
     * Horizontal scrolling row with one button per textureInfos entry, in the same order; the
     * current selection is tracked in checkedButton.
     */
    public class TextureLayout extends RelativeLayout {
        private int[] textureIcons;
        private int[] highlightIcons;
        private List<TextureImageButton> buttons = new ArrayList<>();
        private ElasticHorizontalScrollView scrollView;
        private int index;
        private TextureImageButton checkedButton;
        private ClickTextureListener clickListener;
        private NoDoubleClickListener buttonClickListener = new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Tapping the button that is already checked does nothing.
                if (checkedButton == v) return;
                // The tap is counted for statistics before the lock check, so taps on locked
                // buttons are counted too.
                TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_编辑背景_编辑背景_点击背景颜色, context);
                TextureImageButton button = (TextureImageButton) v;
                // A locked button opens the VIP dialog and leaves the selection as it was.
                // Otherwise the old button is unchecked, the new one checked and the listener told
                // its position, and only then is the new button stored as checkedButton.
                if (button.isLocked()) {
                    VipDialog.show(MainActivity.getInstance(), 5, Utils.loadDefaultBackground(getContext()));
                    return;
                }
                if (checkedButton != null)
                    checkedButton.setCheck(false);
                button.setCheck(true);
                if (clickListener != null) {
                    clickListener.onTextureClicked(button.getIndex());
                }
                checkedButton = (TextureImageButton) v;
            }
        };


        public TextureLayout(Context context) {
            super(context);
            loadIcons();
            buildButtons();
        }

        /**
         * Resolves each entry's icon name and highlight name to drawable ids in the app package;
         * both arrays stay parallel to textureInfos.
         */
        private void loadIcons() {
            int size = textureInfos.size();
            textureIcons = new int[size];
            highlightIcons = new int[size];
            for (int i = 0; i < size; i++) {
                textureIcons[i] = WenliUtils.getDrawableId(getContext().getResources(),
                        textureInfos.get(i).getTextureIcon(),
                        MainActivity.instance.getPackageName());
                highlightIcons[i] = WenliUtils.getDrawableId(getContext().getResources(),
                        textureInfos.get(i).getTextureHgihlightIcon(),
                        MainActivity.instance.getPackageName());
            }
        }

        /**
         * The buttons sit in a horizontal LinearLayout inside the scroll view, which also receives
         * that layout through setContent.
         */
        private void buildButtons() {
            scrollView = new ElasticHorizontalScrollView(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            scrollView.setOverScrollMode(ElasticHorizontalScrollView.OVER_SCROLL_NEVER);
            scrollView.setHorizontalScrollBarEnabled(false);
            addView(scrollView, params);
            LinearLayout linearLayout = new LinearLayout(getContext());
            RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            scrollView.addView(linearLayout, l);
            scrollView.setContent(linearLayout);
            for (int i = 0; i < textureIcons.length; i++) {
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                TextureImageButton button = new TextureImageButton(getContext(), textureIcons[i], highlightIcons[i]);

                linearLayoutParams.leftMargin = Utils.dpToPx(4);
                linearLayout.addView(button, linearLayoutParams);
                // The lock badge is shown for entries marked "vip" while the colorful unlock flag
                // is off; putting the constant first means a null lock value just counts as
                // unlocked.
                if ("vip".equals(textureInfos.get(i).getLock()) && !Configure.isColorfulUnlocked()) {
                    button.setLockVisible(View.VISIBLE);
                }
                // This stored position is what the click listener reports.
                button.setIndex(i);
                button.setOnClickListener(buttonClickListener);
                buttons.add(button);
            }


        }

        /**
         * The guard tests the previously stored index, not the argument. The argument must lie
         * within the button list, because buttons.get throws otherwise.
         */
        public void setIndex(int index) {
            if (this.index != -1) {
                this.index = index;
                checkedButton = buttons.get(this.index);
                checkedButton.setCheck(true);
                int w = Utils.dpToPx(114);
                int p = Utils.dpToPx(20);
                int sw = Utils.getScreenWidth();
                int s = (index - 1) * (w + p) - sw;
                Handler handler = new Handler(Looper.getMainLooper());
                // scroll after layout so the checked button is centered
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread 500 ms later: with the button at x = 1000 px on
                        // a 1080 px screen, it scrolls to 1000 - 540 = 460.
                        scrollView.scrollTo((int) checkedButton.getX() - Utils.getScreenWidth() / 2, 0);
                    }
                }, 500);

            }
        }

        public void refreshLocks() {
            // Hides the badge on each button that reports itself locked; unlocked buttons are left
            // unchanged.
            for (TextureImageButton button : buttons) {
                if (button.isLocked()) {
                    button.setLockVisible(View.INVISIBLE);
                }
            }
        }

        public void setClickTextureListener(ClickTextureListener listener) {
            this.clickListener = listener;
        }
    }

    @Override
    public boolean onActivityResumed() {
        // Once the colorful unlock flag is set, lock badges in both rows are hidden when the
        // activity resumes.
        if (Configure.isColorfulUnlocked()) {
            textureLayout.refreshLocks();
            colorLayout.hideLocks();
        }
        return super.onActivityResumed();
    }

    @Override
    public void onClose() {
        // Recycles the page-owned background, whether it came from the caller or was decoded in
        // buildViews; the isRecycled check skips a bitmap that was already recycled.
        if (background != null && !background.isRecycled()) {
            background.recycle();
        }
    }

    @Override
    public boolean handleBack() {
        // The first press starts the slide-out and is consumed by returning true. When the
        // animation ends, backHandled becomes true and the back press is issued again, so the
        // repeated call returns false and the page can close.
        if (!backHandled) {
            AnimUtils.translateViewIfIdle(this, 0, 0, 0, 1, 500, new AnimUtils.AnimEndCallBack() {
                @Override
                public void onAnimationEnd2(Animation animation) {
                    backHandled = true;
                    MainActivity.instance.onBackPressed();
                }
            });
        }
        return !backHandled;
    }

}
