package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/** The phone's contacts as recipients of alerts: listed from the phone, those with the app, the chosen ones back. */
@Config(qualifiers = "h800dp")   // a phone tall enough to show the whole list
public class ContactosTest extends PruebaConServidor {

    private void Esperar_Listado() {
        assertTrue(telefono.Esperar(() -> telefono.Pantalla().findViewById(R.id.listado_contactos_tV_Aceptar).getVisibility() == View.VISIBLE, 20));
    }

    @Test
    public void lista_los_contactos_del_telefono_marca_los_que_tienen_la_app_y_devuelve_los_elegidos() throws Exception {
        Registrar_Otro_Movil("3007654321");
        Llegar_a_Datos_del_Cliente("3001234567");
        // Back while the list still loads leaves the numbers as they were.
        assertTrue(telefono.Pantalla().findViewById(R.id.datos_del_cliente_tV_Modificar_Numeros_a_los_que_Llamar).performClick());
        telefono.Esperar(() -> Pantalla() == ListadoContactosActivity.class, 5);
        telefono.Pantalla().onBackPressed();
        telefono.Seguir();
        assertEquals("3009990001", VG.vg_datos_cliente.moviles_a_llamar[0].numero_movil);
        assertEquals(1, VG.vg_datos_cliente.numero_de_moviles);

        Tocar(R.id.datos_del_cliente_tV_Modificar_Numeros_a_los_que_Llamar);
        Esperar_Listado();
        // Not the three-digit number nor the phone's own.
        assertEquals(Arrays.asList("Carlos Gómez", "Luisa Martínez"), Filas(R.id.listado_contactos_rV_Listado, R.id.item_entrada_de_datos_tV_Texto));

        // The user saves a new contact on the phone, then reloads the list.
        telefono.contactos.add(new String[]{"Andrés Ruiz", "311 222 3344"});
        Tocar(R.id.listado_contactos_iV_Recargar_Contactos);
        Esperar_Listado();
        assertEquals(Arrays.asList("Andrés Ruiz", "Carlos Gómez", "Luisa Martínez"), Filas(R.id.listado_contactos_rV_Listado, R.id.item_entrada_de_datos_tV_Texto));

        Tocar(R.id.listado_contactos_cB_Solo_Clientes_con_app);
        Esperar_Listado();
        assertEquals(Collections.singletonList("Luisa Martínez"), Filas(R.id.listado_contactos_rV_Listado, R.id.item_entrada_de_datos_tV_Texto));
        Tocar("Luisa Martínez");
        Tocar(R.id.listado_contactos_tV_Aceptar);

        assertEquals(DatosDelClienteActivity.class, Pantalla());
        // The chosen contacts replace the numbers that were not among them (the city's service).
        assertEquals(Collections.singletonList("Luisa Martínez"), Filas(R.id.datos_del_cliente_rV_Numeros_a_los_que_Avisar, R.id.item_moviles_a_llamar_tV_Nombre));
        assertEquals("3007654321", VG.vg_datos_cliente.moviles_a_llamar[0].numero_movil);
    }
}
