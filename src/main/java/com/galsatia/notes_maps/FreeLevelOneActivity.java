/*
 * Runs a beginner rhythm exercise in which the user taps eight xylophone keys in time while an
 * arrow steps across a horizontal strip of beats built from a song's comma-separated note tokens.
 * onCreate turns the Song extra into arraySong, numbering each beat within its bar, and the
 * adapter draws every cell straight from that list, so a changed flag only shows after
 * rePrintBoard. playGame runs a four-tick count-in on one Timer, then starGame scores one beat per
 * tick on another by matching the beat's token against notaActual, which the key handler sets on
 * the UI thread. Timer callbacks reach views only through runOnUiThread helpers. At the end
 * validateResult turns the correct count into a 0–100 grade for the result screen. onDestroy
 * cancels both timers and releases all seventeen sound pools.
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

/**
 * Holds the parsed beat list, the per-key sound pools and the scoring counters, which are shared
 * between the UI thread and the two Timer threads.
 */
public class FreeLevelOneActivity extends AppCompatActivity {

    private ImageView playButton;

    private RecyclerView recycler;
    private static final String DEBUG_TAG = "Free Level One";
    /**
     * Sample IDs returned by load() for the first pool of each key; an ID is only valid with the
     * pool that loaded it.
     */
    private int notesol;
    private int notela;
    private int notesi;
    private int notedo2;
    private int notemi;
    private int notefa;
    private int notere;
    private int notedo;

    /**
     * Sample IDs for the second pool of each key. Each is loaded from the same raw resource as the
     * matching first-pool sample.
     */
    private int notesolSecundaria;
    private int notelaSecundaria;
    private int notesiSecundaria;
    private int notedo2Secundaria;
    private int notemiSecundaria;
    private int notefaSecundaria;
    private int notereSecundaria;
    private int notedoSecundaria;

    /**
     * Holds both count-in samples: semaforoSound plays on the first three ticks and semaforoSound4
     * on the fourth.
     */
    private SoundPool semaforoSoundPool;
    /**
     * One pool per key, so each key's sample plays from a pool of its own.
     */
    private SoundPool doSoundPool, reSoundPool, miSoundPool, faSoundPool, solSoundPool, laSoundPool, siSoundPool, do2SoundPool;
    /**
     * A second pool per key; pressed() alternates between the two pools on each press of the same
     * key.
     */
    private SoundPool doSegundoSoundPool, reSegundoSoundPool, miSegundoSoundPool, faSegundoSoundPool, solSegundoSoundPool, laSegundoSoundPool, siSegundoSoundPool, do2SegundoSoundPool;
    private int semaforoSound;
    private int semaforoSound4;

    /**
     * Per-key toggle, 0 or 1, that picks which of the key's two pools the next press plays from;
     * it flips on every press.
     */
    private int soundPlayDo=0;
    private int soundPlayRe=0;
    private int soundPlayMi=0;
    private int soundPlayFa=0;
    private int soundPlaySol=0;
    private int soundPlayLa=0;
    private int soundPlaySi=0;
    private int soundPlayDo2=0;

    private ImageView levelUpButton;
    private ImageView lowerLevelButton;
    private ImageView selectLevelButton;


    private View containerXilophone;
    private TextView level_one_titlle;
   private TextView tempoTextView;

    /**
     * One entry per beat, built in onCreate. The adapter, the scoring tick and validateResult all
     * index into this list.
     */
    private ArrayList<LevelOneSong> arraySong;
    private Song song;

    private CustomAdapter customAdapter;

    private User user;

    /*******private para el juego **************/

    private Boolean finishGame = false;
    // The count-in and game timers, cancelled when the screen is destroyed.
    private Timer timerSemaforo;
    private Timer timerJuego;
    /**
     * Beats per minute. The two tempo handlers only ever set 60, 88 or 100, and playGame turns the
     * value into a beat length of about 60000/speed ms.
     */
    private int speed=60; // tempo normal 1000
    /**
     * Last key pressed, as letter plus octave ("C1"). It is matched by substring against note
     * tokens such as "C1q", so the duration suffix is ignored. It keeps its value between beats,
     * so holding no key repeats the last answer. Before any key it is "ninguna", which matches no
     * note.
     */
    private String notaActual= "ninguna";
    /**
     * Reset by starGame and then written only from the game Timer thread.
     */
    private int correctas=0;
    private int incorrectas=0;
    private Boolean indicadorJugable = false;

