/*
 * Adapts the workflow operations of a remote service object, reached through the inherited appl
 * field, to the connector's own checked exceptions, and adds one reconnect-and-retry for most
 * reads and settings. Each public method takes the session token from getToken() and hands it to a
 * private overload of the same name. That overload makes the remote call and translates a
 * ServerException by its cause: an SaRMIAuthenticationException becomes SaAuthenticationException,
 * some workflow causes become SaWorkflowException, and the rest become SaSystemException. Any
 * other RemoteException leaves the overload untranslated, and the public method asks
 * reLogonAfterConnectionFailure whether to repeat the call once. executeCommand, addComment and
 * addHistory call the remote object directly and never retry.
 */
package com.sydador.connector.rmi;

import com.sydador.common.lang.criterion.Criterion;
import com.sydador.common.lang.iterator.Iterators;
import com.sydador.constants.SaWFConstants;
import com.sydador.exception.SaAuthenticationException;
import com.sydador.exception.SaSystemException;
import com.sydador.exception.wf.SaWorkflowException;
import com.sydador.intf.wf.BoxDefinition;
import com.sydador.intf.wf.CommandInfo;
import com.sydador.intf.wf.CommentInfo;
import com.sydador.intf.wf.ContextInfo;
import com.sydador.intf.wf.HistoryInfo;
import com.sydador.intf.wf.TaskAuditInfo;
import com.sydador.intf.wf.TaskInfo;
import com.sydador.rmi.serverexception.SaRMIAuthenticationException;
import com.sydador.rmi.serverexception.SaRMIDDCException;
import com.sydador.rmi.serverexception.SaRMIHibernateExeption;
import com.sydador.rmi.serverexception.wf.SaRMIWorkflowException;
import com.sydador.wf.BoxCount;
import com.sydador.wf.BoxCountType;

import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The appl field and the getToken and reLogonAfterConnectionFailure methods used throughout are
 * not declared here; this class adds no fields of its own and only routes calls and translates
 * their exceptions.
 */
public abstract class AbstractWfRMIClientCommand extends AbstractQueryRMIClientCommand {

    // ------------------------------------------------------------------------------------
    // Wf

    
    private List<TaskInfo> getTaskList(int token, int[] ids, String filter, Map<String, Object> parameter) throws SaAuthenticationException, SaSystemException, RemoteException {
        // ServerException is a subclass of RemoteException, so catching it here means only other
        // RemoteExceptions, such as connection failures, reach the public method's retry logic; a
        // server-side failure is never retried.
        try {
            return appl.getTaskList(token, ids, filter, parameter);
        } catch (ServerException e) {
            // ServerException carries the server's exception as its cause, so the type test is
            // made on getCause() rather than on the caught exception itself.
            Throwable ex = e.getCause();
            if (ex instanceof SaRMIAuthenticationException) {
                throw new SaAuthenticationException(ex.getMessage(), ex);
            }
            // Here the new SaSystemException gets only the ServerException's message and no cause,
            // so the server-side stack trace does not travel with it, whereas getTask and most
            // other overloads attach the throwable as cause.
            throw new SaSystemException(e.getMessage());
        }
    }

    /**
     * Same translation as the task-list overload: authentication causes keep their own type as
     * SaAuthenticationException, and everything else collapses into a message-only
     * SaSystemException.
     */
    private List<TaskAuditInfo> getTaskAuditList(int token, int[] ids, String filter, Map<String, Object> parameter)
    		throws SaAuthenticationException, SaSystemException, RemoteException {
	    try {
	        return appl.getTaskAuditList(token, ids, filter, parameter);
	    } catch (ServerException e) {
	        Throwable ex = e.getCause();
	        if (ex instanceof SaRMIAuthenticationException) {
	            throw new SaAuthenticationException(ex.getMessage(), ex);
	        }
	        throw new SaSystemException(e.getMessage());
	    }
	
	}

