// Stand-in for the legacy WeChat SDK (com.tencent.mm.sdk.modelmsg.WXMediaMessage): shared content.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** A web page, an image ... inside a message. */
    public interface IMediaObject {
    }
}
