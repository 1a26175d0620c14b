// Stand-in for the Samsung Accessory SDK's SA (vendor jar, not served): initialize() checks the
// device. Only Samsung devices run the accessory framework, and it is not installed on this machine.
package com.samsung.android.sdk.accessory;

import android.content.Context;
import android.os.Build;
import com.samsung.android.sdk.SsdkUnsupportedException;

public class SA {
    public void initialize(Context context) throws SsdkUnsupportedException {
        if (!"samsung".equalsIgnoreCase(Build.MANUFACTURER))
            throw new SsdkUnsupportedException(Build.MANUFACTURER + " is not supported", SsdkUnsupportedException.VENDOR_NOT_SUPPORTED);
        throw new SsdkUnsupportedException("Samsung accessory framework is not installed", SsdkUnsupportedException.LIBRARY_NOT_INSTALLED);
    }
}
