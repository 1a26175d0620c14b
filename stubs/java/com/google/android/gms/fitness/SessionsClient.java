// Stand-in for Google Fit's SessionsClient (play-services-fitness is not served): stores a session
// and its data sets in the in-memory history (data.FitStore).
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.FitStore;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.tasks.Task;
import java.util.concurrent.Callable;

public final class SessionsClient {
    private final GoogleSignInAccount account;

    SessionsClient(GoogleSignInAccount account) { this.account = account; }

    public Task<Void> insertSession(final SessionInsertRequest request) {
        return HistoryClient.run(account, new Callable<Void>() {
            @Override public Void call() { FitStore.insert(request); return null; }
        });
    }
}
