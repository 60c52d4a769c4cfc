/*
 * Drives the app on a Robolectric phone against the server stub: another phone asks to alert this
 * one and is accepted, then sends a moving alert that the user accepts on the map, moves once and
 * ends it, and finally its route is opened from the received alerts tab. Every map check reads the
 * calls that FakeSupportMapFragment records, not a drawn map.
 */
package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;

/** A moving alert from another phone (played through the stub), followed on the map, then its route from the received alerts. */
public class AlertaRecibidaEnElMapaTest extends PruebaConServidor {

    /**
     * Position of the most recent marker. With no recorded addMarker call, get(-1) throws, so it
     * is only called once the map has drawn one.
     */
    private static LatLng Ultimo_Marcador() {
        java.util.List<Object> marcadores = FakeSupportMapFragment.Llamadas("addMarker");
        return ((MarkerOptions) marcadores.get(marcadores.size() - 1)).getPosition();
    }

    @Test
    public void se_acepta_se_mueve_con_el_emisor_termina_y_queda_su_recorrido() throws Exception {
        OtroMovil emisor = new OtroMovil("Bogotá", "3005550001");
        servidor.Estado().Buscar_Cliente_por_Id(emisor.id_cliente).fecha_fin_servicio_s = ServidorSustituto.Ahora() + 86400;   // paid: its real alert is relayed
        Llegar_a_Datos_del_Cliente("3001234567");
        Llegar_a_la_Pantalla_Principal();

        // The other phone asks to alert this one; the user accepts it.
        emisor.Pedir_Permiso("Luis Gómez", "Taxi ABC123", "3001234567");
        Tocar(R.id.main_iV_Permisos);
        assertTrue(telefono.Esperar(() -> Se_Ve("Luis Gómez"), 30));
        Tocar("Luis Gómez");
        // Waits up to 40 real seconds for the stub to store the permission as 1. Esperar returns
        // false on timeout, which fails the assert.
        assertTrue(telefono.Esperar(() -> Short.valueOf((short) 1).equals(servidor.Estado().Permiso(VG.vg_datos_cliente.id_cliente, emisor.id_cliente)), 40));

        long fecha_s = ServidorSustituto.Ahora();
        // Coordinates go as longitude then latitude, in ten-millionths of a degree: 46097101
        // becomes 4.6097101 and -740817501 becomes -74.0817501, the LatLng expected below.
        assertEquals(3201, emisor.Enviar_Alerta((short) 6, "Luis Gómez", "Taxi ABC123", fecha_s, -740817501, 46097101, "3001234567"));
        assertTrue(telefono.Esperar(() -> Pantalla() == MapaActivity.class, 30));
        assertEquals("Taxi ABC123", Texto(R.id.mapa_tV_Direccion_Aceptar_Alerta));
        assertTrue(Texto(R.id.mapa_tV_Contador_Fin_Alerta_Aceptar_Alerta).startsWith("Si no la acepta, la alerta se rechazará en "));
        assertEquals(new LatLng(4.6097101, -74.0817501), Ultimo_Marcador());
        Tocar(R.id.mapa_tV_Aceptar_Alerta_Aceptar_Alerta);
        // Accepting the alert brings up the button for stopping help.
        assertEquals(View.VISIBLE, telefono.Pantalla().findViewById(R.id.mapa_tV_Dejar_de_Ayudar_Alerta_Aceptada).getVisibility());

        // The sender moves, then ends its alert.
        emisor.posiciones.add(new int[]{-741000000, 46200000});
        // The new position {-741000000, 46200000} becomes (4.62, -74.1), and the wait holds once
        // the app has added a marker there.
        assertTrue(telefono.Esperar(() -> Ultimo_Marcador().equals(new LatLng(4.62, -74.1)), 40));
        // The alert to end is named by its send time, so the sender ends this same alert.
        emisor.alerta_a_terminar_s = fecha_s;
        assertTrue(telefono.Esperar(() -> telefono.Pantalla().findViewById(R.id.mapa_tV_Fin_Alerta_Alerta_Aceptada).getVisibility() == View.VISIBLE, 40));
        // Once the alert ends, the phone no longer counts itself as receiving one, and the
        // stop-help button is hidden.
        assertFalse(VG.vg_datos_de_alerta_recibida.recibiendo_alerta);
        assertEquals(View.GONE, telefono.Pantalla().findViewById(R.id.mapa_tV_Dejar_de_Ayudar_Alerta_Aceptada).getVisibility());

        // Its map from the received alerts (tab 3): the route along the positions received.
        telefono.Pantalla().onBackPressed();
        // Seguir lets the back press close the map and bring the main screen back before the tab
        // is tapped.
        telefono.Seguir();
        Tocar(R.id.main_iV_Alertas_Recibidas);
        Tocar(R.id.item_listado_alertas_recibidas_iV_Posicion_Variable);
        assertEquals(MapaActivity.class, Pantalla());
        assertTrue(Texto(R.id.mapa_tV_Texto_Info).startsWith("Recibida en "));
        assertEquals("Luis Gómez", Texto(R.id.mapa_tV_Nombre_Info));
        // Exactly one polyline, the route through the positions received.
        assertEquals(1, FakeSupportMapFragment.Llamadas("addPolyline").size());
        assertEquals(new LatLng(4.62, -74.1), Ultimo_Marcador());
    }
}
