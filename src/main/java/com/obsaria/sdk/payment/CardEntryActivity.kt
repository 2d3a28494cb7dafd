/*
 * Card entry screen for a payment flow: onCreate reads the intent extras, builds the holder,
 * number, CVV and expiry inputs, and hands this activity to listener objects for each of them.
 * When a token and token type are both present, it shows a non-cancelable loading dialog and
 * queues a signed request for the stored card. populateCardFields then fills and locks the fields
 * from the extras. The views and the month and year lists are lateinit, so they must be assigned
 * before populateCardFields or updateCardBrand read them.
 */
package com.obsaria.sdk.payment

import ui.CardNumberTextWatcher
import ui.SubmitClickListener

import android.app.AlertDialog
import android.net.Uri
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner

import app.payment.EghlSdk
import app.payment2.CheckedChangeHandler
import app.payment2.CardQueryCallback
import app.payment2.SpinnerSelectionListener

import com.google.android.gms.common.api.internal.Utils
import com.google.android.gms.common.api.RequestQueueHolder

import network.CardFetchRequest

import base.BaseActivity

import java.util.ArrayList
import java.util.GregorianCalendar
import java.util.Locale
import java.util.SimpleTimeZone
import java.util.TimeZone

import kotlin.system.exitProcess

import navigation.BackPressCallback

class CardEntryActivity : BaseActivity() {
    /**
     * Set by updateCardBrand when the first digit is 2 or 5, which picks the carbank issuer image
     * over bankuk.
     */
    var isOtherBrand = false
    /**
     * True when the first digit is 4; picks the visa brand image, otherwise the amex one.
     */
    var isVisa = false
    /**
     * Month from 1 to 12, taken from the calendar in onCreate and compared in isExpiryValid.
     */
    var currentMonth = 0
    var currentYear = 0
    var cvvOptional = false
    var cardHolderOptional = false
    var tokenizeRequired = false
    /**
     * True when the gateway name from EghlSdk equals the fixed payment URL, ignoring case.
     */
    var isSecurePaymentUrl = false
    /**
     * True only when both the TokenType and Token extras are present and non-empty; decides
     * whether card data is fetched.
     */
    var hasToken = false

    lateinit var extras: Bundle

    lateinit var cardBrandImage: ImageView

    lateinit var cardIssuerImage: ImageView

    lateinit var cardHolderInput: EditText

    lateinit var cardNumberInput: EditText

    lateinit var cvvInput: EditText

    lateinit var expiryMonthSpinner: Spinner

    lateinit var expiryYearSpinner: Spinner

    lateinit var tokenizeCheckBox: CheckBox

    lateinit var submitButton: Button

    /**
     * Index 0 holds the hint text, so month m sits at position m as a two-digit string, e.g. "03"
     * at position 3.
     */
    lateinit var monthOptions: ArrayList<String>

    /**
     * Index 0 is the hint, and positions 1 to 16 hold currentYear to currentYear + 15;
     * populateCardFields may insert another year at position 1.
     */
    lateinit var yearOptions: ArrayList<String>

    lateinit var loadingDialog: AlertDialog

    /**
     * Fills the holder, number and expiry from the extras, then disables and unfocuses the holder
     * and number fields and hides the tokenize box.
     */
    fun populateCardFields() {
        cardHolderInput.setText(extras.getString("CardHolder"))
        cardHolderInput.isEnabled = false

        val cardNumber = extras.getString("CardNo")
        // Groups the digits into fours joined by dashes, so "4111111111111111" becomes
        // "4111-1111-1111-1111"; a number shorter than 12 characters throws from substring.
        if (cardNumber != null && cardNumber.isNotEmpty()) {
            val formatted = StringBuilder()
            formatted.append(cardNumber.substring(0, 4))
            formatted.append("-")
            formatted.append(cardNumber.substring(4, 8))
            formatted.append("-")
            formatted.append(cardNumber.substring(8, 12))
            formatted.append("-")
            formatted.append(cardNumber.substring(12))

            cardNumberInput.setText(formatted.toString())
            updateCardBrand(extras.getString("CardType"))
        }
        cardNumberInput.isEnabled = false

        val cardExpiry = extras.getString("CardExp")
        // CardExp is read as yyyyMM, so "202709" selects month "09" and year "2027"; the month
        // must match a two-digit list entry.
        if (cardExpiry != null && cardExpiry.length == 6) {
            expiryMonthSpinner.setSelection(monthOptions.indexOf(cardExpiry.substring(4)))

            // A year outside the generated range is inserted right after the hint; the year
            // spinner's adapter was built on this same list.
            if (!yearOptions.contains(cardExpiry.substring(0, 4))) {
                yearOptions.add(1, cardExpiry.substring(0, 4))
            }
            expiryYearSpinner.setSelection(yearOptions.indexOf(cardExpiry.substring(0, 4)))
        }

        tokenizeCheckBox.visibility = View.GONE

        cardHolderInput.clearFocus()
        cardNumberInput.clearFocus()
        tokenizeCheckBox.clearFocus()
        cardHolderInput.isFocusable = false
        cardNumberInput.isFocusable = false
        tokenizeCheckBox.isFocusable = false
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_card_entry)

