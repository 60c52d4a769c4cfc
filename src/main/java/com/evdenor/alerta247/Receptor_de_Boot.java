/*
 * Starts the alert service when this receiver gets any broadcast with an action, unless the
 * service is already running. The work runs on an AsyncTask while goAsync keeps the broadcast
 * open. With a loaded and complete configuration it starts ServicioAlertas247; otherwise it opens
 * SplashActivity.
 */
package com.evdenor.alerta247;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

public class Receptor_de_Boot extends BroadcastReceiver
{
    @Override
    public void onReceive(Context contexto, Intent intent_recibido) {
        // goAsync lets onReceive return while the background task works. The pending result must
        // be finished afterwards, or the broadcast stays held until the system gives up on it.
        final PendingResult pendingResult = goAsync();

        AsyncTask<Integer, Integer, Integer> asyncTask = new AsyncTask<Integer, Integer, Integer>() {
            @Override
            protected Integer doInBackground(Integer... params) {
                String accion = intent_recibido.getAction();

                // Only a null action is filtered out; the action value itself is never compared.
                if (accion != null) {
                    if (!Comun.Servicio_Activo(contexto, ServicioAlertas247.class)) {
                        // Cargar_Configuracion fills VG before the field checks read it, and &&
                        // stops at a -1 load. All four phone and client fields must be non-empty
                        // for the service to start directly.
                        if ((Configuracion.Cargar_Configuracion(contexto) != -1) && (!VG.vg_datos_movil.numero_de_movil.numero_nacional.isEmpty()) && (!VG.vg_datos_movil.numero_de_movil.numero_completo.isEmpty()) && (!VG.vg_datos_cliente.pais.isEmpty()) && (!VG.vg_datos_cliente.ciudad_con_servicio_profesional.isEmpty())) {
                            Intent intent_ServicioAlertas247 = new Intent(contexto, ServicioAlertas247.class);
                            intent_ServicioAlertas247.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                            intent_ServicioAlertas247.putExtra("id", Constantes._TIPO_DATOS_A_SERVICIO__INICIO_DE_SERVICIO);

                            // Desde android 8 incluido (26) en adelante, se debe añadir un .startForegroundService para que lance el servicio que lleva el startForeground del servicio
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                contexto.startForegroundService(intent_ServicioAlertas247);
                            } else {
                                contexto.startService(intent_ServicioAlertas247);
                            }
                        }
                        else
                        {
                            // Si la configuración no está completa, abrimos una ventana de la App para que arranque el ServicioAlertas247
                            Intent intent_SplashActivity = new Intent(contexto, SplashActivity.class);
                            intent_SplashActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                            contexto.startActivity(intent_SplashActivity);
                        }
                    }
                }

                // Reached on every path, including a null action or a service already running, so
                // the broadcast always completes.
                pendingResult.finish();
                return 0;
                }
        };

        asyncTask.execute();

    }

}
