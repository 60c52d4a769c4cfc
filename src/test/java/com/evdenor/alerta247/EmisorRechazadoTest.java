package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;

import java.util.Collections;

/** The user refuses a phone (played through the stub) that asks to alert this one: the server learns it and its alerts no longer arrive. */
public class EmisorRechazadoTest extends PruebaConServidor {

    /** The drawable of the permission row's state icon. */
    private int Icono_del_Permiso() {
        ImageView icono = telefono.Pantalla().findViewById(R.id.Item_listado_aceptar_alertas_iV_Estado);
        return shadowOf(icono.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void el_emisor_rechazado_queda_rechazado_en_el_servidor_y_su_alerta_no_llega() throws Exception {
        OtroMovil emisor = new OtroMovil("Bogotá", "3005550001");
        servidor.Estado().Buscar_Cliente_por_Id(emisor.id_cliente).fecha_fin_servicio_s = ServidorSustituto.Ahora() + 86400;   // paid: its real alert would be relayed
        Llegar_a_la_Pantalla_Principal("3001234567");

        // The other phone asks; in the permissions tab its row is pending. A tap accepts it, a second refuses it.
        Tocar(R.id.main_iV_Permisos);
        emisor.Pedir_Permiso("Luis Gómez", "Calle 9 # 8-7", "3001234567");
        assertTrue(telefono.Esperar(() -> Se_Ve("Luis Gómez"), 60));
        assertEquals(R.drawable.interrogacion, Icono_del_Permiso());
        Tocar("Luis Gómez");
        assertEquals(R.drawable.campana_verde, Icono_del_Permiso());
        Tocar("Luis Gómez");
        assertEquals(R.drawable.campana_gris, Icono_del_Permiso());
        assertEquals("-1", OtroTelefono.Filas("SELECT estado FROM Permisos WHERE id_cliente=" + emisor.id_cliente));
        assertTrue(telefono.Esperar(() -> Short.valueOf((short) -1).equals(servidor.Estado().Permiso(VG.vg_datos_cliente.id_cliente, emisor.id_cliente)), 40));

        // The menu's filters show it among the refused, not among the accepted.
        Elegir_en_el_Menu(R.string.menu_permisos_rechazados);
        assertEquals(Collections.singletonList("Luis Gómez"), Filas(R.id.fragmento_aceptar_alertas_rV_Usuarios, R.id.Item_listado_aceptar_alertas_tV_Nombre));
        // A tap on his row as the filter changes, before the list is laid out again, does nothing.
        Elegir_en_el_Menu(R.string.menu_permisos_aceptados, ((ViewGroup) telefono.Pantalla().findViewById(R.id.fragmento_aceptar_alertas_rV_Usuarios)).getChildAt(0));
        assertEquals(Collections.emptyList(), Filas(R.id.fragmento_aceptar_alertas_rV_Usuarios, R.id.Item_listado_aceptar_alertas_tV_Nombre));

        // Its alert is neither stored nor shown, nor played.
        assertEquals(3201, emisor.Enviar_Alerta((short) 1, "Luis Gómez", "Calle 9 # 8-7", ServidorSustituto.Ahora(), -740817501, 46097101, "3001234567"));
        assertFalse(telefono.Esperar(() -> !"0".equals(OtroTelefono.Filas("SELECT COUNT(*) FROM Alertas_Recibidas")) || !telefono.sonidos.isEmpty(), 30));
        Tocar(R.id.main_iV_Inicio);
        assertEquals(View.GONE, telefono.Pantalla().findViewById(R.id.FragmentoPanelAlerta_cL_Datos_Si_Alerta).getVisibility());
    }
}
