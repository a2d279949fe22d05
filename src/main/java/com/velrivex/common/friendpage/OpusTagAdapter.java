/*
 * Binds interest tags to grid cells, one OpusTagGridViewItemView per tag, and all cells share one
 * ListViewImgLoader that the host can pause, resume or stop. The adapter remembers the position of
 * the last selected tag it bound. On a tap, it clears that tag's selected flag and then passes the
 * tapped tag to the OnTagClickListener.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;

import java.util.List;

public class OpusTagAdapter extends BaseAdapter
{
    private Context          context;
    private List<PageDataInfo.InterestTagInfo> tags = null;
    private OnTagClickListener tagClickListener;
    private ListViewImgLoader imageLoader = new ListViewImgLoader();
    /**
     * -1 means no selected tag has been recorded since the last tap cleared one.
     */
    private int selectedPosition = -1;
    public OpusTagAdapter(Context context, List<PageDataInfo.InterestTagInfo> tags)
    {
        super();
        this.context = context;
        this.tags = tags;
    }

    @Override
    public int getCount()
    {
        return tags.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        if (view == null)
        {
            view = new OpusTagGridViewItemView(context);
        }
        OpusTagGridViewItemView tagGridViewItemView = (OpusTagGridViewItemView) view;
        // The first three positions get a 72-dp top margin on their content, and every other
        // position resets it to 0; the reset is needed because a recycled view may still carry the
        // larger margin.
        if(position == 0 || position == 1|| position == 2)
        {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)tagGridViewItemView.contentLayout.getLayoutParams();
            layoutParams.topMargin = Utils.scaleDp(72);
            tagGridViewItemView.contentLayout.setLayoutParams(layoutParams);
        }
        else
        {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)tagGridViewItemView.contentLayout.getLayoutParams();
            layoutParams.topMargin = 0;
            tagGridViewItemView.contentLayout.setLayoutParams(layoutParams);
        }

        // The tag's own selected flag drives the icon, and binding a selected tag also records its
        // position for the next tap.
        if(tags.get(position).selected)
        {
            selectedPosition = position;
            tagGridViewItemView.setSelectIconShow(true);
        }else
        {
            tagGridViewItemView.setSelectIconShow(false);
        }

        tagGridViewItemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v)
          {
              // Only the previously recorded tag is cleared; this adapter never marks the tapped
              // tag itself, and the listener, which must be set beforehand, receives the tapped
              // tag afterwards.
              if(selectedPosition != -1)
              {
                  tags.get(selectedPosition).selected = false;
                  selectedPosition = -1;
              }

              tagClickListener.onTagClick(v , tags.get(position));
          }
      });

        // Data is set after the click handler, with the shared loader passed in so every cell
        // loads its image through it.
        tagGridViewItemView.setData(tags.get(position) , imageLoader);
        return view;
    }

    public interface OnTagClickListener
    {
        void onTagClick(View v , PageDataInfo.InterestTagInfo info);
    }

    public void setOnTagClickListener(OnTagClickListener listener)
    {
        this.tagClickListener = listener;
    }

    /**
     * The null checks only guard the loader field; the loader is created with the adapter.
     */
    public void pauseImageLoad()
    {
        if(imageLoader != null)
        {
            imageLoader.pause();
        }
    }

    public void resumeImageLoad()
    {
        if(imageLoader != null)
        {
            imageLoader.resume();
        }
    }

    public void cancelImageLoad()
    {
        // Cancelling maps to the loader's stop, unlike pause, which resume can undo.
        if(imageLoader != null)
        {
            imageLoader.stop();
        }
    }
}
