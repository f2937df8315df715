// Stand-in for Google Play services' com.google.android.gms.tasks.CancellationTokenSource (not
// served by the registries here): remembers that it was cancelled.
package com.google.android.gms.tasks;

public class CancellationTokenSource {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }
}
