// Stand-in for the Umeng social SDK (com.umeng.socialize): not the vendor's code.
package com.umeng.socialize.utils;

import android.content.Context;

import com.umeng.socialize.media.UMImage;

public class SocializeUtils {
    /** The vendor's share statistics service is not there, so nothing is sent. */
    public static void sendAnalytic(Context context, String descriptor, String content,
            UMImage image, String platform) {
    }
}
