package king.james.bible.android;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import king.james.bible.android.activity.MainFragmentActivity;
import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

/**
 * Starts the app on the shipped sample data, prints the texts the screen shows and draws it to
 * target/screen.png. Not part of the normal test run:
 * mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        // The page loads on a thread, then fills its paragraphs in posted steps: at least 3 s of
        // the main looper's clock, then until a paragraph shows text.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            TextView paragraph = activity.findViewById(R.id.item_text);
            if (i >= 30 && paragraph != null && paragraph.isShown() && paragraph.length() > 0) break;
        }
        View decor = activity.getWindow().getDecorView();
        System.out.println("---- screen texts ----");
        printTexts(decor);
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("---- wrote target/screen.png ----");
        } catch (Exception e) {
            System.out.println("---- no screen.png: " + e + " ----");
        }
    }

    private static void printTexts(View view) {
        // The closed drawer's items are visible views, but off the screen.
        if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect()) && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
