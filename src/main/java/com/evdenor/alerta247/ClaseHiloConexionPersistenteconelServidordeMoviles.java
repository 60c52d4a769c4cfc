/*
 * Runs a background thread that keeps one encrypted TCP session open with a mobile-connection
 * server and starts a new one whenever a session ends. Each cycle waits for a phone number and
 * Internet access, connects to a rotating server address on a port taken from the number's last
 * digit, identifies itself and checks the echoed identity. It then serves the messages the server
 * sends: connection checks answered with pending positions, schedules and permissions, incoming
 * alerts, and new permission grants saved to SQLite. State is shared through the VG globals, and
 * screens, the service and the widget are reached by intents. Interrumpir_y_Salir or a collected
 * Context ends the thread.
 */
package com.evdenor.alerta247;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.google.android.gms.maps.model.LatLng;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The caller builds it once and calls start(); run() then loops over connection cycles until
 * salir_del_hilo is set. Each use of the Context reads it through the weak reference at that
 * moment. Where the Context has been collected, the code sets salir_del_hilo instead of acting, so
 * the loops stop at their next check. The one exception is the very start of run, where a missing
 * Context simply skips the loop.
 */
public class ClaseHiloConexionPersistenteconelServidordeMoviles extends Thread
    {
    /**
     * Weak, so this long-lived thread does not keep the Context it was built with from being
     * collected; get() may return null at any call.
     */
    private final WeakReference<Context> referencia_a_contexto;
    /**
     * Volatile because Interrumpir_y_Salir writes it from another thread while the loops here read
     * it. The thread also sets it itself when the Context is gone. Nothing sets it back to false
     * after construction, so once the thread has been told to stop it keeps stopping.
     */
    private volatile boolean salir_del_hilo;
    /**
     * Static, so every instance shares it; 0 means no id has been picked yet. The first
     * new-permissions notification draws a random id and later ones reuse it, so each new
     * notification replaces the previous one instead of adding another.
     */
    private static int id_notificacion_nuevos_permisos = 0;

    /**
     * Package-private. The caller passes a Context and must then call start() for run() to execute
     * on the new thread.
     */
    ClaseHiloConexionPersistenteconelServidordeMoviles(Context contexto)
        {
        super();
        referencia_a_contexto = new WeakReference<>(contexto);
        salir_del_hilo = false;
        }

    /**
     * Sets the flag before interrupting, so a sleep cut short by the interrupt is followed by a
     * flag check that already sees true. The interrupt wakes the sleep calls in this class. A
     * blocking read on a plain java.net.Socket stream is not woken by an interrupt, so an exit
     * requested during a read is noticed only once that read returns or reaches the read timeout
     * set after connecting.
     */
    void Interrumpir_y_Salir()
        {
        salir_del_hilo = true;
        interrupt();
        }

    /**
     * Sends whatever was written into the buffer since its last clear(). After Cifrado.Cifrar runs
     * on the buffer, the position at that moment is taken as the length. writeInt sends that
     * length as a 4-byte big-endian prefix, although the buffer's own order is little-endian. That
     * many bytes from the start of the backing array follow, then the stream is flushed. Any
     * exception, including an I/O error on a closed socket, becomes false, and every caller treats
     * false as the end of the session.
     */
    private boolean Enviar(ByteBuffer stream, DataOutputStream stream_al_que_escribir)
        {
        boolean resultado = true;

        try
            {
            Cifrado.Cifrar(stream, 0);
            stream_al_que_escribir.writeInt(stream.position());
            stream_al_que_escribir.write(stream.array(), stream.arrayOffset(), stream.position());
            stream_al_que_escribir.flush();
            }
        catch(Exception ignored)
            {
            resultado = false;
            }

        return resultado;
        }

    /**
     * Lets Cifrado.Descifrar read the next message from the socket and place it, decrypted, in the
     * buffer. Callers then read the message fields from the buffer with Gestion_de_Stream and
     * treat false as a lost link.
     */
    private boolean Recibir(ByteBuffer stream_de_salida, DataInputStream stream_del_que_leer)
        {
        return Cifrado.Descifrar(stream_del_que_leer, stream_de_salida);
        }

    // -----------------------------------------------------------------------------------------------------
    // Esperamos a la conexion a Internet.
    // Mientras no haya conexion comprobamos cada 5000 ms. Cuando la haya, esperamos el tiempo indicado y salimos.
    // -----------------------------------------------------------------------------------------------------
    private void Esperar_a_Conexion_de_Internet(long tiempo_de_espera_cuando_haya_conexion)
        {
        // Starts with a 5000 ms poll. While offline it sleeps 5000 ms and checks again. Once
        // online, it sleeps the given time one last time and returns. For example, with 3000 the
        // first check that finds a connection is followed by a 3 s sleep; with 0 it returns right
        // after that check.
        long tiempo_de_espera = 5000;
        boolean salir_de_la_espera = false;
        Context contexto;

        while(!salir_del_hilo && !salir_de_la_espera)
            {
            contexto = referencia_a_contexto.get();
            if(contexto != null)
                {
                // Finding a connection swaps the sleep length and marks this pass as the last, so
                // the sleep below becomes the post-connection delay.
                if(Comun.Esta_Conectado_a_Internet(contexto))
                    {
                    tiempo_de_espera = tiempo_de_espera_cuando_haya_conexion;
                    salir_de_la_espera = true;
                    }

                try
                    {
                    sleep(tiempo_de_espera);
                    }
                catch(InterruptedException e)
                    {
                    // An interrupt ends the wait early without touching salir_del_hilo; the
                    // caller's own loop decides whether to stop.
                    salir_de_la_espera = true;
                    }
                }
            else
                salir_del_hilo = true;
            }
        }

    // **************************************************************************************************************************
    // **************************************************************************************************************************
    // ***************************************[ Bucle Principal ]****************************************************************
    // **************************************************************************************************************************
    // **************************************************************************************************************************

    @Override
    public void run()
        {
        short codigo_mensaje_servidor, numero_de_moviles, numero_de_horarios_hd, numero_de_permisos, alerta_tarde;

        int posicion_numero_de_permisos, indice_permiso, id_cliente_receptor, posicion_actual;
        int version_conexion, id_posicion, alerta_a_terminar__id_cliente, numero_de_posiciones;
        int marca_terminar_alerta_que_se_esta_enviando;
        short horarios_pendientes_de_enviar, permisos_pendientes_de_enviar;
        long alerta_a_terminar__fecha_hora_cliente_UTC, fecha_hora_posicion_UTC;
        int recibido__terminar_alerta_que_se_esta_recibiendo;
        double latitud, longitud;
        // numero_direccion indexes the configured server addresses. It is declared outside the
        // cycle loop, so it keeps the index of the last address tried and a new cycle starts there
        // instead of at the first address.
        byte numero_direccion = 0, numero_de_intentos;
        // Set when the server rejects the identification, so the next cycle waits 10 s before
        // connecting. It is cleared once the connect loop of the following cycle ends.
        boolean venimos_de_un_rechazo = false;
        boolean continuar, hemos_esperado_por_fuera_de_horario;
        // Identification messages sent in a row without a decrypted reply, capped at 60. Each
        // cycle waits this many seconds before connecting.
        int veces_que_hemos_enviado_primer_mensaje = 0;
        Socket socket = null;
        // clave_extra is the extra key under which commands are sent to ServicioAlertas247.
        String direccion_ip, clave_extra = "id";
        int puerto;
        InetSocketAddress microservicio;
        boolean grabando_posiciones, nuevos_permisos;
        LatLng coordenadas;
        long tiempo_espera;
        VG.clase_posicion_completa posicion_recibida, posicion_completa;
        Tipos.clase_alertas_recibidas alerta_recibida;
        Tipos.clase_permisos permiso_a_cliente;
        Tipos.tipo_horarios_permitidos horario;
        Tipos.tipo_clientes_permitidos cliente_permitido;
        Tipos.clase_posiciones_alertas_enviadas posicion_alerta_enviada;
        Consultas_BD base_de_datos_helper;
        SQLiteDatabase bbdd;
        String numero_nacional_permiso, nombre, direccion, numero_nacional, numero_completo, numero_de_movil;
        DataOutputStream stream_al_que_escribir = null;
        DataInputStream stream_del_que_leer = null;
        // One 7168-byte buffer serves every outgoing and incoming message, so each message must
        // fit in it. Each outgoing message starts with clear(), and each incoming one is loaded by
        // a fresh Recibir. The little-endian order applies to the buffer's own multi-byte
        // accessors.
        ByteBuffer stream = ByteBuffer.allocate(7168);
        stream.order(ByteOrder.LITTLE_ENDIAN);

        // Atomic counter, kept in the shared statistics, of how many times a thread body has
        // started.
        VG.vg_estadisticas.llamadas_a__conexion_persistente_con_servidor_moviles.getAndIncrement();

        // If the Context is already gone here, the whole loop is skipped; the thread only reports
        // the disconnected state and ends.
        Context contexto = referencia_a_contexto.get();
        if(contexto != null)
            {
            // Each pass is one session: report disconnected, wait for a number, back off, wait for
            // Internet, connect, identify, serve messages, then close everything and start over.
            while(!salir_del_hilo)
                {
                // Reset at the start of every cycle, including the first, so the shared flag and
                // MainActivity show disconnected while the thread waits and reconnects.
                VG.vg.conectados_a_servidor = false;
                Enviar_Datos_a_MainActivity(Constantes._TIPO_DATOS_A_MAINACTIVITY__SIN_CONEXION, false);

                // The port and the identification both use the national number, so nothing
                // proceeds until it is non-empty. It is checked once a second, and an interrupt
                // only leads to another check of both conditions.
                while(!salir_del_hilo && VG.vg_datos_movil.numero_de_movil.numero_nacional.isEmpty())
                    {
                    try
                        {
                        sleep(1000);
                        }
                    catch(InterruptedException ignored)
                        {
                        }
                    }

                hemos_esperado_por_fuera_de_horario = false;
                if(!salir_del_hilo)
                    {
                    if(!hemos_esperado_por_fuera_de_horario)
                        {
                        // Backoff before connecting. After a rejection the wait is 10 s; otherwise
                        // it is one second per identification sent without a reply. For example,
                        // after three such sends the wait is 3000 ms, and after a reply the
                        // counter is 0 so the wait is 0 ms. The cap keeps it at 60 s at most.
                        if(venimos_de_un_rechazo)
                            {
                            tiempo_espera = 10 * 1000;
                            }
                        else
                            {
                            // The 1000L factor keeps the product a long.
                            tiempo_espera = veces_que_hemos_enviado_primer_mensaje * 1000L;
                            }

                        try
                            {
                            sleep(tiempo_espera);
                            }
                        catch(InterruptedException ignored)
                            {
                            }
                        }
                    }

                // With an argument of 0 the wait returns as soon as a connection is seen, with no
                // extra delay.
                Esperar_a_Conexion_de_Internet(0);
                continuar = false;
                // Counts failed connects in this cycle, wrapped by the number of addresses, so a
                // full round of failures can be detected.
                numero_de_intentos = 0;
                try
                    {
                    // A fresh unconnected socket. The catch below replaces it after each failed
                    // connect, because Java closes a socket whose connect failed and it cannot be
                    // reused.
                    socket = new Socket();

                    // Tries one address per pass until a connect succeeds or exit is requested.
                    // continuar serves as the success flag here and as the session-alive flag
                    // afterwards.
                    while(!salir_del_hilo && !continuar)
                        {
                        // -----------------------------------------------------------------------------------------------------
                        // Nos conectamos con el servidor que nos corresponde.
                        // El puerto depende del ultimo digito de nuestro movil.
                        // -----------------------------------------------------------------------------------------------------
                        direccion_ip = VG.clase_vg.vg_direcciones_IP_servidores_a_usar[numero_direccion];
                        // The port is the base port plus the numeric value of the last character
                        // of the national number, so each final digit maps to its own port; a
                        // number ending in 7 gives base + 7. A non-digit last character adds
                        // whatever Character.getNumericValue returns for it, such as -1.
                        puerto = Constantes._PUERTO_SERVIDOR_CONEXION_MOVIL + Character.getNumericValue(VG.vg_datos_movil.numero_de_movil.numero_nacional.charAt(VG.vg_datos_movil.numero_de_movil.numero_nacional.length() - 1));
                        microservicio = new InetSocketAddress(direccion_ip, puerto);
                        try
                            {
                            // connect waits at most the connection timeout. The read timeout set
                            // afterwards bounds each later read, so a silent server cannot hold a
                            // read open indefinitely.
                            socket.connect(microservicio, Constantes._TIEMPO_ESPERA_CONEXION);
                            socket.setSoTimeout(Constantes._TIEMPO_ESPERA_RECIBIR_MENSAJE);
                            continuar = true;

                            // Connected is reported as soon as TCP connects, before
                            // identification; the start of the next cycle resets it.
                            VG.vg.conectados_a_servidor = true;
                            Enviar_Datos_a_MainActivity(Constantes._TIPO_DATOS_A_MAINACTIVITY__CON_CONEXION, false);
                            }
                        catch(Exception e)
                            {
                            // Moves to the next address for the next try, wrapping around; with
                            // three addresses the index goes 0, 1, 2, 0.
                            numero_direccion++;
                            numero_direccion %= VG.clase_vg.vg_direcciones_IP_servidores_a_usar.length;
                            socket = new Socket();

                            // Waits for connectivity and then 3 s, so failed connects are spaced
                            // out and no attempt is made while offline.
                            Esperar_a_Conexion_de_Internet(3 * 1000);
                            numero_de_intentos++;
                            // The counter wraps to 0 after as many consecutive failures as there
                            // are addresses, that is, once every address has failed; with three
                            // addresses this happens on the third and sixth failure, and so on.
                            // Then the service is asked to refresh its domain-name-to-IP data and
                            // the thread pauses 10 s. The address array is read again on each
                            // pass, so any list written in the meantime is used from the next try.
                            numero_de_intentos %= VG.clase_vg.vg_direcciones_IP_servidores_a_usar.length;
                            if(numero_de_intentos == 0)
                                {
                                contexto = referencia_a_contexto.get();
                                if(contexto != null)
                                    {
                                    Intent intent_ServicioAlertas247 = new Intent(contexto, ServicioAlertas247.class);
                                    intent_ServicioAlertas247.putExtra(clave_extra, Constantes._TIPO_DATOS_A_SERVICIO__ACTUALIZAR_NOMBRES_DE_DOMINIO_IP);
                                    // From Android O a service started from the background must be
                                    // started with startForegroundService; older versions use
                                    // startService.
                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                        contexto.startForegroundService(intent_ServicioAlertas247);
                                    else
                                        contexto.startService(intent_ServicioAlertas247);
                                    }
                                else
                                    salir_del_hilo = true;

                                try
                                    {
                                    sleep(10 * 1000);
                                    }
                                catch(InterruptedException ignored)
                                    {
                                    }
                                }
                            }
                        }

                    // Cleared after every connect loop, so a rejection affects only the wait of
                    // the cycle right after it.
                    venimos_de_un_rechazo = false;
                    if(!salir_del_hilo && continuar)
                        {
                        // -----------------------------------------------------------------------------------------------------
                        // Procedimiento de identificacion.
                        // -----------------------------------------------------------------------------------------------------
                        try
                            {
                            // Kept in the outer variables so the cleanup after the session can
                            // close them however the session ended.
                            stream_al_que_escribir = new DataOutputStream(socket.getOutputStream());
                            stream_del_que_leer = new DataInputStream(socket.getInputStream());

                            // Identification layout: message code, the ints 2 and 3, national
                            // number, full number, client id, app version, IMEI, phone model and
                            // OS string. clear() resets the position to 0, so Enviar sends only
                            // this message.
                            stream.clear();
                            Gestion_de_Stream.Escribir_Short(stream, Constantes._MENSAJE_DE_CLIENTE_MOVIL_A_SERVIDOR_CONEXIONES_CON_MOVILES__CONEXION);
                            Gestion_de_Stream.Escribir_Integer(stream, 2);
                            Gestion_de_Stream.Escribir_Integer(stream, 3);
                            Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.numero_de_movil.numero_nacional);
                            Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.numero_de_movil.numero_completo);
                            Gestion_de_Stream.Escribir_Integer(stream, VG.vg_datos_cliente.id_cliente);
                            Gestion_de_Stream.Escribir_Integer(stream, Constantes._VERSION_APP);
                            Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.IMEI);
                            Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.modelo_de_movil);
                            Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.sistema_operativo);

                            // Counted as soon as it is sent, and reset below only if a reply
                            // decrypts, so unanswered sends lengthen the next cycle's wait. With
                            // the cap, 100 unanswered cycles leave the count at 60, not 100.
                            if(Enviar(stream, stream_al_que_escribir))
                                {
                                veces_que_hemos_enviado_primer_mensaje++;
                                veces_que_hemos_enviado_primer_mensaje = Math.min(veces_que_hemos_enviado_primer_mensaje, 60);

                                if(Recibir(stream, stream_del_que_leer))
                                    {
                                    // Any decrypted reply resets the backoff counter, even a
                                    // rejection or an unknown code.
                                    veces_que_hemos_enviado_primer_mensaje = 0;

                                    // The expected reply is an authorization whose version-1 body
                                    // echoes this phone's national number, full number and client
                                    // id. A mismatch, another version or an unknown code clears
                                    // continuar, so the message loop is skipped. A rejection reads
                                    // and drops one int and sets the 10 s wait for the next cycle.
                                    codigo_mensaje_servidor = Gestion_de_Stream.Leer_Short(stream);
                                    switch(codigo_mensaje_servidor)
                                        {
                                        case Constantes._MENSAJE_DE_SERVIDOR_CONEXIONES_CON_MOVILES_A_CLIENTE_MOVIL__RECHAZO:
                                            Gestion_de_Stream.Leer_Int(stream);
                                            venimos_de_un_rechazo = true;
                                            break;

                                        case Constantes._MENSAJE_DE_SERVIDOR_CONEXIONES_CON_MOVILES_A_CLIENTE_MOVIL__AUTORIZACION:
                                            version_conexion = Gestion_de_Stream.Leer_Int(stream);
                                            switch (version_conexion)
                                                {
                                                case 1:
                                                    numero_nacional = Gestion_de_Stream.Leer_String(stream);
                                                    numero_completo = Gestion_de_Stream.Leer_String(stream);
                                                    id_cliente_receptor = Gestion_de_Stream.Leer_Int(stream);

                                                    if((!numero_nacional.equals(VG.vg_datos_movil.numero_de_movil.numero_nacional)) || (!numero_completo.equals(VG.vg_datos_movil.numero_de_movil.numero_completo)) || (id_cliente_receptor != VG.vg_datos_cliente.id_cliente))
                                                        {
                                                        continuar = false;
                                                        }
                                                    break;

                                                default:
                                                    continuar = false;
                                                    break;
                                                }
                                            break;

                                        default:
                                            continuar = false;
                                            break;
                                        }
                                    }
                                else
                                    {
                                    continuar = false;
                                    }

                                // Message loop for the session. Each pass decrypts one server
                                // message and dispatches on its short code. A failed read, an
                                // unknown code or version, an identity mismatch or a failed reply
                                // clears continuar and the session ends.
                                while(!salir_del_hilo && continuar)
                                    {
                                    // -----------------------------------------------------------------------------------------------------
                                    // Recibimos el mensaje con codigo de operacion.
                                    // -----------------------------------------------------------------------------------------------------
                                    if(Recibir(stream, stream_del_que_leer))
                                        {
                                        codigo_mensaje_servidor = Gestion_de_Stream.Leer_Short(stream);
                                        switch(codigo_mensaje_servidor)
                                            {
                                            // The server's end-of-connection message ends the
                                            // session without error; the cleanup then closes the
                                            // socket and a new cycle reconnects.
                                            case Constantes._MENSAJE_DE_SERVIDOR_CONEXIONES_CON_MOVILES_A_CLIENTE_MOVIL__FIN_CONEXION:
                                                continuar = false;
                                                break;

                                            case Constantes._MENSAJE_DE_SERVIDOR_CONEXIONES_CON_MOVILES_A_CLIENTE_MOVIL__COMPROBAR_CONEXION:
                                                // VG.vg_testeo is set to a fixed sequence of markers
                                                // as this handler advances: 1 to 6, then 61, 62,
                                                // 6200 and upward through the positions, 63, and
                                                // then 7 to 10. Its value shows the last step
                                                // reached.
                                                VG.vg_testeo = 1;

                                                // ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
                                                // Recibimos los moviles receptores conectados y enviamos nuestras posiciones pendientes.
                                                // ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
                                                version_conexion = Gestion_de_Stream.Leer_Int(stream);
                                                switch(version_conexion)
                                                    {
                                                    case 1:
                                                        numero_nacional = Gestion_de_Stream.Leer_String(stream);
                                                        numero_completo = Gestion_de_Stream.Leer_String(stream);
                                                        id_cliente_receptor = Gestion_de_Stream.Leer_Int(stream);
                                                        VG.vg_testeo = 2;
                                                        // A connection check is processed only when it is
                                                        // addressed to this phone's numbers and client id;
                                                        // otherwise the session ends.
                                                        if((numero_nacional.equals(VG.vg_datos_movil.numero_de_movil.numero_nacional)) && (numero_completo.equals(VG.vg_datos_movil.numero_de_movil.numero_completo)) && (id_cliente_receptor == VG.vg_datos_cliente.id_cliente))
                                                            {
                                                            VG.vg_testeo = 3;
                                                            // -----------------------------------------------------------------------
                                                            // Contamos los receptores activos de las alertas que estan conectados.
                                                            // -----------------------------------------------------------------------
                                                            VG.vg_datos_cliente.numero_de_moviles_conectados_a_los_que_enviar_alertas = 0;
                                                            numero_de_moviles = Gestion_de_Stream.Leer_Short(stream);
                                                            // A count of zero or less reads no numbers.
                                                            while(numero_de_moviles > 0)
                                                                {
                                                                numero_de_movil = Gestion_de_Stream.Leer_String(stream);
                                                                for(Tipos.clase_moviles_a_llamar movil_receptor : VG.vg_datos_cliente.moviles_a_llamar)
                                                                    if(movil_receptor.numero_movil.equals(numero_de_movil) && movil_receptor.activado)
                                                                        {
                                                                        VG.vg_datos_cliente.numero_de_moviles_conectados_a_los_que_enviar_alertas++;
                                                                        break;
                                                                        }
                                                                numero_de_moviles--;
                                                                }

                                                            VG.vg_testeo = 4;
                                                            // The three shorts after the number list are read
                                                            // only here, straight into the intent extras. This
                                                            // happens only while a real or test tracking alert
                                                            // is being sent and its screen is open. Otherwise
                                                            // the shorts stay unread and are discarded when the
                                                            // buffer is cleared for the reply, since nothing
                                                            // else is read from this message.
                                                            if(VG.vg_datos_enviar_alerta.enviando_alerta &&
                                                                    ((VG.vg_datos_enviar_alerta.alerta.tipo_de_alerta == Constantes._TIPO_DE_ALERTA__SEGUIMIENTO_REAL) || (VG.vg_datos_enviar_alerta.alerta.tipo_de_alerta == Constantes._TIPO_DE_ALERTA__SEGUIMIENTO_DE_PRUEBA)) &&
                                                                    VG.vg_actividades.AlertaDeSeguimientoActivity_activa)
                                                                {
                                                                // -------------------------------------------------------------------------
                                                                // Avisamos al cliente de los receptores que estan conectados.
                                                                // -------------------------------------------------------------------------
                                                                contexto = referencia_a_contexto.get();
                                                                if(contexto != null)
                                                                    {
                                                                    Intent intent_AlertaDeSeguimientoActivity = new Intent(contexto, AlertaDeSeguimientoActivity.class);
                                                                    intent_AlertaDeSeguimientoActivity.putExtra("origen", Constantes._ORIGEN_DATOS__SERVICIO);
                                                                    intent_AlertaDeSeguimientoActivity.putExtra("tipo", Constantes._TIPO_DATOS_A_ALERTADESEGUIMIENTOACTIVITY__ESTADO_SOLICITUDES);
                                                                    intent_AlertaDeSeguimientoActivity.putExtra("ss", VG.vg_datos_enviar_alerta.numero_ldalertas);
                                                                    // The Leer_Short calls run in statement order, so
                                                                    // se, sa and sr take the three shorts in the order
                                                                    // the server wrote them; reordering these lines
                                                                    // would swap the values.
                                                                    intent_AlertaDeSeguimientoActivity.putExtra("se", Gestion_de_Stream.Leer_Short(stream));
                                                                    intent_AlertaDeSeguimientoActivity.putExtra("sa", Gestion_de_Stream.Leer_Short(stream));
                                                                    intent_AlertaDeSeguimientoActivity.putExtra("sr", Gestion_de_Stream.Leer_Short(stream));
                                                                    // NEW_TASK is needed to start an activity from a
                                                                    // non-activity Context. SINGLE_TOP with CLEAR_TOP
                                                                    // lets an existing instance receive the intent
                                                                    // instead of a new instance being created.
                                                                    intent_AlertaDeSeguimientoActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                    contexto.startActivity(intent_AlertaDeSeguimientoActivity);
                                                                    }
                                                                else salir_del_hilo = true;
                                                                }
                                                            VG.vg_testeo = 5;

                                                            // -------------------------------------------------------------------------
                                                            // Enviamos las posiciones pendientes al servidor.
                                                            // -------------------------------------------------------------------------
                                                            stream.clear();
                                                            Gestion_de_Stream.Escribir_Short(stream, Constantes._MENSAJE_DE_CLIENTE_MOVIL_A_SERVIDOR_CONEXIONES_CON_MOVILES__EXISTO);
                                                            Gestion_de_Stream.Escribir_Integer(stream, 2);
                                                            Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.numero_de_movil.numero_nacional);
                                                            Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.numero_de_movil.numero_completo);
                                                            Gestion_de_Stream.Escribir_Integer(stream, VG.vg_datos_cliente.id_cliente);

                                                            VG.vg_testeo = 6;
                                                            ConcurrentHashMap<Integer, VG.clase_posicion_completa> posiciones_completas_enviadas;
                                                            // The positions not yet sent. After a successful
                                                            // send, each entry written here is removed from the
                                                            // position store, and while a real variable-position
                                                            // or tracking alert is being sent it is also
                                                            // recorded in the database.
                                                            posiciones_completas_enviadas = VG.vg_posiciones_nuestras.getPosicionesNoEnviadas();
                                                            VG.vg_testeo = 61;
                                                            // The count is written before the entries. Each
                                                            // entry is an int id, a long time in seconds, and
                                                            // two ints for longitude and then latitude.
                                                            numero_de_posiciones = posiciones_completas_enviadas.size();
                                                            Gestion_de_Stream.Escribir_Integer(stream, numero_de_posiciones);
                                                            VG.vg_testeo = 62;
                                                            if(numero_de_posiciones > 0)
                                                                {
                                                                VG.vg_testeo = 6200;
                                                                for(Map.Entry<Integer, VG.clase_posicion_completa> posicion_enviada : posiciones_completas_enviadas.entrySet())
                                                                    {
                                                                    // Six increments per position, so two positions
                                                                    // leave the marker at 6212 when the loop ends.
                                                                    VG.vg_testeo++;
                                                                    posicion_completa = posicion_enviada.getValue();
                                                                    VG.vg_testeo++;
                                                                    Gestion_de_Stream.Escribir_Integer(stream, posicion_completa.id_posicion);
                                                                    VG.vg_testeo++;
                                                                    // Milliseconds become whole seconds by integer
                                                                    // division, which drops the remainder: 123456 ms
                                                                    // becomes 123.
                                                                    Gestion_de_Stream.Escribir_Long(stream, posicion_completa.fecha_posicion_UTC / 1000);
                                                                    VG.vg_testeo++;
                                                                    // Degrees are scaled by the shared multiplier and
                                                                    // cast to int, which truncates toward zero.
                                                                    // Longitude goes first, and the alert handler below
                                                                    // reads positions back in the same order, dividing
                                                                    // by the same constant.
                                                                    Gestion_de_Stream.Escribir_Integer(stream, (int) (posicion_completa.posicion.longitude * Constantes._MULTIPLICADOR_LOCALIZACIONES));
                                                                    VG.vg_testeo++;
                                                                    Gestion_de_Stream.Escribir_Integer(stream, (int) (posicion_completa.posicion.latitude * Constantes._MULTIPLICADOR_LOCALIZACIONES));
                                                                    VG.vg_testeo++;
                                                                    }
                                                                }

                                                            VG.vg_testeo = 63;

                                                            // ------------------------------------------------------------------------------------------------------------------------------------------------------------
                                                            // Marcamos si hay que informar que hay que terminar una alerta que se esta enviando.
                                                            // ------------------------------------------------------------------------------------------------------------------------------------------------------------
                                                            if(VG.vg_datos_enviar_alerta.enviar_terminar_alerta_que_se_esta_enviando)
                                                                {
                                                                // The alert's client time goes out in seconds. With
                                                                // no pending request, a zero time and a zero marker
                                                                // are sent in the same slots.
                                                                Gestion_de_Stream.Escribir_Long(stream, VG.vg_datos_enviar_alerta.fecha_hora_cliente_alerta_UTC__alerta_que_se_esta_enviando_a_terminar / 1000);
                                                                marca_terminar_alerta_que_se_esta_enviando = Constantes._VALOR__TERMINAR_ALERTA_QUE_SE_ESTA_ENVIANDO;
                                                                }
                                                            else
                                                                {
                                                                Gestion_de_Stream.Escribir_Long(stream, 0);
                                                                marca_terminar_alerta_que_se_esta_enviando = 0;
                                                                }
                                                            Gestion_de_Stream.Escribir_Integer(stream, marca_terminar_alerta_que_se_esta_enviando);

                                                            // -------------------------------------------------------------------------------------------------------------------------------
                                                            // Informamos de si hay que enviar algun horario que esta pendiente de enviar.
                                                            // -------------------------------------------------------------------------------------------------------------------------------
                                                            VG.vg_testeo = 7;
                                                            // Read once into a local, so the value written and
                                                            // the value restored after a failed send are the
                                                            // same. States 1 and 2 both send the full schedule
                                                            // list, and 0 sends an empty count.
                                                            horarios_pendientes_de_enviar = VG.vg.hay_horarios_de_recepcion_de_alertas_pendientes_de_enviar;
                                                            switch(horarios_pendientes_de_enviar)
                                                                {
                                                                case 0:
                                                                    Gestion_de_Stream.Escribir_Short(stream, (short) 0);
                                                                    break;

                                                                case 1:
                                                                case 2:
                                                                    // The shared flag is cleared while the message is
                                                                    // still being built. A failed send restores it from
                                                                    // the local copy.
                                                                    VG.vg.hay_horarios_de_recepcion_de_alertas_pendientes_de_enviar = 0;
                                                                    // The count is the map size cast to short. Each
                                                                    // schedule is sent as id, weekdays, start and end
                                                                    // times in seconds, and the active value.
                                                                    numero_de_horarios_hd = (short) VG.listado_horarios_permitidos.size();
                                                                    Gestion_de_Stream.Escribir_Short(stream, numero_de_horarios_hd);
                                                                    if(numero_de_horarios_hd > 0)
                                                                        {
                                                                        for(Map.Entry<Integer, Tipos.tipo_horarios_permitidos> datos_horario : VG.listado_horarios_permitidos.entrySet())
                                                                            {
                                                                            // -----------------------------------------------------------------------------------------------------
                                                                            // Enviamos los horarios de origen.
                                                                            // -----------------------------------------------------------------------------------------------------
                                                                            horario = datos_horario.getValue();
                                                                            Gestion_de_Stream.Escribir_Integer(stream, horario.horario_origen.id_horario);
                                                                            Gestion_de_Stream.Escribir_Integer(stream, horario.horario_origen.dias_semana);
                                                                            Gestion_de_Stream.Escribir_Long(stream, horario.horario_origen.hora_desde / 1000);
                                                                            Gestion_de_Stream.Escribir_Long(stream, horario.horario_origen.hora_hasta / 1000);
                                                                            Gestion_de_Stream.Escribir_Integer(stream, horario.horario_origen.activo);
                                                                            }
                                                                        }
                                                                    break;
                                                                }

                                                            // --------------------------------------------------------------------
                                                            // Informamos de si hay que enviar algun permiso que esta pendiente de enviar.
                                                            // --------------------------------------------------------------------
                                                            VG.vg_testeo = 8;
                                                            permisos_pendientes_de_enviar = VG.vg.hay_permisos_de_recepcion_de_alertas_pendientes_de_enviar;
                                                            switch(permisos_pendientes_de_enviar)
                                                                {
                                                                case Constantes.thpp_NO_HAY:
                                                                    Gestion_de_Stream.Escribir_Short(stream, (short) 0);
                                                                    break;

                                                                case Constantes.thpp_HAY:
                                                                    VG.vg.hay_permisos_de_recepcion_de_alertas_pendientes_de_enviar = Constantes.thpp_NO_HAY;
                                                                    numero_de_permisos = 0;
                                                                    // The count is not known until the loop ends, so a
                                                                    // zero placeholder is written and its position
                                                                    // remembered. For example, with five permitted
                                                                    // clients of which two are unsent, the placeholder 0
                                                                    // is followed by two pairs of int key and short
                                                                    // state. The position then goes back to overwrite
                                                                    // the placeholder with 2 and returns to the end, so
                                                                    // Enviar still sends the whole message.
                                                                    posicion_numero_de_permisos = stream.position();
                                                                    Gestion_de_Stream.Escribir_Short(stream, numero_de_permisos);
                                                                    if(VG.listado_clientes_permitidos.size() > 0)
                                                                        {
                                                                        for(Map.Entry<Integer, Tipos.tipo_clientes_permitidos> datos_cliente : VG.listado_clientes_permitidos.entrySet())
                                                                            {
                                                                            // -----------------------------------------------------------------------------------------------------
                                                                            // Enviamos solo los permisos pendientes de enviar al servidor.
                                                                            // -----------------------------------------------------------------------------------------------------
                                                                            cliente_permitido = datos_cliente.getValue();
                                                                            if(cliente_permitido.enviado_a_servidor == Constantes._PERMISO_RECIBIR_ALARMAS_ENVIADO_A_SERVIDOR__NO)
                                                                                {
                                                                                Gestion_de_Stream.Escribir_Integer(stream, datos_cliente.getKey());
                                                                                Gestion_de_Stream.Escribir_Short(stream, cliente_permitido.estado);
                                                                                numero_de_permisos++;
                                                                                // Each entry is marked sent while the message is
                                                                                // being built, before the send result is known;
                                                                                // setValue stores the same entry back in the map.
                                                                                cliente_permitido.enviado_a_servidor = Constantes._PERMISO_RECIBIR_ALARMAS_ENVIADO_A_SERVIDOR__SI;
                                                                                datos_cliente.setValue(cliente_permitido);
                                                                                }
                                                                            }
                                                                        // With no unsent entries, the zero placeholder
                                                                        // already holds the right count.
                                                                        if(numero_de_permisos > 0)
                                                                            {
                                                                            // Reescribimos el numero de permisos en su posicion.
                                                                            posicion_actual = stream.position();
                                                                            stream.position(posicion_numero_de_permisos);
                                                                            Gestion_de_Stream.Escribir_Short(stream, numero_de_permisos);
                                                                            stream.position(posicion_actual);
                                                                            }
                                                                        }
                                                                    break;

                                                                case Constantes.thpp_TODOS:
                                                                    VG.vg.hay_permisos_de_recepcion_de_alertas_pendientes_de_enviar = Constantes.thpp_NO_HAY;
                                                                    numero_de_permisos = (short) VG.listado_clientes_permitidos.size();
                                                                    Gestion_de_Stream.Escribir_Short(stream, numero_de_permisos);
                                                                    if(numero_de_permisos > 0)
                                                                        {
                                                                        // -----------------------------------------------------------------------------------------------------
                                                                        // Enviamos todos los permisos.
                                                                        // -----------------------------------------------------------------------------------------------------
                                                                        for(Map.Entry<Integer, Tipos.tipo_clientes_permitidos> datos_cliente : VG.listado_clientes_permitidos.entrySet())
                                                                            {
                                                                            cliente_permitido = datos_cliente.getValue();
                                                                            Gestion_de_Stream.Escribir_Integer(stream, datos_cliente.getKey());
                                                                            Gestion_de_Stream.Escribir_Short(stream, cliente_permitido.estado);
                                                                            cliente_permitido.enviado_a_servidor = Constantes._PERMISO_RECIBIR_ALARMAS_ENVIADO_A_SERVIDOR__SI;
                                                                            datos_cliente.setValue(cliente_permitido);
                                                                            }
                                                                        }
                                                                    break;
                                                                }

                                                            VG.vg_testeo = 9;
                                                            // Nothing sent in this message is treated as
                                                            // delivered until the write succeeds. A failure
                                                            // clears continuar and leaves positions, the
                                                            // termination flag, schedules and permissions pending.
                                                            if(Enviar(stream, stream_al_que_escribir))
                                                                {
                                                                VG.vg_testeo = 10;
                                                                // Positions are also recorded as positions of the
                                                                // current outgoing alert, but only while a real
                                                                // variable-position or real tracking alert is being
                                                                // sent. Test alerts and idle periods just drop them
                                                                // from the store.
                                                                grabando_posiciones = false;
                                                                if(VG.vg_datos_enviar_alerta.enviando_alerta && ((VG.vg_datos_enviar_alerta.alerta.tipo_de_alerta == Constantes._TIPO_DE_ALERTA__POSICION_VARIABLE_REAL) || (VG.vg_datos_enviar_alerta.alerta.tipo_de_alerta == Constantes._TIPO_DE_ALERTA__SEGUIMIENTO_REAL)))
                                                                    {
                                                                    contexto = referencia_a_contexto.get();
                                                                    if(contexto != null) grabando_posiciones = true;
                                                                    else salir_del_hilo = true;
                                                                    }

                                                                if(posiciones_completas_enviadas.size() > 0)
                                                                    {
                                                                    for(Map.Entry<Integer, VG.clase_posicion_completa> posicion_enviada : posiciones_completas_enviadas.entrySet())
                                                                        {
                                                                        posicion_completa = posicion_enviada.getValue();
                                                                        if(grabando_posiciones)
                                                                            {
                                                                            // Each record links the position's id, time and
                                                                            // coordinates to the outgoing alert's id;
                                                                            // GrabarEnBBDD uses the Context fetched just above.
                                                                            posicion_alerta_enviada = new Tipos.clase_posiciones_alertas_enviadas(posicion_completa.id_posicion, VG.vg_datos_enviar_alerta.alerta.id_alerta, posicion_completa.fecha_posicion_UTC, posicion_completa.posicion);
                                                                            posicion_alerta_enviada.GrabarEnBBDD(contexto);
                                                                            }
                                                                        // Removed from the store once the message carrying
                                                                        // it has been written, whether or not it was
                                                                        // recorded.
                                                                        VG.vg_posiciones_nuestras.removePosicion(posicion_completa);
                                                                        }
                                                                    }

                                                                // Uses the marker captured while building, not the
                                                                // shared flag, so only a request that actually went
                                                                // out is cleared. The service then receives the
                                                                // GPS-adjustment request, and only if
                                                                // Comun.Servicio_Activo reports it running, so this
                                                                // path does not start the service.
                                                                if(marca_terminar_alerta_que_se_esta_enviando != 0)
                                                                    {
                                                                    VG.vg_datos_enviar_alerta.enviar_terminar_alerta_que_se_esta_enviando = false;
                                                                    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
                                                                    // Si el servicio esta activo, le avisamos.
                                                                    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
                                                                    contexto = referencia_a_contexto.get();
                                                                    if(contexto != null)
                                                                        {
                                                                        if(Comun.Servicio_Activo(contexto, ServicioAlertas247.class))
                                                                            {
                                                                            Intent intent_ServicioAlertas247 = new Intent(contexto, ServicioAlertas247.class);
                                                                            intent_ServicioAlertas247.putExtra(clave_extra, Constantes._TIPO_DATOS_A_SERVICIO__AJUSTAR_ACTUALIZACION_GPS_PARA_NO_ALERTA);
                                                                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                                                                contexto.startForegroundService(intent_ServicioAlertas247);
                                                                            else
                                                                                contexto.startService(intent_ServicioAlertas247);
                                                                            }
                                                                        }
                                                                    else salir_del_hilo = true;
                                                                    }
                                                                }
                                                            else
                                                                {
                                                                continuar = false;
                                                                // The schedules are pending again as they were. The
                                                                // permissions were already marked sent, so all of
                                                                // them go again (2).
                                                                if(horarios_pendientes_de_enviar != 0) VG.vg.hay_horarios_de_recepcion_de_alertas_pendientes_de_enviar = horarios_pendientes_de_enviar;
                                                                if(permisos_pendientes_de_enviar != Constantes.thpp_NO_HAY) VG.vg.hay_permisos_de_recepcion_de_alertas_pendientes_de_enviar = Constantes.thpp_TODOS;
                                                                }

                                                            posiciones_completas_enviadas.clear();

                                                            // When MainActivity is not active, this type matches
                                                            // no case in Enviar_Datos_a_MainActivity, so nothing
                                                            // is marked for later refresh.
                                                            Enviar_Datos_a_MainActivity(Constantes._TIPO_DATOS_A_MAINACTIVITY__INFO_DE_CONECTADOS, false);

                                                            // -------------------------------------------------------------------------
                                                            // Actualizamos el widget.
                                                            // -------------------------------------------------------------------------
                                                            contexto = referencia_a_contexto.get();
                                                            // Every placed 2x1 widget is redrawn after each
                                                            // connection check, so it reflects the counts and
                                                            // states updated above.
                                                            if(contexto != null)
                                                                {
                                                                AppWidgetManager gestor_del_widget = AppWidgetManager.getInstance(contexto);
                                                                ComponentName widget = new ComponentName(contexto, Clase_Widget_2x1.class);
                                                                int[] vector_ids_widget = gestor_del_widget.getAppWidgetIds(widget);
                                                                for(int id_widget : vector_ids_widget) Clase_Widget_2x1.Actualizar_Widget(contexto, gestor_del_widget, id_widget);
                                                                }
                                                            else salir_del_hilo = true;

                                                            }
                                                        else continuar = false;
                                                        break;

                                                    default:
                                                        continuar = false;
                                                        break;
                                                    }
                                                break;

                                            case Constantes._MENSAJE_DE_SERVIDOR_CONEXIONES_CON_MOVILES_A_CLIENTE_MOVIL__ALERTA:
                                                // ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
                                                // Nos llega una alerta.
                                                // ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
                                                version_conexion = Gestion_de_Stream.Leer_Int(stream);
                                                // Versions 1 and 2 share the header and the alert
                                                // fields. Version 2 adds the sender's last position
                                                // and a termination block. For version 1 these are
                                                // replaced by a zero position and no termination
                                                // request.
                                                switch(version_conexion)
                                                    {
                                                    case 1:
                                                    case 2:
                                                        numero_nacional = Gestion_de_Stream.Leer_String(stream);
                                                        numero_completo = Gestion_de_Stream.Leer_String(stream);
                                                        id_cliente_receptor = Gestion_de_Stream.Leer_Int(stream);
                                                        // Alerts not addressed to this phone's numbers and
                                                        // client id end the session.
                                                        if((numero_nacional.equals(VG.vg_datos_movil.numero_de_movil.numero_nacional)) && (numero_completo.equals(VG.vg_datos_movil.numero_de_movil.numero_completo)) && (id_cliente_receptor == VG.vg_datos_cliente.id_cliente))
                                                            {
                                                            alerta_recibida = new Tipos.clase_alertas_recibidas();
                                                            alerta_recibida.tipo_de_alerta = Gestion_de_Stream.Leer_Short(stream);
                                                            alerta_recibida.id_cliente = Gestion_de_Stream.Leer_Int(stream);
                                                            alerta_recibida.nombre = Gestion_de_Stream.Leer_String(stream);
                                                            alerta_recibida.direccion = Gestion_de_Stream.Leer_String(stream);
                                                            // Times arrive in seconds and are kept in
                                                            // milliseconds: 120 becomes 120000.
                                                            alerta_recibida.fecha_hora_alerta_emisor_UTC = Gestion_de_Stream.Leer_Long(stream) * 1000L;
                                                            alerta_recibida.fecha_hora_alerta_emisor_LOCAL = Gestion_de_Stream.Leer_Long(stream) * 1000L;

                                                            // A nonzero value marks the alert as late. It later
                                                            // selects the late stored state and suppresses the
                                                            // map, the sound and the vibration.
                                                            alerta_tarde = Gestion_de_Stream.Leer_Short(stream);

                                                            if(version_conexion >= 2)
                                                                {
                                                                id_posicion = Gestion_de_Stream.Leer_Int(stream);
                                                                fecha_hora_posicion_UTC = Gestion_de_Stream.Leer_Long(stream) * 1000;
                                                                // The reverse of the scaling used when sending
                                                                // positions: the int is divided by the same
                                                                // multiplier to give degrees, with longitude before
                                                                // latitude on the wire.
                                                                longitud = Gestion_de_Stream.Leer_Int(stream) / Constantes._MULTIPLICADOR_LOCALIZACIONES;
                                                                latitud = Gestion_de_Stream.Leer_Int(stream) / Constantes._MULTIPLICADOR_LOCALIZACIONES;
                                                                coordenadas = new LatLng(latitud, longitud);
                                                                posicion_recibida = new VG.clase_posicion_completa(id_posicion, fecha_hora_posicion_UTC, coordenadas);

                                                                // Identifies an alert the server asks to stop
                                                                // receiving, by the emitter's client id and time,
                                                                // plus a marker that must equal the terminate value
                                                                // to count.
                                                                alerta_a_terminar__id_cliente = Gestion_de_Stream.Leer_Int(stream);
                                                                alerta_a_terminar__fecha_hora_cliente_UTC = Gestion_de_Stream.Leer_Long(stream) * 1000L;
                                                                recibido__terminar_alerta_que_se_esta_recibiendo = Gestion_de_Stream.Leer_Int(stream);
                                                                }
                                                            else
                                                                {
                                                                coordenadas = new LatLng(0, 0);
                                                                posicion_recibida = new VG.clase_posicion_completa(0, 0, coordenadas);
                                                                alerta_a_terminar__id_cliente = 0;
                                                                alerta_a_terminar__fecha_hora_cliente_UTC = 0;
                                                                recibido__terminar_alerta_que_se_esta_recibiendo = 0;
                                                                }

                                                                // Three outcomes, checked in this order. While this
                                                                // phone is sending its own alert, the incoming one
                                                                // is rejected. Inside the reception schedule, it is
                                                                // processed and acknowledged. Otherwise it is
                                                                // rejected as out of hours. Only the middle branch
                                                                // changes the received-alert state.
                                                                if(VG.vg_datos_enviar_alerta.enviando_alerta)
                                                                    {
                                                                    // ------------------------------------------------------------------------
                                                                    // Estamos enviando una alerta. Avisamos de que no se pueden recibir alertas.
                                                                    // ------------------------------------------------------------------------
                                                                    stream.clear();
                                                                    Gestion_de_Stream.Escribir_Short(stream, Constantes._MENSAJE_DE_CLIENTE_MOVIL_A_SERVIDOR_CONEXIONES_CON_MOVILES__ALERTA_RECHAZADA);
                                                                    // The busy rejection carries only code, version 1
                                                                    // and this phone's identity; nothing about the
                                                                    // incoming alert is stored.
                                                                    Gestion_de_Stream.Escribir_Integer(stream, 1);
                                                                    Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.numero_de_movil.numero_nacional);
                                                                    Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.numero_de_movil.numero_completo);
                                                                    Gestion_de_Stream.Escribir_Integer(stream, VG.vg_datos_cliente.id_cliente);
                                                                    if(!Enviar(stream, stream_al_que_escribir)) continuar = false;
                                                                    }
                                                                else if(VG.vg.dentro_de_horario)
                                                                    {
                                                                    // While an alert is already being received, a
                                                                    // message counts as its continuation only when the
                                                                    // stored alert has an id other than -1 and the same
                                                                    // emitter client id and emitter UTC time. Any other
                                                                    // incoming alert is acknowledged below but otherwise
                                                                    // ignored.
                                                                    if(VG.vg_datos_de_alerta_recibida.recibiendo_alerta)
                                                                        {
                                                                        // ------------------------------------------------------------------------------------------------------------------
                                                                        // Estamos recibiendo una alerta. Recibiremos las siguientes posiciones y terminaremos la que estamos recibiendo cuando nos lo indiquen.
                                                                        // ------------------------------------------------------------------------------------------------------------------
                                                                        if(VG.vg_datos_de_alerta_recibida.alerta_recibida.id_alerta_recibida != -1 &&
                                                                                ((VG.vg_datos_de_alerta_recibida.alerta_recibida.id_cliente == alerta_recibida.id_cliente) && (VG.vg_datos_de_alerta_recibida.alerta_recibida.fecha_hora_alerta_emisor_UTC == alerta_recibida.fecha_hora_alerta_emisor_UTC)))
                                                                            {
                                                                            // Stored as the latest position, and an open map is
                                                                            // told to take it. A closed map is not opened by
                                                                            // this.
                                                                            VG.vg_datos_de_alerta_recibida.ultima_posicion_recibida = new VG.clase_posicion_completa(posicion_recibida);
                                                                            if(VG.vg_actividades.MapaActivity_activa)
                                                                                {
                                                                                contexto = referencia_a_contexto.get();
                                                                                if(contexto != null)
                                                                                    {
                                                                                    Intent intent_MapaActivity = new Intent(contexto, MapaActivity.class);
                                                                                    intent_MapaActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                                    intent_MapaActivity.putExtra("origen", Constantes._ORIGEN_DATOS__SERVICIO);
                                                                                    intent_MapaActivity.putExtra("tipo", Constantes._TIPO_DATOS_A_MAPAACTIVITY__POSICION);
                                                                                    contexto.startActivity(intent_MapaActivity);
                                                                                    }
                                                                                else salir_del_hilo = true;
                                                                                }
                                                                            // Reception stops only when the marker equals the
                                                                            // terminate value and the identified alert is the
                                                                            // stored one. The map is told first, then
                                                                            // recibiendo_alerta is cleared so that a later alert
                                                                            // can start.
                                                                            if((recibido__terminar_alerta_que_se_esta_recibiendo == Constantes._VALOR__TERMINAR_ALERTA_QUE_SE_ESTA_RECIBIENDO) &&
                                                                                    ((alerta_a_terminar__id_cliente == VG.vg_datos_de_alerta_recibida.alerta_recibida.id_cliente) && (alerta_a_terminar__fecha_hora_cliente_UTC == VG.vg_datos_de_alerta_recibida.alerta_recibida.fecha_hora_alerta_emisor_UTC)))
                                                                                {
                                                                                if(VG.vg_actividades.MapaActivity_activa)
                                                                                    {
                                                                                    contexto = referencia_a_contexto.get();
                                                                                    if(contexto != null)
                                                                                        {
                                                                                        Intent intent_MapaActivity = new Intent(contexto, MapaActivity.class);
                                                                                        intent_MapaActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                                        intent_MapaActivity.putExtra("origen", Constantes._ORIGEN_DATOS__SERVICIO);
                                                                                        intent_MapaActivity.putExtra("tipo", Constantes._TIPO_DATOS_A_MAPAACTIVITY__TERMINAR_ALERTA_QUE_SE_ESTA_RECIBIENDO);
                                                                                        contexto.startActivity(intent_MapaActivity);
                                                                                        }
                                                                                    else salir_del_hilo = true;
                                                                                    }
                                                                                VG.vg_datos_de_alerta_recibida.recibiendo_alerta = false;
                                                                                }
                                                                            }
                                                                        }
                                                                    else if((recibido__terminar_alerta_que_se_esta_recibiendo == 0) && (!VG.vg_datos_enviar_alerta.enviar_terminar_alerta_que_se_esta_recibiendo))
                                                                        {
                                                                        // -----------------------------------------------------------------------------------------------------------------------
                                                                        // Estamos libres para empezar a recibir otra alerta y no nos esta diciendo que terminemos en ese momento otra que haya recibido.
                                                                        // -----------------------------------------------------------------------------------------------------------------------
                                                                        VG.vg_datos_de_alerta_recibida.alerta_recibida = new Tipos.clase_alertas_recibidas(alerta_recibida);
                                                                        // A new alert starts only when this message does not
                                                                        // ask to terminate one and this phone has no
                                                                        // termination request of its own waiting to go out.
                                                                        // The alert, its late flag and its first position
                                                                        // are stored in the shared state first, because
                                                                        // Activar_Alerta_Recibida reads them from there
                                                                        // rather than from arguments.
                                                                        VG.vg_datos_de_alerta_recibida.alerta_tarde = alerta_tarde;
                                                                        VG.vg_datos_de_alerta_recibida.ultima_posicion_recibida = new VG.clase_posicion_completa(posicion_recibida);
                                                                        // Also reached for senders that are not admitted;
                                                                        // that check happens inside the call, so such alerts
                                                                        // are still acknowledged below.
                                                                        Activar_Alerta_Recibida();
                                                                        }
                                                                    // ---------------------------------------------------------------------------
                                                                    // Enviamos confirmacion de recibida
                                                                    // ---------------------------------------------------------------------------
                                                                    stream.clear();
                                                                    // The acknowledgement is sent after either branch
                                                                    // above, including for a continuation or an ignored
                                                                    // second alert. Its layout is code, version 2,
                                                                    // identity, then this phone's own termination
                                                                    // request as client id, time in seconds and reason,
                                                                    // or three zeros.
                                                                    Gestion_de_Stream.Escribir_Short(stream, Constantes._MENSAJE_DE_CLIENTE_MOVIL_A_SERVIDOR_CONEXIONES_CON_MOVILES__ALERTA_RECIBIDA);
                                                                    Gestion_de_Stream.Escribir_Integer(stream, 2);
                                                                    Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.numero_de_movil.numero_nacional);
                                                                    Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.numero_de_movil.numero_completo);
                                                                    Gestion_de_Stream.Escribir_Integer(stream, VG.vg_datos_cliente.id_cliente);

                                                                    // -----------------------------------------------------------------------------------------------------------------------------
                                                                    // Informamos de si hay que terminar la alerta que se esta recibiendo.
                                                                    // -----------------------------------------------------------------------------------------------------------------------------
                                                                    if(VG.vg_datos_enviar_alerta.enviar_terminar_alerta_que_se_esta_recibiendo)
                                                                        {
                                                                        Gestion_de_Stream.Escribir_Integer(stream, VG.vg_datos_enviar_alerta.alerta_a_terminar__id_cliente);
                                                                        Gestion_de_Stream.Escribir_Long(stream, VG.vg_datos_enviar_alerta.alerta_a_terminar__fecha_hora_alerta_emisor_UTC / 1000);
                                                                        Gestion_de_Stream.Escribir_Integer(stream, VG.vg_datos_enviar_alerta.alerta_a_terminar__motivo);
                                                                        }
                                                                    else
                                                                        {
                                                                        Gestion_de_Stream.Escribir_Integer(stream, 0);
                                                                        Gestion_de_Stream.Escribir_Long(stream, 0);
                                                                        Gestion_de_Stream.Escribir_Integer(stream, 0);
                                                                        }

                                                                    // The termination request is cleared only after the
                                                                    // acknowledgement carrying it has been written; a
                                                                    // failed send keeps it and ends the session.
                                                                    if(Enviar(stream, stream_al_que_escribir)) VG.vg_datos_enviar_alerta.enviar_terminar_alerta_que_se_esta_recibiendo = false;
                                                                    else continuar = false;
                                                                    }
                                                                else
                                                                    {
                                                                    // -----------------------------------------------------------------------------------------------
                                                                    // Estamos fuera de horario. Se lo indicamos al servidor.
                                                                    // -----------------------------------------------------------------------------------------------
                                                                    stream.clear();
                                                                    // The out-of-hours rejection carries only code,
                                                                    // version 1 and identity, and leaves all
                                                                    // received-alert state as it was.
                                                                    Gestion_de_Stream.Escribir_Short(stream, Constantes._MENSAJE_DE_CLIENTE_MOVIL_A_SERVIDOR_CONEXIONES_CON_MOVILES__ALERTA_RECHAZADA_POR_FUERA_DE_HORARIO);
                                                                    Gestion_de_Stream.Escribir_Integer(stream, 1);
                                                                    Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.numero_de_movil.numero_nacional);
                                                                    Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.numero_de_movil.numero_completo);
                                                                    Gestion_de_Stream.Escribir_Integer(stream, VG.vg_datos_cliente.id_cliente);
                                                                    if(!Enviar(stream, stream_al_que_escribir)) continuar = false;
                                                                    }
                                                            }
                                                        else continuar = false;
                                                        break;

                                                    default:
                                                        continuar = false;
                                                        break;
                                                    }
                                                break;

                                            case Constantes._MENSAJE_DE_SERVIDOR_CONEXIONES_CON_MOVILES_A_CLIENTE_MOVIL__PERMISOS_ALERTA:
                                                // ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
                                                // Nos llegan permisos para recibir alertas.
                                                // ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
                                                version_conexion = Gestion_de_Stream.Leer_Int(stream);
                                                // Only version 1 is known. Its body is the identity
                                                // echo, then a short count, and for each grant an
                                                // int client id, national number, name and address.
                                                switch(version_conexion)
                                                    {
                                                    case 1:
                                                        numero_nacional = Gestion_de_Stream.Leer_String(stream);
                                                        numero_completo = Gestion_de_Stream.Leer_String(stream);
                                                        id_cliente_receptor = Gestion_de_Stream.Leer_Int(stream);
                                                        // The negations cancel: the body runs only when the
                                                        // national number, the full number and the client id
                                                        // all match this phone.
                                                        if(!((!numero_nacional.equals(VG.vg_datos_movil.numero_de_movil.numero_nacional)) || (!numero_completo.equals(VG.vg_datos_movil.numero_de_movil.numero_completo)) || (id_cliente_receptor != VG.vg_datos_cliente.id_cliente)))
                                                            {
                                                            contexto = referencia_a_contexto.get();
                                                            if(contexto != null)
                                                                {
                                                                numero_de_permisos = Gestion_de_Stream.Leer_Short(stream);
                                                                // A zero or negative count skips the database and
                                                                // goes straight to the confirmation.
                                                                if(numero_de_permisos > 0)
                                                                    {
                                                                    // *********************************************************************************************************************
                                                                    // Grabamos los permisos nuevos en la tabla de permisos de la BBDD como pendientes de aceptar.
                                                                    // NO SOBREESCRIBIMOS PERMISOS YA DADOS !!!!!!!!!!!!!!!!
                                                                    // *********************************************************************************************************************
                                                                    base_de_datos_helper = new Consultas_BD(contexto, null);
                                                                    bbdd = base_de_datos_helper.getWritableDatabase();
                                                                    if(bbdd != null)
                                                                        {
                                                                        nuevos_permisos = false;
                                                                        for(indice_permiso = 0; indice_permiso < numero_de_permisos; indice_permiso++)
                                                                            {
                                                                            id_cliente_receptor = Gestion_de_Stream.Leer_Int(stream);
                                                                            numero_nacional_permiso = Gestion_de_Stream.Leer_String(stream);
                                                                            nombre = Gestion_de_Stream.Leer_String(stream);
                                                                            direccion = Gestion_de_Stream.Leer_String(stream);
                                                                            // An id of -1 in the result is taken as no row for
                                                                            // that client, and only then is a new row inserted
                                                                            // as pending. An existing row is left untouched
                                                                            // whatever its state, and a repeated grant adds
                                                                            // nothing.
                                                                            permiso_a_cliente = Consultas_BD.Consulta_T_Permisos(bbdd, id_cliente_receptor);
                                                                            if(permiso_a_cliente.id_cliente == -1)
                                                                                {
                                                                                permiso_a_cliente.id_cliente = id_cliente_receptor;
                                                                                permiso_a_cliente.numero_nacional = numero_nacional_permiso;
                                                                                permiso_a_cliente.estado = Constantes._PERMISO_RECIBIR_ALARMAS_A_CLIENTE__PENDIENTE;
                                                                                permiso_a_cliente.nombre = nombre;
                                                                                permiso_a_cliente.direccion = direccion;
                                                                                Consultas_BD.Insertar_T_Permisos(bbdd, permiso_a_cliente);
                                                                                nuevos_permisos = true;
                                                                                }
                                                                            }
                                                                        // The database is closed after all grants are
                                                                        // processed, and the helper is closed after that.
                                                                        bbdd.close();

                                                                        //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
                                                                        // Si hemos grabado algun permiso nuevo, hay que avisar a MainActivity.
                                                                        //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
                                                                        if(nuevos_permisos)
                                                                            {
                                                                            // Only inserted rows trigger the MainActivity update
                                                                            // and the notification; a message made only of known
                                                                            // grants triggers neither.
                                                                            Enviar_Datos_a_MainActivity(Constantes._TIPO_DATOS_A_MAINACTIVITY__NUEVOS_PERMISOS, false);
                                                                            Mostrar_Notificacion_Nuevos_Permisos();
                                                                            }
                                                                        }
                                                                    base_de_datos_helper.close();
                                                                    }

                                                                // ---------------------------------------------------------------------------
                                                                // Confirmamos la recepcion de los permisos.
                                                                // ---------------------------------------------------------------------------
                                                                stream.clear();
                                                                // The confirmation is sent whenever the identity
                                                                // matched and a Context exists, even for zero
                                                                // grants.
                                                                Gestion_de_Stream.Escribir_Short(stream, Constantes._MENSAJE_DE_CLIENTE_MOVIL_A_SERVIDOR_CONEXIONES_CON_MOVILES__CONFIRMA_RECEPCION_PERMISOS_ALERTA);
                                                                Gestion_de_Stream.Escribir_Integer(stream, 1);
                                                                Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.numero_de_movil.numero_nacional);
                                                                Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.numero_de_movil.numero_completo);
                                                                Gestion_de_Stream.Escribir_Integer(stream, VG.vg_datos_cliente.id_cliente);
                                                                if(!Enviar(stream, stream_al_que_escribir)) continuar = false;
                                                                }
                                                            else
                                                                {
                                                                // A missing Context ends both the session and the
                                                                // thread, and no confirmation is sent.
                                                                continuar = false;
                                                                salir_del_hilo = true;
                                                                }
                                                            }
                                                        else continuar = false;
                                                        break;

                                                    default:
                                                        continuar = false;
                                                        break;
                                                    }
                                                break;

                                            default:
                                                continuar = false;
                                                break;
                                            }
                                        }
                                    else continuar = false;
                                    }
                                }
                            }
                        catch(Exception ignored)
                            {
                            }
                        }
                    }
                catch(Exception ignored)
                    {
                    }

                // The cleanup runs after every session however it ended, including when an
                // exception escaped. Each close has its own try, so a failing close does not skip
                // the others.
                if(stream_al_que_escribir != null)
                    {
                    try
                        {
                        stream_al_que_escribir.close();
                        }
                    catch(IOException ignored)
                        {
                        }
                    }
                if(stream_del_que_leer != null)
                    {
                    try
                        {
                        stream_del_que_leer.close();
                        }
                    catch(IOException ignored)
                        {
                        }
                    }
                if(socket != null)
                    {
                    try
                        {
                        socket.close();
                        }
                    catch(IOException ignored)
                        {
                        }
                    }
                }
            }

        // Reached only when the thread is ending: after the loop, or when the Context was already
        // gone at the start.
        VG.vg.conectados_a_servidor = false;
        Enviar_Datos_a_MainActivity(Constantes._TIPO_DATOS_A_MAINACTIVITY__SIN_CONEXION, false);
        }

    // **************************************************************************************************************************
    // **************************************************************************************************************************
    // *************************************[ FIN del Bucle Principal ]**********************************************************
    // **************************************************************************************************************************
    // **************************************************************************************************************************

    // **************************************************************************************************************************
    // **************************************************************************************************************************
    // ********************************************[ Procedimientos y Funciones ]************************************************
    // **************************************************************************************************************************
    // **************************************************************************************************************************

    private boolean Admitimos_Alertas_de_Cliente(int id_cliente)
        {
        // --------------------------------------------------------------------------------------
        // Comprobamos en la lista de permisos si admitimos alertas suyas.
        // --------------------------------------------------------------------------------------
        boolean admitido = false;
        // Only a client present in VG.listado_clientes_permitidos with state SI is admitted. A
        // missing id, or any other state such as pending, gives false.
        Tipos.tipo_clientes_permitidos cliente_permitido;

        // The int is boxed to an Integer key for the map lookup.
        cliente_permitido = VG.listado_clientes_permitidos.get(id_cliente);
        if(cliente_permitido == null)
            {
            return false;
            }
        else
            {
            if(cliente_permitido.estado == Constantes._PERMISO_RECIBIR_ALARMAS_A_CLIENTE__SI) admitido = true;
            }

        return admitido;
        }

    /**
     * Takes the alert already placed in the shared received-alert state. Alerts from senders that
     * are not admitted are dropped without anything being stored, shown or notified. Real alerts
     * are stored and played only the first time they are seen, while test alerts skip storage and
     * are always played.
     */
    private void Activar_Alerta_Recibida()
        {
        if(Admitimos_Alertas_de_Cliente(VG.vg_datos_de_alerta_recibida.alerta_recibida.id_cliente))
            {
            boolean reproducir_alerta = false;
            Context contexto = referencia_a_contexto.get();

            if(contexto != null)
                {
                if((VG.vg_datos_de_alerta_recibida.alerta_recibida.tipo_de_alerta == Constantes._TIPO_DE_ALERTA__POSICION_FIJA_REAL) || (VG.vg_datos_de_alerta_recibida.alerta_recibida.tipo_de_alerta == Constantes._TIPO_DE_ALERTA__POSICION_VARIABLE_REAL) || (VG.vg_datos_de_alerta_recibida.alerta_recibida.tipo_de_alerta == Constantes._TIPO_DE_ALERTA__SEGUIMIENTO_REAL))
                    {
                    try
                        {
                        // ------------------------------------------------------------------------------------------------------
                        // Grabamos la alerta en la tabla de alertas recibidas.
                        // ------------------------------------------------------------------------------------------------------
                        Consultas_BD base_de_datos_helper = new Consultas_BD(contexto, null);
                        SQLiteDatabase bbdd = base_de_datos_helper.getWritableDatabase();
                        if(bbdd != null)
                            {
                            // An alert is identified by its emitter client id and emitter UTC
                            // time. An id of -1 in the result means it is not in the table yet, so
                            // it is new.
                            Tipos.clase_alertas_recibidas alerta_BBDD = Consultas_BD.Consulta_T_Alertas_Recibidas(bbdd, VG.vg_datos_de_alerta_recibida.alerta_recibida.id_cliente, VG.vg_datos_de_alerta_recibida.alerta_recibida.fecha_hora_alerta_emisor_UTC);
                            if(alerta_BBDD.id_alerta_recibida == -1)
                                {
                                // ---------------------------------------------------------------------------
                                // Estamos recibiendo una alerta nueva.
                                // ---------------------------------------------------------------------------
                                reproducir_alerta = true;

                                // A new row gets a fresh id from the database and a notified or
                                // notified-late state according to the late flag. A repeated alert
                                // reuses the stored id and is not played again.
                                VG.vg_datos_de_alerta_recibida.alerta_recibida.id_alerta_recibida = Consultas_BD.Consulta_Nuevo_Id_Alertas_Recibidas(bbdd);
                                if(VG.vg_datos_de_alerta_recibida.alerta_tarde == 0) VG.vg_datos_de_alerta_recibida.alerta_recibida.estado = Constantes._ESTADO_LDALERTA__AVISADO;
                                else VG.vg_datos_de_alerta_recibida.alerta_recibida.estado = Constantes._ESTADO_LDALERTA__AVISADO_TARDE;

                                Consultas_BD.Insertar_T_Alertas_Recibidas(bbdd, VG.vg_datos_de_alerta_recibida.alerta_recibida);
                                }
                            else VG.vg_datos_de_alerta_recibida.alerta_recibida.id_alerta_recibida = alerta_BBDD.id_alerta_recibida;
                            // MainActivity is told of the listing change for new and repeated
                            // alerts alike.
                            bbdd.close();
                            Enviar_Datos_a_MainActivity(Constantes._TIPO_DATOS_A_MAINACTIVITY__NUEVAS_ALERTAS_RECIBIDAS_EN_LISTADO, false);
                            }
                        base_de_datos_helper.close();
                        }
                    catch(Exception ignored)
                        {
                        // A database failure does not suppress the alert; it is played anyway.
                        reproducir_alerta = true;
                        }
                    }
                else reproducir_alerta = true;

                if(reproducir_alerta)
                    {
                    // The alert is played in full only when it is not late and falls inside the
                    // reception schedule. Otherwise it is only listed and, for real types,
                    // notified.
                    if((VG.vg_datos_de_alerta_recibida.alerta_tarde == 0) && VG.vg.dentro_de_horario)
                        {
                        // -----------------------------------------------------------------------------------
                        // Segun el tipo de alerta, mostramos la actividad del mapa o avisamos a MainActivity.
                        // -----------------------------------------------------------------------------------
                        if((VG.vg_datos_de_alerta_recibida.alerta_recibida.tipo_de_alerta != Constantes._TIPO_DE_ALERTA__POSICION_FIJA_REAL) && (VG.vg_datos_de_alerta_recibida.alerta_recibida.tipo_de_alerta != Constantes._TIPO_DE_ALERTA__POSICION_FIJA_DE_PRUEBA))
                            {
                            VG.vg_datos_de_alerta_recibida.recibiendo_alerta = true;
                            Intent intent_MapaActivity = new Intent(contexto, MapaActivity.class);
                            // The two flag sets differ only by CLEAR_TOP, which is added when the
                            // map is not already active.
                            if(!VG.vg_actividades.MapaActivity_activa) intent_MapaActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            else intent_MapaActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent_MapaActivity.putExtra("origen", Constantes._ORIGEN_DATOS__SERVICIO);
                            intent_MapaActivity.putExtra("tipo", Constantes._TIPO_DATOS_A_MAPAACTIVITY__ALERTA);
                            contexto.startActivity(intent_MapaActivity);
                            }
                        else Enviar_Datos_a_MainActivity(Constantes._TIPO_DATOS_A_MAINACTIVITY__ALERTA, true);

                        // Vibration and sound are requested from the service in both cases above,
                        // using startForegroundService from Android O.
                        Intent intent_ServicioAlertas247 = new Intent(contexto, ServicioAlertas247.class);
                        intent_ServicioAlertas247.putExtra("id", Constantes._TIPO_DATOS_A_SERVICIO__VIBRAR_Y_SONIDO_ALERTA);
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) contexto.startForegroundService(intent_ServicioAlertas247);
                        else contexto.startService(intent_ServicioAlertas247);
                        }
                    else
                        {
                        // Late or out-of-hours alerts of real types get a notification only when
                        // MainActivity is not active. The alert's stored id is the notification
                        // id, so different alerts get separate notifications and a repeat of the
                        // same alert replaces its own.
                        if(!VG.vg_actividades.MainActivity_activa && ((VG.vg_datos_de_alerta_recibida.alerta_recibida.tipo_de_alerta == Constantes._TIPO_DE_ALERTA__POSICION_FIJA_REAL) || (VG.vg_datos_de_alerta_recibida.alerta_recibida.tipo_de_alerta == Constantes._TIPO_DE_ALERTA__POSICION_VARIABLE_REAL) || (VG.vg_datos_de_alerta_recibida.alerta_recibida.tipo_de_alerta == Constantes._TIPO_DE_ALERTA__SEGUIMIENTO_REAL)))
                            Mostrar_Notificacion_Aviso_Alerta(VG.vg_datos_de_alerta_recibida.alerta_recibida.id_alerta_recibida, VG.vg_datos_de_alerta_recibida.alerta_recibida.nombre, VG.vg_datos_de_alerta_recibida.alerta_recibida.direccion);

                        // Marks the received-alerts list for refresh whether or not a notification
                        // was shown.
                        VG.vg_actividades.cambios_en_Alertas_Recibidas = true;
                        }
                    }
                }
            else salir_del_hilo = true;
            }
        }

    /**
     * Builds a notification that opens MainActivity, marked as coming from a notification, and
     * posts it under the given id, so reusing an id replaces the earlier notification.
     */
    private void Mostrar_Notificacion_Aviso_Alerta(int id, String nombre, String direccion)
        {
        PendingIntent pending_intent_de_notificacion;
        Notification notificacion;

        Context contexto = referencia_a_contexto.get();
        if(contexto != null)
            {
            Intent intent_de_notificacion = new Intent(contexto, MainActivity.class);
            intent_de_notificacion.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent_de_notificacion.putExtra("origen", Constantes._ORIGEN_DATOS__NOTIFICACION);

            // FLAG_IMMUTABLE is used from API 23, where it exists. With request code 0 and
            // FLAG_UPDATE_CURRENT, a later PendingIntent for the same activity reuses this one and
            // replaces its extras.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) pending_intent_de_notificacion = PendingIntent.getActivity(contexto, 0, intent_de_notificacion, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            else pending_intent_de_notificacion = PendingIntent.getActivity(contexto, 0, intent_de_notificacion, PendingIntent.FLAG_UPDATE_CURRENT);

            // From Android O a notification must name a channel, so the channel id is passed
            // there; older versions use the builder without one.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) notificacion = new Notification.Builder(contexto, Constantes._ID_CANAL_NOTIFICACIONES).setSmallIcon(R.mipmap.ic_launcher).setContentTitle(contexto.getResources().getString(R.string.app_name) + ". Aviso de alerta").setContentText(nombre + "\n" + "(" + direccion + ")").setAutoCancel(true).setContentIntent(pending_intent_de_notificacion).build();
            else notificacion = new Notification.Builder(contexto).setSmallIcon(R.mipmap.ic_launcher).setContentTitle(contexto.getResources().getString(R.string.app_name) + ". Aviso de alerta").setContentText(nombre + "\n" + "(" + direccion + ")").setAutoCancel(true).setContentIntent(pending_intent_de_notificacion).build();

            NotificationManager notificationManager = (NotificationManager) contexto.getSystemService(Context.NOTIFICATION_SERVICE);
            // If getSystemService returns null, the notification is skipped.
            if(notificationManager != null) notificationManager.notify(id, notificacion);
            }
        else salir_del_hilo = true;
        }

    /**
     * Posts the new-permissions notification, which opens MainActivity with the new-permissions
     * type as an extra. A missing Context ends the thread instead.
     */
    private void Mostrar_Notificacion_Nuevos_Permisos()
        {
        PendingIntent pending_intent_de_notificacion;
        Notification notificacion;

        Context contexto = referencia_a_contexto.get();
        if(contexto != null)
            {
            // 0 means no id has been chosen yet. The drawn id is kept in the static field, so
            // later calls, even from other instances, reuse it.
            if(id_notificacion_nuevos_permisos == 0)
                {
                id_notificacion_nuevos_permisos = new Random().nextInt();
                }

            Intent intent_de_notificacion = new Intent(contexto, MainActivity.class);
            intent_de_notificacion.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent_de_notificacion.putExtra("origen", Constantes._ORIGEN_DATOS__SERVICIO);
            intent_de_notificacion.putExtra("tipo", Constantes._TIPO_DATOS_A_MAINACTIVITY__NUEVOS_PERMISOS);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) pending_intent_de_notificacion = PendingIntent.getActivity(contexto, 0, intent_de_notificacion, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            else pending_intent_de_notificacion = PendingIntent.getActivity(contexto, 0, intent_de_notificacion, PendingIntent.FLAG_UPDATE_CURRENT);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) notificacion = new Notification.Builder(contexto, Constantes._ID_CANAL_NOTIFICACIONES).setSmallIcon(R.mipmap.ic_launcher).setContentTitle(contexto.getResources().getString(R.string.app_name)).setContentText("Hay nuevos permisos pendientes de aceptar").setAutoCancel(true).setContentIntent(pending_intent_de_notificacion).build();
            else notificacion = new Notification.Builder(contexto).setSmallIcon(R.mipmap.ic_launcher).setContentTitle(contexto.getResources().getString(R.string.app_name)).setContentText("Hay nuevos permisos pendientes de aceptar").setAutoCancel(true).setContentIntent(pending_intent_de_notificacion).build();

            NotificationManager notificationManager = (NotificationManager) contexto.getSystemService(Context.NOTIFICATION_SERVICE);
            // The same id is used every time, so a new grant replaces the previous permissions
            // notification.
            if(notificationManager != null) notificationManager.notify(id_notificacion_nuevos_permisos, notificacion);
            }
        else salir_del_hilo = true;
        }

    /**
     * If MainActivity is active, or the call forces it, the activity is started with the type as
     * an extra. Otherwise the type only sets a change flag for the matching panel, and types
     * outside the listed cases are dropped. In the code shown, only the fixed-position alert path
     * forces it.
     */
    private void Enviar_Datos_a_MainActivity(int tipo, boolean llamar_a_MainActivity_ahora)
        {
        if(VG.vg_actividades.MainActivity_activa || llamar_a_MainActivity_ahora)
            {
            Context contexto = referencia_a_contexto.get();
            if(contexto != null)
                {
                Intent intent_MainActivity = new Intent(contexto, MainActivity.class);
                // NEW_TASK allows starting from a non-activity Context; SINGLE_TOP with CLEAR_TOP
                // delivers the intent to an existing MainActivity instead of creating another.
                intent_MainActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent_MainActivity.putExtra("origen", Constantes._ORIGEN_DATOS__SERVICIO);
                intent_MainActivity.putExtra("tipo", tipo);
                contexto.startActivity(intent_MainActivity);
                }
            else salir_del_hilo = true;
            }
        else switch(tipo)
            {
            // Alert and connection-state changes mark the alert panel, new permissions mark the
            // accept-alerts panel, and new received alerts mark the received list.
            case Constantes._TIPO_DATOS_A_MAINACTIVITY__ALERTA:
            case Constantes._TIPO_DATOS_A_MAINACTIVITY__SIN_CONEXION:
            case Constantes._TIPO_DATOS_A_MAINACTIVITY__CON_CONEXION:
                VG.vg_actividades.cambios_en_Panel_Alerta = true;
                break;

            case Constantes._TIPO_DATOS_A_MAINACTIVITY__NUEVOS_PERMISOS:
                VG.vg_actividades.cambios_en_Aceptar_Alertas = true;
                break;

            case Constantes._TIPO_DATOS_A_MAINACTIVITY__NUEVAS_ALERTAS_RECIBIDAS_EN_LISTADO:
                VG.vg_actividades.cambios_en_Alertas_Recibidas = true;
                break;
            }
        }

    // **************************************************************************************************************************
    // **************************************************************************************************************************
    // *****************************************[ FIN de Procedimientos y Funciones ]********************************************
    // **************************************************************************************************************************
    // **************************************************************************************************************************
    }
