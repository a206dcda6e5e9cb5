/*
 * Checks the three level screens in Pruebas.NIVELES, each opened with a Song built from a time
 * signature and a note string. The tests cover the tempo arrows and fixed titles, the two
 * alternating SoundPools per key, and the score and length of a game played through
 * Pruebas.jugarConDo. They also cover the level dialog, the Guía link, and leaving a game before
 * it ends. Game tests tap the lower arrow once, wrapping from 60 to tempo 100, to keep the
 * real-time waits short.
 */
package com.galsatia.notes_maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.galsatia.notes_maps.data.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The three level screens: board, tempo, keys, the scored game, and the ways out of it. */
@RunWith(RobolectricTestRunner.class)
public class FreeLevelActivitiesTest {

    /**
     * Titles in the order of Pruebas.NIVELES; unlike on the guide screens, the tempo shows in its
     * own view and the title does not change.
     */
    private static final String[] NOMBRES = {"Principiante", "Intermedio", "Avanzado"};

    private static final String FINAL = "C2w,B1h,,S1q,-Z";

    @Test
    public void losBotonesDeTempoCiclanYRotulanElTempo() {
        for (int i = 0; i < Pruebas.NIVELES.size(); i++) {
            Activity nivel = Pruebas.abrir(Pruebas.NIVELES.get(i), "4/4", FINAL);
            TextView titulo = nivel.findViewById(R.id.level_one_titlle);
            TextView tempo = nivel.findViewById(R.id.tempoTextView);
            assertEquals("Tempo 60", tempo.getText().toString());
            for (String esperado : new String[]{"Tempo 88", "Tempo 100", "Tempo 60"}) {
                // level_up_imageView raises and lower_imageView3 lowers the tempo, both wrapping
                // among 60, 88 and 100.
                nivel.findViewById(R.id.level_up_imageView).performClick();
                assertEquals(esperado, tempo.getText().toString());
            }
            for (String esperado : new String[]{"Tempo 100", "Tempo 88", "Tempo 60"}) {
                nivel.findViewById(R.id.lower_imageView3).performClick();
                assertEquals(esperado, tempo.getText().toString());
            }
            // Checked after the six taps, so tempo changes must never rewrite the title.
            assertEquals(NOMBRES[i], titulo.getText().toString());
        }
    }

    @Test
    public void cadaTeclaTocaSuNotaAlternandoSusDosPools() {
        for (Class<? extends Activity> pantalla : Pruebas.NIVELES) {
            Activity nivel = Pruebas.abrir(pantalla, "4/4", FINAL);
            // The first re tap must sound only on reSoundPool and the second on
            // reSegundoSoundPool; a la tap must leave do's pool silent, so keys do not share
            // pools.
            Pruebas.tocar(nivel, R.id.reButton);
            assertTrue(Pruebas.sonó(nivel, "reSoundPool", R.raw.notered));
            assertFalse(Pruebas.sonó(nivel, "reSegundoSoundPool", R.raw.notered));
            Pruebas.tocar(nivel, R.id.reButton);
            assertTrue(Pruebas.sonó(nivel, "reSegundoSoundPool", R.raw.notered));
            Pruebas.tocar(nivel, R.id.laButton);
            assertTrue(Pruebas.sonó(nivel, "laSoundPool", R.raw.notelaa));
            assertFalse(Pruebas.sonó(nivel, "doSoundPool", R.raw.notedoc));
        }
    }

    /**
     * One lower tap wraps 60 to 100, the fastest tempo; jugarConDo then plays and waits up to 15 s
     * for the result Intent.
     */
    private static Intent jugarRapido(Activity nivel) {
        nivel.findViewById(R.id.lower_imageView3).performClick();
        return Pruebas.jugarConDo(nivel, nivel.findViewById(R.id.play_imageView), 15000);
    }

    @Test
    public void juegoDelNivelUnoPuntuaLaFraccionAcertada() {
        Activity nivel = Pruebas.abrir(FreeLevelOneActivity.class, "4/4", "C1q,D1q,-Z");
        Intent resultado = jugarRapido(nivel);

        assertEquals(FreeModalResultActivity.class.getName(), resultado.getComponent().getClassName());
        // 200.0 / 3 with delta 1e-9 accepts the rounding of a two-thirds score.
        assertEquals(200.0 / 3, (Double) resultado.getSerializableExtra("nota"), 1e-9);
        assertEquals(7, resultado.getIntExtra("song_id", 0));
    }

    @Test
    public void juegoDelNivelDosConTodasLasNotasTocadasDaCien() {
        Activity nivel = Pruebas.abrir(FreeLevelTwoActivity.class, "3/4", "C1q,C1h,S1q,C1w,-Z");
        nivel.findViewById(R.id.lower_imageView3).performClick();
        Pruebas.tocar(nivel, R.id.doButton);
        nivel.findViewById(R.id.play_imageView).performClick();
        // While a game runs, both play and the level button must be disabled.
        assertFalse(nivel.findViewById(R.id.play_imageView).isEnabled());
        assertFalse(nivel.findViewById(R.id.selectLevelButton).isEnabled());
        Pruebas.esperar(15000, () -> shadowOf(nivel).peekNextStartedActivity() != null);

        assertEquals(100.0, (Double) shadowOf(nivel).getNextStartedActivity().getSerializableExtra("nota"), 0);
        // Play must become enabled again within 1 s after the result starts.
        Pruebas.esperar(1000, () -> nivel.findViewById(R.id.play_imageView).isEnabled());
    }

