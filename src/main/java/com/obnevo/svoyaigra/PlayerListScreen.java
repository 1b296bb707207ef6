/*
 * Lists players in a table and works in one of two modes, fixed at construction. In offline mode
 * it keeps a local roster saved in preferences, lets the user add and delete players, and lets
 * them pick two or three players to start an offline game. In rank mode it shows one page of at
 * most six records from an online ranking fetched by loadOnlinePlayers, with previous and next
 * buttons. Every change to players must be followed by rebuildLayout, which recreates rowButtons
 * and statCells so their indexes match players; the draw pass and onAction both index by that
 * match, and lock keeps deletion and drawing from overlapping.
 */
package com.obnevo.svoyaigra;

import android.app.Activity;
import android.content.SharedPreferences;

import com.angle.A;
import com.angle.AngleSurfaceView;
import com.obnevo.svoyaigraeng.R;

import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

public class PlayerListScreen extends TouchWidget implements OnActionListener {
    A nameLabel;
    String labels[][];
    int styles[][];
    /**
     * Passed to the scroll bar as its animating flag; it is set before the first rebuildLayout, so
     * the bar is created with fading on.
     */
    boolean ready;
    GameScene host;
    /**
     * In offline mode these are the add and delete buttons (ids -1, -2); in rank mode the previous
     * and next page buttons (ids -5, -6).
     */
    MenuButton addOrPrevButton, deleteOrNextButton;
    MenuButton backButton, playButton;
    A gamesLabel, winsLabel, losesLabel, scoreLabel;
    private String allPlayers[];
    ScrollBar scrollBar = null;
    /**
     * Crop of the shared texture drawn beside each selected row; the negative height is flipped in
     * the draw call, giving a 32 by 32 square before scaling.
     */
    int highlightRect[] = new int[] {
    450, 545, 32, -32
    };
    /**
     * Offline mode holds the whole roster, re-sorted with ScoreComparator on each add; rank mode
     * holds only the current page.
     */
    Player players[] = new Player[0];
    /**
     * Offline mode adds four cells per row in the order games, wins, losses, score; rank mode adds
     * two, place then score. onAction's id * 4 indexing depends on the offline order.
     */
    ArrayList<A> statCells = new ArrayList<A>();
    ArrayList<MenuButton> rowButtons = new ArrayList<MenuButton>();
    /**
     * Last tapped row, which the delete button removes; it stays set after a tap that deselects
     * the player.
     */
    Player selectedPlayer = null;
    /**
     * Up to three players picked for a game; play is accepted only with two or more.
     */
    ArrayList<Player> selectedPlayers = new ArrayList<Player>();
    ArrayList<MenuButton> items = new ArrayList<MenuButton>();
    /**
     * Index into allPlayers of the first record on the page, kept between 0 and ROW_LIMIT -
     * MAX_PLAYERS = 12, so the pages start at 0, 6 and 12.
     */
    int pageOffset = 0;
    /**
     * Serves both as the offline roster cap and as the online page size.
     */
    private static final int MAX_PLAYERS = 6;
    private static final int ROW_LIMIT = 18;
    /**
     * Guards players and rowButtons while rows are drawn or a player is deleted.
     */
    private final Object lock = new Object();
    private boolean rankMode;

    // lets the name input callback reach the private addPlayer
    static boolean tryAddPlayer(PlayerListScreen list, String name) {
        return list.addPlayer(name);
    }

