/*
 * Wraps one workflow task and forwards each operation to the connector, addressed by the task UID
 * held in the task's process info. The constructor stores the connector, task info and user name,
 * then loads the command list at once. Each execute method builds a command info and hands it to
 * executeCommand, which fills a context (user or alias, per-command date, transition or activity,
 * sync, trusted, working time, comment), sends it, and then either reloads the task or marks it
 * invalid. Most public methods first call check(), so once a task is invalid they throw instead of
 * reaching the connector. History and comments are fetched again on each read.
 */
package com.sydador.connector.wf;

import com.sydador.common.logging.Logger;
import com.sydador.connector.SaClassicConnectorImpl;
import com.sydador.constants.SaWFConstants.CommandId;
import com.sydador.exception.SaAuthenticationException;
import com.sydador.exception.SaDDCException;
import com.sydador.exception.SaSystemException;
import com.sydador.exception.wf.SaWorkflowException;
import com.sydador.exception.wf.SaWorkflowRefreshException;
import com.sydador.intf.SaPropertyValue;
import com.sydador.intf.SaSaveInfo;
import com.sydador.intf.wf.ActorInfo;
import com.sydador.intf.wf.AttachmentInfo;
import com.sydador.intf.wf.CommandInfo;
import com.sydador.intf.wf.CommentInfo;
import com.sydador.intf.wf.ContextInfo;
import com.sydador.intf.wf.HistoryInfo;
import com.sydador.intf.wf.ProcessInfo;
import com.sydador.intf.wf.TaskInfo;
import com.sydador.operations.workflow.ReadSelectableUsersForTransition;
import com.sydador.rmi.ContextInfoImpl;
import com.sydador.util.HistoryToXML;
import com.sydador.wf.ActorInfoImpl;
import com.sydador.wf.AttachmentInfoImpl;
import com.sydador.wf.CommandInfoImpl;
import com.sydador.wf.CommentSorter;
import com.sydador.wf.HistorySorter;
import com.sydador.wf.ProcessInfoImpl;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * An instance of class SaWFTaskImpl represents a task in a workflow.
 */
public class SaWFTaskImpl implements SaWFTask {

	/**
	 * The logger.
	 */
	private static final Logger LOGGER = Logger
			.getLogger(SaWFTaskImpl.class);

	/**
	 * Reference to the connector.
	 */
	private final SaClassicConnectorImpl conn;

	/**
	 * The task information.
	 */
	private TaskInfo info;

	/**
	 * Synchronous mode
	 */
	private boolean sync = true;

	/**
	 * Commands may be executed trusted.
	 */
	private boolean trusted = false;

	/**
	 * Actor whose name is used instead of the next actor's when executing
	 * a command.
	 */
	private ActorInfo aliasUser = null;

	/**
	 * Comments of this Task
	 */
	private CommentInfo[] comments = new CommentInfo[0];
	/**
	 * Information about the commands.
	 */
	private Map<CommandId, CommandInfo> cmdInfos;

	/**
	 * Information about the commands, cached.
	 */
	private Collection<CommandInfo> cmdResult;

	/**
	 * Transition mode command cache.
	 */
	private boolean cmdTransitionMode;
	/**
	 * Comment to be passed to a command.
	 */
	private String comment = "";

	/**
	 * Working time to be set.
	 */
	private int workingTime = 0;

	/**
	 * The actual user.
	 */
	private final String actualUser;

	/**
	 * History infos of the task.
	 */
	private HistoryInfo[] history;

	/**
	 * Validity flag
	 */
	private boolean isValid = true;

	/**
	 * Actor whose full name is put into the context as its alias, next to the user name; null
	 * means no alias is set. This differs from aliasUser, which replaces the user name itself.
	 */
	private ActorInfo alias;

	/**
	 * Constructor.
	 * 
	 * @param connector
	 *            Connector instance to handle requests.
	 * @param wfTaskInfo
	 *            Task info.
	 * @param user
	 *            The user name.
	 * @throws SaAuthenticationException
	 *             In case of interface error.
	 * @throws SaSystemException
	 *             In case of interface error.
	 * @throws SaWorkflowException
	 *             In case of task error.
	 */
	protected SaWFTaskImpl(final SaClassicConnectorImpl connector,
			final TaskInfo wfTaskInfo,
			final String user) throws SaAuthenticationException,
			SaSystemException, SaWorkflowException {

		this.conn = connector;
		this.info = wfTaskInfo;
		this.actualUser = user;
		// Starts with an empty map and transition mode true; because cmdResult is still null, the
		// next line fetches from the connector rather than reading a cache.
		this.cmdInfos = new HashMap<CommandId, CommandInfo>();
		this.cmdTransitionMode = true;
		// Loads the commands in transitions-only mode, the same mode the no-argument
		// getCommandInfos uses later, so the first such call reuses this result. A null wfTaskInfo
		// fails here through check() with "Task is null.", and connector errors propagate, so no
		// task object is built.
		this.getCommandInfos();
	}

