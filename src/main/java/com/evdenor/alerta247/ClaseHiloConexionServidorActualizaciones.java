/*
 * Runs one request/response exchange with an update server on its own thread, and the exchange it
 * runs depends on FDatos.tipo_de_solicitud. The results go back into that same object and into
 * global VG fields. run waits for internet access and tries the configured server addresses in
 * turn until a socket connects. It then builds one little-endian message in a reusable buffer,
 * sends it encrypted with a length prefix through Enviar, and parses the decrypted reply that
 * Recibir returns. The constructor clears the result flags, so entregada_a_servidor turns true
 * only after a reply with matching identity has been processed; another thread can stop the work
 * through Interrumpir_y_Salir.
 */
package com.evdenor.alerta247;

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
import java.util.Locale;

/**
 * Each instance handles a single request: run does its work once and then returns, so a further
 * request needs a new thread object built with its own data.
 */
public class ClaseHiloConexionServidorActualizaciones extends Thread {
    /**
     * Volatile because it is set both from other threads (through Interrumpir_y_Salir) and from
     * this thread, and it is read inside the wait, connect and listen loops. Once it is true,
     * those loops stop and the protocol steps guarded by it are skipped.
     */
    private volatile boolean salir_del_hilo;
    /**
     * Held weakly so this long-running thread does not keep the Context alive. Whenever get()
     * yields null, the thread treats that as a request to stop.
     */
    private final WeakReference<Context> referencia_a_contexto;
    /**
     * Shared input/output object. tipo_de_solicitud and the payment lists are read from it, while
     * entregada_a_servidor, rechazado, fecha_fin_servicio_moviles and the fields of pending
     * payments are written into it.
     */
    private final Tipos.clase_datos_hilos_conexion_servidor_actualizaciones FDatos;


    /**
     * Resets the three result fields before the thread starts, so a reused data object cannot
     * report a stale success, rejection or end date if the exchange fails early or never runs.
     */
    ClaseHiloConexionServidorActualizaciones(Context contexto, Tipos.clase_datos_hilos_conexion_servidor_actualizaciones x_datos) {
        referencia_a_contexto = new WeakReference<>(contexto);
        FDatos = x_datos;
        FDatos.entregada_a_servidor = false;
        FDatos.rechazado = false;
        FDatos.fecha_fin_servicio_moviles = 0;
        salir_del_hilo = false;
    }

    /**
     * The flag is set before interrupt on purpose. interrupt wakes a sleep in
     * Esperar_a_Conexion_de_Internet or in the 10-second retry pause, the ignored
     * InterruptedException falls through, and the loop condition then sees the flag. A blocking
     * read on a java.net.Socket is not woken by interrupt and ends only at the socket's receive
     * timeout.
     */
    void Interrumpir_y_Salir() {
        salir_del_hilo = true;
        interrupt();
    }


    /**
     * Encrypts the buffer through Cifrado.Cifrar, then writes a 4-byte length taken from position
     * followed by that many bytes. position must therefore mark the end of the encrypted data. Any
     * exception, such as a broken connection, yields false, and the callers then skip reading a
     * reply.
     */
    private boolean Enviar(ByteBuffer stream, DataOutputStream stream_al_que_escribir) {
        //Enviar informacion cifrada

        try {
            Cifrado.Cifrar(stream, 0);
            // DataOutputStream.writeInt writes the length big-endian, whatever byte order the
            // buffer uses for its contents.
            stream_al_que_escribir.writeInt(stream.position());
            // Sends the backing array directly from its offset; this works because the buffer
            // comes from ByteBuffer.allocate and so has an accessible array.
            stream_al_que_escribir.write(stream.array(), stream.arrayOffset(), stream.position());
            stream_al_que_escribir.flush();
            return true;
        } catch (Exception ex) {
            return false;
        }

    }


    /**
     * Delegates to Cifrado.Descifrar, which reads from the socket stream and fills
     * stream_de_salida. Callers parse the buffer only when it returns true and treat false as the
     * end of that exchange.
     */
    private boolean Recibir(ByteBuffer stream_de_salida, DataInputStream stream_del_que_leer) {
        // Leer información cifrada
        return Cifrado.Descifrar(stream_del_que_leer, stream_de_salida);
    }


