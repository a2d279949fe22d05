/*
 * Holds a list of entries, each carrying only a folder name; the list keeps the order in which it
 * was built.
 */
package cn.garmevio.jane.draft.bean;

import java.util.List;

public class DradftsBean {

    private List<OrderPathBean> orderPath;

    public List<OrderPathBean> getOrderPath() {
        return orderPath;
    }

    public void setOrderPath(List<OrderPathBean> orderPath) {
        this.orderPath = orderPath;
    }

    /**
     * One list item; its field name starts with a capital letter and the accessors follow it.
     */
    public static class OrderPathBean {
        private String FolderName;

        public String getFolderName() {
            return FolderName;
        }

        public void setFolderName(String FolderName) {
            this.FolderName = FolderName;
        }
    }
}
