package com.evdenor.alerta247;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.lang.ref.WeakReference;

/**
 *
 * Hilo que avisa periodicamente al servicio del tiempo que queda hasta el fin de servicio
 *
 */
public class ClaseHiloFinTiempoEnvioAlertas extends Thread {

    /**
     * Held weakly so this thread does not keep the context alive. Once it is collected, the thread
     * stops.
     */
    private final WeakReference<Context> referencia_a_contexto;

    private volatile boolean salir_del_hilo;

    /**
     * Constructor
     *
     * @param contexto: contexto de Android, necesario para poder arrancar el servicio
     */
    ClaseHiloFinTiempoEnvioAlertas(Context contexto) {
        referencia_a_contexto = new WeakReference<>(contexto);
        salir_del_hilo = false;
    }

    /**
     * Interrumpir hilo por otros hilos
     */
    void Interrumpir_y_Salir() {

        //Puede ser llamado tanto desde la propia clase, como desde otros hilos de la aplicacion
        //por lo que se para la propia clase, asi como el hilo de ejecucion
        salir_del_hilo = true;
        this.interrupt();

    }

    /**
     * Metodo con el algoritmo del hilo, se ejecuta hasta que se active la salida del hilo
     */
    @Override
    public void run() {

        long tiempo_hasta_fin_de_servicio;
        long tiempo_de_espera;

        while (!salir_del_hilo) {

            // 0 means no end date, so the service is told 0 and the check repeats every 3 days
            // (259,200,000 ms).
            if (VG.vg_datos_enviar_alerta.fecha_fin_servicio_UTC == 0) {

                tiempo_hasta_fin_de_servicio = 0;

                //Tiempo de espera: 72 horas (3 dias) en milisegundos
                tiempo_de_espera = 3 * 24 * 60 * 60 * 1000;

            } else {

                tiempo_hasta_fin_de_servicio = VG.vg_datos_enviar_alerta.getTiempoHastaFinServicio();

                // With more than 8 days left, sleep until 8 days remain. For example, 10 days left
                // sleeps 2 days. Within the last 8 days, report every 2 days.
                if (tiempo_hasta_fin_de_servicio > 8 * 24 * 60 * 60 * 1000) {

                    //Esperamos hasta 8 dias antes del fin de servicio
                    tiempo_de_espera = Math.max(0, tiempo_hasta_fin_de_servicio - 8 * 24 * 60 * 60 * 1000);

                } else {

                    //Tiempo de espera: 48 horas (2 dias) en milisegundos
                    tiempo_de_espera = 2 * 24 * 60 * 60 * 1000;

                }

            }

            Context contexto = referencia_a_contexto.get();

            if (contexto != null) {

                //Avisamos al servicio del tiempo hasta el fin de servicio
                Intent intent_ServicioAlertas247 = new Intent(contexto, ServicioAlertas247.class);
                // The service reads these extras by key, and "thfds" holds the remaining
                // milliseconds.
                intent_ServicioAlertas247.putExtra("id", 801);
                intent_ServicioAlertas247.putExtra("thfds", tiempo_hasta_fin_de_servicio);

                // From Android 8, a background start must use startForegroundService, and the
                // service must then call startForeground promptly.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                    contexto.startForegroundService(intent_ServicioAlertas247);

                } else {

                    contexto.startService(intent_ServicioAlertas247);

                }

            } else {

                salir_del_hilo = true;

            }

            if (!salir_del_hilo) {

                try {

                    this.sleep(tiempo_de_espera);

                } catch (InterruptedException e) {

                }

            } else {

                return;

            }

        }

    }

}
