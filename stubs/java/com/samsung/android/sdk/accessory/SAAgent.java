// Stand-in for the Samsung Accessory SDK's SAAgent (vendor jar, not served): a service that talks
// to watch peer agents. No peer search is made here, so no find response callback is ever made.
package com.samsung.android.sdk.accessory;

import android.app.Service;

public abstract class SAAgent extends Service {
    private final String name;

    protected SAAgent(String name) { this.name = name; }

    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {}

    protected void onAuthenticationResponse(SAPeerAgent peerAgent, SAAuthenticationToken authToken, int error) {}

    @Override
    public void onDestroy() {
        SAMessage.release(this);
        super.onDestroy();
    }
}
