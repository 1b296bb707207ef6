/*
 * Runs one round of a quiz board game as a drawable widget. It builds a board of six categories
 * with five priced questions each, lets a player pick a cell, shows the question with a timer,
 * collects buzzes and answers, scores them, and handles auction, cat-in-bag and final-round play.
 * The update method is a state machine on stage: taps and dialog callbacks (onAction, onValue,
 * chooseBet, pickCell) set stage and timers, and each frame advances animations and waits through
 * timeOffset and countdown. Online games go through tick, which posts the client state to a server
 * and reads back the turn, question and scores in syncServerState. Player views, bids and the
 * loaded question lines are static, so later rounds reuse them, and answers are judged by the
 * static match helpers.
 */
package com.obnevo.svoyaigra;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.angle.AngleSurfaceView;
import com.obnevo.svoyaigraeng.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class GameScreen extends TouchWidget implements OnActionListener, StringCallback {
	/**
	 * Kept across instances so scores carry from round to round; the constructor rebuilds the
	 * array only when it is null or in round 1.
	 */
	public static PlayerView[] players;
	/**
	 * One entry per player: 0 means no bid yet, -1 means the player passed, and a positive value
	 * is the stake for an auction question or the final.
	 */
	public static int[] bids;
	/**
	 * Question data split on carriage returns. Round r reads its six board lines starting at
	 * (r-1)*6 and two extra cat-in-bag lines later in the array. Static, so stage 2 downloads it
	 * only once per game.
	 */
	public static String[] subjectLines;
	/**
	 * Final-round lines; the final reads the first seven of them.
	 */
	public static String[] finalLines;
	/**
	 * Static, so the text-entry info message appears only once per process, not once per round.
	 */
	private static boolean infoShown;

	/**
	 * Pools of canned answer words that randomAnswerFor and pickRandom use for computer players;
	 * loadStaticData fills all of them together the first time.
	 */
	public static String[] noAnswers;
	public static String[] yesAnswers;
	public static String[] sheNames;
	public static String[] heNames;
	public static String[] birdNames;
	public static String[] bandNames;
	public static String[] howMuch;
	public static String[] whereWords;
	public static String[] whenWords;

	/**
	 * Shared by every random choice in the game: computer buzzing, bids, cell picks and the choice
	 * of special questions.
	 */
	public static Random random = new Random(System.currentTimeMillis());

	/**
	 * Final-round answers typed in an offline game, indexed by player and read back in stage 28.
	 */
	String[] answers;
	/**
	 * Answers given so far on the current question. showResult lets other players try only while
	 * this is below the player count.
	 */
	int attempts;
	/**
	 * One large text panel reused for the question, results, bidding prompts and online waiting
	 * messages. Its buttonId decides what a tap on it does in onAction.
	 */
	MenuButton messageButton;
	/**
	 * While true, the draw pass paints the marked cells of grid instead of the usual selection
	 * highlight.
	 */
	private boolean gridAnimating;
	/**
	 * Final categories removed so far; when it reaches 6 the one remaining category is played.
	 */
	private int pickedCount;
	/**
	 * Result shown by showResult: 0 wrong, 1 correct, 2 no answer, which picks the color and
	 * whether applause plays.
	 */
	private int resultType;
	/**
	 * The final-round category being played, chosen in stage 22 as the first one not removed.
	 */
	private Round round;
	/**
	 * Whole second of countdown that was last checked for a computer buzz, so the random test in
	 * stage 8 runs once per second and not every frame.
	 */
	private int lastSecond;
	private int waveRadius;
	private int waveCycles;
	/**
	 * Index of the player holding the highest auction bid, or -1 before anyone has bid.
	 */
	int auctionIndex;
	/**
	 * Time of the last accepted tap; onAction ignores taps that come within one second of it.
	 */
	private long lastClick;
	private int gameId;
	/**
	 * Seconds left on the question timer when the local player buzzed; stage 104 sends it to the
	 * server in milliseconds.
	 */
	private float answerTime;
	/**
	 * Position in the score ranking that stage 106 reveals next.
	 */
	private int revealIndex;
	private int serverRound;
	/**
	 * Extra subject that supplies the current cat-in-bag question; its name prefixes the question
	 * text.
	 */
	Round currentRound;
	Question currentQuestion;
	int roundNumber = 0;
	public boolean silent = false;
	/**
	 * Texture regions handed to GlUtil.drawTextureCropped: cropRect for cell highlights and
	 * iconRect for the timer backdrop.
	 */
	int[] cropRect = new int[] { 2, 435, 8, -8 };
	int[] iconRect = new int[] { 513, 476, 108, -120 };
	/**
	 * State of the update machine. -1 means wait for a tap or a dialog, 0 to 46 are local steps,
	 * and 100 to 110 are online steps handled in tick.
	 */
	public int stage = 0;
	/**
	 * Extra subjects used for cat-in-bag questions, taken in order through roundIndex.
	 */
	ArrayList rounds = new ArrayList();
	int roundIndex = 0;
	/**
	 * Board cell under play; categoryCell is the header of its category, and both are highlighted
	 * while blink is 1.
	 */
	MenuButton selectedCell = null;
	MenuButton categoryCell = null;
	MenuButton answerButton = null;
	MenuButton answerButton2 = null;
	MenuButton answerButton3 = null;
	MenuButton skipButton = null;
	MenuButton reportButton = null;
	MenuButton menuButton = null;
	MenuPanel categoriesPanel = null;
	MenuPanel pricePanel = null;

	/**
	 * Marks for the wave animation, indexed as [column][row] on the 5-by-6 board.
	 */
	private byte[][] grid = new byte[5][6];
	/**
	 * Player currently answering, or -1. Online it follows the server's turn instead.
	 */
	int answerer = -1;
	/**
	 * Player who chooses the next cell and who gets the turn after a correct answer.
	 */
	int turnPlayer = 0;
	/**
	 * Seconds left on the visible timer; -1 hides the timer backdrop in the draw pass.
	 */
	float countdown = -1.0f;
	/**
	 * Countdown saved when someone buzzes, so showResult can resume the same clock for the
	 * remaining players.
	 */
	float pausedCountdown = -1.0f;
	int activePlayers = 0;
	/**
	 * Either 0 or 1. At 1 the draw pass paints the highlight and darkens the cell text through 1 -
	 * blink.
	 */
	float blink = 0.0f;
	int blinkCount = 0;

	/**
	 * Board categories for rounds 1 to 3; finalRound holds the seven final categories instead.
	 */
	ArrayList categories = new ArrayList();
	ArrayList finalRound = new ArrayList();
	/**
	 * All board buttons. Category headers have owner null and buttonId equal to the category
	 * number; question cells have a Question owner and buttonId equal to the question id.
	 */
	ArrayList cells = new ArrayList();
	/**
	 * Final-round player whose turn it is to remove a category.
	 */
	int activeIndex = 0;
	/**
	 * Frames until a computer player in the final highlights another category as a hint.
	 */
	private int hintTimer = 0;
	/**
	 * Timer shared by the stages: seconds to wait in most of them, a frame counter in stage 2, a
	 * per-frame scale step in stages 1 and 3, and -99 as a done marker in stage 9.
	 */
	float timeOffset = 0.0f;
	/**
	 * Full length of the current timer, used to turn countdown into the timer icon's angle.
	 */
	private float totalTime = 10.0f;
	private String answer = "";
	GameScene parent = null;
	/**
	 * Wrong answers of the local player, keyed by question id, sent with the statistics when the
	 * round ends.
	 */
	private HashMap wrongAnswers = new HashMap();
	/**
	 * Turns taken in this round. It starts at -1 because beginTurn increments it before it checks
	 * for the 30-question limit.
	 */
	int count = -1;
	int localPlayer = 0;
	/**
	 * A computer player buzzes when a random value in [0, 1) exceeds this; stage 8 lowers it over
	 * time.
	 */
	private double noteProbability = 1.0;
	boolean restored = false;
	boolean online = false;
	/**
	 * Seconds until the next periodic server poll in online mode.
	 */
	private float syncTimer = 0.0f;
	/**
	 * checkAnswer result for the local answer, sent to the server in stage 104.
	 */
	private int answerResult = -1;
	/**
	 * Player whose final answer is being revealed in stages 28 and 29.
	 */
	private int reader = -1;
	/**
	 * Final category row painted as a hint, or -1 for none.
	 */
	private int pickedCategory = -1;
	/**
	 * A computer player commits to its candidate cell only when a random value exceeds this; it
	 * drops by 0.05 after each miss.
	 */
	private float aiHesitation = 0.9f;
	/**
	 * Last game state read from the server: -1 before the first sync, -99 while a sync is under
	 * way or after one fails, else the server's code.
	 */
	private int serverState = -1;
	private int serverQuestion = -1;
	private int spareCounter = 0;
	/**
	 * Index of the player shown as the winner of an online question, or -1 before the reveal finds
	 * one.
	 */
	private int winnerIndex = -1;
	/**
	 * Set by onDisconnect; update and syncServerState then stop their work.
	 */
	boolean closed = false;
	GameMode mode;
	private boolean networkAvailable;
	private boolean downloadEnabled;
	MenuButton roundLabel;
	MenuButton auctionLabel;
	MenuButton catLabel;
	public com.angle.e roundSound;
	public com.angle.e timeOverSound;
	public com.angle.e applaud;
	public com.angle.e buzz;
	public com.angle.e auctionSound;
	public com.angle.e catSound;
	MenuPanel menu;
	/**
	 * Per player: already answered, or not allowed to answer the current question.
	 */
	boolean[] done;
	/**
	 * Per player: plays in the final, which needs a score above zero when stage 20 runs.
	 */
	boolean[] inFinal;
	private String localName;
	private int localSlot;
	com.angle.x timerIcon;

	/**
	 * Builds the labels, sounds, buttons and in-game menu, fixes the player count from the mode,
	 * and creates or restores the player views. Online play never restores from preferences, and
	 * it starts at stage 100 to join a game instead of at the round intro.
	 */
	public GameScreen(int roundNumber, GameScene parent, GameMode mode, boolean loaded, ArrayList names) {
		Game.setInMenu(false);

		this.roundNumber = roundNumber;
		this.parent = parent;
		this.mode = mode;
		this.restored = mode == GameMode.Online ? false : loaded;
		this.online = mode == GameMode.Online;
		loadStaticData();
		this.networkAvailable = GameDataStore.isNetworkAvailable(Game.instance);
		this.downloadEnabled = Game.instance.isNetworkAllowed();
		float scaleX = AngleSurfaceView.j;
		this.width = 740.0f;
		this.height = 540.0f;

		// Round 4 is the final, so its intro label has no round number.
		if (this.roundNumber == 4)
			this.roundLabel = new MenuButton(1, -1,
					Game.res.getString(R.string.final_round), null, false, 40);
		else
			this.roundLabel = new MenuButton(1, -1, roundNumber
					+ Game.res.getString(R.string.round), null, false, 40);
		this.auctionLabel = new MenuButton(7, -1, null, null, false, 20);
		this.catLabel = new MenuButton(8, -1, null, null, false, 20);
		this.roundSound = new com.angle.e(Game.instance, R.raw.round);
		a(this.roundSound);
		this.timeOverSound = new com.angle.e(Game.instance, R.raw.time_over);
		a(this.timeOverSound);
		this.applaud = new com.angle.e(Game.instance, R.raw.applaud);
		a(this.applaud);
		this.buzz = new com.angle.e(Game.instance, R.raw.buzzer);
		a(this.buzz);
		this.auctionSound = new com.angle.e(Game.instance, R.raw.auction);
		a(this.auctionSound);
		this.catSound = new com.angle.e(Game.instance, R.raw.cat);
		a(this.catSound);
		// Skip button; onAction sets countdown to 0 so stage 8 times out on the next frame.
		this.skipButton = new MenuButton(9, -15, null, this, true, 10);

		// Offline is hot-seat play: each player has a button whose id (-11, -12, -13) tells
		// onAction who buzzed. Other modes share a single answer button.
		if (mode == GameMode.Offline) {
			this.answerButton = new MenuButton(2, -11, null, this, true, 10);
			this.answerButton2 = new MenuButton(4, -12, null, this, true, 10);
			this.answerButton3 = new MenuButton(5, -13, null, this, true, 10);
		} else {
			this.answerButton = new MenuButton(2, -3, null, this, true, 10);
		}
		this.reportButton = new MenuButton(3, -5, null, this, true, 10);
		this.menuButton = new MenuButton(6, -10, null, this, false, 10);
		this.menuButton.posX = AngleSurfaceView.h - this.menuButton.getWidth() - 2
				* AngleSurfaceView.j;
		this.menuButton.posY = AngleSurfaceView.i - this.menuButton.getHeight()
				- 2 * AngleSurfaceView.j;
		this.menuButton.maxAlpha = 0.6f;

		// The codes array pairs each menu label, in order, with the code handed to
		// MenuActionListener.
		this.menu = new MenuPanel(new String[] { Game.res.getString(R.string.mcontinue),
				Game.res.getString(R.string.sound)
						+ (GlUtil.muted == false ? Game.res.getString(R.string.on) : Game.res
								.getString(R.string.off)),
								Game.res.getString(R.string.main_menu), "",
								Game.res.getString(R.string.exit) }, new int[] { 0, 3, 1, -1, 2 }, new MenuActionListener(
								this), parent, true, 0.0f);
		// Offline uses one player per given name or three by default. AI and Online always use
		// three players with the local player in the middle seat.
		int numPlayers = 1;
		switch (mode) {
		case Offline:
			if (names != null) {
				numPlayers = names.size();
			} else {
				numPlayers = 3;
			}
			localPlayer = 0;
			turnPlayer = 0;
			// Buttons of seats that do not exist are dropped, so later code skips them by their
			// null checks.
			if (numPlayers < 3) {
				this.answerButton3 = null;
			}
			if (numPlayers < 2) {
				this.answerButton2 = null;
			}
			break;
		case Online:
		case AI:
			numPlayers = 3;
			localPlayer = 1;
			turnPlayer = localPlayer;
			break;
		default:
			break;
		}

		// Per-player arrays are sized here, after the player count is known, and they are created
		// anew for every round.
		bids = new int[numPlayers];
		this.done = new boolean[numPlayers];
		this.inFinal = new boolean[numPlayers];
		SharedPreferences prefs = Game.instance.getPreferences(Context.MODE_PRIVATE);
		this.localName = prefs.getString("player_name", Game.res.getString(R.string.you));
		this.localSlot = prefs.getInt("player_portrait", 0);

		// Later rounds keep the existing views and scores; only the first round, or a missing
		// array, starts fresh and clears PlayerView.pool.
		if (players == null || this.roundNumber == 1) {
			PlayerView.pool = null;
			players = new PlayerView[numPlayers];
			for (int i = 0; i < players.length; i++) {

				if (mode == GameMode.Offline && names != null) {
					players[i] = new PlayerView(i, 10, ((Player) names.get(i)).name);
				} else {
					// Offline computer seats are built with a null name, while the local seat and
					// every online seat take the stored name and portrait.
					if (localPlayer != i && !this.online) {
						players[i] = new PlayerView(i, 10, null);
					} else {
						players[i] = new PlayerView(i, 10, this.localName);
						players[i].portrait = this.localSlot;
					}
				}
				// A restored game overwrites each seat with the name, portrait and score saved
				// under keys that end in the seat index.
				if (this.restored) {
					players[i].text = prefs.getString("player_name_" + i, null);
					players[i].titleView.b(players[i].text);
					players[i].portrait = prefs.getInt("player_portrait_" + i, 0);
					players[i].setScore(prefs.getInt("player_score_" + i, 0));
				}
			}
		}
		// Offline with named players, each answer button shows that player's name.
		if (mode == GameMode.Offline && names != null) {
			this.answerButton.image = new com.angle.A(Game.nameFont, players[0].text, 0, 0, 1);
			this.answerButton.fixedScale = true;
			this.answerButton.alignment = 2;

			if (this.answerButton2 != null) {
				this.answerButton2.image = new com.angle.A(Game.nameFont, players[1].text, 0, 0, 1);
				this.answerButton2.fixedScale = true;
				this.answerButton2.alignment = 2;
			}
			if (this.answerButton3 != null) {
				this.answerButton3.image = new com.angle.A(Game.nameFont, players[2].text, 0, 0, 1);
				this.answerButton3.fixedScale = true;
				this.answerButton3.alignment = 2;
			}

			stage = 0;
		}
		// In rounds 2 and 3 the player with the lowest score starts.
		if (this.roundNumber > 1 && this.roundNumber < 4) {
			// The scan starts from the current turn player, so a tie keeps that player. Example:
			// scores 300, -100, 0 with turnPlayer 0 give min -100 and pick 1.
			int min = players[turnPlayer].getScore();
			int pick = turnPlayer;
			for (int i = 0; i < players.length; i++) {
				if (players[i].getScore() < min) {
					min = players[i].getScore();
					pick = i;
				}
			}
			turnPlayer = pick;
		}

		this.timerIcon = new com.angle.x((int) (73 * scaleX),
				(int) (87 * scaleX), new com.angle.q(Game.instance.surfaceView, (int) (78 * scaleX),
						(int) (78 * scaleX), R.drawable.data, 81, 593, 78, 78));
		// The timer icon starts at 180 degrees; stages 8 and 24 rotate it as countdown falls.
		this.timerIcon.k = 180f;

		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 5; j++)
				grid[j][i] = 0;
		}

		// The menu button is added to the parent scene rather than to this widget, and
		// onDisconnect removes it from there.
		parent.a(this.menuButton);
		parent.az = this.menuButton;
		if (this.online) {
			this.stage = 100;
		}
	}

	/**
	 * Opens a text input for a player's name; PlayerNameCallback2 gets the seat index i so it
	 * knows which player to name.
	 */
	void askPlayerName(String label, int i) {
		Game.instance.showTextInput(String.format(Game.res.getString(R.string.enter_num_name), label),
				Game.res.getString(R.string.enter_name_cap), new PlayerNameCallback2(this, i));
	}

	// Marks the square ring of cells at the given distance around the selected cell.
	private void markRadius(int count) {
		// x is the column and y the row, matching grid[column][row]. Cells outside the board are
		// skipped, and count 0 marks only the selected cell. Example: a cell at column 2, row 3
		// with count 1 marks its eight neighbours.
		int x = selectedCell.owner.column;
		int y = selectedCell.owner.row;

		for (int i = y - count; i <= y + count; i++) {
			if (i > -1 && i < grid[0].length) {
				if (x - count > -1) grid[x - count][i] = 1;
				if (x + count < grid.length) grid[x + count][i] = 1;
			}
		}
		for (int i = x - count; i <= x + count; i++) {
			if (i > -1 && i < grid.length) {
				if (y - count > -1) grid[i][y - count] = 1;
				if (y + count < grid[0].length) grid[i][y + count] = 1;
			}
		}
	}

	@Override
	public void a(GL10 gl) {
		// needsRedraw is cleared at the start, so any stage that changes something visible must
		// set it again.
		needsRedraw = false;
		if (!isEnabled()) {
			super.a(gl);
			return;
		}
		GlUtil.bindTextureWithFilter(Game.texture, gl, GL10.GL_NEAREST);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 0.7f);
		float scaleX = AngleSurfaceView.j;
		float scaleY = AngleSurfaceView.k;
		// Wave frames use the same layout as the board cells built in stage 4: a 90-unit cell grid
		// starting 320 units from the left and 30 from the top.
		if (gridAnimating) {
			gl.glColor4f(1.0f, 1.0f, 0.7f, 1.0f);

			for (int j = 0; j < 6; j++)
				for (int i = 0; i < 5; i++) {
					if (grid[i][j] != 0) {
						GlUtil.drawTextureCropped(gl, cropRect, i * 90 * scaleX + 320
								* scaleX, (j * 90 + 30) * scaleX, 90 * scaleX, 90 * scaleX);
					}
				}
		} else if (selectedCell != null && categoryCell != null) {
			// The highlight is painted only while blink is exactly 1. The text color 1 - blink
			// turns black then and returns to normal when blink is 0.
			if (blink == 1.0f) {
				gl.glColor4f(1.0f, 1.0f, 0.7f, blink);
				GlUtil.drawTextureCropped(gl, cropRect, selectedCell.posX,
						selectedCell.posY, selectedCell.getWidth(),
						selectedCell.getHeight());
				gl.glColor4f(1.0f, 1.0f, 1.0f, blink);
				GlUtil.drawTextureCropped(gl, cropRect, categoryCell.posX,
						categoryCell.posY, categoryCell.getWidth(),
						categoryCell.getHeight());
			}
			if (selectedCell != null)
				selectedCell.image.a(1 - blink, 1 - blink, 1 - blink, 1);
			if (categoryCell != null)
				categoryCell.image.a(1 - blink, 1 - blink, 1 - blink, 1);

		} else if (selectedCell != null && categoryCell == null) {
			if (blink == 1.0f) {
				gl.glColor4f(1.0f, 1.0f, 0.7f, blink);
				GlUtil.drawTextureCropped(gl, cropRect, selectedCell.posX,
						selectedCell.posY, selectedCell.getWidth(),
						selectedCell.getHeight());
			}
			selectedCell.image.a(1 - blink, 1 - blink, 1 - blink, 1);
		}
		// In the final, the row of the hinted category is painted semi-transparent over the
		// categories panel.
		if (pickedCategory >= 0 && categoriesPanel != null) {
			gl.glColor4f(1.0f, 1.0f, 0.7f, 0.5f);

			GlUtil.drawTextureCropped(gl, cropRect, 5 * scaleX +
				categoriesPanel.layout.posX, categoriesPanel.layout.getRowTop(pickedCategory),
				categoriesPanel.layout.getWidth() - 10 * scaleX, categoriesPanel.layout.rowHeight * scaleX);
		}
		// The filter switches to linear after the nearest-filtered highlights, so the timer
		// backdrop and the children use smooth scaling.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);

		if (countdown != -1) {
			gl.glColor4f(1, 1, 1, 1.0f);
			GlUtil.drawTextureCropped(gl, iconRect, 20 * scaleX, 20
					* scaleY, iconRect[2] * scaleX, -iconRect[3] * scaleY);
		}
		super.a(gl);
	}

	@Override
	public float getWidth() {
		return width * AngleSurfaceView.j;
	}

	@Override
	public float getHeight() {
		return height * AngleSurfaceView.k;
	}

	@Override
	public void onAction(int code, MenuButton source) {

		// Any tap within one second of the previous accepted tap is dropped, even on a different
		// button, so double taps cannot answer or bid twice.
		if (System.currentTimeMillis() - lastClick < 1000)
			return;
		lastClick = System.currentTimeMillis();
		// Report button: the local answer is sent as a disputed answer. Offline it is also
		// credited at once, and the button is then removed.
		if (source.buttonId == -5) {
			if (answer != null && !"".equals(answer)) {
				if (!this.online && selectedCell != null) {
					// A reported answer is credited to the local player as if it had been correct:
					// price*round*100, or the bid for an auction or the final.
					int point = selectedCell.owner.price * roundNumber * 100;
					int credit = selectedCell.owner.auction
							&& bids[localPlayer] > 0 || roundNumber == 4 ? bids[localPlayer] : point;
					players[localPlayer].addScore(credit);
				}
				GameDataStore.reportEvent(answer, selectedCell.owner.id);
				Game.instance.showMessage(101,
						Game.res.getString(R.string.sent_caption),
						Game.res.getString(R.string.sent_correct),
						0);
			}
			c(reportButton);
		} else if (source.buttonId == -6) {
			timeOffset = 0;

			for (int i = 0; i < players.length; i++)
				players[i].blinkAlpha = 0.0f;
		} else if (source.buttonId == -4) {
			attempts = 0;
			for (int i = 0; i < done.length; i++)
				done[i] = false;
			for (int i = 0; i < bids.length; i++)
				bids[i] = 0;
			auctionIndex = -1;
			beginTurn();
		} else if ((source.owner != null && source.buttonId == -2)
				|| source.buttonId == -3) {

			if (!done[localPlayer] && mode != GameMode.Offline)
				askAnswer(localPlayer);
			else
				buzz.a(1.0f, false);
		} else if (source.buttonId == -7) {
			timeOffset = 0;
			for (int i = 0; i < players.length; i++) {
				players[i].blinkAlpha = 0.0f;
			}
		} else if (source.buttonId == -8) {
			askAnswer(localPlayer);
		} else if (source.buttonId == -9) {
			parent.endGame();
		} else if (source.buttonId == -10) {
			if (menu.n() == null) {
				this.menu.show();
			} else {
				menu.hide();
			}
		} else if (source.buttonId == -11) {
			localPlayer = 0;
			if (!done[localPlayer])
				askAnswer(localPlayer);
			else
				buzz.a(1.0f, false);
		} else if (source.buttonId == -12) {
			localPlayer = 1;
			if (!done[localPlayer])
				askAnswer(localPlayer);
			else
				buzz.a(1.0f, false);
		} else if (source.buttonId == -13) {
			localPlayer = 2;
			if (!done[localPlayer])
				askAnswer(localPlayer);
			else
				buzz.a(1.0f, false);
		} else if (source.buttonId == -14) {
			chooseBet(localPlayer);
		} else if (source.buttonId == -15) {
			countdown = 0;
		} else if (source.owner != null && source.buttonId >= 1) {
			if (mode == GameMode.Offline)
				localPlayer = turnPlayer;
			if (turnPlayer == localPlayer)
				chooseCell(source);
			else
				buzz.a(1.0f, false);
		}
	}

	/**
	 * Finds the board cell with the given question id and opens it. stage is forced to -1 first,
	 * because chooseCell does nothing in any other stage.
	 */
	private void selectByCode(int code) {
		selectedCell = null;
		for (MenuButton b : (ArrayList<MenuButton>) cells) {
			if (b.owner != null && b.buttonId == code) {
				selectedCell = b;
				break;
			}
		}
		if (selectedCell != null) {
			stage = -1;
			chooseCell(selectedCell);
		}
	}

	/**
	 * Starts play of a board cell. It only works while the game waits for input (stage -1) and the
	 * screen is open, then moves to stage 5, which blinks the cell.
	 */
	private void chooseCell(MenuButton source) {
		if (closed || stage != -1)
			return;
		selectedCell = source;
		this.timeOffset = 0;
		stage = 5;
		blinkCount = 0;

		// Online, only the player whose turn the server reports tells the server which question
		// was chosen.
		if (online) {
			this.hideWaitLabel();

			if (answerer == localPlayer) {
				GameDataStore.postParams(new String[] { "o", "k" },
						new String[] {
								"i",
								GameDataStore.joinAndEncrypt(new Object[] { Game.getPlayerKey(),
										players[localPlayer].slot,
										this.gameId,
										ClientState.QuestionSelected.code,
										selectedCell.owner.id })
								});
			}
		}

		// Finds the category header of the chosen question and disables every other button, so
		// only this cell and its header stay active during play.
		for (MenuButton b : (ArrayList<MenuButton>) cells) {
			if (b.owner == null && b.buttonId == source.owner.categoryId)
				categoryCell = b;
			b
					.setEnabled((b.owner != null && source.owner.id == b.owner.id)
							|| (b.owner == null && b.buttonId == source.owner.categoryId));
		}
		// Auction and cat-in-bag questions go to the wave animation (stage 15) only with more than
		// one player; a single player plays them as normal questions.
		if (players.length > 1
				&& (selectedCell.owner.auction || selectedCell.owner.cat)) {

			stage = 15;
			if (selectedCell.owner.auction)
				auctionSound.a(1.0f, false);
			else if (selectedCell.owner.cat)
				catSound.a(1.0f, false);
		}

	}

	/**
	 * Clears the per-question state and returns to the board for the next choice. count grows by
	 * one on each call, so a round that starts at -1 ends on the 31st call, after 30 questions.
	 */
	private void beginTurn() {
		answerTime = 0;
		answer = "";
		answerResult = 0;

		for (int i = 0; i < players.length; i++) {
			players[i].startFade(0, 10, false);
		}
		resetCells();
		if (reportButton.n() != null)
			reportButton.fadeOut(5);
		if (messageButton != null)
			messageButton.fadeOut(1);
		if (online) {
			if (answerer == localPlayer)
				showOthersWait();
			showStatus(null, 0, 0, 0, 0);
		}

		GameScene.background.showGrid = true;
		selectedCell = null;
		categoryCell = null;
		needsRedraw = true;
		// Restored games reach here with count rebuilt in stage 4, so the round still ends after
		// the last open cell.
		count++;
		Game.startMusic();
		// After 30 questions the round ends. In round 3, an online game (which has no final) or a
		// local score of zero or less goes straight to the result screen.
		if (count >= 30) {
			if (roundNumber == 3 && (online || players[localPlayer].getScore() <= 0)) {
				stage = 25;
				timeOffset = 0;
				GameScene.background.showGrid = false;
				stopGameMusic();

				for (MenuButton b : (ArrayList<MenuButton>) cells) {
					b.setEnabled(false);
				}
			} else {
				GameScene.background.showGrid = false;
				stopGameMusic();
				parent.nextRound();
				GameDataStore.sendStatistics(wrongAnswers);
			}
		} else {
			// A computer turn goes to stage 11, where it picks a cell after three seconds.
			if (turnPlayer != localPlayer && mode == GameMode.AI) {
				timeOffset = 3;
				stage = 11;
				aiHesitation = 1.0f;
			}
			// The turn player's view moves to the corner, and a remote online player gets a
			// different fade from everyone else.
			n().a(players[turnPlayer]);
			players[turnPlayer].setAnswerText((String) null);
			players[turnPlayer].setPosition(AngleSurfaceView.h - players[turnPlayer].getWidth() - 20
				* AngleSurfaceView.j, AngleSurfaceView.i - players[turnPlayer].getHeight());

			if (turnPlayer != localPlayer && mode == GameMode.Online)
				players[turnPlayer].startFade(20, 5, true);
			else
				players[turnPlayer].startFade(4, 5, true);
		}
		// The menu button is reset and added again, because stage 6 fades it out while a question
		// is shown.
		menuButton.reset();
		parent.a(menuButton);

	}

	private void stopGameMusic() {
		if (!silent)
			Game.stopMusic();
	}

	/**
	 * Stops the timer and takes an answer from the given player, or from nobody when player is -1.
	 * The remaining time is kept in pausedCountdown, so showResult can resume it for others after
	 * a wrong answer.
	 */
	private void askAnswer(int player) {
		stage = -1;
		pausedCountdown = countdown;
		countdown = -1;
		answerButton.fadeOut(10);
		if (answerButton2 != null)
			answerButton2.fadeOut(10);
		if (answerButton3 != null)
			answerButton3.fadeOut(10);
		if (skipButton != null)
			skipButton.fadeOut(10);
		this.c(this.timerIcon);
		// The final (round 4) does not highlight the answering player.
		if (player > -1 && roundNumber < 4) {
			players[player].highlighted = true;
		}
		// Online, answerer comes from the server through syncServerState, so it is not set
		// locally.
		if (!this.online)
			answerer = player;

		// The local player types the answer. With the keyboard setting the question text is
		// repeated in the prompt, prefixed by the cat subject or category name like the on-screen
		// message.
		if (player == localPlayer) {
			answerTime = pausedCountdown;
			if (GlUtil.useKeyboard) {
				String question = selectedCell != null && selectedCell.owner.cat && currentRound != null
						? currentRound.text.replace("\n", " ") + ":\n"
						: categoryCell != null ? categoryCell.image.d.replace("\n", " ") + ":\n" : "";
				promptAnswer(question + (selectedCell != null ? selectedCell.owner.text : ""), "", true);
			} else
				Game.instance.showTextDialog(null, Game.res.getString(R.string.your_answer) + players[localPlayer].text + " ?", this, false);
			if (infoShown == false) {
				Game.instance.showMessage(
					101,
					Game.res.getString(R.string.info_cap),
					Game.res.getString(R.string.enter_text_info),
					0);
				infoShown = true;
			}

		} else if (this.online) {
			answer = Game.res.getString(R.string.no_answer);
			answerTime = 0;
			stage = 104;
		} else if (player == -1) {
			showResult(Game.res.getString(R.string.answer) + ":",
					player == -1 ? 2 : 1);
		} else {

			// The computer player either gives a prepared wrong answer or a correct one.
			if (random.nextDouble() > players[answerer].weight * GlUtil.difficulty) {
				// A computer player answers correctly with probability weight*difficulty.
				// Otherwise it prefers a prepared "wg-" answer and removes it so it is not reused,
				// or falls back to a random answer suited to the question type.
				String wrongAnswer = randomAnswerFor(selectedCell.owner.text);
				String prepared = null;
				for (String a : (ArrayList<String>) selectedCell.owner.answers) {
					if (a.startsWith("wg-")) {
						wrongAnswer = a.substring(3, a.length());
						prepared = a;
						break;
					}
				}
				if (prepared != null)
					selectedCell.owner.answers.remove(prepared);
				onValue(wrongAnswer);
			} else {
				// This loop keeps the last entry that is not a prepared wrong answer. Example:
				// "Paris (France)." is cut before the bracket and stripped of dots, brackets and
				// quotes, giving "Paris".
				String rightAnswer = "";
				for (String a : (ArrayList<String>) selectedCell.owner.answers) {
					if (!a.startsWith("wg-")) {
						rightAnswer = a;
					}
				}
				// Drop the bracketed part of the answer
				int bracket = rightAnswer.indexOf("(");
				if (bracket > 1)
					rightAnswer = rightAnswer.substring(0, bracket).trim();
				rightAnswer = rightAnswer.replace(".", "");
				rightAnswer = rightAnswer.replace("(", "");
				rightAnswer = rightAnswer.replace(")", "");
				rightAnswer = rightAnswer.replace("\"", "");
				onValue(rightAnswer);
			}
		}
	}

	/**
	 * Shows the question with an answer field through the parent scene. NameEntryCallback gets
	 * allowRetry so the answer can be entered again.
	 */
	final void promptAnswer(String question, String label, boolean allowRetry) {
		if (messageButton != null)
			messageButton.alignment = 0;

		parent.showQuestion(question, Game.res.getString(R.string.your_answer)
				+ players[localPlayer].text + " ?",
				label, new NameEntryCallback(this, allowRetry), false);
	}

	/**
	 * Receives an answer from a dialog or a computer player. A null answer means time ran out.
	 */
	@Override
	public void onValue(String answer) {
		// Only the local answer and online answers are kept in answer; computer answers are scored
		// but not stored here.
		if (answerer == localPlayer || online)
			this.answer = answer;
		if (mode == GameMode.Offline) {
			if (answerButton != null)
				answerButton.fadeOut(5);
			if (answerButton2 != null)
				answerButton2.fadeOut(5);
			if (answerButton3 != null)
				answerButton3.fadeOut(5);
			if (skipButton != null)
				skipButton.fadeOut(5);
		}
		// Offline final: each player's text is stored and the other players' buttons stay, and the
		// reveal (stage 27) starts only when every done flag is true.
		if (roundNumber == 4) {
			if (mode == GameMode.Offline) {
				this.answers[localPlayer] = answer;
				done[localPlayer] = true;
				if (done[0] == false)
					this.a(answerButton);
				if (done.length > 1 && done[1] == false)
					this.a(answerButton2);
				if (done.length > 2 && done[2] == false)
					this.a(answerButton3);
				for (int i = 0; i < done.length; i++) {
					if (!done[i])
						return;
				}
			}
			stage = 27;
			timeOffset = -1;
		} else {
			// Outside the final, all players line up along the bottom so the answer shows under
			// each of them.
			for (int i = 0; i < players.length; i++) {
				this.n().a(players[i]);
				PlayerView play = players[i];
				play.posX = 20 * AngleSurfaceView.j + play.getWidth() * i;
				play.posY = AngleSurfaceView.i - play.getHeight();
				play.startFade(3, 10, true);
			}
			if (answer != null && answerer != -1) {
				// Value at stake is price*round*100, or the bid for an auction when the answerer
				// bid. Example: price 3 in round 2 gives 600.
				int point = selectedCell.owner.price * roundNumber * 100;
				if (selectedCell.owner.auction && bids[answerer] > 0)
					point = bids[answerer];
				done[answerer] = true;
				if (!online)
					players[answerer].setAnswerText(answer.trim());

				answerResult = checkAnswer(answer.trim());
				// A correct offline answer adds the value and makes the answerer the next turn
				// player. Online, the result is only sent to the server in stage 104.
				if (answerResult == 1) {
					if (online)
						stage = 104;
					else {
						if (roundNumber < 4)
							players[answerer].addScore(point);
						else
							players[answerer].addScore(bids[localPlayer]);
						turnPlayer = answerer;
						showResult(Game.res.getString(R.string.correct) + ":", 1);
					}
				} else {
					buzz.a(1.0f, false);
					if (online)
						stage = 104;
					else {
						GameDataStore.userInfo = answerer + "," + (players != null ? (Object) players.length : "null") + ","
								+ (answerer > -1 && players != null && answerer < players.length ? (Object) players[answerer] : "NULL") + "," + this.mode;

						if (roundNumber < 4)
							players[answerer].addScore(-point);
						else
							players[answerer].addScore(-bids[localPlayer]);

						showResult(Game.res.getString(R.string.incorrect), 0);
					}
					// A wrong local answer is kept for statistics only when it is not blank,
					// passes GlUtil.isClean and the player has at least 100 points.
					if (selectedCell != null
							&& answerer == localPlayer
							&& answer.trim().length() > 0 && GlUtil.isClean(answer)
							&& players[localPlayer].getScore() >= 100)
						wrongAnswers.put(selectedCell.owner.id, answer);
				}
			} else {
				// Time ran out. The assigned answerer of an auction or cat question loses the
				// value and is shown as not knowing.
				timeOverSound.a(1.0f, false);
				if (online) {
					answerResult = 0;
					stage = 104;
				} else {
					if (answerer != -1) {
						int point = selectedCell.owner.price * roundNumber * 100;
						if (selectedCell.owner.auction && bids[answerer] > 0)
							point = bids[answerer];
						players[answerer].addScore(-point);
						players[answerer].setAnswerText(Game.res
								.getString(R.string.dont_know));
					}
					// An unanswered cat-in-bag question also costs the turn player the question
					// value, once.
					if (selectedCell.owner.cat && answerer != turnPlayer) {
						players[turnPlayer].addScore(-(this.roundNumber
								* currentQuestion.price * 100));
						players[turnPlayer].setAnswerText(Game.res
								.getString(R.string.dont_know));
					}
					showResult(Game.res.getString(R.string.answer) + ":", 2);
				}
			}
		}
	}

	/**
	 * Shows the outcome of an answer. After a wrong or empty answer with time left and players
	 * still able to try, it resumes the timer and goes to stage 12. Otherwise it freezes the
	 * message and goes to stage 9 to reveal the answer.
	 */
	private void showResult(String result, int resultType) {
		messageButton.image.b("");
		// attempts counts answers on this question. Example with three players: after two wrong
		// answers attempts is 2, still below 3, so the third player may still try.
		attempts++;

		// A question leaves the board as soon as anyone answers it or time runs out.
		if (selectedCell != null)
			selectedCell.owner.onBoard = false;
		if (resultType == 0) {
			messageButton.image.b(result);
			messageButton.image.a(1, 0.2f, 0, 1);
		}

		// Other players may still answer while time is left.
		if (answerer != -1 && players.length > 1 && attempts < players.length
				&& (resultType == 0 || resultType == 2)) {
			// Offline buttons come back only for players still able to answer. In AI mode skip
			// appears only when seats 0 and 2 are done and the local seat 1 is not.
			done[answerer] = true;
			if (pausedCountdown > 0) {
				messageButton.alignment = 0;

				if (mode == GameMode.Offline) {
					if (done[0] == false)
						this.a(answerButton);
					if (done.length > 1 && done[1] == false)
						this.a(answerButton2);
					if (done.length > 2 && done[2] == false)
						this.a(answerButton3);
				}
				if (mode == GameMode.Offline
						|| (mode == GameMode.AI && done[0] && done[2] && done[1] == false))
					this.a(skipButton);
				countdown = pausedCountdown;
				this.a(this.timerIcon);
				timeOffset = 3;
				stage = 12;
				return;
			}
		}

		messageButton.image.b(result);
		messageButton.alignment = 1;
		if (resultType == 1)
			messageButton.image.a(0, 1, 0, 1);
		else if (resultType == 0)
			messageButton.image.a(1, 0.2f, 0, 1);

		// Disabled here; stage 9 enables the message once players[0] has been removed, and only
		// then starts the answer reveal.
		messageButton.alignment = 1;
		messageButton.buttonId = -6;
		messageButton.setEnabled(false);

		countdown = -1;
		this.c(this.timerIcon);

		// Five seconds of result display before stage 9 fades the message out.
		timeOffset = 5;
		stage = 9;
		this.resultType = resultType;
	}

	/**
	 * Re-enables every header and every question still on the board, and restores full opacity
	 * after a question faded its cell.
	 */
	public void resetCells() {
		for (MenuButton b : (ArrayList<MenuButton>) cells) {
			// owner.onBoard true marks a question still on the board. Only those cells and the
			// category headers stay clickable.
			b.setEnabled(b.owner == null || b.owner.onBoard);
			b.alpha = 1.0f;
			if (b.image == null || b.owner == null) continue;
			if (b.owner.onBoard)
				b.image.a(1.0f, 0.96f, 0.7f, 1.0f);
			else
				b.image.a(1.0f, 0.96f, 0.7f, 1.0f);
		}
	}

	@Override
	public com.angle.l a(com.angle.l object) {
		if (object instanceof MenuButton)
			((MenuButton) object).reset();

		return super.a(object);
	}

	@Override
	public void update(float delta) {
		// After onDisconnect, or before any players exist, only the children update.
		if (closed || players == null) {
			super.update(delta);
			return;
		}

		// A frame longer than one second, for example after the app was paused, counts as zero so
		// timers do not jump ahead.
		float dx = delta > 1.0f ? 0.0f : delta;
		float scaleX = AngleSurfaceView.j;
		float scaleY = AngleSurfaceView.k;

		// Online games poll the server every five seconds once a first state has been read.
		if (mode == GameMode.Online) {
			syncTimer -= dx;
			if (this.serverState != -1 && syncTimer <= 0) {
				syncServerState();
				syncTimer = 5;
			}
		}

		switch (stage) {
		// Round intro: the round label appears centered at (400, 300) in scaled units and grows by
		// 0.1 per frame.
		case 0:
			roundSound.a(1.0f, false);
			roundLabel.setPosition(400 * scaleX - roundLabel.getWidth() / 2,
					scaleY * 300 - roundLabel.getHeight() / 2);
			roundLabel.scale = 0.1f;
			this.a(roundLabel);
			timeOffset = 0.1f;
			stage++;
			parent.c(parent.connectLabel);

			needsRedraw = true;
			break;
		case 1:
			roundLabel.scale += timeOffset;
			roundLabel.setPosition(400 * scaleX - roundLabel.getWidth() / 2,
					scaleY * 300 - roundLabel.getHeight() / 2);
			// About 14 frames of growth take the scale from 0.1 to 1.5. The connecting label is
			// shown only when question data still has to be loaded.
			if (roundLabel.scale >= 1.5f) {
				stage = 2;
				if (!restored && subjectLines == null) {
					parent.connectLabel
							.setImage(Game.res.getString(R.string.inet_connect));
					parent.a(parent.connectLabel);
					timeOffset = 0;
				}
			}
			needsRedraw = true;
			break;
		case 2:
			// Here timeOffset counts frames, so loading starts after 30 frames.
			timeOffset++;
			if (timeOffset >= 30) {
				int[] catIds;
				int[] auctionIds;
				// A fresh game downloads board and final data with the player key. Outside online
				// play it falls back to the local cache when a download is missing, and with no
				// data at all the game ends with an error shown on the UI thread.
				if (!restored && subjectLines == null) {
					String subjectData = null;
					String finalData = null;

					if (downloadEnabled) {
						subjectData = GameDataStore
								.downloadText(GameDataStore.baseUrl
										+ "g=q&k="
										+ GameDataStore.encryptText(Game
												.getPlayerKey()), null, true);
						finalData = GameDataStore
								.downloadText(GameDataStore.baseUrl
										+ "g=d&k="
										+ GameDataStore.encryptText(Game
												.getPlayerKey()), null, true);
					}
					if (mode != GameMode.Online && Game.cache.countUnusedSubjects() > 0
							&& (subjectData == null || finalData == null)) {
						subjectData = Game.cache.takeNextSubject();
						finalData = Game.cache.takeNextFinal();
					}
					if (subjectData == null || finalData == null) {
						parent.resetRound();
						parent.endGame();
						Game.instance
								.runOnUiThread(new ConnectionErrorRunnable(
										this));
						return;
					}
					// The raw text is saved with carriage returns replaced by "<sl>", so a
					// restored game can split it back; older saves split on newlines.
					SharedPreferences.Editor prefs = Game.instance
							.getPreferences(Context.MODE_PRIVATE).edit();
					prefs.putString("subjects_store", subjectData.replace("\r",
							"<sl>"));
					prefs.putString("final_store", finalData.replace("\r",
							"<sl>"));
					prefs.commit();
					subjectLines = subjectData.split("\r");
					finalLines = finalData.split("\r");
					catIds = null;
					auctionIds = null;
				} else if (restored) {
					SharedPreferences preferences = Game.instance
							.getPreferences(Context.MODE_PRIVATE);
					String subjectData = preferences.getString(
							"subjects_store", null);
					if (subjectData.contains("<sl>")) {
						subjectLines = subjectData.split("<sl>");
						finalLines = preferences.getString("final_store",
								null).split("<sl>");
					} else {
						subjectLines = subjectData.split("\n");
						finalLines = preferences.getString("final_store",
								null).split("\n");
					}
					// A restored game reads the saved ids of auction and cat questions, so the
					// same cells are special again.
					if (preferences.getString("auctions", "").length() > 0) {
						String[] idStrings = preferences.getString(
								"auctions", "").split(",");
						auctionIds = new int[idStrings.length];

						for (int i = 0; i < idStrings.length; i++) {
							auctionIds[i] = Integer
									.parseInt(idStrings[i]);
						}
					} else {
						auctionIds = null;
					}
					if (preferences.getString("cats", "").length() > 0) {
						String[] idStrings = preferences.getString(
								"cats", "").split(",");
						catIds = new int[idStrings.length];

						for (int i = 0; i < idStrings.length; i++) {
							catIds[i] = Integer.parseInt(idStrings[i]);
						}
					} else {
						catIds = null;
					}
				} else {
					catIds = null;
					auctionIds = null;
				}

				parent.c(parent.connectLabel);
				int startIndex = (roundNumber - 1) * 6;
				if (roundNumber == 4)
					startIndex = 0;
				ArrayList availableQuestions = new ArrayList();
				// Pick two auction and two cat-in-bag questions at random,
				// two in a row never from the same category.
				for (int i = 0; i < 30; i++) {
					availableQuestions.add(i);
				}

				// Board positions run 0 to 29, and position/5 is the category row. Example: if the
				// first auction is 7 (row 1), a pick of 9 (also row 1) is retried by i--.
				// Positions taken for auctions are removed, so a cat pick cannot reuse one.
				int[] auctionQuestions = new int[2];
				for (int i = 0; i < auctionQuestions.length; i++) {
					int pick = (int) (random.nextDouble() * availableQuestions
							.size());
					int questionIndex = ((Integer) availableQuestions.get(pick));
					if (i > 0
							&& questionIndex / 5 == auctionQuestions[i - 1] / 5) {
						i--;
					} else {
						auctionQuestions[i] = (Integer) availableQuestions
								.get(pick);
						availableQuestions.remove(pick);
					}
				}
				int[] catQuestions = new int[2];
				for (int i = 0; i < catQuestions.length; i++) {
					int pick = (int) (random.nextDouble() * availableQuestions
							.size());
					int questionIndex = ((Integer) availableQuestions.get(pick));
					if (i > 0
							&& questionIndex / 5 == catQuestions[i - 1] / 5) {
						i--;
					} else {
						catQuestions[i] = questionIndex;
						availableQuestions.remove(pick);
					}
				}
				int categoryCounter = 0;
				int questionCount = 0;

				// Rounds 1 to 3 read six category lines; the final reads seven so that six can be
				// removed.
				for (int i = startIndex; i < startIndex + 6
						+ (roundNumber == 4 ? 1 : 0); i++) {

					String lineData;
					if (roundNumber < 4)
						lineData = subjectLines[i];
					else
						lineData = finalLines[i];
					// A line is tab separated. The first field is "number~name"; each further
					// field holds "id~text", then '#'-separated answer parts whose text follows
					// the '~'.
					String[] items = lineData.split("\t");
					String categoryName = items[0];
					String[] nameParts = categoryName.split("~");
					GameDataStore.userInfo = categoryName;
					String subCategory = "-----";
					if (nameParts.length >= 2)
						subCategory = nameParts[1];
					Round category = new Round(Integer
							.parseInt(nameParts[0]), categoryCounter++,
							subCategory);
					int qc = 1;
					for (int ix = 1; ix < items.length; ix++) {

						String[] actionAnswer = items[ix].split("#");
						String questionInfo = actionAnswer[0];

						String[] questionItems = questionInfo.split("~");

						// add all answers.
						ArrayList answerList = new ArrayList();
						// A malformed answer part is logged, and the question keeps whatever
						// answers were parsed before it.
						try {
							for (int ai = 1; ai < actionAnswer.length; ai++) {
								String potAnswer = actionAnswer[ai];
								answerList.add(potAnswer.split("~")[1]);
							}
						} catch (Exception e) {
							Log.e(Game.TAG, e.getMessage(), e);
						}

						Question item;
						GameDataStore.userInfo = items[ix];
						try {
							int id = Integer.parseInt(questionItems[0].trim());
							String text = questionItems[1];
							// Price is the position within the category, 1 to 5, and the column
							// index on the board is price - 1.
							int price = qc++;
							item = new Question(id, category.number, text,
									answerList, price);
						} catch (NumberFormatException e) {
							GameDataStore.logError(e);
							item = null;
						}

						// It's possible that this question will be
						// auction or cat-in-bag, check table above.
						if (players.length > 1 && !online) {
							if (auctionIds != null) {
								for (int ij = 0; ij < auctionIds.length; ij++) {
									if (item.id == auctionIds[ij])
										item.auction = true;
								}
							} else {
								for (int ij = 0; ij < auctionQuestions.length; ij++) {
									if (questionCount == auctionQuestions[ij])
										item.auction = true;
								}
							}
							if (catIds != null) {
								for (int ij = 0; ij < catIds.length; ij++) {
									if (item.id == catIds[ij])
										item.cat = true;
								}
							} else {
								for (int ij = 0; ij < catQuestions.length; ij++) {
									if (questionCount == catQuestions[ij])
										item.cat = true;
								}
							}
						}
						questionCount++;
						category.answers.add(item);
					}
					if (roundNumber < 4)
						categories.add(category);
					else
						finalRound.add(category);
				}
				// Extra subjects used for cat-in-bag questions.
				if (roundNumber < 4) {
					for (int i = (roundNumber - 1) * 2 + 18; i < (roundNumber - 1) * 2 + 20; i++) {
						String primaryData = subjectLines[i];
						String[] subtopics = primaryData.split("\t");
						String mainTopic = subtopics[0];
						String[] topicDetails = mainTopic.split("~");
						String subTopic = "-----";
						if (topicDetails.length >= 2)
							subTopic = topicDetails[1];
						Round catSubject = new Round(Integer
								.parseInt(topicDetails[0]),
								categoryCounter++, subTopic);

						int qc = 1;
						for (int ix = 1; ix < subtopics.length; ix++) {

							String[] actionAnswer = subtopics[ix].split("#");

							String questionInfo = actionAnswer[0];

							String[] questionItems = questionInfo.split("~");

							// add all answers.
							ArrayList answerList = new ArrayList();
							try {
								for (int ai = 1; ai < actionAnswer.length; ai++) {
									String potAnswer = actionAnswer[ai];
									answerList.add(potAnswer.split("~")[1]);
								}
							} catch (Exception e) {
								Log.e(Game.TAG, e.getMessage(), e);
							}
							GameDataStore.userInfo = mainTopic;

							Question question = new Question(
									Integer.parseInt(questionItems[0]),
									catSubject.number, questionItems[1], answerList,
									qc);
							qc++;
							questionCount++;
							catSubject.answers.add(question);
						}

						rounds.add(catSubject);
					}
				}
				// A negative step makes stage 3 shrink the label again.
				timeOffset = -0.1f;
				stage++;
				needsRedraw = true;
			}
			break;
		case 3:
			roundLabel.scale += timeOffset;
			roundLabel.setPosition(400 * scaleX - roundLabel.getWidth() / 2,
					scaleY * 300 - roundLabel.getHeight() / 2);
			// Once the label is small, the board is built (stage 4) or the final begins (stage
			// 20).
			if (roundLabel.scale <= 0.1f) {
				c(roundLabel);
				if (roundNumber < 4)
					stage = 4;
				else
					stage = 20;
			}
			needsRedraw = true;
			break;
		case 4: {
			// Builds the board buttons from categories, then starts the first turn.
			GameScene.background.showGrid = true;
			Game.startMusic();

			HashMap map = new HashMap();

			// A restored game reads "questions" as '#'-separated "id,flag" pairs, where flag 1
			// keeps a question on the board.
			if (this.restored) {
				SharedPreferences prefs = Game.instance
						.getPreferences(Context.MODE_PRIVATE);
				String questions = prefs.getString("questions", null);
				String[] qs = questions.split("#");
				for (String item : qs) {
					String[] parts = item.split(",");
					map.put(Integer.parseInt(parts[0]), Integer
							.parseInt(parts[1]));
				}
			}

			posX = 30 * scaleX;
			posY = 30 * scaleX;
			float boxSize = 30 * scaleX;
			int index = 0;

			for (Round c : (ArrayList<Round>) categories) {

				float s = 0.7f;
				if (c.text.contains("\n"))
					s = 0.5f;
				MenuButton categoryButton = new MenuButton(-1, c.number,
						c.text, null, true, 20, s, null);
				categoryButton.setPosition(boxSize, (index * 90 + 30)
						* scaleX);
				categoryButton.width = 290;
				categoryButton.height = 90;
				categoryButton.alpha = 0;
				categoryButton.fixedScale = true;

				a(categoryButton);
				cells.add(categoryButton);
				for (Question q : (ArrayList<Question>) c.answers) {

					int id = q.id;
					// The label is the point value. Example: price 4 in round 3 shows 1200.
					String cost = "" + (roundNumber * 100 * q.price);

					int time = (c.level + q.price) * 3;
					MenuButton item;
					item = new MenuButton(-1, id, cost,
							this, true, time, 0.8f, q);
					// Cells are placed on the same 90-unit grid that the wave animation draws, and
					// row and column are stored on the question for markRadius.
					item.setPosition(((q.price - 1) * 90 + 320) * scaleX,
							(index * 90 + 30) * AngleSurfaceView.j);
					item.width = 90;
					item.height = 90;
					item.image.a(1.0f, 0.96f, 0.7f, 1.0f);
					item.fixedScale = true;
					q.column = (q.price - 1);
					q.row = index;
					item.alpha = 0;
					// Questions missing from the saved map keep their default board state.
					if (map.containsKey(q.id)) {
						q.onBoard = (Integer) map.get(q.id) == 1;
						item.setEnabled(q.onBoard);
					}
					a(item);

					cells.add(item);
				}

				index++;
			}
			stage = -1;
			if (restored) {
				SharedPreferences prefs = Game.instance
						.getPreferences(Context.MODE_PRIVATE);
				localPlayer = prefs.getInt("this_player", 0);
				answerer = prefs.getInt("ans_player", 0);
				count = prefs.getInt("rounds_done", 0);
				int answered = 0;
				for (int i = 0; i < cells.size(); i++) {
					if (((MenuButton) cells.get(i)).owner != null
							&& ((MenuButton) cells.get(i)).owner.onBoard)
						answered++;
				}
				// The turn counter is rebuilt from the number of open cells, less the one that
				// beginTurn adds before it ends the round at 30.
				count = 30 - answered - 1;
				// The message panel is prepared here because a restored game can resume straight
				// into a question.
				ensureRoundPanel();
			}
			beginTurn();
			// Online boards wait for the server in stage 102 instead of taking a turn locally.
			if (online)
				stage = 102;
			needsRedraw = true;
			break;
		}
		// Blinks the chosen cell: blink flips every 0.15 s, and after ten flips (1.5 s) it ends at
		// 0 and the question appears.
		case 5:
			timeOffset -= dx;
			if (timeOffset <= 0) {
				blink = blink == 0.0f ? 1.0f : 0.0f;
				blinkCount++;
				timeOffset = 0.15f;
				if (blinkCount >= 10) {
					blink = 0.0f;
					stage = 6;
				}
				needsRedraw = true;
			}
			break;
		// Shows the question. The text gets the cat subject or the category name as a prefix,
		// grows from scale 0.1, and a 23-second timer starts.
		case 6:
			if (messageButton == null)
				ensureRoundPanel();

			a(messageButton);

			messageButton.owner = selectedCell.owner;
			messageButton.buttonId = -99;
			if (messageButton.image == null || messageButton.image.d.length() == 0)
				messageButton.image = new com.angle.A(Game.textFont, "", 0, 0, 1);
			messageButton.image.q = (int) (700 * AngleSurfaceView.j);
			messageButton.image.a(1, 1, 1, 1);
			messageButton.image.u = 1;
			if (selectedCell.owner.cat && currentRound != null)
				messageButton.image.b(currentRound.text
						.replace("\n", " ") + ":\n" + selectedCell.owner.text);
			else if (categoryCell != null)
				messageButton.image.b(categoryCell.image.d.replace("\n", " ")
						+ ":\n" + selectedCell.owner.text);
			else
				messageButton.image.b(selectedCell.owner.text);

			messageButton.fitScale = 0.1f;
			messageButton.alignment = 1;
			GameScene.background.showGrid = false;
			stopGameMusic();
			stage = 7;

			answerButton.posX = AngleSurfaceView.h - answerButton.getWidth() - 20 * AngleSurfaceView.j;
			answerButton.posY = 20 * AngleSurfaceView.k;

			// Answer buttons appear only for players still able to answer, so after a wrong answer
			// the same player cannot buzz again.
			if (mode == GameMode.Offline) {
				if (done[0] == false)
					this.a(answerButton);
			} else {
				if (done[localPlayer] == false
						|| mode == GameMode.Single
						|| mode == GameMode.Online)
					this.a(answerButton);
			}

			if (answerButton2 != null && done[1] == false) {
				answerButton2.posX = 20 * AngleSurfaceView.j;
				answerButton2.posY = AngleSurfaceView.i - answerButton2.getHeight() - 40
						* AngleSurfaceView.j;

				this.a(answerButton2);
			}
			if (answerButton3 != null && done[2] == false) {
				answerButton3.posX = AngleSurfaceView.h - answerButton2.getWidth() - 20 * AngleSurfaceView.j;
				answerButton3.posY = AngleSurfaceView.i - answerButton2.getHeight() - 40 * AngleSurfaceView.j;

				this.a(answerButton3);
			}
			skipButton.posX = AngleSurfaceView.h - skipButton.getWidth() - 20 * AngleSurfaceView.j;
			if (mode == GameMode.Offline)
				skipButton.posY = AngleSurfaceView.i / 2 - skipButton.getHeight() / 2;
			else
				skipButton.posY = AngleSurfaceView.i - skipButton.getHeight() - 40 * AngleSurfaceView.j;
			// AI games have no skip button.
			if (mode != GameMode.AI)
				this.a(skipButton);

			for (int i = 0; i < players.length; i++)
				players[i].clearListener();

			totalTime = 23;
			countdown = 23;
			menuButton.fadeOut(5);
			this.a(timerIcon);

			needsRedraw = true;
			break;

		// Fades the chosen cell and header out by 0.1 per frame while the question grows by 0.05
		// per frame, about 18 frames to full size.
		case 7:
			if (selectedCell != null && selectedCell.alpha > 0) {
				selectedCell.alpha -= 0.1f;
				if (categoryCell != null)
					categoryCell.alpha -= 0.1f;
			} else {
				selectedCell.alpha = 0.0f;
				if (categoryCell != null)
					categoryCell.alpha = 0.0f;
			}
			messageButton.fitScale += 0.05f;
			if (messageButton.fitScale > 1) {
				messageButton.fitScale = 1;
				// With difficulty 1 this gives 0.9, so a computer player initially buzzes with
				// about 10% chance per second.
				noteProbability = 1 - (GlUtil.difficulty - 0.5f) / 5;
				stage = 8;
			}
			needsRedraw = true;
			break;

		// Runs the question timer. The icon angle is 360/totalTime*countdown - 180, so it turns
		// from 180 to -180 as time runs out.
		case 8:
			countdown -= dx;
			timerIcon.k = 360.0f / totalTime * countdown
					- 180;
			if (countdown <= 0.0f) {
				timeOverSound.a(1, false);
				// Auction and cat questions already have their answerer, so a timeout is scored as
				// no answer. Otherwise nobody answers and the correct answer is shown.
				if (selectedCell != null
						&& (selectedCell.owner.auction || selectedCell.owner.cat)) {
					if (answerButton != null)
						answerButton.fadeOut(1);
					onValue((String) null);
				} else {
					askAnswer(-1);
				}
			} else if (mode == GameMode.AI
					&& lastSecond != (int) countdown) {
				lastSecond = (int) countdown;
				// With difficulty 1 the limit is 19, and with 0.5 it is 14. Because countdown
				// starts at 23, computer players wait a few seconds before they may buzz.
				int limit = (int) (19 - ((1.0f - GlUtil.difficulty) * 10));

				// Computer players may press the button once enough time has passed.
				if (lastSecond < limit) {
					// remain counts non-local players who may still answer; it must be positive
					// before the loop below looks for a free seat, so that loop can finish.
					int remain = 0;
					for (int i = 0; i < done.length; i++)
						remain += localPlayer != i && !done[i] ? 1 : 0;
					// Once the local player has answered, the chance that a computer buzzes rises
					// sharply for each later second while noteProbability stays above 0.5.
					if (done[localPlayer] && noteProbability > 0.5)
						noteProbability -= 0.5;
					if (remain > 0 && random.nextDouble() > noteProbability) {
						int id = -1;
						while (id == -1 || id == localPlayer) {
							id = (int) (random.nextDouble() * players.length);
							if (done[id])
								id = -1;
						}
						stage = -1;
						askAnswer(id);
					}
					// Each checked second lowers the threshold by (6 - price)*0.005, so cheap
					// questions make a buzz likely sooner. Example: price 1 lowers it by 0.025 per
					// second.
					if (selectedCell != null)
						noteProbability -= ((6 - selectedCell.owner.price) * 0.005);
				}
			}
			needsRedraw = true;
			break;
		// After a result: the message is enabled once players[0] is removed, with applause for a
		// correct answer, then faded out. The report button appears when the local player answered
		// with something, has at least 1000 points, and the answer was wrong or came from someone
		// else.
		case 9:
			if (timeOffset != -99) {
				timeOffset -= dx;
				if (players[0].n() == null && !messageButton.isEnabled()) {
					messageButton.setEnabled(true);

					if (resultType == 1)
						applaud.a(1, false);
				} else if (messageButton.isEnabled()) {
					messageButton.fadeOut(20);
					timeOffset = -99;

					boolean allow = done[localPlayer] && !"".equals(answer)
							&& players[localPlayer].getScore() >= 1000
							&& (resultType == 0 || answerer != localPlayer);
					if (allow) {
						reportButton.posX = AngleSurfaceView.h - reportButton.getWidth() - 20
								* AngleSurfaceView.j;
						reportButton.posY = 20 * AngleSurfaceView.k;
						a(reportButton);
					}
				}
			}
			// When the faded message is gone, the first stored answer is shown in yellow as the
			// correct one. Tapping it (-4) starts the next turn, while online it stays inert and
			// the server drives the next step.
			if (messageButton.n() == null) {
				messageButton.image.u = 1;
				messageButton.fitScale = 0.1f;
				messageButton.image.a(1, 1, 0, 1);
				try {
					if (roundNumber < 4)
						messageButton.image.b((String) selectedCell.owner.answers
								.get(0));
					else
						messageButton.image.b((String) ((Question) round.answers
								.get(0)).answers.get(0));
				} catch (Exception e) {
					GameDataStore.logError(e, "SI: No Answer: "
							+ selectedCell.owner.id);
					Log.e(Game.TAG, e.getMessage(), e);
					e.printStackTrace();
					messageButton.image.a(1, 0, 0, 1);
					messageButton.image.b(Game.res
							.getString(R.string.unknown_error));
				}

				messageButton.buttonId = (mode == GameMode.Online ? -99 : -4);
				messageButton.alignment = 1;
				a(messageButton);
				stage = 10;
			}
			needsRedraw = true;
			break;
		// Grows the answer panel. The final moves to the result screen after 5 s, online play
		// waits 7 s in stage 103, and otherwise the game waits for a tap.
		case 10:
			messageButton.fitScale += 0.05f;
			if (messageButton.fitScale > 1) {
				messageButton.fitScale = 1;
				stage = -1;
				if (roundNumber == 4) {
					messageButton.buttonId = -99;
					stage = 25;
					timeOffset = 5;
				}
				if (mode == GameMode.Online) {
					timeOffset = 7;
					stage = 103;
				}
			}
			needsRedraw = true;
			break;
		// A computer player chooses a cell. Every 0.1 s each open cell has a 5% chance to become
		// the blinking candidate, scanning until one is found. It commits when a random value
		// beats aiHesitation, which starts at 1.0, so the first try never commits and each miss
		// adds 5% to the chance.
		case 11:
			blink = 1.0f;
			timeOffset -= dx;
			if (timeOffset < 0) {
				timeOffset = 0.1f;
				categoryCell = null;
				if (selectedCell != null)
					selectedCell.image.a(1.0f, 0.96f, 0.7f, 1.0f);
				selectedCell = null;
				while (selectedCell == null) {
					for (MenuButton b : (ArrayList<MenuButton>) cells) {
						if (b.owner != null && b.owner.onBoard
								&& random.nextDouble() > 0.95) {
							selectedCell = b;
							break;
						}
					}
				}
				if (random.nextDouble() > aiHesitation) {
					stage = -1;
					chooseCell(selectedCell);
				} else
					aiHesitation -= 0.05f;
				needsRedraw = true;
			}
			break;
		// Three seconds after a wrong answer the answerer's button is removed; in AI mode the
		// local button comes back if the local player may still answer. The question text returns
		// and the timer runs again.
		case 12:
			timeOffset -= dx;
			if (timeOffset <= 0) {
				if (answerer == localPlayer) {
					if (mode == GameMode.Offline) {
						if (localPlayer == 0)
							answerButton.fadeOut(5);
						else if (localPlayer == 1)
							answerButton2.fadeOut(5);
						else if (localPlayer == 2)
							answerButton3.fadeOut(5);
					} else
						answerButton.fadeOut(5);
				} else if (mode == GameMode.AI
						&& done[localPlayer] == false)
					this.a(answerButton);
				messageButton.image.a(1.f, 1, 1, 1);
				messageButton.image.u = 1;
				if (selectedCell.owner.cat && currentRound != null)
					messageButton.image.b(currentRound.text.replace(
							"\n", " ")
							+ ":\n" + selectedCell.owner.text);
				else if (categoryCell != null)
					messageButton.image.b(categoryCell.image.d.replace(
							"\n", " ")
							+ ":\n" + selectedCell.owner.text);
				else
					messageButton.image.b(selectedCell.owner.text);
				messageButton.alignment = 1;
				stage = 8;
				needsRedraw = true;
			}
			break;

		// Starts the wave over the board that introduces an auction or cat-in-bag question.
		case 15:
			waveCycles = 0;
			waveRadius = 0;
			timeOffset = 0;
			blink = 0;
			stage = 16;
			needsRedraw = true;
			break;
		// Every 0.1 s the grid is cleared and rings at radius r, r-2 and r-4 are marked, so rings
		// move outward. r runs 0 to 5 and then repeats 4 and 5; after the third wrap the wave
		// stops and the label shows for 3 s.
		case 16:
			timeOffset -= dx;

			// Wave animation over the board before an auction or cat-in-bag question.
			if (timeOffset <= 0) {
				gridAnimating = true;
				for (int j = 0; j < 6; j++)
					for (int i = 0; i < 5; i++)
						grid[i][j] = 0;
				markRadius(waveRadius);
				if (waveRadius > 1) markRadius(waveRadius - 2);
				if (waveRadius > 3) markRadius(waveRadius - 4);
				waveRadius++;
				if (waveRadius >= 6) {
					waveRadius -= 2;
					waveCycles++;
					if (waveCycles > 2) {
						gridAnimating = false;
						selectedCell.alpha = 0.f;
						categoryCell.alpha = 0.f;

						GameScene.background.showGrid = false;
						stopGameMusic();

						if (selectedCell.owner.auction) {
							auctionLabel.setPosition(
								400 * scaleX - auctionLabel.getWidth() / 2,
								scaleY * 300 - auctionLabel.getHeight() / 2);

							this.a(auctionLabel);
						} else if (selectedCell.owner.cat) {
							catLabel.setPosition(
								400 * scaleX - catLabel.getWidth() / 2,
								scaleY * 300 - catLabel.getHeight() / 2);

							this.a(catLabel);
						}
						timeOffset = 3;
						needsRedraw = true;
						stage = 17;
						break;
					}
				}
				timeOffset = 0.1f;
				needsRedraw = true;
			}
			break;
		// After the label, a cat question goes to stage 40. An auction opens bidding: a tap on the
		// message bids (-14), while offline a tap on a player's view picks the bidder.
		case 17:
			timeOffset -= dx;
			if (timeOffset <= 0) {
				auctionLabel.fadeOut(10);
				catLabel.fadeOut(10);
				if (messageButton == null)
					ensureRoundPanel();
				if (selectedCell.owner.cat) {
					stage = 40;
					break;
				}
				messageButton.image.a(1f, 1f, 1f, 1);
				messageButton.buttonId = -14;
				messageButton.alignment = 0;
				a(messageButton);
				auctionIndex = -1;
				if (mode == GameMode.Offline) {
					messageButton.image.b(Game.res.getString(R.string.bet_click_player));
					messageButton.buttonId = -99;
				} else
					messageButton.image.b(Game.res.getString(R.string.bet_click));

				for (int i = 0; i < players.length; i++) {
					this.n().c(players[i]);
					players[i].reset();
					this.n().a(players[i]);
					PlayerView play = players[i];
					play.posX = 20 * AngleSurfaceView.j + play.getWidth() * i;
					play.posY = AngleSurfaceView.i - play.getHeight();
					if (mode == GameMode.Offline)
						play.setListener(new TabSwitchListener(this));
				}
				boolean auction = false;
				// A computer turn player whose score does not exceed the question value takes it
				// at face value without an auction.
				if (mode == GameMode.AI
						&& turnPlayer != localPlayer
						&& players[turnPlayer].getScore() <= selectedCell.owner.price * this.roundNumber * 100) {
					auctionIndex = turnPlayer;
					bids[turnPlayer] = selectedCell.owner.price * this.roundNumber * 100;
					players[turnPlayer].setAnswerText(Game.res
							.getString(R.string.nominal));
					auction = true;
				}

				if (turnPlayer == localPlayer && auction == false) {
					stage = -1;
				} else
					stage = 18;
				timeOffset = 2;
				needsRedraw = true;
			}
			break;
		// Auction round, run every 2 s. currentBid is the highest bid or the face value, whichever
		// is larger. Example: face value 200 with bids {0, 300, -1} gives currentBid 300.
		case 18:
			timeOffset -= dx;
			if (timeOffset <= 0) {
				int cost = selectedCell.owner.price * roundNumber * 100;
				int maxBid = 0;
				for (int i = 0; i < bids.length; i++)
					if (maxBid < bids[i])
						maxBid = bids[i];
				int currentBid = maxBid < cost ? cost : maxBid;

				int passed = 0;
				int last = -1;
				for (int i = 0; i < players.length; i++) {
					if (bids[i] == -1)
						passed++;
					else if (bids[i] > 0)
						last = i;
				}

				// The auction ends at face value when all but one player have passed and someone
				// has bid, or when everyone passed, in which case the turn player must answer at
				// face value.
				boolean nominal = passed == players.length - 1 && last != -1;
				if (passed == players.length) {
					last = turnPlayer;
					auctionIndex = turnPlayer;
					nominal = true;
					bids[turnPlayer] = selectedCell.owner.price * roundNumber * 100;
					players[turnPlayer].setAnswerText(Game.res
							.getString(R.string.nominal));
				}
				for (int i = 0; i < players.length; i++) {
					if (i == auctionIndex)
						continue;
					if (bids[i] == -1)
						players[i].setAnswerText(Game.res
								.getString(R.string.skip));
					else
						players[i].setAnswerText((String) null);
					players[i].reset();
				}
				// Computer players bid or pass.
				if (!nominal && mode == GameMode.AI) {
					// Each pass handles at most one computer bid or pass and then waits 2 s. A
					// computer player whose score cannot beat the current bid passes
					// automatically.
					for (int i = 0; i < players.length; i++) {
						if (bids[i] < currentBid
								&& (players[i].getScore() > currentBid || maxBid < cost)
								&& bids[i] != -1 && i != localPlayer) {
							if (random.nextDouble() > 0.7) {
								bids[i] = -1;
								players[i].setAnswerText(Game.res
										.getString(R.string.skip));
								timeOffset = 2;
								break;
							}
							// AI bid example with currentBid 400 and weight 1: top lies in [400, 900).
							// The bid is random*top + 401, rounded down to hundreds, raised above
							// currentBid if needed, and capped at the player's score.
							int top = (int) (currentBid + random.nextDouble()
									* (500.0f * players[i].weight));
							int bid = (int) (random.nextDouble() * top) + currentBid + 1;
							bid /= 100;
							bid *= 100;
							if (bid <= currentBid)
								bid += 100;
							if (bid > players[i].getScore())
								bid = players[i].getScore();
							timeOffset = 2;

							// A computer that cannot raise and has not bid takes face value; if
							// the leader went all in, it must also go all in; a bid equal to its
							// score is shown as all in.
							if (bid <= currentBid && bids[i] == 0) {
								players[i].setAnswerText(Game.res
										.getString(R.string.nominal));
								bid = cost;
							} else if (auctionIndex != -1
									&& bids[auctionIndex] == players[auctionIndex]
											.getScore()) {
								bid = players[i].getScore();
								players[i].setAnswerText(Game.res
										.getString(R.string.va_bank));

							} else if (bid == players[i].getScore()) {
								players[i].setAnswerText(Game.res
										.getString(R.string.va_bank));
							} else
								players[i].setAnswerText("" + bid);
							bids[i] = bid;
							auctionIndex = i;

							break;
						}
						if (i != auctionIndex && players[i].getScore() <= currentBid
								&& bids[i] != -1) {
							bids[i] = -1;
							players[i].setAnswerText(Game.res
									.getString(R.string.skip));
						}
					}
				}

				// The winner of the auction is the only answerer: everyone else is done, and
				// attempts is set so one answer ends the question.
				if (nominal) {
					attempts = players.length - 1;
					answerer = last;
					turnPlayer = answerer;
					for (int i = 0; i < players.length; i++) {
						done[i] = i != last;
						if (i != last)
							players[i].setAnswerText(Game.res
									.getString(R.string.skip));

					}
					timeOffset = 2;
					stage = 19;
				}
				needsRedraw = true;
			}
			break;
		// After 2 s the auction labels are cleared and the question is shown through stage 6.
		case 19:
			timeOffset -= dx;
			if (timeOffset <= 0) {
				for (int i = 0; i < players.length; i++) {
					players[i].setAnswerText((String) null);
					this.n().c(players[i]);
				}
				stage = 6;
			}
			break;
		// Sets up the final. Only players with a positive score take part, a random one of them
		// removes the first category, and done is preset for the others so they cannot answer.
		case 20: {
			String[] cats = new String[this.finalRound.size()];
			int[] ids = new int[this.finalRound.size()];

			for (int i = 0; i < this.finalRound.size(); i++) {
				Round category = (Round) this.finalRound.get(i);
				cats[i] = category.text.replace("\n", " ");
				ids[i] = i;
			}
			for (int i = 0; i < inFinal.length; i++) {
				inFinal[i] = players[i].getScore() > 0;
				activePlayers += inFinal[i] ? 1 : 0;
			}
			do {
				activeIndex = (int) (random.nextDouble() * players.length);
			} while (!inFinal[activeIndex]);
			for (int i = 0; i < done.length; i++)
				done[i] = !inFinal[i];

			answers = new String[done.length];
			for (int i = 0; i < answers.length; i++)
				answers[i] = "";
			categoriesPanel = new MenuPanel(cats, ids, new ActionHandler(this), this
					.n(), false, 0.0f);
			categoriesPanel.show();
			highlightTurnPlayer();

			if (mode == GameMode.Offline)
				localPlayer = activeIndex;
			timeOffset = 3f;
			hintTimer = 10;
			stage = 21;
			needsRedraw = true;
			break;
		}
		// A computer player's turn to remove a category: it removes a random remaining one after 3
		// s, and every 10 frames before that it highlights a random candidate as a hint.
		case 21:
			if (mode == GameMode.AI && activeIndex != localPlayer) {
				timeOffset -= dx;
				hintTimer--;
				if (timeOffset <= 0) {
					ArrayList indices = new ArrayList();
					for (int i = 0; i < finalRound.size(); i++) {
						Round cat = (Round) finalRound.get(i);
						if (!cat.answered)
							indices.add(i);
					}
					pickedCategory = -1;
					pickCell((Integer) indices.get((int) (random.nextDouble() * indices.size())));

				} else if (hintTimer < 0) {
					hintTimer = 10;
					ArrayList indices = new ArrayList();
					for (int i = 0; i < finalRound.size(); i++) {
						Round cat = (Round) finalRound.get(i);
						if (!cat.answered)
							indices.add(i);
					}
					pickedCategory = (Integer) indices.get((int) (random.nextDouble() * indices.size()));
				}
				needsRedraw = true;
			}
			break;
		// When six categories are gone, the one left is played. Its subject is shown and only
		// players in the final are lined up.
		case 22:
			timeOffset -= dx;
			if (timeOffset <= 0) {
				categoriesPanel.hide();
				for (Round z : (ArrayList<Round>) finalRound) {
					if (!z.answered) {
						round = z;
						break;
					}
				}
				if (messageButton == null)
					ensureRoundPanel();
				messageButton.fitScale = 0.1f;
				messageButton.image.a(1, 1, 1, 1);
				messageButton.image.q = (int) (700 * AngleSurfaceView.j);
				messageButton.image.b(Game.res.getString(R.string.play_subject) + ":  "
						+ round.text);
				messageButton.buttonId = -7;
				messageButton.alignment = 0;
				a(messageButton);
				for (int i = 0; i < players.length; i++) {
					this.n().c(players[i]);
					if (inFinal[i]) {
						this.n().a(players[i]);
						players[i].posX = 20 * AngleSurfaceView.j
								+ players[i].getWidth() * i;
						players[i].posY = AngleSurfaceView.i - players[i].getHeight();
						players[i].startFade(4, 10, true);
					}
				}
				stage = 23;
				timeOffset = 5;
				needsRedraw = true;
			}
			break;
		// The subject stays for five seconds, or until it is tapped, then SendUpdateTask runs on
		// the UI thread and the game waits.
		case 23:
			messageButton.fitScale += 0.05f;
			if (messageButton.fitScale > 1) {
				messageButton.fitScale = 1;
			}
			timeOffset -= dx;
			if (timeOffset <= 0) {
				Game.instance.runOnUiThread(new SendUpdateTask(this));
				stage = -1;
				needsRedraw = true;
			}
			break;
		// Final answer timer; when it runs out, every player is asked for a bet through promptBet.
		case 24:
			countdown -= dx;
			timerIcon.k = 360.0f / totalTime * countdown
					- 180;
			if (countdown <= 0.0f) {
				timeOverSound.a(1, false);
				promptBet(localPlayer, false);
			}
			messageButton.fitScale += 0.05f;
			if (messageButton.fitScale > 1) {
				messageButton.fitScale = 1;
			}
			timeOffset -= dx;
			if (timeOffset <= 0)
				parent.startSound.e();
			needsRedraw = true;
			break;
		// Result screen. The winner is the highest score among final players, or among all players
		// online; winnerScore starts at -1 so any score of zero or more can win.
		case 25:
			timeOffset -= dx;
			if (timeOffset <= 0.0f) {
				parent.resetRound();
				int winner = -1;
				int winnerScore = -1;
				for (int i = 0; i < players.length; i++)
					if ((online || inFinal[i]) && winnerScore < players[i].getScore()) {
						winnerScore = players[i].getScore();
						winner = i;
					}
				boolean won = winner == localPlayer;
				if (mode == GameMode.Offline) {
					messageButton.image.a(0, 1, 0, 1);
					if (winner > -1 && winner < players.length)
						messageButton.image.b(Game.res
								.getString(R.string.won)
								+ players[winner].text
								+ Game.res.getString(R.string.with_result) + winnerScore);
					else
						messageButton.image.b(Game.res
								.getString(R.string.won)
								+ Game.res.getString(R.string.with_result) + winnerScore);
					// Offline results go to the local players panel when one exists.
					for (int i = 0; i < players.length; i++) {
						if (parent.localPlayersPanel != null)
							parent.localPlayersPanel.recordResult(players[i].text, i == winner);
					}
				} else {
					if (won) {
						messageButton.image.a(0, 1, 0, 1);
						messageButton.image.b(Game.res
								.getString(R.string.gratz) + winnerScore);
					} else {
						messageButton.image.a(1, 0, 0, 1);
						messageButton.image.b(Game.res
								.getString(R.string.lose) + players[localPlayer].getScore());
					}
				}
				this.a(messageButton);

				messageButton.buttonId = -9;
				messageButton.alignment = 0;
				messageButton.setEnabled(true);
				messageButton.alpha = 1.0f;
				messageButton.fadeStep = 0.0f;
				for (int i = 0; i < players.length; i++) {
					players[i].alpha = 0;
					if (inFinal[i])
						this.n().a(players[i]);
				}
				stage = -1;
				needsRedraw = true;
			}
			// falls through
		case 100:
		case 101:
		case 102:
		case 103:
		case 104:
		case 105:
		case 106:
		case 107:
		case 108:
		case 109:
		case 110:
			tick(dx);
			break;
		// Shows the final question, answer buttons stacked at the right, and a 240-second timer
		// offline or 120 seconds in other modes.
		case 26: {
			parent.startSound.a(1.0f, true);
			messageButton.image.a(0.6f, 1, 0.6f, 1);
			messageButton.image.u = 1;
			messageButton.image.q = (int) (700 * AngleSurfaceView.j);
			messageButton.image.b(((Question) round.answers.get(0)).text);
			messageButton.fitScale = 0.1f;

			messageButton.buttonId = -8;
			messageButton.alignment = 1;
			if (mode == GameMode.Offline)
				messageButton.buttonId = -99;

			answerButton.posX = AngleSurfaceView.h - answerButton.getWidth() - 20 * AngleSurfaceView.j;
			answerButton.posY = 20 * AngleSurfaceView.k;

			this.a(answerButton);

			if (answerButton2 != null) {
				answerButton2.posX = AngleSurfaceView.h - answerButton2.getWidth() - 20 * AngleSurfaceView.j;
				answerButton2.posY = 40 * AngleSurfaceView.k + answerButton.getHeight();

				this.a(answerButton2);
			}
			if (answerButton3 != null) {
				answerButton3.posX = AngleSurfaceView.h - answerButton3.getWidth() - 20 * AngleSurfaceView.j;
				answerButton3.posY = 60 * AngleSurfaceView.k + 2 * answerButton.getHeight();

				this.a(answerButton3);
			}
			stage = 24;
			float total = mode == GameMode.Offline ? 240 : 120;
			totalTime = total;
			countdown = total;
			timeOffset = total;
			menuButton.fadeOut(5);
			this.a(timerIcon);

			needsRedraw = true;
			break;
		}
		// Begins the final reveal: the players in the final are lined up, and reader starts at the
		// first seat.
		case 27:
			messageButton.fadeOut(5);

			for (int i = 0; i < players.length; i++) {
				this.n().c(players[i]);
				if (inFinal[i]) {
					this.n().a(players[i]);
					players[i].alpha = 0;
					players[i].posX = 20 * AngleSurfaceView.j + players[i].getWidth() * i;
					players[i].posY = AngleSurfaceView.i - players[i].getHeight();
				}
			}
			reader = 0;
			timeOffset = 1;
			stage = 28;
			needsRedraw = true;
			break;
		// Reveals one final answer every few seconds, skipping players not in the final; after the
		// last seat it shows the correct answer.
		case 28:
			timeOffset -= dx;
			if (timeOffset <= 0) {
				while (reader < inFinal.length && !inFinal[reader])
					reader++;
				if (reader >= players.length) {
					timeOffset = 3;
					stage = 30;
					break;
				}
				String ans = "";
				// A computer player bets a random amount below its score and answers wrongly with
				// chance 1 - weight*0.8. A wrong answer takes the last "wg-" entry, or a random
				// word when there is none.
				if (mode == GameMode.AI
						&& reader != localPlayer) {
					bids[reader] = (int) (random.nextDouble() * players[reader]
							.getScore());
					if (random.nextDouble() > players[reader].weight * 0.8f) {
						ans = pickRandom(yesAnswers);
						for (String s : (ArrayList<String>) ((Question) round.answers
								.get(0)).answers) {
							ans = s.startsWith("wg-") ? s.substring(3, s.length()) : ans;
						}
					} else
						for (String s : (ArrayList<String>) ((Question) round.answers
								.get(0)).answers) {
							if (s.startsWith("wg-"))
								s = ans;
							ans = s;
						}
				} else if (mode == GameMode.Offline) {
					ans = answers[reader];
				} else
					ans = answer;
				players[reader].highlighted = true;
				players[reader].setAnswerText(ans);
				timeOffset = 3;
				stage = 29;
				messageButton.fadeOut(5);
				needsRedraw = true;
			}
			break;
		// After 3 s the shown answer from answerView is checked, and the bet is added or
		// subtracted.
		case 29:
			timeOffset -= dx;
			if (timeOffset <= 0) {
				players[reader].setAnswerText((String) null);
				players[reader].highlighted = false;
				if (checkAnswer(players[reader].answerView.d) == 1) {
					messageButton.buttonId = -1;
					messageButton.image.a(0, 1, 0, 1);
					messageButton.image.b(players[reader].text
						+ Game.res.getString(R.string.this_is_correct_answer) + bids[reader]);
					players[reader].addScore(bids[reader]);
					messageButton.alignment = 0;
				} else {
					messageButton.buttonId = -1;
					messageButton.image.a(1, 0.2f, 0, 1);
					messageButton.image.b(players[reader].text
							+ Game.res.getString(R.string.this_is_incorrect_answer)
							+ bids[reader]);
					messageButton.alignment = 0;

					players[reader].addScore(-bids[reader]);
				}
				this.a(messageButton);
				reader++;
				timeOffset = 3;
				stage = 28;
				needsRedraw = true;
			}
			break;
		// Shows the first stored answer as the correct one, then goes to the result screen after 3
		// s.
		case 30:
			timeOffset -= dx;
			if (timeOffset <= 0) {
				for (int i = 0; i < players.length; i++) {
					this.n().c(players[i]);
				}

				messageButton.image.a(1, 1, 0, 1);
				messageButton.image.u = 1;
				messageButton.image.b(Game.res.getString(R.string.show_correct_answer)
						+ (String) ((Question) round.answers.get(0)).answers.get(0));
				messageButton.alignment = 1;
				timeOffset = 3;
				stage = 25;
				needsRedraw = true;
			}
			break;
		// Cat in bag: the turn player must give the question to someone. Player views listen for
		// the choice offline or when the local player holds the turn.
		case 40:
			messageButton.image.a(0f, 1f, 1f, 1);
			messageButton.buttonId = -99;
			messageButton.alignment = 0;
			messageButton.image.b(Game.res.getString(R.string.give_question));
			this.a(messageButton);
			for (int i = 0; i < players.length; i++) {
				this.n().c(players[i]);
				players[i].reset();
				this.n().a(players[i]);

				PlayerView play = players[i];
				play.posX = 20 * AngleSurfaceView.j + play.getWidth() * i;
				play.posY = AngleSurfaceView.i - play.getHeight();
				if (mode == GameMode.Offline || turnPlayer == localPlayer)
					play.setListener(new TabSelectListener(this));
			}

			if (mode == GameMode.AI && turnPlayer != localPlayer) {
				timeOffset = 2;
				stage = 41;
			} else
				stage = -1;
			needsRedraw = true;
			break;
		// A computer player gives the question to the next or second-next seat with equal chance,
		// wrapping among three seats. Example: seat 2 plus 2 gives seat 1.
		case 41:
			timeOffset -= dx;
			if (timeOffset <= 0) {
				// The computer gives the cat-in-bag question to another player.
				int np = turnPlayer;
				if (random.nextDouble() > 0.5)
					np++;
				else
					np += 2;
				if (np > 2) np -= 3;

				players[turnPlayer].setAnswerText(Game.res.getString(R.string.cat_play) +
					players[np].text);
				turnPlayer = np;
				timeOffset = 4;
				stage = 42;
				needsRedraw = true;
			}
			break;
		// Only the chosen player may answer. A computer receiver picks a price by itself (stage
		// 43); otherwise the price panel is shown (stage 45).
		case 42:
			timeOffset -= dx;
			if (timeOffset <= 0) {
				for (int i = 0; i < done.length; i++)
					done[i] = (turnPlayer != i);
				answerer = -1;

				for (int i = 0; i < players.length; i++) {
					this.n().c(players[i]);
					players[i].alpha = 0;
					players[i].clearListener();
				}
				if (mode == GameMode.AI && turnPlayer != localPlayer)
					stage = 43;
				else
					stage = 45;
				needsRedraw = true;
			}
			break;
		// Takes the next extra subject and picks its cheapest (index 0) or dearest (index 4)
		// question with equal chance.
		case 43:
			timeOffset -= dx;
			if (timeOffset <= 0) {
				messageButton.image.a(0.f, 1, 0, 1);

				messageButton.buttonId = -99;
				messageButton.alignment = 0;
				currentRound = (Round) rounds.get(roundIndex);
				roundIndex++;

				messageButton.image.b(Game.res.getString(R.string.subject) + ":  "
					+ currentRound.text);
				a(messageButton);
				n().c(players[turnPlayer]);
				players[turnPlayer].alpha = 0;
				n().a(players[turnPlayer]);

				GameDataStore.userInfo = currentRound.text + "," + currentRound.number;

				if (random.nextDouble() > 0.5)
					currentQuestion = (Question) currentRound.answers.get(0);
				else
					currentQuestion = (Question) currentRound.answers.get(4);

				players[turnPlayer].setAnswerText(Game.res.getString(R.string.play_choose) + currentQuestion.price * 100 * roundNumber);
				stage = 46;
				timeOffset = 3;
				needsRedraw = true;
			}
			break;
		// Offers the two prices 100*round and 500*round, mapped to question indexes 0 and 4 by
		// ItemSelectListener.
		case 45: {
			messageButton.image.a(0.f, 1, 0, 1);

			messageButton.buttonId = -99;
			messageButton.alignment = 0;
			currentRound = (Round) rounds.get(roundIndex);
			roundIndex++;

			messageButton.image.b(Game.res.getString(R.string.subject) + ": " + currentRound.text);
			a(messageButton);

			String[] items = new String[] { "" + roundNumber * 100,
				"" + roundNumber * 500 };
			int[] nums = new int[] { 0, 4 };

			pricePanel = new MenuPanel(items, nums,
					new ItemSelectListener(this), this.n(),
					false, 0.0f);
			pricePanel.show();
			stage = -1;
			needsRedraw = true;
			break;
		}
		// The chosen cell takes the cat question's text, answers and price, then plays as a normal
		// question through stage 6 with only one attempt allowed.
		case 46:
			timeOffset -= dx;
			if (timeOffset <= 0) {
				if (pricePanel != null)
					pricePanel.hide();

				for (int i = 0; i < players.length; i++) {
					n().c(players[i]);
					players[i].alpha = 0;
					players[i].clearListener();
					players[i].setAnswerText((String) null);
				}

				attempts = players.length - 1;
				selectedCell.owner.onBoard = false;
				selectedCell.owner.answers = currentQuestion.answers;
				selectedCell.owner.text = currentQuestion.text;
				selectedCell.owner.price = currentQuestion.price;
				stage = 6;
				needsRedraw = true;
			}
			break;
		default:
			break;
		}
		super.update(delta);
	}

	// Stages of the online game.
	private void tick(float dx) {
		// Shares timeOffset with update: nothing happens until the wait runs out, then one online
		// step runs and sets the next wait.
		timeOffset -= dx;
		if (timeOffset > 0)
			return;
		needsRedraw = true;
		switch (stage) {
		// Joins a game. The reply is "gameId~entries", with '#'-separated entries of
		// "name;portrait;key;slot"; slot 0 marks an empty seat. The local seat is the one whose
		// key matches the player key, and once three seats are filled the game data is fetched.
		case 100: {
			timeOffset = 10;
			String response = GameDataStore.postParams(new String[] { "o", "k" },
					new String[] {
							"l",
							GameDataStore.joinAndEncrypt(new Object[] { Game.getPlayerKey(),
									localName,
									players[localPlayer].slot,
									gameId,
									players[1].portrait }) });
			if (response != null && response.length() > 0) {
				String[] parts = GameDataStore.decryptText(response).split("~");
				gameId = Integer.parseInt(parts[0]);
				ensureRoundPanel();
				messageButton.image.b(Game.res.getString(R.string.wait_players));
				messageButton.alignment = 0;
				a(messageButton);
				String[] entries = parts[1].split("#");
				int joined = 0;
				for (int k = 0; k < entries.length; k++) {
					String[] fields = entries[k].split(";");
					if (Integer.parseInt(fields[3]) == 0) {
						players[k].startFade(0, 0, true);
					} else {
						joined++;
						players[k].text = fields[0];
						players[k].titleView.b(players[k].text);
						players[k].portrait = Integer.parseInt(fields[1]);
						players[k].setScore(0);
						localPlayer = Game.getPlayerKey().equals(fields[2]) ? k : localPlayer;
						turnPlayer = localPlayer;
						players[k].slot = Integer.parseInt(fields[3]);
						if (players[k].n() == null) {
							players[k].alpha = 0;
							n().a(players[k]);
							players[k].posX = 20 * AngleSurfaceView.j + players[k].getWidth() * k;
							players[k].posY = AngleSurfaceView.i - players[k].getHeight();
						}
					}
				}
				if (joined == 3) {
					stage = 101;
					timeOffset = 1;
					Game.vibrator.vibrate(400L);
					messageButton.image.b(Game.res.getString(R.string.get_game_data));
				}
				parent.c(parent.connectLabel);
				break;
			}
			// With no reply the reconnect label is shown and the join is retried after ten
			// seconds.
			parent.connectLabel.setImage(Game.res.getString(R.string.reconnect));
			parent.a(parent.connectLabel);
			parent.connectLabel.setHoldTime(10);
			break;
		}
		case 101: {
			// Fetches the board lines for this game id, then replays the round intro from stage 0
			// with the fetched data.
			String data =
					GameDataStore.fetchText(GameDataStore.baseUrl + "o=s&k="
							+ GameDataStore.joinAndEncrypt(new Object[] { Game.getPlayerKey(), gameId }));
			if (data != null) {
				subjectLines = data.split("\r");
				answerer = 0;
				messageButton.fadeOut(5);
				for (int i = 0; i < players.length; i++) {
					parent.c(players[i]);
				}
				stage = 0;
				break;
			}
			Game.instance.runOnUiThread(new ConnectionErrorTask(
					this));
			break;
		}
		// First step after the board is built: reports this client's state and resumes whatever
		// the server is doing — a chosen question, a pending answer, or waiting.
		case 102:
			syncServerState();
			players[localPlayer].visible = true;

			if (answerer == localPlayer) {
				if (players[answerer].state == ClientState.Login) {
					GameDataStore.postParams(
							new String[] { "o", "k" },
							new String[] {
									"i",
									GameDataStore.joinAndEncrypt(new Object[] {
											Game.getPlayerKey(),
											players[localPlayer].slot,
											this.gameId,
											ClientState.ChooseQuestion.code }) });
				}
				showOthersWait();
				if (this.serverState == 1) {
					GameDataStore.postParams(
							new String[] { "o", "k" },
							new String[] {
									"i",
									GameDataStore.joinAndEncrypt(new Object[] {
											Game.getPlayerKey(),
											players[localPlayer].slot,
											this.gameId,
											ClientState.ChooseQuestion.code }) });
					markAnsweredFromServer();
					selectByCode(serverQuestion);
					break;
				}
				// The local answer already sent (label not empty) sends AnswerDone again and waits
				// in stage 105.
				if (this.serverState != 2 && this.serverState != 3) {
					stage = -1;
					break;
				}
				if (players[localPlayer].label != null
						&& players[localPlayer].label.length() != 0) {
					GameDataStore.postParams(
							new String[] { "o", "k" },
							new String[] {
									"i",
									GameDataStore.joinAndEncrypt(new Object[] {
											Game.getPlayerKey(),
											players[localPlayer].slot,
											this.gameId,
											ClientState.AnswerDone.code }) });
					stage = 105;
					break;
				}
				markAnsweredFromServer();
				selectByCode(serverQuestion);
				break;
			}
			GameDataStore.postParams(
					new String[] { "o", "k" },
					new String[] {
							"i",
							GameDataStore.joinAndEncrypt(new Object[] {
									Game.getPlayerKey(),
									players[localPlayer].slot,
									this.gameId,
									ClientState.WaitChooseQuestion.code }) });
			syncServerState();
			if (this.serverState != 2 && this.serverState != 3) {
				stage = 103;
				break;
			}
			if (players[localPlayer].label != null
					&& players[localPlayer].label.length() != 0) {
				GameDataStore.postParams(
						new String[] { "o", "k" },
						new String[] {
								"i",
								GameDataStore.joinAndEncrypt(new Object[] {
										Game.getPlayerKey(),
										players[localPlayer].slot,
										this.gameId,
										ClientState.AnswerDone.code }) });
				stage = 105;
				break;
			}
			markAnsweredFromServer();
			selectByCode(serverQuestion);
			break;
		// Acts on the server state: 0 is a new choice, 1 a chosen question, 2 answering, 3 the
		// reveal.
		case 103:
			blink = 0;
			switch (this.serverState) {
			case 0: {
				if (!GameScene.background.showGrid) {
					selectedCell = null;
					categoryCell = null;

					blink = 0;
					for (int i = 0; i < players.length; i++) {
						players[i].result = 0;
						players[i].label = "";
						players[i].order = 0;
					}
					for (int i = 0; i < done.length; i++)
						done[i] = false;
					revealIndex = 0;
					// A new server round resets the board in stage 107 before the next turn.
					if (serverRound != roundNumber) {
						stage = 107;
						break;
					}
					markAnsweredFromServer();
					beginTurn();
					if (stage == 25)
						break;
				}
				// When the local player chooses, control returns to the board. Waiting players
				// instead see the open cells highlighted one by one, once per second.
				if (answerer == localPlayer) {
					if (selectedCell != null) {
						selectedCell = null;
					}
					stage = -1;
					needsRedraw = true;
					break;
				}
				// Highlight the questions still on the board one by one while waiting.
				int index;
				if (selectedCell != null)
					index = cells.indexOf(selectedCell) + 1;
				else
					index = 0;
				if (selectedCell != null)
					selectedCell.image.a(1.0f, 0.96f, 0.7f, 1.0f);
				int start = 0;
				if (index < cells.size())
					start = index;
				for (int i = start; i < cells.size(); i++) {
					if (((MenuButton) cells.get(i)).owner != null
							&& ((MenuButton) cells.get(i)).owner.onBoard) {
						selectedCell = (MenuButton) cells.get(i);
						break;
					}
				}
				blink = 1.0f;
				timeOffset = 1;
				break;
			}
			case 1:
				selectByCode(serverQuestion);
				break;
			case 2:
				// Each player is marked by whether the server already holds that player's answer
				// label.
				for (int i = 0; i < players.length; i++) {
					players[i].setAnswerText((String) null);
					players[i].highlighted = false;
					players[i].status = -1;
					if (players[i].label != null
							&& players[i].label.length() != 0)
						players[i].status = 1;
					else
						players[i].status = 0;
				}
				timeOffset = 1;
				break;
			case 3:
				if (revealIndex == 0) {
					syncServerState();
					winnerIndex = -1;
					stage = 106;
				}
				break;
			default:
				break;
			}
			break;
		// Sends the local answer with question id, text, score, time in milliseconds and
		// checkAnswer result; an empty answer is sent as the no-answer text.
		case 104: {
			String text =
					answer != null
							&& answer.trim().length() != 0 ? answer
							: Game.res
									.getString(R.string.no_answer);

			GameDataStore.postParams(new String[] { "o", "k" },
					new String[] {
							"i",
							GameDataStore.joinAndEncrypt(new Object[] {
									Game.getPlayerKey(),
									players[localPlayer].slot,
									this.gameId,
									ClientState.AnswerDone.code,
									selectedCell.owner.id, text,
									players[localPlayer].getScore(),
									(int) (answerTime * 1000), answerResult }) });
			syncServerState();
			stage = 105;
			break;
		}
		// Shows the waiting message, clears the board and lines players up with a status that
		// tells who has answered.
		case 105:
			syncServerState();
			if (messageButton != null) {
				c(messageButton);
			}
			messageButton.image.b(String.format(Game.res.getString(R.string.wait_others_answer)));
			messageButton.alignment = 0;
			this.a(messageButton);

			if (GameScene.background.showGrid) {
				GameScene.background.showGrid = false;
				stopGameMusic();

				for (MenuButton b : (ArrayList<MenuButton>) cells) {
					b.setEnabled(false);
				}
			}
			for (int i = 0; i < players.length; i++) {
				n().c(players[i]);
				players[i].alpha = 0;
				players[i].highlighted = false;
				n().a(players[i]);
				if (players[i].label != null
						&& players[i].label.length() > 0) {
					players[i].status = 0;
				} else {
					players[i].status = 1;
				}
				PlayerView play = players[i];
				play.posX = 20 * AngleSurfaceView.j + play.getWidth() * i;
				play.posY = AngleSurfaceView.i - play.getHeight();
			}
			stage = 103;
			break;
		// Reveals the answers in ScoreComparator2 order, one every 5 s. The first with result 1 is
		// shown as the winner, and revealIndex jumps to 3, which ends the loop for three players.
		case 106: {
			// Reveal the answers of all players, the best ones first.
			PlayerView[] ranking = new PlayerView[players.length];
			for (int i = 0; i < players.length; i++) {
				ranking[i] = players[i];
			}
			Arrays.sort(ranking, new ScoreComparator2(this));
			if (revealIndex < players.length && serverState == 3) {
				for (int i = 0; i < players.length; i++) {
					players[i].setAnswerText((String) null);
					players[i].highlighted = false;
				}
				messageButton.fitScale = 1.0f;
				if (ranking[revealIndex].result == 1) {
					if (winnerIndex == -1) {
						messageButton.image.b(Game.res.getString(R.string.winner));
						ranking[revealIndex].highlighted = true;
						for (int i = 0; i < players.length; i++) {
							if (players[i] == ranking[revealIndex])
								winnerIndex = i;
							players[i].status = -1;
						}
						messageButton.image.a(0, 1, 0, 1);
						ranking[revealIndex].setAnswerText(ranking[revealIndex].label);
						ranking[revealIndex].highlighted = true;
						revealIndex = 3;
						timeOffset = 5;
					}
					break;
				}
				if (Game.res.getString(R.string.no_answer)
						.equalsIgnoreCase(ranking[revealIndex].label)) {
					messageButton.image.a(1, 1, 0, 1);
					messageButton.image.b(Game.res.getString(R.string.no_answer));
				} else {
					messageButton.image.a(1, 0, 0, 1);
					messageButton.image.b(Game.res.getString(R.string.incorrect));
					ranking[revealIndex].setAnswerText(ranking[revealIndex].label);
					ranking[revealIndex].highlighted = true;
				}
				timeOffset = 5;
				revealIndex++;
				break;
			}
			// After the reveal, this client reports it is ready for the next question and shows
			// the answer through showResult.
			showStatus(Game.res.getString(R.string.wait_others_ready), 10f, 1f, 1f, 0.4f);
			GameDataStore.postParams(new String[] { "o", "k" },
					new String[] {
							"i",
							GameDataStore.joinAndEncrypt(new Object[] {
									Game.getPlayerKey(),
									players[localPlayer].slot,
									this.gameId,
									ClientState.ReadyNext.code }) });
			syncServerState();
			for (int i = 0; i < players.length; i++) {
				players[i].status = -1;
				n().c(players[i]);
			}
			showResult(Game.res.getString(R.string.answer) + ":", 1);
			break;
		}
		// Starts the next online round: the board lists are cleared and stage 0 replays the intro,
		// and stage 2 builds the next board from the already loaded lines.
		case 107:
			roundNumber++;
			cells.clear();
			rounds.clear();
			categories.clear();
			finalRound.clear();
			for (int i = 0; i < done.length; i++)
				done[0] = false;
			roundLabel.setImage(roundNumber
					+ Game.res
							.getString(R.string.round));
			stage = 0;
			break;
		default:
			break;
		}
	}

	/**
	 * Asks the server for the ids of answered questions as a comma-separated list and takes those
	 * cells off the board. Empty items are skipped.
	 */
	private void markAnsweredFromServer() {
		String response = GameDataStore.postParams(new String[] { "o", "k" },
				new String[] { "d",
						GameDataStore.joinAndEncrypt(new Object[] { Game.getPlayerKey(), players[localPlayer].slot, this.gameId }) });
		if (response != null) {
			String[] ids = response.split(",");
			for (String idText : ids)
				if (idText.length() > 0) {
					int id = Integer.parseInt(idText);
					for (MenuButton b : (ArrayList<MenuButton>) cells) {
						if (b.owner != null && b.owner.id == id) {
							b.owner.onBoard = false;
							b.setEnabled(false);
						}
					}
				}
		}
	}

	/**
	 * Polls the server and copies its state into the fields. The reply is
	 * "players#turn#state#question#count#round", with players '~'-separated as
	 * "state|score|label|result|order".
	 */
	private void syncServerState() {
		if (this.closed || players == null)
			return;

		// serverState stays -99 when the reply is null, so callers see no valid state.
		this.serverState = -99;

		String response = GameDataStore.postParams(new String[] { "o", "k" },
				new String[] { "a",
						GameDataStore.joinAndEncrypt(new Object[] { Game.getPlayerKey(),
								players[localPlayer].slot, this.gameId,
								ClientState.WaitChooseQuestion.code }) });

		if (response != null) {
			String[] state = response.split("#");
			int turn = Integer.parseInt(state[1]);
			this.serverState = Integer.parseInt(state[2]);
			this.serverQuestion = Integer.parseInt(state[3]);
			count = Integer.parseInt(state[4]);
			this.serverRound = Integer.parseInt(state[5]);
			// A change of turn is announced once, in green for the local player.
			if (answerer != turn) {
				if (turn == localPlayer)
					showStatus(Game.res.getString(R.string.now_your_tourn), 5f, 0f, 1f, 0f);
				else
					showStatus(String.format(Game.res.getString(R.string.now_player_tourn),
							players[turn].text), 5f, 1f, 1f, 0f);
			}
			answerer = turn;
			turnPlayer = answerer;
			// Selects the server's question only when no cell is chosen yet, so a local choice is
			// not overwritten.
			if (serverQuestion > 0 && selectedCell == null) {
				for (MenuButton b : (ArrayList<MenuButton>) cells) {
					if (b.owner != null && b.buttonId == serverQuestion) {
						selectedCell = b;
						break;
					}
				}
			}
			String[] playerEntries = state[0].split("~");
			for (int i = 0; i < playerEntries.length; i++) {
				String[] items = playerEntries[i].split("\\|");
				players[i].state = GlUtil.findStateByCode(Integer.parseInt(items[0].trim()));
				players[i].setScore(Integer.parseInt(items[1].trim()));
				players[i].result = Integer.parseInt(items[3].trim());
				players[i].order = Integer.parseInt(items[4].trim());
				if (items.length >= 3) {
					players[i].label = items[2];
				}
			}
			// Players shown as disconnected are hidden, and any change of visibility is announced.
			int current = answerer;
			for (int i = 0; i < playerEntries.length; i++) {
				boolean wasVisible = players[i].visible;
				switch (players[i].state) {
				case ChooseQuestion:
					players[i].visible = true;
					break;
				case Disconnected:
					if (players[i].visible)
						players[i].visible = false;
					break;
				default:
					players[i].visible = true;
					break;
				}
				if (wasVisible != players[i].visible) {
					if (!players[i].visible)
						showStatus(String.format(Game.res.getString(R.string.player_disconnected), players[i].text), 3f, 1f, 0f, 0f);
					else
						showStatus(String.format(Game.res.getString(R.string.player_become_online), players[i].text), 3f, 0f, 1f, 0f);
				}
			}
			// While a question is open the status asks the player to answer and wait; otherwise it
			// shows who must choose.
			switch (stage) {
			case 5:
			case 6:
			case 7:
			case 8:
				showStatus(Game.res.getString(R.string.answer_and_wait), 20f, 1f, 1f, 1f);
				break;
			default:
				if (current == localPlayer) {
					showOthersWait();
					break;
				}
				if (current > -1) {
					showWaitingFor(players[current].text);
				}
				break;
			}
		}
	}

	/**
	 * Shows a timed status line at the top right. A null message fades it out, and the same
	 * message while still shown only extends its hold time.
	 */
	private void showStatus(String message, float time, float r, float g, float b) {
		if (message == null) {
			parent.waitLabel2.fadeOut(5);
		} else if (message.equals(parent.waitLabel2.image.d) && parent.waitLabel2.n() != null) {
			parent.waitLabel2.setHoldTime(time);
		} else {
			parent.waitLabel2.image.a(r, g, b, 0);
			parent.waitLabel2.setImage(message);
			parent.waitLabel2.setHoldTime(time);
			parent.a(parent.waitLabel2);
			parent.waitLabel2.setPosition(800 * AngleSurfaceView.j - parent.waitLabel2.getWidth() - 30 * AngleSurfaceView.j, 1);
		}
	}

	/**
	 * Fades out the waiting label once a cell is chosen.
	 */
	private void hideWaitLabel() {
		parent.waitLabel1.fadeOut(10);
	}

	private void showWaitingFor(String name) {
		parent.waitLabel1.image.a(1, 1, 0, 1);
		parent.waitLabel1.setImage(String.format(Game.res.getString(R.string.you_wait), name));
		parent.waitLabel1.setHoldTime(6);
		parent.waitLabel1.setPosition(30 * AngleSurfaceView.j, 0);
		parent.a(parent.waitLabel1);
	}

	private void showOthersWait() {
		parent.waitLabel1.image.a(1, 0, 0, 1);
		parent.waitLabel1.setImage(Game.res.getString(R.string.others_wait));
		parent.waitLabel1.setHoldTime(6);
		parent.waitLabel1.setPosition(30 * AngleSurfaceView.j, 0);
		parent.a(parent.waitLabel1);
	}

	/**
	 * Asks each final player for a bet in turn, skipping those not in the final. Past the last
	 * seat it shows the final question (stage 26).
	 */
	void askBet(int i) {
		if (i >= players.length) {
			stage = 26;
		} else if (!inFinal[i])
			askBet(i + 1);
		else {
			Game.instance.showTextInput(
					String.format(Game.res.getString(R.string.enter_digit), 0, players[i].getScore()),
					Game.res.getString(R.string.your_bet) + players[i].text + ":",
					new PriceAnswerCallback(this, i));
		}
	}

	/**
	 * Asks a player for an auction bid. minBid is the highest bid or the face value, raised by 100
	 * once someone has bid, and the upper limit cost is the larger of the player's score and
	 * minBid.
	 */
	void chooseBet(int player) {
		int price = selectedCell.owner.price * roundNumber * 100;
		int highestBid = 0;
		for (int i = 0; i < bids.length; i++)
			if (highestBid < bids[i])
				highestBid = bids[i];
		int minBid = highestBid < price ? price : highestBid;

		// The current leader cannot raise its own bid, and outside offline play a player who
		// cannot beat the highest bid is ignored.
		if (auctionIndex == player)
			return;
		if (auctionIndex != -1 && players[player].getScore() <= highestBid && mode != GameMode.Offline)
			return;

		// Offline, a player who cannot afford the minimum after someone bid is forced to pass, and
		// bidding resumes in stage 18.
		if (mode == GameMode.Offline && auctionIndex != -1 && auctionIndex != player && minBid > players[player].getScore()) {
			Game.instance.showMessage(
					101,
					Game.res.getString(R.string.info_cap),
					Game.res.getString(R.string.skip_only),
					0);

			bids[player] = -1;
			players[player].setAnswerText(Game.res.getString(R.string.skip));
			stage = 18;
			return;
		}
		stage = -1;

		if (auctionIndex != -1)
			minBid += 100;
		int cost = players[player].getScore() > minBid ? players[player].getScore() : minBid;
		// Example: face value 300, no bids and score 1000 ask for 300 to 1000. With score 200,
		// cost equals the face value, so only a face-value bet is offered; an all-in leader forces
		// the all-in input.
		if (auctionIndex != -1 && bids[auctionIndex] == players[auctionIndex].getScore()) {
			Game.instance.showVabankInput(
					Game.res.getString(R.string.enter_vabank),
					players[player].text + Game.res.getString(R.string.your_bet1),
					new VabankAnswerCallback(this, player));
		} else if (cost == price) {
			Game.instance.showNominalInput(
					Game.res.getString(R.string.enter_nominal),
					players[player].text + Game.res.getString(R.string.your_bet1),
					new NominalAnswerCallback(this, player));
		} else {
			BetAnswerCallback callback = new BetAnswerCallback(this, player);
			String caption = String.format(Game.res.getString(R.string.enter_digit), minBid, cost)
					+ Game.res.getString(R.string.bet_correct);

			String question = players[player].text + Game.res.getString(R.string.your_bet1);
			if (GlUtil.useKeyboard)
				parent.showQuestion(caption, question, "" + minBid, callback, true);
			else
				Game.instance.showNumberInput(caption, question, callback);
		}
	}

	/**
	 * Offline bets are taken player by player through askBet; other modes open BetPromptTask on
	 * the UI thread.
	 */
	void promptBet(int playerIndex, boolean start) {
		if (mode == GameMode.Offline) {
			askBet(0);
		} else {
			Game.instance.runOnUiThread(new BetPromptTask(
					this, start, playerIndex));
		}
	}

	/**
	 * Prepares messageButton for reuse: an existing one is detached and made opaque, and a new one
	 * is created when needed. Either way it is sized like the widget.
	 */
	private void ensureRoundPanel() {
		if (messageButton != null) {
			c(messageButton);
			messageButton.fadeStep = 0;
			messageButton.alpha = 1;
		} else {
			messageButton = new MenuButton(-1, -1, "",
					this, true, 10);
		}
		messageButton.fixedScale = true;
		messageButton.posX = 34 * AngleSurfaceView.j;
		messageButton.posY = 30 * AngleSurfaceView.j;
		messageButton.width = 740;
		messageButton.height = 540;
	}

	/**
	 * Removes a final category picked by the active player. After six removals stage 22 plays the
	 * remaining one, and extra taps only get buzz.
	 */
	final void pickCell(int pickedCategory) {
		if (pickedCount >= 6) {
			buzz.a(1.0f, false);
			return;
		}

		categoriesPanel.getButton(pickedCategory).setEnabled(false);
		((Round) finalRound.get(pickedCategory)).answered = true;

		pickedCount++;
		timeOffset = 3.f;
		if (pickedCount == 6) {
			stage = 22;
		} else {
			players[activeIndex].startFade(0, 5, true);

			// The turn moves to the next seat still in the final, wrapping around.
			do {
				activeIndex++;
				if (activeIndex >= players.length) activeIndex = 0;
			} while (!inFinal[activeIndex]);
			if (mode == GameMode.Offline) localPlayer = activeIndex;
			highlightTurnPlayer();
		}
	}

	/**
	 * Moves the active player's view to the corner, highlighted only when it is the local player.
	 */
	private void highlightTurnPlayer() {
		players[activeIndex].setPosition(AngleSurfaceView.h - players[activeIndex].getWidth() - 20
			* AngleSurfaceView.j, AngleSurfaceView.i - players[activeIndex].getHeight());
		players[activeIndex].highlighted = localPlayer == activeIndex;
		players[activeIndex].alpha = 0;
		n().a(players[activeIndex]);
	}

	public void onResume() {
	}

	/**
	 * Returns 1 for a correct answer, 2 for a partial one, and 0 otherwise. Entries starting with
	 * "wg" are prepared wrong answers and are skipped.
	 */
	public int checkAnswer(String text) {
		int result = 0;
		boolean partial = false;
		float score = 0;
		if (roundNumber < 4 && selectedCell == null)
			return 0;

		if (roundNumber < 4) {
			for (String answer : (ArrayList<String>) (selectedCell.owner.answers)) {
				if (answer.startsWith("wg"))
					continue;

				// Spelling help is used only for answers typed on this device: offline, or the
				// local player's answer in AI or online play.
				float match = match(text, answer, mode == GameMode.Offline || (mode == GameMode.AI && answerer == localPlayer) || (mode == GameMode.Online && answerer == localPlayer));
				if (match == 2) {
					partial = true;
				} else if (score < match)
					score = match;
			}
		} else {
			for (String answer : (ArrayList<String>) ((Question) this.round.answers.get(0)).answers) {
				if (answer.startsWith("wg"))
					continue;

				float match = match(text, answer, mode == GameMode.Offline || (mode == GameMode.AI && answerer == localPlayer) || (mode == GameMode.Online && answerer == localPlayer));
				if (match == 2) {
					partial = true;
				} else if (score < match)
					score = match;
			}
		}
		// The best match must reach 0.65 to count. A partial match only counts when nothing
		// reaches that level.
		if (score >= 0.65f)
			result = 1;

		if (result == 0 && partial)
			result = 2;

		return result;
	}

	private static void loadStaticData() {
		if (noAnswers == null) {
			noAnswers = Game.res.getStringArray(R.array.no_answers);
			yesAnswers = Game.res.getStringArray(R.array.yes_answers);
			sheNames = Game.res.getStringArray(R.array.she_names);
			heNames = Game.res.getStringArray(R.array.he_names);
			birdNames = Game.res.getStringArray(R.array.bird_names);
			bandNames = Game.res.getStringArray(R.array.band_names);
			howMuch = Game.res.getStringArray(R.array.how_much);
			whereWords = Game.res.getStringArray(R.array.where);
			whenWords = Game.res.getStringArray(R.array.when);
		}
	}

	public static String pickRandom(String[] from) {
		return from[(int) (random.nextDouble() * from.length)];
	}

	// Picks a wrong answer that fits the kind of question.
	public static String randomAnswerFor(String question) {
		String[] pool = yesAnswers;
		if (question.contains(Game.res.getString(R.string.q_howmuch))) {
			pool = howMuch;
		} else if (!question.contains(Game.res.getString(R.string.q_where1))
				&& !question.contains(Game.res.getString(R.string.q_where2))) {
			if (question.contains(Game.res.getString(R.string.q_when))) {
				pool = whenWords;
			}
		} else {
			pool = whereWords;
		}
		return pool[(int) (random.nextDouble() * pool.length)];
	}

	/**
	 * Compares an answer with one reference. It returns 1 or a similarity up to 1, 0, or 2 when
	 * the answer holds only some of the reference words.
	 */
	public static float match(String answer, String reference, boolean approx) {
		float score = 0.0f;
		float result = 1.0f;
		reference = normalize(reference);
		answer = normalize(answer);
		// Equal after removing everything except Latin or Cyrillic letters, digits and '?' counts
		// as a full match.
		if (answer.replaceAll(
				"[^A-Za-z0-9А-Яа-яЁё\\?]", "").trim().equalsIgnoreCase(reference.replaceAll(
						"[^A-Za-z0-9А-Яа-яЁё\\?]", "").trim())) {
			return result;
		}
		double referenceNumber = GameDataStore.parseDecimal(reference);
		// A reference that parses as 0 but is not "0" is treated as text. A numeric reference
		// needs the answer to parse to the same number.
		if (referenceNumber == 0 && !reference.equals("0")) {
			// References of three characters or fewer must match exactly after normalize.
			if (reference.length() <= 3) {
				if (!answer.equals(reference))
					result = 0;
			} else {
				String[] referenceTokens = splitWords(reference);
				String[] answerTokens = splitWords(answer);
				try {
					score = match(answerTokens, referenceTokens);
					if (score >= 0.65f)
						result = score;
					else if (allWordsIn(answerTokens, referenceTokens)) {
						result = 1;
					} else if (allWordsIn(referenceTokens, answerTokens)) {
						result = 2;
					} else if (referenceTokens.length > 1 && answerTokens.length == 1 && answerTokens[0].startsWith(referenceTokens[0])) {
						String tail = "";
						for (String ref : referenceTokens)
							tail += ref;
						score = match(answerTokens, new String[] { tail });
						result = score;
					} else if (answerTokens.length > 1 && referenceTokens.length == 1 && referenceTokens[0].startsWith(answerTokens[0])) {
						String tail = "";
						for (String ref : answerTokens)
							tail += ref;
						result = match(referenceTokens, new String[] { tail });
					} else {
						result = score;
					}
					// A result below 0.65 is retried with spelling help only when approx is set.
					if (!approx || !(result < 0.65f))
						return result;
				} catch (Exception e) {
					result = score;
					GameDataStore.logError(e);
					return result;
				}
				try {
					return match(answerTokens, referenceTokens, true);
				} catch (Exception e) {
					GameDataStore.logError(e);
				}
			}
		} else if (GameDataStore.parseDecimal(answer) != referenceNumber)
			result = 0;
		return result;
	}

	/**
	 * Lower-cases the text, drops a final period, articles and question openers, and expands
	 * common title abbreviations, so phrasing alone does not change the match.
	 */
	private static String normalize(String answer) {
		answer = answer.toLowerCase().trim();
		if (answer.endsWith("."))
			answer = answer.substring(0, answer.length() - 1).trim();
		if (answer.startsWith("the "))
			answer = answer.substring(4, answer.length());
		if (answer.startsWith("st. "))
			answer = "Saint " + answer.substring(4, answer.length());
		if (answer.startsWith("st "))
			answer = "Saint " + answer.substring(3, answer.length());
		if (answer.startsWith("mt. "))
			answer = "Mount " + answer.substring(4, answer.length());
		if (answer.startsWith("mr. "))
			answer = "Mister " + answer.substring(4, answer.length());
		if (answer.startsWith("mt "))
			answer = "Mount " + answer.substring(3, answer.length());
		if (answer.startsWith("dr. "))
			answer = "Doctor " + answer.substring(4, answer.length());
		if (answer.startsWith("dr "))
			answer = "Doctor " + answer.substring(3, answer.length());
		if (answer.startsWith("an "))
			answer = answer.substring(3, answer.length());
		if (answer.startsWith("a "))
			answer = answer.substring(2, answer.length());
		if (answer.startsWith("what is "))
			answer = answer.substring(8, answer.length());
		if (answer.startsWith("who is "))
			answer = answer.substring(7, answer.length());
		if (answer.startsWith("who are "))
			answer = answer.substring(8, answer.length());
		return answer;
	}

	/**
	 * True when every word of referenceTokens appears in answerTokens, ignoring case.
	 */
	private static boolean allWordsIn(String[] answerTokens, String[] referenceTokens) {
		for (String r : referenceTokens) {
			boolean has = false;
			for (String a : answerTokens) {
				if (a.equalsIgnoreCase(r)) {
					has = true;
					break;
				}
			}
			if (!has)
				return false;
		}
		return true;
	}

	/**
	 * Compares how similar string arrays are, does not care about the order of items in
	 * arrays.
	 *
	 * @param answerTokens
	 *                array of strings
	 * @param referenceTokens
	 *                array of strings
	 * @return float value from 0 to 1 that shows how close two arrays are.
	 */
	public static float match(String[] answerTokens, String[] referenceTokens) {
		return match(answerTokens, referenceTokens, false);
	}

	/**
	 * Each answer word takes its best similarity against any reference word, trying spellCheck
	 * alternatives for words longer than two letters when useSpelling is set. The sum is divided
	 * by the longer token count. Example: ["paris"] against ["paris", "france"] gives 1/2 = 0.5.
	 */
	public static float match(String[] answerTokens, String[] referenceTokens, boolean useSpelling) {
		float startSum = 0;
		for (String word : answerTokens) {
			float wordSim = 0;
			String[] spellings = null;
			if (useSpelling && word.length() > 2)
				spellings = GameDataStore.spellCheck(word);
			if (spellings == null)
				spellings = new String[] { word };

			for (int i = 0; i < spellings.length; i++) {
				String spelling = spellings[i];
				char[] s = spelling.toCharArray();
				float bestSim = 0;
				for (String test : referenceTokens) {
					char[] t = test.toCharArray();
					float sim = 0.0f;
					float maxLength = s.length > t.length ? s.length
							: t.length;
					// Counts letters that match at the same position, where '?' in the reference
					// matches any letter, divided by the longer length.
					for (int index = 0; index < t.length; index++) {
						if (index < s.length) {
							if (t[index] == s[index] || t[index] == '?')
								sim++;
						}
					}
					sim = sim / maxLength;
					// Same letters with repeated letters collapsed.
					if (sim < 1) {
						int ti = 0;
						float correctedSim = 0.0f;
						float localMax = maxLength;
						for (int si = 0; si < t.length; si++) {
							if (ti >= t.length)
								break;
							if (si < s.length) {
								if (t[ti] == s[si])
									correctedSim++;
								for (; ti + 1 < t.length && t[ti] == t[ti + 1]; ti++) localMax--;
								ti++;
							}
						}
						correctedSim /= localMax;
						if (sim < correctedSim)
							sim = correctedSim;
					}
					if (sim < 1) {
						int ti = 0;
						float theSim = 0.0f;
						float localMax = maxLength;
						for (int si = 0; si < s.length; si++) {
							if (ti >= s.length)
								break;
							if (si < t.length) {
								if (s[ti] == t[si])
									theSim++;
								for (; ti + 1 < s.length && s[ti] == s[ti + 1]; ti++) localMax--;
								ti++;
							}
						}
						theSim /= localMax;
						if (sim < theSim)
							sim = theSim;
					}
					// One letter missing in the answer.
					if (sim < 1) {
						// Example: "paris" against "parish" scores 5/6 by position, but the
						// missing-letter check finds all five answer letters in order, so it
						// counts as 1.
						float tl = t.length;
						float sl = s.length;
						if (tl - sl == 1) {
							int ti = 0;
							int si = 0;
							float theSim = 0.0f;
							while (ti < t.length && si < s.length && t[ti] == s[si]) {
								theSim++;
								ti++;
								si++;
							}
							ti = (int) (tl - sl);
							for (si = t.length - 1; si > 0 && t[si] == s[si - ti]; si--)
								theSim++;
							if (theSim == sl)
								sim = 1;
						}
					}
					// One extra letter in the answer.
					if (sim < 1) {
						float tl = t.length;
						float sl = s.length;
						// Example: "colour" against "color" contains all five reference letters in
						// order, so one extra letter still counts as 1.
						if (sl - tl == 1) {
							int ti = 0;
							int si = 0;
							float theSim = 0.0f;
							for (; si < sl; si++) {
								if (ti < t.length && t[ti] == s[si]) {
									ti++;
									theSim++;
								}
							}

							if (theSim == tl)
								sim = 1;
						}
					}
					// One wrong letter in a longer word.
					if (sim < 1 && maxLength > 3) {
						float tl = t.length;
						float sl = s.length;
						if (sl == tl) {
							int theSim = 0;
							for (int si = 0; si < sl; si++) {
								if (t[si] != s[si])
									theSim++;
							}
							if (theSim == 1)
								sim = 1;
						}
					}
					// Same stem after stripSuffix counts as a match. Example: "jumped" and
					// "jumping" both become "jum".
					if (sim < 1) {
						String ls = stripSuffix(spelling);
						String lt = stripSuffix(test);
						if (ls.length() > 0 && ls.equals(lt))
							sim = 1;
					}
					if (bestSim < sim)
						bestSim = sim;
				}

				if (wordSim < bestSim)
					wordSim = bestSim;
				if (wordSim == 1) break;
			}
			startSum += wordSim;
		}
		return startSum / (answerTokens.length > referenceTokens.length ? answerTokens.length : referenceTokens.length);
	}

	/**
	 * Removes at most one ending; the first rule that matches wins, so "ping" is tried before
	 * "ing" and "red" before "ed".
	 */
	private static String stripSuffix(String answer) {
		if (answer.endsWith("ping") && answer.length() > 4)
			answer = answer.substring(0, answer.length() - 4);
		else if (answer.endsWith("ring") && answer.length() > 4)
			answer = answer.substring(0, answer.length() - 4);
		else if (answer.endsWith("ling") && answer.length() > 4)
			answer = answer.substring(0, answer.length() - 4);
		else if (answer.endsWith("ying") && answer.length() > 4)
			answer = answer.substring(0, answer.length() - 4);
		else if (answer.endsWith("ing") && answer.length() > 3)
			answer = answer.substring(0, answer.length() - 3);
		else if (answer.endsWith("ie") && answer.length() > 2)
			answer = answer.substring(0, answer.length() - 2);
		else if (answer.endsWith("y") && answer.length() > 1)
			answer = answer.substring(0, answer.length() - 1);
		else if (answer.endsWith("s") && answer.length() > 1)
			answer = answer.substring(0, answer.length() - 1);
		else if (answer.endsWith("red") && answer.length() > 3)
			answer = answer.substring(0, answer.length() - 3);
		else if (answer.endsWith("ped") && answer.length() > 3)
			answer = answer.substring(0, answer.length() - 3);
		else if (answer.endsWith("ed") && answer.length() > 2)
			answer = answer.substring(0, answer.length() - 2);
		return answer;
	}

	/**
	 * Splits text into comparable words. It cuts a bracketed tail, drops the filler words "the",
	 * "an", "and", "of" and "or" between spaces, expands abbreviations and folds ё to е and й to
	 * и.
	 */
	private static String[] splitWords(String answer) {
		if (answer.indexOf("(") > 1)
			answer = answer.substring(0, answer.indexOf("(")).trim();
		answer = answer.replace(" the ", " ").replace(" an ", " ").replace(" and ", " ");
		answer = answer.replace(" of ", " ");

		answer = answer.replace(" st.", " Saint ");
		answer = answer.replace(" st ", " Saint ");

		answer = answer.replace(" mt.", " Mount ");
		answer = answer.replace(" mt ", " Mount ");
		answer = answer.replace(" Mr ", " Mister ");
		answer = answer.replace(" Mr. ", " Mister ");
		answer = answer.replace(" dr.", " Doctor ");
		answer = answer.replace(" dr ", " Doctor ");
		answer = answer.replace(" or ", " ");
		answer = answer.replaceAll(
				"[^A-Za-z0-9А-Яа-яЁё\\?]", " ").replace("ё", "е")
				.replace("й", "и").trim();

		String[] answerParts = answer.split(" ");
		int partCount;
		// Split words that mix letters and digits.
		try {
			// Splits tokens that mix letters and digits. Example: "route66" becomes "route 66".
			// Any failure keeps the plain split.
			int oldLength = answer.length();

			partCount = answerParts.length;
			for (int i = 0; i < partCount; i++) {
				String part = answerParts[i];
				String[] subParts = GlUtil.splitKeepDelimiters(part, "[0-9][0-9]*", 0);
				int wordCount = 0;
				String newPart = "";
				int subCount = subParts.length;
				for (int j = 0; j < subCount; j++) {
					if (subParts[j].trim().length() > 0)
						wordCount++;
				}
				if (wordCount > 1) {
					subCount = subParts.length;
					for (int j = 0; j < subCount; j++)
						newPart += subParts[j] + " ";
					answer = answer.replace(part, newPart);
				}
			}
			if (answer.length() != oldLength)
				answerParts = answer.split(" ");
		} catch (Exception ex) {}
		// Single characters are dropped unless they are digits, and words of three or more letters
		// lose a final 's'. If nothing is left, the whole text is used as one token.
		int elements = 0;
		partCount = answerParts.length;
		for (int i = 0; i < partCount; i++) {
			String e = answerParts[i];
			if (e.length() > 1 || e.matches("\\d"))
				elements++;
		}
		if (elements == 0) {
			if (answer.length() >= 3 && answer.endsWith("s"))
				answer = answer.substring(0, answer.length() - 1);
			answerParts = new String[] { answer };
		} else {
			String[] parts = new String[elements];
			int t = 0;
			partCount = answerParts.length;
			for (int i = 0; i < partCount; i++) {
				String e = answerParts[i];
				if (e.length() > 1 || e.matches("\\d")) {
					if (e.length() >= 3 && e.endsWith("s"))
						e = e.substring(0, e.length() - 1);
					parts[t++] = e;
				}
			}
			answerParts = parts;
		}
		return answerParts;
	}

	/**
	 * Closes the screen: closed stops update and polling, an online game reports Disconnected
	 * (errors ignored), and the children and the menu button are removed.
	 */
	public void onDisconnect() {
		closed = true;
		try {
			if (mode == GameMode.Online)
				GameDataStore.postParams(
					new String[] { "o", "k" },
					new String[] {
						"i",
						GameDataStore.joinAndEncrypt(new Object[] { Game.getPlayerKey(),
							players[localPlayer].slot,
							this.gameId,
							ClientState.Disconnected.code }) });
		} catch (Exception e) {
		}
		c(roundSound);
		c(timeOverSound);
		for (int i = 0; i < players.length; i++)
			parent.c(players[i]);
		c(reportButton);
		c(roundLabel);
		c(messageButton);

		parent.az = null;
		parent.c(menuButton);
	}
}
