/*
 * Checks the three guide screens in Pruebas.GUIAS, each opened with a Song built from a time
 * signature and a note string. The tests cover the title and tempo cycle, the two alternating
 * SoundPools per key, and the score and length of a played game. They also check that a double tap
 * on play or leaving during the count-in starts no extra result, and cover the Nivel link and up
 * navigation. Game tests wait in real time, so they run at the fastest tempo.
 */
package com.galsatia.notes_maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioPlaybackConfiguration;
import android.media.SoundPool;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galsatia.notes_maps.data.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;


/** The three guide screens: grid, tempo, keys, the scored game, the way to their level and up to the song list. */
@RunWith(RobolectricTestRunner.class)
public class FreeGuideLevelActivitiesTest {

    /**
     * Title prefixes in the order of Pruebas.GUIAS; index i pairs each screen with its name.
     */
    private static final String[] NOMBRES = {"Principiante", "Intermedio", "Profesional"};

    /**
     * Notes shared by the tests that play no game; compared verbatim when handed on to the level
     * screen.
     */
    private static final String FINAL = "C2w,B1h,,S1q,-Z";

    @Test
    public void losBotonesDeTempoCiclanYRotulanLaPantalla() {
        // The tempo goes 60 → 88 → 100 → 60 going up and the reverse going down, so each loop of
        // three taps ends where it began and the title must show the tempo after every tap.
        for (int i = 0; i < Pruebas.GUIAS.size(); i++) {
            Activity guia = Pruebas.abrir(Pruebas.GUIAS.get(i), "4/4", FINAL);
            TextView titulo = guia.findViewById(R.id.level_one_titlle);
            assertEquals(NOMBRES[i] + " / Tempo 60", titulo.getText().toString());
            for (String tempo : new String[]{"88", "100", "60"}) {
                Pruebas.pulsar(guia, "Subir tempo");
                assertEquals(NOMBRES[i] + " / Tempo " + tempo, titulo.getText().toString());
            }
            for (String tempo : new String[]{"100", "88", "60"}) {
                Pruebas.pulsar(guia, "Bajar tempo");
                assertEquals(NOMBRES[i] + " / Tempo " + tempo, titulo.getText().toString());
            }
        }
    }

    @Test
    public void cadaTeclaTocaSuNotaAlternandoSusDosPools() {
        for (Class<? extends Activity> pantalla : Pruebas.GUIAS) {
            Activity guia = Pruebas.abrir(pantalla, "4/4", FINAL);
            // The first si tap must sound on siSoundPool and the second on siSegundoSoundPool; do2
            // is checked only on its first pool.
            Pruebas.tocar(guia, R.id.siButton);
            assertTrue(Pruebas.sonó(guia, "siSoundPool", R.raw.notesib));
            Pruebas.tocar(guia, R.id.siButton);
            assertTrue(Pruebas.sonó(guia, "siSegundoSoundPool", R.raw.notesib));
            Pruebas.tocar(guia, R.id.do2Button);
            assertTrue(Pruebas.sonó(guia, "do2SoundPool", R.raw.notedo22c2));
        }
    }

    /**
     * One tap down from 60 wraps to tempo 100, the fastest, to shorten the game. The result must
     * start within 15 s, go to FreeModalResultActivity and carry the id 7 of the song
     * Pruebas.abrir opens.
     */
    private static Intent jugarRapido(Activity guia) {
        Pruebas.pulsar(guia, "Bajar tempo");
        Intent resultado = Pruebas.jugarConDo(guia, Pruebas.conTexto(guia.getWindow().getDecorView(), "Jugar"), 15000);
        assertEquals(FreeModalResultActivity.class.getName(), resultado.getComponent().getClassName());
        assertEquals(7, resultado.getIntExtra("song_id", 0));
        return resultado;
    }

    @Test
    public void juegoDeLaGuiaUnoPuntuaLaFraccionAcertada() {
        Intent resultado = jugarRapido(Pruebas.abrir(FreeGuideLevelOneActivity.class, "4/4", "C1q,D1q,E1q,-Z"));
        // Delta 0: the score must be exactly 50, not merely close.
        assertEquals(50.0, (Double) resultado.getSerializableExtra("nota"), 0);
    }

    @Test
    public void juegoDeLaGuiaDosConTodasLasNotasTocadasDaCien() {
        Intent resultado = jugarRapido(Pruebas.abrir(FreeGuideLevelTwoActivity.class, "4/4", "C1q,C1h,-Z"));
        assertEquals(100.0, (Double) resultado.getSerializableExtra("nota"), 0);
    }

