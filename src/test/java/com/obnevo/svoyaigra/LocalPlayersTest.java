package com.obnevo.svoyaigra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Local players on one device (menu 6), the roster and the results saved in it. */
public class LocalPlayersTest extends GameTestBase {

    /** A game left running by an earlier test (an online one loads no final) must not be reused. */
    @Before
    public void forgetEarlierQuestions() {
        // These statics outlive a test. Clearing them makes the game load a pack that includes the
        // final.
        GameScreen.subjectLines = null;
        GameScreen.finalLines = null;
    }

    private String roster() {
        return game.getPreferences(0).getString("offline_players", null);
    }

    /** Opens the roster from its menu entry, as MenuPanel does. */
    protected PlayerListScreen openRoster(String saved) {
        if (saved != null)
            game.getPreferences(0).edit().putString("offline_players", saved).commit();
        Game.scene.onAction(6, null);
        frames(20, 0.1f);
        return Game.scene.localPlayersPanel;
    }

    /** A button ignores a second tap within 100 ms on the real clock. */
    protected void press(TouchWidget w) throws InterruptedException {
        // 150 ms is just over the 100 ms a button ignores a second tap for.
        Thread.sleep(150);
        tap(w);
    }

    /** Taps Add, types the name on the on-screen keyboard and presses Enter. */
    protected void addPlayer(PlayerListScreen list, String name) throws InterruptedException {
        press(list.addOrPrevButton);
        OnScreenKeyboard keyboard = Game.scene.keyboard;
        assertNotNull("keyboard open", keyboard.n());
        for (char c : name.toCharArray())
            keyboard.onAction(c, null);
        keyboard.onAction(5, null);
        frames(10, 0.1f);
    }

    protected void runUntil(BooleanSupplier done, int maxFrames) {
        for (int i = 0; i < maxFrames && !done.getAsBoolean(); i++)
            frames(1, 0.1f);
        assertTrue("timed out", done.getAsBoolean());
    }

    protected void runUntilStage(int stage) {
        runUntil(() -> Game.scene.game.stage == stage, 300);
    }

    protected static String dialogTitle() {
        String d = dialog();
        // The title is the text before " | ". No dialog gives "", so startsWith checks need no
        // null test.
        return d == null ? "" : d.substring(0, d.indexOf(" | "));
    }

    @Test
    public void rosterGameAndFinalResultsAreSavedInTheRoster() throws Exception {
        launch();
        PlayerListScreen list = openRoster(null);
        addPlayer(list, "ann");
        addPlayer(list, "bob");
        // Names are saved capitalised. Each record is the name and six numbers, ending with '#'.
        assertEquals("Ann,0,0,0,0,0,0#Bob,0,0,0,0,0,0#", roster());

        press(list.rowButtons.get(0));
        press(list.rowButtons.get(1));
        press(list.playButton);
        GameScreen g = Game.scene.game;
        // A game started from the roster runs in Offline mode, with one answer button per selected
        // player.
        assertEquals(GameMode.Offline, g.mode);
        assertEquals(2, GameScreen.players.length);
        assertEquals("Ann", g.answerButton.image.d);
        assertEquals("Bob", g.answerButton2.image.d);
        assertNull(g.answerButton3);

        // Round 1: Ann picks a plain 100 question; her answer is wrong, then Bob's is right.
        runUntilStage(-1);
        frames(40, 0.1f);
        MenuButton cell = null;
        for (MenuButton b : (ArrayList<MenuButton>) g.cells)
            if (cell == null && b.owner != null && b.owner.price == 1 && !b.owner.auction && !b.owner.cat)
                cell = b;
        tap(cell);
        runUntilStage(8);
        waitPastClickDelay();
        tap(g.answerButton);
        answer("zzzz qqqq");
        // After Ann's wrong answer the question stays open in stage 8 for the other player.
        runUntilStage(8);
        frames(20, 0.1f); // the answer tiles fade from over Bob's button
        waitPastClickDelay();
        tap(g.answerButton2);
        assertTrue(dialog().contains("Your answer, Bob ?"));
        answer((String) cell.owner.answers.get(0));
        assertEquals(-100, GameScreen.players[0].getScore());
        assertEquals(100, GameScreen.players[1].getScore());
        // The second field of each record follows the score: −100 for Ann and 100 for Bob.
        assertEquals("Ann,0,-100,0,0,0,0#Bob,0,100,0,0,0,0#", roster());

        // The final (as the end of each round leads there), both players in it: six themes go,
        // then bets in turn and each answers on their own button.
        GameScreen.players[0].setScore(500);
        // Three calls go from round 1 through rounds 2 and 3 to the final, round 4.
        Game.scene.nextRound();
        Game.scene.nextRound();
        Game.scene.nextRound();
        g = Game.scene.game;
        assertEquals(4, g.roundNumber);
        runUntilStage(21);
        for (int i = 0; i < 6; i++)
            g.pickCell(i);
        runUntil(() -> dialogTitle().startsWith("Your bet"), 200);
        assertEquals("Your bet, Ann:", dialogTitle());
        answer("100");
        // Bets are asked for in player order, Ann's first.
        assertEquals("Your bet, Bob:", dialogTitle());
        answer("50");
        runUntilStage(24);
        Round last = null;
        for (Round r : (ArrayList<Round>) g.finalRound)
            if (!r.answered)
                last = r;
        waitPastClickDelay();
        tap(g.answerButton);
        answer((String) ((Question) last.answers.get(0)).answers.get(0));
        waitPastClickDelay();
        tap(g.answerButton2);
        answer("zzzz qqqq");
        GameScreen fin = g;
        runUntil(() -> fin.messageButton.buttonId == -9, 300);
        // Ann's 500 plus her right bet of 100 gives 600.
        assertEquals("The winner is Ann with a score of 600", fin.messageButton.image.d);
        // Bob's 100 minus his wrong bet of 50 gives 50.
        assertEquals(50, GameScreen.players[1].getScore());
        // After the final, the second field is 0 again and the other counters carry each player's
        // result.
        assertEquals("Ann,0,0,1,0,1,0#Bob,0,50,0,1,1,0#", roster());
    }

