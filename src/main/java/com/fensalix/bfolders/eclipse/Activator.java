/*
 * Plug-in activator that keeps a static handle to itself and allows one running process per
 * instance location. start records the workspace directory and tries an exclusive lock on
 * inuse.lock there. If another process holds it, this process creates a ping file in the same
 * directory and exits. stop clears the shared instance and releases the lock. The static log
 * helpers go through getInstance, so calling them before start or after stop fails with a
 * NullPointerException.
 */
package com.fensalix.bfolders.eclipse;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	/**
	 * Created in the instance location by a process that fails to get the lock.
	 */
	private static final String PING_FILE_NAME = "ping";

	// The plug-in ID
	public static final String PLUGIN_ID = "com.fensalix.bfolders.eclipse"; //$NON-NLS-1$

	// The shared instance
	private static Activator instance;

	private File lockFile;
	private RandomAccessFile lockAccessFile;
	private FileChannel lockChannel;
	private FileLock instanceLock;
	File instanceLocation;
	public File pingFile;

	/**
	 * The constructor
	 */
	public Activator() {
		super();
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		instance = this;

		// Acquire instance lock
		instanceLocation = new File(Platform.getInstanceLocation().getURL().getFile());
		acquireInstanceLock();
	}

	private void acquireInstanceLock() {
		pingFile = new File(instanceLocation, PING_FILE_NAME);
		lockFile = new File(instanceLocation, "inuse.lock");
		// Creates the directory first so that opening the file in "rw" mode can create inuse.lock.
		lockFile.getParentFile().mkdirs();
		try {
			lockAccessFile = new RandomAccessFile(lockFile, "rw");
			lockChannel = lockAccessFile.getChannel();
			// tryLock returns null rather than blocking when another process holds the lock.
			instanceLock = lockChannel.tryLock();
			if (instanceLock == null) {
				try {
					// A failure to create the ping file is ignored, so the exit below still
					// happens.
					pingFile.createNewFile();
				} catch (IOException suppressed) {
				}
				System.exit(0);
			}
			else {
				// Only the lock holder marks the file for deletion, so a losing process never
				// removes the file the running one holds.
				lockFile.deleteOnExit();
			}
		} catch (Throwable e) {
			// Rethrows checked exceptions unwrapped even though this method declares none.
			throw sneakyThrow(e);
		}
	}

	private void releaseInstanceLock() {
		// A second instance exits inside start without holding the lock.
		if (instanceLock == null) {
			return;
		}
		try {
			// The lock is released before its channel and file are closed.
			instanceLock.release();
			lockChannel.close();
			lockAccessFile.close();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		instance = null;
		releaseInstanceLock();
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getInstance() {
		return instance;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return ResourceLocator.imageDescriptorFromBundle(Activator.class, path).orElse(null);
	}

	public static void logStatus(IStatus status) {
		getInstance().getLog().log(status);
	}

	public static void logError(String message, Throwable e) {
		logStatus(new Status(IStatus.ERROR, PLUGIN_ID, 0, message, e));
	}

	public static void logWarning(String message, Throwable e) {
		logStatus(new Status(IStatus.WARNING, PLUGIN_ID, 0, message, e));
	}

	public static void logInfo(String message, Throwable e) {
		logStatus(new Status(IStatus.INFO, PLUGIN_ID, 0, message, e));
	} 

	public File getInstanceLocation() {
		return instanceLocation;
	}

	public File getLicenseFile() {
		return new File(instanceLocation, "license.key");
	}

	public int getVersionNumber() {
		Version version = getBundle().getVersion();
		if (!(version.getMajor() <= 99 && version.getMinor() <= 99 && version.getMicro() <= 99)) {
			throw new AssertionError("Illegal version format");
		}
		// Each part is capped at 99 so the two-digit fields never overlap: version 2.5.13 gives
		// 20000 + 500 + 13 = 20513.
		return version.getMajor() * 10000 + version.getMinor() * 100 + version.getMicro();
	}
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T{
	    throw (T)t;
	}
}
