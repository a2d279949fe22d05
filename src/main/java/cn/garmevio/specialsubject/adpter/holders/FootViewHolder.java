/*
 * Distinct holder type that adds nothing to BaseViewHolder's cached view lookups.
 */
package cn.garmevio.specialsubject.adpter.holders;

import android.view.View;

public class FootViewHolder extends BaseViewHolder {

    public FootViewHolder(View itemView) {
        super(itemView);
    }

}
