/*
 * Plain holder for the fields of one upload-token answer: the temporary credentials passed to
 * OSSFederationToken, the bucket and endpoint, the expiry text, and the arrays of file base names
 * and URLs returned by the server. Each field starts null and is set only for keys present in the
 * response.
 */
package cn.garmevio.pageTimeline;

public class TokenInfo {
    private String endpoint;

    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String bucketName;
    private String expireIn;
    /**
     * Both arrays are copied element by element from JSON arrays; uploadFile reads only element 0
     * of each.
     */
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

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getExpireIn() {
        return expireIn;
    }

    public void setExpireIn(String expireIn) {
        this.expireIn = expireIn;
    }

}
