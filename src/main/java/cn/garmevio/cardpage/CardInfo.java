/*
 * One card entry: a key naming the field type, the entered itemValue, the display label itemName
 * and a selection flag isSel. The fields are public and also have accessors, and clone copies all
 * four into a new instance.
 */
package cn.garmevio.cardpage;

import java.io.Serializable;

public class CardInfo implements Serializable, Cloneable {

    public CardInfo() {
    }

    /**
     * Parameter names differ from the fields: type becomes key, text becomes itemValue and content
     * becomes itemName.
     */
    public CardInfo(String type, String text, String content, boolean sel) {
        key = type;
        itemValue = text;
        itemName = content;
        isSel = sel;
    }

    /**
     * Defaults are empty strings and false, which the no-argument constructor keeps.
     */
    public String key = "";
    public String itemValue = "";
    public String itemName = "";//itemname是该卡片的描述
    public boolean isSel = false;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CardInfo [key=")
                .append(key)
                .append(", itemValue=")
                .append(itemValue)
                .append(", itemName=")
                .append(itemName)
                .append(", isSel=")
                .append(isSel).append("]");
        return sb.toString();
    }

    @Override
    public CardInfo clone() {
        CardInfo item = new CardInfo();
        item.key = key;
        item.itemName = itemName;
        item.itemValue = itemValue;
        item.isSel = isSel;
        return item;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getItemValue() {
        return itemValue;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public boolean isSel() {
        return isSel;
    }

    public void setSel(boolean sel) {
        isSel = sel;
    }
}
