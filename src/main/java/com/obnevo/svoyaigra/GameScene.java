/*
 * Runs the menu side of a quiz game and owns the single GameScreen that plays it. Once a(GL10)
 * finds the three fonts ready, update builds the title, labels, player slot buttons and keyboard
 * once. Menu actions come back as ids to onAction, which starts modes, opens popups or toggles
 * settings. startGameWithPlayers creates game only when none exists, and endGame and nextRound
 * remove it under stateLock. nextRound starts a new screen for each round up to 4. Settings and a
 * resumable game live in the activity's private SharedPreferences: saveGameState writes them, and
 * buildMainMenu and restoreGame read them.
 */
package com.obnevo.svoyaigra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.angle.AngleActivity;
import com.angle.AngleSurfaceView;
import com.obnevo.svoyaigraeng.R;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Implements OnActionListener, so every MenuButton or MenuPanel built with this scene as its
 * listener reports to onAction, which switches on the id it receives.
 */
public class GameScene extends com.angle.v implements OnActionListener {
	/**
	 * Holds the running GameScreen, or null while the menus are shown. startGameWithPlayers
	 * creates it only when it is null, and endGame and nextRound clear it under stateLock.
	 */
	public GameScreen game;
    /**
     * Null until the one-time build in update; addPlayerButtons null-checks only playerSlot1.
     */
    MenuButton playerSlot1;
    MenuButton playerSlot2;
    MenuButton playerSlot3;
    MenuButton playerSlot4;


    /**
     * Both panels are created on first use by showOnlineLobby and showLocalPlayers and reused
     * afterwards. nextRound reads localPlayersPanel.selectedPlayers for offline games.
     */
    public PlayerListScreen onlinePanel;
    public PlayerListScreen localPlayersPanel;
    OnScreenKeyboard keyboard;
    /**
     * Counts down from 4 in update, and a ResumeTask is posted to the UI thread when it first
     * crosses zero. startGame sets it to 0, which ends the countdown so the task is not posted
     * after that.
     */
    private float introTimer;
    /**
     * Drives the overlay cycle: update subtracts each timedelta, a(GL10) draws the overlay only
     * while the value is above 0, and once it falls below -30 it is reset to 10. Starting at 10,
     * the overlay shows for 10 units, is hidden for the next 30, and then the cycle repeats.
     */
    private float idleTimer = 10;

    private AudioManager audioManager;

	public MenuPanel menu;
    MenuButton titleLabel;
    MenuButton connectLabel;
    public static BackgroundView background;

    MenuButton waitLabel1;
    MenuButton waitLabel2;

    /**
     * 0 while in menus. The new-game actions set it to 1, nextRound increments it, and
     * saveGameState writes it under "round", which buildMainMenu and restoreGame read back.
     */
    private int roundNumber;
    /**
     * Serialises the clearing and saving of game between endGame, nextRound and saveGameState.
     */
    private final Object stateLock = new Object();

	/**
	 * The settings cycle compares GlUtil.difficulty to these values with ==. A stored value that
	 * matches none of them is labelled hard and steps to low on the next press.
	 */
	public static float difficultyLow = 0.5f;
	public static float difficultyNormal = 0.7f;
	public static float difficultyHard = 1f;

	GameMode mode;
    protected boolean fromSave;

	com.angle.e startSound;
	com.angle.e beginSound;

    /**
     * Passed whole as the crop argument of drawTextureCropped. Element 2 also gives the drawn
     * width (263), and the negated element 3 gives the height (40).
     */
    int[] hudOffsets = {486, 551, 263, -40};

