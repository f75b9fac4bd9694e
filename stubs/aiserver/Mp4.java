// Part of the AI server stand-in (the slide player stand-in's export uses it too): writes a one-second MP4 whose only frame is a JPEG picture
// (ISO base media file, one video track with a 'jpeg' sample entry).
package aiserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class Mp4 {

    private Mp4() {
    }

    public static byte[] ofJpeg(byte[] jpeg) {
        int w = 0, h = 0;
        try {
            java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new ByteArrayInputStream(jpeg));
            if (img != null) { w = img.getWidth(); h = img.getHeight(); }
        } catch (Exception | LinkageError ignored) {
        }
        byte[] ftyp = box("ftyp", "isom".getBytes(StandardCharsets.US_ASCII), ints(512), "isomiso2mp41".getBytes(StandardCharsets.US_ASCII));
        byte[] matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
        byte[] mvhd = box("mvhd", ints(0, 0, 0, 1000, 1000, 0x10000), new byte[]{1, 0}, new byte[10], matrix, new byte[24], ints(2));
        byte[] tkhd = box("tkhd", ints(3, 0, 0, 1, 0, 1000, 0, 0, 0, 0), matrix, ints(w << 16, h << 16));
        byte[] mdhd = box("mdhd", ints(0, 0, 0, 1000, 1000, 0x55c40000));
        byte[] hdlr = box("hdlr", ints(0, 0), "vide".getBytes(StandardCharsets.US_ASCII), ints(0, 0, 0), "VideoHandler\0".getBytes(StandardCharsets.US_ASCII));
        byte[] entry = box("jpeg", new byte[6], new byte[]{0, 1}, new byte[16], new byte[]{(byte) (w >> 8), (byte) w, (byte) (h >> 8), (byte) h},
                ints(0x480000, 0x480000, 0), new byte[]{0, 1}, new byte[32], new byte[]{0, 0x18, -1, -1});
        byte[] stbl = box("stbl", box("stsd", ints(0, 1), entry), box("stts", ints(0, 1, 1, 1000)), box("stsc", ints(0, 1, 1, 1, 1)),
                box("stsz", ints(0, 0, 1, jpeg.length)), box("stco", ints(0, 1, ftyp.length + 8)));
        byte[] minf = box("minf", box("vmhd", ints(1, 0, 0)), box("dinf", box("dref", ints(0, 1), box("url ", ints(1)))), stbl);
        byte[] moov = box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr, minf)));
        return cat(ftyp, box("mdat", jpeg), moov);
    }

    private static byte[] box(String type, byte[]... parts) {
        byte[] body = cat(parts);
        return cat(ints(body.length + 8), type.getBytes(StandardCharsets.US_ASCII), body);
    }

    private static byte[] ints(int... values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DataOutputStream data = new DataOutputStream(out)) {
            for (int v : values) data.writeInt(v);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.writeBytes(p);
        return out.toByteArray();
    }
}
