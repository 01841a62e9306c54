/*
 * Drives the workflow connector over RMI against the test server. It covers box listings and
 * filtered task lists, starting processes and reading task commands, substitutes and the
 * organisation tree, and reading and importing process definitions. Connectors either come logged
 * on through StandIn via getWorkflowConnector or are built on a bare connector and logged on
 * later, which lets a test first check that calls made before logon raise
 * SaAuthenticationException. The helpers turn command arrays and member trees into strings so a
 * whole result compares in one assertion. Callback is exported over RMI so the server can report
 * each BPMN import back.
 */
package com.sydador.connector.wf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sydador.connector.SaClassicConnectorImpl;
import com.sydador.exception.SaAuthenticationException;
import com.sydador.exception.SaSystemException;
import com.sydador.exception.wf.SaWorkflowException;
import com.sydador.intf.wf.BoxDefinition;
import com.sydador.intf.wf.CommandInfo;
import com.sydador.intf.wf.TaskAuditInfo;
import com.sydador.intf.wf.TaskInfo;
import com.sydador.intf.wf.WorkflowMember;
import com.sydador.osgi.server.plugin.workflow.converter.BpmnImportCallback;
import com.sydador.osgi.server.plugin.workflow.converter.BpmnImportDescription;
import com.sydador.wf.ActorInfoImpl;
import com.sydador.wf.CommandInfoImpl;
import com.sydador.wf.ProcessDefinitionDescriptor;
import com.sydador.wf.TaskInfoImpl;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import testsupport.StandIn;

/**
 * J25 boxes and task lists, J26 start a process and open tasks, J29 people, J30 definitions,
 * through SaWFConnector over RMI to the stand-in server.
 */
class SaWFConnectorImplTest {

	static SaWFConnector workflow(String user, String password) throws Exception {
		return StandIn.logon(user, password).getWorkflowConnector();
	}

	/**
	 * Each command prints as its command code, plus a space and its name when one is set, for
	 * example "WF_FORWARD approve" against a bare "WF_APPROVE"; the cast expects CommandInfoImpl
	 * instances.
	 */
	static List<String> names(CommandInfo[] commands) {
		final List<String> names = new ArrayList<>();
		for (CommandInfo command : commands) {
			final String name = ((CommandInfoImpl) command).getName();
			names.add(command.getCommand() + (name == null ? "" : " " + name));
		}
		return names;
	}

	/**
	 * Works recursively: a member with children prints as name[child, child], with List.toString
	 * supplying brackets and commas, and a leaf prints as its bare name.
	 */
	private static String tree(WorkflowMember member) {
		final List<String> children = new ArrayList<>();
		for (WorkflowMember child : member.getChildren()) {
			children.add(tree(child));
		}
		return member.getName() + (children.isEmpty() ? "" : children.toString());
	}

	@Test
	void listsBoxesAndTasks() throws Exception {
		final SaWFConnector bob = new SaWFConnectorImpl(StandIn.connector());
		// No logon has happened yet, so the inbox call fails on authentication.
		assertThrows(SaAuthenticationException.class, () -> bob.getInbox(null));
		bob.logon("bob", "builder", 1, null);
		assertEquals(2, bob.getUserId());
		final List<String> boxes = new ArrayList<>();
		for (BoxDefinition box : bob.getBoxDefinitions()) {
			boxes.add(box.getBoxType() + " " + box.getBoxID() + " " + box.getName());
		}
		// Only the first three boxes are checked: the inbox, whose id 2 equals bob's user id, then
		// the two group boxes.
		assertEquals(List.of("INBOX 2 bob", "GROUPBOX 10 accounting", "GROUPBOX 11 legal"), boxes.subList(0, 3));

		final SaWFConnector alice = workflow("alice", "wonderland");
		// Only the increase is checked, since the count taken here includes whatever the inbox
		// already held.
		final long before = bob.getBoxCount(2);
		final String invoice = alice.executeStartProcess("InvoiceApproval", new ActorInfoImpl("bob"), "check", null)
				.getProcessInfo().getTaskID();
		final String contract = alice.executeStartProcess("ContractReview", new ActorInfoImpl("bob"), null, null)
				.getProcessInfo().getTaskID();
		// This process goes to the legal group, so it lands in group box 11 rather than bob's
		// inbox, and the inbox grows by 2, not 3.
		final String legal = alice.executeStartProcess("ContractReview", new ActorInfoImpl("legal"), null, null)
				.getProcessInfo().getTaskID();
		assertEquals(before + 2, bob.getInbox(null).size());
		assertEquals(before + 2, bob.getBoxCount(2));
		// The filter takes a named parameter bound from the map; boxes 2 and 11 together hold both
		// ContractReview tasks, bob's and legal's.
		final List<TaskInfo> contracts = bob.getTaskList(new int[] { 2, 11 }, "DEFINITION = :name",
				Map.of("name", "ContractReview"));
		assertEquals(List.of("bob", "legal"), List.of(((TaskInfoImpl) contracts.get(0)).getActor(),
				((TaskInfoImpl) contracts.get(1)).getActor()));
		// A literal filter without a parameter map works as well, and the first row of box 11 is
		// the legal task.
		assertEquals(legal, bob.getGroupbox(new int[] { 11 }, "DEFINITION = 'ContractReview'").get(0).getProcessInfo()
				.getTaskID());
		// Splitting on "<task " gives one more piece than there are task elements, hence the minus
		// one.
		assertEquals(2, bob.getXMLTaskList(contracts).split("<task ").length - 1);

		final List<String> audit = new ArrayList<>();
		// The three new task ids are bound as Integer parameters, and each should have one
		// WF_START entry by alice, in the order started.
		for (TaskAuditInfo entry : alice.getTaskAuditList(new int[] { 1 }, "ID IN (:a, :b, :c)",
				Map.of("a", Integer.valueOf(invoice), "b", Integer.valueOf(contract), "c", Integer.valueOf(legal)))) {
			audit.add(entry.getTaskID() + " " + entry.getActor() + " " + entry.getAction());
		}
		assertEquals(List.of(invoice + " alice &WF_START", contract + " alice &WF_START", legal + " alice &WF_START"),
				audit);
		// A null filter is refused with SaSystemException.
		assertThrows(SaSystemException.class, () -> bob.getTaskList(new int[] { 1 }, null));
	}

