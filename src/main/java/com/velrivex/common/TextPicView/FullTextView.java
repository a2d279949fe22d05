/*
 * Builds a post editor: a single-line title field sits in the list header, a ListView shows an
 * ordered list of text and picture items through the adapter, and a bottom bar offers a keyboard
 * toggle plus gallery, camera and topic buttons. The adapter reports focus and content changes
 * back through the OnEditListener callbacks; these keep titleEmpty and contentEmpty current and
 * tell the publish listener whether posting is allowed. Pictures are placed at the cursor the
 * adapter reported when the photo or camera button was tapped, so that tap has to come before
 * insertPictures. A draft round-trips as JSON with title, content and topic keys through
 * getContentByJson and setContentFromJson.
 */
package com.velrivex.common.TextPicView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.common.circle.CirclePageModel;
import com.velrivex.common.friendpage.AddTopicpage;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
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

public class FullTextView extends FullTextBaseView implements FullTextListener.OnEditListener {
    Context context;

    final String tag = "FullTextView";
    /**
     * -1 is the value Android LayoutParams read as MATCH_PARENT; it is used as a width or height
     * all through initViews.
     */
    final int unsetValue = -1;
    /**
     * -2 is the value Android LayoutParams read as WRAP_CONTENT.
     */
    final int wrapSize = -2;

    MyListAdapter listAdapter;
    LinearLayout headerLayout;
    View footerView;
    RelativeLayout.LayoutParams relativeLayoutParams;
    LinearLayout.LayoutParams linearLayoutParams;
    AbsListView.LayoutParams listLayoutParams;

    ListView listView;
    EditText titleEdit;
    // item type 0 holds text, type 1 holds a picture path
    ArrayList<MixItem> mixItems = new ArrayList<>();
    RelativeLayout bottomBar;
    ImageView inputToggleButton, photoButton, cameraButton, topicButton, topicGuideView;
    RelativeLayout contentLayout;
    TextView topicCountView;

    /**
     * Records which arrow icon the toggle shows, and decides whether a toggle tap hides or shows
     * the keyboard.
     */
    boolean bottomExpanded = false;
    /**
     * Publishing is reported as allowed only while both titleEmpty and contentEmpty are false.
     */
    boolean titleEmpty = true;
    boolean contentEmpty = true;

    private ArrayList<String> topicList = new ArrayList<>();
    /**
     * Set while restoring a draft that names a picture file no longer on disk; it makes the
     * restore call mergeItems instead of a plain refresh.
     */
    boolean hasMissingImage = false;

    FullTextListener.OnBottomItemClickListener bottomItemClickListener;
    FullTextListener.OnPublishIsAbleListener publishIsAbleListener;

    /**
     * Holds the adapter's cursor as it was at the last photo or camera tap; insertPictures reads
     * it to decide where new pictures go.
     */
    EditCursor editCursor;
    EditText focusedEditText;
    int focusedIndex;

