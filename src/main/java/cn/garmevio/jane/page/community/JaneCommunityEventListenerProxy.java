/*
 * Wraps an event listener so that every event id and its argument array are written to the debug
 * log before being passed to the wrapped listener.
 */
package cn.garmevio.jane.page.community;

import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import cn.garmevio.apiManage.utils.log.PLog;

/**
 * 作用：社区事件监听
 */

public class JaneCommunityEventListenerProxy implements Event.OnEventListener {
    private final Event.OnEventListener listener;

    public JaneCommunityEventListenerProxy(Event.OnEventListener listener) {
        this.listener = listener;
    }


    // 打印事件后转发给被代理的监听
    @Override
    public void onEvent(EventId eventId, Object[] args) {
        PLog.debugf("Event Id = %s", eventId);
        PLog.debug("params >>> ");
        PLog.dump(args);
        // With a null listener the event is still logged but is passed to no one.
        if (listener != null) {
            listener.onEvent(eventId, args);
        }
    }
}
