package com.evdenor.alerta247;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's map renderer under Robolectric, where SupportMapFragment never loads
 * one and never calls onMapReady. The map becomes ready as on the phone, just after the screen
 * asks for it, as a GoogleMap over a renderer that draws nothing and records every call the app
 * makes on it (the camera and icon factories too, which the library sets up when its renderer
 * loads).
 */
@Implements(SupportMapFragment.class)
public class FakeSupportMapFragment {

    /** The calls on the last map made ready, in order: the method's name, then its arguments. */
    static final List<Object[]> llamadas = new ArrayList<>();

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        llamadas.clear();
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) Renderizador(ICameraUpdateFactoryDelegate.class));
        BitmapDescriptorFactory.zza((com.google.android.gms.internal.maps.zzi) Renderizador(com.google.android.gms.internal.maps.zzi.class));
        GoogleMap mapa = new GoogleMap((IGoogleMapDelegate) Renderizador(IGoogleMapDelegate.class));
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(mapa));
    }

    /** The first argument of each call of that method on the map, in order. */
    static List<Object> Llamadas(String metodo) {
        List<Object> argumentos = new ArrayList<>();
        for (Object[] llamada : llamadas) if (llamada[0].equals(metodo)) argumentos.add(llamada.length > 1 ? llamada[1] : null);
        return argumentos;
    }

    /** A renderer object of that kind: records each call and answers with another renderer object or a default value. */
    private static Object Renderizador(Class<?> clase) {
        return Proxy.newProxyInstance(clase.getClassLoader(), new Class<?>[]{clase}, (objeto, metodo, argumentos) -> {
            if (metodo.getDeclaringClass() == Object.class) return metodo.getName().equals("equals") ? objeto == argumentos[0] : metodo.getName().equals("hashCode") ? System.identityHashCode(objeto) : clase.getSimpleName();
            Object[] llamada = new Object[argumentos == null ? 1 : argumentos.length + 1];
            llamada[0] = metodo.getName();
            if (argumentos != null) System.arraycopy(argumentos, 0, llamada, 1, argumentos.length);
            llamadas.add(llamada);
            Class<?> tipo = metodo.getReturnType();
            return tipo.isInterface() ? Renderizador(tipo) : tipo.isPrimitive() && tipo != void.class ? Array.get(Array.newInstance(tipo, 1), 0) : null;
        });
    }
}
