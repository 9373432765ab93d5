package com.elvaro.ggovernor.util;

import android.content.DialogInterface;

/**
 * Click listener that performs no action; the dialog closes on its own.
 */
final class DismissClickListener implements DialogInterface.OnClickListener {
	/**
	 * Left empty on purpose: the dialog closes by itself on click.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which){
		
	}
}
