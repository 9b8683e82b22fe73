/*
 * Names the failures of service lookups as message keys and raises them as MySystemException
 * subclasses, so a key, its parameters and the cause travel together.
 */
package com.allelor.service;

import com.allelor.ex.MySystemException;

public class ServiceException extends MySystemException
{

  private static final long serialVersionUID = 1L;

  public static final String EJB_HOME_NOT_FOUND = "EjbHomeNotFound";

  public static final String EJB_LOCAL_HOME_NOT_FOUND = "EjbLocalHomeNotFound";

  public static final String EJB_LOCAL_NOT_FOUND = "EjbLocalNotFound";

  public static final String APPSERVER_NOT_SUPPORTED = "ApplicationServerNotSupported";

  public static final String HOST_NOT_FOUND = "HostNotFound";

  public static final String DATA_SOURCE_NOT_FOUND = "DataSourceNotFound";

  public static final String DATA_SOURCE_NOT_READY = "DataSourceNotReady";

  /**
   * Passes everything on unchanged; the key and parameters also form the exception text.
   */
  public ServiceException(String messageKey, Object[] params, Throwable cause)
  {
    super(messageKey, params, cause);
  }

}
