/*
 * A static helper with no instances that turns a message string into a ready AlertDialog labelled
 * with the platform's OK string.
 */
package com.bravebex.boothcore.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Builds the app's message dialogs.
 */
public final class Dialogs {

	private Dialogs() {
	}

	/** A dialog with the message and one OK button that closes it; the caller shows it. */
	public static AlertDialog create(Context context, String message) {
		// A button with no listener dismisses the dialog when pressed.
		return new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
