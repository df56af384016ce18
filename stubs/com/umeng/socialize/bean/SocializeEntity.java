// Stand-in for the Umeng social SDK (com.umeng.socialize): not the vendor's code.
package com.umeng.socialize.bean;

/** The share service's entity, named by the descriptor the service was obtained under. */
public class SocializeEntity {
    public final String descriptor;

    public SocializeEntity(String descriptor) {
        this.descriptor = descriptor;
    }
}
