/*
 * Loads images, videos and audio from the device media store on background threads, filters them,
 * and keeps the results in one shared instance for a picker. Creating the instance starts one
 * thread that queries images, then videos, then audio. Each query fills a new list, swaps it into
 * the matching field and posts a message to the Handler. On the Handler's thread that type is
 * marked in loadedTypes, and the registered ManagerCallBack gets either the type's code or
 * allLoadedCode once all three are marked. The getters return null until their type is marked;
 * loadImages, loadVideos and loadMusics clear the mark and the current list, then rerun one query
 * on a fresh thread.
 */
package cn.garmevio.photopicker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.photopicker.info.CameraInfo;
import cn.garmevio.photopicker.info.FolderInfo;
import cn.garmevio.photopicker.info.ImageInfo;
import cn.garmevio.photopicker.info.MusicInfo;
import cn.garmevio.photopicker.info.VideoInfo;
import cn.garmevio.photopicker.pickerinterface.ManagerCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PickerManager {

    /**
     * Created lazily by getInstance; the Context given on that first call is kept for the life of
     * the instance, and Context arguments on later calls are ignored.
     */
    private static PickerManager instance;

    //数据源加载回调
    private ManagerCallBack callBack;

    //数据源
    private List<ImageInfo> images;
    /**
     * Each list stays null until its first query finishes; a finished query replaces it with a
     * fresh list, while the loadX methods clear the current list in place.
     */
    private List<VideoInfo> videos;
    private List<MusicInfo> musics;
    /**
     * Rebuilt on every getFolders call and also cleared by loadImages and loadVideos, so callers
     * holding it see it change.
     */
    private List<FolderInfo> folders;

    /**
     * Loader threads use it only to get the ContentResolver; the singleton holds it as long as it
     * lives.
     */
    private Context context;

    //图片查询码
    public final static int imageQueryCode = 0xff7961;

    //视频查询码
    public final static int videoQueryCode = 0xff7962;

    //音乐查询码
    public final static int musicQueryCode = 0xff7963;

    //图片加载完成回调码
    public final static int imageLoadedCode = 0xff1653;

    //视频加载完成回调码
    public final static int videoLoadedCode = 0xff1654;

    //音乐加载完成回调码
    public final static int musicLoadedCode = 0xff1655;

    //所有文件加载完成回调码
    public final static int allLoadedCode = 0xff1656;

    //是否开启视频文件夹标志
    private boolean videoFolderFlag = false;

    //是否开启图片文件夹标志
    private boolean imageFolderFlag = false;

    //已加载完成的类型
    private List<Integer> loadedTypes;

    //图片加载线程标志
    private boolean imageLoading = false;

    //视频加载线程标志
    private boolean videoLoading = false;

    //音乐加载线程标志
    private boolean musicLoading = false;


    /**
     * The constructor is private and called only from getInstance, so every reference to this
     * class comes from that one static field.
     */
    private PickerManager(Context context) {
        this.context = context;
        // loadedTypes must exist before the loader thread starts, because the Handler reads and
        // writes it when the first message arrives.
        loadedTypes = new ArrayList<>();
        // Field initializers, including handler, run before this constructor body, so the Handler
        // exists before any loader thread can post to it.
        startLoadingThreads();
    }

    /**
     * Returns the cached instance, creating it and starting the first round of loads only when
     * none exists yet.
     */
    public static PickerManager getInstance(Context context){
        if (instance == null){
            instance = new PickerManager(context);
        }
        return instance;
    }

    /**
     * Only one callback is held, and a later call replaces it. A load that finishes before any
     * callback is set is still marked in loadedTypes but is not reported again afterwards.
     */
    public void setCallBack(ManagerCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 获取图片源
     * @return 图片list
     */
    public List<ImageInfo> getImages(){
        // Returns null, not an empty list, while the image mark is absent, which includes the time
        // between loadImages and the arrival of its query's message.
        if (loadedTypes == null || !loadedTypes.contains(imageLoadedCode) || images == null){
            return null;
        }
        //按修改时间反序排列
        ImageInfo[] sortedArray = images.toArray(new ImageInfo[images.size()]);
        int len = sortedArray.length;
        // Bubble sort, descending by getLastModified: each outer pass moves the oldest remaining
        // item to the end of the unsorted part. For times 5, 9, 7 the first pass gives 9, 7, 5 and
        // the second swaps nothing. Equal times are never swapped, so ties keep query order.
        for (int i = 0; i < len-1; i++) {
            // 每次找到最小值放后面
            for (int j = 0; j < len-i-1; j++) {
                if (sortedArray[j].getLastModified() < sortedArray[j+1].getLastModified()){
                    ImageInfo temp= sortedArray[j];
                    sortedArray[j] = sortedArray[j+1];
                    sortedArray[j+1] = temp;
                }
            }
        }
        // Arrays.asList returns a fixed-size list backed by the array: set works, but add and
        // remove throw UnsupportedOperationException.
        return Arrays.asList(sortedArray);
    }

    /**
     * 获取视频源
     * @return 视频list
     */
    public List<VideoInfo> getVideos(){
        // Same null rule and same newest-first bubble sort as getImages, applied to a copy of
        // videos.
        if (loadedTypes == null || !loadedTypes.contains(videoLoadedCode) || videos == null){
            return null;
        }
        //按修改时间反序排序
        VideoInfo[] sortedArray = videos.toArray(new VideoInfo[videos.size()]);
        int len = sortedArray.length;
        for (int i = 0; i < len-1; i++) {
            // 每次找到最小值放后面
            for (int j = 0; j < len-i-1; j++) {
                if (sortedArray[j].getLastModified() < sortedArray[j+1].getLastModified()){
                    VideoInfo temp= sortedArray[j];
                    sortedArray[j] = sortedArray[j+1];
                    sortedArray[j+1] = temp;
                }
            }
        }
        return Arrays.asList(sortedArray);
    }

    /**
     * 获取音源
     * @return 音频list
     */
    public List<MusicInfo> getMusics(){
        // Unlike the image and video getters, this returns the shared list itself, unsorted and in
        // query order; a later loadMusics clears this same list in place.
        if (loadedTypes == null || !loadedTypes.contains(musicLoadedCode) || musics == null){
            return null;
        }
        return musics;
    }

    /**
     * 获取文件夹list
     * @return 文件夹list
     */
    public List<FolderInfo> getFolders(){
        // One folders list is reused and cleared on each call, so a list returned by an earlier
        // call changes when getFolders runs again.
        if (folders == null){
            folders = new ArrayList<>();
        }
        folders.clear();
        // Keys are folder names; each value holds that folder's images first, then its videos,
        // each in query order.
        Map<String, List<CameraInfo>> folderMap = new HashMap<>();
        // Images join only when their type is marked and enableImageFolders(true) was called; with
        // both flags off the result is an empty list.
        if (loadedTypes != null && loadedTypes.contains(imageLoadedCode) && images != null && imageFolderFlag){
            for (int i = 0; i < images.size(); i++) {
                ImageInfo info = images.get(i);
                if (folderMap.containsKey(info.getFolder())){
                    folderMap.get(info.getFolder()).add(info);
                }else {
                    List<CameraInfo> infos = new ArrayList<>();
                    infos.add(info);
                    folderMap.put(info.getFolder(), infos);
                }
            }
        }
        // A video whose folder name matches an image folder joins the same entry, so one
        // FolderInfo can hold both kinds.
        if (loadedTypes != null && loadedTypes.contains(videoLoadedCode) && videos != null && videoFolderFlag && videoFolderFlag && videos != null){
            for (int i = 0; i < videos.size(); i++) {
                VideoInfo info = videos.get(i);
                if (folderMap.containsKey(info.getFolder())){
                    folderMap.get(info.getFolder()).add(info);
                }else {
                    List<CameraInfo> infos = new ArrayList<>();
                    infos.add(info);
                    folderMap.put(info.getFolder(), infos);
                }
            }
        }
        // Folder order follows HashMap key iteration, which is unspecified and not sorted by name
        // or date.
        List<String> keys = new ArrayList<>();
        keys.addAll(folderMap.keySet());
        for (int j = 0; j < keys.size(); j++) {
            FolderInfo folderInfo = new FolderInfo();
            folderInfo.setName(keys.get(j));
            List<CameraInfo> cameraInfos = folderMap.get(keys.get(j));
            List<ImageInfo> imageFolders = new ArrayList<>();
            List<VideoInfo> videoFolders = new ArrayList<>();
            // instanceof splits the mixed CameraInfo list back into its image and video parts.
            for (int k = 0; k < cameraInfos.size(); k++) {
                CameraInfo info = cameraInfos.get(k);
                if (info instanceof ImageInfo){
                    imageFolders.add((ImageInfo) info);
                }else if (info instanceof VideoInfo){
                    videoFolders.add((VideoInfo) info);
                }
            }
            folderInfo.setImages(imageFolders);
            folderInfo.setVideos(videoFolders);
            // For a folder with 3 images and 2 videos, the count is 5.
            folderInfo.setCount(imageFolders.size()+ videoFolders.size());
            // The cover path is the last image in query order, or the last video when the folder
            // has no images; every entry has at least one item, so one branch applies.
            if (imageFolders.size() > 0){
                folderInfo.setPath(imageFolders.get(imageFolders.size() - 1).getPath());
            }else if (videoFolders.size() > 0){
                folderInfo.setPath(videoFolders.get(videoFolders.size() - 1).getPath());
            }
            folders.add(folderInfo);
        }
        return folders;
    }

    /**
     * 开启视频文件夹
     */
    public PickerManager enableVideoFolders(boolean enable){
        // Read only by getFolders, so the change takes effect on its next call without reloading
        // anything.
        videoFolderFlag = enable;
        // Returns the static instance; it is the same object as this because the private
        // constructor is called only from getInstance.
        return instance;
    }

    /**
     * 开启图片文件夹
     */
    public PickerManager enableImageFolders(boolean enable){
        imageFolderFlag = enable;
        return instance;
    }

    /**
     * 重新加载图片和视频数据源
     */
    public void loadAll(){
        // Starts two independent threads whose messages can arrive in either order; audio is not
        // reloaded, so its mark and list stay as they were.
        loadImages(true);
        loadVideos(true);
    }

    /**
     * 重新扫描数据库加载图片源
     */
    public void loadImages(boolean open){
        // Passing false only stores false and starts no query.
        imageLoading = open;
        if (imageLoading){
            // remove receives the Integer from get, so it removes by value rather than by index;
            // the Handler adds a mark only when absent, so at most one exists.
            if (loadedTypes.contains(imageLoadedCode)){
                for (int i = 0; i < loadedTypes.size(); i++) {
                    if (loadedTypes.get(i) == imageLoadedCode){
                        loadedTypes.remove(loadedTypes.get(i));
                    }
                }
            }
            // getImages hands out copies, so lists callers already hold keep their items; clearing
            // plus the removed mark makes getImages return null until the new message arrives.
            if (images != null){
                images.clear();
            }
            // Clearing folders empties the list an earlier getFolders call returned.
            if (folders != null){
                folders.clear();
            }
            // The query runs off the calling thread and its result is applied through the Handler.
            // Two overlapping calls start two threads; each finished query replaces images, but
            // only the first message to arrive adds the mark and notifies the callback.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ContentResolver resolver = context.getContentResolver();
                    // With no resolver no message is posted, so the mark stays cleared and
                    // getImages keeps returning null.
                    if (resolver != null) {
                        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        queryMedia(resolver, imageUri, imageQueryCode);
                    }
                }
            }).start();
        }
    }

    /**
     * 重新扫描数据库加载视频源
     */
    public void loadVideos(boolean open){
        // Same steps as loadImages, applied to the video mark, the videos list and folders.
        videoLoading = open;
        if (videoLoading){
            if (loadedTypes.contains(videoLoadedCode)){
                for (int i = 0; i < loadedTypes.size(); i++) {
                    if (loadedTypes.get(i) == videoLoadedCode){
                        loadedTypes.remove(loadedTypes.get(i));
                    }
                }
            }
            if (videos != null){
                videos.clear();
            }
            if (folders != null){
                folders.clear();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ContentResolver resolver = context.getContentResolver();
                    if (resolver != null) {
                        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        queryMedia(resolver, videoUri, videoQueryCode);
                    }
                }
            }).start();
        }
    }

    /**
     * 重新扫描数据库加载音源
     */
    public void loadMusics(boolean open){
        // Unlike the other two reloads it leaves folders alone, since audio never appears in
        // getFolders; clearing musics empties the very list an earlier getMusics call returned.
        musicLoading = open;
        if (musicLoading){
            if (loadedTypes.contains(musicLoadedCode)){
                for (int i = 0; i < loadedTypes.size(); i++) {
                    if (loadedTypes.get(i) == musicLoadedCode){
                        loadedTypes.remove(loadedTypes.get(i));
                    }
                }
            }
            if (musics != null){
                musics.clear();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ContentResolver resolver = context.getContentResolver();
                    if (resolver != null) {
                        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        queryMedia(resolver, musicUri, musicQueryCode);
                    }
                }
            }).start();
        }
    }

    //开启图片、视频、音乐数据源加载线程
    private void startLoadingThreads(){
        // One thread runs the three queries in order, so videos wait for images and audio waits
        // for videos.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (context != null){
                    ContentResolver resolver = context.getContentResolver();
                    if (resolver != null){
                        // One catch covers all three queries, so an exception skips every query
                        // after the failing one; their marks never get set and their getters
                        // return null until the matching loadX call.
                        try{
                            Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            queryMedia(resolver, imageUri, imageQueryCode);
                            Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            queryMedia(resolver, videoUri, videoQueryCode);
                            Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                            queryMedia(resolver, musicUri, musicQueryCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("PickerManager", "LOAD ERROR");
                        }
                    }
                }
            }
        }).start();
    }

    //查询媒体库
    private void queryMedia(ContentResolver resolver, Uri uri, int flag){
        // Null projection, selection and sort order request every column of every row in the
        // provider's default order, which is the order the lists keep.
        Cursor cursor = resolver.query(uri, null, null, null, null);
        // The finally also closes the cursor when a column lookup throws; on the normal path the
        // cursor is closed inside the case as well.
        try {
        // flag must be one of the three query codes; any other value matches no case and only
        // leads to the cursor being closed.
        switch (flag){
            case imageQueryCode:
                // A null cursor posts no message, so this type's mark stays unset.
                if (cursor != null) {
                    // A new list is filled and only then replaces the old one, so no other thread
                    // ever sees it half-filled.
                    List<ImageInfo> imageList = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        // Rows whose DATA path is null or no longer exists on disk are skipped
                        // before any other column is read.
                        if (path != null && new File(path).exists()){
                            ImageInfo info = new ImageInfo();
                            info.setPath(path);
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                            info.setId(id);
                            String folderName = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
                            // With storage root <root>/, the path <root>/DCIM/Camera/a.jpg leaves
                            // DCIM/Camera/a.jpg, and the name becomes DCIM, the first segment
                            // below the root. A file directly under the root, <root>/a.jpg, leaves
                            // a.jpg with no slash, so the name becomes Camera.
                            if (TextUtils.isEmpty(folderName) || folderName.equals("<unknown>")){
                                String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
                                // A path outside the external storage root uses its parent
                                // directory's name.
                                String substring = path.startsWith(storagePath) ? path.substring(storagePath.length(), path.length()) : new File(path).getParentFile().getName() + File.separator;
                                // For a path outside the root such as /mnt/x/Pics/a.jpg the text
                                // is Pics/, which yields Pics.
                                if (substring.contains("/")){
                                    folderName = substring.substring(0, substring.indexOf("/"));
                                }else {
                                    folderName = "Camera";
                                }
                            }
                            info.setFolder(folderName);
                            // getImages and getVideos only compare modified values against each
                            // other, so their unit does not affect the order.
                            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                            info.setSize(size);
                            long date = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
                            info.setLastModified(date);
                            int orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
                            info.setRotation(orientation);
                            // Beyond existing on disk, an image is kept only if its path lacks a
                            // fixed marker text, it does not end in .gif, and neither id nor size
                            // is -1; endsWith is case-sensitive, so a .GIF name is kept.
                            if (!path.contains("PocoJane") && id != -1 && size != -1 && !path.endsWith(".gif")) {
                                //添加到数据源
                                imageList.add(info);
                            }
                        }
                    }
                    cursor.close();

                    images = imageList;
                    //回调
                    Message message = handler.obtainMessage(imageLoadedCode);
                    handler.sendMessage(message);
                }
                break;
            case videoQueryCode:
                if (cursor != null) {
                    List<VideoInfo> videoList = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        // Video columns use getColumnIndexOrThrow, so a missing column throws
                        // IllegalArgumentException out of queryMedia; the finally still closes the
                        // cursor.
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        if (path != null && new File(path).exists()){
                            VideoInfo info = new VideoInfo();
                            info.setPath(path);
                            int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                            info.setId(id);
                            String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                            info.setTitle(title);
                            String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
                            info.setArtist(artist);
                            // ALBUM serves as the folder name for videos, with the same path-based
                            // fallback as images when it is empty or <unknown>.
                            String folderName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
                            if (folderName == null || TextUtils.isEmpty(folderName) || folderName.equals("<unknown>")) {
                                if (path != null){
                                    String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
                                    String substring = path.startsWith(storagePath) ? path.substring(storagePath.length(), path.length()) : new File(path).getParentFile().getName() + File.separator;
                                    if (substring.contains("/")){
                                        folderName = substring.substring(0, substring.indexOf("/"));
                                    }else {
                                        folderName = "Camera";
                                    }
                                }else {
                                    folderName = "Camera";
                                }
                            }
                            info.setFolder(folderName);
                            String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                            info.setMimeType(mimeType);
                            int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                            info.setDuration(duration);
                            long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                            info.setSize(size);
                            long dateModify = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
                            info.setLastModified(dateModify);
                            // A video is kept only if its extension is not mov, its path lacks the
                            // marker text, its MIME type is exactly video/mp4 or video/3gp, and
                            // its duration exceeds 500 ms; exactly 500 is dropped.
                            String videoType = "";
                            if (!TextUtils.isEmpty(info.getPath())){
                                videoType = FileUtils.getFileExtension(info.getPath());
                            }
                            boolean mov = (!TextUtils.isEmpty(videoType) && "mov".equals(videoType));
                            if (!mov && !path.contains("PocoJane") && mimeType != null &&
                                    (mimeType.equals("video/mp4") || mimeType.equals("video/3gp"))
                                            && duration > 500) {
                                //添加到数据源
                                videoList.add(info);
                            }
                        }
                    }
                    cursor.close();

                    videos = videoList;
                    //回调
                    Message message = handler.obtainMessage(videoLoadedCode);
                    handler.sendMessage(message);
                }
                break;
            case musicQueryCode:
                if (cursor != null) {
                    List<MusicInfo> musicList = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                        if (path != null && new File(path).exists()){
                            MusicInfo info = new MusicInfo();
                            info.setPath(path);
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                            info.setId(id);
                            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                            info.setSize(size);
                            // ALBUM is read with getColumnIndexOrThrow, while the other audio
                            // columns use getColumnIndex.
                            String folderName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                            if (folderName == null || TextUtils.isEmpty(folderName) || folderName.equals("<unknown>")) {
                                if (path != null){
                                    String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
                                    String substring = path.startsWith(storagePath) ? path.substring(storagePath.length(), path.length()) : new File(path).getParentFile().getName() + File.separator;
                                    if (substring.contains("/")){
                                        folderName = substring.substring(0, substring.indexOf("/"));
                                    }else {
                                        folderName = "Camera";
                                    }
                                }else {
                                    folderName = "Camera";
                                }
                            }
                            info.setFolder(folderName);
                            // IS_MUSIC and DURATION feed the filter below: audio is kept only when
                            // IS_MUSIC is non-zero, duration / 1000 is at least 10 and the path
                            // ends with .mp3 or .aac. Integer division makes 9999 ms give 9,
                            // dropped, and 10000 ms give 10, kept.
                            int isMusic = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));
                            info.setIsMusic(isMusic);
                            long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                            info.setDuration(duration);
                            int albumId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                            info.setAlbumId(albumId);
                            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                            info.setTitle(title);
                            String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                            info.setArtist(artist);

                            //音乐过滤条件
                            if (isMusic != 0 && (duration / 1000 >= 10) && (path.endsWith(".mp3") || path.endsWith(".aac"))) {
                                //添加到数据源
                                musicList.add(info);
                            }
                        }
                    }
                    cursor.close();
                    // As with images and videos, the filled list replaces the field only after the
                    // cursor loop ends.
                    musics = musicList;
                    Message message = handler.obtainMessage(musicLoadedCode);
                    handler.sendMessage(message);
                }
                break;
        }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that first called getInstance, so
     * that thread needs a Looper, such as the main thread, or construction throws.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each case clears its loading flag and reports only when the mark is newly added; a
            // message for a type already marked, as from overlapping reloads, changes the data
            // without a callback.
            switch (msg.what){
                case imageLoadedCode:
                    imageLoading = false;
                    if (!loadedTypes.contains(imageLoadedCode)){
                        loadedTypes.add(imageLoadedCode);
                        Log.d("PickerManager", "LOAD IMG_SUCCESS");
                        if (callBack != null){
                            // When this mark completes the set, the callback gets allLoadedCode
                            // instead of the type's code. If video and audio are already marked
                            // and images arrive, it receives allLoadedCode, and the same happens
                            // again after any later loadImages finishes.
                            if (loadedTypes.contains(imageLoadedCode) && loadedTypes.contains(videoLoadedCode) && loadedTypes.contains(musicLoadedCode)){
                                callBack.onCallBack(allLoadedCode);
                            }else {
                                callBack.onCallBack(imageLoadedCode);
                            }
                        }
                    }
                    break;
                // Same marking and reporting as the image case, for videos.
                case videoLoadedCode:
                    videoLoading = false;
                    if (!loadedTypes.contains(videoLoadedCode)){
                        loadedTypes.add(videoLoadedCode);
                        Log.d("PickerManager", "LOAD VIDEO_SUCCESS");
                        if (callBack != null){
                            if (loadedTypes.contains(imageLoadedCode) && loadedTypes.contains(videoLoadedCode) && loadedTypes.contains(musicLoadedCode)){
                                callBack.onCallBack(allLoadedCode);
                            }else {
                                callBack.onCallBack(videoLoadedCode);
                            }
                        }
                    }
                    break;
                // Same marking and reporting as the image case, for audio.
                case musicLoadedCode:
                    musicLoading = false;
                    if (!loadedTypes.contains(musicLoadedCode)){
                        loadedTypes.add(musicLoadedCode);
                        Log.d("PickerManager", "LOAD MUSIC_SUCCESS");
                        if (callBack != null){
                            if (loadedTypes.contains(imageLoadedCode) && loadedTypes.contains(videoLoadedCode) && loadedTypes.contains(musicLoadedCode)){
                                callBack.onCallBack(allLoadedCode);
                            }else {
                                callBack.onCallBack(musicLoadedCode);
                            }
                        }
                    }
                    break;
            }
        }
    };
}
