package cn.garmevio.cloudAlbum;

/** The info item: shows the album's dates, as the live window's info item does. */
class AlbumInfoClickListener2 extends AlbumInfoClickListener
{
    AlbumInfoClickListener2(MoreFunctionWindow2 moreFunctionwindow2)
    {
        super(moreFunctionwindow2);
    }
}
