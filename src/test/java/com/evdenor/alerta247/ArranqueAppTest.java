package com.evdenor.alerta247;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeGoogleApiAvailability.class)
public class ArranqueAppTest {

    @Test
    public void una_instalacion_nueva_llega_a_las_condiciones_legales() {
        assertEquals(LegalActivity.class, new ArranqueApp().Arrancar().getClass());
    }
}
