/*
 * Part of the stand-in document server (test classpath only): the workflow. Process definitions,
 * the organisation (users, groups, units), tasks, their history and comments live in the tables of
 * workflow.sql; a task's document is a document of the WORKFLOW class, its attachment a document of
 * another class. Substitutes and out-of-office flags are kept per user.
 */
package stubs.server;

import com.sydador.connector.wf.TaskUserSelection;
import com.sydador.constants.SaWFConstants.CommandId;
import com.sydador.intf.wf.BoxDefinition;
import com.sydador.intf.wf.CommandInfo;
import com.sydador.intf.wf.CommentInfo;
import com.sydador.intf.wf.ContextInfo;
import com.sydador.intf.wf.HistoryInfo;
import com.sydador.intf.wf.TaskAuditInfo;
import com.sydador.intf.wf.TaskInfo;
import com.sydador.intf.wf.WorkflowMember;
import com.sydador.operations.workflow.GetProcessDefinitions;
import com.sydador.operations.workflow.ReadSelectableUsersForTransition;
import com.sydador.osgi.server.plugin.workflow.converter.BpmnImportCallback;
import com.sydador.osgi.server.plugin.workflow.converter.BpmnImportDescription;
import com.sydador.rmi.ContextInfoImpl;
import com.sydador.rmi.serverexception.wf.SaRMIWorkflowException;
import com.sydador.wf.AttachmentInfoImpl;
import com.sydador.wf.BoxCount;
import com.sydador.wf.BoxCountType;
import com.sydador.wf.CommandInfoImpl;
import com.sydador.wf.CommentInfoImpl;
import com.sydador.wf.HistoryInfoImpl;
import com.sydador.wf.ProcessDefinitionDescriptor;
import com.sydador.wf.ProcessInfoImpl;
import com.sydador.wf.TaskInfoImpl;

import java.io.ByteArrayInputStream;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

public final class WorkflowPart {

	private final Store store;
	/** the document class of the tasks' documents */
	private final String processDdc;
	/** user name to the name of the user's substitute */
	private final Map<String, String> substitutes = new ConcurrentHashMap<>();
	/** the users who are out of office */
	private final Set<String> outOfOffice = ConcurrentHashMap.newKeySet();

	WorkflowPart(Store store) throws RemoteException {
		this.store = store;
		processDdc = (String) store.query("SELECT NAME FROM DDC WHERE KIND = 'WORKFLOW' ORDER BY NAME").get(0).get("NAME");
		store.handle(GetProcessDefinitions.class, (session, operation) -> definitions(operation.getDdcName()));
		store.handle(ReadSelectableUsersForTransition.class, (session, operation) -> selectableUsers(session,
				operation.getTaskInfo(), operation.getTransition()));
	}

	// --- definitions

	public List<String> getWorkflowDefinitions(int token) throws RemoteException {
		store.session(token);
		final List<String> names = new ArrayList<>();
		for (Map<String, Object> row : store.query("SELECT NAME FROM WF_DEFINITION ORDER BY NAME")) {
			names.add((String) row.get("NAME"));
		}
		return names;
	}

	private ArrayList<ProcessDefinitionDescriptor> definitions(String ddcName) throws RemoteException {
		store.kind(ddcName);
		final ArrayList<ProcessDefinitionDescriptor> result = new ArrayList<>();
		for (Map<String, Object> row : store.query(
				"SELECT NAME, DESCRIPTION FROM WF_DEFINITION WHERE UPPER(DDC) = UPPER(?) ORDER BY NAME", ddcName)) {
			result.add(new ProcessDefinitionDescriptor((String) row.get("NAME"), (String) row.get("DESCRIPTION")));
		}
		return result;
	}

