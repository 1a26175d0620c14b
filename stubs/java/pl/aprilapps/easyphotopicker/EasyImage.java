// Stand-in for EasyImage 3.x (JitPack EasyImage is not served): opens the gallery or the camera
// and turns what comes back (a content Uri, or the camera's thumbnail) into files in the app's
// cache folder. Images are never copied to the public gallery here.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class EasyImage {
    private static final int REQUEST_GALLERY = 0x7a01;
    private static final int REQUEST_CAMERA = 0x7a02;

    private final Context context;
    private final boolean allowMultiple;

    private EasyImage(Builder builder) {
        context = builder.context;
        allowMultiple = builder.allowMultiple;
    }

    public void openGallery(Activity activity) { activity.startActivityForResult(galleryIntent(), REQUEST_GALLERY); }

    public void openCameraForImage(Activity activity) {
        // No EXTRA_OUTPUT is passed, so the camera app returns only a small thumbnail in the
        // "data" extra, which handleActivityResult saves as a JPEG; EasyImage instead has the
        // camera write a full-size image to a file it supplies.
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    public boolean canDeviceHandleGallery() {
        return !context.getPackageManager().queryIntentActivities(galleryIntent(), 0).isEmpty();
    }

    /** Ignores results of other requests. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, DefaultCallback callbacks) {
        MediaSource source = requestCode == REQUEST_GALLERY ? MediaSource.GALLERY
                : requestCode == REQUEST_CAMERA ? MediaSource.CAMERA_IMAGE : null;
        if (source == null) return;
        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(source);
            return;
        }
        try {
            List<MediaFile> files = new ArrayList<>();
            ClipData clips = data == null ? null : data.getClipData();
            if (allowMultiple && clips != null) {
                for (int i = 0; i < clips.getItemCount(); i++) files.add(copy(activity, clips.getItemAt(i).getUri()));
            } else if (data != null && data.getData() != null) {
                files.add(copy(activity, data.getData()));
            } else if (data != null && data.getParcelableExtra("data") instanceof Bitmap) {
                File file = newFile(activity);
                try (OutputStream out = new FileOutputStream(file)) {
                    ((Bitmap) data.getParcelableExtra("data")).compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                files.add(new MediaFile(file));
            }
            if (files.isEmpty()) throw new IOException("No image came back");
            callbacks.onMediaFilesPicked(files.toArray(new MediaFile[0]), source);
        } catch (Exception e) {
            callbacks.onImagePickerError(e, source);
        }
    }

    private static Intent galleryIntent() { return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI); }

    private static MediaFile copy(Context context, Uri uri) throws IOException {
        File file = newFile(context);
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) throw new IOException("Cannot read " + uri);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return new MediaFile(file);
    }

    private static File newFile(Context context) throws IOException {
        File folder = new File(context.getCacheDir(), "EasyImage");
        if (!folder.isDirectory() && !folder.mkdirs()) throw new IOException("Cannot create " + folder);
        return File.createTempFile("picked_", ".jpg", folder);
    }

    public static final class Builder {
        private final Context context;
        private boolean allowMultiple;

        public Builder(Context context) { this.context = context; }

        /** Only false is supported: picked images stay in the app's cache folder. */
        public Builder setCopyImagesToPublicGalleryFolder(boolean copy) {
            // Passing true throws here, whereas EasyImage copies the picked images into the public
            // gallery.
            if (copy) throw new UnsupportedOperationException("Copying to the public gallery is not supported here");
            return this;
        }

        /**
         * The chooser type is ignored here, since this stub opens only the gallery or the camera
         * directly.
         */
        public Builder setChooserType(ChooserType chooserType) { return this; }

        public Builder allowMultiple(boolean allowMultiple) { this.allowMultiple = allowMultiple; return this; }

        public EasyImage build() { return new EasyImage(this); }
    }
}
