package com.ixlero.sdk.payment.google.billing;

/**
 * Exception thrown when something went wrong with in-app billing. The
 * exception contains a PPSGameLabResult object that describes the error.
 * 
 * @see PPSGameLabHelper
 * 
 */
public class PPSGameLabException extends Exception {

    private static final long serialVersionUID = 1L;

    PPSGameLabResult mResult;

    public PPSGameLabException(PPSGameLabResult r) {
        this(r, null);
    }

    public PPSGameLabException(int response, String message) {
        this(new PPSGameLabResult(response, message));
    }

    public PPSGameLabException(PPSGameLabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public PPSGameLabException(int response, String message, Exception cause) {
        this(new PPSGameLabResult(response, message), cause);
    }

    /** Returns the PPSGameLabResult object related to what caused this
     * exception to be thrown. */
    public PPSGameLabResult getResult() {
        return mResult;
    }
}