    /**
     * The bar gets players.length + 2 rows: row 0 is the header, rows 1..n hold players and the
     * last row holds the add/delete or prev/next pair; e.g. three players give five rows, with the
     * controls in row 4.
     */
    public void rebuildLayout() {
        if (scrollBar == null)
            scrollBar = new ScrollBar(players.length + 2, ready, 50, 600);
        else
            scrollBar.setRowCount(players.length + 2);
        float x, y;
        // Centers the bar on x = 400 design units, with its top at 60 design units.
        scrollBar.setPosition(AngleSurfaceView.j * 400f - scrollBar.getWidth() / 2, AngleSurfaceView.k * 60f);
        // Vertical center of the last row, where the control pair sits.
        y = scrollBar.getRowY(scrollBar.rowCount - 1);
        // Every horizontal offset below is in design units multiplied by x.
        x = AngleSurfaceView.j;
        if (!rankMode) {
            if (addOrPrevButton == null)
                addOrPrevButton = new MenuButton(-1, -1, Game.context.getString(R.string.add_new_player),
                        this, true, 5, 1f, null, Game.listFont, true);

            addOrPrevButton.image.a(1, 1, 0, 1f);
            addOrPrevButton.setPosition(scrollBar.posX + 20f * x, y
                    - addOrPrevButton.getHeight() / 2);
            a(addOrPrevButton);
            if (deleteOrNextButton == null)
                deleteOrNextButton = new MenuButton(-1, -2, Game.context.getString(R.string.player_delete),
                        this, true, 5, 1f, null, Game.listFont, true);
            deleteOrNextButton.image.a(1, 0.2f, 0f, 1);
            deleteOrNextButton.setPosition(scrollBar.posX + scrollBar.getWidth() - 30f * x
                    - deleteOrNextButton.getWidth(), y - addOrPrevButton.getHeight() / 2);
            a(deleteOrNextButton);
        } else {
            if (addOrPrevButton == null)
                addOrPrevButton = new MenuButton(-1, -5, Game.context.getString(R.string.rank_prev),
                        this, true, 5, 1f, null, Game.listFont, true);
            addOrPrevButton.image.a(1, 0.2f, 0f, 1);
            addOrPrevButton.setPosition(scrollBar.posX + 20f * x, y
                    - addOrPrevButton.getHeight() / 2);
            a(addOrPrevButton);
            if (deleteOrNextButton == null)
                deleteOrNextButton = new MenuButton(-1, -6, Game.context.getString(R.string.rank_next),
                        this, true, 5, 1f, null, Game.listFont, true);
            deleteOrNextButton.image.a(1, 1f, 0f, 1);
            deleteOrNextButton.setPosition(scrollBar.posX + scrollBar.getWidth() - 30f * x
                    - deleteOrNextButton.getWidth(), y - addOrPrevButton.getHeight() / 2);
            a(deleteOrNextButton);
        }

        if (playButton == null)
            playButton = new MenuButton(-1, -3, Game.context.getString(R.string.play),
                    this, true, 5, 1f, null, Game.buttonFont, true);
        playButton.setPosition(scrollBar.posX + 20f * x, AngleSurfaceView.i - 40f * x
                - playButton.getHeight());
        a(playButton);
        if (backButton == null)
            backButton = new MenuButton(-1, -4, Game.context.getString(R.string.back),
                    this, true, 5, 1f, null, Game.buttonFont, true);
        backButton.setPosition(playButton.posX + playButton.getWidth() + 70f * x, AngleSurfaceView.i - 40f * x
                - backButton.getHeight());

        a(backButton);

        // Rank mode shifts the name header right to leave room for the place column.
        if (rankMode)
            nameLabel.j.a = scrollBar.posX + 90f * x;
        else
            nameLabel.j.a = scrollBar.posX + 20f * x;
        
        nameLabel.j.b = scrollBar.getRowY(0) - nameLabel.f() / 2;
        if (!rankMode) {
            gamesLabel.j.a = scrollBar.posX + 300f * x;
            gamesLabel.j.b = scrollBar.getRowY(0) - nameLabel.f() / 2;
            winsLabel.j.a = scrollBar.posX + 350f * x;
            winsLabel.j.b = scrollBar.getRowY(0) - nameLabel.f() / 2;
            losesLabel.j.a = scrollBar.posX + 400f * x;
            losesLabel.j.b = scrollBar.getRowY(0) - nameLabel.f() / 2;
        }
        scoreLabel.j.a = scrollBar.posX + 550f * x;
        scoreLabel.j.b = scrollBar.getRowY(0) - nameLabel.f() / 2;
        a(nameLabel);
        if (!rankMode) {
            a(gamesLabel);
            a(winsLabel);
            a(losesLabel);
        }
        a(scoreLabel);
        // Drops the previous rows and cells before rebuilding them, so repeated calls do not stack
        // duplicates.
        for (A cell : statCells)
            c(cell);
        statCells.clear();
        for (MenuButton row : rowButtons)
            c(row);
        rowButtons.clear();
        for (int i = 0; i < players.length; i++) {
            MenuButton row;
            if (rankMode) {
                // A wins value of 1 is the current-user flag copied from field 7 in
                // parseOnlinePlayers, so that row gets the "you" suffix.
                String name = players[i].wins == 1 ? players[i].name + " (" + Game.context.getString(R.string.you) + ")" : players[i].name;
                row = new MenuButton(-1, i, name,
                        this, true, 5, 1f, null, Game.listFont, true);
                // Rank names start at 90 units, after the place column.
                row.setPosition(scrollBar.posX + 90f * x, scrollBar.getRowY(i + 1) - addOrPrevButton.getHeight() / 2);
                row.image.a(0.7f, 0.7f, 0.7f, 1);
                if (players[i].wins == 1) {
                    // the current user's own row
                    row.image.a(0f, 1, 0f, 1);
                }
            } else {
                row = new MenuButton(-1, i, players[i].name,
                        this, true, 5, 1f, null, Game.listFont, true);
                row.image.a(0.7f, 0.7f, 0.7f, 1);
                row.setPosition(scrollBar.posX + 60f * x, scrollBar.getRowY(i + 1) - addOrPrevButton.getHeight() / 2);
            }
            a(row);
            if (!rankMode) {
                // Offline games, wins and losses columns sit at 300, 350 and 400 units, the same
                // as their header labels.
                A cell = new A(Game.listFont, "" + players[i].games,
                        (int) (scrollBar.posX + 300f * x), (int) (scrollBar.getRowY(i + 1) - addOrPrevButton.getHeight() / 2), 0,
                        0.7f, 0.7f, 0.7f, 1f);
                cell.j.a = scrollBar.posX + 320f * x - cell.c();
                a(cell);
                statCells.add(cell);

                cell = new A(Game.listFont, "" + players[i].wins,
                        (int) (scrollBar.posX + 350f * x), (int) (scrollBar.getRowY(i + 1) - addOrPrevButton.getHeight() / 2), 0,
                        0.7f, 0.7f, 0.7f, 1f);
                cell.j.a = scrollBar.posX + 370f * x - cell.c();
                a(cell);
                statCells.add(cell);

                cell = new A(Game.listFont, "" + players[i].losses,
                        (int) (scrollBar.posX + 400f * x), (int) (scrollBar.getRowY(i + 1) - addOrPrevButton.getHeight() / 2), 0,
                        0.7f, 0.7f, 0.7f, 1f);
                cell.j.a = scrollBar.posX + 420f * x - cell.c();
                a(cell);
                statCells.add(cell);
            } else {
                // The games slot holds the place here; place 0 marks the current user's appended
                // row and shows "-".
                A cell = new A(Game.listFont, players[i].games > 0 ? "" + players[i].games : "-",
                        (int) (scrollBar.posX + 300f * x), (int) (scrollBar.getRowY(i + 1) - addOrPrevButton.getHeight() / 2), 0,
                        0.7f, 0.7f, 0.7f, 1f);
                if (players[i].wins == 1) {
                    cell.a(0f, 1f, 0f, 1f);
                }
                cell.j.a = scrollBar.posX + 60f * x - cell.c();
                a(cell);
                statCells.add(cell);
            }
            // Score cell, added in both modes as the last cell of the row, placed 30 units inside
            // the bar's right edge.
            A cell = new A(Game.listFont, "" + players[i].score,
                    (int) (scrollBar.posX + 550f * x), (int) (scrollBar.getRowY(i + 1) - addOrPrevButton.getHeight() / 2), 0,
                    0.7f, 0.7f, 0.7f, 1f);
            cell.j.a = scrollBar.posX + scrollBar.getWidth() - cell.c() - 30f * x;
            a(cell);
            statCells.add(cell);

            // rowButtons index i stays paired with players[i] for drawing and taps.
            rowButtons.add(row);
        }

        updateButtonStates();
    }

