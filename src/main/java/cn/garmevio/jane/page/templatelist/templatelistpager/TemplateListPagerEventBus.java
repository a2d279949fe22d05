/*
 * Event types sent over EventBus between the template list pager, its page view and the proportion
 * tabs. Each one is immutable and carries at most one int.
 */
package cn.garmevio.jane.page.templatelist.templatelistpager;

public interface TemplateListPagerEventBus {
    /**
     * Sent on each scroll callback, carrying the index of the page at the left edge.
     */
    class OnTemplateListPagerViewPageScrolled {
        private final int position;

        public OnTemplateListPagerViewPageScrolled(final int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }

    class OnTemplateListPagerViewPageScrollStateChanged {

        public OnTemplateListPagerViewPageScrollStateChanged() {

        }

    }

    /**
     * The proportion value is used directly as the pager page index by the subscriber.
     */
    class OnClickTemplateProportionView {
        private final int proportion;

        public OnClickTemplateProportionView(final int proportion) {
            this.proportion = proportion;
        }

        public int getProportion() {
            return proportion;
        }
    }

    /**
     * Also used as a page index; the subscriber refreshes that page's list after moving to it.
     */
    class SwitchTemplateProportion {
        private final int proportion;

        public SwitchTemplateProportion(final int proportion) {
            this.proportion = proportion;
        }

        public int getProportion() {
            return proportion;
        }
    }
}