    /**
     * Arguments passed to every SoundPool.play call: full volume on both channels, priority 0,
     * loop 0 so the sample plays once, and rate 1.0 for normal speed.
     */
    private float LEFT_VOULUME =1.0f;
    private float RIGHT_VOLUME=1.0f;
    private int PRIORITY=0;
    private int LOOP=0;
    private float RATE=1.0f;

    private GestureDetectorCompat mGestureDetector;

    /**
     * Parses the song into beats, sets up the strip and the sounds, and hooks up the eight keys.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_level_one);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Log.d(DEBUG_TAG,"OnCreate Free Home Activity");

        playButton = findViewById(R.id.play_imageView);
        levelUpButton = findViewById(R.id.level_up_imageView);
        lowerLevelButton = findViewById(R.id.lower_imageView3);
        selectLevelButton = findViewById(R.id.selectLevelButton);
        level_one_titlle = findViewById(R.id.level_one_titlle);
        tempoTextView = findViewById(R.id.tempoTextView);

        arraySong = new ArrayList<LevelOneSong>();
        // Reads the song's name, notes and compas from the Song passed in the "song" extra.
        song = (Song) this.getIntent().getSerializableExtra("song");
        setTitle(song.name);

        level_one_titlle.setText("Principiante");
        tempoTextView.setText("Tempo "+String.valueOf(speed));



        // split(",") keeps empty tokens between commas but drops trailing ones, so "C1q,,D1q"
        // yields a blank middle beat.
        String[] notes = song.notes.split(",");

        // Beat number within the current bar. It starts at 1 and the time-signature block below
        // advances it once per token.
        int index = 1;

        for(int i = 0; i<notes.length ;i++){
            // An empty token is kept as a blank beat. It is drawn with the default image and
            // scored as correct.
            if(notes[i].equals("")){
                LevelOneSong s = new LevelOneSong();
                s.indicador = false;
                s.note = notes[i];
                s.index = String.valueOf(index);
                arraySong.add(s);
            }else{
                // -Rf expands to two items: a blank beat that carries the bar number, then an Rf
                // marker with an empty index. starGame checks the last item for Rf to repeat the
                // song once.
                if(notes[i].equals("-Rf")){
                    LevelOneSong sss = new LevelOneSong();
                    sss.indicador = false;
                    sss.note = "";
                    sss.index = String.valueOf(index);
                    arraySong.add(sss);

                    //repeticion final
                    LevelOneSong s = new LevelOneSong();
                    s.indicador = false;
                    s.note = "Rf";
                    s.index = "";

                    arraySong.add(s);

                }else{
                    // -Z expands the same way and ends with a Z marker, which is drawn with the
                    // final image.
                    if(notes[i].equals("-Z")){
                        LevelOneSong sss = new LevelOneSong();
                        sss.indicador = false;
                        sss.note = "";
                        sss.index = String.valueOf(index);
                        arraySong.add(sss);

                        //fin de la cancion
                        LevelOneSong s = new LevelOneSong();
                        s.indicador = false;
                        s.note = "Z";
                        s.index = "";

                        arraySong.add(s);

                    }else{
                        // Any other token, whether a note or a silence, is stored unchanged.
                        LevelOneSong s = new LevelOneSong();
                        s.indicador = false;
                        s.note = notes[i];
                        s.index = String.valueOf(index);
                        arraySong.add(s);

                    }

                }
            }
            // segun compas
            if(song.compas.equals("4/4")){
                if(index==4)
                    index=1;
                else
                    index++;
            }
            if(song.compas.equals("3/4")){
                if(index==3)
                    index=1;
                else
                    index++;
            }
            if(song.compas.equals("2/4")){
                if(index==2)
                    index=1;
                else
                    index++;
            }

            Log.d(DEBUG_TAG,String.valueOf(index));
        }


        // The strip is laid out horizontally, and scrollBoard moves it by adapter position.
        recycler = findViewById(R.id.game_view);
        recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        customAdapter = new CustomAdapter();

        recycler.setAdapter(customAdapter);
        // load() returns each sample ID at once, while decoding continues in the background.
        preloadSounds();

        // Only ACTION_DOWN triggers a press, so the note sounds on touch rather than on release.
        // Returning true consumes the rest of the gesture.
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) pressed(view);
                return true;
            }
        };

        // All eight keys share one listener, and pressed() tells them apart by view ID.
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

    /**
     * Cancels both timers before releasing the pools they play into, then releases every pool
     * created in preloadSounds.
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

    /**************************************** para el boton atras nativo ****************/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("myTag","Si hace atras");
        // Any menu item, including the Up arrow, marks the game finished so that validateResult
        // skips the result screen, then opens the free home screen. The timers are only cancelled
        // in onDestroy.
        finishGame=true;
        startActivity(new Intent(FreeLevelOneActivity.this, FreeHomeActivity.class));
        return true;

    }

    @Override
    public void onBackPressed()
    {
        Log.d("myTag","Si hace atras x2");
        // Marks the game finished before leaving, so a tick that ends the round afterwards does
        // not open the result screen.
        finishGame=true;
        super.onBackPressed();
        this.finish();
    }


    /**
     * Opens the guide screen for this song, passing the Song under the same "song" key this screen
     * reads.
     */
    public void goLevelOneGuide(View view){
        Log.d("myTag","Go Level 1");
        Intent intent = new Intent(FreeLevelOneActivity.this, FreeGuideLevelOneActivity.class);
        intent.putExtra("song", song);
        startActivity(intent);

    }
    /**
     * Offers the two other levels in a single-choice dialog. Picking one dismisses the dialog and
     * opens that level with the same song; any choice other than the intermediate one opens the
     * advanced level.
     */
    public void selectLevel(View view){

        final String[] listLevel = {"Nivel Intermedio", "Nivel Avanzado"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Seleccione Nivel");
        builder.setSingleChoiceItems(listLevel, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(listLevel[i].equals("Nivel Intermedio")){
                    dialogInterface.dismiss();
                    Intent intent = new Intent(FreeLevelOneActivity.this, FreeLevelTwoActivity.class);
                    intent.putExtra("song", song);
                    startActivity(intent);
                }else{
                    dialogInterface.dismiss();
                    Intent intent = new Intent(FreeLevelOneActivity.this, FreeLevelThreeActivity.class);
                    intent.putExtra("song", song);
                    startActivity(intent);
                }
            }
        });
        // The handler body is empty because AlertDialog closes itself when one of its buttons is
        // clicked.
        builder.setNeutralButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Records the key as letter plus octave in notaActual, which the game tick reads on another
     * thread, then plays the key's sample from one of its two pools. Example: the first press of
     * do plays from doSoundPool, the second from doSegundoSoundPool, and the third from
     * doSoundPool again.
     */
    private void pressed(View v) {

        switch (v.getId()){
            case R.id.doButton:
                notaActual= "C1";
                if(soundPlayDo==0){
                    doSoundPool.play(notedo, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayDo=1;
                }else{
                    doSegundoSoundPool.play(notedoSecundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayDo=0;
                }

                break;
            case R.id.reButton:
                notaActual= "D1";
                if(soundPlayRe==0){
                    reSoundPool.play(notere, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayRe=1;
                }else{
                    reSegundoSoundPool.play(notereSecundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayRe=0;
                }

                break;
            case R.id.miButton:
                notaActual= "E1";
                if(soundPlayMi==0){
                    miSoundPool.play(notemi, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayMi=1;
                }else{
                    miSegundoSoundPool.play(notemiSecundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayMi=0;
                }

                break;
            case R.id.faButton:
                notaActual= "F1";
               if(soundPlayFa==0){
                    faSoundPool.play(notefa, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                   soundPlayFa=1;
               }else{
                   faSegundoSoundPool.play(notefaSecundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                   soundPlayFa=0;
               }

                break;
            case R.id.solButton:
                notaActual= "G1";
                if(soundPlaySol==0){
                    solSoundPool.play(notesol, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlaySol=1;
                }else{
                    solSegundoSoundPool.play(notesolSecundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlaySol=0;
                }

                break;
            case R.id.laButton:
                notaActual= "A1";
                if(soundPlayLa==0){
                    laSoundPool.play(notela, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayLa=1;
                }else{
                    laSegundoSoundPool.play(notelaSecundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayLa=0;
                }

                break;
            case R.id.siButton:
                notaActual= "B1";
                if(soundPlaySi==0){
                    siSoundPool.play(notesi, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlaySi=1;
                }else{
                    siSegundoSoundPool.play(notesiSecundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlaySi=0;
                }

                break;
            case R.id.do2Button:
                notaActual= "C2";
                if(soundPlayDo2==0){
                    do2SoundPool.play(notedo2, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayDo2=1;
                }else{
                    do2SegundoSoundPool.play(notedo2Secundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayDo2=0;
                }
                break;
        }

    }
    /**
     * Creates every pool and loads its samples. Each pool allows up to 7 simultaneous streams on
     * the music stream, and each stored ID must be played on the pool that loaded it.
     */
    public void preloadSounds()
    {
         // The count-in pool holds both count-in samples.
         semaforoSound = (semaforoSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC,0))
                .load(getApplicationContext(), R.raw.notesemaforo,1);

         semaforoSound4 = (semaforoSoundPool)
                .load(getApplicationContext(), R.raw.notesemaforo4,1);


        doSoundPool  = new SoundPool(7, AudioManager.STREAM_MUSIC,0);
        reSoundPool  = new SoundPool(7, AudioManager.STREAM_MUSIC,0);
        miSoundPool  = new SoundPool(7, AudioManager.STREAM_MUSIC,0);
        faSoundPool  = new SoundPool(7, AudioManager.STREAM_MUSIC,0);
        solSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC,0);
        laSoundPool  = new SoundPool(7, AudioManager.STREAM_MUSIC,0);
        siSoundPool  = new SoundPool(7, AudioManager.STREAM_MUSIC,0);
        do2SoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC,0);

        notedo  = doSoundPool.load(getApplicationContext(), R.raw.notedoc,1);
        notere  = reSoundPool.load(getApplicationContext(), R.raw.notered,1);
        notemi  = miSoundPool.load(getApplicationContext(), R.raw.notemie,1);
        notefa  = faSoundPool.load(getApplicationContext(), R.raw.notefaf,1);
        notesol = solSoundPool.load(getApplicationContext(), R.raw.notesolg,1);
        notela  = laSoundPool.load(getApplicationContext(), R.raw.notelaa,1);
        notesi  = siSoundPool.load(getApplicationContext(), R.raw.notesib,1);
        notedo2 = do2SoundPool.load(getApplicationContext(), R.raw.notedo22c2,1);

        /************** soundPool Secundaria  ***************/

        doSegundoSoundPool  = new SoundPool(7, AudioManager.STREAM_MUSIC,0);
        reSegundoSoundPool  = new SoundPool(7, AudioManager.STREAM_MUSIC,0);
        miSegundoSoundPool  = new SoundPool(7, AudioManager.STREAM_MUSIC,0);
        faSegundoSoundPool  = new SoundPool(7, AudioManager.STREAM_MUSIC,0);
        solSegundoSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC,0);
        laSegundoSoundPool  = new SoundPool(7, AudioManager.STREAM_MUSIC,0);
        siSegundoSoundPool  = new SoundPool(7, AudioManager.STREAM_MUSIC,0);
        do2SegundoSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC,0);

        // These loads use the same raw resources as the first set, so both pools of a key play the
        // same sound.
        notedoSecundaria  = doSegundoSoundPool.load(getApplicationContext(), R.raw.notedoc,1);
        notereSecundaria  = reSegundoSoundPool.load(getApplicationContext(), R.raw.notered,1);
        notemiSecundaria  = miSegundoSoundPool.load(getApplicationContext(), R.raw.notemie,1);
        notefaSecundaria  = faSegundoSoundPool.load(getApplicationContext(), R.raw.notefaf,1);
        notesolSecundaria = solSegundoSoundPool.load(getApplicationContext(), R.raw.notesolg,1);
        notelaSecundaria  = laSegundoSoundPool.load(getApplicationContext(), R.raw.notelaa,1);
        notesiSecundaria  = siSegundoSoundPool.load(getApplicationContext(), R.raw.notesib,1);
        notedo2Secundaria  = do2SegundoSoundPool.load(getApplicationContext(), R.raw.notedo22c2,1);

    }


    /**
     * Starts a round: disables the play, tempo and level buttons until npEnableButtons, then runs
     * the count-in at the chosen tempo.
     */
    public void playGame(View view){
        Log.d("myTag","playGame");
        finishGame = false;
        playButton.setEnabled(false);
        lowerLevelButton.setEnabled(false);
        levelUpButton.setEnabled(false);
        selectLevelButton.setEnabled(false);

        // Beat length in ms for each tempo: 60 gives 1000, 88 gives 682 (60000/88 ≈ 681.8) and 100
        // gives 600.
        int tempoTimer = 1000;
        if(speed==60)
            tempoTimer =1000;
        else if(speed==88)
            tempoTimer =682;
        else if(speed==100)
            tempoTimer =600;

        // The timer is also kept in timerSemaforo so onDestroy can cancel it, while the task
        // cancels it through the final local.
        final Timer timer = timerSemaforo = new Timer();
        timer.schedule(new TimerTask(){
            // Ticks 1 to 4 show lights 4 down to 1, each with a click, and the fourth uses the
            // second sample. Tick 5 cancels the timer and calls starGame. The first tick fires at
            // once, so starGame runs four beat lengths after the tap.
            int contador = 0;
            @Override
            public void run(){
                // Every tick scrolls back to the first beat, so the strip is at its start when
                // scoring begins.
                scrollBoard(0);
                if (contador < 4){
                    contador++;
                    if(contador==1) {
                        printSemaforo(R.drawable.semaforo4);
                        semaforoSoundPool.play(semaforoSound, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    }
                    else if(contador==2) {
                        printSemaforo(R.drawable.semaforo3);
                        semaforoSoundPool.play(semaforoSound, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);

                    }else if(contador==3) {
                        printSemaforo(R.drawable.semaforo2);
                        semaforoSoundPool.play(semaforoSound, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);

                    }else if(contador==4) {
                        printSemaforo(R.drawable.semaforo1);
                        semaforoSoundPool.play(semaforoSound4, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    }
                }
                else{
                    timer.cancel();
                    // Uses the same mapping as tempoTimer. starGame is called on this Timer
                    // thread, not on the UI thread.
                    if(speed==60)
                        starGame(1000);
                    else if(speed ==88)
                        starGame(682);
                    else if (speed ==100)
                        starGame(600);
                }
            }

        }, 0,tempoTimer);

    }

    /**
     * Runs the scored part on the timerJuego thread. After each beat length, one tick scores the
     * current beat, moves the arrow and schedules a scroll. The list needs at least two items,
     * because each tick reads the item after the one it scored.
     */
    public void starGame(final int speedTimer){
        printSemaforo(R.drawable.semaforojugando);

        indicadorJugable= true;
        correctas=0;
        incorrectas=0;

        // The arrow sits on beat 0 one beat length before the first tick scores it, which gives
        // the user that beat to press.
        arraySong.get(0).indicador = true;
        rePrintBoard();
        final Timer timer = timerJuego = new Timer();
        final TimerTask timerTask = new TimerTask(){
            // contador counts ticks in the current pass and is reset on a repeat. contFinal counts
            // every scored beat across both passes and becomes the grade divisor. indexSongs is
            // the beat being scored.
            int contador = 0,contFinal=0;
            int repeticion = 0;
            int indexSongs=0;
            @Override
            public void run(){
                // Schedules a one-shot scroll a quarter beat after each tick. The task cancels its
                // own timer after the first run, so the speedTimer/2 period never recurs. It reads
                // indexSongs when it runs, after this tick has already advanced it.
                final Timer timerScroll = new Timer();
                TimerTask timerScrollTask = new TimerTask(){
                    @Override
                    public
                    void run(){
                        // Beats 0 to 2 scroll to the beat itself. Later beats scroll only on even
                        // indices, and to five positions ahead. Example: index 6 scrolls to 11,
                        // and index 7 does not scroll.
                        if(indexSongs<3){
                            scrollBoard(indexSongs);
                        }else{
                            if(indexSongs%2==0) {
                                scrollBoard(indexSongs +5);
                            }
                        }
                        timerScroll.cancel();
                    }
                };
               timerScroll.schedule(timerScrollTask,(speedTimer/4),(speedTimer/2));

                // un espacio vacio cuenta como acierto, y un silencio ("S1q") tambien
                String theString = arraySong.get(indexSongs).note;
                if(theString.equals("") || theString.startsWith("S")){
                    correctas++;
                }else{
                    // The substring match finds "C1" in "C1q" or "C1h", so the duration is
                    // ignored. An Rf or Z marker that reaches this point matches no key and counts
                    // as wrong.
                    if(theString.contains(notaActual)){
                        correctas++;
                    }else{
                        incorrectas++;
                    }
                }

                // Moves the arrow from the scored beat to the next one, then redraws the whole
                // list.
                indexSongs ++;

                arraySong.get(indexSongs-1).indicador = false;
                arraySong.get(indexSongs).indicador = true;
                rePrintBoard();


                // fin del juego
                contador++;
                contFinal++;

                // A pass ends when the tick count reaches size-1, so the last item only ever gets
                // the arrow and is never scored. If that last item is Rf and no repeat has
                // happened yet, the pass restarts once from beat 0; otherwise the timer stops and
                // the result is computed. Example: 10 items ending in Rf give 9 scored beats per
                // pass and a contFinal of 18.
                if(contador == (arraySong.size()-1)) {

                    if("Rf".equals(arraySong.get(indexSongs).note) && repeticion == 0) {
                        repeticion = 1;
                        arraySong.get(indexSongs).indicador = false;
                        indexSongs=0;
                        contador=0;
                        arraySong.get(indexSongs).indicador = true;
                        rePrintBoard();
                        scrollBoard(indexSongs);
                    }else {
                        // validateResult runs on this Timer thread, and its view work goes through
                        // the runOnUiThread helpers.
                        timer.cancel();
                        validateResult(contFinal,correctas,incorrectas);
                    }
                }
            }

        };
        // The first tick comes after one beat length, then one tick follows every beat length.
        timer.schedule(timerTask,speedTimer,speedTimer);
    }
    /**
     * Resets the light, buttons and arrow. Unless the user has already left (finishGame), it then
     * opens the result screen.
     */
    public void validateResult(int contFinal,int correctas,int incorrectas) {
        // Returns the count-in light to its idle image.
        printSemaforo(R.drawable.semaforo);
        npEnableButtons();
        // Clears the last item's arrow flag. The strip only shows the change on the next redraw,
        // because no rePrintBoard follows here.
        arraySong.get(arraySong.size()-1).indicador = false;
        if(!finishGame){

            // Computes a grade from 0 to 100, with each scored beat worth 100/contFinal points.
            // contFinal is at least 1 here, because every tick increments it before the end check.
            // Example: a contFinal of 18 and 12 correct give 12 × 5.556 ≈ 66.67.
            Double conver = (double) 100/ contFinal;
            Double notaF = (correctas* conver);

            // Passes the grade as a Double under "nota" and the song's id under "song_id".
            Intent startIntent = new Intent(FreeLevelOneActivity.this, FreeModalResultActivity.class);
            startIntent.putExtra("nota", notaF);
            startIntent.putExtra("song_id", song.id);
            startActivity(startIntent);

        }

    }

    /**
     * Shows the total, correct and wrong counts in a dialog. The dialog is built inside
     * runOnUiThread, so the method can be called from a Timer thread.
     */
    public void showAlertResult(final int contFinal,final int correctasFinal, final int incorrectasFinal){
        runOnUiThread(new Runnable() {
            public void run() {
                String totales = String.valueOf(contFinal);
                String buenas = String.valueOf(correctasFinal);
                String malas = String.valueOf(incorrectasFinal);
                AlertDialog.Builder builder = new AlertDialog.Builder(FreeLevelOneActivity.this);
                builder.setTitle("Resultado")
                        .setMessage("Totales: "+totales+
                                "\nBuenas: "+buenas+
                                "\nMalas: "+malas)
                        .setPositiveButton("ok",  new DialogInterface.OnClickListener() {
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
     * Redraws every item from arraySong. Timer threads call this after changing indicador flags,
     * and the notification is posted to the UI thread.
     */
    public void rePrintBoard(){
        runOnUiThread(new Runnable() {
            public void run() {
                customAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Scrolls the strip to an adapter position; callable from any thread.
     */
    public void scrollBoard(final int position){
        runOnUiThread(new Runnable() {
            public void run() {
                recycler.smoothScrollToPosition(position);
            }
        });
    }

    /**
     * Sets the count-in light image by drawable ID; callable from any thread.
     */
    public void printSemaforo(final int id){
        runOnUiThread(new Runnable() {
            public void run() {
                 ImageView myImage = findViewById(R.id.semaforo_imageView);
                myImage.setImageResource(id);
                Log.d(DEBUG_TAG,"Pintar semaforo");
            }
        });

    }

    /**
     * Re-enables the four buttons that playGame disabled.
     */
    public void npEnableButtons(){
        runOnUiThread(new Runnable() {
            public void run() {
                playButton.setEnabled(true);
                lowerLevelButton.setEnabled(true);
                levelUpButton.setEnabled(true);
                selectLevelButton.setEnabled(true);
            }
        });
    }
    /**
     * Cycles the tempo downward with wrap-around, 100 → 88 → 60 → 100. The new value only takes
     * effect at the next playGame.
     */
    public void lowerLevelClick(View view){
        Log.d("myTag","lowerLevelClick");
        if(speed == 60 ){
            speed=100;
        }else if(speed==88)
            speed=60;
        else if(speed==100)
            speed=88;

        level_one_titlle.setText("Principiante");
        tempoTextView.setText("Tempo "+String.valueOf(speed));
    }

    /**
     * Cycles the tempo upward with wrap-around, 60 → 88 → 100 → 60, and resets the title to the
     * same label each time.
     */
    public void levelUpClick(View view){
        Log.d("myTag","levelUpClick");
        if(speed == 60 ){
            speed=88;
        }else if(speed==88)
            speed=100;
        else if(speed==100)
            speed=60;
        level_one_titlle.setText("Principiante");
        tempoTextView.setText("Tempo "+String.valueOf(speed));
    }

    /**
     * Draws one cell per arraySong item, reading the activity's list and song directly rather than
     * holding a copy of its own.
     */
    class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.MyViewHolder>{

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View viewMember =inflater.inflate(R.layout.level_one_item_list,null,false);
            return new MyViewHolder(viewMember);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.asignarDatos(position);
        }

        @Override
        public int getItemCount() {
            return arraySong.size();
        }

        /**
         * Holds the arrow, note image and beat-number views of one cell.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            ImageView image_arrow;
            ImageView image_note;
            TextView index;

            public MyViewHolder(View itemView) {
                super(itemView);

                image_arrow = itemView.findViewById(R.id.arrowImageView);
                image_note = itemView.findViewById(R.id.noteImageView);
                index = itemView.findViewById(R.id.indexTextView);
            }
            /**
             * Draws the arrow, note image and beat number for one position. A beat whose index
             * equals the bar length (4, 3 or 2) gets the divider version of its image, except at
             * position size-2, which holds the blank added before the marker when the song ends
             * with -Rf or -Z. Marker items have an empty index, so they never take the divider
             * path. An unknown compas always uses the plain images.
             */
            public void asignarDatos(int position) {
                // segun compas
                if(song.compas.equals("4/4")) {
                    if (arraySong.get(position).index.equals("4") && position != arraySong.size()-2) {
                        image_arrow.setImageResource(returnArrow(arraySong.get(position).indicador));
                        image_note.setImageResource(returnImageDivisora(arraySong.get(position).note));
                        index.setText(arraySong.get(position).index);

                    } else {
                        image_arrow.setImageResource(returnArrow(arraySong.get(position).indicador));
                        image_note.setImageResource(returnImage(arraySong.get(position).note));
                        index.setText(arraySong.get(position).index);

                    }
                }else if(song.compas.equals("3/4")){
                    if (arraySong.get(position).index.equals("3") && position != arraySong.size()-2) {
                        image_arrow.setImageResource(returnArrow(arraySong.get(position).indicador));
                        image_note.setImageResource(returnImageDivisora(arraySong.get(position).note));
                        index.setText(arraySong.get(position).index);

                    } else {
                        image_arrow.setImageResource(returnArrow(arraySong.get(position).indicador));
                        image_note.setImageResource(returnImage(arraySong.get(position).note));
                        index.setText(arraySong.get(position).index);

                    }
                }else if(song.compas.equals("2/4")){
                    if (arraySong.get(position).index.equals("2") && position != arraySong.size()-2) {
                        image_arrow.setImageResource(returnArrow(arraySong.get(position).indicador));
                        image_note.setImageResource(returnImageDivisora(arraySong.get(position).note));
                        index.setText(arraySong.get(position).index);

                    } else {
                        image_arrow.setImageResource(returnArrow(arraySong.get(position).indicador));
                        image_note.setImageResource(returnImage(arraySong.get(position).note));
                        index.setText(arraySong.get(position).index);

                    }
                }else{
                    image_arrow.setImageResource(returnArrow(arraySong.get(position).indicador));
                    image_note.setImageResource(returnImage(arraySong.get(position).note));
                    index.setText(arraySong.get(position).index);
                }

            }

            /**
             * Returns the arrow image when this item holds the playing position and the blank
             * arrow otherwise.
             */
            public int returnArrow(Boolean i) {
                if (i == true ) {
                    return R.drawable.arrow;
                }
                return R.drawable.arrow_nada;
            }

            /**
             * Maps a note token to its image. All five duration suffixes of a pitch share one
             * image, the repeat and end markers have their own images, and silences differ by
             * duration. Anything else, including blank beats, gets one_nada.
             */
            public int returnImage(String i) {
                switch (i) {
                    case "C1q":
                    case "C1h":
                    case "C1w":
                    case "C1e":
                    case "C1f":
                        return R.drawable.one_do;
                    case "D1q":
                    case "D1h":
                    case "D1w":
                    case "D1e":
                    case "D1f":
                        return R.drawable.one_re;
                    case "E1q":
                    case "E1h":
                    case "E1w":
                    case "E1e":
                    case "E1f":
                        return R.drawable.one_mi;
                    case "F1q":
                    case "F1h":
                    case "F1w":
                    case "F1e":
                    case "F1f":
                        return R.drawable.one_fa;
                    case "G1q":
                    case "G1h":
                    case "G1w":
                    case "G1e":
                    case "G1f":
                        return R.drawable.one_sol;
                    case "A1q":
                    case "A1h":
                    case "A1w":
                    case "A1e":
                    case "A1f":
                        return R.drawable.one_la;
                    case "B1q":
                    case "B1h":
                    case "B1w":
                    case "B1e":
                    case "B1f":
                        return R.drawable.one_si;
                    case "C2q":
                    case "C2h":
                    case "C2w":
                    case "C2e":
                    case "C2f":
                        return R.drawable.one_do2;
                    case "Ri":
                        return R.drawable.one_rep_final;
                    case "-Rf":
                        return R.drawable.one_rep_final;
                    case "Rf":
                        return R.drawable.one_rep_final;
                    case "Z":
                        return R.drawable.one_final;
                    case "S1q":
                        return R.drawable.one_sil_negra;
                    case "S1h":
                        return R.drawable.one_sil_blanca;
                    case "S1w":
                        return R.drawable.one_sil_redonda;
                    default:
                        return R.drawable.one_nada;
                }
            }

            /**
             * Follows the same mapping as returnImage, but uses divider images for the pitches,
             * the quarter silence and the default. Half and whole silences and the markers keep
             * the same images as in returnImage.
             */
            public int returnImageDivisora(String i) {
                switch (i) {
                    case "C1q":
                    case "C1h":
                    case "C1w":
                    case "C1e":
                    case "C1f":
                        return R.drawable.one_do_divisora;
                    case "D1q":
                    case "D1h":
                    case "D1w":
                    case "D1e":
                    case "D1f":
                        return R.drawable.one_re_divisora;
                    case "E1q":
                    case "E1h":
                    case "E1w":
                    case "E1e":
                    case "E1f":
                        return R.drawable.one_mi_divisora;
                    case "F1q":
                    case "F1h":
                    case "F1w":
                    case "F1e":
                    case "F1f":
                        return R.drawable.one_fa_divisora;
                    case "G1q":
                    case "G1h":
                    case "G1w":
                    case "G1e":
                    case "G1f":
                        return R.drawable.one_sol_divisora;
                    case "A1q":
                    case "A1h":
                    case "A1w":
                    case "A1e":
                    case "A1f":
                        return R.drawable.one_la_divisora;
                    case "B1q":
                    case "B1h":
                    case "B1w":
                    case "B1e":
                    case "B1f":
                        return R.drawable.one_si_divisora;
                    case "C2q":
                    case "C2h":
                    case "C2w":
                    case "C2e":
                    case "C2f":
                        return R.drawable.one_do2_divisora;
                    case "Ri":
                        return R.drawable.one_rep_final;
                    case "-Rf":
                        return R.drawable.one_rep_final;
                    case "Rf":
                        return R.drawable.one_rep_final;
                    case "Z":
                        return R.drawable.one_final;
                    case "S1q":
                        return R.drawable.one_sil_negra_divisora;
                    case "S1h":
                        return R.drawable.one_sil_blanca;
                    case "S1w":
                        return R.drawable.one_sil_redonda;
                    default:
                        return R.drawable.one_nada_divisora;
                }
            }

        }

    }
}
