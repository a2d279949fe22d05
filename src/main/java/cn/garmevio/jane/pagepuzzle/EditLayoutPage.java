/*
 * Builds a page where the user picks a canvas aspect ratio and then a puzzle layout for that
 * ratio. The constructor maps the incoming ratio to an index into ratios. initLayouts turns every
 * template preview into a PolygonTemplate and fills layoutsByRatio with per-ratio layout lists,
 * ordered by a JSON order file. initViews then builds a ratio strip and a thumbnail strip. A ratio
 * tap only rebuilds the thumbnails; a thumbnail tap reports the choice to the listener and marks
 * it applied, which the shared selected/applied/previous indices track. Back plays a slide-out
 * animation before the activity pops the page.
 */
package cn.garmevio.jane.pagepuzzle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.ElasticHorizontalScrollView;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.pagepuzzle.data.LayoutData;
import cn.garmevio.jane.pagepuzzle.data.LayoutOrderBean;
import cn.garmevio.jane.pagepuzzle.info.PolygonLayoutInfo;
import cn.garmevio.jane.pagepuzzle.utils.PuzzleDataUtils;
import cn.garmevio.jane.parser.ParseJsonUtils;
import cn.garmevio.jane.util.AnimUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.puzzle.StyleBean2PolygonTemplate;
import cn.garmevio.statistics.TongJi;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 编辑页：排版，不同的尺寸，不同的布局方案
 */
public class EditLayoutPage extends RelativeLayout implements IPage {
    /**
     * When null, thumbnail taps do nothing at all because the click handler is guarded by this
     * check; exiting still works.
     */
    private OnLayoutChangedListener layoutChangedListener;//布局改变监听

    private RelativeLayout topBar;//头部
    private LinearLayout bottomPanel;//底部
    private LinearLayout contentLayout;
    /**
     * Handed to every PolygonLayoutInfo through setPicPathList in initLayouts.
     */
    private RotationImg[] rotationImgs;

    private ImageView previewImage;
    private ElasticHorizontalScrollView ratioScrollView;//比例选择滚动控件，左右滚动
    /**
     * Hosts pieceContainer, whose children are rebuilt by refreshPieces whenever the browsed ratio
     * changes.
     */
    private ElasticHorizontalScrollView pieceScrollView;
    private LinearLayout ratioContainer;//比例选项容器
    private LinearLayout pieceContainer;
    private RelativeLayout exitButton;//退出当前编辑页按钮

    private ArrayList<ImageView> ratioIcons;//比例图标
    private ArrayList<ImageView> ratioLines;//比例图标下方选中线条
    private ArrayList<ImageView> pieceViews;//当前比例下的布局预览图
    private ArrayList<ImageView> pieceLines;//布局预览图选中边框
    private ArrayList<PolygonLayoutInfo> currentLayouts;//当前比例下的布局列表
    /**
     * The layout whose LayoutData was last passed to the listener.
     */
    private PolygonLayoutInfo currentLayout;
    private boolean exiting = false;//通知当前页面点击了返回键
    /**
     * Index into ratios of the ratio currently browsed; it can differ from appliedRatio until a
     * thumbnail in the new ratio is tapped.
     */
    private int selectedRatio = 0;//当前选中的比例
    /**
     * Index within currentLayouts of the last tapped thumbnail; it starts as the piece passed to
     * the constructor.
     */
    private int selectedPiece = 0;
    /**
     * Set by the constructor and by every thumbnail tap; refreshPieces shows the border only on
     * appliedPiece, and only while selectedRatio equals appliedRatio.
     */
    private int appliedRatio = 0;//已应用的比例 和 布局序号
    private int appliedPiece = 0;
    /**
     * Keyed by the exact float elements of ratios, and always read with those same elements, so
     * float equality holds.
     */
    public HashMap<Float, ArrayList<PolygonLayoutInfo>> layoutsByRatio = new HashMap<>();
    private ArrayList<PolygonTemplate> templates = new ArrayList<>();
    /**
     * The index order must match ratioIconRes, ratioIconHoverRes and the case labels in
     * reportLayoutChange, e.g. index 3 is 16/9 and is reported as "16_9".
     */
    private float[] ratios = {1f, 9f / 16f, 3f / 4f, 16f / 9f, 4f / 3f, 3f / 2f, 2f / 1f, 2f / 3f, 1f / 2f};
    /**
     * Maps a ratio key to the ordered template ids for the current image count; the position in
     * that list is the piece index used by thumbnails, tracking and the listener.
     */
    private HashMap<String, List<String>> orderByRatio = new HashMap<>();
    /**
     * Keyed by the preview's tracking id turned into a string, which matches the id strings in
     * orderByRatio.
     */
    private HashMap<String, TemplatePreview> previewById = new HashMap<>();
    /**
     * Recomputed on each thumbnail tap to choose between onLayoutSwitched and onPieceSelected.
     */
    private boolean layoutChanged;

