/*
 * Posts the stored API key and device parameters to the server from a background thread; on any
 * exception it asks AdScheduler to schedule a restart.
 */
package jigsaw.engine.lib4;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

final class SendUserInfoTask extends AsyncTask{

    @Override
    protected final Object doInBackground(Object[] args) {
        return sendUserInfo();
    }

    private PicS activity;

    SendUserInfoTask(PicS act) {
        activity=act;
    }
    
    private Void sendUserInfo() {
    	List params;
    	Context context=activity.getApplicationContext();
    	try {
    	   String apikey = context.getSharedPreferences("dataPrefs", Context.MODE_PRIVATE).getString("apikey", null);
           // If no key is saved under apikey, nothing is sent and no restart is scheduled.
           if(apikey!=null){
               params = AdScheduler.buildParams(context);
               params.add(new BasicNameValuePair("model", "user"));
               params.add(new BasicNameValuePair("action", "setuserinfo"));
               params.add(new BasicNameValuePair("APIKEY", apikey));
               params.add(new BasicNameValuePair("type", "app"));
               PicS.postData(params,context);
           }
        } catch (Exception e) {
            // 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes.
            AdScheduler.scheduleRestart(context, 30L*60*1000);
        }

        // Always returns null; the task yields no result.
        return null;
    }

}
