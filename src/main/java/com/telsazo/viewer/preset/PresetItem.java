/*
 * Layout and media settings for one preset element, filled one attribute at a time by
 * parseAttribute. Numeric position and size values are multiplied by the scale field as they are
 * parsed and kept as both base and current values. scale(float) later derives the current width,
 * height and position from the base ones. Sizes use -1 for FILL and -2 for WARP, and positions use
 * -1 for unset; scale(float) keeps these markers as they are.
 */
package com.telsazo.viewer.preset;

import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.d.book.TreeNode;

public class PresetItem extends TreeNode {
	public boolean enabled			= true;
	/**
	 * Applied during parsing, so it must be set before x, y, gx, gy, width and height are parsed
	 * to affect them.
	 */
	public float scale				= 1.0f;
	public boolean clickable 		= false;
	public int width				= 0;
	public int height 				= 0;
	public int baseWidth			= 0;
	public int baseHeight 			= 0;
	/**
	 * -1 marks an unset position, which scale(float) leaves at -1.
	 */
	public float baseX				= -1;
	public float baseY 				= -1;
	public float positionX			= -1;
	public float positionY 			= -1;
	public float gridX				= -1;
	public float gridY 				= -1;
	public String name 				= null;
	public String pathOff			= null;
	public String pathOn 			= null;
	public String path				= null;
	public int color				= 0;
	public String colorText;
	public int beginIndex		= 0;
	public int imageCount		= 0;
	public int accelerometerMaxOffset		= 0;
	public float timer		= -1;
	public boolean switchTimer = true;
	public int dotDiameter = 50;
	public String userPath = null;
	public boolean edit = false;
	public int angle = 0;
	public float widthValue = 0f;
	public float heightValue = 0f;
	public float xValue = 0f;
	public float yValue = 0f;
	
