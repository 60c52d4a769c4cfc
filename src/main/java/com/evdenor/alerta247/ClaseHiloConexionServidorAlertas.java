package com.evdenor.alerta247;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;

/**
 * Esta clase se utiliza para manejar todas las conexiones al servidor, tanto para el envío
 * de alertas como para el resto de solicitudes, como el envío de alertas antiguas no
 * entregadas, la confirmación de aceptación de alertas o la consulta de su estado de entrega.
 */
public class ClaseHiloConexionServidorAlertas extends Thread
{
    /**
     * These values only select which request run() builds. They are never written to the socket;
     * the codes actually sent are 2301 to 2304.
     */
    static final short _TIPO_DE_SOLICITUD__CONFIRMACION_DE_ACEPTACION_DE_ALERTAS =  2;
    static final short _TIPO_DE_SOLICITUD__ALERTAS_ANTIGUAS_NO_ENTREGADAS        =  3;
    static final short _TIPO_DE_SOLICITUD__ESTADO_DE_ALERTAS_ENTREGADAS          =  4;

    static final short _TIPO_DE_SOLICITUD__ALERTA_POSICION_FIJA_DE_PRUEBA        = 12;
    static final short _TIPO_DE_SOLICITUD__ALERTA_POSICION_FIJA_REAL             = 11;
    static final short _TIPO_DE_SOLICITUD__ALERTA_POSICION_VARIABLE_DE_PRUEBA    = 14;
    static final short _TIPO_DE_SOLICITUD__ALERTA_POSICION_VARIABLE_REAL         = 13;
    static final short _TIPO_DE_SOLICITUD__ALERTA_SEGUIMIENTO_DE_PRUEBA         = 16;
    static final short _TIPO_DE_SOLICITUD__ALERTA_SEGUIMIENTO_REAL              = 15;

    // Referencia al elemento padre
    private final WeakReference<Context> referencia_a_contexto;

    // Datos necesarios para la ejecución del hilo.
    private final Tipos.clase_datos_hilos_conexion_servidor_alertas FDatos;

    // Señalizador para salir del hilo.
    private volatile boolean salir_del_hilo;

    /**
     * Constructor de la clase que recibe como parámetro el bloque de datos o estructura que
     * se utilizará durante todo el tiempo de ejecución.
    */
    ClaseHiloConexionServidorAlertas(Context context, Tipos.clase_datos_hilos_conexion_servidor_alertas x_datos)
    {
        // The context is held weakly so this thread does not keep it alive. Once it is collected,
        // the waits below set salir_del_hilo and the thread ends.
        referencia_a_contexto = new WeakReference<>(context);
        FDatos                = x_datos;
        // x_datos and FDatos are the same object. Both flags are reset here so the caller only
        // sees true values set by this run. Any reply that is rejected, or an IOException, leaves
        // entregada_a_servidor false.
        FDatos.ha_conectado   = false;
        x_datos.entregada_a_servidor = false;
        salir_del_hilo        = false;
    }


    /**
     * Con este método se proporciona la forma de interrumpir el hilo sin esperar a ello.
    */
    void Interrumpir_y_Salir()
    {
        // The flag is set before interrupt() so that a sleep cut short by the interrupt finds it
        // set when its loop checks again.
        salir_del_hilo = true;
        interrupt();
    }


    /**
     * Método para cifrar y enviar el contenido del stream que se le haya proporcionado a
     * través del stream de escritura que también reciba.
     * @param stream Stream con los datos a enviar.
     * @param stream_al_que_escribir Referencia al stream en el que escribir los datos.
     * @return Devuelve verdadero si se han enviado todos los datos.
    */
    private boolean Enviar(ByteBuffer stream, DataOutputStream stream_al_que_escribir)
    {
        try
        {
            Cifrado.Cifrar(stream, 0);
            // DataOutputStream writes the length prefix as a 4-byte big-endian int, even though
            // the payload was built little-endian. The position is read after Cifrar, so the
            // prefix covers whatever Cifrar leaves in the buffer.
            stream_al_que_escribir.writeInt(stream.position());
            stream_al_que_escribir.write(stream.array(), stream.arrayOffset(), stream.position());
            stream_al_que_escribir.flush();
            return true;
        }
        catch (Exception x_e)
        {
            return false;
        }
    }

    /**
     * Método para recibir datos del servidor y volcarlos a un stream.
     * @param stream_de_salida Referencia al stream en el que escribir los datos.
     * @param stream_del_que_leer Referencia al stream desde el que leer los datos.
     * @return Devuelve verdadero si se ha conseguido copiar todos los datos.
     */
    private boolean Recibir(ByteBuffer stream_de_salida, DataInputStream stream_del_que_leer)
    {
        return Cifrado.Descifrar(stream_del_que_leer, stream_de_salida);
    }


