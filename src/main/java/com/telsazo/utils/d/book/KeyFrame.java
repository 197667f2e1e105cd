/*
 * Reads one keyframe element: its name, removal flag, autoreserve and repeat count, then the frame
 * children that follow, each kept as a Frame whose time and value default to 0. It stops on the
 * keyframe end tag, on any start tag other than frame, or at the end of the document, and leaves
 * the parser on that event for the caller.
 */
package com.telsazo.utils.d.book;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.telsazo.utils.builder.XmlParserUtils;
import com.telsazo.utils.log.ConfigFileChecker;

public class KeyFrame {
	final AnimationTag tag;
	public String name;
	public ArrayList<Frame> frames;
	public boolean removedOnCompletion;
	public float autoReserve;
	public int repeatCount;
	private String elementName;



	public KeyFrame(AnimationTag tag, XmlPullParser xpp) {
		this.tag = tag;
		frames = new ArrayList<Frame>();
		removedOnCompletion = false;
		autoReserve = 0.0f;
		repeatCount = 0;
		elementName = xpp.getName(); 
		int attrCount = xpp.getAttributeCount();
		for (int i=0; i<attrCount; i++) {
			if (xpp.getAttributeName(i).equalsIgnoreCase("name")) {
				name = XmlParserUtils.getAttr(xpp, "name");
				continue;
			}
			if (xpp.getAttributeName(i).equalsIgnoreCase("removedOnCompletion")) {
				removedOnCompletion = XmlParserUtils.getBoolAttr(xpp, "removedOnCompletion", false);
				continue;
			}
			if (xpp.getAttributeName(i).equalsIgnoreCase("autoreserve")) {
				autoReserve = XmlParserUtils.getFloatAttr(xpp, "autoreserve", 0.0F);
				continue;
			}
			if (xpp.getAttributeName(i).equalsIgnoreCase("repeatCount")) {
				repeatCount = XmlParserUtils.getIntAttr(xpp, "repeatCount", 0);
				continue;
			}
		}
		// Moves past the keyframe start tag so the loop sees its children.
		XmlParserUtils.advance(xpp);

		try {
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {

				if (xpp.getEventType() == XmlPullParser.START_TAG) {
					if (xpp.getName().equalsIgnoreCase("frame")) {
						frames.add(new Frame(tag, XmlParserUtils.getFloatAttr(xpp, "time", 0.0F), XmlParserUtils.getFloatAttr(xpp, "value", 0.0F)));
					} else {
						// Any other start tag ends this keyframe without being consumed.
						break;
					}
				} 

				if (xpp.getEventType() == XmlPullParser.END_TAG) {
					if (xpp.getName().equalsIgnoreCase("keyframe")) {
						break;
					}
				}

				XmlParserUtils.advance(xpp);
			}

		}catch(XmlPullParserException e){
			// A parser error is logged, and the frames read so far are kept.
			ConfigFileChecker.logException("AnimationTag", e);
		}

	}
}
