/*
 * Wraps the inflated main screen layout, exposing its ConstraintLayout root and twenty descendant
 * views, including an app bar, toolbar, tab strip and pager, as final fields. The inflate
 * overloads create the hierarchy and delegate to bind, which resolves each required view in a
 * fixed order and throws at the first one that is absent. Callers keep one instance per inflated
 * screen and read the fields directly; nothing in the class mutates after construction.
 */
package com.evdenor.alerta247.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.evdenor.alerta247.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

public final class LayoutMainBinding implements ViewBinding {
  /**
   * Same object as mainCL; getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout mainAppBarLayout;

  @NonNull
  public final ConstraintLayout mainCL;

  @NonNull
  public final ConstraintLayout mainCLCabecera;

  @NonNull
  public final ImageView mainIVAlertasEnviadas;

  @NonNull
  public final ImageView mainIVAlertasRecibidas;

  @NonNull
  public final ImageView mainIVConectado;

  @NonNull
  public final ImageView mainIVConfiguracion;

  @NonNull
  public final ImageView mainIVDegradado;

  @NonNull
  public final ImageView mainIVHorarios;

  @NonNull
  public final ImageView mainIVInicio;

  @NonNull
  public final ImageView mainIVLogoCabecera;

  @NonNull
  public final ImageView mainIVMenu;

  @NonNull
  public final ImageView mainIVMenuLateral;

  @NonNull
  public final ImageView mainIVPermisos;

  @NonNull
  public final LinearLayout mainLLCabecera;

  @NonNull
  public final LinearLayout mainLLMenu;

  @NonNull
  public final Toolbar mainTBBarraDeTareas;

  @NonNull
  public final TextView mainTVCabecera;

  @NonNull
  public final TabLayout mainTabs;

  @NonNull
  public final ViewPager mainVPViewPager;

  /**
   * Reachable only through bind, which passes a non-null view for every parameter.
   */
  private LayoutMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout mainAppBarLayout, @NonNull ConstraintLayout mainCL,
      @NonNull ConstraintLayout mainCLCabecera, @NonNull ImageView mainIVAlertasEnviadas,
      @NonNull ImageView mainIVAlertasRecibidas, @NonNull ImageView mainIVConectado,
      @NonNull ImageView mainIVConfiguracion, @NonNull ImageView mainIVDegradado,
      @NonNull ImageView mainIVHorarios, @NonNull ImageView mainIVInicio,
      @NonNull ImageView mainIVLogoCabecera, @NonNull ImageView mainIVMenu,
      @NonNull ImageView mainIVMenuLateral, @NonNull ImageView mainIVPermisos,
      @NonNull LinearLayout mainLLCabecera, @NonNull LinearLayout mainLLMenu,
      @NonNull Toolbar mainTBBarraDeTareas, @NonNull TextView mainTVCabecera,
      @NonNull TabLayout mainTabs, @NonNull ViewPager mainVPViewPager) {
    this.rootView = rootView;
    this.mainAppBarLayout = mainAppBarLayout;
    this.mainCL = mainCL;
    this.mainCLCabecera = mainCLCabecera;
    this.mainIVAlertasEnviadas = mainIVAlertasEnviadas;
    this.mainIVAlertasRecibidas = mainIVAlertasRecibidas;
    this.mainIVConectado = mainIVConectado;
    this.mainIVConfiguracion = mainIVConfiguracion;
    this.mainIVDegradado = mainIVDegradado;
    this.mainIVHorarios = mainIVHorarios;
    this.mainIVInicio = mainIVInicio;
    this.mainIVLogoCabecera = mainIVLogoCabecera;
    this.mainIVMenu = mainIVMenu;
    this.mainIVMenuLateral = mainIVMenuLateral;
    this.mainIVPermisos = mainIVPermisos;
    this.mainLLCabecera = mainLLCabecera;
    this.mainLLMenu = mainLLMenu;
    this.mainTBBarraDeTareas = mainTBBarraDeTareas;
    this.mainTVCabecera = mainTVCabecera;
    this.mainTabs = mainTabs;
    this.mainVPViewPager = mainVPViewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attachment; the root's own layout_* attributes
   * then have no container to apply to.
   */
  @NonNull
  public static LayoutMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true with a null parent fails at addView, so callers must pass a parent
   * whenever they ask to attach.
   */
  @NonNull
  public static LayoutMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached so the call returns the layout root itself, which bind needs. The
    // parent, if any, still contributes layout params; attaching is done separately below.
    View root = inflater.inflate(R.layout.layout_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind is where all validation happens; inflate adds nothing beyond creating and optionally
    // attaching the view.
    return bind(root);
  }

  /**
   * Fails with NullPointerException naming the first missing view, or ClassCastException if
   * rootView is not a ConstraintLayout or a found view is not the declared type.
   */
  @NonNull
  public static LayoutMainBinding bind(@NonNull View rootView) {
    // Required child views are looked up in order; the first missing one is reported by ID.
    int id;
    // A break leaves this block with id set to the lookup that failed; falling through the end is
    // impossible because the block ends in a return.
    missingId: {
      // This lookup runs before the root cast below, so a missing app bar is reported as a missing
      // ID even when the root is the wrong type.
      id = R.id.main_appBarLayout;
      AppBarLayout mainAppBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainAppBarLayout == null) {
        break missingId;
      }

      // The root becomes mainCL directly; it is not searched for, because findChildViewById only
      // looks below rootView.
      ConstraintLayout mainCL = (ConstraintLayout) rootView;

      id = R.id.main_cL_Cabecera;
      // findChildViewById casts its result to the variable's type, so the layout must declare each
      // view with a matching class, or this assignment throws ClassCastException.
      ConstraintLayout mainCLCabecera = ViewBindings.findChildViewById(rootView, id);
      if (mainCLCabecera == null) {
        break missingId;
      }

      id = R.id.main_iV_Alertas_Enviadas;
      ImageView mainIVAlertasEnviadas = ViewBindings.findChildViewById(rootView, id);
      if (mainIVAlertasEnviadas == null) {
        break missingId;
      }

      id = R.id.main_iV_Alertas_Recibidas;
      ImageView mainIVAlertasRecibidas = ViewBindings.findChildViewById(rootView, id);
      if (mainIVAlertasRecibidas == null) {
        break missingId;
      }

      id = R.id.main_iV_Conectado;
      ImageView mainIVConectado = ViewBindings.findChildViewById(rootView, id);
      if (mainIVConectado == null) {
        break missingId;
      }

      id = R.id.main_iV_Configuracion;
      ImageView mainIVConfiguracion = ViewBindings.findChildViewById(rootView, id);
      if (mainIVConfiguracion == null) {
        break missingId;
      }

      id = R.id.main_iV_Degradado;
      ImageView mainIVDegradado = ViewBindings.findChildViewById(rootView, id);
      if (mainIVDegradado == null) {
        break missingId;
      }

      id = R.id.main_iV_Horarios;
      ImageView mainIVHorarios = ViewBindings.findChildViewById(rootView, id);
      if (mainIVHorarios == null) {
        break missingId;
      }

      id = R.id.main_iV_Inicio;
      ImageView mainIVInicio = ViewBindings.findChildViewById(rootView, id);
      if (mainIVInicio == null) {
        break missingId;
      }

      id = R.id.main_iV_Logo_Cabecera;
      ImageView mainIVLogoCabecera = ViewBindings.findChildViewById(rootView, id);
      if (mainIVLogoCabecera == null) {
        break missingId;
      }

      id = R.id.main_iV_Menu;
      ImageView mainIVMenu = ViewBindings.findChildViewById(rootView, id);
      if (mainIVMenu == null) {
        break missingId;
      }

      id = R.id.main_iV_Menu_Lateral;
      ImageView mainIVMenuLateral = ViewBindings.findChildViewById(rootView, id);
      if (mainIVMenuLateral == null) {
        break missingId;
      }

      id = R.id.main_iV_Permisos;
      ImageView mainIVPermisos = ViewBindings.findChildViewById(rootView, id);
      if (mainIVPermisos == null) {
        break missingId;
      }

      id = R.id.main_lL_Cabecera;
      LinearLayout mainLLCabecera = ViewBindings.findChildViewById(rootView, id);
      if (mainLLCabecera == null) {
        break missingId;
      }

      id = R.id.main_lL_Menu;
      LinearLayout mainLLMenu = ViewBindings.findChildViewById(rootView, id);
      if (mainLLMenu == null) {
        break missingId;
      }

      id = R.id.main_tB_Barra_de_Tareas;
      // Typed as the androidx Toolbar, so a framework Toolbar declared in the layout would fail
      // the cast here rather than returning null.
      Toolbar mainTBBarraDeTareas = ViewBindings.findChildViewById(rootView, id);
      if (mainTBBarraDeTareas == null) {
        break missingId;
      }

      id = R.id.main_tV_Cabecera;
      TextView mainTVCabecera = ViewBindings.findChildViewById(rootView, id);
      if (mainTVCabecera == null) {
        break missingId;
      }

      id = R.id.main_tabs;
      // Example: if the layout had every view except the tabs, nineteen lookups succeed, this one
      // returns null, and the message names the tabs resource while the pager is never searched.
      TabLayout mainTabs = ViewBindings.findChildViewById(rootView, id);
      if (mainTabs == null) {
        break missingId;
      }

      id = R.id.main_vP_ViewPager;
      ViewPager mainVPViewPager = ViewBindings.findChildViewById(rootView, id);
      if (mainVPViewPager == null) {
        break missingId;
      }

      // rootView is cast again for the root parameter; it is the same instance already stored as
      // mainCL.
      return new LayoutMainBinding((ConstraintLayout) rootView, mainAppBarLayout, mainCL,
          mainCLCabecera, mainIVAlertasEnviadas, mainIVAlertasRecibidas, mainIVConectado,
          mainIVConfiguracion, mainIVDegradado, mainIVHorarios, mainIVInicio, mainIVLogoCabecera,
          mainIVMenu, mainIVMenuLateral, mainIVPermisos, mainLLCabecera, mainLLMenu,
          mainTBBarraDeTareas, mainTVCabecera, mainTabs, mainVPViewPager);
    }
    // Reached only through a break, so id always holds a resource that was actually looked up;
    // getResourceName gives its package:type/name string.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
