/*
 * Shows a full-width popup with feedback and store buttons over a SplashActivity. Any click first
 * records in private preferences that the user answered. The feedback button calls
 * AnalyticsAgent.startFeedback; the store button launches a view intent and logs an analytics
 * event; both dismiss the popup.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.doradosec.taskmaster.R;

public final class LikePopup extends PopupWindow implements View.OnClickListener {

    private SplashActivity activity;

    public LikePopup(SplashActivity parent) {
        super(parent);
        this.activity = parent;
        LayoutInflater inflater = LayoutInflater.from(parent);
        View layout = inflater.inflate(R.layout.layout_like_popup, null);
        layout.findViewById(R.id.btn_feedback).setOnClickListener(this);
        layout.findViewById(R.id.btn_appstore).setOnClickListener(this);
        this.setContentView(layout);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(null);
        // Focusable lets the popup take input focus while it is open.
        this.setFocusable(true);
        this.setTouchable(true);

    }

    @Override
    public final void onClick(View view) {
        // The flag is written for every click before the id is checked, so even an unknown view id
        // records it; commit() writes synchronously.
        SharedPreferences storage = this.activity.getSharedPreferences("com.doradosec.taskmaster.config.like", Context.MODE_PRIVATE);
        SharedPreferences.Editor storageEditor = storage.edit();
        storageEditor.putBoolean("have_like", true);
        storageEditor.commit();
        switch (view.getId()) {
            case R.id.btn_feedback: {
                AnalyticsAgent.startFeedback(this.activity);
                this.dismiss();
                break;
            }

            case R.id.btn_appstore: {
                Intent likeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        this.activity.getString(R.string.fb_page_mail)));
                // If no activity can handle the first URI, the second string is tried instead.
                if (null == likeIntent.resolveActivity(this.activity.getPackageManager())) {
                    likeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                            this.activity.getString(R.string.fb_page_web)));
                }
                // Only a resolved intent is started, which avoids ActivityNotFoundException; when
                // neither resolves, the click still logs the event and dismisses.
                if (null != likeIntent.resolveActivity(this.activity.getPackageManager())) {
                    this.activity.startActivity(likeIntent);
                }
                AnalyticsAgent.onEvent(
                        this.activity,
                        "like_clicked");
                this.dismiss();
                break;
            }

            default: {
                break;
            }
        }

    }
}
