package cn.garmevio.gridview;

/**
 * An adapter that the animated grids accept: it hears when the item at a position is pressed and
 * when it is let go.
 */
public interface AnimGridBaseAdapter
{
	void onPositionSelected(int position);

	void onPositionReleased(int position);
}
