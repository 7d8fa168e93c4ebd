/*
 * Builds an Element tree from XML by acting as the SAX content handler. read sets up a
 * namespace-aware parser with external entities switched off, registers this object and parses;
 * the callbacks then keep their state in fields. Prefix mappings are collected until the next
 * startElement hands them to that element. Character data is buffered and written as text into the
 * open element when the next element starts or ends. current tracks the open element and root
 * holds the first element started, which read and getRoot return.
 */
package com.rennerix.idt.commons.xml.dom;

import com.rennerix.idt.commons.NotImplementedException;
import com.rennerix.idt.commons.SystemException;
import com.rennerix.idt.commons.util.AssertionFailedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
* A <code>Reader</code> object is used get an
* <code>Element</code> from an XML document.
* 
* TODO Gradually build full dom hierarchy from: 
* 			org.w3.dom;
* 			org.xml.sax;
* 			
* TODO Efficiency: remove string operations 
*/

public class Reader extends DefaultHandler
{

   /**
    * The element started but not yet ended; each new element becomes its child, and endElement
    * moves it back to the parent.
    */
   protected Element       current;
   /**
    * The first element started while current was null.
    */
   protected Element       root;
   /**
    * Prefix mappings declared since the last startElement, keyed by prefix with null for the
    * default namespace; given to the next element and then cleared.
    */
   protected HashMap       mappings;
   /**
    * Text gathered across several characters calls, because SAX may split one run of text into
    * pieces.
    */
   protected StringBuilder builder;

   /**
    * Parses an XML document from the InputStream. The first
    * occuring element is returned.
    * 
    * @param inputStream
    * @return the root <code>Element</code>
    */
   public Element read(InputStream inputStream)
   {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // Needed so that startElement gets the namespace URI and startPrefixMapping is called at
      // all.
      factory.setNamespaceAware(true);
      try
      {
         // external entities are not resolved
         factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         SAXParser saxParser = factory.newSAXParser();
         XMLReader xmlReader = saxParser.getXMLReader();
         xmlReader.setContentHandler(this);
         InputSource inputSource = new InputSource(inputStream);
         // Parsing drives the callbacks below, which fill root.
         xmlReader.parse(inputSource);
      }
      catch(ParserConfigurationException ex)
      {
         throw new SystemException(ex);
      }
      catch(SAXException ex)
      {
         throw new SystemException(ex);
      }
      catch(IOException ex)
      {
         throw new SystemException(ex);
      }
      return root;
   }

   /**
    * Parses an XML document from the File. The first
    * occuring element is returned.
    * 
    * @param file
    * @return the root <code>Element</code>
    * @throws FileNotFoundException
    */
   public Element read(File file) throws FileNotFoundException
   {
      // Opening the file may throw FileNotFoundException before any parsing starts.
      return read(new FileInputStream(file));
   }

   /**
    * TODO: to be understood, don't need this yet .
    */
   public void startDocument()
   {
      if(mappings == null)
      {
         mappings = new HashMap();
      }
   }

   public void startPrefixMapping(String prefix, String uri)
   {
      // Created again here because startElement sets mappings to null after handing them over.
      if(mappings == null)
      {
         mappings = new HashMap();
      }
      // The default namespace declaration arrives with an empty prefix; storing it under null
      // matches Util.getPrefix, which returns null for an unprefixed name.
      if(prefix.length() == 0)
      {
         prefix = null;
      }
      mappings.put(prefix, new Mapping(prefix, uri));
   }

   public void startElement(String uri, String localName, String qName, Attributes attributes)
   {
      // Flushes text seen before this tag into the parent first, so text and children keep
      // document order.
      consolidateCharacters();

      NameSpace nameSpace = NameSpace.getNameSpace(uri);

      Element element = new Element(nameSpace, qName);

      if(mappings != null)
      {
         element.setMappings(mappings);
         // Cleared so that the next element gets only the mappings declared on it.
         mappings = null;
      }
      if(current != null)
      {
         current.addChild(element);
         element.setParent(current);
      }
      else
      {
         root = element;
      }
      current = element;

      // For a namespaced element, the qName prefix must resolve through the new element to the
      // same URI: "x:a" with uri "urn:u" needs a mapping x to urn:u, or the parse stops with
      // AssertionFailedException.
      if(uri != null && uri.length() > 0)
      {
         String prefix = Util.getPrefix(qName);
         Mapping mapping = current.getMapping(prefix);
         if(mapping == null)
         {
            throw new AssertionFailedException("no mapping found for prefix [" + prefix + "]");
         }
         if(!uri.equals(mapping.getURI()))
         {
            throw new AssertionFailedException("prefix [" + prefix + "] points to uri [" + mapping.getURI() + "], but uri should be ["
                  + uri + "]");
         }
      }
      for(int i = 0; i < attributes.getLength(); i++)
      {
         uri = attributes.getURI(i);
         qName = attributes.getQName(i);
         // Namespace declarations, which an XSLT result passes as attributes, arrive through
         // startPrefixMapping; they are not attributes of the tree.
         if(qName.equals("xmlns") || qName.startsWith("xmlns:"))
         {
            continue;
         }
         // Unprefixed attributes have an empty URI and skip this check.
         if(uri != null && uri.length() > 0)
         {
            String prefix = Util.getPrefix(qName);
            Mapping mapping = current.getMapping(prefix);
            if(mapping == null)
            {
               throw new AssertionFailedException("no mapping found for prefix [" + prefix + "]");
            }
            if(!uri.equals(mapping.getURI()))
            {
               throw new AssertionFailedException("prefix [" + prefix + "] points to uri [" + mapping.getURI() + "], but uri should be ["
                     + uri + "]");
            }
         }
         // getNameSpace turns the empty URI into null, so all no-namespace attributes share one
         // NameSpace.
         nameSpace = NameSpace.getNameSpace(uri);
         element.addAttribute(nameSpace, qName, attributes.getValue(i));
      }
   }

   public void characters(char[] ch, int start, int length)
   {
      if(builder == null)
      {
         builder = new StringBuilder();
      }
      builder.append(ch, start, length);
   }

   public void endElement(String uri, String localName, String qName)
   {
      // Flushes the closing element's trailing text before current moves up.
      consolidateCharacters();

      current = current.getParent();
   }

   public void endPrefixMapping(String prefix)
   {
   }

   public void endDocument()
   {
   }

   protected void consolidateCharacters()
   {
      if(builder != null)
      {
         // Added as one text node, then dropped so the same text is never added twice; whitespace
         // between tags becomes text too.
         current.addText(builder.toString());
         builder = null;
      }
   }

   public void ignorableWhitespace(char[] ch, int start, int length)
   {
      throw new NotImplementedException();
   }

   public void notationDecl(String name, String publicId, String systemId)
   {
      throw new NotImplementedException();
   }

   public void processingInstruction(String target, String data)
   {
      // A processing instruction in the input stops the parse with NotImplementedException.
      throw new NotImplementedException();
   }

   public InputSource resolveEntity(String publicId, String systemId)
   {
      throw new NotImplementedException();
   }

   public void skippedEntity(String name)
   {
      throw new NotImplementedException();
   }

   public void unparsedEntityDecl(String name, String publicId, String systemId, String notationName)
   {
      throw new NotImplementedException();
   }

   /**
    * Gives the tree to a caller that drove the callbacks some other way, such as a transformation
    * writing into a SAXResult.
    */
   public Element getRoot()
   {
      return root;
   }

}
