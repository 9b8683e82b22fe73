package com.allelor.ex;

/**
 * Thrown when a row cannot be deleted because other rows refer to it.
 */
public class MyDeleteException extends RuntimeException
{

   private static final long serialVersionUID = 1L;

   private int causeCode;

   private String message;

   public MyDeleteException()
   {
   }

   public int getCauseCode()
   {
      return causeCode;
   }

   public void setCauseCode( int causeCode )
   {
      this.causeCode = causeCode;
   }

   @Override
   public String getMessage()
   {
      return message;
   }

   public void setMessage( String message )
   {
      this.message = message;
   }
}
