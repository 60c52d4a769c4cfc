/*
 * Lists the stored payments from the Pagos table, lets the user add a payment by taking a camera
 * photo, and shows an information panel built from the forma_de_pago and tarifas values. onCreate
 * binds the views, makes sure ServicioAlertas247 is running, loads the payments through
 * Cargar_Pagos and opens the info panel by itself when there are none. The info icon either starts
 * a ClaseHiloConexionServidorActualizaciones thread or reuses recent values, and a pair of
 * CountDownTimers polls for that thread to end before it fills and shows the panel. Adding a
 * payment runs the camera into a file whose path is kept across recreation, then onActivityResult
 * resizes it, writes a thumbnail beside it, inserts a row and reloads the list.
 */
package com.evdenor.alerta247;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds the screen, its list adapter and the request state of the info panel. The fields below are
 * shared between the click handlers, the two timers and the camera callbacks.
 */
public class FormaDePagoActivity extends AppCompatActivity {
    private TextView control_tV_Numero_de_Cliente = null;
    private ImageView control_iV_Info = null;
    private TextView control_tV_Fecha_Fin_Servicio = null;
    private TextView control_tV_Anadir_Pago = null;
    private RecyclerView control_rV_Pagos = null;
    private Adaptador_ListadoPagos adaptador_listado_pagos = null;
    private ConstraintLayout control_cL_Info = null;
    private TextView control_tV_Info_Hasta = null;
    private TextView control_tV_Info_Lugar_de_Pago = null;
    private ConstraintLayout control_cL_Barra_de_Progreso = null;
    private TextView control_tV_Continuar_Info = null;
    private TextView control_tV_Continuar = null;

    private static final int _CODIGO_SOLICITUD_PERMISO_CAMARA = 100;
    private static final int _SOLICITUD_RECOGER_FOTOGRAFIA = 1;
    /**
     * Absolute path of the photo file handed to the camera. It is set by Crear_Fichero_Imagen,
     * saved in onSaveInstanceState, read in onActivityResult and reset to empty when the capture
     * fails or is cancelled.
     */
    private String camino_fotografia_actual = "";

    /**
     * Request object shared with the server thread; its entregada_a_servidor flag decides in the
     * wait timer's onFinish whether the info panel is shown.
     */
    private Tipos.clase_datos_hilos_conexion_servidor_actualizaciones datos_actualizaciones_alerta__solicitar_forma_de_pago_y_tarifas;
    /**
     * Wait timer for the server thread. It is null when idle, because onFinish clears it, so the
     * finishing timer can tell whether there is still a wait to end.
     */
    private CountDownTimer CDT_Espera_Respuesta_Servidor = null;
    private CountDownTimer CDT_Finalizar_Espera_Respuesta_Servidor = null;
    private ClaseHiloConexionServidorActualizaciones hilo_conexion_servidor_actualizaciones__solicitar_forma_de_pago_y_tarifas = null;

    private final ArrayList<clase_listado_pagos> datos_mostrados = new ArrayList<>();
    /**
     * Every row that Cargar_Pagos accepted. Its size in onCreate decides whether the info panel
     * opens by itself.
     */
    private final ArrayList<clase_listado_pagos> todos_los_datos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The photo's path outlives a screen the system closed while the camera was open.
        if (savedInstanceState != null) camino_fotografia_actual = savedInstanceState.getString("camino_fotografia_actual", "");

        setContentView(R.layout.layout_forma_de_pago);

        control_tV_Numero_de_Cliente = (TextView) findViewById(R.id.forma_de_pago_tV_Numero_de_Cliente);
        control_iV_Info = (ImageView) findViewById(R.id.forma_de_pago_iV_Info);
        control_tV_Fecha_Fin_Servicio = (TextView) findViewById(R.id.forma_de_pago_tV_Fecha_Fin_Servicio);
        control_tV_Anadir_Pago = (TextView) findViewById(R.id.forma_de_pago_tV_Anadir_Pago);
        control_rV_Pagos = (RecyclerView) findViewById(R.id.forma_de_pago_rV_Pagos);
        control_cL_Info = (ConstraintLayout) findViewById(R.id.forma_de_pago_cL_Info);
        control_tV_Info_Hasta = (TextView) findViewById(R.id.forma_de_pago_tV_Info01);
        control_tV_Info_Lugar_de_Pago = (TextView) findViewById(R.id.forma_de_pago_tV_Info02);
        control_cL_Barra_de_Progreso = (ConstraintLayout) findViewById(R.id.forma_de_pago_cL_Barra_de_Progreso);
        control_tV_Continuar_Info = (TextView) findViewById(R.id.forma_de_pago_tV_Continuar_Info);
        control_tV_Continuar = (TextView) findViewById(R.id.forma_de_pago_tV_Continuar);

