/*
 * Turns plain text, or text holding HTML-style anchor tags, into TextView text in which every
 * occurrence of each keyword becomes a MyURLSpan whose url is the matched text itself. linkify is
 * the full path: it collects anchor texts as keywords and builds an anchor-text-to-href map, then
 * apply strips the tags and builds the spans. It also installs a touch listener that maps the
 * tapped span's text back to its href and reports it to the OnSomethingClickListener. Single-word
 * anchor texts are padded with a space on each side in the text, the keyword list and the map
 * alike, so all three keys stay equal.
 */
package com.velrivex.common.linktextview1;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.friendpage.OnSomethingClickListener;
import com.velrivex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClickSpanBuilder {

    private int linkColor;
    private int highlightColor ;
    private List<String> keywords;
    private Context context;
    private boolean smileysEnabled;
    private boolean fakeBold;
    private HashMap<String,String> linkTargets;
    private OnSomethingClickListener listener;

    public ClickSpanBuilder() {
        // When Utils reports a theme color of 0, fixed default link and highlight colors are used;
        // otherwise the theme color and its alpha variant are used.
        linkColor = Utils.getThemeColor()!=0?Utils.getThemeColor():0xff96a8d0;
        highlightColor = Utils.getThemeColor()!=0?Utils.getThemeColorAlpha():0x8096a8d0;
        // Keywords accumulate across calls and nothing here clears them, so a second linkify on
        // the same builder also links the first text's anchors.
        keywords = new ArrayList<String>();
        // Maps padded anchor text to href. linkify and stripLinkTags replace it wholesale, and the
        // touch listener reads it at tap time.
        linkTargets = new HashMap<String, String>();
        smileysEnabled = false;
        fakeBold = true;
    }

    public static ClickSpanBuilder create() {
        return new ClickSpanBuilder();
    }

    public ClickSpanBuilder setLinkColor(int linkColor) {
        this.linkColor = linkColor;
        return this;
    }

    public ClickSpanBuilder setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
        return this;
    }

    public ClickSpanBuilder setFakeBold(boolean fakeBold) {
        this.fakeBold = fakeBold;
        return this;
    }

    public int getLinkColor( ) {
        return this.linkColor;
    }

    public int getHighlightColor(){
        return  this.highlightColor;
    }

    public ClickSpanBuilder setSmileysEnabled(boolean smileysEnabled) {
        this.smileysEnabled = smileysEnabled;
        return this;
    }

    public ClickSpanBuilder addKeywords(List<String> keywords) {
        if (keywords != null) {
            this.keywords.addAll(keywords);
        }
        return this;
    }

    public ClickSpanBuilder addKeyword(String keyword) {
        this.keywords.add(keyword);
        return this;
    }

    public ClickSpanBuilder apply(TextView tv) {
        // buildLinkedText passes this context to SmileyParser when smileys are enabled.
        this.context = tv.getContext();
        // Anchor tags are unwrapped to their text before keywords are matched; e.g. "<a
        // href='u'>Tom</a> hi" becomes " Tom  hi", which the keyword " Tom " then matches.
        tv.setText(buildLinkedText(unwrapAnchors(tv.getText().toString())));

        // The custom movement method is installed only when links are clickable; it dispatches
        // clicks and long presses on MyURLSpan.
        if (tv.getLinksClickable()) {
            tv.setMovementMethod(LongClickableLinkMovementMethod.getInstance());    // must add this line
        }

        return this;
    }

    public ClickSpanBuilder linkify(TextView tv) {

        String srcText = tv.getText().toString();
        // Keywords and targets must be read from the raw text before apply removes the tags.
        keywords.addAll(extractAnchorTexts(srcText));
        linkTargets = extractLinkMap(srcText);
        // The listener and linkTargets are read when a tap happens, so setonClickListener may be
        // called before or after this.
        tv.setOnTouchListener(touchListener);
        return this.apply(tv);
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // One tracker serves every event of this builder's view, so its active state carries from
        // DOWN to UP.
        ClickableTextViewMentionLinkOnTouchListener mentionListener = new ClickableTextViewMentionLinkOnTouchListener();
        @Override
        public boolean onTouch(final View v, MotionEvent event) {
            // A fresh callback is set on every event so that it captures the view of the current
            // event.
            mentionListener.setClickListener(new ClickableTextViewMentionLinkOnTouchListener.OnSomethingClick() {
                @Override
                public void onMentionClick(String text) {
                    Log.i("aaa", "onClick: " + text);
                    // text is the span's url, which equals the matched keyword including its
                    // padding spaces, so it is looked up as-is. Empty or unknown text and a
                    // missing listener are ignored.
                    if (!TextUtils.isEmpty(text) && linkTargets.containsKey(text) && listener!=null) {
                        listener.onItemClick(v, linkTargets.get(text));
                    }
                }
            });
            return mentionListener.onTouch(v, event);
        }
    };


    /**
     * Unlike linkify, this removes each anchor tag together with its inner text and adds no spans;
     * the returned map is the instance the builder keeps.
     */
    public HashMap<String,String> stripLinkTags (TextView tv) {

        String srcText = tv.getText().toString();
        this.linkTargets = extractLinkMap (srcText);
        tv.setText(removeAnchors(tv.getText().toString()));

        return  linkTargets;
    }

    private void addSmileys(SpannableString text, Context context) {
        SmileyParser parser = new SmileyParser(context);
        parser.addSmileySpans(text, 40);
    }

    public SpannableString buildLinkedText(String srcText) {

        // Text that starts with "[" and ends with "]" gets a trailing space; e.g. "[ok]" becomes
        // "[ok] ".
        srcText = srcText.startsWith("[") && srcText.endsWith("]") ? srcText + " " : srcText;

        SpannableString text = SpannableString.valueOf(srcText);

        if (keywords != null) {
            for (int i = 0; i < keywords.size(); i++) {
                String keyword = keywords.get(i);
                // Each keyword is quoted so that regex characters match literally. With an empty
                // scheme, Linkify uses the matched text itself as the URLSpan url, which later
                // serves as the linkTargets key.
                Linkify.addLinks(text, Pattern.compile(Pattern.quote(keyword)), "");
            }
        }

        // Every URLSpan on the text, including those made above, is swapped for a MyURLSpan over
        // the same range that carries this builder's colors and bold setting.
        URLSpan spans[] = text.getSpans(0, text.length(), URLSpan.class);

        for (URLSpan span : spans) {

            MyURLSpan mySpan = new MyURLSpan(span.getURL());
            mySpan.setTextColor(linkColor);
            mySpan.setBackgroundColor(highlightColor);
            mySpan.setFakeBold(fakeBold);

            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);

            // 先移除自带的span
            text.removeSpan(span);

            // 设置自定义的span
            text.setSpan(mySpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Smiley spans are added last, with size argument 40.
        if (smileysEnabled) {
            addSmileys(text, context);
        }

        return text;
    }

    /**
     * Replaces each anchor tag with its inner text, padding text that has no space with one space
     * on each side. String.replace swaps every identical copy of the tag, not only the matched
     * one.
     */
    private String unwrapAnchors(String srcText) {
        List<String> anchors = new ArrayList<String>();
        String output = srcText;
        // The lazy group matches any character, so each <a ...> pairs with the nearest following
        // </a>, even across line breaks.
        Matcher m = Pattern.compile("<a[^>]*>([\\s\\S]*?)</a>").matcher(srcText);

        while(m.find()) {
            anchors.add(m.group ());

            if(m.group(1).contains(" ")) {
                output = output.replace(m.group(0), m.group(1));
            }else{
                output = output.replace(m.group(0), " "+m.group(1)+" ");
            }
        }

        return output;
    }

    private String removeAnchors(String srcText) {
        List<String> anchors = new ArrayList<String>();
        String output = srcText;
        Matcher m = Pattern.compile("<a[^>]*>([\\s\\S]*?)</a>").matcher(srcText);

        while(m.find()) {
            anchors.add(m.group ());

            if(m.group(1).contains(" ")) {
                output = output.replace(m.group(0), "");
            }else{
                output = output.replace(m.group(0), "");
            }
        }

        return output;
    }


    /**
     * Returns anchor texts in document order with duplicates kept, padded by the same rule as
     * unwrapAnchors.
     */
    private List<String> extractAnchorTexts(String srcText) {
        List<String> anchors = new ArrayList<String>();
        Matcher m = Pattern.compile("<a[^>]*>([\\s\\S]*?)</a>").matcher(srcText);

        while (m.find()) {
            if(m.group(1) != null) {
                if(m.group(1).contains(" ")) {
                    anchors.add(m.group (1));
                }else{
                    anchors.add(" "+m.group (1)+" ");
                }
            }
        }

        return anchors;
    }

    /**
     * Keys follow the same padding rule; when two anchors share a text, the later href overwrites
     * the earlier one.
     */
    private HashMap<String, String> extractLinkMap(String srcText) {
        HashMap<String,String> anchorMap = new HashMap<String, String>();
        List<String> anchors = new ArrayList<String>();
        Matcher m = Pattern.compile("<a[^>]*>([\\s\\S]*?)</a>").matcher(srcText);
        while (m.find()) {
            anchors.add(m.group());
            if(m.group(1).contains(" ")) {
                anchorMap.put(m.group(1), extractHref(m.group(0)));
            }else{
                anchorMap.put(" "+m.group(1)+" ", extractHref(m.group(0)));
            }
        }
        return anchorMap;
    }

    /**
     * Takes the first single-quoted href and falls back to a double-quoted one when that is
     * missing or empty; e.g. <a href="x"> gives x, and no match at all gives an empty string.
     */
    private String extractHref(String srcText) {
        Matcher m = Pattern.compile("href='(.*?)'").matcher(srcText);
        String anchor ="";
        if( m.find() ) {
            anchor = m.group(1);
        }
        if (anchor.equals("")){
            m = Pattern.compile("href=\"(.*?)\"").matcher(srcText);
            if( m.find() ) {
                anchor = m.group(1);
            }
        }
        return anchor;
    }

    public void setonClickListener(OnSomethingClickListener listener){
        this.listener = listener;
    }
}
