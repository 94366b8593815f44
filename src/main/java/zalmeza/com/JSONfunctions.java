/*
 * Opens the connection with 10-second connect and read timeouts, reads the whole body line by line
 * and parses it. Every failure is logged and returns null, including an error status that makes
 * getInputStream throw and a body that isn't a JSON object.
 */
package zalmeza.com;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Reads a URL with an HTTP GET and parses its body as a JSONObject.
 */
public class JSONfunctions {

	/**
	 * Null when no answer comes or the body is not a JSON object. Must run off the main thread.
	 */
	public static JSONObject getJSONfromURL(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
			reader.close();
			// Lines are rejoined with "\n", which the JSON parser treats as whitespace.
			return new JSONObject(sb.toString());
		} catch (Exception e) {
			Log.e("JSONfunctions", "Errore su " + url + ": " + e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