	/**
	 * Adds the BPMN model as a process definition: its user tasks become the steps (the one the start
	 * event leads to first; a potential owner's expression names the step's actor), the sequence
	 * flows leaving them the transitions (to an end event: the process ends). Tells the callback.
	 */
	public synchronized void storeBpmn(int token, BpmnImportDescription description, BpmnImportCallback callback)
			throws RemoteException {
		store.session(token);
		final String name = description.getName();
		try {
			store.kind(description.getDdcName());
			if (!store.query("SELECT NAME FROM WF_DEFINITION WHERE NAME = ?", name).isEmpty()) {
				throw new IllegalArgumentException("The process definition " + name + " exists already.");
			}
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			final DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			final Document bpmn = builder.parse(new ByteArrayInputStream(description.getBpmn()));
			final List<Element> tasks = elements(bpmn, "userTask");
			if (tasks.isEmpty()) {
				throw new IllegalArgumentException("The model of " + name + " has no user task.");
			}
			final List<Element> flows = elements(bpmn, "sequenceFlow");
			final Map<String, Element> byId = new HashMap<>();
			for (Element element : elements(bpmn, "*")) {
				byId.put(element.getAttribute("id"), element);
			}
			for (Element flow : flows) {
				final Element source = byId.get(flow.getAttribute("sourceRef"));
				final Element target = byId.get(flow.getAttribute("targetRef"));
				if (source != null && source.getLocalName().equals("startEvent") && tasks.remove(target)) {
					tasks.add(0, target);
				}
			}
			store.update("INSERT INTO WF_DEFINITION VALUES (?, ?, ?)", name, description.getDdcName(), name);
			final Map<String, Integer> steps = new HashMap<>();
			final Map<Integer, String> actors = new HashMap<>();
			for (Element task : tasks) {
				final List<Element> owner = elements(task, "formalExpression");
				final String actor = owner.isEmpty() ? null : owner.get(0).getTextContent().trim();
				steps.put(task.getAttribute("id"), steps.size() + 1);
				actors.put(steps.size(), actor);
				store.update("INSERT INTO WF_STEP VALUES (?, ?, ?, ?)", name, steps.size(),
						task.hasAttribute("name") ? task.getAttribute("name") : task.getAttribute("id"), actor);
			}
			int transition = 0;
			for (Element flow : flows) {
				final Integer source = steps.get(flow.getAttribute("sourceRef"));
				if (source != null) {
					final Integer target = steps.get(flow.getAttribute("targetRef"));
					store.update("INSERT INTO WF_TRANSITION VALUES (?, ?, ?, ?, ?, ?)", name, ++transition, source,
							flow.hasAttribute("name") ? flow.getAttribute("name") : flow.getAttribute("id"), target,
							target == null || actors.get(target) != null ? "NONE" : "SINGLE");
				}
			}
		} catch (Exception e) {
			if (callback != null) {
				callback.failed(e.getMessage());
			}
			return;
		}
		if (callback != null) {
			callback.imported(name);
		}
	}

	private static List<Element> elements(Object node, String localName) {
		final NodeList nodes = node instanceof Document ? ((Document) node).getElementsByTagNameNS("*", localName)
				: ((Element) node).getElementsByTagNameNS("*", localName);
		final List<Element> result = new ArrayList<>();
		for (int i = 0; i < nodes.getLength(); i++) {
			result.add((Element) nodes.item(i));
		}
		return result;
	}

	// --- organisation, substitutes, out of office

