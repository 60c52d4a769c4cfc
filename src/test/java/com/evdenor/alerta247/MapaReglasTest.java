/*
 * Drives the map screen under Robolectric with a fake map fragment. It checks how long a received
 * alert waits for an answer, depending on its type, and which termination reason each way out of
 * the screen queues in VG. Each scenario writes the shared VG statics for a received alert, builds
 * and sets up the activity, then moves the main looper's clock forward with Pasar. Motivo then
 * reads back the queued reason. Because VG is static, every scenario overwrites it before
 * building, and the previous activity is closed with Cerrar before the next one is built into the
 * same field.
 */
package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The map screen's rules for a received alert: how long it waits for an answer, and the reason each way out reports. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeSupportMapFragment.class)
public class MapaReglasTest {

    /**
     * The activity under test, replaced by each build; Cerrar and the After hook both tear down
     * whatever it holds last.
     */
    private ActivityController<MapaActivity> mapa;

    /** A received alert of that type from client 7 at (4.6, -74.08), shown on the map as the service shows it. */
    private MapaActivity Mostrar_Alerta(int tipo) {
        // Every field but the type is fixed, so scenarios differ only in the type they pass.
        VG.vg_datos_de_alerta_recibida.alerta_recibida = new Tipos.clase_alertas_recibidas(3, 7, (short) tipo, "Ana", "Taxi 123", 1_700_000_000_000L, 0, 99);
        VG.vg_datos_de_alerta_recibida.ultima_posicion_recibida = new VG.clase_posicion_completa(1, 1_700_000_000_000L, new LatLng(4.6, -74.08));
        VG.vg_datos_de_alerta_recibida.recibiendo_alerta = true;
        // Clears any termination queued by an earlier scenario, so Motivo starts at 0.
        VG.vg_datos_enviar_alerta.enviar_terminar_alerta_que_se_esta_recibiendo = false;
        mapa = Robolectric.buildActivity(MapaActivity.class, new Intent().putExtra("origen", 1).putExtra("tipo", 1)).setup();
        // After these 1.5 s the countdown label has already dropped, e.g. from 60 to 58 for type
        // 6.
        Pasar(Duration.ofMillis(1500));
        return mapa.get();
    }

    private static void Pasar(Duration tiempo) {
        // idleFor runs every task posted within that span and advances Robolectric's clock, so
        // minute-long countdowns finish at once.
        shadowOf(Looper.getMainLooper()).idleFor(tiempo);
    }

    private static String Texto(MapaActivity pantalla, int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }

    /** The termination queued for the server, as its reason; 0 if none. */
    private static int Motivo() {
        // The reason counts only while the send flag is set, so a reason left over with the flag
        // cleared reads as 0.
        return VG.vg_datos_enviar_alerta.enviar_terminar_alerta_que_se_esta_recibiendo ? VG.vg_datos_enviar_alerta.alerta_a_terminar__motivo : 0;
    }

    @After
    public void Cerrar() {
        // The guard lets a test call Cerrar mid-way; the After call then does nothing for an
        // activity already destroyed.
        if (!mapa.get().isDestroyed()) mapa.pause().stop().destroy();
    }

    @Test
    public void la_cuenta_atras_depende_del_tipo_y_al_acabar_rechaza_la_alerta_por_tiempo() {
        // Real moving alert: 60 s to accept, the sender's position marked on the map.
        MapaActivity pantalla = Mostrar_Alerta(6);
        // Type 6 gets 60 s; 1.5 s have already passed in Mostrar_Alerta, so the label reads 58.
        assertEquals("Si no la acepta, la alerta se rechazará en 58 segundos", Texto(pantalla, R.id.mapa_tV_Contador_Fin_Alerta_Aceptar_Alerta));
        assertEquals(View.VISIBLE, pantalla.findViewById(R.id.mapa_tV_Aceptar_Alerta_Aceptar_Alerta).getVisibility());
        // The fake fragment records its calls; the first marker added is the sender's position.
        assertEquals(new LatLng(4.6, -74.08), ((MarkerOptions) FakeSupportMapFragment.Llamadas("addMarker").get(0)).getPosition());
        // 1.5 + 57 = 58.5 s elapsed, still under 60, so the screen stays open; 2 s more gives 60.5
        // s and it finishes.
        Pasar(Duration.ofSeconds(57));
        assertFalse(pantalla.isFinishing());
        Pasar(Duration.ofSeconds(2));
        assertTrue(pantalla.isFinishing());
        // Running out of time queues reason 3.
        assertEquals(3, Motivo());
        assertFalse(VG.vg_datos_de_alerta_recibida.recibiendo_alerta);
        Cerrar();

        // Test alert: 30 s, and it cannot be accepted.
        pantalla = Mostrar_Alerta(66);
        // Type 66 gets 30 s, and 30 − 1.5 leaves a label of 28.
        assertEquals("Alerta de prueba: se rechazará en 28 segundos si no la acepta", Texto(pantalla, R.id.mapa_tV_Contador_Fin_Alerta_Aceptar_Alerta));
        assertEquals(View.INVISIBLE, pantalla.findViewById(R.id.mapa_tV_Aceptar_Alerta_Aceptar_Alerta).getVisibility());
        // 1.5 + 29 = 30.5 s, past the 30 s limit.
        Pasar(Duration.ofSeconds(29));
        assertTrue(pantalla.isFinishing());
        assertEquals(3, Motivo());
        Cerrar();

        // Any other type has no time to answer: rejected at once.
        assertTrue(Mostrar_Alerta(1).isFinishing());
        // A type with no answer time finishes during setup with the same reason as a timeout.
        assertEquals(3, Motivo());
    }

