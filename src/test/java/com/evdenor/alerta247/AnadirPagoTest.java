package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import javax.imageio.ImageIO;

/**
 * A payment's photo, taken with the phone's camera, goes to the billing stand-in, which keeps it and applies nothing.
 * The payments request (2106) goes only with the phone's MAC: the host needs a network interface
 * with a hardware address (in a bare network namespace, add one: ip link add wlan0 type bridge).
 */
public class AnadirPagoTest extends PruebaConServidor {

    @Test
    public void la_fotografia_del_pago_llega_al_servidor_y_queda_enviada_sin_aplicar() throws Exception {
        Llegar_a_Datos_del_Cliente("3001234567");
        telefono.Abrir(new Intent(RuntimeEnvironment.getApplication(), FormaDePagoActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1);
        // The user reads the payment method for a while: the payments request the screen made on
        // opening is over before the photo is taken (a new one asked while it runs waits for the next).
        assertTrue(telefono.Esperar(() -> telefono.Pantalla().findViewById(R.id.forma_de_pago_cL_Info).getVisibility() == View.VISIBLE, 20));
        telefono.Esperar(() -> false, 3);
        Tocar(R.id.forma_de_pago_tV_Continuar_Info);
        telefono.memoria_escasa = true;
        Tocar(R.id.forma_de_pago_tV_Anadir_Pago);
        assertEquals("Pendiente de enviar", Texto(R.id.item_listado_Pagos_tV_Estado));

        SQLiteDatabase bd = new Consultas_BD(RuntimeEnvironment.getApplication(), null).getReadableDatabase();
        assertTrue(telefono.Esperar(() -> Consultas_BD.Consulta_T_Pagos(bd, 1).estado == Constantes._ESTADO_PAGO__ENVIADO, 30));
        bd.close();
        Estado_Servidor_Sustituto.Pago pago = servidor.Estado().pagos.get(0);
        assertEquals(Constantes._ESTADO_PAGO__ENVIADO, pago.estado);
        // The camera's 400x300 photo, resized by the app to 2000 px on its longer side.
        assertEquals(2000, ImageIO.read(new File(servidor.Estado().carpeta_fotos_de_pagos, pago.fichero_foto)).getWidth());

        // The user reopens the screen by tapping the expired service date.
        Tocar(R.id.forma_de_pago_tV_Fecha_Fin_Servicio);
        assertEquals("Enviado, pendiente de revisión", Texto(R.id.item_listado_Pagos_tV_Estado));
        assertEquals("Servicio expirado", Texto(R.id.forma_de_pago_tV_Fecha_Fin_Servicio));
        assertFalse(VG.vg_datos_enviar_alerta.isPagoActivo());
    }
}
