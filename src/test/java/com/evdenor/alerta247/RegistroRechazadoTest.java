/*
 * Registers a number through the normal start and waits for the connection to the stub. It then
 * changes the phone model and empties the country, so the app looks like another phone.
 * Registering the same number again must be refused: the registration screen stays, showing the
 * number-in-use message.
 */
package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RegistroRechazadoTest extends PruebaConServidor {

    @Test
    public void el_numero_en_uso_en_otro_movil_se_rechaza_con_su_mensaje() {
        Llegar_a_Datos_del_Cliente("3001234567");
        assertTrue(telefono.Esperar(() -> VG.vg.conectados_a_servidor, 20));

        // The same number, from another phone with the app freshly installed, while the first one is connected.
        VG.vg_datos_movil.modelo_de_movil = "Otro movil";
        VG.vg_datos_cliente.pais = "";
        telefono.Abrir(new Intent(RuntimeEnvironment.getApplication(), Registrar_NumeroActivity.class), -1);
        Registrar_Numero("Colombia", "Bogotá", "3001234567");
        // The answer comes from the stub, so the test waits up to 20 for the message view to
        // become visible.
        assertTrue(telefono.Esperar(() -> telefono.Pantalla().findViewById(R.id.registrar_numero_tV_Mensaje).getVisibility() == View.VISIBLE, 20));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.numero_celular_existe), Texto(R.id.registrar_numero_tV_Mensaje));
        assertEquals(Registrar_NumeroActivity.class, Pantalla());
    }
}
