/*
 * Maps integer result codes to Chinese message text through two static switch lookups that share
 * no state and can be called in any order. getErrorMessage gives a descriptive text for each
 * listed code and falls back to a generic text for anything else. getPromptMessage gives shorter
 * user-facing wording, returns null for a few codes that need no prompt, and falls back to its own
 * default for unlisted codes. The two tables overlap but are not identical: some codes appear in
 * only one of them, and the same code can get different wording in each.
 */
package com.elnenor.beautymall.http;

/**
 * Holds no instance state; both lookups are static and depend only on the code passed in, so
 * repeated calls with the same code return the same text.
 */
public class ErrorMessages {

    /**
     * Computed once when the class is initialised from the class's simple name, which gives the
     * string "ErrorMessages".
     */
    public static final String TAG = ErrorMessages.class.getSimpleName();

    /**
     * 根据错误码获取错误信息
     */
    public static String getErrorMessage(int resCode) {
        // Each case returns directly, so there is no fall-through between cases. For example,
        // getErrorMessage(22015) returns "积分不足" and getErrorMessage(12345) reaches the default.
        // Several distinct codes share identical text, such as 22038, 30501, 41002 and 63002,
        // which all give "系统繁忙". A caller cannot recover the code from the message.
        switch (resCode) {
            case 100:
                return "调用异常";
            case 101:
                return "返回结果为空";
            case 186:
                return "签名缺失";
            case 187:
                return "签名错误";
            // Code 200 is treated as a normal entry here and gets text like any other code. Only
            // getPromptMessage singles it out by returning null.
            case 200:
                return "成功请求";
            case 230:
                return "时间参数不存在（签名用的参数）";
            case 300:
                return "参数缺失";
            case 301:
                return "参数非法";
            case 500:
                return "未知异常，这个只有在异常没有捕获的时候才会出现";
            case 11001:
                return "任务状态错误";
            case 11005:
                return "权重数值错误";
            case 22000:
                return "地址字典无法找到";
            case 22003:
                return "用户地址为空";
            case 22004:
                return "OSS服务获取失败";
            case 22005:
                return "订单不存在";
            case 22006:
                return "售后类型为空";
            case 22007:
                return "订单明细不存在";
            case 22008:
                return "用户为空";
            case 22009:
                return "创建退款订单失败";
            case 22010:
                return "收货人名字为空";
            case 22011:
                return "收货人手机号为空";
            case 22012:
                return "更细订单明细状态失败";
            case 22013:
                return "图片数量不能大于3张";
            case 22014:
                return "积分为空";
            case 22015:
                return "积分不足";
            case 22016:
                return "商品库存不足";
            case 22017:
                return "订单异常";
            case 22018:
                return "该订单无法退款";
            case 22019:
                return "该订单无法申请售后";
            case 22020:
                return "订单用户不匹配";
            case 22021:
                return "退款订单不能被拒绝或退款订单不能同意";
            case 22022:
                return "订单积分不足";
            case 22023:
                return "商品状态不对";
            case 22024:
                return "订单必须积分支付";
            case 22025:
                return "订单商品支付类型出错";
            case 22026:
                return "app渠道出错";
            case 22027:
                return "订单商品金额异常";
            case 22028:
                return "退款订单无法保存物流";
            case 22029:
                return "购买商品总数不能为0";
            case 22030:
                return "减库存异常";
            case 22031:
                return "商品信息有误";
            case 22032:
                return "sku信息有误";
            case 22033:
                return "用户账户异常";
            case 22034:
                return "用户地址为空";
            case 22036:
                return "订单无法发货";
            case 22037:
                return "下单过于频繁";
            case 22038:
                return "系统繁忙";
            case 22039:
                return "订单统计数据搜索方式异常";
            case 22040:
                return "订单统计数据固定方式异常";
            case 22041:
                return "退款订单不存在";
            case 22042:
                return "商品信息发生变化，请重新下单";
            case 22043:
                return "优惠券无法使用";
            case 22044:
                return "身份证号码解码失败";
            case 22045:
                return "海淘用户信息不存在";
            case 22046:
                return "订单未发货";
            case 22047:
                return "订单不是海淘订单";
            case 22335:
                return "订单无法关闭";
            case 25001:
                return "物流订阅失败";
            case 25002:
                return "物流模板不存在or物流模板异常";
            case 25003:
                return "邮费计算失败";
            case 25004:
                return "邮费模板与商户不匹配";
            case 25005:
                return "有商品在使用，无法删除";

            // 支付相关
            case 30001:
                // Codes from 30001 onward belong to the payment group marked by the comment above.
                // The numbering has gaps: 30006 is not listed and falls through to the default
                // text.
                return "用户ID不可空";
            case 30002:
                return "用户的余额未找到";
            case 30003:
                return "用户绑定的提现账号未找到";
            case 30004:
                return "用户的提现请求ID不存在";
            case 30005:
                return "用户的账户类型非法";
            case 30007:
                return "账户冻结";
            case 30008:
                return "收单产品类型非法";
            case 30009:
                return "提现额度超过最大值";
            case 30010:
                return "提现额度小于最小值";
            case 30011:
                return "提现次数超出";
            case 30012:
                return "提现时间超出";
            case 30013:
                return "余额不足";
            case 30014:
                return "提现订单未找到";
            case 30015:
                return "提现订单的状态已经结束";
            case 30016:
                return "审核结果为成功和失败中的一种";
            case 30017:
                return "审核人不可空";
            case 30018:
                return "提现订单正在处理中";
            case 30019:
                return "提现类型不匹配";
            case 30020:
                return "参数类型非法";
            case 30021:
                return "用户的信用度错误";
            case 30022:
                return "信用度不够";
            case 30023:
                return "余额不够";
            case 30024:
                return "平台账户未找到";
            case 30025:
                return "参数值不允许";
            case 30026:
                return "获取oss状态失败";
            case 30027:
                return "未找到待处理的提现订单";
            case 30028:
                return "用户的信用度账户未找到";
            case 30029:
                return "用户的账户未找到";

            // 收单相关
            case 30300:
                return "外部支付渠道不匹配";
            case 30301:
                return "收单未找到";
            case 30302:
                return "收单记录未找到";
            case 30303:
                return "收单状态不正确";
            case 30304:
                return "收单产品不匹配";
            case 30305:
                return "收单记录状态不正确";
            case 30307:
                // 30307 and 30308 are two outcomes of the same idempotency check on an acquiring
                // record, one reported as success and one as failure.
                return "收单冥等成功";
            case 30308:
                return "收单冥等失败";
            case 30309:
                return "订单已经支付";

            // 支付队列
            case 30400:
                return "支付队列未找到";
            case 30401:
                return "支付队列结果未找到";
            case 30402:
                return "支付未成功";

            // Codes 30500 to 30504 carry no group comment. They mix app-name, Excel-parsing,
            // date-range and third-party-payment checks.
            case 30500:
                return "APP名称非法";
            case 30501:
                return "系统繁忙";
            case 30502:
                return "Excel解析失败";
            case 30503:
                return "截止时间超过今天";
            case 30504:
                return "第三方支付名称非法";
            case 41001:
                return "同步数据失败";
            case 41002:
                return "系统繁忙";
            case 44001:
                return "base64转换图片错误";
            case 44002:
                return "图片上传失败";
            case 44003:
                return "商品状态不支持该操作";
            case 44004:
                return "商品库存不足";
            case 44005:
                return "商品未找到";
            case 44006:
                return "用户购物袋超出最大限制";
            case 44007:
                return "用户购物车条目为找到";
            case 45002:
                return "参数不能为空";
            case 45003:
                return "参数已经存在";
            // getPromptMessage maps this same code to a separate purchase-limit prompt.
            case 46001:
                return "";
            case 50001:
                return "操作失败";
            case 50002:
                return "系统错误";
            case 50003:
                return "参数错误";
            case 50105:
                return "用户不存在";
            case 50107:
                return "旧密码错误";
            case 50121:
                return "校验交易密码失败";
            case 50122:
                return "交易密码校验频繁，已锁定";
            case 50124:
                return "无效验证码";
            case 50125:
                return "验证码错误";
            case 50126:
                return "未绑定手机号";
            case 50127:
                return "验证码状态超时";
            // The texts for 61000, 61001 and 82003 contain a %s placeholder that this method
            // returns unfilled. A caller must pass the result through String.format with an
            // argument to fill it, or the literal %s is shown.
            case 61000:
                return "exception occur:%s";
            case 61001:
                return "result is null the id is:%s";
            case 61002:
                return "未保存数据";
            case 61003:
                return "数据没有找到";
            case 63001:
                return "用户没有权限";
            case 63002:
                return "系统繁忙";
            case 64001:
                return "reflex to params map exception";
            case 64002:
                return "reflex params map to object exception";
            case 65001:
                return "参数无效";
            case 65002:
                return "参数为空";
            case 65003:
                return "参数已经存在";
            case 66001:
                return "表格错误";
            case 67001:
                return "无效商品";
            case 67002:
                return "无效推荐专题";
            case 80000:
                return "验证用户失败";
            case 80001:
                return "用户旧密码错误";
            case 80002:
                return "menuToken must have one point";
            case 80003:
                return "token 重复";
            case 80004:
                return "id为空";
            case 80005:
                return "token不能重复!";
            case 80006:
                return "用户已存在!";
            case 80007:
                return "特权访问request";
            case 81000:
                return "该权限组与应用组有关联!若想删除该权限组请先取消相关授权!";
            case 81001:
                return "该角色正在被使用!若想删除该角色请先取消相关授权!";
            case 81002:
                return "该角色正在被使用!若想删除该角色请先取消相关授权";
            case 81003:
                return "该应用正在被使用!若想删除该应用请先取消相关授权!";
            case 81004:
                return "该部门正在被使用!若想删除该部门请先取消相关授权!";
            case 81005:
                return "该记录和用户还有关联,无法删除";
            case 81006:
                return "该商家正在用户被使用!若想删除该商家请先清除相关用户!";
            case 81007:
                return "该层级正在被使用！若想删除该层级请先取消相关使用!";
            case 81008:
                return "该权限正在被使用!若想删除该权限请先取消相关授权!";
            case 81009:
                return "该用户正在被使用!若想删除该用户请先取消相关使用!";
            case 82000:
                return "当前申请流程级别和这次审核流程级别不一致";
            case 82001:
                return "您没有权限审核该申请";
            case 82002:
                return "申请的角色或权限不能为空";
            case 82003:
                return "当前用户所属商家没有该权限:%s";
            case 83000:
                return "reflex to map exception";

            // 优惠券
            case 140001:
                // Coupon codes use six digits, and the 140xxx and 149xxx ranges are both coupon
                // related. 140007 and 140009, and likewise 140010 and 140011, return identical
                // text, so a caller cannot tell those codes apart by message.
                return "该优惠券只能在特定APP内使用";
            case 140007:
                return "该优惠券无法使用，试试其他的券吧~";
            case 140008:
                return "该优惠券领取次数已满";
            case 140009:
                return "该优惠券无法使用，试试其他的券吧~";
            case 140010:
                return "该优惠券由于未知原因暂时无法使用，试试其他的券吧~";
            case 140011:
                return "该优惠券由于未知原因暂时无法使用，试试其他的券吧~";
            case 140012:
                return "该优惠券已被用掉了，试试其他的券吧~";
            case 140014:
                return "优惠券刚好过期了，试试其他的券吧~";
            case 149014:
                return "优惠券已过期";
            case 149015:
                return "该优惠券领取错误";
            case 149016:
                return "优惠券已领完";
            case 149017:
                return "优惠码错误";
            case 149018:
                return "该优惠码已被领取";
            case 149019:
                return "优惠券已兑完";
            case 149020:
                return "兑换失败，您的积分不足";

            // Any code not listed above, including negative values, zero, and codes that only
            // getPromptMessage knows (such as 1001, 100008 or 149021), ends up here and never
            // yields null.
            default:
                return "未知原因";
        }
    }

