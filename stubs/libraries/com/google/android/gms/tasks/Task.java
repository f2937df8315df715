// Stand-in for Google Play services' com.google.android.gms.tasks.Task (not served by the
// registries here): a result that is completed once, read when complete.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();
}
