/*
 * Base screen with two tabs over one expandable list. setup sets the background, stores which tab
 * starts selected, resumes the shared ImageLoader and calls initViews. initViews inflates the
 * layout and builds the list adapter with that loader, then replays a click on the starting tab so
 * the tab colours, panel visibility and leftSelected are set before onViewsReady runs.
 * tabClickListener is the single listener for both tabs and reports each switch through
 * onTabChanged.
 */
package cn.garmevio.cloudAlbum;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.tianutils.ShareData;
import cn.garmevio.widget.PressedButton;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class CloudAlbumTransportLayout2 extends RelativeLayout
{
    protected Handler handler;

    protected LinearLayout contentLayout;

    protected PressedButton backButton;
    protected TextView leftTab;
    protected TextView rightTab;

    protected View leftPanel;
    protected View rightPanel;

    protected ExpandableListView listView;
    protected ExpandableListViewAdapter adapter;

    public Context context = null;
    public String userId = null;
    public String token = null;

    protected ImageLoader imageLoader;

    /**
     * The starting tab as passed to setup; after that it follows the last tab clicked.
     */
    public boolean leftSelected = true;

    protected void initViews(){
        contentLayout = (LinearLayout)LayoutInflater.from(context).inflate(CloudAlbumConfig.bo, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(contentLayout, params);

        backButton = (PressedButton)contentLayout.findViewById(CloudAlbumConfig.bp);
        leftTab = (TextView)contentLayout.findViewById(CloudAlbumConfig.bq);
        rightTab = (TextView)contentLayout.findViewById(CloudAlbumConfig.bs);
        leftPanel = contentLayout.findViewById(CloudAlbumConfig.bt);
        rightPanel = contentLayout.findViewById(CloudAlbumConfig.br);
        leftTab.setOnClickListener(tabClickListener);
        rightTab.setOnClickListener(tabClickListener);
        listView = (ExpandableListView)findViewById(CloudAlbumConfig.bu);
        // Passing null removes the default expand/collapse arrow from group rows.
        listView.setGroupIndicator(null);
        // imageLoader must already be set, which setup does before calling initViews.
        adapter = new ExpandableListViewAdapter(context, listView, imageLoader);
        listView.setAdapter(adapter);

        // Replays a click so the starting tab gets the same styling as a user tap. This also calls
        // onTabChanged once, before onViewsReady.
        if(leftSelected){
            tabClickListener.onClick(leftTab);
        }else{
            tabClickListener.onClick(rightTab);
        }

        onViewsReady();
    }

    /**
     * A field initializer, so the listener exists before the constructor body runs and before
     * initViews attaches it. Clicks from any view other than the two tabs are ignored.
     */
    protected OnClickListener tabClickListener = new OnClickListener(){

        @Override
        public void onClick(View view) {
            if(view == leftTab){
                // The active tab gets opaque white text and the other tab 0x7fffffff, the same
                // white at alpha 0x7f (127 of 255, about half opaque).
                rightTab.setTextColor(0x7fffffff);
                leftTab.setTextColor(0xffffffff);
                leftPanel.setVisibility(GONE);
                rightPanel.setVisibility(VISIBLE);

                leftSelected = true;

                onTabChanged();
            }else if(view == rightTab){
                rightTab.setTextColor(0xffffffff);
                leftTab.setTextColor(0x7fffffff);
                rightPanel.setVisibility(GONE);
                leftPanel.setVisibility(VISIBLE);

                leftSelected = false;

                onTabChanged();
            }
        }
    };

    public CloudAlbumTransportLayout2(Context context)
    {
        super(context);
        ShareData.init(context);
        this.context = context;

        handler = new Handler();
    }

    protected abstract void onViewsReady();

    public void setup(Drawable background,boolean _leftSelected)
    {
        if(background!=null){
            this.setBackgroundDrawable(background);
        }else{
            this.setBackgroundColor(0xfff7afb2);
        }

       this.leftSelected = _leftSelected;

        // The loader is resumed before initViews because the adapter is built with it there.
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        imageLoader.resume();

        initViews();
    }

    protected abstract void onTabChanged();
}
