/* Stand-in for Google Play services' OnCompleteListener (Play services are not served here):
   called once with the completed Task. */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
