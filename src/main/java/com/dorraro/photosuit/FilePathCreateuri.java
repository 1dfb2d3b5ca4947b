package com.dorraro.photosuit;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

public class FilePathCreateuri {
	
	@SuppressWarnings("deprecation")
	public static String createFilePathFromUri(Activity context, Uri uri) {
		String path = null;
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor mediaCursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
		try {
			// An empty cursor or one without the data column (document uris) leaves path null
			// for the look-up below.
			if (mediaCursor != null && mediaCursor.moveToFirst()) {
				int columnIndex = mediaCursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (columnIndex >= 0)
					path = mediaCursor.getString(columnIndex);

			}
			
			if (path == null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
					// document uris end in "type:id"; look the id up in the media store
					if (uri.getLastPathSegment().contains(":")) {
						String id = uri.getLastPathSegment().split(":")[1];
						final String[] imageColumns = { MediaStore.Images.Media.DATA };
						Uri imageUri = null;
						if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) 
							imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
						else 
							imageUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
						// This second cursor replaces the first, which is closed first.
						if (mediaCursor != null)
							mediaCursor.close();
						mediaCursor = context.getContentResolver().query(imageUri, imageColumns, MediaStore.Images.Media._ID + "=?", new String[] { id },  null);  
						if (mediaCursor.moveToFirst()) { 
							int columnIndex = mediaCursor.getColumnIndex(MediaStore.Images.Media.DATA);
							path = mediaCursor.getString(columnIndex);
						}
					} else {
						return null;
					}
				} else {
					// Before API 19, falls back to the Uri's own path.
					path = uri.getPath();
				}
			}
		} catch (Exception e) {
			
		} finally {
			if (mediaCursor != null)
				mediaCursor.close();
		}
		return path;
	}
}
