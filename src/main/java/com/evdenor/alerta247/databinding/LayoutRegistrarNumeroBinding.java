/*
 * Binds the views of the layout_registrar_numero layout to typed fields, so a screen can read the
 * number input and update the labels and progress views directly. Views are created either by the
 * inflate methods, which hand the new tree to bind, or by calling bind on an existing tree. bind
 * casts the root and then looks up each required child in a fixed order. It builds the binding
 * only when all lookups succeed; otherwise it throws, naming the first id it could not find. The
 * result is a set of final references returned through public fields, plus getRoot for the
 * top-level view.
 */
package com.evdenor.alerta247.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdenor.alerta247.R;

/**
 * Every field is final and is assigned once by the private constructor, so a binding always refers
 * to the views found when bind ran.
 */
public final class LayoutRegistrarNumeroBinding implements ViewBinding {
    /**
     * Exposed only through getRoot; it is the same object as registrarNumeroCL, which bind fills
     * from the same cast.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Taken from the cast root, not from an id lookup, so it can never differ from getRoot.
     */
    @NonNull
    public final ConstraintLayout registrarNumeroCL;

    @NonNull
    public final ConstraintLayout registrarNumeroCLCabecera;

    @NonNull
    public final ConstraintLayout registrarNumeroCLDatos;

    /**
     * Holds the view, not its contents; the current text must be read from the view each time,
     * because the binding does not track edits.
     */
    @NonNull
    public final EditText registrarNumeroETNumero;

    @NonNull
    public final ImageView registrarNumeroIVImagen;

    @NonNull
    public final ImageView registrarNumeroIVLogoCabecera;

    @NonNull
    public final LinearLayout registrarNumeroLLBarraDeProgreso;

    @NonNull
    public final LinearLayout registrarNumeroLLCabecera;

    /**
     * A reference only; showing, hiding or changing its progress is left to the caller, because
     * the binding sets no view state.
     */
    @NonNull
    public final ProgressBar registrarNumeroPBBarraDeProgreso;

    @NonNull
    public final TextView registrarNumeroTVBarraDeProgreso;

    @NonNull
    public final TextView registrarNumeroTVCabecera;

    @NonNull
    public final TextView registrarNumeroTVCiudad;

    @NonNull
    public final TextView registrarNumeroTVMensaje;

    @NonNull
    public final TextView registrarNumeroTVPais;

    @NonNull
    public final TextView registrarNumeroTVPrimerPaso;

    @NonNull
    public final TextView registrarNumeroTVTituloCiudad;

    @NonNull
    public final TextView registrarNumeroTVTituloNumero;

    @NonNull
    public final TextView registrarNumeroTVTituloPais;

    @NonNull
    public final TextView registrarNumeroTVVerificar;

