/*
 * Checks the game rules through real objects on a launched Robolectric activity. The static
 * helpers (match, toTitleCase and the other GlUtil helpers) are tested directly. Answer checks,
 * bets and refinement need a running computer game built by board(), and the tests then drive its
 * dialogs. inputDialog finds the open text entry, answer types into it, and press clicks a button
 * on the latest dialog. Bids and stages are read from GameScreen's static arrays and fields after
 * each callback.
 */
package com.obnevo.svoyaigra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** The rules the computer game rests on: answer checks, bets, theme titles and GlUtil helpers. */
public class AnswerRulesTest extends GameTestBase {

    /** A game against the computer with its board built; the first price cell is selected (price 100). */
    protected GameScreen board() {
        // A stored name keeps the name prompt from showing, and seed 3 makes the built board the
        // same on every run.
        RuntimeEnvironment.getApplication().getSharedPreferences(Game.class.getName(), 0).edit()
                .putString("player_name", "Tester").commit();
        GameScreen.random = new Random(3);
        launch();
        // Action 1 starts a game against the computer; up to 400 frames of 0.05 seconds run until
        // all 36 cells (6 themes and 30 prices) exist.
        Game.scene.onAction(1, null);
        for (int i = 0; i < 400 && (Game.scene.game == null || Game.scene.game.cells.size() < 36); i++)
            frames(1, 0.05f);
        GameScreen g = Game.scene.game;
        g.selectedCell = (MenuButton) g.cells.get(1);
        // Prices are stored in hundreds, so the price of 1 in the first cell plays for 100 points.
        assertEquals(1, g.selectedCell.owner.price);
        return g;
    }

    /**
     * Returns the first open dialog whose content view is an EditText, or null when no input
     * dialog is open.
     */
    protected static AlertDialog inputDialog() {
        for (AlertDialog d : dialogs())
            if (shadowOf(d).getView() instanceof EditText)
                return d;
        return null;
    }

