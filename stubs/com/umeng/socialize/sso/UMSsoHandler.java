// Stand-in for the Umeng social SDK (com.umeng.socialize): not the vendor's code.
package com.umeng.socialize.sso;

import android.content.Intent;

/** A platform login. The stand-in starts no login, so no result comes back to it. */
public class UMSsoHandler {
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
