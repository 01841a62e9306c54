/*
 * Folder operations for an RMI client. Each public method takes a token from getToken(), calls a
 * private helper of the same name that invokes the matching method on the remote object appl, and
 * returns its result. The helpers turn a ServerException into local exceptions by inspecting its
 * cause, so only other kinds of RemoteException, such as a broken connection, reach the public
 * method. There the failure goes to reLogonAfterConnectionFailure. When that returns true the call
 * is repeated once with a freshly fetched token; otherwise, or when the repeat fails too, a
 * SaSystemException is thrown.
 */
package com.sydador.connector.rmi;

import com.sydador.exception.SaAuthenticationException;
import com.sydador.exception.SaDBException;
import com.sydador.exception.SaDDCException;
import com.sydador.exception.SaFolderAlreadyExistsException;
import com.sydador.exception.SaFolderException;
import com.sydador.exception.SaFolderOperationNotAllowedException;
import com.sydador.exception.SaSetNodeException;
import com.sydador.exception.SaSystemException;
import com.sydador.folder.FolderUpdateInfo;
import com.sydador.folder.SaFolderClass;
import com.sydador.intf.SaDocAccessData;
import com.sydador.intf.SaDocumentInfo;
import com.sydador.intf.SaFolderSaveInfo;
import com.sydador.intf.SaPropertyValue;
import com.sydador.rmi.SaFolderClassSearchInfo;
import com.sydador.rmi.SaQueryInfo;
import com.sydador.rmi.serverexception.SaRMIAuthenticationException;
import com.sydador.rmi.serverexception.SaRMIDDCException;
import com.sydador.rmi.serverexception.SaRMIFolderException;
import com.sydador.rmi.serverexception.SaRMISetNodeException;

import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Abstract base that supplies the folder operations of the client command. The remote object appl,
 * getToken and reLogonAfterConnectionFailure are inherited from AbstractRMIClientCommand, so every
 * method here shares that superclass's connection and token source. Each public method pairs with
 * a private token-taking helper, and every helper uses the same catch-and-map pattern on
 * ServerException.
 */
public abstract class AbstractFolderRMIClientCommand extends AbstractRMIClientCommand {

    /**
     * Asks the server to add the document, identified by documentId and documentDDC, to folderId
     * in the folder table named by folderTableDDC. A ServerException whose cause is an
     * authentication, DDC or set-node error becomes the matching local exception, with that cause
     * attached. Any other cause yields a plain SaSystemException. A RemoteException that is not a
     * ServerException leaves this method unchanged, for the caller's relogon logic.
     */
    private void addToFolder(int token, String folderTableDDC, String documentId, String documentDDC, String folderId)
            throws SaSystemException, SaAuthenticationException, SaDDCException, SaSetNodeException, RemoteException {

        try {
            // ServerException is a RemoteException subclass, so catching it here first keeps
            // server-side failures out of the public method's reconnect path.
            appl.addToFolder(token, folderTableDDC, documentId, documentDDC, folderId);
        } catch (ServerException e) {
            // getCause gives the exception raised on the server side. The tests below are plain
            // instanceof checks, so a null cause matches none of them and falls through to the
            // generic SaSystemException.
            Throwable ex = e.getCause();
            if (ex instanceof SaRMIAuthenticationException) {
                throw new SaAuthenticationException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIDDCException) {
                throw new SaDDCException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMISetNodeException) {
                throw new SaSetNodeException(ex.getMessage(), ex);
            }

            // Reached for every unmatched cause, null included. Only the outer message is copied;
            // the ServerException is not attached as cause.
            throw new SaSystemException(e.getMessage());
        }
    }

    /**
     * Copies folderId, with or without its documents, under destinationId ahead of beforeChild,
     * and returns the string the server gives back. Besides the authentication and DDC mappings, a
     * folder error is split by its error code into two dedicated exceptions.
     */
    private String copyFolder(int token, String folderTableDDC, String folderId, String destinationId,
            String beforeChild, boolean withDocuments)
                    throws SaSystemException, SaAuthenticationException, SaDDCException, RemoteException {

        try {
            return appl.copyFolder(token, folderTableDDC, folderId, destinationId, beforeChild, withDocuments);
        } catch (ServerException e) {
            Throwable ex = e.getCause();
            if (ex instanceof SaRMIAuthenticationException) {
                throw new SaAuthenticationException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIDDCException) {
                throw new SaDDCException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIFolderException) {
                SaRMIFolderException.ErrorCode errorCode = ((SaRMIFolderException) ex).getErrorCode();
                // PARENT_CHILD_VIOLATION builds its message here from the two ids, ignoring the
                // server's text. For example, folderId A and destinationId B give "Copying folder
                // A into folder B is not allowed.", and no cause is attached.
                if (errorCode != null && errorCode == SaRMIFolderException.ErrorCode.PARENT_CHILD_VIOLATION) {
                    throw new SaFolderOperationNotAllowedException(
                            "Copying folder " + folderId + " into folder " + destinationId + " is not allowed.");
                } else if (errorCode != null && errorCode == SaRMIFolderException.ErrorCode.FOLDER_ALREADY_EXISTS) {
                    // FOLDER_ALREADY_EXISTS keeps the server's errorMessage() text and the server
                    // exception as cause.
                    throw new SaFolderAlreadyExistsException(((SaRMIFolderException) ex).errorMessage(), ex);
                }
            }

            // Also reached by a folder error whose code is null or any value other than the two
            // above, still with the outer ServerException message.
            throw new SaSystemException(e.getMessage());
        }
    }

