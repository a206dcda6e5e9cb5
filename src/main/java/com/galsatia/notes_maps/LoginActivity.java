package com.galsatia.notes_maps;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Entry screen; every time it is created it clears the stored session.
 */
public class LoginActivity extends AppCompatActivity {

    public static final String MY_PREFS_NAME = "MyPrefsFile";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Runs on every onCreate, including recreation after a configuration change. After this,
        // FreeHomeActivity reached from here finds no email and loads the free songs.
        this.emptyLocalStorage();
    }

    /*
    * Funcion que se llama cuando el usario escoge el boton de ir a pagina de login
    * */
    public void goUserLogin(View View){
        Log.d("myTag", "Go User Login");
        Intent loginActivity = new Intent(LoginActivity.this,UserLoginActivity.class);
        startActivity(loginActivity);
    }

    /*
     * Funcion que se llama cuando el usario escoge el boton de Xilofono
     * */
    public void goXilophone(View View){
        Log.d("myTag", "Go Xilofono");
        Intent xilofonoActivity = new Intent(LoginActivity.this,XilophoneActivity.class);
        startActivity(xilofonoActivity);
    }

    /*
     * Funcion que se llama cuando el usario escoge el boton de ir a pagina de Prueba "Gratis"
     * */
    public void goFreeHome(View View){
        Log.d("myTag", "Go Free Home");
        // No "user" extra is passed, so FreeHomeActivity saves nothing and shows the free songs.
        Intent loginActivity = new Intent(LoginActivity.this,FreeHomeActivity.class);
        startActivity(loginActivity);
    }

    /*
     * Borra el usuario local
     * */
    public void emptyLocalStorage(){

        // "MyPrefsFile" must match MY_PREFS_NAME in FreeHomeActivity and FreeModalResultActivity.
        SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();

        // These must be exactly the keys written by FreeHomeActivity.saveUser; any key added there
        // must also be removed here.
        editor.remove("userEmail");
        editor.remove("userId");
        editor.remove("userCompany_id");
        editor.remove("userGroupId");

        editor.commit();

    }
}
