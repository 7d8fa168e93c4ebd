/*
 * Wraps an Element as a SAX InputSource, so it can travel inside a SAXSource and be taken back out
 * with getElement.
 */
package com.rennerix.idt.commons.xml.dom.transform;

import com.rennerix.idt.commons.xml.dom.Element;

public class InputSource extends org.xml.sax.InputSource
{
   
   protected Element element;
   
   public InputSource(Element element)
   {
      this.element = element;
   }

   public Element getElement()
   {
      return element;
   }

}
