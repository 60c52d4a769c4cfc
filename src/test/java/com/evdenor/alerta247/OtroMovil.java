package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A second phone with the app, played by the test through the stub's protocol. The app's own
 * threads cannot be it: they take their identity from VG, which the app under test holds in this
 * JVM. It registers, asks to alert numbers (2302), sends alerts (2301), and keeps a persistent
 * connection that accepts every sender asking to alert it, answers each alert as shown (4312), and
 * sends its positions and the end of its alert with its keep-alive answers (4311).
 */
final class OtroMovil {

    /** An alert as this phone received it (3412): its first delivery, a new position, or its end. */
    static final class Alerta {
        short tipo;
        int id_emisor, longitud, latitud;
        String nombre, direccion;
        boolean fin;
    }

    final String numero_nacional;
    final String numero_completo;
    final int id_cliente;
    private final List<Alerta> alertas = new ArrayList<>();
    /** Positions (longitude, latitude, times 1e7) for the next keep-alive answer. */
    final ConcurrentLinkedQueue<int[]> posiciones = new ConcurrentLinkedQueue<>();
    /** Its alert to end (client time, s) in the next keep-alive answer; 0 for none. */
    volatile long alerta_a_terminar_s;
    private final ConcurrentLinkedQueue<Integer> emisores_aceptados = new ConcurrentLinkedQueue<>();
    private int id_posicion;

    /** Registers the number in Colombia (4399) and opens its persistent connection (4301). */
    OtroMovil(String ciudad, String numero) throws IOException {
        numero_nacional = numero;
        ByteBuffer respuesta = Pedir(ServidorSustituto._PUERTO_REGISTRO, (short) 4399, 1, 3, numero, "", "Colombia", ciudad, 1, "", "OtroMovil", "14", "", "");
        assertEquals(3499, Gestion_de_Stream.Leer_Short(respuesta));
        Gestion_de_Stream.Leer_Int(respuesta);
        Gestion_de_Stream.Leer_String(respuesta);
        numero_completo = Gestion_de_Stream.Leer_String(respuesta);
        id_cliente = Gestion_de_Stream.Leer_Int(respuesta);
        Socket conexion = new Socket(ServidorSustituto._DIRECCION_DE_ESCUCHA, ServidorSustituto._PUERTO_CONEXION_MOVILES + numero.charAt(numero.length() - 1) - '0');
        DataOutputStream salida = new DataOutputStream(conexion.getOutputStream());
        DataInputStream entrada = new DataInputStream(conexion.getInputStream());
        ByteBuffer autorizacion = ServidorSustituto.Nuevo_Stream(ServidorSustituto._TAMANO_STREAM_CONEXION_MOVILES);
        assertTrue(ServidorSustituto.Enviar(Mensaje((short) 4301, 2, 3, Yo(), 2407, "", "OtroMovil", "14"), salida));
        assertTrue(ServidorSustituto.Recibir(autorizacion, entrada) && Gestion_de_Stream.Leer_Short(autorizacion) == 3401);
        Thread hilo = new Thread(() -> Atender(entrada, salida), "OtroMovil-" + numero);
        hilo.setDaemon(true);
        hilo.start();
    }

    /** 2302: asks the server whether these numbers accept its alerts; the answer per number. */
    List<Short> Pedir_Permiso(String nombre, String direccion, String... numeros) throws IOException {
        ByteBuffer respuesta = Pedir(ServidorSustituto._PUERTO_ALERTAS, (short) 2302, 1, 3, Yo(), nombre, direccion, (short) numeros.length, numeros);
        List<Short> estados = new ArrayList<>();
        if (Gestion_de_Stream.Leer_Short(respuesta) != 3202) return estados;
        Gestion_de_Stream.Leer_Int(respuesta);
        Leer_Identidad(respuesta);
        for (int i = Gestion_de_Stream.Leer_Short(respuesta); i > 0; i--) estados.add(Gestion_de_Stream.Leer_Short(respuesta));
        return estados;
    }

    /** 2301: sends an alert of that type from that position (times 1e7); the server's answer code. The phone's clock is Colombia's (UTC-5). */
    short Enviar_Alerta(short tipo, String nombre, String direccion, long fecha_s, int longitud, int latitud, String... numeros) throws IOException {
        ByteBuffer respuesta = Pedir(ServidorSustituto._PUERTO_ALERTAS, (short) 2301, 2, 3, Yo(), tipo, "Desconocida", "", nombre, direccion, fecha_s, fecha_s - 5 * 3600, -1,
                id_posicion++, fecha_s, longitud, latitud, (short) numeros.length, numeros);
        return Gestion_de_Stream.Leer_Short(respuesta);
    }

