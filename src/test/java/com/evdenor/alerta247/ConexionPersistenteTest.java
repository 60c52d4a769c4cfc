package com.evdenor.alerta247;

import static org.junit.Assert.assertTrue;


import org.junit.Test;

/** The service's persistent connection, once the start is done. (One test a class: the app's statics live as long as the JVM.) */
public class ConexionPersistenteTest extends PruebaConServidor {

    @Test
    public void la_conexion_persistente_se_identifica_y_responde_a_las_comprobaciones() {
        Llegar_a_Datos_del_Cliente("3001234567");

        assertTrue(telefono.Esperar(() -> VG.vg.conectados_a_servidor, 20));
        // 10: the app has answered the server's 3411 with its 4311.
        assertTrue(telefono.Esperar(() -> VG.vg_testeo == 10, 20));
        assertTrue(VG.vg.conectados_a_servidor);
    }
}
