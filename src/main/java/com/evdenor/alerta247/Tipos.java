/*
 * Plain data holders for the app's records: configuration entries, phone numbers, schedules,
 * numbers to call, sent and received alerts with their positions, payments, permissions, and the
 * bundles that server-connection threads read and fill. Most classes set default values in a
 * no-argument constructor, often -1 for an id. Most also have a copy constructor that copies each
 * field. Several classes have a CRC method that joins their fields and the shared suffix
 * VG.vg_añadido_a_cadena_para_hash into one string and returns its String.hashCode(). The two
 * position classes save themselves to SQLite through Consultas_BD, opening and closing a writable
 * database on each call.
 */
package com.evdenor.alerta247;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

class Tipos {
    //clase_configuracion
    static class clase_configuracion {
        /**
         * concepto and valor are the only inputs to getCRC; the crc field is stored apart and is
         * not part of the hash, so a stored crc can be compared with a freshly computed one.
         */
        String concepto, valor;
        int crc;

        /**
         * Joins concepto, valor and the shared suffix with no separator and hashes the resulting
         * string, so changing either field or the suffix changes the value.
         */
        int getCRC() { return (concepto + valor + VG.vg_añadido_a_cadena_para_hash).hashCode(); }

        /**
         * Both strings start empty rather than null, so getCRC can concatenate them without a null
         * check.
         */
        clase_configuracion() {
            concepto = "";
            valor = "";
            crc = 0;
        }
    }


    //clase_numero_de_movil
    static class clase_numero_de_movil {
        String numero_completo, numero_nacional;

        clase_numero_de_movil() {
            numero_completo = "";
            numero_nacional = "";
        }

        //Copia de seguridad
        clase_numero_de_movil(clase_numero_de_movil numero_de_movil_parametro) {
            numero_completo = numero_de_movil_parametro.numero_completo;
            numero_nacional = numero_de_movil_parametro.numero_nacional;
        }
    }

    //tipo_clientes_permitidos
    static class tipo_clientes_permitidos {
        /**
         * Both values are stored as the given shorts; nothing in this class reads or changes them
         * after construction.
         */
        short estado, enviado_a_servidor;

        tipo_clientes_permitidos(short estado_param, short enviado_a_servidor_param) {
            estado = estado_param;
            enviado_a_servidor = enviado_a_servidor_param;
        }
    }

    //tipo_horarios_permitidos
    static class tipo_horarios_permitidos {
        private boolean activo;
        private long hora_desde, hora_hasta;
        /**
         * Eight slots so that day numbers 1..7 index the array directly; slot 0 is never written
         * and stays false.
         */
        private final boolean[] dia_activo = new boolean[8];
        clase_horarios horario_origen;

        /**
         * Keeps its own copy of the source schedule in horario_origen, so later edits to
         * horario_param do not reach it. Any nonzero activo becomes true. Example: dias_semana = 5
         * (binary 101) sets days 1 and 3 active and days 2 and 4..7 inactive.
         */
        tipo_horarios_permitidos(clase_horarios horario_param) {
            horario_origen = new clase_horarios(horario_param);
            setActivo(horario_param.activo != 0);
            // El bit (n - 1) de dias_semana indica si el dia n (1..7) esta activo
            for (byte indice = 1; indice <= 7; indice++) { dia_activo[indice] = (horario_param.dias_semana & (1 << (indice - 1))) != 0; }
            setHora_desde(horario_param.hora_desde);
            setHora_hasta(horario_param.hora_hasta);
        }

        // Fuera del rango 1..7 se considera activo
        boolean getDiaActivo(int numero_dia) {
            // With dias_semana = 5, day 3 returns true and day 2 returns false; 0, 8 or a negative
            // day return true whatever the mask says.
            if (numero_dia >= 1 && numero_dia <= 7) { return dia_activo[numero_dia]; }
            return true;
        }

        boolean isActivo() { return activo; }

        long getHora_desde() { return hora_desde; }

        long getHora_hasta() { return hora_hasta; }

        void setActivo(boolean activo_param) { activo = activo_param; }

        /**
         * The hours are stored as given; no ordering between hora_desde and hora_hasta is enforced
         * here.
         */
        void setHora_desde(long hora_desde_param) { hora_desde = hora_desde_param; }

