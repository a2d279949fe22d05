/*
 * Shows a floating button bar for one cell of the puzzle editor. Callers first pass the puzzle
 * area size to setPuzzleViewWH, which computes the offsets from puzzle coordinates to screen
 * coordinates. They then pass a tapped cell's rectangle to setLocation, which shifts it by those
 * offsets and calls updatePosition to place the bar above or below the cell. setModel and
 * setLocation choose which buttons are visible from the mode value and from whether the cell holds
 * video. Button taps log TongJi events and pass an action code and the cell index to the
 * registered PuzzleToolBarClickListener; tapping the same cell twice hides the bar.
 */
package cn.garmevio.jane.pagepuzzle.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.pagepuzzle.puzzleinterface.PuzzleToolBarClickListener;
import cn.garmevio.jane.pagepuzzle.utils.PuzzleUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.statistics.TongJi;

public class PuzzleToolBar extends RelativeLayout
{
    //---其它变量---
    private int model = 16385;
    private boolean videoMode = false;
    /**
     * Original-sound state; each sound tap flips it and setSoundState copies it into the sound
     * button icon.
     */
    private boolean soundOn = true;
    private FrameLayout effectContainer; //滤镜按钮容器
    private EffectiveImageButton effectButton; //添加滤镜
    private EffectiveImageButton changeImageButton; //更换图片
    private EffectiveImageButton rotateButton; //旋转图片
    private EffectiveImageButton soundButton; //控制音效
    private EffectiveImageButton extraButton; //消音/更换
    private EffectiveImageButton zoomInButton; //放大图片
    private EffectiveImageButton zoomOutButton; //缩小图片
    /**
     * The selected cell rectangle in screen coordinates (the cell rect plus offsetX/offsetY); it
     * is null while the bar is hidden, and matchesLastRect compares against it to spot a repeated
     * tap.
     */
    private Rect anchorRect;
    /**
     * True only when the integer quotient of puzzle width over height is 1 or 2; it lets
     * setLocation set placedAbove near edges and lets updatePosition change placement in mode
     * 16390.
     */
    private boolean specialRatio = false;    //特殊比例
    /**
     * Written only in setLocation while specialRatio holds; otherwise it keeps its last value
     * across calls.
     */
    private boolean placedAbove = true;
    /**
     * Offsets from puzzle-view coordinates to screen coordinates, computed by setPuzzleViewWH;
     * both stay 0 until that method runs with a non-zero height.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    private int puzzleWidth = 0;
    private int puzzleHeight = 0;
    /**
     * Index of the cell the bar belongs to, sent back with every action; setLocation(null) resets
     * it to -1.
     */
    private int targetIndex = -1;
    private PuzzleToolBarClickListener clickListener;
    private ImageView redDot;
    private Context context;
    //---常量定义---
    private static final int toolBarGap = Utils.scaleSize(32);
    private static final int bottomPanelHeight = Utils.scaleSize(90);
    private static final int bottomSpaceHeight = Utils.scaleSize(111);
    private static final int minSpaceBelow = Utils.scaleSize(138);
    private static final int toolBarWidth = Utils.scaleSize(412);
    private static final int toolBarHeight = Utils.scaleSize(93);
    private static final int edgeThreshold = Utils.scaleSize(20);

    //---触摸监听---
    private NoDoubleClickListener buttonClickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            if(v == effectButton)
            {
                if(model == 16389)
                {
                    TongJi.godpolicy.trackClickById(R.string.拼视频_拼视频主页_编辑图片菜单条_点击图片_滤镜,context);
                }
                else
                {
                    TongJi.godpolicy.trackScreenView(R.string.页面_拼图_编辑页_滤镜列表,context);
                    TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_点击图片_点击图片菜单条_滤镜,context);
                }

