/* Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), a sign-in, share and payment service that cannot be had here: shared text. */
package com.tencent.mm.opensdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