    @Test
    public void cada_salida_del_mapa_da_su_motivo_al_servidor() {
        // Rejecting queues reason 1, and going back queues reason 2.
        Mostrar_Alerta(5).findViewById(R.id.mapa_tV_Rechazar_Alerta_Aceptar_Alerta).performClick();
        assertEquals(1, Motivo());
        Cerrar();

        Mostrar_Alerta(5).onBackPressed();
        assertEquals(2, Motivo());
        Cerrar();

        // Accepted, then "dejar de ayudar", confirmed: 2. The countdown no longer runs.
        MapaActivity pantalla = Mostrar_Alerta(5);
        pantalla.findViewById(R.id.mapa_tV_Aceptar_Alerta_Aceptar_Alerta).performClick();
        assertEquals(View.VISIBLE, pantalla.findViewById(R.id.mapa_cL_Alerta_Aceptada).getVisibility());
        // 90 s is well past type 5's countdown, yet the screen stays open, because accepting
        // stopped it.
        Pasar(Duration.ofSeconds(90));
        assertFalse(pantalla.isFinishing());
        pantalla.findViewById(R.id.mapa_tV_Dejar_de_Ayudar_Alerta_Aceptada).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A zero-length idle runs the tasks the dialog's positive button posted.
        Pasar(Duration.ZERO);
        assertTrue(pantalla.isFinishing());
        assertEquals(2, Motivo());

        // A termination not yet sent keeps its first reason.
        Cerrar();
        pantalla = Mostrar_Alerta(5);
        // A termination already pending with reason 3 is not overwritten by the rejection's reason
        // 1.
        VG.vg_datos_enviar_alerta.enviar_terminar_alerta_que_se_esta_recibiendo = true;
        VG.vg_datos_enviar_alerta.alerta_a_terminar__motivo = 3;
        pantalla.findViewById(R.id.mapa_tV_Rechazar_Alerta_Aceptar_Alerta).performClick();
        assertEquals(3, Motivo());
        Cerrar();

        // Once the alert is over, "dejar de ayudar" only hides itself.
        pantalla = Mostrar_Alerta(5);
        pantalla.findViewById(R.id.mapa_tV_Aceptar_Alerta_Aceptar_Alerta).performClick();
        // The alert ends after it was accepted, before the tap.
        VG.vg_datos_de_alerta_recibida.recibiendo_alerta = false;
        pantalla.findViewById(R.id.mapa_tV_Dejar_de_Ayudar_Alerta_Aceptada).performClick();
        assertEquals(View.GONE, pantalla.findViewById(R.id.mapa_tV_Dejar_de_Ayudar_Alerta_Aceptada).getVisibility());
        assertFalse(pantalla.isFinishing());
        Cerrar();

        // A stored alert's map reports nothing when left.
        VG.vg_datos_enviar_alerta.enviar_terminar_alerta_que_se_esta_recibiendo = false;
        // Origin 3 with an alert id opens a stored alert, not a received one; the flag cleared
        // above must stay clear after going back.
        mapa = Robolectric.buildActivity(MapaActivity.class, new Intent().putExtra("origen", 3).putExtra("tipo", 5).putExtra("id_alerta", 1)).setup();
        mapa.get().onBackPressed();
        assertTrue(mapa.get().isFinishing());
        assertEquals(0, Motivo());
    }

    @Test
    public void una_posicion_nueva_que_llega_antes_que_el_mapa_se_marca_cuando_este_esta_listo() {
        Mostrar_Alerta(6);
        Cerrar();
        // A new position with a later time and id 2 is set before the next map exists.
        VG.vg_datos_de_alerta_recibida.ultima_posicion_recibida = new VG.clase_posicion_completa(2, 1_700_000_002_000L, new LatLng(4.61, -74.07));
        mapa = Robolectric.buildActivity(MapaActivity.class, new Intent().putExtra("origen", 1).putExtra("tipo", 2)).setup();
        Pasar(Duration.ofSeconds(1));
        assertEquals(new LatLng(4.61, -74.07), ((MarkerOptions) FakeSupportMapFragment.Llamadas("addMarker").get(0)).getPosition());
    }
}
