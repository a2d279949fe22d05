package cn.garmevio.jane.toolbox;

import java.util.Locale;

/**
 * Where a Fresco image comes from. Each Scheme turns a path (or a drawable id) into the URI
 * Fresco loads: http and https URLs, local files, assets and the app's drawables.
 */
public class FrescoLoader
{
	public enum Scheme
	{
		HTTP("http"), HTTPS("https"), FILE("file"), ASSETS("asset"), DRAWABLE("res");

		private final String scheme;

		Scheme(String scheme)
		{
			this.scheme = scheme;
		}

		/** Whether the URI is of this scheme. */
		public boolean belongsTo(String uri)
		{
			return uri != null && uri.toLowerCase(Locale.US).startsWith(scheme + "://");
		}

		public boolean matches(String uri)
		{
			return belongsTo(uri);
		}

		/**
		 * The URI of path in this scheme. A path that already carries a scheme (an http URL, a
		 * file:// URI...) is returned unchanged.
		 */
		public String wrap(String path)
		{
			if (path == null) return null;
			if (path.contains("://")) return path;
			if (this == HTTP || this == HTTPS) return scheme + "://" + path;
			String p = path.startsWith("/") ? path.substring(1) : path;
			return this == FILE ? "file:///" + p : scheme + ":///" + p;
		}

		@Override
		public String toString()
		{
			return scheme;
		}
	}
}
