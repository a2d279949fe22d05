package cn.garmevio.puzzle;

/**
 * Receives the index of the clicked image.
 */
public interface JionPuzzlesView1$OnItemClickListener {
	public abstract void onItemClick(int index);
}
