/*
 * Password field with a right-hand icon: a touch that ends over the icon toggles between masked
 * and plain display and swaps the icon to match. A key listener limits typing to letters, digits
 * and a fixed set of symbols, and it reports a text-password input type. Once
 * addTextChangedListener has been called, an internal watcher removes spaces when they are not
 * allowed and trims text past a weighted length limit, telling an OnLimitListener; no constructor
 * installs that watcher. passwordHidden is the one state that onTouchEvent flips and
 * updateTransformation renders.
 */
package cn.garmevio.jane.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.NumberKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import java.lang.reflect.Field;

@SuppressLint("ViewConstructor")
public class PasswordEditText extends AppCompatEditText {
    public static final int TYPE_BLANK = 1;       // 输入空格
    public static final int TYPE_OVER_LIMIT = 2;  // 超出长度限制

    private TextWatcher textWatcher;
    /**
     * true shows the closed icon with masked text; the field starts masked.
     */
    private boolean     passwordHidden = true;
    private int maxLength = -1;
    private boolean allowBlank = true;
    private OnLimitListener limitListener;

    private Drawable openDrawable;         // 去掉隐藏图标
    private Drawable closedDrawable;       // 隐藏内容的图标

    /**
     * Both ids are loaded at once, so each must name an existing drawable resource.
     */
    public PasswordEditText(Context context, int openDrawable, int closeDrawable) {
        super(context);
        this.openDrawable = context.getResources().getDrawable(openDrawable);
        this.closedDrawable = context.getResources().getDrawable(closeDrawable);

        initView();
    }

    @SuppressLint("RtlHardcoded")
    private void initView() {
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.TRANSPARENT);
        setSingleLine();
        setHint("请输入密码");
        setTypeface(Typeface.MONOSPACE, 0);
        // Only chars in the array from getAcceptedChars are taken from key input. The array is
        // rebuilt on each call: digits and letters first, then each char of specialCharsStr
        // exactly as written.
        setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                char[] numberChars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
                // 允许输入的特殊字符
                String specialCharsStr = "\\\\|`¬!\"£$¥€%^*()~=#{}[];':,./?/*-_+&#060;&#062;&#064;&#038";
                char[] specialChars = specialCharsStr.toCharArray();
                char[] result = new char[numberChars.length + specialChars.length];

                // 数字和字母在前，特殊字符在后，拼成一个数组
                System.arraycopy(numberChars, 0, result, 0, numberChars.length);
                System.arraycopy(specialChars, 0, result, numberChars.length, specialChars.length);

