/*
 * Feeds a RecyclerView with a row of music-editing views that has one blank spacer at each end.
 * setItemCount takes the number of real items and adds the two spacers. getItemViewType marks the
 * first and last positions as spacers. onCreateViewHolder then builds either a fixed-size Space
 * inside a RelativeLayout or an EditMusicView, both 42 screen units tall. Until setItemCount is
 * called the count stays 0 and nothing is shown.
 */
package cn.garmevio.puzzleVideo.selectMusic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Space;

import cn.garmevio.jane.util.Utils;
import cn.garmevio.puzzleVideo.selectMusic.EditMusicView;

/**
 * 编辑音乐（列表）界面的适配器
 */
public class CutMusicAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder> {
    private Context context;

    private final int typeNone = 1;//两端的空白
    private final int typeItem = 2;//项目布局的类型
    /**
     * Total count including both spacers, not the number of real items.
     */
    private int itemCount = 0;

    public CutMusicAdapter(Context context) {
        this.context = context;
    }

    /**
     * 设置数量（两端各加一个空白项）
     */
    public void setItemCount(int count) {
        // Example: setItemCount(5) stores 7, with spacers at positions 0 and 6 and items at 1 to
        // 5. A count of 0 still yields the two spacers.
        count += 2;
        this.itemCount = count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == typeNone) {
            RelativeLayout layout = new RelativeLayout(context);
            // The spacer is 114 by 42 screen units, which leaves that much empty space before the
            // first and after the last item.
            RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(Utils.toScreenPx(114), Utils.toScreenPx(42));
            Space space = new Space(context);
            layout.addView(space, parms);
            holder = new MyNoneViewHolder(layout);
        } else {
            EditMusicView view = new EditMusicView(context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utils.toScreenPx(42));
            view.setLayoutParams(params);
            holder = new ViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder tempHolder = (ViewHolder) holder;
            // The start alpha is reset to full on every bind because the view may be recycled from
            // another position.
            tempHolder.editView.setStartAlpha(1.0f, true);
            // The tag is the adapter position with the leading spacer counted, so the first real
            // item carries tag 1, not 0.
            tempHolder.editView.setTag(position);

        } else if (holder instanceof MyNoneViewHolder) {
            MyNoneViewHolder tempHolder = (MyNoneViewHolder) holder;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Both ends are spacers; with itemCount 2 these are the only positions.
        if (position == 0 || position == itemCount - 1) {
            return typeNone;
        } else {
            return typeItem;
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * 两端的空白viewHolder
     */
    class MyNoneViewHolder extends RecyclerView.ViewHolder {

        public MyNoneViewHolder(View view) {
            super(view);
            this.view = view;
        }

        View view;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        EditMusicView editView;

        public ViewHolder(View view) {
            super(view);
            editView = (EditMusicView) view;
        }
    }


}
