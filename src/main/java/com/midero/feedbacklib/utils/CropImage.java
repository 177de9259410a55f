/*
 * The caller starts with takePicture or openGallery and must forward its onActivityResult here;
 * the request code tells which source to read. takePicture stores the target in mCameraFile, and
 * onActivityResult reads it back and deletes it, so one camera request is pending at a time.
 * Either source goes through crop, which writes a new JPEG under the cache's feedback folder. The
 * listener then gets onCropOk with that file, or onCancel.
 */
package com.midero.feedbacklib.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.velnozo.ln.Ln;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Gets an image from the camera or the gallery for an activity, which forwards its
 * onActivityResult here, and cuts it down to at most MAX_SIZE pixels on its longer side in a JPEG
 * file, handed to the listener.
 */
public class CropImage {

    /**
     * These codes are distinct so that onActivityResult can ignore results for the host's own
     * requests.
     */
    public static final int REQUEST_TAKE_PICTURE = 0x3101;
    public static final int REQUEST_OPEN_GALLERY = 0x3102;
    /**
     * Longest side of the output image, in pixels.
     */
    private static final int MAX_SIZE = 1280;

    public interface OnCropImageListener {
        void onCropOk(File cropImageFile);

        void onCancel();
    }

    private final Activity mActivity;
    private OnCropImageListener mCropListener;
    /**
     * The camera's target file between takePicture and its result; it is deleted once the result
     * has been handled.
     */
    private File mCameraFile;

    public CropImage(Activity activity) {
        mActivity = activity;
    }

    public void setCropListener(OnCropImageListener listener) {
        mCropListener = listener;
    }

    /**
     * The camera writes to the file of uri; a uri whose path names no file (empty, or a directory
     * such as that of Uri.fromFile(new File(""))) asks for a new file in the cache, which the
     * camera app reaches through the FileProvider.
     */
    public void takePicture(Uri uri) {
        mCameraFile = TextUtils.isEmpty(uri.getPath()) || new File(uri.getPath()).isDirectory()
                ? newCacheFile("camera_") : new File(uri.getPath());
        // The authority must match a FileProvider declared under this package-based name, and the
        // file must lie in a path that provider shares; otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri output = FileProvider.getUriForFile(mActivity,
                mActivity.getPackageName() + ".feedback.fileprovider", mCameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Without this grant the camera app cannot write to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        mActivity.startActivityForResult(intent, REQUEST_TAKE_PICTURE);
    }

    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        mActivity.startActivityForResult(intent, REQUEST_OPEN_GALLERY);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes pass through untouched, so the host can forward every
        // result here.
        if (requestCode != REQUEST_TAKE_PICTURE && requestCode != REQUEST_OPEN_GALLERY) {
            return;
        }
        Uri source = null;
        if (resultCode == Activity.RESULT_OK) {
            // For the camera, the photo is read back from the file handed to it, not from data.
            source = requestCode == REQUEST_TAKE_PICTURE ? Uri.fromFile(mCameraFile)
                    : (data == null ? null : data.getData());
        }
        File cropped = source == null ? null : crop(source);
        // The camera file is deleted after crop has read it, whether the crop worked or the user
        // cancelled; the cropped image is a separate file.
        if (requestCode == REQUEST_TAKE_PICTURE && mCameraFile != null) {
            mCameraFile.delete();
        }
        // A failed read and a cancelled pick both end in onCancel.
        if (mCropListener != null) {
            if (cropped != null) {
                mCropListener.onCropOk(cropped);
            } else {
                mCropListener.onCancel();
            }
        }
    }

    /**
     * Decodes the image scaled down by powers of two, then exactly to MAX_SIZE; null when it
     * cannot be read or written.
     */
    private File crop(Uri source) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the header, so width and height are known without
            // allocating pixels. The source is opened a second time because a stream that has been
            // decoded cannot be rewound.
            options.inJustDecodeBounds = true;
            try (InputStream in = mActivity.getContentResolver().openInputStream(source)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int longer = Math.max(options.outWidth, options.outHeight);
            // Data that cannot be decoded leaves outWidth and outHeight at -1, which this check
            // catches.
            if (longer <= 0) {
                return null;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // The sample size doubles while the longer side stays at least MAX_SIZE. For 5000 px,
            // 5000/2 = 2500 passes but 5000/4 = 1250 does not, so the sample size is 2 and
            // decoding gives 2500 px.
            while (longer / (options.inSampleSize * 2) >= MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap;
            try (InputStream in = mActivity.getContentResolver().openInputStream(source)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            // Continuing the example, 2500 px gives a scale of 0.512, so 2500×1875 becomes
            // 1280×960. Images already within MAX_SIZE get a scale of at least 1 and are kept as
            // they are.
            float scale = (float) MAX_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (scale < 1) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
            }
            File file = newCacheFile("crop_");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The image is saved as JPEG at quality 90, matching the .jpg name from
                // newCacheFile.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return file;
        } catch (IOException e) {
            Ln.e("CropImage:crop:" + e);
            return null;
        }
    }

    private File newCacheFile(String prefix) {
        File dir = new File(mActivity.getCacheDir(), "feedback");
        dir.mkdirs();
        // The prefix tells camera targets from crop results, and the millisecond time tells files
        // apart.
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }
}
