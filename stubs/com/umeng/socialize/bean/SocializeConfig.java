// Stand-in for the Umeng social SDK (com.umeng.socialize): not the vendor's code.
package com.umeng.socialize.bean;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Share settings. The stand-in hands each post to the platform's installed app (see
 * UMSocialService.postShare): it shows no share board, logs in nowhere and follows no account,
 * so these settings are taken and change nothing.
 */
public class SocializeConfig {
    public void setPlatforms(SHARE_MEDIA... platforms) {
    }

    public void setSsoHandler(UMSsoHandler handler) {
    }

    public void addFollow(SHARE_MEDIA platform, String account) {
    }

    public void supportAppPlatform(Context context, SHARE_MEDIA platform, String descriptor,
            boolean support) {
    }

    /** No login is ever started, so no request code belongs to a handler. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
