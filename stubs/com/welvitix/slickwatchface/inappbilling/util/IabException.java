// Stand-in for the in-app billing helper's IabException: a store operation that failed.
package com.welvitix.slickwatchface.inappbilling.util;

/** The stand-in store never fails a query, so nothing throws this. */
public class IabException extends Exception {
}
