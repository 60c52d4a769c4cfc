/*
 * Requests one group of runtime permissions, chosen by the integer extra "permiso", and closes
 * itself once the user answers. onCreate reads the extra, registers a multiple-permission launcher
 * and launches it at once. Each callback closes the screen through onBackPressed whatever the
 * result. Case 1 asks for fine and coarse location, case 2 for background location, case 3 for
 * Bluetooth scan and connect, and case 4 for the legacy Bluetooth permissions. A missing intent or
 * extras, an unknown value, or an Android version below a case's guard launches nothing, so the
 * activity stays open on its layout.
 */
package com.evdenor.alerta247;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

public class PedirPermisosEspecialesActivity extends AppCompatActivity {

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pedir_permisos_especiales);

        // Obtener el Intent que causó la creación de esta actividad.
        Intent intent = getIntent();
        if (intent != null) {
            // Obtener el mapa de parámetros asociado con el Intent.
            Bundle parametros = intent.getExtras();
            if (parametros != null) {
                // Obtener el permiso a pedir.
                int permiso = parametros.getInt("permiso", -1);

                // Realizar la acción apropiada en función del permiso.
                switch (permiso) {
                    // Guarded from Android 7, which is also the first level where Map.getOrDefault
                    // used in the callback is available.
                    case 1:
                        /**
                         * Solicitar permisos en tiempo de ejecución.
                         */
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // Registrar el lanzador y el resultado.
                            ActivityResultContracts.RequestMultiplePermissions contrato_de_solicitud_multiple_de_permisos = new ActivityResultContracts.RequestMultiplePermissions();
                            // registerForActivityResult has to run before the activity is started,
                            // which is why each launcher is created inside onCreate and not later.
                            ActivityResultLauncher<String[]> solicitud_Multiple_de_Permisos = registerForActivityResult(contrato_de_solicitud_multiple_de_permisos, resultado_solicitud -> {
                                Log.d("PERMISSIONS", "Launcher result: " + resultado_solicitud.toString());

                                Boolean fineLocationGranted = resultado_solicitud.getOrDefault(Manifest.permission.ACCESS_FINE_LOCATION, false);
                                Boolean coarseLocationGranted = resultado_solicitud.getOrDefault(Manifest.permission.ACCESS_COARSE_LOCATION, false);

                                // These branches only classify the answer. The screen closes the
                                // same way whatever was granted.
                                if (fineLocationGranted != null && fineLocationGranted) {
                                    // Precise location access granted.
                                } else if (coarseLocationGranted != null && coarseLocationGranted) {
                                    // Only approximate location access granted.
                                } else {
                                    // No location access granted.
                                }

                                onBackPressed();
                            });
                            // Lanzar el cuadro de diálogo para conceder permisos de localización.
                            solicitud_Multiple_de_Permisos.launch( new String[] {
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION});
                        }
                        break;

                    case 2:
                        // ACCESS_BACKGROUND_LOCATION exists only from Android 10, hence this
                        // guard.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // Registrar el lanzador y el resultado.
                            ActivityResultContracts.RequestMultiplePermissions contrato_de_solicitud_multiple_de_permisos = new ActivityResultContracts.RequestMultiplePermissions();
                            ActivityResultLauncher<String[]> solicitud_Multiple_de_Permisos = registerForActivityResult(contrato_de_solicitud_multiple_de_permisos, resultado_solicitud -> {
                                Log.d("PERMISSIONS", "Launcher result: " + resultado_solicitud.toString());

                                Boolean fineLocationGranted = resultado_solicitud.getOrDefault(Manifest.permission.ACCESS_FINE_LOCATION, false);
                                Boolean coarseLocationGranted = resultado_solicitud.getOrDefault(Manifest.permission.ACCESS_COARSE_LOCATION, false);
                                Boolean BackgroundLocationGranted = resultado_solicitud.getOrDefault(Manifest.permission.ACCESS_BACKGROUND_LOCATION, false);

                                // Only the first granted permission in this order is considered.
                                // From Android 11 only background location is requested, so the
                                // fine and coarse keys are absent and fall back to false.
                                if (fineLocationGranted != null && fineLocationGranted) {
                                    // Precise location access granted.
                                }
                                else if (coarseLocationGranted != null && coarseLocationGranted) {
                                    // Only approximate location access granted.
                                }
                                else if (BackgroundLocationGranted != null && BackgroundLocationGranted) {
                                    // Background location access granted.
                                }
                                else {
                                    // No location access granted.
                                }

                                onBackPressed();
                            });
                            // Lanzar el cuadro de diálogo para conceder permisos de localización.
                            // From Android 11 the system ignores background location asked together
                            // with the foreground one, which permiso 1 has already obtained.
                            solicitud_Multiple_de_Permisos.launch(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
                                    new String[] { Manifest.permission.ACCESS_BACKGROUND_LOCATION } : new String[] {
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_BACKGROUND_LOCATION });
                        }
                        break;

                    case 3:
                        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT are runtime permissions only from
                        // Android 12, the level this checks.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            ActivityResultContracts.RequestMultiplePermissions contrato_de_solicitud_multiple_de_permisos = new ActivityResultContracts.RequestMultiplePermissions();
                            ActivityResultLauncher<String[]> solicitud_Multiple_de_Permisos = registerForActivityResult(contrato_de_solicitud_multiple_de_permisos, resultado_solicitud -> {
                                Boolean bluetoothscanGranted = resultado_solicitud.getOrDefault(Manifest.permission.BLUETOOTH_SCAN, false);
                                Boolean bluetoothconnectGranted = resultado_solicitud.getOrDefault(Manifest.permission.BLUETOOTH_CONNECT, false);

                                if (bluetoothscanGranted != null && bluetoothscanGranted) {
                                    // Bluetooth Scan access granted.
                                }
                                else if (bluetoothconnectGranted != null && bluetoothconnectGranted) {
                                    // Bluetooth Connect access granted.
                                }
                                else {
                                    // No Local Bluetooth access granted.
                                }

                                onBackPressed();
                            });
                            // Lanzar el cuadro de diálogo para conceder permisos de Bluetooth.
                            solicitud_Multiple_de_Permisos.launch(new String[] {
                                    Manifest.permission.BLUETOOTH_SCAN,
                                    Manifest.permission.BLUETOOTH_CONNECT });
                        }
                        break;

                    // No version check and no reading of the result: the callback only closes the
                    // screen after the answer.
                    case 4: {
                        ActivityResultContracts.RequestMultiplePermissions contrato_de_solicitud_multiple_de_permisos = new ActivityResultContracts.RequestMultiplePermissions();
                        ActivityResultLauncher<String[]> solicitud_Multiple_de_Permisos = registerForActivityResult(contrato_de_solicitud_multiple_de_permisos,
                            resultado_solicitud -> {
                                onBackPressed();
                            });
                        // Lanzar el cuadro de diálogo para conceder permisos de Bluetooth.
                        solicitud_Multiple_de_Permisos.launch(new String[] {
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_ADMIN });
                        break;
                    }
                }
            }
        }
    }

    /**
     * Called from every permission callback. finish() makes sure the activity ends after the
     * default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
