package cn.garmevio.puzzle;

/**
 * Called on the main looper: onPrepare, onRefreshed, then onLoadFinished or onReloaded.
 */
public interface JionPuzzlesView$OnInitializeListener {
	public abstract void onPrepare();

	public abstract void onLoadFinished();

	public abstract void onRefreshed();

	public abstract void onReloaded();
}
