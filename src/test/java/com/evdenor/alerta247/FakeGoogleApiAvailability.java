package com.evdenor.alerta247;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the phone's Google Play services under Robolectric: reports them present.
 * (Robolectric's own play-services shadows do not work with Robolectric 4.18.1.)
 */
@Implements(GoogleApiAvailability.class)
public class FakeGoogleApiAvailability {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) { return ConnectionResult.SUCCESS; }

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) { return ConnectionResult.SUCCESS; }
}
