package cn.garmevio.pageTimeline;

import android.content.Context;
import android.widget.ImageView;

/**
 * The cover picture at the top of the works timeline.
 */
public class PersonalCoverImg extends ImageView
{
	public PersonalCoverImg(Context context)
	{
		super(context);
	}
}
