/*
 * Stores the app's data in one local SQLite file and wraps every table access in static methods.
 * Abrir_Base_de_Datos must run first: it builds the helper and opens the shared writable database,
 * which creates the schema through onCreate or brings an older file up to date through onUpgrade.
 * Every query method takes an optional SQLiteDatabase and uses the shared one when it gets null,
 * so the same code serves the create and upgrade callbacks and normal use. SQL is built by string
 * concatenation, with single quotes doubled in text values. Several tables keep a crc column: the
 * value is recomputed on every write and checked on every read, and a row that fails the check
 * comes back as a blank object.
 */
package com.evdenor.alerta247;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper subclass whose instance methods only build and migrate the schema; all data
 * access goes through static methods sharing the fields below.
 */
class Consultas_BD extends SQLiteOpenHelper {
    static final String _NOMBRE_DE_LA_BBDD = "BD_Alerta_Movil.s3db";
    /**
     * Raising this number makes the helper call onUpgrade with the file's old version, so each
     * raise needs a matching new case at the end of the switch in onUpgrade.
     */
    private static final int _VERSION_DE_LA_BBDD = 3;
    /**
     * Kept so Cerrar_Base_de_Datos can close the same helper that opened the database.
     */
    private static Consultas_BD helper_base_de_datos = null;
    /**
     * Fallback handle used by every static method when its entorno argument is null; it is set
     * only by Abrir_Base_de_Datos.
     */
    static SQLiteDatabase base_de_datos = null;

    /**
     * Name and version always come from the constants, so every instance opens the same file;
     * Abrir_Base_de_Datos passes a null factory.
     */
    Consultas_BD(Context contexto, SQLiteDatabase.CursorFactory factory) {
        super(contexto, _NOMBRE_DE_LA_BBDD, factory, _VERSION_DE_LA_BBDD);
    }

