package com.rennerix.idt.commons.xml.dom;

public class Util
{
   
   /**
    * @param uri a qualified XML name
    * @return the prefix part of the uri
    */
   public static String getPrefix(String uri)
   {
      // The prefix is everything before the first colon, e.g. "xs:element" gives "xs"; without a
      // colon null is returned.
      int pos = uri.indexOf(':');
      if(pos >= 0)
      {
         return uri.substring(0, pos);
      }
      return null;
   }

}
