/*
 * Two-valued save outcome, success or failure, posted as an event.
 */
package cn.garmevio.jane.event;

/**
 * 存储状态事件
 */
public enum SaveStateEvent
{
	SUCCSS, FAIL
}
