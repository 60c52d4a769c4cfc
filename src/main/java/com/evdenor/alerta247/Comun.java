/*
 * Static helpers: checks for Play Services, running services, network and permissions; lenient
 * number parsing; conversions between yyyyMMddHHmmss text, epoch milliseconds and display text;
 * phone-number cleanup; a press-sequence counter; and a start-up router.
 * Ir_a_Activity_Correspondiente ties most of these together. It walks a fixed chain of setup
 * conditions and opens the screen for the first unmet one. Along the way it calls
 * Tenemos_Todos_Los_Permisos, which relies on Tenemos_Permiso and the battery and Bluetooth
 * checks. Generar_Alerta_Si_Pulsaciones_Son_Correctas keeps its window start and press count in
 * static fields, so one count is shared across the process. Several methods read VG fields, so
 * their results follow whatever those fields hold at call time.
 */
package com.evdenor.alerta247;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class Comun {

    /**
     * Any status other than SUCCESS counts as unavailable. That includes services that are
     * installed but disabled or needing an update.
     */
    static boolean Google_Play_Services_Instalados(Context contexto) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(contexto);
        return result == ConnectionResult.SUCCESS;
    }

    /**
     * Matches by fully qualified class name. Entries with pid 0 are skipped, so a service listed
     * without a live process does not count. Since Android O, getRunningServices lists only the
     * calling app's own services, which covers the check made below for ServicioAlertas247.
     */
    static boolean Servicio_Activo(Context contexto, Class<?> serviceClass) {
        boolean result = false;
        ActivityManager manager = (ActivityManager) contexto.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName()) && service.pid != 0) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Also returns true while a connection is still being set up, so it reports the device's
     * network state, not whether any server can be reached.
     */
    static boolean Esta_Conectado_a_Internet(Context contexto) {
        ConnectivityManager connMgr = (ConnectivityManager) contexto.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            return (networkInfo != null && networkInfo.isConnectedOrConnecting());
        } else
            return false;
    }

    /**
     * The answer reflects runtime grants; on versions before M, a permission declared by the app
     * is reported as granted.
     */
    static boolean Tenemos_Permiso(Context contexto, String permiso) {
        return ActivityCompat.checkSelfPermission(contexto, permiso) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks only when the permission is missing, so nothing reaches the activity's
     * permission-result callback if it is already granted. When the request is made, the answer
     * arrives there with the given request code.
     */
    static void Pedir_Permiso(Activity actividad, String permiso, int codigo_que_devuelve_al_conceder_permiso){
        if (!Tenemos_Permiso(actividad, permiso)) {
            ActivityCompat.requestPermissions(actividad, new String[]{permiso}, codigo_que_devuelve_al_conceder_permiso);
        }
    }

    /**
     * Each check runs only while all earlier ones passed, so the first failure decides the result
     * and later checks are skipped. The order is: phone state, internet, network state, contacts,
     * battery exemption, location, Bluetooth, overlay.
     */
    static boolean Tenemos_Todos_Los_Permisos(Context contexto) {

        boolean tenemos_los_permisos = true;

        if (tenemos_los_permisos && !Tenemos_Permiso(contexto, android.Manifest.permission.READ_PHONE_STATE)) {
            tenemos_los_permisos = false;
        }
        if (tenemos_los_permisos && !Tenemos_Permiso(contexto, android.Manifest.permission.INTERNET)) {
            tenemos_los_permisos = false;
        }
        if (tenemos_los_permisos && !Tenemos_Permiso(contexto, android.Manifest.permission.ACCESS_NETWORK_STATE)) {
            tenemos_los_permisos = false;
        }
        if (tenemos_los_permisos && !Tenemos_Permiso(contexto, android.Manifest.permission.READ_CONTACTS)) {
            tenemos_los_permisos = false;
        }
        // Battery optimisation exists only from M on, so older devices pass this step.
        if (tenemos_los_permisos && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Tenemos_Exencion_de_Optimizacion_de_Bateria(contexto)) {
                tenemos_los_permisos = false;
            }
        }
        // For example, with a fixed-position alert type and no Bluetooth MAC configured, no
        // location permission is required at all.
        if ((VG.vg_datos_cliente.tipo_alerta_a_enviar != Constantes._TIPO_ALERTA_A_ENVIAR__POSICION_FIJA || !VG.vg_datos_bluetooth.getMAC().isEmpty()) && tenemos_los_permisos) {
            // Si el tipo de alerta no es 1 o hay configurada una MAC de bluetooth necesitamos los permisos de localización
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Desde Android 10 (API 29) hay que tener además el permiso ACCESS_BACKGROUND_LOCATION
                if (!Tenemos_Permiso(contexto, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    tenemos_los_permisos = false;
                }
            }
            // Fine location is required on every version, in addition to background location on Q
            // and later.
            if (!Tenemos_Permiso(contexto, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                tenemos_los_permisos = false;
            }
        }
        // The flag can be overwritten here because this branch runs only while it is still true,
        // so an earlier failure is never undone.
        if (!VG.vg_datos_bluetooth.getMAC().isEmpty() && tenemos_los_permisos) {
            // Si hay un MAC de bluetooth comprobamos los permisos de bluetooth
            tenemos_los_permisos = Tenemos_Permisos_de_Bluetooth(contexto);
        }
        // The overlay check comes last and, like the battery check, exists only from M on.
        if (tenemos_los_permisos && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Hace falta el permiso para dibujar sobre otras aplicaciones (SYSTEM_ALERT_WINDOW)
            if (!Settings.canDrawOverlays(contexto)) {
                tenemos_los_permisos = false;
            }
        }
        return tenemos_los_permisos;
    }

    /** The exemption itself: REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, granted at install, only lets the app ask for it. */
    static boolean Tenemos_Exencion_de_Optimizacion_de_Bateria(Context contexto) {
        // isIgnoringBatteryOptimizations exists only from M, so callers must check the version
        // first, as Tenemos_Todos_Los_Permisos does.
        return ((PowerManager) contexto.getSystemService(Context.POWER_SERVICE)).isIgnoringBatteryOptimizations(contexto.getPackageName());
    }

    /**
     * Both permissions of the pair that applies to the running version must be granted; if either
     * is missing the result is false.
     */
    static boolean Tenemos_Permisos_de_Bluetooth(Context contexto) {
        boolean tenemos_los_permisos = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!Tenemos_Permiso(contexto, android.Manifest.permission.BLUETOOTH_SCAN)
                    || !Tenemos_Permiso(contexto, android.Manifest.permission.BLUETOOTH_CONNECT)) {
                // Desde API 31 (Android 12/S) los permisos de bluetooth son BLUETOOTH_SCAN y BLUETOOTH_CONNECT
                tenemos_los_permisos = false;
            }
        } else {
            if (!Tenemos_Permiso(contexto, android.Manifest.permission.BLUETOOTH)
                    || !Tenemos_Permiso(contexto, android.Manifest.permission.BLUETOOTH_ADMIN)) {
                tenemos_los_permisos = false;
            }
        }
        return tenemos_los_permisos;
    }

    /**
     * Null, empty, non-numeric, space-padded or out-of-range input throws NumberFormatException
     * and yields the default. For example, "12a", " 5" and "3000000000" all return defecto.
     */
    static int StrToIntDef(String cadena, int defecto) {
        try {
            return Integer.parseInt(cadena);
        } catch (NumberFormatException e) {
            return defecto;
        }
    }

    /**
     * The short range is -32768 to 32767, so "40000" returns defecto.
     */
    static short StrToShortDef(String cadena, short defecto) {
        try {
            return Short.parseShort(cadena);
        } catch (NumberFormatException e) {
            return defecto;
        }    }

    /**
     * Same rules with the long range.
     */
    static long StrToLongDef(String cadena, long defecto) {
        try {
            return Long.parseLong(cadena);
        } catch (NumberFormatException e) {
            return defecto;
        }
    }

    /**
     * Only slices the text, with no validation. It needs at least 8 characters for the date alone,
     * 12 for date and time, and 14 with seconds; shorter input throws from substring. With
     * seconds, 20140917115614 gives 17/09/2014 11:56:14.
     */
    static String Convertir_Fecha_Update_a_Cadena(String fecha_hora, boolean solo_fecha, boolean incluir_segundos) {
        // Recibe la fecha y hora en formato yyyyMMddHHmmss
        // Ejemplo: 20140917115614 ->  17/09/2014 11:56
        String cadena;
        if (solo_fecha) {
            cadena = fecha_hora.substring(6, 8) + "/" + fecha_hora.substring(4, 6) + "/" + fecha_hora.substring(0, 4);
        } else {
            cadena = fecha_hora.substring(6, 8) + "/" + fecha_hora.substring(4, 6) + "/" + fecha_hora.substring(0, 4) + " " + fecha_hora.substring(8, 10) + ":" + fecha_hora.substring(10, 12);
            if (incluir_segundos) {
                cadena = cadena + ":" + fecha_hora.substring(12, 14);
            }
        }
        return cadena;
    }

    /**
     * Both branches return milliseconds since the epoch. The calendar's default zone does not
     * affect getTimeInMillis, so the value is the same either way.
     */
    static long Fecha_Hora(boolean UTC) {
        if (UTC) {
            return System.currentTimeMillis();
        } else {
            return Calendar.getInstance().getTimeInMillis();
        }
    }

    /**
     * Adds the default zone's offset at that instant, daylight saving included; for UTC+2 it adds
     * 7200000. The result is a shifted count rather than the same instant, and wrapping it in Time
     * returns the same number.
     */
    static long Convertir_Fecha_Hora_UTC_a_Local(long fecha_hora_UTC) {
        TimeZone timeZone = TimeZone.getDefault();
        int offSetDeTimeZonePorDefecto = timeZone.getOffset(fecha_hora_UTC);
        Time t = new Time(fecha_hora_UTC + offSetDeTimeZonePorDefecto);
        return t.getTime();
    }

    /**
     * Expects 14 characters in yyyyMMddHHmmss form, read in UTC or the device zone. Non-numeric
     * parts return 0. Calendar is lenient by default, so an out-of-range field such as month 13
     * rolls into the next year instead of failing. For example, "20140917115614" with UTC gives 17
     * Sep 2014 11:56:14.000 UTC.
     */
    static long Convertir_Fecha_Update_a_Fecha_Hora(String fecha_hora, boolean UTC) {
        Calendar calendario;
        if (UTC) {
            calendario = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        } else {
            calendario = Calendar.getInstance();
        }
        try {
            // Los meses de Calendar empiezan en 0
            calendario.set(Integer.parseInt(fecha_hora.substring(0, 4)),
                    Integer.parseInt(fecha_hora.substring(4, 6)) - 1,
                    Integer.parseInt(fecha_hora.substring(6, 8)),
                    Integer.parseInt(fecha_hora.substring(8, 10)),
                    Integer.parseInt(fecha_hora.substring(10, 12)),
                    Integer.parseInt(fecha_hora.substring(12, 14)));
            // Calendar.getInstance starts from the current time, so milliseconds must be cleared
            // or the result would carry the current millisecond.
            calendario.set(Calendar.MILLISECOND, 0);
        } catch (NumberFormatException e) {
            return 0;
        }
        return calendario.getTimeInMillis();
    }

    /**
     * A new formatter is built on each call because SimpleDateFormat instances hold mutable state.
     * The text uses the device zone unless texto_en_UTC is set.
     */
    static String Fecha_Hora_a_Texto(long fecha_hora, String formato, boolean texto_en_UTC) {
        SimpleDateFormat formato_de_fecha_hora = new SimpleDateFormat(formato, Locale.getDefault());
        if (texto_en_UTC) {
            formato_de_fecha_hora.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return formato_de_fecha_hora.format(new Date(fecha_hora));
    }

    static long Texto_a_Fecha_Hora(String fecha_hora_en_texto) {
        return 0;
    }

    /**
     * Minutes are not folded into hours: 3700000 ms gives "61 minutos 40 segundos", and 125000 ms
     * gives "2 minutos 5 segundos".
     */
    static String Convertir_Milisegundos_a_Texto(long milisegundos) {
        // Solo convierte periodos de menos de 15 días; en otro caso devuelve una cadena vacía
        String cadena = "";
        // The L suffix makes the product a long; the limit is 1296000000 ms. Zero and negative
        // input also give the empty string.
        if (milisegundos > 0 && milisegundos < 15 * 24 * 3600 * 1000L) {
            long minutos = milisegundos / 1000 / 60;
            // Seconds are taken modulo 60 after dividing, and the cast drops fractions, so 61999
            // ms gives 1 minute and 1 second.
            long segundos = (long) (milisegundos / 1000.0 % 60);
            // Only periods under one second reach this branch, for example 500 ms.
            if (minutos == 0 && segundos == 0) {
                cadena = "menos de 1 segundo";
            } else {
                if (minutos > 0) {
                    if (minutos == 1) {
                        cadena = "1 minuto";
                    } else {
                        cadena = minutos + " minutos";
                    }
                }
                if (segundos > 0) {
                    if (!cadena.isEmpty()) {
                        cadena = cadena + " ";
                    }
                    if (segundos == 1) {
                        cadena = cadena + "1 segundo";
                    } else {
                        cadena = cadena + segundos + " segundos";
                    }
                }
            }
        }
        return cadena;
    }

    /**
     * Keeps only digits, plus a leading + unless asked to drop it. When the result is longer than
     * L = longitud_numero_movil_en_pais it keeps the last L characters, the national number: with
     * L = 9, "0034612345678" becomes "612345678".
     */
    static String Limpiar_Numero(String numero, boolean quitar_signo_mas_inicial) {
        // The plus is kept only if it is the first character of the original text and the caller
        // did not ask to drop it. A plus anywhere else is removed along with the other non-digits.
        boolean poner_mas_al_inicio = !quitar_signo_mas_inicial && numero.startsWith("+");
        numero = (poner_mas_al_inicio ? "+" : "") + numero.replaceAll("[^0-9]", ""); // quitamos todo lo que no sea dígito, conservando el + inicial si procede
        // The plus counts toward the length. For example, "+34 612 345 678" becomes
        // "+34612345678", 12 characters; with L = 9 the last nine, "612345678", are kept without
        // the plus. A result of L characters or fewer is returned whole.
        return numero.substring(numero.length() > VG.vg_datos_movil.longitud_numero_movil_en_pais ? numero.length() - VG.vg_datos_movil.longitud_numero_movil_en_pais : 0);
    }

    /**
     * The window grows with the expected number of presses: with 3 presses, the sequence must fit
     * within 1500 ms of the first press.
     */
    private static final long _MILISEGUNDOS_POR_CLICK = 500;
    /**
     * These fields are static, so one press sequence is tracked for the whole process. A start of
     * 0 lets the first press open a new window, because time since boot is normally far beyond it.
     */
    private static long momento_del_primer_click = 0;
    private static byte numero_de_clicks_en_periodo = 0;

    /**
     * Returns true only on the press that completes the sequence. Example with 2 presses: a first
     * press at 10000 ms opens a window until 11000 ms with count 1. A second press at 10600 raises
     * the count to 2, returns true and resets the count. A second press at 11200 would instead
     * open a new window.
     */
    static boolean Generar_Alerta_Si_Pulsaciones_Son_Correctas() {
        boolean generar_alerta = false;
        if (VG.vg_datos_bluetooth.getNumeroDePulsaciones() == 1) {
            generar_alerta = true;
        } else { // hay 2 pulsaciones de teclas como mínimo, tendremos que ver como son los tiempos
            // elapsedRealtime counts from boot, including deep sleep, and is unaffected by
            // wall-clock changes, so setting the clock cannot break or stretch a sequence.
            long momento_del_click = SystemClock.elapsedRealtime();
            if (momento_del_click < momento_del_primer_click + VG.vg_datos_bluetooth.getNumeroDePulsaciones() * _MILISEGUNDOS_POR_CLICK) {
                // Hay seguidilla de clicks
                numero_de_clicks_en_periodo++;
                if (numero_de_clicks_en_periodo == VG.vg_datos_bluetooth.getNumeroDePulsaciones()) {
                    numero_de_clicks_en_periodo = 0;
                    generar_alerta = true;
                }
            } else { // empieza un nuevo periodo de clicks
                momento_del_primer_click = momento_del_click;
                numero_de_clicks_en_periodo = 1;
            }
        }
        return generar_alerta;
    }

    /**
     * Conditions are checked in a fixed order, and only the first unmet one opens its screen:
     * conditions accepted, alert type chosen, country, city and number registered, permissions
     * granted. Once all pass, the service is started if needed, and then the client-data, schedule
     * or main screen opens. Every start sets FLAG_ACTIVITY_NEW_TASK, which startActivity requires
     * when the context is not an activity.
     */
    static void Ir_a_Activity_Correspondiente(Context contexto) {
        if (!VG.vg_datos_cliente.condiciones_aceptadas) {
            // No se han aceptado las condiciones. Ir al activity de aceptación de condiciones
            Intent intent_activity = new Intent(contexto, LegalActivity.class);
            // SINGLE_TOP with CLEAR_TOP reuses an existing instance of this screen in the task and
            // removes the screens above it, instead of stacking a new copy.
            intent_activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            contexto.startActivity(intent_activity);
        } else if (VG.vg_datos_cliente.tipo_alerta_a_enviar == Constantes._TIPO_ALERTA_A_ENVIAR__SIN_DEFINIR) {
            // No se ha seleccionado el tipo de alerta a enviar
            Intent intent_TiposDeAlertaActivity = new Intent(contexto, TiposDeAlertaActivity.class);
            intent_TiposDeAlertaActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            contexto.startActivity(intent_TiposDeAlertaActivity);
        } else if (VG.vg_datos_cliente.pais.isEmpty() || VG.vg_datos_cliente.ciudad_con_servicio_profesional.isEmpty() || VG.vg_datos_movil.numero_de_movil.numero_nacional.isEmpty() || VG.vg_datos_movil.numero_de_movil.numero_completo.isEmpty()) {
            // Faltan el país, la ciudad o el número de móvil: hay que registrar el número
            Intent intent_Registrar_NumeroActivity = new Intent(contexto, Registrar_NumeroActivity.class);
            intent_Registrar_NumeroActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            contexto.startActivity(intent_Registrar_NumeroActivity);
        } else if (!Tenemos_Todos_Los_Permisos(contexto)) {
            // No tenemos todos los permisos
            Intent intent_PermisosAppActivity = new Intent(contexto, PermisosAppActivity.class);
            intent_PermisosAppActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            contexto.startActivity(intent_PermisosAppActivity);
        } else {
            // Arrancar el servicio si no está arrancado
            if (!Servicio_Activo(contexto, ServicioAlertas247.class)) {
                Intent intent_ServicioAlertas247 = new Intent(contexto, ServicioAlertas247.class);
                intent_ServicioAlertas247.putExtra("id", Constantes._TIPO_DATOS_A_SERVICIO__INICIO_DE_SERVICIO);
                // From O on, a start that may come from the background must use
                // startForegroundService, after which the platform expects the service to call
                // startForeground within a few seconds.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    contexto.startForegroundService(intent_ServicioAlertas247);
                } else {
                    contexto.startService(intent_ServicioAlertas247);
                }
                // A second start request follows, carrying 801 in its "id" extra; it is sent only
                // in this not-running case.
                intent_ServicioAlertas247 = new Intent(contexto, ServicioAlertas247.class);
                intent_ServicioAlertas247.putExtra("id", 801);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    contexto.startForegroundService(intent_ServicioAlertas247);
                } else {
                    contexto.startService(intent_ServicioAlertas247);
                }
            }

            // This second chain runs whether or not the service was started just now.
            if (!VG.vg_datos_cliente.getExisten_datos_cliente()) {
                // No se ha rellenado aun el formulario de datos del cliente. Debemos ir a DatosDelClienteActivity
                Intent intent_DatosDelClienteActivity = new Intent(contexto, DatosDelClienteActivity.class);
                intent_DatosDelClienteActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                contexto.startActivity(intent_DatosDelClienteActivity);
            } else if (!VG.vg.estado_configuracion.existe_horario) {
                // Existen datos de cliente, pero no existe horario: ir a ListadoHorariosActivity.class
                Intent intent_ListadoHorariosActivity = new Intent(contexto, ListadoHorariosActivity.class);
                intent_ListadoHorariosActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                contexto.startActivity(intent_ListadoHorariosActivity);
            } else {
                // Existen datos de clientes, horarios, etc. Manejamos el activity principal
                Intent intent_MainActivity = new Intent(contexto, MainActivity.class);
                intent_MainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                contexto.startActivity(intent_MainActivity);
            }
        }
    }
}
