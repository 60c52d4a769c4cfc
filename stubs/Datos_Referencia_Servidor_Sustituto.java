// Reference data of ServidorSustituto, a replacement of the app's own backend for running and
// testing the app on this machine, written from the client's code: countries, cities with a
// professional service, sectors and the payment method and rates text, read from a plain data file
// (stubs/datos_referencia.txt).
package com.evdenor.alerta247;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

final class Datos_Referencia_Servidor_Sustituto
{
    static final class Pais
    {
        String pais;
        short codigo_internacional, cifras_de_moviles, inicio1_moviles, inicio2_moviles;
    }

    static final class Ciudad
    {
        String pais, ciudad, texto, numero;
        int id_celular;
    }

    static final class Sector
    {
        int id_sector;
        String sector;
    }

    final List<Pais>   paises   = new ArrayList<>();
    final List<Ciudad> ciudades = new ArrayList<>();
    final List<Sector> sectores = new ArrayList<>();
    String forma_de_pago = "";
    String tarifas       = "";

    /**
     * Reads the file described at its top: one record per line, fields separated by '|'.
     */
    static Datos_Referencia_Servidor_Sustituto Cargar(File fichero) throws IOException
    {
        Datos_Referencia_Servidor_Sustituto datos = new Datos_Referencia_Servidor_Sustituto();
        int numero_de_linea = 0;

        for (String linea : Files.readAllLines(fichero.toPath(), StandardCharsets.UTF_8))
        {
            numero_de_linea++;
            if (linea.isBlank() || linea.startsWith("#")) continue;

            String[] campos = linea.split("\\|", -1);
            try
            {
                switch (campos[0])
                {
                    case "pais":
                        Pais pais = new Pais();
                        pais.pais                 = campos[1];
                        pais.codigo_internacional = Short.parseShort(campos[2].trim());
                        pais.cifras_de_moviles    = Short.parseShort(campos[3].trim());
                        pais.inicio1_moviles      = Short.parseShort(campos[4].trim());
                        pais.inicio2_moviles      = Short.parseShort(campos[5].trim());
                        datos.paises.add(pais);
                        break;
                    case "ciudad":
                        Ciudad ciudad = new Ciudad();
                        ciudad.pais       = campos[1];
                        ciudad.id_celular = Integer.parseInt(campos[2].trim());
                        ciudad.ciudad     = campos[3];
                        ciudad.texto      = campos[4];
                        ciudad.numero     = campos[5].trim();
                        datos.ciudades.add(ciudad);
                        break;
                    case "sector":
                        Sector sector = new Sector();
                        sector.id_sector = Integer.parseInt(campos[1].trim());
                        sector.sector    = campos[2];
                        datos.sectores.add(sector);
                        break;
                    case "forma_de_pago":
                        datos.forma_de_pago = datos.forma_de_pago.isEmpty() ? campos[1] : datos.forma_de_pago + "\n" + campos[1];
                        break;
                    case "tarifas":
                        datos.tarifas = datos.tarifas.isEmpty() ? campos[1] : datos.tarifas + "\n" + campos[1];
                        break;
                    default:
                        throw new IOException("tipo de registro desconocido");
                }
            }
            catch (RuntimeException | IOException e)
            {
                throw new IOException(fichero + ":" + numero_de_linea + ": línea no válida: " + linea, e);
            }
        }

        // The app ignores a payment reply whose texts are blank, so both must be given.
        if (datos.paises.isEmpty() || datos.forma_de_pago.isBlank() || datos.tarifas.isBlank())
            throw new IOException(fichero + ": faltan países, forma_de_pago o tarifas");

        return datos;
    }

    Pais Buscar_Pais(String nombre)
    {
        for (Pais pais : paises)
            if (pais.pais.equals(nombre)) return pais;
        return null;
    }
}
