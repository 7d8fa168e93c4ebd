package com.rennerix.idt.commons.xml.dom;

import java.util.HashMap;

/**
* A read-only <code>NameSpace</code> object is used by {@link Element}
* and {@link Elements}. It caches unique classes.<br>
* <code>NameSpace</code>s are statically cached, only 1 instance for each uri.
* namespace can equal <code>null</code>
* 
*/
public class NameSpace
{

   /**
    * Keyed by URI with null as a valid key, which HashMap allows; null stands for "no namespace".
    */
   protected static final HashMap nameSpaces   = new HashMap();
   protected String               URI;
   protected HashMap              classes      = new HashMap();

   protected NameSpace(String uri)
   {
      URI = uri;
   }

   /**
    * If uri exists, an existing <code>NameSpace</code> is returned,
    * else a new one is created, cached and returned.
    * 
    * @param uri
    * @return a cached <code>NameSpace</code>
    */
   public static synchronized NameSpace getNameSpace(String uri)
   {
      // An empty uri is folded into null, so "" and null share one cached instance.
      if(uri != null && uri.length() == 0)
      {
         uri = null;
      }
      NameSpace nameSpace = (NameSpace)nameSpaces.get(uri);
      if(nameSpace != null)
      {
         return nameSpace;
      }
      nameSpace = new NameSpace(uri);
      nameSpaces.put(uri, nameSpace);
      return nameSpace;
   }

   /**
    * If localName exists, an existing <code>Class</code> is returned,
    * else a new one is created, cached and returned.
    * 
    * @param localName
    * @return a cached <code>Class</code>
    */
   public synchronized Class getClass(String localName)
   {
      // One Class per local name in this namespace; repeated calls with the same localName return
      // the same instance.
      Class clazz = (Class)classes.get(localName);
      if(clazz != null)
      {
         return clazz;
      }
      clazz = new Class(this, localName);
      classes.put(localName, clazz);
      return clazz;
   }

   /**
    * @return this <code>NameSpace</code>'s URI
    *         can equal <code>null</code>
    */
   public String getURI()
   {
      return URI;
   }

   /**
    * @see Object#toString()
    */
   public String toString()
   {
      // Returns null for the no-namespace instance.
      return URI;
   }

}
