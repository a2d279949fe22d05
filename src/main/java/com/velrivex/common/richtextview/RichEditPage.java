/*
 * Builds a post-editing screen in code: a top bar with back and publish controls, a status
 * overlay, a bottom add-picture bar, and a RichEditView filling the space between them. Publishing
 * first checks the text length from getCharNumber against maxCharCount. It then flattens the
 * editor's RichObject list into a JSON array of type/content pairs and hands it to saveContent.
 * saveContent shows a progress dialog, builds the request body on a plain Thread and posts back to
 * the main looper to dismiss the dialog, so progressDialog is only touched on the main thread.
 * Both the add button and the editor's insert callback check the picture limit through
 * getPicNumber.
 */
package com.velrivex.common.richtextview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.common.photopicker.PhotoPickerPage;
import com.velrivex.ctrls.ImageButton;
import com.velrivex.ctrls.StatusTips;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.Constant;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RichEditPage extends BasePage{

    private RelativeLayout topBar;
    private ImageButton backButton;
    private TextView publishButton;
    private TextView titleView;
    private RichEditView editView;

    private Handler uiHandler;
    private HandlerThread handlerThread;
    private Handler workHandler;
    private TextView addPicButton;

    private StatusTips statusTips;
    private ProgressDialog progressDialog;

    /**
     * Fixed camera output file under the app directory on external storage; takePhoto deletes any
     * existing file here and passes its Uri as the capture target, so each capture replaces the
     * previous one.
     */
    private String photoPath = Utils.getSdcardPath()+Constant.PATH_APP + "/avatartemp.img";
    /**
     * Request code sent with the camera intent in takePhoto, so a result handler can tell that
     * capture apart from other activity results.
     */
    private int requestCode = 3;

    /**
     * Checked before adding pictures and before publishing; images count only toward maxPicCount,
     * and only text runs count toward maxCharCount.
     */
    private int maxPicCount = 20;
    private int maxCharCount = 5000;

    /**
     * Each constructor ends in loadPids, so the same view tree is built whether the page is
     * created in code or inflated with attributes.
     */
    public RichEditPage(Context context) {
        super(context);
        loadPids(context);
    }

    public RichEditPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPids(context);
    }

    public RichEditPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadPids(context);
    }

    /**
     * Builds the whole hierarchy in code, and the order matters: topBar and addPicButton get their
     * ids before editParams reads them for the BELOW and ABOVE rules that keep the editor between
     * the bar and the button.
     */
    private void loadPids(Context context) {
        setBackgroundColor(0xffffffff);
        // -1 is MATCH_PARENT, so the bar spans the full width at a fixed height of
        // Utils.toPx(100).
        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(-1, Utils.toPx(100));
        barParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topBar = new RelativeLayout(context);
        topBar.setId(R.id.richeditpage_mTopBar_id);
        topBar.setBackgroundResource(R.drawable.framework_top_bar_bg);
        addView(topBar, barParams);

        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backButton = new ImageButton(getContext());
        backButton.setButtonImage(R.drawable.framework_back_normal, R.drawable.framework_back_hover);
        backButton.setOnClickListener(clickListener);
        topBar.addView(backButton, backParams);

        RelativeLayout.LayoutParams sendParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Utils.toPx(100));
        sendParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        sendParams.addRule(RelativeLayout.CENTER_VERTICAL);
        publishButton = new TextView(context);
        publishButton.setPadding(Utils.toPx(30), 0, Utils.toPx(30), 0);
        publishButton.setTextColor(Utils.createColorStateList(0xff666666, 0xffaaaaaa));
        publishButton.setText("发布");
        publishButton.setGravity(Gravity.CENTER);
        publishButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        publishButton.setOnClickListener(clickListener);
        topBar.addView(publishButton, sendParams);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView = new TextView(context);
        titleView.setSingleLine();
        titleView.setTextColor(0xff333333);
        titleView.setTextSize(18);
        titleView.setText("创建帖子");
        titleView.setGravity(Gravity.CENTER);
        topBar.addView(titleView, titleParams);

        RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        statusParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        statusTips = new StatusTips(context);
        addView(statusTips, statusParams);
        // Hidden before the listener below is attached, so this change does not reach it; the
        // listener dereferences editView, which is only created further down.
        statusTips.setVisibility(GONE);
        statusTips.setOnVisibleChangeListener(new StatusTips.OnVisibleChangeListener() {
            @Override
            public void onVisibleChange(boolean visible) {
                // While the status overlay shows, the editor is taken out of layout instead of
                // being drawn underneath it.
                editView.setVisibility(visible?GONE:VISIBLE);
            }
        });
        statusTips.setOnRetryListener(new StatusTips.OnRetryListener() {
            @Override
            public void onRetry() {
            }
        });

        RelativeLayout.LayoutParams addParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.toPx(90));
        addParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addPicButton = new TextView(context);
        addPicButton.setText("添加图片");
        addPicButton.setGravity(Gravity.CENTER);
        addPicButton.setTextColor(0xffffffff);
        addPicButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        GradientDrawable normal = new GradientDrawable();
        normal.setColor(0xff2c2c2c);
        GradientDrawable press = new GradientDrawable();
        press.setColor(0xff555555);
        // The selector switches between the dark normal fill and the lighter pressed fill.
        addPicButton.setBackgroundDrawable(Utils.newSelector(getContext(), normal, press));
        addPicButton.setOnClickListener(clickListener);
        addView(addPicButton, addParams);
        // Must come before editParams reads getId; without an id the ABOVE rule has no valid
        // anchor.
        addPicButton.setId(R.id.richeditpage_mBtnAddPic_id);

        RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        editParams.addRule(RelativeLayout.BELOW, topBar.getId());
        editParams.addRule(RelativeLayout.ABOVE, addPicButton.getId());
        // The editor is inset by Utils.toPx(30) on top, left and right, with no bottom margin
        // against the button.
        editParams.topMargin = Utils.toPx(30);
        editParams.leftMargin = Utils.toPx(30);
        editParams.rightMargin = Utils.toPx(30);
        editView = new RichEditView(context);
        addView(editView, editParams);

        editView.setInsertClickListener(new RichEditView.OnInsertClickListener() {
            @Override
            public void onInsertClick(int viewId) {
                // Same limit test as the add button: with maxPicCount 20 and 20 images present, 20
                // - 20 = 0 shows the toast and returns early.
                int picNumber = getPicNumber();
                if(maxPicCount-picNumber <= 0)
                {
                    Toast.makeText(getContext(), "图片数量已达上限("+maxPicCount+"张)", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        });
        editView.setReplaceClickListener(new RichEditView.OnReplaceClickListener() {
            @Override
            public void onReplaceClick(int viewId) {
            }
        });
        // Gives the editor empty starting content before any count or publish runs.
        editView.setUBBString("");

    }

    /**
     * One listener serves the back, add-picture and publish controls and dispatches by comparing
     * the clicked view's identity with each field.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back delegates to the host Activity's onBackPressed, so the page's Context has to be
            // an Activity for the cast to hold.
            if(v == backButton)
            {
                ((Activity)getContext()).onBackPressed();
            }
            else if(v == addPicButton)
            {
                // Images are counted afresh from the editor on each click; once the limit is
                // reached, a toast reports maxPicCount and nothing further happens.
                int picNumber = getPicNumber();
                if(maxPicCount-picNumber <= 0)
                {
                    Toast.makeText(getContext(), "图片数量已达上限("+maxPicCount+"张)", Toast.LENGTH_SHORT).show();
                    return;
                }

            }
            else if(v == publishButton)
            {
                // The length check runs before any serialization, so a post of 5001 characters
                // against a limit of 5000 shows a toast and never reaches saveContent.
                int charNumber = getCharNumber();
                if(charNumber>maxCharCount)
                {
                    Toast.makeText(getContext(), "输入的字数不能超过"+maxCharCount+"字", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Each RichObject becomes {"type": "image" or "text", "content": ...}; styling
                // fields are dropped, and any type other than TYPE_IMAGE is labelled text.
                JSONArray array = new JSONArray();
                ArrayList<RichObject> objects = editView.getRichObjs();
                // With a null list, the empty array is still passed to saveContent.
                if(objects != null)
                {
                    // A JSONException ends the loop and keeps the entries already added;
                    // saveContent still runs with that array.
                    try
                    {
                        for(RichObject item : objects)
                        {
                            JSONObject object = new JSONObject();
                            if(item.type == RichObject.TYPE_IMAGE)
                                object.put("type", "image");
                            else
                                object.put("type", "text");
                            object.put("content", item.content);
                            array.put(object);
                        }
                    }
                    catch (JSONException e)
                    {
                    }
                }
                saveContent(array);
            }
        }
    };

    private void loadSellerInfo() {
        // Showing the loading state also hides editView through the visibility listener set in
        // loadPids.
        statusTips.showLoading();

        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject data = new JSONObject();
                try {
                    if (Configure.isLoggedIn()) {
                        data.put("user_id", Configure.getUid());
                        data.put("access_token", Configure.getToken());
                        data.put("request_type", "seller");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A main-looper Handler is created here because this code runs on a plain Thread
                // without a Looper of its own.
                Handler uiHandler = new Handler(Looper.getMainLooper());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }).start();
    }

    /**
     * Dismisses any dialog left from an earlier call so repeated publishes do not stack dialogs,
     * then builds the request off the UI thread.
     */
    private void saveContent(final JSONArray content)
    {
        if(progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = ProgressDialog.show(getContext(), "", "正在保存...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject data = new JSONObject();
                try {
                    // Credentials and the serialized content are added only for a logged-in user;
                    // otherwise data stays an empty object.
                    if (Configure.isLoggedIn()) {
                        data.put("user_id", Configure.getUid());
                        data.put("access_token", Configure.getToken());
                        data.put("introduce", content);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The worker thread has no Looper, so the dismissal is posted to the main looper,
                // where dialogs are handled.
                Handler uiHandler = new Handler(Looper.getMainLooper());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The null check guards against the field having been cleared since this
                        // thread started.
                        if(progressDialog != null)
                        {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Sums the content lengths of text runs only; images add nothing and a null list gives 0. For
     * example, "ab", an image and "cde" give 5. length() counts UTF-16 code units, so a character
     * outside the Basic Multilingual Plane counts as 2.
     */
    private int getCharNumber()
    {
        int number = 0;
        ArrayList<RichObject> objects = editView.getRichObjs();
        if(objects != null)
        {
            for(RichObject item : objects)
            {
                if(item.type == RichObject.TYPE_TEXT)
                    number += item.content.length();
            }
        }
        return number;
    }

    /**
     * Counts the TYPE_IMAGE entries in the editor's current list; a null list gives 0.
     */
    private int getPicNumber()
    {
        int number = 0;
        ArrayList<RichObject> objects = editView.getRichObjs();
        if(objects != null)
        {
            for(RichObject item : objects)
            {
                if(item.type == RichObject.TYPE_IMAGE)
                    number ++;
            }
        }
        return number;
    }

    /**
     * Opens the photo picker as a popup through CommunityLayout.instance. On a choice the picker
     * is closed first and only paths[0] is checked: a null or empty array, or a file that is
     * missing or zero bytes, produces a toast.
     */
    private void openPhotoPicker()
    {
        final PhotoPickerPage picker = new PhotoPickerPage(getContext());
        picker.setMode(0);
        picker.setOnCancelListener(new PhotoPickerPage.OnCancelListener() {
            @Override
            public void onCancel(View v) {
            }
        });
        picker.setOnChooseListener(new PhotoPickerPage.OnChooseImageListener() {
            @Override
            public void onChoose(String[] paths) {
                CommunityLayout.instance.closePopupPage(picker);
                final String path;
                if(null == paths || paths.length == 0)
                {
                    Toast.makeText(getContext(), "选图异常！", Toast.LENGTH_LONG).show();
                    return;
                }

                path = paths[0];
                File imgFile = new File(path);
                if(!imgFile.exists() || imgFile.length() == 0)
                {
                    Toast.makeText(getContext(), "无法加载此图！", Toast.LENGTH_LONG).show();
                }
            }
        });
        CommunityLayout.instance.popupPage(picker);
    }

    /**
     * Makes sure the app directory exists and removes any old output file, so a file at photoPath
     * after the camera returns comes from this capture; the Context must be an Activity to start
     * it.
     */
    private void takePhoto() {
        File file = new File(Utils.getSdcardPath() + Constant.PATH_APP);
        if (!file.exists()) {
            file.mkdirs();
        }
        File out = new File(photoPath);
        if (out.exists()) {
            out.delete();
        }
        Uri uri = Uri.fromFile(out);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("orientation", 0);
        // EXTRA_OUTPUT makes the camera write the full-size image to photoPath instead of
        // returning a thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        ((Activity) getContext()).startActivityForResult(intent, requestCode);
    }

    /**
     * Adds nothing to BasePage's handling; every result, including the camera request, goes to the
     * superclass unchanged.
     */
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return super.onActivityResult_2(requestCode, resultCode, data);
    }
}
