/*
 * Decodes the first audio track of a path or URL with MediaExtractor and MediaCodec into one fixed
 * file, bgm.wav in the karaoke folder, on a background thread. startDecode stops any earlier run,
 * then starts a thread that posts START, runs decode, and posts FINISHED or FAILED unless it was
 * stopped. decode writes 44 placeholder bytes, streams every output buffer after them, and once
 * the loop ends seeks back to fill in the header with the counted data size. stopDecoding sets a
 * volatile flag and interrupts the thread, and the loop checks both on every pass.
 */
package cn.welvonia.imp.impl;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import cn.welvonia.imp.DecodeView;
import cn.welvonia.utils.IFSServiceImpl;
import cn.welvonia.utils.Log;

/**
 * 把伴奏(本地文件或网络地址)解码成 16 位 PCM 的 wav 文件(getWavPath), 供混音播放。
 * 进度和结果在主线程回调 DecodeView。
 */
public class DecodeImpl {
    /**
     * Each dequeue waits at most 10 ms (10000 µs), so a pass returns within about 20 ms even when
     * the codec is idle, and the stop check runs again.
     */
    private static final long TIMEOUT_US = 10000;
    /**
     * Event codes for post; any value that is not START, PROGRESS or FINISHED ends up in
     * onDecodeFailed.
     */
    private static final int START = 0, PROGRESS = 1, FINISHED = 2, FAILED = 3;

    private final DecodeView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile, because the decode thread reads it while the caller's thread sets it.
     */
    private volatile boolean stopped;
    private Thread decodeThread;

    public DecodeImpl(DecodeView view) {
        this.view = view;
    }

    public static String getWavPath() {
        return IFSServiceImpl.getInstance().getKaraokDirPath() + "bgm.wav";
    }

    public void startDecode(final String path) {
        // A new decode stops a running one first, since both would write the same wav file.
        stopDecoding();
        // Cleared after stopDecoding set it, so the new thread is not seen as stopped.
        stopped = false;
        decodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                post(START, 0);
                try {
                    decode(path);
                    // A stopped run reports neither finish nor failure.
                    if (!isStopped()) {
                        post(FINISHED, 100);
                    }
                } catch (Exception e) {
                    Log.e("decode failed: " + e);
                    if (!isStopped()) {
                        post(FAILED, 0);
                    }
                }
            }
        }, "DecodeImpl");
        decodeThread.start();
    }

    public void stopDecoding() {
        stopped = true;
        if (decodeThread != null) {
            // Interrupting sets the thread's flag, which isStopped also checks.
            decodeThread.interrupt();
            // The old thread is dropped here and leaves at its next isStopped check.
            decodeThread = null;
        }
    }

    private boolean isStopped() {
        return stopped || Thread.currentThread().isInterrupted();
    }

    private void post(final int what, final int progress) {
        // Every event runs on the main looper, whatever thread called post.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (what) {
                    case START:
                        view.onDecodeStart();
                        break;
                    case PROGRESS:
                        view.updateProgress(progress);
                        break;
                    case FINISHED:
                        view.onDecodeFinished();
                        break;
                    default:
                        view.onDecodeFailed();
                        break;
                }
            }
        });
    }

    private void decode(String path) throws IOException {
        // Opened before the try, so if opening fails, nothing else has been created and the
        // finally is not reached.
        RandomAccessFile wav = new RandomAccessFile(getWavPath(), "rw");
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(path);
            MediaFormat format = null;
            // Only the first track whose MIME type starts with audio/ is selected; the others are
            // ignored.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                if (f.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = f;
                    break;
                }
            }
            if (format == null) {
                throw new IOException("no audio track: " + path);
            }
            int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            // When there is no duration, durationUs stays 0 and no PROGRESS events are sent.
            long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();

            // Truncates whatever an earlier, longer decode left, then reserves 44 bytes for the
            // header written at the end.
            wav.setLength(0);
            wav.write(new byte[44]);
            long dataBytes = 0;
            int lastProgress = -1;
            boolean inputDone = false;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (!isStopped()) {
                // Once end-of-stream is queued, the loop only drains output until the codec
                // returns its own EOS buffer.
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        int size = extractor.readSampleData(codec.getInputBuffer(in), 0);
                        // A negative size means the extractor has no more samples; an empty buffer
                        // flagged END_OF_STREAM tells the codec so.
                        if (size < 0) {
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                // Negative results (try again later, format or buffers changed) are skipped, and
                // the loop goes round again.
                int out = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (out >= 0) {
                    ByteBuffer buffer = codec.getOutputBuffer(out);
                    // Copies exactly info.size bytes, starting at info.offset.
                    byte[] chunk = new byte[info.size];
                    buffer.position(info.offset);
                    buffer.get(chunk);
                    wav.write(chunk);
                    dataBytes += chunk.length;
                    codec.releaseOutputBuffer(out, false);
                    if (durationUs > 0) {
                        // At 90 s into a 180 s track: 90000000*100/180000000 = 50. The cap at 99
                        // leaves 100 to the FINISHED event alone.
                        int progress = (int) Math.min(99, info.presentationTimeUs * 100 / durationUs);
                        // Posts only when the integer percentage changes, so a run of buffers
                        // within the same percent posts once.
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            post(PROGRESS, progress);
                        }
                    }
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
            // Runs after the loop however it ended, using the bytes written so far.
            writeHeader(wav, dataBytes, sampleRate, channels);
        } finally {
            if (codec != null) {
                codec.release();
            }
            extractor.release();
            wav.close();
        }
    }

    /**
     * 44 字节的 wav 头, 16 位 PCM
     */
    private static void writeHeader(RandomAccessFile wav, long dataBytes, int sampleRate, int channels) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length minus 8, that is 36 header bytes plus the data; 1000000
        // data bytes give 1000036.
        header.put("RIFF".getBytes()).putInt((int) (dataBytes + 36)).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels);
        // Byte rate and block align take 2 bytes per sample: 44100 Hz stereo gives 44100*2*2 =
        // 176400 bytes per second and an align of 4.
        header.putInt(sampleRate).putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
        // The data chunk size is the byte count streamed after the placeholder.
        header.put("data".getBytes()).putInt((int) dataBytes);
        // Overwrites the 44-byte placeholder at the start of the file.
        wav.seek(0);
        wav.write(header.array());
    }
}
