package com.elvaro.ggovernor.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elvaro.ggovernor.R;

/**
 * Static helpers that show long toasts.
 */
public final class Toasts
{
	/**
	 * Shows a stylized toast with the given message.
	 * 
	 * @param context 	A context within your layout.
	 * @param message	The message.
	 */
	public static void showLayoutToast(Context context, String message)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with no parent, so it is not attached to any view.
		View layout = inflater.inflate(R.layout.toast_layout, null);
		TextView textView = (TextView) layout.findViewById(R.id.text);
		textView.setText(message);
		// A toast built with a custom view needs setView before show.
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}	
	
	/**
	 * Shows a plain long toast with the given message.
	 */
	public static void showToast(Context context, String message)
	{
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
