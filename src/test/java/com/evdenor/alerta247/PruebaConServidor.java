package com.evdenor.alerta247;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Tests of the app against the replacement servers: the phone (ArranqueApp), the stub, and the user's taps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FakeGoogleApiAvailability.class, FakeLocationServices.class, FakeSupportMapFragment.class})
public abstract class PruebaConServidor {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    ServidorSustituto servidor;

    final ArranqueApp telefono = new ArranqueApp();

    @Before
    public void Arrancar_Servidor() throws Exception {
        // A second phone (OtroTelefono) uses the stub of the test that started it.
        if (System.getProperty("alerta247.otro_telefono") == null) servidor = ServidorSustituto.Arrancar(carpeta.newFolder("estado"), new File("stubs/datos_referencia.txt"));
    }

    @After
    public void Detener() {
        telefono.Apagar();
        if (servidor != null) servidor.Detener();
    }

    /** From a fresh install, the user goes through the start as a new user does: conditions, alert type, registration, permissions. */
    void Llegar_a_Datos_del_Cliente(String numero) {
        Llegar_a_Datos_del_Cliente(numero, R.id.tipos_de_alerta_cB_Alerta_Posicion_Fija);
    }

    /** The same, choosing that alert type (the moving one asks for the location permission). */
    void Llegar_a_Datos_del_Cliente(String numero, int tipo_de_alerta) {
        telefono.Arrancar();
        Tocar(R.id.legal_cB_Aceptar_Condiciones);
        Tocar(R.id.legal_tV_Continuar);
        Tocar(tipo_de_alerta);
        for (int permiso = 0; permiso < 5 && Pantalla() == PermisosAppActivity.class; permiso++) {
            Tocar(R.id.permisos_app_tV_Continuar);
        }
        Tocar(R.id.tipos_de_alerta_tV_Aceptar);
        Registrar_Numero("Colombia", "Bogotá", numero);
        assertTrue(telefono.Esperar(() -> Pantalla() != Registrar_NumeroActivity.class, 20));
        for (int permiso = 0; permiso < 10 && Pantalla() == PermisosAppActivity.class; permiso++) {
            Tocar(R.id.permisos_app_tV_Continuar);
        }
    }

    /** The start as a new user, then client data and one schedule (every day, all day): the main screen. */
    void Llegar_a_la_Pantalla_Principal(String numero) {
        Llegar_a_Datos_del_Cliente(numero);
        Llegar_a_la_Pantalla_Principal();
    }

    /** From the client data screen to the main one: the user fills in the data and adds a schedule of every day, all day. */
    void Llegar_a_la_Pantalla_Principal() {
        Rellenar_Datos_del_Cliente();
        Tocar(R.id.datos_del_cliente_b_Aceptar);
        Tocar(R.id.listado_horarios_tV_Agregar_Horario);
        for (int dia : new int[]{R.id.crear_un_horario_cB_Domingo, R.id.crear_un_horario_cB_Lunes, R.id.crear_un_horario_cB_Martes,
                R.id.crear_un_horario_cB_Miercoles, R.id.crear_un_horario_cB_Jueves, R.id.crear_un_horario_cB_Viernes, R.id.crear_un_horario_cB_Sabado}) {
            Tocar(dia);
        }
        Tocar(R.id.crear_un_horario_tV_Aceptar);
        Tocar(R.id.listado_horarios_tV_Continuar);
        assertTrue(telefono.Esperar(() -> Pantalla() == MainActivity.class, 10));
    }

    /** On the client's data screen, the user fills in every field, each on the data entry screen. */
    void Rellenar_Datos_del_Cliente() {
        Rellenar(R.id.datos_del_cliente_tV_Documento_Identificacion, "80123456");
        Rellenar(R.id.datos_del_cliente_tV_Nombre, "Ana Pérez");
        Rellenar(R.id.datos_del_cliente_tV_Direccion__Vehiculo_Matricula, "Calle 1 # 2-3");
        Tocar(R.id.datos_del_cliente_tV_Departamento);
        Tocar("Antioquía");
        Tocar(R.id.entrada_de_datos_tV_Continuar);
        Tocar(R.id.datos_del_cliente_tV_Sector);
        assertTrue(telefono.Esperar(() -> Pantalla() == EntradaDeDatosActivity.class, 20));
        Tocar("hoteles");
        Tocar(R.id.entrada_de_datos_tV_Continuar);
        Rellenar(R.id.datos_del_cliente_tV_Email, "ana@correo.example");
    }

