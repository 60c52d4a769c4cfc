package com.evdenor.alerta247;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Reacts only to ACL events from the device whose address equals VG.vg_datos_bluetooth.getMAC().
 * Events from other devices are ignored.
 */
public class Receptor_de_Conexion_Desconexion_Dispositivos_Bluetooth extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice dispositivo_bluetooth= null;

        String accion = intent.getAction();
        if(accion != null)
        {
            switch(accion)
            {
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    // The extra can be absent; a null device is skipped.
                    dispositivo_bluetooth = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    if(dispositivo_bluetooth != null)
                    {
                        // Si logramos conectarnos al dispositivo bluetooth que reconocemos como nuestro botón on-off,
                        // arrancamos el servicio para que lo gestione.

                        if(dispositivo_bluetooth.getAddress().equals(VG.vg_datos_bluetooth.getMAC())) {

                            // Arrancamos el servicio si no está arrancado
                            Intent intent_ServicioAlertas247 = new Intent(context, ServicioAlertas247.class);
                            // Id 401 marks a start caused by the button connecting. Starting a
                            // service that is already running delivers the intent to that instance
                            // rather than creating a second one.
                            intent_ServicioAlertas247.putExtra("id", Constantes._TIPO_DATOS_A_SERVICIO__INICIAR_BLUETOOTH);

                            // Desde android 8 incluido (26) en adelante, se debe añadir un .startForegroundService para que lance el servicio que lleva el startForeground del servicio
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // From Android 8, startForegroundService requires the service to
                                // call startForeground soon after it starts.
                                context.startForegroundService(intent_ServicioAlertas247);
                            } else {
                                context.startService(intent_ServicioAlertas247);
                            }
                        }
                    }
                    break;

                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    dispositivo_bluetooth = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    if(dispositivo_bluetooth != null)
                    {
                        // Si se desconecta el dispositivo bluetooth que reconocemos como nuestro botón on-off,
                        // lo marcamos como desconectado.

                        if (dispositivo_bluetooth.getAddress().equals(VG.vg_datos_bluetooth.getMAC()))
                        {
                            // Cleared before MainActivity is asked to redraw, so the redraw shows
                            // the button as disconnected.
                            VG.vg_datos_bluetooth.setBotonBluetoothConectado(false);

                            if(VG.vg_actividades.MainActivity_activa)
                            {
                                // Si la actividad principal está activa le ordenamos que vuelva a repintarse
                                Intent intent_activity = new Intent(context, MainActivity.class);
                                // SINGLE_TOP with CLEAR_TOP reuses the running MainActivity, which
                                // receives origen 1 and tipo 1001 as a redraw request.
                                intent_activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent_activity.putExtra("origen", Constantes._ORIGEN_DATOS__SERVICIO);
                                intent_activity.putExtra("tipo", Constantes._TIPO_DATOS_A_MAINACTIVITY__CAMBIOS_EN_BLUETOOTH);
                                context.startActivity(intent_activity);
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
