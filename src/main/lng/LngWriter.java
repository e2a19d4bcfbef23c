import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.TreeMap;

/**
 * Writes the language file /dat/lng from its plain-text source (lines "id text"; # starts a
 * comment): java LngWriter.java lng.txt lng. The file is a byte (1: glyphs are shorts), the
 * charset as UTF, then records 1, 2, ... each a short count and that many glyphs.
 */
public class LngWriter {
    public static void main(String[] args) throws IOException {
        // glyph code = index; 0 is the space (the word break); 57..92 hold letters no text uses,
        // as ItemUtil draws 79..92, and some codes below them, from the glyph image
        StringBuilder charset = new StringBuilder(" abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ.,!?");
        for (char c = '\u00c0'; charset.length() < 93; c++) {
            charset.append(c);
        }
        charset.append("0123456789%^{}[]'\"-:;()/+=*#<>_&");
        TreeMap<Integer, String> texts = new TreeMap<>();
        for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                int space = line.indexOf(' ');
                texts.put(Integer.valueOf(space < 0 ? line : line.substring(0, space)), space < 0 ? "" : line.substring(space + 1));
            }
        }
        Files.createDirectories(Paths.get(args[1]).getParent());
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(args[1]))) {
            out.writeByte(1);
            out.writeUTF(charset.toString());
            for (int id = 1; id <= texts.lastKey(); id++) {
                String text = texts.getOrDefault(id, "");
                out.writeShort(text.length());
                for (char c : text.toCharArray()) {
                    int glyph = charset.indexOf(String.valueOf(c));
                    if (glyph < 0) {
                        throw new IOException("text " + id + ": no glyph for " + c);
                    }
                    out.writeShort(glyph);
                }
            }
        }
    }
}
