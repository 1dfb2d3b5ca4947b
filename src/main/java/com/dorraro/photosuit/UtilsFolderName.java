package com.dorraro.photosuit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.ContextThemeWrapper;

import androidx.core.content.FileProvider;

import java.io.File;

public class UtilsFolderName {

	/**
	 * The context that the app's alert dialogs are built with: the caller under the light alert
	 * dialog theme.
	 */
	public static Context getDialogTheme(Context context) {
		return new ContextThemeWrapper(context,
				android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
	}

	/**
	 * Has the media scanner index a saved picture, so that galleries list it.
	 */
	public static void scanMedia(Context context, String path) {
		// No MIME types and no callback: the scan runs on its own and its result is not awaited.
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}

	/**
	 * The content URI through which an app that a saved picture is handed to reads it; the
	 * manifest's FileProvider serves it.
	 */
	public static Uri getShareUri(Context context, File file) {
		// The authority must match the provider declared in the manifest (package name plus
		// ".fileprovider"), or the call throws.
		return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
	}

	/**
	 * Shares this app's store page as text through the chooser.
	 */
	public static void onShareApp(Activity activity) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT,
				"http://play.google.com/store/apps/details?id=" + activity.getPackageName());
		// The chooser asks the user each time instead of using a default app.
		activity.startActivity(Intent.createChooser(share, "Share via"));
	}
}
