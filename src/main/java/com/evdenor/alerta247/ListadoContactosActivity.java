package com.evdenor.alerta247;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ListadoContactosActivity extends AppCompatActivity {

    private CheckBox            control_cB_Solo_Clientes_con_App;
    private EditText            control_eT_Filtro;
    private ImageView           control_iV_Recargar_Contactos;
    private RecyclerView        control_rV_Listado;
    private LinearLayout        control_lL_Barra_de_Progreso;
    private TextView            control_tV_Aceptar;

    private AdaptadorListado adaptador_listado;

    private final ArrayList<clase_listado> todos_los_datos  = new ArrayList<>();
    private final ArrayList<clase_listado> datos_mostrados  = new ArrayList<>();

    /**
     * Contacts preselected by the caller; only their numbers are used, compared with each
     * contact's cleaned number when the list is built.
     */
    private VG.clase_contactos[] contactos_recibidos;
    private int                  cantidad_contactos_recibidos;

    /**
     * When false, selecting a row clears the previously selected one (see setSeleccionado);
     * onCreate sets it to true whenever an intent is present.
     */
    boolean multiseleccion = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_listado_contactos);

        control_cB_Solo_Clientes_con_App = findViewById(R.id.listado_contactos_cB_Solo_Clientes_con_app);
        control_eT_Filtro                = findViewById(R.id.listado_contactos_eT_Filtro);
        control_iV_Recargar_Contactos    = findViewById(R.id.listado_contactos_iV_Recargar_Contactos);
        control_rV_Listado               = findViewById(R.id.listado_contactos_rV_Listado);
        control_lL_Barra_de_Progreso     = findViewById(R.id.listado_contactos_lL_Barra_de_Progreso);
        control_tV_Aceptar               = findViewById(R.id.listado_contactos_tV_Aceptar);

        control_iV_Recargar_Contactos.setOnClickListener(this::listado_contactos_iV_Recargar_Contactos_onClick);
        control_cB_Solo_Clientes_con_App.setOnClickListener(this::listado_contactos_cB_Solo_Clientes_con_app_onClick);
        control_tV_Aceptar.setOnClickListener(this::listado_contactos_b_Aceptar_onClick);

        control_lL_Barra_de_Progreso.setVisibility(View.INVISIBLE);

        control_eT_Filtro.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence c, int start, int before, int count) {}

            @Override
            public void onTextChanged(CharSequence c, int start, int before, int count) {
                Filtrar_Contactos(c.toString().toLowerCase());
            }

            @Override
            public void afterTextChanged(Editable c) {}
        });

        adaptador_listado = new AdaptadorListado(datos_mostrados);
        // Rows forward their clicks here through the adapter; the view is mapped back to its
        // position in datos_mostrados, the row's state is flipped and only that row is rebound.
        adaptador_listado.setOnClickListener(v -> {
            int posicion = control_rV_Listado.getChildAdapterPosition(v);
            // A row still animating its last change has no position yet.
            if (posicion == RecyclerView.NO_POSITION) return;
            datos_mostrados.get(posicion).setSeleccionado(!datos_mostrados.get(posicion).getSeleccionado());
            adaptador_listado.notifyItemChanged(posicion);
        });

        control_rV_Listado.setAdapter(adaptador_listado);
        control_rV_Listado.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        Intent intent_recibido = getIntent();

        if (intent_recibido != null) { // El usuario seleccionará hasta 10 contactos.
            // The array is sized from "cantidad"; without that extra it is empty and nothing is
            // preselected. Entry i is read from the "no"+i and "nu"+i extras.
            cantidad_contactos_recibidos = intent_recibido.getIntExtra("cantidad", 0);

            contactos_recibidos = new VG.clase_contactos[cantidad_contactos_recibidos];
            for (short posicion = 0; posicion < cantidad_contactos_recibidos; posicion++) {
                contactos_recibidos[posicion]      = new VG.clase_contactos();
                contactos_recibidos[posicion].nombre          = intent_recibido.getStringExtra("no" + posicion);
                contactos_recibidos[posicion].numero_de_movil = intent_recibido.getStringExtra("nu" + posicion);
            }

            multiseleccion = true;

            Esperar_Fin_de_Carga_de_Contactos();
        }
        else { // No continuaremos a menos que nos entreguen la información de los clientes.
            onBackPressed();
        }

        control_cB_Solo_Clientes_con_App.requestFocus();
    }

    private void Filtrar_Contactos(String cadena_filtro) {
        ArrayList<clase_listado> datos_filtrados = new ArrayList<>();

        // Sin texto de filtro solo se aplica, si está marcado, el filtro de clientes con app.
        if (cadena_filtro.isEmpty()) {
            if (control_cB_Solo_Clientes_con_App.isChecked()) {
                for (clase_listado elemento : todos_los_datos) {
                    if (elemento.getTieneApp()) {
                        datos_filtrados.add(elemento);
                    }
                }
            }
            else {
                // Passing the master list is fine because swap_datos copies its items into a
                // different list; passing datos_mostrados itself would empty it before the copy.
                datos_filtrados = todos_los_datos;
            }
        }
        else {
            for (clase_listado elemento : todos_los_datos) {
                if (elemento.getNombre().toLowerCase().contains(cadena_filtro)) {
                    if (!control_cB_Solo_Clientes_con_App.isChecked() || elemento.getTieneApp()) {
                        datos_filtrados.add(elemento);
                    }
                }
            }
        }

        adaptador_listado.swap_datos(datos_filtrados);
    }

    /**
     * Shows the progress bar, hides Aceptar and blocks every touch on the window until
     * Cargar_Contactos_en_Listado clears the flag. The worker pauses one second before its first
     * check of cargando, then polls every 100 ms with no time limit, and only then switches to the
     * UI thread to build the list.
     */
    private void Esperar_Fin_de_Carga_de_Contactos() {
        control_lL_Barra_de_Progreso.setVisibility(View.VISIBLE);
        control_tV_Aceptar.setVisibility(View.INVISIBLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // Requiero un hilo que espere en el hilo secundario hasta que termine la
        // carga de los procedimientos que requiero y luego actualización de la
        // interfaz de usuario esté habilitada.

        new Thread(() -> {
            try {
               Thread.sleep(1 * 1000);
            } catch (InterruptedException ignored) {}

            while (VG.vg_contactos.cargando) {
                try {
                    Thread.sleep(1 * 100);
                } catch (InterruptedException ignored) {}
            }

            runOnUiThread(this::Cargar_Contactos_en_Listado);
        }).start();
    }

    private void Cargar_Contactos_en_Listado() {
        short posicion_inserccion_encontrados = 0;
        boolean encontrado;

        todos_los_datos.clear();

        for (VG.clase_contactos contacto : VG.vg_contactos.listado) {
            if (contacto.numero_de_movil_limpio.length() >= Constantes._LONGITUD_MINIMA_DE_CELULAR &&
                contacto.numero_de_movil_limpio.length() <= Constantes._LONGITUD_MAXIMA_DE_CELULAR &&
                !contacto.numero_de_movil_limpio.equals(VG.vg_datos_movil.numero_de_movil.numero_nacional)) { // Todo teléfono de 9 a 20 dígitos y diferente al del cliente (vg_datos_movil)
                encontrado = false;
                for (short posicion = 0; posicion < cantidad_contactos_recibidos; posicion++) {
                    if (contactos_recibidos[posicion].numero_de_movil.equals(contacto.numero_de_movil_limpio)) {
                        encontrado = true;
                        break;
                    }
                }

                if (encontrado) {
                    todos_los_datos.add(posicion_inserccion_encontrados++, new clase_listado(contacto.nombre, contacto.numero_de_movil, contacto.numero_de_movil_limpio, true, contacto.tiene_app_instalada));
                }
                else {
                    todos_los_datos.add(new clase_listado(contacto.nombre, contacto.numero_de_movil, contacto.numero_de_movil_limpio, false, contacto.tiene_app_instalada));
                }
            }
        }

        // The full list is set first and then narrowed by the current filter text and app box, so
        // a reload keeps whatever filter the user had typed.
        adaptador_listado.swap_datos(todos_los_datos);
        Filtrar_Contactos(control_eT_Filtro.getText().toString().toLowerCase());

        // Restores Aceptar and the touch input that the waiting step had disabled.
        control_lL_Barra_de_Progreso.setVisibility(View.INVISIBLE);
        control_tV_Aceptar.setVisibility(View.VISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Asks ServicioAlertas247 to reload contacts, as a foreground service from Android O on, then
     * waits on the load flag just as onCreate does.
     */
    public void listado_contactos_iV_Recargar_Contactos_onClick(View view) {
        Intent intent_ServicioAlertas247 = new Intent(this, ServicioAlertas247.class);

        intent_ServicioAlertas247.putExtra("id", Constantes._TIPO_DATOS_A_SERVICIO__CARGAR_CONTACTOS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent_ServicioAlertas247);
        } else {
            startService(intent_ServicioAlertas247);
        }

        Esperar_Fin_de_Carga_de_Contactos();
    }

    public void listado_contactos_cB_Solo_Clientes_con_app_onClick(View view) {
        // Until the server has answered which contacts have the app, ticking the box triggers a
        // full reload instead of filtering.
        if (!VG.vg_contactos.servidor_ha_respondido_a_solicitud_de_app_instalada_en_contactos) {

            // Así se simula un Click en el otro control...
            control_iV_Recargar_Contactos.callOnClick();

        }
        else {

            control_lL_Barra_de_Progreso.setVisibility(View.VISIBLE);
            control_tV_Aceptar.setVisibility(View.INVISIBLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            // Requiero un hilo que espere en el hilo secundario hasta que termine la
            // carga de los procedimientos que requiero y luego actualización de la
            // interfaz de usuario esté habilitada.

            new Thread(() -> {
                // Waits while the app check is still running, for at most 10 seconds: 100 polls of
                // 100 ms, each taking 100 from the budget. After that the list is refiltered with
                // whatever app flags are present.
                long milisegundos_maximo_espera = 10 * 1000;

                while (VG.vg_contactos.confirmando_si_numeros_de_contactos_tienen_app && milisegundos_maximo_espera > 0) {
                    try {
                        Thread.sleep(1 * 100);
                        milisegundos_maximo_espera -= 100;
                    } catch (InterruptedException ignored) {}
                }

                runOnUiThread(() -> {
                    Filtrar_Contactos(control_eT_Filtro.getText().toString().toLowerCase());

                    control_lL_Barra_de_Progreso.setVisibility(View.INVISIBLE);
                    control_tV_Aceptar.setVisibility(View.VISIBLE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                });
            }).start();
        }
    }

    public void listado_contactos_b_Aceptar_onClick(View v) {
        int        cantidad = 0;
        String     numero_actual;
        Intent     resultintent_DatosDelClienteActivity = new Intent(this, EntradaDeDatosActivity.class);

        for (clase_listado elemento : todos_los_datos) {
            if (!elemento.getSeleccionado()) {
                continue;
            }

            numero_actual = elemento.getNumeroLimpio();

            if (numero_actual.length() >= 9 && numero_actual.length() <= 20) {
                resultintent_DatosDelClienteActivity.putExtra("no" + cantidad, elemento.getNombre());
                resultintent_DatosDelClienteActivity.putExtra("nu" + cantidad, numero_actual);

                cantidad++;

                if (cantidad == 10) { // Máximo de 10 elementos
                    break;
                }
            }
        }

        resultintent_DatosDelClienteActivity.putExtra("cantidad", cantidad);
        setResult(RESULT_OK, resultintent_DatosDelClienteActivity);

        finish();
    }

    @Override
    public void onBackPressed() {
        // Back returns the current selection exactly as Aceptar does; while the list is still
        // loading there is none yet, so it closes without a result and the caller keeps its own.
        if (control_tV_Aceptar.getVisibility() != View.VISIBLE) { finish(); return; }
        control_tV_Aceptar.callOnClick();
    }

    // Los datos que se muestran en cada fila del Listado.
    private class clase_listado {

        /**
         * Within this activity name and numbers are only set at construction; seleccionado is the
         * one value changed afterwards, by row clicks.
         */
        private String  nombre;
        private String  numero;
        private String  numero_limpio;
        private boolean seleccionado;
        private boolean tiene_app;

        clase_listado() {
            this("", "", "", false, false);
        }

        clase_listado(String nombre, String numero, String numero_limpio, boolean estado, boolean tiene_app) {
            setNombre(nombre);
            setNumero(numero);
            setNumeroLimpio(numero_limpio);
            setSeleccionado(estado);
            this.tiene_app = tiene_app;
        }

        public String getNombre() {
            return   nombre;
        }

        public void   setNombre(String nombre) {
            this.nombre = nombre;
        }

        public String getNumero() {
            return numero;
        }

        public void   setNumero(String numero) {
            this.numero = numero;
        }

        public String getNumeroLimpio() {
            return numero_limpio;
        }

        public void   setNumeroLimpio(String numero_limpio) {
            this.numero_limpio = numero_limpio;
        }

        public boolean getSeleccionado() {
            return seleccionado;
        }

        /**
         * In single-selection mode, selecting a row first unselects the first selected row among
         * those currently shown and rebinds it. With multiseleccion true, as onCreate sets it,
         * this is a plain assignment.
         */
        public void    setSeleccionado(boolean seleccionado) {

            if (!multiseleccion && seleccionado) {
                for (int posicion = 0; posicion < datos_mostrados.size(); posicion++) {
                    if (datos_mostrados.get(posicion).getSeleccionado()) {
                        datos_mostrados.get(posicion).setSeleccionado(false);
                        adaptador_listado.notifyItemChanged(posicion);
                        break;
                    }
                }
            }

            this.seleccionado = seleccionado;
        }

        public boolean getTieneApp() {
            return tiene_app;
        }
    }

    // Se comporta como el coordinador en cada fila del Listado. Gestionar los datos e interactuar con el Listado.
    class AdaptadorListado extends RecyclerView.Adapter<AdaptadorListado.ListadoViewHolder> implements View.OnClickListener {

        private       View.OnClickListener   listener;
        /**
         * Same list object as the activity's datos_mostrados, so swap_datos refills the list that
         * the click handler and setSeleccionado index into.
         */
        private final ArrayList<clase_listado> datos_mostrados_local;

        // Los cambios que el coordinador hace con los datos originales.
        void swap_datos(ArrayList<clase_listado> nuevos_datos_a_mostrar) {
            // Clears and then copies, so callers must not pass this same list;
            // notifyDataSetChanged makes every row rebind.
            if (nuevos_datos_a_mostrar != null && datos_mostrados_local != null) {
                datos_mostrados_local.clear();
                datos_mostrados_local.addAll(nuevos_datos_a_mostrar);
                notifyDataSetChanged();
            }
        }

        // El coordinador se crea con datos iniciales.
        AdaptadorListado(ArrayList<clase_listado> datos_iniciales_a_mostrar) {
            datos_mostrados_local = datos_iniciales_a_mostrar;
        }

        // Crear cada fila.
        @Override
        public ListadoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_entrada_de_datos_item, viewGroup, false);
            // The adapter listens on every row itself and forwards to the listener set by the
            // activity, which resolves the row's position.
            view.setOnClickListener(this);
            return new ListadoViewHolder(view);
        }

        // Cada fila debe ponerse la información correspondiente pero según su número de fila.
        @Override
        public void onBindViewHolder(ListadoViewHolder viewHolder, final int pos) {
            clase_listado item = datos_mostrados_local.get(pos);

            // Selected rows get the selection drawable with text in the background colour, others
            // the plain background and normal text colour. Both branches set every property
            // because holders are reused for other rows.
            if (item.getSeleccionado()) {
                viewHolder.control_cL.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.rectangulo_seleccion, null));
                viewHolder.control_tV_Nombre.setTextColor(ContextCompat.getColor(ListadoContactosActivity.this, R.color.color_fondo));
                viewHolder.control_tV_Numero.setTextColor(ContextCompat.getColor(ListadoContactosActivity.this, R.color.color_fondo));
            }
            else {
                viewHolder.control_cL.setBackgroundColor(ContextCompat.getColor(ListadoContactosActivity.this, R.color.color_fondo));
                viewHolder.control_tV_Nombre.setTextColor(ContextCompat.getColor(ListadoContactosActivity.this, R.color.color_texto));
                viewHolder.control_tV_Numero.setTextColor(ContextCompat.getColor(ListadoContactosActivity.this, R.color.color_texto));
            }

            viewHolder.control_tV_Nombre.setText(item.getNombre());

            // An empty number collapses the subtitle line; the else branch shows it again because
            // a reused holder may have hidden it.
            if (item.getNumero().isEmpty()) {
                viewHolder.control_tV_Numero.setVisibility(View.GONE);
            }
            else {
                viewHolder.control_tV_Numero.setVisibility(View.VISIBLE);
                viewHolder.control_tV_Numero.setText(item.getNumero());
            }
        }

        void setOnClickListener(View.OnClickListener listener){
            this.listener = listener;
        }

        // Si un evento click pasa por aquí, se delega el evento al View.OnClickListener listener
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onClick(view);
            }
        }

        // Indicar el número de filas que hay en el Listado, para que no la recree de más.
        @Override
        public int getItemCount() {
            return datos_mostrados_local == null ? 0 : datos_mostrados_local.size();
        }

        // Cada fila del Listado debe recrearse. Cada fila conocerá sus controles a modificar.
        class ListadoViewHolder extends RecyclerView.ViewHolder {
            private final ConstraintLayout control_cL;
            private final TextView         control_tV_Nombre;
            private final TextView         control_tV_Numero;

            ListadoViewHolder(View itemView) {
                super(itemView);
                control_cL        = itemView.findViewById(R.id.item_entrada_de_datos_cL);
                control_tV_Nombre = itemView.findViewById(R.id.item_entrada_de_datos_tV_Texto);
                control_tV_Numero = itemView.findViewById(R.id.item_entrada_de_datos_tV_Subtexto);
            }
        }
    }
}
