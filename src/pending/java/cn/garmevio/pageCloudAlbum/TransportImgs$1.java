package cn.garmevio.pageCloudAlbum;

import cn.garmevio.cloudAlbum.TransportImgsInfo;
import cn.garmevio.storage.CloudListener;
import cn.garmevio.userinfo.UserIntegralManager;
import cn.garmevio.userinfo.UserIntegralManager$IncomeActionId;
import cn.garmevio.jane.util.Utils;

/**
 * Storage events for TransportImgs. Each handler updates the shared lists before dispatching, so
 * the tips count the remaining items.
 */
class TransportImgs$1 implements CloudListener
{
    final TransportImgs transportImgs;
    
    TransportImgs$1(TransportImgs imgs)
    {
        this.transportImgs = imgs;

    }

    @Override
    public void onUploadStart(int i, int task_id, int sdkIndex, int progress)
    {
        TransportImgsInfo info = TransportImgs.findInfo(i,task_id,sdkIndex,progress);
        if(info != null)
        {
            info.notifyChanged();
        }
    }

    @Override
    public void onTaskFailed(int i, int taskId, String message)
    {
        // A task failure fails every item in the uploading list, whatever its task id, and resets
        // its progress.
        if(i == 4096)
        {
            for(int k = 0; k < TransportImgs.uploading.size(); k++)
            {
                TransportImgs.uploading.get(k).state = 4096;
                TransportImgs.uploading.get(k).progress = 0;
            }
            TransportImgs.failedUploads.addAll(TransportImgs.uploading);
            TransportImgs.uploading.clear();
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


    @Override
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

    @Override
    public void onDownloadDone(int i, int task_id,String pathOrState,String tag, String shareId, int sdkIndex)
    {
        if(i == 1024)
        {
            // Income is added for every 1024 event, even when no matching item is found.
            UserIntegralManager.getInstance(this.transportImgs.context).addIntegral(UserIntegralManager$IncomeActionId.ImportPhotoToCloudAlbum);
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
