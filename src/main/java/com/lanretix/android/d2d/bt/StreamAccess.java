/*
 * Polls an InputStream on a background thread and hands each chunk of bytes it reads to an
 * OnReadListener. The constructor only stores the stream and the listener. startReading sets the
 * running flag and starts the thread, and stopReading clears the flag and waits briefly for the
 * thread. The loop checks available() and reads that many bytes, so each callback gets whatever
 * had arrived since the previous read. The thread also ends on its own when the stream is null or
 * a read throws.
 */
package com.lanretix.android.d2d.bt;

import com.lanretix.android.d2d.debug.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Arrays;

//CHECKSTYLE.OFF:
//CHECKSTYLE:OFF
public class StreamAccess
{
    private InputStream inputStream = null;
    private OnReadListener listener = null;
    private Thread thread = null;

    /**
     * Volatile so that the reader thread sees the false written by stopReading from another
     * thread.
     */
    private volatile boolean running = false;

    interface OnReadListener
    {
        /**
         * Called on the reader thread, once per poll that found bytes waiting, with a newly
         * allocated array.
         */
        void onDataRead(byte[] data);
    }

    public StreamAccess(InputStream inputStream, OnReadListener listener)
    {
        DebugLog.log("StreamAccess", "StreamAccess - start");
        this.inputStream = inputStream;
        this.listener = listener;
        DebugLog.log("StreamAccess", "StreamAccess - end");
    }

    public void startReading()
    {
        DebugLog.log("StreamAccess", "reading - start");
        this.running = true;
        this.thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("StreamAccess", "run - start");
                while (running) {
                    try {

                        if (inputStream == null) {
                            DebugLog.log("StreamAccess", "run - mInputStream is NULL 1");
                            break;
                        }

                        int nLength = inputStream.available();
                        if (nLength == 0) {
                            // Nothing is buffered yet, so the loop polls again at once instead of
                            // blocking in read.
                            continue;
                        }

                        byte []byData = new byte[nLength];

                        if (inputStream != null) {
                            final int nRead = inputStream.read(byData);
                            DebugLog.log("StreamAccess", "length : " + nRead);
                            // read may return fewer bytes than available() reported, or -1 at end
                            // of stream. For example, 10 available and 6 read trims the array to 6
                            // bytes, while -1 gives an empty array.
                            if (nRead < nLength) {
                                byData = Arrays.copyOf(byData, Math.max(nRead, 0));
                            }
                        }
                        else {
                            DebugLog.log("StreamAccess", "run - mInputStream is NULL 2");
                            break;
                        }

                        DebugLog.log("StreamAccess", "data   : " + new String(byData));
                        listener.onDataRead(byData);
                    } catch (InterruptedIOException e) {
                        e.printStackTrace();
                        break;
                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
                    }
                }
                DebugLog.log("StreamAccess", "run - end");
            }
        });
        this.thread.start();
        DebugLog.log("StreamAccess", "reading - end");
    }

    public void stopReading()
    {
        DebugLog.log("StreamAccess", "stop - start");
        this.running = false;
        try {
            // Waits at most 10 ms for the loop to see the cleared flag, then returns either way.
            this.thread.join(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        DebugLog.log("StreamAccess", "stop - end");
    }

}
//CHECKSTYLE:ON
//CHECKSTYLE.ON:
