package com.evdenor.alerta247;

import android.app.Application;
import android.content.Context;

/**
 * La aplicación. Guarda su contexto para las clases que no tienen uno propio (VG lo usa al
 * iniciarse para leer la base de datos).
 */
public class clase_aplicacion_global extends Application {

    private static Context contexto_de_la_aplicacion;

    @Override
    public void onCreate() {
        super.onCreate();

        contexto_de_la_aplicacion = getApplicationContext();
    }

    static Context getContextodelaAplicacion() {
        return contexto_de_la_aplicacion;
    }
}
