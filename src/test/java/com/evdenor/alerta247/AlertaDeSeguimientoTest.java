package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

/**
 * The follow-me alert, from the side menu, to Bogotá's security service, whose phone has the app
 * (a second phone, played through the stub).
 */
public class AlertaDeSeguimientoTest extends PruebaConServidor {

    private void Abrir_Alerta_de_Seguimiento() {
        ((NavigationView) telefono.Pantalla().findViewById(R.id.main_menu_lateral_nV_Menu_Lateral)).getMenu().performIdentifierAction(R.id.mI_Alerta_de_Seguimiento, 0);
        telefono.Seguir();
        assertEquals(AlertaDeSeguimientoActivity.class, Pantalla());
    }

    @Test
    public void se_envia_real_se_siguen_sus_contadores_se_detiene_y_se_envia_de_prueba() throws Exception {
        OtroMovil servicio_de_seguridad = new OtroMovil("Bogotá", "3009990001");
        Llegar_a_Datos_del_Cliente("3001234567", R.id.tipos_de_alerta_cB_Alerta_Posicion_Variable);
        Llegar_a_la_Pantalla_Principal();
        Estado_Servidor_Sustituto.Cliente cliente = servidor.Estado().Buscar_Cliente_por_Id(VG.vg_datos_cliente.id_cliente);
        cliente.fecha_fin_servicio_s = ServidorSustituto.Ahora() + 86400;   // paid: the real alert is relayed

        // The service's phone accepts this client's alerts; the user looks at the phones again and sees it.
        assertTrue(telefono.Esperar(() -> Short.valueOf((short) 1).equals(servidor.Estado().Permiso(servicio_de_seguridad.id_cliente, cliente.id_cliente)), 120));
        Abrir_Configuracion();
        assertTrue(telefono.Esperar(() -> VG.vg_datos_cliente.moviles_a_llamar[0].acepta_alertas == 1, 20));
        telefono.Pantalla().onBackPressed();
        telefono.Seguir();

        Abrir_Alerta_de_Seguimiento();
        Tocar(R.id.alerta_de_seguimiento_tV_Salir_de_Info);
        Escribir(R.id.alerta_de_seguimiento_eT_Identificacion, "Taxi blanco ABC123");
        Tocar("3009990001");
        Tocar(R.id.alerta_de_seguimiento_tV_Alerta_Real);
        assertTrue(telefono.Esperar(() -> !servicio_de_seguridad.Alertas().isEmpty(), 20));
        assertEquals(6, servicio_de_seguridad.Alertas().get(0).tipo);
        assertEquals("Taxi blanco ABC123", servicio_de_seguridad.Alertas().get(0).direccion);

        // Requests, delivered, following, refused: the server's counts come with its keep-alive.
        assertTrue(telefono.Esperar(() -> Texto(R.id.alerta_de_seguimiento_tV_Siguiendole).equals("1"), 40));
        assertEquals("1", Texto(R.id.alerta_de_seguimiento_tV_Solicitudes_de_Seguimiento));
        assertEquals("1", Texto(R.id.alerta_de_seguimiento_tV_Entregadas));
        assertEquals("0", Texto(R.id.alerta_de_seguimiento_tV_Rechazadas));

        Tocar(R.id.alerta_de_seguimiento_iV_Detener_Alerta);
        assertTrue(telefono.Esperar(() -> servicio_de_seguridad.Alertas().stream().anyMatch(alerta -> alerta.fin), 40));

        // Then a test one, to the same phone.
        telefono.Pantalla().onBackPressed();
        telefono.Seguir();
        Abrir_Alerta_de_Seguimiento();
        Tocar(R.id.alerta_de_seguimiento_tV_Alerta_de_Prueba);
        assertTrue(telefono.Esperar(() -> servicio_de_seguridad.Alertas().stream().anyMatch(alerta -> alerta.tipo == 66), 40));
    }
}
