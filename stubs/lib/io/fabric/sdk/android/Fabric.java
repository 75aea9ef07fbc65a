// Stand-in for Fabric's io.fabric.sdk.android.Fabric (Fabric SDK, not served by any Maven registry).
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    /**
     * The stub only logs, while Fabric would start each kit.
     */
    public static Fabric with(Context context, Kit... kits) {
        Log.d("Fabric", "Initializing Fabric with " + kits.length + " kit(s)");
        return new Fabric();
    }
}
