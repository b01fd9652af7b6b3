package org.miderio.constant;

/**
 * Validity of one user-db server.
 */
public enum UdbValidity {
    VALID,
    RECOVERY,
    INVALID
}
