/* Stand-in for com.mathworks.desktop.mnemonics.MnemonicPath, which can't be had: written from this project's callers. */
package com.mathworks.desktop.mnemonics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The mnemonics chosen so far in one key-tip session, outermost first. Empty means the top level.
 */
public class MnemonicPath {
    private final List<Mnemonic> fPath;

    MnemonicPath(List<Mnemonic> path) {
        fPath = Collections.unmodifiableList(new ArrayList<Mnemonic>(path));
    }

    public boolean isEmpty() {
        return fPath.isEmpty();
    }

    public List<Mnemonic> getPath() {
        return fPath;
    }
}
