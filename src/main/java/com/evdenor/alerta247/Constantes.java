/*
 * Holds the package-wide fixed values that the app's classes share. These include permission
 * request codes, numeric message types passed between the service and the screens, the short codes
 * of the socket protocol exchanged with each server role, server hosts and ports, configuration
 * keys, alert types with their timings, and the state codes stored for registrations, payments and
 * alerts. Every member is static and package-private, so only classes in this package can read
 * them. The primitive and String values are compile-time constants, so javac copies them into each
 * class that reads them, and changing one means recompiling those readers. The two arrays are not
 * copied this way.
 */
package com.evdenor.alerta247;

/**
 * The class is final and its only constructor is private, so it can be neither instantiated nor
 * extended and serves purely as a namespace.
 */
public final class Constantes {
    /**
     * A constant boolean like this is inlined into each reader, so flipping it has no effect until
     * every class that reads it is recompiled.
     */
    static final boolean _VERSION_FINAL_ALERTA_247 = true;

    // Permisos de usuario
    static final int _CODIGO_PERMISO_READ_PHONE_STATE = 11;
    /**
     * The permission codes are grouped by tens: 11, then 21 and 22, 31, 41 and 42, 51 and 53. Each
     * value must stay unique so that one code identifies one permission.
     */
    static final int _CODIGO_PERMISO_INTERNET = 21;
    static final int _CODIGO_PERMISO_ACCESS_NETWORK_STATE = 22;
    static final int _CODIGO_PERMISO_READ_CONTACTS = 31;
    static final int _CODIGO_PERMISO_BLUETOOTH = 41;
    static final int _CODIGO_PERMISO_BLUETOOTH_ADMIN = 42;
    static final int _CODIGO_PERMISO_ACCESS_FINE_LOCATION = 51;
    static final int _CODIGO_PERMISO_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS = 53;

    /**
     * Kept as an int constant. Nothing in this class gives it a meaning beyond its value.
     */
    static final int _ID_ACTUALIZACION_DISTRIBUIDA = 3;

    /**
     * This is an exact identifier string, so any change to it produces a different identity
     * wherever it is used as a key.
     */
    static final String _ID_CANAL_NOTIFICACIONES = "com.evdenor.alertas247.notificaciones";

    // Datos del uso de la aplicación
    static final int _VERSION_APP = 2407;
    static final boolean _ACTIVAR_ANIMACIONES = true;

    // Origen de los datos recibidos
    static final int _ORIGEN_DATOS__SERVICIO = 1;
    /**
     * The origin codes 1, 2 and 3 form their own small numbering space, separate from the message
     * type codes below.
     */
    static final int _ORIGEN_DATOS__NOTIFICACION = 2;
    static final int _ORIGEN_DATOS__MAINACTIVITY = 3;

    /**
     * Two distinct values, 0 and 1, for telling the two client kinds apart.
     */
    static final int _SOMOS__PC = 0;
    static final int _SOMOS__MOVIL = 1;

    // Tipo datos recibidos por el servicio desde otras actividades
    static final int _TIPO_DATOS_A_SERVICIO__INICIO_DE_SERVICIO = 100;
    /**
     * The codes sent to the service share one numbering space, grouped by hundreds. The 100s cover
     * start and configuration, the 200s GPS, the 300s alerts, the 400s bluetooth, the 500s data
     * and payments, the 600s addresses, the 700s vibration, the 800s notifications and the 900s
     * contacts. All of them are currently distinct, and any new code must avoid every existing
     * value, including the 3xx codes declared further down.
     */
    static final int _TIPO_DATOS_A_SERVICIO__NUEVO_PERMISO_CLIENTE = 101;
    static final int _TIPO_DATOS_A_SERVICIO__NUEVO_HORARIO = 102;
    static final int _TIPO_DATOS_A_SERVICIO__HORARIO_ELIMINADO = 103;
    static final int _TIPO_DATOS_A_SERVICIO__APAGAR_SONIDO_Y_VIBRACION = 104;

    /**
     * The GPS pair differs only in its last digit: 200 is for alert mode and 201 for normal mode.
     */
    static final int _TIPO_DATOS_A_SERVICIO__AJUSTAR_ACTUALIZACION_GPS_PARA_ALERTA = 200;
    static final int _TIPO_DATOS_A_SERVICIO__AJUSTAR_ACTUALIZACION_GPS_PARA_NO_ALERTA = 201;

    static final int _TIPO_DATOS_A_SERVICIO__ACTUALIZAR_DATOS_Y_RECIBIR_ANUNCIOS = 501;

    static final int _TIPO_DATOS_A_SERVICIO__NUEVO_PAGO = 511;

    static final int _TIPO_DATOS_A_SERVICIO__ACTUALIZAR_NOMBRES_DE_DOMINIO_IP = 601;

    static final int _TIPO_DATOS_A_SERVICIO__VIBRAR_Y_SONIDO_ALERTA = 701;

