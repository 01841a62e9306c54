/*
 * Runs query and document-read operations against the remote server object appl. Each operation
 * has two forms. A private overload takes the session token, calls appl, and turns a
 * ServerException into a local exception chosen by the type of its cause. A public override gets
 * the token from getToken, calls that overload, and on any other RemoteException asks
 * reLogonAfterConnectionFailure whether the connection was lost. If it was, the override logs on
 * again and retries once with a newly fetched token; otherwise it throws SaSystemException.
 * finishSQLTransaction is the one operation that never retries.
 */
package com.sydador.connector.rmi;

import com.sydador.exception.SaAuthenticationException;
import com.sydador.exception.SaDBException;
import com.sydador.exception.SaDDCException;
import com.sydador.exception.SaGetNodeException;
import com.sydador.exception.SaSystemException;
import com.sydador.intf.SaDocumentInfo;
import com.sydador.intf.SaPropertyValue;
import com.sydador.rmi.SaQueryInfo;
import com.sydador.rmi.serverexception.SaRMIAuthenticationException;
import com.sydador.rmi.serverexception.SaRMIDBException;
import com.sydador.rmi.serverexception.SaRMIDDCException;
import com.sydador.rmi.serverexception.SaRMIGetNodeException;
import com.sydador.rmi.serverexception.SaRMIHibernateExeption;
import com.sydador.rmi.serverexception.SaRMISQLException;

import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.util.List;
import java.util.Properties;

