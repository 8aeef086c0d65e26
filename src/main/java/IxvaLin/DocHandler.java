package IxvaLin;

import java.util.Hashtable;

//This interface will be used to make SAX-like data calls to build the XML data.
public interface DocHandler
{
   /**
    * Every callback may throw any Exception, so callers must handle failures raised by the
    * handler.
    */
   void startElement(String elementType, Hashtable attributes) throws Exception;
   void endElement(String elementType)                         throws Exception;
   void startDocument()                                        throws Exception;
   void endDocument()                                          throws Exception;
   void text(String str)                                       throws Exception;

}//end of DocHandler Interface
