/*
 * Signs a user in against the backend and opens the free home screen with what it returns.
 * onCreate binds the email, password and message views, which iniciarSesion reads and printMensaje
 * writes. iniciarSesion sends both fields to the login endpoint without blocking. On success it
 * builds a User, with the ids of its groups, from the JSON reply and passes it to FreeHomeActivity
 * in an Intent. A network failure, a non-success status or unparseable JSON each ends in
 * printMensaje, which posts to the UI thread because OkHttp runs its callbacks on a background
 * thread.
 */
package com.galsatia.notes_maps;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galsatia.notes_maps.data.model.Group;
import com.galsatia.notes_maps.data.model.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UserLoginActivity extends AppCompatActivity {

    private static final String DEBUG_TAG = "User Login";
    private EditText email;
    private EditText password;
    private TextView mensaje;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);

        this.email = findViewById(R.id.emailEditText);
        this.password = findViewById(R.id.passwordEditText);
        // The three views must be bound here before iniciarSesion or printMensaje use them, or
        // they would still be null.
        this.mensaje = findViewById(R.id.mensajeTextView);
    }

    /*
     * Envia el correo y la contraseña al API; si son correctos abre la pagina de canciones con el usuario
     * */
    public void iniciarSesion(View View){
        Log.d(DEBUG_TAG, "Iniciar sesion");

        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        // The body is empty because email and password travel in the query string; OkHttp needs a
        // non-null body for a POST.
        RequestBody body = RequestBody.create(mediaType, "");
        // Api.url puts the notes.api.url system property in front of the path when it is set, and
        // URL_BACKEND otherwise.
        Request request = new Request.Builder()
                .url(Api.url("api_login?email="+this.email.getText()+"&password="+this.password.getText()))
                .method("POST", body)
                .build();
        // enqueue returns at once, and one of the two callbacks below runs later off the main
        // thread, so neither may touch views directly.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                UserLoginActivity.this.printMensaje(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read before the status check because error replies are parsed for
                // their message too; OkHttp lets string() be read only once per response.
                String myResponse = response.body().string();
                try {
                    JSONObject apiResponse = new JSONObject(myResponse);
                    // A non-2xx reply shows the server's message and stops here; if that reply has
                    // no message key, getString throws and the catch shows the raw text instead.
                    if (!response.isSuccessful()) {
                        UserLoginActivity.this.printMensaje(apiResponse.getString("message"));
                        return;
                    }
                    // Success needs data with id, email, company_id and a groups array of objects
                    // with id; any missing key throws JSONException.
                    JSONObject userObject = apiResponse.getJSONObject("data");

                    User user = new User();
                    user.id = userObject.getInt("id");
                    user.email = userObject.getString("email");
                    user.company_id = userObject.getInt("company_id");
                    user.groups = new ArrayList<>();
                    JSONArray jsonArray = userObject.getJSONArray("groups");
                    // Only each group's id is kept; an empty groups array gives an empty list, not
                    // null.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Group group = new Group();
                        group.id = jsonArray.getJSONObject(i).getInt("id");
                        user.groups.add(group);
                    }

                    Intent freeHomeActivity = new Intent(UserLoginActivity.this, FreeHomeActivity.class);
                    // User is Serializable, so the whole object, groups included, travels in the
                    // "user" extra.
                    freeHomeActivity.putExtra("user", user);
                    // No finish() follows, so the login screen stays on the back stack behind the
                    // home screen.
                    startActivity(freeHomeActivity);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Shows the raw reply, so a body that is not JSON still reaches the user.
                    UserLoginActivity.this.printMensaje(myResponse);
                }
            }
        });
    }

    /**
     * Can be called from any thread: the text change is posted to the UI thread, where view
     * updates must happen.
     */
    public void printMensaje(String mostrarTexto){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mensaje.setText(mostrarTexto);
            }
        });
    }
}
