/*
 * Runs the GIS library's demos in order from main. It fills and strokes an SVG path into a PNG,
 * decrypts one AES block and prints it, and writes a map-file header into memory and reads it
 * back. It then reads a position from NMEA text, drives a made-up route through the navigation
 * engine and prints its voice commands. Last, it composes map tiles from a local tile server into
 * a second PNG. The first PNG's directory decides where the second one goes.
 */
package com.drameria.example;

import com.drameria.gis.MapDirection;
import com.drameria.gis.MapDirectionCommandType;
import com.drameria.gis.MapPolyline;
import com.drameria.gis.MapRoute;
import com.drameria.gis.MapStep;
import com.drameria.gis.drawing.CanvasImage;
import com.drameria.gis.geometry.GeoLatLng;
import com.drameria.gis.location.GpsLocation;
import com.drameria.gis.location.nmea.NMEACompatibleLocationProvider;
import com.drameria.gis.navigation.NavigationEngine;
import com.drameria.gis.navigation.SpeechDevice;
import com.drameria.gis.navigation.VoiceCommandArg;
import com.drameria.gis.raster.MapTileDownloadManager;
import com.drameria.gis.raster.RasterMap;
import com.drameria.gisengine.AesCipher;
import com.drameria.gisengine.Canvas;
import com.drameria.gisengine.MapFileReader;
import com.drameria.gisengine.PathBuilder;
import com.drameria.gisengine.SolidShader;
import com.drameria.gisengine.SvgPathParser;
import com.drameria.gisengine.Transform;
import com.drameria.tileserver.TileServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;

/**
 * Runs the GIS library's jobs. Argument: the PNG to write (default gis-example.png).
 */
public final class GisExample {

    public static void main(String[] args) throws Exception {
        // SVG path with a hole, filled even-odd and then stroked with round joins
        PathBuilder shape = new SvgPathParser().parse("M20 20 H108 V70 C108 120 20 120 20 70 Z M44 40 L84 40 L64 76 Z").toPathBuilder();
        Canvas canvas = new Canvas(128, 128);
        canvas.fill(0xffffffff);
        canvas.setPaint(new SolidShader(0xff3080ff));
        canvas.drawPath(shape);
        // The canvas's buffer holds the stroke settings that render uses. drawPath fills the shape
        // with the paint set above, and render then strokes its outline.
        Transform pen = canvas.getBuffer();
        pen.paint = new SolidShader(0xff000000);
        // The width is 16.16 fixed point, so this is 6 pixels.
        pen.width = 6 << 16;
        pen.joinStyle = 2;
        canvas.render(shape);
        BufferedImage image = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
        // Canvas pixels are already 0xAARRGGBB rows, 128 ints per row, the layout setRGB expects.
        image.setRGB(0, 0, 128, 128, canvas.getPixels(), 0, 128);
        File png = new File(args.length > 0 ? args[0] : "gis-example.png");
        ImageIO.write(image, "png", png);
        System.out.println("SVG path drawn to " + png);

        // AES-128 decryption of the FIPS-197 C.1 block
        int[] key = new int[16];
        int[] block = new int[16];
        String cipherText = "69c4e0d86a7b0430d8cdb78070b4c55a";
        // The key bytes are 0, 1, …, 15. Each ciphertext byte comes from two hex digits, so i = 1
        // reads characters 2 and 3.
        for (int i = 0; i < 16; i++) {
            key[i] = i;
            block[i] = Integer.parseInt(cipherText.substring(2 * i, 2 * i + 2), 16);
        }
        StringBuilder plain = new StringBuilder();
        for (int b : new AesCipher(key, 16).processBlocks(block)) {
            plain.append(String.format("%02x", b));
        }
        System.out.println("AES decrypted: " + plain);

        // map-file header: strings at 0, 16 ("JAVA") and 32 (name), then ints from 48
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        String[] strings = {"MAP", "JAVA", "Hangzhou"};
        for (int i = 0; i < 3; i++) {
            // Each string is padded out to offset 16 × i. writeUTF adds a two-byte length, so
            // "MAP" ends at 5, "JAVA" runs from 16 to 22, and "Hangzhou" runs from 32 to 42.
            out.write(new byte[16 * i - out.size()]);
            out.writeUTF(strings[i]);
        }
        // Pads from 42 to 48. The 18 ints after that bring the stream to 120 bytes, all of which
        // are handed to the reader.
        out.write(new byte[48 - out.size()]);
        for (int v : new int[] {12, 1200000000, 300000000, 1203000000, 302500000, 10, 20, 30, 40, 0, 5, 0, 0, 0, 0, 0, 1, 0}) {
            out.writeInt(v);
        }
        MapFileReader map = new MapFileReader(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), 0, bytes.size());
        System.out.println("map " + map.mapName + ", level " + map.level + ", lng " + map.bounds.x + " + " + map.bounds.width
                + ", lat " + map.bounds.y + " + " + map.bounds.height + ", " + map.lineCount + " lines");

