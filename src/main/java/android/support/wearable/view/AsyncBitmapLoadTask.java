/*
 * Fetches an image over HTTP off the main thread, decodes it without density scaling, and passes
 * the result to an AsyncDrawable on the main thread. start runs doInBackground with the stored
 * URI, and onPostExecute hands any non-null result to updateContent, so an IOException leaves the
 * drawable's current content unchanged.
 */
package android.support.wearable.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Background task to load a bitmap.
 */
class AsyncBitmapLoadTask extends AsyncTask<Uri, Void, Drawable> {

    private static final String TAG = "BitmapLoadTask";

    private final Uri mImageUri;
    private final AsyncDrawable mDrawable;

    /**
     * Creates a background task to load an image from {@code imageUri}, decode it, and return it
     * for use in an AsyncDrawable.
     */
    public AsyncBitmapLoadTask(Uri imageUri, AsyncDrawable drawable) {
        mImageUri = imageUri;
        mDrawable = drawable;
    }

    public void start() {
        // AsyncTask lets each instance execute only once, so start can be called only once per
        // task.
        super.execute(mImageUri);
    }

    @Override
    protected Drawable doInBackground(Uri... params) {
        BitmapDrawable drawable = null;
        try {
            URL url = new URL(params[0].toString());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setUseCaches(true);
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setInstanceFollowRedirects(true);

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // With inScaled off, the decoded bitmap keeps the source's pixel size.
            opts.inScaled = false;

            Bitmap bm;
            // The stream is closed before the finally block disconnects the connection.
            try (InputStream in = conn.getInputStream()) {
                bm = BitmapFactory.decodeStream(in, null, opts);
            } finally {
                conn.disconnect();
            }
            drawable = new BitmapDrawable(null, bm);
            drawable.setTargetDensity(0);
            drawable.setFilterBitmap(true);
        } catch (IOException exception) {
            Log.w(TAG, "Failed to load " + params[0], exception);
        }
        // This is null only when an IOException was caught.
        return drawable;
    }

    @Override
    protected void onPostExecute(Drawable result) {
        if (result != null) {
            mDrawable.updateContent(result);
        }
    }
}
