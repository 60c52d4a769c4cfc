package com.evdenor.alerta247;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

//============
//CLASE HILO PARA ESPERAR CONEXION CON BOTON BLUETOOTH
//============
public class ClaseHiloConectaBotonBluetooth extends Thread
{
    /**
     * Becomes 10000 ms of waiting, polled every 200 ms, which is 50 checks.
     */
    private static final long _SEGUNDOS_DE_ESCANEO_DE_DISPOSITIVOS_BLUETOOTH = 10;
    /**
     * Written as one unsigned byte to the alert level characteristic; 0, 1 and 2 follow the
     * standard alert levels none, mild and high.
     */
    private static final int _SONAR_DISPOSITIVO__NO = 0;
    private static final int _SONAR_DISPOSITIVO__SONIDO_MEDIO = 1;
    private static final int _SONAR_DISPOSITIVO__SONIDO_ALTO = 2;
    /**
     * These are 16-bit Bluetooth SIG assigned numbers expanded into the Bluetooth base UUID.
     */
    private static final UUID _UUID__SERVICIO_SONAR_DISPOSITIVO = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
    private static final UUID _UUID__SERVICIO_PULSAR_BOTON_DISPOSITIVO = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID _UUID__SERVICIO_DE_ENLACE_PERDIDO = UUID.fromString("00001803-0000-1000-8000-00805f9b34fb");
    private static final UUID _UUID__SERVICIO_DE_BATERIA = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private static final UUID _UUID__CONFIGURACION_DE_CARACTERISTICA_DE_CLIENTE = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID _UUID__CARACTERISTICA_DE_NIVEL_DE_ALERTA = UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb");
    private static final UUID _UUID__CARACTERISTICA_PULSAR_BOTON_DISPOSITIVO = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * Becomes a 5000 ms delay between RSSI reads.
     */
    private static final long _SEGUNDOS_ENTRE_CONSULTAS_DE_RSSI = 5;
    private BluetoothManager gestor_de_bluetooth = null;
    private BluetoothAdapter adaptador_de_bluetooth = null;
    private BluetoothGatt GATT_del_bluetooth = null;
    private BluetoothGattService servicio_de_sonar_dispositivo = null;
    private BluetoothGattService servicio_de_perdida_de_enlace = null;
    private BluetoothGattCharacteristic caracteristica_bateria = null;
    private BluetoothGattCharacteristic caracteristica_boton = null;
    /**
     * Handler() with no argument binds to the Looper of the thread that constructs this object,
     * not to this worker thread. So the RSSI runnable runs there, and constructing this object on
     * a thread without a Looper throws.
     */
    private final Handler handler = new Handler();
    private Runnable Hilo_de_Seguimiento_de_RSSI_del_Boton_Bluetooth = null;
    /**
     * A weak reference keeps this long-lived thread from holding the Context alive. Every use
     * fetches it again and handles null.
     */
    private final WeakReference<Context> referencia_a_contexto;
    private final String MAC_del_dispositivo;
    /**
     * Set from another thread by Interrumpir_y_Salir and checked by every wait loop in this class.
     */
    private volatile boolean salir_del_hilo;
    /**
     * Buscar_Dispositivo resets this to false before each scan; the scan callback sets it to true.
     */
    private boolean vg_dispositivo_encontrado = true;


    //Se llama al crear el objeto
    ClaseHiloConectaBotonBluetooth(Context contexto, String MAC_del_dispositivo)
    {
        referencia_a_contexto = new WeakReference<>(contexto);
        this.MAC_del_dispositivo = MAC_del_dispositivo;
        salir_del_hilo = false;
    }


    //Para salir del Hilo
    //Esto no interrumpe al hilo si este esta en "sleep". Para esto Hay que invocar tambien al "interrupt()".
    void Interrumpir_y_Salir()
    {
        // The flag is set before interrupt() so that a sleep woken by the interrupt sees it when
        // its loop condition is re-checked.
        salir_del_hilo = true;
        interrupt();
    }


