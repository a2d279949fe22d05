/*
 * Shows a bottom-docked text editor over a puzzle page and writes each edit straight into the text
 * info it was given. The caller sets the mode with setEditTextModel, then passes the info with
 * setPuzzleTextInfo, which fills the editor, attaches the input listener and raises the keyboard
 * after a delay. Input callbacks send text, size, font and colour changes to a PuzzleTextInfo in
 * MODE_TEXT or to a PuzzleAddTextInfo otherwise. A keyboard watcher resizes the editor and swaps
 * its panels as the keyboard opens and closes, and back handling slides the page out before
 * letting it close.
 */
package cn.garmevio.jane.pagepuzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.pagepuzzle.back.PuzzleBackManager;
import cn.garmevio.jane.pagepuzzle.info.PuzzleAddTextInfo;
import cn.garmevio.jane.pagepuzzle.info.PuzzleBaseTextInfo;
import cn.garmevio.jane.pagepuzzle.info.PuzzleTextInfo;
import cn.garmevio.jane.pagepuzzle.puzzleinterface.EditTextCloseListener;
import cn.garmevio.jane.pagepuzzle.utils.PuzzleUtils;
import cn.garmevio.jane.util.AnimUtils;
import cn.garmevio.jane.util.SoftKeyboardStateWatcher;
import cn.garmevio.jane.util.SystemUI;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.simplepage.SimpleRelativeLayoutPage;
import cn.garmevio.puzzle.WatermatkEditText;
import cn.garmevio.textPage.BaseWaterAddEditText;
import cn.garmevio.textPage.OnInputListener;

/**
 * 编辑文字编辑框
 */
public class EditTextPage extends SimpleRelativeLayoutPage {

    private Bitmap background;
    private Bitmap hoverBackground;

    public final static int MODE_TEXT     = 0x00003366;
    public final static int MODE_ADD_TEXT = 0x00003399;

    private WatermatkEditText editText;
    private int mode;

    private SoftKeyboardStateWatcher keyboardWatcher;
    private EditTextCloseListener closeListener;
    private PuzzleBaseTextInfo textInfo;
    private PuzzleBackManager backManager;
    private Handler handler;
    /**
     * Set only when the exit slide finishes; until then handleBack keeps consuming back presses,
     * so the page stays up while it animates.
     */
    private boolean closing = false;

    /**
     * Keeps the editor sized to the keyboard and swaps panels: the text view shows while the
     * keyboard is up, and the input controls show while it is down.
     */
    private SoftKeyboardStateWatcher.SoftKeyboardStateListener keyboardListener = new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
        @Override
        public void onKeyboardOpened(int keyboardHeightInpx) {
            Log.d("EditTextPage", "onSoftKeyboardOpened");

            SystemUI.enterImmersiveMode(getContext());
            // Pads the reported height by Utils.toDp(50); if that returns 75, a 600-pixel keyboard
            // gives a content height of 675. Because of the padding, a zero report still passes
            // the check below.
            keyboardHeightInpx += Utils.toDp(50);
            if (keyboardHeightInpx > 0) {
                editText.setContentHeight(keyboardHeightInpx);
            }
            editText.setTextVisible(VISIBLE);
            editText.setInputVisible(GONE);
        }

        @Override
        public void onKeyboardHeightChanged(int keyboardHeightInPx) {
            Log.d("EditTextPage", "onSoftKeyboardChange");
            // Unlike the open callback, no padding is added here, and changes are ignored while
            // the editor is not visible or the height is zero or less.
            if (editText.getVisibility() == VISIBLE && keyboardHeightInPx > 0) {
                editText.setContentHeight(keyboardHeightInPx);
            }
        }

