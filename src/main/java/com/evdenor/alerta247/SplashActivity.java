package com.evdenor.alerta247;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the logo for the time returned by Cargar_Configuracion, then moves to the right screen.
 * Tapping the logo skips the wait.
 */
public class SplashActivity extends AppCompatActivity {

    private ImageView logo;

    private long tiempo=0;
    /**
     * onTick does nothing, so this only sets how often the timer ticks.
     */
    private static final long _INTERVALO_TIMER_ESPERA=500;

    private CountDownTimer Timer_Espera = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_splash);

        logo=findViewById(R.id.Splash_iV_Logo);

        // Permanecerá en pantalla el tiempo devuelto al cargar la configuración

        tiempo= Configuracion.Cargar_Configuracion(this);

        // -1 means the configuration failed to load; the splash then lasts 1000 ms.
        if(tiempo == -1) //si hubo algún error
        {
            tiempo=1000;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without Play Services the app only shows a dialog, and that dialog closes the activity.
        if(Comun.Google_Play_Services_Instalados(this)) {
            Entrar_en_App();
        }
        else
        {
            // Si no tenemos GooglePlayServices instalado, no puede funcionar sobre nuestro dispositivo

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Su dispositivo no dispone de Google Play Services. Por favor, descárguelos e instálelos para poder ejecutar Alerta 24/7.")
                    .setPositiveButton("Aceptar", (dialog, id) ->
                    {
                        // User clicked OK button
                        finish();
                    });

            builder.show();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Leaving the screen stops the wait; onResume starts it again.
        if (Timer_Espera != null) {
            Timer_Espera.cancel();
        }
    }

    void Entrar_en_App()
    {
        // Runs for a user tap and, through callOnClick, when the timer finishes. Cancelling stops
        // the timer from moving on a second time after a tap.
        logo.setOnClickListener(view->
        {
            if (Timer_Espera != null) {
                Timer_Espera.cancel();
            }

            // Desde aquí se dirige a la activity correspondiente
            Comun.Ir_a_Activity_Correspondiente(this);

            finish();
        });

        // Arrancamos el Timer que, si no lo detenemos antes al pulsar sobre el logo, se disparará y entrará en la App
        Timer_Espera = new CountDownTimer(tiempo, _INTERVALO_TIMER_ESPERA) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {

                logo.callOnClick();
            }
        }.start();

    }


}
