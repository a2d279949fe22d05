/*
 * Shows a press-and-hold voice-record control. A touch on the microphone area starts recording and
 * dragging off it arms cancellation; on release OnEventListener reports either finish or cancel.
 * initViews inflates record_view, sets the moving tag's left margin from the screen width and
 * tints the two voice background images with the theme color. The touch handler keeps isPressed
 * and isRecording. isRecording(boolean,int) drives a pulsing scale animation on voiceBgkBottom
 * whose size follows the volume level. animationReady lets one pulse be built at a time:
 * onAnimationEnd or a new press reopens it, and initRecordview resets the press and animation
 * flags and stops the pulse.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;

public class RecordView extends BasePage {
    // 麦克风区域
    RelativeLayout microphoneArea;
    // 删除区域
    RelativeLayout deleteArea;
    // 移动标签
    RelativeLayout moveTag;
    //布局组
    RelativeLayout rootGroup;
    // 文字
    TextView hintText;
    // 移动标签的左边距
    int moveTagMargin;
    // 删除背景
    ImageView deleteBgkView;
    // 删除图标
    ImageView deleteView;
    ImageView voiceBgkTop;
    ImageView voiceBgkBottom;



    Context context;

    /**
     * Holds the pulse last built; a stop call detaches its listener before clearing it.
     */
    Animation scaleAnimation;

    /**
     * Set in initViews only when the screen is exactly 1440 wide, together with wideWidth 360 and
     * narrowWidth 320.
     */
    boolean isWideScreen = false;

    public RecordView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    int wideWidth = 0;
    int narrowWidth = 0;
    float screenWidth = 0;
    /**
     * 初始化界面
     */
    void initViews() {
        // The inflated layout fills this page and every child below is looked up from it, so
        // record_view must hold each of these ids.
        RelativeLayout layout =(RelativeLayout) LayoutInflater.from(context).inflate(R.layout.record_view, null);
        addView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        rootGroup = (RelativeLayout) layout.findViewById(R.id.viewgroup);
        microphoneArea = (RelativeLayout) layout.findViewById(R.id.microphone);
        deleteArea = (RelativeLayout) layout.findViewById(R.id.delete_area);
        moveTag = (RelativeLayout) layout.findViewById(R.id.movetag);
        RelativeLayout.LayoutParams moveParams = (RelativeLayout.LayoutParams) moveTag.getLayoutParams();
        screenWidth = Utils.getScreenWidth();
        // Only an exact width of 1440 takes the wide branch with a 230dp margin; any other width,
        // such as 1080, gets 210dp.
        switch (Utils.getScreenWidth()) {
            case 1440:
                moveTagMargin = Utils.scaleDp(230);
                moveParams.leftMargin = moveTagMargin;
                moveTag.setLayoutParams(moveParams);
                isWideScreen = true;
                wideWidth = 360;
                narrowWidth = 320;
                break;
            default:
                moveTagMargin = Utils.scaleDp(210);
                moveParams.leftMargin = moveTagMargin;
                moveTag.setLayoutParams(moveParams);
                isWideScreen = false;
                break;
        }
        hintText = (TextView) layout.findViewById(R.id.text);
        deleteBgkView = (ImageView) layout.findViewById(R.id.delete_bgk_view);
        deleteView = (ImageView) layout.findViewById(R.id.delete_view);
        voiceBgkTop = (ImageView) layout.findViewById(R.id.voice_bgk_top_view);
        Utils.applyThemeFilter(getContext(), voiceBgkTop);
        voiceBgkBottom = (ImageView) layout.findViewById(R.id.voice_bgk_bottom_view);
        // A theme color of 0 leaves the bottom image untinted; otherwise it is tinted with the
        // theme's RGB at alpha 51, which is 20% of 255.
        if (Utils.getThemeColor() != 0) {
            int color = Color.argb(51, Color.red(Utils.getThemeColor()), Color.green(Utils.getThemeColor()), Color.blue(Utils.getThemeColor()));
            Utils.setImageColorFilter(getContext(), voiceBgkBottom, color);

        }
        setupTouchListener();


    }

    /**
     * 音量大小的改变要由外边改变
     */
    static int lastLevel = -1;

    boolean sStatus = true;
    /**
     * True only while a gesture that began inside the microphone area is under way; MOVE and UP
     * act only when it is set.
     */
    boolean isPressed = false;
    boolean isRecording = false;
    /**
     * Gate for building a new pulse: cleared when one is built, set again by onAnimationEnd or by
     * a press inside the microphone area.
     */
    boolean animationReady = true;

    /**
     * @param isRecording true 为 正在录制
     * @param level       音量等级，最大为 6
     */
    public void isRecording(final boolean isRecording, int level) {
        // Levels above 6 are clamped to 6; lastLevel is static, so every RecordView instance
        // shares it.
        if (level > 6) {
            level = 6;
        }
        // Detaching the listener before clearing means the cleared pulse cannot set animationReady
        // back to true.
        if (!isRecording && scaleAnimation != null) {
            scaleAnimation.setAnimationListener(null);
            voiceBgkBottom.clearAnimation();
        }
        // The parameter shadows the field here: this.isRecording is the touch handler's flag, so a
        // changed level or a not-yet-recording view leads to a new pulse.
        if (lastLevel != level || !this.isRecording) {
            if (this.animationReady) {
                this.animationReady = false;
                lastLevel = level;
                float maxRange = 1.06f;
                // The target scale is 1.06 + 0.04 × level, centered on the image: level 0 gives
                // 1.06 and level 6 gives 1.30.
                scaleAnimation = new ScaleAnimation(1f, maxRange + (float)(0.04 * level), 1f, maxRange + (float)(0.04 * level), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(300);
                // One repeat with mode 2 (Animation.REVERSE) makes a 300ms grow and a 300ms
                // shrink, so onAnimationEnd fires about 600ms after the start.
                scaleAnimation.setRepeatCount(1);
                scaleAnimation.setRepeatMode(2);
                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animationReady = true;
                    }
                });
                // Only a recording call starts the pulse; after a stop call the gate stays closed
                // until the next press inside the microphone area reopens it.
                if (isRecording) {
                    voiceBgkBottom.startAnimation(scaleAnimation);
                } else {
                    voiceBgkBottom.clearAnimation();
                    voiceBgkBottom.setAnimation(null);
                }
            }
        } else {
            // Reached only when the level is unchanged and the field says recording, so the
            // running pulse is left alone.
            lastLevel = level;
            if (!this.isRecording) {
                voiceBgkTop.setImageResource(R.drawable.voice_bgk_top_default);
                voiceBgkBottom.setAnimation(null);
            }
        }
    }

    private int touchDownX;
    private int touchDownY;
    /**
     * The listener covers the whole page and returns true for every event, so the page consumes
     * the full gesture.
     */
    private void setupTouchListener() {
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int moveX = (int) event.getRawX();
                int moveY = (int) event.getRawY();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN://手指按下
                        // A press counts only strictly inside microphoneArea's bounds, because the
                        // comparisons are strict; microphoneArea's getX/getY are measured in its
                        // parent's coordinates, while the event's are local to this page.
                        if (event.getX() > microphoneArea.getX() && event.getX() < microphoneArea.getX() + microphoneArea.getWidth() && event.getY() > microphoneArea.getY() && event.getY() < microphoneArea.getY() + microphoneArea.getHeight()) {
                            deleteArea.setVisibility(VISIBLE);
                            // Called before the fields below are set, so this.isRecording can
                            // still be false here, which forces the new-pulse branch for level 0.
                            isRecording(true, 0);
                            if (eventListener != null) {
                                eventListener.onRecordStart();
                            }
                            RecordView.this.isPressed = true;
                            RecordView.this.isRecording = true;
                            voiceBgkTop.setImageResource(R.drawable.voice_bgk_top);
                            // Reopens the gate after the first pulse is built, so the first level
                            // update can start a fresh pulse at once.
                            animationReady = true;
                        } else {
                            RecordView.this.isPressed = false;
                            isRecording(false, 0);
                            voiceBgkTop.setImageResource(R.drawable.voice_bgk_top_default);
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (RecordView.this.isPressed) {
                            // Inside the microphone the delete area keeps its 50dp resting margins
                            // with the hint hidden; outside it moves to 32dp, shows the hint and
                            // switches to the enter images, marking a drag that will cancel.
                            if (event.getX() > microphoneArea.getX() && event.getX() < microphoneArea.getX() + microphoneArea.getWidth() && event.getY() > microphoneArea.getY() && event.getY() < microphoneArea.getY() + microphoneArea.getHeight()) {
                                RelativeLayout.LayoutParams moveParams = (RelativeLayout.LayoutParams) deleteArea.getLayoutParams();
                                moveParams.rightMargin = Utils.scaleDp(50);
                                moveParams.topMargin = Utils.scaleDp(50);
                                deleteArea.setLayoutParams(moveParams);
                                hintText.setVisibility(View.INVISIBLE);
                                deleteBgkView.setBackgroundResource(R.drawable.voice_delete_bgk);
                                deleteView.setBackgroundResource(R.drawable.voice_delete);
                            } else {
                                RelativeLayout.LayoutParams moveParams = (RelativeLayout.LayoutParams) deleteArea.getLayoutParams();
                                moveParams.rightMargin = Utils.scaleDp(32);
                                moveParams.topMargin = Utils.scaleDp(32);
                                deleteArea.setLayoutParams(moveParams);
                                hintText.setVisibility(View.VISIBLE);
                                deleteBgkView.setBackgroundResource(R.drawable.voice_delete_bgk_enter);
                                deleteView.setBackgroundResource(R.drawable.voice_delete_enter);
                            }
                        }
                        break;

                    // CANCEL shares this path but always reports cancel, because the finish test
                    // below also requires ACTION_UP.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP://手指抬起
                        if (RecordView.this.isPressed) {
                            isRecording(false, 0);
                            hintText.setVisibility(View.INVISIBLE);
                            deleteArea.setVisibility(View.INVISIBLE);
                            deleteBgkView.setBackgroundResource(R.drawable.voice_delete_bgk);
                            deleteView.setBackgroundResource(R.drawable.voice_delete);
                            RelativeLayout.LayoutParams moveParams = (RelativeLayout.LayoutParams) deleteArea.getLayoutParams();
                            moveParams.rightMargin = Utils.scaleDp(50);
                            moveParams.topMargin = Utils.scaleDp(50);
                            deleteArea.setLayoutParams(moveParams);
                            // Finish needs the finger to lift strictly inside the microphone
                            // bounds; lifting anywhere else cancels the recording.
                            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP && event.getX() > microphoneArea.getX() && event.getX() < microphoneArea.getX() + microphoneArea.getWidth() && event.getY() > microphoneArea.getY() && event.getY() < microphoneArea.getY() + microphoneArea.getHeight()) {
                                if (eventListener != null) {
                                    eventListener.onRecordFinish();
                                }
                            } else {
                                if (eventListener != null) {
                                    eventListener.onRecordCancel();
                                }
                            }
                        }
                        // These resets run for every UP or CANCEL, pressed or not; animationReady
                        // stays false until the next press inside the microphone area.
                        RecordView.this.isPressed = false;
                        isRecording(false, 0);
                        voiceBgkTop.setImageResource(R.drawable.voice_bgk_top_default);
                        RecordView.this.isRecording = false;
                        RecordView.this.animationReady = false;
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Returns the control to idle from outside without calling any listener; lastLevel keeps its
     * last value.
     */
    public void initRecordview() {
        this.isRecording = false;
        this.animationReady = false;
        this.isPressed = false;
        voiceBgkTop.setImageResource(R.drawable.voice_bgk_top_default);
        voiceBgkBottom.clearAnimation();
        voiceBgkBottom.setAnimation(null);
    }

    public interface OnEventListener {
        void onRecordFinish();
        void onRecordStart();
        void onRecordCancel();
    }

    private OnEventListener eventListener;

    public void setOnEventListener(OnEventListener l) {
        eventListener = l;
    }
}