    /**
     * Rank mode: previous gets the 0.4 values at pageOffset 0 and next gets them at pageOffset 12,
     * otherwise the (0, 1, 0) values. Offline mode: delete gets 0.4 with no tapped player, and
     * play gets 0.4 until at least two players are selected.
     */
    private void updateButtonStates() {
        if (rankMode) {
            if (pageOffset <= 0) {
                addOrPrevButton.image.a(0.4f, 0.4f, 0.4f, 1);
            } else {
                addOrPrevButton.image.a(0f, 1f, 0f, 1);
            }
            if (pageOffset >= 12) {
                deleteOrNextButton.image.a(0.4f, 0.4f, 0.4f, 1);
            } else {
                deleteOrNextButton.image.a(0f, 1f, 0f, 1);
            }
        } else {
            if (selectedPlayer == null) {
                deleteOrNextButton.image.a(0.4f, 0.4f, 0.4f, 1);
            } else {
                deleteOrNextButton.image.a(1f, 0f, 0f, 1);
            }
            if (selectedPlayers.size() > 1) {
                playButton.image.a(1, 1f, 1f, 1);
            } else {
                playButton.image.a(0.4f, 0.4f, 0.4f, 1);
            }
        }
    }

    /**
     * Returns false only for a name already in the roster, compared ignoring case (e.g. "ann" when
     * "Ann" exists). Blank names and a full roster return true without adding.
     */
    private boolean addPlayer(String name) {
        Player p;
        boolean isOk = true;
        // ',' and '#' separate the fields and records of the saved roster.
        if (name != null)
            name = name.replace(',', ' ').replace('#', ' ');
        // A name made only of separators becomes blank after replacement and is silently ignored.
        if (name == null || name.trim().length() == 0) {
            return isOk;
        }
        if (players.length < MAX_PLAYERS) {
            for (int i = 0; i < players.length; i++) {
                if (players[i].name.equalsIgnoreCase(name)) {
                    Game.instance.showMessage(101, Game.context.getString(R.string.warning),
                            Game.context.getString(R.string.player_exist), 0);
                    isOk = false;
                    return isOk;
                }
            }
            p = new Player(name, 0, 0, 0, 0, 0, 0);
            // Copies into an array one longer, then sorts. Row indices can shift, but
            // selectedPlayers keeps Player references, so the selection survives.
            Player np[] = new Player[players.length + 1];
            for (int i = 0; i < players.length; i++)
                np[i] = players[i];
            np[players.length] = p;
            players = np;
            Arrays.sort(players, new ScoreComparator(this));
            // Persists before rebuilding so the saved roster matches the new rows.
            savePlayers();
            rebuildLayout();
        } else {
            Game.instance.showMessage(101, Game.context.getString(R.string.warning),
                    Game.context.getString(R.string.no_more_players), 0);
        }
        return isOk;
    }