    static final int _TIPO_DATOS_A_SERVICIO__MOSTRAR_NOTIFICACION_TIEMPO_FIN_DE_SERVICIO = 801;
    static final int _TIPO_DATOS_A_SERVICIO__ELIMINAR_NOTIFICACION_DE_ALERTA = 802;

    // Valores para terminar una alerta que se está enviando o recibiendo
    static final int _VALOR__TERMINAR_ALERTA_QUE_SE_ESTA_ENVIANDO = 123456789;
    /**
     * Both terminate values are far larger than any message type code in this class, so neither
     * can be mistaken for one.
     */
    static final int _VALOR__TERMINAR_ALERTA_QUE_SE_ESTA_RECIBIENDO = 987654321;
    /**
     * 350 sits among the 3xx alert codes but away from the 301-303, 311-313, 321 and 330 values
     * used by the other alert actions.
     */
    static final int _TIPO_DATOS_A_SERVICIO__DETENER_ALERTA_QUE_SE_ESTA_ENVIANDO = 350;

    /**
     * Test alert requests use 30x and real ones use 31x. In both, the last digit lines up with the
     * alert kinds declared below: 1 is fixed, 2 is variable and 3 is tracking. For example, 313
     * minus 310 gives 3, the tracking value.
     */
    static final int _TIPO_DATOS_A_SERVICIO__ENVIAR_ALERTA_POSICION_FIJA_DE_PRUEBA = 301;
    static final int _TIPO_DATOS_A_SERVICIO__ENVIAR_ALERTA_POSICION_VARIABLE_DE_PRUEBA = 302;
    static final int _TIPO_DATOS_A_SERVICIO__ENVIAR_ALERTA_SEGUIMIENTO_DE_PRUEBA = 303;

    static final int _TIPO_DATOS_A_SERVICIO__ENVIAR_ALERTA_POSICION_FIJA_REAL = 311;
    static final int _TIPO_DATOS_A_SERVICIO__ENVIAR_ALERTA_POSICION_VARIABLE_REAL = 312;
    static final int _TIPO_DATOS_A_SERVICIO__ENVIAR_ALERTA_SEGUIMIENTO_REAL = 313;

    // Tipo alerta a enviar al servidor
    static final short _TIPO_ALERTA_A_ENVIAR__SIN_DEFINIR = 0;
    /**
     * 0 marks an alert kind that has not been chosen, and 1 to 3 match the last digits of the
     * 30x/31x request codes.
     */
    static final short _TIPO_ALERTA_A_ENVIAR__POSICION_FIJA = 1;
    static final short _TIPO_ALERTA_A_ENVIAR__POSICION_VARIABLE = 2;
    static final short _TIPO_ALERTA_A_ENVIAR__SEGUIMIENTO = 3;

    // Pulsación del botón de alerta en el widget
    static final int _TIPO_DATOS_A_SERVICIO__PULSACION_BOTON_ALERTA_EN_WIDGET = 330;
    /**
     * Three distinct short values, 0, 1 and 2, declared beside the widget button code.
     */
    static final short thpp_NO_HAY = 0;
    static final short thpp_HAY = 1;
    static final short thpp_TODOS = 2;

    /**
     * 321 stays inside the 300s block of alert-related service codes without clashing with
     * 301-303, 311-313, 330 or 350.
     */
    static final int _TIPO_DATOS_A_SERVICIO__SOLICITAR_PERMISOS_ENVIOS_ALERTAS = 321;

    // Acciones bluetooth
    static final int _TIPO_DATOS_A_SERVICIO__INICIAR_BLUETOOTH = 401;
    static final int _TIPO_DATOS_A_SERVICIO__DETENER_BLUETOOTH = 402;
    static final int _TIPO_DATOS_A_SERVICIO__REINICIAR_BLUETOOTH = 403;

    // Demas acciones de servicio
    static final int _TIPO_DATOS_A_SERVICIO__CARGAR_CONTACTOS = 901;

    // Tipo datos enviados desde el servicio a otras actividades
    static final int _TIPO_DATOS_A_MAINACTIVITY__ALERTA = 1;
    static final int _TIPO_DATOS_A_MAINACTIVITY__SIN_CONEXION = 2;
    static final int _TIPO_DATOS_A_MAINACTIVITY__CON_CONEXION = 3;
    static final int _TIPO_DATOS_A_MAINACTIVITY__DENTRO_FUERA_DE_HORARIO = 4;
    static final int _TIPO_DATOS_A_MAINACTIVITY__INFO_DE_CONECTADOS = 9;
    // Proceso incluir alerta en listado de alertas
    static final int _TIPO_DATOS_A_MAINACTIVITY__NUEVAS_ALERTAS_RECIBIDAS_EN_LISTADO = 6;
    static final int _TIPO_DATOS_A_MAINACTIVITY__NUEVAS_ALERTAS_ENVIADAS_EN_LISTADO = 7;

