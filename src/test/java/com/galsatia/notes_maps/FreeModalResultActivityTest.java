/*
 * Checks the result screen, opened with a "nota" score and a "song_id" extra. One test walks score
 * bands through the medal count, both messages and the two-decimal percentage, and checks that
 * Cerrar finishes the screen. The other test stores a user in shared preferences and checks that
 * the score reaches the ConBackend server together with the stored ids.
 */
package com.galsatia.notes_maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FreeModalResultActivityTest {

    @Rule
    public final Pruebas.ConBackend backend = new Pruebas.ConBackend();

    private static FreeModalResultActivity abrir(double nota, int songId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreeModalResultActivity.class)
                .putExtra("nota", nota).putExtra("song_id", songId);
        return Robolectric.buildActivity(FreeModalResultActivity.class, intent).setup().get();
    }

    private static String texto(FreeModalResultActivity resultado, int id) {
        return ((TextView) resultado.findViewById(id)).getText().toString();
    }

    /**
     * Counts how many of the three medal views show medalla_ganada, using Robolectric's record of
     * the resource each drawable was created from.
     */
    private static int medallasGanadas(FreeModalResultActivity resultado) {
        int ganadas = 0;
        for (int id : new int[]{R.id.medalla1imageView, R.id.medalla2imageView, R.id.medalla3imageView}) {
            int imagen = shadowOf(((ImageView) resultado.findViewById(id)).getDrawable()).getCreatedFromResId();
            if (imagen == R.drawable.medalla_ganada) ganadas++;
        }
        return ganadas;
    }

    @Test
    public void cadaFranjaDeNotaMuestraSusMedallasYMensajesYCerrarTermina() {
        // Each row holds the score, medals won, short message, long message and percentage text;
        // 95.0 gives two medals but 95.5 gives three, and 50 and 75 both give one medal with
        // different messages.
        Object[][] franjas = {
                {25.0, 0, "Sigue intentándolo!", "Debes practicar más", "25.00% de precisión"},
                {50.0, 1, "Sigue intentándolo!", "Practica solo un poco más, así lo lograrás", "50.00% de precisión"},
                {75.0, 1, "Muy bien!", "Con un poco más de práctica te saldrá perfecto", "75.00% de precisión"},
                {95.0, 2, "Perfecto!", "No dejes de practicar", "95.00% de precisión"},
                {95.5, 3, "Perfecto!", "No dejes de practicar", "95.50% de precisión"},
        };
        for (Object[] franja : franjas) {
            FreeModalResultActivity resultado = abrir((Double) franja[0], 1);
            assertEquals(franja[1], medallasGanadas(resultado));
            assertEquals(franja[2], texto(resultado, R.id.mensajeCortotextView));
            assertEquals(franja[3], texto(resultado, R.id.mensajetextView));
            assertEquals(franja[4], texto(resultado, R.id.notatextView));

            Pruebas.pulsar(resultado, "Cerrar");
            assertTrue(resultado.isFinishing());
        }
    }

    @Test
    public void conUsuarioGuardadoEnviaSuPuntaje() {
        // The file name comes from the activity's own MY_PREFS_NAME constant, so the test writes
        // the file the screen reads.
        RuntimeEnvironment.getApplication().getSharedPreferences(FreeModalResultActivity.MY_PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString("userEmail", "ana@escuela.example").putInt("userId", 10)
                .putInt("userCompany_id", 100).putInt("userGroupId", 1).commit();

        abrir(87.5, 3);
        // The score is sent asynchronously; this polls up to 5 s until the server has recorded
        // one.
        Pruebas.esperar(5000, () -> !backend.servidor.puntajes.isEmpty());

        Map<String, String> puntaje = backend.servidor.puntajes.get(0);
        // Values arrive as strings: the user and group ids from preferences, the song id from the
        // extra, and the score with two decimals, so 87.5 becomes "87.50".
        assertEquals("10", puntaje.get("user_id"));
        assertEquals("3", puntaje.get("song_id"));
        assertEquals("87.50", puntaje.get("note"));
        assertEquals("1", puntaje.get("group_id"));
    }
}
