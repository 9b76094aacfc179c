/*
 * Streams this process's logcat output through a shell pipe and hands it to a listener in chunks
 * that mostly end on a line break. open() starts the shell command and a background thread running
 * run(), which appends the process stream into a growable byte buffer and cuts chunks from it.
 * close() stops that thread by clearing the volatile alive flag, destroying the process and
 * closing the stream. begin() and finish() wrap this pair: begin installs a listener that forwards
 * text to DHLogger, and finish hands over whatever is still buffered. buffer and length are
 * touched both by the reader thread and by the thread calling finish().
 */
package com.dh.platform.utils;

import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class DHLogcat implements Runnable {

    /**
     * Eager singleton bound to the current process id.
     */
    private static final DHLogcat INSTANCE = new DHLogcat();

    public static DHLogcat getInstance() {
        return INSTANCE;
    }

    private final String cmd;
    private Process logcat;
    private InputStream stream;
    private byte[] buffer;
    private int length;
    private LogListener listener;
    /**
     * Volatile so the reader thread sees a close() made on another thread at its next loop check.
     */
    private volatile boolean alive;

    public DHLogcat() {
        this(android.os.Process.myPid());
    }

    public DHLogcat(int pid) {
        // grep keeps only lines containing the pid in parentheses; for pid 1234 a line must
        // contain "(1234)".
        cmd = "logcat | grep \"(" + pid + ")\"";
    }

    @Override
    public void run() {
        final int MAX_SIZE = 1024 * 448;    // 连续接收足够多的文本时触发回调
        // Any exception from read or sleep ends the reader thread without reporting it.
        try {
            byte[] temp = new byte[1024];
            while (alive) {
                int size = stream.read(temp);
                if (size == -1) {   // 结束标识
                    return;
                }
                // Grows by doubling from 64 KiB; a flush keeps length at most MAX_SIZE before each
                // read of at most 1024 bytes, so the buffer never exceeds 512 KiB.
                if (length + size > buffer.length) {
                    int cap = buffer.length << 1;
                    byte[] copy = new byte[cap];
                    System.arraycopy(buffer, 0, copy, 0, buffer.length);
                    buffer = copy;  // 扩容
                }
                System.arraycopy(temp, 0, buffer, length, size);
                length += size;
                if (length > MAX_SIZE) {
                    do {
                        int offset = MAX_SIZE;
                        // Scans back for the last newline within the first MAX_SIZE bytes; offset
                        // lands one past it, so a newline at index 458700 gives a 458701-byte
                        // chunk and the rest moves to the front.
                        while (offset > 0 && buffer[offset - 1] != '\n') {
                            offset--;
                        }
                        // With no newline in that range, exactly MAX_SIZE bytes go out and a line
                        // is split across two chunks.
                        if (offset == 0) {
                            offset = MAX_SIZE;
                        }
                        if (listener != null) {
                            listener.onChunk(buffer, offset);
                        }
                        length -= offset;
                        System.arraycopy(buffer, offset, buffer, 0, length);
                    } while (length > MAX_SIZE);
                }
                if (!alive) {   // 结束标识
                    return;
                }
                // 单次读到内容休眠一阵
                if (size > 0) {
                    // Pausing after a non-empty read lets more output pile up, so each later read
                    // returns more.
                    Thread.sleep(100);
                }
            }
        } catch (Exception cause) {
            // Ignored
        }
    }

    public void open() {
        synchronized (this) {
            // The check and set share one lock, so a second open() while running starts no second
            // process or thread.
            if (alive) {
                return;
            }
            alive = true;
        }
        try {
            // The buffer is kept across sessions; only the fill level is reset.
            length = 0;
            // The pipe to grep needs a shell.
            logcat = Runtime.getRuntime().exec(new String[]{"sh", "-c", cmd});
            if (buffer == null) {
                buffer = new byte[1024 * 64];
            }
            stream = logcat.getInputStream();
            // The thread reads stream, buffer and length, so all of them are set before it starts.
            new Thread(this).start();
        } catch (Exception cause) {
            cause.printStackTrace();
        }
    }

    public void close() {
        synchronized (this) {
            if (!alive) {
                return;
            }
            alive = false;
        }
        // The reader loop sees alive as false and returns at its next check.
        if (logcat != null) {
            logcat.destroy();
            logcat = null;
        }
        if (stream != null) {
            try {
                stream.close();
                stream = null;
            } catch (Exception cause) {
                cause.printStackTrace();
            }
        }
    }

    public void begin() {
        this.listener = new TextLogListener() {
            @Override
            public void onText(String buffer) {
                DHLogger.d("000000::SDK_CLIENT_LOGCAT", "401", DHLogJson.Json().log(buffer).toJson());
            }
        };
        open();
        Log.d("begin logcat");
    }

    public void finish() {
        Log.d("finish logcat");
        close();
        // Delivers the tail that never passed MAX_SIZE, so it is not lost when the listener is
        // dropped.
        if (length > 0 && listener != null) {
            listener.onChunk(buffer, length);
        }
        length = 0;
        listener = null;
    }

    // 日志接收器
    public interface LogListener {
        void onChunk(byte[] buffer, int length);
    }

    public abstract static class TextLogListener implements LogListener {

        @Override
        public final void onChunk(byte[] buffer, int length) {
            // Decodes only the first length bytes as UTF-8; a chunk cut at MAX_SIZE without a
            // newline can split a multi-byte character.
            onText(new String(buffer, 0, length, StandardCharsets.UTF_8));
        }

        public abstract void onText(String buffer);

    }

}
