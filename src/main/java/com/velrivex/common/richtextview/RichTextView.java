/*
 * Renders UBB markup read-only inside a vertical scroll. setUBBString parses the markup with
 * UBBParser into RichObject runs, and renderContent groups consecutive runs that share type and
 * alignment. addGroup turns each text group into one spanned TextView and each image group into
 * one RichImgCtrl per image. Images load lazily: updateImageVisibility runs on this view's scroll,
 * on any window scroll through the decor view's ViewTreeObserver and after layout, loading
 * controls that are on screen and dropping the bitmaps of those that are not. Link and image taps
 * are forwarded to listeners set from outside.
 */
package com.velrivex.common.richtextview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;

import java.util.ArrayList;

public class RichTextView extends ScrollView{
    private ArrayList<RichObject> richObjects = null;
    /**
     * One loader is shared by every image control; cancelImageLoads shuts down its executors.
     */
    private DnImg imageLoader = new DnImg();
    private LinearLayout contentLayout = null;

    /**
     * Every image control of the current render, in document order; renderContent clears and
     * refills it, and each visibility update scans it.
     */
    private ArrayList<RichImgCtrl> imageCtrls = new ArrayList<>();

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RichTextView(Context context) {
        super(context);
        init(context);
    }

    private void init(final Context context) {
        setVerticalFadingEdgeEnabled(false);
        setVerticalScrollBarEnabled(false);
        contentLayout = new LinearLayout(context);
        addView(contentLayout);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // Requires the Context to be an Activity; the observer is fetched again in
        // onAttachedToWindow, which is where the scroll listener is registered.
        scrollObserver = ((Activity)getContext()).getWindow().getDecorView().getViewTreeObserver();
    }


    /**
     * Replaces the displayed content: the new runs overwrite richObjects and the layout is
     * rebuilt.
     */
    public void setUBBString(String str)
    {
        UBBParser parser = new UBBParser();
        parser.parse(str);
        richObjects = parser.applyTags();
        renderContent();
    }

    public void setURLClickListener(URLClickListener listener)
    {
        urlClickListener = listener;
    }

    public void setImgClickListener(ImgClickListener listener)
    {
        imgClickListener = listener;
    }

    /**
     * Returns the content of each image run in document order, or null rather than an empty array
     * when nothing was parsed or there are no images.
     */
    public String[] getImages()
    {
        if(richObjects != null && richObjects.size()>0)
        {
            ArrayList<String> images = new ArrayList<>();
            int count = richObjects.size();
            for(int i=0; i<count; i++)
            {
                RichObject temp = richObjects.get(i);
                if(temp.type == RichObject.TYPE_IMAGE)
                {
                    images.add(temp.content);
                }
            }
            if(images.size()>0)
                return images.toArray(new String[images.size()]);
        }
        return null;
    }

    public void cancelImageLoads()
    {
        imageLoader.shutdownExecutors();
    }

