package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The main screen follows the Bluetooth button: switched off from the side menu, disconnected, reconnected, and the phone's Bluetooth off and on. */
public class BotonBluetoothPantallaPrincipalTest extends PruebaConServidor {

    private NavigationView Menu_Lateral() {
        return telefono.Pantalla().findViewById(R.id.main_menu_lateral_nV_Menu_Lateral);
    }

    /** The side menu's button entry says whether a button is connected; the panel's Bluetooth line is red when not. */
    private boolean Se_Muestra_Boton_Conectado() {
        int color = ((TextView) telefono.Pantalla().findViewById(R.id.FragmentoPanelAlerta_tV_Info_Bluetooth)).getCurrentTextColor();
        boolean conectado = Menu_Lateral().getMenu().getItem(0).getTitle().toString().equals(telefono.Pantalla().getString(R.string.Texto_menu_apagar_boton_bluetooth_con_boton));
        assertEquals(conectado, color != ContextCompat.getColor(telefono.Pantalla(), R.color.rojo));
        return conectado;
    }

    @Test
    public void la_pantalla_principal_sigue_al_boton_que_se_apaga_se_desconecta_y_se_reconecta() {
        Llegar_a_Datos_del_Cliente("3001234567");
        Rellenar_Datos_del_Cliente();
        BotonBluetooth boton = new BotonBluetooth("BotonSOS", "FF:FF:10:20:30:40");
        Elegir_Boton_Bluetooth("BotonSOS");
        Tocar(R.id.datos_del_cliente_b_Aceptar);
        Tocar(R.id.listado_horarios_tV_Agregar_Horario);
        Tocar(R.id.crear_un_horario_cB_Lunes);
        Tocar(R.id.crear_un_horario_tV_Aceptar);
        Tocar(R.id.listado_horarios_tV_Continuar);
        assertEquals(MainActivity.class, Pantalla());
        assertTrue(telefono.Esperar(() -> boton.Notificando() && Se_Muestra_Boton_Conectado(), 30));

        // Switching the button off from the side menu: the notice stays open until Aceptar, and meanwhile its presses raise nothing.
        Menu_Lateral().getMenu().performIdentifierAction(R.id.mI_Apagar_Boton_Bluetooth, 0);
        telefono.Seguir();
        AlertDialog aviso = (AlertDialog) ShadowDialog.getLatestDialog();
        aviso.onBackPressed();
        assertTrue(aviso.isShowing());
        boton.Pulsar();
        boton.Pulsar();
        telefono.Seguir();
        boton.Apagar();
        aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        telefono.Seguir();
        assertTrue(servidor.Estado().alertas.isEmpty());
        assertFalse(Se_Muestra_Boton_Conectado());
        // While it stays off the service asks for it again and again, closing each attempt that got no answer.
        int pedidas = boton.Conexiones_Pedidas();
        assertTrue(telefono.Esperar(() -> boton.Conexiones_Pedidas() >= pedidas + 2, 60));
        assertTrue(boton.Anteriores_Cerradas());

        // Switched on again: the service reconnects, and its presses raise the alert again.
        boton.Encender();
        assertTrue(telefono.Esperar(() -> boton.Notificando() && Se_Muestra_Boton_Conectado(), 30));
        boton.Pulsar();
        boton.Pulsar();
        assertTrue(telefono.Esperar(() -> !servidor.Estado().alertas.isEmpty(), 20));
        assertFalse(servidor.Estado().alertas.get(0).pagada);

        // The phone's Bluetooth switched off and on.
        telefono.Bluetooth(false);
        assertTrue(telefono.Esperar(() -> !boton.Conectado() && !Se_Muestra_Boton_Conectado(), 20));
        telefono.Bluetooth(true);
        assertTrue(telefono.Esperar(() -> boton.Notificando() && Se_Muestra_Boton_Conectado(), 30));

        // Carried out of range, the link times out: the phone closes it and shows the button gone; back in range, it reconnects.
        boton.Fuera_de_Alcance();
        assertTrue(telefono.Esperar(() -> boton.Perdida_Cerrada() && !Se_Muestra_Boton_Conectado(), 20));
        boton.Encender();
        assertTrue(telefono.Esperar(() -> boton.Notificando() && Se_Muestra_Boton_Conectado(), 60));
    }
}
