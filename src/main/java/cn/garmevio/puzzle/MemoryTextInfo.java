package cn.garmevio.puzzle;

/**
 * A text that the user edited in one template, kept so that the next template's text in the same
 * place (align) shows it again.
 */
public class MemoryTextInfo {
	public String text;
	public String align;
	public String font;
	public String color;
	/** -1 while the template's own size stands. */
	public float size = -1f;
	public boolean sizeChanged;
}
