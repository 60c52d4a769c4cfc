/*
 * Boots the simulated phone twice, around a setup step. With no client yet, the boot shows
 * LegalActivity and leaves ServicioAlertas247 stopped. Once the client data step has connected to
 * the server, the next boot opens no screen, starts the service and connects again.
 */
package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** When the phone starts: the app opens its start screen until it is set up, then only starts its service. */
public class ArranqueDelTelefonoTest extends PruebaConServidor {

    private static boolean Servicio_en_Marcha() {
        return Comun.Servicio_Activo(RuntimeEnvironment.getApplication(), ServicioAlertas247.class);
    }

    @Test
    public void al_encender_el_telefono_se_abre_el_inicio_sin_configurar_y_solo_arranca_el_servicio_ya_configurada() {
        telefono.Encender();
        assertEquals(LegalActivity.class, Pantalla());
        assertFalse(Servicio_en_Marcha());
        telefono.Apagar();

        Llegar_a_Datos_del_Cliente("3001234567");
        assertTrue(telefono.Esperar(() -> VG.vg.conectados_a_servidor, 20));
        telefono.Apagar();
        // Waiting for the disconnect means the connection checked after the second boot can only
        // have been made by that boot.
        assertTrue(telefono.Esperar(() -> !VG.vg.conectados_a_servidor, 20));

        telefono.Encender();
        assertNull(telefono.Pantalla());
        assertTrue(Servicio_en_Marcha());
        assertTrue(telefono.Esperar(() -> VG.vg.conectados_a_servidor, 20));
    }
}