    /** Another phone registers its number (Colombia, Bogotá) on the stub, through the app's own registration thread. */
    Estado_Servidor_Sustituto.Cliente Registrar_Otro_Movil(String numero) throws InterruptedException {
        Tipos.clase_datos_de_entrada_registro_movil entrada = new Tipos.clase_datos_de_entrada_registro_movil();
        entrada.tipo_de_solicitud = ClaseHiloConexionServidorRegistro._TIPO_DE_SOLICITUD__REGISTRAR_NUMERO;
        entrada.pais = "Colombia";
        entrada.ciudad = "Bogotá";
        entrada.numero_movil_a_registrar.numero_nacional = numero;
        entrada.numero_movil_a_registrar.numero_completo = numero;
        Thread hilo = new ClaseHiloConexionServidorRegistro(RuntimeEnvironment.getApplication(), entrada, new Tipos.clase_datos_de_salida_registro_movil());
        hilo.start();
        hilo.join(20000);
        return servidor.Estado().Buscar_Cliente_por_Numero(numero);
    }

    /** On the client data screen, the user ticks the Bluetooth button, searches and picks the one with that name. */
    void Elegir_Boton_Bluetooth(String nombre) {
        // A tick box with no click listener: the tap toggles it, and performClick answers false.
        assertTrue(telefono.Pantalla().findViewById(R.id.datos_del_cliente_cB_Generar_Alerta_con_Boton_Bluetooth).isShown());
        telefono.Pantalla().findViewById(R.id.datos_del_cliente_cB_Generar_Alerta_con_Boton_Bluetooth).performClick();
        Tocar(R.id.datos_del_cliente_b_Buscar_Boton_Bluetooth);
        assertTrue(telefono.Esperar(() -> Pantalla() == EntradaDeDatosActivity.class, 20));
        Tocar(nombre);
        Tocar(R.id.entrada_de_datos_tV_Continuar);
    }

    /** On the registration screen, the user picks the country and city and types the number. */
    void Registrar_Numero(String pais, String ciudad, String numero) {
        Tocar(R.id.registrar_numero_tV_Pais);
        assertTrue(telefono.Esperar(() -> Pantalla() == EntradaDeDatosActivity.class, 20));
        Tocar(pais);
        Tocar(R.id.entrada_de_datos_tV_Continuar);
        Tocar(R.id.registrar_numero_tV_Ciudad);
        Tocar(ciudad);
        Tocar(R.id.entrada_de_datos_tV_Continuar);
        Escribir(R.id.registrar_numero_eT_Numero, numero);
        Tocar(R.id.registrar_numero_tV_Verificar);
    }

    /** The user taps a field and types its value on the data entry screen that opens. */
    void Rellenar(int id_campo, String texto) {
        Tocar(id_campo);
        Escribir(R.id.entrada_de_datos_eT_Texto, texto);
        Tocar(R.id.entrada_de_datos_tV_Continuar);
    }

    /** The user taps the view with that id on the screen showing. */
    void Tocar(int id) {
        assertTrue(telefono.Pantalla().findViewById(id).performClick());
        telefono.Seguir();
    }

    /** The user taps the text shown on the screen showing (a list row, a label). */
    void Tocar(String texto) {
        shadowOf(Looper.getMainLooper()).idle();
        View vista = Buscar(telefono.Pantalla().getWindow().getDecorView(), texto);
        while (vista != null && !vista.isClickable()) {
            vista = (View) vista.getParent();
        }
        assertTrue("no se puede tocar " + texto + " en " + Pantalla().getSimpleName() + Textos(telefono.Pantalla().getWindow().getDecorView()), vista != null && vista.performClick());
        telefono.Seguir();
    }

    /** The user opens the main screen's menu (its header icon) and taps the entry with that text, then at once those views. */
    void Elegir_en_el_Menu(int id_texto, View... y_tocar_enseguida) {
        Tocar(R.id.main_iV_Menu);
        ListView opciones = Buscar_Lista(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < opciones.getAdapter().getCount(); i++) {
            if (opciones.getAdapter().getItem(i).toString().equals(telefono.Pantalla().getString(id_texto))) {
                opciones.performItemClick(null, i, i);
                for (View vista : y_tocar_enseguida) vista.performClick();
                telefono.Seguir();
                return;
            }
        }
        fail("el menú no tiene " + telefono.Pantalla().getString(id_texto));
    }

