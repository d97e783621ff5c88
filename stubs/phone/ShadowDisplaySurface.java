/*
 * Stand-in for the phone's display surface (a Robolectric shadow of SurfaceView). Robolectric's own
 * holder never creates a surface and its lockCanvas gives null; this one tells its callbacks that
 * the surface is created once the view is attached and laid out, and destroyed when the view is
 * detached, and its lockCanvas gives a Canvas over a bitmap of the view's size.
 */
package phone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowDisplaySurface extends ShadowSurfaceView {
    @RealObject private SurfaceView view;
    private final Surface surface = new Surface();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return surface;
    }

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        // posted, so that it runs after the layout pass that follows the attach
        view.post(() -> {
            // Only surfaceCreated is sent; Android also calls surfaceChanged at least once right
            // after it, which this stub never does, so a view gets no size through that callback.
            for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
                callback.surfaceCreated(surface);
            }
        });
    }

    @Implementation
    protected void onDetachedFromWindow() {
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceDestroyed(surface);
        }
    }

    private class Surface extends FakeSurfaceHolder {
        private Bitmap pixels;

        @Override
        public Canvas lockCanvas() {
            if (pixels == null) {
                pixels = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            }
            return new Canvas(pixels);
        }
    }
}
