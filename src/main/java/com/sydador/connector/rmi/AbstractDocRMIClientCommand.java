/*
 * Sends document operations to the remote object appl and turns each RMI failure into one of the
 * client's own exceptions. Every call carries the session token read from getToken(). Many public
 * methods hand the token to a private helper of the same name. On a connection failure they call
 * reLogonAfterConnectionFailure and, when it returns true, call the helper once more with the
 * token read again. The other public methods call appl directly and never repeat the call. Some of
 * them throw SaConnectException when re-logon succeeds, so the caller can repeat the step itself.
 * Server errors arrive as a ServerException, and its cause is matched against SaRMI types. Each
 * matching type becomes its Sa counterpart, and any other cause becomes SaSystemException.
 */
package com.sydador.connector.rmi;

import com.sydador.bean.ContentStream;
import com.sydador.bean.SapDocInfo;
import com.sydador.constants.SaConstants;
import com.sydador.exception.SaAuthenticationException;
import com.sydador.exception.SaConnectException;
import com.sydador.exception.SaDDCException;
import com.sydador.exception.SaGetNodeException;
import com.sydador.exception.SaLockException;
import com.sydador.exception.SaPropertyException;
import com.sydador.exception.SaSapUrlException;
import com.sydador.exception.SaSetACLException;
import com.sydador.exception.SaSetContentException;
import com.sydador.exception.SaSetNodeException;
import com.sydador.exception.SaSystemException;
import com.sydador.exception.SaUniqueConstraintViolationException;
import com.sydador.exception.StreamVerificationException;
import com.sydador.intf.SaAcl;
import com.sydador.intf.SaLockInfo;
import com.sydador.intf.SaPropertyValue;
import com.sydador.intf.SaSaveInfo;
import com.sydador.intf.SaVersionData;
import com.sydador.jni.SaJNIDocAccessData;
import com.sydador.jni.SaJNIDocHandle;
import com.sydador.jni.SaJNIReadBuffer;
import com.sydador.rmi.SaACLRights;
import com.sydador.rmi.SaContentStream;
import com.sydador.rmi.SerializableStream;
import com.sydador.rmi.serverexception.SaRMIAuthenticationException;
import com.sydador.rmi.serverexception.SaRMIDDCException;
import com.sydador.rmi.serverexception.SaRMIGetNodeException;
import com.sydador.rmi.serverexception.SaRMILockException;
import com.sydador.rmi.serverexception.SaRMIPropertyException;
import com.sydador.rmi.serverexception.SaRMISapException;
import com.sydador.rmi.serverexception.SaRMISetACLException;
import com.sydador.rmi.serverexception.SaRMISetContentException;
import com.sydador.rmi.serverexception.SaRMISetNodeException;
import com.sydador.rmi.serverexception.SaRMIUniqueConstraintViolationException;
import com.sydador.structures.LinkInfo;

import java.io.InputStream;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.util.List;
import java.util.Map;

/**
 * Document commands over RMI. Each remote operation has a private helper that takes an explicit
 * token and turns a ServerException into the client exception that matches its cause. A
 * ServerException carries the exception thrown on the server. Any other RemoteException leaves the
 * helper untouched, and the public method decides whether to log on again and retry.
 */
public abstract class AbstractDocRMIClientCommand extends AbstractFolderRMIClientCommand {

	/**
	 * The public deleteDocument calls this helper at most twice: once with the current token, and
	 * once more only after re-logon succeeds. The mode value goes to the server unchanged and is
	 * never checked here.
	 */
	private SaSaveInfo deleteDocument(int token, int mode, String hDoc) throws SaSystemException, SaAuthenticationException, SaGetNodeException, SaDDCException, RemoteException {
		try {
			return appl.deleteDocument(token, mode, hDoc);
		} catch (ServerException e) {
			// The cause is tested type by type in the order written. A cause of no listed type, or
			// no cause at all, ends as SaSystemException built from the ServerException's message.
			Throwable ex = e.getCause();
			if (ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			}
			if (ex instanceof SaRMIGetNodeException) {
				throw new SaGetNodeException(ex.getMessage(), ex);
			}
			if (ex instanceof SaRMIDDCException) {
				throw new SaDDCException(ex.getMessage(), ex);
			}
			// The message comes from the ServerException, not from its cause, and this constructor
			// is given no cause. The server exception is therefore not attached to what the caller
			// receives. closeDocument and the other direct methods do attach it.
			throw new SaSystemException(e.getMessage());
		}
	}

	/**
	 * currentRevision and element go to the server as given. This helper maps no DDC cause, so a
	 * server DDC failure ends as SaSystemException. The public readDocumentFirst declares only
	 * authentication and get-node as well.
	 */
	private SaJNIReadBuffer readDocumentFirst(int token, String hdoc,
			boolean currentRevision, int element) throws SaSystemException, SaAuthenticationException, SaGetNodeException, RemoteException {
		try {
			return appl.readDocumentFirst(token, hdoc, currentRevision, element);
		} catch (ServerException e) {
			final Throwable ex = e.getCause();
			if(ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			}
			if(ex instanceof SaRMIGetNodeException) {
				throw new SaGetNodeException(ex.getMessage(), ex);
			}
			// The fallback keeps only the ServerException's message. The public method wraps
			// nothing further around it, so the caller sees this exception unchanged.
			throw new SaSystemException(e.getMessage());
		}
	}

	/**
	 * Only an authentication cause keeps its type. The width and height arguments go to the server
	 * unchanged.
	 */
	private byte[] getThumbnail(int token, String hdoc, int wx, int wy, boolean color) throws SaSystemException, SaAuthenticationException, RemoteException {
		try {
			return appl.getThumbnail(token, hdoc, wx, wy, color);
		} catch (ServerException e) {
			final Throwable ex = e.getCause();			
			if(ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			}
			throw new SaSystemException(e.getMessage());
		}
	}

	/**
	 * Both attempts in the public readVersionMetadata go through this helper, so the null check
	 * runs before the first call and again before the retry.
	 */
	private SaVersionData readVersionMetadata(int token, String versionID)
			throws SaSystemException, SaAuthenticationException,
			SaDDCException, SaGetNodeException, RemoteException {
		try {
			// A null id fails before any remote call. The SaGetNodeException is not a
			// ServerException, so it leaves the try unchanged. An empty string is still sent to
			// the server.
			if (versionID == null) {
				throw new SaGetNodeException("Invalid versionId was provided: null");
			}
			return appl.readVersionMetadata(token, versionID);
		} catch (ServerException e) {
			final Throwable ex = e.getCause();
			if(ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			}
			if(ex instanceof SaRMIGetNodeException) {
				throw new SaGetNodeException(ex.getMessage(), ex);
			}
			if(ex instanceof SaRMIDDCException) {
				throw new SaDDCException(ex.getMessage(), ex);
			}
			throw new SaSystemException(e.getMessage());
		}
	}

