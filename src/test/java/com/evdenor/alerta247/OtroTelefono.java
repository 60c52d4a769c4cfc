package com.evdenor.alerta247;

import static org.junit.Assume.assumeTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Test harness for tests between two phones: a second phone, B, in a JVM of its own (the app's
 * state lives in statics, so one JVM holds one phone). The test's JVM plays phone A and hosts the
 * stub; it starts B with Abrir, as a child process on the same classpath that runs this class's
 * test under JUnitCore. B reaches A's stub on 127.0.0.1 and does, through the same helpers as
 * every test, what A's test orders it line by line on its stdin; it answers each order with one
 * line "B: ..." on its stdout. Not a test on its own (surefire does not pick it up by name).
 */
public class OtroTelefono extends PruebaConServidor {

    // ---------------------------- A's side: the child process ----------------------------

    static class Movil implements AutoCloseable {
        private final Process proceso;
        private final PrintWriter ordenes;
        private final BlockingQueue<String> respuestas = new LinkedBlockingQueue<>();

        Movil(Process proceso) {
            this.proceso = proceso;
            ordenes = new PrintWriter(proceso.getOutputStream(), true);
            Thread lector = new Thread(() -> {
                try (BufferedReader salida = new BufferedReader(new InputStreamReader(proceso.getInputStream()))) {
                    for (String linea; (linea = salida.readLine()) != null; ) {
                        if (linea.startsWith("B: ")) respuestas.add(linea.substring(3));
                    }
                } catch (Exception ignored) {
                }
                respuestas.add("fin");
            });
            lector.setDaemon(true);
            lector.start();
        }

        void Ordenar(String orden) {
            ordenes.println(orden);
        }

        /** B's answer to its oldest pending order, while A's phone goes on (null if none in time). */
        String Respuesta(ArranqueApp telefono, int segundos) {
            telefono.Esperar(() -> !respuestas.isEmpty(), segundos);
            return respuestas.poll();
        }

        @Override
        public void close() throws Exception {
            ordenes.println("fin");
            if (!proceso.waitFor(30, java.util.concurrent.TimeUnit.SECONDS)) proceso.destroy();
        }
    }

    /** Starts phone B with that national number; its own log goes to target/otro_telefono_<numero>.log. */
    static Movil Abrir(String numero) throws Exception {
        String clases = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        List<String> orden = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", clases,
                "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"), "-Drobolectric.usePreinstrumentedJars=false",
                "-Dalerta247.otro_telefono=" + numero, "org.junit.runner.JUnitCore", OtroTelefono.class.getName()));
        Process proceso = new ProcessBuilder(orden).redirectError(new File("target/otro_telefono_" + numero + ".log")).start();
        // B ends with A's JVM, also when that one is killed.
        Runtime.getRuntime().addShutdownHook(new Thread(proceso::destroy));
        return new Movil(proceso);
    }

    // ---------------------------- B's side: the orders ----------------------------

    private PrintWriter salida;

    @Test
    public void hacer_de_otro_telefono() throws Exception {
        String numero = System.getProperty("alerta247.otro_telefono");
        assumeTrue(numero != null);
        salida = new PrintWriter(new java.io.FileOutputStream(java.io.FileDescriptor.out), true);
        BufferedReader entrada = new BufferedReader(new InputStreamReader(System.in));
        while (true) {
            // Between orders B's phone goes on (once it is started).
            if (telefono.Pantalla() != null) telefono.Esperar(() -> {
                try {
                    return entrada.ready();
                } catch (Exception e) {
                    return true;
                }
            }, 600);
            String orden = entrada.readLine();
            if (orden == null || orden.equals("fin")) break;
            String[] partes = orden.split(" ", 2);
            try {
                Responder(Ejecutar(partes[0], partes.length > 1 ? partes[1] : ""));
            } catch (Throwable e) {
                e.printStackTrace();
                Responder("error " + e);
            }
        }
    }

    private void Responder(String texto) {
        salida.println("B: " + texto.replace('\n', ' '));
    }

    private String Ejecutar(String orden, String argumento) {
        switch (orden) {
            case "principal":
                Llegar_a_la_Pantalla_Principal(System.getProperty("alerta247.otro_telefono"));
                return Pantalla().getSimpleName();
            case "esperar":
                // esperar <segundos> <SQL that returns a count>: waits until it is above 0.
                String[] partes = argumento.split(" ", 2);
                telefono.Esperar(() -> Integer.parseInt(Filas(partes[1])) > 0, Integer.parseInt(partes[0]));
                return Filas(partes[1]);
            case "consulta":
                return Filas(argumento);
            case "tocar_id":
                Tocar(Id(argumento));
                return Pantalla().getSimpleName();
            case "tocar":
                Tocar(argumento);
                return Pantalla().getSimpleName();
            case "fila":
                // fila <list id> <view id>: taps that view in the list's first row.
                String[] ids = argumento.split(" ");
                androidx.recyclerview.widget.RecyclerView listado = telefono.Pantalla().findViewById(Id(ids[0]));
                listado.getChildAt(0).findViewById(Id(ids[1])).performClick();
                telefono.Seguir();
                return Pantalla().getSimpleName();
            case "horario":
                // horario <true|false>: waits until the phone is inside (or outside) its reception schedule.
                telefono.Esperar(() -> VG.vg.dentro_de_horario == Boolean.parseBoolean(argumento), 60);
                return String.valueOf(VG.vg.dentro_de_horario);
            case "texto":
                return Texto(Id(argumento));
            default:
                return "orden desconocida " + orden;
        }
    }

    private static int Id(String nombre) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(nombre, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    /** The rows of a query on the app's database, each row's columns joined by commas, rows by ';'. */
    static String Filas(String sql) {
        SQLiteDatabase base_de_datos = new Consultas_BD(RuntimeEnvironment.getApplication(), null).getReadableDatabase();
        StringBuilder filas = new StringBuilder();
        try (Cursor cursor = base_de_datos.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                if (filas.length() > 0) filas.append(';');
                for (int i = 0; i < cursor.getColumnCount(); i++) filas.append(i == 0 ? "" : ",").append(cursor.getString(i));
            }
        }
        base_de_datos.close();
        return filas.toString();
    }
}
