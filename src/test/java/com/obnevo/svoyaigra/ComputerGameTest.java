package com.obnevo.svoyaigra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** Playing against the computer (menu id 1) and the single player game (menu id 7). */
public class ComputerGameTest extends GameTestBase {

    /** Sets the player's name (so no name entry shows), launches and starts the game from the menu. */
    protected GameScreen startGame(int menuId, boolean keyboard) {
        // commit() writes synchronously, so the name and keyboard setting are in place before
        // launch() reads them; with a name set, no name entry shows.
        RuntimeEnvironment.getApplication().getSharedPreferences(Game.class.getName(), 0).edit()
                .putString("player_name", "Tester").putBoolean("inkeyboard", keyboard).commit();
        // A fixed seed keeps the board layout and the computer players' choices the same on every
        // run.
        GameScreen.random = new Random(3);
        launch();
        Game.scene.onAction(menuId, null);
        return waitForBoard();
    }

    /** Runs frames until the board of the running round is built and its cells have faded in. */
    protected GameScreen waitForBoard() {
        // 36 cells is 6 theme headers plus 30 questions (6 themes × 5 prices). 400 frames of 0.05
        // s allow 20 s of game time for the pack to load.
        until(() -> Game.scene.game != null && Game.scene.game.cells.size() == 36, 400);
        // 40 frames × 0.05 s gives 2 s for the cells to fade in, so taps land on visible, active
        // cells.
        frames(40, 0.05f);
        return Game.scene.game;
    }

    protected void until(BooleanSupplier done, int maxFrames) {
        for (int i = 0; i < maxFrames && !done.getAsBoolean(); i++)
            frames(1, 0.05f);
        // The condition is checked again here, so running out of frames fails the test instead of
        // going on with a half-ready screen.
        assertTrue("not reached in " + maxFrames + " frames", done.getAsBoolean());
    }

    /**
     * Returns the first question still on the board that is neither an auction nor a cat in the
     * bag, or null once none is left.
     */
    protected static MenuButton plainCell(GameScreen g) {
        for (MenuButton b : (ArrayList<MenuButton>) g.cells)
            if (b.owner != null && b.owner.onBoard && !b.owner.auction && !b.owner.cat)
                return b;
        return null;
    }

    /** Taps a cell and runs frames until the question is shown and waits for answers. */
    protected void openQuestion(GameScreen g, MenuButton cell) throws InterruptedException {
        tapLater(cell);
        // Stage 8 is the question shown and waiting for answers.
        until(() -> g.stage == 8, 200);
    }

    /** Taps after the game's click delay, then lets a frame run. */
    protected void tapLater(TouchWidget w) throws InterruptedException {
        waitPastClickDelay();
        tap(w);
        frames(1, 0.05f);
    }

    /** Taps the message near its top, clear of the player tiles at the bottom of the screen. */
    protected void tapMessage(GameScreen g) throws InterruptedException {
        waitPastClickDelay();
        // Tapping 30 px below the message's top edge avoids the player tiles, which can overlap
        // its lower part.
        float x = g.messageButton.posX + g.messageButton.getWidth() / 2, y = g.messageButton.posY + 30;
        game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        frames(1, 0.05f);
    }

    protected void waitForNextTurn(GameScreen g) {
        // Waits for the round's message to return to buttonId -4 with no stage running; the next
        // tap on it moves to the next turn.
        until(() -> g.stage == -1 && g.messageButton.buttonId == -4, 400);
    }

    /** The message of the open input dialog, or null. */
    protected static String inputPrompt() {
        // Only a dialog with an EditText counts, so warnings and other alerts are never taken for
        // the input prompt.
        for (AlertDialog d : dialogs())
            if (shadowOf(d).getView() instanceof EditText)
                return String.valueOf(shadowOf(d).getMessage());
        return null;
    }

    /**
     * Substring match against every request the quiz server logged.
     */
    protected boolean requested(String part) {
        for (String r : server.requests)
            if (r.contains(part))
                return true;
        return false;
    }