    /**
     * Creates a folder described by the save info and returns the server's string result. Among
     * folder error codes only FOLDER_ALREADY_EXISTS gets its own exception; any other code ends as
     * SaSystemException.
     */
    private String createFolder(int token, SaFolderSaveInfo info)
            throws SaSystemException, SaAuthenticationException, SaDDCException, RemoteException {

        try {
            return appl.createFolder(token, info);
        } catch (ServerException e) {
            Throwable ex = e.getCause();
            if (ex instanceof SaRMIAuthenticationException) {
                throw new SaAuthenticationException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIDDCException) {
                throw new SaDDCException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIFolderException) {
                SaRMIFolderException.ErrorCode errorCode = ((SaRMIFolderException) ex).getErrorCode();
                if (errorCode != null && errorCode == SaRMIFolderException.ErrorCode.FOLDER_ALREADY_EXISTS) {
                    // The already-exists text comes from errorMessage() on the server exception,
                    // not from getMessage().
                    throw new SaFolderAlreadyExistsException(((SaRMIFolderException) ex).errorMessage(), ex);
                }
            }

            throw new SaSystemException(e.getMessage());
        }
    }

    /**
     * Deletes folderId from the folder table. Only authentication and DDC causes are mapped, so a
     * folder or set-node error raised on the server arrives as SaSystemException.
     */
    private void deleteFolder(int token, String folderTableDDC, String folderId)
            throws SaSystemException, SaAuthenticationException, SaDDCException, RemoteException {

        try {
            appl.deleteFolder(token, folderTableDDC, folderId);
        } catch (ServerException e) {
            Throwable ex = e.getCause();
            if (ex instanceof SaRMIAuthenticationException) {
                throw new SaAuthenticationException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIDDCException) {
                throw new SaDDCException(ex.getMessage(), ex);
            }

            throw new SaSystemException(e.getMessage());
        }
    }

    /**
     * Returns the folders that hold the document addressed by documentDDC and sysRowId. It maps
     * the same three causes as addToFolder, including set-node errors.
     */
    private List<SaDocumentInfo> getDocumentFolders(int token, String folderTableDDC, String documentDDC, String sysRowId)
            throws SaSystemException, SaAuthenticationException, SaDDCException, SaSetNodeException, RemoteException {

        try {
            return appl.getDocumentFolders(token, folderTableDDC, documentDDC, sysRowId);
        } catch (ServerException e) {
            Throwable ex = e.getCause();
            if (ex instanceof SaRMIAuthenticationException) {
                throw new SaAuthenticationException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIDDCException) {
                throw new SaDDCException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMISetNodeException) {
                throw new SaSetNodeException(ex.getMessage(), ex);
            }

            throw new SaSystemException(e.getMessage());
        }
    }

    /**
     * Count counterpart of getDocumentFolders with identical parameters and exception mapping. The
     * long is passed through from the server as is.
     */
    private long getDocumentFolderCount(int token, String folderTableDDC, String documentDDC, String sysRowId)
            throws SaSystemException, SaAuthenticationException, SaDDCException, SaSetNodeException, RemoteException {

        try {
            return appl.getDocumentFolderCount(token, folderTableDDC, documentDDC, sysRowId);
        } catch (ServerException e) {
            Throwable ex = e.getCause();
            if (ex instanceof SaRMIAuthenticationException) {
                throw new SaAuthenticationException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIDDCException) {
                throw new SaDDCException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMISetNodeException) {
                throw new SaSetNodeException(ex.getMessage(), ex);
            }

            throw new SaSystemException(e.getMessage());
        }
    }

