/*
 * A vertical scroll view that edits rich content as an ordered list of text and image objects,
 * showing each text run as an EditText and each image as a lazily loaded ImageView subclass, all
 * inside one vertical LinearLayout. Content enters through a UBB string, a RichObject list, a JSON
 * array or image insertion. Each of these entry points changes `objects` and then calls
 * refreshViews, which normalises the list and rebuilds every child view. Text edits flow back into
 * the objects through a TextWatcher, so getRichObjs and getImages read the current state. Scroll
 * and layout callbacks call updateImageVisibility, which loads images whose view is on screen and
 * clears those that are not, and tapping an image opens a popup to remove, replace or insert
 * around it.
 */
package com.velrivex.common.richtextview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.velrivex.common.photopicker.PhotoPickerPage;
import com.velrivex.ctrls.ChoicePage;
import com.velrivex.framework.IPage;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.CommunityLayout;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RichEditView extends ScrollView {
    /**
     * Observer of the activity's decor view. It is fetched again on every attach, and the scroll
     * listener is removed from the stored instance on detach.
     */
    private ViewTreeObserver viewTreeObserver;
    /**
     * Model list and source of truth for the editor. Each child view's tag is the identical entry,
     * so views and objects are matched by reference with ==, never by equality.
     */
    private ArrayList<RichEditObject> objects = new ArrayList<RichEditObject>();
    /**
     * Downloader for images whose content is a remote address; shut down by releaseImages.
     */
    private DnImg imageLoader = new DnImg();
    private LinearLayout container = null;
    /**
     * Image controls of the current layout, cleared and refilled by refreshViews and scanned on
     * every scroll.
     */
    private ArrayList<RichImgCtrl> imageCtrls = new ArrayList<RichImgCtrl>();
    /**
     * Created on the constructing thread and used to post bitmaps and scrolls back to it.
     */
    private Handler handler = new Handler();

    /**
     * Single worker thread that decodes local image files, so decodes run one at a time.
     */
    private ExecutorService executor = null;
    private OnReplaceClickListener replaceClickListener;
    private OnInsertClickListener insertClickListener;
    /**
     * Applied as a LengthFilter to each EditText when it is created, so a new value only affects
     * views built by later refreshes.
     */
    private int maxChar = 5000;
    /**
     * Hint shown when the editor holds nothing but its one text field.
     */
    private String tipsText = "添加图片和文字";

    /**
     * Reacts to scrolling anywhere in the window, such as an enclosing scroller, which this view's
     * own onScrollChanged does not report.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
	@Override
	public void onScrollChanged() {
	    updateImageVisibility(getScrollY());
	}
    };

    public RichEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RichEditView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
	setVerticalFadingEdgeEnabled(false);
	setVerticalScrollBarEnabled(false);
	
	// ScrollView accepts a single child, so every text and image view goes into this container.
	container = new LinearLayout(context);
	addView(container);
	container.setOrientation(LinearLayout.VERTICAL);
	
	executor = Executors.newFixedThreadPool(1);

	// Requires an Activity context; any other context makes this cast throw.
	viewTreeObserver = ((Activity)getContext()).getWindow().getDecorView().getViewTreeObserver();
    }

    public void setMaxChar(int max) {
	maxChar = max;
    }
    
    /**
     * Replaces all content with the parsed objects. A null result from applyTags leaves the list
     * empty, and refreshViews then shows a single empty text field.
     */
    public void setUBBString(String ubbString) {
	objects.clear();
	UBBParser parser = new UBBParser();
	parser.parse(ubbString);
	ArrayList<RichObject> objs = parser.applyTags();
	if (objs != null) {
	    for (int i = 0; i < objs.size(); i++) {
		RichObject obj = objs.get(i);
		objects.add(new RichEditObject(obj));
	    }
	}
	
	refreshViews();
    }
    
    public void setTipsText(String text) {
	tipsText = text;
    }
    
    /**
     * Wraps each entry in a new RichEditObject, so the merging and trimming done by refreshViews
     * change the copies and not the caller's objects.
     */
    public void setRichObjects(ArrayList<RichObject> content) {
	objects.clear();
	if (content != null) {
	    for (int i = 0; i < content.size(); i++) {
		RichObject obj = content.get(i);
		objects.add(new RichEditObject(obj));
	    }
	}

	refreshViews();
    }

    /**
     * A null array leaves the current content untouched. The type "image" maps to 1 and any other
     * type string maps to 0, while a missing type or content keeps the field default.
     */
    public void setJSONArrayData(JSONArray contents) {
	if (contents != null) {
	    objects.clear();
	    try {
		for (int i = 0; i < contents.length(); i++) {
		    RichEditObject reObj = new RichEditObject();
		    JSONObject obj = contents.getJSONObject(i);
		    if (obj.has("type")) {
			if (obj.getString("type").equals("image")) {
			    reObj.type = 1;
			} else {
			    reObj.type = 0;
			}
		    }
		    if (obj.has("content")) {
			reObj.content = obj.getString("content");
		    }
		    objects.add(reObj);
		}
		refreshViews();
	    } catch (JSONException e) {
		e.printStackTrace();
	    }
	}
    }
    
    /**
     * Stores the remote address as content and hands the local path to the matching view, found by
     * tag identity. A position at or past the end is ignored and a negative one becomes 0.
     */
    public void updateImageAt(int position, String uri, String path) {
        if (position < objects.size()) {
            if (position < 0) {
                position = 0;
            }
                
            RichEditObject robj = objects.get(position);
            robj.content = uri;

            int cnt = container.getChildCount();
            for (int i = 0; i < cnt; i++) {
                View child = container.getChildAt(i);
                if (child.getTag() == robj) {
                    RichImgCtrl ctrl = (RichImgCtrl)child;
                    ctrl.setImagePath(path);
                    break;
                }
            }
        }
    }

    public void appendImages(String[] images, String[] fontFamilys) {
	// Appends at the end of the list, then scrolls to the bottom twice, because container height
	// keeps growing after the first layout as images take their size.
	insertImages(images, fontFamilys, objects.size());

	handler.postDelayed(new Runnable() {
	    @Override
	    public void run() {
		scrollTo(0, container.getHeight());
	    }
	}, 100);
	
	handler.postDelayed(new Runnable() {
	    @Override
	    public void run() {
		scrollTo(0, container.getHeight());
	    }
	}, 500);
    }

    /**
     * images and fontFamilys are parallel arrays, and fontFamilys must be at least as long as
     * images. An index past the end ignores the call. For example, with three objects, index 1 and
     * two images, the images land at 1 and 2 in order.
     */
    public void insertImages(String[] images, String[] fontFamilys, int index) {
	if (index <= objects.size()) {
	    if (index < 0) {
		index = 0;
	    }
	    for (int i = 0; i < images.length; i++) {
		RichEditObject obj = new RichEditObject();
		obj.type = 1;
		obj.fontFamily = fontFamilys[i];
		obj.content = images[i];
		if (index + i < objects.size()) {
		    objects.add(index + i, obj);
		} else {
		    objects.add(obj);
		}
	    }
	    refreshViews();
	}
    }
    
    /**
     * Only the first chosen image is used. Its local path goes into fontFamily while content stays
     * null, so RichImgCtrl.load decodes it from the file.
     */
    public void showPhotoPicker() {
        final PhotoPickerPage picker = new PhotoPickerPage(getContext());
        picker.setMode(0);
        picker.setOnChooseListener(new PhotoPickerPage.OnChooseImageListener() {
            @Override
            public void onChoose(String[] images) {
                CommunityLayout.instance.hidePopup(picker);
                if (images != null && images.length > 0) {
                    String imagePath = images[0];
                    
                    RichEditObject obj = new RichEditObject();
                    obj.type = 1;
                    obj.fontFamily = imagePath;

                    objects.add(obj);
                    refreshViews();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollTo(0, container.getHeight());
                        }
                    }, 100);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollTo(0, container.getHeight());
                        }
                    }, 500);
                }
            }
        });
        
        // Hides the soft keyboard before the picker popup covers the editor.
        Utils.hideInput((Activity) getContext());
        CommunityLayout.instance.showPopup(picker);
    }
    
    public void setInsertClickListener(OnInsertClickListener listener) {
        insertClickListener = listener;
    }
    
    public void setReplaceClickListener(OnReplaceClickListener listener) {
	replaceClickListener = listener;
    }
    
    /**
     * Returns the live entries, not copies, skipping any whose content is null or empty.
     */
    public ArrayList<RichObject> getRichObjs() {
	ArrayList<RichObject> result = new ArrayList<RichObject>();
	for (int i = 0; i < objects.size(); i++) {
	    RichObject obj = objects.get(i);
	    if (obj.content != null && obj.content.length() > 0) {
		result.add(obj);
	    }
	}
	return result;
    }

    /**
     * Collects content of every image entry, which may include nulls. Returns null, never an empty
     * array, when there are no images.
     */
    public String[] getImages() {
	if (objects != null && objects.size() > 0) {
	    ArrayList<String> images = new ArrayList<String>();
	    int len = objects.size();
	    for (int i = 0; i < len; i++) {
		RichObject obj = objects.get(i);
		if (obj.type == 1) {
		    images.add(obj.content);
		}
	    }
	    
	    if (images.size() > 0) {
		return images.toArray(new String[images.size()]);
	    }
	}
	return null;
    }
    
    /**
     * Interrupts pending decodes. RichImgCtrl.load creates a new executor if a view is shown again
     * afterwards.
     */
    public void releaseImages() {
	imageLoader.shutdownExecutors();
	executor.shutdownNow();
    }
    
    // type 0 is text and 1 is image; align 2 is center and 3 is right
    private void refreshViews() {
	// Runs five passes over objects (merge, drop placeholders, insert placeholders, group and
	// trim, collapse) and then rebuilds all child views.
	if (objects != null) {
	    ArrayList<ArrayList<RichEditObject>> objs = new ArrayList<ArrayList<RichEditObject>>();
	    ArrayList<RichEditObject> lastGroup = new ArrayList<RichEditObject>();

	    if (objects.size() > 0) {
		int count = objects.size();
		RichEditObject lastObj = null;
		// Pass one merges each text object into the previous one when type and every style field
		// match. For example, bold "ab" followed by bold "cd" becomes "abcd". j and count are
		// decremented so the index stays on the following element.
		for (int j = 0; j < count; j++) {
		    RichEditObject curObj = objects.get(j);
		    if (lastObj != null && curObj.type == lastObj.type) {
			if (curObj.type == 0) {
			    if (curObj.align == lastObj.align && 
				curObj.fontSize == lastObj.fontSize &&
				curObj.italic == lastObj.italic &&
				curObj.bold == lastObj.bold &&
				curObj.strikethrough == lastObj.strikethrough &&
				curObj.underline == lastObj.underline &&
				curObj.textColor == lastObj.textColor &&
				curObj.backgroundColor == lastObj.backgroundColor) {
				if (curObj.content != null) {
				    lastObj.content = lastObj.content == null ? curObj.content : lastObj.content + curObj.content;
				}
				objects.remove(j--);
				count--;
				continue;
			    }
			}
		    }
		    lastObj = curObj;
		}
		
		// Pass two drops text objects still flagged as placeholders.
		int len1 = objects.size();
		for (int j = 0; j < len1; j++) {
		    RichEditObject curObj = objects.get(j);
		    if (curObj.type == 0 && curObj.placeholder) {
			objects.remove(j--);
			len1--;
		    }
		}
		    
		int len2 = 0;
		RichEditObject obj1 = null;
		// Pass three inserts an empty placeholder text between every two adjacent images. len2 is
		// advanced past the insert so the loop continues with the second image.
		while (len2 < objects.size()) {
		    RichEditObject obj2 = objects.get(len2);
		    if (obj1 != null) {
			if (obj1.type == obj2.type && obj1.type == 1) {
			    RichEditObject robj = new RichEditObject();
			    robj.type = 0;
			    robj.content = "";
			    robj.placeholder = true;
			    objects.add(len2++, robj);
			}
		    }
		    obj1 = obj2;
		    len2++;
		}

		// Safe because this block only runs for a non-empty list.
		int type = objects.get(0).type;
		int align = objects.get(0).align;
		
		int len3 = objects.size();
		for (int j = 0; j < len3; j++) {
		    RichEditObject obj3 = objects.get(j);
		    
		    // Pass four starts a new group whenever type or align changes, so each group holds
		    // consecutive objects sharing both.
		    if (obj3.type != type || obj3.align != align) {
			objs.add(lastGroup);
			lastGroup = new ArrayList<RichEditObject>();
			type = obj3.type;
			align = obj3.align;
		    }
		    
		    // Around each image, one leading line break is removed from the next text and one
		    // trailing line break from the previous text. For example, "abc\r\n" [img] "\ndef"
		    // becomes "abc" [img] "def".
		    if (obj3.type == 1) {
			if (j + 1 < len3) {
			    RichEditObject robj = objects.get(j + 1);
			    if (robj.type == 0 && robj.content != null && (robj.content.startsWith("\r\n") || robj.content.startsWith("\n"))) {
				if (robj.content.startsWith("\r\n")) {
				    robj.content = robj.content.substring(2);
				} else if (robj.content.startsWith("\n")) {
				    robj.content = robj.content.substring(1);
				}
			    }
			}
			if (j - 1 >= 0) {
			    RichEditObject robj = objects.get(j - 1);
			    if (robj.type == 0 && robj.content != null && (robj.content.endsWith("\r\n") || robj.content.endsWith("\n"))) {
				if (robj.content.endsWith("\r\n")) {
				    robj.content = robj.content.substring(0, robj.content.length() - 2);
				} else if (robj.content.endsWith("\n")) {
				    robj.content = robj.content.substring(0, robj.content.length() - 1);
				}
			    }
			}
		    }
		    lastGroup.add(obj3);
		}
		objs.add(lastGroup);
	    }
	    
	    // The collapse pass refills the list from the groups. A text group becomes its first
	    // object with the rest of the group's content appended, keeping only that first object's
	    // style.
	    objects.clear();
	    for (int i = 0; i < objs.size(); i++) {
		ArrayList<RichEditObject> obs = objs.get(i);
		RichEditObject obj = obs.get(0);
		if (obj.type == 0) {
		    for (int j = 1; j < obs.size(); j++) {
			String next = obs.get(j).content;
			if (next != null) {
			    obj.content = obj.content == null ? next : obj.content + next;
			}
		    }
		    // A text group whose content is still null is dropped. A group led by a placeholder
		    // survives only when keepEmpty is set.
		    if (obj.content != null && (!obj.placeholder || obj.keepEmpty)) {
			objects.add(obj);
		    }
		    // Clearing the flag keeps this object from being removed by pass two on the next
		    // refresh. The hint survives only on keepEmpty objects.
		    obj.placeholder = false;
		    if (!obj.keepEmpty) {
			obj.hint = null;
		    }
		} else {
		    objects.addAll(obs);
		}
	    }
	    
	    // Views are rebuilt from scratch every time, and imageCtrls is reset so visibility checks
	    // see only the new controls.
	    container.removeAllViews();
	    imageCtrls.clear();
	    
	    // Guarantees a text field before the first image and one text field when the list is
	    // empty.
	    if (objects.size() > 0) {
		if (objects.get(0).type != 0) {
		    RichEditObject textObj = new RichEditObject();
		    textObj.type = 0;
		    objects.add(0, textObj);
		}	
	    } else {
		RichEditObject textObj = new RichEditObject();
		textObj.type = 0;
		objects.add(textObj);
	    }

	    if (objects.size() > 0) {
		// Guarantees that the list ends with a text field. It gets the continue-typing hint when
		// other objects precede it, otherwise tipsText.
		RichEditObject obj = objects.get(objects.size() - 1);
		if (obj.type != 0) {
		    obj = new RichEditObject();
		    obj.type = 0;
		    objects.add(obj);
		}
		
		if (objects.size() > 1) {
		    obj.hint = "在此继续输入文字";
		} else {
		    obj.hint = tipsText;
		}
	    }

	    RichEditObject lastObject = null;
	    // Each view is added in list order with the previous object, which addObjectView uses to
	    // pick top margins.
	    for (int i = 0; i < objects.size(); i++) {
		RichEditObject obj = objects.get(i);
		addObjectView(obj, container, lastObject);
		lastObject = obj;
	    }
	}
    }
    
    @Override
    protected void onDetachedFromWindow() {
	super.onDetachedFromWindow();
	viewTreeObserver.removeOnScrollChangedListener(scrollListener);
    }
    
    @Override
    protected void onAttachedToWindow() {
	super.onAttachedToWindow();
	// Fetched again because an observer obtained earlier may no longer be alive.
	viewTreeObserver = ((Activity)getContext()).getWindow().getDecorView().getViewTreeObserver();
	viewTreeObserver.addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
	super.onScrollChanged(l, t, oldl, oldt);
	updateImageVisibility(t);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
	super.onLayout(changed, l, t, r, b);
	// Children only get their positions after layout, so visibility is checked again here.
	updateImageVisibility(getScrollY());
    }
    
    /**
     * The argument is not used. getLocalVisibleRect decides instead: controls with no visible part
     * release their bitmap, and visible ones load. The isActive checks stop repeated scroll events
     * from reloading the same image.
     */
    private void updateImageVisibility(int t) {
	if (imageCtrls.size() > 0) {
	    int len = imageCtrls.size();
	    for (int i = 0; i < len; i++) {
		RichImgCtrl ic = imageCtrls.get(i);
		Rect r = new Rect();
		if (!ic.getLocalVisibleRect(r)) {
		    if (ic.isActive()) {
			ic.hide();
			System.out.println("hide:" + i);
		    }
		} else {
		    if (!ic.isActive()) {
			ic.load();
			System.out.println("show:" + i);
		    }
		}
	    }
	}
    }
    
    /**
     * lastObject is the object of the previously added sibling, or null for the first child.
     */
    private void addObjectView(final RichEditObject object, final LinearLayout container, RichObject lastObject) {
	int childCount = container.getChildCount();
	boolean firstObject = (childCount == 0);
	if (object.type == 0) {
	    // refreshViews always ends the list with a text object, so this is true only for the final
	    // field.
	    boolean lastTextObject = (object == objects.get(objects.size() - 1));
	    EditText text = new EditText(getContext());
	    InputFilter.LengthFilter maxCharFilter = new InputFilter.LengthFilter(maxChar);
	    text.setFilters(new InputFilter[]{ maxCharFilter });
	    text.setText(object.content);
	    text.setTextColor(object.textColor);
	    // fontSize is multiplied by Utils.scale and applied in raw pixels.
	    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, object.fontSize * Utils.scale);
	    text.setLineSpacing(10, 1);
	    text.setPadding(0, 0, 0, 0);
	    // updateImageAt and removal logic find objects through this identical reference.
	    text.setTag(object);
	    text.setGravity(Gravity.LEFT);
	    // Every keystroke is written into object.content, keeping the model current for
	    // getRichObjs and for the next refreshViews.
	    text.addTextChangedListener(new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		    object.content = s.toString();
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void afterTextChanged(Editable s) {}
	    });
            if (object.hint != null) {
                text.setHint(object.hint);
            }
	    
	    text.setBackgroundDrawable(null);
            
	    if (object.align == 2  || object.align == 3) {
		if (object.align == 2) {
		    text.setGravity(Gravity.CENTER);
		} else if (object.align == 3) {
		    text.setGravity(Gravity.RIGHT);
		}
	    } 
	    
	    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    // A lone field gets a tall minimum height. The last field after other content gets a
	    // smaller one, giving a large area to tap.
	    if (firstObject && lastTextObject) {
		text.setMinHeight(Utils.getRealPixelHeight(1100));
	    } else if (lastTextObject) {
		text.setMinHeight(Utils.getRealPixel(400));
	    }
	    if (object.align == 2) {
		llp.gravity = Gravity.CENTER_HORIZONTAL;
	    } else if (object.align == 3) {
		llp.gravity = Gravity.RIGHT;
	    } else {
		llp.gravity = Gravity.LEFT;
	    }
	    // Text following an image gets a top margin only when it shows visible text or a hint.
	    if (lastObject != null && lastObject.type == 1 && (hasVisibleText(object.content) || object.hint != null)) {
		llp.topMargin = Utils.getRealPixel(45);
		lastObject = null;
	    }
	    container.addView(text, llp);
	}
	if (object.type == 1) {
	    RichImgCtrl img = new RichImgCtrl(getContext());
	    // Grey shows until the bitmap arrives.
	    img.setBackgroundColor(0xffeeeeee);
	    // Without a known image size the view uses FIT_XY, which lets setImageBitmap later derive
	    // the height from the bitmap's proportions.
	    if (object.imageWidth == 0 || object.imageHeight == 0) {
		img.setScaleType(ImageView.ScaleType.FIT_XY);
	    }
	    img.bind(object);
	    img.setTag(object);
	    img.setOnClickListener(imageClickListener);
	    imageCtrls.add(img);
	    // Placeholder height of three quarters of the screen width, for example 810 for a width of
	    // 1080.
	    img.setMinimumHeight(3 * Utils.getScreenWidth() / 4);
	    
	    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    if (object.align == 2) {
		llp.gravity = Gravity.CENTER_HORIZONTAL;
	    } else if (object.align == 3) {
		llp.gravity = Gravity.RIGHT;
	    } else {
		llp.gravity = Gravity.LEFT;
	    }
	    // The margin is smaller after visible text. The first child gets no margin.
	    if (lastObject != null && lastObject.type == 0 && hasVisibleText(lastObject.content)) {
		llp.topMargin = Utils.getRealPixel(35);
	    } else if (!firstObject) {
		llp.topMargin = Utils.getRealPixel(50);
	    }
	    // imageWidth and imageHeight are scaled by Utils.scale, for example 200 at scale 1.5 gives
	    // 300. The width and height stored by setImageBitmap override them, so a measured size
	    // survives a rebuild.
	    if (object.imageWidth > 0 && object.imageHeight > 0) {
		llp.width = (int) (object.imageWidth * Utils.scale);
		llp.height = (int) (object.imageHeight * Utils.scale);
	    }
	    if (object.width != 0 && object.height != 0) {
		llp.width = object.width;
		llp.height = object.height;
	    }
	    container.addView(img, llp);
	}
    }
    
    private OnClickListener imageClickListener = new OnClickListener() {
	@Override
	public void onClick(View v) {
	    onImageClicked((RichImgCtrl)v);
	}
    };
    
    private void onImageClicked(RichImgCtrl img) {
	// The tag is the model entry itself, so this finds the preceding object by identity.
	final RichObject obj = (RichObject) img.getTag();
	if (obj != null) {
	    RichEditObject lobject = null;
	    for (int i = 0; i < objects.size(); i++) {
		RichEditObject robj = objects.get(i);
		if (robj == obj) {
		    if (i > 0) {
			lobject = objects.get(i - 1);
			break;
		    }
		}
	    }
	    
	    ChoicePage cp = new ChoicePage(getContext());
	    String[] choices;
	    // The insert-text action is offered only when the tapped image directly follows another
	    // image.
	    if (lobject != null && lobject.type == 1) {
		choices = new String[] { "删除图片", "替换图片", "插入图片", "插入文本" };
	    } else {
		choices = new String[] { "删除图片", "替换图片", "插入图片" };
	    }
	    cp.setTitle("操作");
	    cp.setItems(choices, new ChoicePage.OnChoiceClickListener() {
		@Override
		public void onChoiceClick(View v, int which) {
		    // The index is looked up again at choice time because the list may have changed while
		    // the popup was open. If the object is gone, nothing happens.
		    CommunityLayout.instance.hidePopup((IPage) v);
		    if (which == 0) {
			removeObject(obj);
		    } else if (which == 1) {
			if (replaceClickListener != null) {
			    int index = -1;
			    for (int i = 0; i < objects.size(); i++) {
				if (objects.get(i) == obj) {
				    index = i;
				    break;
				}
			    }
			    if (index != -1) {
				replaceClickListener.onReplaceClick(index);
			    }
			}
		    } else if (which == 2) {
			if (insertClickListener != null) {
			    int index = -1;
			    for (int i = 0; i < objects.size(); i++) {
				if (objects.get(i) == obj) {
				    index = i;
				    break;
				}
			    }
			    if (index != -1) {
				insertClickListener.onInsertClick(index);
			    }
			}
		    } else if (which == 3) {
			int index = -1;
			for (int i = 0; i < objects.size(); i++) {
			    if (objects.get(i) == obj) {
				index = i;
				break;
			    }
			}
			if (index != -1) {
			    // keepEmpty makes refreshViews keep this empty field before the image and preserve
			    // its hint.
			    RichEditObject teditor = new RichEditObject();
			    teditor.type = 0;
			    teditor.content = "";
			    teditor.keepEmpty = true;
			    teditor.hint = "在此输入文字";
			    objects.add(index, teditor);
			    refreshViews();
			}
		    }
		}
	    });
	    CommunityLayout.instance.showPopup(cp);
	}
    }
    
    /**
     * When text sits on both sides of the removed object, a line break is appended to the left
     * text so that, once refreshViews joins the two, the right text starts on a new line. For
     * example, "abc" [img] "def" becomes "abc\r\ndef".
     */
    private void removeObject(RichObject obj) {
	if (obj != null && objects.size() > 0) {
	    int len = objects.size();
	    int i;
	    for (i = 0; i < len; i++) {
		RichEditObject seq = objects.get(i);
		if (seq == obj) {
		    break;
		}
	    }
	    if (i >= len) {
		i = -1;
	    }
	    if (i != -1) {
		RichObject lobj = null;
		if (i > 0) {
		    lobj = objects.get(i - 1);
		}
		RichObject robj = null;
		if (i + 1 < len) {
		    robj = objects.get(i + 1);
		}
		if (lobj != null && robj != null) {
		    if (lobj.type == 0 && robj.type == 0 && lobj.content != null) {
			lobj.content += "\r\n";
		    }
		}
		objects.remove(i);
		refreshViews();
	    }
	}
    }
    
    /**
     * Only the last ten characters are checked, and spaces, CR and LF count as blank. For example,
     * "hello" followed by twelve newlines gives false.
     */
    private boolean hasVisibleText(String text) {
	boolean result = false;
	if (text != null) {
	    if (text.length() > 10) {
		text = text.substring(text.length() - 10);
	    }
	    for (int i = 0; i < text.length(); i++) {
		char c = text.charAt(i);
		if (c != '\r' && c != '\n' && c != ' ') {
		    result = true;
		    break;
		}
	    }
	}
	return result;
    }
    
    /**
     * A bounds-only decode reads the size first. Then inSampleSize is the integer ratio of the
     * longer side to size; for example, 4000 against 1080 gives 3, which BitmapFactory rounds down
     * to a power of two. Returns null if the file cannot be decoded.
     */
    private Bitmap decodeScaledBitmap(String file, int size, Bitmap.Config bitmapConfig) {
	Bitmap bitmap = null;
	BitmapFactory.Options o = new BitmapFactory.Options();
	o.inJustDecodeBounds = true;
	o.inPreferredConfig = Bitmap.Config.ARGB_8888;
	bitmap = BitmapFactory.decodeFile(file, o);
		
	int length = o.outWidth > o.outHeight ? o.outWidth : o.outHeight;
	if (length > size) {
	    o.inSampleSize = length / size;
	}
	o.inJustDecodeBounds = false;
	bitmap = BitmapFactory.decodeFile(file, o);
		
	if (bitmap != null) {
	    // With no config given, PNGs keep alpha in ARGB_8888 and everything else uses RGB_565. The
	    // callers in this class always pass ARGB_4444.
	    if (bitmapConfig == null) {
		if (o.outMimeType != null && o.outMimeType.equals("image/png")) {
		    bitmapConfig = Bitmap.Config.ARGB_8888;
		} else {
		    bitmapConfig = Bitmap.Config.RGB_565;
		}
	    }
	    bitmap = scaleBitmap(bitmap, size, bitmapConfig, true);
	}
		
	return bitmap;
    }
    
    /**
     * Scales so the longer side equals size. For example, 3000x2000 at size 1080 gives a ratio of
     * 1.5 and a result of 1080x720. With keepSmall, a bitmap under size on both sides is returned
     * unchanged.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int size, Bitmap.Config bitmapConfig, boolean keepSmall) {
	Bitmap outBitmap = bitmap;
	int width = bitmap.getWidth();
	int height = bitmap.getHeight();
	if (keepSmall && (width < size && height < size)) {
	    // bitmaps smaller than size on both sides are kept as they are
	} else {
	    float scale = (float) width / height;
	    float targetWidth;
	    float targetHeight;
	    if (scale < 1) {
		targetWidth = (int) (scale * size);
		targetHeight = size;
	    } else {
		targetWidth = size;
		targetHeight = (int) (size / scale);
	    }
	    outBitmap = createScaledBitmap(bitmap, (int) targetWidth, (int) targetHeight, bitmapConfig);
	}
	return outBitmap;
    }
    
    private Bitmap createScaledBitmap(Bitmap bitmap, int targetWidth, int tragetHeight, Bitmap.Config bitmapConfig) {
	// Bitmap.createBitmap rejects zero dimensions, so very thin results are clamped to 1 pixel.
	if (targetWidth < 1) {
	    targetWidth = 1;
	}
	if (tragetHeight < 1) {
	    tragetHeight = 1;
	}

	Bitmap output = Bitmap.createBitmap(targetWidth, tragetHeight, bitmapConfig);
	Canvas canvas = new Canvas(output);
	// Filtering and anti-aliasing smooth the redraw into the new bitmap. The source bitmap is left
	// as is.
	canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
	Rect rect = new Rect(0, 0, targetWidth, tragetHeight);
	canvas.drawBitmap(bitmap, null, rect, null);
	return output;
    }
    
    private class RichImgCtrl extends ImageView {
	/**
	 * True while the control is on screen and wants a bitmap. Results that arrive after hide are
	 * discarded.
	 */
	private boolean active = false;
	private RichEditObject object = null;
	
	private DnImg.OnDnImgListener loadListener = new DnImg.OnDnImgListener() {
	    @Override
	    public void onProgress(String url, int arg1, int arg2) {
	    }
	    @Override
	    public void onLoaded(String url, String path, final Bitmap bitmap) {
		// Ignores downloads for an address no longer bound to this object. The cached file path
		// goes into fontFamily, so later loads decode locally instead of downloading again.
		if (object.content != null && url.equals(object.content)) {
		    if (active) {
			object.fontFamily = path;
			setImageBitmap(bitmap);
		    }
		}
	    }
	};

	public RichImgCtrl(Context context) {
	    super(context);
	    setScaleType(ScaleType.CENTER_CROP);
	}
	
	public void bind(RichEditObject object) {
	    this.object = object;
	    if (object.content != null) {
		// A control is always inactive right after construction, so in addObjectView loading is
		// left to updateImageVisibility.
		if (active) {
		    imageLoader.load(object.content, Utils.getScreenWidth() * 16 / 9, loadListener);
		}
	    }
	}
	
	public void setImagePath(String path) {
	    if (active) {
		this.object.fontFamily = path;
		// Decodes synchronously on the calling thread, and only while active.
		setImageBitmap(decodeScaledBitmap(path, Utils.getScreenWidth(), Bitmap.Config.ARGB_4444));
	    }
	}
	
	public void load() {
	    active = true;
	    // A local path in fontFamily takes precedence and is decoded on the executor. Otherwise
	    // content is downloaded with a size limit of screen width * 16 / 9, for example 1920 for
	    // 1080.
	    if (object.fontFamily != null && object.fontFamily.length() > 0) {
		if (executor.isShutdown()) {
		    executor = Executors.newFixedThreadPool(1);
		}
		executor.submit(new Runnable() {
		    @Override
		    public void run() {
			final Bitmap bitmap = decodeScaledBitmap(object.fontFamily, Utils.getScreenWidth(), Bitmap.Config.ARGB_4444);
			handler.post(new Runnable() {
			    @Override
			    public void run() {
				// Checked again on the UI thread because the view may have been hidden while the
				// decode ran.
				if (active) {
				    setImageBitmap(bitmap);
				}
			    }
			});
		    }
		});
	    } else {
		if (object.content != null) {
		    imageLoader.load(object.content, Utils.getScreenWidth() * 16 / 9, loadListener);
		}
	    }
	}
	
	public void hide() {
	    active = false;
	    // Dropping the bitmap lets off-screen images be reclaimed.
	    setImageBitmap(null);
	}
	
	@Override
	public void setImageBitmap(Bitmap bitmap) {
	    super.setImageBitmap(bitmap);
	    // For FIT_XY controls with a known width, the height follows the bitmap's proportions. For
	    // example, width 1080 with an 800x600 bitmap gives 810. The size is saved on the object so
	    // the next rebuild reuses it.
	    if (bitmap != null && getScaleType() == ScaleType.FIT_XY && getWidth() > 0) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = getWidth() * bitmap.getHeight() / bitmap.getWidth();
		object.width = lp.width;
		object.height = lp.height;
		if (getParent() != null) {
		    getParent().requestLayout();
		}
	    }
	}
	
	public boolean isActive() {
	    return active;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
    }
    
    /**
     * Adds editor-only state (placeholder, keepEmpty, hint and measured size). The copy
     * constructor transfers only the RichObject fields.
     */
    private class RichEditObject extends RichObject {
	public boolean placeholder;
	public boolean keepEmpty;
	public String hint;
	public int width = 0;
	public int height = 0;
	
	public RichEditObject() {
	}
	public RichEditObject(RichObject original) {
	    this.align = original.align;
	    this.backgroundColor = original.backgroundColor;
	    this.bold = original.bold;
	    this.textColor = original.textColor;
	    this.imageHeight = original.imageHeight;
	    this.imageWidth = original.imageWidth;
	    this.italic = original.italic;
	    this.url = original.url;
	    this.fontFamily = original.fontFamily;
	    this.fontSize = original.fontSize;
	    this.strikethrough = original.strikethrough;
	    this.content = original.content;
	    this.type = original.type;
	    this.underline = original.underline;
	}
    }
    
    /**
     * index is the tapped image's position in the model list at the time of the choice.
     */
    public interface OnReplaceClickListener {
	void onReplaceClick(int index);
    }
    
    public interface OnInsertClickListener {
	void onInsertClick(int index);
    }
}
