/*
 * Asks the user for one value, either typed into a text field or picked from a list, and hands it
 * back to the launching activity through setResult and finish. onCreate reads the "info" and
 * "tipo" extras and sets up one of the two modes; the text mode also pre-fills from "valor" and
 * moves the Continue button under the field. The Continue handler works out which mode is active
 * from the text field's visibility and packs the answer into "t" and "st" extras. Back presses and
 * the keyboard's Enter or Done key go through that same handler, and list rows toggle through
 * clase_listado.setEstado, which keeps at most one row selected.
 */
package com.evdenor.alerta247;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class EntradaDeDatosActivity extends AppCompatActivity {
    private final boolean multiseleccion = false;

    private TextView control_tV_Info_Datos_a_Pedir;
    private ImageView control_iV_Separacion;
    private EditText control_eT_Texto;
    private RecyclerView control_rV_Listado;
    private TextView control_tV_Continuar;

    /**
     * Rows shown in list mode; the adapter holds this same list instance, so changes made here
     * appear only after the matching notify call.
     */
    private ArrayList<clase_listado> datos_mostrados;
    private AdaptadorListado adaptador_listado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_entrada_de_datos);

        control_tV_Info_Datos_a_Pedir = findViewById(R.id.entrada_de_datos_tV_Info_Datos_a_Pedir);
        control_iV_Separacion = findViewById(R.id.entrada_de_datos_iV_Separacion);
        control_eT_Texto = findViewById(R.id.entrada_de_datos_eT_Texto);
        control_rV_Listado = findViewById(R.id.entrada_de_datos_rV_Listado);
        control_tV_Continuar = findViewById(R.id.entrada_de_datos_tV_Continuar);

        // The same handler also runs on back presses and on Enter or Done in the text field, so it
        // is the only path that sets a result.
        control_tV_Continuar.setOnClickListener(this::entrada_de_datos_b_Aceptar_onClick);

        datos_mostrados = new ArrayList<>();

        adaptador_listado = new AdaptadorListado(datos_mostrados);
        adaptador_listado.setOnClickListener(view -> {
            // The adapter passes the tapped row view itself, so its position is looked up here.
            int posicion = control_rV_Listado.getChildAdapterPosition(view);
            // A row still animating its last change has no position yet.
            if (posicion == RecyclerView.NO_POSITION) return;

            // Tapping the selected row clears it; tapping any other row selects it, and setEstado
            // first clears the row that was selected before.
            datos_mostrados.get(posicion).setEstado(!(datos_mostrados.get(posicion).estado));

            // Only the tapped row is refreshed here; the row cleared inside setEstado is refreshed
            // there.
            adaptador_listado.notifyItemChanged(posicion);
        });
        control_rV_Listado.setAdapter(adaptador_listado);
        control_rV_Listado.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        Intent intent_recibido = getIntent();
        if (intent_recibido != null) {
            Bundle bundle_extras = intent_recibido.getExtras();
            if (bundle_extras != null) {
                // The defaults "" and -1 send a launch with missing extras to the else branch,
                // which leaves through onBackPressed.
                String info = bundle_extras.getString("info", "");
                int tipo_de_dato = bundle_extras.getInt("tipo", -1);

                if (!(info.isEmpty()) && (tipo_de_dato != -1)) {
                    control_tV_Info_Datos_a_Pedir.setText(info);
                    switch (tipo_de_dato) {
                        case Constantes._TIPO_DE_DATO_PARA_ENTRADA_DE_DATOS__PALABRAS_EN_MAYUSCULAS:
                        case Constantes._TIPO_DE_DATO_PARA_ENTRADA_DE_DATOS__FRASE_EN_MAYUSCULAS:
                        case Constantes._TIPO_DE_DATO_PARA_ENTRADA_DE_DATOS__MAYUSCULAS:
                        case Constantes._TIPO_DE_DATO_PARA_ENTRADA_DE_DATOS__EMAIL:
                        case Constantes._TIPO_DE_DATO_PARA_ENTRADA_DE_DATOS__NUMERO_DE_TELEFONO:
                            // Only the keyboard flags differ between the text types; everything
                            // after this inner switch is shared text-mode setup.
                            switch (tipo_de_dato) {
                                case Constantes._TIPO_DE_DATO_PARA_ENTRADA_DE_DATOS__PALABRAS_EN_MAYUSCULAS:
                                    control_eT_Texto.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                                    break;
                                case Constantes._TIPO_DE_DATO_PARA_ENTRADA_DE_DATOS__FRASE_EN_MAYUSCULAS:
                                    control_eT_Texto.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                                    break;
                                case Constantes._TIPO_DE_DATO_PARA_ENTRADA_DE_DATOS__MAYUSCULAS:
                                    control_eT_Texto.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                                    break;
                                case Constantes._TIPO_DE_DATO_PARA_ENTRADA_DE_DATOS__EMAIL:
                                    control_eT_Texto.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                                    break;
                                case Constantes._TIPO_DE_DATO_PARA_ENTRADA_DE_DATOS__NUMERO_DE_TELEFONO:
                                    control_eT_Texto.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                                    break;
                            }

                            control_rV_Listado.setVisibility(View.INVISIBLE);
                            control_iV_Separacion.setVisibility(View.INVISIBLE);

                            // Enter or IME Done submits through the Continue button; returning
                            // false leaves the event unconsumed, so the default editor handling
                            // still runs.
                            control_eT_Texto.setOnEditorActionListener((textView, actionId, keyEvent) -> {
                                if (((keyEvent != null) && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                                    control_tV_Continuar.callOnClick();
                                }
                                return false;
                            });
                            // The caller's current value, if any, is shown for editing, while the
                            // prompt also serves as the hint.
                            control_eT_Texto.setText(bundle_extras.getString("valor", ""));
                            control_eT_Texto.setHint(info);

                            control_eT_Texto.requestFocus();
                            // Focus plus this soft-input mode opens the keyboard as soon as the
                            // screen appears.
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                            // Continue is pinned 36 pixels below the text field and its bottom
                            // constraint is dropped, so in text mode it sits right under the field
                            // instead of at the bottom anchor.
                            ConstraintLayout constraintLayout = findViewById(R.id.entrada_de_datos_cL);
                            ConstraintSet constraintSet = new ConstraintSet();
                            constraintSet.clone(constraintLayout);
                            constraintSet.connect(R.id.entrada_de_datos_tV_Continuar, ConstraintSet.TOP, R.id.entrada_de_datos_eT_Texto, ConstraintSet.BOTTOM, 36);
                            constraintSet.clear(R.id.entrada_de_datos_tV_Continuar, ConstraintSet.BOTTOM);
                            constraintSet.applyTo(constraintLayout);

                            break;
                        case Constantes._TIPO_DE_DATO_PARA_ENTRADA_DE_DATOS__LISTADO:
                            // The hidden text field is how entrada_de_datos_b_Aceptar_onClick
                            // later tells that list mode is active.
                            control_eT_Texto.setVisibility(View.INVISIBLE);

                            // Each entry's text, subtext and state are copied into new rows, so
                            // toggling a row changes only the local copy.
                            for (VG.clase_vg_listado_entrada_de_datos listado_entrada_de_datos : VG.vg_vector_listado_entrada_de_datos) {
                                datos_mostrados.add(new clase_listado(listado_entrada_de_datos.getTexto(), listado_entrada_de_datos.getSubtexto(), listado_entrada_de_datos.getEstado()));
                            }
                            adaptador_listado.notifyDataSetChanged();
                            break;
                        default:
                            // An unknown type leaves the screen the same way as missing extras.
                            onBackPressed();
                            break;
                    }
                } else {
                    onBackPressed();
                }
            } else {
                onBackPressed();
            }
        } else {
            onBackPressed();
        }
    }

    public void entrada_de_datos_b_Aceptar_onClick(View view) {
        // Mode is detected from the text field's visibility rather than from the original type
        // value.
        if (control_eT_Texto.getVisibility() != View.VISIBLE) {
            // The class named in the result intent does not route anything; setResult returns the
            // intent to whichever activity started this one.
            Intent resultintent_Registrar_NumeroActivity = new Intent(this, Registrar_NumeroActivity.class);

            // Only the first selected row is returned; with setEstado keeping at most one
            // selected, that is the only one. If nothing is selected, RESULT_OK still goes back,
            // but with no "t" or "st" extras.
            for (int x = 0; x < datos_mostrados.size(); x++) {
                if (datos_mostrados.get(x).getEstado()) {
                    resultintent_Registrar_NumeroActivity.putExtra("t", datos_mostrados.get(x).getTexto());
                    resultintent_Registrar_NumeroActivity.putExtra("st", datos_mostrados.get(x).getSubtexto());
                    break;
                }
            }
            setResult(Activity.RESULT_OK, resultintent_Registrar_NumeroActivity);
        } else {
            Intent resultintent_DatosDelClienteActivity = new Intent(this, DatosDelClienteActivity.class);
            resultintent_DatosDelClienteActivity.putExtra("t", control_eT_Texto.getText().toString());
            // An empty "st" is sent so the caller can read the same two keys in both modes.
            resultintent_DatosDelClienteActivity.putExtra("st", "");
            setResult(Activity.RESULT_OK, resultintent_DatosDelClienteActivity);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back never calls super; it submits whatever is currently entered or selected, so leaving
        // this way still returns RESULT_OK.
        control_tV_Continuar.callOnClick();
    }

    /**
     * Renders clase_listado rows and acts as the click listener for every row view, forwarding
     * each click to the listener the activity sets.
     */
    private class AdaptadorListado extends RecyclerView.Adapter<AdaptadorListado.ListadoViewHolder> implements View.OnClickListener {
        private View.OnClickListener listener;
        /**
         * The activity's own list, not a copy, so the activity's notify calls describe this data.
         */
        private final ArrayList<clase_listado> datos_mostrados_local;

        AdaptadorListado(ArrayList<clase_listado> datos_iniciales_a_mostrar) {
            datos_mostrados_local = datos_iniciales_a_mostrar;
        }

        @NonNull
        @Override
        public ListadoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_entrada_de_datos_item, viewGroup, false);
            // The listener is attached once per inflated view; recycled holders keep it, so
            // binding does not need to set it again.
            view.setOnClickListener(this);
            return new ListadoViewHolder(view);
        }

        void setOnClickListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            // Clicks that arrive before a listener is set are ignored.
            if (listener != null) {
                listener.onClick(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ListadoViewHolder viewHolder, int position) {
            clase_listado elemento_actual = datos_mostrados_local.get(position);
            viewHolder.bindTitulo(elemento_actual);
        }

        @Override
        public int getItemCount() {
            return ((datos_mostrados_local == null) ? 0 : datos_mostrados_local.size());
        }

        class ListadoViewHolder extends RecyclerView.ViewHolder {
            private final ConstraintLayout control_cL;
            private final TextView control_tV_Texto;
            private final TextView control_tV_Subtexto;

            ListadoViewHolder(View itemView) {
                super(itemView);
                control_cL = itemView.findViewById(R.id.item_entrada_de_datos_cL);
                control_tV_Texto = itemView.findViewById(R.id.item_entrada_de_datos_tV_Texto);
                control_tV_Subtexto = itemView.findViewById(R.id.item_entrada_de_datos_tV_Subtexto);
            }

            void bindTitulo(clase_listado elemento_actual) {
                // Both branches set the background and both text colours, so a recycled holder
                // never keeps the colours of the row it showed before.
                if (elemento_actual.getEstado()) {
                    control_cL.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.rectangulo_seleccion, null));
                    control_tV_Texto.setTextColor(ContextCompat.getColor(EntradaDeDatosActivity.this, R.color.color_fondo));
                    control_tV_Subtexto.setTextColor(ContextCompat.getColor(EntradaDeDatosActivity.this, R.color.color_fondo));
                } else {
                    control_cL.setBackgroundColor(ContextCompat.getColor(EntradaDeDatosActivity.this, R.color.color_fondo));
                    control_tV_Texto.setTextColor(ContextCompat.getColor(EntradaDeDatosActivity.this, R.color.color_texto));
                    control_tV_Subtexto.setTextColor(ContextCompat.getColor(EntradaDeDatosActivity.this, R.color.color_texto));
                }

                control_tV_Texto.setText(elemento_actual.getTexto());
                // An empty subtext collapses its view with GONE; the other branch restores VISIBLE
                // because the holder may have been collapsed for an earlier row.
                if (elemento_actual.getSubtexto().isEmpty()) {
                    control_tV_Subtexto.setVisibility(View.GONE);
                } else {
                    control_tV_Subtexto.setVisibility(View.VISIBLE);
                    control_tV_Subtexto.setText(elemento_actual.getSubtexto());
                }
            }
        }
    }

    /**
     * One list row: fixed text and subtext plus a mutable selected flag.
     */
    private class clase_listado {
        private final String texto;
        private final String subtexto;
        private boolean estado;

        clase_listado(String texto, String subtexto, boolean estado) {
            this.texto = texto;
            this.subtexto = subtexto;
            this.estado = estado;
        }

        String getTexto() {
            return texto;
        }

        String getSubtexto() {
            return subtexto;
        }

        boolean getEstado() {
            return estado;
        }

        /**
         * Example: row 0 is selected and row 2 is tapped. The click handler calls row 2's
         * setEstado(true), the loop finds row 0, clears it with setEstado(false) (which skips the
         * loop and so does not recurse further) and refreshes position 0, then row 2 is marked and
         * the handler refreshes position 2.
         */
        void setEstado(boolean estado) {
            // Single selection: deselect the previously selected item
            if (estado) {
                for (int x = 0; x < datos_mostrados.size(); x++) {
                    if (datos_mostrados.get(x).getEstado()) {
                        datos_mostrados.get(x).setEstado(false);
                        adaptador_listado.notifyItemChanged(x);
                        // Stopping at the first selected row is enough because this method never
                        // lets two rows be selected at once.
                        break;
                    }
                }
            }
            this.estado = estado;
        }
    }
}
