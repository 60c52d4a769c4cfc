package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The Bluetooth LE alert button: found, chosen, connected by the service; its presses raise the alert. */
public class BotonBluetoothTest extends PruebaConServidor {

    @Test
    public void se_busca_se_elige_se_conecta_y_la_doble_pulsacion_envia_la_alerta() {
        Llegar_a_Datos_del_Cliente("3001234567");
        Rellenar(R.id.datos_del_cliente_tV_Nombre, "Ana Pérez");
        Rellenar(R.id.datos_del_cliente_tV_Direccion__Vehiculo_Matricula, "Calle 1 # 2-3");
        BotonBluetooth boton = new BotonBluetooth("BotonSOS", "FF:FF:10:20:30:40");

        Elegir_Boton_Bluetooth("BotonSOS");
        assertEquals("BotonSOS(FF:FF:10:20:30:40)", Configuracion("BOTON"));
        assertEquals("BotonSOS(FF:FF:10:20:30:40)", Texto(R.id.datos_del_cliente_tV_Boton_Bluetooth));
        assertTrue(telefono.Esperar(() -> boton.Notificando(), 30));
        assertTrue(VG.vg_datos_bluetooth.isBotonBluetoothConectado());
        // The user looks at the screen while the service settles its link to the button just chosen (403/402/401).
        telefono.Esperar(() -> false, 10);
        assertTrue(telefono.Esperar(() -> boton.Notificando(), 30));

        // Two presses are configured: one alone raises nothing, two in a row raise the alert.
        boton.Pulsar();
        telefono.Seguir();
        assertTrue(servidor.Estado().alertas.isEmpty());
        boton.Pulsar();
        boton.Pulsar();
        assertTrue(telefono.Esperar(() -> !servidor.Estado().alertas.isEmpty(), 20));
        // A real alert of a fixed place from a client the billing stand-in has not seen pay.
        assertEquals(1, servidor.Estado().alertas.get(0).tipo_de_alerta);
        assertFalse(servidor.Estado().alertas.get(0).pagada);
    }
}
