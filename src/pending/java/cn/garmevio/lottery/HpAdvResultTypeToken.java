/*
 * Captures the generic type UniApiResult<HpAdvBean> so that Gson can deserialize into it.
 */
package cn.garmevio.lottery;

import cn.garmevio.jsonBean.HpAdvBean;
import cn.garmevio.jsonBean.UniApiResult;

import com.google.gson.reflect.TypeToken;

class HpAdvResultTypeToken extends TypeToken<UniApiResult<HpAdvBean>> {
}
