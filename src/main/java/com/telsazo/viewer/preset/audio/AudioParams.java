/*
 * Model for an audio button built from XML attributes; on top of the inherited button fields it
 * adds a clip path, auto-play with a start delay, a repeat count and a timer for a delayed page
 * jump, which AudioController and its listeners read.
 */
package com.telsazo.viewer.preset.audio;

import com.telsazo.utils.d.book.PresetNode;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.viewer.preset.button.ButtonModel;

import org.xmlpull.v1.XmlPullParser;

public class AudioParams extends ButtonModel {
    public boolean  autoPlay     = false;
    public long     delay        = 0;
    /**
     * Total plays: AudioCompletionListener restarts while this exceeds the finished count, so 0
     * and 1 both mean one play.
     */
    public int      repeatCount  = 0;
    public String   mp3Path;
    /**
     * Milliseconds before DelayedTrigger runs; raise schedules it only when the value is positive.
     */
    public long     jumpDelay = 0;
    
    public AudioParams(XmlPullParser xpp, PresetNode parentNode, boolean isZooming, boolean isPortrait) {
        super(xpp, parentNode, isZooming, isPortrait);
    }

    /**
     * Names match case-insensitively; handled names return true and others go to ButtonModel's
     * parser.
     */
    public boolean parseAttribute(String attrName, String attrValue) {
        if (attrName.equalsIgnoreCase("path_play")) { /* play button image */
            pathOff = AttributeHelper.resolveResource(attrName, attrValue);
        } else if (attrName.equalsIgnoreCase("path_stop")) { /* stop button image */
            pathOn = AttributeHelper.resolveResource(attrName, attrValue);
        } else if (attrName.equalsIgnoreCase("path_mp3")) { /* mp3 sources */
            mp3Path = AttributeHelper.resolveResource(attrName, attrValue);
        } else if (attrName.equalsIgnoreCase("repeatCount")) { /* repeat count */
            repeatCount = AttributeHelper.getInt(attrName, attrValue, 0);
        } else if (attrName.equalsIgnoreCase("autoplay")) { /* auto play */
            autoPlay = AttributeHelper.parseBoolean(attrName, attrValue);
        } else if (attrName.equalsIgnoreCase("delay")) { /* delay */
            delay = AttributeHelper.getMillis(attrName, attrValue);
        } else if (attrName.equalsIgnoreCase("timer")) { /* timer */
            jumpDelay = AttributeHelper.getMillis(attrName, attrValue);
        } else if (attrName.equalsIgnoreCase("selected")) { /* selected */
            selected = AttributeHelper.parseBoolean(attrName, attrValue);
        } else {
            return super.parseAttribute(attrName, attrValue);
        }
        return true;
    }

    /**
     * preparePlayer uses the result as a file path in mode 0, otherwise as a packed-file entry
     * key.
     */
    public String getPath() {
        return AttributeHelper.resolvePath(mp3Path);
    }
}
