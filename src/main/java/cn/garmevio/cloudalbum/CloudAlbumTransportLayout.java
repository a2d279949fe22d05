package cn.garmevio.cloudAlbum;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Two tabs, each with one panel; TransportLeftTabClickListener and TransportRightTabClickListener
 * switch between them.
 */
public abstract class CloudAlbumTransportLayout extends RelativeLayout
{
    protected TextView leftTab;
    protected TextView rightTab;

    protected View leftPanel;
    protected View rightPanel;

    protected CloudAlbumTransportLayout(){
        super(null);
    }
}
