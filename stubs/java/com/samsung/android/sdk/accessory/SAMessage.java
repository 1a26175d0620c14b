// Stand-in for the Samsung Accessory SDK's SAMessage (vendor jar, not served): messages to a peer
// agent. No peer agent is connected here, so send() fails.
package com.samsung.android.sdk.accessory;

import java.io.IOException;

public abstract class SAMessage {
    private final SAAgent agent;

    protected SAMessage(SAAgent agent) { this.agent = agent; }

    public int send(SAPeerAgent peerAgent, byte[] data) throws IOException {
        if (peerAgent == null || data == null) throw new IllegalArgumentException("peer agent and data are required");
        throw new IOException("Peer agent " + peerAgent.getPeerId() + " is not connected");
    }

    protected abstract void onSent(SAPeerAgent peerAgent, int id);

    protected abstract void onError(SAPeerAgent peerAgent, int id, int errorCode);

    protected abstract void onReceive(SAPeerAgent peerAgent, byte[] message);
}
