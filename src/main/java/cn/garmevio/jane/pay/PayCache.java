/*
 * Persists pay-module data in the SPUtils store named jane_pay. It keeps a set of pay channel ids
 * and a goods list saved as a JSON string built with DataManager's serializer and a TypeToken for
 * List<Goods>. Each method opens the store through SpHelper on every call, so the instance itself
 * holds no state.
 */
package cn.garmevio.jane.pay;

import android.text.TextUtils;

import cn.garmevio.jane.api.pay.info.Goods;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.reflect.TypeToken;
import com.cyretro.jane.data.DataManager;

import java.util.List;
import java.util.Set;

public final class PayCache {

    private interface SP_KEY {

        String PAY_CHANNEL_KEY = "pay_channel";//支付方式本地保存 key

        String GOODS_LIST_KEY = "goods_list";//商品列表本地保存 key
    }

    private static final class SpHelper {

        private static final String SP_NAME = "jane_pay";//支付模块本地保存 sp 名称

        public static SPUtils getSp() {
            return SPUtils.getInstance(SP_NAME);
        }

    }

    /** 支付渠道 */
    public Set<String> getPayChannels() {
        return SpHelper.getSp().getStringSet(SP_KEY.PAY_CHANNEL_KEY);
    }

    /** 支付渠道保存 */
    public void savePayChannels(Set<String> payChannels) {
        SpHelper.getSp().put(SP_KEY.PAY_CHANNEL_KEY, payChannels);
    }

    /** 获取商品列表 */
    public List<Goods> getGoodsList() {
        // Returns null when nothing is stored or when parsing fails. The parse error is only
        // logged, so callers see null rather than an exception.
        String json= SpHelper.getSp().getString(SP_KEY.GOODS_LIST_KEY);

        if(!TextUtils.isEmpty(json)){
            try {
                return DataManager.getInstance().getSerializer().fromJson(json,new TypeToken<List<Goods>>(){}.getType());
            }catch (Exception e){
                LogUtils.e("JanePay", "Get local goods list error >>> " + e.getMessage());
            }
        }
        return null;
    }

    /** 商品列表保存 */
    public void saveGoodsList(List<Goods> list){
        // Null or empty lists are ignored, and serialization errors are only logged. In both cases
        // the previously saved list stays in place.
        if(list!=null && !list.isEmpty()){
            try {
                String json=DataManager.getInstance().getSerializer().toJson(list,new TypeToken<List<Goods>>(){}.getType());

                if(!TextUtils.isEmpty(json)){
                    SpHelper.getSp().put(SP_KEY.GOODS_LIST_KEY,json);
                }
            }catch (Exception e){
                LogUtils.e("JanePay", "Cache goods list error >>> " + e.getMessage());
            }
        }
    }

}
