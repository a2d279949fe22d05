/*
 * Gson model for the credit response data: @SerializedName maps the JSON keys topic and template
 * onto two strings, which CreditReq parses as integers before caching them.
 */
package cn.garmevio.jane.api.credit;

import com.google.gson.annotations.SerializedName;

public class CreditFaceValue {

    @SerializedName("topic")
    private String topic; // 专题颜值
    @SerializedName("template")
    private String template; // 模板颜值

    // region Getter & Setter

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    // endregion

}
