package com.evdenor.alerta247;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The start of the app on this machine. Robolectric plays the phone, and this class does the
 * phone's part and no more: it starts the launcher activity, then each activity and service the app
 * asks to start (Robolectric only records those intents), with Google Play services present, and
 * prints which screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeGoogleApiAvailability.class)
public class ArranqueApp {

    private final Map<Class<?>, ServiceController<? extends Service>> servicios = new HashMap<>();

    private Activity pantalla;

    /** Starts the launcher activity and follows the app until it asks for nothing more. */
    Activity Arrancar() {
        return Abrir(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
    }

    /** Opens the given activity as the phone would, then follows what the app starts. */
    Activity Abrir(Intent intent) {
        pantalla = Robolectric.buildActivity(Clase(intent).asSubclass(Activity.class), intent).setup().get();
        return Seguir();
    }

    /** Lets the app's timers run and starts each activity and service it asks for, in order. */
    @SuppressWarnings("unchecked")
    Activity Seguir() {
        ShadowApplication aplicacion = shadowOf(RuntimeEnvironment.getApplication());
        for (int paso = 0; paso < 100; paso++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            Intent intent = aplicacion.getNextStartedService();
            if (intent != null) {
                servicios.computeIfAbsent(Clase(intent), clase -> Robolectric.buildService((Class<? extends Service>) clase).create())
                        .withIntent(intent).startCommand(0, paso);
                continue;
            }
            intent = aplicacion.getNextStartedActivity();
            if (intent == null) {
                break;
            }
            pantalla = Robolectric.buildActivity(Clase(intent).asSubclass(Activity.class), intent).setup().get();
        }
        return pantalla;
    }

    private static Class<?> Clase(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void arrancar() {
        System.out.println("Pantalla: " + Arrancar().getClass().getSimpleName());
    }
}
