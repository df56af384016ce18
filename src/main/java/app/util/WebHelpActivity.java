package app.util;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

import com.doradosec.taskmaster.R;

@SuppressLint("SetJavaScriptEnabled") public class WebHelpActivity extends BaseActivity2 {
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.webhelplayout);
		String title = this.getString(R.string.help_title, "");
		this.titleView.setText(title);
		this.webView = ((WebView) findViewById(R.id.mWebView));
		// JavaScript and built-in zoom are turned on for the help page. HelpWebViewClient keeps
		// followed links inside this WebView.
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setBuiltInZoomControls(true);
		this.webView.loadUrl("https://support.example/");
		this.webView.setWebViewClient(new HelpWebViewClient(this));
	}
	

}