        void setHora_hasta(long hora_hasta_param) { hora_hasta = hora_hasta_param; }
    }

    //clase_horarios
    static class clase_horarios {
        /**
         * dias_semana is the bit mask that tipo_horarios_permitidos unpacks into days 1..7, and
         * activo is an int where any nonzero value counts as active there.
         */
        int id_horario, dias_semana, activo;
        long hora_desde, hora_hasta;

        clase_horarios() {
            // Default schedule: id -1, no days set, both hours 0, and inactive.
            this(-1, 0, 0, 0, 0);
        }

        clase_horarios(int id_horario_param, int dias_semana_param, long hora_desde_param, long hora_hasta_param, int activo_param) {
            id_horario = id_horario_param;
            dias_semana = dias_semana_param;
            hora_desde = hora_desde_param;
            hora_hasta = hora_hasta_param;
            activo = activo_param;
        }

        //Copia de seguridad
        clase_horarios(clase_horarios horario) {
            // Delegates to the full constructor, so all five fields are copied in one place.
            this(horario.id_horario, horario.dias_semana, horario.hora_desde, horario.hora_hasta, horario.activo);
        }
    }

    //clase_moviles_policia
    static class clase_moviles_policia {
        int id_celular;
        String localidad, texto, numero;

        /**
         * id_celular -1 is the default id; the three strings start empty rather than null.
         */
        clase_moviles_policia() {
            id_celular = -1;
            localidad = "";
            texto = "";
            numero = "";
        }

        //Copia de seguridad
        clase_moviles_policia(clase_moviles_policia moviles_policia) {
            id_celular = moviles_policia.id_celular;
            localidad = moviles_policia.localidad;
            texto = moviles_policia.texto;
            numero = moviles_policia.numero;
        }
    }

    //clase_moviles_a_llamar
    static class clase_moviles_a_llamar {
        /**
         * crc holds a stored checksum; getCRC computes a new one and does not include crc itself.
         */
        int id_movil_a_llamar, crc;
        String propietario, numero_movil;
        short acepta_alertas;
        boolean activado;

        clase_moviles_a_llamar() {
            // Unlike most defaults in this file, activado starts as true; the id is -1 and
            // acepta_alertas is 0.
            this(-1, "", "", (short) 0, true, 0);
        }

        clase_moviles_a_llamar(int id_movil_a_llamar_parametro, String propietario_parametro, String numero_movil_parametro, short acepta_alertas_parametro, boolean activado_parametro, int crc_parametro) {
            id_movil_a_llamar = id_movil_a_llamar_parametro;
            propietario = propietario_parametro;
            numero_movil = numero_movil_parametro;
            acepta_alertas = acepta_alertas_parametro;
            activado = activado_parametro;
            crc = crc_parametro;
        }

        //Copia de seguridad
        clase_moviles_a_llamar(clase_moviles_a_llamar movil_a_llamar) {
            this(movil_a_llamar.id_movil_a_llamar, movil_a_llamar.propietario, movil_a_llamar.numero_movil, movil_a_llamar.acepta_alertas, movil_a_llamar.activado, movil_a_llamar.crc);
        }

        /**
         * Because the leftmost operand is an int followed by a String, every + is a string
         * concatenation and activado is written as 1 or 0. Example: id 7, propietario "P", numero
         * "600", acepta_alertas 1, activado true give "7P60011" followed by the suffix.
         */
        int getCRC() {return (id_movil_a_llamar + propietario + numero_movil + acepta_alertas + (activado ? 1 : 0) + VG.vg_añadido_a_cadena_para_hash).hashCode();}
    }

    //clase_alertas_enviadas
    static class clase_alertas_enviadas {
        int id_alerta, resultado_alerta, id_posicion, crc;
        String nombre, direccion;
        long fecha_hora_cliente_alerta_UTC, fecha_hora_cliente_alerta_LOCAL, fecha_hora_cliente_alerta_entregada_a_servidor_UTC, fecha_hora_servidor_alerta_UTC, fecha_hora_c_posicion_U;
        short estado_alerta, tipo_de_alerta;
        double longitud, latitud;

