/*
 * Packs values into a ByteBuffer and reads them back from a ByteBuffer or a DataInputStream, with
 * the same field layout on both sides. A string is an int count of chars followed by one short per
 * char. A file is its name as such a string, then a long size, then its raw bytes. The
 * DataInputStream readers reverse each value's bytes, so they expect little-endian data, while the
 * ByteBuffer methods use whatever byte order the buffer is set to.
 */
package com.evdenor.alerta247;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

final class Gestion_de_Stream
{
    private Gestion_de_Stream()
    {

    }

    static void Escribir_Short(ByteBuffer stream_al_que_escribir, final short dato)
    {
        stream_al_que_escribir.putShort(dato);
    }

    static void Escribir_Integer(ByteBuffer stream_al_que_escribir, final int dato)
    {
        stream_al_que_escribir.putInt(dato);
    }

    static void Escribir_Long(ByteBuffer stream_al_que_escribir, final long dato)
    {
        stream_al_que_escribir.putLong(dato);
    }

    /**
     * A null string is written with length 0, so reading it back gives an empty string, not null;
     * for example "ab" takes 4 + 2 + 2 = 8 bytes.
     */
    static void Escribir_String(ByteBuffer stream_al_que_escribir, final String dato)
    {
        if (dato != null)
        {
            Escribir_Integer(stream_al_que_escribir, dato.length());

            for(int caracter=0; caracter<dato.length(); caracter++)
            {
                Escribir_Short(stream_al_que_escribir, (short) dato.charAt(caracter)); // El caracter viene como un Char que ocupa un Short.
            }
        }
        else
        {
            Escribir_Integer(stream_al_que_escribir, 0); // Si es nulo entonces es una cadena de longitud 0.
        }
    }

    /**
     * The layout written is name string, long size, then the content bytes; a file that is missing
     * or empty gives size 0 and no content.
     */
    static void Escribir_Fichero(ByteBuffer stream_al_que_escribir, final String camino)
    {
        final File fichero = new File(camino);

        // Guardo el nombre del fichero.
        Escribir_String(stream_al_que_escribir, fichero.getName());

        // Tamaño del fichero que se leerá.
        final int posicion_tamano = stream_al_que_escribir.position();
        Escribir_Long(stream_al_que_escribir, fichero.length());

        if (fichero.length() > 0)
        {
            try (final FileInputStream fileInputStream = new FileInputStream(fichero))
            {
                final byte[] bytes = new byte[fileInputStream.available()];
                if (fileInputStream.read(bytes) != -1)
                {
                    stream_al_que_escribir.put(bytes);
                }
            }
            catch (IOException ignored)
            {
                // An unreadable file goes as an empty one: the size must not announce bytes that
                // do not follow, or every later field would be read out of place.
                stream_al_que_escribir.position(posicion_tamano);
                Escribir_Long(stream_al_que_escribir, 0);
            }
        }
    }

    static short Leer_Short(ByteBuffer stream_del_que_leer)
    {
        return stream_del_que_leer.getShort();
    }

    static int Leer_Int(ByteBuffer stream_del_que_leer)
    {
        return stream_del_que_leer.getInt();
    }

    static long Leer_Long(ByteBuffer stream_del_que_leer)
    {
        return stream_del_que_leer.getLong();
    }

    static String Leer_String(ByteBuffer stream_del_que_leer)
    {
        final StringBuilder cadena = new StringBuilder();

        int longitud = Leer_Int(stream_del_que_leer);

        for (int i = 0; i < longitud; i++)
        {
            cadena.append((char)Leer_Short(stream_del_que_leer));
        }

        return cadena.toString();
    }

    private static short Leer_Short(DataInputStream stream_del_que_leer)
    {
        try
        {
            return Short.reverseBytes(stream_del_que_leer.readShort());
        }
        catch (IOException ignored)
        {
            return -1;
        }
    }

    /**
     * Returns -1 on a failed read; as a string length, -1 makes Leer_String return an empty
     * string.
     */
    static int Leer_Int(DataInputStream stream_del_que_leer)
    {
        try
        {
            return Integer.reverseBytes(stream_del_que_leer.readInt());
        }
        catch (IOException ignored)
        {
            return -1;
        }
    }

    static long Leer_Long(DataInputStream stream_del_que_leer)
    {
        try
        {
            return Long.reverseBytes(stream_del_que_leer.readLong());
        }
        catch (IOException ignored)
        {
            return -1;
        }
    }

    static String Leer_String(DataInputStream stream_del_que_leer)
    {
        final StringBuilder cadena = new StringBuilder();

        int longitud = Leer_Int(stream_del_que_leer);

        for (int i = 0; i < longitud; i++)
        {
            cadena.append((char)Leer_Short(stream_del_que_leer));
        }

        return cadena.toString();
    }
}