    /**
     * 设置监听
     *
     * @param listener
     */
    public void setOnLayoutChangedListener(OnLayoutChangedListener listener) {
        this.layoutChangedListener = listener;
    }

    private Context context;
    /**
     * Passed to LayoutData.fromPoints for every generated layout.
     */
    private float sourceRatio;
    private LayoutData layoutData;

    /**
     * Recycled in onClose.
     */
    private Bitmap bitmap;
    private List<TemplatePreview> templatePreviews;
    private ArrayList<XqBitmap> imageList;

    public EditLayoutPage(Context context, LayoutData layoutData, Bitmap bitmap,
                          List<TemplatePreview> list, List<XqBitmap> imgList,
                          float sourceRatio, RotationImg[] rotationImgs, float ratio, float pieceId) {
        super(context);
        this.layoutData = layoutData;
        this.bitmap = bitmap;
        this.context = context;
        //进入布局编辑页
        TongJi.godpolicy.trackScreenView(R.string.拼图_编辑页_布局列表, this.context);
        this.templatePreviews = list;
        // The cast requires the caller to pass an ArrayList; any other List implementation throws
        // ClassCastException here.
        this.imageList = (ArrayList<XqBitmap>) imgList;
        this.sourceRatio = sourceRatio;
        this.rotationImgs = rotationImgs;

        // pieceId arrives as a float and is truncated to an int piece index.
        this.appliedPiece = (int) pieceId;
        this.selectedPiece = this.appliedPiece;

        // Ratios are compared after formatting to two decimals, so an incoming 0.5625 becomes
        // "0.56" and matches 9/16 at index 1. No two entries of ratios format alike. If nothing
        // matches, all three indices keep their initial 0, which is 1:1.
        DecimalFormat decimalFormat = new DecimalFormat("######0.00");
        for (int i = 0; i < ratios.length; i++) {
            if (decimalFormat.format(ratios[i]).equals(decimalFormat.format(ratio))) {
                this.appliedRatio = i;
                this.selectedRatio = this.appliedRatio;
                this.previousRatio = this.selectedRatio;
            }
        }

        // initLayouts must run first because initViews and refreshPieces read layoutsByRatio.
        initLayouts();
        initViews();

        // Slide-in animation; handleBack plays the reverse movement.
        AnimUtils.translateViewIfIdle(this, 0, 0, 1, 0, 500, null);
    }

