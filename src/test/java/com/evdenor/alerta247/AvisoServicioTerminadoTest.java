package com.evdenor.alerta247;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The notice once the service has ended.
 * The payments request (2106) goes only with the phone's MAC: the host needs a network interface
 * with a hardware address (in a bare network namespace, add one: ip link add wlan0 type bridge).
 */
public class AvisoServicioTerminadoTest extends PruebaConServidor {

    @Test
    public void con_la_fecha_de_fin_pasada_avisa_que_termino_el_tiempo() {
        Llegar_a_Datos_del_Cliente("3001234567");
        servidor.Estado().Buscar_Cliente_por_Numero("3001234567").fecha_fin_servicio_s = System.currentTimeMillis() / 1000 - 86400;
        telefono.Abrir(new Intent(RuntimeEnvironment.getApplication(), FormaDePagoActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1);
        assertTrue(telefono.Esperar(() -> AvisoFechaDeFinTest.Aviso().equals("Terminó el tiempo de envío de alertas reales."), 20));
    }
}
