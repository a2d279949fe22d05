package cn.garmevio.cloudAlbum;

/** The top item: closes the popup, as the live window's top item does. */
class AlbumTopClickListener2 extends AlbumTopClickListener
{
    AlbumTopClickListener2(MoreFunctionWindow2 moreFunctionwindow2)
    {
        super(moreFunctionwindow2);
    }
}
