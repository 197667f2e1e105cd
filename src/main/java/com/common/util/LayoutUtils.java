package com.common.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Layout 相關的輔助工具<p>
 *
 * 可處理 LinearLayout / RelativeLayout / FrameLayout / AbsListView 的 LayoutParams。<p>
 * @see LayoutUtils#setChildLayout(ViewGroup, View, int, int, int, int) setChildLayout() 自動依據 parent 的類別產生對應的 LayoutParams
 */
public class LayoutUtils {

    
    /**
     * 設定 FrameLayout.LayoutParams 的尺寸與邊距<p>
     * right/bottom margin 設為負的寬高
     * @param frameLayout  layoutParam，如果為空則產生
     * @param left
     * @param top
     * @param width
     * @param height
     */
    public static ViewGroup.LayoutParams applyFrameMargins(FrameLayout.LayoutParams frameLayout, float left, float top, float width, float height) {
        if(frameLayout == null){
            frameLayout = new FrameLayout.LayoutParams(0, 0);
        }
        frameLayout.width = (int)width;
        frameLayout.height = (int)height;
        frameLayout.leftMargin = (int)left;
        frameLayout.topMargin = (int)top;
        // Right and bottom margins are minus the size: left 10, top 20, width 200, height 80 give
        // margins 10, 20, -200, -80. Floats are truncated toward zero.
        frameLayout.rightMargin = (int)-width;
        frameLayout.bottomMargin = (int)-height;

        return frameLayout;
    }

    /**
     * 設定 RelativeLayout.LayoutParams 的尺寸與邊距<p>
     * 寬高大於 0 時，right/bottom margin 設為負的寬高
     * @param relativeLayout  layoutParam，如果為空則產生
     * @param left
     * @param top
     * @param width
     * @param height
     */
    public static ViewGroup.LayoutParams applyFrameMargins(RelativeLayout.LayoutParams relativeLayout, float left, float top, float width, float height) {
        if(relativeLayout == null){
            relativeLayout = new RelativeLayout.LayoutParams(0, 0);
        }
        relativeLayout.width = (int)width;
        relativeLayout.height = (int)height;
        relativeLayout.leftMargin = (int)left;
        relativeLayout.topMargin = (int)top;
        // When width or height is not positive, such as MATCH_PARENT or WRAP_CONTENT, the existing
        // right or bottom margin is kept.
        if(width > 0)
            relativeLayout.rightMargin = (int)-width;
        if(height > 0)
            relativeLayout.bottomMargin = (int)-height;


        return relativeLayout;
    }

    /**
     * (RelativeLayout) 設定尺寸、left/top margin 與規則
     *
     * @param view
     * @param width
     * @param height
     * @param leftMargin
     * @param topMargin
     * @param relativeRule  < 0 時不加入規則 (addRule)
     * @return
     */
    public static RelativeLayout.LayoutParams setRelativeMarginsFloat(View view, int width, int height, float leftMargin, float topMargin, int relativeRule) {
        // Margins are truncated toward zero; right and bottom margins are reset to 0.
        return setRelativeLayout(view, width, height, (int) leftMargin, (int) topMargin, 0, 0, relativeRule);
    }

    /**
     * (RelativeLayout) 設定尺寸與規則，margins 設為 0
     *
     * @param relativeRule  < 0 時不加入規則 (addRule)
     */
    public static RelativeLayout.LayoutParams setRelativeRule(View view, int width, int height, int relativeRule) {
        return setRelativeMargins(view, width, height, 0, 0, relativeRule);
    }

    /**
     * (RelativeLayout) 設定尺寸、left/top margin 與規則，right/bottom margin 設為 0
     *
     * @param relativeRule  < 0 時不加入規則 (addRule)
     */
    public static RelativeLayout.LayoutParams setRelativeMargins(View view, int width, int height, int left, int top, int relativeRule) {
        return setRelativeLayout(view, width, height, left, top, 0, 0, relativeRule);
    }

