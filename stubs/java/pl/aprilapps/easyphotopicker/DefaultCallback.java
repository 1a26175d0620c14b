// Stand-in for EasyImage 3.x's DefaultCallback (JitPack EasyImage is not served): what
// handleActivityResult reports.
package pl.aprilapps.easyphotopicker;

public abstract class DefaultCallback {
    public abstract void onMediaFilesPicked(MediaFile[] imageFiles, MediaSource source);

    public void onImagePickerError(Throwable error, MediaSource source) {}

    public void onCanceled(MediaSource source) {}
}
