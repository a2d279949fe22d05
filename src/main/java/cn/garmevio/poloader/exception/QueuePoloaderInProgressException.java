package cn.garmevio.poloader.exception;

/**
 * A download queue is already running.
 */
public class QueuePoloaderInProgressException extends Exception {
}
