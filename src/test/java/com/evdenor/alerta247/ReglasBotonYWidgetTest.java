/*
 * Tests three rules without the stub, through the static state in VG.
 * Comun.Generar_Alerta_Si_Pulsaciones_Son_Correctas is tried with press counts 0 to 3, with the
 * main looper's clock moved between presses. ArranqueApp.Anunciar_Enlace_Bluetooth is tried with
 * the chosen button, another device and a bare ACL broadcast. The last rule is the 2x2 widget's
 * connected-phones line, before and after the connection flag is set.
 */
package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The rules beneath the button and the widgets: press counting, which device's links count, and the 2x2 widget's line. */
@RunWith(RobolectricTestRunner.class)
public class ReglasBotonYWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A press after the given milliseconds of the phone's time. */
    private static boolean Pulsar(long tras_milisegundos) {
        // idleFor moves Robolectric's clock forward by exactly that many milliseconds before the
        // press, so the gaps between presses are exact.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(tras_milisegundos));
        return Comun.Generar_Alerta_Si_Pulsaciones_Son_Correctas();
    }

    @Test
    public void las_pulsaciones_alertan_solo_si_llegan_todas_dentro_de_su_ventana() {
        VG.vg_datos_bluetooth.setNumeroDePulsaciones((byte) 1);
        // With a count of one, every press alerts, even two at the same instant.
        assertTrue(Pulsar(10_000));
        assertTrue(Pulsar(0));

        // Two presses: a window of 1000 ms from the first.
        VG.vg_datos_bluetooth.setNumeroDePulsaciones((byte) 2);
        // Each round starts with a 10 s gap so no earlier press falls in its window. 999 ms after
        // the first press is inside the 1000 ms window.
        assertFalse(Pulsar(10_000));
        assertTrue(Pulsar(999));
        assertFalse(Pulsar(10_000));
        assertFalse(Pulsar(1000));  // too late: it opens a new window
        // 500 ms after the late press, which opened its own window, the pair completes.
        assertTrue(Pulsar(500));

        // Three presses: 1500 ms.
        VG.vg_datos_bluetooth.setNumeroDePulsaciones((byte) 3);
        assertFalse(Pulsar(10_000));
        assertFalse(Pulsar(600));
        // Presses at 0, 600 and 1200 ms fall inside 1500 ms.
        assertTrue(Pulsar(600));
        assertFalse(Pulsar(10_000));
        assertFalse(Pulsar(700));
        // Presses at 0, 700 and 1500 ms: the third, exactly at the window's end, is too late, as
        // 1000 ms was for two.
        assertFalse(Pulsar(800));

        // No count: no press ever alerts.
        VG.vg_datos_bluetooth.setNumeroDePulsaciones((byte) 0);
        // With a count of zero, no press alerts, whatever the gap.
        assertFalse(Pulsar(10_000));
        assertFalse(Pulsar(0));
    }

    @Test
    public void solo_cuentan_los_enlaces_del_boton_elegido() {
        // The button is given as its name with the address in brackets; the two devices below are
        // built from that address and from another one.
        VG.vg_datos_bluetooth.setNombre_y_MAC("BotonSOS(FF:FF:10:20:30:40)");
        BluetoothDevice boton = ArranqueApp.Adaptador_Bluetooth().getRemoteDevice("FF:FF:10:20:30:40");
        BluetoothDevice otro = ArranqueApp.Adaptador_Bluetooth().getRemoteDevice("11:22:33:44:55:66");

        // The link coming up: another device's, or an announcement without its device, starts nothing; the button's asks the service to connect it.
        ArranqueApp.Anunciar_Enlace_Bluetooth(otro, true);
        // The broadcast carries no device extra and, like the other device's link, must start no
        // service.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        ArranqueApp.Anunciar_Enlace_Bluetooth(boton, true);
        shadowOf(Looper.getMainLooper()).idle();
        // The service start asked for the button carries id 401 in its intent.
        assertEquals(401, shadowOf(app).getNextStartedService().getIntExtra("id", 0));

        // The link going down: only the button's marks it disconnected, and asks the main screen, when showing, to redraw.
        VG.vg_datos_bluetooth.setBotonBluetoothConectado(true);
        VG.vg_actividades.MainActivity_activa = true;
        ArranqueApp.Anunciar_Enlace_Bluetooth(otro, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(VG.vg_datos_bluetooth.isBotonBluetoothConectado());
        assertNull(shadowOf(app).getNextStartedActivity());
        ArranqueApp.Anunciar_Enlace_Bluetooth(boton, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(VG.vg_datos_bluetooth.isBotonBluetoothConectado());
        Intent redibujar = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), redibujar.getComponent().getClassName());
        // The redraw reaches MainActivity as an activity start with tipo 1001; MainActivity_activa
        // is set above so that it is sent.
        assertEquals(1001, redibujar.getIntExtra("tipo", 0));
    }

    @Test
    public void el_widget_2x2_cuenta_los_moviles_solo_con_conexion_y_en_rojo_sin_pago() {
        // Three phones in all, two of them connected to send alerts to.
        VG.vg_datos_cliente.numero_de_moviles = 3;
        VG.vg_datos_cliente.numero_de_moviles_conectados_a_los_que_enviar_alertas = 2;
        int id_widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(Clase_Widget_2x2.class, R.layout.layout_widget_2x2);
        TextView moviles = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id_widget).findViewById(R.id.widget_2x2_tV_Moviles_Conectados);
        // While not connected to the server the line shows 00/03, zero-padded, even with two
        // phones counted, and in red.
        assertTrue(moviles.getText().toString().endsWith(" 00/03"));
        assertEquals(ContextCompat.getColor(app, R.color.rojo), moviles.getCurrentTextColor());

        VG.vg.conectados_a_servidor = true;
        // The widget redraws only through this call, so the view is fetched again afterwards.
        Clase_Widget_2x2.Actualizar_Widget(app, AppWidgetManager.getInstance(app), id_widget);
        moviles = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id_widget).findViewById(R.id.widget_2x2_tV_Moviles_Conectados);
        // Once connected, the same counts read 02/03, and the text stays red because nothing about
        // payment changed.
        assertTrue(moviles.getText().toString().endsWith(" 02/03"));
        assertEquals(ContextCompat.getColor(app, R.color.rojo), moviles.getCurrentTextColor());
    }
}
