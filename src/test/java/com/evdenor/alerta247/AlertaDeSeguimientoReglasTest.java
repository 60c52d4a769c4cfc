/*
 * Checks how the follow-me screen decides which send buttons are enabled from the description text
 * and the phones selected in its list, and that a test send to a phone that has not accepted
 * starts nothing. It fills VG's client data and two phone entries directly, builds the activity
 * with Robolectric, then clicks rows and sets text while asserting on the test and real buttons.
 */
package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The follow-me screen's rules for sending: a description, and which chosen phones allow a test or a real alert. */
@RunWith(RobolectricTestRunner.class)
public class AlertaDeSeguimientoReglasTest {

    /**
     * A single test that runs in sequence; each step depends on the selection left by the steps
     * before it.
     */
    @Test
    public void la_descripcion_y_los_moviles_elegidos_deciden_que_alerta_se_puede_enviar() {
        // All the listed client text fields get the same non-empty value before the activity is
        // built, and only then are the phone entries filled in.
        VG.vg_datos_cliente.documento_identificacion = VG.vg_datos_cliente.nombre = VG.vg_datos_cliente.direccion = VG.vg_datos_cliente.ciudad =
                VG.vg_datos_cliente.departamento = VG.vg_datos_cliente.pais = VG.vg_datos_cliente.sector = VG.vg_datos_cliente.email = "x";
        VG.vg_datos_cliente.numero_de_moviles = 2;
        // The two entries differ in the short argument, 1 here and 0 in the next entry; the later
        // step relies on the second entry being the phone that has not accepted this client's
        // alerts.
        VG.vg_datos_cliente.moviles_a_llamar[0] = new Tipos.clase_moviles_a_llamar(0, "Bogotá", "3009990001", (short) 1, true, 0);
        VG.vg_datos_cliente.moviles_a_llamar[1] = new Tipos.clase_moviles_a_llamar(1, "Ana", "3001112233", (short) 0, true, 0);
        AlertaDeSeguimientoActivity pantalla = Robolectric.buildActivity(AlertaDeSeguimientoActivity.class).setup().get();
        TextView prueba = pantalla.findViewById(R.id.alerta_de_seguimiento_tV_Alerta_de_Prueba), real = pantalla.findViewById(R.id.alerta_de_seguimiento_tV_Alerta_Real);
        RecyclerView moviles = pantalla.findViewById(R.id.alerta_de_seguimiento_rV_Numeros_a_los_que_Avisar);
        // Runs pending main-thread work so the list's rows exist before getChildAt is called on
        // them.
        shadowOf(Looper.getMainLooper()).idle();

        // Without a description nothing can be sent, whatever is chosen.
        moviles.getChildAt(0).performClick();
        // Row 0 is now selected, yet both buttons stay disabled because the description is still
        // empty.
        assertFalse(prueba.isEnabled() || real.isEnabled());
        ((TextView) pantalla.findViewById(R.id.alerta_de_seguimiento_eT_Identificacion)).setText("Taxi blanco ABC123");
        assertTrue(prueba.isEnabled() && real.isEnabled());

        // Two phones: real only. None: nothing.
        moviles.getChildAt(1).performClick();
        // A click toggles a row: both rows are now selected, and with more than one phone only the
        // real alert is allowed.
        assertTrue(!prueba.isEnabled() && real.isEnabled());
        moviles.getChildAt(0).performClick();
        moviles.getChildAt(1).performClick();
        // Clicking both rows again clears the selection, which disables both buttons.
        assertFalse(prueba.isEnabled() || real.isEnabled());

        // A test to the one phone chosen that has not accepted this client's alerts: nothing goes out.
        moviles.getChildAt(1).performClick();
        prueba.performClick();
        // No service was started, so the test alert never left the screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(View.VISIBLE, pantalla.findViewById(R.id.alerta_de_seguimiento_cL_Datos).getVisibility());

        // Blank is no description.
        ((TextView) pantalla.findViewById(R.id.alerta_de_seguimiento_eT_Identificacion)).setText("   ");
        // Only spaces in the description counts as no description, even though row 1 is still
        // selected.
        assertFalse(prueba.isEnabled() || real.isEnabled());
    }
}
