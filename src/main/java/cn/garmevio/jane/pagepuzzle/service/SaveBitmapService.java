/*
 * Renders a saved puzzle description into a JPEG inside a bound service and tells the binding
 * client where the image went. onBind takes a callback binder from the intent. The AIDL save
 * method reads the JSON written by PuzzleDataUtils.saveInfoToFile, renders it, and notifyClient
 * sends the output path back through that callback. Layout mode 16388 with templates stacks every
 * template vertically into one tall image through ProcessorV2's create, add, save and destroy
 * calls. Any other mode renders only the first template and writes it with saveJpg.
 */
package cn.garmevio.jane.pagepuzzle.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.imagecore.ProcessorV2;
import cn.garmevio.imagecore.ImageUtils2Java;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.pagepuzzle.save.PuzzleSaveInfo;
import cn.garmevio.jane.pagepuzzle.save.SaveTemplateInfo;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.puzzle.label.DrawLabelHelper;

import com.google.gson.Gson;

import java.io.File;
import java.util.List;

public class SaveBitmapService extends Service {

    /**
     * Set from the bind intent and cleared on unbind; while it is null, finished saves are not
     * reported.
     */
    private SaveBitmapClient client;
    private SaveBitmapBinder binder;

    @Override
    public void onCreate() {
        super.onCreate();
        // One binder instance is created per service and handed to every client in onBind.
        binder = new SaveBitmapBinder();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            // The extra must be a Messenger under the key "clientStub"; only its raw binder is
            // used, reinterpreted as the SaveBitmapClient AIDL interface instead of being sent
            // Messages.
            Messenger clientStub = intent.getExtras().getParcelable("clientStub");
            if (clientStub != null) {
                client = SaveBitmapClient.Stub.asInterface(clientStub.getBinder());
            }
        }
        // The binder is returned even without a client stub, so save still renders and writes the
        // file but the path is never reported.
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Ends this service's own process (":save" in the manifest); on a phone the return below
        // never runs. Any state held in that process, such as caches and the label helper
        // singleton, is discarded.
        client = null;
        /**
         * 合成完毕，杀掉进程
         */
        android.os.Process.killProcess(android.os.Process.myPid());
        return super.onUnbind(intent);
    }


    /**
     * Sends the path under "save_path" with the method name "service_call_client"; a
     * RemoteException, such as one from a client process that has died, is printed and not
     * rethrown.
     */
    public void notifyClient(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("save_path", path);
        if (client != null) {
            try {
                client.call("service_call_client", bundle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private class SaveBitmapBinder extends ISaveBitmapServiceAidl.Stub {
        @Override
        public void save(String savePath) throws RemoteException {
            // The output name is fixed before the input is read, as JanePhoto_<current millis>.jpg
            // under the camera directory, and the same path is handed to renderPuzzle and to the
            // writer.
            String path = Utils.getCameraPath() + File.separator + "JanePhoto_" + System.currentTimeMillis() + ".jpg";
            Bitmap bmp = null;
            // A null or missing description file makes the call return without rendering or
            // notifying the client.
            if (savePath != null && FileUtils.isFileExists(savePath)) {
                String puzzleSaveInfoStr = FileUtils.readFile(savePath);
                PuzzleSaveInfo puzzleSaveInfo = new Gson().fromJson(puzzleSaveInfoStr, PuzzleSaveInfo.class);
                if (puzzleSaveInfo != null) {
                    // Only layout mode 16388 with at least one template reaches the stacking
                    // branch; every other mode takes this one and renders template 0 alone.
                    if (puzzleSaveInfo.getLayoutMode() != 16388 || puzzleSaveInfo.getTemplates().size() < 1) {
                        /**
                         * 单模板合成图
                         */
                        puzzleSaveInfo.computeSaveLayout(SaveBitmapService.this);
                        // Layout is computed and the background texture applied before rendering,
                        // and reset runs once the bitmap exists, before it is encoded at JPEG
                        // quality 95.
                        puzzleSaveInfo.applyBgTexture(SaveBitmapService.this);
                        bmp = puzzleSaveInfo.renderPuzzle(path, puzzleSaveInfo.getTemplates().get(0));
                        puzzleSaveInfo.reset();
                        ImageUtils2Java.saveJpg(bmp, 95, path);
                    } else {
                        /**
                         * 多模板拼接合成图
                         */
                        int width = puzzleSaveInfo.getWidth();
                        int totalHeight = 0;
                        final List<SaveTemplateInfo> saveTemplateInfos = puzzleSaveInfo.getTemplates();
                        for (int i = 0; i < saveTemplateInfos.size(); i++) {
                            int cutHeight = (int) (width / saveTemplateInfos.get(i).getScale());
                            Rect rect = new Rect(0, 0, width, cutHeight);
                            totalHeight += rect.height();
                        }

                        // Labels are laid out against the whole stacked canvas, not against any
                        // one slice.
                        DrawLabelHelper.getInstance().initDisplay(getResources(), new Rect(0, 0, width, totalHeight));

                        // The working image must exist before slices are added, and it must be
                        // saved and then destroyed after the last one.
                        ProcessorV2.Step1CreateImage(width, totalHeight, 0);
                        int offset = 0;
                        for (int i = 0; i < saveTemplateInfos.size(); i++) {
                            SaveTemplateInfo saveTemplateInfo = saveTemplateInfos.get(i);
                            int height = (int) (width / saveTemplateInfo.getScale());
                            Rect rect = new Rect(0, 0, width, height);
                            // offset is the sum of the heights of slices already rendered, so the
                            // texture and the template both receive where this slice begins in the
                            // full image.
                            if (puzzleSaveInfo.getBgTexture() != null)
                                puzzleSaveInfo.getBgTexture().setLastHeight(offset);
                            saveTemplateInfo.setLastHeight(offset);
                            if (puzzleSaveInfo.getBgTexture() != null) {
                                puzzleSaveInfo.getBgTexture().setRect(rect);
                            }
                            // The label rect spans the full canvas while rect covers only this
                            // slice.
                            saveTemplateInfo.setLabelRect(new Rect(0, 0, width, totalHeight));
                            saveTemplateInfo.setSourceRect(puzzleSaveInfo.getRect());
                            saveTemplateInfo.applyRect(rect, 16388, SaveBitmapService.this);
                            if (puzzleSaveInfo.getBgTexture() != null)
                                puzzleSaveInfo.getBgTexture().initBitmap(SaveBitmapService.this);
                            saveTemplateInfo.initBitmaps(SaveBitmapService.this, saveTemplateInfo.getRect2());

                            Bitmap bitmap = puzzleSaveInfo.renderPuzzle(path, saveTemplateInfo);
                            ProcessorV2.Step3AddResImg(bitmap);
                            // The bitmap cache is emptied after each slice so decoded images from
                            // earlier templates do not pile up while later ones render.
                            XqBitmapManager.clearCache();
                            // The offset advances by the rendered bitmap's real height, not by the
                            // height computed above.
                            offset = offset + bitmap.getHeight();
                        }
                        puzzleSaveInfo.reset();
                        // The stacked image is written at quality 100, above the single-template
                        // path's 95.
                        ProcessorV2.Step7SaveImageSafe(path, 100);
                        ProcessorV2.Step8DestroyImage();
                    }
                    /**
                     *合成完毕，通知client
                     */
                    notifyClient(path);
                }

            }
        }
    }
}
