/*
 * Runs the app under Robolectric inside a JUnit test. The backend starts before the activity is
 * built, the activity is driven to resumed and the main looper drained, and the finally block
 * stops the backend whatever fails. The view tree is then printed depth-first as text and drawn
 * into a PNG.
 */
package com.telvelia.agent;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvelia.agent.standin.BackendStandIn;
import com.telvelia.agent.ui.NewMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start of the app on this machine, whose host is Robolectric: starts the backend stand-in, launches the
 * manifest's launcher activity, prints the texts on screen and writes a screenshot to target/screenshot.png.
 * Run: mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppLauncher {
    @Test
    public void start() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        try {
            // setup runs create, start, post-create and resume, then makes the window visible.
            NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
            // Runs the tasks the activity posted to the main looper, so the tree reflects them
            // before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            System.out.println("== Texts on screen ==");
            printTexts(root);
            // Sized from the laid-out decor view: with these qualifiers a full screen is 411 by
            // 891 dp at 3 px per dp, that is 1233 by 2673 pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/screenshot.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("== Screenshot: " + out.getAbsolutePath());
        } finally {
            backend.stop();
        }
    }

    private static void printTexts(View view) {
        // Skips INVISIBLE and GONE views along with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // An empty text prints the hint in parentheses instead, so an empty input shows its
            // prompt.
            if (text.length() > 0) System.out.println(text);
            else if (hint != null) System.out.println("(" + hint + ")");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
