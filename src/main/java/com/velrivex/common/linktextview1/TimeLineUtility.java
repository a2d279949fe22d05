package com.velrivex.common.linktextview1;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.TextView;

/**
 * TimeLineUtility hosts static methods that turn matching parts of a text into
 * {@link com.velrivex.common.linktextview1.MyURLSpan} links.
 */
public class TimeLineUtility {

    private TimeLineUtility() { }



    /**
     * Replaces the text of the given TextView with its linked version.
     * 
     * @param textView The TextView that holds the text to be processed.
     */
    public static void setLinkedText(TextView textView) {
        textView.setText(buildLinkedSpannable(textView.getText().toString()));

        if (textView.getLinksClickable()) {
            // Without this movement method the spans get no touches.
            textView.setMovementMethod(LongClickableLinkMovementMethod.getInstance());    // must add this line
        }
    }



    /**
     * Builds a {@link SpannableString} whose matching parts carry {@link MyURLSpan}s.
     * 
     * @param input The text that should be parsed.
     * @return A SpannableString with the links attached.
     */
    public static SpannableString buildLinkedSpannable(String input) {
        // Same rule as ClickSpanBuilder: a "[...]" text gets one trailing space.
        input = input.startsWith("[") && input.endsWith("]") ? input + " " : input;
        SpannableString finallySpannable = SpannableString.valueOf(input);
        // With an empty scheme, each span's url is the matched text itself.
        Linkify.addLinks( finallySpannable, CirclePatterns.LINK_PATTERN, "" );
        URLSpan spans[] = finallySpannable.getSpans(0, finallySpannable.length(), URLSpan.class);
        for (URLSpan span : spans) {
            // Spans keep MyURLSpan's default colors and no fake bold; no theme color is applied
            // here.
            MyURLSpan mySpan = new MyURLSpan(span.getURL());
            int start = finallySpannable.getSpanStart(span);
            int end = finallySpannable.getSpanEnd(span);

            // 先移除自带的span
            finallySpannable.removeSpan(span);

            // 设置自定义的span
            finallySpannable.setSpan(mySpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return finallySpannable;
    }

}
