package com.dorraro.photosuit;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The picture of the full-screen viewer: one finger moves it, two fingers zoom it.
 */
public class TouchZoomViewLastImage extends ImageViewZoomRotate {

	public TouchZoomViewLastImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Two fingers here only zoom; one finger still moves the picture.
		rotate = false;
	}
}
