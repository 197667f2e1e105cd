/*
 * Supplies the cells of the thumbnail grid shown by ThemeThumbGridViewActivity, one per PageView
 * in an in-memory list filled through clear and add. getView builds or reuses a vertical row that
 * holds a framed ThumbnailView and a page label, sized by the activity's portrait flag. On each
 * bind it also adds or removes two optional overlays: a gray box over unloaded pages in BookBase
 * mode 1, and a current-page mark at the activity's initialPosition. Tapping a cell's action
 * button goes to ThumbItemClickListener2, which hands the cell's position back as the activity
 * result.
 */
package com.telsazo.theme.preset.thumb;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.ViewerResources;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.d.book.PageView;
import com.telsazo.viewer.cache.ThumbnailView;
import com.telsazo.viewer.preset.PresetNode;

import java.util.ArrayList;

public class ThumbGridAdapter extends BaseAdapter {
    /**
     * List positions are grid positions, and position 0 is labelled as the cover.
     */
    private ArrayList items = new ArrayList();
    final ThemeThumbGridViewActivity activity;

    public ThumbGridAdapter(ThemeThumbGridViewActivity activity, Context context) {
        this.activity = activity;
    }

    /**
     * A position outside 0 to getCount()-1 throws IndexOutOfBoundsException, as ArrayList.get
     * does.
     */
    public PageView getEntry(int position) {
        return (PageView) this.items.get(position);
    }

    public void clear() {
        this.items.clear();
    }

