// Stand-in for the Google Play services class HitBuilders (records nothing).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {

    public static class EventBuilder {

        public EventBuilder setAction(String action) {
            return this;
        }

        public EventBuilder setLabel(String label) {
            return this;
        }

        public EventBuilder setValue(long value) {
            return this;
        }

        /**
         * Always an empty map here; the real builder's map holds the fields set.
         */
        public Map<String, String> build() {
            return new HashMap<String, String>();
        }
    }

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            return new HashMap<String, String>();
        }
    }
}
