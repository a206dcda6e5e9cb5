/*
 * Touches two xylophone keys and reads the activity's soundPool field through Robolectric's
 * SoundPool shadow to check that each key plays its own note.
 */
package com.galsatia.notes_maps;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XilophoneActivityTest {

    @Test
    public void cadaTeclaTocaSuNota() {
        XilophoneActivity xilofono = Robolectric.buildActivity(XilophoneActivity.class).setup().get();

        Pruebas.tocar(xilofono, R.id.doButton);
        assertTrue(Pruebas.sonó(xilofono, "soundPool", R.raw.notedoc));
        // Checked before the sol key is touched, so the later true result can only come from that
        // touch.
        assertFalse(Pruebas.sonó(xilofono, "soundPool", R.raw.notesolg));

        Pruebas.tocar(xilofono, R.id.solButton);
        assertTrue(Pruebas.sonó(xilofono, "soundPool", R.raw.notesolg));
        assertFalse(Pruebas.sonó(xilofono, "soundPool", R.raw.notedo22c2));
    }
}
