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
    private SoundPool soundPool;
    private int notedo, notere, notemi, notefa, notesol, notela, notesi, notedo2;
    private View containerXilophone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xilophone);

        Log.d(DEBUG_TAG, "OnCreate Xilophone Activity");

        soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
        notedo = soundPool.load(getApplicationContext(), R.raw.notedoc, 1);
        notere = soundPool.load(getApplicationContext(), R.raw.notered, 1);
        notemi = soundPool.load(getApplicationContext(), R.raw.notemie, 1);
        notefa = soundPool.load(getApplicationContext(), R.raw.notefaf, 1);
        notesol = soundPool.load(getApplicationContext(), R.raw.notesolg, 1);
        notela = soundPool.load(getApplicationContext(), R.raw.notelaa, 1);
        notesi = soundPool.load(getApplicationContext(), R.raw.notesib, 1);
        notedo2 = soundPool.load(getApplicationContext(), R.raw.notedo22c2, 1);

        // Solo el toque inicial (ACTION_DOWN) toca la nota
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) pressed(view);
                return true;
            }
        };

        containerXilophone = findViewById(R.id.containerXilophone);
        containerXilophone.findViewById(R.id.doButton).setOnTouchListener(onTouchListener);
        containerXilophone.findViewById(R.id.reButton).setOnTouchListener(onTouchListener);
        containerXilophone.findViewById(R.id.miButton).setOnTouchListener(onTouchListener);
        containerXilophone.findViewById(R.id.faButton).setOnTouchListener(onTouchListener);
        containerXilophone.findViewById(R.id.solButton).setOnTouchListener(onTouchListener);
        containerXilophone.findViewById(R.id.laButton).setOnTouchListener(onTouchListener);
        containerXilophone.findViewById(R.id.siButton).setOnTouchListener(onTouchListener);
        containerXilophone.findViewById(R.id.do2Button).setOnTouchListener(onTouchListener);
    }

    private void pressed(View v) {
        switch (v.getId()) {
            case R.id.doButton:
                soundPool.play(notedo, 1f, 1f, 0, 0, 1f);
                break;
            case R.id.reButton:
                soundPool.play(notere, 1f, 1f, 0, 0, 1f);
                break;
            case R.id.miButton:
                soundPool.play(notemi, 1f, 1f, 0, 0, 1f);
                break;
            case R.id.faButton:
                soundPool.play(notefa, 1f, 1f, 0, 0, 1f);
                break;
            case R.id.solButton:
                soundPool.play(notesol, 1f, 1f, 0, 0, 1f);
                break;
            case R.id.laButton:
                soundPool.play(notela, 1f, 1f, 0, 0, 1f);
                break;
            case R.id.siButton:
                soundPool.play(notesi, 1f, 1f, 0, 0, 1f);
                break;
            case R.id.do2Button:
                soundPool.play(notedo2, 1f, 1f, 0, 0, 1f);
                break;
        }
    }
}