    static final int _TIPO_DATOS_A_MAINACTIVITY__NUEVAS_FECHAS_DE_FIN_DE_SERVICIO = 8;
    // Otros
    static final int _TIPO_DATOS_A_MAINACTIVITY__NUEVOS_PERMISOS = 5;
    // Datos para controlar y visualizar alerta
    static final int _TIPO_DATOS_A_MAINACTIVITY__ALERTA_ENVIADA = 11;
    static final int _TIPO_DATOS_A_MAINACTIVITY__ALERTA_DETENIDA = 12;
    // Datos para mostrar alerta recibida
    static final int _TIPO_DATOS_A_MAPAACTIVITY__ALERTA = 1;
    static final int _TIPO_DATOS_A_MAPAACTIVITY__POSICION = 2;
    static final int _TIPO_DATOS_A_MAPAACTIVITY__TERMINAR_ALERTA_QUE_SE_ESTA_RECIBIENDO = 3;
    static final int _TIPO_DATOS_A_MAPAACTIVITY__MOSTRAR_ALERTA_ENVIADA = 4;
    static final int _TIPO_DATOS_A_MAPAACTIVITY__MOSTRAR_ALERTA_RECIBIDA = 5;

    /**
     * 10 fills the gap between 9 and 11 in the main activity family.
     */
    static final int _TIPO_DATOS_A_MAINACTIVITY__DETENER_ALERTA_POSICION_FIJA = 10;
    // Control bluetooth
    static final int _TIPO_DATOS_A_MAINACTIVITY__CAMBIOS_EN_BLUETOOTH = 1001;

    // Datos para consultar segun el dato requerido
    static final int _TIPO_DATOS_A_MAINACTIVITY__NIVEL_DE_BATERIA_DEL_BOTON = 1010;

    /**
     * The tracking-alert screen has its own codes 1 to 3. Values 2 and 3 mean the same events as 2
     * and 3 in the client data screen family.
     */
    static final int _TIPO_DATOS_A_ALERTADESEGUIMIENTOACTIVITY__ESTADO_SOLICITUDES = 1;
    static final int _TIPO_DATOS_A_ALERTADESEGUIMIENTOACTIVITY__ALERTA_DE_PRUEBA_TERMINADA = 2;
    static final int _TIPO_DATOS_A_ALERTADESEGUIMIENTOACTIVITY__PERMITIR_NUEVA_ALERTA_DE_PRUEBA = 3;

    // Datos a DatosDelClienteActivity
    static final int _TIPO_DATOS_A_DATOSDELCLIENTEACTIVITY__ACTUALIZAR_MOVILES = 1;
    static final int _TIPO_DATOS_A_DATOSDELCLIENTEACTIVITY__ALERTA_DE_PRUEBA_TERMINADA = 2;
    static final int _TIPO_DATOS_A_DATOSDELCLIENTEACTIVITY__PERMITIR_NUEVA_ALERTA_DE_PRUEBA = 3;
    static final int _TIPO_DATOS_A_DATOSDELCLIENTEACTIVITY__RELLENAR_DATOS = 4;

    // Comunicación con el servidor de alertas 247
    static final String[] _DIRECCIONES_IP_SERVIDOR = {
            "servidor1.example",
            "servidor2.example"
    };

    /**
     * Each server role has its own port, spaced 100 apart: 33000 for updates, 33100 for
     * registration, 33200 for alerts and 33300 for mobile connections.
     */
    static final int _PUERTO_SERVIDOR_ALERTAS = 33200;
    static final int _PUERTO_SERVIDOR_ACTUALIZACIONES_ALERTA = 33000; // 33000
    static final int _PUERTO_SERVIDOR_REGISTRO_MOVIL = 33100;
    static final int _PUERTO_SERVIDOR_CONEXION_MOVIL = 33300;
    /**
     * 10000 is the connection wait in whatever unit the caller applies. The receive wait on the
     * next value is four times longer, at 40000.
     */
    static final int _TIEMPO_ESPERA_CONEXION = 10000;

