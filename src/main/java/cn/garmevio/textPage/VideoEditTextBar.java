/*
 * Builds a text-editing bar: a horizontal strip holding an optional translate button, an input
 * field with a delete button, a character-count label, a divider and a save button, with a plain
 * panel view stacked below it. Every edit passes through textWatcher, which trims the text to
 * limitMaxNum as measured by JTextUtils.getTextLength and then hands the result to
 * OnInputListener.onTextChange. It also switches the delete button and the count label to match.
 * Clicks are gated by clickEnabled, which a main-looper handler re-opens 400 ms after each
 * accepted click. Translate opens a TranslatePage overlay whose callbacks write back into the
 * field. Delete clears at once when the text equals sourceText and otherwise asks first, so
 * setLimitMaxNum and setSourceText should be called before the user starts typing.
 */
package cn.garmevio.textPage;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.ShareData;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.widget.AlertDialog;

public class VideoEditTextBar extends LinearLayout implements View.OnClickListener {

    protected EditText editText;
    protected LinearLayout inputContainer;
    protected FrameLayout deleteContainer;
    protected ImageButton deleteButton;
    protected ImageButton saveButton;
    protected View listFrame;

    /**
     * Compared with the current text on delete: an exact match clears without a dialog, and a null
     * value never matches, so the dialog is shown.
     */
    protected String sourceText;

    protected OnInputListener inputListener;

    /**
     * Handed to TranslatePage.setData together with the current text when translate is tapped.
     */
    protected Bitmap sourceBitmap;
    protected PolygonTemplate template;
    /**
     * Index into template.textInfos that setSizeList reads.
     */
    protected int selectIndex;// 开始的选择模板的index

    protected int maxFontSize;
    protected int minFontSize;

    /**
     * Kept equal to the field by setText, and by textWatcher only while an inputListener is set.
     */
    public String text;// 用来保存文字
    private  boolean logEnabled = false;
    /**
     * Bound to the main looper so the delayed reset of clickEnabled runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A value of -1, or any value not above 0, turns off both trimming and the count label update.
     */
    private int limitMaxNum = -1;
    private TextView limitText;