        // The intent must carry extras; a missing bundle throws here.
        extras = intent.extras!!

        val backCallback = BackPressCallback(this)
        backDispatcher().addCallback(this, backCallback)

        // Both extras are null-checked first, so the non-null assertions below cannot fail.
        if (extras.getString("TokenType") != null && extras.getString("Token") != null) {
            hasToken =
                (extras.getString("TokenType")!!.isNotEmpty()
                        && extras.getString("Token")!!.isNotEmpty())
        }

        if (hasToken) {
            loadingDialog = AlertDialog.Builder(this).create()
            loadingDialog.setTitle("Loading")
            loadingDialog.setMessage("Fetching card information...")
            loadingDialog.setCancelable(false)
            loadingDialog.show()

            val requestQueue = RequestQueueHolder.getQueue(applicationContext)
            val gatewayUrl = extras.getString("PaymentGateway")
            // Seconds since the epoch, used both inside the hash and as the DateTime parameter, so
            // the two carry the same value.
            val currentTime = (System.currentTimeMillis() / 1000).toString()
            val hashInput = StringBuilder()
            // Hash input is the Password extra, then ServiceID, CustEmail, CustPhone and Token in
            // hashFields order, then the timestamp; StringBuilder appends a null extra as the text
            // "null".
            hashInput.append(extras.getString("Password"))
            for (field in hashFields) {
                hashInput.append(extras.getString(field))
            }
            hashInput.append(currentTime)
            val hashValue = Utils.sha256(hashInput.toString())

            // The query carries the queryFields values, the transaction type, the time, the SDK
            // version and the hash, while the password only enters the hash.
            val uriBuilder = Uri.parse(gatewayUrl).buildUpon()
            for (field in queryFields) {
                uriBuilder.appendQueryParameter(field, extras.getString(field))
            }
            uriBuilder.appendQueryParameter("TransactionType", "SOPCard")
            uriBuilder.appendQueryParameter("DateTime", currentTime)
            uriBuilder.appendQueryParameter("sdk", applicationContext.getString(R.string.app_version))
            uriBuilder.appendQueryParameter("HashValue", hashValue)

            val url = uriBuilder.build().toString()
            // Two separate CardQueryCallback instances go into the request's two callback
            // positions.
            requestQueue.add(
                CardFetchRequest(
                    url, CardQueryCallback(this),
                    CardQueryCallback(this)
                )
            )
        }

        tokenizeRequired = extras.getBoolean("TokenizeRequired")

        // getInstance runs before getPaymentGatewayName, and its return value is not kept.
        EghlSdk.getInstance(applicationContext)
        isSecurePaymentUrl = EghlSdk.getPaymentGatewayName(extras)
            .lowercase(Locale.getDefault()).equals("https://payments.example/ipg/payment.aspx", ignoreCase = true)

        // Exits when the GMT+8 zone does not report its expected raw offset
        val utcTimeZone = TimeZone.getTimeZone("GMT+8")
        // 28800000 ms is eight hours, the raw offset GMT+8 should report; any other value ends the
        // process with status 0.
        if (utcTimeZone.rawOffset != 28800000) {
            exitProcess(0)
        }

        // The calendar uses a zone with zero offset, so currentYear and currentMonth follow UTC;
        // field 1 is YEAR and field 2 is MONTH, which is zero-based, hence the + 1.
        val utcTimeZone2 = SimpleTimeZone(0, utcTimeZone.id)
        val calendarInstance = GregorianCalendar(utcTimeZone2)
        currentYear = calendarInstance[1]
        currentMonth = calendarInstance[2] + 1

        cardBrandImage = findViewById(R.id.view)
        cardIssuerImage = findViewById(R.id.etext)

        // "0" matches no branch, so this sets the amex and bankuk images; cardNumberInput is not
        // assigned yet, but the non-null path does not read it.
        updateCardBrand("0")

