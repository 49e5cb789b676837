// Stand-in for Google Play services' com.google.android.gms.tasks.Task: a task that has already
// completed with its result.
package com.google.android.gms.tasks;

public final class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
