/*
 * Sends one HTTP request with a freshly built Apache client and returns the response body as text.
 * The public request methods turn (field, path) pairs into PostFile entries, and all of them end
 * in executeRequest. executeRequest picks client settings by URL scheme and builds either a GET
 * with the parameters in the query string or a POST with a multipart or form body. It then
 * executes the request and shuts the client's connection manager down. Upload progress flows from
 * ProgressOutHttpEntity through CountingOutputStream and OnUploadListener to the caller's
 * HttpProgressListener, and no state is kept between calls.
 */
package com.velrivex.utils;

import android.util.Pair;

import com.garnefen.circle.PLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * HttpExecutor 使用pair list形式的参数
 */
public class HttpExecutor {
	
	/**
	 * Describes one file part of a multipart POST: fieldName is the form field and filePath the
	 * local file. The optional fileName and mimeType override the part's filename and content
	 * type; when they are null or empty, executeRequest uses the path's last segment and
	 * application/octet-stream.
	 */
	public static class PostFile
	{
		public PostFile() { }

	    public PostFile(String fieldName, String filePath, String fileName){
	    	this.filePath = filePath;
	    	this.fieldName = fieldName;
	    	this.fileName = fileName;
	    }

	    public PostFile(String fieldName, String filePath, String mimeType, String fileName){
	    	this.filePath = filePath;
	    	this.fieldName = fieldName;
	    	this.mimeType = mimeType;
	    	this.fileName = fileName;
	    }

	    public PostFile(String fieldName, String filePath)
	    {
	    	this.filePath = filePath;
	    	this.fieldName = fieldName;
	    }

	    public String fileName;
	    public String filePath;
	    public String fieldName;
	    public String mimeType;
	}
	
	/**
	 * Receives progress from executeRequest on the thread that sends the request; onUploadProgress
	 * gets the entity's total length and the running count of bytes written so far, both narrowed
	 * to int.
	 */
	public interface HttpProgressListener {
		public void onUploadProgress(int totalSize, int current);
		public void onDownloadProgress(int totalSize, int current);
	}
	
    /**
     * Multipart request whose file pairs are (field name, file path); it only fixes multipart to
     * true.
     */
    public String requestWithPairs(String url, String method, ArrayList<Pair<String, String>> params, ArrayList<Pair<String, String>> files, HttpProgressListener listener)
    {
    	return requestWithPairsMultipart(url, method, params, files, true, listener);
    }
    
    /**
     * Converts each (field name, file path) pair into a PostFile with no fileName or mimeType, so
     * each part is named after the file's last path segment and sent as application/octet-stream.
     * A null files list becomes an empty one, and no cookie is sent.
     */
    public String requestWithPairsMultipart(String url, String method, ArrayList<Pair<String, String>> params, ArrayList<Pair<String, String>> files, boolean multipart, HttpProgressListener listener)
    {
    	ArrayList<PostFile> localFiles = new ArrayList<HttpExecutor.PostFile>();
    	if(files != null)
    	{
	    	for (int i = 0; i < files.size(); i++) {
				Pair<String, String> pair = files.get(i);
				PostFile file = new PostFile();
				file.fieldName = pair.first;
				file.filePath = pair.second;
				localFiles.add(file);
			}
    	}
    	
    	return executeRequest(url, method, params, localFiles, null, multipart, listener);
    }
    
    /**
     * Same pair-to-PostFile conversion as requestWithPairsMultipart, but adds a Cookie header and
     * always sends multipart.
     */
    public String requestWithPairsCookie(String url, String method, ArrayList<Pair<String, String>> params, ArrayList<Pair<String, String>> files, String cookie, HttpProgressListener listener)
    {
    	ArrayList<PostFile> localFiles = new ArrayList<HttpExecutor.PostFile>();
    	if(files != null)
    	{
	    	for (int i = 0; i < files.size(); i++) {
				Pair<String, String> pair = files.get(i);
				PostFile file = new PostFile();
				file.fieldName = pair.first;
				file.filePath = pair.second;
				localFiles.add(file);
			}
    	}
    	
    	return executeRequest(url, method, params, localFiles, cookie, true, listener);
    }
    
    /**
     * Passes fully described PostFile entries straight through, so callers can set per-file names
     * and content types.
     */
    public String requestWithFiles(String url, String method, ArrayList<Pair<String, String>> params, ArrayList<PostFile> files, String cookie, HttpProgressListener listener)
    {
    	return executeRequest(url, method, params, files, cookie, true, listener);
    }
    
