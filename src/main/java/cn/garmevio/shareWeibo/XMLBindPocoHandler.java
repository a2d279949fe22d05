/*
 * A SAX handler that gathers the text of the poco-id, password and nickname elements. startElement
 * records the current element's local name and clears the matching field; characters appends text
 * while one of these elements is open; endElement clears the current name. The getters are read
 * after parsing ends. A field whose element never appeared stays null, and if an element repeats,
 * only the text of its last occurrence remains.
 */
package cn.garmevio.shareWeibo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLBindPocoHandler extends DefaultHandler {

	private String pocoId;
	private String password;
	private String currentElement;
	private String nickname;

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		String data = new String(ch, start, length);
		// Each call appends to the field, so a value that arrives in several chunks is kept whole.
		if ("poco-id".equals(currentElement)) {
			pocoId = pocoId == null ? data : pocoId + data;
		}else if("password".equals(currentElement)){
			password = password == null ? data : password + data;
		}else if("nickname".equals(currentElement)){
			nickname = nickname == null ? data : nickname + data;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Clearing the name stops whitespace or text after the closing tag from being appended to
		// the last field.
		currentElement = null;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPassword() {
		return password;
	}

	public String getPocoID() {
		return pocoId;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		currentElement = localName;
		// Resetting here means the field holds only the text of this occurrence, not earlier ones.
		if ("poco-id".equals(localName)) {
			pocoId = null;
		}else if("password".equals(localName)){
			password = null;
		}else if("nickname".equals(localName)){
			nickname = null;
		}
	}

}
