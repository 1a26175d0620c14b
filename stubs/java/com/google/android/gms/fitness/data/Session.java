// Stand-in for Google Fit's Session (play-services-fitness is not served): a named, timed activity.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class Session {
    final String name, description, identifier, activity;
    final long startMillis, endMillis;

    private Session(Builder b) {
        name = b.name;
        description = b.description;
        identifier = b.identifier;
        activity = b.activity;
        startMillis = b.startMillis;
        endMillis = b.endMillis;
    }

    @Override public String toString() { return identifier + " " + activity + " " + startMillis + ".." + endMillis + " " + name; }

    public static final class Builder {
        private String name, description, identifier, activity;
        private long startMillis, endMillis;

        public Builder setName(String name) { this.name = name; return this; }

        public Builder setDescription(String description) { this.description = description; return this; }

        public Builder setIdentifier(String identifier) { this.identifier = identifier; return this; }

        public Builder setActivity(String activity) { this.activity = activity; return this; }

        public Builder setStartTime(long time, TimeUnit unit) { startMillis = unit.toMillis(time); return this; }

        public Builder setEndTime(long time, TimeUnit unit) { endMillis = unit.toMillis(time); return this; }

        /**
         * Builds with no checks, so an unset start or an end before the start is kept; the Play
         * services builder rejects both with IllegalStateException.
         */
        public Session build() { return new Session(this); }
    }
}
