package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Unregistering: the app deletes its local data and ends its process (System.exit(0)), which would
 * end the test JVM too. So the phone runs in a JVM of its own here, against this test's stub, and
 * its process ending is seen as it is: the process exits with 0.
 */
public class DesregistroTest extends PruebaConServidor {

    /** The phone, run by the test below in its own JVM (surefire leaves nested classes alone). */
    public static class Telefono extends PruebaConServidor {

        /** The stub is the test's, in the other JVM. */
        @Before
        @Override
        public void Arrancar_Servidor() {
        }

        @After
        @Override
        public void Detener() {
            telefono.Apagar();
        }

        @Test
        public void desregistrar() {
            Llegar_a_Datos_del_Cliente("3001234567");
            Tocar(R.id.datos_del_cliente_b_Desregistrar);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            telefono.Esperar(() -> false, 30);
            fail("la app sigue abierta");
        }
    }

    @Test
    public void desregistrar_da_de_baja_el_numero_borra_los_datos_y_cierra_la_app() throws Exception {
        Process proceso = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Drobolectric.usePreinstrumentedJars=false", "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"),
                "-cp", System.getProperty("java.class.path"), "org.junit.runner.JUnitCore", Telefono.class.getName()).redirectErrorStream(true).start();
        // Its screens and messages go to this test's output.
        proceso.getInputStream().transferTo(System.out);
        // 0 only from the app's System.exit(0), which it calls once the server confirmed and the database was deleted.
        assertEquals(0, proceso.waitFor());
        assertFalse(servidor.Estado().Buscar_Cliente_por_Pais_y_Numero("Colombia", "3001234567").registrado);
    }
}
