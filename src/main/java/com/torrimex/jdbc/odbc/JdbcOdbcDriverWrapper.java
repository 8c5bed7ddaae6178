/*
 * Wraps an ODBC bridge JDBC driver so that it can be registered and used through DriverManager
 * even when the bridge class is not visible to this class's own loader. Loading this class
 * registers one instance. Its constructor loads the bridge class, first through this class's
 * loader and then through a JdbcOdbcClassLoader, and the first successful instance stores a bridge
 * driver in a static field that every instance shares. Each Driver method then forwards to that
 * shared driver and rewraps unexpected throwables into the exception type the Driver interface
 * permits.
 */
package com.torrimex.jdbc.odbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

@SuppressWarnings("nls")
public class JdbcOdbcDriverWrapper
  implements Driver
{

  /* ****************************************************************************************************************************************
   *                                                             REGISTER
   **************************************************************************************************************************************** */
  static
  {
    // Runs once when the class is initialised, so loading this class by name is enough to register
    // it. A constructor failure is turned into a RuntimeException, which the JVM reports as
    // ExceptionInInitializerError, leaving the class unusable.
    try
    {
      DriverManager.registerDriver(new JdbcOdbcDriverWrapper());
    }
    catch (Exception e)
    {
      throw new RuntimeException(Messages.getString("JdbcOdbcDriverWrapper.0"), e);
    }
  }

  /* ****************************************************************************************************************************************
   *                                                             ATTRIBUTS
   **************************************************************************************************************************************** */
  @SuppressWarnings("unused")
  private ClassLoader customClassLoader;

  /**
   * Written only by the constructor and read by every forwarding method. It has no initializer, so
   * the value stored while the static block runs is not reset when this later declaration is
   * reached.
   */
  private static Driver wrappedDriver;


  /* ****************************************************************************************************************************************
   *                                                             CONSTRUCTEUR
   **************************************************************************************************************************************** */
  public JdbcOdbcDriverWrapper()
    throws Exception
  {
    Class jdbcOdbcDriverClass = null;
    try
    {
      try
      {
        // Tries the loader of this class first, and initialises the bridge class as it loads.
        jdbcOdbcDriverClass = Class.forName("sun.jdbc.odbc.JdbcOdbcDriver", true, JdbcOdbcDriverWrapper.class.getClassLoader());
      }
      catch (ClassNotFoundException e)
      {
        // Reached only when the normal loader cannot find the bridge class. The fallback loader is
        // kept on this instance.
        this.customClassLoader = new JdbcOdbcClassLoader();
        jdbcOdbcDriverClass = Class.forName("sun.jdbc.odbc.JdbcOdbcDriver", true, this.customClassLoader);
      }
    }
    catch (ClassNotFoundException cnfe)
    {
      // Raised when both lookups fail, keeping the second failure as the cause.
      throw new ClassNotFoundException("ODBC has been removed from Java since 1.8. Read the installation documentation at https://vendor-docs.example/doc/244-technology-articles/rdbms/how-to/253-working-with-odbc-datasources", cnfe);
    }
    // Locking on the class ensures that concurrent constructors create at most one bridge driver.
    // Later instances keep the first one and ignore the class they loaded.
    synchronized (JdbcOdbcDriverWrapper.class)
    {
      if (wrappedDriver == null)
      {
        wrappedDriver = (Driver) jdbcOdbcDriverClass.newInstance();
      }
    }
  }

  public static void main(String[] args)
  {
    Driver driver = null;

    try
    {
      // Uses only the default loader, printing ok if the bridge can be instantiated.
      driver = (Driver) Class.forName("sun.jdbc.odbc.JdbcOdbcDriver").newInstance();

      System.out.println("ok");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }


  /* ****************************************************************************************************************************************
   *                                                             METHODES
   **************************************************************************************************************************************** */
  public Connection connect(String url, Properties info)
    throws SQLException
  {
    Connection ret = null;
    try
    {
      // Arguments pass through unchanged. An SQLException from the bridge is rethrown as is, while
      // any other throwable, including Error subclasses, becomes the cause of a new SQLException.
      // The same pattern is used in acceptsURL and getPropertyInfo.
      ret = wrappedDriver.connect(url, info);
    }
    catch (SQLException e)
    {
      throw e;
    }
    catch (Throwable e)
    {
      throw new SQLException(e);
    }
    return ret;
  }

  public boolean acceptsURL(String url)
    throws SQLException
  {
    boolean ret = false;
    try
    {
      ret = wrappedDriver.acceptsURL(url);
    }
    catch (SQLException e)
    {
      throw e;
    }
    catch (Throwable e)
    {
      throw new SQLException(e);
    }
    return ret;
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    throws SQLException
  {
    DriverPropertyInfo[] ret = null;
    try
    {
      ret = wrappedDriver.getPropertyInfo(url, info);
    }
    catch (SQLException e)
    {
      throw e;
    }
    catch (Throwable e)
    {
      throw new SQLException(e);
    }
    return ret;
  }

  public int getMajorVersion()
  {
    int ret = 0;
    try
    {
      // This interface method declares no checked exception, so failures are wrapped in
      // RuntimeException. getMinorVersion and jdbcCompliant follow the same pattern.
      ret = wrappedDriver.getMajorVersion();
    }
    catch (Throwable e)
    {
      throw new RuntimeException(e);
    }
    return ret;
  }

  public int getMinorVersion()
  {
    int ret = 0;
    try
    {
      ret = wrappedDriver.getMinorVersion();
    }
    catch (Throwable e)
    {
      throw new RuntimeException(e);
    }
    return ret;
  }

  public boolean jdbcCompliant()
  {
    boolean ret = false;
    try
    {
      ret = wrappedDriver.jdbcCompliant();
    }
    catch (Throwable e)
    {
      throw new RuntimeException(e);
    }
    return ret;
  }

  public Logger getParentLogger()
    throws SQLFeatureNotSupportedException
  {
    Logger ret = null;
    try
    {
      // Any other throwable is narrowed to the single declared exception type, keeping the
      // original as the cause.
      ret = wrappedDriver.getParentLogger();
    }
    catch (SQLFeatureNotSupportedException e)
    {
      throw e;
    }
    catch (Throwable e)
    {
      throw new SQLFeatureNotSupportedException(e);
    }
    return ret;
  }
}
