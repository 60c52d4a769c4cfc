/*
 * Robolectric tests of how the app starts. A fresh start must land on LegalActivity. A splash
 * screen left for the home screen must not close itself while away, and must lead to LegalActivity
 * once the user returns.
 */
package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeGoogleApiAvailability.class)
public class ArranqueAppTest {

    @Test
    public void una_instalacion_nueva_llega_a_las_condiciones_legales() {
        assertEquals(LegalActivity.class, new ArranqueApp().Arrancar().getClass());
    }

    @Test
    public void quien_deja_la_presentacion_antes_de_tiempo_entra_en_la_app_al_volver() {
        ArranqueApp telefono = new ArranqueApp();
        telefono.Abrir(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class), -1);
        telefono.Salir_al_Inicio();
        // Runs ten seconds of main-looper work while away, so any delayed step the splash posted
        // has had time to fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(telefono.Pantalla().isFinishing());
        telefono.Volver_a_la_App();
        assertEquals(LegalActivity.class, telefono.Seguir().getClass());
    }
}