    @Test
    public void juegoDelNivelTresConRepeticionCuentaLasDosVueltas() {
        Activity nivel = Pruebas.abrir(FreeLevelThreeActivity.class, "2/4", "C1q,D1q,S1h,-Rf");
        Intent resultado = jugarRapido(nivel);

        // the rest counts as played, the D does not
        assertEquals(75.0, (Double) resultado.getSerializableExtra("nota"), 1e-9);
        // count-in (4 beats) + 4 beats a pass at 600 ms: one pass ends at 4800 ms, two at 7200 ms
        assertTrue(resultado.getLongExtra("ms", 0) >= 7100);
    }

    @Test
    public void elDialogoYLaGuiaAbrenSusPantallasConLaCancion() {
        for (int i = 0; i < Pruebas.NIVELES.size(); i++) {
            Activity nivel = Pruebas.abrir(Pruebas.NIVELES.get(i), "4/4", FINAL);
            List<Class<? extends Activity>> otros = new ArrayList<>(Pruebas.NIVELES);
            otros.remove(i);
            // The dialog lists the two other levels in NIVELES order, so options 0 and 1 map to
            // otros.get(0) and otros.get(1); from level two, option 0 opens level one and option 1
            // level three.
            for (int opcion = 0; opcion < 2; opcion++) {
                nivel.findViewById(R.id.selectLevelButton).performClick();
                AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
                shadowOf(dialogo).clickOnItem(opcion);
                // Picking an item must also dismiss the dialog.
                assertFalse(dialogo.isShowing());
                Intent abierto = shadowOf(nivel).getNextStartedActivity();
                assertEquals(otros.get(opcion).getName(), abierto.getComponent().getClassName());
                assertEquals(FINAL, ((Song) abierto.getSerializableExtra("song")).notes);
            }
            // Guía opens the guide at the same index in Pruebas.GUIAS with the same notes.
            Pruebas.pulsar(nivel, "Guía");
            Intent guia = shadowOf(nivel).getNextStartedActivity();
            assertEquals(Pruebas.GUIAS.get(i).getName(), guia.getComponent().getClassName());
            assertEquals(FINAL, ((Song) guia.getSerializableExtra("song")).notes);
        }
    }

    @Test
    public void salirAntesDelFinNoAbreElResultado() {
        Activity[] niveles = new Activity[Pruebas.NIVELES.size()];
        for (int i = 0; i < niveles.length; i++) {
            // Each screen starts a one-note game at tempo 100, then leaves another way: up on the
            // first, back on the other two.
            niveles[i] = Pruebas.abrir(Pruebas.NIVELES.get(i), "4/4", "C1q,-Z");
            niveles[i].findViewById(R.id.lower_imageView3).performClick();
            niveles[i].findViewById(R.id.play_imageView).performClick();
        }
        // The home item must start FreeHomeActivity, and the game left behind must still produce
        // no result.
        shadowOf(niveles[0]).clickMenuItem(android.R.id.home);
        assertEquals(FreeHomeActivity.class.getName(),
                shadowOf(niveles[0]).getNextStartedActivity().getComponent().getClassName());
        niveles[1].onBackPressed();
        niveles[2].onBackPressed();
        assertTrue(niveles[2].isFinishing());

        // at tempo 100 the game would end 3600 ms after play
        long despuesDelFin = System.currentTimeMillis() + 4500;
        // Polls until 4.5 s of real time pass, beyond the 3600 ms end of the game, with 6 s as the
        // limit.
        Pruebas.esperar(6000, () -> System.currentTimeMillis() > despuesDelFin);
        for (Activity nivel : niveles) {
            assertNull(shadowOf(nivel).getNextStartedActivity());
        }
        // After leaving with up, play must be enabled again.
        assertTrue(niveles[0].findViewById(R.id.play_imageView).isEnabled());
    }

    @Test
    public void volverTrasSubirYJugarAbreElResultado() {
        List<Activity> niveles = new ArrayList<>();
        for (Class<? extends Activity> pantalla : Pruebas.NIVELES) {
            Activity nivel = Pruebas.abrir(pantalla, "4/4", "C1q,-Z");
            // Up is used before play here, so leaving earlier must not block a later game: every
            // screen must still start FreeModalResultActivity within 15 s.
            shadowOf(nivel).clickMenuItem(android.R.id.home);
            assertEquals(FreeHomeActivity.class.getName(),
                    shadowOf(nivel).getNextStartedActivity().getComponent().getClassName());
            nivel.findViewById(R.id.lower_imageView3).performClick();
            nivel.findViewById(R.id.play_imageView).performClick();
            niveles.add(nivel);
        }
        for (Activity nivel : niveles) {
            Pruebas.esperar(15000, () -> shadowOf(nivel).peekNextStartedActivity() != null);
            assertEquals(FreeModalResultActivity.class.getName(),
                    shadowOf(nivel).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
