// Stand-in for the Samsung Accessory SDK's SAPeerAgent (vendor jar, not served): the agent on a watch.
package com.samsung.android.sdk.accessory;

public class SAPeerAgent {
    private final String peerId;

    SAPeerAgent(String peerId) { this.peerId = peerId; }

    public String getPeerId() { return peerId; }
}
