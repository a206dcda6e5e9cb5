/*
 * Runs a guided xylophone practice screen for one song. It parses the song's comma-separated note
 * codes into a grid of beat entries, plays a note sample whenever one of eight keys is touched,
 * and scores each beat against the last key pressed. A play tap starts a four-step traffic-light
 * count-in on a Timer thread, one step per second. A second Timer then ticks once per beat at the
 * chosen tempo: it scores the entry under the indicator, moves the indicator and scrolls the grid,
 * changing views only through runOnUiThread helpers. At the last entry the song repeats once if it
 * ends in a repeat marker; otherwise the percentage of correct beats goes to a result screen.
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

import androidx.annotation.NonNull;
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
 * Keeps all game state in fields shared by the main thread (key presses, tempo buttons) and the
 * two Timer threads (count-in and beat ticks). A new game can start only after validateResult
 * clears jugando.
 */
public class FreeGuideLevelOneActivity extends AppCompatActivity {
    private User user;
    private Song song;

    private static final String DEBUG_TAG = "Free Level One";

    /**
     * Beat entries built from song.notes in onCreate. The adapter draws one cell per entry and the
     * beat timer scores them by position, so their order follows the note string, except that each
     * -Rf or -Z token adds two entries.
     */
    private ArrayList<LevelOneSong> arraySong;
    private RecyclerView recycler;
    /**
     * Tempo in beats per minute. The tempo buttons keep it to 60, 88 or 100, and the count-in
     * turns those into beat periods of 1000, 682 and 600 ms, that is 60000 / bpm rounded (60000 /
     * 88 = 681.8).
     */
    private int speed = 60;
    private CustomAdapter customAdapter;
    private TextView level_one_titlle;

    /**
     * Pitch code of the last key pressed, such as "C1". It is written by pressed on the main
     * thread and read by the beat timer thread each time a beat is scored.
     */
    private String notaActual = "ninguna";
    /**
     * Beats scored right and wrong in the current game; starGame resets both to zero.
     */
    private int correctas = 0;
    private int incorrectas = 0;
    /**
     * Set true when a game starts and copied into the first entry's indicador.
     */
    private Boolean indicadorJugable = false;
    // True from play until the result, so a second tap on play starts no second game.
    private Boolean jugando = false;
    // The count-in and game timers, cancelled when the screen is destroyed.
    private Timer timerSemaforo;
    private Timer timerJuego;

    /**
     * One pool holds both count-in samples: semaforoSound plays for the first three lights and
     * semaforoSound4 for the last.
     */
    private SoundPool semaforoSoundPool;
    private int semaforoSound;
    private int semaforoSound4;

    /**
     * Each key has its own primary pool, plus a second pool further down loaded with the same
     * sample; pressed alternates between the two.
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
     * Sound IDs returned by SoundPool.load, each meaningful only for the pool that loaded it.
     */
    private int notedo;
    private int notere;
    private int notemi;
    private int notefa;
    private int notesol;
    private int notela;
    private int notesi;
    private int notedo2;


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

    /**
     * Per-key toggles that are always 0 or 1: 0 means the next tap plays from the primary pool, 1
     * from the second pool.
     */
    private int soundPlayDo = 0;
    private int soundPlayRe = 0;
    private int soundPlayMi = 0;
    private int soundPlayFa = 0;
    private int soundPlaySol = 0;
    private int soundPlayLa = 0;
    private int soundPlaySi = 0;
    private int soundPlayDo2 = 0;

    private GestureDetectorCompat mGestureDetector;
    /**
     * Arguments to every play call: full volume on both channels, priority 0, loop 0 so the sample
     * plays once, and rate 1 for normal playback speed.
     */
    private float LEFT_VOULUME = 1f;
    private float RIGHT_VOLUME = 1f;
    private int PRIORITY = 0;
    private int LOOP = 0;
    private float RATE = 1f;

