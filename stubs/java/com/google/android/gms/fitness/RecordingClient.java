// Stand-in for Google Fit's RecordingClient (play-services-fitness is not served): keeps the set of
// subscribed data types (no sensor records here; data comes from inserts).
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Callable;

public final class RecordingClient {
    static final Set<DataType> subscriptions = Collections.synchronizedSet(new LinkedHashSet<DataType>());
    private final GoogleSignInAccount account;

    RecordingClient(GoogleSignInAccount account) { this.account = account; }

    public Task<Void> subscribe(final DataType dataType) {
        return HistoryClient.run(account, new Callable<Void>() {
            @Override public Void call() { subscriptions.add(dataType); return null; }
        });
    }
}
