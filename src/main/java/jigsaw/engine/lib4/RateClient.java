/*
 * Reads the rating server's address from the default preferences, signs the picture id and star
 * count, and posts the result as one form field. The post runs on a new thread, so the caller
 * never waits on the network.
 */
package jigsaw.engine.lib4;

import android.preference.PreferenceManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends a solved picture's stars to the rating server, signed, off the main thread. The server's
 * address is the "rateUrl" setting.
 */
final class RateClient implements Runnable {
    /**
     * Used when no rateUrl preference is stored.
     */
    static final String DEFAULT_URL = "http://127.0.0.1:8080/rate";

    private String url;
    private String body;

    private RateClient(String url, String body) {
        this.url = url;
        this.body = body;
    }

    static void submitRating(int pictureId, int rating) {
        String url = PreferenceManager.getDefaultSharedPreferences(PuzzleLib.instance).getString("rateUrl", DEFAULT_URL);
        // The plain query is signed as a whole, so its field names do not appear in the posted
        // body.
        String payload = PayloadSigner.sign("id=" + pictureId + "&rate=" + rating);
        try {
            // encode with a named charset declares UnsupportedEncodingException, which is an
            // IOException. UTF-8 is a standard charset every Java platform supports, so this catch
            // is not reached for it.
            new Thread(new RateClient(url, "data=" + URLEncoder.encode(payload, "UTF-8"))).start();
        } catch (IOException e) {
        }
    }

    /**
     * A post that fails is dropped: the game goes on without it.
     */
    @Override
    public final void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Allows five seconds for connecting and five for reading, so a stalled server ends
            // the thread.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Reading the status code sends the request and waits for the reply; the response body
            // is never read.
            connection.getResponseCode();
            connection.disconnect();
        } catch (IOException e) {
        }
    }
}
