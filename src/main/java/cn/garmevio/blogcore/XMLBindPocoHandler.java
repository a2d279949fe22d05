/*
 * A SAX handler that collects the text of the poco-id, password and nickname elements.
 * startElement records the element's local name, characters appends text while inside one of the
 * three, and endElement clears the name so text outside an element is ignored. After parsing, the
 * getters return null for any element that was absent.
 */
package cn.garmevio.blogcore;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLBindPocoHandler extends DefaultHandler
{
	private String currentElement;
	
	private static final String TAG_POCO_ID = "poco-id";
	private static final String TAG_PASSWORD = "password";
	private static final String TAG_NICKNAME = "nickname";
	
	private String pocoId;
	private String password;
	private String nickname;
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);
		// Matches on localName, not qName.
		currentElement = localName;
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		super.endElement(uri, localName, qName);
		currentElement = null;
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);
		// A parser may split one text node over several calls, so each field adds the new chunk to
		// what it already holds. A repeated element is joined into a single string.
		String text = new String(ch, start, length);
		
		if(TAG_POCO_ID.equals(currentElement))
		{
			pocoId = pocoId == null ? text : pocoId + text;
		}
		else if(TAG_PASSWORD.equals(currentElement))
		{
			password = password == null ? text : password + text;
		}
		else if(TAG_NICKNAME.equals(currentElement))
		{
			nickname = nickname == null ? text : nickname + text;
		}
	}
	
	public String getPocoId()
	{
		return pocoId;
	}
	
	public String getPassword()
	{
		return password;
	}
	
	public String getNickname()
	{
		return nickname;
	}
}
