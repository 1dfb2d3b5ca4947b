/*
 * Gives the shared home screen its two targets: this app's editing screen and its saved-images
 * screen.
 */
package com.dorraro.man.photo.suit.maker;

import android.content.Intent;

import com.dorraro.photosuit.AMainActivity;

public class MainActivity extends AMainActivity {
    @Override
    protected Intent getNeedHardWorkIntent() {
        return new Intent(this, NeedHardWorkActivity.class);
    }

    @Override
    protected Intent getImageSavedIntent() {
        return new Intent(this, ImageSavedActivity.class);
    }
}
