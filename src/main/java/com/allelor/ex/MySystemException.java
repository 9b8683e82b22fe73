/*
 * Wraps one ExceptionMessage in an unchecked exception, built either from a plain text or from a
 * key with parameters; in the key form the exception text is the key followed by the parameters
 * rendered by ArrayToString, and the key and parameters are also kept as an ExceptionMessage.
 */
package com.allelor.ex;

public class MySystemException extends RuntimeException
{

   private static final long serialVersionUID = 1L;

   
   private ExceptionMessage exceptionMessage;

  
   public MySystemException( String messageText )
   {
      super(messageText);     
      exceptionMessage = new ExceptionMessage(messageText);
   }

   
   public MySystemException( String msgKey, Object[] msgParams, Throwable e )
   {
      // ArrayToString adds its own parentheses, so key K with {a} gives "K(a)".
      super( msgKey + MySystemException.ArrayToString(msgParams), e );
      exceptionMessage = new ExceptionMessage(msgKey, msgParams);
   }
   
   public static String objectToString(Object obj)
   {
      return obj.toString();
   }

   public ExceptionMessage getExceptionMessage()
   {
      return exceptionMessage;
   }

   public void setExceptionMessage( ExceptionMessage exceptionMessage )
   {
      this.exceptionMessage = exceptionMessage;
   }
   
   
   /**
    * Joins the elements with ", " inside parentheses, writing "null" for null elements: {"a",
    * null, 3} gives "(a, null, 3)"; a null or empty array gives "()".
    */
   public static String ArrayToString(Object[] objArr)
   {
      String s = "(";
      
      Boolean first = true;
      
      if (objArr != null)
      {
        
         for (Object obj : objArr)
         {
            // The flag skips the separator before the first element only.
            if (!first)
            {
               s += ", ";
            }
            first = false;
            
            
            if (obj != null)
            {
               s += obj.toString();
            }
            else
            {
               s += "null";
            }
         }
      }
      
      s += ")";
      
      
      
      return s;
   }

}