    /**
     * Runs only when the file does not exist yet and builds the full current schema directly, so
     * every table here must match what onUpgrade produces from older versions.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // If any statement throws, endTransaction runs without setTransactionSuccessful and the
        // whole schema is rolled back, so a partly created database is never left behind.
        db.beginTransaction();
        try {
            // Creo las Tablas
            db.execSQL("CREATE TABLE Configuracion (concepto TEXT NOT NULL,valor TEXT NOT NULL,crc INTEGER NOT NULL,PRIMARY KEY(concepto))");
            db.execSQL("CREATE TABLE Horarios (id_horario INTEGER NOT NULL,dias_semana INTEGER NOT NULL,hora_desde INTEGER NOT NULL,hora_hasta INTEGER NOT NULL,activo INTEGER NOT NULL,PRIMARY KEY(id_horario))");
            db.execSQL("CREATE TABLE Alertas_Recibidas (id_alerta_recibida INTEGER NOT NULL,id_cliente INTEGER NOT NULL,nombre TEXT NOT NULL,direccion TEXT NOT NULL,fecha_hora_alerta_U INTEGER NOT NULL,fecha_hora_alerta_L INTEGER NOT NULL,tipo_de_alerta integer NOT NULL,estado INTEGER NOT NULL,PRIMARY KEY(id_alerta_recibida))");
            db.execSQL("CREATE TABLE Permisos (id_cliente INTEGER NOT NULL,numero_nacional TEXT NOT NULL,estado INTEGER NOT NULL,nombre TEXT NOT NULL,direccion TEXT NOT NULL,PRIMARY KEY(id_cliente))");
            db.execSQL("CREATE TABLE Moviles_a_Llamar(id_movil_a_llamar INTEGER NOT NULL,propietario TEXT NOT NULL,movil TEXT NOT NULL,acepta_alertas INTEGER NOT NULL,activado INTEGER NOT NULL,crc INTEGER NOT NULL,PRIMARY KEY(id_movil_a_llamar))");
            // The crc column stores the value from getCrc at write time;
            // Consulta_T_Alertas_Enviadas rejects rows whose stored crc no longer matches.
            db.execSQL("CREATE TABLE Alertas_Enviadas(id_alerta INTEGER NOT NULL,nombre TEXT NOT NULL,direccion TEXT NOT NULL,fecha_hora_c_alerta_U INTEGER NOT NULL,fecha_hora_c_alerta_L INTEGER NOT NULL,fecha_hora_c_alerta_e_U INTEGER NOT NULL,fecha_hora_s_alerta_U INTEGER NOT NULL,estado_alerta INTEGER NOT NULL,resultado_alerta INTEGER NOT NULL,tipo_de_alerta INTEGER NOT NULL,id_posicion INTEGER NOT NULL,fecha_hora_c_posicion_U INTEGER NOT NULL,longitud DOUBLE NOT NULL,latitud DOUBLE NOT NULL,crc INTEGER NOT NULL,PRIMARY KEY(id_alerta))");
            // The key is the pair (id_alerta, id_ldalerta), so one alert can have many of these
            // rows, each told apart by id_ldalerta.
            db.execSQL("CREATE TABLE LDAlertas_Enviadas(id_alerta INTEGER NOT NULL,id_ldalerta INTEGER NOT NULL,propietario TEXT NOT NULL,movil TEXT NOT NULL,fecha_hora_entrega_U INTEGER NOT NULL,estado_ldalerta INTEGER NOT NULL,crc INTEGER NOT NULL,PRIMARY KEY(id_alerta,id_ldalerta))");
            db.execSQL("CREATE TABLE Posiciones_Alertas_Enviadas (id_posicion INTEGER NOT NULL,id_alerta INTEGER NOT NULL,fecha_hora_posicion_U INTEGER NOT NULL,longitud REAL NOT NULL,latitud REAL NOT NULL,PRIMARY KEY(id_posicion))");
            // The key includes id_cliente, so the same id_posicion coming from two different
            // clients is stored as two rows.
            db.execSQL("CREATE TABLE Posiciones_Alertas_Recibidas (id_cliente INTEGER NOT NULL,id_posicion INTEGER NOT NULL,id_alerta INTEGER NOT NULL,fecha_hora_posicion_U INTEGER NOT NULL,longitud REAL NOT NULL,latitud REAL NOT NULL,PRIMARY KEY(id_cliente,id_posicion))");
            db.execSQL("CREATE TABLE Pagos (id_pago INTEGER NOT NULL,fecha_hora_pago_c_U INTEGER NOT NULL,fecha_hora_pago_c_L INTEGER NOT NULL,foto TEXT NOT NULL,importe INTEGER NOT NULL,segundos_ampliados INTEGER NOT NULL,estado INTEGER NOT NULL,crc INTEGER NOT NULL,PRIMARY KEY(id_pago))");
            // Inicializo los datos de configuracion
            Tipos.clase_configuracion configuracion = new Tipos.clase_configuracion();
            // db is passed explicitly because onCreate runs inside getWritableDatabase, before
            // Abrir_Base_de_Datos stores the result in base_de_datos. One object is reused for all
            // four seed rows, which works because each insert writes at once and recomputes crc
            // from the current concepto and valor.
            configuracion.concepto = "ID";
            configuracion.valor = "0";
            Insertar_T_Configuracion(db, configuracion);
            configuracion.concepto = "numero_de_conexiones";
            configuracion.valor = "0";
            Insertar_T_Configuracion(db, configuracion);
            configuracion.concepto = "FLA";
            configuracion.valor = "0";
            Insertar_T_Configuracion(db, configuracion);
            configuracion.concepto = "PULSACIONES";
            configuracion.valor = "2";
            Insertar_T_Configuracion(db, configuracion);
            // Without this call, endTransaction in the finally block would roll back the tables
            // and the seed rows.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Upgrades step by step: a version 1 file runs case 1 and then case 2, and a version 2 file
     * runs only case 2. Each case commits in its own transaction.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cada caso sigue con el siguiente para aplicar todos los cambios pendientes
        switch (oldVersion) {
            case 1:
                db.beginTransaction();
                try {
                    // SQLite only accepts ADD COLUMN ... NOT NULL with a non-null default, and
                    // that default also fills the new column in existing rows; here alerts get
                    // tipo_de_alerta 1 and zero position data.
                    db.execSQL("ALTER TABLE Alertas_Enviadas ADD COLUMN tipo_de_alerta INTEGER DEFAULT 1 NOT NULL");
                    db.execSQL("ALTER TABLE Alertas_Enviadas ADD COLUMN id_posicion INTEGER DEFAULT 0 NOT NULL");
                    db.execSQL("ALTER TABLE Alertas_Enviadas ADD COLUMN fecha_hora_c_posicion_U INTEGER DEFAULT 0 NOT NULL");
                    db.execSQL("ALTER TABLE Alertas_Enviadas ADD COLUMN longitud DOUBLE DEFAULT 0 NOT NULL");
                    db.execSQL("ALTER TABLE Alertas_Enviadas ADD COLUMN latitud DOUBLE DEFAULT 0 NOT NULL");
                    db.execSQL("ALTER TABLE Alertas_Recibidas ADD COLUMN tipo_de_alerta INTEGER DEFAULT 1 NOT NULL");
                    // These two definitions must stay identical to the ones in onCreate, so that
                    // upgraded and new databases end up with the same schema.
                    db.execSQL("CREATE TABLE Posiciones_Alertas_Enviadas (id_posicion INTEGER NOT NULL,id_alerta INTEGER NOT NULL,fecha_hora_posicion_U INTEGER NOT NULL,longitud REAL NOT NULL,latitud REAL NOT NULL,PRIMARY KEY(id_posicion))");
                    db.execSQL("CREATE TABLE Posiciones_Alertas_Recibidas (id_cliente INTEGER NOT NULL,id_posicion INTEGER NOT NULL,id_alerta INTEGER NOT NULL,fecha_hora_posicion_U INTEGER NOT NULL,longitud REAL NOT NULL,latitud REAL NOT NULL,PRIMARY KEY(id_cliente,id_posicion))");
                    // Recalculo el CRC de las alertas
                    Tipos.clase_alertas_enviadas alerta_enviada = new Tipos.clase_alertas_enviadas();
                    Cursor cursor = db.rawQuery("SELECT id_alerta,nombre,direccion,fecha_hora_c_alerta_U,fecha_hora_c_alerta_L,fecha_hora_c_alerta_e_U,fecha_hora_s_alerta_U,estado_alerta,resultado_alerta,tipo_de_alerta,id_posicion,fecha_hora_c_posicion_U,longitud,latitud,crc FROM Alertas_Enviadas", null);
                    // moveToFirst returns false on an empty table, so the loop then does nothing.
                    boolean flag = cursor.moveToFirst();
                    while (flag) {
                        alerta_enviada.id_alerta = cursor.getInt(0);
                        alerta_enviada.nombre = cursor.getString(1);
                        alerta_enviada.direccion = cursor.getString(2);
                        alerta_enviada.fecha_hora_cliente_alerta_UTC = cursor.getLong(3);
                        alerta_enviada.fecha_hora_cliente_alerta_LOCAL = cursor.getLong(4);
                        alerta_enviada.fecha_hora_cliente_alerta_entregada_a_servidor_UTC = cursor.getLong(5);
                        alerta_enviada.fecha_hora_servidor_alerta_UTC = cursor.getLong(6);
                        alerta_enviada.estado_alerta = cursor.getShort(7);
                        alerta_enviada.resultado_alerta = cursor.getInt(8);
                        alerta_enviada.tipo_de_alerta = cursor.getShort(9);
                        alerta_enviada.id_posicion = cursor.getInt(10);
                        alerta_enviada.fecha_hora_c_posicion_U = cursor.getLong(11);
                        alerta_enviada.longitud = cursor.getDouble(12);
                        alerta_enviada.latitud = cursor.getDouble(13);
                        alerta_enviada.crc = alerta_enviada.getCrc();
                        // INSERT OR REPLACE on the same id_alerta overwrites the row that was just
                        // read instead of adding a new one; db is passed because base_de_datos is
                        // not yet assigned during an upgrade.
                        Insertar_T_Alertas_Enviadas(db, alerta_enviada);
                        flag = cursor.moveToNext();
                    }
                    cursor.close();
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            // Version 3 adds only the payments table; its definition must match the one in
            // onCreate.
            case 2:
                db.beginTransaction();
                try {
                    db.execSQL("CREATE TABLE Pagos (id_pago INTEGER NOT NULL,fecha_hora_pago_c_U INTEGER NOT NULL,fecha_hora_pago_c_L INTEGER NOT NULL,foto TEXT NOT NULL,importe INTEGER NOT NULL,segundos_ampliados INTEGER NOT NULL,estado INTEGER NOT NULL,crc INTEGER NOT NULL,PRIMARY KEY(id_pago))");
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
        }
    }

    // Abrir la Base de Datos
    static boolean Abrir_Base_de_Datos(Context contexto) {
        // Opening the writable database is what triggers onCreate or onUpgrade when they are
        // needed. This must run before any static method is called with a null entorno.
        helper_base_de_datos = new Consultas_BD(contexto, null);
        base_de_datos = helper_base_de_datos.getWritableDatabase();
        // The result tells the caller whether the shared handle was set.
        return base_de_datos != null;
    }

    // Cerrar la Base de Datos
    static void Cerrar_Base_de_Datos() {
        // helper_base_de_datos is used without a null check, so this method is meant to be called
        // only after Abrir_Base_de_Datos.
        if (base_de_datos != null) base_de_datos.close();
        helper_base_de_datos.close();
    }

    //*****************************************************
    //Funciones de la base de Datos para T_Configuracion
    static Tipos.clase_configuracion Consulta_T_Configuracion(SQLiteDatabase entorno, String concepto) {
        if (entorno == null) entorno = base_de_datos;
        Tipos.clase_configuracion configuracion = new Tipos.clase_configuracion();
        // Doubling each single quote keeps the value inside the SQL literal, so O'Hara becomes
        // 'O''Hara'. String.valueOf turns a null concepto into the text null, so a null lookup
        // searches for that literal text. SELECT * depends on the table's column order: concepto,
        // valor, crc.
        Cursor cursor = entorno.rawQuery("SELECT * FROM Configuracion WHERE concepto='" + String.valueOf(concepto).replace("'", "''") + "'", null);
        if (cursor.moveToFirst()) {
            configuracion.concepto = cursor.getString(0);
            configuracion.valor = cursor.getString(1);
            configuracion.crc = cursor.getInt(2);
            // Comprobar CRC
            if (configuracion.crc != configuracion.getCRC())
                configuracion = new Tipos.clase_configuracion();
        }
        //Cierro el cursor
        cursor.close();
        //Devuelvo el parámetro de configuración
        return configuracion;
    }

    static void Insertar_T_Configuracion(SQLiteDatabase entorno, Tipos.clase_configuracion configuracion) {
        if (entorno == null) entorno = base_de_datos;
        // crc is recomputed from the current fields just before writing, so a row written here
        // passes the check in Consulta_T_Configuracion. The crc field of the caller's object is
        // also updated.
        configuracion.crc = configuracion.getCRC();
        // concepto is the primary key, so writing an existing concepto replaces its valor. Unlike
        // concepto, valor is not wrapped in String.valueOf and must not be null.
        entorno.execSQL("INSERT OR REPLACE INTO Configuracion (concepto,valor,crc) VALUES ('" + String.valueOf(configuracion.concepto).replace("'", "''") + "','" + configuracion.valor.replace("'", "''") + "'," + configuracion.crc + ")");
    }

    static void Eliminar_T_Configuracion(SQLiteDatabase entorno, String concepto) {
        if (entorno == null) entorno = base_de_datos;
        // Deleting a concepto that is not present changes nothing and raises no error.
        entorno.execSQL("DELETE FROM Configuracion WHERE concepto='" + String.valueOf(concepto).replace("'", "''") + "'");
    }

    //*****************************************************
    //Funciones de la base de datos para T_Alertas_Recibidas
    static int Consulta_Nuevo_Id_Alertas_Recibidas(SQLiteDatabase entorno) {
        if (entorno == null) entorno = base_de_datos;
        // Calculo el código de la nueva alerta recibida
        int id_value = 1;// 1 si no hay datos
        // MAX always returns a single row, so the existing value plus one becomes the new id; for
        // example, ids 1, 2 and 7 give 8. The id is not reserved, so the row must be inserted
        // before this is called again, or two records get the same id and the second insert
        // replaces the first.
        Cursor cursor = entorno.rawQuery("SELECT MAX(id_alerta_recibida) FROM Alertas_Recibidas", null);
        if (cursor.moveToFirst()) id_value = cursor.getInt(0) + 1;// Obtengo el nuevo id
        cursor.close();
        return id_value;
    }

    /**
     * Looks up one alert by its key and returns a blank object when none is found. This table has
     * no crc, so nothing is checked.
     */
    static Tipos.clase_alertas_recibidas Consulta_T_Alertas_Recibidas(SQLiteDatabase entorno, int id_alerta_recibida) {
        if (entorno == null) entorno = base_de_datos;
        Tipos.clase_alertas_recibidas alerta_recibida = new Tipos.clase_alertas_recibidas();
        Cursor cursor = entorno.rawQuery("SELECT id_alerta_recibida,id_cliente,nombre,direccion,fecha_hora_alerta_U,fecha_hora_alerta_L,tipo_de_alerta,estado FROM Alertas_Recibidas WHERE id_alerta_recibida=" + id_alerta_recibida, null);
        if (cursor.moveToFirst()) {
            alerta_recibida.id_alerta_recibida = cursor.getInt(0);
            alerta_recibida.id_cliente = cursor.getInt(1);
            alerta_recibida.nombre = cursor.getString(2);
            alerta_recibida.direccion = cursor.getString(3);
            alerta_recibida.fecha_hora_alerta_emisor_UTC = cursor.getLong(4);
            alerta_recibida.fecha_hora_alerta_emisor_LOCAL = cursor.getLong(5);
            alerta_recibida.tipo_de_alerta = cursor.getShort(6);
            alerta_recibida.estado = cursor.getInt(7);
        }
        // Cierro el cursor
        cursor.close();
        // Devuelvo la alerta recibida
        return alerta_recibida;
    }

