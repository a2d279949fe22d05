/*
 * Wraps each writeTo stream in a counter, so the listener gets the running total of body bytes
 * written after every write. A new counter is made on each writeTo call, so the total starts again
 * at zero each time. The listener may be null; bytes are still counted, but nobody is told.
 */
package cn.garmevio.jane.common.download;

import org.apache.http.entity.mime.HttpMultipartMode;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class CustomMultiPartEntity extends org.apache.http.entity.mime.MultipartEntity{

	private final CustomProgressListener listener;

	public CustomMultiPartEntity(final CustomProgressListener listener)
	{
		super();
		this.listener=listener;
	}

	public CustomMultiPartEntity(final HttpMultipartMode mode, final CustomProgressListener listener)
	{
		super(mode);
		this.listener=listener;
	}

	public CustomMultiPartEntity(
			final HttpMultipartMode mode, final String boundary, final Charset charset, final CustomProgressListener listener)
			{
		super(mode, boundary, charset);
		this.listener=listener;
			}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException
	{
		super.writeTo(new CountingOutputStream(outstream, this.listener));
	}

	public static interface CustomProgressListener 
	{
		void onProgress(long progress);
	}

	public static class CountingOutputStream extends FilterOutputStream
	{	
		private final CustomProgressListener listener;
		private long count;

		public CountingOutputStream(final OutputStream out, final CustomProgressListener listener)
		{
			super(out);
			this.listener=listener;
			this.count=0;
		}

		@Override
		public void write(byte[] buffer, int offset, int length) throws IOException
		{
			// Bytes are counted only after the wrapped write returns, so a write that throws adds
			// nothing and fires no callback.
			out.write(buffer, offset, length);
			this.count+=length;
			if(this.listener!=null){
				this.listener.onProgress(this.count);
			}
		}

		@Override
		public void write(byte[] buffer) throws IOException
		{
			// Writes straight to the wrapped stream rather than through the three-argument write,
			// so each buffer is counted exactly once.
			out.write(buffer);
			this.count+=buffer.length;
			if(this.listener!=null){
				this.listener.onProgress(this.count);
			}
		}


		@Override
		public void write(int oneByte) throws IOException
		{
			out.write(oneByte);
			this.count++;
			if(this.listener!=null){
				this.listener.onProgress(this.count);
			}
		}

	}
}
