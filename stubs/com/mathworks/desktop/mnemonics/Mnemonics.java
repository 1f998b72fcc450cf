/* Stand-in for com.mathworks.desktop.mnemonics.Mnemonics, which can't be had: written from this project's callers. */
package com.mathworks.desktop.mnemonics;

import java.util.ArrayList;
import java.util.List;

/**
 * The key tips offered at one level.
 */
public class Mnemonics {
    private final List<Mnemonic> fMnemonics;

    public Mnemonics() {
        fMnemonics = new ArrayList<Mnemonic>();
    }

    public Mnemonics(List<Mnemonic> mnemonics) {
        fMnemonics = new ArrayList<Mnemonic>(mnemonics);
    }

    List<Mnemonic> asList() {
        return fMnemonics;
    }
}
