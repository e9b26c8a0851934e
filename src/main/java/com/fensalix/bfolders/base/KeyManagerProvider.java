/*
 * Supplies key managers from a key store bundled as a class resource. It takes the first available
 * X.509 key manager factory. It then tries a JKS store from the resource named keystore and, if
 * the JKS type is unavailable, a BKS store from keystore.bks. One constant password opens both the
 * store and its keys. Every checked failure is wrapped in an Error, so callers never see a checked
 * exception.
 */
package com.fensalix.bfolders.base;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

import unnamed.KeyManagerSource;

public class KeyManagerProvider implements KeyManagerSource
{
  // ===========================================================
  // Constants
  // ===========================================================

   private static final String KEY_PASSWORD = "<KEYSTORE_PASSWORD>";

  // ===========================================================
  // Constructors
  // ===========================================================

  public KeyManagerProvider()
  {
  }

  // ===========================================================
  // Interface Methods
  // ===========================================================

  public KeyManager[] getKeyManagers()
  {
    try
    {
      KeyManagerFactory instance;

      try
      {
        // Factory names are tried in order: X509, then SunX509, then IBMX509 from the IBMJSSE2
        // provider. Only the last can raise NoSuchProviderException, which becomes an Error below.
        instance = KeyManagerFactory.getInstance("X509");
      }
      catch (final NoSuchAlgorithmException ex1)
      {
        try
        {
          instance = KeyManagerFactory.getInstance("SunX509");
        }
        catch (final NoSuchAlgorithmException ex)
        {
          instance = KeyManagerFactory.getInstance("IBMX509", "IBMJSSE2");
        }
      }

      KeyStore store;
      InputStream stream;

      try
      {
        // try loading JKS
        store = KeyStore.getInstance("JKS");
        // getResourceAsStream resolves the name relative to this class's package and returns null
        // when the resource is absent, which is why close is guarded.
        stream = getClass().getResourceAsStream("keystore");
      }
      catch (final KeyStoreException ex3)
      {
        // try loading BKS
        store = KeyStore.getInstance("BKS");
        // Reached only when the JKS store type itself is unavailable; a missing keystore resource
        // does not lead here.
        stream = getClass().getResourceAsStream("keystore.bks");
      }

      try
      {
        store.load(stream, KEY_PASSWORD.toCharArray());
      }
      finally
      {
        if (stream != null)
        {
          stream.close();
        }
      }
      // init must come after load, because the factory reads its keys from the loaded store.
      instance.init(store, KEY_PASSWORD.toCharArray());

      return instance.getKeyManagers();
    }
    catch (final KeyStoreException ex)
    {
      throw new Error(ex);
    }
    catch (final NoSuchProviderException ex)
    {
      throw new Error(ex);
    }
    catch (final NoSuchAlgorithmException ex)
    {
      throw new Error(ex);
    }
    catch (final CertificateException ex)
    {
      throw new Error(ex);
    }
    catch (final IOException ex)
    {
      throw new Error(ex);
    }
    catch (final UnrecoverableKeyException ex)
    {
      throw new Error(ex);
    }
  }
}
