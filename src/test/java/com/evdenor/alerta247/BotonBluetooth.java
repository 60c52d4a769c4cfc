package com.evdenor.alerta247;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * A Bluetooth LE alert button near the phone, played through Robolectric's Bluetooth shadows, and
 * doing only what the button does: it advertises its name, answers the phone's connection with
 * its services (the button's 0xFFE0 and the battery's 0x180F), notifies each press once the
 * phone has asked for notifications, and can be switched off and on.
 */
class BotonBluetooth {

    private static final UUID _NOTIFICACIONES = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothDevice dispositivo;

    private boolean encendido = true;

    /** The phone's last connection to the button, answered or still pending. */
    private BluetoothGatt conexion;

    /** Every connection the phone has asked for, oldest first. */
    private final List<BluetoothGatt> conexiones = new ArrayList<>();

    /** The connection whose link last dropped out of range. */
    private BluetoothGatt perdida;

    private BluetoothGattCharacteristic caracteristica_boton;

    BotonBluetooth(String nombre, String MAC) {
        dispositivo = ArranqueApp.Adaptador_Bluetooth().getRemoteDevice(MAC);
        shadowOf(dispositivo).setName(nombre);
        shadowOf(ArranqueApp.Adaptador_Bluetooth().getBluetoothLeScanner()).addScanResult(new ScanResult(dispositivo, null, -60, 0));
        shadowOf(dispositivo).setGattConnectionInterceptor(this::Conexion_Pedida);
    }

    private synchronized void Conexion_Pedida(BluetoothGatt nueva_conexion) {
        ArranqueApp.Pila_Bluetooth(nueva_conexion);
        conexion = nueva_conexion;
        conexiones.add(nueva_conexion);
        if (encendido) Conectar();
    }

    private void Conectar() {
        BluetoothGattService servicio_boton = new BluetoothGattService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        caracteristica_boton = new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        caracteristica_boton.addDescriptor(new BluetoothGattDescriptor(_NOTIFICACIONES, BluetoothGattDescriptor.PERMISSION_WRITE));
        servicio_boton.addCharacteristic(caracteristica_boton);
        BluetoothGattService servicio_bateria = new BluetoothGattService(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic nivel_bateria = new BluetoothGattCharacteristic(UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        nivel_bateria.setValue(new byte[]{90});
        servicio_bateria.addCharacteristic(nivel_bateria);
        ShadowBluetoothGatt enlace = Shadow.extract(conexion);
        enlace.addDiscoverableService(servicio_boton);
        enlace.addDiscoverableService(servicio_bateria);
        enlace.allowCharacteristicNotification(caracteristica_boton);
        enlace.notifyConnection(dispositivo.getAddress());
        ArranqueApp.Anunciar_Enlace_Bluetooth(dispositivo, true);
    }

    synchronized boolean Conectado() {
        return conexion != null && Shadow.<ShadowBluetoothGatt>extract(conexion).isConnected();
    }

    /** Over a live link, the phone has switched the button's notifications on. */
    synchronized boolean Notificando() {
        return Conectado() && Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, caracteristica_boton.getDescriptor(_NOTIFICACIONES).getValue());
    }

    /** One press, notified to the phone if it has asked for it, and handed to the app before time moves on. */
    void Pulsar() {
        synchronized (this) {
            if (Notificando()) {
                Shadow.<ShadowBluetoothGatt>extract(conexion).getGattCallback().onCharacteristicChanged(conexion, caracteristica_boton);
            }
        }
        ArranqueApp.Esperar_Pila_Bluetooth();
    }

    /** Switched off (or out of range): the link drops. */
    synchronized void Apagar() {
        encendido = false;
        if (Conectado()) {
            Shadow.<ShadowBluetoothGatt>extract(conexion).notifyDisconnection(dispositivo.getAddress());
            ArranqueApp.Anunciar_Enlace_Bluetooth(dispositivo, false);
        }
    }

    /** Carried out of range: the link drops with a link timeout (status 8), and the stack says so to the app alone. */
    synchronized void Fuera_de_Alcance() {
        encendido = false;
        perdida = conexion;
        ShadowBluetoothGatt enlace = Shadow.extract(conexion);
        BluetoothGattCallback app = enlace.getGattCallback();
        enlace.setGattCallback(new BluetoothGattCallback() {});
        enlace.notifyDisconnection(dispositivo.getAddress());
        enlace.setGattCallback(app);
        app.onConnectionStateChange(conexion, 8, BluetoothProfile.STATE_DISCONNECTED);
    }

    synchronized int Conexiones_Pedidas() {
        return conexiones.size();
    }

    /** The phone has closed every connection it asked for but the last (an unclosed one holds a client slot of the stack). */
    synchronized boolean Anteriores_Cerradas() {
        for (BluetoothGatt anterior : conexiones.subList(0, conexiones.size() - 1)) {
            if (!Shadow.<ShadowBluetoothGatt>extract(anterior).isClosed()) return false;
        }
        return true;
    }

    synchronized boolean Perdida_Cerrada() {
        return Shadow.<ShadowBluetoothGatt>extract(perdida).isClosed();
    }

    /** Switched on again: it answers the phone's pending connection, if there is one. */
    synchronized void Encender() {
        encendido = true;
        if (conexion != null && !Conectado() && !Shadow.<ShadowBluetoothGatt>extract(conexion).isClosed()) Conectar();
    }
}
