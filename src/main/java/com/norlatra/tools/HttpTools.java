/*
 * Builds and sends HTTP requests from Bundle parameters and turns the responses into strings or
 * files. GET requests go through _httpGet, which appends the Bundle's string values as a
 * URL-encoded query. POST requests go through _httpPost, which streams a multipart body built by
 * encodePostBody and adds any byte-array values as file parts. Both start from createConnection
 * for the shared headers and return the response stream; httpGet and httpPost read that stream
 * into one string, and downloadFile writes it to disk.
 */
package com.norlatra.tools;

import android.os.Bundle;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class HttpTools {

    private static final String TAG = "HttpTools";
    private static final String UTF8 = "UTF-8";
    
    private static final String CONTENT_TYPE_HEADER = "Content-Type";
    private static final String USER_AGENT_HEADER = "User-Agent";
    
    private static final String USER_AGENT_BASE = "FBAndroidSDK";
    private static final String MIME_BOUNDARY = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";

	/**
	 * Gives FBAndroidSDK.1.0.0.
	 */
	private static String getUserAgent() {
		return String.format("%s.%s", USER_AGENT_BASE, "1.0.0");
	}

	private static String getMimeContentType() {
		return String.format("multipart/form-data; boundary=%s", MIME_BOUNDARY);
	}

    /**
     * Each String value becomes a form-data part followed by a boundary line; other value types
     * are skipped, and a null Bundle gives an empty string.
     */
    public static String encodePostBody(Bundle parameters, String boundary) {
        if (parameters == null) return "";
        StringBuilder sb = new StringBuilder();

        for (String key : parameters.keySet()) {
            Object parameter = parameters.get(key);
            if (!(parameter instanceof String)) {
                continue;
            }

            sb.append("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n" + parameters.getString(key));
            sb.append("\r\n" + "--" + boundary + "\r\n");
        }
        return sb.toString();
    }

    /**
     * Keys and values are URL-encoded and joined with & in the order keySet returns them; a=x y
     * and b=1 become a=x+y&b=1. Non-String values are left out, and a null Bundle gives an empty
     * string.
     */
    public static String encodeUrl(Bundle parameters) throws UnsupportedEncodingException {
        if (parameters == null) return "";
        StringBuilder sb = new StringBuilder();
        boolean first = true;

        for (String key : parameters.keySet()) {
            Object parameter = parameters.get(key);
            if (!(parameter instanceof String)) {
                continue;
            }

            if (first) first = false;
            else sb.append("&");

            sb.append(URLEncoder.encode(key, UTF8) + "=" + URLEncoder.encode(parameters.getString(key), UTF8));
        }
        return sb.toString();
    }
    
    
    /**
     * Missing parent directories are created first; the data is then copied in 4096-byte chunks,
     * and both streams are closed even if a read or write fails.
     */
    public static void saveInputStreamToFile(InputStream input, String filePath) throws IOException {
        
        File output = new File(filePath);
        
        File parentDir = output.getParentFile();

        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }

        OutputStream os = new BufferedOutputStream(new FileOutputStream(output));

        int read = 0;
        byte[] bytes = new byte[4096]; 

        try {
            while ((read = input.read(bytes)) != -1) {
                os.write(bytes, 0, read);
            }

            os.flush();
        } finally {
            input.close();
            os.close();
        }
    }
    
    /**
     * Returns true only after the whole response has been saved; any URL or I/O error is printed
     * and gives false. The MalformedURLException catch must come before IOException, its
     * superclass, or the code would not compile.
     */
    public static boolean downloadFile(String url, final Bundle parameters, String localPath, int timeout) {
        InputStream fileStream;
        boolean result = false;
        
        try {
            fileStream = _httpGet(url, parameters, timeout);
            saveInputStreamToFile(fileStream, localPath);
            result = true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return result;
    }
	

	/**
	 * Setup the basic connection properties for a GET/POST request.
	 */
	static HttpURLConnection createConnection(URL url) throws IOException {
		// Opening a connection does not connect yet, so callers can still set the method and
		// timeout before calling connect.
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestProperty(USER_AGENT_HEADER, getUserAgent());
		connection.setRequestProperty(CONTENT_TYPE_HEADER, getMimeContentType());
		return connection;
	}
	
    /**
     * params must not be null, because its keys are read below.
     */
    public static InputStream _httpPost(final String url, final Bundle params, int timeout) throws IOException {

        HttpURLConnection conn = createConnection(new URL(url));
        // 0 selects the default chunk length. The body is streamed without a Content-Length
        // header. Only a POST has a body: a GET in streaming mode fails on the JDK's connection.
        conn.setChunkedStreamingMode(0);

        conn.setRequestMethod("POST");
        // Replaces the Content-Type set by createConnection with the same boundary.
        conn.setRequestProperty(CONTENT_TYPE_HEADER, "multipart/form-data;boundary="+HttpTools.MIME_BOUNDARY);
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setRequestProperty("Connection", "Keep-Alive"); // 维持长连接
        conn.setConnectTimeout(timeout);
        conn.connect();

        // Write post body
        OutputStream os = new BufferedOutputStream(conn.getOutputStream());
        
        // Collect the byte array parameters to send as file parts.
        Bundle photos = new Bundle();
        for (String key : params.keySet()) {
            Object parameter = params.get(key);
            if (parameter instanceof byte[]) {
                photos.putByteArray(key, (byte[]) parameter);
            }
        }
        
        try {
            os.write(("--" + HttpTools.MIME_BOUNDARY + "\r\n").getBytes()); // 写入分界线
            
            // encodePostBody ends each string part with its own boundary line, so the opening
            // boundary written above is needed only once.
            String postBody = HttpTools.encodePostBody(params, HttpTools.MIME_BOUNDARY);
            os.write(postBody.getBytes());

            String photoBody = "\r\n--" + HttpTools.MIME_BOUNDARY + "\r\n";
            os.write(photoBody.getBytes());

            // Next add all of the byte array parts.
            if (!photos.isEmpty()) {
                for (String key : photos.keySet()) {
                    // The parameter key is sent as the part's filename, and the raw bytes follow
                    // under a content/unknown type.
                    os.write(("Content-Disposition: form-data; filename=\"" + key + "\"\r\n").getBytes());
                    os.write(("Content-Type: content/unknown" + "\r\n" + "\r\n").getBytes()); // 内容类型
                    
                    byte[] data = photos.getByteArray(key);
                    os.write(data);

                    os.write(photoBody.getBytes());
                }
            }

            os.flush();
        } finally {
            // Closing the output stream ends the chunked body; the response is read afterwards.
            os.close();
        }

        // For an error status such as 404 or 500 this throws instead of returning the body.
        return conn.getInputStream();

    }
    
    
    /**
     * Opens a GET request to the given URL, appending the parameters as a query string.
     */
    public static InputStream _httpGet(String url, final Bundle parameters, int timeout) throws MalformedURLException, IOException {

		// A null Bundle leaves the URL unchanged, while an empty one still adds a bare ? with no
		// parameters.
		if (parameters != null) {
			url += "?" + encodeUrl(parameters);
		}

		HttpURLConnection conn = createConnection(new URL(url));
		
		conn.setRequestMethod("GET");
        conn.setRequestProperty(CONTENT_TYPE_HEADER, "multipart/form-data;boundary="+HttpTools.MIME_BOUNDARY);
        // The timeout covers connecting only; no read timeout is set here.
        conn.setConnectTimeout(timeout);
        conn.connect();
        
        return conn.getInputStream();
    }
    
    
    /**
     * Makes a GET request and returns the response body as a string.
     */
    public static String httpGet(String url, final Bundle parameters, int timeout) throws IOException {
    	return convertInputStreamToString(_httpGet(url, parameters, timeout));
    }
    
    
    public static String httpPost(String url, final Bundle parameters, int timeout) throws IOException {
    	// A null Bundle is swapped for an empty one because _httpPost reads its keys.
    	return convertInputStreamToString(_httpPost(url, parameters==null?new Bundle():parameters, timeout));
    }
    
    private static String convertInputStreamToString(InputStream is) throws IOException {
    	
        // readLine drops line breaks, so a body of two lines a and b comes back as ab; the stream
        // is closed even if reading fails.
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        
        String line;
        try {
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            is.close();
        }
        
        return sb.toString();
        
    }
}
