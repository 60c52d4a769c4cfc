/*
 * Keeps the app's shared in-memory state as static fields of one holder that cannot be
 * instantiated. Each group of data lives in its own nested class with one static instance: phone
 * data, the alert being received or sent, client registration, activity flags, Bluetooth status,
 * call counters and lists that come from the server. Activities and services read and write these
 * instances directly. The only coordination is volatile references, atomic counters and concurrent
 * maps. Loading VG builds vg_posiciones_nuestras, whose constructor queries the local SQLite
 * database for the next position id, so the first use of any VG static member opens the database.
 */
package com.evdenor.alerta247;

import android.app.NotificationChannel;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.LatLng;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Static-only holder; every piece of shared state is reached through the static fields below
 * rather than through an instance of VG.
 */
class VG {
    //los valores que vayan a ser compartidos entre actividades y/o servicios será conveniente y oportuno definirlos aquí

    private VG() {}

    /**
     * Phone identity and country numbering rules for this device. Strings start empty and numbers
     * start at zero, and they stay that way until other code fills them.
     */
    static class clase_vg_datos_movil {
        Tipos.clase_numero_de_movil numero_de_movil;//número de teléfono que servirá como usuario: Ejemplo: +34600000000
        String IMEI;
        String modelo_de_movil;          //ejemplo: samsung S6
        String sistema_operativo;        //ejemplo: 7.0 NOUGAT (android)
        String MAC_red;

        short codigo_internacional;       //ejemplo: +34
        short cifras_de_moviles;
        short inicio1_moviles;            //ejemplo: 6 ó 7  -- no guardamos el 0 ejemplo 06 sino que guardaremos sólo 6
        short inicio2_moviles;            //ejemplo: 3 ó 6  -- no guardamos el 0 ejemplo 03 sino que guardaremos sólo 3
        byte longitud_numero_movil_en_pais; //ejemplo: para Colombia 12: +57 3000000000

        private clase_vg_datos_movil() {
            // numero_de_movil is created here, so it is never null even before the phone number is
            // known.
            this.numero_de_movil = new Tipos.clase_numero_de_movil();
            this.IMEI = "";
            this.modelo_de_movil = "";
            this.sistema_operativo = "";
            this.MAC_red = "";

            this.codigo_internacional = 0;
            this.cifras_de_moviles = 0;
            this.inicio1_moviles = 0;
            this.inicio2_moviles = 0;
            this.longitud_numero_movil_en_pais = 0;
        }
    };
    /**
     * volatile makes a replacement of the whole instance visible to other threads at once. It does
     * not make the fields inside volatile, so field writes from different threads get no such
     * guarantee.
     */
    static volatile clase_vg_datos_movil vg_datos_movil = new clase_vg_datos_movil();

    /**
     * State of an alert received from another user. The flags start false, except sound and
     * vibration, which start true.
     */
    static class clase_vg_datos_de_alerta_recibida {
        Tipos.clase_alertas_recibidas alerta_recibida;
        boolean recibiendo_alerta;

        /**
         * Starts as position id 0 at coordinates (0,0) with time 0, built by the no-argument
         * constructor of clase_posicion_completa.
         */
        clase_posicion_completa ultima_posicion_recibida;

        //si vale 0, es que el usuario ha aceptado la alerta a tiempo. En caso contrario vale la cantidad de segundos que tiene de retraso (desde la notificación).
        short alerta_tarde;

        boolean aplicar_alerta;

        boolean reproducir_sonido;
        boolean vibrar;
        /**
         * The received-alert record and the position are created here, so readers never find them
         * null.
         */
        clase_vg_datos_de_alerta_recibida() {
            this.alerta_recibida = new Tipos.clase_alertas_recibidas();
            this.recibiendo_alerta = false;

            this.ultima_posicion_recibida = new clase_posicion_completa();

            this.alerta_tarde = 0;

            this.aplicar_alerta = false;

            this.reproducir_sonido = true;
            this.vibrar = true;
        }
    }
    /**
     * This reference is not volatile, unlike most holders here, so assigning a new instance has no
     * cross-thread visibility guarantee.
     */
    static clase_vg_datos_de_alerta_recibida vg_datos_de_alerta_recibida = new clase_vg_datos_de_alerta_recibida();

    /**
     * Stays null until other code assigns it.
     */
    static NotificationChannel canal_de_notificaciones = null;

    /**
     * Connection state, permission and schedule flags, and alert countdowns that services and
     * activities share.
     */
    static class clase_vg {
        private clase_vg() {}

        /**
         * clone gives a separate array, so writing its elements leaves
         * Constantes._DIRECCIONES_IP_SERVIDOR unchanged. Because the field is static, it is shared
         * by every clase_vg instance, unlike the other fields in this class.
         */
        static volatile String [] vg_direcciones_IP_servidores_a_usar = Constantes._DIRECCIONES_IP_SERVIDOR.clone();
        short hay_permisos_de_recepcion_de_alertas_pendientes_de_enviar = Constantes.thpp_TODOS;         //se mantendrá en 2 mientras no se conozcan los permisos

