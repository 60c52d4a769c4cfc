package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The payment method and rates, asked of the updates server and then kept for a while. */
public class FormaDePagoTest extends PruebaConServidor {

    @Test
    public void muestra_la_forma_de_pago_y_las_tarifas_del_servidor_y_despues_las_guardadas() {
        Llegar_a_Datos_del_Cliente("3001234567");
        telefono.Abrir(new Intent(RuntimeEnvironment.getApplication(), FormaDePagoActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1);
        assertTrue(telefono.Esperar(() -> telefono.Pantalla().findViewById(R.id.forma_de_pago_cL_Info).getVisibility() == View.VISIBLE, 20));
        String forma_de_pago = Texto(R.id.forma_de_pago_tV_Info02);
        assertTrue(forma_de_pago, forma_de_pago.contains("Tarifas de ejemplo"));
        assertEquals("Servicio expirado", Texto(R.id.forma_de_pago_tV_Fecha_Fin_Servicio));

        // Within 15 minutes the panel shows again what the server sent, without asking it.
        Tocar(R.id.forma_de_pago_tV_Continuar_Info);
        servidor.Detener();
        Tocar(R.id.forma_de_pago_iV_Info);
        assertTrue(telefono.Esperar(() -> telefono.Pantalla().findViewById(R.id.forma_de_pago_cL_Info).getVisibility() == View.VISIBLE, 20));
        assertEquals(forma_de_pago, Texto(R.id.forma_de_pago_tV_Info02));
    }
}
