package com.elvaro.ggovernor.gui;

import android.view.MenuItem;
import android.view.View;

// Forwards a click on a view to the activity's handler for the menu item
final class MenuItemClickListener implements View.OnClickListener {

	MenuItemClickListener(final ConfigureActivity targetActivity,
			final MenuItem targetItem) {
		this.activity = targetActivity;
		this.item = targetItem;
	}

	final ConfigureActivity activity;
	final MenuItem item;

	@Override
	public final void onClick(final View view) {
		// Lets a view reuse the options-menu handling for this item. The boolean result is
		// dropped.
		activity.onOptionsItemSelected(item);
	}

}
