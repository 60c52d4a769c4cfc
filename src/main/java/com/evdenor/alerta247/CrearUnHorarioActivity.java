/*
 * Lets the user create, edit or delete one weekly time window, made of days of the week plus a
 * start and end time of day, and saves it through Consultas_BD. onCreate either loads an existing
 * window by the id passed in the Intent or fills defaults of 00:00 to 23:59 with no days checked.
 * Every time the user changes a day or a time, Verificar_Horario decides whether Aceptar is shown.
 * Aceptar and Borrar write to the database, notify ServicioAlertas247 and go back to the listing
 * through onBackPressed. Times are shown with a single short formatter fixed to UTC, so shown text
 * and stored milliseconds agree.
 */
package com.evdenor.alerta247;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CrearUnHorarioActivity extends AppCompatActivity {
  // Variables globales de la actividad.
  private final CheckBox control_cB_Dia[] = new CheckBox[8];
  /**
   * Replaced by the loaded record when editing; a new schedule keeps this empty instance until
   * Aceptar fills it.
   */
  private Tipos.clase_horarios horario = new Tipos.clase_horarios();
  /**
   * Shared by onCreate, Aceptar, the time dialog and Verificar_Horario, so each of them formats
   * and parses the visible time texts the same way.
   */
  private DateFormat formato_hora_del_sistema_corto;
  private final Date primer_momento_del_dia = new Date();
  private final Date ultimo_momento_del_dia = new Date();
  /**
   * -1 means a new schedule; any other value is the id of the record being edited or deleted.
   */
  private int id_horario_importado;
  private TextView
      control_tV_Fecha_Desde,
      control_tV_Fecha_Hasta,
      control_tV_Titulo_Fecha_Desde,
      control_tV_Titulo_Fecha_Hasta,
      control_tV_Fin_de_Dia,
      control_tV_Aceptar,
      control_a_modificar;
  private Button control_b_Borrar;
  private Consultas_BD helper_base_de_datos;

    @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_crear_un_horario);

      // INICIALIZAMOS LOS OBJETOS DE LA INTERFACE.
    control_cB_Dia[1] = findViewById(R.id.crear_un_horario_cB_Domingo);
    control_cB_Dia[2] = findViewById(R.id.crear_un_horario_cB_Lunes);
    control_cB_Dia[3] = findViewById(R.id.crear_un_horario_cB_Martes);
    control_cB_Dia[4] = findViewById(R.id.crear_un_horario_cB_Miercoles);
    control_cB_Dia[5] = findViewById(R.id.crear_un_horario_cB_Jueves);
    control_cB_Dia[6] = findViewById(R.id.crear_un_horario_cB_Viernes);
    control_cB_Dia[7] = findViewById(R.id.crear_un_horario_cB_Sabado);
    control_tV_Titulo_Fecha_Desde = findViewById(R.id.crear_un_horario_tV_Titulo_Fecha_Desde);
    control_tV_Fecha_Desde = findViewById(R.id.crear_un_horario_tV_Fecha_Desde);
    control_tV_Titulo_Fecha_Hasta = findViewById(R.id.crear_un_horario_tV_Titulo_Fecha_Hasta);
    control_tV_Fecha_Hasta = findViewById(R.id.crear_un_horario_tV_Fecha_Hasta);
    control_tV_Fin_de_Dia = findViewById(R.id.crear_un_horario_tV_Fin_de_Dia);
    control_b_Borrar = findViewById(R.id.crear_un_horario_b_Borrar);
    control_tV_Aceptar = findViewById(R.id.crear_un_horario_tV_Aceptar);

    // ASIGNAMOS LOS MANEJADORES DE LOS EVENTOS A LOS BOTONES.
    control_b_Borrar.setOnClickListener(this::crear_un_horario_b_Borrar_onClick);
    for (short indice = 1; indice <= 7; indice++) control_cB_Dia[indice].setOnClickListener(this::crear_un_horario_cB_Dia_onClick);
    control_tV_Titulo_Fecha_Desde.setOnClickListener(this::crear_un_horario_b_Fecha_Desde_onClick);
    control_tV_Fecha_Desde.setOnClickListener(this::crear_un_horario_b_Fecha_Desde_onClick);
    control_tV_Titulo_Fecha_Hasta.setOnClickListener(this::crear_un_horario_b_Fecha_Hasta_onClick);
    control_tV_Fecha_Hasta.setOnClickListener(this::crear_un_horario_b_Fecha_Hasta_onClick);
    control_tV_Fin_de_Dia.setOnClickListener(this::crear_un_horario_b_Fin_de_Dia_onClick);
    control_tV_Aceptar.setOnClickListener(this::crear_un_horario_b_Aceptar_onClick);

    // CREAMOS UN OBJETO CALENDARIO AJUSTANDO EL HUSO HORARIO Y ELIMINAMOS LOS MILISEGUNDOS.
    Calendar calendario = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    calendario.set(Calendar.MILLISECOND, 0);

    // ESTABLECEMOS EL FORMATO DE HORA CORTO.
    if (android.text.format.DateFormat.is24HourFormat(this)) {
      formato_hora_del_sistema_corto = DateFormat.getTimeInstance(DateFormat.SHORT);
    } else {
      formato_hora_del_sistema_corto = DateFormat.getTimeInstance(DateFormat.SHORT);
    }
    formato_hora_del_sistema_corto.setCalendar(calendario);

    // INICIALIZAMOS LAS DOS VARIABLES DE LA HORA DEL DÍA.
    calendario.set(1970, Calendar.JANUARY, 1, 0, 0, 0);
    primer_momento_del_dia.setTime(calendario.getTimeInMillis());
    calendario.set(1970, Calendar.JANUARY, 1, 23, 59, 0);
    ultimo_momento_del_dia.setTime(calendario.getTimeInMillis());

    // LEEMOS LA INFORMACIÓN ENVIADA POR LA ACTIVIDAD ANTERIOR.
    id_horario_importado = getIntent().getIntExtra("com.evdenor.alertas.id", -1);

    // CREAMOS UNA INSTANCIA DE Consultas_BD PARA PODER HACER CONSULTAS A LA BASE DE DATOS.
    helper_base_de_datos = new Consultas_BD(this, null);

    // Inicializamos los valores de la interfaz.
    if (id_horario_importado != -1) {
      SQLiteDatabase base_de_datos = helper_base_de_datos.getReadableDatabase();
      if (base_de_datos != null) {
        horario = Consultas_BD.Consulta_T_Horarios(base_de_datos, id_horario_importado);
        base_de_datos.close();
        // Cada día de la semana ocupa un bit de dias_semana (bit 0 = domingo).
        for (byte indice = 1; indice <= 7; indice++)
          control_cB_Dia[indice].setChecked((horario.dias_semana & (1 << (indice - 1))) != 0);
        control_tV_Fecha_Desde.setText(formato_hora_del_sistema_corto.format(horario.hora_desde));
        control_tV_Fecha_Hasta.setText(formato_hora_del_sistema_corto.format(horario.hora_hasta));
      }
      control_b_Borrar.setVisibility(View.VISIBLE);
    } else {
      for (byte indice = 1; indice <= 7; indice++)
        control_cB_Dia[indice].setChecked(false);
      control_tV_Fecha_Desde.setText(formato_hora_del_sistema_corto.format(primer_momento_del_dia));
      control_tV_Fecha_Hasta.setText(formato_hora_del_sistema_corto.format(ultimo_momento_del_dia));
      // A new schedule starts with Aceptar hidden; Verificar_Horario shows it once a valid day and
      // time range exists.
      control_tV_Aceptar.setVisibility(View.INVISIBLE);
      control_b_Borrar.setVisibility(View.INVISIBLE);
    }
  } // onCreate

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Releases the helper created in onCreate.
    helper_base_de_datos.close();
  }

  public void crear_un_horario_cB_Dia_onClick(View v) {
    Verificar_Horario();
  }

    @Override
  public void onBackPressed() {
    // Goes back to the listing and brings it to the top, then closes this screen, whether or not a
    // save happened.
    Intent intent_actividad_listado_horarios = new Intent(this, ListadoHorariosActivity.class);
      intent_actividad_listado_horarios.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent_actividad_listado_horarios);
    finish();
  }

  public void crear_un_horario_b_Aceptar_onClick(View v) {
    SQLiteDatabase base_de_datos = helper_base_de_datos.getWritableDatabase();
    if (base_de_datos != null) {
      if (id_horario_importado == -1) {
        // Si es un horario nuevo, obtenemos un identificador nuevo y establecemos el horario como operativo.
        horario.id_horario = Consultas_BD.Consulta_Nuevo_Id_Horario(base_de_datos);
        // New schedules are stored as active; edited ones keep the activo value they were loaded
        // with.
        horario.activo = 1;
      } else
        // Si se ha cargado un horario ya existente, usamos el identificador cargado.
        horario.id_horario = id_horario_importado;

      horario.dias_semana = 0;
      // Rebuilds the bitmask from scratch. Example: Sunday and Saturday checked give 1 + 64 = 65.
      for (byte indice = 1; indice <= 7; indice++)
        if (control_cB_Dia[indice].isChecked()) horario.dias_semana += (1 << (indice - 1));

      // CREAMOS UN OBJETO CALENDARIO AJUSTANDO EL HUSO HORARIO.
      Calendar calendario = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

      // A text that cannot be parsed is stored as 0. Otherwise the date is forced to 1970-01-01 so
      // only the time of day remains; 08:30 becomes 30600000.
      try {
        Date fecha = formato_hora_del_sistema_corto.parse(control_tV_Fecha_Desde.getText().toString());
        if (fecha != null) {
          calendario.setTimeInMillis(fecha.getTime());
          calendario.set(1970, Calendar.JANUARY, 1);
          horario.hora_desde = calendario.getTimeInMillis();
        } else horario.hora_desde = 0;
      } catch (ParseException e) {
        horario.hora_desde = 0;
      }

      try {
        Date fecha = formato_hora_del_sistema_corto.parse(control_tV_Fecha_Hasta.getText().toString());
        if (fecha != null) {
          calendario.setTimeInMillis(fecha.getTime());
          calendario.set(1970, Calendar.JANUARY, 1);
          // A 23:59 end is pushed to 23:59:59 so it covers the last minute of the day: 86399000 ms
          // instead of 86340000.
          if (calendario.get(Calendar.HOUR_OF_DAY) == 23 && calendario.get(Calendar.MINUTE) == 59)
            calendario.set(Calendar.SECOND, 59);
          horario.hora_hasta = calendario.getTimeInMillis();
        } else horario.hora_hasta = 0;
      } catch (ParseException e) {
        horario.hora_hasta = 0;
      }

      Consultas_BD.Insertar_T_Horarios(base_de_datos, horario);

      Intent intent_ServicioAlertas247 = new Intent(this, ServicioAlertas247.class);
      // A running service gets the full new schedule. A stopped service is simply started and gets
      // no schedule data.
      if (Comun.Servicio_Activo(this, ServicioAlertas247.class)) {
        intent_ServicioAlertas247.putExtra("id", Constantes._TIPO_DATOS_A_SERVICIO__NUEVO_HORARIO);
        intent_ServicioAlertas247.putExtra("id_horario", horario.id_horario);
        intent_ServicioAlertas247.putExtra("dias_semana", horario.dias_semana);
        intent_ServicioAlertas247.putExtra("hora_desde", horario.hora_desde);
        intent_ServicioAlertas247.putExtra("hora_hasta", horario.hora_hasta);
        intent_ServicioAlertas247.putExtra("activo", horario.activo); // 0 = No activo, 1 = Activo.
      } else {
        intent_ServicioAlertas247.putExtra("id", Constantes._TIPO_DATOS_A_SERVICIO__INICIO_DE_SERVICIO);
      }
      // From Android 8 (O) on, a service started from here has to be started as a foreground
      // service.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        startForegroundService(intent_ServicioAlertas247);
      else
        startService(intent_ServicioAlertas247);

      // Raises the shared flag on VG.vg after each save; the value 2 is used as it stands.
      VG.vg.hay_horarios_de_recepcion_de_alertas_pendientes_de_enviar = 2;
      base_de_datos.close();
    }
    // Runs even when the database could not be opened, so the screen always closes.
    onBackPressed();
  } // crear_un_horario_b_Aceptar_onClick

  /**
   * The current text seeds the picker. If it cannot be parsed, no dialog appears.
   */
  public void Dialogo_de_Hora() {
    Date hora = null;
    try {
      hora = formato_hora_del_sistema_corto.parse(control_a_modificar.getText().toString());
    } catch (ParseException ignored) {
    }

    if (hora != null) {
      Calendar calendario = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      calendario.setTime(hora);
      int hora_actual = calendario.get(Calendar.HOUR_OF_DAY);
      int minuto_actual = calendario.get(Calendar.MINUTE);

      TimePickerDialog hora_del_dia = new TimePickerDialog(this, (view, hora_24h, minuto) -> {
        Calendar calendario1 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Date hora_final = null;
        try {
          // Rebuilds the picked hour and minute as UTC text, for example 9 and 30 into "9:30",
          // then formats it back with the shared short format so the field stays parseable by the
          // other methods.
          SimpleDateFormat formato = new SimpleDateFormat("H:mm");
          formato.setCalendar(calendario1);
          hora_final = formato.parse(hora_24h + ":" + minuto);
        } catch (ParseException ignored) {
        }
        if (hora_final != null)
          control_a_modificar.setText(formato_hora_del_sistema_corto.format(hora_final));
        // Checks the range again after every pick, so Aceptar reflects the new time.
        Verificar_Horario();
      }, hora_actual, minuto_actual, android.text.format.DateFormat.is24HourFormat(this));

      hora_del_dia.show();
    }
  }

  public void crear_un_horario_b_Fecha_Desde_onClick(View v) {
    control_a_modificar = control_tV_Fecha_Desde;
    Dialogo_de_Hora();
  }

  public void crear_un_horario_b_Fecha_Hasta_onClick(View v) {
    control_a_modificar = control_tV_Fecha_Hasta;
    Dialogo_de_Hora();
  }

  public void crear_un_horario_b_Fin_de_Dia_onClick(View v) {
    // Shortcut that sets the end to 23:59, the value that Aceptar stores as 23:59:59.
    control_tV_Fecha_Hasta.setText(formato_hora_del_sistema_corto.format(ultimo_momento_del_dia));
    Verificar_Horario();
  }

  public void crear_un_horario_b_Borrar_onClick(View v) {
    AlertDialog.Builder dialogo_de_eliminar = new AlertDialog.Builder(this, R.style.TemaAlertas_AlertDialog);
    dialogo_de_eliminar
        .setTitle(R.string.titulo_eliminar_horario)
        .setMessage(R.string.eliminar_horario)
        .setPositiveButton(R.string.si,(dialog1, which) -> {
          SQLiteDatabase base_de_datos = helper_base_de_datos.getWritableDatabase();
          Consultas_BD.Eliminar_T_Horarios(base_de_datos, id_horario_importado);
          // The service is told about the deletion only if it is already running; otherwise it is
          // not started.
          if (Comun.Servicio_Activo(this, ServicioAlertas247.class)) {
            Intent intent_ServicioAlertas247 = new Intent(this, ServicioAlertas247.class);
            intent_ServicioAlertas247.putExtra("id", Constantes._TIPO_DATOS_A_SERVICIO__HORARIO_ELIMINADO);
            intent_ServicioAlertas247.putExtra("id_horario", id_horario_importado);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
              startForegroundService(intent_ServicioAlertas247);
            else startService(intent_ServicioAlertas247);
          }
            VG.vg.hay_horarios_de_recepcion_de_alertas_pendientes_de_enviar = 2;
            onBackPressed();
        })
        .setNegativeButton(R.string.no, (dialog1, which) -> {
        })
        .setIcon(android.R.drawable.ic_dialog_alert)
        .show();

  }

  /**
   * Aceptar is shown only if at least one day is checked and the start is strictly earlier than
   * the end. Example: 08:00 to 08:00 keeps it hidden.
   */
  public void Verificar_Horario() {
    boolean todo_bien = false;
    // Solo se valida el horario si hay al menos un día marcado.
    for (byte indice = 1; indice <= 7; indice++)
      if (control_cB_Dia[indice].isChecked()) {
        Date hora_desde = null;
        try {
          hora_desde = formato_hora_del_sistema_corto.parse(control_tV_Fecha_Desde.getText().toString());
        } catch (ParseException ignored) {
        }
        Date hora_hasta = null;
        try {
          hora_hasta = formato_hora_del_sistema_corto.parse(control_tV_Fecha_Hasta.getText().toString());
        } catch (ParseException ignored) {
        }
        if (hora_desde != null && hora_hasta != null && hora_desde.before(hora_hasta)) todo_bien = true;
        // The times are checked once, at the first checked day; the other days do not change the
        // result.
        break;
      }
    if (todo_bien) control_tV_Aceptar.setVisibility(View.VISIBLE);
    else control_tV_Aceptar.setVisibility(View.INVISIBLE);
  } // Verificar_Horario

} // CrearUnHorarioActivity
