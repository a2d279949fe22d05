/*
 * Holds event types for the template list. ClickFooterViewEvent carries, immutably, the position
 * of a clicked footer and an expanded flag.
 */
package cn.garmevio.jane.page.templatelist.templatelist;

public final class TemplateListEventBus {

    public static class ClickFooterViewEvent {
        private final int position;
        private final boolean expanded;

        public ClickFooterViewEvent(int position, boolean expanded) {
            this.position = position;
            this.expanded = expanded;
        }

        public int getPosition() {
            return position;
        }

        public boolean getExpanded() {
            return expanded;
        }
    }
}