    /**
     * Fetches the children of folderId with depth, filter and allowedMaxNrOfChildFoldersPerLevel
     * forwarded unchanged; any limits on them are left to the server.
     */
    private List<SaDocumentInfo> getFolderChildren(int token, String folderTableDDC, String folderId, int depth,
            SaQueryInfo filter, int allowedMaxNrOfChildFoldersPerLevel)
                    throws SaSystemException, SaAuthenticationException, SaDBException, SaFolderException, RemoteException {

        try {
            return appl.getFolderChildren(token, folderTableDDC, folderId, depth, filter,
                    allowedMaxNrOfChildFoldersPerLevel);
        } catch (ServerException e) {
            Throwable ex = e.getCause();
            if (ex instanceof SaRMIAuthenticationException) {
                throw new SaAuthenticationException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIDDCException) {
                // In this read helper, and in getFolderInfo, getFolderFromPath and
                // getFolderParent, a DDC cause is reported as SaDBException rather than
                // SaDDCException. Callers must catch the type these methods declare.
                throw new SaDBException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIFolderException) {
                // Every folder error code is mapped to SaFolderException here, unlike copy and
                // move, which single out particular codes. The text is the server's
                // errorMessage().
                throw new SaFolderException(((SaRMIFolderException) ex).errorMessage(), ex);
            }

            throw new SaSystemException(e.getMessage());
        }
    }

    /**
     * Loads the info of one folder, forwarding forceLoadVariables as given. It uses the same
     * three-way mapping as getFolderChildren.
     */
    private SaDocumentInfo getFolderInfo(int token, String folderTableDDC, String folderId, boolean forceLoadVariables)
            throws SaSystemException, SaAuthenticationException, SaDBException, SaFolderException, RemoteException {

        try {
            return appl.getFolderInfo(token, folderTableDDC, folderId, forceLoadVariables);
        } catch (ServerException e) {
            Throwable ex = e.getCause();
            if (ex instanceof SaRMIAuthenticationException) {
                throw new SaAuthenticationException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIDDCException) {
                throw new SaDBException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIFolderException) {
                throw new SaFolderException(((SaRMIFolderException) ex).errorMessage(), ex);
            }

            throw new SaSystemException(e.getMessage());
        }
    }

    /**
     * Resolves folderPath from startNodeId with the exact flag forwarded, and returns a list of
     * matching entries. Folder errors are not singled out here, so they become SaSystemException.
     */
    private List<SaDocumentInfo> getFolderFromPath(int token, String folderTableDDC, String startNodeId,
            String folderPath, boolean exact)
                    throws SaSystemException, SaAuthenticationException, SaDBException, RemoteException {

        try {
            return appl.getFolderFromPath(token, folderTableDDC, startNodeId, folderPath, exact);
        } catch (ServerException e) {
            Throwable ex = e.getCause();
            if (ex instanceof SaRMIAuthenticationException) {
                throw new SaAuthenticationException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIDDCException) {
                throw new SaDBException(ex.getMessage(), ex);
            }

            throw new SaSystemException(e.getMessage());
        }
    }

    /**
     * Returns the parent entry of folderId. A DDC cause becomes SaDBException, as in the other
     * read helpers.
     */
    private SaDocumentInfo getFolderParent(int token, String folderTableDDC, String folderId)
            throws SaSystemException, SaAuthenticationException, SaDBException, RemoteException {

        try {
            return appl.getFolderParent(token, folderTableDDC, folderId);
        } catch (ServerException e) {
            Throwable ex = e.getCause();
            if (ex instanceof SaRMIAuthenticationException) {
                throw new SaAuthenticationException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIDDCException) {
                throw new SaDBException(ex.getMessage(), ex);
            }

            throw new SaSystemException(e.getMessage());
        }
    }

    /**
     * Reads the access data of the folder, mapping only authentication and DDC causes.
     */
    private SaDocAccessData getFolderRights(int token, String folderTableDDC, String folderId)
            throws SaSystemException, SaAuthenticationException, SaDDCException, RemoteException {

        try {
            return appl.getFolderRights(token, folderTableDDC, folderId);
        } catch (ServerException e) {
            Throwable ex = e.getCause();
            if (ex instanceof SaRMIAuthenticationException) {
                throw new SaAuthenticationException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIDDCException) {
                throw new SaDDCException(ex.getMessage(), ex);
            }

            throw new SaSystemException(e.getMessage());
        }
    }

