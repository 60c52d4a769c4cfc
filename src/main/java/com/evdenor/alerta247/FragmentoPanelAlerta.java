package com.evdenor.alerta247;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class FragmentoPanelAlerta extends Fragment
{
    interface FragmentoPanelAlertaListener
    {
        public void Enviar_de_FragmentoPanelAlerta_a_MainActivity__Aplicar_Alerta();
        /**
         * Both callbacks are delivered to the hosting activity, which switches between alert mode
         * and the waiting state.
         */
        public void Enviar_de_FragmentoPanelAlerta_a_MainActivity__Volver_de_Alerta_a_Estado_de_Espera();
    }


    private static WeakReference<FragmentoPanelAlerta> instance = null;
    private FragmentoPanelAlertaListener mCallback;


    private ConstraintLayout        control_cL  = null;

    private TextView                control_tV_Nombre  = null;
    private TextView                control_tV_Direccion  = null;
    private TextView                control_tV_Mantener_Pulsado = null;
    private TextView                control_tV_Todo_Bien = null;
    private TextView                control_tV_Fuera_de_Horario = null;
    private TextView                control_tV_Sin_Conexion = null;
    private ImageView               control_iV_Alerta_Recibida  = null;
    private ImageView               control_iV_Enviar_Alerta  = null;
    private ImageView               control_iV_Detener_Alerta  = null;
    private Button                  control_b_Silenciar_Alerta = null;
    private TextView                control_tV_Mi_Numero = null;
    private TextView                control_tV_Numero_de_Moviles_Conectados = null;
    private TextView                control_tV_Fecha_Fin_Servicio   = null;
    private ImageView               control_iV_Bluetooth = null;
    private TextView                control_tV_Info_Bluetooth = null;
    private ConstraintLayout        control_cL_Datos_Si_Tranquilo = null;
    private ConstraintLayout        control_cL_Datos_Si_Alerta = null;

    private Context                 contexto = null;


    // getInstance()
    // Devuelve la instancia de FragmentoPanelAlerta.
    // Devuelve - La instancia.
    public static FragmentoPanelAlerta getInstance()
    {
        if (instance == null)
        {
            instance = new WeakReference<FragmentoPanelAlerta>(new FragmentoPanelAlerta());
        }

        return instance.get();
    }

    // onDetach()
    // Al liberar el Fragmento, libera la memoria de la clase y del Listener.
    @Override
    public void onDetach()
    {
        super.onDetach();
        // Clearing the static reference makes the next getInstance call create a new fragment
        // instead of returning one that is detached.
        instance = null;
        mCallback = null;
    }

    // onAttach (Recibe la actividad que lo está llamando)
    // El fragmento se apoya en la actividad que lo está llamando (Esa es su funcionalidad).
    // La actividad (Que tiene que implementar el protocolo) le enviará los mensajes de callback.
    // Recibe el contexto de la actividad desde la que lo llaman.
    @Override
    public void onAttach(Context Contexto)
    {
        super.onAttach(Contexto);

        this.contexto = Contexto;

        try
        {
            // The hosting activity must implement FragmentoPanelAlertaListener; otherwise
            // attaching fails with a ClassCastException naming the context.
            mCallback = (FragmentoPanelAlertaListener) Contexto;
        }
        catch (ClassCastException excepcion)
        {
            throw new ClassCastException(Contexto + " tiene que implementar los Listener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    // onCreateView
    // Los controles no están creados aún.
    // Establece el layout y recoge los controles que permiten ser gestionados desde el Java.
    // Parametro inflater - El objeto inflater asocia a los contoles al layout XML.
    // Parametro container - La vista padre a la que se anclará la interfaz del fragmento.
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        final View vista_raiz = inflater.inflate(R.layout.layout_fragmento_panel_alerta, container, false);

        control_cL = vista_raiz.findViewById(R.id.FragmentoPanelAlerta_cL);
        control_tV_Nombre = vista_raiz.findViewById(R.id.FragmentoPanelAlerta_tV_Nombre);
        control_tV_Direccion  = vista_raiz.findViewById(R.id.FragmentoPanelAlerta_tV_Direccion);
        control_tV_Mantener_Pulsado = vista_raiz.findViewById(R.id.FragmentoPanelAlerta_tV_Mantener_Pulsado);
        control_tV_Todo_Bien = vista_raiz.findViewById(R.id.FragmentoPanelAlerta_tV_Todo_Bien);
        control_tV_Fuera_de_Horario = vista_raiz.findViewById(R.id.FragmentoPanelAlerta_tV_Fuera_de_Horario);
        control_tV_Sin_Conexion = vista_raiz.findViewById(R.id.FragmentoPanelAlerta_tV_Sin_Conexion);
        control_iV_Alerta_Recibida = vista_raiz.findViewById(R.id.FragmentoPanelAlerta_iV_Alerta_Recibida);
        control_iV_Enviar_Alerta  = vista_raiz.findViewById(R.id.FragmentoPanelAlerta_iV_Enviar_Alerta);
        control_iV_Detener_Alerta  = vista_raiz.findViewById(R.id.FragmentoPanelAlerta_iV_Detener_Alerta);
        control_tV_Mi_Numero = vista_raiz.findViewById(R.id.FragmentoPanelAlerta_tV_Mi_Numero);
        control_b_Silenciar_Alerta = vista_raiz.findViewById(R.id.FragmentoPanelAlerta_b_Silenciar_Alerta);
        control_tV_Numero_de_Moviles_Conectados = vista_raiz.findViewById(R.id.FragmentoPanelAlerta_tV_Numero_de_Moviles_Conectados);
        control_tV_Fecha_Fin_Servicio  = vista_raiz.findViewById(R.id.FragmentoPanelAlerta_tV_Fecha_Fin_Servicio);
        control_iV_Bluetooth = vista_raiz.findViewById(R.id.FragmentoPanelAlerta_iV_Bluetooth);
        control_tV_Info_Bluetooth = vista_raiz.findViewById(R.id.FragmentoPanelAlerta_tV_Info_Bluetooth);
        control_cL_Datos_Si_Tranquilo  = vista_raiz.findViewById(R.id.FragmentoPanelAlerta_cL_Datos_Si_Tranquilo);
        control_cL_Datos_Si_Alerta  = vista_raiz.findViewById(R.id.FragmentoPanelAlerta_cL_Datos_Si_Alerta);

        // The panel always starts in normal mode; alert data is applied later in onStart through
        // Mostrar_Datos_de_Alerta.
        control_cL_Datos_Si_Tranquilo.setVisibility(View.VISIBLE);
        control_cL_Datos_Si_Alerta.setVisibility(View.GONE);

        if (VG.vg_datos_movil.numero_de_movil.numero_nacional.isEmpty() == true)
        {
            control_tV_Mi_Numero.setText("?");
        }
        else
        {
            control_tV_Mi_Numero.setText(VG.vg_datos_movil.numero_de_movil.numero_nacional);
        }

        control_b_Silenciar_Alerta.setOnClickListener(view -> Desactivar_Alerta());

        control_iV_Alerta_Recibida.setOnLongClickListener(v ->
        {
            Quitar_Alerta(false);
            return true;
        });

        control_tV_Fecha_Fin_Servicio.setOnClickListener(v ->
        {
            final Intent intent_FormaDePagoActivity = new Intent(contexto, FormaDePagoActivity.class);
            // NEW_TASK is set because the intent is started with the stored context, which is not
            // necessarily an activity.
            intent_FormaDePagoActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent_FormaDePagoActivity);
        });

        control_iV_Enviar_Alerta.setOnClickListener(v->
        {
            if (Comun.Generar_Alerta_Si_Pulsaciones_Son_Correctas() == true)
            {
                final Intent intent_ServicioAlertas247 = new Intent(contexto, ServicioAlertas247.class);

                // En función del tipo de alerta que se ha configurado para enviar se lanzará una u otra.
                switch (VG.vg_datos_cliente.tipo_alerta_a_enviar)
                {
                    case Constantes._TIPO_ALERTA_A_ENVIAR__POSICION_FIJA:
                        intent_ServicioAlertas247.putExtra("id", Constantes._TIPO_DATOS_A_SERVICIO__ENVIAR_ALERTA_POSICION_FIJA_REAL);
                        break;
                    case Constantes._TIPO_ALERTA_A_ENVIAR__POSICION_VARIABLE:
                        intent_ServicioAlertas247.putExtra("id", Constantes._TIPO_DATOS_A_SERVICIO__ENVIAR_ALERTA_POSICION_VARIABLE_REAL);
                        break;
                }

                // From Android 8.0 a background app must use startForegroundService, and the
                // service has to call startForeground shortly after starting.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    contexto.startForegroundService(intent_ServicioAlertas247);
                }
                else
                {
                    contexto.startService(intent_ServicioAlertas247);
                }
            }
        });

        control_iV_Detener_Alerta.setOnClickListener(v->
        {
            // Guarded so a second tap on STOP while the end order is pending does not send the
            // cancel request again; once the flag below is set, this branch is skipped until the
            // sending state changes.
            if (VG.vg_datos_enviar_alerta.enviando_alerta == true && VG.vg_datos_enviar_alerta.enviar_terminar_alerta_que_se_esta_enviando == false)
            {
                // Marco en la variable global la alerta que quiero cancelar.
                VG.vg_datos_enviar_alerta.fecha_hora_cliente_alerta_UTC__alerta_que_se_esta_enviando_a_terminar = VG.vg_datos_enviar_alerta.alerta.fecha_hora_cliente_alerta_UTC;

                // Marco que hay que terminar la alerta que se está enviando.
                VG.vg_datos_enviar_alerta.enviar_terminar_alerta_que_se_esta_enviando = true;

                // Doy orden de que el servicio cancele la alerta activa.
                if (Comun.Servicio_Activo(contexto, ServicioAlertas247.class) == true)
                {
                    final Intent intent_ServicioAlertas247 = new Intent(contexto, ServicioAlertas247.class);
                    intent_ServicioAlertas247.putExtra("id", Constantes._TIPO_DATOS_A_SERVICIO__DETENER_ALERTA_QUE_SE_ESTA_ENVIANDO);

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        contexto.startForegroundService(intent_ServicioAlertas247);
                    }
                    else
                    {
                        contexto.startService(intent_ServicioAlertas247);
                    }
                }
            }

            // Oculto el botón de "STOP"
            Mostrar_Botones_Enviar_Detener_Alerta();
        });

        return vista_raiz;
    }

    // onStart:
    // El Fragmento se acaba de hacer visible.
    @Override
    public void onStart()
    {
        super.onStart();

        Mostrar_Botones_Enviar_Detener_Alerta();

        // Si tengo datos para aplicar los aplico.
        if (VG.vg_datos_de_alerta_recibida.aplicar_alerta == true)
        {
            // Marco que los he gastado y le digo a la interfaz que los aplique.
            VG.vg_datos_de_alerta_recibida.aplicar_alerta = false;
            Mostrar_Datos_de_Alerta();
        }

        Actualizar_Visibilidad_Info_Alertas_Recibidas();
        Actualizar_Conectados();
        Actualizar_Fecha_Fin_Servicio();
        Actualizar_Info_Bluetooth();
    }

    // onResume
    // El Fragmento está a punto de estar disponible para que el usuario pueda interactuar.
    @Override
    public void onResume()
    {
        super.onResume();
    }

    // Procedimiento que rellena las etiquetas con los datos de la alerta y pone el fondo rojo y las funcionalidades de alerta.
    void Mostrar_Datos_de_Alerta()
    {
        // Si la clase de Fragmento ya ha sido creada...
        if (control_cL_Datos_Si_Alerta != null)
        {
            // Se le envia al MainActivity que debe entrar en alerta.
            mCallback.Enviar_de_FragmentoPanelAlerta_a_MainActivity__Aplicar_Alerta();

            control_tV_Todo_Bien.setVisibility(View.GONE);
            control_tV_Fuera_de_Horario.setVisibility(View.GONE);
            control_tV_Sin_Conexion.setVisibility(View.GONE);
            control_cL.setBackgroundColor(ContextCompat.getColor(contexto, R.color.color_rojo_alerta));
            control_cL_Datos_Si_Tranquilo.setVisibility(View.GONE);
            control_cL_Datos_Si_Alerta.setVisibility(View.VISIBLE);

            // Ya tengo los datos para aplicar. Visualizo todos les datos y botones de alerta.
            control_tV_Nombre.setText(VG.vg_datos_de_alerta_recibida.alerta_recibida.nombre);
            control_tV_Direccion.setText(VG.vg_datos_de_alerta_recibida.alerta_recibida.direccion);
            control_b_Silenciar_Alerta.setVisibility(View.VISIBLE);

            // Only types 1 and 61 change the image, the button text and the hold hint; any other
            // type keeps whatever these controls showed before.
            switch (VG.vg_datos_de_alerta_recibida.alerta_recibida.tipo_de_alerta)
            {
                case Constantes._TIPO_DE_ALERTA__POSICION_FIJA_REAL:
                    control_iV_Alerta_Recibida.setVisibility(View.VISIBLE);
                    control_b_Silenciar_Alerta.setText(R.string.silenciar_alerta);
                    control_tV_Mantener_Pulsado.setVisibility(View.VISIBLE);
                    break;
                case Constantes._TIPO_DE_ALERTA__POSICION_FIJA_DE_PRUEBA:
                    control_iV_Alerta_Recibida.setVisibility(View.INVISIBLE);
                    control_b_Silenciar_Alerta.setText(R.string.silenciar_prueba);
                    control_tV_Mantener_Pulsado.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    // Muestra la información de alerta dependiendo de si la alerta se gestiona en esta pantalla o en otra.
    void Actualizar_Visibilidad_Info_Alertas_Recibidas()
    {
        if (control_cL_Datos_Si_Alerta != null)
        {
            // In alert mode all three status labels are GONE; in normal mode they use INVISIBLE so
            // they keep their layout space.
            if (control_cL_Datos_Si_Alerta.getVisibility() == View.VISIBLE)
            {
                control_tV_Todo_Bien.setVisibility(View.GONE);
                control_tV_Fuera_de_Horario.setVisibility(View.GONE);
                control_tV_Sin_Conexion.setVisibility(View.GONE);
            }
            else
            {
                if (VG.vg.conectados_a_servidor == true)
                {
                    control_tV_Todo_Bien.setVisibility(View.VISIBLE);

                    if (VG.vg.dentro_de_horario == true)
                    {
                        control_tV_Fuera_de_Horario.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        control_tV_Fuera_de_Horario.setVisibility(View.VISIBLE);
                    }

                    control_tV_Sin_Conexion.setVisibility(View.INVISIBLE);
                }
                else
                {
                    // Without a connection only one warning is shown: outside hours wins over no
                    // connection.
                    control_tV_Todo_Bien.setVisibility(View.INVISIBLE);

                    if (VG.vg.dentro_de_horario == true)
                    {
                        control_tV_Fuera_de_Horario.setVisibility(View.INVISIBLE);
                        control_tV_Sin_Conexion.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        control_tV_Fuera_de_Horario.setVisibility(View.VISIBLE);
                        control_tV_Sin_Conexion.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    // Actualizar_Conectados:
    // Muestra el numero de Alerta247 conectados con el propio.
    void Actualizar_Conectados()
    {
        short conectados;

        if (VG.vg.conectados_a_servidor == false)
        {
            conectados = 0;
        }
        else
        {
            conectados = VG.vg_datos_cliente.numero_de_moviles_conectados_a_los_que_enviar_alertas;
        }

        // Green only when at least one device is connected and payment is active; zero devices or
        // expired payment show red.
        if (conectados != 0 && VG.vg_datos_enviar_alerta.isPagoActivo() == true)
        {
            control_tV_Numero_de_Moviles_Conectados.setTextColor(ContextCompat.getColor(contexto, R.color.verde_oscuro));
        }
        else
        {
            control_tV_Numero_de_Moviles_Conectados.setTextColor(ContextCompat.getColor(contexto, R.color.rojo));
        }

        // Muestra el número de moviles conectado.
        control_tV_Numero_de_Moviles_Conectados.setText(String.format(Locale.getDefault(), " %02d/%02d", conectados, (VG.vg_datos_cliente.numero_de_moviles)));
    }

    //Desactivar_Alerta: Botón de Silenciar
    public void Desactivar_Alerta()
    {
        // Ordena al servicio que desactive la alerta.
        if (Comun.Servicio_Activo(contexto, ServicioAlertas247.class) == true)
        {
            final Intent intent_ServicioAlertas247 = new Intent(contexto, ServicioAlertas247.class);
            intent_ServicioAlertas247.putExtra("id", Constantes._TIPO_DATOS_A_SERVICIO__APAGAR_SONIDO_Y_VIBRACION);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                contexto.startForegroundService(intent_ServicioAlertas247);
            }
            else
            {
                contexto.startService(intent_ServicioAlertas247);
            }
        }

        final NotificationManager notificationManager = (NotificationManager) contexto.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
        {
            // Borro las notificaciones del sistema operativo.
            notificationManager.cancel(VG.vg_datos_de_alerta_recibida.alerta_recibida.id_alerta_recibida);
        }

        // Si la alerta SI se está gestionando en esta pantalla solo se oculta el botón de Silenciar.
        if (control_iV_Alerta_Recibida.getVisibility() == View.VISIBLE)
        {
            // Se oculta el botón de Silenciar alerta para que no se vuelva a pulsar y de problemas.
            control_b_Silenciar_Alerta.setVisibility(View.INVISIBLE);
        }
        else
        {
            // Si la alerta NO se está gestionando en esta pantalla se le avisa a la actividad principal que puede volver al estado normal.
            Quitar_Alerta(true);
        }
    }

    // Quitar_Alerta
    // Vuelve al estado normal de la aplicación.
    private void Quitar_Alerta(final boolean viene_de_desactivar_alerta)
    {
        // The flag stops the mutual call with Desactivar_Alerta: that method calls back here with
        // true only when the alert image is hidden, and the true branch never calls it again, so
        // the chain ends after two calls.
        if (viene_de_desactivar_alerta == false)
        {
            // Si viene del botón silenciar no es necesario (está de más) mandar el mensaje de desactivar alerta.
            Desactivar_Alerta();
        }

        // Aviso a la actividad principal que vuelva al estado de espera.
        mCallback.Enviar_de_FragmentoPanelAlerta_a_MainActivity__Volver_de_Alerta_a_Estado_de_Espera();

        // Vuelvo al layout inicial con los datos normales.
        control_cL_Datos_Si_Tranquilo.setVisibility(View.VISIBLE);
        control_cL_Datos_Si_Alerta.setVisibility(View.GONE);
        control_cL.setBackgroundColor(ContextCompat.getColor(contexto, R.color.color_fondo));

        // Must run after the normal layout is made visible again, because it reads the alert
        // layout's visibility to choose which status labels to show.
        Actualizar_Visibilidad_Info_Alertas_Recibidas();
    }

    void Actualizar_Fecha_Fin_Servicio()
    {
        if(control_tV_Fecha_Fin_Servicio != null)
        {
            if(VG.vg_datos_enviar_alerta.isPagoActivo() == true)
            {
                control_tV_Fecha_Fin_Servicio.setText(String.format("Servicio %s", VG.vg_datos_enviar_alerta.getFechaFinServicioMoviles()));
                control_tV_Fecha_Fin_Servicio.setTextColor(ContextCompat.getColor(contexto, R.color.color_texto));
                control_tV_Fecha_Fin_Servicio.setBackground(ContextCompat.getDrawable(contexto, R.drawable.rectangulo_redondeado_relleno_gris_claro));
            }
            else
            {
                control_tV_Fecha_Fin_Servicio.setText(R.string.servicio_expirado);
                control_tV_Fecha_Fin_Servicio.setTextColor(ContextCompat.getColor(contexto, R.color.blanco));
                control_tV_Fecha_Fin_Servicio.setBackground(ContextCompat.getDrawable(contexto, R.drawable.rectangulo_redondeado_boton_naranja));
            }
        }
    }

    // Mostrar_Botones_Enviar_Detener_Alerta()
    // Muestra el botón de STOP y oculta el botón de enviar o viceversa.
    void Mostrar_Botones_Enviar_Detener_Alerta()
    {
        // The update methods check a control for null because they can be called before
        // onCreateView has assigned the controls.
        if (control_iV_Detener_Alerta != null)
        {
            // Sólo muestro el botón de cancelar alerta cuando se está enviando una alerta de tipo 65, 5, 66 o 6 que aún no se ha mandado terminar.
            if (VG.vg_datos_enviar_alerta.enviando_alerta == true && VG.vg_datos_enviar_alerta.enviar_terminar_alerta_que_se_esta_enviando == false)
            {
                // The STOP button appears only while one of types 65, 5, 66 or 6 is being sent and
                // its end has not been ordered yet; every other case shows the send button
                // instead.
                if (
                        VG.vg_datos_enviar_alerta.alerta.tipo_de_alerta != Constantes._TIPO_DE_ALERTA__POSICION_VARIABLE_DE_PRUEBA &&
                                VG.vg_datos_enviar_alerta.alerta.tipo_de_alerta != Constantes._TIPO_DE_ALERTA__POSICION_VARIABLE_REAL &&

                                VG.vg_datos_enviar_alerta.alerta.tipo_de_alerta != Constantes._TIPO_DE_ALERTA__SEGUIMIENTO_DE_PRUEBA &&
                                VG.vg_datos_enviar_alerta.alerta.tipo_de_alerta != Constantes._TIPO_DE_ALERTA__SEGUIMIENTO_REAL
                )
                {
                    // The send button is shown only when alerts may be generated from the in-app
                    // button; otherwise it stays invisible but keeps its space.
                    if (VG.vg_datos_bluetooth.isGenerarAlertasConBotonEnApp() == true)
                    {
                        control_iV_Enviar_Alerta.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        control_iV_Enviar_Alerta.setVisibility(View.INVISIBLE);
                    }

                    control_iV_Detener_Alerta.setVisibility(View.INVISIBLE);
                }
                else
                {
                    control_iV_Enviar_Alerta.setVisibility(View.INVISIBLE);
                    control_iV_Detener_Alerta.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                if (VG.vg_datos_bluetooth.isGenerarAlertasConBotonEnApp() == true)
                {
                    control_iV_Enviar_Alerta.setVisibility(View.VISIBLE);
                }
                else
                {
                    control_iV_Enviar_Alerta.setVisibility(View.INVISIBLE);
                }

                control_iV_Detener_Alerta.setVisibility(View.INVISIBLE);
            }
        }
    }

    // Actualizar_Info_Bluetooth: Actualiza el icono y el texto del bluetooth.
    void Actualizar_Info_Bluetooth()
    {
        if (control_iV_Bluetooth != null)
        {
            // Obtengo la información de las variables globales.
            // Atención: El estado inicial (aún desconocido) es un "NULL".
            if (VG.vg_datos_bluetooth.getBluetoothSoportado() != null)
            {
                if (VG.vg_datos_bluetooth.getBluetoothSoportado() == true)
                {
                    if (VG.vg_datos_bluetooth.isConectado() == true)
                    {
                        control_iV_Bluetooth.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(contexto, R.color.color_texto)));

                        // El color del botón es siempre el mismo. Lo único que cambia el color del texto (Color del Nombre y la Mac.)
                        if (VG.vg_datos_bluetooth.isBotonBluetoothConectado() == true)
                        {
                            control_tV_Info_Bluetooth.setText(VG.vg_datos_bluetooth.getNombre_y_MAC());
                            control_tV_Info_Bluetooth.setTextColor(ContextCompat.getColor(contexto, R.color.color_texto));
                        }
                        else
                        {
                            control_tV_Info_Bluetooth.setText(VG.vg_datos_bluetooth.getNombre_y_MAC());
                            control_tV_Info_Bluetooth.setTextColor(ContextCompat.getColor(contexto, R.color.rojo));
                        }
                    }
                    else
                    {
                        control_iV_Bluetooth.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(contexto, R.color.rojo)));
                        control_tV_Info_Bluetooth.setText(VG.vg_datos_bluetooth.getNombre_y_MAC());
                        control_tV_Info_Bluetooth.setTextColor(ContextCompat.getColor(contexto, R.color.rojo));
                    }
                }
                else
                {
                    control_iV_Bluetooth.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(contexto, R.color.gris9F)));
                    control_tV_Info_Bluetooth.setText(R.string.texto_bluetooth_no_soportado);
                    control_tV_Info_Bluetooth.setTextColor(ContextCompat.getColor(contexto, R.color.gris9F));
                }
            }
            else
            {
                control_iV_Bluetooth.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(contexto, R.color.gris9F)));
                control_tV_Info_Bluetooth.setText("-");
                control_tV_Info_Bluetooth.setTextColor(ContextCompat.getColor(contexto, R.color.gris9F));
            }
        }
    }

} // public class FragmentoPanelAlerta extends Fragment
