/*
 * Butter Knife binder: binding an UnlockSharePage returns a new UnlockSharePage_ViewBinding built
 * from the target, finder and source.
 */
package cn.garmevio.pageShare;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UnlockSharePage_ViewBinder implements ViewBinder<UnlockSharePage> {
	@Override
	public Unbinder bind(final Finder finder, final UnlockSharePage target, Object source) {
		return new UnlockSharePage_ViewBinding<>(target, finder, source);
	}
}
