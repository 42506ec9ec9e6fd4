/*
 * Draws a bitmap with rounded corners by filling a rounded rectangle with a BitmapShader instead
 * of copying the bitmap directly. The constructor computes the shader, rectangle and corner radius
 * once, and draw reuses them on every call.
 */
package com.tnkfactory.ad.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

/**
 * bitmap 을 Rounded-corner 스타일로 그리는 Drawable 클래스
 */
public class RoundedDrawable extends BitmapDrawable {

	private Paint paint;
	private BitmapShader shader;
	private RectF rect;
	private float radius;
	
	public RoundedDrawable(Context ctx, Bitmap source, float rx) {
		super(ctx.getResources(), source);
		
		Bitmap bmp = getBitmap();
		paint = getPaint();
		paint.setAntiAlias(true);
		
		// CLAMP repeats edge pixels beyond the bitmap, but because rect matches the bitmap size
		// exactly, no repeated area is ever drawn.
		shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		rect = new RectF(0f, 0f, w, h);		
		// For a 200x100 bitmap with rx 0.5, the radius is 100 * 0.5 = 50, so the short sides
		// become full semicircles.
		radius = Math.min(w, h) * rx;	// 짧은 변 길이에 대한 반지름 배율
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawRoundRect(rect, radius, radius, paint);
	}
}
