// Stand-in for the Umeng social SDK (com.umeng.socialize): not the vendor's code.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
