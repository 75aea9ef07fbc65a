// Stand-in for com.google.android.gms.measurement.AppMeasurementInstallReferrerReceiver (play-services-measurement, not served by any Maven registry).
package com.google.android.gms.measurement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class AppMeasurementInstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The stub only logs the referrer, while the real receiver passes it on to Analytics.
        if (intent != null && "com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            Log.v("FA", "Install referrer extras are: " + intent.getStringExtra("referrer"));
        }
    }
}
