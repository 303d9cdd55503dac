/*
 * Client-side proxy for the VersionBroker remote interface: each interface method forwards its
 * call through the RemoteRef held by RemoteStub to the server object and casts the reply to the
 * declared return type. A static initializer looks up the reflective Method for each of the eight
 * operations once, when the class is initialized, and classForName together with the cached Class
 * fields supplies the parameter types for those lookups. Exceptions are split the same way in
 * every method: runtime exceptions, remote exceptions and the checked exception the method
 * declares pass through unchanged, while any other checked exception is wrapped in
 * UnexpectedException.
 */
package net.talvomex.rssp.remote.impl;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.server.RemoteStub;

import net.talvomex.rssp.remote.interfaces.VersionBroker;

/**
 * Stub used to support rmi lookup for remote calls to implementations
 * of the VersionBroker interface.
 */

public final class VersionBrokerImpl_Stub
    extends RemoteStub
    implements VersionBroker,
               Remote {

    /**
     * The stub is serialized whenever the remote reference is passed to a client, so both sides
     * must load a class with this same value.
     */
    private static final long serialVersionUID = 2;

    /**
     * Method handles resolved once in the static block and passed to every invoke, so that the
     * remote reference can tell which operation is being called.
     */
    private static Method $method_checkVersionInfo_0;

    private static Method $method_checkVersionInfoV2_1;

    private static Method $method_getConsoleMode_2;

    private static Method $method_getSSLPort_3;

    private static Method $method_getServerVersion_4;

    private static Method $method_getUpdatePackage_5;

    private static Method $method_getUpdatePackageV2_6;

    private static Method $method_setClientInfo_7;

    /**
     * Class objects filled lazily by the static block; the ternaries reuse a value once it is
     * non-null, so each class is looked up at most once.
     */
    static java.lang.Class versionBrokerClass;

    static java.lang.Class versionInfoClass;

    static java.lang.Class versionInfoV2Class;

    static java.lang.Class versionUpdateClass;

    static java.lang.Class versionUpdateV2Class;

    static java.lang.Class mapClass;

    static {
        // A missing interface method turns into NoSuchMethodError, so initializing the stub class
        // fails at once rather than on the first call; a missing class fails in the same way
        // through classForName.
        try {
            $method_checkVersionInfo_0 =
              (versionBrokerClass != null ? versionBrokerClass : (versionBrokerClass = classForName("net.talvomex.rssp.remote.interfaces.VersionBroker"))).getMethod("checkVersionInfo",
                                                                                                                            new Class[] {versionInfoClass != null ? versionInfoClass : (versionInfoClass = classForName("net.talvomex.rssp.entity.SPVersionInfo"))});

            $method_checkVersionInfoV2_1 =
              (versionBrokerClass != null ? versionBrokerClass : (versionBrokerClass = classForName("net.talvomex.rssp.remote.interfaces.VersionBroker"))).getMethod("checkVersionInfoV2",
                                                                                                                            new Class[] {versionInfoV2Class != null ? versionInfoV2Class : (versionInfoV2Class = classForName("net.talvomex.rssp.entity.SPVersionInfoV2"))});

            // Methods without arguments are looked up with an empty parameter array.
            $method_getConsoleMode_2 =
              (versionBrokerClass != null ? versionBrokerClass : (versionBrokerClass = classForName("net.talvomex.rssp.remote.interfaces.VersionBroker"))).getMethod("getConsoleMode",
                                                                                                                            new Class[] {});

            $method_getSSLPort_3 =
              (versionBrokerClass != null ? versionBrokerClass : (versionBrokerClass = classForName("net.talvomex.rssp.remote.interfaces.VersionBroker"))).getMethod("getSSLPort",
                                                                                                                            new Class[] {});

            // Reuses the SPVersionInfoV2 class already cached by the checkVersionInfoV2 lookup
            // above.
            $method_getServerVersion_4 =
              (versionBrokerClass != null ? versionBrokerClass : (versionBrokerClass = classForName("net.talvomex.rssp.remote.interfaces.VersionBroker"))).getMethod("getServerVersion",
                                                                                                                            new Class[] {versionInfoV2Class != null ? versionInfoV2Class : (versionInfoV2Class = classForName("net.talvomex.rssp.entity.SPVersionInfoV2"))});

            $method_getUpdatePackage_5 =
              (versionBrokerClass != null ? versionBrokerClass : (versionBrokerClass = classForName("net.talvomex.rssp.remote.interfaces.VersionBroker"))).getMethod("getUpdatePackage",
                                                                                                                            new Class[] {versionUpdateClass != null ? versionUpdateClass : (versionUpdateClass = classForName("net.talvomex.rssp.entity.SPVersionUpdate"))});

            $method_getUpdatePackageV2_6 =
              (versionBrokerClass != null ? versionBrokerClass : (versionBrokerClass = classForName("net.talvomex.rssp.remote.interfaces.VersionBroker"))).getMethod("getUpdatePackageV2",
                                                                                                                            new Class[] {versionUpdateV2Class != null ? versionUpdateV2Class : (versionUpdateV2Class = classForName("net.talvomex.rssp.entity.SPVersionUpdateV2"))});

            // The lookup uses the declared parameter type Map, not the runtime class of whatever
            // map a caller later passes.
            $method_setClientInfo_7 =
              (versionBrokerClass != null ? versionBrokerClass : (versionBrokerClass = classForName("net.talvomex.rssp.remote.interfaces.VersionBroker"))).getMethod("setClientInfo",
                                                                                                                            new Class[] {mapClass != null ? mapClass : (mapClass = classForName("java.util.Map"))});

        } catch (java.lang.NoSuchMethodException $ex) {
            throw new java.lang.NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * Wraps the remote reference that carries the server endpoint and object identity; every
     * method below calls invoke on it through the inherited ref field.
     */
    public VersionBrokerImpl_Stub(java.rmi.server.RemoteRef $p_1) {
        super($p_1);
    }

    /**
     * Sends the info object to the server; the object returned by invoke is the one that carries
     * the server's results.
     */
    public net.talvomex.rssp.entity.SPVersionInfo checkVersionInfo(net.talvomex.rssp.entity.SPVersionInfo $p_1)
        throws java.rmi.RemoteException,
               net.talvomex.rssp.entity.exceptions.VersioningException {
        try {
            // The long is the operation's method hash, which the server side matches in order to
            // pick the method; it is tied to the method signature and must agree with the
            // server's.
            java.lang.Object $r =
                ref.invoke(this,
                           $method_checkVersionInfo_0,
                           new java.lang.Object[] {$p_1},
                           3912841256513873192L);
            return (net.talvomex.rssp.entity.SPVersionInfo)$r;
        } catch (java.lang.RuntimeException $ex) {
            // Runtime and remote exceptions are rethrown unchanged; a RemoteException here also
            // covers transport failures of the call itself.
            throw $ex;
        } catch (java.rmi.RemoteException $ex) {
            throw $ex;
        } catch (net.talvomex.rssp.entity.exceptions.VersioningException $ex) {
            // A VersioningException raised on the server arrives deserialized and is rethrown, so
            // callers see the declared type.
            throw $ex;
        } catch (java.lang.Exception $ex) {
            // Any other checked exception is not declared by this method, so it is wrapped in
            // UnexpectedException, which is itself a RemoteException.
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   $ex);
        }
    }

    /**
     * Forwards in the same way as checkVersionInfo, but here ServiceException is the pass-through
     * checked type, and any other checked exception from the server ends up wrapped below.
     */
    public net.talvomex.rssp.entity.SPVersionInfoV2 checkVersionInfoV2(net.talvomex.rssp.entity.SPVersionInfoV2 $p_1)
        throws java.rmi.RemoteException,
               net.talvomex.rssp.remote.interfaces.ServiceException {
        try {
            java.lang.Object $r =
                ref.invoke(this,
                           $method_checkVersionInfoV2_1,
                           new java.lang.Object[] {$p_1},
                           -5501564039057446755L);
            return (net.talvomex.rssp.entity.SPVersionInfoV2)$r;
        } catch (java.lang.RuntimeException $ex) {
            throw $ex;
        } catch (java.rmi.RemoteException $ex) {
            throw $ex;
        } catch (net.talvomex.rssp.remote.interfaces.ServiceException $ex) {
            throw $ex;
        } catch (java.lang.Exception $ex) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   $ex);
        }
    }

    /**
     * Returns the console mode object that the server sends back.
     */
    public net.talvomex.rssp.config.ConsoleMode getConsoleMode()
        throws java.rmi.RemoteException,
               net.talvomex.rssp.remote.interfaces.ServiceException {
        try {
            // A null argument array stands for a call with no parameters.
            java.lang.Object $r =
                ref.invoke(this,
                           $method_getConsoleMode_2,
                           null,
                           -6557953691209433946L);
            return (net.talvomex.rssp.config.ConsoleMode)$r;
        } catch (java.lang.RuntimeException $ex) {
            throw $ex;
        } catch (java.rmi.RemoteException $ex) {
            throw $ex;
        } catch (net.talvomex.rssp.remote.interfaces.ServiceException $ex) {
            throw $ex;
        } catch (java.lang.Exception $ex) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   $ex);
        }
    }

    /**
     * Fetches the SSL port string configured on the server; like getConsoleMode, it sends no
     * arguments.
     */
    public java.lang.String getSSLPort()
        throws java.rmi.RemoteException,
               net.talvomex.rssp.remote.interfaces.ServiceException {
        try {
            java.lang.Object $r =
                ref.invoke(this,
                           $method_getSSLPort_3,
                           null,
                           -6067126547211453813L);
            return (java.lang.String)$r;
        } catch (java.lang.RuntimeException $ex) {
            throw $ex;
        } catch (java.rmi.RemoteException $ex) {
            throw $ex;
        } catch (net.talvomex.rssp.remote.interfaces.ServiceException $ex) {
            throw $ex;
        } catch (java.lang.Exception $ex) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   $ex);
        }
    }

    /**
     * Returns the info object with the server version set by the remote side.
     */
    public net.talvomex.rssp.entity.SPVersionInfoV2 getServerVersion(net.talvomex.rssp.entity.SPVersionInfoV2 $p_1)
        throws java.rmi.RemoteException,
               net.talvomex.rssp.remote.interfaces.ServiceException {
        try {
            java.lang.Object $r =
                ref.invoke(this,
                           $method_getServerVersion_4,
                           new java.lang.Object[] {$p_1},
                           3337614336199996206L);
            return (net.talvomex.rssp.entity.SPVersionInfoV2)$r;
        } catch (java.lang.RuntimeException $ex) {
            throw $ex;
        } catch (java.rmi.RemoteException $ex) {
            throw $ex;
        } catch (net.talvomex.rssp.remote.interfaces.ServiceException $ex) {
            throw $ex;
        } catch (java.lang.Exception $ex) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   $ex);
        }
    }

    /**
     * Returns the whole update file in a single reply, so the reply size grows with the file.
     */
    public net.talvomex.rssp.entity.ByteArray getUpdatePackage(net.talvomex.rssp.entity.SPVersionUpdate $p_1)
        throws java.rmi.RemoteException,
               net.talvomex.rssp.entity.exceptions.VersioningException {
        try {
            java.lang.Object $r =
                ref.invoke(this,
                           $method_getUpdatePackage_5,
                           new java.lang.Object[] {$p_1},
                           621841898471309462L);
            return (net.talvomex.rssp.entity.ByteArray)$r;
        } catch (java.lang.RuntimeException $ex) {
            throw $ex;
        } catch (java.rmi.RemoteException $ex) {
            throw $ex;
        } catch (net.talvomex.rssp.entity.exceptions.VersioningException $ex) {
            throw $ex;
        } catch (java.lang.Exception $ex) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   $ex);
        }
    }

    /**
     * Each call returns at most one chunk; a client repeats it with an equal update object until
     * the chunk comes back empty.
     */
    public net.talvomex.rssp.entity.ByteArray getUpdatePackageV2(net.talvomex.rssp.entity.SPVersionUpdateV2 $p_1)
        throws java.rmi.RemoteException,
               net.talvomex.rssp.remote.interfaces.ServiceException {
        try {
            java.lang.Object $r =
                ref.invoke(this,
                           $method_getUpdatePackageV2_6,
                           new java.lang.Object[] {$p_1},
                           4528338235896865243L);
            return (net.talvomex.rssp.entity.ByteArray)$r;
        } catch (java.lang.RuntimeException $ex) {
            throw $ex;
        } catch (java.rmi.RemoteException $ex) {
            throw $ex;
        } catch (net.talvomex.rssp.remote.interfaces.ServiceException $ex) {
            throw $ex;
        } catch (java.lang.Exception $ex) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   $ex);
        }
    }

    /**
     * The method returns nothing, so the result of invoke is not read.
     */
    public void setClientInfo(java.util.Map $p_1)
        throws java.rmi.RemoteException,
               net.talvomex.rssp.remote.interfaces.ServiceException {
        try {
            ref.invoke(this,
                       $method_setClientInfo_7,
                       new java.lang.Object[] {$p_1},
                       -7892026136124162622L);
        } catch (java.lang.RuntimeException $ex) {
            throw $ex;
        } catch (java.rmi.RemoteException $ex) {
            throw $ex;
        } catch (net.talvomex.rssp.remote.interfaces.ServiceException $ex) {
            // ServiceException passes through unchanged; other checked exceptions fall to the
            // wrapping below.
            throw $ex;
        } catch (java.lang.Exception $ex) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",
                                                   $ex);
        }
    }

    /**
     * Resolves a class by name for the static block; ClassNotFoundException becomes
     * NoClassDefFoundError, an unchecked error that the static initializer may throw.
     */
    static java.lang.Class classForName(java.lang.String $p_1) {
        try {
            return java.lang.Class.forName($p_1);
        } catch (java.lang.ClassNotFoundException $ex) {
            throw new java.lang.NoClassDefFoundError($ex.getMessage());
        }
    }
}
