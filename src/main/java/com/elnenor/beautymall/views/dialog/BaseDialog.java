/*
 * Dialog base that sizes its window to full width and content height, builds an empty FrameLayout
 * container while the dialog is being constructed, and sets that container as the content view in
 * onCreate. Subclasses override initWindow and add their views through addToContainer. initWindow
 * runs inside the constructor, so fields a subclass assigns after super() are still unset when its
 * override runs.
 */
package com.elnenor.beautymall.views.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.elnenor.beautymall.R;

/**
 * 这是个基类，是个空的dialog。请扩展需要的dialog
 *
 */

public class BaseDialog extends Dialog {
    public FrameLayout container;

    public BaseDialog(Activity context, int theme) {
        super(context, theme);
        initWindow(context);
    }

    protected void initWindow(Activity context) {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        DimenUtil.init(context);
        FrameLayout content = new FrameLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        content.setLayoutParams(params);
        // The container must exist before onCreate calls setContentView and before any subclass
        // calls addToContainer. Both rely on this assignment inside the constructor.
        container = content;
        getWindow().setWindowAnimations(R.style.dialog_pop_anim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(container);
    }

    /**
     * With null params the single-argument addView is used, so the view keeps its own layout
     * params or gets the container's defaults.
     */
    public void addToContainer(View view, FrameLayout.LayoutParams params) {
        if (params != null) {
            container.addView(view, params);
        } else {
            container.addView(view);
        }
    }
}