                return result;
            }

            /**
             * 返回: TYPE_TEXT_VARIATION_PASSWORD
             */
            @Override
            public int getInputType() {
                // Reports a text-password input type to the keyboard whatever the current display
                // state.
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }
        });

        updateTransformation();
    }

    /**
     * 更新文本转换方法
     */
    private void updateTransformation() {
        if (passwordHidden) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, closedDrawable, null); // 设置右侧图标
            setTransformationMethod(PasswordTransformationMethod.getInstance());          // 设置密码隐藏
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, openDrawable, null);   // 设置右侧图标
            setTransformationMethod(HideReturnsTransformationMethod.getInstance());       // 设置密码可视
        }
    }

    /**
     * 点击事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 当手指抬起的位置在右侧图标的区域，切换密码的显示与隐藏
        if (null != closedDrawable && null != openDrawable && event.getAction() == MotionEvent.ACTION_UP) {
            int eventX = (int) event.getRawX();
            int eventY = (int) event.getRawY();
            Rect rect = new Rect();
            getGlobalVisibleRect(rect);
            // The global visible rect is shifted by the root view's screen position so that it
            // matches the event's raw screen coordinates.
            int[] rootLocation = new int[2];
            getRootView().getLocationOnScreen(rootLocation);
            rect.offset(rootLocation[0], rootLocation[1]);
            // The hit zone is the icon's width plus 30 pixels in from the right edge; a right edge
            // of 1080 with a 48-wide icon covers x from 1002 to 1079.
            if (passwordHidden) {
                rect.left = rect.right - closedDrawable.getIntrinsicWidth() - 30;
            } else {
                rect.left = rect.right - openDrawable.getIntrinsicWidth() - 30;
            }

            if (rect.contains(eventX, eventY)) {
                // 切换显示/隐藏样式
                passwordHidden = !passwordHidden;
                // 设置转换显示
                updateTransformation();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置游标样式（反射api）
     */
    public void setCursorDrawable(int resId) {
        // Writes the id into TextView's private cursor field by reflection; any failure is
        // swallowed and the cursor is left unchanged.
        try {
            Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            fCursorDrawableRes.set(this, resId);
        } catch (Exception ignored) {
        }
    }

    /**
     * 设置最大文字长度限制（大于2时才生效）
     */
    public void setMaxLengthLimit(int maxLengthLimit) {
        // Values of 2 or less are ignored, and the previous limit stays (-1 by default).
        if (maxLengthLimit > 2)
            this.maxLength = maxLengthLimit;
    }

    /**
     * 监听文本输入变化，对于字符格式限制在此处处理
     */
    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        if (null != textWatcher) {
            textWatcher = null;
        }

        // Wraps the caller's watcher: the before and on callbacks are forwarded as they come, and
        // afterTextChanged forwards only after the blank and length handling below.
        textWatcher = new TextWatcher() {
            int selection;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (watcher != null)
                    watcher.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (watcher != null)
                    watcher.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 是否有空格
                boolean hasBlank = false;

                // 不允许空格
                if (!allowBlank) {
                    // hasBlank has just found a space, so indexOf cannot return -1. Each pass
                    // removes one space and fires the listener once, and the nested pass started
                    // by the delete handles the next one.
                    hasBlank = hasBlank(s.toString());

                    // 包含空格
                    if (hasBlank) {
                        // Removes the first space in the text. Editing s re-enters this watcher.
                        selection = s.toString().indexOf(' ');
                        // 左移一位
                        s.delete(selection, selection + 1);

                        // 设置超出界限的回调
                        if (limitListener != null)
                            limitListener.onLimit(TYPE_BLANK, "text has blank");
                    }
                }

                // 超出文字限制
                if (!hasBlank && maxLength != -1) {
                    // Weighted length decides; char indices trim first, then the end is cut until
                    // the weighted length fits.
                    if (exceedsLength(s.toString(), maxLength)) {
                        // With the cursor before maxLength, the char before it is removed; a
                        // cursor at 0 cuts the text to maxLength chars if it is longer. Otherwise
                        // the chars from maxLength up to the cursor go, which changes nothing when
                        // the cursor sits exactly at maxLength.
                        selection = getSelectionEnd();
                        if (selection < maxLength) {
                            // 左移一位
                            if (selection - 1 >= 0) {
                                s.delete(selection - 1, selection);
                            } else {
                                if (maxLength < s.toString().length()) {
                                    s.delete(maxLength, s.toString().length());
                                }
                            }
                        } else {
                            s.delete(maxLength, selection);
                        }
                        String text = s.toString();
                        int end = text.length();
                        // Example: maxLength 4, "中文ab", cursor at 4. The first step removes
                        // nothing. end then drops from 4 to 2, because "中文a" still weighs 5 with
                        // two wide chars, and the text becomes "中文".
                        while (end > 0 && exceedsLength(text.substring(0, end), maxLength)) {
                            end--;
                        }
                        if (end < text.length()) {
                            s.delete(end, text.length());
                        }

                        // 设置超出界限的回调
                        if (null != limitListener)
                            limitListener.onLimit(TYPE_OVER_LIMIT, "text length over the max(" + maxLength + ") limit");
                    }
                }

                // The caller's afterTextChanged sees s after any removal.
                if (watcher != null)
                    watcher.afterTextChanged(s);
            }
        };

        super.addTextChangedListener(textWatcher);
    }

    /**
     * 内容是否含有空格
     */
    private boolean hasBlank(String content) {
        // Only the ASCII space counts; null gives false.
        boolean has = false;
        if (content != null) {
            String temp = content.replace(" ", "");
            if (temp.length() < content.length())
                has = true;
        }

        return has;
    }

    /**
     * 是否超出设定的文本长度，编码大于0xFF的字符计为2，其余字符计为1
     */
    private boolean exceedsLength(String content, int len) {
        // Wide chars (codes above 255) weigh 2. With len 3, "中ab" weighs 4 but has an odd count of
        // wide chars, so it passes, while "中文" also weighs 4 with two and exceeds.
        boolean exceeds = false;
        if (content != null) {
            int wideSum = 0;
            int wideNumber = 0;
            for (int i = 0; i < content.length(); i++) {
                char character = content.charAt(i);
                if (character > 255) {
                    wideSum += 2;
                    wideNumber++;
                } else
                    wideSum += 1;
            }

            if (wideSum > len) {
                if (wideNumber % 2 == 0 || wideSum != len + 1)
                    exceeds = true;
            }
        }

        return exceeds;
    }

    /**
     * 超出长度或者空格的回调接口
     */
    public interface OnLimitListener {
        /**
         * type is TYPE_BLANK or TYPE_OVER_LIMIT; infoStr is a short English message.
         */
        void onLimit(int type, String infoStr);
    }

    /**
     * 设置文本长度超出限制时回调监听器
     *
     * @param listener 监听器
     */
    public void setOnLimitListener(OnLimitListener listener) {
        // Replaces any earlier listener; null stops the callbacks.
        this.limitListener = listener;
    }
}