	@Test
	void startsProcessAndOpensTasks() throws Exception {
		final SaWFConnector alice = workflow("alice", "wonderland");
		final TaskInfo started = alice.executeStartProcess("InvoiceApproval", new ActorInfoImpl("alice"), null, null);
		final String id = started.getProcessInfo().getTaskID();
		final SaWFTask task = alice.getTask(id);
		assertEquals("Check", ((TaskInfoImpl) task.getTaskInfo()).getActivity());
		// The task's own command list holds the two named forwards and an approve, in that order.
		assertEquals(List.of("WF_FORWARD approve", "WF_FORWARD reject", "WF_APPROVE"), names(task.getCommandInfos()));
		// getCommandInfos(false) gives a wider set, checked with containsAll so its order and any
		// extra entries do not matter.
		assertTrue(names(alice.getTask(started).getCommandInfos(false)).containsAll(
				List.of("WF_FORWARD approve", "WF_SETUSER", "WF_HOLD", "WF_TERMINATE")));

		// Passing the first task's UID as the last argument makes the new process its child, which
		// getParentTask then reports.
		final TaskInfo sub = alice.executeStartProcess("ContractReview", new ActorInfoImpl("alice"), null,
				started.getProcessInfo().getTaskUID());
		assertEquals(id, alice.getParentTask(sub.getProcessInfo().getTaskID()).getTaskInfo().getProcessInfo()
				.getTaskID());
		// A top-level task has no parent, so getParentTask fails with this message.
		assertEquals("Task is null.", assertThrows(SaWorkflowException.class, () -> alice.getParentTask(id))
				.getMessage());
	}

	@Test
	void keepsSubstitutesAndOrganisation() throws Exception {
		final SaWFConnector alice = new SaWFConnectorImpl(StandIn.connector());
		assertThrows(SaAuthenticationException.class, alice::getSubstitute);
		alice.logon("alice", "wonderland", 1, null);
		final String id = alice.executeStartProcess("InvoiceApproval", new ActorInfoImpl("alice"), null, null)
				.getProcessInfo().getTaskID();
		// A substitute plus out-of-office makes alice's tasks visible to bob in substitute box 1,
		// which the next lines look up.
		alice.setSubstitute("bob");
		alice.setOutOfOffice(true);
		assertEquals("bob", alice.getSubstitute());
		assertTrue(alice.getOutOfOffice());

		final SaWFConnector bob = workflow("bob", "builder");
		assertTrue(bob.getBoxDefinitions().stream().anyMatch(
				box -> box.getBoxType() == BoxDefinition.BoxType.SUBSTITUTEBOX && box.getBoxID() == 1));
		// The filter picks out the task started above by its id.
		final SaWFTask task = bob.getTask(bob.getSubstitutebox(new int[] { 1 }, "ID = " + id).get(0));
		assertTrue(names(task.getCommandInfos()).contains("WF_ASSIGNTOME"));
		// Taking the task makes bob its actor, read back from the same task object.
		task.executeAssignToMe();
		assertEquals("bob", ((TaskInfoImpl) task.getTaskInfo()).getActor());
		// Both settings are undone; passing null clears the substitute, so getSubstitute returns
		// null.
		alice.setOutOfOffice(false);
		alice.setSubstitute(null);
		assertFalse(alice.getOutOfOffice());
		assertNull(alice.getSubstitute());
		// As with task lists, a null filter on the substitute box is refused.
		assertThrows(SaSystemException.class, () -> bob.getSubstitutebox(new int[] { 1 }, null));

		final SaClassicConnectorImpl connector = (SaClassicConnectorImpl) alice.getClassicConnector();
		assertEquals(List.of("alice", "bob"), connector.getUsers("headoffice"));
		assertEquals(List.of("bob"), connector.getUsers("legal"));
		// The tree nests accounting inside headoffice, with alice appearing under both.
		assertEquals("sydador[headoffice[alice, accounting[alice, bob], legal[bob]]]", tree(alice.getMembers()));
		// Starting from headoffice with 1 and the pattern "a%", the result keeps alice and
		// accounting one level down and drops legal and accounting's own members.
		assertEquals("headoffice[alice, accounting]", tree(alice.getMember(new WorkflowMember(20, "headoffice"), 1,
				"a%")));
		// carol belongs to another tenant and sees only that tenant's tree.
		assertEquals("other[sales[carol]]", tree(workflow("carol", "secret").getMembers()));
	}

