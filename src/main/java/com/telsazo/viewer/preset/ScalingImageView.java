/*
 * ImageView whose layout box is multiplied by the scale field and which, in MATRIX mode, scales
 * its drawable to match. layout multiplies the incoming bounds. setMatrixScale scales the drawable
 * by scale divided by sourceRatio and centres it when it is smaller than the view. Image, layout
 * and configure changes all re-run setMatrixScale. configure should come before a drawable is set,
 * because sourceRatio divides by the configured imageWidth.
 */
package com.telsazo.viewer.preset;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ScalingImageView extends ImageView
{
    private Matrix scaleMatrix;
    private float sourceRatio;
    private int imageWidth, imageHeight;

    public float scale = 1.0f;
	public float baseScale = 1.0f;

    public ScalingImageView(Context context)
    {
        super(context);
    }

    public void configure(ImageView.ScaleType scaleType, float baseScale, int imageWidth, int imageHeight)
    {
        super.setScaleType(scaleType);
        
		this.baseScale = baseScale;

        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;

        if (scaleType == ImageView.ScaleType.MATRIX)
        {
            if (scaleMatrix == null)
                scaleMatrix = new Matrix();
        }

        setMatrixScale(scale);
    }

    @Override
    public void layout(int l, int t, int r, int b) 
    {
		// For example, scale 2 turns (10, 10, 60, 60) into (20, 20, 120, 120).
		super.layout((int) (l * scale), (int) (t * scale), (int) (r * scale), (int) (b * scale));
    }

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);		
		setMatrixScale(scale);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap)
	{
		super.setImageBitmap(bitmap);		
		setMatrixScale(scale);
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
		
		Drawable d = getDrawable();
		if (d != null)
		{
			// Ratio of decoded pixels to design width; a 400 px bitmap for a 200-wide image gives
			// 2, so scale 1 draws it at 0.5, which is 200 px on screen.
			this.sourceRatio = (float)d.getIntrinsicWidth() / imageWidth;
			setMatrixScale(scale);
		}
	}
    
	 public void setMatrixScale(float scale)
     {
         // In any other scale type, or before configure creates the matrix, nothing happens and
         // the scale field is not updated either.
         if (getScaleType() == ImageView.ScaleType.MATRIX && scaleMatrix != null)
         {
             this.scale = scale;
             float[] mt = new float[9];
             scaleMatrix.getValues(mt);
             mt[Matrix.MSCALE_X] = this.scale / sourceRatio;
             mt[Matrix.MSCALE_Y] = this.scale / sourceRatio;

             int w = (int) (imageWidth * this.scale);
             int h = (int) (imageHeight * this.scale);
             int cw = getWidth();
             int ch = getHeight();

             // The offsets use integer division; a 300 px wide view with imageWidth 100 at scale 2
             // gives w 200 and a shift of 50.
             if (w < cw)
                 mt[Matrix.MTRANS_X] = (cw - w) / 2;
             else
                 mt[Matrix.MTRANS_X] = 0;
             
             if (h < ch)
                 mt[Matrix.MTRANS_Y] = (ch - h) / 2;
             else
                 mt[Matrix.MTRANS_Y] = 0;

             scaleMatrix.setValues(mt);
             setImageMatrix(scaleMatrix);
         }
     }
}
