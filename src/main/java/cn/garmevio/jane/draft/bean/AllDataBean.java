/*
 * Groups one draft's pieces in a single object: a label string plus the signature, analysis and
 * added-text beans. Every field starts as null and changes only through its setter; nothing is
 * derived or checked.
 */
package cn.garmevio.jane.draft.bean;

public class AllDataBean {
    /**
     * Stored exactly as given; no parsing of the label string happens here.
     */
    private String labelString;
    private DraftSignatureBean draftSignatureBean;
    private AnalysisDraftBean analysisDraftBean;
    private DraftAddTextBean draftAddTextBean;

    public String getLabelString() {
        return labelString;
    }

    public void setLabelString(String labelString) {
        this.labelString = labelString;
    }

    public DraftSignatureBean getDraftSignatureBean() {
        return draftSignatureBean;
    }

    public void setDraftSignatureBean(DraftSignatureBean draftSignatureBean) {
        this.draftSignatureBean = draftSignatureBean;
    }

    public AnalysisDraftBean getAnalysisDraftBean() {
        return analysisDraftBean;
    }

    public void setAnalysisDraftBean(AnalysisDraftBean analysisDraftBean) {
        this.analysisDraftBean = analysisDraftBean;
    }

    public DraftAddTextBean getDraftAddTextBean() {
        return draftAddTextBean;
    }

    public void setDraftAddTextBean(DraftAddTextBean draftAddTextBean) {
        this.draftAddTextBean = draftAddTextBean;
    }
}