    static final int _TIEMPO_ESPERA_RECIBIR_MENSAJE = 40000;
    static final String _CADENA_INICIAL_HASH = "x";
    /**
     * Caps the number of stored positions waiting to be sent at 200.
     */
    static final int _NUMERO_MAXIMO_DE_POSICIONES_A_ENVIAR_GUARDADAS = 200;
    /**
     * The client permission is a tri-state: -1 for no, 0 for pending and 1 for yes. The flag for
     * whether it was sent to the server has only -1 and 1, with no pending state.
     */
    static final short _PERMISO_RECIBIR_ALARMAS_A_CLIENTE__NO = -1;
    static final short _PERMISO_RECIBIR_ALARMAS_A_CLIENTE__PENDIENTE = 0;
    static final short _PERMISO_RECIBIR_ALARMAS_A_CLIENTE__SI = 1;
    static final short _PERMISO_RECIBIR_ALARMAS_ENVIADO_A_SERVIDOR__NO = -1;
    static final short _PERMISO_RECIBIR_ALARMAS_ENVIADO_A_SERVIDOR__SI = 1;
    /**
     * Negative registration values are failure outcomes, 0 means not yet registered and 1 means
     * registered.
     */
    static final short _REGISTRO_MOVIL__NUMERO_MOVIL_INCORRECTO = -2;
    static final short _REGISTRO_MOVIL__NUMERO_MOVIL_YA_REGISTRADO_Y_OPERATIVO = -1;
    static final short _REGISTRO_MOVIL__SIN_REGISTRAR = 0;
    static final short _REGISTRO_MOVIL__REGISTRADO = 1;
    // Mensajes sobre registro de móviles de cliente móvil a servidor de móviles
    static final short _MENSAJE_DE_CLIENTE_MOVIL_A_SERVIDOR_REGISTRO_MOVILES__CONFIRMAR_NUMEROS_CON_APP_INSTALADA = 4390;
    static final short _MENSAJE_DE_CLIENTE_MOVIL_A_SERVIDOR_REGISTRO_MOVILES__REGISTRO_DE_MOVIL = 4399;
    static final short _MENSAJE_DE_CLIENTE_MOVIL_A_SERVIDOR_REGISTRO_MOVILES__DESREGISTRO_DE_MOVIL = 4398;
    // Mensajes sobre registro de móviles de servidor de móviles a cliente móvil
    static final short _MENSAJE_DE_SERVIDOR_REGISTRO_MOVILES_A_CLIENTE_MOVIL__CONFIRMACION_DE_NUMEROS_CON_APP_INSTALADA = 3490;
    static final short _MENSAJE_DE_SERVIDOR_REGISTRO_MOVILES_A_CLIENTE_MOVIL__CONFIRMACION_DE_NUMEROS_CON_APP_INSTALADA_DATOS_ERRONEOS = 3491;
    static final short _MENSAJE_DE_SERVIDOR_REGISTRO_MOVILES_A_CLIENTE_MOVIL__MOVIL_REGISTRADO = 3499;
    static final short _MENSAJE_DE_SERVIDOR_REGISTRO_MOVILES_A_CLIENTE_MOVIL__MOVIL_DESREGISTRADO = 3498;
    static final short _MENSAJE_DE_SERVIDOR_REGISTRO_MOVILES_A_CLIENTE_MOVIL__MOVIL_NO_REGISTRADO = -3499;
    static final short _MENSAJE_DE_SERVIDOR_REGISTRO_MOVILES_A_CLIENTE_MOVIL__MOVIL_NO_DESREGISTRADO = -3498;
    // Mensajes de cliente Móvil a servidor de Móviles
    static final short _MENSAJE_DE_CLIENTE_MOVIL_A_SERVIDOR_CONEXIONES_CON_MOVILES__EXISTO = 4311;
    static final short _MENSAJE_DE_CLIENTE_MOVIL_A_SERVIDOR_CONEXIONES_CON_MOVILES__CONEXION = 4301;
    static final short _MENSAJE_DE_CLIENTE_MOVIL_A_SERVIDOR_CONEXIONES_CON_MOVILES__ALERTA_RECIBIDA = 4312;
static final short _MENSAJE_DE_CLIENTE_MOVIL_A_SERVIDOR_CONEXIONES_CON_MOVILES__CONFIRMA_RECEPCION_PERMISOS_ALERTA = 4313;
static final short _MENSAJE_DE_CLIENTE_MOVIL_A_SERVIDOR_CONEXIONES_CON_MOVILES__ALERTA_RECHAZADA = 4314;
static final short _MENSAJE_DE_CLIENTE_MOVIL_A_SERVIDOR_CONEXIONES_CON_MOVILES__ALERTA_RECHAZADA_POR_FUERA_DE_HORARIO = 4315;
    // Mensajes de servidor de Móviles a cliente móvil
    static final short _MENSAJE_DE_SERVIDOR_CONEXIONES_CON_MOVILES_A_CLIENTE_MOVIL__AUTORIZACION = 3401;
    /**
     * -32768 is Short.MIN_VALUE, the lowest value a short can hold, so it cannot collide with any
     * positive protocol code.
     */
    static final short _MENSAJE_DE_SERVIDOR_CONEXIONES_CON_MOVILES_A_CLIENTE_MOVIL__FIN_CONEXION = -32768;
    /**
     * The rejection is the negation of the 3401 authorization, following the same sign convention
     * as the registration replies.
     */
    static final short _MENSAJE_DE_SERVIDOR_CONEXIONES_CON_MOVILES_A_CLIENTE_MOVIL__RECHAZO = -3401;
    static final short _MENSAJE_DE_SERVIDOR_CONEXIONES_CON_MOVILES_A_CLIENTE_MOVIL__COMPROBAR_CONEXION = 3411;
    static final short _MENSAJE_DE_SERVIDOR_CONEXIONES_CON_MOVILES_A_CLIENTE_MOVIL__ALERTA = 3412;
    static final short _MENSAJE_DE_SERVIDOR_CONEXIONES_CON_MOVILES_A_CLIENTE_MOVIL__PERMISOS_ALERTA = 3413;
    // Mensajes de cliente que app a servidor actualizaciones
    static final short _MENSAJE_DE_CLIENTE_ALERTA_A_SERVIDOR_ACTUALIZACION_ALERTA__ACTUALIZACION = 2101;
    static final short _MENSAJE_DE_CLIENTE_ALERTA_PC_A_SERVIDOR_ACTUALIZACION_ALERTA__SOLICITUD_SECTORES = 2104;
    static final short _MENSAJE_DE_CLIENTE_ALERTA_PC_A_SERVIDOR_ACTUALIZACION_ALERTA__SOLICITUD_PAISES_Y_CIUDADES_CON_SERVICIO = 2105;
    static final short _MENSAJE_DE_CLIENTE_ALERTA_PC_A_SERVIDOR_ACTUALIZACION_ALERTA__NUEVOS_PAGOS_Y_SOLICITUD_DE_APLICACION_DE_PAGOS = 2106;
    static final short _MENSAJE_DE_CLIENTE_ALERTA_PC_A_SERVIDOR_ACTUALIZACION_ALERTA__SOLICITUD_FORMA_DE_PAGO_Y_TARIFAS = 2107;
    // Mensajes de servidor que recibe de la app
    static final short _MENSAJE_DE_CLIENTE_ALERTA_PC_A_SERVIDOR_ACTUALIZACION_ALERTA__ACTUALIZACION_RECIBIDA = 2111;
    static final short _MENSAJE_DE_CLIENTE_ALERTA_PC_A_SERVIDOR_ACTUALIZACION_ALERTA__ANUNCIO_RECIBIDO = 2112;
    // Mensajes de servidor de actualizaciones a cliente que recibe
    static final short _MENSAJE_DE_SERVIDOR_ACTUALIZACION_ALERTA_A_CLIENTE_ALERTA_PC__AUTORIZACION = 1201;
    static final short _MENSAJE_DE_SERVIDOR_ACTUALIZACION_ALERTA_A_CLIENTE_ALERTA_PC__RECHAZO = -1201;
    static final short _MENSAJE_DE_SERVIDOR_ACTUALIZACION_ALERTA_A_CLIENTE_ALERTA_PC__FIN_CONEXION = -32767;
    /**
     * The acceptance request 2302 and its answer 3202 follow the 23xx-out, 32xx-back pattern of
     * the alert server.
     */
    static final short _MENSAJE_DE_CLIENTE_ALERTA_PC_A_SERVIDOR_ALERTA__SOLICITUD_ACEPTACION_DE_ALERTA = 2302;
    static final short _MENSAJE_DE_SERVIDOR_ALERTA_A_CLIENTE_ALERTA_PC__RESPUESTA_ACEPTACION_ALERTA = 3202;

