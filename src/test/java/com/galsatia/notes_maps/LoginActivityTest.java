/*
 * Checks that opening the entry screen clears every saved preference and that each of its three
 * labelled buttons starts its own screen.
 */
package com.galsatia.notes_maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void abrirBorraElUsuarioYCadaBotonAbreSuPantalla() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(LoginActivity.MY_PREFS_NAME, Context.MODE_PRIVATE);
        // commit() writes at once, so these keys exist before setup; the isEmpty check afterwards
        // proves the screen cleared the whole file.
        prefs.edit().putString("userEmail", "ana@escuela.example").putInt("userId", 10)
                .putInt("userCompany_id", 100).putInt("userGroupId", 1).commit();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(prefs.getAll().isEmpty());

        // Each click is checked straight away because getNextStartedActivity removes the intent it
        // returns, so the next assertion sees only the next button's screen.
        Pruebas.pulsar(login, "Iniciar sesión");
        assertEquals(UserLoginActivity.class.getName(), Pruebas.siguientePantalla(login));
        Pruebas.pulsar(login, "Xilófono");
        assertEquals(XilophoneActivity.class.getName(), Pruebas.siguientePantalla(login));
        Pruebas.pulsar(login, "Prueba gratis");
        assertEquals(FreeHomeActivity.class.getName(), Pruebas.siguientePantalla(login));
    }
}
