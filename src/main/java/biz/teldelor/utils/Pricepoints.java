/*
 * Builds a price-point request URL from the app's vendor id and the SIM operator, fetches it with
 * an HTTP GET on a background thread, and hands a JSONObject to the listener. The constructor
 * fixes the URL once, getPricePoints starts run on a new thread, and run reports either the parsed
 * response body or an object with status "error" and a message. The listener is therefore invoked
 * on the worker thread, not the caller's.
 */
package biz.teldelor.utils;

import android.content.Context;

import biz.teldelor.api.PricePointListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class Pricepoints implements Runnable {
    PricePointListener callback;
    String url="";
    public Pricepoints(
          String appId,
          Context context,
          PricePointListener callback
        )
    {
        this.callback=callback;
        String operator=Telephony.getSimOperator(context);
        // The server base can be overridden with the system property teldelor.pricepoints.server;
        // appId is appended as given.
        url=System.getProperty("teldelor.pricepoints.server", "https://pricepoints.example")+"/PricePointProcessor/pricepoints?vendor_id="+appId;
        // "000" marks an unknown operator
        if (operator!=null && !operator.equals("000") && !operator.equals("")){
            url=url+"&operator="+operator;
        }
    }
    public void getPricePoints(){
        // Every call starts a separate thread running run(), so repeated calls send independent
        // requests.
        new Thread(this).start();
    }
    
    @Override
    public void run() {
        // Stays as the error holder unless replaced by the parsed body on success.
        JSONObject ret=new JSONObject();
        final HttpClient client=new DefaultHttpClient();
        System.out.println("Connecting "+url);
        final HttpGet request = new HttpGet(url);
        
        try {
            final HttpResponse response = client.execute(request);
            final StatusLine status = response.getStatusLine();
            int code = status.getStatusCode();
            // Only 200 counts as success; any other code, e.g. 404, produces message "http error
            // 404".
            if (code == HttpStatus.SC_OK) {
                final HttpEntity entity = response.getEntity();
                final InputStream inputStream = entity.getContent();
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                final byte[] buffer = new byte[512];
                int readBytes = 0;
                // Copies the body in 512-byte chunks until read returns -1 at end of stream.
                while ((readBytes = inputStream.read(buffer)) != -1) {
                    content.write(buffer, 0, readBytes);
                }
                inputStream.close();
                // Decodes using the platform default charset.
                String strret=new String(content.toByteArray());
                ret=new JSONObject(strret);
            } else {
                ret.put("status","error");
                ret.put("message", "http error "+code);
            }
        } catch (IOException e) {
            e.printStackTrace();
            try {
                ret.put("status","error");
                ret.put("message", "network error");
            } catch (JSONException ex) {
                ex.printStackTrace();
                
            }
        } catch (JSONException ex) {
            try {
                ret.put("status","error");
                ret.put("message", "data error");
            } catch (JSONException ef) {
                ef.printStackTrace();
                
            }
            
        }
        // Releases the connection and any body left unread.
        client.getConnectionManager().shutdown();
        // Runs after shutdown for success and for each caught error.
        callback.onTeldeLorPricePointsResult(ret);
    }
}
