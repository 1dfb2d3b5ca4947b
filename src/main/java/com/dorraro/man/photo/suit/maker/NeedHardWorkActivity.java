/*
 * Configures the shared editing screen for this app. It sets the inherited static suit-image array
 * to this app's drawables, and it returns intents that lead back to this app's home and
 * saved-images screens.
 */
package com.dorraro.man.photo.suit.maker;

import android.content.Intent;

import com.dorraro.photosuit.ANeedHardWorkActivity;

public class NeedHardWorkActivity extends ANeedHardWorkActivity {
    static {
        // The static block runs once, when the class is first loaded, so the array is in place
        // before any instance exists. It holds twenty drawable ids, in order from sofusuit1 to
        // sofusuit20.
        imagesuit = new int[]{
                R.drawable.sofusuit1,
                R.drawable.sofusuit2,
                R.drawable.sofusuit3,
                R.drawable.sofusuit4,
                R.drawable.sofusuit5,
                R.drawable.sofusuit6,
                R.drawable.sofusuit7,
                R.drawable.sofusuit8,
                R.drawable.sofusuit9,
                R.drawable.sofusuit10,
                R.drawable.sofusuit11,
                R.drawable.sofusuit12,
                R.drawable.sofusuit13,
                R.drawable.sofusuit14,
                R.drawable.sofusuit15,
                R.drawable.sofusuit16,
                R.drawable.sofusuit17,
                R.drawable.sofusuit18,
                R.drawable.sofusuit19,
                R.drawable.sofusuit20,
        };
    }

    @Override
    protected Intent getMainIntent() {
        return new Intent(this, MainActivity.class);
    }

    @Override
    protected Intent getImageSavedIntent() {
        return new Intent(this, ImageSavedActivity.class);
    }
}
