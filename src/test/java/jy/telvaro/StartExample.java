/*
 * Measures and lays the first real screen out at a fixed 480 by 800 pixels, draws it into an ARGB
 * bitmap under Robolectric's native graphics mode and saves it as a PNG, printing the class names
 * and texts along the way.
 */
package jy.telvaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the stand-in server, launches the manifest's launcher
 * activity, lets Initialization answer, then prints the screen the app shows and its texts and
 * writes a picture of it to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity init = open(launcher);
        System.out.println("launcher: " + init.getClass().getName() + ", stand-in server at " + server.url());
        // Gives the launcher's delayed work two seconds before the activity it starts is taken.
        idleFor(2000);
        Activity screen = open(nextStarted());
        // No pending keys means every request the screen sent has been answered.
        waitUntil(jy.telvaro.net.xmltools.MessageCodec.pendingKeys::isEmpty);
        idleFor(1000);
        View root = screen.getWindow().getDecorView();
        System.out.println("screen: " + screen.getClass().getName());
        System.out.println("texts:\n" + StartTest.texts(root));
        // A view must be measured and laid out before it is drawn, or it has no size and the
        // picture stays blank.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File png = new File("target/start-screen.png");
        // Creates target if it is missing, so opening the stream does not fail.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }
}
