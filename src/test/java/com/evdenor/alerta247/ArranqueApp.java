package com.evdenor.alerta247;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.MediaPlayer;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import com.google.android.gms.location.LocationResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowView;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The start of the app on this machine. Robolectric plays the phone, and this class does the
 * phone's part and no more: it sets the phone's clock, starts the launcher activity, then each
 * activity and service the app asks to start (Robolectric only records those intents) and lists
 * the running services, keeps the open screens as Android does with the intent's CLEAR_TOP and
 * SINGLE_TOP flags, hands a
 * finished screen's result back to the screen that asked for it, shows its own permission dialogs
 * and overlay setting for the user to answer, with Google Play services present (its location
 * provider gives the app the fixes Dar_Posicion delivers; its map renderer makes a screen's map
 * ready) and a camera app that answers the app's photo requests, and prints which screen shows. It
 * also switches the phone on (the boot broadcast), plays its Bluetooth LE radio and stack, and the
 * home-screen launcher that holds the app's widgets. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FakeGoogleApiAvailability.class, FakeLocationServices.class, FakeSupportMapFragment.class})
public class ArranqueApp {

    private final Map<Class<?>, ServiceController<? extends Service>> servicios = new HashMap<>();

    private final List<ActivityManager.RunningServiceInfo> servicios_en_marcha = new ArrayList<>();

    /** Open screens, the one showing on top. */
    private final Deque<ActivityController<? extends Activity>> pantallas = new ArrayDeque<>();

    /** Screens the app has asked for and the phone has not opened yet, the oldest first. */
    private final Deque<ShadowActivity.IntentForResult> por_abrir = new ArrayDeque<>();

    /** Screens started for a result, with the intent that started them. */
    private final Map<Activity, Intent> pedidas_con_resultado = new HashMap<>();

    /** The last screen opened: Robolectric lists the activities the app asks for through any of them. */
    private Activity ultima_abierta;

    /** The user's answer to the phone's permission dialogs and to its overlay setting. */
    boolean conceder_permisos = true;
    /** Whether the phone closes the app's screen behind its camera app to free memory. */
    boolean memoria_escasa = false;

    private ShadowActivity.PermissionsRequest ultima_peticion_respondida;

    /** The phone's contacts, name and number as the user saved them. */
    final List<String[]> contactos = new ArrayList<>(Arrays.asList(
            new String[]{"Carlos Gómez", "+57 310 555 1234"},
            new String[]{"Emergencias", "123"},
            new String[]{"Luisa Martínez", "300 765 4321"},
            new String[]{"Yo", "3001234567"}));

    /** The phone's speaker: the players of the sounds the app has played, the first first. */
    final List<MediaPlayer> sonidos = new ArrayList<>();

