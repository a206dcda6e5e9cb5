/*
 * Checks the home screen's song list and level buttons against the server supplied by the
 * ConBackend rule. With no stored user it lists the free songs, and a list tap changes the title
 * and the highlighted row. Each Nivel button starts its level screen with the chosen Song. With an
 * empty or unreachable song list, the buttons start nothing.
 */
package com.galsatia.notes_maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galsatia.notes_maps.data.model.Song;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FreeHomeActivityTest {

    /**
     * JUnit builds a new test instance, and so a new rule, for each test method.
     */
    @Rule
    public final Pruebas.ConBackend backend = new Pruebas.ConBackend();

    /**
     * The songs arrive asynchronously, so callers wait up to 5 s for the list's adapter before
     * reading it.
     */
    private FreeHomeActivity abrirConCancionesGratis() {
        FreeHomeActivity home = Robolectric.buildActivity(FreeHomeActivity.class).setup().get();
        ListView lista = home.findViewById(R.id.songs_list_view);
        Pruebas.esperar(5000, () -> lista.getAdapter() != null);
        return home;
    }

    @Test
    public void sinUsuarioListaLasCancionesGratisYUnToqueSeleccionaOtra() {
        FreeHomeActivity home = abrirConCancionesGratis();
        ListView lista = home.findViewById(R.id.songs_list_view);
        TextView titulo = home.findViewById(R.id.song_title);

        // Expects three free songs, with the first one shown in the title before any tap.
        assertEquals(3, lista.getAdapter().getCount());
        assertEquals("Estrellita", titulo.getText().toString());
        int resaltado = home.getResources().getColor(R.color.colorPrimaryDarkRespaldo);

        // Position 2 is the third row.
        shadowOf(lista).performItemClick(2);

        assertEquals("Campanas", titulo.getText().toString());
        // Each row is rebuilt with getView to read its colour: only the selected row takes
        // colorPrimaryDarkRespaldo.
        assertEquals(resaltado, ((TextView) lista.getAdapter().getView(2, null, lista)).getCurrentTextColor());
        assertNotEquals(resaltado, ((TextView) lista.getAdapter().getView(0, null, lista)).getCurrentTextColor());
        // With no user, up navigation leads to LoginActivity.
        assertEquals(LoginActivity.class.getName(), home.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void sinCancionesLosNivelesNoAbrenNada() {
        // a stored user whose group has no songs: the list loads empty
        RuntimeEnvironment.getApplication().getSharedPreferences(FreeHomeActivity.MY_PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString("userEmail", "ana@escuela.example").putInt("userGroupId", 99).commit();
        // The adapter still arrives here, but with no rows.
        FreeHomeActivity vacia = abrirConCancionesGratis();
        assertEquals(0, ((ListView) vacia.findViewById(R.id.songs_list_view)).getAdapter().getCount());
        // no backend: the songs never load
        RuntimeEnvironment.getApplication().getSharedPreferences(FreeHomeActivity.MY_PREFS_NAME, Context.MODE_PRIVATE)
                .edit().clear().commit();
        // With the server stopped before sinRed is built, its songs never load, so this screen is
        // not waited on.
        backend.servidor.detener();
        FreeHomeActivity sinRed = Robolectric.buildActivity(FreeHomeActivity.class).setup().get();

        // Both the empty list and the never-loaded list must ignore all three level buttons.
        for (FreeHomeActivity home : new FreeHomeActivity[]{vacia, sinRed}) {
            for (String boton : new String[]{"Nivel 1", "Nivel 2", "Nivel 3"}) {
                Pruebas.pulsar(home, boton);
                assertNull(shadowOf(home).getNextStartedActivity());
            }
        }
    }

    @Test
    public void losNivelesRecibenLaCancionSeleccionada() {
        FreeHomeActivity home = abrirConCancionesGratis();
        // Position 1 is the second song; its id 2 and its notes must reach every level screen.
        shadowOf((ListView) home.findViewById(R.id.songs_list_view)).performItemClick(1);

        String[] botones = {"Nivel 1", "Nivel 2", "Nivel 3"};
        Class<?>[] pantallas = {FreeLevelOneActivity.class, FreeLevelTwoActivity.class, FreeLevelThreeActivity.class};
        for (int i = 0; i < botones.length; i++) {
            // getNextStartedActivity consumes each Intent, so every step reads only what its own
            // button started.
            Pruebas.pulsar(home, botones[i]);
            Intent nivel = shadowOf(home).getNextStartedActivity();
            assertEquals(pantallas[i].getName(), nivel.getComponent().getClassName());
            Song song = (Song) nivel.getSerializableExtra("song");
            assertEquals(2, song.id);
            assertEquals("G1h,S1q,E1q,E1q,G1h,,C2w,,,-Rf", song.notes);
        }
    }
}
