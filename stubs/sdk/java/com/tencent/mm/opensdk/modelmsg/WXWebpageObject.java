/*
 * Stand-in for the WeChat OpenSDK's WXWebpageObject (see WXAPIFactory).
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;
}
