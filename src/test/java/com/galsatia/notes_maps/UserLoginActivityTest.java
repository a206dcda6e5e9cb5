/*
 * Drives the sign-in form against a local backend that the ConBackend rule starts and publishes
 * through the notes.api.url property. A good sign-in must reach FreeHomeActivity with the user's
 * ids saved in preferences and the group's songs listed. A wrong password must leave the form
 * showing the server's error message.
 */
package com.galsatia.notes_maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {

    /**
     * The rule starts a new server on a free port before each test and stops it after, so no test
     * sees another's server.
     */
    @Rule
    public final Pruebas.ConBackend backend = new Pruebas.ConBackend();

    private UserLoginActivity entrar(String email, String password) {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        // The reply comes later, so each test polls with Pruebas.esperar, which also idles the
        // main looper so that posted callbacks run.
        Pruebas.pulsar(login, "Entrar");
        return login;
    }

    @Test
    public void unBuenIngresoGuardaAlUsuarioYListaLasCancionesDeSuGrupo() {
        UserLoginActivity login = entrar("luis@colegio.example", "clave-luis");
        Pruebas.esperar(5000, () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent siguiente = shadowOf(login).getNextStartedActivity();
        assertEquals(FreeHomeActivity.class.getName(), siguiente.getComponent().getClassName());

        // Builds the home screen from the intent the login screen started, so whatever that intent
        // carries reaches FreeHomeActivity.
        FreeHomeActivity home = Robolectric.buildActivity(FreeHomeActivity.class, siguiente).setup().get();
        SharedPreferences prefs = home.getSharedPreferences(FreeHomeActivity.MY_PREFS_NAME, Context.MODE_PRIVATE);
        assertEquals("luis@colegio.example", prefs.getString("userEmail", null));
        // The backend answers api_login with the id, company_id and first group id of the matching
        // user line, and these are the values expected here.
        assertEquals(20, prefs.getInt("userId", 0));
        assertEquals(200, prefs.getInt("userCompany_id", 0));
        assertEquals(2, prefs.getInt("userGroupId", 0));

        ListView lista = home.findViewById(R.id.songs_list_view);
        Pruebas.esperar(5000, () -> lista.getAdapter() != null);
        // api_songs returns only the songs whose group column equals the id parameter, so this
        // count depends on the group the app asks for.
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("Ronda del grupo dos", ((TextView) home.findViewById(R.id.song_title)).getText().toString());
    }

    @Test
    public void unaClaveEquivocadaMuestraElMensajeYSeQuedaEnElFormulario() {
        UserLoginActivity login = entrar("luis@colegio.example", "clave-ana");
        TextView mensaje = login.findViewById(R.id.mensajeTextView);
        // Waits for any text, then checks that it is the message from the backend's 401 reply; a
        // null next intent shows that no screen was started.
        Pruebas.esperar(5000, () -> mensaje.getText().length() > 0);

        assertEquals("Correo o contraseña incorrectos", mensaje.getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
