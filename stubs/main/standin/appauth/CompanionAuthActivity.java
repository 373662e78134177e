/*
 * Stands in for the platform's companion app (package AppAuthPresenter.APP_PACKAGE), which app-auth
 * login (account type 13) hands a temporary code to: an ACTION_VIEW of
 * mstove://slogin?authorization=JSON (tempcode, device_id, market_game_id, ...), started for a
 * result. Its auth screen signs in the app's local test account: "Sign in" has the platform
 * server stand-in approve the temporary code for that account and hands back the auth code
 * (extras authcode and account_type); "Cancel" hands back return_code 1001. The host installs it
 * on the device only with the setting standin.appAuth=true.
 */
package standin.appauth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import standin.platform.PlatformServer;

public class CompanionAuthActivity extends Activity {
    public static final String EMAIL = "companion.tester@example.com";
    private static final String PASSWORD = "Companion1!";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText("Sign in to the game as " + EMAIL + "?");
        layout.addView(text);
        for (final String label : new String[]{"Sign in", "Cancel"}) {
            Button button = new Button(this);
            button.setText(label);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer("Sign in".equals(label));
                }
            });
            layout.addView(button);
        }
        setContentView(layout);
    }

    private void answer(boolean signIn) {
        Intent result = new Intent().putExtra("return_code", 1001).putExtra("return_message", "User canceled");
        try {
            if (signIn) {
                Uri uri = getIntent().getData();
                JSONObject asked = new JSONObject(uri == null || uri.getQueryParameter("authorization") == null ? "{}" : uri.getQueryParameter("authorization"));
                JSONObject approved = post("/auth/app/approve", new JSONObject().put("tempcode", asked.optString("tempcode"))
                        .put("member_id", EMAIL).put("password", PASSWORD));
                if (approved.optInt("return_code", -1) == 0) {
                    setResult(RESULT_OK, new Intent().putExtra("authcode", approved.getString("authcode"))
                            .putExtra("account_type", approved.getInt("account_type")));
                    finish();
                    return;
                }
                result.putExtra("return_code", approved.optInt("return_code", -1)).putExtra("return_message", approved.optString("return_message"));
            }
        } catch (Exception e) {
            result.putExtra("return_code", -1).putExtra("return_message", String.valueOf(e));
        }
        setResult(RESULT_CANCELED, result);
        finish();
    }

    /** A request to the platform's server, which this app signs its account in with. */
    private static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PlatformServer.PORT + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        OutputStream out = c.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) answer.write(buf, 0, n);
        in.close();
        return new JSONObject(answer.toString("UTF-8"));
    }
}
