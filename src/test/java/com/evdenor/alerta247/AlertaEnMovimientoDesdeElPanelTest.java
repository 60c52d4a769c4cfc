package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

/**
 * A moving alert from the panel to Bogotá's security service, whose phone has the app and accepts
 * this client (a second phone, played through the stub): counted, relayed, stopped, its delivery
 * shown in the sent alerts, then deleted. Meanwhile an alert from that phone is refused (4314) and
 * received once this one has ended.
 */
public class AlertaEnMovimientoDesdeElPanelTest extends PruebaConServidor {

    @Test
    public void se_envia_se_detiene_se_ve_su_entrega_y_se_elimina() throws Exception {
        OtroMovil servicio_de_seguridad = new OtroMovil("Bogotá", "3009990001");
        Llegar_a_Datos_del_Cliente("3001234567", R.id.tipos_de_alerta_cB_Alerta_Posicion_Variable);
        Llegar_a_la_Pantalla_Principal();
        Estado_Servidor_Sustituto.Cliente cliente = servidor.Estado().Buscar_Cliente_por_Id(VG.vg_datos_cliente.id_cliente);
        cliente.fecha_fin_servicio_s = ServidorSustituto.Ahora() + 86400;   // paid: the real alert is relayed

        // This phone accepts the service's alerts.
        servicio_de_seguridad.Pedir_Permiso("Seguridad Bogotá", "Calle 26", "3001234567");
        Tocar(R.id.main_iV_Permisos);
        assertTrue(telefono.Esperar(() -> Se_Ve("Seguridad Bogotá"), 30));
        Tocar("Seguridad Bogotá");

        // The service's phone accepts this client; the user sees it in the data and ticks the panel's send button.
        assertTrue(telefono.Esperar(() -> Short.valueOf((short) 1).equals(servidor.Estado().Permiso(servicio_de_seguridad.id_cliente, cliente.id_cliente)), 120));
        Abrir_Configuracion();
        assertTrue(telefono.Esperar(() -> VG.vg_datos_cliente.moviles_a_llamar[0].acepta_alertas == 1, 20));
        telefono.Pantalla().findViewById(R.id.datos_del_cliente_cB_Generar_Alerta_con_Boton_en_app).performClick();
        Tocar(R.id.datos_del_cliente_b_Aceptar);
        assertEquals(MainActivity.class, Pantalla());
        Tocar(R.id.main_iV_Inicio);

        // The panel counts the connected phones that accept this client's alerts (with the next keep-alive).
        assertTrue(telefono.Esperar(() -> " 01/01".equals(Texto(R.id.FragmentoPanelAlerta_tV_Numero_de_Moviles_Conectados)), 60));

        Pulsar_Enviar_Alerta();
        assertTrue(telefono.Esperar(() -> !servicio_de_seguridad.Alertas().isEmpty(), 30));
        assertEquals(5, servicio_de_seguridad.Alertas().get(0).tipo);
        assertTrue(telefono.Esperar(() -> telefono.Pantalla().findViewById(R.id.FragmentoPanelAlerta_iV_Detener_Alerta).getVisibility() == View.VISIBLE, 20));

        // While sending, an alert to this phone is refused (4314): the server will try again.
        assertEquals(3201, servicio_de_seguridad.Enviar_Alerta(Constantes._TIPO_DE_ALERTA__POSICION_FIJA_DE_PRUEBA, "Seguridad Bogotá", "Calle 26", ServidorSustituto.Ahora(), -740817501, 46097101, "3001234567"));
        Estado_Servidor_Sustituto.Destino destino = servidor.Estado().alertas.get(1).destinos.get(0);
        assertTrue(telefono.Esperar(() -> destino.proximo_intento_s != 0 && destino.estado == Constantes._ESTADO_LDALERTA__INTENTANDO_AVISAR, 40));

        Tocar(R.id.FragmentoPanelAlerta_iV_Detener_Alerta);
        assertTrue(telefono.Esperar(() -> servicio_de_seguridad.Alertas().stream().anyMatch(alerta -> alerta.fin), 40));
        // The server's next try finds this phone free: the panel shows the alert, and the user silences it.
        assertTrue(telefono.Esperar(() -> "Seguridad Bogotá".equals(Texto(R.id.FragmentoPanelAlerta_tV_Nombre)), 60));
        Tocar(R.id.FragmentoPanelAlerta_b_Silenciar_Alerta);

        // Sent alerts (tab 2): the phone's delivery, asked from the alerts server (2304).
        Tocar(R.id.main_iV_Alertas_Enviadas);
        assertTrue(telefono.Esperar(() -> "99".equals(OtroTelefono.Filas("SELECT estado_ldalerta FROM LDAlertas_Enviadas")), 120));
        assertTrue(telefono.Esperar(() -> Se_Ve("3009990001") && Texto(R.id.item_listado_ldalertas_enviadas_Fecha_Hora_Entrega).startsWith("Entregada en "), 30));

        // Deleted from the popup menu, once the user confirms.
        Elegir_en_el_Menu(R.string.menu_eliminar_alertas_enviadas);
        Responder(true);
        assertEquals("0", OtroTelefono.Filas("SELECT COUNT(*) FROM LDAlertas_Enviadas"));
        assertTrue(Se_Ve(telefono.Pantalla().getString(R.string.texto_sin_alertas_enviadas)));
    }
}