        short hay_horarios_de_recepcion_de_alertas_pendientes_de_enviar = 2;         //se mantendrá en 2 mientras no se conozcan los horarios

        boolean dentro_de_horario = false;


        boolean conectados_a_servidor = false;           //si ya está conectado al servidor
        boolean hay_conexion_a_internet = true;

        /**
         * AtomicInteger lets one thread count these seconds down while another reads or resets
         * them, without a lock.
         */
        AtomicInteger segundos_hasta_proxima_alerta_de_prueba = new AtomicInteger(0);
        AtomicInteger segundos_hasta_proxima_alerta_real = new AtomicInteger(0);

        boolean servicio_iniciado = false;               //si se arranca el servicio o no

        /**
         * Holds a single flag that starts false.
         */
        static class clase_estado_configuracion {     //vale true si hay algún horario definido
            boolean existe_horario;
            private clase_estado_configuracion() {this.existe_horario = false;}
        }
        clase_estado_configuracion estado_configuracion = new clase_estado_configuracion();

        boolean primera_entrada = true;
    }
    /**
     * Single shared instance; its non-static fields are reached through VG.vg.
     */
    static volatile clase_vg vg = new clase_vg();

    /**
     * Registration data of the client who owns this phone, and the numbers that receive its
     * alerts.
     */
    static class clase_vg_datos_cliente {
        Tipos.clase_moviles_a_llamar[] moviles_a_llamar;
        boolean[] enviar_al_movil_alerta_de_seguimiento;
        int id_cliente;                          //se obtiene tras registrarse

        String documento_identificacion;
        String nombre;
        String direccion;
        String descripcion_alerta_fija;
        String descripcion_alerta_variable;
        String descripcion_para_alerta_de_seguimiento;

        String ciudad;
        String departamento;
        String pais;

        String sector;                           //sectores como "RURAL", "URBANO", y puede haber más en el servidor.

        String email;

        short numero_de_moviles;                  //1, 2, ... hasta 10 moviles
        String ciudad_con_servicio_profesional;
        short numero_de_moviles_conectados_a_los_que_enviar_alertas;
        boolean condiciones_aceptadas;

        short tipo_alerta_a_enviar;                    //qué tipo de alerta tiene pendiente de enviar

        clase_vg_datos_cliente() {
            // Ten slots, each pre-filled with a default object, so indexes 0 to 9 never yield
            // null. The count of numbers in use is kept in numero_de_moviles, separate from the
            // array length.
            this.moviles_a_llamar = new Tipos.clase_moviles_a_llamar[10];
            // Java initialises a new boolean array to false, so the loop below repeats that value
            // explicitly.
            this.enviar_al_movil_alerta_de_seguimiento = new boolean[10];

            for (short indice=0; indice<10; indice++){
                this.moviles_a_llamar[indice] = new Tipos.clase_moviles_a_llamar();
                this.enviar_al_movil_alerta_de_seguimiento[indice] = false;
            }

            // Zero means no id yet.
            this.id_cliente = 0;                         //se obtiene tras registrarse

            // Every string starts empty rather than null. getExisten_datos_cliente calls isEmpty
            // on them and would throw on null.
            this.documento_identificacion = "";
            this.nombre = "";
            this.direccion = "";
            this.descripcion_alerta_fija = "";
            this.descripcion_alerta_variable = "";
            this.descripcion_para_alerta_de_seguimiento = "";
            this.ciudad = "";
            this.departamento = "";
            this.pais = "";
            this.sector = "";
            this.email = "";
            this.ciudad_con_servicio_profesional = "";

            this.numero_de_moviles = 0;

            this.numero_de_moviles_conectados_a_los_que_enviar_alertas = 0;

            this.condiciones_aceptadas = false;
            // The pending alert type starts at the constant meaning no type is defined.
            this.tipo_alerta_a_enviar = Constantes._TIPO_ALERTA_A_ENVIAR__SIN_DEFINIR;
        }

        /**
         * True only when all eight listed fields are non-empty. The alert descriptions and
         * ciudad_con_servicio_profesional are not checked. It reads the shared VG.vg_datos_cliente
         * instance, not this one, so the result is the same whichever instance it is called on.
         */
        boolean getExisten_datos_cliente(){
            return      !(VG.vg_datos_cliente.documento_identificacion.isEmpty())
                    &&  !(VG.vg_datos_cliente.nombre.isEmpty())
                    &&  !(VG.vg_datos_cliente.direccion.isEmpty())
                    &&  !(VG.vg_datos_cliente.ciudad.isEmpty())
                    &&  !(VG.vg_datos_cliente.departamento.isEmpty())
                    &&  !(VG.vg_datos_cliente.pais.isEmpty())
                    &&  !(VG.vg_datos_cliente.sector.isEmpty())
                    &&  !(VG.vg_datos_cliente.email.isEmpty())
                    ;
        }
    }
    /**
     * Single shared client record used by activities and services.
     */
    static volatile clase_vg_datos_cliente vg_datos_cliente = new clase_vg_datos_cliente();

