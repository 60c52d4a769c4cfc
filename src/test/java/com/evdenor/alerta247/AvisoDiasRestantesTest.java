/*
 * Takes a fresh client to the client data step and expects notification 99 with the no-time-left
 * title, on a channel the phone does not block; firing its content intent must bring up
 * FormaDePagoActivity.
 */
package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The notice of the days left to send real alerts, for a client with no end date. */
public class AvisoDiasRestantesTest extends PruebaConServidor {

    @Test
    public void sin_fecha_de_fin_avisa_que_no_queda_tiempo_y_al_tocar_el_aviso_abre_la_forma_de_pago() throws Exception {
        Llegar_a_Datos_del_Cliente("3001234567");
        NotificationManager gestor = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls instead of reading once, because the app posts the notice itself after the client
        // data step.
        assertTrue(telefono.Esperar(() -> shadowOf(gestor).getNotification(99) != null, 20));
        Notification aviso = shadowOf(gestor).getNotification(99);
        assertEquals("No le queda tiempo de envío de alertas reales.", shadowOf(aviso).getContentTitle());
        // The phone shows it: its channel is not blocked.
        assertNotEquals(NotificationManager.IMPORTANCE_NONE, gestor.getNotificationChannel(aviso.getChannelId()).getImportance());

        // Sending the content intent does what a tap on the notice does; Seguir then lets the app
        // act on it before the screen is read.
        aviso.contentIntent.send();
        telefono.Seguir();
        assertEquals(FormaDePagoActivity.class, Pantalla());
    }
}
