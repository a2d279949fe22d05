package cn.garmevio.cloudAlbum;

import android.view.View;

class TransportRightTabClickListener implements View.OnClickListener
{
    CloudAlbumTransportLayout layout;

    @Override
    public void onClick(View v)
    {
        // Reverse of the other listener: dims the left tab and shows leftPanel.
        layout.rightTab.setTextColor(-1);
        layout.leftTab.setTextColor(2147483647);
        layout.rightPanel.setVisibility(View.GONE);
        layout.leftPanel.setVisibility(View.VISIBLE);
    }
}
