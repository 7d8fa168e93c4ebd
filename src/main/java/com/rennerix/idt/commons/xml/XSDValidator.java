/*
 * Validates an XML file against a W3C XML Schema file, with this object acting as the SAX error
 * handler for both schema compilation and document validation. Every report, warnings included, is
 * printed to standard output and then rethrown, so the first problem of any severity ends the call
 * with that SAXParseException.
 */
package com.rennerix.idt.commons.xml;

import com.rennerix.idt.commons.SystemException;

import java.io.File;
import java.io.IOException;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XSDValidator implements ErrorHandler {

	public XSDValidator() {}
	
	public void validate(File xmlFile, File schemaFile) throws SAXException {
		try {
			SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			schemaFactory.setErrorHandler(this);
			Schema schema = schemaFactory.newSchema(new StreamSource(schemaFile));
			Validator validator = schema.newValidator();
			validator.setErrorHandler(this);
			validator.validate(new StreamSource(xmlFile));
		} catch (IOException e) {
			// A read failure on either file surfaces as SystemException rather than SAXException.
			throw new SystemException(e);
		}
	}

	public void error(SAXParseException e) throws SAXException {
		System.out.println(e);
		throw e;
	}

	public void fatalError(SAXParseException e) throws SAXException {
		System.out.println(e);
		throw e;
	}

	public void warning(SAXParseException e) throws SAXException {
		System.out.println(e);
		throw e;
	}
	
}
