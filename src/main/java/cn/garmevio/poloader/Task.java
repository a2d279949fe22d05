package cn.garmevio.poloader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What to download: the url, the folder it is saved in (savePath) and, when set, the file name
 * there (otherwise the url's last path segment). A Task travels to PoloadService inside an
 * Intent.
 */
public class Task implements Parcelable {

    public final String url;
    public String savePath;
    public String fileName;
    public int chunks = 1;
    public boolean resumable = true;
    public boolean priority;

    public Task(String url) {
        this.url = url;
    }

    public Task setSavePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public Task setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public Task setChunks(int chunks) {
        this.chunks = Math.max(1, chunks);
        return this;
    }

    public Task setPriority(boolean priority) {
        this.priority = priority;
        return this;
    }

    protected Task(Parcel in) {
        url = in.readString();
        savePath = in.readString();
        fileName = in.readString();
        chunks = in.readInt();
        resumable = in.readInt() != 0;
        priority = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(savePath);
        dest.writeString(fileName);
        dest.writeInt(chunks);
        dest.writeInt(resumable ? 1 : 0);
        dest.writeInt(priority ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Task> CREATOR = new Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel in) {
            return new Task(in);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };
}
