/*
 * Main screen of the app: a ViewPager of four fragments driven by a TabLayout and a row of icon
 * buttons, plus a navigation drawer and a popup menu whose groups change with the selected tab. It
 * starts ServicioAlertas247 when it is not running and forwards permission decisions to it, while
 * intents tagged with a service origin are handled by Gestiona_Intent from both onCreate and
 * onNewIntent. Shared state lives in static VG fields: change flags set elsewhere are consumed in
 * onResume to reload fragments, which are looked up by position through the adapter. Fragments
 * call back through two listener interfaces to switch the header into and out of alert mode.
 */
package com.evdenor.alerta247;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

/**
 * Besides the two fragment callback interfaces, the activity is its own listener for drawer item
 * selection and for popup menu clicks, so those handlers are wired with
 * setNavigationItemSelectedListener(this) and setOnMenuItemClickListener(this) in onCreate.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        PopupMenu.OnMenuItemClickListener,FragmentoPanelAlerta.FragmentoPanelAlertaListener,
        FragmentoAceptarAlertas.FragmentoAceptarAlertasListener {

    /**
     * These positions must match the order in Adaptador_de_Paginas_de_Fragmentos.getItem, so a
     * reordering has to change both.
     */
    private static final int _POSICION_FRAGMENTO_PANEL_ALERTAS=0;
    private static final int _POSICION_FRAGMENTO_PERMISO_ALERTAS=1;
    private static final int _POSICION_FRAGMENTO_ALERTAS_ENVIADAS=2;
    private static final int _POSICION_FRAGMENTO_ALERTAS_RECIBIDAS=3;

    private ConstraintLayout control_cL;
    private Toolbar control_tB_Barra_de_Tareas;
    private DrawerLayout control_DrawerLayout_menu_lateral;
    private NavigationView control_nV_Menu_Lateral;
    private ViewPager control_vP_ViewPager;
    /**
     * Kept as a field so any method can fetch a live fragment by position with
     * getRegisteredFragment; every lookup in this class is followed by a null check, so a page
     * that is not found is simply skipped.
     */
    private Adaptador_Estado_Paginas_Fragmentos mi_adaptador_de_paginas_de_framentos;
    private TabLayout control_tabs;
    private ConstraintLayout control_cL_Cabecera;
    private ImageView control_iV_conectado_a_servidor;
    /**
     * Assigned near the end of onCreate, after the tab listener has been registered, which is why
     * the listener guards every use of it with a null check.
     */
    private PopupMenu menu_desplegable;
    /**
     * Passed to Gestiona_Intent so it knows the caller: onCreate passes CREANDOSE, when fragments
     * are not attached yet and most refresh branches are skipped; onNewIntent passes CREADA, when
     * the fragments can be refreshed directly.
     */
    private static final int _INTENT_ACTIVIDAD_CREANDOSE=0;
    private static final int _INTENT_ACTIVIDAD_CREADA=1;

    private ImageView control_iV_menu_lateral;
    private ImageView control_iV_menu;
    private ImageView control_iV_Inicio;
    private ImageView control_iV_Permisos;
    private ImageView control_iV_Alertas_Enviadas;
    private ImageView control_iV_Alertas_Recibidas;
    private ImageView control_iV_Horarios;
    private ImageView control_iV_Configuracion;
    private TextView control_texto_cabecera;

    /**
     * When true, a disconnection message also writes VG.vg_testeo into the header text; with false
     * the header text is never touched by Gestiona_Intent.
     */
    private boolean mostrar_testeo = false;

    @Override
    public void Enviar_de_FragmentoPanelAlerta_a_MainActivity__Volver_de_Alerta_a_Estado_de_Espera(){
        control_cL_Cabecera.setBackgroundColor(ContextCompat.getColor(this, R.color.color_cabecera));
        control_iV_menu_lateral.setVisibility(ImageView.VISIBLE);
        control_DrawerLayout_menu_lateral.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        control_iV_conectado_a_servidor.setVisibility(ImageView.VISIBLE);
    }

    @Override
    public void Enviar_de_FragmentoPanelAlerta_a_MainActivity__Aplicar_Alerta(){
        // Any tab right of the panel is left first so the alert is shown on the panel page; the
        // ViewPager follows the tab through setupWithViewPager.
        if(control_tabs.getSelectedTabPosition()>_POSICION_FRAGMENTO_PANEL_ALERTAS){
            TabLayout.Tab tab_panel_alerta = control_tabs.getTabAt(_POSICION_FRAGMENTO_PANEL_ALERTAS);

            if (tab_panel_alerta != null) {
                tab_panel_alerta.select();
            }
        }

        control_cL_Cabecera.setBackgroundColor(ContextCompat.getColor(this, R.color.color_rojo_alerta));
        control_iV_menu_lateral.setVisibility(ImageView.INVISIBLE);
        // LOCK_MODE_LOCKED_CLOSED keeps the drawer shut against swipes, and the icon that would
        // open it is hidden too, so the drawer stays unreachable until the waiting state is
        // restored.
        control_DrawerLayout_menu_lateral.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        control_iV_conectado_a_servidor.setVisibility(ImageView.INVISIBLE);
    }

    /**
     * Pages are fixed: getItem builds a fresh fragment for a position, and the default branch
     * serves position 3 as well as any out-of-range index. Titles are empty strings, so the tabs
     * carry no text and navigation relies on the icon buttons.
     */
    public static class Adaptador_de_Paginas_de_Fragmentos extends Adaptador_Estado_Paginas_Fragmentos {

        private Adaptador_de_Paginas_de_Fragmentos(FragmentManager gestor_de_framento){
            super(gestor_de_framento);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new FragmentoPanelAlerta();
                case 1:
                    return new FragmentoAceptarAlertas();
                case 2:
                    return new FragmentoAlertasEnviadas();
                default:
                    return new FragmentoAlertasRecibidas();
            }
        }

        @Override
        public int getCount() {
            // Must equal the number of position constants; onCreate also relies on it through
            // setOffscreenPageLimit(4).
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }

    @Override
    public void Enviar_de_FragmentoAceptarAlertas_a_MainActivity__Enviar_a_Servicio_Permiso(int id_cliente, short estado) {
        if(Comun.Servicio_Activo(this,ServicioAlertas247.class)) {
            Intent intent_ServicioAlertas247 = new Intent(this, ServicioAlertas247.class);
            intent_ServicioAlertas247.putExtra("id", Constantes._TIPO_DATOS_A_SERVICIO__NUEVO_PERMISO_CLIENTE);
            intent_ServicioAlertas247.putExtra("id_cliente", id_cliente);
            intent_ServicioAlertas247.putExtra("estado", estado);
            // From Android 8 (API 26) an app in the background may not call startService freely,
            // so startForegroundService is used there, which obliges the service to promote itself
            // to the foreground shortly after starting.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent_ServicioAlertas247);
            } else {
                startService(intent_ServicioAlertas247);
            }
        }
    }

    public void Enviar_de_FragmentoPanelAlerta_a_MainActivity__Enviar_a_Servicio_Desactivar_Alerta(){
    }

    public void MainActivity_Texto_Cabecera_onClick(View v) {

    }

    public void MainActivity_Menu_Lateral_onClick(View v) {
        // Toggles the drawer anchored at the start edge, matching the GravityCompat.START checks
        // in onBackPressed and onNavigationItemSelected.
        if (control_DrawerLayout_menu_lateral.isDrawerOpen(GravityCompat.START)) {
            control_DrawerLayout_menu_lateral.closeDrawer(GravityCompat.START);
        } else {
            control_DrawerLayout_menu_lateral.openDrawer(GravityCompat.START);
        }
    }

    public void MainActivity_iV_Casa_onClick(View v) {
        // Selecting the tab, not the pager page, is what triggers the OnTabSelectedListener that
        // shows or hides the popup menu groups; the check skips the call when the tab is already
        // current. The three handlers below follow the same pattern for positions 1, 2 and 3.
        if(control_tabs.getSelectedTabPosition()!=_POSICION_FRAGMENTO_PANEL_ALERTAS){
            TabLayout.Tab tab_destino = control_tabs.getTabAt(_POSICION_FRAGMENTO_PANEL_ALERTAS);

            if (tab_destino != null) {
                tab_destino.select();
            }
        }
    }

    public void MainActivity_iV_Permisos_onClick(View v) {
        if(control_tabs.getSelectedTabPosition()!=_POSICION_FRAGMENTO_PERMISO_ALERTAS){
            TabLayout.Tab tab_destino = control_tabs.getTabAt(_POSICION_FRAGMENTO_PERMISO_ALERTAS);

            if (tab_destino != null) {
                tab_destino.select();
            }
        }
    }

    public void MainActivity_iV_Alertas_Enviadas_onClick(View v) {
        if(control_tabs.getSelectedTabPosition()!=_POSICION_FRAGMENTO_ALERTAS_ENVIADAS){
            TabLayout.Tab tab_destino = control_tabs.getTabAt(_POSICION_FRAGMENTO_ALERTAS_ENVIADAS);

            if (tab_destino != null) {
                tab_destino.select();
            }
        }
    }

    public void MainActivity_iV_Alertas_Recibidas_onClick(View v) {
        if(control_tabs.getSelectedTabPosition()!=_POSICION_FRAGMENTO_ALERTAS_RECIBIDAS){
            TabLayout.Tab tab_destino = control_tabs.getTabAt(_POSICION_FRAGMENTO_ALERTAS_RECIBIDAS);

            if (tab_destino != null) {
                tab_destino.select();
            }
        }
    }

    public void MainActivity_iV_Horarios_onClick(View v) {
        Intent intent_ListadoHorariosActivity = new Intent(this, ListadoHorariosActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is set on every activity this screen opens, here and in the
        // drawer handler.
        intent_ListadoHorariosActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent_ListadoHorariosActivity);
    }

    public void MainActivity_iV_Configuracion_onClick(View v) {
        Intent intent_DatosDelClienteActivity = new Intent(this, DatosDelClienteActivity.class);
        intent_DatosDelClienteActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent_DatosDelClienteActivity);
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause and set again after super.onResume, so the flag is true
        // only while this screen is between those two callbacks.
        VG.vg_actividades.MainActivity_activa = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        VG.vg_actividades.MainActivity_activa = true;

        // Drawer item at index 2 is enabled or disabled by the configured alert type: with a
        // fixed-position alert it is disabled and shows the DESACTIVADO title. The index depends
        // on the item order in the drawer menu resource.
        if(VG.vg_datos_cliente.tipo_alerta_a_enviar==Constantes._TIPO_ALERTA_A_ENVIAR__POSICION_FIJA){
            control_nV_Menu_Lateral.getMenu().getItem(2).setEnabled(false);
            control_nV_Menu_Lateral.getMenu().getItem(2).setTitle(R.string.Texto_menu_alerta_de_seguimiento_DESACTIVADO);
        }else{
            control_nV_Menu_Lateral.getMenu().getItem(2).setEnabled(true);
            control_nV_Menu_Lateral.getMenu().getItem(2).setTitle(R.string.Texto_menu_alerta_de_seguimiento_ACTIVADO);
        }

        FragmentoPanelAlerta fragmento_Panel_alertas;
        FragmentoAlertasRecibidas fragmento_Alertas_Recibidas;
        FragmentoAceptarAlertas fragmento_Aceptar_Alertas;
        FragmentoAlertasEnviadas fragmento_Alertas_Enviadas;

        // Each change flag is reset before its fragment is reloaded, and it is reset whether or
        // not the fragment is found, so one flag causes at most one reload.
        if(VG.vg_actividades.cambios_en_Panel_Alerta) {
            VG.vg_actividades.cambios_en_Panel_Alerta = false;

            fragmento_Panel_alertas = (FragmentoPanelAlerta) mi_adaptador_de_paginas_de_framentos.getRegisteredFragment(_POSICION_FRAGMENTO_PANEL_ALERTAS);
            if (fragmento_Panel_alertas != null) {
                fragmento_Panel_alertas.Actualizar_Visibilidad_Info_Alertas_Recibidas();
            }
        }

        if(VG.vg_actividades.cambios_en_Alertas_Recibidas) {
            VG.vg_actividades.cambios_en_Alertas_Recibidas = false;

            fragmento_Alertas_Recibidas = (FragmentoAlertasRecibidas) mi_adaptador_de_paginas_de_framentos.getRegisteredFragment(_POSICION_FRAGMENTO_ALERTAS_RECIBIDAS);
            if (fragmento_Alertas_Recibidas != null) {
                fragmento_Alertas_Recibidas.Cargar_Alertas_Recibidas();
            }
        }

        if(VG.vg_actividades.cambios_en_Aceptar_Alertas) {
            VG.vg_actividades.cambios_en_Aceptar_Alertas = false;

            fragmento_Aceptar_Alertas = (FragmentoAceptarAlertas) mi_adaptador_de_paginas_de_framentos.getRegisteredFragment(_POSICION_FRAGMENTO_PERMISO_ALERTAS);
            if (fragmento_Aceptar_Alertas != null) {
                fragmento_Aceptar_Alertas.Cargar_Permisos_Alertas();
            }
        }else{
            if(VG.vg_contactos.aplicar_nuevos_contactos_a_listado_aceptar_alertas){
                VG.vg_contactos.aplicar_nuevos_contactos_a_listado_aceptar_alertas = false;

                fragmento_Aceptar_Alertas = (FragmentoAceptarAlertas) mi_adaptador_de_paginas_de_framentos.getRegisteredFragment(_POSICION_FRAGMENTO_PERMISO_ALERTAS);
                if(fragmento_Aceptar_Alertas!=null){
                    fragmento_Aceptar_Alertas.Asignar_Nombres_en_Contactos();
                }
            }
        }

        if(VG.vg_actividades.cambios_en_Alertas_Enviadas) {
            VG.vg_actividades.cambios_en_Alertas_Enviadas = false;

            fragmento_Alertas_Enviadas = (FragmentoAlertasEnviadas) mi_adaptador_de_paginas_de_framentos.getRegisteredFragment(_POSICION_FRAGMENTO_ALERTAS_ENVIADAS);
            if (fragmento_Alertas_Enviadas != null) {
                fragmento_Alertas_Enviadas.Cargar_Alertas_Enviadas();
            }
        }

        // Connection info and the indicator colour are refreshed on every resume, independently of
        // the change flags, because Gestiona_Intent may have skipped them while the screen was
        // paused.
        Actualizar_Conectados();

        if(VG.vg.conectados_a_servidor){
            control_iV_conectado_a_servidor.setImageResource(R.drawable.circulo_verde);
        }else{
            control_iV_conectado_a_servidor.setImageResource(R.drawable.circulo_rojo);
        }

        // Bluetooth info on the panel is also refreshed unconditionally on each resume.
        FragmentoPanelAlerta fragmento_Panel_Alerta = (FragmentoPanelAlerta) mi_adaptador_de_paginas_de_framentos.getRegisteredFragment(_POSICION_FRAGMENTO_PANEL_ALERTAS);
        if (fragmento_Panel_Alerta != null) {
            fragmento_Panel_Alerta.Actualizar_Info_Bluetooth();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: views must be found before listeners are set, the adapter must be
        // attached before setupWithViewPager builds the tabs, and the popup menu must exist before
        // Gestiona_Intent runs.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_main_menu_lateral);

        control_cL = findViewById(R.id.main_cL);
        control_cL_Cabecera = findViewById(R.id.main_cL_Cabecera);
        control_texto_cabecera =  findViewById(R.id.main_tV_Cabecera);
        control_iV_menu_lateral = findViewById(R.id.main_iV_Menu_Lateral);
        control_tB_Barra_de_Tareas = findViewById(R.id.main_tB_Barra_de_Tareas);
        control_DrawerLayout_menu_lateral = findViewById(R.id.main_menu_lateral_DrawerLayout_menu_lateral);
        control_nV_Menu_Lateral = findViewById(R.id.main_menu_lateral_nV_Menu_Lateral);
        control_vP_ViewPager = findViewById(R.id.main_vP_ViewPager);
        control_tabs = findViewById(R.id.main_tabs);
        control_iV_conectado_a_servidor = findViewById(R.id.main_iV_Conectado);
        control_iV_menu = findViewById(R.id.main_iV_Menu);
        control_iV_Inicio = findViewById(R.id.main_iV_Inicio);
        control_iV_Permisos = findViewById(R.id.main_iV_Permisos);
        control_iV_Alertas_Enviadas = findViewById(R.id.main_iV_Alertas_Enviadas);
        control_iV_Alertas_Recibidas = findViewById(R.id.main_iV_Alertas_Recibidas);
        control_iV_Horarios = findViewById(R.id.main_iV_Horarios);
        control_iV_Configuracion = findViewById(R.id.main_iV_Configuracion);

        // Method references route each view's click to the matching handler; the handlers remain
        // public methods that take the clicked View.
        control_texto_cabecera.setOnClickListener(this::MainActivity_Texto_Cabecera_onClick);
        control_iV_menu.setOnClickListener(this::MainActivity_iV_Menu_onClick);
        control_iV_menu_lateral.setOnClickListener(this::MainActivity_Menu_Lateral_onClick);
        control_iV_Inicio.setOnClickListener(this::MainActivity_iV_Casa_onClick);
        control_iV_Permisos.setOnClickListener(this::MainActivity_iV_Permisos_onClick);
        control_iV_Alertas_Enviadas.setOnClickListener(this::MainActivity_iV_Alertas_Enviadas_onClick);
        control_iV_Alertas_Recibidas.setOnClickListener(this::MainActivity_iV_Alertas_Recibidas_onClick);
        control_iV_Horarios.setOnClickListener(this::MainActivity_iV_Horarios_onClick);
        control_iV_Configuracion.setOnClickListener(this::MainActivity_iV_Configuracion_onClick);

        setSupportActionBar(control_tB_Barra_de_Tareas);

        // The toggle ties the toolbar's navigation button to the drawer; syncState makes the
        // button's icon match the drawer's current open or closed state.
        ActionBarDrawerToggle control_boton_abrir_menu_lateral = new ActionBarDrawerToggle(this, control_DrawerLayout_menu_lateral,
                control_tB_Barra_de_Tareas, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        control_DrawerLayout_menu_lateral.addDrawerListener(control_boton_abrir_menu_lateral);
        control_boton_abrir_menu_lateral.syncState();

        control_nV_Menu_Lateral.setNavigationItemSelectedListener(this);

        // Drawer item 0 gets one of two titles depending on whether a bluetooth button is
        // connected; the CAMBIOS_EN_BLUETOOTH message repeats the same choice later.
        if(VG.vg_datos_bluetooth.isBotonBluetoothConectado()){
            control_nV_Menu_Lateral.getMenu().getItem(0).setTitle(R.string.Texto_menu_apagar_boton_bluetooth_con_boton);
        }else{
            control_nV_Menu_Lateral.getMenu().getItem(0).setTitle(R.string.Texto_menu_apagar_boton_bluetooth_sin_boton);
        }

        mi_adaptador_de_paginas_de_framentos = new Adaptador_de_Paginas_de_Fragmentos(getSupportFragmentManager());
        control_vP_ViewPager.setAdapter(mi_adaptador_de_paginas_de_framentos);
        // A ViewPager keeps this many pages on each side of the current one; with four pages and a
        // limit of 4 no page is ever dropped when the user moves away from it.
        control_vP_ViewPager.setOffscreenPageLimit(4);
        control_tabs.setupWithViewPager(control_vP_ViewPager);

        // Registered after setupWithViewPager, so it only reacts to later selections. For each tab
        // it sets the menu icon's visibility and shows exactly one of the three popup groups, or
        // none for the panel.
        control_tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(tab!=null) {
                    switch (tab.getPosition()) {
                        case _POSICION_FRAGMENTO_PANEL_ALERTAS:
                            control_iV_menu.setVisibility(ImageView.INVISIBLE);

                            break;

                        case _POSICION_FRAGMENTO_PERMISO_ALERTAS:
                            control_iV_menu.setVisibility(ImageView.VISIBLE);

                            if(menu_desplegable!=null){
                                menu_desplegable.getMenu().setGroupVisible(R.id.g_Menu_Eliminar_Alertas_Recibidas,false);
                                menu_desplegable.getMenu().setGroupVisible(R.id.g_Menu_Ver_Permisos,true);
                                menu_desplegable.getMenu().setGroupVisible(R.id.g_Menu_Eliminar_Alertas_Enviadas,false);

                                // Menu.getItem counts items across all groups in inflation order,
                                // so indices 1 to 4 must be the four permission filters in the
                                // menu resource; their checks mirror VG.vg_ver_permisos.
                                menu_desplegable.getMenu().getItem(1).setChecked(VG.vg_ver_permisos.todos);
                                menu_desplegable.getMenu().getItem(2).setChecked(VG.vg_ver_permisos.pendientes);
                                menu_desplegable.getMenu().getItem(3).setChecked(VG.vg_ver_permisos.rechazados);
                                menu_desplegable.getMenu().getItem(4).setChecked(VG.vg_ver_permisos.aceptados);
                            }

                            break;

                        case _POSICION_FRAGMENTO_ALERTAS_ENVIADAS:
                            control_iV_menu.setVisibility(ImageView.VISIBLE);

                            if(menu_desplegable!=null){
                                menu_desplegable.getMenu().setGroupVisible(R.id.g_Menu_Eliminar_Alertas_Recibidas,false);
                                menu_desplegable.getMenu().setGroupVisible(R.id.g_Menu_Ver_Permisos,false);
                                menu_desplegable.getMenu().setGroupVisible(R.id.g_Menu_Eliminar_Alertas_Enviadas,true);
                            }

                            break;

                        case _POSICION_FRAGMENTO_ALERTAS_RECIBIDAS:
                            control_iV_menu.setVisibility(ImageView.VISIBLE);

                            if(menu_desplegable!=null){
                                menu_desplegable.getMenu().setGroupVisible(R.id.g_Menu_Eliminar_Alertas_Recibidas,true);
                                menu_desplegable.getMenu().setGroupVisible(R.id.g_Menu_Ver_Permisos,false);
                                menu_desplegable.getMenu().setGroupVisible(R.id.g_Menu_Eliminar_Alertas_Enviadas,false);
                            }

                            break;

                        default:
                            control_iV_menu.setVisibility(ImageView.INVISIBLE);

                            if(menu_desplegable!=null){
                                menu_desplegable.getMenu().setGroupVisible(R.id.g_Menu_Ver_Permisos,false);
                                menu_desplegable.getMenu().setGroupVisible(R.id.g_Menu_Eliminar_Alertas_Recibidas,false);
                                menu_desplegable.getMenu().setGroupVisible(R.id.g_Menu_Eliminar_Alertas_Enviadas,false);
                            }

                            break;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        // Anchored to the menu icon so the popup opens next to it; onMenuItemClick in this
        // activity receives the item clicks.
        menu_desplegable = new PopupMenu(this, control_iV_menu);
        menu_desplegable.setOnMenuItemClickListener(this);
        menu_desplegable.inflate(R.menu.layout_menu_barra_de_tareas);
        // Hidden at start because the pager opens on position 0, the panel, for which the tab
        // listener also hides it.
        control_iV_menu.setVisibility(ImageView.INVISIBLE);

        // During creation most message types only record state: an alert message, for example,
        // sets VG.vg_datos_de_alerta_recibida.aplicar_alerta to true instead of switching tabs.
        Gestiona_Intent(getIntent(),_INTENT_ACTIVIDAD_CREANDOSE);

        // Started with the INICIO_DE_SERVICIO action only when Comun.Servicio_Activo reports that
        // it is not running, so recreating the activity does not restart a running service.
        if(!Comun.Servicio_Activo(this,ServicioAlertas247.class)){
            Intent intent_ServicioAlertas247 = new Intent(this, ServicioAlertas247.class);
            intent_ServicioAlertas247.putExtra("id",Constantes._TIPO_DATOS_A_SERVICIO__INICIO_DE_SERVICIO);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent_ServicioAlertas247);
            } else {
                startService(intent_ServicioAlertas247);
            }
        }
    }

    /**
     * Thin delegate used from onResume and from the INFO_DE_CONECTADOS message; it does nothing
     * when the panel fragment is not found.
     */
    private void Actualizar_Conectados(){
        FragmentoPanelAlerta fragmento_Panel_Alerta = (FragmentoPanelAlerta) mi_adaptador_de_paginas_de_framentos.getRegisteredFragment(_POSICION_FRAGMENTO_PANEL_ALERTAS);
        if (fragmento_Panel_Alerta != null) {
            fragmento_Panel_Alerta.Actualizar_Conectados();
        }
    }

    /**
     * Reads "origen" and then "tipo" with Bundle.getInt, which yields 0 for a missing key; only
     * the service origin is acted on, so an intent with no extras or another origin leaves
     * everything unchanged. Branches that touch fragments run only when estado_actividad is
     * CREADA.
     */
    private void Gestiona_Intent(Intent intent, int estado_actividad){
        int origen_de_los_datos;
        int tipo_de_datos;

        Bundle parametros_extra = null;

        boolean ajustar_visibilidad=false;

        if(intent!=null){
            parametros_extra = intent.getExtras();
        }

        if(parametros_extra != null){
            origen_de_los_datos = parametros_extra.getInt("origen");

            switch (origen_de_los_datos) {
                case Constantes._ORIGEN_DATOS__SERVICIO:
                    tipo_de_datos = parametros_extra.getInt("tipo");

                    switch (tipo_de_datos) {
                        case Constantes._TIPO_DATOS_A_MAINACTIVITY__CON_CONEXION:
                        case Constantes._TIPO_DATOS_A_MAINACTIVITY__SIN_CONEXION:
                            // Both connection messages are treated alike: the indicator colour
                            // comes from the shared VG.vg.conectados_a_servidor flag, not from
                            // which message arrived.
                            if(VG.vg.conectados_a_servidor) {
                                control_iV_conectado_a_servidor.setImageResource(R.drawable.circulo_verde);
                            }else{
                                control_iV_conectado_a_servidor.setImageResource(R.drawable.circulo_rojo);
                                if(mostrar_testeo) {
                                    control_texto_cabecera.setText(String.valueOf(VG.vg_testeo));
                                }
                            }

                            // Deferred to the end of the method so the panel's visibility refresh
                            // happens once, and only when the activity was already created.
                            ajustar_visibilidad = true;

                            break;

                        case Constantes._TIPO_DATOS_A_MAINACTIVITY__DENTRO_FUERA_DE_HORARIO:
                            ajustar_visibilidad = true;

                            break;

                        case Constantes._TIPO_DATOS_A_MAINACTIVITY__NUEVOS_PERMISOS:
                            if(estado_actividad==_INTENT_ACTIVIDAD_CREADA) {
                                FragmentoAceptarAlertas fragmento_Aceptar_Alertas = (FragmentoAceptarAlertas) mi_adaptador_de_paginas_de_framentos.getRegisteredFragment(_POSICION_FRAGMENTO_PERMISO_ALERTAS);
                                if (fragmento_Aceptar_Alertas != null) {
                                    fragmento_Aceptar_Alertas.Cargar_Permisos_Alertas();
                                }
                            }

                            break;

                        case Constantes._TIPO_DATOS_A_MAINACTIVITY__NUEVAS_ALERTAS_RECIBIDAS_EN_LISTADO:
                            if(estado_actividad==_INTENT_ACTIVIDAD_CREADA) {
                                FragmentoAlertasRecibidas fragmento_Alertas_Recibidas = (FragmentoAlertasRecibidas) mi_adaptador_de_paginas_de_framentos.getRegisteredFragment(_POSICION_FRAGMENTO_ALERTAS_RECIBIDAS);
                                if (fragmento_Alertas_Recibidas != null) {
                                    fragmento_Alertas_Recibidas.Cargar_Alertas_Recibidas();
                                }
                            }

                            break;

                        case Constantes._TIPO_DATOS_A_MAINACTIVITY__NUEVAS_ALERTAS_ENVIADAS_EN_LISTADO:
                            if(estado_actividad==_INTENT_ACTIVIDAD_CREADA) {
                                FragmentoAlertasEnviadas fragmento_Alertas_Enviadas = (FragmentoAlertasEnviadas) mi_adaptador_de_paginas_de_framentos.getRegisteredFragment(_POSICION_FRAGMENTO_ALERTAS_ENVIADAS);
                                if (fragmento_Alertas_Enviadas != null) {
                                    fragmento_Alertas_Enviadas.Cargar_Alertas_Enviadas();
                                }
                            }

                            break;

                        case 8:
                            if(estado_actividad==_INTENT_ACTIVIDAD_CREADA) {
                                FragmentoPanelAlerta fragmento_Panel_Alerta = (FragmentoPanelAlerta) mi_adaptador_de_paginas_de_framentos.getRegisteredFragment(_POSICION_FRAGMENTO_PANEL_ALERTAS);
                                if (fragmento_Panel_Alerta != null) {
                                    fragmento_Panel_Alerta.Actualizar_Fecha_Fin_Servicio();
                                }
                            }

                            break;

                        // Not gated on CREADA; during creation the lookup inside
                        // Actualizar_Conectados finds no panel and the call does nothing.
                        case Constantes._TIPO_DATOS_A_MAINACTIVITY__INFO_DE_CONECTADOS:
                            Actualizar_Conectados();

                            break;

                        case Constantes._TIPO_DATOS_A_MAINACTIVITY__DETENER_ALERTA_POSICION_FIJA:
                            if(estado_actividad==_INTENT_ACTIVIDAD_CREADA) {
                                FragmentoPanelAlerta fragmento_Panel_Alerta = (FragmentoPanelAlerta) mi_adaptador_de_paginas_de_framentos.getRegisteredFragment(_POSICION_FRAGMENTO_PANEL_ALERTAS);
                                if (fragmento_Panel_Alerta != null) {
                                    fragmento_Panel_Alerta.Desactivar_Alerta();
                                }
                            }

                            break;

                        case Constantes._TIPO_DATOS_A_MAINACTIVITY__ALERTA:
                            if(estado_actividad==_INTENT_ACTIVIDAD_CREADA) {
                                // Clearing the pending flag marks the alert as handled now; the
                                // else branch below sets it when the alert arrives during
                                // creation, leaving it pending.
                                VG.vg_datos_de_alerta_recibida.aplicar_alerta = false;

                                if(control_tabs.getSelectedTabPosition()>_POSICION_FRAGMENTO_PANEL_ALERTAS){
                                    TabLayout.Tab tab_panel_alerta = control_tabs.getTabAt(_POSICION_FRAGMENTO_PANEL_ALERTAS);

                                    if (tab_panel_alerta != null) {
                                        tab_panel_alerta.select();
                                    }
                                }

                                // Trace: a fixed-position alert (real or test) is shown inside the
                                // panel fragment, while the four variable-position and tracking
                                // types open MapaActivity instead. Any other type only switches to
                                // the panel tab.
                                switch (VG.vg_datos_de_alerta_recibida.alerta_recibida.tipo_de_alerta){
                                    case Constantes._TIPO_DE_ALERTA__POSICION_FIJA_REAL:
                                    case Constantes._TIPO_DE_ALERTA__POSICION_FIJA_DE_PRUEBA:
                                        FragmentoPanelAlerta fragmento_Panel_Alerta = (FragmentoPanelAlerta) mi_adaptador_de_paginas_de_framentos.getRegisteredFragment(_POSICION_FRAGMENTO_PANEL_ALERTAS);
                                        if (fragmento_Panel_Alerta != null) {
                                            fragmento_Panel_Alerta.Mostrar_Datos_de_Alerta();
                                        }

                                        break;

                                    case Constantes._TIPO_DE_ALERTA__POSICION_VARIABLE_REAL:
                                    case Constantes._TIPO_DE_ALERTA__SEGUIMIENTO_REAL:
                                    case Constantes._TIPO_DE_ALERTA__POSICION_VARIABLE_DE_PRUEBA:
                                    case Constantes._TIPO_DE_ALERTA__SEGUIMIENTO_DE_PRUEBA:
                                        Intent intent_MapaActivity = new Intent(this, MapaActivity.class);
                                        intent_MapaActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent_MapaActivity);

                                        break;
                                }
                            }else{
                                VG.vg_datos_de_alerta_recibida.aplicar_alerta = true;
                            }

                            break;

                        case Constantes._TIPO_DATOS_A_MAINACTIVITY__ALERTA_ENVIADA:
                        // Sending and stopping an alert both just redraw the panel's send and stop
                        // buttons.
                        case Constantes._TIPO_DATOS_A_MAINACTIVITY__ALERTA_DETENIDA:
                            if(estado_actividad==_INTENT_ACTIVIDAD_CREADA) {
                                FragmentoPanelAlerta fragmento_Panel_Alerta = (FragmentoPanelAlerta) mi_adaptador_de_paginas_de_framentos.getRegisteredFragment(_POSICION_FRAGMENTO_PANEL_ALERTAS);
                                if (fragmento_Panel_Alerta != null) {
                                    fragmento_Panel_Alerta.Mostrar_Botones_Enviar_Detener_Alerta();
                                }
                            }

                            break;

                        case Constantes._TIPO_DATOS_A_MAINACTIVITY__CAMBIOS_EN_BLUETOOTH:
                            if(estado_actividad==_INTENT_ACTIVIDAD_CREADA) {
                                FragmentoPanelAlerta fragmento_Panel_Alerta = (FragmentoPanelAlerta) mi_adaptador_de_paginas_de_framentos.getRegisteredFragment(_POSICION_FRAGMENTO_PANEL_ALERTAS);
                                if (fragmento_Panel_Alerta != null) {
                                    fragmento_Panel_Alerta.Actualizar_Info_Bluetooth();
                                }

                                // Same title choice as in onCreate, so drawer item 0 tracks
                                // bluetooth connection changes while the screen exists.
                                if(VG.vg_datos_bluetooth.isBotonBluetoothConectado()){
                                    control_nV_Menu_Lateral.getMenu().getItem(0).setTitle(R.string.Texto_menu_apagar_boton_bluetooth_con_boton);
                                }else{
                                    control_nV_Menu_Lateral.getMenu().getItem(0).setTitle(R.string.Texto_menu_apagar_boton_bluetooth_sin_boton);
                                }
                            }

                            break;

                        default:
                            break;
                    }

                    break;

                default:
                    break;
            }
        }

        if(ajustar_visibilidad && estado_actividad==_INTENT_ACTIVIDAD_CREADA ) {
            FragmentoPanelAlerta fragmento_Panel_Alerta = (FragmentoPanelAlerta) mi_adaptador_de_paginas_de_framentos.getRegisteredFragment(_POSICION_FRAGMENTO_PANEL_ALERTAS);
            if (fragmento_Panel_Alerta != null) {
                fragmento_Panel_Alerta.Actualizar_Visibilidad_Info_Alertas_Recibidas();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Delivered when an intent reaches this already existing instance, so fragments exist and
        // the CREADA branches can refresh them directly.
        Gestiona_Intent(intent,_INTENT_ACTIVIDAD_CREADA);
    }

    @Override
    public void onBackPressed() {
        // Back is consumed in steps: an open drawer closes first, then any other tab returns to
        // the panel, and only on the panel does the task move to the background. moveTaskToBack
        // keeps this activity alive instead of finishing it.
        if (control_DrawerLayout_menu_lateral.isDrawerOpen(GravityCompat.START)) {
            control_DrawerLayout_menu_lateral.closeDrawer(GravityCompat.START);
        } else {
            if(control_tabs.getSelectedTabPosition()>_POSICION_FRAGMENTO_PANEL_ALERTAS){
                TabLayout.Tab tab = control_tabs.getTabAt(_POSICION_FRAGMENTO_PANEL_ALERTAS);

                if (tab != null) {
                    tab.select();
                }
            }else {
                moveTaskToBack(true);
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.mI_Apagar_Boton_Bluetooth) {
            // When no bluetooth button is connected the item does nothing. Otherwise the shared
            // apagando flag is set, and the dialog cannot be cancelled, so the flag stays true
            // until its only button is pressed.
            if (VG.vg_datos_bluetooth.isBotonBluetoothConectado()) {
                VG.vg_datos_bluetooth.setApagandoBotonBluetooth(true);

                AlertDialog.Builder dialogo_apagar_boton_bluetooth = new AlertDialog.Builder(this, R.style.TemaAlertas_AlertDialog);
                dialogo_apagar_boton_bluetooth.setTitle(R.string.Titulo_apagar_boton_bluetooth)
                        .setMessage(R.string.Texto_apagar_boton_bluetooth)
                        .setPositiveButton(R.string.texto_aceptar, (dialog, which) -> {
                            VG.vg_datos_bluetooth.setApagandoBotonBluetooth(false);
                        })
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setCancelable(false)
                        .show();
            }
        } else if (id == R.id.mI_Seleccionar_Tipos_de_Alertas) {
            Intent intent_TiposDeAlertaActivity = new Intent(this, TiposDeAlertaActivity.class);
            intent_TiposDeAlertaActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent_TiposDeAlertaActivity);
        } else if (id == R.id.mI_Alerta_de_Seguimiento) {
            Intent intent_AlertaDeSeguimientoActivity = new Intent(this, AlertaDeSeguimientoActivity.class);
            intent_AlertaDeSeguimientoActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent_AlertaDeSeguimientoActivity);
        } else if (id == R.id.mI_Como_Enviar_Alertas) {
            Intent intent_FormaDePagoActivity = new Intent(this, FormaDePagoActivity.class);
            intent_FormaDePagoActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent_FormaDePagoActivity);
        } else if (id == R.id.mI_Politica_de_Privacidad) {
            Intent intent_LegalActivity = new Intent(this, LegalActivity.class);
            intent_LegalActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent_LegalActivity);
        } else if (id == R.id.mI_Acerca_de) {
            Intent intent_InformacionActivity = new Intent(this, InformacionActivity.class);
            intent_InformacionActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent_InformacionActivity);
        }

        control_DrawerLayout_menu_lateral.closeDrawer(GravityCompat.START);
        return true;
    }


    ///POPUP MENU
    public void MainActivity_iV_Menu_onClick(View v){
        // The groups shown are the ones the tab listener last made visible for the current tab.
        menu_desplegable.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.mI_Eliminar_Alertas_Recibidas) {
            // Nothing is deleted until the user confirms; "no" closes the dialog without action.
            // On "yes" both received-alert tables are emptied through one writable connection,
            // closed before the helper, and the received list is reloaded.
            AlertDialog.Builder dialogo_de_eliminar_alertas_recibidas = new AlertDialog.Builder(this, R.style.TemaAlertas_AlertDialog);
            dialogo_de_eliminar_alertas_recibidas.setTitle(R.string.titulo_eliminar_alertas_recibidas)
                    .setMessage(R.string.eliminar_alertas_recibidas)
                    .setPositiveButton(R.string.si, (dialog, which) -> {
                        Consultas_BD helper_base_de_datos = new Consultas_BD(this,null);
                        SQLiteDatabase base_de_datos = helper_base_de_datos.getWritableDatabase();

                        Consultas_BD.Eliminar_T_Alertas_Recibidas_Entera(base_de_datos);
                        Consultas_BD.Eliminar_T_Posiciones_Alertas_Recibidas_Entera(base_de_datos);

                        base_de_datos.close();
                        helper_base_de_datos.close();

                        FragmentoAlertasRecibidas fragmento_Alertas_Recibidas = (FragmentoAlertasRecibidas)mi_adaptador_de_paginas_de_framentos.getRegisteredFragment(_POSICION_FRAGMENTO_ALERTAS_RECIBIDAS) ;
                        if(fragmento_Alertas_Recibidas!=null){
                            fragmento_Alertas_Recibidas.Cargar_Alertas_Recibidas();
                        }
                    })
                    .setNegativeButton(R.string.no, (dialog, which) -> {})
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

            return false;
        } else if (id == R.id.mI_Todos_Los_Permisos || id == R.id.mI_Permisos_Pendientes || id == R.id.mI_Permisos_Rechazados || id == R.id.mI_Permisos_Aceptados) {
            VG.vg_ver_permisos.todos = (id == R.id.mI_Todos_Los_Permisos);
            VG.vg_ver_permisos.pendientes = (id == R.id.mI_Permisos_Pendientes);
            VG.vg_ver_permisos.rechazados = (id == R.id.mI_Permisos_Rechazados);
            VG.vg_ver_permisos.aceptados = (id == R.id.mI_Permisos_Aceptados);

            FragmentoAceptarAlertas fragmento_Aceptar_Alertas = (FragmentoAceptarAlertas) mi_adaptador_de_paginas_de_framentos.getRegisteredFragment(_POSICION_FRAGMENTO_PERMISO_ALERTAS);
            if(fragmento_Aceptar_Alertas!=null){
                fragmento_Aceptar_Alertas.Filtrar_Listado_Permisos_Alertas();
            }

            if(menu_desplegable!=null){
                menu_desplegable.getMenu().getItem(1).setChecked(VG.vg_ver_permisos.todos);
                menu_desplegable.getMenu().getItem(2).setChecked(VG.vg_ver_permisos.pendientes);
                menu_desplegable.getMenu().getItem(3).setChecked(VG.vg_ver_permisos.rechazados);
                menu_desplegable.getMenu().getItem(4).setChecked(VG.vg_ver_permisos.aceptados);
            }
        } else if (id == R.id.mI_Eliminar_Alertas_Enviadas) {
            AlertDialog.Builder dialogo_de_eliminar_alertas_enviadas = new AlertDialog.Builder(this, R.style.TemaAlertas_AlertDialog);
            dialogo_de_eliminar_alertas_enviadas.setTitle(R.string.titulo_eliminar_alertas_enviadas)
                    .setMessage(R.string.eliminar_alertas_enviadas)
                    .setPositiveButton(R.string.si, (dialog, which) -> {
                        Consultas_BD helper_base_de_datos = new Consultas_BD(this, null);
                        SQLiteDatabase base_de_datos = helper_base_de_datos.getWritableDatabase();

                        // All three sent-alert tables are emptied before the numbering row is
                        // written back.
                        Consultas_BD.Eliminar_T_Alertas_Enviadas_Entera(base_de_datos);
                        Consultas_BD.Eliminar_T_LDAlertas_Enviadas_Entera(base_de_datos);
                        Consultas_BD.Eliminar_T_Posiciones_Alertas_Enviadas_Entera(base_de_datos);

                        // Keep a record of the last used alert id so the numbering continues
                        if (VG.vg_datos_enviar_alerta.proximo_id_alerta > 1) {
                            Tipos.clase_alertas_enviadas alerta_enviada = new Tipos.clase_alertas_enviadas();
                            // With proximo_id_alerta at 5, one row with id_alerta 4 is inserted
                            // and its other fields keep the defaults of a new
                            // clase_alertas_enviadas; at 1 or below no row is written and the
                            // tables stay empty.
                            alerta_enviada.id_alerta = VG.vg_datos_enviar_alerta.proximo_id_alerta - 1;

                            Consultas_BD.Insertar_T_Alertas_Enviadas(base_de_datos, alerta_enviada);
                        }

                        base_de_datos.close();
                        helper_base_de_datos.close();

                        // Reloaded after the database is closed, so the sent list reflects the
                        // emptied tables plus any numbering row.
                        FragmentoAlertasEnviadas fragmento_Alertas_Enviadas = (FragmentoAlertasEnviadas) mi_adaptador_de_paginas_de_framentos.getRegisteredFragment(_POSICION_FRAGMENTO_ALERTAS_ENVIADAS);
                        if(fragmento_Alertas_Enviadas!=null){
                            fragmento_Alertas_Enviadas.Cargar_Alertas_Enviadas();
                        }
                    })
                    .setNegativeButton(R.string.no, (dialog, which) -> {})
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

            return false;
        }

        return false;
    }
}
