/*
 * Links the shared saved-images screen to this app's share screen by returning an intent for
 * ShareSuitActivity.
 */
package com.dorraro.man.photo.suit.maker;

import android.content.Intent;

import com.dorraro.photosuit.AImageSavedActivity;

public class ImageSavedActivity extends AImageSavedActivity {
    @Override
    protected Intent getShareSuitIntent() {
        return new Intent(this, ShareSuitActivity.class);
    }
}