    @Test
    public void roundOneAgainstTheComputer() throws Exception {
        GameScreen g = startGame(1, false);
        // The round's data is fetched from the quiz server as soon as the game starts.
        assertTrue(requested("g=q&k="));
        assertTrue(requested("g=d&k="));
        int themes = 0, questions = 0;
        for (MenuButton b : (ArrayList<MenuButton>) g.cells) {
            if (b.owner == null)
                themes++;
            else {
                questions++;
                // Round 1 shows price × 100, so a question with price 3 reads "300".
                assertEquals("" + b.owner.price * 100, b.image.d);
                // The bottom edge of every question cell must lie within
                // com.angle.AngleSurfaceView.i.
                assertTrue("on screen", b.posY + b.getHeight() <= com.angle.AngleSurfaceView.i);
            }
        }
        assertEquals(6, themes);
        assertEquals(30, questions);
        PlayerView[] players = GameScreen.players;
        assertEquals(3, players.length);
        assertEquals("Tester", players[1].text);
        assertEquals(1, g.turnPlayer);

        // The player picks a question and answers it right in the answer dialog.
        MenuButton first = plainCell(g);
        Question q1 = first.owner;
        openQuestion(g, first);
        assertTrue(g.messageButton.image.d.endsWith(q1.text));
        tapLater(g.answerButton);
        assertEquals("Your answer, Tester ?", inputPrompt());
        answer((String) q1.answers.get(0));
        assertEquals(q1.price * 100, players[1].getScore());
        assertFalse(q1.onBoard);
        waitForNextTurn(g);
        tapMessage(g);
        // One question has been played, and a right answer keeps the turn with the same player.
        assertEquals(1, g.count);
        assertEquals(1, g.turnPlayer);

        // A wrong answer costs the price; a computer player buzzes, answers right and takes the turn.
        players[0].weight = players[2].weight = 2f;
        MenuButton second = plainCell(g);
        Question q2 = second.owner;
        openQuestion(g, second);
        tapLater(g.answerButton);
        answer("Zzzz");
        // A wrong answer subtracts the price. With q1 at price 3 and q2 at price 2, the score goes
        // from 300 to 100.
        assertEquals((q1.price - q2.price) * 100, players[1].getScore());
        // Stage 9 follows a computer player's answer. The computers' raised weight makes one of
        // them buzz within the 600 frames.
        until(() -> g.stage == 9, 600);
        int computer = g.answerer;
        assertTrue("a computer player answered", computer == 0 || computer == 2);
        assertEquals(q2.price * 100, players[computer].getScore());
        assertEquals(computer, g.turnPlayer);

        // The computer chooses the next question.
        waitForNextTurn(g);
        tapMessage(g);
        // Stage 11 is the computer choosing. The test waits for it to leave that stage with a cell
        // still on the board selected.
        assertEquals(11, g.stage);
        until(() -> g.stage != 11, 400);
        assertNotNull(g.selectedCell);
        assertTrue(g.selectedCell.owner.onBoard);
        // No request containing "e=m" is sent during any of these games.
        assertFalse(requested("e=m"));
    }

    @Test
    public void answerOnTheOnScreenKeyboard() throws Exception {
        GameScreen g = startGame(1, true);
        MenuButton cell = null;
        // Only an answer made of letters and spaces can be typed, because each character must map
        // to a key's action code.
        for (MenuButton b : (ArrayList<MenuButton>) g.cells)
            if (cell == null && b.owner != null && !b.owner.auction && !b.owner.cat
                    && ((String) b.owner.answers.get(0)).matches("[A-Za-z ]+"))
                cell = b;
        String right = (String) cell.owner.answers.get(0);
        openQuestion(g, cell);
        tapLater(g.answerButton);
        assertNull(inputPrompt());
        OnScreenKeyboard keyboard = Game.scene.keyboard;
        assertSame(Game.scene, keyboard.n());
        assertTrue(keyboard.hintField.d.endsWith(cell.owner.text));
        // One frame lets the keyboard lay out its keys before they are tapped at their centres.
        frames(1, 0.05f);
        for (char c : right.toUpperCase().toCharArray())
            tap(key(keyboard, c == ' ' ? 7 : c));
        assertTrue(right.equalsIgnoreCase(keyboard.inputField.d));
        // Code 5 is Enter, which submits the answer and closes the keyboard.
        tap(key(keyboard, 5));
        assertNull(keyboard.n());
        assertEquals(cell.owner.price * 100, GameScreen.players[1].getScore());
    }

