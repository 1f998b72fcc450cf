package com.mathworks.toolstrip.components;

/**
 * A component implementing this interface accepts a mnemonic that is set from outside.
 */
public interface AcceptsMnemonic {
    /**
     * Returns the component mnemonic.
     */
    String getMnemonic();

    /**
     * Sets the component mnemonic.
     *
     * @param mnemonic The component mnemonic.
     */
    void setMnemonic(String mnemonic);
}
