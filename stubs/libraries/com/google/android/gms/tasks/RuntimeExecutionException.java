// Stand-in for Google Play services' com.google.android.gms.tasks.RuntimeExecutionException (not
// served by the registries here): thrown by getResult of a task that failed.
package com.google.android.gms.tasks;

public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
