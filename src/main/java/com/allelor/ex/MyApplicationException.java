/*
 * Carries several ExceptionMessage entries on one unchecked exception: constructors seed the list
 * from a text or a key with parameters, addMessage and addMessages append more, and
 * getExceptionMessages returns them.
 */
package com.allelor.ex;

import java.util.ArrayList;
import java.util.List;

public class MyApplicationException extends RuntimeException
{

   private static final long serialVersionUID = 1L;
   
   private List<ExceptionMessage> exceptionMessages = new ArrayList<ExceptionMessage>();

   
   /**
    * A list set to null is replaced by a new empty one, so the result is never null.
    */
   public List<ExceptionMessage> getExceptionMessages()
   {
      if (exceptionMessages != null)
      {
         return exceptionMessages;
      }
      else
      {
         exceptionMessages = new ArrayList<ExceptionMessage>();
         return exceptionMessages;
      }
   }

   public void setExceptionMessages( List<ExceptionMessage> exceptionMessages )
   {
      this.exceptionMessages = exceptionMessages;
   }

   public MyApplicationException()
   {
   }

   public MyApplicationException( String messageText )
   {
      super(messageText);
      exceptionMessages.add( new ExceptionMessage(messageText));
   }

   public void addMessage( String msgKey, Object[] msgParams ) 
   {
      exceptionMessages.add( new ExceptionMessage(msgKey, msgParams) );
   }
   
   /**
    * Appends the other exception's entries in order, keeping duplicates.
    */
   public void addMessages(MyApplicationException exp)
   {
      for (ExceptionMessage msg : exp.exceptionMessages)
      {
         exceptionMessages.add(msg);
      }
   }


   public static String objectToString(Object obj)
   {
      return obj.toString();
   }
   
   /**
    * Key "Err" with {5, null} yields the text "Err(5, null)"; the same key and parameters become
    * the single list entry.
    */
   public MyApplicationException( String msgKey, Object[] msgParams, MySystemException cause )
   {
      super( msgKey + MySystemException.ArrayToString(msgParams), cause );
      addMessage(msgKey, msgParams);
   }

}
