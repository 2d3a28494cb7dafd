/*
 * Static helpers for the payment flow: scheme stripping for URL comparison, the result Intent sent
 * back to the caller, query parameters as JSON, and hex SHA-256 digests.
 */
package com.google.android.gms.common.api.internal;

import android.content.Intent;
import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class Utils {
    public static String stripScheme(String url) {
        return url.toLowerCase(Locale.ROOT).replaceFirst("^[a-z][a-z0-9+.-]*://", "");
    }

    /**
     * Callers pass the same status here and to setResult or deliverResult, for example -999 for
     * "Buyer cancelled".
     */
    public static Intent resultIntent(String message, int status, String raw) {
        Intent intent = new Intent();
        intent.putExtra("TxnMessage", message);
        intent.putExtra("TxnStatus", status);
        intent.putExtra("RawResponse", raw);
        return intent;
    }

    public static String queryToJson(Uri uri) {
        // A URI with no query parameters yields an empty string, not "{}".
        if (uri.getQueryParameterNames().isEmpty()) {
            return "";
        }
        JSONObject query = new JSONObject();
        try {
            for (String name : uri.getQueryParameterNames()) {
                // For a repeated name, getQueryParameter returns only the first value.
                query.put(name, uri.getQueryParameter(name));
            }
        } catch (JSONException e) {
            return "";
        }
        return query.toString();
    }

    public static String sha256(String text) {
        try {
            // Hashes the UTF-8 bytes; each digest byte becomes two lowercase hex digits, so the
            // result is always 64 characters.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Returns null if the platform lacks SHA-256, so callers must allow for a null.
            return null;
        }
    }
}
