/*
 * Decodes a server JSON reply listing folders into a FolderInfos that holds one FolderInfo per
 * entry, and saves or reloads that whole object as a Java-serialized file. decode reads the
 * envelope code first. It then reads the data object's ret_code, ret_msg and ret_notice into the
 * inherited mCode, mMsg and mNotice fields, and builds the list only when ret_code is 0. serialize
 * writes the current object to a path and deserialize reads one back, so a decoded list can be
 * stored and restored later. Both file methods print I/O errors and do not throw them.
 */
package cn.garmevio.api.jane.storage.entity;

import cn.garmevio.api.jane.v1.BaseResponseInfo;
import cn.garmevio.jane.common.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FolderInfos extends BaseResponseInfo implements Serializable {
    /**
     * Must match between writing and reading; a different value makes deserialize return null for
     * older files, because the resulting InvalidClassException is an IOException that it catches.
     */
    private static final long serialVersionUID = 20160613L;

    /**
     * Null unless decode saw ret_code 0 and a ret_data array; an empty array gives an empty list.
     */
    public List<FolderInfo> mFolderInfos;

    /**
     * JSON key names: the first three are read from the data object, the rest from each folder
     * entry in the ret_data array.
     */
    public static final class FolderEntry {
        public static final String retCode = "ret_code";
        public static final String retMsg = "ret_msg";
        public static final String retNotice = "ret_notice";
        public static final String folderId = "folder_id";
        public static final String userId = "user_id";
        public static final String folderName = "name";
        public static final String photoCount = "photo_count";
        public static final String coverImgUrl = "cover_img_url";
        public static final String summary = "summary";
        public static final String catId = "cat_id";
        public static final String addTime = "add_time";
        public static final String updateTime = "update_time";
        public static final String size = "size";
    }

    @Override
    public String toString() {
        // Each entry becomes "{ ... }," inside "{[" and "]}", so two folders give "{[{ A },{ B
        // },]}" with the trailing comma kept, and a null list gives "{[]}".
        String folder = "{[";
        if (mFolderInfos != null) {
            for (FolderInfo info : mFolderInfos) {
                folder += "{ " + info.toString() + " },";
            }
        }
        folder += "]}";
        return "FolderInfos{" +
                "mCode=" + mCode +
                ", mMsg='" + mMsg + '\'' +
                ", mNotice='" + mNotice + '\'' +
                ", mFolderInfos=" + folder;
    }

    /**
     * Returns null if the text is not JSON or if code, data, ret_code, ret_msg or ret_notice is
     * missing, because every Throwable is caught. Example: {"code":500} gives mCode 500 and a null
     * list, while a 200 envelope whose data has ret_code 2 gives mCode 2 and a null list.
     */
    public static FolderInfos decode(String json) {
        FolderInfos folderInfos = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int statusCode = jsonObject.getInt("code");
            if (statusCode == 200) {
                JSONObject mainObject = jsonObject.getJSONObject("data");
                folderInfos = new FolderInfos();
                // From here on mCode holds ret_code, not the envelope code, so success shows as 0
                // rather than 200.
                int retCode = folderInfos.mCode = mainObject.getInt(FolderEntry.retCode);
                folderInfos.mMsg = mainObject.getString(FolderEntry.retMsg);
                folderInfos.mNotice = mainObject.getString(FolderEntry.retNotice);
                if (retCode == 0 && mainObject.has("ret_data")) {
                    JSONArray infosObject = mainObject.getJSONArray("ret_data");
                    List<FolderInfo> folderInfoList = new ArrayList<>();
                    for (int i = 0; i < infosObject.length(); i++) {
                        JSONObject itemObject = infosObject.getJSONObject(i);
                        FolderInfo folderInfo = new FolderInfo();
                        // Each key is optional and an absent one leaves its field null, but an
                        // exception while reading any entry discards the whole result rather than
                        // just that entry.
                        if (itemObject.has(FolderEntry.userId)) {
                            folderInfo.mUserId = itemObject.getString(FolderEntry.userId);
                        }
                        if (itemObject.has(FolderEntry.folderId)) {
                            folderInfo.mFolderId = itemObject.getString(FolderEntry.folderId);
                        }
                        if (itemObject.has(FolderEntry.folderName)) {
                            folderInfo.mFolderName = itemObject.getString(FolderEntry.folderName);
                        }
                        if (itemObject.has(FolderEntry.photoCount)) {
                            folderInfo.mPhotoCount = itemObject.getString(FolderEntry.photoCount);
                        }
                        if (itemObject.has(FolderEntry.coverImgUrl)) {
                            folderInfo.mCoverImgUrl = itemObject.getString(FolderEntry.coverImgUrl);
                        }
                        if (itemObject.has(FolderEntry.summary)) {
                            folderInfo.mSummary = itemObject.getString(FolderEntry.summary);
                        }
                        if (itemObject.has(FolderEntry.catId)) {
                            folderInfo.mCatId = itemObject.getString(FolderEntry.catId);
                        }
                        if (itemObject.has(FolderEntry.addTime)) {
                            folderInfo.mAddTime = itemObject.getString(FolderEntry.addTime);
                        }
                        if (itemObject.has(FolderEntry.updateTime)) {
                            folderInfo.mUpdateTime = itemObject.getString(FolderEntry.updateTime);
                        }
                        if (itemObject.has(FolderEntry.size)) {
                            folderInfo.mSize = itemObject.getString(FolderEntry.size);
                        }
                        folderInfoList.add(folderInfo);
                    }
                    folderInfos.mFolderInfos = folderInfoList;
                }
            } else {
                // For any other envelope code the data object is not read; only that code is kept,
                // and mMsg, mNotice and the list stay unset.
                folderInfos = new FolderInfos();
                folderInfos.mCode = jsonObject.getInt("code");
            }

        } catch (Throwable e) {
            folderInfos = null;
            e.printStackTrace();
        }
        return folderInfos;
    }

    /**
     * 序列化文件夹列表信息
     * @param absolutePath the storage patch.
     */
    public void serialize(String absolutePath) {
        // A null path is ignored and nothing is written.
        if (null != absolutePath) {
            // ① 创建File对象
            File file = new File(absolutePath);
            // An existing file is overwritten, since FileOutputStream truncates it on open.
            if (!file.exists()) {
                FileUtils.createFile(absolutePath);
            }

            // ② 创建ObjectOutputStream对象（序列化目标流）
            ObjectOutputStream oos = null;
            try {
                // writeObject serializes everything reachable from this object, including every
                // FolderInfo in the list.
                oos = new ObjectOutputStream(new FileOutputStream(file));
                // ③ 将当前对象写入指定目标流中
                oos.writeObject(this);
                System.out.println("Person对象序列化成功！");
                oos.close();
            } catch (IOException e) {
                // Failures are only printed, so the caller cannot tell whether the file was
                // written.
                e.printStackTrace();
            } finally {
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }//serialize

    /**
     * 从本地反序列化文件夹列表信息
     * @param absolutePath the asolute patch of the file.
     * @return the object of the FolderInfos.
     */
    public static FolderInfos deserialize(String absolutePath) {
        FolderInfos folderInfos = null;
        // A null path, a missing or unreadable file, or an unknown class yields null; only I/O and
        // class-lookup errors are caught here, so a file holding another type throws
        // ClassCastException to the caller.
        if (null != absolutePath) {
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(new FileInputStream(new File(absolutePath)));
                folderInfos = (FolderInfos) ois.readObject();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            System.out.println("Person对象反序列化成功！");
        }
        return folderInfos;
    }
}