	/**
	 * Authentication and get-node causes keep their types, and anything else becomes
	 * SaSystemException.
	 */
	private SaJNIDocAccessData getNodeAccessData(int token, String hDoc)
			throws SaSystemException, SaAuthenticationException,
			SaGetNodeException, RemoteException {
		try {
			// hDoc goes to the server unchanged. The returned access data is passed back to the
			// caller as the server sent it.
			return appl.getNodeAccessData(token, hDoc);
		} catch (ServerException e) {
			final Throwable ex = e.getCause();			
			if(ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			}
			if(ex instanceof SaRMIGetNodeException) {
				throw new SaGetNodeException(ex.getMessage(), ex);
			}
			throw new SaSystemException(e.getMessage());
		}
	}

	/**
	 * Causes are checked in this order: authentication, then DDC, then get-node. The order matters
	 * only for a cause that is an instance of more than one of these types. The fallback carries
	 * the ServerException message with no cause attached.
	 */
	private SaSaveInfo createLink(int token, LinkInfo link) throws SaSystemException, SaAuthenticationException, SaDDCException, SaGetNodeException, RemoteException {
		try {
			return appl.createLink(token, link);
		} catch (ServerException e) {
			final Throwable ex = e.getCause();
			if (ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			}
			if (ex instanceof SaRMIDDCException) {
				throw new SaDDCException(ex.getMessage(), ex);
			}
			if (ex instanceof SaRMIGetNodeException) {
				throw new SaGetNodeException(ex.getMessage(), ex);
			}
			throw new SaSystemException(e.getMessage());
		}
	}

	/**
	 * The property values go to the server as given. DDC, get-node and authentication causes keep
	 * their types.
	 */
	private SaSaveInfo createDocument(final int token, final String dbName,
			final List<SaPropertyValue> values) 
			throws SaSystemException, SaAuthenticationException, SaDDCException, SaGetNodeException, RemoteException {
		try {
			// dbName and the values list go to the server in one call. Nothing is checked here for
			// null or an empty list before sending.
			return appl.createDocument(token, dbName, values);		
		} catch (ServerException e) {
			Throwable ex = e.getCause();
			if (ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			}
			if (ex instanceof SaRMIDDCException) {
				throw new SaDDCException(ex.getMessage(), ex);
			}
			if (ex instanceof SaRMIGetNodeException) {
				throw new SaGetNodeException(ex.getMessage(), ex);
			}
			throw new SaSystemException(e.getMessage());
		}
	}

	/**
	 * No helper and no retry. Every RemoteException, a ServerException included, becomes
	 * SaSystemException with the original attached. No cause is examined, so an authentication
	 * failure on the server also ends as SaSystemException.
	 */
	@Override
	public void discardDocument() throws SaSystemException {
		try {			
			appl.discardDocument(getToken());
		} catch (RemoteException e) {
			throw new SaSystemException("Error while closing document. " + e.getMessage(), e);
		}
	}

	/**
	 * The resolveLinks flag is passed through unchanged to the server.
	 */
	private SaSaveInfo saveDocument(final int token, final String hexUID, final String dbName,
			final List<SaPropertyValue> metadata, boolean resolveLinks)
			throws SaSystemException, SaAuthenticationException,
			SaGetNodeException, SaDDCException, RemoteException {

		try {			
			// The resolveLinks value reaches the server exactly as the caller gave it. The
			// three-argument public saveDocument always sends true.
			return appl.saveDocument(token, hexUID, dbName, metadata, resolveLinks);			
		} catch (ServerException e) {
			Throwable ex = e.getCause();
			if (ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			}
			if (ex instanceof SaRMIGetNodeException) {
				throw new SaGetNodeException(ex.getMessage(), ex);
			}
			if (ex instanceof SaRMIDDCException) {
				throw new SaDDCException(ex.getMessage(), ex);
			}
			throw new SaSystemException(e.getMessage());
		}
	}

	private SaSaveInfo restoreVersion(int token, String versionID)
			throws SaSystemException, SaAuthenticationException,
			SaDDCException, SaGetNodeException, RemoteException {
		try {
			// versionID goes to the server as given. Unlike the readVersionMetadata helper, there
			// is no null check here, so null is sent on.
			return appl.restoreVersion(token, versionID);
		} catch (ServerException e) {
			final Throwable ex = e.getCause();
			if (ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			}
			if (ex instanceof SaRMIGetNodeException) {
				throw new SaGetNodeException(ex.getMessage(), ex);
			}
			if (ex instanceof SaRMIDDCException) {
				throw new SaDDCException(ex.getMessage(), ex);
			}
			throw new SaSystemException(e.getMessage());
		}
	}

	/**
	 * A lock cause is mapped to SaLockException. Authentication and get-node causes keep their
	 * types as well.
	 */
	private SaLockInfo getLockInfo(int token, String sysRowId)
			throws SaSystemException, SaAuthenticationException,
			SaLockException, SaGetNodeException, RemoteException {
		try {
			// sysRowId goes to the server unchanged. The lock information comes back as the server
			// built it.
			return appl.getLockInfo(token, sysRowId);
		} catch (ServerException e) {						
			final Throwable ex = e.getCause();
			if (ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			}
			if (ex instanceof SaRMIGetNodeException) {
				throw new SaGetNodeException(ex.getMessage(), ex);
			}
			if (ex instanceof SaRMILockException) {
				throw new SaLockException(ex.getMessage(), ex);
			}
			throw new SaSystemException(e.getMessage());
		}
	}

	/**
	 * Besides lock, get-node and authentication causes, a property cause is mapped to
	 * SaPropertyException.
	 */
	private boolean lockNode(int token, String sysRowId, String ddcName, int lockType, boolean sessionScoped) 
			throws SaSystemException, SaAuthenticationException, SaLockException, SaGetNodeException, SaPropertyException, RemoteException {
		try {
			// lockType and sessionScoped go to the server without range checks. The boolean result
			// is the server's answer and is returned as is. Nothing on the client interprets it.
			return appl.lockNode(token, sysRowId, ddcName, lockType, sessionScoped);
		} catch (ServerException e) {
			final Throwable ex = e.getCause();
			if (ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			}
			if (ex instanceof SaRMILockException) {
				throw new SaLockException(ex.getMessage(), ex);
			}
			if (ex instanceof SaRMIGetNodeException) {
				throw new SaGetNodeException(ex.getMessage(), ex);
			}
			if (ex instanceof SaRMIPropertyException) {
				throw new SaPropertyException(ex.getMessage(), ex);
			}
			throw new SaSystemException(e.getMessage());
		}
	}

	/**
	 * The causes tested are authentication, then lock, then get-node. A property cause is mapped
	 * by lockNode but not here, so it ends as SaSystemException.
	 */
	private boolean unlockNode(int token, String sysRowId, String ddcName)
			throws SaSystemException, SaAuthenticationException,
			SaLockException, SaGetNodeException, RemoteException {
		try {
			return appl.unlockNode(token, sysRowId, ddcName);
		} catch (ServerException e) {
			final Throwable ex = e.getCause();
			if (ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			}
			if (ex instanceof SaRMILockException) {
				throw new SaLockException(ex.getMessage(), ex);
			}
			if (ex instanceof SaRMIGetNodeException) {
				throw new SaGetNodeException(ex.getMessage(), ex);
			}
			throw new SaSystemException(e.getMessage());
		}
	}

