package com.cytedex.elementcalculators.listener;

public interface KeyClickListener {

    /**
     * Receives the result text as a single string.
     */
    void onResult(String str);
}
