package com.tnkfactory.ad.a;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundedDrawableTest {
	@Test
	public void cornersStayClearAndTheCentreIsDrawn() {
		Bitmap source = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
		source.eraseColor(Color.RED);
		Bitmap target = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
		new RoundedDrawable(RuntimeEnvironment.getApplication(), source, 0.5f).draw(new Canvas(target));
		// The two opposite corners must be left transparent.
		assertEquals(Color.TRANSPARENT, target.getPixel(0, 0));
		assertEquals(Color.TRANSPARENT, target.getPixel(99, 59));
		assertEquals(Color.RED, target.getPixel(50, 30));
		// A point near the top edge but away from the corners is still drawn.
		assertEquals(Color.RED, target.getPixel(30, 2));
	}
}
