/*
 * Writes stereo 16-bit PCM at 44100 Hz into record.wav under external storage. The constructor
 * deletes any old file and writes a 44-byte WAV header with a zero data size. run, on its own
 * thread, takes chunks from pendingQueue in order and appends each one as interleaved
 * little-endian frames. When isRunning turns false, flush writes the chunks still queued, patches
 * the two size fields in the header from dataBytes, and closes the file.
 */
package cn.welvonia.utils;

import android.os.Environment;
import android.os.Process;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PcmWriter implements Runnable {
    public RandomAccessFile wavFile = null;
    /**
     * Counts the sample bytes written after the header; updateHeaderAndClose patches the header
     * from it.
     */
    private int dataBytes;
    private String filePath = null;
    private final Object lock = new Object();
    /**
     * These buffers are allocated on the first chunk, sized from that chunk's sampleCount, and
     * then reused.
     */
    private byte[] leftBytes = null;
    private byte[] rightBytes = null;
    private byte[] tempBytes = null;
    /**
     * Set to false if the file or its header could not be written; run then writes nothing.
     */
    private boolean initialized = true;
    private List<rawData> pendingQueue;
    private List<rawData> recycledChunks;
    private rawData currentChunk;
    private int pending = 0;
    String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * One chunk of per-channel samples. sampleCount gives how many entries of left and right to
     * write, and ready is cleared once the chunk is written.
     */
    class rawData {
        short[] left, right;
        int sampleCount;
        AtomicBoolean ready;
    }

    public PcmWriter() {
        int recordSampleRate = 44100;
        // The audio priority is set in run(), on the thread that writes the file.

        long dwDataSize = 0;
        // The RIFF size is the file length minus the 8 bytes of the "RIFF" id and size field: 0 +
        // 36 = 36 for an empty file.
        long dwChunkSize = dwDataSize + 36;
        int wChannels = 2;
        int dwBitsPerSample = 16;
        // 2 channels × 44100 Hz × 16 bits / 8 = 176400 bytes per second.
        long dwByteRate = (wChannels * recordSampleRate * dwBitsPerSample) / 8;

        try {
            filePath = storageDir + "/record.wav";
            File f = new File(filePath);
            // Mode "rw" does not truncate an existing file, so a longer old recording would leave
            // trailing bytes if it were not deleted first.
            if (f.exists()) {
                f.delete();
            }

            wavFile = new RandomAccessFile(filePath, "rw");
            writeWavHeader(wavFile, dwDataSize, dwChunkSize, recordSampleRate,
                    wChannels, dwByteRate);

            dataBytes = 0;
            initialized = true;

        } catch (Exception e) {
            initialized = false;
        }

        // Synchronized lists, because other threads add chunks while run removes them.
        pendingQueue = Collections.synchronizedList(new LinkedList<rawData>());
        recycledChunks = Collections.synchronizedList(new ArrayList<rawData>());
    }

    /**
     * RandomAccessFile.writeInt writes big-endian, so reverseBytes turns the values into the
     * little-endian form WAV needs. For one second of audio, dataBytes is 176400 and the RIFF size
     * becomes 176436.
     */
    public void updateHeaderAndClose() {

        int value;

        try {
            wavFile.seek(4);
            value = Integer.reverseBytes(36 + dataBytes);
            wavFile.writeInt(value);
            wavFile.seek(40);
            value = Integer.reverseBytes(dataBytes);
            wavFile.writeInt(value);

            wavFile.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void writeChunk() {

        try {
            if (leftBytes == null) {

                // Each buffer is sampleCount × 4 bytes, although the left and right buffers only
                // use the first sampleCount × 2.
                leftBytes = new byte[currentChunk.sampleCount * 4];
                rightBytes = new byte[currentChunk.sampleCount * 4];
                tempBytes = new byte[currentChunk.sampleCount * 4];
            }
            for (int i = 0; i < currentChunk.sampleCount; i++) {
                // Low byte first, then high byte. The arithmetic shift keeps the sign, and the
                // byte cast keeps only the low 8 bits.
                leftBytes[i * 2] = (byte) (currentChunk.left[i] & 0x00ff);
                leftBytes[i * 2 + 1] = (byte) (currentChunk.left[i] >> 8);
                rightBytes[i * 2] = (byte) (currentChunk.right[i] & 0x00ff);
                rightBytes[i * 2 + 1] = (byte) (currentChunk.right[i] >> 8);

                // One frame is left low, left high, right low, right high: 4 bytes, matching the
                // block align of 4 in the header.
                tempBytes[i * 4] = leftBytes[i * 2];
                tempBytes[i * 4 + 1] = leftBytes[i * 2 + 1];
                tempBytes[i * 4 + 2] = rightBytes[i * 2];
                tempBytes[i * 4 + 3] = rightBytes[i * 2 + 1];
            }

            wavFile.write(tempBytes, 0, currentChunk.sampleCount * 4);
            dataBytes += currentChunk.sampleCount * 4;

            // Marks the chunk as consumed.
            currentChunk.ready.set(false);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void run() {
        // Raises this writer thread, not the constructing thread, to urgent audio priority.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        if (initialized) {
            while (isRunning() == true) {

                // An empty queue is polled every 200 ms instead of blocking.
                if (pendingQueue.size() > 0) {
                    currentChunk = pendingQueue.remove(0);
                    writeChunk();
                } else {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Runs after the loop ends, so queued chunks are written and the header sizes are
            // patched before the file closes.
            flush();

            System.gc();

        }
    }

    public void flush() {

        try {

            while (pendingQueue.size() > 0) {
                currentChunk = pendingQueue.remove(0);
                writeChunk();
            }

            updateHeaderAndClose();
            // Clearing leftBytes makes the next writeChunk allocate its buffers again.
            leftBytes = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void writeWavHeader(RandomAccessFile wavFile, long dwDataSize,
                                long dwChunkSize, long dwSampleRate, int wChannels,
                                long dwByteRate) throws IOException {
        byte[] header = new byte[44];

        // RIFF/WAVE header
        header[0] = 'R';
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        // The size is split into little-endian bytes: 36 becomes 0x24, 0, 0, 0.
        header[4] = (byte) ((dwChunkSize >> 0) & 0xff);
        header[5] = (byte) ((dwChunkSize >> 8) & 0xff);
        header[6] = (byte) ((dwChunkSize >> 16) & 0xff);
        header[7] = (byte) ((dwChunkSize >> 24) & 0xff);
        header[8] = 'W';
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';

        // 'fmt ' chunk
        header[12] = 'f';
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        header[16] = 16; // 4 bytes: size of 'fmt ' chunk
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        header[20] = 1; // format: PCM
        header[21] = 0;

        // The channel count fits in one byte; the byte after it is the zero high byte.
        header[22] = (byte) wChannels;

        header[23] = 0;
        // 44100 is 0xAC44, so it is stored as 0x44, 0xAC, 0, 0.
        header[24] = (byte) ((dwSampleRate >> 0) & 0xff);
        header[25] = (byte) ((dwSampleRate >> 8) & 0xff);
        header[26] = (byte) ((dwSampleRate >> 16) & 0xff);
        header[27] = (byte) ((dwSampleRate >> 24) & 0xff);
        header[28] = (byte) ((dwByteRate >> 0) & 0xff);
        header[29] = (byte) ((dwByteRate >> 8) & 0xff);
        header[30] = (byte) ((dwByteRate >> 16) & 0xff);
        header[31] = (byte) ((dwByteRate >> 24) & 0xff);
        // Block align is 4 (2 channels × 2 bytes), followed by 16 bits per sample.
        header[32] = 4;
        header[33] = 0;
        header[34] = 16;
        header[35] = 0;

        // data chunk
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        // The data size is zero at creation and patched in updateHeaderAndClose.
        header[40] = (byte) ((dwDataSize >> 0) & 0xff);
        header[41] = (byte) ((dwDataSize >> 8) & 0xff);
        header[42] = (byte) ((dwDataSize >> 16) & 0xff);
        header[43] = (byte) ((dwDataSize >> 24) & 0xff);

        wavFile.write(header, 0, header.length);
    }

    public boolean isRunning() {
        synchronized (lock) {
            return running;
        }
    }

    private volatile boolean running;

}
