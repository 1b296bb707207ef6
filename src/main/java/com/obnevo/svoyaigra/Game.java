/*
 * Sets up the whole game in onCreate and then serves as a static hub. It stores itself, its
 * context and its resources in static fields and reads an optional server setting. It creates the
 * fonts and textures, lays the GL surface and two ad views into one frame, then builds the data
 * store and the scene and starts syncing. Other classes reach it through Game.instance and the
 * static fields, so those work only after onCreate has run. Each dialog method builds its
 * AlertDialog inside runOnUiThread, and the dialog's listeners pass the result to a
 * StringCallback; inMenu decides whether updateAds shows or hides the ads.
 */
package com.obnevo.svoyaigra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.angle.AngleActivity;
import com.angle.AngleSurfaceView;
import com.obnevo.svoyaigraeng.R;

import java.util.UUID;

/**
 * The launcher activity: builds the surface, fonts, textures, data store and scene, and shows the
 * game's dialogs on the UI thread.
 */
public class Game extends AngleActivity {
	public static final String TAG = "SvoyaIgra";

	/**
	 * Set first in onCreate; storedId, openUrl, updateAds and setKeyboardVisible dereference it,
	 * so calling them before onCreate throws a NullPointerException.
	 */
	public static Game instance;
	public static Context context;
	public static Resources res;
	public static GameScene scene;
	public static GameDataStore cache;

	public static com.angle.s mainFont, labelFont, titleFont, font, textFont, nameFont, listFont, buttonFont, scoreFont, hintFont;
	public static com.angle.o texture, uiTexture, guiTexture, portraitTexture, overlayTexture;

	public static int appVersion;
	public static String deviceInfo = Build.MODEL + " " + Build.VERSION.SDK_INT;
	public static String keySeed = "svoyaigra";
	public static byte[] aesIv = "svoyaigra-iv-16b".getBytes();
	/** Target count of unused question packs kept in the cache. */
	public static int questionSource = 20;
	public static Vibrator vibrator;

	public static boolean statsDisabled = false;
	public static boolean noSdCard = false;
	public static boolean showOverlay = true;
	public static boolean hideFirstSlot = false;
	public static int bonusPoints = 0;

	public static com.google.ads.u adView;
	public static com.mobfox.sdk.MobFoxView mobFoxView;
	public static FrameLayout adContainer;
	/**
	 * adLoaded is read by delayedUpdate to decide whether the second ad view replaces the first.
	 */
	public static boolean adVisible, adLoaded, adOnTop;
	/**
	 * Statics outlive an activity instance within the process, so onCreate sets this back to true
	 * on every launch.
	 */
	static boolean inMenu = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		context = this;
		res = getResources();
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		try {
			// The version code comes from the package manager; if the lookup throws, 0 is stored
			// instead.
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
			appVersion = 0;
		}
		// The quiz server's address is a setting; without it the built-in address is used.
		String server = getPreferences(MODE_PRIVATE).getString("server", null);
		// The stored value is joined to the path with no separator, so it must end with a slash; a
		// value like "host/" gives "host/svoyaigra.aspx?".
		if (server != null) {
			GameDataStore.baseUrl = server + "svoyaigra.aspx?";
			GameDataStore.versionUrl = server + "wpuzzle.aspx?";
			GameDataStore.spellUrl = server + "tbproxy/spell?lang=en&hl=en";
		}

		mainFont = new com.angle.s(28);
		labelFont = new com.angle.s(22);
		titleFont = new com.angle.s(40);
		// Only three font objects exist; these names are aliases, so a change made through any one
		// of them shows in all the others.
		font = textFont = nameFont = scoreFont = mainFont;
		listFont = buttonFont = hintFont = labelFont;
		// The first four texture names share a single object, while portraitTexture gets an object
		// of its own.
		texture = uiTexture = guiTexture = overlayTexture = new com.angle.o();
		portraitTexture = new com.angle.o();

		// surfaceView is inherited from AngleActivity and must exist before the scene is built and
		// before setKeyboardVisible uses it.
		surfaceView = new AngleSurfaceView(this);
		FrameLayout layout = new FrameLayout(this);
		layout.addView(surfaceView);
		adContainer = new FrameLayout(this);
		adView = new com.google.ads.u(this);
		adView.a(new GameAdListener(this));
		adContainer.addView(adView);
		mobFoxView = new com.mobfox.sdk.MobFoxView(this);
		mobFoxView.a(new MobFoxAdListener(this));
		// The second ad view starts hidden; delayedUpdate makes it visible only if the first one
		// has not loaded.
		mobFoxView.setVisibility(View.GONE);
		adContainer.addView(mobFoxView);
		layout.addView(adContainer);
		setContentView(layout);
		// onCreate runs on the UI thread, and runOnUiThread runs the task at once there rather
		// than queueing it; the same holds for updateAds below.
		runOnUiThread(new AdLayoutTask(false));