        @Override
        public void onKeyboardClosed() {
            SystemUI.enterImmersiveMode(getContext());
            Log.d("EditTextPage", "onSoftKeyboardClosed");
            // Once the keyboard is gone, the editor returns to its fixed default height with the
            // input controls shown.
            editText.setContentHeight(WatermatkEditText.DEFAULT_HEIGHT);
            editText.setTextVisible(GONE);
            editText.setInputVisible(VISIBLE);
        }
    };

    /**
     * A tap on the page outside the editor goes through the activity's back handling, so it ends
     * in handleBack just like the back key.
     */
    private View.OnClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            MainActivity.instance.onBackPressed();
        }
    };

    /**
     * Each callback writes into textInfo at once; the mode branch picks the concrete info type,
     * and an info whose type does not match the mode is left untouched.
     */
    private OnInputListener inputListener = new OnInputListener() {
        @Override
        public void onStateChange(boolean close) {

        }

        @Override
        public void onCancel() {
            MainActivity.getInstance().onBackPressed();
        }

        @Override
        public void onTextChange(String text) {
            if(mode == MODE_TEXT){
                if (EditTextPage.this.textInfo instanceof PuzzleTextInfo) {
                    PuzzleTextInfo info = (PuzzleTextInfo) EditTextPage.this.textInfo;
                    if (info != null) {
                        info.setAutoStr(text);
                    }
                }
            }else{
                if (EditTextPage.this.textInfo instanceof PuzzleAddTextInfo) {
                    PuzzleAddTextInfo info = (PuzzleAddTextInfo) EditTextPage.this.textInfo;
                    if (info != null) {
                        info.setText(text);
                    }
                }
            }
        }

        @Override
        public void onHideKeyboard() {
            hideKeyboard();
        }

        @Override
        public void onSizeChange(float size) {
            if (mode == MODE_TEXT) {
                if (EditTextPage.this.textInfo instanceof PuzzleTextInfo) {
                    PuzzleTextInfo info = (PuzzleTextInfo) EditTextPage.this.textInfo;
                    if (info != null) {
                        // Text-mode info stores half the editor size, truncated: 25.0 becomes 12,
                        // while add-text info below stores 25.
                        info.setFontSize((int) (size/2));
                    }
                }
            } else {
                if (EditTextPage.this.textInfo instanceof PuzzleAddTextInfo) {
                    PuzzleAddTextInfo info = (PuzzleAddTextInfo) EditTextPage.this.textInfo;
                    if (info != null) {
                        info.setFontSize((int) size);
                    }
                }
            }
        }

        @Override
        public void onFontChange(String path, boolean isDownload) {
            if (mode == MODE_TEXT) {
                if (EditTextPage.this.textInfo instanceof PuzzleTextInfo) {
                    PuzzleTextInfo info = (PuzzleTextInfo) EditTextPage.this.textInfo;
                    if (info != null) {
                        // For both info types the download flag is stored before the font path.
                        info.setDownloadFont(isDownload);
                        info.setFont(path);
                    }
                }
            } else {
                if (EditTextPage.this.textInfo instanceof PuzzleAddTextInfo) {
                    PuzzleAddTextInfo info = (PuzzleAddTextInfo) EditTextPage.this.textInfo;
                    if (info != null) {
                        info.setDownloadFont(isDownload);
                        info.setFont(path);
                    }
                }
            }
        }

        @Override
        public void onColorChange(String color) {
            if (mode == MODE_TEXT) {
                if (textInfo instanceof PuzzleTextInfo) {
                    PuzzleTextInfo info = (PuzzleTextInfo) textInfo;
                    if (info != null) {
                        info.setFontColor(PuzzleUtils.parseColor(color));
                    }
                }
            } else {
                if (textInfo instanceof PuzzleAddTextInfo) {
                    PuzzleAddTextInfo info = (PuzzleAddTextInfo) textInfo;
                    if (info != null) {
                        info.setFontColor(PuzzleUtils.parseColor(color));
                    }
                }
            }
        }

        @Override
        public void onShowKeyboard() {
            showKeyboard();
        }
    };

    /**
     * initViews hands back and hoverBack to the editor's container, so both fields must be
     * assigned before it runs.
     */
    public EditTextPage(Context context, Bitmap back, Bitmap hoverBack) {
        super(context);
        this.background = back;
        this.hoverBackground = hoverBack;
        backManager = PuzzleBackManager.getInstance();
        handler = new Handler(Looper.getMainLooper());
        initViews();
        // Slides the page in over 300 ms; the end callback does nothing.
        AnimUtils.translateViewIfIdle(this, 0, 0, 1, 0, 300, new AnimUtils.AnimEndCallBack() {
            @Override
            public void onAnimationEnd2(Animation animation) {
            }
        });
        // The watcher observes this page inside the main activity; its listener is removed again
        // in onClose.
        keyboardWatcher = new SoftKeyboardStateWatcher(this, MainActivity.getInstance());
        keyboardWatcher.addListener(keyboardListener);
    }

    public void setCloseListener(EditTextCloseListener listener) {
        closeListener = listener;
    }

    /**
     * Must be called before setPuzzleTextInfo, which reads mode to choose its cast and passes it
     * on to the editor.
     */
    public void setEditTextModel(int model) {
        this.mode = model;
        editText.setVisibility(VISIBLE);
    }

    private void initViews() {
        setOnClickListener(clickListener);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        editText = new WatermatkEditText(getContext());
        addView(editText, layoutParams);
        editText.setContainer2Bg(background, hoverBackground);
        RelativeLayout.LayoutParams layoutParams2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    }

    /**
     * The cast follows mode, so info must be a PuzzleTextInfo in MODE_TEXT and a PuzzleAddTextInfo
     * otherwise, or a ClassCastException is thrown; null is accepted and leaves the editor empty
     * with the cursor at 0.
     */
    public void setPuzzleTextInfo(PuzzleBaseTextInfo info) {
        textInfo = info;
        editText.setModel(mode);
        editText.setTextInfo(info);
        String str = null;
        if (mode == MODE_TEXT) {
            PuzzleTextInfo puzzleInfo = (PuzzleTextInfo) info;
            if (puzzleInfo != null) {
                str = puzzleInfo.getAutoStr();
            }
            editText.setText(str);
            // Places the cursor after the last character, for example at position 5 for "hello".
            editText.setCursor(str != null ? str.length() : 0);
        } else {
            PuzzleAddTextInfo puzzleInfo = (PuzzleAddTextInfo) info;
            if (puzzleInfo != null) {
                str = puzzleInfo.getText();
            }
            editText.setText(str);
            editText.setCursor(str != null ? str.length() : 0);
        }
        editText.setSizeList();
        editText.setInputVisible(GONE);
        editText.setSelectFocus();
        editText.setTextVisible(VISIBLE);
        editText.loadFontList();
        editText.setSelect();
        editText.setOnInputListener(inputListener);
        showKeyboard();
    }

    private void showKeyboard() {
        // Grows the editor to its maximum plus Utils.toDp(50) right away, before the keyboard
        // appears; the keyboard itself is requested 300 ms later on the main looper.
        int height = BaseWaterAddEditText.MAX_HEIGHT + Utils.toDp(50);
        editText.setContentHeight(height);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        }, 300);
    }

    private void hideKeyboard() {
        // Runs 200 ms later on the main looper; onClose drops pending runnables, so a hide queued
        // just before closing never runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.hideSoftInput(getContext(), getApplicationWindowToken());
            }
        }, 200);
    }

    @Override
    public void onClose() {
        // Both listeners are detached and the posted show and hide runnables dropped before
        // closeListener is told, so nothing touches the editor after the owner reacts to the
        // close.
        keyboardWatcher.removeListener(keyboardListener);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        editText.setOnInputListener(null);
        keyboardWatcher.clearListeners();
        if (closeListener != null) {
            closeListener.onEditTextClose();
        }
    }

    @Override
    public boolean handleBack() {
        // On the first back press this hides the keyboard, stops forwarding edits, starts a 500 ms
        // slide out and returns true. When the slide ends, closing is set and back is issued
        // again; this time the method returns false and the page closes.
        if(!closing) {
            hideKeyboard();
            editText.setOnInputListener(null);
            AnimUtils.translateViewIfIdle(this, 0, 0, 0, 1, 500, new AnimUtils.AnimEndCallBack() {
                @Override
                public void onAnimationEnd2(Animation animation) {
                    closing = true;
                    MainActivity.instance.onBackPressed();
                }
            });
        }
        return !closing;
    }

    @Override
    public boolean onActivityResumed() {
        // On resume the colour picker is reset only when Configure.isColorfulUnlocked() is true;
        // the method always returns false.
        if(Configure.isColorfulUnlocked())
            editText.resetColorPicker();
        return false;
    }


}
