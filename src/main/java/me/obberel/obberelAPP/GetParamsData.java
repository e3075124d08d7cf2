/*
 * Fetches app parameters from a remote endpoint in the background and delivers them to the screen
 * that started the task. doInBackground POSTs the platform and package name to the URL given as
 * its first argument and returns the raw body, or an empty string on any failure. onPostExecute
 * runs on the UI thread: it parses the body as JSON, saves three trimmed values into the default
 * shared preferences, then passes the object to delegateMain or delegateLogin. The caller must set
 * the delegate that matches its context class before calling execute.
 */
package me.obberel.obberelAPP;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.preference.PreferenceManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

class GetParamsData extends AsyncTask<String, Void, String> {

    /**
     * Only one delegate is used: delegateMain when context is exactly a MainActivity, otherwise
     * delegateLogin.
     */
    public MainActivity delegateMain = null;
    public Login delegateLogin = null;
    private Exception exception;
    Context context;

    public GetParamsData(Context context) {
        this.context = context;
    }

    protected String doInBackground(String... params) {

        HttpURLConnection conn = null;
        // Stays empty on any failure, so the JSON parse in onPostExecute throws and the delegate
        // receives null.
        String result ="";

        try{

            URL url = new URL(params[0]);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // The form-encoded body is plataforma=android plus id set to this app's package name.
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("plataforma", "android").appendQueryParameter("id", context.getPackageName());
            String query = builder.build().getEncodedQuery();
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();
            conn.connect();

            InputStream in = new BufferedInputStream(conn.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators, so a multi-line reply arrives as one line.
                sb.append(line);
            }
            reader.close();
            result = sb.toString();

        } catch (Exception e) {
            exception = e;

        } finally {
            conn.disconnect();
        }

        return result;

    }

    protected void onPostExecute(String result) {

        JSONObject o = null;

        // o becomes non-null only if the body is valid JSON; a missing key fails later, after
        // parsing, and leaves o set.
        try{
            o = new JSONObject(result);

            SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = shared_preferences.edit();
            editor.putString(context.getString(R.string.novaURLAPP), o.getString("url_sistema").trim());
            editor.putString(context.getString(R.string.novaFraseSplash), o.getString("frase_splash").trim());
            editor.putString(context.getString(R.string.novaFraseErro), o.getString("frase_erro_load").trim());
            // commit writes synchronously, and if any of the three keys is missing getString
            // throws first, so none of the values is saved.
            editor.commit();

        }catch (Exception e){}

        try{

            // This is an exact class match, so any context that is not precisely MainActivity goes
            // to delegateLogin.
            if(context.getClass().equals(MainActivity.class)) {

                delegateMain.processFinish(o);

            }else{

                delegateLogin.processFinish(o);

            }

        }catch (Exception e){}

    }

}