    /**
     * Método que retiene al hilo hasta que haya conexión a Internet o se deba salir del hilo.
     * @param tiempo_de_espera_cuando_haya_conexion Tiempo de espera que se utilizará cuando ya
     *                                              se haya establecido conexión a la red.
     */
    private void Esperar_a_Conexion_de_Internet(long tiempo_de_espera_cuando_haya_conexion)
    {
        // Mientras no haya conexión se vuelve a comprobar cada 5 segundos.
        boolean salir = false;
        // Polls every 5000 ms while offline. Once online it sleeps
        // tiempo_de_espera_cuando_haya_conexion one last time and returns; with 0 it returns at
        // once.
        long espera = 5000;
        while (!salir_del_hilo && !salir)
        {
            Context context = referencia_a_contexto.get();
            if (context != null)
            {
                if (Comun.Esta_Conectado_a_Internet(context)) { espera = tiempo_de_espera_cuando_haya_conexion; salir = true; }
                try { sleep(espera); } catch (InterruptedException e) {}
            }
            else salir_del_hilo = true;
        }
    }


    /**
     * Método run() del hilo en el que se realiza toda la comunicación con el servidor.
     */
    @Override
    public void run()
    {
        // Stream en el que se preparan las solicitudes y se reciben las respuestas del servidor.
        ByteBuffer stream = ByteBuffer.allocate(7 * 1024);
        // Requests and replies share this one 7 * 1024 = 7168-byte buffer, so a request, with all
        // its numbers and pending alerts, must fit in it. Every request clears it first, and
        // values put into it are little-endian.
        stream.order(ByteOrder.LITTLE_ENDIAN);

        // Si no hay comercio cargado quiere decir que no se han rellenado los datos pertinentes
        // al cliente.
        if (FDatos.comercio.isEmpty() || FDatos.direccion.isEmpty())
        {
            // No connection is attempted. The counters below are still incremented,
            // Esperar_a_Conexion_de_Internet returns immediately, and the unconnected socket is
            // only closed at the end.
            salir_del_hilo = true;
            Context context = referencia_a_contexto.get();
            if (context != null)
            {
                // The id is drawn once and then reused, so repeated runs replace the same
                // notification instead of adding new ones. A draw of 0 counts as unset and is
                // drawn again next time.
                if (VG.id_notificacion_faltan_datos == 0) VG.id_notificacion_faltan_datos = new Random().nextInt();

                Intent intent_de_notificacion = new Intent(context, DatosDelClienteActivity.class);
                // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TOP
                // with SINGLE_TOP reuses an existing DatosDelClienteActivity instead of stacking
                // another copy.
                intent_de_notificacion.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent_de_notificacion.putExtra("origen",   Constantes._ORIGEN_DATOS__NOTIFICACION);
                intent_de_notificacion.putExtra("tipo",     4);

                PendingIntent pending_intent_de_notificacion;
                // FLAG_IMMUTABLE only exists from API 23. Request code 0 with FLAG_UPDATE_CURRENT
                // replaces the extras of an earlier identical PendingIntent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) pending_intent_de_notificacion = PendingIntent.getActivity(context, 0, intent_de_notificacion, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                else                                                pending_intent_de_notificacion = PendingIntent.getActivity(context, 0, intent_de_notificacion, PendingIntent.FLAG_UPDATE_CURRENT);

                Notification notificacion;
                // From API 26 a notification needs a channel id. If that id does not match a
                // channel already created, the notification is not shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) notificacion = new Notification.Builder(context, Constantes._ID_CANAL_NOTIFICACIONES).setSmallIcon(R.mipmap.ic_launcher).setContentTitle(context.getResources().getString(R.string.app_name)).setContentText("Faltan datos para ayudarle a protegerse").setAutoCancel(true).setContentIntent(pending_intent_de_notificacion) .build();
                else                                                notificacion = new Notification.Builder(context)                                   .setSmallIcon(R.mipmap.ic_launcher).setContentTitle(context.getResources().getString(R.string.app_name)).setContentText("Faltan datos para ayudarle a protegerse").setAutoCancel(true).setContentIntent(pending_intent_de_notificacion) .build();

                NotificationManager notificacion_manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificacion_manager != null) notificacion_manager.notify(VG.id_notificacion_faltan_datos, notificacion);
            }
        }


