// A small stand-in for DBFlow, written for this project: it does the real work on Android's SQLite.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

/**
 * Carries the context that FlowManager.init opens the databases with.
 */
public final class FlowConfig {
    final Context context;

    FlowConfig(Context context) {
        this.context = context;
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public FlowConfig build() {
            return new FlowConfig(context);
        }
    }
}
