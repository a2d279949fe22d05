/*
 * Turns a flat list of circle members into rows of four cells for a ListView. addMembers packs
 * members into CircleMemberDataX4 rows, topping up the last partial row before opening new ones;
 * getView binds one row to a reused CircleMemberListItem, which fills its four
 * CircleMemberItemView slots and hides the unused ones. Each cell loads its avatar through the
 * shared list image loader, opens a page for that user on tap and forwards long presses to the
 * single registered listener. When its member's deleteButtonState is 1, a cell shows a delete icon
 * that removes the member on the server through an AsyncTask and broadcasts
 * REFRESH_CIRCLE_MEMBER_LIST on success. The owning page calls release to close the image loader.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.TongJi;

import java.util.ArrayList;

import org.json.JSONObject;

public class CircleMemberListAdapter extends BaseAdapter {
    private static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
    private static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;
    private Context context;
    /**
     * Cells per row; addMembers uses it to pack rows and each list item builds this many slots.
     */
    private int columns = 4;
    private String circleId;
    /**
     * One entry per list row, each holding up to columns members; public so the member page can
     * clear it before re-adding all members.
     */
    public ArrayList<CircleMemberDataX4> rows;

    private ListViewImgLoader imageLoader = new ListViewImgLoader();
    private OnItemLongClickListener longClickListener;

    /**
     * Sets the loader's cache limits, then packs the initial members into rows.
     */
    public CircleMemberListAdapter(Context context
            , ArrayList<CircleInfo.CircleMemberInfo> members
            , String circleId
    ) {
        this.context = context;
        this.circleId = circleId;
        imageLoader = new ListViewImgLoader();
        // Cache limits for the avatar loader: a memory size of 1024*1024 and at most 30 cached
        // entries.
        imageLoader.setMemoryCacheSize(1024 * 1024);
        imageLoader.setMaxCacheCount(30);
        this.rows = new ArrayList<>();
        addMembers(members);
    }

    // fills the last row up to the column count before starting new rows
    public void addMembers(ArrayList<CircleInfo.CircleMemberInfo> members) {
        if (members != null && members.size() > 0 && rows != null) {
            CircleMemberDataX4 row = null;
            if (rows.size() > 0 && rows.get(rows.size() - 1).members.size() < columns) {
                row = rows.get(rows.size() - 1);
            } else {
                row = new CircleMemberDataX4();
                rows.add(row);
            }

            for (int i = 0; i < members.size(); i++) {
                // Opens a new row once the current one reaches columns.
                if (row.members.size() >= columns) {
                    row = new CircleMemberDataX4();
                    rows.add(row);
                }

                row.members.add(members.get(i));
            }
        }
    }

    @Override
    public int getCount() {
        // One list item per row, not per member.
        return rows != null ? rows.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return rows != null ? rows.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses a recycled row view when it is a CircleMemberListItem and otherwise creates one;
     * binding always follows, so a recycled row shows the members of the new position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView != null && convertView instanceof CircleMemberListItem) {
            view = convertView;
        } else {
            view = new CircleMemberListItem(this.context);
        }
        ((CircleMemberListItem)view).setDatas(rows.get(position));
        return view;
    }

    private int logCount = 0;

    /**
     * One member cell: a 128-scaled-pixel avatar with an initially hidden delete icon at its
     * top-right corner, a hidden manager tag lower on the avatar, and the nickname under it.
     */
    public class CircleMemberItemView extends LinearLayout {
        private RelativeLayout avatarLayout;
        public ImageView avatarView;
        public ImageView deleteView;
        private TextView nameView;
        public LinearLayout contentLayout;
        private CircleInfo.CircleMemberInfo memberInfo;
        private LinearLayout rootLayout;
        private ImageView managerTag;
        /**
         * Set by a long press so that the click Android still delivers on release, because the
         * long-click handler returns false, does not also open the member's page.
         */
        private boolean longPressed = false;

        public CircleMemberItemView(Context context) {
            super(context);
            init(context);
        }

        public CircleMemberItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public CircleMemberItemView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
        }

        private void init(Context context) {
            LinearLayout.LayoutParams contentLayoutParams = new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            contentLayout = new LinearLayout(context);
            contentLayoutParams.rightMargin = Utils.getRealPixel(41);
            contentLayoutParams.bottomMargin = Utils.getRealPixel(40);
            contentLayout.setOrientation(VERTICAL);
            contentLayout.setLayoutParams(contentLayoutParams);

            LinearLayout.LayoutParams contentParams = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            contentParams.gravity = Gravity.CENTER;
            avatarLayout = new RelativeLayout(context);
            avatarLayout.setLayoutParams(contentParams);

            RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(128), Utils.getRealPixel(128));
            avatarView = new ImageView(context);
            avatarView.setFocusable(false);
            avatarView.setBackgroundResource(R.drawable.avatar_icon_default_bg);
            avatarLayout.addView(avatarView, avatarParams);

            deleteView = new ImageView(context);
            RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            deleteParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            deleteView.setImageResource(R.drawable.circle_delete_member_selector);
            deleteView.setVisibility(GONE);
            avatarLayout.addView(deleteView, deleteParams);

            RelativeLayout.LayoutParams managerParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            managerParams.topMargin = Utils.getScaledPixel(110);
            managerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            managerTag = new ImageView(context);
            managerTag.setImageResource(R.drawable.circle_manager);
            managerTag.setVisibility(GONE);
            avatarLayout.addView(managerTag, managerParams);

            contentLayout.addView(avatarLayout);

            nameView = new TextView(context);
            LinearLayout.LayoutParams nameParams = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            nameParams.topMargin = Utils.getRealPixel(9);
            nameParams.gravity = Gravity.CENTER;
            nameView.setGravity(Gravity.CENTER);
            nameView.setTextColor(0xff666666);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            nameView.setMaxLines(2);
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            contentLayout.addView(nameView, nameParams);

            addView(contentLayout);
            bindListeners(context);
        }

        private void bindListeners(final Context context) {

            avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // role 5 marks the "add member" entry, which opens no profile
                    if(memberInfo.role == 5){
                        return;
                    }
                    if (!longPressed) {
                        if (memberInfo == null) {
                            return;
                        }
                        TongJi.trackEventById(R.integer.圈子首页_圈子主页_圈子成员内页_查看用户头像);
                        Log.i("lwjTag","圈子首页／圈子主页／圈子成员内页／查看用户头像");
                        IPage page = PageLoader.createPage(1280175, getContext());
                        CommunityLayout.instance.showPopupWithAnimId(page, 1);
                        page.callMethod("setData", "" + memberInfo.userId);
                    }
                    // Cleared after every click that is not for role 5, so the next plain tap
                    // opens the page again.
                    longPressed = false;
                }
            });

            // Returns false so the press is not consumed; the adapter-wide listener receives no
            // position, so the page toggles all cells at once.
            avatarView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    longPressed = true;
                    if (longClickListener != null) {
                        longClickListener.onItemLongClick();
                    }
                    return false;
                }
            });

            // Deletes on the server the member currently bound to this cell, using the adapter's
            // circle id.
            deleteView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeleteCircleMemberTask task = new DeleteCircleMemberTask();
                    task.execute(circleId, String.valueOf(memberInfo.userId));
                }
            });
        }

        class DeleteCircleMemberTask extends AsyncTask<String, Integer, CircleInfo.YONSuccessInfo> {
            /**
             * Captured when the task is created, so a cell rebound to another member before the
             * reply arrives still reports the member whose delete was requested.
             */
            private final CircleInfo.CircleMemberInfo member = memberInfo;

            /**
             * The blocking server call runs off the main thread; onPostExecute then handles the
             * reply on the main thread.
             */
            @Override
            protected CircleInfo.YONSuccessInfo doInBackground(String... params) {
                return deleteMember(params);
            }

            @Override
            protected void onPostExecute(CircleInfo.YONSuccessInfo result) {
                handleResult(result);
            }

            protected CircleInfo.YONSuccessInfo deleteMember(String... params) {
                String quanid = params[0];
                String memeberid = params[1];
                return CircleMemberListAdapter.deleteMember(quanid, memeberid);
            }

            /**
             * Code 0 means success: a tip is shown and the deleted member is broadcast so the
             * member page drops it; any other code shows the server's message, and a null reply
             * shows a generic failure tip.
             */
            protected void handleResult(CircleInfo.YONSuccessInfo result) {
                if (result != null) {
                    if (result.code == 0) {
                        DialogUtils.showTips(getContext(), "已删除", 0, 1);
                        Event.dispatch(EventId.REFRESH_CIRCLE_MEMBER_LIST, member);
                    } else {
                        DialogUtils.showTips(getContext(), result.message, 0, 0);
                    }
                } else {
                    DialogUtils.showTips(getContext(), "删除失败", 0, 0);
                }

                super.onPostExecute(result);
            }
        }

        /**
         * Null info is ignored. Rebinding the very same object by reference only refreshes the
         * delete icon, so the avatar does not reload when the page notifies the adapter after
         * toggling delete mode; a different object resets the cell and loads it fresh.
         */
        public void setData(CircleInfo.CircleMemberInfo info) {
            if (info != null) {
                if (info != null && memberInfo != null && memberInfo == info) {
                    if (this.memberInfo.deleteButtonState == 0) {
                        deleteView.setVisibility(GONE);
                    } else if (this.memberInfo.deleteButtonState == 1) {
                        deleteView.setVisibility(VISIBLE);
                    }
                } else {
                    Log.i("lwj", "setData------>setVisiDel----->" + logCount++);
                    this.memberInfo = info;
                    this.avatarView.setImageBitmap(null);
                    this.nameView.setText("");
                    managerTag.setVisibility(GONE);
                    // Role-5 entries get no avatar load, nickname or manager tag.
                    if(this.memberInfo.role == 5){
                        Log.i("lwjtag","circle_add_member_icon");
                    }else{
                        // Hidden first and shown again only when there is a URL to load, so an
                        // empty URL leaves the cell without avatar, nickname or manager tag.
                        this.avatarView.setVisibility(GONE);
                        if (!TextUtils.isEmpty(this.memberInfo.avatarUrl)) {
                            this.avatarView.setVisibility(VISIBLE);
                            imageLoader.loadImage(avatarView.hashCode(), this.memberInfo.avatarUrl, Utils.getRealPixel(128), new DnImg.OnDnImgListener() {
                                @Override
                                public void onProgress(String s, int i, int i1) {

                                }

                                @Override
                                public void onLoaded(String s, String s1, Bitmap bitmap) {
                                    // The URL check drops a bitmap that arrives after this
                                    // recycled cell was bound to another member.
                                    if (bitmap != null && s.equals(memberInfo.avatarUrl)) {
                                        Bitmap bitmapCircle = BitmapUtil.toCircle(bitmap);
                                        avatarView.setImageBitmap(bitmapCircle);
                                    }
                                }
                            });

                            if (!TextUtils.isEmpty(this.memberInfo.nickname)) {
                                this.nameView.setText(this.memberInfo.nickname);
                            }

                            // role 2 marks a circle manager
                            if (this.memberInfo.role == 2) {
                                managerTag.setVisibility(VISIBLE);
                            } else {
                                managerTag.setVisibility(GONE);
                            }
                        }else{
                            avatarView.setVisibility(GONE);
                            avatarView.setImageBitmap(null);
                        }
                    }
                    // Only states 0 and 1 change the icon; any other value leaves its current
                    // visibility.
                    if (this.memberInfo.deleteButtonState == 0) {
                        deleteView.setVisibility(GONE);
                    } else if (this.memberInfo.deleteButtonState == 1) {
                        deleteView.setVisibility(VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Sends the circle id and target member id through quitCircle; any exception is logged and
     * yields null, which the task reports as a failed delete.
     */
    public static CircleInfo.YONSuccessInfo deleteMember(String circleid, String memberid) {
        CircleInfo.YONSuccessInfo yonSuccessInfo = null;
        JSONObject obj = new JSONObject();
        try {
            obj.put("quan_id", circleid);
            obj.put("target_id", memberid);
            yonSuccessInfo = ServiceUtils.quitCircle(obj);
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return yonSuccessInfo;
    }


    /**
     * Resume and pause forward to the list image loader and do nothing if it is null.
     */
    public void resumeLoading() {
        if (imageLoader != null) {
            imageLoader.resume();
        }
    }

    public void pauseLoading() {
        if (imageLoader != null) {
            imageLoader.pause();
        }
    }

    /**
     * Closes the image loader; the member page calls this when it closes.
     */
    public void release() {
        if (imageLoader != null) {
            imageLoader.close();
        }
    }

    /**
     * Holds the members of one grid row; addMembers keeps it at no more than columns entries.
     */
    public static class CircleMemberDataX4 {
        public ArrayList<CircleInfo.CircleMemberInfo> members = new ArrayList<>();
    }

    /**
     * One list row: a horizontal strip indented on the left that holds columns equal-width cells.
     */
    public class CircleMemberListItem extends LinearLayout {
        public CircleMemberItemView itemView;
        private LinearLayout rowLayout;
        private ArrayList<CircleMemberItemView> itemViews;

        public CircleMemberListItem(Context context) {
            super(context);

            init(context);
        }

        public CircleMemberListItem(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public void init(Context context) {
            setOrientation(HORIZONTAL);

            rowLayout = new LinearLayout(context);
            LayoutParams rowParams = new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            rowLayout.setOrientation(HORIZONTAL);
            rowParams.leftMargin = Utils.getRealPixel(41);
            addView(rowLayout, rowParams);

            itemViews = new ArrayList<>();
            LayoutParams itemParams = new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            // Weight 1 on every cell splits the row width evenly among the columns.
            itemParams.weight = 1;
            for (int i = 0; i < columns; i++) {
                itemView = new CircleMemberItemView(context);
                // INVISIBLE rather than GONE keeps empty slots taking their share of width, so a
                // short last row stays aligned with the full rows above it.
                itemView.setVisibility(INVISIBLE);
                rowLayout.addView(itemView, itemParams);
                itemViews.add(itemView);
            }
        }

        /**
         * Binds each slot to the row member at the same index and hides slots past the row's size.
         * Example: a row with 2 members shows slots 0 and 1 and hides slots 2 and 3.
         */
        public void setDatas(CircleMemberDataX4 data) {
            Log.i("lwjtag","setDatas");
            ArrayList<CircleInfo.CircleMemberInfo> members = data.members;
            for (int i = 0; i < itemViews.size(); i++) {
                CircleMemberItemView itemView = itemViews.get(i);
                if (data != null && i < members.size()) {
                    itemView.setData(members.get(i));
                    itemView.setVisibility(VISIBLE);
                } else {
                    itemView.setVisibility(INVISIBLE);
                }
            }
        }
    }

    /**
     * A single listener serves every cell; setting a new one replaces the old.
     */
    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public interface OnItemLongClickListener {
        public void onItemLongClick();
    }

    public interface CircleMemberOnClickListener {
        public void onMemberClick(CircleInfo.CircleMemberInfo member);
    }
}
