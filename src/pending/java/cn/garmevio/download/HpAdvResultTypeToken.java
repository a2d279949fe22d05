/*
 * Gson type token that captures UniApiResult<HpAdvBean> for generic deserialization.
 */
package cn.garmevio.download;

import cn.garmevio.jsonBean.HpAdvBean;
import cn.garmevio.jsonBean.UniApiResult;

import com.google.gson.reflect.TypeToken;

class HpAdvResultTypeToken extends TypeToken<UniApiResult<HpAdvBean>> {}
