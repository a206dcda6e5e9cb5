/*
 * Shows a list of songs fetched from the server and lets the user pick one and open it at one of
 * three levels. onCreate stores any User passed in the intent into shared preferences.
 * validateLocalUser then uses the stored email to choose between the group's songs (loadUserSongs)
 * and the free songs (loadFreeSong). Both loaders run an OkHttp request asynchronously, parse the
 * JSON into npResponse on the callback thread, and hand UI work to the main thread through
 * runOnUiThread. npResponse and mSelectedItem are shared by the adapter, the click listener and
 * the goLevel methods, which pass the selected Song to the next screen.
 */
package com.galsatia.notes_maps;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galsatia.notes_maps.data.model.ResponseFreeSongs;
import com.galsatia.notes_maps.data.model.Song;
import com.galsatia.notes_maps.data.model.User;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeHomeActivity extends AppCompatActivity {

    /**
     * Attached to the list only after a successful load, because its getCount reads
     * npResponse.data, which is null until then.
     */
    private CustomAdapter aAdapter;
    private ListView mListView ;
    public static final String MY_PREFS_NAME = "MyPrefsFile";
    private User user;
    /**
     * Null until a response is parsed, and replaced by a new object on each load.
     */
    private ResponseFreeSongs npResponse ;
    private static final String DEBUG_TAG = "Free Home";
    private TextView songTitle;
    private ProgressBar npLoading;
    /**
     * Index into npResponse.data of the chosen song; it starts at 0 so that the first song is
     * highlighted and matches the title shown right after loading.
     */
    private int mSelectedItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_home);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.npLoading = findViewById(R.id.progressBarId);
        // onCreate runs on the main thread, so runOnUiThread runs this at once and the bar starts
        // hidden until a load begins.
        this.hideLoading();
        this.user = (User) getIntent().getSerializableExtra("user");
        Log.d(DEBUG_TAG, "OnCreate Free Home Activity");
        this.mListView = findViewById(R.id.songs_list_view);
        this.songTitle = findViewById(R.id.song_title);
        this.aAdapter = new CustomAdapter();
        // Storing the user first means validateLocalUser below sees its email and loads that
        // user's group songs instead of the free list.
        if (this.user != null) this.saveUser();
        this.validateLocalUser();
    }

    /*
    * Valida si hay un usuario que haya iniciado sesión previamente, en caso negativo cargara las canciones gratis
    * */
    public void validateLocalUser(){

        SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        String userEmail = prefs.getString("userEmail", null);

        // Only the presence of the stored email decides the branch; a missing group id falls back
        // to 0 and is still sent to loadUserSongs.
        if (userEmail != null) {
            int userGroupId =  prefs.getInt("userGroupId", 0);

            this.loadUserSongs(userGroupId);



        } else {
            Log.d("myTag", "No Hay usuario");
            this.loadFreeSong();
        }
    }

    /*
    * Guarda el usuario localmente
    * */
    public void saveUser(){
        SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
        editor.putString("userEmail", this.user.email);
        editor.putInt("userId", this.user.id);
        editor.putInt("userCompany_id", this.user.company_id);
        // Requires user.groups to have at least one entry, and only the first group's id is kept;
        // that id is what loadUserSongs later queries.
        editor.putInt("userGroupId", this.user.groups.get(0).id);
        // commit writes synchronously, so validateLocalUser, called right after in onCreate, reads
        // these values.
        editor.commit();
    }

    public void goLevelOne(View View){
        Log.d("myTag", "Go Level 1");
        // Sin canciones cargadas (aun cargando, error o lista vacia) no hay cancion que abrir
        if (this.mListView.getAdapter() == null || this.npResponse.data.isEmpty()) return;
        Intent postFreeLoginActivity = new Intent(FreeHomeActivity.this, FreeLevelOneActivity.class);
        // Passes the Song at mSelectedItem as the "song" extra; goLevelTwo and goLevelThree differ
        // only in the target activity.
        postFreeLoginActivity.putExtra("song", this.npResponse.data.get(this.mSelectedItem));
        startActivity(postFreeLoginActivity);
    }

    public void goLevelTwo(View View){
        Log.d("myTag", "Go Level 2");
        // Sin canciones cargadas (aun cargando, error o lista vacia) no hay cancion que abrir
        if (this.mListView.getAdapter() == null || this.npResponse.data.isEmpty()) return;
        Intent postFreeLoginActivity = new Intent(FreeHomeActivity.this, FreeLevelTwoActivity.class);
        postFreeLoginActivity.putExtra("song", this.npResponse.data.get(this.mSelectedItem));
        startActivity(postFreeLoginActivity);
    }

    public void goLevelThree(View View){
        Log.d("myTag", "Go Level 3");
        // Sin canciones cargadas (aun cargando, error o lista vacia) no hay cancion que abrir
        if (this.mListView.getAdapter() == null || this.npResponse.data.isEmpty()) return;
        Intent postFreeLoginActivity = new Intent(FreeHomeActivity.this, FreeLevelThreeActivity.class);
        postFreeLoginActivity.putExtra("song", this.npResponse.data.get(this.mSelectedItem));
        startActivity(postFreeLoginActivity);
    }

    /**
     * Rows are read straight from npResponse.data by position. getItem and getItemId return
     * placeholders, and the click listener works from the position rather than from them.
     */
    class CustomAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return FreeHomeActivity.this.npResponse.data.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on every call instead of reusing view, so each row starts
            // with the layout's default text color and only the selected row needs recoloring.
            view = getLayoutInflater().inflate(R.layout.custom_list_layout,null);
            TextView song = view.findViewById(R.id.textView_song_name);
            song.setText(FreeHomeActivity.this.npResponse.data.get(i).name);

            // Resalta la canción seleccionada
            if(i == FreeHomeActivity.this.mSelectedItem){
                song.setTextColor(getResources().getColor(R.color.colorPrimaryDarkRespaldo));
            }

            return view;
        }
    }

    public void printSongsList(){
        // Called from OkHttp's callback thread, so the adapter and listener are set on the main
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListView.setAdapter(aAdapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        FreeHomeActivity.this.mSelectedItem = i;
                        FreeHomeActivity.this.songTitle.setText(
                                FreeHomeActivity.this.npResponse.data.get(i).name
                        );
                        // Makes getView run again for the visible rows, which moves the highlight
                        // to the newly chosen song.
                        FreeHomeActivity.this.aAdapter.notifyDataSetChanged();
                    }
                });
                Log.d(DEBUG_TAG, "Print ListView");
            }
        });
    }

    /**
     * Posts the title text to the main thread; the loaders use it to show the first song's name.
     */
    public void printSongTitle(String mostrarTexto){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                songTitle.setText(mostrarTexto);
                Log.d(DEBUG_TAG, "Probando log.....XYZ");
            }
        });
    }

    public void showLoading(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                npLoading.setVisibility(View.VISIBLE);
                Log.d(DEBUG_TAG, "Show loading");
            }
        });
    }
    public void hideLoading(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                npLoading.setVisibility(View.GONE);
                Log.d(DEBUG_TAG, "Hide loading");
            }
        });
    }

    /**
     * Requests the songs of the given group with a POST whose body is empty and whose only
     * parameter is the id in the query string. On success the parsed response replaces npResponse
     * and both the first song name and the list are shown. On a network failure or an unsuccessful
     * status, only the spinner is hidden and nothing is listed.
     */
    public void loadUserSongs(int userGroupId){

        this.showLoading();

        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        RequestBody body = RequestBody.create(mediaType, "");
        Request request = new Request.Builder()
                .url(Api.url("api_songs?id="+userGroupId))
                .method("POST", body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                FreeHomeActivity.this.hideLoading();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Hidden before the status check so the spinner goes away on any response, whether
                // successful or not.
                FreeHomeActivity.this.hideLoading();

                if (response.isSuccessful()){
                    String myResponse =response.body().string();

                    try {
                        JSONObject apiResponse = new JSONObject(myResponse);

                        // Crear la respuesta del API
                        FreeHomeActivity.this.npResponse = new ResponseFreeSongs();

                        FreeHomeActivity.this.npResponse.status = apiResponse.getString("status");
                        FreeHomeActivity.this.npResponse.message = apiResponse.getString("message");

                        // data is read as a string and parsed again, because getString on an array
                        // value returns its JSON text and so yields the same array. Each element
                        // is handled the same way below.
                        JSONArray jsonArray = new JSONArray(apiResponse.getString("data"));

                        FreeHomeActivity.this.npResponse.data = new ArrayList<>();
                        for(int i=0; i < jsonArray.length(); i++){
                            JSONObject songObject = new JSONObject(jsonArray.getString(i));

                            Song song = new Song();
                            // Every field is required. A missing key throws JSONException, which
                            // skips the rest, so printSongsList is never called and the list keeps
                            // no adapter; the goLevel methods treat that as nothing loaded.
                            song.id = songObject.getInt("id");
                            song.name = songObject.getString("name");
                            song.compas = songObject.getString("compas");
                            song.notes = songObject.getString("notes");
                            song.level = songObject.getString("level");
                            song.free = songObject.getString("free");
                            song.methodology_id = songObject.getInt("methodology_id");
                            song.created_at = songObject.getString("created_at");
                            song.updated_at = songObject.getString("updated_at");
                            FreeHomeActivity.this.npResponse.data.add(song);
                        }
                        // Shows the first song's name, matching the initial mSelectedItem of 0; it
                        // is skipped for an empty list so get(0) cannot fail.
                        if (!FreeHomeActivity.this.npResponse.data.isEmpty())
                            FreeHomeActivity.this.printSongTitle(FreeHomeActivity.this.npResponse.data.get(0).name);
                        FreeHomeActivity.this.printSongsList();
                        } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached on every response path, including unsuccessful statuses and JSON errors.
                response.close();
            }
        });


    }

    /**
     * Same flow as loadUserSongs, but a plain GET to api_free_songs with no parameters; parsing,
     * title and list handling are identical.
     */
    public  void loadFreeSong(){

        this.showLoading();

            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder()
                    .url(Api.url("api_free_songs"))
                    .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                FreeHomeActivity.this.hideLoading();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                FreeHomeActivity.this.hideLoading();

                if (response.isSuccessful()){
                    String myResponse =response.body().string();


                    // Tronsformar el jsonResponse en un JSON
                    try {
                        JSONObject apiResponse = new JSONObject(myResponse);

                        // Crear la respuesta del API
                        FreeHomeActivity.this.npResponse = new ResponseFreeSongs();
                        FreeHomeActivity.this.npResponse.status = apiResponse.getString("status");
                        FreeHomeActivity.this.npResponse.message = apiResponse.getString("message");

                        JSONArray jsonArray = new JSONArray(apiResponse.getString("data"));

                        FreeHomeActivity.this.npResponse.data = new ArrayList<>();
                        for(int i=0; i < jsonArray.length(); i++){
                            JSONObject songObject = new JSONObject(jsonArray.getString(i));

                            Song song = new Song();
                            song.id = songObject.getInt("id");
                            song.name = songObject.getString("name");
                            song.compas = songObject.getString("compas");
                            song.notes = songObject.getString("notes");
                            song.level = songObject.getString("level");
                            song.free = songObject.getString("free");
                            song.methodology_id = songObject.getInt("methodology_id");
                            song.created_at = songObject.getString("created_at");
                            song.updated_at = songObject.getString("updated_at");
                            FreeHomeActivity.this.npResponse.data.add(song);
                        }

                        if (!FreeHomeActivity.this.npResponse.data.isEmpty())
                            FreeHomeActivity.this.printSongTitle(FreeHomeActivity.this.npResponse.data.get(0).name);

                        FreeHomeActivity.this.printSongsList();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                response.close();
            }
        });
    }
}
