/*
 * Decodes one video on its own thread into a small frame queue for a renderer. While running and
 * not paused, run tops the queue up to two frames with ProgramUtils.loadFrame, reusing one buffer,
 * and otherwise waits on this thread's monitor. Consumers pull frames with takeFrame and must call
 * wakeUp to get a refill, to resume after setPaused(false), or to end a wait after
 * setRunning(false). setRunning(true) must come before start, or run skips the loop and goes
 * straight to its exit bookkeeping.
 */
package cn.garmevio.puzzleVideo.openGl.GLThreads;

import cn.garmevio.puzzleVideo.info.Queue;
import cn.garmevio.puzzleVideo.openGl.Info.ImageVO;
import cn.garmevio.puzzleVideo.openGl.program.ProgramUtils;
import cn.garmevio.puzzleVideo.openGl.renderer.BaseRenderer;
import cn.garmevio.puzzleVideo.openGl.renderer.PVideoRenderer;
import cn.garmevio.video.NativeUtils;

public class SourceThread extends Thread
{
	private volatile boolean running;
	private volatile boolean paused;
	private String videoPath;
	private byte[] buffer;
	private Queue frameQueue;
	private int threadId;
	private int lastTimestamp;
	private PVideoRenderer.IShaQiMa listener;

	public SourceThread(int threadId, String videoPath)
	{
		this.threadId = threadId;
		this.videoPath = videoPath;
		// Sized from NativeUtils for this path and reused by every loadFrame call on this thread.
		buffer = new byte[NativeUtils.getVideoBufferSize(videoPath)];
		frameQueue = new Queue(5);
	}

	@Override
	public long getId()
	{
		return threadId;
	}

	public void setRunning(boolean running)
	{
		this.running = running;
	}

	public void setPaused(boolean paused)
	{
		this.paused = paused;
	}

	public ImageVO takeFrame()
	{
		ImageVO vo = null;
		try
		{
			// If pop throws, the trace is printed and null is returned.
			vo = (ImageVO) frameQueue.pop();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return vo;
	}

	public void idle()
	{
	}

	public int getLastTimestamp()
	{
		return lastTimestamp;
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
			if (frameQueue.size() < 2)
			{
				ImageVO vo = ProgramUtils.loadFrame(threadId, videoPath, buffer);
				if(vo != null)
				{
					// Tracks the newest decoded frame, which can be ahead of the frame on screen
					// by whatever is still queued.
					lastTimestamp = vo.getTimestamp();
					try
					{
						frameQueue.push(vo);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					if(listener != null)
					{
						// Fires once, after the first frame that loads successfully, then clears
						// the listener.
						listener.onSourceFinished();
						setListener(null);
					}
				}
			}
			else
			{
				synchronized (this)
				{
					try
					{ if (running && frameQueue.size() >= 2) this.wait(); } catch (InterruptedException e)
					{ e.printStackTrace(); }
				}
			}
		}
		//播放结束
		synchronized (BaseRenderer.class)
		{
			BaseRenderer.pendingCount++;
			// Each finished SourceThread or TempThread adds one, and the thread that brings the
			// count to sharedCounter ends native decoding.
			if (BaseRenderer.pendingCount == BaseRenderer.sharedCounter)
			{
				NativeUtils.endDecodeFrameBySeekTime();
			}
		}
	}

	public void setListener(PVideoRenderer.IShaQiMa listener)
	{
		this.listener = listener;
	}

}
