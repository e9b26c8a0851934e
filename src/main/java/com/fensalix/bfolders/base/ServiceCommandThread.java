/*
 * Runs start, stop and parameter updates for an AbstractSyncController one at a time on a single
 * daemon thread. The queue methods each drop every pending command, enqueue a fresh sequence and
 * notify, all under the queue's monitor. run polls commands under that monitor and executes them
 * outside it. A stop request first pauses for up to two seconds, and any command queued during
 * that pause wakes the thread and replaces the pending stop.
 */
package com.fensalix.bfolders.base;

import java.io.IOException;
import java.net.SocketException;
import java.util.LinkedList;
import java.util.Queue;

public class ServiceCommandThread extends Thread {
	final AbstractSyncController service;

    public ServiceCommandThread(AbstractSyncController service) {
	    super();
	    this.service = service;
	    setName("Service Command Thread");
	    setDaemon(true);		
    }

    private static final int WAIT_TIMEOUT_MS = 2000;
	private static final int CMD_START = 1;
	private static final int CMD_STOP = 2;
	private static final int CMD_PAUSE = 3;
	private static final int CMD_SET_PARAMS = 4;

	/**
	 * Holds the Integer command codes and is also the monitor for every queue access and for the
	 * pause wait.
	 */
	private Queue commandQueue = new LinkedList();

	public void queueStart() {
		synchronized (commandQueue) {
			// Clearing keeps only the latest request's sequence: queueStop followed by queueStart
			// before the thread runs leaves just SET_PARAMS, START.
			commandQueue.clear();
			commandQueue.add(CMD_SET_PARAMS);
			commandQueue.add(CMD_START);
			commandQueue.notify();
			LogFacade.logDebug("Start Services Cmd Queued");
		}
	}

	public void queueStop() {
		synchronized (commandQueue) {
			commandQueue.clear();
			commandQueue.add(CMD_PAUSE);
			commandQueue.add(CMD_STOP);		
			commandQueue.notify();
			LogFacade.logDebug("Stop Services Cmd Queued");
		}
	}
	
	public void flush() {
		synchronized (commandQueue) {
			commandQueue.clear();
			commandQueue.add(CMD_SET_PARAMS);
			commandQueue.notify();
			LogFacade.logDebug("Set Servic Params Cmd Queued");
		}		
	}

	public void run() {
		while (true) {
		    try {	
				while (true) {
					Integer cmd;
					synchronized (commandQueue) {
						if (null == (cmd = (Integer) commandQueue.poll())) {
							// wait releases the monitor while idle, and continue polls again after
							// any wakeup.
							commandQueue.wait();
							continue;
						}
					}
					runCommand(cmd);
				}
			} catch (Throwable t) {
				// The catch sits outside the inner loop, so after reporting, the outer loop
				// restarts and the thread keeps serving commands.
				service.context.reportError(t);
			}
		}
    }

	private void runCommand (Integer cmd) throws SocketException {
		if (cmd == CMD_START) {
			try {
				if (service.isDiscoveryEnabled()) {
					service.driveScanner.start();
				}
				service.syncServer.start();				
				service.discoveryController.start();
			} catch (IOException ex) {
				service.context.reportError(ex);				
			}
		} else if (cmd == CMD_STOP) {
			if (service.isDiscoveryEnabled()) {
				service.driveScanner.stop();				
			}
			// Stops in the reverse order of start: the discovery controller goes before the sync server it
			// relies on.
			service.discoveryController.stop();			
			service.syncServer.stop();
		} else if (cmd == CMD_PAUSE) {
			// Wait until a new command is queued or the timeout elapses
			synchronized (commandQueue) {
		        try {
		        	// A queue method's notify ends this wait early, and since that method cleared
		        	// the queue, the CMD_STOP queued after this pause is discarded.
		        	commandQueue.wait(WAIT_TIMEOUT_MS);
		        } catch(InterruptedException ex) {}
			}
		} else if (cmd == CMD_SET_PARAMS) {
			service.applyParams();
		}
	}
}
