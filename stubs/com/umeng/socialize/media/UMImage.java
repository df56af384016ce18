// Stand-in for the Umeng social SDK (com.umeng.socialize): not the vendor's code.
package com.umeng.socialize.media;

import android.content.Context;

/** An image for a post. The stand-in hands posts on as text, so the image goes nowhere. */
public class UMImage {
    public UMImage(Context context, int resId) {
    }
}