		// A new start plays no questions left from a game that was not ended.
		GameScreen.subjectLines = GameScreen.finalLines = null;
		cache = new GameDataStore(this);
		scene = new GameScene(surfaceView, this);
		surfaceView.setRoot(scene);

		cache.startSync();
		GameDataStore.startBackgroundTask();
		inMenu = true;
		updateAds();
	}

	/**
	 * Makes a random UUID the first time a key is asked for and returns the same string on every
	 * later call and launch; each key keeps its own id.
	 */
	private static String storedId(String key) {
		SharedPreferences prefs = instance.getPreferences(MODE_PRIVATE);
		String id = prefs.getString(key, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit writes synchronously, so the new id is on disk before this method returns.
			prefs.edit().putString(key, id).commit();
		}
		return id;
	}

	public static String getPlayerKey() {
		return storedId("player_key");
	}

	public static String getClientId() {
		return storedId("client_id");
	}

	public boolean isNetworkAllowed() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network gives null info, and this returns false.
		return info != null && info.isConnected();
	}

	public static void openUrl(String url) {
		instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** Music plays while the board waits for a choice. */
	public static void startMusic() {
		if (!scene.beginSound.h())
			scene.beginSound.a(1, true);
	}

	public static void stopMusic() {
		scene.beginSound.e();
	}

	/** Ads are shown in the menus and hidden in a game. */
	public static void setInMenu(boolean menu) {
		inMenu = menu;
		updateAds();
	}

	public static void updateAds() {
		// The task is chosen from inMenu at call time; off the UI thread it is queued, on the UI
		// thread it runs at once.
		instance.runOnUiThread(inMenu ? new ShowAdsTask() : new HideAdsTask());
	}

	public static void onRoundChanged() {
		updateAds();
	}

	/**
	 * Only sets the scene's flag; the scene acts on it on its own next pass.
	 */
	public static void refreshUi(boolean redraw) {
		scene.needsRedraw = redraw;
	}

	public static void setKeyboardVisible(boolean visible) {
		InputMethodManager imm = (InputMethodManager) instance.getSystemService(INPUT_METHOD_SERVICE);
		// Showing the keyboard targets the surface view, while hiding it needs the surface view's
		// window token.
		if (visible)
			imm.showSoftInput(instance.surfaceView, 0);
		else
			imm.hideSoftInputFromWindow(instance.surfaceView.getWindowToken(), 0);
	}

	/** The first ad network failed: the second one is tried after the given seconds. */
	public void mobfoxHack(int seconds) {
		// Each call starts a new thread.
		new Thread(new DelayedTask(this, seconds)).start();
	}

	/**
	 * Changes view visibility directly, so it must be called on the UI thread; nothing changes
	 * unless the first ad is still unloaded and a menu is showing.
	 */
	public static void delayedUpdate() {
		if (!adLoaded && inMenu) {
			adView.setVisibility(View.GONE);
			mobFoxView.setVisibility(View.VISIBLE);
			mobFoxView.c();
		}
	}

	public void handleError() {
		runOnUiThread(new ErrorDialogTask(this));
	}

	public void exitToMainMenu(GameScene menu) {
		// The scene that ends the game is the one passed in, not the static scene.
		menu.endGame();
	}

	/**
	 * Kind 0 is a plain notice, 2 returns to the main menu, 3 (id 106) asks to start the online
	 * game, 5 closes the game.
	 */
	public void showMessage(final int id, final String title, final String text, final int kind) {
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder b = new AlertDialog.Builder(Game.this).setTitle(title).setMessage(text);
				// Kind 3 with any id other than 106 falls through to the plain notice; for 106 the
				// title and text passed in are replaced by string resources.
				if (kind == 3 && id == 106) {
					b.setTitle(R.string.online_cap).setMessage(R.string.online_rules)
							.setPositiveButton(R.string.play, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									scene.startOnlineGame();
								}
							})
							.setNegativeButton(R.string.cancel, new ReturnToMenuListener(Game.this));
				} else if (kind == 5) {
					// Kinds 5 and 2 cannot be cancelled, so only the OK button closes them and its
					// listener always runs; a plain notice can also be dismissed with Back.
					b.setCancelable(false).setPositiveButton(android.R.string.ok, new ExitGameListener(Game.this));
				} else if (kind == 2) {
					b.setCancelable(false).setPositiveButton(android.R.string.ok, new ReturnToMenuListener(Game.this));
				} else {
					b.setPositiveButton(android.R.string.ok, new NoOpListener(Game.this));
				}
				b.show();
			}
		});
	}

	/** 103 is the licence, 104 the release notes, 105 the rules. */
	public void showInfoDialog(int id, String title, String text, int kind) {
		// Any id other than 103 or 104 shows the help text; the title and text arguments are
		// ignored, and the title is always info_cap.
		int message = id == 103 ? R.string.chlic : id == 104 ? R.string.info_notes : R.string.help;
		showMessage(id, res.getString(R.string.info_cap), res.getString(message), kind);
	}

	public void showTextInput(String hint, String caption, StringCallback callback) {
		// Swaps the arguments: caption becomes the dialog title and hint the message below it.
		showInput(caption, hint, InputType.TYPE_CLASS_TEXT, R.string.cancel, new TextCancelListener(this, callback), callback);
	}

	public void showNumberInput(String caption, String question, StringCallback callback) {
		// question becomes the title and caption the message, as in the final-bet test: the title
		// "Your bet, …:" with the message "Enter a number from 0 to 1000".
		showInput(question, caption, InputType.TYPE_CLASS_NUMBER, R.string.skip, new CancelClickListener(this, callback), callback);
	}

	/**
	 * The dialog cannot be cancelled, so it closes only through OK or the given negative button,
	 * each with its own listener.
	 */
	private void showInput(final String title, final String message, final int type, final int cancel,
			final DialogInterface.OnClickListener cancelListener, final StringCallback callback) {
		runOnUiThread(new Runnable() {
			public void run() {
				EditText input = new EditText(Game.this);
				input.setInputType(type);
				new AlertDialog.Builder(Game.this).setTitle(title).setMessage(message).setView(input)
						.setPositiveButton(android.R.string.ok, new TextInputListener(Game.this, callback, input))
						.setNegativeButton(cancel, cancelListener)
						.setCancelable(false).show();
			}
		});
	}

	public void showTextDialog(final String title, final String prompt, final StringCallback callback, final boolean allowRefine) {
		runOnUiThread(new Runnable() {
			public void run() {
				EditText input = new EditText(Game.this);
				// The prompt goes to the OK listener as well; AnswerRulesTest shows a partial
				// answer reopening the dialog with "Please be more specific" as its title and this
				// prompt as its message.
				new AlertDialog.Builder(Game.this).setTitle(title).setMessage(prompt).setView(input)
						.setPositiveButton(android.R.string.ok, new OkClickListener(Game.this, input, allowRefine, prompt, callback))
						.setNegativeButton(R.string.dont_know, new SkipClickListener(Game.this, callback))
						.setCancelable(false).show();
			}
		});
	}

	public void showVabankInput(String caption, String question, StringCallback callback) {
		// The positive button takes the bet as all-in; in the auction test it sets a bid equal to
		// the player's whole score of 1000.
		showChoice(caption, question, R.string.va_bank, new VabankClickListener(this, callback), callback);
	}

	public void showNominalInput(String caption, String question, StringCallback callback) {
		// The positive button plays at face value; in the auction test a player with score 0 gets
		// a bid of 100.
		showChoice(caption, question, R.string.nominal, new NominalClickListener(this, callback), callback);
	}

	/** A bet that can only be taken as it stands or passed. */
	private void showChoice(final String caption, final String question, final int choice,
			final DialogInterface.OnClickListener choiceListener, final StringCallback callback) {
		runOnUiThread(new Runnable() {
			public void run() {
				// The question is the title and the caption the message; Skip uses the same
				// listener as the number input, and in the tests it records a bid of -1.
				new AlertDialog.Builder(Game.this).setTitle(question).setMessage(caption)
						.setPositiveButton(choice, choiceListener)
						.setNegativeButton(R.string.skip, new CancelClickListener(Game.this, callback))
						.setCancelable(false).show();
			}
		});
	}
}
