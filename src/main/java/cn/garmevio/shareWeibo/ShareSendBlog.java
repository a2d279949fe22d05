/*
 * Posts a text-plus-image message to one of several sharing backends and reports the outcome
 * through listener callbacks. For Qzone, QQ and Sina, a void entry method stores the listener and
 * params in fields and calls a boolean worker on the calling thread with a fresh result map. It
 * then reads "msg", "id" and, for Sina, "code" from that map and passes them to onSendFinish. The
 * Poco and Qzone workers build multipart/form-data bodies by hand over HttpURLConnection, while
 * the QQ and Sina workers hand an Mbundle to HttpRquestUtils.openUrl and inspect its
 * mResponseCode. Replies are read as tag-delimited text through extractTagValue or as JSON through
 * org.json, and the entry methods clear their stored params and connection or request fields once
 * the worker returns.
 */
package cn.garmevio.shareWeibo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.garmevio.apiManage.utils.log.PLog;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.json.JSONObject;

public class ShareSendBlog {
	/**
	 * Applied separately as the connect timeout and the read timeout on each hand-built
	 * connection, so the connect phase and each blocking read are limited on their own rather than
	 * the whole request.
	 */
	public final static int POST_TIMEOUT = 60000;// 通信超时时间为60s
	/**
	 * Host prefixes that chooseServer picks between; sendPocoBlogRequest appends the domain and
	 * path. The UP variants are chosen for writes, and the WIFI variants when the active network
	 * is Wi-Fi.
	 */
	public final static String SERVER_IMG_M = "http://img-m";
	public final static String SERVER_IMG_WIFI = "http://img-wifi2";
	public final static String SERVER_IMG_MUP = "http://img-mup";
	public final static String SERVER_IMG_WIFIUP = "http://img-wifiup";
    /**
     * Holds the live connection while sendQzoneBlog or uploadQzoneBlog is talking to the server,
     * and is set back to null when they finish.
     */
    HttpURLConnection qzoneConnection;
    /**
     * Holds the Poco upload connection while sendPocoBlogRequest runs; it is reset to null after
     * the request completes or the file check fails.
     */
    HttpURLConnection uploadConnection;
    String logTag = "321";
    /**
     * Last prefix computed by chooseServer; each call overwrites it, so it reflects only the most
     * recent choice.
     */
    private String mServerUrl = SERVER_IMG_M;
	
	/**
	 * Returns the text between the first <name> and the first </name> in str, or an empty string
	 * when str is null or either tag is absent. No real XML parsing is done: for str
	 * "<ret>0</ret><msg>ok</msg>" and name "msg", the start tag is found at 12, the value starts
	 * at 17, the end tag is at 19, and the result is "ok". An opening tag carrying attributes does
	 * not match the plain "<name>" pattern.
	 */
	private String extractTagValue(String str, String name){
		String value = "";

		if(str != null){
			String startTag = "<" + name + ">";
			String endTag = "</" + name + ">";
			
			int begin = str.indexOf(startTag);
			int end = str.indexOf(endTag);
			if(begin != -1 && end != -1) {
				value = str.substring(begin + startTag.length(), end);
			}
		}
		
		return value;
	}
	
	/**
	 * Reads the whole body as UTF-8 and pulls three tags into a map keyed code, msg and id.
	 * Missing tags give empty strings, never nulls, so callers can call equals on the values
	 * directly. Closing the reader also closes the passed stream, because InputStreamReader closes
	 * what it wraps.
	 */
	private HashMap<String, String> parseResponseStream(InputStream in) throws IOException {
		String encode = "UTF-8";
		
	    // 读取HTTP响应
		InputStreamReader reader = new InputStreamReader(in, encode);
		BufferedReader r = new BufferedReader(reader);
		StringBuilder buf = new StringBuilder();
		String line = null;
		// readLine strips line terminators, so the body is joined without breaks; a value spanning
		// lines comes back with its lines run together.
		while ((line = r.readLine()) != null) {
			buf.append(line);
		}
		
		String str = buf.toString();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("code", extractTagValue(str, "result"));
		map.put("msg", extractTagValue(str, "message"));
		map.put("id", extractTagValue(str, "blog-id"));
		
		reader.close();
		r.close();

		return map;
	}
	
