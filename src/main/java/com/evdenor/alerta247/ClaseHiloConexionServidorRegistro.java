/*
 * Runs one request against the mobile-registration server on its own thread: registering a number,
 * unregistering it, or reporting which of the device's contacts have the app installed. run first
 * waits for Internet, then tries the configured server addresses in turn until a socket connects.
 * It builds the request in a little-endian buffer, sends it through Enviar and reads the reply
 * through Recibir. Results go into the output object the caller passed to the constructor, which
 * the constructor resets first. Interrumpir_y_Salir sets a volatile flag that the waiting and
 * connecting loops check, and interrupts the thread.
 */
package com.evdenor.alerta247;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 *
 * Hilo para comunicarse con el servidor de registros de moviles
 *
 */
public class ClaseHiloConexionServidorRegistro extends Thread {

    /**
     * Request kinds matched against FDatosEntrada.tipo_de_solicitud in run; any other value sends
     * nothing and just closes the socket.
     */
    static final short _TIPO_DE_SOLICITUD__REGISTRAR_NUMERO                             = 1;
    static final short _TIPO_DE_SOLICITUD__DESREGISTRAR_NUMERO                          = 2;
    static final short _TIPO_DE_SOLICITUD__CONFIRMAR_NUMEROS_CON_APP_INSTALADA          = 10;

    /**
     * Held weakly so the thread does not keep the Android context alive; once it is cleared,
     * Esperar_a_Conexion_de_Internet sets salir_del_hilo and the thread winds down without
     * connecting.
     */
    private final WeakReference<Context> referencia_a_contexto;

    /**
     * Request data read by run: tipo_de_solicitud chooses the request, and registration also sends
     * the number, country and city taken from here.
     */
    private final Tipos.clase_datos_de_entrada_registro_movil FDatosEntrada;

    /**
     * The caller keeps this same object and reads the results from it; run fills in only the
     * fields belonging to the reply it receives, so fields of other replies keep whatever they
     * already held.
     */
    private final Tipos.clase_datos_de_salida_registro_movil  FDatosSalida;

    /**
     * Volatile so that a true written by Interrumpir_y_Salir from another thread is seen by the
     * loops running in this thread.
     */
    private volatile boolean salir_del_hilo;

    /**
     * Constructor
     *
     * @param contexto: contexto de Android, necesario para poder solicitar señal de conexion a Internet
     * @param datos_entrada: datos necesarios para el registro o para el desregistro
     * @param datos_salida: datos entregados despues del registro o del desregistro
     */
    ClaseHiloConexionServidorRegistro(Context contexto, Tipos.clase_datos_de_entrada_registro_movil datos_entrada, Tipos.clase_datos_de_salida_registro_movil datos_salida) {

        referencia_a_contexto = new WeakReference<>(contexto);
        FDatosEntrada = datos_entrada;
        FDatosSalida  = datos_salida;

        // Reset on construction so a result left in a reused output object is not taken for this
        // request's; entregada_a_servidor becomes true only after a fully valid contact
        // confirmation.
        FDatosSalida.ha_conectado = false;
        FDatosSalida.entregada_a_servidor = false;

        salir_del_hilo = false;

    }

    /**
     * Interrumpir hilo por otros hilos
     */
    void Interrumpir_y_Salir() {

        // The flag ends the Internet wait loop and is checked before each connect attempt;
        // interrupt() cuts short any sleep in progress, so the flag is noticed without waiting out
        // the pause.
        salir_del_hilo = true;
        this.interrupt();

    }

    /**
     * Enviar, cifrado, un paquete por el stream de salida
     *
     * @param stream: stream de salida con los bytes a cifrar y enviar
     * @param stream_al_que_escribir: stream por el que enviar los bytes
     * @return: true si se pudo procesar todo el paquete y enviarlo
     */
    private boolean Enviar(ByteBuffer stream, DataOutputStream stream_al_que_escribir) {

        // Frames the packet as a length prefix followed by the bytes. writeInt is big-endian by
        // DataOutputStream's contract, whatever the buffer's own order, and the count is the
        // buffer position, that is, the bytes written so far. Any exception, including one from
        // Cifrar, is reported as false.
        try {

            // Called before the position is read, so the length and bytes sent are those in the
            // buffer after Cifrar returns.
            Cifrado.Cifrar(stream, 0);

            stream_al_que_escribir.writeInt(stream.position());
            // arrayOffset is added because a ByteBuffer's content may start past index 0 of its
            // backing array; for the buffer made by allocate in run it is 0.
            stream_al_que_escribir.write(stream.array(), stream.arrayOffset(), stream.position());
            // Flushes so the whole packet leaves before run blocks in Recibir waiting for the
            // reply.
            stream_al_que_escribir.flush();


        } catch (Exception e) {

            return false;
        }


        return true;

    }