	private String getAnnotations(int token, String hDoc, int indexOfContentElement, boolean currentRevision) 
			throws SaAuthenticationException, SaSystemException, RemoteException {
		try {
			// The remote signatures differ in argument order. appl.getAnnotations takes the
			// element index before hDoc, while appl.setAnnotations takes hDoc first. Keep each
			// call's order as written.
			return appl.getAnnotations(token, indexOfContentElement, hDoc, currentRevision);
		} catch (ServerException e) {
			final Throwable ex = e.getCause();
			if (ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			}
			// This method declares neither SaDDCException nor SaGetNodeException, so both causes
			// are reported as SaSystemException with the server exception attached.
			if (ex instanceof SaRMIDDCException) {
				throw new SaSystemException(ex.getMessage(), ex);
			}
			if (ex instanceof SaRMIGetNodeException) {
				throw new SaSystemException(ex.getMessage(), ex);
			}
			// Of the private helpers, only this one and setAnnotations attach the ServerException
			// to the fallback SaSystemException. The others pass only its message.
			throw new SaSystemException(e.getMessage(), e);
		}
	}

	/**
	 * DDC and get-node causes are handled as in getAnnotations. Each becomes SaSystemException
	 * carrying the server exception, since this method declares neither client type.
	 */
	private void setAnnotations(int token, String hDoc, int indexOfContentElement, String annotations) 
			throws SaAuthenticationException, SaSystemException, RemoteException {
		try {
			appl.setAnnotations(token, hDoc, indexOfContentElement, annotations);
		} catch (ServerException e) {
			final Throwable ex = e.getCause();
			if (ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			}
			if (ex instanceof SaRMIDDCException) {
				throw new SaSystemException(ex.getMessage(), ex);
			}
			if (ex instanceof SaRMIGetNodeException) {
				throw new SaSystemException(ex.getMessage(), ex);
			}
			throw new SaSystemException(e.getMessage(), e);
		}
	}

	private String getACLNames(int token, String hDoc)
			throws SaSystemException, SaAuthenticationException, SaDDCException, SaGetNodeException, RemoteException {
		try {			
			// The ACL names come back as a single String from the server. Nothing on this side
			// splits or changes it.
			return appl.getACLNames(token, hDoc);
		} catch (ServerException e) {
			final Throwable ex = e.getCause();
			if (ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			}
			if (ex instanceof SaRMIDDCException) {
				throw new SaDDCException(ex.getMessage(), ex);
			}
			if (ex instanceof SaRMIGetNodeException) {
				throw new SaGetNodeException(ex.getMessage(), ex);
			}
			throw new SaSystemException(e.getMessage());
		}
	}

	private List<String> getInvolvedUsers(int token, String hDoc)
			throws SaSystemException, SaAuthenticationException,
			SaDDCException, SaGetNodeException, RemoteException {
		try {
			// Causes are tested in this order: authentication, DDC, then get-node. The list is
			// returned as received.
			return appl.getInvolvedUsers(token, hDoc);
		} catch (ServerException e) {
			final Throwable ex = e.getCause();			
			if (ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			}
			if (ex instanceof SaRMIDDCException) {
				throw new SaDDCException(ex.getMessage(), ex);
			}
			if (ex instanceof SaRMIGetNodeException) {
				throw new SaGetNodeException(ex.getMessage(), ex);
			}
			throw new SaSystemException(e.getMessage());
		}
	}

	/**
	 * Five server-side cause types keep their own client type. Anything else becomes
	 * SaSystemException.
	 */
	private SaSaveInfo setACLName(int token, String ddcname, String hDoc, String acl, int commitMode, String versionComment) 
			throws SaSystemException, SaAuthenticationException, SaDDCException, 
			SaGetNodeException, SaSetNodeException, SaSetACLException, RemoteException {
		try {
			// All five arguments go to the server in one call. commitMode and versionComment are
			// neither checked nor changed on the client.
			return appl.setACLName(token, ddcname, hDoc, acl, commitMode, versionComment);
		} catch (ServerException e) {
			final Throwable ex = e.getCause();			
			if (ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			}
			if (ex instanceof SaRMIDDCException) {
				throw new SaDDCException(ex.getMessage(), ex);
			}
			// No other helper maps SaRMISetACLException. It is tested after the authentication and
			// DDC checks, and before set-node and get-node.
			if (ex instanceof SaRMISetACLException) {
				throw new SaSetACLException(ex.getMessage(), ex);
			}
			if (ex instanceof SaRMISetNodeException) {
				throw new SaSetNodeException(ex.getMessage(), ex);
			}
			if (ex instanceof SaRMIGetNodeException) {
				throw new SaGetNodeException(ex.getMessage(), ex);
			}
			throw new SaSystemException(e.getMessage());
		}
	}

	@Deprecated
	private List<String> getAllACLs(final int token) throws SaSystemException, SaAuthenticationException, RemoteException {
		try {
			// Returns a List of String. getAcls uses a separate remote call that returns a List of
			// SaAcl, with the same authentication-only cause mapping.
			return appl.getAllACLs(token);
		} catch (ServerException e) {
			final Throwable ex = e.getCause();
			if (ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			}
			throw new SaSystemException(e.getMessage());
		}
	}
	
	private void logClientEvent(int token, String hdoc,
			SaConstants.ProtoEvents event, String remark) 
			throws SaSystemException, SaAuthenticationException, RemoteException {
		try {
			// hdoc, event and remark go to the server as given. Only an authentication cause keeps
			// its type.
			appl.logClientEvent(token, hdoc, event, remark);
		} catch (ServerException e) {
			final Throwable ex = e.getCause();
			if (ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			}
			throw new SaSystemException(e.getMessage());
		}
	}

	@Override
	public void setVariables(final int element,final Map<String, String> variables) throws SaAuthenticationException, SaSystemException {		
		try {
			// This call has three arguments, so it resolves to the private overload, which
			// declares RemoteException. When reLogonAfterConnectionFailure returns true, it is
			// made once more with getToken() read again. When it returns false, the first
			// failure's message becomes SaSystemException.
			setVariables(getToken(), element, variables);
		} catch (RemoteException e) {
			if(reLogonAfterConnectionFailure(e)) {
				try {
					setVariables(getToken(), element, variables);
				} catch (RemoteException e1) {
					// A second connection failure is not retried. The message of that later
					// failure is used, and no cause is attached.
					throw new SaSystemException("setVariables failed: " + e1.getMessage());
				}
			}
			else {
				throw new SaSystemException(e.getMessage());
			}
		}
	}

