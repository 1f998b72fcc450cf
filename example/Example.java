/*
 * Builds a window holding a toolstrip with a hand-built tab, a factory-built tab and a quick
 * access bar. Each action comes from printing. main reads the three XML descriptions on the
 * calling thread. It initialises the tool set, which calls back into initToolSet, and registers
 * the tool set and tab configuration. Only then does it queue the Swing work on the event dispatch
 * thread. That work adds the tabs, attaches the bar and context menu, and shows the frame.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.DefaultToolstripTab;
import com.mathworks.toolstrip.accessories.QuickAccessToolBar;
import com.mathworks.toolstrip.accessories.ToolstripContextMenu;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSCheckBox;
import com.mathworks.toolstrip.components.TSSplitButton;
import com.mathworks.toolstrip.components.TSToggleButton;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.DefaultGalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.components.gallery.view.GalleryView;
import com.mathworks.toolstrip.components.popups.ListActionEvent;
import com.mathworks.toolstrip.components.popups.ListActionListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.factory.QuickAccessConfiguration;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.toolstrip.sections.FlowToolstripSection;
import com.mathworks.toolstrip.sections.ToolstripSections;

/**
 * Embeds the toolstrip as a program would: one tab built in code, one built by the factory from the
 * XML files beside this one, and a quick access bar. Every control prints what was pressed.
 */
public class Example {
    /**
     * Each call makes a new action whose name is both its label and its printed text, with a 24 by
     * 24 square icon as a visual cue.
     */
    static Action printing(final String name) {
        BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        // The colour is the low 24 bits of the name's hash, so a name always gets the same colour;
        // a hash of 0x12345678 gives RGB 0x345678.
        g.setColor(new Color(name.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 24, 24);
        return new AbstractAction(name, new ImageIcon(image)) {
            public void actionPerformed(ActionEvent e) {
                System.out.println("pressed: " + name);
            }
        };
    }

    /** Called by TSToolSet.init(), named by the tool set's init_code. */
    public static void initToolSet(TSToolSet toolSet) {
        // Runs inside toolSet.init() in main, before TSFactory.createTab uses the tool set, so
        // every action listed here is in place when the factory tab is built.
        for (String tool : Arrays.asList("run", "pause", "grid", "export", "png", "pdf"))
            toolSet.configureAndAdd(tool, printing(tool));
    }

    static SimpleElement read(String file) throws Exception {
        try (InputStream in = new FileInputStream(new File("example", file))) {
            return SimpleDOMUtils.read(in);
        }
    }

    /**
     * The tab id "code" is the one main passes to setCurrentTab, so renaming it here needs the
     * same change there.
     */
    static DefaultToolstripTab codeTab() {
        DefaultToolstripTab tab = new DefaultToolstripTab("code", "Code");
        tab.getModel().add(ToolstripSections.newSectionBuilder("basics", "Basics")
                .add(new TSButton(printing("Open"))).add(new TSToggleButton(printing("Lock"))).build());

        FlowToolstripSection flow = new FlowToolstripSection("more", "More");
        // The button part runs the "New" action. Choosing a list entry prints the entry's name
        // ("script" or "function"), not its label.
        TSSplitButton split = ToolstripSections.newSplitButton(printing("New"), new ListItem[] {
                ListItem.newItem("script", "Script"), ListItem.newItem("function", "Function")},
                ListStyle.TEXT_ONLY, new ListActionListener() {
                    public void listItemSelected(ListActionEvent e) {
                        System.out.println("pressed: " + e.getListItem().getName());
                    }
                }, true);
        flow.add(split);
        TSCheckBox wrap = new TSCheckBox("Wrap");
        // The action is attached only as a listener, so its name and icon are not applied to the
        // check box; each toggle prints "pressed: Wrap".
        wrap.addActionListener(printing("Wrap"));
        flow.add(wrap);
        // Shapes gets two items and Colours one, each with an action from printing and a one-word
        // keyword list.
        DefaultGalleryModel model = new DefaultGalleryModel();
        Category shapes = new Category("shapes", "Shapes");
        Category colours = new Category("colours", "Colours");
        model.addCategory(shapes);
        model.addCategory(colours);
        model.addItem(shapes, new Item("circle", printing("Circle"), Arrays.asList("round")));
        model.addItem(shapes, new Item("square", printing("Square"), Arrays.asList("box")));
        model.addItem(colours, new Item("red", printing("Red"), Arrays.asList("warm")));
        flow.add(new GalleryView(model, new GalleryOptions()));
        tab.getModel().add(flow);
        return tab;
    }

    public static void main(String[] args) throws Exception {
        // The tool set's init_code names a class of this program: let the factory find it.
        Thread.currentThread().setContextClassLoader(Example.class.getClassLoader());
        final TSRegistry registry = new TSRegistry();
        // The tool set is initialised before it is registered or handed to the factory, so its
        // init code has added the actions first.
        final TSToolSet toolSet = new TSToolSet(new TSToolSetContents(read("toolset.xml")));
        toolSet.init();
        registry.addToolSet(toolSet);
        final TSTabConfiguration tabConfig = new TSTabConfiguration(read("tab.xml"));
        registry.addTabConfiguration(tabConfig);
        // The quick access configuration is not registered; it goes straight to the
        // QuickAccessToolBar below.
        final QuickAccessConfiguration quickAccess = new QuickAccessConfiguration(read("quickaccess.xml"));

        // Every Swing component is created and shown on the event dispatch thread; only the XML
        // and tool set work happens on the main thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                DefaultToolstrip toolstrip = new DefaultToolstrip();
                toolstrip.getModel().add(codeTab());
                toolstrip.getModel().add(TSFactory.createTab(tabConfig, toolSet));
                // Selects the hand-built tab by the id given in codeTab.
                toolstrip.setCurrentTab("code");
                QuickAccessToolBar bar = new QuickAccessToolBar(toolstrip, registry, quickAccess);
                // Places the quick access bar to the right of the tab headers.
                toolstrip.addTabNeighbor(bar.getComponent(), SwingConstants.RIGHT);
                ToolstripContextMenu.install(toolstrip);

                JFrame frame = new JFrame("Toolstrip example");
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.add(toolstrip.getComponent());
                frame.setSize(900, 400);
                frame.setVisible(true);
            }
        });
    }
}
