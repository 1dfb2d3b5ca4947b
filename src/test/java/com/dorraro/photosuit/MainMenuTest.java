package com.dorraro.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorraro.man.photo.suit.maker.ImageSavedActivity;
import com.dorraro.man.photo.suit.maker.MainActivity;
import com.dorraro.man.photo.suit.maker.NeedHardWorkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.app();
    }

    private MainActivity start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main;
    }

    private Intent click(int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void privacyPolicyShowsOnFirstStartAndAcceptIsRemembered() throws Exception {
        TestSupport.app().getSharedPreferences("privacy", 0).edit().clear().commit();
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        WebView page = (WebView) shadowOf(dialog).getView();
        assertEquals("file:///android_asset/policy/sofu_privacy.html", shadowOf(page).getLastLoadedUrl());
        main.getAssets().open("policy/sofu_privacy.html").close();

        TestSupport.press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(main.isFinishing());
        ShadowAlertDialog.reset();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void privacyDeclineClosesTheApp() {
        TestSupport.app().getSharedPreferences("privacy", 0).edit().clear().commit();
        start();
        TestSupport.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
        assertFalse(main.getSharedPreferences("privacy", 0).getBoolean("privacypolicy_accepted", false));
    }

    @Test
    public void missingPermissionIsRequestedAndTheGrantResumesTheAction() {
        start();
        int[] buttons = {R.id.cemera, R.id.gallery, R.id.save};
        int[] codes = {114, 115, 113};
        for (int i = 0; i < buttons.length; i++) {
            shadowOf(main.getApplication()).denyPermissions(PERMISSIONS);
            AMainActivity.firstTimeAskingPermission(main, true);
            Intent ask = click(buttons[i]);
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
            ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
            assertEquals(codes[i], request.requestCode);
            assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));

            TestSupport.grantAll();
            shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", PERMISSIONS)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {0, 0}));
            Intent resumed = shadowOf(main).getNextStartedActivity();
            if (codes[i] == 114) {
                assertEquals(NeedHardWorkActivity.class.getName(), resumed.getComponent().getClassName());
                assertTrue(resumed.getBooleanExtra("init", false));
            } else if (codes[i] == 115) {
                assertEquals(Intent.ACTION_PICK, resumed.getAction());
            } else {
                assertEquals(ImageSavedActivity.class.getName(), resumed.getComponent().getClassName());
            }
        }
        // a result for a request that is still denied resumes nothing
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.CAMERA);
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
        shadowOf(main).getNextStartedActivity();
        click(R.id.cemera);
        assertEquals(114, shadowOf(main).getLastRequestedPermission().requestCode);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // "don't ask again": only the settings can grant it
        shadowOf(pm).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        shadowOf(pm).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        assertNull(click(R.id.cemera));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Requires Permission!!", shadowOf(dialog).getTitle().toString());
        TestSupport.press(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals(Uri.parse("package:" + main.getPackageName()), settings.getData());
    }

    @Test
    public void cameraButtonOpensTheEditor() {
        TestSupport.grantAll();
        start();
        Intent editor = click(R.id.cemera);
        assertEquals(NeedHardWorkActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("init", false));
        Activity opened = Robolectric.buildActivity(NeedHardWorkActivity.class, editor).setup().get();
        assertNotNull(((ImageView) opened.findViewById(R.id.image_suit)).getDrawable());
    }

    @Test
    public void galleryPickOpensThePictureInTheEditor() throws Exception {
        TestSupport.grantAll();
        start();
        Intent pick = click(R.id.gallery);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        File picture = TestSupport.writeFile(new File(main.getCacheDir(), "picked.jpg"), TestSupport.jpeg(40, 30));
        Uri uri = TestSupport.mediaUri(picture);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(uri, editor.getData());
        assertTrue(editor.getBooleanExtra("init", false));

        Activity opened = Robolectric.buildActivity(NeedHardWorkActivity.class, editor).setup().get();
        TestSupport.idleUntil(() -> ((FrameLayout) opened.findViewById(R.id.preview)).getChildCount() == 1);
        View shown = ((FrameLayout) opened.findViewById(R.id.preview)).getChildAt(0);
        assertTrue(shown instanceof ImageViewZoomRotate);
        assertNotNull(((ImageView) shown).getDrawable());
    }

    @Test
    public void cancelledPickOpensNothing() {
        TestSupport.grantAll();
        start();
        Intent pick = click(R.id.gallery);
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void savedButtonOpensTheGrid() {
        TestSupport.grantAll();
        start();
        assertEquals(ImageSavedActivity.class.getName(), click(R.id.save).getComponent().getClassName());
    }

    @Test
    public void rateShareAndFacebookLinks() {
        start();
        Intent rate = click(R.id.lin_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + main.getPackageName(), rate.getDataString());

        Intent share = click(R.id.lin_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + main.getPackageName()));

        // no app for the fb: link, so the web page opens
        assertEquals("http", click(R.id.facebook).getData().getScheme());
        Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/YOUR_FACEBOOK_PAGE_ID"));
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.name = "Page";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(app, facebook);
        assertEquals("fb", click(R.id.facebook).getData().getScheme());
    }

    @Test
    public void backShowsTheExitDialog() {
        start();
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit?", shadowOf(dialog).getTitle().toString());
        TestSupport.press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + main.getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());

        main.onBackPressed();
        TestSupport.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        TestSupport.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }
}
