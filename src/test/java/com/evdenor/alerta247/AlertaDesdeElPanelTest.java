package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

/** The user sends a real alert with the panel's button; the billing stand-in answers unpaid. */
public class AlertaDesdeElPanelTest extends PruebaConServidor {

    @Test
    public void el_boton_del_panel_envia_una_alerta_y_otra_no_hasta_pasado_el_bloqueo() {
        telefono.contactos.add(new String[]{"Bea", "3007654321"});
        Llegar_a_la_Pantalla_Principal("3001234567");
        Elegir_Boton_de_la_App_y_Contacto("Bea");
        assertEquals(MainActivity.class, Pantalla());
        assertEquals(View.VISIBLE, telefono.Pantalla().findViewById(R.id.FragmentoPanelAlerta_iV_Enviar_Alerta).getVisibility());

        Pulsar_Enviar_Alerta();
        assertTrue(telefono.Esperar(() -> !servidor.Estado().alertas.isEmpty(), 30));
        assertTrue(!servidor.Estado().alertas.get(0).pagada);
        // Stored as received and not paid (-100).
        assertTrue(telefono.Esperar(() -> "-100".equals(OtroTelefono.Filas("SELECT estado_alerta FROM Alertas_Enviadas")), 30));

        // Within the 60 s after an alert, another press sends nothing.
        Pulsar_Enviar_Alerta();
        telefono.Esperar(() -> servidor.Estado().alertas.size() > 1, 5);
        assertEquals(1, servidor.Estado().alertas.size());
        assertEquals("1", OtroTelefono.Filas("SELECT COUNT(*) FROM Alertas_Enviadas"));
    }
}
