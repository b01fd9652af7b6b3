/*
 * Error message texts; toString returns the message itself, so tests compare it with exception
 * messages.
 */
package org.miderio.constant;

/**
 * Error messages.
 */
public enum ErrorStr {
    MNGDB_UDBURL_INVALID("user-db url is invalid, expected ip:port/dbname"),
    ILLEGAL_ARGUMENT("illegal argument");

    private final String str;

    private ErrorStr(String str){
        this.str = str;
    }
    @Override
    public String toString(){return this.str;}
}
