// Stand-in for EasyImage 3.x's ChooserType (JitPack EasyImage is not served): what a chooser offers.
package pl.aprilapps.easyphotopicker;

public enum ChooserType { CAMERA_AND_GALLERY }
