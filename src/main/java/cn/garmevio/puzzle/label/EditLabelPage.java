/*
 * Builds a full-screen page for creating or editing a picture label: a tiled title bar with cancel
 * and OK buttons, then a vertical body with an EditLabeView preview above two SelLabelLayout
 * pickers, one for the icon type and one for the style. Picker taps push the chosen type or style
 * straight into the EditLabeView. OK reads the text, type and style back from it, renders a
 * bitmap, and either updates the selected label or adds a new one through the DrawLabelHelper
 * singleton. It then closes the page through MainActivity. After cancel or a saved OK, any
 * registered invalidate callback is told the labels changed.
 */
package cn.garmevio.puzzle.label;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.util.SoftInputUtils;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;

/**
 * <h>编辑标签界面</h>
 */

public class EditLabelPage extends FrameLayout implements IPage, View.OnClickListener {
    private EditLabeView editView;
    private SelLabelLayout typeSelector;
    private SelLabelLayout styleSelector;
    private ImageView okButton;
    private ImageView cancelButton;
    private TextView titleView;
    private Context context;
    private Bitmap background;
    private EditLabeView.LABEL_TYPE labelType;
    private EditLabeView.ICON_TYPE iconType;
    private String initialText;
    /**
     * String resource ids used as click-tracking keys, one per label type. They are in the same
     * order as typeNames and labelTypeIcons, so one picker index picks matching entries in all
     * three arrays.
     */
    private static final int[] labelTypeNameIds = {R.string.拼图_普通拼图主页_添加标签_点击添加_添加标签_标签类型1,
            R.string.拼图_普通拼图主页_添加标签_点击添加_添加标签_标签类型2,
            R.string.拼图_普通拼图主页_添加标签_点击添加_添加标签_标签类型3,
            R.string.拼图_普通拼图主页_添加标签_点击添加_添加标签_标签类型4,
            R.string.拼图_普通拼图主页_添加标签_点击添加_添加标签_标签类型5,
            R.string.拼图_普通拼图主页_添加标签_点击添加_添加标签_标签类型6};

    /**
     * Tracking ids for the four styles, parallel to styleNames, styleIcons and styleHoverIcons.
     */
    private static final int[] styleNameIds = {R.string.拼图_普通拼图主页_添加标签_点击添加_添加标签_标签样式1,
            R.string.拼图_普通拼图主页_添加标签_点击添加_添加标签_标签样式2,
            R.string.拼图_普通拼图主页_添加标签_点击添加_添加标签_标签样式3,
            R.string.拼图_普通拼图主页_添加标签_点击添加_添加标签_标签样式4,};
    /**
     * Captions shown under the type icons, resolved per instance through ChangeLanguageHelper when
     * the page is created. They are also reused as event names for type clicks.
     */
    public String[] typeNames = new String[]{ChangeLanguageHelper.getString(R.string.editlabelpage_brand),
            ChangeLanguageHelper.getString(R.string.editlabelpage_location),
            ChangeLanguageHelper.getString(R.string.editlabelpage_people),
            ChangeLanguageHelper.getString(R.string.editlabelpage_price),
            ChangeLanguageHelper.getString(R.string.editlabelpage_weather),
            ChangeLanguageHelper.getString(R.string.editlabelpage_custom_setting)};

    /**
     * Normal drawables for the six type icons. SelLabelLayout pairs entry i here with entry i of
     * labelTypeHoverIcons, so the two arrays must stay the same length.
     */
    public static int[] labelTypeIcons = new int[]{R.drawable.puzzle_label_type_brand,
            R.drawable.puzzle_label_type_location,
            R.drawable.puzzle_label_type_character,
            R.drawable.puzzle_label_type_price,
            R.drawable.puzzle_label_type_weather,
            R.drawable.puzzle_label_type_customize};

    public static int[] labelTypeHoverIcons = new int[]{R.drawable.puzzle_label_type_brand_hover,
            R.drawable.puzzle_label_type_location_hover,
            R.drawable.puzzle_label_type_character_hover,
            R.drawable.puzzle_label_type_price_hover,
            R.drawable.puzzle_label_type_weather_hover,
            R.drawable.puzzle_label_type_customize_hover};

    /**
     * Fixed event names for style clicks. The style picker shows no captions, because setIconText
     * is never called on it.
     */
    public static String[] styleNames = {"样式一", "样式二", "样式三", "样式四"};

    public static int[] styleIcons = new int[]{R.drawable.puzzle_label_style_1,
            R.drawable.puzzle_label_style_2,
            R.drawable.puzzle_label_style_3,
            R.drawable.puzzle_label_style_4};

    public static int[] styleHoverIcons = new int[]{R.drawable.puzzle_label_style_1_hover,
            R.drawable.puzzle_label_style_2_hover,
            R.drawable.puzzle_label_style_3_hover,
            R.drawable.puzzle_label_style_4_hover};

