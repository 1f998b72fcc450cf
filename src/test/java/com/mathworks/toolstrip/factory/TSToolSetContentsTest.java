/*
 * Tests that TSToolSetContents reads a tool-set XML text into tools, gallery options, child lists
 * and extension values, and that writing it back gives XML that reads the same. The first test
 * registers a "tfac" extension handler, parses TEXT, and runs check on it. It then writes the
 * result to a DOM element, reparses that through reread, and runs check again. It also requires
 * that a second write equals the first. The second test feeds malformed variants to
 * TSFactoryTest.assertRejected.
 */
package com.mathworks.toolstrip.factory;

import static com.mathworks.toolstrip.factory.TSFactoryTest.xml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.factory.TSToolSetContents.Tool;
import com.mathworks.toolstrip.factory.TSToolSetContents.ToolType;

/** Job 29: the tool-set XML format, read and written back. */
public class TSToolSetContentsTest {

    /**
     * Bundle named by the resbundle attribute in TEXT. Its keys follow the "Tool_<id>_Label" /
     * "Tool_<id>_Description" pattern for tool "open". The description entry loses to the
     * description attribute, as check asserts "D".
     */
    public static class Labels extends ListResourceBundle {
        protected Object[][] getContents() {
            return new Object[][] {{"Tool_open_Label", "Opened"}, {"Tool_open_Description", "From bundle"}};
        }
    }

    /**
     * Inside the gallery "gal" there is a group, a separator and an unknown <foo/> element. check
     * finds "child" at index 2, so <foo/> adds no child. "child" sits outside gal but joins it
     * through its <dependency tool_id='gal'/>.
     */
    static final String TEXT = "<toolset id='t' resbundle='com.mathworks.toolstrip.factory.TSToolSetContentsTest$Labels'"
        + " init_code='a.B.c'>"
        + "<tool id='open' icon='" + TSFactoryTest.PNG + "' keywords='file, disk' description='D' common='true'"
        + " quick_access='false' code='x.Y' code_type='java_action'/>"
        + "<tool id='gal' type='gallery' rows='2' column_width='1.5' popup_views='icon list'"
        + " move_option='across_categories'>"
        + "<tool id='g' type='group' header='separator' list_style='icon_text'><tool id='a' toolset_id='o'/></tool>"
        + "<separator/><foo/></tool><tool id='child' label='C'><dependency tool_id='gal'/>"
        + "<extension id='tfac' value='v'/></tool></toolset>";

    /**
     * Empty DOM document that serves as the node factory for toXML; both writes use the same one
     * so isEqualNode compares like with like.
     */
    static Document document() throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }

    /**
     * Serializes the element to UTF-8 text and parses that text back, so the second read goes
     * through the same SimpleElement path as the first. The same charset is used on both sides.
     */
    static SimpleElement reread(Element element) throws Exception {
        StringWriter out = new StringWriter();
        com.mathworks.xml.XMLUtils.serializeXML(element, out, "utf-8");
        return SimpleDOMUtils.read(new ByteArrayInputStream(out.toString().getBytes("utf-8")));
    }

    @Test
    public void job29_toolSetXmlIsReadAndWrittenBack() throws Exception {
        // Registered before the first parse. readExtension keeps the value attribute as the
        // extension object, and writeExtension writes it back as <extension id='tfac' value=...>,
        // so "v" survives the round trip.
        TSToolSetContents.addExtensionHandler("tfac", new TSToolSetExtensionHandler() {
            public Object readExtension(SimpleElement element, ResourceBundle res, TSToolSetContents.ToolParameters p) {
                return element.getAttribute("value");
            }

            public void writeExtension(Document document, Element toolElement, Tool tool, Object extension) {
                Element e = document.createElement("extension");
                e.setAttribute("id", "tfac");
                e.setAttribute("value", (String) extension);
                toolElement.appendChild(e);
            }
        });
        TSToolSetContents c = new TSToolSetContents(xml(TEXT));
        check(c);
        // written out and read back, the tool set is the same (labels from the bundle written in full)
        Document doc = document();
        Element written = c.toXML(doc);
        TSToolSetContents again = new TSToolSetContents(reread(written));
        check(again);
        // Written, reread and written again, the element must match the first output node for
        // node, so writing is stable after one round trip.
        assertTrue(written.isEqualNode(again.toXML(doc)));
    }

    static void check(TSToolSetContents c) {
        assertEquals("a.B.c", c.getInitCode());
        Tool open = c.getTool("open");
        assertEquals("Opened", open.getLabel()); // from the bundle: "_" keys for a non-properties bundle
        assertEquals("D", open.getDescription()); // the attribute wins
        assertNotNull(open.getIcon());
        // The keywords attribute 'file, disk' is split at the comma with the space dropped, giving
        // ["file", "disk"].
        assertEquals(Arrays.asList("file", "disk"), open.getKeywords());
        assertTrue(open.isCommon());
        assertFalse(open.isQuickAccessEligible());
        assertEquals("x.Y", open.getCode());
        assertEquals(TSToolSetContents.CodeType.JAVA_ACTION, open.getCodeType());

        Tool gal = c.getTool("gal");
        GalleryOptions o = gal.getGalleryOptions();
        assertEquals(2, o.getRowCount());
        // Delta 0 requires exactly 1.5f from column_width='1.5'.
        assertEquals(1.5f, o.getColumnWidth(), 0);
        // popup_views='icon list' is split on the space and mapped to enum constants.
        assertEquals(EnumSet.of(GalleryOptions.PopupViewType.ICON, GalleryOptions.PopupViewType.LIST), o.getPopupViews());
        assertEquals(GalleryOptions.MoveOption.ACROSS_CATEGORIES, o.getMoveOption());
        // children in order; the tool naming gal in a <dependency> became its last child
        assertEquals(ToolType.SEPARATOR, gal.getChildren().get(1).getType());
        assertEquals("child", gal.getChildren().get(2).getName());
        Tool group = gal.getChildren().get(0);
        assertEquals(TSToolSetContents.HeaderType.SEPARATOR, group.getHeaderType());
        assertEquals(ListStyle.ICON_TEXT, group.getStyle());
        // The nested tool 'a' keeps its toolset_id 'o', read back through getToolSetName.
        assertEquals("o", group.getChildren().get(0).getToolSetName());
        assertEquals("v", c.getTool("child").getExtension("tfac"));
    }

    @Test
    public void toolSetXmlRejectsBadValues() throws Exception {
        // Each variant replaces %s; the first, "", gives a tool with no id. The dependency case
        // ends with "<x" so the template's "/>" closes a dummy element, leaving a <dependency/>
        // without tool_id. rows='9' is refused though rows='2' is accepted above.
        TSFactoryTest.assertRejected(e -> new TSToolSetContents(e), "<toolset id='t'><tool%s/></toolset>", "",
            " id='a' type='knob'", " id='a' common='yes'", " id='a' list_style='fancy'", " id='a' header='bold'",
            " id='a' code='m' code_type='python'", " id='a'><dependency/></tool><x", " id='a' type='gallery' rows='two'",
            " id='a' type='gallery' rows='9'", " id='a' type='gallery' popup_views='icon grid'",
            " id='a' type='gallery' column_width='wide'");
        // Whole documents: a toolset without id, a root that is not toolset, and an init_code_type
        // that is not accepted.
        TSFactoryTest.assertRejected(e -> new TSToolSetContents(e), "%s", "<toolset/>", "<tab id='t'/>",
            "<toolset id='t' init_code_type='c'/>");
    }
}
