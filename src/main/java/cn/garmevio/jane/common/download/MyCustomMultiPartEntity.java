/*
 * Wraps Apache's MultipartEntity so that, while the body is written, a listener receives the
 * running total of bytes written. writeTo sends the output through CountingOutputStream, whose
 * write overloads forward to the real stream, add to one counter and report it.
 */
package cn.garmevio.jane.common.download;

import android.util.Log;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MyCustomMultiPartEntity extends MultipartEntity
{

    private final CustomProgressListener progressListener;

    public MyCustomMultiPartEntity( final CustomProgressListener listener )
    {
       super();
       this.progressListener = listener;
    }

    @Override
    public void writeTo( final OutputStream outstream ) throws IOException
    {
       // A new counting stream is made on each writeTo call, so the total starts from zero every
       // time the entity is written.
       super.writeTo( new CountingOutputStream( outstream, this.progressListener ) );
    }

    public static interface CustomProgressListener
    {
          /**
           * transferred is the total number of bytes written so far in this writeTo call, not the
           * size of the last chunk.
           */
          void onProgress(long transferred);
    }

    public static class CountingOutputStream extends FilterOutputStream
    {

       private final CustomProgressListener listener;
       private long transferred;

       public CountingOutputStream( final OutputStream out, final CustomProgressListener listener )
       {
          super( out );
          this.listener = listener;
          this.transferred = 0;
       }

       /**
        * Overridden so that a block reaches the wrapped stream in one call; FilterOutputStream's
        * version would write it one byte at a time through write(int).
        */
       @Override
       public void write( byte[] b, int off, int len ) throws IOException
       {
          out.write( b, off, len );
          this.transferred += len;
          if(listener!=null) {
              this.listener.onProgress(this.transferred);
          }
       }

       @Override
       public void write( int b ) throws IOException
       {
          out.write( b );
          this.transferred++;
          if(listener!=null) {
              this.listener.onProgress(this.transferred);
          }
       }
        @Override
        public void write(byte[] b) throws IOException {
            // Writes to out directly. Going through super.write(b) would reach write(b, off, len)
            // here and count the same bytes twice.
            out.write(b);
            this.transferred+=b.length;
            Log.d("AAAAA","transferred=>"+this.transferred);
            if(listener!=null) {
                this.listener.onProgress(this.transferred);
            }
        }
    }

}
