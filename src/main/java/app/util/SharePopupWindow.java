/*
 * Builds a full-width share popup: the constructor wires the buttons for the locale, computes
 * figures from a total saved in shared preferences, and registers per-platform share content with
 * the social service. onClick then routes the tapped button to its platform. WeChat, WeChat
 * circle, Sina and Twitter post through the service, whose ShareListener dismisses the popup on
 * completion. Google+ uses an explicit send intent and Facebook a share dialog, each recording an
 * analytic event and leaving the popup open.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.facebook.widget.FacebookDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TwitterShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.SocializeUtils;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.Locale;

/**
 * Bottom popup with one row of share targets. Only the Chinese set (WeChat friend, WeChat circle,
 * Sina) or only the international set (Facebook, Google+, Twitter) is shown and gets click handlers,
 * depending on the device locale's country.
 */
public final class SharePopupWindow extends PopupWindow implements View.OnClickListener {
	private SplashActivity activity;
	private UMSocialService socialService;
	enum Code {
		NONE, POST_STATUS_UPDATE;
	};
	private Code shareState = Code.NONE;

	private String shareText, countryCode;
	private UMImage shareImage;

	public SharePopupWindow(SplashActivity activity) {
		super(activity);
		// The same descriptor string is passed to sendAnalytic in onClick.
		socialService = UMServiceFactory.getUMSocialService("com.example.taskmaster");
		this.activity = activity;
		View view = LayoutInflater.from(this.activity).inflate(
				R.layout.activity_share, null);

		// Read once here; the same check decides which share content is registered below, so the
		// buttons and the content always match.
		countryCode = Locale.getDefault().getCountry().toLowerCase();
		// Any exception while wiring the buttons is logged under CustomShareBoard and construction
		// carries on, possibly with some buttons left without handlers.
		try {
			if (countryCode.equals("cn")) {
				view.findViewById(R.id.share_weixin_friend).setOnClickListener(this);
				view.findViewById(R.id.share_weixin_circle).setOnClickListener(this);
				view.findViewById(R.id.share_sina).setOnClickListener(this);
				view.findViewById(R.id.share_facebook).setVisibility(View.GONE);
				view.findViewById(R.id.share_google_plus).setVisibility(View.GONE);
				view.findViewById(R.id.share_twitter).setVisibility(View.GONE);
			} else {
				view.findViewById(R.id.share_facebook).setOnClickListener(this);
				view.findViewById(R.id.share_google_plus).setOnClickListener(this);
				view.findViewById(R.id.share_twitter).setOnClickListener(this);
				view.findViewById(R.id.share_weixin_friend).setVisibility(View.GONE);
				view.findViewById(R.id.share_weixin_circle).setVisibility(View.GONE);
				view.findViewById(R.id.share_sina).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Log.e("CustomShareBoard", e.getMessage());
		}

		this.setContentView(view);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable together with a non-null background lets the popup close on an outside touch
		// or the back key.
		this.setFocusable(true);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setTouchable(true);

		// The same image is used for every platform's content and for the analytics calls.
		shareImage = new UMImage(this.activity, R.drawable.walle_all);

		// stored total divided by 60, truncated to two decimals
		float time = this.activity.getSharedPreferences("power_svae_record", Context.MODE_MULTI_PROCESS)
				.getLong("total_increase_time", 0) * 100 / 60 / 100.0f;

		// The time divided by 48, truncated to three decimals: a stored 250 gives 25000 / 60 =
		// 416, then 4.16, then 4160 / 48 = 86.66 truncated to 86, and finally 0.086.
		float time_half = (long) (this.activity
				.getSharedPreferences("power_svae_record", Context.MODE_MULTI_PROCESS).getLong("total_increase_time", 0) * 100 / 60 / 100.0f * 1000 / 48) / 1000.0f;

		if (countryCode.equals("cn")) {
			// The Chinese text is formatted with both figures; the other locale's text below uses
			// only time.
			shareText = this.activity.getString(R.string.share_cn_earned,
					time, time_half);

			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent.setShareContent(shareText);
			weixinContent.setTitle(this.activity.getString(R.string.app_name));
			weixinContent.setTargetUrl(this.activity
					.getString(R.string.play_store_link));
			weixinContent.setShareMedia(shareImage);
			socialService.setShareMedia(weixinContent);

			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.setShareContent(shareText);
			circleMedia.setTitle(this.activity.getString(R.string.app_name));
			circleMedia.setShareMedia(shareImage);
			circleMedia.setTargetUrl(this.activity
					.getString(R.string.play_store_link));
			socialService.setShareMedia(circleMedia);

			SinaShareContent sinaContent = new SinaShareContent();
			sinaContent.setShareContent(shareText);
			sinaContent.setShareImage(shareImage);
			sinaContent.setTargetUrl(this.activity
					.getString(R.string.play_store_link));
			socialService.setShareMedia(sinaContent);
		} else {
			// Only Twitter content is registered here; Facebook and Google+ are built directly in
			// onClick.
			shareText = this.activity.getString(R.string.share_en_earned, time);

			TwitterShareContent twitterContent = new TwitterShareContent();
			twitterContent.setShareContent(shareText);
			twitterContent.setShareMedia(shareImage);
			twitterContent.setTargetUrl(this.activity
					.getString(R.string.play_store_link));
			socialService.setShareMedia(twitterContent);
		}
		
	}
	@SuppressLint({ "InflateParams", "DefaultLocale" })
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Only the Google+ branch fills this intent.
		Intent shareIntent = new Intent();
		if (viewId == R.id.share_weixin_friend) {
			// Each service post gets a fresh ShareListener bound to this popup.
			socialService.postShare(activity, SHARE_MEDIA.WEIXIN,
					new ShareListener(this));
		} else if (viewId == R.id.share_weixin_circle) {
			socialService.postShare(activity, SHARE_MEDIA.WEIXIN_CIRCLE,
					new ShareListener(this));
		} else if (viewId == R.id.share_twitter) {
			socialService.postShare(activity, SHARE_MEDIA.TWITTER,
					new ShareListener(this));
		} else if (viewId == R.id.share_google_plus) {
			// Limited to the Google+ package; if nothing resolves, a toast names the missing app
			// and nothing is started.
			shareIntent.setAction(Intent.ACTION_SEND).setType("text/plain")
					.putExtra(Intent.EXTRA_TEXT, shareText)
					.setPackage("com.google.android.apps.plus");
			if (shareIntent.resolveActivity(activity.getPackageManager()) != null) {
				activity.startActivity(shareIntent);
				SocializeUtils.sendAnalytic(activity, "com.example.taskmaster", shareText,
						shareImage,
						SHARE_MEDIA.GOOGLEPLUS.toString());
			} else {
				Toast.makeText(
						activity,
						activity.getString(R.string.no_app_found, "Google+"),
						Toast.LENGTH_SHORT).show();
			}
		} else if (viewId == R.id.share_sina) {
			socialService.postShare(activity, SHARE_MEDIA.SINA, new ShareListener(this));
		} else if (viewId == R.id.share_facebook) {
			// Without a presentable share dialog the user gets a toast and nothing is posted.
			if (FacebookDialog.canPresentShareDialog(activity,
					FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
				FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(
						activity)
						.setLink(
								activity.getString(R.string.play_store_link))
						.setName(activity.getString(R.string.app_name))
						.setPicture(
								activity.getString(R.string.share_illustration_url))
						.build();
				// The pending call returned by present() is handed to the shared helper on
				// SplashActivity for tracking.
				SplashActivity.facebookHelper.trackPendingDialogCall(shareDialog
						.present());
				SocializeUtils.sendAnalytic(activity, "com.example.taskmaster",
						shareText, shareImage,
						SHARE_MEDIA.FACEBOOK.toString());
			} else {
				Toast.makeText(
						activity,
						activity.getString(R.string.no_app_found, "facebook"),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
