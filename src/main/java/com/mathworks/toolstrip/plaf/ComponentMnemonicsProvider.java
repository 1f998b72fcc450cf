/*
 * Base class for mnemonics providers bound to one component. Selecting any mnemonic path runs the
 * subclass's execute and then reports failure with no component. Cancel returns null, the provider
 * offers an empty Mnemonics set, and focus ownership is read from the wrapped component.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.desktop.mnemonics.MnemonicPath;
import com.mathworks.desktop.mnemonics.Mnemonics;
import com.mathworks.desktop.mnemonics.MnemonicsProvider;
import com.mathworks.util.async.Status;

import java.awt.Component;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ComponentMnemonicsProvider implements MnemonicsProvider {
    private JComponent fComponent;

    protected ComponentMnemonicsProvider(JComponent component) {
        fComponent = component;
    }

    @NotNull
    @Override
    public Status<Component> select(@NotNull final MnemonicPath mnemonicPath) {
        // The action runs before the Fail status is built, so it still takes effect even though no
        // component is returned for focus.
        execute();
        return new Status.Fail<Component>();
    }

    @Nullable
    @Override
    public Status<Component> cancel(@NotNull MnemonicPath mnemonicPath) {
        return null;
    }

    @NotNull
    @Override
    public Mnemonics getMnemonics(@NotNull MnemonicPath mnemonicPath) {
        return new Mnemonics();
    }

    public boolean isDefaultFocusOwner() {
        return false;
    }

    public boolean isFocusOwner() {
        return fComponent.isFocusOwner();
    }

    protected abstract void execute();
}
