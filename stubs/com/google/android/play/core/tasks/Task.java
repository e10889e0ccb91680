/* Stand-in for Play Core (com.google.android.play:core, not served): only what Dashboard calls. */
package com.google.android.play.core.tasks;

/** A task that is already done: its listeners are called at once. */
public class Task<ResultT> {
    private final ResultT result;

    public Task(ResultT result) {
        this.result = result;
    }

    public Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        listener.onSuccess(result);
        return this;
    }
}