	/**
	 * Only an authentication cause keeps its type. Every other server-side failure becomes
	 * SaSystemException.
	 */
	private void setVariables(int token, int element,Map<String, String> variables) throws SaAuthenticationException, SaSystemException, RemoteException {
		try {
			appl.setVariables(token, element, variables);
		} catch (ServerException e) {
			Throwable ex = e.getCause();
			if(ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			}
			throw new SaSystemException(e.getMessage());
		}		
	}


	@Override
	public final long writeContent(final InputStream stream,final String fileName, final int element) throws SaSystemException, SaAuthenticationException, SaConnectException {
		String realFileName = fileName;
		// Only a SaContentStream supplies its own name. For any other stream, and for null,
		// instanceof is false, so realFileName stays equal to the fileName argument.
		if(stream instanceof SaContentStream) {
			realFileName = ((SaContentStream)stream).getFileName();
		}
		// The name from a SaContentStream wins, and the fileName argument is used only when that
		// name is null or empty. Example: stream name "b.pdf" with argument "a.pdf" gives "b.pdf".
		// Stream name "" with argument "a.pdf" gives "a.pdf". Stream name null with argument ""
		// stays null.
		if((null == realFileName || realFileName.length() == 0) && null != fileName && fileName.length() > 0) {
			realFileName = fileName;
		}
		// No re-logon or retry here. A second send would need the InputStream again, and an
		// InputStream cannot in general be rewound. The stream and the remote call each read
		// getToken() separately.
		final SerializableStream serial = new SerializableStream(getToken(), stream, realFileName, element, writeBufferSize, false);
		try {
			// writeDocument's long result is returned unchanged. This clause also catches a
			// ServerException, so no server cause is mapped: every remote failure reaches the
			// caller as SaSystemException with the original attached.
			return appl.writeDocument(getToken(), serial);
		} catch (RemoteException e) {
			throw new SaSystemException(e.getMessage(),e);
		}	
	}

	/**
	 * Same as the four-argument overload except that doStreaming is passed through. That overload
	 * always sends false.
	 */
	@Override
	public final long writeContent(final InputStream stream, final String fileName, final int element, boolean doStreaming) throws SaSystemException, SaAuthenticationException, SaConnectException {
		String realFileName = fileName;
		if(stream instanceof SaContentStream) {
			realFileName = ((SaContentStream)stream).getFileName();
		}
		if((null == realFileName || realFileName.length() == 0) && null != fileName && fileName.length() > 0) {
			realFileName = fileName;
		}
		// doStreaming is the only difference from the four-argument overload. No validation
		// follows the write, unlike the ContentStream overload.
		final SerializableStream serial = new SerializableStream(getToken(), stream, realFileName, element, writeBufferSize, doStreaming);
		try {
			return appl.writeDocument(getToken(), serial);
		} catch (RemoteException e) {
			throw new SaSystemException(e.getMessage(),e);
		}	
	}

	@Override
	public long writeContent(final InputStream stream) throws SaSystemException, SaAuthenticationException, SaConnectException {
		// Sends an empty file name, element 0 and no streaming. If the stream is a
		// SaContentStream, its own name is used instead.
		return writeContent(stream, "", 0, false);
	}

	@Override
	public long writeContent(ContentStream content) throws SaSystemException, SaAuthenticationException, SaConnectException, StreamVerificationException {
		// This constructor takes the ContentStream and the buffer size only. No file name, element
		// or streaming flag is given on the client side.
		final SerializableStream serial = new SerializableStream(getToken(), content, writeBufferSize);
		try {
			// The value from writeDocument is held until validate() has run, so the caller gets it
			// only after validation passes.
			long elementCount = appl.writeDocument(getToken(), serial);
			// Validation runs only after writeDocument has returned. A RemoteException skips it. A
			// StreamVerificationException from here reaches the caller unwrapped.
			serial.validate();
			return elementCount;
		} catch (RemoteException e) {
			// A ServerException lands here too, so no server cause is mapped. It becomes
			// SaSystemException with the original attached.
			throw new SaSystemException(e.getMessage(),e);
		}	
	}

	@Override
	public final void closeDocument(final SaJNIDocHandle handle) throws SaSystemException, SaAuthenticationException, SaGetNodeException {
		// No re-logon or retry. Authentication and get-node causes keep their types, and every
		// other failure becomes SaSystemException.
		try {			
			appl.closeDocument(getToken(), handle);
		} catch (ServerException e) {
			Throwable ex = e.getCause();
			if(ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			}
			if(ex instanceof SaRMIGetNodeException) {
				throw new SaGetNodeException(ex.getMessage(), ex);
			}
			// A server failure attaches the ServerException as cause. The connection-failure
			// clause below keeps only the message with a prefix.
			throw new SaSystemException(e.getMessage(), e);
		} catch (RemoteException e) {
			throw new SaSystemException("closeDocument failed: " + e.getMessage());
		}		
	}

	@Override
	public SaSaveInfo deleteDocument(final int mode, final String hDoc) throws SaSystemException, SaAuthenticationException, SaGetNodeException, SaDDCException {
		try {
			return deleteDocument(getToken(), mode, hDoc);
		} catch (RemoteException e) {
			// Only a RemoteException that is not a ServerException reaches here. After a
			// successful re-logon the call is made exactly once more, with getToken() read again
			// rather than reused. A second connection failure is not retried. Server-side errors
			// from either attempt pass through as the helper's own client exceptions.
			if(reLogonAfterConnectionFailure(e)) {
				try {
					return deleteDocument(getToken(), mode, hDoc);
				} catch (RemoteException e1) {
					throw new SaSystemException("deleteDocument failed: " + e1.getMessage());
				}
			}
			else {
				// Reached when reLogonAfterConnectionFailure returns false. Only the first
				// failure's message is kept, without a prefix or cause.
				throw new SaSystemException(e.getMessage());
			}
		}
	}

	@Override
	public SaJNIReadBuffer readDocumentFirst(String hdoc, boolean currentRevision, int element) throws SaSystemException, SaAuthenticationException, SaGetNodeException {		
		try {
			// Same single-retry pattern as deleteDocument: at most two remote calls, each with
			// getToken() read at call time.
			return readDocumentFirst(getToken(), hdoc, currentRevision, element);
		} catch (RemoteException e) {
			if(reLogonAfterConnectionFailure(e)) {
				try {
					return readDocumentFirst(getToken(), hdoc, currentRevision, element);
				} catch (RemoteException e1) {
					throw new SaSystemException("readDocumentFirst failed: " + e1.getMessage());
				}
			}
			else {
				throw new SaSystemException(e.getMessage());
			}
		}		
	}

