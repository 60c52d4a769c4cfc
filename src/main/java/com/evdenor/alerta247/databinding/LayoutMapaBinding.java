/*
 * Builds typed handles to the views of layout_mapa, either by inflating the layout or by wrapping
 * a view tree that already exists. Both inflate overloads end in bind, which looks up each
 * required child in a fixed order and passes them all to the private constructor, so a binding
 * object exists only when every view was found. If a lookup fails, bind throws at once and names
 * the missing ID. getRoot hands back the LinearLayout that bind received, and the caller is
 * expected to use it as the screen's content. Each field is final and set once, so a binding stays
 * tied to the tree it was built from.
 */
package com.evdenor.alerta247.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdenor.alerta247.R;

/**
 * Holds typed references to the views of layout_mapa that MapaActivity uses: the three panels
 * (accept the alert, alert accepted, stored-alert info) and their thirteen text views. The map
 * fragment (id map) has no field; it is reached through the fragment manager.
 */
public final class LayoutMapaBinding implements ViewBinding {
  /**
   * The same view passed to bind, already cast; getRoot returns this instance on every call.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Non-null by construction: bind breaks out before reaching the constructor if this lookup
   * returns null, and the same holds for every view field below.
   */
  @NonNull
  public final ConstraintLayout mapaCLAceptarAlerta;

  @NonNull
  public final ConstraintLayout mapaCLAlertaAceptada;

  @NonNull
  public final ConstraintLayout mapaCLInfo;

  /**
   * The text view fields are in the same alphabetical order as the constructor parameters and the
   * lookups in bind.
   */
  @NonNull
  public final TextView mapaTVAceptarAlertaAceptarAlerta;

  @NonNull
  public final TextView mapaTVCabeceraAceptarAlerta;

  @NonNull
  public final TextView mapaTVContadorFinAlertaAceptarAlerta;

  @NonNull
  public final TextView mapaTVDejarDeAyudarAlertaAceptada;

  @NonNull
  public final TextView mapaTVDireccionAceptarAlerta;

  @NonNull
  public final TextView mapaTVDireccionAlertaAceptada;

  @NonNull
  public final TextView mapaTVDireccionInfo;

  @NonNull
  public final TextView mapaTVFinAlertaAlertaAceptada;

  @NonNull
  public final TextView mapaTVNombreAceptarAlerta;

  @NonNull
  public final TextView mapaTVNombreAlertaAceptada;

  @NonNull
  public final TextView mapaTVNombreInfo;

  @NonNull
  public final TextView mapaTVRechazarAlertaAceptarAlerta;

  @NonNull
  public final TextView mapaTVTextoInfo;