        // Incremento del contador correspondiente.
        if (FDatos.tipo_de_solicitud == _TIPO_DE_SOLICITUD__ALERTA_POSICION_FIJA_DE_PRUEBA ||
            FDatos.tipo_de_solicitud == _TIPO_DE_SOLICITUD__ALERTA_POSICION_VARIABLE_DE_PRUEBA ||
            FDatos.tipo_de_solicitud == _TIPO_DE_SOLICITUD__ALERTA_SEGUIMIENTO_DE_PRUEBA)
        VG.vg_estadisticas.llamadas_a__alerta_de_prueba.getAndIncrement();
        else if (FDatos.tipo_de_solicitud == _TIPO_DE_SOLICITUD__ALERTA_POSICION_FIJA_REAL ||
                 FDatos.tipo_de_solicitud == _TIPO_DE_SOLICITUD__ALERTA_POSICION_VARIABLE_REAL  ||
                 FDatos.tipo_de_solicitud == _TIPO_DE_SOLICITUD__ALERTA_SEGUIMIENTO_REAL)
        VG.vg_estadisticas.llamadas_a__alerta_real.getAndIncrement();
        else if (FDatos.tipo_de_solicitud == _TIPO_DE_SOLICITUD__ALERTAS_ANTIGUAS_NO_ENTREGADAS)
        VG.vg_estadisticas.llamadas_a__alerta_antiguas_no_entregadas.getAndIncrement();
        else if (FDatos.tipo_de_solicitud == _TIPO_DE_SOLICITUD__CONFIRMACION_DE_ACEPTACION_DE_ALERTAS)
        VG.vg_estadisticas.llamadas_a__confirmacion_de_aceptacion_de_alertas.getAndIncrement();
        else if (FDatos.tipo_de_solicitud == _TIPO_DE_SOLICITUD__ESTADO_DE_ALERTAS_ENTREGADAS)
        VG.vg_estadisticas.llamadas_a__estado_de_alertas_entregadas.getAndIncrement();


        // Se espera a que haya conexión a Internet.
        Esperar_a_Conexion_de_Internet(0);

        boolean continuar;
        Socket socket = new Socket();

        // Nos conectamos al servidor esperando un máximo de 10 segundos.
        continuar = false;
        byte numero_direccion = 0;
        int numero_de_intentos = 0;
        while (!salir_del_hilo && !continuar)
        {
            // Addresses are tried round-robin on port 33200, with no limit on retries. The loop
            // only ends once connected or when salir_del_hilo is set.
            InetSocketAddress servidor = new InetSocketAddress(VG.clase_vg.vg_direcciones_IP_servidores_a_usar[numero_direccion], Constantes._PUERTO_SERVIDOR_ALERTAS);

            try
            {
                // 10 s to connect. The 40 s read timeout applies to every later read; when it
                // expires the read throws SocketTimeoutException, which is caught as an
                // IOException below.
                socket.connect(servidor, Constantes._TIEMPO_ESPERA_CONEXION);
                socket.setSoTimeout(Constantes._TIEMPO_ESPERA_RECIBIR_MENSAJE);
                continuar = true;
            }
            catch (java.lang.Exception x_e)
            {
                numero_direccion++;
                numero_direccion %= VG.clase_vg.vg_direcciones_IP_servidores_a_usar.length;
                // A Socket cannot be connected again after a failed attempt, so each retry needs a
                // new one.
                socket = new Socket();

                // Mientras no se establezca la conexión al servidor, hay que esperar a
                // que se encuentre esta máquina conectada a Internet.
                Esperar_a_Conexion_de_Internet(3000);

                // Cada vez que se han intentado todas las direcciones IP se avisa al
                // servicio.
                numero_de_intentos++;
                // numero_de_intentos and numero_direccion advance together, so this hits 0 after
                // each full pass over the list. With 3 addresses that is the 3rd, 6th and 9th
                // failure. Each time the service is sent id 601 and the thread pauses 5 s.
                numero_de_intentos %= VG.clase_vg.vg_direcciones_IP_servidores_a_usar.length;
                if (numero_de_intentos == 0)
                {
                    Context context = referencia_a_contexto.get();
                    if (context != null)
                    {
                        Intent intent_ServicioAlertas247 = new Intent(context, ServicioAlertas247.class);
                        intent_ServicioAlertas247.putExtra("id", Constantes._TIPO_DATOS_A_SERVICIO__ACTUALIZAR_NOMBRES_DE_DOMINIO_IP);
                        // From API 26 a service started this way must call startForeground shortly
                        // afterwards.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(intent_ServicioAlertas247);
                        else                                                context.startService(intent_ServicioAlertas247);
                    }
                    else salir_del_hilo = true;

                    // Se frena el hilo durante un breve lapso de tiempo.
                    try { sleep(5000); } catch (InterruptedException interruptedException) {}
                }
            }
        }

