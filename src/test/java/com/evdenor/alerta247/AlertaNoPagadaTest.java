package com.evdenor.alerta247;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A real alert from a client the billing stand-in has not seen pay. */
public class AlertaNoPagadaTest extends PruebaConServidor {

    @Test
    public void una_alerta_real_de_un_cliente_sin_pagar_queda_recibida_y_no_pagada() {
        Llegar_a_Datos_del_Cliente("3001234567");
        assertTrue(telefono.Esperar(() -> VG.vg.conectados_a_servidor, 20));
        Rellenar(R.id.datos_del_cliente_tV_Nombre, "Ana Pérez");
        Rellenar(R.id.datos_del_cliente_tV_Direccion__Vehiculo_Matricula, "Calle 1 # 2-3");

        Intent alerta = new Intent(RuntimeEnvironment.getApplication(), ServicioAlertas247.class);
        alerta.putExtra("id", 311);
        RuntimeEnvironment.getApplication().startForegroundService(alerta);
        assertTrue(telefono.Esperar(() -> !servidor.Estado().alertas.isEmpty(), 20));

        Estado_Servidor_Sustituto.Alerta recibida = servidor.Estado().alertas.get(0);
        assertFalse(recibida.pagada);
        // Stored as sent without payment (-100), so it is never polled for delivery.
        assertTrue(telefono.Esperar(() -> VG.vg_datos_enviar_alerta.alerta.estado_alerta == -100, 20));
    }
}
