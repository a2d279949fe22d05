/*
 * stopTask() only sets a volatile flag; subclasses' run() must check isStop() for it to take
 * effect.
 */
package cn.garmevio.api.jane.v1;

/**
 * Http 请求任务
 *
 */
public abstract class RequestTask implements Runnable {
    private volatile boolean stop = false;

    public RequestTask() {
        //nothing to do
    }

    public boolean isStop() {
        return stop;
    }

    public  void stopTask() {
        this.stop = true;
    }
}
