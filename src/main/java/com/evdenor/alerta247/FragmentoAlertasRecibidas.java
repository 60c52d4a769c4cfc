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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * getInstance hands back the same fragment until it is detached or collected, and the public
 * no-argument constructor is the one the framework uses when it recreates the fragment.
 */
public class FragmentoAlertasRecibidas extends Fragment {

    /*
    Clase para hacer un recycler view
     */

    /*----------------------------------------------------------------------------*/
    /*                 Datos del listado                                          */
    /*                                                                            */
    private final ArrayList<clase_listado_alertas_recibidas> datos_mostrados;
    /**
     * Rows read from the database. The adapter copies them into datos_mostrados, which it holds by
     * reference, so the map click can index datos_mostrados with an adapter position.
     */
    private final ArrayList<clase_listado_alertas_recibidas> todos_los_datos;
    /*                                                                            */
    /*                                                                            */
    /*----------------------------------------------------------------------------*/


    private static WeakReference<FragmentoAlertasRecibidas> instance = null;

    /**
     * Built in onCreateView. Cargar_Alertas_Recibidas calls it without its own null check and
     * relies on the RecyclerView check there, since both fields are set in the same method.
     */
    private Adaptador_ListadoAlertasRecibidas adaptador_listado_alertas_recibidas;

    private RecyclerView control_rV_Alertas_Recibidas;
    private TextView control_tV_Titulo;

    /**
     * A new fragment is made while the field is null or its weakly held fragment was collected,
     * and onDetach resets it.
     */
    public static FragmentoAlertasRecibidas getInstance() {
        // A cleared reference counts like a null one. Because onDetach sets the field back to
        // null, a detached fragment is not handed out again.
        if (instance == null || instance.get() == null) {
            instance = new WeakReference<>(new FragmentoAlertasRecibidas());
        }

        return instance.get();
    }


    /**
     * Both lists are created here and not in onCreateView, so they outlive a rebuilt view, and the
     * adapter of each new view shares the same datos_mostrados.
     */
    public FragmentoAlertasRecibidas() {
        super();
        datos_mostrados = new ArrayList<>();
        todos_los_datos = new ArrayList<>();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the static reference makes getInstance build a fresh fragment the next time it
        // is asked.
        instance = null;
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.layout_fragmento_alertas_recibidas, container, false);

        control_tV_Titulo = rootView.findViewById(R.id.fragmento_alertas_recibidas_tV_Titulo);

        control_rV_Alertas_Recibidas = rootView.findViewById(R.id.fragmento_alertas_recibidas_rV);

        // The adapter keeps datos_mostrados itself, not a copy, so swap_datos fills this very
        // list.
        adaptador_listado_alertas_recibidas = new Adaptador_ListadoAlertasRecibidas(datos_mostrados);

