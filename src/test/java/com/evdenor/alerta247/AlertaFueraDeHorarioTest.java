package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

/**
 * An alert from an accepted sender (another phone, played through the stub) while this phone is
 * outside its reception schedule: refused (4315); the server tries again, and once the schedule is
 * back on the panel shows it.
 */
public class AlertaFueraDeHorarioTest extends PruebaConServidor {

    /** On the schedules screen, the user taps the tick of the only schedule. */
    private void Cambiar_Horario() {
        RecyclerView listado = telefono.Pantalla().findViewById(R.id.listado_horarios_rV_Listado_Horas);
        assertTrue(listado.getChildAt(0).findViewById(R.id.item_listado_horarios_iV_Cuadro_Tick).performClick());
        telefono.Seguir();
    }

    @Test
    public void fuera_de_horario_se_rechaza_y_dentro_llega_al_reintentar() throws Exception {
        OtroMovil emisor = new OtroMovil("Bogotá", "3005550001");
        Llegar_a_la_Pantalla_Principal("3001234567");
        emisor.Pedir_Permiso("Luis Gómez", "Taxi ABC123", "3001234567");
        Tocar(R.id.main_iV_Permisos);
        assertTrue(telefono.Esperar(() -> Se_Ve("Luis Gómez"), 30));
        Tocar("Luis Gómez");
        assertTrue(telefono.Esperar(() -> Short.valueOf((short) 1).equals(servidor.Estado().Permiso(VG.vg_datos_cliente.id_cliente, emisor.id_cliente)), 40));

        Tocar(R.id.main_iV_Horarios);
        Cambiar_Horario();
        assertTrue(telefono.Esperar(() -> !VG.vg.dentro_de_horario, 10));
        assertEquals(3201, emisor.Enviar_Alerta(Constantes._TIPO_DE_ALERTA__POSICION_FIJA_DE_PRUEBA, "Luis Gómez", "Taxi ABC123", ServidorSustituto.Ahora(), -740817501, 46097101, "3001234567"));
        Estado_Servidor_Sustituto.Destino destino = servidor.Estado().alertas.get(0).destinos.get(0);
        assertTrue(telefono.Esperar(() -> destino.proximo_intento_s != 0 && destino.estado == Constantes._ESTADO_LDALERTA__INTENTANDO_AVISAR, 40));
        Cambiar_Horario();
        assertTrue(telefono.Esperar(() -> VG.vg.dentro_de_horario, 10));
        Tocar(R.id.listado_horarios_tV_Continuar);
        assertTrue(telefono.Esperar(() -> "Luis Gómez".equals(Texto(R.id.FragmentoPanelAlerta_tV_Nombre)), 60));
        assertEquals(Constantes._ESTADO_LDALERTA__AVISADO, destino.estado);
    }
}
