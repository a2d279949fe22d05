/*
 * Holds one upload's local path, remote URL and counter-assigned id.
 */
package cn.garmevio.cloudStorage;

public class UploadInfo {
    public String path;
    public String url;
    private static int nextId = 1000;

    public int id = nextId ++;
}