        clase_alertas_enviadas() {
            // Default alert: all ids, timestamps, states and coordinates are 0, and the strings
            // are empty.
            this(0, "", "", 0, 0, 0, 0, (short) 0, 0, (short) 0, 0, 0, 0., 0., 0);
        }

        /**
         * longitud comes before latitud in the argument list, the reverse of the LatLng (latitude,
         * longitude) order, so callers must keep the two apart.
         */
        clase_alertas_enviadas (int id_alerta_p, String nombre_p, String direccion_p, long fecha_hora_cliente_alerta_UTC_p, long fecha_hora_cliente_alerta_LOCAL_p, long fecha_hora_cliente_alerta_entregada_a_servidor_UTC_p, long fecha_hora_servidor_alerta_UTC_p, short estado_alerta_p, int resultado_alerta_p, short tipo_de_alerta_p, int id_posicion_p, long fecha_hora_c_posicion_U_p, double longitud_p, double latitud_p, int crc_p) {
            id_alerta = id_alerta_p;
            nombre = nombre_p;
            direccion = direccion_p;
            fecha_hora_cliente_alerta_UTC = fecha_hora_cliente_alerta_UTC_p;
            fecha_hora_cliente_alerta_LOCAL = fecha_hora_cliente_alerta_LOCAL_p;
            fecha_hora_cliente_alerta_entregada_a_servidor_UTC = fecha_hora_cliente_alerta_entregada_a_servidor_UTC_p;
            fecha_hora_servidor_alerta_UTC = fecha_hora_servidor_alerta_UTC_p;
            estado_alerta = estado_alerta_p;
            resultado_alerta = resultado_alerta_p;
            tipo_de_alerta = tipo_de_alerta_p;
            id_posicion = id_posicion_p;
            fecha_hora_c_posicion_U  = fecha_hora_c_posicion_U_p;
            longitud = longitud_p;
            latitud = latitud_p;
            crc = crc_p;
        }

        //Copia de seguridad
        clase_alertas_enviadas(clase_alertas_enviadas alerta_enviada) { this(alerta_enviada.id_alerta, alerta_enviada.nombre, alerta_enviada.direccion, alerta_enviada.fecha_hora_cliente_alerta_UTC, alerta_enviada.fecha_hora_cliente_alerta_LOCAL, alerta_enviada.fecha_hora_cliente_alerta_entregada_a_servidor_UTC, alerta_enviada.fecha_hora_servidor_alerta_UTC, alerta_enviada.estado_alerta, alerta_enviada.resultado_alerta, alerta_enviada.tipo_de_alerta, alerta_enviada.id_posicion, alerta_enviada.fecha_hora_c_posicion_U, alerta_enviada.longitud, alerta_enviada.latitud, alerta_enviada.crc); }

        int getCrc() {
            // The int id_alerta is followed by the String nombre, so every later field is appended
            // as text, with the doubles in Double.toString form (for example 0.0). crc is left
            // out.
            return (id_alerta + nombre + direccion + fecha_hora_cliente_alerta_UTC + fecha_hora_cliente_alerta_LOCAL + fecha_hora_cliente_alerta_entregada_a_servidor_UTC + fecha_hora_servidor_alerta_UTC + estado_alerta + resultado_alerta + tipo_de_alerta + id_posicion + fecha_hora_c_posicion_U + longitud + latitud + VG.vg_añadido_a_cadena_para_hash).hashCode();
        }
    }


    //clase_ldalertas_enviadas
    static class clase_ldalertas_enviadas {
        /**
         * crc is stored alongside the record and is not an input to getCrc.
         */
        int id_ldalerta, id_alerta, crc;
        String propietario, movil;
        long fecha_hora_servidor_entrega_UTC;
        short estado_ldalerta;

        int getCrc() {
            // Java adds id_ldalerta and id_alerta as numbers before the first String joins the
            // expression. Example: ids 3 and 4 contribute "7", and after that propietario, movil,
            // the time, the state and the suffix are appended as text.
            return (id_ldalerta + id_alerta + propietario + movil + fecha_hora_servidor_entrega_UTC + (int) estado_ldalerta + VG.vg_añadido_a_cadena_para_hash).hashCode();
        }

