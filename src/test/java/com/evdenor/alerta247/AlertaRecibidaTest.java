package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

/** Another phone (played through the stub) asks to alert this one, is accepted, and sends a fixed-place alert: panel, sound, vibration, list. */
public class AlertaRecibidaTest extends PruebaConServidor {

    /** The phone's notice with that text, null when there is none. */
    private static Notification Aviso(String texto) {
        NotificationManager gestor = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(gestor).getAllNotifications().stream().filter(aviso -> texto.equals(shadowOf(aviso).getContentText())).findFirst().orElse(null);
    }

    @Test
    public void se_avisa_del_permiso_se_acepta_la_alerta_suena_se_silencia_y_se_elimina() throws Exception {
        OtroMovil emisor = new OtroMovil("Bogotá", "3005550001");
        servidor.Estado().Buscar_Cliente_por_Id(emisor.id_cliente).fecha_fin_servicio_s = ServidorSustituto.Ahora() + 86400;   // paid: its real alert is relayed
        Llegar_a_la_Pantalla_Principal("3001234567");

        // The other phone asks while the user is on the schedules screen: the phone shows a notice, which opens the main screen.
        Tocar(R.id.main_iV_Horarios);
        emisor.Pedir_Permiso("Luis Gómez", "Calle 9 # 8-7", "3001234567");
        assertTrue(telefono.Esperar(() -> Aviso("Hay nuevos permisos pendientes de aceptar") != null, 60));
        Aviso("Hay nuevos permisos pendientes de aceptar").contentIntent.send();
        telefono.Seguir();
        assertEquals(MainActivity.class, Pantalla());
        Tocar(R.id.main_iV_Permisos);
        assertTrue(telefono.Esperar(() -> Se_Ve("Luis Gómez"), 10));
        Tocar("Luis Gómez");
        assertTrue(telefono.Esperar(() -> Short.valueOf((short) 1).equals(servidor.Estado().Permiso(VG.vg_datos_cliente.id_cliente, emisor.id_cliente)), 40));

        // Its real fixed-place alert (type 1): stored, shown on the panel, with sound and vibration.
        long enviada_s = ServidorSustituto.Ahora();
        assertEquals(3201, emisor.Enviar_Alerta((short) 1, "Luis Gómez", "Calle 9 # 8-7", enviada_s, -740817501, 46097101, "3001234567"));
        assertTrue(telefono.Esperar(() -> "Luis Gómez".equals(Texto(R.id.FragmentoPanelAlerta_tV_Nombre)), 60));
        assertEquals(0, ((TabLayout) telefono.Pantalla().findViewById(R.id.main_tabs)).getSelectedTabPosition());
        assertEquals("Calle 9 # 8-7", Texto(R.id.FragmentoPanelAlerta_tV_Direccion));
        assertEquals("1,Luis Gómez,99", OtroTelefono.Filas("SELECT tipo_de_alerta,nombre,estado FROM Alertas_Recibidas"));
        Vibrator vibrador = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(telefono.Esperar(() -> !telefono.sonidos.isEmpty() && shadowOf(vibrador).getMilliseconds() == 5000, 10));
        ShadowMediaPlayer sonido = shadowOf(telefono.sonidos.get(0));
        assertEquals(R.raw.alerta, sonido.getSourceResId());
        assertTrue(sonido.getState() == ShadowMediaPlayer.State.STARTED || sonido.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
        assertFalse(shadowOf(vibrador).isCancelled());

        // The user silences it: the service stops the vibration and the sound, and the button goes.
        Tocar(R.id.FragmentoPanelAlerta_b_Silenciar_Alerta);
        assertTrue(shadowOf(vibrador).isCancelled());
        assertEquals(ShadowMediaPlayer.State.END, sonido.getState());
        assertEquals(View.INVISIBLE, telefono.Pantalla().findViewById(R.id.FragmentoPanelAlerta_b_Silenciar_Alerta).getVisibility());

        // The received alerts list it; the user deletes them from the menu.
        Tocar(R.id.main_iV_Alertas_Recibidas);
        assertEquals(Collections.singletonList("Luis Gómez"), Filas(R.id.fragmento_alertas_recibidas_rV, R.id.item_listado_alertas_recibidas_tV_Nombre));
        // At the time of the sender's clock.
        DateFormat hora_de_bogota = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);
        hora_de_bogota.setTimeZone(TimeZone.getTimeZone("GMT-05:00"));
        assertEquals(Collections.singletonList(hora_de_bogota.format(new Date(enviada_s * 1000))), Filas(R.id.fragmento_alertas_recibidas_rV, R.id.item_listado_alertas_recibidas_tV_Fecha_Hora));
        Elegir_en_el_Menu(R.string.menu_eliminar_alertas_recibidas);
        Responder(true);
        assertEquals(Collections.emptyList(), Filas(R.id.fragmento_alertas_recibidas_rV, R.id.item_listado_alertas_recibidas_tV_Nombre));
        assertEquals("No ha recibido alertas", Texto(R.id.fragmento_alertas_recibidas_tV_Titulo));
        assertEquals("0", OtroTelefono.Filas("SELECT COUNT(*) FROM Alertas_Recibidas"));
    }
}
