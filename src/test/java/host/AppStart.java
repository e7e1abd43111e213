/*
 * Four seconds of main-thread time let the splash hand over before the followed screen is printed
 * and drawn. NATIVE graphics mode is what makes the canvas draw real pixels into the bitmap.
 */
package host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (see README): runs the launcher under Robolectric, lets the splash run out, prints what
 * shows and saves a picture of the screen to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        host.launch();
        host.run(Duration.ofSeconds(3));
        // The extra second lets the new screen's delayed startup work run, and follows any screen
        // it starts.
        host.run(Duration.ofSeconds(1));

        Activity activity = host.activity();
        System.out.println("Activity: " + activity.getClass().getName());
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            System.out.println("Fragment: " + fragment.getClass().getName());
        }

        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so the window must have been laid out by
        // now.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/start-screen.png");
        host.stop();
    }
}
