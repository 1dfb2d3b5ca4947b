/*
 * Robolectric tests of the main menu activity. They cover the privacy dialog on first start and
 * the remembered answer, runtime permission requests behind the camera, gallery and saved buttons,
 * how a grant resumes the pressed action, the settings fallback after a permanent denial, the
 * rate, share and social-page links, and the exit dialog. click performs a button's click and
 * returns the next activity the menu started, or null.
 */
package com.dorraro.photosuit;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorraro.man.photo.suit.maker.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Both permissions are asked for together, in this order, for every button.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.app();
    }

    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void startFirstTime() {
        // Clearing the "privacy" preferences makes the start look like the first one, so the
        // policy dialog appears.
        TestSupport.app().getSharedPreferences("privacy", 0).edit().clear().commit();
        start();
    }

    private Intent click(int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void privacyPolicyShowsOnFirstStartAndAcceptIsRemembered() throws Exception {
        startFirstTime();
        AlertDialog dialog = getLatestAlertDialog();
        WebView page = (WebView) shadowOf(dialog).getView();
        assertEquals("file:///android_asset/policy/sofu_privacy.html", shadowOf(page).getLastLoadedUrl());
        // Opening the asset proves that the page the dialog loads is packaged with the app.
        main.getAssets().open("policy/sofu_privacy.html").close();

        TestSupport.press(dialog, BUTTON_POSITIVE);
        assertFalse(main.isFinishing());
        // Resetting the dialog record means any dialog seen after the second start would be new.
        // Seeing none shows that acceptance was stored.
        ShadowAlertDialog.reset();
        start();
        assertNull(getLatestAlertDialog());
    }

    @Test
    public void privacyDeclineClosesTheApp() {
        startFirstTime();
        TestSupport.press(getLatestAlertDialog(), BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void missingPermissionIsRequestedAndTheGrantResumesTheAction() {
        start();
        int[] buttons = {R.id.cemera, R.id.gallery, R.id.save};
        // Each button pairs with its own request code: camera 114, gallery 115, saved 113.
        int[] codes = {114, 115, 113};
        for (int i = 0; i < 3; i++) {
            // Permissions are denied afresh each round, because the previous round ended with both
            // granted.
            shadowOf(main.getApplication()).denyPermissions(PERMISSIONS);
            // The first-time flag is set through the activity's static helper before each press,
            // so every round starts from the same state.
            AMainActivity.firstTimeAskingPermission(main, true);
            Intent ask = click(buttons[i]);
            ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
            assertEquals(codes[i], request.requestCode);
            assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));

            TestSupport.grantAll();
            // The grant comes back as an activity result carrying the permission names and a
            // result per name, where 0 means granted.
            shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", PERMISSIONS)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {0, 0}));
            Intent resumed = shadowOf(main).getNextStartedActivity();
            // The gallery button resumes as a pick intent; the other two open their screens.
            if (i == 1)
                assertEquals(Intent.ACTION_PICK, resumed.getAction());
            else
                assertEquals((i == 0 ? NeedHardWorkActivity.class : ImageSavedActivity.class).getName(), screen(resumed));
        }
        // a result while one is still denied resumes nothing
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // Storage is marked granted (0) and camera denied (-1), matching the shadow's denial set
        // just before.
        main.onRequestPermissionsResult(114, PERMISSIONS, new int[] {0, -1});
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void permissionDeniedForGoodLeadsToTheSettingsPage() {
        start();
        AMainActivity.firstTimeAskingPermission(main, false);
        PackageManager pm = main.getPackageManager();
        // said no once: asked again
        shadowOf(pm).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        click(R.id.cemera);
        assertEquals(114, shadowOf(main).getLastRequestedPermission().requestCode);
        assertNull(getLatestAlertDialog());

        // "don't ask again": only the settings can grant it
        shadowOf(pm).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        // With the rationale flag false, the click starts nothing and shows a dialog instead. Its
        // positive button opens this package's app-details settings page.
        assertNull(click(R.id.cemera));
        TestSupport.press(getLatestAlertDialog(), BUTTON_POSITIVE);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals(Uri.parse("package:" + main.getPackageName()), settings.getData());
    }

    @Test
    public void cameraButtonOpensTheEditor() {
        TestSupport.grantAll();
        start();
        Intent editor = click(R.id.cemera);
        // The editor is opened with init set, and it loads a suit image on start.
        assertTrue(editor.getBooleanExtra("init", false));
        Activity opened = Robolectric.buildActivity(NeedHardWorkActivity.class, editor).setup().get();
        assertNotNull(((ImageView) opened.findViewById(R.id.image_suit)).getDrawable());
    }

    @Test
    public void galleryPickOpensThePictureInTheEditorAndACancelNothing() throws Exception {
        TestSupport.grantAll();
        start();
        Intent pick = click(R.id.gallery);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // A cancelled pick starts nothing.
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());

        File picture = TestSupport.writeFile(new File(main.getCacheDir(), "picked.jpg"), TestSupport.jpeg(40, 30));
        Uri uri = TestSupport.mediaUri(picture);
        shadowOf(main).receiveResult(click(R.id.gallery), Activity.RESULT_OK, new Intent().setData(uri));
        Intent editor = shadowOf(main).getNextStartedActivity();
        // The picked URI travels to the editor as its data, together with init.
        assertEquals(uri, editor.getData());
        assertTrue(editor.getBooleanExtra("init", false));

        FrameLayout preview = Robolectric.buildActivity(NeedHardWorkActivity.class, editor).setup().get()
                .findViewById(R.id.preview);
        // Waits until the editor's frame holds the picture view in place of the camera.
        TestSupport.idleUntil(() -> preview.getChildAt(0) instanceof ImageViewZoomRotate);
        assertNotNull(((ImageView) preview.getChildAt(0)).getDrawable());
    }

    @Test
    public void savedButtonOpensTheGrid() {
        TestSupport.grantAll();
        start();
        assertEquals(ImageSavedActivity.class.getName(), screen(click(R.id.save)));
    }

    @Test
    public void rateShareAndFacebookLinks() {
        start();
        // Rating opens the market page of this package.
        assertEquals("market://details?id=" + main.getPackageName(), click(R.id.lin_rate).getDataString());
        // Sharing goes through a chooser, so the real send intent is read from the chooser's
        // EXTRA_INTENT.
        Intent sent = click(R.id.lin_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + main.getPackageName()));

        // no app for the fb: link, so the web page opens
        assertEquals("http", click(R.id.facebook).getData().getScheme());
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        // Once an app resolves the fb: intent, the link uses that scheme instead of the web page.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/YOUR_FACEBOOK_PAGE_ID")), facebook);
        assertEquals("fb", click(R.id.facebook).getData().getScheme());
    }

    @Test
    public void backShowsTheExitDialog() {
        start();
        main.onBackPressed();
        // In the exit dialog, positive opens the market page, neutral keeps the menu open, and
        // negative finishes the activity.
        assertEquals("Exit?", shadowOf(getLatestAlertDialog()).getTitle().toString());
        TestSupport.press(getLatestAlertDialog(), BUTTON_POSITIVE);
        assertEquals("market://details?id=" + main.getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());
        main.onBackPressed();
        TestSupport.press(getLatestAlertDialog(), BUTTON_NEUTRAL);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        TestSupport.press(getLatestAlertDialog(), BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }
}
