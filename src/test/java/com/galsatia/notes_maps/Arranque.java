/*
 * Finds the launcher activity through the package manager and builds it with Robolectric. Each
 * tapped word then leads to the activity that tap started, and every screen is rendered to a PNG
 * with its visible texts dumped. The only state carried from step to step is the current Activity,
 * replaced each time by one built from the Intent the previous tap started.
 */
package com.galsatia.notes_maps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test: opens the manifest's launcher activity in Robolectric as a phone's launcher
 * does, saves the screen as target/pantalla-0.png and prints its texts. -Dpulsar="a,b" then taps
 * the views showing those words, one after the other, and shows each screen that opens.
 * Run: mvn -B test -Dtest=Arranque [-Dnotes.api.url=...] [-Dpulsar=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match, and throws if the manifest declares no launcher activity
        // for this package.
        String nombre = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        // setClassName makes the launcher Intent explicit, and the built activity receives that
        // same Intent.
        Activity pantalla = Robolectric.buildActivity(Class.forName(nombre).asSubclass(Activity.class),
                launcher.setClassName(RuntimeEnvironment.getApplication(), nombre)).setup().get();
        mostrar(pantalla, 0);
        String[] pulsar = System.getProperty("pulsar", "").split(",");
        // An empty property splits to a single empty string, which ends the loop at once;
        // -Dpulsar=a,b gives two taps and the files pantalla-1 and pantalla-2.
        for (int i = 0; i < pulsar.length && !pulsar[i].isEmpty(); i++) {
            Pruebas.pulsar(pantalla, pulsar[i]);
            // This is null when the tap started nothing, and the next line then throws.
            Intent siguiente = shadowOf(pantalla).getNextStartedActivity();
            pantalla = Robolectric.buildActivity(Class.forName(siguiente.getComponent().getClassName())
                    .asSubclass(Activity.class), siguiente).setup().get();
            mostrar(pantalla, i + 1);
        }
    }

    private static void mostrar(Activity pantalla, int numero) throws Exception {
        // About two seconds of real time (100 × 20 ms), draining the main looper each round, so
        // network replies and posted UI updates land before the screen is drawn.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View raiz = pantalla.getWindow().getDecorView();
        // The size comes from the laid-out decor view; createBitmap throws if either side is zero.
        Bitmap imagen = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagen));
        File archivo = new File("target/pantalla-" + numero + ".png");
        try (FileOutputStream salida = new FileOutputStream(archivo)) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("== " + pantalla.getClass().getSimpleName() + " (" + pantalla.getTitle() + "): "
                + archivo.getAbsolutePath());
        imprimirTextos(raiz);
    }

    private static void imprimirTextos(View vista) {
        // A view that is not visible is skipped along with all its children.
        if (vista.getVisibility() != View.VISIBLE) return;
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
            System.out.println(((TextView) vista).getText());
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                imprimirTextos(((ViewGroup) vista).getChildAt(i));
            }
        }
    }
}
