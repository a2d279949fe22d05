package cn.garmevio.cloudAlbum;

import android.view.View;

import cn.garmevio.jane.util.ToastUtils;

/** Confirm handler while the field is empty: it asks for a name. */
class MoreFunctionWindow$3$3$1 implements View.OnClickListener {
    final MoreFunctionWindow$3$3 watcher;

    MoreFunctionWindow$3$3$1(MoreFunctionWindow$3$3 watcher) {
        this.watcher = watcher;
    }

    public void onClick(View v) {
        ToastUtils.showToast(this.watcher.parent.window.context, "请输入相册名称");
    }
}
