package com.evdenor.alerta247;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The start of the app on this machine. Robolectric plays the phone, and this class does the
 * phone's part and no more: it sets the phone's clock, starts the launcher activity, then each
 * activity and service the app asks to start (Robolectric only records those intents) and lists
 * the running services, keeps the open screens as Android does with the intent's CLEAR_TOP and
 * SINGLE_TOP flags, hands a
 * finished screen's result back to the screen that asked for it, shows its own permission dialogs
 * and overlay setting for the user to answer, with Google Play services present, and prints which
 * screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeGoogleApiAvailability.class)
public class ArranqueApp {

    private final Map<Class<?>, ServiceController<? extends Service>> servicios = new HashMap<>();

    private final List<ActivityManager.RunningServiceInfo> servicios_en_marcha = new ArrayList<>();

    /** Open screens, the one showing on top. */
    private final Deque<ActivityController<? extends Activity>> pantallas = new ArrayDeque<>();

    /** Screens started for a result, with the intent that started them. */
    private final Map<Activity, Intent> pedidas_con_resultado = new HashMap<>();

    /** The last screen opened: Robolectric lists the activities the app asks for through any of them. */
    private Activity ultima_abierta;

    /** The user's answer to the phone's permission dialogs and to its overlay setting. */
    boolean conceder_permisos = true;

    private ShadowActivity.PermissionsRequest ultima_peticion_respondida;