        adaptador_listado_alertas_recibidas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        control_rV_Alertas_Recibidas.setAdapter(adaptador_listado_alertas_recibidas);
        // The layout is vertical and not reversed, so the first list entry, the highest alert id,
        // sits at the top.
        control_rV_Alertas_Recibidas.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL,false));

        return rootView;
    }


    @Override
    public void onViewCreated(@NonNull final View view, final Bundle savedInstanceState) {
        // Loading here, after onCreateView, means the RecyclerView, adapter and title fields are
        // already set, which Cargar_Alertas_Recibidas needs.
        Cargar_Alertas_Recibidas();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Rereads all received alerts and refreshes the list and the title. It does nothing when
     * called before onCreateView, because the RecyclerView field is still null then. It is
     * package-private, so other code in the package can call it to refresh.
     */
    void Cargar_Alertas_Recibidas(){


        if(control_rV_Alertas_Recibidas!=null) {
            // Cleared first so that a reload replaces the earlier rows instead of appending to
            // them.
            todos_los_datos.clear();

            final Consultas_BD helper_base_de_datos = new Consultas_BD(getActivity(), null);
            final SQLiteDatabase base_de_datos = helper_base_de_datos.getReadableDatabase();
            if (base_de_datos != null) {

                // The inner JOIN drops any alert whose client has no Permisos row, and DESC on the
                // alert id puts the newest id first.
                final Cursor cursor = base_de_datos.rawQuery("SELECT Alertas_Recibidas.id_alerta_recibida,Alertas_Recibidas.id_cliente,Alertas_Recibidas.nombre,Alertas_Recibidas.direccion,Alertas_Recibidas.fecha_hora_alerta_U,Alertas_Recibidas.fecha_hora_alerta_L,Alertas_Recibidas.estado,Alertas_Recibidas.tipo_de_alerta,numero_nacional FROM Alertas_Recibidas JOIN Permisos ON Alertas_Recibidas.id_cliente=Permisos.id_cliente ORDER BY Alertas_Recibidas.id_alerta_recibida DESC", null);

                // moveToFirst returns false on an empty result, which skips the do-while; without
                // this check the first getInt would read before the first row.
                final boolean hayRegistro = cursor.moveToFirst();
                if (hayRegistro) {

                    do {
                        // Column 1, the client id, is skipped. The constructor therefore takes id,
                        // name, address, UTC time, local time, estado, type and number from
                        // columns 0 and 2 to 8.
                        todos_los_datos.add(new clase_listado_alertas_recibidas(cursor.getInt(0),cursor.getString(2), cursor.getString(3), cursor.getLong(4), cursor.getLong(5), cursor.getInt(6), cursor.getShort(7) ,cursor.getString(8)));
                    } while (cursor.moveToNext());

                }

                // The cursor and database are closed before the adapter is touched, because the
                // rows are already copied into Java objects.
                cursor.close();
                base_de_datos.close();
            }
            // A new helper is opened for every load and closed at its end.
            helper_base_de_datos.close();

            // swap_datos copies into datos_mostrados and notifies the whole list, so an empty
            // result also clears the rows shown before.
            adaptador_listado_alertas_recibidas.swap_datos(todos_los_datos);

            // With three alerts read the title is texto_alertas_recibidas; with none it is
            // texto_sin_alertas_recibidas.
            if(todos_los_datos.size()>0){
                control_tV_Titulo.setText(R.string.texto_alertas_recibidas);
            }else {
                control_tV_Titulo.setText(R.string.texto_sin_alertas_recibidas);
            }

        }
    }









    /*----------------------------------------------------------------------------*/
    /*                 Clases para el recycler view (adaptador y viewHolder)      */
    /*                                                                            */
    class Adaptador_ListadoAlertasRecibidas extends RecyclerView.Adapter<Adaptador_ListadoAlertasRecibidas.ViewHolder_ListadoAlertasRecibidas>implements View.OnClickListener {

        /**
         * This is the same list object as the fragment's datos_mostrados, passed in the
         * constructor; swap_datos changes it in place rather than replacing it.
         */
        private final ArrayList<FragmentoAlertasRecibidas.clase_listado_alertas_recibidas> datos_local;
        /**
         * Receives every row click through onClick; while it is null, clicks are ignored.
         */
        private View.OnClickListener listener;

        void swap_datos(@NonNull final ArrayList<FragmentoAlertasRecibidas.clase_listado_alertas_recibidas> datos_temporal) {
            // Nothing changes when either list is null, since @NonNull is only an annotation and
            // is not checked at run time. Passing datos_local itself would empty it before addAll
            // ran.
            if((datos_temporal!=null)&&(datos_local!=null)){
                datos_local.clear();
                datos_local.addAll(datos_temporal);
                notifyDataSetChanged();
            }

        }

        Adaptador_ListadoAlertasRecibidas(@NonNull final ArrayList<FragmentoAlertasRecibidas.clase_listado_alertas_recibidas> datos) {
            datos_local = datos;
        }

        @Override
        public ViewHolder_ListadoAlertasRecibidas onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

            final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_fragmento_alertas_recibidas_item, viewGroup, false);

            // The adapter itself is the click listener of every row and forwards to listener at
            // click time, so setOnClickListener works whether it is called before or after rows
            // exist.
            view.setOnClickListener(this);

            return new ViewHolder_ListadoAlertasRecibidas(view);
        }


        void setOnClickListener(final View.OnClickListener listener) {
            this.listener=listener;
        }

        @Override
        public void onClick(final View v) {
            if(listener!=null) {
                listener.onClick(v);
            }
        }


        @Override
        public void onBindViewHolder(@NonNull ViewHolder_ListadoAlertasRecibidas viewHolder, int posicion) {
            final FragmentoAlertasRecibidas.clase_listado_alertas_recibidas item = datos_local.get(posicion);
            viewHolder.bindDatosListadoAlertasRecibidas(item);
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows instead of an exception.
            return datos_local == null ? 0 : datos_local.size();
        }


        /**
         * Holds the views of one row. Each bind resets the status icon's animation so that a
         * reused holder does not keep swinging for another alert.
         */
        class ViewHolder_ListadoAlertasRecibidas extends RecyclerView.ViewHolder {
            private final TextView control_tV_Nombre;
            private final TextView control_tV_Direccion;
            private final TextView control_tV_Fecha_Hora;
            private final ImageView control_iV_Imagen;
            private final ImageView control_iV_Posicion_Variable;
            private final ConstraintLayout control_cL_Layout;
            private final TextView control_tV_Nombre_en_Contactos;
            /*-----EFECTOS PARA ICONOS-----*/
            private Animation balanceo_derecha;
            /**
             * The left and right swings start each other when they end, forming an endless loop
             * that only clearing the animation after removing its listener breaks.
             */
            private Animation balanceo_izquierda;
            private Animation zoomin;
            /**
             * zoomin and zoomout restart each other in the same way to pulse the position icon.
             */
            private Animation zoomout;
            /*-----------------------------*/


            ViewHolder_ListadoAlertasRecibidas(View itemView) {
                // All child views are looked up once here, so binding does no findViewById.
                super(itemView);

                control_tV_Nombre = itemView.findViewById(R.id.item_listado_alertas_recibidas_tV_Nombre);

                control_tV_Direccion = itemView.findViewById(R.id.item_listado_alertas_recibidas_tV_Direccion);

                control_tV_Fecha_Hora = itemView.findViewById(R.id.item_listado_alertas_recibidas_tV_Fecha_Hora);

                control_iV_Imagen = itemView.findViewById(R.id.item_listado_alertas_recibidas_iV_Estado);

                control_iV_Posicion_Variable = itemView.findViewById(R.id.item_listado_alertas_recibidas_iV_Posicion_Variable);

                control_cL_Layout = itemView.findViewById(R.id.item_listado_alertas_recibidas_cL);

                control_tV_Nombre_en_Contactos = itemView.findViewById(R.id.item_listado_alertas_recibidas_tV_Nombre_en_Contactos);
            }




            /**
             * Fills the row from item, resets the status icon and chooses its image, animation and
             * background from getEstado, and shows the map icon only for the two real-position
             * types.
             */
            void bindDatosListadoAlertasRecibidas(final FragmentoAlertasRecibidas.clase_listado_alertas_recibidas item) {
                control_tV_Nombre.setText(item.getNombre());
                control_tV_Direccion.setText(item.getDireccion());
                control_tV_Fecha_Hora.setText(item.getFechaHoraAlertaLOCALTexto());
                // A reused row stops the swing of the alert it showed before.
                if (control_iV_Imagen.getAnimation() != null) control_iV_Imagen.getAnimation().setAnimationListener(null);
                // The listener is removed before clearing so that the end callback cannot start
                // the partner swing again.
                control_iV_Imagen.clearAnimation();
                // Estado 99 gives a green bell that swings while the alert is fresh, 199 gives a
                // grey crossed-out bell, and any other value gives a red circle.
                switch (item.getEstado()){
                    case 99:
                        control_iV_Imagen.setImageResource(R.drawable.campana_verde);
                        //Si la alerta tiene menos de 10 Minutos (10 Minutos x 60 Segundos x 1,000 Milisegundos = 600,000)
                        //el icono de la campana verde se movera de derecha a izquierda
                        final long diferencial_entre_ahora_y_el_momento_que_alerto_el_cliente = Comun.Fecha_Hora(true) - item.getFechaHoraAlertaEmisorUTC();
                        // Example: an alert 5 minutes old gives 300,000, which is under 600,000,
                        // so the bell swings; at 12 minutes the value is 720,000 and the bell
                        // stays still. A UTC time in the future gives a negative difference and
                        // also swings.
                        if(diferencial_entre_ahora_y_el_momento_que_alerto_el_cliente < 600_000) {
                            // The activity context loads the animations; getActivity returns null
                            // while the fragment is not attached.
                            final Context contexto = FragmentoAlertasRecibidas.this.getActivity();
                            balanceo_derecha = AnimationUtils.loadAnimation(contexto, R.anim.giroderecha);
                            balanceo_derecha.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(final Animation animacion) {

                                }

                                @Override
                                public void onAnimationEnd(final Animation animacion) {
                                    // The end of the right swing starts the left one, and the end
                                    // of the left swing starts the right one again.
                                    control_iV_Imagen.startAnimation(balanceo_izquierda);
                                }

                                @Override
                                public void onAnimationRepeat(final Animation animacion) {
                                }
                            });

                            // The right swing's listener reads balanceo_izquierda only when the
                            // right swing ends, and by then the field is assigned here.
                            balanceo_izquierda = AnimationUtils.loadAnimation(contexto, R.anim.giroizquierda);
                            balanceo_izquierda.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(final Animation animacion) {

                                }

                                @Override
                                public void onAnimationEnd(final Animation animacion) {
                                    control_iV_Imagen.startAnimation(balanceo_derecha);
                                }

                                @Override
                                public void onAnimationRepeat(final Animation animacion) {
                                }
                            });

                            control_iV_Imagen.setAnimation(balanceo_derecha);

                            // Both branches set the same background, so the alert's age decides
                            // only whether the bell moves.
                            control_cL_Layout.setBackgroundResource(R.drawable.rectangulo_redondeado_relleno_con_sombra);
                        }else { //Pasados los 10 minutos, sin animacion
                            control_cL_Layout.setBackgroundResource(R.drawable.rectangulo_redondeado_relleno_con_sombra);
                        }
                        break;
                    case 199:
                        control_iV_Imagen.setImageResource(R.drawable.campana_gris_tachada);
                        break;
                    default:
                        control_iV_Imagen.setImageResource(R.drawable.circulo_rojo);
                        break;
                }
                // Reading the private field directly works because the outer class can access a
                // private field of its nested class.
                if((item.tipo_de_alerta==Constantes._TIPO_DE_ALERTA__POSICION_VARIABLE_REAL)||(item.tipo_de_alerta==Constantes._TIPO_DE_ALERTA__SEGUIMIENTO_REAL)){
                    control_iV_Posicion_Variable.setVisibility(View.VISIBLE);

                    // Every bind sets a new listener, which replaces the one left over from the
                    // alert the holder showed before.
                    control_iV_Posicion_Variable.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read at click time, not bind time, so the map opens
                            // for the row now in that place. NO_POSITION, seen while the list is
                            // being updated, is ignored.
                            final int posicion = getAdapterPosition();
                            if (posicion != RecyclerView.NO_POSITION) {
                                Context contexto=FragmentoAlertasRecibidas.this.getActivity();
                                // datos_mostrados is the adapter's datos_local, so the adapter
                                // position indexes the same rows that were bound.
                                final FragmentoAlertasRecibidas.clase_listado_alertas_recibidas alerta_recibida = datos_mostrados.get(posicion);
                                final Intent intent_MapaActivity=new Intent(contexto, MapaActivity.class);
                                // FLAG_ACTIVITY_SINGLE_TOP reuses a MapaActivity that is already
                                // on top instead of stacking another one.
                                intent_MapaActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent_MapaActivity.putExtra("origen", Constantes._ORIGEN_DATOS__MAINACTIVITY);
                                intent_MapaActivity.putExtra("tipo", Constantes._TIPO_DATOS_A_MAPAACTIVITY__MOSTRAR_ALERTA_RECIBIDA);
                                // The id passed is the database alert id read from column 0.
                                intent_MapaActivity.putExtra("id_alerta", alerta_recibida.getId());
                                startActivity(intent_MapaActivity);
                            }
                        }
                    });

                    //Zoomin y zoomout para los iconos del compartir ubicacion (localizacion)
                    final Context contexto = FragmentoAlertasRecibidas.this.getActivity();
                    zoomin = AnimationUtils.loadAnimation(contexto, R.anim.zoomin);
                    zoomin.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(final Animation animacion) {

                        }

                        @Override
                        public void onAnimationEnd(final Animation animacion) {
                            control_iV_Posicion_Variable.startAnimation(zoomout);
                        }

                        @Override
                        public void onAnimationRepeat(final Animation animacion) {
                        }
                    });

                    zoomout = AnimationUtils.loadAnimation(contexto, R.anim.zoomout);
                    zoomout.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(final Animation animacion) {

                        }

                        @Override
                        public void onAnimationEnd(final Animation animacion) {
                            control_iV_Posicion_Variable.startAnimation(zoomin);
                        }

                        @Override
                        public void onAnimationRepeat(final Animation animacion) {
                        }
                    });
                    control_iV_Posicion_Variable.setAnimation(zoomin);

                }else {
                    // INVISIBLE rather than GONE keeps the icon's space, so rows keep the same
                    // layout whatever the alert type.
                    control_iV_Posicion_Variable.setVisibility(View.INVISIBLE);
                }
                // The contact text begins with a space, and the item caches the name once it is
                // found.
                control_tV_Nombre_en_Contactos.setText(item.getContactodeQuienNosPidePermiso());
            } //Fin -> bindDatosListadoAlertasRecibidas(...)
        }
    }
    /*                                                                            */
    /*                                                                            */
    /*                                                                            */
    /*----------------------------------------------------------------------------*/





    /*----------------------------------------------------------------------------*/
    /*                      Clase interna modelo                                  */
    /*                                                                            */
    private static class clase_listado_alertas_recibidas {
        private int id;
        private String nombre;
        private String direccion;
        /**
         * Milliseconds. The UTC value drives the ten-minute age check, while the LOCAL value is
         * used only for the text.
         */
        private long fecha_hora_alerta_emisor_UTC;
        private long fecha_hora_alerta_emisor_LOCAL;
        private int estado;
        /**
         * Set once in the constructor; setFechaHoraAlertaEmisorLOCAL does not refresh it.
         */
        private final String fecha_hora_alerta_LOCAL_texto;
        private final String numero_nacional;
        private short tipo_de_alerta;
        /**
         * Empty until a contact is found, and the lookup treats an empty value as not yet found.
         */
        private String nombre_en_contactos;


        /**
         * The parameter order follows the cursor columns read in Cargar_Alertas_Recibidas, without
         * the client id.
         */
        clase_listado_alertas_recibidas(final int id, final String nombre, final String direccion, final long fecha_hora_utc, final long fecha_hora_local, final int estado, final short tipo_de_alerta,final String numero_nacional) {
            setId(id);
            setNombre(nombre);
            setDireccion(direccion);
            setFechaHoraAlertaEmisorUTC(fecha_hora_utc);
            setFechaHoraAlertaEmisorLOCAL(fecha_hora_local);
            setEstado(estado);
            setTipoDeAlerta(tipo_de_alerta);
            final DateFormat formato = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM, Locale.getDefault());
            formato.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The text is formatted once here, in the UTC zone from the sender's local time, so
            // binding a row does no date formatting.
            this.fecha_hora_alerta_LOCAL_texto = formato.format(fecha_hora_alerta_emisor_LOCAL);
            this.numero_nacional=numero_nacional;
            // Starts empty so that the first call to getContactodeQuienNosPidePermiso searches the
            // contacts.
            nombre_en_contactos="";
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getNombre() {
            return nombre;
        }

        public void setNombre(String nombre) {
            this.nombre = nombre;
        }

        public String getDireccion() {
            return direccion;
        }

        public void setDireccion(String direccion) {
            this.direccion = direccion;
        }

        public long getFechaHoraAlertaEmisorUTC() {
            return this.fecha_hora_alerta_emisor_UTC;
        }

        public void setFechaHoraAlertaEmisorUTC(final long fecha_hora) {
            this.fecha_hora_alerta_emisor_UTC = fecha_hora;
        }

        public void setFechaHoraAlertaEmisorLOCAL(final long fecha_hora) {
            this.fecha_hora_alerta_emisor_LOCAL = fecha_hora;
        }

        public int getEstado() {
            return estado;
        }

        public void setEstado(int estado) {
            this.estado = estado;
        }

        public String getFechaHoraAlertaLOCALTexto() {
            return this.fecha_hora_alerta_LOCAL_texto;
        }

        String getNumeroNacional(){
            return this.numero_nacional;
        }

        public short getTipoDeAlerta() {
            return tipo_de_alerta;
        }

        public void setTipoDeAlerta(short tipo_de_alerta) {
            this.tipo_de_alerta = tipo_de_alerta;
        }

        /**
         * Returns the contact name with a leading space. It searches VG.vg_contactos.listado for
         * an entry whose numero_de_movil_limpio equals numero_nacional, and caches only a name it
         * finds. While the contacts load it returns " buscando contacto", and with no match " no
         * lo tiene"; neither is cached, so later binds search again.
         */
        String getContactodeQuienNosPidePermiso(){
            if(nombre_en_contactos.isEmpty()) {
                // While cargando is true the list is not scanned at all, and the cache stays empty
                // for a later try.
                if(!VG.vg_contactos.cargando) {
                    for (int indice = 0; indice < VG.vg_contactos.listado.size(); indice++) {
                        // This is an exact string match, so both numbers must already be in the
                        // same form; the first matching entry wins.
                        if (numero_nacional.equals(VG.vg_contactos.listado.get(indice).numero_de_movil_limpio)) {
                            // A found name that is itself empty is stored but still reads as not
                            // found, so the next call scans again.
                            nombre_en_contactos = VG.vg_contactos.listado.get(indice).nombre;
                            return " " + nombre_en_contactos;
                        }
                    }
                }else {
                    return " buscando contacto";
                }
                return " no lo tiene";
            }else {
                return " " + nombre_en_contactos;
            }
        }

        /**
         * A non-empty name set here makes later calls skip the search, while an empty one makes
         * them search again.
         */
        void setContactodeQuienNosPidePermiso(final String nombre_contacto){
            nombre_en_contactos=nombre_contacto;
        }

    } //Fin clase -> clase_listado_alertas_recibidas
    /*                                                                            */
    /*                                                                            */
    /*----------------------------------------------------------------------------*/

}