	/**
	 * Check task for validity.
	 * 
	 * @throws SaWorkflowException
	 *             In case the task is null or invalid.
	 */
	private void check() throws SaWorkflowException {
		// info becomes null either from the constructor argument or from reload when the connector
		// finds no task; in the second case isValid is false too. This test runs first, so such a
		// task reports "Task is null." rather than "Task invalidated.".
		if (null == this.info) {
			throw new SaWorkflowException("Task is null.");
		}
		// isValid is set to false after an asynchronous command, or by reload when the task can no
		// longer be found.
		if (!this.isValid) {
			throw new SaWorkflowException("Task invalidated.");
		}
	}

	/**
	 * Reload task. In case the task cannot be loaded it is invalidated. In case
	 * the action fails an exception is thrown. If the task is still valid, its
	 * command infos are loaded as well.
	 * 
	 * @throws SaWorkflowException
	 *             In case the reload fails.
	 */
	private void reload() throws SaWorkflowException {
		try {
			// Reloads by the task ID, not the task UID that the other calls use.
			this.info = this.conn.getTask(this.info.getProcessInfo()
					.getTaskID());
			// A null answer invalidates the task and leaves info null; every call guarded by
			// check() then throws.
			this.isValid = null != this.info;
			if (this.isValid) {
				// Clears the cache so the next line fetches fresh commands instead of returning
				// the list from before the command ran. Any earlier all-commands result is
				// replaced by transitions-only mode.
				this.cmdResult = null;
				this.getCommandInfos();
			}
		} catch (final SaAuthenticationException ex) {
			// Reload runs only after a command has been sent, so the refresh exception lets a
			// caller tell that the command itself went out and only the reload failed.
			throw new SaWorkflowRefreshException(ex);
		} catch (final SaSystemException ex) {
			throw new SaWorkflowRefreshException(ex);
		}
	}

	/**
	 * Load the history and the comments contained in it.
	 * 
	 * @throws SaWorkflowException
	 *             In case of error.
	 */
	private void loadHistory() throws SaWorkflowException {

		try {
			// Fetches the history entries by task UID and orders them with HistorySorter.
			final List<HistoryInfo> hist = this.conn
					.getHistoryInfos(this.info.getProcessInfo().getTaskUID());
			this.history = hist.toArray(new HistoryInfo[hist.size()]);
			Arrays.sort(this.history, new HistorySorter());

			// Collects the comments of all history entries into one list. For example, entries
			// with two comments and one comment give three comments. An empty history gives empty
			// arrays.
			final List<CommentInfo> comm = new ArrayList<CommentInfo>();
			for (final HistoryInfo historyInfo : this.history) {
				final CommentInfo[] commentList = historyInfo.getComments();
				for (final CommentInfo ci :
						commentList) {
					comm.add(ci);
				}
			}
			// Replaces the comments field, so after a history read it holds the comments taken
			// from the history rather than those from loadComments; getHistoryXML2 relies on this
			// to pass comments that match the history.
			this.comments = comm.toArray(new CommentInfo[comm.size()]);
			Arrays.sort(this.comments, new CommentSorter());

		} catch (final SaAuthenticationException ex) {
			// Connector errors come out of every history read as a workflow exception.
			throw new SaWorkflowException(ex);
		} catch (final SaSystemException ex) {
			throw new SaWorkflowException(ex);
		}
	}

