/*
 * Gives AbsStatService its IStat by returning AppInterface.getInstance(context). The method is
 * synchronized, so concurrent createStat calls on one service run one at a time.
 */
package cn.garmevio.statistics;

import android.content.Context;

import cn.garmevio.statisticlibs.AbsStatService;
import cn.garmevio.statisticlibs.IStat;

public class MyStatService extends AbsStatService
{
	@Override
	protected synchronized IStat createStat(Context context)
	{
		return AppInterface.getInstance(context);
	}
}
