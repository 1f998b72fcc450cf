package com.mathworks.toolstrip.components;

import com.mathworks.desktop.mnemonics.HasMnemonic;
import com.mathworks.desktop.mnemonics.Mnemonic;
import com.mathworks.desktop.mnemonics.MnemonicPath;
import com.mathworks.desktop.mnemonics.MnemonicsProvider;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.UIEventLogger;
import com.mathworks.toolstrip.plaf.ComponentMnemonicsProvider;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.ToolstripComboBoxUI;
import com.mathworks.util.async.Status;

import java.awt.Component;
import java.awt.Point;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;

/**
 * ComboBox implementation for Toolstrip environment.
 */
public class TSComboBox extends MJComboBox implements TSComponent, HasMnemonic, AcceptsMnemonic {

    protected String fMnemonic;

    /**
     * Creates a JComboBox that takes its items from an existing ComboBoxModel. Since the
     * ComboBoxModel is provided, a combo box created using this constructor does not create a
     * default combo box model and may impact how the insert, remove and add methods behave.
     *
     * @param aModel the ComboBoxModel that provides the displayed list of items
     */
    public TSComboBox(ComboBoxModel aModel) {
        super(aModel);
    }

    /**
     * Creates a JComboBox that contains the elements in the specified Vector. By default the first
     * item in the vector and therefore the data model is set to the first item in the Vector.
     *
     * @param items an array of Vector to insert into the combo box
     */
    public TSComboBox(Vector items) {
        super(items);
    }

    /**
     * Creates a JComboBox that contains the elements in the specified array. By default the first
     * item in the array and therefore the data model is set to the first item in the array.
     *
     * @param items an array of Object objects
     */
    public TSComboBox(Object[] items) {
        super(items);
    }

    public TSComboBox() {
        super();
    }

    @Override
    public void updateUI() {
        super_updateUI();
    }

    protected void doDefaultSetup() {
        addSafetyListeners();
        installEscapeListener();
        addComponentListener(createResizeListener());
        addItemListener(createSelectionListener());
    }

    @NotNull
    @Override
    public LayoutMode getSupportedLayoutMode() {
        return LayoutMode.HORIZONTAL_ONLY_CAPABILITIES;
    }

    @Override
    public int getPreferredWidth(@NotNull LayoutMode layoutMode, int knownOpposingSize) {
        return getPreferredSize().width;
    }

    @Override
    public boolean canBeGroupedWith(final @NotNull TSComponent other) {
        // Groups only with other combo boxes and text fields.
        return (other instanceof TSComboBox) || (other instanceof TSTextField);
    }

    @Override
    protected void fireActionEvent() {
        // A non-short-circuit AND, so isPopupVisible is called even without a parent. Selection
        // changes made in code while the popup is closed are not logged.
        if (getParent() != null
            & isPopupVisible()) { // Popup visible means events are caused by UI gestures
            // Logged before listeners run, with an empty keystroke array.
            UIEventLogger.logUserGesture(getName(), this, "CLICK", "LIST_ITEM",
                                         null, new KeyStroke[0]);
        }
        super.fireActionEvent();
    }

    @Override
    public ToolstripComboBoxUI getUI() {
        return (ToolstripComboBoxUI)ui;
    }

    @Override
    public String getUIClassID() {
        return "Toolstrip.ComboBoxUI";
    }

    /**
     * Provide component description when debugging.
     */
    @Override
    public String toString() {
        return LAFUtil.getComponentDescription(this);
    }

    @Override
    public String getMnemonic() {
        return fMnemonic;
    }

    @Override
    public void setMnemonic(final String mnemonic) {
        fMnemonic = mnemonic;
    }

    @Override
    public Mnemonic getComponentMnemonic() {
        return (fMnemonic == null) ? null : new Mnemonic() {
            @NotNull
            @Override
            public String getMnemonic() {
                return TSComboBox.this.fMnemonic;
            }

            @NotNull
            @Override
            public Point getLocationOnComponent() {
                // The hint is anchored at the bottom-left corner. For example, a combo box 24
                // pixels high gives (0, 24).
                return new Point(0, TSComboBox.this.getHeight());
            }

            @NotNull
            @Override
            public JComponent getComponent() {
                return TSComboBox.this;
            }
        };
    }

    @Override
    public MnemonicsProvider getMnemonicsProvider() {
        // Selecting by mnemonic does nothing here except report success with this combo box as the
        // result.
        return (fMnemonic == null) ? null : new ComponentMnemonicsProvider(this) {
            @Override
            protected void execute() {
            }

            @NotNull
            @Override
            public Status<Component> select(@NotNull MnemonicPath mnemonicPath) {
                execute();
                return new Status.Success<Component>(TSComboBox.this);
            }
        };
    }
}
