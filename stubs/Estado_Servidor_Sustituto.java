// State of ServidorSustituto, a replacement of the app's own backend for running and testing the
// app on this machine, written from the client's code: accounts, permissions, pending permission
// requests, alerts with their per-number status and positions, payments and service end dates.
// It is kept in one text file, written again after every change and read at start.
package com.evdenor.alerta247;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Every read and change is made while holding this object's monitor (synchronized (estado)).
 * Guardar also wakes the persistent sessions waiting on it, so that they look for new messages to
 * push.
 */
final class Estado_Servidor_Sustituto
{
    static final class Cliente
    {
        int id_cliente;
        // Registration: the country as chosen in the app, its international code, the numbers
        // returned in 3499 (the identity the app uses from then on) and the city it chose.
        String pais = "", numero_nacional = "", numero_completo = "", ciudad_con_servicio_profesional = "";
        short codigo_internacional;
        boolean registrado;
        long fecha_registro_s;
        /**
         * End of the paid service, in epoch seconds; 0 = none. The server never sets it: it is a
         * billing stand-in that applies no payment. Only a test may set it, in-process.
         */
        volatile long fecha_fin_servicio_s;
        String imei = "", modelo = "", sistema_operativo = "", mac = "";
        int version_app;
        // Profile, from 2101 and from the comercio/direccion sent with alerts.
        String documento_identificacion = "", nombre = "", direccion = "", ciudad = "", departamento = "", pais_cliente = "", email = "", sector = "";
        int id_alerta_maximo, id_pago_maximo;
        // Last known position (4311, 2301).
        int id_posicion, longitud, latitud;
        long fecha_posicion_s;
        // The numbers this client alerts, exactly as it sent them (2302, 2301), for the 3411 list.
        final List<String> numeros_a_avisar = new ArrayList<>();
        // Receive schedules from 4311; kept for reference only (the app applies them itself).
        final List<Horario> horarios = new ArrayList<>();
    }

    static final class Horario
    {
        int id_horario, dias_semana, activo;
        long hora_desde_s, hora_hasta_s;
    }

    static final class Solicitud_Permiso
    {
        int id_receptor, id_emisor;
        boolean entregada;
    }

    static final class Posicion
    {
        int id_posicion, longitud, latitud;
        long fecha_s;
    }

    /** One receiving number of an alert. estado uses the app's _ESTADO_LDALERTA__* values. */
    static final class Destino
    {
        String numero = "";            // as the sender wrote it
        int id_receptor;               // 0 when the number has no account
        short estado;
        long fecha_entrega_s;
        short alerta_tarde;            // delay sent with the first 3412, 0 = on time
        int id_posicion_enviada;       // last position sent to this receiver
        long ultimo_envio_s, proximo_intento_s;
        boolean fin_enviado, terminado_por_receptor;
    }

    static final class Alerta
    {
        int id_alerta_servidor, id_emisor, id_alerta_en_pc;
        short tipo_de_alerta;
        String comercio = "", direccion = "";
        long fecha_cliente_utc_s, fecha_cliente_local_s, fecha_servidor_s;
        long fecha_referencia_s;       // client time, or server time when the client's was wrong
        boolean pagada, fecha_erronea, terminada;
        long fecha_fin_s;
        final List<Posicion> posiciones = new ArrayList<>();
        final List<Destino> destinos = new ArrayList<>();

        Posicion Ultima_Posicion()
        {
            return posiciones.isEmpty() ? new Posicion() : posiciones.get(posiciones.size() - 1);
        }

        boolean Es_de_Prueba()
        {
            return tipo_de_alerta == Constantes._TIPO_DE_ALERTA__POSICION_FIJA_DE_PRUEBA ||
                   tipo_de_alerta == Constantes._TIPO_DE_ALERTA__POSICION_VARIABLE_DE_PRUEBA ||
                   tipo_de_alerta == Constantes._TIPO_DE_ALERTA__SEGUIMIENTO_DE_PRUEBA;
        }

