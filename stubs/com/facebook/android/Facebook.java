/*
 * Stand-in for the Facebook Android SDK's Facebook class, which is not served. Sign-in is not
 * rebuilt: authorize issues a fresh access token at once. The Graph server cannot be had, so
 * request answers from a local folder named by the system property "facebook.graph.dir":
 * a GET of PATH returns the text of PATH.json there, a POST to PATH stores the "picture" bytes
 * as PATH/ID.png and answers {"id":"ID"}, a path with no file throws the IOException a network
 * failure would, and a token this stand-in did not issue gets Graph's {"error":{...}} answer.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class Facebook {
    public static final String GRAPH_DIR_PROPERTY = "facebook.graph.dir";
    private static final long SESSION_MILLIS = 60L * 60 * 1000;
    private static final Set<String> issuedTokens = Collections.synchronizedSet(new HashSet<String>());

    private String accessToken = null;
    private long accessExpires = 0;

    public interface DialogListener {
        void onComplete(Bundle values);
        void onFacebookError(FacebookError e);
        void onError(DialogError e);
        void onCancel();
    }

    /**
     * The app id is ignored here. The SDK keeps it for its sign-in dialog.
     */
    public Facebook(String appId) {
    }

    /**
     * Signs in at once and tells the listener on the calling thread, which, as for the SDK's
     * dialog, is the UI thread.
     */
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        // No dialog is shown and permissions are ignored, so the listener never gets onCancel or
        // an error.
        accessToken = UUID.randomUUID().toString();
        accessExpires = System.currentTimeMillis() + SESSION_MILLIS;
        issuedTokens.add(accessToken);
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        values.putLong("expires_in", SESSION_MILLIS / 1000);
        listener.onComplete(values);
    }

    /** No sign-in dialog is ever pending here. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    public String getAccessToken() { return accessToken; }

    public void setAccessToken(String token) { accessToken = token; }

    public long getAccessExpires() { return accessExpires; }

    public void setAccessExpires(long time) { accessExpires = time; }

    public String logout(Context context) throws MalformedURLException, IOException {
        issuedTokens.remove(accessToken);
        accessToken = null;
        accessExpires = 0;
        return "true";
    }

    public String request(String graphPath, Bundle parameters) throws MalformedURLException, IOException {
        return request(graphPath, parameters, "GET");
    }

    public String request(String graphPath, Bundle parameters, String httpMethod)
            throws MalformedURLException, IOException {
        File dir = new File(System.getProperty(GRAPH_DIR_PROPERTY, "graph"));
        if (!dir.isDirectory()) {
            throw new IOException("Graph unreachable: " + dir);
        }
        String token = parameters.getString("access_token", accessToken);
        if (token == null || !issuedTokens.contains(token)) {
            return "{\"error\":{\"type\":\"OAuthException\",\"message\":\"Invalid OAuth access token.\"}}";
        }
        if ("POST".equals(httpMethod)) {
            byte[] picture = parameters.getByteArray("picture");
            if (picture == null) {
                return "{\"error\":{\"type\":\"GraphMethodException\",\"message\":\"No picture.\"}}";
            }
            String id = Long.toString(System.nanoTime());
            File folder = new File(dir, graphPath);
            folder.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(folder, id + ".png"));
            out.write(picture);
            out.close();
            return "{\"id\":\"" + id + "\"}";
        }
        return new String(Files.readAllBytes(new File(dir, graphPath + ".json").toPath()), StandardCharsets.UTF_8);
    }
}