    /** The permissions of the manifest that the phone grants when the app is installed. */
    private static final String[] _PERMISOS_NORMALES = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.WAKE_LOCK,
            Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.VIBRATE};

    /** Starts the launcher activity and follows the app until it asks for nothing more. */
    Activity Arrancar() {
        Preparar();
        Abrir(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class), -1);
        return Seguir();
    }

    /** The phone's clock, the permissions granted at install, and its Bluetooth LE radio, switched on. */
    private void Preparar() {
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        // View animations run as the phone runs them, while the screen draws; Robolectric does not
        // draw the screen, so they stay still. (Its own runner would step an endless pulse, like the map
        // icon's in the sent alerts, through every frame of the app's time, taking minutes a step.)
        ShadowView.setUseRealViewAnimations(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(_PERMISOS_NORMALES);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(Adaptador_Bluetooth()).setEnabled(true);
        // The phone's camera app.
        ResolveInfo camara = new ResolveInfo();
        camara.activityInfo = new ActivityInfo();
        camara.activityInfo.packageName = "com.android.camera2";
        camara.activityInfo.name = "com.android.camera.CaptureActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camara);
        // The phone plays the app's sounds (its raw WAV files, a second each); Robolectric's player knows none by itself.
        ShadowMediaPlayer.setMediaInfoProvider(sonido -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((reproductor, sombra) -> sonidos.add(reproductor));
        Robolectric.buildContentProvider(Contactos.class).create(ContactsContract.AUTHORITY).get().contactos = contactos;
    }

    /** The phone is switched on: it announces that it has started, then shows the screen the app asks for, if any. */
    Activity Encender() {
        Preparar();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Esperar(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null || !servicios.isEmpty(), 10);
        Intent pantalla = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (pantalla != null) {
            Abrir(pantalla, -1);
            shadowOf(ultima_abierta).getNextStartedActivityForResult();
        }
        return Seguir();
    }

    static BluetoothAdapter Adaptador_Bluetooth() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** The user switches the phone's Bluetooth off or on; the phone announces the new state. */
    void Bluetooth(boolean encendido) {
        shadowOf(Adaptador_Bluetooth()).setEnabled(encendido);
        Intent estado = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        estado.putExtra(BluetoothAdapter.EXTRA_STATE, encendido ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
        RuntimeEnvironment.getApplication().sendBroadcast(estado);
        Seguir();
    }

    /** The phone's Bluetooth stack announces that the link with a device is up or down. */
    static void Anunciar_Enlace_Bluetooth(BluetoothDevice dispositivo, boolean conectado) {
        Intent enlace = new Intent(conectado ? BluetoothDevice.ACTION_ACL_CONNECTED : BluetoothDevice.ACTION_ACL_DISCONNECTED);
        enlace.putExtra(BluetoothDevice.EXTRA_DEVICE, dispositivo);
        RuntimeEnvironment.getApplication().sendBroadcast(enlace);
    }

    /**
     * The phone's Bluetooth stack delivers a GATT connection's events to the app one after another
     * on a thread of its own (Robolectric would call the app back at once, inside its own request).
     */
    static void Pila_Bluetooth(BluetoothGatt conexion) {
        ShadowBluetoothGatt sombra = Shadow.extract(conexion);
        BluetoothGattCallback app = sombra.getGattCallback();
        sombra.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int estado, int nuevo_estado) {
                pila_bluetooth.execute(() -> app.onConnectionStateChange(g, estado, nuevo_estado));
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int estado) {
                pila_bluetooth.execute(() -> app.onServicesDiscovered(g, estado));
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int estado) {
                pila_bluetooth.execute(() -> app.onDescriptorWrite(g, d, estado));
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int estado) {
                pila_bluetooth.execute(() -> app.onCharacteristicRead(g, c, estado));
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                pila_bluetooth.execute(() -> app.onCharacteristicChanged(g, c));
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt g, int rssi, int estado) {
                pila_bluetooth.execute(() -> app.onReadRemoteRssi(g, rssi, estado));
            }
        });
    }

    private static final ExecutorService pila_bluetooth = Executors.newSingleThreadExecutor(tarea -> {
        Thread hilo = new Thread(tarea, "pila_bluetooth");
        hilo.setDaemon(true);
        return hilo;
    });

    /** Waits (a few seconds at most) until the phone's Bluetooth stack has handed the app all it was given. */
    static void Esperar_Pila_Bluetooth() {
        try {
            pila_bluetooth.submit(() -> { }).get(5, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException ignored) {
        }
    }

    /** The user puts the app's widget on the home screen: the launcher binds it and asks the app for its view. */
    View Poner_Widget(Class<? extends AppWidgetProvider> widget, int diseno) {
        ShadowAppWidgetManager lanzador = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        return lanzador.getViewFor(lanzador.createWidget(widget, diseno));
    }

    /** The user goes to the phone's home screen, leaving the app's screen behind. */
    void Salir_al_Inicio() {
        pantallas.peek().pause().stop();
    }

    /** The user comes back to the app's screen. */
    void Volver_a_la_App() {
        pantallas.peek().restart().resume();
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
        // A service without a component of the app's (Google Play services') is the host's own.
        for (Intent servicio; (servicio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null && servicio.getComponent() != null; ) {
            servicios.computeIfAbsent(Clase(servicio), clase -> Crear_Servicio((Class<? extends Service>) clase))
                    .withIntent(servicio).startCommand(0, 0);
            cambios = true;
        }
        ShadowActivity.PermissionsRequest peticion = Pantalla() == null ? null : shadowOf(Pantalla()).getLastRequestedPermission();
        if (peticion != null && peticion != ultima_peticion_respondida) {
            Responder_Dialogo_de_Permisos(peticion);
            cambios = true;
        }
        // The phone opens screens in the order they were asked for (Robolectric hands out the newest first).
        for (ShadowActivity.IntentForResult nueva; ultima_abierta != null && (nueva = shadowOf(ultima_abierta).getNextStartedActivityForResult()) != null; ) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            por_abrir.addFirst(nueva);
        }
        ShadowActivity.IntentForResult pedida = por_abrir.pollFirst();
        if (pedida != null) {
            if (pedida.intent.getComponent() != null) {
                Abrir(pedida.intent, pedida.requestCode);
            } else if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(pedida.intent.getAction())
                    || Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS.equals(pedida.intent.getAction())) {
                // The phone's own settings screen: the user switches the overlay on, or lets the app run
                // without battery optimisation (or not), and comes back.
                pantallas.peek().pause();
                if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(pedida.intent.getAction())) {
                    ShadowSettings.setCanDrawOverlays(conceder_permisos);
                } else {
                    shadowOf((PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE))
                            .setIgnoringBatteryOptimizations(RuntimeEnvironment.getApplication().getPackageName(), conceder_permisos);
                }
                shadowOf(Pantalla()).receiveResult(pedida.intent, Activity.RESULT_CANCELED, null);
                pantallas.peek().resume();
            } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(pedida.intent.getAction())) {
                // The phone's camera app: the user takes a photo, written where the app asked, and comes back.
                pantallas.peek().pause();
                Fotografiar(pedida.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
                if (memoria_escasa) {
                    // Short of memory, the phone closed the app's screen behind the camera and makes it anew for the photo.
                    shadowOf(pantallas.peek().recreate().get()).callOnActivityResult(pedida.requestCode, Activity.RESULT_OK, null);
                } else {
                    shadowOf(Pantalla()).receiveResult(pedida.intent, Activity.RESULT_OK, null);
                }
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
        // From Android 11 the phone refuses background location asked together with other permissions.
        boolean ignorada = peticion.requestedPermissions.length > 1 && Arrays.asList(peticion.requestedPermissions).contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        if (conceder_permisos && !ignorada) {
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

    /** The camera app writes a small JPEG through the content resolver, at the address the app gave. */
    private static void Fotografiar(Uri destino) {
        try (OutputStream salida = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(destino)) {
            ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", salida);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    void Abrir(Intent intent, int codigo_de_peticion) {
        Class<?> clase = Clase(intent);
        boolean tapada = false;
        boolean ya_abierta = pantallas.stream().anyMatch(pantalla -> pantalla.get().getClass() == clase && !pantalla.get().isFinishing());
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && ya_abierta) {
            // The screens above the open one close; without SINGLE_TOP the open one is made anew.
            while (Pantalla().getClass() != clase || Pantalla().isFinishing()) {
                pantallas.pop().pause().stop().destroy();
                tapada = true;
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) {
                pantallas.pop().pause().stop().destroy();
            }
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && Pantalla() != null && Pantalla().getClass() == clase && !Pantalla().isFinishing()) {
            pantallas.peek().newIntent(intent);
            if (tapada) pantallas.peek().restart().resume();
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

    /** The phone's location service gives the app a fix where the phone is now, if the app has asked for updates. */
    void Dar_Posicion(double latitud, double longitud) {
        Location posicion = new Location("fused");
        posicion.setLatitude(latitud);
        posicion.setLongitude(longitud);
        posicion.setTime(System.currentTimeMillis());
        if (FakeLocationServices.receptor != null) {
            FakeLocationServices.receptor.onLocationResult(LocationResult.create(List.of(posicion)));
        }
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
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setServices(servicios_en_marcha);
    }

    /** The phone's contacts provider: the phone numbers of the contacts, in the order asked, to an app with READ_CONTACTS. */
    public static class Contactos extends ContentProvider {
        List<String[]> contactos = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] columnas, String seleccion, String[] argumentos, String orden) {
            if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("Permission Denial: READ_CONTACTS");
            }
            MatrixCursor cursor = new MatrixCursor(columnas);
            List<String[]> filas = new ArrayList<>(contactos);
            if (orden != null && orden.startsWith(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) {
                filas.sort(Comparator.comparing(contacto -> contacto[0]));
            }
            for (String[] contacto : filas) {
                MatrixCursor.RowBuilder fila = cursor.newRow();
                fila.add(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, String.valueOf(contactos.indexOf(contacto) + 1));
                fila.add(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, contacto[0]);
                fila.add(ContactsContract.CommonDataKinds.Phone.NUMBER, contacto[1]);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() { return true; }

        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public Uri insert(Uri uri, ContentValues valores) { return null; }

        @Override
        public int delete(Uri uri, String seleccion, String[] argumentos) { return 0; }

        @Override
        public int update(Uri uri, ContentValues valores, String seleccion, String[] argumentos) { return 0; }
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
