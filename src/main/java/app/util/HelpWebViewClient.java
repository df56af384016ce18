package app.util;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

final class HelpWebViewClient extends WebViewClient {
	private WebHelpActivity activity;


	HelpWebViewClient(WebHelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		// Load errors are shown only as a short toast carrying the description.
		Toast.makeText(activity, "Oh no! " + description,
				Toast.LENGTH_SHORT).show();
	}
}
