/*
 * Performs one HTTP request per instance on a raw Thread and delivers the result as a Message
 * Bundle. Both constructors make sure a device id and its hash exist in the UID preferences and
 * load them. The second constructor also resolves the URL and starts the thread, which calls
 * openURL and fills the keys finished, error, Stream and URL. openURL builds a query string for
 * GET or a multipart body for POST, sets identifying headers through setHeaders, and reads the
 * reply as text with read. cancel only sets a flag that the thread and openURL check between
 * steps.
 */
package com.sydato.android.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sydato.android.R;
import com.sydato.android.app.activity.settings.Settings;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.UUID;

@Deprecated
public class ServiceRequest {

  private Context context;
  private Message message;
  private boolean cancelled = false;
  /**
   * Generated once per install, then reused from preferences by every instance.
   */
  private String UID;
  private String UIDHash;

  private Thread mThread;


  public ServiceRequest(Context c) {
    SharedPreferences prefs = c.getSharedPreferences("UID", Context.MODE_PRIVATE);
    if(!prefs.contains("UID")) {

      SharedPreferences.Editor prefsEditor = prefs.edit();

      UUID myUID = UUID.randomUUID();
      // The hash is the UUID's hashCode as a decimal string. Both puts go through the same editor,
      // so the single commit writes both.
      String uidHash = "" + myUID.hashCode();

      prefsEditor.putString("UIDhash", uidHash);
      prefsEditor.putString("UID", myUID.toString()).commit();
    }

    UID = prefs.getString("UID", null);
    UIDHash= prefs.getString("UIDhash", null);

    context = c;
  }

  public ServiceRequest(final String path, final Bundle params, Context c,final String httpMethod, final String tag, final Handler finishedHandler){
    final String fullPath;

    // Paths starting with "http" are used as given. Others are appended to the configured API host
    // after "/service/v2", so "/guides" becomes host + "/service/v2/guides".
    if(path.startsWith("http")) {
      fullPath = path;
    } else {
      fullPath = Settings.getAPIHost(c) + "/service/v2" + path;
    }

    SharedPreferences prefs = c.getSharedPreferences("UID", Context.MODE_PRIVATE);
    if(!prefs.contains("UID")) {

      SharedPreferences.Editor prefsEditor = prefs.edit();

      UUID myUID = UUID.randomUUID();
      String uidHash = "" + myUID.hashCode();

      prefsEditor.putString("UIDhash", uidHash);
      prefsEditor.putString("UID", myUID.toString()).commit();
    }

    UID = prefs.getString("UID", null);
    UIDHash= prefs.getString("UIDhash", null);

    context = c;
    final String url = fullPath;
    mThread = new Thread(){
      @Override
      public void run() {
        message = new Message();
        Bundle b = new Bundle();
        try{
          if(!cancelled){
            String resp = openURL(url, params, httpMethod);
            // openURL returns null both on ConnectException and when cancelled mid-request, so
            // both end as finished -1 with the connection error text. A non-200 status returns an
            // empty body, which is reported as finished 1.
            if(resp != null){
              b.putInt("finished", 1);
            }else{
              b.putInt("finished",-1);
              b.putString("error", "Error no internet connection found.");
            }
            b.putString("Stream", resp);
            b.putString("URL", url);
          }else{
            // When cancelled before the thread ran, only finished -1 is set, with no Stream or
            // URL.
            b.putInt("finished", -1);
          }
        }catch(MalformedURLException e){
          b.putInt("finished", -1);
          e.printStackTrace();
        }catch(PackageManager.NameNotFoundException e){
          b.putInt("finished", -1);
          e.printStackTrace();
        }catch(IOException e){
          b.putInt("finished", -1);
          b.putString("error", "Error no internet connection available.");
          e.printStackTrace();
        } catch (NullPointerException e) {
          b.putInt("finished", -1);
          e.printStackTrace();
        }
        // The message is also kept in the field for getMessage, which returns null until the
        // thread reaches this point.
        message.setData(b);
        if (finishedHandler != null){
          finishedHandler.sendMessage(message);
        }
      }
    };
    mThread.start();

  }

  public Message getMessage(){
    return message;
  }
  
  public void cancel(){
    cancelled = true;
  }

