package com.obnevo.svoyaigra;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;


import com.angle.l;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import quizserver.QuizServer;

/**
 * Starts the quiz-server stand-in, points the game at it with the "server" setting, launches the
 * Game activity and drives its frames and taps.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected QuizServer server;
    protected ActivityController<Game> controller;
    protected Game game;

    @Before
    public void startServer() throws Exception {
        // The server's address is read back through getUrl and saved as the "server" setting,
        // which the game uses for its requests.
        server = QuizServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(Game.class.getName(), Context.MODE_PRIVATE).edit()
                .putString("server", server.getUrl()).commit();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network, so the game's connectivity check finds one under
        // Robolectric.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Launches the activity and runs frames until the main menu shows. */
    protected Game launch() {
        controller = Robolectric.buildActivity(Game.class).setup();
        game = controller.get();
        // Runs at most 200 frames of 0.1 s, about 20 s of game time, for the main menu to appear.
        for (int i = 0; i < 200 && Game.scene.menu == null; i++)
            frames(1, 0.1f);
        return game;
    }

    protected void frames(int count, float dt) {
        for (int i = 0; i < count; i++) {
            // Each frame advances the game by dt, then the main looper by the same time. Posted
            // callbacks and dialogs then keep pace with the game clock.
            game.surfaceView.runFrame(dt);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (dt * 1000)));
        }
    }

    /** Taps the centre of a widget through the activity, as a finger would. */
    protected void tap(TouchWidget w) {
        float x = w.posX + w.getWidth() / 2, y = w.posY + w.getHeight() / 2;
        game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs whatever the tap posted to the main looper before the test checks its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the widgets on screen, depth first. */
    protected static List<String> texts(l node) {
        List<String> out = new ArrayList<>();
        for (l child : node.aq) {
            if (child instanceof MenuButton && ((MenuButton) child).image != null)
                out.add(((MenuButton) child).image.d);
            else if (child instanceof PlayerView)
                out.add(((PlayerView) child).text);
            else if (child instanceof com.angle.A)
                out.add(((com.angle.A) child).d);
            // Children are searched after their parent's own text is added, giving depth-first
            // order.
            out.addAll(texts(child));
        }
        return out;
    }

    /** The dialogs on screen, latest last. */
    protected static List<AlertDialog> dialogs() {
        List<AlertDialog> out = new ArrayList<>();
        // Shown dialogs stay in this list after they close, so only those still showing are kept.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d instanceof AlertDialog)
                out.add((AlertDialog) d);
        return out;
    }

    /** Types text into the open input dialog and presses its OK button. */
    protected static void answer(String text) {
        for (AlertDialog d : dialogs()) {
            if (shadowOf(d).getView() instanceof EditText) {
                ((EditText) shadowOf(d).getView()).setText(text);
                // Only the first input dialog is answered. Idling then runs what its OK handler
                // posted.
                d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no input dialog");
    }

    /** GameScreen ignores a tap within a second of the one before, on the real clock. */
    protected static void waitPastClickDelay() throws InterruptedException {
        // 1050 ms is just over the one-second delay, measured on the real clock, which
        // Robolectric's idling does not advance.
        Thread.sleep(1050);
    }

    /** Title, message and buttons of the dialog on screen, or null. */
    protected static String dialog() {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (d == null || !d.isShowing())
            return null;
        // The format "title | message [buttons]" is what dialogTitle splits on.
        String s = shadowOf(d).getTitle() + " | " + shadowOf(d).getMessage();
        for (int b : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE })
            if (d.getButton(b) != null && d.getButton(b).getVisibility() == TextView.VISIBLE)
                s += " [" + d.getButton(b).getText() + "]";
        return s;
    }
}
