/*
 * Login screen that sends the entered user and password to the server and reports the outcome to
 * its caller through activity result codes. onCreate wires the buttons, and when the starting
 * intent carries both a login and a password it fills them in and submits at once.
 * RetrieveLoginData posts the credentials to baseURL plus trata_login.php and reads the
 * '#'-separated reply; on success it saves login, ciphered password and email in the default
 * shared preferences and finishes with RESULT_OK. If the request fails outright, one GetParamsData
 * lookup is made, and processFinish resubmits when the server reports a different base URL.
 */
package me.obberel.obberelAPP;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;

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

public class Login extends AppCompatActivity implements AsyncResponse {

    EditText edLogin, edSenha;
    TextView tvNome;
    Button btnLogin, btnSenha, btnCadastro, btnVoltar;
    CoordinatorLayout loginLayout;
    /**
     * uLogin and uSenha hold the trimmed values from the last submit; processFinish may replace
     * baseURL, and onBackPressed hands it back to the caller.
     */
    String uLogin, uSenha, baseURL;
    private ProgressBar progressBar;

    /**
     * Limits the parameter lookup to one per activity instance, so a second network failure shows
     * an error instead of looping between lookup and retry.
     */
    private boolean verificou_url_nova = false;
    /**
     * Static, so every instance shares it; it is true from onCreate until onStop.
     */
    static boolean status = false;

    @Override
    public void onStop() {
        super.onStop();
        status=false;
    }

