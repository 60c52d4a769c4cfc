/*
 * Walks the user through the permissions and system settings the app needs, one item at a time.
 * Comprobar_y_Pedir_Permisos checks them in a fixed order, shows the text for the first one
 * missing and stores its id in permiso_que_se_esta_pidiendo. Tapping Continuar then turns that id
 * into a runtime request, a system settings screen or a launch of PedirPermisosEspecialesActivity.
 * No grant result is read here: onResume re-runs the whole check each time the screen comes back,
 * so the next missing item appears. The "origen" extra selects a full run, a location-only run (2)
 * or a Bluetooth-only run (3); a full run ends in SplashActivity, and a restricted one returns to
 * the screen that opened it.
 */
package com.evdenor.alerta247;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class PermisosAppActivity extends AppCompatActivity {

    // Identificadores de los permisos que se van pidiendo para que la app funcione adecuadamente.
    private static final int _PERMISO__GESTION_DE_LLAMADAS = 1;
    /**
     * These ids only select a branch in PermisosApp_b_Continuar_onClick. They are not the request
     * codes handed to the system, which come from Constantes.
     */
    private static final int _PERMISO__ACCESO_INTERNET = 2;
    private static final int _PERMISO__ESTADO_DE_LA_RED = 3;
    private static final int _PERMISO__ACCESO_A_SUS_CONTACTOS = 4;
    private static final int _PERMISO__OPTIMIZACION_DE_BATERIA = 5;
    private static final int _PERMISO__UBICACION = 7;

    /**
     * Id 8 is the single Android 12 step that covers BLUETOOTH_SCAN and BLUETOOTH_CONNECT together
     * through PedirPermisosEspecialesActivity. Ids 9 and 10 are the two older permissions,
     * requested one after the other.
     */
    private static final int _PERMISO__BLUETOOTH31 = 8;
    private static final int _PERMISO__BLUETOOTH = 9;
    private static final int _PERMISO__BLUETOOTH_ADMIN = 10;

    private static final int _PERMISO__PONER_EN_PRIMER_PLANO = 11;

    private static final int _PERMISO__UBICACION24 = 60; // ubicación para cuando es android >= 7 (Nougat)
    private static final int _PERMISO__UBICACION29 = 61; // para cuando es android >= 10 (android Q)

    /**
     * Request code for the overlay settings screen opened by the _PERMISO__PONER_EN_PRIMER_PLANO
     * case; onActivityResult does not look at it.
     */
    public static int _CODIGO_SOLICITUD_PERMISO__SYSTEM_ALERT_WINDOW = 54321;

    /**
     * Holds the "origen" extra, or -1 when it is absent. While it is -1, onResume skips the check
     * and the intro text stays until Continuar is tapped, which sets it to 999.
     */
    private int formulario_origen;

    /**
     * Both flags are derived once in onCreate from formulario_origen (2 and 3), so later changes
     * to formulario_origen leave them as they are. At most one of them is true.
     */
    private boolean pedir_solo_permisos_de_localizacion=false;
    private boolean pedir_solo_permisos_de_bluetooth=false;

    private TextView control_tV_Texto;
    private TextView control_tV_Texto_Introduccion;
    private TextView control_tV_Texto_Permiso;
    private TextView control_tV_Texto_Info_Permiso;
    private TextView control_tV_Continuar;

    /**
     * Id of the item currently on screen, or -1 before the first check. With -1, Continuar falls
     * to the default branch and runs the check itself.
     */
    private int permiso_que_se_esta_pidiendo;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Comprobar_y_Pedir_Permisos also calls this method to leave a restricted run, so that
        // exit path ends in finish as well.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent= getIntent();

        // Default for a start without extras, so the intro screen waits for the user instead of
        // checking straight away.
        formulario_origen = -1;

        if(intent != null)
        {
            Bundle bundle= intent.getExtras();

            if(bundle != null)
            {
                formulario_origen= bundle.getInt("origen", -1);
            }
        }

        // Example: origen 2 gives a location-only run and origen 3 a Bluetooth-only run. Any other
        // value, including -1 and 999, runs the full list.
        pedir_solo_permisos_de_localizacion= (formulario_origen==2);
        pedir_solo_permisos_de_bluetooth= (formulario_origen==3);

        setContentView(R.layout.layout_permisos_app);

        control_tV_Texto = findViewById(R.id.permisos_app_tV_Texto);

        control_tV_Texto_Introduccion = findViewById(R.id.permisos_app_tV_Texto_Introduccion);

        control_tV_Texto_Permiso = findViewById(R.id.permisos_app_tV_Texto_Permiso);
        control_tV_Texto_Info_Permiso = findViewById(R.id.permisos_app_tV_Texto_Info_Permiso);

        control_tV_Continuar = findViewById(R.id.permisos_app_tV_Continuar);

        // INVISIBLE keeps the space of the permission texts in the layout until the first check
        // swaps them with the intro texts.
        control_tV_Texto_Permiso.setVisibility(View.INVISIBLE);
        control_tV_Texto_Info_Permiso.setVisibility(View.INVISIBLE);

        permiso_que_se_esta_pidiendo= -1;

        control_tV_Continuar.setOnClickListener(this::PermisosApp_b_Continuar_onClick);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-checking on every resume is what moves the flow forward. When a permission dialog, a
        // settings screen or PedirPermisosEspecialesActivity closes, this shows the next missing
        // item or leaves the activity.
        if(formulario_origen != -1)
        {
            Comprobar_y_Pedir_Permisos();
        }
    }

    public void PermisosApp_b_Continuar_onClick(View view)
    {
        // Any value other than -1 makes later onResume calls run the check. The restricted-run
        // flags were already fixed in onCreate, so a location-only or Bluetooth-only run keeps its
        // mode.
        formulario_origen= 999;

        // Cuando no tenemos un permiso y pulsamos Aceptar, es necesario haber definido quien es ese permiso. Definimos "formulario_origen"
        switch(permiso_que_se_esta_pidiendo)
        {
            // Each case turns the stored id into the matching request. The outcome is picked up by
            // the next onResume, not by a result callback.
            case _PERMISO__GESTION_DE_LLAMADAS:
                Comun.Pedir_Permiso(this, "android.permission.READ_PHONE_STATE", Constantes._CODIGO_PERMISO_READ_PHONE_STATE);
                break;

            case _PERMISO__ACCESO_INTERNET:
                Comun.Pedir_Permiso(this, "android.permission.INTERNET", Constantes._CODIGO_PERMISO_INTERNET);
                break;

            case _PERMISO__ESTADO_DE_LA_RED:
                Comun.Pedir_Permiso(this, "android.permission.ACCESS_NETWORK_STATE", Constantes._CODIGO_PERMISO_ACCESS_NETWORK_STATE);
                break;

            case _PERMISO__ACCESO_A_SUS_CONTACTOS:
                Comun.Pedir_Permiso(this, "android.permission.READ_CONTACTS", Constantes._CODIGO_PERMISO_READ_CONTACTS);
                break;

            case _PERMISO__OPTIMIZACION_DE_BATERIA:
                // Id 5 is only stored inside the Android 6 and later branch of the check, so this
                // guard always passes when the case is reached.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                {
                    // Para los dispositivos con Android 6 ó superior, pedimos ignorar las optimizaciones de batería y así poder estar siempre atentos a la App.
                    // The permission only lets the app ask: the system's own screen grants the exemption, picked up on the next onResume.
                    startActivityForResult(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + getPackageName())), Constantes._CODIGO_PERMISO_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                }
                break;

            case _PERMISO__UBICACION:
                Comun.Pedir_Permiso(this, "android.permission.ACCESS_FINE_LOCATION", Constantes._CODIGO_PERMISO_ACCESS_FINE_LOCATION);
                break;

            case _PERMISO__UBICACION24:
                // En los dispositivos con android a partir de Nougat, tenemos que llamar y pedir permisos en una pantalla especial
                Intent intent_PedirPermisosEspecialesActivity = new Intent(this, PedirPermisosEspecialesActivity.class);
                // Ids 60, 61 and 8 all open PedirPermisosEspecialesActivity, and the "permiso"
                // extra (1, 2 or 3) tells it which group to request.
                intent_PedirPermisosEspecialesActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent_PedirPermisosEspecialesActivity.putExtra("permiso", 1);
                startActivity(intent_PedirPermisosEspecialesActivity);
                break;

            case _PERMISO__UBICACION29:
                // En los dispositivos con android a partir de Q, el permiso de ubicación en background se pide en una pantalla especial
                Intent intent_PedirPermisosEspecialesActivity29 = new Intent(this, PedirPermisosEspecialesActivity.class);
                intent_PedirPermisosEspecialesActivity29.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent_PedirPermisosEspecialesActivity29.putExtra("permiso", 2);
                startActivity(intent_PedirPermisosEspecialesActivity29);
                break;


            case _PERMISO__BLUETOOTH31:
                Intent intent_PedirPermisosEspecialesActivity2 = new Intent(this, PedirPermisosEspecialesActivity.class);
                intent_PedirPermisosEspecialesActivity2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent_PedirPermisosEspecialesActivity2.putExtra("permiso", 3);
                startActivity(intent_PedirPermisosEspecialesActivity2);
                break;

                case _PERMISO__BLUETOOTH:
                Comun.Pedir_Permiso(this, "android.permission.BLUETOOTH", Constantes._CODIGO_PERMISO_BLUETOOTH);
                break;

            case _PERMISO__BLUETOOTH_ADMIN:
                Comun.Pedir_Permiso(this, "android.permission.BLUETOOTH_ADMIN", Constantes._CODIGO_PERMISO_BLUETOOTH_ADMIN);
                break;

            case _PERMISO__PONER_EN_PRIMER_PLANO:
                // As with the battery case, id 11 is only stored on Android 6 or later, so the
                // settings screen is always opened when this case runs.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, _CODIGO_SOLICITUD_PERMISO__SYSTEM_ALERT_WINDOW);
                }
                break;

            default:
                // Reached with -1, as on the first tap from the intro screen, so the tap itself
                // draws the first missing item.
                Comprobar_y_Pedir_Permisos();
                break;
        }
    }

    /**
     * Checks run top to bottom and stop at the first missing item. That item sets both texts,
     * records its id and returns, so only one request is pending at a time. A full run goes
     * through phone state, internet, network state, contacts and the battery exemption, then
     * location, background location, Bluetooth and the overlay. Falling through to the end means
     * every check in the enabled blocks passed.
     */
    void Comprobar_y_Pedir_Permisos()
    {
        // Runs on every call. The intro texts are hidden from the first check onward, even when
        // the activity then leaves.
        control_tV_Texto.setVisibility(View.GONE);
        control_tV_Texto_Introduccion.setVisibility(View.GONE);

        control_tV_Texto_Permiso.setVisibility(View.VISIBLE);
        control_tV_Texto_Info_Permiso.setVisibility(View.VISIBLE);

        // #####################################################################################################################
        // Primer bloque son los permisos esenciales para el funcionamiento de la App

        if(!pedir_solo_permisos_de_localizacion && !pedir_solo_permisos_de_bluetooth)
        {
            // This first block, like the battery and overlay steps, runs only in a full run, with
            // both flags false.
            if (!Comun.Tenemos_Permiso(this, "android.permission.READ_PHONE_STATE"))
            {
                control_tV_Texto_Permiso.setTextColor(ContextCompat.getColor(this, R.color.color_texto));
                control_tV_Texto_Info_Permiso.setTextColor(ContextCompat.getColor(this, R.color.color_texto));

                control_tV_Texto_Permiso.setText(R.string.texto_Permisos_App_Motivo_del_Permiso);
                control_tV_Texto_Info_Permiso.setText(R.string.texto_Permisos_App_Permiso_Gestion_de_Llamadas);

                permiso_que_se_esta_pidiendo = _PERMISO__GESTION_DE_LLAMADAS;

                return;
            }
        }

        if(!pedir_solo_permisos_de_localizacion && !pedir_solo_permisos_de_bluetooth)
        {
            if (!Comun.Tenemos_Permiso(this, "android.permission.INTERNET"))
            {
                control_tV_Texto_Permiso.setTextColor(ContextCompat.getColor(this, R.color.color_texto));
                control_tV_Texto_Info_Permiso.setTextColor(ContextCompat.getColor(this, R.color.color_texto));

                control_tV_Texto_Permiso.setText(R.string.texto_Permisos_App_Motivo_del_Permiso);
                control_tV_Texto_Info_Permiso.setText("--");

                permiso_que_se_esta_pidiendo = _PERMISO__ACCESO_INTERNET;

                return;
            }
        }

        if(!pedir_solo_permisos_de_localizacion && !pedir_solo_permisos_de_bluetooth)
        {
            if (!Comun.Tenemos_Permiso(this, "android.permission.ACCESS_NETWORK_STATE"))
            {
                control_tV_Texto_Permiso.setTextColor(ContextCompat.getColor(this, R.color.color_texto));
                control_tV_Texto_Info_Permiso.setTextColor(ContextCompat.getColor(this, R.color.color_texto));

                control_tV_Texto_Permiso.setText(R.string.texto_Permisos_App_Motivo_del_Permiso);
                control_tV_Texto_Info_Permiso.setText("--");

                permiso_que_se_esta_pidiendo = _PERMISO__ESTADO_DE_LA_RED;

                return;
            }
        }

        if(!pedir_solo_permisos_de_localizacion && !pedir_solo_permisos_de_bluetooth)
        {
            if (!Comun.Tenemos_Permiso(this, "android.permission.READ_CONTACTS"))
            {
                control_tV_Texto_Permiso.setTextColor(ContextCompat.getColor(this, R.color.color_texto));
                control_tV_Texto_Info_Permiso.setTextColor(ContextCompat.getColor(this, R.color.color_texto));

                control_tV_Texto_Permiso.setText(R.string.texto_Permisos_App_Motivo_del_Permiso);
                control_tV_Texto_Info_Permiso.setText(R.string.texto_Permisos_App_Acceso_a_sus_Contactos);

                permiso_que_se_esta_pidiendo = _PERMISO__ACCESO_A_SUS_CONTACTOS;

                return;
            }
        }

        if(!pedir_solo_permisos_de_localizacion && !pedir_solo_permisos_de_bluetooth)
        {
            // The battery exemption exists only from Android 6, so older devices skip this step.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (!Comun.Tenemos_Exencion_de_Optimizacion_de_Bateria(this))
                {
                    control_tV_Texto_Permiso.setTextColor(ContextCompat.getColor(this, R.color.color_texto));
                    control_tV_Texto_Info_Permiso.setTextColor(ContextCompat.getColor(this, R.color.color_texto));

                    control_tV_Texto_Permiso.setText(R.string.texto_Permisos_App_Motivo_del_Permiso);
                    control_tV_Texto_Info_Permiso.setText(R.string.texto_Permisos_App_Solicitud_Ignorar_Optimizacion_de_Bateria);

                    permiso_que_se_esta_pidiendo = _PERMISO__OPTIMIZACION_DE_BATERIA;

                    return;
                }
            }
        }


        // ######################################################################################################################
        // El segundo bloque depende del tipo de alerta: para el tipo 1 sólo se piden los permisos de ubicación
        // si se han pedido expresamente los de localización o los de bluetooth

        if((VG.vg_datos_cliente.tipo_alerta_a_enviar != Constantes._TIPO_ALERTA_A_ENVIAR__POSICION_FIJA) || pedir_solo_permisos_de_localizacion || pedir_solo_permisos_de_bluetooth)
        {
            // The location block is entered for any alert type other than the fixed-position one,
            // and in either restricted run. For example, a Bluetooth-only run (origen 3) asks for
            // location before Bluetooth.
            if (!Comun.Tenemos_Permiso(this, "android.permission.ACCESS_FINE_LOCATION"))
            {
                control_tV_Texto_Permiso.setTextColor(ContextCompat.getColor(this, R.color.color_texto));
                control_tV_Texto_Info_Permiso.setTextColor(ContextCompat.getColor(this, R.color.color_texto));

                control_tV_Texto_Permiso.setText(R.string.texto_Permisos_App_Motivo_del_Permiso);
                control_tV_Texto_Info_Permiso.setText(R.string.texto_Permisos_App_Ubicacion_del_Dispositivo);

                // From Android 7 the fine-location request goes through
                // PedirPermisosEspecialesActivity (id 60). Older devices request it directly (id
                // 7).
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
                {
                    permiso_que_se_esta_pidiendo = _PERMISO__UBICACION24;
                }
                else
                {
                    permiso_que_se_esta_pidiendo = _PERMISO__UBICACION;
                }

                return;
            }

            // Para android Q, si no tenemos el permiso de localización en background, lo pedimos.
            // En versiones menores de android Q este permiso lo pasamos por alto y seguimos al siguiente
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
            {
                // Background location is checked only once fine location is granted, because the
                // check above returns first.
                if (!Comun.Tenemos_Permiso(this, "android.permission.ACCESS_BACKGROUND_LOCATION"))
                {
                    control_tV_Texto_Permiso.setTextColor(ContextCompat.getColor(this, R.color.color_texto));
                    control_tV_Texto_Info_Permiso.setTextColor(ContextCompat.getColor(this, R.color.color_texto));

                    control_tV_Texto_Permiso.setText(R.string.texto_Permisos_App_Motivo_del_Permiso);

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    {
                        control_tV_Texto_Info_Permiso.setText(getString(R.string.texto_Permisos_App_Acceso_a_la_Ubicación_en_Background, "'permitir siempre'"));
                    }
                    else
                    {
                        control_tV_Texto_Info_Permiso.setText(getString(R.string.texto_Permisos_App_Acceso_a_la_Ubicación_en_Background, "'permitir siempre'"));
                    }

                    // Id 61 routes to PedirPermisosEspecialesActivity with "permiso" 2.
                    permiso_que_se_esta_pidiendo = _PERMISO__UBICACION29;

                    return;
                }
            }
        }

        // The Bluetooth block runs in a full run and in a Bluetooth-only run, and is skipped only
        // in a location-only run.
        if(!pedir_solo_permisos_de_localizacion)
        {
            // actividad bluetooth
            // Si es la versión de android igual o mayor a android 12 (S), se pide el permiso BLUETOOTH_SCAN y BLUETOOTH_CONNECT
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            {
                // If either Android 12 permission is missing, id 8 is stored and
                // PedirPermisosEspecialesActivity handles both at once.
                if(!Comun.Tenemos_Permiso(this, "android.permission.BLUETOOTH_SCAN") || !Comun.Tenemos_Permiso(this, "android.permission.BLUETOOTH_CONNECT"))
                {
                    control_tV_Texto_Permiso.setTextColor(ContextCompat.getColor(this, R.color.color_texto));
                    control_tV_Texto_Info_Permiso.setTextColor(ContextCompat.getColor(this, R.color.color_texto));

                    control_tV_Texto_Permiso.setText(R.string.texto_Permisos_App_Motivo_del_Permiso);
                    control_tV_Texto_Info_Permiso.setText(R.string.texto_Permisos_App_Acceso_al_Bluetooth);

                    permiso_que_se_esta_pidiendo = _PERMISO__BLUETOOTH31;

                    return;
                }
            }
            else
            {
                // Si la versión es menor a la 12, se pedirán los permisos BLUETOOTH y BLUETOOTH_ADMIN
                if (!Comun.Tenemos_Permiso(this, "android.permission.BLUETOOTH"))
                {
                    control_tV_Texto_Permiso.setTextColor(ContextCompat.getColor(this, R.color.color_texto));
                    control_tV_Texto_Info_Permiso.setTextColor(ContextCompat.getColor(this, R.color.color_texto));

                    control_tV_Texto_Permiso.setText(R.string.texto_Permisos_App_Motivo_del_Permiso);
                    control_tV_Texto_Info_Permiso.setText(R.string.texto_Permisos_App_Acceso_al_Bluetooth);

                    permiso_que_se_esta_pidiendo = _PERMISO__BLUETOOTH;

                    return;
                }

                // BLUETOOTH_ADMIN is shown only after BLUETOOTH is granted, since the check above
                // returns first.
                if (!Comun.Tenemos_Permiso(this, "android.permission.BLUETOOTH_ADMIN"))
                {
                    control_tV_Texto_Permiso.setTextColor(ContextCompat.getColor(this, R.color.color_texto));
                    control_tV_Texto_Info_Permiso.setTextColor(ContextCompat.getColor(this, R.color.color_texto));

                    control_tV_Texto_Permiso.setText(R.string.texto_Permisos_App_Motivo_del_Permiso);
                    control_tV_Texto_Info_Permiso.setText(R.string.texto_Permisos_App_Acceso_al_Bluetooth);

                    permiso_que_se_esta_pidiendo = _PERMISO__BLUETOOTH_ADMIN;

                    return;
                }
            }
        }

        // ######################################################################################################################
        // Últimos permisos: mostrar ventanas en primer plano

        if(!pedir_solo_permisos_de_localizacion && !pedir_solo_permisos_de_bluetooth) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The overlay grant is read live from Settings.canDrawOverlays, so a return from
                // the settings screen is detected on the next resume.
                if (!Settings.canDrawOverlays(this)) {
                    control_tV_Texto_Permiso.setTextColor(ContextCompat.getColor(this, R.color.color_texto));
                    control_tV_Texto_Info_Permiso.setTextColor(ContextCompat.getColor(this, R.color.color_texto));

                    control_tV_Texto_Permiso.setText(R.string.texto_Permisos_App_Motivo_del_Permiso);
                    control_tV_Texto_Info_Permiso.setText(R.string.texto_Permisos_App_Mostrar_Ventanas);

                    permiso_que_se_esta_pidiendo = _PERMISO__PONER_EN_PRIMER_PLANO;

                    return;
                }
            }
        }

        // Si tiene el último permiso, volvemos al formulario de origen
        if(!pedir_solo_permisos_de_localizacion && !pedir_solo_permisos_de_bluetooth) {
            // Si hemos correspondido a todos los permisos, hemos terminado y salimos de esta Activity:
            if (Comun.Tenemos_Todos_Los_Permisos(this)) {
                // A full run hands over to SplashActivity only when
                // Comun.Tenemos_Todos_Los_Permisos returns true. The flags clear any activities
                // above an existing SplashActivity in the task.
                Intent intent_SplashActivity = new Intent(this, SplashActivity.class);
                intent_SplashActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_SplashActivity);

                finish();
            }
        }
        else
        {
            // A restricted run goes back to its caller once its own checks pass. For example,
            // origen 2 with fine and background location already granted comes straight here.
            onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestcode, String[] permissions, int[] grantResults) {
        // The grant results are not read here; the onResume that follows the dialog re-checks the
        // permission.
        super.onRequestPermissionsResult(requestcode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestcode, int resultcode, Intent data) {
        // The battery and overlay settings screens are handled the same way: their result codes
        // are ignored, and the state is read again on resume.
        super.onActivityResult(requestcode, resultcode, data);
    }
}
