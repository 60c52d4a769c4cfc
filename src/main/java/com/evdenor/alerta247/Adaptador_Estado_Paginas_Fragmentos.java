package com.evdenor.alerta247;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Adaptador de páginas que recuerda cada fragmento creado por su posición, para que la activity
 * pueda pedirlo con getRegisteredFragment mientras la página exista.
 */
public abstract class Adaptador_Estado_Paginas_Fragmentos extends FragmentStatePagerAdapter {

    private final SparseArray<Fragment> fragmentos_registrados = new SparseArray<>();

    public Adaptador_Estado_Paginas_Fragmentos(FragmentManager gestor_de_framento) {
        super(gestor_de_framento);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup contenedor, int posicion) {
        Fragment fragmento = (Fragment) super.instantiateItem(contenedor, posicion);
        fragmentos_registrados.put(posicion, fragmento);
        return fragmento;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup contenedor, int posicion, @NonNull Object objeto) {
        fragmentos_registrados.remove(posicion);
        super.destroyItem(contenedor, posicion, objeto);
    }

    /**
     * @return el fragmento de esa posición, o null si aún no se ha creado o ya se destruyó
     */
    public Fragment getRegisteredFragment(int posicion) {
        return fragmentos_registrados.get(posicion);
    }
}
