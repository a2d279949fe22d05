package com.elnenor.beautymall.bean.homepage;

/**
 * One entry of the home page's category section: its picture and name.
 */
public class ProjectBean {
    private String iamgeUrl;
    private String name;

    public String getIamgeUrl() {
        return iamgeUrl;
    }

    public void setIamgeUrl(String iamgeUrl) {
        this.iamgeUrl = iamgeUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
