// ServidorSustituto: a replacement of the app's own backend (its four servers: updates 33000,
// registration 33100, alerts 33200 and the persistent phone connection 33300-33309) for running
// and testing the app on this machine, written from the client's code alone. It listens on
// 127.0.0.1 only, frames and encodes every message with the app's own Cifrado and
// Gestion_de_Stream, and keeps real state (Estado_Servidor_Sustituto) in a file.
//
// It is a billing stand-in that answers unpaid: payments and their photos are stored as received
// and never applied, a first registration has no service end date, and a real alert from a client
// without a current end date is answered 3206 ("received, not paid") and not relayed. Test alerts
// are relayed.
//
// Start: javac -d target/stubs src/main/java/com/evdenor/alerta247/{Cifrado,Gestion_de_Stream,Constantes}.java stubs/*.java
//        java -cp target/stubs com.evdenor.alerta247.ServidorSustituto stubs
package com.evdenor.alerta247;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public final class ServidorSustituto
{
    static final String _DIRECCION_DE_ESCUCHA = "127.0.0.1";
    static final int _PUERTO_ACTUALIZACIONES = 33000;
    static final int _PUERTO_REGISTRO = 33100;
    static final int _PUERTO_ALERTAS = 33200;
    static final int _PUERTO_CONEXION_MOVILES = 33300;     // + last digit of the national number

    // The client's buffer sizes: no frame may be larger in either direction.
    static final int _TAMANO_STREAM_ACTUALIZACIONES = 10485760;
    static final int _TAMANO_STREAM_REGISTRO = 65536;
    static final int _TAMANO_STREAM_ALERTAS = 7 * 1024;
    static final int _TAMANO_STREAM_CONEXION_MOVILES = 7168;
    // Records are added to a pushed message only while it stays below this size.
    static final int _TAMANO_UTIL_MENSAJE_MOVIL = 6000;

    // The client drops the connection after 40 s without a message, so a 3411 goes out every 20 s.
    static final int _SEGUNDOS_ENTRE_COMPROBACIONES_DE_CONEXION = 20;
    static final int _SEGUNDOS_ESPERA_RESPUESTA = 40;
    static final int _SEGUNDOS_ENTRE_REINTENTOS_DE_AVISO = 30;
    static final int _SEGUNDOS_PARA_ALERTA_TARDE = 60;
    // A client clock further than this from the server's is wrong: the alert's life is then
    // counted from its arrival, and it is answered 3205 if comprobar_fecha_del_cliente is set.
    static final int _SEGUNDOS_DIFERENCIA_MAXIMA_DE_FECHA = 86400;

    final Estado_Servidor_Sustituto estado;
    final Datos_Referencia_Servidor_Sustituto datos_referencia;
    volatile boolean mostrar_registro = true;
    /**
     * Off by default: under Robolectric the app's System.currentTimeMillis() is the fake
     * SystemClock (it starts near 1970), so every alert would get 3205. A test may turn it on.
     */
    volatile boolean comprobar_fecha_del_cliente = false;
    /**
     * Client ids whose next 3411 is followed at once by a reset of their connection, as when the
     * link drops: the phone reads the 3411 but cannot write its 4311. A test adds to it.
     */
    final Set<Integer> cortar_tras_el_proximo_3411 = ConcurrentHashMap.newKeySet();

    private final List<ServerSocket> sockets_de_escucha = new ArrayList<>();
    private final Set<Socket> sockets_abiertos = ConcurrentHashMap.newKeySet();
    /** Open persistent sessions by client id; guarded by estado. */
    private final Map<Integer, Sesion_Movil> sesiones = new HashMap<>();
    private final CountDownLatch fin = new CountDownLatch(1);
    private volatile boolean detenido;
    /** Set (holding estado) when choosing a message changed the state without a reply to save it. */
    private boolean cambios_sin_guardar;

    private ServidorSustituto(Estado_Servidor_Sustituto estado, Datos_Referencia_Servidor_Sustituto datos_referencia)
    {
        this.estado = estado;
        this.datos_referencia = datos_referencia;
    }

    // ==========================================================================================
    // Start and stop
    // ==========================================================================================

    /**
     * Args: the data folder (default "stubs"). It reads datos_referencia.txt there and keeps its
     * state in the folder's estado/ subfolder.
     */
    public static void main(String[] args) throws Exception
    {
        File carpeta = new File(args.length > 0 ? args[0] : "stubs");
        ServidorSustituto servidor = Arrancar(new File(carpeta, "estado"), new File(carpeta, "datos_referencia.txt"));
        Runtime.getRuntime().addShutdownHook(new Thread(servidor::Detener));
        servidor.fin.await();
    }

    /**
     * Starts the four servers on 127.0.0.1 with the state kept in carpeta_de_estado
     * (estado_servidor.txt and fotos_de_pagos/; both created when missing) and the given reference
     * data file. Usable in-process by tests; stop it with Detener.
     */
    static ServidorSustituto Arrancar(File carpeta_de_estado, File datos_referencia) throws IOException
    {
        ServidorSustituto servidor = new ServidorSustituto(Estado_Servidor_Sustituto.Cargar(carpeta_de_estado),
                                                           Datos_Referencia_Servidor_Sustituto.Cargar(datos_referencia));
        List<Integer> puertos = new ArrayList<>(List.of(_PUERTO_ACTUALIZACIONES, _PUERTO_REGISTRO, _PUERTO_ALERTAS));
        for (int digito = 0; digito <= 9; digito++) puertos.add(_PUERTO_CONEXION_MOVILES + digito);
        try
        {
            for (int puerto : puertos)
            {
                ServerSocket socket_de_escucha = new ServerSocket();
                socket_de_escucha.setReuseAddress(true);
                servidor.sockets_de_escucha.add(socket_de_escucha);
                socket_de_escucha.bind(new InetSocketAddress(_DIRECCION_DE_ESCUCHA, puerto), 50);
            }
        }
        catch (IOException e)
        {
            servidor.Detener();
            throw e;
        }
        for (ServerSocket socket_de_escucha : servidor.sockets_de_escucha)
        {
            Thread hilo = new Thread(() -> servidor.Aceptar(socket_de_escucha), "ServidorSustituto-" + socket_de_escucha.getLocalPort());
            hilo.setDaemon(true);
            hilo.start();
        }
        servidor.Registrar("escuchando en " + _DIRECCION_DE_ESCUCHA + ": 33000, 33100, 33200, 33300-33309; estado en " + servidor.estado.fichero_de_estado);
        return servidor;
    }

    /** Stops listening, ends every session (with -32768 when it is idle) and saves the state. */
    void Detener()
    {
        if (detenido) return;
        detenido = true;
        for (ServerSocket socket_de_escucha : sockets_de_escucha)
            try { socket_de_escucha.close(); } catch (IOException ignored) {}
        synchronized (estado)
        {
            estado.notifyAll();
        }
        for (int espera = 0; espera < 40; espera++)
        {
            synchronized (estado)
            {
                if (sesiones.isEmpty()) break;
            }
            try { Thread.sleep(50); } catch (InterruptedException e) { break; }
        }
        for (Socket socket : sockets_abiertos)
            try { socket.close(); } catch (IOException ignored) {}
        synchronized (estado)
        {
            estado.Guardar();
        }
        Registrar("detenido");
        fin.countDown();
    }

    /** The state, for tests in the same JVM. */
    Estado_Servidor_Sustituto Estado()
    {
        return estado;
    }

    private void Aceptar(ServerSocket socket_de_escucha)
    {
        while (!detenido)
        {
            try
            {
                Socket socket = socket_de_escucha.accept();
                Thread hilo = new Thread(() -> Atender(socket_de_escucha.getLocalPort(), socket), "ServidorSustituto-conexion");
                hilo.setDaemon(true);
                hilo.start();
            }
            catch (IOException e)
            {
                if (!detenido) Registrar("error al aceptar en " + socket_de_escucha.getLocalPort() + ": " + e);
            }
        }
    }

    private void Atender(int puerto, Socket socket)
    {
        sockets_abiertos.add(socket);
        try (socket)
        {
            socket.setSoTimeout(_SEGUNDOS_ESPERA_RESPUESTA * 1000);
            DataInputStream entrada = new DataInputStream(socket.getInputStream());
            DataOutputStream salida = new DataOutputStream(socket.getOutputStream());
            switch (puerto)
            {
                case _PUERTO_ACTUALIZACIONES: Atender_Actualizaciones(entrada, salida); break;
                case _PUERTO_REGISTRO:        Atender_Registro(entrada, salida); break;
                case _PUERTO_ALERTAS:         Atender_Alertas(entrada, salida); break;
                default:                      Atender_Conexion_Movil(puerto, socket, entrada, salida); break;
            }
        }
        catch (Exception e)
        {
            if (!detenido) Registrar("[" + puerto + "] conexión terminada: " + e);
        }
        finally
        {
            sockets_abiertos.remove(socket);
        }
    }

    // ==========================================================================================
    // Framing, as the client's Enviar/Recibir: a 4-byte big-endian length, then the payload
    // transformed by Cifrado; payload numbers are little-endian.
    // ==========================================================================================

    static ByteBuffer Nuevo_Stream(int capacidad)
    {
        ByteBuffer stream = ByteBuffer.allocate(capacidad);
        stream.order(ByteOrder.LITTLE_ENDIAN);
        return stream;
    }

    static boolean Enviar(ByteBuffer stream, DataOutputStream stream_al_que_escribir)
    {
        try
        {
            Cifrado.Cifrar(stream, 0);
            stream_al_que_escribir.writeInt(stream.position());
            stream_al_que_escribir.write(stream.array(), stream.arrayOffset(), stream.position());
            stream_al_que_escribir.flush();
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    static boolean Recibir(ByteBuffer stream_de_salida, DataInputStream stream_del_que_leer)
    {
        return Cifrado.Descifrar(stream_del_que_leer, stream_de_salida);
    }

    /** A reply's start: code, version, then the identity the request carried. */
    private static ByteBuffer Respuesta(int capacidad, short codigo, int version, String numero_nacional, String numero_completo, int id_cliente)
    {
        ByteBuffer stream = Nuevo_Stream(capacidad);
        Gestion_de_Stream.Escribir_Short(stream, codigo);
        Gestion_de_Stream.Escribir_Integer(stream, version);
        Gestion_de_Stream.Escribir_String(stream, numero_nacional);
        Gestion_de_Stream.Escribir_String(stream, numero_completo);
        Gestion_de_Stream.Escribir_Integer(stream, id_cliente);
        return stream;
    }

    /**
     * The server's clock, epoch seconds. Instant.now() and not System.currentTimeMillis(): inside
     * a Robolectric sandbox the latter is redirected to the fake SystemClock, and this server
     * keeps real time wherever it runs.
     */
    static long Ahora()
    {
        return Instant.now().getEpochSecond();
    }

    void Registrar(String texto)
    {
        if (mostrar_registro)
            System.out.println(LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")) + " ServidorSustituto " + texto);
    }

    // ==========================================================================================
    // 33000 updates: one request per connection (2101, 2104, 2105, 2106, 2107)
    // ==========================================================================================

    private void Atender_Actualizaciones(DataInputStream entrada, DataOutputStream salida) throws IOException
    {
        ByteBuffer stream = Nuevo_Stream(_TAMANO_STREAM_ACTUALIZACIONES);
        if (!Recibir(stream, entrada)) return;

        // Header of all five requests: code, 1, 3, national number, full number, client id.
        short codigo = Gestion_de_Stream.Leer_Short(stream);
        Gestion_de_Stream.Leer_Int(stream);
        Gestion_de_Stream.Leer_Int(stream);
        String nacional = Gestion_de_Stream.Leer_String(stream);
        String completo = Gestion_de_Stream.Leer_String(stream);
        int id_cliente = Gestion_de_Stream.Leer_Int(stream);
        ByteBuffer respuesta;

        switch (codigo)
        {
            case Constantes._MENSAJE_DE_CLIENTE_ALERTA_A_SERVIDOR_ACTUALIZACION_ALERTA__ACTUALIZACION:
            {
                String imei = Gestion_de_Stream.Leer_String(stream);
                String modelo = Gestion_de_Stream.Leer_String(stream);
                String sistema_operativo = Gestion_de_Stream.Leer_String(stream);
                String mac = Gestion_de_Stream.Leer_String(stream);
                Gestion_de_Stream.Leer_String(stream);                     // "Desconocida"
                String documento = Gestion_de_Stream.Leer_String(stream);
                String nombre = Gestion_de_Stream.Leer_String(stream);
                String direccion = Gestion_de_Stream.Leer_String(stream);
                String ciudad = Gestion_de_Stream.Leer_String(stream);
                String departamento = Gestion_de_Stream.Leer_String(stream);
                String pais = Gestion_de_Stream.Leer_String(stream);
                String email = Gestion_de_Stream.Leer_String(stream);
                String sector = Gestion_de_Stream.Leer_String(stream);
                // Then i32 1 (a phone) and three i32 99999 ("other location"), not used.
                boolean autorizado;
                synchronized (estado)
                {
                    Estado_Servidor_Sustituto.Cliente cliente = estado.Buscar_Cliente_Identificado(id_cliente, nacional);
                    autorizado = cliente != null;
                    if (autorizado)
                    {
                        cliente.imei = imei;
                        cliente.modelo = modelo;
                        cliente.sistema_operativo = sistema_operativo;
                        cliente.mac = mac;
                        cliente.documento_identificacion = documento;
                        cliente.nombre = nombre;
                        cliente.direccion = direccion;
                        cliente.ciudad = ciudad;
                        cliente.departamento = departamento;
                        cliente.pais_cliente = pais;
                        cliente.email = email;
                        cliente.sector = sector;
                        estado.Guardar();
                    }
                }
                if (autorizado)
                    respuesta = Respuesta(_TAMANO_STREAM_ACTUALIZACIONES, Constantes._MENSAJE_DE_SERVIDOR_ACTUALIZACION_ALERTA_A_CLIENTE_ALERTA_PC__AUTORIZACION, 1, nacional, completo, id_cliente);
                else
                {
                    respuesta = Nuevo_Stream(_TAMANO_STREAM_ACTUALIZACIONES);
                    Gestion_de_Stream.Escribir_Short(respuesta, Constantes._MENSAJE_DE_SERVIDOR_ACTUALIZACION_ALERTA_A_CLIENTE_ALERTA_PC__RECHAZO);
                    Gestion_de_Stream.Escribir_Integer(respuesta, 1);
                }
                Registrar("[33000] 2101 datos de " + id_cliente + " (" + nacional + ") → " + (autorizado ? "1201" : "-1201"));
                if (!Enviar(respuesta, salida)) return;
                // The client keeps reading after the first reply: no update or announcement, end.
                ByteBuffer fin_de_conexion = Nuevo_Stream(16);
                Gestion_de_Stream.Escribir_Short(fin_de_conexion, Constantes._MENSAJE_DE_SERVIDOR_ACTUALIZACION_ALERTA_A_CLIENTE_ALERTA_PC__FIN_CONEXION);
                Gestion_de_Stream.Escribir_Integer(fin_de_conexion, 0);
                Enviar(fin_de_conexion, salida);
                return;
            }

            case Constantes._MENSAJE_DE_CLIENTE_ALERTA_PC_A_SERVIDOR_ACTUALIZACION_ALERTA__SOLICITUD_SECTORES:
                respuesta = Respuesta(_TAMANO_STREAM_ACTUALIZACIONES, Constantes._MENSAJE_DE_SERVIDOR_ACTUALIZACION_ALERTA_A_CLIENTE_ALERTA_PC__SECTORES, 1, nacional, completo, id_cliente);
                Gestion_de_Stream.Escribir_Integer(respuesta, datos_referencia.sectores.size());
                for (Datos_Referencia_Servidor_Sustituto.Sector sector : datos_referencia.sectores)
                {
                    Gestion_de_Stream.Escribir_Integer(respuesta, sector.id_sector);
                    Gestion_de_Stream.Escribir_String(respuesta, sector.sector);
                }
                Registrar("[33000] 2104 sectores → 1215 (" + datos_referencia.sectores.size() + ")");
                Enviar(respuesta, salida);
                return;

            case Constantes._MENSAJE_DE_CLIENTE_ALERTA_PC_A_SERVIDOR_ACTUALIZACION_ALERTA__SOLICITUD_PAISES_Y_CIUDADES_CON_SERVICIO:
                respuesta = Respuesta(_TAMANO_STREAM_ACTUALIZACIONES, Constantes._MENSAJE_DE_SERVIDOR_ACTUALIZACION_ALERTA_A_CLIENTE_ALERTA_PC__PAISES_Y_CIUDADES_CON_SERVICIO, 1, nacional, completo, id_cliente);
                Gestion_de_Stream.Escribir_Integer(respuesta, datos_referencia.paises.size());
                for (Datos_Referencia_Servidor_Sustituto.Pais pais : datos_referencia.paises)
                {
                    Gestion_de_Stream.Escribir_String(respuesta, pais.pais);
                    Gestion_de_Stream.Escribir_Short(respuesta, pais.codigo_internacional);
                    Gestion_de_Stream.Escribir_Short(respuesta, pais.cifras_de_moviles);
                    Gestion_de_Stream.Escribir_Short(respuesta, pais.inicio1_moviles);
                    Gestion_de_Stream.Escribir_Short(respuesta, pais.inicio2_moviles);
                }
                Gestion_de_Stream.Escribir_Integer(respuesta, datos_referencia.ciudades.size());
                for (Datos_Referencia_Servidor_Sustituto.Ciudad ciudad : datos_referencia.ciudades)
                {
                    Gestion_de_Stream.Escribir_String(respuesta, ciudad.pais);
                    Gestion_de_Stream.Escribir_Integer(respuesta, ciudad.id_celular);
                    Gestion_de_Stream.Escribir_String(respuesta, ciudad.ciudad);
                    Gestion_de_Stream.Escribir_String(respuesta, ciudad.texto);
                    Gestion_de_Stream.Escribir_String(respuesta, ciudad.numero);
                }
                Registrar("[33000] 2105 países y ciudades → 1216 (" + datos_referencia.paises.size() + " países, " + datos_referencia.ciudades.size() + " ciudades)");
                Enviar(respuesta, salida);
                return;

            case Constantes._MENSAJE_DE_CLIENTE_ALERTA_PC_A_SERVIDOR_ACTUALIZACION_ALERTA__NUEVOS_PAGOS_Y_SOLICITUD_DE_APLICACION_DE_PAGOS:
                Atender_Pagos(stream, salida, nacional, completo, id_cliente);
                return;

            case Constantes._MENSAJE_DE_CLIENTE_ALERTA_PC_A_SERVIDOR_ACTUALIZACION_ALERTA__SOLICITUD_FORMA_DE_PAGO_Y_TARIFAS:
                respuesta = Respuesta(_TAMANO_STREAM_ACTUALIZACIONES, Constantes._MENSAJE_DE_SERVIDOR_ACTUALIZACION_ALERTA_A_CLIENTE_ALERTA_PC__FORMA_DE_PAGO_Y_TARIFAS, 1, nacional, completo, id_cliente);
                Gestion_de_Stream.Escribir_String(respuesta, datos_referencia.forma_de_pago);
                Gestion_de_Stream.Escribir_String(respuesta, datos_referencia.tarifas);
                Registrar("[33000] 2107 forma de pago y tarifas → 1218");
                Enviar(respuesta, salida);
                return;

            default:
                Registrar("[33000] código desconocido " + codigo);
        }
    }

    /**
     * 2106: the ids of payments waiting for confirmation, then new payments with their photos.
     * Each new payment is stored with its photo as received (estado 1, not applied). The reply
     * carries the client's end date, which only a test can have set.
     */
    private void Atender_Pagos(ByteBuffer stream, DataOutputStream salida, String nacional, String completo, int id_cliente) throws IOException
    {
        int numero_pendientes = Gestion_de_Stream.Leer_Int(stream);
        if (numero_pendientes < 0 || numero_pendientes > stream.remaining() / 4) return;
        int[] pendientes = new int[numero_pendientes];
        for (int i = 0; i < numero_pendientes; i++) pendientes[i] = Gestion_de_Stream.Leer_Int(stream);

        int numero_nuevos = Gestion_de_Stream.Leer_Int(stream);
        if (numero_nuevos < 0 || numero_nuevos > stream.remaining()) return;
        List<Estado_Servidor_Sustituto.Pago> nuevos = new ArrayList<>();
        List<byte[]> fotos = new ArrayList<>();
        List<String> nombres_de_fotos = new ArrayList<>();
        for (int i = 0; i < numero_nuevos; i++)
        {
            Estado_Servidor_Sustituto.Pago pago = new Estado_Servidor_Sustituto.Pago();
            pago.id_cliente = id_cliente;
            pago.id_pago = Gestion_de_Stream.Leer_Int(stream);
            pago.fecha_pago_utc_s = Gestion_de_Stream.Leer_Long(stream);
            pago.fecha_pago_local_s = Gestion_de_Stream.Leer_Long(stream);
            // The photo as Gestion_de_Stream.Escribir_Fichero writes it: name, size, bytes.
            String nombre = Gestion_de_Stream.Leer_String(stream);
            long tamano = Gestion_de_Stream.Leer_Long(stream);
            if (tamano < 0 || tamano > stream.remaining()) return;
            byte[] foto = new byte[(int) tamano];
            stream.get(foto);
            pago.tamano_foto = tamano;
            nuevos.add(pago);
            fotos.add(foto);
            nombres_de_fotos.add(nombre);
        }

        ByteBuffer respuesta;
        synchronized (estado)
        {
            Estado_Servidor_Sustituto.Cliente cliente = estado.Buscar_Cliente_Identificado(id_cliente, nacional);
            if (cliente == null)
            {
                Registrar("[33000] 2106 de un cliente desconocido " + id_cliente + " (" + nacional + "): sin respuesta");
                return;
            }
            long ahora = Ahora();
            for (int i = 0; i < nuevos.size(); i++)
            {
                Estado_Servidor_Sustituto.Pago nuevo = nuevos.get(i);
                Estado_Servidor_Sustituto.Pago pago = estado.Buscar_Pago(id_cliente, nuevo.id_pago);
                if (pago == null)
                {
                    pago = nuevo;
                    pago.fecha_recepcion_s = ahora;
                    estado.pagos.add(pago);
                }
                // A payment sent again (its reply was lost) keeps its record; a photo is stored
                // when it brings one.
                if (fotos.get(i).length > 0)
                {
                    String fichero = "pago_" + id_cliente + "_" + nuevo.id_pago + "_" + nombres_de_fotos.get(i).replaceAll("[^A-Za-z0-9._-]", "_");
                    Files.write(new File(estado.carpeta_fotos_de_pagos, fichero).toPath(), fotos.get(i));
                    pago.fichero_foto = fichero;
                    pago.tamano_foto = fotos.get(i).length;
                }
                cliente.id_pago_maximo = Math.max(cliente.id_pago_maximo, nuevo.id_pago);
            }

            respuesta = Respuesta(_TAMANO_STREAM_ACTUALIZACIONES, Constantes._MENSAJE_DE_SERVIDOR_ACTUALIZACION_ALERTA_A_CLIENTE_ALERTA_PC__APLICACION_DE_PAGOS, 1, nacional, completo, id_cliente);
            Gestion_de_Stream.Escribir_Long(respuesta, cliente.fecha_fin_servicio_s);
            for (int id_pago : pendientes)
            {
                // Never estado 0 (the client would drop the payment). A payment this server does
                // not have is answered "resend the photo".
                Estado_Servidor_Sustituto.Pago pago = estado.Buscar_Pago(id_cliente, id_pago);
                Gestion_de_Stream.Escribir_Integer(respuesta, pago != null ? pago.estado : Constantes._ESTADO_PAGO__REENVIAR_FOTOGRAFIA);
                Gestion_de_Stream.Escribir_Integer(respuesta, pago != null ? pago.importe : 0);
                Gestion_de_Stream.Escribir_Integer(respuesta, pago != null ? pago.segundos_ampliados : 0);
            }
            estado.Guardar();
            Registrar("[33000] 2106 pagos de " + id_cliente + ": " + nuevos.size() + " nuevos (guardados, no aplicados), " + pendientes.length + " pendientes → 1217, fin de servicio " + cliente.fecha_fin_servicio_s);
        }
        Enviar(respuesta, salida);
    }

    // ==========================================================================================
    // 33100 registration: 4399 register, 4398 unregister, 4390 which contacts have the app
    // ==========================================================================================

    private void Atender_Registro(DataInputStream entrada, DataOutputStream salida)
    {
        ByteBuffer stream = Nuevo_Stream(_TAMANO_STREAM_REGISTRO);
        if (!Recibir(stream, entrada)) return;
        short codigo = Gestion_de_Stream.Leer_Short(stream);
        Gestion_de_Stream.Leer_Int(stream);
        Gestion_de_Stream.Leer_Int(stream);
        String nacional = Gestion_de_Stream.Leer_String(stream);
        String completo = Gestion_de_Stream.Leer_String(stream);
        ByteBuffer respuesta;

        switch (codigo)
        {
            case Constantes._MENSAJE_DE_CLIENTE_MOVIL_A_SERVIDOR_REGISTRO_MOVILES__REGISTRO_DE_MOVIL:
            {
                // No client id in 4399: country, city, 1, then the device.
                String pais = Gestion_de_Stream.Leer_String(stream);
                String ciudad = Gestion_de_Stream.Leer_String(stream);
                Gestion_de_Stream.Leer_Int(stream);
                String imei = Gestion_de_Stream.Leer_String(stream);
                String modelo = Gestion_de_Stream.Leer_String(stream);
                String sistema_operativo = Gestion_de_Stream.Leer_String(stream);
                String mac = Gestion_de_Stream.Leer_String(stream);
                respuesta = Registrar_Movil(nacional, completo, pais, ciudad, imei, modelo, sistema_operativo, mac);
                break;
            }

            case Constantes._MENSAJE_DE_CLIENTE_MOVIL_A_SERVIDOR_REGISTRO_MOVILES__DESREGISTRO_DE_MOVIL:
            {
                int id_cliente = Gestion_de_Stream.Leer_Int(stream);
                boolean desregistrado;
                Sesion_Movil sesion;
                synchronized (estado)
                {
                    Estado_Servidor_Sustituto.Cliente cliente = estado.Buscar_Cliente_Identificado(id_cliente, nacional);
                    desregistrado = cliente != null;
                    if (desregistrado)
                    {
                        cliente.registrado = false;
                        estado.Guardar();
                    }
                    sesion = desregistrado ? sesiones.get(id_cliente) : null;
                }
                if (sesion != null) sesion.Cerrar();
                if (desregistrado)
                    respuesta = Respuesta(_TAMANO_STREAM_REGISTRO, Constantes._MENSAJE_DE_SERVIDOR_REGISTRO_MOVILES_A_CLIENTE_MOVIL__MOVIL_DESREGISTRADO, 1, nacional, completo, id_cliente);
                else
                {
                    respuesta = Nuevo_Stream(_TAMANO_STREAM_REGISTRO);
                    Gestion_de_Stream.Escribir_Short(respuesta, Constantes._MENSAJE_DE_SERVIDOR_REGISTRO_MOVILES_A_CLIENTE_MOVIL__MOVIL_NO_DESREGISTRADO);
                    Gestion_de_Stream.Escribir_Integer(respuesta, 1);
                    Gestion_de_Stream.Escribir_String(respuesta, nacional);
                    Gestion_de_Stream.Escribir_String(respuesta, completo);
                }
                Registrar("[33100] 4398 baja de " + id_cliente + " (" + nacional + ") → " + (desregistrado ? "3498" : "-3498"));
                break;
            }

            case Constantes._MENSAJE_DE_CLIENTE_MOVIL_A_SERVIDOR_REGISTRO_MOVILES__CONFIRMAR_NUMEROS_CON_APP_INSTALADA:
            {
                int id_cliente = Gestion_de_Stream.Leer_Int(stream);
                int cantidad = Gestion_de_Stream.Leer_Int(stream);
                if (cantidad < 0 || cantidad > stream.remaining() / 4) return;
                respuesta = Respuesta(_TAMANO_STREAM_REGISTRO, Constantes._MENSAJE_DE_SERVIDOR_REGISTRO_MOVILES_A_CLIENTE_MOVIL__CONFIRMACION_DE_NUMEROS_CON_APP_INSTALADA, 1, nacional, completo, id_cliente);
                // Run lengths over the contacts in order, alternately with and without the app,
                // starting with "with"; they add up to the number of contacts.
                boolean con_app = true;
                int tramo = 0, con_la_app = 0;
                synchronized (estado)
                {
                    for (int i = 0; i < cantidad; i++)
                    {
                        boolean tiene = estado.Buscar_Cliente_por_Numero(Gestion_de_Stream.Leer_String(stream)) != null;
                        if (tiene) con_la_app++;
                        if (tiene != con_app)
                        {
                            Gestion_de_Stream.Escribir_Short(respuesta, (short) tramo);
                            con_app = !con_app;
                            tramo = 0;
                        }
                        if (tramo == Short.MAX_VALUE)
                        {
                            Gestion_de_Stream.Escribir_Short(respuesta, Short.MAX_VALUE);
                            Gestion_de_Stream.Escribir_Short(respuesta, (short) 0);
                            tramo = 0;
                        }
                        tramo++;
                    }
                }
                if (cantidad > 0) Gestion_de_Stream.Escribir_Short(respuesta, (short) tramo);
                Registrar("[33100] 4390 contactos de " + id_cliente + ": " + con_la_app + " de " + cantidad + " tienen la app → 3490");
                break;
            }

            default:
                Registrar("[33100] código desconocido " + codigo);
                return;
        }
        Enviar(respuesta, salida);
    }

    /**
     * 4399. The number must fit its country's rules (digits only, the country's length and first
     * digits). A new number gets a new account with no service end date (tipo 1); a known one gets
     * its account back with its permissions and profile (tipo 10 on the same device, 99 on
     * another), unless it is connected right now from another device (-1).
     */
    private ByteBuffer Registrar_Movil(String nacional, String completo, String pais, String ciudad, String imei, String modelo, String sistema_operativo, String mac)
    {
        Datos_Referencia_Servidor_Sustituto.Pais datos_pais = datos_referencia.Buscar_Pais(pais);
        boolean correcto = datos_pais != null && nacional.matches("[0-9]+") && nacional.length() == datos_pais.cifras_de_moviles &&
                           (datos_pais.inicio1_moviles < 0 || nacional.startsWith(String.valueOf(datos_pais.inicio1_moviles)) ||
                            (datos_pais.inicio2_moviles >= 0 && nacional.startsWith(String.valueOf(datos_pais.inicio2_moviles))));
        if (!correcto) return Registro_Rechazado(nacional, completo, Constantes._REGISTRO_MOVIL__NUMERO_MOVIL_INCORRECTO, pais);

        synchronized (estado)
        {
            long ahora = Ahora();
            Estado_Servidor_Sustituto.Cliente cliente = estado.Buscar_Cliente_por_Pais_y_Numero(pais, nacional);
            short tipo_de_registro;
            if (cliente == null)
            {
                cliente = new Estado_Servidor_Sustituto.Cliente();
                cliente.id_cliente = estado.siguiente_id_cliente++;
                cliente.pais = pais;
                cliente.codigo_internacional = datos_pais.codigo_internacional;
                cliente.numero_nacional = nacional;
                cliente.numero_completo = "+" + datos_pais.codigo_internacional + nacional;
                cliente.fecha_registro_s = ahora;
                cliente.pais_cliente = pais;
                cliente.ciudad = ciudad;
                estado.clientes.put(cliente.id_cliente, cliente);
                tipo_de_registro = Constantes._TIPO_REGISTRO__PRIMER_REGISTRO;
            }
            else
            {
                boolean mismo_movil = cliente.imei.equals(imei) && cliente.modelo.equals(modelo) && cliente.mac.equals(mac);
                if (cliente.registrado && !mismo_movil && sesiones.containsKey(cliente.id_cliente))
                    return Registro_Rechazado(nacional, completo, Constantes._REGISTRO_MOVIL__NUMERO_MOVIL_YA_REGISTRADO_Y_OPERATIVO, pais);
                tipo_de_registro = mismo_movil ? Constantes._TIPO_REGISTRO__REREGISTRO_SIN_CAMBIO_DE_MOVIL : Constantes._TIPO_REGISTRO__REREGISTRO_CON_CAMBIO_DE_MOVIL;
            }
            cliente.registrado = true;
            cliente.ciudad_con_servicio_profesional = ciudad;
            cliente.imei = imei;
            cliente.modelo = modelo;
            cliente.sistema_operativo = sistema_operativo;
            cliente.mac = mac;

            // Version 2; the numbers returned are the identity the app uses from now on.
            ByteBuffer respuesta = Respuesta(_TAMANO_STREAM_REGISTRO, Constantes._MENSAJE_DE_SERVIDOR_REGISTRO_MOVILES_A_CLIENTE_MOVIL__MOVIL_REGISTRADO, 2,
                                             cliente.numero_nacional, cliente.numero_completo, cliente.id_cliente);
            Gestion_de_Stream.Escribir_Short(respuesta, tipo_de_registro);
            if (tipo_de_registro != Constantes._TIPO_REGISTRO__PRIMER_REGISTRO)
            {
                // The permissions this phone, as a receiver, has given or been asked for.
                int posicion_cantidad = respuesta.position();
                short cantidad = 0;
                Gestion_de_Stream.Escribir_Short(respuesta, cantidad);
                for (Map.Entry<Integer, Short> permiso : estado.Permisos_de_Receptor(cliente.id_cliente).entrySet())
                {
                    Estado_Servidor_Sustituto.Cliente emisor = estado.Buscar_Cliente_por_Id(permiso.getKey());
                    if (emisor == null || respuesta.position() > _TAMANO_STREAM_REGISTRO - 4096) continue;
                    Gestion_de_Stream.Escribir_Integer(respuesta, emisor.id_cliente);
                    Gestion_de_Stream.Escribir_String(respuesta, emisor.numero_nacional);
                    Gestion_de_Stream.Escribir_Short(respuesta, permiso.getValue());
                    Gestion_de_Stream.Escribir_String(respuesta, emisor.nombre);
                    Gestion_de_Stream.Escribir_String(respuesta, emisor.direccion);
                    cantidad++;
                }
                respuesta.putShort(posicion_cantidad, cantidad);
                Gestion_de_Stream.Escribir_String(respuesta, cliente.documento_identificacion);
                Gestion_de_Stream.Escribir_String(respuesta, cliente.nombre);
                Gestion_de_Stream.Escribir_String(respuesta, cliente.direccion);
                Gestion_de_Stream.Escribir_String(respuesta, cliente.ciudad);
                Gestion_de_Stream.Escribir_String(respuesta, cliente.departamento);
                Gestion_de_Stream.Escribir_String(respuesta, cliente.pais_cliente.isEmpty() ? cliente.pais : cliente.pais_cliente);
                Gestion_de_Stream.Escribir_String(respuesta, cliente.email);
                Gestion_de_Stream.Escribir_String(respuesta, cliente.sector);
                Gestion_de_Stream.Escribir_Long(respuesta, cliente.fecha_fin_servicio_s);
                Gestion_de_Stream.Escribir_Integer(respuesta, cliente.id_alerta_maximo);
                Gestion_de_Stream.Escribir_Integer(respuesta, cliente.id_pago_maximo);
            }
            estado.Guardar();
            Registrar("[33100] 4399 alta de " + nacional + " (" + pais + ", " + ciudad + ") → 3499 tipo " + tipo_de_registro + ", cliente " + cliente.id_cliente + ", fin de servicio " + cliente.fecha_fin_servicio_s);
            return respuesta;
        }
    }

    private ByteBuffer Registro_Rechazado(String nacional, String completo, int motivo, String pais)
    {
        ByteBuffer respuesta = Nuevo_Stream(_TAMANO_STREAM_REGISTRO);
        Gestion_de_Stream.Escribir_Short(respuesta, Constantes._MENSAJE_DE_SERVIDOR_REGISTRO_MOVILES_A_CLIENTE_MOVIL__MOVIL_NO_REGISTRADO);
        Gestion_de_Stream.Escribir_Integer(respuesta, 1);
        Gestion_de_Stream.Escribir_String(respuesta, nacional);
        Gestion_de_Stream.Escribir_String(respuesta, completo);
        Gestion_de_Stream.Escribir_Integer(respuesta, motivo);
        Registrar("[33100] 4399 alta de " + nacional + " (" + pais + ") → -3499 motivo " + motivo);
        return respuesta;
    }

    // ==========================================================================================
    // 33200 alerts: 2301 alert, 2302 do my numbers accept me, 2303 old alerts, 2304 status
    // ==========================================================================================

    private void Atender_Alertas(DataInputStream entrada, DataOutputStream salida)
    {
        ByteBuffer stream = Nuevo_Stream(_TAMANO_STREAM_ALERTAS);
        if (!Recibir(stream, entrada)) return;
        short codigo = Gestion_de_Stream.Leer_Short(stream);
        Gestion_de_Stream.Leer_Int(stream);
        Gestion_de_Stream.Leer_Int(stream);
        String nacional = Gestion_de_Stream.Leer_String(stream);
        String completo = Gestion_de_Stream.Leer_String(stream);
        int id_cliente = Gestion_de_Stream.Leer_Int(stream);
        ByteBuffer respuesta;

        switch (codigo)
        {
            case Constantes._MENSAJE_DE_CLIENTE_ALERTA_PC_A_SERVIDOR_ALERTA__ALERTA:
            {
                short tipo = Gestion_de_Stream.Leer_Short(stream);
                Gestion_de_Stream.Leer_String(stream);                     // "Desconocida"
                Gestion_de_Stream.Leer_String(stream);                     // MAC
                String comercio = Gestion_de_Stream.Leer_String(stream);
                String direccion = Gestion_de_Stream.Leer_String(stream);
                long fecha_utc = Gestion_de_Stream.Leer_Long(stream);
                long fecha_local = Gestion_de_Stream.Leer_Long(stream);
                int id_alerta_en_pc = Gestion_de_Stream.Leer_Int(stream);
                Estado_Servidor_Sustituto.Posicion posicion = new Estado_Servidor_Sustituto.Posicion();
                posicion.id_posicion = Gestion_de_Stream.Leer_Int(stream);
                posicion.fecha_s = Gestion_de_Stream.Leer_Long(stream);
                posicion.longitud = Gestion_de_Stream.Leer_Int(stream);
                posicion.latitud = Gestion_de_Stream.Leer_Int(stream);
                List<String> numeros = Leer_Numeros(stream);

                short codigo_respuesta;
                long ahora;
                synchronized (estado)
                {
                    ahora = Ahora();
                    Estado_Servidor_Sustituto.Cliente emisor = estado.Buscar_Cliente_Identificado(id_cliente, nacional);
                    if (emisor == null) codigo_respuesta = Constantes._MENSAJE_DE_SERVIDOR_ALERTA_A_CLIENTE_ALERTA_PC__ALERTA_RECIBIDA_Y_NO_HA_PAGADO;
                    else
                    {
                        emisor.nombre = comercio;
                        emisor.direccion = direccion;
                        for (String numero : numeros)
                            if (!numero.isEmpty() && !emisor.numeros_a_avisar.contains(numero)) emisor.numeros_a_avisar.add(numero);
                        Estado_Servidor_Sustituto.Alerta alerta = estado.Buscar_Alerta(emisor.id_cliente, fecha_utc);
                        if (alerta == null) alerta = Crear_Alerta(emisor, tipo, comercio, direccion, fecha_utc, fecha_local, id_alerta_en_pc, posicion, numeros, ahora);
                        codigo_respuesta = !alerta.pagada ? Constantes._MENSAJE_DE_SERVIDOR_ALERTA_A_CLIENTE_ALERTA_PC__ALERTA_RECIBIDA_Y_NO_HA_PAGADO :
                                           alerta.fecha_erronea && comprobar_fecha_del_cliente ? Constantes._MENSAJE_DE_SERVIDOR_ALERTA_A_CLIENTE_ALERTA_PC__ALERTA_RECIBIDA_Y_RECHAZADA_POR_FECHA_MAL :
                                           Constantes._MENSAJE_DE_SERVIDOR_ALERTA_A_CLIENTE_ALERTA_PC__ALERTA_RECIBIDA;
                        estado.Guardar();
                    }
                }
                respuesta = Respuesta(_TAMANO_STREAM_ALERTAS, codigo_respuesta, 1, nacional, completo, id_cliente);
                if (codigo_respuesta != Constantes._MENSAJE_DE_SERVIDOR_ALERTA_A_CLIENTE_ALERTA_PC__ALERTA_RECIBIDA_Y_RECHAZADA_POR_FECHA_MAL)
                    Gestion_de_Stream.Escribir_Long(respuesta, ahora);
                Registrar("[33200] 2301 alerta tipo " + tipo + " de " + id_cliente + " (" + nacional + ") a " + numeros + " → " + codigo_respuesta +
                          (codigo_respuesta == Constantes._MENSAJE_DE_SERVIDOR_ALERTA_A_CLIENTE_ALERTA_PC__ALERTA_RECIBIDA_Y_NO_HA_PAGADO ? " (no ha pagado: no se reenvía)" : ""));
                break;
            }

            case Constantes._MENSAJE_DE_CLIENTE_ALERTA_PC_A_SERVIDOR_ALERTA__SOLICITUD_ACEPTACION_DE_ALERTA:
            {
                String comercio = Gestion_de_Stream.Leer_String(stream);
                String direccion = Gestion_de_Stream.Leer_String(stream);
                List<String> numeros = Leer_Numeros(stream);
                respuesta = Respuesta(_TAMANO_STREAM_ALERTAS, Constantes._MENSAJE_DE_SERVIDOR_ALERTA_A_CLIENTE_ALERTA_PC__RESPUESTA_ACEPTACION_ALERTA, 1, nacional, completo, id_cliente);
                Gestion_de_Stream.Escribir_Short(respuesta, (short) numeros.size());
                List<Short> estados = new ArrayList<>();
                synchronized (estado)
                {
                    Estado_Servidor_Sustituto.Cliente emisor = estado.Buscar_Cliente_Identificado(id_cliente, nacional);
                    if (emisor != null)
                    {
                        emisor.nombre = comercio;
                        emisor.direccion = direccion;
                        emisor.numeros_a_avisar.clear();
                        for (String numero : numeros) if (!numero.isEmpty()) emisor.numeros_a_avisar.add(numero);
                    }
                    for (String numero : numeros)
                    {
                        // -2 no account, -1 refuses, 0 not answered yet (a request is queued to
                        // it the first time), 1 accepts.
                        Estado_Servidor_Sustituto.Cliente receptor = emisor == null ? null : estado.Buscar_Cliente_por_Numero(numero);
                        short estado_numero = (receptor == null || receptor == emisor) ? Constantes._CLIENTE_MOVIL__NO_EXISTE : estado.Pedir_Permiso(receptor.id_cliente, emisor.id_cliente);
                        Gestion_de_Stream.Escribir_Short(respuesta, estado_numero);
                        estados.add(estado_numero);
                    }
                    estado.Guardar();
                }
                Registrar("[33200] 2302 ¿aceptan a " + id_cliente + " (" + nacional + ")? " + numeros + " → 3202 " + estados);
                break;
            }

            case Constantes._MENSAJE_DE_CLIENTE_ALERTA_PC_A_SERVIDOR_ALERTA__ALERTAS_ANTIGUAS_NO_ENTREGADAS:
            {
                String comercio = Gestion_de_Stream.Leer_String(stream);
                String direccion = Gestion_de_Stream.Leer_String(stream);
                int cantidad = Gestion_de_Stream.Leer_Int(stream);
                if (cantidad < 0 || cantidad > stream.remaining()) return;
                int nuevas = 0;
                long ahora;
                synchronized (estado)
                {
                    ahora = Ahora();
                    Estado_Servidor_Sustituto.Cliente emisor = estado.Buscar_Cliente_Identificado(id_cliente, nacional);
                    for (int i = 0; i < cantidad; i++)
                    {
                        int id_alerta_en_pc = Gestion_de_Stream.Leer_Int(stream);
                        short tipo = Gestion_de_Stream.Leer_Short(stream);
                        // Here the position id is 8 bytes, and the position comes before the times.
                        Estado_Servidor_Sustituto.Posicion posicion = new Estado_Servidor_Sustituto.Posicion();
                        posicion.id_posicion = (int) Gestion_de_Stream.Leer_Long(stream);
                        posicion.fecha_s = Gestion_de_Stream.Leer_Long(stream);
                        posicion.longitud = Gestion_de_Stream.Leer_Int(stream);
                        posicion.latitud = Gestion_de_Stream.Leer_Int(stream);
                        long fecha_utc = Gestion_de_Stream.Leer_Long(stream);
                        long fecha_local = Gestion_de_Stream.Leer_Long(stream);
                        List<String> numeros = Leer_Numeros(stream);
                        if (emisor == null || estado.Buscar_Alerta(emisor.id_cliente, fecha_utc) != null ||
                            (id_alerta_en_pc > 0 && estado.Buscar_Alerta_por_Id_en_PC(emisor.id_cliente, id_alerta_en_pc) != null)) continue;
                        Crear_Alerta(emisor, tipo, comercio, direccion, fecha_utc, fecha_local, id_alerta_en_pc, posicion, numeros, ahora);
                        nuevas++;
                    }
                    if (emisor != null)
                    {
                        emisor.nombre = comercio;
                        emisor.direccion = direccion;
                    }
                    estado.Guardar();
                }
                respuesta = Respuesta(_TAMANO_STREAM_ALERTAS, Constantes._MENSAJE_DE_SERVIDOR_ALERTA_A_CLIENTE_ALERTA_PC__ALERTAS_ATRASADAS_RECIBIDAS, 1, nacional, completo, id_cliente);
                Gestion_de_Stream.Escribir_Long(respuesta, ahora);
                Registrar("[33200] 2303 alertas antiguas de " + id_cliente + ": " + cantidad + " (" + nuevas + " nuevas) → 3203");
                break;
            }

            case Constantes._MENSAJE_DE_CLIENTE_ALERTA_PC_A_SERVIDOR_ALERTA__SOLICITUD_ESTADO_ALERTA_ENTREGADA:
            {
                int id_alerta_en_pc = Gestion_de_Stream.Leer_Int(stream);
                List<String> numeros = Leer_Numeros(stream);
                // Version 2; for each number as sent: its state, and a delivery time for final ones.
                respuesta = Respuesta(_TAMANO_STREAM_ALERTAS, Constantes._MENSAJE_DE_SERVIDOR_ALERTA_A_CLIENTE_ALERTA_PC__CONFIRMACION_ENTREGAS_ALERTA_A_MOVIL, 2, nacional, completo, id_cliente);
                Gestion_de_Stream.Escribir_Short(respuesta, (short) numeros.size());
                List<Short> estados = new ArrayList<>();
                synchronized (estado)
                {
                    long ahora = Ahora();
                    if (estado.Actualizar_Caducidades(ahora)) estado.Guardar();
                    Estado_Servidor_Sustituto.Cliente emisor = estado.Buscar_Cliente_Identificado(id_cliente, nacional);
                    Estado_Servidor_Sustituto.Alerta alerta = emisor == null ? null : estado.Buscar_Alerta_por_Id_en_PC(emisor.id_cliente, id_alerta_en_pc);
                    List<Estado_Servidor_Sustituto.Destino> usados = new ArrayList<>();
                    for (String numero : numeros)
                    {
                        Estado_Servidor_Sustituto.Destino encontrado = null;
                        if (alerta != null)
                            for (Estado_Servidor_Sustituto.Destino destino : alerta.destinos)
                                if (destino.numero.equals(numero) && !usados.contains(destino)) { encontrado = destino; break; }
                        // A number the server knows nothing about will never be delivered.
                        short estado_numero = encontrado != null ? encontrado.estado : Constantes._ESTADO_LDALERTA__PENDIENTE_AVISO_Y_PASO_MUCHO_TIEMPO;
                        if (encontrado != null) usados.add(encontrado);
                        Gestion_de_Stream.Escribir_String(respuesta, numero);
                        Gestion_de_Stream.Escribir_Short(respuesta, estado_numero);
                        if (Estado_Servidor_Sustituto.Es_Estado_Final(estado_numero))
                            Gestion_de_Stream.Escribir_Long(respuesta, encontrado != null && encontrado.fecha_entrega_s != 0 ? encontrado.fecha_entrega_s : ahora);
                        estados.add(estado_numero);
                    }
                }
                Registrar("[33200] 2304 estado de la alerta " + id_alerta_en_pc + " de " + id_cliente + ": " + numeros + " → 3204 " + estados);
                break;
            }

            default:
                Registrar("[33200] código desconocido " + codigo);
                return;
        }
        Enviar(respuesta, salida);
    }

    private static List<String> Leer_Numeros(ByteBuffer stream)
    {
        short cantidad = Gestion_de_Stream.Leer_Short(stream);
        List<String> numeros = new ArrayList<>();
        for (int i = 0; i < cantidad; i++) numeros.add(Gestion_de_Stream.Leer_String(stream));
        return numeros;
    }

    /**
     * A new alert (called holding estado). The billing check: a real alert from a client whose
     * service end date is missing or passed is kept as not paid (each number -100) and relayed to
     * no one; test alerts are always relayed. Otherwise each number is looked up: no account 50,
     * no permission from that receiver 51 (asking it the first time), else pending for its session.
     */
    private Estado_Servidor_Sustituto.Alerta Crear_Alerta(Estado_Servidor_Sustituto.Cliente emisor, short tipo, String comercio, String direccion,
                                                          long fecha_utc, long fecha_local, int id_alerta_en_pc,
                                                          Estado_Servidor_Sustituto.Posicion posicion, List<String> numeros, long ahora)
    {
        Estado_Servidor_Sustituto.Alerta alerta = new Estado_Servidor_Sustituto.Alerta();
        alerta.id_alerta_servidor = estado.siguiente_id_alerta++;
        alerta.id_emisor = emisor.id_cliente;
        alerta.tipo_de_alerta = tipo;
        alerta.comercio = comercio;
        alerta.direccion = direccion;
        alerta.fecha_cliente_utc_s = fecha_utc;
        alerta.fecha_cliente_local_s = fecha_local;
        alerta.fecha_servidor_s = ahora;
        alerta.id_alerta_en_pc = id_alerta_en_pc;
        alerta.pagada = alerta.Es_de_Prueba() || emisor.fecha_fin_servicio_s > ahora;
        alerta.fecha_erronea = Math.abs(fecha_utc - ahora) > _SEGUNDOS_DIFERENCIA_MAXIMA_DE_FECHA;
        alerta.fecha_referencia_s = alerta.fecha_erronea ? ahora : fecha_utc;
        alerta.posiciones.add(posicion);
        if (posicion.fecha_s >= emisor.fecha_posicion_s)
        {
            emisor.id_posicion = posicion.id_posicion;
            emisor.fecha_posicion_s = posicion.fecha_s;
            emisor.longitud = posicion.longitud;
            emisor.latitud = posicion.latitud;
        }
        if (!alerta.Es_de_Prueba()) emisor.id_alerta_maximo = Math.max(emisor.id_alerta_maximo, id_alerta_en_pc);

        for (String numero : numeros)
        {
            Estado_Servidor_Sustituto.Destino destino = new Estado_Servidor_Sustituto.Destino();
            destino.numero = numero;
            Estado_Servidor_Sustituto.Cliente receptor = estado.Buscar_Cliente_por_Numero(numero);
            if (receptor != null && receptor != emisor) destino.id_receptor = receptor.id_cliente;
            if (!alerta.pagada)
                destino.estado = Constantes._ESTADO_LDALERTA__PENDIENTE_AVISO_Y_PASO_MUCHO_TIEMPO;
            else if (destino.id_receptor == 0)
                destino.estado = Constantes._ESTADO_LDALERTA__MOVIL_NO_REGISTRADO;
            else if (estado.Pedir_Permiso(receptor.id_cliente, emisor.id_cliente) != Constantes._PERMISO_RECIBIR_ALARMAS_A_CLIENTE__SI)
                destino.estado = Constantes._ESTADO_LDALARTA__MOVIL_NO_HA_DADO_PERMISO;
            else
                destino.estado = Constantes._ESTADO_LDALERTA__PENDIENTE_AVISO;
            if (Estado_Servidor_Sustituto.Es_Estado_Final(destino.estado)) destino.fecha_entrega_s = ahora;
            alerta.destinos.add(destino);
        }
        // An unpaid alert is over at once: nothing of it is ever relayed.
        if (!alerta.pagada)
        {
            alerta.terminada = true;
            alerta.fecha_fin_s = ahora;
        }
        estado.alertas.add(alerta);
        return alerta;
    }

    // ==========================================================================================
    // 33300-33309 persistent phone connection
    // ==========================================================================================

    /** One connected phone. Its thread sends one message and reads its one reply at a time. */
    private final class Sesion_Movil
    {
        final int id_cliente;
        final String numero_nacional, numero_completo;
        final Socket socket;
        volatile boolean cerrada;

        Sesion_Movil(int id_cliente, String numero_nacional, String numero_completo, Socket socket)
        {
            this.id_cliente = id_cliente;
            this.numero_nacional = numero_nacional;
            this.numero_completo = numero_completo;
            this.socket = socket;
        }

        void Cerrar()
        {
            cerrada = true;
            try { socket.close(); } catch (IOException ignored) {}
        }

        ByteBuffer Mensaje(short codigo, int version)
        {
            return Respuesta(_TAMANO_STREAM_CONEXION_MOVILES, codigo, version, numero_nacional, numero_completo, id_cliente);
        }
    }

    /** A message chosen for a session, with what its reply refers to. */
    private static final class Envio
    {
        short codigo;
        ByteBuffer stream;
        Estado_Servidor_Sustituto.Alerta alerta;
        Estado_Servidor_Sustituto.Destino destino;
        boolean aviso_inicial;
        final List<Estado_Servidor_Sustituto.Solicitud_Permiso> solicitudes = new ArrayList<>();
        String descripcion = "";
    }

    private void Atender_Conexion_Movil(int puerto, Socket socket, DataInputStream entrada, DataOutputStream salida)
    {
        ByteBuffer stream = Nuevo_Stream(_TAMANO_STREAM_CONEXION_MOVILES);
        if (!Recibir(stream, entrada)) return;
        short codigo = Gestion_de_Stream.Leer_Short(stream);
        if (codigo != Constantes._MENSAJE_DE_CLIENTE_MOVIL_A_SERVIDOR_CONEXIONES_CON_MOVILES__CONEXION)
        {
            Registrar("[" + puerto + "] se esperaba 4301 y llegó " + codigo);
            return;
        }
        Gestion_de_Stream.Leer_Int(stream);
        Gestion_de_Stream.Leer_Int(stream);
        String nacional = Gestion_de_Stream.Leer_String(stream);
        String completo = Gestion_de_Stream.Leer_String(stream);
        int id_cliente = Gestion_de_Stream.Leer_Int(stream);
        int version_app = Gestion_de_Stream.Leer_Int(stream);
        String imei = Gestion_de_Stream.Leer_String(stream);
        String modelo = Gestion_de_Stream.Leer_String(stream);
        String sistema_operativo = Gestion_de_Stream.Leer_String(stream);

        Sesion_Movil sesion = null, anterior = null;
        synchronized (estado)
        {
            Estado_Servidor_Sustituto.Cliente cliente = estado.Buscar_Cliente_Identificado(id_cliente, nacional);
            if (cliente != null && !detenido)
            {
                cliente.version_app = version_app;
                cliente.imei = imei;
                cliente.modelo = modelo;
                cliente.sistema_operativo = sistema_operativo;
                sesion = new Sesion_Movil(id_cliente, nacional, completo, socket);
                anterior = sesiones.put(id_cliente, sesion);
                estado.Guardar();
            }
        }
        if (anterior != null) anterior.Cerrar();
        if (sesion == null)
        {
            // Refused: the client does not close by itself, so the server does, right after.
            ByteBuffer rechazo = Nuevo_Stream(16);
            Gestion_de_Stream.Escribir_Short(rechazo, Constantes._MENSAJE_DE_SERVIDOR_CONEXIONES_CON_MOVILES_A_CLIENTE_MOVIL__RECHAZO);
            Gestion_de_Stream.Escribir_Integer(rechazo, 1);
            Enviar(rechazo, salida);
            Registrar("[" + puerto + "] 4301 de " + id_cliente + " (" + nacional + ") → -3401 (no registrado)");
            return;
        }

        try
        {
            if (!Enviar(sesion.Mensaje(Constantes._MENSAJE_DE_SERVIDOR_CONEXIONES_CON_MOVILES_A_CLIENTE_MOVIL__AUTORIZACION, 1), salida)) return;
            Registrar("[" + puerto + "] 4301 de " + id_cliente + " (" + nacional + ", app " + version_app + ") → 3401, conectado");
            Bucle_de_Sesion(puerto, sesion, entrada, salida);
        }
        finally
        {
            synchronized (estado)
            {
                if (sesiones.get(id_cliente) == sesion) sesiones.remove(id_cliente);
                estado.notifyAll();
            }
            Registrar("[" + puerto + "] desconectado " + id_cliente + " (" + nacional + ")");
        }
    }

    private void Bucle_de_Sesion(int puerto, Sesion_Movil sesion, DataInputStream entrada, DataOutputStream salida)
    {
        // The first 3411 goes out at once: its 4311 brings the phone's permissions and schedules.
        long proxima_comprobacion = 0;
        while (!sesion.cerrada)
        {
            Envio envio;
            synchronized (estado)
            {
                if (detenido) break;
                long ahora = Ahora();
                if (estado.Actualizar_Caducidades(ahora)) cambios_sin_guardar = true;
                envio = Siguiente_Envio(sesion, ahora, ahora >= proxima_comprobacion);
                if (cambios_sin_guardar)
                {
                    cambios_sin_guardar = false;
                    estado.Guardar();
                }
                if (envio == null)
                {
                    try { estado.wait(1000); } catch (InterruptedException e) { break; }
                    continue;
                }
            }
            boolean cortar = envio.codigo == Constantes._MENSAJE_DE_SERVIDOR_CONEXIONES_CON_MOVILES_A_CLIENTE_MOVIL__COMPROBAR_CONEXION && cortar_tras_el_proximo_3411.remove(sesion.id_cliente);
            // Sent whole at once (no Nagle wait), then reset: the phone can read it, not answer it.
            if (cortar) try { sesion.socket.setTcpNoDelay(true); sesion.socket.setSoLinger(true, 0); } catch (IOException ignored) {}
            if (!Enviar(envio.stream, salida)) return;
            // When this thread was held up after sending and the phone has answered already, the
            // link did not drop in time: the answer is read as usual.
            if (cortar) try { cortar = entrada.available() == 0; } catch (IOException e) { return; }
            if (cortar)
            {
                sesion.Cerrar();
                Registrar("[" + puerto + "] " + envio.descripcion + " → conexión cortada");
                return;
            }
            ByteBuffer respuesta = Nuevo_Stream(_TAMANO_STREAM_CONEXION_MOVILES);
            if (!Recibir(respuesta, entrada)) return;
            String resultado;
            synchronized (estado)
            {
                resultado = Procesar_Respuesta(sesion, envio, respuesta);
                estado.Guardar();
            }
            if (envio.codigo != Constantes._MENSAJE_DE_SERVIDOR_CONEXIONES_CON_MOVILES_A_CLIENTE_MOVIL__COMPROBAR_CONEXION || resultado.contains("cambios"))
                Registrar("[" + puerto + "] " + envio.descripcion + " → " + resultado);
            if (resultado.startsWith("error")) return;
            if (envio.codigo == Constantes._MENSAJE_DE_SERVIDOR_CONEXIONES_CON_MOVILES_A_CLIENTE_MOVIL__COMPROBAR_CONEXION)
                proxima_comprobacion = Ahora() + _SEGUNDOS_ENTRE_COMPROBACIONES_DE_CONEXION;
        }
        if (detenido && !sesion.cerrada)
        {
            // Server shutdown: the client closes and reconnects at once.
            ByteBuffer fin_de_conexion = Nuevo_Stream(16);
            Gestion_de_Stream.Escribir_Short(fin_de_conexion, Constantes._MENSAJE_DE_SERVIDOR_CONEXIONES_CON_MOVILES_A_CLIENTE_MOVIL__FIN_CONEXION);
            Enviar(fin_de_conexion, salida);
        }
    }

    /**
     * What to send next to this phone (called holding estado), or null to wait: the keep-alive
     * when due, then permission requests, ends of tracking alerts it receives, new alerts for it,
     * and position updates of the tracking alerts it receives.
     */
    private Envio Siguiente_Envio(Sesion_Movil sesion, long ahora, boolean comprobacion_pendiente)
    {
        Estado_Servidor_Sustituto.Cliente yo = estado.Buscar_Cliente_Identificado(sesion.id_cliente, sesion.numero_nacional);
        if (yo == null)
        {
            sesion.Cerrar();
            return null;
        }
        if (comprobacion_pendiente) return Mensaje_Comprobar_Conexion(sesion, yo);

        // 3413: senders that want to alert this phone and that it has not been told about.
        Envio envio = new Envio();
        for (Estado_Servidor_Sustituto.Solicitud_Permiso solicitud : estado.solicitudes)
        {
            if (solicitud.id_receptor == yo.id_cliente && !solicitud.entregada && estado.Buscar_Cliente_por_Id(solicitud.id_emisor) != null)
                envio.solicitudes.add(solicitud);
        }
        if (!envio.solicitudes.isEmpty())
        {
            envio.codigo = Constantes._MENSAJE_DE_SERVIDOR_CONEXIONES_CON_MOVILES_A_CLIENTE_MOVIL__PERMISOS_ALERTA;
            envio.stream = sesion.Mensaje(envio.codigo, 1);
            int posicion_cantidad = envio.stream.position();
            Gestion_de_Stream.Escribir_Short(envio.stream, (short) 0);
            List<Estado_Servidor_Sustituto.Solicitud_Permiso> incluidas = new ArrayList<>();
            for (Estado_Servidor_Sustituto.Solicitud_Permiso solicitud : envio.solicitudes)
            {
                if (envio.stream.position() > _TAMANO_UTIL_MENSAJE_MOVIL - 1024) break;
                Estado_Servidor_Sustituto.Cliente emisor = estado.Buscar_Cliente_por_Id(solicitud.id_emisor);
                Gestion_de_Stream.Escribir_Integer(envio.stream, emisor.id_cliente);
                Gestion_de_Stream.Escribir_String(envio.stream, emisor.numero_nacional);
                Gestion_de_Stream.Escribir_String(envio.stream, Recortar(emisor.nombre));
                Gestion_de_Stream.Escribir_String(envio.stream, Recortar(emisor.direccion));
                incluidas.add(solicitud);
            }
            envio.stream.putShort(posicion_cantidad, (short) incluidas.size());
            envio.solicitudes.retainAll(incluidas);
            envio.descripcion = "3413 a " + yo.id_cliente + ": " + incluidas.size() + " solicitudes de permiso";
            return envio;
        }

        // 3412 end marker: a tracking alert this phone was shown has ended.
        boolean recibiendo_seguimiento = false;
        for (Estado_Servidor_Sustituto.Alerta alerta : estado.alertas)
        {
            if (!alerta.Es_de_Seguimiento()) continue;
            for (Estado_Servidor_Sustituto.Destino destino : alerta.destinos)
            {
                if (destino.id_receptor != yo.id_cliente || !Estado_Servidor_Sustituto.Es_Estado_Avisado(destino.estado) || destino.terminado_por_receptor || destino.fin_enviado) continue;
                if (alerta.terminada) return Mensaje_Alerta(sesion, alerta, destino, false, true, ahora);
                recibiendo_seguimiento = true;
            }
        }

        // 3412 first delivery, one at a time. A phone shown a tracking alert ignores any other
        // alert until that one ends, so new ones wait.
        if (!recibiendo_seguimiento)
        {
            for (Estado_Servidor_Sustituto.Alerta alerta : estado.alertas)
            {
                if (alerta.terminada) continue;
                for (Estado_Servidor_Sustituto.Destino destino : alerta.destinos)
                {
                    if (destino.id_receptor != yo.id_cliente) continue;
                    // Pending, or refused for now (busy, out of schedule), or sent on a session
                    // that ended before the phone answered.
                    boolean toca = destino.estado == Constantes._ESTADO_LDALERTA__PENDIENTE_AVISO ||
                                   (destino.estado == Constantes._ESTADO_LDALERTA__INTENTANDO_AVISAR && ahora >= destino.proximo_intento_s) ||
                                   (destino.estado == Constantes._ESTADO_LDALERTA__AVISANDO && ahora - destino.ultimo_envio_s > _SEGUNDOS_ESPERA_RESPUESTA + 5);
                    if (!toca) continue;
                    Short permiso = estado.Permiso(yo.id_cliente, alerta.id_emisor);
                    if (permiso == null || permiso != Constantes._PERMISO_RECIBIR_ALARMAS_A_CLIENTE__SI)
                    {
                        destino.estado = Constantes._ESTADO_LDALARTA__MOVIL_NO_HA_DADO_PERMISO;
                        destino.fecha_entrega_s = ahora;
                        cambios_sin_guardar = true;
                        continue;
                    }
                    long retraso = ahora - alerta.fecha_referencia_s;
                    destino.alerta_tarde = retraso > _SEGUNDOS_PARA_ALERTA_TARDE ? (short) Math.min(retraso, Short.MAX_VALUE) : 0;
                    destino.estado = Constantes._ESTADO_LDALERTA__AVISANDO;
                    return Mensaje_Alerta(sesion, alerta, destino, true, false, ahora);
                }
            }
        }

        // 3412 update: a new position of a tracking alert this phone was shown, or every 20 s
        // the last one again, so that the phone can answer with its own end of the alert.
        for (Estado_Servidor_Sustituto.Alerta alerta : estado.alertas)
        {
            if (alerta.terminada || !alerta.Es_de_Seguimiento()) continue;
            for (Estado_Servidor_Sustituto.Destino destino : alerta.destinos)
            {
                if (destino.id_receptor != yo.id_cliente || !Estado_Servidor_Sustituto.Es_Estado_Avisado(destino.estado) || destino.terminado_por_receptor) continue;
                if (alerta.Ultima_Posicion().id_posicion != destino.id_posicion_enviada || ahora - destino.ultimo_envio_s >= _SEGUNDOS_ENTRE_COMPROBACIONES_DE_CONEXION)
                    return Mensaje_Alerta(sesion, alerta, destino, false, false, ahora);
            }
        }
        return null;
    }

    private static String Recortar(String texto)
    {
        return texto.length() > 200 ? texto.substring(0, 200) : texto;
    }

    /**
     * 3411: which of this phone's receivers are connected and accept it (in the exact form it
     * wrote them), then se/sa/sr of its current tracking alert.
     */
    private Envio Mensaje_Comprobar_Conexion(Sesion_Movil sesion, Estado_Servidor_Sustituto.Cliente yo)
    {
        List<String> conectados = new ArrayList<>();
        for (String numero : yo.numeros_a_avisar)
        {
            Estado_Servidor_Sustituto.Cliente receptor = estado.Buscar_Cliente_por_Numero(numero);
            Short permiso = receptor == null ? null : estado.Permiso(receptor.id_cliente, yo.id_cliente);
            if (receptor != null && receptor != yo && sesiones.containsKey(receptor.id_cliente) && permiso != null &&
                permiso == Constantes._PERMISO_RECIBIR_ALARMAS_A_CLIENTE__SI && !numero.isEmpty() && numero.length() <= 40 &&
                !conectados.contains(numero) && conectados.size() < Constantes._NUMERO_MAXIMO_DE_MOVILES_A_LOS_QUE_AVISAR_POR_LICENCIA)
                conectados.add(numero);
        }
        short entregadas = 0, aceptadas = 0, rechazadas = 0;
        Estado_Servidor_Sustituto.Alerta seguimiento = null;
        for (Estado_Servidor_Sustituto.Alerta alerta : estado.alertas)
            if (alerta.id_emisor == yo.id_cliente && !alerta.terminada && alerta.Es_de_Seguimiento()) seguimiento = alerta;
        if (seguimiento != null)
        {
            for (Estado_Servidor_Sustituto.Destino destino : seguimiento.destinos)
            {
                boolean rechazada = destino.estado == Constantes._ESTADO_LDALERTA__ALERTA_RECHAZADA_POR_DESTINO ||
                                    destino.estado == Constantes._ESTADO_LDALERTA__ACEPTO_Y_DEJO_DE_AYUDAR ||
                                    destino.estado == Constantes._ESTADO_LDALERTA__RECHAZADA_POR_TIMEOUT;
                if (rechazada) rechazadas++;
                if (rechazada || Estado_Servidor_Sustituto.Es_Estado_Avisado(destino.estado)) entregadas++;
                if (Estado_Servidor_Sustituto.Es_Estado_Avisado(destino.estado) && !destino.terminado_por_receptor) aceptadas++;
            }
        }

        Envio envio = new Envio();
        envio.codigo = Constantes._MENSAJE_DE_SERVIDOR_CONEXIONES_CON_MOVILES_A_CLIENTE_MOVIL__COMPROBAR_CONEXION;
        envio.stream = sesion.Mensaje(envio.codigo, 1);
        Gestion_de_Stream.Escribir_Short(envio.stream, (short) conectados.size());
        for (String numero : conectados) Gestion_de_Stream.Escribir_String(envio.stream, numero);
        Gestion_de_Stream.Escribir_Short(envio.stream, entregadas);
        Gestion_de_Stream.Escribir_Short(envio.stream, aceptadas);
        Gestion_de_Stream.Escribir_Short(envio.stream, rechazadas);
        envio.descripcion = "3411 a " + yo.id_cliente + " (conectados " + conectados + ", se/sa/sr " + entregadas + "/" + aceptadas + "/" + rechazadas + ")";
        return envio;
    }

    /** 3412 version 2: an alert's first delivery, a position update, or its end marker. */
    private Envio Mensaje_Alerta(Sesion_Movil sesion, Estado_Servidor_Sustituto.Alerta alerta, Estado_Servidor_Sustituto.Destino destino,
                                 boolean aviso_inicial, boolean fin, long ahora)
    {
        Estado_Servidor_Sustituto.Posicion posicion = alerta.Ultima_Posicion();
        Envio envio = new Envio();
        envio.codigo = Constantes._MENSAJE_DE_SERVIDOR_CONEXIONES_CON_MOVILES_A_CLIENTE_MOVIL__ALERTA;
        envio.alerta = alerta;
        envio.destino = destino;
        envio.aviso_inicial = aviso_inicial;
        envio.stream = sesion.Mensaje(envio.codigo, 2);
        Gestion_de_Stream.Escribir_Short(envio.stream, alerta.tipo_de_alerta);
        Gestion_de_Stream.Escribir_Integer(envio.stream, alerta.id_emisor);
        Gestion_de_Stream.Escribir_String(envio.stream, Recortar(alerta.comercio));
        Gestion_de_Stream.Escribir_String(envio.stream, Recortar(alerta.direccion));
        Gestion_de_Stream.Escribir_Long(envio.stream, alerta.fecha_cliente_utc_s);
        Gestion_de_Stream.Escribir_Long(envio.stream, alerta.fecha_cliente_local_s);
        Gestion_de_Stream.Escribir_Short(envio.stream, destino.alerta_tarde);
        Gestion_de_Stream.Escribir_Integer(envio.stream, posicion.id_posicion);
        Gestion_de_Stream.Escribir_Long(envio.stream, posicion.fecha_s);
        Gestion_de_Stream.Escribir_Integer(envio.stream, posicion.longitud);
        Gestion_de_Stream.Escribir_Integer(envio.stream, posicion.latitud);
        Gestion_de_Stream.Escribir_Integer(envio.stream, fin ? alerta.id_emisor : 0);
        Gestion_de_Stream.Escribir_Long(envio.stream, fin ? alerta.fecha_cliente_utc_s : 0);
        Gestion_de_Stream.Escribir_Integer(envio.stream, fin ? Constantes._VALOR__TERMINAR_ALERTA_QUE_SE_ESTA_RECIBIENDO : 0);
        destino.id_posicion_enviada = posicion.id_posicion;
        destino.ultimo_envio_s = ahora;
        if (fin) destino.fin_enviado = true;
        envio.descripcion = "3412 a " + destino.id_receptor + ": alerta tipo " + alerta.tipo_de_alerta + " de " + alerta.id_emisor +
                            (aviso_inicial ? " (aviso" + (destino.alerta_tarde > 0 ? ", tarde " + destino.alerta_tarde + " s" : "") + ")" : fin ? " (fin)" : " (posición " + posicion.id_posicion + ")");
        return envio;
    }

    /**
     * Reads the phone's one reply to what was sent (called holding estado). Returns a short
     * account for the log; one starting with "error" ends the session.
     */
    private String Procesar_Respuesta(Sesion_Movil sesion, Envio envio, ByteBuffer respuesta)
    {
        long ahora = Ahora();
        short codigo = Gestion_de_Stream.Leer_Short(respuesta);
        int version = Gestion_de_Stream.Leer_Int(respuesta);
        String nacional = Gestion_de_Stream.Leer_String(respuesta);
        String completo = Gestion_de_Stream.Leer_String(respuesta);
        int id_cliente = Gestion_de_Stream.Leer_Int(respuesta);
        if (!nacional.equals(sesion.numero_nacional) || !completo.equals(sesion.numero_completo) || id_cliente != sesion.id_cliente)
            return "error: identidad distinta en la respuesta " + codigo;

        switch (envio.codigo)
        {
            case Constantes._MENSAJE_DE_SERVIDOR_CONEXIONES_CON_MOVILES_A_CLIENTE_MOVIL__COMPROBAR_CONEXION:
                if (codigo != Constantes._MENSAJE_DE_CLIENTE_MOVIL_A_SERVIDOR_CONEXIONES_CON_MOVILES__EXISTO || version != 2) return "error: se esperaba 4311 y llegó " + codigo;
                return Procesar_Existo(sesion, respuesta, ahora);

            case Constantes._MENSAJE_DE_SERVIDOR_CONEXIONES_CON_MOVILES_A_CLIENTE_MOVIL__PERMISOS_ALERTA:
                if (codigo != Constantes._MENSAJE_DE_CLIENTE_MOVIL_A_SERVIDOR_CONEXIONES_CON_MOVILES__CONFIRMA_RECEPCION_PERMISOS_ALERTA) return "error: se esperaba 4313 y llegó " + codigo;
                for (Estado_Servidor_Sustituto.Solicitud_Permiso solicitud : envio.solicitudes) solicitud.entregada = true;
                return "4313 recibidas";

            default:
            {
                Estado_Servidor_Sustituto.Destino destino = envio.destino;
                if (codigo == Constantes._MENSAJE_DE_CLIENTE_MOVIL_A_SERVIDOR_CONEXIONES_CON_MOVILES__ALERTA_RECHAZADA ||
                    codigo == Constantes._MENSAJE_DE_CLIENTE_MOVIL_A_SERVIDOR_CONEXIONES_CON_MOVILES__ALERTA_RECHAZADA_POR_FUERA_DE_HORARIO)
                {
                    // Busy sending its own alert, or outside its schedule: try again later.
                    if (envio.aviso_inicial && destino.estado == Constantes._ESTADO_LDALERTA__AVISANDO)
                    {
                        destino.estado = Constantes._ESTADO_LDALERTA__INTENTANDO_AVISAR;
                        destino.proximo_intento_s = ahora + _SEGUNDOS_ENTRE_REINTENTOS_DE_AVISO;
                    }
                    return codigo + (codigo == Constantes._MENSAJE_DE_CLIENTE_MOVIL_A_SERVIDOR_CONEXIONES_CON_MOVILES__ALERTA_RECHAZADA ? " (está enviando una alerta)" : " (fuera de horario)");
                }
                if (codigo != Constantes._MENSAJE_DE_CLIENTE_MOVIL_A_SERVIDOR_CONEXIONES_CON_MOVILES__ALERTA_RECIBIDA || version != 2) return "error: se esperaba 4312 y llegó " + codigo;
                String resultado = "4312";
                if (envio.aviso_inicial && destino.estado == Constantes._ESTADO_LDALERTA__AVISANDO)
                {
                    destino.estado = destino.alerta_tarde > 0 ? Constantes._ESTADO_LDALERTA__AVISADO_TARDE : Constantes._ESTADO_LDALERTA__AVISADO;
                    destino.fecha_entrega_s = ahora;
                    resultado += " avisado (" + destino.estado + ")";
                }
                // The receiver may end an alert it was receiving: 1 rejected, 2 stopped helping,
                // 3 no answer in time.
                int id_emisor_a_terminar = Gestion_de_Stream.Leer_Int(respuesta);
                long fecha_a_terminar = Gestion_de_Stream.Leer_Long(respuesta);
                int motivo = Gestion_de_Stream.Leer_Int(respuesta);
                if (motivo >= Constantes._MOTIVO_RECHAZO_ALERTA__RECHAZADA && motivo <= Constantes._MOTIVO_RECHAZO_ALERTA__TIMEOUT)
                {
                    Estado_Servidor_Sustituto.Alerta alerta = estado.Buscar_Alerta(id_emisor_a_terminar, fecha_a_terminar);
                    if (alerta != null)
                    {
                        for (Estado_Servidor_Sustituto.Destino otro : alerta.destinos)
                        {
                            if (otro.id_receptor != sesion.id_cliente) continue;
                            otro.estado = (short) (Constantes._ESTADO_LDALERTA__ALERTA_RECHAZADA_POR_DESTINO + motivo - 1);
                            if (otro.fecha_entrega_s == 0) otro.fecha_entrega_s = ahora;
                            otro.terminado_por_receptor = true;
                        }
                    }
                    resultado += ", termina la alerta de " + id_emisor_a_terminar + " (motivo " + motivo + ")";
                }
                return resultado;
            }
        }
    }

    /**
     * 4311: positions not sent yet, a request to end this phone's own alert, its receive
     * schedules and its permission decisions as a receiver.
     */
    private String Procesar_Existo(Sesion_Movil sesion, ByteBuffer respuesta, long ahora)
    {
        Estado_Servidor_Sustituto.Cliente yo = estado.Buscar_Cliente_por_Id(sesion.id_cliente);
        List<String> cambios = new ArrayList<>();

        int numero_de_posiciones = Gestion_de_Stream.Leer_Int(respuesta);
        if (numero_de_posiciones < 0 || numero_de_posiciones > respuesta.remaining()) return "error: cantidad de posiciones " + numero_de_posiciones;
        List<Estado_Servidor_Sustituto.Posicion> posiciones = new ArrayList<>();
        for (int i = 0; i < numero_de_posiciones; i++)
        {
            Estado_Servidor_Sustituto.Posicion posicion = new Estado_Servidor_Sustituto.Posicion();
            posicion.id_posicion = Gestion_de_Stream.Leer_Int(respuesta);
            posicion.fecha_s = Gestion_de_Stream.Leer_Long(respuesta);
            posicion.longitud = Gestion_de_Stream.Leer_Int(respuesta);
            posicion.latitud = Gestion_de_Stream.Leer_Int(respuesta);
            posiciones.add(posicion);
        }
        posiciones.sort((a, b) -> Integer.compare(a.id_posicion, b.id_posicion));
        for (Estado_Servidor_Sustituto.Posicion posicion : posiciones)
        {
            if (posicion.fecha_s >= yo.fecha_posicion_s)
            {
                yo.id_posicion = posicion.id_posicion;
                yo.fecha_posicion_s = posicion.fecha_s;
                yo.longitud = posicion.longitud;
                yo.latitud = posicion.latitud;
            }
            // Positions newer than a tracking alert's last one go to its receivers.
            for (Estado_Servidor_Sustituto.Alerta alerta : estado.alertas)
            {
                if (alerta.id_emisor != yo.id_cliente || alerta.terminada || !alerta.Es_de_Seguimiento()) continue;
                if (posicion.id_posicion > alerta.Ultima_Posicion().id_posicion && alerta.posiciones.size() < Estado_Servidor_Sustituto._MAXIMO_DE_POSICIONES_POR_ALERTA)
                    alerta.posiciones.add(posicion);
            }
        }
        if (numero_de_posiciones > 0) cambios.add(numero_de_posiciones + " posiciones");

        long fecha_alerta_a_terminar = Gestion_de_Stream.Leer_Long(respuesta);
        int marca = Gestion_de_Stream.Leer_Int(respuesta);
        if (marca == Constantes._VALOR__TERMINAR_ALERTA_QUE_SE_ESTA_ENVIANDO)
        {
            Estado_Servidor_Sustituto.Alerta alerta = estado.Buscar_Alerta(yo.id_cliente, fecha_alerta_a_terminar);
            if (alerta != null && !alerta.terminada) estado.Terminar_Alerta(alerta, Constantes._ESTADO_LDALERTA__ALERTA_FINALIZADA_EN_ORIGEN, ahora);
            cambios.add("fin de su alerta " + fecha_alerta_a_terminar);
        }

        // Schedules: 0 means no change; otherwise the whole list.
        short numero_de_horarios = Gestion_de_Stream.Leer_Short(respuesta);
        if (numero_de_horarios > 0)
        {
            yo.horarios.clear();
            for (int i = 0; i < numero_de_horarios; i++)
            {
                Estado_Servidor_Sustituto.Horario horario = new Estado_Servidor_Sustituto.Horario();
                horario.id_horario = Gestion_de_Stream.Leer_Int(respuesta);
                horario.dias_semana = Gestion_de_Stream.Leer_Int(respuesta);
                horario.hora_desde_s = Gestion_de_Stream.Leer_Long(respuesta);
                horario.hora_hasta_s = Gestion_de_Stream.Leer_Long(respuesta);
                horario.activo = Gestion_de_Stream.Leer_Int(respuesta);
                yo.horarios.add(horario);
            }
            cambios.add(numero_de_horarios + " horarios");
        }

        // Permissions: this phone's decision, as a receiver, about each sender.
        short numero_de_permisos = Gestion_de_Stream.Leer_Short(respuesta);
        for (int i = 0; i < numero_de_permisos; i++)
        {
            int id_emisor = Gestion_de_Stream.Leer_Int(respuesta);
            short decision = Gestion_de_Stream.Leer_Short(respuesta);
            estado.Poner_Permiso(yo.id_cliente, id_emisor, decision);
            for (Estado_Servidor_Sustituto.Solicitud_Permiso solicitud : estado.solicitudes)
                if (solicitud.id_receptor == yo.id_cliente && solicitud.id_emisor == id_emisor) solicitud.entregada = true;
            cambios.add("permiso a " + id_emisor + ": " + decision);
        }
        return "4311" + (cambios.isEmpty() ? "" : " cambios: " + String.join(", ", cambios));
    }
}