    @Override
    public void run()
    {
        // Counted on every start, including runs that return at once because BLE is unsupported.
        VG.vg_estadisticas.llamadas_a__hilo_bluetooth.getAndIncrement();

        //Si el dispositivo NO soporta Bluetooth o si no soporta BLE...
        if (VG.vg_datos_bluetooth.getBluetoothSoportado() == null || VG.vg_datos_bluetooth.getBLESoportado() == null || !VG.vg_datos_bluetooth.getBLESoportado())
        {
            //...salir
            return;
        }

        //...Buscar Dispositivo
        //   Si lo encuentro:
        //        Conectarse
        //        Monitorear conexion (seguir monitoreando hasta que el boton se desconecta)
        //   Esto se repite hasta el final del ciclo "while" despues de "Salir_del_Hilo" == true.
        //
        while (!salir_del_hilo)
        {
            // The Context is fetched again on every pass. Once it is gone the thread stops.
            Context contexto = referencia_a_contexto.get();
            if (contexto == null)
            {
                salir_del_hilo = true;
                break;
            }

            //Obtener el gestor de Bluetooth
            gestor_de_bluetooth = (BluetoothManager) contexto.getSystemService(Context.BLUETOOTH_SERVICE);
            if (gestor_de_bluetooth == null)
            {
                // The interruption is swallowed here; the loop condition re-checks salir_del_hilo
                // and retries every second otherwise.
                try {sleep(1000);} catch (InterruptedException e) {}
                continue;
            }

            //Obtener el adaptador bluetooth
            adaptador_de_bluetooth = gestor_de_bluetooth.getAdapter();
            if(adaptador_de_bluetooth == null)
            {
                try {sleep(1000);} catch (InterruptedException e) {}
                continue;
            }

            //...Buscar Dispositivo
            //   Si no lo encuentro salir de este "while" y definitivamente salir del hilo.
            if (!Buscar_Dispositivo())
            {
                salir_del_hilo = true;
                continue;
            }

            //Si no encontro dispositivo seguir buscando.
            if (!vg_dispositivo_encontrado) continue;

            //Si lo encuentro
            //..Conectarse.
            //  Si la conexion da algun error salir de este "while" y definitivamente salir del hilo.
            if (!Conectar())
            {
                salir_del_hilo = true;
                continue;
            }

            //Si no quedo conectado salir definitivamente del hilo
            if (!VG.vg_datos_bluetooth.isConectado())
            {
                salir_del_hilo = true;
                continue;
            }

            //...Monitorear conexion y volver a buscar cuando este desconectado.

            //Esperar que aparezcan los servicios de pulsar boton en el dispositivo
            long tiempo_espera = 20 * 1000; //Esperar 20 segundos
            while(!salir_del_hilo && tiempo_espera > 0 && !VG.vg_datos_bluetooth.getExisteServicioBotonEnDispositivo())
            {
                try
                {
                    sleep(1   * 1000);
                    tiempo_espera-=1*1000;
                }
                catch (InterruptedException e) {}
            }

            //Si el boton bluetooth esta conectado y no encuentro los servicios para pulsar boton
            if (VG.vg_datos_bluetooth.isBotonBluetoothConectado() && !VG.vg_datos_bluetooth.getExisteServicioBotonEnDispositivo())
            {
                //en este caso salir del hilo definitivamente
                salir_del_hilo = true;
            }

            //Esperar que el Boton se desconecte
            boolean salir_del_sleep = false;
            // An interrupt here only ends this wait and leads back to scanning. salir_del_hilo
            // alone decides whether the thread ends.
            while (!salir_del_hilo && !salir_del_sleep && VG.vg_datos_bluetooth.isBotonBluetoothConectado())
            {
                try { sleep(1000); } catch (InterruptedException e) { salir_del_sleep = true; }
            }
            //Aqui puede haber salido por que se desconecto el boton bluetooth o por que se interrumpio, yendo a buscar de nuevo
        }

        //Sale aqui cuando se invoco "Interrumpir_y_Salir()" y que se fijara en el ciclo "while(!salir_del_hilo)"

        //Parar rastreo de RSSI
        if (Hilo_de_Seguimiento_de_RSSI_del_Boton_Bluetooth != null)
        {
            // Polling is stopped before disconnecting so no further RSSI reads are posted.
            handler.removeCallbacks(Hilo_de_Seguimiento_de_RSSI_del_Boton_Bluetooth);
        }

        //Desconectar el boton bluetooth
        Desconectar();
    }


