/*
 * Checks that this app's launcher intent resolves to exactly one activity, MainActivity. It then
 * builds that activity through its lifecycle and checks that four views are image buttons and that
 * two text views use typefaces loaded from bundled font assets.
 */
package com.dorraro.photosuit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorraro.man.photo.suit.maker.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainMenuWithFonts() {
        // Limiting the query to this app's package keeps launcher activities of other packages out
        // of the count.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(BuildConfig.APPLICATION_ID);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        // A second launcher activity in the manifest would make this size 2 and fail here.
        assertEquals(1, found.size());
        assertEquals(MainActivity.class.getName(), found.get(0).activityInfo.name);

        // setup() drives create, start, postCreate, resume and visible, so views set up in
        // onCreate exist before the lookups below.
        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        for (int id : new int[] {R.id.cemera, R.id.gallery, R.id.facebook, R.id.save}) {
            assertTrue(main.findViewById(id) instanceof ImageButton);
        }
        // The check expects the view's typeface to equal one freshly created from the same asset
        // name.
        assertEquals(Typeface.createFromAsset(main.getAssets(), "FONT.OTF"),
                ((TextView) main.findViewById(R.id.txt_tv1)).getTypeface());
        assertEquals(Typeface.createFromAsset(main.getAssets(), "CANDLESCRIPT DEMO VERSION.OTF"),
                ((TextView) main.findViewById(R.id.rate_txt)).getTypeface());
    }
}
