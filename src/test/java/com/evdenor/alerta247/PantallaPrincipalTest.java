/*
 * Walks a registered client's main screen through the shared server harness. It checks that each
 * icon selects its tab, that the schedule icon and the drawer items open their screens and lead
 * back, and that the permissions tab's popup sets VG's filter flags. Pestana reads the tab
 * selected on the current screen, and Menu_Lateral opens the drawer and fires one item directly.
 */
package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

public class PantallaPrincipalTest extends PruebaConServidor {

    private int Pestana() {
        // Positions run from 0 for the start tab to 3 for received alerts, as the assertions below
        // expect.
        return ((TabLayout) telefono.Pantalla().findViewById(R.id.main_tabs)).getSelectedTabPosition();
    }

    /** The user opens the drawer and taps one of its items. */
    private void Menu_Lateral(int id) {
        Tocar(R.id.main_iV_Menu_Lateral);
        NavigationView menu = telefono.Pantalla().findViewById(R.id.main_menu_lateral_nV_Menu_Lateral);
        // performIdentifierAction returns false when no item handles the id, so a wrong id fails
        // here rather than at a later screen check.
        assertTrue(menu.getMenu().performIdentifierAction(id, 0));
        // As after every screen-changing action here, Seguir runs before the current screen is
        // checked.
        telefono.Seguir();
    }

    @Test
    public void las_pestanas_los_iconos_y_los_menus_llevan_a_su_sitio() {
        Llegar_a_la_Pantalla_Principal("3001234567");

        Tocar(R.id.main_iV_Permisos);
        assertEquals(1, Pestana());
        Tocar(R.id.main_iV_Alertas_Enviadas);
        assertEquals(2, Pestana());
        Tocar(R.id.main_iV_Alertas_Recibidas);
        assertEquals(3, Pestana());
        Tocar(R.id.main_iV_Inicio);
        assertEquals(0, Pestana());

        Tocar(R.id.main_iV_Horarios);
        assertEquals(ListadoHorariosActivity.class, Pantalla());
        // From the schedule list, Continuar leads on to the configuration screen, whose Aceptar
        // returns to the main screen.
        Tocar(R.id.listado_horarios_tV_Continuar);
        Abrir_Configuracion();
        Tocar(R.id.datos_del_cliente_b_Aceptar);
        assertEquals(MainActivity.class, Pantalla());

        Menu_Lateral(R.id.mI_Acerca_de);
        assertEquals(InformacionActivity.class, Pantalla());
        // Going back after each drawer screen returns to the main screen before the next item is
        // tapped.
        telefono.Pantalla().onBackPressed();
        telefono.Seguir();
        Menu_Lateral(R.id.mI_Como_Enviar_Alertas);
        assertEquals(FormaDePagoActivity.class, Pantalla());
        telefono.Pantalla().onBackPressed();
        telefono.Seguir();
        Menu_Lateral(R.id.mI_Seleccionar_Tipos_de_Alertas);
        assertEquals(TiposDeAlertaActivity.class, Pantalla());
        telefono.Pantalla().onBackPressed();
        telefono.Seguir();

        // The popup menu of the permissions tab filters the senders shown.
        assertEquals(MainActivity.class, Pantalla());
        Tocar(R.id.main_iV_Permisos);
        // On the permissions tab the menu icon is shown.
        assertEquals(View.VISIBLE, telefono.Pantalla().findViewById(R.id.main_iV_Menu).getVisibility());
        Elegir_en_el_Menu(R.string.menu_permisos_pendientes);
        assertTrue(VG.vg_ver_permisos.pendientes);
        assertTrue(!VG.vg_ver_permisos.todos);
    }
}