    /** The user answers yes (or no) to the question the screen showing asks. */
    void Responder(boolean si) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(si ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        telefono.Seguir();
    }

    /** Whether the screen showing shows that text. */
    boolean Se_Ve(String texto) {
        shadowOf(Looper.getMainLooper()).idle();
        return Buscar(telefono.Pantalla().getWindow().getDecorView(), texto) != null;
    }

    /** From the main screen, the user opens the client data and reads it while the service asks the server who accepts the phones (it then reloads the screen). */
    void Abrir_Configuracion() {
        Tocar(R.id.main_iV_Configuracion);
        assertTrue(telefono.Esperar(() -> Pantalla() == DatosDelClienteActivity.class, 10));
        telefono.Esperar(() -> false, 10);
    }

    /** From the main screen, the user ticks the in-app send button (a checkbox: its click has no listener of its own) and chooses that contact as the phone to alert. */
    void Elegir_Boton_de_la_App_y_Contacto(String contacto) {
        Abrir_Configuracion();
        telefono.Pantalla().findViewById(R.id.datos_del_cliente_cB_Generar_Alerta_con_Boton_en_app).performClick();
        Tocar(R.id.datos_del_cliente_tV_Modificar_Numeros_a_los_que_Llamar);
        Tocar(contacto);
        Tocar(R.id.listado_contactos_tV_Aceptar);
        Tocar(R.id.datos_del_cliente_b_Aceptar);
    }

    /** The user presses the panel's send button as many times as configured (two by default), quickly. */
    void Pulsar_Enviar_Alerta() {
        for (int pulsacion = 0; pulsacion < VG.vg_datos_bluetooth.getNumeroDePulsaciones(); pulsacion++) {
            assertTrue(telefono.Pantalla().findViewById(R.id.FragmentoPanelAlerta_iV_Enviar_Alerta).performClick());
        }
        telefono.Seguir();
    }

    /** The user types into the text field with that id. */
    void Escribir(int id, String texto) {
        ((TextView) telefono.Pantalla().findViewById(id)).setText(texto);
    }

    /** The text shown in the view with that id on the screen showing. */
    String Texto(int id) {
        return ((TextView) telefono.Pantalla().findViewById(id)).getText().toString();
    }

    /** The value stored in the app's Configuracion table, null when there is none. */
    static String Configuracion(String concepto) {
        SQLiteDatabase base_de_datos = new Consultas_BD(RuntimeEnvironment.getApplication(), null).getReadableDatabase();
        Tipos.clase_configuracion configuracion = Consultas_BD.Consulta_T_Configuracion(base_de_datos, concepto);
        base_de_datos.close();
        return configuracion == null ? null : configuracion.valor;
    }

    /** The texts of the rows shown in the list with that id, with the view of that id in each row. */
    List<String> Filas(int id_listado, int id_texto) {
        ViewGroup listado = telefono.Pantalla().findViewById(id_listado);
        List<String> filas = new ArrayList<>();
        for (int i = 0; i < listado.getChildCount(); i++) {
            filas.add(((TextView) listado.getChildAt(i).findViewById(id_texto)).getText().toString());
        }
        return filas;
    }

    Class<? extends Activity> Pantalla() {
        return telefono.Pantalla().getClass();
    }

    private static String Textos(View vista) {
        String textos = vista instanceof TextView ? " [" + ((TextView) vista).getText() + (vista.isShown() ? "]" : " oculto]") : "";
        for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) textos += Textos(((ViewGroup) vista).getChildAt(i));
        return textos;
    }

    private static ListView Buscar_Lista(View vista) {
        if (vista instanceof ListView) return (ListView) vista;
        for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) {
            ListView lista = Buscar_Lista(((ViewGroup) vista).getChildAt(i));
            if (lista != null) return lista;
        }
        return null;
    }

    private static View Buscar(View vista, String texto) {
        if (vista instanceof TextView && vista.isShown() && texto.contentEquals(((TextView) vista).getText())) {
            return vista;
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                View encontrada = Buscar(((ViewGroup) vista).getChildAt(i), texto);
                if (encontrada != null) {
                    return encontrada;
                }
            }
        }
        return null;
    }
}