public abstract class AbstractQueryRMIClientCommand extends
		AbstractDocRMIClientCommand {

	/**
	 * A ServerException wraps the exception thrown on the server as its cause. An authentication
	 * cause becomes SaAuthenticationException, SQL and Hibernate causes become SaDBException, and
	 * anything else becomes SaSystemException.
	 */
	private List<SaDocumentInfo> getStringQueryResult(int token,
			SaQueryInfo hqlQuery) throws SaSystemException,
			SaAuthenticationException, SaDBException, RemoteException {

		try {
			// RemoteExceptions other than ServerException are not caught here. They pass to the
			// public override, which decides whether to reconnect.
			return this.appl.getStringQueryResult(token, hqlQuery);
		} catch (ServerException e) {
			Throwable ex = e.getCause();
			if (ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			} else if (ex instanceof SaRMISQLException) {
				throw new SaDBException(ex.getMessage(), ex);
			} else if (ex instanceof SaRMIHibernateExeption) {
				throw new SaDBException(ex.getMessage(), ex);
			} else {
				// Only the message of the wrapping ServerException is kept, not the cause.
				throw new SaSystemException(e.getMessage());
			}
		}
	}

	/**
	 * A get-node failure on the server becomes SaGetNodeException. Authentication is mapped as in
	 * the other calls.
	 */
	private SaPropertyValue[] readDocumentMetadata(int token, String sysRowId,
			String ddcName, String[] fields) throws SaSystemException,
			SaAuthenticationException, SaGetNodeException, RemoteException {
		try {
			return this.appl.readDocumentMetadata(token, sysRowId, ddcName,
					fields);
		} catch (ServerException e) {
			Throwable ex = e.getCause();
			if (ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			} else if (ex instanceof SaRMIGetNodeException) {
				throw new SaGetNodeException(ex.getMessage(), ex);
			} else {
				throw new SaSystemException(e.getMessage());
			}
		}
	}

	/**
	 * Only authentication failures are told apart. Every other cause becomes SaSystemException
	 * with the ServerException attached.
	 */
	private List<String> getVersionList(int token, String ddcName,
			String sysrowID) throws SaSystemException,
			SaAuthenticationException, RemoteException {
		try {
			return this.appl.getVersionList(token, ddcName, sysrowID);
		} catch (ServerException e) {
			Throwable ex = e.getCause();
			if (ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			} else {
				throw new SaSystemException(e.getMessage(), e);
			}
		}
	}

	/**
	 * A DDC failure on the server becomes SaDDCException.
	 */
	private String getHDocForSysRowId(int token, String sysRowId, String ddcName)
			throws SaSystemException, SaAuthenticationException,
			SaDDCException, RemoteException {
		try {
			return this.appl.getHDocForSysRowId(token, sysRowId, ddcName);
		} catch (ServerException e) {
			Throwable ex = e.getCause();
			if (ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			} else if (ex instanceof SaRMIDDCException) {
				throw new SaDDCException(ex.getMessage(), ex);
			} else {
				throw new SaSystemException(e.getMessage(), e);
			}
		}
	}

	private List<String> getIdsFromQuery(int token, String query)
			throws SaSystemException, SaAuthenticationException, RemoteException {
		try {
			// The remote call always gets true as its third argument.
			return this.appl.getIdsFromQuery(token, query, true);
		} catch (ServerException e) {
			// The Hibernate branch and the fallback both produce SaSystemException carrying only
			// the ServerException's message.
			Throwable ex = e.getCause();
			if (ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			} else if (ex instanceof SaRMIHibernateExeption) {
				throw new SaSystemException(e.getMessage());
			} else {
				throw new SaSystemException(e.getMessage());
			}
		}
	}

	/**
	 * Every cause other than authentication becomes SaSystemException. The four listed server
	 * types keep the server exception as the cause; any other type keeps the ServerException.
	 */
	private String getFulltext(int token, String ddcName, String sysRowId,
			String hdoc, String fieldName, long length)
			throws SaSystemException, SaAuthenticationException, RemoteException {
		try {
			return this.appl.getFulltext(token, ddcName, sysRowId, hdoc,
					fieldName, length);
		} catch (ServerException e) {
			Throwable ex = e.getCause();
			if (ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			} else if (ex instanceof SaRMIDDCException) {
				throw new SaSystemException(ex.getMessage(), ex);
			} else if (ex instanceof SaRMIDBException) {
				throw new SaSystemException(ex.getMessage(), ex);
			} else if (ex instanceof SaRMISQLException) {
				throw new SaSystemException(ex.getMessage(), ex);
			} else if (ex instanceof SaRMIHibernateExeption) {
				throw new SaSystemException(ex.getMessage(), ex);
			} else {
				throw new SaSystemException(e.getMessage(), e);
			}
		}
	}

	/**
	 * The three deprecated lookup-entry calls share getHDocForSysRowId's mapping: authentication,
	 * DDC, and everything else.
	 */
	@Deprecated
	private String createLookupEntry(int token, String ddc, Properties props)
			throws SaSystemException, SaAuthenticationException,
			SaDDCException, RemoteException {
		try {
			return this.appl.createLookupEntry(token, ddc, props);
		} catch (ServerException e) {
			Throwable ex = e.getCause();
			if (ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			} else if (ex instanceof SaRMIDDCException) {
				throw new SaDDCException(ex.getMessage(), ex);
			} else {
				throw new SaSystemException(e.getMessage(), e);
			}
		}
	}

	@Deprecated
	private void deleteLookupEntry(int token, String ddc, String id)
			throws SaSystemException, SaAuthenticationException,
			SaDDCException, RemoteException {
		try {
			this.appl.deleteLookupEntry(token, ddc, id);
		} catch (ServerException e) {
			Throwable ex = e.getCause();
			if (ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			} else if (ex instanceof SaRMIDDCException) {
				throw new SaDDCException(ex.getMessage(), ex);
			} else {
				throw new SaSystemException(e.getMessage(), e);
			}
		}
	}

	@Deprecated
	private void updateLookupEntry(int token, String ddc, String id,
			Properties props) throws SaSystemException,
			SaAuthenticationException, SaDDCException, RemoteException {
		try {
			this.appl.updateLookupEntry(token, ddc, id, props);
		} catch (ServerException e) {
			Throwable ex = e.getCause();
			if (ex instanceof SaRMIAuthenticationException) {
				throw new SaAuthenticationException(ex.getMessage(), ex);
			} else if (ex instanceof SaRMIDDCException) {
				throw new SaDDCException(ex.getMessage(), ex);
			} else {
				throw new SaSystemException(e.getMessage(), e);
			}
		}
	}

	/**
	 * Trace: the first call throws ConnectException, reLogon replaces appl and session, the token
	 * is fetched again, and the call runs a second time. A second RemoteException becomes
	 * SaSystemException with no further retry. Sa exceptions thrown by the private overload are
	 * not caught by either catch block.
	 */
	@Override
	public List<String> getIdsFromQuery(String query) throws
			SaSystemException, SaAuthenticationException {
		try {
			return getIdsFromQuery(getToken(), query);
		} catch (RemoteException e) {
			if (reLogonAfterConnectionFailure(e)) {
				try {
					// getToken is called again here rather than reused, so the retry uses the
					// session created by reLogon.
					return getIdsFromQuery(getToken(), query);
				} catch (RemoteException e1) {
					throw new SaSystemException(e1.getMessage());
				}
			} else {
				// A failure that is not a connection failure is not retried, and only its message
				// is kept.
				throw new SaSystemException(e.getMessage());
			}
		}
	}

    /**
     * Follows the same retry-once pattern as getIdsFromQuery. SaDBException from the overload
     * passes through unchanged.
     */
    @Override
    public List<SaDocumentInfo> getStringQueryResult(SaQueryInfo hqlQuery)
            throws SaSystemException, SaAuthenticationException, SaDBException {
        try {
            return getStringQueryResult(getToken(), hqlQuery);
        } catch (RemoteException e) {
            if (reLogonAfterConnectionFailure(e)) {
                try {
                    return getStringQueryResult(getToken(), hqlQuery);
                } catch (RemoteException e1) {
                    throw new SaSystemException(e1.getMessage());
                }
            } else {
                throw new SaSystemException(e.getMessage());
            }
        }
    }

	/**
	 * Follows the same pattern. SaGetNodeException from the overload reaches the caller directly.
	 */
	@Override
	public SaPropertyValue[] readDocumentMetadata(String sysRowId, String ddcName,
			String[] fields) throws SaSystemException,
			SaAuthenticationException, SaGetNodeException {
		try {
			return readDocumentMetadata(getToken(), sysRowId, ddcName, fields);
		} catch (RemoteException e) {
			if (reLogonAfterConnectionFailure(e)) {
				try {
					return readDocumentMetadata(getToken(), sysRowId, ddcName,
							fields);
				} catch (RemoteException e1) {
					throw new SaSystemException(e1.getMessage());
				}
			} else {
				throw new SaSystemException(e.getMessage());
			}
		}
	}

	/**
	 * Follows the same pattern. The length argument is passed on to the server as given.
	 */
	@Override
	public String getFulltext(String ddcName, String sysRowId, String hdoc,
			String fieldName, long length) throws SaSystemException,
			SaAuthenticationException {
		try {
			return getFulltext(getToken(), ddcName, sysRowId, hdoc, fieldName,
					length);
		} catch (RemoteException e) {
			if (reLogonAfterConnectionFailure(e)) {
				try {
					return getFulltext(getToken(), ddcName, sysRowId, hdoc,
							fieldName, length);
				} catch (RemoteException e1) {
					throw new SaSystemException(e1.getMessage());
				}
			} else {
				throw new SaSystemException(e.getMessage());
			}
		}
	}

	/**
	 * Follows the same retry-once pattern.
	 */
	@Override
	public List<String> getVersionList(String ddcName, String sysrowID)
			throws SaSystemException, SaAuthenticationException {
		try {
			return getVersionList(getToken(), ddcName, sysrowID);
		} catch (RemoteException e) {
			if (reLogonAfterConnectionFailure(e)) {
				try {
					return getVersionList(getToken(), ddcName, sysrowID);
				} catch (RemoteException e1) {
					throw new SaSystemException(e1.getMessage());
				}
			} else {
				throw new SaSystemException(e.getMessage());
			}
		}
	}

	/**
	 * Follows the same pattern. SaDDCException passes through.
	 */
	@Override
	public String getHDocForSysRowId(String sysRowId, String ddcName)
			throws SaSystemException, SaAuthenticationException, SaDDCException {
		try {
			return getHDocForSysRowId(getToken(), sysRowId, ddcName);
		} catch (RemoteException e) {
			if (reLogonAfterConnectionFailure(e)) {
				try {
					return getHDocForSysRowId(getToken(), sysRowId, ddcName);
				} catch (RemoteException e1) {
					throw new SaSystemException(e1.getMessage());
				}
			} else {
				throw new SaSystemException(e.getMessage());
			}
		}
	}

	/**
	 * appl is called directly, with no private overload. A ServerException is therefore not mapped
	 * by cause: it goes through the connection-failure check like any other RemoteException.
	 */
	@Override
	public void startSQLTransaction(String ddcName) throws SaSystemException {
		try {
			this.appl.startSQLTransaction(getToken(), ddcName);
		} catch (RemoteException e) {
			if (reLogonAfterConnectionFailure(e)) {
				try {
					this.appl.startSQLTransaction(getToken(), ddcName);
				} catch (RemoteException e1) {
					throw new SaSystemException(e1.getMessage());
				}
			} else {
				throw new SaSystemException(e.getMessage());
			}
		}
	}

	/**
	 * No reconnect is attempted here. Any RemoteException, including ServerException, becomes
	 * SaSystemException.
	 */
	@Override
	public void finishSQLTransaction(boolean commit, String ddcName)
			throws SaSystemException {
		try {
			this.appl.finishSQLTransaction(getToken(), commit, ddcName);
		} catch (RemoteException e) {
			throw new SaSystemException(e.getMessage());
		}
	}

	/**
	 * The deprecated lookup operations also retry once after a connection failure.
	 */
	@Override
	@Deprecated
	public String createLookupEntry(String ddc, Properties props)
			throws SaSystemException, SaAuthenticationException, SaDDCException {
		try {
			return createLookupEntry(getToken(), ddc, props);
		} catch (RemoteException e) {
			if (reLogonAfterConnectionFailure(e)) {
				try {
					return createLookupEntry(getToken(), ddc, props);
				} catch (RemoteException e1) {
					throw new SaSystemException(e1.getMessage());
				}
			} else {
				throw new SaSystemException(e.getMessage());
			}
		}
	}

	@Override
	@Deprecated
	public void deleteLookupEntry(String ddc, String id)
			throws SaSystemException, SaAuthenticationException, SaDDCException {
		try {
			deleteLookupEntry(getToken(), ddc, id);
		} catch (RemoteException e) {
			if (reLogonAfterConnectionFailure(e)) {
				try {
					deleteLookupEntry(getToken(), ddc, id);
				} catch (RemoteException e1) {
					throw new SaSystemException(e1.getMessage());
				}
			} else {
				throw new SaSystemException(e.getMessage());
			}
		}
	}

	/**
	 * Follows the same retry-once pattern as deleteLookupEntry.
	 */
	@Override
	@Deprecated
	public void updateLookupEntry(String ddc, String id, Properties props)
			throws SaSystemException, SaAuthenticationException, SaDDCException {
		try {
			updateLookupEntry(getToken(), ddc, id, props);
		} catch (RemoteException e) {
			if (reLogonAfterConnectionFailure(e)) {
				try {
					updateLookupEntry(getToken(), ddc, id, props);
				} catch (RemoteException e1) {
					throw new SaSystemException(e1.getMessage());
				}
			} else {
				throw new SaSystemException(e.getMessage());
			}
		}
	}

}
