package com.obnevo.svoyaigra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The online ranking and game (menu 10) against the quiz-server stand-in. */
public class OnlineGameTest extends GameTestBase {

    /** Leaves the online game as the in-game menu does, so no later test reuses its questions. */
    @After
    public void leaveGame() {
        if (Game.scene.game != null)
            Game.scene.endGame();
    }

    /** The decrypted k payloads of the o=k posts with the given o, in order. */
    protected List<String> sent(String o) throws Exception {
        List<String> out = new ArrayList<>();
        // Copied first, as server threads may add requests during the loop.
        for (String r : new ArrayList<>(server.requests)) {
            int k = r.indexOf("&k=");
            if (r.contains("?o=" + o + "&") && k > 0)
                out.add(GameDataStore.decryptText(URLDecoder.decode(r.substring(k + 3).split("&")[0], "UTF-8")));
        }
        return out;
    }

    protected List<String> rows(PlayerListScreen list) {
        List<String> out = new ArrayList<>();
        for (MenuButton b : list.rowButtons)
            out.add(b.image.d);
        return out;
    }

    protected void runUntil(BooleanSupplier done, int maxFrames) {
        for (int i = 0; i < maxFrames && !done.getAsBoolean(); i++)
            frames(1, 0.1f);
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void rankingPagesAreClampedAndMarkOwnRow() throws Exception {
        launch();
        Game.scene.onAction(10, null);
        frames(5, 0.1f);
        PlayerListScreen list = Game.scene.onlinePanel;
        assertEquals(Game.getPlayerKey() + ";", sent("stat").get(0));
        assertEquals(List.of("Alice", "Bruno", "Clara", "Dmitri", "Elena", "Felix"), rows(list));
        // Three Next taps in steps of 6 would reach 18; the offset stops at 12, the last page.
        for (int i = 0; i < 3; i++)
            list.onAction(-6, list.deleteOrNextButton);
        assertEquals(12, list.pageOffset);
        assertEquals(List.of("Maya", "Nils", "Olga", "Pavel", "Quinn", "- (You)"), rows(list));
        // One Prev from 12 goes to 6. Two more stop at 0 rather than going below it.
        list.onAction(-5, list.addOrPrevButton);
        assertEquals("Greta", rows(list).get(0));
        list.onAction(-5, list.addOrPrevButton);
        list.onAction(-5, list.addOrPrevButton);
        assertEquals(0, list.pageOffset);
        assertEquals("Alice", rows(list).get(0));

        // With nine rows the second page holds the last three.
        java.lang.reflect.Field members = server.getClass().getDeclaredField("members");
        members.setAccessible(true);
        ((java.util.Map<String, ?>) members.get(server)).keySet()
                .removeIf(k -> k.startsWith("standin-") && Integer.parseInt(k.substring(8)) > 8);
        // Reloaded so the shorter list replaces the rows before paging again.
        list.loadOnlinePlayers();
        list.onAction(-6, list.deleteOrNextButton);
        assertEquals(List.of("Greta", "Hugo", "- (You)"), rows(list));
    }

    /** Play → Online → Play → Play in the dialog, then the join until all three seats are filled. */
    protected GameScreen join() throws Exception {
        launch();
        game.getPreferences(0).edit().putString("player_name", "Tester").commit();
        Game.scene.onAction(10, null);
        frames(5, 0.1f);
        tap(Game.scene.onlinePanel.playButton);
        assertEquals("Online game | You will play against two other players on the server. Start an online game now? [Play] [Cancel]",
                dialog());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        GameScreen g = Game.scene.game;
        assertEquals(GameMode.Online, g.mode);

        // Joining: alone at first, the stand-in fills the other seats on the next poll.
        frames(1, 0.1f);
        // One l post so far, the join itself. The poll that fills the seats makes the second.
        assertEquals(1, sent("l").size());
        assertEquals(100, g.stage);
        assertEquals("Waiting for players...", g.messageButton.image.d);
        // Up to 150 frames of 0.1 s, so 15 s of game time.
        runUntil(() -> g.stage != 100, 150);
        assertEquals(2, sent("l").size());
        assertEquals("Tester", GameScreen.players[0].text);
        assertFalse(GameScreen.players[1].text.equals("Tester"));
        assertEquals(0, g.localPlayer);
        return g;
    }

    @Test
    public void joinWaitForPlayersAndPlayAQuestion() throws Exception {
        GameScreen g = join();
        // The board comes from o=s; the first turn is ours.
        runUntil(() -> g.stage == -1, 300);
        assertEquals(24, GameScreen.subjectLines.length);
        assertEquals(36, g.cells.size());
        frames(40, 0.1f);
        MenuButton cell = null;
        for (MenuButton b : (ArrayList<MenuButton>) g.cells)
            if (cell == null && b.owner != null && b.owner.price == 2)
                cell = b;
        waitPastClickDelay();
        tap(cell);
        // Taking the cell posts key;1;1;5;question id;.
        assertTrue(sent("i").contains(Game.getPlayerKey() + ";1;1;5;" + cell.owner.id + ";"));

        // Answering right before the stand-ins wins the question's value on the server.
        runUntil(() -> g.stage == 8, 100);
        waitPastClickDelay();
        tap(g.answerButton);
        String right = (String) cell.owner.answers.get(0);
        answer(right);
        runUntil(() -> g.stage == 106, 100);
        String done = sent("i").get(sent("i").size() - 1);
        // The answer post carries the question id and the typed answer.
        assertTrue(done, done.startsWith(Game.getPlayerKey() + ";1;1;6;" + cell.owner.id + ";" + right + ";0;"));
        assertTrue(done, done.endsWith(";1;"));
        runUntil(() -> "Winner!".equals(g.messageButton.image.d), 100);
        frames(10, 0.1f); // the tiles fade in while the answers are revealed
        assertEquals("Winner!", g.messageButton.image.d);
        for (PlayerView p : GameScreen.players) {
            assertSame(g.n(), p.n());
            assertEquals(1f, p.alpha, 0f);
        }
        runUntil(() -> g.stage == -1, 300);
        // In round 1 a price-2 question is worth 2 × 100 = 200.
        assertEquals(200, GameScreen.players[0].getScore());
        assertFalse(cell.owner.onBoard);
        assertFalse(cell.isEnabled());
        assertEquals(0, g.answerer);
    }

    @Test
    public void gameEndsAfterRoundThreeWithoutAFinal() throws Exception {
        GameScreen g = join();
        // Rounds 1 and 2 are behind both sides: the table plays round 3, all but its first
        // question is played, and the local player leads.
        Object table = ((List<?>) field(server, "tables")).get(0);
        field(table, "round", 3);
        List<Integer> played = (List<Integer>) field(table, "played");
        String[] lines = (String[]) field(table, "lines");
        int open = -1;
        for (int i = 12; i < 18; i++) {
            String[] questions = lines[i].split("\t");
            for (int j = 1; j < questions.length; j++) {
                // Each tab-separated entry after the first starts with its id, ended by '~'.
                int id = Integer.parseInt(questions[j].split("~")[0].trim());
                if (open == -1)
                    open = id;
                else
                    played.add(id);
            }
        }
        field(((Object[]) field(table, "seats"))[0], "score", 1000);
        // The client is set to round 3 too, so both sides agree.
        g.roundNumber = 3;

        runUntil(() -> g.stage == -1, 300);
        frames(40, 0.1f);
        MenuButton cell = null;
        for (MenuButton b : (ArrayList<MenuButton>) g.cells)
            if (b.owner != null && b.owner.id == open)
                cell = b;
        waitPastClickDelay();
        tap(cell);
        runUntil(() -> g.stage == 8, 100);
        waitPastClickDelay();
        tap(g.answerButton);
        answer((String) cell.owner.answers.get(0));

        // The 30th question ends the game on the result screen; its tap leads to the main menu.
        runUntil(() -> g.messageButton.buttonId == -9, 300);
        // Round 3 values each price step at 300; price 2 from 1000 gives 1000 + 600 = 1600.
        assertEquals("Congratulations! You won with " + (1000 + cell.owner.price * 300), g.messageButton.image.d);
        waitPastClickDelay();
        tap(g.messageButton);
        assertNull(Game.scene.game);
        assertTrue(texts(Game.scene).contains("Play"));
        // Ending the game posts no further join: still two l posts.
        assertEquals(2, sent("l").size());
    }

    /** Reads a field of the quiz-server stand-in's own state, or sets it when a value is given. */
    private static Object field(Object o, String name, Object... value) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        if (value.length > 0)
            f.set(o, value[0]);
        return f.get(o);
    }
}
