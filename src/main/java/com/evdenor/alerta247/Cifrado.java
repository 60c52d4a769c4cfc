package com.evdenor.alerta247;

import java.io.DataInputStream;
import java.nio.ByteBuffer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cifrado de los paquetes que se cambian con los servidores. AES en modo CTR: cifra y descifra con
 * la misma operación y no cambia la longitud de los datos, así que el paquete cifrado ocupa lo mismo
 * que el original.
 */
final class Cifrado {

    private static final byte[] _CLAVE = {
            0x41, 0x6c, 0x65, 0x72, 0x74, 0x61, 0x32, 0x34, 0x37, 0x2d, 0x45, 0x76, 0x64, 0x65, 0x6e, 0x6f };
    private static final byte[] _VECTOR_INICIAL = {
            0x13, 0x37, 0x24, 0x07, 0x5a, 0x11, 0x6e, 0x2f, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

    private Cifrado() {

    }

    /**
     * Cifra en el mismo buffer los bytes desde la posición indicada hasta la posición actual, que no cambia.
     */
    static void Cifrar(ByteBuffer stream, int desde) {
        Transformar(stream, desde, stream.position());
    }

    /**
     * Lee un paquete tal como lo escribe Enviar (longitud en 4 bytes big-endian y los bytes cifrados)
     * y deja en el buffer los datos descifrados, desde la posición 0 hasta el límite.
     *
     * @return false si la longitud no cabe en el buffer o no se pudo leer el paquete completo
     */
    static boolean Descifrar(DataInputStream stream_del_que_leer, ByteBuffer stream_de_salida) {
        try {
            int longitud = stream_del_que_leer.readInt();

            if (longitud < 0 || longitud > stream_de_salida.capacity()) {
                return false;
            }

            byte[] datos = new byte[longitud];
            stream_del_que_leer.readFully(datos);

            stream_de_salida.clear();
            stream_de_salida.put(datos);
            Transformar(stream_de_salida, 0, longitud);
            stream_de_salida.flip();

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void Transformar(ByteBuffer stream, int desde, int hasta) {
        try {
            byte[] datos = new byte[hasta - desde];
            for (int i = 0; i < datos.length; i++) datos[i] = stream.get(desde + i);

            Cipher cifrador = Cipher.getInstance("AES/CTR/NoPadding");
            cifrador.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(_CLAVE, "AES"), new IvParameterSpec(_VECTOR_INICIAL));
            datos = cifrador.doFinal(datos);

            for (int i = 0; i < datos.length; i++) stream.put(desde + i, datos[i]);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
