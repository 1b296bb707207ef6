/*
 * Tests that drive the Game activity against the local quiz server the base class starts, covering
 * start-up, menus, settings, profile, saving, the in-game menu, reports, the question cache and
 * ads. Each test launches the activity, advances game time with frames or settle, taps widgets
 * found by their label in the scene tree, then checks preferences, shown dialogs, the cache tables
 * and the requests the server recorded. Game.scene, Game.cache and the GameScreen statics outlive
 * a single activity, so startAiGame clears the question lines before each computer game. Work that
 * finishes on the real clock is awaited with waitFor, which sleeps and idles the main looper
 * instead of running frames.
 */
package com.obnevo.svoyaigra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;

import com.angle.l;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Start, menus, settings, profile, saving, in-game menu, reports, cache, ads. */
public class MenuJobsTest extends GameTestBase {

    @Test
    public void startShowsTitleThenMenuAndLicenceOnce() {
        // The activity is built directly rather than through launch(), which would run frames
        // until the menu exists and so skip the title check.
        controller = org.robolectric.Robolectric.buildActivity(Game.class).setup();
        game = controller.get();
        // 35 frames of 0.1 s is 3.5 s of game time, still inside the 4 s title; the next 10 frames
        // bring it to 4.5 s, past it.
        frames(35, 0.1f);
        assertNull("the title shows for 4 s", Game.scene.menu);
        assertNotNull(Game.scene.titleLabel.n());
        frames(10, 0.1f);
        assertNotNull(Game.scene.menu);
        assertTrue(texts(Game.scene).containsAll(List.of("Play", "News", "Settings", "Exit")));
        List<String> shown = new ArrayList<>();
        // The first start must show exactly two dialogs, licence first and then the notes, so
        // their messages are collected in display order.
        for (AlertDialog d : dialogs())
            shown.add(String.valueOf(shadowOf(d).getMessage()));
        assertEquals(List.of(game.getString(com.obnevo.svoyaigraeng.R.string.chlic),
                game.getString(com.obnevo.svoyaigraeng.R.string.info_notes)), shown);
        for (AlertDialog d : dialogs())
            d.dismiss();
        // A second activity on the same application must open with no dialog at all.
        launch();
        assertTrue("licence and notes only once", dialogs().isEmpty());
    }