    /**
     * Moves folderId under destinationId before beforeChild. Its folder-error mapping follows
     * copyFolder, with a message that starts with "Moving" instead of "Copying".
     */
    private void moveFolder(int token, String folderTableDDC, String folderId, String destinationId, String beforeChild)
            throws SaSystemException, SaAuthenticationException, SaDDCException, RemoteException {

        try {
            appl.moveFolder(token, folderTableDDC, folderId, destinationId, beforeChild);
        } catch (ServerException e) {
            Throwable ex = e.getCause();
            if (ex instanceof SaRMIAuthenticationException) {
                throw new SaAuthenticationException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIDDCException) {
                throw new SaDDCException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIFolderException) {
                SaRMIFolderException.ErrorCode errorCode = ((SaRMIFolderException) ex).getErrorCode();
                // The explicit null check keeps the two code comparisons apart from an absent
                // code, which then reaches the throw below.
                if (errorCode != null && errorCode == SaRMIFolderException.ErrorCode.PARENT_CHILD_VIOLATION) {
                    throw new SaFolderOperationNotAllowedException(
                            "Moving folder " + folderId + " into folder " + destinationId + " is not allowed.");
                } else if (errorCode != null && errorCode == SaRMIFolderException.ErrorCode.FOLDER_ALREADY_EXISTS) {
                    throw new SaFolderAlreadyExistsException(((SaRMIFolderException) ex).errorMessage(), ex);
                }

                // Unlike copyFolder, a folder error with an unhandled or null code is reported
                // here with the inner exception's message, not the ServerException's, and this
                // throw ends the catch before the generic one.
                throw new SaSystemException(ex.getMessage());
            }

            throw new SaSystemException(e.getMessage());
        }
    }

    /**
     * Moves a document from folderId to destinationId. Only authentication and DDC causes get
     * their own exception.
     */
    private void moveToFolder(int token, String folderTableDDC, String documentId, String documentDDC, String folderId,
            String destinationId)
                    throws SaSystemException, SaAuthenticationException, SaDDCException, RemoteException {

        try {
            appl.moveToFolder(token, folderTableDDC, documentId, documentDDC, folderId, destinationId);
        } catch (ServerException e) {
            Throwable ex = e.getCause();
            if (ex instanceof SaRMIAuthenticationException) {
                throw new SaAuthenticationException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIDDCException) {
                throw new SaDDCException(ex.getMessage(), ex);
            }

            throw new SaSystemException(e.getMessage());
        }
    }

    /**
     * Removes the document, addressed by its sys row id and documentDDC, from folderId.
     */
    private void removeFromFolder(int token, String folderTableDDC, String documentSysRowId, String documentDDC,
            String folderId)
                    throws SaSystemException, SaAuthenticationException, SaDDCException, RemoteException {

        try {
            appl.removeFromFolder(token, folderTableDDC, documentSysRowId, documentDDC, folderId);
        } catch (ServerException e) {
            Throwable ex = e.getCause();
            if (ex instanceof SaRMIAuthenticationException) {
                throw new SaAuthenticationException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIDDCException) {
                throw new SaDDCException(ex.getMessage(), ex);
            }

            throw new SaSystemException(e.getMessage());
        }
    }

    /**
     * Runs the query info against the documents of folderId and returns the server's list of
     * matches.
     */
    private List<SaDocumentInfo> searchFolderDocuments(int token, String folderTableDDC, String folderId,
            SaQueryInfo hqlFilter)
                    throws SaSystemException, SaAuthenticationException, SaDDCException, RemoteException {

        try {
            return appl.searchFolderDocuments(token, folderTableDDC, folderId, hqlFilter);
        } catch (ServerException e) {
            Throwable ex = e.getCause();
            if (ex instanceof SaRMIAuthenticationException) {
                throw new SaAuthenticationException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIDDCException) {
                throw new SaDDCException(ex.getMessage(), ex);
            }

            throw new SaSystemException(e.getMessage());
        }
    }

    /**
     * Assigns the ACL named aclName to the folder. The name is forwarded without any local check.
     */
    private void setFolderAcl(int token, String folderTableDDC, String folderId, String aclName)
            throws SaSystemException, SaAuthenticationException, SaDDCException, RemoteException {

        try {
            appl.setFolderAcl(token, folderTableDDC, folderId, aclName);
        } catch (ServerException e) {
            Throwable ex = e.getCause();
            if (ex instanceof SaRMIAuthenticationException) {
                throw new SaAuthenticationException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIDDCException) {
                throw new SaDDCException(ex.getMessage(), ex);
            }

            throw new SaSystemException(e.getMessage());
        }
    }

    /**
     * Sends the list of property values for the folder to the server in a single remote call.
     */
    private void updateFolder(int token, String folderTableDDC, String folderId, List<SaPropertyValue> values)
            throws SaSystemException, SaAuthenticationException, SaDDCException, RemoteException {

        try {
            appl.updateFolder(token, folderTableDDC, folderId, values);
        } catch (ServerException e) {
            Throwable ex = e.getCause();
            if (ex instanceof SaRMIAuthenticationException) {
                throw new SaAuthenticationException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIDDCException) {
                throw new SaDDCException(ex.getMessage(), ex);
            }

            throw new SaSystemException(e.getMessage());
        }
    }

