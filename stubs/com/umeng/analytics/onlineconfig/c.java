// Stand-in for the Umeng analytics SDK (online configuration listener); not the vendor's code.
package com.umeng.analytics.onlineconfig;

/**
 * Told of a report policy that the online configuration names.
 */
public interface c {
    void a(int policy, long duration);
}
