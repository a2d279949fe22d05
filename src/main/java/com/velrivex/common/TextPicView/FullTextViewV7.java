/*
 * Post editor that keeps a list of MixItems and shows them through a RecycleAdapter in a vertical
 * RecyclerView. Index 0 is the title, and each later item is body text (type 0) or a picture (type
 * 1). Photo and camera clicks store the adapter's caret in cursor and tell the host, which later
 * calls insertPictures to splice the pictures in at that caret. Content goes in and out as JSON
 * through setContentFromJson and getContentByJson. The adapter's callbacks and picture insertion
 * update titleEmpty and contentEmpty, and each change tells the publish listener whether both are
 * filled.
 */
package com.velrivex.common.TextPicView;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.circle.CirclePageModel;
import com.velrivex.common.friendpage.AddTopicpage;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The two interfaces let the adapter report focus, body state and title validity directly into
 * this view's flags.
 */
public class FullTextViewV7 extends FullTextBaseView implements FullTextListener.OnEditListener,
        RecycleAdapter.OnTitleEditListener{
    Context context;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    RecycleAdapter adapter;
    LinearLayout.LayoutParams contentParams;
    RelativeLayout.LayoutParams bottomParams;

    public static int noSelection = -1;
    /**
     * Set from adapter.getEditCursor() when photo or camera is clicked, and cleared when a drag
     * scroll starts. When it is null, insertPictures places the pictures before the last item.
     */
    EditCursor cursor;
    /**
     * focusedEdit and focusPosition hold the last values passed to onEditFocusChanged.
     */
    EditText focusedEdit;
    int focusPosition;
    LayoutInflater inflater;


    RelativeLayout bottomBar;
    ImageView inputButton;
    ImageView topicButton;
    ImageView photoButton;
    ImageView cameraButton;
    ImageView topicGuideView;
    TextView topicCountView;
    FullTextListener.OnBottomItemClickListener bottomItemListener;
    FullTextListener.OnPublishIsAbleListener publishAbleListener;

    LinearLayout contentLayout;

    /**
     * Handed to the adapter at construction. This class changes it and then calls
     * notifyDataSetChanged, and relies on index 0 being the title.
     */
    ArrayList<MixItem> items = new ArrayList<>();
    final int defaultIndex = -1;
    final int emptyIndex = -2;


    /**
     * Tracks the keyboard state only as set by showInputDown and showInputUp, not as measured from
     * the screen.
     */
    boolean keyboardVisible = false;
    /**
     * Both flags start true, and publishing is reported as possible only once both are false.
     */
    boolean titleEmpty = true;
    boolean contentEmpty = true;
    /**
     * Titles of the chosen topic tags, replaced as a whole by the topic page result or by loaded
     * JSON.
     */
    private ArrayList<String> topics = new ArrayList<>();

    public FullTextViewV7(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public FullTextViewV7(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Inflates the content layout, wires the list and the bottom-bar buttons, seeds the two
     * default items, then opens the keyboard on the title.
     */
    private void init(){
        inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.fulltext_content,null);
        contentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        addView(contentView,contentParams);

        recyclerView = (RecyclerView)contentView.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter reports field focus and body state to onEditFocusChanged and
        // onContentStateChanged, and title validity to onTitleValidityChanged.
        adapter = new RecycleAdapter(context,items);
        adapter.setOnFocusListener(this);
        adapter.setOnTitleEditListener(this);
        recyclerView.setAdapter(adapter);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When a drag starts, focus is dropped from both the last reported field and the
                // adapter's field, and the caret snapshot is discarded. A picture chosen
                // afterwards is then added before the last item instead of at an old caret.
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    if(focusedEdit != null){
                        focusedEdit.clearFocus();
                    }

                    MyEditText editText = (MyEditText) adapter.getFocusedEditText();
                    if(editText != null){
                        editText.clearFocus();
                    }
                    adapter.focusedPosition = -1;
                    cursor = null;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        inputButton = (ImageView)contentView.findViewById(R.id.inputbtn);
        inputButton.setBackgroundResource(R.drawable.fulltext_input_up);
        inputButton.setOnClickListener(clickListener);
        inputButton.setOnTouchListener(touchListener);

        topicButton = (ImageView)contentView.findViewById(R.id.topicbtn);
        topicButton.setOnClickListener(clickListener);
        topicButton.setOnTouchListener(touchListener);

        photoButton = (ImageView)contentView.findViewById(R.id.photosbtn);
        photoButton.setBackgroundResource(R.drawable.fulltext_photo);
        photoButton.setOnClickListener(clickListener);
        photoButton.setOnTouchListener(touchListener);

        cameraButton = (ImageView)contentView.findViewById(R.id.camerabtn);
        cameraButton.setBackgroundResource(R.drawable.fulltext_camera);
        cameraButton.setOnClickListener(clickListener);
        cameraButton.setOnTouchListener(touchListener);

        topicGuideView = (ImageView)contentView.findViewById(R.id.topicGuideV7);
        topicGuideView.setOnClickListener(clickListener);

        topicCountView = (TextView)contentView.findViewById(R.id.topic_tips);

        addDefaultItems();
        // Posted with a short delay so the view holder for position 0 can exist when its title
        // field is asked to show the keyboard.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                final RecycleAdapter.HeadViewHolder viewHolder = (RecycleAdapter.HeadViewHolder) recyclerView.findViewHolderForAdapterPosition(0);
                Utils.showKeyboard(viewHolder.titleEdit);
            }
        }, 10);

    }

    /**
     * Adds an empty title at index 0 and an empty first body paragraph at index 1, so the body
     * always has a text item to type into.
     */
    private void addDefaultItems(){
        MixItem item = new MixItem();
        item.type = 0;
        item.text = "";
        items.add(item);

        MixItem item2 = new MixItem();
        item2.text = "";
        item2.type = 0;
        items.add(item2);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shown only while Configure still reports the help as needed; clicking the guide or calling
     * dismissTopicGuide records the flag.
     */
    private void showTopicGuide() {
        if(Configure.isHelpNeeded("fulltext_topic_guide")){
            topicGuideView.setVisibility(VISIBLE);
            CirclePageModel.startBounceAnimationReverse(topicGuideView);
        }
    }

    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Toggles the keyboard from keyboardVisible. When it is shown, the list first scrolls
            // to the last item and the adapter's focused field receives the keyboard, and the
            // button icon flips to match.
            if(view == inputButton){
                if(bottomItemListener != null){
                    bottomItemListener.onInputClick();
                }

                if(keyboardVisible){
                    Utils.hideKeyboard((Activity) context);
                    showInputUp();
                }else{
                    recyclerView.scrollToPosition(items.size() - 1);
                    Utils.showKeyboard(adapter.getFocusedEditText());
                    showInputDown();
                }
            }else if(view == photoButton){
                // The caret is taken before the keyboard is hidden, because the host's picker
                // result comes back later through insertPictures, which reads this snapshot.
                cursor = adapter.getEditCursor();
                if(bottomItemListener != null){
                    bottomItemListener.onPhotoClick();
                }
                Utils.hideKeyboard((Activity) context);
                showInputUp();
                TongJi.trackEventById(R.integer.帖子发布_点击添加图片);
            }else if(view == cameraButton){
                cursor = adapter.getEditCursor();
                if(bottomItemListener != null){
                    bottomItemListener.onCameraClick();
                }
                Utils.hideKeyboard((Activity) context);
                showInputUp();
                TongJi.trackEventById(R.integer.帖子发布_点击拍照);
            }else if(view == topicButton){
                CircleShenCeStat.trackEventRes(R.string.帖子发布_帖子发布页面_点击添加话题标签);
                // Opens the topic page with the current topics checked. A non-null result replaces
                // the list and refreshes the count, and a null result leaves the list unchanged.
                AddTopicpage topicpage = (AddTopicpage) PageLoader.createPage(128248, getContext());
                topicpage.addCheckTopicsList(topics);
                topicpage.setOnAddTopicCompleteListener(new AddTopicpage.OnAddTopicCompleteListener() {
                    @Override
                    public void onTopicsSelected(List<String> topicList) {
                        if(topicList != null){
                            topics.clear();
                            topics.addAll(topicList);
                            updateTopicCount();
                        }
                    }
                });
                CommunityLayout.instance.showPopupWithAnimId(topicpage, 3);
            }else if(view == topicGuideView){
                // Hides the guide and saves the help flag so showTopicGuide will not show it
                // again.
                topicGuideView.setVisibility(INVISIBLE);
                Configure.addHelpFlag("fulltext_topic_guide");
                Configure.saveConfig(getContext());
            }
        }

    };

    /**
     * Dims a button to half alpha while pressed and restores it on up, cancel or outside. It
     * returns false so the click listener still runs.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = event.getActionMasked();

            switch(action){
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    v.setAlpha(1.0f);
                    break;
            }
            return false;
        }
    };

    @Override
    public void setOnBottomItemClickListener(FullTextListener.OnBottomItemClickListener l){
        this.bottomItemListener = l;
    }

    @Override
    public void setOnPublishIsAbleListener(FullTextListener.OnPublishIsAbleListener l){
        this.publishAbleListener = l;
    }

    /**
     * Shows the topic count as a badge. At zero the badge becomes INVISIBLE, so it still keeps its
     * space in the layout.
     */
    private void updateTopicCount(){
        if(topics.size() > 0){
            topicCountView.setVisibility(VISIBLE);
            topicCountView.setText("" + topics.size());
        }else{
            topicCountView.setVisibility(INVISIBLE);
        }
    }

    private void showInputDown(){
        inputButton.setBackgroundResource(R.drawable.fulltext_input_down);
        keyboardVisible = true;
    }

    private void showInputUp(){
        inputButton.setBackgroundResource(R.drawable.fulltext_input_up);
        keyboardVisible = false;
    }

    /**
     * Places one picture item per path relative to the caret saved in cursor. With no caret, the
     * pictures go before the last item. Afterwards the body counts as filled, and publishing is
     * reported as possible if the title is also filled.
     */
    @Override
    public void insertPictures(ArrayList<String> paths) {
        if(cursor != null && cursor.itemIndex >= 0){
            if(cursor.text.length() > 0){
                int offset = cursor.offset;
                // Caret at the end of the text: the pictures go after the item, and when that item
                // is the last one, an empty text item follows them so the list still ends with
                // text. With [title, "abc"] and paths a and b, the list becomes [title, "abc", a,
                // b, ""].
                if(offset == cursor.text.length()){
                    if(cursor.itemIndex == items.size() - 1){
                        for(int i = 0; i < paths.size(); i ++){
                            MixItem item = new MixItem();
                            item.type = 1;
                            item.src = paths.get(i);
                            items.add(item);
                        }

                        MixItem item = new MixItem();
                        item.type = 0;
                        item.text = "";
                        items.add(item);
                    }else{
                        for(int i = 0; i < paths.size(); i ++){
                            MixItem item = new MixItem();
                            item.type = 1;
                            item.src = paths.get(i);
                            items.add(cursor.itemIndex + 1 + i,item);
                        }
                    }

                }else if(offset == 0){
                    for(int i = 0; i < paths.size(); i ++){
                        MixItem item = new MixItem();
                        item.type = 1;
                        item.src = paths.get(i);
                        items.add(cursor.itemIndex + i, item);
                    }
                }else{
                    // split the text at the cursor and put the pictures between the two parts
                    items.get(cursor.itemIndex).text = cursor.text.substring(0,offset);
                    // With itemIndex 1, text "hello", offset 2 and two paths, item 1 becomes "he",
                    // the pictures take indexes 2 and 3, and "llo" goes in at 1+1+1+2-1 = 4. The
                    // tail comes from the snapshot text, not from the item's current text.
                    for(int i = 0; i < paths.size(); i ++){
                        MixItem item = new MixItem();
                        item.type = 1;
                        item.src = paths.get(i);
                        items.add(cursor.itemIndex + 1 + i,item);
                    }

                    MixItem item = new MixItem();
                    item.type = 0;
                    item.text = cursor.text.subSequence(offset,cursor.text.length()).toString();
                    items.add(cursor.itemIndex + 1 + 1 + paths.size() - 1, item);
                }
            }else{
                // An empty text item at the caret is pushed down below the pictures.
                for(int i = 0; i < paths.size(); i ++){
                    MixItem item = new MixItem();
                    item.type = 1;
                    item.src = paths.get(i);
                    items.add(cursor.itemIndex + i, item);
                }
            }
            adapter.notifyDataSetChanged();
        }else{
            // Each picture is inserted at size-1, so the order is kept and the last item stays
            // last: [T, B] with a and b gives [T, a, B], then [T, a, b, B].
            for(int i = 0; i < paths.size(); i ++){
                MixItem item = new MixItem();
                item.type = 1;
                item.src = paths.get(i);
                items.add(items.size() - 1,item);
            }
            adapter.notifyDataSetChanged();
        }
        contentEmpty = false;
        if(!titleEmpty && publishAbleListener != null){
            publishAbleListener.onPublishAbleChanged(true);
        }
    }

    /**
     * Saves the topic guide's help flag and releases the adapter's image loader.
     */
    @Override
    public void dismissTopicGuide() {
        Configure.addHelpFlag("fulltext_topic_guide");
        Configure.saveConfig(getContext());
        adapter.releaseImageLoader();
    }

    /**
     * An empty string does nothing. A JSONException is printed and stops parsing, and whatever
     * items were built up to that point remain.
     */
    @Override
    public void setContentFromJson(String str) {
        if(str.length() > 0){
            try {
                JSONObject root = new JSONObject(str);

                // Only a "title" key clears the list, so without one the content is appended to
                // the items already present. Only a non-empty title clears titleEmpty.
                if(root.has("title")){
                    String title = root.getString("title");
                    MixItem item = new MixItem();
                    item.src = "";
                    item.text = title;
                    item.type = 0;
                    items.clear();
                    items.add(item);
                    if(title.length() > 0){
                        titleEmpty = false;
                    }
                }

                if(root.has("content")){
                    JSONArray jArray = root.getJSONArray("content");
                    if(jArray.length() > 0){
                        contentEmpty = false;
                    }
                    for(int i = 0; i < jArray.length(); i ++){
                        JSONObject jobj = jArray.getJSONObject(i);
                        MixItem item = new MixItem();
                        item.src = jobj.getString("src");
                        item.text = jobj.getString("text");
                        item.type = jobj.getInt("type");
                        // A picture whose file no longer exists becomes an empty text item and
                        // sets hasMissingImage.
                        if(item.type == 1){
                            File file = new File(item.src);
                            if(file != null && file.exists()){
                                items.add(item);
                            }else{
                                hasMissingImage = true;
                                MixItem item2 = new MixItem();
                                item2.src = "";
                                item2.text = "";
                                item2.type = 0;
                                items.add(item2);
                            }
                        }else{
                            items.add(item);
                        }
                    }
                    // Ensures the list ends with text. An empty text item follows a trailing
                    // picture, and one is also added when only the title item remains.
                    MixItem last = items.get(items.size() - 1);
                    if(last.type == 1){
                        MixItem newItem = new MixItem();
                        newItem.src = "";
                        newItem.text = "";
                        newItem.type = 0;
                        items.add(newItem);
                    }else{
                        if(items.size() == 1){
                            MixItem newItem = new MixItem();
                            newItem.src = "";
                            newItem.text = "";
                            newItem.type = 0;
                            items.add(newItem);
                        }
                    }
                }

                // Each topic is an object whose "thread_title" becomes one entry in topics.
                if(root.has("topic")){
                    JSONArray jArray = root.getJSONArray("topic");
                    topics.clear();
                    for(int i = 0; i < jArray.length(); i ++) {
                        JSONObject jObj = jArray.getJSONObject(i);
                        String topicTitle = jObj.getString("thread_title");
                        topics.add(topicTitle);
                    }
                    updateTopicCount();
                }
                // When a picture file was missing, the refresh goes through adapter.mergeItems
                // instead of a plain notify.
                if(hasMissingImage){
                    adapter.mergeItems();
                }else{
                    adapter.notifyDataSetChanged();
                }

                // Reports both true and false, so the host always receives the loaded state.
                if(publishAbleListener != null){
                    if(!contentEmpty && !titleEmpty){
                        publishAbleListener.onPublishAbleChanged(true);
                    }else{
                        publishAbleListener.onPublishAbleChanged(false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the same shape that setContentFromJson reads. It returns null when there are no items
     * or when building the JSON fails.
     */
    @Override
    public String getContentByJson() {
        String str = null;
        if(items != null && items.size() > 0){
            JSONObject rootObj = new JSONObject();
            String title = items.get(0).text;
            try {
                rootObj.put("title",title);
                JSONArray jArray = new JSONArray();
                // Body items start at index 1 and skip entries whose src and text are both empty.
                // [T "Hi", "", picture a, ""] yields title "Hi" and content holding only picture
                // a.
                for(int i = 1; i < items.size(); i ++){
                    if(items.get(i).src.length() > 0 || items.get(i).text.length() > 0){
                        JSONObject jObj = new JSONObject();
                        jObj.put("src",items.get(i).src);
                        jObj.put("text",items.get(i).text);
                        jObj.put("type",items.get(i).type);
                        jArray.put(jObj);
                    }
                }
                rootObj.put("content",jArray);

                JSONArray topicArray = new JSONArray();
                for(int i = 0; i < topics.size(); i ++){
                    JSONObject jObj = new JSONObject();
                    jObj.put("thread_title",topics.get(i));
                    topicArray.put(jObj);
                }
                rootObj.put("topic",topicArray);

                str = rootObj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * Returns the editor to the state init produced: two default items, no topics, both flags
     * empty, and publishing reported as not possible.
     */
    @Override
    public void clearContent() {
        items.clear();
        topics.clear();
        addDefaultItems();
        updateTopicCount();
        titleEmpty = true;
        contentEmpty = true;
        if(publishAbleListener != null){
            publishAbleListener.onPublishAbleChanged(false);
        }
    }

    /**
     * An invalid title reports false at once. A valid title reports true only if the body is
     * already filled.
     */
    @Override
    public void onTitleValidityChanged(boolean isOK){
        if(isOK){
            titleEmpty = false;
            if((!contentEmpty) && publishAbleListener != null){
                publishAbleListener.onPublishAbleChanged(true);
            }
        }else{
            titleEmpty = true;
            if(publishAbleListener != null){
                publishAbleListener.onPublishAbleChanged(false);
            }
        }
    }

    /**
     * Always reports to the listener. It reports true only when the body is filled and the title
     * is present.
     */
    @Override
    public void onContentStateChanged(boolean isOK) {
        if(isOK){
            contentEmpty = false;
            if(!titleEmpty){
                if(publishAbleListener != null){
                    publishAbleListener.onPublishAbleChanged(true);
                }
            }else{
                if(publishAbleListener != null){
                    publishAbleListener.onPublishAbleChanged(false);
                }
            }
        }else{
            contentEmpty = true;
            if(publishAbleListener != null){
                publishAbleListener.onPublishAbleChanged(false);
            }
        }
    }

    /**
     * Clears the focus tracking and disables the media and topic buttons.
     */
    private void reset(){
        focusedEdit = null;
        focusPosition = 0;
        setBottomBtn(false);
    }

    /**
     * Enabling also offers the topic guide. Disabled buttons are dimmed to 0.3 alpha and no longer
     * react to clicks.
     */
    private void setBottomBtn(boolean enabled){
        if(enabled){
            showTopicGuide();
            photoButton.setEnabled(true);
            cameraButton.setEnabled(true);
            topicButton.setEnabled(true);
            photoButton.setAlpha(1.0f);
            topicButton.setAlpha(1.0f);
            cameraButton.setAlpha(1.0f);
        }else{
            photoButton.setEnabled(false);
            cameraButton.setEnabled(false);
            topicButton.setEnabled(false);
            photoButton.setAlpha(0.3f);
            topicButton.setAlpha(0.3f);
            cameraButton.setAlpha(0.3f);
        }
    }

    /**
     * A field gaining focus enables the bottom buttons. On focus loss, position -1 (defaultIndex)
     * disables them, and contentEmpty is then recomputed.
     */
    @Override
    public void onEditFocusChanged(EditText view,int position) {
        focusedEdit = view;
        focusPosition = position;
        if(focusedEdit != null){
            setBottomBtn(true);
        }else{
            if(position == defaultIndex){
                setBottomBtn(false);
            }
            // With only the title and one item, the body is empty when that item is text that is
            // blank after trim, so [T, "  "] reports false. Any other size counts as filled, so
            // [T, picture, ""] may report true.
            if(items.size() == 2){
                String textItem = items.get(1).text;
                if(items.get(1).type == 0 && textItem.trim().length() <= 0){
                    contentEmpty = true;
                    if(publishAbleListener != null){
                        publishAbleListener.onPublishAbleChanged(false);
                    }
                }else{
                    contentEmpty = false;
                    if(publishAbleListener != null && (!titleEmpty)){
                        publishAbleListener.onPublishAbleChanged(true);
                    }
                }
            }else{
                contentEmpty = false;
                if(publishAbleListener != null && (!titleEmpty)){
                    publishAbleListener.onPublishAbleChanged(true);
                }
            }
        }
    }

    /**
     * Set by setContentFromJson when a picture file is missing, and read there to choose
     * mergeItems.
     */
    boolean hasMissingImage = false;

    /**
     * Collects the src of picture items in list order, skipping empty paths, into a new list on
     * each call.
     */
    @Override
    public ArrayList<String> getPictureList() {
        ArrayList<String> paths = new ArrayList<>();
        for(int i = 0; i < items.size(); i ++){
            if(items.get(i).type == 1 && items.get(i).src.length() > 0){
                paths.add(items.get(i).src);
            }
        }
        return paths;
    }

    /**
     * Returns the editor's own list, not a copy, so changes made by the caller change the editor's
     * topics.
     */
    @Override
    public ArrayList<String> getTopicList() {
        return topics;
    }
}
