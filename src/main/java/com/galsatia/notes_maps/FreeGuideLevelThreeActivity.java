/*
 * Runs a timed sight-reading game for one song. onCreate splits the song's comma-separated notes
 * into a grid of cells, giving each cell a beat number and adding clef cells. Eight on-screen keys
 * each set the current note and play a sample. playGame runs a four-step count-in on one timer,
 * then starGame steps a marker through the cells on a second timer whose period comes from the
 * chosen tempo, scoring each cell against the last key pressed. Both timers run off the UI thread
 * and reach the views only through runOnUiThread helpers, while the cell list, the current note
 * and the score counters are shared by the touch handlers and the timer thread. At the end of the
 * song, or after one replay when the last cell is a repeat sign, the grade as a percentage goes to
 * a result screen.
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

public class FreeGuideLevelThreeActivity extends AppCompatActivity{
    private static final String DEBUG_TAG = "Free Level One";
    /**
     * Board cells in display order: clef cells, note cells with their beat number, blank cells,
     * and repeat or end marks. The adapter draws them, and the game timer reads each cell's note
     * and flips its indicador flag as the marker moves.
     */
    private ArrayList<LevelOneSong> arraySong;
    /**
     * Tempo shown in the title and changed with the two tempo buttons. It only ever holds 60, 88
     * or 100, and playGame turns it into the tick period when the count-in ends.
     */
    private int speed = 60;
    /**
     * The last key pressed, as a note name such as "C1". It is matched by substring against each
     * cell, so "C1" counts for "C1q", "C1h" and "C1w" alike. "ninguna", before any key, matches
     * no cell.
     */
    private String notaActual = "ninguna";
    /**
     * Plays the count-in sounds. It holds both the regular beep and the one used on the fourth
     * step.
     */
    private SoundPool semaforoSoundPool;
    /**
     * One pool per key, each loaded in preloadSounds with that key's sample.
     */
    private SoundPool  doSoundPool, reSoundPool, miSoundPool, faSoundPool, solSoundPool, laSoundPool, siSoundPool, do2SoundPool;
    /**
     * Sound IDs returned by load on the matching first pool. Each pool numbers its own sounds, so
     * an ID only plays in the pool that returned it.
     */
    private int notedo, notere, notemi, notefa, notesol, notela, notesi, notedo2;
    /**
     * A second pool per key, loaded with the same sample as the first. pressed alternates between
     * a key's two pools on each tap.
     */
    private SoundPool doSegundoSoundPool, reSegundoSoundPool, miSegundoSoundPool, faSegundoSoundPool, solSegundoSoundPool, laSegundoSoundPool, siSegundoSoundPool, do2SegundoSoundPool;
    /**
     * Sound IDs for the second pools, valid only in the pool that returned them.
     */
    private int notedoSecundaria, notereSecundaria, notemiSecundaria, notefaSecundaria, notesolSecundaria, notelaSecundaria, notesiSecundaria, notedo2Secundaria;
    /**
     * Sound IDs in semaforoSoundPool: semaforoSound beeps on the first three count-in steps and
     * semaforoSound4 on the fourth.
     */
    private int semaforoSound, semaforoSound4;
    /**
     * Score counters, reset by starGame and raised only on the game timer thread. validateResult
     * divides by the tick count and multiplies by correctas.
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
     * Grid of 21 columns: with one cell per entry, each row is one clef cell plus 20 entry cells.
     */
    private RecyclerView recycler;
    private CustomAdapter customAdapter;
    /**
     * Per-key toggles, 0 or 1, choosing which of the key's two pools plays the next tap.
     */
    private int soundPlayDo = 0, soundPlayRe = 0, soundPlayMi = 0, soundPlayFa = 0, soundPlaySol = 0, soundPlayLa = 0, soundPlaySi = 0, soundPlayDo2 = 0;
    /**
     * Fixed arguments shared by every play call: full volume on both channels, priority 0, loop 0
     * so each sample plays once, and rate 1 for normal speed.
     */
    private float LEFT_VOULUME = 1, RIGHT_VOLUME = 1;
    private int PRIORITY = 0;
    private int LOOP = 0;
    private float RATE = 1f;
    private GestureDetectorCompat mGestureDetector;
    private User user;
    /**
     * Song from the intent. onCreate reads its name, notes and compas, the adapter reads compas on
     * every bind, and validateResult passes its id on.
     */
    private Song song;
    /**
     * Shows the level label and the current tempo, rewritten by both tempo buttons.
     */
    private TextView level_one_titlle;
    private View containerXilophone;
    /**
     * Builds the whole cell list before the adapter is set, so the first layout already has every
     * cell, then loads the sounds and wires the keys. It needs a Serializable extra named song;
     * without it song is null and reading its name throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_guide_level_three);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Log.d(DEBUG_TAG, "OnCreate Free Home Activity");

        this.level_one_titlle = findViewById(R.id.level_one_titlle);
        arraySong = new ArrayList<>();
        song = (Song) getIntent().getSerializableExtra("song");
        setTitle(song.name);
        level_one_titlle.setText("Profesional / Tempo " + String.valueOf(speed));
        // String.split drops trailing empty strings, so blank entries at the very end of the notes
        // add no cells. Blank entries anywhere else become blank cells that keep a beat.
        String [] notesArray = song.notes.split(",");
        // Beat number within the bar, starting at 1, stored as text in each note or blank cell and
        // read by the adapter to pick the bar-end image.
        int index = 1;
        // Cell 0 is always a clef symbol. The game starts the arrow there and counts it as correct,
        // like a blank cell.
        LevelOneSong levelOneSong = new LevelOneSong();
        // indicador marks the cell the game is on. No cell is marked until starGame marks cell 0.
        levelOneSong.indicador = false;
        levelOneSong.note = "simbolo";
        levelOneSong.index = "";
        arraySong.add(levelOneSong);
        for(int ix = 0; ix < notesArray.length; ix++){
            // An empty entry, written as two commas in a row in the notes text, becomes a blank
            // cell that still takes a beat number.
            if(notesArray[ix].equals("")){
                LevelOneSong notasGuardar = new LevelOneSong();
                notasGuardar.indicador = false;
                notasGuardar.note = notesArray[ix];
                notasGuardar.index = String.valueOf(index);
                arraySong.add(notasGuardar);
            }else {
                // A "-Rf" or "-Z" entry takes two cells: a blank one that keeps the beat number,
                // and an "Rf" or "Z" cell with no beat. The game replays the song once when the
                // arrow reaches that "Rf" cell.
                if(notesArray[ix].equals("-Rf") || notesArray[ix].equals("-Z")){
                    LevelOneSong notasGuardar = new LevelOneSong();
                    notasGuardar.indicador = false;
                    notasGuardar.note = "";
                    notasGuardar.index = String.valueOf(index);
                    arraySong.add(notasGuardar);
                    LevelOneSong notasGuardar2 = new LevelOneSong();
                    notasGuardar2.indicador = false;
                    // substring(1) drops the leading dash, so the mark cell holds "Rf" or "Z", the
                    // values the game and the image lookups test for.
                    notasGuardar2.note = notesArray[ix].substring(1);
                    notasGuardar2.index = "";
                    arraySong.add(notasGuardar2);
                }else {
                    LevelOneSong notasGuardar = new LevelOneSong();
                    notasGuardar.indicador = false;
                    notasGuardar.note = notesArray[ix];
                    notasGuardar.index = String.valueOf(index);
                    arraySong.add(notasGuardar);
                }
            }

            // The beat counter moves once per entry, so a "-Rf" or "-Z" entry's two cells share
            // one beat. It wraps after the last beat of the bar: in 4/4 the cells read
            // 1,2,3,4,1,2. For any compas other than the three tested here no block matches, and
            // every cell keeps beat 1.
            if(song.compas.equals("4/4")){
                if(index == 4){
                    index = 1;
                }else{
                    index = index + 1;
                }
            }
            if(song.compas.equals("3/4")){
                if(index == 3){
                    index = 1;
                }else{
                    index = index + 1;
                }
            }
            if(song.compas.equals("2/4")){
                if(index == 2){
                    index = 1;
                }else{
                    index = index + 1;
                }
            }
            // Start a new staff line with its clef symbol every 20 notes
            if(ix == 19 || ix == 39 || ix == 59 || ix == 79){
                // A clef cell follows entries 20, 40, 60 and 80 (ix 19, 39, 59, 79). When each
                // entry makes one cell, every grid row therefore starts with a clef. Past 100
                // entries no more clef cells are added.
                LevelOneSong levelOneSongS = new LevelOneSong();
                levelOneSongS.indicador = false;
                levelOneSongS.note = "simbolo";
                levelOneSongS.index = "";
                arraySong.add(levelOneSongS);
            }
            Log.d(DEBUG_TAG, String.valueOf(index));
        }

        recycler = findViewById(R.id.game_view);
        recycler.setLayoutManager(new GridLayoutManager(this, 21));
        customAdapter = new CustomAdapter();
        recycler.setAdapter(customAdapter);

        // Load Sounds
        preloadSounds();

        // Acting on ACTION_DOWN plays the note as soon as the finger lands. Returning true
        // consumes the whole gesture, so the keys' own click handling does not run.
        View.OnTouchListener handleTouch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    pressed(v);
                }
                return true;
            }
        };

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

    /**
     * Cancels both timers so no further ticks are scheduled, then releases all seventeen pools
     * created in preloadSounds. A timer is still null if its game phase never started, hence the
     * checks.
     */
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
     * Opens FreeLevelThreeActivity and passes it the same song extra. This screen is not finished,
     * so it stays on the back stack.
     */
    public void goLevelOne(View view){
        Log.d("myTag", "Go Level 3");
        Intent i = new Intent(FreeGuideLevelThreeActivity.this, FreeLevelThreeActivity.class);
        i.putExtra("song", song);
        startActivity(i);
    }

    /**
     * Records the key's note name for the game timer and plays the key's sample, alternating
     * between its two pools. The first C tap plays from doSoundPool and sets soundPlayDo to 1; the
     * next plays from doSegundoSoundPool and sets it back to 0. Only the eight key buttons are
     * wired to this method, and an id outside the switch changes nothing.
     */
    private void pressed ( View view ) {
        switch ( view.getId() ) {
            case R.id.doButton :
                // notaActual is not cleared after a tick. One tap on C keeps matching every C cell
                // that follows until another key is pressed, so two C1q cells in a row both score
                // from a single tap.
                notaActual = "C1";
                if(soundPlayDo == 0){
                    doSoundPool.play(notedo, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayDo = 1;
                }else {
                    doSegundoSoundPool.play(notedoSecundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayDo = 0;
                }
                break;
            case R.id.reButton :
                notaActual = "D1";
                if(soundPlayRe == 0){
                    reSoundPool.play(notere, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayRe = 1;
                }else{
                    reSegundoSoundPool.play(notereSecundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayRe = 0;
                }
                break;
            case R.id.miButton:
                notaActual = "E1";
                if(soundPlayMi == 0){
                    miSoundPool.play(notemi, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayMi = 1;
                }else{
                    miSegundoSoundPool.play(notemiSecundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayMi = 0;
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
        }
    }

    /**
     * Creates every pool and queues its sample. Each pool allows 7 simultaneous streams on the
     * music stream. load returns an ID at once and decodes in the background, so a tap right after
     * the screen opens may play nothing. pressed and playGame play the IDs stored here, and
     * onDestroy releases every pool made here.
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

        notedo = doSoundPool.load(getApplicationContext(), R.raw.notedoc, 1);
        notere = reSoundPool.load(getApplicationContext(), R.raw.notered, 1);
        notemi = miSoundPool.load(getApplicationContext(), R.raw.notemie, 1);
        notefa = faSoundPool.load(getApplicationContext(), R.raw.notefaf, 1);
        notesol = solSoundPool.load(getApplicationContext(), R.raw.notesolg, 1);
        notela = laSoundPool.load(getApplicationContext(), R.raw.notelaa, 1);
        notesi = siSoundPool.load(getApplicationContext(), R.raw.notesib, 1);
        notedo2 = do2SoundPool.load(getApplicationContext(), R.raw.notedo22c2, 1);

        // The second pools load the same raw files as the first ones, so both pools of a key sound
        // alike.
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
     * Runs the count-in on timerSemaforo. The task fires at once and then every 1000 ms. Runs 1 to
     * 4 show the four step images and beep; the fifth run, about 4 s after the tap, stops this
     * timer and starts the game. jugando ignores further taps until validateResult clears it.
     */
    public void playGame(View view){
        Log.d("myTag", "playGame");
        if (jugando) return;
        jugando = true;
        // Held both in a local, which the task cancels from inside, and in the field, which
        // onDestroy cancels.
        Timer timer = timerSemaforo = new Timer();
        TimerTask task = new TimerTask() {
            int contador = 0;
            @Override
            public void run() {
                // This runs on the timer thread; scrollBoard posts the scroll to the UI thread.
                scrollBoard(0);
                // Every count-in run also scrolls back to the first cell, so the board starts at
                // the top whatever was scrolled before.
                if (contador < 4) {
                    contador = contador + 1;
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
                        semaforoSoundPool.play(semaforoSound4, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    }
                } else{
                    timer.cancel();
                    // The tick period is 60000 / tempo ms, one cell per beat: 60 gives 1000, 88
                    // gives 60000/88 ≈ 681.8, rounded to 682, and 100 gives 600. speed is read
                    // only here, at the end of the count-in, so a tempo change made during the
                    // count-in still applies.
                    if(speed == 60){
                        starGame(1000);
                    }if(speed == 88){
                        starGame(682);
                    }if(speed == 100){
                        starGame(600);
                    }
                }
            }
        };
        // Timer.schedule with a period runs at a fixed delay, so a late run pushes the later ones
        // back rather than catching up.
        timer.schedule(task, 0l, 1000);
    }

    /**
     * Runs on the count-in timer thread. It resets the score, marks cell 0 and starts timerJuego.
     * Each tick scores the marked cell against notaActual and moves the marker one cell. When the
     * marker reaches the last cell, the tick either replays the song once or ends the game. The
     * period is fixed for the whole game, so a tempo change takes effect only on the next game.
     */
    public void starGame(int speedTimer){
        printSemaforo(R.drawable.semaforojugando);
        indicadorJugable = true;
        correctas = 0;
        incorrectas = 0;
        arraySong.get(0).indicador = true;
        rePrintBoard();
        Timer timer = timerJuego = new Timer();
        TimerTask task = new TimerTask() {
            // runCount counts ticks in the current pass and resets on a replay. contFinal counts
            // every tick of the game and becomes the grade's divisor. repeticion turns 1 after the
            // one allowed replay, and indexSongs is the marked cell.
            int runCount = 0;
            int repeticion = 0;
            int contFinal = 0;
            int indexSongs = 0;
            @Override
            public void run() {
                // A separate timer scrolls the board a quarter period after this tick. Its task
                // cancels its own timer on the first run, so the half-period repeat never happens.
                // It reads indexSongs when it fires, after this tick has already advanced it.
                Timer timerTem =  new Timer();
                TimerTask taskTem = new TimerTask() {
                    @Override
                    public void run() {
                        // The first three cells scroll one by one. After that only even indices
                        // scroll, to 5 cells ahead: a marker at 10 scrolls to 15, while at 11
                        // nothing scrolls.
                        if( indexSongs < 3) {
                            scrollBoard(indexSongs);
                        } else if(indexSongs % 2 == 0){
                            scrollBoard(indexSongs + 5);
                        }

                        timerTem.cancel();
                    }
                };
                // With a 1000 ms period the scroll fires 250 ms after the tick; at 600 ms it fires
                // after 150 ms.
                timerTem.schedule(taskTem, speedTimer/4, speedTimer/2);

                // Blank cells, clefs and rests ("S1q"), which no key plays, count as correct.
                String notaClase = arraySong.get(indexSongs).note;
                if(notaClase.equals("") || notaClase.equals("simbolo") || notaClase.startsWith("S")){
                    correctas = correctas + 1;
                }else if(notaClase.contains(notaActual)){
                    correctas = correctas + 1;
                }else{
                    incorrectas = incorrectas + 1;
                }
                // The tick scores first and then advances, so the scored cell is the one the
                // marker sat on for the whole previous period.
                indexSongs = indexSongs + 1;
                // Only the newly marked cell keeps indicador true.
                arraySong.get(indexSongs - 1).indicador = false;
                arraySong.get(indexSongs).indicador = true;
                rePrintBoard();
                runCount = runCount + 1;
                contFinal = contFinal + 1;
                // Within a pass runCount equals indexSongs, so this fires when the marker lands on
                // the last cell, and that cell is itself never scored. For a board of N cells,
                // each pass takes N − 1 ticks.
                if(runCount == arraySong.size() - 1){
                    // A final repeat sign replays the song once from the start
                    if("Rf".equals(arraySong.get(indexSongs).note) && repeticion == 0){
                        // The replay restarts at cell 0 without resetting the counters, so both
                        // passes count toward the same grade.
                        repeticion = 1;
                        arraySong.get(indexSongs).indicador = false;
                        indexSongs = 0;
                        runCount = 0;
                        arraySong.get(indexSongs).indicador = true;
                        rePrintBoard();
                        scrollBoard(indexSongs);
                    }else {
                        // The timer is cancelled from inside its own task, so no tick follows this
                        // one. validateResult then runs on the game timer thread.
                        timer.cancel();
                        validateResult(contFinal, correctas, incorrectas);
                    }
                }
            }
        };
        timer.schedule(task, speedTimer, speedTimer);
    }
    /**
     * The grade is the percentage of scored ticks that were correct. For notes "C1q,D1q,-Rf" the
     * cells are simbolo, C1q, D1q, blank, Rf (N = 5). Each pass takes 4 ticks and the Rf cell
     * triggers one replay, so contFinal is 8. Missing D1q both times leaves correctas at 6, and
     * 100.0/8 × 6 = 75.0. The method clears jugando so play works again, then passes the grade and
     * the song's id to FreeModalResultActivity.
     */
    public void validateResult(int contFinal, int correctasFinal, int incorrectasFinal){

        jugando = false;
        printSemaforo(R.drawable.semaforo);
        // The marker ends on the last cell, so clearing that flag leaves no cell marked.
        arraySong.get(arraySong.size() - 1).indicador = false;

        // contFinal is at least 1 here, because the game only ends inside a tick that has already
        // counted itself.
        Double nota =  100.0/contFinal;
        Double notaFinal = correctas * nota;
        Intent i = new Intent(FreeGuideLevelThreeActivity.this, FreeModalResultActivity.class);
        i.putExtra("nota", notaFinal);
        i.putExtra("song_id", song.id);
        startActivity(i);

    }

    /**
     * Builds the dialog inside runOnUiThread, so it can be called from a timer thread. The dialog
     * lists the total, right and wrong counts, and the ok button only closes it.
     */
    public void showAlertResult(final int contFinal, final int correctasFinal, final int incorrectasFinal){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String total = String.valueOf(contFinal);
                String good = String.valueOf(correctasFinal);
                String bad = String.valueOf(incorrectasFinal);
                AlertDialog.Builder builder = new AlertDialog.Builder(FreeGuideLevelThreeActivity.this);
                builder.setTitle("Resultado")
                        .setMessage("Totales: " + total + "\nBuenas: " + good + "\nMalas: " + bad)
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    /**
     * Posts the scroll to the UI thread, since the count-in and game timers call it.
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
     * Rebinds every cell on the UI thread. The timers call it after each change to an indicador
     * flag, and notifyDataSetChanged rebinds the whole board rather than one cell.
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
     * Swaps the status image from any thread by posting to the UI thread. The view is looked up on
     * each call.
     */
    public void printSemaforo(final int id){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView image = findViewById(R.id.semaforo_imageView);
                image.setImageResource(id);
                Log.d(DEBUG_TAG, "Pintar semaforo");
            }
        });
    }

    /**
     * Steps the tempo down in a loop, 100 → 88 → 60 → 100, the reverse of levelUpClick. A value
     * outside these three would stay unchanged, but only these three are ever set.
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
        level_one_titlle.setText("Profesional / Tempo " + String.valueOf(speed));

    }

    /**
     * Steps the tempo up in a loop, 60 → 88 → 100 → 60, and rewrites the title to match.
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
        level_one_titlle.setText("Profesional / Tempo " + String.valueOf(speed));
    }

    /**
     * An inner, non-static class, so it reads the activity's arraySong and song directly. Each
     * entry of arraySong is one grid cell.
     */
    class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.MyViewHolder> {

        public class MyViewHolder extends RecyclerView.ViewHolder{
            ImageView image_note;
            public MyViewHolder (View itemView){
                super(itemView);
                image_note = itemView.findViewById(R.id.noteImageView);
            }

            /**
             * Uses the divider image for cells on the last beat of a bar (beat 4 in 4/4, 3 in 3/4,
             * 2 in 2/4) and the plain image otherwise. The cell at size − 2 always gets the plain
             * image; for a song ending in "-Rf", that is the blank cell just before the Rf mark.
             * Clef and mark cells have an empty beat, so they never match, and any other compas
             * uses plain images throughout.
             */
            public void asignarDatos(int index){
                if(song.compas.equals("4/4")) {
                    if (arraySong.get(index).index.equals("4") && index != arraySong.size() - 2) {
                        image_note.setImageResource(returnImageDivisora(arraySong.get(index).note));
                    } else {
                        image_note.setImageResource(returnImage(arraySong.get(index).note));
                    }
                }else if(song.compas.equals("3/4")) {
                    if (arraySong.get(index).index.equals("3") && index != arraySong.size() - 2) {
                        image_note.setImageResource(returnImageDivisora(arraySong.get(index).note));
                    } else {
                        image_note.setImageResource(returnImage(arraySong.get(index).note));
                    }
                }else if(song.compas.equals("2/4")) {
                    if (arraySong.get(index).index.equals("2") && index != arraySong.size() - 2) {
                        image_note.setImageResource(returnImageDivisora(arraySong.get(index).note));
                    } else {
                        image_note.setImageResource(returnImage(arraySong.get(index).note));
                    }
                }else {
                    image_note.setImageResource(returnImage(arraySong.get(index).note));
                }
            }
            /**
             * Maps a note code to its divider drawable. Each pitch's q, h and w codes have their
             * own drawables, while e and f share one. S1h, S1w, Ri, Z and simbolo use the same
             * drawables as in returnImage. Blank cells and unknown codes fall to the empty divider
             * image. A "-Rf" case is listed too, though onCreate stores the mark without its dash.
             */
            public int returnImageDivisora(String note){
                int noteImage = 0;
                switch (note){
                    case "C1q":
                        noteImage = R.drawable.level3_negra_do_divisora;
                        break;
                    case "C1h":
                        noteImage = R.drawable.level3_blanca_do_divisora;
                        break;
                    case "C1w":
                        noteImage = R.drawable.level3_redonda_do_divisora;
                        break;
                    case "D1q":
                        noteImage = R.drawable.level3_negra_re_divisora;
                        break;
                    case "D1h":
                        noteImage = R.drawable.level3_blanca_re_divisora;
                        break;
                    case "D1w":
                        noteImage = R.drawable.level3_redonda_re_divisora;
                        break;
                    case "E1q":
                        noteImage = R.drawable.level3_negra_mi_divisora;
                        break;
                    case "E1h":
                        noteImage = R.drawable.level3_blanca_mi_divisora;
                        break;
                    case "E1w":
                        noteImage = R.drawable.level3_redonda_mi_divisora;
                        break;
                    case "F1q":
                        noteImage = R.drawable.level3_negra_fa_divisora;
                        break;
                    case "F1h":
                        noteImage = R.drawable.level3_blanca_fa_divisora;
                        break;
                    case "F1w":
                        noteImage = R.drawable.level3_redonda_fa_divisora;
                        break;
                    case "G1q":
                        noteImage = R.drawable.level3_negra_sol_divisora;
                        break;
                    case "G1h":
                        noteImage = R.drawable.level3_blanca_sol_divisora;
                        break;
                    case "G1w":
                        noteImage = R.drawable.level3_redonda_sol_divisora;
                        break;
                    case "A1q":
                        noteImage = R.drawable.level3_negra_la_divisora;
                        break;
                    case "A1h":
                        noteImage = R.drawable.level3_blanca_la_divisora;
                        break;
                    case "A1w":
                        noteImage = R.drawable.level3_redonda_la_divisora;
                        break;
                    case "B1q":
                        noteImage = R.drawable.level3_negra_si_divisora;
                        break;
                    case "B1h":
                        noteImage = R.drawable.level3_blanca_si_divisora;
                        break;
                    case "B1w":
                        noteImage = R.drawable.level3_redonda_si_divisora;
                        break;
                    case "C2q":
                        noteImage = R.drawable.level3_negra_do2_divisora;
                        break;
                    case "C2h":
                        noteImage = R.drawable.level3_blanca_do2_divisora;
                        break;
                    case "C2w":
                        noteImage = R.drawable.level3_redonda_do2_divisora;
                        break;
                    case "S1q":
                        noteImage = R.drawable.level3_silencio_negra_divisora;
                        break;
                    case "S1h":
                        noteImage = R.drawable.one_sil_blanca;
                        break;
                    case "S1w":
                        noteImage = R.drawable.one_sil_redonda;
                        break;
                    case "C1e":
                    case "C1f":
                        noteImage = R.drawable.one_do;
                        break;
                    case "D1e":
                    case "D1f":
                        noteImage = R.drawable.one_re;
                        break;
                    case "E1e":
                    case "E1f":
                        noteImage = R.drawable.one_mi;
                        break;
                    case "F1e":
                    case "F1f":
                        noteImage = R.drawable.one_fa;
                        break;
                    case "G1e":
                    case "G1f":
                        noteImage = R.drawable.one_sol;
                        break;
                    case "A1e":
                    case "A1f":
                        noteImage = R.drawable.one_la;
                        break;
                    case "B1e":
                    case "B1f":
                        noteImage = R.drawable.one_si;
                        break;
                    case "C2e":
                    case "C2f":
                        noteImage = R.drawable.one_do2;
                        break;
                    case "Ri":
                        noteImage = R.drawable.one_rep_final;
                        break;
                    case "Rf":
                    case "-Rf":
                        noteImage = R.drawable.level2_final_repeticion;
                        break;
                    case "Z":
                        noteImage = R.drawable.level2_final;
                        break;
                    case "simbolo":
                        noteImage = R.drawable.level2_simbolo;
                        break;
                    default:
                        noteImage = R.drawable.level3_nada_divisora;
                        break;
                }
                return noteImage;
            }

            /**
             * Plain counterpart of returnImageDivisora, with the same codes. It differs for S1q,
             * Rf and the q, h and w notes, and blank or unknown codes give the plain empty
             * drawable.
             */
            public int returnImage(String note){
                int noteImage = 0;
                switch (note){
                    case "C1q":
                        noteImage = R.drawable.level3_negra_do;
                        break;
                    case "C1h":
                        noteImage = R.drawable.level3_blanca_do;
                        break;
                    case "C1w":
                        noteImage = R.drawable.level3_redonda_do;
                        break;
                    case "D1q":
                        noteImage = R.drawable.level3_negra_re;
                        break;
                    case "D1h":
                        noteImage = R.drawable.level3_blanca_re;
                        break;
                    case "D1w":
                        noteImage = R.drawable.level3_redonda_re;
                        break;
                    case "E1q":
                        noteImage = R.drawable.level3_negra_mi;
                        break;
                    case "E1h":
                        noteImage = R.drawable.level3_blanca_mi;
                        break;
                    case "E1w":
                        noteImage = R.drawable.level3_redonda_mi;
                        break;
                    case "F1q":
                        noteImage = R.drawable.level3_negra_fa;
                        break;
                    case "F1h":
                        noteImage = R.drawable.level3_blanca_fa;
                        break;
                    case "F1w":
                        noteImage = R.drawable.level3_redonda_fa;
                        break;
                    case "G1q":
                        noteImage = R.drawable.level3_negra_sol;
                        break;
                    case "G1h":
                        noteImage = R.drawable.level3_blanca_sol;
                        break;
                    case "G1w":
                        noteImage = R.drawable.level3_redonda_sol;
                        break;
                    case "A1q":
                        noteImage = R.drawable.level3_negra_la;
                        break;
                    case "A1h":
                        noteImage = R.drawable.level3_blanca_la;
                        break;
                    case "A1w":
                        noteImage = R.drawable.level3_redonda_la;
                        break;
                    case "B1q":
                        noteImage = R.drawable.level3_negra_si;
                        break;
                    case "B1h":
                        noteImage = R.drawable.level3_blanca_si;
                        break;
                    case "B1w":
                        noteImage = R.drawable.level3_redonda_si;
                        break;
                    case "C2q":
                        noteImage = R.drawable.level3_negra_do2;
                        break;
                    case "C2h":
                        noteImage = R.drawable.level3_blanca_do2;
                        break;
                    case "C2w":
                        noteImage = R.drawable.level3_redonda_do2;
                        break;
                    case "S1q":
                        noteImage = R.drawable.level3_silencio_negra;
                        break;
                    case "S1h":
                        noteImage = R.drawable.one_sil_blanca;
                        break;
                    case "S1w":
                        noteImage = R.drawable.one_sil_redonda;
                        break;
                    case "C1e":
                    case "C1f":
                        noteImage = R.drawable.one_do;
                        break;
                    case "D1e":
                    case "D1f":
                        noteImage = R.drawable.one_re;
                        break;
                    case "E1e":
                    case "E1f":
                        noteImage = R.drawable.one_mi;
                        break;
                    case "F1e":
                    case "F1f":
                        noteImage = R.drawable.one_fa;
                        break;
                    case "G1e":
                    case "G1f":
                        noteImage = R.drawable.one_sol;
                        break;
                    case "A1e":
                    case "A1f":
                        noteImage = R.drawable.one_la;
                        break;
                    case "B1e":
                    case "B1f":
                        noteImage = R.drawable.one_si;
                        break;
                    case "C2e":
                    case "C2f":
                        noteImage = R.drawable.one_do2;
                        break;
                    case "Ri":
                        noteImage = R.drawable.one_rep_final;
                        break;
                    case "Rf":
                    case "-Rf":
                        noteImage = R.drawable.level3_final_repeticion;
                        break;
                    case "Z":
                        noteImage = R.drawable.level2_final;
                        break;
                    case "simbolo":
                        noteImage = R.drawable.level2_simbolo;
                        break;
                    default:
                        noteImage = R.drawable.level3_nada;
                        break;
                }
                return noteImage;
            }

            /**
             * Maps an indicador flag to the marker drawable or the empty one. The flag is a
             * Boolean, so unboxing a null one throws.
             */
            public int returnArrow(Boolean indicador){
                int imageArrow = 0;
                if(indicador){
                    imageArrow = R.drawable.arrow;
                }else{
                    imageArrow = R.drawable.arrow_nada;
                }
                return imageArrow;
            }
        }

        /**
         * Inflated with a null parent, so the layout_ attributes on the item layout's root are not
         * applied to the cell.
         */
        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.level_three_guide_item_list, null, false);
            return new MyViewHolder(view);
        }

        /**
         * Each rebind redraws the cell's note image from its current entry in arraySong.
         */
        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int index) {
            holder.asignarDatos(index);
        }

        /**
         * Clef, blank and mark cells are counted along with note cells.
         */
        @Override
        public int getItemCount() {
            return arraySong.size();
        }
    }
}
