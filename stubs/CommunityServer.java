// STAND-IN for the publisher's community server (the "UNITY" server named by the JAD attribute
// UNITYENTRYPOINT). It is NOT part of the game and NOT a rebuild of the real server, which we do not have:
// it is a small local test double that answers the game's requests from its own in-memory state.
// Protocol: unnamed/ContentLoader.java (action codes 1-8).
//
// Run (JDK 17, single-file source launch, from the repo root):
//   java stubs/CommunityServer.java [port=8765] [dataDir=stubs/songs]
// Listens on 127.0.0.1 only. Song packages are the files <dataDir>/package<i>.dat, served as id "SM<i>".

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;

public class CommunityServer {
    static final int ENVELOPE_VERSION = 100002;
    static final int NO_NICKNAME = -40, NAME_TAKEN = -41, NAME_INVALID = -42, BAD_SCORE = -2;

    static Path dataDir;
    // All state lives here; the HttpServer's default executor runs one request at a time.
    static final Map<String, Map<String, String>> fields = new HashMap<>();   // user -> field -> value
    static final Map<String, Map<String, int[]>> tables = new HashMap<>();    // table -> user -> {best, seq}
    static final Map<String, Map<String, String>> rowTexts = new HashMap<>(); // table -> user -> text
    static final Map<String, Integer> versions = new HashMap<>();             // table -> submissions
    static final Set<Integer> gamesSeen = new TreeSet<>();
    static final Set<String> entitlements = new HashSet<>();                   // "user:item:extra" (never paid)
    static int seq;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        dataDir = Paths.get(args.length > 1 ? args[1] : "stubs/songs");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", CommunityServer::handle);
        server.start();
        System.out.println("community stand-in on http://127.0.0.1:" + port + "/ songs from " + dataDir.toAbsolutePath());
    }

    static void handle(HttpExchange ex) throws IOException {
        byte[] reply;
        String log;
        int status = 200;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()));
            if (!"POST".equals(ex.getRequestMethod()) || in.readInt() != ENVELOPE_VERSION)
                throw new IOException("not a game request");
            String user = in.readUTF();
            int device = in.readInt(), game = in.readInt();
            String lang = in.readUTF();
            in.readInt();
            int action = in.readInt();
            if (game >= 0) gamesSeen.add(game);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buf);
            out.writeLong(System.currentTimeMillis()); // response envelope, skipped by Alerts.readResponse
            out.writeInt(action);
            out.writeUTF(user);
            out.writeInt(0);
            log = "user=" + user + " device=" + device + " game=" + game + " lang=" + lang + " action=" + action + " "
                    + dispatch(action, user, game, in, out);
            reply = buf.toByteArray();
        } catch (Exception e) {
            status = 400;
            reply = new byte[0];
            log = "rejected: " + e;
        }
        System.out.println(java.time.LocalTime.now().withNano(0) + " " + ex.getRequestMethod() + " " + ex.getRequestURI() + " " + log
                + " -> " + status + " (" + reply.length + " bytes)");
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        if (reply.length > 0) ex.getResponseBody().write(reply);
        ex.close();
    }

    static String dispatch(int action, String user, int game, DataInputStream in, DataOutputStream out) throws Exception {
        switch (action) {
            case 1: { // named call; only M7RecommendGame exists: the other games this server has seen
                String method = in.readUTF();
                if (!"M7RecommendGame".equals(method)) throw new IOException("unknown method " + method);
                List<String> names = new ArrayList<>();
                for (int g : gamesSeen) if (g != game) names.add("Game " + g);
                out.writeInt(1);
                out.writeInt(names.size());
                for (String n : names) out.writeUTF(n);
                return method + " -> " + names;
            }
            case 2: { // score table: UTF table, int first, int version, int total, int n, n x {rank, name, score, text}
                int first = Math.max(0, in.readInt()), count = Math.min(100, in.readInt());
                String table = in.readUTF();
                List<String> ranked = ranking(table);
                int end = Math.min(ranked.size(), first + Math.max(0, count));
                out.writeUTF(table);
                out.writeInt(first);
                out.writeInt(versions.getOrDefault(table, 0));
                out.writeInt(ranked.size());
                out.writeInt(Math.max(0, end - first));
                for (int i = first; i < end; i++) {
                    String u = ranked.get(i);
                    out.writeInt(i + 1);
                    out.writeUTF(displayName(u));
                    out.writeInt(tables.get(table).get(u)[0]);
                    out.writeUTF(rowTexts.get(table).getOrDefault(u, ""));
                }
                return "scores table='" + table + "' rows " + first + ".." + (end - 1) + " of " + ranked.size();
            }
            case 3: { // catalogue: int total, int n (-1 = unknown keyword), n x item
                int first = Math.max(0, in.readInt()), max = in.readInt();
                String keyword = in.readUTF();
                if (!keyword.startsWith("NEWHITS_")) {
                    out.writeInt(0);
                    out.writeInt(-1);
                    return "catalogue '" + keyword + "' unknown";
                }
                TreeMap<Integer, Path> songs = songs();
                List<Integer> ids = new ArrayList<>(songs.keySet());
                int end = max <= 0 ? ids.size() : Math.min(ids.size(), first + max);
                List<Integer> page = first < end ? ids.subList(first, end) : List.of();
                out.writeInt(ids.size());
                out.writeInt(page.size());
                for (int i : page) {
                    Path p = songs.get(i);
                    byte[] data = Files.readAllBytes(p);
                    String[] h = header(data);
                    out.writeUTF("EN:" + h[0] + "|" + h[1]); // name shown by extractSongTitle/Author
                    out.writeUTF("SM" + i);                   // content id for a download
                    out.writeUTF(h[3]);                       // MIME of the audio
                    out.writeInt(data.length);
                    out.writeLong(Files.getLastModifiedTime(p).toMillis());
                    out.writeUTF(hex(MessageDigest.getInstance("MD5").digest(data)));
                    out.writeInt(0);                          // flags: not purchased
                }
                return "catalogue '" + keyword + "' " + page.size() + " of " + ids.size() + " songs";
            }
            case 4: { // download: UTF id, int length (0 = none), bytes
                String id = in.readUTF();
                Path p = null;
                if (id.matches("SM\\d+.*")) p = songs().get(Integer.parseInt(id.replaceAll("^SM(\\d+).*$", "$1")));
                byte[] data = p == null ? new byte[0] : Files.readAllBytes(p);
                out.writeUTF(id);
                out.writeInt(data.length);
                out.write(data);
                return "content '" + id + "' -> " + (p == null ? "not found" : p.getFileName() + " " + data.length + " bytes");
            }
            case 5: { // read field: int length (or -40 unset), UTF value
                String name = in.readUTF();
                String value = fields.getOrDefault(user, Map.of()).get(name);
                out.writeInt(value == null || value.isEmpty() ? NO_NICKNAME : value.length());
                out.writeUTF(value == null ? "" : value);
                return "get " + name + " -> " + (value == null ? "unset" : "'" + value + "'");
            }
            case 6: { // score submission: int rank (>= 1) or < 0, UTF message
                int score = in.readInt();
                String table = in.readUTF(), text = in.readUTF();
                if (score < 0) {
                    out.writeInt(BAD_SCORE);
                    out.writeUTF("Invalid score");
                    return "submit " + score + " rejected";
                }
                Map<String, int[]> t = tables.computeIfAbsent(table, k -> new HashMap<>());
                int[] best = t.get(user);
                boolean better = best == null || score > best[0];
                if (better) {
                    t.put(user, new int[] {score, ++seq});
                    rowTexts.computeIfAbsent(table, k -> new HashMap<>()).put(user, text);
                }
                versions.merge(table, 1, Integer::sum);
                List<String> ranked = ranking(table);
                int rank = ranked.indexOf(user) + 1;
                String msg = (better ? "New best " : "Score ") + score + ". Rank " + rank + " of " + ranked.size();
                out.writeInt(rank);
                out.writeUTF(msg);
                return "submit table='" + table + "' " + score + " -> " + msg;
            }
            case 7: { // set field (nickname registration): int result (> 0 ok), UTF message
                String name = in.readUTF(), value = in.readUTF().trim();
                int result = 1;
                String msg;
                if (name.equals("nickname") && (value.isEmpty() || value.length() > 16)) {
                    result = NAME_INVALID;
                    msg = "A nickname has 1 to 16 characters";
                } else if (name.equals("nickname") && nicknameOwner(value) != null && !nicknameOwner(value).equals(user)) {
                    result = NAME_TAKEN;
                    msg = "The nickname " + value + " is taken";
                } else {
                    fields.computeIfAbsent(user, k -> new HashMap<>()).put(name, value);
                    msg = name.equals("nickname") ? "Your nickname is now " + value : name + " saved";
                }
                out.writeInt(result);
                out.writeUTF(msg);
                return "set " + name + "='" + value + "' -> " + result + " " + msg;
            }
            case 8: { // entitlement query: int (> 0 allowed); nothing can be bought here
                int item = in.readInt();
                String extra = in.readUTF();
                boolean owned = entitlements.contains(user + ":" + item + ":" + extra);
                out.writeInt(owned ? 1 : 0);
                return "query " + item + " '" + extra + "' -> " + (owned ? "allowed" : "not purchased");
            }
            default:
                throw new IOException("unknown action " + action);
        }
    }

    static List<String> ranking(String table) {
        Map<String, int[]> t = tables.getOrDefault(table, Map.of());
        List<String> users = new ArrayList<>(t.keySet());
        users.sort((a, b) -> t.get(a)[0] != t.get(b)[0] ? t.get(b)[0] - t.get(a)[0] : t.get(a)[1] - t.get(b)[1]);
        return users;
    }

    static String displayName(String user) {
        String nick = fields.getOrDefault(user, Map.of()).get("nickname");
        return nick == null || nick.isEmpty() ? user : nick;
    }

    static String nicknameOwner(String nick) {
        for (Map.Entry<String, Map<String, String>> e : fields.entrySet())
            if (nick.equalsIgnoreCase(e.getValue().get("nickname"))) return e.getKey();
        return null;
    }

    /** package<i>.dat files of the data directory whose header reads, by index. */
    static TreeMap<Integer, Path> songs() throws IOException {
        TreeMap<Integer, Path> songs = new TreeMap<>();
        if (!Files.isDirectory(dataDir)) return songs;
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dataDir, "package*.dat")) {
            for (Path p : ds) {
                String n = p.getFileName().toString().replaceAll("^package(\\d+)\\.dat$", "$1");
                if (!n.matches("\\d+")) continue;
                try {
                    header(Files.readAllBytes(p));
                    songs.put(Integer.parseInt(n), p);
                } catch (IOException e) {
                    System.out.println("skipping " + p + ": " + e.getMessage());
                }
            }
        }
        return songs;
    }

    /** The 6 header strings of a ContentPackage (0 title, 1 author, 3 MIME, 5 package type). */
    static String[] header(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        if (in.readByte() != 6) throw new IOException("field count is not 6");
        String[] h = new String[6];
        for (int i = 0; i < 6; i++) h[i] = in.readUTF();
        return h;
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }
}
