package org.miderio.exception;

/**
 * Thrown when a reading of the management db cannot be turned into an MngInfo.
 */
public class ForestInvalidMngInfoException extends Exception {
    private static final long serialVersionUID = 1L;

    public ForestInvalidMngInfoException(String message){
        super(message);
    }
}