    /**
     * Unlike the list lookups, known server causes keep their own message and are attached as
     * cause, while an unrecognised cause falls back to the ServerException's message with the
     * ServerException itself attached.
     */
    private TaskInfo getTask(int token, String taskID) throws SaAuthenticationException, SaSystemException, RemoteException {
        try {
            return appl.getTask(token, taskID);
        } catch (ServerException e) {
            Throwable ex = e.getCause();
            if (ex instanceof SaRMIAuthenticationException) {
                throw new SaAuthenticationException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIDDCException) {
                throw new SaSystemException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIHibernateExeption) {
                throw new SaSystemException(ex.getMessage(), ex);
            } else {
                throw new SaSystemException(e.getMessage(), e);
            }
        }
    }

    /**
     * Mirrors getTask, asking the server for the parent of the given task instead of the task
     * itself; the same cause types map to the same exceptions.
     */
    private TaskInfo getParentTask(int token, String taskID) throws SaAuthenticationException, SaSystemException, RemoteException {
        try {
            return appl.getParentTask(token, taskID);
        } catch (ServerException e) {
            Throwable ex = e.getCause();
            if (ex instanceof SaRMIAuthenticationException) {
                throw new SaAuthenticationException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIDDCException) {
                throw new SaSystemException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIHibernateExeption) {
                throw new SaSystemException(ex.getMessage(), ex);
            } else {
                throw new SaSystemException(e.getMessage(), e);
            }
        }
    }

    /**
     * Criterion that getCommandInfos uses to keep only transition commands. Both bounds of the
     * range count, so an id equal to WF_ASSIGNTOME passes while one below WF_FORWARD does not. An
     * entry whose getCommand() returns null is rejected before getId() is reached because &&
     * short-circuits. The class holds no state, so a new instance per call is interchangeable with
     * any other.
     */
    private static class IsTransitionCommand implements Criterion<CommandInfo> {
        @Override
        public boolean isSatisfiedBy(CommandInfo commandInfo) {
        	// Transition commands have ids from WF_FORWARD up to WF_ASSIGNTOME
    		return commandInfo.getCommand() != null &&
    				commandInfo.getCommand().getId() >= SaWFConstants.CommandId.WF_FORWARD.getId() &&
    				commandInfo.getCommand().getId() <= SaWFConstants.CommandId.WF_ASSIGNTOME.getId();
        }
    }

    /**
     * Fetches every command the server offers for the task and, when transitionsOnly is true,
     * narrows them with IsTransitionCommand. A workflow cause is reported here as
     * SaSystemException, not SaWorkflowException, since this method does not declare the latter.
     */
    private Collection<CommandInfo> getCommandInfos(int token, String taskUID, boolean transitionsOnly)
    		throws SaAuthenticationException, SaSystemException, RemoteException {
        try {
            Collection<CommandInfo> commands = appl.getCommandInfos(token, taskUID);
            // With no filtering, the server's collection is returned as is, so callers receive the
            // same object the remote call produced.
            if (!transitionsOnly) {
            	return commands;
            } else {
            	// Filtering writes into a fresh ArrayList, so the server result is not modified
            	// and the caller gets a separate collection holding only the matching commands,
            	// empty when none match.
            	Collection<CommandInfo> transitionCommands = new ArrayList<CommandInfo>();
            	Iterators.filter(commands.iterator(), new IsTransitionCommand(), transitionCommands);
            	return transitionCommands;
            }
        } catch (ServerException e) {
            Throwable ex = e.getCause();
            if (ex instanceof SaRMIAuthenticationException) {
                throw new SaAuthenticationException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIWorkflowException) {
                throw new SaSystemException(ex.getMessage(), ex);
            } else {
                throw new SaSystemException(e.getMessage(), e);
            }
        }
    }

    /**
     * Four cases are told apart, but workflow, DDC and Hibernate causes all end as
     * SaSystemException carrying the server cause, so callers can distinguish them only through
     * the wrapped cause, not by exception type.
     */
    private List<BoxDefinition> getBoxDefinitions(int token) throws SaAuthenticationException, SaSystemException, RemoteException {
        try {
            return appl.getBoxDefinitions(token);
        } catch (ServerException e) {
            Throwable ex = e.getCause();
            if (ex instanceof SaRMIAuthenticationException) {
                throw new SaAuthenticationException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIWorkflowException) {
                throw new SaSystemException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIDDCException) {
                throw new SaSystemException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIHibernateExeption) {
                throw new SaSystemException(ex.getMessage(), ex);
            } else {
                throw new SaSystemException(e.getMessage(), e);
            }
        }
    }

