/*
 * Gives ButterKnife a binder for MyViewHolder: bind creates the binding that fills the holder's
 * imageView from source.
 */
package cn.garmevio.puzzleVideo.clipVideo;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PvwViewAdapter$MyViewHolder_ViewBinder implements ViewBinder<PvwViewAdapter.MyViewHolder> {
  @Override
  public Unbinder bind(Finder finder, PvwViewAdapter.MyViewHolder target, Object source) {
    return new PvwViewAdapter$MyViewHolder_ViewBinding<>(target, finder, source);
  }
}
