/*
 * A Gallery that gives each child a static matrix transformation, pushing it back in depth in
 * proportion to its distance from the centre. The camera is static, so every instance shares it,
 * and each constructor replaces it. setModel must be called before layout, because onLayout reads
 * the model's position and size. When the scale is above 1 and the offered bounds differ from the
 * model, the view lays itself out at the model's rectangle instead.
 */
package com.telsazo.viewer.preset.carousel;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import com.telsazo.viewer.animation.AnimationController;
import com.telsazo.viewer.preset.PresetItem;

public class CoverFlowView  extends Gallery {

	public float scale = 1.0f;
	public AnimationController helper;
	public CoverFlowView(Context context) {
		super(context);
		helper = new AnimationController(this);
		setStaticTransformationsEnabled(true);
		camera = new Camera();
		setGravity(Gravity.TOP);
	}
	private static Camera camera = new Camera();
	private PresetItem model;
	private int getCenterOfCoverflow()
	{
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	}
 
 
	@Override
	protected boolean getChildStaticTransformation(View child, Transformation trans)
	{
		int gWidth = getCenterOfCoverflow();
		int childCenter = child.getLeft() + child.getWidth() / 2;
		int childWidth = child.getWidth();
		
		trans.clear();
		trans.setTransformationType(Transformation.TYPE_MATRIX);

		// The offset is measured in child widths. With a centre of 500, a child centre of 300 and
		// a width of 200, it is 1, and zoom becomes 150 along the camera's z axis. The centred
		// child gets 0.
		float rotation = (float) (gWidth - childCenter) / childWidth;
		float less = Math.abs(rotation);
		float zoom = (float)(less * 150.0);
		camera.save();
		Matrix imageMatrix = trans.getMatrix();
		camera.translate(0, 0, zoom);	
		
		camera.getMatrix(imageMatrix);
		// The camera matrix is applied about the point (childWidth/2, childWidth/2), which uses
		// the width for both axes.
		imageMatrix.preTranslate(-(childWidth/2), -(childWidth/2));
		imageMatrix.postTranslate(childWidth/2,childWidth/2);
		camera.restore();
		return true;
	}
	@Override
	protected void onLayout(boolean changed, int l, int t,int r, int b) {
		if(scale>1.0f && ((r-l != model.width) || (b-t != model.height))){
			layout((int)model.positionX, (int)model.positionY, (int)(model.positionX + model.width), (int)(model.positionY + model.height));
		}else{
		Log.e("ActionCarouselScroll","ActionCarouselCoverFlowView r = "+r+" mWidth = "+model.width+" b = "+b+" mHeight = "+model.height);
		super.onLayout(changed,l,t,r,b);
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h,int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
		public void setModel(PresetItem layout) {
			model = layout;
		}
}
