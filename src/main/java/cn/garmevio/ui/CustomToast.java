/*
 * Toast that can stay up for a custom number of milliseconds by re-showing itself from a
 * CountDownTimer. Any duration other than 0 or 1 switches to this mode. The platform duration is
 * set to 0, the length is stored, and pendingShow is armed. The next show starts a timer whose
 * ticks call show again until it finishes, and finishing re-arms pendingShow for a later show.
 */
package cn.garmevio.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

public class CustomToast extends Toast
{
	private final static String TAG = CustomToast.class.getName();

	/**
	 * Used when setDuration receives a negative value: setDuration(-5) keeps 2000 ms.
	 */
	private int duration = 2000;
	private int defaultAnimation = android.R.style.Animation_Toast;
	private int animation = defaultAnimation;

	private int getAnimation()
	{
		return animation;
	}

	private CountDownTimer timer;

	private boolean pendingShow;

	public CustomToast(Context context)
	{
		super(context);
	}

	/**
	 * Reads a possibly private field of the given class by reflection; a missing field surfaces as
	 * NoSuchFieldException.
	 */
	private static Object getFieldValue(Class<?> proxy, String fieldName, Object value) throws IllegalAccessException, NoSuchFieldException
	{
		Object result = null;
		Field tField = proxy.getDeclaredField(fieldName);
		if(tField != null)
		{
			tField.setAccessible(true);
			result = tField.get(value);
		}
		return result;
	}

	final void resetPending()
	{
		// cancel drops any timer first; pendingShow is then forced true even if no timer existed.
		cancel();
		pendingShow = true;
	}

	@Override
	public final void cancel()
	{
		super.cancel();
		// pendingShow is re-armed here only when a timer was actually running.
		if(timer != null)
		{
			timer.cancel();
			timer = null;
			pendingShow = true;
		}
	}

	@Override
	public final void setDuration(int duration)
	{
		// 0 and 1 pass straight to the platform. Anything else, such as 3000, keeps a short toast
		// alive through the timer for 3000 ms.
		if(duration != 0 && duration != 1)
		{
			// custom duration in ms: the toast is kept alive by re-showing it from a timer
			super.setDuration(0);
			if(duration > 0) this.duration = duration;
			pendingShow = true;
			if(animation != defaultAnimation)
			{
				try
				{
					// set the window animation on the toast's hidden window params
					Object tN = getFieldValue(getClass().getSuperclass(), "mTN", this);
					if(tN != null)
					{
						Object tParams = getFieldValue(tN.getClass(), "mParams", tN);
						if(tParams != null && tParams instanceof WindowManager.LayoutParams)
						{
							WindowManager.LayoutParams params = (WindowManager.LayoutParams)tParams;
							params.windowAnimations = getAnimation();
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			super.setDuration(duration);
		}
	}

	@Override
	public final void show()
	{
		super.show();
		// Only the first show after arming starts a timer. The timer's own tick calls see
		// pendingShow false and just re-show.
		if(pendingShow)
		{
			// Any leftover timer is stopped before its replacement is built.
			if(timer != null)
			{
				timer.cancel();
				timer = null;
			}
			if(timer == null)
			{
				// With a 3000 ms duration and 1000 ms interval, onTick re-shows about once a
				// second, then onFinish re-arms.
				timer = new CountDownTimer(duration, 1000)
				{
					@Override
					public void onTick(long millisUntilFinished)
					{
						show();
					}

					@Override
					public void onFinish()
					{
						resetPending();
					}
				};
				timer.start();
			}
			// Cleared only after the timer starts, so the tick-driven show calls don't restart it.
			pendingShow = false;
		}
	}
}