        /** Types that open the receiver's map and keep sending positions until they end. */
        boolean Es_de_Seguimiento()
        {
            return tipo_de_alerta != Constantes._TIPO_DE_ALERTA__POSICION_FIJA_REAL &&
                   tipo_de_alerta != Constantes._TIPO_DE_ALERTA__POSICION_FIJA_DE_PRUEBA;
        }

        /** Seconds after which the server gives up: real alerts last longer than tests. */
        long Segundos_de_Vida()
        {
            switch (tipo_de_alerta)
            {
                case Constantes._TIPO_DE_ALERTA__POSICION_FIJA_REAL:        return 86400;
                case Constantes._TIPO_DE_ALERTA__POSICION_VARIABLE_REAL:
                case Constantes._TIPO_DE_ALERTA__SEGUIMIENTO_REAL:          return Constantes._SEGUNDOS_DURACION_ALERTA_SEGUIMIENTO_REAL;
                default:                                                    return 60;
            }
        }
    }

    /** A payment as received: the server stores it and its photo and never applies it. */
    static final class Pago
    {
        int id_cliente, id_pago;
        long fecha_pago_utc_s, fecha_pago_local_s, fecha_recepcion_s, tamano_foto;
        String fichero_foto = "";
        int estado = Constantes._ESTADO_PAGO__ENVIADO, importe, segundos_ampliados;
    }

    static final int _MAXIMO_DE_POSICIONES_POR_ALERTA = 2000;

    final File fichero_de_estado;
    final File carpeta_fotos_de_pagos;

    final Map<Integer, Cliente> clientes = new TreeMap<>();
    /** (receiver, sender) → -1 refused, 0 pending, 1 accepted: may the sender alert the receiver. */
    final Map<Long, Short> permisos = new TreeMap<>();
    final List<Solicitud_Permiso> solicitudes = new ArrayList<>();
    final List<Alerta> alertas = new ArrayList<>();
    final List<Pago> pagos = new ArrayList<>();
    int siguiente_id_cliente = 1;
    int siguiente_id_alerta = 1;

    private Estado_Servidor_Sustituto(File carpeta_de_estado)
    {
        fichero_de_estado = new File(carpeta_de_estado, "estado_servidor.txt");
        carpeta_fotos_de_pagos = new File(carpeta_de_estado, "fotos_de_pagos");
    }

    // ------------------------------------------------------------------------------------------
    // Look-ups
    // ------------------------------------------------------------------------------------------

    synchronized Cliente Buscar_Cliente_por_Id(int id_cliente)
    {
        return clientes.get(id_cliente);
    }

    /** The registered account with this id and national number, or null. */
    synchronized Cliente Buscar_Cliente_Identificado(int id_cliente, String numero_nacional)
    {
        Cliente cliente = clientes.get(id_cliente);
        return (cliente != null && cliente.registrado && cliente.numero_nacional.equals(numero_nacional)) ? cliente : null;
    }

    synchronized Cliente Buscar_Cliente_por_Pais_y_Numero(String pais, String numero_nacional)
    {
        for (Cliente cliente : clientes.values())
            if (cliente.pais.equals(pais) && cliente.numero_nacional.equals(numero_nacional)) return cliente;
        return null;
    }

    /**
     * The registered account a number written by a user refers to: its digits must be the national
     * number, alone or after the country code, 00 + the code, or a trunk 0 ("+57 300 123 4567",
     * "3001234567" and "0057 3001234567" all match 3001234567).
     */
    synchronized Cliente Buscar_Cliente_por_Numero(String numero)
    {
        String cifras = numero == null ? "" : numero.replaceAll("[^0-9]", "");
        if (cifras.isEmpty()) return null;
        for (Cliente cliente : clientes.values())
        {
            if (!cliente.registrado || cliente.numero_nacional.isEmpty() || !cifras.endsWith(cliente.numero_nacional)) continue;
            String prefijo = cifras.substring(0, cifras.length() - cliente.numero_nacional.length());
            String codigo = String.valueOf(cliente.codigo_internacional);
            if (prefijo.isEmpty() || prefijo.equals(codigo) || prefijo.equals("00" + codigo) || prefijo.equals("0")) return cliente;
        }
        return null;
    }

