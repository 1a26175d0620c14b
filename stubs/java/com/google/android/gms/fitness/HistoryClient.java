// Stand-in for Google Fit's HistoryClient (play-services-fitness is not served): inserts into and
// reads from the in-memory history (data.FitStore).
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.FitStore;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Calendar;
import java.util.concurrent.Callable;

public final class HistoryClient {
    private final GoogleSignInAccount account;

    HistoryClient(GoogleSignInAccount account) { this.account = account; }

    public Task<DataReadResponse> readData(final DataReadRequest request) {
        return run(account, new Callable<DataReadResponse>() {
            @Override public DataReadResponse call() { return FitStore.read(request); }
        });
    }

    public Task<Void> insertData(final DataSet dataSet) {
        return run(account, new Callable<Void>() {
            @Override public Void call() { FitStore.insert(dataSet); return null; }
        });
    }

    public Task<DataSet> readDailyTotal(final DataType dataType) {
        return run(account, new Callable<DataSet>() {
            @Override public DataSet call() {
                Calendar midnight = Calendar.getInstance();
                long now = midnight.getTimeInMillis();
                midnight.set(Calendar.HOUR_OF_DAY, 0);
                midnight.set(Calendar.MINUTE, 0);
                midnight.set(Calendar.SECOND, 0);
                midnight.set(Calendar.MILLISECOND, 0);
                return FitStore.dailyTotal(dataType, midnight.getTimeInMillis(), now);
            }
        });
    }

    /** A completed task: the work's result, its exception, or SIGN_IN_REQUIRED without an account. */
    static <T> Task<T> run(GoogleSignInAccount account, Callable<T> work) {
        if (account == null) return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        try {
            // The work runs on the calling thread, so the task is already complete when returned;
            // Play services runs the read or insert in the background and completes the task
            // later.
            return Tasks.forResult(work.call());
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
