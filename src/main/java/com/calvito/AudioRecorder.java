/*
 * Captures microphone audio as 16-bit PCM through Android's AudioRecord and hands it out in chunks
 * sized by the caller. startRecord must succeed before getData or stopRecord, since both use the
 * recorder it creates; stopRecord releases that recorder and clears the field, and a later
 * startRecord builds a fresh one.
 */
package com.calvito;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import java.util.Arrays;

public class AudioRecorder {
    private int m_sampleRate;
    private int m_channelConfig;
    private int m_audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private AudioRecord m_auidoRecoder;

    private final String TAG = "AudioRecorder";

    public AudioRecorder(int sampleRate, int channel, int bitFmt) {
        m_sampleRate = sampleRate;

        // A channel count of 1 selects mono; any other value, 0 included, selects stereo.
        if (channel == 1)
            m_channelConfig = AudioFormat.CHANNEL_IN_MONO;
        else
            m_channelConfig = AudioFormat.CHANNEL_IN_STEREO;


    }

    public boolean startRecord() {
        // The buffer is sized to the platform minimum for this rate, channel layout and format.
        int minBufferSize = AudioRecord.getMinBufferSize(m_sampleRate, m_channelConfig, m_audioFormat);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.CUPCAKE)
        {
            return false;
        }
        else
        {
            // A recorder from an earlier start is released before the new one takes the microphone.
            if (m_auidoRecoder != null)
                stopRecord();
            m_auidoRecoder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, m_sampleRate, m_channelConfig, m_audioFormat, minBufferSize);
           if(null==m_auidoRecoder)
           {
               return false;
           }
            // startRecording throws IllegalStateException when the recorder did not initialize, so
            // the recorder is released and the field left null.
            try {
                m_auidoRecoder.startRecording();
            } catch (IllegalStateException e) {
                m_auidoRecoder.release();
                m_auidoRecoder = null;
                return false;
            }
        }

        return true;
    }

    public void stopRecord()
    {
        m_auidoRecoder.stop();
        m_auidoRecoder.release();
        m_auidoRecoder = null;
    }

    public byte[] getData(int size)
    {
        byte[] data = new byte[size];
        // For example, asking for 640 bytes when read returns 320 yields a 320-byte copy.
        int len = m_auidoRecoder.read(data,0,size);

        // Only the bytes read are returned; an error code gives null.
        if (len > 0)
            return len == size ? data : Arrays.copyOf(data, len);
        else
            return null;
    }
}
