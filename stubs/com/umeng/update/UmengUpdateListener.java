// Stand-in for the Umeng update SDK (com.umeng.update): not the vendor's code.
package com.umeng.update;

public interface UmengUpdateListener {
    /** status: 0 newer version, 1 none, 2 no Wi-Fi while updates are Wi-Fi only, 3 no network. */
    void onUpdateReturned(int status, UpdateResponse response);
}
