/*
 * Runs an Android screen where the user picks which of the client's stored mobile numbers get a
 * follow-up alert, edits a description, and starts a test or real alert through
 * ServicioAlertas247. The description and the per-number send flags are kept in
 * VG.vg_datos_cliente, not in the activity. onResume reads VG.vg_datos_enviar_alerta to choose
 * between the selection form and the sending status. The service answers through onNewIntent with
 * request counts or test-alert signals, which update the counters, overlays and buttons. The list
 * adapter shares datos_mostrados with the activity, and every change to selection or description
 * re-runs the button rules.
 */
package com.evdenor.alerta247;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class AlertaDeSeguimientoActivity extends AppCompatActivity {

    /**
     * View references are filled by findViewById in onCreate and stay null before that, so no
     * handler may run earlier.
     */
    private ConstraintLayout control_cL_Datos = null;
    private ImageView control_iV_Info = null;
    private EditText control_eT_Identificacion = null;
    private RecyclerView control_rV_Numeros_a_los_que_Avisar = null;
    private TextView control_tV_Alerta_de_Prueba = null;
    private TextView control_tV_Alerta_Real = null;
    private ConstraintLayout control_cL_Situacion_Alerta_Enviada = null;
    private ImageView control_iV_Detener_Alerta = null;
    private ProgressBar control_pB_Barra_de_Progreso_Espera_Seguimiento = null;
    private TextView control_tV_Solicitudes_de_Seguimiento = null;
    private TextView control_tV_Solicitudes_Entregadas = null;
    private TextView control_tV_Solicitudes_Aceptadas = null;
    private TextView control_tV_Solicitudes_Rechazadas = null;
    private LinearLayout control_lL_Barra_de_Progreso = null;
    private TextView control_tV_Barra_de_Progreso = null;
    private ConstraintLayout control_cL_Info = null;
    private TextView control_tV_Salir_de_Info = null;

    /**
     * One entry per client mobile, where index i matches moviles_a_llamar[i] and
     * enviar_al_movil_alerta_de_seguimiento[i]. The adapter holds this same list object, so edits
     * here show once the adapter is notified.
     */
    private ArrayList<Tipos.clase_moviles_a_llamar> datos_mostrados;
    private AlertaDeSeguimientoActivity.AdaptadorListadoNumerosALosQueAvisar adaptador_listado;

    /**
     * Counters shown in the status panel. They are set from service extras in onNewIntent or reset
     * when a real alert starts, and they are 0 on a fresh instance.
     */
    private short solicitudes_seguimiento = 0;
    private short solicitudes_entregadas = 0;
    private short solicitudes_aceptadas = 0;
    private short solicitudes_rechazadas = 0;




    /**
     * The order matters here. The adapter must exist before Actualizar_Lista_de_Numeros, which
     * notifies it. The list must be filled before any button update, because
     * Actualizar_Botones_Enviar_Alerta_de_Seguimiento reads numero_de_moviles entries from it.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_alerta_de_seguimiento);

        control_cL_Datos = findViewById(R.id.alerta_de_seguimiento_cL_Datos);
        control_iV_Info = findViewById(R.id.alerta_de_seguimiento_iV_Info);
        control_eT_Identificacion = findViewById(R.id.alerta_de_seguimiento_eT_Identificacion);
        control_rV_Numeros_a_los_que_Avisar = findViewById(R.id.alerta_de_seguimiento_rV_Numeros_a_los_que_Avisar);
        control_tV_Alerta_de_Prueba = findViewById(R.id.alerta_de_seguimiento_tV_Alerta_de_Prueba);
        control_tV_Alerta_Real = findViewById(R.id.alerta_de_seguimiento_tV_Alerta_Real);
        control_cL_Situacion_Alerta_Enviada = findViewById(R.id.alerta_de_seguimiento_cL_Situacion_Alerta_Enviada);
        control_iV_Detener_Alerta = findViewById(R.id.alerta_de_seguimiento_iV_Detener_Alerta);
        control_pB_Barra_de_Progreso_Espera_Seguimiento = findViewById(R.id.alerta_de_seguimiento_pB_Barra_de_Progreso_Espera_Seguimiento);
        control_tV_Solicitudes_de_Seguimiento = findViewById(R.id.alerta_de_seguimiento_tV_Solicitudes_de_Seguimiento);
        control_tV_Solicitudes_Entregadas = findViewById(R.id.alerta_de_seguimiento_tV_Entregadas);
        control_tV_Solicitudes_Aceptadas = findViewById(R.id.alerta_de_seguimiento_tV_Siguiendole);
        control_tV_Solicitudes_Rechazadas = findViewById(R.id.alerta_de_seguimiento_tV_Rechazadas);
        control_lL_Barra_de_Progreso = findViewById(R.id.alerta_de_seguimiento_lL_Barra_de_Progreso);
        control_tV_Barra_de_Progreso = findViewById(R.id.alerta_de_seguimiento_tV_Barra_de_Progreso);
        control_cL_Info = findViewById(R.id.alerta_de_seguimiento_cL_Info);
        control_tV_Salir_de_Info = findViewById(R.id.alerta_de_seguimiento_tV_Salir_de_Info);

        // Each edit stores the trimmed text in the global description and re-evaluates the
        // buttons. The setText at the end of onCreate also fires this watcher, even while the
        // field is disabled.
        control_eT_Identificacion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {

                VG.vg_datos_cliente.descripcion_para_alerta_de_seguimiento = control_eT_Identificacion.getText().toString().trim();

                Actualizar_Botones_Enviar_Alerta_de_Seguimiento();
            }
        });

        control_iV_Info.setOnClickListener(this::AlertaDeSeguimiento_iV_Info_onClick);

        control_tV_Alerta_de_Prueba.setOnClickListener(this::AlertaDeSeguimiento_iV_Alerta_de_Prueba_onClick);

        control_tV_Alerta_Real.setOnClickListener(this::AlertaDeSeguimiento_iV_Alerta_Real_onClick);

        control_iV_Detener_Alerta.setOnClickListener(this::AlertaDeSeguimiento_iV_Detener_Alerta_onClick);

        control_tV_Salir_de_Info.setOnClickListener(this::AlertaDeSeguimiento_iV_Salir_de_Info_onClick);

        datos_mostrados = new ArrayList<>();

        adaptador_listado = new AlertaDeSeguimientoActivity.AdaptadorListadoNumerosALosQueAvisar(datos_mostrados);

        // Toggles the tapped row.
        adaptador_listado.setOnClickListener(v -> {
            int posicion = control_rV_Numeros_a_los_que_Avisar.getChildAdapterPosition(v);
            // A row still animating its last change has no position yet.
            if (posicion == RecyclerView.NO_POSITION) return;

            datos_mostrados.get(posicion).activado = !datos_mostrados.get(posicion).activado;
            // The test-alert handler reads this global array, not datos_mostrados, so without this
            // write a toggle would not affect which number gets the test alert.
            VG.vg_datos_cliente.enviar_al_movil_alerta_de_seguimiento[posicion] = datos_mostrados.get(posicion).activado;

            // Rebinds only the tapped row, so bindTitulo recolours it for the new activado state.
            adaptador_listado.notifyItemChanged(posicion);

            Actualizar_Botones_Enviar_Alerta_de_Seguimiento();
        });

        control_rV_Numeros_a_los_que_Avisar.setAdapter(adaptador_listado);
        control_rV_Numeros_a_los_que_Avisar.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        Actualizar_Lista_de_Numeros();

        // The field stays read-only until the user closes the info panel, whose handler enables
        // it.
        control_eT_Identificacion.setEnabled(false);

        // With no description yet, the fallback is descripcion_alerta_variable. If that is empty
        // as well, both send buttons stay disabled.
        if (VG.vg_datos_cliente.descripcion_para_alerta_de_seguimiento.isEmpty())
            VG.vg_datos_cliente.descripcion_para_alerta_de_seguimiento = VG.vg_datos_cliente.descripcion_alerta_variable;

        control_eT_Identificacion.setText(VG.vg_datos_cliente.descripcion_para_alerta_de_seguimiento);
    }


    /**
     * Clears the activity-active flag whenever the screen leaves the foreground. onResume sets it
     * again.
     */
    @Override
    protected void onPause() {
        super.onPause();

        VG.vg_actividades.AlertaDeSeguimientoActivity_activa = false;
    }


    /**
     * Rebuilds the visible state on every return to the foreground, because an alert may have
     * started or ended while the screen was away.
     */
    @Override
    protected void onResume() {
        super.onResume();

        VG.vg_actividades.AlertaDeSeguimientoActivity_activa = true;

        // Tipo de alerta 66: alerta de seguimiento de prueba; 6: alerta de seguimiento real.
        if (VG.vg_datos_enviar_alerta.enviando_alerta &&
           (VG.vg_datos_enviar_alerta.alerta.tipo_de_alerta == Constantes._TIPO_DE_ALERTA__SEGUIMIENTO_DE_PRUEBA ||
            VG.vg_datos_enviar_alerta.alerta.tipo_de_alerta == Constantes._TIPO_DE_ALERTA__SEGUIMIENTO_REAL) ) {

            control_cL_Datos.setVisibility(View.GONE);
            control_tV_Alerta_de_Prueba.setVisibility(View.GONE);
            control_tV_Alerta_Real.setVisibility(View.GONE);

            // For a test alert, the progress overlay is shown and the window ignores all touches.
            // Touches come back only when onNewIntent receives the test-finished or allow-new-test
            // message, both of which clear FLAG_NOT_TOUCHABLE.
            if (VG.vg_datos_enviar_alerta.alerta.tipo_de_alerta == Constantes._TIPO_DE_ALERTA__SEGUIMIENTO_DE_PRUEBA) {

                control_cL_Situacion_Alerta_Enviada.setVisibility(View.GONE);

                control_tV_Barra_de_Progreso.setText(getString(R.string.texto_espera_a_enviar_alerta_de_prueba));
                control_lL_Barra_de_Progreso.setVisibility(View.VISIBLE);

                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
            else {

                // A real alert shows the status panel with the counters and the stop button.
                control_cL_Situacion_Alerta_Enviada.setVisibility(View.VISIBLE);
            }

            // Shows the counters this instance holds. A newly created instance shows zeros until
            // the service sends a status update.
            Rellenar_Datos_Alerta_Solicitada();
        }
        else {
            // With no follow-up alert being sent, the form is shown and the status and progress
            // views are hidden. The button update also makes both buttons visible again, since
            // Habilitar_Boton and Deshabilitar_Boton set VISIBLE.
            control_cL_Datos.setVisibility(View.VISIBLE);
            control_cL_Situacion_Alerta_Enviada.setVisibility(View.GONE);
            control_lL_Barra_de_Progreso.setVisibility(View.GONE);

            Actualizar_Botones_Enviar_Alerta_de_Seguimiento();
        }
    }


    /**
     * Handles messages from the service. Only extras whose "origen" equals _ORIGEN_DATOS__SERVICIO
     * are acted on. A missing "origen" reads as -1 and is ignored, as is a null intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Bundle mIntentExtras = null;

        if (intent != null)
            mIntentExtras = intent.getExtras();

        if (mIntentExtras != null && mIntentExtras.getInt("origen", -1) == Constantes._ORIGEN_DATOS__SERVICIO) {

            // A missing "tipo" reads as 0. A type matching no case does nothing.
            switch(mIntentExtras.getInt("tipo")) {
                case Constantes._TIPO_DATOS_A_ALERTADESEGUIMIENTOACTIVITY__ESTADO_SOLICITUDES: {

                    // Any missing counter extra reads as 0. The panel is then redrawn, which also
                    // hides the spinner once aceptadas is above 0.
                    solicitudes_seguimiento = mIntentExtras.getShort("ss", (short)0);
                    solicitudes_entregadas = mIntentExtras.getShort("se", (short)0);
                    solicitudes_aceptadas = mIntentExtras.getShort("sa", (short)0);
                    solicitudes_rechazadas = mIntentExtras.getShort("sr", (short)0);

                    Rellenar_Datos_Alerta_Solicitada();
                }
                    break;

                // After a test alert finishes, the form is made INVISIBLE, so it keeps its space
                // without showing. Both buttons are shown but disabled, which blocks another send,
                // and touches are re-enabled.
                case Constantes._TIPO_DATOS_A_ALERTADESEGUIMIENTOACTIVITY__ALERTA_DE_PRUEBA_TERMINADA:

                    control_lL_Barra_de_Progreso.setVisibility(View.GONE);
                    control_cL_Datos.setVisibility(View.INVISIBLE);
                    Deshabilitar_Boton(control_tV_Alerta_de_Prueba);
                    Deshabilitar_Boton(control_tV_Alerta_Real);

                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    break;

                // Brings the form back and enables both buttons directly, without the selection
                // count check in Actualizar_Botones_Enviar_Alerta_de_Seguimiento.
                case Constantes._TIPO_DATOS_A_ALERTADESEGUIMIENTOACTIVITY__PERMITIR_NUEVA_ALERTA_DE_PRUEBA:

                    control_lL_Barra_de_Progreso.setVisibility(View.GONE);
                    control_cL_Datos.setVisibility(View.VISIBLE);
                    Habilitar_Boton(control_tV_Alerta_de_Prueba);
                    Habilitar_Boton(control_tV_Alerta_Real);

                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    break;
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }




    /**
     * Rebuilds datos_mostrados from the global client mobiles, taking each entry's fifth
     * constructor argument from the global send flag at the same index. Earlier selections
     * therefore reappear when the list is rebuilt.
     */
    private void Actualizar_Lista_de_Numeros() {

        datos_mostrados.clear();

        for (int posicion = 0; posicion < VG.vg_datos_cliente.numero_de_moviles; posicion++) {

            datos_mostrados.add(
                    new Tipos.clase_moviles_a_llamar(
                            VG.vg_datos_cliente.moviles_a_llamar[posicion].id_movil_a_llamar,
                            VG.vg_datos_cliente.moviles_a_llamar[posicion].propietario,
                            VG.vg_datos_cliente.moviles_a_llamar[posicion].numero_movil,
                            VG.vg_datos_cliente.moviles_a_llamar[posicion].acepta_alertas,
                            VG.vg_datos_cliente.enviar_al_movil_alerta_de_seguimiento[posicion],
                            0));
        }

        // The whole list is notified because every entry was replaced.
        adaptador_listado.notifyDataSetChanged();

        Actualizar_Botones_Enviar_Alerta_de_Seguimiento();
    }



    /**
     * Applies the button rules. The description must be non-empty and at least one row selected.
     * Exactly one selected row enables the test button, and one or more enable the real one. For
     * example, "Juan" with two rows on gives test disabled and real enabled, while an empty
     * description disables both whatever is selected.
     */
    private void Actualizar_Botones_Enviar_Alerta_de_Seguimiento() {

        if (VG.vg_datos_cliente.descripcion_para_alerta_de_seguimiento.length() > 0) {

            byte numero_de_activados = 0;

            // Loops to numero_de_moviles, not datos_mostrados.size(), so the list must hold at
            // least that many entries. It is filled by Actualizar_Lista_de_Numeros with exactly
            // that count.
            for (byte indice = 0; indice < VG.vg_datos_cliente.numero_de_moviles; indice++) {

                if (datos_mostrados.get(indice).activado)
                    numero_de_activados++;
            }

            if (numero_de_activados > 0) {
                if (numero_de_activados == 1)
                    Habilitar_Boton(control_tV_Alerta_de_Prueba);
                else
                    Deshabilitar_Boton(control_tV_Alerta_de_Prueba);

                Habilitar_Boton(control_tV_Alerta_Real);
            }
            else {

                Deshabilitar_Boton(control_tV_Alerta_de_Prueba);
                Deshabilitar_Boton(control_tV_Alerta_Real);
            }
        }
        else {

            Deshabilitar_Boton(control_tV_Alerta_de_Prueba);
            Deshabilitar_Boton(control_tV_Alerta_Real);
        }
    }



    /**
     * Also forces the button to VISIBLE, so calling it re-shows a button hidden with GONE.
     */
    private void Habilitar_Boton(TextView boton) {

        boton.setVisibility(View.VISIBLE);
        boton.setEnabled(true);
        boton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.rectangulo_redondeado_boton_naranja, null));
    }



    /**
     * Like Habilitar_Boton, this also forces VISIBLE, so hiding a button has to be done with
     * setVisibility directly.
     */
    private void Deshabilitar_Boton(TextView boton) {

        boton.setVisibility(View.VISIBLE);
        boton.setEnabled(false);
        boton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.rectangulo_redondeado_boton_gris, null));
    }



    /**
     * Writes the four counters to the panel. The waiting spinner stays visible until at least one
     * request is accepted: aceptadas 0 keeps it VISIBLE, and aceptadas 1 turns it INVISIBLE, which
     * keeps its space.
     */
    private void Rellenar_Datos_Alerta_Solicitada() {

        control_tV_Solicitudes_de_Seguimiento.setText(String.valueOf(solicitudes_seguimiento));
        control_tV_Solicitudes_Entregadas.setText(String.valueOf(solicitudes_entregadas));
        control_tV_Solicitudes_Aceptadas.setText(String.valueOf(solicitudes_aceptadas));
        control_tV_Solicitudes_Rechazadas.setText(String.valueOf(solicitudes_rechazadas));

        if (solicitudes_aceptadas > 0)
            control_pB_Barra_de_Progreso_Espera_Seguimiento.setVisibility(View.INVISIBLE);
        else
            control_pB_Barra_de_Progreso_Espera_Seguimiento.setVisibility(View.VISIBLE);
    }




    /**
     * Opens the info overlay and moves focus to its exit control.
     */
    public void AlertaDeSeguimiento_iV_Info_onClick(View v) {

        control_cL_Info.setVisibility(View.VISIBLE);

        control_tV_Salir_de_Info.requestFocus();
    }



    /**
     * Closing the info panel is the point where the description field first becomes editable.
     */
    public void AlertaDeSeguimiento_iV_Salir_de_Info_onClick(View v) {

        control_eT_Identificacion.setEnabled(true);

        control_cL_Info.setVisibility(View.GONE);
    }



    /**
     * Does nothing when there is no client data.
     */
    public void AlertaDeSeguimiento_iV_Alerta_de_Prueba_onClick(View v) {

        if (!VG.vg_datos_cliente.getExisten_datos_cliente())
            return;

        // Stays -1 unless a mobile qualifies, and -1 means no alert is sent.
        short posicion_movil_a_enviar_alerta_de_prueba = -1;

        // Takes the first index that has a number of at least _LONGITUD_MINIMA_DE_CELULAR
        // characters, accepts alerts, and is flagged for this alert. For example, with index 0
        // unflagged, index 1 flagged but pending confirmation, and index 2 flagged and accepting,
        // index 2 is chosen.
        for (short indice = 0; indice < VG.vg_datos_cliente.numero_de_moviles; indice++) {
            if (VG.vg_datos_cliente.moviles_a_llamar[indice].numero_movil.length() >= Constantes._LONGITUD_MINIMA_DE_CELULAR &&
                    VG.vg_datos_cliente.moviles_a_llamar[indice].acepta_alertas == Constantes._CLIENTE_MOVIL__ACEPTA_ALERTAS &&
                    VG.vg_datos_cliente.enviar_al_movil_alerta_de_seguimiento[indice]) {
                posicion_movil_a_enviar_alerta_de_prueba = indice;
                break;
            }
        }

        // With no qualifying mobile the form stays as it is and no message is shown.
        if (posicion_movil_a_enviar_alerta_de_prueba != -1) {

            control_cL_Datos.setVisibility(View.GONE);
            control_tV_Alerta_de_Prueba.setVisibility(View.GONE);
            control_tV_Alerta_Real.setVisibility(View.GONE);

            // The service gets the request type plus the chosen mobile's id, owner and number
            // under the keys "id_mo", "pro" and "nu".
            Intent intent_ServicioAlertas247 = new Intent(this, ServicioAlertas247.class);
            intent_ServicioAlertas247.putExtra("id", Constantes._TIPO_DATOS_A_SERVICIO__ENVIAR_ALERTA_SEGUIMIENTO_DE_PRUEBA); //  (ALERTA DE SEGUIMIENTO / PRUEBA).
            intent_ServicioAlertas247.putExtra("id_mo", VG.vg_datos_cliente.moviles_a_llamar[posicion_movil_a_enviar_alerta_de_prueba].id_movil_a_llamar);
            intent_ServicioAlertas247.putExtra("pro", VG.vg_datos_cliente.moviles_a_llamar[posicion_movil_a_enviar_alerta_de_prueba].propietario);
            intent_ServicioAlertas247.putExtra("nu", VG.vg_datos_cliente.moviles_a_llamar[posicion_movil_a_enviar_alerta_de_prueba].numero_movil);

            // From Android 8 (API 26), starting a service from the background requires
            // startForegroundService, so the call is chosen by SDK level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                startForegroundService(intent_ServicioAlertas247);
            else
                startService(intent_ServicioAlertas247);

            control_tV_Barra_de_Progreso.setText(getString( R.string.texto_espera_a_enviar_alerta_de_prueba));
            control_lL_Barra_de_Progreso.setVisibility(View.VISIBLE);

            // Blocks all touches until the service reports back through onNewIntent.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }



    /**
     * Counts selected rows from datos_mostrados. Unlike the test alert, it does not filter by
     * number length or acceptance status, and it sends the service only the request type.
     */
    public void AlertaDeSeguimiento_iV_Alerta_Real_onClick(View v) {

        byte numero_de_activados = 0;
        for (byte indice = 0; indice < VG.vg_datos_cliente.numero_de_moviles; indice++) {
            if (datos_mostrados.get(indice).activado)
                numero_de_activados++;
        }

        // If no row is selected, nothing happens.
        if (numero_de_activados > 0) {

            control_cL_Datos.setVisibility(View.GONE);
            control_tV_Alerta_de_Prueba.setVisibility(View.GONE);
            control_tV_Alerta_Real.setVisibility(View.GONE);

            control_cL_Situacion_Alerta_Enviada.setVisibility(View.VISIBLE);
            // Resets the panel for a new send: with 3 rows selected it shows 3 requested, 0
            // delivered, 0 accepted and 0 rejected, with the spinner visible.
            solicitudes_seguimiento = numero_de_activados;
            solicitudes_entregadas = 0;
            solicitudes_aceptadas = 0;
            solicitudes_rechazadas = 0;
            Rellenar_Datos_Alerta_Solicitada();


            Intent intent_ServicioAlertas247 = new Intent(this, ServicioAlertas247.class);
            intent_ServicioAlertas247.putExtra("id", Constantes._TIPO_DATOS_A_SERVICIO__ENVIAR_ALERTA_SEGUIMIENTO_REAL); //  (ALERTA DE SEGUIMIENTO / REAL).

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                startForegroundService(intent_ServicioAlertas247);
            else
                startService(intent_ServicioAlertas247);
        }
    }



    /**
     * Acts only while an alert is being sent and no stop has been requested yet, so repeated taps
     * record a single stop.
     */
    public void AlertaDeSeguimiento_iV_Detener_Alerta_onClick(View v) {

        if (VG.vg_datos_enviar_alerta.enviando_alerta &&
            !VG.vg_datos_enviar_alerta.enviar_terminar_alerta_que_se_esta_enviando) {

            // Records which alert to end by its client UTC timestamp, then raises the stop flag.
            VG.vg_datos_enviar_alerta.fecha_hora_cliente_alerta_UTC__alerta_que_se_esta_enviando_a_terminar = VG.vg_datos_enviar_alerta.alerta.fecha_hora_cliente_alerta_UTC;
            VG.vg_datos_enviar_alerta.enviar_terminar_alerta_que_se_esta_enviando = true;

            // The service is contacted only if it is running. Otherwise the stop stays recorded in
            // the global fields only.
            if (Comun.Servicio_Activo(this, ServicioAlertas247.class)) {
                Intent intent_ServicioAlertas247 = new Intent(this, ServicioAlertas247.class);
                intent_ServicioAlertas247.putExtra("id", Constantes._TIPO_DATOS_A_SERVICIO__DETENER_ALERTA_QUE_SE_ESTA_ENVIANDO); //  (ALERTA DE SEGUIMIENTO / DETENER).

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    startForegroundService(intent_ServicioAlertas247);
                else
                    startService(intent_ServicioAlertas247);
            }
        }

        // The status panel is hidden on every tap, including when no stop was recorded.
        control_cL_Situacion_Alerta_Enviada.setVisibility(View.GONE);
    }




    //CLASES.......................................................................................
    //.............................................................................................

    class AdaptadorListadoNumerosALosQueAvisar extends RecyclerView.Adapter<AlertaDeSeguimientoActivity.AdaptadorListadoNumerosALosQueAvisar.ListadoViewHolder> implements View.OnClickListener {

        /**
         * This is the activity's own list object, not a copy, so the activity's clear/add and
         * toggles are what this adapter displays.
         */
        private final ArrayList<Tipos.clase_moviles_a_llamar> datos_mostrados_local;
        private View.OnClickListener listener;

        AdaptadorListadoNumerosALosQueAvisar(ArrayList<Tipos.clase_moviles_a_llamar> datos_iniciales_a_mostrar) {
            datos_mostrados_local = datos_iniciales_a_mostrar;
        }


        @Override
        public AdaptadorListadoNumerosALosQueAvisar.ListadoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            // Each inflated row gets the adapter itself as its click listener. onClick forwards
            // the row view to the activity's listener, which finds the position through the
            // RecyclerView.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_alerta_de_seguimiento_moviles_a_llamar_item, viewGroup, false);
            view.setOnClickListener(this);
            return new ListadoViewHolder(view);
        }



        void setOnClickListener(View.OnClickListener listener) {
            this.listener = listener;
        }



        /**
         * Taps before setOnClickListener is called are ignored.
         */
        @Override
        public void onClick(View view) {

            if (listener != null)
                listener.onClick(view);
        }


        @Override
        public void onBindViewHolder(ListadoViewHolder viewHolder, int pos) {

            Tipos.clase_moviles_a_llamar item = datos_mostrados_local.get(pos);
            viewHolder.bindTitulo(item);
        }


        @Override
        public int getItemCount() {
            // A null list reports no rows instead of throwing.
            return datos_mostrados_local == null ? 0 : datos_mostrados_local.size();
        }



        /**
         * Looks up the four row views once per inflated row, so binding only sets colours and
         * text.
         */
        class ListadoViewHolder extends RecyclerView.ViewHolder {

            private final ConstraintLayout control_cL;
            private final TextView control_tV_Nombre;
            private final TextView control_tV_Numero_Movil;
            private final TextView control_tV_Acepta_Alertas;

            ListadoViewHolder(View itemView) {
                super(itemView);

                control_cL = itemView.findViewById(R.id.item_moviles_a_llamar_cL);
                control_tV_Nombre = itemView.findViewById(R.id.item_moviles_a_llamar_tV_Nombre);
                control_tV_Numero_Movil = itemView.findViewById(R.id.item_moviles_a_llamar_tV_Numero);
                control_tV_Acepta_Alertas = itemView.findViewById(R.id.item_moviles_a_llamar_tV_Acepta_Alertas);
            }


            /**
             * Colours the row and its three texts with the active or inactive colour pair, chosen
             * by activado. The same colours go to all four views so the row reads as one block.
             */
            @SuppressLint("ResourceAsColor")
            void bindTitulo(final Tipos.clase_moviles_a_llamar item) {

                if (item.activado) {

                    control_cL.setBackgroundColor(ContextCompat.getColor(AlertaDeSeguimientoActivity.this, R.color.color_item_listado_activo));
                    control_tV_Nombre.setBackgroundColor(ContextCompat.getColor(AlertaDeSeguimientoActivity.this, R.color.color_item_listado_activo));
                    control_tV_Numero_Movil.setBackgroundColor(ContextCompat.getColor(AlertaDeSeguimientoActivity.this, R.color.color_item_listado_activo));
                    control_tV_Acepta_Alertas.setBackgroundColor(ContextCompat.getColor(AlertaDeSeguimientoActivity.this, R.color.color_item_listado_activo));

                    control_tV_Nombre.setTextColor(ContextCompat.getColor(AlertaDeSeguimientoActivity.this, R.color.color_texto_item_listado_activo));
                    control_tV_Numero_Movil.setTextColor(ContextCompat.getColor(AlertaDeSeguimientoActivity.this, R.color.color_texto_item_listado_activo));
                    control_tV_Acepta_Alertas.setTextColor(ContextCompat.getColor(AlertaDeSeguimientoActivity.this, R.color.color_texto_item_listado_activo));
                } else {

                    control_cL.setBackgroundColor(ContextCompat.getColor(AlertaDeSeguimientoActivity.this, R.color.color_item_listado_no_activo));
                    control_tV_Nombre.setBackgroundColor(ContextCompat.getColor(AlertaDeSeguimientoActivity.this, R.color.color_item_listado_no_activo));
                    control_tV_Numero_Movil.setBackgroundColor(ContextCompat.getColor(AlertaDeSeguimientoActivity.this, R.color.color_item_listado_no_activo));
                    control_tV_Acepta_Alertas.setBackgroundColor(ContextCompat.getColor(AlertaDeSeguimientoActivity.this, R.color.color_item_listado_no_activo));

                    control_tV_Nombre.setTextColor(ContextCompat.getColor(AlertaDeSeguimientoActivity.this, R.color.color_texto_item_listado_no_activo));
                    control_tV_Numero_Movil.setTextColor(ContextCompat.getColor(AlertaDeSeguimientoActivity.this, R.color.color_texto_item_listado_no_activo));
                    control_tV_Acepta_Alertas.setTextColor(ContextCompat.getColor(AlertaDeSeguimientoActivity.this, R.color.color_texto_item_listado_no_activo));
                }

                control_tV_Nombre.setText(item.propietario);

                // Numbers shorter than _LONGITUD_MINIMA_DE_CELULAR are shown blank instead of
                // partially.
                if (item.numero_movil.length() < Constantes._LONGITUD_MINIMA_DE_CELULAR)
                    control_tV_Numero_Movil.setText("");
                else
                    control_tV_Numero_Movil.setText(item.numero_movil);

                // Maps the acceptance state to a label. Any value outside the four known constants
                // shows "¿?".
                switch (item.acepta_alertas) {
                    case Constantes._CLIENTE_MOVIL__NO_EXISTE:
                        control_tV_Acepta_Alertas.setText(R.string.texto_aun_no_registrado);
                        break;

                    case Constantes._CLIENTE_MOVIL__NO_ACEPTA_ALERTAS:
                        control_tV_Acepta_Alertas.setText(R.string.texto_no_acepta_alertas);
                        break;

                    case Constantes._CLIENTE_MOVIL__PENDIENTE_DE_CONFIRMAR_SI_ACEPTA_ALERTAS:
                        control_tV_Acepta_Alertas.setText(R.string.texto_pendiente_de_confirmar);
                        break;

                    case Constantes._CLIENTE_MOVIL__ACEPTA_ALERTAS:
                        control_tV_Acepta_Alertas.setText(R.string.texto_si_acepta_alertas);
                        break;

                    default:
                        control_tV_Acepta_Alertas.setText("¿?");
                        break;
                }
            }
        }
    }
}