	/**
	 * Blocking upload of a text post with one image file to the Poco server. It derives a cid from
	 * an MD5 digest, fills a form map with the text fields, and optionally adds beauty fields from
	 * the effect table. It writes all text parts and then the file as one multipart body, and
	 * parses the tag-delimited reply. The returned map carries "err" on failure; after HTTP 200 it
	 * also holds code, msg and id, and err is set to msg when code is not "0000".
	 */
	HashMap<String, String> sendPocoBlogRequest(HashMap<String, Object> params) {
		// chooseServer is called with write=true, so the prefix is always an upload host: the
		// Wi-Fi upload host on Wi-Fi, otherwise the mobile upload host, including when no context
		// is given.
		String url = chooseServer(true, (Context)params.get("context")) + ".sample-share.example/myshare/mtmpfile/MobileAPI/TinyBlog/send_blog.php";
		final String LINE_END = "\r\n";
		// A random UUID serves as the multipart boundary, so its text is unlikely to occur inside
		// any field value or the image bytes.
		final String BOUNDARY = UUID.randomUUID().toString();
		
		// Cleared at the start so a cancel left over from an earlier send does not abort this one;
		// the flag is checked only once, just before the body is written.
		this.mSendCancelled = false;
		HttpURLConnection conn = null;
		HashMap<String, String> r = new HashMap<String, String>();
		
		//先获取参数列表
		String txt = (String)params.get("content");
		String uid = (String)params.get("uid");
		String pass = (String)params.get("pass");
		String gps = (String)params.get("gps");
		String filePath = (String)params.get("file");
		String classid = (String)params.get("classid");
		// Current time in epoch milliseconds, sent as the stime field.
		String stime = String.format("%d", new Date().getTime());//现在毫秒
		
		//美图效果
        int effect = (Integer)params.get("effect");
        int effectValue = (Integer)params.get("effectValue");
		
		// A missing file short-circuits to the invalid-image error without opening any connection.
		File file = new File(filePath);
		if(file != null && file.exists()){
			
			//连接服务器...
			MessageDigest md5 = null;
			try {
				md5 = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {}
			// The cid is the lowercase hex MD5 of uid, content and file path joined together, so
			// the same user sending the same text and file always produces the same 32-character
			// cid.
			md5.update((uid + txt + filePath).getBytes());
			byte[] bs = md5.digest();
			String cid = md5ToHexString(bs);
			
			try {
				conn = (HttpURLConnection) (new URL(url)).openConnection();
				// Kept in uploadConnection while this request runs; it is reset to null after the
				// try block on both success and failure.
				uploadConnection = conn;

				//设置一些关于上传的参数
		        conn.setRequestMethod("POST"); //使用POST方式
		        conn.setDoOutput(true); //允许向服务发送数据
		        conn.setDoInput(true); //允许从服务端读取数据
		        conn.setUseCaches(false); //上传数据不使用缓存
		        //请求超时
				conn.setConnectTimeout(POST_TIMEOUT);
				conn.setReadTimeout(POST_TIMEOUT);
		        //设置请求头属性
		        conn.setRequestProperty("connection", "keep-alive");//表示向服务端请求一个持久连接
		        conn.setRequestProperty("Charsert", "UTF-8");//设置请求编码
		        //表示请求参数通过body（多个参数使用boundary隔开，boundary实际上就是一个字符串）传输，并且向服务端发送了文件参数
		        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
		        
				DataOutputStream out = null;
				
				//post表单数据
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("content", txt);
				map.put("uid", uid);
				map.put("gps", gps);
				map.put("ctype", "34");
				map.put("ttime", "");
				map.put("stime", stime);
				map.put("cid", cid);
				if(pass != null && pass.length() > 0) {
					map.put("pass", pass);
				}
				if(classid != null && classid.length() > 0) {
					map.put("classid", classid);
				}
				
		        //首先组拼文本类型的参数
		        if(effect != -1 && effectValue != -1) {
		            HashMap<Integer, Integer> m = new HashMap<Integer, Integer>();
		            m.put(8321, 1065375);
		            m.put(8320, 1065376);
		            m.put(8337, 1065378);
		            m.put(8328, 1065379);
		            m.put(8329, 1065380);
		            m.put(8323, 1065381);
		            m.put(8326, 1065382);
		            m.put(8325, 1065383);
		            m.put(8336, 1065384);
		            m.put(8339, 1065385);
		            m.put(8322, 1065386);
		            m.put(8327, 1065387);
		            m.put(8340, 1065388);
		            m.put(8338, 1065389);
		            
		            if(m.containsKey(effect)) {
			        	map.put("beauty_type", "" + m.get(effect));
			        	map.put("beauty_level", "" + effectValue);
			        	map.put("phone_type", Build.MODEL);
		            }
		        }
		        
		        // This is the only cancellation point. Nothing has been sent yet, and returning
		        // here still runs the finally block that disconnects the connection.
		        if(this.mSendCancelled) {
		        	r.put("err", "取消发送");
		        	return r;
		        }
				
				//写入到服务器
				out = new DataOutputStream(conn.getOutputStream());
				StringBuilder sb = new StringBuilder();
				Set<Map.Entry<String, String>> set = map.entrySet();
				Iterator<Map.Entry<String, String>> it = set.iterator();
				// Each text part is framed as --boundary, a Content-Disposition naming the field,
				// content-type and transfer-encoding headers, a blank line, and then the value.
				// Every line ends with CRLF.
				while(it.hasNext()) {
					Map.Entry<String, String> entry = it.next();
					sb.append("--").append(BOUNDARY).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
					sb.append("Content-Type: text/plain; charset=UTF-8" + LINE_END);
					sb.append("Content-Transfer-Encoding: 8bit" + LINE_END);
					sb.append(LINE_END);
					sb.append(entry.getValue());
					sb.append(LINE_END);
				}
				// getBytes uses the platform default charset, which on Android is UTF-8 and so
				// matches the charset declared in each part.
				out.write(sb.toString().getBytes());
				
				// The file part follows the text parts under the same boundary, and only this
				// branch writes the closing --boundary-- line that terminates the body.
				if(filePath != null) {
					//写入文件图片数据
					StringBuilder split = new StringBuilder();
					split.append("Content-Disposition: form-data; name=\"picture\"; filename=\"");
					split.append(file.getName()).append("\"" + LINE_END);
					
			        DataInputStream dis;
			        int bytes = 0;
			        byte[] bufferOut = new byte[1024];
					
					//首先组拼文件类型的参数
					StringBuilder sb2 = new StringBuilder();
					sb2.append("--" + BOUNDARY + LINE_END);
		            sb2.append(split);
		            sb2.append("Content-Type: application/octet-stream; charset=UTF-8" + LINE_END);
		            sb2.append(LINE_END);
		            out.write(sb2.toString().getBytes());
		            dis = new DataInputStream(new FileInputStream(file));
		            try {
		                // Streams the image in 1024-byte chunks, writing exactly the count each
		                // read returns so the final partial chunk is not padded.
		                while ((bytes = dis.read(bufferOut)) != -1) {
		                    out.write(bufferOut, 0, bytes);
		                }
		            } finally {
		                dis.close();
		            }
		            // CRLF ends the file data; the closing boundary then carries two trailing
		            // dashes to mark the end of the multipart body.
		            out.write(LINE_END.getBytes());
		            byte[] end_data = ("--" + BOUNDARY + "--" + LINE_END).getBytes();
		            out.write(end_data);
		            out.flush();
				}
	            
                // Blocks until the status line arrives, bounded by the read timeout.
                final int code = conn.getResponseCode();
				if(code == 200) {
					//读取返回数据
					InputStream in = conn.getInputStream();
					r = parseResponseStream(in);
					if(r != null) {
				        String resultCode = r.get("code");
				        // The server reports success as result "0000"; any other value copies the
				        // server message into err, so callers detect failure by the presence of
				        // err.
				        if(!resultCode.equals("0000")) {
	                        r.put("err", r.get("msg"));
				        }
					}
					in.close();
				}
				else
				{
					// A non-200 status is put into err as its numeric text, e.g. "500".
					r.put("err", Integer.toString(code));
				}
				out.close();
			} catch (Exception e) {
				if(e.getMessage() != null) {
				}
				r.put("err", "连接服务器失败");
			} finally {
				// Runs on every exit from the try, including the early cancel return.
				if (conn != null) {
					conn.disconnect();
				}
			}
			this.uploadConnection = null;
		}
		else
		{
			r.put("err", "无效图片文件");
		    this.uploadConnection = null;
		}
		return r;
	}
    
    /**
     * Picks a host prefix from whether the request writes and whether the active network is Wi-Fi,
     * stores it in mServerUrl and returns it. Case by case: write on Wi-Fi gives
     * SERVER_IMG_WIFIUP, write otherwise gives SERVER_IMG_MUP, read on Wi-Fi gives
     * SERVER_IMG_WIFI, and read otherwise gives SERVER_IMG_M. A null context or no active network
     * falls back to the mobile hosts.
     */
    public String chooseServer(boolean write, Context context) {
        mServerUrl = SERVER_IMG_M;
        if(write) {
            mServerUrl = SERVER_IMG_MUP;
        }
        
        if(context != null) {
            // getActiveNetworkInfo returns null when no network is connected, which the next check
            // turns into the mobile default.
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if(info != null) {
                if(info.getType() == ConnectivityManager.TYPE_WIFI) {
                    if(!write) {
                        mServerUrl = SERVER_IMG_WIFI;
                    } else {
                        mServerUrl = SERVER_IMG_WIFIUP;
                    }
                }
            }
        }
        
        return mServerUrl;
    }
	
	/**
	 * Listener and params for the current Qzone send, set on entry and read back during the same
	 * synchronous call.
	 */
	private SendBlogListener mSendQzoneListener = null;
	private HashMap<String, Object> mSendQzoneParams = null;
	/**
	 * Runs the Qzone post on the calling thread and then calls the listener once with success and
	 * msg. The id passed on is always null here, even when the worker has stored a ret value under
	 * id.
	 */
	public void sendQzoneBlog(HashMap<String, Object> params, SendBlogListener listener) {
		mSendQzoneListener = listener;
		mSendQzoneParams = params;
		
		final HashMap<String, String> r = new HashMap<String, String>();
		boolean success = sendQzoneBlog(mSendQzoneParams, r);
		String msg = r.get("msg");
		String id = null;
		qzoneConnection = null;
		mSendQzoneParams = null;
		if (mSendQzoneListener != null) {
			mSendQzoneListener.onSendFinish(success, msg, id);
		}
	}
	
	/**
	 * Uploads one photo with a description to Qzone and returns true only when the JSON reply has
	 * ret 0. Every failure path puts a message under msg in r; code and id get the numeric ret, or
	 * code gets the HTTP status, where known. Before uploading it calls creatQzoneAlbum on a
	 * ShareWeibo set up with the token and open id. Any exception from that call is swallowed, and
	 * the photo is then sent without albumid.
	 */
	public boolean sendQzoneBlog(HashMap<String, Object> params, HashMap<String, String> r) {
        boolean success = false;
        final String BOUNDARY = UUID.randomUUID().toString();
        String access_token = (String) params.get("access_token");
        String content = (String) params.get("content");
        String pic = (String) params.get("pic");
        String oauth_consumer_key = (String) params.get("oauth_consumer_key");
        String openid = (String) params.get("openId");

        String albumId = null;
        ShareWeibo sw = new ShareWeibo(1);
        AccessItem accessItem = new AccessItem(access_token, "1111");
        accessItem.setOpen_id(openid);
        sw.setAccessItem(accessItem);
        try {
            albumId = sw.creatQzoneAlbum("图片合成器");
        } catch(Exception e) {

        }

        File file = new File(pic);
        // A missing picture file means no request is made; only the invalid-file message is
        // returned.
        if(file != null && file.exists()){
            HttpURLConnection conn = null;
            try {
                // Text fields for the upload, including needfeed=1, which uploadQzoneBlog does not
                // send. albumid is added only when album creation returned a non-blank id.
                Mbundle bd = new Mbundle();
                bd.add("photodesc", content);
                bd.add("title", file.getName());
                bd.add("access_token", access_token);
                bd.add("oauth_consumer_key", oauth_consumer_key);
                bd.add("openid", openid);
                bd.add("format", "json");
                bd.add("method", "POST");
                bd.add("picnum", "1");
                bd.add("needfeed", "1");
                if(albumId != null && albumId.trim().length() > 0) bd.add("albumid", albumId);

                URL url = new URL("https://graph.qq.com/photo/upload_pic");
                // The literal starts with https, so this branch always runs and the connection is
                // an HttpsURLConnection.
                if("https://graph.qq.com/photo/upload_pic".startsWith("https")) {
                    conn = (HttpsURLConnection)new URL("https://graph.qq.com/photo/upload_pic").openConnection();
                } else {
                    conn = (HttpURLConnection) url.openConnection();
                }

                this.qzoneConnection = conn;

                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setConnectTimeout(POST_TIMEOUT);
                conn.setReadTimeout(POST_TIMEOUT);

                conn.setRequestProperty("connection", "keep-alive");
                conn.setRequestProperty("Charsert", "UTF-8");
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                StringBuilder sb = new StringBuilder();
                // Text parts are built from the keys of the Mbundle's mParameters Bundle, each
                // value read with getString and framed as in sendPocoBlogRequest.
                Bundle bundle = bd.mParameters;
                for(String key: bundle.keySet()) {
                    sb.append("--").append(BOUNDARY).append("\r\n");
                    sb.append("Content-Disposition: form-data; name=\"" + key + "\"\r\n");
                    sb.append("Content-Type: text/plain; charset=UTF-8\r\n");
                    sb.append("Content-Transfer-Encoding: 8bit\r\n");
                    sb.append("\r\n");
                    sb.append(bundle.getString(key));
                    sb.append("\r\n");
                }
                out.write(sb.toString().getBytes());

                // The picture part goes after all text parts, followed by CRLF and the closing
                // boundary.
                if(file != null) {
                    String contentType = "application/octet-stream";
                    //写入文件图片数据
                    StringBuilder split = new StringBuilder();
                    split.append("Content-Disposition: form-data; name=\"picture\"; filename=\"");
                    split.append(file.getName()).append("\"\r\n");
                    out.write(("--" + BOUNDARY + "\r\n" + split + "Content-Type: " + contentType + "; charset=UTF-8" + "\r\n\r\n").getBytes());
                    InputStream in = new FileInputStream(file);
                    int len;
                    byte[] d = new byte[1024];
                    try {
                        while((len = in.read(d)) != -1) {
                            out.write(d, 0, len);
                        }
                    } finally {
                        in.close();
                    }
                    out.write("\r\n".getBytes());
                    out.write(("--" + BOUNDARY + "--\r\n").getBytes());
                    out.flush();
                }

                // Only a 200 body is parsed. The JSON must contain ret, and msg when ret is
                // non-zero; otherwise org.json throws and the catch reports the connection-failure
                // message.
                int code = conn.getResponseCode();
                if(code == HttpURLConnection.HTTP_OK) {
                    InputStreamReader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
                    BufferedReader bufferedreader = new BufferedReader(reader);
                    StringBuilder strBuilder = new StringBuilder();
                    String line = null;
                    while((line = bufferedreader.readLine()) != null) {
                        strBuilder.append(line);
                    }
                    String response = strBuilder.toString();
                    reader.close();
                    bufferedreader.close();
                    PLog.out("debug", "response:" + response);
                    if(response != null && response.length() > 0) {
                        PLog.out(response);
                        JSONObject json = new JSONObject(response);
                        long ret = json.getLong("ret");
                        // Success returns from inside the try after disconnecting and clearing
                        // qzoneConnection itself; the finally block still runs and disconnects
                        // once more.
                        if(ret == 0) {
                            success = true;
                            conn.disconnect();
                            qzoneConnection = null;
                            return true;
                        } else {
                            String msg = json.getString("msg");

                            // ret 41003 is replaced with a message asking the user to rebind
                            // Qzone; any other code keeps the server's own msg.
                            if(ret == 41003) {
                                msg = "验证签名失败，请尝试重新绑定QQ空间";
                            }
                            // The same ret value is stored under both id and code.
                            r.put("id", Long.toString(ret));
                            r.put("code", Long.toString(ret));
                            r.put("msg", msg);
                        }
                    } else {
                        r.put("msg", "无法获取服务器返回数据");
                    }
                } else {
                    // For a non-200 status, code holds the HTTP status and msg the generic
                    // connection-failure text.
                    r.put("code", Integer.toString(code));
                    r.put("msg", "连接服务器失败");
                }

                out.close();
            } catch(Exception e) {
                success = false;
                r.put("msg", "连接服务器失败");
            } finally {
                conn.disconnect();
            }

            qzoneConnection = null;
        } else {
            success = false;
            r.put("msg", "无效图片文件");
        }

		return success;
	}
	
	/**
	 * Synchronous wrapper that reports only the uploaded image URL: the reply's large_url on
	 * success, null on any failure.
	 */
	public void uploadQzoneBlog(HashMap<String, Object> params, UploadImageListener listener) {
		HashMap<String, String> r = new HashMap<String, String>();
		String url = null;
		boolean success = uploadQzoneBlog(params, r);
		if (success) {
			url = r.get("url");
		}
		
		if(listener != null) {
			listener.onUploadFinish(url);
		}
	}
	
	/**
	 * Sends the same request as the Qzone post, minus needfeed. On ret 0 it also stores the
	 * reply's large_url under url in r before returning true. If large_url is absent, getString
	 * throws and the catch turns the result into a failure with the connection-failure message.
	 */
	public boolean uploadQzoneBlog(HashMap<String, Object> params, HashMap<String, String> r) {
        boolean success = false;
        final String BOUNDARY = UUID.randomUUID().toString();
        String access_token = (String) params.get("access_token");
        String content = (String) params.get("content");
        String pic = (String) params.get("pic");
        String oauth_consumer_key = (String) params.get("oauth_consumer_key");
        String openid = (String) params.get("openId");

        String albumId = null;
        ShareWeibo sw = new ShareWeibo(1);
        AccessItem accessItem = new AccessItem(access_token, "1111");
        accessItem.setOpen_id(openid);
        sw.setAccessItem(accessItem);
        try {
            albumId = sw.creatQzoneAlbum("图片合成器");
        } catch(Exception e) {

        }

        File file = new File(pic);
        if(file != null && file.exists()){
            HttpURLConnection conn = null;
            try {
                Mbundle bd = new Mbundle();
                bd.add("photodesc", content);
                bd.add("title", file.getName());
                bd.add("access_token", access_token);
                bd.add("oauth_consumer_key", oauth_consumer_key);
                bd.add("openid", openid);
                bd.add("format", "json");
                bd.add("method", "POST");
                bd.add("picnum", "1");
                if(albumId != null && albumId.trim().length() > 0) bd.add("albumid", albumId);

                URL url = new URL("https://graph.qq.com/photo/upload_pic");
                if("https://graph.qq.com/photo/upload_pic".startsWith("https")) {
                    conn = (HttpsURLConnection)new URL("https://graph.qq.com/photo/upload_pic").openConnection();
                } else {
                    conn = (HttpURLConnection) url.openConnection();
                }

                this.qzoneConnection = conn;

                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setConnectTimeout(POST_TIMEOUT);
                conn.setReadTimeout(POST_TIMEOUT);

                conn.setRequestProperty("connection", "keep-alive");
                conn.setRequestProperty("Charsert", "UTF-8");
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                StringBuilder sb = new StringBuilder();
                Bundle bundle = bd.mParameters;
                for(String key: bundle.keySet()) {
                    sb.append("--").append(BOUNDARY).append("\r\n");
                    sb.append("Content-Disposition: form-data; name=\"" + key + "\"\r\n");
                    sb.append("Content-Type: text/plain; charset=UTF-8\r\n");
                    sb.append("Content-Transfer-Encoding: 8bit\r\n");
                    sb.append("\r\n");
                    sb.append(bundle.getString(key));
                    sb.append("\r\n");
                }
                out.write(sb.toString().getBytes());

                if(file != null) {
                    String contentType = "application/octet-stream";
                    //写入文件图片数据
                    StringBuilder split = new StringBuilder();
                    split.append("Content-Disposition: form-data; name=\"picture\"; filename=\"");
                    split.append(file.getName()).append("\"\r\n");
                    out.write(("--" + BOUNDARY + "\r\n" + split + "Content-Type: " + contentType + "; charset=UTF-8" + "\r\n\r\n").getBytes());
                    InputStream in = new FileInputStream(file);
                    int len;
                    byte[] d = new byte[1024];
                    try {
                        while((len = in.read(d)) != -1) {
                            out.write(d, 0, len);
                        }
                    } finally {
                        in.close();
                    }
                    out.write("\r\n".getBytes());
                    out.write(("--" + BOUNDARY + "--\r\n").getBytes());
                    out.flush();
                }

                int code = conn.getResponseCode();
                if(code == HttpURLConnection.HTTP_OK) {
                    InputStreamReader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
                    BufferedReader bufferedreader = new BufferedReader(reader);
                    StringBuilder strBuilder = new StringBuilder();
                    String line = null;
                    while((line = bufferedreader.readLine()) != null) {
                        strBuilder.append(line);
                    }
                    String response = strBuilder.toString();
                    reader.close();
                    bufferedreader.close();
                    if(response != null && response.length() > 0) {
                        JSONObject json = new JSONObject(response);
                        long ret = json.getLong("ret");
                        if(ret == 0) {
                            success = true;
                            conn.disconnect();
                            qzoneConnection = null;
                            // The connection is already disconnected here, but the reply was fully
                            // read earlier, so only the parsed JSON is used.
                            r.put("url", json.getString("large_url"));
                            return true;
                        } else {
                            String msg = json.getString("msg");

                            if(ret == 41003) {
                                msg = "验证签名失败，请尝试重新绑定QQ空间";
                            }
                            r.put("id", Long.toString(ret));
                            r.put("code", Long.toString(ret));
                            r.put("msg", msg);
                        }
                    } else {
                        r.put("msg", "无法获取服务器返回数据");
                    }
                } else {
                    r.put("code", Integer.toString(code));
                    r.put("msg", "连接服务器失败");
                }

                out.close();
            } catch(Exception e) {
                success = false;
                r.put("msg", "连接服务器失败");
            } finally {
                conn.disconnect();
            }

            qzoneConnection = null;
        } else {
            success = false;
            r.put("msg", "无效图片文件");
        }

		return success;
	}

	/**
	 * Listener and params for the current QQ send. qqRequest holds the HttpRquestUtils of the
	 * running request, and qqConnection is only ever set to null in this code.
	 */
	private SendBlogListener mSendQQListener = null;
	private HashMap<String, Object> mSendQQParams = null;
	private HttpURLConnection qqConnection;
	private HttpRquestUtils qqRequest;
	/**
	 * Runs the QQ post on the calling thread, logs the parameter keys and the outcome, and passes
	 * msg and id from the result map to the listener; a null listener is only logged.
	 */
	public void sendQQBlog(HashMap<String, Object> params, SendBlogListener listener) {
		PLog.out("share","sendQQBlog()   params--> " + params.keySet());
		mSendQQListener = listener;
		mSendQQParams = params;
		
		final HashMap<String, String> r = new HashMap<String, String>();
		boolean success = sendQQBlog(mSendQQParams, r);
		PLog.out("share","sendQQBlog()   success--> " + success);
		String msg = r.get("msg");
		String id = r.get("id");

		qqConnection = null;
		mSendQQParams = null;
		if (mSendQQListener != null) {
			mSendQQListener.onSendFinish(success, msg, id);
		} else {
			PLog.out("share","mSendQQListener == null ");
		}
	}
	
	/**
	 * Calls publishMsg2, then replaces msg with a user-facing message when the reply has a
	 * non-zero ret and a non-blank errcode. The choice goes by ret and then errcode. ret 4 covers
	 * content problems such as excess length, profanity, spam, review, rate limiting and
	 * duplicates. ret 3 covers a revoked token and signature failures, and ret 5 with errcode 14
	 * means no real-name verification. For example, ret "4" with errcode "10" yields the
	 * rate-limit text. An unlisted errcode under ret 3, 4 or 5 keeps the server's msg, while any
	 * other ret clears msg to an empty string.
	 */
	public boolean sendQQBlog(HashMap<String, Object> params, HashMap<String, String> r) {
		boolean success = false;
		mSendCancelled = false;
		success = publishMsg2(params, r);
		
		String errcode = r.get("errcode");
		String ret = r.get("ret");
		String msg = r.get("msg");
		if(ret != null && !ret.equals("0") && errcode != null && errcode.trim().length() > 0) {
			if(ret.equals("4")) {
				switch(Integer.parseInt(errcode)) {
					case 8:
					msg = "内容超过最大长度";
					break;
					
					case 4:
					msg = "过多脏话";
					break;
					
					case 9:
					msg = "包含垃圾信息：广告，恶意链接、黑名单号码等";
					break;
					
					case 12:
					msg = "源消息审核中";
					break;
					
					case 10:
					msg = "发表太快，被频率限制";
					break;
					
					case 13:
					case 67:
					msg = "重复发表";
					break;
				}
			} else if(ret.equals("3")) {
				switch(Integer.parseInt(errcode)) {
					case 1:
					msg = "无效TOKEN,被吊销";
					break;
					
					case 2:
					case 3:
					case 4:
					case 9:
					msg = "验证签名失败，请尝试重新绑定QQ微博";
					break;
				}
			} else if(ret.equals("5")) {
				switch(Integer.parseInt(errcode)) {
					case 14:
					msg = "未实名认证";
					break;
				}
			} else {
				msg = "";
			}
			
			r.put("msg", msg);
		}
		
		return success;
	}
	/**
	 * Posts content and a picture to the QQ add_pic API through HttpRquestUtils.openUrl, asking
	 * for an XML reply. It copies ret, errcode, msg, id and time into r with extractTagValue. It
	 * returns true only when errcode parses to 0, and the 200 and non-200 branches parse the body
	 * identically. Empty replies and exceptions set only msg.
	 */
	public boolean publishMsg2(HashMap<String, Object> params, HashMap<String, String> r) {
        String access_token = (String)params.get("token");
        String openid = (String)params.get("openid");
        String content = (String)params.get("content");
        String lat = (String)params.get("lat");
        String longitude = (String)params.get("long");
        String pic = (String)params.get("pic");
        String oauth_consumer_key = (String)params.get("appkey");

        Mbundle bd = new Mbundle();
        bd.add("access_token", access_token);
        bd.add("openid", openid);
        bd.add("oauth_consumer_key", oauth_consumer_key);
        bd.add("format", "xml");
        bd.add("pic", pic);
        bd.add("content", content);
        bd.add("latitude", lat);
        bd.add("longitude", longitude);
        bd.add("clientip", "127.0.0.1");
        bd.add("oauth_version", "2.a");
        bd.add("scope", "all");
        bd.add("formname", "pic");

        String response = null;
        try {
            qqRequest = new HttpRquestUtils();
            response = qqRequest.openUrl("https://open.t.qq.com/api/t/add_pic", "POST", bd);
            // The HTTP status is read from the request helper's mResponseCode after openUrl
            // returns.
            if (qqRequest.mResponseCode == HttpURLConnection.HTTP_OK) {
                if (response != null && response.length() > 0) {
                	System.out.println("qq:" + response);
                	String errcode = extractTagValue(response, "errcode");
                	String ret = extractTagValue(response, "ret");
                    String msg = extractTagValue(response, "msg");
                    String id = extractTagValue(response, "id");
                    String time = extractTagValue(response, "time");
                    
                	r.put("ret", ret);
                	r.put("errcode", errcode);
                    r.put("msg", msg);
                    r.put("id", id);
                    r.put("time", time);
                	
                	// errcode must be present and parse to 0; an empty errcode, meaning the tag
                	// was missing, falls through to false with the parsed fields still in r.
                	// qqRequest is cleared only on this success return.
                	if(errcode != null && errcode.length() > 0 && Integer.parseInt(errcode) == 0) {
                        qqRequest = null;
                		return true;
                	}
                } else {
                	r.put("msg", "无法获取服务器返回数据");
                }
            } else {
            	// Repeats the 200 parsing, so an errcode of 0 in the body counts as success even
            	// when the status was not 200.
            	if (response != null && response.length() > 0) {
                	System.out.println("qq:" + response);
                	String errcode = extractTagValue(response, "errcode");
                	String ret = extractTagValue(response, "ret");
                    String msg = extractTagValue(response, "msg");
                    String id = extractTagValue(response, "id");
                    String time = extractTagValue(response, "time");
                    
                	r.put("ret", ret);
                	r.put("errcode", errcode);
                    r.put("msg", msg);
                    r.put("id", id);
                    r.put("time", time);
                	
                	if(errcode != null && errcode.length() > 0 && Integer.parseInt(errcode) == 0) {
                        qqRequest = null;
                		return true;
                	}
                } else {
                	r.put("msg", "无法获取服务器返回数据");
                }
            }
        } catch (IOException e) {
        	e.printStackTrace();
            r.put("msg", "连接服务器失败");
        } catch (Exception e) {
            e.printStackTrace();
            r.put("msg", "连接服务器失败");
        }
        return false;
    }

	/**
	 * Listener and params for the current Sina send. sinaTokenErr is set when a send reports one
	 * of the authorization codes and is never reset here. mSinaSendCount counts completed
	 * sendSinaBlog calls and is used only in logging.
	 */
	private SendBlogListener mSendSinaListener = null;
	private HashMap<String, Object> mSendSinaParams = null;
	public boolean sinaTokenErr = false;
	private int mSinaSendCount = 0;
	HttpRquestUtils sinaRequest;
	/**
	 * Posts to Sina Weibo on the calling thread through sendSinaBlog2 and then checks the returned
	 * code. If it is one of the five codes listed below, e.g. "21332", sinaTokenErr is set. The
	 * listener then receives success, msg and id.
	 */
	public void sendSinaBlog(HashMap<String, Object> params, SendBlogListener listener) {
		mSendSinaListener = listener;
		mSendSinaParams = params;
		PLog.out(logTag, "mSendSinaParams--> " + mSendSinaParams.keySet());

		final HashMap<String, String> r = new HashMap<String, String>();
		boolean success = sendSinaBlog2(mSendSinaParams, r);
		mSinaSendCount++;
		PLog.out("SSSHH", "sucess" + mSinaSendCount + "=" + success);
		String msg = r.get("msg");
		String id = r.get("id");
		String code = r.get("code");
		//这些错误码表示授权已失效
		if(code != null && (code.equals("21314") || code.equals("21315") || code.equals("21316") || code.equals("21317")
				|| code.equals("21332"))) {
			sinaTokenErr = true;
		}
		sinaRequest = null;
		mSendSinaParams = null;
		if (mSendSinaListener != null) {
			mSendSinaListener.onSendFinish(success, msg, id);
		}
	}

	/**
	 * Posts status text and a picture to the statuses/upload endpoint and treats a reply whose
	 * JSON id is non-zero as success. On 200 it records id, error_code and error; optString gives
	 * empty strings when the latter two are absent. A 400 is reported as duplicate content with
	 * code "400". Other statuses with a body are parsed for id as on 200, and statuses with no
	 * body report the status and the connection-failure text. getLong("id") throws when the reply
	 * has no id, so such a reply reaches the catch, and r then gets only the generic message.
	 */
	public boolean sendSinaBlog2(HashMap<String, Object> params, HashMap<String, String> r) {
        String access_token = (String)params.get("token");
        String content = (String)params.get("content");
        String pic = (String)params.get("pic");
        String lat = (String)params.get("lat");
        String longitude = (String)params.get("long");

        Mbundle bd = new Mbundle();
        bd.add("access_token", access_token);
        bd.add("formname", "pic");
        bd.add("pic", pic);
        bd.add("status", content);
        bd.add("lat", lat);
        bd.add("long", longitude);

        try {
            this.sinaRequest = new HttpRquestUtils();
            PLog.out(logTag, "url --> " + "https://upload.api.weibo.com/2/statuses/upload.json");
            PLog.out(logTag, "bundle --> " + bd.toString());
            String response = this.sinaRequest.openUrl("https://upload.api.weibo.com/2/statuses/upload.json", "POST", bd);
            PLog.out(logTag, "str --> " + response);
            if (this.sinaRequest.mResponseCode == HttpURLConnection.HTTP_OK) {
                if (response != null && response.length() > 0) {
                    JSONObject json = new JSONObject(response);
                    long id = json.getLong("id");
                    String errorCode = json.optString("error_code");
                    String error = json.optString("error");
                    r.put("id", Long.toString(id));
                    r.put("code", errorCode);
                    r.put("msg", error);
                    if(id != 0 && json.get("id") != null) {
                        this.sinaRequest = null;
                        PLog.out("SSSHH", "成功发送返回true1");
                        return true;
                    }
                } else {
                    r.put("msg", "无法获取服务器返回数据");
                }
            } else if (this.sinaRequest.mResponseCode == 400) {
                r.put("code", Integer.toString(this.sinaRequest.mResponseCode));
                r.put("msg", "发送内容重复");
                PLog.out("SSSHH", "发送内容重复");
            } else if (response != null && response.length() > 0) {
                JSONObject json = new JSONObject(response);
                long id = json.getLong("id");
                r.put("id", Long.toString(id));
                r.put("code", "");
                r.put("msg", "");
                if(id != 0 && json.get("id") != null) {
                    this.sinaRequest = null;
                    PLog.out("SSSHH", "成功发送返回true2");
                    return true;
                }
            } else {
                r.put("code", Integer.toString(this.sinaRequest.mResponseCode));
                r.put("msg", "连接服务器失败");
                PLog.out("SSSHH", "连接服务器失败");
            }
        } catch (IOException e) {
            e.printStackTrace();
            r.put("msg", "连接服务器失败");
        } catch (Exception e) {
            e.printStackTrace();
            r.put("msg", "连接服务器失败");
        }
        return false;
    }
	
	/**
	 * Cancel flag read by sendPocoBlogRequest before it writes the body; sendPocoBlogRequest and
	 * sendQQBlog both reset it to false at their start.
	 */
	boolean mSendCancelled = false;
	/**
	 * Unlike the other entry points, returns at once. It stores the listener and params in fields,
	 * then starts a new thread running PocoBlogSender with this instance and a Handler bound to
	 * the main looper.
	 */
	public void sendPocoBlog(HashMap<String, Object> params, SendBlogListener listener) {
		mSendPocoListener = listener;
		mSendPocoParams = params;
		Handler handler = new Handler(Looper.getMainLooper());
		Thread thread = new Thread(new PocoBlogSender(this, handler));
		thread.start();
	}
	SendBlogListener mSendPocoListener = null;
	HashMap<String, Object> mSendPocoParams = null;
	
	/**
	 * Starts a new thread running StopSendTask with this instance and returns without waiting for
	 * it.
	 */
	public void stopSend() {
		Thread thread = new Thread(new StopSendTask(this));
		thread.start();
	}
    
	/**
	 * Turns each byte into two lowercase hex digits, high nibble first, so the output is always
	 * twice the input length. For byte -1, the value widens to 0xffffffff, the unsigned shift
	 * gives 0x0fffffff, and masking keeps 15, giving "ff". For 0x0a the result is "0a".
	 */
	public String md5ToHexString(byte[] mine) 
    { 
        char hexdigits[] = {
                '0','1','2', '3', '4', '5','6','7','8','9','a', 'b','c','d','e','f' };
        // Create our hex-encoded string. Each byte takes 2 hex characters.
        char[] md5str = new char[mine.length * 2];
        int k = 0;

            // Convert each byte into two hex characters.
        for (byte byte0 : mine) 
        {
	            md5str[k++] = hexdigits[byte0 >>> 4 & 0xf];
	            md5str[k++] = hexdigits[byte0 & 0xf];
        }
        return new String(md5str);
    }

	/**
	 * Receives the outcome of one send: success, a user-facing message that may be null or empty
	 * on success, and the post id where the backend returns one (always null for Qzone).
	 */
	public interface SendBlogListener {
		public void onSendFinish(boolean success, String errMsg, String id);
	}

	/**
	 * Receives the uploaded image URL, or null when the upload failed.
	 */
	public interface UploadImageListener {
		public void onUploadFinish(String url);
	}
}