        // Si se ha logrado conectar ...
        if (continuar && !salir_del_hilo)
        {
            try
            {
                DataOutputStream stream_al_que_escribir = new DataOutputStream(socket.getOutputStream());
                DataInputStream stream_del_que_leer = new DataInputStream(socket.getInputStream());

                // Según se trate del tipo de solicitud los datos necesarios a enviar al
                // servidor serán unos u otros.
                switch (FDatos.tipo_de_solicitud)
                {
                    case _TIPO_DE_SOLICITUD__ALERTA_POSICION_FIJA_DE_PRUEBA:
                    case _TIPO_DE_SOLICITUD__ALERTA_POSICION_FIJA_REAL:
                    case _TIPO_DE_SOLICITUD__ALERTA_POSICION_VARIABLE_DE_PRUEBA:
                    case _TIPO_DE_SOLICITUD__ALERTA_POSICION_VARIABLE_REAL:
                    case _TIPO_DE_SOLICITUD__ALERTA_SEGUIMIENTO_DE_PRUEBA:
                    case _TIPO_DE_SOLICITUD__ALERTA_SEGUIMIENTO_REAL:
                        stream.clear();
                        // Field order and widths here are the wire format. Any change must be
                        // matched on the server, and the reply is read back in the same strict
                        // order.
                        Gestion_de_Stream.Escribir_Short(stream, Constantes._MENSAJE_DE_CLIENTE_ALERTA_PC_A_SERVIDOR_ALERTA__ALERTA);
                        Gestion_de_Stream.Escribir_Integer(stream, 2);
                        Gestion_de_Stream.Escribir_Integer(stream, 3);

                        // Teléfono del móvil.
                        Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.numero_de_movil.numero_nacional);
                        Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.numero_de_movil.numero_completo);

                        // Identificador de cliente.
                        Gestion_de_Stream.Escribir_Integer(stream, VG.vg_datos_cliente.id_cliente);

                        // Tipo de alerta.
                        Gestion_de_Stream.Escribir_Short(stream, FDatos.tipo_de_alerta);

                        // Modelo del móvil, que se envía como desconocido, y dirección MAC de red.
                        Gestion_de_Stream.Escribir_String(stream, "Desconocida");
                        Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.MAC_red);

                        // Comercio.
                        Gestion_de_Stream.Escribir_String(stream, FDatos.comercio);

                        // Dirección.
                        Gestion_de_Stream.Escribir_String(stream, FDatos.direccion);

                        // Fecha/hora del móvil a UTC y hora local.
                        Gestion_de_Stream.Escribir_Long(stream, FDatos.fecha_hora_cliente_UTC / 1000L);
                        // Milliseconds become whole seconds by truncation, for example 12345 ms
                        // becomes 12 s. The server time read back is multiplied by 1000 to return
                        // to milliseconds.
                        Gestion_de_Stream.Escribir_Long(stream, FDatos.fecha_hora_cliente_LOCAL / 1000L);

                        // Identificador de la alerta.
                        Gestion_de_Stream.Escribir_Integer(stream, FDatos.id_alerta_en_PC);

                        // Identificador de la posición.
                        Gestion_de_Stream.Escribir_Integer(stream, FDatos.id_posicion_a_enviar);

                        // Fecha/hora de la posición.
                        Gestion_de_Stream.Escribir_Long(stream, FDatos.fecha_posicion_UTC / 1000L);

                        // Datos de la posición.
                        Gestion_de_Stream.Escribir_Integer(stream, (int) (FDatos.posicion_a_enviar.longitude * Constantes._MULTIPLICADOR_LOCALIZACIONES));
                        // Degrees are stored times 1e7 and truncated toward zero, for example
                        // -3.7037902 becomes -37037902. Longitude goes before latitude. The
                        // largest value, 180 * 1e7 = 1.8e9, still fits in an int.
                        Gestion_de_Stream.Escribir_Integer(stream, (int) (FDatos.posicion_a_enviar.latitude * Constantes._MULTIPLICADOR_LOCALIZACIONES));

                        // Número de números telefónicos.
                        Gestion_de_Stream.Escribir_Short(stream, FDatos.numero_de_numeros);

                        // Cada número evaluado.
                        for (short i = 0; i < FDatos.numero_de_numeros; i++)
                        Gestion_de_Stream.Escribir_String(stream, FDatos.numeros[i].numero);

                        // Se envía la solicitud.
                        if (!Enviar(stream, stream_al_que_escribir)) break;
                        // Checked after sending so that a stop request skips the wait for the
                        // reply, which may last up to the 40 s read timeout.
                        if (salir_del_hilo) break;

                        // Respuesta del servidor.
                        if (!Recibir(stream, stream_del_que_leer)) break;

