/*
 * Decodes several videos in lockstep on one thread. Each video is keyed by startIndex plus its
 * position in paths and gets its own buffer and LinkedList of frames. Whenever the list for
 * startIndex is empty, run loads one frame from every path in order, appends each to its key's
 * list and calls listener.onComplete; otherwise it waits on this object's monitor. The renderer
 * reads the heads for startIndex and startIndex+1 through peekFrame and peekNextFrame, drops them
 * with advance, and must call wakeUp to start the next round. The exit step shares
 * BaseRenderer.pendingCount with SourceThread.
 */
package cn.garmevio.puzzleVideo.openGl.GLThreads;

import cn.garmevio.puzzleVideo.GLRequestListener;
import cn.garmevio.puzzleVideo.openGl.Info.ImageVO;
import cn.garmevio.puzzleVideo.openGl.program.ProgramUtils;
import cn.garmevio.puzzleVideo.openGl.renderer.BaseRenderer;
import cn.garmevio.video.NativeUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class TempThread extends Thread
{

	private ImageVO currentFrame;
	private ImageVO nextFrame;
	private volatile boolean running;
	private volatile boolean paused;
	private List<String> paths;
	private int startIndex;
	private LinkedHashMap<Integer, byte[]> temps;
	private LinkedHashMap<Integer, LinkedList<ImageVO>> framesQueue;
	private GLRequestListener listener;
	private int lastTimestamp;

	public TempThread(int startIndex, List<String> paths)
	{
		this.startIndex = startIndex;
		this.paths = paths;
		if (temps != null)
			temps.clear();
		else temps = new LinkedHashMap<Integer, byte[]>();
		if (framesQueue != null)
			framesQueue.clear();
		else framesQueue = new LinkedHashMap<Integer, LinkedList<ImageVO>>();
		for (int i = 0; i < paths.size(); i++)
		{
			// Example: startIndex 3 with two paths gives keys 3 and 4, each with its own buffer
			// and an empty list.
			temps.put(startIndex + i, new byte[NativeUtils.getVideoBufferSize(paths.get(i))]);
			LinkedList<ImageVO> frameQueue = new LinkedList<ImageVO>();
			framesQueue.put(startIndex + i, frameQueue);
		}
	}

	public void setListener(GLRequestListener listener)
	{
		this.listener = listener;
	}

	public int getLastTimestamp()
	{
		return lastTimestamp;
	}

	public void setRunning(boolean running)
	{
		this.running = running;
	}

	public void setPaused(boolean paused)
	{
		this.paused = paused;
	}

	/**
	 * Returns null when the startIndex list is absent or empty; the frame stays queued until
	 * advance.
	 */
	public ImageVO peekFrame()
	{
		ImageVO frame = null;
		if (framesQueue != null && framesQueue.get(startIndex) != null && framesQueue.get(startIndex).size() > 0)
		{
			synchronized (this)
			{
				frame = framesQueue.get(startIndex).getFirst();
			}
		}
		return frame;
	}

	/**
	 * Same as peekFrame for key startIndex+1, so it returns null when paths has only one entry.
	 */
	public ImageVO peekNextFrame()
	{
		ImageVO frame = null;
		if (framesQueue != null && framesQueue.get(startIndex + 1) != null && framesQueue.get(startIndex + 1).size() > 0)
		{
			synchronized (this)
			{
				frame = framesQueue.get(startIndex + 1).getFirst();
			}
		}
		return frame;
	}

	/**
	 * Each head is removed separately, so an empty list does not stop the other one from
	 * advancing.
	 */
	public void advance()
	{
		if (framesQueue != null && framesQueue.get(startIndex) != null && (framesQueue.get(startIndex)).size() > 0)
		{
			synchronized (this)
			{
				framesQueue.get(startIndex).removeFirst();
			}
		}
		if (framesQueue != null && framesQueue.get(startIndex + 1) != null && (framesQueue.get(startIndex + 1)).size() > 0)
		{
			synchronized (this)
			{
				framesQueue.get(startIndex + 1).removeFirst();
			}
		}
	}

	public void wakeUp()
	{
		synchronized (this)
		{
			this.notifyAll();
		}
	}

	@Override
	public void run()
	{
		while (running)
		{
			if (paused)
			{
				synchronized (this)
				{
					try
					{ this.wait(); }
					catch (InterruptedException e)
					{ e.printStackTrace(); }
				}
				continue;
			}
			if (framesQueue != null && framesQueue.get(startIndex).size() < 1)
			{
				List<Integer> indices = new ArrayList<Integer>();
				// temps is a LinkedHashMap, so its keys come back in insertion order and
				// indices.get(i) equals startIndex + i, matching paths.get(i).
				indices.addAll(temps.keySet());
				if (paths != null && indices.size() == paths.size())
				{
					for (int i = 0; i < temps.size(); i++)
					{
						synchronized (this)
						{
							// The load runs under this object's lock, so peekFrame, peekNextFrame
							// and advance block while a frame decodes.
							ImageVO frame = ProgramUtils.loadFrame(indices.get(i), paths.get(i), temps.get(indices.get(i)));
							// A null frame is skipped; if the startIndex list is still empty
							// afterwards, the next pass loads again without waiting.
							if(frame != null)
							{
								lastTimestamp = frame.getTimestamp();
								if(framesQueue.containsKey(startIndex + i))
								{
									framesQueue.get(startIndex + i).add(frame);
								}
								else
								{
									LinkedList<ImageVO> videoList = new LinkedList<ImageVO>();
									videoList.add(frame);
									framesQueue.put(startIndex + i, videoList);
								}
							}
						}
					}
					// Called after every round, even when some loads returned null.
					if(listener != null)
					{
						listener.onComplete();
					}
				}
			}
			else
			{
				synchronized (this)
				{
					// Waits only while the head list still holds a frame; advance does not notify,
					// so wakeUp is needed after it.
					try
					{ if (running && !paused && framesQueue.get(startIndex).size() > 0) this.wait(); } catch (InterruptedException e)
					{ e.printStackTrace(); }
				}
			}
		}
		synchronized (BaseRenderer.class)
		{
			BaseRenderer.pendingCount++;
			if (BaseRenderer.pendingCount == BaseRenderer.sharedCounter)
			{
				NativeUtils.endDecodeFrameBySeekTime();
			}
		}
	}
}
