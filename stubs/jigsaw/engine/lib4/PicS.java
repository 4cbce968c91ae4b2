/*
 * Stand-in for the ad service's activity. The ad service is not rebuilt here: no ad server is
 * reached, the params that would be posted are logged under the tag "PicS" instead.
 */
package jigsaw.engine.lib4;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public final class PicS extends Activity {

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SendUserInfoTask(this).execute();
    }

    /**
     * Fails as a post would without an active network, else logs the params as one URL-encoded
     * form and returns it.
     */
    static String postData(List params, Context context) throws IOException {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) throw new IOException("no active network");
        StringBuilder form = new StringBuilder();
        for (Object o : params) {
            NameValuePair pair = (NameValuePair) o;
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        Log.i("PicS", form.toString());
        return form.toString();
    }
}