    private static long Clave_Permiso(int id_receptor, int id_emisor)
    {
        return ((long) id_receptor << 32) | (id_emisor & 0xffffffffL);
    }

    /** The receiver's decision about alerts from the sender, or null if it was never asked. */
    synchronized Short Permiso(int id_receptor, int id_emisor)
    {
        return permisos.get(Clave_Permiso(id_receptor, id_emisor));
    }

    synchronized void Poner_Permiso(int id_receptor, int id_emisor, short estado)
    {
        permisos.put(Clave_Permiso(id_receptor, id_emisor), estado);
        if (estado != Constantes._PERMISO_RECIBIR_ALARMAS_A_CLIENTE__PENDIENTE)
            solicitudes.removeIf(s -> s.id_receptor == id_receptor && s.id_emisor == id_emisor);
    }

    /** Permissions the receiver has given or been asked for, sender id → estado. */
    synchronized Map<Integer, Short> Permisos_de_Receptor(int id_receptor)
    {
        Map<Integer, Short> resultado = new TreeMap<>();
        for (Map.Entry<Long, Short> permiso : permisos.entrySet())
            if ((int) (permiso.getKey() >> 32) == id_receptor) resultado.put((int) (long) permiso.getKey(), permiso.getValue());
        return resultado;
    }

    /**
     * Queues a 3413 request to the receiver when it has never been asked about this sender, and
     * records the permission as pending. Returns the current estado.
     */
    synchronized short Pedir_Permiso(int id_receptor, int id_emisor)
    {
        Short permiso = Permiso(id_receptor, id_emisor);
        if (permiso != null) return permiso;
        Poner_Permiso(id_receptor, id_emisor, Constantes._PERMISO_RECIBIR_ALARMAS_A_CLIENTE__PENDIENTE);
        Solicitud_Permiso solicitud = new Solicitud_Permiso();
        solicitud.id_receptor = id_receptor;
        solicitud.id_emisor = id_emisor;
        solicitudes.add(solicitud);
        return Constantes._PERMISO_RECIBIR_ALARMAS_A_CLIENTE__PENDIENTE;
    }

    synchronized Alerta Buscar_Alerta(int id_emisor, long fecha_cliente_utc_s)
    {
        for (Alerta alerta : alertas)
            if (alerta.id_emisor == id_emisor && alerta.fecha_cliente_utc_s == fecha_cliente_utc_s) return alerta;
        return null;
    }

    synchronized Alerta Buscar_Alerta_por_Id_en_PC(int id_emisor, int id_alerta_en_pc)
    {
        for (int i = alertas.size() - 1; i >= 0; i--)
            if (alertas.get(i).id_emisor == id_emisor && alertas.get(i).id_alerta_en_pc == id_alerta_en_pc) return alertas.get(i);
        return null;
    }

    synchronized Pago Buscar_Pago(int id_cliente, int id_pago)
    {
        for (Pago pago : pagos)
            if (pago.id_cliente == id_cliente && pago.id_pago == id_pago) return pago;
        return null;
    }

    /** States of one number that end the sender's polling; 3204 carries a delivery time for them. */
    static boolean Es_Estado_Final(short estado)
    {
        return estado == Constantes._ESTADO_LDALERTA__PENDIENTE_AVISO_Y_PASO_MUCHO_TIEMPO ||
               (estado >= Constantes._ESTADO_LDALERTA__MOVIL_NO_REGISTRADO && estado <= Constantes._ESTADO_LDALERTA__ALERTA_FINALIZADA_EN_ORIGEN) ||
               estado == Constantes._ESTADO_LDALERTA__FIN_TIEMPO_ALERTA_EN_SERVIDOR ||
               estado == Constantes._ESTADO_LDALERTA__AVISADO ||
               estado == Constantes._ESTADO_LDALERTA__AVISADO_TARDE;
    }

