// Stand-in for the Umeng analytics SDK (report policies); not the vendor's code.
package com.umeng.analytics;

import android.content.Context;

import app.util.AppState;
import app.util.EventQueue;
import app.util.NetworkState;

/**
 * When the reporter sends: a(launch) answers for a new event; launch is true for a session launch.
 */
public class ReportPolicy {

    /** Real time (policy 0), and the base of the others: every event. */
    public static class e {
        public boolean a(boolean launch) {
            return true;
        }
    }

    /** At launch (1). */
    public static class a extends e {
        @Override
        public boolean a(boolean launch) {
            return launch;
        }
    }

    /** Interval (6): once the given milliseconds have passed since the last send. */
    public static class b extends e {
        private final AppState state;
        private final long interval;

        public b(AppState state, int interval) {
            this.state = state;
            this.interval = interval;
        }

        @Override
        public boolean a(boolean launch) {
            return System.currentTimeMillis() - state.lastSendTime >= interval;
        }
    }

    /** Queue size (7): once the given number of events waits. */
    public static class c extends e {
        private final EventQueue queue;
        private final int size;

        public c(EventQueue queue, int size) {
            this.queue = queue;
            this.size = size;
        }

        @Override
        public boolean a(boolean launch) {
            return queue.size() >= size;
        }
    }

    /** Daily (4): once a day has passed since the last send. */
    public static class d extends e {
        private final AppState state;

        public d(AppState state) {
            this.state = state;
        }

        @Override
        public boolean a(boolean launch) {
            return System.currentTimeMillis() - state.lastSendTime >= 24L * 60 * 60 * 1000;
        }
    }

    /** Wi-Fi only (5). */
    public static class f extends e {
        private final Context context;

        public f(Context context) {
            this.context = context;
        }

        @Override
        public boolean a(boolean launch) {
            return NetworkState.Checker.isWifi(context);
        }
    }
}
