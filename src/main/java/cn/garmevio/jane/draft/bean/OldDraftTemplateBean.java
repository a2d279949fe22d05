/*
 * Holds a list of template paths and one result picture path; the fields are declared after their
 * accessors, which has no effect on behaviour.
 */
package cn.garmevio.jane.draft.bean;

import java.util.List;

public class OldDraftTemplateBean {

    public List<String> getTemplatePathList() {
        return templatePathList;
    }

    public void setTemplatePathList(List<String> templatePathList) {
        this.templatePathList = templatePathList;
    }

    /**
     * The list is kept by reference and is null until set.
     */
    private List<String> templatePathList;

    public String getResultPicturePath() {
        return resultPicturePath;
    }

    public void setResultPicturePath(String resultPicturePath) {
        this.resultPicturePath = resultPicturePath;
    }

    private String resultPicturePath;
}