    /**
     * Same mapping as getBoxDefinitions; the box id, count type and parameter map are passed to
     * the remote call unchanged, and this method checks none of them.
     */
    private BoxCount getBoxCount(int token, int boxId, BoxCountType type, Map<String, Object> parameters)
    		throws SaAuthenticationException, SaSystemException, RemoteException {
        try {
            return appl.getBoxCount(token, boxId, type, parameters);
        } catch (ServerException e) {
            Throwable ex = e.getCause();
            if (ex instanceof SaRMIAuthenticationException) {
                throw new SaAuthenticationException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIWorkflowException) {
                throw new SaSystemException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIDDCException) {
                throw new SaSystemException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIHibernateExeption) {
                throw new SaSystemException(ex.getMessage(), ex);
            } else {
                throw new SaSystemException(e.getMessage(), e);
            }
        }
    }

    /**
     * Here a workflow cause becomes SaWorkflowException, which is why this overload and its public
     * counterpart declare it, letting callers handle workflow errors separately from system
     * failures.
     */
    private List<CommentInfo> getCommentInfos(int token, String taskUID) throws SaAuthenticationException, SaSystemException, SaWorkflowException, RemoteException {
        try {
            return appl.getCommentInfos(token, taskUID);
        } catch (ServerException e) {
            Throwable ex = e.getCause();
            if (ex instanceof SaRMIAuthenticationException) {
                throw new SaAuthenticationException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIWorkflowException) {
                throw new SaWorkflowException(ex.getMessage(), ex);
            } else {
                throw new SaSystemException(e.getMessage(), e);
            }
        }
    }

    /**
     * Same translation as getCommentInfos, for the history entries of one task.
     */
    private List<HistoryInfo> getHistoryInfos(int token, String taskUID) throws SaAuthenticationException, SaSystemException, SaWorkflowException, RemoteException {
        try {
            return appl.getHistoryInfos(token, taskUID);
        } catch (ServerException e) {
            Throwable ex = e.getCause();
            if (ex instanceof SaRMIAuthenticationException) {
                throw new SaAuthenticationException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIWorkflowException) {
                throw new SaWorkflowException(ex.getMessage(), ex);
            } else {
                throw new SaSystemException(e.getMessage(), e);
            }
        }
    }

    /**
     * Keyed by a document UID instead of a task UID and returns a list of history lists; the
     * exception translation matches getHistoryInfos.
     */
    private List<List<HistoryInfo>> getCompleteHistoryInfos(int token, String docUID) throws SaAuthenticationException, SaSystemException,
        SaWorkflowException, RemoteException {
	
	    try {
	        return appl.getCompleteHistoryInfos(token, docUID);
	    } catch (ServerException e) {
	        Throwable ex = e.getCause();
	        if (ex instanceof SaRMIAuthenticationException) {
	            throw new SaAuthenticationException(ex.getMessage(), ex);
	        } else if (ex instanceof SaRMIWorkflowException) {
	            throw new SaWorkflowException(ex.getMessage(), ex);
	        } else {
	            throw new SaSystemException(e.getMessage(), e);
	        }
	    }
	}

    /**
     * Translates like the comment and history lookups, so a workflow cause again surfaces as
     * SaWorkflowException.
     */
    private List<String> getWorkflowDefinitions(int token) throws SaAuthenticationException, SaSystemException, SaWorkflowException, RemoteException {
        try {
            return appl.getWorkflowDefinitions(token);
        } catch (ServerException e) {
            Throwable ex = e.getCause();
            if (ex instanceof SaRMIAuthenticationException) {
                throw new SaAuthenticationException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIWorkflowException) {
                throw new SaWorkflowException(ex.getMessage(), ex);
            } else {
                throw new SaSystemException(e.getMessage(), e);
            }
        }
    }

