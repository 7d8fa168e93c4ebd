package com.rennerix.idt.commons.util;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

/**
 * Utility class for creating printable copies of naming contexts.
 */
public class ContextUtil
{
  /**
   * Returns a printable version of context members.
   * @param context context whose members to print
   */
  private static String printMembers(Context context)
      throws NamingException
  {
    String s = "<TABLE border=\"3\" cellpadding=\"3\" bordercolor=\"#000000\">\n";
    NamingEnumeration<Binding> bindings = context.listBindings("");
    while (bindings.hasMore())
    {
      s += "<TR><TD>\n";
      Object object = bindings.next();
      s += object + "<BR>\n";
      if (object instanceof Binding)
      {
        Binding binding = (Binding) object;
        Object boundObject = binding.getObject();
        if (boundObject instanceof Context)
        {
          s += printMembers( (Context) boundObject);
        }
      }
      s += "</TD></TR>\n";
    }
    s += "</TABLE>\n";
    return s;
  }

  /**
   * Returns a printable version of any type of context.
   * @param context context to print
   */
  public static String printContext(Context context)
      throws NamingException
  {
    return printMembers(context);
  }

}
