/*
 * Receives the outcome of a card lookup for a CardEntryActivity and serves as both the success and
 * the error callback of the same request. A successful JSON reply either fills the activity's
 * extras with the stored card details and refreshes its fields, or blanks the saved token.
 * Failures clear the token flag and are only logged. Both callbacks dismiss the loading dialog on
 * their normal and JSON-error paths.
 */
package app.payment2;

import android.util.Log;

import com.obsaria.sdk.payment.CardEntryActivity;

import network.AuthError;
import network.ConnectionError;
import network.ErrorCallback;
import network.NetworkFailureError;
import network.OfflineError;
import network.RequestError;
import network.ResponseCallback;
import network.ServerFailureError;

import org.json.JSONException;
import org.json.JSONObject;

public final class CardQueryCallback implements ResponseCallback, ErrorCallback {
    public final CardEntryActivity activity;

    public CardQueryCallback(CardEntryActivity cardEntryActivity) {
        this.activity = cardEntryActivity;
    }

    @Override
    public void handleError(RequestError error) {
        CardEntryActivity cardEntryActivity = this.activity;
        cardEntryActivity.setHasToken(false);
        cardEntryActivity.getLoadingDialog().dismiss();
        String message = "Something's went wrong.";
        // The checks run in order, so an error that matches none of the four branches keeps the
        // generic message. A matched error is prefixed with the status code from its response; for
        // example, an AuthError with status 401 logs "401 : Auth error".
        if ((error instanceof ConnectionError) || (error instanceof OfflineError)) {
            message = error.response.statusCode + " : Network connection error";
        } else if (error instanceof AuthError) {
            message = error.response.statusCode + " : Auth error";
        } else if (error instanceof ServerFailureError) {
            message = error.response.statusCode + " : Server Error";
        } else if (error instanceof NetworkFailureError) {
            message = error.response.statusCode + " : Network Error";
        }
        Log.e("CardEntryActivity", message);
    }

    @Override
    public void handleResponse(String response) {
        CardEntryActivity cardEntryActivity = this.activity;
        try {
            JSONObject card = new JSONObject(response);
            // An ErrStatus of "0" counts as success. All four card values are read before any
            // extras are written, so a missing key throws into the catch below and leaves the
            // extras unchanged.
            if (card.getString("ErrStatus").equals("0")) {
                String cardNoMask = card.getString("CardNoMask");
                String cardExp = card.getString("CardExp");
                String cardHolder = card.getString("CardHolder");
                String cardType = card.getString("CardType");
                cardEntryActivity.getExtras().putString("CardNo", cardNoMask);
                cardEntryActivity.getExtras().putString("CardExp", cardExp);
                cardEntryActivity.getExtras().putString("CardHolder", cardHolder);
                // Card type codes are translated: "V" becomes "4" and "M" becomes "2". Any other
                // code leaves the CardType extra as it was.
                if (cardType.equals("V")) {
                    cardEntryActivity.getExtras().putString("CardType", "4");
                } else if (cardType.equals("M")) {
                    cardEntryActivity.getExtras().putString("CardType", "2");
                }
                cardEntryActivity.populateCardFields();
            } else {
                // A non-zero ErrStatus discards the stored token by setting Token and TokenType to
                // empty strings and clearing the flag.
                cardEntryActivity.setHasToken(false);
                cardEntryActivity.getExtras().putString("Token", "");
                cardEntryActivity.getExtras().putString("TokenType", "");
            }
            cardEntryActivity.getLoadingDialog().dismiss();
        } catch (JSONException e) {
            Log.d("CardEntryActivity", e.toString());
            cardEntryActivity.setHasToken(false);
            cardEntryActivity.getLoadingDialog().dismiss();
        }
    }
}