                        // Código de la respuesta del servidor.
                        short tipo_de_mensaje = Gestion_de_Stream.Leer_Short(stream);
                        int version_conexion;
                        String numero_local;
                        String numero_internacional;
                        int i_id_cliente;
                        switch (tipo_de_mensaje)
                        {
                            case Constantes._MENSAJE_DE_SERVIDOR_ALERTA_A_CLIENTE_ALERTA_PC__ALERTA_RECIBIDA:
                            case 3206:

                                // Versión del protocolo de conexión.
                                version_conexion = Gestion_de_Stream.Leer_Int(stream);
                                // This break only leaves the inner switch. The outer break below
                                // then ends the request without marking delivery.
                                if (version_conexion != 1) break;

                                // A continuación el servidor siempre nos envía nuestros
                                // datos del móvil, para ver qué le llega.
                                numero_local = Gestion_de_Stream.Leer_String(stream);
                                numero_internacional = Gestion_de_Stream.Leer_String(stream);
                                i_id_cliente = Gestion_de_Stream.Leer_Int(stream);

                                // Se comprueban y se chequean por si al cliente no le han
                                // cambiado los datos del móvil mientras el envío de alertas.
                                if (!numero_local.equals(VG.vg_datos_movil.numero_de_movil.numero_nacional)         ||
                                    !numero_internacional.equals(VG.vg_datos_movil.numero_de_movil.numero_completo) ||
                                    i_id_cliente != VG.vg_datos_cliente.id_cliente) break;

                                // Hora del servidor.
                                FDatos.fecha_hora_servidor_UTC = Gestion_de_Stream.Leer_Long(stream) * 1000L;

                                // Se ha pagado salvo que el servidor responda con el código 3206.
                                FDatos.hemos_pagado = (tipo_de_mensaje != 3206);
                                FDatos.entregada_a_servidor = true;
                                FDatos.fecha_hora_cliente_de_entrega_a_servidor_UTC = Comun.Fecha_Hora(true);

                                // Para ciertos tipos de alerta se avisa al servicio si está
                                // activo.
                                if (FDatos.tipo_de_alerta == Constantes._TIPO_DE_ALERTA__POSICION_VARIABLE_DE_PRUEBA ||
                                    FDatos.tipo_de_alerta == Constantes._TIPO_DE_ALERTA__SEGUIMIENTO_DE_PRUEBA ||
                                    ((FDatos.tipo_de_alerta == Constantes._TIPO_DE_ALERTA__POSICION_VARIABLE_REAL ||
                                      FDatos.tipo_de_alerta == Constantes._TIPO_DE_ALERTA__SEGUIMIENTO_REAL) &&
                                     tipo_de_mensaje == Constantes._MENSAJE_DE_SERVIDOR_ALERTA_A_CLIENTE_ALERTA_PC__ALERTA_RECIBIDA))
                                {
                                    Context context = referencia_a_contexto.get();
                                    if (context != null && Comun.Servicio_Activo(context, ServicioAlertas247.class))
                                    {
                                        Intent intent_ServicioAlertas247 = new Intent(context, ServicioAlertas247.class);
                                        intent_ServicioAlertas247.putExtra("id", Constantes._TIPO_DATOS_A_SERVICIO__AJUSTAR_ACTUALIZACION_GPS_PARA_ALERTA);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(intent_ServicioAlertas247);
                                        else                                                context.startService(intent_ServicioAlertas247);
                                    }
                                }

                                break;

                            // 3205 counts as delivered, but with server time 0, and it leaves
                            // hemos_pagado and fecha_hora_cliente_de_entrega_a_servidor_UTC
                            // untouched. Readers must treat a server time of 0 as "not given".
                            case Constantes._MENSAJE_DE_SERVIDOR_ALERTA_A_CLIENTE_ALERTA_PC__ALERTA_RECIBIDA_Y_RECHAZADA_POR_FECHA_MAL:

                                // Versión del protocolo de conexión.
                                version_conexion = Gestion_de_Stream.Leer_Int(stream);
                                if (version_conexion != 1) break;

                                // Datos del móvil que nos devuelve el servidor.
                                numero_local = Gestion_de_Stream.Leer_String(stream);
                                numero_internacional = Gestion_de_Stream.Leer_String(stream);
                                i_id_cliente = Gestion_de_Stream.Leer_Int(stream);

                                if (!numero_local.equals(VG.vg_datos_movil.numero_de_movil.numero_nacional)         ||
                                    !numero_internacional.equals(VG.vg_datos_movil.numero_de_movil.numero_completo) ||
                                    i_id_cliente != VG.vg_datos_cliente.id_cliente) break;

                                // Se da por entregada sin hora del servidor.
                                FDatos.fecha_hora_servidor_UTC = 0;
                                FDatos.entregada_a_servidor = true;
                                break;

                            default: break;
                        }

                        break;


                    case _TIPO_DE_SOLICITUD__ALERTAS_ANTIGUAS_NO_ENTREGADAS:
                        stream.clear();
                        Gestion_de_Stream.Escribir_Short(stream, Constantes._MENSAJE_DE_CLIENTE_ALERTA_PC_A_SERVIDOR_ALERTA__ALERTAS_ANTIGUAS_NO_ENTREGADAS);
                        Gestion_de_Stream.Escribir_Integer(stream, 2);
                        Gestion_de_Stream.Escribir_Integer(stream, 3);