    /**
     * Opens the page without preset text. Unlike the other constructor, it records no page-start,
     * screen-view or button statistics.
     */
    public EditLabelPage(Context context, Bitmap background,
                         EditLabeView.LABEL_TYPE labelType,
                         EditLabeView.ICON_TYPE lableIconType) {
        super(context);
        this.context = context;
        this.background = background;
        this.labelType = labelType;
        this.iconType = lableIconType;
        initViews();
    }

    /**
     * Places initText in the editor when it is non-empty, and records page start, screen view and
     * the button event. The page start is paired with the page end sent in onClose.
     */
    public EditLabelPage(Context context, Bitmap background,
                         String initText,
                         EditLabeView.LABEL_TYPE labelType,
                         EditLabeView.ICON_TYPE lableIconType) {
        super(context);
        this.context = context;
        this.background = background;
        this.labelType = labelType;
        this.iconType = lableIconType;
        this.initialText = initText;
        initViews();
        ThirdStatistics.onPageStart(context, "编辑标签界面");
        TongJi.godpolicy.trackScreenView(R.string.页面_拼图_编辑页_标签页, context);
        TongJi.trackEvent("编辑标签按钮");
    }

    /**
     * Builds the view tree once. It reads background, labelType, iconType and initialText, so each
     * constructor assigns them before calling it.
     */
    private void initViews() {
        //设置背景
        Drawable say = Utils.toBackgroundDrawable(background);
        // The supplied bitmap becomes the page background only when Utils.toBackgroundDrawable
        // yields a drawable; otherwise the default background stays.
        if (say != null) {
            setBackgroundDrawable(say);
        }

        //顶部标题栏
        RelativeLayout titleLayout = new RelativeLayout(getContext());
        // Only horizontal tiling is set, so the bar image repeats across the width of the title
        // bar.
        BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.main_topbar_bg_fill));
        drawable.setTileModeX(Shader.TileMode.REPEAT);
        titleLayout.setBackgroundDrawable(drawable);
        LayoutParams titleLp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleSize(90));
        titleLp.gravity = Gravity.LEFT | Gravity.TOP;
        titleLayout.setLayoutParams(titleLp);
        addView(titleLayout);

        //取消按钮
        cancelButton = new ImageView(getContext());
        cancelButton.setImageResource(R.drawable.puzzles_cancel_btn);
        RelativeLayout.LayoutParams cancelLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        cancelLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cancelLp.leftMargin = Utils.scaleSize(0);
        cancelLp.topMargin = Utils.scaleSize(3);
        cancelButton.setLayoutParams(cancelLp);
        titleLayout.addView(cancelButton);
        cancelButton.setOnClickListener(this);

        //标题
        titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        titleView.setTextColor(0xffffffff);
        RelativeLayout.LayoutParams titleViewLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleViewLp.leftMargin = Utils.scaleSize(103);
        titleView.setLayoutParams(titleViewLp);
        titleView.setText(R.string.editlabelpage_title);
        titleLayout.addView(titleView);

        //确定按钮
        okButton = new ImageView(getContext());
        okButton.setId(101);
        okButton.setImageResource(R.drawable.puzzle_label_ok_btn);
        RelativeLayout.LayoutParams okButtonLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        okButtonLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        okButton.setLayoutParams(okButtonLp);
        okButton.setPadding(Utils.scaleSize(30), Utils.scaleSize(3), Utils.scaleSize(5), Utils.scaleSize(3));
        titleLayout.addView(okButton);
        okButton.setOnClickListener(this);


        // The body column's top margin of 74 scaled units is smaller than the 90-unit title bar,
        // so the two overlap by 16 units. Because the body is added to the FrameLayout later, it
        // draws over the lower edge of the bar.
        LinearLayout ll = new LinearLayout(getContext());
        LayoutParams bodyLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bodyLp.setMargins(0, Utils.scaleSize(74), 0, 0);
        ll.setOrientation(LinearLayout.VERTICAL);
        addView(ll, bodyLp);

        //标签编辑视图
        editView = new EditLabeView(getContext(), labelType, iconType);
        // TextUtils.isEmpty treats null and empty text alike, so the first constructor leaves the
        // editor at its own default text.
        if (!TextUtils.isEmpty(initialText)) {
            editView.setEditText(initialText);
        }
        LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleSize(237));
        ll.addView(editView, iconLp);

        //选择类型布局
        typeSelector = new SelLabelLayout(getContext());
        typeSelector.setLabelTitle(ChangeLanguageHelper.getString(R.string.editlabelpage_choose_type));
        typeSelector.setIconBg(labelTypeIcons);
        typeSelector.setIconBgHover(labelTypeHoverIcons);
        typeSelector.setIconText(typeNames);
        // Starts the type picker on the icon type the page was opened with, mapped to a picker
        // index by EditLabeView.getIconIndex.
        typeSelector.setSelectIcon(EditLabeView.getIconIndex(iconType));
        typeSelector.setBtnOnClickListener(new SelLabelLayout.Call() {
            @Override
            public void onItemSelected(int index) {
                SoftInputUtils.hideSoftInput(editView);
                // The new icon type is applied to the editor before tracking. SelLabelLayout calls
                // onItemSelected only with the index of a tapped icon, so for this six-icon picker
                // the index is 0 to 5 and fits all three parallel type arrays.
                editView.setIconType(EditLabeView.getIconType(index));
                if (index != -1 && index < labelTypeIcons.length) {
                    TongJi.trackEvent(typeNames[index]);
                    TongJi.godpolicy.trackClickById(labelTypeNameIds[index], context);
                }
            }

            @Override
            public void onContainerClick() {
                // A tap on the picker's empty space only closes the soft keyboard and changes
                // nothing in the editor.
                SoftInputUtils.hideSoftInput(editView);
            }
        });
        typeSelector.build();
        LinearLayout.LayoutParams typeLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A raw pixel value, not passed through Utils.scaleSize like the other dimensions on this
        // page.
        typeLp.bottomMargin = 20;
        ll.addView(typeSelector, typeLp);

        //选择样式布局
        styleSelector = new SelLabelLayout(getContext());
        styleSelector.setLabelTitle(ChangeLanguageHelper.getString(R.string.editlabelpage_choose_style));
        styleSelector.setIconBg(styleIcons);
        styleSelector.setIconBgHover(styleHoverIcons);
        // Same wiring as the type picker, but the style picker is synced through the label type.
        // getLabelIndex sets the initial choice, and getLabelType maps a tapped index back.
        styleSelector.setSelectIcon(EditLabeView.getLabelIndex(labelType));
        styleSelector.setBtnOnClickListener(new SelLabelLayout.Call() {
            @Override
            public void onItemSelected(int index) {
                SoftInputUtils.hideSoftInput(editView);
                editView.setLabelType(EditLabeView.getLabelType(index));
                if (index != -1 && index < styleNames.length) {
                    TongJi.trackEvent(styleNames[index]);
                    TongJi.godpolicy.trackClickById(styleNameIds[index], context);
                }
            }

            @Override
            public void onContainerClick() {
                SoftInputUtils.hideSoftInput(editView);
            }
        });
        styleSelector.build();
        LinearLayout.LayoutParams styleLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ll.addView(styleSelector, styleLp);
    }

    @Override
    public void onClick(View v) {
        // Compares against the two title-bar buttons, the only views that register this listener.
        if (v.equals(okButton)) {
            //保存标签
            String labelText = editView.getEditLabelText();
            // Empty or null label text aborts the save with a toast. The page stays open and the
            // redraw callback at the end is skipped.
            if (TextUtils.isEmpty(labelText)) {
                ToastUtils.showToast(getContext().getApplicationContext(), ChangeLanguageHelper.getString(R.string.editlabelpage_content_empty));
                return;
            }
            TongJi.trackEvent("保存标签");
            TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_添加标签_点击添加_添加标签_点击完成, context);
            SoftInputUtils.hideSoftInput(EditLabelPage.this);
            EditLabeView.ICON_TYPE iconType = editView.getIcon_type();
            EditLabeView.LABEL_TYPE labelType = editView.getLabel_type();
            // In edit mode the label is re-rendered with the selected label's current invert flag
            // from DrawLabelHelper, and that label is replaced with the flag kept. A new label is
            // always rendered non-inverted and added with a null second argument.
            if (editView.isEditMode()) {
                boolean selectedInvert = DrawLabelHelper.getInstance().isSelectedInvert();
                Bitmap bitmap = editView.createLabelBitmap(selectedInvert);
                DrawLabelHelper.getInstance().updateSelectedLabelWithInvert(bitmap, iconType, labelType, labelText, selectedInvert);
            } else {
                Bitmap bitmap = editView.createLabelBitmap(false);
                DrawLabelHelper.getInstance().addLabel(bitmap, null, iconType, labelType, labelText);
            }
            // The page closes through the activity's back handling only after the label store has
            // been updated.
            MainActivity.instance.onBackPressed();
        } else if (v.equals(cancelButton)) {
            //返回
            TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_添加标签_点击添加_添加标签_返回, context);
            SoftInputUtils.hideSoftInput(EditLabelPage.this);
            MainActivity.instance.onBackPressed();
        }

        // Runs after cancel and after a successful save, telling any registered listener that the
        // labels changed.
        if (DrawLabelHelper.getInstance().getInvalidateCallBack() != null) {
            DrawLabelHelper.getInstance().getInvalidateCallBack().onInvalidate("LabelChange", null);
        }
    }

    @Override
    public void onRestore() {

    }

    @Override
    public void onClose() {
        ThirdStatistics.onPageEnd(getContext(), "编辑标签界面");
        // The long-press flag lives on the DrawLabelHelper singleton and outlives this page, so it
        // is reset whenever the page closes.
        DrawLabelHelper.getInstance().setLongPressTriggered(false);
    }

    /**
     * None of the activity callbacks below do any work; each returns false, as does handleBack.
     */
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


    @Override
    public boolean handleBack() {
        return false;
    }
}
