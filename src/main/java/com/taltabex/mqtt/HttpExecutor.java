/*
 * Performs blocking GET and POST requests through Apache HttpClient and returns the response body
 * as a string, or null when executing or reading fails. The public entry points differ only in how
 * they supply files, the cookie and the multipart flag, and each ends in executeRequest. That
 * method builds a new client per call and assembles a query string, a multipart body or a joined
 * name=value body. It wraps POST bodies so written bytes reach an optional HttpProgressListener,
 * then shuts the client's connection manager down after reading the reply.
 */
package com.taltabex.mqtt;

import android.util.Pair;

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
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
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
 * Http request executor
 */
public class HttpExecutor {
	
	/**
	 * onUploadProgress receives the POST body's declared length and the running count of bytes
	 * written, both narrowed from long to int.
	 */
	public interface HttpProgressListener{
		void onUploadProgress(int totalSize, int size);
		void onDownloadProgress(int totalSize, int size);
	}
	
	/**
	 * Internal hook that CountingOutputStream calls with the cumulative byte total after each
	 * write.
	 */
	private interface OnUploadListener{
		void onProgress(long currentSize);
	}
	
	/**
	 * Both createSocket overloads use the TLS context built in the constructor, so sockets for the
	 * https scheme get the platform's default trust managers rather than the keystore passed to
	 * super.
	 */
	class SSLSocketFactoryEx extends SSLSocketFactory {

		SSLContext sslContext = SSLContext.getInstance("TLS");

		public SSLSocketFactoryEx(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			// Trust the system's default certificate authorities
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);