        // NMEA sentences from a receiver's stream give the position
        NMEACompatibleLocationProvider gps = new NMEACompatibleLocationProvider(new ByteArrayInputStream((
                "$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*6A\r\n"
                + "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47\r\n").getBytes("US-ASCII")));
        CountDownLatch located = new CountDownLatch(1);
        // The latch is released on the first reported location, so the wait below ends as soon as
        // one is parsed, or after five seconds at most.
        gps.locationListener = location -> located.countDown();
        gps.start();
        located.await(5, TimeUnit.SECONDS);
        gps.stop();
        System.out.println("GPS " + gps.location.latitude + ", " + gps.location.longitude + ", fix " + gps.location.fix
                + ", " + gps.location.satellitesInUse + " satellites");

        // drive a short route (300 m north, right, 300 m east, left, 300 m north) and print the voice commands
        double m = 180 / (Math.PI * 6371000);
        // m is degrees per metre on a sphere of radius 6371 km. Integer division places the
        // corners at (0, 0), (0, 300), (300, 300) and (300, 600) metres, as (x, y) or (east,
        // north).
        GeoLatLng[] corners = new GeoLatLng[4];
        for (int i = 0; i < 4; i++) {
            corners[i] = new GeoLatLng();
            corners[i].y = (i + 1) / 2 * 300 * m;
            corners[i].x = i / 2 * 300 * m;
        }
        MapDirection direction = new MapDirection();
        direction.polyline = new MapPolyline(corners, new int[4], 4);
        direction.routes = new MapRoute[] {new MapRoute()};
        direction.routes[0].steps = new MapStep[3];
        for (int i = 0; i < 3; i++) {
            MapStep step = direction.routes[0].steps[i] = new MapStep();
            step.firstLocationIndex = i;
            step.lastLocationIndex = i + 1;
            // getLength returns metres, and each leg comes to about 300.
            step.distance = direction.polyline.getLength(i, i + 1);
            step.currentRoadName = "road " + i;
            step.calculatedDirectionType = new MapDirectionCommandType(new int[] {0, 5003, 5002}[i]);
        }
        SpeechDevice speech = new SpeechDevice();
        NavigationEngine engine = new NavigationEngine(speech, null);
        engine.start();
        engine.navigate(direction);
        GpsLocation car = new GpsLocation();
        // Each leg is sampled in 31 evenly spaced fixes, k = 0..30, 20 ms apart, so the engine
        // sees the car move along each step.
        for (int i = 0; i < 3; i++) {
            for (int k = 0; k <= 30; k++) {
                car.latitude = corners[i].y + (corners[i + 1].y - corners[i].y) * k / 30;
                car.longitude = corners[i].x + (corners[i + 1].x - corners[i].x) * k / 30;
                engine.locationUpdated(car);
                Thread.sleep(20);
            }
        }
        for (Object group : speech.said.toArray()) {
            StringBuilder say = new StringBuilder("say:");
            for (VoiceCommandArg arg : (VoiceCommandArg[]) group) {
                // Empty arguments print no parentheses.
                say.append(' ').append(arg.type).append("".equals(arg.arg) ? "" : " (" + arg.arg + ")");
            }
            System.out.println(say);
        }
        engine.stop();

        // map tiles around a point, fetched from the tile server stand-in and composed into the map's image
        TileServer tileServer = TileServer.start(0);
        // The property is set before the download manager and map are created.
        System.setProperty("drameria.tileUrl", tileServer.getUrl());
        MapTileDownloadManager downloads = new MapTileDownloadManager();
        RasterMap rasterMap = new RasterMap(768, 576, 640, 480, 0, downloads);
        GeoLatLng westLake = new GeoLatLng();
        westLake.x = 120.15;
        westLake.y = 30.25;
        rasterMap.setCenter(westLake, 12);
        // Polls for up to 500 × 20 ms = 10 seconds while downloads are pending.
        for (int i = 0; i < 500 && downloads.isDownloading(); i++) {
            Thread.sleep(20);
        }
        rasterMap.setCenter(westLake, 12); // all tiles are cached now
        tileServer.stop();
        BufferedImage tiles = new BufferedImage(640, 480, BufferedImage.TYPE_INT_ARGB);
        // The screen is 640 by 480, the size given to RasterMap, so its pixel rows match this
        // image.
        tiles.setRGB(0, 0, 640, 480, ((CanvasImage) rasterMap.getScreen()).getPixels(), 0, 640);
        File tilesPng = new File(png.getAbsoluteFile().getParentFile(), "gis-tiles.png");
        ImageIO.write(tiles, "png", tilesPng);
        System.out.println("map tiles composed to " + tilesPng);
    }
}
