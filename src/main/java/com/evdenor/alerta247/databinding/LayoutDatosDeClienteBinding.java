/*
 * Holds direct references to the views of the layout_datos_de_cliente layout so callers can reach
 * them without their own findViewById calls. The inflate overloads inflate that layout and hand
 * the new tree to bind, and bind can also be called on a tree that was inflated elsewhere. bind
 * looks up every required id under the root in a fixed order and, when all are found, passes the
 * views to the private constructor, which stores them in final fields. If any lookup returns null,
 * bind stops at that id and throws a NullPointerException naming it, so a binding with a missing
 * view is never returned.
 */
package com.evdenor.alerta247.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdenor.alerta247.R;

/**
 * Instances come only from bind, because the constructor is private. Each field is final and
 * checked non-null before construction, so a binding keeps pointing at the views of the one tree
 * it was built from; if the layout is inflated again, a new binding is needed to reach the new
 * views.
 */
public final class LayoutDatosDeClienteBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot. bind casts the view it is given to
   * ConstraintLayout, so the layout's top element must be a ConstraintLayout or a subclass.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView: bind gets it by casting the root itself rather than by an id lookup,
   * so it is the only public field that is not searched for below the root.
   */
  @NonNull
  public final ConstraintLayout datosDeClienteCL;

  /**
   * The four datosDelClienteB fields are typed TextView because bind assigns each lookup result to
   * a TextView local. If the layout put a view that is not a TextView, or a subclass of one, under
   * one of these ids, that assignment throws ClassCastException instead of reaching the null
   * check.
   */
  @NonNull
  public final TextView datosDelClienteBAceptar;

  @NonNull
  public final TextView datosDelClienteBBuscarBotonBluetooth;

  @NonNull
  public final TextView datosDelClienteBDesregistrar;

  @NonNull
  public final TextView datosDelClienteBEnviarAlertaDePrueba;

  /**
   * These four checkbox fields need the view in the layout to be an AppCompatCheckBox or a
   * subclass; any other view type under the same id fails the cast in bind.
   */
  @NonNull
  public final AppCompatCheckBox datosDelClienteCBGenerarAlertaConBotonBluetooth;

  @NonNull
  public final AppCompatCheckBox datosDelClienteCBGenerarAlertaConBotonEnApp;

  @NonNull
  public final AppCompatCheckBox datosDelClienteCBSonido;

  @NonNull
  public final AppCompatCheckBox datosDelClienteCBVibrar;

  /**
   * Each ConstraintLayout field from here through datosDelClienteCLModoDeAlerta is found below the
   * root by its own id, unlike datosDeClienteCL, which is the root itself.
   */
  @NonNull
  public final ConstraintLayout datosDelClienteCLBarraDeProgreso;

  @NonNull
  public final ConstraintLayout datosDelClienteCLBlueTooth;

  @NonNull
  public final ConstraintLayout datosDelClienteCLBotones;

  @NonNull
  public final ConstraintLayout datosDelClienteCLCabecera;

  @NonNull
  public final ConstraintLayout datosDelClienteCLConfiguracionBlueTooth;

  @NonNull
  public final ConstraintLayout datosDelClienteCLContactos;

  @NonNull
  public final ConstraintLayout datosDelClienteCLDatosPersonales;

  @NonNull
  public final ConstraintLayout datosDelClienteCLDesregistrarNumero;

  @NonNull
  public final ConstraintLayout datosDelClienteCLDetalle;

  @NonNull
  public final ConstraintLayout datosDelClienteCLModoDeAlerta;

  /**
   * The image views are required like every other field, so a layout that drops one of these ids
   * makes bind throw even if no caller ever touches that image.
   */
  @NonNull
  public final ImageView datosDelClienteIVGenerarAlertaConBoton;

  @NonNull
  public final ImageView datosDelClienteIVGenerarAlertaConBotonBluetooth;

  @NonNull
  public final ImageView datosDelClienteIVImagen;

  @NonNull
  public final ImageView datosDelClienteIVLogoCabecera;

  @NonNull
  public final ImageView datosDelClienteIVNumeroDePulsaciones;

  @NonNull
  public final ImageView datosDelClienteIVSonido;

  @NonNull
  public final ImageView datosDelClienteIVVibrar;

  @NonNull
  public final LinearLayout datosDelClienteLLCabecera;

  @NonNull
  public final ProgressBar datosDelClientePBBarraDeProgreso;

  /**
   * Bound as the RecyclerView itself; nothing here sets an adapter or layout manager, so the
   * caller must supply both before it can show any item.
   */
  @NonNull
  public final RecyclerView datosDelClienteRVNumerosALosQueAvisar;

  /**
   * Bound with whatever entries the layout gives it; the binding sets no adapter and no selection.
   */
  @NonNull
  public final Spinner datosDelClienteSNumeroDePulsaciones;

  /**
   * Holding the ScrollView does not change how its contents are reached: the views inside it are
   * bound through their own fields.
   */
  @NonNull
  public final ScrollView datosDelClienteSV;

  @NonNull
  public final TextView datosDelClienteTVBarraDeProgreso;

  @NonNull
  public final TextView datosDelClienteTVBotonBluetooth;

  @NonNull
  public final TextView datosDelClienteTVCabecera;

  @NonNull
  public final TextView datosDelClienteTVCiudad;

  @NonNull
  public final TextView datosDelClienteTVDepartamento;

  /**
   * Bound from the id datos_del_cliente_tV_Direccion__Vehiculo_Matricula, whose double underscore
   * does not appear in the field name; search the layout by that id, not by the field name.
   */
  @NonNull
  public final TextView datosDelClienteTVDireccionVehiculoMatricula;

  @NonNull
  public final TextView datosDelClienteTVDocumentoIdentificacion;

  @NonNull
  public final TextView datosDelClienteTVEmail;

  @NonNull
  public final TextView datosDelClienteTVInfo;

  @NonNull
  public final TextView datosDelClienteTVModificarNumerosALosQueLlamar;

  @NonNull
  public final TextView datosDelClienteTVNombre;

  @NonNull
  public final TextView datosDelClienteTVSector;

  @NonNull
  public final TextView datosDelClienteTVTituloBotonDeAlerta;

  @NonNull
  public final TextView datosDelClienteTVTituloBotonDeAlerta2;

  @NonNull
  public final TextView datosDelClienteTVTituloCambiarNumero;

  @NonNull
  public final TextView datosDelClienteTVTituloContactos;

  @NonNull
  public final TextView datosDelClienteTVTituloDesregistrar;

  @NonNull
  public final TextView datosDelClienteTVTituloNumeroDePulsaciones;

  /**
   * Bound from the ids linearLayout, linearLayout3, linearLayout6 and linearLayout7, which lack
   * the datos_del_cliente prefix the other ids share; they are still required, so removing any of
   * them from the layout makes bind throw.
   */
  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final LinearLayout linearLayout3;

  @NonNull
  public final LinearLayout linearLayout6;

  @NonNull
  public final LinearLayout linearLayout7;

  /**
   * Only bind calls this, after it has checked every argument for null. The constructor stores the
   * references as given and performs no checks of its own, so any new field must get a matching
   * lookup and null check in bind as well.
   */
  private LayoutDatosDeClienteBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout datosDeClienteCL, @NonNull TextView datosDelClienteBAceptar,
      @NonNull TextView datosDelClienteBBuscarBotonBluetooth,
      @NonNull TextView datosDelClienteBDesregistrar,
      @NonNull TextView datosDelClienteBEnviarAlertaDePrueba,
      @NonNull AppCompatCheckBox datosDelClienteCBGenerarAlertaConBotonBluetooth,
      @NonNull AppCompatCheckBox datosDelClienteCBGenerarAlertaConBotonEnApp,
      @NonNull AppCompatCheckBox datosDelClienteCBSonido,
      @NonNull AppCompatCheckBox datosDelClienteCBVibrar,
      @NonNull ConstraintLayout datosDelClienteCLBarraDeProgreso,
      @NonNull ConstraintLayout datosDelClienteCLBlueTooth,
      @NonNull ConstraintLayout datosDelClienteCLBotones,
      @NonNull ConstraintLayout datosDelClienteCLCabecera,
      @NonNull ConstraintLayout datosDelClienteCLConfiguracionBlueTooth,
      @NonNull ConstraintLayout datosDelClienteCLContactos,
      @NonNull ConstraintLayout datosDelClienteCLDatosPersonales,
      @NonNull ConstraintLayout datosDelClienteCLDesregistrarNumero,
      @NonNull ConstraintLayout datosDelClienteCLDetalle,
      @NonNull ConstraintLayout datosDelClienteCLModoDeAlerta,
      @NonNull ImageView datosDelClienteIVGenerarAlertaConBoton,
      @NonNull ImageView datosDelClienteIVGenerarAlertaConBotonBluetooth,
      @NonNull ImageView datosDelClienteIVImagen, @NonNull ImageView datosDelClienteIVLogoCabecera,
      @NonNull ImageView datosDelClienteIVNumeroDePulsaciones,
      @NonNull ImageView datosDelClienteIVSonido, @NonNull ImageView datosDelClienteIVVibrar,
      @NonNull LinearLayout datosDelClienteLLCabecera,
      @NonNull ProgressBar datosDelClientePBBarraDeProgreso,
      @NonNull RecyclerView datosDelClienteRVNumerosALosQueAvisar,
      @NonNull Spinner datosDelClienteSNumeroDePulsaciones, @NonNull ScrollView datosDelClienteSV,
      @NonNull TextView datosDelClienteTVBarraDeProgreso,
      @NonNull TextView datosDelClienteTVBotonBluetooth,
      @NonNull TextView datosDelClienteTVCabecera, @NonNull TextView datosDelClienteTVCiudad,
      @NonNull TextView datosDelClienteTVDepartamento,
      @NonNull TextView datosDelClienteTVDireccionVehiculoMatricula,
      @NonNull TextView datosDelClienteTVDocumentoIdentificacion,
      @NonNull TextView datosDelClienteTVEmail, @NonNull TextView datosDelClienteTVInfo,
      @NonNull TextView datosDelClienteTVModificarNumerosALosQueLlamar,
      @NonNull TextView datosDelClienteTVNombre, @NonNull TextView datosDelClienteTVSector,
      @NonNull TextView datosDelClienteTVTituloBotonDeAlerta,
      @NonNull TextView datosDelClienteTVTituloBotonDeAlerta2,
      @NonNull TextView datosDelClienteTVTituloCambiarNumero,
      @NonNull TextView datosDelClienteTVTituloContactos,
      @NonNull TextView datosDelClienteTVTituloDesregistrar,
      @NonNull TextView datosDelClienteTVTituloNumeroDePulsaciones, @NonNull LinearLayout linearLayout,
      @NonNull LinearLayout linearLayout3, @NonNull LinearLayout linearLayout6,
      @NonNull LinearLayout linearLayout7) {
    this.rootView = rootView;
    this.datosDeClienteCL = datosDeClienteCL;
    this.datosDelClienteBAceptar = datosDelClienteBAceptar;
    this.datosDelClienteBBuscarBotonBluetooth = datosDelClienteBBuscarBotonBluetooth;
    this.datosDelClienteBDesregistrar = datosDelClienteBDesregistrar;
    this.datosDelClienteBEnviarAlertaDePrueba = datosDelClienteBEnviarAlertaDePrueba;
    this.datosDelClienteCBGenerarAlertaConBotonBluetooth = datosDelClienteCBGenerarAlertaConBotonBluetooth;
    this.datosDelClienteCBGenerarAlertaConBotonEnApp = datosDelClienteCBGenerarAlertaConBotonEnApp;
    this.datosDelClienteCBSonido = datosDelClienteCBSonido;
    this.datosDelClienteCBVibrar = datosDelClienteCBVibrar;
    this.datosDelClienteCLBarraDeProgreso = datosDelClienteCLBarraDeProgreso;
    this.datosDelClienteCLBlueTooth = datosDelClienteCLBlueTooth;
    this.datosDelClienteCLBotones = datosDelClienteCLBotones;
    this.datosDelClienteCLCabecera = datosDelClienteCLCabecera;
    this.datosDelClienteCLConfiguracionBlueTooth = datosDelClienteCLConfiguracionBlueTooth;
    this.datosDelClienteCLContactos = datosDelClienteCLContactos;
    this.datosDelClienteCLDatosPersonales = datosDelClienteCLDatosPersonales;
    this.datosDelClienteCLDesregistrarNumero = datosDelClienteCLDesregistrarNumero;
    this.datosDelClienteCLDetalle = datosDelClienteCLDetalle;
    this.datosDelClienteCLModoDeAlerta = datosDelClienteCLModoDeAlerta;
    this.datosDelClienteIVGenerarAlertaConBoton = datosDelClienteIVGenerarAlertaConBoton;
    this.datosDelClienteIVGenerarAlertaConBotonBluetooth = datosDelClienteIVGenerarAlertaConBotonBluetooth;
    this.datosDelClienteIVImagen = datosDelClienteIVImagen;
    this.datosDelClienteIVLogoCabecera = datosDelClienteIVLogoCabecera;
    this.datosDelClienteIVNumeroDePulsaciones = datosDelClienteIVNumeroDePulsaciones;
    this.datosDelClienteIVSonido = datosDelClienteIVSonido;
    this.datosDelClienteIVVibrar = datosDelClienteIVVibrar;
    this.datosDelClienteLLCabecera = datosDelClienteLLCabecera;
    this.datosDelClientePBBarraDeProgreso = datosDelClientePBBarraDeProgreso;
    this.datosDelClienteRVNumerosALosQueAvisar = datosDelClienteRVNumerosALosQueAvisar;
    this.datosDelClienteSNumeroDePulsaciones = datosDelClienteSNumeroDePulsaciones;
    this.datosDelClienteSV = datosDelClienteSV;
    this.datosDelClienteTVBarraDeProgreso = datosDelClienteTVBarraDeProgreso;
    this.datosDelClienteTVBotonBluetooth = datosDelClienteTVBotonBluetooth;
    this.datosDelClienteTVCabecera = datosDelClienteTVCabecera;
    this.datosDelClienteTVCiudad = datosDelClienteTVCiudad;
    this.datosDelClienteTVDepartamento = datosDelClienteTVDepartamento;
    this.datosDelClienteTVDireccionVehiculoMatricula = datosDelClienteTVDireccionVehiculoMatricula;
    this.datosDelClienteTVDocumentoIdentificacion = datosDelClienteTVDocumentoIdentificacion;
    this.datosDelClienteTVEmail = datosDelClienteTVEmail;
    this.datosDelClienteTVInfo = datosDelClienteTVInfo;
    this.datosDelClienteTVModificarNumerosALosQueLlamar = datosDelClienteTVModificarNumerosALosQueLlamar;
    this.datosDelClienteTVNombre = datosDelClienteTVNombre;
    this.datosDelClienteTVSector = datosDelClienteTVSector;
    this.datosDelClienteTVTituloBotonDeAlerta = datosDelClienteTVTituloBotonDeAlerta;
    this.datosDelClienteTVTituloBotonDeAlerta2 = datosDelClienteTVTituloBotonDeAlerta2;
    this.datosDelClienteTVTituloCambiarNumero = datosDelClienteTVTituloCambiarNumero;
    this.datosDelClienteTVTituloContactos = datosDelClienteTVTituloContactos;
    this.datosDelClienteTVTituloDesregistrar = datosDelClienteTVTituloDesregistrar;
    this.datosDelClienteTVTituloNumeroDePulsaciones = datosDelClienteTVTituloNumeroDePulsaciones;
    this.linearLayout = linearLayout;
    this.linearLayout3 = linearLayout3;
    this.linearLayout6 = linearLayout6;
    this.linearLayout7 = linearLayout7;
  }

  /**
   * Narrows the ViewBinding return type to ConstraintLayout. The value is the same view that was
   * passed to bind, so every bound view is a descendant of it.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDatosDeClienteBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with parent null and attachToParent false, so the null
    // parent is never passed to addView.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout, optionally attaches it, then binds it. When attachToParent is true,
   * parent must be non-null, or the addView call throws NullPointerException. The returned
   * binding's root is always the inflated layout, never parent.
   */
  @NonNull
  public static LayoutDatosDeClienteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, because inflate with true would return
    // parent rather than the new view. The parent argument is still used to build LayoutParams
    // from the root's layout attributes; with a null parent those attributes are not turned into
    // LayoutParams.
    View root = inflater.inflate(R.layout.layout_datos_de_cliente, parent, false);
    if (attachToParent) {
      // addView with no index appends the root as the last child and uses the LayoutParams it
      // received from the inflater above.
      parent.addView(root);
    }
    // bind verifies the new tree; if it throws, a root already added just above stays inside
    // parent.
    return bind(root);
  }

  /**
   * Accepts any view whose tree contains the required ids, not only one produced by inflate above.
   * It first casts the root, then looks up each id, then constructs the binding; the first failing
   * step ends the call with an exception.
   */
  @NonNull
  public static LayoutDatosDeClienteBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every lookup sets id first and breaks out of this labeled block on null, skipping the
    // constructor call. Because id is declared outside the block, after a break it still holds the
    // id that failed. Only the first missing view in this order is reported, and ids after it are
    // not checked at all.
    missingId: {
      // The root is bound by a cast, not a lookup; if the top view is not a ConstraintLayout,
      // ClassCastException is thrown here, before any id is checked.
      ConstraintLayout datosDeClienteCL = (ConstraintLayout) rootView;

      id = R.id.datos_del_cliente_b_Aceptar;
      // findChildViewById returns null when rootView is not a ViewGroup or when none of its
      // children, searched through all nested levels, has this id. Visibility plays no part, so a
      // hidden or gone view still counts as present.
      TextView datosDelClienteBAceptar = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteBAceptar == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_b_Buscar_Boton_Bluetooth;
      TextView datosDelClienteBBuscarBotonBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteBBuscarBotonBluetooth == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_b_Desregistrar;
      TextView datosDelClienteBDesregistrar = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteBDesregistrar == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_b_Enviar_Alerta_de_Prueba;
      TextView datosDelClienteBEnviarAlertaDePrueba = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteBEnviarAlertaDePrueba == null) {
        break missingId;
      }

      // The Bluetooth and in-app alert checkboxes have separate ids, and both must exist in the
      // layout even when one of them is hidden at run time, since the lookup ignores visibility.
      id = R.id.datos_del_cliente_cB_Generar_Alerta_con_Boton_Bluetooth;
      AppCompatCheckBox datosDelClienteCBGenerarAlertaConBotonBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteCBGenerarAlertaConBotonBluetooth == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_cB_Generar_Alerta_con_Boton_en_app;
      AppCompatCheckBox datosDelClienteCBGenerarAlertaConBotonEnApp = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteCBGenerarAlertaConBotonEnApp == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_cB_Sonido;
      AppCompatCheckBox datosDelClienteCBSonido = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteCBSonido == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_cB_Vibrar;
      AppCompatCheckBox datosDelClienteCBVibrar = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteCBVibrar == null) {
        break missingId;
      }

      // Container views are looked up exactly like leaf views; finding a container does not
      // satisfy the lookups for the views inside it, which each need their own id check.
      id = R.id.datos_del_cliente_cL_Barra_de_Progreso;
      ConstraintLayout datosDelClienteCLBarraDeProgreso = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteCLBarraDeProgreso == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_cL_BlueTooth;
      ConstraintLayout datosDelClienteCLBlueTooth = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteCLBlueTooth == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_cL_Botones;
      ConstraintLayout datosDelClienteCLBotones = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteCLBotones == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_cL_Cabecera;
      ConstraintLayout datosDelClienteCLCabecera = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteCLCabecera == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_cL_Configuracion_BlueTooth;
      ConstraintLayout datosDelClienteCLConfiguracionBlueTooth = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteCLConfiguracionBlueTooth == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_cL_Contactos;
      ConstraintLayout datosDelClienteCLContactos = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteCLContactos == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_cL_Datos_Personales;
      ConstraintLayout datosDelClienteCLDatosPersonales = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteCLDatosPersonales == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_cL_Desregistrar_Numero;
      ConstraintLayout datosDelClienteCLDesregistrarNumero = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteCLDesregistrarNumero == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_cL_Detalle;
      ConstraintLayout datosDelClienteCLDetalle = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteCLDetalle == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_cL_Modo_de_Alerta;
      ConstraintLayout datosDelClienteCLModoDeAlerta = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteCLModoDeAlerta == null) {
        break missingId;
      }

      // The lookup order follows the field declaration order, so when several ids are missing, the
      // one declared earliest is the one named in the exception.
      id = R.id.datos_del_cliente_iV_Generar_Alerta_con_Boton;
      ImageView datosDelClienteIVGenerarAlertaConBoton = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteIVGenerarAlertaConBoton == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_iV_Generar_Alerta_con_Boton_Bluetooth;
      ImageView datosDelClienteIVGenerarAlertaConBotonBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteIVGenerarAlertaConBotonBluetooth == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_iV_Imagen;
      ImageView datosDelClienteIVImagen = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteIVImagen == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_iV_Logo_Cabecera;
      ImageView datosDelClienteIVLogoCabecera = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteIVLogoCabecera == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_iV_Numero_de_Pulsaciones;
      ImageView datosDelClienteIVNumeroDePulsaciones = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteIVNumeroDePulsaciones == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_iV_Sonido;
      ImageView datosDelClienteIVSonido = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteIVSonido == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_iV_Vibrar;
      ImageView datosDelClienteIVVibrar = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteIVVibrar == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_lL_Cabecera;
      LinearLayout datosDelClienteLLCabecera = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteLLCabecera == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_pB_Barra_de_Progreso;
      ProgressBar datosDelClientePBBarraDeProgreso = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClientePBBarraDeProgreso == null) {
        break missingId;
      }

      // The cast to RecyclerView happens on this assignment; a different view type under this id
      // throws ClassCastException here, not the NullPointerException below.
      id = R.id.datos_del_cliente_rV_Numeros_a_los_que_Avisar;
      RecyclerView datosDelClienteRVNumerosALosQueAvisar = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteRVNumerosALosQueAvisar == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_s_Numero_de_Pulsaciones;
      Spinner datosDelClienteSNumeroDePulsaciones = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteSNumeroDePulsaciones == null) {
        break missingId;
      }

      // Views placed inside the ScrollView are still found by later lookups on rootView, because
      // the search descends through every level under the root and does not stop at the
      // ScrollView.
      id = R.id.datos_del_cliente_SV;
      ScrollView datosDelClienteSV = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteSV == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_tV_Barra_de_Progreso;
      TextView datosDelClienteTVBarraDeProgreso = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteTVBarraDeProgreso == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_tV_Boton_Bluetooth;
      TextView datosDelClienteTVBotonBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteTVBotonBluetooth == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_tV_Cabecera;
      TextView datosDelClienteTVCabecera = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteTVCabecera == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_tV_Ciudad;
      TextView datosDelClienteTVCiudad = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteTVCiudad == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_tV_Departamento;
      TextView datosDelClienteTVDepartamento = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteTVDepartamento == null) {
        break missingId;
      }

      // The double underscore in this id is part of the resource name; the exception message for a
      // missing view uses this spelling, not the field name.
      id = R.id.datos_del_cliente_tV_Direccion__Vehiculo_Matricula;
      TextView datosDelClienteTVDireccionVehiculoMatricula = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteTVDireccionVehiculoMatricula == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_tV_Documento_Identificacion;
      TextView datosDelClienteTVDocumentoIdentificacion = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteTVDocumentoIdentificacion == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_tV_Email;
      TextView datosDelClienteTVEmail = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteTVEmail == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_tV_Info;
      TextView datosDelClienteTVInfo = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteTVInfo == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_tV_Modificar_Numeros_a_los_que_Llamar;
      TextView datosDelClienteTVModificarNumerosALosQueLlamar = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteTVModificarNumerosALosQueLlamar == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_tV_Nombre;
      TextView datosDelClienteTVNombre = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteTVNombre == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_tV_Sector;
      TextView datosDelClienteTVSector = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteTVSector == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_tV_Titulo_Boton_de_Alerta;
      TextView datosDelClienteTVTituloBotonDeAlerta = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteTVTituloBotonDeAlerta == null) {
        break missingId;
      }

      // This id differs from the previous one only by its trailing 2, and each resolves to its own
      // view; swapping them in the layout swaps which field gets which view.
      id = R.id.datos_del_cliente_tV_Titulo_Boton_de_Alerta2;
      TextView datosDelClienteTVTituloBotonDeAlerta2 = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteTVTituloBotonDeAlerta2 == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_tV_Titulo_Cambiar_Numero;
      TextView datosDelClienteTVTituloCambiarNumero = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteTVTituloCambiarNumero == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_tV_Titulo_Contactos;
      TextView datosDelClienteTVTituloContactos = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteTVTituloContactos == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_tV_Titulo_Desregistrar;
      TextView datosDelClienteTVTituloDesregistrar = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteTVTituloDesregistrar == null) {
        break missingId;
      }

      id = R.id.datos_del_cliente_tV_Titulo_Numero_de_Pulsaciones;
      TextView datosDelClienteTVTituloNumeroDePulsaciones = ViewBindings.findChildViewById(rootView, id);
      if (datosDelClienteTVTituloNumeroDePulsaciones == null) {
        break missingId;
      }

      // The last four ids are checked the same way as the rest; if one of them is the first
      // missing id, the message names that plain id, for example one ending in id/linearLayout6.
      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.linearLayout3;
      LinearLayout linearLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout3 == null) {
        break missingId;
      }

      id = R.id.linearLayout6;
      LinearLayout linearLayout6 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout6 == null) {
        break missingId;
      }

      id = R.id.linearLayout7;
      LinearLayout linearLayout7 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout7 == null) {
        break missingId;
      }

      // Reached only when every lookup above returned non-null. Arguments must follow the
      // constructor's parameter order exactly, and the first two are the same root object, once as
      // rootView and once as datosDeClienteCL.
      return new LayoutDatosDeClienteBinding((ConstraintLayout) rootView, datosDeClienteCL,
          datosDelClienteBAceptar, datosDelClienteBBuscarBotonBluetooth,
          datosDelClienteBDesregistrar, datosDelClienteBEnviarAlertaDePrueba,
          datosDelClienteCBGenerarAlertaConBotonBluetooth, datosDelClienteCBGenerarAlertaConBotonEnApp,
          datosDelClienteCBSonido, datosDelClienteCBVibrar, datosDelClienteCLBarraDeProgreso,
          datosDelClienteCLBlueTooth, datosDelClienteCLBotones, datosDelClienteCLCabecera,
          datosDelClienteCLConfiguracionBlueTooth, datosDelClienteCLContactos,
          datosDelClienteCLDatosPersonales, datosDelClienteCLDesregistrarNumero,
          datosDelClienteCLDetalle, datosDelClienteCLModoDeAlerta,
          datosDelClienteIVGenerarAlertaConBoton, datosDelClienteIVGenerarAlertaConBotonBluetooth,
          datosDelClienteIVImagen, datosDelClienteIVLogoCabecera, datosDelClienteIVNumeroDePulsaciones,
          datosDelClienteIVSonido, datosDelClienteIVVibrar, datosDelClienteLLCabecera,
          datosDelClientePBBarraDeProgreso, datosDelClienteRVNumerosALosQueAvisar,
          datosDelClienteSNumeroDePulsaciones, datosDelClienteSV, datosDelClienteTVBarraDeProgreso,
          datosDelClienteTVBotonBluetooth, datosDelClienteTVCabecera, datosDelClienteTVCiudad,
          datosDelClienteTVDepartamento, datosDelClienteTVDireccionVehiculoMatricula,
          datosDelClienteTVDocumentoIdentificacion, datosDelClienteTVEmail, datosDelClienteTVInfo,
          datosDelClienteTVModificarNumerosALosQueLlamar, datosDelClienteTVNombre,
          datosDelClienteTVSector, datosDelClienteTVTituloBotonDeAlerta,
          datosDelClienteTVTituloBotonDeAlerta2, datosDelClienteTVTituloCambiarNumero,
          datosDelClienteTVTituloContactos, datosDelClienteTVTituloDesregistrar,
          datosDelClienteTVTituloNumeroDePulsaciones, linearLayout, linearLayout3, linearLayout6,
          linearLayout7);
    }
    // Runs only after a break out of the labeled block. getResourceName turns the int id into its
    // package:type/entry name; for example, if the datos_del_cliente_cB_Sonido lookup returned
    // null, id still holds that value and the name ends in id/datos_del_cliente_cB_Sonido.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as an unchecked NullPointerException, so callers of bind and of both inflate
    // overloads are not forced to catch it. No binding object exists when it is thrown, and the
    // message carries the resource name of the single missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