    protected static void press(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void answerMatching() {
        // match returns 1 for a full match, 2 for a partial one and 0 for a miss; it ignores case,
        // a final period and a leading "The", and compares numbers by value.
        assertEquals(1f, GameScreen.match("paris.", "Paris", false), 0);
        assertEquals(1f, GameScreen.match("The Beatles", "Beatles", false), 0);
        assertEquals(1f, GameScreen.match("Neil Armstrong", "Armstrong", false), 0);
        assertEquals(2f, GameScreen.match("Armstrong", "Neil Armstrong", false), 0); // partial
        assertEquals(1f, GameScreen.match("6.0", "6", false), 0);
        assertEquals(0f, GameScreen.match("7", "6", false), 0);
        // A short answer must match exactly, while a longer one like "Shakespear" can be missing a
        // letter.
        assertEquals(0f, GameScreen.match("Suns", "Sun", false), 0); // short answers must be exact
        assertEquals(1f, GameScreen.match("Shakespear", "Shakespeare", false), 0);

        // A misspelling too far for the letter rules is put right by the spell check service.
        GameScreen g = board();
        assertTrue(GameScreen.match("Tokoy", "Tokyo", false) < 0.65f);
        assertFalse(server.requests.toString().contains("/tbproxy/spell"));
        assertEquals(1f, GameScreen.match("Tokoy", "Tokyo", true), 0);
        assertTrue(server.requests.toString().contains("/tbproxy/spell"));

        // checkAnswer skips the prepared wrong answers ("wg-") of the computer players.
        g.answerer = 0;
        g.selectedCell.owner.answers = new ArrayList<>(Arrays.asList("wg-Lyon", "Paris"));
        assertEquals(1, g.checkAnswer("Paris"));
        assertEquals(0, g.checkAnswer("Lyon"));
        g.selectedCell.owner.answers = new ArrayList<>(Arrays.asList("Neil Armstrong"));
        assertEquals(2, g.checkAnswer("Armstrong"));
    }

    @Test
    public void partialAnswerIsRefined() {
        GameScreen g = board();
        g.selectedCell.owner.answers = new ArrayList<>(Arrays.asList("Neil Armstrong"));
        List<String> got = new ArrayList<>();
        Game.instance.showTextDialog(null, "Your answer?", got::add, false);
        answer("Armstrong");
        // A partial answer does not reach the callback; the dialog is asked again, and only the
        // full answer is delivered, once.
        assertTrue(got.isEmpty());
        assertEquals("Please be more specific", shadowOf(inputDialog()).getTitle());
        assertEquals("Your answer?", shadowOf(inputDialog()).getMessage());
        answer("Neil Armstrong");
        assertEquals(Arrays.asList("Neil Armstrong"), got);
        assertNull(inputDialog());
    }

    @Test
    public void auctionBets() {
        GameScreen g = board();
        PlayerView[] p = GameScreen.players;
        int[] bids = GameScreen.bids;
        // With auctionIndex at -1, a null value records a pass as -1 and moves the stage to 18,
        // while "100" plays at face value and makes player 1 the high bidder.
        g.auctionIndex = -1;
        p[1].setScore(1000);
        new BetAnswerCallback(g, 1).onValue(null);
        assertEquals(-1, bids[1]);
        assertEquals("Pass", p[1].answerView.d);
        assertEquals(18, g.stage);
        new BetAnswerCallback(g, 1).onValue("100");
        assertEquals(100, bids[1]);
        assertEquals("Face value", p[1].answerView.d);
        assertEquals(1, g.auctionIndex);
        g.auctionIndex = -1;
        new BetAnswerCallback(g, 1).onValue("250");
        // 250 is rounded down to 200.
        assertEquals(200, bids[1]); // whole hundreds
        assertEquals("200", p[1].answerView.d);

        // A computer bid 500: a bet that does not beat it is asked for again.
        bids[0] = 500;
        g.auctionIndex = 0;
        // 500 does not beat the computer's 500, so the bid stays at 200 and the range restarts at
        // 600; 1000 equals the score, which makes it all-in.
        new BetAnswerCallback(g, 1).onValue("500");
        assertEquals(200, bids[1]);
        assertEquals("Enter a number from 600 to 1000 in whole hundreds", shadowOf(inputDialog()).getMessage());
        answer("1000");
        assertEquals(1000, bids[1]);
        assertEquals("All-in", p[1].answerView.d);

        // Against an all-in bid only all-in or pass is offered.
        p[0].setScore(500);
        bids[1] = 0;
        g.auctionIndex = 0;
        g.chooseBet(1);
        assertEquals("The bid is all-in. You can only go all-in too or pass.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1000, bids[1]);
        assertEquals(1, g.auctionIndex);

        // A player who cannot pay more than the price plays at face value or passes.
        Arrays.fill(bids, 0);
        g.auctionIndex = -1;
        // With a score of 0 no bid can beat the price of 100, so only face value (100) or a pass
        // (-1) is offered.
        p[1].setScore(0);
        g.chooseBet(1);
        assertEquals("You can only play at face value or pass.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(-1, bids[1]);
        g.chooseBet(1);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(100, bids[1]);
    }

    @Test
    public void finalBetsInTurn() {
        GameScreen g = board();
        PlayerView[] p = GameScreen.players;
        p[0].setScore(1000);
        p[1].setScore(300);
        // The third player is out of the final, so after both bets are read the stage reaches 26
        // without asking that player.
        g.inFinal = new boolean[] { true, true, false };
        g.askBet(0);
        assertEquals("Your bet, " + p[0].text + ":", shadowOf(inputDialog()).getTitle());
        assertEquals("Enter a number from 0 to 1000", shadowOf(inputDialog()).getMessage());
        // Input that is not a number reopens the same dialog; each range runs from 0 to that
        // player's own score, 1000 and then 300.
        answer("abc");
        assertEquals("Your bet, " + p[0].text + ":", shadowOf(inputDialog()).getTitle());
        // Each player may bet up to his own score.
        answer("800");
        assertEquals(800, GameScreen.bids[0]);
        assertEquals("Enter a number from 0 to 300", shadowOf(inputDialog()).getMessage());
        answer("200");
        assertEquals(200, GameScreen.bids[1]);
        assertEquals(26, g.stage); // the inactive player is not asked
    }

    @Test
    public void themeTitles() {
        assertEquals("Capitals", new Round(1, 0, "  Capitals. ").text);
        // Only one trailing period is removed, so "Wait..." keeps two.
        assertEquals("Wait..", new Round(1, 0, "Wait...").text);
        assertEquals("Food and Drink", new Round(1, 0, "Food and Drink").text);
        assertEquals("Famous Inventors\nand Their Machines", new Round(1, 0, "Famous Inventors and Their Machines.").text);
        assertEquals("Supercalifragilistic", new Round(1, 0, "Supercalifragilistic").text);
    }

    @Test
    public void glUtilHelpers() {
        assertTrue(GlUtil.isClean("Nice Name"));
        assertFalse(GlUtil.isClean(" What the FUCK "));
        // Runs of digits are kept as separate pieces between the text around them, and text with
        // no digits stays whole.
        assertArrayEquals(new String[] { "a", "10", "b" }, GlUtil.splitKeepDelimiters("a10b", "[0-9][0-9]*", 0));
        assertArrayEquals(new String[] { "route", "66" }, GlUtil.splitKeepDelimiters("route66", "[0-9][0-9]*", 0));
        assertArrayEquals(new String[] { "abc" }, GlUtil.splitKeepDelimiters("abc", "[0-9][0-9]*", 0));
        assertSame(ClientState.QuestionSelected, GlUtil.findStateByCode(5));
        assertNull(GlUtil.findStateByCode(9));
        // All-capital input is lowercased, a leading "the" stays lowercase, and a trailing space
        // is kept as given.
        assertEquals("the Lord of the Rings", GlUtil.toTitleCase("THE LORD OF THE RINGS"));
        assertEquals("New York ", GlUtil.toTitleCase("new york "));
    }
}
