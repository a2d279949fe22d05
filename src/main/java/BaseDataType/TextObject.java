package BaseDataType;

/**
 * The text handed to the Circle share API with a share; starts as null.
 */
public class TextObject {
	public String text = null;
}
