/*
 * Deep-copies lists through Java serialization: the list is written to an in-memory byte array and
 * read back, so the copy shares no objects with the source. The three methods differ only in the
 * cast applied to what readObject returns. An element that is not Serializable makes writeObject
 * throw NotSerializableException, which is an IOException.
 */
package cn.garmevio.jane.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 以下三种方式在需要实现深度属性拷贝时可供参考
 * （但是一定要注意克隆对象以及对象中包含的每个子类对象都实现了Serializable）
 * 1>直接克隆List
 * 2>克隆ArrayList
 * 3>克隆不带泛型的List
 */

public class ArrayListToDeepClone {


    public static <T> List<T> deepCopyList(List<T> src) throws IOException, ClassNotFoundException {
        // 字节数组输出流
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();

        // 序列化
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        // A null src is written as null and read back as null, so each method returns null for it.
        out.writeObject(src);

        // 反序列化
        ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
        ObjectInputStream in = new ObjectInputStream(byteIn);

        // 返回生成的新对象
        return (List<T>) in.readObject();
    }

    public static <T> ArrayList<T> deepCopyArrayList(List<T> src) throws IOException, ClassNotFoundException {
        // 字节数组输出流
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();

        // 序列化
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(src);

        // 反序列化
        ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
        ObjectInputStream in = new ObjectInputStream(byteIn);

        // 返回生成的新对象
        return (ArrayList<T>) in.readObject();
    }

    /**
     * 不带泛型的List深拷贝
     */
    public static List deepCopyRawList(List src) throws IOException, ClassNotFoundException {
        // 字节数组输出流
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();

        // 序列化
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(src);

        // 反序列化
        ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
        ObjectInputStream in = new ObjectInputStream(byteIn);

        // 返回生成的新对象
        return (List) in.readObject();
    }
}
