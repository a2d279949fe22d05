/*
 * A full-screen page that lets the user pick a circle's type from a grid of interest tags loaded
 * from the server, then sends the change to the server. Every constructor builds the view tree in
 * code and starts the tag request at once. Network calls run on plain worker threads, and their
 * results come back to the UI through the shared `handler`. A tap on a grid cell records
 * `selectedTag` and moves the check icon. The "done" button sends that tag only if it differs from
 * the tag id given through `setCircleId`.
 */
package com.velrivex.common.circle;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendpage.OpusTagAdapter;
import com.velrivex.common.friendpage.OpusTagGridViewItemView;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.statistics.ThirdPartyStat;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SelectCircleTag extends BasePage{
    private static final int WRAP_CONTENT = -2;
    private static final int MATCH_PARENT = -1;
    private ImageView backImage;
    private LinearLayout tagContainer;
    private GridView tagGrid;
    /**
     * The adapter is built on this list, and only setTagThread adds to it, so the grid shows
     * whatever has been appended here.
     */
    private List<PageDataInfo.InterestTagInfo> tagList = new ArrayList<>();
    private OpusTagAdapter tagAdapter;
    /**
     * The grid cell that currently shows the check icon, kept so the next tap can clear it and
     * leave a single checked cell.
     */
    private OpusTagGridViewItemView selectedItemView = null;
    private PageDataInfo.InterestTagInfo selectedTag = null;
    private Handler handler = new Handler();
    /**
     * This "-1" is what gets sent as quan_id unless setCircleId runs before the user confirms.
     */
    private String circleId = "-1";
    private TextView confirmText;
    private String selectedTagId;
    /**
     * True while the current tag is marked through its own selected flag rather than through a
     * tapped cell; cleared by the first tap.
     */
    private boolean tagPreselected = false;
    private ProgressDialog progressDialog;
    public SelectCircleTag(Context context) {
        super(context);
        loadPids(context);
    }

    public SelectCircleTag(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPids(context);
    }

    public SelectCircleTag(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        loadPids(context);
    }

    /**
     * Shared setup for all three constructors. It starts the tag request before any caller can
     * reach setCircleId, so preselection only works if setCircleId runs before the posted result
     * is handled.
     */
    private void loadPids(Context context)
    {
        this.setBackgroundColor(0xfff0f0f0);
        progressDialog=new ProgressDialog(context);
        progressDialog.setIcon(R.drawable.progressbar_anim_dark);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("请稍后.....");
        buildLayout(context);

        getTagThread();

    }

    private void buildLayout(final Context context) {
        // Consumes every touch on the page background so taps do not fall through to views
        // underneath this page.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        /**
         * 最底层 为 父布局控件
         * */
        RelativeLayout.LayoutParams LPW1 = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        LinearLayout parentRLayout = new LinearLayout(context);
        /**第一层父布局，设置其子控件为 自垂直方向 */
        parentRLayout.setOrientation(LinearLayout.VERTICAL);
        addView(parentRLayout, LPW1);

        LinearLayout.LayoutParams LPW2 = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);

        RelativeLayout Navigation_RLayout = new RelativeLayout(context);
        Navigation_RLayout.setBackgroundResource(R.drawable.framework_top_bar_bg);
        /**第一层父布局，第1个子布局：导航栏 */
        parentRLayout.addView(Navigation_RLayout, LPW2);

        RelativeLayout.LayoutParams LPW9 = new RelativeLayout.LayoutParams(WRAP_CONTENT,
                WRAP_CONTENT);
        LPW9.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        // 返回键 区域
        backImage = new ImageView(context);
        backImage.setImageResource(R.drawable.framework_back_btn);
        backImage.setOnClickListener(clickListener);
        Navigation_RLayout.addView(backImage, LPW9);


        RelativeLayout.LayoutParams LPW13 = new RelativeLayout.LayoutParams(WRAP_CONTENT,
                WRAP_CONTENT);
        LPW13.addRule(RelativeLayout.CENTER_IN_PARENT);

        LinearLayout textLinearLayout=new LinearLayout(context);
        textLinearLayout.setOrientation(LinearLayout.VERTICAL);
        textLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        Navigation_RLayout.addView(textLinearLayout, LPW13);


        LinearLayout.LayoutParams LPWSCT = new LinearLayout.LayoutParams(WRAP_CONTENT,
                WRAP_CONTENT);
        TextView selectTagText=new TextView(context);
        selectTagText.setText("选择圈子类型");
        selectTagText.setTextColor(0xff666666);
        selectTagText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        textLinearLayout.addView(selectTagText,LPWSCT);


        LinearLayout.LayoutParams LPWNCT = new LinearLayout.LayoutParams(WRAP_CONTENT,
                WRAP_CONTENT);

        TextView notChangeTagText=new TextView(context);
        notChangeTagText.setText("圈子类型只能修改一次，且改且珍惜");
        notChangeTagText.setTextColor(0xff9c9c9c);
        notChangeTagText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
        textLinearLayout.addView(notChangeTagText,LPWNCT);



        RelativeLayout.LayoutParams LPWCT = new RelativeLayout.LayoutParams(WRAP_CONTENT,
                WRAP_CONTENT);
        LPWCT.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        LPWCT.addRule(RelativeLayout.CENTER_VERTICAL);

        confirmText=new TextView(context);
        confirmText.setText("完成");
        confirmText.setOnClickListener(clickListener);
        confirmText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        confirmText.setTextColor(0x9996a8d0);
        confirmText.setPadding(Utils.densityPixels(30),Utils.densityPixels(5),Utils.densityPixels(30),Utils.densityPixels(5));
        confirmText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        Navigation_RLayout.addView(confirmText,LPWCT);





        /**第一层父布局，第2个子布局：标签区域 */


        tagContainer = new LinearLayout(context);

        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                MATCH_PARENT, MATCH_PARENT);

        tagContainer.setPadding(Utils.scaledPixels(36),0,Utils.scaledPixels(36),0);
        tagContainer.setOrientation(LinearLayout.VERTICAL);
        tagContainer.setLayoutParams(containerParams);
        parentRLayout.addView(tagContainer, containerParams);

        LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(
                MATCH_PARENT, MATCH_PARENT);

        tagGrid=new GridView(context);
        // Three tags per row; spacing uses scaled pixels, while the confirm padding uses density
        // pixels.
        tagGrid.setNumColumns(3);
        tagGrid.setVerticalScrollBarEnabled(false);
        tagGrid.setHorizontalSpacing(Utils.scaledPixels(55));
        tagGrid.setVerticalSpacing(Utils.scaledPixels(40));
        tagContainer.addView(tagGrid,tagParams);

        tagAdapter=new OpusTagAdapter(context, tagList);

        tagGrid.setAdapter(tagAdapter);

        setupTagClickListener(context);





    }

    /**
     * Tapping a cell does not change the selection inside the callback. The change is handed to a
     * worker thread, which waits 10 ms and posts it back through handler.
     */
    private void setupTagClickListener(final Context context) {
        tagAdapter.setOnTagClickListener(new OpusTagAdapter.OnTagClickListener() {
            @Override
            public void onTagClick(final View clickedView, final PageDataInfo.InterestTagInfo tagInfo) {
                // The first tap after a preselection clears the flag and asks the adapter to
                // redraw. Because the flag is then false, later taps skip this.
                if (tagPreselected) {
                    tagPreselected = false;
                    tagAdapter.notifyDataSetChanged();
                }
                // The 10 ms pause runs off the UI thread. The selection update is then posted to
                // handler, so it runs on the handler's thread after the callback has returned.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                selectedTag = tagInfo;
                                confirmText.setTextColor(0xff96a8d0);
                                OpusTagGridViewItemView nowItemView = (OpusTagGridViewItemView) clickedView;
                                // Removes the icon from the previous cell, so a run of taps leaves
                                // only the last cell checked.
                                if (selectedItemView != null) {
                                    selectedItemView.setSelectIconShow(false);
                                }
                                nowItemView.setSelectIconShow(true);
                                selectedItemView = (OpusTagGridViewItemView) clickedView;
                            }
                        });
                    }
                }).start();

            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Back is handed to the shared CommunityLayout instance instead of being handled here.
            if (v == backImage) {
                CommunityLayout.instance.onBack();
                return;
            }

            if (v == confirmText) {
                // Confirming with nothing selected does nothing and gives the user no message.
                if (selectedTag != null) {
                    changeCircleTag(selectedTag.tagId, selectedTag.tagName);
                }
                return;
            }

        }
    };



    // 修改圈子
    private void changeCircleTag(final String tagId, final String tagName) {
        // Choosing the tag the circle already has sends no request and dispatches
        // MODIFY_CIRCLE_TPYE with an empty string. If selectedTagId is null, equals returns false
        // and the request is sent.
        if (tagId.equals(selectedTagId)) {
            Event.dispatch(EventId.MODIFY_CIRCLE_TPYE, "");
            return;
        }
        // Shown on the UI thread before the worker starts. It is dismissed only in the posted
        // callback, or earlier by the user, since it is cancelable.
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If a put throws, the exception is only printed and the request still goes out
                // with whatever fields were set.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("user_id", Configure.getUid());
                    obj.put("quan_id", circleId);
                    obj.put("qtag_id", tagId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A blocking server call made on the worker thread. Its result may be null, which
                // setReuslt reports as a network error.
                final CircleInfo.YONSuccessInfo info = ServiceUtils.editQuan(obj);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed first so the result tip is not covered by it.
                        progressDialog.dismiss();
                        setReuslt(info, tagName);
                    }
                });
            }
        }).start();
    }

    /**
     * Null info means "网络错误". Code 0 counts as success: it logs the statistic, shows a success tip
     * and dispatches the new tag name. Any other code shows the server's own message.
     */
    public void setReuslt(CircleInfo.YONSuccessInfo info, String tagName) {
        if (info != null) {
            if (info.code == 0) {
                TongJi.trackEventById(R.integer.圈子_圈子内页_圈子管理页_圈子资料页_圈子类型修改);
                DialogUtils.showTips(getContext(), "更改圈子分类成功", 0, 1);
                Event.dispatch(EventId.MODIFY_CIRCLE_TPYE, tagName);
            } else {
                DialogUtils.showTips(getContext(), info.message, 0, 0);
            }
        } else {
            DialogUtils.showTips(getContext(), "网络错误", 0, 0);
        }

    }

    /**
     * Fetches the tag list with the access token on a worker thread, then hands the list, possibly
     * null, to setTagThread on the handler's thread.
     */
    public void getTagThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("access_token", Configure.getToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final List<PageDataInfo.InterestTagInfo> tagInfo = ServiceUtils.getQuanTags(obj);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setTagThread(tagInfo);
                    }
                });
            }
        }).start();
    }


    /**
     * Null or empty lists are ignored. Otherwise the first tag whose id equals selectedTagId is
     * marked and the confirm text lit. For example, selectedTagId "5" with tags "3","5","5" marks
     * only the second one. The list is appended, so a second call would show each tag twice.
     */
    public void setTagThread(List<PageDataInfo.InterestTagInfo> info) {
        if (info == null || info.size() <= 0) {
            return;
        }
        for(PageDataInfo.InterestTagInfo tagInfo:info){
            if(tagInfo.tagId.equals(selectedTagId)){
                selectedTag = tagInfo;
                confirmText.setTextColor(0xff96a8d0);
                // The adapter draws the preselected check from this flag, since no cell view has
                // been tapped yet.
                tagInfo.selected=true;
                tagPreselected = true;
                break;
            }
        }


        tagList.addAll(info);
        tagAdapter.notifyDataSetChanged();
    }




    /**
     * Must be called before the user confirms, or the request carries circleId "-1". selectedTagId
     * is used both for preselection and for the no-change check.
     */
    public void setCircleId(String id,String selectedTagId) {
        this.circleId = id;
        this.selectedTagId=selectedTagId;
    }

    @Override
    public void onClose() {
        ThirdPartyStat.endPage(getContext(), String.valueOf(1280272));
        // Stops pending image loads in the adapter before the page is torn down.
        tagAdapter.cancelImageLoad();
        // Drops callbacks already queued on handler, so queued results do not update views on the
        // closed page.
        handler.removeCallbacksAndMessages(null);
        super.onClose();
    }
}
