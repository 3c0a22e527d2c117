package com.dranoto.sdk.theme;

/**
 * every theme object must inherit this.
 */
public class PangTheme {

    /**
     * this value means a theme was created successfully. condition based on setParsed() call.
     *
     */
    protected void setParsed(boolean result){
        isParsed = result;
    }

    public boolean isParsed(){
        return isParsed;
    }

    /**
     * Stays false until a subclass calls setParsed(true).
     */
    private boolean isParsed;
}