    @Test
    public void rosterRules() throws Exception {
        launch();
        PlayerListScreen list = openRoster("Ann,0,0,0,0,0,0#Bob,0,0,0,0,0,0#Cid,0,0,0,0,0,0#"
                + "Dan,0,0,0,0,0,0#Eve,0,0,0,0,0,0#Fay,0,0,0,0,0,0#");

        // Six is the most: Add only warns.
        press(list.addOrPrevButton);
        assertEquals("Warning | The player list is full. [OK]", dialog());
        assertNull(Game.scene.keyboard.n());

        // A fourth selection replaces the last of three.
        for (int i = 0; i < 4; i++)
            press(list.rowButtons.get(i));
        // At most three players can be selected. The fourth tap (Dan) replaces the last selected
        // (Cid), not the first.
        assertEquals(Arrays.asList(list.players[0], list.players[1], list.players[3]), list.selectedPlayers);

        // Delete removes the player tapped last, from the selection and the saved roster.
        press(list.deleteOrNextButton);
        // Dan was tapped last, so Dan is removed from the roster and the selection.
        assertEquals("Ann,0,0,0,0,0,0#Bob,0,0,0,0,0,0#Cid,0,0,0,0,0,0#Eve,0,0,0,0,0,0#Fay,0,0,0,0,0,0#", roster());
        assertEquals(2, list.selectedPlayers.size());
        assertEquals(5, list.rowButtons.size());

        // A name that is there in any case is refused with a warning and asked for again.
        press(list.addOrPrevButton);
        // The name is submitted directly through the keyboard's callback. The duplicate check
        // ignores case, so "eVE" matches "Eve".
        Game.scene.keyboard.callback.onValue("eVE");
        assertEquals("Warning | A player with this name already exists. [OK]", dialog());
        assertNotNull(Game.scene.keyboard.n());
        assertEquals(5, list.players.length);
        // Action code 2 cancels the keyboard without adding a player.
        Game.scene.keyboard.onAction(2, null); // cancel
        assertNull(Game.scene.keyboard.n());
        assertEquals(5, list.players.length);

        // Play with one player selected keeps the roster and starts no game.
        frames(20, 0.1f); // the rebuilt rows fade in
        press(list.rowButtons.get(0));
        assertEquals(1, list.selectedPlayers.size());
        press(list.playButton);
        // With one player selected, Play leaves the roster screen showing.
        assertSame(Game.scene, list.n());
        assertNull(Game.scene.game);

        // ',' and '#' in a name would split its saved record; a record cut short empties the roster.
        press(list.addOrPrevButton);
        Game.scene.keyboard.callback.onValue("Gus, Jr#2");
        list.loadOfflinePlayers();
        assertEquals(6, list.players.length);
        // ',' and '#' are each replaced by a space, so "Gus, Jr#2" is saved as "Gus  Jr 2".
        assertTrue(roster().contains("#Gus  Jr 2,0,0,0,0,0,0#"));
        game.getPreferences(0).edit().putString("offline_players", "Gus#2,0,0,0,0,0,0#").commit();
        list.loadOfflinePlayers();
        // In "Gus#2,...", the '#' splits the record so "Gus" has no numbers. One short record
        // makes the whole roster load empty.
        assertEquals(0, list.players.length);
    }

    @Test
    public void auctionBidsOnThePlayersTiles() throws Exception {
        launch();
        PlayerListScreen list = openRoster("Kim,0,0,0,0,0,0#Lee,0,0,0,0,0,0#");
        press(list.rowButtons.get(0));
        press(list.rowButtons.get(1));
        press(list.playButton);
        GameScreen g = Game.scene.game;
        runUntilStage(-1);
        frames(40, 0.1f);
        MenuButton cell = null;
        for (MenuButton b : (ArrayList<MenuButton>) g.cells)
            if (cell == null && b.owner != null && b.owner.price == 1 && !b.owner.cat)
                cell = b;
        cell.owner.auction = true;
        PlayerView kim = GameScreen.players[0], lee = GameScreen.players[1];
        // A score of 1000 lets Lee bid above face value.
        lee.setScore(1000);
        tap(cell);
        runUntil(() -> g.stage == -1 && g.messageButton.buttonId == -99, 300);
        assertEquals("Auction! Tap a player to place a bet.", g.messageButton.image.d);

        // Kim takes face value, Lee raises, Kim cannot go higher and passes: Lee answers for 500.
        tap(kim);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Kim accepts face value with the positive button of the dialog her tile opened.
        frames(40, 0.1f);
        tap(lee);
        answer("500");
        frames(40, 0.1f);
        tap(kim);
        // A bid of −1 marks the pass, and Kim is done for this question.
        assertEquals(-1, GameScreen.bids[0]);
        runUntilStage(8);
        assertEquals(1, g.answerer);
        assertEquals(500, GameScreen.bids[1]);
        // Lee, the highest bidder, answers alone. Kim is already done.
        assertTrue(g.done[0] && !g.done[1]);
    }
}