    /** The permissions of the manifest that the phone grants when the app is installed. */
    private static final String[] _PERMISOS_NORMALES = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.WAKE_LOCK,
            Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.VIBRATE};

    /** The phone's contacts, name and number, as its contacts app lists them to other apps. */
    static final Map<String, String> contactos = new java.util.LinkedHashMap<>();

    /** The contacts app's provider of phone numbers. */
    public static class Proveedor_de_Contactos extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri uri, String[] columnas, String seleccion, String[] argumentos, String orden) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(columnas);
            int id = 1;
            for (Map.Entry<String, String> contacto : contactos.entrySet()) {
                Object[] fila = new Object[columnas.length];
                for (int i = 0; i < columnas.length; i++) {
                    fila[i] = columnas[i].equals(android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME) ? contacto.getKey()
                            : columnas[i].equals(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER) ? contacto.getValue() : id;
                }
                cursor.addRow(fila);
                id++;
            }
            return cursor;
        }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues valores) { return null; }
        @Override public int delete(android.net.Uri uri, String seleccion, String[] argumentos) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues valores, String seleccion, String[] argumentos) { return 0; }
    }

    /** Starts the launcher activity and follows the app until it asks for nothing more. */
    Activity Arrancar() {
        Robolectric.setupContentProvider(Proveedor_de_Contactos.class, android.provider.ContactsContract.AUTHORITY);
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(_PERMISOS_NORMALES);
        Abrir(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class), -1);
        return Seguir();
    }

    /** The screen showing. */
    Activity Pantalla() {
        return pantallas.isEmpty() ? null : pantallas.peek().get();
    }

    /** Follows the app until it has asked for nothing for ten seconds of its time. */
    Activity Seguir() {
        for (int pasos_sin_cambios = 0; pasos_sin_cambios < 10; ) {
            pasos_sin_cambios = Paso() ? 0 : pasos_sin_cambios + 1;
        }
        return Pantalla();
    }

    /** Follows the app until the condition holds or the given real seconds pass. */
    boolean Esperar(BooleanSupplier condicion, int segundos) {
        long fin = System.nanoTime() + segundos * 1_000_000_000L;
        while (!condicion.getAsBoolean()) {
            if (System.nanoTime() > fin) {
                return false;
            }
            Paso();
        }
        return true;
    }

    /**
     * One second of the app's time (a tenth of a real second, for its threads): closes finished
     * screens, then starts what the app asked for.
     * @return true if a screen or service was opened or closed
     */
    @SuppressWarnings("unchecked")
    private boolean Paso() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        try {
            Thread.sleep(100);
        } catch (InterruptedException ignored) {
        }
        boolean cambios = false;
        while (!pantallas.isEmpty() && Pantalla().isFinishing()) {
            ActivityController<? extends Activity> cerrada = pantallas.pop();
            cerrada.pause().stop().destroy();
            Intent pedida = pedidas_con_resultado.remove(cerrada.get());
            if (!pantallas.isEmpty()) {
                if (pedida != null) {
                    ShadowActivity sombra = shadowOf(cerrada.get());
                    shadowOf(Pantalla()).receiveResult(pedida, sombra.getResultCode(), sombra.getResultIntent());
                }
                pantallas.peek().restart().resume();
                System.out.println("Pantalla: " + Pantalla().getClass().getSimpleName());
            }
            cambios = true;
        }
        Intent servicio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // A service without a component of the app's (Google Play services') is the host's own.
        if (servicio != null && servicio.getComponent() != null) {
            servicios.computeIfAbsent(Clase(servicio), clase -> Crear_Servicio((Class<? extends Service>) clase))
                    .withIntent(servicio).startCommand(0, 0);
            cambios = true;
        }
        ShadowActivity.PermissionsRequest peticion = Pantalla() == null ? null : shadowOf(Pantalla()).getLastRequestedPermission();
        if (peticion != null && peticion != ultima_peticion_respondida) {
            Responder_Dialogo_de_Permisos(peticion);
            cambios = true;
        }
        ShadowActivity.IntentForResult pedida = shadowOf(ultima_abierta).getNextStartedActivityForResult();
        if (pedida != null) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (pedida.intent.getComponent() != null) {
                Abrir(pedida.intent, pedida.requestCode);
            } else if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(pedida.intent.getAction())) {
                // The phone's own settings screen: the user switches the overlay on (or not) and comes back.
                pantallas.peek().pause();
                ShadowSettings.setCanDrawOverlays(conceder_permisos);
                shadowOf(Pantalla()).receiveResult(pedida.intent, Activity.RESULT_CANCELED, null);
                pantallas.peek().resume();
            }
            cambios = true;
        }
        return cambios;
    }

    /** The phone's permission dialog covers the screen; the user answers it. */
    private void Responder_Dialogo_de_Permisos(ShadowActivity.PermissionsRequest peticion) {
        ultima_peticion_respondida = peticion;
        pantallas.peek().pause();
        int[] resultados = new int[peticion.requestedPermissions.length];
        if (conceder_permisos) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(peticion.requestedPermissions);
        } else {
            Arrays.fill(resultados, PackageManager.PERMISSION_DENIED);
        }
        Pantalla().onRequestPermissionsResult(peticion.requestCode, peticion.requestedPermissions, resultados);
        pantallas.peek().resume();
    }

    /** Creates the service and lists it among the phone's running services. */
    private ServiceController<? extends Service> Crear_Servicio(Class<? extends Service> clase) {
        ActivityManager.RunningServiceInfo en_marcha = new ActivityManager.RunningServiceInfo();
        en_marcha.service = new ComponentName(RuntimeEnvironment.getApplication(), clase);
        en_marcha.started = true;
        en_marcha.pid = 1000; // the app's process (Robolectric gives it pid 0, which the app reads as none)
        servicios_en_marcha.add(en_marcha);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setServices(servicios_en_marcha);
        return Robolectric.buildService(clase).create();
    }

    void Abrir(Intent intent, int codigo_de_peticion) {
        Class<?> clase = Clase(intent);
        boolean ya_abierta = pantallas.stream().anyMatch(pantalla -> pantalla.get().getClass() == clase && !pantalla.get().isFinishing());
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && ya_abierta) {
            // The screens above the open one close; without SINGLE_TOP the open one is made anew.
            while (Pantalla().getClass() != clase || Pantalla().isFinishing()) {
                pantallas.pop().pause().stop().destroy();
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) {
                pantallas.pop().pause().stop().destroy();
            }
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && Pantalla() != null && Pantalla().getClass() == clase && !Pantalla().isFinishing()) {
            pantallas.peek().newIntent(intent);
            System.out.println("Pantalla: " + clase.getSimpleName());
            return;
        }
        if (!pantallas.isEmpty() && !Pantalla().isFinishing()) {
            pantallas.peek().pause().stop();
        }
        ActivityController<? extends Activity> pantalla = Robolectric.buildActivity(Clase(intent).asSubclass(Activity.class), intent).setup();
        pantallas.push(pantalla);
        ultima_abierta = pantalla.get();
        if (codigo_de_peticion >= 0) {
            pedidas_con_resultado.put(pantalla.get(), intent);
        }
        System.out.println("Pantalla: " + pantalla.get().getClass().getSimpleName());
    }

    /** Closes every screen and service, as the phone does when the app is removed from memory. */
    @After
    public void Apagar() {
        while (!pantallas.isEmpty()) {
            ActivityController<? extends Activity> pantalla = pantallas.pop();
            if (!pantalla.get().isDestroyed()) {
                pantalla.pause().stop().destroy();
            }
        }
        servicios.values().forEach(ServiceController::destroy);
        servicios.clear();
        servicios_en_marcha.clear();
    }

    private static Class<?> Clase(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void arrancar() {
        Arrancar();
    }
}
