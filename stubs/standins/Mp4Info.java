// Part of the device stand-ins: reads a video's duration, size and rotation from its MP4 boxes
// (mvhd and the video track's tkhd), as the device's media framework reports them.
package standins;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

final class Mp4Info {
    long durationMs;
    int width;
    int height;
    int rotation;

    static Mp4Info read(File file) throws IOException {
        Mp4Info info = new Mp4Info();
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            info.boxes(in, 0, in.length());
        }
        return info.width > 0 ? info : null;
    }

    private void boxes(RandomAccessFile in, long start, long end) throws IOException {
        long position = start;
        while (position + 8 <= end) {
            in.seek(position);
            long size = in.readInt() & 0xffffffffL;
            String type = type(in.readInt());
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - position;
            }
            if (size < header) {
                return;
            }
            long body = position + header;
            if (type.equals("moov") || type.equals("trak")) {
                boxes(in, body, position + size);
            } else if (type.equals("mvhd")) {
                int version = in.readUnsignedByte();
                in.skipBytes(3 + (version == 1 ? 16 : 8));
                long timescale = in.readInt() & 0xffffffffL;
                long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                durationMs = timescale == 0 ? 0 : duration * 1000 / timescale;
            } else if (type.equals("tkhd")) {
                int version = in.readUnsignedByte();
                in.skipBytes(3 + (version == 1 ? 32 : 20) + 16);
                int a = in.readInt();
                int b = in.readInt();
                in.skipBytes(28);
                int w = in.readInt() >>> 16;
                int h = in.readInt() >>> 16;
                if (w > 0 && h > 0) {
                    width = w;
                    height = h;
                    rotation = a == 0 ? (b > 0 ? 90 : 270) : (a < 0 ? 180 : 0);
                }
            }
            position += size;
        }
    }

    private static String type(int value) {
        return new String(new char[] {(char) (value >>> 24), (char) (value >>> 16 & 0xff),
                (char) (value >>> 8 & 0xff), (char) (value & 0xff)});
    }
}
