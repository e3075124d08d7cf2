/*
 * Shows the shop's web system in a WebView and chooses which page and base URL it loads. onCreate
 * takes the base URL from the saved override or, failing that, the bundled default, and takes the
 * page from the intent's action. It loads that page and then opens Login on top unless
 * Login.status is already set. A Login result code, or a params lookup started by a main-frame
 * load error and answered in processFinish, can change the action or the base URL. Every such
 * change reloads the page through abrePagina.
 */
package me.obberel.obberelAPP;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements AsyncResponse {

    WebView webView;
    String baseURL, action;

    /**
     * This flag is never cleared, so one activity instance asks for new params at most once.
     */
    private boolean verificou_url_nova = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The value is trimmed so that a saved value of only spaces counts as no override.
        baseURL = shared_preferences.getString(getString(R.string.novaURLAPP), "").trim();
        if (baseURL.isEmpty())
            baseURL = getString(R.string.baseURL);

        action = getIntent().getStringExtra("action");
        if (action == null)
            action = "home";

        webView = findViewById(R.id.mainWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors in subresources, such as a missing image, are ignored.
                if (request.isForMainFrame() && !verificou_url_nova) {

                    verificou_url_nova = true;
                    GetParamsData task = new GetParamsData(MainActivity.this);
                    task.delegateMain = MainActivity.this;
                    task.execute("https://api.example/app_api/get/params.php");

                }
            }
        });
        abrePagina();

        if (!Login.status) {
            Intent it = new Intent(this, Login.class);
            it.putExtra("baseURL", baseURL);
            it.putExtra("userLogin", shared_preferences.getString(getString(R.string.userLogin), ""));
            // decifrar returns an empty string when nothing was saved or the value can't be
            // decrypted, so Login then gets a blank password.
            it.putExtra("userPass", SenhaSegura.decifrar(shared_preferences.getString(getString(R.string.userSenha), "")));
            startActivityForResult(it, 1);
        }
    }

    private void abrePagina() {
        webView.loadUrl(baseURL + "?action=" + action);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked. Code 30 swaps only the base URL and keeps the previous
        // action, so after 20 and then 30 the page is "?action=cadastro" on the new base.
        // RESULT_OK reloads the page unchanged, and any other code, such as a cancel, leaves the
        // page alone.
        if (resultCode == 10) {
            action = "senha";
        } else if (resultCode == 20) {
            action = "cadastro";
        } else if (resultCode == 30) {
            if (data != null && data.getStringExtra("baseURL") != null)
                baseURL = data.getStringExtra("baseURL");
        } else if (resultCode != RESULT_OK) {
            return;
        }
        abrePagina();
    }

    @Override
    public void processFinish(JSONObject output) {

        try {
            // A missing key or a null output throws here and is swallowed, so it falls through to
            // the warning just as an unchanged URL does.
            String url = output.getString("url_sistema").trim();
            if (!url.isEmpty() && !url.equals(baseURL)) {
                baseURL = url;
                abrePagina();
                return;
            }
        } catch (Exception e) {}

        SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(this);
        AlertDialog alerta = new AlertDialog.Builder(this).create();
        alerta.setTitle("Atenção");
        alerta.setMessage("Sem conexão com o servidor, aguarde e tente novamente! \n\n" + shared_preferences.getString(getString(R.string.novaFraseErro), ""));
        alerta.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alerta.show();
    }
}
