/*
 * Loads the app's persisted settings into the shared VG globals and returns a delay in
 * milliseconds for the caller. Device data is read on every call. The database work runs only
 * while VG.vg.primera_entrada is true, and that flag is cleared only when the stored device check
 * and the service end date both succeed, so a failed check makes the next call load everything
 * again. On the first run, when no GENERACION value exists, it creates one and writes every
 * existing configuration row again. The database is opened and closed inside that block, so
 * callers need not manage it.
 */
package com.evdenor.alerta247;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;

import java.security.SecureRandom;

class Configuracion {

    /**
     * Returns 0 when nothing was loaded, 5000 or 1000 after a load depending on the stored
     * connection count, and -1 whenever a permission is missing, which overrides both.
     */
    static long Cargar_Configuracion(Context contexto) {
        Cursor cursor;
        boolean salir, todo_bien;
        long ms;
        String cadena;
        Tipos.clase_configuracion configuracion;

        ms = 0;

        // One scratch record is reused for every write below; concepto and valor are overwritten
        // before each insert.
        configuracion = new Tipos.clase_configuracion();

        // These device values are refreshed on every call, even when the database block is
        // skipped.
        VG.vg_datos_movil.IMEI = Datos_del_Movil.Imei(contexto);
        VG.vg_datos_movil.modelo_de_movil = Datos_del_Movil.Nombre_del_Dispositivo();
        VG.vg_datos_movil.sistema_operativo = Datos_del_Movil.Version_de_Android();
        VG.vg_datos_movil.MAC_red = Datos_del_Movil.Obtener_Direccion_MAC_de_la_tarjeta_WIFI();

        if (VG.vg.primera_entrada) {
            Consultas_BD.Abrir_Base_de_Datos(contexto);

            // The value is set to plain "x" before GENERACION is read, and it is plain "x" again
            // when GENERACION is written on the first run.
            VG.vg_añadido_a_cadena_para_hash = "x";
            cadena = Consultas_BD.Consulta_T_Configuracion(null, "GENERACION").valor;

            if (cadena.isEmpty()) {
                // The first character is dropped, so -12345 gives "x12345" and 98765 gives
                // "x8765".
                cadena = String.valueOf(new SecureRandom().nextInt());        //Vamos a generar
                VG.vg_añadido_a_cadena_para_hash = "x"+cadena.substring(1);

                //Reescribimos la configuración existente con el nuevo valor de generación
                cursor = Consultas_BD.base_de_datos.rawQuery("SELECT concepto,valor FROM Configuracion", null);
                // Each existing row is inserted again while the new value is in place, so the
                // whole table is written under the new generation.
                salir = ! cursor.moveToFirst();
                while (!salir) {
                    configuracion.concepto = cursor.getString(0);
                    configuracion.valor = cursor.getString(1);
                    Consultas_BD.Insertar_T_Configuracion(null, configuracion);
                    salir = !cursor.moveToNext();
                }
                cursor.close();
                // CONTROL and CONTROL2 store the current model and Wi-Fi MAC, and the check
                // further down compares against them.
                configuracion.concepto = "CONTROL"; configuracion.valor = VG.vg_datos_movil.modelo_de_movil;
                Consultas_BD.Insertar_T_Configuracion(null, configuracion);
                configuracion.concepto = "CONTROL2"; configuracion.valor = VG.vg_datos_movil.MAC_red;
                Consultas_BD.Insertar_T_Configuracion(null, configuracion);
                // GENERACION alone is written with plain "x", matching the read above; the full
                // value is restored right after for all later writes.
                VG.vg_añadido_a_cadena_para_hash = "x";
                configuracion.concepto = "GENERACION"; configuracion.valor = cadena;
                Consultas_BD.Insertar_T_Configuracion(null, configuracion);
                VG.vg_añadido_a_cadena_para_hash = "x"+cadena.substring(1);
            } else {
                VG.vg_añadido_a_cadena_para_hash = "x"+cadena.substring(1);
            }

            VG.vg_datos_movil.numero_de_movil.numero_completo = Consultas_BD.Consulta_T_Configuracion(null,"identificacion_movil_c").valor;
            VG.vg_datos_movil.numero_de_movil.numero_nacional = Consultas_BD.Consulta_T_Configuracion(null,"identificacion_movil_n").valor;
            // Unparsable phone-plan values become -1, while an unparsable client ID becomes 0.
            VG.vg_datos_movil.codigo_internacional = Comun.StrToShortDef(Consultas_BD.Consulta_T_Configuracion(null,"PCI").valor,(short)-1);
            VG.vg_datos_movil.cifras_de_moviles = Comun.StrToShortDef(Consultas_BD.Consulta_T_Configuracion(null,"PCM").valor,(short)-1);
            VG.vg_datos_movil.inicio1_moviles = Comun.StrToShortDef(Consultas_BD.Consulta_T_Configuracion(null,"PI1M").valor,(short)-1);
            VG.vg_datos_movil.inicio2_moviles = Comun.StrToShortDef(Consultas_BD.Consulta_T_Configuracion(null,"PI2M").valor,(short)-1);
            VG.vg_datos_cliente.id_cliente = Comun.StrToIntDef(Consultas_BD.Consulta_T_Configuracion(null,"ID").valor,0);
            VG.vg_datos_cliente.documento_identificacion = Consultas_BD.Consulta_T_Configuracion(null,"DOCUMENTO FISCAL CLIENTE").valor;
            VG.vg_datos_cliente.nombre = Consultas_BD.Consulta_T_Configuracion(null,"NOMBRE CLIENTE").valor;
            VG.vg_datos_cliente.descripcion_alerta_fija = Consultas_BD.Consulta_T_Configuracion(null,"DIRECCION CLIENTE").valor;
            VG.vg_datos_cliente.descripcion_alerta_variable = Consultas_BD.Consulta_T_Configuracion(null,"DESCRIPCION AV").valor;
            VG.vg_datos_cliente.ciudad = Consultas_BD.Consulta_T_Configuracion(null,"CIUDAD CLIENTE").valor;
            VG.vg_datos_cliente.departamento = Consultas_BD.Consulta_T_Configuracion(null,"DEPARTAMENTO CLIENTE").valor;
            VG.vg_datos_cliente.pais = Consultas_BD.Consulta_T_Configuracion(null,"PAIS").valor;
            VG.vg_datos_cliente.sector = Consultas_BD.Consulta_T_Configuracion(null,"SECTOR CLIENTE").valor;
            VG.vg_datos_cliente.email = Consultas_BD.Consulta_T_Configuracion(null,"EMAIL CLIENTE").valor;
            VG.vg_datos_cliente.ciudad_con_servicio_profesional = Consultas_BD.Consulta_T_Configuracion(null,"CIUDAD CSP").valor;
            // Conditions count as accepted only for the exact string "1"; empty or any other text
            // means not accepted.
            VG.vg_datos_cliente.condiciones_aceptadas = Consultas_BD.Consulta_T_Configuracion(null,"COND.A.").valor.equals("1");
            try {
                VG.vg_datos_cliente.tipo_alerta_a_enviar = Short.parseShort(Consultas_BD.Consulta_T_Configuracion(null,"TIPO_D_A_A_E").valor);
            } catch (NumberFormatException ignored) {
                // A missing or non-numeric alert type falls back to the undefined constant, which
                // then takes the variable-description branch below.
                VG.vg_datos_cliente.tipo_alerta_a_enviar = Constantes._TIPO_ALERTA_A_ENVIAR__SIN_DEFINIR;
            }
            if (VG.vg_datos_cliente.tipo_alerta_a_enviar == Constantes._TIPO_ALERTA_A_ENVIAR__POSICION_FIJA) {
                VG.vg_datos_cliente.direccion = VG.vg_datos_cliente.descripcion_alerta_fija;
            } else {
                VG.vg_datos_cliente.direccion = VG.vg_datos_cliente.descripcion_alerta_variable;
            }
            // The country comparison ignores case; any country other than Colombia, including an
            // empty one, gets 9 digits.
            if (VG.vg_datos_cliente.pais.equalsIgnoreCase("COLOMBIA")) VG.vg_datos_movil.longitud_numero_movil_en_pais = 10;
            else VG.vg_datos_movil.longitud_numero_movil_en_pais = 9;
            VG.vg_datos_enviar_alerta.proximo_id_alerta = Consultas_BD.Consulta_Nuevo_Id_Alertas_Enviadas(null);
            // A next schedule ID of 1 is read as no schedule stored yet.
            VG.vg.estado_configuracion.existe_horario = Consultas_BD.Consulta_Nuevo_Id_Horario(null) != 1;
            // Vibration and sound stay on unless the stored value is exactly "0", so a missing
            // setting leaves them enabled.
            VG.vg_datos_de_alerta_recibida.vibrar = ! Consultas_BD.Consulta_T_Configuracion(null,"SAVI").valor.equals("0");
            VG.vg_datos_de_alerta_recibida.reproducir_sonido = ! Consultas_BD.Consulta_T_Configuracion(null,"SASO").valor.equals("0");

            cursor = Consultas_BD.base_de_datos.rawQuery("SELECT id_movil_a_llamar,propietario,movil,acepta_alertas,activado,crc FROM Moviles_a_Llamar ORDER BY id_movil_a_llamar", null);

            //Moviles a llamar...
            salir = ! cursor.moveToFirst();
            // The count doubles as the write index, so only rows whose CRC matches move it
            // forward.
            VG.vg_datos_cliente.numero_de_moviles = 0;
            while (!salir) {
                VG.vg_datos_cliente.moviles_a_llamar[VG.vg_datos_cliente.numero_de_moviles].id_movil_a_llamar = cursor.getInt(0);
                VG.vg_datos_cliente.moviles_a_llamar[VG.vg_datos_cliente.numero_de_moviles].propietario = cursor.getString(1);
                VG.vg_datos_cliente.moviles_a_llamar[VG.vg_datos_cliente.numero_de_moviles].numero_movil = cursor.getString(2);
                VG.vg_datos_cliente.moviles_a_llamar[VG.vg_datos_cliente.numero_de_moviles].acepta_alertas = cursor.getShort(3);
                VG.vg_datos_cliente.moviles_a_llamar[VG.vg_datos_cliente.numero_de_moviles].activado = cursor.getInt(4) == 1;
                VG.vg_datos_cliente.moviles_a_llamar[VG.vg_datos_cliente.numero_de_moviles].crc = cursor.getInt(5);
                //CRC es el Valor de control de este registro en la base de datos
                if (VG.vg_datos_cliente.moviles_a_llamar[VG.vg_datos_cliente.numero_de_moviles].crc ==
                    VG.vg_datos_cliente.moviles_a_llamar[VG.vg_datos_cliente.numero_de_moviles].getCRC()) {
                    //El crc leído coincide con el calculado
                    VG.vg_datos_cliente.numero_de_moviles++;
                } else {
                    // On a CRC mismatch the slot is replaced with an empty record and the count
                    // stays the same, so the next row overwrites it and rejected rows leave no
                    // gaps.
                    VG.vg_datos_cliente.moviles_a_llamar[VG.vg_datos_cliente.numero_de_moviles] = new Tipos.clase_moviles_a_llamar();
                }
                salir = ! cursor.moveToNext();
            }
            cursor.close();

            VG.vg_datos_bluetooth.setGenerarAlertasConBotonEnApp(Consultas_BD.Consulta_T_Configuracion(null,"SOFT BOTON").valor.equals("1"));
            // Bluetooth support comes from the package manager's feature flags.
            VG.vg_datos_bluetooth.setBluetoothSoportado(contexto.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH));
            VG.vg_datos_bluetooth.setBLESoportado(contexto.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE));
            // The button name, MAC and press count are read only when BLE is present; otherwise
            // the name is cleared and the press count is not set.
            if (VG.vg_datos_bluetooth.getBLESoportado()) {
                VG.vg_datos_bluetooth.setNombre_y_MAC(Consultas_BD.Consulta_T_Configuracion(null,"BOTON").valor);
                //Vamos a recuperar el numero de pulsaciones
                try {
                    VG.vg_datos_bluetooth.setNumeroDePulsaciones(Byte.parseByte(Consultas_BD.Consulta_T_Configuracion(null,"PULSACIONES").valor));
                } catch (NumberFormatException ignored) {
                    // A non-numeric or out-of-range press count falls back to 2.
                    VG.vg_datos_bluetooth.setNumeroDePulsaciones((byte)2);
                }
            } else {
                VG.vg_datos_bluetooth.setNombre_y_MAC("");
            }

