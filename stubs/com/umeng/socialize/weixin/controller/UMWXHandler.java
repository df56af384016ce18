// Stand-in for the Umeng social SDK (com.umeng.socialize): not the vendor's code.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

/**
 * The WeChat platform's app keys. The stand-in hands posts to the installed WeChat app (see
 * UMSocialService.postShare), which needs no keys, so registering changes nothing.
 */
public class UMWXHandler {
    public UMWXHandler(Context context, String appId, String appSecret) {
    }

    public void setToCircle(boolean toCircle) {
    }

    public void addToSocialSDK() {
    }
}
