/*
 * Drives a fresh install through the conditions, the fixed alert type and registration until the
 * permissions screen shows. It then checks that a refused permission is asked for again. Once
 * permissions are granted, each permission is asked for one at a time in a fixed order of five.
 * The run ends on the client data screen with ServicioAlertas247 running.
 */
package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermisosTest extends PruebaConServidor {

    @Test
    public void se_piden_uno_a_uno_en_orden_y_al_final_arranca_el_servicio() {
        telefono.Arrancar();
        Tocar(R.id.legal_cB_Aceptar_Condiciones);
        Tocar(R.id.legal_tV_Continuar);
        Tocar(R.id.tipos_de_alerta_cB_Alerta_Posicion_Fija);
        Tocar(R.id.tipos_de_alerta_tV_Aceptar);
        Registrar_Numero("Colombia", "Bogotá", "3001234567");
        assertTrue(telefono.Esperar(() -> Pantalla() == PermisosAppActivity.class, 20));

        // Refused: the same permission is asked again.
        Tocar(R.id.permisos_app_tV_Continuar);
        String primero = Texto(R.id.permisos_app_tV_Texto_Info_Permiso);
        // With conceder_permisos false the phone refuses, so the screen must keep showing the same
        // permission text read just before.
        telefono.conceder_permisos = false;
        Tocar(R.id.permisos_app_tV_Continuar);
        assertEquals(primero, Texto(R.id.permisos_app_tV_Texto_Info_Permiso));

        telefono.conceder_permisos = true;
        List<String> pedidos = new ArrayList<>();
        // Each pass reads the text before granting, so pedidos keeps the order asked; its first
        // entry is the permission refused above.
        while (Pantalla() == PermisosAppActivity.class) {
            pedidos.add(Texto(R.id.permisos_app_tV_Texto_Info_Permiso));
            Tocar(R.id.permisos_app_tV_Continuar);
        }
        android.content.Context contexto = RuntimeEnvironment.getApplication();
        assertEquals(Arrays.asList(contexto.getString(R.string.texto_Permisos_App_Permiso_Gestion_de_Llamadas),
                contexto.getString(R.string.texto_Permisos_App_Acceso_a_sus_Contactos),
                contexto.getString(R.string.texto_Permisos_App_Solicitud_Ignorar_Optimizacion_de_Bateria),
                contexto.getString(R.string.texto_Permisos_App_Acceso_al_Bluetooth),
                contexto.getString(R.string.texto_Permisos_App_Mostrar_Ventanas)), pedidos);
        assertEquals(DatosDelClienteActivity.class, Pantalla());
        // The service is running by the time the last permission is granted.
        assertTrue(Comun.Servicio_Activo(contexto, ServicioAlertas247.class));
    }
}
