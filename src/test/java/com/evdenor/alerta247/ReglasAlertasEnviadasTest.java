/*
 * Inserts sent alerts and their per-phone lines straight into the app's database. It then puts
 * FragmentoAlertasEnviadas on a bare activity and binds every adapter row by hand to read what
 * each row shows. Alert rows give their explanation, bracketed when the view is hidden. Line rows
 * give the phone and the delivery text. One test covers the delivery state codes and the other
 * several alert states, including rows changed by direct SQL.
 */
package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** How the sent-alerts tab shows stored sent alerts: the alert's state and each phone's delivery state. */
@RunWith(RobolectricTestRunner.class)
public class ReglasAlertasEnviadasTest {

    /**
     * Opened writable before each test and closed by Filas, so every insert or update must come
     * before Filas is called.
     */
    private SQLiteDatabase bd;

    @Before
    public void Abrir_Base() {
        Configuracion.Cargar_Configuracion(RuntimeEnvironment.getApplication());
        bd = new Consultas_BD(RuntimeEnvironment.getApplication(), null).getWritableDatabase();
    }

    /** An alert as the service stores it: created at 1000, reached the server at 1500, server time 2000. */
    private void Alerta(int id, int estado, long... entregas_y_estados) {
        // Only the id and state vary; the rest are zeros, empty strings and the fixed times, so
        // rows differ only in what is under test.
        Consultas_BD.Insertar_T_Alertas_Enviadas(bd, new Tipos.clase_alertas_enviadas(id, "", "", 1000, 1000, 1500, 2000, (short) estado, 0, (short) 1, 0, 0, 0., 0., 0));
        for (int i = 0; i < entregas_y_estados.length; i += 2) {
            // Arguments go in pairs (delivery time, state): pair k gets line id k+1 and phone
            // "6000000" plus k+1 in two digits, e.g. i=4 gives id 3 and 600000003.
            Consultas_BD.Insertar_T_LDAlertas_Enviadas(bd, new Tipos.clase_ldalertas_enviadas(i / 2 + 1, id, "", String.format("6000000%02d", i / 2 + 1), entregas_y_estados[i], (short) entregas_y_estados[i + 1], 0));
        }
    }

    /** The rows as the tab binds them: an alert's explanation (in brackets when hidden), or a line's phone and delivery text. */
    private List<String> Filas() {
        // Closed here, after all inserts, before the fragment reads the data.
        bd.close();
        FragmentActivity actividad = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        actividad.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentoAlertasEnviadas()).commitNow();
        RecyclerView lista = actividad.findViewById(R.id.fragmento_alertas_enviadas_rV);
        List<String> filas = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getItemCount(); i++) {
            // Each row is created and bound through the adapter directly, so every item is read
            // whether or not it would be laid out on screen.
            RecyclerView.ViewHolder fila = lista.getAdapter().createViewHolder(lista, lista.getAdapter().getItemViewType(i));
            lista.getAdapter().bindViewHolder(fila, i);
            TextView explicacion = fila.itemView.findViewById(R.id.item_listado_alertas_enviadas_tV_Tiempo_en_Enviar_Alerta);
            // A row without the explanation view is read as a per-phone line.
            filas.add(explicacion == null
                    ? ((TextView) fila.itemView.findViewById(R.id.item_listado_ldalertas_enviadas_Movil)).getText() + ": " + ((TextView) fila.itemView.findViewById(R.id.item_listado_ldalertas_enviadas_Fecha_Hora_Entrega)).getText()
                    : explicacion.getVisibility() == View.VISIBLE ? explicacion.getText().toString() : "(" + explicacion.getText() + ")");
        }
        return filas;
    }

    @Test
    public void cada_estado_de_entrega_se_muestra_con_su_texto_y_un_numero_corto_en_blanco() {
        // Delivered at 5000: 500 ms to the server plus 3000 ms from it; at 2000 + 1 h: over an hour.
        Alerta(1, 1, 0, -100, 0, -1, 0, 2, 0, 1, 5000, 99, 3602000, 99, 0, 199, 0, 50, 0, 51, 0, 52, 0, 53, 0, 54, 0, 55, 0, 90, 0, 3);
        // An eight-digit phone is shown blank; delivered at 2000, the server's own time, it took 0
        // ms, under one second.
        Consultas_BD.Insertar_T_LDAlertas_Enviadas(bd, new Tipos.clase_ldalertas_enviadas(16, 1, "", "60000001", 2000, (short) 99, 0));
        // Alert state 1 hides its explanation, so its row is bracketed.
        assertEquals(List.of("(Alerta entregada al servidor)", "600000001: Pendiente de avisar", "600000002: Pendiente de avisar", "600000003: Pendiente de avisar",
                "600000004: Avisando...", "600000005: Entregada en 3 segundos", "600000006: Entregada en más de 1 hora", "600000007: Avisado tarde",
                "600000008: Celular no registrado en la app", "600000009: Este celular no ha aceptado sus alertas", "600000010: Alerta rechazada por el destinatario",
                "600000011: Aceptó la alerta y dejó de ayudar", "600000012: No respondió a tiempo", "600000013: Alerta finalizada por usted",
                "600000014: Tiempo de la alerta agotado en el servidor", "600000015: ¿¿¿???", ": Entregada en menos de 1 segundo"), Filas());
    }

    @Test
    public void cada_estado_de_alerta_se_explica_y_las_filas_alteradas_fuera_no_se_listan() {
        Alerta(1, -100);
        Alerta(2, -2, 0, -1, 0, -1);
        Alerta(3, -1);
        Alerta(4, 1);
        Alerta(5, 7);
        Alerta(6, 1, 0, -1);
        bd.execSQL("UPDATE LDAlertas_Enviadas SET estado_ldalerta=99 WHERE id_alerta=2 AND id_ldalerta=2");
        bd.execSQL("UPDATE Alertas_Enviadas SET estado_alerta=-1 WHERE id_alerta=6");
        // The rows run from alert 5 down to alert 1. State 7 shows inside the unknown marker, and
        // only states 1 and -1 hide their explanation.
        assertEquals(List.of("¿¿¿7???", "(Alerta entregada al servidor)", "(Alerta aún no entregada al servidor)", "Alerta no entregada por falta de datos",
                "600000001: Pendiente de avisar", "Alerta no entregada: servicio pendiente de pago"), Filas());
    }
}