	@Override
	public SaJNIReadBuffer readDocumentNext(final SaJNIDocHandle handle) throws SaSystemException, SaAuthenticationException, SaSetNodeException, SaGetNodeException, SaConnectException {
		try {
			// The SaJNIDocHandle argument is sent instead of a document id. Set-node causes are
			// mapped here, which the readDocumentFirst helper does not do.
			return appl.readDocumentNext(getToken(), handle);			
		} catch (ServerException e) {
			// This clause must stay ahead of the RemoteException clause, because ServerException
			// is a subclass of RemoteException. Swapped, the code does not compile.
			Throwable ex = e.getCause();
			if(ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			}
			if(ex instanceof SaRMIGetNodeException) {
				throw new SaGetNodeException(ex.getMessage(), ex);
			}
			if(ex instanceof SaRMISetNodeException) {
				throw new SaSetNodeException(ex.getMessage(), ex);
			}
			throw new SaSystemException(e.getMessage(), e);
		} catch (RemoteException e) {
			// After a connection failure this call is never repeated, even when re-logon succeeds.
			// SaConnectException tells the caller that the connection was re-established, and
			// SaSystemException means it was not.
			if(reLogonAfterConnectionFailure(e)) {
				throw new SaConnectException("readDocumentNext failed: " + e.getMessage());
			}
			else {
				throw new SaSystemException("readDocumentNext failed: " + e.getMessage());
			}
		}
	}

	@Override
	public byte[] getThumbnail(String hDoc, int widthX, int widthY, boolean color) throws SaSystemException, SaAuthenticationException  {
		try {
			// widthX and widthY become the helper's wx and wy in the same order. The byte array
			// returned by either attempt goes back unchanged.
			return getThumbnail(getToken(), hDoc, widthX, widthY, color);	
		} catch (RemoteException e) {
			if(reLogonAfterConnectionFailure(e)) {
				try {
					return getThumbnail(getToken(), hDoc, widthX, widthY, color);
				} catch (RemoteException e1) {
					throw new SaSystemException("getThumbnail failed: " + e1.getMessage());
				}
			}
			else {
				throw new SaSystemException(e.getMessage());
			}	
		}		
	}

	@Override
	public SaVersionData readVersionMetadata(String versionID) throws SaSystemException, SaAuthenticationException, SaDDCException, SaGetNodeException {
		try {
			// A null versionID makes the helper throw SaGetNodeException. That is not a
			// RemoteException, so it passes this catch and never starts a re-logon.
			return readVersionMetadata(getToken(), versionID);
		} catch (RemoteException e) {
			if(reLogonAfterConnectionFailure(e)) {
				try {
					return readVersionMetadata(getToken(), versionID);
				} catch (RemoteException e1) {
					throw new SaSystemException("readVersionMetadata failed: " + e1.getMessage());
				}
			}
			else {
				throw new SaSystemException(e.getMessage());
			}
		}		
	}

	@Override
	public SaSaveInfo createDocument(String dbName, List<SaPropertyValue> values) throws SaSystemException, SaAuthenticationException, SaDDCException, SaGetNodeException {
		try {
			// A retry sends the same dbName and values once more with a newly read token.
			// Server-side failures from either attempt come out as the helper's mapped exceptions.
			return createDocument(getToken(), dbName, values);	
		} catch (RemoteException e) {
			if(reLogonAfterConnectionFailure(e)) {
				try {
					return createDocument(getToken(), dbName, values);
				} catch (RemoteException e1) {
					throw new SaSystemException("createDocument failed: " + e1.getMessage());
				}
			}
			else {
				throw new SaSystemException(e.getMessage());
			}	
		}		
	}

	@Override
	public SaSaveInfo cacheDocument(boolean isNew, int commitMode, String versionComment, 
			final String xhDoc, final String dbName, final String acls) throws SaSystemException, SaAuthenticationException, 
			SaGetNodeException, SaSetNodeException, SaDDCException {
		try {
			// Not retried after a connection failure. Server-side causes of the four listed kinds
			// keep their type, and the rest become SaSystemException with the ServerException
			// attached.
			return appl.cacheDocument(getToken(), isNew, commitMode, versionComment, xhDoc, dbName, acls);
		} catch (ServerException e) {
			Throwable ex = e.getCause();
			if(ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			}
			if(ex instanceof SaRMIDDCException) {
				throw new SaDDCException(ex.getMessage(), ex);
			}
			if(ex instanceof SaRMIGetNodeException) {
				throw new SaGetNodeException(ex.getMessage(), ex);
			}
			if(ex instanceof SaRMISetNodeException) {
				throw new SaSetNodeException(ex.getMessage(), ex);
			}
			throw new SaSystemException(e.getMessage(), e);
		} catch (RemoteException e) {
			throw new SaSystemException("storeDocument failed: " + e.getMessage());
		}		
	}


	@Override
	public SaSaveInfo createLink(LinkInfo link) throws SaSystemException, SaAuthenticationException, SaDDCException, SaGetNodeException {
		try {
			// Same single retry as createDocument. The same LinkInfo object is sent again on the
			// retry.
			return createLink(getToken(), link);
		} catch (RemoteException e) {
			if(reLogonAfterConnectionFailure(e)) {
				try {
					return createLink(getToken(), link);
				} catch (RemoteException e1) {
					throw new SaSystemException("createDocument failed: " + e1.getMessage());
				}
			}
			else {
				throw new SaSystemException(e.getMessage());
			}	
		}	
	}

	@Override
	public SaSaveInfo saveDocument(final String hexUID, final String dbName, final List<SaPropertyValue> metadata) 
			throws SaSystemException, SaAuthenticationException, SaGetNodeException, SaDDCException {
		// Delegates with resolveLinks set to true.
		return saveDocument(hexUID, dbName, metadata, true);
	}

	@Override
	public SaSaveInfo saveDocument(String hexUID, String dbName,List<SaPropertyValue> metadata, boolean resolveLinks)
			throws SaSystemException, SaAuthenticationException,
			SaGetNodeException, SaDDCException {
		try {
			// Both attempts pass resolveLinks through unchanged. A retry happens only for a
			// RemoteException that is not a ServerException.
			return saveDocument(getToken(), hexUID, dbName, metadata, resolveLinks);		
		} catch (RemoteException e) {
			if(reLogonAfterConnectionFailure(e)) {
				try {
					return saveDocument(getToken(), hexUID, dbName, metadata, resolveLinks);
				} catch (RemoteException e1) {
					throw new SaSystemException("saveDocument failed: " + e1.getMessage());
				}
			}
			else {
				throw new SaSystemException(e.getMessage());
			}	
		}		
	}

	@Override
	public SaSaveInfo storeDocument(boolean isNew, int commitMode, String versionComment, 
			String dbName, String acls) throws SaSystemException, SaAuthenticationException,
			SaGetNodeException, SaSetNodeException, SaDDCException {
		// Delegates with checkout set to false.
		return storeDocument(isNew, commitMode, versionComment, dbName, acls, false);
	}