    static Tipos.clase_alertas_recibidas Consulta_T_Alertas_Recibidas(SQLiteDatabase entorno, int id_cliente, long fecha_hora_alerta_UTC) {
        if (entorno == null) entorno = base_de_datos;
        Tipos.clase_alertas_recibidas alerta_recibida = new Tipos.clase_alertas_recibidas();
        // The pair id_cliente and sender UTC time is not a key, so if several rows share it, only
        // the first row the query returns is used; a blank object means there was no match.
        Cursor cursor = entorno.rawQuery("SELECT id_alerta_recibida,id_cliente,nombre,direccion,fecha_hora_alerta_U,fecha_hora_alerta_L,tipo_de_alerta,estado FROM Alertas_Recibidas WHERE id_cliente=" + id_cliente + " AND fecha_hora_alerta_U=" + fecha_hora_alerta_UTC, null);
        if (cursor.moveToFirst()) {
            alerta_recibida.id_alerta_recibida = cursor.getInt(0);
            alerta_recibida.id_cliente = cursor.getInt(1);
            alerta_recibida.nombre = cursor.getString(2);
            alerta_recibida.direccion = cursor.getString(3);
            alerta_recibida.fecha_hora_alerta_emisor_UTC = cursor.getLong(4);
            alerta_recibida.fecha_hora_alerta_emisor_LOCAL = cursor.getLong(5);
            alerta_recibida.tipo_de_alerta = cursor.getShort(6);
            alerta_recibida.estado = cursor.getInt(7);
        }
        // Cierro el cursor
        cursor.close();
        // Devuelvo la alerta recibida
        return alerta_recibida;
    }

