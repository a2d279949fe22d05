package com.elnenor.beautymall.bean;

/**
 * The server's temporary credentials and place for uploading note photos.
 */
public class OssInfo {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String accessKeyId;
        private String accessKeySecret;
        private String securityToken;
        private String bucketName;
        private String endPoint;
        private String fileNamePrefix;
        private int imgMaxSize;

        public String getAccessKeyId() {
            return accessKeyId;
        }

        public String getAccessKeySecret() {
            return accessKeySecret;
        }

        public String getSecurityToken() {
            return securityToken;
        }

        public String getBucketName() {
            return bucketName;
        }

        public String getEndPoint() {
            return endPoint;
        }

        public String getFileNamePrefix() {
            return fileNamePrefix;
        }

        public int getImgMaxSize() {
            return imgMaxSize;
        }
    }
}
