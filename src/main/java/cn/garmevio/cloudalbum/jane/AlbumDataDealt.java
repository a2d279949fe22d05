/*
 * Wraps each cloud album call from AlbumRequest in the same sequence: build a ProgressDialog,
 * usually show it and after 5 seconds let the back key cancel it, check the network and then the
 * user id and token, and only then start the asynchronous request. Each request's callback
 * receives the raw result, casts it to the expected response type and dispatches on its mCode to
 * one of the three AlbumDataCallBack methods, dismissing the dialog first. Early failures show a
 * toast and return without touching the callback, so a caller learns of them only through that
 * toast. The class keeps no state, and each call creates and owns its own dialog.
 */
package cn.garmevio.cloudalbum.jane;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import cn.garmevio.api.jane.storage.AlbumRequest;
import cn.garmevio.api.jane.storage.entity.FolderInfos;
import cn.garmevio.api.jane.storage.entity.PhotoInfos;
import cn.garmevio.api.jane.storage.entity.VolumeInfo;
import cn.garmevio.api.jane.v1.AlbumDataCallBack;
import cn.garmevio.api.jane.v1.BaseResponseInfo;
import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.jane.common.util.JaneStringUtils;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.R;
import cn.garmevio.jane.util.ToastUtils;

/**
 * Every method is static and the class has no fields, so callers use it without an instance;
 * configureDialog is the one protected helper, and the public methods differ only in which
 * AlbumRequest call they make and which response type they expect.
 */