			sslContext.init(null, tmf.getTrustManagers(), null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException {
			return sslContext.getSocketFactory().createSocket(socket, host,
					port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}
	}
	
	/**
	 * One file part: name is the form field, path the local file sent as the part's content, and
	 * fileName an optional name sent to the server, replaced by the file's own name when null or
	 * empty.
	 */
	public static class PostFile{
		public String path;
		public String name;
		public String fileName;
		
		public PostFile(){
			
		}
		
		public PostFile(String name, String path){
			this.path = path;
			this.name = name;
		}
		
		public PostFile(String name, String path, String fileName){
			this.path = path;
			this.name = name;
			this.fileName = fileName;
		}
	}
	
	/**
	 * Shortcut for requestWithMode with multipart on and no cookie.
	 */
	public String request(String urlStr, String method, ArrayList<Pair<String,String>> args, ArrayList<Pair<String,String>> binArgs, HttpProgressListener listener){
		return requestWithMode(urlStr, method, args, binArgs, true, listener);
	}
	
	/**
	 * Each pair becomes a PostFile with the field name from first and the path from second,
	 * leaving fileName null. A null binArgs yields an empty list, which executeRequest treats as
	 * having no files.
	 */
	public String requestWithMode(String urlStr, String method, ArrayList<Pair<String,String>> args, ArrayList<Pair<String,String>> binArgs, boolean multipart, HttpProgressListener listener){
		ArrayList<PostFile> binArgs2 = new ArrayList<PostFile>();
		if(binArgs!=null){
			for(int i=0; i<binArgs.size(); i++){
				Pair<String, String> p = binArgs.get(i);
				PostFile pf = new PostFile();
				pf.name = p.first;
				pf.path = p.second;
				binArgs2.add(pf);
			}
		}
		return executeRequest(urlStr, method, args, binArgs2, null, multipart, listener);
	}
	
	/**
	 * Same conversion as requestWithMode, but the body is always multipart and the cookie is
	 * attached as a Cookie header when non-empty.
	 */
	public String requestWithCookie(String urlStr, String method, ArrayList<Pair<String,String>> args, ArrayList<Pair<String, String>> binArgs, String cookie, HttpProgressListener listener){
		ArrayList<PostFile> binArgs2 = new ArrayList<PostFile>();
		if(binArgs!=null){
			for(int i=0; i<binArgs.size(); i++){
				Pair<String, String> p = binArgs.get(i);
				PostFile pf = new PostFile();
				pf.name = p.first;
				pf.path = p.second;
				binArgs2.add(pf);
			}
		}
		return executeRequest(urlStr, method, args, binArgs2, cookie, true, listener);
	}
	
	/**
	 * Do request with http.
	 * @param urlStr (String) URL of http service
	 * @param method (String) Request method, "GET" or "POST".
	 * @param args (ArrayList<Pair<String,String>>) Arguments in the format of name-value pair
	 * @param binArgs (ArrayList<PostFile>) Files to post
	 * @param cookie (String) Cookie string
	 * @param listener (request listener) Progress listener
	 * @return request result (String) 
	 */
	public String requestWithFiles(String urlStr, String method, ArrayList<Pair<String,String>> args, ArrayList<PostFile> binArgs, String cookie, HttpProgressListener listener){
		return executeRequest(urlStr, method, args, binArgs, cookie, true, listener);
	}
	
	/**
	 * Exceptions while assembling the request, such as a null argument value, are not caught here;
	 * only execution and reading are guarded.
	 */
	public String executeRequest(String urlStr, String method, ArrayList<Pair<String,String>> args, ArrayList<PostFile> binArgs, String cookie, boolean multipart, final HttpProgressListener listener){
		HttpClient httpclient = null;
		String strResult = null;
		
		KeyStore trustStore;

		// The socket read timeout scales with the file count: 30000 ms with no files, otherwise
		// 30000 ms per file, so three files give 90000 ms. Connect and pool timeouts stay at 30000
		// ms.
		int dataLen = 30000;
		if(binArgs!=null && binArgs.size()>0){
			dataLen = binArgs.size()*30000;
		}

		// The prefix test is case-sensitive, so "HTTPS" URLs take the plain branch. If building
		// the TLS client throws, it falls back to a default client configured like the plain-http
		// one.
		if(urlStr.startsWith("https")){
			try {
				trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
				// A KeyStore must be loaded before use; loading from a null stream gives an empty,
				// initialised store for the superclass constructor.
				trustStore.load(null, null);
	
				SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore);
				sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

				BasicHttpParams params = new BasicHttpParams();
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(params, "ISO-8859-1");

				// With expect-continue, the client sends the headers first and waits for the
				// server's 100 response before streaming the body.
				HttpProtocolParams.setUseExpectContinue(params, true);
				ConnManagerParams.setTimeout(params, 30000);
				HttpConnectionParams.setConnectionTimeout(params, 30000);
				HttpConnectionParams.setSoTimeout(params, dataLen);

				SchemeRegistry schReg = new SchemeRegistry();
				schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				schReg.register(new Scheme("https", sf, 443));
				ThreadSafeClientConnManager conManager = new ThreadSafeClientConnManager(params, schReg);
				httpclient = new DefaultHttpClient(conManager, params);

				httpclient.getParams().setParameter("http.connection.timeout", 30000);
				httpclient.getParams().setParameter("http.socket.timeout", dataLen);
			} catch (Exception e) {
				e.printStackTrace();
				httpclient = new DefaultHttpClient();
				httpclient.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
				httpclient.getParams().setParameter("http.connection.timeout", 30000);
				httpclient.getParams().setParameter("http.socket.timeout", dataLen);
			}
		} else {
			httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
			httpclient.getParams().setParameter("http.connection.timeout", 30000);
			httpclient.getParams().setParameter("http.socket.timeout", dataLen);
		}
		
		
		HttpRequestBase httpost = null;
		
		// Only the exact string "GET" produces a GET; "get", "PUT" or anything else is sent as
		// POST.
		if(method.equals("GET")){
			// buildUrl URL-encodes the values. HttpGet throws IllegalArgumentException for a URL
			// it cannot parse.
			String getUrl = buildUrl(urlStr, args, true);
			try{
				HttpGet get = new HttpGet(getUrl);
				httpost = get;
			}catch(java.lang.IllegalArgumentException e){
				String getUrl2 = buildUrl(urlStr, args, true);
				HttpGet get2 = new HttpGet(getUrl2);
				httpost = get2;
			}
			if(cookie!=null && cookie.length()>0)
				httpost.addHeader("Cookie", cookie);
		} else {
		
			HttpEntity entity = null;
			
			// Plain arguments become binary parts holding their value's bytes in the platform
			// default charset. Files become octet-stream parts whose content comes from their
			// path.
			if(multipart){
				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
	
				if(args!=null && args.size()>0){
					for (int i = 0; i < args.size(); i++) {
						Pair<String, String> p = args.get(i);
						builder.addBinaryBody(p.first, p.second.getBytes());
					}
				}
				if(binArgs!=null && binArgs.size()>0){
					for (int ii = 0; ii < binArgs.size(); ii++) {
						PostFile pf = binArgs.get(ii);
						// A non-empty fileName overrides the sent filename; otherwise the last
						// path segment is used, so "/sdcard/a/photo.jpg" is sent as "photo.jpg".
						if(pf.fileName!=null && pf.fileName.length()>0){
							builder.addBinaryBody(pf.name, new File(pf.path), ContentType.APPLICATION_OCTET_STREAM, pf.fileName);
						} else {
							builder.addBinaryBody(pf.name, new File(pf.path), ContentType.APPLICATION_OCTET_STREAM, (new File(pf.path)).getName());
						}
					}
				}
	
				entity = builder.build();
			} else {
				// Pairs are joined with '&' and not URL-encoded, so [(a,1),(b,2)] gives "a=1&b=2";
				// null args give an empty body.
				String postData = "";
				if(args!=null){
					for (int i = 0; i < args.size(); i++) {
						Pair<String, String> p = args.get(i);
						if(i==0){
							postData += p.first+"="+p.second;
						} else {
							postData += "&"+p.first+"="+p.second;
						}
					}
				}
				entity = new ByteArrayEntity(postData.getBytes());
			}
			
			// An entity of unknown length reports -1 as the total, and the int casts below wrap
			// for bodies over Integer.MAX_VALUE bytes.
			final long contentLength = entity.getContentLength();

			// Progress is reported while the client writes the body, so onUploadProgress runs on
			// the thread that called executeRequest.
			ProgressOutHttpEntity pEntity = new ProgressOutHttpEntity(entity, new OnUploadListener() {
				public void onProgress(long currentSize) {
					// Total size of upload is contentLength
					if (listener != null) {
						listener.onUploadProgress((int) contentLength, (int) currentSize);
					}
				}
			});
			HttpPost post = new HttpPost(urlStr);
			httpost = post;
	
			post.setEntity(pEntity);

			if(cookie!=null && cookie.length()>0)
				post.addHeader("Cookie", cookie);
			
			// Only non-multipart posts get explicit Charset and Content-Type headers; multipart
			// posts set none here.
			if(!multipart){
				post.setHeader("Charset", "UTF-8");
				post.setHeader("Content-Type", "application/json");
			}
		}
		
		HttpResponse response = null;
		InputStream inbuffer = null;
		try {
			// The body is read whatever the status code, so the return value alone does not reveal
			// the status. Non-200 bodies are also printed to standard output. A response with no
			// entity throws on getContent, and the catch leaves the result null.
			response = httpclient.execute(httpost);
			HttpEntity resentity = response.getEntity();
			inbuffer = resentity.getContent();

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strResult = readStream(inbuffer);
			} else {
				strResult = readStream(inbuffer);
				System.out.println(""+strResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			// The per-call connection manager is shut down whether or not execution threw, so no
			// client outlives the call.
			if(httpclient!=null && httpclient.getConnectionManager()!=null)
				httpclient.getConnectionManager().shutdown();
		}

		return strResult;
	}
	
	/**
	 * Appends '?' unless the URL already contains one, then adds name=value pairs separated by
	 * '&'. Only values are encoded, so [(q,"a b")] adds "q=a+b". Null args return the URL
	 * unchanged, and an empty list still adds '?'.
	 */
	private String buildUrl(String urlStr, ArrayList<Pair<String,String>> args, boolean encode){
		String url = urlStr;
		if(args!=null){
			if(url.contains("?")){
				
			} else {
				url += "?";
			}
			try {
				for (int i = 0; i < args.size(); i++) {
					Pair<String, String> p = args.get(i);
					if (i == 0){
						if(encode)
							url += p.first + "=" + URLEncoder.encode(p.second, "UTF-8");
						else
							url += p.first + "=" + p.second;
					} else {
						if(encode)
							url += "&" + p.first + "=" + URLEncoder.encode(p.second, "UTF-8");
						else
							url += "&" + p.first + "=" + p.second;
					}
				}
			} catch (Exception e) {
			}
		}
		return url;
	}
	
	/**
	 * Lines are concatenated without separators, so a body "a\nb" returns "ab". Decoding uses the
	 * platform default charset, and a null stream gives null.
	 */
	private String readStream(InputStream is) throws IOException {  
		String result = null;  
		
		if(is==null) return result;
		
		StringBuilder sb = new StringBuilder();  
		BufferedReader r = new BufferedReader(new InputStreamReader(is), 1000);  
		for (String line = r.readLine(); line != null; line = r.readLine()) {  
			sb.append(line);  
		} 
		is.close(); 
		result = sb.toString();

		return result;  
	}

	/**
	 * Routes the wrapped entity's output through a CountingOutputStream, reusing one that is
	 * already counting so bytes are not counted twice.
	 */
	private class ProgressOutHttpEntity extends HttpEntityWrapper {

		private OnUploadListener listener;

		public ProgressOutHttpEntity(HttpEntity entity, OnUploadListener listener) {
			super(entity);
			this.listener = listener;
		}

		@Override
		public void writeTo(OutputStream outstream) throws IOException {
			OutputStream os = outstream;
			if(!(outstream instanceof CountingOutputStream))
				os = new CountingOutputStream(outstream, this.listener);
			wrappedEntity.writeTo(os);
		}
	}
	
	/**
	 * Reports the cumulative total after each write, so writes of 4096 and then 100 bytes report
	 * 4096 and then 4196. The array write is overridden because FilterOutputStream's own version
	 * forwards one byte at a time.
	 */
	private class CountingOutputStream extends FilterOutputStream {

		private OnUploadListener listener;
		private long bytesWritten = 0;

		CountingOutputStream(OutputStream out, OnUploadListener listener) {
			super(out);
			this.listener = listener;
		}

		@Override
		public void write(byte[] buffer, int offset, int length) throws IOException {
			out.write(buffer, offset, length);
			bytesWritten += length;
			if (listener != null) {
				listener.onProgress(bytesWritten);
			}
		}

		@Override
		public void write(int oneByte) throws IOException {
			out.write(oneByte);
			bytesWritten++;
			if (listener != null) {
				listener.onProgress(bytesWritten);
			}
		}
	}
}
