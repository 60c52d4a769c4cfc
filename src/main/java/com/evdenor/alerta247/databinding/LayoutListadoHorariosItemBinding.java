/*
 * Wraps one inflated list-item layout and exposes its root and eleven child views as final fields,
 * so callers avoid repeated lookups. Either inflate overload builds the view hierarchy from the
 * layout resource and passes it to bind. bind can also be called directly on an existing item
 * view; it resolves every required child by ID and constructs the instance. Either every child is
 * found or no instance is created, and a built instance never changes afterwards.
 */
package com.evdenor.alerta247.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdenor.alerta247.R;

public final class LayoutListadoHorariosItemBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same object as itemListadoHorariosCL, because bind passes
   * rootView for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout itemListadoHorariosCL;

  @NonNull
  public final ImageView itemListadoHorariosIVCambiar;

  @NonNull
  public final ImageView itemListadoHorariosIVCuadroTick;

  @NonNull
  public final ImageView itemListadoHorariosIVEstado;

  @NonNull
  public final TextView itemListadoHorariosTVDomingo;

  @NonNull
  public final TextView itemListadoHorariosTVJueves;

  @NonNull
  public final TextView itemListadoHorariosTVLunes;

  @NonNull
  public final TextView itemListadoHorariosTVMartes;

  @NonNull
  public final TextView itemListadoHorariosTVMiercoles;

  @NonNull
  public final TextView itemListadoHorariosTVSabado;

  @NonNull
  public final TextView itemListadoHorariosTVTitulo;

  @NonNull
  public final TextView itemListadoHorariosTVViernes;

  /**
   * Private, so the only instances are those built by bind after every lookup has succeeded; it
   * only stores the references.
   */
  private LayoutListadoHorariosItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout itemListadoHorariosCL,
      @NonNull ImageView itemListadoHorariosIVCambiar,
      @NonNull ImageView itemListadoHorariosIVCuadroTick,
      @NonNull ImageView itemListadoHorariosIVEstado,
      @NonNull TextView itemListadoHorariosTVDomingo,
      @NonNull TextView itemListadoHorariosTVJueves, @NonNull TextView itemListadoHorariosTVLunes,
      @NonNull TextView itemListadoHorariosTVMartes,
      @NonNull TextView itemListadoHorariosTVMiercoles,
      @NonNull TextView itemListadoHorariosTVSabado, @NonNull TextView itemListadoHorariosTVTitulo,
      @NonNull TextView itemListadoHorariosTVViernes) {
    this.rootView = rootView;
    this.itemListadoHorariosCL = itemListadoHorariosCL;
    this.itemListadoHorariosIVCambiar = itemListadoHorariosIVCambiar;
    this.itemListadoHorariosIVCuadroTick = itemListadoHorariosIVCuadroTick;
    this.itemListadoHorariosIVEstado = itemListadoHorariosIVEstado;
    this.itemListadoHorariosTVDomingo = itemListadoHorariosTVDomingo;
    this.itemListadoHorariosTVJueves = itemListadoHorariosTVJueves;
    this.itemListadoHorariosTVLunes = itemListadoHorariosTVLunes;
    this.itemListadoHorariosTVMartes = itemListadoHorariosTVMartes;
    this.itemListadoHorariosTVMiercoles = itemListadoHorariosTVMiercoles;
    this.itemListadoHorariosTVSabado = itemListadoHorariosTVSabado;
    this.itemListadoHorariosTVTitulo = itemListadoHorariosTVTitulo;
    this.itemListadoHorariosTVViernes = itemListadoHorariosTVViernes;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent, so the root gets no layout params from a container and is left detached.
   */
  @NonNull
  public static LayoutListadoHorariosItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it.
   */
  @NonNull
  public static LayoutListadoHorariosItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when attaching, so a given parent only supplies
    // layout params. The view is then added by hand below, which keeps the returned view as the
    // inflated root rather than the parent that bind would otherwise receive.
    View root = inflater.inflate(R.layout.layout_listado_horarios_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws ClassCastException if rootView is not a ConstraintLayout, and NullPointerException
   * naming the first child it cannot find; on success all twelve public fields are non-null.
   */
  @NonNull
  public static LayoutListadoHorariosItemBinding bind(@NonNull View rootView) {
    // Required child views are looked up in order; the first missing one is reported by ID.
    int id;
    // Each failed lookup breaks out of this block with id still holding the resource just tried;
    // the return at the end is the only way to leave the method from inside it.
    missingId: {
      // The root itself fills the CL field, so it is cast instead of looked up; this cast runs
      // before any child check.
      ConstraintLayout itemListadoHorariosCL = (ConstraintLayout) rootView;

      id = R.id.item_listado_horarios_iV_Cambiar;
      // findChildViewById searches the descendants of rootView, not rootView itself, and yields
      // null when no view has that id.
      ImageView itemListadoHorariosIVCambiar = ViewBindings.findChildViewById(rootView, id);
      if (itemListadoHorariosIVCambiar == null) {
        break missingId;
      }

      // Example: if the item has the change icon but no tick box, this lookup returns null and the
      // block exits here. The exception message then names the tick box resource, and the
      // remaining views are never searched.
      id = R.id.item_listado_horarios_iV_Cuadro_Tick;
      ImageView itemListadoHorariosIVCuadroTick = ViewBindings.findChildViewById(rootView, id);
      if (itemListadoHorariosIVCuadroTick == null) {
        break missingId;
      }

      id = R.id.item_listado_horarios_iV_Estado;
      ImageView itemListadoHorariosIVEstado = ViewBindings.findChildViewById(rootView, id);
      if (itemListadoHorariosIVEstado == null) {
        break missingId;
      }

      id = R.id.item_listado_horarios_tV_Domingo;
      TextView itemListadoHorariosTVDomingo = ViewBindings.findChildViewById(rootView, id);
      if (itemListadoHorariosTVDomingo == null) {
        break missingId;
      }

      id = R.id.item_listado_horarios_tV_Jueves;
      TextView itemListadoHorariosTVJueves = ViewBindings.findChildViewById(rootView, id);
      if (itemListadoHorariosTVJueves == null) {
        break missingId;
      }

      id = R.id.item_listado_horarios_tV_Lunes;
      TextView itemListadoHorariosTVLunes = ViewBindings.findChildViewById(rootView, id);
      if (itemListadoHorariosTVLunes == null) {
        break missingId;
      }

      id = R.id.item_listado_horarios_tV_Martes;
      TextView itemListadoHorariosTVMartes = ViewBindings.findChildViewById(rootView, id);
      if (itemListadoHorariosTVMartes == null) {
        break missingId;
      }

      id = R.id.item_listado_horarios_tV_Miercoles;
      TextView itemListadoHorariosTVMiercoles = ViewBindings.findChildViewById(rootView, id);
      if (itemListadoHorariosTVMiercoles == null) {
        break missingId;
      }

      id = R.id.item_listado_horarios_tV_Sabado;
      TextView itemListadoHorariosTVSabado = ViewBindings.findChildViewById(rootView, id);
      if (itemListadoHorariosTVSabado == null) {
        break missingId;
      }

      id = R.id.item_listado_horarios_tV_Titulo;
      TextView itemListadoHorariosTVTitulo = ViewBindings.findChildViewById(rootView, id);
      if (itemListadoHorariosTVTitulo == null) {
        break missingId;
      }

      id = R.id.item_listado_horarios_tV_Viernes;
      TextView itemListadoHorariosTVViernes = ViewBindings.findChildViewById(rootView, id);
      if (itemListadoHorariosTVViernes == null) {
        break missingId;
      }

      // rootView is passed both as the root and as the CL field, so the two fields refer to the
      // same view.
      return new LayoutListadoHorariosItemBinding((ConstraintLayout) rootView,
          itemListadoHorariosCL, itemListadoHorariosIVCambiar, itemListadoHorariosIVCuadroTick,
          itemListadoHorariosIVEstado, itemListadoHorariosTVDomingo, itemListadoHorariosTVJueves,
          itemListadoHorariosTVLunes, itemListadoHorariosTVMartes, itemListadoHorariosTVMiercoles,
          itemListadoHorariosTVSabado, itemListadoHorariosTVTitulo, itemListadoHorariosTVViernes);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
