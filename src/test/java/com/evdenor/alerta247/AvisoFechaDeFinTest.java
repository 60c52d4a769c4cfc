package com.evdenor.alerta247;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * When the notice of the days left is due, following the end date the server sends with the payments.
 * The payments request (2106) goes only with the phone's MAC: the host needs a network interface
 * with a hardware address (in a bare network namespace, add one: ip link add wlan0 type bridge).
 */
public class AvisoFechaDeFinTest extends PruebaConServidor {

    @Test
    public void con_ocho_dias_avisa_de_los_dias_que_quedan() throws Exception {
        Llegar_a_Datos_del_Cliente("3001234567");
        // A client with eight days left; the payment screen's first payments
        // request brings the date.
        servidor.Estado().Buscar_Cliente_por_Numero("3001234567").fecha_fin_servicio_s = System.currentTimeMillis() / 1000 + 8 * 86400 + 10;
        telefono.Abrir(new Intent(RuntimeEnvironment.getApplication(), FormaDePagoActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1);
        assertTrue(Aviso(), telefono.Esperar(() -> Aviso().equals("Le quedan 8 días para enviar alertas reales."), 20));

        // Back on the previous screen, the notice opens the payment screen, which shows the end date.
        telefono.Pantalla().onBackPressed();
        telefono.Seguir();
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(99).contentIntent.send();
        telefono.Seguir();
        assertTrue(Texto(R.id.forma_de_pago_tV_Fecha_Fin_Servicio), Texto(R.id.forma_de_pago_tV_Fecha_Fin_Servicio).startsWith("servicio hasta "));
    }

    /** The title of the days-left notice shown, or "". */
    static String Aviso() {
        NotificationManager gestor = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification aviso = shadowOf(gestor).getNotification(99);
        return aviso == null ? "" : String.valueOf(shadowOf(aviso).getContentTitle());
    }
}
