/*
 * Runs a timed note-reading exercise for the Song passed in the launching intent. onCreate lays
 * the song's comma-separated notes out as a grid of note images in arraySong, wires the eight key
 * buttons to pressed and preloads the sounds. playGame starts a four-beat count-in that hands off
 * to starGame, whose timer moves the current-cell flag one cell per beat and finally calls
 * validateResult. pressed records the last key in notaActual, and each beat compares it with the
 * current cell, adding to correctas or incorrectas. Timer callbacks run off the UI thread, so view
 * changes go through rePrintBoard, scrollBoard or printSemaforo, which post to it.
 */
package com.galsatia.notes_maps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsatia.notes_maps.data.model.LevelOneSong;
import com.galsatia.notes_maps.data.model.Song;
import com.galsatia.notes_maps.data.model.User;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The UI thread, which handles taps and tempo buttons, shares this state with the count-in and
 * game timer threads, which read notaActual and walk through arraySong.
 */
public class FreeGuideLevelTwoActivity extends AppCompatActivity {

    private RecyclerView recycler;
    private CustomAdapter customAdapter;
    private View containerXilophone;

    /**
     * Board cells in display order: a leading "simbolo" cell, one cell per note (two for -Rf and
     * -Z), and another "simbolo" after every twentieth note. The indicador flag marks the current
     * cell during a game.
     */
    private ArrayList<LevelOneSong> arraySong;
    private TextView level_one_titlle;
    private Song song;
    private User user;

    /**
     * Tempo in beats per minute. The tempo buttons cycle it among 60, 88 and 100, and playGame
     * turns it into a beat period in milliseconds.
     */
    private int speed = 60;
    /**
     * Note code of the last key pressed, such as "C1". Only pressed writes it, so it keeps its
     * value across beats and games until another key is pressed.
     */
    private String notaActual = "ninguna";
    /**
     * Counts of judged cells for the current game, reset by starGame and updated on each beat by
     * the game timer.
     */
    private int correctas = 0;
    private int incorrectas = 0;
    private Boolean indicadorJugable = false;
    // True from play until the result, so a second tap on play starts no second game.
    private Boolean jugando = false;
    // The count-in and game timers, cancelled when the screen is destroyed.
    private Timer timerSemaforo;
    private Timer timerJuego;

    /**
     * SOUND VARIABLES
     */

    private int soundPlayDo = 0;
    private SoundPool doSoundPool;
    /**
     * Sample ID returned by load; it is only valid when passed back to play on the same pool that
     * loaded it.
     */
    private int notedo;

    private int soundPlayRe = 0;
    private SoundPool reSoundPool;
    private int notere;

    private int soundPlayMi = 0;
    private SoundPool miSoundPool;
    private int notemi;

    private int soundPlayFa = 0;
    private SoundPool faSoundPool;
    private int notefa;

    private int soundPlaySol = 0;
    private SoundPool solSoundPool;
    private int notesol;

    private int soundPlayLa = 0;
    private SoundPool laSoundPool;
    private int notela;

    private int soundPlaySi = 0;
    private SoundPool siSoundPool;
    private int notesi;

    private int soundPlayDo2 = 0;
    private SoundPool do2SoundPool;
    private int notedo2;


    /**
     * Count-in samples: semaforoSound is played on the first three ticks and semaforoSound4 on the
     * fourth.
     */
    private int semaforoSound = 0;
    private int semaforoSound4 = 0;
    private SoundPool semaforoSoundPool;

    /**
     * Arguments passed to every SoundPool.play call: full volume on both channels, priority 0,
     * loop 0 for a single play, and normal rate 1.
     */
    private float LEFT_VOULUME = 1;
    private float RIGHT_VOLUME = 1;
    private int PRIORITY = 0;
    private int LOOP = 0;
    private float RATE = 1;


    /**
     * Second set of key pools, each loaded with the same raw sample as its primary pool; pressed
     * alternates between the two sets.
     */
    private SoundPool doSegundoSoundPool;
    private SoundPool reSegundoSoundPool;
    private SoundPool miSegundoSoundPool;
    private SoundPool faSegundoSoundPool;
    private SoundPool solSegundoSoundPool;
    private SoundPool laSegundoSoundPool;
    private SoundPool siSegundoSoundPool;
    private SoundPool do2SegundoSoundPool;
    private int notedoSecundaria;
    private int notereSecundaria;
    private int notemiSecundaria;
    private int notefaSecundaria;
    private int notesolSecundaria;
    private int notelaSecundaria;
    private int notesiSecundaria;
    private int notedo2Secundaria;