    public FullTextView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public FullTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public FullTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * Static, so every instance of this view shares one value; it holds the focused field's caret
     * position from the last resize of the content area.
     */
    public static int lastSelection = -1;

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);

        // A drop in height flips the bar to its expanded icon; any other size change collapses it.
        // For example, oldh 1600 and h 900 expands, while 900 back to 1600 collapses.
        contentLayout = new RelativeLayout(context) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if (focusedEditText != null) {
                    lastSelection = focusedEditText.getSelectionStart();
                }
                if (oldh > h) {
                    expandBottom();
                } else {
                    collapseBottom();
                }
            }
        };
        // Zero height with weight 1 lets the list area take all the vertical space left over after
        // the 88dp bottom bar.
        linearLayoutParams = new LinearLayout.LayoutParams(unsetValue, 0);
        linearLayoutParams.weight = 1;
        addView(contentLayout, linearLayoutParams);
        listView = new ListView(context);
        relativeLayoutParams = new RelativeLayout.LayoutParams(unsetValue, unsetValue);
        contentLayout.addView(listView, relativeLayoutParams);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only touch scrolling and flinging clear focus, both from the tracked field and
                // from the adapter's last EditText; an idle state changes nothing. focusedPosition
                // is reset to -1 so the adapter no longer marks any row as focused.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    if (focusedEditText != null) {
                        focusedEditText.clearFocus();
                    }
                    EditText lastEt = listAdapter.getLastEditText();
                    if (lastEt != null) {
                        lastEt.clearFocus();
                    }
                    listAdapter.focusedPosition = -1;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        listLayoutParams = new AbsListView.LayoutParams(unsetValue, wrapSize);
        headerLayout.setLayoutParams(listLayoutParams);
        // The header takes list position 0, so adapter item i sits at list position i+1; every
        // setSelection call below counts with this offset.
        listView.addHeaderView(headerLayout);

        linearLayoutParams = new LinearLayout.LayoutParams(unsetValue, wrapSize);
        titleEdit = new EditText(context);
        titleEdit.setBackgroundResource(0);
        titleEdit.setHintTextColor(0xffb2b2b2);
        titleEdit.setTextColor(0xff333333);
        titleEdit.setHint("标题");
        titleEdit.setLineSpacing(Utils.scaleDp(18), 1f);
        // The filter caps the title at 20 characters, and the watcher below shows a tip once the
        // trimmed length reaches that cap.
        titleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        titleEdit.setPadding(Utils.scaleDp(28), Utils.scaleDp(26), Utils.scaleDp(28), Utils.scaleDp(26));
        titleEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);
        titleEdit.setSingleLine();
        // While the title has focus, the photo, camera and topic buttons are greyed out; they come
        // back when a body field reports focus through onEditFocusChanged.
        titleEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setBottomBtn(false);
                } else {
                    v.clearFocus();
                }
            }
        });
        titleEdit.addTextChangedListener(
                new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The text is trimmed, so a title of spaces alone still counts as empty.
                        // Having text enables publishing only when the body is also non-empty, but
                        // emptying the title always disables it.
                        if (s.toString().trim().length() > 0) {
                            titleEmpty = false;
                            if (!contentEmpty) {
                                if (publishIsAbleListener != null) {
                                    publishIsAbleListener.onPublishAbleChanged(true);
                                }
                            }
                        } else {
                            titleEmpty = true;
                            if (publishIsAbleListener != null) {
                                publishIsAbleListener.onPublishAbleChanged(false);
                            }
                        }

                        // The length filter stops input at 20, so this tip appears on each change
                        // that leaves the trimmed title at the cap.
                        if (s.toString().trim().length() >= 20) {
                            DialogUtils.showTipsDuration(context, "字数控制在20个字以内", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
        headerLayout.addView(titleEdit, linearLayoutParams);

        // The divider is one pixel high, not one dp, with 28dp side margins.
        linearLayoutParams = new LinearLayout.LayoutParams(unsetValue, 1);

        View line_1 = new View(context);
        linearLayoutParams.leftMargin = Utils.scaleDp(28);
        linearLayoutParams.rightMargin = Utils.scaleDp(28);
        linearLayoutParams.bottomMargin = Utils.scaleDp(10);
        line_1.setBackgroundColor(0xffdbdbdb);
        headerLayout.addView(line_1, linearLayoutParams);

        // A 24dp blank footer leaves room below the last item.
        footerView = new View(context);
        listLayoutParams = new AbsListView.LayoutParams(unsetValue, Utils.scaleDp(24));
        footerView.setLayoutParams(listLayoutParams);
        listView.addFooterView(footerView);

        bottomBar = new RelativeLayout(context);
        bottomBar.setId(R.id.fulltext_bottombar);
        linearLayoutParams = new LinearLayout.LayoutParams(unsetValue, Utils.scaleDp(88));
        addView(bottomBar, linearLayoutParams);

        inputToggleButton = new ImageView(context);
        relativeLayoutParams = new RelativeLayout.LayoutParams(wrapSize, wrapSize);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeLayoutParams.leftMargin = Utils.scaleDp(26);
        inputToggleButton.setImageResource(R.drawable.fulltext_input_up);
        inputToggleButton.setOnClickListener(bottomClickListener);
        bottomBar.addView(inputToggleButton, relativeLayoutParams);

        RelativeLayout topicLayout = new RelativeLayout(context);
        // The topic button and its count badge share an 88dp-wide box placed 190dp in from the
        // right edge of the bar.
        relativeLayoutParams = new RelativeLayout.LayoutParams(Utils.scaleDp(88), unsetValue);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeLayoutParams.rightMargin = Utils.scaleDp(190);
        bottomBar.addView(topicLayout, relativeLayoutParams);

        topicButton = new ImageView(context);
        topicButton.setBackgroundResource(R.drawable.fulltext_topic);
        topicButton.setOnClickListener(bottomClickListener);
        topicButton.setOnTouchListener(alphaTouchListener);
        relativeLayoutParams = new RelativeLayout.LayoutParams(wrapSize, wrapSize);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        topicLayout.addView(topicButton, relativeLayoutParams);

        topicCountView = new TextView(context);
        topicCountView.setBackgroundResource(R.drawable.topic_count_tips);
        topicCountView.setGravity(Gravity.CENTER);
        topicCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        topicCountView.setTextColor(0xffffffff);
        // The badge stays invisible until updateTopicCount finds at least one topic.
        topicCountView.setVisibility(View.INVISIBLE);
        relativeLayoutParams = new RelativeLayout.LayoutParams(wrapSize, wrapSize);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayoutParams.topMargin = Utils.scaleDp(2);
        topicLayout.addView(topicCountView, relativeLayoutParams);

        photoButton = new ImageView(context);
        relativeLayoutParams = new RelativeLayout.LayoutParams(wrapSize, wrapSize);
        relativeLayoutParams.rightMargin = Utils.scaleDp(120);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        photoButton.setImageResource(R.drawable.fulltext_photo);
        photoButton.setOnClickListener(bottomClickListener);
        photoButton.setOnTouchListener(alphaTouchListener);
        bottomBar.addView(photoButton, relativeLayoutParams);

        cameraButton = new ImageView(context);
        relativeLayoutParams = new RelativeLayout.LayoutParams(wrapSize, wrapSize);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeLayoutParams.rightMargin = Utils.scaleDp(26);
        cameraButton.setImageResource(R.drawable.fulltext_camera);
        cameraButton.setOnClickListener(bottomClickListener);
        cameraButton.setOnTouchListener(alphaTouchListener);
        bottomBar.addView(cameraButton, relativeLayoutParams);

        topicGuideView = new ImageView(context);
        topicGuideView.setBackgroundResource(R.drawable.fulltext_topic_guide);
        topicGuideView.setOnClickListener(bottomClickListener);
        // The guide stays GONE until showTopicGuide runs while the help flag is still unset.
        topicGuideView.setVisibility(View.GONE);
        relativeLayoutParams = new RelativeLayout.LayoutParams(wrapSize, wrapSize);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayoutParams.rightMargin = Utils.scaleDp(175);
        contentLayout.addView(topicGuideView, relativeLayoutParams);

        // The adapter is handed this same mixItems list, so the direct list edits in this class
        // only appear after notifyDataSetChanged or an adapter call.
        listAdapter = new MyListAdapter(context, mixItems);
        listAdapter.setOnFocusListener(this);
        listView.setAdapter(listAdapter);
        listView.setDividerHeight(0);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The blank item makes sure the body has one text field, resetInputState greys out the
        // buttons, and the keyboard then opens on the title.
        addBlankItem();
        resetInputState();
        Utils.showKeyboard(titleEdit);
    }

    private void showTopicGuide() {
        // The guide appears only until the help flag is recorded, either by tapping the guide or
        // through dismissTopicGuide.
        if (Configure.isHelpNeeded("fulltext_topic_guide")) {
            topicGuideView.setVisibility(View.VISIBLE);
            CirclePageModel.startBounceAnimationReverse(topicGuideView);
        }
    }


    /**
     * Handles all bottom-bar buttons and the guide, choosing the branch by comparing the clicked
     * view with each field.
     */
    private View.OnClickListener bottomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == inputToggleButton) {
                if (bottomItemClickListener != null) {
                    bottomItemClickListener.onInputClick();
                }
                if (bottomExpanded) {
                    Utils.hideKeyboard((Activity) context);
                    collapseBottom();
                } else {
                    // On API 24 this selects list position mixItems.size(), which is the last item
                    // because of the header offset; other levels select one row higher. With 3
                    // items, API 24 selects position 3 and the others select position 2.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                        listView.setSelection(mixItems.size());
                    } else {
                        listView.setSelection(mixItems.size() - 1);
                    }
                    Utils.showKeyboard(listAdapter.getLastEditText());
                    expandBottom();
                }
            } else if (v == photoButton) {
                // The cursor is read before the keyboard is hidden, so the insert position is
                // known when pictures come back through insertPictures.
                editCursor = listAdapter.getEditCursor();
                if (bottomItemClickListener != null) {
                    bottomItemClickListener.onPhotoClick();
                }
                Utils.hideKeyboard((Activity) context);
                TongJi.trackEventById(R.integer.帖子发布_点击添加图片);
                collapseBottom();
            } else if (v == cameraButton) {
                editCursor = listAdapter.getEditCursor();
                if (bottomItemClickListener != null) {
                    bottomItemClickListener.onCameraClick();
                }
                Utils.hideKeyboard((Activity) context);
                collapseBottom();
                TongJi.trackEventById(R.integer.帖子发布_点击拍照);
            } else if (v == topicButton) {
                CircleShenCeStat.trackEventRes(R.string.帖子发布_帖子发布页面_点击添加话题标签);
                // The topic page receives the current topics as already checked, and its callback
                // replaces topicList as a whole; a null result leaves the list unchanged.
                AddTopicpage addTopicpage = (AddTopicpage) PageLoader.createPage(128248, getContext());
                addTopicpage.addCheckTopicsList(topicList);
                addTopicpage.setOnAddTopicCompleteListener(new AddTopicpage.OnAddTopicCompleteListener() {
                    @Override
                    public void onTopicsSelected(List<String> topics) {
                        if (topics != null) {
                            topicList.clear();
                            topicList.addAll(topics);
                            updateTopicCount();
                        }
                    }
                });
                CommunityLayout.instance.showPopupWithAnimId(addTopicpage, 3);
            } else if (v == topicGuideView) {
                // Tapping the guide hides it and saves the help flag, so showTopicGuide will not
                // show it again.
                topicGuideView.setVisibility(View.INVISIBLE);
                Configure.addHelpFlag("fulltext_topic_guide");
                Configure.saveConfig(getContext());
            }
        }
    };

    /**
     * Only the icon and the flag change here; callers open or hide the keyboard themselves.
     */
    private void expandBottom() {
        inputToggleButton.setImageResource(R.drawable.fulltext_input_down);
        bottomExpanded = true;
    }

    private void collapseBottom() {
        inputToggleButton.setImageResource(R.drawable.fulltext_input_up);
        bottomExpanded = false;
    }

    //初始情况下，自动添加一条空item
    private void addBlankItem() {
        // Appends an empty text item after any existing items.
        MixItem item = new MixItem();
        item.text = "";
        item.type = 0;
        listAdapter.addItem(item, mixItems.size());
    }

    @Override
    public void setOnBottomItemClickListener(FullTextListener.OnBottomItemClickListener listener) {
        bottomItemClickListener = listener;
    }

    @Override
    public void setOnPublishIsAbleListener(FullTextListener.OnPublishIsAbleListener listener) {
        this.publishIsAbleListener = listener;
    }

    /**
     * The badge shows the number of topics; with none it is hidden but still takes up its space.
     */
    private void updateTopicCount() {
        if (topicList.size() > 0) {
            topicCountView.setVisibility(View.VISIBLE);
            topicCountView.setText("" + topicList.size());
        } else {
            topicCountView.setVisibility(View.INVISIBLE);
        }
    }

    public void insertPictureArray(String[] list) {
        insertPictures((ArrayList<String>) Utils.arrayToList(list));
    }

    /**
     * 插入图片
     * 从图库、拍照获得照片后
     *
     * @param list
     */
    @Override
    public void insertPictures(ArrayList<String> list) {
        // A saved cursor with itemIndex >= 0 places the pictures next to that item; with no cursor
        // the pictures go in before the last item.
        if (editCursor != null && editCursor.itemIndex >= 0) {
            if (editCursor.text.length() > 0) {
                int offset = editCursor.offset;
                // Cursor at the end of its text. On the last item the pictures are appended,
                // followed by a fresh empty text item, so the list still ends with a text field:
                // [T"hi"] with 2 pictures becomes [T"hi", P1, P2, T""]. On a middle item they go
                // right after it and no text item is added.
                if (offset == editCursor.text.length()) {
                    if (editCursor.itemIndex == mixItems.size() - 1) {  //在最末尾的EditText插入
                        for (int i = 0; i < list.size(); i++) {
                            MixItem item = new MixItem();
                            item.type = 1;
                            item.src = list.get(i);
                            mixItems.add(item);
                        }
                        MixItem item = new MixItem();
                        item.type = 0;
                        item.text = "";
                        mixItems.add(item);
                    } else {  //在中间的EditText插入
                        for (int i = 0; i < list.size(); i++) {
                            MixItem item = new MixItem();
                            item.type = 1;
                            item.src = list.get(i);
                            mixItems.add(editCursor.itemIndex + 1 + i, item);
                        }
                    }
                } else if (offset == 0) {  //在最开头插入
                    for (int i = 0; i < list.size(); i++) {
                        MixItem item = new MixItem();
                        item.type = 1;
                        item.src = list.get(i);
                        mixItems.add(editCursor.itemIndex + i, item);
                    }
                } else {  //在文字中间插入
                    // Splits the text at the cursor: the head stays in place, the pictures follow,
                    // and the tail becomes a new text item at itemIndex+1+list.size(). "hello" at
                    // offset 2 with 2 pictures gives [T"he", P1, P2, T"llo"].
                    mixItems.get(editCursor.itemIndex).text = editCursor.text.substring(0, offset);

                    for (int i = 0; i < list.size(); i++) {
                        MixItem item = new MixItem();
                        item.type = 1;
                        item.src = list.get(i);
                        mixItems.add(editCursor.itemIndex + 1 + i, item);
                    }

                    MixItem item = new MixItem();
                    item.type = 0;
                    item.text = editCursor.text.subSequence(offset, editCursor.text.length()).toString();
                    mixItems.add(editCursor.itemIndex + 2 + list.size() - 1, item);
                }
            } else {
                // An empty text field at the cursor is kept, and the pictures are placed in front
                // of it.
                for (int i = 0; i < list.size(); i++) {
                    MixItem item = new MixItem();
                    item.type = 1;
                    item.src = list.get(i);
                    mixItems.add(editCursor.itemIndex + i, item);
                }
            }

            listAdapter.notifyDataSetChanged();
            // Because of the header offset, list position itemIndex+list.size()+1 is the item at
            // index itemIndex+list.size(); for itemIndex 0 with 2 pictures, position 3 is item 2.
            listView.setSelection(editCursor.itemIndex + list.size() + 1);
        } else {
            for (int i = 0; i < list.size(); i++) {
                MixItem item = new MixItem();
                item.type = 1;
                item.src = list.get(i);
                // Inserting at size()-1 keeps the existing last text item at the end; this expects
                // at least one item, which addBlankItem and clearContent provide.
                mixItems.add(mixItems.size() - 1, item);
            }
            listAdapter.notifyDataSetChanged();
            listView.setSelection(mixItems.size());
        }

        // After an insert the body counts as having content, so publishing turns on once the title
        // is also filled.
        contentEmpty = false;
        if (!titleEmpty && publishIsAbleListener != null) {
            publishIsAbleListener.onPublishAbleChanged(true);
        }
    }

    private void resetInputState() {
        focusedEditText = null;
        focusedIndex = 0;
        setBottomBtn(false);
    }

    /**
     * true enables the three buttons at full opacity and may show the topic guide; false disables
     * them and dims them to 0.3.
     */
    private void setBottomBtn(boolean enable) {
        if (enable) {
            showTopicGuide();
            photoButton.setEnabled(true);
            cameraButton.setEnabled(true);
            topicButton.setEnabled(true);
            photoButton.setAlpha(1f);
            topicButton.setAlpha(1f);
            cameraButton.setAlpha(1f);
        } else {
            photoButton.setEnabled(false);
            cameraButton.setEnabled(false);
            topicButton.setEnabled(false);
            photoButton.setAlpha(0.3f);
            topicButton.setAlpha(0.3f);
            cameraButton.setAlpha(0.3f);
        }
    }

    @Override
    public void onContentStateChanged(boolean hasContent) {
        if (hasContent) {
            contentEmpty = false;
            if (!titleEmpty) {
                if (publishIsAbleListener != null) {
                    publishIsAbleListener.onPublishAbleChanged(true);
                }
            } else {
                if (publishIsAbleListener != null) {
                    publishIsAbleListener.onPublishAbleChanged(false);
                }
            }
        } else {
            contentEmpty = true;
            if (publishIsAbleListener != null) {
                publishIsAbleListener.onPublishAbleChanged(false);
            }
        }
    }

    @Override
    public void onEditFocusChanged(EditText editText, int pos) {
        focusedEditText = editText;
        focusedIndex = pos;

        if (focusedEditText != null) {
            setBottomBtn(true);
        } else {
            if (mixItems.size() == 1) {
                if (mixItems.get(0).type == 0 && mixItems.get(0).text.trim().length() <= 0) {
                    contentEmpty = true;
                    if (publishIsAbleListener != null) {
                        publishIsAbleListener.onPublishAbleChanged(false);
                    }
                } else {
                    contentEmpty = false;
                    if (publishIsAbleListener != null && !titleEmpty) {
                        publishIsAbleListener.onPublishAbleChanged(true);
                    }
                }
            } else {
                contentEmpty = false;
                if (publishIsAbleListener != null && !titleEmpty) {
                    publishIsAbleListener.onPublishAbleChanged(true);
                }
            }
        }
    }

    /**
     * 恢复上一次输入的内容
     *
     * @param json 编辑的文本
     */
    @Override
    public void setContentFromJson(String json) {
        // An empty string does nothing; the string must not be null because its length is read
        // first.
        if (json.length() > 0) {
            try {
                JSONObject job = new JSONObject(json);

                if (job.has("title")) {
                    // setText fires the title watcher, which updates titleEmpty before the publish
                    // check further down.
                    titleEdit.setText(job.getString("title"));
                }

                if (job.has("content")) {
                    JSONArray arr = job.getJSONArray("content");

                    // The current items are replaced only when the saved array is non-empty; an
                    // empty array keeps what is already shown.
                    if (arr.length() > 0) {
                        mixItems.clear();
                        contentEmpty = false;
                    }

                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject o = arr.getJSONObject(i);
                        MixItem item = new MixItem();
                        // Every entry needs src, text and type; a missing key throws
                        // JSONException, which stops the loop and keeps the items added so far.
                        item.src = o.getString("src");
                        item.text = o.getString("text");
                        item.type = o.getInt("type");

                        if (item.type == 1) {  // 如果能够找到对应的的source,则添加进去
                            // 如果找不到对应的source,则添加一个空的item,mergeItems时做合并
                            File file = new File(item.src);
                            if (file != null && file.exists()) {
                                mixItems.add(item);
                            } else {
                                hasMissingImage = true;
                                item = new MixItem();
                                item.src = "";
                                item.text = "";
                                item.type = 0;
                                mixItems.add(item);
                            }
                        } else {
                            mixItems.add(item);
                        }
                    }

                    // If the last restored item is a picture, an empty text item is appended so
                    // the body ends with a text field.
                    if (mixItems.get(mixItems.size() - 1).type == 1) {
                        MixItem item = new MixItem();
                        item.src = "";
                        item.text = "";
                        item.type = 0;
                        mixItems.add(item);
                    }
                }

                // 设置话题
                if(job.has("topic")) {
                    // Each topic is read from an object's thread_title field, the same shape
                    // getContentByJson writes.
                    JSONArray arr = job.getJSONArray("topic");
                    topicList.clear();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject o = arr.getJSONObject(i);
                        String topicTitle = o.getString("thread_title");
                        topicList.add(topicTitle);
                    }
                    updateTopicCount();
                }

                if (hasMissingImage) {
                    listAdapter.mergeItems();
                } else {
                    listAdapter.notifyDataSetChanged();
                }

                if (publishIsAbleListener != null) {
                    // The publish state is recomputed from scratch, because setText above and the
                    // content restore may both have changed the flags.
                    if (!contentEmpty && !titleEmpty) {
                        publishIsAbleListener.onPublishAbleChanged(true);
                    } else {
                        publishIsAbleListener.onPublishAbleChanged(false);
                    }
                }

                // This is a list position counting the header, so with 3 items it selects position
                // 2, the second item.
                listView.setSelection(mixItems.size() - 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取发表的内容
     *
     * @return json格式的帖子编辑文本
     */
    @Override
    public String getContentByJson() {
        // Returns null when there are no items or when building the JSON fails.
        String json = null;
        if (mixItems != null && mixItems.size() > 0) {
            JSONObject job = new JSONObject();

            String title = "";


            if (titleEdit != null) {
                title = titleEdit.getText().toString();
            }

            try {
                job.put("title", title);

                JSONArray arr = new JSONArray();

                for (int i = 0; i < mixItems.size(); i++) {
                    // Items with both src and text empty are left out, which drops blank text
                    // fields and the placeholders left for missing pictures; [T"a", T"", P"x"]
                    // saves two entries.
                    if (mixItems.get(i).src.length() > 0 || mixItems.get(i).text.length() > 0) {
                        JSONObject o = new JSONObject();
                        o.put("src", mixItems.get(i).src);
                        o.put("text", mixItems.get(i).text);
                        o.put("type", mixItems.get(i).type);
                        arr.put(o);
                    }
                }
                job.put("content", arr);

                // 设置话题列表
                JSONArray arrTopic = new JSONArray();
                for (int i = 0; i < topicList.size(); i++) {
                    JSONObject o = new JSONObject();
                    o.put("thread_title", topicList.get(i));
                    arrTopic.put(o);
                }
                job.put("topic", arrTopic);

                json = job.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return json;
    }

    public String[] getPictureArray() {
        ArrayList<String> list = getPictureList();
        return list.toArray(new String[list.size()]);
    }


    @Override
    public ArrayList<String> getPictureList() {
        ArrayList<String> result = new ArrayList<String>();
        for (int i = 0; i < mixItems.size(); i++) {
            // Collects picture paths in body order, skipping pictures whose path is empty.
            if (mixItems.get(i).type == 1 && mixItems.get(i).src.length() > 0) {
                result.add(mixItems.get(i).src);
            }
        }
        return result;
    }

    @Override
    public ArrayList<String> getTopicList() {
        // Returns the live list itself, not a copy, so changes made by a caller change this view's
        // topics.
        return topicList;
    }

    private View.OnTouchListener alphaTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Dims the button while it is pressed and restores full opacity on release, cancel or
            // an outside touch.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    v.setAlpha(1f);
                    break;
            }
            // Returning false leaves the event unconsumed, so the click listener still gets the
            // tap.
            return false;
        }
    };

    @Override
    public void clearContent() {
        // Clearing the title fires its watcher, which sets titleEmpty and reports publishing as
        // disabled.
        titleEdit.setText("");
        mixItems.clear();
        topicList.clear();
        // The body goes back to a single blank text item and the topic badge is hidden.
        addBlankItem();
        titleEmpty = true;
        contentEmpty = true;
        updateTopicCount();
    }

    @Override
    public void dismissTopicGuide() {
        // Records the guide as seen and saves the config, then releases the adapter's image
        // loader.
        Configure.addHelpFlag("fulltext_topic_guide");
        Configure.saveConfig(getContext());
        listAdapter.releaseImageLoader();
    }
}
