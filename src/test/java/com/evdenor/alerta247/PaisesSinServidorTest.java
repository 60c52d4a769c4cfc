package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        // Each wait ends after 30 s without the list, while the first request keeps trying.
        for (int vez = 0; vez < 2; vez++) {
            Tocar(R.id.registrar_numero_tV_Pais);
            assertTrue(telefono.Esperar(() -> telefono.Pantalla().findViewById(R.id.registrar_numero_lL_Barra_de_Progreso).getVisibility() != View.VISIBLE, 20));
        }
        assertEquals(Registrar_NumeroActivity.class, Pantalla());
    }
}