    /**
     * (RelativeLayout) 設定尺寸、margins 與規則
     * <p>
     * 若 view 沒有 RelativeLayout.LayoutParams 則產生新的
     *
     * @param width
     * @param height
     * @param leftMargin
     * @param topMargin
     * @param rightMargin
     * @param bottomMargin
     * @param alignRule  < 0 時不加入規則 (addRule)
     */
    public static RelativeLayout.LayoutParams setRelativeLayout(View view, int width, int height
            , int leftMargin, int topMargin, int rightMargin, int bottomMargin, int alignRule) {
        // Existing RelativeLayout params are reused, so rules added earlier stay. Any other type
        // is replaced by new WRAP_CONTENT params.
        RelativeLayout.LayoutParams lp = (view.getLayoutParams() != null && view.getLayoutParams() instanceof RelativeLayout.LayoutParams) ?
                (RelativeLayout.LayoutParams) view.getLayoutParams() : new RelativeLayout.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
        lp.width = width;
        lp.height = height;
        lp.leftMargin = leftMargin;
        lp.topMargin = topMargin;
        lp.rightMargin = rightMargin;
        lp.bottomMargin = bottomMargin;

        // Rule verbs are non-negative constants, so -1 skips. addRule only adds, so repeated calls
        // on the same view keep adding rules.
        if(alignRule >=0)
            lp.addRule(alignRule);

        // Set even when the params object is reused, so the view requests a new layout.
        view.setLayoutParams(lp);
        return lp;
    }




