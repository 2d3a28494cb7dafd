/*
 * Tests CardEntryActivity, which formats and validates typed card data and forwards it to
 * PaymentActivity, or fetches a saved card by token from a local GatewayServer. Every intent
 * carries PymtMethod CC and Amount 10.00, and the main looper is idled so posted UI work runs
 * before the assertions. submit fills the fields, picks spinner positions and clicks, then returns
 * the next started intent, or null when validation blocks it. The last test follows a back press
 * through PaymentActivity's result handling.
 */
package com.obsaria.sdk.payment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Spinner;
import android.widget.TextView;

import gateway.GatewayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CardEntryTest {

    /**
     * kv holds keys and values in turn. Booleans are stored as booleans and anything else is cast
     * to String, so an odd count or any other value type throws.
     */
    private static Intent intent(Class<?> cls, Object... kv) {
        Bundle b = new Bundle();
        b.putString("PymtMethod", "CC");
        b.putString("Amount", "10.00");
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof Boolean) b.putBoolean((String) kv[i], (Boolean) kv[i + 1]);
            else b.putString((String) kv[i], (String) kv[i + 1]);
        }
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtras(b);
    }

    private static CardEntryActivity open(Object... kv) {
        CardEntryActivity a = Robolectric.buildActivity(CardEntryActivity.class, intent(CardEntryActivity.class, kv)).setup().get();
        shadowOf(getMainLooper()).idle();
        return a;
    }

    /**
     * month and year are spinner positions, not values. Month position m stands for month m and
     * position 0 is rejected. Year position 1 is the current year and position 2 the next year.
     */
    private static Intent submit(CardEntryActivity a, String holder, String number, String cvv, int month, int year) {
        a.cardHolderInput.setText(holder);
        a.cardNumberInput.setText(number);
        a.cvvInput.setText(cvv);
        a.expiryMonthSpinner.setSelection(month);
        a.expiryYearSpinner.setSelection(year);
        // Idling lets text watchers and spinner listeners run before the click reads the fields.
        shadowOf(getMainLooper()).idle();
        a.submitButton.performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private static CharSequence spinnerError(Spinner s) {
        return ((TextView) s.getSelectedView()).getError();
    }

    @Test
    public void typedCardStartsPaymentWithCardExtras() {
        CardEntryActivity a = open();
        // Month position 1 and year position 2 give a CardExp of the current year plus one,
        // followed by 01. The number is shown grouped with dashes but sent bare.
        Intent next = submit(a, "Jane Doe", "4111111111111111", "123", 1, 2);
        assertEquals("4111-1111-1111-1111", a.cardNumberInput.getText().toString());
        assertTrue(a.isVisa());
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
        // FORWARD_RESULT hands PaymentActivity's result straight to whoever started the card page,
        // which then finishes.
        assertNotEquals(0, next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        Bundle e = next.getExtras();
        assertEquals("4111111111111111", e.getString("CardNo"));
        assertEquals((a.getCurrentYear() + 1) + "01", e.getString("CardExp"));
        assertEquals("123", e.getString("CardCVV2"));
        assertEquals("Jane Doe", e.getString("CardHolder"));
        // A typed card sends CustConsent true and cardPageEnabled false.
        assertTrue(e.getBoolean("CustConsent"));
        assertFalse(e.getBoolean("cardPageEnabled"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void badFieldsBlockSubmitUnlessOptional() {
        CardEntryActivity a = open();
        // Four faults block the submit together, and each leaves an error: a blank holder, a
        // number differing from the accepted one only in its last digit, a two-digit CVV and month
        // position 0.
        assertNull(submit(a, " ", "4111111111111112", "12", 0, 1));
        assertNotNull(a.cardHolderInput.getError());
        assertNotNull(a.cardNumberInput.getError());
        assertNotNull(a.cvvInput.getError());
        assertNotNull(spinnerError(a.expiryMonthSpinner));
        // the current month has run out; 19 digits still fit the 22-character field
        assertNull(submit(a, "Jane", "6011000000000000001", "1234", a.getCurrentMonth(), 1));
        // Dashes follow the first three groups of four digits, and the remaining seven stay
        // together. Both the 19-digit number and the four-digit CVV pass, leaving only the year
        // error.
        assertEquals("6011-0000-0000-0000001", a.cardNumberInput.getText().toString());
        assertNull(a.cardNumberInput.getError());
        assertNull(a.cvvInput.getError());
        assertNotNull(spinnerError(a.expiryYearSpinner));
        assertFalse(a.isFinishing());
        // December of a year that has passed
        a.setCurrentYear(a.getCurrentYear() + 1);
        a.setCurrentMonth(1);
        // The faked year is one ahead, while year position 1 still holds the real year, so
        // December of that year counts as past.
        assertNull(submit(a, "Jane", "4111111111111111", "123", 12, 1));

        CardEntryActivity b = open("CardHolderOptional", true, "CVVOptional", true);
        // The two optional flags let an empty holder and an empty CVV through.
        Bundle e = submit(b, "", "5555555555554444", "", 12, 16).getExtras();
        assertEquals("5555555555554444", e.getString("CardNo"));
    }

    /**
     * Polls up to 100 times, 50 ms apart, for the loading dialog to close. Each round idles the
     * main looper so results posted by the background fetch are delivered.
     */
    private static CardEntryActivity fetch(String url, String token) throws InterruptedException {
        CardEntryActivity a = open("Token", token, "TokenType", "SOP", "ServiceID", "SID", "CustEmail", "a@b.c",
                "CustPhone", "0123", "Password", "secret", "PaymentGateway", url);
        for (int i = 0; i < 100 && a.loadingDialog.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertFalse(a.loadingDialog.isShowing());
        return a;
    }

    @Test
    public void savedCardIsFetchedAndUnknownTokenCleared() throws Exception {
        GatewayServer gateway = new GatewayServer("secret");
        String url = gateway.start();
        try {
            gateway.addCard("tok-1", "4111111111111111", "203012", "JANE DOE");
            CardEntryActivity a = fetch(url, "tok-1");
            // The saved number is masked to its first six and last four digits, and the field is
            // locked.
            assertEquals("4111-11**-****-1111", a.cardNumberInput.getText().toString());
            assertFalse(a.cardNumberInput.isEnabled());
            assertEquals("JANE DOE", a.cardHolderInput.getText().toString());
            assertEquals("12", a.expiryMonthSpinner.getSelectedItem());
            assertEquals("2030", a.expiryYearSpinner.getSelectedItem());
            a.cvvInput.setText("321");
            a.submitButton.performClick();
            Bundle e = shadowOf(a).getNextStartedActivity().getExtras();
            assertEquals("321", e.getString("CardCVV2"));
            assertEquals("tok-1", e.getString("Token"));
            // Unlike a typed card, a saved card sends its token and CustConsent false.
            assertFalse(e.getBoolean("CustConsent"));

            CardEntryActivity b = fetch(url, "tok-2");
            assertFalse(b.getHasToken());
            // An unknown token clears the Token extra to an empty string and unlocks the number
            // field.
            assertEquals("", b.extras.getString("Token"));
            assertTrue(b.cardNumberInput.isEnabled());
            gateway.addCard("tok-3", "4111111111111111", "203012", null);
            // A card saved without a holder name is not kept as a token either. The count shows
            // that all three fetches reached the gateway.
            assertFalse(fetch(url, "tok-3").getHasToken());
            assertEquals(3, gateway.cardCount.get());
        } finally {
            gateway.stop();
        }
    }

    @Test
    public void backCancelsThroughPaymentActivity() {
        PaymentActivity p = Robolectric.buildActivity(PaymentActivity.class,
                intent(PaymentActivity.class, "cardPageEnabled", true)).setup().get();
        ShadowActivity.IntentForResult started = shadowOf(p).getNextStartedActivityForResult();
        // With cardPageEnabled, PaymentActivity starts the card page for result with request code
        // 322.
        assertEquals(322, started.requestCode);
        CardEntryActivity a = Robolectric.buildActivity(CardEntryActivity.class, started.intent).setup().get();
        a.getOnBackPressedDispatcher().onBackPressed();
        ShadowActivity card = shadowOf(a);
        assertEquals(-999, card.getResultCode());
        assertTrue(a.isFinishing());
        // Back on the card page yields -999, which is passed to PaymentActivity; it then finishes
        // with -999 and the message Buyer cancelled.
        shadowOf(p).receiveResult(started.intent, card.getResultCode(), card.getResultIntent());
        assertEquals(-999, shadowOf(p).getResultCode());
        assertEquals("Buyer cancelled", shadowOf(p).getResultIntent().getStringExtra("TxnMessage"));
        assertTrue(p.isFinishing());
    }
}
