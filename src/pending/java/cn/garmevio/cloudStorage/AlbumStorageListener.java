package cn.garmevio.cloudStorage;

import android.util.Log;

import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.storage.CloudListener;
import cn.garmevio.userinfo.UserIntegralManager;
import cn.garmevio.userinfo.UserIntegralManager$IncomeActionId;
import cn.garmevio.jane.util.Utils;

import java.util.ArrayList;

class AlbumStorageListener implements CloudListener {

    CloudAlbumPage page;
    private ArrayList<UploadInfo> uploadList;

    @Override
    public void onProgress(int id, int acId, int cid, int progress) {
        Log.i("cloudlog",
                "----OnProgress---m_acId:" + page.acId + ", type:" + id + ", acid:" + acId + ", id:" + cid
                        + ", progress:" + progress);
        if (page.acId != acId || id == 512 || id != 131072) {}
    }

    @Override
    public void onFail(int id, int acId, String url) {
        Log.i("cloudlog", "----OnFail---m_acId:" + page.acId + ", type:" + id + ", acid:" + acId);
        // Events from other tasks are ignored by comparing acId; type 4096 fails the whole batch.
        if (page.acId == acId && id == 4096) {
            if (page.paths != null) {
                // Every path of the last upload is listed, and url is used as the save path.
                for (int i = 0; i < page.paths.length; i++) {
                    UploadInfo info = new UploadInfo();
                    info.path = page.paths[i];
                    page.uploadInfos.add(info);
                }
                page.showUploadFailDialog(page.uploadInfos, url);
            }
        }
    }

    @Override
    public void onFail(int id, int acId, String curl, String surl, String remoteurl, int cid) {
        Log.i("cloudlog",
                "----OnFail---m_acId:" + page.acId + ", type:" + id + ", acid:" + acId + ", id:" + cid + ", path:"
                        + surl + ", url:" + remoteurl);
        if (page.acId == acId) {
            // Type 2048 is one failed file; it is added to uploadInfos, which uploadImages must
            // have created.
            if (id == 2048) {
                UploadInfo info = new UploadInfo();
                info.id = cid;
                info.path = surl;
                page.uploadInfos.add(info);

                if (page.cloudTask != null) {
                    page.cloudTask.addFail();
                    // The fail dialog shows only once the task is finished and the user did not
                    // cancel.
                    if (page.cloudTask.isFinished() && !page.cancelled) {
                        page.showUploadFailDialog(page.uploadInfos, curl);
                    }
                }
            } else if (id == 524288) {
                if (page.cloudTask != null) {
                    page.cloudTask.addFail();
                    if (page.cloudTask.isFinished() && !page.cancelled) {
                    }
                }
            }
        }
    }

    @Override
    public void onComplete(int id, int acId, String curl, String surl, String remoteurl, int cid) {
        Log.i("cloudlog",
                "----OnComplete---m_acId:" + page.acId + ", type:" + id + ", acid:" + acId + ", id:" + cid + ", path:"
                        + surl + ", url:" + remoteurl);
        if (page.acId == acId) {
            // Type 1024 is one uploaded file; progress follows the finished count.
            if (id == 1024) {
                if (page.cloudTask != null) {
                    page.cloudTask.addSuccess(surl, remoteurl);
                    UploadInfo info = new UploadInfo();
                    info.path = surl;
                    info.url = remoteurl;
                    uploadList.add(info);
                    if (page.progressDialog != null) {
                        page.progressDialog.setProgress(page.cloudTask.getFinishedCount());
                        // After the last file, unless cancelled, the integral is added, the dialog
                        // closed and the web view reloaded.
                        if (page.cloudTask.isFinished() && !page.cancelled) {
                            UserIntegralManager.getInstance(page.getContext())
                                    .addIntegral(UserIntegralManager$IncomeActionId.ImportPhotoToCloudAlbum);
                            if (page.integralCallback != null) {
                                UserIntegralManager.getInstance(page.getContext()).setAddIntegralCallBack(page.integralCallback);
                            }
                            // 关闭progressdialog
                            MainActivity.instance.closeOverlay(page.progressDialog);

                            if (uploadList != null && uploadList.size() > 0) {
                                String[] url_list = new String[uploadList.size()];
                                String[] path_list = new String[uploadList.size()];
                                for (int i = 0; i < uploadList.size(); i++) {
                                    UploadInfo tmpInfo = uploadList.get(i);
                                    if (tmpInfo != null) {
                                        url_list[i] = tmpInfo.url;
                                        path_list[i] = tmpInfo.path;
                                    }
                                }
                                // Cleared so the next batch starts with an empty list.
                                uploadList.clear();

                            }

                            page.reloadWebView();
                        }
                    }
                }
            } else if (id == 262144) {
                if (surl != null && surl.length() > 0) {
                    Utils.scanFile(page.getContext(), surl);
                }

                if (page.cloudTask != null) {
                    page.cloudTask.addSuccess(surl, remoteurl);
                    if (page.progressDialog != null) {
                        page.progressDialog.setProgress(page.cloudTask.getFinishedCount());
                        // Finishing does not check cancelled, so the success toast shows whenever
                        // the count completes.
                        if (page.cloudTask.isFinished()) {
                            MainActivity.instance.closeOverlay(page.progressDialog);
                            ToastUtils.showToast(page.getContext(), "下载成功");
                            page.cancelAllDownloads();
                        }
                    }
                }
            }
        }
    }

    {
        // Created up front so the first completed upload can be added without a null check.
        uploadList = new ArrayList<>();
    }
}
