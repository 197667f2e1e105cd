/*
 * Receives crop-view callbacks for one ImageController and runs the user-image edit. onItems
 * copies the first picked source to a temp file beside userPath and passes the sources to the crop
 * view. onReady scales that temp file to the layout size, and onFinish deletes it and reloads the
 * view from userPath.
 */
package com.telsazo.viewer.preset.image;

import com.common.util.FileUtils;
import com.telsazo.theme.crop.ImageCropView;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.image.ImageLoader;
import com.telsazo.utils.image.ImageUtils;
import com.telsazo.viewer.listener.ListCallback;

import java.io.File;
import java.util.ArrayList;

class ImageEditCallback implements ListCallback {

	final ImageController owner;

	ImageEditCallback(ImageController controller) {

		this.owner = controller;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onItems(ArrayList sources) {

		// Only the first source is copied; an empty list throws.
		FileUtils.copyFile((String)sources.get(0), AttributeHelper.resolvePath(owner.layout.userPath + "_temp.jpg"));
		((ImageCropView)owner.container).setImage(sources);
	}

	@Override
	public void onReady() {
		// This reads the temp copy, so onItems must have run first.
		ImageUtils.saveScaledBitmap(AttributeHelper.resolvePath(owner.layout.userPath + "_temp.jpg"), owner.layout.width, owner.layout.height);
	}

	@Override
	public void onFinish() {
		File temp = new File(AttributeHelper.resolvePath(owner.layout.userPath + "_temp.jpg"));
		if (temp.exists())
			temp.delete();

		// Both the original and the user image are released from the view before the user image is
		// loaded into it.
		ImageLoader.releaseView(owner.view, AttributeHelper.resolvePath(owner.layout.path));
		ImageLoader.releaseView(owner.view, AttributeHelper.resolvePath(owner.layout.userPath));
		owner.theme.runAction(null, 0);
		ImageLoader.loadImage(AttributeHelper.resolvePath(owner.layout.userPath), owner.view, 3, false, owner.layout.scale);
	}

}
