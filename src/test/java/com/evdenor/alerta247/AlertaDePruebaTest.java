package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;

/** A test alert from the client's data screen to a phone that accepts this client's alerts. */
@Config(qualifiers = "h800dp")   // a phone tall enough to show the whole list
public class AlertaDePruebaTest extends PruebaConServidor {

    private boolean Cubierta() {
        return telefono.Pantalla().findViewById(R.id.datos_del_cliente_cL_Barra_de_Progreso).getVisibility() == View.VISIBLE;
    }

    /** The user taps the test alert button: the screen is covered until the service is done with it. */
    private void Enviar_Alerta_de_Prueba() {
        assertTrue(telefono.Pantalla().findViewById(R.id.datos_del_cliente_b_Enviar_Alerta_de_Prueba).performClick());
        assertTrue(Cubierta());
        assertTrue(telefono.Esperar(() -> !Cubierta(), 20));
    }

    @Test
    public void la_alerta_de_prueba_llega_al_servidor_y_la_pantalla_se_libera() throws Exception {
        Estado_Servidor_Sustituto.Cliente luisa = Registrar_Otro_Movil("3007654321");
        Llegar_a_Datos_del_Cliente("3001234567");
        // Luisa accepts this client's alerts on her phone.
        servidor.Estado().Poner_Permiso(luisa.id_cliente, VG.vg_datos_cliente.id_cliente, Constantes._PERMISO_RECIBIR_ALARMAS_A_CLIENTE__SI);
        Rellenar_Datos_del_Cliente();
        Tocar(R.id.datos_del_cliente_tV_Modificar_Numeros_a_los_que_Llamar);
        assertTrue(telefono.Esperar(() -> telefono.Pantalla().findViewById(R.id.listado_contactos_tV_Aceptar).getVisibility() == View.VISIBLE, 20));
        Tocar("Luisa Martínez");
        Tocar(R.id.listado_contactos_tV_Aceptar);
        assertTrue(telefono.Esperar(() -> telefono.Pantalla().findViewById(R.id.datos_del_cliente_b_Enviar_Alerta_de_Prueba).isEnabled(), 30));

        // With the alerts server down, the screen is freed when the wait is over, and the user can try again.
        servidor.Detener();
        Enviar_Alerta_de_Prueba();
        servidor = ServidorSustituto.Arrancar(new File(carpeta.getRoot(), "estado"), new File("stubs/datos_referencia.txt"));
        assertTrue(telefono.Esperar(() -> telefono.Pantalla().findViewById(R.id.datos_del_cliente_b_Enviar_Alerta_de_Prueba).isEnabled(), 20));

        Enviar_Alerta_de_Prueba();
        Estado_Servidor_Sustituto.Alerta alerta = servidor.Estado().alertas.get(0);
        assertEquals(Constantes._TIPO_DE_ALERTA__POSICION_FIJA_DE_PRUEBA, alerta.tipo_de_alerta);
        assertEquals("3007654321", alerta.destinos.get(0).numero);
        assertEquals(luisa.id_cliente, alerta.destinos.get(0).id_receptor);
    }
}
