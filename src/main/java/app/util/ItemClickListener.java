/*
 * Handles clicks on one row of a SelectedAppAdapter: it sets the row's action button to match the
 * app's visible flag, then marks the row as selected in the containing SwipeListView.
 */
package app.util;

import android.view.View;
import android.view.ViewGroup;

import com.doradosec.taskmaster.R;

final class ItemClickListener implements View.OnClickListener {
	private final int position;
	private final SelectedAppAdapter.ViewHolder holder;
	private SelectedAppAdapter owner;
	private final ViewGroup container;

	ItemClickListener(SelectedAppAdapter owner, int position, SelectedAppAdapter.ViewHolder holder, ViewGroup container) {
		this.owner = owner;
		this.position = position;
		this.holder = holder;
		this.container = container;
	}

	@Override public final void onClick(View view) {
		// Positions outside 0 to size - 1 are ignored, because the adapter list can change size
		// after this listener captured its position.
		if (position < 0 || position > owner.items.size() - 1) { return; }
		if (!((AppInfo) owner.items.get(position)).visible) {
			holder.actionButton.setText(owner.activity.getString(R.string.app_select_hide));
			holder.actionButton.setBootstrapType("danger");
		} else {
			holder.actionButton.setText(owner.activity.getString(R.string.app_select_kill));
			holder.actionButton.setBootstrapType("default");
		}
		// The cast expects the container to be a SwipeListView; any other ViewGroup throws
		// ClassCastException.
		SwipeListView swipeListView = (SwipeListView) this.container;
		swipeListView.setSelectedPosition(holder.frontView, position);
	}
}
