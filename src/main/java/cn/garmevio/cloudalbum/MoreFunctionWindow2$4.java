package cn.garmevio.cloudAlbum;

/** The info item: shows the album's dates, as the live window's info item does. */
class MoreFunctionWindow2$4 extends MoreFunctionWindow$5
{
    MoreFunctionWindow2$4(MoreFunctionWindow2 moreFunctionwindow2)
    {
        super(moreFunctionwindow2);
    }
}
