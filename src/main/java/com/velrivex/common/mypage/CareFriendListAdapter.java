/*
 * Binds a list of FriendInfo to reused FriendListItem rows, which all share one image loader, and
 * reports a tap on a row's arrow through OnCancelClickListener. The list is held by reference, so
 * the page that owns it adds or removes entries and then calls notifyDataSetChanged.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.utils.ListViewImgLoader;

import java.util.List;

public class CareFriendListAdapter extends BaseAdapter {
    private OnCancelClickListener cancelListener;
    private Context                context;
    private List<PageDataInfo.FriendInfo> friends = null;
    private ListViewImgLoader imgLoader = new ListViewImgLoader();

    public CareFriendListAdapter(Context context, List<PageDataInfo.FriendInfo> friends) {
        this.context = context;
        this.friends = friends;
        // The cache size is 1024*1024 = 1,048,576, in whatever unit ListViewImgLoader uses.
        imgLoader.setCacheSize(1024*1024);
        imgLoader.setMaxTaskCount(6);
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int i) {
        // Rows are bound straight from friends by position, so getItem and getItemId are not
        // relied on.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = new CareFriendListPage.FriendListItem(context);
        }
        CareFriendListPage.FriendListItem item = (CareFriendListPage.FriendListItem) view;
        item.setData(friends.get(position), imgLoader);
        // A new listener is attached on every bind, so a recycled row reports the friend at its
        // current position; setOnCancelClickListener must be called before any arrow is tapped.
        item.arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelListener.onCancel(friends.get(position));
            }
        });
        // Both branches are needed because rows are recycled: only position 0 shows the top
        // spacer, and a reused view must hide it again.
        if (position == 0) {
            item.setBlankVisibility(View.VISIBLE);
        } else {
            item.setBlankVisibility(View.GONE);
        }
        return view;
    }

    public void recycleImages() {
        imgLoader.recycle();
    }

    public void setOnCancelClickListener(OnCancelClickListener listener) {
        this.cancelListener = listener;
    }

    interface OnCancelClickListener {
        void onCancel(PageDataInfo.FriendInfo friend);
    }
}
