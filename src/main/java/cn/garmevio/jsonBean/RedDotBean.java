/*
 * Gson model for a response whose ret_data object carries one tutorial string; the three ret_
 * status fields have @Expose with both directions off, which matters only under
 * excludeFieldsWithoutExposeAnnotation.
 */
package cn.garmevio.jsonBean;

import com.google.gson.annotations.Expose;

public class RedDotBean {

    @Expose(serialize = false,deserialize = false)//是在序列化或反序列化时是否加上该字段
    private int ret_code;
    @Expose(serialize = false,deserialize = false)
    private String ret_msg;
    @Expose(serialize = false,deserialize = false)
    private String ret_notice;
    private RetDataBean ret_data;

    public int getRet_code() {
        return ret_code;
    }

    public void setRet_code(int ret_code) {
        this.ret_code = ret_code;
    }

    public RetDataBean getRet_data() {
        return ret_data;
    }

    public void setRet_data(RetDataBean ret_data) {
        this.ret_data = ret_data;
    }

    public String getRet_msg() {
        return ret_msg;
    }

    public void setRet_msg(String ret_msg) {
        this.ret_msg = ret_msg;
    }

    public String getRet_notice() {
        return ret_notice;
    }

    public void setRet_notice(String ret_notice) {
        this.ret_notice = ret_notice;
    }

    /**
     * Holds only tutorial, a string kept as delivered and null when missing.
     */
    public static class RetDataBean {

        private String tutorial;

        public String getTutorial() {
            return tutorial;
        }

        public void setTutorial(String tutorial) {
            this.tutorial = tutorial;
        }
    }
}
