// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.source.hls.HlsMediaSource): reads the HLS playlist at the
// URI. A master playlist gives its #EXT-X-MEDIA audio and subtitle renditions as track groups and its first variant as
// the media playlist; the duration is the sum of the media playlist's #EXTINF; without #EXT-X-ENDLIST it is live.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsMediaSource extends BaseMediaSource {

    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    final DataSource.Factory dataSourceFactory;
    final HlsExtractorFactory extractorFactory;

    private HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory, HlsExtractorFactory extractorFactory) {
        super(uri);
        this.dataSourceFactory = dataSourceFactory;
        this.extractorFactory = extractorFactory;
    }

    @Override
    public Media load() throws IOException {
        String playlist = read(uri, true);
        if (!playlist.startsWith("#EXTM3U")) throw new IOException("Not an HLS playlist: " + uri);
        List<TrackGroup> audio = new ArrayList<>();
        List<TrackGroup> text = new ArrayList<>();
        String mediaPlaylist = playlist;
        if (playlist.contains("#EXT-X-STREAM-INF")) {
            String variant = null;
            boolean variantNext = false;
            for (String line : playlist.split("\n")) {
                line = line.trim();
                if (line.startsWith("#EXT-X-MEDIA:")) {
                    Map<String, String> attributes = attributes(line);
                    Format format = new Format(attributes.get("NAME"), null, attributes.get("LANGUAGE"));
                    if ("AUDIO".equals(attributes.get("TYPE"))) audio.add(new TrackGroup(format));
                    if ("SUBTITLES".equals(attributes.get("TYPE"))) text.add(new TrackGroup(format));
                } else if (line.startsWith("#EXT-X-STREAM-INF")) {
                    variantNext = true;
                } else if (variantNext && !line.isEmpty() && !line.startsWith("#") && variant == null) {
                    variant = line;
                }
            }
            if (variant == null) throw new IOException("No variant in " + uri);
            // Only the first variant URI after an #EXT-X-STREAM-INF is read, resolved against the
            // master URI, while ExoPlayer can switch between variants during playback.
            mediaPlaylist = read(Uri.parse(URI.create(uri.toString()).resolve(variant).toString()), true);
        }
        if (audio.isEmpty()) audio.add(new TrackGroup(new Format("audio", "audio/mp4a-latm", null)));

        double seconds = 0;
        for (String line : mediaPlaylist.split("\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                String value = line.substring(8);
                int comma = value.indexOf(',');
                seconds += Double.parseDouble(comma >= 0 ? value.substring(0, comma) : value);
            }
        }
        // Judged once at load: unlike ExoPlayer, this stub never reloads a live playlist, so its
        // duration stays the sum at load, e.g. #EXTINF:9.009 and #EXTINF:10 give 19009 ms.
        boolean live = !mediaPlaylist.contains("#EXT-X-ENDLIST");
        return new Media(Math.round(seconds * 1000), live, videoGroups(),
                new TrackGroupArray(audio.toArray(new TrackGroup[0])), new TrackGroupArray(text.toArray(new TrackGroup[0])));
    }

    private static Map<String, String> attributes(String line) {
        Map<String, String> attributes = new HashMap<>();
        Matcher matcher = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (matcher.find()) {
            String value = matcher.group(2);
            if (value.startsWith("\"")) value = value.substring(1, value.length() - 1);
            attributes.put(matcher.group(1), value);
        }
        return attributes;
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;
        private HlsExtractorFactory extractorFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setExtractorFactory(HlsExtractorFactory extractorFactory) {
            this.extractorFactory = extractorFactory;
            return this;
        }

        public HlsMediaSource createMediaSource(Uri playlistUri) {
            return new HlsMediaSource(playlistUri, dataSourceFactory, extractorFactory);
        }
    }
}
