/*
 * Binds IconItem entries to rows that show either a drawable or a font glyph, together with a
 * title and a BadgeView attached to the glyph view. Resource id 0 is passed to ArrayAdapter
 * because getView inflates its own layout. The glyph typeface is loaded from assets on first use
 * and cached in this adapter for later binds.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public final class IconItemAdapter extends ArrayAdapter<IconItem> {

  private LayoutInflater inflater;
  private Context context;

  public IconItemAdapter(ActivityRef context, ArrayList items) {
    super(context, 0, items);
    this.context = context;
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override public final View getView(int position, View convertView, ViewGroup parent) {
    final ViewHolder holder;
    if (convertView == null) {
      convertView = this.inflater.inflate(R.layout.item_two_icons_info, parent, false);
      holder = new ViewHolder();
      holder.iconContainer = convertView.findViewById(R.id.icon_layout);
      holder.iconImage = (ImageView) convertView.findViewById(R.id.icon_image);
      holder.titleView = (TextView) convertView.findViewById(R.id.icon_title);
      holder.badgeContainer = convertView.findViewById(R.id.badge_layout);
      holder.iconGlyph = (TextView) convertView.findViewById(R.id.icon_glyph);
      // The badge is built once for each new row and kept in the holder, so recycled rows reuse
      // it.
      holder.badgeView = new BadgeView(context, holder.iconGlyph);
      holder.badgeView.setTextSize(6);
      holder.badgeView.setBadgeMargin(4, 50);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    IconItem item = getItem(position);

    // -1 means no image resource, fall back to an icon font glyph; a recycled row hides the
    // other kind's container.
    if (item.iconRes != -1) {
      holder.iconContainer.setVisibility(View.VISIBLE);
      holder.badgeContainer.setVisibility(View.GONE);
      holder.iconImage.setImageResource(item.iconRes);
    } else if (item.iconCode != null) {
      holder.iconContainer.setVisibility(View.GONE);
      holder.badgeContainer.setVisibility(View.VISIBLE);
      Typeface iconTypeface = loadIconTypeface(this.getContext());
      holder.iconGlyph.setTypeface(iconTypeface);
      // The item's iconCode is looked up in the IconCodes table to get the glyph text that is
      // displayed.
      CharSequence iconCode = IconCodes.getIconCodes().get(item.iconCode);
      holder.iconGlyph.setText(iconCode);
    }

    // Badges need a positive count and position 3 or higher, so the first three rows never show
    // one. Hiding also resets visible so a later show() starts from hidden.
    if (item.badgeCount > 0 && position > 2) {
      holder.badgeView.show();
    } else {
      holder.badgeView.setVisibility(View.GONE);
      holder.badgeView.visible = false;
    }

    holder.titleView.setText(item.label);
    return convertView;
  }

  static final class ViewHolder {
    View iconContainer;
    ImageView iconImage;
    TextView titleView;
    View badgeContainer;
    TextView iconGlyph;
    BadgeView badgeView;
  }

  /**
   * Loaded once and then shared by every row this adapter binds.
   */
  private Typeface iconTypeface;

  private Typeface loadIconTypeface(Context context) {
    if (iconTypeface == null) {
      // If the asset cannot be loaded, the default typeface is cached instead, so later binds do
      // not try again.
      try {
        iconTypeface =
            Typeface.createFromAsset(context.getAssets(), "iconfonts/fontawesome-webfont.ttf");
      } catch (Exception e) {
        e.getMessage();
        iconTypeface = Typeface.DEFAULT;
      }
    }
    return iconTypeface;
  }
}