        /**
         * Default record: ids, time, state and crc are 0, and the strings are empty.
         */
        clase_ldalertas_enviadas() {
            id_ldalerta = 0;
            id_alerta = 0;
            propietario = "";
            movil = "";
            fecha_hora_servidor_entrega_UTC = 0;
            estado_ldalerta = 0;
            crc = 0;
        }

        clase_ldalertas_enviadas(int id_ldalerta_p, int id_alerta_p, String propietario_p, String movil_p, long fecha_hora_entrega_U_p, short estado_ldalerta_p, int crc_p) {
            id_ldalerta = id_ldalerta_p;
            id_alerta = id_alerta_p;
            propietario = propietario_p;
            movil = movil_p;
            fecha_hora_servidor_entrega_UTC = fecha_hora_entrega_U_p;
            estado_ldalerta = estado_ldalerta_p;
            crc = crc_p;
        }

        //Copia de seguridad
        clase_ldalertas_enviadas(clase_ldalertas_enviadas ldalerta_enviada_p) {
            id_ldalerta = ldalerta_enviada_p.id_ldalerta;
            id_alerta = ldalerta_enviada_p.id_alerta;
            propietario = ldalerta_enviada_p.propietario;
            movil = ldalerta_enviada_p.movil;
            fecha_hora_servidor_entrega_UTC = ldalerta_enviada_p.fecha_hora_servidor_entrega_UTC;
            estado_ldalerta = ldalerta_enviada_p.estado_ldalerta;
            crc = ldalerta_enviada_p.crc;
        }
    }

    //clase_pagos
    static class clase_pagos {
        int id_pago, estado, crc;
        long fecha_hora_pago_cliente_UTC, fecha_hora_pago_cliente_LOCAL, importe, segundos_ampliados;
        String foto;

        /**
         * Default payment: id -1, empty foto, and all amounts, times, state and crc set to 0.
         */
        clase_pagos() { this(-1, 0, 0, "", 0, 0, 0, 0); }

        clase_pagos(int id_pago_param, long fecha_hora_pago_cliente_UTC_param, long fecha_hora_pago_cliente_LOCAL_param, String foto_param, long importe_param, long segundos_ampliados_param, int estado_param, int crc_param) {
            id_pago = id_pago_param;
            fecha_hora_pago_cliente_UTC = fecha_hora_pago_cliente_UTC_param;
            fecha_hora_pago_cliente_LOCAL = fecha_hora_pago_cliente_LOCAL_param;
            foto = foto_param;
            importe = importe_param;
            segundos_ampliados = segundos_ampliados_param;
            estado = estado_param;
            crc = crc_param;
        }

        //Copia de seguridad
        clase_pagos(clase_pagos pago_parametro) { this(pago_parametro.id_pago, pago_parametro.fecha_hora_pago_cliente_UTC, pago_parametro.fecha_hora_pago_cliente_LOCAL, pago_parametro.foto, pago_parametro.importe, pago_parametro.segundos_ampliados, pago_parametro.estado, pago_parametro.crc); }

        /**
         * id_pago and the two long timestamps are summed arithmetically before foto turns the rest
         * into text. Example: id 1, UTC 100 and LOCAL 200 give the prefix "301", then foto,
         * importe, segundos_ampliados, estado and the suffix are appended. crc is not included.
         */
        int getCRC() { return  (id_pago + fecha_hora_pago_cliente_UTC + fecha_hora_pago_cliente_LOCAL + foto + importe + segundos_ampliados + estado + VG.vg_añadido_a_cadena_para_hash).hashCode(); }
    }

    //clase_posiciones_alertas_recibidas
    static class clase_posiciones_alertas_recibidas {
        /**
         * id_cliente ties the position to the sender, and id_alerta ties it to the received alert.
         */
        int id_cliente, id_posicion, id_alerta;
        long fecha_hora_posicion_UTC;
        LatLng posicion;

