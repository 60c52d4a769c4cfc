/*
 * Shows the schedules stored in the Horarios table as a vertical list, each row giving its time
 * range in the device's 12- or 24-hour style and its active weekdays. onCreate builds the shared
 * time formatter before Rellenar_Listado_Horas fills datos, because each list entry formats its
 * title when it is constructed. The adapter holds the same list, so rows replaced by the tick
 * handler show on the next rebind. Toggling a row writes the new activo value to the database and
 * informs ServicioAlertas247; editing or adding opens CrearUnHorarioActivity and closes this
 * screen.
 */
package com.evdenor.alerta247;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class ListadoHorariosActivity extends AppCompatActivity {

    private RecyclerView control_rV_Listado_Horas;
    private TextView control_tV_Segundo_Paso;
    private TextView control_tV_Agregar_Horario;
    private TextView control_tV_Continuar;

    /**
     * UTC calendar attached to the formatter, so stored hour values are read as milliseconds from
     * midnight UTC: hora_desde 28800000 (8 × 3600000) renders as 08:00 in 24-hour mode, with no
     * shift from the device time zone.
     */
    Calendar calendario;
    DateFormat formato_corto_de_hora_del_sistema;

    /**
     * Row models shared by reference with the adapter, which only replaces entries and never adds
     * or removes them.
     */
    ArrayList<clase_listado_horarios> datos;


    /**
     * Returns to DatosDelClienteActivity while client data is still missing, otherwise to
     * MainActivity. CLEAR_TOP with SINGLE_TOP reuses an existing instance and drops the activities
     * above it, and finish() removes this screen. The Continuar button also ends up here.
     */
    @Override
    public void onBackPressed() {
        Intent intent_Activity_destino;
        if (!VG.vg_datos_cliente.getExisten_datos_cliente())
            intent_Activity_destino = new Intent(this, DatosDelClienteActivity.class);
        else
            intent_Activity_destino = new Intent(this, MainActivity.class);
        intent_Activity_destino.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent_Activity_destino);

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_listado_horarios);


        control_rV_Listado_Horas = findViewById(R.id.listado_horarios_rV_Listado_Horas);
        control_tV_Segundo_Paso = findViewById(R.id.listado_horarios_tV_Segundo_Paso);
        control_tV_Agregar_Horario = findViewById(R.id.listado_horarios_tV_Agregar_Horario);
        control_tV_Continuar = findViewById(R.id.listado_horarios_tV_Continuar);

        control_tV_Agregar_Horario.setOnClickListener(this::listado_horarios_tV_Agregar_Horario_onClick);
        control_tV_Continuar.setOnClickListener(this::listado_horarios_tV_Continuar_onClick);

		// Asignar la hora-.
        DateFormat formato_de_hora_del_sistema;

		// The skeleton picks 24-hour ("Hm") or 12-hour ("hm") fields, and getBestDateTimePattern
		// orders them and adds the am/pm marker for the locale.
		if (android.text.format.DateFormat.is24HourFormat(this)) {
			formato_de_hora_del_sistema = new SimpleDateFormat(
					android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "Hm"),
					Locale.getDefault());
		}
		else {
			formato_de_hora_del_sistema = new SimpleDateFormat(
					android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "hm"),
					Locale.getDefault());
		}

        // The same object is stored in the field, so the setCalendar call below also sets the time
        // zone used by every row title.
        formato_corto_de_hora_del_sistema = formato_de_hora_del_sistema;

        calendario = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendario.set(Calendar.MILLISECOND, 0);

        formato_de_hora_del_sistema.setCalendar(calendario);


        // Crear la lista de datos.
        datos = new ArrayList<>();

        // Rellenar el Listado de Horarios.
        Rellenar_Listado_Horas();

        // Chooses once between the empty-state text and the list. The tick handler keeps the row
        // count unchanged, so this choice stays valid while the screen is open.
        if (datos.size() > 0) {
            control_tV_Segundo_Paso.setVisibility(View.INVISIBLE);
            control_rV_Listado_Horas.setVisibility(View.VISIBLE);
        }
        else {
            control_tV_Segundo_Paso.setVisibility(View.VISIBLE);
            control_rV_Listado_Horas.setVisibility(View.INVISIBLE);
        }

        Adaptador_ListadoHorarios adaptador_listado_horarios = new Adaptador_ListadoHorarios(datos);
        control_rV_Listado_Horas.setAdapter(adaptador_listado_horarios);
        control_rV_Listado_Horas.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Stores in the global configuration state whether at least one schedule exists. Doing
        // this on pause covers every way of leaving, including the navigation paths that call
        // finish().
        VG.vg.estado_configuracion.existe_horario = datos.size() > 0;
    }


    public void listado_horarios_tV_Agregar_Horario_onClick(View view) {
        Intent intent_CrearUnHorarioActivity = new Intent(this, CrearUnHorarioActivity.class);
        intent_CrearUnHorarioActivity.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        // Passes -1 instead of an id_horario, which CrearUnHorarioActivity receives under the same
        // key the edit icon uses with a real id.
        intent_CrearUnHorarioActivity.putExtra("com.evdenor.alertas.id", -1);
        startActivity(intent_CrearUnHorarioActivity);

        finish();
    }


    public void listado_horarios_tV_Continuar_onClick(View view) {
        onBackPressed();
    }


    /**
     * Clears datos and reloads it from the database in id_horario order. One horario object is
     * refilled for every row and passed to each new entry, which works out its title and day flags
     * at construction. With no rows, datos stays empty. If getReadableDatabase returns null,
     * nothing is read, but the helper is still closed.
     */
    public void Rellenar_Listado_Horas() {
		Tipos.clase_horarios horario = new Tipos.clase_horarios();

		datos.clear();

        Consultas_BD helper_base_de_datos = new Consultas_BD(this, null);
        SQLiteDatabase base_de_datos = helper_base_de_datos.getReadableDatabase();

        if (base_de_datos != null) {
            // Column order here fixes the indexes 0 to 4 read below.
            Cursor cursor = base_de_datos.rawQuery("SELECT id_horario,dias_semana,hora_desde,hora_hasta,activo FROM Horarios ORDER BY id_horario", null);

            boolean continuar = cursor.moveToFirst();

            while (continuar) {
				horario.id_horario = cursor.getInt(0);
				horario.dias_semana = cursor.getInt(1);
				horario.hora_desde = cursor.getLong(2);
				horario.hora_hasta = cursor.getLong(3);
				horario.activo = cursor.getInt(4);

                datos.add(new clase_listado_horarios(horario));

                continuar = cursor.moveToNext();
            }

            cursor.close();

            base_de_datos.close();
        }

        helper_base_de_datos.close();
    }


	/**
	 * Per-row view model. The title and weekday flags are computed once in the constructor, so a
	 * change needs a new instance, as the tick handler does.
	 */
	private class clase_listado_horarios {
        private final Tipos.clase_horarios horario;
		private final String titulo;
        /**
         * Eight slots so that day numbers 1 to 7 index the array directly. Slot 0 is never used.
         */
        private final boolean[] dia_activo = new boolean[8];


		clase_listado_horarios (Tipos.clase_horarios horario_) {
			// Copiar el horario original.
            horario = new Tipos.clase_horarios(horario_);

			titulo = formato_corto_de_hora_del_sistema.format(horario_.hora_desde) +
					" - " +
					formato_corto_de_hora_del_sistema.format(horario_.hora_hasta);

            // Day n is bit n-1 of dias_semana, since subtraction binds tighter than the shift.
            // Example: dias_semana 5 (binary 101) sets days 1 and 3, which the row shows on the
            // Domingo and Martes labels.
            for (byte indice = 1; indice <= 7; indice++) {
                // Conocer los Días de la Semana activos.
                dia_activo[indice] = (horario_.dias_semana & (1 << indice - 1)) != 0;
            }
        }


        int getId() {
            return horario.id_horario;
        }


		String getTitulo() {
			return titulo;
		}


        /**
         * Day numbers outside 1 to 7 report false instead of reading the array.
         */
        boolean getDiaActivo(int numero_dia) {
            if ((numero_dia >= 1) && (numero_dia <= 7))
                return dia_activo[numero_dia];
            else
                return false;
        }


        boolean getHorarioActivo() {
            return horario.activo != 0;
        }

    }


    /** Adaptador personalizado. */
    class Adaptador_ListadoHorarios extends
            RecyclerView.Adapter<Adaptador_ListadoHorarios.ViewHolder_ListadoHorarios>
    {
        private final ArrayList<clase_listado_horarios> datos;

        // El adaptador recibe el conjunto de datos en su constructor.
        Adaptador_ListadoHorarios (ArrayList<clase_listado_horarios> datos) {
            this.datos = datos;
        }


        // Crear nuevos objetos Vista ViewHolder que se pueda reclutar según sea necesario.
        @NonNull
        @Override
        public ViewHolder_ListadoHorarios onCreateViewHolder (ViewGroup viewGroup, int viewType) {
            // Crea una nueva vista.
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_listado_horarios_item, viewGroup, false);

            return new ViewHolder_ListadoHorarios(itemView);
        }


        class ViewHolder_ListadoHorarios extends RecyclerView.ViewHolder {
            // Definir las Vistas que se usarán
            // y que se establecen usando un ViewHolder personalizado.
            private final ImageView iV_Cuadro_Tick;
            private final ImageView iV_Estado;
			private final TextView tV_Titulo;
            /**
             * Indexed like dia_activo: slot 1 is Domingo, then Lunes through Sabado in slots 2 to
             * 7. Slot 0 stays null and the bind loop never touches it.
             */
            private final TextView[] tV_Detalle_Dia_Semana = new TextView[8];
            private final ImageView iV_Cambiar;


            ViewHolder_ListadoHorarios (View itemView) {
                super(itemView);

                iV_Cuadro_Tick =  itemView.findViewById(R.id.item_listado_horarios_iV_Cuadro_Tick);
                iV_Estado = itemView.findViewById(R.id.item_listado_horarios_iV_Estado);

                tV_Titulo = itemView.findViewById(R.id.item_listado_horarios_tV_Titulo);
                tV_Detalle_Dia_Semana[2] = itemView.findViewById(R.id.item_listado_horarios_tV_Lunes);
                tV_Detalle_Dia_Semana[3] = itemView.findViewById(R.id.item_listado_horarios_tV_Martes);
                tV_Detalle_Dia_Semana[4] = itemView.findViewById(R.id.item_listado_horarios_tV_Miercoles);
                tV_Detalle_Dia_Semana[5] = itemView.findViewById(R.id.item_listado_horarios_tV_Jueves);
                tV_Detalle_Dia_Semana[6] = itemView.findViewById(R.id.item_listado_horarios_tV_Viernes);
                tV_Detalle_Dia_Semana[7] = itemView.findViewById(R.id.item_listado_horarios_tV_Sabado);
                tV_Detalle_Dia_Semana[1] = itemView.findViewById(R.id.item_listado_horarios_tV_Domingo);

                iV_Cambiar = itemView.findViewById(R.id.item_listado_horarios_iV_Cambiar);
            }


            /**
             * Fills one row and sets both click listeners on every bind. The listeners read the
             * position at click time through getAdapterPosition, so a recycled holder acts on its
             * current row, and a click during a layout change (NO_POSITION) is ignored.
             */
            void bindTitulo (clase_listado_horarios item) {
                // Reloads the schedule by id from the database and flips activo. It then replaces
                // the list entry, writes the row back, closes the database and refreshes only that
                // item. The database is opened and closed around the two calls that use the null
                // handle.
                iV_Cuadro_Tick.setOnClickListener(v -> {
                    int posicion = getAdapterPosition();
                    if (posicion != RecyclerView.NO_POSITION) {
                        // Abrir la Base de Datos.
                        Consultas_BD.Abrir_Base_de_Datos(ListadoHorariosActivity.this);

                        // Conocer el Horario.
                        Tipos.clase_horarios horario = Consultas_BD.Consulta_T_Horarios(null, datos.get(posicion).getId());

                        // The new value comes from the list entry's state rather than the freshly
                        // loaded row: an active entry becomes 0, an inactive one becomes 1.
                        horario.activo = datos.get(posicion).getHorarioActivo() ? 0 : 1;

                        // Actualizar la Lista de Horarios.
                        datos.set(posicion, new clase_listado_horarios(horario));

                        // Actualizar el horario.
                        Consultas_BD.Insertar_T_Horarios(null, horario);

                        // Cerrar la Base de Datos.
                        Consultas_BD.Cerrar_Base_de_Datos();

                        // Actualizar el Item.
                        notifyItemChanged(posicion);

                        // Informar al Servicio Alertas247 sobre el cambio.
                        Intent intent_ServicioAlertas247 = new Intent(ListadoHorariosActivity.this, ServicioAlertas247.class);

                        // A running service receives the whole schedule as a new-schedule message.
                        // Otherwise the intent only asks it to start. From Android 8
                        // startForegroundService is required, and the service must then promote
                        // itself to the foreground.
                        if (Comun.Servicio_Activo(ListadoHorariosActivity.this, ServicioAlertas247.class)) {
                            intent_ServicioAlertas247.putExtra("id", Constantes._TIPO_DATOS_A_SERVICIO__NUEVO_HORARIO);
                            intent_ServicioAlertas247.putExtra("id_horario", horario.id_horario);
                            intent_ServicioAlertas247.putExtra("dias_semana", horario.dias_semana);
                            intent_ServicioAlertas247.putExtra("hora_desde", horario.hora_desde);
                            intent_ServicioAlertas247.putExtra("hora_hasta", horario.hora_hasta);
                            intent_ServicioAlertas247.putExtra("activo", horario.activo);
                        }
                        else
                            intent_ServicioAlertas247.putExtra("id", Constantes._TIPO_DATOS_A_SERVICIO__INICIO_DE_SERVICIO);
                        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                            startForegroundService(intent_ServicioAlertas247);
                        else
                            startService(intent_ServicioAlertas247);

						// Set after every toggle, whether or not the service was already running.
						VG.vg.hay_horarios_de_recepcion_de_alertas_pendientes_de_enviar = 2;
                    }
                });
				// Active schedules show the status icon and a dark title. Inactive ones hide the
				// icon and use the light gray.
				if(item.getHorarioActivo()) {
                    iV_Estado.setVisibility(View.VISIBLE);
                    tV_Titulo.setTextColor(ContextCompat.getColor(ListadoHorariosActivity.this, R.color.color_texto_gris_oscuro));
                }
                else {
                    iV_Estado.setVisibility(View.INVISIBLE);
                    tV_Titulo.setTextColor(ContextCompat.getColor(ListadoHorariosActivity.this, R.color.color_texto_gris_claro));
                }
                tV_Titulo.setText(item.getTitulo());
                for (int indice = 1; indice <= 7; indice++) {
                    // A day is dark and bold only when both the schedule and that day are active,
                    // so an inactive schedule shows all seven days in light gray.
                    if (item.getHorarioActivo() && item.getDiaActivo(indice)) {
                        tV_Detalle_Dia_Semana[indice].setTextColor(ContextCompat.getColor(ListadoHorariosActivity.this, R.color.color_texto_gris_oscuro));
                        tV_Detalle_Dia_Semana[indice].setTypeface(null, Typeface.BOLD);
                    }
                    else {
                        tV_Detalle_Dia_Semana[indice].setTextColor(ContextCompat.getColor(ListadoHorariosActivity.this, R.color.color_texto_gris_claro));
                        tV_Detalle_Dia_Semana[indice].setTypeface(null, Typeface.NORMAL);
                    }
                }
                // Opens the editor for this row's id_horario and closes the list, which is rebuilt
                // from the database when it is opened again.
                iV_Cambiar.setOnClickListener(v -> {
                    int posicion = getAdapterPosition();
                    if (posicion != RecyclerView.NO_POSITION) {
                        Intent intent_CrearUnHorarioActivity = new Intent(ListadoHorariosActivity.this, CrearUnHorarioActivity.class);
                        intent_CrearUnHorarioActivity.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent_CrearUnHorarioActivity.putExtra("com.evdenor.alertas.id", datos.get(posicion).getId());
                        startActivity(intent_CrearUnHorarioActivity);

                        finish();
                    }
                });
            }
        }


        // Devolver el tamaño del conjunto de datos (invocado por el administrador de diseño).
        @Override
        public int getItemCount () {
            return datos.size();
        }


        /**
         * Delegates to bindTitulo, which resets every view and listener, so recycled holders keep
         * nothing from their previous row.
         */
        @Override
        // Reemplazar el contenido de una vista (invocado por el administrador de diseño).
        public void onBindViewHolder (ViewHolder_ListadoHorarios viewHolder, int pos) {
            // Obtenga elemento de su conjunto de datos en esta posición.
            clase_listado_horarios item = datos.get(pos);
            // Vincular el elemento a la vista.
            viewHolder.bindTitulo(item);
        }

    }

}
