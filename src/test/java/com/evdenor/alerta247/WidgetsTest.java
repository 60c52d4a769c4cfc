package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Test;

/** The home-screen widgets: their alert button, and the 2x2 one's connected phones. */
public class WidgetsTest extends PruebaConServidor {

    @Test
    public void los_widgets_muestran_el_boton_y_los_moviles_y_su_doble_pulsacion_envia_la_alerta() {
        Llegar_a_Datos_del_Cliente("3001234567");
        assertTrue(telefono.Esperar(() -> VG.vg.conectados_a_servidor, 20));
        Rellenar(R.id.datos_del_cliente_tV_Nombre, "Ana Pérez");
        Rellenar(R.id.datos_del_cliente_tV_Direccion__Vehiculo_Matricula, "Calle 1 # 2-3");

        View widget_2x1 = telefono.Poner_Widget(Clase_Widget_2x1.class, R.layout.layout_widget_2x1);
        View widget_2x2 = telefono.Poner_Widget(Clase_Widget_2x2.class, R.layout.layout_widget_2x2);
        assertEquals(View.VISIBLE, widget_2x1.findViewById(R.id.widget_2x1_b_Alerta).getVisibility());
        // None of the one phone to alert (the city's service number) is connected, and the client has not paid: red.
        TextView moviles = widget_2x2.findViewById(R.id.widget_2x2_tV_Moviles_Conectados);
        assertTrue(moviles.getText().toString().endsWith(" 00/01"));
        assertEquals(ContextCompat.getColor(moviles.getContext(), R.color.rojo), moviles.getCurrentTextColor());

        // Two presses are configured: one tap alone raises nothing, two in a row raise the alert.
        assertTrue(widget_2x1.findViewById(R.id.widget_2x1_b_Alerta).performClick());
        telefono.Seguir();
        assertTrue(servidor.Estado().alertas.isEmpty());
        widget_2x2.findViewById(R.id.widget_2x2_b_Alerta).performClick();
        widget_2x2.findViewById(R.id.widget_2x2_b_Alerta).performClick();
        assertTrue(telefono.Esperar(() -> !servidor.Estado().alertas.isEmpty(), 20));
        assertEquals(1, servidor.Estado().alertas.get(0).tipo_de_alerta);
        assertFalse(servidor.Estado().alertas.get(0).pagada);
    }
}
