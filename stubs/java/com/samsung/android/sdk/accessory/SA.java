// Stand-in for the Samsung Accessory SDK's SA (vendor jar, not served): initialize() checks the
// device. Only Samsung devices run the accessory framework, the Samsung Accessory Service app.
package com.samsung.android.sdk.accessory;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import com.samsung.android.sdk.SsdkUnsupportedException;

public class SA {
    static final String FRAMEWORK = "com.samsung.accessory";

    public void initialize(Context context) throws SsdkUnsupportedException {
        if (!"samsung".equalsIgnoreCase(Build.MANUFACTURER))
            throw new SsdkUnsupportedException(Build.MANUFACTURER + " is not supported", SsdkUnsupportedException.VENDOR_NOT_SUPPORTED);
        try {
            context.getPackageManager().getPackageInfo(FRAMEWORK, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new SsdkUnsupportedException("Samsung accessory framework is not installed", SsdkUnsupportedException.LIBRARY_NOT_INSTALLED);
        }
    }
}
