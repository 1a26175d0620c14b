// Stand-in for Google Fit's FitnessOptions (play-services-fitness is not served): the OAuth scopes
// that reading/writing the given data types needs, as a sign-in extension.
package com.google.android.gms.fitness;

import android.os.Bundle;
import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects one scope per data type and access, in order, without duplicates; types outside both
 * lists get the activity scope here, unlike Google Fit, which also has nutrition and sleep scopes.
 */
public final class FitnessOptions implements GoogleSignInOptionsExtension {
    public static final int ACCESS_READ = 0;
    public static final int ACCESS_WRITE = 1;
    private static final List<DataType> BODY = Arrays.asList(DataType.TYPE_HEIGHT, DataType.TYPE_WEIGHT,
            DataType.TYPE_BASAL_METABOLIC_RATE, DataType.AGGREGATE_BASAL_METABOLIC_RATE_SUMMARY, DataType.TYPE_HEART_RATE_BPM);
    private static final List<DataType> LOCATION = Arrays.asList(DataType.TYPE_DISTANCE_DELTA, DataType.TYPE_SPEED,
            DataType.AGGREGATE_SPEED_SUMMARY);

    private final ArrayList<String> scopes;

    private FitnessOptions(Set<String> scopes) { this.scopes = new ArrayList<>(scopes); }

    public static Builder builder() { return new Builder(); }

    @Override public int getExtensionType() { return FITNESS; }

    @Override public List<Scope> getImpliedScopes() {
        List<Scope> list = new ArrayList<>();
        for (String scope : scopes) list.add(new Scope(scope));
        return list;
    }

    @Override public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("scopes", scopes);
        return bundle;
    }

    public static final class Builder {
        private final Set<String> scopes = new LinkedHashSet<>();

        public Builder addDataType(DataType dataType, int access) {
            String area = BODY.contains(dataType) ? "body" : LOCATION.contains(dataType) ? "location" : "activity";
            scopes.add("https://www.googleapis.com/auth/fitness." + area + (access == ACCESS_WRITE ? ".write" : ".read"));
            return this;
        }

        public FitnessOptions build() { return new FitnessOptions(scopes); }
    }
}
