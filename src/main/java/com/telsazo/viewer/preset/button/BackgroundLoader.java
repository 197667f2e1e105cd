/*
 * Loads a button's normal and pressed images on a worker thread, then posts a BackgroundApplier to
 * the view's handler so the background is set on the thread that created the view. The normal
 * image comes from ImageLoader's cache first. On a miss it is read from an ASSET: path, from the
 * book-specific reader when BookBase.mode is 1, or from a scaled plain file. When the model has no
 * pressed image path, a pressed variant is derived from the normal bitmap instead.
 */
package com.telsazo.viewer.preset.button;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.common.util.BitmapUtil;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.image.ImageLoader;
import com.telsazo.utils.image.ImageUtils;
import com.telsazo.viewer.preset.PresetNode;

class BackgroundLoader implements Runnable
{
    final ButtonView view;

    BackgroundLoader(ButtonView view)
    {
        this.view = view;
    }

    public void run()
    {
        // PresetButton stores the node source in the tag; it is passed to the image readers only
        // in mode 1.
        String xmlFileName = (String) this.view.getTag();

        Bitmap bitmap;

        if (BookBase.mode == 1)
        {
            bitmap = ImageLoader.getBitmap(xmlFileName, view.model.getPathOff());
        }
        else
        {
            bitmap = ImageLoader.getBitmap((String) null, view.model.getPathOff());
        }

        // Disk or asset reads happen only after a cache miss and only when an off path exists; an
        // empty path leaves bitmap null.
        if (bitmap == null && !TextUtils.isEmpty(view.model.getPathOff()))
        {
            // The path is checked for "ASSET:" anywhere in it, not only as a prefix.
            if ((this.view.model.getPathOff().indexOf("ASSET:")) >= 0)
            {
                bitmap = PresetNode.loadBitmap(view.getContext(), view.model.getPathOff());
            }
            else if (BookBase.mode == 1)
            {
                bitmap = ImageUtils.readMspsBitmap(view.model.getPathOff(), xmlFileName, view.model.scale, null);
            }
            else
            {
                bitmap = ImageUtils.readBitmap(view.model.getPathOff(), view.model.scale);
            }
        }

        // A null or recycled bitmap skips this block, so normalDrawable and pressedDrawable keep
        // whatever they held before, which is null after ButtonView.reset.
        if (bitmap != null && !bitmap.isRecycled())
        {
            ImageLoader.cacheBitmap(view.model.getPathOff(), bitmap, view);
            view.normalDrawable = new BitmapDrawable(bitmap);

            if (!TextUtils.isEmpty(view.model.getPathOn()))
            {
                Bitmap pressedBitmap;

                if ((this.view.model.getPathOn().indexOf("ASSET:")) >= 0)
                {
                    pressedBitmap = PresetNode.loadBitmap(view.getContext(), view.model.getPathOn());
                }
                else if (BookBase.mode == 1)
                {
                    pressedBitmap = ImageUtils.readMspsBitmap(view.model.getPathOn(), xmlFileName, view.model.scale, null);
                }
                else
                {
                    pressedBitmap = ImageUtils.readBitmap(view.model.getPathOn(), view.model.scale);
                }

                ImageLoader.cacheBitmap(view.model.getPathOn(), pressedBitmap, view);
                view.pressedDrawable = new BitmapDrawable(pressedBitmap);
            }
            else
            {
                view.pressedDrawable = new BitmapDrawable(BitmapUtil.createPressedBitmap(bitmap));
            }
        }

        // The applier is posted whether or not loading succeeded, so the background is always
        // reassigned.
        view.handler.post(new BackgroundApplier(this));
    }
}
