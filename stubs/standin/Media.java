// Stand-in for the video CDN behind the API data: HLS master and media playlists of the videos and
// live streams, their MPEG-TS segments (null packets only, there is no real picture) and the pictures
// that the data names (one solid colour each, PNG).
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

import javax.imageio.ImageIO;

import standin.ApiServer.Reply;

final class Media {

    /** Variants: height, width, bandwidth. */
    private static final int[][] VARIANTS = {{360, 640, 800000}, {540, 960, 1600000}, {720, 1280, 3000000}};
    private static final int SEGMENT = 10, LIVE_WINDOW = 6, LIVE_BACK = 360;
    private static final Map<String, int[]> PICTURE_SIZES = new HashMap<>();
    private static final Map<String, byte[]> PNGS = new ConcurrentHashMap<>();

    static {
        String[] presets = {"lw", "xw", "prm", "hd", "promo", "logo"};
        int[][] sizes = {{240, 135}, {320, 180}, {480, 270}, {640, 360}, {640, 270}, {160, 48}};
        for (int i = 0; i < presets.length; i++) PICTURE_SIZES.put(presets[i], sizes[i]);
    }

    /** Length in seconds of a video, Integer.MAX_VALUE for a live stream, -1 if there is no such stream. */
    private static int length(Catalog catalog, boolean live, int id) {
        if (live) {
            for (Object[] l : Catalog.LIVES) if (l[0].equals(id)) return Integer.MAX_VALUE;
            return -1;
        }
        Catalog.Video v = catalog.videoById.get(id);
        return v == null ? -1 : v.duration;
    }

    /** path groups: "v" or "live", id, "master" or the variant ("720p"). */
    static Reply playlist(Catalog catalog, Matcher p, Map<String, String> query, Instant now) {
        boolean live = p.group(1).equals("live");
        int length = length(catalog, live, Integer.parseInt(p.group(2)));
        if (length < 0) return ApiServer.error(404, "Stream not found");
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
        if (p.group(3).equals("master")) {
            if (query.containsKey("e") && Long.parseLong(query.get("e")) < now.getEpochSecond())
                return ApiServer.error(403, "Stream address expired");
            for (int[] v : VARIANTS)
                m3u8.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(v[2]).append(",RESOLUTION=").append(v[1])
                        .append('x').append(v[0]).append('\n').append(v[0]).append("p.m3u8\n");
        } else {
            int height = Integer.parseInt(p.group(3).replace("p", ""));
            if (!variant(height)) return ApiServer.error(404, "No such variant");
            // a live playlist is a window over the last segments, numbered by the clock
            long first = live ? now.getEpochSecond() / SEGMENT - LIVE_WINDOW + 1 : 0;
            long end = live ? first + LIVE_WINDOW : (length + SEGMENT - 1) / SEGMENT;
            m3u8.append("#EXT-X-TARGETDURATION:").append(SEGMENT).append("\n#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
            if (!live) m3u8.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
            for (long n = first; n < end; n++)
                m3u8.append("#EXTINF:").append(live ? SEGMENT : Math.min(SEGMENT, length - n * SEGMENT)).append(".0,\n")
                        .append(height).append("p_").append(n).append(".ts\n");
            if (!live) m3u8.append("#EXT-X-ENDLIST\n");
        }
        return new Reply(200, "application/vnd.apple.mpegurl", m3u8.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** path groups: "v" or "live", id, height, segment number. */
    static Reply segment(Catalog catalog, Matcher p, Instant now) {
        boolean live = p.group(1).equals("live");
        int length = length(catalog, live, Integer.parseInt(p.group(2)));
        long n = Long.parseLong(p.group(4)), newest = now.getEpochSecond() / SEGMENT;
        boolean exists = live ? n <= newest && n > newest - LIVE_BACK : n * SEGMENT < length;
        if (length < 0 || !variant(Integer.parseInt(p.group(3))) || !exists) return ApiServer.error(404, "No such segment");
        // MPEG-TS null packets (PID 0x1FFF) with a running continuity counter
        byte[] ts = new byte[188 * 16];
        for (int i = 0; i < 16; i++) {
            Arrays.fill(ts, i * 188 + 4, i * 188 + 188, (byte) 0xFF);
            ts[i * 188] = 0x47;
            ts[i * 188 + 1] = 0x1F;
            ts[i * 188 + 2] = (byte) 0xFF;
            ts[i * 188 + 3] = (byte) (0x10 | i);
        }
        return new Reply(200, "video/mp2t", ts);
    }

    private static boolean variant(int height) {
        for (int[] v : VARIANTS) if (v[0] == height) return true;
        return false;
    }

    /** path groups: kind ("b" brand, "v" video, "p" promoblock, "logo"), id, preset. */
    static Reply picture(Catalog catalog, Matcher p) throws IOException {
        String kind = p.group(1), id = p.group(2);
        int[] size = PICTURE_SIZES.get(p.group(3));
        boolean known = kind.equals("b") ? !id.isEmpty() && catalog.brandById.containsKey(Integer.parseInt(id))
                : kind.equals("v") ? !id.isEmpty() && catalog.videoById.containsKey(Integer.parseInt(id))
                : kind.equals("p") ? id.matches("[1-9]\\d*") && Integer.parseInt(id) <= Catalog.PROMO.length
                : kind.equals("logo") && id.isEmpty();
        if (size == null || !known) return ApiServer.error(404, "No such picture");
        String key = kind + id + "_" + p.group(3);
        byte[] png = PNGS.get(key);
        if (png == null) {
            BufferedImage image = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
            // one colour per item, the same for all its sizes
            int rgb = Color.HSBtoRGB(((kind + id).hashCode() & 0xFFFF) / 65536f, 0.55f, 0.75f);
            for (int y = 0; y < size[1]; y++) for (int x = 0; x < size[0]; x++) image.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            PNGS.put(key, png = out.toByteArray());
        }
        return new Reply(200, "image/png", png);
    }
}
