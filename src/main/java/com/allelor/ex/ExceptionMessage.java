package com.allelor.ex;

import java.io.Serializable;

/**
 * One message of an exception: either a plain text, or a key with its parameters.
 */
public class ExceptionMessage implements Serializable
{

   private static final long serialVersionUID = 1L;

   private String messageText;

   private String msgKey;

   private Object[] msgParams;

   public ExceptionMessage( String messageText )
   {
      this.messageText = messageText;
   }

   public ExceptionMessage( String msgKey, Object[] msgParams )
   {
      this.msgKey = msgKey;
      this.msgParams = msgParams;
   }

   public String getMessageText()
   {
      return messageText;
   }

   public String getMsgKey()
   {
      return msgKey;
   }

   public Object[] getMsgParams()
   {
      return msgParams;
   }
}
