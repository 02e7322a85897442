package com.cytedex.elementcalculators.listener;

public interface KeyClickListener {

    /**
     * Receives the token of the pressed key, e.g. "7", "+", "sin(°)" or "del".
     */
    void onKeyClick(String key);
}
