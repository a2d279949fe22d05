/*
 * Gives ButterKnife a factory for ThumbViewHolder: bind wraps the holder and its source in a new
 * TemplateAdapter$ThumbViewHolder_ViewBinding, returned as the Unbinder.
 */
package cn.garmevio.pageModelList;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class TemplateAdapter$ThumbViewHolder_ViewBinder implements ViewBinder<TemplateAdapter.ThumbViewHolder> {
  @Override
  public Unbinder bind(Finder finder, TemplateAdapter.ThumbViewHolder target, Object source) {
    return new TemplateAdapter$ThumbViewHolder_ViewBinding<>(target, finder, source);
  }
}
