package cn.garmevio.cloudAlbum;

import cn.garmevio.jane.util.ToastUtils;
import android.view.View;

/**
 * Confirm handler used while the typed name equals another album's name. It only shows a hint and
 * sends no request.
 */
class MoreFunctionWindow$3$3$2 implements View.OnClickListener {
    final MoreFunctionWindow$3$3 watcher;

    MoreFunctionWindow$3$3$2(MoreFunctionWindow$3$3 watcher) {
        this.watcher = watcher;
    }

    public void onClick(View v) {
        ToastUtils.showToast(this.watcher.parent.window.context, "该相册名已被你使用，要完成创建请修改你输入的相册名");
    }
}
