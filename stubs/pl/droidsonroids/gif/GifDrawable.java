// Stand-in for android-gif-drawable (pl.droidsonroids.gif; its native decoder .so cannot load on the JVM): only the members this app calls.
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a GIF from the assets and times its animation without decoding the frames: the length of
 * one loop is the sum of the frame delays in the file (a frame without a delay counts 100 ms). The
 * drawable shows the first frame (as BitmapFactory decodes it) and, like the real one, starts
 * playing when it is made. At the end of each loop the AnimationListeners are called on the main
 * Looper; after loopCount loops (0 means forever) it stops. reset() plays it again from the start.
 */
public class GifDrawable extends Drawable {
    private static final int DEFAULT_FRAME_DELAY_MS = 100;

    private final int width;
    private final int height;
    private final long loopDurationMs;
    private final Bitmap firstFrame;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AnimationListener> listeners = new ArrayList<>();
    private final Runnable loopEnd = this::onLoopEnd;

    private int loopCount;
    private int loopsPlayed;

    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        byte[] data;
        try (InputStream in = assets.open(assetName)) {
            data = readAll(in);
        }
        if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            throw new IOException("Not a GIF file: " + assetName);
        }
        width = (data[6] & 0xff) | (data[7] & 0xff) << 8;
        height = (data[8] & 0xff) | (data[9] & 0xff) << 8;
        loopDurationMs = loopDuration(data, assetName);
        firstFrame = BitmapFactory.decodeByteArray(data, 0, data.length);
        start();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Walks the GIF blocks and adds up the frame delays (in hundredths of a second). */
    private static long loopDuration(byte[] d, String name) throws IOException {
        try {
            int p = 13;
            if ((d[10] & 0x80) != 0) {
                p += 3 * (1 << ((d[10] & 0x07) + 1));
            }
            long total = 0;
            int pendingDelay = -1;
            while (p < d.length) {
                int block = d[p++] & 0xff;
                if (block == 0x3B) {
                    break;
                } else if (block == 0x21) {
                    int label = d[p++] & 0xff;
                    if (label == 0xF9 && (d[p] & 0xff) >= 4) {
                        pendingDelay = ((d[p + 2] & 0xff) | (d[p + 3] & 0xff) << 8) * 10;
                    }
                    p = skipSubBlocks(d, p);
                } else if (block == 0x2C) {
                    int packed = d[p + 8] & 0xff;
                    p += 9;
                    if ((packed & 0x80) != 0) {
                        p += 3 * (1 << ((packed & 0x07) + 1));
                    }
                    p += 1; // LZW minimum code size
                    p = skipSubBlocks(d, p);
                    total += pendingDelay > 0 ? pendingDelay : DEFAULT_FRAME_DELAY_MS;
                    pendingDelay = -1;
                } else {
                    throw new IOException("Bad GIF block 0x" + Integer.toHexString(block) + " in " + name);
                }
            }
            if (total == 0) {
                throw new IOException("No frames in GIF " + name);
            }
            return total;
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IOException("Truncated GIF " + name, e);
        }
    }

    private static int skipSubBlocks(byte[] d, int p) {
        int size;
        while ((size = d[p++] & 0xff) != 0) {
            p += size;
        }
        return p;
    }

    private void start() {
        handler.removeCallbacks(loopEnd);
        handler.postDelayed(loopEnd, loopDurationMs);
    }

    private void onLoopEnd() {
        int loopNumber = loopsPlayed++;
        boolean more = loopCount == 0 || loopsPlayed < loopCount;
        if (more) {
            handler.postDelayed(loopEnd, loopDurationMs);
        }
        for (AnimationListener listener : new ArrayList<>(listeners)) {
            listener.onAnimationCompleted(loopNumber);
        }
    }

    public int getLoopCount() {
        return loopCount;
    }

    /** How many loops to play; 0 plays forever. */
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    /** Rewinds to the first frame and plays again. */
    public void reset() {
        loopsPlayed = 0;
        start();
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void draw(Canvas canvas) {
        if (firstFrame != null) {
            canvas.drawBitmap(firstFrame, null, getBounds(), paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
