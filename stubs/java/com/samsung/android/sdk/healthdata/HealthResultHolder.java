// Stand-in for the Samsung Health data SDK's HealthResultHolder (vendor AAR, not served): a pending result.
package com.samsung.android.sdk.healthdata;

public interface HealthResultHolder<T> {
    void setResultListener(ResultListener<T> listener);

    interface ResultListener<T> {
        void onResult(T result);
    }
}