    /**
     * 按模板和每种比例生成布局数据
     */
    private void initLayouts() {
        // templates is filled in the same order as templatePreviews, so the indexOf lookup in the
        // per-ratio loop can reuse a preview's index to find its template.
        for (TemplatePreview t : templatePreviews) {
            previewById.put(t.getFile_tracking_id() + "", t);

            StyleBean styleBean = ParseJsonUtils.parseStyleJson(getContext(), t);
            HashMap<String, String> sizeRatio = new HashMap<String, String>();
            // A single entry keyed by the image count, e.g. "3" mapped to
            // PuzzleDataUtils.getAspectRatio(3) as text; it replaces whatever sizeRatio the parsed
            // style carried.
            sizeRatio.put(String.valueOf(imageList.size()), String.valueOf(PuzzleDataUtils.getAspectRatio(imageList.size())));
            styleBean.sizeRatio = sizeRatio;
            styleBean.templatePreview = t;
            PolygonTemplate template = StyleBean2PolygonTemplate.buildTemplate(getContext(), styleBean, imageList.size());
            templates.add(template);
        }

        // The loaded list is indexed by image count minus one, so 3 images read entry 2.
        orderByRatio = new LayoutOrderBean().load(context, "data/puzzle_layout_order.json").get(imageList.size() - 1);

        for (int i = 0; i < ratios.length; i++) {
            float ratio = ratios[i];
            ArrayList<PolygonLayoutInfo> layouts = new ArrayList<>();
            List<String> ids = orderByRatio.get(new LayoutOrderBean().ratioKey(ratio));
            if (!layoutsByRatio.containsKey(ratio)) {
                layoutsByRatio.put(ratio, new ArrayList<>());
            }
            // Thumbnail size per ratio, taking scalePx(n) as n: 16/9 gives 280 by 157; 4/3 gives
            // 280/1.333 = 210, which exceeds 184, so it becomes 245 by 184; 1 gives 184 by 184;
            // 9/16 gives 103 by 184.
            int width, height;
            if (ratio > 1) {//宽屏
                width = Utils.scalePx(280);
                height = (int) (width / ratio);
                if (height > Utils.scalePx(184)) {
                    height = Utils.scalePx(184);
                    width = (int) (height * ratio);
                }
            } else {//竖屏
                height = Utils.scalePx(184);
                width = (int) (height * ratio);
            }

            // Every id in the order list must be a key of previewById, because its preview's
            // position selects the template whose image points shape this layout.
            for (int p = 0; p < ids.size(); p++) {
                int index = templatePreviews.indexOf(previewById.get(ids.get(p)));
                List points = templates.get(index).getImgPoints();
                PolygonLayoutInfo polygonLayoutInfo = new PolygonLayoutInfo();
                polygonLayoutInfo.setPicPathList(rotationImgs);
                polygonLayoutInfo.setRect(new Rect(0, 0, width, height));
                // Each layout gets its own LayoutData built from the template points, with the
                // pivot set before init so init sees it.
                LayoutData t = new LayoutData().fromPoints(sourceRatio, points);
                t.setPivotY(0.2f);t.setPivotX(0.5f);
                polygonLayoutInfo.init(t);
                // Each layout receives its own pieces built from imageList, so thumbnails for
                // every ratio are ready before any view exists.
                polygonLayoutInfo.addPieces(context,imageList);
                layoutsByRatio.get(ratio).add(polygonLayoutInfo);
            }
        }
    }

    @Override
    public void onRestore() {
    }

    private void initViews() {
        // A tap on the page outside the bottom panel goes through the same exit listener as the
        // exit button.
        setOnClickListener(exitClickListener);

        bottomPanel = new LinearLayout(context);
        bottomPanel.setBackgroundColor(0xff6f5c62);
        LayoutParams lp;
        lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.scalePx(346));
        lp.addRule(ALIGN_PARENT_BOTTOM);
        bottomPanel.setOrientation(LinearLayout.VERTICAL);
        // Setting any click listener makes the panel clickable, so taps inside it are consumed and
        // do not reach the page's exit listener.
        bottomPanel.setOnClickListener(null);
        addView(bottomPanel, lp);

        topBar = new RelativeLayout(context);
        LinearLayout.LayoutParams topBarParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topBarParams.topMargin = Utils.scalePx(32);
        bottomPanel.addView(topBar, topBarParams);

        ratioScrollView = new ElasticHorizontalScrollView(getContext());
        lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The right margin keeps the ratio strip clear of the exit button, which is aligned to the
        // right of topBar.
        lp.rightMargin = Utils.scalePx(144);
        ratioScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        ratioScrollView.setHorizontalScrollBarEnabled(false);
        topBar.addView(ratioScrollView, lp);

        ratioContainer = new LinearLayout(getContext());
        lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ratioContainer.setOrientation(LinearLayout.HORIZONTAL);
        ratioScrollView.addView(ratioContainer, lp);
        ratioScrollView.setContent(ratioContainer);

