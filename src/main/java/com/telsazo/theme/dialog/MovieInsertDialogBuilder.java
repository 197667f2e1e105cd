/*
 * Builds a 463 by 487 pixel dialog with a title image and four image buttons: camera, album,
 * delete and cancel. The setters return the builder for chaining. Listeners must be set before
 * build, because each button gets its forwarding click listener only if that listener was non-null
 * then. The forwarders read the listener fields on click. The window gets a transparent background
 * and the same size as the root view.
 */
package com.telsazo.theme.dialog;

import com.telsazo.viewer.preset.button.ButtonView;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.ViewerResources;
import com.telsazo.utils.image.ImageUtils;

public class MovieInsertDialogBuilder {
	
	private Context context;
	
	/**
	 * Package-private so the click forwarders can read them when a button is pressed.
	 */
	OnClickListener cameraListener;
	OnClickListener albumListener;
	OnClickListener deleteListener;
	OnClickListener cancelListener;
 
	public MovieInsertDialogBuilder(Context context) {
		this.context = context;
	}
	
	/**
	 * Each call creates a new dialog and a new set of views.
	 */
	public FullscreenDialog build() {
		
		FullscreenDialog dialog = new FullscreenDialog(context);
		RelativeLayout root = new RelativeLayout(context);
		root.setBackgroundDrawable(ViewerResources.loadResourceDrawable(context, "msv_ar_viewer_dialog_movie_insert_back"));
		// Root size in pixels; the window is given the same width and height below.
		root.setLayoutParams(new ViewGroup.LayoutParams(463,487));

		ImageView titleImage = new ImageView(context);
		root.addView(titleImage);
		titleImage.setBackgroundDrawable(ViewerResources.loadResourceDrawable(context, "msv_ar_viewer_dialog_movie_insert_title"));
		PageLayoutHelper.setRelativeLayout(titleImage, 420,62,22,22,0,0,ViewGroup.LayoutParams.MATCH_PARENT);
		
		Button cameraButton = new Button(context);
		root.addView(cameraButton);
		cameraButton.setBackgroundDrawable(ButtonView.createStateDrawable(ViewerResources.loadResourceDrawable(context, "msv_ar_viewer_dialog_movie_camera_normal"), ViewerResources.loadResourceDrawable(context, "msv_ar_viewer_dialog_movie_camera_press")));
		// The album button repeats these numbers except the third (34 against 243); delete and
		// cancel pair up the same way lower down.
		PageLayoutHelper.setRelativeLayout(cameraButton, 187,133,34,162,0,0,ViewGroup.LayoutParams.MATCH_PARENT);
		// A listener that is still null at this point leaves the button without a click handler,
		// even if a listener is set after build.
		if (cameraListener != null) cameraButton.setOnClickListener(new CameraClickListener(this, dialog));
		
		Button albumButton = new Button(context);
		root.addView(albumButton);
		albumButton.setBackgroundDrawable(ButtonView.createStateDrawable(ViewerResources.loadResourceDrawable(context, "msv_ar_viewer_dialog_movie_album_normal"), ViewerResources.loadResourceDrawable(context, "msv_ar_viewer_dialog_movie_album_press")));
		PageLayoutHelper.setRelativeLayout(albumButton, 187,133,243,162,0,0,ViewGroup.LayoutParams.MATCH_PARENT);
		if (albumListener != null) albumButton.setOnClickListener(new AlbumClickListener(this, dialog));
		
		Button deleteButton = new Button(context);
		root.addView(deleteButton);
		deleteButton.setBackgroundDrawable(ButtonView.createStateDrawable(ViewerResources.loadResourceDrawable(context, "msv_ar_viewer_dialog_delete_normal"), ViewerResources.loadResourceDrawable(context, "msv_ar_viewer_dialog_delete_press")));
		PageLayoutHelper.setRelativeLayout(deleteButton, 187,52,34,398,0,0,ViewGroup.LayoutParams.MATCH_PARENT);
		if (deleteListener != null) deleteButton.setOnClickListener(new DeleteClickListener(this, dialog));
		
		Button cancelButton = new Button(context);
		root.addView(cancelButton);
		cancelButton.setBackgroundDrawable(ButtonView.createStateDrawable(ViewerResources.loadResourceDrawable(context, "msv_ar_viewer_dialog_cancel_normal"), ViewerResources.loadResourceDrawable(context, "msv_ar_viewer_dialog_cancel_press")));
		PageLayoutHelper.setRelativeLayout(cancelButton, 187,52,243,398,0,0,ViewGroup.LayoutParams.MATCH_PARENT);
		if (cancelListener != null) cancelButton.setOnClickListener(new CancelClickListener(this, dialog));

		dialog.setContentView(root);

		// Copies the window's current attributes, so only width and height change.
		WindowManager.LayoutParams lp  = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = 463;
		lp.height = 487;
			
		Window window = dialog.getWindow();
		window.setAttributes(lp);
		// A transparent window background leaves only the root's own drawable visible.
		ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
		window.setBackgroundDrawable(colorDrawable);
		
		return dialog;
	}
	
	/**
	 * Stores the listener and returns the builder for chaining; build reads it.
	 */
	public MovieInsertDialogBuilder setCameraListener(OnClickListener listener) {
		this.cameraListener = listener;
		return this;
	}
	
	public MovieInsertDialogBuilder setAlbumListener(OnClickListener listener) {
		this.albumListener = listener;
		return this;
	}

	public MovieInsertDialogBuilder setDeleteListener(OnClickListener listener) {
		this.deleteListener = listener;
		return this;
	}

	public MovieInsertDialogBuilder setCancelListener(OnClickListener listener) {
		this.cancelListener = listener;
		return this;
	}

}
