package cn.garmevio.data;

/**
 * Sticky EventBus event: the template data has been laid out or synced, so lists should load
 * their previews again.
 */
public class JaneDataSyncedEvent {
}