	@Override
	public SaSaveInfo storeDocument(boolean isNew, int commitMode, String versionComment,
			String dbName, String acls, boolean checkout) throws SaSystemException, SaAuthenticationException,
			SaGetNodeException, SaSetNodeException, SaDDCException {
		try {
			// Not retried after a connection failure. Any RemoteException other than a
			// ServerException becomes SaSystemException.
			return appl.storeDocument(getToken(), isNew, commitMode, versionComment, dbName, acls, checkout);		
		} catch (ServerException e) {
			Throwable ex = e.getCause();
			if(ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			}
			if(ex instanceof SaRMIDDCException) {
				throw new SaDDCException(ex.getMessage(), ex);
			}
			if(ex instanceof SaRMIGetNodeException) {
				throw new SaGetNodeException(ex.getMessage(), ex);
			}
			if(ex instanceof SaRMISetNodeException) {
				throw new SaSetNodeException(ex.getMessage(), ex);
			}
			// The cause checks run in order, so a cause that also matches an earlier type is
			// mapped by that earlier check. The message here is taken from the ServerException,
			// not from the cause.
			if(ex instanceof SaRMIUniqueConstraintViolationException) {
				throw new SaUniqueConstraintViolationException(e.getMessage(), ex);
			}
			throw new SaSystemException(e.getMessage(), e);
		} catch (RemoteException e) {
			throw new SaSystemException("storeDocument failed: " + e.getMessage());
		}		
	}

	@Override
	public void checkoutDocument(String hDoc) throws SaSystemException, SaAuthenticationException, SaGetNodeException {
		try {
			// No retry. Authentication and get-node causes keep their types, and the fallback
			// attaches the ServerException. A connection failure becomes SaSystemException with
			// only its message.
			appl.checkoutDocument(getToken(), hDoc);			
		} catch (ServerException e) {
			final Throwable ex = e.getCause();
			if(ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			}
			if(ex instanceof SaRMIGetNodeException) {
				throw new SaGetNodeException(ex.getMessage(), ex);
			}
			throw new SaSystemException(e.getMessage(), e);
		} catch (RemoteException e) {
			throw new SaSystemException("storeDocument failed: " + e.getMessage());
		}		
	}

	@Override
	public void dsicardCheckout(String hDoc) throws SaSystemException, SaAuthenticationException, SaGetNodeException {
		try {
			// The public method keeps the name declared by the method it overrides, and forwards
			// to appl.discardCheckout. Causes are mapped as in checkoutDocument.
			appl.discardCheckout(getToken(), hDoc);
		} catch (ServerException e) {
			Throwable ex = e.getCause();
			if(ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			}
			if(ex instanceof SaRMIGetNodeException) {
				throw new SaGetNodeException(ex.getMessage(), ex);
			}
			throw new SaSystemException(e.getMessage(), e);
		} catch (RemoteException e) {
			throw new SaSystemException("dsicardCheckout failed: " + e.getMessage());
		}	
	}

	@Override
	public void releaseDocument(String hDoc, final String comment) throws SaSystemException, SaAuthenticationException, SaGetNodeException {
		try {
			// hDoc and comment go to the server as given. There is no retry and no re-logon
			// attempt.
			appl.releaseDocument(getToken(), hDoc, comment);

		} catch (ServerException e) {
			Throwable ex = e.getCause();
			if(ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			}
			if(ex instanceof SaRMIGetNodeException) {
				throw new SaGetNodeException(ex.getMessage(), ex);
			}
			throw new SaSystemException(e.getMessage(), e);
		} catch (RemoteException e) {
			throw new SaSystemException("storeDocument failed: " + e.getMessage());
		}	
	}

	@Override
	public SaSaveInfo restoreVersion(String versionID) throws SaSystemException, SaAuthenticationException, SaDDCException, SaGetNodeException {
		try {
			// At most two remote calls. versionID is sent unchanged both times, null included.
			return restoreVersion(getToken(), versionID);
		} catch (RemoteException e) {
			if(reLogonAfterConnectionFailure(e)) {
				try {
					return restoreVersion(getToken(), versionID);
				} catch (RemoteException e1) {
					throw new SaSystemException("restoreVersion failed: " + e1.getMessage());
				}
			}
			else {
				throw new SaSystemException(e.getMessage());
			}	
		}		
	}

	@Override
	public void clearContent() throws SaSystemException, SaAuthenticationException, SaGetNodeException, SaSetContentException, SaConnectException {
		try {
			appl.clearContent(getToken());
		} catch (ServerException e) {
			Throwable ex = e.getCause();
			if (ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			}
			if (ex instanceof SaRMIGetNodeException) {
				throw new SaGetNodeException(ex.getMessage(), ex);
			}
			// Set-content causes are mapped only here and in the two removeElement overloads.
			if (ex instanceof SaRMISetContentException) {
				throw new SaSetContentException(ex.getMessage(), ex);
			}
			throw new SaSystemException(e.getMessage(), e);
		} catch (RemoteException e) {
			// Like readDocumentNext, the call is not repeated. The outcome of re-logon only
			// chooses between SaConnectException and SaSystemException.
			if(reLogonAfterConnectionFailure(e)) {
				throw new SaConnectException("clearContent failed: " + e.getMessage());
			}
			else {
				throw new SaSystemException("clearContent failed: " + e.getMessage());
			}
		}
	}

	@Override
	public void setElementMark(int element) throws SaSystemException, SaAuthenticationException, SaConnectException {

		try {
			// Only an authentication cause keeps its type. Every other server failure becomes
			// SaSystemException with the ServerException attached.
			appl.setElementMark(getToken(), element);
		} catch (ServerException e) {
			Throwable ex = e.getCause();
			if (ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			}
			throw new SaSystemException(e.getMessage(), e);
		} catch (RemoteException e) {
			// The call is not repeated after re-logon. SaConnectException signals that the
			// connection was restored.
			if(reLogonAfterConnectionFailure(e)) {
				throw new SaConnectException("setElementMark failed: " + e.getMessage());
			}
			else {
				throw new SaSystemException("setElementMark failed: " + e.getMessage());
			}
		}
	}

	@Override
	public void removeElement(int element) throws SaSystemException, SaAuthenticationException, SaGetNodeException, SaSetContentException, SaConnectException {		
		try {			
			// Removes by one index in a single remote call. Causes are mapped as in clearContent.
			appl.removeElement(getToken(), element);
		} catch (ServerException e) {
			Throwable ex = e.getCause();
			if (ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			}	
			if (ex instanceof SaRMIGetNodeException) {
				throw new SaGetNodeException(ex.getMessage(), ex);
			}
			if (ex instanceof SaRMISetContentException) {
				throw new SaSetContentException(ex.getMessage(), ex);
			}
			throw new SaSystemException(e.getMessage(), e);
		} catch (RemoteException e) {
			// The call is not repeated after re-logon. SaConnectException signals that the
			// connection was restored.
			if(reLogonAfterConnectionFailure(e)) {
				throw new SaConnectException("removeElement failed: " + e.getMessage());
			}
			else {
				throw new SaSystemException("removeElement failed: " + e.getMessage());
			}
		}	
	}

