package cn.garmevio.cloudAlbum;

import android.widget.TextView;

import com.velrivex.common.friendpage.MyGridView;

/** The views of one date group row, kept in the row's tag. */
class AlbumPhotoListAdapter$ViewHolder {
    TextView title;
    MyGridView grid;
}
