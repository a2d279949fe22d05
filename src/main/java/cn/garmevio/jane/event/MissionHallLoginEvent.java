/*
 * Two-valued login outcome, success or failure, posted as an event.
 */
package cn.garmevio.jane.event;

public enum MissionHallLoginEvent
{
	SUCCSS, FAIL
}
