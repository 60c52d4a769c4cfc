package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;

/** An alert the alerts server never got is sent again (2303) once it is back; the header shows the connection. */
public class AlertasAntiguasTest extends PruebaConServidor {

    /** The drawable the header's connection icon shows. */
    private int Icono_de_Conexion() {
        android.widget.ImageView icono = telefono.Pantalla().findViewById(R.id.main_iV_Conectado);
        return org.robolectric.Shadows.shadowOf(icono.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void una_alerta_que_no_llego_al_servidor_se_reenvia_cuando_vuelve() throws Exception {
        telefono.contactos.add(new String[]{"Bea", "3007654321"});
        Llegar_a_la_Pantalla_Principal("3001234567");
        Elegir_Boton_de_la_App_y_Contacto("Bea");

        // The servers go down: the header turns from connected to disconnected.
        assertTrue(telefono.Esperar(() -> Icono_de_Conexion() == R.drawable.circulo_verde, 60));
        servidor.Detener();
        assertTrue(telefono.Esperar(() -> Icono_de_Conexion() == R.drawable.circulo_rojo, 120));

        // The user sends an alert meanwhile: the app gives up after trying, and keeps it as not delivered to the server (-1).
        Pulsar_Enviar_Alerta();
        assertTrue(telefono.Esperar(() -> VG.vg_datos_enviar_alerta.permitir_nueva_alerta_real, 200));
        assertEquals("-1", OtroTelefono.Filas("SELECT estado_alerta FROM Alertas_Enviadas"));

        // The servers are back: the service's thread of old alerts sends it (2303) and stores it as delivered to the server.
        servidor = ServidorSustituto.Arrancar(new File(carpeta.getRoot(), "estado"), new File("stubs/datos_referencia.txt"));
        assertTrue(telefono.Esperar(() -> !servidor.Estado().alertas.isEmpty(), 120));
        assertEquals(1, servidor.Estado().alertas.size());
        assertTrue(telefono.Esperar(() -> !"-1".equals(OtroTelefono.Filas("SELECT estado_alerta FROM Alertas_Enviadas")), 90));
        assertTrue(telefono.Esperar(() -> Icono_de_Conexion() == R.drawable.circulo_verde, 90));
    }
}
