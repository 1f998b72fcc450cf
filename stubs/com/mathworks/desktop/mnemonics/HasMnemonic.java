/* Stand-in for com.mathworks.desktop.mnemonics.HasMnemonic, which can't be had: written from this project's callers. */
package com.mathworks.desktop.mnemonics;

/**
 * A component that can carry a key tip.
 */
public interface HasMnemonic {
    /** The component's mnemonic, or null when it has none. */
    Mnemonic getComponentMnemonic();

    /** A provider that selects this component's mnemonic, or null when it has none. */
    MnemonicsProvider getMnemonicsProvider();
}
