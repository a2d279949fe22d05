package cn.garmevio.api.jane.storage.entity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One folder entry as decoded by FolderInfos. All values stay the server's strings. It is
 * Serializable because FolderInfos writes its list to disk together with each entry.
 */
public class FolderInfo implements Serializable {
    /**
     * Files written earlier read back only while this value stays the same.
     */
    private static final long serialVersionUID = 20160613L;
    public String mUserId;// user's ID.
    public String mFolderId;// ID of the folder.
    public String mFolderName;// Name of the folder.
    public String mPhotoCount;// number of photos in this folder.
    public String mCoverImgUrl;// a url of a cover picture in this folder.
    public String mSummary;// Summary.
    public String mAddTime;// UNIX timestamp.
    public String mUpdateTime; // UNIX timestamp.
    public String mSize;
    public String mCatId;// category id.


    /**
     * mAddTime holds seconds, so it is scaled to milliseconds: "10" becomes 10000. This throws if
     * the field is null or not a whole number. The date uses the device's default time zone.
     */
    public String getAddTime() {
        // A new formatter on each call means no SimpleDateFormat instance is shared, and that
        // class is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        return sdf.format(new Date(Long.valueOf(mAddTime)*1000));
    }

    /**
     * Same rules as getAddTime, applied to mUpdateTime.
     */
    public String getUpdateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        return sdf.format(new Date(Long.valueOf(mUpdateTime)*1000));
    }

    @Override
    public String toString() {
        return "FolderInfo{" +
                "mAddTime='" + mAddTime + '\'' +
                ", mFolderId='" + mFolderId + '\'' +
                ", mUserId='" + mUserId + '\'' +
                ", mFolderName='" + mFolderName + '\'' +
                ", mPhotoCount='" + mPhotoCount + '\'' +
                ", mCoverImgUrl='" + mCoverImgUrl + '\'' +
                ", mSummary='" + mSummary + '\'' +
                ", mUpdateTime='" + mUpdateTime + '\'' +
                ", mSize='" + mSize + '\'' +
                ", mCatId='" + mCatId + '\'' +
                '}';
    }
}
