package cn.garmevio.poloader.watcher;

/**
 * Cancels its connection when no reset() comes for timeout ms; checks every interval ms.
 */
public class ConnectionWatchDog extends Thread {

    private final long interval;
    private final long timeout;
    private final Connection connection;
    private volatile long lastReset = System.currentTimeMillis();

    public ConnectionWatchDog(long interval, long timeout, Connection connection) {
        this.interval = interval;
        this.timeout = timeout;
        this.connection = connection;
    }

    public void reset() {
        lastReset = System.currentTimeMillis();
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                Thread.sleep(interval);
                if (System.currentTimeMillis() - lastReset > timeout) {
                    connection.cancel();
                    return;
                }
            }
        } catch (InterruptedException ignored) {
        }
    }
}
