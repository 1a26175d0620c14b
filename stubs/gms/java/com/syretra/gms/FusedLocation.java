/*
 * Stand-in for Google Play services' location service on the device, which the served
 * play-services-location client (FusedLocationProviderClient, SettingsClient) talks to; this test
 * host has no Play services. Robolectric shadows, registered in
 * src/test/resources/robolectric.properties: fused locations are the device's own, as its
 * LocationManager holds them for GPS or network, and the location settings check passes when
 * location is on.
 */
package com.syretra.gms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Collections;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

public final class FusedLocation {
    private FusedLocation() {}

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private static LocationManager device(GoogleApi<?> client) {
        return (LocationManager) client.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    @Implements(FusedLocationProviderClient.class)
    public static class Client {
        @RealObject private FusedLocationProviderClient client;

        /** The newest fix of an enabled provider; null when none has one. */
        @Implementation
        public Task<Location> getLastLocation() {
            Location last = null;
            for (String provider : PROVIDERS) {
                Location fix = device(client).isProviderEnabled(provider) ? device(client).getLastKnownLocation(provider) : null;
                if (fix != null && (last == null || fix.getTime() > last.getTime())) last = fix;
            }
            return Tasks.forResult(last);
        }

        /** Each fix that GPS or network reports reaches the callback on [looper] (the main one when null). */
        @Implementation
        public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
            for (String provider : PROVIDERS)
                device(client).requestLocationUpdates(provider, request.getInterval(), 0f,
                        fix -> callback.onLocationResult(LocationResult.create(Collections.singletonList(fix))),
                        looper != null ? looper : Looper.getMainLooper());
            return Tasks.forResult(null);
        }
    }

    @Implements(SettingsClient.class)
    public static class Check {
        @RealObject private SettingsClient client;

        /** Passes when location is on; else resolvable by the system's location settings, where the user turns it on. */
        @Implementation
        public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
            if (device(client).isLocationEnabled()) {
                LocationSettingsResponse response = new LocationSettingsResponse();
                response.setResult(new LocationSettingsResult(Status.RESULT_SUCCESS));
                return Tasks.forResult(response);
            }
            PendingIntent settings = PendingIntent.getActivity(client.getApplicationContext(), 0,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
            return Tasks.forException(new ResolvableApiException(
                    new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, null, settings)));
        }
    }
}
