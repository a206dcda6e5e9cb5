/*
 * Opens each level and its guide on a song through Pruebas.abrir and compares the board read back
 * by Pruebas.tablero with an expected list of drawable names. For level one, each name carries its
 * beat number. A level and the guide of the same number must draw identical boards. A time
 * signature other than the tested ones must yield no bar-line entries. Guides two and three add a
 * marker after every twenty notes.
 */
package com.galsatia.notes_maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The board each level and guide screen builds from a song: entries, markers and bar lines. */
@RunWith(RobolectricTestRunner.class)
public class TableroTest {

    /**
     * Both songs hold an empty field between commas, which every board draws as a blank entry.
     * REPETIDA ends in -Rf, drawn as a repeat ending, and FINAL ends in -Z, drawn as a plain final
     * sign. In each expected board another blank entry comes just before that end sign.
     */
    private static final String REPETIDA = "C1q,D1h,,S1q,-Rf";
    private static final String FINAL = "C2w,B1h,,S1q,-Z";

    /**
     * Opens every given screen on the same song, so one expected list checks a level and its guide
     * together; the screen's simple name is the assertion message and tells which one differed.
     */
    @SafeVarargs
    private static void comprobar(List<String> esperado, String compas, String notas,
                                  Class<? extends Activity>... pantallas) {
        for (Class<? extends Activity> pantalla : pantallas) {
            assertEquals(pantalla.getSimpleName(), esperado, Pruebas.tablero(Pruebas.abrir(pantalla, compas, notas)));
        }
    }

    @Test
    public void tableroDesdeLaCancion() {
        // Level one numbers the entries before the end sign 1 up to the numerator and then again
        // (1,2,3,1,2 in 3/4). It marks the bar line on the entry that closes a bar: the third
        // here, the second and fourth in 2/4 below. The end sign has an empty number, hence its
        // trailing space.
        comprobar(Arrays.asList("one_do 1", "one_re 2", "one_nada_divisora 3", "one_sil_negra 1", "one_nada 2",
                "one_rep_final "), "3/4", REPETIDA, FreeLevelOneActivity.class, FreeGuideLevelOneActivity.class);
        comprobar(Arrays.asList("one_do2 1", "one_si_divisora 2", "one_nada 1", "one_sil_negra_divisora 2", "one_nada 1",
                "one_final "), "2/4", FINAL, FreeLevelOneActivity.class, FreeGuideLevelOneActivity.class);
        // Levels two and three show no beat number, so their names have no suffix, and they begin
        // with a level2_simbolo entry. Their bar lines fall on the same entries as in level one.
        comprobar(Arrays.asList("level2_simbolo", "level2_negra_do", "level2_blanca_re", "level2_nada_divisora",
                "silencio_de_negra", "level2_nada", "level2_final_repeticion"),
                "3/4", REPETIDA, FreeLevelTwoActivity.class, FreeGuideLevelTwoActivity.class);
        comprobar(Arrays.asList("level2_simbolo", "level2_redonda_do2", "level2_blanca_si_divisora", "level2_nada",
                "silencio_de_negra_divisora", "level2_nada", "level2_final"),
                "2/4", FINAL, FreeLevelTwoActivity.class, FreeGuideLevelTwoActivity.class);
        comprobar(Arrays.asList("level2_simbolo", "level3_negra_do", "level3_blanca_re", "level3_nada_divisora",
                "level3_silencio_negra", "level3_nada", "level3_final_repeticion"),
                "3/4", REPETIDA, FreeLevelThreeActivity.class, FreeGuideLevelThreeActivity.class);
        // In 4/4 level three puts the bar line on the fourth note, F1q, and reuses level2_final
        // for the plain end sign.
        comprobar(Arrays.asList("level2_simbolo", "level3_negra_do", "level3_blanca_re", "level3_redonda_mi",
                "level3_negra_fa_divisora", "level3_blanca_sol", "level3_nada", "level3_silencio_negra", "level3_nada",
                "level2_final"), "4/4", "C1q,D1h,E1w,F1q,G1h,,S1q,-Z",
                FreeLevelThreeActivity.class, FreeGuideLevelThreeActivity.class);
    }

    @Test
    public void conOtroCompasCadaPantallaDibujaTodasLasEntradasSinDivisoria() {
        List<Class<? extends Activity>> pantallas = new ArrayList<>(Pruebas.NIVELES);
        pantallas.addAll(Pruebas.GUIAS);
        for (Class<? extends Activity> pantalla : pantallas) {
            // 6/8 is not among the signatures above; with it no entry on any of the six screens
            // may show a bar-line picture.
            for (String entrada : Pruebas.tablero(Pruebas.abrir(pantalla, "6/8", "C1q,D1h,E1q,-Z"))) {
                assertFalse(pantalla.getSimpleName() + ": " + entrada, entrada.contains("divisora"));
            }
        }
    }

    @Test
    public void lasGuiasDosYTresPonenUnSimboloCadaVeinteNotas() {
        // Twenty-one quarter notes plus the -Z end give 25 entries: the 21 notes, markers at 0 and
        // 21, the end sign at 24 and one more entry. The marker at 21 follows the twentieth note.
        String veintiuna = String.join(",", Collections.nCopies(21, "E1q")) + ",-Z";
        for (Class<? extends Activity> guia : Arrays.asList(FreeGuideLevelTwoActivity.class, FreeGuideLevelThreeActivity.class)) {
            List<String> tablero = Pruebas.tablero(Pruebas.abrir(guia, "4/4", veintiuna));
            assertEquals(25, tablero.size());
            assertEquals("level2_simbolo", tablero.get(0));
            assertEquals("level2_simbolo", tablero.get(21));
            assertEquals("level2_final", tablero.get(24));
        }
    }
}
