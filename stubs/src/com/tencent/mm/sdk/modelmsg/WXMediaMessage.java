// Stand-in for the WeChat SDK share message.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public String title, description;
    public byte[] thumbData;
    public WXWebpageObject mediaObject;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
