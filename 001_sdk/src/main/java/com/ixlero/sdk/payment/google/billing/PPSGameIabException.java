package com.ixlero.sdk.payment.google.billing;

/**
 * Exception thrown when something went wrong with in-app billing. The
 * exception contains a PPSGameIabResult object that describes the error.
 * 
 * @see PPSGameIabHelper
 * 
 */
public class PPSGameIabException extends Exception {

    private static final long serialVersionUID = 1L;

    PPSGameIabResult mResult;

    public PPSGameIabException(PPSGameIabResult r) {
        // A result without a cause.
        this(r, null);
    }

    public PPSGameIabException(int response, String message) {
        this(new PPSGameIabResult(response, message));
    }

    public PPSGameIabException(PPSGameIabResult r, Exception cause) {
        // The message is the result's own message. r must not be null, since it is read here.
        super(r.getMessage(), cause);
        mResult = r;
    }

    public PPSGameIabException(int response, String message, Exception cause) {
        this(new PPSGameIabResult(response, message), cause);
    }

    /** Returns the PPSGameIabResult object related to what caused this
     * exception to be thrown. */
    public PPSGameIabResult getResult() {
        // Never null, because every constructor requires a result.
        return mResult;
    }
}