    static boolean Es_Estado_Avisado(short estado)
    {
        return estado == Constantes._ESTADO_LDALERTA__AVISADO || estado == Constantes._ESTADO_LDALERTA__AVISADO_TARDE;
    }

    /**
     * Ends every alert whose life is over: numbers not yet notified get 90; receivers of a tracking
     * alert get its end marker from their sessions. Returns true if anything changed.
     */
    synchronized boolean Actualizar_Caducidades(long ahora_s)
    {
        boolean cambios = false;
        for (Alerta alerta : alertas)
        {
            if (alerta.terminada || ahora_s <= alerta.fecha_referencia_s + alerta.Segundos_de_Vida()) continue;
            Terminar_Alerta(alerta, Constantes._ESTADO_LDALERTA__FIN_TIEMPO_ALERTA_EN_SERVIDOR, ahora_s);
            cambios = true;
        }
        return cambios;
    }

    /** Marks the alert ended; numbers still pending take the given final state. */
    synchronized void Terminar_Alerta(Alerta alerta, short estado_de_pendientes, long ahora_s)
    {
        alerta.terminada = true;
        alerta.fecha_fin_s = ahora_s;
        for (Destino destino : alerta.destinos)
        {
            if (!Es_Estado_Final(destino.estado))
            {
                destino.estado = estado_de_pendientes;
                destino.fecha_entrega_s = ahora_s;
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // The state file: a header that names the columns, then one tab-separated record per line.
    // Text fields escape \ as \\, tab as \t, line feed as \n and carriage return as \r.
    // ------------------------------------------------------------------------------------------

    private static final String _CABECERA =
            "# Estado del servidor sustituto (ServidorSustituto): una línea por registro, campos separados por tabuladores.\n" +
            "# Se reescribe en cada cambio y se lee al arrancar. Columnas de cada tipo de registro:\n" +
            "# contadores\tsiguiente_id_cliente\tsiguiente_id_alerta\n" +
            "# cliente\tid_cliente\tpais\tcodigo_internacional\tnumero_nacional\tnumero_completo\tciudad_con_servicio_profesional\tregistrado\tfecha_registro_s\tfecha_fin_servicio_s\timei\tmodelo\tsistema_operativo\tmac\tversion_app\tdocumento_identificacion\tnombre\tdireccion\tciudad\tdepartamento\tpais_cliente\temail\tsector\tid_alerta_maximo\tid_pago_maximo\tid_posicion\tfecha_posicion_s\tlongitud\tlatitud\n" +
            "# numero_a_avisar\tid_cliente\tnumero\n" +
            "# horario\tid_cliente\tid_horario\tdias_semana\thora_desde_s\thora_hasta_s\tactivo\n" +
            "# permiso\tid_receptor\tid_emisor\testado(-1 no, 0 pendiente, 1 sí)\n" +
            "# solicitud\tid_receptor\tid_emisor\tentregada\n" +
            "# alerta\tid_alerta_servidor\tid_emisor\ttipo_de_alerta\tcomercio\tdireccion\tfecha_cliente_utc_s\tfecha_cliente_local_s\tfecha_servidor_s\tfecha_referencia_s\tid_alerta_en_pc\tpagada\tfecha_erronea\tterminada\tfecha_fin_s\n" +
            "# posicion\tid_alerta_servidor\tid_posicion\tfecha_s\tlongitud\tlatitud\n" +
            "# destino\tid_alerta_servidor\tnumero\tid_receptor\testado\tfecha_entrega_s\talerta_tarde\tid_posicion_enviada\tultimo_envio_s\tproximo_intento_s\tfin_enviado\tterminado_por_receptor\n" +
            "# pago\tid_cliente\tid_pago\tfecha_pago_utc_s\tfecha_pago_local_s\tfecha_recepcion_s\tfichero_foto\ttamano_foto\testado(1 recibido, no aplicado)\timporte\tsegundos_ampliados\n";

    private static String Escapar(String texto)
    {
        if (texto == null) return "";
        return texto.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
    }

    private static String Desescapar(String texto)
    {
        StringBuilder resultado = new StringBuilder();
        for (int i = 0; i < texto.length(); i++)
        {
            char caracter = texto.charAt(i);
            if (caracter == '\\' && i + 1 < texto.length())
            {
                char siguiente = texto.charAt(++i);
                resultado.append(siguiente == 't' ? '\t' : siguiente == 'n' ? '\n' : siguiente == 'r' ? '\r' : siguiente);
            }
            else resultado.append(caracter);
        }
        return resultado.toString();
    }

    private static void Linea(StringBuilder texto, Object... campos)
    {
        for (int i = 0; i < campos.length; i++)
        {
            if (i > 0) texto.append('\t');
            Object campo = campos[i];
            texto.append(campo instanceof Boolean ? ((Boolean) campo ? "1" : "0") : Escapar(String.valueOf(campo)));
        }
        texto.append('\n');
    }

    /** Writes the whole state (to a temporary file, then renamed) and wakes the sessions. */
    synchronized void Guardar()
    {
        StringBuilder texto = new StringBuilder(_CABECERA);
        Linea(texto, "contadores", siguiente_id_cliente, siguiente_id_alerta);
        for (Cliente c : clientes.values())
        {
            Linea(texto, "cliente", c.id_cliente, c.pais, c.codigo_internacional, c.numero_nacional, c.numero_completo, c.ciudad_con_servicio_profesional,
                  c.registrado, c.fecha_registro_s, c.fecha_fin_servicio_s, c.imei, c.modelo, c.sistema_operativo, c.mac, c.version_app,
                  c.documento_identificacion, c.nombre, c.direccion, c.ciudad, c.departamento, c.pais_cliente, c.email, c.sector,
                  c.id_alerta_maximo, c.id_pago_maximo, c.id_posicion, c.fecha_posicion_s, c.longitud, c.latitud);
            for (String numero : c.numeros_a_avisar) Linea(texto, "numero_a_avisar", c.id_cliente, numero);
            for (Horario h : c.horarios) Linea(texto, "horario", c.id_cliente, h.id_horario, h.dias_semana, h.hora_desde_s, h.hora_hasta_s, h.activo);
        }
        for (Map.Entry<Long, Short> permiso : permisos.entrySet())
            Linea(texto, "permiso", (int) (permiso.getKey() >> 32), (int) (long) permiso.getKey(), permiso.getValue());
        for (Solicitud_Permiso s : solicitudes) Linea(texto, "solicitud", s.id_receptor, s.id_emisor, s.entregada);
        for (Alerta a : alertas)
        {
            Linea(texto, "alerta", a.id_alerta_servidor, a.id_emisor, a.tipo_de_alerta, a.comercio, a.direccion, a.fecha_cliente_utc_s, a.fecha_cliente_local_s,
                  a.fecha_servidor_s, a.fecha_referencia_s, a.id_alerta_en_pc, a.pagada, a.fecha_erronea, a.terminada, a.fecha_fin_s);
            for (Posicion p : a.posiciones) Linea(texto, "posicion", a.id_alerta_servidor, p.id_posicion, p.fecha_s, p.longitud, p.latitud);
            for (Destino d : a.destinos)
                Linea(texto, "destino", a.id_alerta_servidor, d.numero, d.id_receptor, d.estado, d.fecha_entrega_s, d.alerta_tarde, d.id_posicion_enviada,
                      d.ultimo_envio_s, d.proximo_intento_s, d.fin_enviado, d.terminado_por_receptor);
        }
        for (Pago p : pagos)
            Linea(texto, "pago", p.id_cliente, p.id_pago, p.fecha_pago_utc_s, p.fecha_pago_local_s, p.fecha_recepcion_s, p.fichero_foto, p.tamano_foto,
                  p.estado, p.importe, p.segundos_ampliados);

        try
        {
            File temporal = new File(fichero_de_estado.getPath() + ".tmp");
            Files.writeString(temporal.toPath(), texto, StandardCharsets.UTF_8);
            Files.move(temporal.toPath(), fichero_de_estado.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        }
        catch (IOException e)
        {
            System.err.println("ServidorSustituto: no se pudo guardar " + fichero_de_estado + ": " + e);
        }
        notifyAll();
    }

    /** Reads the state file of the folder, or starts empty when there is none. */
    static Estado_Servidor_Sustituto Cargar(File carpeta_de_estado) throws IOException
    {
        Estado_Servidor_Sustituto estado = new Estado_Servidor_Sustituto(carpeta_de_estado);
        Files.createDirectories(estado.carpeta_fotos_de_pagos.toPath());
        if (!estado.fichero_de_estado.exists()) return estado;

        Map<Integer, Alerta> alertas_por_id = new HashMap<>();
        int numero_de_linea = 0;
        for (String linea : Files.readAllLines(estado.fichero_de_estado.toPath(), StandardCharsets.UTF_8))
        {
            numero_de_linea++;
            if (linea.isEmpty() || linea.startsWith("#")) continue;
            String[] f = linea.split("\t", -1);
            for (int i = 0; i < f.length; i++) f[i] = Desescapar(f[i]);
            try
            {
                switch (f[0])
                {
                    case "contadores":
                        estado.siguiente_id_cliente = Integer.parseInt(f[1]);
                        estado.siguiente_id_alerta  = Integer.parseInt(f[2]);
                        break;
                    case "cliente":
                    {
                        Cliente c = new Cliente();
                        int i = 1;
                        c.id_cliente = Integer.parseInt(f[i++]);
                        c.pais = f[i++];
                        c.codigo_internacional = Short.parseShort(f[i++]);
                        c.numero_nacional = f[i++];
                        c.numero_completo = f[i++];
                        c.ciudad_con_servicio_profesional = f[i++];
                        c.registrado = f[i++].equals("1");
                        c.fecha_registro_s = Long.parseLong(f[i++]);
                        c.fecha_fin_servicio_s = Long.parseLong(f[i++]);
                        c.imei = f[i++];
                        c.modelo = f[i++];
                        c.sistema_operativo = f[i++];
                        c.mac = f[i++];
                        c.version_app = Integer.parseInt(f[i++]);
                        c.documento_identificacion = f[i++];
                        c.nombre = f[i++];
                        c.direccion = f[i++];
                        c.ciudad = f[i++];
                        c.departamento = f[i++];
                        c.pais_cliente = f[i++];
                        c.email = f[i++];
                        c.sector = f[i++];
                        c.id_alerta_maximo = Integer.parseInt(f[i++]);
                        c.id_pago_maximo = Integer.parseInt(f[i++]);
                        c.id_posicion = Integer.parseInt(f[i++]);
                        c.fecha_posicion_s = Long.parseLong(f[i++]);
                        c.longitud = Integer.parseInt(f[i++]);
                        c.latitud = Integer.parseInt(f[i]);
                        estado.clientes.put(c.id_cliente, c);
                        break;
                    }
                    case "numero_a_avisar":
                        estado.clientes.get(Integer.parseInt(f[1])).numeros_a_avisar.add(f[2]);
                        break;
                    case "horario":
                    {
                        Horario h = new Horario();
                        h.id_horario = Integer.parseInt(f[2]);
                        h.dias_semana = Integer.parseInt(f[3]);
                        h.hora_desde_s = Long.parseLong(f[4]);
                        h.hora_hasta_s = Long.parseLong(f[5]);
                        h.activo = Integer.parseInt(f[6]);
                        estado.clientes.get(Integer.parseInt(f[1])).horarios.add(h);
                        break;
                    }
                    case "permiso":
                        estado.permisos.put(Clave_Permiso(Integer.parseInt(f[1]), Integer.parseInt(f[2])), Short.parseShort(f[3]));
                        break;
                    case "solicitud":
                    {
                        Solicitud_Permiso s = new Solicitud_Permiso();
                        s.id_receptor = Integer.parseInt(f[1]);
                        s.id_emisor = Integer.parseInt(f[2]);
                        s.entregada = f[3].equals("1");
                        estado.solicitudes.add(s);
                        break;
                    }
                    case "alerta":
                    {
                        Alerta a = new Alerta();
                        int i = 1;
                        a.id_alerta_servidor = Integer.parseInt(f[i++]);
                        a.id_emisor = Integer.parseInt(f[i++]);
                        a.tipo_de_alerta = Short.parseShort(f[i++]);
                        a.comercio = f[i++];
                        a.direccion = f[i++];
                        a.fecha_cliente_utc_s = Long.parseLong(f[i++]);
                        a.fecha_cliente_local_s = Long.parseLong(f[i++]);
                        a.fecha_servidor_s = Long.parseLong(f[i++]);
                        a.fecha_referencia_s = Long.parseLong(f[i++]);
                        a.id_alerta_en_pc = Integer.parseInt(f[i++]);
                        a.pagada = f[i++].equals("1");
                        a.fecha_erronea = f[i++].equals("1");
                        a.terminada = f[i++].equals("1");
                        a.fecha_fin_s = Long.parseLong(f[i]);
                        estado.alertas.add(a);
                        alertas_por_id.put(a.id_alerta_servidor, a);
                        break;
                    }
                    case "posicion":
                    {
                        Posicion p = new Posicion();
                        p.id_posicion = Integer.parseInt(f[2]);
                        p.fecha_s = Long.parseLong(f[3]);
                        p.longitud = Integer.parseInt(f[4]);
                        p.latitud = Integer.parseInt(f[5]);
                        alertas_por_id.get(Integer.parseInt(f[1])).posiciones.add(p);
                        break;
                    }
                    case "destino":
                    {
                        Destino d = new Destino();
                        int i = 2;
                        d.numero = f[i++];
                        d.id_receptor = Integer.parseInt(f[i++]);
                        d.estado = Short.parseShort(f[i++]);
                        d.fecha_entrega_s = Long.parseLong(f[i++]);
                        d.alerta_tarde = Short.parseShort(f[i++]);
                        d.id_posicion_enviada = Integer.parseInt(f[i++]);
                        d.ultimo_envio_s = Long.parseLong(f[i++]);
                        d.proximo_intento_s = Long.parseLong(f[i++]);
                        d.fin_enviado = f[i++].equals("1");
                        d.terminado_por_receptor = f[i].equals("1");
                        alertas_por_id.get(Integer.parseInt(f[1])).destinos.add(d);
                        break;
                    }
                    case "pago":
                    {
                        Pago p = new Pago();
                        int i = 1;
                        p.id_cliente = Integer.parseInt(f[i++]);
                        p.id_pago = Integer.parseInt(f[i++]);
                        p.fecha_pago_utc_s = Long.parseLong(f[i++]);
                        p.fecha_pago_local_s = Long.parseLong(f[i++]);
                        p.fecha_recepcion_s = Long.parseLong(f[i++]);
                        p.fichero_foto = f[i++];
                        p.tamano_foto = Long.parseLong(f[i++]);
                        p.estado = Integer.parseInt(f[i++]);
                        p.importe = Integer.parseInt(f[i++]);
                        p.segundos_ampliados = Integer.parseInt(f[i]);
                        estado.pagos.add(p);
                        break;
                    }
                    default:
                        throw new IOException("tipo de registro desconocido");
                }
            }
            catch (RuntimeException | IOException e)
            {
                throw new IOException(estado.fichero_de_estado + ":" + numero_de_linea + ": registro no válido", e);
            }
        }
        return estado;
    }
}