	@Override
	public void removeElement(Integer[] elements) throws SaSystemException, SaAuthenticationException, SaGetNodeException, SaSetContentException, SaConnectException {
		try {			
			// The whole array goes to the server in one remote call, not one call per element.
			// Causes are mapped as in the single-index overload.
			appl.removeElement(getToken(), elements);
		} catch (ServerException e) {
			Throwable ex = e.getCause();
			if (ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			}	
			if (ex instanceof SaRMIGetNodeException) {
				throw new SaGetNodeException(ex.getMessage(), ex);
			}
			if (ex instanceof SaRMISetContentException) {
				throw new SaSetContentException(ex.getMessage(), ex);
			}
			throw new SaSystemException(e.getMessage(), e);
		} catch (RemoteException e) {
			// The call is not repeated after re-logon. SaConnectException signals that the
			// connection was restored.
			if(reLogonAfterConnectionFailure(e)) {
				throw new SaConnectException("removeElement failed: " + e.getMessage());
			}
			else {
				throw new SaSystemException("removeElement failed: " + e.getMessage());
			}
		}		
	}

	@Override
	public SaLockInfo getLockInfo(String sysRowId) throws SaSystemException, SaAuthenticationException, SaLockException, SaGetNodeException {
		try {
			// Retried once after re-logon, with the lock and get-node mapping done by the helper
			// on each attempt.
			return getLockInfo(getToken(), sysRowId);
		} catch (RemoteException e) {
			if(reLogonAfterConnectionFailure(e)) {
				try {
					return getLockInfo(getToken(), sysRowId);
				} catch (RemoteException e1) {
					throw new SaSystemException("getLockInfo failed: " + e1.getMessage());
				}
			}
			else {
				throw new SaSystemException(e.getMessage());
			}
		}			
	}

	@Override
	public boolean lockNode(String sysRowId, String ddcName, int lockType, boolean sessionScoped) throws SaSystemException, SaAuthenticationException, SaLockException, SaGetNodeException, SaPropertyException {
		try {
			// A retry repeats the lock request with the same lockType and sessionScoped. The
			// server's boolean from whichever attempt succeeds is returned.
			return lockNode(getToken(), sysRowId, ddcName, lockType, sessionScoped);
		} catch (RemoteException e) {
			if(reLogonAfterConnectionFailure(e)) {
				try {
					return lockNode(getToken(), sysRowId, ddcName, lockType, sessionScoped);
				} catch (RemoteException e1) {
					throw new SaSystemException("lockNode failed: " + e1.getMessage());	
				}
			}
			else {
					throw new SaSystemException(e.getMessage());	
			}
		}			
	}

	@Override
	public boolean unlockNode(String sysRowId, String ddcName) throws SaSystemException, SaAuthenticationException, SaLockException, SaGetNodeException {
		try {
			// Same single retry. The boolean result from the successful attempt is returned
			// unchanged.
			return unlockNode(getToken(), sysRowId, ddcName);
		} catch (RemoteException e) {
			if(reLogonAfterConnectionFailure(e)) {
				try {
					return unlockNode(getToken(), sysRowId, ddcName);
				} catch (RemoteException e1) {
					throw new SaSystemException("unlockNode failed: " + e1.getMessage());
				}
			}
			else {
				throw new SaSystemException(e.getMessage());					
			}
		}			
	}

	@Override
	public SaJNIDocAccessData getNodeAccessData(String hDoc) throws SaSystemException, SaAuthenticationException, SaGetNodeException {
		try {
			// Retried once after re-logon. A second connection failure becomes SaSystemException
			// with a prefixed message.
			return getNodeAccessData(getToken(), hDoc);
		} catch (RemoteException e) {
			if(reLogonAfterConnectionFailure(e)) {
				try {
					return getNodeAccessData(getToken(), hDoc);
				} catch (RemoteException e1) {
					throw new SaSystemException("getNodeAccessData failed: " + e1.getMessage());

				}
			}
			else {
				throw new SaSystemException(e.getMessage());
			}
		}		
	}

	@Override
	public void finishTransaction(boolean commit) throws SaSystemException {
		try {
			// commit goes to the server as given. Any RemoteException, server-side or not, becomes
			// SaSystemException with only its message: no cause mapping, no retry.
			appl.finishTransaction(getToken(), commit);
		} catch (RemoteException e) {
			throw new SaSystemException("finishTransaction failed: " + e.getMessage());
		}
	}

	@Override
	public void startTransaction() throws SaSystemException {
		try {
			// Same handling as finishTransaction: one call, no retry, and any remote failure
			// becomes SaSystemException.
			appl.startTransaction(getToken());
		} catch (RemoteException e) {
			throw new SaSystemException("startTransaction failed: " + e.getMessage());
		}
	}

	@Override
	public final String getAnnotations(final String hDoc, final int indexOfContentElement, final boolean currentRevision) 
			throws SaAuthenticationException, SaSystemException {
		try {
			// The public argument order matches the helper's. The helper alone reorders the
			// arguments for appl.getAnnotations.
			return getAnnotations(getToken(), hDoc, indexOfContentElement, currentRevision);
		} catch (RemoteException e) {
			if(reLogonAfterConnectionFailure(e)) {
				try {
					return getAnnotations(getToken(), hDoc, indexOfContentElement, currentRevision);
				} catch (RemoteException e1) {
					throw new SaSystemException("getAnnotations failed: " + e1.getMessage());
				}
			}
			else {
				throw new SaSystemException(e.getMessage());
			}
		}
	}

	@Override
	public final void setAnnotations(final String hDoc, final int indexOfContentElement, final String annotations) 
			throws SaAuthenticationException, SaSystemException  {
		try {
			// Nothing is returned. A successful retry after re-logon ends the method normally,
			// just as a successful first call does.
			setAnnotations(getToken(), hDoc, indexOfContentElement, annotations);
		} catch (RemoteException e) {
			if(reLogonAfterConnectionFailure(e)) {
				try {
					setAnnotations(getToken(), hDoc, indexOfContentElement, annotations);
				} catch (RemoteException e1) {
					throw new SaSystemException("setAnnotations failed: " + e1.getMessage());								
				}
			}
			else {
				throw new SaSystemException(e.getMessage());	
			}
		}
	}

	@Override
	public final List<String> getLocks(String ddcName) throws SaSystemException {
		try {
			// The locks come from the system command of sysConnector, not from appl, but the same
			// single retry after re-logon applies.
			return sysConnector.getSaSystemCommand().getLocks(ddcName);
		} catch (RemoteException e) {
			if(reLogonAfterConnectionFailure(e)) {
				try {
					return sysConnector.getSaSystemCommand().getLocks(ddcName);
				} catch (RemoteException e1) {
					// A failed retry keeps only its own message, without the "getLocks failed"
					// prefix used on the re-logon-failure path below.
					throw new SaSystemException(e1.getMessage());
				}
			}
			// Reached only when re-logon fails. A failed retry has already thrown from inside the
			// branch above.
			throw new SaSystemException("getLocks failed: " + e.getMessage());
		}
	}

