/*
 * Runs the advanced level of a note game for one song. The song's comma-separated note codes
 * become a horizontal board of entries, and the user plays them on an eight-key on-screen
 * xylophone in time with a beat. Pressing play starts a four-step count-in Timer, which then
 * starts a game Timer; each beat moves an arrow one entry and scores the highlighted entry against
 * the last key pressed. Key presses only update notaActual and play a sound, so both sides share
 * that field, and the Timer threads reach the views only through the runOnUiThread helpers. At the
 * end the percentage score goes to a result screen, unless the user has already left.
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
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsatia.notes_maps.data.model.LevelOneSong;
import com.galsatia.notes_maps.data.model.Song;
import com.galsatia.notes_maps.data.model.User;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FreeLevelThreeActivity extends AppCompatActivity {

    private static final String DEBUG_TAG = "Free Level One";
    private ImageView playButton;
    private ImageView levelUpButton;
    private ImageView lowerLevelButton;
    private ImageView selectLevelButton;
    private TextView level_one_titlle;
    private TextView tempoTextView;
    /**
     * Board entries in display order. Index 0 is the "simbolo" header and play starts at index 1.
     * indicador marks the entry under the arrow. index holds the beat number within the bar as
     * text, or "" for entries that are not beats (the header and the Rf and Z markers).
     */
    private ArrayList<LevelOneSong> arraySong;
    private RecyclerView recycler;
    private CustomAdapter customAdapter;
    private GestureDetectorCompat mGestureDetector;
    /**
     * Sample ids in semaforoSoundPool. The first plays on count-in steps one to three and the
     * second on step four.
     */
    private int semaforoSound;
    private int semaforoSound4;
    private SoundPool semaforoSoundPool;
    /**
     * Set when the user leaves this screen, so validateResult skips the result screen. playGame
     * clears it at each new start.
     */
    private Boolean finishGame = false;
    // The count-in and game timers, cancelled when the screen is destroyed.
    private Timer timerSemaforo;
    private Timer timerJuego;
    /**
     * Beats per minute, cycled among 60, 88 and 100 by the tempo buttons. playGame turns it into a
     * beat period of 1000, 682 or 600 ms, which is 60000 / speed rounded.
     */
    private int speed = 60;

    private User user;
    private Song song;

    /**
     * Last key pressed on the xylophone, as a note prefix such as "C1". The game loop compares it
     * to each board entry with contains. It is never cleared between beats, so holding still
     * counts as repeating the last key. Before any key it is "ninguna", which matches no entry.
     */
    private String notaActual = "ninguna";
    /**
     * Hit and miss counts for one game. starGame resets them and only the game Timer's task writes
     * them.
     */
    private int correctas = 0;
    private int incorrectas = 0;
    private Boolean indicadorJugable = false;


    /**
     * One SoundPool per xylophone key, each loaded with that key's sample in preloadSounds.
     */
    private SoundPool doSoundPool;
    private SoundPool reSoundPool;
    private SoundPool miSoundPool;
    private SoundPool faSoundPool;
    private SoundPool solSoundPool;
    private SoundPool laSoundPool;
    private SoundPool siSoundPool;
    private SoundPool do2SoundPool;

    /**
     * Sample ids returned by load, one per primary pool. play needs them.
     */
    private int notedo, notere, notemi, notefa, notesol, notela, notesi, notedo2;

    /**
     * One toggle per key, 0 or 1, that tells pressed which of the key's two pools plays next.
     */
    private int soundPlayDo = 0;
    private int soundPlayRe = 0;
    private int soundPlayMi = 0;
    private int soundPlayFa = 0;
    private int soundPlaySol = 0;
    private int soundPlayLa = 0;
    private int soundPlaySi = 0;
    private int soundPlayDo2 = 0;

    /**
     * A second pool per key, loaded with the same sample as the first. Consecutive presses of one
     * key alternate between the two pools.
     */
    private SoundPool doSegundoSoundPool;
    private SoundPool reSegundoSoundPool;
    private SoundPool miSegundoSoundPool;
    private SoundPool faSegundoSoundPool;
    private SoundPool solSegundoSoundPool;
    private SoundPool laSegundoSoundPool;
    private SoundPool siSegundoSoundPool;
    private SoundPool do2SegundoSoundPool;

    private int notedoSecundaria, notereSecundaria, notemiSecundaria, notefaSecundaria, notesolSecundaria, notelaSecundaria, notesiSecundaria, notedo2Secundaria;

    /**
     * Arguments for every SoundPool.play call: full volume on both channels, priority 0, loop 0 so
     * a sample plays once, and rate 1 for normal speed.
     */
    private float LEFT_VOULUME = 1, RIGHT_VOLUME = 1;
    private int PRIORITY = 0;
    private int LOOP = 0;
    private float RATE = 1;

    private View containerXilophone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_free_level_three);
        // Shows the Up arrow in the action bar. A tap on it reaches onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Log.d(DEBUG_TAG, "OnCreate Free Home Activity");

        this.playButton = findViewById(R.id.play_imageView);
        this.levelUpButton = findViewById(R.id.level_up_imageView);
        this.lowerLevelButton = findViewById(R.id.lower_imageView3);
        this.selectLevelButton = findViewById(R.id.selectLevelButton);

        this.level_one_titlle = findViewById(R.id.level_one_titlle);
        this.tempoTextView = findViewById(R.id.tempoTextView);

        arraySong = new ArrayList<>();

        // The caller must put a Song under the "song" extra. Its name, notes and compas drive the
        // whole screen.
        song = (Song) getIntent().getSerializableExtra("song");
        this.setTitle(song.name);

        // The title label always reads "Avanzado" here. Only the tempo label follows speed.
        level_one_titlle.setText("Avanzado");
        tempoTextView.setText("Tempo " + String.valueOf(speed));

        // String.split drops trailing empty strings, so "C1q,," yields one token. An empty notes
        // string yields one empty token.
        String[] notes = song.notes.split(",");
        LevelOneSong levelOneSong = null;
        int contadorCompas = 1;

        // The header entry is shown first and is never scored. The arrow starts on the entry after
        // it.
        levelOneSong = new LevelOneSong();
        levelOneSong.indicador = false;
        levelOneSong.note = "simbolo";
        levelOneSong.index = "";
        arraySong.add(levelOneSong);

        for(int i=0; i<notes.length; i++){

            // An empty token, as between two commas, becomes a blank entry. It still takes a beat
            // and scores as correct.
            if(notes[i].equals("")){
                levelOneSong = new LevelOneSong();
                levelOneSong.indicador = false;
                levelOneSong.note = notes[i];
                levelOneSong.index = String.valueOf(contadorCompas);
                arraySong.add(levelOneSong);
            }else if(notes[i].equals("-Rf")){
                levelOneSong = new LevelOneSong();
                levelOneSong.indicador = false;
                levelOneSong.note = "";
                levelOneSong.index = String.valueOf(contadorCompas);
                arraySong.add(levelOneSong);

                levelOneSong = new LevelOneSong();
                levelOneSong.indicador = false;
                levelOneSong.note = "Rf";
                levelOneSong.index = "";
                arraySong.add(levelOneSong);
            }else if(notes[i].equals("-Z")){

                levelOneSong = new LevelOneSong();
                levelOneSong.indicador = false;
                levelOneSong.note = "";
                levelOneSong.index = String.valueOf(contadorCompas);
                arraySong.add(levelOneSong);

                levelOneSong = new LevelOneSong();
                levelOneSong.indicador = false;
                levelOneSong.note = "Z";
                levelOneSong.index = "";
                arraySong.add(levelOneSong);
            }else{

                levelOneSong = new LevelOneSong();
                levelOneSong.indicador = false;
                levelOneSong.note = notes[i];
                levelOneSong.index = String.valueOf(contadorCompas);
                arraySong.add(levelOneSong);
            }

            // contadorCompas advances once per token, even when the token added two entries. For
            // example, with "3/4" and "C1q,D1q,E1q,F1q" the indexes are 1,2,3,1. For any other
            // compas contadorCompas stays 1, and no entry is drawn with a bar line.
            if(song.compas.equals("4/4")){
                if(contadorCompas == 4){
                    contadorCompas = 1;
                }else{
                    contadorCompas += 1;
                }
            }

            if(song.compas.equals("3/4")){
                if(contadorCompas == 3){
                    contadorCompas = 1;
                }else{
                    contadorCompas += 1;
                }
            }

            if(song.compas.equals("2/4")){
                if(contadorCompas == 2){
                    contadorCompas = 1;
                }else{
                    contadorCompas += 1;
                }
            }

            Log.d(DEBUG_TAG,String.valueOf(contadorCompas));
        }

        this.recycler = findViewById(R.id.game_view);
        // Lays the board out horizontally, so the arrow moves from left to right.
        this.recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        customAdapter = new CustomAdapter();
        this.recycler.setAdapter(customAdapter);

        // Sounds load here, before any key can be pressed. onDestroy releases these same pools.
        preloadSounds();

        /* XILOFONO BOTONES */
        View.OnTouchListener handlePress = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Only ACTION_DOWN triggers a note, so a press counts at first touch and not at
                // release. Returning true consumes the rest of the gesture.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    pressed(view);
                }
                return true;
            }
        };

        // All eight keys share one listener, and pressed tells them apart by view id.
        containerXilophone = findViewById(R.id.containerXilophone);
        containerXilophone.findViewById(R.id.doButton).setOnTouchListener(handlePress);
        containerXilophone.findViewById(R.id.reButton).setOnTouchListener(handlePress);
        containerXilophone.findViewById(R.id.miButton).setOnTouchListener(handlePress);

        containerXilophone.findViewById(R.id.faButton).setOnTouchListener(handlePress);
        containerXilophone.findViewById(R.id.solButton).setOnTouchListener(handlePress);
        containerXilophone.findViewById(R.id.laButton).setOnTouchListener(handlePress);
        containerXilophone.findViewById(R.id.siButton).setOnTouchListener(handlePress);
        containerXilophone.findViewById(R.id.do2Button).setOnTouchListener(handlePress);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling both timers stops further ticks. Without this, ticks would keep calling play
        // and the UI helpers after the pools below are released. preloadSounds runs in onCreate,
        // so every pool is set by this point.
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
     * Handles every menu item the same way, including the Up arrow. It flags the game as finished
     * so a running game opens no result screen, then opens FreeHomeActivity without finishing this
     * one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("myTag", "Si hace atras");

        finishGame = true;

        Intent intent = new Intent(this, FreeHomeActivity.class);
        startActivity(intent);

        return true;
    }

    @Override
    public void onBackPressed() {
        Log.d("myTag", "Si hace atras x2");

        // Set before super.onBackPressed so a game timer that fires afterwards opens no result
        // screen.
        finishGame = true;

        super.onBackPressed();
        this.finish();
    }

    /**
     * Opens the guide for this level and passes the same song.
     */
    public void goLevelThreeGuide(View view){
        Log.d("myTag", "Go Level 3");

        Intent intent = new Intent(this, FreeGuideLevelThreeActivity.class);
        intent.putExtra("song",song);
        startActivity(intent);

    }

    /**
     * Offers the two lower levels in a single-choice dialog and opens the chosen one with the same
     * song. This screen stays on the back stack.
     */
    public void selectLevel(View view){
        final String[] items = new String[]{"Nivel Principiante", "Nivel Intermedio"};
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle("Seleccione Nivel");
        // -1 leaves no item checked, so the first tap calls onClick with the tapped index and the
        // dialog closes at once.
        mBuilder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                if (items[i].equals("Nivel Principiante")) {
                    dialog.dismiss();
                    Intent intent = new Intent(FreeLevelThreeActivity.this, FreeLevelOneActivity.class);
                    intent.putExtra("song",song);
                    FreeLevelThreeActivity.this.startActivity(intent);
                }else{
                    dialog.dismiss();
                    Intent intent = new Intent(FreeLevelThreeActivity.this, FreeLevelTwoActivity.class);
                    intent.putExtra("song",song);
                    FreeLevelThreeActivity.this.startActivity(intent);
                }


            }
        });

        // The empty listener still adds a Cancelar button, because AlertDialog buttons dismiss the
        // dialog on their own.
        mBuilder.setNeutralButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog mDialog = mBuilder.create();
        mDialog.show();
    }

    /**
     * Stores the key as a note prefix in notaActual for the game loop, then plays its sample. The
     * key's toggle flips on each press: the first press uses the primary pool, the second the
     * Segundo pool, the third the primary again. It runs whether or not a game is in progress.
     */
    private void pressed(View v) {
        switch (v.getId()) {
            case R.id.do2Button:
                notaActual = "C2";
                if(soundPlayDo2 == 0) {
                    do2SoundPool.play(notedo2, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayDo2 = 1;
                }else{
                    do2SegundoSoundPool.play(notedo2Secundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayDo2 = 0;
                }
                break;
            case R.id.doButton:
                notaActual = "C1";

                if(soundPlayDo == 0) {
                    doSoundPool.play(notedo, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayDo = 1;
                }else{
                    doSegundoSoundPool.play(notedoSecundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayDo = 0;
                }
                break;
            case R.id.faButton:
                notaActual = "F1";

                if(soundPlayFa == 0) {
                    faSoundPool.play(notefa, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayFa = 1;
                }else{
                    faSegundoSoundPool.play(notefaSecundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayFa = 0;
                }
                break;
            case R.id.laButton:
                notaActual = "A1";

                if(soundPlayLa == 0) {
                    laSoundPool.play(notela, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayLa = 1;
                }else{
                    laSegundoSoundPool.play(notelaSecundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayLa = 0;
                }
                break;
            case R.id.miButton:
                notaActual = "E1";

                if(soundPlayMi == 0) {
                    miSoundPool.play(notemi, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayMi = 1;
                }else{
                    miSegundoSoundPool.play(notemiSecundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayMi = 0;
                }
                break;
            case R.id.reButton:
                notaActual = "D1";

                if(soundPlayRe == 0) {
                    reSoundPool.play(notere, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayRe = 1;
                }else{
                    reSegundoSoundPool.play(notereSecundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayRe = 0;
                }
                break;
            case R.id.siButton:
                notaActual = "B1";

                if(soundPlaySi == 0) {
                    siSoundPool.play(notesi, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlaySi = 1;
                }else{
                    siSegundoSoundPool.play(notesiSecundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlaySi = 0;
                }
                break;
            case R.id.solButton:
                notaActual = "G1";

                if(soundPlaySol == 0) {
                    solSoundPool.play(notesol, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlaySol = 1;
                }else{
                    solSegundoSoundPool.play(notesolSecundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlaySol = 0;
                }
                break;
        }
    }

    /**
     * Creates the count-in pool and two pools per key, each allowing up to 7 simultaneous streams
     * on the music stream. load returns the sample ids that play needs later. SoundPool loads
     * asynchronously, so these calls return before decoding finishes.
     */
    public void preloadSounds(){
        //User Action Semaforo
        this.semaforoSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        this.semaforoSound = semaforoSoundPool.load(getApplicationContext(), R.raw.notesemaforo,1);
        this.semaforoSound4 = semaforoSoundPool.load(getApplicationContext(), R.raw.notesemaforo4,1);

        this.doSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        this.reSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        this.miSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        this.faSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        this.solSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        this.laSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        this.siSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        this.do2SoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);

        this.notedo = doSoundPool.load(getApplicationContext(), R.raw.notedoc,1);
        this.notere = reSoundPool.load(getApplicationContext(), R.raw.notered,1);
        this.notemi = miSoundPool.load(getApplicationContext(), R.raw.notemie,1);
        this.notefa = faSoundPool.load(getApplicationContext(), R.raw.notefaf,1);
        this.notesol = solSoundPool.load(getApplicationContext(), R.raw.notesolg,1);
        this.notela = laSoundPool.load(getApplicationContext(), R.raw.notelaa,1);
        this.notesi = siSoundPool.load(getApplicationContext(), R.raw.notesib,1);
        this.notedo2 = do2SoundPool.load(getApplicationContext(), R.raw.notedo22c2,1);

        //segundos
        this.doSegundoSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        this.reSegundoSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        this.miSegundoSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        this.faSegundoSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        this.solSegundoSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        this.laSegundoSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        this.siSegundoSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        this.do2SegundoSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);

        this.notedoSecundaria = doSegundoSoundPool.load(getApplicationContext(), R.raw.notedoc,1);
        this.notereSecundaria = reSegundoSoundPool.load(getApplicationContext(), R.raw.notered,1);
        this.notemiSecundaria = miSegundoSoundPool.load(getApplicationContext(), R.raw.notemie,1);
        this.notefaSecundaria = faSegundoSoundPool.load(getApplicationContext(), R.raw.notefaf,1);
        this.notesolSecundaria = solSegundoSoundPool.load(getApplicationContext(), R.raw.notesolg,1);
        this.notelaSecundaria = laSegundoSoundPool.load(getApplicationContext(), R.raw.notelaa,1);
        this.notesiSecundaria = siSegundoSoundPool.load(getApplicationContext(), R.raw.notesib,1);
        this.notedo2Secundaria = do2SegundoSoundPool.load(getApplicationContext(), R.raw.notedo22c2,1);

    }

    /**
     * Starts a round. It locks the four control buttons, runs a count-in at the chosen tempo, then
     * hands over to starGame. The buttons come back only through npEnableButtons in
     * validateResult.
     */
    public void playGame(View view) {
        Log.d("myTag", "playGame");

        finishGame = false;
        this.playButton.setEnabled(false);
        this.lowerLevelButton.setEnabled(false);
        this.levelUpButton.setEnabled(false);
        this.selectLevelButton.setEnabled(false);

        // Beat period in ms for the current speed. 1000 also serves as the default for any other
        // value.
        int tempo = 1000;
        if(speed == 60){
            tempo = 1000;
        }else if(speed == 88){
            tempo = 682;
        }else if(speed == 100){
            tempo = 600;
        }

        // Stored in timerSemaforo so onDestroy can cancel it. The local copy lets the task cancel
        // its own timer.
        Timer timer = timerSemaforo = new Timer();
        // Fires at once and then every tempo ms. Ticks 1 to 4 show the four count-in images and
        // play their sounds. Tick 5 comes 4 × tempo after the press, 2728 ms at speed 88; it
        // cancels this timer and calls starGame on this Timer's thread.
        timer.schedule(new TimerTask() {
            int contador = 0;

            @Override
            public void run() {

                // Every count-in tick scrolls the board back to its first entry.
                scrollBoard(0);

                if (contador<4){
                    contador++;

                    if(contador == 1){
                        printSemaforo(R.drawable.semaforo4);
                        semaforoSoundPool.play(semaforoSound, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    }else if(contador == 2){
                        printSemaforo(R.drawable.semaforo3);
                        semaforoSoundPool.play(semaforoSound, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    }else if(contador == 3){
                        printSemaforo(R.drawable.semaforo2);
                        semaforoSoundPool.play(semaforoSound, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    }else if(contador == 4){
                        printSemaforo(R.drawable.semaforo1);
                        // The fourth step plays the second sample, semaforoSound4.
                        semaforoSoundPool.play(semaforoSound4, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    }

                }else{
                    timer.cancel();

                    // starGame gets the same beat period as the count-in.
                    if(speed == 60){
                        starGame(1000);
                    }else if(speed == 88){
                        starGame(682);
                    }else if(speed == 100){
                        starGame(600);
                    }
                }

            }
        }, 0, tempo);

    }

    /**
     * Runs one beat per speedTimer ms on a Timer thread. Each tick scores the highlighted entry and
     * then moves the arrow one entry to the right.
     */
    public void starGame(int speedTimer){
        printSemaforo(R.drawable.semaforojugando);
        indicadorJugable = true;
        correctas = 0;
        incorrectas = 0;

        // Highlights the first playable entry before the first beat, so the user has one full
        // period to press its key.
        arraySong.get(1).indicador = true;
        rePrintBoard();

        // Stored in timerJuego so onDestroy can cancel it. The task ends the game through the
        // local copy.
        Timer timer = timerJuego = new Timer();
        TimerTask task = new TimerTask() {
            // contador counts ticks within the current pass and indexSongs is the entry being
            // scored; they move together until the repeat resets both. contFinal counts every
            // scored beat across both passes. repeticion records that the one repeat has been
            // used.
            int contador = 1;
            int repeticion = 0;
            int contFinal = 0;
            int indexSongs = 1;
            @Override
            public void run() {

                // A one-shot timer per beat scrolls the board a quarter beat later, for example
                // 250 ms after the tick at 1000 ms. Its task cancels its own timer on the first
                // run, so the repeat period never applies. It reads indexSongs when it runs, after
                // this tick has already advanced it.
                final Timer timerScroll = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {

                        // At positions 1 and 2 it scrolls to the arrow itself. Later it scrolls
                        // only on even positions, and then to ten entries ahead, so the board runs
                        // ahead of the arrow: position 4 scrolls to 14, and position 5 does not
                        // scroll.
                        if(indexSongs < 3){
                            scrollBoard(indexSongs);
                        }else{
                            if(indexSongs%2 == 0){
                                scrollBoard(indexSongs+10);
                            }
                        }

                        timerScroll.cancel();
                    }
                };
                timerScroll.schedule(task, speedTimer/4, speedTimer/2); //Task timer, delay time, repeat time

                // An empty note or a rest ("S1q") counts as correct. Otherwise the entry must
                // contain the last key pressed, for example "C1q" contains "C1".
                String notasRecibidas = arraySong.get(indexSongs).note;
                if(notasRecibidas.equals("") || notasRecibidas.startsWith("S")){
                    correctas +=1;
                }else if(notasRecibidas.contains(notaActual)){
                    correctas +=1;
                }else{
                    incorrectas +=1;
                }

                // The arrow moves to the next entry. rePrintBoard posts the redraw to the UI
                // thread.
                indexSongs += 1;
                arraySong.get(indexSongs-1).indicador = false;
                arraySong.get(indexSongs).indicador = true;
                rePrintBoard();

                // contador and indexSongs advance together, so the end test fires when the arrow
                // lands on the last entry. That last entry is never scored.
                contador = contador +1;
                contFinal = contFinal +1;
                // For "C1q,D1q,-Z" the board is simbolo, C1q, D1q, "", Z, so its size is 5. Three
                // ticks score C1q, D1q and the blank entry. The third tick lands on Z with
                // contador 4 = size - 1 and ends the game with contFinal 3.
                if(contador == (arraySong.size()-1)){
                    // A final "Rf" sends the arrow back to entry 1 once. contFinal keeps counting
                    // through the repeat, so a five-entry board ending in "Rf" is scored over 6
                    // beats.
                    if("Rf".equals(arraySong.get(indexSongs).note) && repeticion == 0) {
                        repeticion = 1;
                        arraySong.get(indexSongs).indicador = false;
                        indexSongs = 1;
                        contador = 1;
                        arraySong.get(indexSongs).indicador = true;
                        rePrintBoard();
                        scrollBoard(indexSongs);
                    }else{
                        // Ends the game on this Timer's thread. validateResult posts its own UI
                        // work.
                        timer.cancel();
                        validateResult(contFinal, correctas, incorrectas);
                    }
                }

            }
        };

        // The first beat fires one period after start, so entry 1 is scored speedTimer ms after
        // the green image appears.
        timer.schedule(task, speedTimer, speedTimer); //Task timer, delay time, repeat time
    }

    /**
     * Resets the board. Unless the user has navigated away, it then opens the result screen with
     * the score.
     */
    public void validateResult(int contFinal, int correctasFinal, int incorrectasFinal){

        printSemaforo(R.drawable.semaforo);
        npEnableButtons();
        // Clears the arrow flag on the last entry, where the final tick left it.
        arraySong.get(arraySong.size()-1).indicador = false;
        if(finishGame == false){

            // Each beat is worth 100 / contFinal points. With 6 beats and 4 correct, 100 / 6 =
            // 16.67 per beat, giving a score of 66.67. contFinal is at least 1 here because the
            // end test runs only after a tick. The score reads the correctas field, which holds
            // the same count as correctasFinal.
            Double doubleValueTotal = 100/((double) contFinal);
            Double score = correctas * doubleValueTotal;

            // The result screen receives the percentage as "nota" and the song's id as "song_id".
            Intent intent = new Intent(this, FreeModalResultActivity.class);
            intent.putExtra("nota", score);
            intent.putExtra("song_id", song.id);
            startActivity(intent);
        }

    }

    /**
     * Builds a dialog with the total, correct and wrong beat counts and shows it. The work is
     * posted to the UI thread, so a Timer thread may call this method.
     */
    public void showAlertResult(final int contFinal, final int correctasFinal, final int incorrectasFinal){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String contFinalString = String.valueOf(contFinal);
                String correctasFinalString = String.valueOf(correctasFinal);
                String incorrectasFinalString = String.valueOf(incorrectasFinal);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FreeLevelThreeActivity.this);
                alertDialogBuilder.setTitle("Resultado")
                        .setMessage("Totales: "+contFinalString+"\n"+"Buenas: "+correctasFinalString+"\n"+"Malas: "+incorrectasFinalString)
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // if this button is clicked, close
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

    }

    /**
     * Called from Timer threads, so the adapter refresh is posted to the UI thread. The same
     * applies to the helpers below.
     */
    public void rePrintBoard(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                customAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * smoothScrollToPosition animates only as far as needed to bring the given position into view.
     */
    public void scrollBoard(final int position){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recycler.smoothScrollToPosition(position);
            }
        });
    }

    /**
     * Sets the given drawable on semaforo_imageView, looking the view up on each call.
     */
    public void printSemaforo(int idImage){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView imageView = findViewById(R.id.semaforo_imageView);
                imageView.setImageResource(idImage);
                Log.d(DEBUG_TAG, "Pintar semaforo");
            }
        });
    }

    /**
     * Re-enables the four buttons that playGame disabled.
     */
    public void npEnableButtons(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playButton.setEnabled(true);
                lowerLevelButton.setEnabled(true);
                levelUpButton.setEnabled(true);
                selectLevelButton.setEnabled(true);
            }
        });
    }

    /**
     * Cycles speed downward, 100 to 88 to 60, and wraps from 60 back to 100. Any other value is
     * left as it is. The new speed applies from the next playGame; a game already running keeps
     * its period.
     */
    public void lowerLevelClick(View view){
        Log.d("myTag", "lowerLevelClick");
        if(speed == 60){
            speed = 100;
        }else if(speed == 88){
            speed = 60;
        }else if(speed == 100){
            speed = 88;
        }

        level_one_titlle.setText("Avanzado");
        tempoTextView.setText("Tempo " + String.valueOf(speed));
    }

    /**
     * Cycles speed upward, 60 to 88 to 100, and wraps from 100 back to 60.
     */
    public void levelUpClick(View view){
        Log.d("myTag", "levelUpClick");
        if(speed == 60){
            speed = 88;
        }else if(speed == 88){
            speed = 100;
        }else if(speed == 100){
            speed = 60;
        }

        level_one_titlle.setText("Avanzado");
        tempoTextView.setText("Tempo " + String.valueOf(speed));
    }


    /**
     * Draws one item per arraySong entry: an arrow image, filled only for the highlighted entry,
     * and a note image chosen from the entry's code. rePrintBoard rebinds the whole list after
     * every change to a flag.
     */
    class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.MyViewHolder>{

        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater= LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.level_three_item_list, null,false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            holder.asignarDatos(position);
        }

        @Override
        public int getItemCount() {
            // Counts every entry, including the header and any final Rf or Z entry.
            return arraySong.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            ImageView image_arrow;
            ImageView image_note;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                image_arrow = itemView.findViewById(R.id.arrowImageView);
                image_note = itemView.findViewById(R.id.noteImageView);

            }

            /**
             * Chooses between the plain image and the bar-line ("divisora") image. An entry whose
             * beat number closes a bar for the song's compas gets the bar-line image, for example
             * index "4" in 4/4; entries with index "" never match. The entry just before the last
             * is excluded, so with a "-Z" ending its blank beat stays plain. Any other compas
             * always uses plain images.
             */
            public void asignarDatos(int position){

                if(song.compas.equals("4/4")) {
                    if (arraySong.get(position).index.equals("4") && position != (arraySong.size()-2)) {
                        image_arrow.setImageResource(returnArrow(arraySong.get(position).indicador));
                        image_note.setImageResource(returnImageDivisora(arraySong.get(position).note));
                    } else {
                        image_arrow.setImageResource(returnArrow(arraySong.get(position).indicador));
                        image_note.setImageResource(returnImage(arraySong.get(position).note));
                    }
                }else  if(song.compas.equals("3/4")) {
                    if (arraySong.get(position).index.equals("3") && position != (arraySong.size()-2)) {
                        image_arrow.setImageResource(returnArrow(arraySong.get(position).indicador));
                        image_note.setImageResource(returnImageDivisora(arraySong.get(position).note));
                    } else {
                        image_arrow.setImageResource(returnArrow(arraySong.get(position).indicador));
                        image_note.setImageResource(returnImage(arraySong.get(position).note));
                    }
                }else if(song.compas.equals("2/4")) {
                    if (arraySong.get(position).index.equals("2") && position != (arraySong.size()-2)) {
                        image_arrow.setImageResource(returnArrow(arraySong.get(position).indicador));
                        image_note.setImageResource(returnImageDivisora(arraySong.get(position).note));
                    } else {
                        image_arrow.setImageResource(returnArrow(arraySong.get(position).indicador));
                        image_note.setImageResource(returnImage(arraySong.get(position).note));
                    }
                }else {
                    image_arrow.setImageResource(returnArrow(arraySong.get(position).indicador));
                    image_note.setImageResource(returnImage(arraySong.get(position).note));
                }

            }

            /**
             * Returns the arrow image for the highlighted entry and an empty arrow image
             * otherwise.
             */
            public int returnArrow(Boolean indicador){
                if(indicador){
                    return R.drawable.arrow;
                }else{
                    return R.drawable.arrow_nada;

                }
            }

            /**
             * Maps a note code to its drawable. A code is a key prefix as set by pressed, such as
             * "C1", followed by a suffix letter. The "e" and "f" suffixes share the same images.
             */
            public int returnImage(String note){
                switch (note){

                    //Negras,
                    case "C1q": return R.drawable.level3_negra_do;
                    case "D1q": return R.drawable.level3_negra_re;
                    case "E1q": return R.drawable.level3_negra_mi;
                    case "F1q": return R.drawable.level3_negra_fa;
                    case "G1q": return R.drawable.level3_negra_sol;
                    case "A1q": return R.drawable.level3_negra_la;
                    case "B1q": return R.drawable.level3_negra_si;
                    case "C2q": return R.drawable.level3_negra_do2;

                    //Blancas,
                    case "C1h": return R.drawable.level3_blanca_do;
                    case "D1h": return R.drawable.level3_blanca_re;
                    case "E1h": return R.drawable.level3_blanca_mi;
                    case "F1h": return R.drawable.level3_blanca_fa;
                    case "G1h": return R.drawable.level3_blanca_sol;
                    case "A1h": return R.drawable.level3_blanca_la;
                    case "B1h": return R.drawable.level3_blanca_si;
                    case "C2h": return R.drawable.level3_blanca_do2;

                    //Redondas,
                    case "C1w": return R.drawable.level3_redonda_do;
                    case "D1w": return R.drawable.level3_redonda_re;
                    case "E1w": return R.drawable.level3_redonda_mi;
                    case "F1w": return R.drawable.level3_redonda_fa;
                    case "G1w": return R.drawable.level3_redonda_sol;
                    case "A1w": return R.drawable.level3_redonda_la;
                    case "B1w": return R.drawable.level3_redonda_si;
                    case "C2w": return R.drawable.level3_redonda_do2;

                    //Corcheas,
                    case "C1e": return R.drawable.one_do;
                    case "D1e": return R.drawable.one_re;
                    case "E1e": return R.drawable.one_mi;
                    case "F1e": return R.drawable.one_fa;
                    case "G1e": return R.drawable.one_sol;
                    case "A1e": return R.drawable.one_la;
                    case "B1e": return R.drawable.one_si;
                    case "C2e": return R.drawable.one_do2;

                    //Corcheas,
                    case "C1f": return R.drawable.one_do;
                    case "D1f": return R.drawable.one_re;
                    case "E1f": return R.drawable.one_mi;
                    case "F1f": return R.drawable.one_fa;
                    case "G1f": return R.drawable.one_sol;
                    case "A1f": return R.drawable.one_la;
                    case "B1f": return R.drawable.one_si;
                    case "C2f": return R.drawable.one_do2;


                    case "Z": return R.drawable.level2_final;
                    case "Rf": return R.drawable.level3_final_repeticion;
                    case "Ri": return R.drawable.one_rep_final;
                    case "-Rf": return R.drawable.level3_final_repeticion;

                    //Silencios

                    case "S1q": return R.drawable.level3_silencio_negra;
                    case "S1h": return R.drawable.one_sil_blanca;
                    case "S1w": return R.drawable.one_sil_redonda;

                    // Unknown codes, including the blank "" entries, fall through to the blank
                    // image. "simbolo" gets the header image.
                    default:    if(note.equals("simbolo")){
                                    return R.drawable.level2_simbolo;
                                }else{
                                    return R.drawable.level3_nada;
                                }
                }
            }

            /**
             * Takes the same codes as returnImage, but most return the variant with a bar line.
             * The "e" and "f" codes, "S1h", "S1w", "Z" and "Ri" return the same images as in
             * returnImage. The blank default has its own bar-line variant.
             */
            public int returnImageDivisora(String note){
                switch (note){

                    //Negras Divisora,
                    case "C1q": return R.drawable.level3_negra_do_divisora;
                    case "D1q": return R.drawable.level3_negra_re_divisora;
                    case "E1q": return R.drawable.level3_negra_mi_divisora;
                    case "F1q": return R.drawable.level3_negra_fa_divisora;
                    case "G1q": return R.drawable.level3_negra_sol_divisora;
                    case "A1q": return R.drawable.level3_negra_la_divisora;
                    case "B1q": return R.drawable.level3_negra_si_divisora;
                    case "C2q": return R.drawable.level3_negra_do2_divisora;

                    //Blancas Divisora,
                    case "C1h": return R.drawable.level3_blanca_do_divisora;
                    case "D1h": return R.drawable.level3_blanca_re_divisora;
                    case "E1h": return R.drawable.level3_blanca_mi_divisora;
                    case "F1h": return R.drawable.level3_blanca_fa_divisora;
                    case "G1h": return R.drawable.level3_blanca_sol_divisora;
                    case "A1h": return R.drawable.level3_blanca_la_divisora;
                    case "B1h": return R.drawable.level3_blanca_si_divisora;
                    case "C2h": return R.drawable.level3_blanca_do2_divisora;

                    //Redondas Divisora,
                    case "C1w": return R.drawable.level3_redonda_do_divisora;
                    case "D1w": return R.drawable.level3_redonda_re_divisora;
                    case "E1w": return R.drawable.level3_redonda_mi_divisora;
                    case "F1w": return R.drawable.level3_redonda_fa_divisora;
                    case "G1w": return R.drawable.level3_redonda_sol_divisora;
                    case "A1w": return R.drawable.level3_redonda_la_divisora;
                    case "B1w": return R.drawable.level3_redonda_si_divisora;
                    case "C2w": return R.drawable.level3_redonda_do2_divisora;

                    //Corcheas Divisora,
                    case "C1e": return R.drawable.one_do;
                    case "D1e": return R.drawable.one_re;
                    case "E1e": return R.drawable.one_mi;
                    case "F1e": return R.drawable.one_fa;
                    case "G1e": return R.drawable.one_sol;
                    case "A1e": return R.drawable.one_la;
                    case "B1e": return R.drawable.one_si;
                    case "C2e": return R.drawable.one_do2;

                    //Corcheas Divisora,
                    case "C1f": return R.drawable.one_do;
                    case "D1f": return R.drawable.one_re;
                    case "E1f": return R.drawable.one_mi;
                    case "F1f": return R.drawable.one_fa;
                    case "G1f": return R.drawable.one_sol;
                    case "A1f": return R.drawable.one_la;
                    case "B1f": return R.drawable.one_si;
                    case "C2f": return R.drawable.one_do2;

                    case "Z": return R.drawable.level2_final;
                    case "Rf": return R.drawable.level2_final_repeticion;
                    case "Ri": return R.drawable.one_rep_final;
                    case "-Rf": return R.drawable.level2_final_repeticion;

                    //Silencios Divisora,

                    case "S1q": return R.drawable.level3_silencio_negra_divisora;
                    case "S1h": return R.drawable.one_sil_blanca;
                    case "S1w": return R.drawable.one_sil_redonda;

                    default:    if(note.equals("simbolo")){
                                return R.drawable.level2_simbolo;
                                }else{
                                return R.drawable.level3_nada_divisora;
                                }
                }
            }

        }
    }

}
