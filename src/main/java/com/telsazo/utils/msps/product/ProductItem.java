/*
 * Leaf product node that also reads an integer price from the current start tag, passing 0 as the
 * fallback. It logs itself at the given depth without recursing.
 */
package com.telsazo.utils.msps.product;

import android.util.Log;

import com.telsazo.utils.builder.XmlParserUtils;

import org.xmlpull.v1.XmlPullParser;

public class ProductItem extends ProductNode {
	public int price = 0;

	public ProductItem(XmlPullParser parser) {
		super(parser);
		price = XmlParserUtils.getIntAttr(parser, "price", 0);
	}

	@Override
	public void printTree(int lv) {
		String tab = "";
		for (int i = 0; i < lv; ++i)
			tab += "   ";
		Log.e("TREE", tab + "PList:Product : id = " + id + " name = " + name + " price = " + price + " url = " + url + " path = " + path);
	}
}
