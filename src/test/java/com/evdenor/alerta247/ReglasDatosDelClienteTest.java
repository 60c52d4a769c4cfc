/*
 * Robolectric tests of the client-data screen and the contacts-list screen, each started directly
 * instead of through the start route. Every test first seeds the static VG globals, because the
 * screen reads them when it opens. A field edit is simulated by clicking the field and feeding a
 * result intent back as the editor screen's answer. The outcome is then checked three ways:
 * against the widgets, the VG globals, and the stored configuration read through the inherited
 * Configuracion helper. The contacts tests open the list through the inherited telefono helper.
 */
package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** The rules beneath the client's data screen and the contacts list, each screen opened on its own. */
@Config(qualifiers = "h800dp")   // a phone tall enough to show the whole list
public class ReglasDatosDelClienteTest extends PruebaConServidor {

    /**
     * Set by Abrir_Datos_del_Cliente, so that must run before Cambiar or any lookup uses this
     * field.
     */
    private DatosDelClienteActivity pantalla;

    /** The app has loaded its configuration, as at every start, and the number is registered in Colombia. */
    @Before
    public void Cargar_Configuracion() {
        // Loading the configuration comes first, and the client object is replaced only after it.
        Configuracion.Cargar_Configuracion(RuntimeEnvironment.getApplication());
        VG.vg_datos_cliente = new VG.clase_vg_datos_cliente();    // the statics outlive each test
        // This 10-digit number matches the length of 10 set below. In the list test, contact "Yo"
        // ("300 123 4567") reduces to these same digits, so it is dropped as the phone's own
        // number.
        VG.vg_datos_movil.numero_de_movil.numero_nacional = "3001234567";
        VG.vg_datos_movil.longitud_numero_movil_en_pais = 10;
        VG.vg_datos_cliente.pais = "Colombia";
        VG.vg_datos_cliente.ciudad_con_servicio_profesional = "Bogotá";
        VG.vg_datos_cliente.tipo_alerta_a_enviar = 1;
    }

    private void Abrir_Datos_del_Cliente() {
        // setup() runs the activity through create, start and resume, so the VG values must be in
        // place before this call.
        pantalla = Robolectric.buildActivity(DatosDelClienteActivity.class).setup().get();
    }

    /** The user taps the field and the screen it opens gives back this text (or these extras). */
    private void Cambiar(int id_campo, Intent resultado) {
        // performClick returns true only when the field has a click listener. The field must also
        // start an activity for result, or the shadow finds no intent to answer and the next line
        // fails.
        assertTrue(pantalla.findViewById(id_campo).performClick());
        // The reply is matched to its request through the started intent, so the screen handles it
        // in its result callback as RESULT_OK.
        shadowOf(pantalla).receiveResult(shadowOf(pantalla).getNextStartedActivityForResult().intent, Activity.RESULT_OK, resultado);
    }

    private static Intent Texto(String texto) {
        // The result carries the entered text under "t", plus an empty "st" extra.
        return new Intent().putExtra("t", texto).putExtra("st", "");
    }

    @Test
    public void aceptar_solo_se_habilita_con_todos_los_datos_del_cliente() {
        // Every client field except the email is filled, so Aceptar starts disabled and the email
        // edit alone enables it.
        VG.vg_datos_cliente.documento_identificacion = "80123456";
        VG.vg_datos_cliente.nombre = "Ana Pérez";
        VG.vg_datos_cliente.direccion = "Calle 1 # 2-3";
        VG.vg_datos_cliente.ciudad = "Bogotá";
        VG.vg_datos_cliente.departamento = "Cundinamarca";
        VG.vg_datos_cliente.sector = "hoteles";
        Abrir_Datos_del_Cliente();
        View aceptar = pantalla.findViewById(R.id.datos_del_cliente_b_Aceptar);
        assertFalse(aceptar.isEnabled());

        Cambiar(R.id.datos_del_cliente_tV_Email, Texto("ana@correo.example"));
        assertTrue(aceptar.isEnabled());
        // The user empties a field again.
        Cambiar(R.id.datos_del_cliente_tV_Nombre, Texto(""));
        // Clearing a field is saved at once, even though it disables Aceptar again, as the empty
        // "NOMBRE CLIENTE" value below shows.
        assertFalse(aceptar.isEnabled());
        assertEquals("", Configuracion("NOMBRE CLIENTE"));
    }

    @Test
    public void en_otra_ciudad_fuera_de_colombia_y_con_alerta_variable_se_piden_la_ciudad_y_la_descripcion() {
        VG.vg_datos_cliente.pais = "España";
        VG.vg_datos_cliente.ciudad_con_servicio_profesional = RuntimeEnvironment.getApplication().getString(R.string.texto_otra_ciudad);
        // Three conditions together: a country other than Colombia, the "other city" choice, and
        // alert type 2.
        VG.vg_datos_cliente.tipo_alerta_a_enviar = 2;
        Abrir_Datos_del_Cliente();
        // No department outside Colombia: "-" stands for it.
        assertEquals(View.INVISIBLE, pantalla.findViewById(R.id.datos_del_cliente_tV_Departamento).getVisibility());
        assertEquals("-", Configuracion("DEPARTAMENTO CLIENTE"));

        // The city can be typed only because of the "other city" choice.
        assertTrue(pantalla.findViewById(R.id.datos_del_cliente_tV_Ciudad).isEnabled());
        Cambiar(R.id.datos_del_cliente_tV_Ciudad, Texto("Valencia"));
        Cambiar(R.id.datos_del_cliente_tV_Direccion__Vehiculo_Matricula, Texto("TAXI 1234 ABC"));
        assertEquals("Valencia", Configuracion("CIUDAD CLIENTE"));
        assertEquals("TAXI 1234 ABC", Configuracion("DESCRIPCION AV"));
        // With type 2 the address field fills "DESCRIPCION AV" and leaves "DIRECCION CLIENTE"
        // empty, yet the VG address still holds the same text.
        assertEquals("", Configuracion("DIRECCION CLIENTE"));
        assertEquals("TAXI 1234 ABC", VG.vg_datos_cliente.direccion);
    }