        /**
         * Default: id_cliente and id_posicion -1, id_alerta 0, time 0, position (0,0).
         */
        clase_posiciones_alertas_recibidas() { this(-1,-1, 0, 0, new LatLng(0.0, 0.0)); }
        clase_posiciones_alertas_recibidas(int id_cliente_param, int id_posicion_param, int id_alerta_param, long fecha_hora_posicion_UTC_param, LatLng posicion_param) {
            id_cliente = id_cliente_param;
            id_posicion = id_posicion_param;
            id_alerta = id_alerta_param;
            fecha_hora_posicion_UTC = fecha_hora_posicion_UTC_param;
            // Builds a new LatLng from the argument's coordinates, so a null posicion_param throws
            // NullPointerException here.
            posicion = new LatLng(posicion_param.latitude, posicion_param.longitude);
        }

        /**
         * Opens a helper and a writable database, inserts this record, and closes the database and
         * then the helper on every call. If no database is returned, the insert is skipped but the
         * helper is still closed.
         */
        void GrabarEnBBDD(Context contexto_p) {
            Consultas_BD helper_consultas_BD = new  Consultas_BD(contexto_p, null);
            SQLiteDatabase bbdd;
            bbdd = helper_consultas_BD.getWritableDatabase();

            if (bbdd != null) {
                Consultas_BD.Insertar_T_Posiciones_Alertas_Recibidas(bbdd, this);
                bbdd.close();
            }
            helper_consultas_BD.close();
        }
    }

    //clase_posiciones_alertas_enviadas
    static class clase_posiciones_alertas_enviadas {
        int id_posicion, id_alerta;
        long fecha_hora_posicion_UTC;
        LatLng posicion;

        /**
         * Default: id_posicion -1, id_alerta 0, time 0, position (0,0).
         */
        clase_posiciones_alertas_enviadas() { this(-1,0, 0, new LatLng(0.0, 0.0)); }
        clase_posiciones_alertas_enviadas(int id_posicion_param, int id_alerta_param, long fecha_hora_posicion_UTC_param, LatLng posicion_param) {
            id_posicion = id_posicion_param;
            id_alerta = id_alerta_param;
            fecha_hora_posicion_UTC = fecha_hora_posicion_UTC_param;
            posicion = new LatLng(posicion_param.latitude, posicion_param.longitude);
        }

        /**
         * Same open, insert, close sequence as the received-position class, but it writes through
         * Insertar_T_Posiciones_Alertas_Enviadas.
         */
        void GrabarEnBBDD(Context contexto_p) {
            Consultas_BD helper_consultas_BD = new  Consultas_BD(contexto_p, null);
            SQLiteDatabase bbdd;
            bbdd = helper_consultas_BD.getWritableDatabase();

            if (bbdd != null) {
                Consultas_BD.Insertar_T_Posiciones_Alertas_Enviadas(bbdd, this);
                bbdd.close();
            }
            helper_consultas_BD.close();
        }
    }

    //clase_alertas_recibidas
    static class clase_alertas_recibidas {
        /**
         * estado is an int here, while tipo_de_alerta is a short, and the copy constructor carries
         * both unchanged.
         */
        int id_alerta_recibida, id_cliente, estado;
        short tipo_de_alerta;
        String nombre, direccion;
        long fecha_hora_alerta_emisor_UTC, fecha_hora_alerta_emisor_LOCAL;

        /**
         * Default: id_alerta_recibida -1, all other numbers 0, and the strings empty.
         */
        clase_alertas_recibidas() { this(-1, 0, (short) 0 , "", "", 0, 0, 0); }

        clase_alertas_recibidas(int id_alerta_recibida_param, int id_cliente_param, short tipo_alerta_param, String nombre_param, String direccion_param, long fecha_hora_alerta_emisor_UTC_param, long fecha_hora_alerta_emisor_LOCAL_param, int estado_param) {
            id_alerta_recibida = id_alerta_recibida_param;
            id_cliente = id_cliente_param;
            tipo_de_alerta = tipo_alerta_param;
            nombre = nombre_param;
            direccion = direccion_param;
            fecha_hora_alerta_emisor_UTC = fecha_hora_alerta_emisor_UTC_param;
            fecha_hora_alerta_emisor_LOCAL = fecha_hora_alerta_emisor_LOCAL_param;
            estado = estado_param;
        }

