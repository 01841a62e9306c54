/*
 * Base class for RMI client commands, holding the server stub, the connector, the session and the
 * loaded settings. init gets the connector from SaRMIConnectionHandler, looks up the "SaRMIServer"
 * stub in its registry, and loads the settings and write buffer size. reLogon stops the old
 * connector, runs init again and logs on with the stored credentials.
 * reLogonAfterConnectionFailure triggers this only for connection-type failures.
 */
package com.sydador.connector.rmi;

import com.sydador.connector.authentication.Credentials;
import com.sydador.connector.authentication.Session;
import com.sydador.constants.SaConstants;
import com.sydador.exception.SaSystemException;
import com.sydador.rmi.common.SaRMIServerCommand;

import java.net.SocketException;
import java.rmi.ConnectException;
import java.rmi.NoSuchObjectException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;
import java.util.Properties;

import org.apache.log4j.Logger;

public abstract class AbstractRMIClientCommand implements SaRMIClientCommand {
  
  private static final int ONE_KB = 1024;
  
  protected SaRMIServerCommand appl = null;     
  
  protected final static Logger LOGGER = Logger.getLogger(SaRMIClientCommandImpl.class);

  protected SaRMISystemConnector sysConnector = null;
  
  protected Session session;

  protected Credentials credentials;

  protected static final int APPEND_CONTENT = 0;
  
  protected Properties props = null;

  protected int writeBufferSize = SaConstants.WRITE_BUFFER_SIZE;
  
  /**
   * If credentials is null, no logon happens and the previous session stays. Any failure is
   * rethrown as SaSystemException.
   */
  protected void reLogon() throws SaSystemException {
    try {
      sysConnector.setStopped();
      init();
      if (credentials != null) {
        this.session = appl.logon(credentials);
      }
      if (LOGGER.isInfoEnabled())
	  	{
	     LOGGER.info("ReConnected to: " + sysConnector.getBrokerName() + ":" + sysConnector.getBrokerPort());
	  	}
    } catch (Exception e) {
      throw new SaSystemException("reLogon failed: " + e.getMessage(), e);	
    }
  }
      
  protected boolean reLogonAfterConnectionFailure(final Exception e) throws SaSystemException {
	// Three cases count as connection failures: a ConnectException, an exception whose cause is a
	// SocketException, and a NoSuchObjectException. Only these reconnect and return true.
	if (e instanceof ConnectException
       || e.getCause() instanceof SocketException
       || e instanceof NoSuchObjectException){	   
      reLogon();
      return true;
    } else
      return false;
  }
  
  protected void init() throws NotBoundException, RemoteException {
    this.sysConnector = SaRMIConnectionHandler.getInstance().getServerCommand();
    if (null == sysConnector) {
      throw new NotBoundException("Missing connection: No command found. Check if RMI server is running and available.");
    }
    Registry registry = this.sysConnector.getRegistry();  
    // Registry.lookup throws NotBoundException if no object is bound under this name.
    this.appl = (SaRMIServerCommand) registry.lookup("SaRMIServer");  
    this.props = this.sysConnector.loadSettings();
    // Buffer size is configured in KB
    String size = props.getProperty("buffersize.write", Integer.toString(SaConstants.WRITE_BUFFER_SIZE / ONE_KB));
    try {
      this.writeBufferSize = Integer.parseInt(size) * ONE_KB;	
    } catch (NumberFormatException e) {
      this.writeBufferSize = SaConstants.WRITE_BUFFER_SIZE;
    }
  }
}