    /**
     * Checks connectivity every 5 seconds until Comun.Esta_Conectado_a_Internet reports a
     * connection, then sleeps once for the given delay and returns. For example, with a delay of
     * 3000 and no network during the first two checks, it sleeps 5000, 5000, then 3000 ms. It also
     * returns when the exit flag is set, and it sets that flag itself if the Context has been
     * released.
     */
    private void Esperar_a_Conexion_de_Internet(long tiempo_de_espera_cuando_haya_conexion) {
        long tiempo_de_espera;
        boolean salir;
        tiempo_de_espera = 5000;
        salir = false;
        while(!salir_del_hilo && !salir) {
            Context contexto = referencia_a_contexto.get();
            if (contexto != null) {
                if (Comun.Esta_Conectado_a_Internet(contexto)) {
                    tiempo_de_espera = tiempo_de_espera_cuando_haya_conexion;
                    salir = true;
                }

                try {
                    // One sleep covers both cases: 5000 ms while disconnected, or the caller's
                    // delay once connected. With 0, as run passes on its first call, sleep(0)
                    // returns at once.
                    sleep(tiempo_de_espera);
                } catch (InterruptedException ignored) {
                }
            }
            else
                salir_del_hilo = true;
        }
    }


    /**
     * The request runs only when its type is countries, sectors or 16, or when the device model,
     * operating system and MAC are all non-empty; otherwise the thread ends and the result flags
     * stay as the constructor set them. Replies are accepted only when the server echoes the
     * national number, full number and client id that were sent.
     */
    @Override
    public void run() {
        int num_direccion;
        int numero_de_intentos;
        boolean socket_conectado;
        Socket socket;
        DataOutputStream stream_al_que_escribir;
        DataInputStream stream_del_que_leer;
        short orden_recibida;
        boolean seguir;
        String numero_nacional;
        String numero_completo;
        int id_cliente;
        int cantidad;
        short cod_internacional;
        short cifras_de_moviles;
        short inicio1;
        short inicio2;
        String pais;
        String ciudad;
        int id_celular;
        String sector;
        int ID_Sector;
        Context contexto;


        // 10 × 1024 × 1024 bytes. This single buffer both builds each outgoing message and holds
        // each decrypted reply, so stream.clear() before every message resets position to 0 and
        // Enviar measures only the new content.
        ByteBuffer stream = ByteBuffer.allocate(10485760);
        // ByteBuffer starts in big-endian order; this switches the buffer's own multi-byte gets
        // and puts to little-endian.
        stream.order(ByteOrder.LITTLE_ENDIAN);
        if (FDatos.tipo_de_solicitud == Constantes._TIPO_DE_SOLICITUD__PAISES ||
            FDatos.tipo_de_solicitud == Constantes._TIPO_DE_SOLICITUD__SECTORES ||
            FDatos.tipo_de_solicitud == 16 ||
            (!VG.vg_datos_movil.modelo_de_movil.isEmpty() &&
             !VG.vg_datos_movil.sistema_operativo.isEmpty() &&
             !VG.vg_datos_movil.MAC_red.isEmpty())) {

            // Passing 0 means connecting starts as soon as a connection is reported, with no extra
            // delay.
            Esperar_a_Conexion_de_Internet(0);
            try {
                // Crear una dirección de socket con la dirección IP del host+puerto especificando puerto 33000
                socket_conectado = false;
                num_direccion = 0;
                numero_de_intentos = 0;
                socket = new Socket();
                // Tries the addresses in order and moves to the next one after each failure,
                // wrapping around with the modulo. numero_de_intentos returns to 0 once a whole
                // round has failed. For example, with three addresses, failures at indexes 0, 1
                // and 2 bring both counters back to 0. That starts the service and a 10-second
                // pause, and then the next round begins.
                while (!salir_del_hilo && !socket_conectado) {
                    if (referencia_a_contexto.get() == null) // La actividad se cerro
                        salir_del_hilo = true;  // Debo salir
                    // Rebuilt on each attempt from the current index and the fixed update port.
                    InetSocketAddress direccion = new InetSocketAddress(VG.clase_vg.vg_direcciones_IP_servidores_a_usar[num_direccion], Constantes._PUERTO_SERVIDOR_ACTUALIZACIONES_ALERTA);
                    try {
                        socket.connect(direccion, Constantes._TIEMPO_ESPERA_CONEXION);
                        // This read timeout applies to every later receive on the socket, so
                        // Recibir cannot wait forever on a silent server.
                        socket.setSoTimeout(Constantes._TIEMPO_ESPERA_RECIBIR_MENSAJE);
                        socket_conectado = true;
                        // Se logro conectar con el servidor
                    } catch (Exception ex) { // Hubo problema al conectarse con el servidor
                        num_direccion++;
                        num_direccion %= VG.clase_vg.vg_direcciones_IP_servidores_a_usar.length;
                        // A Socket whose connect attempt has failed cannot be connected again, so
                        // each retry needs a fresh instance.
                        socket = new Socket();
                        // After each failure, waits for connectivity again and then 3 seconds more
                        // before trying the next address, which spaces the attempts apart.
                        Esperar_a_Conexion_de_Internet(3000);
                        numero_de_intentos++;
                        numero_de_intentos %= VG.clase_vg.vg_direcciones_IP_servidores_a_usar.length;
                        // Reached only at the end of a full failed round, not after each single
                        // failure.
                        if (numero_de_intentos == 0) { // Ya se intento con todas las direcciones
                            contexto = referencia_a_contexto.get();
                            if (contexto != null) {
                                // Starts ServicioAlertas247 with the id
                                // _TIPO_DATOS_A_SERVICIO__ACTUALIZAR_NOMBRES_DE_DOMINIO_IP before
                                // the next round.
                                Intent i = new Intent(contexto, ServicioAlertas247.class);
                                i.putExtra("id", Constantes._TIPO_DATOS_A_SERVICIO__ACTUALIZAR_NOMBRES_DE_DOMINIO_IP);
                                // From Android 8.0 (API 26), starting a service from the
                                // background requires startForegroundService; older versions use
                                // startService.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                    contexto.startForegroundService(i);
                                else
                                    contexto.startService(i);
                            }
                            else
                                salir_del_hilo = true;

                            try {
                                // Pauses between rounds; an interrupt from Interrumpir_y_Salir
                                // cuts this short and the loop condition then ends the loop.
                                sleep(10000);  // Esperar hasta el siguiente intento
                            } catch (InterruptedException ignored) {
                            }
                        }
                    }
                }

                // When stopping, all protocol work is skipped, but the socket is still closed
                // further down.
                if (!salir_del_hilo) {

                    try {
                        // Conectado con servidor
                        // Abrir el stream de salida al socket para escribir al servidor
                        stream_al_que_escribir = new DataOutputStream(socket.getOutputStream());

                        // Abrir el stream de entrada al socket a fin de recibir datos del servidor
                        stream_del_que_leer = new DataInputStream(socket.getInputStream());


                        // Every case starts with the same header: the request's message code, the
                        // integers 1 and 3, the national number, the full number and the client
                        // id. Each handled reply has the same shape: a message code, a count, and,
                        // when the count is 1, the same three identity fields before the payload.
                        switch (FDatos.tipo_de_solicitud) {
                            // The update request appends device and client details after the
                            // header, and the server reads them by position, so adding or
                            // reordering fields here means changing both sides.
                            case Constantes._TIPO_DE_SOLICITUD__ACTUALIZACION_DATOS_Y_RECIBIR_ANUNCIOS:
                                // Enviar petición de alerta de pánico
                                stream.clear();
                                Gestion_de_Stream.Escribir_Short(stream, Constantes._MENSAJE_DE_CLIENTE_ALERTA_A_SERVIDOR_ACTUALIZACION_ALERTA__ACTUALIZACION);
                                Gestion_de_Stream.Escribir_Integer(stream, 1);
                                Gestion_de_Stream.Escribir_Integer(stream, 3);

                                Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.numero_de_movil.numero_nacional);
                                Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.numero_de_movil.numero_completo);
                                Gestion_de_Stream.Escribir_Integer(stream, VG.vg_datos_cliente.id_cliente);
                                Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.IMEI);
                                Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.modelo_de_movil);
                                Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.sistema_operativo);
                                Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.MAC_red);
                                // A fixed "Desconocida" string fills the slot after the MAC; the
                                // field must stay so the later fields keep their positions.
                                Gestion_de_Stream.Escribir_String(stream, "Desconocida");
                                Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_cliente.documento_identificacion);
                                Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_cliente.nombre);
                                Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_cliente.direccion);
                                Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_cliente.ciudad);
                                Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_cliente.departamento);
                                Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_cliente.pais);
                                Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_cliente.email);
                                Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_cliente.sector);
                                // Ends the message with the integer 1 followed by three integers,
                                // each set to _LOCALIZACION__OTRAS.
                                Gestion_de_Stream.Escribir_Integer(stream, 1);

                                for (short i = 0; i < 3; i++)
                                    Gestion_de_Stream.Escribir_Integer(stream, Constantes._LOCALIZACION__OTRAS);

                                // If sending fails, no authorization reply is read here; the
                                // listening loop below still runs as long as the exit flag is
                                // clear.
                                if (Enviar(stream, stream_al_que_escribir)) { // Enviado
                                    if (!salir_del_hilo) {
                                        if (Recibir(stream, stream_del_que_leer)) {
                                            orden_recibida = Gestion_de_Stream.Leer_Short(stream);
                                            switch (orden_recibida) {
                                                case Constantes._MENSAJE_DE_SERVIDOR_ACTUALIZACION_ALERTA_A_CLIENTE_ALERTA_PC__AUTORIZACION: // Alerta entregada al servidor
                                                    cantidad = Gestion_de_Stream.Leer_Int(stream);
                                                    // Any count other than 1 leaves the flags unchanged
                                                    // and moves on to the listening loop.
                                                    if (cantidad == 1) {
                                                        numero_nacional = Gestion_de_Stream.Leer_String(stream);
                                                        numero_completo = Gestion_de_Stream.Leer_String(stream);
                                                        id_cliente = Gestion_de_Stream.Leer_Int(stream);
                                                        // If the echoed identity differs, the thread stops,
                                                        // which also skips the listening loop below.
                                                        if (numero_nacional.equals(VG.vg_datos_movil.numero_de_movil.numero_nacional) &&
                                                                numero_completo.equals(VG.vg_datos_movil.numero_de_movil.numero_completo) &&
                                                                id_cliente == VG.vg_datos_cliente.id_cliente) {
                                                            // La información que re retorno es correcta
                                                            FDatos.entregada_a_servidor = true;
                                                        } else
                                                            salir_del_hilo = true;
                                                    }
                                                    break;
                                                // A rejection reply marks the request as delivered
                                                // and rejected, whatever count it carries; an
                                                // unknown reply code is handled the same way.
                                                case Constantes._MENSAJE_DE_SERVIDOR_ACTUALIZACION_ALERTA_A_CLIENTE_ALERTA_PC__RECHAZO: // Alerta entregada al servidor con error
                                                    cantidad = Gestion_de_Stream.Leer_Int(stream);
                                                    if (cantidad == 1) {
                                                        FDatos.entregada_a_servidor = true;
                                                        FDatos.rechazado = true;
                                                    } else {
                                                        FDatos.entregada_a_servidor = true;
                                                        FDatos.rechazado = true;
                                                    }
                                                    break;
                                                default: // Alerta entregada al servidor con error
                                                    FDatos.entregada_a_servidor = true;
                                                    FDatos.rechazado = true;
                                                    break;
                                            }
                                        }
                                    }
                                }

                                // Keeps the connection open and reads messages pushed by the
                                // server. Update and announcement messages are read and ignored.
                                // The end message carries one int, which is consumed. Any other
                                // code, a failed receive or the exit flag ends the loop.
                                if (!salir_del_hilo) {
                                    // Estoy a la espera de recibir que me indiquen lo que debo hacer con la alarma
                                    seguir = true;
                                    do {
                                        if (Recibir(stream, stream_del_que_leer)) {
                                            orden_recibida = Gestion_de_Stream.Leer_Short(stream);
                                            switch (orden_recibida) {
                                                case Constantes._MENSAJE_DE_SERVIDOR_ACTUALIZACION_ALERTA_A_CLIENTE_ALERTA_PC__ACTUALIZACION:
                                                case Constantes._MENSAJE_DE_SERVIDOR_ACTUALIZACION_ALERTA_A_CLIENTE_ALERTA_PC__ANUNCIO:
                                                    // No se hace nada, la aplicación no necesita estas órdenes
                                                    break;
                                                case Constantes._MENSAJE_DE_SERVIDOR_ACTUALIZACION_ALERTA_A_CLIENTE_ALERTA_PC__FIN_CONEXION: // Error, no debo de ejecutar nada más
                                                    Gestion_de_Stream.Leer_Int(stream);
                                                    seguir = false;
                                                    break;
                                                default: // Error, no debo de ejecutar nada más
                                                    seguir = false;
                                                    break;
                                            }
                                        } else
                                            seguir = false;
                                    } while (!salir_del_hilo && seguir);
                                }
                                break;
                            case Constantes._TIPO_DE_SOLICITUD__PAISES: // Obtener del paises y ciudades del servidor
                                // Obtener información geográfica (paises y ciudades) de parte del servidor
                                stream.clear();
                                // The countries request carries only the common header.
                                Gestion_de_Stream.Escribir_Short(stream, Constantes._MENSAJE_DE_CLIENTE_ALERTA_PC_A_SERVIDOR_ACTUALIZACION_ALERTA__SOLICITUD_PAISES_Y_CIUDADES_CON_SERVICIO);
                                Gestion_de_Stream.Escribir_Integer(stream, 1);
                                Gestion_de_Stream.Escribir_Integer(stream, 3);
                                Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.numero_de_movil.numero_nacional);
                                Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.numero_de_movil.numero_completo);
                                Gestion_de_Stream.Escribir_Integer(stream, VG.vg_datos_cliente.id_cliente);

                                // Enviar petición
                                if (Enviar(stream, stream_al_que_escribir)) {
                                    if (!salir_del_hilo) { // Enviado
                                        if (Recibir(stream, stream_del_que_leer)) { // La orden recibida es:
                                            orden_recibida = Gestion_de_Stream.Leer_Short(stream);
                                            switch (orden_recibida) {
                                                // Only this reply code is parsed; any other code
                                                // leaves entregada_a_servidor false.
                                                case Constantes._MENSAJE_DE_SERVIDOR_ACTUALIZACION_ALERTA_A_CLIENTE_ALERTA_PC__PAISES_Y_CIUDADES_CON_SERVICIO: // Informe de paises y ciudades
                                                    cantidad = Gestion_de_Stream.Leer_Int(stream);
                                                    if (cantidad == 1) {
                                                        numero_nacional = Gestion_de_Stream.Leer_String(stream);
                                                        numero_completo = Gestion_de_Stream.Leer_String(stream);
                                                        id_cliente = Gestion_de_Stream.Leer_Int(stream);
                                                        if (numero_nacional.equals(VG.vg_datos_movil.numero_de_movil.numero_nacional) &&
                                                                numero_completo.equals(VG.vg_datos_movil.numero_de_movil.numero_completo) &&
                                                                id_cliente == VG.vg_datos_cliente.id_cliente) {
                                                            // La información que me retorno es correcta
                                                            cantidad = Gestion_de_Stream.Leer_Int(stream);
                                                            // Rejects a negative count, or one larger than the
                                                            // bytes left in the buffer, before allocating the
                                                            // array. Every entry holds at least its fixed
                                                            // numeric fields, so a valid count cannot exceed the
                                                            // remaining bytes. For example, a count of 5000 with
                                                            // 1200 bytes left throws; the outer catch logs it
                                                            // and entregada_a_servidor stays false.
                                                            if (cantidad < 0 || cantidad > stream.remaining())
                                                                throw new IOException("Cantidad de paises no válida: " + cantidad);
                                                            // Leer informacion de paises
                                                            VG.vg_vector_paises_de_servidor = new VG.clase_vg_paises_del_servidor[cantidad];
                                                            for (int i = 0; i < cantidad; i++) {
                                                                pais = Gestion_de_Stream.Leer_String(stream);
                                                                // Each country entry is a name followed by four
                                                                // shorts, in exactly this order.
                                                                cod_internacional = Gestion_de_Stream.Leer_Short(stream);
                                                                cifras_de_moviles = Gestion_de_Stream.Leer_Short(stream);
                                                                inicio1 = Gestion_de_Stream.Leer_Short(stream);
                                                                inicio2 = Gestion_de_Stream.Leer_Short(stream);
                                                                VG.vg_vector_paises_de_servidor[i] = new VG.clase_vg_paises_del_servidor(pais, cod_internacional, cifras_de_moviles, inicio1, inicio2);
                                                            }
                                                            // Leer información de las ciudades
                                                            cantidad = Gestion_de_Stream.Leer_Int(stream);
                                                            // Same check for the city count, applied after all
                                                            // country entries have been consumed.
                                                            if (cantidad < 0 || cantidad > stream.remaining())
                                                                throw new IOException("Cantidad de ciudades no válida: " + cantidad);
                                                            VG.vg_vector_ciudades_de_servidor = new VG.clase_vg_ciudades_del_servidor[cantidad];
                                                            // Each city entry is a country name, an int, a city
                                                            // name and two number strings, in this order.
                                                            for (int i = 0; i < cantidad; i++) {
                                                                pais = Gestion_de_Stream.Leer_String(stream);
                                                                id_celular = Gestion_de_Stream.Leer_Int(stream);
                                                                ciudad = Gestion_de_Stream.Leer_String(stream);
                                                                numero_nacional = Gestion_de_Stream.Leer_String(stream);
                                                                numero_completo = Gestion_de_Stream.Leer_String(stream);
                                                                VG.vg_vector_ciudades_de_servidor[i] = new VG.clase_vg_ciudades_del_servidor(pais, id_celular, ciudad, numero_nacional, numero_completo);
                                                            }
                                                            // Set only after both lists have been read
                                                            // completely.
                                                            FDatos.entregada_a_servidor = true;
                                                        }
                                                    }
                                                    break;
                                                default: // Error, no debo de ejecutar nada más
                                                    break;
                                            }
                                        }
                                    }
                                }
                                break;
                            case Constantes._TIPO_DE_SOLICITUD__SECTORES:
                                // Obtener de parte del servidor los sectores donde se puede informar que se encuentra el usuario
                                // [2|2] ID operación, [4|6] Versión Protocolo, [4|10] Tamaño, [2|12] Longitud hex tel, [y|14] Telefono, [2|16] Longitud Nro Completo, [x|18] Teléfono Movil, [4|18+x, 22+x+y] Id Cliente
                                stream.clear();
                                Gestion_de_Stream.Escribir_Short(stream, Constantes._MENSAJE_DE_CLIENTE_ALERTA_PC_A_SERVIDOR_ACTUALIZACION_ALERTA__SOLICITUD_SECTORES);
                                Gestion_de_Stream.Escribir_Integer(stream, 1);
                                Gestion_de_Stream.Escribir_Integer(stream, 3);
                                Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.numero_de_movil.numero_nacional);
                                Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.numero_de_movil.numero_completo);
                                Gestion_de_Stream.Escribir_Integer(stream, VG.vg_datos_cliente.id_cliente);

                                // Enviar petición
                                if (Enviar(stream, stream_al_que_escribir)) {
                                    if (!salir_del_hilo) { // Enviado
                                        if (Recibir(stream, stream_del_que_leer)) { // La orden recibida es:
                                            orden_recibida = Gestion_de_Stream.Leer_Short(stream);
                                            switch (orden_recibida) {
                                                // Only this reply code is parsed; other codes leave
                                                // the flag false.
                                                case Constantes._MENSAJE_DE_SERVIDOR_ACTUALIZACION_ALERTA_A_CLIENTE_ALERTA_PC__SECTORES: // Informe de Sectores
                                                    cantidad = Gestion_de_Stream.Leer_Int(stream);
                                                    if (cantidad == 1) {
                                                        numero_nacional = Gestion_de_Stream.Leer_String(stream);
                                                        numero_completo = Gestion_de_Stream.Leer_String(stream);
                                                        id_cliente = Gestion_de_Stream.Leer_Int(stream);
                                                        if (numero_nacional.equals(VG.vg_datos_movil.numero_de_movil.numero_nacional) &&
                                                                numero_completo.equals(VG.vg_datos_movil.numero_de_movil.numero_completo) &&
                                                                id_cliente == VG.vg_datos_cliente.id_cliente) {
                                                            // Información correcta
                                                            cantidad = Gestion_de_Stream.Leer_Int(stream);
                                                            // Same check as for countries; each sector entry
                                                            // holds at least its 4-byte int, so a valid count
                                                            // cannot exceed the remaining bytes.
                                                            if (cantidad < 0 || cantidad > stream.remaining())
                                                                throw new IOException("Cantidad de sectores no válida: " + cantidad);
                                                            // Leer informacion de los sectores
                                                            VG.vg_vector_sectores_del_servidor = new VG.clase_vg_sectores_del_servidor[cantidad];
                                                            for (int i = 0; i < cantidad; i++) {
                                                                ID_Sector = Gestion_de_Stream.Leer_Int(stream);
                                                                // Locale.ROOT makes lowercasing independent of the
                                                                // device language, so a Turkish locale, for example,
                                                                // does not turn "I" into a dotless ı.
                                                                sector = Gestion_de_Stream.Leer_String(stream).toLowerCase(Locale.ROOT);
                                                                VG.vg_vector_sectores_del_servidor[i] = new VG.clase_vg_sectores_del_servidor(ID_Sector, sector);
                                                            }
                                                            // The consultation timestamp is updated only when
                                                            // the identity matched and the whole list was read.
                                                            VG.vg_fecha_ultima_consulta_a_servidor_de_sectores = Comun.Fecha_Hora(true);  // La ultima consulta al servidor para traer información de los sectores fue hecha en esta fecha
                                                            FDatos.entregada_a_servidor = true;
                                                        }
                                                    }
                                                    break;
                                                default: // Error, no debo de ejecutar nada más
                                                    break;
                                            }
                                        }
                                    }
                                }
                                break;
                            // Request type 15 uses command code 2106. After the header come the
                            // pending payment ids and then the full records of new payments, each
                            // list prefixed with its size.
                            case 15:
                                // Obtener el estado actual de la cuenta y saldo
                                stream.clear();
                                Gestion_de_Stream.Escribir_Short(stream, (short) 2106);
                                Gestion_de_Stream.Escribir_Integer(stream, 1);
                                Gestion_de_Stream.Escribir_Integer(stream, 3);
                                Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.numero_de_movil.numero_nacional);
                                Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.numero_de_movil.numero_completo);
                                Gestion_de_Stream.Escribir_Integer(stream, VG.vg_datos_cliente.id_cliente);

                                // Escribir los IDs de los pagos pendientes de confirmación
                                Gestion_de_Stream.Escribir_Integer(stream, FDatos.vector_pagos_pendientes_confirmacion.size());
                                for (Tipos.clase_pagos pagos_pendientes_confirmacion : FDatos.vector_pagos_pendientes_confirmacion)
                                    Gestion_de_Stream.Escribir_Integer(stream, pagos_pendientes_confirmacion.id_pago);

                                // Escribir los datos de los nuevos pagos
                                Gestion_de_Stream.Escribir_Integer(stream, FDatos.vector_nuevos_pagos.size());
                                for (Tipos.clase_pagos nuevos_pagos : FDatos.vector_nuevos_pagos) {
                                    Gestion_de_Stream.Escribir_Integer(stream, nuevos_pagos.id_pago);
                                    // Fechas enviadas en segundos
                                    Gestion_de_Stream.Escribir_Long(stream, nuevos_pagos.fecha_hora_pago_cliente_UTC / 1000);
                                    Gestion_de_Stream.Escribir_Long(stream, nuevos_pagos.fecha_hora_pago_cliente_LOCAL / 1000);
                                    // If the photo cannot be written, an empty string and a zero
                                    // long are written instead, so one unreadable file does not
                                    // abort the whole request.
                                    try {
                                        Gestion_de_Stream.Escribir_Fichero(stream, nuevos_pagos.foto);
                                    }
                                    catch (Exception ex) {
                                        Gestion_de_Stream.Escribir_String(stream, "");
                                        Gestion_de_Stream.Escribir_Long(stream, 0);
                                    }
                                }

                                // Enviar peticion
                                if (Enviar(stream, stream_al_que_escribir)) {
                                    if (!salir_del_hilo) {
                                        if (Recibir(stream, stream_del_que_leer)) { // La orden recibida es:
                                            orden_recibida = Gestion_de_Stream.Leer_Short(stream);
                                            // Only reply code 1217 is handled; any other code
                                            // leaves entregada_a_servidor false.
                                            if (orden_recibida == 1217) { // Recibo información del estado actual de la cuenta
                                                cantidad = Gestion_de_Stream.Leer_Int(stream);
                                                if (cantidad == 1) {
                                                    numero_nacional = Gestion_de_Stream.Leer_String(stream);
                                                    numero_completo = Gestion_de_Stream.Leer_String(stream);
                                                    id_cliente = Gestion_de_Stream.Leer_Int(stream);
                                                    if (numero_nacional.equals(VG.vg_datos_movil.numero_de_movil.numero_nacional) &&
                                                            numero_completo.equals(VG.vg_datos_movil.numero_de_movil.numero_completo) &&
                                                            id_cliente == VG.vg_datos_cliente.id_cliente) {
                                                        // Leer informacion de la fecha fin servicio (llega en segundos)
                                                        FDatos.fecha_fin_servicio_moviles = Gestion_de_Stream.Leer_Long(stream) * 1000;

                                                        // Leer informacion del estado de cada pago
                                                        for (int i = 0; i < FDatos.vector_pagos_pendientes_confirmacion.size(); i++) {
                                                            Tipos.clase_pagos pago = FDatos.vector_pagos_pendientes_confirmacion.get(i);
                                                            pago.estado = Gestion_de_Stream.Leer_Int(stream);
                                                            pago.importe = Gestion_de_Stream.Leer_Int(stream);
                                                            pago.segundos_ampliados = Gestion_de_Stream.Leer_Int(stream);

                                                            if (pago.estado != 0) { // Hubo una actualización
                                                                FDatos.vector_pagos_pendientes_confirmacion.set(i, pago);
                                                            }
                                                        }

                                                        // Set after every pending payment has been updated
                                                        // from the reply.
                                                        FDatos.entregada_a_servidor = true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                            // Request type 16 uses command code 2107 and carries only the header.
                            // It is one of the types allowed without device identity by the check
                            // at the top of run.
                            case 16:
                                // Obtener el método de pago y los costos de minuto
                                stream.clear();
                                Gestion_de_Stream.Escribir_Short(stream, (short) 2107);
                                Gestion_de_Stream.Escribir_Integer(stream, 1);
                                Gestion_de_Stream.Escribir_Integer(stream, 3);
                                Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.numero_de_movil.numero_nacional);
                                Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.numero_de_movil.numero_completo);
                                Gestion_de_Stream.Escribir_Integer(stream, VG.vg_datos_cliente.id_cliente);

                                // Enviar peticion
                                if (Enviar(stream, stream_al_que_escribir)) {
                                    if (!salir_del_hilo) {
                                        if (Recibir(stream, stream_del_que_leer)) { // La orden recibida es:
                                            orden_recibida = Gestion_de_Stream.Leer_Short(stream);
                                            // Only reply code 1218 is handled.
                                            if (orden_recibida == 1218) { // Recibo información de la forma de pago y tarifa
                                                cantidad = Gestion_de_Stream.Leer_Int(stream);
                                                if (cantidad == 1) {
                                                    numero_nacional = Gestion_de_Stream.Leer_String(stream);
                                                    numero_completo = Gestion_de_Stream.Leer_String(stream);
                                                    id_cliente = Gestion_de_Stream.Leer_Int(stream);
                                                    if (numero_nacional.equals(VG.vg_datos_movil.numero_de_movil.numero_nacional) &&
                                                            numero_completo.equals(VG.vg_datos_movil.numero_de_movil.numero_completo) &&
                                                            id_cliente == VG.vg_datos_cliente.id_cliente) {
                                                        // Leer informacion de la forma de pago
                                                        String forma_de_pago = Gestion_de_Stream.Leer_String(stream);
                                                        String tarifas = Gestion_de_Stream.Leer_String(stream);
                                                        // Both strings must contain non-whitespace
                                                        // characters. Otherwise the previous global values
                                                        // and consultation date stay in place and the
                                                        // request counts as not delivered.
                                                        if (!forma_de_pago.trim().isEmpty() && !tarifas.trim().isEmpty()) { // Llego información correcta
                                                            VG.vg_datos_enviar_alerta.forma_de_pago = forma_de_pago;
                                                            VG.vg_datos_enviar_alerta.tarifas = tarifas;
                                                            VG.vg_fecha_ultima_consulta_a_servidor_de_forma_de_pago_y_tarifas = Comun.Fecha_Hora(true);  // La ultima consulta al servidor para traer información de la forma de pago y tarifa fue hecha en esta fecha
                                                            FDatos.entregada_a_servidor = true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                        }

                        // Closes the streams only on the normal path; if an exception is thrown
                        // inside this block, only the socket close below runs.
                        stream_al_que_escribir.close();
                        stream_del_que_leer.close();
                    } catch (Exception e) { // No se logro escribir la petición al servidor
                        e.printStackTrace();
                    }
                }
                // Runs on both the success and the stop path. An IOException from this call or
                // from the socket setup above is caught and logged by the outer handler.
                socket.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
