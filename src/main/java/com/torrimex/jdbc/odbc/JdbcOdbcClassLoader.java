package com.torrimex.jdbc.odbc;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Finds the ODBC bridge outside the class path: in the jar that the system property jdbc.odbc.jar
 * names, by default jdbc-odbc.jar.
 */
public class JdbcOdbcClassLoader
  extends URLClassLoader
{

  /* ****************************************************************************************************************************************
   *                                                             CONSTRUCTEUR
   **************************************************************************************************************************************** */
  public JdbcOdbcClassLoader()
    throws MalformedURLException
  {
    super(new URL[] { new File(System.getProperty("jdbc.odbc.jar", "jdbc-odbc.jar")).toURI().toURL() }, JdbcOdbcClassLoader.class.getClassLoader());
  }
}
