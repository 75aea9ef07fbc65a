package de.calbezo.core.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.measurement.a_2;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Each broadcast is passed on to a new a_2 instance.
        new a_2().onReceive(context, intent);
    }
}