  /**
   * Private; bind() is the only caller, after all lookups succeed.
   */
  private LayoutMapaBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout mapaCLAceptarAlerta, @NonNull ConstraintLayout mapaCLAlertaAceptada,
      @NonNull ConstraintLayout mapaCLInfo, @NonNull TextView mapaTVAceptarAlertaAceptarAlerta,
      @NonNull TextView mapaTVCabeceraAceptarAlerta,
      @NonNull TextView mapaTVContadorFinAlertaAceptarAlerta,
      @NonNull TextView mapaTVDejarDeAyudarAlertaAceptada,
      @NonNull TextView mapaTVDireccionAceptarAlerta,
      @NonNull TextView mapaTVDireccionAlertaAceptada, @NonNull TextView mapaTVDireccionInfo,
      @NonNull TextView mapaTVFinAlertaAlertaAceptada, @NonNull TextView mapaTVNombreAceptarAlerta,
      @NonNull TextView mapaTVNombreAlertaAceptada, @NonNull TextView mapaTVNombreInfo,
      @NonNull TextView mapaTVRechazarAlertaAceptarAlerta, @NonNull TextView mapaTVTextoInfo) {
    // Every parameter after rootView has the type of its neighbours, so the compiler would not
    // catch two swapped arguments; the order here must match the call at the end of bind.
    this.rootView = rootView;
    this.mapaCLAceptarAlerta = mapaCLAceptarAlerta;
    this.mapaCLAlertaAceptada = mapaCLAlertaAceptada;
    this.mapaCLInfo = mapaCLInfo;
    this.mapaTVAceptarAlertaAceptarAlerta = mapaTVAceptarAlertaAceptarAlerta;
    this.mapaTVCabeceraAceptarAlerta = mapaTVCabeceraAceptarAlerta;
    this.mapaTVContadorFinAlertaAceptarAlerta = mapaTVContadorFinAlertaAceptarAlerta;
    this.mapaTVDejarDeAyudarAlertaAceptada = mapaTVDejarDeAyudarAlertaAceptada;
    this.mapaTVDireccionAceptarAlerta = mapaTVDireccionAceptarAlerta;
    this.mapaTVDireccionAlertaAceptada = mapaTVDireccionAlertaAceptada;
    this.mapaTVDireccionInfo = mapaTVDireccionInfo;
    this.mapaTVFinAlertaAlertaAceptada = mapaTVFinAlertaAlertaAceptada;
    this.mapaTVNombreAceptarAlerta = mapaTVNombreAceptarAlerta;
    this.mapaTVNombreAlertaAceptada = mapaTVNombreAlertaAceptada;
    this.mapaTVNombreInfo = mapaTVNombreInfo;
    this.mapaTVRechazarAlertaAceptarAlerta = mapaTVRechazarAlertaAceptarAlerta;
    this.mapaTVTextoInfo = mapaTVTextoInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // No lookup happens here; all views were found once, in bind.
    return rootView;
  }

  @NonNull
  public static LayoutMapaBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout parameters from a container and is attached
    // nowhere; the caller adds it, for example through setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMapaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters. Attaching is manual so that the inflated root,
    // not the parent, reaches bind().
    View root = inflater.inflate(R.layout.layout_mapa, parent, false);
    // When attachToParent is true the parent must not be null, because addView is then called on
    // it.
    if (attachToParent) {
      parent.addView(root);
    }
    // The root passed here is the inflated layout itself, so bind sees layout_mapa's top-level
    // view whether or not it was attached.
    return bind(root);
  }

  @NonNull
  public static LayoutMapaBinding bind(@NonNull View rootView) {
    // Required child views are looked up in order; the first missing one is reported by ID.
    int id;
    // The labeled block gives a single exit for all failures: any break skips the constructor call
    // and falls through to the code that builds the error message.
    missingId: {
      // id is set before each lookup so that, when a lookup fails, it still holds the ID that was
      // being searched for.
      id = R.id.mapa_cL_Aceptar_Alerta;
      // findChildViewById searches the root's children and their descendants, so a view with this
      // ID must sit somewhere inside the root.
      ConstraintLayout mapaCLAceptarAlerta = ViewBindings.findChildViewById(rootView, id);
      if (mapaCLAceptarAlerta == null) {
        break missingId;
      }

      id = R.id.mapa_cL_Alerta_Aceptada;
      ConstraintLayout mapaCLAlertaAceptada = ViewBindings.findChildViewById(rootView, id);
      if (mapaCLAlertaAceptada == null) {
        break missingId;
      }

      id = R.id.mapa_cL_Info;
      ConstraintLayout mapaCLInfo = ViewBindings.findChildViewById(rootView, id);
      // Example: if the layout has no mapa_cL_Info, the first two lookups succeed, this one
      // returns null, id stays R.id.mapa_cL_Info, and the exception message ends in that ID's
      // resource name of the form package:id/mapa_cL_Info.
      if (mapaCLInfo == null) {
        break missingId;
      }

      id = R.id.mapa_tV_Aceptar_Alerta_Aceptar_Alerta;
      TextView mapaTVAceptarAlertaAceptarAlerta = ViewBindings.findChildViewById(rootView, id);
      if (mapaTVAceptarAlertaAceptarAlerta == null) {
        break missingId;
      }

      id = R.id.mapa_tV_Cabecera_Aceptar_Alerta;
      TextView mapaTVCabeceraAceptarAlerta = ViewBindings.findChildViewById(rootView, id);
      if (mapaTVCabeceraAceptarAlerta == null) {
        break missingId;
      }

      id = R.id.mapa_tV_Contador_Fin_Alerta_Aceptar_Alerta;
      TextView mapaTVContadorFinAlertaAceptarAlerta = ViewBindings.findChildViewById(rootView, id);
      if (mapaTVContadorFinAlertaAceptarAlerta == null) {
        break missingId;
      }

      id = R.id.mapa_tV_Dejar_de_Ayudar_Alerta_Aceptada;
      TextView mapaTVDejarDeAyudarAlertaAceptada = ViewBindings.findChildViewById(rootView, id);
      if (mapaTVDejarDeAyudarAlertaAceptada == null) {
        break missingId;
      }

      id = R.id.mapa_tV_Direccion_Aceptar_Alerta;
      TextView mapaTVDireccionAceptarAlerta = ViewBindings.findChildViewById(rootView, id);
      if (mapaTVDireccionAceptarAlerta == null) {
        break missingId;
      }

      id = R.id.mapa_tV_Direccion_Alerta_Aceptada;
      TextView mapaTVDireccionAlertaAceptada = ViewBindings.findChildViewById(rootView, id);
      if (mapaTVDireccionAlertaAceptada == null) {
        break missingId;
      }

      id = R.id.mapa_tV_Direccion_Info;
      TextView mapaTVDireccionInfo = ViewBindings.findChildViewById(rootView, id);
      if (mapaTVDireccionInfo == null) {
        break missingId;
      }

      id = R.id.mapa_tV_Fin_Alerta_Alerta_Aceptada;
      TextView mapaTVFinAlertaAlertaAceptada = ViewBindings.findChildViewById(rootView, id);
      if (mapaTVFinAlertaAlertaAceptada == null) {
        break missingId;
      }

      id = R.id.mapa_tV_Nombre_Aceptar_Alerta;
      TextView mapaTVNombreAceptarAlerta = ViewBindings.findChildViewById(rootView, id);
      if (mapaTVNombreAceptarAlerta == null) {
        break missingId;
      }

      id = R.id.mapa_tV_Nombre_Alerta_Aceptada;
      TextView mapaTVNombreAlertaAceptada = ViewBindings.findChildViewById(rootView, id);
      if (mapaTVNombreAlertaAceptada == null) {
        break missingId;
      }

      id = R.id.mapa_tV_Nombre_Info;
      TextView mapaTVNombreInfo = ViewBindings.findChildViewById(rootView, id);
      if (mapaTVNombreInfo == null) {
        break missingId;
      }

      id = R.id.mapa_tV_Rechazar_Alerta_Aceptar_Alerta;
      TextView mapaTVRechazarAlertaAceptarAlerta = ViewBindings.findChildViewById(rootView, id);
      if (mapaTVRechazarAlertaAceptarAlerta == null) {
        break missingId;
      }

      id = R.id.mapa_tV_Texto_Info;
      TextView mapaTVTextoInfo = ViewBindings.findChildViewById(rootView, id);
      if (mapaTVTextoInfo == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise this cast throws ClassCastException.
      return new LayoutMapaBinding((LinearLayout) rootView, mapaCLAceptarAlerta,
          mapaCLAlertaAceptada, mapaCLInfo, mapaTVAceptarAlertaAceptarAlerta,
          mapaTVCabeceraAceptarAlerta, mapaTVContadorFinAlertaAceptarAlerta,
          mapaTVDejarDeAyudarAlertaAceptada, mapaTVDireccionAceptarAlerta,
          mapaTVDireccionAlertaAceptada, mapaTVDireccionInfo, mapaTVFinAlertaAlertaAceptada,
          mapaTVNombreAceptarAlerta, mapaTVNombreAlertaAceptada, mapaTVNombreInfo,
          mapaTVRechazarAlertaAceptarAlerta, mapaTVTextoInfo);
    }
    // Only a break reaches this line, so id names the first view in check order that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, and it passes up through either inflate overload to the
    // caller unchanged.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