	/**
	 * Creates the two sounds and fixes the mute flag; the rest of the scene is built later in
	 * update, once assetsLoaded is set.
	 */
	public GameScene(AngleSurfaceView v, AngleActivity p){
		super(p);
        titleLabel = null;
        connectLabel = null;
        waitLabel1 = null;
        waitLabel2 = null;
        roundNumber = 0;

		introTimer = 4;

        audioManager = (AudioManager) w.getSystemService(p.AUDIO_SERVICE);

        startSound = new com.angle.e(w, R.raw.start_final);
        a(startSound);

        beginSound = new com.angle.e(w, R.raw.begin);
        a(beginSound);

        // A ringer set to silent or vibrate forces muted to true, which mutes the game whatever
        // was saved.
        GlUtil.muted = Game.instance.getPreferences(Activity.MODE_PRIVATE).getBoolean("muted", false);
        if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE
        		|| audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT){
        	GlUtil.muted = true;
        }
        // setMuted only stores the flag, so a mute forced by the ringer mode is not written back
        // to the "muted" preference here.
        setMuted(GlUtil.muted);

    }

    /**
     * Set by a(GL10) once all three fonts pass their check; until then update only runs the
     * superclass update and builds nothing.
     */
    private boolean assetsLoaded;
    
	@Override
	public void update(float timedelta) {

        if(!assetsLoaded){
        	super.update(timedelta);
        }else {

            try {
                // A null titleLabel marks that the one-time build has not run. The build also
                // waits for AngleSurfaceView.j to be positive, since every position below is a
                // multiple of it or of AngleSurfaceView.k.
                if (titleLabel == null && AngleSurfaceView.j > 0) {

                    SharedPreferences opt = Game.instance.getPreferences(Activity.MODE_PRIVATE);
                    // Saved preferences win. Without a saved "anim" value, animation defaults to
                    // on only when AngleSurfaceView.h is above 480, so 800 gives true and 480
                    // gives false.
                    GlUtil.animationEnabled = opt.getBoolean("anim", AngleSurfaceView.h > 480);
                    GlUtil.useKeyboard = opt.getBoolean("inkeyboard", false);
                    GlUtil.difficulty = opt.getFloat("difficulty", difficultyNormal);

                    float sx = AngleSurfaceView.j;
                    float sy = AngleSurfaceView.k;

                    background = new BackgroundView();
                    a(background);

                    titleLabel = new MenuButton(0, 0, null, this, true, 15);
                    titleLabel.scale = 1.7f;
                    // Centres the title on the point (400 * sx, 300 * sy) by subtracting half its
                    // width and half its height.
                    titleLabel.setPosition((400 * sx) - titleLabel.getWidth() / 2, (300 * sy) - titleLabel.getHeight() / 2);
                    a(titleLabel);

                    connectLabel = new MenuButton(-1, 0
                            , Game.res.getString(R.string.inet_connect)
                            , null
                            , true
                            , 0, 1f, null
                            , Game.mainFont
                            , true);
                    // Placed 40 * sx from the left, with its bottom 40 * sy above
                    // AngleSurfaceView.i.
                    connectLabel.setPosition(sx * 40, AngleSurfaceView.i - connectLabel.getHeight() - sy * 40);

                    waitLabel1 = new MenuButton(-1, 0
                            , Game.res.getString(R.string.others_wait)
                            , null
                            , true
                            , 0, 1f, null
                            , Game.mainFont
                            , true);
                    waitLabel1.setPosition(sx * 30, 0);
                    waitLabel1.fixedScale = true;

                    waitLabel2 = new MenuButton(-1, 0
                            , Game.res.getString(R.string.others_wait)
                            , null
                            , true
                            , 0, 1f, null
                            , Game.mainFont
                            , true);
                    // Mirrors waitLabel1: its right edge ends 30 * sx before 800 * sx, so the two
                    // labels sit 30 units in from opposite sides.
                    waitLabel2.setPosition((800 * sx) - waitLabel2.getWidth() - (sx * 30), 0);
                    waitLabel2.fixedScale = true;

                    playerSlot1 = new MenuButton(13, 11, null, this, false, 10);
                    playerSlot2 = new MenuButton(10, 12, null, this, false, 10);
                    playerSlot3 = new MenuButton(11, 2, null, this, false, 10);
                    playerSlot4 = new MenuButton(12, 9, null, this, false, 10);

                    // All slots share y = AngleSurfaceView.i - 140 * j. With hideFirstSlot set,
                    // slot 1 is left unplaced, and the other three move to x = 90, 355 and 635
                    // times j instead of 275, 455 and 635.
                    if (!Game.hideFirstSlot) {
                        playerSlot1.setPosition((AngleSurfaceView.j * (60 + 30)), (AngleSurfaceView.i - AngleSurfaceView.j * (70 + 70)));
                        playerSlot2.setPosition((AngleSurfaceView.j * (275)), (AngleSurfaceView.i - AngleSurfaceView.j * (70 + 70)));
                        playerSlot3.setPosition((AngleSurfaceView.j * (455)), (AngleSurfaceView.i - AngleSurfaceView.j * (70 + 70)));
                        playerSlot4.setPosition((AngleSurfaceView.j * (635)), (AngleSurfaceView.i - AngleSurfaceView.j * (70 + 70)));
                    } else {
                        playerSlot2.setPosition((AngleSurfaceView.j * (90)), (AngleSurfaceView.i - AngleSurfaceView.j * (70 + 70)));
                        playerSlot3.setPosition((AngleSurfaceView.j * (355)), (AngleSurfaceView.i - AngleSurfaceView.j * (70 + 70)));
                        playerSlot4.setPosition((AngleSurfaceView.j * (635)), (AngleSurfaceView.i - AngleSurfaceView.j * (70 + 70)));
                    }

                    // The keyboard exists only after this build, so showQuestion and dismissPanel
                    // must not be called before the first loaded frame.
                    keyboard = new OnScreenKeyboard(this, null);

                    beginSound.a(1, false);
                }

                idleTimer -= timedelta;
                // Below -30 the timer wraps back to 10, and needsRedraw is raised at that point.
                if (idleTimer < -30) {
                    idleTimer = 10;
                    needsRedraw = true;
                }

                if (introTimer > 0) {
                    introTimer -= timedelta;
                    if (introTimer <= 0) {
                        // Fires only on the frame where introTimer goes from positive to zero or
                        // below, so ResumeTask is posted at most once.
                        Game.instance.runOnUiThread(new ResumeTask(this));
                    }
                }

                super.update(timedelta);

	    } catch (Exception e) {
	    	GameDataStore.logError(e);
	    	Game.instance.handleError();
	    }
	    }
	}

    /**
     * Requires the keyboard built by update. Opens it with the prompt and callback and disables
     * the running game while it is open. noSystemInput is applied with switchLayout only after the
     * keyboard has been opened and passed to a(...).
     */
    public void showQuestion(String hint, String title, final String text, StringCallback callback, boolean noSystemInput) {
    	keyboard.openWith(hint, title, text, callback);

    	Game.refreshUi(true);
    	a(keyboard);
    	if(game != null){
    		game.setEnabled(false);
    	}
    	keyboard.switchLayout(noSystemInput);
    }

    /**
     * Counterpart of showQuestion: passes the keyboard to c(...) and hands the entered result to
     * game.onValue when a game is running. With no game, the result is dropped.
     */
    public void dismissPanel(String result) {
        c(keyboard);
    	if(game != null) {
    		game.onValue(result);
    	}
    }

    /**
     * Divides the raw music stream volume by 100, so a stream volume of 7 returns 0.07.
     */
    public float getVolume(){
    	return (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)/100;
    }

    /**
     * Only changes GlUtil.muted; persisting it is left to the sound toggle in onAction and to
     * saveGameState.
     */
    public void setMuted(boolean m){
    	GlUtil.muted = m;
    }

    @Override
	public boolean a(KeyEvent e) {
        try{switch (e.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;

            case KeyEvent.KEYCODE_BACK:
                if(e.getAction() == KeyEvent.ACTION_UP){
                	if (game != null) {
                        if (game.menu.n() != null) {
                            game.menu.hide();
                            saveGameState();
                            endGame();
                        } else {
                            game.menu.show();
                        }
                	} else {
                        if (popupPanel != null&& popupPanel.n() != null) {
                          onAction(0, popupPanel);
                        } else {
                            Game.instance.finish();
                        }
                    }
                 }
            	 return true;
        }
        return super.a(e);
    } catch (Exception ex) {
    	GameDataStore.logError(ex);
    	Game.instance.finish();
       	}
        return false;
    }
    
    
    @Override
    public boolean a(MotionEvent event) {
    	try{
        if (az != null) {
            if (((TouchWidget)az).dispatchTouch(event)){
                return true;
            }
        }

        for (int i = aq.length - 1; i >= 0; i--) {
            if(aq[i] instanceof TouchWidget){
                TouchWidget w = (TouchWidget) aq[i];
                boolean handled = w.dispatchTouch(event);
                if(handled) {
                    return handled;
                }
            }
        }
    } catch (Exception e) {
    	GameDataStore.logError(e);
    	Game.instance.finish();
    	}
        return false;     
    }
    
    @Override
	public void a(GL10 gl) {
    	if(!assetsLoaded){    		
    		//we must wait until textures will be loaded by GL framework
    		if(Game.mainFont.a.c <= 0)
    			Game.mainFont.a.a(gl);
    		if(Game.labelFont.a.c <= 0)
    			Game.labelFont.a.a(gl);
    		if(Game.titleFont.a.c <= 0)
    			Game.titleFont.a.a(gl);
    		
    		assetsLoaded = (Game.mainFont.a.c > 0 && Game.labelFont.a.c > 0 && Game.titleFont.a.c > 0);
    	}
    	
    	// While fonts are not ready, needsRedraw is kept true, so the scene keeps redrawing until loading
    	// finishes.
    	if(!assetsLoaded){
    		needsRedraw = true;
    	} else {
    		needsRedraw = false;
    	}
    	super.a(gl);

        if(Game.showOverlay &&game != null && idleTimer > 0) {
            gl.glColor4f(1f, 1f, 1f, 1f);

            GlUtil.bindTextureWithFilter(Game.overlayTexture, gl, GL10.GL_LINEAR);
            // With hudOffsets {486, 551, 263, -40}, the overlay is 263 wide and 40 high, drawn at
            // x = AngleSurfaceView.h - 263 - 40 and y = AngleSurfaceView.i - 115.
            GlUtil.drawTextureCropped(gl, hudOffsets, AngleSurfaceView.h - hudOffsets[2] - 40, AngleSurfaceView.i - 115, hudOffsets[2], -hudOffsets[3]);
        }
    }



    /**
     * Holds the about text or server text opened from onAction. startGame fades it, and the back
     * key treats a shown popup as action 0.
     */
    MenuButton popupPanel;

	@Override
	public void onAction(int id, MenuButton sender) {

		switch (id) {
		case -2:
			addPlayerButtons();
			break;
		case -1:
			removePlayerButtons();
			break;
		case 0:
			startGame();
			break;
		case 1:
			roundNumber = 1;
			GameScreen.players = null;
			// The game is created before refreshMenu hides the menu and the slot buttons.
			startGameMode(GameMode.AI);
			refreshMenu(10);
			break;
		case 2:
			refreshMenu(5);
			popupPanel = new MenuButton(
					-1
					, 0
					, Game.res.getString(R.string.about)
					, this
					, true
					, 50);
			popupPanel.setPosition(400 * AngleSurfaceView.j - popupPanel.getWidth() / 2
					, 300 * AngleSurfaceView.k - popupPanel.getHeight() / 2);
			popupPanel.fixedScale = true;
			a(popupPanel);
			break;
		case 3:
			Game.instance.finish();
			break;
		case 4:
		{
			String resultServer = GameDataStore.postParams(
					new String[] { "g" },
					new String[] { "f" });
			// The popup is built only when the server returns a non-empty string; on null or
			// empty, the menu stays as it is.
			if (resultServer != null &&resultServer.length() > 0) {
				refreshMenu(5);
				popupPanel = new MenuButton(-1, 0, "", this, true, 50);
				popupPanel.fixedScale = true;
				popupPanel.image.q = (int) (700 * AngleSurfaceView.j);
				popupPanel.image.b(resultServer);
				// Placed at (34, 30) times AngleSurfaceView.j, with width and height fixed at 740
				// and 540.
				popupPanel.setPosition(34 * AngleSurfaceView.j, 30 * AngleSurfaceView.j);
				popupPanel.width = 740;
				popupPanel.height = 540;
				a(popupPanel);
			}
		}break;	
		// Ids 5 and 10 run the same steps: clear the player list, hide the menu and open the
		// online lobby.
		case 5:
			GameScreen.players = null;
			refreshMenu(10);
			showOnlineLobby();
			break;
		case 6:
			roundNumber = 1;
			GameScreen.players = null;
			refreshMenu(10);
			showLocalPlayers();
			break;
		case 7:
			roundNumber = 1;
			GameScreen.players = null;
			startGameMode(GameMode.Single);
			refreshMenu(10);
			break;
		case 8:
			refreshMenu(10);
			restoreGame();
			break;
		case 9:
			Game.instance.showInfoDialog(105, "", "", 0);
			break;
		case 10:
			GameScreen.players = null;
			refreshMenu(10);
			showOnlineLobby();
			break;	
		case 11:
			{
				Game.openUrl(Game.res
						.getString(R.string.market_url_donate));
			}
			break;
		case 12:
			// Forwards to the settings submenu. buildMainMenu puts it at index 3 in the layout
			// with a resume entry and at index 2 otherwise, so index 3 is checked first.
			if(menu.subLabels[3] != null) {
                menu.onAction(3, null);
            } else if(menu.subLabels[2] != null) {
                menu.onAction(2, null);
            }
            break;
		case 20:
            SharedPreferences.Editor ed = Game.instance.getPreferences(
					Activity.MODE_PRIVATE).edit();
			// The "muted" preference stores GlUtil.muted after the toggle. The label shows
			// "on" while the game is not muted.
			setMuted(!GlUtil.muted);
			ed.putBoolean("muted", GlUtil.muted);
			ed.commit();

			// menu.getButton(0) to (3) are the sound, animation, difficulty and keyboard entries,
			// in the order buildMainMenu lists them, so that order must stay in step with cases 20
			// to 23.
			menu.getButton(0).image.b(Game.res
					.getString(R.string.sound)
					+ (!GlUtil.muted ? Game.res
							.getString(R.string.on) : Game.res
							.getString(R.string.off)));
			break;
		case 21:
            ed = Game.instance.getPreferences(
                    Activity.MODE_PRIVATE).edit();
            GlUtil.animationEnabled = !GlUtil.animationEnabled;
			ed.putBoolean("anim", GlUtil.animationEnabled);
			ed.commit();
			
			menu.getButton(1).image.b(Game.res
					.getString(R.string.animation)
					+ (GlUtil.animationEnabled ? Game.res
							.getString(R.string.on) : Game.res
							.getString(R.string.off)));
			ed.commit();
			break;
		case 22:
            // Cycles low, normal, hard, then back to low; a value matching none of the constants
            // also goes to low.
            if(GlUtil.difficulty == difficultyLow){
                GlUtil.difficulty = difficultyNormal;
            } else if(GlUtil.difficulty == difficultyNormal){
                GlUtil.difficulty = difficultyHard;
            } else {
                GlUtil.difficulty = difficultyLow;
            }

            String level = GlUtil.difficulty == difficultyLow ? Game.res.getString(R.string.dif_low) :
                          (GlUtil.difficulty == difficultyNormal ? Game.res.getString(R.string.dif_norm) : Game.res.getString(R.string.dif_hard));

            ed = Game.instance.getPreferences(
                    Activity.MODE_PRIVATE).edit();
            // The float is stored as is, so the next load in update reads back one of the three
            // exact constants and the == checks still match.
            ed.putFloat("difficulty", GlUtil.difficulty);
            ed.commit();
			menu.getButton(2).image.b(Game.res
					.getString(R.string.difficulty)
					+ ": " + level);
			break;
		case 23:
            ed = Game.instance.getPreferences(
                    Activity.MODE_PRIVATE).edit();
            GlUtil.useKeyboard = !GlUtil.useKeyboard;
			ed.putBoolean("inkeyboard", GlUtil.useKeyboard);
			ed.commit();

			menu.getButton(3).image.b(Game.res
					.getString(R.string.use_keyboard)
					+ " : " + (GlUtil.useKeyboard ? Game.res.getString(R.string.on) : Game.res.getString(R.string.off)));
			break;
            case 24:
            // Shows a horizontal progress dialog and runs PrecacheTask on a new thread, handing it
            // the dialog.
            ProgressDialog progressBar = new ProgressDialog(Game.instance);
            progressBar.setTitle(Game.res.getString(R.string.loading));
            progressBar.setMessage(Game.res.getString(R.string.please_wait));
            progressBar.setIndeterminate(false);
            progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressBar.show();
            new Thread(new PrecacheTask(this, progressBar)).start();
			break;	
		case 25:
			// Opens the name entry with nextAction 0; startGameWithPlayers opens it with 1 when no
			// name is saved.
			showNameEntry(0);
			break;
		}
		// Set after every id, including ids with no case here.
		needsRedraw = true;
	}

	/**
	 * Builds the name editor plus done, cancel, next and prev buttons with ids 0 to 3. All four
	 * buttons share one PrefsActionListener, which also receives nextAction and the list of every
	 * widget created here.
	 */
	private void showNameEntry(int nextAction) {
		refreshMenu(10);
		final ArrayList buttons = new ArrayList();

        SharedPreferences opt = Game.instance.getPreferences(Activity.MODE_PRIVATE);

		// Starts from the saved portrait (default 0) and the saved name, or the click_name string
		// when no name is stored.
		int type = opt.getInt("player_portrait", 0);
		final PlayerView playerNameEnt = new PlayerView(
				0,
                5,
                opt.getString("player_name",
                        Game.res.getString(R.string.click_name)));
		
		playerNameEnt.portrait = type;
		
		playerNameEnt.setListener(new PlayerNameListener(this, playerNameEnt));
		a(playerNameEnt);
		buttons.add(playerNameEnt);

		
		// Centred on x = 400 * j, with its bottom at AngleSurfaceView.i.
		playerNameEnt.setPosition((400 * AngleSurfaceView.j
				- playerNameEnt.getWidth() / 2), 
				AngleSurfaceView.i 
	        - playerNameEnt.getHeight());

		// one listener is shared by all buttons of the name entry screen
		PrefsActionListener listener = new PrefsActionListener(this, playerNameEnt, buttons, nextAction);

		MenuButton done = new MenuButton(-1,0,
                Game.res.getString(R.string.done)
				, listener
                , true
                , 50);
        done.image.a(0, 1, 0, 1);
		// done and next sit right of the name view at 450 * j plus half its width. cancel and prev
		// mirror them on the left, at 350 * j minus half that width and minus their own width.
		// done and cancel sit three button heights above the bottom; next and prev sit at y = 300
		// * j.
		done.setPosition((450 * AngleSurfaceView.j + playerNameEnt.getWidth() / 2)
				, AngleSurfaceView.i - done.getHeight() * 3);
		done.fixedScale = true;
		a(done);
		buttons.add(done);

		MenuButton cancel = new MenuButton(-1,1,
                Game.res.getString(R.string.cancel)
				, listener
                , true
                , 50);
        cancel.image.a(1, 0, 0, 1);
		cancel.setPosition((350 * AngleSurfaceView.j - playerNameEnt.getWidth() / 2 - cancel
				.getWidth())
				, AngleSurfaceView.i - cancel.getHeight() * 3);
		cancel.fixedScale = true;
		a(cancel);
		buttons.add(cancel);
		
		MenuButton next = new MenuButton(-1,2,
                ">>"
				, listener
                , true
                , 50);
		next.setPosition((450 * AngleSurfaceView.j + playerNameEnt.getWidth() / 2)
				, (300 * AngleSurfaceView.j ));
		next.fixedScale = true;
		a(next);
		buttons.add(next);
		

		MenuButton prev = new MenuButton(-1,3,
                "<<", listener
                , true
                , 50);
		prev.setPosition((350 * AngleSurfaceView.j - playerNameEnt.getWidth() / 2 - prev.getWidth())
				, (300 * AngleSurfaceView.j ));
		prev.fixedScale = true;
		a(prev);
		buttons.add(prev);
	}

	/**
	 * Fades the title and any popup. Then the license and notes dialogs are each shown at most
	 * once: only when their string resource is non-empty and their flag is not yet stored. The
	 * main menu is rebuilt and shown last.
	 */
	final void startGame() {
		introTimer = 0;
		titleLabel.fadeOut(15);
		if(popupPanel != null) {
            popupPanel.fadeOut(15);
        }

		SharedPreferences opt = Game.instance.getPreferences(Activity.MODE_PRIVATE);
		//show the license once
		if(Game.res.getString(R.string.chlic).length()>0 
				&&!opt.getBoolean("lic_shown", false)){
			Game.instance.showInfoDialog(103, "", "", 0);
			
			SharedPreferences.Editor ed = opt.edit();
			ed.putBoolean("lic_shown", true);
			ed.commit();
		}
		if (Game.res.getString(R.string.info_notes)
				.length() > 0
				&& !opt
						.getBoolean("info_shown1",
								false)) {
			Game.instance.showInfoDialog(104, "", "", 0);
			SharedPreferences.Editor ed = opt.edit();
			ed.putBoolean("info_shown1", true);
			// Writes info_shown1 and removes the info_shown key in the same commit.
			ed.remove("info_shown");
			ed.commit();
		}

		buildMainMenu();
		updateMenu();
	}
	
	/**
	 * Unlike the menu ids, this keeps GameScreen.players as it is and starts Online mode at round
	 * 1.
	 */
	public void startOnlineGame() {
		roundNumber = 1;
		startGameMode(GameMode.Online);
		refreshMenu(10);
	}
	 
	
	private void loadQuestionsFromServer() {
		SharedPreferences opt = Game.instance.getPreferences(Activity.MODE_PRIVATE);
    	int lastId = opt.getInt("lastid", 0);
    	
		while(true){
			String resultServer = GameDataStore.fetchText(GameDataStore.baseUrl + "g=t&c=" + 10+ "&i=" + lastId);
			String [] lines = resultServer.split("\r");
			for(int i = 0; i < lines.length; i++){
				String [] fields = lines[i].split("\t");
				String [] shortName = fields[0].split("~");
				Round r = new Round(Integer.parseInt(shortName[0]), 0, shortName[1]);
				int ansId = 1;
				for(int j = 1; j < fields.length; j++){
					String [] question = fields[j].split("#");
					String [] qid = question[0].split("~");
					ArrayList<String> variants = new ArrayList<String>();
					try{
					for(int k = 1; k < question.length; k++){
						String [] vid = question[k].split("~");
						variants.add(vid[1]);
					}}catch(Exception ex){
						Log.e(Game.TAG, ex.getMessage(), ex);
					}
					
					try {
						Question q = new Question(Integer.parseInt(qid[0]), r.number, qid[1], variants, ansId++);
						r.answers.add(q);
                        lastId = r.number;
						
						for(String s: (ArrayList<String>) q.answers){
							if(s.startsWith("wg")) {
                                continue;
                            }
							float best = 0;
							for(String d : (ArrayList<String>) q.answers){
								if(d.startsWith("wg")) {
                                    continue;
                                }
								float sim  =GameScreen.match(s, d, false);
								if (best < sim) {
									best = sim;
								}
							}
							if(best < 1f) {
								System.out.println();
								for(String d : (ArrayList<String>) q.answers){

                                    if(d.startsWith("wg")) {
                                        continue;
                                    }

									float sim  = GameScreen.match(s, d, false);
								}
							}
						}

					} catch(Exception ex){
						ex.printStackTrace();
					}
				}

				Editor ed = opt.edit();
				ed.putInt("lastid", lastId);
				ed.commit();
			}
		}
		
		
	}

	/**
	 * The saved "round" chooses the layout. A round of 1 to 3 gives the menu with resume id 8
	 * first and submenus at indices 1 and 3. A round of 0, of 4 or more, or a negative round gives
	 * the layout without a resume entry and submenus at 0 and 2. For example, round 2 shows resume
	 * and round 4 does not.
	 */
	final void buildMainMenu() {
		SharedPreferences opt = Game.instance.getPreferences(Activity.MODE_PRIVATE);
		int round = opt.getInt("round", 0);
		String playerName = opt.getString("player_name", "No Name");
		
		if(menu != null) {
            menu.hide();
        }

        String dif = "";
        if(GlUtil.difficulty == difficultyLow) {
            dif = Game.res.getString(R.string.dif_low);
        } else if(GlUtil.difficulty == difficultyNormal) {
            dif = Game.res.getString(R.string.dif_norm);
        } else {
            dif = Game.res.getString(R.string.dif_hard);
        }


		if (round <= 0 ||round >= 4) {
		String[] menuLabels = Game.res
				.getStringArray(R.array.mainMenuL00);
		// The -1 entries sit at the indices later passed to setSubmenu. In onAction, -1 removes
		// the player slots, and -2, the id of each Back entry, puts them back.
		menu = new MenuPanel(menuLabels, new int [] {-1, 4, -1, 3},
                this
                , this
                , false
                , 80 * AngleSurfaceView.k);
		
		
		String[] options1 = Game.res.getStringArray(R.array.mainMenuL1);
		// The saved name, or "No Name", is appended to the first new-game entry.
		options1[0] = options1[0] + " " + playerName;
		menu.setSubmenu(0, options1, new int [] {25, 1, 6, 7, 10, -1, -2});
		
		// The cached entry shows Game.cache.countUnusedSubjects() at build time and changes only
		// when buildMainMenu runs again.
		options1 = new String [] {
					Game.res.getString(R.string.sound)
					+ (!GlUtil.muted ? Game.res
							.getString(R.string.on) : Game.res
							.getString(R.string.off)),
					Game.res.getString(R.string.animation)
					+ (GlUtil.animationEnabled ? Game.res
							.getString(R.string.on) : Game.res
							.getString(R.string.off)),
                    Game.res.getString(R.string.difficulty) + ": " + dif,
                    Game.res.getString(R.string.use_keyboard)
					+ " : " + (GlUtil.useKeyboard ? Game.res.getString(R.string.on) : Game.res.getString(R.string.off)),
                    Game.res.getString(R.string.cached) + " : " +  Game.cache.countUnusedSubjects(),
                    "",
					Game.res.getString(R.string.back) };

		menu.setSubmenu(2, options1, new int [] {20, 21, 22, 23, 24, -1, -2});
		} else {
			String[] menuLabels = Game.res
					.getStringArray(R.array.mainMenuL0);
			menu = new MenuPanel(menuLabels
                    , new int [] {8, -1, 4, -1, 3}
                    , this
                    , this
                    , false
                    , 80 * AngleSurfaceView.k);
			
			String[] options1 = Game.res.getStringArray(R.array.mainMenuL1);
			options1[0] = options1[0] + " " + playerName;
			menu.setSubmenu(1, options1, new int [] {25, 1, 6, 7, 10, -1, -2});
			options1 = new String [] {
					Game.res.getString(R.string.sound)
					+ (!GlUtil.muted ? Game.res
							.getString(R.string.on) : Game.res
							.getString(R.string.off)),
					Game.res.getString(R.string.animation)
					+ (GlUtil.animationEnabled ? Game.res
							.getString(R.string.on) : Game.res
							.getString(R.string.off)),
                    Game.res.getString(R.string.difficulty) + ": " + dif,
                    Game.res.getString(R.string.use_keyboard)
					+ " : " + (GlUtil.useKeyboard ? Game.res.getString(R.string.on) : Game.res.getString(R.string.off)),
                    Game.res.getString(R.string.cached)+ " : " +  Game.cache.countUnusedSubjects(),
                    "",
					Game.res.getString(R.string.back) };

			menu.setSubmenu(3, options1, new int [] {20, 21, 22, 23, 24, -1, -2});
		}
		
	}

	/**
	 * Hides the menu and removes the player slot buttons before a game, lobby or popup takes the
	 * screen.
	 */
	public void refreshMenu(int submenu) {
		menu.hide();

		removePlayerButtons();

	}

    private void removePlayerButtons(){
        c(playerSlot1);
        c(playerSlot2);
        c(playerSlot3);
        c(playerSlot4);
    }

	public void updateMenu() {
        menu.show();
        // Slot buttons return only when menu.selected is 0 or below.
        if(menu.selected <= 0) {
            addPlayerButtons();
        }
    }

    private void addPlayerButtons(){
        // playerSlot1 is skipped when Game.hideFirstSlot is set, matching its unplaced state in
        // update.
        if(!Game.hideFirstSlot && playerSlot1 != null) {
            a(playerSlot1);
        }
        a(playerSlot2);
        a(playerSlot3);
        a(playerSlot4);
    }

	/**
	 * The first call creates the panel and loads offline players. Later calls only rebuild the
	 * layout, so the loaded list is kept.
	 */
	private void showLocalPlayers() {
		if(localPlayersPanel == null) {
			localPlayersPanel = new PlayerListScreen(this, false);
            localPlayersPanel.loadOfflinePlayers();
		} else {
			localPlayersPanel.rebuildLayout();
		}
		
		localPlayersPanel.show();
	}

    /**
     * The panel is created once; connectLabel is shown and RefreshTask is posted to the UI thread.
     */
    private void showOnlineLobby() {
        if(onlinePanel == null){
            onlinePanel = new PlayerListScreen(this, true);
        }

        a(connectLabel);
        needsRedraw = true;
        Game.instance.runOnUiThread(new RefreshTask(this));
    }
	
	public void startGameMode(GameMode mode) {
		startGameWithPlayers(mode, false, null);
	}

	/**
	 * Does nothing while a game exists. mode and fromSave are stored before the name check.
	 * Outside Offline mode, with no players passed and no saved "player_name", the name entry
	 * opens with nextAction 1 instead of the game being created.
	 */
	public void startGameWithPlayers(GameMode mode, boolean fromSave, ArrayList players) {
		if (game == null) {
			if(startSound.h()){
				startSound.e();
			}
			this.fromSave = fromSave;
			this.mode = mode;
			SharedPreferences opt = Game.instance.getPreferences(Activity.MODE_PRIVATE);
			if(!opt.contains("player_name") && players == null && mode != GameMode.Offline){
				showNameEntry(1);
			}else {
				game = new GameScreen(roundNumber, this, mode, fromSave, players);
				a(game);
				game.onResume();
				needsRedraw = true;
			}
		}
	}
	
	/**
	 * A round of 0 makes buildMainMenu use the layout without a resume entry.
	 */
	public void resetRound() {
		SharedPreferences opt = Game.instance.getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor ed = opt.edit();
		ed.putInt("round", 0);
		ed.commit();
	}
	/**
	 * Works with or without a running game. The game is removed under stateLock, the static
	 * GameScreen players and line lists are cleared, and the main menu is rebuilt from the current
	 * preferences.
	 */
	public void endGame() {
		Game.refreshUi(true);
		Game.setInMenu(true);
		synchronized (stateLock) {
			if (game != null) {
				c(game);
				game.onDisconnect();
				game = null;
			}
		}
		if(background != null) {
            background.showGrid = false;
        }
		GameScreen.players = null;
		GameScreen.subjectLines = null;
		GameScreen.finalLines = null;
		startSound.e();
		buildMainMenu();
		updateMenu();
	}

	public void nextRound() {
		SharedPreferences opt = Game.instance.getPreferences(Activity.MODE_PRIVATE);
		// The notes prompt is posted at most once: "ask_note" is written whether or not ask_notes
		// is non-empty, so this check is skipped on later rounds.
		if(!opt.contains("ask_note")) {

			if(Game.res.getString(R.string.ask_notes) != null
				&& Game.res.getString(R.string.ask_notes).length() >0 ) {

				Game.instance.runOnUiThread(new NotesPromptTask(this));
			}
			
			SharedPreferences.Editor ed = opt.edit();
			ed.putInt("ask_note", 0);
			ed.commit();					
		}


		// Requires a running game, since game is used here without a null check.
		synchronized (stateLock) {
            c(game);
            game.onDisconnect();
            game = null;
        }
		
		// Finishing round 3 gives 4, which still starts a screen; finishing round 4 gives 5, which
		// posts ErrorMessageTask.
		roundNumber++;
		if(roundNumber > 1) Game.onRoundChanged();
		
		// Rounds 1 to 4 start a new screen. Offline games reuse the players picked in localPlayersPanel.
		// Past round 4, the error/message task runs instead.
		if(roundNumber <= 4) {
			if(mode == GameMode.Offline && localPlayersPanel != null){
				startGameWithPlayers(mode, false, localPlayersPanel.selectedPlayers);
			} else {
				startGameMode(mode);
			}
		} else {
			Game.instance.runOnUiThread(new ErrorMessageTask(this));
		}
	}
	
	/**
	 * Writes only when a game with cells exists. Online games reset "round" to 0 instead of
	 * saving. Other modes save at most once per 1000 ms after the stored "time", so a call 500 ms
	 * after the last full save writes nothing.
	 */
	public void saveGameState() {
		synchronized (stateLock) {
			if (game != null) {
				if (game.cells.size() > 0) {
					if (mode == GameMode.Online) {
						resetRound();
					} else {
						SharedPreferences opt = Game.instance.getPreferences(Activity.MODE_PRIVATE);

						long lastSave = opt.getLong("time", 0);
						if (lastSave == 0 || System.currentTimeMillis() - lastSave >= 1000) {
							Editor ed = opt.edit();
							ed.putInt("round", roundNumber);
							// In round 4 or round 0, or while game.stage is 25, only "round" is
							// written. When this branch fails, "round" is reset to 0, which
							// buildMainMenu reads as no resumable game.
							if (roundNumber != 4&&roundNumber != 0&& game.stage != 25) {
								ed.putLong("time", System.currentTimeMillis());

								ed.putString("game_type", mode.name());

								// save question states
								String auctions = "";
								String cats = "";
								String questions = "";
								for (MenuButton mb : (ArrayList<MenuButton>) game.cells) {
									questions += (mb.owner != null ? "" + mb.owner.id + "," + (mb.owner.onBoard ? "1" : "0") + "#" : "");

								}

								// questions
								ed.putString("questions", questions);

								for (MenuButton mb : (ArrayList<MenuButton>) game.cells) {
									auctions += (mb.owner != null&&mb.owner.auction ? mb.owner.id + "," : "");
								}

								ed.putString("auctions", auctions);

								for (MenuButton mb : (ArrayList<MenuButton>) game.cells) {
									cats += (mb.owner != null&&mb.owner.cat ? mb.owner.id + "," : "");
								}

								ed.putString("cats", cats);

								// save players
								for(int i = 0; i < GameScreen.players.length; i++){
									ed.putInt("player_score_" + i, GameScreen.players[i].getScore());
									ed.putInt("player_portrait_" + i, GameScreen.players[i].portrait);
									ed.putString("player_name_" + i, GameScreen.players[i].text);
								}
								ed.putInt("this_player", game.localPlayer);
								ed.putInt("ans_player", game.answerer);
								ed.putInt("rounds_done", game.count);
								ed.putBoolean("muted", GlUtil.muted);
								ed.putBoolean("anim", GlUtil.animationEnabled);
                                ed.putFloat("difficulty",  GlUtil.difficulty);
								ed.commit();	
							} else {
								ed.putInt("round", 0);
								ed.commit();	
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Relies on "game_type" written by saveGameState, since GameMode.valueOf throws when the
	 * string is null. roundNumber takes the saved round, or -1 if none is stored, and the game
	 * starts with fromSave set to true.
	 */
	public void restoreGame() {
		SharedPreferences opt = Game.instance.getPreferences(Activity.MODE_PRIVATE);
		roundNumber = opt.getInt("round", -1);

		startGameWithPlayers(GameMode.valueOf(opt.getString("game_type", null)), true, null);
	}


}
