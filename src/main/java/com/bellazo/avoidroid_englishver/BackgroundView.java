/*
 * Draws one bitmap, read by StarView.readBitmap when the view is made, stretched on every draw to
 * fill the whole view, so its shape follows the view's, not the bitmap's.
 */
package com.bellazo.avoidroid_englishver;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

// A screen's background picture, added first to a FrameLayout so that the text draws over it
public class BackgroundView extends View {

	private Bitmap backbmp = null;

	public BackgroundView(Context context, String name) {
		super(context);
		backbmp = StarView.readBitmap(context, name);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Stretch the background bitmap over the whole view
		int w = backbmp.getWidth();
		int h = backbmp.getHeight();
		Rect src = new Rect(0, 0, w, h);
		// The source rectangle is the whole bitmap, so a 480x800 bitmap on a 1080x1920 view scales
		// 2.25 across and 2.4 down.
		Rect dst = new Rect(0, 0, getWidth(), getHeight());
		canvas.drawBitmap(backbmp, src, dst, null);
	}
}
