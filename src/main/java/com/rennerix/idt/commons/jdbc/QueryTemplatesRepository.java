/*
 * Keeps a catalogue of named SQL texts read from an XML resource next to a class, and hands them
 * out as plain SQL with optional blocks kept or cut, or as Groovy templates filled from a binding.
 * Every lookup goes through get0, which loads the map lazily under the instance lock. The SAX
 * Handler writes straight into the sqlMap field while readSQL runs, so get0 clears the field again
 * if loading throws.
 */
package com.rennerix.idt.commons.jdbc;

import com.rennerix.idt.commons.SystemException;
import com.rennerix.idt.commons.logging.Logger;
import com.rennerix.idt.commons.util.Assert;

import groovy.lang.Writable;
import groovy.text.SimpleTemplateEngine;
import groovy.text.Template;
import groovy.text.TemplateEngine;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.codehaus.groovy.control.CompilationFailedException;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Loads named SQL statements from "<SimpleClassName>-sql.xml", found next to the given class. The
 * file is parsed once, on first use, or again on the next use when it failed to load.
 */
public class QueryTemplatesRepository {
	static Logger							logger								= new Logger(QueryTemplatesRepository.class);
	protected static final TemplateEngine	templateEngine						= new SimpleTemplateEngine();
	private Class<?>						clazz;
	/**
	 * Null until the first load; the Handler fills it during parsing.
	 */
	protected HashMap<String, SQL>			sqlMap;

	public QueryTemplatesRepository(Class<?> forclass) {
		clazz = forclass;
	}

	protected SQL get0(String name) {
		synchronized (this) {
			if (sqlMap == null) {
				try {
					sqlMap = readSQL();
				} catch (RuntimeException e) {
					// A file that failed to load is read again on the next lookup.
					sqlMap = null;
					throw e;
				}
			}
		}
		// An unknown name throws instead of returning null.
		SQL sql = sqlMap.get(name);
		if (sql == null) {
			throw new SystemException("SQL '" + name + "' not found.");
		}
		return sql;
	}

	private HashMap<String, SQL> readSQL() {
		try {
			String classname = clazz.getName();
			// Keeps the simple name, so com.x.Foo reads Foo-sql.xml, resolved relative to the
			// class's package.
			classname = classname.substring(classname.lastIndexOf('.') + 1);
			String fileName = classname + "-sql.xml";

			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Namespace awareness makes the Handler's name argument the local name, so sql matches
			// with or without a prefix.
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();

			logger.info("Reading SQL file for '" + classname + "' using " + parser.getClass());

			// Set on the field, not a local, because the Handler puts entries into sqlMap.
			sqlMap = new HashMap<String, SQL>();
			logger.debug("Reading SQL file [" + fileName + "]");

			InputStream input = clazz.getResourceAsStream(fileName);
			if (input == null) {
				throw new SystemException("file [" + fileName + "] not found");
			}
			parser.parse(new InputSource(input), new Handler());

			// After a successful parse the file is not read again, as get0 only calls readSQL
			// while sqlMap is null.
			clazz = null;

			if (logger.isDebugEnabled()) {
				for (Map.Entry<String, SQL> sql : sqlMap.entrySet()) {
					logger.debug("\t" + sql.getKey() + ":\n" + sql.getValue().sql);
				}
			}
			return sqlMap;
		} catch (ParserConfigurationException e) {
			throw new SystemException(e);
		} catch (SAXException e) {
			throw new SystemException(e);
		} catch (IOException e) {
			throw new SystemException(e);
		}
	}

	/**
	 * Deletes whole lines, from the start of start's line through end's line and its newline, and
	 * returns where the cut began. For "a\n--OPT:x--\nb" with start at 2, the cut spans 2 to 12
	 * and leaves "a\nb"; on the first line it starts at 0, and with no later newline it runs to
	 * the end.
	 */
	private int deleteLines(StringBuilder s, int start, int end) {
		int lf1 = s.lastIndexOf("\n", start) + 1;
		int lf2 = s.indexOf("\n", end);
		if (lf2 >= 0) {
			s.delete(lf1, lf2 + 1);
		} else {
			s.delete(lf1, s.length());
		}
		return lf1;
	}

