/*
 * Shows the list of sent alerts stored in the local SQLite database, each followed by the contacts
 * it was sent to. Cargar_Alertas_Enviadas runs one LEFT JOIN query, drops rows whose stored crc
 * does not match the recomputed one, and flattens the result into one list: a header entry per
 * alert, then its detail entries, each tagged with its place in the group. That list is copied
 * into the adapter's list, which is the same object as datos_mostrados. The adapter picks the
 * header or detail layout per entry and binds status text, icons and group-shaped backgrounds. On
 * a detail row, a map icon opens MapaActivity for that alert.
 */
package com.evdenor.alerta247;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class FragmentoAlertasEnviadas extends Fragment {

    /**
     * Held weakly so this static field does not keep a detached fragment alive; getInstance
     * rebuilds the fragment once the referent is gone.
     */
    private static WeakReference<FragmentoAlertasEnviadas> instance = null;
    public static FragmentoAlertasEnviadas getInstance(){
        // onDetach clears the reference, so the next call after a detach, or after the fragment was
        // collected, builds a new fragment.
        if (instance == null || instance.get() == null){
            instance = new WeakReference<>(new FragmentoAlertasEnviadas());
        }
        return instance.get();
    }
    @Override
    public void onDetach() { super.onDetach(); instance = null; }

    /**
     * Created in onCreateView around datos_mostrados, so its list and that field are the same
     * object for the life of the view.
     */
    private Clase_Adaptador_Listado_Alertas_Enviadas adaptador_listado_alertas_enviadas;

    private RecyclerView control_rV_Alertas_Enviadas;
    private TextView control_tV_Titulo;

    /**
     * The list that is on screen. The adapter reads it, and the map-icon click handler reads it by
     * adapter position, so both see the same entries.
     */
    private final ArrayList<clase_listado_alertas_enviadas> datos_mostrados = new ArrayList<>();
    /**
     * Filled by each load and copied into the shown list at the end. While a load runs, the screen
     * keeps showing the previous entries.
     */
    private final ArrayList<clase_listado_alertas_enviadas> todos_los_datos = new ArrayList<>();

    public FragmentoAlertasEnviadas() { }
    @Override
    public void onAttach(@NonNull Context contexto){
        super.onAttach(contexto);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_fragmento_alertas_enviadas, container, false);

        control_tV_Titulo = rootView.findViewById(R.id.fragmento_alertas_enviadas_tV_Titulo);
        control_rV_Alertas_Enviadas = rootView.findViewById(R.id.fragmento_alertas_enviadas_rV);

        // Binds the adapter to datos_mostrados, which is still empty at this point; onViewCreated
        // fills it right after.
        adaptador_listado_alertas_enviadas = new Clase_Adaptador_Listado_Alertas_Enviadas(datos_mostrados);
        control_rV_Alertas_Enviadas.setAdapter(adaptador_listado_alertas_enviadas);
        control_rV_Alertas_Enviadas.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false ));

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Loads as soon as the view exists, so the list is filled when the fragment is first
        // shown.
        Cargar_Alertas_Enviadas();
    }
    @Override
    public void onStart() { super.onStart(); }
    @Override
    public void onResume() { super.onResume(); }

    /**
     * Rebuilds the whole list from the database on each call. The guard makes a call made before
     * onCreateView, or with no RecyclerView, do nothing. When the cursor is empty, the list is
     * cleared and the title switches to the no-alerts text.
     */
    void Cargar_Alertas_Enviadas() {
        if (control_rV_Alertas_Enviadas != null) {
            todos_los_datos.clear();

            // Opens the database readable only; the cursor, the database and then the helper are
            // closed below once every row has been read.
            Consultas_BD helper_base_de_datos = new Consultas_BD(getActivity(),null);
            SQLiteDatabase base_de_datos = helper_base_de_datos.getReadableDatabase();
            if (base_de_datos!=null){
                // One joined row per detail entry. An alert with no details still yields one row,
                // because of the LEFT JOIN. Sorting by alert id descending puts the highest id
                // first, and sorting by id_ldalerta keeps each alert's details next to each other.
                // The grouping loop below depends on that, since it starts a new group as soon as
                // column 0 changes. Alerts whose UTC creation time is zero or less are left out.
                Cursor cursor = base_de_datos.rawQuery(
                        "SELECT Alertas_Enviadas.id_alerta," +          //00 START Alertas_Enviadas
                        "nombre," +                                     //01
                        "direccion," +                                  //02
                        "fecha_hora_c_alerta_U," +                      //03
                        "fecha_hora_c_alerta_L," +                      //04
                        "fecha_hora_c_alerta_e_U," +                    //05
                        "fecha_hora_s_alerta_U," +                      //06
                        "estado_alerta," +                              //07
                        "resultado_alerta," +                           //08
                        "tipo_de_alerta," +                             //09
                        "id_posicion," +                                //10
                        "fecha_hora_c_posicion_U," +                    //11
                        "longitud," +                                   //12
                        "latitud," +                                    //13
                        "Alertas_Enviadas.crc," +                       //14
                        "id_ldalerta," +                                //15 START LDAlertas_Enviadas
                        "propietario," +                                //16
                        "movil," +                                      //17
                        "fecha_hora_entrega_U," +                       //18
                        "estado_ldalerta," +                            //19
                        "LDAlertas_Enviadas.crc " +                     //20
                        "FROM Alertas_Enviadas " +
                        "LEFT JOIN LDAlertas_Enviadas ON Alertas_Enviadas.id_alerta=LDAlertas_Enviadas.id_alerta " +
                        "WHERE fecha_hora_c_alerta_U>0 "+
                        "ORDER BY Alertas_Enviadas.id_alerta DESC,id_ldalerta",null);

                // False when the query returns no rows, so the loop is skipped and the list stays
                // empty.
                boolean continuar= cursor.moveToFirst();
                Tipos.clase_alertas_enviadas alerta_enviada;
                Tipos.clase_ldalertas_enviadas ldalerta_enviada;

                // Each pass handles one whole alert group and leaves the cursor on the first row
                // of the next alert. When a header fails its check, the pass moves only one row
                // instead.
                while (continuar){
                    alerta_enviada = new Tipos.clase_alertas_enviadas(cursor.getInt(0),
                            cursor.getString(1), cursor.getString(2),
                            cursor.getLong(3),cursor.getLong(4),
                            cursor.getLong(5),cursor.getLong(6),
                            cursor.getShort(7), cursor.getInt(8),cursor.getShort(9),
                            cursor.getInt(10), cursor.getLong(11), cursor.getDouble(12),cursor.getDouble(13),cursor.getInt(14));
                    // The header entry and all of its details are added only when the alert's
                    // stored crc equals the value getCrc computes.
                    if (alerta_enviada.crc==alerta_enviada.getCrc()){
                        todos_los_datos.add(new clase_listado_alertas_enviadas(alerta_enviada));
                        boolean misma_alerta = true;
                        // Tracks where the pending detail falls in its group. Each detail is added
                        // only after the next row has been seen, because only then is it known
                        // whether that detail is the last one.
                        byte posicion_linea_detalle = _PRIMERA_POSICION;
                        while (misma_alerta){
                            // Column 0 gives the owning alert id; columns 15 to 20 give the joined
                            // detail values.
                            ldalerta_enviada = new Tipos.clase_ldalertas_enviadas(cursor.getInt(15),
                                    cursor.getInt(0), cursor.getString(16),
                                    cursor.getString(17),
                                    cursor.getLong(18),cursor.getShort(19), cursor.getInt(20));
                            // The last row always closes the group. Returning here without calling
                            // moveToNext keeps the cursor from moving past the end.
                            if (cursor.isLast()) {
                                misma_alerta = false;
                                continuar = false;
                                // A group of one detail becomes first-and-last; otherwise the
                                // pending detail was first or middle, and it becomes last.
                                posicion_linea_detalle = (posicion_linea_detalle==_PRIMERA_POSICION)?_PRIMERA_Y_ULTIMA_POSICION:_ULTIMA_POSICION;
                                if (ldalerta_enviada.crc==ldalerta_enviada.getCrc()){
                                    todos_los_datos.add(new clase_listado_alertas_enviadas(alerta_enviada, ldalerta_enviada, posicion_linea_detalle));
                                }
                            }else{
                                // This cannot fail, because the isLast check above has already
                                // ruled out the final row.
                                continuar=cursor.moveToNext();
                                // The group goes on while the next row still carries the same
                                // alert id. With details 1, 2 and 3 for alert 7, detail 1 is added
                                // as first and detail 2 as middle. Detail 3 becomes last, either
                                // when the row after it belongs to another alert or when it is the
                                // cursor's final row.
                                misma_alerta = (alerta_enviada.id_alerta == cursor.getInt(0));

                                if (misma_alerta){
                                    if (ldalerta_enviada.crc==ldalerta_enviada.getCrc()){
                                        todos_los_datos.add(new clase_listado_alertas_enviadas(alerta_enviada, ldalerta_enviada, posicion_linea_detalle));
                                    }
                                    // Every detail after the first in a group is middle until the
                                    // group closes. The place is set in row order, even for
                                    // details dropped by the crc check.
                                    posicion_linea_detalle=_POSICION_MEDIA;
                                }else {
                                    // The next row starts another alert, so the pending detail
                                    // closes this group. The cursor is left on that row, ready for
                                    // the outer loop's next pass.
                                    posicion_linea_detalle = (posicion_linea_detalle == _PRIMERA_POSICION) ? _PRIMERA_Y_ULTIMA_POSICION : _ULTIMA_POSICION;
                                    if (ldalerta_enviada.crc==ldalerta_enviada.getCrc()){
                                        todos_los_datos.add(new clase_listado_alertas_enviadas(alerta_enviada, ldalerta_enviada, posicion_linea_detalle));
                                    }
                                }
                            }
                        }
                    }else{
                        // When a header fails its check, its detail row is skipped without being
                        // read. The outer loop then reads the next row as a header again, so each
                        // joined row of that alert is checked in turn.
                        continuar=cursor.moveToNext();
                    }
                }
                // Closes the cursor before the database, then the helper below, so nothing from
                // this load stays open.
                cursor.close();
                base_de_datos.close();
            }
            helper_base_de_datos.close();
            // Copies the new entries into the shown list and refreshes every row.
            adaptador_listado_alertas_enviadas.swap_datos(todos_los_datos);
            // Any kept entry, header or detail, counts as something to show.
            if (todos_los_datos.size()>0){
                control_tV_Titulo.setText(R.string.texto_alertas_enviadas);
            }else{
                control_tV_Titulo.setText(R.string.texto_sin_alertas_enviadas);
            }
        }
    }

    /**
     * Where a detail row falls inside its alert's group; the detail view holder picks an open or a
     * closing background from it. Header entries carry 0.
     */
    private static final byte _PRIMERA_POSICION = 1;
    private static final byte _POSICION_MEDIA = 2;
    private static final byte _ULTIMA_POSICION = 3;
    private static final byte _PRIMERA_Y_ULTIMA_POSICION = 4;

    /**
     * Serves two view types over one flat list. Which type a row gets depends only on the detail
     * id of its entry.
     */
    class Clase_Adaptador_Listado_Alertas_Enviadas extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
        private final ArrayList<clase_listado_alertas_enviadas> datos_local;

        /**
         * A null argument is ignored. Otherwise the local list is emptied and refilled from the
         * given list, so later changes to the source list do not reach the screen until the next
         * call.
         */
        void swap_datos(ArrayList<clase_listado_alertas_enviadas> datos_temporal){
            if ((datos_temporal!= null)&&(datos_local!=null)){
                datos_local.clear();
                datos_local.addAll(datos_temporal);
                notifyDataSetChanged();
            }
        }
        /**
         * Keeps the given list itself, not a copy; in this fragment that list is datos_mostrados.
         */
        Clase_Adaptador_Listado_Alertas_Enviadas(ArrayList<clase_listado_alertas_enviadas> nuevos_datos) {
            this.datos_local = nuevos_datos;
        }

        private static final int _TIPO_LAYOUT_ALERTA = 1;
        private static final int _TIPO_LAYOUT_LDALERTA = 2;
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View itemView;
            // Any type other than the alert type gets the detail layout and holder.
            if (viewType == _TIPO_LAYOUT_ALERTA) {
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_fragmento_alertas_enviadas_alerta_item, viewGroup, false);
                return new ViewHolder_AlertasEnviadas(itemView);
            }else{
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_fragmento_alertas_enviadas_ldalertas_item, viewGroup, false);
                return new ViewHolder_LDAlertasEnviadas(itemView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int posicion) {
            // The entry is chosen by position; onCreateViewHolder already fixed the holder class
            // for its view type, so the casts below match.
            final clase_listado_alertas_enviadas item = datos_local.get(posicion);

            switch (viewHolder.getItemViewType()) {
                case _TIPO_LAYOUT_ALERTA: {
                    ViewHolder_AlertasEnviadas viewholderalerta = (ViewHolder_AlertasEnviadas) viewHolder;
                    viewholderalerta.Escribir_Datos_Alerta_Enviada(item);
                    break;
                }
                case _TIPO_LAYOUT_LDALERTA: {
                    ViewHolder_LDAlertasEnviadas viewholderldalerta = (ViewHolder_LDAlertasEnviadas) viewHolder;
                    viewholderldalerta.Escribir_Datos_LDAlerta_Enviada(item);
                    break;
                }
            }
        }

        /**
         * onClick forwards to this listener only when one has been set; otherwise clicks on the
         * adapter do nothing.
         */
        private View.OnClickListener listener;
        @Override
        public void onClick(View view) { if(listener!=null){ listener.onClick(view); } }

        @Override
        public int getItemCount() {
            // Reports zero items when the list is null.
            return (this.datos_local == null)?0:this.datos_local.size();
        }

        @Override
        public int getItemViewType(int posicion) {
            // A detail id of zero or less gives the header layout. Header entries are built with
            // the no-argument detail constructor; any real detail row with such an id would be
            // shown as a header too.
            clase_listado_alertas_enviadas datos = this.datos_local.get(posicion);
            return (datos.ldalerta.id_ldalerta<=0)?_TIPO_LAYOUT_ALERTA:_TIPO_LAYOUT_LDALERTA;
        }

        /**
         * Holds the header row: a state icon, the sent date and time, and an optional status line.
         */
        class ViewHolder_AlertasEnviadas extends RecyclerView.ViewHolder {
            private final ConstraintLayout control_cL;
            private final ImageView control_iV;
            private final TextView control_tV_Fecha_Hora_Enviada;
            private final TextView control_tV_Tiempo_en_Enviar_Alerta;

            ViewHolder_AlertasEnviadas(View itemView) {
                super(itemView);
                control_cL = itemView.findViewById(R.id.item_listado_alertas_enviadas_cL);
                control_iV = itemView.findViewById(R.id.item_listado_alertas_enviadas_iV);
                control_tV_Fecha_Hora_Enviada = itemView.findViewById(R.id.item_listado_alertas_enviadas_tV_Fecha_Hora_Enviada);
                control_tV_Tiempo_en_Enviar_Alerta = itemView.findViewById(R.id.item_listado_alertas_enviadas_tV_Tiempo_en_Enviar_Alerta);
                // Hidden at first; only the states bound below that need a status line make it
                // visible.
                control_tV_Tiempo_en_Enviar_Alerta.setVisibility(View.GONE);
            }

            /**
             * The not-delivered-for-lack-of-information state gets a rounded, filled background,
             * which suggests no detail rows follow it. Every other state gets a background left
             * open at the bottom, so the header joins up with the detail rows drawn under it.
             */
            void Escribir_Datos_Alerta_Enviada(@NonNull final clase_listado_alertas_enviadas item) {
                if (item.alerta.estado_alerta==Constantes._ESTADO_ALERTA__NO_ENTREGADA_POR_FALTA_DE_INFORMACION){
                    control_cL.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.rectangulo_redondeado_abajo_relleno_fondo,null));
                }else{
                    control_cL.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.rectangulo_abierto_abajo,null));
                }
                control_tV_Fecha_Hora_Enviada.setText(item.getFechaHoraAlertaEnviada());

                // Each case sets the icon, the line's visibility and its text. The text is set
                // even where the line stays hidden, because holders are reused.
                switch (item.alerta.estado_alerta){
                    case -100:{
                        control_iV.setImageResource(R.drawable.campana_gris_tachada);
                        control_tV_Tiempo_en_Enviar_Alerta.setVisibility(View.VISIBLE);
                        control_tV_Tiempo_en_Enviar_Alerta.setText(getResources().getString(R.string.texto_alerta_no_entregada_no_pago));
                        break;
                    }
                    case Constantes._ESTADO_ALERTA__NO_ENTREGADA_POR_FALTA_DE_INFORMACION:{
                        control_iV.setImageResource(R.drawable.campana_gris_tachada);
                        control_tV_Tiempo_en_Enviar_Alerta.setVisibility(View.VISIBLE);
                        control_tV_Tiempo_en_Enviar_Alerta.setText(getResources().getString(R.string.texto_alerta_no_entregada_por_falta_de_informacion));
                        break;
                    }
                    case Constantes._ESTADO_ALERTA__NO_ENTREGADA_A_SERVIDOR_ALERTA:{
                        control_iV.setImageResource(R.drawable.campana_verde);
                        control_tV_Tiempo_en_Enviar_Alerta.setVisibility(View.GONE);
                        control_tV_Tiempo_en_Enviar_Alerta.setText(getResources().getString(R.string.texto_alerta_aun_no_entregada));
                        break;
                    }
                    case Constantes._ESTADO_ALERTA__ENTREGADA_A_SERVIDOR_ALERTA:{
                        control_iV.setImageResource(R.drawable.campana_verde);
                        control_tV_Tiempo_en_Enviar_Alerta.setVisibility(View.GONE);
                        control_tV_Tiempo_en_Enviar_Alerta.setText(getResources().getString(R.string.texto_alerta_entregada_al_servidor));
                        break;
                    }
                    // An unknown state shows its raw number between question marks instead of a
                    // status text.
                    default:{
                        control_iV.setImageResource(R.drawable.campana_verde);
                        control_tV_Tiempo_en_Enviar_Alerta.setVisibility(View.VISIBLE);
                        control_tV_Tiempo_en_Enviar_Alerta.setText(String.format("¿¿¿%s???",item.alerta.estado_alerta));
                        break;
                    }
                }
            }
        }

        /**
         * Holds one detail row: the contact's name, phone number, delivery status, and a map icon
         * that pulses.
         */
        class ViewHolder_LDAlertasEnviadas extends RecyclerView.ViewHolder {
            private final ConstraintLayout control_cL;
            private final ImageView control_iV_Posicion_Variable;
            private final TextView control_tV_Propietario;
            private final TextView control_tV_Movil;
            private final TextView control_tV_Fecha_Hora_Entrega;

            /**
             * Rebuilt on each bind that shows the map icon; each animation's end listener starts
             * the other, so together they loop.
             */
            private Animation zoomin,zoomout;

            ViewHolder_LDAlertasEnviadas(View itemView){
                super(itemView);
                control_cL= itemView.findViewById(R.id.item_listado_ldalertas_enviadas_cL);
                control_iV_Posicion_Variable = itemView.findViewById(R.id.item_listado_ldalertas_enviadas_iV_Posicion_Variable);
                control_tV_Propietario = itemView.findViewById(R.id.item_listado_ldalertas_enviadas_Propietario);
                control_tV_Movil= itemView.findViewById(R.id.item_listado_ldalertas_enviadas_Movil);
                control_tV_Fecha_Hora_Entrega= itemView.findViewById(R.id.item_listado_ldalertas_enviadas_Fecha_Hora_Entrega);
            }
            void Escribir_Datos_LDAlerta_Enviada(@NonNull final clase_listado_alertas_enviadas item){
                // The first and middle details stay open at top and bottom so they run into the
                // next row; the last, or the only, detail gets the rounded closing shape.
                switch (item.posicion_de_ldalerta){
                    case _PRIMERA_POSICION:
                    case _POSICION_MEDIA:{
                        control_cL.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.rectangulo_abierto_arriba_y_abajo,null));
                        break;
                    }
                    case _ULTIMA_POSICION:
                    case _PRIMERA_Y_ULTIMA_POSICION:{
                        control_cL.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.rectangulo_redondeado_abierto_arriba__color_fondo,null));
                        break;
                    }
                }
                // The map icon appears only on the group's first detail, and only for the two
                // real-time alert types.
                if (((item.posicion_de_ldalerta==_PRIMERA_POSICION)||(item.posicion_de_ldalerta==_PRIMERA_Y_ULTIMA_POSICION))&&
                        ((item.alerta.tipo_de_alerta==Constantes._TIPO_DE_ALERTA__POSICION_VARIABLE_REAL)||
                         (item.alerta.tipo_de_alerta==Constantes._TIPO_DE_ALERTA__SEGUIMIENTO_REAL))){
                    control_iV_Posicion_Variable.setVisibility(View.VISIBLE);
                    // The listener is set on each bind, replacing the one from the holder's
                    // previous item.
                    control_iV_Posicion_Variable.setOnClickListener(v -> {
                        // Reads the position at click time rather than at bind time, so the entry
                        // is still correct after the list has changed; clicks while there is no
                        // position are ignored.
                        int posicion = getAdapterPosition();
                        if (posicion!=RecyclerView.NO_POSITION){
                            Context contexto = getActivity();
                            // The same list the adapter binds from, so this position picks the
                            // entry the user sees.
                            clase_listado_alertas_enviadas alerta_enviada = datos_mostrados.get(posicion);
                            Intent intent_MapaActivity = new Intent(contexto, MapaActivity.class);
                            intent_MapaActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent_MapaActivity.putExtra("origen",Constantes._ORIGEN_DATOS__MAINACTIVITY);
                            intent_MapaActivity.putExtra("tipo", Constantes._TIPO_DATOS_A_MAPAACTIVITY__MOSTRAR_ALERTA_ENVIADA);
                            intent_MapaActivity.putExtra("id_alerta",alerta_enviada.alerta.id_alerta);
                            startActivity(intent_MapaActivity);
                        }
                    });
                    Context contexto = getActivity();

                    // The zoom-in end listener starts zoom-out and the zoom-out end listener
                    // starts zoom-in, so the icon pulses for as long as it is attached.
                    zoomin = AnimationUtils.loadAnimation(contexto, R.anim.zoomin);
                    zoomin.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animacion) { }
                        @Override
                        public void onAnimationRepeat(Animation animacion) { }
                        @Override
                        public void onAnimationEnd(Animation animacion) {
                            control_iV_Posicion_Variable.startAnimation(zoomout);
                        }
                    });
                    zoomout = AnimationUtils.loadAnimation(contexto, R.anim.zoomout);
                    zoomout.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animacion) { }
                        @Override
                        public void onAnimationRepeat(Animation animacion) { }
                        @Override
                        public void onAnimationEnd(Animation animacion) {
                            control_iV_Posicion_Variable.startAnimation(zoomin);
                        }
                    });
                    // Starts the loop with zoom-in; the two listeners above keep it going from
                    // there.
                    control_iV_Posicion_Variable.setAnimation(zoomin);

                }else{
                    // INVISIBLE rather than GONE keeps the icon's space, so detail rows without it
                    // line up with the first one.
                    control_iV_Posicion_Variable.setVisibility(View.INVISIBLE);
                }
                control_tV_Propietario.setText(item.ldalerta.propietario);

                // A number shorter than the minimum length is shown as an empty string instead of
                // the stored value.
                if (item.ldalerta.movil.length()<Constantes._LONGITUD_MINIMA_DE_CELULAR){
                    control_tV_Movil.setText("");
                }else{
                    control_tV_Movil.setText(item.ldalerta.movil);
                }
                // Three pending states share one text. Only the notified state shows a delivery
                // time, built by getTiempoEnEntregarAlertaACliente; an unknown state shows
                // question marks.
                switch (item.ldalerta.estado_ldalerta){
                    case Constantes._ESTADO_LDALERTA__PENDIENTE_AVISO_Y_PASO_MUCHO_TIEMPO:
                    case Constantes._ESTADO_LDALERTA__PENDIENTE_AVISO:
                    case Constantes._ESTADO_LDALERTA__INTENTANDO_AVISAR:{
                        control_tV_Fecha_Hora_Entrega.setText(getResources().getString(R.string.texto_pendiente_de_avisar));
                        break;
                    }
                    case Constantes._ESTADO_LDALERTA__AVISANDO:{
                        control_tV_Fecha_Hora_Entrega.setText(getResources().getString(R.string.texto_avisando));
                        break;
                    }
                    case Constantes._ESTADO_LDALERTA__AVISADO:{
                        control_tV_Fecha_Hora_Entrega.setText(String.format(getResources().getString(R.string.Texto_entragada_en),item.getTiempoEnEntregarAlertaACliente()));
                        break;
                    }
                    case Constantes._ESTADO_LDALERTA__AVISADO_TARDE:{
                        control_tV_Fecha_Hora_Entrega.setText(getResources().getString(R.string.texto_avisado_tarde));
                        break;
                    }
                    case Constantes._ESTADO_LDALERTA__MOVIL_NO_REGISTRADO:{
                        control_tV_Fecha_Hora_Entrega.setText(getResources().getString(R.string.texto_movil_no_registrado));
                        break;
                    }
                    case Constantes._ESTADO_LDALARTA__MOVIL_NO_HA_DADO_PERMISO:{
                        control_tV_Fecha_Hora_Entrega.setText(getResources().getString(R.string.texto_movil_no_dio_permiso));
                        break;
                    }
                    case Constantes._ESTADO_LDALERTA__ALERTA_RECHAZADA_POR_DESTINO:{
                        control_tV_Fecha_Hora_Entrega.setText(getResources().getString(R.string.texto_movil_rechazada_por_destino));
                        break;
                    }
                    case Constantes._ESTADO_LDALERTA__FIN_TIEMPO_ALERTA_EN_SERVIDOR:{
                        control_tV_Fecha_Hora_Entrega.setText(getResources().getString(R.string.texto_movil_fin_tiempo_alerta_en_servidor));
                        break;
                    }
                    case Constantes._ESTADO_LDALERTA__ALERTA_FINALIZADA_EN_ORIGEN:{
                        control_tV_Fecha_Hora_Entrega.setText(getResources().getString(R.string.texto_alerta_finalizada_en_origen));
                        break;
                    }
                    case Constantes._ESTADO_LDALERTA__RECHAZADA_POR_TIMEOUT:{
                        control_tV_Fecha_Hora_Entrega.setText(getResources().getString(R.string.texto_movil_rechazada_por_timeout));
                        break;
                    }
                    case Constantes._ESTADO_LDALERTA__ACEPTO_Y_DEJO_DE_AYUDAR:{
                        control_tV_Fecha_Hora_Entrega.setText(getResources().getString(R.string.texto_movil_acepto_y_dejo_de_ayudar));
                        break;
                    }
                    default:{
                        control_tV_Fecha_Hora_Entrega.setText("¿¿¿???");
                        break;
                    }
                }
            }
        }
    }

    /**
     * One row of the flat list: a header when built from an alert alone, or a detail when built
     * with the alert, one detail and its place in the group.
     */
    private static class clase_listado_alertas_enviadas {
        private final Tipos.clase_alertas_enviadas alerta;
        private final Tipos.clase_ldalertas_enviadas ldalerta;

        /**
         * One of the four place constants for detail entries; header entries use 0, which matches
         * none of them.
         */
        private final byte posicion_de_ldalerta;

        /**
         * The detail built here by its no-argument constructor is what lets getItemViewType treat
         * this entry as a header.
         */
        clase_listado_alertas_enviadas(Tipos.clase_alertas_enviadas alerta_enviada){
            this.alerta=new Tipos.clase_alertas_enviadas(alerta_enviada);
            this.ldalerta=new Tipos.clase_ldalertas_enviadas();
            this.posicion_de_ldalerta=0;
        }
        clase_listado_alertas_enviadas(Tipos.clase_alertas_enviadas alerta_enviada,
                                       Tipos.clase_ldalertas_enviadas ldalerta_enviada,
                                       byte posicion_de_ldalerta){
            this.alerta=new Tipos.clase_alertas_enviadas(alerta_enviada);
            this.ldalerta=new Tipos.clase_ldalertas_enviadas(ldalerta_enviada);
            this.posicion_de_ldalerta=posicion_de_ldalerta;
        }
        /**
         * Long date and medium time in the device locale. Formatting in UTC adds no zone offset,
         * so the stored local time is shown as is.
         */
        String getFechaHoraAlertaEnviada(){
            DateFormat formato = DateFormat.getDateTimeInstance(DateFormat.LONG,DateFormat.MEDIUM, Locale.getDefault());
            formato.setTimeZone(TimeZone.getTimeZone("UTC"));

            return formato.format(alerta.fecha_hora_cliente_alerta_LOCAL);
        }
        /**
         * Milliseconds between the alert's creation on the device and its delivery to the server,
         * both UTC, turned into text by Comun.
         */
        String getTiempoenEnviarAlerta(){
            return(Comun.Convertir_Milisegundos_a_Texto(alerta.fecha_hora_cliente_alerta_entregada_a_servidor_UTC-alerta.fecha_hora_cliente_alerta_UTC));
        }
        /**
         * Formats the server's UTC delivery time for this detail, in UTC, with the same style as
         * the header date.
         */
        String getFechaHoraUTCLDAlertaEntregada(){
            DateFormat formato = DateFormat.getDateTimeInstance(DateFormat.LONG,DateFormat.MEDIUM, Locale.getDefault());
            formato.setTimeZone(TimeZone.getTimeZone("UTC"));

            return formato.format(ldalerta.fecha_hora_servidor_entrega_UTC);
        }

        /**
         * The delay shown for a notified contact: the device-to-server time plus the time the
         * server took to deliver to this contact.
         */
        String getTiempoEnEntregarAlertaACliente(){
            // For example, an alert created at 1000 ms and delivered to the server at 1500 ms adds
            // 500. Raised on the server at 20000 ms and delivered to the contact at 22000 ms, it
            // adds 2000, giving 2500 ms for Comun to turn into text.
            long tiempo=(alerta.fecha_hora_cliente_alerta_entregada_a_servidor_UTC-alerta.fecha_hora_cliente_alerta_UTC)+
                        (ldalerta.fecha_hora_servidor_entrega_UTC-alerta.fecha_hora_servidor_alerta_UTC);

            // more than one hour in milliseconds
            if (tiempo>3600000L){
                // Past the limit, the fixed Spanish text is returned instead of a formatted
                // duration.
                return "más de 1 hora";
            }else{
                return(Comun.Convertir_Milisegundos_a_Texto(tiempo));
            }
        }
    }
}
