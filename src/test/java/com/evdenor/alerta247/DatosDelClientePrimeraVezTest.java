/*
 * Checks the client data screen on first arrival: Aceptar stays disabled until the required fields
 * are filled, the name is stored as soon as it is entered, and Aceptar then opens the schedule
 * list.
 */
package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DatosDelClientePrimeraVezTest extends PruebaConServidor {

    @Test
    public void aceptar_se_habilita_con_los_datos_obligatorios_y_lleva_a_los_horarios() {
        Llegar_a_Datos_del_Cliente("3001234567");
        assertEquals(DatosDelClienteActivity.class, Pantalla());
        assertFalse(telefono.Pantalla().findViewById(R.id.datos_del_cliente_b_Aceptar).isEnabled());

        Rellenar_Datos_del_Cliente();
        assertTrue(telefono.Pantalla().findViewById(R.id.datos_del_cliente_b_Aceptar).isEnabled());
        // Already stored before Aceptar is touched.
        assertEquals("Ana Pérez", Configuracion("NOMBRE CLIENTE"));

        Tocar(R.id.datos_del_cliente_b_Aceptar);
        assertEquals(ListadoHorariosActivity.class, Pantalla());
    }
}