	/**
	 * Load Comments.
	 * 
	 * @throws SaWorkflowException
	 *             In case of error.
	 */
	private void loadComments() throws SaWorkflowException {

		try {
			// Fetches the comments directly by task UID, a different source from the comments
			// embedded in history entries. The field keeps whichever of the two was loaded last.
			final List<CommentInfo> commentList = this.conn
					.getCommentInfos(this.info.getProcessInfo().getTaskUID());
			this.comments = commentList.toArray(new CommentInfo[commentList
					.size()]);
			Arrays.sort(this.comments, new CommentSorter());

		} catch (final SaAuthenticationException ex) {
			throw new SaWorkflowException(ex);
		} catch (final SaSystemException ex) {
			throw new SaWorkflowException(ex);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sydador.connector.wf.SaWFTask#executeApprove(com.sydador.intf
	 * .wf.ActorInfo)
	 */
	@Override
	public void executeApprove(final ActorInfo nextActor)
			throws SaWorkflowException {
		// Approval goes to nextActor, or to the current user when nextActor is null, and carries
		// the comment stored by setComment, which is empty by default.
		final CommandInfo cmd = new CommandInfoImpl(CommandId.WF_APPROVE, null,
				true, 0, true, false);
		this.executeCommand(cmd, this.info.getProcessInfo().getProcessName(),
				nextActor, this.comment, null, 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sydador.connector.wf.SaWFTask#executeChangeOwner(com.sydador
	 * .intf.wf.ActorInfo)
	 */
	@Override
	public void executeChangeOwner(final ActorInfo newOwner)
			throws SaWorkflowException {
		// The new owner becomes the next actor of the command.
		final CommandInfo cmd = new CommandInfoImpl(CommandId.WF_CHANGEOWNER,
				null, true, 0, true, false);
		this.executeCommand(cmd, this.info.getProcessInfo().getProcessName(),
				newOwner, this.comment, null, 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydador.connector.wf.SaWFTask#executeCommand(com.sydador
	 * .intf.wf.CommandInfo, java.lang.String,
	 * com.sydador.intf.wf.ActorInfo, java.lang.String, java.util.Date, int)
	 */
	@Override
	public void executeCommand(final CommandInfo command,
			final String processName, ActorInfo nextActor,
			final String commentString, final Date escalationDate,
			final int activity) throws SaWorkflowException {

		// Rejects the call before anything is sent if the task was invalidated by an earlier
		// asynchronous command or a failed lookup.
		this.check();

		// Without an explicit next actor, the command is sent in the name of the user this task
		// was created for.
		if (null == nextActor) {
			nextActor = new ActorInfoImpl(this.actualUser);
		}

		String user = nextActor.getActorFullName();
		// An alias actor set with setAliasActor overrides the name. For example, with nextActor
		// "A" and aliasUser "B", the context carries "B".
		if (null != this.aliasUser) {
			user = this.aliasUser.getActorFullName();
		}

		final ContextInfo context = new ContextInfoImpl(
				user, processName, command.getCommand());
		
		// The alias from setAlias travels separately from the user name and does not replace it.
		if (this.alias != null) {
			context.setAlias(this.alias.getActorFullName());
		}
		
		// --- Fuellen von context
		if (command.getCommand() == CommandId.WF_APPROVE) {
			LOGGER.debug("Fire command " + command.getCommand().name());

		} else if (command.getCommand() == CommandId.WF_CHANGEOWNER) {
			LOGGER.debug("Fire command " + command.getCommand().name());

		} else if (command.getCommand() == CommandId.WF_ESCALATION) {
			LOGGER.debug("Fire command " + command.getCommand().name());
			context.setDate(escalationDate);

		} else if (command.getCommand() == CommandId.WF_FORWARD) {
			LOGGER.debug("Fire command " + command.getCommand().name());
			context.setTransition(command.getTransition());

		} else if (command.getCommand() == CommandId.WF_HOLD) {
			LOGGER.debug("Fire command " + command.getCommand().name());
			context.setDate(escalationDate);

		} else if (command.getCommand() == CommandId.WF_RESETHOLD) {
			LOGGER.debug("Fire command " + command.getCommand().name());

		} else if (command.getCommand() == CommandId.WF_NOTRESPONSIBLE) {
			LOGGER.debug("Fire command " + command.getCommand().name());

		} else if (command.getCommand() == CommandId.WF_PAUSE) {
			LOGGER.debug("Fire command " + command.getCommand().name());

		} else if (command.getCommand() == CommandId.WF_PUTBACK) {
			LOGGER.debug("Fire command " + command.getCommand().name());

		} else if (command.getCommand() == CommandId.WF_REJECT) {
			LOGGER.debug("Fire command " + command.getCommand().name());

		} else if (command.getCommand() == CommandId.WF_REMOVE) {
			LOGGER.debug("Fire command " + command.getCommand().name());

		} else if (command.getCommand() == CommandId.WF_REMOVENOTICE) {
			LOGGER.debug("Fire command " + command.getCommand().name());

		} else if (command.getCommand() == CommandId.WF_REWORK) {
			LOGGER.debug("Fire command " + command.getCommand().name());

		} else if (command.getCommand() == CommandId.WF_RUN) {
			LOGGER.debug("Fire command " + command.getCommand().name());

		} else if (command.getCommand() == CommandId.WF_SETNODE) {
			LOGGER.debug("Fire command " + command.getCommand().name());
			context.setActivity(activity);

		} else if (command.getCommand() == CommandId.WF_SETUSER) {
			LOGGER.debug("Fire command " + command.getCommand().name());

		} else if (command.getCommand() == CommandId.WF_REASSIGN) {
			LOGGER.debug("Fire command " + command.getCommand().name());

		} else if (command.getCommand() == CommandId.WF_ASSIGNTOME) {
			LOGGER.debug("Fire command " + command.getCommand().name());

		} else if (command.getCommand() == CommandId.WF_START) {
			// START is refused before the context is sent, so the task stays unchanged and valid.
			throw new SaWorkflowException(
					"Command start not supported from task.");

		} else if (command.getCommand() == CommandId.WF_TAKE) {
			LOGGER.debug("Fire command " + command.getCommand().name());

		} else if (command.getCommand() == CommandId.WF_TERMINATE) {
			LOGGER.debug("Fire command " + command.getCommand().name());

		} else {
			// An unlisted command is refused before sending, and the message shows the enum
			// ordinal rather than its name.
			throw new SaWorkflowException("Command "
					+ command.getCommand().ordinal() + " not supported.");
		}
		// --- Befuellen und Ausfuehren des Command
		context.setSync(this.sync);
		// The trusted flag and working time come from their setters; the working time is 0 unless
		// setWorkingTime was called.
		context.setTrusted(this.trusted);
		context.setWorkingTime(this.workingTime);

		// A null comment, as executeRemoveNotice passes, leaves the context comment unset. An
		// empty string is still set.
		if (commentString != null) {
			context.setComment(commentString);
		}

		// The task UID is passed as the attachment UID.
		context.setAttachmentUID(this.info.getProcessInfo().getTaskUID());

		try {
			// If sending fails, the exception is wrapped and no reload or invalidation takes
			// place, so the task keeps its earlier state.
			this.conn.executeCommand(context);
		} catch (final SaAuthenticationException ex) {
			throw new SaWorkflowException(ex);
		} catch (final SaSystemException ex) {
			throw new SaWorkflowException(ex);
		}

		LOGGER.debug("Fire command " + command.getCommand().name() + " done.");

		// --- Nach Ausfuehren der Kommandos
		if (this.sync) {
			// In synchronous mode the task info and command list are refreshed, so this object can
			// run the next command.
			this.reload();
		} else {
			// In asynchronous mode the result is not awaited, so the object is invalidated; later
			// guarded calls throw "Task invalidated." and a new task object must be obtained.
			this.isValid = false;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sydador.connector.wf.SaWFTask#executeDelegate(com.sydador.intf
	 * .wf.ActorInfo)
	 */
	@Override
	public void executeDelegate(final ActorInfo delegatee)
			throws SaWorkflowException {
		// Delegation is sent as the SETUSER command with the delegatee as next actor.
		final CommandInfo cmd = new CommandInfoImpl(CommandId.WF_SETUSER, null,
				true, 0, false, false);
		this.executeCommand(cmd, this.info.getProcessInfo().getProcessName(),
				delegatee, this.comment, null, 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydador.connector.wf.SaWFTask#executeReassign()
	 */
	@Override
	public void executeReassign() throws SaWorkflowException {
		// A null next actor means the command runs for the current user.
		final CommandInfo cmd = new CommandInfoImpl(CommandId.WF_REASSIGN,
				null, true, 0, false, false);
		this.executeCommand(cmd, this.info.getProcessInfo().getProcessName(),
				null, this.comment, null, 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydador.connector.wf.SaWFTask#executeAssignToMe()
	 */
	@Override
	public void executeAssignToMe() throws SaWorkflowException {
		// A null next actor means the command runs for the current user.
		final CommandInfo cmd = new CommandInfoImpl(CommandId.WF_ASSIGNTOME,
				null, true, 0, false, false);
		this.executeCommand(cmd, this.info.getProcessInfo().getProcessName(),
				null, this.comment, null, 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sydador.connector.wf.SaWFTask#executeEscalation(java.util.Date
	 * )
	 */
	@Override
	public void executeEscalation(final Date escalationDate)
			throws SaWorkflowException {
		// The escalation date reaches the context through the ESCALATION branch in executeCommand.
		final CommandInfo cmd = new CommandInfoImpl(CommandId.WF_ESCALATION,
				null, true, 0, false, false);
		this.executeCommand(cmd, this.info.getProcessInfo().getProcessName(),
				null, this.comment, escalationDate, 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sydador.connector.wf.SaWFTask#executeForward(int,
	 * com.sydador .intf.wf.ActorInfo)
	 */
	@Override
	public void executeForward(final int transitionId,
			final ActorInfo nextActor) throws SaWorkflowException {
		// Forwards with an empty reason, so any comment stored by setComment is not used for this
		// call.
		this.executeForward(transitionId, nextActor, "");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydador.connector.wf.SaWFTask#executeForward(int,
	 * com.sydador.intf.wf.ActorInfo, java.lang.String)
	 */
	@Override
	public void executeForward(final int transitionId,
			final ActorInfo nextActor, final String reason)
			throws SaWorkflowException {
		// transitionId goes into the command info, and the FORWARD branch of executeCommand copies
		// command.getTransition() into the context. The given reason replaces the stored comment.
		final CommandInfo cmd = new CommandInfoImpl(CommandId.WF_FORWARD, null,
				true, transitionId, false, false);
		this.executeCommand(cmd, this.info.getProcessInfo().getProcessName(),
				nextActor, reason, null, 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydador.connector.wf.SaWFTask#executeHold(java.util.Date )
	 */
	@Override
	public void executeHold(final Date holdDate) throws SaWorkflowException {
		// The hold date reaches the context through the HOLD branch in executeCommand.
		final CommandInfo cmd = new CommandInfoImpl(CommandId.WF_HOLD, null,
				true, 0, false, false);
		this.executeCommand(cmd, this.info.getProcessInfo().getProcessName(),
				null, this.comment, holdDate, 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydador.connector.wf.SaWFTask#executeResetHold()
	 */
	@Override
	public void executeResetHold() throws SaWorkflowException {
		final CommandInfo cmd = new CommandInfoImpl(CommandId.WF_RESETHOLD,
				null, true, 0, false, false);
		this.executeCommand(cmd, this.info.getProcessInfo().getProcessName(),
				null, this.comment, null, 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sydador.connector.wf.SaWFTask#executeNotResponsible(java.lang
	 * .String)
	 */
	@Override
	public void executeNotResponsible(final String commentString)
			throws SaWorkflowException {
		// Uses the comment given here instead of the one stored by setComment.
		final CommandInfo cmd = new CommandInfoImpl(
				CommandId.WF_NOTRESPONSIBLE,
				null, true, 0, false, false);
		this.executeCommand(cmd, this.info.getProcessInfo().getProcessName(),
				null, commentString, null, 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydador.connector.wf.SaWFTask#executePutBack()
	 */
	@Override
	public void executePutBack() throws SaWorkflowException {
		final CommandInfo cmd = new CommandInfoImpl(CommandId.WF_PUTBACK, null,
				true, 0, false, false);
		this.executeCommand(cmd, this.info.getProcessInfo().getProcessName(),
				null, this.comment, null, 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sydador.connector.wf.SaWFTask#executeReject(com.sydador.intf
	 * .wf.ActorInfo)
	 */
	@Override
	public void executeReject(final ActorInfo nextActor)
			throws SaWorkflowException {
		final CommandInfo cmd = new CommandInfoImpl(CommandId.WF_REJECT, null,
				true, 0, false, false);
		this.executeCommand(cmd, this.info.getProcessInfo().getProcessName(),
				nextActor, this.comment, null, 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sydador.connector.wf.SaWFTask#executeRemove(java.lang.String)
	 */
	@Override
	public void executeRemove(final String removeComment)
			throws SaWorkflowException {
		// Uses the comment given here instead of the one stored by setComment.
		final CommandInfo cmd = new CommandInfoImpl(CommandId.WF_REMOVE, null,
				true, 0, false, false);
		this.executeCommand(cmd, this.info.getProcessInfo().getProcessName(),
				null, removeComment, null, 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydador.connector.wf.SaWFTask#executeRemoveNotice()
	 */
	@Override
	public void executeRemoveNotice() throws SaWorkflowException {
		final CommandInfo cmd = new CommandInfoImpl(CommandId.WF_REMOVENOTICE,
				null, true, 0, false, false);
		// Passes a null comment, so the context carries no comment for this command.
		this.executeCommand(cmd, this.info.getProcessInfo().getProcessName(),
				null, null, null, 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sydador.connector.wf.SaWFTask#executeRework(com.sydador.intf
	 * .wf.ActorInfo)
	 */
	@Override
	public void executeRework(final ActorInfo nextActor)
			throws SaWorkflowException {
		final CommandInfo cmd = new CommandInfoImpl(CommandId.WF_REWORK, null,
				true, 0, false, false);
		this.executeCommand(cmd, this.info.getProcessInfo().getProcessName(),
				nextActor, this.comment, null, 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydador.connector.wf.SaWFTask#executeActivate()
	 */
	@Override
	public void executeActivate() throws SaWorkflowException {
		// Activation is sent as the RUN command.
		final CommandInfo cmd = new CommandInfoImpl(CommandId.WF_RUN, null,
				true, 0, false, false);
		this.executeCommand(cmd, this.info.getProcessInfo().getProcessName(),
				null, this.comment, null, 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sydador.connector.wf.SaWFTask#executeSetActivity(int)
	 */
	@Override
	public void executeSetActivity(final int activity)
			throws SaWorkflowException {
		// The activity number reaches the context only through the SETNODE branch; all other
		// execute methods pass 0.
		final CommandInfo cmd = new CommandInfoImpl(CommandId.WF_SETNODE, null,
				true, 0, false, false);
		this.executeCommand(cmd, this.info.getProcessInfo().getProcessName(),
				null, this.comment, null, activity);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydador.connector.wf.SaWFTask#executeTake()
	 */
	@Override
	public void executeTake() throws SaWorkflowException {
		// Take is sent for the current user, because no next actor is given.
		final CommandInfo cmd = new CommandInfoImpl(CommandId.WF_TAKE, null,
				true, 0, false, false);
		this.executeCommand(cmd, this.info.getProcessInfo().getProcessName(),
				null, this.comment, null, 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydador.connector.wf.SaWFTask#executeTerminate()
	 */
	@Override
	public void executeTerminate() throws SaWorkflowException {
		// Terminate is sent for the current user with the stored comment.
		final CommandInfo cmd = new CommandInfoImpl(CommandId.WF_TERMINATE,
				null, true, 0, false, false);
		this.executeCommand(cmd, this.info.getProcessInfo().getProcessName(),
				null, this.comment, null, 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydador.connector.wf.SaWFTask#executeInactivate()
	 */
	@Override
	public void executeInactivate() throws SaWorkflowException {
		// Inactivation is sent as the PAUSE command.
		final CommandInfo cmd = new CommandInfoImpl(CommandId.WF_PAUSE, null,
				true, 0, false, false);
		this.executeCommand(cmd, this.info.getProcessInfo().getProcessName(),
				null, this.comment, null, 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sydador.connector.wf.SaWFTask#getAttachmentContent(int)
	 */
	@Override
	public InputStream getAttachmentContent(final int element)
			throws SaSystemException,
			SaAuthenticationException, SaWorkflowException {
		this.check();
		final AttachmentInfo baseDoc = this.info.getProcessInfo()
				.getAttachmentInfo();
		// Reads the attachment by its document UID, which updateAttachment may have replaced, and
		// returns the selected element's content as a stream.
		return this.conn.readDocument(baseDoc.getDocUID(), true, element);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sydador.connector.wf.SaWFTask#getCommandInfos()
	 */
	@Override
	public CommandInfo[] getCommandInfos() throws SaAuthenticationException,
			SaSystemException, SaWorkflowException {
		// Uses transitions-only mode, the same mode as the constructor, so a cached result is
		// reused when one is present.
		return this.getCommandInfos(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sydador.connector.wf.SaWFTask#getCommandInfos(boolean)
	 */
	@Override
	public CommandInfo[] getCommandInfos(final boolean transitionsOnly)
			throws SaAuthenticationException,
			SaSystemException, SaWorkflowException {

		this.check();

		Collection<CommandInfo> result;
		// The cache is reused only for the same transition mode.
		if (null == this.cmdResult
				|| this.cmdTransitionMode != transitionsOnly) {
			// The map is rebuilt by command id; if the connector returns the same id twice, the
			// later entry replaces the earlier one.
			this.cmdInfos = new HashMap<CommandId, CommandInfo>();
			result = this.conn.getCommandInfos(this.info.getProcessInfo()
					.getTaskUID(),
					transitionsOnly);
			this.cmdResult = result;
			this.cmdTransitionMode = transitionsOnly;

			for (final CommandInfo commandInfo : result) {
				this.cmdInfos.put(commandInfo.getCommand(), commandInfo);
			}
		} else {
			result = this.cmdResult;
		}

		// Each call returns a new array, but the CommandInfo objects inside it are the cached
		// instances.
		return result.toArray(new CommandInfo[result.size()]);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sydador.connector.wf.SaWFTask#readSelectableUsersForTransition
	 * (int)
	 */
	@Override
	public TaskUserSelection readSelectableUsersForTransition(
			final int transition) throws
			SaAuthenticationException,
			SaSystemException, SaWorkflowException {
		// Transition 0 is answered with an UNKNOWN selection without contacting the connector. Any
		// other transition is read through the connector for this task's info.
		if (transition == 0) {
			return TaskUserSelection.create(
					TaskUserSelection.SelectionType.UNKNOWN);
		}
		return this.conn.invoke(
				new ReadSelectableUsersForTransition(this.info, transition));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sydador.connector.wf.SaWFTask#getComments()
	 */
	@Override
	public CommentInfo[] getComments() throws SaWorkflowException {
		this.check();
		// Comments are fetched again on every call, so comments added since the last call appear.
		this.loadComments();
		return this.comments;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sydador.connector.wf.SaWFTask#getHistory()
	 */
	@Override
	public HistoryInfo[] getHistory() throws SaWorkflowException {
		this.check();
		// The history is reloaded on every call; loading also replaces the comments field with the
		// comments embedded in the history.
		this.loadHistory();
		Arrays.sort(this.history, new HistorySorter());
		return this.history;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sydador.connector.wf.SaWFTask#getHistoryXML()
	 */
	@Override
	public String getHistoryXML() throws SaWorkflowException {
		// Uses an empty language string.
		return this.getHistoryXML("");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sydador.connector.wf.SaWFTask#getHistoryXML(java.lang.String)
	 */
	@Override
	public String getHistoryXML(final String language)
			throws SaWorkflowException {

		this.check();
		// Reloads before converting, so the XML reflects the current history.
		this.loadHistory();

		return new HistoryToXML(this.conn)
				.historyToXML(this.history, language);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydador.connector.wf.SaWFTask#getHistoryXML2(java. lang.String)
	 */
	@Override
	public String getHistoryXML2(final String language)
			throws SaWorkflowException {
		// By default, make ascending order
		return this.getHistoryXML2(language, true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydador.connector.wf.SaWFTask#getHistoryXML2(java.lang.String,
	 * boolean)
	 */
	@Override
	public String getHistoryXML2(final String language, boolean isAscending)
			throws SaWorkflowException {

		this.check();
		this.loadHistory();

		// Passes the history together with the comments gathered from it by loadHistory;
		// isAscending is handed to the converter.
		return new HistoryToXML(this.conn).historyToXML2(this.history,
				this.comments, language, isAscending);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydador.connector.wf.SaWFTask#getSync()
	 */
	@Override
	public boolean getSync() throws SaWorkflowException {
		// The sync flag can be read only while the task is valid.
		this.check();
		return this.sync;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydador.connector.wf.SaWFTask#getTrusted()
	 */
	@Override
	public boolean getTrusted() throws SaWorkflowException {
		// The trusted flag can be read only while the task is valid.
		this.check();
		return this.trusted;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydador.connector.wf.SaWFTask#getWorkingTime
	 */
	@Override
	public int getWorkingTime() throws SaWorkflowException {
		// The working time can be read only while the task is valid.
		this.check();
		return this.workingTime;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydador.connector.wf.SaWFTask#getTaskInfo()
	 */
	@Override
	public TaskInfo getTaskInfo() throws SaWorkflowException {
		// Returns the info loaded by the constructor or the last reload, not a copy.
		this.check();
		return this.info;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sydador.connector.wf.SaWFTask#readAttachmentMetadata()
	 */
	@Override
	public SaPropertyValue[] readAttachmentMetadata() throws SaSystemException,
			SaAuthenticationException, SaDDCException, SaWorkflowException {

		this.check();
		final AttachmentInfo baseDoc = this.info.getProcessInfo()
				.getAttachmentInfo();

		// The metadata is looked up by the attachment's row id and definition, with null passed as
		// the third argument.
		return this.conn.readDocumentMetadata(baseDoc.getSysRowId(),
				baseDoc.getDefinition(), null);
	}

	@Override
	public void setAliasActor(final ActorInfo aliasActor)
			throws SaWorkflowException {
		// A task that is already invalid cannot take a new alias actor.
		this.check();
		// From now on, executeCommand sends this actor's full name instead of the next actor's;
		// null restores the default.
		this.aliasUser = aliasActor;
	}

	@Override
	public void setAlias(ActorInfo alias)
			throws SaWorkflowException {

		this.check();
		// This actor's full name is sent as the context alias for later commands; null removes it.
		this.alias = alias;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydador.connector.wf.SaWFTask#addComment(java.lang.String, int)
	 */
	@Override
	public void addComment(final String commentString, final int level)
			throws SaAuthenticationException,
			SaSystemException, SaWorkflowException {
		this.check();
		// The comment goes straight to the connector. The comments field changes only at the next
		// getComments or history read.
		this.conn.addComment(commentString, this.info.getProcessInfo()
				.getTaskUID(), level);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sydador.connector.wf.SaWFTask#setComment(java.lang.String)
	 */
	@Override
	public void setComment(final String commentString) {
		// This is the only setter shown without check(), so it works on an invalidated task too.
		// The value is used by the execute methods that take no comment argument.
		this.comment = commentString;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sydador.connector.wf.SaWFTask#addHistory(java.lang.String)
	 */
	@Override
	public void addHistory(final String descriptionString)
			throws SaAuthenticationException,
			SaSystemException, SaWorkflowException {
		this.check();
		// The entry goes straight to the connector; the history is seen only on the next history
		// read.
		this.conn.addHistory(descriptionString, this.info.getProcessInfo()
				.getTaskUID());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydador.connector.wf.SaWFTask#setSync(boolean)
	 */
	@Override
	public void setSync(final boolean isSync) throws SaWorkflowException {
		this.check();
		// Setting false makes the next executeCommand invalidate this object instead of reloading
		// it.
		this.sync = isSync;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydador.connector.wf.SaWFTask#setTrusted(boolean)
	 */
	@Override
	public void setTrusted(final boolean isTrusted) throws SaWorkflowException {
		this.check();
		// The value is copied into the context of each later command.
		this.trusted = isTrusted;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydador.connector.wf.SaWFTask#setWorkingTime(int)
	 */
	@Override
	public void setWorkingTime(final int time) throws SaWorkflowException {
		this.check();
		// The value is copied into the context of each later command and stays until changed.
		this.workingTime = time;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sydador.connector.wf.SaWFTask#updateAttachment(java.util.Properties
	 * , java.io.InputStream[], java.lang.String, java.lang.String)
	 */
	@Override
	public SaSaveInfo updateAttachment(final Properties namevaluePairs,
			final InputStream[] content, final String versionComment,
			final String acls) throws SaSystemException,
			SaAuthenticationException,
			SaDDCException, SaWorkflowException {
		this.check();
		final AttachmentInfo baseDoc = this.info.getProcessInfo()
				.getAttachmentInfo();
		// Saves the attachment under its definition and current document UID, then stores the
		// returned handle, so later content reads use the document the save returned. The cast
		// fails with ClassCastException if the attachment info is another implementation.
		final SaSaveInfo result = this.conn.updateDocument(
				baseDoc.getDefinition(),
				baseDoc.getDocUID(),
				namevaluePairs,
				content,
				versionComment,
				acls);
		((AttachmentInfoImpl) baseDoc).setDocUID(result.getHdoc());

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sydador.connector.wf.SaWFTask#updateTask(java.util.Properties
	 * )
	 */
	@Override
	public void updateTask(final Properties values)
			throws SaWorkflowException {
		this.check();

		final ProcessInfo process = this.info.getProcessInfo();
		try {
			// Saves the values to the task's own document, with no content, the version comment
			// "Workflow" and an empty ACL string, then stores the returned handle as the new task
			// UID so later calls address it. The cast to ProcessInfoImpl fails if the process info
			// is another implementation.
			final SaSaveInfo saveInfo = this.conn
					.updateDocument(
							process.getProcessDDC(),
							process.getTaskUID(),
							values,
							null,
							"Workflow",
							"",
							false);

			((ProcessInfoImpl) process).setTaskUID(saveInfo.getHdoc());

		} catch (final SaSystemException ex) {
			// The three connector exceptions are each wrapped into a workflow exception, and the
			// task UID is left unchanged.
			throw new SaWorkflowException(ex);
		} catch (final SaAuthenticationException ex) {
			throw new SaWorkflowException(ex);
		} catch (final SaDDCException ex) {
			throw new SaWorkflowException(ex);
		}

	}
}
