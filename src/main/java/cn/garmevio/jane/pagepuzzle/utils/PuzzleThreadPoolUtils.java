/*
 * Keeps one lazily created cached thread pool for the whole process, built under double-checked
 * locking on a volatile field.
 */
package cn.garmevio.jane.pagepuzzle.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PuzzleThreadPoolUtils {
    private static volatile ExecutorService pool;

    public static ExecutorService getPool(){
        if (pool == null){
            synchronized (PuzzleThreadPoolUtils.class){
                if (pool == null){
                    pool = Executors.newCachedThreadPool();
                }
            }
        }
        return pool;
    }

    /**
     * Clears the field before shutdownNow so the next getPool builds a new pool; if no pool exists
     * yet, one is created and shut down at once.
     */
    public static void shutdownPool(){
        synchronized (PuzzleThreadPoolUtils.class){
            ExecutorService old = getPool();
            pool = null;
            old.shutdownNow();
        }
    }

}
