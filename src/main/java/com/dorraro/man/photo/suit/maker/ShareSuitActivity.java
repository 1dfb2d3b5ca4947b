/*
 * Points the shared share screen at this app's single-image viewer by returning an intent for
 * SingleImageShowActivity.
 */
package com.dorraro.man.photo.suit.maker;

import android.content.Intent;

import com.dorraro.photosuit.AShareSuitActivity;

public class ShareSuitActivity extends AShareSuitActivity {
    @Override
    protected Intent getSingleImageShowIntent() {
        return new Intent(this, SingleImageShowActivity.class);
    }
}