    /**
     * The out-of-office and substitute accessors distinguish only authentication failures; every
     * other server cause becomes SaSystemException with the ServerException attached as cause.
     */
    private boolean getOutOfOffice(int token) throws SaAuthenticationException, SaSystemException, RemoteException {
        try {
            return appl.getOutOfOffice(token);
        } catch (ServerException e) {
            Throwable ex = e.getCause();
            if (ex instanceof SaRMIAuthenticationException) {
                throw new SaAuthenticationException(ex.getMessage(), ex);
            } else {
                throw new SaSystemException(e.getMessage(), e);
            }
        }
    }

    private String getSubstitute(int token) throws SaAuthenticationException, SaSystemException, RemoteException {
        try {
            return appl.getSubstitute(token);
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
     * Returns nothing, so success is silent and a failure surfaces only through the exceptions
     * thrown below.
     */
    private void setOutOfOffice(int token, boolean isOutOfOffice) throws SaAuthenticationException, SaSystemException, RemoteException {
        try {
            appl.setOutOfOffice(token, isOutOfOffice);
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
     * substituteName is sent as given; this method does not check it for null or emptiness.
     */
    private void setSubstitute(int token, String substituteName) throws SaAuthenticationException, SaSystemException, RemoteException {
        try {
            appl.setSubstitute(token, substituteName);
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
     * Returns the user names the server matches against the filter; only authentication failures
     * keep their own exception type.
     */
    private List<String> getUsers(int token, String filter) throws SaAuthenticationException, SaSystemException, RemoteException {
        try {
            return appl.getUsers(token, filter);
        }
	    catch (ServerException e) {
	        Throwable ex = e.getCause();
	        if (ex instanceof SaRMIAuthenticationException) {
	            throw new SaAuthenticationException(ex.getMessage(), ex);
	        } else {
	            throw new SaSystemException(e.getMessage(), e);
	        }
	    }
	}

    /**
     * Each public read follows this shape: try once with the current token, and on a
     * RemoteException that escaped the helper let reLogonAfterConnectionFailure decide whether one
     * retry is made. Only RemoteException is caught here, so exceptions the helper has already
     * translated pass straight through to the caller.
     */
    @Override
    public List<TaskInfo> getTaskList(int[] ids, String filter, Map<String, Object> parameter) throws SaAuthenticationException, SaSystemException {
    	try {
            // getToken() is evaluated inside the try, so this first attempt uses whatever token
            // the session holds at the time of the call.
            return getTaskList(getToken(), ids, filter, parameter);
        } catch (RemoteException e) {
            if (reLogonAfterConnectionFailure(e)) {
                try {
                    // The retry calls getToken() again rather than reusing a saved value, so it
                    // sends whatever token is current after reLogonAfterConnectionFailure returned
                    // true.
                    return getTaskList(getToken(), ids, filter, parameter);
                } catch (RemoteException ex) {
                    // There is no second re-logon: a failure on the retry becomes
                    // SaSystemException with the retry's message only, and the first failure is
                    // dropped.
                    throw new SaSystemException(ex.getMessage());
                }
            } else {
                // When the re-logon check returns false, the original connection failure is
                // reported, again by message only.
                throw new SaSystemException(e.getMessage());
            }
        }
    }

    /**
     * Follows the getTaskList retry pattern for audit entries, forwarding ids, filter and
     * parameters unchanged to both attempts.
     */
    @Override
    public List<TaskAuditInfo> getTaskAuditList(int[] ids, String filter, Map<String, Object> parameter)
    		throws SaAuthenticationException, SaSystemException {
    	try {
	        return getTaskAuditList(getToken(), ids, filter, parameter);
	    } catch (RemoteException e) {
	        if (reLogonAfterConnectionFailure(e)) {
	            try {
	                return getTaskAuditList(getToken(), ids, filter, parameter);
	            } catch (RemoteException ex) {
	                throw new SaSystemException(ex.getMessage());
	            }
	        } else {
	            throw new SaSystemException(e.getMessage());
	        }
	    }
	}

    /**
     * Retry wrapper for getTask; server errors the helper has translated, including DDC and
     * Hibernate causes, are not retried.
     */
    @Override
    public TaskInfo getTask(String taskID) throws SaAuthenticationException, SaSystemException {
    	try {
            return getTask(getToken(), taskID);
        } catch (RemoteException e) {
            if (reLogonAfterConnectionFailure(e)) {
                try {
                    return getTask(getToken(), taskID);
                } catch (RemoteException ex) {
                    throw new SaSystemException(ex.getMessage());
                }
            } else {
                throw new SaSystemException(e.getMessage());
            }
        }
    }

    /**
     * Same retry wrapper for the parent task lookup.
     */
    @Override
    public TaskInfo getParentTask(String taskID) throws SaAuthenticationException, SaSystemException {
    	try {
            return getParentTask(getToken(), taskID);
        } catch (RemoteException e) {
            if (reLogonAfterConnectionFailure(e)) {
                try {
                    return getParentTask(getToken(), taskID);
                } catch (RemoteException ex) {
                    throw new SaSystemException(ex.getMessage());
                }
            } else {
                throw new SaSystemException(e.getMessage());
            }
        }
    }

    /**
     * This single-argument overload always requests transitions only, so it never returns commands
     * outside the IsTransitionCommand range; the two-argument form with false yields the full set.
     */
    @Override
    public Collection<CommandInfo> getCommandInfos(String taskUID) throws SaAuthenticationException, SaSystemException {
    	try {
            return getCommandInfos(getToken(), taskUID, true);
        } catch (RemoteException e) {
            if (reLogonAfterConnectionFailure(e)) {
                try {
                    return getCommandInfos(getToken(), taskUID, true);
                } catch (RemoteException ex) {
                    throw new SaSystemException(ex.getMessage());
                }
            } else {
                throw new SaSystemException(e.getMessage());
            }
        }
    }

    /**
     * transitionsOnly is passed to both attempts, so the retry filters exactly as the first call
     * would have.
     */
    @Override
    public Collection<CommandInfo> getCommandInfos(String taskUID, boolean transitionsOnly)
    		throws SaAuthenticationException, SaSystemException {
    	try {
            return getCommandInfos(getToken(), taskUID, transitionsOnly);
        } catch (RemoteException e) {
            if (reLogonAfterConnectionFailure(e)) {
                try {
                    return getCommandInfos(getToken(), taskUID, transitionsOnly);
                } catch (RemoteException ex) {
                    throw new SaSystemException(ex.getMessage());
                }
            } else {
                throw new SaSystemException(e.getMessage());
            }
        }
    }

    /**
     * Retry wrapper for the box definitions, with the usual single retry and message-only
     * SaSystemException.
     */
    @Override
    public List<BoxDefinition> getBoxDefinitions() throws SaAuthenticationException, SaSystemException {
        try {
            return getBoxDefinitions(getToken());
        } catch (RemoteException e) {
            if (reLogonAfterConnectionFailure(e)) {
                try {
                    return getBoxDefinitions(getToken());
                } catch (RemoteException ex) {
                    throw new SaSystemException(ex.getMessage());
                }
            } else {
                throw new SaSystemException(e.getMessage());
            }
        }
    }


    /**
     * Retry wrapper for box counts; the same box id, type and parameter map reach the server again
     * on retry.
     */
    @Override
    public BoxCount getBoxCount(int boxId, BoxCountType type, Map<String, Object> parameters) throws SaAuthenticationException, SaSystemException {
        try {
            return getBoxCount(getToken(), boxId, type, parameters);
        } catch (RemoteException e) {
            if (reLogonAfterConnectionFailure(e)) {
                try {
                    return getBoxCount(getToken(), boxId, type, parameters);
                } catch (RemoteException ex) {
                    throw new SaSystemException(ex.getMessage());
                }
            } else {
                throw new SaSystemException(e.getMessage());
            }
        }
    }

    /**
     * Unlike the reads, command execution is attempted exactly once: a connection failure is not
     * followed by reLogonAfterConnectionFailure or a second call, so the command is never sent
     * twice from here.
     */
    @Override
    public String executeCommand(ContextInfo contextInfo) throws SaAuthenticationException, SaSystemException, SaWorkflowException {
        // appl is called directly instead of through a private overload, so the ServerException
        // translation lives here; its catch has to precede the RemoteException catch because
        // ServerException is a subclass, and the reverse order would not compile.
        try {
            return appl.executeCommand(getToken(), contextInfo);
        } catch (ServerException e) {
            Throwable ex = e.getCause();
            if (ex instanceof SaRMIAuthenticationException) {
                throw new SaAuthenticationException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIWorkflowException) {
                throw new SaWorkflowException(ex.getMessage(), ex);
            } else {
                // An unrecognised server cause is reported by message only, with the operation
                // name prefixed, giving "executeCommand failed: " followed by the
                // ServerException's message.
                throw new SaSystemException("executeCommand failed: " + e.getMessage());
            }
        } catch (RemoteException e) {
            // Any other RemoteException, connection failures included, is reported the same way
            // without a retry.
            throw new SaSystemException("executeCommand failed: " + e.getMessage());
        }
    }

    /**
     * Posts a comment on a task at the given level with the same single-attempt translation as
     * executeCommand; the level is forwarded without any check.
     */
    @Override
    public void addComment(String comment, String taskUID, int level) throws SaAuthenticationException, SaSystemException, SaWorkflowException {
        try {
            appl.addComment(getToken(), comment, taskUID, level);
        } catch (ServerException e) {
            Throwable ex = e.getCause();
            if (ex instanceof SaRMIAuthenticationException) {
                throw new SaAuthenticationException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIWorkflowException) {
                throw new SaWorkflowException(ex.getMessage(), ex);
            } else {
                throw new SaSystemException("addComment failed: " + e.getMessage());
            }
        } catch (RemoteException e) {
            throw new SaSystemException("addComment failed: " + e.getMessage());
        }
    }

    /**
     * Appends a history entry to a task; like addComment it is attempted once and prefixes system
     * errors with "addHistory failed: ".
     */
    @Override
    public void addHistory(String description, String taskUID) throws SaAuthenticationException, SaSystemException, SaWorkflowException {
        try {
            appl.addHistory(getToken(), description, taskUID);
        } catch (ServerException e) {
            Throwable ex = e.getCause();
            if (ex instanceof SaRMIAuthenticationException) {
                throw new SaAuthenticationException(ex.getMessage(), ex);
            } else if (ex instanceof SaRMIWorkflowException) {
                throw new SaWorkflowException(ex.getMessage(), ex);
            } else {
                throw new SaSystemException("addHistory failed: " + e.getMessage());
            }
        } catch (RemoteException e) {
            throw new SaSystemException("addHistory failed: " + e.getMessage());
        }
    }
    
    /**
     * Retry wrapper for comments; SaWorkflowException from the helper passes through untouched
     * because only RemoteException is caught.
     */
    @Override
    public List<CommentInfo> getCommentInfos(String taskUID) throws SaAuthenticationException, SaSystemException, SaWorkflowException {
        try {
            return getCommentInfos(getToken(), taskUID);
        } catch (RemoteException e) {
            if (reLogonAfterConnectionFailure(e)) {
                try {
                    return getCommentInfos(getToken(), taskUID);
                } catch (RemoteException ex) {
                    throw new SaSystemException(ex.getMessage());
                }
            } else {
                throw new SaSystemException(e.getMessage());
            }
        }
    }

    /**
     * Retry wrapper for one task's history.
     */
    @Override
    public List<HistoryInfo> getHistoryInfos(String taskUID) throws SaAuthenticationException, SaSystemException, SaWorkflowException {
    	try {
            return getHistoryInfos(getToken(), taskUID);
        } catch (RemoteException e) {
            if (reLogonAfterConnectionFailure(e)) {
                try {
                    return getHistoryInfos(getToken(), taskUID);
                } catch (RemoteException ex) {
                    throw new SaSystemException(ex.getMessage());
                }
            } else {
                throw new SaSystemException(e.getMessage());
            }
        }
    }

    /**
     * Retry wrapper for the whole-document history, keyed by docUID.
     */
    @Override
    public List<List<HistoryInfo>> getCompleteHistoryInfos(String docUID) throws SaAuthenticationException, SaSystemException,
        SaWorkflowException {
	
	    try {
	        return getCompleteHistoryInfos(getToken(), docUID);
	    } catch (RemoteException e) {
	        if (reLogonAfterConnectionFailure(e)) {
	            try {
	                return getCompleteHistoryInfos(getToken(), docUID);
	            } catch (RemoteException ex) {
	                throw new SaSystemException(ex.getMessage());
	            }
	        } else {
	            throw new SaSystemException(e.getMessage());
	        }
	    }
	}

    /**
     * Retry wrapper for the workflow definition names.
     */
    @Override
    public List<String> getWorkflowDefinitions() throws SaAuthenticationException, SaSystemException, SaWorkflowException {
        try {
            return getWorkflowDefinitions(getToken());
        } catch (RemoteException e) {
            if (reLogonAfterConnectionFailure(e)) {
                try {
                    return getWorkflowDefinitions(getToken());
                } catch (RemoteException ex) {
                    throw new SaSystemException(ex.getMessage());
                }
            } else {
                throw new SaSystemException(e.getMessage());
            }
        }
    }

    /**
     * Retry wrapper for the out-of-office flag; the primitive boolean result leaves no null case
     * for callers.
     */
    @Override
    public boolean getOutOfOffice() throws SaAuthenticationException, SaSystemException {
        try {
            return getOutOfOffice(getToken());
        } catch (RemoteException e) {
            if (reLogonAfterConnectionFailure(e)) {
                try {
                    return getOutOfOffice(getToken());
                } catch (RemoteException ex) {
                    throw new SaSystemException(ex.getMessage());
                }
            } else {
                throw new SaSystemException(e.getMessage());
            }
        }
    }

    /**
     * Retry wrapper for the substitute's name, which the helper returns as the server gives it.
     */
    @Override
    public String getSubstitute() throws SaAuthenticationException, SaSystemException {
        try {
            return getSubstitute(getToken());
        } catch (RemoteException e) {
            if (reLogonAfterConnectionFailure(e)) {
                try {
                    return getSubstitute(getToken());
                } catch (RemoteException ex) {
                    throw new SaSystemException(ex.getMessage());
                }
            } else {
                throw new SaSystemException(e.getMessage());
            }
        }
    }

    /**
     * The retry resends the same isOutOfOffice value together with the token current at that
     * moment.
     */
    @Override
    public void setOutOfOffice(boolean isOutOfOffice) throws SaAuthenticationException, SaSystemException {
        try {
            setOutOfOffice(getToken(), isOutOfOffice);
        } catch (RemoteException e) {
            if (reLogonAfterConnectionFailure(e)) {
                try {
                    setOutOfOffice(getToken(), isOutOfOffice);
                } catch (RemoteException ex) {
                    throw new SaSystemException(ex.getMessage());
                }
            } else {
                throw new SaSystemException(e.getMessage());
            }
        }
    }

    /**
     * Retry wrapper for setting the substitute; both attempts send the same name.
     */
    @Override
    public void setSubstitute(String substituteName) throws SaAuthenticationException, SaSystemException {
        try {
            setSubstitute(getToken(), substituteName);
        } catch (RemoteException e) {
            if (reLogonAfterConnectionFailure(e)) {
                try {
                    setSubstitute(getToken(), substituteName);
                } catch (RemoteException ex) {
                    throw new SaSystemException(ex.getMessage());
                }
            } else {
                throw new SaSystemException(e.getMessage());
            }
        }
    }

    /**
     * Retry wrapper for the user lookup, with the same single retry and a message-only
     * SaSystemException if the second attempt also fails to connect.
     */
    @Override
    public List<String> getUsers(String filter) throws SaAuthenticationException, SaSystemException {
        try {
            return getUsers(getToken(), filter);
        } catch (RemoteException e) {
            if (reLogonAfterConnectionFailure(e)) {
                try {
                    return getUsers(getToken(), filter);
                } catch (RemoteException ex) {
                    throw new SaSystemException(ex.getMessage());
                }
            } else {
                throw new SaSystemException(e.getMessage());
            }
        }
    }
}
