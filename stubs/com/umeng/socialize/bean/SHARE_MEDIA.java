// Stand-in for the Umeng social SDK (com.umeng.socialize): not the vendor's code.
package com.umeng.socialize.bean;

/** The share platforms, each with the package of the app that takes its posts. */
public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm", "WeChat"),
    WEIXIN_CIRCLE("com.tencent.mm", "WeChat"),
    SINA("com.sina.weibo", "Sina Weibo"),
    TWITTER("com.twitter.android", "Twitter"),
    FACEBOOK("com.facebook.katana", "Facebook"),
    GOOGLEPLUS("com.google.android.apps.plus", "Google+");

    private final String appPackage;
    private final String label;

    SHARE_MEDIA(String appPackage, String label) {
        this.appPackage = appPackage;
        this.label = label;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getLabel() {
        return label;
    }
}