            // A missing or non-numeric counter counts as 0, so the first load sees 1.
            int numero_de_conexiones = 0;
            try {
                numero_de_conexiones = Integer.parseInt(Consultas_BD.Consulta_T_Configuracion(null,"numero_de_conexiones").valor);
            } catch (NumberFormatException ignored) {
            }
            // Example: a stored "3" becomes 4, which gives 1000 ms, and "4" is saved; a stored "2"
            // becomes 3, which gives 5000 ms.
            numero_de_conexiones++;
            //Las primeras conexiones esperan más tiempo
            if (numero_de_conexiones <= 3) ms = 5000;
            else ms = 1000;
            configuracion.concepto = "numero_de_conexiones"; configuracion.valor = String.valueOf(numero_de_conexiones);
            Consultas_BD.Insertar_T_Configuracion(null, configuracion);

            // The scratch record is replaced here by the stored CONTROL row.
            configuracion = Consultas_BD.Consulta_T_Configuracion(null,"CONTROL");
            Tipos.clase_configuracion configuracion2 = Consultas_BD.Consulta_T_Configuracion(null,"CONTROL2");

            //Es válido si coincide el modelo o la MAC guardados
            if (configuracion.valor.equals(VG.vg_datos_movil.modelo_de_movil)) {
                // The check passes if either the model or the MAC matches and fails only when both
                // differ.
                if (configuracion2.valor.equals(VG.vg_datos_movil.MAC_red)) {
                    todo_bien = true;
                } else {
                    todo_bien = true;
                }
            } else {
                if (configuracion2.valor.equals(VG.vg_datos_movil.MAC_red)) {
                    todo_bien = true;
                } else {
                    todo_bien = false;
                }
            }

            if (todo_bien) {
                try {
                    // A non-numeric service end date fails the check and sets the date to 0.
                    VG.vg_datos_enviar_alerta.fecha_fin_servicio_UTC = Long.parseLong(Consultas_BD.Consulta_T_Configuracion(null,"FLA").valor);
                } catch (NumberFormatException ignored) {
                    todo_bien = false;
                    VG.vg_datos_enviar_alerta.fecha_fin_servicio_UTC = 0;
                }
            }
            // While the check fails, primera_entrada stays true, so each call reloads and
            // increments the connection counter again.
            if (todo_bien) {
                VG.vg.primera_entrada = false;
            }

            // This closes the connection opened at the start of the block, after the last query.
            Consultas_BD.Cerrar_Base_de_Datos();
        }

        //Faltan permisos
        if(! Comun.Tenemos_Todos_Los_Permisos(contexto)) ms = -1;

        // With no missing permission and no load, this is still the initial 0.
        return ms;
    }

}