	@Override
	public List<String> getLocks(String ddcName, String mandant) throws SaSystemException {
		try {
			// mandant is passed to the two-argument getLocks of the system command. The retry
			// resends both arguments unchanged.
			return sysConnector.getSaSystemCommand().getLocks(ddcName, mandant);
		} catch (RemoteException e) {
			if(reLogonAfterConnectionFailure(e)) {
				try {
					return sysConnector.getSaSystemCommand().getLocks(ddcName, mandant);
				} catch (RemoteException e1) {
					throw new SaSystemException("getLocks failed: " + e1.getMessage());
				}
			}
			// Reached only when re-logon fails. The retry branch throws on its own.
			throw new SaSystemException("getLocks failed: " + e.getMessage());
		}
	}

	@Override
	public String getACLNames(String hDoc) throws SaSystemException, SaAuthenticationException, SaDDCException, SaGetNodeException {
		try {
			// Retried once after re-logon. The helper maps authentication, DDC and get-node causes
			// on each attempt.
			return getACLNames(getToken(), hDoc);		
		} catch (RemoteException e) {
			if(reLogonAfterConnectionFailure(e)) {
				try {
					return getACLNames(getToken(), hDoc);
				} catch (RemoteException e1) {
					throw new SaSystemException("getACLNames failed: " + e1.getMessage());
				}
			}
			else {
				throw new SaSystemException(e.getMessage());
			}
		}		
	}
	
	@Override
	public List<String> getInvolvedUsers(String hDoc) throws SaSystemException, SaAuthenticationException, SaDDCException, SaGetNodeException {
		try {
			// Same single retry as getACLNames, with the same three causes mapped by the helper.
			return getInvolvedUsers(getToken(), hDoc);		
		} catch (RemoteException e) {
			if(reLogonAfterConnectionFailure(e)) {
				try {
					return getInvolvedUsers(getToken(), hDoc);
				} catch (RemoteException e1) {
					throw new SaSystemException("getInvolvedUsers failed: " + e1.getMessage());
				}
			}
			else {
				throw new SaSystemException(e.getMessage());
			}
		}		
	}

	@Override
	public SaSaveInfo setACLName(String ddcname, String hDoc, String acl, int commitMode, String versionComment) throws SaSystemException, SaAuthenticationException, SaDDCException, SaGetNodeException, SaSetNodeException, SaSetACLException {
		try {
			// All five arguments are resent unchanged on the retry. The helper maps five
			// server-side cause types on either attempt.
			return setACLName(getToken(), ddcname, hDoc, acl, commitMode, versionComment);		
		} catch (RemoteException e) {
			if(reLogonAfterConnectionFailure(e)) {
				try {
					return setACLName(getToken(), ddcname, hDoc, acl, commitMode, versionComment);
				} catch (RemoteException e1) {
					throw new SaSystemException("setACLName failed: " + e1.getMessage());
				}
			}
			else {
				throw new SaSystemException(e.getMessage());
			}
		}		
	}

	/**
	 * The call is retried once after a successful re-logon. The helper maps only authentication
	 * causes and turns the rest into SaSystemException.
	 */
	@Override
	public List<SaAcl> getAcls() throws SaSystemException, SaAuthenticationException {
		try {
			return getAcls(getToken());
		} catch (RemoteException e) {
			if(reLogonAfterConnectionFailure(e)) {
				try {
					return getAcls(getToken());
				} catch (RemoteException e1) {
					throw new SaSystemException("getAllACLs failed: " + e1.getMessage());
				}
			}
			else {
				throw new SaSystemException(e.getMessage());
			}
		}		
	}

	/**
	 * Only an authentication cause keeps its type.
	 */
	private List<SaAcl> getAcls(int token) throws SaSystemException, SaAuthenticationException, RemoteException {
		try {
			return appl.getAcls(token);
		} catch (ServerException e) {
			Throwable ex = e.getCause();
			if(ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			}
			throw new SaSystemException(e.getMessage());
		}
	}

	@Override
	public SaACLRights getACLRights(String[] acls) throws SaSystemException, SaAuthenticationException {
		try {
			// acls is sent whole on both attempts. A second connection failure becomes
			// SaSystemException with a prefixed message.
			return getACLRights(getToken(), acls);
		} catch (RemoteException e) {
			if(reLogonAfterConnectionFailure(e)) {
				try {
					return getACLRights(getToken(), acls);
				} catch (RemoteException e1) {
					throw new SaSystemException("getACLRights failed: " + e1.getMessage());
				}
			}
			// There is no else branch. Control falls through to here only when re-logon fails.
			throw new SaSystemException(e.getMessage());
		}
	}

	/**
	 * The acls array is passed whole to the server. Only an authentication cause keeps its type.
	 */
	private SaACLRights getACLRights(int token, String[] acls) throws SaSystemException, SaAuthenticationException, RemoteException {
		try {
			return appl.getACLRights(token, acls);
		} catch (ServerException e) {
			Throwable ex = e.getCause();
			if (ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			}
			throw new SaSystemException(e.getMessage());
		}
	}

	/**
	 * Retried once after a successful re-logon, with the same cause mapping as getAcls.
	 */
	@Override
	@Deprecated
	public List<String> getAllACLs() throws SaSystemException, SaAuthenticationException {
		try {
			return getAllACLs(getToken());
		} catch (RemoteException e) {
			if(reLogonAfterConnectionFailure(e)) {
				try {
					return getAllACLs(getToken());
				} catch (RemoteException e1) {
					throw new SaSystemException("getAllACLs failed: " + e1.getMessage());
				}
			}
			else {
				throw new SaSystemException(e.getMessage());
			}
		}		
	}


	/**
	 * The event is logged remotely and retried once after a successful re-logon.
	 */
	@Override
	public void logClientEvent(String hdoc, SaConstants.ProtoEvents event, String remark) throws SaSystemException, SaAuthenticationException {
		try {
			logClientEvent(getToken(), hdoc, event, remark);
		} catch (RemoteException e) {
			if(reLogonAfterConnectionFailure(e)) {
				try {
					logClientEvent(getToken(), hdoc, event, remark);
				} catch (RemoteException e1) {
					throw new SaSystemException("getAllACLs failed: " + e1.getMessage());
				}
			}
			else {
				throw new SaSystemException(e.getMessage());
			}
		}		
	}
	
	@Override
	public SapDocInfo checkSapUrl(String url) throws SaSystemException, SaSapUrlException, SaAuthenticationException {
		try {
			// There is no ServerException cause mapping here. SaRMISapException is caught directly
			// and becomes SaSapUrlException with the original attached.
			return appl.checkSapUrl(getToken(), url);
		} catch (SaRMISapException e) {
			throw new SaSapUrlException(e.getMessage(), e);
		} catch (RemoteException e) {
			if(reLogonAfterConnectionFailure(e)) {
				try {
					// The retry catches SaRMIAuthenticationException ahead of RemoteException and
					// reports it as SaAuthenticationException with only its message. A second
					// connection failure becomes SaSystemException.
					return appl.checkSapUrl(getToken(), url);
				} catch (SaRMIAuthenticationException e1) {
					throw new SaAuthenticationException(e1.getMessage());
				} catch (RemoteException e1) {
					throw new SaSystemException(e1.getMessage());
				}
			}
			else {
				throw new SaSystemException(e.getMessage());
			}
			
		}
	}
}
