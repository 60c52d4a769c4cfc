/*
 * Shows a map screen with two uses. One is handling an alert received live from the background
 * service: an accept/reject panel with a countdown, a marker that follows the sender's latest
 * position, and real-alert positions saved to the local database. The other is replaying a stored
 * sent or received alert as a red route read from SQLite. Intents reach Gestiona_Intent from
 * onCreate and onNewIntent, which records tipo_de_datos; onMapReady later reads that value to draw
 * the first marker or the route. State shared with the rest of the app lives in the static VG
 * holder: the current received alert, its last position, the receiving flag and the pending
 * termination request. The back, reject, timeout and confirmed stop-helping paths all leave
 * through Rechazar_Alerta.
 */
package com.evdenor.alerta247;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.evdenor.alerta247.databinding.LayoutMapaBinding;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.DateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements both map callbacks: MapsInitializer.initialize reports the chosen renderer through
 * onMapsSdkInitialized, and getMapAsync hands over the map through onMapReady.
 */
public class MapaActivity extends AppCompatActivity  implements OnMapReadyCallback, OnMapsSdkInitializedCallback
{
    /**
     * Created in onCreate before anything else touches it; every view in the three panels is
     * reached through this binding.
     */
    private LayoutMapaBinding binding;

    /**
     * Set by Gestiona_Intent from the "tipo" extra and read later by onMapReady and onBackPressed
     * to decide what to draw and how to leave; it keeps its old value when an intent has no extras
     * or an unknown "origen".
     */
    private int tipo_de_datos = 0; // No definido
    /**
     * Id of the stored alert to replay. It is set only for intents coming from MainActivity and is
     * 0 when the "id_alerta" extra is absent.
     */
    private int id_alerta_a_mostrar = 0;

    /**
     * Null until onMapReady runs, so position updates that arrive earlier skip drawing and rely on
     * onMapReady to place the marker.
     */
    private GoogleMap mapa = null;
    /**
     * Latest live-position marker, removed before a new one is added so only one such marker is on
     * the map at a time.
     */
    private Marker marcador = null;
    /**
     * Countdown for accepting a received alert; when it finishes, the alert is rejected with the
     * timeout reason.
     */
    private CountDownTimer temporizador_fin_de_alerta_si_no_acepta = null;
    /**
     * Short helper timer that ends the accept countdown early once the alert is no longer being
     * received; it is created without being started.
     */
    private CountDownTimer temporizador_control_de_fin_de_alerta_si_no_acepta = null;

    /**
     * Passed as estado_actividad to Gestiona_Intent: this value from onCreate, the next one from
     * onNewIntent.
     */
    private static final int _INTENT_ACTIVIDAD_CREANDOSE = 0;
    private static final int _INTENT_ACTIVIDAD_CREADA = 1;

