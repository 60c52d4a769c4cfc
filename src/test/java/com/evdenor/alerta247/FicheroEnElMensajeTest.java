package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.nio.ByteBuffer;

/** A payment's photo in the 2106 message: name, size, bytes, then the message goes on. */
public class FicheroEnElMensajeTest {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    @Test
    public void una_fotografia_que_no_se_puede_leer_no_desplaza_lo_que_sigue() throws Exception {
        // A folder where the photo should be: it has a size, but it cannot be read as a file.
        String camino = carpeta.newFolder("JPEG_1.jpg").getPath();
        ByteBuffer stream = ByteBuffer.allocate(65536);
        Gestion_de_Stream.Escribir_Fichero(stream, camino);
        Gestion_de_Stream.Escribir_Integer(stream, 7);

        stream.flip();
        assertEquals("JPEG_1.jpg", Gestion_de_Stream.Leer_String(stream));
        long tamano = Gestion_de_Stream.Leer_Long(stream);
        stream.position(stream.position() + (int) tamano);
        assertEquals(7, Gestion_de_Stream.Leer_Int(stream));
    }
}
