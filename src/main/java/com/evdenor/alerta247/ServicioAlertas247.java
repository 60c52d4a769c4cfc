/*
 * Runs as a long-lived foreground service. The app, its own threads and a Bluetooth state receiver
 * drive it by sending start intents whose integer "id" extra onStartCommand dispatches to start,
 * wake or stop worker threads. onCreate loads client permissions, schedules and unfinished alerts
 * from the local SQLite database into shared maps, then starts background threads that poll the
 * alert and update servers. Each real alert is written to the database, sent by a connection
 * thread and watched by ClaseHiloFinAlertaReal. If delivery fails the watcher can queue it in
 * alertas_antiguas_pendientes_de_enviar for resending; if it succeeds the watcher can queue it in
 * alertas_pendientes_de_confirmar_entrega for status polling. Location fixes go to a shared
 * position store at a slow rate, switched to a fast rate while an alert is tracked, and results
 * reach activities by relaunching them with "origen" and "tipo" extras.
 */
package com.evdenor.alerta247;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/* Servicio principal: hilos de conexión con los servidores (registro, pagos, permisos de envío de alertas y estado de las alertas), envío de alertas reales y de prueba, fin de alertas, GPS y botón Bluetooth */
public class ServicioAlertas247 extends Service {
    /* Constantes de tiempos de GPS */
    private static final long _TIEMPO_ENTRE_ACTUALIZACIONES_DE_POSICION_CON_ALERTA = 2000L;      // En milisegundos
    /**
     * Ajustar_Actualizacion_GPS passes each pair to setInterval and setFastestInterval. Both
     * values in a pair are equal, so the requested period and the fastest accepted period match:
     * 2000 ms while an alert is tracked, and 25000 ms otherwise.
     */
    private static final long _TIEMPO_MINIMO_ENTRE_ACTUALIZACIONES_DE_POSICION_CON_ALERTA = 2000L;    // En milisegundos
    private static final long _TIEMPO_ENTRE_ACTUALIZACIONES_DE_POSICION_SIN_ALERTA = 25000L;     // En milisegundos
    private static final long _TIEMPO_MINIMO_ENTRE_ACTUALIZACIONES_DE_POSICION_SIN_ALERTA = 25000L;   // En milisegundos

    /**
     * Acquired in onCreate only on the path where all permissions are held, and released in
     * onDestroy if still held. It stays null when permissions are missing, which is why onDestroy
     * checks for null before isHeld.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Assigned only in onCreate after the permission check passes, and cleared in onDestroy.
     * onDestroy also compares it with this to tell whether the Bluetooth receiver was registered,
     * so it must stay null on the no-permission path.
     */
    static ServicioAlertas247 instance;                   // Una instancia del propio servicio para ser usada por otras clases y acceder a métodos
    /**
     * The thread fields below share one pattern. Before creating a thread the code tests "null or
     * not alive", and a live thread is woken with interrupt() rather than replaced. Through this
     * class's own calls, each field therefore has at most one running thread at a time.
     */
    private ClaseHiloEstamosDentrodelHorariodeRecepcion hilo_estamos_dentro_del_horario_de_recepcion = null;
    private ClaseHiloConexionPersistenteconelServidordeMoviles hilo_de_conexion_persistente_con_el_servidor_de_moviles = null;
    private ClaseHiloNombredeDominioaIP hilo_nombre_de_dominio_a_IP = null;
    private ClaseHiloActualizarDatosyRecibirAnunciosconelServidordeActualizaciones hilo_de_actualizar_datos_y_recibir_anuncios_con_el_servidor_de_actualizaciones = null;
    private ClaseHiloPagosconelServidordeActualizaciones hilo_pagos_con_el_servidor_de_actualizaciones = null;
    /**
     * The watcher thread ClaseHiloFinAlertadePrueba reads this field every second and sets it to
     * null when the test alert's duration ends. The null is the watcher's signal to move from the
     * sending phase to the cooldown phase.
     */
    private ClaseHiloConexionServidorAlertas hilo_conexion_servidor_alertas__enviar_alerta_de_prueba = null;
    private ClaseHiloFinAlertadePrueba hilo_fin_alerta_de_prueba = null;
    /**
     * Shared in the same way with ClaseHiloFinAlertaReal. Enviar_Alerta_Real sets it to null when
     * data is missing, and the watcher then starts straight in the cooldown phase. The stop-alert
     * case also clears it after telling the thread to quit.
     */
    private ClaseHiloConexionServidorAlertas hilo_conexion_servidor_alertas__enviar_alerta_real = null;
    private ClaseHiloFinAlertaReal hilo_fin_alerta_real = null;
    /**
     * Started once in onCreate and never replaced by onStartCommand. ClaseHiloFinAlertaReal wakes
     * it with interrupt() after putting an undelivered alert into
     * alertas_antiguas_pendientes_de_enviar.
     */
    private ClaseHiloEnvioAlertasAntiguas hilo_envio_alertas_antiguas = null;
    private ClaseHiloSolicitudEstadoAlertasEntregadas hilo_solicitud_estado_alertas_entregadas = null;
    /**
     * The push case only interrupts this thread when it is alive. A new instance created there
     * waits 1 second before its first request, against 5 seconds for the instance created in
     * onCreate.
     */
    private ClaseHiloSolicitudPermisosEnvioAlertas hilo_solicitud_permisos_envio_alertas = null;
    private ClaseHiloCargarContactos hilo_cargar_contactos = null;
    /**
     * Started during the first onStartCommand. The payments thread interrupts it, or creates a new
     * one, whenever the service end date received from the server differs from the one held in
     * memory.
     */
    private ClaseHiloFinTiempoEnvioAlertas hilo_fin_tiempo_envio_alertas = null;

    /* Handler para esperar el fin del hilo de conexión Bluetooth */
    private final Handler handler = new Handler();

    /**
     * Keyed by local id_alerta. Filled by Cargar_Alertas_Pendientes_de_Enviar_al_Servidor and by
     * ClaseHiloFinAlertaReal after a failed delivery, and drained by ClaseHiloEnvioAlertasAntiguas
     * after a successful resend. It is a ConcurrentHashMap because those threads and the main
     * thread read and write it concurrently.
     */
    private static final ConcurrentHashMap<Integer, Tipos.ClaseAlertasPendientesdeConfirmarEntrega> alertas_antiguas_pendientes_de_enviar = new ConcurrentHashMap<>();
    /**
     * Keyed by local id_alerta. Filled at load time, after a successful resend and after a
     * delivered paid real alert. ClaseHiloSolicitudEstadoAlertasEntregadas removes an entry once
     * it has no phone numbers left to ask about. Each entry's veces_pedida_confirmacion controls
     * how often that thread polls.
     */
    private static final ConcurrentHashMap<Integer, Tipos.ClaseAlertasPendientesdeConfirmarEntrega> alertas_pendientes_de_confirmar_entrega = new ConcurrentHashMap<>();

    // Datos de los hilos de envío de la alerta de prueba y de la alerta real
    private Tipos.clase_datos_hilos_conexion_servidor_alertas datos_hilo_conexion_servidor_alertas_de_prueba;
    /**
     * Each of these is replaced with a fresh object for each new alert. The send thread writes
     * results into it, such as entregada_a_servidor, server times and per-number states. The
     * watcher thread reads those results only after the send thread has ended.
     */
    private Tipos.clase_datos_hilos_conexion_servidor_alertas datos_hilo_conexion_servidor_alerta_real;

    /**
     * Set by the REINICIAR_BLUETOOTH case, then read and cleared by the stop runnable. The
     * runnable sends INICIAR_BLUETOOTH only after the old button thread has finished or the
     * 10-second join has timed out.
     */
    private boolean vg_lanzar_bluetooth_de_nuevo = false;
    /**
     * Holds the player for the received-alert sound. It is released before a new one is created,
     * when the stop-sound push arrives, and in onDestroy.
     */
    private MediaPlayer sonido_alerta = null;
    private Vibrator vibrador = null;
    private FusedLocationProviderClient mFusedLocationClient = null;
    /**
     * Ajustar_Actualizacion_GPS removes the previous callback before it builds and registers a new
     * one. Because of that order, at most one callback is subscribed to location updates at a
     * time.
     */
    private LocationCallback Callback_de_localizacion = null;
    private ClaseHiloConectaBotonBluetooth hilo_conecta_boton_bluetooth = null;       // Hilo que mantiene y gestiona la conexión con el botón Bluetooth

    /* Receptor de los cambios de estado del adaptador Bluetooth */
    private final BroadcastReceiver Receptor_de_Broadcast_Cambio_de_Estado_del_Bluetooth = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered in onCreate only on the permitted path, and called on the main thread.
            // Only the final OFF and ON states act; intermediate states such as turning on or
            // turning off fall through to default and are ignored.
            String accion = intent.getAction();
            if (accion != null && accion.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    case BluetoothAdapter.STATE_OFF: {
                        // The button thread is not stopped here directly. An intent is sent back
                        // to this service, so the stop is handled by onStartCommand like any other
                        // request. API 26 and later use startForegroundService and earlier
                        // versions use startService, the same split used at each self-start in
                        // this class.
                        VG.vg_datos_bluetooth.setConectado(false);
                        // Salir del hilo de conexión con el botón Bluetooth
                        Intent intent_ServicioAlertas247 = new Intent(ServicioAlertas247.this, ServicioAlertas247.class);
                        intent_ServicioAlertas247.putExtra("id", Constantes._TIPO_DATOS_A_SERVICIO__DETENER_BLUETOOTH);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ServicioAlertas247.this.startForegroundService(intent_ServicioAlertas247);
                        } else {
                            ServicioAlertas247.this.startService(intent_ServicioAlertas247);
                        }
                        // With false as the second argument, MainActivity is launched only if it
                        // is already active. Otherwise nothing happens, because only the
                        // sent-alerts listing type leaves a flag behind.
                        Enviar_Datos_a_MainActivity(Constantes._TIPO_DATOS_A_MAINACTIVITY__CAMBIOS_EN_BLUETOOTH, false);
                        break;
                    }
                    case BluetoothAdapter.STATE_ON: {
                        // INICIAR_BLUETOOTH starts a connection only when a button MAC is stored
                        // and no button thread is alive. Repeated ON broadcasts therefore do not
                        // create duplicate connections.
                        VG.vg_datos_bluetooth.setConectado(true);
                        // Conectar con el botón Bluetooth
                        Intent intent_ServicioAlertas247 = new Intent(ServicioAlertas247.this, ServicioAlertas247.class);
                        intent_ServicioAlertas247.putExtra("id", Constantes._TIPO_DATOS_A_SERVICIO__INICIAR_BLUETOOTH);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ServicioAlertas247.this.startForegroundService(intent_ServicioAlertas247);
                        } else {
                            ServicioAlertas247.this.startService(intent_ServicioAlertas247);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    };

    /* Enviar Datos a MainActivity */
    private void Enviar_Datos_a_MainActivity(int tipo, boolean llamar_a_MainActivity_ahora) {
        // MainActivity is launched when it is active or when the caller forces it. CLEAR_TOP
        // together with SINGLE_TOP makes a running instance receive the intent instead of a new
        // copy being stacked. NEW_TASK is needed because a service has no activity task to start
        // into. When the activity is inactive and not forced, only the sent-alerts listing type is
        // remembered, through cambios_en_Alertas_Enviadas; any other type is dropped.
        if (VG.vg_actividades.MainActivity_activa || llamar_a_MainActivity_ahora) {
            Intent intent_MainActivity = new Intent(this, MainActivity.class);
            intent_MainActivity.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The receiving activity reads "origen" to know the data comes from this service and
            // "tipo" to know what changed.
            intent_MainActivity.putExtra("origen", Constantes._ORIGEN_DATOS__SERVICIO);
            intent_MainActivity.putExtra("tipo", tipo);
            startActivity(intent_MainActivity);
        } else {
            /* Si la actividad Main no está activa activar el flag de cambios en alertas enviadas */
            if (tipo == Constantes._TIPO_DATOS_A_MAINACTIVITY__NUEVAS_ALERTAS_ENVIADAS_EN_LISTADO) {     // Cambios en alertas enviadas
                VG.vg_actividades.cambios_en_Alertas_Enviadas = true;
            }
        }
    }

