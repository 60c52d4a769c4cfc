/*
 * Stores a set of payments straight in the app's database, opens the payment screen and reads back
 * what each list row shows, binding every row by hand. The test then compares the state texts, and
 * the amount where shown, with the states stored.
 */
package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** How the payment screen lists the stored payments, by state. */
@RunWith(RobolectricTestRunner.class)
public class EstadosDePagoTest {

    /** The rows of the list as the screen shows them: state, then amount when shown. */
    private static List<String> Filas(int... estados) {
        Configuracion.Cargar_Configuracion(RuntimeEnvironment.getApplication());
        SQLiteDatabase bd = new Consultas_BD(RuntimeEnvironment.getApplication(), null).getWritableDatabase();
        for (int i = 0; i < estados.length; i++) {
            // Ids run from 1. The fifth argument, 50 for every payment, is what the rows show as
            // the amount, not the 1000, 2000 and so on of the second and third.
            Consultas_BD.Insertar_T_Pagos(bd, new Tipos.clase_pagos(i + 1, 1000L * (i + 1), 1000L * (i + 1), "", 50, 3600, estados[i], 0));
        }
        // A payment altered outside the app, and the registration's placeholder (no payment time).
        bd.execSQL("UPDATE Pagos SET estado=2 WHERE id_pago=1");
        Consultas_BD.Insertar_T_Pagos(bd, new Tipos.clase_pagos(estados.length + 1, 0, 0, "", 0, 0, 1, 0));
        // Closed before the screen is built and reads the payments.
        bd.close();

        RecyclerView lista = Robolectric.buildActivity(FormaDePagoActivity.class).setup().get().findViewById(R.id.forma_de_pago_rV_Pagos);
        List<String> filas = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getItemCount(); i++) {
            // Each position is bound into a fresh holder of view type 0, so every row is read even
            // though the list has not been laid out.
            RecyclerView.ViewHolder fila = lista.getAdapter().createViewHolder(lista, 0);
            lista.getAdapter().bindViewHolder(fila, i);
            TextView importe = fila.itemView.findViewById(R.id.item_listado_Pagos_tV_Importe);
            filas.add(((TextView) fila.itemView.findViewById(R.id.item_listado_Pagos_tV_Estado)).getText()
                    + (importe.getVisibility() == View.VISIBLE ? " / " + importe.getText() : ""));
        }
        return filas;
    }

    @Test
    public void cada_estado_se_muestra_con_su_texto_y_el_importe_solo_enviado_o_aplicado() {
        // Seven payments plus the placeholder make eight stored, yet six rows are expected, so two
        // are expected to stay off the list; the amount shows on two rows only.
        assertEquals(List.of("¿¿¿0???", "Reenvíe la fotografía del pago", "Pago aplicado / Importe: 50", "Enviado, pendiente de revisión / Importe: 50",
                "Enviando...", "Pendiente de enviar"), Filas(1, -2, -1, 1, 2, -3, 0));
    }
}
