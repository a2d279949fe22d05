/*
 * Base class for the friend pages, giving no-op defaults for data updates, refresh-complete
 * callbacks and the recycler view lookup.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.velrivex.common.mypage.OnCompleteListener;
import com.velrivex.framework.BasePage;

/**
 * 好友页面 父类
 */

public class FriendPageBasePage extends BasePage {
    public FriendPageBasePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FriendPageBasePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FriendPageBasePage(Context context) {
        super(context);
    }

    /**
     * Returns null unless a subclass overrides it, so callers that scroll a page back to its top
     * must handle a null list.
     */
    public RecyclerView getRecyclerView() {
        return null;//回到页面 第一条 跳转到顶部时，计算基准 使用
    }

    public void updateData(Object... args) {
    }

    public void setCompleteRefresh(OnCompleteListener l){}
}