public class AlbumDataDealt {
    /**
     * 处理网络请求加载时显示的弹窗
     * @param dialog 弹窗
     * @param msg 弹窗显示的内容
     */
    protected static ProgressDialog configureDialog(ProgressDialog dialog, String msg) {
        // Both branches leave the dialog non-cancelable, by the back key and by a touch outside
        // alike; a null msg only skips setMessage. The same dialog is returned so the caller can
        // chain show(), as each method below does.
        if (msg != null) {
            dialog.setMessage(msg);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }else{
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
        return dialog;
    }

    /**
     * 获取文件夹信息(结合获取数据回调函数)
     * @param context
     * @param userId
     * @param token
     * @param handler
     * @param showDialog
     * @param back 获取数据回调函数
     */
    public static void getFolderInfos(final Context context, String userId, String token, final Handler handler, boolean showDialog, final AlbumDataCallBack<FolderInfos> back){
        // The dialog is created even when showDialog is false, so the dismiss calls on every later
        // path can run without checking the flag; in that case it is simply never shown.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        if (showDialog){
            // getString resolves the loading text from resources, and because configureDialog
            // returns the same instance the dialog can be shown in one expression.
            configureDialog(progressDialog, JaneStringUtils.getString(context, R.string.loading)).show();
            // Posted on the caller's Handler: after 5000 ms the back key may cancel the dialog,
            // while a touch outside still does nothing. The Runnable is not removed when the
            // request ends, so it may also run on an already dismissed dialog, where it only
            // changes the flag.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setCancelable(true);
                }
            }, 5000);//5秒后允许取消加载窗口
        }
        // Network availability is checked before the credentials, so with no network and a null
        // token the user sees only the no-network toast. Both early exits return before any
        // request is sent and never call back.
        if (!NetWorkUtils.isNetworkAvailable(context)){//若没有网络
            ToastUtils.showToast(context, JaneStringUtils.getString(context, R.string.albumdatadealt_no_network));
            if (progressDialog != null){
                progressDialog.dismiss();
            }
            return;
        }
        // Either value being null or empty stops the call here; for example userId "42" with a
        // null token fails on the token == null test before isEmpty() is reached, which the
        // short-circuit order requires to avoid a NullPointerException.
        if (userId == null || userId.isEmpty() || token == null || token.isEmpty()){
            ToastUtils.showToast(context, JaneStringUtils.getString(context, R.string.network_permission_failed_try_again));
            if (progressDialog != null){
                progressDialog.dismiss();
            }
            return;
        }
        // The callback gets an untyped Object; the cast below relies on getFolderListAsync
        // delivering a FolderInfos or null, and any other type would throw ClassCastException
        // inside the callback.
        AlbumRequest.getFolderListAsync(userId, token, handler, new RequestCallback() {
            @Override
            public void callback(Object o) {
                FolderInfos folderInfos = (FolderInfos) o;
                // A null result counts as a failed request and falls to the last else branch,
                // which is the only path that blames the network.
                if (folderInfos != null) {
                    // Code mapping: 0 means success; 205 or 216 calls onStart; 215 calls
                    // onFinish and shows a server-error toast; any other code calls onFinish with
                    // no toast.
                    if (folderInfos.mCode == 0) {
                        // Success also requires a non-null mFolderInfos list before onData is
                        // called.
                        if (folderInfos.mFolderInfos != null && back != null) {//获取文件夹信息成功
                            // The dialog is dismissed before the callback runs, so code in onData
                            // does not find the loading dialog still on screen.
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            back.onData(folderInfos);
                        }else if (back != null) {
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            // Reached when mCode is 0 but mFolderInfos is null: the caller gets
                            // onFinish instead of onData, with no toast, so it cannot tell this
                            // apart from an unknown error code.
                            back.onFinish();
                        }
                    }else if (folderInfos.mCode == 205 ||
                            folderInfos.mCode == 216) {
                        // For example mCode 216 dismisses the dialog and calls onStart; no toast
                        // is shown on this path, so any message to the user is up to the callback.
                        if (back != null) {
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            back.onStart();
                        }
                    }else if (folderInfos.mCode == 215){//服务器错误
                        if (back != null) {
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            back.onFinish();
                        }
                        // onFinish runs before this toast, and the toast appears even when back is
                        // null.
                        ToastUtils.showToast(context, JaneStringUtils.getString(context, R.string.network_failed_server_error));
                    }else{//其它错误码
                        // For example mCode 3 dismisses the dialog and calls onFinish silently,
                        // the same outcome as the empty-list success case above.
                        if (back != null) {
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            back.onFinish();
                        }
                    }
                }else{//请求失败
                    // With no result object at all, onFinish runs and then a toast asks the user
                    // to check the network; unlike the early no-network exit, this toast appears
                    // after the request was actually sent.
                    if (back != null) {
                        if (progressDialog != null){
                            progressDialog.dismiss();
                        }
                        back.onFinish();
                    }
                    ToastUtils.showToast(context, JaneStringUtils.getString(context, R.string.network_request_failed_check_network));
                }
            }
        });
    }

    /**
     * 发送相册请求：int + 3个String参数(结合获取数据回调函数)
     * @param context
     * @param userId
     * @param token
     * @param sourceFolderId
     * @param requestCode
     * @param targetFolderId
     * @param sourecFolderPassword
     * @param targetFolderPassword
     * @param handler
     * @param back
     */
    public static void sendAlbumRequestWithIntAndThreeStrings(final Context context, String userId, String token, String sourceFolderId,
                                                              int requestCode, String targetFolderId, String sourecFolderPassword, String targetFolderPassword,
                                                              final Handler handler, final AlbumDataCallBack<BaseResponseInfo> back){
        // Unlike getFolderInfos there is no showDialog flag here, so the loading dialog is shown
        // on every call, including calls that fail the checks just below.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        configureDialog(progressDialog, JaneStringUtils.getString(context, R.string.loading)).show();
        // Same 5000 ms delay as the list request: the first five seconds of a slow request cannot
        // be cancelled by the user.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.setCancelable(true);
            }
        }, 5000);//5秒后允许取消加载窗口
        // These two early exits show a toast and return before updateFolderAsync, so back is not
        // called for them.
        if (!NetWorkUtils.isNetworkAvailable(context)){//若没有网络
            ToastUtils.showToast(context, JaneStringUtils.getString(context, R.string.albumdatadealt_no_network));
            if (progressDialog != null){
                progressDialog.dismiss();
            }
            return;
        }
        if (userId == null || userId.isEmpty() || token == null || token.isEmpty()){
            ToastUtils.showToast(context, JaneStringUtils.getString(context, R.string.network_permission_failed_try_again));
            if (progressDialog != null){
                progressDialog.dismiss();
            }
            return;
        }
        // Arguments are reordered on the way down: this method takes requestCode before
        // targetFolderId, but updateFolderAsync receives targetFolderId first and requestCode
        // after it, then both passwords. Keep both orders in mind when changing either signature.
        AlbumRequest.updateFolderAsync(userId, token, sourceFolderId, targetFolderId, requestCode, sourecFolderPassword, targetFolderPassword, handler, new RequestCallback() {
            @Override
            public void callback(Object o) {
                // Same cast rule as the list request: a BaseResponseInfo or null is expected from
                // updateFolderAsync.
                BaseResponseInfo baseResponseInfo = (BaseResponseInfo) o;
                if (baseResponseInfo != null) {
                    // Success here needs only mCode 0; the response carries no list to check, so
                    // with a non-null back it goes straight to onData with the whole
                    // BaseResponseInfo.
                    if (baseResponseInfo.mCode == 0) {
                        if (back != null) {//发送请求成功
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            back.onData(baseResponseInfo);
                        }
                    }else if (baseResponseInfo.mCode == 205 ||
                            baseResponseInfo.mCode == 216) {
                        // Codes 205 and 216 share one branch and both end in onStart, never in
                        // onFinish.
                        if (back != null) {
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            back.onStart();
                        }
                    }else if (baseResponseInfo.mCode == 215){//服务器错误
                        if (back != null) {
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            back.onFinish();
                        }
                        // As in the list request, onFinish runs first and the server-error toast
                        // follows, whether or not back was given.
                        ToastUtils.showToast(context, JaneStringUtils.getString(context, R.string.network_failed_server_error));
                    }else{//其它错误码
                        if (back != null) {
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            // Any code not listed above, for example 1 or 500, ends here in a
                            // silent onFinish.
                            back.onFinish();
                        }
                    }
                }else{//请求失败
                    if (back != null) {
                        if (progressDialog != null){
                            progressDialog.dismiss();
                        }
                        back.onFinish();
                    }
                    // The network-check toast is reserved for a null result; a non-null result
                    // with a bad code never shows it.
                    ToastUtils.showToast(context, JaneStringUtils.getString(context, R.string.network_request_failed_check_network));
                }
            }
        });
    }

    /**
     * 获取照片空间信息(结合获取数据回调函数)
     * @param context
     * @param userId
     * @param token
     * @param folderId
     * @param handler
     * @param back
     */
    public static void getVolumeInfo(final Context context, String userId, String token, String folderId, final Handler handler, final AlbumDataCallBack<VolumeInfo> back){
        // The dialog is always shown for this request, as for the update request.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        configureDialog(progressDialog, JaneStringUtils.getString(context, R.string.loading)).show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.setCancelable(true);
            }
        }, 5000);//5秒后允许取消加载窗口
        if (!NetWorkUtils.isNetworkAvailable(context)){//若没有网络
            ToastUtils.showToast(context, JaneStringUtils.getString(context, R.string.albumdatadealt_no_network));
            if (progressDialog != null){
                progressDialog.dismiss();
            }
            return;
        }
        if (userId == null || userId.isEmpty() || token == null || token.isEmpty()){
            ToastUtils.showToast(context, JaneStringUtils.getString(context, R.string.network_permission_failed_try_again));
            if (progressDialog != null){
                progressDialog.dismiss();
            }
            return;
        }
        // folderId is passed through unchecked; only userId and token are validated above, so a
        // null or empty folderId still reaches getVolumeInfoAsync.
        AlbumRequest.getVolumeInfoAsync(userId, token, folderId, handler, new RequestCallback() {
            @Override
            public void callback(Object o) {
                // The cast expects a VolumeInfo or null; any other type would throw
                // ClassCastException.
                VolumeInfo volumeInfo = (VolumeInfo) o;
                if (volumeInfo != null){
                    // The same code mapping applies: 0 success, 205/216 auth failure, 215 server
                    // error with toast, any other code a silent onFinish.
                    if (volumeInfo.mCode == 0) {
                        // Unlike the two list requests, success does not depend on any field
                        // inside VolumeInfo; mCode 0 alone leads to onData.
                        if (back != null) {//获取照片空间信息成功
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            back.onData(volumeInfo);
                        }
                    }else if (volumeInfo.mCode == 205 ||
                            volumeInfo.mCode == 216){
                        if (back != null) {
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            // onStart is the only outcome for 205 and 216, as in every request of
                            // this class.
                            back.onStart();
                        }
                    }else if (volumeInfo.mCode == 215){//服务器错误
                        if (back != null) {
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            back.onFinish();
                        }
                        // Shown after onFinish, even when back is null.
                        ToastUtils.showToast(context, JaneStringUtils.getString(context, R.string.network_failed_server_error));
                    }else{//其它错误码
                        if (back != null) {
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            // For an unlisted code such as 7 the caller receives onFinish and the
                            // user sees nothing.
                            back.onFinish();
                        }
                    }
                }else{//请求失败
                    if (back != null) {
                        if (progressDialog != null){
                            progressDialog.dismiss();
                        }
                        back.onFinish();
                    }
                    // Shown after onFinish when the result is null, so a callback that itself
                    // shows a message will be followed by this toast.
                    ToastUtils.showToast(context, JaneStringUtils.getString(context, R.string.network_request_failed_check_network));
                }
            }
        });
    }

    /**
     * 发送相册请求：int + 2个String参数(结合获取数据回调函数)
     * @param context
     * @param userId
     * @param token
     * @param sourceFolderId
     * @param requestCode
     * @param targetFolderId
     * @param sourecFolderPassword
     * @param handler
     * @param back
     */
    public static void sendAlbumRequestWithIntAndTwoStrings(final Context context, String userId, String token, String sourceFolderId,
                                                            int requestCode, String targetFolderId, String sourecFolderPassword,
                                                            final Handler handler, final AlbumDataCallBack<BaseResponseInfo> back){
        // Always-shown dialog, with the same 5-second rule for cancelling.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        configureDialog(progressDialog, JaneStringUtils.getString(context, R.string.loading)).show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.setCancelable(true);
            }
        }, 5000);//5秒后允许取消加载窗口
        if (!NetWorkUtils.isNetworkAvailable(context)){//若没有网络
            ToastUtils.showToast(context, JaneStringUtils.getString(context, R.string.albumdatadealt_no_network));
            if (progressDialog != null){
                progressDialog.dismiss();
            }
            return;
        }
        // The credential check uses the same order and message as the other requests; an empty
        // userId with a valid token still stops here.
        if (userId == null || userId.isEmpty() || token == null || token.isEmpty()){
            ToastUtils.showToast(context, JaneStringUtils.getString(context, R.string.network_permission_failed_try_again));
            if (progressDialog != null){
                progressDialog.dismiss();
            }
            return;
        }
        // Here the argument order matches this method's own parameters: sourceFolderId,
        // requestCode, targetFolderId, then the single password, unlike the reordered call in the
        // three-string request.
        AlbumRequest.createFolderWithCategoryAsync(userId, token, sourceFolderId, requestCode, targetFolderId, sourecFolderPassword, handler, new RequestCallback() {
            @Override
            public void callback(Object o) {
                // The cast expects a BaseResponseInfo or null from createFolderWithCategoryAsync.
                BaseResponseInfo baseResponseInfo = (BaseResponseInfo) o;
                if (baseResponseInfo != null) {
                    // mCode 0 alone is success; no field of the response is inspected before
                    // onData.
                    if (baseResponseInfo.mCode == 0) {
                        if (back != null) {//发送请求成功
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            back.onData(baseResponseInfo);
                        }
                    }else if (baseResponseInfo.mCode == 205 ||
                            baseResponseInfo.mCode == 216) {
                        if (back != null) {
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            back.onStart();
                        }
                    }else if (baseResponseInfo.mCode == 215){//服务器错误
                        if (back != null) {
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            back.onFinish();
                        }
                        // Shown even with a null back, after the dialog was left as is in that
                        // case.
                        ToastUtils.showToast(context, JaneStringUtils.getString(context, R.string.network_failed_server_error));
                    }else{//其它错误码
                        if (back != null) {
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            back.onFinish();
                        }
                    }
                }else{//请求失败
                    if (back != null) {
                        if (progressDialog != null){
                            progressDialog.dismiss();
                        }
                        back.onFinish();
                    }
                    // A null result always ends with this network toast, after onFinish when back
                    // is given.
                    ToastUtils.showToast(context, JaneStringUtils.getString(context, R.string.network_request_failed_check_network));
                }
            }
        });
    }

    /**
     * 发送相册请求：5个String参数(结合获取数据回调函数)
     * @param context
     * @param userId
     * @param token
     * @param folderTitleStr
     * @param isPassword
     * @param folderPassword
     * @param handler
     * @param back
     */
    public static void sendAlbumRequestWithFiveStrings(final Context context, String userId, String token, String folderTitleStr,
                                                       String isPassword, String folderPassword,
                                                       final Handler handler, final AlbumDataCallBack<BaseResponseInfo> back){
        // The loading dialog is shown before any check, so even a request that stops at the
        // network test flashes it briefly.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        configureDialog(progressDialog, JaneStringUtils.getString(context, R.string.loading)).show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.setCancelable(true);
            }
        }, 5000);//5秒后允许取消加载窗口
        if (!NetWorkUtils.isNetworkAvailable(context)){//若没有网络
            ToastUtils.showToast(context, JaneStringUtils.getString(context, R.string.albumdatadealt_no_network));
            if (progressDialog != null){
                progressDialog.dismiss();
            }
            return;
        }
        if (userId == null || userId.isEmpty() || token == null || token.isEmpty()){
            ToastUtils.showToast(context, JaneStringUtils.getString(context, R.string.network_permission_failed_try_again));
            if (progressDialog != null){
                progressDialog.dismiss();
            }
            return;
        }
        // isPassword is a String, not a boolean, and is forwarded unchanged with the title and
        // password to createFolderAsync; none of these three values is checked here.
        AlbumRequest.createFolderAsync(userId, token, folderTitleStr, isPassword, folderPassword, handler, new RequestCallback() {
            @Override
            public void callback(Object o) {
                // The cast expects a BaseResponseInfo or null.
                BaseResponseInfo baseResponseInfo = (BaseResponseInfo) o;
                if (baseResponseInfo != null) {
                    // With mCode 0 and a non-null back, onData receives the whole response object.
                    if (baseResponseInfo.mCode == 0) {
                        if (back != null) {//发送请求成功
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            back.onData(baseResponseInfo);
                        }
                    }else if (baseResponseInfo.mCode == 205 ||
                            baseResponseInfo.mCode == 216) {
                        if (back != null) {
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            back.onStart();
                        }
                    }else if (baseResponseInfo.mCode == 215){//服务器错误
                        if (back != null) {
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            back.onFinish();
                        }
                        // The server-error toast follows onFinish, as in the other requests.
                        ToastUtils.showToast(context, JaneStringUtils.getString(context, R.string.network_failed_server_error));
                    }else{//其它错误码
                        if (back != null) {
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            back.onFinish();
                        }
                    }
                }else{//请求失败
                    if (back != null) {
                        if (progressDialog != null){
                            progressDialog.dismiss();
                        }
                        back.onFinish();
                    }
                    // Null result: onFinish first, then the check-network toast.
                    ToastUtils.showToast(context, JaneStringUtils.getString(context, R.string.network_request_failed_check_network));
                }
            }
        });
    }

    /**
     * 发送相册请求：3个String参数(结合获取数据回调函数)
     * @param context
     * @param userId
     * @param token
     * @param folderId
     * @param handler
     * @param back
     */
    public static void sendAlbumRequestAltFourStrings(final Context context, String userId, String token, String folderId,
                                                      final Handler handler, final AlbumDataCallBack<BaseResponseInfo> back){
        // Always-shown dialog, like the other single-purpose requests.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        configureDialog(progressDialog, JaneStringUtils.getString(context, R.string.loading)).show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.setCancelable(true);
            }
        }, 5000);//5秒后允许取消加载窗口
        if (!NetWorkUtils.isNetworkAvailable(context)){//若没有网络
            ToastUtils.showToast(context, JaneStringUtils.getString(context, R.string.albumdatadealt_no_network));
            if (progressDialog != null){
                progressDialog.dismiss();
            }
            return;
        }
        if (userId == null || userId.isEmpty() || token == null || token.isEmpty()){
            ToastUtils.showToast(context, JaneStringUtils.getString(context, R.string.network_permission_failed_try_again));
            if (progressDialog != null){
                progressDialog.dismiss();
            }
            return;
        }
        // Only folderId is forwarded beyond the credentials, unchecked, to deleteFolderAsync.
        AlbumRequest.deleteFolderAsync( userId,  token,  folderId,  handler, new RequestCallback() {
            @Override
            public void callback(Object o) {
                // The cast expects a BaseResponseInfo or null.
                BaseResponseInfo baseResponseInfo = (BaseResponseInfo) o;
                if (baseResponseInfo != null) {
                    // mCode 0 leads to onData with no further check of the response.
                    if (baseResponseInfo.mCode == 0) {
                        if (back != null) {//发送请求成功
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            back.onData(baseResponseInfo);
                        }
                    }else if (baseResponseInfo.mCode == 205 ||
                            baseResponseInfo.mCode == 216) {
                        if (back != null) {
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            back.onStart();
                        }
                    }else if (baseResponseInfo.mCode == 215){//服务器错误
                        if (back != null) {
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            back.onFinish();
                        }
                        // This toast is shown regardless of back, after onFinish when back is
                        // given.
                        ToastUtils.showToast(context, JaneStringUtils.getString(context, R.string.network_failed_server_error));
                    }else{//其它错误码
                        if (back != null) {
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            back.onFinish();
                        }
                    }
                }else{//请求失败
                    if (back != null) {
                        if (progressDialog != null){
                            progressDialog.dismiss();
                        }
                        back.onFinish();
                    }
                    // The same network toast as every other request, shown only for a null result.
                    ToastUtils.showToast(context, JaneStringUtils.getString(context, R.string.network_request_failed_check_network));
                }
            }
        });
    }

    /**
     * 获取相册信息(结合获取数据回调函数)
     * @param context
     * @param userId
     * @param token
     * @param folderId
     * @param page
     * @param count
     * @param handler
     * @param showDialog
     * @param back
     */
    public static void getPhotoInfos(final Context context, String userId, String token, String folderId, int page, int count,
                                     final Handler handler, boolean showDialog, final AlbumDataCallBack<PhotoInfos> back) {
        // As in getFolderInfos, showDialog false builds the dialog without showing it, so paging
        // loads can run silently while the dismiss calls below stay unchanged.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        if (showDialog){
            configureDialog(progressDialog, JaneStringUtils.getString(context, R.string.loading)).show();
            // The cancel delay is only scheduled when the dialog is shown; with showDialog false
            // nothing is posted to the Handler.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setCancelable(true);
                }
            }, 5000);//5秒后允许取消加载窗口
        }
        if (!NetWorkUtils.isNetworkAvailable(context)){//若没有网络
            ToastUtils.showToast(context, JaneStringUtils.getString(context, R.string.albumdatadealt_no_network));
            if (progressDialog != null){
                progressDialog.dismiss();
            }
            return;
        }
        if (userId == null || userId.isEmpty() || token == null || token.isEmpty()){
            ToastUtils.showToast(context, JaneStringUtils.getString(context, R.string.network_permission_failed_try_again));
            if (progressDialog != null){
                progressDialog.dismiss();
            }
            return;
        }
        // page and count are forwarded as given with no range check, so for example page 0 or a
        // negative count reaches getPhotoListAsync unchanged.
        AlbumRequest.getPhotoListAsync(userId, token, folderId, page, count, handler, new RequestCallback() {
            @Override
            public void callback(Object o) {
                // The cast expects a PhotoInfos or null; any other type would throw
                // ClassCastException.
                PhotoInfos photoInfos = (PhotoInfos) o;
                if (photoInfos != null) {
                    if (photoInfos.mCode == 0) {
                        // Success also requires a non-null photoInfos list before onData is
                        // called.
                        if (photoInfos.photoInfos != null && back != null) {//获取照片文件夹内部信息成功
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            back.onData(photoInfos);
                        }else if (back != null) {
                            // mCode 0 with a null photoInfos list ends in onFinish, so a caller
                            // cannot tell it apart from an unknown error code.
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            back.onFinish();
                        }
                    }else if (photoInfos.mCode == 205 ||
                            photoInfos.mCode == 216) {
                        if (back != null) {
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            // For 205 or 216 the caller gets onStart and no toast is shown.
                            back.onStart();
                        }
                    }else if (photoInfos.mCode == 215){//服务器错误
                        if (back != null) {
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            back.onFinish();
                        }
                        // Server error: onFinish first, then the toast, shown even when back is
                        // null.
                        ToastUtils.showToast(context, JaneStringUtils.getString(context, R.string.network_failed_server_error));
                    }else{//其它错误码
                        if (back != null) {
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            back.onFinish();
                        }
                    }
                }else{//请求失败
                    if (back != null) {
                        if (progressDialog != null){
                            progressDialog.dismiss();
                        }
                        back.onFinish();
                    }
                    // Null result: onFinish first, then the check-network toast.
                    ToastUtils.showToast(context, JaneStringUtils.getString(context, R.string.network_request_failed_check_network));
                }
            }
        });
    }

    /**
     * 发送相册请求：4个String参数(结合获取数据回调函数)
     * @param context
     * @param userId
     * @param token
     * @param folderId
     * @param albumIds
     * @param handler
     * @param back
     */
    public static void sendAlbumRequestWithFourStrings(final Context context, String userId, String token, String folderId, String albumIds,
                                                       final Handler handler, final AlbumDataCallBack<BaseResponseInfo> back){
        // Always-shown dialog, with cancelling allowed after 5000 ms.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        configureDialog(progressDialog, JaneStringUtils.getString(context, R.string.loading)).show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.setCancelable(true);
            }
        }, 5000);//5秒后允许取消加载窗口
        if (!NetWorkUtils.isNetworkAvailable(context)){//若没有网络
            ToastUtils.showToast(context, JaneStringUtils.getString(context, R.string.albumdatadealt_no_network));
            if (progressDialog != null){
                progressDialog.dismiss();
            }
            return;
        }
        if (userId == null || userId.isEmpty() || token == null || token.isEmpty()){
            ToastUtils.showToast(context, JaneStringUtils.getString(context, R.string.network_permission_failed_try_again));
            if (progressDialog != null){
                progressDialog.dismiss();
            }
            return;
        }
        // albumIds is a single String handed to addPhotosToFolderAsync as it is; this method does
        // not split, count or check it.
        AlbumRequest.addPhotosToFolderAsync(userId, token, folderId, albumIds, handler, new RequestCallback() {
            @Override
            public void callback(Object o) {
                // The cast expects a BaseResponseInfo or null.
                BaseResponseInfo baseResponseInfo = (BaseResponseInfo) o;
                if (baseResponseInfo != null) {
                    // With mCode 0, onData gets the whole response; nothing in it is checked.
                    if (baseResponseInfo.mCode == 0) {
                        if (back != null) {//发送请求成功
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            back.onData(baseResponseInfo);
                        }
                    }else if (baseResponseInfo.mCode == 205 ||
                            baseResponseInfo.mCode == 216) {
                        if (back != null) {
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            back.onStart();
                        }
                    }else if (baseResponseInfo.mCode == 215){//服务器错误
                        if (back != null) {
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            back.onFinish();
                        }
                        // Shown after onFinish, even when back is null.
                        ToastUtils.showToast(context, JaneStringUtils.getString(context, R.string.network_failed_server_error));
                    }else{//其它错误码
                        if (back != null) {
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            back.onFinish();
                        }
                    }
                }else{//请求失败
                    if (back != null) {
                        if (progressDialog != null){
                            progressDialog.dismiss();
                        }
                        back.onFinish();
                    }
                    // Null result: onFinish first, then the check-network toast.
                    ToastUtils.showToast(context, JaneStringUtils.getString(context, R.string.network_request_failed_check_network));
                }
            }
        });
    }

    /**
     * 发送相册请求：另一组5个String参数(结合获取数据回调函数)
     * @param context
     * @param userId
     * @param token
     * @param sourceFolderId
     * @param targetFolderId
     * @param sourecFolderPassword
     * @param handler
     * @param back
     */
    public static void sendAlbumRequestAltFiveStrings(final Context context, String userId, String token, String sourceFolderId, String targetFolderId,
                                                      String sourecFolderPassword, final Handler handler, final AlbumDataCallBack<BaseResponseInfo> back){
        // Always-shown dialog, with cancelling allowed after 5000 ms.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        configureDialog(progressDialog, JaneStringUtils.getString(context, R.string.loading)).show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.setCancelable(true);
            }
        }, 5000);//5秒后允许取消加载窗口
        if (!NetWorkUtils.isNetworkAvailable(context)){//若没有网络
            ToastUtils.showToast(context, JaneStringUtils.getString(context, R.string.albumdatadealt_no_network));
            if (progressDialog != null){
                progressDialog.dismiss();
            }
            return;
        }
        if (userId == null || userId.isEmpty() || token == null || token.isEmpty()){
            ToastUtils.showToast(context, JaneStringUtils.getString(context, R.string.network_permission_failed_try_again));
            if (progressDialog != null){
                progressDialog.dismiss();
            }
            return;
        }
        // Only the source folder's password is forwarded to movePhotosAsync; there is no target
        // password parameter, unlike the three-string update request.
        AlbumRequest.movePhotosAsync(userId, token, sourceFolderId, targetFolderId, sourecFolderPassword, handler, new RequestCallback() {
            @Override
            public void callback(Object o) {
                // The cast expects a BaseResponseInfo or null.
                BaseResponseInfo baseResponseInfo = (BaseResponseInfo) o;
                if (baseResponseInfo != null) {
                    // mCode 0 alone is success and leads to onData.
                    if (baseResponseInfo.mCode == 0) {
                        if (back != null) {//发送请求成功
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            back.onData(baseResponseInfo);
                        }
                    }else if (baseResponseInfo.mCode == 205 ||
                            baseResponseInfo.mCode == 216) {
                        if (back != null) {
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            back.onStart();
                        }
                    }else if (baseResponseInfo.mCode == 215){//服务器错误
                        if (back != null) {
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            back.onFinish();
                        }
                        // Shown after onFinish, even when back is null.
                        ToastUtils.showToast(context, JaneStringUtils.getString(context, R.string.network_failed_server_error));
                    }else{//其它错误码
                        if (back != null) {
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            back.onFinish();
                        }
                    }
                }else{//请求失败
                    if (back != null) {
                        if (progressDialog != null){
                            progressDialog.dismiss();
                        }
                        back.onFinish();
                    }
                    // Null result: onFinish first, then the check-network toast.
                    ToastUtils.showToast(context, JaneStringUtils.getString(context, R.string.network_request_failed_check_network));
                }
            }
        });
    }
}
