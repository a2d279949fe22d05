package cn.garmevio.jane.api.pay.info;

import com.google.gson.annotations.SerializedName;

/**
 * 可用的支付渠道：安卓端每个非空的 channelN 表示渠道 N 可用。
 */
public class PayChannel {
    @SerializedName("android")
    private AndroidChannel androidChannel;

    public AndroidChannel getAndroidChannel() {
        return androidChannel;
    }

    public static class AndroidChannel {
        @SerializedName("channel")
        private Channel channel;

        public Channel getChannel() {
            return channel;
        }

        public static class Channel {
            @SerializedName("channel1")
            private String channel1;
            @SerializedName("channel2")
            private String channel2;

            public String getChannel1() {
                return channel1;
            }

            public String getChannel2() {
                return channel2;
            }
        }
    }
}