    static void Insertar_T_Alertas_Recibidas(SQLiteDatabase entorno, Tipos.clase_alertas_recibidas alerta_recibida) {
        if (entorno == null) entorno = base_de_datos;
        // Replaces any row with the same id_alerta_recibida. nombre and direccion are used without
        // null handling, so they must be set.
        entorno.execSQL("INSERT OR REPLACE INTO Alertas_Recibidas (id_alerta_recibida,id_cliente,nombre,direccion,fecha_hora_alerta_U,fecha_hora_alerta_L,tipo_de_alerta,estado) VALUES (" + alerta_recibida.id_alerta_recibida + "," + alerta_recibida.id_cliente + ",'" + alerta_recibida.nombre.replace("'", "''") + "','" + alerta_recibida.direccion.replace("'", "''") + "'," + alerta_recibida.fecha_hora_alerta_emisor_UTC + "," + alerta_recibida.fecha_hora_alerta_emisor_LOCAL + "," + alerta_recibida.tipo_de_alerta + "," + alerta_recibida.estado + ")");
    }

    /**
     * Empties the whole table in one statement; there is no filter by client or state.
     */
    static void Eliminar_T_Alertas_Recibidas_Entera(SQLiteDatabase entorno) {
        if (entorno == null) entorno = base_de_datos;
        entorno.execSQL("DELETE FROM Alertas_Recibidas");
    }