    @Test
    public void auctionAndCatInTheBag() throws Exception {
        GameScreen g = startGame(1, false);
        PlayerView[] players = GameScreen.players;
        players[0].weight = players[2].weight = 2f;
        // Clearing every auction and cat flag makes plainCell and the next turns predictable; the
        // test then sets the flags it needs.
        for (MenuButton b : (ArrayList<MenuButton>) g.cells)
            if (b.owner != null)
                b.owner.auction = b.owner.cat = false;

        // Auction: the player bets through the number input; the computers cannot beat it and pass.
        MenuButton auction = plainCell(g);
        Question q = auction.owner;
        q.auction = true;
        // The player's score is the upper limit of the bet, giving the range price × 100 to 1000.
        players[1].setScore(1000);
        tapLater(auction);
        until(() -> g.stage == -1 && g.messageButton.buttonId == -14, 400);
        assertEquals("Auction! Tap here to place your bet.", g.messageButton.image.d);
        tapMessage(g);
        assertEquals("Enter a number from " + q.price * 100 + " to 1000 in whole hundreds", inputPrompt());
        answer("350");
        // The bet is cut down to whole hundreds: 350 becomes 300.
        assertEquals(300, GameScreen.bids[1]);
        until(() -> g.stage == 8, 400);
        assertEquals(1, g.answerer);
        assertTrue(g.done[0] && g.done[2]);
        tapLater(g.answerButton);
        answer((String) q.answers.get(0));
        // The starting 1000 plus the bet of 300 for a right answer gives 1300.
        assertEquals(1300, players[1].getScore());
        waitForNextTurn(g);

        // Cat in the bag: the player gives it to a computer, which picks a price and answers.
        MenuButton cat = plainCell(g);
        cat.owner.cat = true;
        tapMessage(g);
        tapLater(cat);
        // buttonId -99 is the message for handing a cat in the bag to another player.
        until(() -> g.stage == -1 && g.messageButton.buttonId == -99, 400);
        assertEquals("Cat in the bag! Tap the player who gets the question.", g.messageButton.image.d);
        tap(players[2]);
        assertEquals(2, g.turnPlayer);
        until(() -> g.stage == 9, 1000);
        assertEquals(2, g.answerer);
        assertEquals(g.currentQuestion.price * 100, players[2].getScore());
        assertEquals(1300, players[1].getScore());

        // The computer's turn: every question left is a cat in the bag.
        for (MenuButton b : (ArrayList<MenuButton>) g.cells)
            if (b.owner != null)
                b.owner.cat = true;
        waitForNextTurn(g);
        GameScreen.random = new Random(3);
        tapMessage(g);
        until(() -> g.stage == 42, 600);
        assertEquals("with this seed the computer gives the cat to the player", 1, g.turnPlayer);
        until(() -> g.stage == -1 && g.pricePanel != null, 200);
        frames(12, 0.05f);
        // A cat in the bag offers two prices, 100 and 500. Tapping the first sets price 1.
        assertEquals("100", g.pricePanel.getButton(0).image.d);
        assertEquals("500", g.pricePanel.getButton(1).image.d);
        tap(g.pricePanel.getButton(0));
        until(() -> g.stage == 8, 400);
        assertTrue(g.done[0] && g.done[2]);
        assertEquals(1, g.currentQuestion.price);

        // "Don't know" costs the price once.
        tapLater(g.answerButton);
        // The negative button of the answer dialog is "don't know".
        for (AlertDialog d : dialogs())
            if (shadowOf(d).getView() instanceof EditText)
                d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        frames(1, 0.05f);
        // "Don't know" subtracts the price once: 1300 − 100 = 1200. Player 2's score stays
        // unchanged.
        assertEquals(1200, players[1].getScore());
        assertEquals(100, players[2].getScore());
        assertFalse(requested("e=m"));
    }

