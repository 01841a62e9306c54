/*
 * Builds one process-wide list of RMI broker entries from configuration, keeps their state current
 * with a periodic background check, and hands out a connector to a usable broker on request.
 * getInstance creates the handler lazily. The constructor reads the optional brokerhost entry and
 * the loadbalancing.servers list into SERVER_INFOS, then schedules Heartbeat on a daemon scheduler
 * that a shutdown hook stops. getServerCommand groups entries by the state of their current
 * server, running before overloaded, sorts the chosen group by load and picks one through the
 * rotating activeRunner index. SERVER_INFOS, overloadThreshold and activeRunner are static and are
 * shared by caller threads and the heartbeat thread.
 */
package com.sydador.connector.rmi;

import com.sydador.common.lang.threads.Threads;
import com.sydador.config.SaJMXConfiguration;
import com.sydador.config.SaJMXConstants;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public final class SaRMIConnectionHandler {
	private static final Logger LOGGER = Logger.getLogger(SaRMIConnectionHandler.class);
	/**
	 * Heartbeat period in milliseconds, used when heartbeat.period is absent.
	 */
	private static final int RESTART_TIME = 10000;
	/**
	 * Fallback for loadbalancing.threshold; a server whose reported semaphore count is below the
	 * threshold is marked overloaded by readSystemInfo.
	 */
	private static final int DEFAULT_LOADBALANCING_THRESHOLD = 20;
	private static SaJMXConfiguration config = SaJMXConfiguration.getInstance();
	private static volatile SaRMIConnectionHandler instance = null;
	private static final Object MONITOR = new Object();
	
	private static final List<SaRMIServerInfo> SERVER_INFOS = new ArrayList<SaRMIServerInfo>();
	/**
	 * Set only when at least one server is configured; otherwise it stays 0, and the heartbeat
	 * then marks a server overloaded only if its semaphore count is negative.
	 */
	private static int overloadThreshold;
	
	// index of the server that is used next
	private static int activeRunner = 0;
	
	// read from the loadbalancing.activated property
	private boolean hasLoadBalancing = false;
	
	private SaRMIConnectionHandler() {
		try {
			synchronized (this) {
				// The CC variant and its log4j setup are applied only when no variant is
				// configured yet, so a setup made earlier elsewhere is kept; a missing file is
				// logged and construction goes on.
				if(config.getConfigType() == SaJMXConstants.ConfigVariant.NONE) {
					config.setConfigType(SaJMXConstants.ConfigVariant.CC, null);
					config.configureLog4j(SaJMXConstants.ConfigKey.CC_LOG4J);
				}
			}
			
		} catch (FileNotFoundException e) {
			
			LOGGER.error("configuration file not found: " + e.getLocalizedMessage());
			
		}
		int serverCount = 0;
		final ConnectInfo primaryServer = new ConnectInfo();
		
		if (config.hasProperty(SaJMXConstants.ConfigKey.CC_BASIC, "brokerhost")) {
			
			primaryServer.setName(config.getFirstToken(config
					.getProperty(SaJMXConstants.ConfigKey.CC_BASIC, "brokerhost"), ":"));
			
			primaryServer.setPort(getPortFromConfig());
			// The primary broker counts as one server on top of the load balancing tokens.
			serverCount = 1;
		}
		serverCount += config.getNumberOfTokens(SaJMXConstants.ConfigKey.CC_BASIC,
				"loadbalancing.servers", ",");
		
		if (serverCount > 0) {
			// read the overload threshold and the load balancing flag from the configuration
			readLoadBalanceConfiguration();
			final String[] serverTokens = config.getTokens(SaJMXConstants.ConfigKey.CC_BASIC,
					"loadbalancing.servers", ",");
			
			// serverCount exceeds the token count only through the primary broker, so it goes
			// first; brokerhost=a:2000 with loadbalancing.servers=b,c gives the order a, b, c.
			if (serverCount > serverTokens.length) {
				
				addPrimaryServer(primaryServer, "primary broker was separately specified: ");
			}
			for (int i = 0; i < serverTokens.length; i++) {
				// each token is a host with an optional port
				addLoadBalanceServer(serverTokens[i]);
			}
		}
		else {
			
			// No host configured: ConnectInfo keeps localhost and the standard registry port; the
			// threshold stays 0 and load balancing stays off.
			addPrimaryServer(primaryServer, "no server specified, default is used: ");
		}
		// A daemon thread does not keep the JVM alive; the shutdown hook below still stops the
		// scheduler explicitly.
		final ScheduledExecutorService scheduler =
				Executors.newScheduledThreadPool(1, Threads.newDaemonThreadFactory());
		// periodic check of all servers
		final Heartbeat restarter = new Heartbeat();
		
		final int period = getHeartbeatPeriod();
		//sets the time to loop in executor
		scheduler.scheduleAtFixedRate(restarter, period, period, TimeUnit.MILLISECONDS);
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			
			private ScheduledExecutorService heartBeatScheduler = scheduler;
			//remember: SaRMIConnectionHandler is singleton (getinstance always the same connection-Handler), 
			//after creation, there will be never more heartbeat creation executors
			@Override
			
			public void run() {
				heartBeatScheduler.shutdownNow();
			}
			
		}));
	}
	
	/**
	 * A non-numeric heartbeat.period makes Integer.parseInt throw out of the constructor, so
	 * getInstance fails and instance stays null.
	 */
	private int getHeartbeatPeriod() {
		int period = RESTART_TIME;
		final String key = "heartbeat.period";
		
		if (config.hasProperty(SaJMXConstants.ConfigKey.CC_BASIC, key)) {
			
			period = Integer.parseInt(config.getProperty(
					SaJMXConstants.ConfigKey.CC_BASIC, key));
		}
		return period;
	}

	/**
	 * Double-checked locking on the volatile field; if the constructor throws, a later call tries
	 * again.
	 */
	public static SaRMIConnectionHandler getInstance() {
		if (null == instance) {
			synchronized (MONITOR) {
				if (null == instance) {
					instance = new SaRMIConnectionHandler();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Synchronized on the handler so sorting and the activeRunner update of concurrent callers do
	 * not interleave; returns null when no entry has a running or overloaded server.
	 */
	public SaRMISystemConnector getServerCommand() {
		synchronized (this) {
			final List<SaRMIServerInfo> runningServers = new ArrayList<SaRMIServerInfo>();
			final List<SaRMIServerInfo> overloadServers = new ArrayList<SaRMIServerInfo>();
			
			for (SaRMIServerInfo info : SERVER_INFOS) {
				
				// getActualServer may restart stopped servers, so this loop can block on network
				// calls.
				final SaRMIServerInfo inf = info.getActualServer();
				// if the actual server is running add it to the runningserver list
				// if the actual server is overloaded add it to the overloadServers list
				// else do nothing
				if (inf.getState() == SaRMIServerInfo.ServerState.RUNNING) {
					
					// The configured entry is collected, not its failover; getSystemApplication
					// resolves the current server again later.
					runningServers.add(info);
				}
				else if (inf.getState() == SaRMIServerInfo.ServerState.OVERLOAD) {
					
					overloadServers.add(info);
				}
			}
			if (runningServers.size() > 0) {
				//loadbalancing
				return getSaRMISystemConnector(runningServers);
			}
			else if (overloadServers.size() > 0) {
				
				if (LOGGER.isDebugEnabled()) {
					
					LOGGER.debug("nr of overloaded servers: " + overloadServers.size());
				}
				return getSaRMISystemConnector(overloadServers);
			}
			return null;
		}
	}
	
	/**
	 * Orders ascending by load, so index 0 is the least busy entry.
	 */
	private static class InfoSorter implements Comparator<SaRMIServerInfo>, Serializable {
		private static final long serialVersionUID = 1L;
		
		@Override
		// the servers are compared by their load
		public int compare(SaRMIServerInfo o1, SaRMIServerInfo o2) {
			return Integer.valueOf(o1.getLoad()).compareTo(Integer.valueOf(o2.getLoad()));
		}
	}
	
	
	/**
	 * Runs on the scheduler thread; readSystemInfo rebuilds each entry's failover list, so the
	 * inner loop walks the list just read.
	 */
	private static class Heartbeat implements Runnable {
		
		@Override
		
		// refreshes the state of every server and its failovers
		// and restarts the ones that are stopped
		public void run() {
			
			for (SaRMIServerInfo info : SERVER_INFOS) {
				// refresh the system info and compare it with the threshold
				info.readSystemInfo(overloadThreshold);
				
				if (info.getState() == SaRMIServerInfo.ServerState.STOPPED) {
					
					if (LOGGER.isDebugEnabled()) {
						
						LOGGER.debug("heartbeat info.restart started: " + info.getName());
						LOGGER.debug("nr of failovers: " + info.getFailOvers().size());
					}
					info.restart();
				}
				for (SaRMIServerInfo failoverInfo : info.getFailOvers()) {
					failoverInfo.readSystemInfo(overloadThreshold);
					
					if (failoverInfo.getState() == SaRMIServerInfo.ServerState.STOPPED) {
						
						if (LOGGER.isDebugEnabled()) {
							
							LOGGER.debug("heartbeat failoverinfo.restart started: " + failoverInfo.getName());
						}
						failoverInfo.restart();
					}
				}
			}
		}
		
	}
	
	/**
	 * Defaults to localhost and the standard RMI registry port until a setter overrides them.
	 */
	private static final class ConnectInfo {
		private String hostName = "localhost";
		private int portNumber = Registry.REGISTRY_PORT;
		private ConnectInfo(){
			
		}
		private String getName() {
			return hostName;
		}
		private void setName(String name) {
			this.hostName = name;
		}
		private int getPort() {
			return portNumber;
		}
		private void setPort(int port) {
			this.portNumber = port;
		}
		
	}
	
	// adds a broker given as a token of the loadbalancing.servers property
	private void addLoadBalanceServer(String serverToken) {
		ConnectInfo loadBalanceServer = new ConnectInfo();
		// A token such as b:2000 yields host b and port 2000; Registry.REGISTRY_PORT is passed as
		// the fallback port.
		loadBalanceServer.setName(config.getFirstToken(serverToken, ":"));
		loadBalanceServer.setPort(config
				.getSecondIntToken(serverToken, ":", Registry.REGISTRY_PORT));

		if (LOGGER.isDebugEnabled()) {

			LOGGER.debug("Additional broker: " + loadBalanceServer.getName()
					+ ":" + loadBalanceServer.getPort());
		}
		// Creating the entry contacts the broker at once; an unreachable broker is still added, in
		// STOPPED state, for the heartbeat to retry.
		SERVER_INFOS.add(new SaRMIServerInfo(loadBalanceServer.getName(),
				loadBalanceServer.getPort(), hasSsl()));

	}

	// reads the overload threshold and whether load balancing is activated (default false)
	private void readLoadBalanceConfiguration() {
		overloadThreshold = config.getIntProperty(
				SaJMXConstants.ConfigKey.CC_BASIC, "loadbalancing.threshold",
				DEFAULT_LOADBALANCING_THRESHOLD);
		hasLoadBalancing = config.getBooleanProperty(
				SaJMXConstants.ConfigKey.CC_BASIC, "loadbalancing.activated",
				false);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("overloadThreshold: " + overloadThreshold);
			LOGGER.debug("hasLoadBalancing: " + hasLoadBalancing);
		}
	}

	// adds the primary broker to the server list
	private void addPrimaryServer(ConnectInfo serverConnectInfo, String comment) {
		if (LOGGER.isDebugEnabled()) {
			
			LOGGER.debug(comment + serverConnectInfo.getName() + ":" + serverConnectInfo.getPort());
		}
		SERVER_INFOS.add(new SaRMIServerInfo(serverConnectInfo.getName(), serverConnectInfo.getPort(), hasSsl()));
			
	}
	
	/**
	 * brokerhost=a:2000 takes 2000 from the host entry; a plain brokerhost=a reads brokerport
	 * instead, falling back to the registry port.
	 */
	private int getPortFromConfig() {
		
		final String server = config.getProperty(SaJMXConstants.ConfigKey.CC_BASIC,
				"brokerhost");
		
		if (config.getNumberOfTokens(SaJMXConstants.ConfigKey.CC_BASIC,
				"brokerhost", ":") > 1) {
			return config.getSecondIntToken(server, ":", Registry.REGISTRY_PORT);
		}
		return config.getIntProperty(SaJMXConstants.ConfigKey.CC_BASIC,
				"brokerport", Registry.REGISTRY_PORT);
	}
	

	/**
	 * SSL is used when it is not disabled and the javax.net.ssl.keyStore system property is
	 * non-empty; the same flag applies to every server.
	 */
	private boolean hasSsl() {
		
		final boolean sslDisabled = config.getBooleanProperty(SaJMXConstants.ConfigKey.CC_BASIC, "sslDisabled",
				false);
		
		if (sslDisabled) {
			return false;
		}
		final String sslKey = config.getProperty(SaJMXConstants.ConfigKey.SYSTEM,
				"javax.net.ssl.keyStore");
		return null != sslKey && sslKey.length() > 0;
	}
	
	private SaRMISystemConnector getSaRMISystemConnector(
			List<SaRMIServerInfo> serverList) {
		if (LOGGER.isDebugEnabled()) {
			
			LOGGER.debug("nr of running servers: " + serverList.size());
		}
		// start again with the first server
		if (!hasLoadBalancing || activeRunner >= serverList.size()) {
			activeRunner = 0;
		}
		Collections.sort(serverList, new InfoSorter());
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("active used server: " + serverList.get(activeRunner).getName());
		}
		// The post-increment moves the index on for the next call.
		return serverList.get(activeRunner++).getSystemApplication();
	}
	
	public List<SaRMIServerInfo> getServerInfos() {
		// Read-only view of the live list, so it reflects later additions.
		return Collections.unmodifiableList(SERVER_INFOS);
	}
	
}
