package com.galsatia.notes_maps;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsatia.notes_maps.data.model.Song;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import notesbackend.BackendNotas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Helpers shared by the tests. */
final class Pruebas {

    /** The level screens and, in the same order, their guides. */
    static final List<Class<? extends Activity>> NIVELES =
            Arrays.asList(FreeLevelOneActivity.class, FreeLevelTwoActivity.class, FreeLevelThreeActivity.class);
    /**
     * Entry i here is the guide for entry i of NIVELES.
     */
    static final List<Class<? extends Activity>> GUIAS = Arrays.asList(
            FreeGuideLevelOneActivity.class, FreeGuideLevelTwoActivity.class, FreeGuideLevelThreeActivity.class);

    private Pruebas() {
    }

    /** Runs the backend stand-in on loopback for one test and points the app at it. */
    static final class ConBackend extends ExternalResource {
        BackendNotas servidor;

        @Override
        protected void before() throws Throwable {
            // Port 0 lets the system pick a free loopback port. url() reports the port actually
            // bound.
            servidor = new BackendNotas(0, BackendNotas.DATOS);
            System.setProperty("notes.api.url", servidor.url());
        }

        @Override
        protected void after() {
            // The property is cleared before the server stops, so a later test never gets the URL
            // of a closed server.
            System.clearProperty("notes.api.url");
            servidor.detener();
        }
    }

    /** Idles the main looper until the condition holds; fails after the given time. */
    static void esperar(long milisegundos, BooleanSupplier condicion) {
        long limite = System.currentTimeMillis() + milisegundos;
        // A condition that already holds returns at once, without idling the looper.
        while (!condicion.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < limite);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Runs the tasks posted to the main looper so far, so results handed over from other
            // threads reach the screen.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The board as the screen's adapter draws it: each entry's note picture, with its beat number if shown. */
    static List<String> tablero(Activity activity) {
        RecyclerView recycler = activity.findViewById(R.id.game_view);
        RecyclerView.Adapter adaptador = recycler.getAdapter();
        List<String> entradas = new ArrayList<>();
        for (int i = 0; i < adaptador.getItemCount(); i++) {
            // Builds and binds a fresh holder for every position instead of reading laid-out
            // children, so entries off screen count too.
            RecyclerView.ViewHolder fila = adaptador.createViewHolder(recycler, adaptador.getItemViewType(i));
            adaptador.bindViewHolder(fila, i);
            ImageView nota = fila.itemView.findViewById(R.id.noteImageView);
            TextView tiempo = fila.itemView.findViewById(R.id.indexTextView);
            // The note picture must have been set from a resource, and its entry name is used,
            // e.g. "one_do".
            String entrada = activity.getResources().getResourceEntryName(shadowOf(nota.getDrawable()).getCreatedFromResId());
            // Rows without indexTextView give the bare name. A shown beat is added after a space,
            // e.g. "one_do 1", and an empty beat leaves a trailing space, as in "one_rep_final ".
            entradas.add(tiempo == null ? entrada : entrada + " " + tiempo.getText());
        }
        return entradas;
    }

    static Song cancion(int id, String compas, String notas) {
        Song song = new Song();
        song.id = id;
        song.name = "Cancion " + id;
        song.compas = compas;
        song.notes = notas;
        return song;
    }

    static Intent conCancion(Class<?> pantalla, Song song) {
        return new Intent(Intent.ACTION_MAIN).setClassName("com.galsatia.notes_maps", pantalla.getName())
                .putExtra("song", song);
    }

    /** Touches a key as a finger does: ACTION_DOWN on the view. */
    static void tocar(Activity activity, int tecla) {
        // Only ACTION_DOWN is sent, at time 0 and position 0,0. No ACTION_UP follows, so the key
        // stays held.
        activity.findViewById(tecla).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /** Opens a level or guide screen with a song, as FreeHomeActivity and the other screens do. */
    static Activity abrir(Class<? extends Activity> pantalla, String compas, String notas) {
        // The song always has id 7 and the name "Cancion 7".
        return Robolectric.buildActivity(pantalla, conCancion(pantalla, cancion(7, compas, notas))).setup().get();
    }

    /**
     * Holds the do key, then plays with the given control and waits for the screen the game opens;
     * the board must have scrolled, on the main thread only. Returns that screen's intent, with the
     * milliseconds from play to it under "ms".
     */
    static Intent jugarConDo(Activity activity, View jugar, long limite) {
        // Synchronized because scroll calls are recorded from whatever thread makes them. The
        // checks below then require that thread to be the main one.
        List<Thread> desplazamientos = Collections.synchronizedList(new ArrayList<>());
        ((RecyclerView) activity.findViewById(R.id.game_view)).setLayoutManager(new LinearLayoutManager(activity) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                desplazamientos.add(Thread.currentThread());
                super.smoothScrollToPosition(recyclerView, state, position);
            }
        });
        tocar(activity, R.id.doButton);
        // ms counts from just before the click. Polling every 10 ms can add up to about that much.
        long inicio = System.currentTimeMillis();
        jugar.performClick();
        esperar(limite, () -> shadowOf(activity).peekNextStartedActivity() != null);
        long ms = System.currentTimeMillis() - inicio;
        assertFalse(desplazamientos.isEmpty());
        for (Thread hilo : desplazamientos) assertSame(Looper.getMainLooper().getThread(), hilo);
        // getNextStartedActivity removes the screen from the started list, so a second call no
        // longer sees it.
        return shadowOf(activity).getNextStartedActivity().putExtra("ms", ms);
    }

    static boolean sonó(Activity activity, String campoPool, int sonido) {
        // The field is read by name, so campoPool must match the screen's field exactly, e.g.
        // "soundPool".
        SoundPool pool = ReflectionHelpers.getField(activity, campoPool);
        return shadowOf(pool).wasResourcePlayed(sonido);
    }

    /** The first view under root that shows this text. */
    static View conTexto(View root, String texto) {
        // contentEquals compares characters, so styled text matches too. The search is depth
        // first, in child order.
        if (root instanceof TextView && texto.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View encontrada = conTexto(((ViewGroup) root).getChildAt(i), texto);
                if (encontrada != null) return encontrada;
            }
        }
        return null;
    }

    static void pulsar(Activity activity, String texto) {
        // Throws NullPointerException when no view shows the text.
        conTexto(activity.getWindow().getDecorView(), texto).performClick();
    }

    static String siguientePantalla(Activity activity) {
        // Removes the screen it returns from the started list. With no screen started,
        // getNextStartedActivity gives null and this throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
