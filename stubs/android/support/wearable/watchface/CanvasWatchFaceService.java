// Stand-in for the wearable support library's watch-face host: CanvasWatchFaceService and its Engine.
package android.support.wearable.watchface;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * A watch face service whose engine draws with a Canvas. No wallpaper manager binds to it here: the
 * host (a test or an example) plays the watch's part and drives the engine directly:
 * <pre>
 * CanvasWatchFaceService.Engine engine = service.onCreateEngine();
 * engine.onCreate(engine.getSurfaceHolder());
 * engine.onVisibilityChanged(true);
 * engine.onAmbientModeChanged(false);
 * engine.invalidate();
 * Bitmap face = engine.getLastDrawnBitmap();
 * </pre>
 * The surface is a bitmap of the watch's size; each invalidate() draws one frame through onDraw at
 * once, on the calling thread.
 */
public abstract class CanvasWatchFaceService extends Service {
    public static final String PROPERTY_BURN_IN_PROTECTION = "burn_in_protection";
    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";

    /** Side of the square watch screen in pixels. */
    static final int WATCH_SIZE = 320;

    public abstract Engine onCreateEngine();

    @Override
    public IBinder onBind(Intent intent) {
        // Nothing binds to the face through a wallpaper manager here.
        return null;
    }

    public class Engine {
        private final BitmapSurfaceHolder mSurfaceHolder = new BitmapSurfaceHolder();
        private boolean mVisible;
        private boolean mInAmbientMode;
        private WatchFaceStyle mWatchFaceStyle;

        public void onCreate(SurfaceHolder holder) {
        }

        public void onDestroy() {
        }

        /** The host passes the screen's properties (PROPERTY_LOW_BIT_AMBIENT, ...). */
        public void onPropertiesChanged(Bundle properties) {
        }

        /** The host calls this once a minute, in ambient mode too. */
        public void onTimeTick() {
        }

        /** The host calls this to change the ambient state; overrides call super first. */
        public void onAmbientModeChanged(boolean inAmbientMode) {
            mInAmbientMode = inAmbientMode;
        }

        /** The host calls this to show or hide the face; overrides call super first. */
        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
            mWatchFaceStyle = watchFaceStyle;
        }

        public SurfaceHolder getSurfaceHolder() {
            return mSurfaceHolder;
        }

        public boolean isVisible() {
            return mVisible;
        }

        public boolean isInAmbientMode() {
            return mInAmbientMode;
        }

        /** Draws one frame through onDraw onto the surface, at once. */
        public void invalidate() {
            Canvas canvas = mSurfaceHolder.lockCanvas();
            try {
                onDraw(canvas, mSurfaceHolder.getSurfaceFrame());
            } finally {
                mSurfaceHolder.unlockCanvasAndPost(canvas);
            }
        }

        /** The frame last posted to the surface, or null before the first draw. */
        public Bitmap getLastDrawnBitmap() {
            return mSurfaceHolder.mPosted;
        }
    }

    /**
     * A surface holder whose surface is a bitmap: lockCanvas draws into it, unlockCanvasAndPost
     * keeps a copy as the shown frame. The surface exists for the engine's whole life, so no
     * callbacks are sent.
     */
    static class BitmapSurfaceHolder implements SurfaceHolder {
        private int mWidth = WATCH_SIZE;
        private int mHeight = WATCH_SIZE;
        private Bitmap.Config mConfig = Bitmap.Config.ARGB_8888;
        private Bitmap mBitmap;
        Bitmap mPosted;

        BitmapSurfaceHolder() {
            createBitmap();
        }

        private void createBitmap() {
            mBitmap = Bitmap.createBitmap(mWidth, mHeight, mConfig);
        }

        @Override
        public void addCallback(Callback callback) {
        }

        @Override
        public void removeCallback(Callback callback) {
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
            mWidth = width;
            mHeight = height;
            createBitmap();
        }

        @Override
        public void setSizeFromLayout() {
            setFixedSize(WATCH_SIZE, WATCH_SIZE);
        }

        @Override
        public void setFormat(int format) {
            // Opaque 16-bit formats get a 565 bitmap, everything else 32-bit with alpha.
            mConfig = (format == PixelFormat.RGB_565 || format == PixelFormat.OPAQUE)
                    ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
            createBitmap();
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Canvas lockCanvas() {
            return new Canvas(mBitmap);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            mPosted = mBitmap.copy(mBitmap.getConfig(), false);
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, mWidth, mHeight);
        }

        @Override
        public Surface getSurface() {
            // There is no platform Surface: drawing goes through lockCanvas into the bitmap.
            return null;
        }
    }
}
