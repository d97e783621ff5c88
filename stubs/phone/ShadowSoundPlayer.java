/*
 * Stand-in for the phone's audio decoder (a Robolectric shadow of MediaPlayer). Robolectric's own
 * MediaPlayer.create gives null for a sound it has no media information for; this one opens any of
 * the app's raw WAV sounds as a track as long as the sound, so that the players start, loop, pause
 * and stop as on a phone.
 */
package phone;

import android.content.Context;
import android.media.MediaPlayer;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaPlayer.class)
public class ShadowSoundPlayer extends ShadowMediaPlayer {
    private static final int WAV_HEADER = 44;

    @Implementation
    protected static MediaPlayer create(Context context, int resid) {
        try (InputStream in = context.getResources().openRawResource(resid)) {
            byte[] wav = in.readAllBytes();
            int bytesPerSecond = ByteBuffer.wrap(wav, 28, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            // Assumes the sound data follows a 44-byte header; a real decoder reads the chunk
            // sizes, so any extra chunk here counts as sound.
            int millis = (int) ((wav.length - WAV_HEADER) * 1000L / bytesPerSecond);
            addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + resid),
                    new MediaInfo(millis, 0));
        } catch (IOException e) {
            return null;
        }
        return ShadowMediaPlayer.create(context, resid);
    }
}
