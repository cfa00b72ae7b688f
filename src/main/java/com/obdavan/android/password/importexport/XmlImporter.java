/*
 * Reads the item layout that XmlExporter writes, using a pull parser, and turns each item element
 * into one ContentValues row for ImportBase. values acts as the state of the walk: it is null
 * outside an item, so the loginbook root, its version attribute and anything else outside items
 * are ignored.
 */
package com.obdavan.android.password.importexport;

import android.content.ContentValues;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.obdavan.android.password.PasswordApplication;

public class XmlImporter extends ImportBase {
	
	@Override
	public void parse(PasswordApplication inPasswordApplication, InputStream is) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		// A null encoding lets the parser detect it from the stream and its XML declaration.
		parser.setInput(is, null);
		int eventType = parser.getEventType();
		ContentValues values = null;
		while (eventType != XmlPullParser.END_DOCUMENT){
	         String name = null;
	         switch (eventType){
	            case XmlPullParser.START_DOCUMENT:
	                break;
	            case XmlPullParser.START_TAG:
	                name = parser.getName();
	                if (name.equalsIgnoreCase("item")){
	                    values = new ContentValues();
	                    // The id attribute is copied as text; when it is missing,
	                    // getAttributeValue gives null.
	                    values.put("_id", parser.getAttributeValue(null, "id"));
	                } else if (values != null) {
	                	// nextText consumes the element's text and its end tag, so a child's
	                	// END_TAG never reaches the switch; a field containing nested elements
	                	// makes nextText throw.
	                	putColumn(values, name, parser.nextText());
	                }
	              break;
	              
	            case XmlPullParser.END_TAG:
	            	name = parser.getName();
	                if (name.equalsIgnoreCase("item") && values != null){
	                    addRow(values);
	                    values = null;
	                }
	            	break;
	         }
	         eventType = parser.next();
	    }
		return;
	}
	
}
