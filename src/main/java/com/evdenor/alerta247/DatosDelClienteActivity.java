/*
 * Shows and edits the client's account data, the list of phones to notify, the in-app and
 * Bluetooth alert-button options and the test-alert button, writing each change into VG fields
 * and, for most of them, through Consultas_BD. Field taps open EntradaDeDatosActivity or
 * ListadoContactosActivity with a request code, and onActivityResult switches on that code to
 * apply the returned "t"/"st" extras, set hay_cambios_en_los_datos and refresh the Aceptar button.
 * Slow work (sector download, unregistering, BLE scan, test alert) shows
 * control_cL_Barra_de_Progreso and blocks touch with FLAG_NOT_TOUCHABLE. A timer, a watcher
 * thread, a delayed Handler post, onNewIntent or onResume later clears both. ServicioAlertas247 is
 * driven by intents carrying an "id" extra, and messages come back through onNewIntent with origen
 * _ORIGEN_DATOS__SERVICIO.
 */
package com.evdenor.alerta247;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DatosDelClienteActivity                                     extends AppCompatActivity
{
    /**
     * Index into VG.vg_datos_cliente.moviles_a_llamar of the entry the test alert goes to, or -1
     * when none qualifies. Only Actualizar_Boton_Enviar_Alerta_de_Pruebas sets it, and the test
     * button is enabled only after that method found an entry, so the click handler can use it
     * directly as an array index.
     */
    private short         posicion_movil_a_enviar_alerta_de_prueba                                              =-1;

    /**
     * Set by onActivityResult when a field value changed and a configuration row was written.
     * datos_del_cliente_b_Aceptar_onClick clears it and sends the service its update request only
     * when it is true. It starts false on every new instance, so a change made before the screen
     * was recreated is not sent by Aceptar afterwards.
     */
    private boolean       hay_cambios_en_los_datos;

    //  Controles:
    private TextView      control_tV_Documento_Identificacion;
    private TextView      control_tV_Nombre;
    private TextView      control_tV_Direccion__Vehiculo_Matricula;
    private TextView      control_tV_Ciudad;
    private TextView      control_tV_Departamento;
    private TextView      control_tV_Sector;
    private TextView      control_tV_Email;
    private TextView      control_tV_Modificar_Numeros_a_los_que_Llamar;
    private RecyclerView  control_rV_Numeros_a_los_que_Avisar;
    private TextView      control_tV_Enviar_Alerta_de_Prueba;
    private TextView      control_b_Desregistrar;
    private TextView      control_b_Aceptar;
    /**
     * Waiting overlay. Every place that makes it VISIBLE also sets FLAG_NOT_TOUCHABLE on the
     * window, and every place that hides it clears that flag. The two must keep changing together
     * or the screen stays untouchable behind a hidden overlay.
     */
    private ConstraintLayout control_cL_Barra_de_Progreso;
    private TextView      control_tV_Barra_de_Progreso;;

    /**
     * Sector wait timer: 30 s with 1 s ticks. It is non-null only while a wait is running, because
     * its own onFinish sets it back to null and the finishing timer calls that onFinish to end the
     * wait early.
     */
    private CountDownTimer CDT_Espera_Respuesta_Servidor;
    /**
     * Timer that ends CDT_Espera_Respuesta_Servidor early once the sector request thread is no
     * longer alive. While it is non-null no second one is created, and it sets itself back to null
     * when its 10 s run ends.
     */
    private CountDownTimer CDT_Finalizar_Espera_Respuesta_Servidor;

    /**
     * Rows shown by the RecyclerView. The adapter receives this same ArrayList object, so
     * Actualizar_Lista_de_Numeros refills it in place and then calls notifyDataSetChanged.
     * Assigning a new list to this field would leave the adapter showing the old one.
     */
    private ArrayList<Tipos.clase_moviles_a_llamar>
                          datos_mostrados;
    private AdaptadorListadoNumerosALosQueAvisar
                          adaptador_listado;
    /**
     * Thread for the unregister request. ClaseHiloFinDesRegistroNumero polls it and sets it back
     * to null once it has ended, and that null is the watcher's signal to act on the result.
     */
    private ClaseHiloConexionServidorRegistro
                          hilo_conexion_servidor_registro__desregistrar_numero                                  =null;
    private ClaseHiloFinDesRegistroNumero
                          hilo_fin_desregistrar_numero                                                          =null;
    /**
     * Request and result objects handed to the unregister thread. After the thread ends, the
     * watcher reads registrado from the result object, so a new pair is created for each confirmed
     * request.
     */
    private Tipos.clase_datos_de_entrada_registro_movil
                          datos_de_entrada_clase_hilo_desregistro_movil                                         =null;
    private Tipos.clase_datos_de_salida_registro_movil
                          datos_de_salida_clase_hilo_desregistro_movil                                          =null;
    /**
     * Request object shared with the sector thread. In the wait timer's onFinish its
     * entregada_a_servidor flag decides whether the sector list is opened. A new one is created on
     * each sector tap that a running thread does not block.
     */
    private Tipos.clase_datos_hilos_conexion_servidor_actualizaciones
                          datos_actualizaciones_alerta__solicitar_sectores;
    /**
     * Sector request thread. A tap on the sector field is ignored while it is alive, so at most
     * one sector request runs at a time.
     */
    private ClaseHiloConexionServidorActualizaciones
                          hilo_conexion_servidor_actualizaciones__solicitar_sectores                            =null;

    //  Soft boton:
    private AppCompatCheckBox
                          control_cB_Generar_Alerta_con_Boton_en_app;

    //  BLUETOOTH:
    private ConstraintLayout
                          control_cL_BlueTooth;
    private AppCompatCheckBox
                          control_cB_Generar_Alerta_con_Boton_Bluetooth;

    private ConstraintLayout
                          control_cL_Configuracion_BlueTooth;
    private TextView      control_b_Buscar_Boton_Bluetooth;
    private TextView      control_tV_Boton_Bluetooth;
    private Spinner       control_s_Numero_de_Pulsaciones;
    private AppCompatCheckBox
                          control_cB_Vibrar;
    private AppCompatCheckBox
                          control_cB_Sonido;

    /**
     * Bluetooth objects obtained in datos_del_cliente_tV_Boton_Bluetooth_onClick.
     * escaner_dispositivos_BLE uses escaner_de_BLE, so a scan may only start after that click
     * handler has set it.
     */
    private BluetoothAdapter adaptador_bluetooth                                                                =null;
    private BluetoothLeScanner escaner_de_BLE;
    /**
     * Set to true just before PermisosAppActivity is opened for Bluetooth permission, and reset to
     * false in onResume.
     */
    private boolean pidiendo_permisos_bluetooth                                                                 =false;
    /**
     * Length of one BLE scan. After 10000 ms (10 s) the delayed post in escaner_dispositivos_BLE
     * stops the scan and opens the device list.
     */
    private static final int _MILISEGUNDOS_DE_ESCANEO_DE_DISPOSITIVOS_BLUETOOTH                                 =10000;
    /**
     * True from startScan until the delayed post or escaner_dispositivos_BLE(false) stops the
     * scan. A new scan request made while it is true stops the running scan first.
     */
    private boolean escaneando;
    /**
     * Handler for the delayed scan stop; the Bluetooth button creates a new one on each tap. It is
     * built with the no-argument constructor on the UI thread, so its posts run on the same thread
     * that adds devices through runOnUiThread.
     */
    private Handler handler_del_bluetooth                                                                       =null;
    /**
     * Devices found in the current scan. Duplicates are filtered with BluetoothDevice.equals,
     * which compares addresses. A new list is created before each scan, and
     * Seleccionar_Boton_Bluetooth sizes the selection list from it.
     */
    private ArrayList<BluetoothDevice>                                  lista_dispositivos;

    /**
     * Choices for the number of presses. The spinner listener stores the chosen text under
     * "PULSACIONES" and parses it as a byte.
     */
    String[] elementos_de_la_lista_numero_de_pulsaciones = {"2", "3", "4"};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.layout_datos_de_cliente);

        //  Capturar controles:
        control_tV_Documento_Identificacion                                                                 =findViewById(R.id.datos_del_cliente_tV_Documento_Identificacion);
        control_tV_Nombre                                                                                   =findViewById(R.id.datos_del_cliente_tV_Nombre);
        control_tV_Direccion__Vehiculo_Matricula                                                            =findViewById(R.id.datos_del_cliente_tV_Direccion__Vehiculo_Matricula);
        control_tV_Ciudad                                                                                   =findViewById(R.id.datos_del_cliente_tV_Ciudad);
        control_tV_Departamento                                                                             =findViewById(R.id.datos_del_cliente_tV_Departamento);
        control_tV_Sector                                                                                   =findViewById(R.id.datos_del_cliente_tV_Sector);
        control_tV_Email                                                                                    =findViewById(R.id.datos_del_cliente_tV_Email);
        control_tV_Modificar_Numeros_a_los_que_Llamar                                                       =findViewById(R.id.datos_del_cliente_tV_Modificar_Numeros_a_los_que_Llamar);

        control_rV_Numeros_a_los_que_Avisar                                                                 =findViewById(R.id.datos_del_cliente_rV_Numeros_a_los_que_Avisar);

        control_tV_Enviar_Alerta_de_Prueba                                                                  =findViewById(R.id.datos_del_cliente_b_Enviar_Alerta_de_Prueba);

        //  SOFT BOTON:
        control_cB_Generar_Alerta_con_Boton_en_app                                                          =findViewById(R.id.datos_del_cliente_cB_Generar_Alerta_con_Boton_en_app);

        //  BLUETOOTH:
        control_cL_BlueTooth                                                                                =findViewById(R.id.datos_del_cliente_cL_BlueTooth);

        control_cB_Generar_Alerta_con_Boton_Bluetooth                                                       =findViewById(R.id.datos_del_cliente_cB_Generar_Alerta_con_Boton_Bluetooth);

        control_cL_Configuracion_BlueTooth                                                                  =findViewById(R.id.datos_del_cliente_cL_Configuracion_BlueTooth);

        control_b_Buscar_Boton_Bluetooth                                                                    =findViewById(R.id.datos_del_cliente_b_Buscar_Boton_Bluetooth);
        control_tV_Boton_Bluetooth                                                                          =findViewById(R.id.datos_del_cliente_tV_Boton_Bluetooth);
        control_s_Numero_de_Pulsaciones                                                                     =findViewById(R.id.datos_del_cliente_s_Numero_de_Pulsaciones);
        control_cB_Vibrar                                                                                   =findViewById(R.id.datos_del_cliente_cB_Vibrar);
        control_cB_Sonido                                                                                   =findViewById(R.id.datos_del_cliente_cB_Sonido);

        control_b_Desregistrar                                                                              =findViewById(R.id.datos_del_cliente_b_Desregistrar);
        control_b_Aceptar                                                                                   =findViewById(R.id.datos_del_cliente_b_Aceptar);

        control_cL_Barra_de_Progreso                                                                        =findViewById(R.id.datos_del_cliente_cL_Barra_de_Progreso);
        control_tV_Barra_de_Progreso                                                                        =findViewById(R.id.datos_del_cliente_tV_Barra_de_Progreso);

        //  Activar los manejadores de eventos:
        control_tV_Documento_Identificacion.setOnClickListener                  (this::datos_del_cliente_tV_Documento_Identificacion_onClick);
        control_tV_Nombre.setOnClickListener                                    (this::datos_del_cliente_tV_Nombre_onClick);
        control_tV_Direccion__Vehiculo_Matricula.setOnClickListener             (this::datos_del_cliente_tV_Direccion__Vehiculo_Matricula_onClick);
        control_tV_Ciudad.setOnClickListener                                    (this::datos_del_cliente_tV_Ciudad_onClick);
        control_tV_Departamento.setOnClickListener                              (this::datos_del_cliente_tV_Departamento_onClick);
        control_tV_Sector.setOnClickListener                                    (this::datos_del_cliente_tV_Sector_onClick);
        control_tV_Email.setOnClickListener                                     (this::datos_del_cliente_tV_Email_onClick);
        control_tV_Modificar_Numeros_a_los_que_Llamar.setOnClickListener        (this::datos_del_cliente_b_Modificar_Numeros_a_los_que_Llamar_onClick);
        control_tV_Enviar_Alerta_de_Prueba.setOnClickListener                   (this::datos_del_cliente_b_Enviar_Alerta_de_Prueba_onClick);
        // The search button and the device label start the same Bluetooth flow. Tapping either one
        // checks support, asks for permission or for Bluetooth to be turned on when needed, and
        // then scans.
        control_b_Buscar_Boton_Bluetooth.setOnClickListener                     (this::datos_del_cliente_tV_Boton_Bluetooth_onClick);
        control_tV_Boton_Bluetooth.setOnClickListener                           (this::datos_del_cliente_tV_Boton_Bluetooth_onClick);
        control_b_Desregistrar.setOnClickListener                               (this::datos_del_cliente_b_Desregistrar_onClick);
        control_b_Aceptar.setOnClickListener                                    (this::datos_del_cliente_b_Aceptar_onClick);

        //  Poner los datos a los TextView:
        control_tV_Documento_Identificacion.setText                             (VG.vg_datos_cliente.documento_identificacion);
        control_tV_Nombre.setText                                               (VG.vg_datos_cliente.nombre                  );

        // The one field holds a vehicle plate when alerts use a variable position and an address
        // otherwise. The hint tests for POSICION_VARIABLE, while the key chosen in
        // onActivityResult tests for POSICION_FIJA. So a third type such as SEGUIMIENTO shows the
        // address hint but is stored under "DESCRIPCION AV".
        if (VG.vg_datos_cliente.tipo_alerta_a_enviar==Constantes._TIPO_ALERTA_A_ENVIAR__POSICION_VARIABLE)
        {
            control_tV_Direccion__Vehiculo_Matricula.setHint(R.string.texto_vehiculo_matricula);
        }
        else
        {
            control_tV_Direccion__Vehiculo_Matricula.setHint(R.string.texto_direccion         );
        };

        control_tV_Direccion__Vehiculo_Matricula.setText                        (VG.vg_datos_cliente.direccion               );
        control_tV_Ciudad.setText                                               (VG.vg_datos_cliente.ciudad                  );

        // The city can be typed only when ciudad_con_servicio_profesional equals the localized
        // "other city" text. Otherwise the field is disabled, and a disabled view does not call
        // its click listener.
        if (VG.vg_datos_cliente.ciudad_con_servicio_profesional.equals(getString(R.string.texto_otra_ciudad)))
        {
            control_tV_Ciudad.setEnabled(true );
        }
        else
        {
            control_tV_Ciudad.setEnabled(false);
        };

        // Outside "Colombia" (exact, case-sensitive match) the department field is hidden but
        // keeps its space, because it uses INVISIBLE and not GONE. An empty department is replaced
        // by "-" in VG and through Insertar_T_Configuracion, so it is non-empty from then on.
        if (!VG.vg_datos_cliente.pais.equals("Colombia"))
        {
            control_tV_Departamento.setVisibility(View.INVISIBLE);

            if (VG.vg_datos_cliente.departamento.isEmpty())
            {
                // Each setting change opens the database, makes its single
                // Insertar_T_Configuracion call and closes it again; the same three calls appear
                // in every listener below.
                Consultas_BD.Abrir_Base_de_Datos(this);

                Tipos.clase_configuracion configuracion                                                     =new Tipos.clase_configuracion();

                configuracion.concepto                                                                      ="DEPARTAMENTO CLIENTE";
                configuracion.valor                                                                         ="-";

                Consultas_BD.Insertar_T_Configuracion(null,configuracion);

                Consultas_BD.Cerrar_Base_de_Datos();

                VG.vg_datos_cliente.departamento                                                            =configuracion.valor;
            };
        };

        control_tV_Departamento.setText                                         (VG.vg_datos_cliente.departamento            );
        control_tV_Sector.setText                                               (VG.vg_datos_cliente.sector                  );
        control_tV_Email.setText                                                (VG.vg_datos_cliente.email                   );

        // The listener is attached before setChecked below, and CompoundButton fires it only when
        // setChecked actually changes the state. So restoring the saved value writes "SOFT BOTON"
        // again only if it differs from the box's state in the layout.
        control_cB_Generar_Alerta_con_Boton_en_app.setOnCheckedChangeListener((buttonView, isChecked) ->
                                                                              {
                                                                                  Consultas_BD.Abrir_Base_de_Datos(this);

                                                                                  Tipos.clase_configuracion configuracion             =new Tipos.clase_configuracion();

                                                                                  configuracion.concepto                              ="SOFT BOTON";
                                                                                  configuracion.valor                                 =isChecked?"1":"0";

                                                                                  Consultas_BD.Insertar_T_Configuracion(null,configuracion);

                                                                                  Consultas_BD.Cerrar_Base_de_Datos();

                                                                                  // The VG value is updated right after the write, so
                                                                                  // code that reads VG.vg_datos_bluetooth sees the new
                                                                                  // setting as soon as the box changes.
                                                                                  VG.vg_datos_bluetooth.setGenerarAlertasConBotonEnApp(isChecked);
                                                                              }
                                                                             );

        control_cB_Generar_Alerta_con_Boton_en_app.setChecked                   (VG.vg_datos_bluetooth.isGenerarAlertasConBotonEnApp());

        //  Mostrar u ocultar la configuración del bluetooth?
        if (VG.vg_datos_bluetooth.getBluetoothSoportado()
            &&
            VG.vg_datos_bluetooth.getBLESoportado()
           )
        {
            control_cL_BlueTooth.setVisibility(View.VISIBLE);
        }
        else
        {
            control_cL_BlueTooth.setVisibility(View.GONE);
        };

        // Checking shows the Bluetooth settings and, without permission, opens
        // PermisosAppActivity. Unchecking hides them, clears the name and MAC in VG, and refreshes
        // the label from the cleared value.
        control_cB_Generar_Alerta_con_Boton_Bluetooth.setOnCheckedChangeListener((buttonView, isChecked) ->
                                                                                 {
                                                                                     if (isChecked)
                                                                                     {
                                                                                         control_cL_Configuracion_BlueTooth.setVisibility(View.VISIBLE);

                                                                                         // Without permission the user is sent to
                                                                                         // PermisosAppActivity while the box stays checked;
                                                                                         // onResume checks permission again when the user
                                                                                         // comes back.
                                                                                         if (!Comun.Tenemos_Permisos_de_Bluetooth(this))
                                                                                         {
                                                                                             pidiendo_permisos_bluetooth                                                            =true;

                                                                                             //  Consultamos los permisos:
                                                                                             Intent intent_PermisosAppActivity                                      =new Intent(this, PermisosAppActivity.class);

                                                                                             // The three flags are distinct bits, so adding them
                                                                                             // gives the same value as OR-ing them.
                                                                                             intent_PermisosAppActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP     +
                                                                                                                                 Intent.FLAG_ACTIVITY_NEW_TASK      +
                                                                                                                                 Intent.FLAG_ACTIVITY_SINGLE_TOP
                                                                                                                                );

                                                                                             // Every Bluetooth permission request in this class
                                                                                             // passes origen 3.
                                                                                             intent_PermisosAppActivity.putExtra("origen",3);

                                                                                             startActivity(intent_PermisosAppActivity);
                                                                                         };
                                                                                     }
                                                                                     else
                                                                                     {
                                                                                         control_cL_Configuracion_BlueTooth.setVisibility(View.GONE);

                                                                                         VG.vg_datos_bluetooth.setNombre_y_MAC                                              ("");
                                                                                         control_tV_Boton_Bluetooth.setText                                                 (VG.vg_datos_bluetooth.getNombre_y_MAC());
                                                                                     };
                                                                                 }
                                                                                );

        // The box is checked exactly when a MAC is known. With a MAC, if the box was not already
        // checked, this fires the listener above, which shows the settings and may open the
        // permission screen at once. Without a MAC the settings are hidden explicitly below,
        // because the listener does not fire when the state stays unchecked.
        control_cB_Generar_Alerta_con_Boton_Bluetooth.setChecked                (!VG.vg_datos_bluetooth.getMAC().isEmpty());

        if (VG.vg_datos_bluetooth.getMAC().isEmpty())
        {
            control_cL_Configuracion_BlueTooth.setVisibility                    (View.GONE);
        };

        control_tV_Boton_Bluetooth.setText                                      (VG.vg_datos_bluetooth.getNombre_y_MAC());

        // simple_spinner_dropdown_item is a framework layout. Since setDropDownViewResource is
        // never called, it is used for both the closed spinner and its dropdown rows.
        ArrayAdapter<String> adaptador_de_vector_spinner                        =new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, elementos_de_la_lista_numero_de_pulsaciones);

        control_s_Numero_de_Pulsaciones.setAdapter(adaptador_de_vector_spinner);

        control_s_Numero_de_Pulsaciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                                                                  {
                                                                      @Override
                                                                      public void onItemSelected(AdapterView<?> parent,
                                                                                                 View           view,
                                                                                                 int            position,
                                                                                                 long           id
                                                                                                )
                                                                      {
                                                                          // Runs for choices the user makes and for the
                                                                          // selection the spinner reports by itself, and
                                                                          // writes "PULSACIONES" each time.
                                                                          Consultas_BD.Abrir_Base_de_Datos(DatosDelClienteActivity.this);

                                                                          Tipos.clase_configuracion configuracion                                       =new Tipos.clase_configuracion();

                                                                          configuracion.concepto                                                        ="PULSACIONES";
                                                                          // The stored value is the item's text, "2", "3" or
                                                                          // "4". Byte.parseByte succeeds for each of these,
                                                                          // and the catch falls back to 2 for any other text.
                                                                          configuracion.valor                                                           =parent.getItemAtPosition(position).toString();

                                                                          Consultas_BD.Insertar_T_Configuracion(null,configuracion);

                                                                          Consultas_BD.Cerrar_Base_de_Datos();

                                                                          try
                                                                          {
                                                                              VG.vg_datos_bluetooth.setNumeroDePulsaciones                              (Byte.parseByte(configuracion.valor));
                                                                          }
                                                                          catch (java.lang.NumberFormatException excepcion)
                                                                          {
                                                                              VG.vg_datos_bluetooth.setNumeroDePulsaciones                              ((byte)2);
                                                                          }
                                                                      }

                                                                      @Override
                                                                      public void onNothingSelected(AdapterView<?> parent)
                                                                      {

                                                                      }
                                                                  }
                                                                );

        // Selects the item whose text equals the saved count. If the saved count is not 2, 3 or 4,
        // nothing is selected here and the spinner stays on its first item, "2".
        for (byte posicion=0;posicion<elementos_de_la_lista_numero_de_pulsaciones.length;posicion++)
        {
            if (elementos_de_la_lista_numero_de_pulsaciones[posicion].equals(String.valueOf(VG.vg_datos_bluetooth.getNumeroDePulsaciones())))
            {
                control_s_Numero_de_Pulsaciones.setSelection(posicion);
                break;
            };
        };

        // Vibration is written under "SAVI" and copied to VG.vg_datos_de_alerta_recibida.vibrar.
        // As with the other boxes, the listener is attached before setChecked, so restoring the
        // saved value writes only when the state really changes.
        control_cB_Vibrar.setOnCheckedChangeListener((buttonView, isChecked) ->
                                                     {
                                                         Consultas_BD.Abrir_Base_de_Datos(DatosDelClienteActivity.this);

                                                         Tipos.clase_configuracion configuracion             =new Tipos.clase_configuracion();

                                                         configuracion.concepto                              ="SAVI";
                                                         configuracion.valor                                 =isChecked?"1":"0";

                                                         Consultas_BD.Insertar_T_Configuracion(null,configuracion);

                                                         VG.vg_datos_de_alerta_recibida.vibrar               =isChecked;

                                                         Consultas_BD.Cerrar_Base_de_Datos();
                                                     }
                                                    );

        control_cB_Vibrar.setChecked(VG.vg_datos_de_alerta_recibida.vibrar);

        // Sound works like vibration, with the key "SASO" and the field reproducir_sonido.
        control_cB_Sonido.setOnCheckedChangeListener((buttonView, isChecked) ->
                                                     {
                                                         Consultas_BD.Abrir_Base_de_Datos(DatosDelClienteActivity.this);

                                                         Tipos.clase_configuracion configuracion                 =new Tipos.clase_configuracion();

                                                         configuracion.concepto                                  ="SASO";
                                                         configuracion.valor                                     =isChecked?"1":"0";

                                                         Consultas_BD.Insertar_T_Configuracion(null,configuracion);

                                                         VG.vg_datos_de_alerta_recibida.reproducir_sonido        =isChecked;

                                                         Consultas_BD.Cerrar_Base_de_Datos();
                                                     }
                                                    );

        control_cB_Sonido.setChecked(VG.vg_datos_de_alerta_recibida.reproducir_sonido);

        // Created empty here; Actualizar_Lista_de_Numeros fills it after the adapter and the
        // layout manager are attached.
        datos_mostrados                                                                                     =new ArrayList<>();

        adaptador_listado                                                       =new AdaptadorListadoNumerosALosQueAvisar (datos_mostrados);

        // The row position comes from the view that was tapped. Both the shown item and the VG
        // entry are set, so they agree whether or not they are the same object, and the entry is
        // stored, as the service reloads the list from the database.
        adaptador_listado.setOnClickListener(view ->
                                             {
                                                 int posicion                                                                               =control_rV_Numeros_a_los_que_Avisar.getChildAdapterPosition(view);

                                                 // A row still animating its last change has no position yet.
                                                 if (posicion==RecyclerView.NO_POSITION) return;

                                                 datos_mostrados.get(posicion).activado                                                     =!datos_mostrados.get(posicion).activado;

                                                 VG.vg_datos_cliente.moviles_a_llamar[posicion].activado                                    =datos_mostrados.get(posicion).activado;

                                                 Consultas_BD.Abrir_Base_de_Datos                                                           (this);
                                                 Consultas_BD.Insertar_T_Moviles_a_Llamar                                                   (null,VG.vg_datos_cliente.moviles_a_llamar[posicion]);
                                                 Consultas_BD.Cerrar_Base_de_Datos                                                          ();

                                                 // Only the tapped row is redrawn. The test button is
                                                 // then re-evaluated, because toggling activado can
                                                 // change which entry is the first activated number
                                                 // that accepts alerts.
                                                 adaptador_listado.notifyItemChanged(posicion);

                                                 Actualizar_Boton_Enviar_Alerta_de_Pruebas();
                                             }
                                            );

        control_rV_Numeros_a_los_que_Avisar.setAdapter                          (adaptador_listado);

        // A RecyclerView lays out no rows until it has a layout manager, so this call is needed
        // for anything to appear.
        control_rV_Numeros_a_los_que_Avisar.setLayoutManager                    (new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // Fills the list and sets the test button. onResume, which runs right after onCreate, does
        // the same again.
        Actualizar_Lista_de_Numeros();

        // A service request is sent on every creation of this screen. On API 26 and later
        // startForegroundService is used, which requires the service to call startForeground soon
        // after it starts; older versions use startService. The same split is repeated wherever
        // this class starts ServicioAlertas247.
        Intent intent_ServicioAlertas247                                                                    =new Intent(this,ServicioAlertas247.class);

        intent_ServicioAlertas247.putExtra                                      ("id",Constantes._TIPO_DATOS_A_SERVICIO__SOLICITAR_PERMISOS_ENVIOS_ALERTAS);

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
        {
            startForegroundService                                              (intent_ServicioAlertas247);
        }
            else
        {
            startService                                                        (intent_ServicioAlertas247);
        };

        // Sets Aceptar from getExisten_datos_cliente. onActivityResult calls this again after each
        // result that carries extras.
        Actualizar_Boton_Aceptar();
    }

    /**
     * Aceptar is orange and enabled only when VG.vg_datos_cliente reports existing client data,
     * and grey and disabled otherwise. onBackPressed acts only through an enabled Aceptar, so the
     * back key does nothing until that data exists.
     */
    void Actualizar_Boton_Aceptar()
    {
        if (VG.vg_datos_cliente.getExisten_datos_cliente())
        {
            control_b_Aceptar.setBackground    (ResourcesCompat.getDrawable(getResources(),R.drawable.rectangulo_redondeado_relleno_naranja, null));
            control_b_Aceptar.setEnabled       (true);
        }
        else
        {
            control_b_Aceptar.setBackground    (ResourcesCompat.getDrawable(getResources(),R.drawable.rectangulo_redondeado_relleno_gris   , null));
            control_b_Aceptar.setEnabled       (false);
        };
    }

    /**
     * Only intents with "origen" 1 are handled. getInt gives 0 for a missing key, so intents
     * without it are ignored. "tipo" 1 reloads the numbers, 2 removes the overlay and restores
     * touch, 3 refreshes the test button and also removes the overlay (the test alert's wait is
     * over, delivered or not).
     */
    @Override
    protected             void
    onNewIntent             (Intent intent)
    {
        super.onNewIntent   (intent);

        if (intent==null) return      ;

        Bundle extras                                                                                       =intent.getExtras();
        if (extras==null) return      ;

        if (extras.getInt("origen")!=Constantes._ORIGEN_DATOS__SERVICIO) return;

        //  1: actualizar móviles a llamar.
        //  2: Quitar barra de progreso.
        //  3: Actualizar botón de prueba.

        switch (extras.getInt("tipo"))
        {
            case Constantes._TIPO_DATOS_A_DATOSDELCLIENTEACTIVITY__ACTUALIZAR_MOVILES:Actualizar_Lista_de_Numeros       ();
                break;
            // Unlike tipo 3, tipo 2 does not re-evaluate the test button. The button stays grey
            // and disabled, as the click handler left it, until tipo 3, onResume or another list
            // refresh re-evaluates it.
            case Constantes._TIPO_DATOS_A_DATOSDELCLIENTEACTIVITY__ALERTA_DE_PRUEBA_TERMINADA:control_cL_Barra_de_Progreso.setVisibility(View.INVISIBLE);
                getWindow().clearFlags               (WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                break;
            case Constantes._TIPO_DATOS_A_DATOSDELCLIENTEACTIVITY__PERMITIR_NUEVA_ALERTA_DE_PRUEBA:Actualizar_Boton_Enviar_Alerta_de_Pruebas();
                control_cL_Barra_de_Progreso.setVisibility(View.INVISIBLE);
                getWindow().clearFlags               (WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                break;
        };
    }

    /**
     * Rebuilds datos_mostrados from the first numero_de_moviles entries of
     * VG.vg_datos_cliente.moviles_a_llamar. Each entry is wrapped in a new
     * Tipos.clase_moviles_a_llamar built from it. Then all rows are redrawn and the test button is
     * re-evaluated. That count, not the array length, decides what is shown.
     */
    private void Actualizar_Lista_de_Numeros()
    {
        datos_mostrados.clear();

        for (int posicion=0;posicion<VG.vg_datos_cliente.numero_de_moviles;posicion++)
        {
            datos_mostrados.add                                          (new Tipos.clase_moviles_a_llamar(VG.vg_datos_cliente.moviles_a_llamar[posicion]));
        };

        adaptador_listado.notifyDataSetChanged                          ();

        Actualizar_Boton_Enviar_Alerta_de_Pruebas();
    }

    /**
     * Picks the first entry whose number has at least _LONGITUD_MINIMA_DE_CELULAR characters, is
     * activated and has acepta_alertas equal to _CLIENTE_MOVIL__ACEPTA_ALERTAS. Example: entries
     * with a too-short number, a valid but deactivated number, and a valid, activated, accepting
     * number give index 2. The label becomes the test text plus that number. The button is enabled
     * only if segundos_hasta_proxima_alerta_de_prueba reads 0.
     */
    private void Actualizar_Boton_Enviar_Alerta_de_Pruebas()
    {
        boolean activar                                                                                                                                 =false;

        if (VG.vg_datos_cliente.getExisten_datos_cliente())
        {
            if (VG.vg_datos_cliente.numero_de_moviles!=0)
            {
                // Reset before the search, so an entry chosen on an earlier call is not kept once
                // it stops qualifying. With no client data or no numbers this step is skipped and
                // the old index remains, but the button is then disabled, so the index is not
                // used.
                posicion_movil_a_enviar_alerta_de_prueba                                                                                                =-1;

                for (short indice=0;indice<VG.vg_datos_cliente.numero_de_moviles;indice++)
                {
                    if   (VG.vg_datos_cliente.moviles_a_llamar[indice].numero_movil.length() >= Constantes._LONGITUD_MINIMA_DE_CELULAR
                          &&
                          VG.vg_datos_cliente.moviles_a_llamar[indice].activado
                          &&
                          VG.vg_datos_cliente.moviles_a_llamar[indice].acepta_alertas==Constantes._CLIENTE_MOVIL__ACEPTA_ALERTAS
                         )
                    {
                        posicion_movil_a_enviar_alerta_de_prueba                                                                                        =indice;
                        break;
                    };
                };

                if (posicion_movil_a_enviar_alerta_de_prueba==-1)
                {
                    control_tV_Enviar_Alerta_de_Prueba.setText                                                                                          (R.string.texto_enviar_alerta_de_prueba_no_se_puede);
                }
                    else
                {
                    // Even with a qualifying number, the button stays disabled while the
                    // test-alert countdown is above 0. The label still names the number.
                    if (VG.vg.segundos_hasta_proxima_alerta_de_prueba.get()==0) activar=true;

                    control_tV_Enviar_Alerta_de_Prueba.setText                                                                                          (getString(R.string.texto_enviar_alerta_de_prueba)+" "+VG.vg_datos_cliente.moviles_a_llamar[posicion_movil_a_enviar_alerta_de_prueba].numero_movil);
                }
            }
            else
            {
                control_tV_Enviar_Alerta_de_Prueba.setText                                                                                              (R.string.texto_enviar_alerta_de_prueba_no_se_puede);
            };
        }
            else
        {
            control_tV_Enviar_Alerta_de_Prueba.setText                                                                                                  (R.string.texto_enviar_alerta_de_prueba_no_se_puede);
        };

        // The enabled state and the background are set together at the end. Every path, including
        // the three "cannot send" ones, therefore ends with a matching grey or purple button.
        control_tV_Enviar_Alerta_de_Prueba.setEnabled                                                                                                   (activar);

        if (activar)
        {
            control_tV_Enviar_Alerta_de_Prueba.setBackground                                                                                            (ResourcesCompat.getDrawable(getResources(), R.drawable.rectangulo_redondeado_relleno_morado, null));
        }
        else
        {
            control_tV_Enviar_Alerta_de_Prueba.setBackground                                                                                            (ResourcesCompat.getDrawable(getResources(), R.drawable.rectangulo_redondeado_relleno_gris  , null));
        };
    }

    /**
     * Opens EntradaDeDatosActivity with a title ("info"), an entry type ("tipo") and the current
     * text ("valor"). The request code is all onActivityResult uses to tell which field the
     * returned "t" belongs to. The callers use 1, 2, 3, 4, 5 and 8 for the text fields and 112 for
     * the Bluetooth button; the sector path uses 6 with its own intent.
     */
    private void PedidoDatos(String info,int tipo,String valor,int codigo_respuesta)
    {
        Intent intent_EntradaDatoshActivity                                                                 =new Intent(this, EntradaDeDatosActivity.class);

        intent_EntradaDatoshActivity.putExtra                                   ("info" , info );
        intent_EntradaDatoshActivity.putExtra                                   ("tipo" , tipo );
        intent_EntradaDatoshActivity.putExtra                                   ("valor", valor);

        startActivityForResult                                                  (intent_EntradaDatoshActivity,codigo_respuesta);
    }

    /**
     * Request code 1: a changed result is saved under "DOCUMENTO FISCAL CLIENTE" and in
     * VG.vg_datos_cliente.documento_identificacion.
     */
    public void datos_del_cliente_tV_Documento_Identificacion_onClick(View v)
    {
        PedidoDatos                                                             (getString(R.string.texto_documento_identificacion),Constantes._TIPO_DE_DATO_PARA_ENTRADA_DE_DATOS__NUMERO_DE_TELEFONO ,control_tV_Documento_Identificacion.getText().toString() ,1);
    }

    /**
     * Request code 2: a changed result is saved under "NOMBRE CLIENTE".
     */
    public void datos_del_cliente_tV_Nombre_onClick(View v)
    {
        PedidoDatos                                                             (getString(R.string.texto_nombre),Constantes._TIPO_DE_DATO_PARA_ENTRADA_DE_DATOS__MAYUSCULAS                            ,control_tV_Nombre.getText().toString()                        ,2);
    }

    /**
     * Both branches use request code 3 and differ only in the title. onActivityResult then picks
     * the configuration key from tipo_alerta_a_enviar on its own.
     */
    public void datos_del_cliente_tV_Direccion__Vehiculo_Matricula_onClick(View v)
    {
        if (VG.vg_datos_cliente.tipo_alerta_a_enviar==Constantes._TIPO_ALERTA_A_ENVIAR__POSICION_VARIABLE)
        {
            PedidoDatos                                                         (getString(R.string.texto_vehiculo_matricula),Constantes._TIPO_DE_DATO_PARA_ENTRADA_DE_DATOS__MAYUSCULAS                               ,control_tV_Direccion__Vehiculo_Matricula.getText().toString() ,3);
        }
            else
        {
            PedidoDatos                                                         (getString(R.string.texto_direccion)         ,Constantes._TIPO_DE_DATO_PARA_ENTRADA_DE_DATOS__MAYUSCULAS                               ,control_tV_Direccion__Vehiculo_Matricula.getText().toString() ,3);
        };
    }

    /**
     * Request code 4: a changed result is saved under "CIUDAD CLIENTE".
     */
    public void datos_del_cliente_tV_Ciudad_onClick(View v)
    {
        PedidoDatos                                                             (getString(R.string.texto_ciudad),Constantes._TIPO_DE_DATO_PARA_ENTRADA_DE_DATOS__PALABRAS_EN_MAYUSCULAS           ,control_tV_Ciudad.getText().toString()                        ,4);
    }

    /**
     * Builds the selection list before opening the entry screen. There is one entry per name in
     * Constantes._DEPARTAMENTOS_COLOMBIA, in that order, and the third constructor argument is
     * true only for the name equal to the current text. The choice returns with request code 5 and
     * is saved under "DEPARTAMENTO CLIENTE".
     */
    public void datos_del_cliente_tV_Departamento_onClick(View v)
    {
        VG.vg_vector_listado_entrada_de_datos                                                               =new VG.clase_vg_listado_entrada_de_datos[Constantes._DEPARTAMENTOS_COLOMBIA.length];

        int posicion                                                                                        =0;

        for (String cadena : Constantes._DEPARTAMENTOS_COLOMBIA)
        {
            VG.vg_vector_listado_entrada_de_datos[posicion++]                                               =new VG.clase_vg_listado_entrada_de_datos(cadena,"",control_tV_Departamento.getText().toString().equals(cadena),null,null,null);
        };

        PedidoDatos                                                             (getString(R.string.texto_departamento),Constantes._TIPO_DE_DATO_PARA_ENTRADA_DE_DATOS__LISTADO                    ,control_tV_Departamento.getText().toString()                  ,5);
    }

    /**
     * Opens the sector list, first asking the server for sectors when the last request is more
     * than a day old. A tap is ignored while a previous sector thread is alive. In both cases a 30
     * s timer waits. When a tick finds the thread not alive, or finds that none was started, a
     * second timer cancels the wait and calls its onFinish. That onFinish hides the overlay and
     * opens the list with request code 6 when entregada_a_servidor is true.
     */
    public void datos_del_cliente_tV_Sector_onClick(View v)
    {
        if (hilo_conexion_servidor_actualizaciones__solicitar_sectores==null || !hilo_conexion_servidor_actualizaciones__solicitar_sectores.isAlive())
        {
            //  ¿Tocaría pedir sectores al servidor?
            boolean pedir_a_servidor_sectores                                                               ;

            // 86400000 is the number of milliseconds in a day. Sectors are requested again only
            // when VG.vg_fecha_ultima_consulta_a_servidor_de_sectores plus that amount is earlier
            // than Comun.Fecha_Hora(true).
            if (VG.vg_fecha_ultima_consulta_a_servidor_de_sectores+86400000L<Comun.Fecha_Hora(true))
            {
                pedir_a_servidor_sectores                                                                   =true;
            }
            else
            {
                pedir_a_servidor_sectores                                                                   =false;
            };

            // A new request object for each tap. The thread receives this same object, and the
            // timer's onFinish reads entregada_a_servidor from it.
            datos_actualizaciones_alerta__solicitar_sectores                                                =new Tipos.clase_datos_hilos_conexion_servidor_actualizaciones();

            if (pedir_a_servidor_sectores)
            {
                control_tV_Barra_de_Progreso.setText                            (getString(R.string.Texto_cargando_sectores));
                control_cL_Barra_de_Progreso.setVisibility                      (View.VISIBLE);
                // The overlay and the touch block stay until the wait timer's onFinish clears
                // them, at the latest about 30 s later.
                getWindow().setFlags                                            (WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                datos_actualizaciones_alerta__solicitar_sectores.tipo_de_solicitud                          =Constantes._TIPO_DE_SOLICITUD__SECTORES;
                datos_actualizaciones_alerta__solicitar_sectores.numero_de_moviles                          =0;

                hilo_conexion_servidor_actualizaciones__solicitar_sectores                                  =new ClaseHiloConexionServidorActualizaciones(this, datos_actualizaciones_alerta__solicitar_sectores);
                hilo_conexion_servidor_actualizaciones__solicitar_sectores.start                            ();
            }
            else
            {
                // When the cached sectors are recent no request is made, so the flag is set here;
                // the first tick then leads onFinish to open the list from
                // VG.vg_vector_sectores_del_servidor.
                datos_actualizaciones_alerta__solicitar_sectores.entregada_a_servidor                       =true;
            };

            //---------------------------------------------------------------------------------------------------------------------------//

            CDT_Espera_Respuesta_Servidor                                                                   =new CountDownTimer(30000,1000)
            {
                // The first tick comes right after start and then about once a second. Once the
                // thread has ended or was never started, the finishing timer is created, unless
                // one already exists.
                @Override
                public void onTick(long millisUntilFinished)
                {
                    if (hilo_conexion_servidor_actualizaciones__solicitar_sectores==null || !hilo_conexion_servidor_actualizaciones__solicitar_sectores.isAlive())
                    {
                        if (CDT_Finalizar_Espera_Respuesta_Servidor==null)
                        {
                            // 10 s timer with 100 ms ticks. Its first tick, right after start,
                            // cancels the wait timer and runs that timer's onFinish, which sets
                            // CDT_Espera_Respuesta_Servidor to null. While this timer runs, each
                            // tick ends whatever wait timer is then stored in that field.
                            CDT_Finalizar_Espera_Respuesta_Servidor                                         =new CountDownTimer(10000,100)
                            {
                                @Override
                                public void onTick(long millisUntilFinished)
                                {
                                    if (CDT_Espera_Respuesta_Servidor!=null)
                                    {
                                        CDT_Espera_Respuesta_Servidor.cancel();
                                        CDT_Espera_Respuesta_Servidor.onFinish();
                                    };
                                }

                                @Override
                                public void onFinish()
                                {
                                    CDT_Finalizar_Espera_Respuesta_Servidor                                 =null;
                                }
                            };

                            CDT_Finalizar_Espera_Respuesta_Servidor.start   ();
                        };
                    };
                }

                @Override
                public void onFinish()
                {
                    // Runs either when the 30 s end naturally or early through the finishing
                    // timer. Both paths hide the overlay, even for cached sectors, where none was
                    // shown.
                    control_cL_Barra_de_Progreso.setVisibility              (View.INVISIBLE);
                    getWindow().clearFlags                                  (WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                    // While entregada_a_servidor is still false, no list is opened and the tap has
                    // no visible effect beyond the overlay closing.
                    if (datos_actualizaciones_alerta__solicitar_sectores.entregada_a_servidor)
                    {
                        // The list has one slot more than the server sectors. Index 0 is the
                        // "other sector" choice, followed by each sector in server order, each
                        // passing its sector object as the last argument. Example: 3 server
                        // sectors give 4 entries.
                        VG.vg_vector_listado_entrada_de_datos                                               =new VG.clase_vg_listado_entrada_de_datos[VG.vg_vector_sectores_del_servidor.length+1];

                        int posicion                                                                        =0;

                        VG.vg_vector_listado_entrada_de_datos[posicion++]                                   =new VG.clase_vg_listado_entrada_de_datos(getString(R.string.texto_otro_sector),"",control_tV_Sector.getText().toString().equals(getString(R.string.texto_otro_sector)),null,null,null);

                        for (VG.clase_vg_sectores_del_servidor dato:VG.vg_vector_sectores_del_servidor)
                        {
                            VG.vg_vector_listado_entrada_de_datos[posicion++]                               =new VG.clase_vg_listado_entrada_de_datos(dato.sector,"",control_tV_Sector.getText().toString().equals(dato.sector),null,null,dato);
                        };

                        // Same three extras that PedidoDatos sets. Request code 6 makes
                        // onActivityResult save a changed choice under "SECTOR CLIENTE".
                        Intent intent_EntradaDatoshActivity                                                 =new Intent(DatosDelClienteActivity.this, EntradaDeDatosActivity.class);

                        intent_EntradaDatoshActivity.putExtra               ("info" , getString(R.string.texto_sector));
                        intent_EntradaDatoshActivity.putExtra               ("tipo" , Constantes._TIPO_DE_DATO_PARA_ENTRADA_DE_DATOS__LISTADO);
                        intent_EntradaDatoshActivity.putExtra               ("valor", control_tV_Sector.getText().toString());

                        startActivityForResult(intent_EntradaDatoshActivity,6);
                    };

                    // Clearing the field marks the wait as over, so later ticks of the finishing
                    // timer find null and do not end it a second time.
                    CDT_Espera_Respuesta_Servidor                                                           =null;
                }
            };

            CDT_Espera_Respuesta_Servidor.start                             ();
        };
    }

    /**
     * Request code 8: a changed result is saved under "EMAIL CLIENTE".
     */
    public void datos_del_cliente_tV_Email_onClick(View v)
    {
        PedidoDatos                                                             (getString(R.string.texto_email),Constantes._TIPO_DE_DATO_PARA_ENTRADA_DE_DATOS__EMAIL                          ,control_tV_Email.getText().toString()                        ,8);
    }

    /**
     * Sends only entries whose number reaches _LONGITUD_MINIMA_DE_CELULAR, numbered from 0 without
     * gaps as "no"+i (owner) and "nu"+i (number), plus "cantidad". Example: four entries where the
     * second is too short give no0..no2, nu0..nu2 and cantidad 3. The contact list returns with
     * request code 111, where the entries with short numbers are kept ahead of the returned
     * contacts.
     */
    public void datos_del_cliente_b_Modificar_Numeros_a_los_que_Llamar_onClick(View v)
    {
        int numero_de_moviles                   =0;

        Intent intent_ListadoContactosActivity  =new Intent(this,ListadoContactosActivity.class);

        for (int posicion=0;posicion<VG.vg_datos_cliente.numero_de_moviles;posicion++)
        {
            if (VG.vg_datos_cliente.moviles_a_llamar[posicion].numero_movil.length()>=Constantes._LONGITUD_MINIMA_DE_CELULAR)
            {
                intent_ListadoContactosActivity.putExtra("no"+numero_de_moviles,VG.vg_datos_cliente.moviles_a_llamar[posicion].propietario);
                intent_ListadoContactosActivity.putExtra("nu"+numero_de_moviles,VG.vg_datos_cliente.moviles_a_llamar[posicion].numero_movil);

                numero_de_moviles++;
            };
        };

        intent_ListadoContactosActivity.putExtra("cantidad",numero_de_moviles);

        startActivityForResult                  (intent_ListadoContactosActivity, 111);
    }

    /**
     * Asks for confirmation; "no" does nothing. On "yes" it blocks the screen and starts two
     * threads: the unregister request and ClaseHiloFinDesRegistroNumero. The second waits for the
     * first, removes the overlay and, when the result's registrado is 1, deletes the database and
     * ends the app.
     */
    public void datos_del_cliente_b_Desregistrar_onClick(View v)
    {
        AlertDialog.Builder dialogo_desregistrar_numero                   =new AlertDialog.Builder(this, R.style.TemaAlertas_AlertDialog);

        dialogo_desregistrar_numero.setTitle                            (R.string.titulo_desregistrar_numero)
                                   .setMessage                          (R.string.desregistrar_numero)
                                   .setPositiveButton                   (R.string.si,(dialog,which) ->
                                                                         {
                                                                             control_tV_Barra_de_Progreso.setText                           (getString(R.string.Texto_desregistrando_numero));
                                                                             control_cL_Barra_de_Progreso.setVisibility                     (View.VISIBLE);
                                                                             getWindow().setFlags                                           (WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                                                             datos_de_entrada_clase_hilo_desregistro_movil                  =new Tipos.clase_datos_de_entrada_registro_movil   ();
                                                                             datos_de_entrada_clase_hilo_desregistro_movil.tipo_de_solicitud=ClaseHiloConexionServidorRegistro._TIPO_DE_SOLICITUD__DESREGISTRAR_NUMERO;

                                                                             datos_de_salida_clase_hilo_desregistro_movil                   =new Tipos.clase_datos_de_salida_registro_movil    ();

                                                                             // The request thread is assigned and started before
                                                                             // the watcher starts. The watcher's first check
                                                                             // therefore finds it running or finished, not a
                                                                             // field still waiting to be set.
                                                                             hilo_conexion_servidor_registro__desregistrar_numero           =new ClaseHiloConexionServidorRegistro   (this,datos_de_entrada_clase_hilo_desregistro_movil,datos_de_salida_clase_hilo_desregistro_movil);
                                                                             hilo_conexion_servidor_registro__desregistrar_numero.start     ();

                                                                             hilo_fin_desregistrar_numero                                   =new ClaseHiloFinDesRegistroNumero       (this);
                                                                             hilo_fin_desregistrar_numero.start                             ();
                                                                         }
                                                                        )
                                   .setNegativeButton                   (R.string.no,(dialog,which) -> {}
                                                                        )
                                   .setIcon                             (android.R.drawable.ic_dialog_alert)
                                   .show                                ();
    }

    /**
     * The service is asked to send the data only when a field changed since the last Aceptar on
     * this instance, and the flag is cleared first. Then, with CLEAR_TOP, NEW_TASK and SINGLE_TOP,
     * this screen opens the next one and finishes.
     */
    public void datos_del_cliente_b_Aceptar_onClick(View v)
    {
        if (hay_cambios_en_los_datos)
        {
            hay_cambios_en_los_datos                                                                        =false;

            Intent intent_ServicioAlertas247                                                                =new Intent(this,ServicioAlertas247.class);

            intent_ServicioAlertas247.putExtra                                      ("id",Constantes._TIPO_DATOS_A_SERVICIO__ACTUALIZAR_DATOS_Y_RECIBIR_ANUNCIOS);

            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
            {
                startForegroundService                                              (intent_ServicioAlertas247);
            }
                else
            {
                startService                                                        (intent_ServicioAlertas247);
            };
        };

        Intent intent_Activity_destino;

        // Without a schedule the next screen is ListadoHorariosActivity; with one it is
        // MainActivity.
        if (!VG.vg.estado_configuracion.existe_horario)
        {
            intent_Activity_destino                                                 =new Intent(this, ListadoHorariosActivity.class);
        }
            else
        {
            intent_Activity_destino                                                 =new Intent(this, MainActivity.class        );
        }

        intent_Activity_destino.setFlags                                            (Intent.FLAG_ACTIVITY_CLEAR_TOP     +
                                                                                     Intent.FLAG_ACTIVITY_NEW_TASK      +
                                                                                     Intent.FLAG_ACTIVITY_SINGLE_TOP
                                                                                    );

        startActivity                                                               (intent_Activity_destino);

        finish                                                                      ();
    }

    /**
     * The button is disabled at once, so a second tap cannot send another test while the first is
     * being handled. onNewIntent tipo 3, onResume or any list refresh re-evaluates it. The index
     * it uses is valid because the button is enabled only after
     * Actualizar_Boton_Enviar_Alerta_de_Pruebas found an entry.
     */
    public void datos_del_cliente_b_Enviar_Alerta_de_Prueba_onClick(View v)
    {
        control_tV_Enviar_Alerta_de_Prueba.setEnabled                   (false);
        control_tV_Enviar_Alerta_de_Prueba.setBackground                (ResourcesCompat.getDrawable(getResources(), R.drawable.rectangulo_redondeado_relleno_gris, null));

        Intent intent_ServicioAlertas247                                =new Intent(this,ServicioAlertas247.class);

        // Maps the client's alert type to the matching test request. For any other type no "id"
        // extra is set, but the number extras are still added and the service is still started.
        switch (VG.vg_datos_cliente.tipo_alerta_a_enviar)
        {
            case Constantes._TIPO_ALERTA_A_ENVIAR__POSICION_FIJA:intent_ServicioAlertas247.putExtra                   ("id",Constantes._TIPO_DATOS_A_SERVICIO__ENVIAR_ALERTA_POSICION_FIJA_DE_PRUEBA);
                break;
            case Constantes._TIPO_ALERTA_A_ENVIAR__POSICION_VARIABLE:intent_ServicioAlertas247.putExtra                   ("id",Constantes._TIPO_DATOS_A_SERVICIO__ENVIAR_ALERTA_POSICION_VARIABLE_DE_PRUEBA);
                break;
            case Constantes._TIPO_ALERTA_A_ENVIAR__SEGUIMIENTO:intent_ServicioAlertas247.putExtra                   ("id",Constantes._TIPO_DATOS_A_SERVICIO__ENVIAR_ALERTA_SEGUIMIENTO_DE_PRUEBA);
                break;
        };

        // The chosen entry's id, owner and number are sent as "id_mo", "pro" and "nu".
        intent_ServicioAlertas247.putExtra                              ("id_mo",VG.vg_datos_cliente.moviles_a_llamar[posicion_movil_a_enviar_alerta_de_prueba].id_movil_a_llamar);
        intent_ServicioAlertas247.putExtra                              ("pro"  ,VG.vg_datos_cliente.moviles_a_llamar[posicion_movil_a_enviar_alerta_de_prueba].propietario      );
        intent_ServicioAlertas247.putExtra                              ("nu"   ,VG.vg_datos_cliente.moviles_a_llamar[posicion_movil_a_enviar_alerta_de_prueba].numero_movil     );

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
        {
            startForegroundService                                      (intent_ServicioAlertas247);
        }
            else
        {
            startService                                                (intent_ServicioAlertas247);
        };

        // The overlay stays until onNewIntent tipo 2 or 3 removes it, or until onResume finds the
        // test alert no longer being sent.
        control_tV_Barra_de_Progreso.setText                            (getString(R.string.texto_espera_a_enviar_alerta_de_prueba));
        control_cL_Barra_de_Progreso.setVisibility                      (View.VISIBLE);
        getWindow().setFlags                                            (WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    //  ************************************************************************************************************************************************
    //  ************************************************************************************************************************************************
    //  ESCANDO BTE y BLE
    //  ************************************************************************************************************************************************
    //  ************************************************************************************************************************************************

    //  Esta función inicia y finaliza el escaneo de los dispositivos bluetooth
    public void escaner_dispositivos_BLE(boolean enable)
    {
        // With enable true it blocks the screen and stops any scan still flagged as running. It
        // then starts a scan with callback_del_escaner_BLE and posts a stop, after
        // _MILISEGUNDOS_DE_ESCANEO_DE_DISPOSITIVOS_BLUETOOTH, that opens the device list. A failed
        // permission check removes the overlay and returns before the scanner is used. With enable
        // false it only clears the flag and stops the scan.
        if (enable)
        {
            control_tV_Barra_de_Progreso.setText                        (getString(R.string.Texto_Buscando_Dispositivos_Bluetooth));
            control_cL_Barra_de_Progreso.setVisibility                  (View.VISIBLE);
            getWindow().setFlags                                        (WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            //  Si ya se estaba escaneando antes, finalizamos el anterior:
            if (escaneando)
            {
                // The flag is cleared before the permission check, so a failed check leaves it
                // false and no scan counts as running.
                escaneando                                              =false;

                if (!Comun.Tenemos_Permisos_de_Bluetooth(this))
                {
                    control_cL_Barra_de_Progreso.setVisibility          (View.INVISIBLE);
                    getWindow().clearFlags                              (WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    return;
                };

                escaner_de_BLE.stopScan                                 (callback_del_escaner_BLE);
            };

            //------------------------------------------------------------------------------------------//

            escaneando                                                  =true;

            //  Empezamos a escanear todos los dispositivos BLE si tenemos los permisos concedidos:
            if (!Comun.Tenemos_Permisos_de_Bluetooth(this))
            {
                control_cL_Barra_de_Progreso.setVisibility              (View.INVISIBLE);
                getWindow().clearFlags                                  (WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                return;
            };

            // Results go to callback_del_escaner_BLE, which adds named devices to
            // lista_dispositivos on the UI thread.
            escaner_de_BLE.startScan                                    (callback_del_escaner_BLE);

            //------------------------------------------------------------------------------------------//

            handler_del_bluetooth.postDelayed(() ->
                                              {
                                                  // After 10 s the scan is marked over and permission
                                                  // is checked again, since it may have been withdrawn
                                                  // during the scan. The scan is then stopped and the
                                                  // devices found are shown.
                                                  escaneando            =false;

                                                  if (!Comun.Tenemos_Permisos_de_Bluetooth(this))
                                                  {
                                                      control_cL_Barra_de_Progreso.setVisibility    (View.INVISIBLE);
                                                      getWindow().clearFlags                        (WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                      return;
                                                  };

                                                  escaner_de_BLE.stopScan                                   (callback_del_escaner_BLE);
                                                  Seleccionar_Boton_Bluetooth                               ();
                                              }
                                             , _MILISEGUNDOS_DE_ESCANEO_DE_DISPOSITIVOS_BLUETOOTH
                                             );
        }
        else
        {
            // Stopping here does not open the device list; only the delayed post does that.
            escaneando                                                =false;

            escaner_de_BLE.stopScan                                                 (callback_del_escaner_BLE);
        };
    }

    //  ************************************************************************************************************************************************
    //  ************************************************************************************************************************************************
    public void Seleccionar_Boton_Bluetooth()
    {
        // Removes the overlay, then either asks for permission again or builds the selection list.
        // That list has one entry per device found: the trimmed name, the address, and whether the
        // address equals the saved MAC. It opens with request code 112. The array is sized from
        // lista_dispositivos first, so if nothing was found the list is empty.
        control_cL_Barra_de_Progreso.setVisibility                      (View.INVISIBLE);
        getWindow().clearFlags                                          (WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        VG.vg_vector_listado_entrada_de_datos                           =new VG.clase_vg_listado_entrada_de_datos[lista_dispositivos.size()];

        if (!Comun.Tenemos_Permisos_de_Bluetooth(this))
        {
            pidiendo_permisos_bluetooth                                 =true;

            //  Consultamos los permisos:
            Intent intent_PermisosAppActivity                           =new Intent(this, PermisosAppActivity.class);

            intent_PermisosAppActivity.setFlags                         (Intent.FLAG_ACTIVITY_CLEAR_TOP+Intent.FLAG_ACTIVITY_NEW_TASK+Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent_PermisosAppActivity.putExtra                         ("origen",3);
            startActivity                                               (intent_PermisosAppActivity);
        }
            else
        {
            @SuppressLint("MissingPermission") int indice               =0;
            for (BluetoothDevice dispositivo:lista_dispositivos)
            {
                // The chosen name comes back as "t" and the address as "st"; request code 112
                // saves them as the device name and the MAC.
                VG.vg_vector_listado_entrada_de_datos                   [indice++]=new VG.clase_vg_listado_entrada_de_datos(dispositivo.getName().trim(),dispositivo.getAddress(),VG.vg_datos_bluetooth.getMAC().equals(dispositivo.getAddress()),null,null,null);
            };

            PedidoDatos                                                 (getString(R.string.texto_boton_bluetooth),Constantes._TIPO_DE_DATO_PARA_ENTRADA_DE_DATOS__LISTADO ,control_tV_Boton_Bluetooth.getText().toString(),112);
        };
    }

    //  Esta función crea un handler para tratar el bluetooth
    //  Pide al usuario que habilite el bluetooth si lo encuentra deshabilitado
    //  O llama a la función "escaner_dispositivos_BLE()" para que escanee los dispositivos bluetooth.
    public void datos_del_cliente_tV_Boton_Bluetooth_onClick(View v)
    {
        // This guard runs first, so while a support flag is null no Handler, adapter or scanner is
        // created and no scan can start.
        if (VG.vg_datos_bluetooth.getBluetoothSoportado()==null
            ||
            VG.vg_datos_bluetooth.getBLESoportado()==null
           )
        {
            control_tV_Boton_Bluetooth.setText                      ("¿¿¿???");
            return;
        };

        // Created here on the UI thread, so the delayed stop posted by escaner_dispositivos_BLE
        // runs there.
        handler_del_bluetooth                                       =new Handler();

        // error stays true unless an adapter is obtained. The "not supported" text appears when
        // the manager, the BLE feature or the adapter is missing. A turned-off adapter still
        // counts as success, because the user is then asked to turn it on.
        boolean error                                               =true;

        //  Initializes Bluetooth adapter.
        BluetoothManager gestor_de_bluetooth                        =(BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);

        //  Use this check to determine whether BLE is supported on the device:
        if (gestor_de_bluetooth                                !=null && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
        {
            adaptador_bluetooth                                 =gestor_de_bluetooth.getAdapter();
            if (adaptador_bluetooth                            !=null)
            {
                // getBluetoothLeScanner can return null while Bluetooth is off, which is why a
                // scan starts only in the branch where the adapter is enabled.
                escaner_de_BLE                                  =adaptador_bluetooth.getBluetoothLeScanner();

                //  Ensures Bluetooth is available on the device and it is enabled. If not, displays a dialog requesting user permission to enable Bluetooth
                if (!(adaptador_bluetooth.isEnabled()))
                {
                    if (!Comun.Tenemos_Permisos_de_Bluetooth(this))
                    {
                        pidiendo_permisos_bluetooth         =true;

                        //  Consultamos los permisos:
                        Intent intent_PermisosAppActivity   =new Intent(this, PermisosAppActivity.class);

                        intent_PermisosAppActivity.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP+Intent.FLAG_ACTIVITY_NEW_TASK+Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent_PermisosAppActivity.putExtra ("origen",3);
                        startActivity                       (intent_PermisosAppActivity);
                        return;
                    };

                    // ACTION_REQUEST_ENABLE asks the user to turn Bluetooth on. onActivityResult
                    // has no case for request code 999, so no scan follows by itself; the user
                    // taps again once Bluetooth is on.
                    Intent Habilitar_Bluetooth              =new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult                  (Habilitar_Bluetooth,999);
                }
                    else
                {
                    // A new list for each scan, so devices from an earlier scan are dropped and
                    // Seleccionar_Boton_Bluetooth shows only this scan's results.
                    lista_dispositivos                      =new ArrayList<BluetoothDevice>();

                    //  Se escanean los dispositivos bluetooth:
                    escaner_dispositivos_BLE(true);
                };

                error                                       =false;
            };
        };

        if (error)
        {
            control_tV_Boton_Bluetooth.setText              (getString(R.string.texto_bluetooth_no_soportado));
        };
    }

    //  Esta función de retorno de llamada se desencadena cada vez que se encuentra un dispositivo bluetooth
    //  Si ve que tiene el permiso, añadirá el dispositivo a una lista que luego se muestra en la pantalla
    private final ScanCallback callback_del_escaner_BLE              =new ScanCallback()
    {
        // A result is dropped when the device's name is null or empty, or when it arrives without
        // Bluetooth permission. Devices are added through runOnUiThread, so lista_dispositivos
        // changes only on the UI thread, where the delayed stop reads it. contains compares
        // devices by address, so a device reported many times is listed once.
        @Override
        public void onScanResult                                        (int callbackType, ScanResult result)
        {
            String nombre                                                       ;

            if (Comun.Tenemos_Permisos_de_Bluetooth(DatosDelClienteActivity.this))
            {
                nombre                                                  =result.getDevice().getName();
                if (nombre!=null
                        && !nombre.isEmpty())
                {
                    //  Se añadirá el dispositivo bluetooth a una lista que la función "Seleccionar_Boton_Bluetooth" luego mostrará
                    runOnUiThread(() ->
                                  {
                                      if (!lista_dispositivos.contains(result.getDevice()))
                                      {
                                          lista_dispositivos.add(result.getDevice());
                                      };
                                  }
                                 );
                };
            };
        }

        // A failed scan is not reported to the user. The delayed stop still ends the wait after 10
        // s and opens the list with whatever was found, which may be nothing.
        @Override
        public void onScanFailed                                        (int errorCode)
        {
            super.onScanFailed                                          (errorCode);
        }
    };

    //  ************************************************************************************************************************************************
    //  ************************************************************************************************************************************************
    //  FIN ESCANDO BTE y BLE
    //  ************************************************************************************************************************************************
    //  ************************************************************************************************************************************************

    @Override
    protected void onPause()
    {
        // Cleared before super.onPause and set again in onResume, so it is true only while this
        // screen is resumed.
        VG.vg_actividades.DatosDelClienteActivity_activa                        =false;

        super.onPause();
    }

    @Override
    protected void onResume()
    {
        // Refreshes the numbers, which may have changed while the screen was away. It then matches
        // the overlay to VG.vg_datos_enviar_alerta: shown while an alert of one of the three test
        // types is being sent, removed otherwise.
        super.onResume();

        Actualizar_Lista_de_Numeros();

        VG.vg_actividades.DatosDelClienteActivity_activa                        =true;

        //  Solo si se estaba enviando una alerta de prueba:
        if (VG.vg_datos_enviar_alerta.enviando_alerta && (VG.vg_datos_enviar_alerta.alerta.tipo_de_alerta==Constantes._TIPO_DE_ALERTA__POSICION_FIJA_DE_PRUEBA
                                                          ||
                                                          VG.vg_datos_enviar_alerta.alerta.tipo_de_alerta==Constantes._TIPO_DE_ALERTA__POSICION_VARIABLE_DE_PRUEBA
                                                          ||
                                                          VG.vg_datos_enviar_alerta.alerta.tipo_de_alerta==Constantes._TIPO_DE_ALERTA__SEGUIMIENTO_DE_PRUEBA
                                                         )
           )
        {
            control_tV_Barra_de_Progreso.setText                            (getString(R.string.texto_espera_a_enviar_alerta_de_prueba));
            control_cL_Barra_de_Progreso.setVisibility                      (View.VISIBLE);
            getWindow().setFlags                                            (WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
            else
        {
            control_cL_Barra_de_Progreso.setVisibility                      (View.INVISIBLE);
            getWindow().clearFlags                                          (WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        };

        // Reset on every return to this screen, including the return from PermisosAppActivity.
        pidiendo_permisos_bluetooth                                         =false;

        // Without Bluetooth permission it calls the checkbox's click listener directly and tells
        // the service to stop Bluetooth. This repeats on every resume while the permission is
        // missing.
        if (!Comun.Tenemos_Permisos_de_Bluetooth(this))
        {
            control_cB_Generar_Alerta_con_Boton_Bluetooth.callOnClick();

            Intent intent_ServicioAlertas247                                =new Intent(this,ServicioAlertas247.class);

            intent_ServicioAlertas247.putExtra                              ("id",Constantes._TIPO_DATOS_A_SERVICIO__DETENER_BLUETOOTH);

            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
            {
                startForegroundService                                      (intent_ServicioAlertas247);
            }
                else
            {
                startService                                                (intent_ServicioAlertas247);
            };
        };
    }

    @Override
    public void onBackPressed()
    {
        // Back does nothing unless Aceptar is enabled, and then it does exactly what Aceptar does,
        // including the service update and the next screen. super.onBackPressed is never called.
        if (control_b_Aceptar.isEnabled()) control_b_Aceptar.callOnClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Cancelled results and results without an intent are ignored, and Aceptar is not
        // refreshed for them. A result whose intent has no extras only refreshes Aceptar.
        // Otherwise "t" and "st" default to "" when missing, and the request code selects the
        // field.
        super.onActivityResult                                          (requestCode, resultCode, intent);

        if (intent==null || resultCode!=RESULT_OK) return;

        Bundle extras                                                   =intent.getExtras();
        if (extras==null)
        {
            Actualizar_Boton_Aceptar                                    ();
            return;
        };

        String                                  texto                   ;
        String                                  subtexto                ;
        // actualizar records whether one configuration row must be written after the switch. Each
        // text-field case fills configuracion only when the returned text differs from the text on
        // screen. Choosing the same value again writes nothing and does not set
        // hay_cambios_en_los_datos.
        boolean                                 actualizar              =false;

        Tipos.clase_configuracion               configuracion           =new Tipos.clase_configuracion();

        texto                                                           =extras.getString("t" ,"");
        subtexto                                                        =extras.getString("st","");

        switch (requestCode)
        {
            case  1:if (!control_tV_Documento_Identificacion.getText().toString().equals(texto))
                    {
                        control_tV_Documento_Identificacion.setText     (texto);
                        actualizar                                      =true;
                        configuracion.concepto                          ="DOCUMENTO FISCAL CLIENTE";
                        configuracion.valor                             =texto;
                        VG.vg_datos_cliente.documento_identificacion    =texto;
                    };
                break;
            case  2:if (!control_tV_Nombre.getText().toString().equals(texto))
                    {
                        control_tV_Nombre.setText                       (texto);
                        actualizar                                      =true;
                        configuracion.concepto                          ="NOMBRE CLIENTE";
                        configuracion.valor                             =texto;
                        VG.vg_datos_cliente.nombre                      =texto;
                    };
                break;
            // Saved under "DIRECCION CLIENTE" and into descripcion_alerta_fija for fixed-position
            // alerts, and under "DESCRIPCION AV" and into descripcion_alerta_variable for any
            // other type. direccion gets the text in both cases, because it is what the field
            // shows.
            case  3:if (!control_tV_Direccion__Vehiculo_Matricula.getText().toString().equals(texto))
                    {
                        control_tV_Direccion__Vehiculo_Matricula.setText(texto);
                        actualizar                                      =true;
                        if (VG.vg_datos_cliente.tipo_alerta_a_enviar==Constantes._TIPO_ALERTA_A_ENVIAR__POSICION_FIJA)
                        {
                            configuracion.concepto                      ="DIRECCION CLIENTE";
                            VG.vg_datos_cliente.descripcion_alerta_fija =texto;
                        }
                            else
                        {
                            configuracion.concepto                      ="DESCRIPCION AV";
                            VG.vg_datos_cliente.descripcion_alerta_variable=texto;
                        };
                        configuracion.valor                             =texto;
                        VG.vg_datos_cliente.direccion                   =texto;
                    };
                break;
            case  4:if (!control_tV_Ciudad.getText().toString().equals(texto))
                    {
                        control_tV_Ciudad.setText                       (texto);
                        actualizar                                      =true;
                        configuracion.concepto                          ="CIUDAD CLIENTE";
                        configuracion.valor                             =texto;
                        VG.vg_datos_cliente.ciudad                      =texto;
                    };
                break;
            case  5:if (!control_tV_Departamento.getText().toString().equals(texto))
                    {
                        control_tV_Departamento.setText                 (texto);
                        actualizar                                      =true;
                        configuracion.concepto                          ="DEPARTAMENTO CLIENTE";
                        configuracion.valor                             =texto;
                        VG.vg_datos_cliente.departamento                =texto;
                    };
                break;
            // Request code 6 comes from the timer in datos_del_cliente_tV_Sector_onClick, not from
            // PedidoDatos.
            case  6:if (!control_tV_Sector.getText().toString().equals(texto))
                    {
                        control_tV_Sector.setText                       (texto);
                        actualizar                                      =true;
                        configuracion.concepto                          ="SECTOR CLIENTE";
                        configuracion.valor                             =texto;
                        VG.vg_datos_cliente.sector                      =texto;
                    };
                break;
            case  8:if (!control_tV_Email.getText().toString().equals(texto))
                    {
                        control_tV_Email.setText                        (texto);
                        actualizar                                      =true;
                        configuracion.concepto                          ="EMAIL CLIENTE";
                        configuracion.valor                             =texto;
                        VG.vg_datos_cliente.email                       =texto;
                    };
                break;
            // Merges the contacts the user chose into at most 10 entries. Entries whose number is
            // shorter than _LONGITUD_MINIMA_DE_CELULAR were not sent out, and they stay first.
            // Each returned contact is then added while there is room, either rebuilt from the
            // existing entry with the same number or created new. Example: entries [short, A, B]
            // and returned [B, C] give [short, B, C]; A is dropped.
            case 111:
            {
                     int                                cantidad        =extras.getInt("cantidad",0);

                     // Room for 10. The nuevo_numero_de_moviles_a_llamar<10 test below keeps the
                     // index in range, so contacts beyond the tenth slot are dropped.
                     Tipos.clase_moviles_a_llamar[]     nuevos_moviles_a_llamar =new Tipos.clase_moviles_a_llamar[10];

                     short                              nuevo_numero_de_moviles_a_llamar=0;
                     int                                fila                    ;
                     String                             propietario             ;
                     String                             numero_movil            ;

                     for (short columna=0;columna<VG.vg_datos_cliente.numero_de_moviles;columna++)
                     {
                         if (VG.vg_datos_cliente.moviles_a_llamar[columna].numero_movil.length()<Constantes._LONGITUD_MINIMA_DE_CELULAR)
                         {
                             nuevos_moviles_a_llamar[nuevo_numero_de_moviles_a_llamar]                  =new Tipos.clase_moviles_a_llamar(VG.vg_datos_cliente.moviles_a_llamar[columna]);
                             nuevo_numero_de_moviles_a_llamar++;
                         };
                     };

                     for (short columna=0;columna<cantidad;columna++)
                     {
                         if (nuevo_numero_de_moviles_a_llamar<10)
                         {
                             propietario                                =extras.getString("no"+columna);
                             numero_movil                               =extras.getString("nu"+columna);

                             fila                                       =-1;
                             // Searches the whole old list, short entries included, by exact
                             // number text; the first match wins.
                             for (int busqueda=0;busqueda<VG.vg_datos_cliente.numero_de_moviles;busqueda++)
                             {
                                 if (VG.vg_datos_cliente.moviles_a_llamar[busqueda].numero_movil.equals(numero_movil))
                                 {
                                     fila                               =busqueda;
                                     break;
                                 };
                             };

                             if (fila!=-1)
                             {
                                 // A reused entry is built from the existing one and then takes
                                 // the owner text returned by the contact screen.
                                 nuevos_moviles_a_llamar[nuevo_numero_de_moviles_a_llamar]              =new Tipos.clase_moviles_a_llamar(VG.vg_datos_cliente.moviles_a_llamar[fila]);

                                 nuevos_moviles_a_llamar[nuevo_numero_de_moviles_a_llamar].propietario  =propietario;
                             }
                                 else
                             {
                                 // For a new entry the slot index is passed as the first argument,
                                 // so that value equals its position in the merged list.
                                 nuevos_moviles_a_llamar[nuevo_numero_de_moviles_a_llamar]              =new Tipos.clase_moviles_a_llamar(nuevo_numero_de_moviles_a_llamar,propietario,numero_movil,(short)0,true,0);
                             };

                             nuevo_numero_de_moviles_a_llamar++;
                         };
                     };

                     // Copies the merged entries into the first slots of
                     // VG.vg_datos_cliente.moviles_a_llamar. Slots past the new count keep their
                     // old objects, but every loop in this class stops at numero_de_moviles, so
                     // they are not read.
                     for (short columna=0;columna<nuevo_numero_de_moviles_a_llamar;columna++)
                     {
                         VG.vg_datos_cliente.moviles_a_llamar       [columna]   =new Tipos.clase_moviles_a_llamar(nuevos_moviles_a_llamar[columna]);
                     };

                     VG.vg_datos_cliente.numero_de_moviles                      =nuevo_numero_de_moviles_a_llamar;

                     Actualizar_Lista_de_Numeros                                ();

                     // After the numbers change, the service gets the same request that onCreate
                     // sends.
                     Intent intent_ServicioAlertas247                           =new Intent(this,ServicioAlertas247.class);

                     intent_ServicioAlertas247.putExtra                         ("id",Constantes._TIPO_DATOS_A_SERVICIO__SOLICITAR_PERMISOS_ENVIOS_ALERTAS);

                     if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
                     {
                         startForegroundService                                 (intent_ServicioAlertas247);
                     }
                         else
                     {
                         startService                                           (intent_ServicioAlertas247);
                     };

                     // Eliminar_T_Moviles_a_Llamar_Entera is called before the merged entries are
                     // inserted one by one in list order.
                     Consultas_BD.Abrir_Base_de_Datos           (this);

                     Consultas_BD.Eliminar_T_Moviles_a_Llamar_Entera(null);

                     for (short posicion=0;posicion<VG.vg_datos_cliente.numero_de_moviles;posicion++)
                     {
                         Consultas_BD.Insertar_T_Moviles_a_Llamar(null,VG.vg_datos_cliente.moviles_a_llamar[posicion]);
                     };

                     Consultas_BD.Cerrar_Base_de_Datos          ();
                break;
            }
            // The device name comes back in "t" and its address in "st". The "BOTON" row is
            // written only when the combined label text changes. The service is asked to restart
            // Bluetooth whenever the returned MAC is non-empty, even for the same device.
            case 112:VG.vg_datos_bluetooth.setNombreDispositivo (texto);
                     VG.vg_datos_bluetooth.setMAC               (subtexto);

                     if (!control_tV_Boton_Bluetooth.getText().toString().equals(VG.vg_datos_bluetooth.getNombre_y_MAC()))
                     {
                         control_tV_Boton_Bluetooth.setText     (VG.vg_datos_bluetooth.getNombre_y_MAC());

                         actualizar                             =true;
                         configuracion.concepto                 ="BOTON";
                         configuracion.valor                    =VG.vg_datos_bluetooth.getNombre_y_MAC();
                     };

                     if (!VG.vg_datos_bluetooth.getMAC().isEmpty())
                     {
                         Intent intent_ServicioAlertas247       =new Intent(this,ServicioAlertas247.class);

                         intent_ServicioAlertas247.putExtra     ("id",Constantes._TIPO_DATOS_A_SERVICIO__REINICIAR_BLUETOOTH);

                         if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
                         {
                             startForegroundService             (intent_ServicioAlertas247);
                         }
                             else
                         {
                             startService                       (intent_ServicioAlertas247);
                         };
                     };
                break;
        };

        //-------------------------------------------------------------------------------------------------------------------------------//

        if (actualizar)
        {
            // At most one configuration row is written per result: the one the matching case
            // prepared. hay_cambios_en_los_datos then lets Aceptar send the update request.
            Consultas_BD.Abrir_Base_de_Datos                            (this);

            Consultas_BD.Insertar_T_Configuracion                       (null,configuracion);

            Consultas_BD.Cerrar_Base_de_Datos                           ();

            hay_cambios_en_los_datos                                    =true;
        };

        // Runs after each result that carries extras, because the change may alter what
        // getExisten_datos_cliente reports.
        Actualizar_Boton_Aceptar                                        ();
    }

    /**
     * Adapter over the activity's datos_mostrados list. Each row view it creates gets the adapter
     * itself as click listener. onClick passes the tapped view on to the listener set with
     * setOnClickListener, which in this activity finds the row with getChildAdapterPosition.
     * ListadoViewHolder.bindTitulo draws each row from one Tipos.clase_moviles_a_llamar.
     */
    class AdaptadorListadoNumerosALosQueAvisar                                                                          extends RecyclerView.Adapter<DatosDelClienteActivity.AdaptadorListadoNumerosALosQueAvisar.ListadoViewHolder>
                                                                        implements View.OnClickListener
    {
        /**
         * Holds the row's container and its three text views, looked up once when the row is
         * created.
         */
        class ListadoViewHolder                                                                                         extends RecyclerView.ViewHolder
        {
            private final               ConstraintLayout                control_cL;
            private final               TextView                        control_tV_Nombre;
            private final               TextView                        control_tV_Numero_Movil;
            private final               TextView                        control_tV_Acepta_Alertas;

            ListadoViewHolder       (View itemView)
            {
                super           (itemView);

                control_cL              =itemView.findViewById(R.id.item_moviles_a_llamar_cL);
                control_tV_Nombre       =itemView.findViewById(R.id.item_moviles_a_llamar_tV_Nombre);
                control_tV_Numero_Movil =itemView.findViewById(R.id.item_moviles_a_llamar_tV_Numero);
                control_tV_Acepta_Alertas              =itemView.findViewById(R.id.item_moviles_a_llamar_tV_Acepta_Alertas);
            }

            /**
             * Colours the container and all three texts with the active or the inactive colours,
             * chosen by activado. It blanks numbers shorter than _LONGITUD_MINIMA_DE_CELULAR and
             * shows one of four status texts for acepta_alertas, or "¿?" for any other value.
             * Every view is set in both branches, which matters because a recycled row keeps
             * whatever its previous item set.
             */
            void bindTitulo             (Tipos.clase_moviles_a_llamar item)
            {
                if (item.activado)
                {
                    control_cL.setBackgroundColor                       (ContextCompat.getColor(DatosDelClienteActivity.this,R.color.color_item_listado_activo));

                    control_tV_Nombre.setBackgroundColor                (ContextCompat.getColor(DatosDelClienteActivity.this,R.color.color_item_listado_activo));
                    control_tV_Numero_Movil.setBackgroundColor          (ContextCompat.getColor(DatosDelClienteActivity.this,R.color.color_item_listado_activo));
                    control_tV_Acepta_Alertas.setBackgroundColor        (ContextCompat.getColor(DatosDelClienteActivity.this,R.color.color_item_listado_activo));

                    control_tV_Nombre.setTextColor                      (ContextCompat.getColor(DatosDelClienteActivity.this,R.color.color_texto_item_listado_activo));
                    control_tV_Numero_Movil.setTextColor                (ContextCompat.getColor(DatosDelClienteActivity.this,R.color.color_texto_item_listado_activo));
                    control_tV_Acepta_Alertas.setTextColor              (ContextCompat.getColor(DatosDelClienteActivity.this,R.color.color_texto_item_listado_activo));
                }
                    else
                {
                    control_cL.setBackgroundColor                       (ContextCompat.getColor(DatosDelClienteActivity.this,R.color.color_item_listado_no_activo));

                    control_tV_Nombre.setBackgroundColor                (ContextCompat.getColor(DatosDelClienteActivity.this,R.color.color_item_listado_no_activo));
                    control_tV_Numero_Movil.setBackgroundColor          (ContextCompat.getColor(DatosDelClienteActivity.this,R.color.color_item_listado_no_activo));
                    control_tV_Acepta_Alertas.setBackgroundColor        (ContextCompat.getColor(DatosDelClienteActivity.this,R.color.color_item_listado_no_activo));

                    control_tV_Nombre.setTextColor                      (ContextCompat.getColor(DatosDelClienteActivity.this,R.color.color_texto_item_listado_no_activo));
                    control_tV_Numero_Movil.setTextColor                (ContextCompat.getColor(DatosDelClienteActivity.this,R.color.color_texto_item_listado_no_activo));
                    control_tV_Acepta_Alertas.setTextColor              (ContextCompat.getColor(DatosDelClienteActivity.this,R.color.color_texto_item_listado_no_activo));
                };

                control_tV_Nombre.setText                   (item.propietario);

                // A number under the minimum length is shown blank. The same cut-off decides the
                // test-alert entry and which numbers go to the contact list.
                if (item.numero_movil.length()<Constantes._LONGITUD_MINIMA_DE_CELULAR)
                {
                    control_tV_Numero_Movil.setText                     ("");
                }
                    else
                {
                    control_tV_Numero_Movil.setText                     (item.numero_movil);
                };

                switch (item.acepta_alertas)
                {
                    case Constantes._CLIENTE_MOVIL__NO_EXISTE:control_tV_Acepta_Alertas.setText(R.string.texto_aun_no_registrado);
                        break;
                    case Constantes._CLIENTE_MOVIL__NO_ACEPTA_ALERTAS:control_tV_Acepta_Alertas.setText(R.string.texto_no_acepta_alertas);
                        break;
                    case Constantes._CLIENTE_MOVIL__PENDIENTE_DE_CONFIRMAR_SI_ACEPTA_ALERTAS:control_tV_Acepta_Alertas.setText(R.string.texto_pendiente_de_confirmar);
                        break;
                    case Constantes._CLIENTE_MOVIL__ACEPTA_ALERTAS:control_tV_Acepta_Alertas.setText(R.string.texto_si_acepta_alertas);
                        break;
                    default:control_tV_Acepta_Alertas.setText("¿?");
                        break;
                };
            }
        }

        /**
         * The same ArrayList object the activity holds, so the activity's clear and add calls
         * change what this adapter shows.
         */
        private final                 ArrayList                             <Tipos.clase_moviles_a_llamar>
                                      datos_mostrados_local;

        AdaptadorListadoNumerosALosQueAvisar(ArrayList<Tipos.clase_moviles_a_llamar> datos_iniciales_a_mostrar)
        {
            datos_mostrados_local                                                                                       =datos_iniciales_a_mostrar;
        }

        @Override
        public ListadoViewHolder onCreateViewHolder               (ViewGroup viewGroup, int viewType)
        {
            View itemView                                                                                               =LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_datos_de_cliente_moviles_a_llamar_item,viewGroup,false);

            // The adapter is the click listener for every row. The row is found later from the
            // tapped view, not from a position captured here, so it stays right after rows move.
            itemView.setOnClickListener         (this);

            return new ListadoViewHolder        (itemView);
        }

        //  Guardamos una referencia al clickListener de la actividad:
        private       View.OnClickListener listener;

        /**
         * Until a listener is set, onClick does nothing.
         */
        void setOnClickListener       (View.OnClickListener listener)
        {
            this.listener                                                                                               =listener;
        }

        @Override
        public void onClick           (View view)
        {
            if (listener!=null)
            {
                //  Disparamos el click del activity:
                listener.onClick                                                                                        (view);
            };
        }

        @Override
        public void onBindViewHolder  (ListadoViewHolder viewHolder, int pos)
        {
            Tipos.clase_moviles_a_llamar item                                                                           =datos_mostrados_local.get(pos);

            viewHolder.bindTitulo       (item);
        }

        @Override
        public       int getItemCount ()
        {
            // A null list counts as 0 rows.
            return (datos_mostrados_local                                                                               ==null)?0:datos_mostrados_local.size();
        }
    }

    /**
     * Watches the unregister thread. While that thread is alive it sleeps a second and checks
     * again; once it has ended it clears the reference. On the next pass it removes the overlay
     * and, if registrado is 1, deletes the database and ends the app. As an inner class it reads
     * the activity's fields directly.
     */
    public class ClaseHiloFinDesRegistroNumero                                                                          extends Thread
    {
        /**
         * A weak reference, so this thread does not keep the context alive. If the context has
         * been collected, get returns null and the database is left in place.
         */
        private final WeakReference<Context>                                context;
        private         boolean                                             salir_del_hilo;

        ClaseHiloFinDesRegistroNumero(Context contexto)
        {
            this                                                                            .context                    =new WeakReference<>(contexto);
            this                                                                            .salir_del_hilo             =false;
        }

        /**
         * Sets the exit flag and interrupts a sleep in progress. The loop tests the flag only at
         * its top, so the current pass finishes first.
         */
        void Interrumpir_y_Salir    ()
        {
            this                                                                            .salir_del_hilo             =true;
            this                                                                            .interrupt                  ();
        }

        @Override
        public void run               ()
        {
            while (!salir_del_hilo)
            {
                if (hilo_conexion_servidor_registro__desregistrar_numero!=null)
                {
                    if (hilo_conexion_servidor_registro__desregistrar_numero.isAlive())
                    {
                        try
                        {
                            // An interrupt ends the sleep early. The exception is swallowed and
                            // the loop tests salir_del_hilo again.
                            sleep                                                                                       (1000);
                        }
                        catch (InterruptedException excepcion)
                        {
                            //  Si alguien lo interrumpe, no pasa nada, continuamos bucle:
                        };
                    }
                        else
                    {
                        // Clearing the reference moves the next pass into the else branch, which
                        // handles the result. The thread was seen as ended through isAlive, and
                        // Java's memory model then makes every value it wrote to the result object
                        // visible here.
                        hilo_conexion_servidor_registro__desregistrar_numero                                            =null;
                    };
                }
                    else
                {
                    // The overlay is changed through runOnUiThread because views may only be
                    // touched on the UI thread.
                    runOnUiThread                                               (() ->
                                                                                 {
                                                                                     control_cL_Barra_de_Progreso.setVisibility                     (View.INVISIBLE);
                                                                                     getWindow().clearFlags                                         (WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                                                 }
                                                                                );

                    // Only when registrado is 1 does the app go on to delete the database and end;
                    // any other value just leaves the screen usable again.
                    if (datos_de_salida_clase_hilo_desregistro_movil.registrado==1)
                    {
                        Context contexto                                                                                =this.context.get();

                        if (contexto!=null)
                        {
                            // deleteDatabase returns false when nothing was deleted, and then the
                            // app keeps running.
                            boolean resultado_del_borrado                                                               =contexto.deleteDatabase(Consultas_BD._NOMBRE_DE_LA_BBDD);

                            if (resultado_del_borrado)
                            {
                                runOnUiThread                                   (() ->
                                                                                 {
                                                                                     // finishAndRemoveTask closes the task, then
                                                                                     // System.exit(0) ends the process, so nothing after
                                                                                     // it runs.
                                                                                     finishAndRemoveTask                        ();
                                                                                     System.exit                                                                            (0);
                                                                                 }
                                                                                );
                            };
                        };
                    };

                    // Whatever the result, the loop ends after this pass, so each watcher handles
                    // a single unregister request.
                    salir_del_hilo                                                                                      =true;
                };
            };
        }
    }
}