    /**
     * Posts a "stat" request carrying the encrypted player key. A null or empty reply empties the
     * list and queues a no-connection task on the UI thread; otherwise records are split on '#'
     * and the current page is parsed. It does not call rebuildLayout.
     */
    public void loadOnlinePlayers() {
        String params[] = new String[] {
        "o", "k", };
        String data[] = new String[] {
        "stat", GameDataStore.joinAndEncrypt(new Object[] {
                Game.getPlayerKey(), }), };
        String result = GameDataStore.postParams(params, data);

        if (result == null || result.length() == 0) {
            players = new Player[0];
            Game.instance.runOnUiThread(new ShowNoConnectionTask(this));
        } else {
            allPlayers = result.split("#");
            parseOnlinePlayers();
        }
    }

    /**
     * Fills players with one page of at most six records starting at pageOffset; a page near the
     * end holds the records left, if any. Any malformed record empties the list.
     */
    private void parseOnlinePlayers() {
        try {
            // E.g. 14 records at pageOffset 12 give min(6, 2) = 2 rows (records 12 and 13); 10
            // records at offset 12 give max(0, -2) = 0.
            int count = Math.max(0, Math.min(MAX_PLAYERS, allPlayers.length - pageOffset));
            players = new Player[count];
            for (int i = pageOffset, k = 0; i < pageOffset + count; i++, k++) {
                String s[] = allPlayers[i].split(",");
                // place in the ranking; 0 for the current user's own row appended last
                int place = Integer.parseInt(s[7]) == 1 && i == allPlayers.length - 1 ?
                        0 : i + 1;
                // Field 7 becomes the Player wins slot and serves as the current-user flag, and
                // the place goes into games.
                players[k] = new Player(s[0], Integer.parseInt(s[1]), Integer.parseInt(s[2]),
                        Integer.parseInt(s[7]), Integer.parseInt(s[4]), place, Integer.parseInt(s[6]));
            }
        } catch (Exception e) {
            // Any parse failure or missing field leaves an empty page.
            players = new Player[0];
        }
    }

