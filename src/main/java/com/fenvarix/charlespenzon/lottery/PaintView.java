/*
 * Shows a full-screen scratch-off layer whose picture is erased wherever the user drags a finger.
 * initView paints a scaled copy of the scratch image into an off-screen bitmap. onTouch adds each
 * touch point to one Path and requests a redraw. onDraw repaints the image and then draws the path
 * with a clearing paint, so the scratched area turns transparent before the bitmap is copied to
 * the screen. The first touch is reported once to an optional FirstTouchListener.
 */
package com.fenvarix.charlespenzon.lottery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.fenvarix.charlespenzon.R;

public class PaintView extends View implements View.OnTouchListener
{
	/**
	 * Off-screen overlay, sized to the display rather than to the view; canvasOnTop draws into it
	 * and onDraw copies it to the screen.
	 */
	Bitmap transparent;
	private Bitmap scratchOffBitmap;
	Paint paint;
	Paint tempPaint;
	Canvas canvasOnTop;
	/**
	 * Holds every stroke made so far, so each redraw erases along all of them and the scratched
	 * area only grows.
	 */
	Path path;
	private float startX;
	private float startY;

	/**
	 * Set true once the listener has been called; ScratchOff reads it to learn whether a scratch
	 * came before its server reply.
	 */
	volatile boolean calledFirstTouch = false;
	private FirstTouchListener firstTouchListner;
	
	public PaintView(Context context){
		super(context);		
		initView(context);

	}

	public PaintView(Context context, AttributeSet attrs){
		super(context, attrs);
		initView(context);
	}

	public PaintView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Starts true so the first onDraw repaints the overlay; each touch sets it again.
	 */
	boolean isTouched = true;

	public interface FirstTouchListener {
		void firstTouched();
	}

	private void initView(Context context){
		setOnTouchListener(this);
		paint = new Paint();
		tempPaint = new Paint();		
		path = new Path();

		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		int deviceWidth = displayMetrics.widthPixels;
		int deviceHeight = displayMetrics.heightPixels;
		// ARGB_4444 keeps an alpha channel, which the CLEAR stroke needs to leave see-through
		// pixels.
		transparent = Bitmap.createBitmap(deviceWidth, deviceHeight, Bitmap.Config.ARGB_4444);
		scratchOffBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.scratch_image);
		// Scaled to the overlay's exact size so that drawing it at (0, 0) covers the whole
		// overlay.
		scratchOffBitmap = Bitmap.createScaledBitmap(scratchOffBitmap, deviceWidth, deviceHeight, true);
		canvasOnTop = new Canvas();
		canvasOnTop.setBitmap(transparent);
		canvasOnTop.drawBitmap(scratchOffBitmap, 0, 0, tempPaint);
		// The stroke clears pixels of the overlay, revealing what lies beneath
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		paint.setAntiAlias(true);
		// A 120 px round-capped, round-joined stroke acts as a wide brush rather than a thin line.
		paint.setStrokeWidth(120);
		paint.setAlpha(0);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The image is redrawn before the path so the whole accumulated path is erased from a
		// fresh copy.
		if(isTouched){
			canvasOnTop.drawBitmap(scratchOffBitmap, 0, 0, null);
			canvasOnTop.drawPath(path, paint);
		}
		isTouched = false;
		canvas.drawBitmap(transparent, 0, 0, null);	
	}

	@Override
	public boolean onTouch(View mView, MotionEvent event) {

		// Fires once, on the first event of any action. If no listener is set yet, the flag stays
		// false and a later touch can still fire it.
		if(!calledFirstTouch && firstTouchListner != null){			
			firstTouchListner.firstTouched();
			calledFirstTouch = true;
		}

		// Actions other than DOWN and MOVE, such as UP, change nothing in the path but still
		// trigger a redraw below.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			startY = event.getY();
			path.moveTo(startX, startY);


			break;
		case MotionEvent.ACTION_MOVE:
			path.lineTo(event.getX(), event.getY());
			startX = event.getX();
			startY = event.getY();
			break;
		}
		isTouched = true;
		invalidate();	
		// Returning true consumes DOWN, so the MOVE events of the same gesture keep arriving.
		return true;
	}


	public void setOnFirstTouchListener(FirstTouchListener lis){
		this.firstTouchListner = lis;
	}
}
