/*
 * Holds a category node parsed from a product XML document, together with its children, which
 * ProductManager appends in document order. printTree logs this node indented three spaces per
 * level, then recurses into every child one level deeper.
 */
package com.telsazo.utils.msps.product;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

public class ProductCategory extends ProductNode {
	public ArrayList children = new ArrayList();

	public ProductCategory(XmlPullParser parser) {
		super(parser);
	}

	@Override
	public void printTree(int lv) {
		String tab = "";
		for (int i = 0; i < lv; ++i)
			tab += "   ";
		Log.e("TREE", tab + "PList:Category : id = " + id + " name = " + name + " url = " + url + " path = " + path);

		if (children != null) {
			for (Iterator iter = children.iterator(); iter.hasNext();) {
				ProductNode e = (ProductNode) iter.next();
				e.printTree(lv + 1);
			}
		}
	}

	public void addChild(ProductNode child) {
		children.add(child);
	}

}