    /**
     * Looks up one folder class by its name, mapping authentication and DDC causes.
     */
    private SaFolderClass getFolderClass(int token, String className)
            throws SaSystemException, SaAuthenticationException, SaDDCException, RemoteException {

        try {
            return appl.getFolderClass(token, className);
        } catch (ServerException e) {
            Throwable ex = e.getCause();
            if (ex instanceof SaRMIAuthenticationException) {
                throw new SaAuthenticationException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIDDCException) {
                throw new SaDDCException(ex.getMessage(), ex);
            }

            throw new SaSystemException(e.getMessage());
        }
    }

    /**
     * Searches folder classes with the given search info. Only an authentication cause is mapped;
     * every other server-side error becomes SaSystemException.
     */
    private Set<SaFolderClass> searchFolderClass(int token, SaFolderClassSearchInfo searchInfo)
            throws SaSystemException, SaAuthenticationException, RemoteException {

        try {
            return appl.searchFolderClass(token, searchInfo);
        } catch (ServerException e) {
            Throwable ex = e.getCause();
            if (ex instanceof SaRMIAuthenticationException) {
                throw new SaAuthenticationException(ex.getMessage(), ex);
            }

            throw new SaSystemException(e.getMessage());
        }
    }

    /**
     * Public entry point. It reads the token from getToken() on each attempt, so the retry uses
     * whatever token is current after relogon. The helper's local exceptions, such as
     * SaAuthenticationException, are not RemoteExceptions and pass straight through without a
     * retry.
     */
    @Override
    public void addToFolder(String folderTableDDC, String documentId, String documentDDC, String folderId)
            throws SaSystemException, SaAuthenticationException, SaDDCException, SaSetNodeException {
        try {
            addToFolder(getToken(), folderTableDDC, documentId, documentDDC, folderId);
        } catch (RemoteException e) {
            // reLogonAfterConnectionFailure decides whether the failure is worth a second try. If
            // it returns false, the call ends with a SaSystemException holding the first failure's
            // message.
            if (!reLogonAfterConnectionFailure(e)) {
                throw new SaSystemException(e.getMessage());
            }
            try {
                // Single retry. A second RemoteException does not go back to relogon, so one
                // invocation makes at most two remote calls.
                addToFolder(getToken(), folderTableDDC, documentId, documentDDC, folderId);
            } catch (RemoteException e1) {
                // Example: the first call fails with a connection error, relogon returns true, and
                // the retry fails again. The caller then gets this fixed prefix followed by the
                // second failure's message.
                throw new SaSystemException("createFolder failed: " + e1.getMessage());
            }
        }
    }

    /**
     * Same retry scheme as addToFolder, with the branches inverted: the retry sits inside the
     * success branch of relogon. A false result falls through to the throw with the first
     * failure's message.
     */
    @Override
    public String copyFolder(String folderTableDDC, String folderId, String destinationId, String beforeChild,
            boolean withDocuments)
                    throws SaSystemException, SaAuthenticationException, SaDDCException {
        try {
            return copyFolder(getToken(), folderTableDDC, folderId, destinationId, beforeChild, withDocuments);
        } catch (RemoteException e) {
            if (reLogonAfterConnectionFailure(e)) {
                try {
                    // A successful retry returns directly from inside the catch block, so the
                    // throw below is reached only when relogon returned false.
                    return copyFolder(getToken(), folderTableDDC, folderId, destinationId, beforeChild, withDocuments);
                } catch (RemoteException e1) {
                    throw new SaSystemException("createFolder failed: " + e1.getMessage());
                }
            }
            throw new SaSystemException(e.getMessage());
        }
    }

    @Override
    public String createFolder(SaFolderSaveInfo info)
            throws SaSystemException, SaAuthenticationException, SaDDCException {
        // Starts as null, but every path that reaches the return assigns it or throws first. A
        // null result can therefore come only from the server itself.
        String result = null;
        try {
            result = createFolder(getToken(), info);
        } catch (RemoteException e) {
            // If relogon fails, the original RemoteException message is used with no operation
            // prefix.
            if (!reLogonAfterConnectionFailure(e)) {

                throw new SaSystemException(e.getMessage());
            }
            try {
                result = createFolder(getToken(), info);
            } catch (RemoteException e1) {
                throw new SaSystemException("createFolder failed: " + e1.getMessage());
            }
        }
        return result;
    }

