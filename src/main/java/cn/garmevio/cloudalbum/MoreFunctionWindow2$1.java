package cn.garmevio.cloudAlbum;

/** The top item: closes the popup, as the live window's top item does. */
class MoreFunctionWindow2$1 extends MoreFunctionWindow$2
{
    MoreFunctionWindow2$1(MoreFunctionWindow2 moreFunctionwindow2)
    {
        super(moreFunctionwindow2);
    }
}