    /**
     * Returns the response body for any status code, or null when building, sending or reading
     * fails inside the guarded block; a null url or method throws before that. Only the exact
     * string "GET" produces a GET, and any other method value, including "get" or "PUT", sends a
     * POST.
     */
    public String executeRequest(String url, String method, ArrayList<Pair<String, String>> params, ArrayList<PostFile> files, String cookie, boolean multipart, HttpProgressListener listener)
    {
    	// The socket read timeout grows with the upload at 30 s per file, so 3 files give 90000
    	// ms; with no files it stays at 30 s.
    	int socketTimeOut = 30000;
    	if(files != null && files.size() > 0)
    		socketTimeOut = files.size() * 30000;
    	
    	final long contentLength;
    	DefaultHttpClient httpclient = null;
    	if(url.startsWith("https"))
    	{
	    	try {
				// A KeyStore must be loaded before use, here as an empty store from null input,
				// before the socket factory constructor can take it.
				KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
				trustStore.load(null, null);
	
	            SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore);
	            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
	
	            BasicHttpParams params1 = new BasicHttpParams();
	            HttpProtocolParams.setVersion(params1, HttpVersion.HTTP_1_1);
	            HttpProtocolParams.setContentCharset(params1, "ISO-8859-1");
	            // With expect-continue on, a POST sends its headers first and waits for the
	            // server's go-ahead before streaming a possibly large body.
	            HttpProtocolParams.setUseExpectContinue(params1, true);
	            
	          //设置连接管理器的超时
	            ConnManagerParams.setTimeout(params1, 30000);
	                    
	          //设置连接超时  
	            HttpConnectionParams.setConnectionTimeout(params1, 30000);
	                    
	          //设置socket超时  
	            HttpConnectionParams.setSoTimeout(params1, socketTimeOut);
	            
	            // The registry maps each scheme to its socket factory and default port, so https
	            // URLs go through SSLSocketFactoryEx while plain http still works on the same
	            // client.
	            SchemeRegistry schReg = new SchemeRegistry();
	            schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	            schReg.register(new Scheme("https", sf, 443));
	
	            ThreadSafeClientConnManager conManager = new ThreadSafeClientConnManager(params1, schReg);
	            
	            httpclient = new DefaultHttpClient(conManager, params1);
	            
	            httpclient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 30000);
	            httpclient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, socketTimeOut);
	        } catch (Exception e) {
	            // If any key store or TLS setup step throws, a default client with the same
	            // protocol version and timeouts is used instead, so the request still goes out.
	            e.printStackTrace();
	            httpclient = new DefaultHttpClient();
	            httpclient.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
	            httpclient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 30000);
	            httpclient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, socketTimeOut);
	        }
    	}
    	else
    	{
    		// Plain http gets a default client with HTTP/1.1 and the same connect and socket
    		// timeouts.
    		httpclient = new DefaultHttpClient();
    		httpclient.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
            httpclient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 30000);
            httpclient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, socketTimeOut);
    	}
    	
    	HttpRequestBase requestBase = null;
        
        if(method.equals("GET"))
        {
        	// Values are first appended unencoded. If HttpGet rejects the resulting URI with
        	// IllegalArgumentException, the catch rebuilds the URL with each value passed through
        	// Base64.encode and tries once more.
        	String buildUrl = buildGetUrlBase64(url, params, false);
        	
        	PLog.debug("mhttp", "http get url--->" + buildUrl);
        	
        	try {
        		HttpGet request = new HttpGet(buildUrl);
        		if(cookie != null && cookie.length() > 0){
					 request.addHeader("Cookie", cookie);
				}
				requestBase = request;
			} catch(IllegalArgumentException e) {//url错误的处理
				String buildUrlBase64 = buildGetUrlBase64(url, params, true);
				HttpGet request = new HttpGet(buildUrlBase64);
        		if(cookie != null && cookie.length() > 0){
					 request.addHeader("Cookie", cookie);
				}
				requestBase = request;
			}
        }
        else
        {
        	HttpEntity httpEntity = null;
        	
        	if(multipart){
	        	// Browser-compatible mode writes the part headers in the form browsers send.
	        	MultipartEntityBuilder builder = MultipartEntityBuilder.create();
	            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
	            
	            if(params != null && params.size() > 0)
	            {
	            	for (int i = 0; i < params.size(); i++) {
	        			Pair<String, String> pair = params.get(i);
	        			// Ordinary parameters also go in as binary parts holding the value's bytes
	        			// in the platform default charset, and they are added before any file
	        			// part.
	        			builder.addBinaryBody(pair.first, pair.second.getBytes());
	        		}
	            }
	            
	            if(files != null && files.size() > 0)
	            {
	            	for (int i = 0; i < files.size(); i++) {
	            		PostFile file = files.get(i);
	            		// The part's filename is fileName when set, otherwise the file's last path
	            		// segment, so "/sdcard/a.jpg" gives "a.jpg". The content type is mimeType
	            		// with a UTF-8 charset when set, otherwise application/octet-stream. The
	            		// file itself is read only when the entity is written.
	            		if (file.fileName != null && file.fileName.length() > 0) {
	        				if (file.mimeType != null && file.mimeType.length() > 0) {
	        					builder.addBinaryBody(file.fieldName, new File(file.filePath), ContentType.create(file.mimeType, Consts.UTF_8), file.fileName);
	        				} else {
	        					builder.addBinaryBody(file.fieldName, new File(file.filePath), ContentType.APPLICATION_OCTET_STREAM, file.fileName);
	        				}
	        			}
	        			else
	        			{
	        				if (file.mimeType != null && file.mimeType.length() > 0) {
	        					builder.addBinaryBody(file.fieldName, new File(file.filePath), ContentType.create(file.mimeType, Consts.UTF_8), new File(file.filePath).getName());
	        				} else {
	        					builder.addBinaryBody(file.fieldName, new File(file.filePath), ContentType.APPLICATION_OCTET_STREAM, new File(file.filePath).getName());
	        				}
	        			}
	            	}
	            }
	            
	            httpEntity = builder.build();
        	}else{
        		// The form body joins pairs as key=value separated by '&' and applies no URL
        		// encoding, so keys and values are sent exactly as given; a null params list gives
        		// an empty body.
        		String paramString = "";
    			if (params != null) {
    				for (int i = 0; i < params.size(); i++) {
    					Pair<String, String> pair = params.get(i);
    					if(i != 0)
    						paramString += "&";
    	
    					paramString += pair.first + "=" + pair.second;
    				}
    			}
        		
        		httpEntity = new ByteArrayEntity(paramString.getBytes());
        	}
            // for progress listener...
            contentLength = httpEntity.getContentLength();
            // contentLength is captured once, so every progress callback reports the same total.
            // An entity that cannot tell its length reports -1, and the listener then receives
            // that as totalSize; a null listener simply skips the callback.
            OnUploadListener onUploadListener = new OnUploadListener() {
				
				@Override
				public void onBytesWritten(long size) {
					if(listener != null)
						listener.onUploadProgress((int)contentLength, (int)size);
				}
			};
            
        	// Wrapping the entity makes every byte the client writes pass through
        	// CountingOutputStream, which is what drives the upload callbacks.
        	ProgressOutHttpEntity outEntity = new ProgressOutHttpEntity(httpEntity, onUploadListener);
            
            HttpPost request = new HttpPost(url);
            requestBase = request;
            request.setEntity(outEntity);
            
            if(cookie != null && cookie.length() > 0){
				 request.addHeader("Cookie", cookie);
			}
            
            // The form headers are set only for the non-multipart body, because a multipart entity
            // supplies its own Content-Type carrying the boundary.
            if(!multipart){
            	request.setHeader("Charset", "UTF-8");
            	request.setHeader("Content-Type","application/x-www-form-urlencoded");
            }
        }
        
        try {
			// The body is read here, inside the try, before the finally block shuts the connection
			// manager down and closes its connections. A response without an entity throws, is
			// caught, and leads to the null return.
			HttpResponse response = httpclient.execute(requestBase);
			InputStream inputStream = response.getEntity().getContent();
			
			PLog.debug("mhttp", "status code--->" + response.getStatusLine().getStatusCode());
			
			// Both branches return the body, so the return value alone does not distinguish a 200
			// from another status; a non-200 body is also printed to standard output.
			if(response.getStatusLine().getStatusCode() == 200){
				return readStreamToString(inputStream);
			}
			else
			{
				String result = readStreamToString(inputStream);
				System.out.println(""+result);
				return result;
			}
		}catch (Exception e) {
			PLog.debug("mhttp", "exception msg--->" + e.getMessage());
			e.printStackTrace();
		} finally {
			// Shutting the manager down closes this client's connections, and because each call
			// builds a new client, nothing is reused across requests.
			if (httpclient != null && httpclient.getConnectionManager() != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
    	return null;
    }
    
    /**
     * Socket factory whose createSocket overrides use its own TLS SSLContext rather than the one
     * built from the key store passed to the super constructor.
     */
    class SSLSocketFactoryEx extends SSLSocketFactory {
        /**
         * The initializer runs after super(truststore) and before the constructor body, so the
         * context exists when init is called. It may throw the checked NoSuchAlgorithmException
         * only because the constructor declares it. init(null, null, null) selects the platform's
         * default key managers, trust managers and random source.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public SSLSocketFactoryEx(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // 使用系统默认的证书校验
            sslContext.init(null, null, null);
        }

        /**
         * Layers TLS over an already connected socket, such as one tunnelled through a proxy;
         * autoClose decides whether closing the TLS socket also closes the underlying one.
         */
        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        /**
         * Returns an unconnected TLS socket from the same context, which the client connects
         * afterwards.
         */
        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }
    
    /**
     * Appends the pairs as a query string, URL-encoding each value as UTF-8 when encode is set;
     * keys are never encoded. A '?' is added only when the URL has none, and an exception stops
     * the loop and returns what was built so far.
     */
    private String buildGetUrl(String url, ArrayList<Pair<String, String>> params, boolean encode)
    {
    	String finalUrl = url;
    	
    	if(params != null)
    	{
    		if(!finalUrl.contains("?"))
    			finalUrl += "?";

    		try {
				for(int i = 0; i < params.size(); i++)
				{
					Pair<String, String> pair = params.get(i);
					
					if(i != 0)
						finalUrl += "&";
					if(encode)
						finalUrl += pair.first + "=" + URLEncoder.encode(pair.second, "UTF-8");
					else
						finalUrl += pair.first + "=" + pair.second;
				}
			} catch (Exception e) {
			}
    		
    		
    	}
    	
    	return finalUrl;
    }
    
    private String buildGetUrlBase64(String url, ArrayList<Pair<String, String>> params, boolean encode)
    {
    	String finalUrl = url;
    	
    	if(params != null)
    	{
    		if(!finalUrl.contains("?"))
    			finalUrl += "?";
    		else
    		{
    			String endstr = finalUrl.substring(finalUrl.length()-1);
    			if(endstr.equals("&"))
    			{
    				
    			}
    			else
    			{
    				finalUrl += "&";
    			}
    		}
    		try {
				for(int i = 0; i < params.size(); i++)
				{
					
						
						Pair<String, String> pair = params.get(i);
						
						
							
						
						if(i != 0)
							finalUrl += "&";
						if(encode)
							finalUrl += pair.first + "=" + Base64.encode(pair.second.getBytes());
						else
							finalUrl += pair.first + "=" + pair.second;
					
				}
			} catch (Exception e) {
			}
    		
    		
    	}
    	
    	return finalUrl;
    }
    
    /**
     * Reads the whole stream line by line in the platform default charset and closes it. Line
     * terminators are dropped, so "a\nb" becomes "ab", and a null stream returns null.
     */
    private String readStreamToString(InputStream in) throws IOException {
    	if (in == null)
    		return null;
    	
    	StringBuilder sb = new StringBuilder();
    	BufferedReader br = new BufferedReader(new InputStreamReader(in), 1000);
    	String line = br.readLine();
    	while (line != null) {
    		sb.append(line);
    		line = br.readLine();
    	}
    	in.close();
    	return sb.toString();
    }

    /**
     * Used to provide file upload progress notification.
     * 
     */
    private interface OnUploadListener {
        /**
         * Receives the running total of bytes written so far, not the size of the latest write.
         */
        public void onBytesWritten(long size);
    }

    /**
     * Counts every byte passed to the wrapped stream. The array write is overridden to hand the
     * whole block to out at once, since FilterOutputStream's own version would route it through
     * write(int) byte by byte. Calls to write(byte[]) from the base class still land in that
     * override, so each byte is counted exactly once.
     */
    private class CountingOutputStream extends FilterOutputStream {
        private OnUploadListener listener;
        private long bytesWritten = 0;

        CountingOutputStream(final OutputStream out,
                             final OnUploadListener listener) {
            super(out);
            this.listener = listener;
        }

        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            this.bytesWritten += len;
            if (listener != null) {
            	listener.onBytesWritten(this.bytesWritten);
            }
        }

        public void write(int b) throws IOException {
            out.write(b);
            this.bytesWritten++;
            if (listener != null) {
            	listener.onBytesWritten(this.bytesWritten);
            }
        }
    }

    /**
     * Wrapper entity whose writeTo counts bytes; length, content type and streaming behaviour come
     * from the wrapped entity through HttpEntityWrapper.
     */
    private class ProgressOutHttpEntity extends HttpEntityWrapper {
        private OnUploadListener listener;

        public ProgressOutHttpEntity(final HttpEntity entity,
                                     final OnUploadListener listener) {
            super(entity);
            this.listener = listener;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            // A stream that is already counting is reused as is, so wrapping twice never counts
            // the same bytes twice.
            wrappedEntity.writeTo(out instanceof CountingOutputStream ? out : new CountingOutputStream(out, this.listener));
        }
    }
}
