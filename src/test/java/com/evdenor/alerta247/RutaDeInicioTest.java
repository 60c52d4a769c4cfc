/*
 * Checks the order of the start route one step at a time. Each step sets only the global state
 * that the previous step was missing, then asserts the screen that routing now opens. The test
 * ends when every step is met and routing reaches the main screen.
 */
package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/** Comun.Ir_a_Activity_Correspondiente: the first unmet step of the start decides the screen. */
@RunWith(RobolectricTestRunner.class)
public class RutaDeInicioTest {

    private static String Siguiente_Pantalla() {
        Application aplicacion = RuntimeEnvironment.getApplication();
        Comun.Ir_a_Activity_Correspondiente(aplicacion);
        // getNextStartedActivity takes the intent off the shadow's queue, so each call sees only
        // the screen its own routing started.
        return shadowOf(aplicacion).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void cada_paso_sin_cumplir_lleva_a_su_pantalla_en_orden() {
        assertEquals(".LegalActivity", Siguiente_Pantalla());
        VG.vg_datos_cliente.condiciones_aceptadas = true;
        assertEquals(".TiposDeAlertaActivity", Siguiente_Pantalla());
        VG.vg_datos_cliente.tipo_alerta_a_enviar = 1;
        assertEquals(".Registrar_NumeroActivity", Siguiente_Pantalla());
        VG.vg_datos_cliente.pais = "Colombia";
        VG.vg_datos_cliente.ciudad_con_servicio_profesional = "Bogotá";
        VG.vg_datos_movil.numero_de_movil.numero_nacional = "3001234567";
        // Country, city and national number are not enough, so the route stays on registration
        // until numero_completo is set.
        assertEquals(".Registrar_NumeroActivity", Siguiente_Pantalla());
        VG.vg_datos_movil.numero_de_movil.numero_completo = "+573001234567";
        assertEquals(".PermisosAppActivity", Siguiente_Pantalla());

        // Granting these permissions alone still leaves the permissions screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_CONTACTS, Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        assertEquals(".PermisosAppActivity", Siguiente_Pantalla());
        shadowOf((PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(RuntimeEnvironment.getApplication().getPackageName(), true);
        // Ignoring battery optimisation still leaves the permissions screen too. It is passed only
        // once overlay drawing is also allowed.
        assertEquals(".PermisosAppActivity", Siguiente_Pantalla());
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(".DatosDelClienteActivity", Siguiente_Pantalla());
        // Reaching the client-data step also starts the ServicioAlertas247 service.
        assertEquals(".ServicioAlertas247", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getShortClassName());

        VG.vg_datos_cliente.documento_identificacion = "79123456";
        VG.vg_datos_cliente.nombre = "Ana";
        VG.vg_datos_cliente.direccion = "Calle 1";
        VG.vg_datos_cliente.ciudad = "Bogotá";
        VG.vg_datos_cliente.departamento = "Amazonas";
        VG.vg_datos_cliente.sector = "comercio";
        VG.vg_datos_cliente.email = "ana@example.com";
        // With every client field set, including the email, the route goes on to the schedules
        // list. It reaches the main screen only once a schedule exists.
        assertEquals(".ListadoHorariosActivity", Siguiente_Pantalla());
        VG.vg.estado_configuracion.existe_horario = true;
        assertEquals(".MainActivity", Siguiente_Pantalla());
    }
}
