/*
 * Builds a timestamped path for a new JPEG in a folder named by _BASE_PATH_NAME at the top of
 * external storage, creating the folder if needed. It returns null when the folder can't be made,
 * and it creates no file itself.
 */
package com.dorraro.photosuit;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CreateFolderName {
	public static String _BASE_PATH_NAME = "BabyBoy";
	 
	
    public static File getOutputMediaFile(Context context){
    	    		
    	File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                + "/" + _BASE_PATH_NAME);
    	
        if (!mediaStorageDir.exists()){
            if (!mediaStorageDir.mkdirs()){
                Log.d("getOutputMediaFile",
                        "failed to create directory");
                return null;
            }
        }

        // The stamp has one-second resolution, so two calls within the same second return the same
        // path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + "IMG_" + timeStamp + ".jpeg");

        return mediaFile;
    }
}