    //*****************************************************
    //Funciones de la base de Datos para T_Permisos
    static Tipos.clase_permisos Consulta_T_Permisos(SQLiteDatabase entorno, int id_cliente) {
        if (entorno == null) entorno = base_de_datos;
        Tipos.clase_permisos permisos_a_cliente = new Tipos.clase_permisos();
        // Returns a blank object when the client has no row; estado is read as a short.
        Cursor cursor = entorno.rawQuery("SELECT id_cliente,numero_nacional,estado,nombre,direccion FROM Permisos WHERE id_cliente=" + id_cliente, null);
        if (cursor.moveToFirst()) {
            permisos_a_cliente.id_cliente = cursor.getInt(0);
            permisos_a_cliente.numero_nacional = cursor.getString(1);
            permisos_a_cliente.estado = cursor.getShort(2);
            permisos_a_cliente.nombre = cursor.getString(3);
            permisos_a_cliente.direccion = cursor.getString(4);
        }
        // Cierro el cursor
        cursor.close();
        // Devuelvo los permisos a cliente
        return permisos_a_cliente;
    }

    static void Insertar_T_Permisos(SQLiteDatabase entorno, Tipos.clase_permisos permiso_a_cliente) {
        if (entorno == null) entorno = base_de_datos;
        // One row per id_cliente, replaced on each write. A null numero_nacional is stored as the
        // text null through String.valueOf, while nombre and direccion must not be null.
        entorno.execSQL("INSERT OR REPLACE INTO Permisos (id_cliente,numero_nacional,estado,nombre,direccion) VALUES (" + permiso_a_cliente.id_cliente + ",'" + String.valueOf(permiso_a_cliente.numero_nacional).replace("'", "''") + "'," + permiso_a_cliente.estado + ",'" + permiso_a_cliente.nombre.replace("'", "''") + "','" + permiso_a_cliente.direccion.replace("'", "''") + "')");
    }

    //*****************************************************
    //Funciones de la base de datos para T_Horarios
    static int Consulta_Nuevo_Id_Horario(SQLiteDatabase entorno) {
        if (entorno == null) entorno = base_de_datos;
        // Calculo el Nuevo ID de Horario
        int id_value = 1;// 1 si no hay datos
        // Works the same as the other id helpers: the current highest id_horario plus one, and the
        // id is not reserved until the row is inserted.
        Cursor cursor = entorno.rawQuery("SELECT MAX(id_horario) AS max_id FROM Horarios", null);
        if (cursor.moveToFirst()) id_value = cursor.getInt(0) + 1;// Obtengo el nuevo id
        cursor.close();
        return id_value;
    }

    static Tipos.clase_horarios Consulta_T_Horarios(SQLiteDatabase entorno, int id_horario) {
        // Consulto la información del horario
        if (entorno == null) entorno = base_de_datos;
        Tipos.clase_horarios horario = new Tipos.clase_horarios();
        // The hour bounds are read as long and the weekday value as int, exactly as they were
        // written; no crc is kept for schedules.
        Cursor cursor = entorno.rawQuery("SELECT id_horario,dias_semana,hora_desde,hora_hasta,activo FROM Horarios WHERE id_horario=" + id_horario, null);
        if (cursor.moveToFirst()) {
            horario.id_horario = cursor.getInt(0);
            horario.dias_semana = cursor.getInt(1);
            horario.hora_desde = cursor.getLong(2);
            horario.hora_hasta = cursor.getLong(3);
            horario.activo = cursor.getInt(4);
        }
        cursor.close();
        // Devuelvo el horario
        return horario;
    }

    static void Insertar_T_Horarios(SQLiteDatabase entorno, Tipos.clase_horarios horario) {
        // Actualizo el horario
        if (entorno == null) entorno = base_de_datos;
        // Writing an existing id_horario replaces that schedule in full, which is how both
        // creating and editing a schedule are done.
        entorno.execSQL("INSERT OR REPLACE INTO Horarios (id_horario,dias_semana,hora_desde,hora_hasta,activo) VALUES (" + horario.id_horario + "," + horario.dias_semana + "," + horario.hora_desde + "," + horario.hora_hasta + "," + horario.activo + ")");
    }

    static void Eliminar_T_Horarios(SQLiteDatabase entorno, int id_horario) {
        // Elimino el horario
        if (entorno == null) entorno = base_de_datos;
        // Deletes a single schedule by key; ids of other schedules do not change.
        entorno.execSQL("DELETE FROM Horarios WHERE id_horario=" + id_horario);
    }