    @Test
    public void mainMenuSubmenusSlotsBackAndVolume() throws Exception {
        launch();
        settle();
        AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
        // Starting from 5 makes the checks hold for any step size: one Up must end above 5, and
        // two Downs below it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        press(KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 5);
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) < 5);

        // Button 0 opens the Play submenu; the player slots must leave the scene with the main
        // menu and return when getButton(6) goes back to it.
        tap(Game.scene.menu.getButton(0));
        settle();
        assertTrue(texts(Game.scene).containsAll(List.of("Player: No Name", "Play against the computer",
                "Local players", "Single player", "Online", "Back")));
        assertNull("slots leave with the submenu", Game.scene.playerSlot1.n());
        tap(Game.scene.menu.getButton(6));
        settle();
        assertTrue(texts(Game.scene).contains("News"));
        assertNotNull(Game.scene.playerSlot4.n());

        tap(Game.scene.playerSlot1);
        // The donate slot opens a VIEW intent, which Robolectric records instead of starting.
        Intent donate = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, donate.getAction());
        assertEquals(game.getString(com.obnevo.svoyaigraeng.R.string.market_url_donate), donate.getDataString());

        tap(Game.scene.playerSlot2);
        settle();
        assertNotNull(button("Difficulty: "));
        tap(Game.scene.menu.getButton(6));
        settle();

        tap(Game.scene.playerSlot4);
        dialogWith("Information | Choose a question on the board").dismiss();

        tap(Game.scene.playerSlot3);
        assertTrue(Game.scene.popupPanel.image.d.startsWith("Quiz Show\nVersion 1.0"));
        // Back first closes an open popup without finishing the activity; only a Back with no
        // popup open finishes it.
        press(KeyEvent.KEYCODE_BACK);
        frames(20, 0.05f);
        assertNull("Back closes the popup", Game.scene.popupPanel.n());
        assertFalse(game.isFinishing());

        settle();
        tap(button("News"));
        // The News entry must fetch from the server, seen as a recorded request holding g=f&.
        assertNotNull(request("g=f&"));
        assertTrue(Game.scene.popupPanel.image.d.startsWith("News from the quiz server"));
        press(KeyEvent.KEYCODE_BACK);
        frames(20, 0.05f);
        assertFalse(game.isFinishing());
        press(KeyEvent.KEYCODE_BACK);
        assertTrue("Back without a popup leaves", game.isFinishing());
    }

    @Test
    public void settingsAreSavedAndPrecacheFillsTheCache() throws Exception {
        launch();
        // The launch top-up is polled on the real clock until both the subject and final caches
        // hold 10 unused packs.
        waitFor("top-up on launch", () -> Game.cache.countUnusedSubjects() == 10 && Game.cache.countUnusedFinal() == 10);
        settle();
        tap(Game.scene.menu.getButton(2));
        settle();
        // The old values are kept so each toggle can be checked whichever way it started.
        boolean muted = GlUtil.muted, anim = GlUtil.animationEnabled, keys = GlUtil.useKeyboard;
        // The first four settings buttons are sound, animation, difficulty and the on-screen
        // keyboard, as the checks below show.
        for (int i = 0; i < 4; i++)
            tap(Game.scene.menu.getButton(i));
        SharedPreferences p = prefs();
        assertEquals(!muted, p.getBoolean("muted", muted));
        assertEquals("difficulty leaves sound alone", !muted, GlUtil.muted);
        assertEquals(!anim, p.getBoolean("anim", anim));
        // The saved difficulty must equal GameScene.difficultyHard exactly, hence the zero delta.
        assertEquals("normal to hard", GameScene.difficultyHard, p.getFloat("difficulty", 0), 0);
        assertEquals(!keys, p.getBoolean("inkeyboard", keys));
        assertEquals("On-screen keyboard : " + (keys ? "off" : "on"), Game.scene.menu.getButton(3).image.d);

        tap(Game.scene.menu.getButton(4));
        ProgressDialog progress = null;
        // The last ProgressDialog among the shown dialogs is the one the precache button opened.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            progress = d instanceof ProgressDialog ? (ProgressDialog) d : progress;
        assertEquals("Loading", shadowOf(progress).getTitle());
        ProgressDialog shown = progress;
        // Precache is done only once its progress dialog has closed and the saved notice shows;
        // both caches then hold 20 unused packs.
        waitFor("precache done", () -> !shown.isShowing() && dialogWith("The questions have been saved") != null);
        assertEquals(20, Game.cache.countUnusedSubjects());
        assertEquals(20, Game.cache.countUnusedFinal());
        assertEquals("Precache questions : 20", Game.scene.menu.getButton(4).image.d);
    }

    @Test
    public void profileDoneSavesAndCancelLeaves() throws Exception {
        launch();
        settle();
        tap(Game.scene.menu.getButton(0));
        settle();
        tap(Game.scene.menu.getButton(0));
        // 55 frames of 0.05 s give the profile screen 2.75 s to bring its name tile in.
        frames(55, 0.05f);
        PlayerView tile = tile();
        assertEquals("Tap to enter your name", tile.text);
        tap(tile);
        answer("Alice");
        assertEquals("Alice", tile.text);
        tap(button(">>"));
        // A button ignores a second tap within 100 ms on the real clock, so the second >> needs
        // the sleep; << is a different button and needs none. The portrait goes 0, 1, 2, then back
        // to 1.
        Thread.sleep(150);
        tap(button(">>"));
        tap(button("<<"));
        assertEquals(1, tile.portrait);
        tap(button("Done"));
        assertEquals("Alice", prefs().getString("player_name", null));
        assertEquals(1, prefs().getInt("player_portrait", 0));
        settle();
        // Whether Done removed the tile is recorded now and asserted at the end, after the profile
        // has been opened a second time.
        boolean doneLeft = tile.n() == null;
        assertNotNull(button("Play"));

        tap(Game.scene.menu.getButton(0));
        settle();
        assertNotNull(button("Player: Alice"));
        tap(Game.scene.menu.getButton(0));
        frames(55, 0.05f);
        tile = tile();
        assertEquals("Alice", tile.text);
        tap(tile);
        answer("Bob");
        tap(button(">>"));
        // Cancel must drop the typed name and the portrait step, so the saved Alice and portrait 1
        // stay.
        tap(button("Cancel"));
        assertEquals("Alice", prefs().getString("player_name", null));
        assertEquals(1, prefs().getInt("player_portrait", 0));
        assertNull("Cancel leaves the profile screen", tile.n());
        assertTrue("Done leaves the profile screen", doneLeft);
    }

    @Test
    public void leavingSavesAndContinueRestores() throws Exception {
        GameScreen g = startAiGame();
        // Requests holding g=q&k= are counted here, so Continue can be shown to make no new board
        // download.
        int requests = count("g=q&k=");
        Set<Integer> board = new HashSet<>();
        MenuButton played = null;
        // Every question id on the board is collected; played ends up as the last cell with a
        // question, and it is then marked as taken by hand.
        for (MenuButton b : (ArrayList<MenuButton>) g.cells)
            if (b.owner != null) {
                board.add(b.owner.id);
                played = b;
            }
        played.owner.onBoard = false;
        GameScreen.players[1].setScore(300);
        String[] names = { GameScreen.players[0].text, GameScreen.players[2].text };

        tap(g.menuButton);
        settle();
        tap(button("Main menu"));
        assertNull(Game.scene.game);
        // Leaving through the in-game menu must store round 1 in the preferences, which is what
        // makes Continue appear.
        assertEquals(1, prefs().getInt("round", 0));
        settle();
        tap(button("Continue"));
        g = frameUntilBoard();
        assertEquals("no new download", requests, count("g=q&k="));
        assertEquals("one question played", 1, g.count);
        assertEquals(300, GameScreen.players[1].getScore());
        assertEquals(names[0], GameScreen.players[0].text);
        assertEquals(names[1], GameScreen.players[2].text);
        Set<Integer> restored = new HashSet<>();
        for (MenuButton b : (ArrayList<MenuButton>) g.cells)
            if (b.owner != null) {
                restored.add(b.owner.id);
                // After restoring, only the taken question is off the board and disabled; every
                // other cell is on the board and enabled.
                assertEquals(b.owner.id != played.owner.id, b.owner.onBoard);
                assertEquals(b.owner.id != played.owner.id, b.isEnabled());
            }
        assertEquals(board, restored);

        GameScreen.players[1].setScore(700);
        // GameScreen ignores a tap within a second of the one before, and key presses are timed
        // after the taps above, so the sleep comes first.
        Thread.sleep(1050);
        press(KeyEvent.KEYCODE_BACK);
        assertNotNull("first Back shows the menu", g.menu.n());
        press(KeyEvent.KEYCODE_BACK);
        assertNull(Game.scene.game);
        // Leaving with Back must save the changed score of 700 under player_score_1.
        assertEquals(700, prefs().getInt("player_score_1", 0));
        settle();
        assertNotNull(button("Continue"));
    }

    @Test
    public void inGameMenuContinueSoundExit() throws Exception {
        GameScreen g = startAiGame();
        // A question is played first: the button fades out with it and comes back at the next turn.
        MenuButton cell = null;
        for (MenuButton b : (ArrayList<MenuButton>) g.cells)
            if (cell == null && b.owner != null && !b.owner.auction && !b.owner.cat)
                cell = b;
        tap(cell);
        // Stage 8 is the stage in which the answer button takes taps; up to 200 frames of 0.05 s
        // give it 10 s to arrive.
        for (int i = 0; i < 200 && g.stage != 8; i++)
            frames(1, 0.05f);
        waitPastClickDelay();
        tap(g.answerButton);
        answer((String) cell.owner.answers.get(0));
        // The message button is tapped only once it carries id -4, after the answer has been
        // judged.
        for (int i = 0; i < 400 && g.messageButton.buttonId != -4; i++)
            frames(1, 0.05f);
        waitPastClickDelay();
        tap(g.messageButton);
        settle();
        waitPastClickDelay();
        tap(g.menuButton);
        settle();
        assertTrue(texts(Game.scene).containsAll(List.of("Continue", "Main menu", "Exit")));
        tap(button("Continue"));
        assertNull(g.menu.n());
        waitPastClickDelay();
        tap(g.menuButton);
        settle();
        boolean muted = GlUtil.muted;
        tap(g.menu.getButton(1));
        assertEquals(!muted, GlUtil.muted);
        // The label shows the state after the toggle: if sound was muted, it is now on and reads
        // "Sound: on".
        assertEquals("Sound: " + (muted ? "on" : "off"), g.menu.getButton(1).image.d);
        tap(button("Exit"));
        assertTrue(game.isFinishing());
    }

    @Test
    public void reportWrongAnswerAndWrongAnswerStatistics() throws Exception {
        GameScreen g = startAiGame();
        MenuButton cell = null;
        for (MenuButton b : (ArrayList<MenuButton>) g.cells)
            if (b.owner != null && !b.owner.auction && !b.owner.cat && b.owner.price == 1)
                cell = b;
        GameScreen.players[1].setScore(2000);
        // With both computer players marked done, only player 1 can answer, and the wrong answer
        // costs 100: 2000 becomes 1900.
        g.done[0] = g.done[2] = true; // the computer players have passed
        tap(cell);
        for (int i = 0; i < 200 && g.stage != 8; i++)
            frames(1, 0.05f);
        waitPastClickDelay();
        tap(g.answerButton);
        answer("zzzz");
        assertEquals(1900, GameScreen.players[1].getScore());
        for (int i = 0; i < 400 && g.reportButton.n() == null; i++)
            frames(1, 0.2f);
        // The report button shows only after a wrong answer while the score is 1000 or more, so
        // the score was set to 2000 first.
        assertNotNull("report button after a wrong answer at 1000+", g.reportButton.n());
        waitPastClickDelay();
        tap(g.reportButton);
        int credited = GameScreen.players[1].getScore();
        // The report carries the typed answer, the question id and the client id joined by #,
        // Base64 in the t parameter; sending it credits the 100 back.
        assertTrue(decoded(request("a=m&t=")).startsWith("zzzz#" + cell.owner.id + "#" + Game.getClientId() + "#"));
        assertNotNull(dialogWith("Report sent | Thank you!"));

        for (int i = 0; i < 200 && g.stage != -1; i++)
            frames(1, 0.05f);
        // A count of 29 makes the next tap end the round, which sends the wrong-answer statistics
        // as id#answer^.
        g.count = 29; // the last question of the round
        waitPastClickDelay();
        tap(g.messageButton);
        waitFor("statistics sent", () -> request("a=w&t=") != null);
        assertEquals(cell.owner.id + "#zzzz^", decoded(request("a=w&t=")));
        assertEquals("the reported answer is credited", 2000, credited);
    }

    @Test
    public void clickCounterVersionNoticeAndErrorLog() throws Exception {
        // The version endpoint is fetched once directly, only to see the server answer it with
        // 200.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "wpuzzle.aspx?e=a&v=7").openConnection();
        assertEquals(200, c.getResponseCode());
        // A stored click count of 3 must be sent on launch as c=3 and then reset to 0.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences(Game.class.getName(), 0)
                .edit().putInt("numbers", 3).commit();
        launch();
        waitFor("click counter sent", () -> request("g=v&c=3&") != null);
        assertEquals(0, prefs().getInt("numbers", -1));
        GameDataStore.logError(new IllegalStateException("boom"), "while testing");
        // The error log must hold the context, the exception message and the client id, with CRLF
        // line ends.
        String log = decoded(request("e=m&t="));
        assertTrue(log.contains("while testing\r\nboom\r\n"));
        assertTrue(log.contains(Game.getClientId()));

        waitFor("new version notice", () -> dialogWith("New version | A new version") != null);
        // Accepting the new-version notice opens the market link and finishes the activity.
        dialogWith("New version").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(game).getNextStartedActivity();
        assertEquals(game.getString(com.obnevo.svoyaigraeng.R.string.market_url), market.getDataString());
        assertTrue(game.isFinishing());
    }

    @Test
    public void gameStartsFromCacheWhenServerIsDown() throws Exception {
        launch();
        waitFor("top-up on launch", () -> Game.cache.countUnusedSubjects() == 10 && Game.cache.countUnusedFinal() == 10);
        assertNotNull(request("g=q&t=10&k="));
        assertNotNull(request("g=d&t=10&k="));
        // With the server stopped, the game must still build its 36-cell board from the cache,
        // using one subject pack and one final pack: 10 becomes 9 each.
        server.stop();
        GameScreen g = startAiGame();
        assertNotNull("a game without the server", g);
        assertEquals(-1, g.stage);
        assertEquals(36, g.cells.size());
        assertEquals(9, Game.cache.countUnusedSubjects());
        assertEquals(9, Game.cache.countUnusedFinal());
    }

    @Test
    public void storeCountsTakeAndFillRules() throws Exception {
        launch();
        waitFor("top-up on launch", () -> Game.cache.countUnusedSubjects() == 10 && Game.cache.countUnusedFinal() == 10);
        GameDataStore store = Game.cache;
        // A subject pack splits on \r into the 24 themes of a game and a final pack into 7 lines;
        // taking one marks its row used, leaving 9 unused and 1 used.
        assertEquals("a pack holds the 24 themes of a game", 24, store.takeNextSubject().split("\r").length);
        assertEquals(7, store.takeNextFinal().split("\r").length);
        assertEquals(9, store.countUnusedSubjects());
        assertEquals(1, rows("subject_store where used = 1"));

        // a top-up asks for the missing packs, at most the limit, splits the reply and drops used ones
        assertTrue(store.fillSubjectStore(2, 20, null));
        assertNotNull(request("g=q&t=2&k="));
        assertEquals(11, store.countUnusedSubjects());
        assertEquals(0, rows("subject_store where used = 1"));
        assertTrue(store.fillFinalStore(5, 12, null));
        assertNotNull(request("g=d&t=3&k="));
        assertEquals(12, store.countUnusedFinal());

        int requests = server.requests.size();
        store.database.execSQL("insert into final_store (store, used) values (?, 1)", new Object[] { "played" });
        assertTrue(store.fillFinalStore(5, 12, null));
        // At 12 of 12 unused nothing is requested, yet the used row just inserted is still
        // deleted.
        assertEquals("a full store asks for nothing", requests, server.requests.size());
        assertEquals(12, store.countUnusedFinal());
        assertEquals("but drops the used ones", 0, rows("final_store where used = 1"));

        store.database.execSQL("update final_store set used = 1");
        store.database.execSQL("insert into final_store (store, used) values (?, 0)", new Object[] { "too short" });
        // With every full pack used, the one unused pack is too short and takeNextFinal returns
        // null rather than handing it out.
        assertNull("a short pack is not handed out", store.takeNextFinal());
    }

    private static int rows(String where) {
        // The argument is appended after "from", so it holds both the table and the where clause.
        android.database.Cursor c = Game.cache.database.rawQuery("select count(*) from " + where, null);
        c.moveToNext();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void adsShowInMenusFallBackAndHideInGames() throws Exception {
        // Ad threads from earlier launches must end before this launch is timed, hence the 2.1 s
        // sleep on the real clock.
        Thread.sleep(2100); // the ad threads of earlier launches end
        shadowOf(Looper.getMainLooper()).idle();
        long start = System.currentTimeMillis();
        launch();
        assertEquals("ads in the menu", View.VISIBLE, Game.adContainer.getVisibility());
        // The first ad network gets 2 s; after that its view goes and the second network's view
        // shows.
        waitFor("second network", () -> Game.adView.getVisibility() == View.GONE);
        assertTrue("the first network has 2 s", System.currentTimeMillis() - start >= 2000);
        assertEquals(View.VISIBLE, Game.mobFoxView.getVisibility());

        GameScreen g = startAiGame();
        // The ad container hides while a game runs and must show again in the menu of a relaunched
        // activity.
        assertEquals(View.GONE, Game.adContainer.getVisibility());
        tap(g.menuButton);
        settle();
        tap(button("Exit"));
        assertTrue(game.isFinishing());
        launch();
        assertEquals("ads in the menu after a restart", View.VISIBLE, Game.adContainer.getVisibility());
    }

    // ---- helpers

    protected void settle() {
        // 12 frames of 0.05 s give 0.6 s of game time for fades and slide-ins to finish.
        frames(12, 0.05f);
    }

    protected SharedPreferences prefs() {
        // Game.instance is read rather than the game field, so the preferences come from the
        // activity instance that Game.instance holds.
        return Game.instance.getPreferences(0);
    }

    protected void press(int code) {
        // Down and up are both sent, and the looper is idled so any work they post runs before the
        // next check.
        game.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        game.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static MenuButton button(String label) {
        return find(Game.scene, label);
    }

    private static MenuButton find(l node, String label) {
        // Children are searched last to first, depth first, so the newest matching widget wins;
        // the prefix match lets "Difficulty: " find a label with its value appended.
        for (int i = node.aq.length - 1; i >= 0; i--) {
            l child = node.aq[i];
            if (child instanceof MenuButton && ((MenuButton) child).image != null
                    && ((MenuButton) child).image.d.startsWith(label))
                return (MenuButton) child;
            MenuButton b = find(child, label);
            if (b != null)
                return b;
        }
        return null;
    }

    protected static PlayerView tile() {
        // Only the scene's direct children are searched, last first, for the name tile.
        for (int i = Game.scene.aq.length - 1; i >= 0; i--)
            if (Game.scene.aq[i] instanceof PlayerView)
                return (PlayerView) Game.scene.aq[i];
        throw new AssertionError("no name tile");
    }

    protected GameScreen startAiGame() {
        // Both question lines are cleared so the game cannot reuse a board left by an earlier
        // test.
        GameScreen.subjectLines = GameScreen.finalLines = null; // as in a fresh process
        if (game == null)
            launch();
        prefs().edit().putString("player_name", "Tester").commit();
        // Action 1 on the scene starts the game these tests play with two computer players around
        // player 1.
        Game.scene.onAction(1, null);
        return frameUntilBoard();
    }

    protected GameScreen frameUntilBoard() {
        // Up to 400 frames of 0.05 s, that is 20 s of game time, until the board stage -1 shows;
        // this returns null if no game was started.
        for (int i = 0; i < 400 && Game.scene.game != null && Game.scene.game.stage != -1; i++)
            frames(1, 0.05f);
        return Game.scene.game;
    }

    protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Polling runs on the real clock, up to 300 sleeps of 50 ms, about 15 s, idling the main
        // looper each time so results posted to it are delivered.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** The shown dialog whose title and message hold the text, or null. */
    protected static AlertDialog dialogWith(String text) {
        for (AlertDialog d : dialogs())
            if ((shadowOf(d).getTitle() + " | " + shadowOf(d).getMessage()).contains(text))
                return d;
        return null;
    }

    /** The last request that holds the given text, or null. */
    protected String request(String part) {
        // The list is locked while it is read because the server adds requests to it as they
        // arrive; it is scanned newest first.
        synchronized (server.requests) {
            for (int i = server.requests.size() - 1; i >= 0; i--)
                if (server.requests.get(i).contains(part))
                    return server.requests.get(i);
        }
        return null;
    }

    protected int count(String part) {
        int n = 0;
        synchronized (server.requests) {
            for (String r : server.requests)
                n += r.contains(part) ? 1 : 0;
        }
        return n;
    }

    /** The Base64 value of the request's t parameter, decoded. */
    protected static String decoded(String request) throws Exception {
        // The value runs from the first "t=" up to the next & or space; it is URL-decoded first
        // and then Base64-decoded.
        String t = request.substring(request.indexOf("t=") + 2).split("[& ]")[0];
        return new String(Base64.decode(URLDecoder.decode(t, "UTF-8"), Base64.DEFAULT));
    }
}
