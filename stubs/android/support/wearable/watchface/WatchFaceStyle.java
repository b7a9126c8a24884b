// Stand-in for the wearable support library's WatchFaceStyle: the style a watch face asks its host for.
package android.support.wearable.watchface;

import android.app.Service;

/**
 * How the host should show cards and system UI over a watch face. The stand-in host keeps it and
 * shows nothing over the face.
 */
public class WatchFaceStyle {
    public static final int PEEK_MODE_VARIABLE = 0;
    public static final int PEEK_MODE_SHORT = 1;

    public static final int BACKGROUND_VISIBILITY_INTERRUPTIVE = 0;
    public static final int BACKGROUND_VISIBILITY_PERSISTENT = 1;

    private final int mCardPeekMode;
    private final int mBackgroundVisibility;
    private final boolean mShowSystemUiTime;

    private WatchFaceStyle(int cardPeekMode, int backgroundVisibility, boolean showSystemUiTime) {
        mCardPeekMode = cardPeekMode;
        mBackgroundVisibility = backgroundVisibility;
        mShowSystemUiTime = showSystemUiTime;
    }

    public static class Builder {
        private int mCardPeekMode = PEEK_MODE_VARIABLE;
        private int mBackgroundVisibility = BACKGROUND_VISIBILITY_INTERRUPTIVE;
        private boolean mShowSystemUiTime = true;

        public Builder(Service service) {
        }

        public Builder setCardPeekMode(int peekMode) {
            mCardPeekMode = peekMode;
            return this;
        }

        public Builder setBackgroundVisibility(int backgroundVisibility) {
            mBackgroundVisibility = backgroundVisibility;
            return this;
        }

        public Builder setShowSystemUiTime(boolean showSystemUiTime) {
            mShowSystemUiTime = showSystemUiTime;
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle(mCardPeekMode, mBackgroundVisibility, mShowSystemUiTime);
        }
    }
}
