package com.velrivex.common.linktextview1;

import java.util.regex.Pattern;

/** The patterns the community finds in texts. */
public class CirclePatterns {
	/** A web link. */
	public static final Pattern LINK_PATTERN = Pattern.compile("(https?://|www\\.)[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+");
	/** A topic: text between two '#', without '#' or a line break inside. */
	public static final Pattern TOPIC = Pattern.compile("#[^#\\r\\n]+#");
}