    // Actualizaciones
    static final short _MENSAJE_DE_SERVIDOR_ACTUALIZACION_ALERTA_A_CLIENTE_ALERTA_PC__ACTUALIZACION = 1211;
    static final short _MENSAJE_DE_SERVIDOR_ACTUALIZACION_ALERTA_A_CLIENTE_ALERTA_PC__ANUNCIO = 1212;
    static final short _MENSAJE_DE_SERVIDOR_ACTUALIZACION_ALERTA_A_CLIENTE_ALERTA_PC__SECTORES = 1215;
    static final short _MENSAJE_DE_SERVIDOR_ACTUALIZACION_ALERTA_A_CLIENTE_ALERTA_PC__PAISES_Y_CIUDADES_CON_SERVICIO = 1216;
    static final short _MENSAJE_DE_SERVIDOR_ACTUALIZACION_ALERTA_A_CLIENTE_ALERTA_PC__APLICACION_DE_PAGOS = 1217;
    static final short _MENSAJE_DE_SERVIDOR_ACTUALIZACION_ALERTA_A_CLIENTE_ALERTA_PC__FORMA_DE_PAGO_Y_TARIFAS = 1218;
    // Enviar Alertas
    static final short _MENSAJE_DE_CLIENTE_ALERTA_PC_A_SERVIDOR_ALERTA__ALERTA = 2301;
    static final short _MENSAJE_DE_SERVIDOR_ALERTA_A_CLIENTE_ALERTA_PC__ALERTA_RECIBIDA = 3201;
    static final short _MENSAJE_DE_SERVIDOR_ALERTA_A_CLIENTE_ALERTA_PC__ALERTAS_ATRASADAS_RECIBIDAS = 3203;
    static final short _MENSAJE_DE_SERVIDOR_ALERTA_A_CLIENTE_ALERTA_PC__ALERTA_RECIBIDA_Y_RECHAZADA_POR_FECHA_MAL = 3205;
    static final short _MENSAJE_DE_SERVIDOR_ALERTA_A_CLIENTE_ALERTA_PC__ALERTA_RECIBIDA_Y_NO_HA_PAGADO = 3206;
    static final short _MENSAJE_DE_CLIENTE_ALERTA_PC_A_SERVIDOR_ALERTA__ALERTAS_ANTIGUAS_NO_ENTREGADAS = 2303;
    static final short _MENSAJE_DE_CLIENTE_ALERTA_PC_A_SERVIDOR_ALERTA__SOLICITUD_ESTADO_ALERTA_ENTREGADA = 2304;
    static final short _MENSAJE_DE_SERVIDOR_ALERTA_A_CLIENTE_ALERTA_PC__CONFIRMACION_ENTREGAS_ALERTA_A_MOVIL = 3204;