    /**
     * Only logs which renderer the Maps SDK settled on after the initialize call in onCreate; any
     * other enum value matches no case and nothing is logged.
     */
    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer)
    {
        switch (renderer)
        {
            case LATEST:
                Log.d("MapsDemo", "The latest version of the renderer is used.");
                break;

            case LEGACY:
                Log.d("MapsDemo", "The legacy version of the renderer is used.");
                break;
        }
    }

    /**
     * Listeners are attached right after inflation and before any intent is handled, because
     * Gestiona_Intent can trigger the accept button through callOnClick.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        binding = LayoutMapaBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Listeners
        binding.mapaTVAceptarAlertaAceptarAlerta.setOnClickListener(this::MapaActivity_control_tV_Aceptar_Alerta_Aceptar_Alerta_onClick);
        binding.mapaTVRechazarAlertaAceptarAlerta.setOnClickListener(this::MapaActivity_control_tV_Rechazar_Alerta_Aceptar_Alerta_onClick);
        binding.mapaTVDejarDeAyudarAlertaAceptada.setOnClickListener(this::MapaActivity_control_tV_Dejar_de_Ayudar_Alerta_Aceptada_onClick);

        // Requests the latest renderer; the result arrives asynchronously in onMapsSdkInitialized.
        MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LATEST, this);

        SupportMapFragment fragmento_del_mapa = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Without the fragment, getMapAsync is never called, so mapa stays null and no marker or
        // route is drawn.
        if (fragmento_del_mapa != null) fragmento_del_mapa.getMapAsync(this);

        // The launching intent is handled here, which sets tipo_de_datos and the visible panel
        // that onMapReady relies on.
        Gestiona_Intent(getIntent(), _INTENT_ACTIVIDAD_CREANDOSE);
    }

    /**
     * Dispatches first on the "origen" extra (-1 when absent, matching no case) and then on "tipo"
     * (0 when absent). A null intent, missing extras or an unmatched value leaves the screen
     * unchanged.
     */
    private void Gestiona_Intent(Intent intent, int estado_actividad)
    {
        Bundle extras = null;

        if (intent != null) extras = intent.getExtras();

        if (extras != null)
        {
            switch (extras.getInt("origen",-1))
            {
                case Constantes._ORIGEN_DATOS__SERVICIO:
                    // The assignment inside the switch stores the type even when no case below
                    // matches, so onMapReady and onBackPressed see it.
                    switch (tipo_de_datos = extras.getInt("tipo"))
                    {
                        // All three panels get the sender's name and address now, so switching
                        // panels later on accept needs no further data.
                        case Constantes._TIPO_DATOS_A_MAPAACTIVITY__ALERTA: // Alerta recibida: panel para aceptarla o rechazarla
                            binding.mapaCLAceptarAlerta.setVisibility(View.VISIBLE);
                            binding.mapaCLAlertaAceptada.setVisibility(View.GONE);
                            binding.mapaCLInfo.setVisibility(View.GONE);

                            // The header is hidden only for the real variable-position type; every
                            // other type shows the tracking-alert text.
                            if (VG.vg_datos_de_alerta_recibida.alerta_recibida.tipo_de_alerta==Constantes._TIPO_DE_ALERTA__POSICION_VARIABLE_REAL)
                            {
                                binding.mapaTVCabeceraAceptarAlerta.setVisibility(View.GONE);
                            }
                            else
                            {
                                binding.mapaTVCabeceraAceptarAlerta.setText(R.string.texto_alerta_de_seguimiento);
                                binding.mapaTVCabeceraAceptarAlerta.setVisibility(View.VISIBLE);
                            }

                            binding.mapaTVNombreAceptarAlerta.setText(VG.vg_datos_de_alerta_recibida.alerta_recibida.nombre);
                            binding.mapaTVDireccionAceptarAlerta.setText(VG.vg_datos_de_alerta_recibida.alerta_recibida.direccion);
                            binding.mapaTVNombreAlertaAceptada.setText(VG.vg_datos_de_alerta_recibida.alerta_recibida.nombre);
                            binding.mapaTVDireccionAlertaAceptada.setText(VG.vg_datos_de_alerta_recibida.alerta_recibida.direccion);
                            binding.mapaTVTextoInfo.setText("");
                            binding.mapaTVNombreInfo.setText(VG.vg_datos_de_alerta_recibida.alerta_recibida.nombre);
                            binding.mapaTVDireccionInfo.setText(VG.vg_datos_de_alerta_recibida.alerta_recibida.direccion);

                            // For an alert type that matches none of the cases below, the
                            // countdown length stays 0.
                            int segundos_para_aceptar_alerta = 0; // Por defecto la alerta dura 0 segundos. Diferentes valores según el tipo de alerta a recibir

                            switch (VG.vg_datos_de_alerta_recibida.alerta_recibida.tipo_de_alerta)
                            {
                                // Real alerts get 60 seconds (a CountDownTimer of 60000 ms ticking
                                // every 1000 ms) and a visible accept button.
                                case Constantes._TIPO_DE_ALERTA__POSICION_VARIABLE_REAL:
                                case Constantes._TIPO_DE_ALERTA__SEGUIMIENTO_REAL:
                                    segundos_para_aceptar_alerta = 60;

                                    binding.mapaTVAceptarAlertaAceptarAlerta.setVisibility(View.VISIBLE);

                                    // Se graba en BBDD la última posición recibida
                                    VG.clase_posicion_completa posicion_completa = new VG.clase_posicion_completa(VG.vg_datos_de_alerta_recibida.ultima_posicion_recibida);

                                    Tipos.clase_posiciones_alertas_recibidas posicion = new Tipos.clase_posiciones_alertas_recibidas(
                                            VG.vg_datos_de_alerta_recibida.alerta_recibida.id_cliente, posicion_completa.id_posicion,
                                            VG.vg_datos_de_alerta_recibida.alerta_recibida.id_alerta_recibida, posicion_completa.fecha_posicion_UTC, posicion_completa.posicion);
                                    posicion.GrabarEnBBDD(this);
                                    break;
                                // Test alerts get 30 seconds and cannot be accepted, only rejected
                                // or left to time out; their positions are not stored.
                                case Constantes._TIPO_DE_ALERTA__POSICION_VARIABLE_DE_PRUEBA:
                                case Constantes._TIPO_DE_ALERTA__SEGUIMIENTO_DE_PRUEBA:
                                    segundos_para_aceptar_alerta = 30;

                                    binding.mapaTVAceptarAlertaAceptarAlerta.setVisibility(View.INVISIBLE); // INVISIBLE y no GONE para no descolocar el botón de rechazar
                                    break;
                            }

                            // Created only while the field is null, so a repeated alert intent
                            // through onNewIntent does not restart a countdown already running.
                            if (temporizador_fin_de_alerta_si_no_acepta == null)
                            {
                                temporizador_fin_de_alerta_si_no_acepta = new CountDownTimer(segundos_para_aceptar_alerta * 1000, 1000)
                                {
                                    // Runs every second on the main thread. It shows the whole
                                    // seconds left, for example 45300 ms as 45, with a different
                                    // text for real and test alerts.
                                    public void onTick(long millisUntilFinished)
                                    {
                                        if (VG.vg_datos_de_alerta_recibida.alerta_recibida.tipo_de_alerta==Constantes._TIPO_DE_ALERTA__POSICION_VARIABLE_REAL ||
                                                VG.vg_datos_de_alerta_recibida.alerta_recibida.tipo_de_alerta==Constantes._TIPO_DE_ALERTA__SEGUIMIENTO_REAL) // Alerta real. No es de prueba
                                        {
                                            binding.mapaTVContadorFinAlertaAceptarAlerta.setText(String.format(getResources().getString(R.string.texto_rechazar_alerta_real), millisUntilFinished / 1000)); // Actualiza en pantalla los segundos restantes
                                        }
                                        else
                                        {
                                            binding.mapaTVContadorFinAlertaAceptarAlerta.setText(String.format(getResources().getString(R.string.texto_rechazar_alerta_de_prueba), millisUntilFinished / 1000));
                                        }

                                        // Once something else has cleared the receiving flag, the
                                        // control timer is started so the countdown ends without
                                        // waiting out its full length.
                                        if (!VG.vg_datos_de_alerta_recibida.recibiendo_alerta) // Ya no se recibe la alerta: se fuerza el fin del temporizador
                                        {
                                            if (temporizador_control_de_fin_de_alerta_si_no_acepta != null) temporizador_control_de_fin_de_alerta_si_no_acepta.start();
                                        }
                                    }

                                    // Reached when the countdown runs out, and also called
                                    // directly by the control timer to end it early.
                                    public void onFinish()
                                    {
                                        Rechazar_Alerta(Constantes._MOTIVO_RECHAZO_ALERTA__TIMEOUT);
                                    }
                                }.start();
                            }

                            // Temporizador de control de finalización de alerta si no se acepta
                            if (temporizador_control_de_fin_de_alerta_si_no_acepta == null)
                            {
                                // Lasts 10 ms and ticks every 10 ms. It is only started from the
                                // countdown's onTick; its tick cancels the countdown, runs its
                                // finish handler (a timeout rejection) and drops the reference.
                                temporizador_control_de_fin_de_alerta_si_no_acepta = new CountDownTimer(10, 10)
                                {
                                    public void onTick(long millisUntilFinished)
                                    {
                                        // The null check makes any later tick, once the countdown
                                        // has been dropped, do nothing.
                                        if (temporizador_fin_de_alerta_si_no_acepta != null)
                                        {
                                            temporizador_fin_de_alerta_si_no_acepta.cancel();
                                            temporizador_fin_de_alerta_si_no_acepta.onFinish();
                                            temporizador_fin_de_alerta_si_no_acepta = null;
                                        }
                                    }

                                    public void onFinish()
                                    {
                                    }
                                };
                            }
                            break;

                        case Constantes._TIPO_DATOS_A_MAPAACTIVITY__POSICION: // Nueva posición del emisor de la alerta
                            if (marcador != null) marcador.remove();

                            // The position object supplies the point, its id and its UTC time,
                            // both for the marker and for the database row.
                            VG.clase_posicion_completa posicion_completa = new VG.clase_posicion_completa(VG.vg_datos_de_alerta_recibida.ultima_posicion_recibida);

                            // The previous marker is removed first so only the latest position is
                            // shown. Before onMapReady there is no map yet: onMapReady marks the
                            // last position then.
                            if (mapa != null) {
                                marcador = mapa.addMarker(new MarkerOptions().position(posicion_completa.posicion).title(""));

                                // animateCamera pans smoothly to the new point and keeps the
                                // current zoom, unlike the fixed zoom 15 used when the map first
                                // becomes ready.
                                mapa.animateCamera(CameraUpdateFactory.newLatLng(posicion_completa.posicion));
                            }

                            if (VG.vg_datos_de_alerta_recibida.alerta_recibida.tipo_de_alerta == Constantes._TIPO_DE_ALERTA__POSICION_VARIABLE_REAL ||
                                    VG.vg_datos_de_alerta_recibida.alerta_recibida.tipo_de_alerta == Constantes._TIPO_DE_ALERTA__SEGUIMIENTO_REAL)
                            {
                                // Solo se graban las posiciones de alertas reales
                                Tipos.clase_posiciones_alertas_recibidas posicion = new Tipos.clase_posiciones_alertas_recibidas(
                                        VG.vg_datos_de_alerta_recibida.alerta_recibida.id_cliente, posicion_completa.id_posicion, VG.vg_datos_de_alerta_recibida.alerta_recibida.id_alerta_recibida,
                                        posicion_completa.fecha_posicion_UTC, posicion_completa.posicion);
                                posicion.GrabarEnBBDD(this);
                            }
                            break;

                        // If the accept panel is still showing, callOnClick runs the accept
                        // handler, which cancels the timers, notifies the service and switches
                        // panels. Then the stop-helping button is replaced by the end-of-alert
                        // message.
                        case Constantes._TIPO_DATOS_A_MAPAACTIVITY__TERMINAR_ALERTA_QUE_SE_ESTA_RECIBIENDO: // Se acepta la alerta si no se había hecho y se muestra su fin
                            if (binding.mapaCLAceptarAlerta.getVisibility()==View.VISIBLE) binding.mapaTVAceptarAlertaAceptarAlerta.callOnClick();

                            binding.mapaTVDejarDeAyudarAlertaAceptada.setVisibility(View.GONE);
                            binding.mapaTVFinAlertaAlertaAceptada.setVisibility(View.VISIBLE);
                            break;
                    }
                    break;

                // Replays show only the info panel; drawing waits for onMapReady because it needs
                // the map and a database query.
                case Constantes._ORIGEN_DATOS__MAINACTIVITY:
                    switch (tipo_de_datos = extras.getInt("tipo"))
                    {
                        case Constantes._TIPO_DATOS_A_MAPAACTIVITY__MOSTRAR_ALERTA_ENVIADA: // Mostrar una alerta enviada con su recorrido y su hora
                        case Constantes._TIPO_DATOS_A_MAPAACTIVITY__MOSTRAR_ALERTA_RECIBIDA: // Mostrar una alerta recibida con su recorrido y su hora
                            binding.mapaCLAceptarAlerta.setVisibility(View.GONE);
                            binding.mapaCLAlertaAceptada.setVisibility(View.GONE);
                            binding.mapaCLInfo.setVisibility(View.VISIBLE);

                            id_alerta_a_mostrar = extras.getInt("id_alerta",0);
                            break;
                    }
            }
        }
    }

    /**
     * Each later intent delivered to the running activity goes through the same dispatch, marked
     * with the already-created state.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Gestiona_Intent(intent,_INTENT_ACTIVIDAD_CREADA);
    }

    /**
     * Keeps the map, sets up its controls, then draws according to tipo_de_datos, which the intent
     * handling has already set.
     */
    @Override
    public void onMapReady(GoogleMap mapa_de_google)
    {
        mapa = mapa_de_google;
        mapa_de_google.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mapa.getUiSettings().setCompassEnabled(true);
        // The my-location button is disabled when the client sends fixed-position alerts and
        // enabled otherwise.
        if (VG.vg_datos_cliente.tipo_alerta_a_enviar==Constantes._TIPO_ALERTA_A_ENVIAR__POSICION_FIJA)
        {
            mapa.getUiSettings().setMyLocationButtonEnabled(false);
        }
        else
        {
            mapa.getUiSettings().setMyLocationButtonEnabled(true);
        }
        mapa.getUiSettings().setZoomControlsEnabled(true);
        mapa.setTrafficEnabled(false);

        try
        {
            // The own-location layer is enabled only for a client that sends fixed-position alerts
            // while it is viewing a live received alert. The SecurityException raised without
            // location permission is caught so the rest of the map is still drawn.
            if (VG.vg_datos_cliente.tipo_alerta_a_enviar==Constantes._TIPO_ALERTA_A_ENVIAR__POSICION_FIJA && tipo_de_datos==Constantes._TIPO_DATOS_A_MAPAACTIVITY__ALERTA)
            {
                mapa.setMyLocationEnabled(true);
            }
            else
            {
                mapa.setMyLocationEnabled(false);
            }
        }
        catch (SecurityException se)
        {
            // Sin permiso de ubicación
        }

        switch (tipo_de_datos)
        {
            // Live alert or position update: a marker goes at the sender's last position and the
            // camera jumps there at zoom 15, without animation.
            case Constantes._TIPO_DATOS_A_MAPAACTIVITY__ALERTA: // Alerta recibida: marcador en la última posición del emisor
            case Constantes._TIPO_DATOS_A_MAPAACTIVITY__POSICION:
                VG.clase_posicion_completa posicion_completa = new VG.clase_posicion_completa(VG.vg_datos_de_alerta_recibida.ultima_posicion_recibida);

                marcador = mapa.addMarker(new MarkerOptions().position(posicion_completa.posicion).title(""));
                mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(posicion_completa.posicion, 15f));
                break;
            // Sent-alert replay: the record is looked up by id through the static open/query/close
            // helpers, and an id_alerta of -1 means it was not found, in which case nothing is
            // drawn.
            case Constantes._TIPO_DATOS_A_MAPAACTIVITY__MOSTRAR_ALERTA_ENVIADA:
                Consultas_BD.Abrir_Base_de_Datos(this);
                Tipos.clase_alertas_enviadas alerta_enviada = Consultas_BD.Consulta_T_Alertas_Enviadas(null, id_alerta_a_mostrar);
                Consultas_BD.Cerrar_Base_de_Datos();

                if (alerta_enviada.id_alerta!=-1)
                {
                    // The formatter uses UTC instead of the device zone, so the stored time is
                    // printed without adding the local offset.
                    DateFormat formato = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM, Locale.getDefault());
                    formato.setTimeZone(TimeZone.getTimeZone("UTC"));

                    binding.mapaTVTextoInfo.setText(String.format("Enviada en %s",formato.format(alerta_enviada.fecha_hora_cliente_alerta_LOCAL)));
                    binding.mapaTVNombreInfo.setText("");
                    binding.mapaTVDireccionInfo.setText("");

                    // The route starts at the coordinates stored in the alert record itself, which
                    // get the "Alerta" marker.
                    LatLng posicion = new LatLng(alerta_enviada.latitud, alerta_enviada.longitud);
                    marcador = mapa.addMarker(new MarkerOptions().position(posicion).title("Alerta").icon(BitmapDescriptorFactory.fromResource(R.drawable.marcador01)));
                    mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(posicion, 15f));

                    LatLng posicion_origen = posicion;
                    LatLng posicion_destino;
                    // A separate helper instance gives a readable database for the raw route
                    // query; it and the cursor are closed once the route is drawn.
                    Consultas_BD helper_base_de_datos = new Consultas_BD(this, null);
                    SQLiteDatabase base_de_datos = helper_base_de_datos.getReadableDatabase();
                    if (base_de_datos != null)
                    {
                        // Columns come back as longitude at index 0 and latitude at index 1, so
                        // the LatLng below reads index 1 first. Ordering by id_posicion draws the
                        // points in recorded order.
                        Cursor cursor = base_de_datos.rawQuery("SELECT longitud,latitud FROM Posiciones_Alertas_Enviadas WHERE id_alerta=" + alerta_enviada.id_alerta + " ORDER BY id_posicion", null);
                        // Each row adds a segment from the previous point plus a marker. For
                        // example, with start A and rows P1, P2 the map gets segments A–P1 and
                        // P1–P2 and markers at A, P1 and P2.
                        for (boolean continuar_bucle = cursor.moveToFirst(); continuar_bucle; continuar_bucle = cursor.moveToNext())
                        {
                            posicion_destino = new LatLng(cursor.getDouble(1)/*latitud*/, cursor.getDouble(0)/*longitud*/);

                            // Each segment is 5 px wide and opaque red (alpha 255, red 255).
                            mapa.addPolyline(new PolylineOptions().add(posicion_origen, posicion_destino).width(5).color(Color.argb(255, 255, 0, 0)));
                            mapa.addMarker(new MarkerOptions().position(posicion_destino).title("").icon(BitmapDescriptorFactory.fromResource(R.drawable.marcador01)));

                            posicion_origen = posicion_destino;
                        }
                        cursor.close();
                        base_de_datos.close();
                    }
                    helper_base_de_datos.close();
                }
                break;
            // Received-alert replay: the record stores no start coordinate, so the first stored
            // position becomes the "Alerta" marker and camera target. With no stored positions
            // there is no marker and the camera does not move.
            case Constantes._TIPO_DATOS_A_MAPAACTIVITY__MOSTRAR_ALERTA_RECIBIDA:
                Consultas_BD.Abrir_Base_de_Datos(this);
                Tipos.clase_alertas_recibidas alerta_recibida = Consultas_BD.Consulta_T_Alertas_Recibidas(null, id_alerta_a_mostrar);
                Consultas_BD.Cerrar_Base_de_Datos();

                if (alerta_recibida.id_alerta_recibida!=-1)
                {
                    DateFormat formato = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM, Locale.getDefault());
                    formato.setTimeZone(TimeZone.getTimeZone("UTC"));

                    binding.mapaTVTextoInfo.setText(String.format("Recibida en %s",formato.format(alerta_recibida.fecha_hora_alerta_emisor_UTC)));
                    binding.mapaTVNombreInfo.setText(alerta_recibida.nombre);
                    binding.mapaTVDireccionInfo.setText(alerta_recibida.direccion);

                    Consultas_BD helper_base_de_datos = new Consultas_BD(this, null);
                    SQLiteDatabase base_de_datos = helper_base_de_datos.getReadableDatabase();
                    if (base_de_datos != null)
                    {
                        // Positions are filtered by both sender id and alert id, so alerts from
                        // different senders with the same alert id stay apart.
                        Cursor cursor = base_de_datos.rawQuery("SELECT longitud,latitud FROM Posiciones_Alertas_Recibidas WHERE id_cliente=" + alerta_recibida.id_cliente + " AND id_alerta=" + alerta_recibida.id_alerta_recibida + " ORDER BY id_posicion", null);
                        LatLng posicion_origen;
                        if (cursor.moveToFirst())
                        {
                            posicion_origen = new LatLng(cursor.getDouble(1)/*latitud*/, cursor.getDouble(0)/*longitud*/);
                            marcador = mapa.addMarker(new MarkerOptions().position(posicion_origen).title("Alerta").icon(BitmapDescriptorFactory.fromResource(R.drawable.marcador01)));
                            mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(posicion_origen, 15f));

                            LatLng posicion_destino;
                            // The loop starts with moveToNext because the first row was already
                            // used as the start point.
                            for (boolean continuar_bucle = cursor.moveToNext(); continuar_bucle; continuar_bucle = cursor.moveToNext())
                            {
                                posicion_destino = new LatLng(cursor.getDouble(1)/*latitud*/, cursor.getDouble(0)/*longitud*/);

                                mapa.addPolyline(new PolylineOptions().add(posicion_origen, posicion_destino).width(5).color(Color.argb(255, 255, 0, 0)));
                                mapa.addMarker(new MarkerOptions().position(posicion_destino).title("").icon(BitmapDescriptorFactory.fromResource(R.drawable.marcador01)));

                                posicion_origen = posicion_destino;
                            }
                        }
                        cursor.close();
                        base_de_datos.close();
                    }
                    helper_base_de_datos.close();
                }
                break;
        }
    }

    /**
     * Both timers are cancelled so no tick or finish handler runs against this activity after it
     * is destroyed.
     */
    @Override
    protected void onDestroy()
    {
        if (temporizador_control_de_fin_de_alerta_si_no_acepta != null) temporizador_control_de_fin_de_alerta_si_no_acepta.cancel();

        if (temporizador_fin_de_alerta_si_no_acepta != null) temporizador_fin_de_alerta_si_no_acepta.cancel();

        super.onDestroy();
    }

    /**
     * Clears the shared flag so other code can tell this screen is no longer in front, and stops
     * keeping the screen on.
     */
    @Override
    protected void onPause()
    {
        VG.vg_actividades.MapaActivity_activa = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onPause();
    }

    /**
     * Sets the shared flag and keeps the screen awake only while this screen is in front; onPause
     * and Rechazar_Alerta undo it.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        VG.vg_actividades.MapaActivity_activa = true; // Informo que estamos en esta actividad

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Back never calls super: replays leave with -1, which skips the service notice and
     * termination. Every other type counts as stopping help with the live alert.
     */
    @Override
    public void onBackPressed()
    {
        switch (tipo_de_datos)
        {
            case Constantes._TIPO_DATOS_A_MAPAACTIVITY__MOSTRAR_ALERTA_ENVIADA:
            case Constantes._TIPO_DATOS_A_MAPAACTIVITY__MOSTRAR_ALERTA_RECIBIDA:
                Rechazar_Alerta(-1);
                break;
            default:
                Rechazar_Alerta(Constantes._MOTIVO_RECHAZO_ALERTA__DEJAR_DE_AYUDAR);
                break;
        }
    }

    /**
     * Stops both timers and drops them, so no timeout fires afterwards. It notifies the service
     * and queues a termination unless the reason is -1, then returns to MainActivity and closes
     * this screen.
     */
    public void Rechazar_Alerta(int motivo_del_rechazo)
    {
        if (temporizador_control_de_fin_de_alerta_si_no_acepta != null)
        {
            temporizador_control_de_fin_de_alerta_si_no_acepta.cancel();
            temporizador_control_de_fin_de_alerta_si_no_acepta = null;
        }

        if (temporizador_fin_de_alerta_si_no_acepta != null)
        {
            temporizador_fin_de_alerta_si_no_acepta.cancel();
            temporizador_fin_de_alerta_si_no_acepta = null;
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (motivo_del_rechazo != -1)
        {
            // Si el servicio está activo se le avisa
            if (Comun.Servicio_Activo(this, ServicioAlertas247.class))
            {
                Intent intent_ServicioAlerta247 = new Intent(this, ServicioAlertas247.class);
                intent_ServicioAlerta247.putExtra("id",Constantes._TIPO_DATOS_A_SERVICIO__APAGAR_SONIDO_Y_VIBRACION);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    startForegroundService(intent_ServicioAlerta247);
                }
                else
                {
                    startService(intent_ServicioAlerta247);
                }

                intent_ServicioAlerta247 = new Intent(this, ServicioAlertas247.class);
                intent_ServicioAlerta247.putExtra("id",Constantes._TIPO_DATOS_A_SERVICIO__ELIMINAR_NOTIFICACION_DE_ALERTA);
                intent_ServicioAlerta247.putExtra("id_not",VG.vg_datos_de_alerta_recibida.alerta_recibida.id_alerta_recibida);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    startForegroundService(intent_ServicioAlerta247);
                }
                else
                {
                    startService(intent_ServicioAlerta247);
                }
            }

            // The guard keeps a termination that is already pending from being overwritten by a
            // second call. The id, time and reason are copied first, and the send flag is set
            // after them.
            if (!VG.vg_datos_enviar_alerta.enviar_terminar_alerta_que_se_esta_recibiendo) // Se prepara la terminación de la alerta que se está recibiendo
            {
                VG.vg_datos_enviar_alerta.alerta_a_terminar__id_cliente = VG.vg_datos_de_alerta_recibida.alerta_recibida.id_cliente;
                VG.vg_datos_enviar_alerta.alerta_a_terminar__fecha_hora_alerta_emisor_UTC = VG.vg_datos_de_alerta_recibida.alerta_recibida.fecha_hora_alerta_emisor_UTC;
                VG.vg_datos_enviar_alerta.alerta_a_terminar__motivo = motivo_del_rechazo;
                VG.vg_datos_enviar_alerta.enviar_terminar_alerta_que_se_esta_recibiendo = true; // Fuerzo a enviar la información

                // Clearing the receiving flag here is what later stops a countdown tick from
                // restarting the control timer.
                VG.vg_datos_de_alerta_recibida.recibiendo_alerta = false;
            }
        }

        Intent intent_MainActivity = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity instance and removes
        // screens above it, instead of stacking a new one.
        intent_MainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent_MainActivity);
        finish();
    }

    /**
     * Accepting cancels both timers so the timeout rejection cannot fire, tells the service to
     * stop the sound and notification, and switches to the accepted panel. The receiving flag
     * stays set, so the alert keeps being followed.
     */
    public void MapaActivity_control_tV_Aceptar_Alerta_Aceptar_Alerta_onClick(View view)
    {
        if (temporizador_control_de_fin_de_alerta_si_no_acepta != null)
        {
            temporizador_control_de_fin_de_alerta_si_no_acepta.cancel();
            temporizador_control_de_fin_de_alerta_si_no_acepta = null;
        }

        if (temporizador_fin_de_alerta_si_no_acepta != null)
        {
            temporizador_fin_de_alerta_si_no_acepta.cancel();
            temporizador_fin_de_alerta_si_no_acepta = null;
        }

        // Si el servicio está activo se le avisa
        if (Comun.Servicio_Activo(this, ServicioAlertas247.class))
        {
            Intent intent_ServicioAlerta247 = new Intent(this, ServicioAlertas247.class);
            intent_ServicioAlerta247.putExtra("id",Constantes._TIPO_DATOS_A_SERVICIO__APAGAR_SONIDO_Y_VIBRACION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                startForegroundService(intent_ServicioAlerta247);
            }
            else
            {
                startService(intent_ServicioAlerta247);
            }

            intent_ServicioAlerta247 = new Intent(this, ServicioAlertas247.class);
            intent_ServicioAlerta247.putExtra("id",Constantes._TIPO_DATOS_A_SERVICIO__ELIMINAR_NOTIFICACION_DE_ALERTA);
            intent_ServicioAlerta247.putExtra("id_not",VG.vg_datos_de_alerta_recibida.alerta_recibida.id_alerta_recibida);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                startForegroundService(intent_ServicioAlerta247);
            }
            else
            {
                startService(intent_ServicioAlerta247);
            }
        }

        binding.mapaCLAceptarAlerta.setVisibility(View.GONE);
        binding.mapaCLAlertaAceptada.setVisibility(View.VISIBLE);
        binding.mapaTVDejarDeAyudarAlertaAceptada.setVisibility(View.VISIBLE);
        binding.mapaTVFinAlertaAlertaAceptada.setVisibility(View.GONE);
        binding.mapaCLInfo.setVisibility(View.GONE);
    }

    /**
     * Rejecting goes straight to Rechazar_Alerta with the rejected reason, without asking for
     * confirmation.
     */
    public void MapaActivity_control_tV_Rechazar_Alerta_Aceptar_Alerta_onClick(View view)
    {
        Rechazar_Alerta(Constantes._MOTIVO_RECHAZO_ALERTA__RECHAZADA);
    }

    /**
     * While the alert is still being received, a confirmation dialog asks first; "yes" stops
     * helping and "no" does nothing. Once reception has ended, the button is only hidden and the
     * screen stays open.
     */
    public void MapaActivity_control_tV_Dejar_de_Ayudar_Alerta_Aceptada_onClick(View view)
    {
        if (VG.vg_datos_de_alerta_recibida.recibiendo_alerta)
        {
            AlertDialog.Builder dialogo_de_eliminar = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
            dialogo_de_eliminar.setTitle(R.string.titulo_terminar_alerta)
                    .setMessage(R.string.terminar_alerta)
                    .setPositiveButton(R.string.si, (dialog, which) -> Rechazar_Alerta(Constantes._MOTIVO_RECHAZO_ALERTA__DEJAR_DE_AYUDAR))
                    .setNegativeButton(R.string.no, (dialog, which) ->
                    {})
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
        else
        {
            binding.mapaTVDejarDeAyudarAlertaAceptada.setVisibility(View.GONE);
        }
    }
}
