/*
 * Runs the home screen, whose buttons open the editing flow, the photo picker, the saved-images
 * screen, the store page, an app share and a Facebook page. Before the first three actions, check
 * reloads the storage and camera permission state into needPermission and permissionDeniedAlways.
 * It requests what can still be prompted under the button's own request code, and
 * onRequestPermissionsResult checks again and resumes that button's action only when both lists
 * are empty. Permissions refused for good lead to a dialog that opens the app's settings page. A
 * privacy dialog appears until it is accepted, and back shows an exit dialog; subclasses supply
 * the two target intents.
 */
package com.dorraro.photosuit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;
import java.util.List;

public abstract class AMainActivity extends Activity {

    /**
     * Request code for the photo picker; onActivityResult matches it to hand the chosen image to
     * the editing screen.
     */
    private static int SELECT_PHOTO = 1;
    ImageButton btnCemera, btnGallery, facebook, btnSave;
    LinearLayout linRate, linShare;
    private final List<String> needPermission = new ArrayList<String>();
    private final List<String> permissionDeniedAlways = new ArrayList<String>();
    /**
     * Result codes of checkPermission; callers only compare them with ==, so just their
     * distinctness matters.
     */
    private static int PERMITTED = 273;
    private static int ASK = 274;
    private static int DENY = 275;
    private static int DISABLE = 276;

