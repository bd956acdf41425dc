/*
 * Stand-in for BlurDialogEngine of BlurDialogFragment (fr.tvbarthel.lib.blurdialogfragment), which no
 * registry serves. On onResume it draws the activity's decor view into a bitmap, downscales and box-blurs
 * it in Java (RenderScript is never used) and lays it over the activity as an ImageView, behind the
 * dialog's own window; onDismiss and onDestroy take it away. Only the members the app calls.
 */
package fr.tvbarthel.lib.blurdialogfragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class BlurDialogEngine {
    private static final String TAG = "BlurDialogEngine";

    private final Activity mActivity;
    private int mBlurRadius = 8;
    private float mDownScaleFactor = 4f;
    private boolean mDebug;
    private ImageView mBlurredView;

    public BlurDialogEngine(Activity activity) {
        mActivity = activity;
    }

    public void setBlurRadius(int radius) {
        mBlurRadius = radius;
    }

    public void setDownScaleFactor(float factor) {
        mDownScaleFactor = Math.max(1f, factor);
    }

    /** Logs how long each blur took. */
    public void debug(boolean enable) {
        mDebug = enable;
    }

    /** Kept for the callers, which both ask for the action bar to be blurred: the whole window always is. */
    public void setBlurActionBar(boolean blurActionBar) {
    }

    /** Kept for the callers; this engine always blurs in Java. */
    public void setUseRenderScript(boolean useRenderScript) {
    }

    /** Blurs the activity now, unless its blur is already shown and the dialog was not retained. */
    public void onResume(boolean retainedInstance) {
        if (mBlurredView != null && !retainedInstance) return;
        removeBlur();
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        if (decor.getWidth() == 0 || decor.getHeight() == 0) return;
        long start = SystemClock.uptimeMillis();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        decor.draw(canvas);
        Bitmap small = Bitmap.createScaledBitmap(shot, Math.max(1, (int) (shot.getWidth() / mDownScaleFactor)),
                Math.max(1, (int) (shot.getHeight() / mDownScaleFactor)), true);
        if (!small.isMutable()) small = small.copy(Bitmap.Config.ARGB_8888, true);
        boxBlur(small, Math.max(1, mBlurRadius));
        mBlurredView = new ImageView(mActivity);
        mBlurredView.setScaleType(ImageView.ScaleType.FIT_XY);
        mBlurredView.setImageBitmap(small);
        decor.addView(mBlurredView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mDebug) Log.d(TAG, "blurred in " + (SystemClock.uptimeMillis() - start) + " ms");
    }

    public void onDismiss() {
        removeBlur();
    }

    public void onDestroy() {
        removeBlur();
    }

    private void removeBlur() {
        if (mBlurredView != null && mBlurredView.getParent() != null) {
            ((ViewGroup) mBlurredView.getParent()).removeView(mBlurredView);
        }
        mBlurredView = null;
    }

    /** A box blur of the given radius, one horizontal and one vertical pass. */
    private static void boxBlur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h], temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        blurLines(pixels, temp, w, h, radius, 1, w);
        blurLines(temp, pixels, h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** Averages each pixel of 'lines' lines of 'length' pixels (step apart; lines lineStep apart). */
    private static void blurLines(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++, n++) {
                    int c = in[base + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