    public VideoEditTextBar(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Takes effect on the next edit; text already in the field is not trimmed and the label is not
     * refreshed here.
     */
    public void setLimitMaxNum(int limitMaxNum) {
        this.limitMaxNum = limitMaxNum;
    }

    /**
     * Any call also resets the limit to -1, even with VISIBLE, so setLimitMaxNum must come after
     * this call for a limit to apply.
     */
    public void setLimitTvVisible(int visible) {
        limitText.setVisibility(visible);
        limitMaxNum = -1;
    }

    /**
     * Children are added left to right into bar: translate, input, count, divider, save, with
     * listFrame added below the bar.
     */
    private void initViews(Context context) {
        setOrientation(VERTICAL);

        // 顶栏区域 全屏条
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout bar = new LinearLayout(getContext());
        bar.setBackgroundResource(R.drawable.uitextviewbaraddtexshowbarfenge);// 全屏条
        // Taps on the strip reach onClick and match no branch, but they still start the 400 ms
        // click lockout.
        bar.setOnClickListener(this);
        addView(bar, param);

        {
            // 翻译按钮
            FrameLayout frameLayout = new FrameLayout(getContext());
            bar.addView(frameLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0));

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            params.bottomMargin = ShareData.getRealPixel(6);
            translateButton = new ImageButton(context);
            translateButton.setOnClickListener(this);
            translateButton.setButtonImage(R.drawable.translate_en_to_zh, R.drawable.translate_en_to_zh_hover);
            translateButton.setTag("translate_zh_to_en");
            translateButton.setScaleType(ImageView.ScaleType.CENTER);

            // Visibility is read from the switch once, at construction.
            if (Configure.isTranslateSwitchOn()) {
                translateButton.setVisibility(VISIBLE);
            } else {
                translateButton.setVisibility(GONE);
            }
            frameLayout.addView(translateButton, params);
        }

        // 输入
        LayoutParams para = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        para.topMargin = ShareData.getRealPixel(12);
        para.bottomMargin = ShareData.getRealPixel(12);
        {
            inputContainer = new LinearLayout(context);
            inputContainer.setBackgroundResource(R.drawable.ft_input_backgound);
            bar.addView(inputContainer, para);
            {
                // 输入框
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
                editText = new EditText(context);
                editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                editText.setGravity(Gravity.CLIP_VERTICAL);
                editText.setHint("请输入...");
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
                // Field initializers, including textWatcher declared further down, run before the
                // constructor body, so the watcher is non-null here.
                editText.addTextChangedListener(textWatcher);
                // With the multi-line input flags the field wraps, but it shows at most three
                // lines at a time.
                editText.setMaxLines(3);
                editText.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_edittext));
                editText.setCursorVisible(true);
                editText.setPadding(0, 0, 0, 0);
                editText.setOnClickListener(this);
                editText.setEnabled(true);
                inputContainer.addView(editText, params);

                // 删除图标 id = 4
                para = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0);
                deleteContainer = new FrameLayout(getContext());
                deleteContainer.setOnClickListener(this);
                inputContainer.addView(deleteContainer, para);
                FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                deleteButton = new ImageButton(context);
                deleteButton.setId(4);
                flParams.gravity = Gravity.BOTTOM;
                flParams.leftMargin = ShareData.getRealPixel(12);
                flParams.rightMargin = ShareData.getRealPixel(2);
                flParams.bottomMargin = ShareData.getRealPixel(4);
                deleteButton.setButtonImage(R.drawable.text_delect, R.drawable.text_delect_hover);
                deleteButton.setOnClickListener(this);
                deleteContainer.addView(deleteButton, flParams);
            }
        }

        {
            // 字数显示界面
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0);
            FrameLayout limitContainer = new FrameLayout(getContext());
            bar.addView(limitContainer, params);
            limitText = new TextView(getContext());
            FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            flParams.gravity = Gravity.BOTTOM;
            flParams.leftMargin = Utils.getRealPixel(20);
            flParams.rightMargin = Utils.getRealPixel(20);
            flParams.bottomMargin = Utils.getRealPixel(28);
            limitContainer.addView(limitText, flParams);
            // The field starts empty, so this text stays until the first edit made with a positive
            // limit rewrites it.
            limitText.setText("10/30");
            limitText.setTextColor(Color.WHITE);
            limitText.setTextSize(13);
            limitText.setVisibility(GONE);
        }

        {
            //线条
            para = new LayoutParams(1, LayoutParams.MATCH_PARENT, 0);
            para.leftMargin = Utils.getRealPixel(20);
            ImageView lineImage = new ImageView(getContext());
            lineImage.setImageResource(R.drawable.bar_splic);
            lineImage.setId(12);
            lineImage.setScaleType(ImageView.ScaleType.FIT_XY);
            bar.addView(lineImage, para);
        }

        {
            // 保存按钮
            FrameLayout frameLayout = new FrameLayout(getContext());
            bar.addView(frameLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0));

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            params.bottomMargin = ShareData.getRealPixel(5);
            saveButton = new ImageButton(context);
            saveButton.setId(13);
            saveButton.setOnClickListener(this);
            saveButton.setButtonImage(R.drawable.text_save, R.drawable.text_save_hover);
            frameLayout.addView(saveButton, params);
        }


        // 调节大小列表
        {
            // Height is 45% of the screen width, for example 486 px on a 1080 px wide screen;
            // setListFrameHeight replaces it.
            LayoutParams para1 = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (Utils.getScreenWidth() * 0.45));
            listFrame = new View(context);
            addView(listFrame, para1);
            listFrame.setBackgroundResource(R.drawable.uichooseeffectviewbg);
        }
    }


    public void setListFrameHeight(int h) {
        // The new params also change the width from WRAP_CONTENT to MATCH_PARENT.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, h);
        listFrame.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        // Clicks arriving within 400 ms of an accepted one are dropped whole, whichever view they
        // come from.
        if (clickEnabled) {
            clickEnabled = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickEnabled = true;
                }
            }, 400);
            if (v == translateButton) {
                TongJi.addEvent("首页/模板/文字翻译");
                // The overlay gets the bitmap, the current text and the limit, and it is shown
                // through MainActivity.instance under the class simple name as its tag.
                TranslatePage view = new TranslatePage(getContext());
                view.setData(sourceBitmap, editText.getText().toString());
                view.setLimitMaxNum(limitMaxNum);
                view.setSaveClickListerer(new TranslatePage.OnSaveClickListerer() {
                    @Override
                    public void onCancel(String inputString) {
                        // The field keeps its own text, not inputString. When inputString is null
                        // or blank, the field briefly holds one space while it is focused and
                        // selected and is then emptied, so textWatcher and the listener see " "
                        // and then "".
                        boolean newBlank = false;
                        if (inputString == null || inputString.trim().equals("")) {
                            editText.setText(" ");
                            newBlank = true;
                        }

                        editText.requestFocus();

                        editText.selectAll();

                        if (newBlank) {
                            editText.setText("");
                        }
                    }

                    @Override
                    public void onSave(String resultText) {
                        // A null result leaves the field untouched; any other result replaces the
                        // text and is fully selected.
                        if (resultText != null) {
                            editText.setText(resultText);

                            boolean newBlank = false;
                            // The same one-space-then-empty step as in onCancel applies to a blank
                            // result.
                            if (resultText.trim().equals("")) {
                                editText.setText(" ");
                                newBlank = true;
                            }
                            editText.requestFocus();
                            editText.selectAll();

                            if (newBlank) {
                                editText.setText("");//仍为""
                            }
                        }
                    }


                });
                MainActivity.instance.showOverlayWithTag(view, TranslatePage.class.getSimpleName());

            } else if (v == saveButton) {
                if (inputListener != null) {
                    // Save reports onCancel to the listener; no other callback is made here.
                    inputListener.onCancel();
                }
            } else if (v == deleteButton || v == deleteContainer) {
                // Text equal to sourceText is cleared without confirmation; anything else asks
                // first through a dialog whose cancel button has no action.
                if (getTextString().equals(sourceText)) {
                    editText.setText("");
                    setDeleteVisible(View.GONE);
                } else {
                    AlertDialog dialog = new AlertDialog(getContext());
                    dialog.setMessageText("是否清除所有文字？");
                    dialog.addButton("取消", null);
                    dialog.addButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            editText.setText("");
                            setDeleteVisible(View.GONE);
                        }
                    });
                    dialog.show();
                }
            }
        }
    }

    private ImageButton translateButton;
    /**
     * Cursor range used by the trim loop, held in fields across one afterTextChanged call.
     */
    private int editStart;
    private int editEnd;
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // 限制输入字数
            editStart = editText.getSelectionStart();
            editEnd = editText.getSelectionEnd();
            // A cursor at 0 is treated as the end of the text: for "abcd" with the cursor at 0,
            // editStart and editEnd both become 4.
            if (editStart == 0)
                editStart = s.toString().length();
            if (editEnd == 0)
                editEnd = s.toString().length();
            if (editEnd < editStart)
                editEnd = editStart;

            // The watcher is detached while the field is trimmed, because each delete would
            // otherwise call afterTextChanged again and recurse.
            editText.removeTextChangedListener(textWatcher);
            boolean trimmed = false;
            if (limitMaxNum > 0 && !TextUtils.isEmpty(editText.getText())) { // 设置过限制输入最大字数 则监测
                // Each pass deletes from just before editStart up to editEnd and shifts both left.
                // With limit 5 and "abcdef" typed with the cursor at 6, delete(5, 6) leaves
                // "abcde" and the loop stops. Once editStart reaches 0 the loop breaks, and the
                // text may stay over the limit.
                while (JTextUtils.getTextLength(s.toString()) > limitMaxNum) {
                    if (editStart - 1 >= 0 && editEnd > (editStart - 1)) {

                        s.delete(editStart - 1, editEnd);
                        trimmed = true;
                        editStart--;
                        editEnd--;
                        if (logEnabled)
                            Log.d("VideoEditTextBar", "editStart = " + editStart + " editEnd = " + editEnd);
                    } else {
                        break;
                    }
                }
            }
            // The text is trimmed in place, and the cursor is put at the trimmed position only when
            // something was removed.
            if (trimmed) {
                editText.setSelection(editStart);
            }
            // Re-attached before the listener runs, so any edit made from onTextChange passes
            // through this watcher again.
            editText.addTextChangedListener(textWatcher);
            final String inputString = s.toString();
            // The listener receives the trimmed text.
            if (inputListener != null) {
                text = inputString;
                inputListener.onTextChange(inputString);
            }
            // Any non-empty text, including spaces only, shows the delete button.
            if (!s.toString().equals("")) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }

            // The label text is refreshed only with a positive limit; its visibility is set only
            // by setLimitTvVisible.
            if (limitMaxNum > 0)
                limitText.setText(JTextUtils.getTextLength(s.toString()) + "/" + limitMaxNum);

        }
    };
    private boolean clickEnabled = true;


    /**
     * Only the null checks use the arguments; the sizes come from the template field at
     * selectIndex, so setTemplate must be called first or template.textInfos throws. The
     * difference is split into four steps: max 40 and min 12 give (40 - 12) / 4 = 7.
     */
    public void setSizeList(PolygonTemplate polygonTemplate, Rect editRect) {
        if (polygonTemplate == null || editRect == null)
            return;
        maxFontSize = template.textInfos.get(selectIndex).MaxFontSize;
        minFontSize = template.textInfos.get(selectIndex).MinFontSize;
        int editTextLayoutHeight = template.textInfos.get(selectIndex).LayoutHeight;
        int editTextLayoutWidth = template.textInfos.get(selectIndex).LayoutWidth;
        int blocks = (maxFontSize - minFontSize) / 4;// 总共分4个档位
    }

    /**
     * setText on the field fires textWatcher, which also sets text when a listener exists; the tag
     * then follows Utils.containsChinese on s.
     */
    public void setText(String s) {
        editText.setText(s);
        text = s;
        if (Utils.containsChinese(s)) {
            translateButton.setTag("translate_zh_to_en");
        } else {
            translateButton.setTag("translate_en_to_zh");
        }
    }

    public void setOnInputListener(OnInputListener inputListener) {
        this.inputListener = inputListener;
    }

    public String getTextString() {
        return editText.getText().toString();
    }

    public void setDeleteVisible(int visible) {
        deleteButton.setVisibility(visible);
    }

    public void setSourceText(String s) {
        sourceText = s;
    }

    public void setSelectFocus() {
        editText.requestFocus();
        editText.selectAll();
    }

    /**
     * Positions past the end are clamped to the text length; with "abc" a request for 9 puts the
     * cursor at 3.
     */
    public void setCursor(int i) {
        if (i <= editText.getText().length()) {
            editText.setSelection(i);
        } else {
            editText.setSelection(editText.getText().length());
        }
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public void setTemplate(PolygonTemplate template) {
        this.template = template;
    }
}