    /**
     * Recibir, descifrar, un paquete por el stream de entrada
     *
     * @param stream_de_salida: stream de salida con los bytes recibidos, descifrados
     * @param stream_del_que_leer: stream por el que recibir los bytes
     * @return: true si se ha recibido correctamente el paquete
     */
    private boolean Recibir(ByteBuffer stream_de_salida, DataInputStream stream_del_que_leer) {


        // Reading and decryption are left entirely to Cifrado.Descifrar; run passes the same
        // buffer that held the request, so the reply reuses it.
        return Cifrado.Descifrar(stream_del_que_leer, stream_de_salida);

    }

    /**
     * Esperar a que se detecte presencia de conexion a Internet en el movil
     *
     * @param tiempo_de_espera_cuando_haya_conexion: tiempo en milisegundos que debe esperar para hacer una comprobacion (muy reducido, comprobamos una vez)
     */
    private void Esperar_a_Conexion_de_Internet(final long tiempo_de_espera_cuando_haya_conexion) {

        // Poll interval while offline: connectivity is rechecked every 5000 ms until the device
        // reports a connection.
        long tiempo_de_espera = 5000;

        boolean salir = false;
        while (!salir_del_hilo && !salir) {

            Context contexto = referencia_a_contexto.get();

            if (contexto != null) {

                // Once connected, the next sleep uses the caller's time and the loop then ends, so
                // the method returns one pause after connectivity is seen; run passes 0 before the
                // first connect and 3000 after each failed one.
                if (Comun.Esta_Conectado_a_Internet(contexto)) {

                    tiempo_de_espera = tiempo_de_espera_cuando_haya_conexion;
                    salir = true;

                }

                try {

                    // An interrupt only ends the sleep early; the loop condition then re-reads
                    // salir_del_hilo, so Interrumpir_y_Salir stops the wait at once.
                    this.sleep(tiempo_de_espera);

                } catch(InterruptedException e) {

                }

            } else {

                // Without a context connectivity cannot be checked, so the thread is flagged to
                // exit; run then breaks out before connecting.
                salir_del_hilo = true;

            }

        }

    }