    @Override
    public void deleteFolder(String folderTableDDC, String folderId)
            throws SaSystemException, SaAuthenticationException, SaDDCException {
        // Deletion follows the same pattern: at most one retry, and only for a RemoteException
        // that the helper did not map.
        try {
            deleteFolder(getToken(), folderTableDDC, folderId);
        } catch (RemoteException e) {
            if (!reLogonAfterConnectionFailure(e)) {
                throw new SaSystemException(e.getMessage());
            }
            try {
                deleteFolder(getToken(), folderTableDDC, folderId);
            } catch (RemoteException e1) {
                throw new SaSystemException("deleteFolder failed: " + e1.getMessage());
            }
        }
    }

    @Override
    public List<SaDocumentInfo> getDocumentFolders(String folderTableDDC, String documentDDC, String sysRowId)
            throws SaSystemException, SaAuthenticationException, SaDDCException, SaSetNodeException {
        // The null start value is never returned unless the server sent null, since both
        // assignments sit on the only paths to the return.
        List<SaDocumentInfo> result = null;
        try {
            result = getDocumentFolders(getToken(), folderTableDDC, documentDDC, sysRowId);
        } catch (RemoteException e) {
            if (!reLogonAfterConnectionFailure(e)) {
                throw new SaSystemException(e.getMessage());
            }
            try {
                result = getDocumentFolders(getToken(), folderTableDDC, documentDDC, sysRowId);
            } catch (RemoteException e1) {
                throw new SaSystemException("getDocumentFolders failed: " + e1.getMessage());
            }
        }
        return result;
    }

    @Override
    public long getDocumentFolderCount(String folderTableDDC, String documentDDC, String sysRowId)
            throws SaSystemException, SaAuthenticationException, SaDDCException, SaSetNodeException {
        // 0L is overwritten on every successful path, so the method never reports a count it did
        // not receive from the server.
        long result = 0L;
        try {
            result = getDocumentFolderCount(getToken(), folderTableDDC, documentDDC, sysRowId);
        } catch (RemoteException e) {
            if (!reLogonAfterConnectionFailure(e)) {
                throw new SaSystemException(e.getMessage());
            }
            try {
                result = getDocumentFolderCount(getToken(), folderTableDDC, documentDDC, sysRowId);
            } catch (RemoteException e1) {
                throw new SaSystemException("getDocumentFolders failed: " + e1.getMessage());
            }
        }
        return result;
    }

    /**
     * Declares SaDBException and SaFolderException instead of SaDDCException, matching what its
     * helper maps DDC and folder causes to.
     */
    @Override
    public List<SaDocumentInfo> getFolderChildren(String folderTableDDC, String folderId, int depth, SaQueryInfo filter,
            int allowedMaxNrOfChildFoldersPerLevel)
                    throws SaSystemException, SaAuthenticationException, SaDBException, SaFolderException {
        List<SaDocumentInfo> result = null;
        try {
            // The depth, filter and per-level limit are sent unchanged on both the first attempt
            // and the retry.
            result = getFolderChildren(getToken(), folderTableDDC, folderId, depth, filter,
                    allowedMaxNrOfChildFoldersPerLevel);
        } catch (RemoteException e) {
            if (!reLogonAfterConnectionFailure(e)) {
                throw new SaSystemException(e.getMessage());
            }
            try {
                result = getFolderChildren(getToken(), folderTableDDC, folderId, depth, filter,
                        allowedMaxNrOfChildFoldersPerLevel);
            } catch (RemoteException e1) {
                throw new SaSystemException("getFolderChildren failed: " + e1.getMessage());
            }
        }
        return result;
    }

    @Override
    public SaDocumentInfo getFolderInfo(String folderTableDDC, String folderId, boolean forceLoadVariables)
            throws SaSystemException, SaAuthenticationException, SaDBException, SaFolderException {
        // Both attempts send the same forceLoadVariables value. Only the token can differ between
        // them.
        SaDocumentInfo result = null;
        try {
            result = getFolderInfo(getToken(), folderTableDDC, folderId, forceLoadVariables);
        } catch (RemoteException e) {
            if (!reLogonAfterConnectionFailure(e)) {
                throw new SaSystemException(e.getMessage());
            }
            try {
                result = getFolderInfo(getToken(), folderTableDDC, folderId, forceLoadVariables);
            } catch (RemoteException e1) {
                throw new SaSystemException("getFolderChildren failed: " + e1.getMessage());
            }
        }
        return result;
    }

