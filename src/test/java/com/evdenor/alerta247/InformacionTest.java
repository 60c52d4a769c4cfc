/*
 * Opens the about screen for a client already at the data screen, checks the version text shown,
 * and checks that Continuar leads to the main screen.
 */
package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class InformacionTest extends PruebaConServidor {

    @Test
    public void acerca_de_muestra_la_version_y_continuar_vuelve_a_la_pantalla_principal() {
        Llegar_a_Datos_del_Cliente("3001234567");
        telefono.Abrir(new Intent(RuntimeEnvironment.getApplication(), InformacionActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1);
        assertEquals("V. 2.4.07", Texto(R.id.informacion_tV_Version));
        Tocar(R.id.informacion_tV_Continuar);
        // Reached even though this screen was opened over the client data screen.
        assertEquals(MainActivity.class, Pantalla());
    }
}