    /**
     * Private so that instances come only from bind, which passes a checked, non-null view for
     * every parameter.
     */
    private LayoutRegistrarNumeroBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout registrarNumeroCL,
            @NonNull ConstraintLayout registrarNumeroCLCabecera,
            @NonNull ConstraintLayout registrarNumeroCLDatos, @NonNull EditText registrarNumeroETNumero,
            @NonNull ImageView registrarNumeroIVImagen, @NonNull ImageView registrarNumeroIVLogoCabecera,
            @NonNull LinearLayout registrarNumeroLLBarraDeProgreso,
            @NonNull LinearLayout registrarNumeroLLCabecera,
            @NonNull ProgressBar registrarNumeroPBBarraDeProgreso,
            @NonNull TextView registrarNumeroTVBarraDeProgreso,
            @NonNull TextView registrarNumeroTVCabecera, @NonNull TextView registrarNumeroTVCiudad,
            @NonNull TextView registrarNumeroTVMensaje, @NonNull TextView registrarNumeroTVPais,
            @NonNull TextView registrarNumeroTVPrimerPaso,
            @NonNull TextView registrarNumeroTVTituloCiudad,
            @NonNull TextView registrarNumeroTVTituloNumero,
            @NonNull TextView registrarNumeroTVTituloPais,
            @NonNull TextView registrarNumeroTVVerificar) {
        this.rootView = rootView;
        this.registrarNumeroCL = registrarNumeroCL;
        this.registrarNumeroCLCabecera = registrarNumeroCLCabecera;
        this.registrarNumeroCLDatos = registrarNumeroCLDatos;
        this.registrarNumeroETNumero = registrarNumeroETNumero;
        this.registrarNumeroIVImagen = registrarNumeroIVImagen;
        this.registrarNumeroIVLogoCabecera = registrarNumeroIVLogoCabecera;
        this.registrarNumeroLLBarraDeProgreso = registrarNumeroLLBarraDeProgreso;
        this.registrarNumeroLLCabecera = registrarNumeroLLCabecera;
        this.registrarNumeroPBBarraDeProgreso = registrarNumeroPBBarraDeProgreso;
        this.registrarNumeroTVBarraDeProgreso = registrarNumeroTVBarraDeProgreso;
        this.registrarNumeroTVCabecera = registrarNumeroTVCabecera;
        this.registrarNumeroTVCiudad = registrarNumeroTVCiudad;
        this.registrarNumeroTVMensaje = registrarNumeroTVMensaje;
        this.registrarNumeroTVPais = registrarNumeroTVPais;
        this.registrarNumeroTVPrimerPaso = registrarNumeroTVPrimerPaso;
        this.registrarNumeroTVTituloCiudad = registrarNumeroTVTituloCiudad;
        this.registrarNumeroTVTituloNumero = registrarNumeroTVTituloNumero;
        this.registrarNumeroTVTituloPais = registrarNumeroTVTituloPais;
        this.registrarNumeroTVVerificar = registrarNumeroTVVerificar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the caller must add getRoot to a container or set it as content;
     * without a parent, layout params from the XML root are not applied by a container.
     */
    @NonNull
    public static LayoutRegistrarNumeroBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutRegistrarNumeroBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Giving the inflater parent but false keeps the view detached while still letting parent
        // shape its layout params; attaching is done separately below.
        View root = inflater.inflate(R.layout.layout_registrar_numero, parent, false);
        // A true attachToParent requires a non-null parent, since addView is called on it without
        // a check.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutRegistrarNumeroBinding bind(@NonNull View rootView) {
        // Set before each lookup, so it always holds the id that was being looked up when the
        // block was left.
        int id;
        // A failed lookup breaks out of this block and skips the constructor; control then reaches
        // the exception below with id still holding the failing lookup.
        missingId: {
            // The cast runs before any lookup, so a root of another type fails at once with
            // ClassCastException rather than with a missing-view message.
            ConstraintLayout registrarNumeroCL = (ConstraintLayout) rootView;

            id = R.id.registrar_numero_cL_Cabecera;
            // findChildViewById returns null when no view under rootView has this id; the check
            // that follows turns that into a jump out of the block.
            ConstraintLayout registrarNumeroCLCabecera = ViewBindings.findChildViewById(rootView, id);
            if (registrarNumeroCLCabecera == null) {
                break missingId;
            }

            id = R.id.registrar_numero_cL_Datos;
            ConstraintLayout registrarNumeroCLDatos = ViewBindings.findChildViewById(rootView, id);
            if (registrarNumeroCLDatos == null) {
                break missingId;
            }

            id = R.id.registrar_numero_eT_Numero;
            EditText registrarNumeroETNumero = ViewBindings.findChildViewById(rootView, id);
            if (registrarNumeroETNumero == null) {
                break missingId;
            }

            id = R.id.registrar_numero_iV_Imagen;
            ImageView registrarNumeroIVImagen = ViewBindings.findChildViewById(rootView, id);
            if (registrarNumeroIVImagen == null) {
                break missingId;
            }

            id = R.id.registrar_numero_iV_Logo_Cabecera;
            ImageView registrarNumeroIVLogoCabecera = ViewBindings.findChildViewById(rootView, id);
            if (registrarNumeroIVLogoCabecera == null) {
                break missingId;
            }

            // Lookups run in this fixed order and stop at the first miss, so if several views are
            // absent only the earliest in this sequence is reported and the later ones are never
            // checked.
            id = R.id.registrar_numero_lL_Barra_de_Progreso;
            LinearLayout registrarNumeroLLBarraDeProgreso = ViewBindings.findChildViewById(rootView, id);
            if (registrarNumeroLLBarraDeProgreso == null) {
                break missingId;
            }

            id = R.id.registrar_numero_lL_Cabecera;
            LinearLayout registrarNumeroLLCabecera = ViewBindings.findChildViewById(rootView, id);
            if (registrarNumeroLLCabecera == null) {
                break missingId;
            }

            id = R.id.registrar_numero_pB_Barra_de_Progreso;
            ProgressBar registrarNumeroPBBarraDeProgreso = ViewBindings.findChildViewById(rootView, id);
            if (registrarNumeroPBBarraDeProgreso == null) {
                break missingId;
            }

            id = R.id.registrar_numero_tV_Barra_de_Progreso;
            TextView registrarNumeroTVBarraDeProgreso = ViewBindings.findChildViewById(rootView, id);
            if (registrarNumeroTVBarraDeProgreso == null) {
                break missingId;
            }

            id = R.id.registrar_numero_tV_Cabecera;
            TextView registrarNumeroTVCabecera = ViewBindings.findChildViewById(rootView, id);
            if (registrarNumeroTVCabecera == null) {
                break missingId;
            }

            id = R.id.registrar_numero_tV_Ciudad;
            TextView registrarNumeroTVCiudad = ViewBindings.findChildViewById(rootView, id);
            if (registrarNumeroTVCiudad == null) {
                break missingId;
            }

            id = R.id.registrar_numero_tV_Mensaje;
            TextView registrarNumeroTVMensaje = ViewBindings.findChildViewById(rootView, id);
            if (registrarNumeroTVMensaje == null) {
                break missingId;
            }

            id = R.id.registrar_numero_tV_Pais;
            TextView registrarNumeroTVPais = ViewBindings.findChildViewById(rootView, id);
            if (registrarNumeroTVPais == null) {
                break missingId;
            }

            id = R.id.registrar_numero_tV_Primer_Paso;
            TextView registrarNumeroTVPrimerPaso = ViewBindings.findChildViewById(rootView, id);
            if (registrarNumeroTVPrimerPaso == null) {
                break missingId;
            }

            id = R.id.registrar_numero_tV_Titulo_Ciudad;
            TextView registrarNumeroTVTituloCiudad = ViewBindings.findChildViewById(rootView, id);
            if (registrarNumeroTVTituloCiudad == null) {
                break missingId;
            }

            id = R.id.registrar_numero_tV_Titulo_Numero;
            TextView registrarNumeroTVTituloNumero = ViewBindings.findChildViewById(rootView, id);
            if (registrarNumeroTVTituloNumero == null) {
                break missingId;
            }

            id = R.id.registrar_numero_tV_Titulo_Pais;
            TextView registrarNumeroTVTituloPais = ViewBindings.findChildViewById(rootView, id);
            if (registrarNumeroTVTituloPais == null) {
                break missingId;
            }

            id = R.id.registrar_numero_tV_Verificar;
            TextView registrarNumeroTVVerificar = ViewBindings.findChildViewById(rootView, id);
            if (registrarNumeroTVVerificar == null) {
                break missingId;
            }

            // rootView is passed twice, once as the private root and once as registrarNumeroCL,
            // because both name the same view.
            return new LayoutRegistrarNumeroBinding((ConstraintLayout) rootView, registrarNumeroCL,
                    registrarNumeroCLCabecera, registrarNumeroCLDatos, registrarNumeroETNumero,
                    registrarNumeroIVImagen, registrarNumeroIVLogoCabecera,
                    registrarNumeroLLBarraDeProgreso, registrarNumeroLLCabecera,
                    registrarNumeroPBBarraDeProgreso, registrarNumeroTVBarraDeProgreso,
                    registrarNumeroTVCabecera, registrarNumeroTVCiudad, registrarNumeroTVMensaje,
                    registrarNumeroTVPais, registrarNumeroTVPrimerPaso, registrarNumeroTVTituloCiudad,
                    registrarNumeroTVTituloNumero, registrarNumeroTVTituloPais,
                    registrarNumeroTVVerificar);
        }
        // getResourceName turns the numeric id into its full name; for example, a missing number
        // field gives com.evdenor.alerta247:id/registrar_numero_eT_Numero.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown unchecked, so inflate and bind need no throws clause; it means the layout and
        // this binding disagree.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
