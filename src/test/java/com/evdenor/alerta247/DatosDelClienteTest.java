/*
 * Fills the client screen field by field, changes sound, vibration and the press count, and checks
 * each value in the stored configuration and in VG. After Aceptar it waits for the updates
 * server's copy of the client to carry the same data.
 */
package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;

/** The client's data on its screen: each field through the data entry screen, then Aceptar. */
public class DatosDelClienteTest extends PruebaConServidor {

    @Test
    public void los_datos_editados_se_guardan_y_se_envian_al_servidor_de_actualizaciones() {
        Llegar_a_Datos_del_Cliente("3001234567");
        // The city cannot be edited on this screen.
        assertFalse(telefono.Pantalla().findViewById(R.id.datos_del_cliente_tV_Ciudad).isEnabled());
        Rellenar_Datos_del_Cliente();
        // The email is typed on the phone's keyboard for emails.
        Tocar(R.id.datos_del_cliente_tV_Email);
        // Only the class and variation bits are compared, so extra flags such as multi-line do not
        // change the result.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                ((EditText) telefono.Pantalla().findViewById(R.id.entrada_de_datos_eT_Texto)).getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION));
        Tocar(R.id.entrada_de_datos_tV_Continuar);
        // Sound and vibration start on; the user switches both off (the boxes have no click handler, only a change listener).
        telefono.Pantalla().findViewById(R.id.datos_del_cliente_cB_Sonido).performClick();
        telefono.Pantalla().findViewById(R.id.datos_del_cliente_cB_Vibrar).performClick();
        ((Spinner) telefono.Pantalla().findViewById(R.id.datos_del_cliente_s_Numero_de_Pulsaciones)).setSelection(2);
        // Lets the change listeners and the spinner's selection run before the values are read.
        telefono.Seguir();

        assertEquals("Antioquía", Configuracion("DEPARTAMENTO CLIENTE"));
        assertEquals("hoteles", VG.vg_datos_cliente.sector);
        assertEquals("Calle 1 # 2-3", Configuracion("DIRECCION CLIENTE"));
        assertEquals("0", Configuracion("SASO"));
        assertEquals("0", Configuracion("SAVI"));
        assertFalse(VG.vg_datos_de_alerta_recibida.reproducir_sonido || VG.vg_datos_de_alerta_recibida.vibrar);
        assertEquals("4", Configuracion("PULSACIONES"));
        assertEquals(4, VG.vg_datos_bluetooth.getNumeroDePulsaciones());

        Tocar(R.id.datos_del_cliente_b_Aceptar);
        assertEquals(ListadoHorariosActivity.class, Pantalla());
        Estado_Servidor_Sustituto.Cliente cliente = servidor.Estado().Buscar_Cliente_por_Numero("3001234567");
        // The email is the one value waited for; once it is there the other fields are read at
        // once, so they are expected to have arrived with it.
        assertTrue(telefono.Esperar(() -> cliente.email.equals("ana@correo.example"), 20));
        assertEquals("80123456", cliente.documento_identificacion);
        assertEquals("Ana Pérez", cliente.nombre);
        assertEquals("Antioquía", cliente.departamento);
        assertEquals("hoteles", cliente.sector);
    }
}
