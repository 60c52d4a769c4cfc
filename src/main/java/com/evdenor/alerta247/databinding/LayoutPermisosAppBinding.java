/*
 * Binds the views of the layout_permisos_app layout to typed fields, so callers can reach each
 * view without repeated lookups. Callers either inflate the layout through one of the two inflate
 * methods, which both end in bind, or call bind on a view tree they already have. bind looks up
 * each required child by resource id and calls the private constructor only once every lookup has
 * succeeded. The binding keeps final references, so it reflects the tree as it was at bind time,
 * and getRoot returns the top-level ConstraintLayout for the caller to display or attach.
 */
package com.evdenor.alerta247.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdenor.alerta247.R;

/**
 * Nothing changes after construction: every field is final and is set once by the constructor, and
 * only bind calls that constructor.
 */
public final class LayoutPermisosAppBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot, as ViewBinding requires; it is the same object as
     * permisosAppCL.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout pedirPermisosEspecialesCLCabecera;

    @NonNull
    public final ImageView pedirPermisosEspecialesIVLogoCabecera;

    @NonNull
    public final LinearLayout pedirPermisosEspecialesLLCabecera;

    @NonNull
    public final TextView pedirPermisosEspecialesTVCabecera;

    /**
     * Not found by id: bind casts the root itself into this field, so this field and getRoot
     * return the same ConstraintLayout.
     */
    @NonNull
    public final ConstraintLayout permisosAppCL;

    @NonNull
    public final ImageView permisosAppIVImagen;

    @NonNull
    public final LinearLayout permisosAppLL;

    @NonNull
    public final ScrollView permisosAppSV;

    @NonNull
    public final TextView permisosAppTVContinuar;

    @NonNull
    public final TextView permisosAppTVTexto;

    @NonNull
    public final TextView permisosAppTVTextoInfoPermiso;

    @NonNull
    public final TextView permisosAppTVTextoIntroduccion;

    @NonNull
    public final TextView permisosAppTVTextoPermiso;

    /**
     * Private, so instances come only from bind, which has already checked that none of these
     * arguments is null.
     */
    private LayoutPermisosAppBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout pedirPermisosEspecialesCLCabecera,
            @NonNull ImageView pedirPermisosEspecialesIVLogoCabecera,
            @NonNull LinearLayout pedirPermisosEspecialesLLCabecera,
            @NonNull TextView pedirPermisosEspecialesTVCabecera,
            @NonNull ConstraintLayout permisosAppCL, @NonNull ImageView permisosAppIVImagen,
            @NonNull LinearLayout permisosAppLL, @NonNull ScrollView permisosAppSV,
            @NonNull TextView permisosAppTVContinuar, @NonNull TextView permisosAppTVTexto,
            @NonNull TextView permisosAppTVTextoInfoPermiso,
            @NonNull TextView permisosAppTVTextoIntroduccion,
            @NonNull TextView permisosAppTVTextoPermiso) {
        this.rootView = rootView;
        this.pedirPermisosEspecialesCLCabecera = pedirPermisosEspecialesCLCabecera;
        this.pedirPermisosEspecialesIVLogoCabecera = pedirPermisosEspecialesIVLogoCabecera;
        this.pedirPermisosEspecialesLLCabecera = pedirPermisosEspecialesLLCabecera;
        this.pedirPermisosEspecialesTVCabecera = pedirPermisosEspecialesTVCabecera;
        this.permisosAppCL = permisosAppCL;
        this.permisosAppIVImagen = permisosAppIVImagen;
        this.permisosAppLL = permisosAppLL;
        this.permisosAppSV = permisosAppSV;
        this.permisosAppTVContinuar = permisosAppTVContinuar;
        this.permisosAppTVTexto = permisosAppTVTexto;
        this.permisosAppTVTextoInfoPermiso = permisosAppTVTextoInfoPermiso;
        this.permisosAppTVTextoIntroduccion = permisosAppTVTextoIntroduccion;
        this.permisosAppTVTextoPermiso = permisosAppTVTextoPermiso;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the inflated view gets no layout params from a container and stays detached,
     * so the caller must attach getRoot itself.
     */
    @NonNull
    public static LayoutPermisosAppBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutPermisosAppBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets the inflater build layout params that suit parent without
        // attaching the view; the attach, if wanted, is done by addView below.
        View root = inflater.inflate(R.layout.layout_permisos_app, parent, false);
        // When attachToParent is true, parent must not be null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutPermisosAppBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so that after a failed lookup leaves the block
        // this is the id named in the exception.
        int id;
        // Each failed lookup breaks out of this labeled block, which skips the constructor and
        // falls through to the throw below; reaching the return means every required view was
        // found.
        missingId: {
            id = R.id.pedir_permisos_especiales_cL_Cabecera;
            // findChildViewById searches below rootView and returns null when no view there has
            // this id, for example when the id has been removed from the layout or the wrong view
            // tree was passed in.
            ConstraintLayout pedirPermisosEspecialesCLCabecera = ViewBindings.findChildViewById(rootView, id);
            if (pedirPermisosEspecialesCLCabecera == null) {
                break missingId;
            }

            id = R.id.pedir_permisos_especiales_iV_Logo_Cabecera;
            ImageView pedirPermisosEspecialesIVLogoCabecera = ViewBindings.findChildViewById(rootView, id);
            if (pedirPermisosEspecialesIVLogoCabecera == null) {
                break missingId;
            }

            id = R.id.pedir_permisos_especiales_lL_Cabecera;
            LinearLayout pedirPermisosEspecialesLLCabecera = ViewBindings.findChildViewById(rootView, id);
            if (pedirPermisosEspecialesLLCabecera == null) {
                break missingId;
            }

            id = R.id.pedir_permisos_especiales_tV_Cabecera;
            TextView pedirPermisosEspecialesTVCabecera = ViewBindings.findChildViewById(rootView, id);
            if (pedirPermisosEspecialesTVCabecera == null) {
                break missingId;
            }

            // The root is cast rather than searched for; if rootView is not a ConstraintLayout,
            // this throws ClassCastException, and only after the four header lookups above have
            // succeeded.
            ConstraintLayout permisosAppCL = (ConstraintLayout) rootView;

            id = R.id.permisos_app_iV_Imagen;
            ImageView permisosAppIVImagen = ViewBindings.findChildViewById(rootView, id);
            if (permisosAppIVImagen == null) {
                break missingId;
            }

            id = R.id.permisos_app_lL;
            LinearLayout permisosAppLL = ViewBindings.findChildViewById(rootView, id);
            if (permisosAppLL == null) {
                break missingId;
            }

            id = R.id.permisos_app_sV;
            ScrollView permisosAppSV = ViewBindings.findChildViewById(rootView, id);
            if (permisosAppSV == null) {
                break missingId;
            }

            id = R.id.permisos_app_tV_Continuar;
            TextView permisosAppTVContinuar = ViewBindings.findChildViewById(rootView, id);
            if (permisosAppTVContinuar == null) {
                break missingId;
            }

            id = R.id.permisos_app_tV_Texto;
            TextView permisosAppTVTexto = ViewBindings.findChildViewById(rootView, id);
            if (permisosAppTVTexto == null) {
                break missingId;
            }

            id = R.id.permisos_app_tV_Texto_Info_Permiso;
            TextView permisosAppTVTextoInfoPermiso = ViewBindings.findChildViewById(rootView, id);
            if (permisosAppTVTextoInfoPermiso == null) {
                break missingId;
            }

            id = R.id.permisos_app_tV_Texto_Introduccion;
            TextView permisosAppTVTextoIntroduccion = ViewBindings.findChildViewById(rootView, id);
            if (permisosAppTVTextoIntroduccion == null) {
                break missingId;
            }

            id = R.id.permisos_app_tV_Texto_Permiso;
            TextView permisosAppTVTextoPermiso = ViewBindings.findChildViewById(rootView, id);
            if (permisosAppTVTextoPermiso == null) {
                break missingId;
            }

            // rootView is passed twice, once as the private root and once as permisosAppCL.
            return new LayoutPermisosAppBinding((ConstraintLayout) rootView,
                    pedirPermisosEspecialesCLCabecera, pedirPermisosEspecialesIVLogoCabecera,
                    pedirPermisosEspecialesLLCabecera, pedirPermisosEspecialesTVCabecera, permisosAppCL,
                    permisosAppIVImagen, permisosAppLL, permisosAppSV, permisosAppTVContinuar,
                    permisosAppTVTexto, permisosAppTVTextoInfoPermiso, permisosAppTVTextoIntroduccion,
                    permisosAppTVTextoPermiso);
        }
        // getResourceName returns the full name of the id; for example, a missing scroll view
        // gives com.evdenor.alerta247:id/permisos_app_sV, so the message names the layout entry
        // instead of a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        // The exception is unchecked, so no caller has to declare it; it signals that the layout
        // and this binding no longer agree.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