	/**
	 * (LinearLayout)
	 * 設定 view 在 LinearLayout 的權重
	 * 
	 * @param view
	 * @param weight
	 */
	public static void setLinearWeight(View view, int weight) {
		// Requires the view to already hold LinearLayout.LayoutParams; null or another type
		// throws.
		LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams) view.getLayoutParams();
		rlp.weight = weight;
		view.setLayoutParams(rlp);
	}

	/**
	 * (LinearLayout)
	 * 設定尺寸，margins 設為 0
	 * 
	 * @param view
	 * @param width
	 * @param height
	 */
	public static void setLinearSize(View view, int width, int height) {
		// -1 is LinearLayout's no-gravity default, so any earlier gravity is cleared.
		setLinearGravityMargins(view, width, height, 0, 0, -1);
	}

	/**
	 * (LinearLayout)
	 * 設定尺寸與 left/top margin
	 * 
	 */
	public static void setLinearMargins(View view, int width, int height, int paddingLeft, int paddingTop) {
		// The padding arguments become left and top margins, not view padding.
		setLinearLayout(view, width, height, paddingLeft, paddingTop, 0, 0, -1);
	}

	/**
	 * (LinearLayout)
	 * 設定尺寸與四邊 margin
	 * 
    */
    public static void setLinearSizeAndMargins(View view, int width, int height, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        setLinearLayout(view, width, height, paddingLeft, paddingTop, paddingRight, paddingBottom, -1);
    }

    /**
     *
     * 可參考 setChildLayoutParams 尋找符合的方法做應用
     *
     * @param parent
     * @param child
     * @param width
     * @param height
     * @param paddingLeft
     * @param paddingTop
     */
    public static void setChildLayout(ViewGroup parent, View child, int width, int height, int paddingLeft, int paddingTop){
        setChildLayoutParams(parent, child, width, height, paddingLeft, paddingTop, 0, 0);
    }

    /**
     * 設置 child 的 LayoutParams，依 parent 的類別產生對應的 LayoutParams
     * <p>RelativeLayout : setRelativeLayout<p>
     * <p>LinearLayout : setLinearLayout<p>
     * <p>FrameLayout : setFrameLayout<p>
     * 其他則填滿 parent；寬高皆為 0 時不做處理
     *
     * @param parent
     * @param child
     * @param width
     * @param height
     * @param paddingLeft
     * @param paddingTop
     * @param deltaDistance
     * @param paddingXY
     */
    public static void setChildLayoutParams(ViewGroup parent, View child, int width, int height, int paddingLeft, int paddingTop, int deltaDistance, int paddingXY) {
        // Only both sizes being 0 skips the call; width 0 with height 50 is still applied.
        if(width == 0 && height == 0) {
            return;
        }

        if(parent instanceof RelativeLayout) {
            // deltaDistance and paddingXY become the right and bottom margins.
            setRelativeLayout(child, width, height, paddingLeft, paddingTop, deltaDistance, paddingXY, -1);

        } else if(parent instanceof LinearLayout) {
            setLinearLayout(child, width, height, paddingLeft, paddingTop, deltaDistance, paddingXY, -1);

        } else if(parent instanceof FrameLayout) {
            setFrameLayout(child, width, height, paddingLeft, paddingTop, deltaDistance, paddingXY);

        } else {
            // not handle
            child.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }



    /**
     * 設定 FrameLayout Layout
     *
     * 若 view 沒有 FrameLayout.LayoutParams 則產生新的
     *
     * @param width
     * @param height
     * @see #setChildLayoutParams(ViewGroup, View, int, int, int, int, int, int)
     */
    public static FrameLayout.LayoutParams setFrameLayout(View view, int width, int height
            , int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        FrameLayout.LayoutParams lp = (view.getLayoutParams() != null && view.getLayoutParams() instanceof FrameLayout.LayoutParams) ?
                (FrameLayout.LayoutParams) view.getLayoutParams() : new FrameLayout.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
        lp.width = width;
        lp.height = height;
        lp.leftMargin = leftMargin;
        lp.topMargin = topMargin;
        lp.rightMargin = rightMargin;
        lp.bottomMargin = bottomMargin;

        view.setLayoutParams(lp);
        return lp;
	}

	/**
	 * (FrameLayout) (LayoutParams)
	 * 設定尺寸，margins 設為 0
	 * 
	 * @param view
	 * @param width
	 * @param height
	 */
	public static void setLinearSizeDefault(View view, int width, int height) {
		// Despite the Linear name, this writes FrameLayout params.
		setFrameLayout(view, width, height, 0, 0, 0, 0);
	}
	/**
	 * (LinearLayout) (LayoutParams)
	 * 設定尺寸與 gravity
	 * 
	 * @param view
	 * @param width
	 * @param height
	 * @param gravity
	 */
	public static void setLinearGravity(View view, int width, int height, int gravity) {
		setLinearGravityMargins(view, width, height, 0, 0, gravity);
	}

	/**
	 * (FrameLayout) (LayoutParams)
	 * 設定尺寸與 left/top margin
	 * 
	 */
	public static void setLinearMarginsDefault(View view, int width, int height, int paddingLeft, int paddingTop){
		// Also writes FrameLayout params; right and bottom margins are reset to 0.
		setFrameLayout(view, width, height, paddingLeft, paddingTop, 0, 0);
	}

	/**
	 * (LinearLayout) (LayoutParams)
	 * 設定尺寸、left/top margin 與 gravity
	 * 
	 */
	public static void setLinearGravityMargins(View view, int width, int height, int paddingLeft, int paddingTop, int gravity) {
		setLinearLayout(view, width, height, paddingLeft, paddingTop, 0, 0, gravity);
	}

	/**
	 * (LinearLayout) (LayoutParams)
	 * 設定尺寸、margins 與 gravity
	 * 
	 * @param view
	 * @param width
	 * @param height
	 * @param gravity
	 */
	public static void setLinearLayout(View view, int width, int height, int leftMargin, int topMargin, int rightMargin, int bottomMargin, int gravity) {
		// A null value gets new params; a non-LinearLayout type throws ClassCastException.
		android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) view.getLayoutParams();
		if (lp == null)
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.width = width;
		lp.height = height;
		lp.leftMargin = leftMargin;
		lp.topMargin = topMargin;
		lp.rightMargin = rightMargin;
		lp.bottomMargin = bottomMargin;
		// Gravity is always overwritten, including with -1.
		lp.gravity = gravity;

		view.setLayoutParams(lp);
	}

	/**
	 * (AbsListView) 設定列表項目的尺寸
	 * 
	 * 若 view 沒有 AbsListView.LayoutParams 則產生新的
	 * 
	 * @param view
	 * @param width
	 * @param height
	 */
	public static AbsListView.LayoutParams setListItemSize(View view, int width, int height) {
		// Only width and height change; reused params keep their other fields.
		AbsListView.LayoutParams lp = (view.getLayoutParams() != null && view.getLayoutParams() instanceof AbsListView.LayoutParams) ?
				(AbsListView.LayoutParams) view.getLayoutParams() : new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
		lp.width = width;
		lp.height = height;
		view.setLayoutParams(lp);
		return lp;
	}

    /**
     * 更新 LayoutParams 的 left, top, width, height
     *
     * view layout params 為 null 或 RelativeLayout.LayoutParams > RelativeLayout.LayoutParams
     * or
     * view layout params instanceof FrameLayout.LayoutParams > FrameLayout.LayoutParams
     * @param view
     * @param left
     * @param top
     * @param width
     * @param height
     */
    public static void applyLayoutMargins(View view, int left, int top, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Null goes to the RelativeLayout overload, which creates new params.
        if(lp == null || lp instanceof RelativeLayout.LayoutParams){
            lp = applyFrameMargins((RelativeLayout.LayoutParams) lp, left, top, width, height);
        } else if (lp instanceof FrameLayout.LayoutParams) {
            lp = applyFrameMargins((FrameLayout.LayoutParams) lp, left, top, width, height);
        }
        // Any other params type passes through unchanged and is set again.
        view.setLayoutParams(lp);
    }


}