	/**
	 * Matches names case-insensitively and returns false for unknown names so the caller can
	 * handle them; true means the value was stored.
	 */
	public boolean parseAttribute( String name, String value ) {
		
		if(name.equalsIgnoreCase("name")){

			this.name = AttributeHelper.getStringOrEmpty( name, value );
		
		} else if(name.equalsIgnoreCase("beginIndex")){
			
        	beginIndex = AttributeHelper.getInt( name , value, 0 );
			
		} else if(name.equalsIgnoreCase("numOfImage")){
			
			imageCount = AttributeHelper.getInt( name , value, 0 );
			
		} else if(name.equalsIgnoreCase("x")){
        	
        	xValue = AttributeHelper.getFloatOrZero( name , value );
        	// Rounded after scaling: an x of 100.4 at scale 1.5 gives 150.6, stored as 151 in both
        	// baseX and positionX.
        	baseX = positionX = Math.round( xValue * scale );
        
        } else if(name.equalsIgnoreCase("y")){
        	
        	yValue = AttributeHelper.getFloatOrZero( name , value );
        	baseY = positionY = Math.round( yValue * scale );
       
        } else if(name.equalsIgnoreCase("gx")){
        	
        	// Shares xValue with x, so whichever of x and gx is parsed last is the one kept there.
        	xValue = AttributeHelper.getFloatOrZero( name , value );
        	gridX = Math.round( xValue * scale );
        	
        } else if(name.equalsIgnoreCase("gy")){
        	
        	yValue = AttributeHelper.getFloatOrZero( name , value );
        	gridY = Math.round( yValue * scale );
        	
        } else if(name.equalsIgnoreCase("width")){
        	
        	if ( value.equalsIgnoreCase("FILL") ) {

        		// -1 and -2 equal Android's MATCH_PARENT and WRAP_CONTENT layout values.
        		this.width = -1;
        		this.baseWidth = -1;
        		widthValue = -1;

        	} else if ( value.equalsIgnoreCase("WARP") ) {

        		this.width = -2;
        		this.baseWidth = -2;
        		widthValue = -2;

        	} else {

        		widthValue = AttributeHelper.getFloatOrZero( name , value );
        		this.baseWidth = this.width = Math.round( widthValue * scale );

        	}
        	
        } else if (name.equalsIgnoreCase("height")) {
        	
        	if ( value.equalsIgnoreCase("FILL") ) {

        		height = -1;
        		baseHeight = -1;
        		heightValue = -1;

        	} else if ( value.equalsIgnoreCase("WARP") ) {

        		height = -2;
        		baseHeight = -2;
        		heightValue = -2;

        	} else {

        		heightValue = AttributeHelper.getFloatOrZero( name , value );
        		height = Math.round( heightValue * scale );
        		baseHeight = height;

        	}
        	
        } else if ( name.equalsIgnoreCase("path_on") ) {

        	pathOn = AttributeHelper.resolveResource( name, value );

        } else if ( name.equalsIgnoreCase("path_off") ) {

        	pathOff = AttributeHelper.resolveResource( name, value );

        } else if ( name.equalsIgnoreCase("color") ) {

        	color = AttributeHelper.parseColor( name, value );
        	colorText = value;
        	
        } else if ( name.equalsIgnoreCase("path") ) {

        	path = AttributeHelper.resolveResource( name, value );

        } else if ( name.equalsIgnoreCase("userPath") ) {

        	userPath = AttributeHelper.resolveResource( name, value );

        } else if ( name.equalsIgnoreCase("accelerometerMaxOffset") ) {
        	
        	accelerometerMaxOffset = AttributeHelper.getInt( name , value, 0 );
        	
        } else if ( name.equalsIgnoreCase("timer") ) {
        	
        	timer = AttributeHelper.getFloat( name , value, -1 );
        	// Converts seconds to milliseconds: 1.5 becomes 1500, and a -1 result from getFloat
        	// becomes -1000.
        	timer *= 1000.0f;
        } else if ( name.equalsIgnoreCase("switch_timer") ) {
        	
        	switchTimer = AttributeHelper.getBoolean( name , value, true );
        } else if ( name.equalsIgnoreCase("dotDia") ) {
        	
        	dotDiameter = AttributeHelper.getInt( name , value, 0 );
        	// The attribute is halved: 50 gives 25, while 0 or 1 gives 0, which is replaced by 60.
        	dotDiameter = ( dotDiameter / 2 );
        	
        	if ( dotDiameter == 0 )
        		dotDiameter = 60;
        	
        } else if ( name.equalsIgnoreCase("edit") ) {
        	
        	edit = AttributeHelper.getBoolean( name , value, false );
        } else if ( name.equalsIgnoreCase("angle") ) {
        	
        	angle = AttributeHelper.getInt( name, value, 0 );

        } else if ( name.equalsIgnoreCase("click") ) {

        	clickable = AttributeHelper.getBoolean( name, value, false );

        } else {
        	
        	return false;
        }
        
        return true;
	}
	
	public void scale( float scale ) {
		// Truncates rather than rounds: a baseWidth of 151 at 0.5 gives 75; the negative FILL and
		// WARP markers pass through unchanged.
		width = baseWidth < 0 ? baseWidth : (int)( (float)baseWidth * scale );
    	height = baseHeight < 0 ? baseHeight : (int)( (float)baseHeight * scale );
    	// Positions are not truncated, so a base of 151 at 0.5 gives 75.5.
    	positionX = baseX == -1 ? -1 : ( baseX * scale );
    	positionY = baseY == -1 ? -1 : ( baseY * scale );
	}
	
	/**
	 * Runs resolvePath on every call rather than at parse time.
	 */
	public String getPath() {
		return AttributeHelper.resolvePath( this.path );
	}
	
	public String getPathOn() {
		return AttributeHelper.resolvePath( this.pathOn );
	}
	
	public String getPathOff() {
		return AttributeHelper.resolvePath( this.pathOff );
	}
}
