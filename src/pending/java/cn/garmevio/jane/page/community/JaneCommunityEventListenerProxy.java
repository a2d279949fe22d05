package cn.garmevio.jane.page.community;

import cn.garmevio.framework.EventCenter;
import cn.garmevio.apiManage.utils.log.PLog;

/**
 * 作用：社区事件监听
 */

public class JaneCommunityEventListenerProxy implements EventCenter.OnEventListener {
    /**
     * May be null, in which case events are only logged.
     */
    private final EventCenter.OnEventListener listener;

    public JaneCommunityEventListenerProxy(EventCenter.OnEventListener listener) {
        this.listener = listener;
    }


    // 打印事件后转发给被代理的监听
    @Override
    public void onEvent(int eventId, Object[] args) {
        PLog.debug("Event Id = %d", eventId);
        PLog.debug("params >>> ");
        PLog.dump(args);
        if (listener != null) {
            listener.onEvent(eventId, args);
        }
    }
}