    //----
    //Buscar dispositivo.
    //Si encuentra el dispositivo:
    // vg_dispositivo_encontrado == true
    //----
    private synchronized boolean Buscar_Dispositivo()
    {
        BluetoothLeScanner escaner_de_BLE = null;
        // Reset before scanning so a result from a previous pass cannot end this pass's wait
        // early.
        vg_dispositivo_encontrado = false;

        try
        {
            //Obtener MAC deseada
            String[] peripheralAddresses = new String[]
                    {
                            MAC_del_dispositivo,
                    };

            //Crear filtro (solo una entrada)
            List<ScanFilter> filters = new ArrayList<ScanFilter>();
            for (String address : peripheralAddresses)
            {
                // Filtering by address means only the configured device reaches the scan callback.
                ScanFilter filter = new ScanFilter.Builder().setDeviceAddress(address).build();
                filters.add(filter);
            }

            //Configuracion para escaneo rapido
            ScanSettings scanSettings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setReportDelay(0)
                    .build();

            //Iniciar escaneo
            Context contexto = referencia_a_contexto.get();
            if (contexto != null)
            {
                //Tenemos los permisos necesarios?
                boolean tenemos_los_permisos = Comun.Tenemos_Permisos_de_Bluetooth(contexto);
                if (!tenemos_los_permisos) return false;

                //Obtener el escaner de BLE y escanear
                escaner_de_BLE = adaptador_de_bluetooth.getBluetoothLeScanner();
                // getBluetoothLeScanner gives null while Bluetooth is off. No scan is started
                // then, but the full wait still runs and true is returned, so run() tries again.
                if (escaner_de_BLE != null)
                {
                    escaner_de_BLE.startScan(filters, scanSettings, callback_del_escaner_BLE);
                }
            }

            //---
            //Esperar que se resuelva la busqueda de dispositivos
            //---
            long tiempo_espera = 1000 * _SEGUNDOS_DE_ESCANEO_DE_DISPOSITIVOS_BLUETOOTH;

            //Mientras se espera verificar si se debe salir de la aplicacion
            while(!salir_del_hilo && !vg_dispositivo_encontrado && tiempo_espera > 0)
            {
                try { sleep(200); } catch (InterruptedException e) {}
                tiempo_espera-=200;
            }

            //Tenemos los permisos necesarios?
            contexto = referencia_a_contexto.get();
            if (contexto != null)
            {
                boolean tenemos_los_permisos = Comun.Tenemos_Permisos_de_Bluetooth(contexto);
                // Permissions are checked again because they can be revoked during the up to 10 s
                // wait. Losing them here also ends the thread.
                if (!tenemos_los_permisos) return false;

                //Parar escaneo
                if (escaner_de_BLE != null)
                {
                    escaner_de_BLE.stopScan(callback_del_escaner_BLE);
                }
            }

            // Returns true even when nothing was found within the scan time. run() checks
            // vg_dispositivo_encontrado separately and scans again in that case.
            return true;
        }
        catch(Exception e)
        {
            vg_dispositivo_encontrado = false;
            return false;
        }
    }


