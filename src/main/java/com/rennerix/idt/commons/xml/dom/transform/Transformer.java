/*
 * Applies a stylesheet held as an Element tree to another Element tree and returns the output as a
 * new Element tree. Each tree enters the JAXP transformer as a SAXSource pairing a DOMReader with
 * an InputSource around the element. Output events go straight into a Reader, whose root is
 * returned. A new factory and transformer are created on every call.
 */
package com.rennerix.idt.commons.xml.dom.transform;

import com.rennerix.idt.commons.SystemException;
import com.rennerix.idt.commons.xml.dom.DOMReader;
import com.rennerix.idt.commons.xml.dom.Element;
import com.rennerix.idt.commons.xml.dom.Reader;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;

public class Transformer
{

   public static Element transform(Element element, Element transform)
   {
      //TODO make transformer static
      TransformerFactory factory = TransformerFactory.newInstance();
      javax.xml.transform.Transformer transformer;
      try
      {
         transformer = factory.newTransformer(new SAXSource(new DOMReader(true), new InputSource(transform)));
         transformer.setOutputProperty(OutputKeys.METHOD, "xml");
      }
      catch(TransformerConfigurationException ex)
      {
         throw new SystemException(ex);
      }
      Reader reader = new Reader();
      // SAXResult feeds the output as SAX events into Reader's callbacks, so the tree is built
      // without writing text out first.
      Result result = new SAXResult(reader);
      try
      {
         transformer.transform(new SAXSource(new DOMReader(false), new InputSource(element)), result);
      }
      catch(TransformerException ex)
      {
         throw new SystemException(ex);
      }
      // Stays null if the transformation produced no element.
      return reader.getRoot();
   }

}
