/*
 * Builds zip archives from files and directory trees, and extracts all or some entries back to
 * disk with the archive's directory layout kept. Compression goes through the recursive
 * addFileToZip, which names each entry by its path below the listed item. Both unzip methods share
 * one loop: build and decode the output path, check with isInsideDir that it stays under the
 * target directory, create parents, then copy in buffered chunks. Names are re-encoded from
 * ISO-8859-1 bytes to GB2312 when writing and extracting, and getEntryName and getEntryComment
 * apply the reverse conversion.
 */
package com.velrivex.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Each file added and each entry extracted allocates a fresh array of this size.
     */
    private static final int BUFFER_SIZE = 1024 * 1024; // 1M Byte

    /**
     * Returns false for a null or empty list or when writing fails; the IOException is printed,
     * not rethrown.
     */
    public boolean zipFiles(ArrayList<String> filePaths, String targetPath){
        boolean ret = true;
        if(filePaths != null && filePaths.size() > 0){
            File zipFile = new File(targetPath);

            ArrayList<File> files = new ArrayList<File>();
            int len = filePaths.size();
            for(int i = 0; i < len; ++i){
                String filePath = filePaths.get(i);
                files.add(new File(filePath));
            }

            try{
                ZipUtils.zipFiles(files, zipFile);
            }
            catch (IOException e){
                e.printStackTrace();
                ret = false;
            }
        }
        else{
            ret = false;
        }
        return ret;
    }

    /**
     * 批量压缩文件
     *
     * @param resFileList
     *            要压缩的文件（夹）列表
     * @param zipFile
     *            生成的压缩文件
     * @throws IOException
     *             当压缩过程出错时抛出
     */
    public static void zipFiles(ArrayList<File> resFileList, File zipFile) throws IOException {
        // Opening the output creates or truncates zipFile before any source file is read.
        ZipOutputStream zipout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), BUFFER_SIZE));
        try {
            // Each listed item goes at the archive root under its own name; directories are
            // expanded recursively.
            for (File resFile : resFileList) {
                addFileToZip(resFile, zipout, "");
            }
        } finally {
            // Closing finishes the archive by writing its central directory, and it runs even when
            // adding an entry fails.
            zipout.close();
        }
    }

    public static void zipFilesWithComment(ArrayList<File> resFileList, File zipFile, String comment) throws IOException {
        ZipOutputStream zipout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), BUFFER_SIZE));
        try {
            for (File resFile : resFileList) {
                addFileToZip(resFile, zipout, "");
            }
            // The comment is stored in the archive's end record, which is written on close, so it
            // must be set before the finally block.
            zipout.setComment(comment);
        } finally {
            zipout.close();
        }
    }

    /**
     * 解压文件,保持压缩包中的目录结构不变
     *
     * @param zipFile
     *            要解压的文件
     * @param descDir
     *            解压缩的目标目录
     * @throws ZipException
     *             压缩格式有误时抛出
     * @throws IOException
     *             IO错误时抛出
     */
    @SuppressWarnings("rawtypes")
    public static void unzipFile(File zipFile, String descDir) throws ZipException, IOException{
        // mkdirs creates every missing level of descDir.
        File pathFile = new File(descDir);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        // ZipFile reads the central directory up front, so a malformed archive fails here before
        // anything is extracted.
        ZipFile zip = new ZipFile(zipFile);
        try {
        for (Enumeration entries = zip.entries(); entries.hasMoreElements();) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            // 指定解压后的文件夹+当前zip文件的名称
            String outPath = descDir + File.separator + entry.getName();
            // 判断路径是否存在,不存在则创建文件路径
            File file = new File(new String(outPath.getBytes("8859_1"), "GB2312"));
            // Any entry whose resolved path leaves descDir, such as one named ../x, aborts the
            // whole extraction; entries already written stay on disk.
            if (!isInsideDir(file, pathFile)) {
                throw new ZipException("Entry is outside of the target dir: " + entry.getName());
            }
            // Directory entries only create folders; the files below them are written when their
            // own entries come.
            if (entry.isDirectory()) {
                file.mkdirs();
                continue;
            }
            InputStream in = zip.getInputStream(entry);
            // Parent folders are created here because an archive need not contain directory
            // entries for them.
            if (!file.exists()) {
                File parent = file.getParentFile();
                if(!parent.exists()){
                    parent.mkdirs();
                }
                file.createNewFile();
            }
            // FileOutputStream overwrites any existing file of the same name.
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[BUFFER_SIZE];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                // Both streams close even when writing fails; the ZipFile itself is closed by the
                // outer finally.
                out.close();
                in.close();
            }
        }
        } finally {
            zip.close();
        }
    }

    /**
     * 部分解压文件,保持压缩包中的目录结构不变
     *
     * @param zipFile
     *            要解压的文件
     * @param descDir
     *            解压缩的目标目录
     * @param matchStr
     *            匹配字符串
     * @return 返回解压出的文件
     * @throws ZipException
     *             压缩格式有误时抛出
     * @throws IOException
     *             IO错误时抛出
     */
    @SuppressWarnings("rawtypes")
    public static ArrayList<File> unzipMatchingEntries(File zipFile, String descDir, String matchStr) throws ZipException, IOException{
        ArrayList<File> outFileList = new ArrayList<File>();
        File pathFile = new File(descDir);
        if (!pathFile.exists()) {
            // Unlike unzipFile this uses mkdir, which creates only the last level, so descDir's
            // parent must already exist.
            pathFile.mkdir();
        }
        ZipFile zip = new ZipFile(zipFile);
        try {
        for (Enumeration entries = zip.entries(); entries.hasMoreElements();) {
            // Matching is a plain substring test on the raw entry name, e.g. "img/" selects both
            // "img/a.png" and "res/img/b.png". Matching directory entries are created but not
            // returned.
            ZipEntry entry = (ZipEntry) entries.nextElement();
            // 查找有匹配的字符串时进行解压
            if(entry.getName().contains(matchStr)) {
                // 指定解压后的文件夹+当前zip文件的名称
                String outPath = descDir + File.separator + entry.getName();
                // 判断路径是否存在,不存在则创建文件路径
                File file = new File(new String(outPath.getBytes("8859_1"), "GB2312"));
                // A matching entry that escapes descDir throws and stops the loop, as in
                // unzipFile.
                if (!isInsideDir(file, pathFile)) {
                    throw new ZipException("Entry is outside of the target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                InputStream in = zip.getInputStream(entry);
                if(!file.exists()) {
                    File parent = file.getParentFile();
                    if(!parent.exists()) {
                        parent.mkdirs();
                    }
                    file.createNewFile();
                }
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buf = new byte[BUFFER_SIZE];
                    int len;
                    while((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                // Only files actually written are returned, in archive order.
                outFileList.add(file);
            }
        }
        } finally {
            zip.close();
        }
        return outFileList;
    }

    private static boolean isInsideDir(File file, File dir) throws IOException {
        // Canonical paths resolve .. segments and symbolic links, so the comparison sees where a
        // file really lands.
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The trailing separator stops sibling names from passing: for the dir /data/out,
        // /data/out2/a is rejected while /data/out/a is accepted.
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        // The directory itself also counts as inside.
        return filePath.equals(dirPath) || filePath.startsWith(prefix);
    }

    /**
     * 返回zip文件中的所有文件名
     *
     * @param zipFile
     * @throws ZipException
     * @throws IOException
     */
    public static ArrayList<String> getEntryNames(File zipFile) throws ZipException, IOException {
        ArrayList<String> entryNames = new ArrayList<String>();
        Enumeration<?> entries = getZipEntries(zipFile);
        while (entries.hasMoreElements()) {
            ZipEntry entry = ((ZipEntry) entries.nextElement());
            // Names go through getEntryName's conversion, not out raw.
            String strGBKName = getEntryName(entry);
            entryNames.add(strGBKName);
        }
        return entryNames;
    }

    /**
     * 返回zip文件中的所有实体
     *
     * @param zipFile
     * @throws ZipException
     * @throws IOException
     */
    public static Enumeration<?> getZipEntries(File zipFile) throws ZipException, IOException {
        ZipFile zip = new ZipFile(zipFile);
        try {
            // The entries are copied into a list before the finally closes the ZipFile, so the
            // returned enumeration can still be walked afterwards. The entries cannot open streams
            // from the closed file.
            return Collections.enumeration(Collections.list(zip.entries()));
        } finally {
            zip.close();
        }
    }

    /**
     * 返回Zip文件实体的说明
     *
     * @param entry
     */
    public static String getEntryComment(ZipEntry entry) throws UnsupportedEncodingException {
        // Returns null when the entry has no comment; otherwise applies the same conversion as
        // getEntryName.
        return entry.getComment() == null ? null : new String(entry.getComment().getBytes("GB2312"), "8859_1");
    }

    /**
     * 返回Zip文件实体的文件名
     *
     * @param entry
     */
    public static String getEntryName(ZipEntry entry) throws UnsupportedEncodingException {
        return new String(entry.getName().getBytes("GB2312"), "8859_1");
    }

    /**
     * 递归压缩方法
     *
     * @param sourceFile
     *            源文件
     * @param zos
     *            zip输出流
     * @param name
     *            压缩后的名称
     * @throws FileNotFoundException
     * @throws IOException
     */
    private static void addFileToZip(File sourceFile, ZipOutputStream zos, String name) throws FileNotFoundException, IOException {
        // name is the prefix built by the recursion, empty at the root and ending in / below it. A
        // file c.txt inside folder b inside listed folder a gets the entry name a/b/c.txt.
        String curName = name + sourceFile.getName();
        // trim drops leading and trailing spaces from the whole path, so a name ending in a space
        // is stored without it.
        curName = new String(curName.trim().getBytes("8859_1"), "GB2312");
        // A directory adds no entry of its own, so an empty directory leaves nothing in the
        // archive.
        if (sourceFile.isDirectory()) {
            File[] fileList = sourceFile.listFiles();
            for (File file : fileList) {
                addFileToZip(file, zos, curName + "/");
            }
        }
        else {
            byte[] buf = new byte[BUFFER_SIZE];
            int len;
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(sourceFile), BUFFER_SIZE);
            try {
                ZipEntry entry = new ZipEntry(curName);
                zos.putNextEntry(entry);
                while ((len = in.read(buf)) != -1) {
                    zos.write(buf, 0, len);
                }
            } finally {
                in.close();
            }
            // closeEntry ends this entry so the next putNextEntry starts a new one; the input file
            // is already closed by then.
            zos.flush();
            zos.closeEntry();
        }
    }

}