    public void add(PageView pageView) {
        this.items.add(pageView);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change whenever entries are cleared and added again.
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is either null or a row this adapter built earlier, whose tag holds the
        // orientation it was built for.
        LinearLayout linearLayout = (LinearLayout) convertView;
        PageView entry = getEntry(position);
        String bgPath = AttributeHelper.resolvePath(entry.path);
        Log.e("ThumbGridViewActivity", "DEV0427_convertView = " + convertView);
        // a recycled row built for the other orientation is not reused
        if (linearLayout != null && ((Boolean) linearLayout.getTag()).booleanValue() != this.activity.portrait) {
            linearLayout = null;
        }
        ImageView coverView;
        TextView textView;
        ImageView nowPageMarkView;
        RelativeLayout relativeLayout;
        ThumbnailView thumbnailView;
        // A new row stores the current orientation in its tag so the check above can reject the
        // row after a rotation. Here -2 is WRAP_CONTENT, orientation 1 is VERTICAL and gravity 1
        // centers children horizontally.
        if (linearLayout == null) {
            linearLayout = new LinearLayout(this.activity);
            linearLayout.setTag(Boolean.valueOf(this.activity.portrait));
            linearLayout.setLayoutParams(new AbsListView.LayoutParams(-2, -2));
            linearLayout.setOrientation(1);
            linearLayout.setGravity(1);
            relativeLayout = new RelativeLayout(this.activity);
            linearLayout.addView(relativeLayout);
            // Portrait frames are 224 wide by 282 tall and landscape frames swap the two; the
            // thumbnail inside is sized separately below (206x269 or 267x211) and placed with its
            // own margins.
            if (this.activity.portrait) {
                PageLayoutHelper.setLinearSize(relativeLayout, 224, 282);
            } else {
                PageLayoutHelper.setLinearSize(relativeLayout, 282, 224);
            }
            // Fixed ids 1 to 3 let a recycled row find its parts again with findViewById; ids 4
            // and 5 belong to the optional overlays added further down.
            relativeLayout.setId(1);
            ImageView imageView = new ImageView(this.activity);
            relativeLayout.addView(imageView);
            PageLayoutHelper.setRelativeMargins(imageView, -1, -1, 0, 0, -1);
            imageView.setBackgroundDrawable(ViewerResources.loadResourceDrawable(this.activity, "msv_s_reader_scrapbook_shadow_1"));
            thumbnailView = new ThumbnailView(this.activity);
            relativeLayout.addView(thumbnailView);
            PageLayoutHelper.setRelativeLayout((View) thumbnailView, -1, -1, 5, 3, 13, 10, -1);
            thumbnailView.setId(2);
            if (this.activity.portrait) {
                thumbnailView.setSize(206, 269);
            } else {
                thumbnailView.setSize(267, 211);
            }
            // Each row gets its own listener, which reads the position stored by setPosition on
            // every bind, so a reused row reports its new cell.
            thumbnailView.setActionButtonClickListener(new ThumbItemClickListener2(this));
            textView = new TextView(this.activity);
            linearLayout.addView(textView);
            if (this.activity.portrait) {
                PageLayoutHelper.setLinearSizeAndMargins(textView, -1, -2, 0, 14, 0, 37);
            } else {
                PageLayoutHelper.setLinearSizeAndMargins(textView, -1, -2, 0, 14, 0, 20);
            }
            // Gravity 17 centers the label, and color -1 is opaque white.
            textView.setGravity(17);
            textView.setTextColor(-1);
            textView.setTextSize(18.0f);
            textView.setId(3);
            // A fresh row has neither overlay yet; the mode and page checks below add them when
            // needed.
            coverView = null;
            nowPageMarkView = null;
        } else {
            // On reuse the parts are looked up by the ids set when the row was built; ids 4 and 5
            // return null when that overlay was never added or was removed.
            relativeLayout = (RelativeLayout) convertView.findViewById(1);
            thumbnailView = (ThumbnailView) convertView.findViewById(2);
            textView = (TextView) convertView.findViewById(3);
            nowPageMarkView = (ImageView) convertView.findViewById(4);
            // The gray box exists only in mode 1, so other modes never look for it.
            if (BookBase.mode == 1) {
                coverView = (ImageView) convertView.findViewById(5);
            } else {
                coverView = null;
            }
        }
        // The position is rebound on every call because rows move between cells.
        thumbnailView.setPosition(position);
        // Position 0 reads Cover and any other position shows its number, so position 3 shows 3.
        if (position == 0) {
            textView.setText("Cover");
        } else {
            textView.setText(String.valueOf(position));
        }
        // In mode 1 an entry that is null or not yet loaded is covered by a translucent gray box
        // over the thumbnail area. Once the entry is loaded, a box left from an earlier bind is
        // removed. The box is added at most once per row because an existing one is found by id 5.
        if (BookBase.mode == 1) {
            if (entry == null || !entry.loaded) {
                if (coverView == null) {
                    ImageView imageView2 = new ImageView(this.activity);
                    relativeLayout.addView(imageView2);
                    imageView2.setId(5);
                    PageLayoutHelper.setRelativeLayout(imageView2, -1, -1, 5, 3, 13, 10, -1);
                    imageView2.setBackgroundColor(Color.parseColor("#77777777"));
                }
            } else if (coverView != null) {
                relativeLayout.removeView(coverView);
            }
        }
        Log.e("ThumbGridViewActivity", "DEV0427_getView bottom show = " + position + " : " + this.activity.initialPosition + " mUseNowPageMark = " + this.activity.useSnp);
        // The mark appears only on the cell at the activity's initialPosition, and only when
        // useSnp is set; every other cell drops a mark left from an earlier bind. With
        // initialPosition 4, only cell 4 keeps or gains it.
        if (this.activity.initialPosition != position || !this.activity.useSnp) {
            if (nowPageMarkView != null) {
                relativeLayout.removeView(nowPageMarkView);
            }
        } else if (nowPageMarkView == null) {
            ImageView imageView3 = new ImageView(this.activity);
            relativeLayout.addView(imageView3);
            imageView3.setId(4);
            // Without a mark image path the built-in box drawable is used at size 92 by 92; with a
            // path, the preset drawable fills the frame.
            if (this.activity.snpPath == null || this.activity.snpPath.isEmpty()) {
                imageView3.setBackgroundDrawable(ViewerResources.loadResourceDrawable(this.activity, "msv_thumbnail_box"));
                imageView3.setScaleType(ImageView.ScaleType.MATRIX);
                PageLayoutHelper.setRelativeLayout(imageView3, 92, 92, 0, -2, 8, 0, 11);
            } else {
                imageView3.setBackgroundDrawable(PresetNode.loadDrawable(this.activity, this.activity.snpPath));
                imageView3.setScaleType(ImageView.ScaleType.MATRIX);
                PageLayoutHelper.setRelativeLayout(imageView3, -1, -1, 0, 0, 0, 0, 11);
            }
        }
        // The tag is reassigned on every bind so a reused row matches the current mode.
        if (BookBase.mode == 1) {
            thumbnailView.setTag("content.sps");
        } else {
            thumbnailView.setTag("Toolbar");
        }
        // The image path resolved at the top is applied last, after the position and tag are set.
        thumbnailView.setThumbnailImage(bgPath);
        return linearLayout;
    }
}
