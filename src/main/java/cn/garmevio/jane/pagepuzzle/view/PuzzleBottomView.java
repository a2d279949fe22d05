package cn.garmevio.jane.pagepuzzle.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import cn.garmevio.jane.pagepuzzle.puzzleinterface.PuzzleBottomClickListener;

/**
 * The editor's bottom bar: one labelled button per tool of the current puzzle mode, reporting the
 * tool's index (0 template, 1 background, 2 add text, 3 signature, 4 label, 5 music, 6 video
 * preview, 7 layout, 8 border, 9 adjust picture videos).
 */
public class PuzzleBottomView extends LinearLayout {

    private static final String[] LABELS = {"模板", "背景", "文字", "签名", "标签", "音乐", "预览", "布局", "边框", "调整"};
    private static final int MODE_VIDEO = 16389;
    private static final int MODE_LAYOUT = 16390;

    private PuzzleBottomClickListener listener;
    private final List<BtnLayout> buttons = new ArrayList<>();
    private BtnLayout adjustButton;

    public PuzzleBottomView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setPuzzleMode(0);
    }

    public void setPuzzleBottomClickListener(PuzzleBottomClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the tools of a mode: the video mode adds music, preview and adjust; the layout mode
     * has layout and border in place of the template.
     */
    public void setPuzzleMode(int mode) {
        int[] tools;
        if (mode == MODE_VIDEO) {
            tools = new int[]{0, 1, 5, 6, 9};
        } else if (mode == MODE_LAYOUT) {
            tools = new int[]{7, 8, 1, 2, 3, 4};
        } else {
            tools = new int[]{0, 1, 2, 3, 4};
        }
        removeAllViews();
        buttons.clear();
        adjustButton = null;
        int width = getResources().getDisplayMetrics().widthPixels / tools.length;
        for (final int tool : tools) {
            BtnLayout button = new BtnLayout(getContext());
            button.setText(LABELS[tool]);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBottomClick(tool);
                    }
                }
            });
            addView(button, new LayoutParams(width, LayoutParams.WRAP_CONTENT));
            buttons.add(button);
            if (tool == 9) {
                adjustButton = button;
            }
        }
    }

    public void setBtnBgVisible(boolean visible) {
        for (BtnLayout button : buttons) {
            button.setBackground(visible);
        }
    }

    public void setAdjustBtnLayoutAlph(float alpha) {
        if (adjustButton != null) {
            adjustButton.setAlpha(alpha);
        }
    }
}