        //Copia de seguridad
        clase_alertas_recibidas(clase_alertas_recibidas alerta_recibida) { this(alerta_recibida.id_alerta_recibida,  alerta_recibida.id_cliente, alerta_recibida.tipo_de_alerta, alerta_recibida.nombre, alerta_recibida.direccion, alerta_recibida.fecha_hora_alerta_emisor_UTC, alerta_recibida.fecha_hora_alerta_emisor_LOCAL, alerta_recibida.estado); }
    }

    //clase_permisos
    static class clase_permisos {
        int id_cliente;
        short estado;
        String nombre, direccion, numero_nacional;

        /**
         * Default: id_cliente -1, estado 0, and the three strings empty rather than null.
         */
        clase_permisos() {
            id_cliente = -1;
            numero_nacional = "";
            estado = 0;
            nombre = "";
            direccion = "";
        }
    }

    //clase_permisos_de_la_app
    static class clase_permisos_de_la_app{
        /**
         * There is no no-argument constructor, so every instance must be given all four values,
         * and nothing here checks them.
         */
        String permiso;
        int codigo_permiso;
        int requiere_version_SDK;
        int id_texto;

        clase_permisos_de_la_app(String permiso, int codigo_permiso, int requiere_version_SDK, int id_texto) {
            this.permiso = permiso;
            this.codigo_permiso = codigo_permiso;
            this.requiere_version_SDK = requiere_version_SDK;
            this.id_texto = id_texto;
        }
    }

    //clase_datos_de_entrada_registro_movil
    static class clase_datos_de_entrada_registro_movil {
        short tipo_de_solicitud;
        String pais, ciudad;
        clase_numero_de_movil numero_movil_a_registrar;

        /**
         * A fresh clase_numero_de_movil is created, so numero_movil_a_registrar is never null on a
         * new instance.
         */
        clase_datos_de_entrada_registro_movil() {
            tipo_de_solicitud = 0;
            pais = "";
            ciudad = "";
            numero_movil_a_registrar = new clase_numero_de_movil();
        }
    }

    //clase_datos_de_salida_registro_movil
    static class clase_datos_de_salida_registro_movil {
        /**
         * The counters and ids all start at 0 in the constructor.
         */
        int id_cliente_alerta, registrado, id_alerta_maximo_enviado, id_pago_maximo_enviado;
        clase_numero_de_movil numero_movil;
        List<clase_permisos> permiso_a_cliente;
        long fecha_fin_servicio_moviles;
        VG.clase_vg_datos_cliente datos_cliente;
        boolean ha_conectado, entregada_a_servidor;

        /**
         * The list and the nested objects are created up front, so callers can fill them without
         * null checks.
         */
        clase_datos_de_salida_registro_movil() {
            numero_movil = new clase_numero_de_movil();
            id_cliente_alerta = 0;
            registrado = 0;
            permiso_a_cliente = new ArrayList<>();
            datos_cliente = new VG.clase_vg_datos_cliente();
            fecha_fin_servicio_moviles = 0;
            id_alerta_maximo_enviado = 0;
            id_pago_maximo_enviado = 0;
            ha_conectado = false;
            entregada_a_servidor = false;
        }
    }

    //clase_datos_de_moviles
    static class clase_datos_de_moviles {
        String numero, texto;
        short permiso_recibir_alertas;

        /**
         * Default: empty strings and permiso_recibir_alertas 0.
         */
        clase_datos_de_moviles() {
            numero = "";
            texto = "";
            permiso_recibir_alertas = 0;
        }

        //Copia de seguridad
        clase_datos_de_moviles(clase_datos_de_moviles datos_de_moviles) {
            numero = datos_de_moviles.numero;
            texto = datos_de_moviles.texto;
            permiso_recibir_alertas = datos_de_moviles.permiso_recibir_alertas;
        }
    }

    //ClaseAlertasPendientesdeConfirmarEntrega
    static class ClaseAlertasPendientesdeConfirmarEntrega {
        /**
         * numeros has a fixed capacity of 10 entries; numero_de_numeros is a separate count and is
         * not tied to the array length in this class.
         */
        String[] numeros;

        clase_alertas_enviadas alerta;
        short numero_de_numeros;
        short veces_pedida_confirmacion;