    @Override
    public List<SaDocumentInfo> getFolderFromPath(String folderTableDDC, String startNodeId, String folderPath,
            boolean exact)
                    throws SaSystemException, SaAuthenticationException, SaDBException {
        // Returns the list exactly as the server delivered it on whichever attempt succeeded.
        List<SaDocumentInfo> result = null;
        try {
            result = getFolderFromPath(getToken(), folderTableDDC, startNodeId, folderPath, exact);
        } catch (RemoteException e) {
            if (!reLogonAfterConnectionFailure(e)) {
                throw new SaSystemException(e.getMessage());
            }
            try {
                result = getFolderFromPath(getToken(), folderTableDDC, startNodeId, folderPath, exact);
            } catch (RemoteException e1) {
                throw new SaSystemException("getFolderFromPath failed: " + e1.getMessage());
            }
        }
        return result;
    }

    @Override
    public SaDocumentInfo getFolderParent(String folderTableDDC, String folderId)
            throws SaSystemException, SaAuthenticationException, SaDBException {
        // Declares SaDBException for DDC problems, mirroring its helper.
        SaDocumentInfo result = null;
        try {
            result = getFolderParent(getToken(), folderTableDDC, folderId);
        } catch (RemoteException e) {
            if (!reLogonAfterConnectionFailure(e)) {
                throw new SaSystemException(e.getMessage());
            }
            try {
                result = getFolderParent(getToken(), folderTableDDC, folderId);
            } catch (RemoteException e1) {
                throw new SaSystemException("getFolderParent failed: " + e1.getMessage());
            }
        }
        return result;
    }

    @Override
    public SaDocAccessData getFolderRights(String folderTableDDC, String folderId)
            throws SaSystemException, SaAuthenticationException, SaDDCException {
        // Each attempt fetches the access data anew; nothing from the failed first call is kept.
        SaDocAccessData result = null;
        try {
            result = getFolderRights(getToken(), folderTableDDC, folderId);
        } catch (RemoteException e) {
            if (!reLogonAfterConnectionFailure(e)) {
                throw new SaSystemException(e.getMessage());
            }
            try {
                result = getFolderRights(getToken(), folderTableDDC, folderId);
            } catch (RemoteException e1) {
                throw new SaSystemException("getFolderRights failed: " + e1.getMessage());
            }
        }
        return result;
    }

    @Override
    public void moveFolder(String folderTableDDC, String folderId, String destinationId, String beforeChild)
            throws SaSystemException, SaAuthenticationException, SaDDCException {
        // Folder-specific failures from the helper, such as the not-allowed or already-exists
        // exceptions, leave this method before the RemoteException handler and are never retried.
        try {
            moveFolder(getToken(), folderTableDDC, folderId, destinationId, beforeChild);
        } catch (RemoteException e) {
            if (!reLogonAfterConnectionFailure(e)) {
                throw new SaSystemException(e.getMessage());
            }
            try {
                moveFolder(getToken(), folderTableDDC, folderId, destinationId, beforeChild);
            } catch (RemoteException e1) {
                throw new SaSystemException("moveFolder failed: " + e1.getMessage());
            }
        }
    }

    @Override
    public void moveToFolder(String folderTableDDC, String documentId, String documentDDC, String folderId,
            String destinationId)
                    throws SaSystemException, SaAuthenticationException, SaDDCException {

        // The document move is retried once, with the same ids, after a successful relogon.
        try {
            moveToFolder(getToken(), folderTableDDC, documentId, documentDDC, folderId, destinationId);
        } catch (RemoteException e) {
            if (!reLogonAfterConnectionFailure(e)) {
                throw new SaSystemException(e.getMessage());
            }
            try {
                moveToFolder(getToken(), folderTableDDC, documentId, documentDDC, folderId, destinationId);
            } catch (RemoteException e1) {
                throw new SaSystemException("moveToFolder failed: " + e1.getMessage());
            }
        }
    }

    @Override
    public void removeFromFolder(String folderTableDDC, String documentSysRowId, String documentDDC, String folderId)
            throws SaSystemException, SaAuthenticationException, SaDDCException {
        // Uses the same single-retry scheme with the document's sys row id.
        try {
            removeFromFolder(getToken(), folderTableDDC, documentSysRowId, documentDDC, folderId);
        } catch (RemoteException e) {
            if (!reLogonAfterConnectionFailure(e)) {
                throw new SaSystemException(e.getMessage());
            }
            try {
                removeFromFolder(getToken(), folderTableDDC, documentSysRowId, documentDDC, folderId);
            } catch (RemoteException e1) {
                throw new SaSystemException("removeFromFolder failed: " + e1.getMessage());
            }
        }
    }

