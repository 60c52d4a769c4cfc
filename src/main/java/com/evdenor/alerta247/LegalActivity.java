/*
 * Shows the privacy text from a raw HTML resource and, if the client has not accepted the
 * conditions yet, lets them accept by ticking a box that reveals a Continue button. Continue
 * stores the choice in VG.vg_datos_cliente and as a "COND.A." configuration row through
 * Consultas_BD, then leaves through onBackPressed. How it leaves depends on the "origen" extra
 * read in onCreate: origin 0 returns to the previous screen, while other origins, or no extras at
 * all, hand over to Comun.Ir_a_Activity_Correspondiente.
 */
package com.evdenor.alerta247;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import com.google.android.gms.common.util.IOUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LegalActivity extends AppCompatActivity {

    private TextView  control_tV;
    private ScrollView control_sV;
    private ImageView control_iV_Aceptar_Condiciones;
    private CheckBox  control_cB_Aceptar_Condiciones;
    private TextView  control_tV_Continuar;

    /**
     * True only when the launching intent had extras and its "origen" was 0 or missing;
     * onBackPressed uses it to choose between a normal return and routing through Comun.
     */
    private boolean volver_con_onBackPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_legal);

        control_tV                       = findViewById(R.id.legal_tV);
        control_sV                       = findViewById(R.id.legal_SV);
        control_iV_Aceptar_Condiciones   = findViewById(R.id.legal_iV_Aceptar_Condiciones);
        control_cB_Aceptar_Condiciones   = findViewById(R.id.legal_cB_Aceptar_Condiciones);
        control_tV_Continuar             = findViewById(R.id.legal_tV_Continuar);

        control_tV_Continuar.setOnClickListener(this::legal_tV_Continuar_onClick);
        control_cB_Aceptar_Condiciones.setOnClickListener(this::legal_cB_Aceptar_Condiciones_onClick);

        control_sV.getViewTreeObserver().addOnScrollChangedListener(() -> {
            if (control_sV != null) {
                @SuppressWarnings("unused")
                View view      = control_sV.getChildAt(0);
                @SuppressWarnings("unused")
                int diff       = view.getBottom();
                @SuppressWarnings("unused")
                int altura     = control_sV.getHeight();
                @SuppressWarnings("unused")
                int posicion_y = control_sV.getScrollY();
            }
        });

        // Extras without an "origen" key count as origin 0, so back returns normally; an intent
        // with no extras at all takes the else branch.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            volver_con_onBackPressed = extras.getInt("origen", 0) == 0;
        }
        else {
            volver_con_onBackPressed = false;
        }

        // The raw file is read line by line and rejoined with newlines before HTML parsing; if a
        // read throws, the lines gathered so far are still shown. Only the raw stream is closed,
        // and only after the text is set.
        InputStream fichero_html = getResources().openRawResource(R.raw.privacity);
        InputStreamReader inputreader = new InputStreamReader(fichero_html);
        BufferedReader buffreader = new BufferedReader(inputreader);

        String linea_origen;
        StringBuilder texto_final = new StringBuilder();

        try {
            while ((linea_origen = buffreader.readLine()) != null) {
                texto_final.append(linea_origen).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        control_tV.setText(HtmlCompat.fromHtml(texto_final.toString(), HtmlCompat.FROM_HTML_MODE_COMPACT));
        IOUtils.closeQuietly(fichero_html);

        // Once accepted, all three acceptance controls are gone and the screen is read-only;
        // otherwise Continue starts INVISIBLE, keeping its layout space, and appears only while
        // the box is ticked.
        if (VG.vg_datos_cliente.condiciones_aceptadas) {
            control_iV_Aceptar_Condiciones.setVisibility(View.GONE);
            control_cB_Aceptar_Condiciones.setVisibility(View.GONE);
            control_tV_Continuar.setVisibility(View.GONE);
        }
        else {
            control_iV_Aceptar_Condiciones.setVisibility(View.VISIBLE);
            control_cB_Aceptar_Condiciones.setVisibility(View.VISIBLE);
            control_tV_Continuar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // finish() runs after either branch, so the activity also closes after handing over to
        // Comun.
        if (volver_con_onBackPressed) {
            super.onBackPressed();
        }
        else {
            Comun.Ir_a_Activity_Correspondiente(this);
        }
        finish();
    }

    public void legal_cB_Aceptar_Condiciones_onClick(View v) {
        if (control_cB_Aceptar_Condiciones.isChecked()) {
            control_tV_Continuar.setVisibility(View.VISIBLE);
        }
        else {
            control_tV_Continuar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Continue is only visible while the box is ticked, so valor is normally "1"; the "0" branch
     * covers an unticked box at click time. The database is opened, written and closed in that
     * order before leaving.
     */
    public void legal_tV_Continuar_onClick(View v) {
        Tipos.clase_configuracion configuracion = new Tipos.clase_configuracion();

        configuracion.concepto = "COND.A.";

        if (control_cB_Aceptar_Condiciones.isChecked()) {
            configuracion.valor = "1";
        }
        else {
            configuracion.valor = "0";
        }

        VG.vg_datos_cliente.condiciones_aceptadas = control_cB_Aceptar_Condiciones.isChecked();

        Consultas_BD.Abrir_Base_de_Datos(this);
        Consultas_BD.Insertar_T_Configuracion(null, configuracion);
        Consultas_BD.Cerrar_Base_de_Datos();

        onBackPressed();
    }
}
