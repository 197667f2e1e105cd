/*
 * Shows a web page as a preset node on a ScalableLayout. handleActionEvent stores the Action and
 * shifts its base position by this node's offset. handleEvent builds a ScalableWebView from that
 * layout, and setFlags, raise, setScale and the other overrides use the webView it creates. raise
 * casts the layout to WebElementParser to read its url and local flag. Children take this node's
 * base position as their offset.
 */
package com.telsazo.viewer.preset.web;

import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;

import com.telsazo.spsviewer.ViewerPaths;
import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.d.book.Action;
import com.telsazo.viewer.preset.PresetNode;
import com.telsazo.viewer.preset.ScalableLayout;

import java.util.ArrayList;

public class WebElement extends PresetNode
{	
	public WebElement(Context context, String source){
		this.source = source;
		this.context = context;
	}
	
	public ScalableWebView webView;

	@Override
	public void handleEvent(ScalableLayout parent, Action element) {
		webView = new ScalableWebView(this.context);
		
		PageLayoutHelper.layoutPreset(webView,layout);
		// A locked node's view is created and configured but never added to the parent.
		if(!locked) parent.addView(webView);

		webView.clearHistory();
		webView.removeAllViews();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.setWebViewClient(new WebElementClient(this));
		if(!this.active){
			webView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void handleActionEvent(String command, Action element){
		layout = element;
		// The offset is added into baseX/baseY in place and copied to position; baseX 40 with
		// offsetX 100 gives 140 for both.
		layout.positionX = layout.baseX += offsetX;
		layout.positionY = layout.baseY += offsetY;
	}
	
	@Override
	public void setFlags(boolean active, boolean animate){
		// Activation prefers the scaler's enter animation; otherwise the view is shown directly,
		// but only if no animation is attached. Deactivation acts only on a visible view, so
		// repeat calls do not replay fadeOut.
		if(active){
			webView.bringToFront();
			if(webView.scaler.hasEnterAnimation()){
				webView.scaler.animateIn((int)layout.positionX, (int)layout.positionY, layout.width, layout.height);
			}
			else if(webView.getAnimation() == null){
				webView.setVisibility(View.VISIBLE);
				if(animate)
					webView.startAnimation(fadeIn);
			}
		}
		else{
			if(webView.getVisibility() ==View.VISIBLE){
				webView.setVisibility(View.INVISIBLE);
				if(animate)
					webView.startAnimation(fadeOut);
			}
		}
		super.setFlags(active, animate);
	}
	@Override
	public boolean dispatchTouch(int x, int y){
		// Children are asked first, then the visible web view's rectangle with edges excluded: for
		// position (100,50) and size 200x100, (150,80) hits but (100,80) does not.
		return super.dispatchTouch(x, y) || 
			(
				webView.getVisibility() == View.VISIBLE &&
				x > layout.positionX && y > layout.positionY && x < layout.positionX + layout.width && y < layout.positionY + layout.height
			);
	}
	@Override
	public void addChild(PresetNode node){
		// Children are offset by this node's base position and share its active, locked and index
		// values.
		node.offsetX = layout.baseX;
		node.offsetY = layout.baseY;
		node.active = active;
		node.locked = locked;
		node.index = index;
		super.addChild(node);
	}

	@Override
	public void hide(){
		super.hide();
	}
	
	@Override
	public ArrayList collectViews(){
		// The web view comes first, then any views from children.
		ArrayList views = new ArrayList();
		views.add(webView);
		ArrayList viewsInChildren = super.collectViews();
		if(viewsInChildren != null)
			for(Object view : viewsInChildren) views.add(view);
		return views;
	}
	
	@Override
	public void raise(){
		if(((WebElementParser) layout).local){
			String path = "file://"+ViewerPaths.bookPath + ((WebElementParser) layout).url;
			webView.loadUrl(path);
		}
		else
			webView.loadUrl(((WebElementParser) layout).url);

		if(active)
			webView.scaler.animateIn((int)layout.positionX, (int)layout.positionY, layout.width, layout.height);
		else webView.setVisibility(View.INVISIBLE);
		super.raise();
	}

	@Override
	public void reloadPages() {
		webView.clearHistory();
		webView.clearView();
		// Hidden only when an enter animation exists; any attached animation is then dropped.
		if(webView.scaler.hasEnterAnimation()){
			webView.setVisibility(View.INVISIBLE);
		}
		webView.setAnimation(null);
		super.reloadPages();
	}

	@Override
	public void clearSelection() {
		super.clearSelection();
	}

	@Override
	public void isScrapped() {
		super.isScrapped();
	}
	
	@Override
	public void setAnimationScale(float scale){
		super.setAnimationScale(scale);
		if(webView != null) webView.scaler.applyProgress(scale);
	}

	@Override
	public void setScale(float scale)
	{
		// The scale is always stored on the view for its onLayout, but the layout is rescaled and
		// bounds reapplied only when the view is not INVISIBLE.
		this.webView.scale = scale;
		if(webView.getVisibility() != View.INVISIBLE){
			layout.scale(scale);
			webView.setBounds((int)layout.positionX,(int)layout.positionY,(int)(layout.positionX + layout.width),(int)(layout.positionY + layout.height));
		}
	}
}
