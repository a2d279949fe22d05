/*
 * Edit text with a right-hand icon that shows an idle image while empty and a delete image once it
 * holds text; a touch that ends over that icon clears the text. An internal TextWatcher, installed
 * through addTextChangedListener, refreshes the icon after every edit. It can also strip a
 * just-typed space and trim text whose weighted length (wide chars count two) exceeds maxLength,
 * reporting each case to an OnLimitListener. The watcher reads allowBlank, maxLength and
 * limitListener at edit time, so the setters take effect on the next change. The drawable-id
 * constructor and setDelDrawable install the watcher; the other constructors do not.
 */
package cn.garmevio.jane.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import java.lang.reflect.Field;

public class EditTextWithDel extends AppCompatEditText {
    public static final int TYPE_BLANK = 1;       // 输入空格
    public static final int TYPE_OVER_LIMIT = 2;  // 超出长度限制

    /**
     * Kept so initDrawables can load resource drawables after construction.
     */
    private Context context;
    private TextWatcher textWatcher;
    private Drawable idleDrawable;
    private Drawable delDrawable;
    /**
     * -1 means no length limit; only setMaxLengthLimit with a value above 2 replaces it.
     */
    private int maxLength = -1;
    private boolean allowBlank = true;
    private OnLimitListener limitListener;

    /**
     * Extra width, in pixels, added to the left side of the delete hit zone in onTouchEvent, so
     * callers can widen the touch area.
     */
    public int rightPadding = 0;

    public EditTextWithDel(Context context) {
        super(context);
        this.context = context;
    }

