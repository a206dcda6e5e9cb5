/*
 * Runs a timed play-along game: a song's comma-separated note codes become a horizontal row of
 * note images, an arrow steps along the row once per beat, and the player taps one of eight
 * on-screen xylophone keys to match the note under the arrow. onCreate builds the arraySong model
 * and loads the sounds; playGame runs a four-tick count-in on one Timer, then starGame runs a
 * second Timer that scores each beat against the last key pressed, moves the arrow, and may repeat
 * the song once before validateResult opens the result screen with a percentage. Timer tasks run
 * off the main thread, so every view change they make goes through the runOnUiThread helpers
 * rePrintBoard, scrollBoard, printSemaforo and npEnableButtons. The tempo (60, 88 or 100) sets the
 * beat period, and the menu, guide and level dialog methods open other screens carrying the same
 * Song.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsatia.notes_maps.data.model.LevelOneSong;
import com.galsatia.notes_maps.data.model.Song;
import com.galsatia.notes_maps.data.model.User;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FreeLevelTwoActivity extends AppCompatActivity {

    //Tempo del Juego
    private int speed= 60;

    //Recycler Adapter
    private RecyclerView recycler;
    private CustomAdapter customAdapter;
    private TextView level_one_titlle, tempoTextView;
    private ImageView playButton, levelUpButton, lowerLevelButton, selectLevelButton;
    /**
     * Board model shown by CustomAdapter, one entry per row. Entry 0 is the "simbolo" header, the
     * game starts scoring at entry 1, and the last entry is usually the "Rf" or "Z" marker; the
     * indicador flag marks the single entry under the arrow.
     */
    private ArrayList<LevelOneSong> arraySong;
    /**
     * Cleared by playGame and set by the back handlers; validateResult opens the result screen
     * only while it is false.
     */
    private Boolean finishGame = false;
    // The count-in and game timers, cancelled when the screen is destroyed.
    private Timer timerSemaforo;
    private Timer timerJuego;
    private Song song;
    private User user;
    private View containerXilophone;

    //SOUNDPOOL para Score
    private int semaforoSound, semaforoSound4; 
    /**
     * Holds both count-in sounds: semaforoSound plays on the first three ticks and semaforoSound4
     * on the fourth.
     */
    private SoundPool semaforoSoundPool;
    private static final String DEBUG_TAG = "Free Level One";
    /**
     * Pitch name of the last key pressed, such as "C1". Each beat checks that the current note
     * string contains it, so "C1q" matches "C1". Before any key it is "ninguna", which matches no
     * note.
     */
    private String notaActual = "ninguna";
    /**
     * Reset to zero at the start of each game and kept across the one repeat pass, so with a
     * repeat they cover both passes.
     */
    private int correctas= 0, incorrectas=0;

    private Boolean indicadorJugable= false;

    //SoundPool para cada nota
    private int notedo, notere, notemi, notefa, notesol, notela, notesi, notedo2;
    /**
     * One pool per key, each loaded with that key's single sample; pressed alternates between
     * these and the second set below.
     */
    private SoundPool doSoundPool, reSoundPool, miSoundPool, faSoundPool, solSoundPool, laSoundPool, siSoundPool, do2SoundPool;


    //SoundPool Nota Segunda
    private int notedoSecundaria, notereSecundaria, notemiSecundaria, notefaSecundaria, notesolSecundaria, notelaSecundaria, notesiSecundaria, notedo2Secundaria;
    /**
     * Second pool for each key, loaded from the same raw file as the first pool of that key.
     */
    private SoundPool doSegundoSoundPool, reSegundoSoundPool, miSegundoSoundPool, faSegundoSoundPool, solSegundoSoundPool, laSegundoSoundPool, siSegundoSoundPool, do2SegundoSoundPool;

    //Indicadore de nota secuenciada
    private int soundPlayDo=0, soundPlayRe=0, soundPlayMi=0, soundPlayFa=0, soundPlaySol=0, soundPlayLa=0, soundPlaySi=0, soundPlayDo2=0;

    private float LEFT_VOULUME= 1;  // Volume to play on left speaker
    private float RIGHT_VOLUME= 1;  // Volume to play on right speaker
    private int PRIORITY= 0;        // Stream priority
    private int LOOP= 0;            // Loop setting
    private float RATE = 1;  // Speed to play the sample at



    /**
     * Builds the board from the Song extra, then loads all sounds and wires the eight keys. The
     * intent must carry a Song under "song", since the title, the note parsing and the meter
     * checks all read it.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_level_two);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Log.d(DEBUG_TAG, "OnCreate Free Home Activity");

        //FindviewById
        playButton = findViewById(R.id.play_imageView);
        levelUpButton = findViewById(R.id.level_up_imageView);
        lowerLevelButton = findViewById(R.id.lower_imageView3);
        selectLevelButton = findViewById(R.id.selectLevelButton);
        level_one_titlle = findViewById(R.id.level_one_titlle);
        tempoTextView = findViewById(R.id.tempoTextView);

        arraySong= new ArrayList<>();
        Boolean indicador= false;

        Intent intent = getIntent();
        song = (Song) intent.getSerializableExtra("song");

        // Reads song.name straight away, so a missing "song" extra fails here before any view is
        // built.
        setTitle(song.name);

        level_one_titlle.setText("Intermedio");
        tempoTextView.setText("Tempo " + String.valueOf(speed));

        // Worked example in 4/4: "C1q,D1q,,S1q,E1h,-Rf" gives [simbolo, C1q:1, D1q:2, "":3, S1q:4,
        // E1h:1, "":2, Rf:""] with size 8, where the number after each colon is the stored beat
        // index.
        String [] notesArray = song.notes.split( "," );
        int contadorCompas=1;

        // Header entry at position 0 with no beat index; starGame places the arrow at 1, so this
        // entry is never scored.
        LevelOneSong levelOneSong = new LevelOneSong();
        levelOneSong.indicador= false;
        levelOneSong.note= "simbolo";
        levelOneSong.index= "";
        arraySong.add(levelOneSong);

        for(int i=0; i <notesArray.length; i++){

            // An empty token, as between two adjacent commas, becomes a blank beat that takes a
            // beat index; starGame counts it as correct whatever key is pressed.
            if(notesArray[i].equals("")){
                LevelOneSong levelOneSong2= new LevelOneSong();
                levelOneSong2.indicador= indicador;
                levelOneSong2.note= notesArray[i];
                levelOneSong2.index= String.valueOf(contadorCompas);
                arraySong.add(levelOneSong2);
            }else {

                // The "-Rf" token expands into two entries: a blank beat that takes the current
                // beat index and an "Rf" marker with an empty index. When this is the last token
                // the marker becomes the final entry, which starGame checks to decide on one
                // repeat; a marker placed earlier is scored like a note and, containing no key
                // name, counts as incorrect.
                if(notesArray[i].equals("-Rf")){
                    LevelOneSong levelOneSong2= new LevelOneSong();
                    levelOneSong2.indicador= indicador;
                    levelOneSong2.note= "";
                    levelOneSong2.index= String.valueOf(contadorCompas);
                    arraySong.add(levelOneSong2);

                    LevelOneSong levelOneSong3= new LevelOneSong();
                    levelOneSong3.indicador= indicador;
                    levelOneSong3.note= "Rf";
                    levelOneSong3.index= "";
                    arraySong.add(levelOneSong3);
                }else{

                    // Same two-entry expansion for "-Z", ending with a "Z" marker; unlike "Rf" it
                    // never triggers the repeat.
                    if(notesArray[i].equals("-Z")){
                        LevelOneSong levelOneSong2= new LevelOneSong();
                        levelOneSong2.indicador= indicador;
                        levelOneSong2.note= "";
                        levelOneSong2.index= String.valueOf(contadorCompas);
                        arraySong.add(levelOneSong2);

                        LevelOneSong levelOneSong3= new LevelOneSong();
                        levelOneSong3.indicador= indicador;
                        levelOneSong3.note= "Z";
                        levelOneSong3.index= "";
                        arraySong.add(levelOneSong3);
                    }else{

                        // Any other token is stored unchanged, so codes with no matching case in
                        // returnImage still take a beat and are shown with the blank image.
                        LevelOneSong levelOneSong2= new LevelOneSong();
                        levelOneSong2.indicador= indicador;
                        levelOneSong2.note= notesArray[i];
                        levelOneSong2.index= String.valueOf(contadorCompas);
                        arraySong.add(levelOneSong2);
                    }

                }

            }
            // ---Contador de tiempos del compas---
            if (song.compas.equals("4/4")){
                // The counter advances once per token, not once per entry, so a "-Rf" or "-Z"
                // token uses a single beat although it adds two entries. In 4/4 the indices run
                // 1,2,3,4,1,...; a meter other than the three checked strings leaves every index
                // at 1.
                if (contadorCompas==4){
                    contadorCompas=1;
                } else {
                    contadorCompas++;
                }
            }

            if (song.compas.equals("3/4")){
                if (contadorCompas==3){
                    contadorCompas=1;
                } else {
                    contadorCompas++;
                }
            }

            if (song.compas.equals("2/4")){
                if (contadorCompas==2){
                    contadorCompas=1;
                } else {
                    contadorCompas++;
                }
            }
            Log.d(DEBUG_TAG, String.valueOf(contadorCompas));
        }

        //Iniciarlizar Recycler
        recycler = findViewById(R.id.game_view);
        // Horizontal, not reversed, so position 0 is at the left and scrollBoard moves the row
        // toward higher positions as the arrow advances.
        recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        customAdapter= new CustomAdapter();
        recycler.setAdapter(customAdapter);

        // Runs before the keys are wired, so each pool and sound id exists by the time pressed can
        // be called.
        preloadSounds();

        // Listener que detecta el toque en las teclas del xilofono
        View.OnTouchListener touchListener= new View.OnTouchListener() {
            // Only ACTION_DOWN plays a note, so a key sounds on touch rather than on release.
            // Returning true consumes every event of the gesture, so moves and ups are swallowed
            // without effect.
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) pressed(v);
                return true;
            }
        };

        containerXilophone= findViewById(R.id.containerXilophone);

        // All eight keys share one listener; pressed tells them apart by view id.
        containerXilophone.findViewById(R.id.doButton).setOnTouchListener(touchListener);
        containerXilophone.findViewById(R.id.reButton).setOnTouchListener(touchListener);
        containerXilophone.findViewById(R.id.miButton).setOnTouchListener(touchListener);
        containerXilophone.findViewById(R.id.faButton).setOnTouchListener(touchListener);
        containerXilophone.findViewById(R.id.solButton).setOnTouchListener(touchListener);
        containerXilophone.findViewById(R.id.laButton).setOnTouchListener(touchListener);
        containerXilophone.findViewById(R.id.siButton).setOnTouchListener(touchListener);
        containerXilophone.findViewById(R.id.do2Button).setOnTouchListener(touchListener);

    }

    /**
     * Timers are cancelled before the pools are released so that no pending tick or beat plays a
     * sound on a released pool.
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

    // Toolbar --> botón back
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("myTag", "Si hace atras");
        // Set before leaving so validateResult opens no result if the game timer is still running.
        finishGame= true; //finalizar cancelar return
        // A new FreeHomeActivity is started rather than returning to an existing one.
        Intent userIntent= new Intent(this, FreeHomeActivity.class);
        startActivity(userIntent);
        return true;
    }

    //Hardware back button
    @Override
    public void onBackPressed() {
        Log.d("myTag", "Si hace atras x2");
        finishGame= true; //finalizar cancelar return
        super.onBackPressed();
        this.finish();
    }

    //Go to guide
    public void goLevelTwoGuide(View view){
        Log.d("myTag", "Go Level 2");
        Intent userIntent= new Intent(this, FreeGuideLevelTwoActivity.class);
        userIntent.putExtra("song", song);
        startActivity(userIntent);
    }

    //Seleccionar nivel
    public void selectLevel(View view){

        final String [] listLevel= {"Nivel Principiante", "Nivel Avanzado"};
        AlertDialog.Builder myBuild= new AlertDialog.Builder(this);

        myBuild.setTitle("Seleccione Nivel");

        // The -1 checked item means no choice is preselected, so the listener fires only on a real
        // tap and which is 0 or 1.
        myBuild.setSingleChoiceItems(listLevel, -1, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {

                // Chooses by comparing the label text, so renaming an entry in listLevel without
                // updating this string sends it to the else branch.
                if (listLevel[which].equals("Nivel Principiante")){
                    dialog.dismiss();

                    Intent userIntent= new Intent(FreeLevelTwoActivity.this, FreeLevelOneActivity.class);
                    userIntent.putExtra("song", song);
                    startActivity(userIntent);

                } else {

                    dialog.dismiss();

                    Intent userIntent= new Intent(FreeLevelTwoActivity.this, FreeLevelThreeActivity.class);
                    userIntent.putExtra("song", song);
                    startActivity(userIntent);
                }
            }
        });

        // The empty listener is enough: the dialog closes itself when its neutral button is
        // pressed, and nothing else changes.
        myBuild.setNeutralButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alertDialog = myBuild.create();
        alertDialog.show();
    }


    // METODO DE PRESIONAR TECA DE XILOFONO y reproducir la nota
    private void pressed(View v) {

        switch(v.getId()) {

            case R.id.doButton:
                // Pitch names here must match the start of the note codes in song.notes, since
                // starGame tests them with contains; "C1" matches "C1q", "C1h" and "C1w".
                notaActual= "C1";

                if (soundPlayDo==0){
                    doSoundPool.play(notedo, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayDo=1;
                } else {
                    doSegundoSoundPool.play(notedoSecundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayDo= 0;
                }

                break;

            case R.id.reButton:
                notaActual= "D1";

                if (soundPlayRe==0){
                    reSoundPool.play(notere, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayRe=1;
                } else {
                    reSegundoSoundPool.play(notereSecundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayRe= 0;
                }

                break;

            case R.id.miButton:
                notaActual= "E1";
                if (soundPlayMi==0){
                    miSoundPool.play(notemi, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayMi=1;
                } else {
                    miSegundoSoundPool.play(notemiSecundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayMi= 0;
                }

                break;

            case R.id.faButton:
                notaActual= "F1";
                if (soundPlayFa==0){
                    faSoundPool.play(notefa, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayFa=1;
                } else {
                    faSegundoSoundPool.play(notefaSecundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayFa= 0;
                }

                break;

            case R.id.solButton:
                notaActual= "G1";
                if (soundPlaySol==0){
                    solSoundPool.play(notesol, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlaySol=1;
                } else {
                    solSegundoSoundPool.play(notesolSecundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlaySol= 0;
                }

                break;

            case R.id.laButton:
                notaActual= "A1";
                if (soundPlayLa==0){
                    laSoundPool.play(notela, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayLa=1;
                } else {
                    laSegundoSoundPool.play(notelaSecundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayLa= 0;
                }

                break;

            case R.id.siButton:
                notaActual= "B1";
                if (soundPlaySi==0){
                    siSoundPool.play(notesi, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlaySi= 1;
                } else {
                    siSegundoSoundPool.play(notesiSecundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlaySi= 0;
                }
                break;

            case R.id.do2Button:
                notaActual= "C2";
                if (soundPlayDo2==0){
                    do2SoundPool.play(notedo2, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayDo2=1;
                } else {
                    do2SegundoSoundPool.play(notedo2Secundaria, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    soundPlayDo2= 0;
                }

                break;
        }
    }


    // Precargar sonidos de todas las notas
    public void preloadSounds() {

        //Cargar sonido de Score
        int maxStreams= 7;
        int streamType1= AudioManager.STREAM_MUSIC;

        semaforoSoundPool= new SoundPool(maxStreams, streamType1, 0);
        // The ids returned by load are what play needs later; each is valid only in the pool that
        // returned it.
        semaforoSound= semaforoSoundPool.load( getApplicationContext(), R.raw.notesemaforo, 1);

        semaforoSound4= semaforoSoundPool.load( getApplicationContext(), R.raw.notesemaforo4, 1);

        // Inicar cada una de las notas de sonido
        doSoundPool= new SoundPool(maxStreams, streamType1, 0);
        reSoundPool= new SoundPool(maxStreams, streamType1, 0);
        miSoundPool= new SoundPool(maxStreams, streamType1, 0);
        faSoundPool= new SoundPool(maxStreams, streamType1, 0);
        solSoundPool= new SoundPool(maxStreams, streamType1, 0);
        laSoundPool= new SoundPool(maxStreams, streamType1, 0);
        siSoundPool= new SoundPool(maxStreams, streamType1, 0);
        do2SoundPool= new SoundPool(maxStreams, streamType1, 0);


        notedo= doSoundPool.load( getApplicationContext(), R.raw.notedoc, 1);
        notere= reSoundPool.load( getApplicationContext(), R.raw.notered, 1);
        notemi= miSoundPool.load( getApplicationContext(), R.raw.notemie, 1);
        notefa= faSoundPool.load( getApplicationContext(), R.raw.notefaf, 1);
        notesol= solSoundPool.load( getApplicationContext(), R.raw.notesolg, 1);
        notela= laSoundPool.load( getApplicationContext(), R.raw.notelaa, 1);
        notesi= siSoundPool.load( getApplicationContext(), R.raw.notesib, 1);
        notedo2= do2SoundPool.load( getApplicationContext(), R.raw.notedo22c2, 1);


        doSegundoSoundPool= new SoundPool(maxStreams, streamType1, 0);
        reSegundoSoundPool= new SoundPool(maxStreams, streamType1, 0);
        miSegundoSoundPool= new SoundPool(maxStreams, streamType1, 0);
        faSegundoSoundPool= new SoundPool(maxStreams, streamType1, 0);
        solSegundoSoundPool= new SoundPool(maxStreams, streamType1, 0);
        laSegundoSoundPool= new SoundPool(maxStreams, streamType1, 0);
        siSegundoSoundPool= new SoundPool(maxStreams, streamType1, 0);
        do2SegundoSoundPool= new SoundPool(maxStreams, streamType1, 0);


        // Same raw files as the first set; only the pool differs, so alternating presses of one
        // key use separate pools.
        notedoSecundaria= doSegundoSoundPool.load( getApplicationContext(), R.raw.notedoc, 1);
        notereSecundaria= reSegundoSoundPool.load( getApplicationContext(), R.raw.notered, 1);
        notemiSecundaria= miSegundoSoundPool.load( getApplicationContext(), R.raw.notemie, 1);
        notefaSecundaria= faSegundoSoundPool.load( getApplicationContext(), R.raw.notefaf, 1);
        notesolSecundaria= solSegundoSoundPool.load( getApplicationContext(), R.raw.notesolg, 1);
        notelaSecundaria= laSegundoSoundPool.load( getApplicationContext(), R.raw.notelaa, 1);
        notesiSecundaria= siSegundoSoundPool.load( getApplicationContext(), R.raw.notesib, 1);
        notedo2Secundaria= do2SegundoSoundPool.load( getApplicationContext(), R.raw.notedo22c2, 1);

    }

    //Funcion que dibuja 4 imagenes con un delay a traves de un timer
    public void playGame(View view){
        Log.d("myTag", "playGame");

        // Cleared here so that a previous back press does not block this round's result screen.
        finishGame= false;
        //Deshabilitar botones de jugar y level
        playButton.setEnabled(false);
        lowerLevelButton.setEnabled(false);
        levelUpButton.setEnabled(false);
        selectLevelButton.setEnabled(false);

        // Beat period in ms for the current tempo: 60000 / 60 = 1000, 60000 / 88 = 681.8 rounded
        // to 682, and 60000 / 100 = 600.
        int starTimer= 1000; //Timmer para empezar

        if (speed==88){
            starTimer= 682;
        } else if (speed==100){
            starTimer= 600;
        }


        // The field lets onDestroy cancel the count-in; the local is what the task cancels itself
        // through. With a first delay of 0, runs happen at 0, p, 2p, 3p and 4p ms, where p is
        // starTimer.
        Timer timer = timerSemaforo = new Timer();
        timer.schedule(new TimerTask() {

            int contador= 0;

            @Override
            public void run() {

                //metodo para correr sin recargar la activty
                scrollBoard(0);

                // Runs one to four show semaforo4, 3, 2 and 1 in that order; run four plays the
                // second count-in sound instead of the first.
                if (contador<4){
                    ++contador;

                    if (contador==1) {
                        printSemaforo(R.drawable.semaforo4);
                        semaforoSoundPool.play(semaforoSound, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                    } else {
                        if (contador==2) {
                            printSemaforo(R.drawable.semaforo3);
                            semaforoSoundPool.play(semaforoSound, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                        } else if (contador==3) {
                            printSemaforo(R.drawable.semaforo2);
                            semaforoSoundPool.play(semaforoSound, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                        } else if (contador==4) {
                            printSemaforo(R.drawable.semaforo1);
                            semaforoSoundPool.play(semaforoSound4, LEFT_VOULUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
                        }
                    }
                } else {
                    // Fifth run: the count-in timer stops and starGame is called on this Timer
                    // thread, which is why starGame's view work goes through the UI-thread
                    // helpers.
                    timer.cancel();

                    // Same tempo-to-period mapping as starTimer above, so the game beats keep the
                    // count-in's spacing.
                    if(speed== 60 ) {
                        starGame(1000);
                    } else {
                        if (speed==88){

                            starGame(682);
                        } else if (speed==100){

                            starGame(600);
                        }
                    }
                }
            }
        }, 0L, starTimer);
    }

    //Inicia el juego
    public void starGame(final int speedTimer){
        printSemaforo(R.drawable.semaforojugando);
        indicadorJugable= true;

        correctas= 0;
        incorrectas= 0;

        // The arrow starts at entry 1, the first entry after the "simbolo" header.
        arraySong.get(1).indicador= true;
        rePrintBoard();

        // The field lets onDestroy cancel the game; the local is what the task cancels itself
        // through.
        Timer timer= timerJuego = new Timer();

        TimerTask task = new TimerTask() {

            // Per-round counters: runCount drives the end test, repeticion allows a single repeat,
            // contFinal counts every scored beat across both passes, and indexSongs is the entry
            // under the arrow.
            private int runCount = 1;
            int repeticion= 0;
            int contFinal= 0;
            int indexSongs= 1;

            @Override
            public void run() {

                // A separate one-shot Timer per beat delays the scroll by a quarter beat, after
                // indexSongs has already been advanced below.
                Timer timer2= new Timer();
                TimerTask task2= new TimerTask(){

                    @Override
                    public void run() {

                        // Reads indexSongs when it fires, so it uses the advanced value. The first
                        // two steps scroll to the current entry; after that only even indices
                        // scroll, to the index plus 10, which pulls upcoming entries into view. At
                        // 1000 ms: index 2 scrolls to 2, 3 does not scroll, 4 scrolls to 14.
                        if (indexSongs<3){
                            scrollBoard(indexSongs);
                        } else {
                            if (indexSongs%2==0){
                                scrollBoard(indexSongs+10);
                            }
                        }

                        // Cancelling after the first run makes the half-beat period in the
                        // schedule call irrelevant, so each task2 fires exactly once.
                        timer2.cancel();
                    }
                };

                // At 1000 ms the scroll fires 250 ms after the beat; at 600 ms, 150 ms after.
                timer2.schedule(task2, speedTimer/4, speedTimer/2);

                //Validacion de nota
                String nota= arraySong.get(indexSongs).note;

                // An empty entry, including the beat entry made from "-Rf" or "-Z", and a rest
                // ("S1q") count as correct whatever key was pressed.
                if (nota.equals("") || nota.startsWith("S")){

                    ++correctas;

                }else {

                    // notaActual is not cleared after a beat, so one tap on do keeps matching
                    // every later "C1" entry until another key is tapped.
                    if(nota.contains(notaActual) ){
                        ++correctas;
                    } else{
                        ++incorrectas;
                    }
                }
                // Moves the arrow one entry right by clearing the old flag and setting the new
                // one; rePrintBoard then rebinds every row from these flags.
                indexSongs++;
                arraySong.get(indexSongs-1).indicador= false;
                arraySong.get(indexSongs).indicador= true;
                rePrintBoard();

                // Counts every scored beat, including those of the repeat pass, and becomes the
                // divisor of the score in validateResult.
                ++contFinal;

                // runCount starts at 1 and gains 1 per beat, so this holds after size - 2 beats,
                // with the arrow on the entry at size - 1. In the 8-entry example from onCreate, 6
                // beats score entries 1 to 6 and the arrow stops on the "Rf" marker, which is
                // itself never scored.
                if (++runCount == arraySong.size()-1) {

                    // On the first arrival at a final "Rf" entry the counters rewind to entry 1
                    // and the song plays again; repeticion makes the second arrival end the game.
                    // The example then ends with contFinal 12.
                    if ("Rf".equals(arraySong.get(indexSongs).note) && repeticion==0){

                        ++repeticion;
                        arraySong.get(indexSongs).indicador=  false;
                        runCount= 1;
                        indexSongs= 1;
                        arraySong.get(indexSongs).indicador=  true;
                        rePrintBoard();
                        scrollBoard(indexSongs);

                    } else {
                        // Ends the round on the game timer's thread; validateResult does its view
                        // work through the UI-thread helpers.
                        timer.cancel();
                        validateResult( contFinal, correctas,incorrectas );
                    }

                }

            }
        };
        // The first beat comes one full period after starGame, so the arrow rests on entry 1 for a
        // beat before it is scored.
        timer.schedule(task, speedTimer, speedTimer);
    }

    //Metodo para validar el resultado del juego
    public void validateResult(int contFinal, int correctas, int incorrectas ){

       printSemaforo(R.drawable.semaforo);
       npEnableButtons();

       // Only the flag changes here; the arrow image updates the next time that row is bound.
       arraySong.get(arraySong.size()-1).indicador= false;

       if(!finishGame){

           Double total= 100.00/contFinal;
           Double totalizados= correctas * total;

           Intent nextActivity = new Intent(this, FreeModalResultActivity.class);

           // Passed as a Double under "nota", together with song.id under "song_id".
           nextActivity.putExtra("nota", totalizados);
           nextActivity.putExtra("song_id", song.id);

           startActivity(nextActivity);
       }
    }

    //Pintar alerta de resultado
    public void showAlertResult( final int contFinal, final int correctas, final int incorrectas){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String totalParcial = String.valueOf(contFinal);
                String buenasParcial = String.valueOf(correctas);
                String malasParcial = String.valueOf(incorrectas);

                AlertDialog.Builder builder = new AlertDialog.Builder(FreeLevelTwoActivity.this);
                builder.setTitle("Resultado")
                        .setMessage("Totales: " + totalParcial + "\nBuenas: " + buenasParcial + "\nMalas: " + malasParcial)
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.create().show();
            }
        });
    }

    /**
     * Rebinds every row so arrow flags changed by a Timer thread show up; notifyDataSetChanged
     * must run on the UI thread, hence the post.
     */
    public void rePrintBoard(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                customAdapter.notifyDataSetChanged();
            }
        });
    }

    //Mover el tablero en el hilo de la UI
    public void scrollBoard(final int position){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recycler.smoothScrollToPosition(position);
            }
        });
    }

    //Pintar imagen de semaforo
    public void printSemaforo(final int id){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The view is looked up on each call rather than kept in a field.
                ImageView semaforo= findViewById(R.id.semaforo_imageView);

                semaforo.setImageResource(id);

                Log.d(DEBUG_TAG, "Pintar semaforo");
            }
        });


    }

    //Habilitar botones
    public void  npEnableButtons(){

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

    //metodo que baja el nivel de la cancion
    public void lowerLevelClick(View view){
        Log.d("myTag", "lowerLevelClick");

        if (speed==60){
            speed= 100;
        } else {
            if (speed==88){
                speed= 60;
            } else if (speed==100){
                speed= 88;
            }
        }

        // The level title stays "Intermedio"; only the tempo label shows the new value.
        level_one_titlle.setText("Intermedio");
        tempoTextView.setText("Tempo " + String.valueOf(speed));

    }

    //metodo que sube el nivel de la cancion
    public void levelUpClick(View view){
        Log.d("myTag", "levelUpClick");

        if (speed==60){
            speed= 88;
        } else {
            if (speed==88){
                speed= 100;
            } else if (speed==100){
                speed= 60;
            }
        }

        level_one_titlle.setText("Intermedio");
        tempoTextView.setText("Tempo " + String.valueOf(speed));
    }

    //Adapter para archivo String, en este caso se utiliza para Imagenes
    class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.MyViewHolder>{

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Every row uses the level_two_item_list layout; the passed null parent means the root
            // view is created without that parent's layout params.
            View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.level_two_item_list,null,false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder viewHolder, int i) {
            viewHolder.asignarDatos(i);
        }

        @Override
        public int getItemCount() {
            // Includes the "simbolo" header and the final marker, so the row has one item per
            // arraySong entry.
            return arraySong.size();
        }

        /**
         * Caches the arrow and note image views of one row so rebinding only swaps image
         * resources.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            ImageView image_arrow, image_note;

            public MyViewHolder(View itemView) {
                super(itemView);

                image_arrow= itemView.findViewById(R.id.arrowImageView);
                image_note= itemView.findViewById(R.id.noteImageView);

            }

            /**
             * The last beat of each bar, index equal to the meter's top number, gets the image
             * with the bar divider. The entry at size - 2 is excluded, since the final marker
             * image follows it. A meter other than 4/4, 3/4 or 2/4 draws every entry without a
             * bar line.
             */
            public void asignarDatos(int position) {


                // Every branch sets both images, so a recycled holder never keeps the arrow or
                // note of the row it showed before.
                if(song.compas.equals("4/4")){

                    if(arraySong.get(position).index.equals("4") && position!= arraySong.size()-2){

                        image_arrow.setImageResource(returnArrow(arraySong.get(position).indicador));
                        image_note.setImageResource(returnImageDivisora(arraySong.get(position).note));
                    } else {
                        image_arrow.setImageResource(returnArrow(arraySong.get(position).indicador));
                        image_note.setImageResource(returnImage(arraySong.get(position).note));
                    }

                } else {

                    if(song.compas.equals("3/4")){

                        if(arraySong.get(position).index.equals("3") && position!= arraySong.size()-2){

                            image_arrow.setImageResource(returnArrow(arraySong.get(position).indicador));
                            image_note.setImageResource(returnImageDivisora(arraySong.get(position).note));
                        } else {
                            image_arrow.setImageResource(returnArrow(arraySong.get(position).indicador));
                            image_note.setImageResource(returnImage(arraySong.get(position).note));
                        }

                    } else {

                        if(song.compas.equals("2/4")){

                            if(arraySong.get(position).index.equals("2") && position!= arraySong.size()-2){

                                image_arrow.setImageResource(returnArrow(arraySong.get(position).indicador));
                                image_note.setImageResource(returnImageDivisora(arraySong.get(position).note));
                            } else {
                                image_arrow.setImageResource(returnArrow(arraySong.get(position).indicador));
                                image_note.setImageResource(returnImage(arraySong.get(position).note));
                            }

                        } else {
                            image_arrow.setImageResource(returnArrow(arraySong.get(position).indicador));
                            image_note.setImageResource(returnImage(arraySong.get(position).note));
                        }
                    }
                }
            }

            //Funcion que retorna la posicion de la imagen de la nota
            public int returnImage(String nota) {

                int noteImage= R.drawable.level2_nada;

                switch (nota) {

                    case "C1w":
                        noteImage= R.drawable.level2_redonda_do;
                        break;

                    case "C1h":
                        noteImage= R.drawable.level2_blanca_do;
                        break;

                    case "C1q":
                        noteImage= R.drawable.level2_negra_do;
                        break;

                    // Both suffixes share one image, which is also what returnImageDivisora
                    // returns for them.
                    case "C1e":
                    case "C1f":
                        noteImage= R.drawable.one_do;
                        break;




                    case "D1w":
                        noteImage= R.drawable.level2_redonda_re;
                        break;

                    case "D1h":
                        noteImage= R.drawable.level2_blanca_re;
                        break;

                    case "D1q":
                        noteImage= R.drawable.level2_negra_re;
                        break;

                    case "D1e":
                    case "D1f":
                        noteImage= R.drawable.one_re;
                        break;




                    case "E1w":
                        noteImage= R.drawable.level2_redonda_mi;
                        break;

                    case "E1h":
                        noteImage= R.drawable.level2_blanca_mi;
                        break;

                    case "E1q":
                        noteImage= R.drawable.level2_negra_mi;
                        break;

                    case "E1e":
                    case "E1f":
                        noteImage= R.drawable.one_mi;
                        break;




                    case "F1w":
                        noteImage= R.drawable.level2_redonda_fa;
                        break;

                    case "F1h":
                        noteImage= R.drawable.level2_blanca_fa;
                        break;

                    case "F1q":
                        noteImage= R.drawable.level2_negra_fa;
                        break;

                    case "F1e":
                    case "F1f":
                        noteImage= R.drawable.one_fa;
                        break;


                    case "G1w":
                        noteImage= R.drawable.level2_redonda_sol;
                        break;

                    case "G1h":
                        noteImage= R.drawable.level2_blanca_sol;
                        break;

                    case "G1q":
                        noteImage= R.drawable.level2_negra_sol;
                        break;

                    case "G1e":
                    case "G1f":
                        noteImage= R.drawable.one_sol;
                        break;




                    case "A1w":
                        noteImage= R.drawable.level2_redonda_la;
                        break;

                    case "A1h":
                        noteImage= R.drawable.level2_blanca_la;
                        break;

                    case "A1q":
                        noteImage= R.drawable.level2_negra_la;
                        break;

                    case "A1e":
                    case "A1f":
                        noteImage= R.drawable.one_la;
                        break;




                    case "B1w":
                        noteImage= R.drawable.level2_redonda_si;
                        break;

                    case "B1h":
                        noteImage= R.drawable.level2_blanca_si;
                        break;

                    case "B1q":
                        noteImage= R.drawable.level2_negra_si;
                        break;

                    case "B1e":
                    case "B1f":
                        noteImage= R.drawable.one_si;
                        break;





                    case "C2w":
                        noteImage= R.drawable.level2_redonda_do2;
                        break;

                    case "C2h":
                        noteImage= R.drawable.level2_blanca_do2;
                        break;

                    case "C2q":
                        noteImage= R.drawable.level2_negra_do2;
                        break;

                    case "C2e":
                    case "C2f":
                        noteImage= R.drawable.one_do2;
                        break;



                    // "-Rf" is listed as well, though onCreate splits that token and stores only
                    // "Rf".
                    case "Rf":
                    case "-Rf":
                        noteImage= R.drawable.level2_final_repeticion;
                        break;

                    case "Ri":
                        noteImage= R.drawable.one_rep_final;
                        break;


                    case "Z":
                        noteImage= R.drawable.level2_final;
                        break;




                    case "S1h":
                        noteImage= R.drawable.one_sil_blanca;
                        break;

                    case "S1q":
                        noteImage= R.drawable.silencio_de_negra;
                        break;

                    case "S1w":
                        noteImage= R.drawable.one_sil_redonda;
                        break;

                    // Image for the header entry that onCreate puts at position 0.
                    case "simbolo":
                        noteImage= R.drawable.level2_simbolo;
                        break;

                }
                return noteImage;
            }


            //Funcion para retornar imagenes divisoras de compas o linea roja, en caso de error envia la plana
            public int returnImageDivisora(String nota){

                int noteImage= R.drawable.level2_nada;

                switch (nota) {

                    case "C1w":
                        noteImage= R.drawable.level2_redonda_do_divisora;
                        break;

                    case "C1h":
                        noteImage= R.drawable.level2_blanca_do_divisora;
                        break;

                    case "C1q":
                        noteImage= R.drawable.level2_negra_do_divisora;
                        break;

                    // These codes have no divider variant, so a bar ending on one of them shows no
                    // divider.
                    case "C1e":
                    case "C1f":
                        noteImage= R.drawable.one_do;
                        break;


                    case "D1w":
                        noteImage= R.drawable.level2_redonda_re_divisora;
                        break;

                    case "D1h":
                        noteImage= R.drawable.level2_blanca_re_divisora;
                        break;

                    case "D1q":
                        noteImage= R.drawable.level2_negra_re_divisora;
                        break;

                    case "D1e":
                    case "D1f":
                        noteImage= R.drawable.one_re;
                        break;


                    case "E1w":
                        noteImage= R.drawable.level2_redonda_mi_divisora;
                        break;

                    case "E1h":
                        noteImage= R.drawable.level2_blanca_mi_divisora;
                        break;

                    case "E1q":
                        noteImage= R.drawable.level2_negra_mi_divisora;
                        break;

                    case "E1e":
                    case "E1f":
                        noteImage= R.drawable.one_mi;
                        break;


                    case "F1w":
                        noteImage= R.drawable.level2_redonda_fa_divisora;
                        break;

                    case "F1h":
                        noteImage= R.drawable.level2_blanca_fa_divisora;
                        break;

                    case "F1q":
                        noteImage= R.drawable.level2_negra_fa_divisora;
                        break;

                    case "F1e":
                    case "F1f":
                        noteImage= R.drawable.one_fa;
                        break;


                    case "G1w":
                        noteImage= R.drawable.level2_redonda_sol_divisora;
                        break;

                    case "G1h":
                        noteImage= R.drawable.level2_blanca_sol_divisora;
                        break;

                    case "G1q":
                        noteImage= R.drawable.level2_negra_sol_divisora;
                        break;

                    case "G1e":
                    case "G1f":
                        noteImage= R.drawable.one_sol;
                        break;


                    case "A1w":
                        noteImage= R.drawable.level2_redonda_la_divisora;
                        break;

                    case "A1h":
                        noteImage= R.drawable.level2_blanca_la_divisora;
                        break;

                    case "A1q":
                        noteImage= R.drawable.level2_negra_la_divisora;
                        break;

                    case "A1e":
                    case "A1f":
                        noteImage= R.drawable.one_la;
                        break;


                    case "B1w":
                        noteImage= R.drawable.level2_redonda_si_divisora;
                        break;

                    case "B1h":
                        noteImage= R.drawable.level2_blanca_si_divisora;
                        break;

                    case "B1q":
                        noteImage= R.drawable.level2_negra_si_divisora;
                        break;

                    case "B1e":
                    case "B1f":
                        noteImage= R.drawable.one_si;
                        break;


                    case "C2w":
                        noteImage= R.drawable.level2_redonda_do2_divisora;
                        break;

                    case "C2h":
                        noteImage= R.drawable.level2_blanca_do2_divisora;
                        break;

                    case "C2q":
                        noteImage= R.drawable.level2_negra_do2_divisora;
                        break;

                    case "C2e":
                    case "C2f":
                        noteImage= R.drawable.one_do2;
                        break;


                    case "Rf":
                    case "-Rf":
                    noteImage= R.drawable.level2_final_repeticion;
                    break;

                    case "Ri":
                        noteImage= R.drawable.one_rep_final;
                        break;


                    case "Z":
                        noteImage= R.drawable.level2_final;
                        break;


                    case "S1h":
                        noteImage= R.drawable.one_sil_blanca;
                        break;

                    case "S1q":
                        noteImage= R.drawable.silencio_de_negra_divisora;
                        break;

                    case "S1w":
                        noteImage= R.drawable.one_sil_redonda;
                        break;


                    case "simbolo":
                        noteImage= R.drawable.level2_simbolo;
                        break;

                    // Unlike returnImage, unknown codes, including the empty string of a blank
                    // beat, get the blank image with the divider, so a bar ending on a blank beat
                    // still shows its line.
                    default:
                        noteImage= R.drawable.level2_nada_divisora;
                        break;


                }
                return noteImage;
            }

            // Funcion que obtiene la posicion de la flecha, si es true la pina si no pina nada
            public int returnArrow(Boolean indicador){

                if(indicador){
                    return R.drawable.arrow;
                } else {
                    return R.drawable.arrow_nada;
                }
            }


        }
    }



}
