/*
 * Checks the driver wrapper from two loaders: this test's own loader, where the bridge is on the
 * class path, and a fresh loader of the project's classes only, where the bridge must come from
 * the jar that jdbc.odbc.jar names. Other tests check several things: a missing jar fails class
 * initialization with a chained cause, only jdbc:odbc: URLs are served, versions and errors match
 * the bridge, and the wrapper's main reports whether the bridge loads. The tests assume that
 * loading the wrapper class is enough to register it with DriverManager.
 */
package com.torrimex.jdbc.odbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The surefire configuration puts the bridge stand-in on the class path and names it in jdbc.odbc.jar.
 */
public class JdbcOdbcDriverWrapperTest
{
  private static final String WRAPPER = "com.torrimex.jdbc.odbc.JdbcOdbcDriverWrapper";

  /**
   * Initializing the wrapper once here lets the tests that call DriverManager.getDriver find it
   * without loading it themselves.
   */
  @BeforeClass
  public static void loadWrapper()
    throws Exception
  {
    Class.forName(WRAPPER);
  }

  /** Connects as a program does; loaded by {@link #ownLoader()}, it registers and uses that loader's wrapper. */
  public static class Caller
  {
    public static String query(String url)
      throws Exception
    {
      // Class.forName resolves through the loader that defined Caller, so a Caller from ownLoader
      // initializes that loader's own copy of the wrapper.
      Class.forName(WRAPPER);
      try (Connection connection = DriverManager.getConnection(url);
           ResultSet resultSet = connection.createStatement().executeQuery("SELECT 6 * 7"))
      {
        // The query yields one row, so a single next() lands on it, and column 1 reads back as the
        // text "42".
        resultSet.next();
        return resultSet.getString(1);
      }
    }
  }

  /** A loader of the project's classes alone: the bridge is not on its class path. */
  private static ClassLoader ownLoader()
    throws Exception
  {
    URL[] urls = { new File("target/classes").toURI().toURL(), new File("target/test-classes").toURI().toURL() };
    // The parent is the system loader's parent, which sits above the application class path, so
    // neither the bridge jar nor this test's classes are visible and every project class is
    // defined anew.
    return new URLClassLoader(urls, ClassLoader.getSystemClassLoader().getParent());
  }

  @Test
  public void connectsThroughTheBridgeOnTheClassPath()
    throws Exception
  {
    assertEquals("42", Caller.query("jdbc:odbc:classpath"));
  }

  @Test
  public void connectsThroughTheBridgeFoundByJdbcOdbcClassLoader()
    throws Exception
  {
    // Reflection is needed because the Caller loaded here is a different class from the one this
    // test sees.
    assertEquals("42", ownLoader().loadClass(Caller.class.getName()).getMethod("query", String.class).invoke(null, "jdbc:odbc:loader"));
  }

  @Test
  public void failsToLoadWhenNoBridgeIsFound()
    throws Exception
  {
    // setProperty returns the previous value, which the finally block restores so later tests and
    // runMain still name the real jar.
    String jar = System.setProperty("jdbc.odbc.jar", "missing.jar");
    try
    {
      // A fresh loader is needed because the wrapper in this loader is already initialized and
      // would not run its static initializer again.
      ExceptionInInitializerError e = assertThrows(ExceptionInInitializerError.class, () -> Class.forName(WRAPPER, true, ownLoader()));
      assertSame(RuntimeException.class, e.getCause().getClass());
      assertEquals(Messages.getString("JdbcOdbcDriverWrapper.0"), e.getCause().getMessage());
      assertSame(ClassNotFoundException.class, e.getCause().getCause().getClass());
      // The innermost message is expected to carry a web address.
      assertTrue(e.getCause().getCause().getMessage().contains("https://"));
    }
    finally
    {
      System.setProperty("jdbc.odbc.jar", jar);
    }
  }

  @Test
  public void servesOnlyOdbcUrls()
    throws Exception
  {
    assertTrue(DriverManager.getDriver("jdbc:odbc:any") instanceof JdbcOdbcDriverWrapper);
    // 08001 is the SQL state that DriverManager gives when no registered driver accepts the URL.
    assertEquals("08001", assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:other:any")).getSQLState());
  }

  @Test
  public void describesItselfAsTheBridgeDoes()
    throws Exception
  {
    Driver bridge = (Driver) Class.forName("sun.jdbc.odbc.JdbcOdbcDriver").newInstance();
    Driver driver = DriverManager.getDriver("jdbc:odbc:any");
    assertEquals(bridge.getMajorVersion(), driver.getMajorVersion());
    assertEquals(bridge.getMinorVersion(), driver.getMinorVersion());
    assertEquals(bridge.jdbcCompliant(), driver.jdbcCompliant());
    assertSame(bridge.getParentLogger(), driver.getParentLogger());
    assertEquals(bridge.getPropertyInfo("jdbc:odbc:any", new Properties()).length, driver.getPropertyInfo("jdbc:odbc:any", new Properties()).length);
    // The unknown setting is expected to make the bridge refuse the connection, so the test
    // compares only the exception class and error code.
    String url = "jdbc:odbc:any;NO_SUCH_SETTING=1";
    SQLException fromBridge = assertThrows(SQLException.class, () -> bridge.connect(url, new Properties()));
    SQLException fromWrapper = assertThrows(SQLException.class, () -> DriverManager.getConnection(url));
    assertSame(fromBridge.getClass(), fromWrapper.getClass());
    assertEquals(fromBridge.getErrorCode(), fromWrapper.getErrorCode());
  }

  @Test
  public void wrapsOtherFailuresOfTheBridgeInSQLException()
    throws Exception
  {
    Driver driver = DriverManager.getDriver("jdbc:odbc:any");
    // A null URL makes the bridge throw NullPointerException, and the wrapper is expected to pass
    // it on as the cause of an SQLException.
    assertTrue(assertThrows(SQLException.class, () -> driver.acceptsURL(null)).getCause() instanceof NullPointerException);
  }

  private static String runMain(String classPath)
    throws Exception
  {
    // The child JVM gets the same jar property but only the given class path, and its error output
    // is merged into standard output.
    Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classPath, "-Djdbc.odbc.jar=" + System.getProperty("jdbc.odbc.jar"), WRAPPER).redirectErrorStream(true).start();
    // With the delimiter "\\A", next() returns the whole output as one token.
    try (Scanner output = new Scanner(process.getInputStream()).useDelimiter("\\A"))
    {
      return output.next();
    }
  }

  @Test
  public void mainChecksTheBridgeOnTheClassPath()
    throws Exception
  {
    // With the bridge jar on the class path main should print ok, and without it its output should
    // name the missing bridge class.
    assertEquals("ok", runMain("target/classes" + File.pathSeparator + System.getProperty("jdbc.odbc.jar")).trim());
    assertTrue(runMain("target/classes").contains("ClassNotFoundException: sun.jdbc.odbc.JdbcOdbcDriver"));
  }
}
