/*
 * Shows an image and lets the user paint soft-edged strokes onto a working copy of it, with undo
 * and redo. Touch events in onTouch build the current path. On release, the path is stored with
 * its width and blur radius in three parallel history lists indexed by currentIndex. onDraw either
 * redraws the stroke in progress over a saved pixel snapshot, or rebuilds the image from
 * originalBitmap and replays every stored stroke up to currentIndex. undo and redo only move that
 * index and reset the working bitmap. setBitmap must run before the other drawing calls, since it
 * creates originalBitmap and sizes pixelBuffer.
 */
package com.ixmezo.photoblender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import brarora.CrashReporter;
import utils.DensityUtils;

public class BlurDrawView extends ImageView implements View.OnTouchListener {

	//gesture features
	private boolean touchEnabled = false;
	/**
	 * True from touch-down until onDraw has drawn the finished stroke and committed it; it selects
	 * the live-stroke branch in onDraw.
	 */
	private boolean strokeInProgress = false;
	Context context;
	Paint paint;
	Path activePath = new Path();
	Path segmentPath = new Path();
	/**
	 * Mutable working bitmap that the view displays and drawCanvas draws into; each setImageBitmap
	 * call replaces it.
	 */
	Bitmap drawBitmap;
	/**
	 * Parallel lists: entry i of each list holds one committed stroke and the width and blur
	 * radius it was drawn with.
	 */
	private ArrayList<Path> pathHistory = new ArrayList<Path>();
	private ArrayList<Integer> strokeWidths = new ArrayList<Integer>();
	private ArrayList<Integer> blurRadii = new ArrayList<Integer>();
	/**
	 * Index of the last applied stroke; -1 means none, and entries above it are redo steps.
	 */
	private int currentIndex = -1;

	//brush configuration
	public int strokeWidth = 18,yOffset=18, blurRadius = 18, brushSize = 18, offset = 18 , blurMaskSize = 18;
	private float scale = 1f;

	float touchX = 0, touchY = 0;

	//pixel replacement canvas
	private Bitmap originalBitmap;
	/**
	 * Snapshot of the working bitmap's pixels before the current stroke, one int per pixel. onDraw
	 * restores it every frame, so the live stroke is drawn once over it rather than stacked on its
	 * own earlier frames.
	 */
	private int[] pixelBuffer = null;
	Canvas drawCanvas ;
	public boolean touchDown = false;
	public boolean pendingCommit = false;

	private BrushView brushView = null;

	public BlurDrawView(Context context) {
		super(context);
		initialize(context);
	}

	/**
	 * Discards all history entries after the current index, so no redo is possible beyond it.
	 */
	private void trimHistoryAfterCurrent() {
		final int historySize = pathHistory.size();

		Log.i("testings"," Curindx " + currentIndex + " Size " + historySize);

		// The index is not advanced, because each remove shifts later entries down and the bound
		// rereads the shrinking size. With size 4 and currentIndex 1, entries 2 and 3 are removed.
		for (int index = currentIndex + 1; index < pathHistory.size(); ) {
			Log.i("testings"," indx " + index);
			pathHistory.remove(index);
			strokeWidths.remove(index);
			blurRadii.remove(index);
		}
	}

	private void initialize(Context context) {
		this.context = context;

		setFocusable(true);
		setFocusableInTouchMode(true);

		paint = new Paint();
		// A transparent colour under MULTIPLY turns the covered pixels transparent, so strokes
		// erase the image; the blur mask set in onDraw softens their edges.
		paint.setAlpha(0);
		paint.setColor(Color.TRANSPARENT);
		paint.setStyle(Style.STROKE);
		paint.setStrokeJoin(Join.ROUND);
		paint.setStrokeCap(Cap.ROUND);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		paint.setAntiAlias(true);
		paint.setStrokeWidth(DensityUtils.dpToPx(getContext(),strokeWidth));

		// Defaults correspond to a 15 dp brush with 50 percent blur; the doubled pixel value of
		// the dp size is the stroke width.
		strokeWidth = DensityUtils.dpToPx(getContext(), 15) * 2;
		blurRadius = Math.round(((float)strokeWidth * 50 / 100));
		yOffset = DensityUtils.dpToPx(getContext(),0  );
	}

	public void setBrushEnabled(boolean enabled) {
		touchEnabled = enabled;

		if (touchEnabled) {
			// The view receives touches only while the brush is enabled.
			setOnTouchListener(this);
		} else {
			setOnTouchListener(null);
		}
	}

	public boolean isBrushEnabled() {
		return touchEnabled;
	}

