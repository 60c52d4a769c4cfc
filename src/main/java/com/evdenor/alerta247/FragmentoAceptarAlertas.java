package com.evdenor.alerta247;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FragmentoAceptarAlertas extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach. The row click handler calls it without a null
     * check, so it relies on taps only arriving while the fragment is attached.
     */
    private FragmentoAceptarAlertasListener mCallback;
    private static WeakReference<FragmentoAceptarAlertas> instance = null;
    private RecyclerView control_rV_Aceptar_Alertas;
    private TextView control_tV_Info2;

    /**
     * The adapter is built with this same list object, so swap_datos refills it in place. Click
     * positions from the RecyclerView therefore index straight into it.
     */
    private final ArrayList<tipo_listado_aceptar_alertas> datos_mostrados = new ArrayList<>();
    /**
     * Every row read from Permisos, unfiltered. Filtering always starts again from this list, so
     * hidden rows are not lost.
     */
    private final ArrayList<tipo_listado_aceptar_alertas> todos_los_datos = new ArrayList<>();
    private Adaptador_ListadoAceptarAlertas adaptador_listado_aceptar_alertas;

    interface FragmentoAceptarAlertasListener {
        void Enviar_de_FragmentoAceptarAlertas_a_MainActivity__Enviar_a_Servicio_Permiso(int id_cliente, short estado_deseado);
    }

    /**
     * Keeps one shared fragment behind a weak reference. onDetach clears it, so the next call
     * after a detach, or after the fragment was collected, builds a new fragment.
     */
    public static FragmentoAceptarAlertas getInstance() {
        if (instance == null || instance.get() == null) {
            instance = new WeakReference<>(new FragmentoAceptarAlertas());
        }

        return instance.get();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        instance = null;
        // Drops the host reference so a detached fragment cannot call into an old activity.
        mCallback = null;
    }

    @Override
    public void onAttach(Context contexto) {
        super.onAttach(contexto);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the FragmentoAceptarAlertasListener so we can send events to the host
            mCallback = (FragmentoAceptarAlertasListener) contexto;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(contexto + " tiene que implementar FragmentoAceptarAlertasListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.layout_fragmento_aceptar_alertas, container, false);

        control_tV_Info2 = rootView.findViewById(R.id.fragmento_aceptar_alertas_tV_Info2);

        control_rV_Aceptar_Alertas = rootView.findViewById(R.id.fragmento_aceptar_alertas_rV_Usuarios);
        adaptador_listado_aceptar_alertas = new Adaptador_ListadoAceptarAlertas(datos_mostrados);
        // Maps the tapped view to its adapter position and reloads that client's stored
        // permission. It flips the state, writes it back, redraws the single row and reports the
        // result to the host.
        adaptador_listado_aceptar_alertas.setOnClickListener(v -> {
            int posicion = control_rV_Aceptar_Alertas.getChildAdapterPosition(v);
            // A row tapped before the list's next layout has no position yet.
            if (posicion == RecyclerView.NO_POSITION) return;
            // A helper and writable database are opened for each tap. Both are closed before the
            // handler returns, whatever the lookup finds.
            Consultas_BD helper_base_de_datos = new Consultas_BD(getActivity(), null);
            SQLiteDatabase base_de_datos = helper_base_de_datos.getWritableDatabase();
            if (base_de_datos != null) {
                Tipos.clase_permisos permiso_a_cliente = Consultas_BD.Consulta_T_Permisos(base_de_datos, datos_mostrados.get(posicion).getId());
                // Only a result whose id_cliente is not -1 is changed, saved and reported.
                // Otherwise the tap does nothing beyond opening and closing the database.
                if (permiso_a_cliente.id_cliente != -1) {
                    // Toggle between accepted and rejected; pending ones become accepted
                    switch (permiso_a_cliente.estado) {
                        case Constantes._PERMISO_RECIBIR_ALARMAS_A_CLIENTE__NO:
                        case Constantes._PERMISO_RECIBIR_ALARMAS_A_CLIENTE__PENDIENTE:
                            permiso_a_cliente.estado = Constantes._PERMISO_RECIBIR_ALARMAS_A_CLIENTE__SI;
                            // The in-memory row is updated too, so the icon changes without
                            // reloading the table.
                            datos_mostrados.get(posicion).setEstado(permiso_a_cliente.estado);
                            break;

                        case Constantes._PERMISO_RECIBIR_ALARMAS_A_CLIENTE__SI:
                            permiso_a_cliente.estado = Constantes._PERMISO_RECIBIR_ALARMAS_A_CLIENTE__NO;
                            datos_mostrados.get(posicion).setEstado(permiso_a_cliente.estado);
                            break;

                        // Any other state is left as it is, but it is still written back and sent
                        // to the host below.
                        default:
                            break;
                    }
                    Consultas_BD.Insertar_T_Permisos(base_de_datos, permiso_a_cliente);
                    adaptador_listado_aceptar_alertas.notifyItemChanged(posicion);
                    // The host receives the id and state that were just stored, not the value
                    // shown before the tap.
                    mCallback.Enviar_de_FragmentoAceptarAlertas_a_MainActivity__Enviar_a_Servicio_Permiso(permiso_a_cliente.id_cliente, permiso_a_cliente.estado);
                }
                base_de_datos.close();
            }
            helper_base_de_datos.close();
        });
        control_rV_Aceptar_Alertas.setAdapter(adaptador_listado_aceptar_alertas);
        control_rV_Aceptar_Alertas.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Reloads from the database every time the view is created, since the view fields set in
        // onCreateView are needed first.
        Cargar_Permisos_Alertas();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    void Filtrar_Listado_Permisos_Alertas() {
        if (control_rV_Aceptar_Alertas != null) {
            ArrayList<tipo_listado_aceptar_alertas> nuevos_datos_a_mostrar = new ArrayList<>();
            short estado_a_mostrar;
            if (VG.vg_ver_permisos.rechazados) {
                estado_a_mostrar = Constantes._PERMISO_RECIBIR_ALARMAS_A_CLIENTE__NO;
            } else if (VG.vg_ver_permisos.aceptados) {
                estado_a_mostrar = Constantes._PERMISO_RECIBIR_ALARMAS_A_CLIENTE__SI;
            } else {
                estado_a_mostrar = Constantes._PERMISO_RECIBIR_ALARMAS_A_CLIENTE__PENDIENTE;
            }
            for (tipo_listado_aceptar_alertas elemento : todos_los_datos) {
                if (VG.vg_ver_permisos.todos || (elemento.estado == estado_a_mostrar)) {
                    nuevos_datos_a_mostrar.add(elemento);
                }
            }
            // A new list is passed on purpose. swap_datos clears the adapter's list before adding
            // the argument, so passing the same list would leave it empty.
            adaptador_listado_aceptar_alertas.swap_datos(nuevos_datos_a_mostrar);
            // The info text is shown only when no row passes the filter.
            if (nuevos_datos_a_mostrar.size() > 0) {
                control_tV_Info2.setVisibility(View.GONE);
            } else {
                control_tV_Info2.setVisibility(View.VISIBLE);
            }
        }
    }

    void Cargar_Permisos_Alertas() {
        if (control_rV_Aceptar_Alertas != null) {
            todos_los_datos.clear();
            Consultas_BD helper_base_de_datos = new Consultas_BD(getActivity(), null);
            SQLiteDatabase base_de_datos = helper_base_de_datos.getReadableDatabase();
            if (base_de_datos != null) {
                // ABS(estado) sorts first, then the signed value descending, then id. For example,
                // states 1, -1 and 0 come out as 0, 1, -1.
                Cursor cur = base_de_datos.rawQuery("SELECT id_cliente,numero_nacional,nombre,direccion,estado FROM Permisos ORDER BY ABS(estado),estado DESC,id_cliente", null);
                boolean continuar = cur.moveToFirst();

                while (continuar) {
                    // Column indices follow the SELECT order: id, national number, name, address
                    // and state.
                    todos_los_datos.add(new tipo_listado_aceptar_alertas(cur.getInt(0), cur.getString(1), cur.getString(2), cur.getString(3), cur.getShort(4)));
                    continuar = cur.moveToNext();
                }

                cur.close();
                base_de_datos.close();
            }
            helper_base_de_datos.close();

            Filtrar_Listado_Permisos_Alertas();
        }
    }

    /**
     * Clears each cached contact name, so the next bind searches VG.vg_contactos again. It then
     * redraws every visible row to trigger that search.
     */
    void Asignar_Nombres_en_Contactos() {
        for (tipo_listado_aceptar_alertas elemento : todos_los_datos) {
            elemento.setContactodeQuienNosPidePermiso("");
        }
        adaptador_listado_aceptar_alertas.notifyDataSetChanged();
    }

    /**
     * Adapter over a list it does not own. It is registered as the click listener of each row view
     * and forwards clicks to the listener set by the fragment.
     */
    static class Adaptador_ListadoAceptarAlertas extends RecyclerView.Adapter<Adaptador_ListadoAceptarAlertas.ViewHolder_ListadoAceptarAlertas> implements View.OnClickListener {
        private View.OnClickListener listener;
        private final ArrayList<tipo_listado_aceptar_alertas> datos_mostrados_local;

        /**
         * Null arguments are ignored, and so is a missing local list. Otherwise the whole list is
         * replaced and redrawn.
         */
        void swap_datos(ArrayList<tipo_listado_aceptar_alertas> nuevos_datos_a_mostrar) {
            if (nuevos_datos_a_mostrar != null && datos_mostrados_local != null) {
                datos_mostrados_local.clear();
                datos_mostrados_local.addAll(nuevos_datos_a_mostrar);
                notifyDataSetChanged();
            }
        }

        Adaptador_ListadoAceptarAlertas(ArrayList<tipo_listado_aceptar_alertas> datos_iniciales_a_mostrar) {
            super();
            datos_mostrados_local = datos_iniciales_a_mostrar;
        }

        @NonNull
        @Override
        public ViewHolder_ListadoAceptarAlertas onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_fragmento_aceptar_alertas_item, viewGroup, false);
            // One shared listener for all rows. The fragment's handler works out which row it was
            // from the view itself.
            itemView.setOnClickListener(this);
            return new ViewHolder_ListadoAceptarAlertas(itemView);
        }

        void setOnClickListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onClick(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder_ListadoAceptarAlertas viewHolder, int pos) {
            tipo_listado_aceptar_alertas item = datos_mostrados_local.get(pos);
            viewHolder.bindTitulo(item);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, although the constructor stores whatever list it is
            // given.
            return datos_mostrados_local == null ? 0 : datos_mostrados_local.size();
        }

        static class ViewHolder_ListadoAceptarAlertas extends RecyclerView.ViewHolder {
            private final ImageView control_iV_Imagen;
            private final TextView control_tV_Nombre;
            private final TextView control_tV_Direccion;
            private final TextView control_tV_Nombre_en_Contactos;

            ViewHolder_ListadoAceptarAlertas(View itemView) {
                super(itemView);
                control_iV_Imagen = itemView.findViewById(R.id.Item_listado_aceptar_alertas_iV_Estado);
                control_tV_Nombre = itemView.findViewById(R.id.Item_listado_aceptar_alertas_tV_Nombre);
                control_tV_Direccion = itemView.findViewById(R.id.Item_listado_aceptar_alertas_tV_Direccion);
                control_tV_Nombre_en_Contactos = itemView.findViewById(R.id.Item_listado_aceptar_alertas_tV_Nombre_en_Contactos);
            }

            /**
             * Picks the icon from the state, with the red circle for any value outside the three
             * known ones. It also fills the texts.
             */
            void bindTitulo(final tipo_listado_aceptar_alertas item) {
                switch (item.getEstado()) {
                    case Constantes._PERMISO_RECIBIR_ALARMAS_A_CLIENTE__NO:
                        control_iV_Imagen.setImageResource(R.drawable.campana_gris);
                        break;

                    case Constantes._PERMISO_RECIBIR_ALARMAS_A_CLIENTE__PENDIENTE:
                        control_iV_Imagen.setImageResource(R.drawable.interrogacion);
                        break;

                    case Constantes._PERMISO_RECIBIR_ALARMAS_A_CLIENTE__SI:
                        control_iV_Imagen.setImageResource(R.drawable.campana_verde);
                        break;

                    default:
                        control_iV_Imagen.setImageResource(R.drawable.circulo_rojo);
                        break;
                }
                control_tV_Nombre.setText(item.getNombre());
                control_tV_Direccion.setText(item.getDireccion());
                // Calls the contact lookup on every bind, so a name found later appears the next
                // time the row is bound.
                control_tV_Nombre_en_Contactos.setText(item.getContactodeQuienNosPidePermiso());
            }
        }
    }

    /**
     * One Permisos row plus a contact name that is resolved later.
     */
    private static class tipo_listado_aceptar_alertas {
        private final int id;
        private final String numero_nacional;
        private final String nombre;
        private final String direccion;
        /**
         * Not final, because a tap toggles it in place.
         */
        private short estado;
        /**
         * An empty string means the name is not yet found. A found name is kept until
         * Asignar_Nombres_en_Contactos resets it.
         */
        private String nombre_en_contactos;

        tipo_listado_aceptar_alertas(int id, String numero_nacional, String nombre, String direccion, short estado) {
            this.id = id;
            this.numero_nacional = numero_nacional;
            this.nombre = nombre;
            this.direccion = direccion;
            this.estado = estado;
            nombre_en_contactos = "";
        }

        int getId() {
            return id;
        }

        String getNumeroNacional() {
            return numero_nacional;
        }

        String getNombre() {
            return nombre;
        }

        String getDireccion() {
            return direccion;
        }

        short getEstado() {
            return estado;
        }

        void setEstado(short estado) {
            this.estado = estado;
        }

        /**
         * While contacts are still loading, it returns a placeholder without searching. Otherwise
         * it scans the list in order for the first entry whose cleaned mobile number equals this
         * row's national number. A match is cached and returned with a leading space, and later
         * calls return the cache without searching.
         */
        String getContactodeQuienNosPidePermiso() {
            if(nombre_en_contactos.isEmpty()) {
                if(!VG.vg_contactos.cargando) {
                    for (int indice = 0; indice < VG.vg_contactos.listado.size(); indice++) {
                        if (numero_nacional.equals(VG.vg_contactos.listado.get(indice).numero_de_movil_limpio) ) {
                            nombre_en_contactos = VG.vg_contactos.listado.get(indice).nombre;
                            return " " + nombre_en_contactos;
                        }
                    }

                    // A miss is not cached, so the search is repeated on each bind until a match
                    // appears.
                    return " no lo tiene";
                }
                else{
                    return " buscando contacto";
                }
            } else {
                return " " + nombre_en_contactos;
            }
        }

        void setContactodeQuienNosPidePermiso(String nombre_contacto) {
            nombre_en_contactos = nombre_contacto;
        }
    }
}
