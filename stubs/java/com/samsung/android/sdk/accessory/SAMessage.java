// Stand-in for the Samsung Accessory SDK's SAMessage (vendor jar, not served): messages between
// the phone's agents and watch peer agents. The framework's side is static: fromWatch() delivers a
// connected watch's message, toWatch() lists what the phone sent that watch.
package com.samsung.android.sdk.accessory;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class SAMessage {
    private static final List<SAMessage> live = new CopyOnWriteArrayList<>();
    private static final Map<String, List<String>> watches = new ConcurrentHashMap<>();
    private static final AtomicInteger ids = new AtomicInteger();

    private final SAAgent agent;

    protected SAMessage(SAAgent agent) {
        this.agent = agent;
        live.add(this);
    }

    /** The watch [peerId] connects and sends [text] to the phone's agents. */
    public static void fromWatch(String peerId, String text) {
        watches.putIfAbsent(peerId, new CopyOnWriteArrayList<>());
        for (SAMessage m : live) m.onReceive(new SAPeerAgent(peerId), text.getBytes());
    }

    /** What the watch [peerId] received from the phone. */
    public static List<String> toWatch(String peerId) {
        List<String> got = watches.get(peerId);
        return got == null ? Collections.<String>emptyList() : got;
    }

    static void release(SAAgent agent) {
        for (SAMessage m : live) if (m.agent == agent) live.remove(m);
    }

    public int send(SAPeerAgent peerAgent, byte[] data) throws IOException {
        if (peerAgent == null || data == null) throw new IllegalArgumentException("peer agent and data are required");
        List<String> inbox = watches.get(peerAgent.getPeerId());
        if (inbox == null) throw new IOException("Peer agent " + peerAgent.getPeerId() + " is not connected");
        int id = ids.incrementAndGet();
        inbox.add(new String(data));
        onSent(peerAgent, id);
        return id;
    }

    protected abstract void onSent(SAPeerAgent peerAgent, int id);

    protected abstract void onError(SAPeerAgent peerAgent, int id, int errorCode);

    protected abstract void onReceive(SAPeerAgent peerAgent, byte[] message);
}
