/*
 * Wraps a layout whose root is a DrawerLayout holding two LinearLayouts and a NavigationView,
 * exposing them as final fields. inflate creates the hierarchy and bind verifies the children in
 * order, throwing on the first one absent, before the private constructor stores them.
 */
package com.evdenor.alerta247.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdenor.alerta247.R;
import com.google.android.material.navigation.NavigationView;

public final class LayoutMainMenuLateralBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Same instance as rootView, since bind casts the root and uses it for both.
   */
  @NonNull
  public final DrawerLayout mainMenuLateralDrawerLayoutMenuLateral;

  @NonNull
  public final LinearLayout mainMenuLateralLLArriba;

  @NonNull
  public final LinearLayout mainMenuLateralLLDerecha;

  @NonNull
  public final NavigationView mainMenuLateralNVMenuLateral;

  private LayoutMainMenuLateralBinding(@NonNull DrawerLayout rootView,
      @NonNull DrawerLayout mainMenuLateralDrawerLayoutMenuLateral,
      @NonNull LinearLayout mainMenuLateralLLArriba,
      @NonNull LinearLayout mainMenuLateralLLDerecha,
      @NonNull NavigationView mainMenuLateralNVMenuLateral) {
    this.rootView = rootView;
    this.mainMenuLateralDrawerLayoutMenuLateral = mainMenuLateralDrawerLayoutMenuLateral;
    this.mainMenuLateralLLArriba = mainMenuLateralLLArriba;
    this.mainMenuLateralLLDerecha = mainMenuLateralLLDerecha;
    this.mainMenuLateralNVMenuLateral = mainMenuLateralNVMenuLateral;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMainMenuLateralBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMainMenuLateralBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the DrawerLayout root, not the parent, is what bind receives;
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_main_menu_lateral, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMainMenuLateralBinding bind(@NonNull View rootView) {
    // Required child views are looked up in order; the first missing one is reported by ID.
    int id;
    missingId: {
      // Cast first, so a root that is not a DrawerLayout throws ClassCastException before any
      // child is checked.
      DrawerLayout mainMenuLateralDrawerLayoutMenuLateral = (DrawerLayout) rootView;

      id = R.id.main_menu_lateral__lL_Arriba;
      LinearLayout mainMenuLateralLLArriba = ViewBindings.findChildViewById(rootView, id);
      if (mainMenuLateralLLArriba == null) {
        break missingId;
      }

      id = R.id.main_menu_lateral__lL_Derecha;
      LinearLayout mainMenuLateralLLDerecha = ViewBindings.findChildViewById(rootView, id);
      if (mainMenuLateralLLDerecha == null) {
        break missingId;
      }

      id = R.id.main_menu_lateral_nV_Menu_Lateral;
      // The NavigationView is checked last; if either LinearLayout is absent, it is never
      // searched.
      NavigationView mainMenuLateralNVMenuLateral = ViewBindings.findChildViewById(rootView, id);
      if (mainMenuLateralNVMenuLateral == null) {
        break missingId;
      }

      return new LayoutMainMenuLateralBinding((DrawerLayout) rootView,
          mainMenuLateralDrawerLayoutMenuLateral, mainMenuLateralLLArriba,
          mainMenuLateralLLDerecha, mainMenuLateralNVMenuLateral);
    }
    // id holds the lookup that broke out of the block; the message uses the resource's
    // package:type/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
