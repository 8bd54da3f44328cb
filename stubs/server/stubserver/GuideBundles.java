package stubserver;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Builds a guide's bundle: guide.db made with sqlite-jdbc from data/schema.sql (the app's guide
 * tables), the guide's row from the catalogue, data/guides/&lt;pid&gt;/guide.sql, any SQL sent
 * since (updates) and data/search.sql; the guide's files, with plain placeholders for art and
 * audio the SQL names but the folder lacks; manifest.json; and the zip of all of them.
 */
class GuideBundles {

    private static final Pattern MEDIA_NAME = Pattern.compile("'(?:[^' ]*/)?([\\w.-]+\\.(png|jpg|wav|mp3))'");

    static class Bundle {
        final int guideVersion;
        final Map<String, byte[]> files = new LinkedHashMap<>();
        JsonObject manifest;
        byte[] zip;

        Bundle(int guideVersion) {
            this.guideVersion = guideVersion;
        }
    }

    private final File dataDir;
    private final Map<String, Bundle> cache = new LinkedHashMap<>();

    GuideBundles(File dataDir) {
        this.dataDir = dataDir;
    }

    /** The bundle of the guide's current version, as seen from the media host given. */
    synchronized Bundle get(JsonObject guide, List<String> updates, String media) throws IOException {
        String key = guide.get("productIdentifier").getAsString() + " " + media;
        Bundle bundle = cache.get(key);
        if (bundle == null || bundle.guideVersion != guide.get("guideVersion").getAsInt()) {
            bundle = build(guide, updates, media);
            cache.put(key, bundle);
        }
        return bundle;
    }