	/** Tells what the server said about a storeBpmn. */
	public static final class Callback implements BpmnImportCallback {
		/**
		 * Filled by the server's calls over RMI, in the order they arrive, and read after the
		 * object is unexported.
		 */
		final List<String> said = new ArrayList<>();

		@Override
		public void imported(String processName) {
			said.add("imported " + processName);
		}

		@Override
		public void failed(String message) {
			said.add("failed " + message);
		}
	}

	/**
	 * A minimal process: start, Ask, then Decide owned by legal, then end, with flows named submit
	 * and grant.
	 */
	private static final String BPMN = "<definitions xmlns='http://www.omg.org/spec/BPMN/20100524/MODEL'><process>"
			+ "<startEvent id='s'/><userTask id='decide' name='Decide'><potentialOwner><resourceAssignmentExpression>"
			+ "<formalExpression>legal</formalExpression></resourceAssignmentExpression></potentialOwner></userTask>"
			+ "<userTask id='ask' name='Ask'/><endEvent id='e'/><sequenceFlow id='f0' sourceRef='s' targetRef='ask'/>"
			+ "<sequenceFlow id='f1' name='submit' sourceRef='ask' targetRef='decide'/>"
			+ "<sequenceFlow id='f2' name='grant' sourceRef='decide' targetRef='e'/></process></definitions>";

	@Test
	void readsAndStoresDefinitions() throws Exception {
		final SaWFConnector alice = new SaWFConnectorImpl(StandIn.connector());
		// The DDC name is available before logon, unlike getProcessDefinitions below.
		assertEquals("WFPROCESS", alice.getWorkflowDdcName());
		assertThrows(SaAuthenticationException.class, () -> alice.getProcessDefinitions("INVOICE"));
		alice.logon("alice", "wonderland", 1, null);
		final List<ProcessDefinitionDescriptor> invoices = alice.getProcessDefinitions("INVOICE");
		assertEquals("InvoiceApproval: Check, release and pay an invoice",
				invoices.get(0).getName() + ": " + invoices.get(0).getDescription());
		// An unknown class name is refused with SaSystemException.
		assertThrows(SaSystemException.class, () -> alice.getProcessDefinitions("NOCLASS"));

		final Callback callback = new Callback();
		final BpmnImportCallback remote = (BpmnImportCallback) UnicastRemoteObject.exportObject(callback, 0, null,
				port -> new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")));
		final BpmnImportDescription leave = new BpmnImportDescription("Leave", "CONTRACT",
				BPMN.getBytes(StandardCharsets.UTF_8));
		alice.storeBpmn(leave, remote);
		// Storing the same name a second time must fail, and so must the truncated XML that
		// follows; the callback records the three outcomes in call order.
		alice.storeBpmn(leave, remote);
		alice.storeBpmn(new BpmnImportDescription("Broken", "CONTRACT", "<definitions".getBytes()), remote);
		// Passing true unexports the callback even if a call is still in progress.
		UnicastRemoteObject.unexportObject(callback, true);
		assertEquals("imported Leave", callback.said.get(0));
		assertEquals("failed The process definition Leave exists already.", callback.said.get(1));
		assertTrue(callback.said.get(2).startsWith("failed "));
		assertTrue(alice.getProcessDefinitions().containsAll(List.of("ContractReview", "InvoiceApproval", "Leave")));
		// CONTRACT now holds ContractReview and the imported Leave.
		assertEquals(2, alice.getProcessDefinitions("CONTRACT").size());

		final SaWFTask task = alice.getTask(alice.executeStartProcess("Leave", new ActorInfoImpl("alice"), null, null));
		// Ask has one outgoing flow, named submit, so one forward command is offered besides
		// approve.
		assertEquals(List.of("WF_FORWARD submit", "WF_APPROVE"), names(task.getCommandInfos()));
		// Forwarding with 1 moves the task along the submit flow to Decide, whose potentialOwner
		// makes legal the actor.
		task.executeForward(1, null);
		assertEquals("Decide legal", ((TaskInfoImpl) task.getTaskInfo()).getActivity() + " "
				+ ((TaskInfoImpl) task.getTaskInfo()).getActor());
	}
}
