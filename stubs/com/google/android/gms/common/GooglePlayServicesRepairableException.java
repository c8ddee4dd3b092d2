/* Stand-in for Google Play services' GooglePlayServicesRepairableException (Play services are not
   served here): declared by AdvertisingIdClient so callers can catch it; never thrown here. */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
