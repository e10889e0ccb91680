/* Stand-in for Play Core (com.google.android.play:core, not served): only what Dashboard calls. */
package com.google.android.play.core.tasks;

public interface OnSuccessListener<ResultT> {
    void onSuccess(ResultT result);
}