                        // Teléfono del móvil.
                        Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.numero_de_movil.numero_nacional);
                        Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.numero_de_movil.numero_completo);

                        // Identificador de cliente.
                        Gestion_de_Stream.Escribir_Integer(stream, VG.vg_datos_cliente.id_cliente);

                        // Comercio.
                        Gestion_de_Stream.Escribir_String(stream, FDatos.comercio);

                        // Dirección.
                        Gestion_de_Stream.Escribir_String(stream, FDatos.direccion);

                        // Número de alertas pendientes de entregar.
                        Gestion_de_Stream.Escribir_Integer(stream, FDatos.alertas_pendientes.size());
                        for (int i = 0; i < FDatos.alertas_pendientes.size(); i++)
                        {
                            Tipos.ClaseAlertasPendientesdeConfirmarEntrega alerta_pendiente = FDatos.alertas_pendientes.get(i);

                            // Identificador de alerta en la base de datos del móvil.
                            Gestion_de_Stream.Escribir_Integer(stream, alerta_pendiente.alerta.id_alerta);

                            // Tipo de alerta.
                            Gestion_de_Stream.Escribir_Short(stream, alerta_pendiente.alerta.tipo_de_alerta);

                            // Identificador de posición.
                            Gestion_de_Stream.Escribir_Long(stream, alerta_pendiente.alerta.id_posicion);

                            // Fecha/hora de la posición.
                            Gestion_de_Stream.Escribir_Long(stream, alerta_pendiente.alerta.fecha_hora_c_posicion_U / 1000L);

                            // Datos de la posición.
                            Gestion_de_Stream.Escribir_Integer(stream, (int) (alerta_pendiente.alerta.longitud * Constantes._MULTIPLICADOR_LOCALIZACIONES));
                            Gestion_de_Stream.Escribir_Integer(stream, (int) (alerta_pendiente.alerta.latitud * Constantes._MULTIPLICADOR_LOCALIZACIONES));

                            // Fecha/hora del móvil a UTC y hora local.
                            Gestion_de_Stream.Escribir_Long(stream, alerta_pendiente.alerta.fecha_hora_cliente_alerta_UTC / 1000L);
                            Gestion_de_Stream.Escribir_Long(stream, alerta_pendiente.alerta.fecha_hora_cliente_alerta_LOCAL / 1000L);

                            // Número de números telefónicos.
                            Gestion_de_Stream.Escribir_Short(stream, alerta_pendiente.numero_de_numeros);

                            // Cada número evaluado.
                            for (short j = 0; j < alerta_pendiente.numero_de_numeros; j++)
                            Gestion_de_Stream.Escribir_String(stream, alerta_pendiente.numeros[j]);
                        }

                        // Se envía la solicitud.
                        if (!Enviar(stream, stream_al_que_escribir)) break;
                        if (salir_del_hilo) break;

                        // Respuesta del servidor.
                        if (!Recibir(stream, stream_del_que_leer)) break;

                        // Hay que leer una confirmación del servidor a nuestra solicitud.
                        tipo_de_mensaje = Gestion_de_Stream.Leer_Short(stream);
                        // Only 3203 is accepted as the reply to the pending-alerts request.
                        if (tipo_de_mensaje != Constantes._MENSAJE_DE_SERVIDOR_ALERTA_A_CLIENTE_ALERTA_PC__ALERTAS_ATRASADAS_RECIBIDAS) break;

                        // Versión del protocolo de conexión.
                        if (Gestion_de_Stream.Leer_Int(stream) != 1) break;

                        // A continuación el servidor siempre nos envía nuestros
                        // datos del móvil, para ver qué le llega.
                        numero_local = Gestion_de_Stream.Leer_String(stream);
                        numero_internacional = Gestion_de_Stream.Leer_String(stream);
                        i_id_cliente = Gestion_de_Stream.Leer_Int(stream);

                        // Se comprueban y se chequean por si al cliente no le han
                        // cambiado los datos del móvil mientras el envío de alertas.
                        if (!numero_local.equals(VG.vg_datos_movil.numero_de_movil.numero_nacional)         ||
                            !numero_internacional.equals(VG.vg_datos_movil.numero_de_movil.numero_completo) ||
                            i_id_cliente != VG.vg_datos_cliente.id_cliente) break;

                        // Hora del servidor.
                        FDatos.fecha_hora_servidor_UTC = Gestion_de_Stream.Leer_Long(stream) * 1000L;

                        // Se ha entregado con éxito.
                        FDatos.fecha_hora_cliente_de_entrega_a_servidor_UTC = Comun.Fecha_Hora(true);
                        FDatos.entregada_a_servidor = true;

                        break;


                    case _TIPO_DE_SOLICITUD__CONFIRMACION_DE_ACEPTACION_DE_ALERTAS:
                        stream.clear();
                        Gestion_de_Stream.Escribir_Short(stream, Constantes._MENSAJE_DE_CLIENTE_ALERTA_PC_A_SERVIDOR_ALERTA__SOLICITUD_ACEPTACION_DE_ALERTA);
                        Gestion_de_Stream.Escribir_Integer(stream, 1);
                        Gestion_de_Stream.Escribir_Integer(stream, 3);

                        // Teléfono del móvil.
                        Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.numero_de_movil.numero_nacional);
                        Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.numero_de_movil.numero_completo);

                        // Identificador de cliente.
                        Gestion_de_Stream.Escribir_Integer(stream, VG.vg_datos_cliente.id_cliente);

                        // Comercio.
                        Gestion_de_Stream.Escribir_String(stream, FDatos.comercio);

                        // Dirección.
                        Gestion_de_Stream.Escribir_String(stream, FDatos.direccion);

                        // Número de números telefónicos y cada uno de ellos.
                        Gestion_de_Stream.Escribir_Short(stream, FDatos.numero_de_numeros);
                        for (int i = 0; i < FDatos.numero_de_numeros; i++)
                        Gestion_de_Stream.Escribir_String(stream, FDatos.numeros[i].numero);

                        // Se envía la solicitud.
                        if (!Enviar(stream, stream_al_que_escribir)) break;
                        if (salir_del_hilo) break;

                        // Respuesta del servidor.
                        if (!Recibir(stream, stream_del_que_leer)) break;

                        // Hay que leer una confirmación del servidor a nuestra solicitud.
                        tipo_de_mensaje = Gestion_de_Stream.Leer_Short(stream);
                        if (tipo_de_mensaje != Constantes._MENSAJE_DE_SERVIDOR_ALERTA_A_CLIENTE_ALERTA_PC__RESPUESTA_ACEPTACION_ALERTA) break;

                        // Versión del protocolo de conexión.
                        if (Gestion_de_Stream.Leer_Int(stream) != 1) break;

                        // A continuación el servidor siempre nos envía nuestros
                        // datos del móvil, para ver qué le llega.
                        numero_local = Gestion_de_Stream.Leer_String(stream);
                        numero_internacional = Gestion_de_Stream.Leer_String(stream);
                        i_id_cliente = Gestion_de_Stream.Leer_Int(stream);

                        // Se comprueban y se chequean por si al cliente no le han
                        // cambiado los datos del móvil mientras el envío de alertas.
                        if (!numero_local.equals(VG.vg_datos_movil.numero_de_movil.numero_nacional)         ||
                            !numero_internacional.equals(VG.vg_datos_movil.numero_de_movil.numero_completo) ||
                            i_id_cliente != VG.vg_datos_cliente.id_cliente) break;

                        // Número de números, que debe ser el mismo que se envió antes, y
                        // estado de cada uno de ellos.
                        short numero_de_numeros = Gestion_de_Stream.Leer_Short(stream);
                        // The count must equal the one sent. The statuses that follow come in the
                        // order the numbers were sent and are assigned by index, with no number
                        // echoed back.
                        if (numero_de_numeros != FDatos.numero_de_numeros) break;
                        for (int i = 0; i < FDatos.numero_de_numeros; i++)
                        FDatos.numeros[i].estado = Gestion_de_Stream.Leer_Short(stream);

                        // Se ha entregado con éxito.
                        FDatos.entregada_a_servidor = true;
                        break;


                    case _TIPO_DE_SOLICITUD__ESTADO_DE_ALERTAS_ENTREGADAS:

                        // Se consulta el estado de entrega de la primera alerta pendiente,
                        // cuyos números se copian a los datos del hilo.
                        Tipos.ClaseAlertasPendientesdeConfirmarEntrega alerta_pendiente = FDatos.alertas_pendientes.get(0);
                        FDatos.numero_de_numeros = alerta_pendiente.numero_de_numeros;
                        for (int i = 0; i < alerta_pendiente.numero_de_numeros; i++)
                        FDatos.numeros[i].numero = alerta_pendiente.numeros[i];

                        stream.clear();
                        Gestion_de_Stream.Escribir_Short(stream, Constantes._MENSAJE_DE_CLIENTE_ALERTA_PC_A_SERVIDOR_ALERTA__SOLICITUD_ESTADO_ALERTA_ENTREGADA);
                        Gestion_de_Stream.Escribir_Integer(stream, 1);
                        Gestion_de_Stream.Escribir_Integer(stream, 3);

                        // Teléfono del móvil.
                        Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.numero_de_movil.numero_nacional);
                        Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.numero_de_movil.numero_completo);

                        // Identificador de cliente.
                        Gestion_de_Stream.Escribir_Integer(stream, VG.vg_datos_cliente.id_cliente);

                        // Identificador de la alerta y sus números telefónicos.
                        Gestion_de_Stream.Escribir_Integer(stream, alerta_pendiente.alerta.id_alerta);
                        Gestion_de_Stream.Escribir_Short(stream, alerta_pendiente.numero_de_numeros);
                        for (int i = 0; i < alerta_pendiente.numero_de_numeros; i++)
                        Gestion_de_Stream.Escribir_String(stream, alerta_pendiente.numeros[i]);

                        // Se envía la solicitud.
                        if (!Enviar(stream, stream_al_que_escribir)) break;
                        if (salir_del_hilo) break;

                        // Respuesta del servidor.
                        if (!Recibir(stream, stream_del_que_leer)) break;

                        // Hay que leer una confirmación del servidor a nuestra solicitud
                        // informándonos del estado de entrega a cada uno de los números
                        // que se hubieran adjuntado en la alerta.
                        tipo_de_mensaje = Gestion_de_Stream.Leer_Short(stream);
                        if (tipo_de_mensaje != Constantes._MENSAJE_DE_SERVIDOR_ALERTA_A_CLIENTE_ALERTA_PC__CONFIRMACION_ENTREGAS_ALERTA_A_MOVIL) break;

                        // Versión del protocolo de conexión.
                        version_conexion = Gestion_de_Stream.Leer_Int(stream);
                        // This reply must carry version 2, while the other replies handled here
                        // require version 1.
                        if (version_conexion != 2) break;

                        // A continuación el servidor siempre nos envía nuestros datos del
                        // móvil, para ver qué le llega.
                        numero_local = Gestion_de_Stream.Leer_String(stream);
                        numero_internacional = Gestion_de_Stream.Leer_String(stream);
                        i_id_cliente = Gestion_de_Stream.Leer_Int(stream);

                        // Se comprueban y se chequean por si al cliente no le han cambiado
                        // los datos del móvil mientras el envío de alertas.
                        if (!numero_local.equals(VG.vg_datos_movil.numero_de_movil.numero_nacional)         ||
                            !numero_internacional.equals(VG.vg_datos_movil.numero_de_movil.numero_completo) ||
                            i_id_cliente != VG.vg_datos_cliente.id_cliente) break;

                        // Número de números a los que se quiere realizar la entrega que
                        // se supone que será el mismo número que se envió antes.
                        numero_de_numeros = Gestion_de_Stream.Leer_Short(stream);
                        if (numero_de_numeros != alerta_pendiente.numero_de_numeros) break;
                        String datos_string;
                        short datos_short;
                        long datos_int64;
                        for (short i = 0; i < numero_de_numeros; i++)
                        {
                            datos_string = Gestion_de_Stream.Leer_String(stream);
                            datos_short = Gestion_de_Stream.Leer_Short(stream);
                            datos_int64 = 0;

                            // Con estos estados el servidor envía además la fecha de entrega.
                            if (datos_short == -100 ||
                                datos_short == Constantes._ESTADO_LDALERTA__MOVIL_NO_REGISTRADO ||
                                datos_short == Constantes._ESTADO_LDALARTA__MOVIL_NO_HA_DADO_PERMISO ||
                                datos_short == Constantes._ESTADO_LDALERTA__ALERTA_RECHAZADA_POR_DESTINO ||
                                datos_short == Constantes._ESTADO_LDALERTA__ACEPTO_Y_DEJO_DE_AYUDAR ||
                                datos_short == Constantes._ESTADO_LDALERTA__RECHAZADA_POR_TIMEOUT ||
                                datos_short == Constantes._ESTADO_LDALERTA__ALERTA_FINALIZADA_EN_ORIGEN ||
                                datos_short == Constantes._ESTADO_LDALERTA__FIN_TIEMPO_ALERTA_EN_SERVIDOR ||
                                datos_short == Constantes._ESTADO_LDALERTA__AVISADO ||
                                datos_short == Constantes._ESTADO_LDALERTA__AVISADO_TARDE)
                                datos_int64 = Gestion_de_Stream.Leer_Long(stream) * 1000L;

                            // Si el número recibido no coincide con el enviado se le asigna
                            // el estado 51 sin fecha de entrega.
                            if (FDatos.numeros[i].numero.equals(datos_string))
                            {
                                FDatos.numeros[i].estado        = datos_short;
                                FDatos.numeros[i].fecha_entrega = datos_int64;
                            }
                            else
                            {
                                FDatos.numeros[i].estado        = 51;
                                FDatos.numeros[i].fecha_entrega = 0;
                            }
                        }

                        // Se ha entregado con éxito.
                        FDatos.entregada_a_servidor = true;
                        break;


                    default: break;
                }

                // Closing the streams closes the socket as well, so the close at the end is a
                // second, harmless call on this path.
                stream_al_que_escribir.close();
                stream_del_que_leer.close();
            }
            catch (IOException x_IOException) {}
        }

        // Always reached, whether or not a connection was made. Closing a socket that was never
        // connected is allowed.
        try { socket.close(); } catch (IOException x_IOException) {}
    }
}
