/*
 * Builds a dialog with no title bar from the customdialog layout and keeps its four views. Chained
 * setters fill in the icon, title, content and button text. The button's only action is to dismiss
 * the dialog.
 */
package com.doradosec.taskmaster.views.customdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.doradosec.taskmaster.R;

/**
 * A dialog with an icon and title, a content view and one confirm button that closes it.
 */
public class CustomDialog extends Dialog {
    private final ImageView titleImage;
    private final TextView titleText;
    private final FrameLayout content;
    private final Button confirmButton;

    public CustomDialog(Context context, int type) {
        super(context);
        // Must come before setContentView, because Android refuses window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.customdialog);
        titleImage = (ImageView) findViewById(R.id.dialog_title_icon);
        titleText = (TextView) findViewById(R.id.dialog_title_text);
        content = (FrameLayout) findViewById(R.id.dialog_content);
        confirmButton = (Button) findViewById(R.id.dialog_confirm);
        // The button only dismisses; this class offers no way to attach another action to it.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Each setter returns this, so calls can be chained before show().
     */
    public CustomDialog setCustomTitleImage(Drawable icon) {
        titleImage.setImageDrawable(icon);
        return this;
    }

    public CustomDialog setCustomTitleText(String title) {
        titleText.setText(title);
        return this;
    }

    public CustomDialog setCustomContentView(View view) {
        // Clears the previous content so that only one view is shown; the new view fills the width
        // and wraps its height.
        content.removeAllViews();
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public CustomDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }
}