        control_iV_Info.setOnClickListener(this::forma_de_pago_iV_Info_onClick);
        control_tV_Fecha_Fin_Servicio.setOnClickListener(this::forma_de_pago_tV_Fecha_Fin_Servicio_onClick);
        control_tV_Anadir_Pago.setOnClickListener(this::forma_de_pago_tV_Anadir_Pago_onClick);
        control_tV_Continuar_Info.setOnClickListener(this::forma_de_pago_tV_Continuar_Info_onClick);
        control_tV_Continuar.setOnClickListener(this::forma_de_pago_tV_Continuar_onClick);

        // The click listeners set above make every view clickable, so
        // Actualizar_Fecha_Fin_Servicio must run after them for its setClickable(false) to last.
        control_tV_Numero_de_Cliente.setText(String.valueOf(VG.vg_datos_cliente.id_cliente));
        adaptador_listado_pagos = new Adaptador_ListadoPagos(datos_mostrados);
        adaptador_listado_pagos.setOnClickListener(v -> {
        });
        control_rV_Pagos.setAdapter(adaptador_listado_pagos);
        control_rV_Pagos.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        //Hay que asegurarse de que el servicio está instanciado.
        Intent intent_ServicioAlertas247 = new Intent(this, ServicioAlertas247.class);
        intent_ServicioAlertas247.putExtra("id", 511);
        // From Android 8.0 a service started while the app may be in the background has to go
        // through startForegroundService; older versions use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent_ServicioAlertas247);
        } else {
            startService(intent_ServicioAlertas247);
        }

        Actualizar_Fecha_Fin_Servicio();
        Cargar_Pagos();

        // A zero end date leaves the text empty instead of formatting a date from it.
        if (VG.vg_datos_enviar_alerta.fecha_fin_servicio_UTC == 0) {
            control_tV_Info_Hasta.setText("");
        }
        else {
            control_tV_Info_Hasta.setText(String.format(getResources().getString(R.string.texto_forma_de_pago_info01),VG.vg_datos_enviar_alerta.getFechaFinServicioMoviles()));
        }

        // With no payments yet, the info panel is opened by simulating a click on the info icon,
        // which goes through the same request and timer path as a user tap.
        if (todos_los_datos.size() > 0) {
            control_cL_Info.setVisibility(View.INVISIBLE);
        }
        else {
            control_iV_Info.callOnClick();
        }
    }

    /**
     * Only clickable while the service has expired. It reopens this same activity as a new task
     * and finishes the current one, so the screen is rebuilt from scratch with fresh values.
     */
    public void forma_de_pago_tV_Fecha_Fin_Servicio_onClick(View v) {
        Intent intent_FormaDePagoActivity = new Intent(this, FormaDePagoActivity.class);
        intent_FormaDePagoActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent_FormaDePagoActivity);
        finish();
    }

    /**
     * Ignores taps while a previous request thread is still alive, so only one request runs at a
     * time.
     */
    public void forma_de_pago_iV_Info_onClick(View v) {
        if (hilo_conexion_servidor_actualizaciones__solicitar_forma_de_pago_y_tarifas != null) {
            if (hilo_conexion_servidor_actualizaciones__solicitar_forma_de_pago_y_tarifas.isAlive()) {
                return;
            }
        }

        boolean pedir_a_servidor_formas_de_pago_y_tarifas;
        // A new request is made only when more than 900000 ms, that is 15 minutes, have passed
        // since the last one. For example, a last request at 1000000 ms allows a new one only once
        // the clock passes 1900000 ms.
        pedir_a_servidor_formas_de_pago_y_tarifas = ((VG.vg_fecha_ultima_consulta_a_servidor_de_forma_de_pago_y_tarifas + 900000L) < Comun.Fecha_Hora(true));

        datos_actualizaciones_alerta__solicitar_forma_de_pago_y_tarifas = new Tipos.clase_datos_hilos_conexion_servidor_actualizaciones();
        if (pedir_a_servidor_formas_de_pago_y_tarifas) { //Toca pedirlo, hay que hacer la solicitud al servidor.
            control_cL_Barra_de_Progreso.setVisibility(View.VISIBLE);
            // FLAG_NOT_TOUCHABLE blocks every touch on the window while the progress bar is shown;
            // the wait timer's onFinish clears it again.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            datos_actualizaciones_alerta__solicitar_forma_de_pago_y_tarifas.tipo_de_solicitud = 16;
            datos_actualizaciones_alerta__solicitar_forma_de_pago_y_tarifas.numero_de_moviles = 0;

            hilo_conexion_servidor_actualizaciones__solicitar_forma_de_pago_y_tarifas = new ClaseHiloConexionServidorActualizaciones(this,datos_actualizaciones_alerta__solicitar_forma_de_pago_y_tarifas);
            hilo_conexion_servidor_actualizaciones__solicitar_forma_de_pago_y_tarifas.start();
        }
        else { //Todavía tenemos tiempo, no hay que hacer la solicitud al servidor.
            // With recent values already held, marking the request as delivered makes onFinish
            // show the panel without contacting the server.
            datos_actualizaciones_alerta__solicitar_forma_de_pago_y_tarifas.entregada_a_servidor = true;
        }

        // Ticks once per second for at most 30 seconds. If the thread never ends, onFinish runs at
        // 30 seconds anyway, hides the progress bar and shows the panel only when the request was
        // delivered.
        CDT_Espera_Respuesta_Servidor = new CountDownTimer(30000,1000) { //30 segundos de espera por una respuesta.
            public void onTick(long millisUntilFinished) {
                // A null thread means no request was started, as in the cached case. A dead thread
                // means the request has ended, so the wait can be cut short.
                if ((hilo_conexion_servidor_actualizaciones__solicitar_forma_de_pago_y_tarifas == null) || !hilo_conexion_servidor_actualizaciones__solicitar_forma_de_pago_y_tarifas.isAlive()) {
                    if (CDT_Finalizar_Espera_Respuesta_Servidor == null) { //Necesitamos textos actualizados, a casi nada que cambiemos nos vamos.
                        // The finishing timer's first tick ends the current wait timer by
                        // cancelling it and calling its onFinish directly. Because that onFinish
                        // sets the field to null, later ticks over the next 10 seconds do nothing.
                        // The field is read on every tick, so a new wait timer started within
                        // those 10 seconds is ended by the same finishing timer.
                        CDT_Finalizar_Espera_Respuesta_Servidor = new CountDownTimer(10000,100) {
                            public void onTick(long millisUntilFinished) {
                                if (CDT_Espera_Respuesta_Servidor != null) {
                                    CDT_Espera_Respuesta_Servidor.cancel();
                                    CDT_Espera_Respuesta_Servidor.onFinish();
                                }
                            }
                            public void onFinish() {
                                CDT_Finalizar_Espera_Respuesta_Servidor = null;
                            }
                        };
                        CDT_Finalizar_Espera_Respuesta_Servidor.start();
                    }
                }
            }

            public void onFinish() {
                control_cL_Barra_de_Progreso.setVisibility(View.INVISIBLE);
                // Also runs when the flag was never set, in the cached case, where clearing it
                // changes nothing.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                if (datos_actualizaciones_alerta__solicitar_forma_de_pago_y_tarifas.entregada_a_servidor) {
                    control_tV_Info_Lugar_de_Pago.setText(String.format("%s\n%s",VG.vg_datos_enviar_alerta.forma_de_pago,VG.vg_datos_enviar_alerta.tarifas));
                    control_cL_Info.setVisibility(View.VISIBLE);
                }

                CDT_Espera_Respuesta_Servidor = null;
            }
        };

        CDT_Espera_Respuesta_Servidor.start();
    }

    public void forma_de_pago_tV_Anadir_Pago_onClick(View v) {
        // Without camera permission it only asks for it. onRequestPermissionsResult then repeats
        // this click once the permission is granted.
        if (Comun.Tenemos_Permiso(this,Manifest.permission.CAMERA) == false) {
            Comun.Pedir_Permiso(this,Manifest.permission.CAMERA,_CODIGO_SOLICITUD_PERMISO_CAMARA);
        }
        else {
            Intent intent_TakePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Ensure that there's a camera activity to handle the intent
            if (intent_TakePicture.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File fichero_de_imagen = null;
                try {
                    fichero_de_imagen = Crear_Fichero_Imagen();
                } catch (IOException ex) {
                }

                // Continue only if the File was successfully created
                if (fichero_de_imagen != null) {
                    // The camera app writes into the app's private file through a FileProvider
                    // content URI. The same authority is used to load the thumbnails in the
                    // adapter.
                    Uri photoURI = FileProvider.getUriForFile(this, "com.evdenor.alerta247.fileprovider", fichero_de_imagen);
                    intent_TakePicture.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(intent_TakePicture, _SOLICITUD_RECOGER_FOTOGRAFIA);
                }
            }
        }
    }

    //Los permisos han sido aceptados o rechazados.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);

        switch (requestCode) {
            case _CODIGO_SOLICITUD_PERMISO_CAMARA: { //Para la captura de fotografías.
                // An empty result array, which can come from an interrupted request, or a denial
                // leaves the screen unchanged.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) { //Se ha dado.
                    control_tV_Anadir_Pago.callOnClick();
                }
            }
        }
    }

    public void forma_de_pago_tV_Eliminar_Pago_onClick(View v) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a recreation while the camera is open would lose the path that
        // onActivityResult needs to read the photo.
        outState.putString("camino_fotografia_actual", camino_fotografia_actual);
    }

    @Override
    public void onBackPressed() {
        Intent intent_MainActivity = new Intent(FormaDePagoActivity.this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and removes the activities
        // above it instead of stacking a new one.
        intent_MainActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent_MainActivity);
        finish();
    }

    /**
     * An active service gets a grey, non-clickable label with its end date. An expired one gets an
     * orange, clickable label that reloads this screen.
     */
    void Actualizar_Fecha_Fin_Servicio() {
        if (control_tV_Fecha_Fin_Servicio != null) {
            if (VG.vg_datos_enviar_alerta.isPagoActivo()) { //Si el servicio está activo...
                control_tV_Fecha_Fin_Servicio.setText(String.format("servicio %s", VG.vg_datos_enviar_alerta.getFechaFinServicioMoviles()));
                control_tV_Fecha_Fin_Servicio.setTextColor(ContextCompat.getColor(this, R.color.color_texto));
                control_tV_Fecha_Fin_Servicio.setBackground(ContextCompat.getDrawable(this, R.drawable.rectangulo_redondeado_relleno_gris_claro));
                control_tV_Fecha_Fin_Servicio.setClickable(false);
            }
            else {
                control_tV_Fecha_Fin_Servicio.setText(R.string.servicio_expirado);
                control_tV_Fecha_Fin_Servicio.setTextColor(ContextCompat.getColor(this, R.color.blanco));
                control_tV_Fecha_Fin_Servicio.setBackground(ContextCompat.getDrawable(this, R.drawable.rectangulo_redondeado_boton_naranja));
                control_tV_Fecha_Fin_Servicio.setClickable(true);
            }
        }
    }

    public void forma_de_pago_tV_Continuar_onClick(View v) {
        onBackPressed();
    }

    public void forma_de_pago_tV_Continuar_Info_onClick(View v) {
        // GONE takes the panel out of the layout, unlike the INVISIBLE used in onCreate.
        control_cL_Info.setVisibility(View.GONE);
    }

    //Este adaptador trabaja exclusivamente con la tabla T_Pagos.
    class Adaptador_ListadoPagos extends RecyclerView.Adapter<Adaptador_ListadoPagos.ViewHolder_ListadoPagos> implements View.OnClickListener {
        private final ArrayList<clase_listado_pagos> datos_local;

        private View.OnClickListener listener; //listener del objeto que asocia con RecyclerView.

        /**
         * Copies the given rows into the adapter's own list and redraws everything. An empty list
         * clears the display, and a null list is ignored. The argument must not be the adapter's
         * own list, because clear would empty it before addAll copies anything.
         */
        void swap_datos(ArrayList<clase_listado_pagos> datos_temporal) {
            if ((datos_temporal != null) && (datos_local != null)) { //Se permite que sea vacío.
                datos_local.clear();
                datos_local.addAll(datos_temporal);
                notifyDataSetChanged();
            }
        }

        Adaptador_ListadoPagos(ArrayList<clase_listado_pagos> datos) {
            this.datos_local = datos;
        }

        @Override
        public ViewHolder_ListadoPagos onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // The adapter itself listens to every row and passes clicks to the listener set
            // through setOnClickListener. With no listener set, a row click does nothing.
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_forma_de_pago_item,viewGroup,false);
            itemView.setOnClickListener(this);
            return new ViewHolder_ListadoPagos(itemView);
        }

        void setOnClickListener(View.OnClickListener listener) { //Se tiene que añadir desde el RecyclerView asociado.
            this.listener = listener;
        }

        @Override
        public void onClick(View v) { //Método al que que llama a un click sobre el control del listado (sobre ViewHolder_ListadoPagos).
            if (listener != null) {listener.onClick(v);}
        }

        @Override
        public void onBindViewHolder(ViewHolder_ListadoPagos viewHolder, final int posicion) {
            clase_listado_pagos item = datos_local.get(posicion);
            viewHolder.bindDatosListadoPagos(item);
        }

        @Override
        public int getItemCount() {
            // The list is fixed at construction, so the null branch only covers a null list passed
            // to the constructor.
            return (datos_local == null) ? 0 : datos_local.size();
        }

        class ViewHolder_ListadoPagos extends RecyclerView.ViewHolder {
            private final TextView control_tV_Fecha_UTC;
            private final TextView control_tV_Estado;
            private final TextView control_tV_Importe;
            private final TextView control_tV_Tiempo_Ampliado;
            private final ImageView control_iV_Foto;

            ViewHolder_ListadoPagos(View itemView) {
                super(itemView);
                control_tV_Fecha_UTC = (TextView)itemView.findViewById(R.id.item_listado_pagos_tV_Fecha_U);
                control_tV_Estado = (TextView)itemView.findViewById(R.id.item_listado_Pagos_tV_Estado);
                control_tV_Importe = (TextView)itemView.findViewById(R.id.item_listado_Pagos_tV_Importe);
                control_tV_Tiempo_Ampliado = (TextView)itemView.findViewById(R.id.item_listado_Pagos_tV_Tiempo_Ampliado);
                control_iV_Foto = (ImageView)itemView.findViewById(R.id.item_listado_pagos_iV_Foto);
            }

            void bindDatosListadoPagos(clase_listado_pagos item) {
                // The stored time was already shifted to local time when the payment was created.
                // Formatting it in UTC prints that wall-clock value without adding the device
                // offset a second time.
                DateFormat formato = DateFormat.getDateTimeInstance(DateFormat.LONG,DateFormat.MEDIUM, Locale.getDefault());
                formato.setTimeZone(TimeZone.getTimeZone("UTC"));
                control_tV_Fecha_UTC.setText(formato.format(item.pago.fecha_hora_pago_cliente_LOCAL));

                // Each known state code picks its own string resource, and -2 is the state new
                // photos are inserted with. Any other code is printed with its number so it still
                // shows up.
                switch (item.pago.estado) {
                    case -2:
                        control_tV_Estado.setText(getResources().getString(R.string.texto_estado_pago_pendiente_de_enviar));
                        break;

                    case -1:
                        control_tV_Estado.setText(getResources().getString(R.string.texto_estado_pago_enviando));
                        break;

                    case 1:
                        control_tV_Estado.setText(getResources().getString(R.string.texto_estado_pago_enviado));
                        break;

                    case 2:
                        control_tV_Estado.setText(getResources().getString(R.string.texto_estado_pago_aplicado));
                        break;

                    case -3:
                        control_tV_Estado.setText(getResources().getString(R.string.texto_estado_pago_reenviar_fotografia));
                        break;

                    default:
                        control_tV_Estado.setText(MessageFormat.format("\u00bf\u00bf\u00bf{0}???",item.pago.estado));
                        break;
                }

                // Amount and extended time are shown only for states 1 and 2. segundos_ampliados
                // is in seconds and converted to milliseconds, so 3600 becomes 3600000.
                if ((item.pago.estado == 1) || (item.pago.estado == 2)) {
                    control_tV_Importe.setVisibility(View.VISIBLE);
                    control_tV_Tiempo_Ampliado.setVisibility(View.VISIBLE);
                    control_tV_Importe.setText(String.format(getResources().getString(R.string.texto_importe_del_pago),item.pago.importe));
                    control_tV_Tiempo_Ampliado.setText(String.format(getResources().getString(R.string.texto_tiempo_ampliado),Comun.Convertir_Milisegundos_a_Texto(item.pago.segundos_ampliados * 1000L)));
                }
                else {
                    control_tV_Importe.setVisibility(View.GONE);
                    control_tV_Tiempo_Ampliado.setVisibility(View.GONE);
                }

                // Rows are reused, so an empty path must clear the image or a previous row's photo
                // would stay visible.
                if (item.pago.foto.isEmpty()) {
                    control_iV_Foto.setImageBitmap(null);
                } else {
                    // Shows the thumbnail, not the full photo, whose path is found by inserting T_
                    // before the JPEG_ file name prefix.
                    Uri contentUri = FileProvider.getUriForFile(FormaDePagoActivity.this, "com.evdenor.alerta247.fileprovider", new File(item.pago.foto.replace("/JPEG_","/T_JPEG_")));
                    control_iV_Foto.setImageURI(contentUri);
                }
            }
        }
    }

    /**
     * A list row wrapping its own copy of a payment, so later changes to the object it was built
     * from do not alter what the list shows.
     */
    private static class clase_listado_pagos {
        private final Tipos.clase_pagos pago; //Se guarda una copia de la clase original, no el puntero.

        clase_listado_pagos(Tipos.clase_pagos pago_c) {
            pago = new Tipos.clase_pagos(pago_c);
        }
    }

    void Cargar_Pagos() {
        if (control_rV_Pagos == null) {
            return;
        }

        todos_los_datos.clear();

        Consultas_BD helper_base_de_datos = new Consultas_BD(this,null);
        SQLiteDatabase base_de_datos;
        base_de_datos = helper_base_de_datos.getReadableDatabase();
        if (base_de_datos != null) {
            // Only rows with a positive UTC payment time are read, newest id first. The column
            // order must match the order of the clase_pagos constructor arguments below.
            Cursor cursor = base_de_datos.rawQuery("SELECT id_pago,fecha_hora_pago_c_U,fecha_hora_pago_c_L,foto,importe,segundos_ampliados,estado,crc FROM Pagos WHERE fecha_hora_pago_c_U>0 ORDER BY id_pago DESC",null);
            for (boolean continuar = cursor.moveToFirst() ; continuar ; continuar = cursor.moveToNext()) {
                Tipos.clase_pagos pago = new Tipos.clase_pagos(cursor.getInt(0),cursor.getLong(1),cursor.getLong(2),cursor.getString(3),cursor.getLong(4),cursor.getLong(5),cursor.getInt(6),cursor.getInt(7));
                // Rows whose stored crc does not match the recomputed one are left out without any
                // message.
                if (pago.crc == pago.getCRC()) { //Comprobamos que la información de la base de datos es correcta.
                    todos_los_datos.add(new clase_listado_pagos(pago));//Se guarda una copia de la clase original, no el puntero.
                }
            }

            cursor.close();

            base_de_datos.close();
        }
        helper_base_de_datos.close();

        adaptador_listado_pagos.swap_datos(todos_los_datos);
    }

    private File Crear_Fichero_Imagen() throws IOException {
        // Create an image file name
        File directorio_de_almacenamiento = new File(getFilesDir(),"Pagos");
        // Creates the Pagos directory inside internal app storage on first use; an existing
        // directory is left as it is.
        directorio_de_almacenamiento.mkdirs();

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The JPEG_ prefix placed right after the directory separator is what the thumbnail path
        // replacement of /JPEG_ with /T_JPEG_ depends on.
        String nombre_del_fichero = "JPEG_" + timeStamp;

        File imagen = new File(directorio_de_almacenamiento, nombre_del_fichero + "jpg");

        // The path is saved before the camera starts because the capture result carries no path
        // back.
        camino_fotografia_actual = imagen.getAbsolutePath();

        return imagen;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == _SOLICITUD_RECOGER_FOTOGRAFIA) { //Foto.
            if (resultCode == RESULT_OK) {
                //Obtención de la imagen.
                Bitmap bitmap_origen = BitmapFactory.decodeFile(camino_fotografia_actual);

                //Preparación de la imagen para enviar. Lo que se envíe tendría que tener la mejor calidad posible, una calidad nunca inferior al 90%.
                int ancho;
                int alto;
                int nuevo_ancho;
                int nuevo_alto;
                Bitmap bitmap_para_servidor;
                ancho = bitmap_origen.getWidth();
                alto = bitmap_origen.getHeight();
                // Scales the longer side to 2000 px and keeps the aspect ratio; smaller photos are
                // enlarged too. A 4000x3000 photo becomes 2000x1500, while a square 3000x3000 one
                // takes the else branch and becomes 2000x2000.
                if (ancho > alto) {
                    nuevo_ancho = 2000;
                    nuevo_alto = (int)(alto * ((double)nuevo_ancho / ancho));
                }
                else {
                    nuevo_alto = 2000;
                    nuevo_ancho = (int)(ancho * ((double)nuevo_alto / alto));
                }
                // The resized image overwrites the camera's file at the same path, as JPEG at
                // quality 90.
                bitmap_para_servidor = Bitmap.createScaledBitmap(bitmap_origen,nuevo_ancho,nuevo_alto,true);
                try {
                    File fichero_para_servidor = new File(camino_fotografia_actual);
                    try (FileOutputStream fos = new FileOutputStream(fichero_para_servidor)) {
                        bitmap_para_servidor.compress(Bitmap.CompressFormat.JPEG,90,fos);
                        fos.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                bitmap_para_servidor.recycle();

                //Una miniatura, 10%.
                Bitmap bitmap_thumbnail = Bitmap.createScaledBitmap(bitmap_origen,nuevo_ancho / 10,nuevo_alto / 10,true);
                try {
                    File fichero_miniatura = new File(camino_fotografia_actual.replace("/JPEG_","/T_JPEG_"));
                    try (FileOutputStream fos = new FileOutputStream(fichero_miniatura)) {
                        bitmap_thumbnail.compress(Bitmap.CompressFormat.JPEG,90,fos);
                        fos.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                bitmap_thumbnail.recycle();
                bitmap_origen.recycle();
                //-----------------------------------------------------------------------------------------

                Consultas_BD.Abrir_Base_de_Datos(this);

                long ahora_UTC_en_milisegundos = Comun.Fecha_Hora(true);
                // A new payment row holds the photo path, the current UTC time and its local
                // equivalent, zero amount, zero extended seconds, state -2 and crc 0.
                Tipos.clase_pagos pago = new Tipos.clase_pagos(Consultas_BD.Consulta_Nuevo_Id_Pago(null), ahora_UTC_en_milisegundos, Comun.Convertir_Fecha_Hora_UTC_a_Local(ahora_UTC_en_milisegundos), camino_fotografia_actual, 0, 0, -2, 0);

                Consultas_BD.Insertar_T_Pagos(null,pago);

                Consultas_BD.Cerrar_Base_de_Datos();

                //Hay que asegurarse de que el servicio está instanciado.
                Intent intent_ServicioAlertas247 = new Intent(this, ServicioAlertas247.class);
                intent_ServicioAlertas247.putExtra("id", 511);
                // The service start is repeated after the insert, using the same version check as
                // onCreate.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent_ServicioAlertas247);
                } else {
                    startService(intent_ServicioAlertas247);
                }

                // Reloads the list so the new row appears at the top, since rows are ordered by id
                // descending.
                Cargar_Pagos();
            }
            else { //Error (incluido cancelar).
                // A cancelled or failed capture clears the path so no later step uses it.
                camino_fotografia_actual = "";
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
