package com.evdenor.alerta247;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The registration screen asks for the countries while the server cannot be reached. */
public class PaisesSinServidorTest extends PruebaConServidor {

    @Test
    public void la_espera_de_los_paises_acaba_tambien_al_volver_a_pedirlos() {
        servidor.Detener();
        VG.vg_datos_cliente.condiciones_aceptadas = true;
        VG.vg_datos_cliente.tipo_alerta_a_enviar = 1;
        telefono.Abrir(new Intent(RuntimeEnvironment.getApplication(), Registrar_NumeroActivity.class), -1);
        // Each wait ends after 30 s without the list, while the first request keeps trying. After a
        // few real seconds of failed addresses that request calls the service, which, with no number
        // registered yet, opens the splash and a new registration screen: the taps stay on this one.
        Activity registro = telefono.Pantalla();
        for (int vez = 0; vez < 2; vez++) {
            assertTrue(registro.findViewById(R.id.registrar_numero_tV_Pais).performClick());
            assertTrue(telefono.Esperar(() -> registro.findViewById(R.id.registrar_numero_lL_Barra_de_Progreso).getVisibility() != View.VISIBLE, 20));
        }
        assertNotEquals(EntradaDeDatosActivity.class, Pantalla());
    }
}
