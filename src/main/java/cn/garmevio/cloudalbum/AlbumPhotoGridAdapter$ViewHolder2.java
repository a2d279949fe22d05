package cn.garmevio.cloudAlbum;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewX;

/** The views of one photo cell, kept in the cell's tag. */
class AlbumPhotoGridAdapter$ViewHolder2 {
    ImageViewX image;
    ImageView check;
}