    /**
     * Runtime permission prompts exist only from API 23 (M); below that, permissions are granted
     * at install, so nothing is asked.
     */
    public static boolean shouldAskPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only on API 23 and later, and only when the permission is not yet granted.
     */
    private static boolean shouldAskPermission(Context context,
                                               String permission) {
        if (shouldAskPermission()) {
            int permissionResult = ActivityCompat.checkSelfPermission(context,
                    permission);
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Classifies one permission: if it is granted, or the device is below API 23, the result is
     * PERMITTED. Otherwise, a true rationale flag means the user refused before without choosing
     * never-ask, which gives DENY. If there is no rationale and the stored first-time flag is
     * still true, the result is ASK; if not, DISABLE, which is treated as refused for good. The
     * context must be an Activity because of the cast.
     */
    @SuppressLint("NewApi")
    public static int checkPermission(Context context, String permission) {
        if (shouldAskPermission(context, permission)) {
            if (((Activity) context).shouldShowRequestPermissionRationale(permission)) {
                return DENY;
            } else if (isFirstTimeAskingPermission(context)) {
                return ASK;
            } else {
                return DISABLE;
            }
        } else {
            return PERMITTED;
        }
    }

    /**
     * Stores the first-time flag in the default preferences; commit writes it synchronously before
     * returning.
     */
    public static void firstTimeAskingPermission(Context context,
                                                 boolean isFirstTime) {
        SharedPreferences sharedPreference = PreferenceManager
                .getDefaultSharedPreferences(context);
        sharedPreference.edit()
                .putBoolean("should_askpermission", isFirstTime).commit();
    }

    public static boolean isFirstTimeAskingPermission(Context context) {
        // Defaults to true, so this stays true until check stores false just before its first
        // request.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("should_askpermission", true);
    }

    @SuppressLint("NewApi")
    private void askablePermission() {
        // Both lists are rebuilt on every call, so no entries from an earlier check remain; below
        // API 23 they stay empty.
        needPermission.clear();
        permissionDeniedAlways.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA, };
            for (String permission : permissions) {
                int state = checkPermission(this, permission);
                // ASK and DENY can still get the system prompt; DISABLE cannot, so it goes to the
                // settings dialog instead.
                if (state == ASK || state == DENY) {
                    needPermission.add(permission);
                } else if (state == DISABLE) {
                    permissionDeniedAlways.add(permission);
                }
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is not read; the state is checked again instead. For example, if storage is
        // granted but camera is refused, camera stays in a list and nothing starts.
        askablePermission();
        if (needPermission.size() == 0 && permissionDeniedAlways.size() == 0) {
            // Codes 113, 114 and 115 are the ones the save, camera and gallery buttons pass to
            // check, so the tapped action resumes here.
            if (requestCode == 113) {
                Intent intent = getImageSavedIntent();
                startActivity(intent);
            } else if (requestCode == 114) {
                Intent intent = getNeedHardWorkIntent();
                intent.putExtra("init", true);
                startActivity(intent);
            } else if (requestCode == 115) {
                try {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                    photoPickerIntent.setType("image/*");
                    startActivityForResult(photoPickerIntent, SELECT_PHOTO);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns true when any permission is still missing, which tells the caller to stop; the
     * action then resumes only from onRequestPermissionsResult. Promptable permissions are
     * requested first, and the settings dialog appears only when none can be prompted.
     */
    private boolean check(int code) {
        boolean permission = askPermission();
        if (permission) {
            if (needPermission.size() > 0) {
                // Cleared before the system prompt, so a later refusal without the rationale flag
                // is read as DISABLE instead of ASK.
                firstTimeAskingPermission(this, false);
                String[] permissions = needPermission
                        .toArray(new String[needPermission.size()]);
                ActivityCompat.requestPermissions(this, permissions, code);
                return permission;
            } else if (permissionDeniedAlways.size() > 0) {
                showPermissionAlert();
                return permission;
            } else {
                return permission;
            }
        } else {
            return permission;
        }
    }

    private boolean askPermission() {
        askablePermission();
        return needPermission.size() > 0 || permissionDeniedAlways.size() > 0;
    }

    private void showPermissionAlert() {
        new AlertDialog.Builder(this)
                .setTitle("Requires Permission!!")
                .setMessage(
                        "This App requires permissions that is only used for save photo,Proceed to allow Permission from Settings.")
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        try {
                            Intent intent = new Intent();
                            // Opens this app's page in system settings, where a permission refused
                            // for good can still be turned on.
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            Uri uri = Uri.fromParts("package", getPackageName(),
                                    null);
                            intent.setData(uri);
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The privacy dialog returns on every start until Accept stores the flag in the private
        // "privacy" preferences; Decline closes the screen.
        SharedPreferences prefs = getSharedPreferences("privacy", MODE_PRIVATE);
        if (!prefs.getBoolean("privacypolicy_accepted", false)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Privacy Policy");
            WebView wv = new WebView(this);

            builder.setView(wv);
            wv.setWebChromeClient(new WebChromeClient());

            // Shows the policy page bundled in the app's assets inside the dialog's WebView.
            wv.loadUrl("file:///android_asset/policy/sofu_privacy.html");
            builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getSharedPreferences("privacy", MODE_PRIVATE)
                            .edit()
                            .putBoolean("privacypolicy_accepted", true).commit();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("Decline", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            runOnUiThread(new Runnable() {
                public void run() {
                    builder.create().show();
                }
            });

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The ad SDK is initialized before AdCollector sets up ads for this screen.
        StartAppSDK.init(this, getString(R.string.startapp_id), false);
        AdCollector.getInstance().initads(this);
        btnCemera = findViewById(R.id.cemera);
        btnGallery = findViewById(R.id.gallery);
        facebook = findViewById(R.id.facebook);
        btnSave = findViewById(R.id.save);
        linRate = findViewById(R.id.lin_rate);
        linShare = findViewById(R.id.lin_share);
        initBtn();
        textFont();

    }

    private void initBtn() {
        btnCemera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result means permissions are still missing; the action then waits for
                // onRequestPermissionsResult under the same code.
                if (check(114))
                    return;
                Intent intent = getNeedHardWorkIntent();
                // The permission path and the gallery result pass the same init extra, so the
                // editing screen is opened the same way from all three.
                intent.putExtra("init", true);
                startActivity(intent);
            }
        });
        btnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (check(115))
                    return;
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, SELECT_PHOTO);
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (check(113))
                    return;
                Intent intent = getImageSavedIntent();
                startActivity(intent);
            }
        });
        facebook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onFacebookLike();
            }
        });
        linRate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent rate = new Intent(Intent.ACTION_VIEW);
                // Builds the store link from this app's own package name.
                rate.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(rate);
            }
        });
        linShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UtilsFolderName.onShareApp(AMainActivity.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick opens the editor; a cancelled pick or any other result calls
        // AdCollector.maybeShowAds instead.
        if (requestCode == SELECT_PHOTO && resultCode == RESULT_OK) {
            try {
                // The picked image's URI is sent as the intent's data, with init set as for the
                // camera button; any failure is only printed.
                Uri selectedImage = data.getData();
                Intent intent = getNeedHardWorkIntent();
                intent.setData(selectedImage);
                intent.putExtra("init", true);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AdCollector.maybeShowAds(this);
        }
    }

    private void textFont() {
        TextView text1 = findViewById(R.id.txt_tv1);
        TextView text2 = findViewById(R.id.txt_tv2);
        TextView text3 = findViewById(R.id.rate_txt);
        TextView text4 = findViewById(R.id.share_txt);
        // Fonts load from asset files by exact name; the two title texts and the rate and share
        // labels get different typefaces.
        Typeface font = Typeface.createFromAsset(getAssets(),
                "FONT.OTF");
        text1.setTypeface(font);
        text2.setTypeface(font);
        Typeface scriptFont = Typeface.createFromAsset(getAssets(),
                "CANDLESCRIPT DEMO VERSION.OTF");
        text3.setTypeface(scriptFont);
        text4.setTypeface(scriptFont);
    }

    protected abstract Intent getNeedHardWorkIntent();

    protected abstract Intent getImageSavedIntent();

    /**
     * Back never closes the screen directly: the dialog offers the store page, Exit (which calls
     * finish) or Cancel (which only dismisses it).
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                UtilsFolderName.getDialogTheme(AMainActivity.this));
        builder.setTitle("Exit?");
        builder.setMessage("If you love this app so please Rate it. Thanks");
        builder.setPositiveButton("Rate App", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent rate = new Intent(Intent.ACTION_VIEW);
                rate.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(rate);
            }
        });
        builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNeutralButton("Cancel", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void onFacebookLike() {
        try {
            // The same page id builds both the app link and the web fallback.
            String facebookPageId = "YOUR_FACEBOOK_PAGE_ID";
            PackageManager packageManager = getPackageManager();
            Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
            facebookIntent.setData(Uri.parse("fb://page/" + facebookPageId));
            // Fall back to the web page when no app handles the fb:// link
            if (packageManager
                    .queryIntentActivities(facebookIntent,
                            PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {
                facebookIntent
                        .setData(Uri
                                .parse("http://www.facebook.com/"
                                        + facebookPageId));
            }
            // Any failure to launch either link is swallowed.
            startActivity(facebookIntent);
        } catch (Exception e) {
        }

    }
}
