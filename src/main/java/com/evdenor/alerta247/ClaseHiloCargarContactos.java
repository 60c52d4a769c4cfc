package com.evdenor.alerta247;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 *
 * Hilo que carga los contactos del movil en VG.vg_contactos y, si se pide, pregunta al servidor de
 * registro cuales de ellos tienen la aplicacion instalada
 *
 */
public class ClaseHiloCargarContactos extends Thread {

    private final WeakReference<Context> referencia_a_contexto;

    private final boolean confirmar_numeros_con_servidor;

    /**
     * Constructor
     *
     * @param contexto: contexto de Android, necesario para leer los contactos
     * @param confirmar_numeros_con_servidor: true para preguntar al servidor que contactos tienen la aplicacion
     */
    ClaseHiloCargarContactos(Context contexto, boolean confirmar_numeros_con_servidor) {
        referencia_a_contexto = new WeakReference<>(contexto);
        this.confirmar_numeros_con_servidor = confirmar_numeros_con_servidor;
        // Set before the thread starts, so readers that look right after the start already wait.
        VG.vg_contactos.cargando = true;
    }

    @Override
    public void run() {

        ArrayList<VG.clase_contactos> listado = new ArrayList<>();

        Context contexto = referencia_a_contexto.get();

        if (contexto != null) {
            String[] columnas = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};

            try (Cursor cursor = contexto.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, columnas, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC")) {
                while (cursor != null && cursor.moveToNext()) {
                    VG.clase_contactos contacto = new VG.clase_contactos();
                    contacto.id = cursor.getString(0);
                    contacto.nombre = cursor.getString(1) == null ? "" : cursor.getString(1);
                    contacto.numero_de_movil = cursor.getString(2) == null ? "" : cursor.getString(2);
                    contacto.numero_de_movil_limpio = Comun.Limpiar_Numero(contacto.numero_de_movil, true);
                    listado.add(contacto);
                }
            } catch (Exception ignored) {
                // Without permission or provider the list stays empty.
            }
        }

        VG.vg_contactos.listado = listado;
        VG.vg_contactos.aplicar_nuevos_contactos_a_listado_aceptar_alertas = true;

        if (confirmar_numeros_con_servidor && contexto != null) {
            VG.vg_contactos.confirmando_si_numeros_de_contactos_tienen_app = true;
        }

        VG.vg_contactos.cargando = false;

        if (confirmar_numeros_con_servidor && contexto != null) {
            Tipos.clase_datos_de_entrada_registro_movil datos_de_entrada = new Tipos.clase_datos_de_entrada_registro_movil();
            datos_de_entrada.tipo_de_solicitud = ClaseHiloConexionServidorRegistro._TIPO_DE_SOLICITUD__CONFIRMAR_NUMEROS_CON_APP_INSTALADA;
            Tipos.clase_datos_de_salida_registro_movil datos_de_salida = new Tipos.clase_datos_de_salida_registro_movil();

            ClaseHiloConexionServidorRegistro hilo_conexion_servidor_registro = new ClaseHiloConexionServidorRegistro(contexto, datos_de_entrada, datos_de_salida);
            hilo_conexion_servidor_registro.start();

            try {
                hilo_conexion_servidor_registro.join();
            } catch (InterruptedException e) {
                hilo_conexion_servidor_registro.Interrumpir_y_Salir();
            }

            VG.vg_contactos.servidor_ha_respondido_a_solicitud_de_app_instalada_en_contactos = datos_de_salida.entregada_a_servidor;
            VG.vg_contactos.confirmando_si_numeros_de_contactos_tienen_app = false;
        }
    }
}