    /* onStartCommand, se inicia este servicio mediante una llamada a startService (o startForegroundService) */
    @Override
    public int onStartCommand(Intent intent, int flags, int idArranque) {
        // The system passes a null intent when it restarts a START_STICKY service with no pending
        // start. That case, like an intent without extras, is treated as a plain start with the
        // default id.
        Bundle extras = null;
        if (intent != null)
            extras = intent.getExtras();

        // Any id other than the default can only come from a non-null extras bundle. The cases
        // below that read extras therefore have a bundle to read.
        int id;
        if (extras != null) {
            id = extras.getInt("id", Constantes._TIPO_DATOS_A_SERVICIO__INICIO_DE_SERVICIO);
        } else {
            id = Constantes._TIPO_DATOS_A_SERVICIO__INICIO_DE_SERVICIO;
        }

        // Iniciar esto una sola vez
        if (!VG.vg.servicio_iniciado) {
            // The one-time setup above this line is guarded by servicio_iniciado. onDestroy and
            // the no-permission branch of onCreate reset that flag, so a later instance sets up
            // again. If the configuration fails to load (-1) or the phone number is empty, control
            // passes to SplashActivity. The service then stops with START_NOT_STICKY, so the
            // system does not recreate it, and the flag stays false so the next start tries again.
            if (Configuracion.Cargar_Configuracion(this) == -1 || VG.vg_datos_movil.numero_de_movil.numero_nacional.isEmpty()) {
                // Llamar a SplashActivity
                Intent intent_SplashActivity = new Intent(this, SplashActivity.class);
                intent_SplashActivity.setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                startActivity(intent_SplashActivity);
                stopSelf();
                return START_NOT_STICKY;
            }

            /* Hilo para saber si estamos dentro del horario de recepción */
            if (hilo_estamos_dentro_del_horario_de_recepcion == null || !hilo_estamos_dentro_del_horario_de_recepcion.isAlive()) {
                // The schedule thread, the domain-to-IP thread, the persistent connection and the
                // end-of-sending-time watcher are started only here and from some later push
                // cases. onCreate does not start any of them.
                hilo_estamos_dentro_del_horario_de_recepcion = new ClaseHiloEstamosDentrodelHorariodeRecepcion(this);
                hilo_estamos_dentro_del_horario_de_recepcion.start();
            }

            /* Hilo para obtener la IP de nuestro servidor de moviles */
            if (hilo_nombre_de_dominio_a_IP == null || !hilo_nombre_de_dominio_a_IP.isAlive()) {
                hilo_nombre_de_dominio_a_IP = new ClaseHiloNombredeDominioaIP(this);
                hilo_nombre_de_dominio_a_IP.start();
            }

            /*Hilo para conectar con nuestro servidor de moviles de forma persistente */
            if (hilo_de_conexion_persistente_con_el_servidor_de_moviles == null || !hilo_de_conexion_persistente_con_el_servidor_de_moviles.isAlive()) {
                hilo_de_conexion_persistente_con_el_servidor_de_moviles = new ClaseHiloConexionPersistenteconelServidordeMoviles(this);
                hilo_de_conexion_persistente_con_el_servidor_de_moviles.start();
            }

            /* Hilo para saber cuando finaliza el tiempo de envío de alertas */
            if (hilo_fin_tiempo_envio_alertas == null || !hilo_fin_tiempo_envio_alertas.isAlive()) {
                // The payments thread can later interrupt this thread or create a new one when the
                // service end date changes. This line only ensures that one exists after the first
                // start.
                hilo_fin_tiempo_envio_alertas = new ClaseHiloFinTiempoEnvioAlertas(this);
                hilo_fin_tiempo_envio_alertas.start();
            }

            /* Activar Flag de servicio iniciado */
            VG.vg.servicio_iniciado = true;
        }

        /* Procesar mensajes o eventos de entrada */
        switch (id) {
            /* caso 100 = no hay ninguna llamada push */
            /********************** Eventos push de Permisos de Recepción de Alertas ***************************/
            case Constantes._TIPO_DATOS_A_SERVICIO__NUEVO_PERMISO_CLIENTE:     // Push de Permiso actualizado para recibir alertas de un cliente
                // A missing id_cliente gives -1 and the push is ignored. The entry stores the
                // pushed estado, marked as not yet sent to the server. The containsKey, replace
                // and put calls together work as an upsert.
                int ide_cliente = extras.getInt("id_cliente", -1);
                if (ide_cliente != -1) {
                    Tipos.tipo_clientes_permitidos cliente_permitido = new Tipos.tipo_clientes_permitidos(extras.getShort("estado"), Constantes._PERMISO_RECIBIR_ALARMAS_ENVIADO_A_SERVIDOR__NO);
                    if (VG.listado_clientes_permitidos.containsKey(ide_cliente))
                        VG.listado_clientes_permitidos.replace(ide_cliente, cliente_permitido);
                    else
                        VG.listado_clientes_permitidos.put(ide_cliente, cliente_permitido);
                    // The pending-permissions indicator is raised from NO_HAY to HAY only. Any
                    // other value it already holds is left as it is.
                    if (VG.vg.hay_permisos_de_recepcion_de_alertas_pendientes_de_enviar == Constantes.thpp_NO_HAY)
                        VG.vg.hay_permisos_de_recepcion_de_alertas_pendientes_de_enviar = Constantes.thpp_HAY;
                }
                break;
            /********************* Eventos push de Horarios de Recepción de Alertas *****************************/
            case Constantes._TIPO_DATOS_A_SERVICIO__NUEVO_HORARIO:     // Push de Nuevo Horario o Horario modificado
                // Bundle getters return 0 for absent keys, so a push with only id_horario produces
                // a schedule whose days, hours and activo are all 0. A missing id gives -1 and the
                // push is ignored.
                Tipos.clase_horarios horario = new Tipos.clase_horarios();
                horario.id_horario = extras.getInt("id_horario", -1);
                horario.dias_semana = extras.getInt("dias_semana");
                horario.hora_desde = extras.getLong("hora_desde");
                horario.hora_hasta = extras.getLong("hora_hasta");
                horario.activo = extras.getInt("activo");
                // Unlike Cargar_Horarios_Permitidos, which loads only rows with activo=1, a pushed
                // schedule is stored whatever its activo value.
                if (horario.id_horario != -1) {
                    Tipos.tipo_horarios_permitidos horario_permitido = new Tipos.tipo_horarios_permitidos(horario);
                    if (VG.listado_horarios_permitidos.containsKey(horario.id_horario))
                        VG.listado_horarios_permitidos.replace(horario.id_horario, horario_permitido);
                    else
                        VG.listado_horarios_permitidos.put(horario.id_horario, horario_permitido);
                    // After the list changes, the schedule thread is started if none is alive, or
                    // otherwise interrupted to wake it. The same rule is applied when a schedule
                    // is deleted.
                    if (hilo_estamos_dentro_del_horario_de_recepcion == null || !hilo_estamos_dentro_del_horario_de_recepcion.isAlive()) {
                        hilo_estamos_dentro_del_horario_de_recepcion = new ClaseHiloEstamosDentrodelHorariodeRecepcion(this);
                        hilo_estamos_dentro_del_horario_de_recepcion.start();
                    } else {
                        hilo_estamos_dentro_del_horario_de_recepcion.interrupt();
                    }
                }
                break;
            case Constantes._TIPO_DATOS_A_SERVICIO__HORARIO_ELIMINADO:     // Push de Horario Borrado
                int id_horario_a_borrar;
                id_horario_a_borrar = extras.getInt("id_horario", -1);
                // Removing an id that is not in the list leaves the list unchanged, but the
                // schedule thread is still started or woken.
                if (id_horario_a_borrar != -1) {
                    VG.listado_horarios_permitidos.remove(id_horario_a_borrar);
                    if (hilo_estamos_dentro_del_horario_de_recepcion == null || !hilo_estamos_dentro_del_horario_de_recepcion.isAlive()) {
                        hilo_estamos_dentro_del_horario_de_recepcion = new ClaseHiloEstamosDentrodelHorariodeRecepcion(this);
                        hilo_estamos_dentro_del_horario_de_recepcion.start();
                    } else {
                        hilo_estamos_dentro_del_horario_de_recepcion.interrupt();
                    }
                }
                break;
            /*********************** Evento push de apagar vibración y sonido ********************************/
            case Constantes._TIPO_DATOS_A_SERVICIO__APAGAR_SONIDO_Y_VIBRACION:     // Push para Apagar el Vibrador y el sonido de la alerta
                // The vibrator is null only if the system returned no vibrator service in
                // onCreate.
                if (vibrador != null)
                    vibrador.cancel();
                // MediaPlayer.stop throws IllegalStateException when the player is in a state that
                // cannot stop. Each call is wrapped so that such a failure cannot escape
                // onStartCommand and stop the rest of the request.
                if (sonido_alerta != null) {
                    try {
                        sonido_alerta.stop();
                    } catch (Exception ex) {
                        //
                    }
                    try {
                        sonido_alerta.release();
                    } catch (Exception ex) {
                        //
                    }
                }
                break;
            /***************************** Eventos push de ajuste de la actualización del GPS ********************************/
            case Constantes._TIPO_DATOS_A_SERVICIO__AJUSTAR_ACTUALIZACION_GPS_PARA_ALERTA:     // Poner la Actualización GPS de alta frecuencia
                // These cases are also reached by self-intents from the alert watcher threads,
                // which drop the GPS back to the slow rate when a tracked alert ends.
                Ajustar_Actualizacion_GPS(true);
                break;
            case Constantes._TIPO_DATOS_A_SERVICIO__AJUSTAR_ACTUALIZACION_GPS_PARA_NO_ALERTA:     // Poner la Actualización GPS de baja frecuencia
                Ajustar_Actualizacion_GPS(false);
                break;
            /************* Eventos push de envío de alerta de Prueba ************************/
            case Constantes._TIPO_DATOS_A_SERVICIO__ENVIAR_ALERTA_POSICION_FIJA_DE_PRUEBA:     // Alerta de prueba tipo 61
            case Constantes._TIPO_DATOS_A_SERVICIO__ENVIAR_ALERTA_POSICION_VARIABLE_DE_PRUEBA:     // Alerta de prueba tipo 65
            case Constantes._TIPO_DATOS_A_SERVICIO__ENVIAR_ALERTA_SEGUIMIENTO_DE_PRUEBA:     // Alerta de prueba tipo 66
                // Comprobaciones
                if ((hilo_conexion_servidor_alertas__enviar_alerta_de_prueba == null || !hilo_conexion_servidor_alertas__enviar_alerta_de_prueba.isAlive()) && (hilo_fin_alerta_de_prueba == null || !hilo_fin_alerta_de_prueba.isAlive()) && !VG.vg_datos_movil.numero_de_movil.numero_nacional.isEmpty()) {
                    // A fresh data object is created for each test alert, so the previous
                    // watcher's results cannot leak into this one.
                    datos_hilo_conexion_servidor_alertas_de_prueba = new Tipos.clase_datos_hilos_conexion_servidor_alertas();
                    switch (id) {
                        case Constantes._TIPO_DATOS_A_SERVICIO__ENVIAR_ALERTA_POSICION_FIJA_DE_PRUEBA:
                            datos_hilo_conexion_servidor_alertas_de_prueba.tipo_de_solicitud = ClaseHiloConexionServidorAlertas._TIPO_DE_SOLICITUD__ALERTA_POSICION_FIJA_DE_PRUEBA;
                            datos_hilo_conexion_servidor_alertas_de_prueba.tipo_de_alerta = Constantes._TIPO_DE_ALERTA__POSICION_FIJA_DE_PRUEBA;
                            datos_hilo_conexion_servidor_alertas_de_prueba.comercio = VG.vg_datos_cliente.nombre;
                            datos_hilo_conexion_servidor_alertas_de_prueba.direccion = VG.vg_datos_cliente.direccion;
                            break;
                        case Constantes._TIPO_DATOS_A_SERVICIO__ENVIAR_ALERTA_POSICION_VARIABLE_DE_PRUEBA:
                            datos_hilo_conexion_servidor_alertas_de_prueba.tipo_de_solicitud = ClaseHiloConexionServidorAlertas._TIPO_DE_SOLICITUD__ALERTA_POSICION_VARIABLE_DE_PRUEBA;
                            datos_hilo_conexion_servidor_alertas_de_prueba.tipo_de_alerta = Constantes._TIPO_DE_ALERTA__POSICION_VARIABLE_DE_PRUEBA;
                            datos_hilo_conexion_servidor_alertas_de_prueba.comercio = VG.vg_datos_cliente.nombre;
                            datos_hilo_conexion_servidor_alertas_de_prueba.direccion = VG.vg_datos_cliente.direccion;
                            break;
                        case Constantes._TIPO_DATOS_A_SERVICIO__ENVIAR_ALERTA_SEGUIMIENTO_DE_PRUEBA:
                            datos_hilo_conexion_servidor_alertas_de_prueba.tipo_de_solicitud = ClaseHiloConexionServidorAlertas._TIPO_DE_SOLICITUD__ALERTA_SEGUIMIENTO_DE_PRUEBA;
                            datos_hilo_conexion_servidor_alertas_de_prueba.tipo_de_alerta = Constantes._TIPO_DE_ALERTA__SEGUIMIENTO_DE_PRUEBA;
                            datos_hilo_conexion_servidor_alertas_de_prueba.comercio = VG.vg_datos_cliente.nombre;
                            datos_hilo_conexion_servidor_alertas_de_prueba.direccion = VG.vg_datos_cliente.descripcion_para_alerta_de_seguimiento;
                            break;
                    }
                    // A test alert has no local database row, so -1 is used in place of a local
                    // id. Nothing is inserted into Alertas_Enviadas for it.
                    datos_hilo_conexion_servidor_alertas_de_prueba.id_alerta_en_PC = -1;
                    // One timestamp is taken and used for both the UTC and local fields, so the
                    // two always describe the same instant.
                    long ahora_en_milisegundos = Comun.Fecha_Hora(true);
                    datos_hilo_conexion_servidor_alertas_de_prueba.fecha_hora_cliente_UTC = ahora_en_milisegundos;
                    datos_hilo_conexion_servidor_alertas_de_prueba.fecha_hora_cliente_LOCAL = Comun.Convertir_Fecha_Hora_UTC_a_Local(ahora_en_milisegundos);
                    // The recipient comes from the id_mo, pro and nu extras. A missing id_mo gives
                    // -1 and missing strings give null. The state starts at -1, and the send
                    // thread overwrites it with the reply.
                    datos_hilo_conexion_servidor_alertas_de_prueba.numero_de_numeros = 1;  // Un único número
                    datos_hilo_conexion_servidor_alertas_de_prueba.numeros[0].id_movil = extras.getInt("id_mo", -1);
                    datos_hilo_conexion_servidor_alertas_de_prueba.numeros[0].propietario = extras.getString("pro");
                    datos_hilo_conexion_servidor_alertas_de_prueba.numeros[0].numero = extras.getString("nu");
                    datos_hilo_conexion_servidor_alertas_de_prueba.numeros[0].estado = -1;
                    datos_hilo_conexion_servidor_alertas_de_prueba.id_alerta_en_PC = -1;
                    // Posición a enviar
                    VG.clase_posicion_completa ultima_posicion = VG.vg_posiciones_nuestras.getUltimaPosicion();
                    // The shared position store's most recent fix is used for both the request and
                    // the displayed alert. Its fields are read without a null check, so the store
                    // must return a non-null position.
                    datos_hilo_conexion_servidor_alertas_de_prueba.id_posicion_a_enviar = ultima_posicion.id_posicion;
                    datos_hilo_conexion_servidor_alertas_de_prueba.fecha_posicion_UTC = ultima_posicion.fecha_posicion_UTC;
                    datos_hilo_conexion_servidor_alertas_de_prueba.posicion_a_enviar = ultima_posicion.posicion;
                    // Rellenar VG.vg_datos_enviar_alerta con los datos de la alerta a enviar
                    VG.vg_datos_enviar_alerta.alerta = new Tipos.clase_alertas_enviadas();
                    // vg_datos_enviar_alerta.alerta is the slot for the alert in progress, used by
                    // both test and real alerts. The watcher threads read its tipo_de_alerta to
                    // choose their timings, so it must be filled before the watcher starts.
                    VG.vg_datos_enviar_alerta.alerta.id_alerta = -1;
                    VG.vg_datos_enviar_alerta.alerta.nombre = datos_hilo_conexion_servidor_alertas_de_prueba.comercio;
                    VG.vg_datos_enviar_alerta.alerta.direccion = datos_hilo_conexion_servidor_alertas_de_prueba.direccion;
                    VG.vg_datos_enviar_alerta.alerta.tipo_de_alerta = datos_hilo_conexion_servidor_alertas_de_prueba.tipo_de_alerta;
                    VG.vg_datos_enviar_alerta.alerta.fecha_hora_cliente_alerta_UTC = datos_hilo_conexion_servidor_alertas_de_prueba.fecha_hora_cliente_UTC;
                    VG.vg_datos_enviar_alerta.alerta.fecha_hora_cliente_alerta_LOCAL = datos_hilo_conexion_servidor_alertas_de_prueba.fecha_hora_cliente_LOCAL;
                    VG.vg_datos_enviar_alerta.alerta.fecha_hora_cliente_alerta_entregada_a_servidor_UTC = 0L;
                    // Until the server answers, the server time field holds the client time. The
                    // real-alert watcher replaces it only when the reply carries a non-zero server
                    // time.
                    VG.vg_datos_enviar_alerta.alerta.fecha_hora_servidor_alerta_UTC = VG.vg_datos_enviar_alerta.alerta.fecha_hora_cliente_alerta_UTC;   // Aún no hay fecha del servidor
                    VG.vg_datos_enviar_alerta.alerta.estado_alerta = Constantes._ESTADO_ALERTA__NO_ENTREGADA_A_SERVIDOR_ALERTA;
                    VG.vg_datos_enviar_alerta.alerta.resultado_alerta = 0;
                    VG.vg_datos_enviar_alerta.alerta.id_posicion = ultima_posicion.id_posicion;
                    VG.vg_datos_enviar_alerta.alerta.fecha_hora_c_posicion_U = ultima_posicion.fecha_posicion_UTC;
                    VG.vg_datos_enviar_alerta.alerta.longitud = ultima_posicion.posicion.longitude;
                    VG.vg_datos_enviar_alerta.alerta.latitud = ultima_posicion.posicion.latitude;
                    // A test alert has exactly one line, numbered 1 like the first line of a real
                    // alert, because line ids in the database start at 1.
                    VG.vg_datos_enviar_alerta.numero_ldalertas = 1;
                    VG.vg_datos_enviar_alerta.vector_ldalerta[0] = new Tipos.clase_ldalertas_enviadas();   // Único número
                    VG.vg_datos_enviar_alerta.vector_ldalerta[0].id_alerta = VG.vg_datos_enviar_alerta.alerta.id_alerta;
                    VG.vg_datos_enviar_alerta.vector_ldalerta[0].id_ldalerta = 1;
                    VG.vg_datos_enviar_alerta.vector_ldalerta[0].propietario = datos_hilo_conexion_servidor_alertas_de_prueba.numeros[0].propietario;
                    VG.vg_datos_enviar_alerta.vector_ldalerta[0].movil = datos_hilo_conexion_servidor_alertas_de_prueba.numeros[0].numero;
                    VG.vg_datos_enviar_alerta.vector_ldalerta[0].fecha_hora_servidor_entrega_UTC = 0L;          // Aún no hay fecha del servidor
                    VG.vg_datos_enviar_alerta.vector_ldalerta[0].estado_ldalerta = Constantes._ESTADO_LDALERTA__PENDIENTE_AVISO;     // Recién creada
                    // Lanzar Hilo para Enviar la Alerta
                    hilo_conexion_servidor_alertas__enviar_alerta_de_prueba = new ClaseHiloConexionServidorAlertas(this, datos_hilo_conexion_servidor_alertas_de_prueba);
                    // The send thread is assigned to its field before the watcher starts. The
                    // watcher's first check therefore finds the field non-null and waits for the
                    // send, instead of jumping straight to the cooldown.
                    hilo_conexion_servidor_alertas__enviar_alerta_de_prueba.start();
                    // Lanzar Hilo para Fin de Alerta de Prueba
                    hilo_fin_alerta_de_prueba = new ClaseHiloFinAlertadePrueba();
                    // Until this watcher ends, the guard above rejects any further test alert
                    // requests.
                    hilo_fin_alerta_de_prueba.start();
                }
                break;
            /*************** Eventos push de Enviar Alerta Real ***************/
            case Constantes._TIPO_DATOS_A_SERVICIO__ENVIAR_ALERTA_POSICION_FIJA_REAL:
            case Constantes._TIPO_DATOS_A_SERVICIO__ENVIAR_ALERTA_POSICION_VARIABLE_REAL:
            case Constantes._TIPO_DATOS_A_SERVICIO__ENVIAR_ALERTA_SEGUIMIENTO_REAL:
                // The request id minus 310 is passed as the alert type to send.
                // Enviar_Alerta_Real's switch compares that value with the _TIPO_ALERTA_A_ENVIAR
                // constants, and a value that matches none leaves the request and alert types at
                // their defaults.
                Enviar_Alerta_Real((short) (id - 310));
                break;
            /************************ Evento push de Solicitud de Permisos para enviar alertas **************************/
            case Constantes._TIPO_DATOS_A_SERVICIO__SOLICITAR_PERMISOS_ENVIOS_ALERTAS:     // Arrancar o Forzar la Solicitud de Permisos para Enviar Alertas
                // A new thread created here waits 1 second before its first request.
                if (hilo_solicitud_permisos_envio_alertas == null || !hilo_solicitud_permisos_envio_alertas.isAlive()) {
                    hilo_solicitud_permisos_envio_alertas = new ClaseHiloSolicitudPermisosEnvioAlertas(1);
                    hilo_solicitud_permisos_envio_alertas.start();
                } else {
                    // Interrupting a live thread cuts short its current sleep, so it sends a new
                    // request without waiting out its interval.
                    hilo_solicitud_permisos_envio_alertas.interrupt();
                }
                break;
            /*************************** Evento de pulsación del Botón *****************************/
            case Constantes._TIPO_DATOS_A_SERVICIO__PULSACION_BOTON_ALERTA_EN_WIDGET:     // Enviar la alerta configurada si las pulsaciones son correctas
                // The widget button can send only a fixed-position or variable-position alert. A
                // tracking configuration is ignored here.
                // Comun.Generar_Alerta_Si_Pulsaciones_Son_Correctas decides whether the presses
                // count as a request.
                if (VG.vg_datos_cliente.tipo_alerta_a_enviar == Constantes._TIPO_ALERTA_A_ENVIAR__POSICION_FIJA || VG.vg_datos_cliente.tipo_alerta_a_enviar == Constantes._TIPO_ALERTA_A_ENVIAR__POSICION_VARIABLE) {
                    if (Comun.Generar_Alerta_Si_Pulsaciones_Son_Correctas())
                        Enviar_Alerta_Real(VG.vg_datos_cliente.tipo_alerta_a_enviar);
                }
                break;
            /*****************Evento Push de Fin de la Alerta que se está enviando **************************/
            case Constantes._TIPO_DATOS_A_SERVICIO__DETENER_ALERTA_QUE_SE_ESTA_ENVIANDO:     // Terminar una alerta de tipo 5 o 6 que se está enviando
                // Only a real variable-position or tracking alert that is flagged as being sent
                // can be stopped. Any other request is ignored. GPS drops to the slow rate, both
                // threads are told to quit and their fields are cleared, and the real-alert gate
                // reopens at once. That skips the cooldown ClaseHiloFinAlertaReal would otherwise
                // count down.
                if (VG.vg_datos_enviar_alerta.enviando_alerta && (VG.vg_datos_enviar_alerta.alerta.tipo_de_alerta == Constantes._TIPO_DE_ALERTA__POSICION_VARIABLE_REAL || VG.vg_datos_enviar_alerta.alerta.tipo_de_alerta == Constantes._TIPO_DE_ALERTA__SEGUIMIENTO_REAL)) {
                    // GPS en baja frecuencia
                    Ajustar_Actualizacion_GPS(false);
                    // Parar hilos
                    if (hilo_fin_alerta_real != null && hilo_fin_alerta_real.isAlive()) {
                        // Interrumpir_y_Salir sets the watcher's exit flag before interrupting it,
                        // so the watcher leaves its loop without entering the phase that counts
                        // down and reopens the gate.
                        hilo_fin_alerta_real.Interrumpir_y_Salir();
                        hilo_fin_alerta_real = null;
                    }
                    if (hilo_conexion_servidor_alertas__enviar_alerta_real != null && hilo_conexion_servidor_alertas__enviar_alerta_real.isAlive()) {
                        hilo_conexion_servidor_alertas__enviar_alerta_real.Interrumpir_y_Salir();
                        hilo_conexion_servidor_alertas__enviar_alerta_real = null;
                    }
                    // Permitir nuevas alertas y avisar a MainActivity
                    VG.vg_datos_enviar_alerta.enviando_alerta = false;
                    // This reopens the same gate that Enviar_Alerta_Real closes, so the next
                    // button press can send a new real alert straight away.
                    VG.vg_datos_enviar_alerta.permitir_nueva_alerta_real = true;
                    // The activity is told only if it is active. Unlike
                    // Enviar_Datos_a_MainActivity, no flag is set when it is inactive.
                    if (VG.vg_actividades.MainActivity_activa) {
                        Intent intent_MainActivity = new Intent(this, MainActivity.class);
                        intent_MainActivity.setFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent_MainActivity.putExtra("origen", Constantes._ORIGEN_DATOS__SERVICIO);
                        intent_MainActivity.putExtra("tipo", Constantes._TIPO_DATOS_A_MAINACTIVITY__ALERTA_DETENIDA);
                        startActivity(intent_MainActivity);
                    }
                }
                break;
            /****************************** Eventos push de Conexión Bluetooth *****************************************/
            case Constantes._TIPO_DATOS_A_SERVICIO__INICIAR_BLUETOOTH:   // Iniciar conexión Bluetooth con el Botón, solo si no hay una conexión activa
                // With no stored MAC, there is no button to connect to and the request does
                // nothing.
                if (!VG.vg_datos_bluetooth.getMAC().isEmpty()) {
                    // If a button thread is still alive, for example one a stop has not yet ended,
                    // no second thread is started.
                    if (hilo_conecta_boton_bluetooth == null || !hilo_conecta_boton_bluetooth.isAlive()) {
                        hilo_conecta_boton_bluetooth = new ClaseHiloConectaBotonBluetooth(this, VG.vg_datos_bluetooth.getMAC());
                        hilo_conecta_boton_bluetooth.start();
                    }
                }
                break;
            case Constantes._TIPO_DATOS_A_SERVICIO__DETENER_BLUETOOTH:   // Push para interrumpir y salir del hilo de conexión con el Botón Bluetooth
                // The wait runs on the handler after onStartCommand returns, not inside it. If
                // REINICIAR_BLUETOOTH requested a restart, the runnable sends INICIAR_BLUETOOTH
                // and clears the flag. If the old thread is still alive after the 10-second join,
                // the INICIAR case sees it alive and starts nothing, so the restart is lost.
                final Runnable Hilo_Espera_Terminar_Hilo_Conexion_Bluetooth = new Runnable() {
                    @Override
                    public void run() {
                        if (hilo_conecta_boton_bluetooth != null && hilo_conecta_boton_bluetooth.isAlive()) {
                            // The thread is first told to quit, and then joined so the restart
                            // decision below is made only after it has ended or the wait has run
                            // out.
                            hilo_conecta_boton_bluetooth.Interrumpir_y_Salir();   // Esperar hasta un máximo de 10 segundos a que termine
                            try {
                                // An interrupt during the join is swallowed, and the code goes on
                                // to the restart check as if the wait had finished.
                                hilo_conecta_boton_bluetooth.join(10000);
                            } catch (InterruptedException ex) {
                                //
                            }
                        }
                        // removeCallbacks with this runnable drops any queued posts of this same
                        // Runnable object. Each stop request builds a new object, so runnables
                        // from other requests are not affected.
                        handler.removeCallbacks(this);
                        // The flag is read and cleared here, on the handler's thread. The
                        // REINICIAR case sets it on the thread that runs onStartCommand.
                        if (vg_lanzar_bluetooth_de_nuevo) {
                            // Volver a iniciar la conexión con el Botón
                            Intent intent_ServicioAlertas247 = new Intent(ServicioAlertas247.this, ServicioAlertas247.class);
                            intent_ServicioAlertas247.putExtra("id", Constantes._TIPO_DATOS_A_SERVICIO__INICIAR_BLUETOOTH);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                startForegroundService(intent_ServicioAlertas247);
                            } else {
                                startService(intent_ServicioAlertas247);
                            }
                            vg_lanzar_bluetooth_de_nuevo = false;
                        }
                    }
                };
                handler.post(Hilo_Espera_Terminar_Hilo_Conexion_Bluetooth);
                break;
            case Constantes._TIPO_DATOS_A_SERVICIO__REINICIAR_BLUETOOTH:     // Push para Cerrar una conexión Bluetooth activa y relanzarla de nuevo
                // The flag is set before the stop intent is sent, so the stop runnable finds it
                // already raised when it decides whether to reconnect.
                vg_lanzar_bluetooth_de_nuevo = true;  // Relanzar la conexión al terminar el hilo actual
                Intent intent_ServicioAlertas247 = new Intent(this, ServicioAlertas247.class);
                intent_ServicioAlertas247.putExtra("id", Constantes._TIPO_DATOS_A_SERVICIO__DETENER_BLUETOOTH); // Salir del hilo de conexión con el Bluetooth del Botón
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent_ServicioAlertas247);
                } else {
                    startService(intent_ServicioAlertas247);
                }
                break;
            /****************************** Eventos push de Actualizar Datos y Recibir Anuncios **************************************/
            case Constantes._TIPO_DATOS_A_SERVICIO__ACTUALIZAR_DATOS_Y_RECIBIR_ANUNCIOS:     // Arrancar o Forzar ClaseHiloActualizarDatosyRecibirAnunciosconelServidordeActualizaciones
                // A thread created here waits 1 second before its first request, against 60
                // seconds for the one created in onCreate. A live thread is interrupted, which
                // cuts short whichever sleep it is in.
                if (hilo_de_actualizar_datos_y_recibir_anuncios_con_el_servidor_de_actualizaciones == null || !hilo_de_actualizar_datos_y_recibir_anuncios_con_el_servidor_de_actualizaciones.isAlive()) {
                    hilo_de_actualizar_datos_y_recibir_anuncios_con_el_servidor_de_actualizaciones = new ClaseHiloActualizarDatosyRecibirAnunciosconelServidordeActualizaciones(1);
                    hilo_de_actualizar_datos_y_recibir_anuncios_con_el_servidor_de_actualizaciones.start();
                } else {
                    hilo_de_actualizar_datos_y_recibir_anuncios_con_el_servidor_de_actualizaciones.interrupt();
                }
                break;
            /****************************** Eventos push de Pagos **************************************/
            case 511:     // Arrancar o Forzar ClaseHiloPagosconelServidordeActualizaciones
                // Id 511 starts a payments thread with a 1-second initial wait if none is alive.
                // Otherwise it interrupts the live thread, which cuts short its sleep and makes it
                // run a new payments cycle.
                if (hilo_pagos_con_el_servidor_de_actualizaciones == null || !hilo_pagos_con_el_servidor_de_actualizaciones.isAlive()) {
                    hilo_pagos_con_el_servidor_de_actualizaciones = new ClaseHiloPagosconelServidordeActualizaciones(1);
                    hilo_pagos_con_el_servidor_de_actualizaciones.start();
                } else {
                    hilo_pagos_con_el_servidor_de_actualizaciones.interrupt();
                }
                break;
            /****************************** Eventos push de Nombre de Dominio a IP **************************************/
            case Constantes._TIPO_DATOS_A_SERVICIO__ACTUALIZAR_NOMBRES_DE_DOMINIO_IP:     // Volver a resolver la IP de los servidores
                // The order of the test is the reverse of the other cases, but the effect is the
                // same: a live thread is woken, and a missing or finished one is replaced.
                if (hilo_nombre_de_dominio_a_IP != null && hilo_nombre_de_dominio_a_IP.isAlive()) {
                    hilo_nombre_de_dominio_a_IP.interrupt();
                } else {
                    hilo_nombre_de_dominio_a_IP = new ClaseHiloNombredeDominioaIP(this);
                    hilo_nombre_de_dominio_a_IP.start();
                }
                break;
            /****************************** Eventos push de Alerta Urgente Recibida **************************************/
            case Constantes._TIPO_DATOS_A_SERVICIO__VIBRAR_Y_SONIDO_ALERTA:     // Vibración y sonido de la Alerta Urgente Recibida
                // Lanzar (o relanzar) vibración
                if (vibrador != null && VG.vg_datos_de_alerta_recibida.vibrar && vibrador.hasVibrator()) {
                    // The vibration is a single 5000 ms pulse. API 26 and later build it as a
                    // VibrationEffect with the default amplitude, and older versions use the
                    // duration-only vibrate call. It runs only when a vibrator exists, the
                    // received alert asks for vibration and the device reports vibration hardware.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrador.vibrate(VibrationEffect.createOneShot(5000, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vibrador.vibrate(5000);
                    }
                }
                // Lanzar (o relanzar) sonido
                if (VG.vg_datos_de_alerta_recibida.reproducir_sonido) {
                    // Any previous player is released before a new one is created, so a repeated
                    // request restarts the sound instead of layering two players.
                    if (sonido_alerta != null) {
                        try {
                            sonido_alerta.release();
                        } catch (Exception ex) {
                            //
                        }
                    }
                    // Tracking alerts, whether test or real, use their own sound resource. Every
                    // other alert type uses the general one.
                    if (VG.vg_datos_de_alerta_recibida.alerta_recibida.tipo_de_alerta == Constantes._TIPO_DE_ALERTA__SEGUIMIENTO_DE_PRUEBA ||  VG.vg_datos_de_alerta_recibida.alerta_recibida.tipo_de_alerta == Constantes._TIPO_DE_ALERTA__SEGUIMIENTO_REAL)
                        sonido_alerta = MediaPlayer.create(this, R.raw.alerta_seguimiento);
                    else
                        sonido_alerta = MediaPlayer.create(this, R.raw.alerta);
                    // MediaPlayer.create returns null when it cannot prepare the resource. The
                    // exception that start() then raises is swallowed, and the request ends
                    // without sound.
                    try {
                        sonido_alerta.start();
                    } catch (Exception ex) {
                        //
                    }
                }
                break;
            /********************* Evento push de Notificación del tiempo restante de envío de alertas reales *******************/
            case 801:
                // Id 801 posts a notification about the time left to send real alerts, read from
                // the thfds extra. A missing extra gives 0, which selects the "no time left"
                // message.
                long tiempo_de_servicio_restante_en_milisegundos = extras.getLong("thfds", 0L);
                String cabecera_not;
                // A negative value means the time has run out, zero means none is left, and a
                // positive value is shown in whole days. TimeUnit truncates, so 200,000,000 ms is
                // 2.31 days and displays as 2.
                if (tiempo_de_servicio_restante_en_milisegundos < 0)
                    cabecera_not = "Terminó el tiempo de envío de alertas reales.";
                else if (tiempo_de_servicio_restante_en_milisegundos == 0)
                    cabecera_not = "No le queda tiempo de envío de alertas reales.";
                else
                    cabecera_not = "Le quedan " + TimeUnit.MILLISECONDS.toDays(tiempo_de_servicio_restante_en_milisegundos) + " días para enviar alertas reales.";
                // Tapping the notification opens FormaDePagoActivity through the PendingIntent
                // built below.
                String texto_not = "Pulse para ver nuestras tarifas.";
                // Intent que se lanzará hacia FormaDePagoActivity cuando se pulse la notificación
                Intent intent_FormaDePagoActivity = new Intent(this, FormaDePagoActivity.class);
                // The same three flags used elsewhere in this class let a running
                // FormaDePagoActivity receive the intent instead of being stacked again. They also
                // allow the launch from a service, which has no activity task of its own.
                intent_FormaDePagoActivity.setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Envolvemos el Intent anterior con un PendingIntent
                PendingIntent pending_intent_de_notificacion_de_fin_servicio;
                // FLAG_IMMUTABLE exists from API 23, so it is added only there. Request code 0
                // with FLAG_UPDATE_CURRENT makes repeated postings reuse one PendingIntent instead
                // of creating a new one each time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {   // API 23 o superior
                    pending_intent_de_notificacion_de_fin_servicio = PendingIntent.getActivity(this, 0, intent_FormaDePagoActivity, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pending_intent_de_notificacion_de_fin_servicio = PendingIntent.getActivity(this, 0, intent_FormaDePagoActivity, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                // Creamos la notificación
                NotificationCompat.Builder notificacion = new NotificationCompat.Builder(this, "com.evdenor.alertas247.notificaciones");
                // setAutoCancel makes the notification disappear once it is tapped.
                notificacion
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.logo)
                        .setContentTitle(cabecera_not)
                        .setContentText(texto_not)
                        .setAutoCancel(true)
                        .setContentIntent(pending_intent_de_notificacion_de_fin_servicio);
                // Mostramos la notificación
                NotificationManager gestor_de_notificaciones = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                if (gestor_de_notificaciones != null) {
                    // A fixed id of 99 makes each new time notification replace the previous one
                    // instead of piling up.
                    gestor_de_notificaciones.notify(99, notificacion.build());
                }
                break;
            /********** Evento push de cancelar una Notificación *************/
            case Constantes._TIPO_DATOS_A_SERVICIO__ELIMINAR_NOTIFICACION_DE_ALERTA:
                int id_notificacion;
                // A missing id_not gives -1 and nothing is cancelled.
                id_notificacion = extras.getInt("id_not", -1);
                if (id_notificacion != -1) {
                    NotificationManager gestor_notificaciones = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
                    if (gestor_notificaciones != null) {
                        gestor_notificaciones.cancel(id_notificacion);
                    }
                }
                break;
            /********************** Evento Push de Cargar Contactos ******************************/
            case Constantes._TIPO_DATOS_A_SERVICIO__CARGAR_CONTACTOS:
                // A live loader is interrupted instead of having a second one started beside it.
                if (hilo_cargar_contactos == null || !hilo_cargar_contactos.isAlive()) {
                    hilo_cargar_contactos = new ClaseHiloCargarContactos(this, true);
                    hilo_cargar_contactos.start();
                } else {
                    hilo_cargar_contactos.interrupt();
                }
                break;
        }
        return START_STICKY;
    }

    // onCreate, creación del servicio
    @Override
    public void onCreate() {
        super.onCreate();

        /* Comprobar Permisos */
        if (Comun.Tenemos_Todos_Los_Permisos(this)) {
            // Everything in this branch requires that all permissions are held. Without them the
            // service hands over to SplashActivity and stops itself. In that case instance stays
            // null and the Bluetooth receiver is never registered, which onDestroy relies on.
            PowerManager power_manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (power_manager != null) {
                // A partial wake lock keeps the CPU running while the screen is off, so the
                // sleeping worker threads keep waking on schedule.
                wakeLock = power_manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "alertas247:EtiquetaWL");
                // A timeout of Long.MAX_VALUE means the lock is in practice held until onDestroy
                // releases it.
                wakeLock.acquire(Long.MAX_VALUE);
            }

            // Setting instance here, after the permission check, is what onDestroy later uses to
            // know that the receiver below was registered.
            instance = this;

            /* Iniciar servicio en Primer Plano pasando objeto Notification que será mostrado */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 and later a notification must belong to a channel, so the channel is
                // created before the foreground notification is built. A service started with
                // startForegroundService must call startForeground shortly afterwards, which both
                // branches below do.
                VG.canal_de_notificaciones = new NotificationChannel(Constantes._ID_CANAL_NOTIFICACIONES, getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                VG.canal_de_notificaciones.setLightColor(Color.BLUE);
                VG.canal_de_notificaciones.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                NotificationManager gestor_de_notificaciones = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                if (gestor_de_notificaciones != null) {
                    gestor_de_notificaciones.createNotificationChannel(VG.canal_de_notificaciones);
                }
                Intent intent_de_notificacion_de_servicio;
                intent_de_notificacion_de_servicio = new Intent(this, SplashActivity.class);
                intent_de_notificacion_de_servicio.setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The PendingIntent created on this line is not stored or attached to the builder
                // below.
                PendingIntent.getActivity(this, 0, intent_de_notificacion_de_servicio, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                NotificationCompat.Builder constructor_de_notificaciones = new NotificationCompat.Builder(this, Constantes._ID_CANAL_NOTIFICACIONES);
                // setOngoing keeps the user from swiping the notification away while the service
                // runs in the foreground.
                android.app.Notification notificacion = constructor_de_notificaciones.setOngoing(true)
                        .setSmallIcon(R.drawable.logo)
                        .setContentTitle(getResources().getString(R.string.lema))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .build();
                startForeground(Constantes._ID_NOTIFICACION_DE_SERVICIO_ALERTAS, notificacion);
            } else {
                // Before API 26 no channel is needed, and the service is promoted to the
                // foreground with an empty Notification.
                startForeground(Constantes._ID_NOTIFICACION_DE_SERVICIO_ALERTAS, new Notification());
            }

            // Obtener servicio de vibración
            vibrador = (Vibrator) getSystemService(VIBRATOR_SERVICE);

            /* Cargar Permisos para Recibir Alertas */
            Cargar_Permisos_Para_Recibir_Alertas();

            /* Cargar Horarios Permitidos */
            Cargar_Horarios_Permitidos();

            /* Cargar de la BBDD las alertas antiguas pendientes de ser enviadas al servidor y lanzar el hilo que lo hará */
            Cargar_Alertas_Pendientes_de_Enviar_al_Servidor();
            // Each map is filled before its thread starts, so the thread's first check already
            // sees the loaded entries. If a map is empty, its thread sleeps until another part of
            // the service interrupts it.
            if (hilo_envio_alertas_antiguas == null) {
                hilo_envio_alertas_antiguas = new ClaseHiloEnvioAlertasAntiguas();
                hilo_envio_alertas_antiguas.start();
            }

            /* Cargar de la BBDD las alertas pendientes de confirmar su entrega y lanzar el hilo que solicitará su estado al servidor */
            Cargar_Alertas_Pendientes_de_Confirmar_Entrega();
            // Entries loaded into this map begin with veces_pedida_confirmacion at 3, which
            // affects how soon the status thread polls them.
            if (hilo_solicitud_estado_alertas_entregadas == null) {
                hilo_solicitud_estado_alertas_entregadas = new ClaseHiloSolicitudEstadoAlertasEntregadas();
                hilo_solicitud_estado_alertas_entregadas.start();
            }

            /* Arrancar el hilo de Conexión con el Servidor de Actualizaciones */
            if (hilo_de_actualizar_datos_y_recibir_anuncios_con_el_servidor_de_actualizaciones == null) {
                // The three server threads start with different initial waits: 60 seconds for
                // updates, 30 for payments and 5 for send permissions.
                hilo_de_actualizar_datos_y_recibir_anuncios_con_el_servidor_de_actualizaciones = new ClaseHiloActualizarDatosyRecibirAnunciosconelServidordeActualizaciones(60);   // Esperar 60 segundos antes de la primera solicitud
                hilo_de_actualizar_datos_y_recibir_anuncios_con_el_servidor_de_actualizaciones.start();
            }

            /* Arrancar el hilo de Conexión de Pagos con el Servidor de Actualizaciones */
            if (hilo_pagos_con_el_servidor_de_actualizaciones == null) {
                // The payments thread's first cycle sends a request even when no payments are
                // pending.
                hilo_pagos_con_el_servidor_de_actualizaciones = new ClaseHiloPagosconelServidordeActualizaciones(30);   // Esperar 30 segundos antes de la primera solicitud
                hilo_pagos_con_el_servidor_de_actualizaciones.start();
            }

            /* Hilo de Solicitud de Permisos de Envío de Alertas */
            if (hilo_solicitud_permisos_envio_alertas == null) {
                // A thread started here waits 5 seconds, against 1 second when it is started or
                // woken by the push case.
                hilo_solicitud_permisos_envio_alertas = new ClaseHiloSolicitudPermisosEnvioAlertas(5);   // Esperar 5 segundos antes de la primera solicitud
                hilo_solicitud_permisos_envio_alertas.start();
            }

            /* Cargar Contactos en hilo */
            if (hilo_cargar_contactos == null) {
                // The contacts loader is created with the same arguments as in the push case.
                hilo_cargar_contactos = new ClaseHiloCargarContactos(this, true);
                hilo_cargar_contactos.start();
            }

            /* Preparar GPS en baja frecuencia */
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            // mFusedLocationClient must be set before this call, because Ajustar_Actualizacion_GPS
            // uses it without a null check.
            Ajustar_Actualizacion_GPS(false);

            /* Registrar el receptor de los cambios de estado del Bluetooth */
            IntentFilter intent_filtro_cambio_estado = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            // onDestroy unregisters this receiver only when instance equals this, the same
            // condition under which it is registered.
            registerReceiver(Receptor_de_Broadcast_Cambio_de_Estado_del_Bluetooth, intent_filtro_cambio_estado);
            /* Si hay un MAC de botón: encender el Bluetooth o, si ya está encendido, conectar con el botón */
            if (!VG.vg_datos_bluetooth.getMAC().isEmpty()) {
                // If the device returns no Bluetooth service or adapter, no connection is
                // attempted and no later retry is scheduled.
                BluetoothManager gestor_de_bluetooth = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
                if (gestor_de_bluetooth != null) {
                    BluetoothAdapter adaptador_bluetooth = gestor_de_bluetooth.getAdapter();
                    if (adaptador_bluetooth != null) {
                        // When the adapter is off, the connection waits for the STATE_ON
                        // broadcast.
                        if (!adaptador_bluetooth.isEnabled()) {
                            adaptador_bluetooth.enable();  // Se conectará al recibir el estado STATE_ON
                        } else {
                            // If Bluetooth is already on, no STATE_ON broadcast will arrive, so
                            // the connection is requested directly through INICIAR_BLUETOOTH.
                            Intent intent_ServicioAlertas247 = new Intent(this, ServicioAlertas247.class);
                            intent_ServicioAlertas247.putExtra("id", Constantes._TIPO_DATOS_A_SERVICIO__INICIAR_BLUETOOTH);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                startForegroundService(intent_ServicioAlertas247);
                            } else {
                                startService(intent_ServicioAlertas247);
                            }
                        }
                    }
                }
            }
        } else {
            // Llamar a la actividad SplashActivity
            Intent intent_SplashActivity = new Intent(this, SplashActivity.class);
            intent_SplashActivity.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            // FLAG_INCLUDE_STOPPED_PACKAGES is added here and in onStartCommand's setup-failure
            // branch, but not in the other activity launches.
            startActivity(intent_SplashActivity);
            // The flag is cleared so that the next start attempt runs the one-time setup again.
            VG.vg.servicio_iniciado = false;
            // onDestroy will follow. There it finds instance null and the wake lock null, so it
            // skips unregistering the receiver and releasing the lock.
            stopSelf();
        }
    }

    // onDestroy, parar los hilos y liberar recursos
    @Override
    public void onDestroy() {
        // Cerrar el Receptor del Broadcast que gestiona el estado del Bluetooth (registered, like
        // instance set, only when onCreate had all permissions)
        if (instance == this)
            unregisterReceiver(Receptor_de_Broadcast_Cambio_de_Estado_del_Bluetooth);

        // Liberar el MediaPlayer
        if (sonido_alerta != null) {
            try {
                // release is wrapped so that a failure while freeing the player cannot stop the
                // rest of the shutdown.
                sonido_alerta.release();
            } catch (Exception ex) {
                //
            }
        }

        // Parar el Hilo Conexión Bluetooth si sigue funcionando
        if (hilo_conecta_boton_bluetooth != null && hilo_conecta_boton_bluetooth.isAlive()) {
            // Threads are only signalled here, never joined, so some may still be finishing after
            // onDestroy returns.
            hilo_conecta_boton_bluetooth.Interrumpir_y_Salir();
        }

        // Parar Hilo Fin Tiempo Envío Alertas
        if (hilo_fin_tiempo_envio_alertas != null && hilo_fin_tiempo_envio_alertas.isAlive()) {
            // Each Interrumpir_y_Salir is called only on a thread that is still alive. A thread
            // that has already ended is skipped.
            hilo_fin_tiempo_envio_alertas.Interrumpir_y_Salir();
        }

        // Parar Hilo Horario de Recepción
        if (hilo_estamos_dentro_del_horario_de_recepcion != null && hilo_estamos_dentro_del_horario_de_recepcion.isAlive()) {
            hilo_estamos_dentro_del_horario_de_recepcion.Interrumpir_y_Salir();
        }

        // Parar Hilo Nombre de Dominio a IP
        if (hilo_nombre_de_dominio_a_IP != null && hilo_nombre_de_dominio_a_IP.isAlive()) {
            hilo_nombre_de_dominio_a_IP.Interrumpir_y_Salir();
        }

        // Parar Hilo Conexión Persistente con el Servidor de Moviles
        if (hilo_de_conexion_persistente_con_el_servidor_de_moviles != null && hilo_de_conexion_persistente_con_el_servidor_de_moviles.isAlive()) {
            hilo_de_conexion_persistente_con_el_servidor_de_moviles.Interrumpir_y_Salir();
        }

        // Parar Hilo de Pagos con el Servidor de Actualizaciones
        if (hilo_pagos_con_el_servidor_de_actualizaciones != null && hilo_pagos_con_el_servidor_de_actualizaciones.isAlive()) {
            hilo_pagos_con_el_servidor_de_actualizaciones.Interrumpir_y_Salir();
        }

        // Parar Hilo de Actualizar Datos y Recibir Anuncios
        if (hilo_de_actualizar_datos_y_recibir_anuncios_con_el_servidor_de_actualizaciones != null && hilo_de_actualizar_datos_y_recibir_anuncios_con_el_servidor_de_actualizaciones.isAlive()) {
            hilo_de_actualizar_datos_y_recibir_anuncios_con_el_servidor_de_actualizaciones.Interrumpir_y_Salir();
        }

        // Parar el Hilo de Conexión de Enviar Alerta de Prueba que pudiera estar ejecutándose
        if (hilo_conexion_servidor_alertas__enviar_alerta_de_prueba != null && hilo_conexion_servidor_alertas__enviar_alerta_de_prueba.isAlive()) {
            // A test alert that is still sending is told to quit, and so is its watcher below.
            hilo_conexion_servidor_alertas__enviar_alerta_de_prueba.Interrumpir_y_Salir();
        }

        // Parar el hilo_fin_alerta_de_prueba que pudiera estar ejecutándose
        if (hilo_fin_alerta_de_prueba != null && hilo_fin_alerta_de_prueba.isAlive()) {
            hilo_fin_alerta_de_prueba.Interrumpir_y_Salir();
        }

        //Parar Hilo Fin Alerta Real
        if (hilo_fin_alerta_real != null && hilo_fin_alerta_real.isAlive()) {
            hilo_fin_alerta_real.Interrumpir_y_Salir();
        }

        //Parar Hilo Envio Alertas Antiguas
        if (hilo_envio_alertas_antiguas != null && hilo_envio_alertas_antiguas.isAlive()) {
            // The resend thread's own interrupt handler ends its current wait and cancels a resend
            // that is in progress.
            hilo_envio_alertas_antiguas.Interrumpir_y_Salir();
        }

        //Parar Hilo Solicitud Permisos Envio Alertas
        if (hilo_solicitud_permisos_envio_alertas != null && hilo_solicitud_permisos_envio_alertas.isAlive()) {
            hilo_solicitud_permisos_envio_alertas.Interrumpir_y_Salir();
        }

        /* Salir */
        instance = null;
        // isHeld avoids releasing a lock that was never acquired or was already released.
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
        /* Activar Flag de servicio Parado */
        VG.vg.servicio_iniciado = false;
        // The flag is cleared before super.onDestroy, so a start that arrives after this runs the
        // one-time setup again.
        super.onDestroy();
    }

    // onTaskRemoved, reiniciar el servicio
    @Override
    public void onTaskRemoved(Intent intent) {
        // Removing the app's task from recents sends a start intent without extras. The running
        // instance keeps servicio_iniciado set, so the request is handled as a plain start and the
        // setup is not repeated.
        super.onTaskRemoved(intent);
        // getClass() on this instance names this service class, so the intent targets the same
        // service.
        Intent intent_ServicioAlertas247 = new Intent(ServicioAlertas247.this, getClass());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent_ServicioAlertas247);
        } else {
            startService(intent_ServicioAlertas247);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, and clients reach the service only through start intents.
        return null;
    }

    /* Ajustar la actualización del GPS: alta frecuencia (cada 2 segundos) si ajustar_para_alerta, baja frecuencia (cada 25 segundos) si no */
    private void Ajustar_Actualizacion_GPS(boolean ajustar_para_alerta) {
        // Without fine location permission nothing changes, and any callback already registered
        // stays active at its old rate. With permission, the old callback is removed before the
        // new one is created, so only one subscription remains. Callbacks run on the main looper,
        // and each delivered fix is stored with its own time.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // On the first call there is no previous callback, so there is nothing to remove.
            if (Callback_de_localizacion != null) {
                mFusedLocationClient.removeLocationUpdates(Callback_de_localizacion);
            }
            // Callback de localización: guarda cada posición recibida
            Callback_de_localizacion = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    for (Location localizacion : locationResult.getLocations()) {
                        // A single LocationResult can carry several fixes. Each one is stored with
                        // the time the fix was taken, not the time it arrived.
                        VG.vg_posiciones_nuestras.putPosicion(new LatLng(localizacion.getLatitude(), localizacion.getLongitude()), localizacion.getTime());
                    }
                }
            };

            // The request is rebuilt on every call, so the rates chosen below fully replace the
            // previous ones.
            LocationRequest solicitud_de_localizacion = LocationRequest.create();

            // true selects 2-second updates, used while an alert is being tracked; false selects
            // 25-second updates.
            if (ajustar_para_alerta) {
                solicitud_de_localizacion.setInterval(_TIEMPO_ENTRE_ACTUALIZACIONES_DE_POSICION_CON_ALERTA);
                solicitud_de_localizacion.setFastestInterval(_TIEMPO_MINIMO_ENTRE_ACTUALIZACIONES_DE_POSICION_CON_ALERTA);
            } else {
                solicitud_de_localizacion.setInterval(_TIEMPO_ENTRE_ACTUALIZACIONES_DE_POSICION_SIN_ALERTA);
                solicitud_de_localizacion.setFastestInterval(_TIEMPO_MINIMO_ENTRE_ACTUALIZACIONES_DE_POSICION_SIN_ALERTA);
            }
            // High accuracy is requested at both rates; only the interval changes.
            solicitud_de_localizacion.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);       // Máxima precisión
            // Iniciar el reporte de actualizaciones de localización
            mFusedLocationClient.requestLocationUpdates(solicitud_de_localizacion, Callback_de_localizacion, Looper.getMainLooper());
        }
    }

    /* Cargar de Alertas_Enviadas y LDAlertas_Enviadas las alertas con estado -1 (no entregadas al servidor) y sus números de teléfono en alertas_antiguas_pendientes_de_enviar */
    private void Cargar_Alertas_Pendientes_de_Enviar_al_Servidor() {
        // The map is cleared first, so reloading replaces its contents instead of adding to them.
        alertas_antiguas_pendientes_de_enviar.clear();
        // The database helper, the database and the cursor are all closed at the end of the
        // method. The helper is closed even when no database could be opened.
        Consultas_BD helper_base_de_datos = new Consultas_BD(this, null);
        SQLiteDatabase base_de_datos = helper_base_de_datos.getReadableDatabase();
        if (base_de_datos != null) {
            // The join returns one row per phone line, and the sort puts all rows of an alert next
            // to each other. For example, rows (7,a), (7,b), (9,c) become alert 7 with numbers a
            // and b, then alert 9 with c. After reading b, moveToNext lands on row 9, the id test
            // ends the inner loop, and the outer loop reads row 9 as a new header without moving
            // again.
            String sql = "SELECT Alertas_Enviadas.id_alerta,nombre,direccion,fecha_hora_c_alerta_U,fecha_hora_c_alerta_L,fecha_hora_c_alerta_e_U,fecha_hora_s_alerta_U,estado_alerta,resultado_alerta,tipo_de_alerta,id_posicion,fecha_hora_c_posicion_U,longitud,latitud,Alertas_Enviadas.crc,id_ldalerta,propietario,movil,fecha_hora_entrega_U,estado_ldalerta,LDAlertas_Enviadas.crc FROM Alertas_Enviadas JOIN LDAlertas_Enviadas ON Alertas_Enviadas.id_alerta=LDAlertas_Enviadas.id_alerta WHERE estado_alerta=-1 ORDER BY Alertas_Enviadas.id_alerta,movil";
            Cursor c = base_de_datos.rawQuery(sql, null);
            // An empty result makes moveToFirst return false, so the loop never runs and the map
            // stays empty.
            boolean continuar = c.moveToFirst();
            while (continuar) {
                // The header columns 0 to 14 are read again for each alert group. The line columns
                // 15 to 20 are read inside the inner loop.
                Tipos.ClaseAlertasPendientesdeConfirmarEntrega alerta_pendiente = new Tipos.ClaseAlertasPendientesdeConfirmarEntrega();
                // Leer datos del registro de Alertas_Enviadas
                alerta_pendiente.alerta = new Tipos.clase_alertas_enviadas(c.getInt(0),
                        c.getString(1),
                        c.getString(2),
                        c.getLong(3),
                        c.getLong(4),
                        c.getLong(5),
                        c.getLong(6),
                        c.getShort(7),
                        c.getInt(8),
                        c.getShort(9),
                        c.getInt(10),
                        c.getLong(11),
                        c.getDouble(12),
                        c.getDouble(13),
                        c.getInt(14)); // Solo se usa el registro si su crc es correcto
                // getCrc recomputes the checksum from the fields read, and the row is used only
                // when it matches the stored crc. Otherwise the cursor just moves on one row.
                if (alerta_pendiente.alerta.crc == alerta_pendiente.alerta.getCrc()) {
                    /* Cargar los Números de Teléfono de la Alerta, varios registros de LDAlertas_Enviadas */
                    alerta_pendiente.numero_de_numeros = 0;
                    // The do-while processes the current row before testing, so the header row's
                    // own line is always examined.
                    boolean continuar_proceso = true;
                    do {
                        Tipos.clase_ldalertas_enviadas ldalerta = new Tipos.clase_ldalertas_enviadas(c.getInt(15),
                                c.getInt(0),
                                c.getString(16),
                                c.getString(17),
                                c.getInt(18),
                                c.getShort(19),
                                c.getInt(20));
                        // A line whose checksum fails is skipped without stopping the alert.
                        // numero_de_numeros counts only the lines that pass.
                        if (ldalerta.crc == ldalerta.getCrc()) {  // Solo se usa el registro si su crc es correcto
                            // The post-increment stores the number at the current count and then
                            // advances it, so numbers are packed from index 0 upward.
                            alerta_pendiente.numeros[alerta_pendiente.numero_de_numeros++] = ldalerta.movil;
                        }

                        // Checking isLast before moving forward ends both loops on the final row,
                        // instead of reading from a cursor position past the end.
                        if (c.isLast()) {   // Última fila
                            continuar = false;
                            continuar_proceso = false;
                        } else {
                            // continuar records whether the move succeeded, so the outer loop
                            // stops once the rows are used up.
                            continuar = c.moveToNext();     // Apuntar a la siguiente fila
                            // The next row continues this alert only if it has the same id.
                            // Otherwise the outer loop picks it up as the header of the next
                            // alert.
                            continuar_proceso = alerta_pendiente.alerta.id_alerta == c.getInt(0); // Si hay más números en la misma alerta continuar
                        }
                    } while (continuar_proceso);
                    // Si se han cargado uno o más números insertarla en la lista de alertas pendientes de enviar al servidor
                    if (alerta_pendiente.numero_de_numeros > 0) {
                        // An alert is queued only if at least one of its lines passed the
                        // checksum. An alert with none is dropped for this load.
                        alertas_antiguas_pendientes_de_enviar.put(alerta_pendiente.alerta.id_alerta, alerta_pendiente);
                    }
                } else {
                    // The header checksum failed, so this row is skipped.
                    continuar = c.moveToNext();
                }
            }
            // The cursor is closed before the database, and the helper is closed last.
            c.close();
            base_de_datos.close();
        }
        helper_base_de_datos.close();
    }

    /* Cargar de Alertas_Enviadas y LDAlertas_Enviadas las alertas entregadas al servidor (estado 1) con números pendientes de confirmar entrega (estado -1 o 1) en alertas_pendientes_de_confirmar_entrega */
    private void Cargar_Alertas_Pendientes_de_Confirmar_Entrega() {
        // This uses the same grouped walk as the loader above, but with a different filter. It
        // takes alerts with state 1 whose lines are in state -1 or 1, and it sets each entry's
        // request count to 3.
        alertas_pendientes_de_confirmar_entrega.clear();
        Consultas_BD helper_base_de_datos = new Consultas_BD(this, null);
        SQLiteDatabase base_de_datos = helper_base_de_datos.getReadableDatabase();
        if (base_de_datos != null) {
            // Lines in any other state are left out, so each alert here carries only the numbers
            // whose delivery is still unconfirmed.
            String sql = "SELECT Alertas_Enviadas.id_alerta,nombre,direccion,fecha_hora_c_alerta_U,fecha_hora_c_alerta_L,fecha_hora_c_alerta_e_U,fecha_hora_s_alerta_U,estado_alerta,resultado_alerta,tipo_de_alerta,id_posicion,fecha_hora_c_posicion_U,longitud,latitud,Alertas_Enviadas.crc,id_ldalerta,propietario,movil,fecha_hora_entrega_U,estado_ldalerta,LDAlertas_Enviadas.crc FROM Alertas_Enviadas JOIN LDAlertas_Enviadas ON Alertas_Enviadas.id_alerta=LDAlertas_Enviadas.id_alerta WHERE estado_alerta=1 AND estado_ldalerta IN (-1,1) ORDER BY Alertas_Enviadas.id_alerta,movil";
            Cursor c = base_de_datos.rawQuery(sql, null);
            boolean continuar = c.moveToFirst();
            while (continuar) {
                Tipos.ClaseAlertasPendientesdeConfirmarEntrega alerta_pendiente = new Tipos.ClaseAlertasPendientesdeConfirmarEntrega();
                // Leer datos del registro de Alertas_Enviadas
                alerta_pendiente.alerta = new Tipos.clase_alertas_enviadas(c.getInt(0),
                        c.getString(1),
                        c.getString(2),
                        c.getLong(3),
                        c.getLong(4),
                        c.getLong(5),
                        c.getLong(6),
                        c.getShort(7),
                        c.getInt(8),
                        c.getShort(9),
                        c.getInt(10),
                        c.getLong(11),
                        c.getDouble(12),
                        c.getDouble(13),
                        c.getInt(14)); // Solo se usa el registro si su crc es correcto
                // Rows whose header checksum fails are skipped one at a time, as in the loader
                // above.
                if (alerta_pendiente.alerta.crc == alerta_pendiente.alerta.getCrc()) {
                    /* Cargar los Números de Teléfono de la Alerta, varios registros de LDAlertas_Enviadas */
                    alerta_pendiente.numero_de_numeros = 0;
                    boolean continuar_proceso = true;
                    do {
                        Tipos.clase_ldalertas_enviadas ldalerta = new Tipos.clase_ldalertas_enviadas(c.getInt(15),
                                c.getInt(0),
                                c.getString(16),
                                c.getString(17),
                                c.getInt(18),
                                c.getShort(19),
                                c.getInt(20));
                        if (ldalerta.crc == ldalerta.getCrc()) {  // Solo se usa el registro si su crc es correcto
                            alerta_pendiente.numeros[alerta_pendiente.numero_de_numeros++] = ldalerta.movil;
                        }

                        if (c.isLast()) {   // Última fila
                            continuar = false;
                            continuar_proceso = false;
                        } else {
                            // The continuation rule is the same as in the loader above: same id
                            // continues the alert, any other id starts the next one.
                            continuar = c.moveToNext();
                            continuar_proceso = alerta_pendiente.alerta.id_alerta == c.getInt(0); // Si hay más números en la misma alerta continuar
                        }
                    } while (continuar_proceso);
                    // Si se han cargado uno o más números insertarla en la lista de alertas pendientes de confirmar entrega
                    if (alerta_pendiente.numero_de_numeros > 0) {
                        // Starting at 3 keeps the status thread's first poll at the 60-second
                        // tier, but the next increment to 4 moves the alert to the 300-second
                        // tier. A freshly sent real alert starts at 0 instead and gets four rounds
                        // at 60 seconds.
                        alerta_pendiente.veces_pedida_confirmacion = 3;
                        alertas_pendientes_de_confirmar_entrega.put(alerta_pendiente.alerta.id_alerta, alerta_pendiente);
                    }
                } else {
                    continuar = c.moveToNext();
                }
            }
            c.close();
            base_de_datos.close();
        }
        helper_base_de_datos.close();
    }

    /* Cargar Horarios Permitidos */
    private void Cargar_Horarios_Permitidos() {
        // The list is cleared before reloading, so schedules deleted from the table do not linger
        // in memory.
        VG.listado_horarios_permitidos.clear();
        // This single object is refilled for each row and handed to a new tipo_horarios_permitidos
        // each time.
        Tipos.clase_horarios registro_horario = new Tipos.clase_horarios();
        Consultas_BD helper_base_de_datos = new Consultas_BD(this, null);
        SQLiteDatabase base_de_datos = helper_base_de_datos.getReadableDatabase();
        if (base_de_datos != null) {
            // Only active rows are loaded, which is why activo is set to 1 below instead of being
            // read from the table.
            String sql = "SELECT id_horario,dias_semana,hora_desde,hora_hasta FROM Horarios WHERE activo=1";
            Cursor c = base_de_datos.rawQuery(sql, null);
            boolean continuar = c.moveToFirst();
            while (continuar) {
                registro_horario.id_horario = c.getInt(0);
                registro_horario.dias_semana = c.getInt(1);
                registro_horario.hora_desde = c.getLong(2);
                registro_horario.hora_hasta = c.getLong(3);
                // Every row selected has activo=1, so the constant matches the stored value.
                registro_horario.activo = 1;
                // Entries are keyed by id_horario, so a duplicate id in the table keeps only the
                // last row read.
                Tipos.tipo_horarios_permitidos horario_permitido = new Tipos.tipo_horarios_permitidos(registro_horario);
                VG.listado_horarios_permitidos.put(registro_horario.id_horario, horario_permitido);
                continuar = c.moveToNext();
            }
            c.close();
            base_de_datos.close();
        }
        helper_base_de_datos.close();
    }

    /* Cargar Permisos para Recibir Alertas de la Base de Datos */
    private void Cargar_Permisos_Para_Recibir_Alertas() {
        // The list is rebuilt from the table, replacing whatever the push cases had put in it.
        VG.listado_clientes_permitidos.clear();
        Tipos.tipo_clientes_permitidos cliente_permitido;
        Consultas_BD helper_base_de_datos = new Consultas_BD(this, null);
        SQLiteDatabase base_de_datos = helper_base_de_datos.getReadableDatabase();
        if (base_de_datos != null) {
            // Unlike the schedules, every row of Permisos is loaded, whatever its estado.
            String sql = "SELECT id_cliente,estado FROM Permisos";
            Cursor c = base_de_datos.rawQuery(sql, null);
            boolean continuar = c.moveToFirst();
            while (continuar) {
                // Each loaded permission is marked as not yet sent to the server, whatever was
                // true before this load.
                cliente_permitido = new Tipos.tipo_clientes_permitidos(c.getShort(1), Constantes._PERMISO_RECIBIR_ALARMAS_ENVIADO_A_SERVIDOR__NO);
                VG.listado_clientes_permitidos.put(c.getInt(0), cliente_permitido);
                continuar = c.moveToNext();
            }
            c.close();
            base_de_datos.close();
        }
        helper_base_de_datos.close();
    }

    // Enviar Alerta Real
    private void Enviar_Alerta_Real(short tipo_alerta_a_enviar) {
        // While the Bluetooth button is being switched off, requests are ignored without notice,
        // and the gate below is not touched.
        if (VG.vg_datos_bluetooth.isApagandoBotonBluetooth()) return;   // No se envían alertas mientras se apaga el botón Bluetooth
        /* Comprobaciones */
        if (VG.vg_datos_enviar_alerta.permitir_nueva_alerta_real) {   // Si permitimos enviar nueva alerta
            // If an alert is being received at that moment, this call sends nothing and the user
            // has to press again. For a received fixed-position alert, MainActivity is asked to
            // stop it if it is active; otherwise only the receiving flag is cleared. For other
            // received types the flag is cleared unless MapaActivity is showing.
            if (VG.vg_datos_de_alerta_recibida.recibiendo_alerta) {
                // Received fixed-position alerts, test or real, take the branch that involves
                // MainActivity.
                if ((VG.vg_datos_de_alerta_recibida.alerta_recibida.tipo_de_alerta == Constantes._TIPO_DE_ALERTA__POSICION_FIJA_DE_PRUEBA) || (VG.vg_datos_de_alerta_recibida.alerta_recibida.tipo_de_alerta == Constantes._TIPO_DE_ALERTA__POSICION_FIJA_REAL)) {
                    /* Avisar a MainActivity si está activa */
                    if (VG.vg_actividades.MainActivity_activa) {
                        Intent intent_MainActivity = new Intent(this, MainActivity.class);
                        intent_MainActivity.setFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent_MainActivity.putExtra("origen", Constantes._ORIGEN_DATOS__SERVICIO);
                        intent_MainActivity.putExtra("tipo", Constantes._TIPO_DATOS_A_MAINACTIVITY__DETENER_ALERTA_POSICION_FIJA);
                        startActivity(intent_MainActivity);
                    } else {
                        // With MainActivity inactive, clearing the flag is the only way this
                        // branch ends the reception.
                        VG.vg_datos_de_alerta_recibida.recibiendo_alerta = false;
                    }
                } else {
                    // While MapaActivity is active, the reception is left running.
                    if (!VG.vg_actividades.MapaActivity_activa)
                        VG.vg_datos_de_alerta_recibida.recibiendo_alerta = false;
                }
            } else { // no se están recibiendo alertas
                // The gate is closed before anything else, so further requests are ignored until
                // it reopens. It reopens after the watcher's cooldown, through the stop-alert
                // case, or at once if the database cannot be opened.
                VG.vg_datos_enviar_alerta.permitir_nueva_alerta_real = false;
                // Sending requires the client's name and address, this phone's own number and at
                // least one contact phone. Without them, the alert is recorded as failed for lack
                // of data and a watcher is started with no send thread.
                if ((!VG.vg_datos_cliente.nombre.isEmpty()) && (!VG.vg_datos_cliente.direccion.isEmpty()) && (!VG.vg_datos_movil.numero_de_movil.numero_nacional.isEmpty()) && (VG.vg_datos_cliente.numero_de_moviles > 0)) {
                    /* Rellenar datos */
                    datos_hilo_conexion_servidor_alerta_real = new Tipos.clase_datos_hilos_conexion_servidor_alertas();
                    // Rellenar datos solicitud según el tipo
                    switch (tipo_alerta_a_enviar) {
                        case Constantes._TIPO_ALERTA_A_ENVIAR__POSICION_FIJA:
                            datos_hilo_conexion_servidor_alerta_real.tipo_de_solicitud = ClaseHiloConexionServidorAlertas._TIPO_DE_SOLICITUD__ALERTA_POSICION_FIJA_REAL;
                            datos_hilo_conexion_servidor_alerta_real.tipo_de_alerta = Constantes._TIPO_DE_ALERTA__POSICION_FIJA_REAL;
                            datos_hilo_conexion_servidor_alerta_real.comercio = VG.vg_datos_cliente.nombre;
                            datos_hilo_conexion_servidor_alerta_real.direccion = VG.vg_datos_cliente.direccion;
                            break;
                        case Constantes._TIPO_ALERTA_A_ENVIAR__POSICION_VARIABLE:
                            datos_hilo_conexion_servidor_alerta_real.tipo_de_solicitud = ClaseHiloConexionServidorAlertas._TIPO_DE_SOLICITUD__ALERTA_POSICION_VARIABLE_REAL;
                            datos_hilo_conexion_servidor_alerta_real.tipo_de_alerta = Constantes._TIPO_DE_ALERTA__POSICION_VARIABLE_REAL;
                            datos_hilo_conexion_servidor_alerta_real.comercio = VG.vg_datos_cliente.nombre;
                            datos_hilo_conexion_servidor_alerta_real.direccion = VG.vg_datos_cliente.direccion;
                            break;
                        case Constantes._TIPO_ALERTA_A_ENVIAR__SEGUIMIENTO:
                            datos_hilo_conexion_servidor_alerta_real.tipo_de_solicitud = ClaseHiloConexionServidorAlertas._TIPO_DE_SOLICITUD__ALERTA_SEGUIMIENTO_REAL;
                            datos_hilo_conexion_servidor_alerta_real.tipo_de_alerta = Constantes._TIPO_DE_ALERTA__SEGUIMIENTO_REAL;
                            datos_hilo_conexion_servidor_alerta_real.comercio = VG.vg_datos_cliente.nombre;
                            datos_hilo_conexion_servidor_alerta_real.direccion = VG.vg_datos_cliente.descripcion_para_alerta_de_seguimiento;
                            break;
                    }
                    long ahora_en_milisegundos = Comun.Fecha_Hora(true);
                    datos_hilo_conexion_servidor_alerta_real.fecha_hora_cliente_UTC = ahora_en_milisegundos;
                    datos_hilo_conexion_servidor_alerta_real.fecha_hora_cliente_LOCAL = Comun.Convertir_Fecha_Hora_UTC_a_Local(ahora_en_milisegundos);
                    // The number of phones is capped at 10. For a tracking alert, only the phones
                    // flagged for tracking alerts are copied, packed from index 0. For example,
                    // four phones flagged true, false, true, false give numeros[0] = phone 0,
                    // numeros[1] = phone 2, and a count of 2. Other types copy all phones up to
                    // the cap.
                    datos_hilo_conexion_servidor_alerta_real.numero_de_numeros = (short) Math.min(VG.vg_datos_cliente.numero_de_moviles, 10);   // Como máximo 10 números
                    // Counts the phones actually copied. It becomes the request's final phone
                    // count once the loop ends.
                    short contador_de_numeros_permitidos = 0;
                    for (short contador = 0; contador < datos_hilo_conexion_servidor_alerta_real.numero_de_numeros; contador++) {
                        // For a tracking alert, enviar_al_movil_alerta_de_seguimiento is read at
                        // each index up to the capped count, so it must have at least that many
                        // entries.
                        if ((tipo_alerta_a_enviar != Constantes._TIPO_ALERTA_A_ENVIAR__SEGUIMIENTO) || (VG.vg_datos_cliente.enviar_al_movil_alerta_de_seguimiento[contador])) { // En el tipo 3 solo a los móviles marcados
                            datos_hilo_conexion_servidor_alerta_real.numeros[contador_de_numeros_permitidos].id_movil = VG.vg_datos_cliente.moviles_a_llamar[contador].id_movil_a_llamar;
                            datos_hilo_conexion_servidor_alerta_real.numeros[contador_de_numeros_permitidos].propietario = VG.vg_datos_cliente.moviles_a_llamar[contador].propietario;
                            datos_hilo_conexion_servidor_alerta_real.numeros[contador_de_numeros_permitidos].numero = VG.vg_datos_cliente.moviles_a_llamar[contador].numero_movil;
                            datos_hilo_conexion_servidor_alerta_real.numeros[contador_de_numeros_permitidos++].estado = -1;
                        }
                    }
                    // The capped count is replaced with the number of phones actually copied. A
                    // tracking alert with no flagged phones ends with 0.
                    datos_hilo_conexion_servidor_alerta_real.numero_de_numeros = contador_de_numeros_permitidos;
                    /* Insertar la Alerta Enviada en Alertas_Enviadas y LDAlertas_Enviadas de la Base de Datos local */
                    Consultas_BD helper_base_de_datos = new Consultas_BD(this, null);
                    // The database is opened for writing because the header and its lines are
                    // inserted below.
                    SQLiteDatabase base_de_datos = helper_base_de_datos.getWritableDatabase();
                    if (base_de_datos != null) {
                        /* Rellenar VG.vg_datos_enviar_alerta con los datos de la alerta a enviar */
                        VG.vg_datos_enviar_alerta.alerta = new Tipos.clase_alertas_enviadas();
                        // The local id comes from a post-incremented counter. The same id is
                        // passed to the send thread below as id_alerta_en_PC.
                        VG.vg_datos_enviar_alerta.alerta.id_alerta = VG.vg_datos_enviar_alerta.proximo_id_alerta++;
                        VG.vg_datos_enviar_alerta.alerta.nombre = datos_hilo_conexion_servidor_alerta_real.comercio;
                        VG.vg_datos_enviar_alerta.alerta.direccion = datos_hilo_conexion_servidor_alerta_real.direccion;
                        VG.vg_datos_enviar_alerta.alerta.tipo_de_alerta = datos_hilo_conexion_servidor_alerta_real.tipo_de_alerta;
                        VG.vg_datos_enviar_alerta.alerta.fecha_hora_cliente_alerta_UTC = datos_hilo_conexion_servidor_alerta_real.fecha_hora_cliente_UTC;
                        VG.vg_datos_enviar_alerta.alerta.fecha_hora_cliente_alerta_LOCAL = datos_hilo_conexion_servidor_alerta_real.fecha_hora_cliente_LOCAL;
                        VG.vg_datos_enviar_alerta.alerta.fecha_hora_cliente_alerta_entregada_a_servidor_UTC = 0L;
                        // Until the server replies, the server time field holds the client time.
                        VG.vg_datos_enviar_alerta.alerta.fecha_hora_servidor_alerta_UTC = VG.vg_datos_enviar_alerta.alerta.fecha_hora_cliente_alerta_UTC;   // Hasta tener la fecha del servidor
                        VG.vg_datos_enviar_alerta.alerta.estado_alerta = Constantes._ESTADO_ALERTA__NO_ENTREGADA_A_SERVIDOR_ALERTA;
                        VG.vg_datos_enviar_alerta.alerta.resultado_alerta = 0;
                        // The same fix is copied into both the stored alert and the request. If a
                        // newer fix arrives between the two copies, it does not make them differ.
                        VG.clase_posicion_completa ultima_posicion = VG.vg_posiciones_nuestras.getUltimaPosicion();
                        VG.vg_datos_enviar_alerta.alerta.id_posicion = ultima_posicion.id_posicion;
                        VG.vg_datos_enviar_alerta.alerta.fecha_hora_c_posicion_U = ultima_posicion.fecha_posicion_UTC;
                        VG.vg_datos_enviar_alerta.alerta.longitud = ultima_posicion.posicion.longitude;
                        VG.vg_datos_enviar_alerta.alerta.latitud = ultima_posicion.posicion.latitude;
                        // Insertar alerta en Alertas_Enviadas
                        Consultas_BD.Insertar_T_Alertas_Enviadas(base_de_datos, VG.vg_datos_enviar_alerta.alerta);
                        // Rellenar e insertar las líneas de la alerta
                        VG.vg_datos_enviar_alerta.numero_ldalertas = datos_hilo_conexion_servidor_alerta_real.numero_de_numeros;
                        // The header and its lines are inserted before the send thread starts, so
                        // the rows exist when the watcher later looks them up.
                        for (short contador = 0; contador < datos_hilo_conexion_servidor_alerta_real.numero_de_numeros; contador++) {
                            VG.vg_datos_enviar_alerta.vector_ldalerta[contador] = new Tipos.clase_ldalertas_enviadas();
                            VG.vg_datos_enviar_alerta.vector_ldalerta[contador].id_alerta = VG.vg_datos_enviar_alerta.alerta.id_alerta;
                            // Line ids are the array index plus 1, so the first line is 1,
                            // matching the single line of a test alert.
                            VG.vg_datos_enviar_alerta.vector_ldalerta[contador].id_ldalerta = contador + 1;     // En la BBDD empezamos desde 1
                            VG.vg_datos_enviar_alerta.vector_ldalerta[contador].propietario = datos_hilo_conexion_servidor_alerta_real.numeros[contador].propietario;
                            VG.vg_datos_enviar_alerta.vector_ldalerta[contador].movil = datos_hilo_conexion_servidor_alerta_real.numeros[contador].numero;
                            VG.vg_datos_enviar_alerta.vector_ldalerta[contador].fecha_hora_servidor_entrega_UTC = 0L;          // Aún no hay fecha del servidor
                            VG.vg_datos_enviar_alerta.vector_ldalerta[contador].estado_ldalerta = Constantes._ESTADO_LDALERTA__PENDIENTE_AVISO;     // Recién creada
                            // Insertar la línea en LDAlertas_Enviadas
                            Consultas_BD.Insertar_T_LDAlertas_Enviadas(base_de_datos, VG.vg_datos_enviar_alerta.vector_ldalerta[contador]);
                        }
                        // Cerrar la BD
                        base_de_datos.close();
                        // Completar los datos del hilo de envío
                        datos_hilo_conexion_servidor_alerta_real.id_alerta_en_PC = VG.vg_datos_enviar_alerta.alerta.id_alerta;
                        // The request carries the position id and time as well as the coordinates
                        // of the fix it reports.
                        datos_hilo_conexion_servidor_alerta_real.id_posicion_a_enviar = ultima_posicion.id_posicion;
                        datos_hilo_conexion_servidor_alerta_real.fecha_posicion_UTC = ultima_posicion.fecha_posicion_UTC;
                        datos_hilo_conexion_servidor_alerta_real.posicion_a_enviar = ultima_posicion.posicion;
                        // Lanzar Hilo para Enviar la Alerta
                        hilo_conexion_servidor_alertas__enviar_alerta_real = new ClaseHiloConexionServidorAlertas(this, datos_hilo_conexion_servidor_alerta_real);
                        // The send thread is assigned before the watcher is created. The watcher's
                        // constructor-time check therefore sees a non-null field and starts in the
                        // sending phase.
                        hilo_conexion_servidor_alertas__enviar_alerta_real.start();
                        // Lanzar hilo_fin_alerta_real
                        hilo_fin_alerta_real = new ClaseHiloFinAlertaReal();
                        // ClaseHiloFinAlertaReal reads the alert type from the slot filled above
                        // to choose its timings.
                        hilo_fin_alerta_real.start();
                    } else {
                        // If the database cannot be opened, no row is written and no thread
                        // starts, so reopening the gate is the only effect.
                        VG.vg_datos_enviar_alerta.permitir_nueva_alerta_real = true;    // Permitir enviar otra alerta si no se pudo abrir la BD
                    }
                    // The helper is closed on both outcomes of the database open.
                    helper_base_de_datos.close();
                } else {    // No se tienen todos los datos necesarios
                    // Even without the data needed to send, a row is written so the attempt
                    // appears in the sent-alerts listing with its reason.
                    Consultas_BD helper_base_de_datos = new Consultas_BD(this, null);
                    SQLiteDatabase base_de_datos = helper_base_de_datos.getReadableDatabase();
                    if (base_de_datos != null) {
                        Tipos.clase_alertas_enviadas alerta_a_enviar = new Tipos.clase_alertas_enviadas();
                        alerta_a_enviar.id_alerta = VG.vg_datos_enviar_alerta.proximo_id_alerta++;
                        alerta_a_enviar.nombre = VG.vg_datos_cliente.nombre;
                        alerta_a_enviar.direccion = VG.vg_datos_cliente.direccion;
                        alerta_a_enviar.fecha_hora_cliente_alerta_UTC = Comun.Fecha_Hora(true);
                        alerta_a_enviar.fecha_hora_cliente_alerta_LOCAL = Comun.Convertir_Fecha_Hora_UTC_a_Local(alerta_a_enviar.fecha_hora_cliente_alerta_UTC);
                        alerta_a_enviar.fecha_hora_cliente_alerta_entregada_a_servidor_UTC = 0L;
                        alerta_a_enviar.fecha_hora_servidor_alerta_UTC = alerta_a_enviar.fecha_hora_cliente_alerta_UTC;
                        // No lines are inserted for this alert, and its type and position are left
                        // at their defaults.
                        alerta_a_enviar.estado_alerta = Constantes._ESTADO_ALERTA__NO_ENTREGADA_POR_FALTA_DE_INFORMACION;     // Faltan datos para enviar la alerta
                        alerta_a_enviar.resultado_alerta = 0;
                        // Insertar la Alerta Enviada en Alertas_Enviadas de la Base de Datos local
                        Consultas_BD.Insertar_T_Alertas_Enviadas(base_de_datos, alerta_a_enviar);
                        // Cerrar la BD
                        base_de_datos.close();
                    }
                    helper_base_de_datos.close();
                    // No habrá un hilo de conexión con el servidor
                    hilo_conexion_servidor_alertas__enviar_alerta_real = null;
                    // Lanzar el hilo_fin_alerta_real
                    hilo_fin_alerta_real = new ClaseHiloFinAlertaReal();
                    // With the send field null, the watcher starts straight in the cooldown phase.
                    // A failed attempt therefore still waits out the full cooldown before another
                    // is allowed.
                    hilo_fin_alerta_real.start();
                }
                // Both branches change the sent-alerts listing. If MainActivity is inactive, only
                // its changes flag is raised.
                Enviar_Datos_a_MainActivity(Constantes._TIPO_DATOS_A_MAINACTIVITY__NUEVAS_ALERTAS_ENVIADAS_EN_LISTADO, false);  // Cambios en las alertas enviadas
            }
        }
    }

    /*************************************** Hilos ****************************************/
    /* Hilo de Envío Alertas Antiguas */
    public class ClaseHiloEnvioAlertasAntiguas extends Thread {
        /**
         * This field is kept across loop rounds. A resend that was interrupted but is still alive
         * blocks the next batch until it has ended.
         */
        private ClaseHiloConexionServidorAlertas hilo_conexion_servidor_alertas__enviar_alerta_antigua = null;
        /**
         * volatile makes an exit request from another thread visible on this thread's next loop
         * check.
         */
        private volatile boolean salir_del_hilo;

        ClaseHiloEnvioAlertasAntiguas() {
            salir_del_hilo = false;
        }

        /**
         * The flag is set before the interrupt, so the code that catches the interrupt already
         * sees the exit request.
         */
        void Interrumpir_y_Salir() {
            salir_del_hilo = true;
            interrupt();
        }

        @Override
        public void run() {
            Tipos.clase_datos_hilos_conexion_servidor_alertas datos_hilo_conexion_servidor_alertas_antiguas;
            // Each round is in one of three states. If the map is empty, the thread sleeps until
            // interrupted. If entries exist but a previous resend is still alive or the phone
            // number is unknown, it retries every minute. Otherwise it sends every queued alert in
            // one batch and waits for the result.
            while (!salir_del_hilo) {
                // The size is checked at the start of each round. Alerts added later wake the
                // thread through interrupt().
                if (alertas_antiguas_pendientes_de_enviar.size() > 0) {
                    // The phone number is required for sending, and without it the thread only
                    // waits and checks again.
                    if ((hilo_conexion_servidor_alertas__enviar_alerta_antigua == null || !hilo_conexion_servidor_alertas__enviar_alerta_antigua.isAlive()) && (!VG.vg_datos_movil.numero_de_movil.numero_nacional.isEmpty())) {
                        datos_hilo_conexion_servidor_alertas_antiguas = new Tipos.clase_datos_hilos_conexion_servidor_alertas();
                        datos_hilo_conexion_servidor_alertas_antiguas.tipo_de_solicitud = ClaseHiloConexionServidorAlertas._TIPO_DE_SOLICITUD__ALERTAS_ANTIGUAS_NO_ENTREGADAS;
                        datos_hilo_conexion_servidor_alertas_antiguas.comercio = VG.vg_datos_cliente.nombre;
                        datos_hilo_conexion_servidor_alertas_antiguas.direccion = VG.vg_datos_cliente.direccion;
                        // The batch is a snapshot of the map's current values. Alerts queued after
                        // this point wait for the next round.
                        for (Map.Entry<Integer, Tipos.ClaseAlertasPendientesdeConfirmarEntrega> alertas_antiguas_pendientes_de_enviar_petada : alertas_antiguas_pendientes_de_enviar.entrySet()) {
                            datos_hilo_conexion_servidor_alertas_antiguas.alertas_pendientes.add(alertas_antiguas_pendientes_de_enviar_petada.getValue());
                        }
                        // Lanzar
                        hilo_conexion_servidor_alertas__enviar_alerta_antigua = new ClaseHiloConexionServidorAlertas(ServicioAlertas247.this, datos_hilo_conexion_servidor_alertas_antiguas);
                        // One request carries every alert in the snapshot.
                        hilo_conexion_servidor_alertas__enviar_alerta_antigua.start();
                        // Esperar un máximo de 300 segundos a terminar
                        long espera_en_milisegundos = 300000L;  // 300 segundos
                        // The wait is polled once a second for up to 300 seconds. An interrupt
                        // ends it at once just like the timeout, and in both cases the send thread
                        // is then interrupted.
                        while (espera_en_milisegundos > 0 && hilo_conexion_servidor_alertas__enviar_alerta_antigua != null && hilo_conexion_servidor_alertas__enviar_alerta_antigua.isAlive()) {
                            try {
                                sleep(1000);   // Chequear cada segundo si ha terminado
                                espera_en_milisegundos = espera_en_milisegundos - 1000;
                            } catch (InterruptedException ex) {
                                // Setting the remaining time to zero makes the results below be
                                // skipped, just as after a real timeout.
                                espera_en_milisegundos = 0;
                            }
                            if (espera_en_milisegundos <= 0) {
                                // This runs once the wait is used up, including right after an
                                // interrupt.
                                hilo_conexion_servidor_alertas__enviar_alerta_antigua.interrupt(); // Cancelar el envío
                            }
                        }
                        // Si terminó a tiempo, actualizar el estado de las alertas enviadas
                        if (espera_en_milisegundos > 0) {
                            // On success, each alert in the snapshot is removed from the resend
                            // map and given the server and delivery times. Its state becomes 1
                            // unless it is -100, which is kept. The row is rewritten only if it
                            // still exists, and only then is the alert queued for delivery
                            // confirmation with a count of 3.
                            if (datos_hilo_conexion_servidor_alertas_antiguas.entregada_a_servidor) {   // Si se entregaron al servidor
                                Consultas_BD helper_base_de_datos = new Consultas_BD(ServicioAlertas247.this, null);
                                SQLiteDatabase base_de_datos = helper_base_de_datos.getWritableDatabase();
                                if (base_de_datos != null) {
                                    for (int contador = 0; contador < datos_hilo_conexion_servidor_alertas_antiguas.alertas_pendientes.size(); contador++) {
                                        Tipos.ClaseAlertasPendientesdeConfirmarEntrega alerta_pendiente = datos_hilo_conexion_servidor_alertas_antiguas.alertas_pendientes.get(contador);
                                        // The alert leaves the resend map even when its database
                                        // row has been deleted in the meantime.
                                        alertas_antiguas_pendientes_de_enviar.remove(alerta_pendiente.alerta.id_alerta);
                                        // Actualizar datos
                                        alerta_pendiente.alerta.fecha_hora_servidor_alerta_UTC = datos_hilo_conexion_servidor_alertas_antiguas.fecha_hora_servidor_UTC;
                                        alerta_pendiente.alerta.fecha_hora_cliente_alerta_entregada_a_servidor_UTC = datos_hilo_conexion_servidor_alertas_antiguas.fecha_hora_cliente_de_entrega_a_servidor_UTC;
                                        // Any state other than -100 becomes 1, so a state of -100
                                        // survives a resend.
                                        if (alerta_pendiente.alerta.estado_alerta != -100)
                                            alerta_pendiente.alerta.estado_alerta = 1;
                                        // Actualizar solo si la alerta sigue en la BD
                                        Tipos.clase_alertas_enviadas alerta = Consultas_BD.Consulta_T_Alertas_Enviadas(base_de_datos, alerta_pendiente.alerta.id_alerta);
                                        // The lookup returns an alert with id -1 when the row is
                                        // missing. In that case nothing is rewritten and nothing
                                        // is queued.
                                        if (alerta.id_alerta != -1) {
                                            Consultas_BD.Insertar_T_Alertas_Enviadas(base_de_datos, alerta_pendiente.alerta);
                                            alerta_pendiente.veces_pedida_confirmacion = 3;
                                            // putIfAbsent keeps an entry that is already waiting
                                            // for confirmation together with its request count.
                                            alertas_pendientes_de_confirmar_entrega.putIfAbsent(alerta_pendiente.alerta.id_alerta, alerta_pendiente);    // Insertar la alerta como pendiente de confirmar su entrega
                                        }
                                    }
                                    base_de_datos.close();
                                    // Despertar al hilo de solicitud del estado de las alertas entregadas
                                    if (hilo_solicitud_estado_alertas_entregadas != null && hilo_solicitud_estado_alertas_entregadas.isAlive()) {
                                        // Waking the status thread lets it pick up the newly
                                        // queued alerts without waiting out its sleep.
                                        hilo_solicitud_estado_alertas_entregadas.interrupt();
                                    }
                                }
                                helper_base_de_datos.close();
                                Enviar_Datos_a_MainActivity(Constantes._TIPO_DATOS_A_MAINACTIVITY__NUEVAS_ALERTAS_ENVIADAS_EN_LISTADO, false);  // Cambios en las alertas enviadas
                            }
                        }
                    } else {
                        /* Comprobar de nuevo más tarde */
                        try {
                            // With a resend still alive or no phone number, the thread checks
                            // again after a minute, or sooner if interrupted.
                            sleep(60000);   // Chequear cada minuto
                        } catch (InterruptedException ex) {
                            //
                        }
                    }
                } else {
                    /* Dormir hasta ser interrumpido cuando haya nuevas alertas pendientes */
                    try {
                        // With nothing queued, the thread sleeps until interrupted.
                        sleep(Long.MAX_VALUE);
                    } catch (InterruptedException ex) {
                        //
                    }
                }
            }
        }
    }  // Final de ClaseHiloEnvioAlertasAntiguas

    /* Hilo que pedirá al servidor el estado de entrega de las alertas pendientes de confirmar */
    public class ClaseHiloSolicitudEstadoAlertasEntregadas extends Thread {
        /**
         * Read in the loop and set through Interrumpir_y_Salir.
         */
        private boolean salir_del_hilo;

        ClaseHiloSolicitudEstadoAlertasEntregadas() {
            salir_del_hilo = false;
        }

        void Interrumpir_y_Salir() {
            salir_del_hilo = true;
            interrupt();
        }

        @Override
        public void run() {
            Tipos.clase_datos_hilos_conexion_servidor_alertas datos_hilo_conexion_servidor_solicitud_estado_alertas_entregadas;
            ClaseHiloConexionServidorAlertas hilo_conexion_servidor_alertas__solicitud_estado_alertas_entregadas = null;
            // Holds the alert to ask about next, and it survives between rounds. -1 means no
            // choice has been made yet, and the first key in the map's iteration order is taken.
            int id_alerta = -1;
            while (!salir_del_hilo) {
                if (alertas_pendientes_de_confirmar_entrega.size() > 0) {
                    if ((hilo_conexion_servidor_alertas__solicitud_estado_alertas_entregadas == null || !hilo_conexion_servidor_alertas__solicitud_estado_alertas_entregadas.isAlive()) && (!VG.vg_datos_movil.numero_de_movil.numero_nacional.isEmpty())) {
                        int id_ldalerta_no_encontrada = -1;     // id_ldalerta de una línea que no está en la BD
                        // Once a choice exists, the thread keeps asking about the same alert until
                        // the rule below picks another one.
                        if (id_alerta == -1) {
                            id_alerta = alertas_pendientes_de_confirmar_entrega.keySet().iterator().next(); // Cogemos la primera
                        }
                        // Preparar parámetros de conexión con el servidor
                        datos_hilo_conexion_servidor_solicitud_estado_alertas_entregadas = new Tipos.clase_datos_hilos_conexion_servidor_alertas();
                        datos_hilo_conexion_servidor_solicitud_estado_alertas_entregadas.tipo_de_solicitud = ClaseHiloConexionServidorAlertas._TIPO_DE_SOLICITUD__ESTADO_DE_ALERTAS_ENTREGADAS;
                        datos_hilo_conexion_servidor_solicitud_estado_alertas_entregadas.comercio = VG.vg_datos_cliente.nombre;
                        datos_hilo_conexion_servidor_solicitud_estado_alertas_entregadas.direccion = VG.vg_datos_cliente.direccion;
                        // Añadir la correspondiente al id_alerta elegido
                        datos_hilo_conexion_servidor_solicitud_estado_alertas_entregadas.alertas_pendientes.add(alertas_pendientes_de_confirmar_entrega.get(id_alerta));
                        // Lanzar ClaseHiloConexionServidorAlertas
                        hilo_conexion_servidor_alertas__solicitud_estado_alertas_entregadas = new ClaseHiloConexionServidorAlertas(ServicioAlertas247.this, datos_hilo_conexion_servidor_solicitud_estado_alertas_entregadas);
                        // Each request carries a single alert, and its reply states line up index
                        // by index with that alert's numbers.
                        hilo_conexion_servidor_alertas__solicitud_estado_alertas_entregadas.start();
                        // Esperar un máximo de 300 segundos a terminar
                        long espera_en_milisegundos = 300000L;  // 300 segundos
                        // The request is polled once a second for up to 300 seconds. When it ends,
                        // the reply is processed, the next alert and wait are chosen, and the
                        // thread sleeps. After that, continue ends this inner loop because espera
                        // was set to 0.
                        while (espera_en_milisegundos > 0) {
                            // Processing starts only after the request thread has ended, so its
                            // results are complete.
                            if (!hilo_conexion_servidor_alertas__solicitud_estado_alertas_entregadas.isAlive()) {
                                espera_en_milisegundos = 0;
                                int proxima_clave_a_solicitar = -1;
                                int segundos_de_espera = 60;
                                // Buscar la alerta consultada, puede haber sido quitada mientras se esperaba la respuesta
                                Tipos.ClaseAlertasPendientesdeConfirmarEntrega alertas_pendientes_de_confirmar_entrega_local = alertas_pendientes_de_confirmar_entrega.get(datos_hilo_conexion_servidor_solicitud_estado_alertas_entregadas.alertas_pendientes.get(0).alerta.id_alerta);
                                boolean calcular_proxima_clave_a_solicitar;
                                if (alertas_pendientes_de_confirmar_entrega_local != null) {
                                    calcular_proxima_clave_a_solicitar = false;
                                    proxima_clave_a_solicitar = alertas_pendientes_de_confirmar_entrega_local.alerta.id_alerta;
                                    // If the request never reached the server, the same alert is
                                    // kept as the next one and the wait stays at its default of 60
                                    // seconds.
                                    if (datos_hilo_conexion_servidor_solicitud_estado_alertas_entregadas.entregada_a_servidor) {   // Si la solicitud se entregó al servidor
                                        Consultas_BD helper_base_de_datos = new Consultas_BD(ServicioAlertas247.this, null);
                                        SQLiteDatabase base_de_datos = helper_base_de_datos.getWritableDatabase();
                                        if (base_de_datos != null) {
                                            short contador = 0;
                                            // Each line's reply state is saved. A final state also
                                            // records the delivery time and drops the number by
                                            // shifting both arrays left, so contador stays put and
                                            // now points at the next number. For example, [A, B,
                                            // C] with states final, pending, final ends as [B]
                                            // with count 1.
                                            while (contador < alertas_pendientes_de_confirmar_entrega_local.numero_de_numeros) {
                                                // Each line is found by the alert id and the phone
                                                // number stored at this position.
                                                Tipos.clase_ldalertas_enviadas ldalerta = Consultas_BD.Consulta_T_LDAlertas_Enviadas(base_de_datos, alertas_pendientes_de_confirmar_entrega_local.alerta.id_alerta, alertas_pendientes_de_confirmar_entrega_local.numeros[contador]);    // La línea de LDAlertas_Enviadas a actualizar
                                                if (ldalerta.id_ldalerta != id_ldalerta_no_encontrada) {
                                                    // The reply state is written to the line whatever
                                                    // its value, final or not.
                                                    ldalerta.estado_ldalerta = datos_hilo_conexion_servidor_solicitud_estado_alertas_entregadas.numeros[contador].estado;    // Guardar estado sea cual sea
                                                    boolean quitar_linea;
                                                    // The states in this list end polling for this
                                                    // number. Any other state keeps the number for the
                                                    // next request.
                                                    if (ldalerta.estado_ldalerta == -100 || ldalerta.estado_ldalerta == Constantes._ESTADO_LDALERTA__MOVIL_NO_REGISTRADO || ldalerta.estado_ldalerta == Constantes._ESTADO_LDALARTA__MOVIL_NO_HA_DADO_PERMISO || ldalerta.estado_ldalerta == Constantes._ESTADO_LDALERTA__ALERTA_RECHAZADA_POR_DESTINO || ldalerta.estado_ldalerta == Constantes._ESTADO_LDALERTA__ACEPTO_Y_DEJO_DE_AYUDAR || ldalerta.estado_ldalerta == Constantes._ESTADO_LDALERTA__RECHAZADA_POR_TIMEOUT || ldalerta.estado_ldalerta == Constantes._ESTADO_LDALERTA__ALERTA_FINALIZADA_EN_ORIGEN || ldalerta.estado_ldalerta == Constantes._ESTADO_LDALERTA__FIN_TIEMPO_ALERTA_EN_SERVIDOR || ldalerta.estado_ldalerta == Constantes._ESTADO_LDALERTA__AVISADO || ldalerta.estado_ldalerta == Constantes._ESTADO_LDALERTA__AVISADO_TARDE) {    // Estado definitivo: no seguir pidiendo el estado de este número
                                                        ldalerta.fecha_hora_servidor_entrega_UTC = datos_hilo_conexion_servidor_solicitud_estado_alertas_entregadas.numeros[contador].fecha_entrega;
                                                        quitar_linea = true;
                                                    } else {
                                                        // A number that stays pending is kept, and the index
                                                        // moves on to the next one.
                                                        contador++;
                                                        quitar_linea = false;
                                                    }
                                                    // The line is rewritten before the arrays are
                                                    // shifted, so it is saved using the index it was
                                                    // found at.
                                                    Consultas_BD.Insertar_T_LDAlertas_Enviadas(base_de_datos, ldalerta);
                                                    /* Quitar el número de la lista de números pendientes de pedir su estado */
                                                    if (quitar_linea) {
                                                        /* Desplazar los números siguientes una posición */
                                                        if (alertas_pendientes_de_confirmar_entrega_local.numero_de_numeros - 1 - contador >= 0) {
                                                            // Both arrays are shifted by the same amount so that
                                                            // each reply state stays aligned with its number.
                                                            System.arraycopy(alertas_pendientes_de_confirmar_entrega_local.numeros, contador + 1, alertas_pendientes_de_confirmar_entrega_local.numeros, contador, alertas_pendientes_de_confirmar_entrega_local.numero_de_numeros - 1 - contador);
                                                            System.arraycopy(datos_hilo_conexion_servidor_solicitud_estado_alertas_entregadas.numeros, contador + 1, datos_hilo_conexion_servidor_solicitud_estado_alertas_entregadas.numeros, contador, datos_hilo_conexion_servidor_solicitud_estado_alertas_entregadas.numero_de_numeros - 1 - contador);
                                                        }
                                                        // The count goes down after the shift, which ends
                                                        // the loop when the last number is removed.
                                                        alertas_pendientes_de_confirmar_entrega_local.numero_de_numeros--;
                                                    }
                                                } else {
                                                    // La línea no está en la BD: dejar de pedir el estado de esta alerta
                                                    contador++;
                                                    // If a line is missing from the database, the count
                                                    // is set to zero. That ends the loop and removes the
                                                    // alert from polling altogether.
                                                    alertas_pendientes_de_confirmar_entrega_local.numero_de_numeros = 0;
                                                }
                                                id_ldalerta_no_encontrada = -1;
                                            }
                                            base_de_datos.close();
                                        }
                                        helper_base_de_datos.close();
                                        // Si no quedan números quitar la alerta, si quedan actualizar el contador de veces pedida
                                        if (alertas_pendientes_de_confirmar_entrega_local.numero_de_numeros == 0) {
                                            // With no numbers left the alert is dropped, and
                                            // resetting the next key to -1 forces the rule below
                                            // to pick a new one.
                                            alertas_pendientes_de_confirmar_entrega.remove(alertas_pendientes_de_confirmar_entrega_local.alerta.id_alerta);
                                            proxima_clave_a_solicitar = -1;
                                        } else {
                                            // Each answered round that leaves numbers pending
                                            // raises the count, which lengthens later waits.
                                            alertas_pendientes_de_confirmar_entrega_local.veces_pedida_confirmacion++;
                                            alertas_pendientes_de_confirmar_entrega.replace(alertas_pendientes_de_confirmar_entrega_local.alerta.id_alerta, alertas_pendientes_de_confirmar_entrega_local);
                                        }
                                        Enviar_Datos_a_MainActivity(Constantes._TIPO_DATOS_A_MAINACTIVITY__NUEVAS_ALERTAS_ENVIADAS_EN_LISTADO, false);  // Cambios en las alertas enviadas
                                        calcular_proxima_clave_a_solicitar = true;
                                    }
                                } else {
                                    calcular_proxima_clave_a_solicitar = true;
                                }
                                // Picks the alert asked about the fewest times, keeping the first
                                // one found on a tie because the comparison is strict. The wait
                                // comes from that count: up to 3 gives 60 seconds, 4 to 6 gives
                                // 300, 7 to 10 gives 600, and above that 3600. A count of 5
                                // therefore waits 300 seconds.
                                if (calcular_proxima_clave_a_solicitar && alertas_pendientes_de_confirmar_entrega.size() > 0) {
                                    // Elegir la alerta a la que menos veces se ha pedido confirmación y el tiempo de espera según ese número de veces
                                    short contador_de_veces_pedida_confirmacion = Short.MAX_VALUE;
                                    for (Map.Entry<Integer, Tipos.ClaseAlertasPendientesdeConfirmarEntrega> elemento : alertas_pendientes_de_confirmar_entrega.entrySet()) {
                                        // Starting from Short.MAX_VALUE ensures that any entry in
                                        // the map is lower, so some key is always chosen when the
                                        // map is not empty.
                                        if (elemento.getValue().veces_pedida_confirmacion < contador_de_veces_pedida_confirmacion) {
                                            proxima_clave_a_solicitar = elemento.getKey();
                                            contador_de_veces_pedida_confirmacion = elemento.getValue().veces_pedida_confirmacion;
                                        }
                                    }
                                    // The tiers apply to the minimum count, so one fresh alert at
                                    // 0 brings the wait back to 60 seconds for all alerts.
                                    if (contador_de_veces_pedida_confirmacion <= 3) {
                                        segundos_de_espera = 60;
                                    } else if (contador_de_veces_pedida_confirmacion <= 6) {
                                        segundos_de_espera = 300;
                                    } else if (contador_de_veces_pedida_confirmacion <= 10) {
                                        segundos_de_espera = 600;
                                    } else {
                                        segundos_de_espera = 3600;
                                    }
                                    id_alerta = proxima_clave_a_solicitar;
                                } else {
                                    // If the map is empty or nothing needs recomputing, the
                                    // current choice, possibly -1, is kept.
                                    id_alerta = proxima_clave_a_solicitar;
                                }
                                // Esperar durante segundos_de_espera
                                try {
                                    // An interrupt, such as the one sent when a new alert is
                                    // queued, cuts this sleep short.
                                    sleep(segundos_de_espera * 1000);
                                } catch (InterruptedException ex) {
                                    //
                                }
                                id_ldalerta_no_encontrada = -1;
                                // espera was set to 0 above, so continue ends the inner wait loop
                                // and the outer loop starts the next round.
                                continue;
                            }
                            try {
                                // When the 300 seconds run out, the request is interrupted and its
                                // results are not processed.
                                sleep(1000);   // Chequear cada segundo si ha terminado
                                espera_en_milisegundos = espera_en_milisegundos - 1000;
                                if (espera_en_milisegundos <= 0) {
                                    hilo_conexion_servidor_alertas__solicitud_estado_alertas_entregadas.interrupt();
                                }
                            } catch (InterruptedException ex) {
                                // An interrupt that is not an exit request just abandons this
                                // wait. The request keeps running, and a new one is sent only
                                // after it has ended.
                                espera_en_milisegundos = 0;
                                if (salir_del_hilo) {
                                    hilo_conexion_servidor_alertas__solicitud_estado_alertas_entregadas.interrupt();
                                }
                            }
                            id_ldalerta_no_encontrada = -1;
                        }
                    } else {
                        /* Comprobar de nuevo más tarde */
                        try {
                            sleep(60000);   // Chequear cada minuto
                        } catch (InterruptedException ex) {
                            //
                        }
                    }
                } else {
                    /* Dormir hasta ser interrumpido cuando haya alertas pendientes de confirmar */
                    try {
                        // With nothing to confirm, the thread sleeps until interrupted, then waits
                        // another 5 seconds before checking again.
                        sleep(Long.MAX_VALUE);
                    } catch (InterruptedException ex) {
                        try {
                            // An interrupt during these 5 seconds is swallowed and the loop goes
                            // on.
                            sleep(5000);
                        } catch (InterruptedException ex1) {
                            //
                        }
                    }
                }
            }
        }
    }  // Final de ClaseHiloSolicitudEstadoAlertasEntregadas

    /* Hilo de Actualizar Datos y Recibir Anuncios con el Servidor de Actualizaciones */
    public class ClaseHiloActualizarDatosyRecibirAnunciosconelServidordeActualizaciones extends Thread {
        private volatile boolean salir_del_hilo;
        /**
         * Fixed per instance, so the initial wait is decided when the thread is created and
         * applies only before the first request.
         */
        private final long tiempo_de_espera_antes_de_solicitud;

        ClaseHiloActualizarDatosyRecibirAnunciosconelServidordeActualizaciones(int segundos_de_espera_antes_de_solicitud) {
            // The seconds are multiplied as a long, so 60 becomes 60000 ms.
            tiempo_de_espera_antes_de_solicitud = segundos_de_espera_antes_de_solicitud * 1000L;
            salir_del_hilo = false;
        }

        void Interrumpir_y_Salir() {
            salir_del_hilo = true;
            interrupt();
        }

        @Override
        public void run() {
            Tipos.clase_datos_hilos_conexion_servidor_actualizaciones datos_hilo_conexion_servidor_actualizacion;
            ClaseHiloConexionServidorActualizaciones hilo_conexion_servidor_actualizaciones = null;
            long espera_en_milisegundos;
            long espera_proxima_solicitud_en_milisegundos;
            /* Esperar unos segundos antes de ejecutarse por primera vez */
            try {
                // An interrupt during the initial wait is swallowed, and the first request goes
                // out at once.
                sleep(tiempo_de_espera_antes_de_solicitud);
            } catch (InterruptedException exception) {
                //
            }
            while (!salir_del_hilo) {
                // The 24-hour default applies when the previous request is still alive and no new
                // one is sent. A finished request replaces it: 12 hours if accepted, 15 minutes if
                // rejected, 1 minute if undelivered, and 2 minutes after a timeout.
                espera_proxima_solicitud_en_milisegundos = 86400000L; // 24 horas
                /* Lanzar la solicitud si no hay otra en curso */
                if (hilo_conexion_servidor_actualizaciones == null || !hilo_conexion_servidor_actualizaciones.isAlive()) {
                    // A fresh data object is used for each request, so flags from the previous
                    // reply cannot carry over.
                    datos_hilo_conexion_servidor_actualizacion = new Tipos.clase_datos_hilos_conexion_servidor_actualizaciones();
                    datos_hilo_conexion_servidor_actualizacion.tipo_de_solicitud = Constantes._TIPO_DE_SOLICITUD__ACTUALIZACION_DATOS_Y_RECIBIR_ANUNCIOS;
                    datos_hilo_conexion_servidor_actualizacion.numero_de_moviles = 0;
                    hilo_conexion_servidor_actualizaciones = new ClaseHiloConexionServidorActualizaciones(ServicioAlertas247.this, datos_hilo_conexion_servidor_actualizacion);
                    hilo_conexion_servidor_actualizaciones.start();
                    // Llamada a Solicitud de Registro y Anuncios
                    VG.vg_estadisticas.llamadas_a__solicitud_registro_y_anuncios.getAndIncrement();
                    // Esperar un máximo de 5 minutos a terminar
                    espera_en_milisegundos = 300000L;  // 5 minutos
                    // The loop stops waiting as soon as an exit is requested.
                    while ((espera_en_milisegundos > 0) && (!salir_del_hilo)) {
                        if (!hilo_conexion_servidor_actualizaciones.isAlive()) {
                            /* Calcular el tiempo de espera hasta la siguiente solicitud */
                            if (datos_hilo_conexion_servidor_actualizacion.entregada_a_servidor) {
                                // rechazado is read only when the request reached the server.
                                if (!datos_hilo_conexion_servidor_actualizacion.rechazado) {
                                    espera_proxima_solicitud_en_milisegundos = 43200000L;     // 12 horas
                                } else {
                                    espera_proxima_solicitud_en_milisegundos = 900000L;   // 15 minutos
                                }
                            } else {
                                // An undelivered request is retried after a minute.
                                espera_proxima_solicitud_en_milisegundos = 60000L;   // 1 minuto
                            }
                            espera_en_milisegundos = 0;
                        } else {
                            try {
                                sleep(1000);
                                espera_en_milisegundos = espera_en_milisegundos - 1000;
                                if (espera_en_milisegundos <= 0) {
                                    // After 5 minutes the request is told to quit and the next
                                    // attempt is scheduled in 2 minutes.
                                    hilo_conexion_servidor_actualizaciones.Interrumpir_y_Salir();
                                    espera_proxima_solicitud_en_milisegundos = 120000L;   // 2 minutos
                                }
                            } catch (InterruptedException ex) {
                                // An interrupt without an exit request leaves the wait running, so
                                // it only affects the sleep between requests.
                                if (salir_del_hilo) {
                                    hilo_conexion_servidor_actualizaciones.Interrumpir_y_Salir();
                                }
                            }
                        }
                    }
                }
                /* Esperar hasta la siguiente solicitud */
                if (!salir_del_hilo) {  // Si no ha sido pedida la interrupción
                    try {
                        // An interrupt, such as the push case waking this thread, cuts the sleep
                        // short and starts a new cycle at once.
                        sleep(espera_proxima_solicitud_en_milisegundos);
                    } catch (InterruptedException ex) {
                        //
                    }
                }
            }
        }
    } // Final de ClaseHiloActualizarDatosyRecibirAnunciosconelServidordeActualizaciones

    /* Hilo de Pagos con el Servidor de Actualizaciones */
    public class ClaseHiloPagosconelServidordeActualizaciones extends Thread {
        private volatile boolean salir_del_hilo;
        /**
         * Fixed per instance, converted from seconds in the constructor.
         */
        private final long milisegundos_de_espera_antes_de_solicitud;

        ClaseHiloPagosconelServidordeActualizaciones(int segundos_de_espera_antes_de_solicitud) {
            milisegundos_de_espera_antes_de_solicitud = segundos_de_espera_antes_de_solicitud * 1000L;
            salir_del_hilo = false;
        }

        void Interrumpir_y_Salir() {
            salir_del_hilo = true;
            interrupt();
        }

        @Override
        public void run() {
            Tipos.clase_datos_hilos_conexion_servidor_actualizaciones datos_hilo_conexion_servidor_actualizacion;
            ClaseHiloConexionServidorActualizaciones hilo_conexion_servidor_actualizaciones = null;
            long espera_en_milisegundos;
            long espera_proxima_solicitud_en_milisegundos;
            // The first cycle sends a request even when no payment is pending. The flag is cleared
            // only after a delivered reply has been stored, so that first request repeats until
            // one gets through.
            boolean inicio = true;
            /* Esperar unos segundos antes de ejecutarse por primera vez */
            try {
                sleep(milisegundos_de_espera_antes_de_solicitud);
            } catch (InterruptedException exception) {
                //
            }
            while (!salir_del_hilo) {
                // Long.MAX_VALUE makes the thread sleep until interrupted when nothing was sent,
                // or when the reply left no payment pending.
                espera_proxima_solicitud_en_milisegundos = Long.MAX_VALUE;
                if (hilo_conexion_servidor_actualizaciones != null && hilo_conexion_servidor_actualizaciones.isAlive()) {
                    // While an earlier request is still alive, no new one is built and the thread
                    // waits a day or until interrupted.
                    espera_proxima_solicitud_en_milisegundos = 86400000L;   // 24 horas
                } else {
                    /* Preparar los datos de los pagos */
                    datos_hilo_conexion_servidor_actualizacion = new Tipos.clase_datos_hilos_conexion_servidor_actualizaciones();
                    // The request type is set to 15 for payments.
                    datos_hilo_conexion_servidor_actualizacion.tipo_de_solicitud = 15;
                    boolean lanzar_peticion_pagos = false;
                    Consultas_BD helper_base_de_datos = new Consultas_BD(ServicioAlertas247.this, null);
                    SQLiteDatabase base_de_datos = helper_base_de_datos.getWritableDatabase();
                    if (base_de_datos != null) {
                        // Payments in states -2 and -1 are sent as new, and payments in state 1
                        // are sent for confirmation. Each row is reloaded in full through
                        // Consulta_T_Pagos.
                        String sql = "SELECT id_pago FROM Pagos WHERE estado=-2 OR estado=-1 OR estado=1";
                        Cursor c = base_de_datos.rawQuery(sql, null);
                        boolean continuar = c.moveToFirst();
                        // A request is built when there is at least one payment, or on the first
                        // cycle even with none.
                        if (continuar || inicio) {
                            lanzar_peticion_pagos = true;
                            // Borramos los vectores de pago para rellenarlos ahora
                            datos_hilo_conexion_servidor_actualizacion.vector_nuevos_pagos.clear();
                            datos_hilo_conexion_servidor_actualizacion.vector_pagos_pendientes_confirmacion.clear();
                        }
                        while (continuar) {
                            Tipos.clase_pagos datos_pago = Consultas_BD.Consulta_T_Pagos(base_de_datos, c.getInt(0));
                            // New payments in state -1 or -2 are saved as -1 before the request
                            // goes out, and are moved to 1 only after delivery.
                            if ((datos_pago.estado == -1) || (datos_pago.estado == -2)) {    // Pagos nuevos
                                datos_hilo_conexion_servidor_actualizacion.vector_nuevos_pagos.add(datos_pago);
                                // Setting -1 here happens after the payment object was added to
                                // the request, so both places now see the value -1.
                                datos_pago.estado = -1;
                                Consultas_BD.Insertar_T_Pagos(base_de_datos, datos_pago);
                            } else {      // Pagos pendientes de confirmación
                                datos_hilo_conexion_servidor_actualizacion.vector_pagos_pendientes_confirmacion.add(datos_pago);
                            }
                            continuar = c.moveToNext();
                        }
                        c.close();
                        base_de_datos.close();
                    }
                    helper_base_de_datos.close();
                    if (lanzar_peticion_pagos) {
                        hilo_conexion_servidor_actualizaciones = new ClaseHiloConexionServidorActualizaciones(ServicioAlertas247.this, datos_hilo_conexion_servidor_actualizacion);
                        hilo_conexion_servidor_actualizaciones.start();
                        // Esperar un máximo de 5 minutos a terminar
                        espera_en_milisegundos = 300000L;  // 5 minutos
                        while ((espera_en_milisegundos > 0) && (!salir_del_hilo)) {
                            if (!hilo_conexion_servidor_actualizaciones.isAlive()) {
                                // After delivery, the service end date is stored, new payments are
                                // marked 1 and pending payments are saved with the state they now
                                // carry. If any pending payment is not in state 2, the next check
                                // comes in an hour; otherwise the thread sleeps until woken. An
                                // undelivered request retries in a minute.
                                if (datos_hilo_conexion_servidor_actualizacion.entregada_a_servidor) {
                                    // Stays false when there were no pending payments, which
                                    // leaves the wait at Long.MAX_VALUE.
                                    boolean quedan_pagos_pendientes = false;    // Si algún pago pendiente no está en estado 2
                                    helper_base_de_datos = new Consultas_BD(ServicioAlertas247.this, null);
                                    base_de_datos = helper_base_de_datos.getWritableDatabase();
                                    if (base_de_datos != null) {
                                        /* Guardar la fecha de fin de servicio recibida */
                                        Tipos.clase_configuracion configuracion = new Tipos.clase_configuracion();
                                        // The end date is saved under this configuration key on
                                        // every delivered reply, even when it has not changed.
                                        configuracion.concepto = "FLA";
                                        configuracion.valor = String.valueOf(datos_hilo_conexion_servidor_actualizacion.fecha_fin_servicio_moviles);
                                        Consultas_BD.Insertar_T_Configuracion(base_de_datos, configuracion);
                                        // When the date changes, the value in memory is updated,
                                        // MainActivity is told if active, and the
                                        // end-of-sending-time thread is woken or restarted.
                                        if (VG.vg_datos_enviar_alerta.fecha_fin_servicio_UTC != datos_hilo_conexion_servidor_actualizacion.fecha_fin_servicio_moviles) { // Si ha cambiado actualizar en memoria y reactivar o lanzar el hilo de fin de servicio
                                            VG.vg_datos_enviar_alerta.fecha_fin_servicio_UTC = datos_hilo_conexion_servidor_actualizacion.fecha_fin_servicio_moviles;
                                            // Avisar a MainActivity
                                            if (VG.vg_actividades.MainActivity_activa) {
                                                Intent intent_MainActivity = new Intent(ServicioAlertas247.this, MainActivity.class);
                                                intent_MainActivity.setFlags(
                                                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                                Intent.FLAG_ACTIVITY_NEW_TASK |
                                                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                intent_MainActivity.putExtra("origen", 1);
                                                intent_MainActivity.putExtra("tipo", 8);    // Cambios en el tiempo disponible para envío de alertas
                                                startActivity(intent_MainActivity);
                                            }
                                            // A live thread is woken with interrupt(), and a
                                            // missing or finished one is replaced.
                                            if (hilo_fin_tiempo_envio_alertas != null && hilo_fin_tiempo_envio_alertas.isAlive()) {
                                                hilo_fin_tiempo_envio_alertas.interrupt();
                                            } else {
                                                hilo_fin_tiempo_envio_alertas = new ClaseHiloFinTiempoEnvioAlertas(ServicioAlertas247.this);
                                                hilo_fin_tiempo_envio_alertas.start();
                                            }
                                        }
                                        // inicio is cleared only when the database could be opened
                                        // to store the reply, so a failed open repeats the
                                        // first-cycle request.
                                        inicio = false;
                                        /* Los nuevos pagos ya entregados al servidor pasan a estado 1 */
                                        for (Tipos.clase_pagos datos_pago : datos_hilo_conexion_servidor_actualizacion.vector_nuevos_pagos) {
                                            // New payments move to state 1 once the server has
                                            // them, so the next cycle sends them as pending
                                            // confirmation.
                                            datos_pago.estado = 1;
                                            Consultas_BD.Insertar_T_Pagos(base_de_datos, datos_pago);
                                        }
                                        /* Guardar los pagos pendientes con el estado recibido */
                                        for (Tipos.clase_pagos datos_pago : datos_hilo_conexion_servidor_actualizacion.vector_pagos_pendientes_confirmacion) {
                                            // The state compared here is the one each entry
                                            // carries after the request.
                                            if (datos_pago.estado != 2)
                                                quedan_pagos_pendientes = true;
                                            Consultas_BD.Insertar_T_Pagos(base_de_datos, datos_pago);
                                        }
                                        base_de_datos.close();
                                    }
                                    helper_base_de_datos.close();
                                    // Pending confirmations are checked again hourly until all
                                    // reach state 2.
                                    if (quedan_pagos_pendientes)
                                        espera_proxima_solicitud_en_milisegundos = 3600000L;   // 1 hora
                                } else {
                                    // An undelivered request is retried after a minute.
                                    espera_proxima_solicitud_en_milisegundos = 60000L;   // 1 minuto
                                }
                                espera_en_milisegundos = 0;
                            } else {
                                try {
                                    sleep(1000);
                                    espera_en_milisegundos = espera_en_milisegundos - 1000;
                                    if (espera_en_milisegundos <= 0) {
                                        if (hilo_conexion_servidor_actualizaciones.isAlive()) {
                                            hilo_conexion_servidor_actualizaciones.Interrumpir_y_Salir();
                                        }
                                        // After a 5-minute timeout the next attempt is scheduled
                                        // in 2 minutes.
                                        espera_proxima_solicitud_en_milisegundos = 120000L;   // 2 minutos
                                    }
                                } catch (InterruptedException ex) {
                                    if (salir_del_hilo) {
                                        if (hilo_conexion_servidor_actualizaciones.isAlive()) {
                                            hilo_conexion_servidor_actualizaciones.Interrumpir_y_Salir();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (!salir_del_hilo) {  // Si no ha sido pedida la interrupción
                    try {
                        // An interrupt cuts this sleep short and starts the next cycle.
                        sleep(espera_proxima_solicitud_en_milisegundos);
                    } catch (InterruptedException e) {
                        //
                    }
                }
            }
        }
    } // Final de ClaseHiloPagosconelServidordeActualizaciones

    /* Hilo que controla el fin de una Alerta de Prueba */
    public class ClaseHiloFinAlertadePrueba extends Thread {
        private volatile boolean salir_del_hilo;

        ClaseHiloFinAlertadePrueba() {
            salir_del_hilo = false;
        }

        void Interrumpir_y_Salir() {
            salir_del_hilo = true;
            interrupt();
        }

        @Override
        public void run() {
            // The watcher runs in three phases. While the send thread is alive, it counts down the
            // sending seconds and then tells the thread to quit. After sending, it counts down the
            // alert's duration, then clears the field and sets the cooldown. With the field null,
            // it runs a one-time end block, counts the cooldown down to zero, tells the activity
            // and exits.
            int segundos_intentar_enviar_alerta = 0;
            int segundos_duracion_alerta = 0;
            // The timings are chosen from the alert type stored in the shared slot. A type that
            // matches none of the cases leaves both at 0.
            switch (VG.vg_datos_enviar_alerta.alerta.tipo_de_alerta) {
                case Constantes._TIPO_DE_ALERTA__POSICION_FIJA_DE_PRUEBA:
                    segundos_intentar_enviar_alerta = Constantes._SEGUNDOS_INTENTAR_ENVIAR_ALERTA_POSICION_FIJA_DE_PRUEBA;
                    segundos_duracion_alerta = Constantes._SEGUNDOS_DURACION_ALERTA_POSICION_FIJA_DE_PRUEBA;
                    break;
                case Constantes._TIPO_DE_ALERTA__POSICION_VARIABLE_DE_PRUEBA:
                    segundos_intentar_enviar_alerta = Constantes._SEGUNDOS_INTENTAR_ENVIAR_ALERTA_POSICION_VARIABLE_DE_PRUEBA;
                    segundos_duracion_alerta = Constantes._SEGUNDOS_DURACION_ALERTA_POSICION_VARIABLE_DE_PRUEBA;
                    break;
                case Constantes._TIPO_DE_ALERTA__SEGUIMIENTO_DE_PRUEBA:
                    segundos_intentar_enviar_alerta = Constantes._SEGUNDOS_INTENTAR_ENVIAR_ALERTA_SEGUIMIENTO_DE_PRUEBA;
                    segundos_duracion_alerta = Constantes._SEGUNDOS_DURACION_ALERTA_SEGUIMIENTO_DE_PRUEBA;
                    break;
            }
            // Makes the end-of-alert block run once, the first time the send field is found null.
            boolean primera_entrada = true;
            while (!salir_del_hilo) {
                // The send field is read on each loop. Setting it to null below is what moves this
                // watcher to its last phase.
                if (hilo_conexion_servidor_alertas__enviar_alerta_de_prueba != null) {
                    if (hilo_conexion_servidor_alertas__enviar_alerta_de_prueba.isAlive()) {
                        // Each loop sleeps one second and takes one off the sending budget.
                        if (segundos_intentar_enviar_alerta > 0) {
                            try {
                                sleep(1000);
                            } catch (InterruptedException ex) {
                                //
                            }
                            segundos_intentar_enviar_alerta--;
                        } else {
                            // Once the budget is spent, the thread is told to quit on each loop
                            // until it is no longer alive.
                            hilo_conexion_servidor_alertas__enviar_alerta_de_prueba.Interrumpir_y_Salir();   // Se agotó el tiempo de envío
                        }
                    } else {    // Ha terminado la Conexión con el Servidor
                        // A delivered variable-position or tracking test alert is flagged as being
                        // sent. An undelivered one has its duration set to zero, so the cooldown
                        // starts at once.
                        if (datos_hilo_conexion_servidor_alertas_de_prueba.entregada_a_servidor) {
                            if (VG.vg_datos_enviar_alerta.alerta.tipo_de_alerta == Constantes._TIPO_DE_ALERTA__POSICION_VARIABLE_DE_PRUEBA || VG.vg_datos_enviar_alerta.alerta.tipo_de_alerta == Constantes._TIPO_DE_ALERTA__SEGUIMIENTO_DE_PRUEBA) {
                                VG.vg_datos_enviar_alerta.enviando_alerta = true;
                            }
                        } else {
                            // Skips the duration countdown for a test alert that never reached the
                            // server.
                            segundos_duracion_alerta = 0;
                        }
                        // Each loop counts down one second of the alert's duration while the send
                        // field still points at the finished thread.
                        if (segundos_duracion_alerta > 0) {
                            try {
                                sleep(1000);
                            } catch (InterruptedException ex) {
                                //
                            }
                            segundos_duracion_alerta--;
                        } else {
                            // Clearing the field moves the next loop into the last phase, and the
                            // cooldown is set to the full interval between test alerts.
                            hilo_conexion_servidor_alertas__enviar_alerta_de_prueba = null;
                            VG.vg.segundos_hasta_proxima_alerta_de_prueba.set(Constantes._SEGUNDOS_ENTRE_ALERTAS_DE_PRUEBA);
                        }
                    }
                } else {
                    // The end-of-alert block runs only once, however many cooldown loops follow.
                    if (primera_entrada) {
                        primera_entrada = false;
                        // For a delivered alert, the screen that started it is told it has ended,
                        // if that screen is active. Fixed-position and variable-position alerts go
                        // to DatosDelClienteActivity and tracking alerts go to
                        // AlertaDeSeguimientoActivity.
                        if (datos_hilo_conexion_servidor_alertas_de_prueba.entregada_a_servidor) {
                            switch (VG.vg_datos_enviar_alerta.alerta.tipo_de_alerta) {
                                case Constantes._TIPO_DE_ALERTA__POSICION_FIJA_DE_PRUEBA:
                                case Constantes._TIPO_DE_ALERTA__POSICION_VARIABLE_DE_PRUEBA:
                                    if (VG.vg_actividades.DatosDelClienteActivity_activa) {
                                        Intent intent_DatosDelClienteActivity = new Intent(ServicioAlertas247.this, DatosDelClienteActivity.class);
                                        intent_DatosDelClienteActivity.setFlags(
                                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                        Intent.FLAG_ACTIVITY_NEW_TASK |
                                                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        intent_DatosDelClienteActivity.putExtra("origen", Constantes._ORIGEN_DATOS__SERVICIO);
                                        intent_DatosDelClienteActivity.putExtra("tipo", Constantes._TIPO_DATOS_A_DATOSDELCLIENTEACTIVITY__ALERTA_DE_PRUEBA_TERMINADA);
                                        startActivity(intent_DatosDelClienteActivity);
                                    }
                                    break;
                                case Constantes._TIPO_DE_ALERTA__SEGUIMIENTO_DE_PRUEBA:
                                    if (VG.vg_actividades.AlertaDeSeguimientoActivity_activa) {
                                        Intent intent_AlertaDeSeguimientoActivity = new Intent(ServicioAlertas247.this, AlertaDeSeguimientoActivity.class);
                                        intent_AlertaDeSeguimientoActivity.setFlags(
                                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                        Intent.FLAG_ACTIVITY_NEW_TASK |
                                                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        intent_AlertaDeSeguimientoActivity.putExtra("origen", Constantes._ORIGEN_DATOS__SERVICIO);
                                        intent_AlertaDeSeguimientoActivity.putExtra("tipo", Constantes._TIPO_DATOS_A_ALERTADESEGUIMIENTOACTIVITY__ALERTA_DE_PRUEBA_TERMINADA);
                                        startActivity(intent_AlertaDeSeguimientoActivity);
                                    }
                                    break;
                            }
                            // Terminar la alerta de tipo 65 o 66 que se estaba enviando
                            if ((VG.vg_datos_enviar_alerta.alerta.tipo_de_alerta == Constantes._TIPO_DE_ALERTA__POSICION_VARIABLE_DE_PRUEBA) || (VG.vg_datos_enviar_alerta.alerta.tipo_de_alerta == Constantes._TIPO_DE_ALERTA__SEGUIMIENTO_DE_PRUEBA)) {
                                // A termination is flagged only once. It records the alert's start
                                // time, clears the sending flag and sends a self-intent to drop
                                // the GPS to the slow rate.
                                if (VG.vg_datos_enviar_alerta.enviando_alerta && !VG.vg_datos_enviar_alerta.enviar_terminar_alerta_que_se_esta_enviando) {
                                    VG.vg_datos_enviar_alerta.fecha_hora_cliente_alerta_UTC__alerta_que_se_esta_enviando_a_terminar = VG.vg_datos_enviar_alerta.alerta.fecha_hora_cliente_alerta_UTC;
                                    VG.vg_datos_enviar_alerta.enviar_terminar_alerta_que_se_esta_enviando = true;
                                    VG.vg_datos_enviar_alerta.enviando_alerta = false;
                                    Intent intent_ServicioAlertas247 = new Intent(ServicioAlertas247.this, ServicioAlertas247.class);
                                    intent_ServicioAlertas247.putExtra("id", Constantes._TIPO_DATOS_A_SERVICIO__AJUSTAR_ACTUALIZACION_GPS_PARA_NO_ALERTA);  // GPS Baja Frecuencia
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        startForegroundService(intent_ServicioAlertas247);
                                    } else {
                                        startService(intent_ServicioAlertas247);
                                    }
                                }
                            }
                        } else {
                            // An undelivered test alert has no cooldown, so another one is allowed
                            // straight away.
                            VG.vg.segundos_hasta_proxima_alerta_de_prueba.set(0);
                        }
                    }
                    // The shared counter is lowered one second per loop until it reaches zero.
                    if (VG.vg.segundos_hasta_proxima_alerta_de_prueba.get() > 0) {
                        /* Cuenta atrás hasta la siguiente alerta de prueba */
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            //
                        }
                        // The decrement is atomic because the counter is also read and set from
                        // other threads.
                        VG.vg.segundos_hasta_proxima_alerta_de_prueba.getAndDecrement();
                    } else {
                        /* Tiempo concluido, avisar a la actividad correspondiente */
                        switch (VG.vg_datos_enviar_alerta.alerta.tipo_de_alerta) {
                            case Constantes._TIPO_DE_ALERTA__POSICION_FIJA_DE_PRUEBA:
                            case Constantes._TIPO_DE_ALERTA__POSICION_VARIABLE_DE_PRUEBA:
                                if (VG.vg_actividades.DatosDelClienteActivity_activa) {
                                    Intent intent_DatosDelClienteActivity = new Intent(ServicioAlertas247.this, DatosDelClienteActivity.class);
                                    intent_DatosDelClienteActivity.setFlags(
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                    Intent.FLAG_ACTIVITY_NEW_TASK |
                                                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intent_DatosDelClienteActivity.putExtra("origen", Constantes._ORIGEN_DATOS__SERVICIO);
                                    intent_DatosDelClienteActivity.putExtra("tipo", Constantes._TIPO_DATOS_A_DATOSDELCLIENTEACTIVITY__PERMITIR_NUEVA_ALERTA_DE_PRUEBA);
                                    startActivity(intent_DatosDelClienteActivity);
                                }
                                break;
                            case Constantes._TIPO_DE_ALERTA__SEGUIMIENTO_DE_PRUEBA:
                                if (VG.vg_actividades.AlertaDeSeguimientoActivity_activa) {
                                    Intent intent_AlertaDeSeguimientoActivity = new Intent(ServicioAlertas247.this, AlertaDeSeguimientoActivity.class);
                                    intent_AlertaDeSeguimientoActivity.setFlags(
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                    Intent.FLAG_ACTIVITY_NEW_TASK |
                                                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intent_AlertaDeSeguimientoActivity.putExtra("origen", Constantes._ORIGEN_DATOS__SERVICIO);
                                    intent_AlertaDeSeguimientoActivity.putExtra("tipo", Constantes._TIPO_DATOS_A_ALERTADESEGUIMIENTOACTIVITY__PERMITIR_NUEVA_ALERTA_DE_PRUEBA);
                                    startActivity(intent_AlertaDeSeguimientoActivity);
                                }
                                break;
                        }
                        // After telling the activity a new test alert is allowed, the watcher
                        // ends. The guard in onStartCommand then accepts a new test request.
                        salir_del_hilo = true;
                    }
                }
            }
        }
    } // Final clase ClaseHiloFinAlertadePrueba

    /* Hilo que controla el fin de una Alerta Real */
    public class ClaseHiloFinAlertaReal extends Thread {
        private volatile boolean salir_del_hilo;

        ClaseHiloFinAlertaReal() {
            salir_del_hilo = false;
        }

        void Interrumpir_y_Salir() {
            salir_del_hilo = true;
            interrupt();
        }

        @Override
        public void run() {
            // The timings are chosen from the alert type in the shared slot, as in the test
            // watcher. A type that matches none of the cases leaves both at 0.
            int segundos_intentar_enviar_alerta = 0;
            int segundos_duracion_alerta = 0;
            switch (VG.vg_datos_enviar_alerta.alerta.tipo_de_alerta) {
                case Constantes._TIPO_DE_ALERTA__POSICION_FIJA_REAL:
                    segundos_intentar_enviar_alerta = Constantes._SEGUNDOS_INTENTAR_ENVIAR_ALERTA_POSICION_FIJA_REAL;
                    segundos_duracion_alerta = Constantes._SEGUNDOS_DURACION_ALERTA_POSICION_FIJA_REAL;
                    break;
                case Constantes._TIPO_DE_ALERTA__POSICION_VARIABLE_REAL:
                    segundos_intentar_enviar_alerta = Constantes._SEGUNDOS_INTENTAR_ENVIAR_ALERTA_POSICION_VARIABLE_REAL;
                    segundos_duracion_alerta = Constantes._SEGUNDOS_DURACION_ALERTA_POSICION_VARIABLE_REAL;
                    break;
                case Constantes._TIPO_DE_ALERTA__SEGUIMIENTO_REAL:
                    segundos_intentar_enviar_alerta = Constantes._SEGUNDOS_INTENTAR_ENVIAR_ALERTA_SEGUIMIENTO_REAL;
                    segundos_duracion_alerta = Constantes._SEGUNDOS_DURACION_ALERTA_SEGUIMIENTO_REAL;
                    break;
            }
            boolean primera_entrada;
            // With no send thread, which is the missing-data path, the watcher starts in the
            // cooldown phase with the full interval, and the end-of-alert block is skipped.
            if (hilo_conexion_servidor_alertas__enviar_alerta_real == null) {
                primera_entrada = false;
                VG.vg.segundos_hasta_proxima_alerta_real.set(Constantes._SEGUNDOS_ENTRE_ALERTAS_REALES);
            } else {
                primera_entrada = true;
            }
            // The phases are the same as in the test watcher, except that delivery results are
            // also written to the database and to the queues.
            while (!salir_del_hilo) {
                if (hilo_conexion_servidor_alertas__enviar_alerta_real != null) {
                    if (hilo_conexion_servidor_alertas__enviar_alerta_real.isAlive()) {
                        if (segundos_intentar_enviar_alerta > 0) {
                            try {
                                sleep(1000);
                            } catch (InterruptedException ex) {
                                //
                            }
                            segundos_intentar_enviar_alerta--;
                        } else {
                            // Once the sending budget is spent, the send thread is told to quit on
                            // each loop until it ends.
                            hilo_conexion_servidor_alertas__enviar_alerta_real.Interrumpir_y_Salir();   // Se agotó el tiempo de envío
                            // Makes sure the after-send block runs once the timed-out thread has
                            // ended.
                            primera_entrada = true;
                        }
                    } else {    // Ha terminado la Conexión con el Servidor
                        // Guards the after-send block so it runs once per send, even though this
                        // branch is passed again each second during the duration countdown.
                        if (primera_entrada) {
                            primera_entrada = false;
                            // When delivery succeeded and the server sent back its time, the row
                            // is updated if it still exists. Its state becomes 1 when paid and
                            // -100 when not. A paid alert is queued for confirmation with a count
                            // of 0, and the status thread is woken.
                            if (datos_hilo_conexion_servidor_alerta_real.entregada_a_servidor) {
                                /* Actualizar la alerta enviada en la BBDD local */
                                if (datos_hilo_conexion_servidor_alerta_real.fecha_hora_servidor_UTC != 0L) { // Hemos recibido la fecha del servidor
                                    // If the server time is 0, nothing is written, but the sending
                                    // flag and the MainActivity notice below still apply.
                                    Consultas_BD helper_base_de_datos = new Consultas_BD(ServicioAlertas247.this, null);
                                    SQLiteDatabase base_de_datos = helper_base_de_datos.getWritableDatabase();
                                    if (base_de_datos != null) {
                                        /* Actualizar solo si la alerta sigue en la BD */
                                        if (Consultas_BD.Consulta_T_Alertas_Enviadas(base_de_datos, VG.vg_datos_enviar_alerta.alerta.id_alerta).id_alerta != -1) {
                                            // The row is checked first, so an alert deleted while
                                            // it was being sent is not written back.
                                            VG.vg_datos_enviar_alerta.alerta.fecha_hora_servidor_alerta_UTC = datos_hilo_conexion_servidor_alerta_real.fecha_hora_servidor_UTC;
                                            VG.vg_datos_enviar_alerta.alerta.fecha_hora_cliente_alerta_entregada_a_servidor_UTC = datos_hilo_conexion_servidor_alerta_real.fecha_hora_cliente_de_entrega_a_servidor_UTC;
                                            // hemos_pagado comes from the send thread's reply, and
                                            // it decides between state 1 and -100.
                                            if (datos_hilo_conexion_servidor_alerta_real.hemos_pagado) {
                                                VG.vg_datos_enviar_alerta.alerta.estado_alerta = 1;
                                            } else {
                                                VG.vg_datos_enviar_alerta.alerta.estado_alerta = -100;  // Sin pago
                                            }
                                            Consultas_BD.Insertar_T_Alertas_Enviadas(base_de_datos, VG.vg_datos_enviar_alerta.alerta);
                                            // Alerts in state -100 are not queued, so their
                                            // delivery is never polled.
                                            if (VG.vg_datos_enviar_alerta.alerta.estado_alerta != -100) {
                                                // Insertar la alerta como pendiente de confirmar su entrega
                                                Tipos.ClaseAlertasPendientesdeConfirmarEntrega alerta_pendiente = new Tipos.ClaseAlertasPendientesdeConfirmarEntrega();
                                                // The copy constructor gives the queue its own alert
                                                // object instead of the shared slot.
                                                alerta_pendiente.alerta = new Tipos.clase_alertas_enviadas(VG.vg_datos_enviar_alerta.alerta);
                                                alerta_pendiente.numero_de_numeros = VG.vg_datos_enviar_alerta.numero_ldalertas;
                                                for (int contador = 0; contador < VG.vg_datos_enviar_alerta.numero_ldalertas; contador++) {
                                                    // Only lines whose reply state is -1 or 1 get their
                                                    // phone copied, each at its own index.
                                                    if ((datos_hilo_conexion_servidor_alerta_real.numeros[contador].estado == -1) || (datos_hilo_conexion_servidor_alerta_real.numeros[contador].estado == 1)) {
                                                        alerta_pendiente.numeros[contador] = VG.vg_datos_enviar_alerta.vector_ldalerta[contador].movil;
                                                    }
                                                }
                                                // A count of 0 keeps this alert in the 60-second
                                                // tier for its first four rounds.
                                                alerta_pendiente.veces_pedida_confirmacion = 0;
                                                if (alerta_pendiente.numero_de_numeros > 0) {
                                                    // putIfAbsent keeps an entry that is already queued
                                                    // for the same id.
                                                    alertas_pendientes_de_confirmar_entrega.putIfAbsent(alerta_pendiente.alerta.id_alerta, alerta_pendiente);
                                                    // Despertar al hilo de solicitud del estado de las alertas entregadas
                                                    if (hilo_solicitud_estado_alertas_entregadas != null && hilo_solicitud_estado_alertas_entregadas.isAlive()) {
                                                        hilo_solicitud_estado_alertas_entregadas.interrupt();
                                                    }
                                                }
                                            }
                                        }
                                        base_de_datos.close();
                                    }
                                    helper_base_de_datos.close();
                                    // Variable-position and tracking alerts stay in the sending
                                    // state after delivery, and the stop-alert case or the end
                                    // block below clears that state.
                                    if (VG.vg_datos_enviar_alerta.alerta.tipo_de_alerta == Constantes._TIPO_DE_ALERTA__POSICION_VARIABLE_REAL || VG.vg_datos_enviar_alerta.alerta.tipo_de_alerta == Constantes._TIPO_DE_ALERTA__SEGUIMIENTO_REAL) {
                                        VG.vg_datos_enviar_alerta.enviando_alerta = true;
                                    }
                                    // Avisar a MainActivity
                                    if (VG.vg_actividades.MainActivity_activa) {
                                        Intent intent_MainActivity = new Intent(ServicioAlertas247.this, MainActivity.class);
                                        intent_MainActivity.setFlags(
                                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                        Intent.FLAG_ACTIVITY_NEW_TASK |
                                                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        intent_MainActivity.putExtra("origen", Constantes._ORIGEN_DATOS__SERVICIO);
                                        intent_MainActivity.putExtra("tipo", Constantes._TIPO_DATOS_A_MAINACTIVITY__ALERTA_ENVIADA);
                                        startActivity(intent_MainActivity);
                                    }
                                }
                            } else {   // No se entregó al servidor: pasarla a las alertas antiguas pendientes de enviar
                                // An undelivered alert with lines is copied with all its numbers
                                // into the resend queue, and the resend thread is woken. An alert
                                // with no lines is not queued.
                                if (VG.vg_datos_enviar_alerta.numero_ldalertas > 0) {
                                    Tipos.ClaseAlertasPendientesdeConfirmarEntrega alerta_pendiente_servidor = new Tipos.ClaseAlertasPendientesdeConfirmarEntrega();
                                    alerta_pendiente_servidor.alerta = new Tipos.clase_alertas_enviadas(VG.vg_datos_enviar_alerta.alerta);
                                    alerta_pendiente_servidor.numero_de_numeros = VG.vg_datos_enviar_alerta.numero_ldalertas;
                                    for (int contador = 0; contador < VG.vg_datos_enviar_alerta.numero_ldalertas; contador++) {
                                        alerta_pendiente_servidor.numeros[contador] = VG.vg_datos_enviar_alerta.vector_ldalerta[contador].movil;
                                    }
                                    // put replaces any earlier entry for the same local id.
                                    alertas_antiguas_pendientes_de_enviar.put(alerta_pendiente_servidor.alerta.id_alerta, alerta_pendiente_servidor);
                                    // Despertar al hilo que envía las alertas antiguas
                                    if (hilo_envio_alertas_antiguas != null && hilo_envio_alertas_antiguas.isAlive()) {
                                        hilo_envio_alertas_antiguas.interrupt();
                                    }
                                }
                                // An undelivered alert skips the duration countdown and goes
                                // straight to the cooldown.
                                segundos_duracion_alerta = 0;
                            }
                            // Whether or not the alert was delivered, the sent-alerts listing has
                            // changed.
                            Enviar_Datos_a_MainActivity(Constantes._TIPO_DATOS_A_MAINACTIVITY__NUEVAS_ALERTAS_ENVIADAS_EN_LISTADO, false);  // Cambios en las alertas enviadas
                        }
                        if (segundos_duracion_alerta > 0) {
                            try {
                                sleep(1000);
                            } catch (InterruptedException ex) {
                                //
                            }
                            segundos_duracion_alerta--;
                        } else {
                            // Clearing the field moves the watcher into its last phase, and the
                            // cooldown is set to the full interval between real alerts.
                            hilo_conexion_servidor_alertas__enviar_alerta_real = null;
                            VG.vg.segundos_hasta_proxima_alerta_real.set(Constantes._SEGUNDOS_ENTRE_ALERTAS_REALES);
                            // Lets the end-of-alert block in the last phase run once.
                            primera_entrada = true;
                        }
                    }
                } else {
                    if (primera_entrada) {
                        primera_entrada = false;
                        // An undelivered alert has its cooldown set to zero, so the gate reopens
                        // on the next loop.
                        if (!datos_hilo_conexion_servidor_alerta_real.entregada_a_servidor) {
                            VG.vg.segundos_hasta_proxima_alerta_real.set(0);
                        }
                        // Terminar la alerta de tipo 5 o 6 que se estaba enviando
                        if ((VG.vg_datos_enviar_alerta.alerta.tipo_de_alerta == Constantes._TIPO_DE_ALERTA__POSICION_VARIABLE_REAL) || (VG.vg_datos_enviar_alerta.alerta.tipo_de_alerta == Constantes._TIPO_DE_ALERTA__SEGUIMIENTO_REAL)) {
                            // A variable-position or tracking alert that is still flagged as being
                            // sent, with no termination pending, is wound up. That means recording
                            // its start time, raising the termination flag, dropping the GPS to
                            // the slow rate and telling MainActivity if it is active.
                            if (VG.vg_datos_enviar_alerta.enviando_alerta && !VG.vg_datos_enviar_alerta.enviar_terminar_alerta_que_se_esta_enviando) {
                                VG.vg_datos_enviar_alerta.fecha_hora_cliente_alerta_UTC__alerta_que_se_esta_enviando_a_terminar = VG.vg_datos_enviar_alerta.alerta.fecha_hora_cliente_alerta_UTC;
                                VG.vg_datos_enviar_alerta.enviar_terminar_alerta_que_se_esta_enviando = true;
                                VG.vg_datos_enviar_alerta.enviando_alerta = false;
                                Intent intent_ServicioAlertas247 = new Intent(ServicioAlertas247.this, ServicioAlertas247.class);
                                intent_ServicioAlertas247.putExtra("id", Constantes._TIPO_DATOS_A_SERVICIO__AJUSTAR_ACTUALIZACION_GPS_PARA_NO_ALERTA);  // GPS Baja Frecuencia
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    startForegroundService(intent_ServicioAlertas247);
                                } else {
                                    startService(intent_ServicioAlertas247);
                                }
                                // Avisar a MainActivity
                                if (VG.vg_actividades.MainActivity_activa) {
                                    Intent intent_MainActivity = new Intent(ServicioAlertas247.this, MainActivity.class);
                                    intent_MainActivity.setFlags(
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                    Intent.FLAG_ACTIVITY_NEW_TASK |
                                                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intent_MainActivity.putExtra("origen", Constantes._ORIGEN_DATOS__SERVICIO);
                                    // MainActivity receives tipo 11 for this event.
                                    intent_MainActivity.putExtra("tipo", 11);
                                    startActivity(intent_MainActivity);
                                }
                            }
                        }
                    }
                    // The shared countdown is lowered one second per loop. When it reaches zero,
                    // the gate closed by Enviar_Alerta_Real reopens and this watcher ends.
                    if (VG.vg.segundos_hasta_proxima_alerta_real.get() > 0) {
                        /* Cuenta atrás hasta la siguiente Alerta Real */
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            //
                        }
                        // The decrement is atomic because the same counter is set from the stop
                        // path and from other watchers.
                        VG.vg.segundos_hasta_proxima_alerta_real.getAndDecrement();
                    } else {
                        /* Permitir otra Alerta Real */
                        VG.vg_datos_enviar_alerta.permitir_nueva_alerta_real = true;
                        // Finalizar este hilo
                        salir_del_hilo = true;
                    }
                }
            }
        }
    } // Final clase ClaseHiloFinAlertaReal

    /* Hilo de Solicitud de Permisos para Enviar Alertas a los móviles del cliente */
    public class ClaseHiloSolicitudPermisosEnvioAlertas extends Thread {
        private volatile boolean salir_del_hilo;
        /**
         * Used only for the first wait. Later waits are decided per round.
         */
        private final long tiempo_de_espera_primera_solicitud;

        ClaseHiloSolicitudPermisosEnvioAlertas(int segundos_de_espera_primera_solicitud) {
            // Seconds are converted to milliseconds, so 5 becomes 5000.
            tiempo_de_espera_primera_solicitud = segundos_de_espera_primera_solicitud * 1000L;
            salir_del_hilo = false;
        }

        void Interrumpir_y_Salir() {
            salir_del_hilo = true;
            interrupt();
        }

        @Override
        public void run() {
            Tipos.clase_datos_hilos_conexion_servidor_alertas datos_hilo_conexion_servidor_solicitud_permisos_envio_alertas;
            ClaseHiloConexionServidorAlertas hilo_conexion_servidor_alertas__solicitud_permisos_envio_alertas = null;
            long espera_en_milisegundos;
            try {
                // An interrupt during the first wait is swallowed, and the first request goes out
                // at once.
                sleep(tiempo_de_espera_primera_solicitud); // En milisegundos
            } catch (InterruptedException ex) {
                //
            }
            // Each round either sends the whole contact phone list with its current acceptance
            // states, or decides how long to wait before trying again.
            while (!salir_del_hilo) {
                // Default wait of 60 seconds, used when a request is not delivered, times out or
                // the database cannot be opened.
                espera_en_milisegundos = 60000;
                // With no contact phones, the thread sleeps until interrupted.
                if (VG.vg_datos_cliente.numero_de_moviles > 0) {
                    // A request that is still alive, or an unknown phone number, makes the thread
                    // retry after 15 seconds.
                    if ((hilo_conexion_servidor_alertas__solicitud_permisos_envio_alertas == null || !hilo_conexion_servidor_alertas__solicitud_permisos_envio_alertas.isAlive()) && (!VG.vg_datos_movil.numero_de_movil.numero_nacional.isEmpty())) {
                        // Preparar parámetros de conexión con el servidor
                        datos_hilo_conexion_servidor_solicitud_permisos_envio_alertas = new Tipos.clase_datos_hilos_conexion_servidor_alertas();
                        datos_hilo_conexion_servidor_solicitud_permisos_envio_alertas.tipo_de_solicitud = ClaseHiloConexionServidorAlertas._TIPO_DE_SOLICITUD__CONFIRMACION_DE_ACEPTACION_DE_ALERTAS;
                        datos_hilo_conexion_servidor_solicitud_permisos_envio_alertas.comercio = VG.vg_datos_cliente.nombre;
                        datos_hilo_conexion_servidor_solicitud_permisos_envio_alertas.direccion = VG.vg_datos_cliente.direccion;
                        // The request carries every contact phone. Each phone's current
                        // acepta_alertas value is sent in its estado field.
                        datos_hilo_conexion_servidor_solicitud_permisos_envio_alertas.numero_de_numeros = VG.vg_datos_cliente.numero_de_moviles;
                        // The loop reads moviles_a_llamar up to numero_de_moviles, with no cap of
                        // 10 as in the real alert path.
                        for (short contador = 0; contador < VG.vg_datos_cliente.numero_de_moviles; contador++) {
                            datos_hilo_conexion_servidor_solicitud_permisos_envio_alertas.numeros[contador].id_movil = VG.vg_datos_cliente.moviles_a_llamar[contador].id_movil_a_llamar;
                            datos_hilo_conexion_servidor_solicitud_permisos_envio_alertas.numeros[contador].numero = VG.vg_datos_cliente.moviles_a_llamar[contador].numero_movil;
                            datos_hilo_conexion_servidor_solicitud_permisos_envio_alertas.numeros[contador].estado = VG.vg_datos_cliente.moviles_a_llamar[contador].acepta_alertas;
                        }
                        hilo_conexion_servidor_alertas__solicitud_permisos_envio_alertas = new ClaseHiloConexionServidorAlertas(ServicioAlertas247.this, datos_hilo_conexion_servidor_solicitud_permisos_envio_alertas);
                        hilo_conexion_servidor_alertas__solicitud_permisos_envio_alertas.start();
                        // Esperar un máximo de 5 minutos a terminar
                        long intervalos_en_milisegundos = 300000L;  // 300 segundos
                        while (intervalos_en_milisegundos > 0 && (!salir_del_hilo)) {
                            if (!hilo_conexion_servidor_alertas__solicitud_permisos_envio_alertas.isAlive()) {
                                // After delivery, the phones table is emptied, and each phone in
                                // the reply is matched to a local phone by comparing numbers as
                                // strings. The local phone gets the returned acceptance state and
                                // is inserted again. The matching stops at the first local phone
                                // with the same number.
                                if (datos_hilo_conexion_servidor_solicitud_permisos_envio_alertas.entregada_a_servidor) {
                                    /* Actualizar permisos de cada móvil */
                                    Consultas_BD helper_base_de_datos = new Consultas_BD(ServicioAlertas247.this, null);
                                    SQLiteDatabase base_de_datos = helper_base_de_datos.getWritableDatabase();
                                    if (base_de_datos != null) {
                                        // Borrar la tabla entera y volver a insertar los móviles
                                        Consultas_BD.Eliminar_T_Moviles_a_Llamar_Entera(base_de_datos);
                                        // Both loops are bounded by their own counts, so a reply
                                        // with fewer phones than the local list only updates those
                                        // it carries.
                                        for (short contador = 0; contador < datos_hilo_conexion_servidor_solicitud_permisos_envio_alertas.numero_de_numeros; contador++) {
                                            for (short contador2 = 0; contador2 < VG.vg_datos_cliente.numero_de_moviles; contador2++) {
                                                // The local phone's numero_movil is the receiver of
                                                // equals, so it must not be null.
                                                if (VG.vg_datos_cliente.moviles_a_llamar[contador2].numero_movil.equals(datos_hilo_conexion_servidor_solicitud_permisos_envio_alertas.numeros[contador].numero)) {
                                                    VG.vg_datos_cliente.moviles_a_llamar[contador2].acepta_alertas = datos_hilo_conexion_servidor_solicitud_permisos_envio_alertas.numeros[contador].estado;
                                                    Consultas_BD.Insertar_T_Moviles_a_Llamar(base_de_datos, VG.vg_datos_cliente.moviles_a_llamar[contador2]);
                                                    break;
                                                }
                                            }
                                        }
                                        base_de_datos.close();
                                        // Avisar a DatosDelClienteActivity si está activa
                                        if (VG.vg_actividades.DatosDelClienteActivity_activa) {
                                            Intent intent_DatosDelClienteActivity = new Intent(ServicioAlertas247.this, DatosDelClienteActivity.class);
                                            intent_DatosDelClienteActivity.setFlags(
                                                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                            Intent.FLAG_ACTIVITY_NEW_TASK |
                                                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            intent_DatosDelClienteActivity.putExtra("origen", Constantes._ORIGEN_DATOS__SERVICIO);
                                            intent_DatosDelClienteActivity.putExtra("tipo", Constantes._TIPO_DATOS_A_DATOSDELCLIENTEACTIVITY__ACTUALIZAR_MOVILES);
                                            startActivity(intent_DatosDelClienteActivity);
                                        }
                                        // Esperar 1 día para repetir la operación
                                        espera_en_milisegundos = 86400000L;
                                    }
                                    helper_base_de_datos.close();
                                }
                                // Setting the remaining time to zero ends the wait loop, whatever
                                // the outcome.
                                intervalos_en_milisegundos = 0;
                            } else {
                                try {
                                    sleep(1000);   // Chequear cada segundo si ha terminado
                                    intervalos_en_milisegundos = intervalos_en_milisegundos - 1000;
                                    if (intervalos_en_milisegundos <= 0) {
                                        // After 5 minutes the request is told to quit and the next
                                        // attempt comes in a minute.
                                        hilo_conexion_servidor_alertas__solicitud_permisos_envio_alertas.Interrumpir_y_Salir();
                                        espera_en_milisegundos = 60000L;
                                    }
                                } catch (InterruptedException ex) {
                                    // An interrupt without an exit request leaves this wait
                                    // running.
                                    if (salir_del_hilo) {
                                        hilo_conexion_servidor_alertas__solicitud_permisos_envio_alertas.Interrumpir_y_Salir();
                                    }
                                }
                            }
                        }
                    } else {
                        // Retries after 15 seconds when the previous request is still alive or the
                        // phone number is not known yet.
                        espera_en_milisegundos = 15000L;
                    }
                } else {    // No hay móviles
                    // With no contact phones, the thread sleeps until the push case interrupts it.
                    espera_en_milisegundos = Long.MAX_VALUE;
                }

                if (!salir_del_hilo) {  // Si no ha sido pedida la interrupción
                    try {
                        // An interrupt cuts this sleep short, so the push case can force a new
                        // request at once.
                        sleep(espera_en_milisegundos);
                    } catch (InterruptedException e) {
                        //
                    }
                }
            }
        }
    } // Final de ClaseHiloSolicitudPermisosEnvioAlertas
}