    //Permite obtener datos e informacion sobre sucesos del escaneo
    private final ScanCallback callback_del_escaner_BLE = new ScanCallback()
    {
        @Override
        public void onScanResult(int callbackType, ScanResult result)
        {
            final Context contexto = referencia_a_contexto.get();
            if (contexto != null)
            {
                //Tenemos los permisos necesarios?
                boolean tenemos_los_permisos = Comun.Tenemos_Permisos_de_Bluetooth(contexto);
                if (!tenemos_los_permisos) return;

                // A match counts as found only when the advertised name is non-empty. A matching
                // address with a null or blank name keeps the wait going.
                if(result.getDevice().getName() != null && !result.getDevice().getName().trim().isEmpty())
                {
                    vg_dispositivo_encontrado = true;
                }
            }
        }

        // A failed scan is not reported; the wait simply times out and run() scans again.
        @Override
        public void onScanFailed(int errorCode) {}
    };


    //----
    //Conecta el dispositivo.
    //Si se pudo conectar devuelve TRUE.
    //----
    private synchronized boolean Conectar()
    {
        boolean error = false;

        // RSSI and service flags are cleared before connecting so values from a previous
        // connection are never read as current. run() waits for the button flag to become true
        // again.
        VG.vg_datos_bluetooth.setRSSI(0);

        VG.vg_datos_bluetooth.setExisteServicioSonarDispositivo(false);
        VG.vg_datos_bluetooth.setExisteServicioBateriaDispositivo(false);
        VG.vg_datos_bluetooth.setExisteServicioBotonEnDispositivo(false);

        Context contexto = referencia_a_contexto.get();
        if (contexto != null)
        {
            //Tenemos los permisos necesarios?
            boolean tenemos_los_permisos = Comun.Tenemos_Permisos_de_Bluetooth(contexto);
            if (!tenemos_los_permisos)
            {
                error = true;
            }
            else
            {
                boolean conectamos_con_dispositivo = false;
                try
                {
                    BluetoothDevice dispositivo_bluetooth = adaptador_de_bluetooth.getRemoteDevice(MAC_del_dispositivo);
                    if (dispositivo_bluetooth != null)
                    {
                        // autoConnect false requests a direct connection attempt. Results arrive
                        // on Callback_del_GATT_del_Bluetooth, on a Binder thread rather than this
                        // one. The client of an earlier attempt is released first, since each one
                        // holds one of the stack's client slots until close().
                        if (GATT_del_bluetooth != null) GATT_del_bluetooth.close();
                        GATT_del_bluetooth = dispositivo_bluetooth.connectGatt(contexto, false, new Callback_del_GATT_del_Bluetooth());
                        if (GATT_del_bluetooth != null) conectamos_con_dispositivo = true;
                    }
                    // Not reached on an exception, so the flag keeps its previous value in that
                    // case.
                    VG.vg_datos_bluetooth.setConectado(conectamos_con_dispositivo);
                }
                catch (Exception ex)
                {
                    //En caso de alguna excepcion, se da como que no se logro conectar.
                    //No conecto con el dispositivo
                    error = true;
                }

                //1001: notificar el estado del boton
                Enviar_Datos_a_MainActivity(Constantes._TIPO_DATOS_A_MAINACTIVITY__CAMBIOS_EN_BLUETOOTH, 0, false);
            }
        }
        else
        {
            error = true;
        }

        return !error;
    }