	/**
	 * A block runs from a line with --OPT:name-- to a line with --/OPT:name--, and a leading !
	 * inverts the test. With options {x}, an x block keeps its body and loses both tag lines,
	 * while a !x block goes whole. Other text on a tag line is deleted with it.
	 */
	public String getWithOptions(String name, Set<String> options) {
		SQL _sql = get0(name);
		Assert.isTrue(!_sql.groovy);
		StringBuilder sql = new StringBuilder(_sql.sql);

		int i = sql.indexOf("--OPT:");
		while (i >= 0) {
			int ii = sql.indexOf("--", i + 6);
			// The closing -- must start within 50 characters of the opening tag.
			if (ii <= 0 || ii >= i + 50) {
				Assert.fail("No closing -- found at index [" + (i + 6) + "]");
			}
			String optname = sql.substring(i + 6, ii);
			// optname still has its !, so a !x block must close with --/OPT:!x--.
			ii = sql.indexOf("--/OPT:" + optname + "--", ii);
			if (ii <= 0) {
				Assert.fail("No closing [--/OPT:" + optname + "--] found");
			}
			boolean not = optname.charAt(0) == '!';
			if (not) {
				optname = optname.substring(1);
			}
			// The end tag goes first; it lies after i, so offset i stays valid for the second cut.
			if ((not && !options.contains(optname)) || (!not && options.contains(optname))) {
				// keep this part, and remove end tag
				deleteLines(sql, ii, ii);
				// and start tag
				i = deleteLines(sql, i, i);
			} else {
				// remove this part
				i = deleteLines(sql, i, ii);
			}

			// Searching from the cut's start also finds blocks nested in a kept block.
			i = sql.indexOf("--OPT:", i);
		}
		return sql.toString();
	}

	public String get(String name, String... options) {
		Set<String> optionSet = new HashSet<String>();
		for (int i = 0; i < options.length; i++) {
			optionSet.add(options[i]);
		}
		return getWithOptions(name, optionSet);
	}

	public String get(String name) {
		return getWithOptions(name, new HashSet<String>());
	}

	/**
	 * Compiles once and caches the result on the entry; the lock is per entry, so different
	 * templates can compile at the same time.
	 */
	protected Template getTemplate(String name) {
		SQL sql = get0(name);
		Assert.isTrue(sql.groovy);

		synchronized (sql) {
			if (sql.template == null) {
				try {
					sql.template = templateEngine.createTemplate(sql.sql);
				} catch (CompilationFailedException e) {
					throw new SystemException(e);
				} catch (FileNotFoundException e) {
					throw new SystemException(e);
				} catch (ClassNotFoundException e) {
					throw new SystemException(e);
				} catch (IOException e) {
					throw new SystemException(e);
				}
			}
		}
		return sql.template;
	}

	public String executeTemplate(String name, Map<String, Object> binding) {
		Template template = getTemplate(name);
		Writable writeable = template.make(binding);
		return writeable.toString();
	}

	/**
	 * Collects each sql element's text, with template="groovy" marking a template; an entry is
	 * stored at the first end tag after its start, and a repeated name replaces the earlier one.
	 */
	protected class Handler extends DefaultHandler {
		private String			currentSQLName;
		private String			currentTemplate;
		private StringBuilder	currentSQL;

		@Override
		public void startElement(String uri, String name, String qname, Attributes atts) throws SAXException {
			if (name.equals("sql")) {
				if (atts.getLength() < 1 || atts.getValue("name") == null) {
					throw new SAXException("Attribute [name] not found in element [sql]");
				}
				currentSQLName = atts.getValue("name");
				currentSQL = new StringBuilder();
				currentTemplate = atts.getValue("template");
			}
		}

		@Override
		public void endElement(String uri, String name, String qName) {
			if (currentSQLName != null) {
				sqlMap.put(currentSQLName, new SQL(currentSQL.toString(), "groovy".equals(currentTemplate)));
				logger.debug("SQL read: [" + currentSQLName + "]");
				currentSQLName = null;
				currentSQL = null;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			if (currentSQLName != null) {
				// SAX may split one element's text over several calls, so the pieces are appended.
				currentSQL.append(ch, start, length);
			}
		}
	}

	protected static class SQL {
		protected String	sql;
		protected boolean	groovy;
		protected Template	template;

		protected SQL(String sql, boolean groovy) {
			this.sql = sql;
			this.groovy = groovy;
		}
	}

	public boolean isGroovy(String name) {
		return get0(name).groovy;
	}
}