    private View containerXilophone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_guide_level_one);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Log.d(DEBUG_TAG, "OnCreate Free Home Activity");

        level_one_titlle = findViewById(R.id.level_one_titlle);
        arraySong = new ArrayList<LevelOneSong>();

        Intent intent = getIntent();
        song = (Song)intent.getSerializableExtra("song");
        setTitle(song.name);
        level_one_titlle.setText("Principiante / Tempo "+String.valueOf(speed));

        // String.split drops trailing empty strings. So "C1q,,D1h" gives three tokens with a blank
        // middle beat, but a trailing comma adds no entry.
        String[] arrayNotes = song.notes.split(",");
        Boolean indicador = false;
        int index = 1;
        for (int i = 0; i < arrayNotes.length; i++){
            Log.d(DEBUG_TAG, arrayNotes[i]);

            if (arrayNotes[i].equals("")){
                LevelOneSong levelOneSong = new LevelOneSong();
                levelOneSong.indicador = indicador;
                levelOneSong.note = arrayNotes[i];
                levelOneSong.index = String.valueOf(index);
                arraySong.add(levelOneSong);
            }else{
                // A -Rf token becomes a blank beat that carries the bar position, followed by an
                // "Rf" marker with an empty index. The marker is what starGame checks at the end
                // to decide whether to repeat.
                if(arrayNotes[i].equals("-Rf")){
                    LevelOneSong levelOneSong = new LevelOneSong();
                    levelOneSong.indicador = indicador;
                    levelOneSong.note = "";
                    levelOneSong.index = String.valueOf(index);
                    arraySong.add(levelOneSong);

                    LevelOneSong levelOneSong2 = new LevelOneSong();
                    levelOneSong2.indicador = indicador;
                    levelOneSong2.note = "Rf";
                    levelOneSong2.index = "";
                    arraySong.add(levelOneSong2);
                }else{
                    // A -Z token is split the same way, into a blank beat and a "Z" marker.
                    if(arrayNotes[i].equals("-Z")){
                        LevelOneSong levelOneSong = new LevelOneSong();
                        levelOneSong.indicador = indicador;
                        levelOneSong.note = "";
                        levelOneSong.index = String.valueOf(index);
                        arraySong.add(levelOneSong);

                        LevelOneSong levelOneSong2 = new LevelOneSong();
                        levelOneSong2.indicador = indicador;
                        levelOneSong2.note = "Z";
                        levelOneSong2.index = "";
                        arraySong.add(levelOneSong2);
                    }else {
                        LevelOneSong levelOneSong = new LevelOneSong();
                        levelOneSong.indicador = indicador;
                        levelOneSong.note = arrayNotes[i];
                        levelOneSong.index = String.valueOf(index);
                        arraySong.add(levelOneSong);
                    }
                }
            }
            //Validate index
            if (song.compas.equals("4/4")){
                // The bar position advances once per token, so the two entries made from -Rf or -Z
                // use up only one beat. In 3/4 the positions read 1,2,3,1,2,… For any compas other
                // than 4/4, 3/4 or 2/4, every entry keeps index 1.
                if (index == 4){
                    index = 1;
                }else{
                    index++;
                }
            }
            if (song.compas.equals("3/4")){
                if (index == 3){
                    index = 1;
                }else{
                    index++;
                }
            }
            if (song.compas.equals("2/4")){
                if (index == 2){
                    index = 1;
                }else{
                    index++;
                }
            }
        }

        //recycler
        recycler = findViewById(R.id.game_view);
        // Lays the entries out in order, twelve per row.
        recycler.setLayoutManager(new GridLayoutManager(this, 12));
        customAdapter = new CustomAdapter();
        recycler.setAdapter(customAdapter);

        preloadSounds();

        // Reacts only to ACTION_DOWN, so a note sounds the moment a key is touched. Returning true
        // makes the view keep receiving the rest of the gesture.
        View.OnTouchListener handleTouch = new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event){
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    pressed(v);
                return true;
            }

        };

        // All eight keys share one listener; pressed tells them apart by view id.
        containerXilophone = findViewById(R.id.containerXilophone);

        containerXilophone.findViewById(R.id.doButton).setOnTouchListener(handleTouch);
        containerXilophone.findViewById(R.id.reButton).setOnTouchListener(handleTouch);
        containerXilophone.findViewById(R.id.miButton).setOnTouchListener(handleTouch);
        containerXilophone.findViewById(R.id.faButton).setOnTouchListener(handleTouch);
        containerXilophone.findViewById(R.id.solButton).setOnTouchListener(handleTouch);
        containerXilophone.findViewById(R.id.laButton).setOnTouchListener(handleTouch);
        containerXilophone.findViewById(R.id.siButton).setOnTouchListener(handleTouch);
        containerXilophone.findViewById(R.id.do2Button).setOnTouchListener(handleTouch);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
     * Opens FreeLevelOneActivity with the same Song extra.
     */
    public void goLevelOne (View targetView){
        Log.d("myTag","Go Level 1");
        Intent nextPage = new Intent(this, FreeLevelOneActivity.class);
        nextPage.putExtra("song",song);
        startActivity(nextPage);
    }

    /**
     * Records the pitch code for scoring and plays the key's sample. Consecutive taps on one key
     * alternate pools: the first tap uses the primary pool, the second the second pool, the third
     * the primary again. Views other than the eight keys change nothing.
     */
    private void pressed(View view) {
        switch (view.getId()) {
            case R.id.doButton:
                // notaActual is set before playing, so scoring sees the key even if its sample has
                // not finished loading.
                notaActual = "C1";
                if (soundPlayDo == 0) {
                    doSoundPool.play(notedo, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayDo = 1;
                } else {
                    doSegundoSoundPool.play(notedoSecundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayDo = 0;
                }
                break;
            case R.id.reButton:
                notaActual = "D1";
                if (soundPlayRe == 0) {
                    reSoundPool.play(notere, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayRe = 1;
                } else {
                    reSegundoSoundPool.play(notereSecundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayRe = 0;
                }
                break;
            case R.id.miButton:
                notaActual = "E1";
                if (soundPlayMi == 0) {
                    miSoundPool.play(notemi, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayMi = 1;
                } else {
                    miSegundoSoundPool.play(notemiSecundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayMi = 0;
                }
                break;
            case R.id.faButton:
                notaActual = "F1";
                if (soundPlayFa == 0) {
                    faSoundPool.play(notefa, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayFa = 1;
                } else {
                    faSegundoSoundPool.play(notefaSecundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayFa = 0;
                }
                break;
            case R.id.solButton:
                notaActual = "G1";
                if (soundPlaySol == 0) {
                    solSoundPool.play(notesol, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlaySol = 1;
                } else {
                    solSegundoSoundPool.play(notesolSecundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlaySol = 0;
                }
                break;
            case R.id.laButton:
                notaActual = "A1";
                if (soundPlayLa == 0) {
                    laSoundPool.play(notela, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayLa = 1;
                } else {
                    laSegundoSoundPool.play(notelaSecundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayLa = 0;
                }
                break;
            case R.id.siButton:
                notaActual = "B1";
                if (soundPlaySi == 0) {
                    siSoundPool.play(notesi, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlaySi = 1;
                } else {
                    siSegundoSoundPool.play(notesiSecundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlaySi = 0;
                }
                break;
            case R.id.do2Button:
                notaActual = "C2";
                if (soundPlayDo2 == 0) {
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
     * Creates seventeen pools (one for the count-in, eight primary and eight second), each
     * allowing up to seven simultaneous streams on the music stream. SoundPool.load works
     * asynchronously, so a returned ID plays only once its loading completes. This must run before
     * pressed, playGame or onDestroy use the pools.
     */
    public void preloadSounds() {
        semaforoSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        semaforoSound = semaforoSoundPool.load(getApplicationContext(), R.raw.notesemaforo, 1);
        semaforoSound4 = semaforoSoundPool.load(getApplicationContext(), R.raw.notesemaforo4, 1);

        doSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        reSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        miSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        faSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        solSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        laSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        siSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        do2SoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);

        // load the sounds
        notedo = doSoundPool.load(getApplicationContext(), R.raw.notedoc, 1);
        notere = reSoundPool.load(getApplicationContext(), R.raw.notered, 1);
        notemi = miSoundPool.load(getApplicationContext(), R.raw.notemie, 1);
        notefa = faSoundPool.load(getApplicationContext(), R.raw.notefaf, 1);
        notesol = solSoundPool.load(getApplicationContext(), R.raw.notesolg, 1);
        notela = laSoundPool.load(getApplicationContext(), R.raw.notelaa, 1);
        notesi = siSoundPool.load(getApplicationContext(), R.raw.notesib, 1);
        notedo2 = do2SoundPool.load(getApplicationContext(), R.raw.notedo22c2, 1);

        // Second set of pools holding the same eight samples, played on alternate taps of each
        // key.
        doSegundoSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        reSegundoSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        miSegundoSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        faSegundoSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        solSegundoSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        laSegundoSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        siSegundoSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        do2SegundoSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);

        // load the sounds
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
     * Ignored while a game runs. Schedules the count-in to start at once and then tick every 1000
     * ms whatever the tempo. Ticks one to four show lights 4, 3, 2 and 1, each with a sound. The
     * fifth tick, 4000 ms in, cancels this timer and starts the beat timer with the period for the
     * current speed.
     */
    public void playGame(View targetView){
        Log.d("myTag","playGame");
        if (jugando) return;
        jugando = true;
        // Kept in a field so onDestroy can cancel it, and in a final local so the task can cancel
        // itself.
        final Timer time = timerSemaforo = new Timer();
        time.schedule(new TimerTask() {
            int contador = 0;
            @Override
            public void run() {
                //Cuenta regresiva del semaforo
                scrollBoard(0);
                if (contador < 4){
                    contador++;
                    if (contador == 1) {
                        printSemaforo(R.drawable.semaforo4);
                        //Sonido
                        semaforoSoundPool.play(semaforoSound, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    }else {
                        if (contador == 2) {
                            printSemaforo(R.drawable.semaforo3);
                            //Sonido
                            semaforoSoundPool.play(semaforoSound, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                        }else{
                            if (contador == 3) {
                                printSemaforo(R.drawable.semaforo2);
                                //Sonido
                                semaforoSoundPool.play(semaforoSound, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                            }else{
                                if (contador == 4) {
                                    printSemaforo(R.drawable.semaforo1);
                                    //Sonido
                                    semaforoSoundPool.play(semaforoSound4, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                                }
                            }
                        }
                    }
                }else{
                    time.cancel();
                    // speed is read only here, when the count-in ends. A tempo change during the
                    // count-in still applies, while a change during the game leaves the running
                    // period unchanged.
                    if (speed == 60){
                        starGame(1000);
                    }else{
                        if (speed == 88){
                            starGame(682);
                        }else{
                            if (speed == 100){
                                starGame(600);
                            }
                        }
                    }
                }
            }
        }, 0, 1000);
    }

    /**
     * Runs on the count-in timer thread. Resets the scores, marks entry 0 as current and redraws,
     * then schedules the beat task. Its first tick comes one full period after start and later
     * ticks once per period; each tick scores the entry under the indicator and moves on.
     */
    public void starGame(final int speedTimer){
        printSemaforo(R.drawable.semaforojugando);
        indicadorJugable = true;
        correctas = 0;
        incorrectas = 0;
        arraySong.get(0).indicador = indicadorJugable;
        rePrintBoard();

        //Timer tiempo de cancion
        final Timer timer = timerJuego = new Timer();
        TimerTask tarea = new TimerTask() {

            // runCount is the position reached in the current pass and is reset on repeat.
            // repeticion allows the repeat only once. contFinal counts every scored beat over both
            // passes and is the percentage denominator. indexSongs is the entry being scored.
            int runCount = 0;
            int repeticion = 0;
            int contFinal = 0;
            private int indexSongs = 0;
            @Override
            public void run() {

                //Scroll del recycle
                final Timer timerScroll = new Timer();
                TimerTask tareaScroll = new TimerTask() {
                    @Override
                    public void run() {
                        // The first three positions scroll directly. After that only even indices
                        // scroll, and they aim five entries ahead: index 4 scrolls to 9, while
                        // index 5 does not scroll.
                        if (indexSongs < 3){
                            scrollBoard(indexSongs);
                        }else{
                            if (indexSongs % 2 ==0){
                                scrollBoard(indexSongs+5);
                            }
                        }

                        timerScroll.cancel();
                    }
                };
                timerScroll.schedule(tareaScroll, speedTimer / 4, speedTimer / 2);

                // Actualizar puntaje
                String notaAEvaluar = arraySong.get(indexSongs).note;
                // Blank entries, including the blank beat placed before an "Rf" or "Z" marker,
                // and rests ("S1q"), which no key plays, always score as correct.
                if (notaAEvaluar.equals("") || notaAEvaluar.startsWith("S")){
                    correctas = correctas +1;
                }else{
                    // The note string carries a duration suffix such as "q" or "h", so containment
                    // matches the pressed pitch "C1" against "C1q". Before any key is pressed
                    // notaActual is "ninguna", which matches no note. It is never reset between
                    // beats, so the last key pressed keeps counting for every later beat until
                    // another key is pressed.
                    if (notaAEvaluar.contains(notaActual)){
                        correctas = correctas +1;
                    }else{
                        incorrectas = incorrectas +1;
                    }

                }

                //Mover el indicador a la siguiente nota
                indexSongs ++;
                // The song needs at least two entries, because each tick reads the entry after the
                // one it just scored.
                arraySong.get(indexSongs-1).indicador = false;
                arraySong.get(indexSongs).indicador = true;

                rePrintBoard();
                runCount++;
                contFinal++;
                // Within a pass runCount equals indexSongs, so this fires when the indicator
                // reaches the last entry, which itself is never scored. For entries [C1q, D1q, "",
                // Rf], ticks score positions 0 to 2, the indicator lands on Rf and the pass
                // restarts once. After the second pass contFinal is 6.
                if (runCount == arraySong.size()-1) {
                    // Only the final entry is checked for the repeat marker; "Z" or any other
                    // final entry ends the game.
                    if ("Rf".equals(arraySong.get(indexSongs).note) && repeticion == 0){
                        repeticion = 1;
                        arraySong.get(indexSongs).indicador = false;
                        indexSongs = 0;
                        runCount = 0;
                        arraySong.get(indexSongs).indicador = true;
                        rePrintBoard();
                        scrollBoard(indexSongs);
                    }else{
                        // Cancelling from inside run stops later ticks; validateResult then runs
                        // on this timer thread.
                        timer.cancel();
                        validateResult(contFinal, correctas, incorrectas);
                    }

                }
            }
        };

        timer.schedule(tarea, speedTimer, speedTimer);
    }

    /**
     * Clears jugando so play works again, resets the light and sends the score as a percentage of
     * scored beats. For example, 4 correct out of 6 gives 100 / 6 × 4 ≈ 66.67.
     */
    public void validateResult(int contFinal,int correctasFinal,int incorrectasFinal ){
        jugando = false;
        printSemaforo(R.drawable.semaforo);
        arraySong.get(arraySong.size()-1).indicador = false;
        // contFinal is at least 1 here, since the game ends only after a tick has scored a beat.
        Double porcentaje = 100.0/contFinal;
        Double buenasPorcentaje = correctas * porcentaje;

        // The result screen receives the percentage under "nota" as a Double and the song id under
        // "song_id".
        Intent intent = new Intent(this, FreeModalResultActivity.class);
        intent.putExtra("nota", buenasPorcentaje);
        intent.putExtra("song_id", song.id);
        startActivity(intent);
    }

    /**
     * Shows the total, correct and wrong counts in a dialog built on the main thread, so it can be
     * called from a timer thread; the ok button just dismisses the dialog.
     */
    public void showAlertResult(final int contFinal,final  int correctasFinal,final  int incorrectasFinal ){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String total = String.valueOf(contFinal);
                String buenas = String.valueOf(correctasFinal);
                String malas = String.valueOf(incorrectasFinal);

                AlertDialog.Builder builder = new AlertDialog.Builder(FreeGuideLevelOneActivity.this);
                builder.setTitle("Resultado")
                        .setMessage("Totales: "+total+
                                "\nBuenas: "+ buenas + "\nMalas: "+malas )
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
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
     * Redraws every cell on the main thread after a timer thread changes entry indicators.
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
     * Scrolls the board on the main thread, since the countdown and game timers call it off the
     * main thread.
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
     * Swaps the traffic-light image on the main thread, looking up the image view on each call.
     */
    public void printSemaforo(final int image){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView semaforo = findViewById(R.id.semaforo_imageView);
                semaforo.setImageResource(image);
                Log.d(DEBUG_TAG,"Pintar semaforo");
            }
        });
    }

    /**
     * Draws one cell per arraySong entry at its list position, reading arraySong and song from the
     * activity, so the grid shows entry changes once it is notified.
     */
    class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.MyViewHolder>{

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.level_one_guide_item_list, null,false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            holder.asignarDatos(position);
        }

        @Override
        public int getItemCount() {
            return arraySong.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder{
            ImageView image_note;
            TextView index;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);

                image_note = itemView.findViewById(R.id.noteImageView);
                index = itemView.findViewById(R.id.indexTextView);
            }

            public void asignarDatos(int index){

                // The last beat of each bar is drawn with the divider image except at position
                // size-2, the entry just before the final one. A compas other than 4/4, 3/4 or 2/4
                // draws every entry without a bar line.
                if (song.compas.equals("4/4")){
                    // The markers "Rf" and "Z" have an empty index, so they never match here. For
                    // a song ending in -Rf or -Z, the entry at size-2 is the blank beat before the
                    // marker. In 4/4 with positions 1,2,3,4,1,…, a C1q at position 4 gets
                    // one_do_divisora.
                    if (arraySong.get(index).index.equals("4") && index != arraySong.size()-2) {
                        image_note.setImageResource(returnImageDivisora(arraySong.get(index).note));
                        this.index.setText(arraySong.get(index).index);
                    }else{
                        image_note.setImageResource(returnImage(arraySong.get(index).note));
                        this.index.setText(arraySong.get(index).index);
                    }
                } else if (song.compas.equals("3/4")){
                    if (arraySong.get(index).index.equals("3") && index != arraySong.size()-2) {
                        image_note.setImageResource(returnImageDivisora(arraySong.get(index).note));
                        this.index.setText(arraySong.get(index).index);
                    }else{
                        image_note.setImageResource(returnImage(arraySong.get(index).note));
                        this.index.setText(arraySong.get(index).index);
                    }
                } else if (song.compas.equals("2/4")){
                    if (arraySong.get(index).index.equals("2")  && index != arraySong.size()-2) {
                        image_note.setImageResource(returnImageDivisora(arraySong.get(index).note));
                        this.index.setText(arraySong.get(index).index);
                    }else{
                        image_note.setImageResource(returnImage(arraySong.get(index).note));
                        this.index.setText(arraySong.get(index).index);
                    }
                } else {
                    image_note.setImageResource(returnImage(arraySong.get(index).note));
                    this.index.setText(arraySong.get(index).index);
                }
            }

            /**
             * Maps an indicator flag to the arrow or empty-arrow image. active is unboxed, so it
             * must not be null.
             */
            public int returnArrow(Boolean active){
                int image = 0;
                if (active){
                    image = R.drawable.arrow;
                }else {
                    image = R.drawable.arrow_nada;
                }
                return image;
            }

            /**
             * All five duration suffixes of a pitch (q, h, w, e, f) map to the same image. The
             * rests S1q, S1h and S1w have their own images, and blank entries or any unlisted code
             * fall to one_nada.
             */
            public int returnImage(String note){
                int image = 0;
                switch (note) {
                    case "C1q":
                    case "C1h":
                    case "C1w":
                    case "C1e":
                    case "C1f":
                        image = R.drawable.one_do;
                        break;
                    case "D1q":
                    case "D1h":
                    case "D1w":
                    case "D1e":
                    case "D1f":
                        image = R.drawable.one_re;
                        break;
                    case "E1q":
                    case "E1h":
                    case "E1w":
                    case "E1e":
                    case "E1f":
                        image = R.drawable.one_mi;
                        break;
                    case "F1q":
                    case "F1h":
                    case "F1w":
                    case "F1e":
                    case "F1f":
                        image = R.drawable.one_fa;
                        break;
                    case "G1q":
                    case "G1h":
                    case "G1w":
                    case "G1e":
                    case "G1f":
                        image = R.drawable.one_sol;
                        break;
                    case "A1q":
                    case "A1h":
                    case "A1w":
                    case "A1e":
                    case "A1f":
                        image = R.drawable.one_la;
                        break;
                    case "B1q":
                    case "B1h":
                    case "B1w":
                    case "B1e":
                    case "B1f":
                        image = R.drawable.one_si;
                        break;
                    case "C2q":
                    case "C2h":
                    case "C2w":
                    case "C2e":
                    case "C2f":
                        image = R.drawable.one_do2;
                        break;
                    case "Ri":
                    case "Rf":
                    case "-Rf":
                        image = R.drawable.one_rep_final;
                        break;
                    case "Z":
                        image = R.drawable.one_final;
                        break;
                    case "S1q":
                        image = R.drawable.one_sil_negra;
                        break;
                    case "S1h":
                        image = R.drawable.one_sil_blanca;
                        break;
                    case "S1w":
                        image = R.drawable.one_sil_redonda;
                        break;
                    default:
                        image = R.drawable.one_nada;
                        break;
                }
                return image;
            }

            /**
             * Bar-line variant for a bar's last beat. Pitches, the quarter rest S1q and the blank
             * fallback get divider images, while S1h, S1w and the markers reuse the plain images.
             */
            public int returnImageDivisora(String note){
                int image = 0;
                switch (note) {
                    case "C1q":
                    case "C1h":
                    case "C1w":
                    case "C1e":
                    case "C1f":
                        image = R.drawable.one_do_divisora;
                        break;
                    case "D1q":
                    case "D1h":
                    case "D1w":
                    case "D1e":
                    case "D1f":
                        image = R.drawable.one_re_divisora;
                        break;
                    case "E1q":
                    case "E1h":
                    case "E1w":
                    case "E1e":
                    case "E1f":
                        image = R.drawable.one_mi_divisora;
                        break;
                    case "F1q":
                    case "F1h":
                    case "F1w":
                    case "F1e":
                    case "F1f":
                        image = R.drawable.one_fa_divisora;
                        break;
                    case "G1q":
                    case "G1h":
                    case "G1w":
                    case "G1e":
                    case "G1f":
                        image = R.drawable.one_sol_divisora;
                        break;
                    case "A1q":
                    case "A1h":
                    case "A1w":
                    case "A1e":
                    case "A1f":
                        image = R.drawable.one_la_divisora;
                        break;
                    case "B1q":
                    case "B1h":
                    case "B1w":
                    case "B1e":
                    case "B1f":
                        image = R.drawable.one_si_divisora;
                        break;
                    case "C2q":
                    case "C2h":
                    case "C2w":
                    case "C2e":
                    case "C2f":
                        image = R.drawable.one_do2_divisora;
                        break;
                    case "Ri":
                    case "Rf":
                    case "-Rf":
                        image = R.drawable.one_rep_final;
                        break;
                    case "Z":
                    case "-Z":
                        image = R.drawable.one_final;
                        break;
                    case "S1q":
                        image = R.drawable.one_sil_negra_divisora;
                        break;
                    case "S1h":
                        image = R.drawable.one_sil_blanca;
                        break;
                    case "S1w":
                        image = R.drawable.one_sil_redonda;
                        break;
                    default:
                        image = R.drawable.one_nada_divisora;
                        break;
                }
                return image;
            }
        }
    }

    /**
     * Steps the tempo down 100 → 88 → 60 and wraps from 60 back to 100, then shows the new tempo
     * in the title.
     */
    public void lowerLevelClick(View targetView){
        Log.d("myTag","lowerLevelClick");
        if(speed == 60){
            speed = 100;
        }else{
            if (speed == 88){
                speed = 60;
            }else{
                if (speed == 100){
                    speed = 88;
                }
            }
        }
        level_one_titlle.setText("Principiante / Tempo "+String.valueOf(speed));
    }

    /**
     * Steps the tempo up 60 → 88 → 100 and wraps from 100 back to 60. As with lowering, the new
     * value takes effect when the next count-in ends.
     */
    public void levelUpClick(View targetView){
        Log.d("myTag","levelUpClick");
        if(speed == 60){
            speed = 88;
        }else{
            if (speed == 88){
                speed = 100;
            }else{
                if (speed == 100){
                    speed = 60;
                }
            }
        }
        level_one_titlle.setText("Principiante / Tempo "+String.valueOf(speed));
    }
}
