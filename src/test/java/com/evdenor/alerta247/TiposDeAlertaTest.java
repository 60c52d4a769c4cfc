/*
 * Walks from the legal screen to the alert-type screen, then checks two things: that choosing the
 * variable alert without location permission detours to the permission screen and leaves the box
 * unchecked, and that with the permission granted the choice is saved as "2" and the route moves
 * on to number registration.
 */
package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import org.junit.Test;

public class TiposDeAlertaTest extends PruebaConServidor {

    @Test
    public void la_alerta_variable_pide_la_ubicacion_y_se_guarda() {
        telefono.Arrancar();
        Tocar(R.id.legal_cB_Aceptar_Condiciones);
        Tocar(R.id.legal_tV_Continuar);

        // Without location permission, variable opens the permission screen in its location-only mode.
        telefono.conceder_permisos = false;
        Tocar(R.id.tipos_de_alerta_cB_Alerta_Posicion_Variable);
        assertEquals(PermisosAppActivity.class, Pantalla());
        // The permission screen is opened with "origen" 2.
        assertEquals(2, telefono.Pantalla().getIntent().getIntExtra("origen", -1));
        telefono.Pantalla().onBackPressed();
        telefono.Seguir();
        assertEquals(TiposDeAlertaActivity.class, Pantalla());
        assertTrue(!((CheckBox) telefono.Pantalla().findViewById(R.id.tipos_de_alerta_cB_Alerta_Posicion_Variable)).isChecked());

        telefono.conceder_permisos = true;
        Tocar(R.id.tipos_de_alerta_cB_Alerta_Posicion_Variable);
        // Taps Continuar for each permission step while the permission screen stays open, stopping
        // after 5 taps.
        for (int permiso = 0; permiso < 5 && Pantalla() == PermisosAppActivity.class; permiso++) {
            Tocar(R.id.permisos_app_tV_Continuar);
        }
        assertEquals(TiposDeAlertaActivity.class, Pantalla());
        Tocar(R.id.tipos_de_alerta_tV_Aceptar);
        assertEquals("2", Configuracion("TIPO_D_A_A_E"));
        assertEquals(Registrar_NumeroActivity.class, Pantalla());
    }
}