    //*****************************************************
    //Funciones de la base de datos para T_Moviles_a_Llamar
    static void Insertar_T_Moviles_a_Llamar(SQLiteDatabase entorno, Tipos.clase_moviles_a_llamar moviles_a_llamar) {
        if (entorno == null) entorno = base_de_datos;
        // crc is computed before the write so the stored row can be checked later. The boolean
        // activado is stored as 1 or 0, and the numero_movil field goes into the movil column.
        moviles_a_llamar.crc = moviles_a_llamar.getCRC();
        entorno.execSQL("INSERT OR REPLACE INTO Moviles_a_Llamar (id_movil_a_llamar,propietario,movil,acepta_alertas,activado,crc) VALUES (" + moviles_a_llamar.id_movil_a_llamar + ",'" + moviles_a_llamar.propietario.replace("'", "''") + "','" + moviles_a_llamar.numero_movil.replace("'", "''") + "'," + moviles_a_llamar.acepta_alertas + "," + (moviles_a_llamar.activado ? 1 : 0) + "," + moviles_a_llamar.crc + ")");
    }

    @SuppressWarnings("unused")
    static void Eliminar_T_Moviles_a_Llamar_Entera(SQLiteDatabase entorno) {
        if (entorno == null) entorno = base_de_datos;
        // Removes every row of the table.
        entorno.execSQL("DELETE FROM Moviles_a_Llamar");
    }

    //****************************************************
    //Funciones de la base de datos para T_Alertas_Enviadas
    static int Consulta_Nuevo_Id_Alertas_Enviadas(SQLiteDatabase entorno) {
        if (entorno == null) entorno = base_de_datos;
        // Calculo el código de la nueva alerta enviada
        int id_value = 1;// 1 si no hay datos
        // Takes the highest id_alerta plus one, with the same rule as the other id helpers that
        // the row must be inserted before the next call.
        Cursor cursor = entorno.rawQuery("SELECT MAX(id_alerta) FROM Alertas_Enviadas", null);
        if (cursor.moveToFirst()) id_value = cursor.getInt(0) + 1;// Obtengo el nuevo id
        cursor.close();
        return id_value;
    }

    static Tipos.clase_alertas_enviadas Consulta_T_Alertas_Enviadas(SQLiteDatabase entorno, int id_alerta) {
        if (entorno == null) entorno = base_de_datos;
        Tipos.clase_alertas_enviadas alerta_enviada = new Tipos.clase_alertas_enviadas();
        // Column order in this SELECT fixes the indexes read below; adding a column means updating
        // both the SELECT and the indexes.
        Cursor cursor = entorno.rawQuery("SELECT id_alerta,nombre,direccion,fecha_hora_c_alerta_U,fecha_hora_c_alerta_L,fecha_hora_c_alerta_e_U,fecha_hora_s_alerta_U,estado_alerta,resultado_alerta,tipo_de_alerta,id_posicion,fecha_hora_c_posicion_U,longitud,latitud,crc FROM Alertas_Enviadas WHERE id_alerta=" + id_alerta, null);
        if (cursor.moveToFirst()) {
            alerta_enviada.id_alerta = cursor.getInt(0);
            alerta_enviada.nombre = cursor.getString(1);
            alerta_enviada.direccion = cursor.getString(2);
            alerta_enviada.fecha_hora_cliente_alerta_UTC = cursor.getLong(3);
            alerta_enviada.fecha_hora_cliente_alerta_LOCAL = cursor.getLong(4);
            alerta_enviada.fecha_hora_cliente_alerta_entregada_a_servidor_UTC = cursor.getLong(5);
            alerta_enviada.fecha_hora_servidor_alerta_UTC = cursor.getLong(6);
            alerta_enviada.estado_alerta = cursor.getShort(7);
            alerta_enviada.resultado_alerta = cursor.getInt(8);
            alerta_enviada.tipo_de_alerta = cursor.getShort(9);
            alerta_enviada.id_posicion = cursor.getInt(10);
            alerta_enviada.fecha_hora_c_posicion_U = cursor.getLong(11);
            alerta_enviada.longitud = cursor.getDouble(12);
            alerta_enviada.latitud = cursor.getDouble(13);
            alerta_enviada.crc = cursor.getInt(14);
            //Compruebo CRC
            if (alerta_enviada.crc != alerta_enviada.getCrc())
                alerta_enviada = new Tipos.clase_alertas_enviadas();
        }
        // Cierro el cursor
        cursor.close();
        // Devuelvo la alerta enviada
        return alerta_enviada;
    }

    static void Insertar_T_Alertas_Enviadas(SQLiteDatabase entorno, Tipos.clase_alertas_enviadas alerta_enviada) {
        if (entorno == null) entorno = base_de_datos;
        // Recomputing crc here keeps every stored alert valid for the check in
        // Consulta_T_Alertas_Enviadas; the onUpgrade loop relies on this when it rewrites rows.
        alerta_enviada.crc = alerta_enviada.getCrc();
        // nombre and direccion must not be null. Doubles are written with Java's default
        // conversion, for example -3.7 becomes -3.7 in the SQL text.
        entorno.execSQL("INSERT OR REPLACE INTO Alertas_Enviadas (id_alerta,nombre,direccion,fecha_hora_c_alerta_U,fecha_hora_c_alerta_L,fecha_hora_c_alerta_e_U,fecha_hora_s_alerta_U,estado_alerta,resultado_alerta,tipo_de_alerta,id_posicion,fecha_hora_c_posicion_U,longitud,latitud,crc) VALUES (" + alerta_enviada.id_alerta + ",'" + alerta_enviada.nombre.replace("'", "''") + "','" + alerta_enviada.direccion.replace("'", "''") + "'," + alerta_enviada.fecha_hora_cliente_alerta_UTC + "," + alerta_enviada.fecha_hora_cliente_alerta_LOCAL + "," + alerta_enviada.fecha_hora_cliente_alerta_entregada_a_servidor_UTC + "," + alerta_enviada.fecha_hora_servidor_alerta_UTC + "," + alerta_enviada.estado_alerta + "," + alerta_enviada.resultado_alerta + "," + alerta_enviada.tipo_de_alerta + "," + alerta_enviada.id_posicion + "," + alerta_enviada.fecha_hora_c_posicion_U + "," + alerta_enviada.longitud + "," + alerta_enviada.latitud + "," + alerta_enviada.crc + ")");
    }