        cardHolderInput = findViewById(R.id.cardHolderName)
        // Typed length is capped at 30 for the holder, 22 for the number and 5 for the CVV.
        cardHolderInput.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(30))

        cardNumberInput = findViewById(R.id.cardNumber)
        cardNumberInput.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(22))

        cvvInput = findViewById(R.id.cardCVV)
        cvvInput.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(5))

        expiryMonthSpinner = findViewById(R.id.spinner)
        monthOptions = ArrayList()
        monthOptions.add(getString(R.string.hint_expiry_month))

        for (m in 1..12) {
            monthOptions.add(String.format(Locale.getDefault(), "%02d", m))
        }

        val monthArrayAdapter = ArrayAdapter(
            this, android.R.layout.simple_spinner_item, monthOptions
        )
        monthArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        expiryMonthSpinner.adapter = monthArrayAdapter

        expiryYearSpinner = findViewById(R.id.spinner2)
        yearOptions = ArrayList()
        yearOptions.add(getString(R.string.hint_expiry_year))

        for (y in 0..15) {
            yearOptions.add((currentYear + y).toString())
        }

        val yearArrayAdapter = ArrayAdapter(
            this, android.R.layout.simple_spinner_item, yearOptions
        )
        yearArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        expiryYearSpinner.adapter = yearArrayAdapter

        tokenizeCheckBox = findViewById(R.id.checkBox)
        tokenizeCheckBox.isChecked = true

        submitButton = findViewById(R.id.submit_btn)

        // Each listener gets this activity plus an integer selector; what they do lives in those
        // classes.
        cardNumberInput.addTextChangedListener(CardNumberTextWatcher(this, 1))

        expiryMonthSpinner.onItemSelectedListener = SpinnerSelectionListener(this, 0)

        expiryYearSpinner.onItemSelectedListener = SpinnerSelectionListener(this, 1)

        tokenizeCheckBox.setOnCheckedChangeListener(CheckedChangeHandler(this, 0))

        submitButton.setOnClickListener(SubmitClickListener(this, 4))

        cvvOptional = extras.getBoolean("CVVOptional")
        // Optional CVV and holder fields are hidden with GONE but stay assigned.
        if (cvvOptional) {
            cvvInput.visibility = View.GONE
        }

        cardHolderOptional = extras.getBoolean("CardHolderOptional")
        if (cardHolderOptional) {
            cardHolderInput.visibility = View.GONE
        }
    }

    /**
     * Clears both flags, then sets them from the first character; a null argument only sets an
     * error on the number field, and an empty string throws from substring.
     */
    fun updateCardBrand(cardNumber: String?) {
        isOtherBrand = false
        isVisa = false

        if (cardNumber == null) {
            try {
                // A RuntimeException is caught and printed, which includes the
                // UninitializedPropertyAccessException thrown if cardNumberInput has not been
                // assigned yet.
                cardNumberInput.error = "Invalid Card"
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
        } else {
            when (cardNumber.substring(0, 1)) {
                "4" -> isVisa = true
                "2", "5" -> isOtherBrand = true
            }
            cardBrandImage.setImageResource(if (isVisa) R.drawable.visa else R.drawable.amex)

            cardIssuerImage.setImageResource(
                if (isOtherBrand) R.drawable.carbank else R.drawable.bankuk
            )
        }
    }

    /**
     * Returns false while either spinner still shows its hint at position 0, otherwise compares
     * the chosen date with currentMonth and currentYear; with a current date of 2025/06, 2025/06
     * and 2024/12 give true and 2025/07 gives false.
     */
    fun isExpiryValid(): Boolean {
        if (expiryMonthSpinner.selectedItemPosition <= 0
            || expiryYearSpinner.selectedItemPosition <= 0
        ) {
            return false
        }

        // Every entry past the hint is a numeric string, so parseInt succeeds; "09" parses to 9.
        val selectedMonth = Integer.parseInt(expiryMonthSpinner.selectedItem.toString())
        val selectedYear = Integer.parseInt(expiryYearSpinner.selectedItem.toString())

        // True when the selected month and year are not after the current month and year
        return selectedYear < currentYear || (selectedYear == currentYear && selectedMonth <= currentMonth)
    }

    companion object {
        /**
         * The order of hashFields fixes the concatenation order of the hash input, while the order
         * of queryFields only sets the parameter order in the URL.
         */
        @JvmField
        val queryFields = arrayOf("CustEmail", "CustPhone", "ServiceID", "Token", "TokenType")

        @JvmField
        val hashFields = arrayOf("ServiceID", "CustEmail", "CustPhone", "Token")
    }
}
