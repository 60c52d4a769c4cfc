/*
 * Checks which senders' alerts the connection thread admits. It calls the thread's private
 * Admitimos_Alertas_de_Cliente through reflection against a prepared
 * VG.listado_clientes_permitidos, and only the sender whose first status is 1 passes.
 */
package com.evdenor.alerta247;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/** The rules a received alert and a press of the send button go through. */
@RunWith(RobolectricTestRunner.class)
public class AlertaRecibidaReglasTest {

    private static boolean Admitida(int id_cliente) throws Exception {
        // getDeclaredMethod plus setAccessible(true) reaches the method whatever its access. Each
        // call builds a new thread object on the application context.
        Method admitimos = ClaseHiloConexionPersistenteconelServidordeMoviles.class.getDeclaredMethod("Admitimos_Alertas_de_Cliente", int.class);
        admitimos.setAccessible(true);
        return (boolean) admitimos.invoke(new ClaseHiloConexionPersistenteconelServidordeMoviles(RuntimeEnvironment.getApplication()), id_cliente);
    }

    @Test
    public void solo_se_admiten_alertas_de_un_emisor_aceptado() throws Exception {
        // VG's list is static and shared within the process, so it is cleared first to keep
        // entries from other tests out.
        VG.listado_clientes_permitidos.clear();
        // The first short is the status under test (1 accepted, 0 pending, -1 refused); the second
        // is 1 in every entry.
        VG.listado_clientes_permitidos.put(1, new Tipos.tipo_clientes_permitidos((short) 1, (short) 1));
        VG.listado_clientes_permitidos.put(2, new Tipos.tipo_clientes_permitidos((short) 0, (short) 1));
        VG.listado_clientes_permitidos.put(3, new Tipos.tipo_clientes_permitidos((short) -1, (short) 1));
        assertTrue(Admitida(1));
        assertFalse(Admitida(2));   // pending
        assertFalse(Admitida(3));   // refused
        assertFalse(Admitida(4));   // unknown sender
    }
}
