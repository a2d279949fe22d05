/*
 * Runs cloud transfers on a background thread. The list and type must be set before start. For
 * type 32770 it starts a StorageService upload of the entry at the current index, and for 36866 a
 * download. It then posts that entry to TransPortManager on the handler's thread and blocks in
 * waitForTask until another thread calls notifyTask. The taskNotified flag, guarded by this
 * thread's own monitor, links the two sides.
 */
package cn.garmevio.pageCloudAlbum;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.garmevio.cloudStorage.StorageService;
import cn.garmevio.cloudalbum.jane.TransPortInfo;
import cn.garmevio.config.Configure;

import java.util.List;

public class CATransThread extends Thread{
    private Context context;
    private Handler handler;
    private int type;
    private List<TransPortInfo> transPorts;
    /**
     * Set by notifyTask and cleared by waitForTask under the same lock, so a notify that arrives
     * before the wait is kept rather than lost.
     */
    private boolean taskNotified;

    public CATransThread(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        Log.d("TransPortManager", "创建新线程");
    }

    public void setTransPorts(List<TransPortInfo> transPorts) {
        this.transPorts = transPorts;
    }
    public List<TransPortInfo> getTransPorts() {
        return transPorts;
    }

    public void setType(int type) {
        this.type = type;
    }
    public int getType() {
        return type;
    }

    /**
     * Returns at once if the thread is not running. Otherwise it blocks until notified and then
     * resets the flag so the next wait blocks again. An interrupt ends the wait without resetting
     * the flag.
     */
    public void waitForTask() {
        if (this == null || !this.isAlive()) return;
        try{
            synchronized (this){
                while (!taskNotified) {
                    this.wait();
                }
                taskNotified = false;
            }
        }catch (InterruptedException e){
            e.printStackTrace();
        }
    }

    public void notifyTask() {
        if (this == null) return;
        synchronized (this) {
            taskNotified = true;
            this.notifyAll();
        }
    }

    @Override
    public void run() {
        int index = 0;
        while (index < transPorts.size()){
            final TransPortInfo info = transPorts.get(index);
            if (type == 32770){
                // The id array holds the current time in milliseconds cast to int, which keeps
                // only its low 32 bits.
                StorageService.uploadFiles(context, info.getActId(), new String[]{info.getPath()}, new int[]{(int) System.currentTimeMillis()}, Configure.getPocoUid(), Configure.getPocoAccessToken(), true, info.getFolderId(), Configure.getDebugApiVersion());
                if (handler != null){
                    // The static uploadingInfo is written inside a posted Runnable, so the write
                    // happens on the handler's thread, not on this one.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            TransPortManager.uploadingInfo = info;
                        }
                    });
                }
            }else if (type == 36866){
                StorageService.downloadUrls(context, info.getActId(), new String[]{info.getPath()}, new int[]{(int) System.currentTimeMillis()}, Configure.getDebugApiVersion());
                if (handler != null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            TransPortManager.downloadingInfo = info;
                        }
                    });
                }
            }
            // Blocks here until notifyTask is called for the transfer just started.
            waitForTask();
        }

    }
}
