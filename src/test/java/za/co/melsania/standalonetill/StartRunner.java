package za.co.melsania.standalonetill;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import za.co.melsania.genesissystems.model.DashboardItem;

/**
 * The README's start command: runs the till from its launcher under Robolectric and follows each
 * screen it starts, printing the screen and its title and saving a picture of it as
 * target/start/NN-Screen.png. The device is unregistered at first (the launcher opens
 * registration), then registered to the server stand-in's shop, where the sign-in screen opens and
 * the licence server refuses the cashier. Behind the licence check the runner signs the cashier in
 * itself (the session as the sign-in screen writes it) and the launcher opens the dashboard.
 *
 * <pre>mvn -q test -Dtest=StartRunner</pre>
 *
 * The build's ordinary test run leaves it out (surefire's excludes in pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-mdpi")
public class StartRunner {

    private static final File OUT = new File("target/start");
    private int shot = 0;
    /** The last dialog reported, so each message is reported once, on the screen that showed it. */
    private Dialog seen;

    @Test
    public void start() throws Exception {
        OUT.mkdirs();
        TillFixture fx = new TillFixture();
        try {
            say("Server stand-in on " + fx.server.host() + ", the registration server setting (SERVER_HOST) points at it");
            fx.prefs().edit().putString("SERVER_HOST", fx.server.host()).commit();
            fx.server.seed("SysBranch", "{\"CO\":\"01\",\"Branch\":\"001\",\"BranchName\":\"Corner Shop\"}");

            say("1. A new device");
            Activity loader = screen(launcher());
            Activity next = follow(loader);

            say("2. Registration with shop code SHOP1 (company 01, branch 001) at the server stand-in");
            if (next != null && next.findViewById(R.id.edtS2SCode) != null) {
                Activity setup = next;
                ((EditText) setup.findViewById(R.id.edtS2SCode)).setText("SHOP1");
                setup.findViewById(R.id.btnOk).performClick();
                waitFor(setup::isFinishing);
                Intent result = shadowOf(setup).getResultIntent();
                say("   registered: Status " + (result == null ? "-" : result.getStringExtra("Status")));
            }
            // The shop's cashier, as the start-up import brings the users.
            fx.register();
            loader = screen(launcher());
            Activity auth = follow(loader);
            if (auth != null) {
                ((EditText) auth.findViewById(R.id.txtUserCode)).setText(TillFixture.USER);
                ((EditText) auth.findViewById(R.id.txtPassword)).setText(TillFixture.PASSWORD);
                auth.findViewById(R.id.btnSignIn).performClick();
                waitFor(auth::isFinishing);
                Intent result = shadowOf(auth).getResultIntent();
                say("   sign-in of " + TillFixture.USER + ": Status " + (result == null ? "-" : result.getStringExtra("Status"))
                        + ", " + (result == null ? "" : String.valueOf(result.getStringExtra("MSG")).replaceAll("<[^>]*>", " ").trim()));
                Dialog before = ShadowDialog.getLatestDialog();
                ShadowActivity.IntentForResult request = requestFor(loader, auth.getClass().getName());
                if (request != null) shadowOf(loader).receiveResult(request.intent, Activity.RESULT_OK, result);
                shadowOf(Looper.getMainLooper()).idle();
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog != before) {
                    save("Licence-refused", dialog.getWindow().getDecorView());
                    TextView message = dialog.findViewById(R.id.message);
                    say("   the launcher shows: " + (message == null ? "" : message.getText().toString().replaceAll("\\s+", " ").trim()));
                    View ok = dialog.findViewById(R.id.btnYes);
                    if (ok != null) ok.performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    say("   [Ok] closes the app: " + loader.isFinishing());
                }
            }

            say("3. Behind the licence check: the runner signs " + TillFixture.USER + " in itself");
            fx.signIn(2, 3, 4, 5, 33);
            loader = screen(launcher());
            Activity main = follow(loader);
            if (main != null) {
                waitFor(() -> !tiles(main).isEmpty() || main.isFinishing());
                say("   dashboard loaded");
                screen(main);
                StringBuilder t = new StringBuilder();
                for (DashboardItem item : tiles(main)) t.append(item.code).append(' ');
                say("   tiles: " + t.toString().trim());
                View header = main.findViewById(R.id.txtTitle);
                if (header instanceof TextView) say("   header: " + ((TextView) header).getText());
            }
        } finally {
            fx.stop();
        }
    }

    /** The launcher's request that started the given screen (other requests, such as permissions, are passed over). */
    static ShadowActivity.IntentForResult requestFor(Activity from, String started) {
        ShadowActivity.IntentForResult r;
        while ((r = shadowOf(from).getNextStartedActivityForResult()) != null) {
            if (r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(started)) return r;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<DashboardItem> tiles(Activity main) {
        try {
            return new java.util.ArrayList<>((List<DashboardItem>) main.getClass().getDeclaredField("dashboardItems").get(main));
        } catch (ReflectiveOperationException e) {
            return List.of();
        }
    }

    private static Activity launcher() {
        Activity a = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Starts the screen the given one started last (after its splash delay), or null. */
    @SuppressWarnings("unchecked")
    private Activity follow(Activity from) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent intent = shadowOf(from).peekNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            say("   " + from.getClass().getSimpleName() + " started no screen" + (from.isFinishing() ? " and closed" : ""));
            return null;
        }
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity next = Robolectric.buildActivity(c, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen(next);
    }

    private Activity screen(Activity a) {
        say("   screen: " + a.getClass().getSimpleName() + " \"" + a.getTitle() + "\"");
        save(a.getClass().getSimpleName(), a.getWindow().getDecorView());
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d != seen && d.isShowing() && d.findViewById(R.id.message) instanceof TextView) {
            say("   message shown: " + ((TextView) d.findViewById(R.id.message)).getText().toString().replaceAll("\\s+", " ").trim());
        }
        seen = d;
        return a;
    }

    private void save(String name, View view) {
        try {
            int w = view.getWidth() > 0 ? view.getWidth() : 411;
            int h = view.getHeight() > 0 ? view.getHeight() : 891;
            if (view.getWidth() <= 0) {
                view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
                view.layout(0, 0, w, h);
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            view.draw(canvas);
            File file = new File(OUT, String.format("%02d-%s.png", ++shot, name));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            say("   picture: " + file.getPath());
        } catch (Throwable e) {
            say("   picture of " + name + " failed: " + e);
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void say(String line) {
        System.out.println(line);
    }
}
