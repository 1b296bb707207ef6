/*
 * Stand-in for the game's quiz server (svoyaigra.aspx, wpuzzle.aspx) and for the spell-check
 * service (tbproxy/spell) the client calls, for the tests and the start command. It listens on
 * 127.0.0.1 only and computes every reply from its question bank and its own state (online
 * tables, ranking, counters). The bank, stubs/quizserver/questions.txt (or the file named by the
 * system property quizserver.bank), holds one theme per line in the client's format
 * "number~theme<TAB>id~question#1~answer#2~answer<TAB>...": lines with five questions are
 * subject themes, lines with one question are final themes.
 */
package quizserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class QuizServer {
    static final String AES_KEY = "AES_KEY_PLACEHOLDER_32_BYTES_XXX";
    static final byte[] AES_IV = "svoyaigra-iv-16b".getBytes(StandardCharsets.US_ASCII);
    static final Charset CP1251 = Charset.forName("windows-1251");
    static final Pattern WORD = Pattern.compile("\\p{L}+");
    static final String[] STAND_INS = { "Alice", "Bruno", "Clara", "Dmitri", "Elena", "Felix", "Greta",
            "Hugo", "Irene", "Jonas", "Kira", "Leon", "Maya", "Nils", "Olga", "Pavel", "Quinn", "Rosa",
            "Simon", "Tanya" };

    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;
    private final Random random = new Random();
    private final List<String> subjects = new ArrayList<>();
    private final List<String> finals = new ArrayList<>();
    private final Map<Integer, String[]> answers = new HashMap<>();
    private final Set<String> vocabulary = new TreeSet<>();
    private final Map<String, Member> members = new LinkedHashMap<>();
    private final List<Table> tables = new ArrayList<>();
    private int latestVersion;
    private long clicks;
    private int gamesPlayed;

    /** A ranked player, by key: real players from their logins, stand-ins from the start. */
    static class Member {
        String name = "-";
        int score, wins, losses, games;
    }

    static class Seat {
        String key;
        boolean bot, answered, ready, seen;
        int code, portrait, score, result, order;
        String label = "";
    }

    /** An online game: three seats, one question pack, the round state the clients poll. */
    static class Table {
        int id, round = 1, state, turn, question, winner = -1;
        boolean over;
        Seat[] seats = new Seat[3];
        String[] lines;
        List<Integer> played = new ArrayList<>();
    }

    public static QuizServer start(int port) throws IOException {
        return new QuizServer(port);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(Integer.parseInt(args[0])).getUrl());
    }

    private QuizServer(int port) throws IOException {
        Path file = Paths.get("stubs/quizserver/questions.txt");
        if (!Files.exists(file) && System.getProperty("quizserver.bank") != null)
            file = Paths.get(System.getProperty("quizserver.bank"));
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty())
                continue;
            String[] fields = line.split("\t");
            (fields.length == 2 ? finals : subjects).add(line);
            for (int j = 1; j < fields.length; j++) {
                String[] parts = fields[j].split("#");
                String[] a = new String[parts.length - 1];
                for (int k = 1; k < parts.length; k++)
                    a[k - 1] = parts[k].split("~", 2)[1];
                answers.put(Integer.parseInt(parts[0].split("~")[0].trim()), a);
            }
            Matcher m = WORD.matcher(line);
            while (m.find())
                vocabulary.add(m.group().toLowerCase());
        }
        for (int i = 0; i < STAND_INS.length; i++)
            member("standin-" + (i + 1)).name = STAND_INS[i];
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(path + (query != null ? "?" + query : "") + (body.isEmpty() ? "" : " " + body));
        // downloadText (GET) always decodes windows-1251; postForm honours the charset given.
        Charset charset = "GET".equals(ex.getRequestMethod()) ? CP1251 : StandardCharsets.UTF_8;
        String reply;
        int status = 200;
        try {
            synchronized (this) {
                Map<String, String> p = params(query);
                if (path.endsWith("/tbproxy/spell"))
                    reply = spell(body);
                else if (path.endsWith("/wpuzzle.aspx"))
                    reply = "a".equals(p.get("e")) ? latestVersion(p.get("v")) : null;
                else if (path.endsWith("/svoyaigra.aspx"))
                    reply = quiz(p);
                else
                    reply = null;
            }
            if (reply == null) {
                status = 404;
                reply = "";
            }
        } catch (Exception e) {
            status = 400;
            reply = String.valueOf(e);
        }
        byte[] out = reply.getBytes(charset);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=" + charset.name());
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** Values may come URL-encoded (postForm) or raw (GET urls with Base64 in them). */
    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> p = new HashMap<>();
        if (query != null)
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    p.put(pair.substring(0, eq),
                            URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), "UTF-8"));
            }
        return p;
    }

    private String quiz(Map<String, String> p) throws Exception {
        String g = p.get("g");
        if ("q".equals(g) || "d".equals(g)) {
            // One pack (24 subject themes or 7 final themes, lines split by CR), or t packs
            // joined by <cache> for the precache.
            int count = p.containsKey("t") ? Integer.parseInt(p.get("t")) : 1;
            List<String> packs = new ArrayList<>();
            for (int i = 0; i < count; i++)
                packs.add(String.join("\r", "q".equals(g) ? pick(subjects, 24) : pick(finals, 7)));
            return String.join("<cache>", packs);
        }
        if ("f".equals(g))
            return "News from the quiz server: the question bank holds " + subjects.size()
                    + " themes for the rounds and " + finals.size() + " for the final, "
                    + answers.size() + " questions in all. " + gamesPlayed + " online games have been played, "
                    + members.size() + " players are in the ranking, and " + clicks + " ad clicks were reported.";
        if ("v".equals(g)) {
            clicks += Long.parseLong(p.getOrDefault("c", "0"));
            return latestVersion > 0 ? "" + latestVersion : "";
        }
        if (p.containsKey("e") || p.containsKey("a"))
            return ""; // error log (e=m), reported answer (a=m), wrong-answer statistics (a=w)
        if (p.containsKey("o"))
            return online(p.get("o"), decrypt(p.get("k")).split(";"));
        return null;
    }

    private String latestVersion(String v) {
        latestVersion = Math.max(latestVersion, Integer.parseInt(v));
        return "" + latestVersion;
    }

    private List<String> pick(List<String> from, int count) {
        List<String> copy = new ArrayList<>(from);
        Collections.shuffle(copy, random);
        return copy.subList(0, Math.min(count, copy.size()));
    }

    private Member member(String key) {
        return members.computeIfAbsent(key, k -> new Member());
    }

    // ---- online game: o=l join, o=s pack, o=a state, o=i client state, o=d played, o=stat ranking

    private String online(String o, String[] f) throws Exception {
        if ("stat".equals(o))
            return ranking(f[0]);
        if ("l".equals(o))
            return encrypt(join(f[0], clean(String.join(" ", Arrays.copyOfRange(f, 1, f.length - 3))), // key;name;slot;gameId;portrait
                    Integer.parseInt(f[f.length - 2]), Integer.parseInt(f[f.length - 1])));
        Table t = null;
        int id = Integer.parseInt(f["s".equals(o) ? 1 : 2]);
        for (Table x : tables)
            if (x.id == id)
                t = x;
        Seat me = t == null ? null : seatOf(t, f[0]);
        if (me == null)
            return null;
        if ("s".equals(o))
            return String.join("\r", t.lines);
        if ("i".equals(o))
            post(t, me, f);
        if ("d".equals(o) && t.state == 0)
            me.seen = true; // the client marks the board and begins the turn right after this
        advance(t);
        if ("a".equals(o))
            return state(t);
        if ("d".equals(o)) {
            StringBuilder ids = new StringBuilder();
            for (int q : t.played)
                ids.append(q).append(',');
            return ids.toString();
        }
        return "i".equals(o) ? "" : null;
    }

    /** Seats the key (first free seat of a waiting table, or a new table); a repeated join of a
     *  seated player fills the empty seats with stand-ins. A player who left (code 4) starts anew.
     *  Reply: "gameId~name;portrait;key;slot#...", slot 0 for an empty seat. */
    private String join(String key, String name, int gameId, int portrait) {
        member(key).name = name;
        Table t = null;
        for (Table x : tables)
            if (!x.over && seatOf(x, key) != null && seatOf(x, key).code != 4 && (t == null || x.id == gameId))
                t = x;
        if (t != null) {
            for (int i = 0; i < 3; i++)
                if (t.seats[i] == null) {
                    List<String> free = new ArrayList<>();
                    for (String k : members.keySet())
                        if (k.startsWith("standin-") && seatOf(t, k) == null)
                            free.add(k);
                    t.seats[i] = new Seat();
                    t.seats[i].key = free.get(random.nextInt(free.size()));
                    t.seats[i].bot = true;
                    t.seats[i].portrait = Integer.parseInt(t.seats[i].key.substring(8)) % 18; // the client has 18 portraits
                }
        } else {
            for (Table x : tables)
                if (!x.over && t == null)
                    for (Seat s : x.seats)
                        if (s == null)
                            t = x;
            if (t == null) {
                t = new Table();
                t.id = tables.size() + 1;
                t.lines = pick(subjects, 24).toArray(new String[0]);
                tables.add(t);
            }
            for (int i = 0; i < 3; i++)
                if (t.seats[i] == null) {
                    t.seats[i] = new Seat();
                    t.seats[i].key = key;
                    t.seats[i].portrait = portrait;
                    break;
                }
        }
        StringBuilder sb = new StringBuilder().append(t.id).append('~');
        for (int i = 0; i < 3; i++) {
            Seat s = t.seats[i];
            sb.append(i > 0 ? "#" : "").append(s == null ? ";0;;0" : member(s.key).name + ";" + s.portrait + ";" + s.key + ";" + (i + 1));
        }
        return sb.toString();
    }

    private static Seat seatOf(Table t, String key) {
        for (Seat s : t.seats)
            if (s != null && s.key.equals(key))
                return s;
        return null;
    }

    /** o=i: key;slot;gameId;code[;questionId;answer;score;timeLeftMs;result] (the client does not
     *  escape ';' in the answer, so the fields after it are counted from the end) */
    private void post(Table t, Seat me, String[] f) {
        int code = Integer.parseInt(f[3]);
        me.code = code;
        if (code == 5 && f.length > 4 && t.state == 0 && t.seats[t.turn] == me && !t.over
                && onBoard(t, Integer.parseInt(f[4])) >= 0 && !t.played.contains(Integer.parseInt(f[4]))) {
            t.question = Integer.parseInt(f[4]);
            t.state = 1;
        } else if ((code == 2 || code == 3) && t.state == 0) {
            me.seen = true;
        } else if (code == 6 && f.length > 8 && (t.state == 1 || t.state == 2)
                && Integer.parseInt(f[4]) == t.question) {
            me.answered = true;
            me.label = clean(String.join(" ", Arrays.copyOfRange(f, 5, f.length - 3)));
            me.order = Integer.parseInt(f[f.length - 2]);
            me.result = "1".equals(f[f.length - 1]) ? 1 : 0;
            t.state = 2;
        } else if (code == 7 && t.state == 3) {
            me.ready = true;
        } else if (code == 4) {
            t.over |= all(t, s -> false); // left by every real player
        }
    }

    /** Moves the table on when every connected real player has done its part. */
    private void advance(Table t) {
        if (t.over || Arrays.asList(t.seats).contains(null))
            return;
        if (t.state == 0 && t.seats[t.turn].bot && all(t, s -> s.seen)) {
            List<Integer> open = new ArrayList<>();
            for (int i = (t.round - 1) * 6; i < t.round * 6; i++)
                for (int q : ids(t.lines[i]))
                    if (!t.played.contains(q))
                        open.add(q);
            t.question = open.get(random.nextInt(open.size()));
            t.state = 1;
        } else if ((t.state == 1 || t.state == 2) && all(t, s -> s.answered)) {
            reveal(t);
        } else if (t.state == 3 && all(t, s -> s.ready)) {
            next(t);
        }
    }

    private static boolean all(Table t, Predicate<Seat> done) {
        for (Seat s : t.seats)
            if (s != null && !s.bot && s.code != 4 && !done.test(s))
                return false;
        return true;
    }

    /** Stand-ins answer; in answer order, wrong answers lose the value and the first right one wins it. */
    private void reveal(Table t) {
        List<Integer> theme = ids(t.lines[onBoard(t, t.question)]);
        int value = (theme.indexOf(t.question) + 1) * t.round * 100;
        for (Seat s : t.seats)
            if (s.bot) {
                s.result = random.nextBoolean() ? 1 : 0;
                int q = t.question;
                while (s.result == 0 && q == t.question)
                    q = theme.get(random.nextInt(theme.size()));
                s.label = clean(answers.get(q)[0]);
                s.order = 1000 + random.nextInt(20000);
                s.answered = true;
            }
        List<Seat> byTime = new ArrayList<>(List.of(t.seats));
        byTime.sort(Comparator.comparingInt((Seat s) -> s.order).reversed());
        t.winner = -1;
        for (Seat s : byTime) {
            if (s.order == 0 && s.result == 0)
                continue; // no answer
            if (s.result == 1) {
                s.score += value;
                t.winner = List.of(t.seats).indexOf(s);
                break;
            }
            s.score -= value;
        }
        t.state = 3;
    }

    private void next(Table t) {
        t.played.add(t.question);
        if (t.winner >= 0)
            t.turn = t.winner;
        for (Seat s : t.seats) {
            s.label = "";
            s.result = s.order = 0;
            s.answered = s.ready = s.seen = false;
        }
        t.question = 0;
        t.state = 0;
        t.winner = -1;
        if (t.played.size() < 30)
            return;
        if (t.round < 3) {
            t.round++;
            t.played.clear();
            for (int i = 0; i < 3; i++)
                if (t.seats[i].score < t.seats[t.turn].score)
                    t.turn = i;
            return;
        }
        t.over = true;
        gamesPlayed++;
        int best = 0;
        for (int i = 0; i < 3; i++)
            if (t.seats[i].score > t.seats[best].score)
                best = i;
        for (int i = 0; i < 3; i++) {
            Member m = member(t.seats[i].key);
            m.games++;
            m.score += t.seats[i].score;
            if (i == best)
                m.wins++;
            else
                m.losses++;
        }
    }

    /** "code|score|label|result|order~...#turn#state#question#counter#round"; the client adds one
     *  to the counter when a turn begins and ends the game when it reaches 30. */
    private String state(Table t) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            Seat s = t.seats[i];
            int code = !s.bot ? s.code : t.state == 0 ? (t.turn == i ? 2 : 3) : t.state == 3 ? 6 : 5;
            sb.append(i > 0 ? "~" : "").append(code).append('|').append(s.score).append('|').append(s.label)
                    .append('|').append(s.result).append('|').append(s.order);
        }
        return sb.append('#').append(t.turn).append('#').append(t.state).append('#').append(t.question)
                .append('#').append(t.played.size() - 1).append('#').append(t.round).toString();
    }

    /** Index of the subject line of the current round that holds the question, or -1. */
    private static int onBoard(Table t, int question) {
        for (int i = (t.round - 1) * 6; i < t.round * 6; i++)
            if (ids(t.lines[i]).contains(question))
                return i;
        return -1;
    }

    private static List<Integer> ids(String line) {
        List<Integer> ids = new ArrayList<>();
        String[] fields = line.split("\t");
        for (int j = 1; j < fields.length; j++)
            ids.add(Integer.parseInt(fields[j].split("~")[0].trim()));
        return ids;
    }

    /** Top 17 by score, then the asking user's own row: name,level,score,wins,losses,games,flags,self */
    private String ranking(String userId) {
        List<String> keys = new ArrayList<>(members.keySet());
        keys.sort(Comparator.comparingInt((String k) -> -members.get(k).score).thenComparing(k -> members.get(k).name));
        List<String> rows = new ArrayList<>();
        for (String k : keys.subList(0, Math.min(17, keys.size())))
            rows.add(row(members.get(k), k.equals(userId)));
        rows.add(row(members.getOrDefault(userId, new Member()), true));
        return String.join("#", rows);
    }

    private static String row(Member m, boolean self) {
        return m.name + ",0," + m.score + "," + m.wins + "," + m.losses + "," + m.games + ",0," + (self ? 1 : 0);
    }

    private static String clean(String s) {
        return s.replaceAll("[,;#~|\t\r\n]", " ").trim();
    }

    // ---- spell check: <spellrequest ...><text>WORDS</text></spellrequest>

    private String spell(String body) {
        int from = body.indexOf("<text>"), to = body.indexOf("</text>");
        String text = from >= 0 && to > from ? body.substring(from + 6, to) : "";
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<spellresult error=\"0\" clipped=\"0\" charschecked=\"")
                .append(text.length()).append("\">\n");
        Matcher m = WORD.matcher(text);
        while (m.find()) {
            String word = m.group().toLowerCase();
            if (vocabulary.contains(word))
                continue;
            List<String> near = new ArrayList<>();
            for (String v : vocabulary)
                if (distance(word, v) <= 2)
                    near.add(v);
            near.sort(Comparator.comparingInt((String v) -> distance(word, v)).thenComparing(v -> v));
            if (!near.isEmpty())
                sb.append("<c o=\"").append(m.start()).append("\" l=\"").append(word.length()).append("\" s=\"1\">")
                        .append(String.join("\t", near.subList(0, Math.min(5, near.size())))).append("</c>\n");
        }
        return sb.append("</spellresult>\n").toString();
    }

    private static int distance(String a, String b) {
        int[] row = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++)
            row[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            int diagonal = row[0];
            row[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int up = row[j];
                row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1), diagonal + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
                diagonal = up;
            }
        }
        return row[b.length()];
    }

    // ---- the client's AES/CBC (PKCS7 = PKCS5 for AES) with Base64

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(AES_KEY.getBytes(CP1251), "AES"), new IvParameterSpec(AES_IV));
        return c;
    }

    static String encrypt(String s) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(s.getBytes(StandardCharsets.UTF_8)));
    }

    static String decrypt(String s) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(s)), StandardCharsets.UTF_8);
    }
}
