/*
 * Exercises the DOM package: XSD validation of temp files, namespace-aware reading into Element
 * trees, logging of trees, editing under an open child iterator and under a lock, depth-first
 * traversal with skipping, and XSLT whose result is read back as an Element. Parsing goes through
 * Reader in read, and every test builds its trees with it, so namespace resolution is shared by
 * all of them.
 */
package com.rennerix.idt.commons.xml.dom;

import static org.junit.Assert.*;

import com.rennerix.idt.commons.CapturedLog;
import com.rennerix.idt.commons.xml.XSDValidator;
import com.rennerix.idt.commons.xml.dom.transform.Transformer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

import org.junit.Test;
import org.xml.sax.SAXParseException;

public class XmlTest {

    static Element read(String xml) throws Exception {
        return new Reader().read(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    /**
     * Temp file deleted when the JVM exits.
     */
    static File file(String text) throws Exception {
        File file = File.createTempFile("idt", ".xml");
        file.deleteOnExit();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    @Test
    public void xsdValidation() throws Exception {
        File schema = file("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
                + "<xs:element name='n' type='xs:int'/></xs:schema>");
        // A valid file passes silently; the invalid one throws a SAXParseException naming the bad
        // value.
        new XSDValidator().validate(file("<n>12</n>"), schema);
        try {
            new XSDValidator().validate(file("<n>twelve</n>"), schema);
            fail();
        } catch (SAXParseException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("twelve"));
        }
    }

    @Test
    public void readNamespacedTree() throws Exception {
        // Covers a prefixed root, a default namespace, a plain attribute, a prefixed one and
        // xml:lang.
        Element root = read("<r:root xmlns:r='urn:r' xmlns='urn:d' a='1' r:b='2' xml:lang='nl'>"
                + "<child>text</child><r:other/>tail</r:root>");
        assertEquals("r:root", root.getQName());
        assertEquals("root", root.getLocalName());
        assertEquals("urn:r", root.getNameSpace().getURI());
        assertEquals("urn:d", root.getMapping(null).getURI());
        assertEquals("1", root.getAttributeValue("a"));
        // Attributes are found by local name: "b" finds r:b and "lang" finds xml:lang.
        assertEquals("2", root.getAttributeValue("b"));
        assertEquals("nl", root.getAttributeValue("lang"));
        // Three children: the child element, the empty r:other and the text "tail".
        assertEquals(3, root.getChilds().size());
        Element child = (Element) root.getChild(0);
        assertSame(root, child.getParent());
        // The unprefixed child takes the default namespace from the root, and getMapping reaches
        // the root's declarations.
        assertEquals("urn:d", child.getNameSpace().getURI());
        assertEquals("text", child.getText());
        assertEquals("urn:r", child.getMapping("r").getURI());
        assertEquals("tail", root.getChild(2));
        // The class comes from a registry per namespace and name, so both lookups return the same
        // object.
        assertSame(child.getElementClass(), NameSpace.getNameSpace("urn:d").getClass("child"));

        String log = CapturedLog.capture(new CapturedLog.Action() {
            public void run() throws Exception {
                com.rennerix.idt.commons.logging.Logger logger = new com.rennerix.idt.commons.logging.Logger(XmlTest.class);
                Logger.logXML(read("<r:root xmlns:r='urn:r'><r:c a='x'>t</r:c></r:root>"), logger);
                Logger.logElement(read("<r xmlns:p='urn:p' a='1'>line\nnext<c/></r>"), logger);
            }
        });
        assertTrue(log, log.contains("<r:root xmlns:r=\"urn:r\"><r:c a=\"x\">t</r:c></r:root>"));
        // Each element line gets "-->", each level indents four more spaces, and a newline in text
        // is written as \n.
        assertTrue(log, log.contains("- --> element [r]\n"));
        assertTrue(log, log.contains("-     mapping [xmlns:p=urn:p]\n"));
        assertTrue(log, log.contains("-     attribute [a]\n"));
        assertTrue(log, log.contains("-     text [line\\nnext]\n"));
        assertTrue(log, log.contains("-     --> element [c]\n"));
    }

    @Test
    public void editAndLock() throws Exception {
        Element root = read("<root><a/>text<b/></root>");
        // A nameless Element acts as a fragment: adding it adds its children x and y, not itself.
        Element fragment = new Element();
        fragment.addChild(new Element(NameSpace.getNameSpace(null), "x"));
        fragment.addChild(new Element(NameSpace.getNameSpace(null), "y"));
        root.addChild(fragment);
        // Index 2 is b, so z goes between the text and b.
        root.addChildBefore(new Element(NameSpace.getNameSpace(null), "z"), (Element) root.getChild(2));
        assertEquals("[a, text, z, b, x, y]", root.getChilds().toString());

        Iterator<?> children = root.getChildElementsIterator();
        StringBuilder names = new StringBuilder();
        while (children.hasNext()) {
            names.append(children.next());
        }
        // The iterator yields elements only and skips the text node.
        assertEquals("azbxy", names.toString());
        // While the iterator is held, editing root throws; freeChildElementsIterator releases it
        // for the edits below.
        try {
            root.addText("more");
            fail();
        } catch (ConcurrentModificationException e) {
        }
        root.freeChildElementsIterator();

        root.setAttributeValue("k", "1");
        // A second set replaces the value.
        root.setAttributeValue("k", "2");
        assertEquals("2", root.getAttributeValue("k"));
        root.removeAttribute("k");
        assertNull(root.getAttributeValue("k"));
        Element target = new Element(NameSpace.getNameSpace(null), "target");
        // Moves all six children; root is left empty.
        root.transferChilds(target);
        assertFalse(root.hasChilds());
        assertEquals(6, target.getChilds().size());

        // The lock reaches descendants too, and getChilds returns a list that refuses changes.
        target.lock();
        try {
            target.setAttributeValue("k", "1");
            fail();
        } catch (LockedException e) {
        }
        try {
            ((Element) target.getChild(0)).addText("x");
            fail();
        } catch (LockedException e) {
        }
        try {
            target.getChilds().remove(0);
            fail();
        } catch (UnsupportedOperationException e) {
        }
    }

    @Test
    public void traversal() throws Exception {
        // The root itself is not returned; its children have depth 1 and text is skipped. Skipping
        // b drops b1, giving a1 a1 2 a2 2 b1 c1.
        ElementTraversal traversal = new ElementTraversal(read("<r><a><a1/><a2/></a>t<b><b1/></b><c/></r>"));
        StringBuilder order = new StringBuilder();
        for (Element element = traversal.next(); element != null; element = traversal.next()) {
            order.append(element).append(traversal.getDepth());
            if (element.getLocalName().equals("b")) {
                traversal.skipChildren();
            }
        }
        assertEquals("a1a12a22b1c1", order.toString());
    }

    @Test
    public void transform() throws Exception {
        // The template counts the items into n and copies the v of the second item as text.
        Element stylesheet = read("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
                + "<xsl:template match='/'><out n='{count(//item)}'><xsl:value-of select='//item[2]/@v'/></out></xsl:template>"
                + "</xsl:stylesheet>");
        Element result = Transformer.transform(read("<list><item v='1'/><item v='2'/></list>"), stylesheet);
        assertEquals("out", result.getQName());
        assertEquals("2", result.getAttributeValue("n"));
        assertEquals("2", result.getText());
        // Once with a prefixed and once with a default-namespace result; the QName keeps the
        // prefix or not, and the namespace declaration is not counted as an attribute.
        for (String report : new String[] { "r:report xmlns:r", "report xmlns" }) {
            result = Transformer.transform(read("<list/>"), read("<xsl:stylesheet version='1.0' xmlns:xsl="
                    + "'http://www.w3.org/1999/XSL/Transform'><xsl:template match='/'><" + report
                    + "='urn:example:report' k='v'/></xsl:template></xsl:stylesheet>"));
            assertEquals(report.split(" ")[0], result.getQName());
            assertEquals("urn:example:report", result.getNameSpace().getURI());
            assertEquals(1, result.getAttributes().size());
        }
    }
}