    private GestureDetectorCompat mGestureDetector;

    private static final String DEBUG_TAG = "Free Level One";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_guide_level_two);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Log.d(DEBUG_TAG, "OnCreate Free Home Activity");

        level_one_titlle = findViewById(R.id.level_one_titlle);

        arraySong = new ArrayList<>();
        Intent intent = getIntent();
        // The launching intent must carry a Song under "song"; without it song is null and the
        // next line throws.
        song = (Song) intent.getSerializableExtra("song");
        setTitle(song.name);
        // lowerLevelClick and levelUpClick rewrite this label in the same format whenever the
        // tempo changes.
        level_one_titlle.setText("Intermedio / Tempo "+String.valueOf(speed));


        // split drops trailing empty strings but keeps inner ones, so "C1q,,D1q" yields a blank
        // cell between the two notes.
        String[] notas = song.notes.split(",");
        // Beat number within the measure, stored on each cell as text. asignarDatos uses it to
        // find the last beat of a measure, where a bar line is drawn.
        int index = 1;
        Boolean indicadorPrueba = false;
        // The grid opens with a symbol cell whose index is empty, so it never draws a bar line.
        LevelOneSong levelOneSong = new LevelOneSong();
        levelOneSong.indicador = indicadorPrueba;
        levelOneSong.note = "simbolo";
        levelOneSong.index = "";
        arraySong.add(levelOneSong);

        for (int i = 0; i < notas.length; i++){

            if (notas[i].equals("")){//Una nota vacía se agrega como espacio sin nota
                LevelOneSong levelOneSongPrueba = new LevelOneSong();
                levelOneSongPrueba.indicador = indicadorPrueba;
                levelOneSongPrueba.note = notas[i];
                levelOneSongPrueba.index = String.valueOf(index);
                arraySong.add(levelOneSongPrueba);
            } else if (notas[i].equals("-Rf")){//Para revisar si hay una repetición
                LevelOneSong levelOneSongPrueba = new LevelOneSong();
                levelOneSongPrueba.indicador = indicadorPrueba;
                levelOneSongPrueba.note = "";
                levelOneSongPrueba.index = String.valueOf(index);
                arraySong.add(levelOneSongPrueba);
                levelOneSongPrueba = new LevelOneSong();
                levelOneSongPrueba.indicador = indicadorPrueba;
                levelOneSongPrueba.note = "Rf";
                levelOneSongPrueba.index = "";
                arraySong.add(levelOneSongPrueba);
            } else if (notas[i].equals("-Z")){//Para revisar si es el final
                LevelOneSong levelOneSongPrueba = new LevelOneSong();
                levelOneSongPrueba.indicador = indicadorPrueba;
                levelOneSongPrueba.note = "";
                levelOneSongPrueba.index = String.valueOf(index);
                arraySong.add(levelOneSongPrueba);
                levelOneSongPrueba = new LevelOneSong();
                levelOneSongPrueba.indicador = indicadorPrueba;
                levelOneSongPrueba.note = "Z";
                levelOneSongPrueba.index = "";
                arraySong.add(levelOneSongPrueba);
            } else {
                LevelOneSong levelOneSongPrueba = new LevelOneSong();
                levelOneSongPrueba.indicador = indicadorPrueba;
                levelOneSongPrueba.note = notas[i];
                levelOneSongPrueba.index = String.valueOf(index);
                arraySong.add(levelOneSongPrueba);
            }

            // Example with "3/4": notes C1q, D1q, E1q, F1q get indices 1, 2, 3, 1. A compas other
            // than these three leaves index at 1 for every cell.
            if (song.compas.equals("4/4")){
                if (index == 4){
                    index = 1;
                } else {
                    index ++;
                }
            }

            if (song.compas.equals("3/4")){
                if (index == 3){
                    index = 1;
                } else {
                    index ++;
                }
            }

            if (song.compas.equals("2/4")){
                if (index == 2){
                    index = 1;
                } else {
                    index ++;
                }
            }

            // After the 20th, 40th, 60th and 80th note a symbol cell is added, so twenty plain
            // notes plus their symbol fill one 21-span grid row. No further symbols are added past
            // the 80th note.
            if (i == 19 || i == 39 || i == 59 || i == 79){
                LevelOneSong levelOneSongPrueba3 = new LevelOneSong();
                levelOneSongPrueba3.indicador = indicadorPrueba;
                levelOneSongPrueba3.note = "simbolo";
                levelOneSongPrueba3.index = "";
                arraySong.add(levelOneSongPrueba3);
            }

            Log.d(DEBUG_TAG, String.valueOf(index));
        }

        recycler = findViewById(R.id.game_view);
        // 21 spans per row: one symbol cell plus twenty note cells.
        recycler.setLayoutManager(new GridLayoutManager(this, 21));

        customAdapter = new CustomAdapter();
        recycler.setAdapter(customAdapter);

        // SoundPool.load returns the sample ID at once and decodes in the background, so a tap
        // right after the screen opens may play nothing.
        preloadSounds();

        // Reacts only to ACTION_DOWN, so a note sounds on touch rather than on release.
        View.OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    pressed(view);
                }
                // Returning true consumes the whole gesture, so the buttons' own touch and click
                // handling does not run.
                return true;
            }
        };
        containerXilophone = findViewById(R.id.containerXilophone);
        // All eight key buttons share the one listener; pressed tells them apart by view ID.
        containerXilophone.findViewById(R.id.doButton).setOnTouchListener(listener);
        containerXilophone.findViewById(R.id.reButton).setOnTouchListener(listener);
        containerXilophone.findViewById(R.id.miButton).setOnTouchListener(listener);
        containerXilophone.findViewById(R.id.faButton).setOnTouchListener(listener);
        containerXilophone.findViewById(R.id.solButton).setOnTouchListener(listener);
        containerXilophone.findViewById(R.id.laButton).setOnTouchListener(listener);
        containerXilophone.findViewById(R.id.siButton).setOnTouchListener(listener);
        containerXilophone.findViewById(R.id.do2Button).setOnTouchListener(listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timers are cancelled before the pools are released, so they schedule no further
        // ticks. Every pool is non-null here because preloadSounds runs in onCreate.
        if (timerSemaforo != null) timerSemaforo.cancel();
        if (timerJuego != null) timerJuego.cancel();
        semaforoSoundPool.release();
        doSoundPool.release();
        reSoundPool.release();
        miSoundPool.release();
        faSoundPool.release();
        solSoundPool.release();
        laSoundPool.release();
        siSoundPool.release();
        do2SoundPool.release();
        doSegundoSoundPool.release();
        reSegundoSoundPool.release();
        miSegundoSoundPool.release();
        faSegundoSoundPool.release();
        solSegundoSoundPool.release();
        laSegundoSoundPool.release();
        siSegundoSoundPool.release();
        do2SegundoSoundPool.release();
    }

    /**
     * Opens FreeLevelTwoActivity with the same Song under the same "song" extra key.
     */
    public void goLevelOne(View view) {
        Log.d("myTag", "Go Level 2");
        Intent intent = new Intent(this, FreeLevelTwoActivity.class);
        intent.putExtra("song", song);
        startActivity(intent);
    }



    /**
     * Records the key's note code in notaActual, which the game timer reads on its next beat, and
     * plays the key's sample. Consecutive taps on one key alternate pools through its soundPlay
     * flag; for example, Do, Do, Do plays on doSoundPool, doSegundoSoundPool, then doSoundPool.
     * Views with other IDs do nothing.
     */
    private void pressed(View view) {
        switch (view.getId()) {
            case R.id.doButton:
                // Each key code is the letter-and-digit prefix of the board's note codes, such as
                // "C1" in "C1q", which the substring match in the game tick relies on.
                notaActual = "C1";
                if (soundPlayDo == 0){
                    doSoundPool.play(notedo, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayDo = 1;
                } else {
                    doSegundoSoundPool.play(notedoSecundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayDo = 0;
                }
                break;
            case R.id.reButton:
                notaActual = "D1";
                if (soundPlayRe == 0){
                    reSoundPool.play(notere, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayRe = 1;
                } else {
                    reSegundoSoundPool.play(notereSecundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayRe = 0;
                }
                break;
            case R.id.miButton:
                notaActual = "E1";
                if (soundPlayMi == 0){
                    miSoundPool.play(notemi, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayMi = 1;
                } else {
                    miSegundoSoundPool.play(notemiSecundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayMi = 0;
                }
                break;
            case R.id.faButton:
                notaActual = "F1";
                if (soundPlayFa == 0){
                    faSoundPool.play(notefa, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayFa = 1;
                } else {
                    faSegundoSoundPool.play(notefaSecundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayFa = 0;
                }
                break;
            case R.id.solButton:
                notaActual = "G1";
                if (soundPlaySol == 0){
                    solSoundPool.play(notesol, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlaySol = 1;
                } else {
                    solSegundoSoundPool.play(notesolSecundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlaySol = 0;
                }
                break;
            case R.id.laButton:
                notaActual = "A1";
                if (soundPlayLa == 0){
                    laSoundPool.play(notela, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayLa = 1;
                } else {
                    laSegundoSoundPool.play(notelaSecundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayLa = 0;
                }
                break;
            case R.id.siButton:
                notaActual = "B1";
                if (soundPlaySi == 0){
                    siSoundPool.play(notesi, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlaySi = 1;
                } else {
                    siSegundoSoundPool.play(notesiSecundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlaySi = 0;
                }
                break;
            case R.id.do2Button:
                notaActual = "C2";
                if (soundPlayDo2 == 0){
                    do2SoundPool.play(notedo2, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayDo2 = 1;
                } else {
                    do2SegundoSoundPool.play(notedo2Secundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayDo2 = 0;
                }
                break;
        }
    }

    /**
     * Creates one count-in pool and sixteen key pools. Each pool allows up to seven simultaneous
     * streams on the music stream and has samples loaded from raw resources.
     */
    public void preloadSounds() {

        semaforoSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        semaforoSound = semaforoSoundPool.load(getApplicationContext(), R.raw.notesemaforo, 1);
        // Both count-in samples live in the same pool.
        semaforoSound4 = semaforoSoundPool.load(getApplicationContext(), R.raw.notesemaforo4, 1);

        doSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        reSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        miSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        faSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        solSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        laSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        siSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        do2SoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);

        notedo = doSoundPool.load(getApplicationContext(), R.raw.notedoc, 1);
        notere = reSoundPool.load(getApplicationContext(), R.raw.notered, 1);
        notemi = miSoundPool.load(getApplicationContext(), R.raw.notemie, 1);
        notefa = faSoundPool.load(getApplicationContext(), R.raw.notefaf, 1);
        notesol = solSoundPool.load(getApplicationContext(), R.raw.notesolg, 1);
        notela = laSoundPool.load(getApplicationContext(), R.raw.notelaa, 1);
        notesi = siSoundPool.load(getApplicationContext(), R.raw.notesib, 1);
        notedo2 = do2SoundPool.load(getApplicationContext(), R.raw.notedo22c2, 1);


        // The secondary pools load the same raw files as the primary ones above, in the same key
        // order.
        doSegundoSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        reSegundoSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        miSegundoSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        faSegundoSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        solSegundoSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        laSegundoSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        siSegundoSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        do2SegundoSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);

        notedoSecundaria = doSegundoSoundPool.load(getApplicationContext(), R.raw.notedoc, 1);
        notereSecundaria = reSegundoSoundPool.load(getApplicationContext(), R.raw.notered, 1);
        notemiSecundaria = miSegundoSoundPool.load(getApplicationContext(), R.raw.notemie, 1);
        notefaSecundaria = faSegundoSoundPool.load(getApplicationContext(), R.raw.notefaf, 1);
        notesolSecundaria = solSegundoSoundPool.load(getApplicationContext(), R.raw.notesolg, 1);
        notelaSecundaria = laSegundoSoundPool.load(getApplicationContext(), R.raw.notelaa, 1);
        notesiSecundaria = siSegundoSoundPool.load(getApplicationContext(), R.raw.notesib, 1);
        notedo2Secundaria = do2SegundoSoundPool.load(getApplicationContext(), R.raw.notedo22c2, 1);
    }

    /**
     * Starts a game unless one is already running. The count-in task fires at once and then every
     * 1000 ms: ticks one to four show semaforo4 down to semaforo1 with a click, and the fifth
     * cancels the count-in and starts the game.
     */
    public void playGame(View view) {
        Log.d("myTag", "playGame");
        if (jugando) return;
        // jugando stays true until validateResult clears it at the end of the game.
        jugando = true;

        Timer timer = timerSemaforo = new Timer();

        TimerTask timerTask = new TimerTask() {
            int contador = 0;

            @Override
            public void run() {

                // Runs on the timer thread; scrollBoard posts the scroll to the UI thread.
                scrollBoard(0);

                if (contador < 4) {
                    contador++;

                    if (contador == 1) {
                        printSemaforo(R.drawable.semaforo4);
                        semaforoSoundPool.play(semaforoSound, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    } else if (contador == 2) {
                        printSemaforo(R.drawable.semaforo3);
                        semaforoSoundPool.play(semaforoSound, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    } else if (contador == 3) {
                        printSemaforo(R.drawable.semaforo2);
                        semaforoSoundPool.play(semaforoSound, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    } else if (contador == 4) {
                        printSemaforo(R.drawable.semaforo1);
                        // The fourth tick uses the second sample to mark the last count.
                        semaforoSoundPool.play(semaforoSound4, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    }
                } else {
                    timer.cancel();
                    // The beat period is 60000 ms divided by the tempo: 60 gives 1000, 88 gives
                    // about 681.8, passed as 682, and 100 gives 600.
                    if (speed == 60) {
                        starGame(1000);
                    } else if (speed == 88) {
                        starGame(682);
                    } else if (speed == 100) {
                        starGame(600);
                    }

                }


            }
        };

        // With delay 0 the first count is immediate, so starGame is called about four seconds
        // after the tap.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Called on the count-in timer thread. It resets the counts, flags cell 0 as current and
     * starts a task repeating every speedTimer ms. Each run judges the current cell and then moves
     * the flag one cell on. The period is fixed for the game, so a tempo change made meanwhile
     * applies only to the next game.
     */
    public void starGame(int speedTimer) {

        printSemaforo(R.drawable.semaforojugando);

        indicadorJugable = true;
        correctas = 0;
        incorrectas = 0;

        // The flag is set before the first redraw so cell 0 is current when the first beat is
        // judged.
        arraySong.get(0).indicador = true;
        rePrintBoard();

        Timer timer = timerJuego = new Timer();

        TimerTask timerTask = new TimerTask() {

            // Task-local state: contador counts beats in the current pass, repeticion records
            // whether the single replay has been used, contadorFinal counts judged cells over both
            // passes, and position is the index of the current cell.
            int contador = 0;
            int repeticion = 0;
            int contadorFinal = 0;
            int position = 0;

            @Override
            public void run() {

                // Each beat starts its own one-shot timer that scrolls the grid speedTimer/4 ms
                // later, for example 250 ms at tempo 60. It reads position when it fires, after
                // this beat has already advanced it.
                Timer timerItem = new Timer();

                TimerTask timerTaskItem = new TimerTask() {
                    @Override
                    public void run() {
                        // For the first three cells it scrolls to the cell itself. After that it
                        // scrolls only on even positions, to five cells ahead, so the next notes
                        // stay in view.
                        if (position < 3){
                            scrollBoard(position);
                        } else {
                            if (position % 2 == 0) {
                                scrollBoard(position + 5);
                            }
                        }
                        timerItem.cancel();
                    }
                };

                // The task cancels its own timer after the first run, so the speedTimer/2 period
                // never produces a second run.
                timerItem.schedule(timerTaskItem, speedTimer/4, speedTimer/2);


                // The cell is matched by substring, so a key like "C1" matches any duration of
                // that note, such as "C1q" or "C1w". Before any key is pressed notaActual is
                // "ninguna", which matches no note. Rests ("S1q") take no key and count as correct.
                String notaVista = arraySong.get(position).note;
                if (notaVista.equals("") || notaVista.equals("simbolo") || notaVista.startsWith("S")){
                    correctas++;
                } else if (notaVista.contains(notaActual)) {
                    correctas++;
                } else {
                    incorrectas++;
                }

                // position cannot pass the last cell: contador rises with position in each pass,
                // and the check below ends or restarts the game once contador reaches size-1.
                position++;

                // Only the flags change here; rePrintBoard then rebinds every cell from arraySong.
                arraySong.get(position - 1).indicador = false;
                arraySong.get(position).indicador = true;

                rePrintBoard();


                contador++;
                contadorFinal++;

                // contador equals size-1 exactly when the current cell is the last one. Example:
                // 10 cells give 9 judged beats per pass. If the last cell is "Rf", play returns to
                // cell 0 once and the game ends after 18 judged cells; otherwise it ends after 9.
                if (contador == arraySong.size() - 1) {
                    if ("Rf".equals(arraySong.get(position).note) && repeticion == 0) {
                        repeticion = 1;
                        arraySong.get(position).indicador = false;
                        position = 0;
                        contador = 0;
                        arraySong.get(position).indicador = true;
                        rePrintBoard();
                        scrollBoard(position);

                    } else {
                        // The game timer cancels itself from inside its own task, so
                        // validateResult runs on this timer thread.
                        timer.cancel();
                        validateResult(contadorFinal, correctas, incorrectas);
                    }
                }

            }
        };

        timer.schedule(timerTask, speedTimer, speedTimer);

    }

    /**
     * Clears jugando so playGame can start again, resets the semaforo image and the last cell's
     * flag, then opens FreeModalResultActivity with the score and the song id. The score is a
     * percentage of judged cells: 15 correct out of 18 gives 100/18 × 15 ≈ 83.3. contFinal is at
     * least 1 because the game tick counts a cell before calling here.
     */
    public void validateResult(final int contFinal, final int correctasFinal, final int incorrectaFinal) {
        jugando = false;
        printSemaforo(R.drawable.semaforo);
        arraySong.get(arraySong.size() - 1).indicador = false;

        Double divisor = 100.0 / contFinal;
        // The correctas field is used here; when the game tick calls this method it holds the same
        // value as correctasFinal.
        Double nota = correctas * divisor;
        Intent intent = new Intent(this, FreeModalResultActivity.class);
        intent.putExtra("nota", nota);
        intent.putExtra("song_id", song.id);
        startActivity(intent);
    }

    /**
     * Shows the total, correct and wrong counts in a dialog whose single button dismisses it. The
     * dialog is built on the UI thread, so this method can be called from a timer.
     */
    public void showAlertResult(final int contFinal, final int correctasFinal, final int incorrectaFinal) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String total = String.valueOf(contFinal);
                String buenas = String.valueOf(correctasFinal);
                String malas = String.valueOf(incorrectaFinal);

                AlertDialog.Builder builder = new AlertDialog.Builder(FreeGuideLevelTwoActivity.this);

                builder.setTitle("Resultado")
                        .setMessage("Totales: " + total + "\nBuenas: " + buenas + "\nMalas: " + malas)
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();

            }
        });
    }

    /**
     * Rebinds every cell from arraySong. The work is posted to the UI thread because starGame and
     * the game timer call this method.
     */
    public void rePrintBoard() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                customAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Posts the scroll to the UI thread, since the count-in and game timers call it.
     */
    public void scrollBoard(final int position) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recycler.smoothScrollToPosition(position);
            }
        });
    }

    /**
     * Sets semaforo_imageView to the given drawable. The view is looked up on each call, on the UI
     * thread, because both the count-in and the game timer call this method.
     */
    public void printSemaforo(final int imageId) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView semaforo = findViewById(R.id.semaforo_imageView);
                semaforo.setImageResource(imageId);
                Log.d(DEBUG_TAG, "Pintar semaforo");
            }
        });
    }

    /**
     * Steps the tempo down in the cycle 100 → 88 → 60 → 100 and refreshes the label. Any other
     * value is left as it is.
     */
    public void lowerLevelClick(View view) {

        Log.d("myTag", "lowerLevelClick");

        if (speed == 60) {
            speed = 100;
        } else if (speed == 88) {
            speed = 60;
        } else if (speed == 100) {
            speed = 88;
        }

        level_one_titlle.setText("Intermedio / Tempo "+String.valueOf(speed));
    }

    /**
     * Steps the tempo up in the cycle 60 → 88 → 100 → 60 and refreshes the label. A game already
     * running keeps its period.
     */
    public void levelUpClick(View view) {

        Log.d("myTag", "levelUpClick");

        if (speed == 60) {
            speed = 88;
        } else if (speed == 88) {
            speed = 100;
        } else if (speed == 100) {
            speed = 60;
        }

        level_one_titlle.setText("Intermedio / Tempo "+String.valueOf(speed));
    }

    /**
     * One grid item per arraySong entry. The adapter reads arraySong and song from the activity
     * directly, so rePrintBoard must be called after cells change.
     */
    class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.level_two_guide_item_list, null, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
            myViewHolder.asignarDatos(i);
        }

        @Override
        public int getItemCount() {
            return arraySong.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            ImageView image_note;
            public MyViewHolder(View itemView) {
                super(itemView);
                image_note = itemView.findViewById(R.id.noteImageView);
            }

            public void asignarDatos(int position) {


                // The last beat of each measure gets the image with a bar line, except the
                // second-to-last cell, which precedes the closing mark. A compas outside the three
                // listed values draws every cell without a bar line.
                if (song.compas.equals("4/4")) {
                    // Example in 4/4: a cell with index "4" gets its bar-line image unless it sits
                    // at size-2. Symbol and mark cells have an empty index and never match.
                    if (arraySong.get(position).index.equals("4") && position != arraySong.size()-2) {
                        image_note.setImageResource(returnImageDivisora(arraySong.get(position).note));
                    } else {
                        image_note.setImageResource(returnImage(arraySong.get(position).note));
                    }
                } else if (song.compas.equals("3/4")) {
                    if (arraySong.get(position).index.equals("3") && position != arraySong.size()-2) {
                        image_note.setImageResource(returnImageDivisora(arraySong.get(position).note));
                    } else {
                        image_note.setImageResource(returnImage(arraySong.get(position).note));
                    }
                } else if (song.compas.equals("2/4")) {
                    if (arraySong.get(position).index.equals("2") && position != arraySong.size()-2) {
                        image_note.setImageResource(returnImageDivisora(arraySong.get(position).note));
                    } else {
                        image_note.setImageResource(returnImage(arraySong.get(position).note));
                    }
                } else {
                    image_note.setImageResource(returnImage(arraySong.get(position).note));
                }
            }

            /**
             * Returns the arrow drawable when the flag is true and arrow_nada when it is false.
             */
            public int returnArrow(Boolean encendido) {
                if (encendido) {
                    return R.drawable.arrow;
                }
                return R.drawable.arrow_nada;
            }

            /**
             * Note codes are a letter C–B, an octave digit and a trailing letter. q, h and w each
             * have their own level2 image, while e and f share one image per note. S1 codes draw
             * the rest images, and Ri, Rf, -Rf, Z and simbolo draw marks. Any other string,
             * including blank cells, gets level2_nada.
             */
            public int returnImage(String note) {
                switch (note) {
                    case "S1q":
                        return R.drawable.silencio_de_negra;
                    case "S1h":
                        return R.drawable.one_sil_blanca;
                    case "S1w":
                        return R.drawable.one_sil_redonda;
                    case "C1q":
                        return R.drawable.level2_negra_do;
                    case "C1h":
                        return R.drawable.level2_blanca_do;
                    case "C1w":
                        return R.drawable.level2_redonda_do;
                    case "C1e":
                        return R.drawable.one_do;
                    case "C1f":
                        return R.drawable.one_do;
                    case "D1q":
                        return R.drawable.level2_negra_re;
                    case "D1h":
                        return R.drawable.level2_blanca_re;
                    case "D1w":
                        return R.drawable.level2_redonda_re;
                    case "D1e":
                        return R.drawable.one_re;
                    case "D1f":
                        return R.drawable.one_re;
                    case "E1q":
                        return R.drawable.level2_negra_mi;
                    case "E1h":
                        return R.drawable.level2_blanca_mi;
                    case "E1w":
                        return R.drawable.level2_redonda_mi;
                    case "E1e":
                        return R.drawable.one_mi;
                    case "E1f":
                        return R.drawable.one_mi;
                    case "F1q":
                        return R.drawable.level2_negra_fa;
                    case "F1h":
                        return R.drawable.level2_blanca_fa;
                    case "F1w":
                        return R.drawable.level2_redonda_fa;
                    case "F1e":
                        return R.drawable.one_fa;
                    case "F1f":
                        return R.drawable.one_fa;
                    case "G1q":
                        return R.drawable.level2_negra_sol;
                    case "G1h":
                        return R.drawable.level2_blanca_sol;
                    case "G1w":
                        return R.drawable.level2_redonda_sol;
                    case "G1e":
                        return R.drawable.one_sol;
                    case "G1f":
                        return R.drawable.one_sol;
                    case "A1q":
                        return R.drawable.level2_negra_la;
                    case "A1h":
                        return R.drawable.level2_blanca_la;
                    case "A1w":
                        return R.drawable.level2_redonda_la;
                    case "A1e":
                        return R.drawable.one_la;
                    case "A1f":
                        return R.drawable.one_la;
                    case "B1q":
                        return R.drawable.level2_negra_si;
                    case "B1h":
                        return R.drawable.level2_blanca_si;
                    case "B1w":
                        return R.drawable.level2_redonda_si;
                    case "B1e":
                        return R.drawable.one_si;
                    case "B1f":
                        return R.drawable.one_si;
                    case "C2q":
                        return R.drawable.level2_negra_do2;
                    case "C2h":
                        return R.drawable.level2_blanca_do2;
                    case "C2w":
                        return R.drawable.level2_redonda_do2;
                    case "C2e":
                        return R.drawable.one_do2;
                    case "C2f":
                        return R.drawable.one_do2;
                    case "Ri":
                        return R.drawable.one_rep_final;
                    case "Rf":
                        return R.drawable.level2_final_repeticion;
                    case "-Rf":
                        return R.drawable.level2_final_repeticion;
                    case "Z":
                        return R.drawable.level2_final;
                    case "simbolo":
                        return R.drawable.level2_simbolo;
                    default:
                        return R.drawable.level2_nada;
                }
            }
            //CON LINEA DIVISORAAA
            public int returnImageDivisora(String note) {
                switch (note) {
                    case "S1q":
                        return R.drawable.silencio_de_negra_divisora;
                    case "S1h":
                        return R.drawable.one_sil_blanca;
                    case "S1w":
                        return R.drawable.one_sil_redonda;
                    case "C1q":
                        return R.drawable.level2_negra_do_divisora;
                    case "C1h":
                        return R.drawable.level2_blanca_do_divisora;
                    case "C1w":
                        return R.drawable.level2_redonda_do_divisora;
                    case "C1e":
                        return R.drawable.one_do;
                    case "C1f":
                        return R.drawable.one_do;
                    case "D1q":
                        return R.drawable.level2_negra_re_divisora;
                    case "D1h":
                        return R.drawable.level2_blanca_re_divisora;
                    case "D1w":
                        return R.drawable.level2_redonda_re_divisora;
                    case "D1e":
                        return R.drawable.one_re;
                    case "D1f":
                        return R.drawable.one_re;
                    case "E1q":
                        return R.drawable.level2_negra_mi_divisora;
                    case "E1h":
                        return R.drawable.level2_blanca_mi_divisora;
                    case "E1w":
                        return R.drawable.level2_redonda_mi_divisora;
                    case "E1e":
                        return R.drawable.one_mi;
                    case "E1f":
                        return R.drawable.one_mi;
                    case "F1q":
                        return R.drawable.level2_negra_fa_divisora;
                    case "F1h":
                        return R.drawable.level2_blanca_fa_divisora;
                    case "F1w":
                        return R.drawable.level2_redonda_fa_divisora;
                    case "F1e":
                        return R.drawable.one_fa;
                    case "F1f":
                        return R.drawable.one_fa;
                    case "G1q":
                        return R.drawable.level2_negra_sol_divisora;
                    case "G1h":
                        return R.drawable.level2_blanca_sol_divisora;
                    case "G1w":
                        return R.drawable.level2_redonda_sol_divisora;
                    case "G1e":
                        return R.drawable.one_sol;
                    case "G1f":
                        return R.drawable.one_sol;
                    case "A1q":
                        return R.drawable.level2_negra_la_divisora;
                    case "A1h":
                        return R.drawable.level2_blanca_la_divisora;
                    case "A1w":
                        return R.drawable.level2_redonda_la_divisora;
                    case "A1e":
                        return R.drawable.one_la;
                    case "A1f":
                        return R.drawable.one_la;
                    case "B1q":
                        return R.drawable.level2_negra_si_divisora;
                    case "B1h":
                        return R.drawable.level2_blanca_si_divisora;
                    case "B1w":
                        return R.drawable.level2_redonda_si_divisora;
                    case "B1e":
                        return R.drawable.one_si;
                    case "B1f":
                        return R.drawable.one_si;
                    case "C2q":
                        return R.drawable.level2_negra_do2_divisora;
                    case "C2h":
                        return R.drawable.level2_blanca_do2_divisora;
                    case "C2w":
                        return R.drawable.level2_redonda_do2_divisora;
                    case "C2e":
                        return R.drawable.one_do2;
                    case "C2f":
                        return R.drawable.one_do2;
                    case "Ri":
                        return R.drawable.one_rep_final;
                    case "Rf":
                        return R.drawable.level2_final_repeticion;
                    case "-Rf":
                        return R.drawable.level2_final_repeticion;
                    case "Z":
                        return R.drawable.level2_final;
                    case "simbolo":
                        return R.drawable.level2_simbolo;
                    default:
                        return R.drawable.level2_nada_divisora;
                }
            }
        }
    }
}
