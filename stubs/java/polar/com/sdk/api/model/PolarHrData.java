// Stand-in for the Polar BLE SDK 3.x PolarHrData (not served): one heart-rate notification; rrs are
// the RR intervals in 1/1024 s, rrsMs the same in milliseconds.
package polar.com.sdk.api.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PolarHrData {
    public final int hr;
    public final List<Integer> rrs;
    public final List<Integer> rrsMs;
    public final boolean contactStatus;
    public final boolean contactStatusSupported;

    public PolarHrData(int hr, List<Integer> rrsMs, boolean contactStatus, boolean contactStatusSupported) {
        this.hr = hr;
        this.rrsMs = Collections.unmodifiableList(new ArrayList<>(rrsMs));
        List<Integer> rrs = new ArrayList<>();
        for (int ms : rrsMs) rrs.add(Math.round(ms * 1024f / 1000f));
        this.rrs = Collections.unmodifiableList(rrs);
        this.contactStatus = contactStatus;
        this.contactStatusSupported = contactStatusSupported;
    }
}