    /** The persistent connection: one answer to each message of the server. */
    private void Atender(DataInputStream entrada, DataOutputStream salida) {
        ByteBuffer mensaje = ServidorSustituto.Nuevo_Stream(ServidorSustituto._TAMANO_STREAM_CONEXION_MOVILES);
        while (ServidorSustituto.Recibir(mensaje, entrada)) {
            short codigo = Gestion_de_Stream.Leer_Short(mensaje);
            if (codigo != 3411 && codigo != 3412 && codigo != 3413) return;
            Gestion_de_Stream.Leer_Int(mensaje);
            Leer_Identidad(mensaje);
            ByteBuffer respuesta;
            if (codigo == 3411) {
                List<Object> posiciones_a_enviar = new ArrayList<>(), emisores = new ArrayList<>();
                for (int[] posicion; (posicion = posiciones.poll()) != null; ) posiciones_a_enviar.add(new Object[]{id_posicion++, ServidorSustituto.Ahora(), posicion[0], posicion[1]});
                for (Integer emisor; (emisor = emisores_aceptados.poll()) != null; ) emisores.add(new Object[]{emisor, (short) 1});
                long terminar_s = alerta_a_terminar_s;
                alerta_a_terminar_s = 0;
                respuesta = Mensaje((short) 4311, 2, Yo(), posiciones_a_enviar.size(), posiciones_a_enviar.toArray(),
                        terminar_s, terminar_s == 0 ? 0 : Constantes._VALOR__TERMINAR_ALERTA_QUE_SE_ESTA_ENVIANDO, (short) 0, (short) emisores.size(), emisores.toArray());
            } else if (codigo == 3412) {
                Alerta alerta = new Alerta();
                alerta.tipo = Gestion_de_Stream.Leer_Short(mensaje);
                alerta.id_emisor = Gestion_de_Stream.Leer_Int(mensaje);
                alerta.nombre = Gestion_de_Stream.Leer_String(mensaje);
                alerta.direccion = Gestion_de_Stream.Leer_String(mensaje);
                mensaje.position(mensaje.position() + 8 + 8 + 2 + 4 + 8);    // its times, lateness, position id and time
                alerta.longitud = Gestion_de_Stream.Leer_Int(mensaje);
                alerta.latitud = Gestion_de_Stream.Leer_Int(mensaje);
                mensaje.position(mensaje.position() + 4 + 8);                // the alert to end: its sender and time
                alerta.fin = Gestion_de_Stream.Leer_Int(mensaje) == Constantes._VALOR__TERMINAR_ALERTA_QUE_SE_ESTA_RECIBIENDO;
                synchronized (alertas) {
                    alertas.add(alerta);
                }
                respuesta = Mensaje((short) 4312, 2, Yo(), 0, 0L, 0);
            } else {
                for (int i = Gestion_de_Stream.Leer_Short(mensaje); i > 0; i--) {
                    emisores_aceptados.add(Gestion_de_Stream.Leer_Int(mensaje));
                    for (int campo = 0; campo < 3; campo++) Gestion_de_Stream.Leer_String(mensaje);
                }
                respuesta = Mensaje((short) 4313, 1, Yo());
            }
            if (!ServidorSustituto.Enviar(respuesta, salida)) return;
        }
    }

    /** The alerts received so far, in order. */
    List<Alerta> Alertas() {
        synchronized (alertas) {
            return new ArrayList<>(alertas);
        }
    }

    private Object[] Yo() {
        return new Object[]{numero_nacional, numero_completo, id_cliente};
    }

    private static void Leer_Identidad(ByteBuffer mensaje) {
        Gestion_de_Stream.Leer_String(mensaje);
        Gestion_de_Stream.Leer_String(mensaje);
        Gestion_de_Stream.Leer_Int(mensaje);
    }

    /** A message of these fields, each with its type's encoding; an array adds each of its fields. */
    private static ByteBuffer Mensaje(Object... campos) {
        ByteBuffer mensaje = ServidorSustituto.Nuevo_Stream(ServidorSustituto._TAMANO_STREAM_CONEXION_MOVILES);
        Escribir(mensaje, campos);
        return mensaje;
    }

    private static void Escribir(ByteBuffer mensaje, Object[] campos) {
        for (Object campo : campos) {
            if (campo instanceof Short) Gestion_de_Stream.Escribir_Short(mensaje, (Short) campo);
            else if (campo instanceof Integer) Gestion_de_Stream.Escribir_Integer(mensaje, (Integer) campo);
            else if (campo instanceof Long) Gestion_de_Stream.Escribir_Long(mensaje, (Long) campo);
            else if (campo instanceof Object[]) Escribir(mensaje, (Object[]) campo);
            else Gestion_de_Stream.Escribir_String(mensaje, (String) campo);
        }
    }

    /** One request and its reply, on a connection of its own. */
    private static ByteBuffer Pedir(int puerto, Object... campos) throws IOException {
        try (Socket socket = new Socket(ServidorSustituto._DIRECCION_DE_ESCUCHA, puerto)) {
            socket.setSoTimeout(20000);
            assertTrue(ServidorSustituto.Enviar(Mensaje(campos), new DataOutputStream(socket.getOutputStream())));
            ByteBuffer respuesta = ServidorSustituto.Nuevo_Stream(ServidorSustituto._TAMANO_STREAM_REGISTRO);
            assertTrue(ServidorSustituto.Recibir(respuesta, new DataInputStream(socket.getInputStream())));
            return respuesta;
        }
    }
}
