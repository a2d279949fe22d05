package cn.garmevio.cloudAlbum;

import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewX;

/** The views of one album cell, kept in the cell's tag. */
class AlbumAdapter$ViewHolder {
    final AlbumAdapter adapter;
    ImageViewX cover;
    ImageView badge;
    TextView countText;
    TextView nameText;

    AlbumAdapter$ViewHolder(AlbumAdapter adapter) {
        this.adapter = adapter;
    }
}
