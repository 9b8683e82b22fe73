package com.allelor.service;

import com.allelor.da.DatabaseWrapper;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public abstract class GenericServiceLocator
{

   protected abstract String getDataSourceName();

   protected abstract String getMDSourceName();

   /**
    * Shared locator returned by getGenericInstance. Nothing in this class assigns it, so it stays
    * null until a subclass does.
    */
   protected static GenericServiceLocator instance;

   public static GenericServiceLocator getGenericInstance()
   {
      return instance;
   }

      
   public abstract DatabaseWrapper getDatabase();
   
   public abstract DatabaseWrapper getMetaDatabase();

   /**
    * A NamingException becomes DATA_SOURCE_NOT_FOUND with the name as parameter. A bound object
    * that is not a DataSource throws ClassCastException instead.
    */
   protected DataSource getDataSource(Context context, String dataSource) throws ServiceException
   {
      try
      {
         return (DataSource) context.lookup(dataSource);
      }
      catch (NamingException e)
      {
         throw new ServiceException(ServiceException.DATA_SOURCE_NOT_FOUND,
               new String[] { dataSource }, e);
      }
   }

   public DataSource getDataSource() throws ServiceException
   {
      Context ctx = getInitialContext();
      try
      {
         return getDataSource(ctx,getDataSourceName());
      }
      finally
      {
         close( ctx );
      }
   }
   
   public DataSource getMDSource() throws ServiceException
   {
      Context ctx = getInitialContext();
      try
      {
         return getDataSource(ctx,getMDSourceName());
      }
      finally
      {
         close( ctx );
      }
   }

   /**
    * Closes a context that a lookup has built, once the lookup is done.
    */
   private static void close( Context ctx )
   {
      try
      {
         ctx.close();
      }
      catch ( NamingException ignore )
      {
      }
   }

   /**
    * Builds a new context on every call against the fixed local provider URL. Any failure, not
    * only a naming error, is reported as HOST_NOT_FOUND with the URL.
    */
   public Context getInitialContext() throws ServiceException
   {
      // Provider URL of the local WebLogic server.
      String url = "t3://localhost:7001";

      Properties properties = new Properties();
      properties.put( Context.INITIAL_CONTEXT_FACTORY,
            "weblogic.jndi.WLInitialContextFactory" );
      properties.put( Context.PROVIDER_URL, url );

      try
      {
         return new InitialContext( properties );
      }
      catch ( Exception ex )
      {
         System.out
               .println( "Error! Web server failed connecting to EJB server." );
         throw new ServiceException( ServiceException.HOST_NOT_FOUND,
               new String[] { url }, ex );
      }
   }

   public enum ApplicationServersEnum
   {
      Weblogic10, jboss404GA
   }

   /**
    * Obtains a local EJB reference. On WebLogic the jndiName is looked up in
    * the "java:comp/env" subcontext; on JBoss "/local" is appended to the
    * jndiName.
    * 
    * @param appServer the application server hosting the EJB
    * @param jndiName the JNDI name of the EJB
    * @return the looked up EJB reference
    * @throws ServiceException if the lookup fails or the server is not supported
    */
   public Object getLocalEJB( ApplicationServersEnum appServer, String jndiName )
         throws ServiceException
   {
      // A failure here is already a ServiceException, and no context is left to close.
      Context ctx = getInitialContext();
      try
      {
         // A null appServer throws NullPointerException from the switch, which the handler does
         // not catch.
         switch ( appServer )
         {
            case Weblogic10:
            {
              
               return ctx.lookup( "java:comp/env/" + jndiName );

            }
            case jboss404GA:
            {
               return ctx.lookup( jndiName + "/local" );
            }
            // Reached only if the enum gains a constant without a case here. This exception also
            // escapes the NamingException handler.
            default:
               throw new ServiceException(
                     ServiceException.APPSERVER_NOT_SUPPORTED,
                     new String[] { appServer.name() }, null );
         }
      }
      catch ( NamingException e )
      {
         throw new ServiceException( ServiceException.EJB_LOCAL_NOT_FOUND,
               new String[] { appServer.name(), jndiName }, e );
      }
      finally
      {
         close( ctx );
      }
   }

   /**
    * Obtains a remote EJB reference. On WebLogic the fully qualified name of
    * the remote interface is appended to the jndiName after a "#"; on JBoss
    * "/remote" is appended to the jndiName.
    * 
    * @param appServer the application server hosting the EJB
    * @param jndiName the JNDI name of the EJB
    * @param remoteInterfaceClass the remote interface of the EJB
    * @return the looked up EJB reference
    * @throws ServiceException if the lookup fails or the server is not supported
    */
   public Object getRemoteEJB( ApplicationServersEnum appServer,
         String jndiName, Class remoteInterfaceClass ) throws ServiceException
   {
      Context ctx = getInitialContext();
      try
      {
         switch ( appServer )
         {
            case Weblogic10:
            {
               // remoteInterfaceClass is read only in this branch. For example, "ejb/Foo" with
               // class a.FooRemote looks up "ejb/Foo#a.FooRemote".
               return ctx.lookup( jndiName + "#" + remoteInterfaceClass.getName() );
            }
            case jboss404GA:
            {

               return ctx.lookup( jndiName + "/remote" );
            }
            default:
               throw new ServiceException(
                     ServiceException.APPSERVER_NOT_SUPPORTED,
                     new String[] { appServer.name() }, null );
         }
      }
      catch ( NamingException e )
      {
         // Remote lookup failures carry the same key and parameters as local ones.
         throw new ServiceException( ServiceException.EJB_LOCAL_NOT_FOUND,
               new String[] { appServer.name(), jndiName }, e );
      }
      finally
      {
         close( ctx );
      }
   }
}