    /**
     * Configuration keys mix readable phrases and short abbreviations. Only the exact string value
     * matters, and all of them are distinct, so no two concepts share a key.
     */
    static final String _CONCEPTO_CONFIGURACION__ID_CLIENTE = "ID";
    static final String _CONCEPTO_CONFIGURACION__NOMBRE = "NOMBRE CLIENTE";
    static final String _CONCEPTO_CONFIGURACION__DOCUMENTO_IDENTIFICACION = "DOCUMENTO FISCAL CLIENTE";
    static final String _CONCEPTO_CONFIGURACION__DEPARTAMENTO = "DEPARTAMENTO CLIENTE";
    static final String _CONCEPTO_CONFIGURACION__CIUDAD = "CIUDAD CLIENTE";
    static final String _CONCEPTO_CONFIGURACION__CIUDAD_CON_SERVICIO_PROFESIONAL = "CIUDAD CSP";
    static final String _CONCEPTO_CONFIGURACION__SECTOR = "SECTOR CLIENTE";
    static final String _CONCEPTO_CONFIGURACION__DIRECCION = "DIRECCION CLIENTE";
    static final String _CONCEPTO_CONFIGURACION__EMAIL = "EMAIL CLIENTE";
    static final String _CONCEPTO_CONFIGURACION__PAIS = "PAIS";
    static final String _CONCEPTO_CONFIGURACION__PAIS_CODIGO_INTERNACIONAL = "PCI";
    static final String _CONCEPTO_CONFIGURACION__PAIS_CIFRAS_DE_MOVILES = "PCM";
    static final String _CONCEPTO_CONFIGURACION__PAIS_INICIO1_MOVILES = "PI1M";
    static final String _CONCEPTO_CONFIGURACION__PAIS_INICIO2_MOVILES = "PI2M";
    static final String _CONCEPTO_CONFIGURACION__SI_ALERTA_SONIDO = "SASO";
    static final String _CONCEPTO_CONFIGURACION__SI_ALERTA_VIBRAR = "SAVI";
    static final String _CONCEPTO_CONFIGURACION__CONDICIONES_ACEPTADAS = "COND.A.";
    static final String _CONCEPTO_CONFIGURACION__NUMERO_DE_MOVIL_COMPLETO = "identificacion_movil_c";
    static final String _CONCEPTO_CONFIGURACION__NUMERO_DE_MOVIL_NACIONAL = "identificacion_movil_n";
    static final String _CONCEPTO_CONFIGURACION__TIPO_DE_ALERTA_A_ENVIAR = "TIPO_D_A_A_E";
    static final String _CONCEPTO_CONFIGURACION__NUMERO_DE_CONEXIONES = "numero_de_conexiones";
    static final String _CONCEPTO_CONFIGURACION__DESCRIPCION_PARA_ALERTA_VARIABLE = "DESCRIPCION AV";
    static final String _CONCEPTO_CONFIGURACION__FIN_SERVICIO_ALERTA = "FLA";
    static final String _CONCEPTO_CONFIGURACION__NUMERO_DE_PULSACIONES_BOTON_BLUETOOTH = "PULSACIONES";
    static final String _CONCEPTO_CONFIGURACION__BOTON_BLUETOOTH = "BOTON";
    static final String _CONCEPTO_CONFIGURACION__CONTROL = "CONTROL";
    static final String _CONCEPTO_CONFIGURACION__CONTROL2 = "CONTROL2";
    static final String _CONCEPTO_CONFIGURACION__GENERACION = "GENERACION";
    static final String _CONCEPTO_CONFIGURACION__GENERAR_ALERTA_CON_BOTON_EN_APP = "SOFT BOTON";
    /**
     * This key is separate from the configuration concepts and names the extra that carries a
     * schedule id.
     */
    static final String _MENSAJE_DE_NUEVO_HORARIO_A_CREAR_UN_HORARIO__ID_HORARIO = "com.evdenor.alertas.id";
    // Congiguracion de entrada de datos
    static final int _TIPO_DE_DATO_PARA_ENTRADA_DE_DATOS__PALABRAS_EN_MAYUSCULAS = 1;
    static final int _TIPO_DE_DATO_PARA_ENTRADA_DE_DATOS__FRASE_EN_MAYUSCULAS = 2;
    static final int _TIPO_DE_DATO_PARA_ENTRADA_DE_DATOS__MAYUSCULAS = 3;
    static final int _TIPO_DE_DATO_PARA_ENTRADA_DE_DATOS__EMAIL = 4;
    static final int _TIPO_DE_DATO_PARA_ENTRADA_DE_DATOS__NUMERO_DE_TELEFONO = 11;
    static final int _TIPO_DE_DATO_PARA_ENTRADA_DE_DATOS__LISTADO = 101;
    // Para manejar ubicaciones
    static final int _LOCALIZACION__OTRAS = 99999;
    // Tipos de alertas
    static final short _TIPO_DE_ALERTA__POSICION_FIJA_REAL = 1;
    static final short _TIPO_DE_ALERTA__POSICION_VARIABLE_REAL = 5;
    static final short _TIPO_DE_ALERTA__SEGUIMIENTO_REAL = 6;
    static final short _TIPO_DE_ALERTA__POSICION_FIJA_DE_PRUEBA = 61;
    static final short _TIPO_DE_ALERTA__POSICION_VARIABLE_DE_PRUEBA = 65;
    static final short _TIPO_DE_ALERTA__SEGUIMIENTO_DE_PRUEBA = 66;
    /**
     * Real and test alerts currently use the same 60-second spacing.
     */
    static final int _SEGUNDOS_ENTRE_ALERTAS_REALES = 60;
    static final int _SEGUNDOS_ENTRE_ALERTAS_DE_PRUEBA = 60;
    /**
     * A fixed-position alert has a duration of 0 in both real and test mode, while the variable
     * and tracking kinds have a positive duration.
     */
    static final int _SEGUNDOS_DURACION_ALERTA_POSICION_FIJA_REAL = 0;
    static final int _SEGUNDOS_DURACION_ALERTA_POSICION_VARIABLE_REAL = 43200;     // 12 horas
    static final int _SEGUNDOS_DURACION_ALERTA_SEGUIMIENTO_REAL = 43200;     // 12 horas
    static final int _SEGUNDOS_DURACION_ALERTA_POSICION_FIJA_DE_PRUEBA = 0;
    static final int _SEGUNDOS_DURACION_ALERTA_POSICION_VARIABLE_DE_PRUEBA = 30;    // 30 segundos
    static final int _SEGUNDOS_DURACION_ALERTA_SEGUIMIENTO_DE_PRUEBA = 30;    // 30 segundos
    /**
     * If applied to coordinates in degrees, a value of 180 scales to 1,800,000,000. That is still
     * below Integer.MAX_VALUE, 2,147,483,647, so it fits in an int. For example, 4.711 scales to
     * 47,110,000.
     */
    static final double _MULTIPLICADOR_LOCALIZACIONES = 10000000;
    /**
     * Real alerts keep trying to send for 60 seconds, and test alerts stop after 5.
     */
    static final int _SEGUNDOS_INTENTAR_ENVIAR_ALERTA_POSICION_FIJA_REAL = 60;
    static final int _SEGUNDOS_INTENTAR_ENVIAR_ALERTA_POSICION_VARIABLE_REAL = 60;
    static final int _SEGUNDOS_INTENTAR_ENVIAR_ALERTA_SEGUIMIENTO_REAL = 60;
    static final int _SEGUNDOS_INTENTAR_ENVIAR_ALERTA_POSICION_FIJA_DE_PRUEBA = 5;
    static final int _SEGUNDOS_INTENTAR_ENVIAR_ALERTA_POSICION_VARIABLE_DE_PRUEBA = 5;
    static final int _SEGUNDOS_INTENTAR_ENVIAR_ALERTA_SEGUIMIENTO_DE_PRUEBA = 5;
    /**
     * Stored as a short, with a limit of 10 mobiles per license.
     */
    static final short _NUMERO_MAXIMO_DE_MOVILES_A_LOS_QUE_AVISAR_POR_LICENCIA = 10;
    /**
     * -2, -1, 0 and 1 follow the same no/pending/yes convention as the permission states, with -2
     * for a missing client.
     */
    static final short _CLIENTE_MOVIL__NO_EXISTE = -2;
    static final short _CLIENTE_MOVIL__NO_ACEPTA_ALERTAS = -1;
    static final short _CLIENTE_MOVIL__PENDIENTE_DE_CONFIRMAR_SI_ACEPTA_ALERTAS = 0;
    static final short _CLIENTE_MOVIL__ACEPTA_ALERTAS = 1;
    /**
     * -11111 marks an empty slot and lies far from the -2 to 1 range of real states.
     */
    static final short _CLIENTE_MOVIL__VACIO = -11111;
    /**
     * The accepted mobile number length runs from 9 to 20 characters. Whether the ends are
     * inclusive depends on the caller.
     */
    static final short _LONGITUD_MAXIMA_DE_CELULAR = 20;
    static final short _LONGITUD_MINIMA_DE_CELULAR = 9;
    /**
     * Holds 33 entries. Like the host list, the array is mutable shared state, and any code that
     * stores a position in it depends on this order.
     */
    static final String[] _DEPARTAMENTOS_COLOMBIA = {
            "Amazonas",
            "Antioquía",
            "Arauca",
            "Atlántico",
            "Bogotá",
            "Bolivar",
            "Boyacá",
            "Caldas",
            "Caquetá",
            "Casanare",
            "Cauca",
            "Cesar",
            "Chocó",
            "Córdoba",
            "Cundinamarca",
            "Guainía",
            "Guaviare",
            "Huila",
            "La Guajira",
            "Magdalena",
            "Meta",
            "Nariño",
            "Norte de Santander",
            "Putumayo",
            "Quindio",
            "Risaralda",
            "San Andrés y Providencia",
            "Santander",
            "Sucre",
            "Tolima",
            "Valle del Cauca",
            "Vaupés",
            "Vichada"
    };
    /**
     * The request kinds use 11 and 13 to 16.
     */
    static final short _TIPO_DE_SOLICITUD__ACTUALIZACION_DATOS_Y_RECIBIR_ANUNCIOS = 11;
    static final short _TIPO_DE_SOLICITUD__PAISES = 13;
    static final short _TIPO_DE_SOLICITUD__SECTORES = 14;
    static final short _TIPO_DE_SOLICITUD__ENVIAR_Y_ACTUALIZAR_PAGOS = 15;
    static final short _TIPO_DE_SOLICITUD__FORMA_DE_PAGO_Y_TARIFAS = 16;
    /**
     * The three notice kinds, 0 to 2, match the count of 3 declared at the end of the state codes.
     */
    static final short _TIPO_ANUNCIO__ANUNCIO = 0;
    static final short _TIPO_ANUNCIO__RENOVACION = 1;
    static final short _TIPO_ANUNCIO__PENDIENTE_DE_HACER = 2;
    /**
     * Negative payment states mean the payment has not yet reached the server or must be sent
     * again. 1 means sent and 2 means applied.
     */
    static final int _ESTADO_PAGO__ENVIANDO = -1;
    static final int _ESTADO_PAGO__PENDIENTE_DE_ENVIAR = -2;
    static final int _ESTADO_PAGO__ENVIADO = 1;
    static final int _ESTADO_PAGO__APLICADO = 2;
    static final int _ESTADO_PAGO__REENVIAR_FOTOGRAFIA = -3;
    /**
     * The registration kinds are 1, 10 and 99, which are not consecutive.
     */
    static final short _TIPO_REGISTRO__PRIMER_REGISTRO = 1;
    static final short _TIPO_REGISTRO__REREGISTRO_CON_CAMBIO_DE_MOVIL = 99;
    static final short _TIPO_REGISTRO__REREGISTRO_SIN_CAMBIO_DE_MOVIL = 10;
    /**
     * Negative alert states are delivery failures, with -100 set apart from -1 and -2. 1 means the
     * alert was handed to the alert server.
     */
    static final short _ESTADO_ALERTA__NO_HA_PAGADO = -100;
    static final short _ESTADO_ALERTA__NO_ENTREGADA_A_SERVIDOR_ALERTA = -1;
    static final short _ESTADO_ALERTA__NO_ENTREGADA_POR_FALTA_DE_INFORMACION = -2;
    static final short _ESTADO_ALERTA__ENTREGADA_A_SERVIDOR_ALERTA = 1;
    /**
     * The per-recipient states span negatives for pending, 1 and 2 for in progress, 50 to 55 for
     * outcomes, 90 for server timeout, and 99 and 199 for notified.
     */
    static final short _ESTADO_LDALERTA__AVISADO = 99;
    static final short _ESTADO_LDALERTA__AVISADO_TARDE = 199;
    static final short _ESTADO_LDALERTA__PENDIENTE_AVISO = -1;
    static final short _ESTADO_LDALERTA__PENDIENTE_AVISO_Y_PASO_MUCHO_TIEMPO = -100;
    static final short _ESTADO_LDALERTA__AVISANDO = 1;
    static final short _ESTADO_LDALERTA__INTENTANDO_AVISAR = 2;
    static final short _ESTADO_LDALERTA__MOVIL_NO_REGISTRADO = 50;
    static final short _ESTADO_LDALARTA__MOVIL_NO_HA_DADO_PERMISO = 51;
    static final short _ESTADO_LDALERTA__ALERTA_RECHAZADA_POR_DESTINO = 52;
    static final short _ESTADO_LDALERTA__ACEPTO_Y_DEJO_DE_AYUDAR = 53;
    static final short _ESTADO_LDALERTA__RECHAZADA_POR_TIMEOUT = 54;
    static final short _ESTADO_LDALERTA__ALERTA_FINALIZADA_EN_ORIGEN = 55;
    static final short _ESTADO_LDALERTA__FIN_TIEMPO_ALERTA_EN_SERVIDOR = 90;
    /**
     * -1 means not rejected, and 1 to 3 are the rejection reasons.
     */
    static final int _MOTIVO_RECHAZO_ALERTA__NO_RECHAZADA = -1;
    static final int _MOTIVO_RECHAZO_ALERTA__RECHAZADA = 1;
    static final int _MOTIVO_RECHAZO_ALERTA__DEJAR_DE_AYUDAR = 2;
    static final int _MOTIVO_RECHAZO_ALERTA__TIMEOUT = 3;
    /**
     * Must equal the number of notice kinds declared above. With values 0, 1 and 2, that is 3.
     */
    static final short _NUMERO_DE_TIPOS_DE_ANUNCIO = 3;
    // Notificaciones
    static final int _ID_NOTIFICACION_DE_SERVICIO_ALERTAS = 1875695420;

    /**
     * The private constructor blocks instances from outside the class, so members can only be
     * reached through the class name.
     */
    private Constantes(){}


}
