/*
 * Share-post callback that dismisses the popup it was built with on completion, whatever the
 * status code; onStart does nothing.
 */
package app.util;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

final class ShareListener implements SocializeListeners.SnsPostListener {
	private SharePopupWindow popup;
	ShareListener(SharePopupWindow popup) {
		this.popup = popup;
	}
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode,
					SocializeEntity entity) {
				popup.dismiss();
			}
		}
