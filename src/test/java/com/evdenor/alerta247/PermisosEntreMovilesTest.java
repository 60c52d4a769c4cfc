package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Phone A adds phone B as a phone to alert; B is asked, accepts, and A sees it. B is a second JVM (OtroTelefono). */
public class PermisosEntreMovilesTest extends PruebaConServidor {

    @Test
    public void el_movil_avisado_acepta_al_que_le_quiere_avisar_y_este_lo_ve() throws Exception {
        try (OtroTelefono.Movil b = OtroTelefono.Abrir("3007654321")) {
            b.Ordenar("principal");
            telefono.contactos.add(new String[]{"Bea", "3007654321"});
            Llegar_a_la_Pantalla_Principal("3001234567");
            assertEquals("MainActivity", b.Respuesta(telefono, 300));

            Abrir_Configuracion();
            Tocar(R.id.datos_del_cliente_tV_Modificar_Numeros_a_los_que_Llamar);
            Tocar("Bea");
            Tocar(R.id.listado_contactos_tV_Aceptar);
            Tocar(R.id.datos_del_cliente_b_Aceptar);

            b.Ordenar("esperar 90 SELECT COUNT(*) FROM Permisos WHERE estado=0");
            assertEquals("1", b.Respuesta(telefono, 120));
            b.Ordenar("tocar_id main_iV_Permisos");
            assertEquals("MainActivity", b.Respuesta(telefono, 60));
            int id_a = servidor.Estado().Buscar_Cliente_por_Numero("3001234567").id_cliente, id_b = servidor.Estado().Buscar_Cliente_por_Numero("3007654321").id_cliente;
            b.Ordenar("tocar Ana Pérez");
            assertEquals("MainActivity", b.Respuesta(telefono, 60));
            // B's link drops as the server asks for its next keep-alive answer: the decision goes again once B reconnects.
            servidor.cortar_tras_el_proximo_3411.add(id_b);
            b.Ordenar("consulta SELECT estado FROM Permisos");
            assertEquals("1", b.Respuesta(telefono, 60));

            // B's decision reaches the server in a keep-alive answer (4311).
            assertTrue(telefono.Esperar(() -> Short.valueOf((short) 1).equals(servidor.Estado().Permiso(id_b, id_a)), 90));

            // A opens its data: the service asks the server again (2302) and the list shows B accepting.
            assertEquals(MainActivity.class, Pantalla());
            Tocar(R.id.main_iV_Configuracion);
            assertTrue(telefono.Esperar(() -> "1".equals(OtroTelefono.Filas("SELECT acepta_alertas FROM Moviles_a_Llamar WHERE movil='3007654321'")), 90));
            assertEquals(1, VG.vg_datos_cliente.moviles_a_llamar[0].acepta_alertas);
        }
    }
}