    /**
     * Metodo con el algoritmo del hilo, se conecta al servidor y procesa la solicitud, salvo que se active la salida del hilo
     */
    @Override
    public void run() {

        // One 64 KiB buffer serves both the request and the reply; little-endian is the order
        // ByteBuffer's own multi-byte put and get methods use on it.
        ByteBuffer stream = ByteBuffer.allocate(65536);
        stream.order(ByteOrder.LITTLE_ENDIAN);

        // Blocks until Internet is seen, the context is lost or Interrumpir_y_Salir is called.
        Esperar_a_Conexion_de_Internet(0);

        try {

            boolean continuar = false;
            InetSocketAddress servidor;
            // Index into the server address list; every run starts at the first entry.
            byte numero_direccion = 0;

            Socket socket = new Socket();

            // Keeps trying addresses until one connects; only salir_del_hilo ends the loop without
            // a connection, so while no server is reachable the thread keeps cycling.
            while (!continuar) {

                if (salir_del_hilo) {
                    break;
                }

                servidor = new InetSocketAddress(Constantes._DIRECCIONES_IP_SERVIDOR[numero_direccion], Constantes._PUERTO_SERVIDOR_REGISTRO_MOVIL);

                try {

                    // A connect taking longer than _TIEMPO_ESPERA_CONEXION ms throws
                    // SocketTimeoutException, which is an IOException, so it counts as a failed
                    // address.
                    socket.connect(servidor, Constantes._TIEMPO_ESPERA_CONEXION);
                    // Set after connecting so each later read of the reply blocks at most
                    // _TIEMPO_ESPERA_RECIBIR_MENSAJE ms; a timeout surfaces as an exception caught
                    // below and leaves the output as it was.
                    socket.setSoTimeout(Constantes._TIEMPO_ESPERA_RECIBIR_MENSAJE);

                    continuar = true;

                } catch (IOException e) {

                    // Moves to the next address and wraps to 0 after the last: with an array
                    // length of 3 the sequence is 0, 1, 2, 0 and so on.
                    numero_direccion++;

                    numero_direccion = (byte) (numero_direccion % VG.clase_vg.vg_direcciones_IP_servidores_a_usar.length);

                    // A fresh Socket is created for the next attempt instead of calling connect
                    // again on the one that failed.
                    socket = new Socket();

                    // Pauses 3 seconds once Internet is present, or longer while offline, before
                    // the next address, and lets an exit request end the loop.
                    Esperar_a_Conexion_de_Internet(3000);

                }

            }

            // Reached through the break on an exit request; the unconnected socket is closed and
            // no request is sent.
            if (salir_del_hilo) {
                socket.close();
                return;
            }

            try {

                DataOutputStream stream_al_que_escribir = new DataOutputStream(socket.getOutputStream());
                DataInputStream stream_del_que_leer = new DataInputStream(socket.getInputStream());

                // Each case clears the buffer, writes one request, sends it and parses one reply;
                // a failed send or receive breaks out of the case before parsing, so the output
                // object keeps its earlier values.
                switch (FDatosEntrada.tipo_de_solicitud) {

                    case _TIPO_DE_SOLICITUD__REGISTRAR_NUMERO: {

                        ((Buffer) stream).clear();

                        // Field order of the registration request: message code, two fixed
                        // integers, national and full number, country, city, another fixed
                        // integer, the device fields from VG.vg_datos_movil and a fixed text. The
                        // server parses in this order, so fields cannot be reordered on one side
                        // only. The clear above is called through Buffer so the call still
                        // resolves on runtimes where ByteBuffer.clear does not return ByteBuffer.
                        Gestion_de_Stream.Escribir_Short(stream, Constantes._MENSAJE_DE_CLIENTE_MOVIL_A_SERVIDOR_REGISTRO_MOVILES__REGISTRO_DE_MOVIL);
                        Gestion_de_Stream.Escribir_Integer(stream, 1);
                        Gestion_de_Stream.Escribir_Integer(stream, 3);
                        Gestion_de_Stream.Escribir_String(stream, FDatosEntrada.numero_movil_a_registrar.numero_nacional);
                        Gestion_de_Stream.Escribir_String(stream, FDatosEntrada.numero_movil_a_registrar.numero_completo);
                        Gestion_de_Stream.Escribir_String(stream, FDatosEntrada.pais);
                        Gestion_de_Stream.Escribir_String(stream, FDatosEntrada.ciudad);
                        Gestion_de_Stream.Escribir_Integer(stream, 1);
                        Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.IMEI);
                        Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.modelo_de_movil);
                        Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.sistema_operativo);
                        Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.MAC_red);
                        Gestion_de_Stream.Escribir_String(stream, "Desconocida");

                        if (!Enviar(stream, stream_al_que_escribir)) {
                            break;
                        }

                        if (!Recibir(stream, stream_del_que_leer)) {
                            break;
                        }

                        short codigo_mensaje_servidor;

                        // The first short of each reply names its kind; a code matching no case
                        // leaves the output untouched.
                        codigo_mensaje_servidor = Gestion_de_Stream.Leer_Short(stream);

                        switch(codigo_mensaje_servidor) {

                            case Constantes._MENSAJE_DE_SERVIDOR_REGISTRO_MOVILES_A_CLIENTE_MOVIL__MOVIL_NO_REGISTRADO: {

                                // Each reply carries a layout version; this reply is parsed only
                                // at version 1, and any other version leaves the output unchanged.
                                int version_conexion = Gestion_de_Stream.Leer_Int(stream);

                                if (version_conexion == 1) {

                                    FDatosSalida.numero_movil.numero_nacional = Gestion_de_Stream.Leer_String(stream);
                                    FDatosSalida.numero_movil.numero_completo = Gestion_de_Stream.Leer_String(stream);
                                    // Here registrado takes whatever status integer the server
                                    // sends, while the registered reply sets a constant.
                                    FDatosSalida.registrado                   = Gestion_de_Stream.Leer_Int(stream);

                                }

                            }
                            break;

                            case Constantes._MENSAJE_DE_SERVIDOR_REGISTRO_MOVILES_A_CLIENTE_MOVIL__MOVIL_REGISTRADO: {

                                int version_conexion = Gestion_de_Stream.Leer_Int(stream);

                                // The registered reply is parsed only at layout version 2.
                                if (version_conexion == 2) {

                                    FDatosSalida.numero_movil.numero_nacional   = Gestion_de_Stream.Leer_String(stream);
                                    FDatosSalida.numero_movil.numero_completo   = Gestion_de_Stream.Leer_String(stream);
                                    FDatosSalida.id_cliente_alerta              = Gestion_de_Stream.Leer_Int(stream);

                                    // Decides what follows: a first registration carries no client
                                    // data, while either re-registration carries permissions and
                                    // client data; any other value stops parsing with registrado
                                    // unchanged.
                                    short tipo_de_registro = Gestion_de_Stream.Leer_Short(stream);

                                    switch (tipo_de_registro) {

                                        //Registro en Usuario Temporal (sin datos)
                                        case Constantes._TIPO_REGISTRO__PRIMER_REGISTRO: {

                                            // The server sent no client data, so country and city
                                            // are copied from the request that was sent.
                                            FDatosSalida.datos_cliente.ciudad   = FDatosEntrada.ciudad;
                                            FDatosSalida.datos_cliente.pais     = FDatosEntrada.pais;

                                            FDatosSalida.registrado                   = Constantes._REGISTRO_MOVIL__REGISTRADO;

                                        }
                                        break;

                                        //Registro con datos: clientes de alerta y permisos
                                        case Constantes._TIPO_REGISTRO__REREGISTRO_SIN_CAMBIO_DE_MOVIL:
                                        case Constantes._TIPO_REGISTRO__REREGISTRO_CON_CAMBIO_DE_MOVIL: {

                                            //Permisos
                                            short numero_permisos = Gestion_de_Stream.Leer_Short(stream);

                                            // Reads numero_permisos records, each an int id, a
                                            // string, a short status and two strings; a count of 0
                                            // or less reads none. Records are appended to the
                                            // existing list, which is not cleared here, so entries
                                            // already in it remain.
                                            for (short indice = 0; indice < numero_permisos; indice++) {

                                                Tipos.clase_permisos permiso_a_cliente = new Tipos.clase_permisos();

                                                permiso_a_cliente.id_cliente            = Gestion_de_Stream.Leer_Int(stream);
                                                permiso_a_cliente.numero_nacional       = Gestion_de_Stream.Leer_String(stream);
                                                permiso_a_cliente.estado                = Gestion_de_Stream.Leer_Short(stream);
                                                permiso_a_cliente.nombre                = Gestion_de_Stream.Leer_String(stream);
                                                permiso_a_cliente.direccion             = Gestion_de_Stream.Leer_String(stream);

                                                FDatosSalida.permiso_a_cliente.add(permiso_a_cliente);

                                            }

                                            //Datos de Alerta
                                            FDatosSalida.datos_cliente.documento_identificacion = Gestion_de_Stream.Leer_String(stream);
                                            FDatosSalida.datos_cliente.nombre                   = Gestion_de_Stream.Leer_String(stream);
                                            FDatosSalida.datos_cliente.direccion                = Gestion_de_Stream.Leer_String(stream);
                                            FDatosSalida.datos_cliente.ciudad                   = Gestion_de_Stream.Leer_String(stream);
                                            FDatosSalida.datos_cliente.departamento             = Gestion_de_Stream.Leer_String(stream);
                                            FDatosSalida.datos_cliente.pais                     = Gestion_de_Stream.Leer_String(stream);
                                            FDatosSalida.datos_cliente.email                    = Gestion_de_Stream.Leer_String(stream);
                                            FDatosSalida.datos_cliente.sector                   = Gestion_de_Stream.Leer_String(stream);
                                            // The server sends seconds; multiplying by 1000 gives
                                            // milliseconds, so 86400 becomes 86400000, and
                                            // Math.max turns any negative result into 0.
                                            FDatosSalida.fecha_fin_servicio_moviles             = Math.max(0L, Gestion_de_Stream.Leer_Long(stream) * 1000L);
                                            FDatosSalida.id_alerta_maximo_enviado               = Gestion_de_Stream.Leer_Int(stream);
                                            FDatosSalida.id_pago_maximo_enviado                 = Gestion_de_Stream.Leer_Int(stream);

                                            // Set only after every field above was read; an
                                            // exception partway leaves registrado unchanged while
                                            // the earlier fields are already filled.
                                            FDatosSalida.registrado                              = Constantes._REGISTRO_MOVIL__REGISTRADO;

                                        }
                                        break;

                                    }

                                }

                            }
                            break;

                        }

                    }
                    break;