    static void Eliminar_T_Alertas_Enviadas_Entera(SQLiteDatabase entorno) {
        if (entorno == null) entorno = base_de_datos;
        // Removes every sent alert but not their LDAlertas_Enviadas or position rows, which have
        // their own delete methods.
        entorno.execSQL("DELETE FROM Alertas_Enviadas");
    }

    //*****************************************************
    //Funciones de la base de Datos para LDAlertas_Enviadas
    static Tipos.clase_ldalertas_enviadas Consulta_T_LDAlertas_Enviadas(SQLiteDatabase entorno, int id_alerta, String numero_movil) {
        if (entorno == null) entorno = base_de_datos;
        Tipos.clase_ldalertas_enviadas ldalerta_enviada = new Tipos.clase_ldalertas_enviadas();
        // Matches by alert and phone number, which is not the table key, so if several rows share
        // them the first row is used. A null numero_movil is searched as the text null.
        Cursor cursor = entorno.rawQuery("SELECT id_ldalerta,id_alerta,propietario,movil,fecha_hora_entrega_U,estado_ldalerta,crc FROM LDAlertas_Enviadas WHERE id_alerta=" + id_alerta + " AND movil='" + String.valueOf(numero_movil).replace("'", "''") + "'", null);
        if (cursor.moveToFirst()) {
            ldalerta_enviada.id_ldalerta = cursor.getInt(0);
            ldalerta_enviada.id_alerta = cursor.getInt(1);
            ldalerta_enviada.propietario = cursor.getString(2);
            ldalerta_enviada.movil = cursor.getString(3);
            ldalerta_enviada.fecha_hora_servidor_entrega_UTC = cursor.getLong(4);
            ldalerta_enviada.estado_ldalerta = cursor.getShort(5);
            // The SELECT lists id_ldalerta before id_alerta, so the indexes here follow that order
            // rather than the order of the table's key.
            ldalerta_enviada.crc = cursor.getInt(6);
            // Comprobar CRC
            if (ldalerta_enviada.crc != ldalerta_enviada.getCrc())
                ldalerta_enviada = new Tipos.clase_ldalertas_enviadas();
        }
        // Cierro el cursor
        cursor.close();
        // Devuelvo el la ldlerta enviada
        return ldalerta_enviada;
    }

    static void Insertar_T_LDAlertas_Enviadas(SQLiteDatabase entorno, Tipos.clase_ldalertas_enviadas ldalerta_enviada) {
        if (entorno == null) entorno = base_de_datos;
        ldalerta_enviada.crc = ldalerta_enviada.getCrc();
        // Replaces any row with the same (id_alerta, id_ldalerta) pair; propietario and movil must
        // not be null.
        entorno.execSQL("INSERT OR REPLACE INTO LDAlertas_Enviadas (id_ldalerta,id_alerta,propietario,movil,fecha_hora_entrega_U,estado_ldalerta,crc) VALUES (" + ldalerta_enviada.id_ldalerta + "," + ldalerta_enviada.id_alerta + ",'" + ldalerta_enviada.propietario.replace("'", "''") + "','" + ldalerta_enviada.movil.replace("'", "''") + "'," + ldalerta_enviada.fecha_hora_servidor_entrega_UTC + "," + ldalerta_enviada.estado_ldalerta + "," + ldalerta_enviada.crc + ")");
    }

    static void Eliminar_T_LDAlertas_Enviadas_Entera(SQLiteDatabase entorno) {
        if (entorno == null) entorno = base_de_datos;
        entorno.execSQL("DELETE FROM LDAlertas_Enviadas");
    }

    //*****************************************************
    //Funciones de la base de Datos para Posiciones_Alertas_Enviadas
    static int Consulta_Nuevo_Id_Posicion_Alertas_Enviadas(SQLiteDatabase entorno) {
        if (entorno == null) entorno = base_de_datos;
        // Calculo el máximo id de las posiciones enviadas
        int id_value = 1;// 1 si no hay datos
        // id_posicion alone is the key of this table, so ids are numbered across all alerts, not
        // per alert.
        Cursor cursor = entorno.rawQuery("SELECT MAX(id_posicion) AS max_id FROM Posiciones_Alertas_Enviadas", null);
        if (cursor.moveToFirst()) id_value = cursor.getInt(0) + 1;// Calculo el siguiente id
        cursor.close();
        return id_value;
    }

