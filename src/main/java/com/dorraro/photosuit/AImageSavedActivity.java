/*
 * Shows the image files in the app's save folder on external storage as a grid, and opens the
 * share screen for a tapped image. onCreate binds the grid to a GridAdapter that holds
 * mImagePaths, then calls loadImages. loadImages lists the folder on a worker thread and copies
 * the result into that same list on the UI thread. Subclasses supply the share screen's intent.
 * When that screen returns RESULT_OK for request 300, the folder is listed again.
 */
package com.dorraro.photosuit;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AImageSavedActivity extends Activity {

    private GridView mGridView;
    private GridAdapter adapter;
    private List<String> mImagePaths = new ArrayList<String>();
    private File mDirectory;
    private Thread mThread;
    /**
     * Read once when the class loads, and used so the empty view is set only on Honeycomb (API 11)
     * and later.
     */
    private static int API = Build.VERSION.SDK_INT;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saveimage_grid);
        mGridView = findViewById(R.id.grid_saved);
        adapter = new GridAdapter(this, mImagePaths);
        AdCollector.getInstance().showAds(this);
        if (API >= Build.VERSION_CODES.HONEYCOMB) {
            mGridView.setEmptyView(findViewById(R.id.emptyShow));
        }
        mGridView.setAdapter(adapter);
        mGridView.setLongClickable(true);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap opens an image only while nothing is selected in the adapter; while a
                // selection is active, taps do nothing here.
                if (adapter.getSelectedCount() == 0) {
                    viewImage(position);
                }
            }
        });
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Returning true consumes the long press, so it doesn't also fire as a tap.
                return true;
            }
        });

        loadImages();
    }

    @Override
    protected void onDestroy() {
        try {
            // Stops a listing still running when the screen goes away; the catch keeps any failure
            // here from skipping super.onDestroy.
            if (mThread != null && mThread.isAlive()) {
                mThread.interrupt();
            }
        } catch (Exception e) {

        }

        super.onDestroy();
    }

    public void loadImages() {
        // Runs off the UI thread. It lists the folder into a list of its own, and the UI thread
        // puts that into mImagePaths, the list the adapter holds. Each call starts a new thread
        // and replaces the stored reference.
        mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    mDirectory = new File(
                            Environment.getExternalStorageDirectory()
                                    + "/"
                                    + CreateFolderName._BASE_PATH_NAME);

                    // Creates the folder on first use; the result of mkdirs is not checked, so a
                    // failed create is left to the canRead test below.
                    if (!mDirectory.exists()) {
                        mDirectory.mkdirs();
                    }

                    if (mDirectory.canRead()) {
                        if (mDirectory.isDirectory()) {
                            final File[] files = mDirectory.listFiles();
                            // The old entries stay until the new listing is ready.
                            final List<String> paths = new ArrayList<String>();
                            for (int i = 0; i < files.length; i++) {
                                final String path = files[i].getAbsolutePath();
                                // Matching is by substring and is case-sensitive: "a.jpg" passes,
                                // "a.JPG" does not, and a path with ".png" anywhere in it passes.
                                if (path.contains(".png")
                                        || path.contains(".jpg")
                                        || path.contains(".jpeg")) {

                                    paths.add(path);
                                }
                            }
                            // Flips whatever order listFiles returned; File.listFiles promises no
                            // order, so the grid follows the file system's order, reversed.
                            Collections.reverse(paths);

                            runOnUiThread(new Runnable() {

                                public void run() {
                                    // Clearing and refilling keeps the adapter's own list object,
                                    // so notifyDataSetChanged sees the new entries, and every
                                    // change to that list happens on the UI thread.
                                    mImagePaths.clear();
                                    mImagePaths.addAll(paths);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            // Both errors thrown here are caught just below and only printed, so
                            // the grid keeps its previous contents.
                            throw new Exception("Path is a not a directory");
                        }
                    } else {
                        throw new Exception("Can't read this path");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mThread.start();
    }


    private void viewImage(int position) {
        Intent intent = getShareSuitIntent();
        // Sends the tapped path together with the whole list; the cast holds because mImagePaths
        // is created as an ArrayList and never reassigned.
        intent.putExtra("image", mImagePaths.get(position));
        intent.putStringArrayListExtra("list", (ArrayList<String>) mImagePaths);
        // Request code 300 is the code onActivityResult checks before reloading the folder.
        startActivityForResult(intent, 300);
    }

    protected abstract Intent getShareSuitIntent();

    @Override
    public void onBackPressed() {
        if (adapter != null) {
            // With items selected, back only clears the selection; a second press leaves the
            // screen.
            if (adapter.getSelectedCount() > 0) {
                clearSelection();
                return;
            }
        }
        super.onBackPressed();
    }

    public void clearSelection() {
        adapter.removeSelection();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 300 && resultCode == RESULT_OK) {
            loadImages();
        }
        AdCollector.maybeShowAds(this);
    }
}
