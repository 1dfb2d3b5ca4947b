/*
 * Uses the shared single-image viewer as it is, adding nothing.
 */
package com.dorraro.man.photo.suit.maker;

import com.dorraro.photosuit.ASingleImageShowActivity;

public class SingleImageShowActivity extends ASingleImageShowActivity {
}
