package com.evdenor.alerta247;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;

import java.lang.ref.WeakReference;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Thread that rebuilds the weekly schedule, publishes whether now falls inside it, notifies the UI
 * and sleeps until the next change.
 */
public class ClaseHiloEstamosDentrodelHorariodeRecepcion extends Thread {

    private final WeakReference<Context> referencia_a_contexto;

    private volatile boolean salir_del_hilo;

    ClaseHiloEstamosDentrodelHorariodeRecepcion(Context contexto) {

        referencia_a_contexto = new WeakReference<>(contexto);

        salir_del_hilo = false;

    }

    void Interrumpir_y_Salir() {

        salir_del_hilo = true;
        this.interrupt();

    }

    @Override
    public void run() {

        long tiempo_hasta_el_proximo_cambio;

        AtomicBoolean dentro_de_horario_permitido = new AtomicBoolean(!VG.vg.dentro_de_horario);

        while (!salir_del_hilo) {

            VG.vg_estadisticas.llamadas_a__dentro_horario_recepcion_alertas.getAndIncrement();

            // One bit per minute of the week. The index is (day - 1) * 1440 + minute of the day,
            // with day 1 as Sunday as in Calendar.DAY_OF_WEEK, and getDiaActivo must use the same
            // numbering.
            final int tamanio_del_bitset = 10080; //10080 minutos de una semana (60 minutos * 24 horas * 7 dias)
            int hora_desde_en_minutos;
            int hora_hasta_en_minutos;

            BitSet minutos_de_conexion_semanales = new BitSet(tamanio_del_bitset);

            //Recorremos todos los horarios de conexion y rellenamos el bitset
            for (Map.Entry<Integer, Tipos.tipo_horarios_permitidos> entry : VG.listado_horarios_permitidos.entrySet()) {

                if (salir_del_hilo) {
                    break;
                }

                Tipos.tipo_horarios_permitidos horario_permitido = entry.getValue();

                if (horario_permitido.isActivo()) {

                    for (int dia = 1; dia <= 7; dia++) {

                        if (horario_permitido.getDiaActivo(dia)) {

                            // Both times are milliseconds from midnight. For example, 08:30 is
                            // 30,600,000 ms, minute 510.
                            hora_desde_en_minutos = (int) (horario_permitido.getHora_desde() / 1000 / 60); //Paso de milisegundos a minutos
                            hora_hasta_en_minutos = (int) (horario_permitido.getHora_hasta() / 1000 / 60); //Paso de milisegundos a minutos

                            // The end bound of BitSet.set is exclusive, so the +1 includes the
                            // hasta minute. Monday 08:00-09:00 sets bits 1920 through 1980. An
                            // hasta earlier than desde makes from greater than to, which
                            // BitSet.set rejects with an exception.
                            minutos_de_conexion_semanales.set((dia - 1) * 1440 + hora_desde_en_minutos, (1 + (dia - 1) * 1440 + hora_hasta_en_minutos));

                        }

                    }

                }

            }

            //Averiguamos si estamos dentro de conexion
            tiempo_hasta_el_proximo_cambio = 7 * 24 * 60 * 60 * 1000; //Una semana: 7 dias * 24 horas * 60 minutos * 60 segundos * 1000 milisegundos
            Calendar calendario_ahora = Calendar.getInstance();
            int dia_de_la_semana = calendario_ahora.get(Calendar.DAY_OF_WEEK);// 1 = Domingo...7 = Sabado

            // Moving the date to 1970-01-01 keeps the time of day, and adding the zone and DST
            // offsets turns the epoch value into milliseconds since local midnight. For example,
            // 10:30 gives 37,800,000 ms, minute 630.
            calendario_ahora.set(1970, 0, 1); //Ponemos en el calendario la fecha 1970/01/01

            long ahora_en_milisegundos = calendario_ahora.getTimeInMillis() + calendario_ahora.get(Calendar.ZONE_OFFSET) + calendario_ahora.get(Calendar.DST_OFFSET);

            // Seconds already past the minute are subtracted so the wake-up lands on the minute
            // boundary. A change 5 minutes ahead at 10:30:20 sleeps 280,000 ms.
            int segundos_de_ajuste = calendario_ahora.get(Calendar.SECOND); //Para ajustar el cambio al proximo minuto en los cambios de horario

            //Calculamos en que minuto de la semana estamos
            int minuto_actual_en_la_semana = (int) ((dia_de_la_semana - 1) * 1440 + ahora_en_milisegundos / 1000 / 60);

            // Every sleep computed below stays within one week, 604,800,000 ms, which fits in an
            // int.
            int minuto_en_el_que_cambio;

            //Averiguamos si estamos en un horario de conexion o no
            if (minutos_de_conexion_semanales.get(minuto_actual_en_la_semana)) {

                //Estamos en algun horario de conexion
                dentro_de_horario_permitido.set(true);

                //Conexion, necesitamos buscar el primer cero (no conexion) a partir de hoy para ver cuantos
                //minutos puedo estar conectado hasta ese siguiente
                minuto_en_el_que_cambio = minutos_de_conexion_semanales.nextClearBit(minuto_actual_en_la_semana);

                // No change before the end of the week: search again from Sunday and add the
                // minutes left in this week. At minute 10000 with a change at minute 60, the sleep
                // is (80 + 60) * 60 s.
                if ((minuto_en_el_que_cambio == -1) || (minuto_en_el_que_cambio >= tamanio_del_bitset)) {

                    //Si no hay ninguno (o esta mas alla de la semana) comenzamos desde el domingo
                    minuto_en_el_que_cambio = minutos_de_conexion_semanales.nextClearBit(0);

                    // Every minute is allowed, so no change exists and the one-week sleep stands.
                    if ((minuto_en_el_que_cambio == -1) || (minuto_en_el_que_cambio >= tamanio_del_bitset)) {

                        //Todos los minutos de la semana a "1", asi que dejamos el tiempo maximo que hemos
                        //seteado al principio

                    } else {

                        //Calculamos cuantos milisegundos hasta el proximo cambio, teniendo en cuenta que
                        //viene antes del minuto_actual_en_la_semana
                        tiempo_hasta_el_proximo_cambio = (((tamanio_del_bitset - minuto_actual_en_la_semana) + minuto_en_el_que_cambio) * 60 - segundos_de_ajuste) * 1000;

                    }

                } else {

                    //Calculamos cuantos milisegundos hasta el proximo cambio, teniendo en cuenta que
                    //minuto_en_el_que_cambio viene despues del minuto_actual_en_la_semana
                    tiempo_hasta_el_proximo_cambio = ((minuto_en_el_que_cambio - minuto_actual_en_la_semana) * 60 - segundos_de_ajuste) * 1000;

                }


            } else {

                //No estamos en ningun horario de conexion
                dentro_de_horario_permitido.set(false);

                //No estamos conectados, necesitamos buscar el primer uno (conexion) a partir de hoy para ver cuanto
                //tiempo hasta que se active de nuevo la conexion, que sera el siguiente uno
                minuto_en_el_que_cambio = minutos_de_conexion_semanales.nextSetBit(minuto_actual_en_la_semana);

                // Same wrap-around as above, this time looking for the next allowed minute.
                if ((minuto_en_el_que_cambio == -1) || (minuto_en_el_que_cambio >= tamanio_del_bitset)) {

                    //Si no encuentra ninguno, comenzamos desde el domingo de la semana siguiente
                    minuto_en_el_que_cambio = minutos_de_conexion_semanales.nextSetBit(0);

                    if ((minuto_en_el_que_cambio == -1) || (minuto_en_el_que_cambio >= tamanio_del_bitset)) {

                        //Todos los minutos de la semana a "0", asi que dejamos el tiempo maximo que hemos
                        //seteado al principio

                    } else {

                        //Calculamos cuantos milisegundos hasta el proximo cambio, teniendo en cuenta que
                        //viene antes del minuto_actual_en_la_semana
                        tiempo_hasta_el_proximo_cambio = (((tamanio_del_bitset - minuto_actual_en_la_semana) + minuto_en_el_que_cambio) * 60 - segundos_de_ajuste) * 1000;

                    }

                } else {

                    //Calculamos cuantos milisegundos hasta el proximo cambio, teniendo en cuenta que
                    //minuto_en_el_que_cambio viene despues del minuto_actual_en_la_semana
                    tiempo_hasta_el_proximo_cambio = ((minuto_en_el_que_cambio - minuto_actual_en_la_semana) * 60 - segundos_de_ajuste) * 1000;

                }

            }

            VG.vg.dentro_de_horario = dentro_de_horario_permitido.get();

            VG.vg_mili = "(" + DateFormat.format("HH:mm:ss",Calendar.getInstance().getTimeInMillis()).toString() + ") " + DateFormat.format("dd/MM/yyyy HH:mm:ss", Calendar.getInstance().getTimeInMillis() + tiempo_hasta_el_proximo_cambio).toString();

            // With MainActivity active it is told directly (origen 1, tipo 4). Otherwise the
            // change is flagged for the panel to pick up later.
            if (VG.vg_actividades.MainActivity_activa) {

                Context contexto = referencia_a_contexto.get();

                if (contexto != null) {

                    //Avisamos a MainActivity del cambio de horario
                    Intent intent_MainActivity = new Intent(contexto, MainActivity.class);
                    intent_MainActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent_MainActivity.putExtra("origen", Constantes._ORIGEN_DATOS__SERVICIO);
                    intent_MainActivity.putExtra("tipo", Constantes._TIPO_DATOS_A_MAINACTIVITY__DENTRO_FUERA_DE_HORARIO);

                    contexto.startActivity(intent_MainActivity);

                } else {

                    // Context gone: the thread stops, but the change is still flagged.
                    salir_del_hilo = true;
                    VG.vg_actividades.cambios_en_Panel_Alerta = true;

                }

            } else {

                VG.vg_actividades.cambios_en_Panel_Alerta = true;

            }

            if (!salir_del_hilo) {

                try {

                    sleep(tiempo_hasta_el_proximo_cambio);

                } catch (InterruptedException e) {

                }

            }

        }

    }

}