    /**
     * Each record is name,level,score,wins,losses,games,flags, and records are separated by '#'.
     * The trailing '#' written by savePlayers leaves no empty last record, because String.split
     * drops trailing empty strings.
     */
    public void loadOfflinePlayers() {
        String saved = Game.instance.getPreferences(Activity.MODE_PRIVATE).getString("offline_players", null);
        if (saved == null || saved.length() == 0) {
            players = new Player[0];
            return;
        }
        try {
            String data[] = saved.split("#");
            players = new Player[data.length]; // name,level,score,wins,losses,games,flags
            for (int i = 0, k = 0; i < data.length; i++, k++) {
                String stat[] = data[i].split(",");
                players[k] = new Player(stat[0], Integer.parseInt(stat[1]), Integer.parseInt(stat[2]), Integer.parseInt(stat[3]),
                        Integer.parseInt(stat[4]), Integer.parseInt(stat[5]), Integer.parseInt(stat[6]));
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            // Logs the raw saved string and starts with an empty roster rather than a partial one.
            GameDataStore.logError(e, saved);
            players = new Player[0];
        }
    }

    /**
     * Writes the roster in its current array order, e.g. "Ann,0,0,0,0,0,0#", and commits
     * synchronously.
     */
    private void savePlayers() {
        SharedPreferences.Editor ed;
        ed = Game.instance.getPreferences(Activity.MODE_PRIVATE).edit();
        String savedPlayers[] = new String[0];
        String rawSavedPlayers = "";
        savedPlayers = rawSavedPlayers.split("#");
        for (Player p : players) {
            // addPlayer keeps ',' and '#' out of names, so each record reads back whole.
            rawSavedPlayers = rawSavedPlayers
                    + String.format("%1$s,%2$s,%3$s,%4$s,%5$s,%6$s,%7$s#", p.name, p.level,
                            p.score, p.wins, p.losses, p.games, p.flags);
        }
        ed.putString("offline_players", rawSavedPlayers);
        ed.commit();
    }

    /**
     * When disabled, skips the highlights and only calls super.
     */
    @Override
    public void a(GL10 gl) {
        if (!isEnabled()) {
            super.a(gl);
            return;
        }
        float J = AngleSurfaceView.j;

        synchronized (lock) {
            for (int i = 0; i < rowButtons.size(); i++) {
                if (selectedPlayers.contains(players[i])) {
                    // Draws the 32-unit square 5 units left of the row button, offset 7 units down
                    // from its top.
                    GlUtil.drawTextureCropped(gl, highlightRect,
                            rowButtons.get(i).posX - highlightRect[2] * J - 5f * J,
                            rowButtons.get(i).posY + 7f * J,
                            highlightRect[2] * J, -highlightRect[3] * J);
                }
            }
        }

        super.a(gl);
    }

    // non-negative ids are player rows, negative ids are the control buttons
    @Override
    public void onAction(int id, MenuButton b) {
        switch (id) {
            default:
                if (!rankMode) {
                    selectedPlayer = players[id];
                    for (int i = 0; i < rowButtons.size(); i++) {
                        rowButtons.get(i).image.a(0.7f, 0.7f, 0.7f, 1f);
                    }
                    for (int i = 0; i < statCells.size(); i = i + 4) {
                        statCells.get(i).a(0.7f, 0.7f, 0.7f, 1f);
                        statCells.get(i + 1).a(0.7f, 0.7f, 0.7f, 1f);
                        statCells.get(i + 2).a(0.7f, 0.7f, 0.7f, 1f);
                        statCells.get(i + 3).a(0.7f, 0.7f, 0.7f, 1f);
                    }
                    b.image.a(0f, 1f, 0f, 1f);
                    statCells.get(id * 4).a(0f, 1f, 0f, 1f);
                    statCells.get(id * 4 + 1).a(0f, 1f, 0f, 1f);
                    statCells.get(id * 4 + 2).a(0f, 1f, 0f, 1f);
                    statCells.get(id * 4 + 3).a(0f, 1f, 0f, 1f);
                    // Tapping a selected player deselects them. When three are already selected,
                    // the most recently added is replaced, e.g. [A, B, C] plus D gives [A, B, D].
                    if (selectedPlayers.contains(selectedPlayer))
                        selectedPlayers.remove(selectedPlayer);
                    else {
                        if (selectedPlayers.size() >= 3)
                            selectedPlayers.remove(selectedPlayers.size() - 1);
                        selectedPlayers.add(selectedPlayer);
                    }
                    updateButtonStates();
                }
                needsRedraw = true;
                break;
            case -1:
                if (players.length >= MAX_PLAYERS) {
                    Game.instance.showMessage(101, Game.context.getString(R.string.warning),
                            Game.context.getString(R.string.no_more_players), 0);
                } else {
                    // Name entry is asynchronous; the callback gets this screen and the button id.
                    host.showQuestion(Game.context.getString(R.string.player_enter_name),
                            Game.context.getString(R.string.player_enter_caption), "",
                            new InputCallbackImpl(this, id), false);
                }
                break;
            case -2:
                // Deletion is done under lock because the draw loop reads players[i] for every row
                // button, and players shrinks before the rows are rebuilt.
                if (selectedPlayer != null) {
                    synchronized (lock) {
                        Player p[] = new Player[players.length - 1];
                        for (int i = 0, k = 0; i < players.length; i++) {
                            // Matches by reference, so only the tapped Player object is dropped.
                            if (players[i] != selectedPlayer)
                                p[k++] = players[i];
                        }
                        players = p;
                        if (selectedPlayers.contains(selectedPlayer))
                            selectedPlayers.remove(selectedPlayer);
                        selectedPlayer = null;
                        savePlayers();
                        rebuildLayout();
                    }
                }
                break;
            case -3:
                // Offline play needs at least two selected players; with fewer, the tap does
                // nothing.
                if (rankMode || selectedPlayers.size() > 1)
                    hide();
                if (rankMode) {
                    Game.instance.showMessage(106, "", "", 3);
                } else if (selectedPlayers.size() > 1) {
                    host.startGameWithPlayers(GameMode.Offline, false, selectedPlayers);
                }
                break;
            case -4:
                hide();
                host.updateMenu();
                break;
            case -5:
                pageOffset = pageOffset - 6;
                if (pageOffset < 0)
                    pageOffset = 0;
                // Re-pages the records already fetched, without a new request.
                parseOnlinePlayers();
                rebuildLayout();
                break;
            case -6:
                // E.g. offset 6 goes to 12; another next gives 18, which is clamped back to 12.
                pageOffset = pageOffset + 6;
                if (pageOffset > ROW_LIMIT - MAX_PLAYERS)
                    pageOffset = ROW_LIMIT - MAX_PLAYERS;
                parseOnlinePlayers();
                rebuildLayout();
                break;
        }
    }

    public MenuButton getButton(int i) {
        return items.get(i);
    }

    public void setRowData(int row, String data[], int fonts[]) {
        styles[row] = fonts;
        labels[row] = data;
    }

    @Override
    public float getWidth() {
        return width * AngleSurfaceView.j;
    }

    @Override
    public float getHeight() {
        return height * AngleSurfaceView.k;
    }

    public PlayerListScreen(GameScene host, boolean _rankMode) {
        rankMode = _rankMode;
        if (!rankMode)
            loadOfflinePlayers();
        // Must be set before rebuildLayout creates the scroll bar.
        ready = true;
        this.host = host;
        width = 740f;
        width = 540f;
        needsRedraw = false;

        // The labels must exist before rebuildLayout below, because it positions them.
        nameLabel = new A(Game.listFont, Game.context.getString(R.string.player_name),
                0, 0, 0, 0, 0.7f, 1f, 1f);
        gamesLabel = new A(Game.listFont, Game.context.getString(R.string.player_games),
                0, 0, 0, 0, 0.7f, 1f, 1f);
        winsLabel = new A(Game.listFont, Game.context.getString(R.string.player_wins),
                0, 0, 0, 0, 0.7f, 1f, 1f);
        losesLabel = new A(Game.listFont, Game.context.getString(R.string.player_loses),
                0, 0, 0, 0, 0.7f, 1f, 1f);
        scoreLabel = new A(Game.listFont, Game.context.getString(R.string.player_score),
                0, 0, 0, 0, 0.7f, 1f, 1f);
        rebuildLayout();
    }

    public void show() {
        // Starts the bar's backdrop transparent so ScrollBar.update can raise it step by step.
        scrollBar.fadeAlpha = 0;
        host.a(scrollBar);
        host.a(this);
    }

    public void hide() {
        host.c(this);
        host.c(scrollBar);
    }

    /**
     * Adds to every name that matches, ignoring case; the roster is not re-sorted.
     */
    public void addScore(String winner, int score) {
        for (int i = 0; i < players.length; i++) {
            if (players[i].name.equalsIgnoreCase(winner)) {
                players[i].score = players[i].score + score;
            }
        }
        savePlayers();
    }

    /**
     * Counts one game and one win or one loss for each player whose name matches, and saves.
     */
    public void recordResult(String name, boolean win) {
        for (int i = 0; i < players.length; i++) {
            if (players[i].name.equalsIgnoreCase(name)) {
                players[i].wins = players[i].wins + (win ? 1 : 0);
                players[i].losses = players[i].losses + (win ? 0 : 1);
                // E.g. a loss turns 3 games, 2 wins, 1 loss into 4 games, 2 wins, 2 losses.
                players[i].games = players[i].games + 1;
            }
        }
        savePlayers();
    }
}