    /**
     * Grouping example: text/left, text/left, image/left, text/center yields [[text, text],
     * [image], [text]]. If the parse yields no runs, nothing is removed and the previous views
     * stay.
     */
    private void renderContent() {
        if(richObjects != null && richObjects.size()>0){
            // 分组
            ArrayList<ArrayList<RichObject>> groups = new ArrayList<>();
            ArrayList<RichObject> temp = new ArrayList<>();
            // Seeding mode and align from element 0 makes the first comparison match, so no empty
            // group is added and every group's get(0) in addGroup is safe.
            int mode = richObjects.get(0).type;
            int align = richObjects.get(0).align;
            int count = richObjects.size();
            for (int i=0; i<count; i++)
            {
                RichObject obj = richObjects.get(i);
                if(obj.type != mode || obj.align != align)
                {
                    groups.add(temp);
                    temp = new ArrayList<>();
                    mode = obj.type;
                    align = obj.align;
                }
                // 去掉图片前后文字中紧挨着的一个换行
                if(obj.type == RichObject.TYPE_IMAGE)
                {
                    // For an image, at most one line break is removed from the start of the
                    // following text run, so "\r\nnext" after an image becomes "next".
                    if(i+1 < count)
                    {
                        RichObject optAft = richObjects.get(i + 1);
                        if(optAft.type == RichObject.TYPE_TEXT && optAft.content != null && (optAft.content.startsWith("\r\n")||optAft.content.startsWith("\n")))
                        {
                            if(optAft.content.startsWith("\r\n")){
                                optAft.content = optAft.content.substring(2);
                            }else if(optAft.content.startsWith("\n")){
                                optAft.content = optAft.content.substring(1);
                            }
                        }
                    }
                    // The preceding run already sits in temp, but it is the same object, so
                    // trimming it here still changes what addGroup renders; "abc\n\n" becomes
                    // "abc\n".
                    if(i-1 >= 0)
                    {
                        RichObject optBef = richObjects.get(i - 1);
                        if(optBef.type == RichObject.TYPE_TEXT && optBef.content != null && (optBef.content.endsWith("\r\n")||optBef.content.endsWith("\n")))
                        {
                            if(optBef.content.endsWith("\r\n")){
                                optBef.content = optBef.content.substring(0, optBef.content.length()-2);
                            }else if(optBef.content.endsWith("\n")){
                                optBef.content = optBef.content.substring(0, optBef.content.length()-1);
                            }
                        }
                    }
                }
                temp.add(obj);
            }
            groups.add(temp);

            // 添加到布局
            contentLayout.removeAllViews();
            // Old views and controls are discarded before rebuilding, so imageCtrls matches only
            // the new layout.
            imageCtrls.clear();
            // Holds the first run of the previous group, not its last, and addGroup uses it to
            // choose top margins.
            RichObject lastObj = null;
            for(int i=0; i<groups.size(); i++)
            {
                ArrayList<RichObject> group = groups.get(i);
                addGroup(group, contentLayout, lastObj);
                lastObj = group.get(0);
            }
        }
    }

    private ViewTreeObserver scrollObserver;
    /**
     * Fires for scrolls anywhere in the window, such as in an enclosing scroll container, so
     * images are re-checked even when this view does not scroll itself.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            updateImageVisibility(getScrollY());
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters so the window's observer stops calling into a detached view.
        scrollObserver.removeOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Fetched again because a ViewTreeObserver obtained earlier is not guaranteed to stay
        // alive for the view's lifetime.
        scrollObserver = ((Activity)getContext()).getWindow().getDecorView().getViewTreeObserver();
        scrollObserver.addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateImageVisibility(t);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Checking after layout loads the images that are visible from the start, before any
        // scroll happens.
        updateImageVisibility(getScrollY());
    }

    /**
     * Keeps bitmaps only for controls with a visible area: a loaded control that is off screen is
     * hidden, and an unloaded one that is on screen is shown. The loaded flag stops a visible
     * control from requesting its image again on every scroll.
     */
    private void updateImageVisibility(int t)
    {
        if(imageCtrls.size()>0)
        {
            int imgCount = imageCtrls.size();
            for(int index=0; index<imgCount; index++)
            {
                RichImgCtrl item = imageCtrls.get(index);
                // 不可见
                if(!item.getLocalVisibleRect(new Rect()))
                {
                    if(item.isLoaded())
                    {
                        item.hideImage();
                        System.out.println("hide:"+index);
                    }
                }
                else {
                    if(!item.isLoaded())
                    {
                        item.showImage();
                        System.out.println("show:"+index);
                    }
                }
            }
        }
    }