	/** The member of a name in a tenant, or null. */
	private Map<String, Object> member(String name, String tenant) throws RemoteException {
		final List<Map<String, Object>> rows = store.query("SELECT * FROM WF_MEMBER WHERE NAME = ? AND TENANT = ?", name,
				tenant);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The members a member holds (0: the tenant's members that no one holds) whose names are like filter. */
	private List<Map<String, Object>> children(int id, String tenant, String filter) throws RemoteException {
		return store.query("SELECT * FROM WF_MEMBER M WHERE TENANT = ? AND (? IS NULL OR NAME LIKE ?) AND "
				+ (id == 0 ? "NOT EXISTS (SELECT 1 FROM WF_MEMBERSHIP WHERE MEMBER_ID = M.ID)"
						: "ID IN (SELECT MEMBER_ID FROM WF_MEMBERSHIP WHERE PARENT_ID = " + id + ")")
				+ " ORDER BY ID", tenant, filter, filter);
	}

	/** The member with the members below it, down to depth levels. */
	private WorkflowMember tree(int id, String name, String tenant, int depth, String filter) throws RemoteException {
		final WorkflowMember member = new WorkflowMember(id, name);
		if (depth > 0) {
			for (Map<String, Object> child : children(id, tenant, filter)) {
				member.getChildren().add(tree((Integer) child.get("ID"), (String) child.get("NAME"), tenant, depth - 1,
						filter));
			}
		}
		return member;
	}

	/** The names of the users a member is or holds (null: the tenant's users), sorted. */
	private List<String> users(String name, String tenant) throws RemoteException {
		final Set<String> users = new TreeSet<>();
		final List<Map<String, Object>> open = name == null
				? store.query("SELECT * FROM WF_MEMBER WHERE TENANT = ? AND KIND = 'USER'", tenant)
				: new ArrayList<>();
		if (name != null && member(name, tenant) != null) {
			open.add(member(name, tenant));
		}
		while (!open.isEmpty()) {
			final Map<String, Object> member = open.remove(0);
			if ("USER".equals(member.get("KIND"))) {
				users.add((String) member.get("NAME"));
			} else {
				open.addAll(children((Integer) member.get("ID"), tenant, null));
			}
		}
		return new ArrayList<>(users);
	}

	/** The organisation of the user's tenant: units, groups and users below a root named as the tenant. */
	public WorkflowMember getMembers(int token) throws RemoteException {
		final StandInSession session = store.session(token);
		return tree(0, session.tenant(), session.tenant(), Integer.MAX_VALUE, null);
	}

	/** The member (0: the root) with the members below it down to depth levels, only those named like filter. */
	public WorkflowMember getMember(int token, WorkflowMember member, int depth, String filter) throws RemoteException {
		final StandInSession session = store.session(token);
		if (member.getId() == 0) {
			return tree(0, session.tenant(), session.tenant(), depth, filter);
		}
		final List<Map<String, Object>> rows = store.query("SELECT NAME FROM WF_MEMBER WHERE ID = ? AND TENANT = ?",
				member.getId(), session.tenant());
		if (rows.isEmpty()) {
			throw new SaRMIWorkflowException("No member with id " + member.getId());
		}
		return tree(member.getId(), (String) rows.get(0).get("NAME"), session.tenant(), depth, filter);
	}

	/** The users of a group or unit (a user: the user), sorted; none for an unknown name. */
	public List<String> getUsers(int token, String filter) throws RemoteException {
		return users(filter, store.session(token).tenant());
	}

	public String getSubstitute(int token) throws RemoteException {
		return substitutes.get(store.session(token).username());
	}

	/** Sets the user's substitute, a user of the same tenant; null or "" removes it. */
	public void setSubstitute(int token, String substituteName) throws RemoteException {
		final StandInSession session = store.session(token);
		if (substituteName == null || substituteName.isEmpty()) {
			substitutes.remove(session.username());
			return;
		}
		final Map<String, Object> member = member(substituteName, session.tenant());
		if (member == null || !"USER".equals(member.get("KIND"))) {
			throw new SaRMIWorkflowException("No user " + substituteName + " in tenant " + session.tenant());
		}
		substitutes.put(session.username(), substituteName);
	}

	public boolean getOutOfOffice(int token) throws RemoteException {
		return outOfOffice.contains(store.session(token).username());
	}

	public void setOutOfOffice(int token, boolean isOutOfOffice) throws RemoteException {
		final String user = store.session(token).username();
		if (isOutOfOffice) {
			outOfOffice.add(user);
		} else {
			outOfOffice.remove(user);
		}
	}

	// --- boxes and task lists

	/**
	 * The user's boxes: the inbox (the user's member id), a box for each group and unit that holds the
	 * user, a substitute box for each user out of office who named this user as substitute. A box
	 * holds the tasks assigned to the member it is named after.
	 */
	public List<BoxDefinition> getBoxDefinitions(int token) throws RemoteException {
		return boxes(store.session(token));
	}

	private List<BoxDefinition> boxes(StandInSession session) throws RemoteException {
		final List<BoxDefinition> boxes = new ArrayList<>();
		final Map<String, Object> user = member(session.username(), session.tenant());
		if (user == null) {
			return boxes;
		}
		boxes.add(new BoxDefinition((Integer) user.get("ID"), BoxDefinition.BoxType.INBOX, session.username()));
		for (Map<String, Object> row : store.query("SELECT M.* FROM WF_MEMBER M JOIN WF_MEMBERSHIP S ON S.PARENT_ID = "
				+ "M.ID WHERE S.MEMBER_ID = ? ORDER BY M.ID", user.get("ID"))) {
			boxes.add(new BoxDefinition((Integer) row.get("ID"), "UNIT".equals(row.get("KIND"))
					? BoxDefinition.BoxType.ORGUNITBOX : BoxDefinition.BoxType.GROUPBOX, (String) row.get("NAME")));
		}
		for (Map.Entry<String, String> substitute : substitutes.entrySet()) {
			final Map<String, Object> absent = member(substitute.getKey(), session.tenant());
			if (substitute.getValue().equals(session.username()) && outOfOffice.contains(substitute.getKey())
					&& absent != null) {
				boxes.add(new BoxDefinition((Integer) absent.get("ID"), BoxDefinition.BoxType.SUBSTITUTEBOX,
						substitute.getKey()));
			}
		}
		return boxes;
	}

	/** The names of the members whose boxes are asked for; each must be one of the user's boxes. */
	private List<Object> boxNames(StandInSession session, int[] ids) throws RemoteException {
		final List<Object> names = new ArrayList<>();
		final List<BoxDefinition> boxes = boxes(session);
		for (int id : ids) {
			BoxDefinition found = null;
			for (BoxDefinition box : boxes) {
				found = box.getBoxID() == id ? box : found;
			}
			if (found == null) {
				throw new SaRMIWorkflowException("Box " + id + " is not a box of " + session.username());
			}
			names.add(found.getName());
		}
		return names;
	}

	/** The tasks with their activity and the handle of their document (TASKUID). */
	private String taskView() {
		return "(SELECT T.*, S.ACTIVITY, D.SYSHDOC AS TASKUID FROM WF_TASK T JOIN WF_STEP S ON S.DEFINITION = "
				+ "T.DEFINITION AND S.STEP = T.STEP JOIN " + processDdc + " D ON D.SYSROWID = T.DOC_ROWID)";
	}

	/**
	 * The tasks (ended ones too when ended is true) that pass the filter, an SQL condition on the
	 * task view's columns whose ":name" parameters come from the map.
	 */
	private String filtered(String filter, Map<String, Object> parameter, List<Object> arguments, boolean ended)
			throws RemoteException {
		return "(SELECT * FROM " + taskView() + " V WHERE " + (ended ? "TRUE" : "NOT ENDED") + " AND ("
				+ Store.bind(filter == null || filter.trim().isEmpty() ? "TRUE" : filter, parameter, arguments,
						SaRMIWorkflowException::new) + "))";
	}

	private static String marks(int count) {
		return count == 0 ? "NULL" : String.join(", ", Collections.nCopies(count, "?"));
	}

	private List<Map<String, Object>> tasks(StandInSession session, int[] ids, String filter,
			Map<String, Object> parameter) throws RemoteException {
		final List<Object> arguments = new ArrayList<>();
		final String tasks = filtered(filter, parameter, arguments, false);
		final List<Object> names = boxNames(session, ids);
		arguments.addAll(names);
		return store.query("SELECT * FROM " + tasks + " F WHERE ACTOR IN (" + marks(names.size()) + ") ORDER BY ID",
				arguments.toArray());
	}

	public List<TaskInfo> getTaskList(int token, int[] ids, String filter, Map<String, Object> parameter)
			throws RemoteException {
		final List<TaskInfo> result = new ArrayList<>();
		for (Map<String, Object> task : tasks(store.session(token), ids, filter, parameter)) {
			result.add(info(task));
		}
		return result;
	}

	public BoxCount getBoxCount(int token, int boxId, BoxCountType type, Map<String, Object> parameters)
			throws RemoteException {
		return new BoxCount(tasks(store.session(token), new int[] { boxId }, null, parameters).size());
	}

	/** What the members of the boxes did (the history entries they made) on the tasks that pass the filter. */
	public List<TaskAuditInfo> getTaskAuditList(int token, int[] ids, String filter, Map<String, Object> parameter)
			throws RemoteException {
		final List<Object> arguments = new ArrayList<>();
		final String tasks = filtered(filter, parameter, arguments, true);
		final List<Object> names = boxNames(store.session(token), ids);
		arguments.addAll(names);
		final List<TaskAuditInfo> result = new ArrayList<>();
		for (Map<String, Object> row : store.query("SELECT F.ID, F.DEFINITION, H.ACTOR AS WHO, H.DESCRIPTION, "
				+ "H.RECEIVED FROM " + tasks + " F JOIN WF_HISTORY H ON H.TASK_ID = F.ID WHERE H.ACTOR IN ("
				+ marks(names.size()) + ") ORDER BY H.ID", arguments.toArray())) {
			result.add(new TaskAuditInfo(String.valueOf(row.get("ID")), (String) row.get("DEFINITION"),
					(String) row.get("WHO"), (String) row.get("DESCRIPTION"), date(row.get("RECEIVED"))));
		}
		return result;
	}

	// --- tasks

	private TaskInfo info(Map<String, Object> task) throws RemoteException {
		AttachmentInfoImpl attachment = null;
		if (task.get("ATTACH_ROWID") != null) {
			final List<Map<String, Object>> rows = store.query("SELECT SYSHDOC FROM " + task.get("ATTACH_DDC")
					+ " WHERE SYSROWID = ?", task.get("ATTACH_ROWID"));
			attachment = new AttachmentInfoImpl(rows.isEmpty() ? null : (String) rows.get(0).get("SYSHDOC"),
					(String) task.get("ATTACH_ROWID"), (String) task.get("ATTACH_DDC"));
		}
		return new TaskInfoImpl(new ProcessInfoImpl(String.valueOf(task.get("ID")), (String) task.get("TASKUID"),
				(String) task.get("DEFINITION"), processDdc, attachment), (String) task.get("ACTIVITY"),
				(String) task.get("ACTOR"));
	}

	/** The task (ended too) of an id, or null. */
	private Map<String, Object> taskById(String taskID) throws RemoteException {
		final List<Map<String, Object>> rows;
		try {
			rows = store.query("SELECT * FROM " + taskView() + " V WHERE ID = ?", Integer.parseInt(taskID));
		} catch (NumberFormatException e) {
			throw new SaRMIWorkflowException("No task " + taskID);
		}
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The task (ended too) of the handle of its document, or SaRMIWorkflowException. */
	private Map<String, Object> task(String taskUID) throws RemoteException {
		final List<Map<String, Object>> rows = store.query("SELECT * FROM " + taskView()
				+ " V WHERE TASKUID = ? OR DOC_ROWID = ?", taskUID, taskUID);
		if (rows.isEmpty()) {
			throw new SaRMIWorkflowException("No task with the document " + taskUID);
		}
		return rows.get(0);
	}

	/** The task of the handle of its document, which must not have ended. */
	private Map<String, Object> activeTask(String taskUID) throws RemoteException {
		final Map<String, Object> task = task(taskUID);
		if ((Boolean) task.get("ENDED")) {
			throw new SaRMIWorkflowException("Task " + task.get("ID") + " has ended.");
		}
		return task;
	}

	/** The task of the id, null when there is none or it has ended. */
	public TaskInfo getTask(int token, String taskID) throws RemoteException {
		store.session(token);
		final Map<String, Object> task = taskById(taskID);
		return task == null || (Boolean) task.get("ENDED") ? null : info(task);
	}

	/** The task whose document the task's process was started for, null when there is none. */
	public TaskInfo getParentTask(int token, String taskID) throws RemoteException {
		store.session(token);
		final Map<String, Object> task = taskById(taskID);
		if (task == null) {
			throw new SaRMIWorkflowException("No task " + taskID);
		}
		return task.get("PARENT_ID") == null ? null : getTask(token, String.valueOf(task.get("PARENT_ID")));
	}

	private Map<String, Object> step(Object definition, Object step) throws RemoteException {
		final List<Map<String, Object>> rows = store.query("SELECT * FROM WF_STEP WHERE DEFINITION = ? AND STEP = ?",
				definition, step);
		return rows.isEmpty() ? null : rows.get(0);
	}

	private int firstStep(Object definition) throws RemoteException {
		return (Integer) store.query("SELECT MIN(STEP) AS STEP FROM WF_STEP WHERE DEFINITION = ?", definition).get(0)
				.get("STEP");
	}

	private List<Map<String, Object>> transitions(Map<String, Object> task) throws RemoteException {
		return store.query("SELECT * FROM WF_TRANSITION WHERE DEFINITION = ? AND STEP = ? ORDER BY ID",
				task.get("DEFINITION"), task.get("STEP"));
	}

	/**
	 * What the user may do with the task: nothing when it is in none of the user's boxes, take it
	 * from a group or unit box, else by its state (held, paused, at a step with transitions).
	 */
	private List<CommandInfo> commands(StandInSession session, Map<String, Object> task) throws RemoteException {
		final List<CommandInfo> commands = new ArrayList<>();
		BoxDefinition box = null;
		for (BoxDefinition candidate : boxes(session)) {
			box = candidate.getName().equals(task.get("ACTOR")) ? candidate : box;
		}
		if (box == null) {
			return commands;
		}
		if (box.getBoxType() == BoxDefinition.BoxType.GROUPBOX || box.getBoxType() == BoxDefinition.BoxType.ORGUNITBOX) {
			add(commands, CommandId.WF_TAKE);
			return commands;
		}
		final Timestamp hold = (Timestamp) task.get("HOLD_UNTIL");
		if (hold != null && hold.after(new Date())) {
			add(commands, CommandId.WF_RESETHOLD, CommandId.WF_TERMINATE);
			return commands;
		}
		if ((Boolean) task.get("PAUSED")) {
			add(commands, CommandId.WF_RUN, CommandId.WF_TERMINATE);
			return commands;
		}
		final List<Map<String, Object>> transitions = transitions(task);
		for (Map<String, Object> transition : transitions) {
			commands.add(new CommandInfoImpl(CommandId.WF_FORWARD, (String) transition.get("NAME"), true,
					(Integer) transition.get("ID"), !"NONE".equals(transition.get("SELECTION")), false));
		}
		if (!transitions.isEmpty()) {
			add(commands, CommandId.WF_APPROVE);
		}
		if (task.get("PREV_STEP") != null) {
			add(commands, CommandId.WF_REJECT);
		}
		if (!task.get("STEP").equals(firstStep(task.get("DEFINITION")))) {
			add(commands, CommandId.WF_REWORK);
		}
		if (task.get("TAKEN_FROM") != null) {
			add(commands, CommandId.WF_PUTBACK);
		}
		final Object stepActor = step(task.get("DEFINITION"), task.get("STEP")).get("ACTOR");
		if (stepActor != null && !stepActor.equals(task.get("ACTOR"))) {
			add(commands, CommandId.WF_REASSIGN);
		}
		if (box.getBoxType() == BoxDefinition.BoxType.SUBSTITUTEBOX) {
			add(commands, CommandId.WF_ASSIGNTOME);
		}
		if (task.get("PREV_ACTOR") != null) {
			add(commands, CommandId.WF_NOTRESPONSIBLE);
		}
		add(commands, CommandId.WF_SETUSER, CommandId.WF_CHANGEOWNER, CommandId.WF_SETNODE, CommandId.WF_HOLD,
				CommandId.WF_ESCALATION, CommandId.WF_PAUSE, CommandId.WF_REMOVE, CommandId.WF_TERMINATE);
		return commands;
	}

	private static void add(List<CommandInfo> commands, CommandId... ids) {
		for (CommandId id : ids) {
			commands.add(new CommandInfoImpl(id, null, true, 0,
					id == CommandId.WF_SETUSER || id == CommandId.WF_CHANGEOWNER, false));
		}
	}

	public Collection<CommandInfo> getCommandInfos(int token, String taskUID) throws RemoteException {
		return commands(store.session(token), activeTask(taskUID));
	}

	/** Transition 0 is answered by the client; a transition of another step is refused. */
	private TaskUserSelection selectableUsers(StandInSession session, TaskInfo info, int transition)
			throws RemoteException {
		final Map<String, Object> task = activeTask(info.getProcessInfo().getTaskUID());
		for (Map<String, Object> row : transitions(task)) {
			if (row.get("ID").equals(transition)) {
				return "NONE".equals(row.get("SELECTION")) ? TaskUserSelection.create(TaskUserSelection.SelectionType.NONE)
						: TaskUserSelection.create(TaskUserSelection.SelectionType.SINGLE, users((String) step(
								task.get("DEFINITION"), row.get("TARGET")).get("ACTOR"), session.tenant()));
			}
		}
		throw new SaRMIWorkflowException("Task " + task.get("ID") + " has no transition " + transition);
	}

	/**
	 * WF_START starts the process named by the context for its user (the first actor) and attachment
	 * (a document's handle or id; a task's document makes the new task a sub-task of that task) and
	 * returns the new task's id. Any other command acts on the task whose document the context's
	 * attachment names and must be one that getCommandInfos offers the user; it adds a history entry
	 * with the context's comment.
	 */
	public synchronized String executeCommand(int token, ContextInfo contextInfo) throws RemoteException {
		final StandInSession session = store.session(token);
		final ContextInfoImpl context = (ContextInfoImpl) contextInfo;
		final String doer = context.getAlias() == null ? session.username() : context.getAlias();
		if (context.getCommand() == CommandId.WF_START) {
			return String.valueOf(start(session, context, doer));
		}
		final Map<String, Object> task = activeTask(context.getAttachmentUID());
		CommandInfo command = null;
		for (CommandInfo offered : commands(session, task)) {
			if (offered.getCommand() == context.getCommand() && (offered.getCommand() != CommandId.WF_FORWARD
					|| offered.getTransition() == context.getTransition())) {
				command = offered;
			}
		}
		if (command == null) {
			throw new SaRMIWorkflowException(context.getCommand() + (context.getCommand() == CommandId.WF_FORWARD
					? " " + context.getTransition() : "") + " is not possible on task " + task.get("ID") + " for "
					+ session.username());
		}
		final String user = session.username();
		final Object actor = task.get("ACTOR");
		switch (context.getCommand()) {
		case WF_FORWARD:
		case WF_APPROVE:
			Map<String, Object> transition = transitions(task).get(0);
			for (Map<String, Object> row : transitions(task)) {
				transition = row.get("ID").equals(command.getTransition()) ? row : transition;
			}
			forward(session, task, transition, context.getUser());
			break;
		case WF_REJECT:
			move(task, task.get("PREV_STEP"), task.get("PREV_ACTOR"), user);
			break;
		case WF_REWORK:
			move(task, firstStep(task.get("DEFINITION")), task.get("OWNER"), user);
			break;
		case WF_SETNODE:
			final Map<String, Object> step = step(task.get("DEFINITION"), context.getActivity());
			if (step == null) {
				throw new SaRMIWorkflowException("Process " + task.get("DEFINITION") + " has no step "
						+ context.getActivity());
			}
			move(task, step.get("STEP"), step.get("ACTOR") == null ? knownMember(session, context.getUser())
					: step.get("ACTOR"), user);
			break;
		case WF_SETUSER:
			task.put("ACTOR", knownMember(session, context.getUser()));
			task.put("PREV_ACTOR", user);
			break;
		case WF_CHANGEOWNER:
			task.put("OWNER", knownMember(session, context.getUser()));
			break;
		case WF_NOTRESPONSIBLE:
			task.put("ACTOR", task.get("PREV_ACTOR"));
			task.put("PREV_ACTOR", user);
			break;
		case WF_TAKE:
			task.put("TAKEN_FROM", actor);
			task.put("ACTOR", user);
			break;
		case WF_PUTBACK:
			task.put("ACTOR", task.get("TAKEN_FROM"));
			task.put("TAKEN_FROM", null);
			break;
		case WF_ASSIGNTOME:
			task.put("ACTOR", user);
			break;
		case WF_REASSIGN:
			task.put("ACTOR", step(task.get("DEFINITION"), task.get("STEP")).get("ACTOR"));
			task.put("TAKEN_FROM", null);
			break;
		case WF_HOLD:
		case WF_ESCALATION:
			if (context.getDate() == null) {
				throw new SaRMIWorkflowException(context.getCommand() + " needs a date.");
			}
			task.put(context.getCommand() == CommandId.WF_HOLD ? "HOLD_UNTIL" : "ESCALATION",
					new Timestamp(context.getDate().getTime()));
			break;
		case WF_RESETHOLD:
			task.put("HOLD_UNTIL", null);
			break;
		case WF_PAUSE:
		case WF_RUN:
			task.put("PAUSED", context.getCommand() == CommandId.WF_PAUSE);
			break;
		default: // WF_REMOVE, WF_TERMINATE
			task.put("ENDED", true);
			store.update("UPDATE WF_TASK SET ENDED = TRUE WHERE PARENT_ID = ?", task.get("ID"));
		}
		store.update("UPDATE WF_TASK SET STEP = ?, ACTOR = ?, OWNER = ?, PREV_STEP = ?, PREV_ACTOR = ?, TAKEN_FROM = ?, "
				+ "HOLD_UNTIL = ?, ESCALATION = ?, PAUSED = ?, ENDED = ? WHERE ID = ?", task.get("STEP"), task.get("ACTOR"),
				task.get("OWNER"), task.get("PREV_STEP"), task.get("PREV_ACTOR"), task.get("TAKEN_FROM"),
				task.get("HOLD_UNTIL"), task.get("ESCALATION"), task.get("PAUSED"), task.get("ENDED"), task.get("ID"));
		final Map<String, Object> step = step(task.get("DEFINITION"), task.get("STEP"));
		history(task.get("ID"), step.get("ACTIVITY"), doer, "&" + context.getCommand().name(), context.getComment());
		return String.valueOf(task.get("ID"));
	}

	/** The name of a member of the user's tenant, or SaRMIWorkflowException. */
	private String knownMember(StandInSession session, String name) throws RemoteException {
		if (name == null || member(name, session.tenant()) == null) {
			throw new SaRMIWorkflowException("No user or group " + name + " in tenant " + session.tenant());
		}
		return name;
	}

	/**
	 * Follows a transition: to its end, or to its target step's actor (NONE), or to the chosen user,
	 * who must be one of the selectable ones (SINGLE).
	 */
	private void forward(StandInSession session, Map<String, Object> task, Map<String, Object> transition,
			String chosen) throws RemoteException {
		if (transition.get("TARGET") == null) {
			task.put("ENDED", true);
			return;
		}
		final Map<String, Object> target = step(task.get("DEFINITION"), transition.get("TARGET"));
		Object actor = target.get("ACTOR") == null ? chosen : target.get("ACTOR");
		if ("SINGLE".equals(transition.get("SELECTION"))) {
			if (!users((String) target.get("ACTOR"), session.tenant()).contains(chosen)) {
				throw new SaRMIWorkflowException(chosen + " may not be chosen for " + transition.get("NAME"));
			}
			actor = chosen;
		}
		move(task, target.get("STEP"), knownMember(session, (String) actor), session.username());
	}

	private static void move(Map<String, Object> task, Object step, Object actor, String user) {
		task.put("PREV_STEP", task.get("STEP"));
		task.put("PREV_ACTOR", user);
		task.put("STEP", step);
		task.put("ACTOR", actor);
		task.put("TAKEN_FROM", null);
		task.put("HOLD_UNTIL", null);
		task.put("ESCALATION", null);
	}

	private int start(StandInSession session, ContextInfoImpl context, String doer) throws RemoteException {
		final String definition = context.getProcessName();
		if (store.query("SELECT NAME FROM WF_DEFINITION WHERE NAME = ?", definition).isEmpty()) {
			throw new SaRMIWorkflowException("No process definition " + definition);
		}
		final String actor = knownMember(session, context.getUser());
		String attachmentDdc = null;
		String attachmentRowId = null;
		Object parent = null;
		final String uid = context.getAttachmentUID();
		if (uid != null && !uid.isEmpty()) {
			for (Map<String, Object> ddc : store.query("SELECT NAME FROM DDC WHERE KIND IN ('DOCUMENT', 'WORKFLOW')")) {
				for (Map<String, Object> row : store.query("SELECT SYSROWID FROM " + ddc.get("NAME")
						+ " WHERE SYSHDOC = ? OR SYSROWID = ?", uid, uid)) {
					attachmentDdc = (String) ddc.get("NAME");
					attachmentRowId = (String) row.get("SYSROWID");
				}
			}
			if (attachmentRowId == null) {
				throw new SaRMIWorkflowException("No document " + uid);
			}
			if (attachmentDdc.equals(processDdc)) {
				parent = store.query("SELECT ID FROM WF_TASK WHERE DOC_ROWID = ?", attachmentRowId).get(0).get("ID");
			}
		}
		final int step = firstStep(definition);
		final Integer id = (Integer) store.query("SELECT ID FROM FINAL TABLE (INSERT INTO WF_TASK (DOC_ROWID, DEFINITION, "
				+ "STEP, ACTOR, OWNER, PARENT_ID, ATTACH_ROWID, ATTACH_DDC) VALUES (?, ?, ?, ?, ?, ?, ?, ?))",
				processDocument(), definition, step, actor, session.username(), parent, attachmentRowId, attachmentDdc)
				.get(0).get("ID");
		history(id, step(definition, step).get("ACTIVITY"), doer, "&" + CommandId.WF_START.name(), context.getComment());
		return id;
	}

	/** Creates the document of a new task in the process document class; returns its SYSROWID. */
	private String processDocument() throws RemoteException {
		final Documents.Doc doc = new Documents.Doc(Documents.newId(), processDdc, Documents.DEFAULT_ACL);
		final String hdoc = Documents.newId();
		store.update("INSERT INTO " + processDdc + " (SYSROWID, SYSHDOC) VALUES (?, ?)", doc.sysRowId, hdoc);
		store.documents.add(doc, hdoc, List.of(), new HashMap<>(), -1, "Workflow", null);
		return doc.sysRowId;
	}

	// --- history and comments

	private static Date date(Object timestamp) {
		return timestamp == null ? null : new Date(((Date) timestamp).getTime());
	}

	private void history(Object taskId, Object activity, String actor, String description, String comment)
			throws RemoteException {
		final Object id = store.query("SELECT ID FROM FINAL TABLE (INSERT INTO WF_HISTORY (TASK_ID, RECEIVED, ACTIVITY, "
				+ "ACTOR, DESCRIPTION) VALUES (?, ?, ?, ?, ?))", taskId, store.now(), activity, actor, description).get(0).get("ID");
		if (comment != null && !comment.isEmpty()) {
			comment(taskId, id, comment, actor, 0);
		}
	}

	private void comment(Object taskId, Object historyId, String text, String author, int type) throws RemoteException {
		store.update("INSERT INTO WF_COMMENT (TASK_ID, HISTORY_ID, TEXT, AUTHOR, WRITTEN, TYPE) VALUES (?, ?, ?, ?, ?, ?)",
				taskId, historyId, text, author, store.now(), type);
	}

	public synchronized void addHistory(int token, String description, String taskUID) throws RemoteException {
		final StandInSession session = store.session(token);
		final Map<String, Object> task = activeTask(taskUID);
		history(task.get("ID"), task.get("ACTIVITY"), session.username(), description, null);
	}

	/** Adds the comment to the task's latest history entry. */
	public synchronized void addComment(int token, String comment, String taskUID, int level) throws RemoteException {
		final StandInSession session = store.session(token);
		final Map<String, Object> task = activeTask(taskUID);
		comment(task.get("ID"), store.query("SELECT MAX(ID) AS ID FROM WF_HISTORY WHERE TASK_ID = ?", task.get("ID"))
				.get(0).get("ID"), comment, session.username(), level);
	}

	/** The task's comments, newest first. */
	public List<CommentInfo> getCommentInfos(int token, String taskUID) throws RemoteException {
		store.session(token);
		return comments("TASK_ID", task(taskUID).get("ID"));
	}

	private List<CommentInfo> comments(String column, Object id) throws RemoteException {
		final List<CommentInfo> comments = new ArrayList<>();
		for (Map<String, Object> row : store.query("SELECT * FROM WF_COMMENT WHERE " + column + " = ? ORDER BY ID DESC",
				id)) {
			comments.add(new CommentInfoImpl((String) row.get("TEXT"), (String) row.get("AUTHOR"),
					date(row.get("WRITTEN")), (Integer) row.get("TYPE")));
		}
		return comments;
	}

	/** The task's history, newest first, each entry with its comments. */
	public List<HistoryInfo> getHistoryInfos(int token, String taskUID) throws RemoteException {
		store.session(token);
		return history(task(taskUID).get("ID"));
	}

	private List<HistoryInfo> history(Object taskId) throws RemoteException {
		final List<HistoryInfo> history = new ArrayList<>();
		for (Map<String, Object> row : store.query("SELECT * FROM WF_HISTORY WHERE TASK_ID = ? ORDER BY ID DESC",
				taskId)) {
			history.add(new HistoryInfoImpl(date(row.get("RECEIVED")), (String) row.get("ACTIVITY"),
					(String) row.get("ACTOR"), (String) row.get("DESCRIPTION"),
					comments("HISTORY_ID", row.get("ID")).toArray(new CommentInfo[0])));
		}
		return history;
	}

	/** The history of each task (ended ones too) started for the document (a handle or id), by task. */
	public List<List<HistoryInfo>> getCompleteHistoryInfos(int token, String docUID) throws RemoteException {
		store.session(token);
		final List<List<HistoryInfo>> histories = new ArrayList<>();
		for (Map<String, Object> ddc : store.query("SELECT NAME FROM DDC WHERE KIND IN ('DOCUMENT', 'WORKFLOW')")) {
			for (Map<String, Object> task : store.query("SELECT T.ID FROM WF_TASK T JOIN " + ddc.get("NAME") + " D ON "
					+ "D.SYSROWID = T.ATTACH_ROWID WHERE T.ATTACH_DDC = ? AND (D.SYSHDOC = ? OR D.SYSROWID = ?) "
					+ "ORDER BY T.ID", ddc.get("NAME"), docUID, docUID)) {
				histories.add(history(task.get("ID")));
			}
		}
		return histories;
	}
}
