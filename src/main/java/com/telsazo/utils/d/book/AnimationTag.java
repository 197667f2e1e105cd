/*
 * Reads one animation element into a map of its attributes and, when the element is marked
 * keyFrame YES, reads the keyframe children that follow it. Unless the scale is exactly 1, the
 * position and size attributes are multiplied by the scale before they are stored. Parsing moves
 * the parser on to the end tag of an animation, animation_slide, animation_show or animation_hide
 * element, or to the end of the document.
 */
package com.telsazo.utils.d.book;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.telsazo.utils.builder.XmlParserUtils;
import com.telsazo.utils.log.ConfigFileChecker;

public class AnimationTag {
	public HashMap<String, String> attributes = new HashMap<String, String>();
	public String tagName;
	public ArrayList<KeyFrame> keyFrames = new ArrayList<KeyFrame>();
	public float scale;


	public AnimationTag(XmlPullParser xpp, float scale) {
		this.tagName = xpp.getName(); 
		this.scale = scale;
		int attrCount = xpp.getAttributeCount();
		for (int i=0; i<attrCount; i++) {
			String key = xpp.getAttributeName(i);
			String value = xpp.getAttributeValue(i);
			if (this.scale == 1.0f || 
				!key.equalsIgnoreCase("x1") && 
				!key.equalsIgnoreCase("y1") && 
				!key.equalsIgnoreCase("x2") && 
				!key.equalsIgnoreCase("y2") && 
				!key.equalsIgnoreCase("w1") && 
				!key.equalsIgnoreCase("h1") && 
				!key.equalsIgnoreCase("w2") && 
				!key.equalsIgnoreCase("h2")) {

				attributes.put(key, value);
				continue;
			}

			// position and size attributes are stored already scaled
			attributes.put(key, BookBase.formatScaled(value, this.scale));
		}


		if(xpp.getLineNumber() == 873)
			ConfigFileChecker.logMessage("AnimationTag", "KDS3393 xpp.getLineNumber() = " + xpp.getLineNumber());


		// The map lookup on keyFrame is case sensitive, while its value matches YES ignoring case;
		// without the attribute the parser is left on this element.
		if (attributes.get("keyFrame") == null || !attributes.get("keyFrame").equalsIgnoreCase("YES")) {
			return;
		}

		try {
			XmlParserUtils.advance(xpp);

			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {

				if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("keyframe")) {

					// KeyFrame advances the parser itself and stops on the event that ended it,
					// and this loop then checks that same event.
					keyFrames.add(new KeyFrame(this, xpp));
				}
				if (xpp.getEventType() == XmlPullParser.END_TAG) {
					if (xpp.getName().equalsIgnoreCase("animation") || xpp.getName().equalsIgnoreCase("animation_slide") || xpp.getName().equalsIgnoreCase("animation_show") || xpp.getName().equalsIgnoreCase("animation_hide")) {
						break;
					}
				}


				XmlParserUtils.advance(xpp);
			}


		}catch(XmlPullParserException e){
			// A parser error ends the loop, and the keyframes read so far are kept.
			ConfigFileChecker.logException("AnimationTag", e);
		}


	}
}
