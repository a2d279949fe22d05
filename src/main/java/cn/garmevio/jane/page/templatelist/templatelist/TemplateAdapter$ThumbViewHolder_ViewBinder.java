/*
 * Hands the binding library a way to bind a ThumbViewHolder: bind builds a ViewBinding, whose
 * constructor does every view lookup and listener hookup, and returns it as the Unbinder.
 */
package cn.garmevio.jane.page.templatelist.templatelist;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TemplateAdapter$ThumbViewHolder_ViewBinder implements ViewBinder<TemplateAdapter.ThumbViewHolder> {

    @Override
    public Unbinder bind(final Finder finder, final TemplateAdapter.ThumbViewHolder target, Object source) {
        return new TemplateAdapter$ThumbViewHolder_ViewBinding<>(target, finder, source);
    }
}