    @Test
    public void juegoDeLaGuiaTresConRepeticionCuentaLasDosVueltas() {
        Intent resultado = jugarRapido(Pruebas.abrir(FreeGuideLevelThreeActivity.class, "3/4", "C1q,D1q,-Rf"));
        assertEquals(75.0, (Double) resultado.getSerializableExtra("nota"), 0);
        // count-in of 4 s + 4 cells a pass at 600 ms: one pass ends at 6400 ms, two at 8800 ms
        assertTrue(resultado.getLongExtra("ms", 0) >= 8700);
    }

    @Test
    public void tocarJugarDosVecesAbreUnSoloResultado() {
        List<Activity> guias = new ArrayList<>();
        for (Class<? extends Activity> pantalla : Pruebas.GUIAS) {
            Activity guia = Pruebas.abrir(pantalla, "4/4", "C1q,-Z");
            Pruebas.pulsar(guia, "Bajar tempo");
            Pruebas.tocar(guia, R.id.doButton);
            // The second Jugar comes while the first game is still running and must not start
            // another one.
            Pruebas.pulsar(guia, "Jugar");
            Pruebas.pulsar(guia, "Jugar");
            guias.add(guia);
        }
        for (Activity guia : guias) {
            // Each screen must start one result within 15 s; getNextStartedActivity then consumes
            // it, so the later null checks catch only a second start.
            Pruebas.esperar(15000, () -> shadowOf(guia).peekNextStartedActivity() != null);
            assertEquals(100.0, (Double) shadowOf(guia).getNextStartedActivity().getSerializableExtra("nota"), 0);
        }
        // a second game would end within a beat of the first
        long despues = System.currentTimeMillis() + 1500;
        // Polls until 1.5 s of real time have passed, giving up after 3 s.
        Pruebas.esperar(3000, () -> System.currentTimeMillis() > despues);
        for (Activity guia : guias) {
            assertNull(shadowOf(guia).getNextStartedActivity());
        }
    }

    @Test
    public void salirDuranteLaCuentaNoAbreElResultadoYLiberaLosSonidos() throws Exception {
        List<Activity> guias = new ArrayList<>();
        for (Class<? extends Activity> pantalla : Pruebas.GUIAS) {
            // The controller is kept so the screen can be paused, stopped and destroyed like a
            // real exit; Pruebas.abrir hands back only the Activity.
            ActivityController<? extends Activity> pantallaViva =
                    Robolectric.buildActivity(pantalla, Pruebas.conCancion(pantalla, Pruebas.cancion(7, "4/4", "C1q,-Z"))).setup();
            Activity guia = pantallaViva.get();
            Pruebas.pulsar(guia, "Bajar tempo");
            Pruebas.pulsar(guia, "Jugar");
            // Back is pressed during the 4 s count-in, before any note is due.
            guia.onBackPressed();
            pantallaViva.pause().stop().destroy();
            guias.add(guia);
        }
        // count-in of 4 s and 3 cells at 600 ms: the games would end about 6 s after play
        long despues = System.currentTimeMillis() + 7000;
        Pruebas.esperar(8000, () -> System.currentTimeMillis() > despues);
        for (Activity guia : guias) {
            assertNull(shadowOf(guia).getNextStartedActivity());
            // Every SoundPool field the screen declares, whatever its name, must be in
            // PLAYER_STATE_RELEASED, so any new pool field is covered too; the field name labels a
            // failure.
            for (Field campo : guia.getClass().getDeclaredFields()) {
                if (campo.getType() != SoundPool.class) continue;
                campo.setAccessible(true);
                int estado = ReflectionHelpers.getField(campo.get(guia), "mState");
                assertEquals(campo.getName(), AudioPlaybackConfiguration.PLAYER_STATE_RELEASED, estado);
            }
        }
    }

    @Test
    public void nivelAbreElNivelDeLaGuiaConLaCancion() {
        for (int i = 0; i < Pruebas.GUIAS.size(); i++) {
            Activity guia = Pruebas.abrir(Pruebas.GUIAS.get(i), "4/4", FINAL);
            // Nivel must open the level screen at the same index in Pruebas.NIVELES with the same
            // notes, and the up target stays FreeHomeActivity.
            Pruebas.pulsar(guia, "Nivel");
            Intent nivel = shadowOf(guia).getNextStartedActivity();
            assertEquals(Pruebas.NIVELES.get(i).getName(), nivel.getComponent().getClassName());
            assertEquals(FINAL, ((Song) nivel.getSerializableExtra("song")).notes);
            Intent arriba = ((AppCompatActivity) guia).getSupportParentActivityIntent();
            assertEquals(FreeHomeActivity.class.getName(), arriba.getComponent().getClassName());
        }
    }
}
