package cn.garmevio.puzzle;

/**
 * Callbacks that report whether the puzzle view finished initializing or failed.
 */
public abstract interface PolygonPuzzlesView$OnInitializeListener
{
  public abstract void onInitialized();
  public abstract void onInitFailed();
}
