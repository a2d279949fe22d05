package cn.garmevio.pageCloudAlbum;

import cn.garmevio.cloudAlbum.TransportImgsInfo;
import cn.garmevio.api.jane.storage.v1.CloudListener;
import cn.garmevio.userinfo.UserIntegralManager;
import cn.garmevio.jane.util.Utils;

/**
 * Storage events for TransportImgs. Each handler updates the shared lists before dispatching, so
 * the tips count the remaining items.
 */
class TransportCloudListener implements CloudListener
{
    final TransportImgs transportImgs;
    
    TransportCloudListener(TransportImgs imgs)
    {
        this.transportImgs = imgs;

    }

    // The storage service reports a task (acid) and the index of one file in it; an upload's
    // events are told from a download's by the list that holds the file.
    private boolean isUpload(int taskId, int index)
    {
        for(TransportImgsInfo info : TransportImgs.uploading)
        {
            if(info.taskId == taskId && info.index == index) return true;
        }
        return false;
    }

    @Override
    public void onProgress(int taskId, int index, int oldPercent, int percent)
    {
        onUploadStart(isUpload(taskId, index) ? 512 : 131072, taskId, index, percent);
    }

    @Override
    public void onError(int taskId, int index, String msg)
    {
        onTaskFailed(isUpload(taskId, index) ? 4096 : 1048576, taskId, msg);
    }

    @Override
    public void onComplete(int taskId, int index, String local, String remote, String query, int futex)
    {
        if(isUpload(taskId, index)) onDownloadDone(1024, taskId, remote, local, null, index);
        else onDownloadDone(262144, taskId, remote, local, null, index);
    }

    @Override
    public void onFileReady(int taskId, int index, String local, String remote, String query, int futex, int size)
    {
    }

    @Override
    public void onFailed(int taskId, int index, String local, String remote, String query, int futex, int opcode)
    {
        if(isUpload(taskId, index)) onUploadDone(2048, taskId, null, null, null, index);
        else onUploadDone(524288, taskId, null, null, null, index);
    }

    public void onUploadStart(int i, int task_id, int sdkIndex, int progress)
    {
        TransportImgsInfo info = TransportImgs.findInfo(i,task_id,sdkIndex,progress);
        if(info != null)
        {
            this.transportImgs.dispatchState(i);
        }
    }

    public void onTaskFailed(int i, int taskId, String message)
    {
        // A task failure fails every item of that task in the uploading list and resets its
        // progress.
        if(i == 4096)
        {
            for(int k = 0; k < TransportImgs.uploading.size(); k++)
            {
                TransportImgsInfo info = TransportImgs.uploading.get(k);
                if(info.taskId != taskId) continue;
                info.state = 4096;
                info.progress = 0;
                TransportImgs.failedUploads.add(info);
                TransportImgs.uploading.remove(k);
                k--;
            }
            this.transportImgs.dispatchState(4096);

        }
        else if(i == 1048576)
        {
            // A task failure fails every item in the downloading list, whatever its task id, and
            // resets its progress.
            for(int k = 0; k < TransportImgs.downloading.size(); k++)
            {
                TransportImgs.downloading.get(k).state = 1048576;
                TransportImgs.downloading.get(k).progress = 0;
            }
            TransportImgs.failedDownloads.addAll(TransportImgs.downloading);
            TransportImgs.downloading.clear();
            this.transportImgs.dispatchState(1048576);
        }
    }


    public void onUploadDone(int i,int task_id,String pathOrState,String tag, String shareId, int sdkIndex)
    {
        // Codes 2048 and 524288 move only the matching item to its failed list.
        if(i == 2048)
        {
            TransportImgsInfo info = TransportImgs.findInfo(i, task_id, sdkIndex, -1);
            if(info != null)
            {
                info.progress = 0;
                TransportImgs.uploading.remove(info);
                TransportImgs.failedUploads.add(info);
            }
            this.transportImgs.dispatchState(2048);
        }
        else if(i == 524288)
        {
            TransportImgsInfo info = TransportImgs.findInfo(i,task_id,sdkIndex,-1);
            if(info != null)
            {
                info.progress = 0;
                TransportImgs.downloading.remove(info);
                TransportImgs.failedDownloads.add(info);
            }
            this.transportImgs.dispatchState(524288);

        }
    }

    public void onDownloadDone(int i, int task_id,String pathOrState,String tag, String shareId, int sdkIndex)
    {
        if(i == 1024)
        {
            // Income is added for every 1024 event, even when no matching item is found.
            UserIntegralManager.getInstance(this.transportImgs.context).addIntegral(UserIntegralManager.IncomeActionId.ImportPhotoToCloudAlbum);
            TransportImgsInfo info = TransportImgs.findInfo(i,task_id,sdkIndex,-1);
            if(info != null)
            {
                // Removing the item before dispatching lets the success tip appear once the
                // uploading list is empty.
                TransportImgs.uploading.remove(info);
            }
            this.transportImgs.dispatchState(1024);

        }
        else if( i == 262144)
        {
            TransportImgsInfo info = TransportImgs.findInfo(i, task_id, sdkIndex, -1);
            if( info != null)
            {
                TransportImgs.downloading.remove(info);
            }
            // The tag is scanned as a file path only when it is non-empty and a context has been
            // stored.
            if(tag != null && tag.length() > 0)
            {
                if(this.transportImgs.context != null)
                {
                    Utils.scanFile(this.transportImgs.context, tag);
                }
            }
            this.transportImgs.dispatchState(262144);

        }
    }



}
