/*
 * Feeds the WAV and Ogg Vorbis readers streams and checks the PCM they give. A WAV built in memory
 * must give back its format fields and its exact bytes. A small Ogg resource must decode to the
 * expected rate, channel count, length and loudness, and must end when cut short. It must also
 * give the same bytes whether read in 1000-byte or 64-byte pieces. Each reader is opened before
 * getFormat or read is called.
 */
package gameframe.sound.formats;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gameframe.sound.PCMFormat;
import gameframe.sound.SampleStreamReader;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The sample readers turn WAV and Ogg Vorbis files into PCM data of the right format. */
class SampleReadersTest {
    /**
     * Drains a reader until read returns zero or less, which is taken as the end, and joins every
     * chunk in order.
     */
    private static byte[] readAll(SampleStreamReader reader) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1000];
        int n;
        while ((n = reader.read(buffer, 0, buffer.length)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    void wavFileGivesItsFormatAndSamples() throws Exception {
        byte[] pcm = new byte[4 * 300];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (byte) (i * 7);
        }
        // 16-bit stereo at 22050 Hz, with a chunk between 'fmt ' and 'data' that the reader skips
        ByteBuffer wav = ByteBuffer.allocate(44 + 12 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + 12 + pcm.length).put("WAVE".getBytes());
        // Format tag 1 (PCM), 2 channels, 22050 Hz, byte rate 22050 * 4 = 88200, block align 4, 16
        // bits per sample.
        wav.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2)
            .putInt(22050).putInt(22050 * 4).putShort((short) 4).putShort((short) 16);
        // The LIST chunk's size of 4 covers only INFO, so the reader must skip exactly 4 bytes
        // after the chunk header to reach data.
        wav.put("LIST".getBytes()).putInt(4).put("INFO".getBytes());
        wav.put("data".getBytes()).putInt(pcm.length).put(pcm);

        RiffWavReader reader = new RiffWavReader();
        BufferedInputStream in = new BufferedInputStream(new ByteArrayInputStream(wav.array()));
        assertTrue(reader.canRead(in));
        reader.open(in);
        PCMFormat format = reader.getFormat();
        assertEquals(22050, format.samplesPerSecond);
        assertEquals(2, format.numChannels);
        assertEquals(16, format.bitsPerSample);
        // bytesPerSample is one channel's 16-bit sample, 2 bytes, while blockAlign covers both
        // channels, 4 bytes.
        assertEquals(2, format.bytesPerSample);
        assertEquals(4, format.blockAlign);
        assertArrayEquals(pcm, readAll(reader));
    }

    @Test
    void oggVorbisFileDecodesToItsTone() throws Exception {
        // tone.ogg: a 440 Hz sine at half volume, 0.25 s of 8000 Hz mono, made with oggenc
        OggVorbisReader reader = new OggVorbisReader();
        BufferedInputStream in = new BufferedInputStream(getClass().getResourceAsStream("tone.ogg"));
        assertTrue(reader.canRead(in));
        // Both canRead calls look at the same buffered stream, and open still reads it from the
        // start afterwards; the WAV reader must also reject Ogg data.
        assertFalse(new RiffWavReader().canRead(in));
        reader.open(in);
        assertEquals(8000, reader.getFormat().samplesPerSecond);
        assertEquals(1, reader.getFormat().numChannels);

        ByteBuffer pcm = ByteBuffer.wrap(readAll(reader)).order(ByteOrder.LITTLE_ENDIAN);
        // There are two bytes per 16-bit sample; 0.25 s at 8000 Hz is 2000 samples, and up to 199
        // more are allowed.
        int samples = pcm.remaining() / 2;
        assertTrue(samples >= 2000 && samples < 2200, samples + " samples");
        double sumOfSquares = 0;
        while (pcm.remaining() >= 2) {
            double s = pcm.getShort();
            sumOfSquares += s * s;
        }
        // a sine of amplitude 16384 has an RMS of 16384 / sqrt(2)
        assertEquals(11585, Math.sqrt(sumOfSquares / samples), 600);
    }

    @Test
    void truncatedOggVorbisFileEnds() throws Exception {
        byte[] ogg = getClass().getResourceAsStream("tone.ogg").readAllBytes();
        OggVorbisReader reader = new OggVorbisReader();
        reader.open(new BufferedInputStream(new ByteArrayInputStream(Arrays.copyOf(ogg, ogg.length - 100))));
        // Only ending is checked: readAll must return within 10 seconds on the cut data, whatever
        // samples it gives.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> readAll(reader));
    }

    @Test
    void oggVorbisReadInSmallPiecesGivesTheSameSamples() throws Exception {
        OggVorbisReader reader = new OggVorbisReader();
        reader.open(new BufferedInputStream(getClass().getResourceAsStream("tone.ogg")));
        byte[] expected = readAll(reader);
        reader = new OggVorbisReader();
        reader.open(new BufferedInputStream(getClass().getResourceAsStream("tone.ogg")));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 64-byte buffer forces many short reads, so the reader must carry decoded samples over
        // between calls to match the bytes read in one go.
        byte[] buffer = new byte[64];
        int n;
        while ((n = reader.read(buffer, 0, buffer.length)) > 0) {
            out.write(buffer, 0, n);
        }
        assertArrayEquals(expected, out.toByteArray());
    }
}
