/*
 * Builds the small home-screen widget, which has a title and one button, and binds that button to
 * a pending start of ServicioAlertas247 with the widget-press code in its "id" extra. onUpdate
 * redraws each widget instance the system passes in, while the enable and disable callbacks do
 * nothing.
 */
package com.evdenor.alerta247;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

/*
Este widget 2x1 es para poder enviar alertas. Hay un 2x2 que además muestra los móviles conectados
 */
public class Clase_Widget_2x1 extends AppWidgetProvider {

    static void Actualizar_Widget(Context contexto, AppWidgetManager appWidgetManager, int appWidgetId) {
        // A new RemoteViews is built on each call and sent whole, so nothing from an earlier
        // update carries over.
        RemoteViews vista_remota = new RemoteViews(contexto.getPackageName(), R.layout.layout_widget_2x1);

        vista_remota.setTextViewText(R.id.widget_2x1_tV_Titulo, contexto.getString(R.string.texto_nombre_aplicacion));

        // Extras do not count when the system matches pending intents, so every widget instance
        // shares one pending intent for request code 0.
        Intent intent_ServicioAlertas247 = new Intent(contexto, ServicioAlertas247.class);
        intent_ServicioAlertas247.putExtra("id", Constantes._TIPO_DATOS_A_SERVICIO__PULSACION_BOTON_ALERTA_EN_WIDGET);
        PendingIntent pendingIntent;
        // From Android O on, the press goes through getForegroundService, because the system
        // refuses ordinary service starts from the background there; older versions use
        // getService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Al pulsar el botón se envía la alerta desde el servicio en foreground
            pendingIntent = PendingIntent.getForegroundService(contexto, 0, intent_ServicioAlertas247, 0);
        } else {
            pendingIntent = PendingIntent.getService(contexto, 0, intent_ServicioAlertas247, 0);
        }
        vista_remota.setOnClickPendingIntent(R.id.widget_2x1_b_Alerta, pendingIntent);
        vista_remota.setImageViewResource(R.id.widget_2x1_b_Alerta, R.drawable.boton_enviar_alerta);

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