    static void Insertar_T_Posiciones_Alertas_Enviadas(SQLiteDatabase entorno, Tipos.clase_posiciones_alertas_enviadas posicion_alerta_enviada) {
        if (entorno == null) entorno = base_de_datos;
        // Longitude is written before latitude, matching the column list. Writing an existing
        // id_posicion replaces that position.
        entorno.execSQL("INSERT OR REPLACE INTO Posiciones_Alertas_Enviadas (id_posicion,id_alerta,fecha_hora_posicion_U,longitud,latitud) VALUES (" + posicion_alerta_enviada.id_posicion + "," + posicion_alerta_enviada.id_alerta + "," + posicion_alerta_enviada.fecha_hora_posicion_UTC + "," + posicion_alerta_enviada.posicion.longitude + "," + posicion_alerta_enviada.posicion.latitude + ")");
    }

    static void Eliminar_T_Posiciones_Alertas_Enviadas_Entera(SQLiteDatabase entorno) {
        if (entorno == null) entorno = base_de_datos;
        // Clears all sent positions at once.
        entorno.execSQL("DELETE FROM Posiciones_Alertas_Enviadas");
    }

    //*****************************************************
    //Funciones de la base de Datos para Posiciones_Alertas_Recibidas
    static void Insertar_T_Posiciones_Alertas_Recibidas(SQLiteDatabase entorno, Tipos.clase_posiciones_alertas_recibidas posicion_alerta_recibida) {
        if (entorno == null) entorno = base_de_datos;
        // The key is (id_cliente, id_posicion), so a repeated position from the same client
        // replaces the earlier row.
        entorno.execSQL("INSERT OR REPLACE INTO Posiciones_Alertas_Recibidas (id_cliente,id_posicion,id_alerta,fecha_hora_posicion_U,longitud,latitud) VALUES (" + posicion_alerta_recibida.id_cliente + "," + posicion_alerta_recibida.id_posicion + "," + posicion_alerta_recibida.id_alerta + "," + posicion_alerta_recibida.fecha_hora_posicion_UTC + "," + posicion_alerta_recibida.posicion.longitude + "," + posicion_alerta_recibida.posicion.latitude + ")");
    }

    static void Eliminar_T_Posiciones_Alertas_Recibidas_Entera(SQLiteDatabase entorno) {
        if (entorno == null) entorno = base_de_datos;
        // Clears all received positions at once.
        entorno.execSQL("DELETE FROM Posiciones_Alertas_Recibidas");
    }

    //*****************************************************
    //Funciones de la base de Datos para T_Pagos
    static int Consulta_Nuevo_Id_Pago(SQLiteDatabase entorno) {
        if (entorno == null) entorno = base_de_datos;
        // Calculo el siguiente el ID
        int id_value = 1;// 1 si no hay datos
        // Next payment id: the highest id_pago plus one, not reserved until the payment is
        // inserted.
        Cursor cursor = entorno.rawQuery("SELECT MAX(id_pago) AS max_id FROM Pagos", null);
        if (cursor.moveToFirst()) id_value = cursor.getInt(0) + 1;// Obtengo el nuevo id
        cursor.close();
        // Devuelvo el ID
        return id_value;
    }

    static Tipos.clase_pagos Consulta_T_Pagos(SQLiteDatabase entorno, int id_pago) {
        // Consulto la información del pago
        if (entorno == null) entorno = base_de_datos;
        Tipos.clase_pagos pago = new Tipos.clase_pagos();
        // Column order here fixes the cursor indexes below; a payment whose crc check fails comes
        // back blank, the same as a missing one.
        Cursor cursor = entorno.rawQuery("SELECT id_pago,fecha_hora_pago_c_U,fecha_hora_pago_c_L,foto,importe,segundos_ampliados,estado,crc FROM Pagos WHERE id_pago=" + id_pago, null);
        if (cursor.moveToFirst()) {
            pago.id_pago = cursor.getInt(0);
            pago.fecha_hora_pago_cliente_UTC = cursor.getLong(1);
            pago.fecha_hora_pago_cliente_LOCAL = cursor.getLong(2);
            pago.foto = cursor.getString(3);
            pago.importe = cursor.getInt(4);
            pago.segundos_ampliados = cursor.getInt(5);
            pago.estado = cursor.getInt(6);
            pago.crc = cursor.getInt(7);
            // Comprobar CRC
            if (pago.crc != pago.getCRC())
                pago = new Tipos.clase_pagos();
        }
        cursor.close();
        // Devuelvo el pago
        return pago;
    }

    static void Insertar_T_Pagos(SQLiteDatabase entorno, Tipos.clase_pagos pago) {
        // Actualizo el pago
        if (entorno == null) entorno = base_de_datos;
        // crc is recomputed before the write, and foto must not be null; an existing id_pago is
        // replaced, which is also how a payment's estado gets updated.
        pago.crc = pago.getCRC();
        entorno.execSQL("INSERT OR REPLACE INTO Pagos (id_pago,fecha_hora_pago_c_U,fecha_hora_pago_c_L,foto,importe,segundos_ampliados,estado,crc) VALUES (" + pago.id_pago + "," + pago.fecha_hora_pago_cliente_UTC + "," + pago.fecha_hora_pago_cliente_LOCAL + ",'" + pago.foto.replace("'", "''") + "'," + pago.importe + "," + pago.segundos_ampliados + "," + pago.estado + "," + pago.crc + ")");
    }
}
