/*
 * Walks the legal conditions screen from a fresh start: the long text shows, Continuar appears
 * only once the box is ticked, and accepting stores the flag and opens the alert types. A second
 * opening shows the text with both controls removed.
 */
package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CondicionesLegalesTest extends PruebaConServidor {

    @Test
    public void se_leen_se_aceptan_y_luego_solo_se_muestran() {
        telefono.Arrancar();
        assertEquals(LegalActivity.class, Pantalla());
        assertTrue(Texto(R.id.legal_tV).length() > 500);
        View continuar = telefono.Pantalla().findViewById(R.id.legal_tV_Continuar);
        // INVISIBLE, not GONE: Continuar keeps its place in the layout and only shows once the
        // conditions are ticked.
        assertEquals(View.INVISIBLE, continuar.getVisibility());

        Tocar(R.id.legal_cB_Aceptar_Condiciones);
        assertEquals(View.VISIBLE, continuar.getVisibility());
        Tocar(R.id.legal_tV_Continuar);
        assertEquals("1", Configuracion("COND.A."));
        assertEquals(TiposDeAlertaActivity.class, Pantalla());

        // Opened again, as the drawer does: the text only.
        telefono.Abrir(new Intent(RuntimeEnvironment.getApplication(), LegalActivity.class), -1);
        assertTrue(Texto(R.id.legal_tV).length() > 500);
        // GONE here, unlike the INVISIBLE of the first run, because this opening does not ask for
        // acceptance.
        assertEquals(View.GONE, telefono.Pantalla().findViewById(R.id.legal_cB_Aceptar_Condiciones).getVisibility());
        assertEquals(View.GONE, telefono.Pantalla().findViewById(R.id.legal_tV_Continuar).getVisibility());
    }
}
