/*
 * Takes the client through to the schedule list, creates an all-week schedule, and follows the
 * phone's inside-schedule flag as the schedule is edited, switched off and on, and deleted. The
 * server's copy is checked once, after a dropped link. The list holds one schedule throughout, so
 * every row action acts on its first child.
 */
package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class HorariosTest extends PruebaConServidor {

    /**
     * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7 (Saturday); slot 0 is never
     * used. On a Wednesday DAY_OF_WEEK is 4 and picks the Miércoles box.
     */
    private static final int[] _DIAS = {0, R.id.crear_un_horario_cB_Domingo, R.id.crear_un_horario_cB_Lunes, R.id.crear_un_horario_cB_Martes,
            R.id.crear_un_horario_cB_Miercoles, R.id.crear_un_horario_cB_Jueves, R.id.crear_un_horario_cB_Viernes, R.id.crear_un_horario_cB_Sabado};

    private void Tocar_en_la_Fila(int id) {
        RecyclerView listado = telefono.Pantalla().findViewById(R.id.listado_horarios_rV_Listado_Horas);
        // performClick returns true only if the view has a click listener, so the assert also
        // fails when the row's control is not wired.
        assertTrue(listado.getChildAt(0).findViewById(id).performClick());
        telefono.Seguir();
    }

    @Test
    public void se_crea_se_cambia_se_desactiva_y_se_borra_un_horario() {
        Llegar_a_Datos_del_Cliente("3001234567");
        Rellenar_Datos_del_Cliente();
        Tocar(R.id.datos_del_cliente_b_Aceptar);
        assertEquals(ListadoHorariosActivity.class, Pantalla());

        // Every day, all day: the phone is inside its reception schedule.
        Tocar(R.id.listado_horarios_tV_Agregar_Horario);
        for (int dia = 1; dia <= 7; dia++) Tocar(_DIAS[dia]);
        Tocar(R.id.crear_un_horario_tV_Aceptar);
        // The link drops as the server asks for the next keep-alive answer (4311): the schedule goes once the phone reconnects.
        Estado_Servidor_Sustituto.Cliente cliente = servidor.Estado().Buscar_Cliente_por_Numero("3001234567");
        // Added before the waits, so the cut falls on the next keep-alive after the schedule was
        // made.
        servidor.cortar_tras_el_proximo_3411.add(cliente.id_cliente);
        assertEquals(ListadoHorariosActivity.class, Pantalla());
        assertEquals(1, VG.listado_horarios_permitidos.size());
        assertTrue(telefono.Esperar(() -> VG.vg.dentro_de_horario, 10));
        // A longer wait than the others, since the server only gets the schedule after the phone
        // reconnects.
        assertTrue(telefono.Esperar(() -> cliente.horarios.size() == 1, 60));

        // Edited without today: outside.
        Tocar_en_la_Fila(R.id.item_listado_horarios_iV_Cambiar);
        assertEquals(View.VISIBLE, telefono.Pantalla().findViewById(R.id.crear_un_horario_b_Borrar).getVisibility());
        // All seven days are ticked, so this unticks today alone.
        Tocar(_DIAS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)]);
        Tocar(R.id.crear_un_horario_tV_Aceptar);
        assertTrue(telefono.Esperar(() -> !VG.vg.dentro_de_horario, 10));

        // Edited back, then switched off and on from the list.
        Tocar_en_la_Fila(R.id.item_listado_horarios_iV_Cambiar);
        Tocar(_DIAS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)]);
        Tocar(R.id.crear_un_horario_tV_Aceptar);
        assertTrue(telefono.Esperar(() -> VG.vg.dentro_de_horario, 10));
        Tocar_en_la_Fila(R.id.item_listado_horarios_iV_Cuadro_Tick);
        assertTrue(telefono.Esperar(() -> !VG.vg.dentro_de_horario, 10));
        Tocar_en_la_Fila(R.id.item_listado_horarios_iV_Cuadro_Tick);
        assertTrue(telefono.Esperar(() -> VG.vg.dentro_de_horario, 10));

        // Deleted, after confirming.
        Tocar_en_la_Fila(R.id.item_listado_horarios_iV_Cambiar);
        // The delete button is there only when editing, as checked above.
        Tocar(R.id.crear_un_horario_b_Borrar);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        telefono.Seguir();
        assertEquals(ListadoHorariosActivity.class, Pantalla());
        assertTrue(telefono.Esperar(() -> VG.listado_horarios_permitidos.isEmpty() && !VG.vg.dentro_de_horario, 10));
    }
}
