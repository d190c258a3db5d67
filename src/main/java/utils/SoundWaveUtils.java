package utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Plays the Wi-Fi name and password as tones for a camera to hear. Each symbol is a 100 ms sine
 * tone at 1500 + 150 * symbol Hz, 16-bit mono PCM at 16 kHz. Symbols 0-15 are the high then low
 * nibble of each byte; 16 marks the start, the gap between name and password (UTF-8) and the end.
 */
public class SoundWaveUtils {
    private static final int SAMPLE_RATE = 16000;
    private static final int TONE_SAMPLES = SAMPLE_RATE / 10;
    private static final int MARK = 16;

    private static SoundWaveUtils instance;
    private AudioTrack audioTrack;

    public static synchronized SoundWaveUtils getInstance() {
        if (instance == null) {
            instance = new SoundWaveUtils();
        }
        return instance;
    }

    public synchronized void startNewPlay(String ssid, String pwd) {
        stopPlay();
        ByteArrayOutputStream symbols = new ByteArrayOutputStream();
        symbols.write(MARK);
        addBytes(symbols, ssid.getBytes(StandardCharsets.UTF_8));
        symbols.write(MARK);
        addBytes(symbols, pwd.getBytes(StandardCharsets.UTF_8));
        symbols.write(MARK);
        byte[] sequence = symbols.toByteArray();

        ByteBuffer samples = ByteBuffer.allocate(sequence.length * TONE_SAMPLES * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < sequence.length; i++) {
            double frequency = 1500 + 150 * sequence[i];
            for (int j = 0; j < TONE_SAMPLES; j++) {
                samples.putShort((short) (Math.sin(2 * Math.PI * frequency * j / SAMPLE_RATE) * 16000));
            }
        }
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, samples.capacity(), AudioTrack.MODE_STATIC);
        audioTrack.write(samples.array(), 0, samples.capacity());
        audioTrack.play();
    }

    private void addBytes(ByteArrayOutputStream symbols, byte[] bytes) {
        for (byte b : bytes) {
            symbols.write((b >> 4) & 0x0f);
            symbols.write(b & 0x0f);
        }
    }

    public synchronized void stopPlay() {
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }
}