                    case _TIPO_DE_SOLICITUD__DESREGISTRAR_NUMERO: {

                        ((Buffer) stream).clear();

                        // The unregister request takes the number, client id, country and city
                        // stored in VG instead of FDatosEntrada, followed by the same device
                        // fields as registration.
                        Gestion_de_Stream.Escribir_Short(stream, Constantes._MENSAJE_DE_CLIENTE_MOVIL_A_SERVIDOR_REGISTRO_MOVILES__DESREGISTRO_DE_MOVIL);
                        Gestion_de_Stream.Escribir_Integer(stream, 1);
                        Gestion_de_Stream.Escribir_Integer(stream, 3);
                        Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.numero_de_movil.numero_nacional);
                        Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.numero_de_movil.numero_completo);
                        Gestion_de_Stream.Escribir_Integer(stream, VG.vg_datos_cliente.id_cliente);
                        Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_cliente.pais);
                        Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_cliente.ciudad_con_servicio_profesional);
                        Gestion_de_Stream.Escribir_Integer(stream, 1);
                        Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.IMEI);
                        Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.modelo_de_movil);
                        Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.sistema_operativo);
                        Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.MAC_red);
                        Gestion_de_Stream.Escribir_String(stream, "Desconocida");

                        if (!Enviar(stream, stream_al_que_escribir)) {
                            break;
                        }

                        if (!Recibir(stream, stream_del_que_leer)) {
                            break;
                        }

                        short codigo_mensaje_servidor;

                        codigo_mensaje_servidor = Gestion_de_Stream.Leer_Short(stream);

                        switch(codigo_mensaje_servidor) {

                            case Constantes._MENSAJE_DE_SERVIDOR_REGISTRO_MOVILES_A_CLIENTE_MOVIL__MOVIL_NO_DESREGISTRADO: {

                                int version_conexion = Gestion_de_Stream.Leer_Int(stream);

                                if (version_conexion == 1) {

                                    FDatosSalida.numero_movil.numero_nacional = Gestion_de_Stream.Leer_String(stream);
                                    FDatosSalida.numero_movil.numero_completo = Gestion_de_Stream.Leer_String(stream);
                                    // Both unregister replies set registrado to the literal 1;
                                    // only the unregistered reply also reads the alert client id.
                                    FDatosSalida.registrado                   = 1;

                                }

                            }
                            break;

                            case Constantes._MENSAJE_DE_SERVIDOR_REGISTRO_MOVILES_A_CLIENTE_MOVIL__MOVIL_DESREGISTRADO: {

                                int version_conexion = Gestion_de_Stream.Leer_Int(stream);

                                if (version_conexion == 1) {

                                    FDatosSalida.numero_movil.numero_nacional = Gestion_de_Stream.Leer_String(stream);
                                    FDatosSalida.numero_movil.numero_completo = Gestion_de_Stream.Leer_String(stream);
                                    FDatosSalida.id_cliente_alerta            = Gestion_de_Stream.Leer_Int(stream);
                                    FDatosSalida.registrado                   = 1;

                                }

                            }
                            break;

                        }

                    }
                    break;

                    case _TIPO_DE_SOLICITUD__CONFIRMAR_NUMEROS_CON_APP_INSTALADA: {

                        ((Buffer) stream).clear();

                        // Confirmation request: the device's own number and client id, then a
                        // count and each contact's cleaned number in list order, so the reply's
                        // blocks map back to contacts by position.
                        Gestion_de_Stream.Escribir_Short(stream, Constantes._MENSAJE_DE_CLIENTE_MOVIL_A_SERVIDOR_REGISTRO_MOVILES__CONFIRMAR_NUMEROS_CON_APP_INSTALADA);
                        Gestion_de_Stream.Escribir_Integer(stream, 1);
                        Gestion_de_Stream.Escribir_Integer(stream, 3);
                        Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.numero_de_movil.numero_nacional);
                        Gestion_de_Stream.Escribir_String(stream, VG.vg_datos_movil.numero_de_movil.numero_completo);
                        Gestion_de_Stream.Escribir_Integer(stream, VG.vg_datos_cliente.id_cliente);

                        // Also serves as the count of contacts still unaccounted for while the
                        // reply is decoded below.
                        int cantidad = VG.vg_contactos.listado.size();
                        Gestion_de_Stream.Escribir_Integer(stream, cantidad);

                        for (VG.clase_contactos contacto: VG.vg_contactos.listado) {

                            Gestion_de_Stream.Escribir_String(stream, contacto.numero_de_movil_limpio);

                        }

                        if (!Enviar(stream, stream_al_que_escribir)) {
                            break;
                        }

                        if (!Recibir(stream, stream_del_que_leer)) {
                            break;
                        }

                        short codigo_mensaje_servidor;

                        codigo_mensaje_servidor = Gestion_de_Stream.Leer_Short(stream);

                        switch(codigo_mensaje_servidor) {

                            case Constantes._MENSAJE_DE_SERVIDOR_REGISTRO_MOVILES_A_CLIENTE_MOVIL__CONFIRMACION_DE_NUMEROS_CON_APP_INSTALADA:
                            // The normal and the erroneous-data confirmation codes are decoded
                            // identically.
                            case Constantes._MENSAJE_DE_SERVIDOR_REGISTRO_MOVILES_A_CLIENTE_MOVIL__CONFIRMACION_DE_NUMEROS_CON_APP_INSTALADA_DATOS_ERRONEOS: {

                                int version_conexion = Gestion_de_Stream.Leer_Int(stream);

                                if (version_conexion == 1) {

                                    FDatosSalida.numero_movil.numero_nacional = Gestion_de_Stream.Leer_String(stream);
                                    FDatosSalida.numero_movil.numero_completo = Gestion_de_Stream.Leer_String(stream);
                                    FDatosSalida.id_cliente_alerta            = Gestion_de_Stream.Leer_Int(stream);

                                    //El servidor envia bloques alternos de contactos con y sin la aplicacion instalada
                                    boolean tiene_app_instalada = true;
                                    // Position in VG.vg_contactos.listado of the next contact to
                                    // mark.
                                    int indice_contacto_actual = 0;
                                    boolean respuesta_valida = true;

                                    // The reply is run-length coded: each short is how many
                                    // consecutive contacts share the current state, starting with
                                    // installed and flipping after each block. With 5 contacts and
                                    // blocks 2, 0, 3, contacts 0 and 1 are installed, none are
                                    // marked not installed, and contacts 2 to 4 are installed,
                                    // leaving cantidad at 0.
                                    while (cantidad > 0) {

                                        short numeros = Gestion_de_Stream.Leer_Short(stream);

                                        // A negative block, or one larger than the contacts still
                                        // unaccounted for, marks the reply invalid and stops
                                        // decoding; contacts already marked keep their new value.
                                        if ((numeros < 0) || (numeros > cantidad)) {
                                            respuesta_valida = false;
                                            break;
                                        }

                                        cantidad -= numeros;

                                        // Also bounded by the list's current size, so a list now
                                        // shorter than the count sent cannot cause an out-of-range
                                        // get.
                                        while ((numeros > 0) && (indice_contacto_actual < VG.vg_contactos.listado.size())) {

                                            VG.vg_contactos.listado.get(indice_contacto_actual++).tiene_app_instalada = tiene_app_instalada;
                                            numeros--;

                                        }

                                        tiene_app_instalada = !tiene_app_instalada;

                                    }

                                    // Delivery counts as done only when the blocks covered every
                                    // contact with no invalid size; with no contacts the loop is
                                    // skipped and this still holds.
                                    if (respuesta_valida) {
                                        FDatosSalida.entregada_a_servidor = true;
                                    }

                                }

                            }
                            break;

                        }

                    }
                    break;

                }

                // Any exception inside this block, a read timeout included, is swallowed by the
                // catch below, so socket.close still runs.
                stream_al_que_escribir.close();
                stream_del_que_leer.close();

            } catch (Exception e) {

            }

            // Reached on every path that connected without an exit request; an exception here or
            // earlier in the outer block ends the thread silently.
            socket.close();

        } catch (Exception e) {

        }

    }

}
