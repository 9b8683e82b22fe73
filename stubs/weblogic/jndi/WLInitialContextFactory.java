package weblogic.jndi;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * Stand-in for the WebLogic server's JNDI client factory, for the tests and the example: every
 * context it makes shares one in-memory table of names, with lookup and bind and nothing more.
 * The provider URL is not contacted.
 */
public class WLInitialContextFactory implements InitialContextFactory {

    private static final Map<String, Object> NAMES = new ConcurrentHashMap<String, Object>();

    @Override
    public Context getInitialContext(Hashtable<?, ?> environment) {
        return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "lookup":
                        Object bound = NAMES.get(args[0].toString());
                        if (bound == null) {
                            throw new NameNotFoundException(args[0].toString());
                        }
                        return bound;
                    case "bind":
                        NAMES.put(args[0].toString(), args[1]);
                        return null;
                    case "close":
                        return null;
                    default:
                        throw new OperationNotSupportedException(method.getName());
                    }
                });
    }
}
