/*
 * Keeps a table of server addresses in numeric form. Each round looks up every entry of
 * Constantes._DIRECCIONES_IP_SERVIDOR that begins with a letter and stores the result at the same
 * index of VG.clase_vg.vg_direcciones_IP_servidores_a_usar. Entries starting with any other
 * character are skipped, and a failed lookup leaves the previous value in place. Between rounds
 * the thread sleeps until interrupted. Each interrupt runs a new round, while Interrumpir_y_Salir
 * or a cleared context ends the thread.
 */
package com.evdenor.alerta247;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 *
 * Obtiene la IP de los nombres de dominio de los servidores para usarla en las conexiones
 *
 */
public class ClaseHiloNombredeDominioaIP extends Thread {

    private final WeakReference<Context> referencia_a_contexto;

    private volatile boolean salir_del_hilo;

    ClaseHiloNombredeDominioaIP(Context contexto) {

        referencia_a_contexto = new WeakReference<>(contexto);

        salir_del_hilo = false;

    }

    void Interrumpir_y_Salir() {

        salir_del_hilo = true;
        this.interrupt();

    }

    @Override
    public void run() {

        while (!salir_del_hilo) {

            VG.vg_estadisticas.llamadas_a__nombre_dominio_IP.getAndIncrement();

            Context contexto = referencia_a_contexto.get();

            if (contexto != null) {

                for (byte numero_direccion = 0; numero_direccion < Constantes._DIRECCIONES_IP_SERVIDOR.length; numero_direccion++) {

                    if (Character.isLetter(Constantes._DIRECCIONES_IP_SERVIDOR[numero_direccion].charAt(0))) {

                        try {
                            // getByName blocks on a DNS query; writing to the same index keeps the
                            // resolved table aligned with the name list.
                            VG.clase_vg.vg_direcciones_IP_servidores_a_usar[numero_direccion] = InetAddress.getByName(Constantes._DIRECCIONES_IP_SERVIDOR[numero_direccion]).getHostAddress();
                        } catch (UnknownHostException e) {
                        }

                    }

                }

            } else {

                salir_del_hilo = true;

            }

            // A sleep of Long.MAX_VALUE never expires in practice, so only interrupt() wakes the
            // thread, and the loop then re-checks salir_del_hilo.
            if (!salir_del_hilo) {

                try {

                    //Dormimos hasta que otro hilo nos interrumpa
                    this.sleep(Long.MAX_VALUE);

                } catch (InterruptedException e) {

                }

            } else {

                return;

            }

        }

    }

}
