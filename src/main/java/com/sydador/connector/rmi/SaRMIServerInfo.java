/*
 * Tracks one RMI broker (host, port, SSL flag) and the failover brokers it reports, with a state
 * of NEW, RUNNING, OVERLOAD or STOPPED. The constructors and restart open an SaRMISystemConnector
 * and fetch system info: success marks RUNNING, while an SaSystemException or RemoteException
 * marks STOPPED. Root entries read their failover list from that info, and failover entries share
 * the root's port and point back to it as parent. readSystemInfo refreshes the state against a
 * threshold, getActualServer picks a usable server among the root and its failovers, and getLoad
 * gives the busy percentage used for sorting.
 */
package com.sydador.connector.rmi;

import com.sydador.exception.SaSystemException;
import com.sydador.intf.SaFailoverInfo;
import com.sydador.intf.SaSystemInfo;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class SaRMIServerInfo {
	private static final Logger LOGGER = Logger.getLogger(SaRMIServerInfo.class);
	private static final int PERCENTAGE = 100;
	private static final int HASH = 37;
	
	public enum ServerState {
		NEW, RUNNING, OVERLOAD, STOPPED, WRONG
	}
	private final String name;
	private final int port;
	private SaRMIServerInfo.ServerState state;
	/**
	 * Milliseconds timestamp of the last switch to OVERLOAD, 0 in any other state.
	 */
	private long lastOverLoad = 0;
	private SaRMISystemConnector sysConnector = null;
	private boolean isFailOver = false;
	private List<SaRMIServerInfo> failovers = new ArrayList<SaRMIServerInfo>();
	private SaRMIServerInfo parent = null;
	private boolean isWithSSL;
	private SaSystemInfo lastSystemInfo = null;
	
	/**
	 * Failover entries do not read failover lists of their own, so the tree is at most one level
	 * deep.
	 */
	private SaRMIServerInfo(String serverName, SaRMIServerInfo parentServer, boolean withSSL) {
		name = serverName;
		port = parentServer.getPort();
		state = ServerState.NEW;
		isFailOver = true;
		parent = parentServer;
		isWithSSL = withSSL;
		
		try {
			
			sysConnector = new SaRMISystemConnector(this);
			lastSystemInfo = sysConnector.getSaSystemCommand().getSystemInfo();
			setRunning();
		} catch (SaSystemException e) {
			
			LOGGER.info(e.getLocalizedMessage());
			setStopped();
		} catch (RemoteException e) {
			
			LOGGER.info(e.getLocalizedMessage());
			setStopped();
		}
	}
	
	public SaRMIServerInfo(String serverName, int serverPort, boolean withSSL) {
		name = serverName;
		port = serverPort;
		state = ServerState.NEW;
		isWithSSL = withSSL;
		try {
			
			sysConnector = new SaRMISystemConnector(this);
			lastSystemInfo = sysConnector.getSaSystemCommand().getSystemInfo();
			setRunning();
			readFailover();
		} catch (SaSystemException e) {
			
			LOGGER.info(e.getLocalizedMessage());
			setStopped();
		} catch (RemoteException e) {
			
			LOGGER.info(e.getLocalizedMessage());
			setStopped();
		}
	}
	
	/**
	 * Skips the server's own name, names already listed (ignoring case) and empty names; each new
	 * entry connects in its constructor.
	 */
	private void addFailover(String serverName) {
		if (getName().equalsIgnoreCase(serverName)) {
			return;
		}
		for (SaRMIServerInfo info : failovers) {
			if (info.getName().equalsIgnoreCase(serverName)) {
				return;
			}
		}
		synchronized (failovers) {
			
			if (serverName.length() > 0) {
				failovers.add(new SaRMIServerInfo(serverName, this, isWithSSL));
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Failover " + serverName + " added.");
				}
			}
		}
	}
	
	private void readFailover() {
		// the failover info of the server lists the addresses of its failover servers
		final SaFailoverInfo info = lastSystemInfo.getFailoverInfo();
		for (String failover : info.getAllFailoverIP()) {
			addFailover(failover);
		}
	}
	
	public SaRMISystemConnector getSystemApplication() {
		// A failover resolves through its root, whose current server then supplies the connector.
		if (null != parent) {
			// failovers delegate to their root server
			return parent.getSystemApplication();
		}
		return getActualServer().sysConnector;
	}
	
	public void restart() {
		LOGGER.info("SaRMIServerInfo.restart started: state: " + state);
		// Only NEW or STOPPED servers reconnect; a running or overloaded server keeps its
		// connector.
		if (state == ServerState.NEW || state == ServerState.STOPPED) {
			
			try {
				sysConnector = new SaRMISystemConnector(this);
				lastSystemInfo = sysConnector.getSaSystemCommand().getSystemInfo();
				setRunning();
				if (LOGGER.isDebugEnabled()) {
					
					LOGGER.debug("isFailOver: " + isFailOver);
				}
				// Only root entries reload their failover list after reconnecting.
				if (!isFailOver) {
					readFailover();
				}
			} catch (SaSystemException e) {
				
				LOGGER.info("Server restart failed: " + e.getLocalizedMessage());
				setStopped();
			} catch (RemoteException e) {
				
				LOGGER.info("Server restart failed: " + e.getLocalizedMessage());
				setStopped();
			}
		}
	}
	
	public String getName() {
		return name;
	}
	
	public int getPort() {
		return port;
	}
	
	public ServerState getState() {
		return state;
	}
	
	public boolean isFailOverServer() {
		return isFailOver;
	}
	
	public boolean isWithSsl() {
		return isWithSSL;
	}
	
	public void setRunning() {
		lastOverLoad = 0;
		state = ServerState.RUNNING;
		LOGGER.debug("server " + getName() + " is running...");
	}
	
	public void setOverload() {
		lastOverLoad = System.currentTimeMillis();
		state = ServerState.OVERLOAD;
		LOGGER.info("server " + getName() + " is overloaded...");
	}
	
	public void setStopped() {
		lastOverLoad = 0;
		state = ServerState.STOPPED;
		LOGGER.info("server " + getName() + " stopped...");
	}
	
	public long getLastOverload() {
		return lastOverLoad;
	}

	/**
	 * Failovers are searched only while this server is NEW or STOPPED, so an overloaded root with
	 * a running failover yields null for RUNNING and then itself for OVERLOAD.
	 */
	private SaRMIServerInfo findServer(
		SaRMIServerInfo.ServerState serverState) {
		if (state == serverState) {
			
			return this;
		}
		if (state == ServerState.NEW || state == ServerState.STOPPED) {
			
			for (SaRMIServerInfo info : failovers) {
				if (info.getState() == serverState) {
					return info;
				}
			}
		}
		return null;
	}

	/**
	 * A restarted root is returned if it ends up running or overloaded; a failover is returned
	 * only once it is RUNNING.
	 */
	private SaRMIServerInfo restartStopped() {
		if (LOGGER.isDebugEnabled()) {
			
			LOGGER.debug("restartStopped started");
		}
		restart();
		if (state == ServerState.RUNNING || state == ServerState.OVERLOAD) {
			
			return this;
		}
		if (state == ServerState.NEW || state == ServerState.STOPPED) {
			
			for (SaRMIServerInfo info : failovers) {
				if (LOGGER.isDebugEnabled()) {
					
					LOGGER.debug("failovers restartStopped started");
				}
				info.restart();
				if (info.getState() == ServerState.RUNNING) {
					return info;
				}
			}
		}
		return null;
	}
	
	public SaRMIServerInfo getActualServer() {
		SaRMIServerInfo result = findServer(ServerState.RUNNING);
		// prefer a running server, then an overloaded one
		if (null != result) {
			return result;
		}
		result = findServer(ServerState.OVERLOAD);
		if (null != result) {
			return result;
		}
		// none available: try to restart this server or one of its failovers
		result = restartStopped();
		if (null != result) {
			return result;
		}
		// With nothing usable the entry returns itself, still STOPPED.
		return this;
	}
	
	public List<SaRMIServerInfo> getFailOvers() {
		return failovers;
	}

	public SaRMISystemConnector getConnector() {
		return sysConnector;
	}
	
	/**
	 * With threshold 20, a semaphore count of 15 gives OVERLOAD and 20 gives RUNNING; any
	 * exception, including a missing connector, gives STOPPED and returns the previous info.
	 */
	public SaSystemInfo readSystemInfo(int threshold) {
		try {
			lastSystemInfo = sysConnector.getSaSystemCommand().getSystemInfo();
			if (lastSystemInfo.getSemaphoreCount() < threshold) {
				
				LOGGER.info("set server to overload: " + getName() + ", available semaphore count:" 
									+ lastSystemInfo.getSemaphoreCount() + ", threshold: " + threshold);
				setOverload();
			}
			else {
				setRunning();
			}
			// Clearing and rereading builds new failover entries, each of which connects again in
			// its constructor.
			synchronized (failovers) {
				
				failovers.clear();
				readFailover();
			}
			if (LOGGER.isDebugEnabled()) {
				
				LOGGER.debug("nr of failover servers: " + failovers.size());
			}
		} catch (Exception e) {
			setStopped();
		}
		return lastSystemInfo;
	}
	
	public SaSystemInfo getSystemInfo() {
		return lastSystemInfo;
	}

	public int getLoad() {
		if (null == lastSystemInfo) {
			return 0;
		}
		final int maxThreads = lastSystemInfo.getMaxThreads();
		final int semCount = lastSystemInfo.getSemaphoreCount();
		// Percentage of busy threads: maxThreads 50 with 10 free semaphores gives 100 * 40 / 50 =
		// 80.
		return (PERCENTAGE * (maxThreads - semCount)) / maxThreads;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof SaRMIServerInfo) {
			final SaRMIServerInfo other = (SaRMIServerInfo) obj;
			// Equality uses the exact name and the port only, while addFailover compares names
			// ignoring case.
			return name.equals(other.getName()) && port == other.getPort();
		}
		return super.equals(obj);
	}
	
	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares.
		return HASH * name.hashCode() + port;
	}

}
