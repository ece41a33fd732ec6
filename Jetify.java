import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/** Minimal stand-in for AGP's android.enableJetifier: rewrites android/support/* class references in the
 *  given jars (in place) to their AndroidX names, using the official map from jetifier-core's config.
 *  Usage: java Jetify.java jetifier-core.jar a.jar [b.jar...] */
public class Jetify {
    static final Map<String, String> MAP = new HashMap<>();
    static final Pattern NAME = Pattern.compile("android/(support|arch)/[\\w/]+"); // stops at '$': inner classes keep their suffix

    public static void main(String[] args) throws IOException {
        try (ZipFile z = new ZipFile(args[0])) {
            String cfg = new String(z.getInputStream(z.getEntry("default.generated.config")).readAllBytes());
            Matcher m = Pattern.compile("\"(android/(?:support|arch)/[\\w/$]+)\": \"([\\w/$]+)\"").matcher(cfg);
            while (m.find()) MAP.put(m.group(1), m.group(2));
        }
        for (int i = 1; i < args.length; i++) {
            Path jar = Paths.get(args[i]);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar)); ZipOutputStream out = new ZipOutputStream(buf)) {
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    byte[] b = in.readAllBytes();
                    out.putNextEntry(new ZipEntry(e.getName()));
                    out.write(e.getName().endsWith(".class") ? rewrite(b) : b);
                }
            }
            Files.write(jar, buf.toByteArray());
        }
    }

    /** Copies a class file, renaming inside its CONSTANT_Utf8 entries (class names, descriptors, signatures). */
    static byte[] rewrite(byte[] b) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bo = new ByteArrayOutputStream(b.length + 512);
        DataOutputStream out = new DataOutputStream(bo);
        out.writeLong(in.readLong());                                   // magic, minor, major
        int n = in.readUnsignedShort();
        out.writeShort(n);
        for (int i = 1; i < n; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1: out.writeUTF(NAME.matcher(in.readUTF()).replaceAll(
                            r -> Matcher.quoteReplacement(MAP.getOrDefault(r.group(), r.group())))); break;
                case 5: case 6: out.writeLong(in.readLong()); i++; break;   // long, double take two slots
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                default: out.writeInt(in.readInt());                        // 3, 4, 9, 10, 11, 12, 17, 18
            }
        }
        in.transferTo(out);                                             // rest of the class file is index-based
        return bo.toByteArray();
    }
}