    private static VG.clase_contactos Contacto(String nombre, String numero) {
        VG.clase_contactos contacto = new VG.clase_contactos();
        contacto.nombre = nombre;
        contacto.numero_de_movil = numero;
        // The clean number is computed with the app's own routine, so filtering sees the same
        // digits it would on a device.
        contacto.numero_de_movil_limpio = Comun.Limpiar_Numero(numero, true);
        return contacto;
    }

    private void Abrir_Listado_de_Contactos(Intent pedida) {
        telefono.Abrir(pedida, 111);
        // Aceptar becoming visible marks the list as loaded. The wait is bounded by 20.
        assertTrue(telefono.Esperar(() -> telefono.Pantalla().findViewById(R.id.listado_contactos_tV_Aceptar).getVisibility() == View.VISIBLE, 20));
    }

    @Test
    public void el_listado_solo_ofrece_moviles_de_9_a_20_cifras_que_no_son_el_propio() {
        // Filtering by digit count: "+57 310 555 1234" has 12 digits and "0057 300 765 4321" has
        // 14, so both stay. "123" (3 digits) and "(031) 555-12" (8) fall below 9. "Yo" is the
        // phone's own number.
        VG.vg_contactos.listado = new ArrayList<>(Arrays.asList(Contacto("Carlos Gómez", "+57 310 555 1234"), Contacto("Emergencias", "123"),
                Contacto("Fijo", "(031) 555-12"), Contacto("Luisa Martínez", "0057 300 765 4321"), Contacto("Yo", "300 123 4567")));
        Abrir_Listado_de_Contactos(new Intent(RuntimeEnvironment.getApplication(), ListadoContactosActivity.class));
        assertEquals(Arrays.asList("Carlos Gómez", "Luisa Martínez"), Filas(R.id.listado_contactos_rV_Listado, R.id.item_entrada_de_datos_tV_Texto));
        // Chosen numbers go back in their clean form.
        Tocar("Luisa Martínez");
        Activity listado = telefono.Pantalla();
        assertTrue(listado.findViewById(R.id.listado_contactos_tV_Aceptar).performClick());
        // The chosen number comes back under "nu0" as 3007654321, without its 0057 prefix or
        // spaces.
        assertEquals("3007654321", shadowOf(listado).getResultIntent().getStringExtra("nu0"));
    }

    @Test
    public void como_mucho_se_avisa_a_10_moviles_y_los_numeros_cortos_se_conservan_primero() {
        VG.vg_contactos.listado = new ArrayList<>();
        // The request passes 12 pre-chosen contacts as "cantidad" plus "no"+i and "nu"+i extras,
        // with numbers 3100000010 to 3100000021.
        Intent pedida = new Intent(RuntimeEnvironment.getApplication(), ListadoContactosActivity.class).putExtra("cantidad", 12);
        for (int i = 0; i < 12; i++) {
            VG.vg_contactos.listado.add(Contacto("Contacto " + (10 + i), "31000000" + (10 + i)));
            pedida.putExtra("no" + i, "Contacto " + (10 + i)).putExtra("nu" + i, "31000000" + (10 + i));
        }
        Abrir_Listado_de_Contactos(pedida);
        Activity listado = telefono.Pantalla();
        assertTrue(listado.findViewById(R.id.listado_contactos_tV_Aceptar).performClick());
        Intent elegidos = shadowOf(listado).getResultIntent();
        // Twelve chosen numbers go in and only 10 come back.
        assertEquals(10, elegidos.getIntExtra("cantidad", 0));

        // Already on the list: a short number, never offered among the contacts, and one that accepts the alerts.
        VG.vg_datos_cliente.numero_de_moviles = 2;
        VG.vg_datos_cliente.moviles_a_llamar[0] = new Tipos.clase_moviles_a_llamar(0, "Guardia", "112", (short) -2, true, 0);
        VG.vg_datos_cliente.moviles_a_llamar[1] = new Tipos.clase_moviles_a_llamar(1, "Contacto 10", "3100000010", (short) 1, true, 0);
        Abrir_Datos_del_Cliente();
        // Merge with the existing list: "112" keeps slot 0 and slot 1 keeps its acceptance. Only
        // nine slots remain, so slot 9 holds 3100000018 and the total stays 10.
        Cambiar(R.id.datos_del_cliente_tV_Modificar_Numeros_a_los_que_Llamar, elegidos);
        assertEquals(10, VG.vg_datos_cliente.numero_de_moviles);
        assertEquals("112", VG.vg_datos_cliente.moviles_a_llamar[0].numero_movil);
        assertEquals(1, VG.vg_datos_cliente.moviles_a_llamar[1].acepta_alertas);
        assertEquals("3100000018", VG.vg_datos_cliente.moviles_a_llamar[9].numero_movil);
    }
}
