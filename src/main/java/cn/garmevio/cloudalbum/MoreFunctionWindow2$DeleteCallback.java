package cn.garmevio.cloudAlbum;

/** Told the result code of a successful album delete. */
public interface MoreFunctionWindow2$DeleteCallback
{
    void onDeleteResult(int code);
}