	public void redo () {

		Log.i("testings",(currentIndex + 1 >=pathHistory.size()) + " Curindx "+ currentIndex +" "+ pathHistory.size());

		// Redo is possible only when a stored stroke exists beyond currentIndex.
		if (currentIndex + 1 >= pathHistory.size() ) {
			//nothing to redo
			return;
		}

		// Resets the working bitmap to the untouched image; onDraw then replays strokes 0 through
		// the new currentIndex.
		setImageBitmap(originalBitmap);

		Log.i("testings"," Empty "+ pathHistory.get(currentIndex + 1 ).isEmpty()+"");

		currentIndex++;	//increment the current index

		//copy pixels into the buffer if bitmap isn't null
		if (drawBitmap != null) {
			drawBitmap.getPixels(pixelBuffer, 0, drawBitmap.getWidth(), 0, 0, drawBitmap.getWidth(), drawBitmap.getHeight());
		}

	}

	public void setBrushParameters(int brushSize, int blurMaskSize, int offset) {

		this.brushSize = brushSize;
		this.blurMaskSize = blurMaskSize;
		// Stored shifted by -110 and restored in getOffset, so an input of 110 means no vertical
		// shift.
		this.offset = offset -110;

			if(brushView != null) {
				brushView.setBrushParameters(brushSize,blurMaskSize,offset);
			}

		// Example: brushSize 15 at a density of 2 gives 30 px, so strokeWidth is 60; a
		// blurMaskSize of 50 then gives a blurRadius of 30.
		strokeWidth = DensityUtils.dpToPx(getContext(), brushSize) * 2;
		blurRadius = Math.round(((float)strokeWidth * blurMaskSize / 100));
		int offsetPx = DensityUtils.dpToPx(getContext(),this.offset );

		// Dividing by the view scale keeps the brush the same size on screen; at scale 2 the
		// example above gives 30 and 15.
		strokeWidth = (int) (strokeWidth / scale);
		blurRadius = (int) (blurRadius / scale);
		yOffset = (int) (offsetPx / scale);

		// BlurMaskFilter rejects a radius of zero or less, so the truncated value is floored at 1.
		if(blurRadius <= 0)
			blurRadius = 1;
	}

	public void undo() {
		// The reset runs even when there is nothing to undo, so the working bitmap is rebuilt
		// either way.
		setImageBitmap(originalBitmap);

		Log.i("testings"," Curindx "+ currentIndex);

		if (currentIndex < 0) {
			//nothing to undo
			return;
		}

		// From 0 this reaches -1, and onDraw then shows the original image with no strokes.
		currentIndex--;	//decrement the current index

		//copy pixels into the buffer if bitmap isn't null
		if (drawBitmap != null) {
			drawBitmap.getPixels(pixelBuffer, 0, drawBitmap.getWidth(), 0, 0, drawBitmap.getWidth(), drawBitmap.getHeight());
		}

		Log.i("testings"," Curindx "+ currentIndex);
	}


	public int getBlurMaskSize() {
		return blurMaskSize;
	}

	public int getBrushSize() {
		return brushSize;
	}

	public int getOffset() {
		return offset + 110;
	}

