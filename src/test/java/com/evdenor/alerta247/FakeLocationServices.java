package com.evdenor.alerta247;

import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;

/**
 * Stand-in for the phone's fused location provider under Robolectric, where the real client's
 * requestLocationUpdates fails (ApiException 17, LocationServices.API unavailable) and never calls
 * back. It keeps the callback and the request the app registers, for the phone (ArranqueApp) to
 * deliver its fixes to.
 */
@Implements(LocationServices.class)
public class FakeLocationServices {

    static volatile LocationCallback receptor;
    static volatile LocationRequest solicitud;

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[]{FusedLocationProviderClient.class}, (cliente, metodo, argumentos) -> {
                    if (metodo.getName().equals("requestLocationUpdates") && argumentos[1] instanceof LocationCallback) {
                        solicitud = (LocationRequest) argumentos[0];
                        receptor = (LocationCallback) argumentos[1];
                    } else if (metodo.getName().equals("removeLocationUpdates") && argumentos[0] == receptor) {
                        receptor = null;
                    }
                    return metodo.getReturnType() == Task.class ? Tasks.forResult(null) : null;
                });
    }
}
