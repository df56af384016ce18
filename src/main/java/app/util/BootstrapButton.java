/*
 * Button whose background drawable is built in code. setBootstrapType picks colors and border from
 * a type string, and setMiddleTextColor only sets the text color.
 */
package app.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A rounded button in one of two looks: "danger" (white on red) or "default" (dark on white).
 */
public class BootstrapButton extends Button {

    public BootstrapButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setBootstrapType(String type) {
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        // The radius is 4dp in pixels. For example, density 2.0 gives an 8px corner.
        background.setCornerRadius(4 * density);
        // The constant-first equals treats a null type like any other non-"danger" value, giving
        // the default look.
        if ("danger".equals(type)) {
            background.setColor(0xFFD9534F);
            setTextColor(Color.WHITE);
        } else {
            background.setColor(Color.WHITE);
            // The grey border is one dp wide, truncated to whole pixels.
            background.setStroke((int) density, 0xFFCCCCCC);
            setTextColor(0xFF333333);
        }
        setBackgroundDrawable(background);
    }

    public final void setMiddleTextColor(int color) {
        setTextColor(color);
    }
}