    @Test
    public void roundsAndTheFinal() throws Exception {
        GameScreen g = startGame(1, false);
        MenuButton cell = plainCell(g);
        openQuestion(g, cell);
        tapLater(g.answerButton);
        answer((String) cell.owner.answers.get(0));
        waitForNextTurn(g);

        // The last question of the round was played: the next tap starts round 2 from the same pack.
        g.count = 29;
        tapMessage(g);
        GameScreen r2 = waitForBoard();
        assertEquals(2, r2.roundNumber);
        // Round 2 starts with the player whose score is lowest.
        assertEquals(0, r2.turnPlayer); // the lowest score starts
        MenuButton theme = (MenuButton) r2.cells.get(0);
        assertEquals(Integer.parseInt(GameScreen.subjectLines[6].split("~")[0]), theme.buttonId);
        MenuButton price = (MenuButton) r2.cells.get(1);
        // Round 2 shows price × 200 and round 3 shows price × 300. For example, price 2 reads
        // "400" and then "600".
        assertEquals("" + price.owner.price * 200, price.image.d);
        Game.scene.nextRound();
        GameScreen r3 = waitForBoard();
        assertEquals(3, r3.roundNumber);
        price = (MenuButton) r3.cells.get(2);
        assertEquals("" + price.owner.price * 300, price.image.d);
        int count = 0;
        for (String r : server.requests)
            count += r.contains("g=q&k=") ? 1 : 0;
        // Three rounds are built from one pack download.
        assertEquals(1, count);

        // The final: the player with no points sits out; themes are removed in turn until one is left.
        PlayerView[] players = GameScreen.players;
        players[0].setScore(400);
        players[1].setScore(1000);
        // A negative score keeps player 2 out of the final.
        players[2].setScore(-100);
        players[0].weight = 0f;
        Game.scene.nextRound();
        GameScreen f = Game.scene.game;
        until(() -> f.stage == 21, 400);
        // The final starts with 7 themes. Removing them in turn until one is left takes 6
        // removals.
        assertEquals(7, f.finalRound.size());
        assertTrue(f.inFinal[0] && f.inFinal[1] && !f.inFinal[2]);
        frames(12, 0.05f);
        assertSame(f.n(), players[f.activeIndex].n());
        assertEquals(1f, players[f.activeIndex].alpha, 0f);
        int mine = 0;
        // Up to 2000 frames for the finalists to take turns. On the player's turn, the first
        // enabled theme is tapped, once per turn.
        for (int i = 0; i < 2000 && f.stage == 21; i++) {
            if (f.activeIndex == f.localPlayer)
                for (int j = 0; j < 7; j++)
                    if (f.categoriesPanel.getButton(j).isEnabled()) {
                        tap(f.categoriesPanel.getButton(j));
                        mine++;
                        break;
                    }
            assertTrue(f.activeIndex != 2);
            frames(1, 0.05f);
        }
        // Six removals shared between two finalists gives 3 taps by the player.
        assertEquals(3, mine);
        Round last = null;
        // Exactly one final theme must be left unanswered.
        for (Round r : (ArrayList<Round>) f.finalRound)
            if (!r.answered) {
                assertNull(last);
                last = r;
            }
        Question fq = (Question) last.answers.get(0);

        // Bets: input that is not a number or above the score is asked for again.
        until(() -> inputPrompt() != null, 400);
        answer("lots");
        // Input that is not a number gets the same prompt again. The upper limit is the player's
        // score of 1000.
        assertEquals("Enter a number from 0 to 1000", inputPrompt());
        answer("1500");
        assertEquals("Enter a number from 0 to 1000", inputPrompt());
        answer("500");
        assertEquals(500, GameScreen.bids[1]);
        until(() -> f.stage == 24, 100);
        assertEquals(fq.text, f.messageButton.image.d);

        // The final answer; reading the answers adds the right bid and takes off the wrong one.
        tapLater(f.answerButton);
        answer((String) fq.answers.get(0));
        until(() -> f.stage == 29, 400);
        assertTrue(players[0].highlighted); // the first finalist's answer is read out
        assertSame(f.n(), players[0].n());
        assertEquals(1f, players[0].alpha, 0f);
        until(() -> f.stage == 25, 800);
        // Player 0's score moves by that player's own bid.
        assertEquals(400 - GameScreen.bids[0], players[0].getScore());
        // A right answer adds the bid: 1000 + 500 = 1500. The player who sat out keeps −100.
        assertEquals(1500, players[1].getScore());
        assertEquals(-100, players[2].getScore());
        until(() -> f.stage == -1, 400);
        assertEquals("Congratulations! You won with 1500", f.messageButton.image.d);
        tapMessage(f);
        // Tapping the winner's message closes the game and returns to the menu.
        assertNull(Game.scene.game);
        assertTrue(texts(Game.scene).contains("Play"));
        assertFalse(requested("e=m"));
    }

    @Test
    public void singlePlayer() throws Exception {
        GameScreen g = startGame(7, false);
        // The single player game has only the local player, at index 0.
        assertEquals(1, GameScreen.players.length);
        for (MenuButton b : (ArrayList<MenuButton>) g.cells)
            assertTrue(b.owner == null || !b.owner.auction && !b.owner.cat);
        MenuButton cell = plainCell(g);
        openQuestion(g, cell);
        tapLater(g.answerButton);
        answer((String) cell.owner.answers.get(0));
        assertEquals(cell.owner.price * 100, GameScreen.players[0].getScore());

        // The skip button gives the question up: no points, the right answer is shown.
        waitForNextTurn(g);
        tapMessage(g);
        MenuButton next = plainCell(g);
        openQuestion(g, next);
        until(() -> GameScreen.players[0].n() == null, 100); // the player's tile lies over the button until it fades
        tapLater(g.skipButton);
        until(() -> g.stage == -1, 400);
        // Skipping leaves the score from the first question unchanged.
        assertEquals(cell.owner.price * 100, GameScreen.players[0].getScore());
        // After a skip, the message shows the right answer.
        assertEquals(next.owner.answers.get(0), g.messageButton.image.d);
        assertFalse(requested("e=m"));
    }

    protected static ProgressButton key(OnScreenKeyboard keyboard, int code) {
        for (ProgressButton b : (ArrayList<ProgressButton>) keyboard.keys)
            if (b.actionCode == code)
                return b;
        throw new AssertionError("no key " + code);
    }
}
