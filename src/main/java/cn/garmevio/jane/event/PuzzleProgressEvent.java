/*
 * Event carrying one integer progress value, set at construction and changeable afterwards through
 * its setter.
 */
package cn.garmevio.jane.event;

public class PuzzleProgressEvent
{
	private int progress = 0;

	public PuzzleProgressEvent(int progress)
	{
		this.progress = progress;
	}

	public void setProgress(int mProgress)
	{
		this.progress = mProgress;
	}

	public int getProgress()
	{
		return progress;
	}
}
