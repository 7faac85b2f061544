// Stand-in for the Mobcells SDK's entry class r: no analytics service here, so the start, resume
// and pause calls record nothing.
package com.mobcells;

import android.content.Context;

public class r {
    private r() {
    }

    /** Start with the app key. */
    public static void a(Context context, String appKey) {
    }

    /** Session resume. */
    public static void a(Context context, c helper) {
    }

    /** Session pause. */
    public static void a(Context context) {
    }
}
