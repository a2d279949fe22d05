/*
 * Writes Java-serialized objects to a file and reads the first one back. Both save methods open
 * the file in append mode and, when it already existed, cut off the 4-byte stream header that each
 * new ObjectOutputStream writes, so all objects form one continuous serialization stream. saveList
 * deletes any existing file first, while saveObject appends to whatever is there. loadObject opens
 * one ObjectInputStream and returns only the first object in the file. Any IOException is printed
 * and ignored, so a failed save leaves whatever was written and a failed load returns null.
 */
package cn.garmevio.jane.util;

import cn.garmevio.jane.common.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.List;

public class SerializableUtils {

    public static <T> void saveList(List<T> list, String tPath) {
        if (list != null && tPath != null) {
            if (FileUtils.isFileExist(tPath)) {
                FileUtils.deleteFile(tPath);
            }

            File f = new File(tPath);
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }

            // Checked before the stream is opened, because opening the FileOutputStream creates
            // the file.
            boolean exists = f.exists();
            try (FileOutputStream fos = new FileOutputStream(tPath, true)) {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                // drop the stream header just written so appended objects stay readable in one stream
                if (exists) {
                    // Append mode starts writing at the old end of file, so position minus 4 is
                    // where the new header begins: a 120-byte file reaches 124 after the header
                    // and is truncated back to 120.
                    long i = fos.getChannel().position() - 4L;
                    fos.getChannel().truncate(i);
                }

                for (T tt : list) {
                    oos.writeObject(tt);
                }

                oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public static <T> void saveObject(T t, String tPath) {
        if (t != null && tPath != null) {
            File f = new File(tPath);
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }

            boolean exists = f.exists();
            try (FileOutputStream fos = new FileOutputStream(tPath, true)) {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                if (exists) {
                    long i = fos.getChannel().position() - 4L;
                    fos.getChannel().truncate(i);
                }

                oos.writeObject(t);
                oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public static <T> T loadObject(String tPath) {
        Object o = null;
        if (tPath != null && (new File(tPath)).exists()) {
            try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(tPath))) {
                ObjectInputStream ois = new ObjectInputStream(bis);
                o = ois.readObject();
                ois.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        // The cast is unchecked, so a stored object of another type fails with ClassCastException
        // where the caller assigns it; null comes back for a null path, a missing file or any read
        // error.
        return (T)o;
    }

}
