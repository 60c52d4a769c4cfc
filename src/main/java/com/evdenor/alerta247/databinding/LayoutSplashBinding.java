/*
 * Binds the views of the layout_splash layout to typed fields. The inflate methods create the tree
 * and pass it to bind, and bind casts the root and then looks up each remaining child by id. It
 * throws, naming the missing id, if any lookup fails, and otherwise builds an instance whose final
 * fields and getRoot expose the views.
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

public final class LayoutSplashBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout SplashCL;

    @NonNull
    public final ImageView SplashIVLogo;

    @NonNull
    public final TextView SplashTVNombreAplicacion;

    @NonNull
    public final TextView SplashTVPie;

    private LayoutSplashBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout SplashCL, @NonNull ImageView SplashIVLogo,
            @NonNull TextView SplashTVNombreAplicacion, @NonNull TextView SplashTVPie) {
        this.rootView = rootView;
        this.SplashCL = SplashCL;
        this.SplashIVLogo = SplashIVLogo;
        this.SplashTVNombreAplicacion = SplashTVNombreAplicacion;
        this.SplashTVPie = SplashTVPie;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutSplashBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutSplashBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_splash, parent, false);
        // attachToParent true requires a non-null parent, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutSplashBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The root is cast before any lookup, so a root that is not a ConstraintLayout throws
            // ClassCastException before any id is checked.
            ConstraintLayout SplashCL = (ConstraintLayout) rootView;

            id = R.id.Splash_iV_Logo;
            // Returns null when no view under rootView has this id, which leaves the block and
            // reports this id.
            ImageView SplashIVLogo = ViewBindings.findChildViewById(rootView, id);
            if (SplashIVLogo == null) {
                break missingId;
            }

            id = R.id.Splash_tV_Nombre_Aplicacion;
            TextView SplashTVNombreAplicacion = ViewBindings.findChildViewById(rootView, id);
            if (SplashTVNombreAplicacion == null) {
                break missingId;
            }

            id = R.id.Splash_tV_Pie;
            TextView SplashTVPie = ViewBindings.findChildViewById(rootView, id);
            if (SplashTVPie == null) {
                break missingId;
            }

            // rootView fills both the private root and SplashCL, so these two fields always refer
            // to the same view.
            return new LayoutSplashBinding((ConstraintLayout) rootView, SplashCL, SplashIVLogo,
                    SplashTVNombreAplicacion, SplashTVPie);
        }
        // Resolves id to its full name, such as com.evdenor.alerta247:id/Splash_tV_Pie when the
        // footer text view is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
