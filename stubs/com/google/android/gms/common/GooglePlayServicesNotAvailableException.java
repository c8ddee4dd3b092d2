/* Stand-in for Google Play services' GooglePlayServicesNotAvailableException (Play services are
   not served here): declared by AdvertisingIdClient so callers can catch it; never thrown here. */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
