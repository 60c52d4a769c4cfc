/*
 * Lets the user pick one of two alert types through a pair of checkboxes that act as exclusive
 * options, starting from the type held in the shared VG.vg_datos_cliente. The accept control is
 * shown only while one box is checked. Choosing the variable-position type without location
 * permission opens PermisosAppActivity, and onResume re-checks that permission on return,
 * unticking the box if it is still missing. Accepting writes the chosen type and its matching
 * address to the shared client data, stores the type in the configuration table, then moves on and
 * closes this screen.
 */
package com.evdenor.alerta247;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class TiposDeAlertaActivity extends AppCompatActivity
{
    /**
     * These start null and are bound only in onCreate, so every handler depends on onCreate having
     * run first.
     */
    private CheckBox control_cB_Alerta_Posicion_Fija = null;
    private CheckBox control_cB_Alerta_Posicion_Variable = null;
    private TextView control_tV_Aceptar = null;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tipos_de_alerta);

        control_cB_Alerta_Posicion_Fija = findViewById(R.id.tipos_de_alerta_cB_Alerta_Posicion_Fija);
        control_cB_Alerta_Posicion_Variable = findViewById(R.id.tipos_de_alerta_cB_Alerta_Posicion_Variable);
        control_tV_Aceptar = findViewById(R.id.tipos_de_alerta_tV_Aceptar);

        control_cB_Alerta_Posicion_Fija.setOnClickListener(this::tipo_de_alerta_cB_Alerta_Posicion_Fija_onClick);
        control_cB_Alerta_Posicion_Variable.setOnClickListener(this::tipo_de_alerta_cB_Alerta_Posicion_Variable_onClick);
        control_tV_Aceptar.setOnClickListener(this::tipo_de_alerta_tV_Aceptar_onClick);

        // Only the preselection happens here; onResume, which runs after onCreate, sets the accept
        // control's visibility.
        if (VG.vg_datos_cliente.tipo_alerta_a_enviar==Constantes._TIPO_ALERTA_A_ENVIAR__POSICION_FIJA)
        { control_cB_Alerta_Posicion_Fija.setChecked(true); }
        else if (VG.vg_datos_cliente.tipo_alerta_a_enviar==Constantes._TIPO_ALERTA_A_ENVIAR__POSICION_VARIABLE)
        { control_cB_Alerta_Posicion_Variable.setChecked(true); }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Runs on first display and again when returning from the permission screen. A
        // variable-position choice survives only if fine location is granted and, from Android 10
        // (API 29), background location too.
        if (control_cB_Alerta_Posicion_Variable.isChecked())
        {
            // verificar si tenemos permiso de ubicación precisa y, desde Android 10, en segundo plano
            if (Comun.Tenemos_Permiso(this, Manifest.permission.ACCESS_FINE_LOCATION)==true &&
                    (Build.VERSION.SDK_INT<Build.VERSION_CODES.Q || Comun.Tenemos_Permiso(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)==true) )
            { control_tV_Aceptar.setVisibility(View.VISIBLE); }
            else
            {
                // A refused permission leaves neither box checked, so accept stays hidden.
                control_cB_Alerta_Posicion_Variable.setChecked(false);
                control_tV_Aceptar.setVisibility(View.INVISIBLE);
            }
        }
        else if (control_cB_Alerta_Posicion_Fija.isChecked())
        { control_tV_Aceptar.setVisibility(View.VISIBLE); }
        else
        { control_tV_Aceptar.setVisibility(View.INVISIBLE); }
    }

    public void tipo_de_alerta_cB_Alerta_Posicion_Fija_onClick (View view)
    {
        // Ticking one box clears the other, which keeps at most one checked.
        if (control_cB_Alerta_Posicion_Fija.isChecked()==true)
        { control_cB_Alerta_Posicion_Variable.setChecked(false); }

        if (control_cB_Alerta_Posicion_Fija.isChecked()==false && control_cB_Alerta_Posicion_Variable.isChecked()==false)
        { control_tV_Aceptar.setVisibility(View.INVISIBLE); }
        else
        { control_tV_Aceptar.setVisibility(View.VISIBLE); }
    }

    public void tipo_de_alerta_cB_Alerta_Posicion_Variable_onClick (View view)
    {
        // The permission check runs only when this box has just become checked; unchecking skips
        // it.
        if (control_cB_Alerta_Posicion_Variable.isChecked()==true)
        {
            control_cB_Alerta_Posicion_Fija.setChecked(false);
            // si no tenemos permisos de ubicación
            if (Comun.Tenemos_Permiso(this, Manifest.permission.ACCESS_FINE_LOCATION)==false || (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q && Comun.Tenemos_Permiso(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)==false))
            {
                // enviar a la pantalla de solicitud de permiso de ubicación
                Intent intent_PermisosAppActivity = new Intent(TiposDeAlertaActivity.this, PermisosAppActivity.class);
                intent_PermisosAppActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent_PermisosAppActivity.putExtra("origen", 2);
                startActivity(intent_PermisosAppActivity);
            }
        }

        if (control_cB_Alerta_Posicion_Fija.isChecked()==false && control_cB_Alerta_Posicion_Variable.isChecked()==false)
        { control_tV_Aceptar.setVisibility(View.INVISIBLE); }
        else
        { control_tV_Aceptar.setVisibility(View.VISIBLE); }
    }

    public void tipo_de_alerta_tV_Aceptar_onClick (View view)
    {
        // The boxes are read with fixed position first; with neither checked, the stored type
        // becomes 3.
        if (control_cB_Alerta_Posicion_Fija.isChecked()==true)
        { VG.vg_datos_cliente.tipo_alerta_a_enviar = Constantes._TIPO_ALERTA_A_ENVIAR__POSICION_FIJA; }
        else if (control_cB_Alerta_Posicion_Variable.isChecked()==true)
        { VG.vg_datos_cliente.tipo_alerta_a_enviar = Constantes._TIPO_ALERTA_A_ENVIAR__POSICION_VARIABLE; }
        else
        { VG.vg_datos_cliente.tipo_alerta_a_enviar = 3; }

        // establecer la dirección según el tipo de alerta
        if (VG.vg_datos_cliente.tipo_alerta_a_enviar==Constantes._TIPO_ALERTA_A_ENVIAR__POSICION_FIJA)
        { VG.vg_datos_cliente.direccion = VG.vg_datos_cliente.descripcion_alerta_fija; }
        else
        { VG.vg_datos_cliente.direccion = VG.vg_datos_cliente.descripcion_alerta_variable; }

        // guardar el tipo de alerta a enviar
        Consultas_BD.Abrir_Base_de_Datos(this);
        // The insert sits between opening and closing the database; the type is saved as its
        // decimal string under the key "TIPO_D_A_A_E".
        Tipos.clase_configuracion registro = new Tipos.clase_configuracion();
        registro.concepto = "TIPO_D_A_A_E";
        registro.valor = String.valueOf(VG.vg_datos_cliente.tipo_alerta_a_enviar);
        Consultas_BD.Insertar_T_Configuracion(null, registro);
        Consultas_BD.Cerrar_Base_de_Datos();

        // Navigation happens only after the configuration is saved, and finish then removes this
        // screen from the back stack.
        Comun.Ir_a_Activity_Correspondiente(this);

        finish();
    }

}