                // The first tap on the effect button hides the red dot and turns off the stored
                // tip flag, so a newly built bar does not show the dot again.
                if(redDot.getVisibility() == View.VISIBLE)
                {
                    redDot.setVisibility(View.GONE);
                    if(Configure.isShowEffTip())
                    {
                        Configure.setShowEffTip(false);
                    }
                }
                // Hides the bar and clears anchorRect before notifying, so the next setLocation
                // for the same cell shows the bar again instead of treating it as a repeat tap.
                setVisibility(View.GONE);
                anchorRect = null;
                if(clickListener != null)
                {
                    clickListener.onToolClick(0,targetIndex);
                }
            }
            else if(v == changeImageButton)
            {
                if(model == 16389)
                {
                    TongJi.addEvent("更换图片/视频入口");
                    TongJi.godpolicy.trackClickById(R.string.拼视频_拼视频主页_编辑图片菜单条_点击图片_更换图片,context);
                }
                else
                {
                    TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_点击图片_点击图片菜单条_更换图片,context);
                }

                if(clickListener != null)
                {
                    clickListener.onToolClick(1,targetIndex);
                }
            }
            else if(v == extraButton)
            {
                if(clickListener != null)
                {
                    clickListener.onToolClick(4,targetIndex);
                }
            }

        }
    };
    /**
     * Serves rotate (code 2), sound (3), zoom in (5) and zoom out (6); unlike the effect button,
     * these leave the bar visible.
     */
    private OnClickListener menuClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == rotateButton)
            {
                TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_点击图片_点击图片菜单条_旋转图片,context);
                if(clickListener != null)
                {
                    clickListener.onToolClick(2,targetIndex);
                }
            }
            else if(v == soundButton)
            {
                TongJi.addEvent("原声开关入口");
                TongJi.godpolicy.trackClickById(R.string.拼视频_拼视频主页_编辑图片菜单条_点击图片_原生开关,context);
                // Flips the state and icon before the listener gets code 3.
                soundOn = !soundOn;
                setSoundState(soundOn);
                if(clickListener != null)
                {
                    clickListener.onToolClick(3,targetIndex);
                }
            }
            else if(v == zoomInButton)
            {
                if(model == 16389)
                {
                    TongJi.godpolicy.trackClickById(R.string.拼视频_拼视频主页_编辑图片菜单条_点击图片_放大图片,context);
                }
                else
                {
                    TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_点击图片_点击图片菜单条_放大图片,context);
                }

                if(clickListener != null)
                {
                    clickListener.onToolClick(5,targetIndex);
                }
            }
            else if(v == zoomOutButton)
            {
                if(model == 16389)
                {
                    TongJi.godpolicy.trackClickById(R.string.拼视频_拼视频主页_编辑图片菜单条_点击图片_缩小图片,context);
                }
                else
                {
                    TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_点击图片_点击图片菜单条_缩小图片,context);
                }

                if(clickListener != null)
                {
                    clickListener.onToolClick(6,targetIndex);
                }
            }
        }
    };

    public PuzzleToolBar(Context context)
    {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * A null argument is ignored, so this method cannot clear a listener once it is set.
     */
    public void setPuzzleToolBarClickListener(PuzzleToolBarClickListener l) {
        if (l != null) {
            this.clickListener = l;
        }
    }

    /**
     * Only 16389 keeps the change, sound and extra buttons as they are, because setLocation sets
     * them per cell in that mode. Every other value, 16385 and 16390 included, restores the image
     * icon, hides sound and extra, and shows rotate.
     */
    public void setModel(int model) {
        this.model = model;
        switch (this.model) {
            case 16385:
                changeImageButton.setButtonImage(R.drawable.puzzle_control_change_image, R.drawable.puzzle_control_change_image_hover);
                soundButton.setVisibility(GONE);
                extraButton.setVisibility(GONE);
                rotateButton.setVisibility(VISIBLE);
                break;
            case 16389:
                rotateButton.setVisibility(GONE);
                break;
            case 16390:
                changeImageButton.setButtonImage(R.drawable.puzzle_control_change_image, R.drawable.puzzle_control_change_image_hover);
                soundButton.setVisibility(GONE);
                extraButton.setVisibility(GONE);
                rotateButton.setVisibility(VISIBLE);
                break;
            default:
                changeImageButton.setButtonImage(R.drawable.puzzle_control_change_image, R.drawable.puzzle_control_change_image_hover);
                soundButton.setVisibility(GONE);
                extraButton.setVisibility(GONE);
                rotateButton.setVisibility(VISIBLE);
                break;
        }
    }


    /**设置拼图区域的宽高*/
    public void setPuzzleViewWH(int width,int height)
    {
        puzzleWidth = width;
        puzzleHeight = height;
        if(puzzleHeight != 0)
        {
            // Both operands are ints, so the quotient is truncated before it becomes a float:
            // 1080x1080 gives 1.0, 2000x1000 gives 2.0 and 1080x1920 gives 0.0.
            float ratio = puzzleWidth/puzzleHeight;
            if(ratio == 1.0f || ratio == 1.0f || ratio == 1.0f || ratio == 2.0f || ratio == 1.0f)
            {
                specialRatio = true;
            }
            else
            {
                specialRatio = false;
            }
            if(model == 16390)
            {
                // Centres the puzzle in the screen height left after the bottom space and panel;
                // with screenHeight 1920, puzzleHeight 1080 and scaled values of 90 and 111,
                // (1920-1080-90-111)/2 gives offsetY 319.
                offsetY = (Utils.screenHeight - puzzleHeight - bottomPanelHeight- bottomSpaceHeight) / 2;
            }
            else
            {
                if(puzzleWidth == puzzleHeight)
                {
                    // A square puzzle is centred in the visible height minus PuzzleUtils spacing
                    // and cached size; any other shape sits at the fixed puzzle margin.
                    offsetY = (Utils.getVisibleHeight() - puzzleHeight - PuzzleUtils.getLargeSpacing()- PuzzleUtils.getCachedSize()) / 2;
                }
                else
                {
                    offsetY = PuzzleUtils.getPuzzleMargin();
                }
            }
            // For example, screenWidth 1080 and puzzleWidth 960 give offsetX 60.
            offsetX = (Utils.screenWidth - puzzleWidth) / 2;
        }
    }

    /**
     * rect is in puzzle-view coordinates and null hides the bar; setPuzzleViewWH should run first
     * so the offsets and specialRatio match the current puzzle.
     */
    public void setLocation(Rect rect,boolean isVideo,int tIndex)
    {
        videoMode = isVideo;
        // In mode 16389 a video cell shows change-video and the sound toggle. An image cell shows
        // the extra button instead of sound, dimmed to 0.4 alpha and not clickable.
        if(model == 16389)
        {
            if(videoMode)
            {
                changeImageButton.setButtonImage(R.drawable.puzzle_video_bar_change_video,R.drawable.puzzle_video_bar_change_video_hover);
                rotateButton.setVisibility(GONE);
                extraButton.setAlpha(1.0f);
                extraButton.setClickable(true);
                extraButton.setVisibility(GONE);
                soundButton.setVisibility(VISIBLE);
            }
            else
            {
                changeImageButton.setButtonImage(R.drawable.puzzle_control_change_image,R.drawable.puzzle_control_change_image_hover);
                rotateButton.setVisibility(GONE);
                extraButton.setVisibility(VISIBLE);
                soundButton.setVisibility(GONE);
                extraButton.setButtonImage(R.drawable.puzzle_video_bar_music_close_icon,R.drawable.puzzle_video_bar_music_close_icon);
                extraButton.setAlpha(0.4f);
                extraButton.setClickable(false);
            }
        }
        if(rect == null)
        {
            setVisibility(GONE);
            anchorRect = null;
            targetIndex = -1;
        }
        else
        {
            targetIndex = tIndex;
            if(specialRatio)
            {
                // A cell near the top edge puts the bar below it and a cell near the bottom puts
                // it above; if both hold, the later bottom check wins and placedAbove ends true.
                if(rect.top < edgeThreshold)
                {
                    placedAbove = false;
                }
                if(puzzleHeight - rect.bottom < edgeThreshold)
                {
                    placedAbove = true;
                }
            }
            // A repeat of the current anchor hides the bar, and matchesLastRect also clears
            // anchorRect, so tapping the same cell turns the bar off and on.
            if(matchesLastRect(rect))
            {
                setVisibility(GONE);
            }
            else
            {
                if(anchorRect == null)
                {
                    // The Rect is reused across calls and is allocated again only after it has
                    // been cleared.
                    anchorRect = new Rect();
                }
                anchorRect.left = rect.left + offsetX;
                anchorRect.top = rect.top + offsetY;
                anchorRect.right = rect.right + offsetX;
                anchorRect.bottom = rect.bottom + offsetY;
                updatePosition();
            }
        }
    }

    /**
     * Stores the state and chooses the open or closed music icon pair to match.
     */
    public void setSoundState(boolean open) {
        soundOn = open;
        if (!soundOn) {
            soundButton.setButtonImage(R.drawable.puzzle_video_bar_music_close_icon, R.drawable.puzzle_video_bar_music_close_icon_hover);
        } else {
            soundButton.setButtonImage(R.drawable.puzzle_video_bar_music_open_icon, R.drawable.puzzle_video_bar_music_open_icon_hover);
        }
    }

    /**
     * The bar starts GONE and appears only when updatePosition runs. Buttons sit in one horizontal
     * row centred in the bar, each with weight 1, in this order: effect, change, rotate, sound,
     * extra, zoom in, zoom out.
     */
    private void initViews() {
        setBackgroundResource(R.drawable.puzzle_control_menu_bg);
        setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(layout, params);
        //滤镜按钮容器
        LinearLayout.LayoutParams effectParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        effectContainer = new FrameLayout(getContext());
        effectParams.rightMargin = Utils.scaleSize(2);
        layout.addView(effectContainer, effectParams);
        //滤镜按钮
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.CENTER;
        effectButton = new EffectiveImageButton(getContext());
        effectButton.setButtonImage(R.drawable.puzzle_control_chang_effect, R.drawable.puzzle_control_chang_effect_hover);
        buttonParams.topMargin = Utils.scaleSize(4);
        buttonParams.bottomMargin = Utils.scaleSize(4);

        effectButton.setOnClickListener(buttonClickListener);
        effectContainer.addView(effectButton, buttonParams);
        //滤镜按钮的红点
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.TOP | Gravity.RIGHT;
        redDot = new ImageView(getContext());
        redDot.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        redDot.setImageResource(R.drawable.ic_template_category_red_dot);
        if(Configure.isShowEffTip())
        {
            redDot.setVisibility(VISIBLE);
        }
        else
        {
            redDot.setVisibility(GONE);
        }
        effectContainer.addView(redDot, params1);
        //更换图片按钮
        LinearLayout.LayoutParams changeImageParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        changeImageParams.rightMargin = Utils.scaleSize(2);
        changeImageButton = new EffectiveImageButton(getContext());
        changeImageButton.setButtonImage(R.drawable.puzzle_control_change_image, R.drawable.puzzle_control_change_image_hover);
        changeImageButton.setOnClickListener(buttonClickListener);
        layout.addView(changeImageButton, changeImageParams);
        //旋转（普通图片模式）
        LinearLayout.LayoutParams scaleRotateParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        scaleRotateParams.rightMargin = Utils.scaleSize(2);
        rotateButton = new EffectiveImageButton(getContext());
        rotateButton.setButtonImage(R.drawable.puzzle_control_scale_rotate, R.drawable.puzzle_control_scale_rotate_hover);
        rotateButton.setVisibility(GONE);
        rotateButton.setOnClickListener(menuClickListener);
        layout.addView(rotateButton, scaleRotateParams);
        //原声开关
        LinearLayout.LayoutParams soundParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        soundParams.rightMargin = Utils.scaleSize(2);
        soundButton = new EffectiveImageButton(getContext());
        // The sound button gets its first icon here, after it is created; soundOn is still true,
        // so it starts with the open icon.
        setSoundState(soundOn);
        soundButton.setVisibility(GONE);
        soundButton.setOnClickListener(menuClickListener);
        layout.addView(soundButton, soundParams);
        //消音和更换开关按钮
        LinearLayout.LayoutParams extraParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        extraParams.rightMargin = Utils.scaleSize(2);
        extraButton = new EffectiveImageButton(getContext());
        // Starts with the rotate images; setLocation replaces them with the music-close icon for
        // image cells in mode 16389.
        extraButton.setButtonImage(R.drawable.puzzle_control_scale_rotate, R.drawable.puzzle_control_scale_rotate_hover);
        extraButton.setVisibility(GONE);
        extraButton.setOnClickListener(buttonClickListener);
        layout.addView(extraButton, extraParams);
        //放大按钮
        LinearLayout.LayoutParams zoomInParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        zoomInParams.rightMargin = Utils.scaleSize(2);
        zoomInButton = new EffectiveImageButton(getContext());
        zoomInButton.setButtonImage(R.drawable.puzzle_control_scale_big, R.drawable.puzzle_control_scale_big_hover);
        zoomInButton.setOnClickListener(menuClickListener);
        layout.addView(zoomInButton, zoomInParams);
        //缩小按钮
        LinearLayout.LayoutParams zoomOutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        // The last button has no right margin.
        zoomOutButton = new EffectiveImageButton(getContext());
        zoomOutButton.setButtonImage(R.drawable.puzzle_control_scale_small, R.drawable.puzzle_control_scale_small_hover);
        zoomOutButton.setOnClickListener(menuClickListener);
        layout.addView(zoomOutButton, zoomOutParams);
    }

    /**
     * Applies the current offsets to rect and compares the result with anchorRect. On a match it
     * also clears anchorRect, so the next call is treated as a new selection.
     */
    private boolean matchesLastRect(Rect rect) {
        if (anchorRect != null && rect != null) {
            boolean condition1 = anchorRect.left == rect.left + offsetX;
            boolean condition2 = anchorRect.top == rect.top + offsetY;
            boolean condition3 = anchorRect.right == rect.right + offsetX;
            boolean condition4 = anchorRect.bottom == rect.bottom + offsetY;
            if (condition1 && condition2 && condition3 && condition4) {
                anchorRect = null;
                return true;
            }
        }
        return false;
    }

    /**
     * Casts to FrameLayout.LayoutParams, so the bar must already be attached to a FrameLayout
     * parent; the position is set through top and left margins.
     */
    private void updatePosition()
    {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        int w = toolBarWidth;
        int h = toolBarHeight;
        // Centres the bar over the anchor, then clamps it. For an anchor spanning 10 to 110 and w
        // 412, 60 - 206 = -146; anchor.left is not negative, so left becomes 10 and the left edges
        // line up.
        int centeredLeft = anchorRect.left + (anchorRect.right - anchorRect.left) / 2 - w / 2;
        if (centeredLeft < 0) {
            if (anchorRect.left < 0) {
                centeredLeft = 0;
            } else {
                centeredLeft = anchorRect.left;
            }
        }
        // If the bar would run past the right edge, its right edge lines up with the anchor's, or
        // with the screen's when the anchor itself runs past.
        if (centeredLeft + w > Utils.screenWidth) {
            if (anchorRect.right > Utils.screenWidth) {
                centeredLeft = Utils.screenWidth - w;
            } else {
                centeredLeft = anchorRect.right - w;
            }
        }
        int topPosition = 0;
        // Measures the space below the cell minus the bottom space and panel. If that is less than
        // minSpaceBelow, the bar goes above the cell; if above would give a negative top, it
        // overlaps the lower part of the cell instead.
        if(Utils.screenHeight - anchorRect.bottom - bottomSpaceHeight - bottomPanelHeight <minSpaceBelow)
        {
            topPosition = anchorRect.top - toolBarGap - h;
            if(topPosition <0)
            {
                topPosition = anchorRect.bottom - toolBarGap - h;
            }
        }
        else
        {
            topPosition = anchorRect.bottom + toolBarGap;
        }

        // In mode 16390, with specialRatio set and placedAbove false, the bar moves above the cell
        // whenever the cell's top leaves more than the bar height plus the gap.
        if(model == 16390 && specialRatio && !placedAbove)
        {
            if(anchorRect.top - toolBarGap >h)
            {
                topPosition = anchorRect.top - toolBarGap - h;
            }
        }
        layoutParams.topMargin = topPosition;
        layoutParams.leftMargin = centeredLeft;
        this.setLayoutParams(layoutParams);
        // The bar is shown only after its margins are applied.
        setVisibility(VISIBLE);
    }
}
