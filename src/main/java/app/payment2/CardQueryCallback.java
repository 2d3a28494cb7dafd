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
        String str = "Something's went wrong.";
        if ((error instanceof ConnectionError) || (error instanceof OfflineError)) {
            str = error.response.statusCode + " : Network connection error";
        } else if (error instanceof AuthError) {
            str = error.response.statusCode + " : Auth error";
        } else if (error instanceof ServerFailureError) {
            str = error.response.statusCode + " : Server Error";
        } else if (error instanceof NetworkFailureError) {
            str = error.response.statusCode + " : Network Error";
        }
        Log.e("CardEntryActivity", str);
    }

    @Override
    public void handleResponse(String str) {
        String[] cardFields = CardEntryActivity.queryFields;
        CardEntryActivity cardEntryActivity = this.activity;
        try {
            JSONObject jSONObject = new JSONObject(str);
            if (jSONObject.getString("ErrStatus").equals("0")) {
                String string = jSONObject.getString("CardNoMask");
                String string2 = jSONObject.getString("CardExp");
                String string3 = jSONObject.getString("CardHolder");
                String string4 = jSONObject.getString("CardType");
                cardEntryActivity.getExtras().putString("CardNo", string);
                cardEntryActivity.getExtras().putString("CardExp", string2);
                cardEntryActivity.getExtras().putString("CardHolder", string3);
                if (string4.equals("V")) {
                    cardEntryActivity.getExtras().putString("CardType", "4");
                } else if (string4.equals("M")) {
                    cardEntryActivity.getExtras().putString("CardType", "2");
                }
                cardEntryActivity.populateCardFields();
            } else {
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
