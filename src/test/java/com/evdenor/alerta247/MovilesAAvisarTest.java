package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The phones to alert: the chosen contacts are stored and the alerts server says whether each accepts this client's alerts. */
@Config(qualifiers = "h800dp")   // a phone tall enough to show the whole list
public class MovilesAAvisarTest extends PruebaConServidor {

    @Test
    public void los_contactos_elegidos_se_guardan_y_cada_uno_muestra_si_acepta_las_alertas() throws Exception {
        Estado_Servidor_Sustituto.Cliente luisa = Registrar_Otro_Movil("3007654321");
        Llegar_a_Datos_del_Cliente("3001234567");
        // Without a name and address the app asks the server nothing.
        Rellenar(R.id.datos_del_cliente_tV_Nombre, "Ana Pérez");
        Rellenar(R.id.datos_del_cliente_tV_Direccion__Vehiculo_Matricula, "Calle 1 # 2-3");
        Tocar(R.id.datos_del_cliente_tV_Modificar_Numeros_a_los_que_Llamar);
        assertTrue(telefono.Esperar(() -> telefono.Pantalla().findViewById(R.id.listado_contactos_tV_Aceptar).getVisibility() == View.VISIBLE, 20));
        Tocar("Carlos Gómez");
        Tocar("Luisa Martínez");
        Tocar(R.id.listado_contactos_tV_Aceptar);

        List<String> esperados = Arrays.asList(RuntimeEnvironment.getApplication().getString(R.string.texto_aun_no_registrado),
                RuntimeEnvironment.getApplication().getString(R.string.texto_pendiente_de_confirmar));
        assertTrue(telefono.Esperar(() -> esperados.equals(Filas(R.id.datos_del_cliente_rV_Numeros_a_los_que_Avisar, R.id.item_moviles_a_llamar_tV_Acepta_Alertas)), 30));
        // Luisa's phone is asked whether it accepts this client's alerts.
        assertEquals(Short.valueOf((short) 0), servidor.Estado().Permiso(luisa.id_cliente, VG.vg_datos_cliente.id_cliente));
        assertEquals(1, servidor.Estado().solicitudes.size());

        // The user switches Carlos off: it is kept so.
        Tocar("Carlos Gómez");
        List<String> guardados = new ArrayList<>();
        Consultas_BD.Abrir_Base_de_Datos(RuntimeEnvironment.getApplication());
        try (Cursor cursor = Consultas_BD.base_de_datos.rawQuery("SELECT movil, acepta_alertas, activado FROM Moviles_a_Llamar ORDER BY id_movil_a_llamar", null)) {
            while (cursor.moveToNext()) {
                guardados.add(cursor.getString(0) + " " + cursor.getShort(1) + " " + cursor.getInt(2));
            }
        }
        Consultas_BD.Cerrar_Base_de_Datos();
        assertEquals(Arrays.asList("3105551234 -2 0", "3007654321 0 1"), guardados);
    }
}
