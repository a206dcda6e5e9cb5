/*
 * Plays a free xylophone: each of eight keys plays its own note through one SoundPool. TECLAS and
 * NOTAS are parallel arrays, so index i ties a button to its sound. onCreate loads each sound and
 * stores its id in sonidos at the same index, and pressed looks up the touched key's index to play
 * it. The pool is released in onDestroy.
 */
package com.galsatia.notes_maps;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/*
 * Xilofono libre: cada tecla toca su nota
 * */
public class XilophoneActivity extends AppCompatActivity {

    private static final String DEBUG_TAG = "Xilophone";
    /**
     * Must match NOTAS in order and length, because the key at index i plays NOTAS[i].
     */
    private static final int[] TECLAS = {R.id.doButton, R.id.reButton, R.id.miButton, R.id.faButton,
            R.id.solButton, R.id.laButton, R.id.siButton, R.id.do2Button};
    private static final int[] NOTAS = {R.raw.notedoc, R.raw.notered, R.raw.notemie, R.raw.notefaf,
            R.raw.notesolg, R.raw.notelaa, R.raw.notesib, R.raw.notedo22c2};

    private SoundPool soundPool;
    /**
     * Sound ids returned by SoundPool.load, indexed like TECLAS.
     */
    private final int[] sonidos = new int[TECLAS.length];
    private View containerXilophone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xilophone);
        Log.d(DEBUG_TAG, "OnCreate Xilophone Activity");

        // Solo el toque inicial (ACTION_DOWN) toca la nota
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning true claims the whole gesture for the key, even for the events that
                // play nothing.
                if (event.getAction() == MotionEvent.ACTION_DOWN) pressed(view);
                return true;
            }
        };

        // One stream per key, so all eight notes can ring at once.
        soundPool = new SoundPool(TECLAS.length, AudioManager.STREAM_MUSIC, 0);
        containerXilophone = findViewById(R.id.containerXilophone);
        for (int i = 0; i < TECLAS.length; i++) {
            sonidos[i] = soundPool.load(getApplicationContext(), NOTAS[i], 1);
            containerXilophone.findViewById(TECLAS[i]).setOnTouchListener(onTouchListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundPool.release();
    }

    private void pressed(View v) {
        for (int i = 0; i < TECLAS.length; i++) {
            // Full volume on both channels, priority 0, no loop, normal rate.
            if (v.getId() == TECLAS[i]) soundPool.play(sonidos[i], 1f, 1f, 0, 0, 1f);
        }
    }
}
