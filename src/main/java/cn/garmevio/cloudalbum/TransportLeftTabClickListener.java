package cn.garmevio.cloudAlbum;

import android.view.View;

class TransportLeftTabClickListener implements View.OnClickListener
{
    CloudAlbumTransportLayout layout;

    @Override
    public void onClick(View v)
    {
        // 2147483647 is 0x7fffffff, white at about half alpha. -1 is opaque white.
        layout.rightTab.setTextColor(2147483647);
        layout.leftTab.setTextColor(-1);
        layout.leftPanel.setVisibility(View.GONE);
        layout.rightPanel.setVisibility(View.VISIBLE);
    }
}
