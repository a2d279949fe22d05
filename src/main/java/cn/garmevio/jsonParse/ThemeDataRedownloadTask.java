/*
 * Runnable whose run only logs themeData's toString; themeData must be assigned before run, or the
 * call throws.
 */
package cn.garmevio.jsonParse;

import cn.garmevio.jsonBean.ThemeData;
import cn.garmevio.apiManage.utils.log.PLog;

final class ThemeDataRedownloadTask implements Runnable{

	ThemeData themeData;
	@Override
	public void run()
	{
		PLog.debug("bussness11", "商业模板重新下载" + themeData.toString());
	}

}
