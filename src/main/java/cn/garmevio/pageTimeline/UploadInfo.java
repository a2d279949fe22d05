/*
 * Holds an array of file base names and an array of file URLs, each with a plain getter and
 * setter.
 */
package cn.garmevio.pageTimeline;

public class UploadInfo
{
    private String[] fileNames;
    private String[] fileUrls;

    public String[] getFileNames() {
        return fileNames;
    }

    public void setFileNames(String[] fileNames) {
        this.fileNames = fileNames;
    }

    public String[] getFileUrls() {
        return fileUrls;
    }

    public void setFileUrls(String[] fileUrls) {
        this.fileUrls = fileUrls;
    }
}
