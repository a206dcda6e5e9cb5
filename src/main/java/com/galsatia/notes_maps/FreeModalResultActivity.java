/*
 * Shows a practice score as a dialog with a message, a percentage and up to three medals, then
 * reports the score to the server when a user is stored locally. onCreate reads the song id and
 * score from the intent and picks one band from the absolute score. It then calls
 * validateLocalUser, which reads the same preferences file FreeHomeActivity writes and calls
 * saveResult only if an email is present.
 */
package com.galsatia.notes_maps;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galsatia.notes_maps.data.model.User;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FreeModalResultActivity extends AppCompatActivity {

    private ImageView medalla1;
    private ImageView medalla2;
    private ImageView medalla3;
    /**
     * Score as a percentage; the bands compare its absolute value, but the text shows it with its
     * sign, so -30 lands in the second band and shows as "-30.00".
     */
    private Double nota;
    private TextView mensaje;
    private TextView mensajeCorto;

    public static final String MY_PREFS_NAME = "MyPrefsFile";
    private static final String DEBUG_TAG = "Free Modal Result";
    private User user;
    private int song_id;
    private TextView notaPorcentaje;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modal_free_result);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Touches outside do not dismiss the dialog; closeResultModal finishes it.
        this.setFinishOnTouchOutside(false);

        // Both extras must be present, because unboxing a missing value throws
        // NullPointerException.
        this.song_id = (Integer) getIntent().getSerializableExtra("song_id");
        this.nota = (Double) getIntent().getSerializableExtra("nota");


        this.medalla1 = findViewById(R.id.medalla1imageView);
        this.medalla2 = findViewById(R.id.medalla2imageView);
        this.medalla3 = findViewById(R.id.medalla3imageView);
        this.mensaje = findViewById(R.id.mensajetextView);
        this.mensajeCorto = findViewById(R.id.mensajeCortotextView);
        this.notaPorcentaje = findViewById(R.id.notatextView);

        Log.d(DEBUG_TAG, "OnCreate Free Home Activity");

        // The five bands split on 25, 50, 75 and 95, and each upper bound is inclusive, so at most
        // one branch runs. For example, 60 falls in the third band (one medal, "Muy bien!"),
        // exactly 95 in the fourth (two medals) and 95.01 in the last (three). A NaN score matches
        // none and leaves the layout's defaults.
        if (Math.abs(this.nota) <= 25 ){
            this.mensajeCorto.setText("Sigue intentándolo!");
            this.mensaje.setText("Debes practicar más");
            this.medalla1.setImageResource(R.drawable.medalla_perdida);
            this.medalla2.setImageResource(R.drawable.medalla_perdida);
            this.medalla3.setImageResource(R.drawable.medalla_perdida);
            // Two decimals, so 87.5 shows as "87.50% de precisión".
            this.notaPorcentaje.setText(String.format("%.2f",this.nota) + "% de precisión");
        }
        if (Math.abs(this.nota) > 25 && Math.abs(this.nota) <= 50 ){
            this.mensajeCorto.setText("Sigue intentándolo!");
            this.mensaje.setText("Practica solo un poco más, así lo lograrás");
            this.medalla1.setImageResource(R.drawable.medalla_ganada);
            this.medalla2.setImageResource(R.drawable.medalla_perdida);
            this.medalla3.setImageResource(R.drawable.medalla_perdida);
            this.notaPorcentaje.setText(String.format("%.2f",this.nota) + "% de precisión");
        }
        if (Math.abs(this.nota) > 50 && Math.abs(this.nota) <= 75 ){
            this.mensajeCorto.setText("Muy bien!");
            this.mensaje.setText("Con un poco más de práctica te saldrá perfecto");
            this.medalla1.setImageResource(R.drawable.medalla_ganada);
            this.medalla2.setImageResource(R.drawable.medalla_perdida);
            this.medalla3.setImageResource(R.drawable.medalla_perdida);
            this.notaPorcentaje.setText(String.format("%.2f",this.nota) + "% de precisión");
        }
        if (Math.abs(this.nota) > 75 && Math.abs(this.nota) <= 95 ){
            this.mensajeCorto.setText("Perfecto!");
            this.mensaje.setText("No dejes de practicar");
            this.medalla1.setImageResource(R.drawable.medalla_ganada);
            this.medalla2.setImageResource(R.drawable.medalla_ganada);
            this.medalla3.setImageResource(R.drawable.medalla_perdida);
            this.notaPorcentaje.setText(String.format("%.2f",this.nota) + "% de precisión");
        }
        if (Math.abs(this.nota) > 95 ){
            this.mensajeCorto.setText("Perfecto!");
            this.mensaje.setText("No dejes de practicar");
            this.medalla1.setImageResource(R.drawable.medalla_ganada);
            this.medalla2.setImageResource(R.drawable.medalla_ganada);
            this.medalla3.setImageResource(R.drawable.medalla_ganada);
            this.notaPorcentaje.setText(String.format("%.2f",this.nota) + "% de precisión");
        }

        this.validateLocalUser();

    }

    /*
     * Valida si hay un usuario que haya iniciado sesión previamente y, en ese caso, guarda el resultado
     * */
    public void validateLocalUser() {

        SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        String userEmail = prefs.getString("userEmail", null);

        if (userEmail != null) {
            // Missing ids fall back to 0 and are still sent.
            int userId = prefs.getInt("userId", 0);
            int userGroupId = prefs.getInt("userGroupId", 0);

            // Guardar el resultado
            saveResult(userId,userGroupId);
        }
    }

    /**
     * Sends the score with an empty POST body, putting all the data in the query string. fails and
     * extras are fixed to NA and tempo to 60, and the score uses the same two-decimal format as
     * the screen. The reply is only logged and a failure only prints its stack trace, so the
     * dialog never changes.
     */
    public void saveResult(int userId,int userGroupId){
        Log.d(DEBUG_TAG, "Metodo de guardar resultado");

        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        RequestBody body = RequestBody.create(mediaType, "");
        Request request = new Request.Builder()
                .url(Api.url("api_scores?user_id="+userId+"&song_id="+this.song_id+"&note="+String.format("%.2f",this.nota)+"&group_id="+userGroupId+"&fails=NA&extras=NA&tempo=60"))
                .method("POST", body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if(response.isSuccessful()){
                    String myResponse =response.body().string();
                    Log.d(DEBUG_TAG, "Si se guardo el resultado");
                    Log.d(DEBUG_TAG, myResponse);
                }
                // Closed whether or not the status was successful.
                response.close();
            }
        });
    }


    /**
     * Takes a View so it can serve as an onClick handler; it only closes the dialog.
     */
    public void closeResultModal(View View){
        Log.d("myTag", "Go Level 1");
        finish();
    }
}