    /**
     * Records which activities are currently active and which screens have pending changes to
     * redraw. Every flag starts false.
     */
    static class clase_vg_actividades {
        private clase_vg_actividades() {
            this.MainActivity_activa = false;

            this.MapaActivity_activa = false;

            this.DatosDelClienteActivity_activa = false;

            this.AlertaDeSeguimientoActivity_activa = false;

            this.cambios_en_Panel_Alerta = false;

            this.cambios_en_Alertas_Recibidas = false;

            this.cambios_en_Aceptar_Alertas = false;

            this.cambios_en_Alertas_Enviadas = false;
        }

        boolean MainActivity_activa;
        boolean MapaActivity_activa;
        boolean DatosDelClienteActivity_activa;
        boolean AlertaDeSeguimientoActivity_activa;


        boolean cambios_en_Panel_Alerta;
        boolean cambios_en_Alertas_Recibidas;
        boolean cambios_en_Aceptar_Alertas;
        boolean cambios_en_Alertas_Enviadas;
    }
    /**
     * Shared activity flags, replaced only as a whole object.
     */
    static volatile clase_vg_actividades vg_actividades = new clase_vg_actividades();

    /**
     * Filter for the permissions list. Showing all is the default, and each narrower filter starts
     * off.
     */
    static class clase_vg_ver_permisos {
        private clase_vg_ver_permisos() {
            this.todos = true;                     //por defecto se ven todos
            this.pendientes = false;
            this.rechazados = false;
            this.aceptados = false;
        }

        boolean todos;
        boolean pendientes;
        boolean rechazados;
        boolean aceptados;
    }
    /**
     * Not volatile, like vg_datos_de_alerta_recibida.
     */
    static clase_vg_ver_permisos vg_ver_permisos = new clase_vg_ver_permisos();

    /**
     * State for sending an alert, ending alerts in progress, and payment data shown to the user.
     */
    static class clase_vg_datos_enviar_alerta {
        /**
         * These field initialisers and the constructor set the same starting values. The
         * constructor body runs after the initialisers, so its values are the ones that take
         * effect.
         */
        boolean permitir_nueva_alerta_real = true;
        long fecha_fin_servicio_UTC = 0;
        int proximo_id_alerta;                           //proximo id de alerta a enviarse

        boolean enviando_alerta;
        Tipos.clase_alertas_enviadas alerta;
        short numero_ldalertas = 0;
        /**
         * Ten slots that start null. Unlike moviles_a_llamar, they are not pre-filled, so a slot
         * must be assigned before it is read.
         */
        Tipos.clase_ldalertas_enviadas[] vector_ldalerta = new Tipos.clase_ldalertas_enviadas[10]; //para el mensaje de alerta que se esté enviando en este momento.

        /**
         * When true, the three alerta_a_terminar__ fields identify the received alert to end and
         * why.
         */
        boolean enviar_terminar_alerta_que_se_esta_recibiendo;           //para alerta_a_terminar__id_cliente y alerta_a_terminar__fecha_hora_alerta_emisor_UTC
        int alerta_a_terminar__id_cliente;
        long alerta_a_terminar__fecha_hora_alerta_emisor_UTC;
        int alerta_a_terminar__motivo;

        long fecha_hora_cliente_alerta_UTC__alerta_que_se_esta_enviando_a_terminar;
        /**
         * Works with the UTC time field above, which identifies the alert of ours to end.
         */
        boolean enviar_terminar_alerta_que_se_esta_enviando;


        String forma_de_pago;   //Ejemplo: "Consignación bancaria"
        String tarifas;

        clase_vg_datos_enviar_alerta() {
            this.permitir_nueva_alerta_real = true;
            this.fecha_fin_servicio_UTC = 0;
            this.proximo_id_alerta = 0;

            this.enviando_alerta = false;
            this.alerta = new Tipos.clase_alertas_enviadas();
            this.numero_ldalertas = 0;

            // A fresh array replaces the one from the field initialiser; its slots are still null.
            this.vector_ldalerta = new Tipos.clase_ldalertas_enviadas[10];

            this.enviar_terminar_alerta_que_se_esta_recibiendo = false;

            this.alerta_a_terminar__id_cliente = 0;
            this.alerta_a_terminar__fecha_hora_alerta_emisor_UTC = 0;
            this.alerta_a_terminar__motivo = 0;

            this.fecha_hora_cliente_alerta_UTC__alerta_que_se_esta_enviando_a_terminar = 0;

            this.enviar_terminar_alerta_que_se_esta_enviando = false;

            this.forma_de_pago = "";
            this.tarifas = "";
        }

        /**
         * An end date of zero gives the fixed text "pendiente de pago". Any other value gives
         * "hasta " followed by the date in medium style and the time in short style, in the
         * device's default locale.
         */
        String getFechaFinServicioMoviles(){
            if (fecha_fin_servicio_UTC==0) {
                return "pendiente de pago";
            } else {
                return "hasta " + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault()).format(fecha_fin_servicio_UTC);
            }
        }