        // ratioContainer must already exist because buildRatioViews clears and fills it.
        buildRatioViews();

        exitButton = new RelativeLayout(context);
        lp = new LayoutParams(Utils.scalePx(154), Utils.scalePx(44));
        lp.addRule(ALIGN_PARENT_RIGHT);
        exitButton.setBackgroundResource(R.drawable.puzzles_layout_return_bg);
        exitButton.setOnClickListener(exitClickListener);
        topBar.addView(exitButton, lp);

        RelativeLayout exitImage = new RelativeLayout(context);
        lp = new LayoutParams(Utils.scalePx(144), Utils.scalePx(44));
        exitButton.addView(exitImage, lp);

        ImageView exitIcon = new ImageView(getContext());
        lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        exitIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        exitIcon.setImageResource(R.drawable.icon_layout_exit);
        lp.addRule(CENTER_IN_PARENT);
        exitImage.addView(exitIcon, lp);

        pieceScrollView = new ElasticHorizontalScrollView(getContext());
        // Weight 1 lets the thumbnail strip take the panel height left below topBar.
        LinearLayout.LayoutParams pieceParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        pieceScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        pieceScrollView.setHorizontalScrollBarEnabled(false);
        bottomPanel.addView(pieceScrollView, pieceParams);

        pieceContainer = new LinearLayout(getContext());
        FrameLayout.LayoutParams pieceContainerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pieceScrollView.addView(pieceContainer, pieceContainerParams);
        pieceScrollView.setContent(pieceContainer);

        currentLayouts = layoutsByRatio.get(ratios[selectedRatio]);
        refreshPieces();

