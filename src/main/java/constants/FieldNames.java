/*
 * Constant lists of payment field names, grouped as hash fields, removed fields and excluded
 * fields.
 */
package constants;

public final class FieldNames {
    public static final String[] hashFields = {"ServiceID", "PaymentID", "Amount", "CurrencyCode", "MerchantReturnURL",
            "MerchantApprovalURL", "MerchantUnApprovalURL", "CustIP", "CustEmail", "CustPhone", "CardNo", "Token"};
    public static final String[] removedFields = {"PaymentGateway", "Password", "QueryHashValue"};
    /**
     * Starts with the three removedFields names in the same order and then adds fifteen more,
     * among them cardPageEnabled and CustConsent, which SubmitClickListener writes into the
     * extras.
     */
    public static final String[] excludedFields = {"PaymentGateway", "Password", "QueryHashValue", "cardPageEnabled",
            "TriggerReturnURL", "ExitTitle", "ExitMessage", "PaymentTimeOut", "QueryCount", "CustConsent", "eMandateGateway",
            "MasterPassLightBoxCallBackURL", "TokenizeRequired", "CVVOptional", "CardHolderOptional", "CardType", "URL", "sdk"};
}