        /**
         * Compares the stored end date against Comun.Fecha_Hora(true). Any end date greater than
         * that value counts as active.
         */
        boolean isPagoActivo(){
            return fecha_fin_servicio_UTC > Comun.Fecha_Hora(true);
        }

        /**
         * Uses the same subtraction that isPagoActivo compares. The result is positive when
         * isPagoActivo would be true at that instant, and zero or negative otherwise.
         */
        long getTiempoHastaFinServicio(){
            return fecha_fin_servicio_UTC - Comun.Fecha_Hora(true);
        }

    }
    /**
     * One position with its id and UTC time. It is used both for the buffer of our own positions
     * and for the last position received in an alert.
     */
    static class clase_posicion_completa {    //id_posicion, 'datetime(UTC)', 'posicion'
        int id_posicion;
        long fecha_posicion_UTC;
        LatLng posicion;

        /**
         * Default is id 0, time 0 and coordinates (0,0).
         */
        clase_posicion_completa() {
            this(0, 0, new LatLng(0, 0));
        }

        /**
         * A new LatLng is built from the given coordinates, so this object holds its own
         * coordinate instance.
         */
        clase_posicion_completa(int id_posicion, long fecha_posicion_UTC, LatLng posicion) {
            this.id_posicion = id_posicion;
            this.fecha_posicion_UTC = fecha_posicion_UTC;
            this.posicion = new LatLng(posicion.latitude, posicion.longitude);
        }

        /**
         * Copy constructor; it goes through the three-argument constructor, so the coordinates are
         * rebuilt as well.
         */
        clase_posicion_completa(clase_posicion_completa posicion_completa) {
            this(posicion_completa.id_posicion, posicion_completa.fecha_posicion_UTC, posicion_completa.posicion);
        }

    }
    /**
     * Shared instance for the alert-sending state.
     */
    static volatile clase_vg_datos_enviar_alerta vg_datos_enviar_alerta = new clase_vg_datos_enviar_alerta();

    /**
     * Buffer of our own positions still to send, keyed by consecutive ids that continue from the
     * value stored in the database.
     */
    static class clase_vg_posiciones {
        private clase_posicion_completa ultima_posicion_completa;

        /**
         * Reads the next position id from the database. If getReadableDatabase returns null, the
         * id keeps its default of 0. The database is closed before its helper.
         */
        clase_vg_posiciones() {
            //recupera de la base de datos el próximo id de posición
            Context context = clase_aplicacion_global.getContextodelaAplicacion();

            Consultas_BD helper_base_de_datos = new Consultas_BD(context, null);

            SQLiteDatabase base_de_datos = helper_base_de_datos.getReadableDatabase();

            if (base_de_datos!=null){
                this.id_posicion_proxima = Consultas_BD.Consulta_Nuevo_Id_Posicion_Alertas_Enviadas(base_de_datos);

                base_de_datos.close();
            }

            helper_base_de_datos.close();


            // Instance field initialisers run before this constructor body, so posiciones already
            // exists here even though it is declared below. On a new map, clear has nothing to
            // remove.
            this.posiciones.clear();

            this.ultima_posicion_completa = new clase_posicion_completa(0,0, new LatLng(0,0));
        }

        /**
         * ConcurrentHashMap lets the sending side read while the location side adds entries.
         */
        private final ConcurrentHashMap<Integer, clase_posicion_completa> posiciones = new ConcurrentHashMap<>();

        /**
         * Next id to hand out. putPosicion increments it after each insert, so the keys are
         * consecutive.
         */
        private int id_posicion_proxima;

        /**
         * Only id_posicion of the argument is used, as the key. If no entry has that key, nothing
         * changes.
         */
        public void removePosicion(clase_posicion_completa posicion_completa) {
            posiciones.remove(posicion_completa.id_posicion);
        }

        /**
         * When the map holds exactly the limit, the key equal to id_posicion_proxima minus the
         * limit is evicted before the new entry goes in. For example, with a limit of 200, a next
         * id of 250 and keys 50 to 249 stored, key 50 is removed and 250 is added, which keeps 200
         * entries.
         */
        public void putPosicion(LatLng posicion, long fecha_hora_UTC) {
            if (posiciones.size() == Constantes._NUMERO_MAXIMO_DE_POSICIONES_A_ENVIAR_GUARDADAS) {
                //se guardan como mucho 200 posiciones; se quita la más antigua
                removePosicion(new clase_posicion_completa(id_posicion_proxima - Constantes._NUMERO_MAXIMO_DE_POSICIONES_A_ENVIAR_GUARDADAS, 0, posicion));
            }

            //Se añadirá una posición nueva (siempre nueva).
            this.ultima_posicion_completa = new clase_posicion_completa(id_posicion_proxima, fecha_hora_UTC, posicion);
            // The stored entry and ultima_posicion_completa are separate objects with equal
            // values, so changing one does not change the other.
            posiciones.put(id_posicion_proxima, new clase_posicion_completa(id_posicion_proxima, fecha_hora_UTC, posicion));

            ++id_posicion_proxima;
        }

        /**
         * Returns a copy, so the caller cannot alter the stored last position.
         */
        public clase_posicion_completa getUltimaPosicion() {
            return new clase_posicion_completa(this.ultima_posicion_completa);
        }

        /**
         * Returns a new map, so callers can iterate while positions keep arriving. The values are
         * the same position objects that are stored here.
         */
        public ConcurrentHashMap<Integer, clase_posicion_completa> getPosicionesNoEnviadas() {
            return new ConcurrentHashMap<>(this.posiciones);
        }
    }
    /**
     * Built when VG is loaded, which runs the database query in its constructor.
     */
    static volatile clase_vg_posiciones vg_posiciones_nuestras = new clase_vg_posiciones();
    /**
     * Concurrent maps that start empty and are shared by reference; their contents change in
     * place.
     */
    static volatile ConcurrentHashMap<Integer, Tipos.tipo_horarios_permitidos> listado_horarios_permitidos = new ConcurrentHashMap<>();
    static volatile ConcurrentHashMap<Integer, Tipos.tipo_clientes_permitidos> listado_clientes_permitidos = new ConcurrentHashMap<>();

    /**
     * Stays 0 until other code records a query time.
     */
    static volatile long vg_fecha_ultima_consulta_a_servidor_de_sectores = 0;

    static String vg_añadido_a_cadena_para_hash = "x";

    static String vg_mili = "";

    /**
     * Starts at -1.
     */
    static volatile int vg_testeo = -1;

    static volatile int id_notificacion_faltan_datos = 0;

    static volatile long vg_fecha_ultima_consulta_a_servidor_de_forma_de_pago_y_tarifas = 0;

    /**
     * Contact list state. The list is null until loaded, and the flags track loading, updating and
     * the server's answer about which contacts have the app installed.
     */
    static class clase_vg_contactos {
        clase_vg_contactos() {
            this.cargando = false;
            this.actualizando = false;

            this.listado = null;
            this.aplicar_nuevos_contactos_a_listado_aceptar_alertas = true;
            this.confirmando_si_numeros_de_contactos_tienen_app = false;
            this.servidor_ha_respondido_a_solicitud_de_app_instalada_en_contactos = false;
        }

        boolean cargando;
        boolean actualizando;
        /**
         * Null until a load assigns it, so readers must check for null.
         */
        ArrayList<clase_contactos> listado;
        boolean aplicar_nuevos_contactos_a_listado_aceptar_alertas;

        boolean confirmando_si_numeros_de_contactos_tienen_app;
        boolean servidor_ha_respondido_a_solicitud_de_app_instalada_en_contactos;
    }
    /**
     * Shared contacts state.
     */
    static volatile clase_vg_contactos vg_contactos = new clase_vg_contactos();

    /**
     * State of the paired Bluetooth device. The two support flags are Boolean, so they can be null
     * for an unknown state, which a boolean cannot be.
     */
    static class clase_vg_datos_bluetooth {
        private Boolean bluetooth_soportado;

        private Boolean BLE_soportado;

        private boolean conectado;

        private boolean boton_bluetooth_conectado;

        private String nombre_dispositivo;

        private String MAC;

        private int RSSI;
        /**
         * Turns the negative RSSI into a percentage with integer division. For example, -40 gives
         * 40*100/80 = 50, -50 gives 62 and -80 gives 100. The result is not clamped, so -100 gives
         * 125, and any positive RSSI gives a negative result.
         */
        int getRSSIPorcentaje(){// -RSSI escalado sobre 80
            return (-RSSI)*100/80;
        }

        private byte nivel_bateria;

        private boolean existe_servicio_sonar_dispositivo;

        private boolean existe_servicio_bateria_dispositivo;

        private boolean existe_servicio_boton_en_dispositivo;

        private byte numero_de_pulsaciones;

        private boolean generar_alertas_con_boton_en_app;   // si se desea enviar alertas con el botón por parte de alerta 247

        private boolean apagando_boton_bluetooth;

        /**
         * setBluetoothSoportado(null) sets BLE support to false, which clears conectado and the
         * button flag. setBLESoportado(null) then sets BLE support back to null, so after
         * construction both support flags are null and the connection flags are false.
         */
        clase_vg_datos_bluetooth() {
            this.setBluetoothSoportado(null);
            this.setBLESoportado(null);
            this.setConectado(false);
            this.setBotonBluetoothConectado(false);
            this.setNombreDispositivo("");
            this.setMAC("");
            this.setRSSI(0);
            this.setNivelBateria((byte) 0);
            this.setExisteServicioSonarDispositivo(false);
            this.setExisteServicioBateriaDispositivo(false);
            this.setExisteServicioBotonEnDispositivo(false);

            // The press count starts at 2.
            this.setNumeroDePulsaciones((byte) 2);
            this.setGenerarAlertasConBotonEnApp(false);
            this.setApagandoBotonBluetooth(false);

        }

        /**
         * A null or false value also forces BLE support to false, which in turn clears conectado
         * and the button connection. A true value leaves BLE support unchanged.
         */
        void setBluetoothSoportado(Boolean bluetooth_soportado) {
            this.bluetooth_soportado = bluetooth_soportado;

            if (this.bluetooth_soportado == null || !this.bluetooth_soportado) {
                this.setBLESoportado(false);                   //si no soporta Bluetooth clásico, tampoco soportará BLE
            }
        }

        Boolean getBluetoothSoportado() {
            return this.bluetooth_soportado;
        }

        /**
         * A null or false value clears conectado, which also clears the button connection.
         */
        void setBLESoportado(Boolean BLE_soportado) {
            this.BLE_soportado = BLE_soportado;

            if (this.BLE_soportado == null || !this.BLE_soportado) {
                this.setConectado(false);
            }
        }

        Boolean getBLESoportado() {
            return this.BLE_soportado;
        }

        /**
         * Setting false also clears the button connection. Setting true leaves the button flag as
         * it was.
         */
        void setConectado(boolean conectado) {
            this.conectado = conectado;

            if (!(this.conectado)) {
                this.setBotonBluetoothConectado(false);
            }
        }

        boolean isConectado() {
            return this.conectado;
        }

        void setBotonBluetoothConectado(boolean boton_bluetooth_conectado) {
            this.boton_bluetooth_conectado = boton_bluetooth_conectado;
        }

        boolean isBotonBluetoothConectado() {
            return this.boton_bluetooth_conectado;
        }

        void setNombreDispositivo(String nombre_dispositivo) {
            this.nombre_dispositivo = nombre_dispositivo;
        }

        String getNombreDispositivo() {
            return this.nombre_dispositivo;
        }

        void setMAC(String MAC) {
            this.MAC = MAC;
        }

        String getMAC() {
            return this.MAC;
        }

        void setRSSI(int RSSI) {
            this.RSSI = RSSI;
        }

        int getRSSI() {
            return this.RSSI;
        }

        void setNivelBateria(byte nivel_bateria) {
            this.nivel_bateria = nivel_bateria;
        }

        byte getNivelBateria() {
            return this.nivel_bateria;
        }

        void setExisteServicioSonarDispositivo(boolean existe_servicio_sonar_dispositivo) {
            this.existe_servicio_sonar_dispositivo = existe_servicio_sonar_dispositivo;
        }

        boolean getExisteServicioSonarDispositivo() {
            return this.existe_servicio_sonar_dispositivo;
        }

        void setExisteServicioBateriaDispositivo(boolean existe_servicio_bateria_dispositivo) {
            this.existe_servicio_bateria_dispositivo = existe_servicio_bateria_dispositivo;
        }

        boolean getExisteServicioBateriaDispositivo() {
            return this.existe_servicio_bateria_dispositivo;
        }

        void setExisteServicioBotonEnDispositivo(boolean existe_servicio_boton_en_dispositivo) {
            this.existe_servicio_boton_en_dispositivo = existe_servicio_boton_en_dispositivo;
        }

        boolean getExisteServicioBotonEnDispositivo() {
            return this.existe_servicio_boton_en_dispositivo;
        }

        /**
         * Expects the name followed by a 17-character MAC in parentheses. For
         * "Tag(AA:BB:CC:DD:EE:FF)", which is 22 characters long, the name is substring(0,3)="Tag"
         * and the MAC is substring(4,21). Input shorter than 19 characters (17 plus the two
         * parentheses) clears both parts. The format itself is not validated.
         */
        void setNombre_y_MAC(String cadena) {  //formato: nombre + "(" + MAC de 17 caracteres + ")"
            if (cadena.length() < 19) {
                this.setNombreDispositivo("");
                this.setMAC("");
            } else {
                this.setNombreDispositivo(cadena.substring(0, cadena.length() - 17 - 2));  //17 bytes de MAC + 2 posiciones(por el paréntesis)
                this.setMAC(cadena.substring(cadena.length() - 17 - 1, cadena.length() - 1));
            }
        }

        /**
         * Rebuilds the same format that setNombre_y_MAC parses, so a value survives a round trip.
         * If either part is empty, it returns an empty string.
         */
        String getNombre_y_MAC() {
            if (!this.getNombreDispositivo().isEmpty() && !this.getMAC().isEmpty()) {
                return this.getNombreDispositivo() + "(" + this.getMAC() + ")";
            } else {
                return "";
            }
        }

        void setNumeroDePulsaciones(byte numero_de_pulsaciones) {
            this.numero_de_pulsaciones = numero_de_pulsaciones;
        }

        byte getNumeroDePulsaciones() {
            return this.numero_de_pulsaciones;
        }

        boolean isGenerarAlertasConBotonEnApp() {
            return this.generar_alertas_con_boton_en_app;
        }

        void setGenerarAlertasConBotonEnApp(boolean generar_alertas_con_boton_en_app) {
            this.generar_alertas_con_boton_en_app = generar_alertas_con_boton_en_app;
        }

        boolean isApagandoBotonBluetooth() {
            return this.apagando_boton_bluetooth;
        }

        void setApagandoBotonBluetooth(boolean apagando_boton_bluetooth) {
            this.apagando_boton_bluetooth = apagando_boton_bluetooth;
        }

    }

    static volatile clase_vg_datos_bluetooth vg_datos_bluetooth = new clase_vg_datos_bluetooth();

    /**
     * Call counters for service loops and requests, as AtomicInteger so several threads can
     * increment them without locking.
     */
    static class clase_vg_estadisticas {
        clase_vg_estadisticas() {
            this.llamadas_a__dentro_horario_recepcion_alertas = new AtomicInteger(0);
            this.llamadas_a__dentro_horario_recepcion_alertas_bucle = new AtomicInteger(0);

            this.llamadas_a__conexion_persistente_con_servidor_moviles = new AtomicInteger(0);
            this.llamadas_a__nombre_dominio_IP = new AtomicInteger(0);

            this.llamadas_a__solicitud_registro_y_anuncios = new AtomicInteger(0);
            this.llamadas_a__alerta_de_prueba = new AtomicInteger(0);

            this.llamadas_a__alerta_real = new AtomicInteger(0);
            this.llamadas_a__alerta_antiguas_no_entregadas = new AtomicInteger(0);
            this.llamadas_a__confirmacion_de_aceptacion_de_alertas = new AtomicInteger(0);

            this.llamadas_a__solicitud_fechas_fin_servicio = new AtomicInteger(0);
            this.llamadas_a__estado_de_alertas_entregadas = new AtomicInteger(0);

            this.llamadas_a__hilo_bluetooth = new AtomicInteger(0);
            this.llamadas_a__bucle_hilo_bluetooth = new AtomicInteger(0);
        }

        AtomicInteger llamadas_a__dentro_horario_recepcion_alertas;
        AtomicInteger llamadas_a__dentro_horario_recepcion_alertas_bucle;

        AtomicInteger llamadas_a__conexion_persistente_con_servidor_moviles;
        AtomicInteger llamadas_a__nombre_dominio_IP;

        AtomicInteger llamadas_a__solicitud_registro_y_anuncios;
        AtomicInteger llamadas_a__alerta_de_prueba;

        AtomicInteger llamadas_a__alerta_real;
        AtomicInteger llamadas_a__alerta_antiguas_no_entregadas;
        AtomicInteger llamadas_a__confirmacion_de_aceptacion_de_alertas;

        AtomicInteger llamadas_a__solicitud_fechas_fin_servicio;
        AtomicInteger llamadas_a__estado_de_alertas_entregadas;

        AtomicInteger llamadas_a__hilo_bluetooth;
        AtomicInteger llamadas_a__bucle_hilo_bluetooth;
    }
    /**
     * Not volatile; the counters inside are atomic.
     */
    static clase_vg_estadisticas vg_estadisticas = new clase_vg_estadisticas();

    /**
     * A phone contact. There is no constructor, so the strings start null and tiene_app_instalada
     * starts false.
     */
    static class clase_contactos {
        public String id;
        public String nombre;
        public String numero_de_movil;
        public String numero_de_movil_limpio;
        public boolean tiene_app_instalada;

    }

    /**
     * A sector from the server. The default instance has id -1 and an empty name.
     */
    static class clase_vg_sectores_del_servidor {
        int id_sector;
        String sector;

        clase_vg_sectores_del_servidor() {
            this(-1,"");
        }

        clase_vg_sectores_del_servidor(int id_sector, String sector) {
            this.id_sector = id_sector;
            this.sector = sector;
        }

        /**
         * Copy constructor; the name string is shared, which is harmless because strings are
         * immutable.
         */
        clase_vg_sectores_del_servidor(clase_vg_sectores_del_servidor sector_del_servidor) {
            this(sector_del_servidor.id_sector, sector_del_servidor.sector);
        }
    }
    /**
     * Null until the server list is assigned.
     */
    static volatile clase_vg_sectores_del_servidor[] vg_vector_sectores_del_servidor;

    /**
     * A country and its numbering rules, with the same fields as the numbering part of
     * clase_vg_datos_movil.
     */
    static class clase_vg_paises_del_servidor {
        String pais;
        short codigo_internacional;
        short cifras_de_moviles;
        short inicio1_moviles;
        short inicio2_moviles;

        clase_vg_paises_del_servidor() {
            this("",(short)0,(short)0,(short)0,(short)0);
        }

        clase_vg_paises_del_servidor(String pais, short codigo_internacional, short cifras_de_moviles, short inicio1_moviles, short inicio2_moviles) {
            this.pais = pais;
            this.codigo_internacional = codigo_internacional;
            this.cifras_de_moviles = cifras_de_moviles;
            this.inicio1_moviles = inicio1_moviles;
            this.inicio2_moviles = inicio2_moviles;
        }

        clase_vg_paises_del_servidor(clase_vg_paises_del_servidor pais_del_servidor) {
            this(pais_del_servidor.pais,pais_del_servidor.codigo_internacional,pais_del_servidor.cifras_de_moviles,pais_del_servidor.inicio1_moviles,pais_del_servidor.inicio2_moviles);
        }
    }
    /**
     * Null until the server list is assigned.
     */
    static volatile clase_vg_paises_del_servidor[] vg_vector_paises_de_servidor;

    /**
     * A city from the server. The default instance has id -1 and empty strings.
     */
    static class clase_vg_ciudades_del_servidor {
        String pais;
        int id_celular;
        String ciudad;
        String texto;
        String numero;

        clase_vg_ciudades_del_servidor() {
            this("",-1, "", "", "");
        }

        clase_vg_ciudades_del_servidor(String pais, int id_celular, String ciudad, String texto, String numero) {
            this.pais = pais;
            this.id_celular = id_celular;
            this.ciudad = ciudad;
            this.texto = texto;
            this.numero = numero;
        }

        clase_vg_ciudades_del_servidor(clase_vg_ciudades_del_servidor ciudad_del_servidor) {
            this(ciudad_del_servidor.pais,ciudad_del_servidor.id_celular,ciudad_del_servidor.ciudad, ciudad_del_servidor.texto, ciudad_del_servidor.numero);
        }
    }
    /**
     * Null until the server list is assigned.
     */
    static volatile clase_vg_ciudades_del_servidor[] vg_vector_ciudades_de_servidor;

    /**
     * One row of a selection list: display text, subtext, a state flag and the country, city and
     * sector it represents.
     */
    static class clase_vg_listado_entrada_de_datos {
        private String texto;
        private String subtexto;
        private boolean estado;
        private clase_vg_paises_del_servidor pais_del_servidor;
        private clase_vg_ciudades_del_servidor ciudad_del_servidor;
        private clase_vg_sectores_del_servidor sector_del_servidor;

        clase_vg_listado_entrada_de_datos() {
            this("","",false,new clase_vg_paises_del_servidor(),new clase_vg_ciudades_del_servidor(),new clase_vg_sectores_del_servidor());
        }

        /**
         * Each server object passed in is copied, so later changes to the caller's object do not
         * reach this entry. A null argument is replaced by a default object, so the getters never
         * return null.
         */
        clase_vg_listado_entrada_de_datos(String texto, String subtexto, boolean estado, clase_vg_paises_del_servidor pais_del_servidor, clase_vg_ciudades_del_servidor ciudad_del_servidor, clase_vg_sectores_del_servidor sector_del_servidor) {
            this.setTexto(texto);
            this.setSubtexto(subtexto);
            this.setEstado(estado);
            if (pais_del_servidor == null) {
                this.setPais_del_servidor(new clase_vg_paises_del_servidor());
            } else {
                this.setPais_del_servidor(new clase_vg_paises_del_servidor(pais_del_servidor));
            }
            if (ciudad_del_servidor == null) {
                this.setCiudad_del_servidor(new clase_vg_ciudades_del_servidor());
            } else {
                this.setCiudad_del_servidor(new clase_vg_ciudades_del_servidor(ciudad_del_servidor));
            }
            if (sector_del_servidor == null) {
                this.setSector_del_servidor(new clase_vg_sectores_del_servidor());
            } else {
                this.setSector_del_servidor(new clase_vg_sectores_del_servidor(sector_del_servidor));
            }
        }

        void setTexto(String texto){
            this.texto = texto;
        }

        void setSubtexto(String subtexto){
            this.subtexto = subtexto;
        }

        void setEstado(boolean estado){
            this.estado = estado;
        }

        void setPais_del_servidor(clase_vg_paises_del_servidor pais_del_servidor){
            this.pais_del_servidor = pais_del_servidor;
        }

        void setCiudad_del_servidor(clase_vg_ciudades_del_servidor ciudad_del_servidor){
            this.ciudad_del_servidor = ciudad_del_servidor;
        }

        void setSector_del_servidor(clase_vg_sectores_del_servidor sector_del_servidor){
            this.sector_del_servidor = sector_del_servidor;
        }

        String getTexto(){
            return this.texto;
        }

        String getSubtexto(){
            return this.subtexto;
        }

        boolean getEstado(){
            return this.estado;
        }

        /**
         * These getters return the held object itself, not a copy, so changes made through them
         * alter the entry.
         */
        clase_vg_paises_del_servidor getPais_del_servidor(){
            return this.pais_del_servidor;
        }

        clase_vg_ciudades_del_servidor getCiudad_del_servidor(){
            return this.ciudad_del_servidor;
        }

        clase_vg_sectores_del_servidor getSector_del_servidor(){
            return this.sector_del_servidor;
        }

    }
    /**
     * Null until a list is built and assigned.
     */
    static clase_vg_listado_entrada_de_datos[] vg_vector_listado_entrada_de_datos;
}