    //Notificar cambios en las caracteristicas
    private void Activar_Notificacion_de_Caracteristica(BluetoothGatt bluetoothgatt, BluetoothGattCharacteristic bluetoothgattcharacteristic, boolean habilitar)
    {
        //Tenemos los permisos necesarios?
        boolean tenemos_los_permisos = false;
        Context contexto = referencia_a_contexto.get();
        if (contexto != null) tenemos_los_permisos = Comun.Tenemos_Permisos_de_Bluetooth(contexto);
        if (tenemos_los_permisos)
        {
            // Notifications need both the local registration and a write of the Client
            // Characteristic Configuration descriptor, which tells the peripheral to start
            // sending.
            bluetoothgatt.setCharacteristicNotification(bluetoothgattcharacteristic, habilitar);
            BluetoothGattDescriptor descriptor = bluetoothgattcharacteristic.getDescriptor(_UUID__CONFIGURACION_DE_CARACTERISTICA_DE_CLIENTE);
            if (descriptor != null)
            {
                descriptor.setValue(habilitar ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                bluetoothgatt.writeDescriptor(descriptor);
            }
        }
    }


    //Configura y habilita las notificaciones
    private void enablePeerDeviceNotifyMe(BluetoothGatt bluetoothgatt, boolean boolean_notifyMe)
    {
        //Obtener UUID
        BluetoothGattCharacteristic bluetoothgattcharacteristic = getCaracteristica(bluetoothgatt, _UUID__SERVICIO_PULSAR_BOTON_DISPOSITIVO, _UUID__CARACTERISTICA_PULSAR_BOTON_DISPOSITIVO);
        if (bluetoothgattcharacteristic == null) return;

        if((bluetoothgattcharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0)
        {
            Activar_Notificacion_de_Caracteristica(bluetoothgatt, bluetoothgattcharacteristic, boolean_notifyMe);
        }
    }


    //Obtiene la caracteristica solicitada
    private BluetoothGattCharacteristic getCaracteristica(BluetoothGatt bluetoothgatt, UUID UUID_servicio, UUID UUID_caracteristica)
    {
        if (bluetoothgatt != null)
        {
            BluetoothGattService bluetoothgattservice = bluetoothgatt.getService(UUID_servicio);
            if (bluetoothgattservice != null)
            {
                return bluetoothgattservice.getCharacteristic(UUID_caracteristica);
            }
        }
        return null;
    }


    //Establece el nivel de notificacion al perder el enlace.
    private void setLinkLossNotificationLevel(int int_link_lost_alert_level)
    {
        // Change the alert level on the link loss service.
        if (GATT_del_bluetooth == null) return;
        // The first characteristic of the service is used, so the list must not be empty.
        if (servicio_de_perdida_de_enlace == null || servicio_de_perdida_de_enlace.getCharacteristics() == null || servicio_de_perdida_de_enlace.getCharacteristics().size() == 0) return;

        //Tenemos los permisos necesarios?
        boolean tenemos_los_permisos = false;
        Context contexto = referencia_a_contexto.get();
        if (contexto != null) tenemos_los_permisos = Comun.Tenemos_Permisos_de_Bluetooth(contexto);
        if (!tenemos_los_permisos) return;

        final BluetoothGattCharacteristic linkLossAlert = servicio_de_perdida_de_enlace.getCharacteristics().get(0);
        // The level is stored as one unsigned byte at offset 0, so only 0 to 255 can be written.
        linkLossAlert.setValue(int_link_lost_alert_level, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        GATT_del_bluetooth.writeCharacteristic(linkLossAlert);
    }


    //Ordena a hacer sonar el boton bluetooth de acuerdo al numero entregado
    private void Hacer_Sonar_el_Boton(int tipo_de_alerta)
    {
        if(GATT_del_bluetooth == null) return;
        // Same rule as the link loss write: the first characteristic of the service must exist.
        if (servicio_de_sonar_dispositivo == null || servicio_de_sonar_dispositivo.getCharacteristics() == null || servicio_de_sonar_dispositivo.getCharacteristics().size() == 0) return;

        //Tenemos los permisos necesarios?
        boolean tenemos_los_permisos = false;
        Context contexto = referencia_a_contexto.get();
        if (contexto != null) tenemos_los_permisos = Comun.Tenemos_Permisos_de_Bluetooth(contexto);
        if (!tenemos_los_permisos) return;

        final BluetoothGattCharacteristic immediateAlert = servicio_de_sonar_dispositivo.getCharacteristics().get(0);
        immediateAlert.setValue(tipo_de_alerta, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        GATT_del_bluetooth.writeCharacteristic(immediateAlert);
    }


    //----
    //Desconecta el dispositivo
    //----
    private synchronized void Desconectar()
    {
        try
        {
            if (GATT_del_bluetooth != null)
            {
                //Tenemos los permisos necesarios?
                boolean tenemos_los_permisos = false;
                Context contexto = referencia_a_contexto.get();
                if (contexto != null) tenemos_los_permisos = Comun.Tenemos_Permisos_de_Bluetooth(contexto);
                if (!tenemos_los_permisos) return;

                GATT_del_bluetooth.disconnect();
            }
        }
        catch(Exception e) {}

        // The button is marked disconnected even if disconnect() threw.
        VG.vg_datos_bluetooth.setBotonBluetoothConectado(false);

        //1001: notificar el estado del boton
        Enviar_Datos_a_MainActivity(Constantes._TIPO_DATOS_A_MAINACTIVITY__CAMBIOS_EN_BLUETOOTH, 0, false);
    }


    //-----
    //Enviar datos a MainActivity
    //-----
    private void Enviar_Datos_a_MainActivity(int tipo, int valor, boolean enviar_a_MainActivity_ahora)
    {
        //Si la actividad principal esta activa se le envian los mensajes
        //- o enviarlo forzozamente
        if (VG.vg_actividades.MainActivity_activa || enviar_a_MainActivity_ahora)
        {
            Context contexto = referencia_a_contexto.get();
            if (contexto != null)
            {
                Intent intent_MainActivity = new Intent(contexto, MainActivity.class);
                // NEW_TASK is required when starting an activity from a non-Activity context.
                // CLEAR_TOP with SINGLE_TOP delivers the intent to an existing MainActivity
                // instead of creating another.
                intent_MainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                //Origen 1: hilo del boton bluetooth
                intent_MainActivity.putExtra("origen", Constantes._ORIGEN_DATOS__SERVICIO);
                intent_MainActivity.putExtra("tipo", tipo);
                intent_MainActivity.putExtra("valor", valor);
                contexto.startActivity(intent_MainActivity);
            }
        }
    }


    //Permite gestionar las acciones de la GATT_del_bluetooth
    private class Callback_del_GATT_del_Bluetooth extends BluetoothGattCallback
    {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int int_status_GATT, int int_nuevo_estado)
        {
            // With a non-success status the flags and the notification are skipped, except for a
            // disconnect (a link timeout, say), whose client must still be closed.
            if(int_status_GATT == BluetoothGatt.GATT_SUCCESS || int_nuevo_estado == BluetoothProfile.STATE_DISCONNECTED)
            {
                //Tenemos los permisos necesarios?
                boolean tenemos_los_permisos = false;
                Context contexto = referencia_a_contexto.get();
                if (contexto != null) tenemos_los_permisos = Comun.Tenemos_Permisos_de_Bluetooth(contexto);

                //Es "Conexion"?
                if(int_nuevo_estado == BluetoothProfile.STATE_CONNECTED)
                {
                    // The flag is set before the permission check, so the wait loops in run()
                    // treat the button as connected even when service discovery is not started.
                    VG.vg_datos_bluetooth.setBotonBluetoothConectado(true);
                    if (!tenemos_los_permisos) return;
                    gatt.discoverServices();
                }
                //O es "Desconexion"?
                else if(int_nuevo_estado == BluetoothProfile.STATE_DISCONNECTED)
                {
                    VG.vg_datos_bluetooth.setBotonBluetoothConectado(false);
                    if (!tenemos_los_permisos) return;
                    // close() releases this client object. The next pass of run() gets a new one
                    // from connectGatt.
                    gatt.close();
                }

                //1001: notificar el estado del boton
                Enviar_Datos_a_MainActivity(Constantes._TIPO_DATOS_A_MAINACTIVITY__CAMBIOS_EN_BLUETOOTH, 0, false);
            }

            //Al desconectarse, deshabilitar la notificacion en el dispositivo
            if (int_nuevo_estado == BluetoothProfile.STATE_DISCONNECTED)
            {
                enablePeerDeviceNotifyMe(gatt, false);
            }
        }


        //Se obtiene el RSSI (Fuerza de la senal recibida)
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int int_RSSI, int status)
        {
            // RSSI is in dBm and normally negative. 0 is what Conectar sets before any reading
            // arrives.
            VG.vg_datos_bluetooth.setRSSI(int_RSSI);
        }


        //Permite ver los servicios disponibles
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
            //Cada cierto tiempo se realiza una consulta de RSSI en el BT.
            launchTrackingRemoteRssi(gatt);

            //Tenemos los permisos necesarios?
            boolean tenemos_los_permisos = false;
            Context contexto = referencia_a_contexto.get();
            if (contexto != null) tenemos_los_permisos = Comun.Tenemos_Permisos_de_Bluetooth(contexto);
            if (!tenemos_los_permisos) return;

            if (status == BluetoothGatt.GATT_SUCCESS)
            {
                for (BluetoothGattService servicio : gatt.getServices())
                {
                    //Servicio para "Hacer sonar el boton"
                    if (servicio.getUuid().equals(_UUID__SERVICIO_SONAR_DISPOSITIVO))
                    {
                        servicio_de_sonar_dispositivo = servicio;
                        gatt.readCharacteristic(getCaracteristica(gatt, _UUID__SERVICIO_SONAR_DISPOSITIVO, _UUID__CARACTERISTICA_DE_NIVEL_DE_ALERTA));
                        Activar_Notificacion_de_Caracteristica(gatt, servicio_de_sonar_dispositivo.getCharacteristics().get(0), true);

                        //Esta caracteristica existe en el dispositivo
                        VG.vg_datos_bluetooth.setExisteServicioSonarDispositivo(true);
                    }

                    //Servicio para "Monitorear bateria"
                    if (servicio.getUuid().equals(_UUID__SERVICIO_DE_BATERIA))
                    {
                        caracteristica_bateria = servicio.getCharacteristics().get(0);
                        gatt.readCharacteristic(caracteristica_bateria);

                        //Esta caracteristica existe en el dispositivo
                        VG.vg_datos_bluetooth.setExisteServicioBateriaDispositivo(true);
                    }

                    //Servicio para "Boton de Activacion"
                    if (servicio.getUuid().equals(_UUID__SERVICIO_PULSAR_BOTON_DISPOSITIVO))
                    {
                        // A button service without characteristics does not count, so run() ends
                        // the thread after its 20 s wait.
                        if(!servicio.getCharacteristics().isEmpty())
                        {
                            caracteristica_boton = servicio.getCharacteristics().get(0);
                            Activar_Notificacion_de_Caracteristica(gatt, caracteristica_boton, true);

                            //Esta caracteristica existe en el dispositivo
                            VG.vg_datos_bluetooth.setExisteServicioBotonEnDispositivo(true);
                        }
                    }

                    //Servicio para detectar perdida de comunicacion
                    if (servicio.getUuid().equals(_UUID__SERVICIO_DE_ENLACE_PERDIDO))
                    {
                        servicio_de_perdida_de_enlace = servicio;
                    }
                }
                // Does nothing when the button characteristic was not found.
                enablePeerDeviceNotifyMe(gatt, true);
            }
        }


        //Se realiza una consulta periodica del Remoto RSSI para el Boton Bluetooth
        private void launchTrackingRemoteRssi(final BluetoothGatt gatt)
        {
            // Only one polling runnable is kept. A new discovery removes the previous one before
            // posting its replacement.
            if(Hilo_de_Seguimiento_de_RSSI_del_Boton_Bluetooth != null)
            {
                handler.removeCallbacks(Hilo_de_Seguimiento_de_RSSI_del_Boton_Bluetooth);
            }
            Hilo_de_Seguimiento_de_RSSI_del_Boton_Bluetooth = new Runnable() {
                @Override
                public void run()
                {
                    // ----
                    // OJO que para llamar el readRemoteRssi() debe estar conectado el Peripheral Device.
                    // De lo contrario, falla.
                    // ----

                    //Tenemos los permisos necesarios?
                    boolean tenemos_los_permisos = false;
                    Context contexto = referencia_a_contexto.get();
                    if (contexto != null) tenemos_los_permisos = Comun.Tenemos_Permisos_de_Bluetooth(contexto);
                    if (!tenemos_los_permisos) return;

                    gatt.readRemoteRssi();
                    // Reschedules itself every 5000 ms (1000 * 5). It stops only through
                    // removeCallbacks or when permissions are missing, because then it returns
                    // without reposting.
                    handler.postDelayed(this, 1000 * _SEGUNDOS_ENTRE_CONSULTAS_DE_RSSI);
                }
            };
            handler.post(Hilo_de_Seguimiento_de_RSSI_del_Boton_Bluetooth);
        }


        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,BluetoothGattDescriptor descriptor, int status)
        {
            //Tenemos los permisos necesarios?
            boolean tenemos_los_permisos = false;
            Context contexto = referencia_a_contexto.get();
            if (contexto != null) tenemos_los_permisos = Comun.Tenemos_Permisos_de_Bluetooth(contexto);
            if (!tenemos_los_permisos) return;

            // Every completed descriptor write is followed by a battery read, if the device has a
            // battery service.
            if (caracteristica_bateria != null) gatt.readCharacteristic(caracteristica_bateria);
        }


        //Monitorea los cambios en las caracteristicas
        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic caracteristica)
        {
            //Aqui verificar que la alerta se pueda mandar (tipos de alerta 1 y 2)
            if (VG.vg_datos_cliente.tipo_alerta_a_enviar == Constantes._TIPO_ALERTA_A_ENVIAR__POSICION_FIJA || VG.vg_datos_cliente.tipo_alerta_a_enviar == Constantes._TIPO_ALERTA_A_ENVIAR__POSICION_VARIABLE)
            {
                //Permitido enviar alerta?
                if (Comun.Generar_Alerta_Si_Pulsaciones_Son_Correctas())
                {
                    Context contexto = referencia_a_contexto.get();
                    if (contexto != null)
                    {
                        //Llamar al servicio principal de Alertas 247 enviando un mensaje para que dispare una alerta
                        Intent intent_ServicioAlertas247 = new Intent(contexto, ServicioAlertas247.class);
                        switch (VG.vg_datos_cliente.tipo_alerta_a_enviar)
                        {
                            // Each allowed alert type maps to its own id extra for the service.
                            case Constantes._TIPO_ALERTA_A_ENVIAR__POSICION_FIJA: intent_ServicioAlertas247.putExtra("id", Constantes._TIPO_DATOS_A_SERVICIO__ENVIAR_ALERTA_POSICION_FIJA_REAL); break;
                            case Constantes._TIPO_ALERTA_A_ENVIAR__POSICION_VARIABLE: intent_ServicioAlertas247.putExtra("id", Constantes._TIPO_DATOS_A_SERVICIO__ENVIAR_ALERTA_POSICION_VARIABLE_REAL); break;
                        }
                        // From API 26 a service started from the background must use
                        // startForegroundService, and that service then has to call
                        // startForeground within a few seconds.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        {
                            contexto.startForegroundService(intent_ServicioAlertas247);
                        }
                        else
                        {
                            contexto.startService(intent_ServicioAlertas247);
                        }
                    }
                }
            }
        }


        //Monitorear caracteristicas
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic bluetoothgattcharacteristic, int status)
        {
            if (bluetoothgattcharacteristic == caracteristica_bateria && bluetoothgattcharacteristic.getValue() != null && bluetoothgattcharacteristic.getValue().length > 0)
            {
                // A Java byte is signed, so a stored value above 127 would read as negative.
                byte byte_valor_bateria = bluetoothgattcharacteristic.getValue()[0];
                VG.vg_datos_bluetooth.setNivelBateria(byte_valor_bateria);
            }
        }
    }
}
