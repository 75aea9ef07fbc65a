package de.calbezo.core.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.measurement.AppMeasurementInstallReferrerReceiver;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Each broadcast is passed on to a new AppMeasurementInstallReferrerReceiver instance.
        new AppMeasurementInstallReferrerReceiver().onReceive(context, intent);
    }
}
