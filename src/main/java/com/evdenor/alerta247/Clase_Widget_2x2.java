/*
 * Draws the larger widget. It has the same alert button as the 2x1 widget, plus a line that counts
 * the phones available to receive alerts, read from VG fields when the widget is drawn. The count
 * is shown as connected/total, and its colour shows whether alerts can reach anyone. The widget
 * changes only when Actualizar_Widget runs again: onUpdate calls it for each listed instance, and
 * its static signature also lets it be called directly with just a context.
 */
package com.evdenor.alerta247;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import java.util.Locale;

public class Clase_Widget_2x2 extends AppWidgetProvider {

    static void Actualizar_Widget(Context contexto, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews vista_remota = new RemoteViews(contexto.getPackageName(), R.layout.layout_widget_2x2);

        vista_remota.setTextViewText(R.id.widget_2x2_tV_Titulo, contexto.getString(R.string.texto_nombre_aplicacion));

        // This is the same intent, request code and extra as the 2x1 widget, so both widgets
        // resolve to one pending intent.
        Intent intent_ServicioAlertas247 = new Intent(contexto, ServicioAlertas247.class);
        intent_ServicioAlertas247.putExtra("id", Constantes._TIPO_DATOS_A_SERVICIO__PULSACION_BOTON_ALERTA_EN_WIDGET);
        PendingIntent pendingIntent;
        // A foreground start is needed from O on, because a background start of an ordinary
        // service is refused there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Al pulsar el botón se envía la alerta desde el servicio en foreground
            pendingIntent = PendingIntent.getForegroundService(contexto, 0, intent_ServicioAlertas247, 0);
        } else {
            pendingIntent = PendingIntent.getService(contexto, 0, intent_ServicioAlertas247, 0);
        }
        vista_remota.setOnClickPendingIntent(R.id.widget_2x2_b_Alerta, pendingIntent);
        vista_remota.setImageViewResource(R.id.widget_2x2_b_Alerta, R.drawable.boton_enviar_alerta);

        // The count stays 0 whenever the server connection flag is false, so a count from an
        // earlier connection is never shown.
        short conectados = 0;
        if (VG.vg.conectados_a_servidor) {
            conectados = VG.vg_datos_cliente.numero_de_moviles_conectados_a_los_que_enviar_alertas;
        }

        // Red is used when either condition fails. For example, 3 phones connected with payment
        // inactive still shows red.
        if (conectados == 0 || !VG.vg_datos_enviar_alerta.isPagoActivo()) {
            // Si no hay móviles conectados o el pago no está activo ponemos el texto en rojo
            vista_remota.setTextColor(R.id.widget_2x2_tV_Moviles_Conectados, ContextCompat.getColor(contexto, R.color.rojo));
        } else {
            // Si hay móviles conectados y el pago está activo ponemos el texto en color normal
            vista_remota.setTextColor(R.id.widget_2x2_tV_Moviles_Conectados, ContextCompat.getColor(contexto, R.color.color_texto));
        }
        // %02d pads each number to two digits, so 3 connected out of 5 gives "03/05", and with no
        // server connection it gives "00/05". Values of 100 or more print in full, which widens
        // the text. Locale.getDefault() decides which digit characters are used.
        String cadena_moviles_conectados = contexto.getString(R.string.Texto_celulares_disponibles_para_recibir_sus_alertas_corto) + " " + String.format(Locale.getDefault(), "%02d/%02d", conectados, VG.vg_datos_cliente.numero_de_moviles);
        vista_remota.setTextViewText(R.id.widget_2x2_tV_Moviles_Conectados, cadena_moviles_conectados);

        appWidgetManager.updateAppWidget(appWidgetId, vista_remota);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Actualizar_Widget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }
}
