/*
 * Static helpers that read facts about the phone: the phone-state permission, IMEI, line number,
 * network country, Android version, device name and a network MAC address. Each reader catches its
 * own failures and returns an empty or zero value rather than throwing, so callers get a usable
 * string or number every time. Only Numero_de_Telefono calls another helper here,
 * Numero_de_Telefono_Nacional. The IMEI and line number readers need READ_PHONE_STATE, which
 * Tenemos_Permiso_Estado_del_Telefono checks and requests.
 */
package com.evdenor.alerta247;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

class Datos_del_Movil {

    /**
     * Returns true only if permission is already granted. Otherwise it starts the request and
     * returns false, and the answer reaches the activity later under the given request code.
     */
    static boolean Tenemos_Permiso_Estado_del_Telefono(AppCompatActivity actividad, int codigo_que_devuelve_al_conceder_permiso) {
    boolean se_tiene_permiso;
    if (ContextCompat.checkSelfPermission(actividad, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
      se_tiene_permiso = false;
      ActivityCompat.requestPermissions(actividad, new String[]{Manifest.permission.READ_PHONE_STATE}, codigo_que_devuelve_al_conceder_permiso);
    } else se_tiene_permiso = true;
    return se_tiene_permiso;
  }

  /**
   * Uses getImei on Android 8 and later and getDeviceId before that. A null value becomes "", and
   * a missing permission becomes "0".
   */
  static String Imei(Context contexto) {
    String imei = "";
    try {
      TelephonyManager gestor_de_telefono = (TelephonyManager) contexto.getSystemService(Context.TELEPHONY_SERVICE);
      if (gestor_de_telefono != null) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
          imei = gestor_de_telefono.getImei();
        else imei = gestor_de_telefono.getDeviceId();
        if (imei == null) imei = "";
      }
    } catch (SecurityException security_exception) {
      return "0";
    }
    return imei;
  }

  /**
   * With no permission or no TelephonyManager, the object comes back as newly built. A null line
   * number becomes "" and the national part is left unset.
   */
  static Tipos.clase_numero_de_movil Numero_de_Telefono(Context contexto) {
    Tipos.clase_numero_de_movil numero_de_movil = new Tipos.clase_numero_de_movil();
    try {
      TelephonyManager gestor_de_telefono = (TelephonyManager) contexto.getSystemService(Context.TELEPHONY_SERVICE);
      if (gestor_de_telefono != null) {
        numero_de_movil.numero_completo = gestor_de_telefono.getLine1Number();
        if (numero_de_movil.numero_completo == null) {
          numero_de_movil.numero_completo = "";
        } else {
          numero_de_movil.numero_nacional = Numero_de_Telefono_Nacional(numero_de_movil.numero_completo);
        }
      }
    } catch (SecurityException security_exception) {
    }
    return numero_de_movil;
  }

  static String Numero_de_Telefono_Nacional(String numero_completo) {
    String numero_nacional = "";
    if (numero_completo != null) {
      PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
      try {
        // With a null default region, libphonenumber parses only numbers written in international
        // form with "+". Example: "+34600000000" gives "600000000", and anything else gives "".
        Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(numero_completo, null);
        numero_nacional = String.valueOf(phoneNumber.getNationalNumber());
      } catch (NumberParseException e) {
      }
    }
    return numero_nacional;
  }

  static String ISO_de_la_Red_del_Pais(Context contexto) {
    String red_pais_iso = "";
    TelephonyManager gestor_de_telefono = (TelephonyManager) contexto.getSystemService(Context.TELEPHONY_SERVICE);
    if (gestor_de_telefono != null) {
      red_pais_iso = gestor_de_telefono.getNetworkCountryIso();
      if (red_pais_iso == null) red_pais_iso = "";
    }
    return red_pais_iso;
  }

  /**
   * "" when RELEASE is null, and "0" if reading it throws.
   */
  static String Version_de_Android() {
    String version_de_android;
    try {
      version_de_android = Build.VERSION.RELEASE;
      if (version_de_android == null) version_de_android = "";
    } catch (Exception ignored) {
      version_de_android = "0";
    }
    return version_de_android;
  }

  static int Version_del_SDK() {
    try {
      return Build.VERSION.SDK_INT;
    } catch (Exception ignored) {
    }
    return 0;
  }

  /**
   * Avoids repeating the maker: "Acme" with "ACME X1" gives "ACME X1", and "Acme" with "X1" gives
   * "Acme X1".
   */
  static String Nombre_del_Dispositivo() {
    String fabricante;
    String modelo;
    try {
      fabricante = Build.MANUFACTURER;
      modelo = Build.MODEL;
    } catch (Exception ignored) {
      return "";
    }
    if (fabricante == null) {
      if (modelo == null) return "";
      else return modelo;
    } else {
      if (modelo == null) return fabricante;
      else if (modelo.toUpperCase().startsWith(fabricante.toUpperCase())) return modelo;
      else return fabricante + " " + modelo;
    }
  }

  static String Obtener_Direccion_MAC_de_la_tarjeta_WIFI() {
    NetworkInterface interfase_de_red_a_usar = null;

    // Obtenemos las interfases de red (Ethernet y Wi-Fi) del móvil.
    try {
      List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
      for (NetworkInterface interfase_de_red : all) {
        // A name matching "wlan0" ignoring case is preferred. If several match, the last one wins.
        if (interfase_de_red.getName().equalsIgnoreCase("wlan0")) {
          interfase_de_red_a_usar = interfase_de_red;
        }
      }
      if (interfase_de_red_a_usar == null) {
        for (NetworkInterface interfase_de_red : all) {
          if (interfase_de_red.getName().toLowerCase().contains("eth0")) {
            interfase_de_red_a_usar = interfase_de_red;
          }
        }
      }
      // Falls back to the first interface. An empty or null interface list throws here, is caught,
      // and the method returns "".
      if (interfase_de_red_a_usar == null) interfase_de_red_a_usar = all.get(0);
    } catch (Exception ignored) {
    }

    if (interfase_de_red_a_usar != null) {
      byte[] vector_en_bytes_MAC;

      try {
        vector_en_bytes_MAC = interfase_de_red_a_usar.getHardwareAddress();
      } catch (SocketException socketException) {
        return "";
      }

      if (vector_en_bytes_MAC == null) return "";
      StringBuilder numero = new StringBuilder();
      for (byte b : vector_en_bytes_MAC) {
        // Each byte is masked to 0-255, written as hex and padded to two digits, then joined with
        // colons. Bytes 0x0A and 0xFF give "0a:ff".
        String cadena_MAC = Integer.toHexString(b & 0xFF);
        if (cadena_MAC.length() == 1) cadena_MAC = "0".concat(cadena_MAC);
        numero.append(cadena_MAC).append(":");
      }
      // Drops the trailing colon. An empty address array gives "".
      if (numero.length() > 0) {
        numero.deleteCharAt(numero.length() - 1);
      }
      return numero.toString();
    }
    else return "";
  }

}