    /**
     * lastRich sets the spacing: text with visible characters after an image gets a top margin of
     * 45, the first image after visible text gets 35, and other images get 50 unless they are the
     * first child.
     */
    private void addGroup(ArrayList<RichObject> group, LinearLayout contentLayout, RichObject lastRich)
    {
        RichObject obj = group.get(0);
        if(obj.type == RichObject.TYPE_TEXT)
        {
            // Runs are joined in one builder, and each span covers only its own run; the font size
            // is fontSize times density, so 14 at density 2.0 gives 28 px.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            for(int i=0; i<group.size(); i++)
            {
                obj = group.get(i);
                SpannableString textString = new SpannableString(obj.content);
                textString.setSpan(new ForegroundColorSpan(obj.textColor), 0, obj.content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textString.setSpan(new BackgroundColorSpan(obj.backgroundColor), 0, obj.content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textString.setSpan(new AbsoluteSizeSpan((int)(obj.fontSize*Utils.density)), 0, obj.content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if(obj.underline)
                    textString.setSpan(new UnderlineSpan(), 0, obj.content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if(obj.bold)
                    textString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, obj.content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if(obj.italic)
                    textString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, obj.content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if(obj.strikethrough)
                    textString.setSpan(new StrikethroughSpan(), 0, obj.content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if(obj.url!=null && obj.url.length()>0)
                    textString.setSpan(new URLClickSpan(obj.url), 0, obj.content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(textString);
            }
            TextView tv = new TextView(getContext());
            tv.setText(builder);
            tv.setLineSpacing(10, 1f);
            // LinkMovementMethod is what delivers taps to URLClickSpan.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setLinksClickable(true);
            // After the loop, obj is the group's last run; grouping keeps alignment constant, so
            // it carries the group's alignment for both the text gravity and the layout gravity.
            if(obj.align == RichObject.ALIGN_CENTER)
                tv.setGravity(Gravity.CENTER);
            else if(obj.align == RichObject.ALIGN_RIGHT)
                tv.setGravity(Gravity.RIGHT);

            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if(obj.align == RichObject.ALIGN_CENTER)
                tvParams.gravity = Gravity.CENTER;
            else if(obj.align == RichObject.ALIGN_RIGHT)
                tvParams.gravity = Gravity.RIGHT;
            else
                tvParams.gravity = Gravity.LEFT;
            if(lastRich != null && lastRich.type == RichObject.TYPE_IMAGE && hasVisibleText(obj.content))
            {
                tvParams.topMargin = Utils.toPx(45);
                lastRich = null;
            }
            contentLayout.addView(tv, tvParams);
        }
        // After the text branch obj is still a text run, so only one of the two branches runs for
        // a group.
        if(obj.type == RichObject.TYPE_IMAGE)
        {
            // Only an image that becomes the layout's very first child gets no top margin.
            boolean first = contentLayout.getChildCount() == 0;
            for(int i=0; i<group.size(); i++){
                obj = group.get(i);
                RichImgCtrl imageView = new RichImgCtrl(getContext());
                imageView.setBackgroundColor(0xffeeeeee);
                // With an unknown size the control stretches to fit, and setImageBitmap later sets
                // its height from the bitmap's aspect ratio.
                if(obj.imageWidth == 0 || obj.imageHeight == 0)
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Only records the address, because the control is not loaded yet; loading waits
                // until updateImageVisibility calls showImage.
                imageView.setImageUrl(obj.content);
                imageCtrls.add(imageView);
                // A placeholder height of three quarters of the screen width (810 for 1080 px)
                // keeps unloaded images taking up space, so visibility checks see realistic
                // positions.
                imageView.setMinimumHeight(Utils.getScreenWidth()*3/4);
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                if(obj.align == RichObject.ALIGN_CENTER)
                    imageParams.gravity = Gravity.CENTER;
                else if(obj.align == RichObject.ALIGN_RIGHT)
                    imageParams.gravity = Gravity.RIGHT;
                else
                    imageParams.gravity = Gravity.LEFT;
                if(lastRich != null && lastRich.type == RichObject.TYPE_TEXT && hasVisibleText(lastRich.content))
                {
                    imageParams.topMargin = Utils.toPx(35);
                    // Clearing lastRich limits the margin of 35 to the first image of the group;
                    // later images fall back to 50.
                    lastRich = null;
                }
                else if(first == false)
                    imageParams.topMargin = Utils.toPx(50);

                // Known sizes are scaled by density: 300x200 at density 3 gives 900x600 px.
                if(obj.imageWidth > 0 && obj.imageHeight > 0)
                {
                    imageParams.width = (int)(obj.imageWidth*Utils.density);
                    imageParams.height = (int)(obj.imageHeight*Utils.density);
                }

                contentLayout.addView(imageView, imageParams);
                first = false;
            }

        }
    }

    /**
     * Looks only at the last 10 characters for anything other than CR, LF or space: "hello\n\n"
     * gives true, while "word" followed by ten spaces gives false.
     */
    private boolean hasVisibleText(String string)
    {
        if(string == null)
            return false;
        if(string.length() > 10)
            string = string.substring(string.length()-10);
        char c;
        for(int i=0; i<string.length(); i++){
            c = string.charAt(i);
            if(c != '\r' && c != '\n' && c != ' ')
                return true;
        }
        return false;
    }

    private URLClickListener urlClickListener;
    private ImgClickListener imgClickListener;

    /**
     * Replaces URLSpan's default click handling so the address goes to urlClickListener; with no
     * listener set, a tap does nothing.
     */
    private class URLClickSpan extends URLSpan{
        public URLClickSpan(String url) {
            super(url);
        }
        @Override
        public void onClick(View widget) {
            if(urlClickListener != null)
                urlClickListener.onUrlClick(getURL());
        }
    }

    private class RichImgCtrl extends ImageView{
        /**
         * Becomes true as soon as the control is asked to show, before the bitmap arrives;
         * hideImage clears it.
         */
        private boolean loaded;
        private String imageUrl;

        public RichImgCtrl(Context context) {
            super(context);
            loaded = false;
            imageUrl = null;
            setScaleType(ImageView.ScaleType.CENTER_CROP);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(imgClickListener != null)
                        imgClickListener.onImageClick(imageUrl);
                }
            });
        }

        /**
         * Starts a load at once only if the control is already shown; otherwise showImage starts
         * it later.
         */
        public void setImageUrl(String url)
        {
            imageUrl = url;
            if(imageUrl!=null && loaded)
                imageLoader.load(imageUrl, Utils.getScreenWidth()*16/9, loadListener);
        }

        private DnImg.OnDnImgListener loadListener = new DnImg.OnDnImgListener() {
            @Override
            public void onProgress(String url, int total, int loaded) {
            }
            @Override
            public void onLoaded(String url, String md5, Bitmap bmp) {
                // A result that arrives after hideImage or after the address changed is dropped,
                // so a hidden control does not get a bitmap back.
                if(imageUrl != null && url.equals(imageUrl) && loaded)
                    setImageBitmap(bmp);
            }
        };

        public void showImage()
        {
            // Loads at a requested size of screen width times 16/9, for example 1920 on a 1080 px
            // screen.
            loaded = true;
            if(imageUrl != null)
                imageLoader.load(imageUrl, Utils.getScreenWidth()*16/9, loadListener);
        }

        public void hideImage(){
            loaded = false;
            // Releasing the bitmap frees its memory, while the minimum height keeps the space
            // reserved.
            setImageBitmap(null);
        }

        @Override
        public void setImageBitmap(Bitmap bitmap) {
            super.setImageBitmap(bitmap);
            if(bitmap != null)
            {
                // Applies only to FIT_XY controls that are already laid out: the height becomes
                // the width scaled by the bitmap's ratio, so width 1000 with an 800x600 bitmap
                // gives 750, and the parent is asked to lay out again.
                if(getScaleType() == ScaleType.FIT_XY && getWidth() > 0)
                {
                    getLayoutParams().height = getWidth() * bitmap.getHeight() / bitmap.getWidth();
                    if(getParent() != null)
                        getParent().requestLayout();
                }
            }
        }

        public boolean isLoaded(){
            return loaded;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Receives the address of a tapped link span.
     */
    public interface URLClickListener
    {
        void onUrlClick(String url);
    }

    /**
     * Receives the address of a tapped image, which is null if none was set.
     */
    public interface ImgClickListener
    {
        void onImageClick(String url);
    }
}
