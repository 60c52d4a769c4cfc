/*
 * Shows the information screen with a fixed version text, and sends the user back to MainActivity
 * either by a tap on the continue text or by the back key.
 */
package com.evdenor.alerta247;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class InformacionActivity extends AppCompatActivity
{
    private TextView    control_tV_Continuar;

    private TextView    control_version;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_informacion);

        control_version                 = findViewById(R.id.informacion_tV_Version);
        control_tV_Continuar            = findViewById(R.id.informacion_tV_Continuar);
        control_tV_Continuar.setOnClickListener(this::informacion_tV_Continuar_onClick);

        control_version.setText("V. 2.4.07");
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and drops the activities above it;
     * finish() then closes this screen.
     */
    @Override
    public void onBackPressed()
    {
        final Intent intent_MainActivity = new Intent(this, MainActivity.class);
        intent_MainActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent_MainActivity);
        finish();
    }

    /**
     * A tap on the continue text takes the same path as the back key.
     */
    public void informacion_tV_Continuar_onClick(View v)
    {
        onBackPressed();
    }
}
