// Stand-in for EasyImage 3.x's MediaSource (JitPack EasyImage is not served): where a picked image came from.
package pl.aprilapps.easyphotopicker;

public enum MediaSource { GALLERY, CAMERA_IMAGE }
