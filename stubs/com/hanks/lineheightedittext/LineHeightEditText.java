// Stand-in for LineHeightEditText (com.hanks.lineheightedittext.LineHeightEditText): the platform's
// EditText, with the line spacing its attributes give (the library only shortens the cursor to the text
// height within each line, which is left to the platform here).
package com.hanks.lineheightedittext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class LineHeightEditText extends EditText {
    public LineHeightEditText(Context context) {
        super(context);
    }

    public LineHeightEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineHeightEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