    public EditTextWithDel(Context context, int idleDrawable, int delDrawable) {
        super(context);
        this.context = context;

        initDrawables(idleDrawable, delDrawable);
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * A resource id of -1 skips loading that drawable, so the field keeps what it held before
     * (null on first use). The method then installs the internal watcher with no delegate and
     * shows the icon that matches the current text.
     */
    private void initDrawables(int idleDrawable, int delDrawable) {
        // 删除按键的图片
        if (idleDrawable != -1) {
            this.idleDrawable = this.context.getResources().getDrawable(idleDrawable);
        }

        if (delDrawable != -1) {
            this.delDrawable = this.context.getResources().getDrawable(delDrawable);
        }

        addTextChangedListener(null);
        setDrawable();
    }


    /**
     * 设置游标样式（反射api）
     */
    public void setCursorDrawable(int resId) {
        // Writes the resource id straight into TextView's private cursor field; if the field is
        // absent or cannot be set, the exception is swallowed and the cursor stays as it was.
        try {
            Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            fCursorDrawableRes.set(this, resId);
        } catch (Exception ignored) {
        }
    }

    /**
     * 设置删除图标样式
     */
    public void setDelDrawable(int idleDrawable, int delDrawable) {
        initDrawables(idleDrawable, delDrawable);
    }

    /**
     * 设置删除图片
     */
    public void setDrawable() {
        // 如果没有文字则显示空闲图标，否则显示删除按钮
        if (length() < 1) {
            // A null drawable here leaves the right side empty.
            setCompoundDrawablesWithIntrinsicBounds(null, null, this.idleDrawable, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, this.delDrawable, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 当手指抬起的位置在删除按钮的区域，清空内容
        if (null != this.delDrawable && event.getAction() == MotionEvent.ACTION_UP) {
            // Raw coordinates are screen-based and are compared with the view's global visible
            // rect, of which only the right strip counts.
            int eventX = (int) event.getRawX();
            int eventY = (int) event.getRawY();
            Rect rect = new Rect();
            getGlobalVisibleRect(rect);
            // Example: a right edge of 1000, an icon width of 48 and rightPadding 0 give a hit
            // zone from x 932 up to, but not including, 1000.
            rect.left = rect.right - this.delDrawable.getIntrinsicWidth() - 20 - rightPadding;
            // Clearing the text fires the watcher, which swaps back to the idle icon; the event
            // still reaches super, so normal focus and cursor handling run.
            if (rect.contains(eventX, eventY))
                setText("");
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * 设置是否允许输入空格（不允许的话，输入空格会自动删除）
     *
     * @param b 默认为true
     */
    public void setAllowBlank(boolean b) {
        this.allowBlank = b;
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

        // Wraps the caller's watcher: the before and on callbacks are forwarded unchanged, and
        // afterTextChanged forwards only after the icon, blank and length handling below have
        // edited s.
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
                // 设置显示
                setDrawable();

                // 是否有空格
                boolean hasBlank = false;

                // 不允许空格
                if (!allowBlank) {
                    hasBlank = hasBlank(s.toString());

                    // 包含空格
                    if (hasBlank) {
                        // The char before the cursor is taken to be the space just typed; with the
                        // cursor at 0 nothing is deleted, but the listener still fires.
                        selection = getSelectionEnd();
                        if (selection > 0) {
                            // 左移一位
                            s.delete(selection - 1, selection);
                        }

                        // 设置超出界限的回调
                        if (limitListener != null)
                            limitListener.onLimit(TYPE_BLANK, "text has blank");
                    }
                }

                // 超出文字限制
                if (!hasBlank && maxLength != -1) {
                    // The limit is tested on weighted length (see exceedsLength) and the trimming
                    // below indexes by char; editing s runs this watcher again, so passes go on
                    // until the weight fits.
                    if (exceedsLength(s.toString(), maxLength)) {
                        selection = getSelectionEnd();
                        // With the cursor at or before the limit, the char just typed is removed;
                        // a cursor at 0 or 1 instead cuts the text to maxLength chars, or drops
                        // its last char once it is no longer. Otherwise everything from maxLength
                        // up to the cursor goes: limit 4, "abcdef" with the cursor at 6 becomes
                        // "abcd".
                        if (selection <= maxLength) {
                            // 左移一位
                            if (selection - 1 > 0) {
                                s.delete(selection - 1, selection);
                            } else {
                                if (maxLength < s.toString().length()) {
                                    s.delete(maxLength, s.toString().length());
                                } else {
                                    s.delete(s.toString().length() - 1, s.toString().length());
                                }
                            }
                        } else {
                            s.delete(maxLength, selection);
                        }

                        // 设置超出界限的回调
                        if (null != limitListener)
                            limitListener.onLimit(TYPE_OVER_LIMIT, "text length over the max(" + maxLength + ") limit");
                    }
                }

                // The caller's afterTextChanged sees s after any trimming.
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
        // Only the ASCII space counts; tabs and other whitespace pass. Null gives false.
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
        boolean exceeds = false;
        if (content != null) {
            int wideSum = 0;
            int wideNumber = 0;
            // Codes above 255 weigh 2 and all others weigh 1; wideNumber counts the heavy chars.
            for (int i = 0; i < content.length(); i++) {
                char character = content.charAt(i);
                if (character > 255) {
                    wideSum += 2;
                    wideNumber++;
                } else
                    wideSum += 1;
            }

            // An excess of exactly one unit is forgiven when the count of wide chars is odd. With
            // len 4, "中abc" weighs 5 with one wide char and fits, while "中文a" (two wide) and
            // "abcde" (none) also weigh 5 and exceed.
            if (wideSum > len) {
                if (wideNumber % 2 == 0 || wideSum != len + 1)
                    exceeds = true;
            }
        }

        return exceeds;
    }

    /**
     * type is TYPE_BLANK or TYPE_OVER_LIMIT; infoStr is a short English description of the case.
     */
    public interface OnLimitListener {
        void onLimit(int type, String infoStr);
    }

    /**
     * 设置文本长度超出限制时回调监听器
     *
     * @param listener 监听器
     */
    public void setOnLimitListener(OnLimitListener listener) {
        this.limitListener = listener;
    }
}