        /**
         * Each of the 10 numeros slots is set to an empty string, and alerta starts as a default
         * clase_alertas_enviadas with its id set to 0.
         */
        ClaseAlertasPendientesdeConfirmarEntrega() {
            numeros = new String[10];
            alerta = new clase_alertas_enviadas();
            numero_de_numeros = 0;
            for (short i = 0; i < 10; i++) { numeros[i] = "";}

            // The confirmation-request counter starts at 0 for each new pending entry.
            veces_pedida_confirmacion = 0;
        }
    }

    //clase_datos_hilos_conexion_servidor_actualizaciones
    static class clase_datos_hilos_conexion_servidor_actualizaciones {
        boolean rechazado, entregada_a_servidor;
        short tipo_de_solicitud, numero_de_moviles;
        /**
         * Both payment lists start empty; rechazado and entregada_a_servidor start false.
         */
        ArrayList<clase_pagos> vector_pagos_pendientes_confirmacion, vector_nuevos_pagos;
        int nuevo_id_alerta_PC_maximo;
        clase_datos_de_moviles[] datos_de_moviles;
        String pais;
        long fecha_fin_servicio_moviles;

        clase_datos_hilos_conexion_servidor_actualizaciones() {
            tipo_de_solicitud = 0;
            // datos_de_moviles has 10 slots, each filled with a default object, so indexing 0..9
            // never yields null; numero_de_moviles starts at 0 and is kept apart from the array.
            datos_de_moviles = new clase_datos_de_moviles[10];
            for (short indice = 0; indice < 10;indice++) { datos_de_moviles[indice] = new clase_datos_de_moviles(); }
            rechazado = false;
            numero_de_moviles = 0;
            nuevo_id_alerta_PC_maximo = 0;
            pais = "";
            fecha_fin_servicio_moviles = 0;
            vector_pagos_pendientes_confirmacion = new ArrayList<>();
            vector_nuevos_pagos = new ArrayList<>();
            entregada_a_servidor = false;
        }

    }

    //clase_datos_hilos_conexion_servidor_alertas
    static class clase_datos_hilos_conexion_servidor_alertas {
        boolean ha_conectado, hemos_pagado;
        /**
         * numeros has 10 slots, each filled in the constructor with a clase_numeros whose fields
         * hold Java defaults.
         */
        clase_numeros[] numeros;
        short tipo_de_solicitud, tipo_de_alerta, numero_de_numeros;
        int id_alerta_en_PC, id_posicion_a_enviar;
        String comercio, direccion;
        long fecha_hora_cliente_UTC, fecha_hora_servidor_UTC, fecha_posicion_UTC, fecha_hora_cliente_LOCAL, fecha_hora_cliente_de_entrega_a_servidor_UTC;
        boolean entregada_a_servidor;
        LatLng posicion_a_enviar;
        ArrayList<ClaseAlertasPendientesdeConfirmarEntrega> alertas_pendientes;

        clase_datos_hilos_conexion_servidor_alertas() {
            numeros = new clase_numeros[10];
            // tipo_de_solicitud and id_alerta_en_PC start at -1, while the other counters and
            // timestamps start at 0.
            tipo_de_solicitud = -1;
            id_alerta_en_PC = -1;
            comercio = "";
            direccion = "";
            fecha_hora_cliente_UTC = 0;
            fecha_hora_cliente_LOCAL = 0;
            fecha_hora_cliente_de_entrega_a_servidor_UTC = 0;
            entregada_a_servidor = false;
            fecha_hora_servidor_UTC = 0;
            hemos_pagado = false;
            tipo_de_alerta = 0;
            id_posicion_a_enviar = 0;
            fecha_posicion_UTC = 0;
            // posicion_a_enviar starts at (0,0) rather than null, so its latitude and longitude
            // can be read before any real position is set.
            posicion_a_enviar = new LatLng(0., 0.);
            numero_de_numeros = 0;
            for (short indice = 0; indice < 10; indice++) { numeros[indice] = new clase_numeros(); }

            alertas_pendientes = new ArrayList<>();
        }
    }

    //clase_numeros
    static class clase_numeros {
        /**
         * With no constructor, the numbers take 0 and both Strings are null, unlike the other
         * classes here, which start their strings as "".
         */
        short estado;
        int id_movil;
        long fecha_entrega;
        String numero, propietario;
    }
}
