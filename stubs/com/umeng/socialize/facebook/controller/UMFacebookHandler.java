// Stand-in for the Umeng social SDK (com.umeng.socialize): not the vendor's code.
package com.umeng.socialize.facebook.controller;

import android.app.Activity;

/**
 * The Facebook platform's app id. The stand-in hands posts to the installed Facebook app, which
 * needs no id, so registering changes nothing.
 */
public class UMFacebookHandler {
    public enum PostType {
        FEED
    }

    public UMFacebookHandler(Activity activity, String appId, PostType postType) {
    }

    public void addToSocialSDK() {
    }
}