    /**
     * 根据错误码获取提示信息，不需要提示时返回 null
     */
    public static String getPromptMessage(int resCode) {

        // Unlike getErrorMessage, many cases here are grouped so that several codes fall through
        // to one shared return. A null result means the caller should show nothing. A non-null
        // result is always some text, because the default returns a string.
        switch (resCode) {
            // 200 and 1001, 67014 and 67017 are the only codes that return null. For example,
            // getPromptMessage(200) is null, while getErrorMessage(200) returns "成功请求".
            case 200:
            case 1001:
            case 67014:
            case 67017:
                return null;

            case 22003:
                return "用户地址为空";

            // Three codes from two groups, 22015 and 22022 from the order group and 30022 from the
            // payment group, collapse into one points-shortage prompt. The embedded \n splits the
            // prompt over two lines when it is displayed.
            case 22015:
            case 22022:
            case 30022:
                return "积分不够，\n多分享、做任务可以赚积分哦~";

            case 22016:
                return "库存不足";

            case 22018:
                return "该订单无法退款，请刷新页面";

            case 22019:
                return "该订单无法申请售后，请刷新页面";

            // Two order codes with different error texts, 22023 and 22030, are shown to the user
            // as the same "商品已失效" prompt.
            case 22023:
            case 22030:
                return "商品已失效";

            case 22024:
                return "订单中存在必须使用积分的商品";

            case 22042:
                return "商品信息发生变化，请重新下单";

            // 30013 and 30023 have different error texts, "余额不足" and "余额不够", but share this single
            // balance prompt.
            case 30013:
            case 30023:
                return "账户余额不足";

            case 30400:
                return "支付失败";

            case 44002:
                return "图片上传失败，再试试吧~";

            case 44004:
                return "库存不足";

            case 44005:
                return "该商品或规格不存在";

            case 44006:
                return "购物袋已经满了，先去结算吧~";

            case 46001:
                return "商品规格限购";

            // The prompt states a three-hour lock on the payment password. That duration is
            // written into the text and is not computed here. The \n breaks the message partway
            // through a word for display.
            case 50122:
                return "支付密码错误已达上限，将锁定密\n码3小时，您还可以找回支付密码";

            // Three verification-code failures, 50124 (invalid), 50125 (wrong) and 50127 (timed
            // out), all get the same retry prompt.
            case 50124:
            case 50125:
            case 50127:
                return "验证码错误，请重新验证";

            // 100008 has no entry in getErrorMessage, so for this code getErrorMessage returns its
            // default while this method returns a rate-limit prompt.
            case 100008:
                return "您获取验证码次数超过限制，请稍后再试";

            // For coupon codes the prompt usually rephrases the getErrorMessage text. For 140012,
            // 140014 and 149020 the two methods return identical strings.
            case 140001:
                return "该优惠券只能在指定APP内使用哦~";

            case 140007:
            case 140009:
            case 140010:
            case 140011:
                return "该优惠券无法使用，试试其它的券吧~";

            case 140008:
                return "您已到达本优惠券最大可领取次数\n试试其他优惠券吧";

            case 140012:
                return "该优惠券已被用掉了，试试其他的券吧~";

            case 140014:
                return "优惠券刚好过期了，试试其他的券吧~";

            case 149014:
                return "优惠券已过期，试试其他的券吧~";
            case 149015:
                return "优惠券领取失败";
            case 149016:
                return "该优惠券已被领光";
            case 149017:
                return "输入的优惠码错误";
            case 149018:
                return "该优惠码已被使用";
            case 149019:
                return "该优惠券已被兑光";
            case 149020:
                return "兑换失败，您的积分不足";
            // 149021 to 149024 appear only in this method. getErrorMessage returns its generic
            // default for them.
            case 149021:
                return "您已兑换此优惠券";
            case 149022:
            case 149023:
                return "该优惠码已失效";
            case 149024:
                return "您已到达本优惠券最大可兑换次数\n试试其他优惠券吧";

            // Unlisted codes receive this fixed escaped string rather than null. That keeps null
            // reserved for the four codes that need no prompt.
            default:
                return "\u5624\u5624~\u52a0\u8f7d\u5931\u8d25\u4e86...";
        }
    }
}
