// Stand-in for EasyImage 3.x's MediaFile (JitPack EasyImage is not served): the local copy of a picked image.
package pl.aprilapps.easyphotopicker;

import java.io.File;

public final class MediaFile {
    private final File file;

    MediaFile(File file) { this.file = file; }

    public File getFile() { return file; }
}
