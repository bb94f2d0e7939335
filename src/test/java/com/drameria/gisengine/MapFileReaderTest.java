/*
 * Writes a map file header into memory with DataOutputStream and checks what MapFileReader parses
 * from it: name, level, bounds in degrees, counts, field records, and rejection of a wrong magic
 * string.
 */
package com.drameria.gisengine;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import org.junit.Test;

public class MapFileReaderTest {

    private static MapFileReader read(String magic) throws IOException {
        // Bounds are in units of 1e-7 degree: 1210000000 is 121.0, and the span from 305000000 to
        // 320000000 gives a height of 1.5.
        return read(magic, 1210000000, 305000000, 1220000000, 320000000);
    }

    private static MapFileReader read(String magic, int xMin, int yMin, int xMax, int yMax) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("MAP");
        // Zero padding puts the magic at byte 16, after writeUTF's 2-byte length and its bytes;
        // the name likewise starts at byte 32 and the numbers at byte 48.
        out.write(new byte[16 - out.size()]);
        out.writeUTF(magic);
        out.write(new byte[32 - out.size()]);
        out.writeUTF("Shanghai");
        out.write(new byte[48 - out.size()]);
        // readsHeader expects 5 as level, the four bounds, 6 as labelCount, 400 as dataSize and 7
        // as blockCount from these values.
        for (int v : new int[] {5, xMin, yMin, xMax, yMax, 1, 2, 3, 4, 5, 6, 100, 200, 300, 400, 0, 7, 1}) {
            out.writeInt(v);
        }
        // One field record: name "road", type byte 'C', length 32, then a short.
        out.writeUTF("road");
        out.writeByte('C');
        out.writeInt(32);
        out.writeShort(1);
        return new MapFileReader(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), 0, bytes.size());
    }

    @Test
    public void readsHeader() throws IOException {
        MapFileReader map = read("JAVA");
        assertEquals("Shanghai", map.mapName);
        assertEquals(5, map.level);
        assertEquals(121.0, map.bounds.x, 1e-9);
        assertEquals(30.5, map.bounds.y, 1e-9);
        assertEquals(1.0, map.bounds.width, 1e-9);
        assertEquals(1.5, map.bounds.height, 1e-9);
        assertEquals(6, map.labelCount);
        assertEquals(400, map.dataSize);
        assertEquals(7, map.blockCount);
        assertEquals("road", map.fields[0].name);
        assertEquals(32, map.fields[0].length);
        assertEquals(512, map.blockSize);
    }

    @Test
    public void readsTheBoundsOfAWorldMap() throws IOException {
        // The x span is 3600000000, which is beyond int range, so a width of 360 shows the span is
        // computed without int overflow.
        MapFileReader map = read("JAVA", -1800000000, -900000000, 1800000000, 900000000);
        assertEquals(360.0, map.bounds.width, 1e-9);
        assertEquals(180.0, map.bounds.height, 1e-9);
    }

    @Test(expected = IOException.class)
    public void rejectsWrongMagic() throws IOException {
        // One changed letter in the magic must raise IOException.
        read("JAVB");
    }
}
