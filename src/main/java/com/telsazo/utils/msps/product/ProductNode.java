/*
 * Base node for the product tree. The constructor copies the id, name, url, path and desc
 * attributes from the parser's current start tag, so it must run while the parser sits on that
 * tag. printTree does nothing here and is overridden by subclasses.
 */
package com.telsazo.utils.msps.product;

import com.telsazo.utils.builder.XmlParserUtils;

import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;

public class ProductNode implements Serializable {
	public String id;
	public String name;
	public String url;
	public String path;
	public String desc;

	public ProductNode(XmlPullParser parser) {
		this.id = XmlParserUtils.getAttr(parser, "id");
		this.name = XmlParserUtils.getAttr(parser, "name");
		this.url = XmlParserUtils.getAttr(parser, "url");
		this.path = XmlParserUtils.getAttr(parser, "path");
		this.desc = XmlParserUtils.getAttr(parser, "desc");
	}

	public void printTree(int lv) {
	}

}