    private Bundle build(JsonObject guide, List<String> updates, String media) throws IOException {
        String pid = guide.get("productIdentifier").getAsString();
        File guideDir = new File(dataDir, "guides/" + pid);
        Bundle bundle = new Bundle(guide.get("guideVersion").getAsInt());

        StringBuilder sql = new StringBuilder(read(new File(guideDir, "guide.sql")));
        for (String update : updates) sql.append('\n').append(update);
        String guideSql = sql.toString().replace("${MEDIA}", media).replace("${GUIDE}", guide.get("id").getAsString());

        bundle.files.put("guide.db", makeDatabase(guide, guideSql));
        // the guide's summary, which the app reads back when it must fetch a damaged guide again
        String name = guide.get("name").getAsString().replace("&", "&amp;").replace("<", "&lt;");
        bundle.files.put("summary.xml", ("<convention id=\"" + guide.get("id").getAsString() + "\"><name>" + name
                + "</name><productIdentifier>" + pid + "</productIdentifier><guideVersion>" + guide.get("guideVersion").getAsInt()
                + "</guideVersion><bundleVersion>" + guide.get("bundleVersion").getAsInt() + "</bundleVersion></convention>")
                .getBytes(StandardCharsets.UTF_8));
        File[] own = new File(guideDir, "files").listFiles();
        if (own != null) {
            for (File f : own) if (f.isFile()) bundle.files.put(f.getName(), Files.readAllBytes(f.toPath()));
        }
        // the guide row names cover.png and icon.png
        Matcher m = MEDIA_NAME.matcher(guideSql + " 'cover.png' 'icon.png'");
        while (m.find()) {
            if (!bundle.files.containsKey(m.group(1))) bundle.files.put(m.group(1), placeholder(m.group(1)));
        }

        JsonObject fileVersions = new JsonObject();
        for (Map.Entry<String, byte[]> e : bundle.files.entrySet()) {
            CRC32 crc = new CRC32();
            crc.update(e.getValue());
            fileVersions.addProperty(e.getKey(), (double) crc.getValue());
        }
        JsonObject manifest = new JsonObject();
        manifest.addProperty("bundleVersion", guide.get("bundleVersion").getAsInt());
        manifest.addProperty("guideVersion", guide.get("guideVersion").getAsInt());
        manifest.addProperty("minAppVersion-android", guide.get("minAppVersion").getAsInt());
        manifest.add("files", fileVersions);
        bundle.manifest = manifest;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("manifest.json"));
        zip.write(manifest.toString().getBytes(StandardCharsets.UTF_8));
        for (Map.Entry<String, byte[]> e : bundle.files.entrySet()) {
            zip.putNextEntry(new ZipEntry(e.getKey()));
            zip.write(e.getValue());
        }
        zip.close();
        bundle.zip = out.toByteArray();
        return bundle;
    }

    private byte[] makeDatabase(JsonObject g, String guideSql) throws IOException {
        File db = File.createTempFile("guide", ".db");
        try {
            Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.getAbsolutePath());
            try {
                c.setAutoCommit(false);
                execute(c, read(new File(dataDir, "schema.sql")));
                PreparedStatement row = c.prepareStatement("INSERT INTO guidebook_guide (id, theme_id, productIdentifier, name,"
                        + " description, image, icon, url, rank, guideVersion, bundleVersion, updateDate, startDate, endDate,"
                        + " timezone, shortName, owner_id) VALUES (?, 1, ?, ?, ?, ?, ?, ?, 1, ?, ?, datetime('now'), ?, ?, ?, ?, ?)");
                row.setInt(1, g.get("id").getAsInt());
                row.setString(2, Catalog.str(g, "productIdentifier"));
                row.setString(3, Catalog.str(g, "name"));
                row.setString(4, Catalog.str(g, "description"));
                row.setString(5, "cover.png");
                row.setString(6, "icon.png");
                row.setString(7, "gb://guide/" + g.get("id").getAsInt());
                row.setInt(8, g.get("guideVersion").getAsInt());
                row.setInt(9, g.get("bundleVersion").getAsInt());
                row.setString(10, Catalog.str(g, "startDate").replace('T', ' '));
                row.setString(11, Catalog.str(g, "endDate").replace('T', ' '));
                row.setString(12, Catalog.str(g, "timezone"));
                row.setString(13, Catalog.str(g, "shortName"));
                row.setLong(14, g.get("ownerId").getAsLong());
                row.executeUpdate();
                row.close();
                execute(c, guideSql);
                execute(c, read(new File(dataDir, "search.sql")));
                c.commit();
            } finally {
                c.close();
            }
            return Files.readAllBytes(db.toPath());
        } catch (SQLException e) {
            throw new IOException("guide.db of " + Catalog.str(g, "productIdentifier") + ": " + e.getMessage(), e);
        } finally {
            db.delete();
        }
    }

    /** Runs each statement of a script; "--" lines are comments, ";" outside quotes ends a statement. */
    private static void execute(Connection c, String script) throws SQLException {
        StringBuilder text = new StringBuilder();
        for (String line : script.split("\n")) if (!line.trim().startsWith("--")) text.append(line).append('\n');
        List<String> statements = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (char ch : text.toString().toCharArray()) {
            if (ch == '\'') quoted = !quoted;
            if (ch == ';' && !quoted) {
                statements.add(current.toString());
                current.setLength(0);
            } else {
                current.append(ch);
            }
        }
        statements.add(current.toString());
        Statement st = c.createStatement();
        try {
            for (String s : statements) if (!s.trim().isEmpty()) st.execute(s);
        } finally {
            st.close();
        }
    }

    /** A solid square PNG, or one second of silence as WAV, as placeholder art and audio. */
    static byte[] placeholder(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (name.endsWith(".wav") || name.endsWith(".mp3")) {
            int rate = 8000;
            byte[] header = {'R', 'I', 'F', 'F', 0, 0, 0, 0, 'W', 'A', 'V', 'E', 'f', 'm', 't', ' ', 16, 0, 0, 0, 1, 0, 1, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 8, 0, 'd', 'a', 't', 'a', 0, 0, 0, 0};
            putInt(header, 4, 36 + rate);
            putInt(header, 24, rate);
            putInt(header, 28, rate);
            putInt(header, 40, rate);
            out.write(header);
            for (int i = 0; i < rate; i++) out.write(128);
        } else {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.75f);
            for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) image.setRGB(x, y, color.getRGB());
            ImageIO.write(image, "png", out);
        }
        return out.toByteArray();
    }

    private static void putInt(byte[] b, int at, int value) {
        for (int i = 0; i < 4; i++) b[at + i] = (byte) (value >> (8 * i));
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
