package cn.garmevio.cloudAlbum;

import cn.garmevio.jane.util.ToastUtils;
import android.view.View;

/** Confirm handler while the name is longer than 8 characters: it only repeats the hint. */
class MoreFunctionWindow2$2$4$2 implements View.OnClickListener
{
    final MoreFunctionWindow2$2$4 parent;

    MoreFunctionWindow2$2$4$2(MoreFunctionWindow2$2$4 morefunctionwindow2$2$4)
    {
        parent = morefunctionwindow2$2$4;
    }

    @Override
    public void onClick(View view)
    {
        ToastUtils.showToast(parent.parent.window.context, "\u76f8\u518c\u540d\u5b57\u5df2\u8d85\u8fc7\u89c4\u5b9a\u5b57\u6570");
    }
}
