/*
 * Checks number registration against the stub. A valid number is registered, and its client id is
 * kept in VG. The city's service becomes the first phone to alert, and the app moves on to
 * permissions. Numbers that break the country's rules get a yellow field and never reach the stub.
 * Both tests share a helper that sets the earlier start steps straight in VG and then picks the
 * country and city. Along the way it leaves the country list once and reopens it.
 */
package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RegistroTest extends PruebaConServidor {

    /** The earlier steps of the start are done: conditions accepted, fixed alerts. */
    private void Elegir_Pais_y_Ciudad() {
        // Setting these in VG skips the conditions and alert type screens; 1 is the type the
        // helper's comment calls fixed alerts.
        VG.vg_datos_cliente.condiciones_aceptadas = true;
        VG.vg_datos_cliente.tipo_alerta_a_enviar = 1;
        telefono.Abrir(new Intent(RuntimeEnvironment.getApplication(), Registrar_NumeroActivity.class), -1);
        telefono.Seguir();
        // The user goes back as soon as the countries show, and opens them again.
        assertTrue(telefono.Pantalla().findViewById(R.id.registrar_numero_tV_Pais).performClick());
        assertTrue(telefono.Esperar(() -> Pantalla() == EntradaDeDatosActivity.class, 20));
        telefono.Pantalla().onBackPressed();
        // The wait's result is not asserted: the next tap asserts by itself that the country view
        // is on screen and clickable.
        telefono.Esperar(() -> Pantalla() == Registrar_NumeroActivity.class, 5);
        Tocar(R.id.registrar_numero_tV_Pais);
        assertTrue(telefono.Esperar(() -> Pantalla() == EntradaDeDatosActivity.class, 20));
        Tocar("Colombia");
        Tocar(R.id.entrada_de_datos_tV_Continuar);
        assertEquals("Colombia", Texto(R.id.registrar_numero_tV_Pais));
        Tocar(R.id.registrar_numero_tV_Ciudad);
        Tocar("Bogotá");
        Tocar(R.id.entrada_de_datos_tV_Continuar);
        assertEquals("Bogotá", Texto(R.id.registrar_numero_tV_Ciudad));
    }

    @Test
    public void registra_el_numero_y_el_servicio_de_la_ciudad_es_el_primer_movil_a_avisar() {
        Elegir_Pais_y_Ciudad();
        Escribir(R.id.registrar_numero_eT_Numero, "3001234567");
        Tocar(R.id.registrar_numero_tV_Verificar);
        assertTrue(telefono.Esperar(() -> Pantalla() != Registrar_NumeroActivity.class, 20));

        Estado_Servidor_Sustituto.Cliente cliente = servidor.Estado().Buscar_Cliente_por_Numero("3001234567");
        assertNotNull(cliente);
        assertEquals(cliente.id_cliente, VG.vg_datos_cliente.id_cliente);
        // Slot 0 of moviles_a_llamar must hold the service number, filled from the registration
        // answer.
        assertEquals("3009990001", VG.vg_datos_cliente.moviles_a_llamar[0].numero_movil);
        assertEquals(PermisosAppActivity.class, Pantalla());
    }

    @Test
    public void un_numero_que_no_cumple_las_reglas_del_pais_no_se_registra() {
        Elegir_Pais_y_Ciudad();
        // Wrong first digit, then one digit short: the number is marked and nothing is sent.
        for (String numero : new String[]{"2001234567", "300123456"}) {
            Escribir(R.id.registrar_numero_eT_Numero, numero);
            Tocar(R.id.registrar_numero_tV_Verificar);
            assertEquals(Registrar_NumeroActivity.class, Pantalla());
            // A rejected number keeps the screen and sets the field's background to the yellow
            // rounded drawable, checked through the resource id it was created from.
            assertEquals(R.drawable.rectangulo_redondeado_abierto_izquierda__amarillo,
                    shadowOf(telefono.Pantalla().findViewById(R.id.registrar_numero_eT_Numero).getBackground()).getCreatedFromResId());
        }
        // No client on the stub proves neither number was sent.
        assertTrue(servidor.Estado().clientes.isEmpty());
    }
}
