/* Stand-in for com.mathworks.desktop.mnemonics.MnemonicsManagers, which can't be had: written from this project's callers. */
package com.mathworks.desktop.mnemonics;

/**
 * Access to the process-wide key-tip manager.
 */
public final class MnemonicsManagers {
    private static MnemonicsManagerImpl sManager;

    private MnemonicsManagers() {
    }

    public static synchronized MnemonicsManagerImpl get() {
        if (sManager == null) {
            sManager = new MnemonicsManagerImpl();
        }
        return sManager;
    }
}