  /**
   * Keys and values are URL-encoded and joined with &; for example, a="1" and b="x y" give
   * "a=1&b=x+y". Order follows the Bundle's key set.
   */
  public static String encodeUrl(Bundle parameters) {
    if (parameters == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    boolean first = true;
    for (String key : parameters.keySet()) {
      if (first) {
        first = false;
      } else { 
        sb.append("&");
      }
      sb.append(URLEncoder.encode(key) + "=" + URLEncoder.encode(parameters.getString(key)));
    }
    return sb.toString();
  }
  
  /**
   * Writes one text part per entry that is not a byte array, each followed by a boundary line. The
   * caller writes the opening boundary and the byte-array parts.
   */
  public static String encodePostBody(Bundle parameters, String boundary){
    if (parameters == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder();

    for (String key : parameters.keySet()) {
      if (parameters.getByteArray(key) != null) {
        continue;
      }
      
      sb.append("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n"
          + parameters.getString(key));
      sb.append("\r\n" + "--" + boundary + "\r\n");
    }

    return sb.toString();
  }

  public HttpURLConnection setHeaders(HttpURLConnection conn) throws PackageManager.NameNotFoundException{
    PackageInfo myInfo = null;
    String userAgent = null;

    myInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    // The user agent combines the app version name, the gb_version integer resource, the device
    // model, the Android release and the default locale.
    userAgent = "Guidebook/" + myInfo.versionName + "_" + context.getResources().getInteger(R.integer.gb_version) + " (" + Build.MODEL + "; Android " + Build.VERSION.RELEASE + "; " + Locale.getDefault().toString() + ")";

    conn.setRequestProperty("Accept", "*/*");
    conn.setRequestProperty("Accept-Language", "en-us");
    conn.setRequestProperty("User-Agent", userAgent);
    conn.setRequestProperty("X-GB-UID", UID);
    conn.setRequestProperty("X-GB-SUID", UIDHash);
    conn.setRequestProperty("Connection", "close");
    return conn;
  }
  
  public String openURL(String url, Bundle params, String httpMethod) throws MalformedURLException, IOException, PackageManager.NameNotFoundException{
    String strBoundary = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";
    String endLine = "\r\n";
    String response;

    // Only GET and POST are handled specially, and "?" is added only when the parameters encode to
    // a non-empty query.
    if (httpMethod.equals("GET")) {
      String query = encodeUrl(params);
      if (query != null && !query.isEmpty())
        query = "?"+query;
      else
        query = "";
      url = url+query;
    }

    
    if(cancelled) return null;
    URL parsedUrl = new URL(url);
    
    HttpURLConnection conn = (HttpURLConnection)parsedUrl.openConnection();
    conn = setHeaders(conn);

    if(httpMethod.equals("POST")){
      try {
        conn.setRequestMethod("POST");
      } catch (ProtocolException e) {
        e.printStackTrace();
      }
      // Byte-array entries are set aside so they can be sent after the text parts as file parts
      // labelled image/jpg.
      Bundle dataparams = new Bundle();
      for (String key : params.keySet()) {
        if(params.getByteArray(key) != null)
          dataparams.putByteArray(key,params.getByteArray(key));
      }
    
      conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+strBoundary);

      conn.setDoOutput(true);
      conn.setDoInput(true);
      if(cancelled) return null;
      conn.connect();

    OutputStream os = new BufferedOutputStream(conn.getOutputStream());
    // The body layout is the opening boundary, the text parts from encodePostBody each closed by a
    // boundary, one more boundary line, then each file part with its own closing boundary.
    os.write(("--"+strBoundary+endLine).getBytes());
    os.write(encodePostBody(params, strBoundary).getBytes());
    os.write((endLine+"--"+strBoundary+endLine).getBytes());


    if(!dataparams.isEmpty()){
      for (String key : dataparams.keySet()) {
        os.write(("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"file\"" + endLine).getBytes());
        os.write(("Content-Type: image/jpg"+endLine+endLine).getBytes());
        os.write(dataparams.getByteArray(key));
        os.write((endLine+"--"+strBoundary+endLine).getBytes());
      }
    }
      os.flush();
    }
    
    response = "";
    
    try{
      if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
        Log.d("Guidebook", "Reading response from http request");
        response = read(conn.getInputStream());
      }
    } catch(ConnectException e){
      Log.e("Guidebook", "Cound not connect to guidebook");
      return null;
    }

    conn.disconnect();
    if(cancelled) return null;
    return response;
  }

  private static String read(InputStream is) throws IOException {
    StringBuilder sb = new StringBuilder();
    BufferedReader r = new BufferedReader(new InputStreamReader(is,"UTF-8"));
    // readLine strips line terminators, so a multi-line body is joined without newlines.
    for (String line = r.readLine(); line != null; line =r.readLine()){
        sb.append(line);
    }
    r.close();
    is.close();
    return sb.toString();
}
  
}