	/**
	 * Recomputes the pixel sizes from the stored brush settings for the new scale, as
	 * setBrushParameters does; brushView is not updated here.
	 */
	public void setScale(float scale) {

		this.scale = scale;

		strokeWidth = DensityUtils.dpToPx(getContext(), brushSize) * 2;
		blurRadius = Math.round(((float)strokeWidth * blurMaskSize / 100));
		int offsetPx = DensityUtils.dpToPx(getContext(),this.offset );

		strokeWidth = (int) (strokeWidth / scale);
		blurRadius = (int) (blurRadius / scale);
		yOffset = (int) (offsetPx / scale);

		if(blurRadius <= 0)
			blurRadius = 1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		try {

		if (drawCanvas != null) {
			// Live stroke: restore the pre-stroke snapshot, then draw the whole path so far with
			// the current brush.
			if(strokeInProgress ==true){

				//replace pixel
				drawBitmap.setPixels(pixelBuffer, 0, drawBitmap.getWidth(), 0, 0, drawBitmap.getWidth(), drawBitmap.getHeight());
				//redraw last path
				paint.setStrokeWidth(strokeWidth);
				paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
				drawCanvas.drawPath(activePath, paint);

				// Set on touch release: the finished stroke has just been drawn, so it becomes
				// part of the snapshot and the live branch ends.
				if (pendingCommit) {
					pendingCommit = false;
					strokeInProgress = false;
					drawBitmap.getPixels(pixelBuffer, 0, drawBitmap.getWidth(), 0, 0, drawBitmap.getWidth(), drawBitmap.getHeight());
				}
			} else {
				//replace pixel
				originalBitmap.getPixels(pixelBuffer, 0, drawBitmap.getWidth(), 0, 0, drawBitmap.getWidth(), drawBitmap.getHeight());
				// The original image's pixels, read into the buffer on the line above, overwrite
				// the working bitmap before the replay.
				drawBitmap.setPixels(pixelBuffer, 0, drawBitmap.getWidth(), 0, 0, drawBitmap.getWidth(), drawBitmap.getHeight());

				// Replays only strokes 0 through currentIndex, each with its own recorded width
				// and blur, so undone strokes disappear.
				if (currentIndex >= 0) {

					//here you redraw all paths
					for (int i = 0; i <= currentIndex; ++i) {
						segmentPath = new Path(pathHistory.get(i));
						paint.setStrokeWidth(strokeWidths.get(i));
						paint.setMaskFilter(new BlurMaskFilter(blurRadii.get(i), BlurMaskFilter.Blur.NORMAL));

						drawCanvas.drawPath(segmentPath, paint);
						segmentPath.reset();
					}

					// The snapshot of the replayed result becomes the base for the next live
					// stroke.
					drawBitmap.getPixels(pixelBuffer, 0, drawBitmap.getWidth(), 0, 0, drawBitmap.getWidth(), drawBitmap.getHeight());
				}

			}
		}

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		touchX = event.getX();
		// Shifts the drawing point vertically by yOffset pixels, upward when the offset is
		// positive.
		touchY = event.getY() - yOffset;

		// undo the parent's rotation so the point matches the unrotated bitmap
		Matrix invertMatrix = new Matrix();
		// The pivot uses the unshifted y, so the offset point turns around the finger's actual
		// position.
		invertMatrix.postRotate(-((RelativeLayout)v.getParent()).getRotation(), touchX, event.getY());
		float ptsArray[] = {touchX, touchY};
		invertMatrix.mapPoints(ptsArray);
		touchX = ptsArray[0];
		touchY = ptsArray[1];

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Hides the shared controls layout while drawing; ACTION_UP and ACTION_CANCEL show
				// it again.
				MainActivity.controlsLayout.setVisibility(View.GONE);
				if(brushView != null)
				{
					brushView.handleTouch(v,event);
					brushView.setDrawingEnable(true);
				}

				touchDown = true;
				strokeInProgress = true;
				paint.setStrokeWidth(strokeWidth);
				// Both paths start fresh at the touch point: activePath feeds the live preview,
				// and segmentPath becomes the history entry.
				segmentPath = new Path();
				activePath = new Path();
				segmentPath.moveTo(touchX,touchY);
				activePath.moveTo(touchX,touchY);

				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				if(brushView != null) {
					brushView.handleTouch(v,event);
				}
				activePath.lineTo(touchX,touchY);
				segmentPath.lineTo(touchX,touchY);

				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:

				MainActivity.controlsLayout.setVisibility(View.VISIBLE);

				if(brushView != null) {
					brushView.setDrawingEnable(false);
				}

				activePath.lineTo(touchX,touchY);
				segmentPath.lineTo(touchX,touchY);

				// Keeps the live branch for one more onDraw, which draws the finished path and
				// then, through pendingCommit, folds it into the snapshot.
				strokeInProgress = true;
				touchDown = false;
				pendingCommit = true;

				invalidate();

				// Inserts right after the current stroke. Example: with 3 strokes and currentIndex
				// 0 after two undos, the new stroke goes to 1, the index becomes 1, and the trim
				// drops the two old redo entries now at 2 and 3.
				pathHistory.add(currentIndex + 1 ,new Path(segmentPath));
				strokeWidths.add(currentIndex + 1 , strokeWidth);
				blurRadii.add(currentIndex + 1 , blurRadius);

				// The history holds its own copy, so clearing segmentPath leaves the stored stroke
				// intact.
				segmentPath.reset();

				currentIndex++;

				trimHistoryAfterCurrent();

				MainActivity.advanceTutorial();
				break;
			default :
				// Other actions are not consumed.
				return false;
		}

		return true;
	}

	public void setBitmap (Bitmap bitmap) {

		if(bitmap == null)
			return;

		try {
			// Keeps a mutable ARGB_8888 copy as the untouched source for undo, redo and replay.
			originalBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			// setImageBitmap later fills this buffer from bitmaps of this same width and height.
			pixelBuffer = new int[originalBitmap.getWidth() * originalBitmap.getHeight()];
			setImageBitmap(bitmap);
		}catch (Exception | Error e) {
			e.printStackTrace();
			// Failures, including Errors such as running out of memory, are reported rather than
			// thrown.
			new CrashReporter().reportError( e, "Exception" );
		}
	}

	public void setBrushView(BrushView brushView) {
		this.brushView = brushView;
	}

	@Override
	public void setImageBitmap (Bitmap bitmap) {

		if(bitmap == null)
			return;

		try {
			// Creates a new working bitmap on every call, so strokes drawn on the old one are gone
			// until onDraw replays them.
			drawBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			drawCanvas = new Canvas();
			drawCanvas.setBitmap(drawBitmap);
			drawCanvas.drawBitmap(bitmap, 0, 0, null);
			super.setImageBitmap(drawBitmap);
			// Loads the source pixels into the snapshot, which needs the pixelBuffer created by
			// setBitmap.
			bitmap.getPixels(pixelBuffer, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		}catch (Exception | Error e) {
			e.printStackTrace();
			new CrashReporter().reportError( e, "Exception" );
		}
	}
}
