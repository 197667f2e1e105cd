/*
 * Parses the attributes of a grid preset tag into public fields that other code reads once parsing
 * is done. Attribute names match without regard to case. Each recognised name overwrites one field
 * and returns true. Any other name goes to Action.parseAttribute, and its answer is returned.
 */
package com.telsazo.theme.preset;

import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.PresetNode;
import com.telsazo.utils.d.book.AttributeHelper;

import org.xmlpull.v1.XmlPullParser;

public class GridTagHandler extends Action
{
  /**
   * These defaults stay in effect for any attribute the tag leaves out: three columns, spacing of
   * 5 on both axes, align -1, no direction, no bounding and the view shown.
   */
  public boolean bounding = false;
  public int align = -1;
  public String direction;
  public int columns = 3;
  public int vSpacing = 5;
  public int hSpacing = 5;
  public boolean showView = true;
  
  /**
   * The parser and isPortrait flag are not used here; attributes arrive later through
   * parseAttribute.
   */
  public GridTagHandler(XmlPullParser aParser, PresetNode aContainer, boolean isPortrait) {
    super(aContainer, false, false);
  }
  
  @Override
  public boolean parseAttribute(String aAttrName, String aAttrValue)
  {
    if (aAttrName.equalsIgnoreCase("bounding")) {
      bounding = AttributeHelper.parseBoolean(aAttrName, aAttrValue);
    } else if (aAttrName.equalsIgnoreCase("path")) {
      // path is inherited from Action and receives the resolved resource rather than the raw
      // attribute value.
      path = AttributeHelper.resolveResource(aAttrName, aAttrValue);
    } else if (aAttrName.equalsIgnoreCase("align")) {
      align = parseAlign(aAttrValue);
    } else if (aAttrName.equalsIgnoreCase("dir")) {
      // The dir value is stored as the raw string, with no parsing.
      direction = aAttrValue;
    } else if (aAttrName.equalsIgnoreCase("col")) {
      columns = AttributeHelper.getInt(aAttrName, aAttrValue, 3);
    } else if (aAttrName.equalsIgnoreCase("v_spacing")) {
      vSpacing = AttributeHelper.getInt(aAttrName, aAttrValue, 3);
    } else if (aAttrName.equalsIgnoreCase("h_spacing")) {
      hSpacing = AttributeHelper.getInt(aAttrName, aAttrValue, 3);
    } else if (aAttrName.equalsIgnoreCase("view")) {
      showView = AttributeHelper.parseBoolean(aAttrName, aAttrValue);
    } else {
      return super.parseAttribute(aAttrName, aAttrValue);
    }
    return true;
  }
}