    @Override
    public List<SaDocumentInfo> searchFolderDocuments(String folderTableDDC, String folderId, SaQueryInfo hqlFilter)
            throws SaSystemException, SaAuthenticationException, SaDDCException {
        // The query info object is passed to both attempts unchanged.
        List<SaDocumentInfo> result = null;
        try {
            result = searchFolderDocuments(getToken(), folderTableDDC, folderId, hqlFilter);
        } catch (RemoteException e) {
            if (!reLogonAfterConnectionFailure(e)) {
                throw new SaSystemException(e.getMessage());
            }
            try {
                result = searchFolderDocuments(getToken(), folderTableDDC, folderId, hqlFilter);
            } catch (RemoteException e1) {
                throw new SaSystemException("searchFolderDocuments failed: " + e1.getMessage());
            }
        }
        return result;
    }

    @Override
    public void setFolderAcl(String folderTableDDC, String folderId, String aclName)
            throws SaSystemException, SaAuthenticationException, SaDDCException {
        // The ACL name is resent on the retry exactly as given.
        try {
            setFolderAcl(getToken(), folderTableDDC, folderId, aclName);
        } catch (RemoteException e) {
            if (!reLogonAfterConnectionFailure(e)) {
                throw new SaSystemException(e.getMessage());
            }
            try {
                setFolderAcl(getToken(), folderTableDDC, folderId, aclName);
            } catch (RemoteException e1) {
                throw new SaSystemException("createFolder failed: " + e1.getMessage());
            }
        }
    }

    @Override
    public void updateFolder(String folderTableDDC, String folderId, List<SaPropertyValue> values)
            throws SaSystemException, SaAuthenticationException, SaDDCException {
        // The same values list goes to both attempts.
        try {
            updateFolder(getToken(), folderTableDDC, folderId, values);
        } catch (RemoteException e) {
            if (!reLogonAfterConnectionFailure(e)) {
                throw new SaSystemException(e.getMessage());
            }
            try {
                updateFolder(getToken(), folderTableDDC, folderId, values);
            } catch (RemoteException e1) {
                throw new SaSystemException("updateFolder failed: " + e1.getMessage());
            }
        }
    }

    /**
     * Same inverted retry layout as copyFolder. An unrecoverable first failure ends with its own
     * message.
     */
    @Override
    public SaFolderClass getFolderClass(String className) throws SaSystemException, SaAuthenticationException, SaDDCException {
        try {
            return getFolderClass(getToken(), className);
        } catch (RemoteException e) {
            if (reLogonAfterConnectionFailure(e)) {
                try {
                    return getFolderClass(getToken(), className);
                } catch (RemoteException e1) {
                    throw new SaSystemException("getFolderClass failed: " + e1.getMessage());
                }
            }
            throw new SaSystemException(e.getMessage());
        }
    }

    /**
     * Only authentication failures surface with their own type; everything else, including a
     * failed retry, becomes SaSystemException.
     */
    @Override
    public Set<SaFolderClass> searchFolderClass(SaFolderClassSearchInfo searchInfo)
            throws SaSystemException, SaAuthenticationException {
        try {
            return searchFolderClass(getToken(), searchInfo);
        } catch (RemoteException e) {
            if (reLogonAfterConnectionFailure(e)) {
                try {
                    return searchFolderClass(getToken(), searchInfo);
                } catch (RemoteException e1) {
                    throw new SaSystemException("searchFolderClass failed: " + e1.getMessage());
                }
            }
            throw new SaSystemException(e.getMessage());
        }
    }

    /**
     * Retries once after relogon like the others. Both failure paths use the bare exception
     * message, with no operation prefix.
     */
    @Override
    public Set<FolderUpdateInfo> getFolderUpdateInfo(Map<String, Long> folderIds)
            throws SaSystemException, SaAuthenticationException {
        try {
            return getFolderUpdateInfo(getToken(), folderIds);
        } catch (RemoteException e) {
            if (reLogonAfterConnectionFailure(e)) {
                try {
                    return getFolderUpdateInfo(getToken(), folderIds);
                } catch (RemoteException e1) {
                    throw new SaSystemException(e1.getMessage());
                }
            }
            throw new SaSystemException(e.getMessage());
        }
    }

    /**
     * Fetches update info for the folders in the map, whose Long values are forwarded unchanged.
     * Only an authentication cause is mapped; any other ServerException becomes SaSystemException
     * with the outer message.
     */
    private Set<FolderUpdateInfo> getFolderUpdateInfo(int token, Map<String, Long> folderIds)
            throws SaSystemException, SaAuthenticationException, RemoteException {
        try {
            return appl.getFolderUpdateInfo(getToken(), folderIds);
        } catch (ServerException e) {
            Throwable ex = e.getCause();
            if (ex instanceof SaRMIAuthenticationException) {
                throw new SaAuthenticationException(ex.getMessage(), ex);
            }

            throw new SaSystemException(e.getMessage());
        }
    }
}
