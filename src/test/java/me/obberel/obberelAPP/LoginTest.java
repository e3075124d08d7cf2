/*
 * Runs Login against a local shop server, which is started once per class as a separate Java
 * process and answers sign-in and params requests from its data files. AsyncTask work runs on the
 * test thread, and idling the main looper delivers the results. Each test can therefore read the
 * snackbar text, result code, result extras and saved preferences right after an action. The tests
 * cover empty input, each server answer, automatic sign-in from saved credentials, recovery
 * through new params and the three leave codes.
 */
package me.obberel.obberelAPP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static Process stub;
    private static String host;

    @BeforeClass
    public static void startStub() throws Exception {
        int port;
        // Port 0 lets the system pick a free port, and the socket is closed before the server
        // binds it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The server is launched as a source file by a path relative to the working directory, and
        // it reads its data files the same way, so the tests must run from the project folder.
        // Errors are merged into the output, so a failed start shows up as the first line.
        stub = new ProcessBuilder(java, "stubs/ShopServer.java", String.valueOf(port)).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
        // Reading this first line blocks until the server is listening, so no test sends a request
        // too early.
        assertEquals("ShopServer listening on " + port, line);
        host = "http://localhost:" + port;
    }

    @AfterClass
    public static void stopStub() {
        stub.destroy();
    }

    @Before
    public void setUp() {
        Login.status = false;
        TestKeyStore.install();
        // Background work then runs on the calling thread, so each request finishes before idle()
        // delivers its onPostExecute.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static Login start(String baseURL, String user, String pass) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Login.class).putExtra("baseURL", baseURL);
        // Without a user no credentials are passed, so Login waits for a tap instead of signing in
        // on its own.
        if (user != null)
            intent.putExtra("userLogin", user).putExtra("userPass", pass);
        Login login = Robolectric.buildActivity(Login.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    private static Login signIn(String user, String pass) {
        Login login = start(host + "/loja/", null, null);
        login.edLogin.setText(user);
        login.edSenha.setText(pass);
        login.btnLogin.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    private static String snackbar(Activity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void emptyLoginOrPasswordSendsNothing() {
        // A password of a single space counts as empty. Nothing is sent, the progress bar stays
        // hidden and the button stays enabled.
        Login login = signIn("ana", " ");
        assertEquals("Informe o login e senha!", snackbar(login));
        assertEquals(View.INVISIBLE, login.findViewById(R.id.loginProgressBar).getVisibility());
        assertTrue(login.btnLogin.isEnabled());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void eachAnswerOfTheSystem() {
        assertEquals("Senha incorreta, tente novamente!", snackbar(signIn("ana", "errada")));
        assertEquals("Cadastro não localizado, tente novamente!", snackbar(signIn("carla", "x")));
        // The server's bare "true" answer, given to a user with no e-mail, must not finish Login
        // or save the user.
        Login semEmail = signIn("bruno", "senha2");
        assertEquals("Seu cadastro está sem e-mail, entre em contato para atualizar!", snackbar(semEmail));
        assertTrue(!semEmail.isFinishing());
        assertNull(prefs().getString("userLogin", null));

        Login dados = start(host + "/loja/", null, null);
        // This calls the task directly with empty fields, past Login's own check, to reach the
        // server's "dados" answer.
        dados.new RetrieveLoginData().execute(host + "/loja/trata_login.php", "", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Informe o login e senha!", snackbar(dados));

        Login ok = signIn("ana", "segredo1");
        assertTrue(ok.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());
        assertEquals("ana", shadowOf(ok).getResultIntent().getStringExtra("userLogin"));
        assertEquals("segredo1", shadowOf(ok).getResultIntent().getStringExtra("userPass"));
        assertEquals("ana", prefs().getString("userLogin", null));
        String savedPass = prefs().getString("userPass", "");
        // The saved password must be neither empty nor the plain text, yet it must decrypt back to
        // the plain text.
        assertFalse(savedPass.isEmpty() || savedPass.contains("segredo1"));
        assertEquals("segredo1", SenhaSegura.decifrar(savedPass));
        assertEquals("ana.souza@loja.example", prefs().getString("userEmail", null));
    }

    @Test
    public void savedUserSignsInWithoutATap() {
        Login login = start(host + "/loja/", "ana", "segredo1");
        assertEquals("ana", login.edLogin.getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void unreachableSystemAsksForNewUrlAndSignsInThere() {
        // The test relies on the server serving no system under this path, so sign-in fails and
        // Login shows the connection message.
        Login login = start(host + "/antiga/", "ana", "segredo1");
        assertEquals("Sem conexão com o servidor, aguarde e tente novamente!", snackbar(login));
        assertTrue(!login.isFinishing());

        GetParamsData task = new GetParamsData(login);
        task.delegateLogin = login;
        // With delegateLogin set, the answer must fill the three preferences, point Login at the
        // returned system path and sign in there with the same credentials.
        task.execute(host + "/app_api/get/params.php");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(host + "/loja/", prefs().getString("novaURLAPP", null));
        assertEquals("Ofertas da semana!", prefs().getString("novaFraseSplash", null));
        assertEquals("Estamos em manutenção.", prefs().getString("novaFraseErro", null));
        assertEquals(host + "/loja/", login.baseURL);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // The override is removed so that MainActivity starts on the default base, which makes the
        // returned URL a change that MainActivity must load.
        prefs().edit().remove("novaURLAPP").commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        task = new GetParamsData(home);
        task.delegateMain = home;
        task.execute(host + "/app_api/get/params.php");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(host + "/loja/?action=home", shadowOf(home.webView).getLastLoadedUrl());
    }

    @Test
    public void leavingButtonsEndWithTheirCodes() {
        Login login = start(host + "/loja/", null, null);
        login.btnSenha.performClick();
        assertEquals(10, shadowOf(login).getResultCode());
        login = start(host + "/loja/", null, null);
        login.btnCadastro.performClick();
        assertEquals(20, shadowOf(login).getResultCode());
        login = start(host + "/loja/", null, null);
        login.btnVoltar.performClick();
        assertEquals(30, shadowOf(login).getResultCode());

        login = signIn("ana", "");
        // A back press also ends with code 30 and sends the typed login, the empty password and
        // the current base URL.
        login.onBackPressed();
        assertEquals(30, shadowOf(login).getResultCode());
        Intent data = shadowOf(login).getResultIntent();
        assertEquals(host + "/loja/", data.getStringExtra("baseURL"));
        assertEquals("ana", data.getStringExtra("userLogin"));
        assertEquals("", data.getStringExtra("userPass"));
        assertTrue(login.isFinishing());
    }
}