        // Child x positions are known only after layout, so this one-shot listener centres both
        // strips on the applied items and then removes itself. The target is x - screenWidth/2 +
        // scalePx(70): with x 600 and a 1080 screen it scrolls to 130, putting the item's left
        // edge 70 left of centre.
        ratioContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ratioScrollView.smoothScrollTo((int) ratioContainer.getChildAt(appliedRatio).getX() - Utils.getScreenWidth() / 2 + Utils.scalePx(70), 0);
                pieceScrollView.smoothScrollTo((int) pieceContainer.getChildAt(appliedPiece).getX() - Utils.getScreenWidth() / 2 + Utils.scalePx(70), 0);
                ratioContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * 比例选项布局
     */
    public void buildRatioViews() {
        // Rebuilds the ratio strip as one column per icon, holding an icon and an underline. The
        // selected ratio shows the ratioIconRes image and the others show the hover image.
        ratioContainer.removeAllViews();

        ratioIcons = new ArrayList<>();
        ratioLines = new ArrayList<>();
        for (int i = 0; i < ratioIconRes.length; i++) {
            LinearLayout child = new LinearLayout(context);
            LinearLayout.LayoutParams childLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The first column gets an extra left margin, and the last column uses 30 instead of
            // 45 on the right.
            if (i == 0) {
                childLp.leftMargin = Utils.scalePx(34);
            }
            childLp.rightMargin = Utils.scalePx(45);
            if (i == ratioIconRes.length - 1) {
                childLp.rightMargin = Utils.scalePx(30);
            }
            child.setOrientation(LinearLayout.VERTICAL);
            child.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
            ratioContainer.addView(child, childLp);

            ImageView ratioIcon = new ImageView(context);
            if (i == selectedRatio) {
                ratioIcon.setImageResource(ratioIconRes[i]);
            } else {
                ratioIcon.setImageResource(ratioIconHoverRes[i]);
            }
            ratioIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams ratioIconParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ratioIconParams.bottomMargin = Utils.scalePx(18);
            child.addView(ratioIcon, ratioIconParams);
            // The column id is the ratio index; the click handler reads it back with v.getId().
            child.setId(i);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unmarks the old ratio, records the new one, and reports it with piece -1,
                    // which reportLayoutChange treats as a ratio tap. It then marks the new ratio
                    // and rebuilds the thumbnails for it.
                    ratioIcons.get(selectedRatio).setImageResource(ratioIconHoverRes[selectedRatio]);
                    ratioLines.get(selectedRatio).setVisibility(INVISIBLE);
                    selectedRatio = v.getId();
                    reportLayoutChange(selectedRatio, -1);
                    ratioIcons.get(selectedRatio).setImageResource(ratioIconRes[selectedRatio]);
                    ratioLines.get(selectedRatio).setVisibility(VISIBLE);
                    refreshPieces();

                    ratioScrollView.smoothScrollTo((int) ratioContainer.getChildAt(selectedRatio).getX() - Utils.getScreenWidth() / 2 + Utils.scalePx(70), 0);

                    // The 100 ms delay gives the rebuilt pieceContainer time to lay out before its
                    // child x is read. In the applied ratio the strip returns to the applied
                    // thumbnail; otherwise it scrolls to the start.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (appliedRatio == selectedRatio) {
                                pieceScrollView.smoothScrollTo((int) pieceContainer.getChildAt(appliedPiece).getX() - Utils.getScreenWidth() / 2 + Utils.scalePx(70), 0);
                            } else {
                                pieceScrollView.smoothScrollTo(0, 0);
                            }
                        }
                    }, 100);

                }
            });

            ImageView line = new ImageView(context);
            line.setImageResource(R.drawable.icon_layout_ratio_line);
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            child.addView(line, lineParams);

            if (i == appliedRatio) {
                line.setVisibility(VISIBLE);
            } else {
                line.setVisibility(INVISIBLE);
            }

            ratioIcons.add(ratioIcon);
            ratioLines.add(line);
        }
    }

    private void reportTracking(int currentRatio, int currentPiece, String ratioID) {
        // Turns the ratio and piece indices back into a template id through orderByRatio, and
        // reports that preview's tracking code with the ratio label.
        TemplatePreview preview = previewById.get(orderByRatio.get(new LayoutOrderBean().ratioKey(ratios[currentRatio])).get(currentPiece));
        TongJi.godpolicy.trackLayout(preview.getTracking_codeStr(), ratioID, this.context);
    }

    /**
     * 统计比例和布局的点击
     */
    private void reportLayoutChange(int selectedRatio, int selectedPiece) {
        // A negative piece means a ratio tap, tracked by a click resource; a non-negative piece is
        // a layout pick, tracked with the template code. Indices outside 0 to 8 report nothing.
        switch (selectedRatio) {
            case 0:
                if (selectedPiece < 0) {
                    //普通拼图功能：更换布局 1：1
                    TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_更换布局_更换布局_点击1_1, context);
                } else {
                    reportTracking(selectedRatio, selectedPiece, "1_1");
                }
                break;
            case 1:
                if (selectedPiece < 0) {
                    TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_更换布局_更换布局_点击9_16, context);
                } else {
                    reportTracking(selectedRatio, selectedPiece, "9_16");
                }
                break;
            case 2:
                if (selectedPiece < 0) {
                    TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_更换布局_更换布局_点击3_4, context);
                } else {
                    reportTracking(selectedRatio, selectedPiece, "3_4");
                }
                break;
            case 3:
                if (selectedPiece < 0) {
                    TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_更换布局_更换布局_点击16_9, context);
                } else {
                    reportTracking(selectedRatio, selectedPiece, "16_9");
                }
                break;
            case 4:
                if (selectedPiece < 0) {
                    TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_更换布局_更换布局_点击4_3, context);
                } else {
                    reportTracking(selectedRatio, selectedPiece, "4_3");
                }
                break;
            case 5:
                if (selectedPiece < 0) {
                    TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_更换布局_更换布局_点击3_2, context);
                } else {
                    reportTracking(selectedRatio, selectedPiece, "3_2");
                }
                break;
            case 6:
                if (selectedPiece < 0) {
                    TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_更换布局_更换布局_点击2_1, context);
                } else {
                    reportTracking(selectedRatio, selectedPiece, "2_1");
                }
                break;
            case 7:
                if (selectedPiece < 0) {
                    TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_更换布局_更换布局_点击2_3, context);
                } else {
                    reportTracking(selectedRatio, selectedPiece, "2_3");
                }
                break;
            case 8:
                if (selectedPiece < 0) {
                    TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_更换布局_更换布局_点击1_2, context);
                } else {
                    reportTracking(selectedRatio, selectedPiece, "1_2");
                }
                break;
        }
    }

    /**
     * 刷新布局
     */
    private void refreshPieces() {
        // Each call clears the strip and draws a new ARGB bitmap for every layout of
        // selectedRatio, so switching ratios allocates fresh thumbnails each time.
        pieceContainer.removeAllViews();
        pieceViews = new ArrayList<>();
        pieceLines = new ArrayList<>();
        if (layoutsByRatio == null) {
            return;
        }
        currentLayouts = layoutsByRatio.get(ratios[selectedRatio]);
        for (int i = 0; i < currentLayouts.size(); i++) {
            PolygonLayoutInfo layout = currentLayouts.get(i);
            RelativeLayout child = new RelativeLayout(context);
            // Each cell is sized to the rect from initLayouts, so the rendered bitmap fills it
            // exactly.
            LinearLayout.LayoutParams childLp = new LinearLayout.LayoutParams(layout.getRect().width(), layout.getRect().height());
            childLp.gravity = Gravity.CENTER_VERTICAL;
            if (i == 0) {
                childLp.leftMargin = Utils.scalePx(36);
            }
            childLp.rightMargin = Utils.scalePx(32);
            pieceContainer.addView(child, childLp);

            ImageView pieceIcon = new ImageView(context);
            RelativeLayout.LayoutParams pieceIconParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pieceIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Bitmap b = Bitmap.createBitmap(layout.getRect().width(), layout.getRect().height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);
            // The white fill gives the layout a background before layout.draw paints its pieces.
            canvas.drawColor(0xffffffff);
            layout.draw(canvas, new Paint());
            pieceIcon.setImageBitmap(b);
            child.addView(pieceIcon, pieceIconParams);
            // The id is the piece index, which the click handler reads back.
            pieceIcon.setId(i);
            pieceIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(layoutChangedListener!=null){

                        layoutChanged = false;

                        // previousRatio always equals appliedRatio, so a changed ratio means a
                        // switch. In that case no border is visible in the strip, and
                        // selectedPiece may belong to the old ratio's list, so nothing is hidden.
                        // Example: applied 1:1 piece 2, then tap 3:4 and piece 0 gives
                        // onLayoutSwitched(0.75, 0, ...); a later tap on piece 1 gives
                        // onPieceSelected.
                        if (previousRatio != selectedRatio) {
                            layoutChanged = true;
                        } else {
                            pieceLines.get(selectedPiece).setVisibility(INVISIBLE);
                        }

                        previousRatio = selectedRatio;
                        selectedPiece = v.getId();
                        reportLayoutChange(selectedRatio, selectedPiece);
                        pieceLines.get(selectedPiece).setVisibility(VISIBLE);

                        float ratio = ratios[selectedRatio];
                        currentLayouts = layoutsByRatio.get(ratios[selectedRatio]);
                        currentLayout = currentLayouts.get(selectedPiece);
                        List<String> ids = orderByRatio.get(new LayoutOrderBean().ratioKey(ratios[selectedRatio]));
                        TemplatePreview preview = previewById.get(ids.get(selectedPiece));

                        if (layoutChanged) {
                            layoutChangedListener.onLayoutSwitched(ratio, selectedPiece, currentLayout.getLayoutData(), preview);
                        } else {
                            layoutChangedListener.onPieceSelected(ratio, selectedPiece, currentLayout.getLayoutData(), preview);
                        }

                        // Marking the tap as applied makes later refreshPieces calls draw the
                        // border here and sends ratio-tap scrolling back to it.
                        appliedPiece = selectedPiece;
                        appliedRatio = selectedRatio;
                        pieceScrollView.smoothScrollTo((int) pieceContainer.getChildAt(selectedPiece).getX() - Utils.getScreenWidth() / 2 + Utils.scalePx(70), 0);
                    }
                }
            });

            // Full-size overlay drawn on top of the thumbnail as its selection border.
            ImageView pieceLine = new ImageView(context);
            pieceLine.setImageResource(R.drawable.shape_puzzles_layout_scaleimg);
            RelativeLayout.LayoutParams pieceLineParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            child.addView(pieceLine, pieceLineParams);

            if (selectedRatio == appliedRatio && i == appliedPiece) {
                pieceLine.setVisibility(VISIBLE);
            } else {
                pieceLine.setVisibility(INVISIBLE);
            }

            pieceLines.add(pieceLine);
            pieceViews.add(pieceIcon);
        }
    }

    /**
     * 点击业务
     */
    private OnClickListener exitClickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            if (v == exitButton) {
                MainActivity.instance.onBackPressed();
            } else {
                MainActivity.instance.onBackPressed();
            }

            if (layoutChangedListener != null) {
                layoutChangedListener.onExit();
            }
        }
    };

    /**
     * 释放图片资源
     */
    @Override
    public void onClose() {
        // After recycling, the Bitmap passed to the constructor can no longer be drawn anywhere,
        // including by the caller.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    public boolean handleBack() {
        // The first back press starts the slide-out and returns true to consume the event. When
        // the animation ends, exiting is set and back is pressed again; this call returns false
        // and lets the page be removed.
        if (!exiting) {
            AnimUtils.translateViewIfIdle(this, 0, 0, 0, 1, 500, new AnimUtils.AnimEndCallBack() {
                @Override
                public void onAnimationEnd2(Animation animation) {
                    exiting = true;
                    MainActivity.instance.onBackPressed();
                }
            });
        }
        return !exiting;
    }

    @Override
    public boolean onActivityStarted() {
        // Every activity hook returns false and takes no action.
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
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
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
     * 布局改变监听，
     */
    public interface OnLayoutChangedListener {
        /**
         * 切换比例后选中某一布局
         *
         * @param newRatio     新的展示比例
         * @param pieceId      布局序号
         * @param layoutData   布局数据
         * @param templateInfo 当前模板信息
         */
        void onLayoutSwitched(float newRatio, int pieceId, LayoutData layoutData, TemplatePreview templateInfo);

        /**
         * 点击退出按钮业务
         */
        void onExit();

        /**
         * 在同一比例下选中某一布局
         *
         * @param newRatio
         * @param pieceId
         * @param layoutData
         * @param templateInfo
         */
        void onPieceSelected(float newRatio, int pieceId, LayoutData layoutData, TemplatePreview templateInfo);
    }

    /**
     * Ratio index of the last applied thumbnail tap, compared with selectedRatio to tell a ratio
     * switch from a pick in the same ratio.
     */
    private int previousRatio = 0;
    /**
     * Icon for the selected ratio, in the same order as ratios.
     */
    int[] ratioIconRes = new int[]{
            R.drawable.icon_layout_ratio_onebyone,
            R.drawable.icon_layout_ratio_ninebysixteen,
            R.drawable.icon_layout_ratio_threebyfour,
            R.drawable.icon_layout_ratio_sixteenbynine,
            R.drawable.icon_layout_ratio_fourbythree,
            R.drawable.icon_layout_ratio_threebytwo,
            R.drawable.icon_layout_ratio_twobyone,
            R.drawable.icon_layout_ratio_twobythree,
            R.drawable.icon_layout_ratio_onebytwo
    };
    /**
     * Icon for unselected ratios, in the same order as ratios.
     */
    int[] ratioIconHoverRes = new int[]{
            R.drawable.icon_layout_ratio_onebyone_hover,
            R.drawable.icon_layout_ratio_ninebysixteen_hover,
            R.drawable.icon_layout_ratio_threebyfour_hover,
            R.drawable.icon_layout_ratio_sixteenbynine_hover,
            R.drawable.icon_layout_ratio_fourbythree_hover,
            R.drawable.icon_layout_ratio_threebytwo_hover,
            R.drawable.icon_layout_ratio_twobyone_hover,
            R.drawable.icon_layout_ratio_twobythree_hover,
            R.drawable.icon_layout_ratio_onebytwo_hover
    };
}
