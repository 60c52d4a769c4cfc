package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The phone's positions: asked for, sent with the keep-alive answers, stored with a moving alert, drawn as its route. */
public class PosicionesTest extends PruebaConServidor {

    private static int Posiciones_Guardadas() {
        SQLiteDatabase base_de_datos = new Consultas_BD(RuntimeEnvironment.getApplication(), null).getReadableDatabase();
        try (Cursor filas = base_de_datos.rawQuery("SELECT COUNT(*) FROM Posiciones_Alertas_Enviadas WHERE id_alerta = ?", new String[]{String.valueOf(VG.vg_datos_enviar_alerta.alerta.id_alerta)})) {
            filas.moveToFirst();
            return filas.getInt(0);
        } finally {
            base_de_datos.close();
        }
    }

    @Test
    public void se_piden_se_envian_con_la_conexion_se_guardan_con_la_alerta_y_dibujan_su_recorrido() {
        Llegar_a_Datos_del_Cliente("3001234567", R.id.tipos_de_alerta_cB_Alerta_Posicion_Variable);
        Llegar_a_la_Pantalla_Principal();
        Estado_Servidor_Sustituto.Cliente cliente = servidor.Estado().Buscar_Cliente_por_Id(VG.vg_datos_cliente.id_cliente);
        cliente.fecha_fin_servicio_s = ServidorSustituto.Ahora() + 86400;   // paid: a delivered moving alert asks for fixes every 2 s

        // A fix every 25 s. It goes out with the next keep-alive answer, in degrees times 1e7 truncated toward zero.
        assertEquals(25000, FakeLocationServices.solicitud.getInterval());
        telefono.Dar_Posicion(4.60971019, -74.08175019);
        assertTrue(telefono.Esperar(() -> cliente.longitud == -740817501 && cliente.latitud == 46097101, 40));

        // A real follow-me alert to the city's service, from where the phone is.
        ((NavigationView) telefono.Pantalla().findViewById(R.id.main_menu_lateral_nV_Menu_Lateral)).getMenu().performIdentifierAction(R.id.mI_Alerta_de_Seguimiento, 0);
        telefono.Seguir();
        Tocar("3009990001");
        Tocar(R.id.alerta_de_seguimiento_tV_Alerta_Real);
        assertTrue(telefono.Esperar(() -> FakeLocationServices.solicitud.getInterval() == 2000, 20));
        assertEquals(-740817501, servidor.Estado().alertas.get(0).posiciones.get(0).longitud);

        // Its fixes are stored with it once sent; stopping it goes back to a fix every 25 s.
        telefono.Dar_Posicion(4.61, -74.09);
        telefono.Dar_Posicion(4.62, -74.10);
        assertTrue(telefono.Esperar(() -> Posiciones_Guardadas() == 2, 40));
        Tocar(R.id.alerta_de_seguimiento_iV_Detener_Alerta);
        assertEquals(25000, FakeLocationServices.solicitud.getInterval());

        // The sent alert's map (tab 2): from the alert's place along the stored positions.
        telefono.Pantalla().onBackPressed();
        telefono.Seguir();
        Tocar(R.id.main_iV_Alertas_Enviadas);
        Tocar(R.id.item_listado_ldalertas_enviadas_iV_Posicion_Variable);
        assertEquals(MapaActivity.class, Pantalla());
        assertTrue(Texto(R.id.mapa_tV_Texto_Info).startsWith("Enviada en "));
        assertEquals(new LatLng(4.60971019, -74.08175019), ((MarkerOptions) FakeSupportMapFragment.Llamadas("addMarker").get(0)).getPosition());
        assertEquals(2, FakeSupportMapFragment.Llamadas("addPolyline").size());
        assertEquals(new LatLng(4.62, -74.10), ((PolylineOptions) FakeSupportMapFragment.Llamadas("addPolyline").get(1)).getPoints().get(1));
    }
}
