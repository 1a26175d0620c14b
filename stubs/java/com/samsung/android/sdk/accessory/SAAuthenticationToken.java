// Stand-in for the Samsung Accessory SDK's SAAuthenticationToken (vendor jar, not served).
package com.samsung.android.sdk.accessory;

public class SAAuthenticationToken {
    SAAuthenticationToken() {}
}
