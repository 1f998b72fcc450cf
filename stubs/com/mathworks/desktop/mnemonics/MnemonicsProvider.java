/* Stand-in for com.mathworks.desktop.mnemonics.MnemonicsProvider, which can't be had: written from this project's callers. */
package com.mathworks.desktop.mnemonics;

import com.mathworks.util.async.Status;

import java.awt.Component;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies key tips and acts on them. The manager always talks to the registered provider, with
 * the whole path chosen so far.
 */
public interface MnemonicsProvider {
    /**
     * Performs the last mnemonic of path. Fail: done (the session ends). Success with a
     * component: focus it (the session ends). Success without a value: the session goes on with
     * getMnemonics(path).
     */
    @NotNull
    Status<Component> select(@NotNull MnemonicPath path);

    /** Undoes the step that selected the last mnemonic of path; may return null. */
    Status<Component> cancel(@NotNull MnemonicPath path);

    /** The mnemonics one level below path. */
    @NotNull
    Mnemonics getMnemonics(@NotNull MnemonicPath path);

    boolean isFocusOwner();

    boolean isDefaultFocusOwner();
}
