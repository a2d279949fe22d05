package cn.garmevio.poloader.watcher;

/**
 * A transfer that ConnectionWatchDog may give up on.
 */
public interface Connection {

    void cancel();
}
