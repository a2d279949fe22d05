/*
 * Holds a single JSON name string, null until set.
 */
package cn.garmevio.jane.draft.bean;

public class Draft {

    private String jsonName;

    public String getJsonName() {
        return jsonName;
    }

    public void setJsonName(String jsonName) {
        this.jsonName = jsonName;
    }
}