    @Override
    public void onBackPressed() {
        // Returns the same code, 30, as the Voltar button, but also carries baseURL and the
        // current credentials, so the caller can receive a base URL that processFinish replaced.
        Intent data = new Intent();
        data.putExtra("baseURL", baseURL);
        data.putExtra(getString(R.string.userLogin), uLogin);
        data.putExtra(getString(R.string.userSenha), uSenha);
        setResult(30, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        status=true;

        loginLayout = findViewById(R.id.loginLayout);
        progressBar = findViewById(R.id.loginProgressBar);
        progressBar.setVisibility(View.INVISIBLE);
        btnLogin = findViewById(R.id.loginBtnLogin);
        btnSenha = findViewById(R.id.loginBtnSenha);
        btnCadastro = findViewById(R.id.loginBtnCadastro);
        btnVoltar = findViewById(R.id.loginBtnVoltar);
        edLogin = findViewById(R.id.loginEdUser);
        edSenha = findViewById(R.id.loginEdPass);
        tvNome = findViewById(R.id.loginTvNome);

        // Hides the name label when the layout gives it no text.
        if(tvNome.getText().toString().trim().isEmpty())
            tvNome.setVisibility(View.GONE);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Faz validações
                uLogin = edLogin.getText().toString().trim();
                uSenha = edSenha.getText().toString().trim();
                // The script name is appended directly to baseURL, so a base ending in '/app/'
                // gives '/app/trata_login.php'.
                String url = baseURL + "trata_login.php";

                if ((uLogin.isEmpty()) || (uSenha.isEmpty())) {
                    Snackbar mensagem = Snackbar
                            .make(loginLayout, "Informe o login e senha!", Snackbar.LENGTH_LONG);
                    mensagem.show();
                }else {
                    progressBar.setVisibility(View.VISIBLE);
                    // Disables the whole form recursively so nothing can be submitted twice while
                    // the request runs; onPostExecute re-enables it.
                    enableDisableView(loginLayout, false);

                    RetrieveLoginData task = new RetrieveLoginData();
                    // Argument order is url, login, password, matching the indices that
                    // doInBackground reads.
                    task.execute(new String[]{url, uLogin, uSenha});

                }

            }
        });

        btnSenha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The caller tells the buttons apart by code: 10 for password, 20 for sign-up, 30
                // for back.
                setResult(10, data);
                finish();
            }
        });

        btnCadastro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                setResult(20, data);
                finish();
            }
        });

        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                setResult(30, data);
                finish();
            }
        });

        // getStringExtra returns null for an absent extra; the isEmpty check below then throws,
        // and its catch skips the automatic login.
        String novoLogin = "";
        String novaSenha = "";
        try{

            novoLogin = getIntent().getStringExtra("userLogin");

        }catch (Exception e){}

        try{

            novaSenha = getIntent().getStringExtra("userPass");

        }catch (Exception e){}

        try{

            baseURL = getIntent().getStringExtra("baseURL");

        }catch (Exception e){
            baseURL = getString(R.string.baseURL);
        }

        try{
            // Auto-submits only when both extras are non-empty; callOnClick runs the same
            // validation and request as a tap.
            if((!novoLogin.isEmpty()) && (!novaSenha.isEmpty())){

                edLogin.setText(novoLogin);
                edSenha.setText(novaSenha);
                btnLogin.callOnClick();

            }
        }catch (Exception e){}

    }

    /**
     * Walks the view tree depth-first and sets enabled on the view and on every descendant, so
     * passing the root layout locks every field and button.
     */
    public static void enableDisableView(View view, boolean enabled) {
        view.setEnabled(enabled);
        if ( view instanceof ViewGroup ) {
            ViewGroup group = (ViewGroup)view;

            for ( int idx = 0 ; idx < group.getChildCount() ; idx++ ) {
                enableDisableView(group.getChildAt(idx), enabled);
            }
        }
    }

    class RetrieveLoginData extends AsyncTask<String, Void, String> {

        private Exception exception;

        /**
         * Returns the response body, or null on any exception; onPostExecute treats null as a
         * connection failure, unlike an error word sent by the server.
         */
        protected String doInBackground(String... params) {

            HttpURLConnection conn = null;

            try{

                URL url = new URL(params[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // The form-encoded UTF-8 body carries usuario, senha and plataforma=true.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("usuario", params[1])
                        .appendQueryParameter("senha", params[2])
                        .appendQueryParameter("plataforma", "true");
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
                    sb.append(line);
                }
                reader.close();

                return sb.toString();

            } catch (Exception e) {
                exception = e;

                return null;

            } finally {
                // conn is still null if the URL or openConnection failed, so it is disconnected
                // only when it exists.
                if (conn != null) {
                    conn.disconnect();
                }
            }

        }

        /**
         * Runs on the UI thread and restores the form first, so every branch, including the early
         * return, leaves it usable.
         */
        protected void onPostExecute(String post) {

            progressBar.setVisibility(View.INVISIBLE);
            enableDisableView(loginLayout, true);

            try{
                if(post != null) {
                    // The first '#'-separated field is a status word; for 'true' the second field
                    // is the email, so 'true#x' stores 'x'.
                    String[] linhas = post.split("#");

                    //Se usu/senha vierem vazios
                    if (linhas[0].trim().equals("dados")){

                        Snackbar mensagem = Snackbar
                                .make(loginLayout, "Informe o login e senha!", Snackbar.LENGTH_LONG);
                        mensagem.show();

                        //Se não houve cadastro
                    }else if(linhas[0].trim().equals("cliente")){

                        Snackbar mensagem = Snackbar
                                .make(loginLayout, "Cadastro não localizado, tente novamente!", Snackbar.LENGTH_LONG);
                        mensagem.show();

                        //Se errou a senha
                    }else if(linhas[0].trim().equals("senha")){

                        Snackbar mensagem = Snackbar
                                .make(loginLayout, "Senha incorreta, tente novamente!", Snackbar.LENGTH_LONG);
                        mensagem.show();

                    }else if(linhas[0].trim().equals("true")){

                        try{
                            // Only checks that a second field exists; split drops trailing empty
                            // strings, so both 'true' and 'true#' end in the catch.
                            linhas[1].trim();

                        }catch (Exception e){

                            Snackbar mensagem = Snackbar
                                    .make(loginLayout, "Seu cadastro está sem e-mail, entre em contato para atualizar!", Snackbar.LENGTH_LONG);
                            mensagem.show();

                            return;
                        }

                        SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = shared_preferences.edit();
                        editor.putString(getString(R.string.userLogin), uLogin);
                        // The stored password goes through SenhaSegura.cifrar, while the result
                        // intent below carries it as typed.
                        editor.putString(getString(R.string.userSenha), SenhaSegura.cifrar(uSenha));
                        editor.putString(getString(R.string.userEmail), linhas[1].trim());
                        editor.commit();

                        Intent data = new Intent();
                        data.putExtra(getString(R.string.userLogin), uLogin);
                        data.putExtra(getString(R.string.userSenha), uSenha);
                        setResult(RESULT_OK, data);
                        finish();

                    }else{
                        Snackbar mensagem = Snackbar
                                .make(loginLayout, "Sem conexão com o servidor, aguarde e tente novamente!", Snackbar.LENGTH_LONG);
                        mensagem.show();
                    }

                }else{

                    // On the first null reply a lookup fetches the current server parameters;
                    // processFinish continues from there.
                    if(!verificou_url_nova) {

                        verificou_url_nova = true;
                        // Passing Login.this makes GetParamsData hand its result to delegateLogin,
                        // since the context is not a MainActivity.
                        GetParamsData task = new GetParamsData(Login.this);
                        task.delegateLogin = Login.this;
                        task.execute("https://api.example/app_api/get/params.php");

                    }else{

                        Snackbar mensagem = Snackbar
                                .make(loginLayout, "Sem conexão com o servidor, aguarde e tente novamente!", Snackbar.LENGTH_LONG);
                        mensagem.show();

                    }

                }

            }catch (Exception e){

                Snackbar mensagem = Snackbar
                        .make(loginLayout, "Sem conexão com o servidor, aguarde e tente novamente!", Snackbar.LENGTH_LONG);
                mensagem.show();

            }

        }

    }

    /**
     * A non-empty url_sistema that differs from baseURL replaces it and resubmits the form with
     * its current fields; an unchanged URL shows a dialog with the server's frase_erro_load; a
     * null object or an empty url_sistema shows a snackbar, and a missing key lands in the catch.
     * Because verificou_url_nova is already true, a second failure on the retry ends in a snackbar
     * rather than another lookup.
     */
    @Override
    public void processFinish(JSONObject output){

        try{

            if (output != null) {

                if(!output.getString("url_sistema").trim().isEmpty()){

                    if (!output.getString("url_sistema").trim().equals(baseURL)){
                        baseURL = output.getString("url_sistema").trim();
                        btnLogin.callOnClick();
                    } else {
                        AlertDialog alerta = new AlertDialog.Builder(this).create();
                        alerta.setTitle("Atenção");
                        alerta.setMessage("Sem conexão com o servidor, aguarde e tente novamente! \n\n" + output.getString("frase_erro_load").trim());
                        alerta.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alerta.show();
                    }

                } else {
                    Snackbar mensagem = Snackbar
                            .make(loginLayout, "Sem conexão com o servidor, aguarde e tente novamente!", Snackbar.LENGTH_LONG);
                    mensagem.show();
                }

            } else {

                Snackbar mensagem = Snackbar
                        .make(loginLayout, "Sem conexão com o servidor, aguarde e tente novamente!", Snackbar.LENGTH_LONG);
                mensagem.show();
            }

        }catch (Exception e){

            Snackbar mensagem = Snackbar
                    .make(loginLayout, "Sem conexão com o servidor, aguarde e tente novamente!", Snackbar.LENGTH_LONG);
            mensagem.show();

        }

    }

}
